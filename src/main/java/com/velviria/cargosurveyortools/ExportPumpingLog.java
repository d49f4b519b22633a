/*
 * Writes pumping log entries to a CSV file in the external storage root: a 17-column header, then
 * one row per block of 17 list entries. Output stops at the first block whose first entry is
 * empty.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportPumpingLog {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult = false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        int rowSize = 17; //columns
        String[] titlerow = new String[]{
                "datetime",
                "rpm1",
                "px1",
                "rpm2",
                "px2",
                "rpm3",
                "px3",
                "m1px",
                "m2px",
                "m3px",
                "dischRate",
                "notes",
                "ship",
                "port",
                "dateStr",
                "cargo",
                "rateUnit"};

        String[] rowdata = new String[] {
                "datetime",
                "rpm1",
                "px1",
                "rpm2",
                "px2",
                "rpm3",
                "px3",
                "m1px",
                "m2px",
                "m3px",
                "dischRate",
                "notes",
                "ship",
                "port",
                "dateStr",
                "cargo",
                "rateUnit"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // Trailing entries that do not fill a whole block of 17 are ignored; 40 entries give 2
            // rows.
            for (int ix=0; ix<data.size()/rowSize; ix++) {
                for (int xx=0; xx<rowSize; xx++){
                    rowdata[xx] = data.get(ix * rowSize + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                // An empty first cell has already been turned into "x" by this point, so this
                // check catches a blank leading value and ends the export; an entry that is
                // literally "x" stops it too. The finally block still closes the file. Returning
                // on the first block gives false; returning on a later block gives true.
                if ( rowdata[0].equals("x") )
                    return retResult;
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            Log.e("ExportPumpingLog", "CargoSurveyorTools", e);
        }
        finally {
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
