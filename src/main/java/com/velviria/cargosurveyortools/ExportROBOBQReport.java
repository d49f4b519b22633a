/*
 * Writes tank report records to a CSV file in the external storage root: a 24-column header, then
 * one row per 24 consecutive entries of the input list. Values keep header order within each
 * block, and empty ones are written as "x". The result is true once any row is written.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportROBOBQReport {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult = false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Must equal the length of titlerow and rowdata (24). A larger value would index past
        // rowdata and end the export in the catch.
        int rowSize = 24; //columns
        String[] titlerow = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "tankName",
                "robOrOBQ",
                "draftF",
                "draftA",
                "draftList",
                "linesDrainedYNo",
                "tankDrainedToOrQty",
                "reasonNotDrained",
                "distUnit",
                "volUnit",
                "nonLiquid",
                "liquidTable",
                "liquidWedge",
                "remarks",
                "tankDip",
                "fwDip",
                "fwVol",
                "numberOfTanks",
                "disclaimer"};

        String[] rowdata = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "tankName",
                "robOrOBQ",
                "draftF",
                "draftA",
                "draftList",
                "linesDrainedYNo",
                "tankDrainedToOrQty",
                "reasonNotDrained",
                "distUnit",
                "volUnit",
                "nonLiquid",
                "liquidTable",
                "liquidWedge",
                "remarks",
                "tankDip",
                "fwDip",
                "fwVol",
                "numberOfTanks",
                "disclaimer"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // For 50 entries, 50/24 gives 2 rows built from indexes 0 to 47; indexes 48 and 49 are
            // not written.
            for (int ix=0; ix<data.size()/rowSize; ix++) {
                for (int xx=0; xx<rowSize; xx++){
                    rowdata[xx] = data.get(ix * rowSize + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            // Any failure, such as a null entry reaching equals, is logged and swallowed. Rows
            // already written stay in the file, and the result keeps its current value.
            Log.e("ExportROBOBQReport", "CargoSurveyorTools", e);
        }
        finally {
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
