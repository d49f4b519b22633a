/*
 * Writes preloading report records to a CSV file in the external storage root: a header of 32
 * column names, then one row per 32 consecutive entries of the flat input list. Each record
 * therefore occupies a fixed block of the list in header order. Empty values are written as "x",
 * and the result is true once any row is written.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportPreloadingReport {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult=false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Block length per record. It must match the 32 entries of both arrays below, since each
        // row copies exactly rowSize cells by position.
        int rowSize = 32; //columns
        String[] titlerow = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "tankName",
                "cargoToLoad",
                "lastCargo",
                "secondLast",
                "thirdLast",
                "coatedTankYNo",
                "gasfreeTankYNo",
                "tankCleanMethod",
                "cowDetails1",
                "cowDetails2",
                "cowDetails3",
                "IGInOperationYNo",
                "IGVapLocksFittedYNo",
                "IGReleasedForInspYNo",
                "remarks1",
                "remarks2",
                "disclaimer",
                "numberOfTanks",
                "cMA",
                "cMB",
                "cMC",
                "cMD",
                "cME",
                "cMF",
                "cMG",
                "cMH",
                "cMX"};

        String[] rowdata = new String[] {
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "tankName",
                "cargoToLoad",
                "lastCargo",
                "secondLast",
                "thirdLast",
                "coatedTankYNo",
                "gasfreeTankYNo",
                "tankCleanMethod",
                "cowDetails1",
                "cowDetails2",
                "cowDetails3",
                "IGInOperationYNo",
                "IGVapLocksFittedYNo",
                "IGReleasedForInspYNo",
                "remarks1",
                "remarks2",
                "disclaimer",
                "numberOfTanks",
                "cMA",
                "cMB",
                "cMC",
                "cMD",
                "cME",
                "cMF",
                "cMG",
                "cMH",
                "cMX"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // Integer division drops a trailing partial block: 70 entries give 2 rows, and the
            // last 6 entries are ignored. An empty list writes only the header and returns false.
            for (int ix=0; ix<data.size()/rowSize; ix++) {
                for (int xx=0; xx<rowSize; xx++){
                    // Row ix reads indexes ix*32 to ix*32+31. Every cell of the shared rowdata
                    // array is overwritten on each pass, so no value carries over from the
                    // previous row. A null entry throws at equals and ends the export in the
                    // catch.
                    rowdata[xx] = data.get(ix * rowSize + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            Log.e("ExportPreloadingReport", "CargoSurveyorTools", e);
        }
        finally {
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
