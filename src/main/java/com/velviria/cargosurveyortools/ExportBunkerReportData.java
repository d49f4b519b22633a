/*
 * Writes a bunker report to a CSV file in the external storage root: one header row of 31 columns,
 * then exactly 40 data rows read from a flat list. The header's temperature, volume and density
 * columns are relabelled for metric or non-metric units before writing. Empty values are written
 * as "x".
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportBunkerReportData {
    public static boolean exportData(String filename, ArrayList<String> data, boolean useMetric) throws IOException {
        boolean retResult = false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Header labels. Slots 4 to 6 are set again below according to the unit setting, so the
        // values assigned here for them are overwritten.
        String[] titlerow = new String[31];  //31 columns 40 rows+title
        titlerow[0] = "tonnesUnit";
        titlerow[1] = "Grade";
        titlerow[2] = "TankNo";
        titlerow[3] = "Ullage";
        titlerow[4] = "Deg C";
        titlerow[5] = "GOV";
        titlerow[6] = "d15";
        titlerow[7] = "VCF";
        titlerow[8] = "GSV";
        titlerow[9] = "MTAir";
        titlerow[10] = "BBLS";
        titlerow[11] = "MTV";
        titlerow[12] = "LT";
        titlerow[13] = "ShipName";
        titlerow[14] = "PortName";
        titlerow[15] = "CargoName";
        titlerow[16] = "DateString";
        titlerow[17] = "TimeString";
        titlerow[18] = "Before";
        titlerow[19] = "Fuel Consumption Sea";
        titlerow[20] = "Fuel Consumption Port";
        titlerow[21] = "Fuel Consumption Anchor";
        titlerow[22] = "Last Port";
        titlerow[23] = "Sailed";
        titlerow[24] = "Fuel Oil ROB";
        titlerow[25] = "Diesel Oil ROB";
        titlerow[26] = "Density/API";
        titlerow[27] = "TempUnit";
        titlerow[28] = "Distance";
        titlerow[29] = "Volume";
        titlerow[30] = "Ullage/Innage";

        String[] rowdata = new String[] {"tonnesUnit",
                "Grade",
                "TankNo",
                "Ullage",
                "Deg C",
                "GOV",
                "d15",
                "VCF",
                "GSV",
                "MTAir",
                "BBLS",
                "MTV",
                "LT",
                "ShipName",
                "PortName",
                "CargoName",
                "DateString",
                "TimeString",
                "Before",
                "Fuel Consumption Sea",
                "Fuel Consumption Port",
                "Fuel Consumption Anchor",
                "Last Port",
                "Sailed",
                "Fuel Oil ROB",
                "Diesel Oil ROB",
                "Density/API",
                "TempUnit",
                "Distance",
                "Volume",
                "Ullage/Innage"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        // The unit choice is read from the static field BunkerReportPdf.UseMetric. Metric gives
        // Deg C, GOV(M³) and d15; otherwise the labels are Deg F, GOV(Bbls) and API.
        if ( BunkerReportPdf.UseMetric) {
            titlerow[4] = "Deg C";
            titlerow[5] = "GOV(M\u00B3)";
            titlerow[6] = "d15";
        }
        else{
            titlerow[4] = "Deg F";
            titlerow[5] = "GOV(Bbls)";
            titlerow[6] = "API";
        }
        try {
            writer.writeNext(titlerow);
            // Row ix takes 31 values starting at list index ix*32, so the entry at the end of each
            // 32-entry block is not read. Row 1, for example, reads entries 32 to 62. The last row
            // reads up to index 1278, so the list needs at least 1279 entries.
            for (int ix=0; ix<40; ix++) {
                for (int xx=0; xx<31; xx++){
                    rowdata[xx] = data.get(ix * 32 + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                // Set after each row. If a short list throws partway, the catch leaves the result
                // true as long as at least one row was already written.
                retResult = true;
            }
        }
        catch (Exception e) {
            Log.e("exportbunkerreportdata", "CargoSurveyorTools", e);
        }
        finally {
            // Close errors are ignored; the result depends only on the rows written.
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
