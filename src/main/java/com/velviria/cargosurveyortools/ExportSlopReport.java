/*
 * Writes records to a CSV file in the external storage root: a header of 31 column names, then one
 * row per full block of 31 consecutive entries of the input list. Empty values are written as "x".
 * Rows appear in list order, and the result is true once any row is written.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportSlopReport {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult = false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Block length of one record; it matches the 31 names in titlerow and rowdata. Changing
        // the columns means changing this count and the caller's list layout together.
        int rowSize = 31; //columns
        String[] titlerow = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "numberOfTanks",
                "thisDate",
                "thisTime",
                "draftF",
                "draftA",
                "draftList",
                "sampledYNo",
                "reasonNoSample",
                "beforeAfter",
                "loadDisch",
                "tankNo",
                "distUnit",
                "volUnit",
                "tempUnit",
                "densUnit",
                "alfaUnit",
                "ullage",
                "tOV",
                "fwDip",
                "fwVol",
                "oilTemp",
                "density",
                "cargoType",
                "alfaVal",
                "remarks",
                "disclaimer",
                "reportDate",
                "tempfordensity"};
        String[] rowdata = new String[] {
                "shipName",
                "portName",
                "cargoName",
                "numberOfTanks",
                "thisDate",
                "thisTime",
                "draftF",
                "draftA",
                "draftList",
                "sampledYNo",
                "reasonNoSample",
                "beforeAfter",
                "loadDisch",
                "tankNo",
                "distUnit",
                "volUnit",
                "tempUnit",
                "densUnit",
                "alfaUnit",
                "ullage",
                "tOV",
                "fwDip",
                "fwVol",
                "oilTemp",
                "density",
                "cargoType",
                "alfaVal",
                "remarks",
                "disclaimer",
                "reportDate",
                "tempfordensity"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // Partial trailing blocks are skipped: 65 entries give 2 rows, and the last 3 entries
            // are ignored.
            for (int ix=0; ix<data.size()/rowSize; ix++) {
                for (int xx=0; xx<rowSize; xx++){
                    // rowdata is reused for every row. Since all 31 cells are assigned on each
                    // pass, the values written for a row come only from its own block.
                    rowdata[xx] = data.get(ix * rowSize + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            Log.e("ExportSlopReport", "CargoSurveyorTools", e);
        }
        finally {
            // The writer is closed whether or not an exception occurred; errors from close are
            // ignored.
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
