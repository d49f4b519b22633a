/*
 * Writes records to a CSV file in the external storage root: a 28-column header, then one row for
 * each full block of 28 entries in the flat input list, with empty values written as "x". The
 * method returns true if at least one row was written. It returns false when the list holds fewer
 * than 28 entries or when the first row fails.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportRefHeightReport {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult=false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Each record spans 28 list entries in header order, so list index 28*n+11 is the tankName
        // of record n.
        int rowSize = 28; //columns
        String[] titlerow = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "serialNo",
                "reasonNotVerified",
                "reasonNoCalibCert",
                "ullageUnit",
                "tempUnit",
                "verifiedYNo",
                "calibCertOK",
                "tankName",
                "waterDetection",
                "ullage1",
                "ullage2",
                "ullage3",
                "temp1",
                "temp2",
                "temp3",
                "refHeightOfficial",
                "refHeightActual",
                "numberOfEntries",
                "disclaimer",
                "remarks",
                "measuredBy",
                "level1",
                "level2",
                "level3"};

        String[] rowdata = new String[] {
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "serialNo",
                "reasonNotVerified",
                "reasonNoCalibCert",
                "ullageUnit",
                "tempUnit",
                "verifiedYNo",
                "calibCertOK",
                "tankName",
                "waterDetection",
                "ullage1",
                "ullage2",
                "ullage3",
                "temp1",
                "temp2",
                "temp3",
                "refHeightOfficial",
                "refHeightActual",
                "numberOfEntries",
                "disclaimer",
                "remarks",
                "measuredBy",
                "level1",
                "level2",
                "level3"};

        // The file is opened before the try, so an open failure throws IOException to the caller
        // instead of returning false.
        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // The row count comes from the list size, not from the numberOfEntries column; for
            // example, 84 entries give 3 rows.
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
            Log.e("ExportRefHeightReport", "CargoSurveyorTools", e);
        }
        finally {
            // Close errors are dropped. The file stays on external storage even when the export
            // returns false.
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
