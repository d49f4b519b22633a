/*
 * Exports sampling records to a CSV file in the external storage root: a 24-column header, then
 * one row per complete block of 24 list entries. Each block's values follow header order, and
 * blanks become "x". The result is true once any row has been written.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportSamplingReport {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult=false;
        // The output path is the external storage root plus "/" plus filename; FileWriter replaces
        // any existing file there.
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        int rowSize = 24; //columns
        String[] titlerow = new String[]{
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "sampler",
                "before",
                "during",
                "after",
                "inspectionDone",
                "sampleOnly",
                "preSampling",
                "quantity",
                "volUnit",
                "upper",
                "middle",
                "lower",
                "bottom",
                "running",
                "serialNo",
                "numberOfEntries",
                "disclaimer",
                "source",
                "remarks"};

        String[] rowdata = new String[] {
                "shipName",
                "portName",
                "cargoName",
                "dateString",
                "timeString",
                "sampler",
                "before",
                "during",
                "after",
                "inspectionDone",
                "sampleOnly",
                "preSampling",
                "quantity",
                "volUnit",
                "upper",
                "middle",
                "lower",
                "bottom",
                "running",
                "serialNo",
                "numberOfEntries",
                "disclaimer",
                "source",
                "remarks"};

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // A list of 24 entries writes one row. A list of 23 entries writes none, so the file
            // holds only the header and false is returned.
            for (int ix=0; ix<data.size()/rowSize; ix++) {
                for (int xx=0; xx<rowSize; xx++){
                    // Index ix*24+xx walks the list block by block; for example, row 2 reads
                    // entries 48 to 71.
                    rowdata[xx] = data.get(ix * rowSize + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            // Exceptions are logged and swallowed here; only the IOException from opening the file
            // reaches the caller.
            Log.e("ExportSamplingReport", "CargoSurveyorTools", e);
        }
        finally {
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
