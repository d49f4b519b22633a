/*
 * Writes a time sheet to a CSV file in the external storage root as a two-column table: a header
 * of two empty cells, then exactly 96 rows filled in order from pairs of list entries.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ExportTimeSheet {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult = false;
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        String[] titlerow = new String[] {"", ""};  //2 columns , 96 rows+title

        String[] rowdata = new String[] {"",
                "" };

        Export2CSV writer = new Export2CSV(new FileWriter( outdir + outfilename ) );
        try {
            writer.writeNext(titlerow);
            // The row count is fixed at 96, so the list must hold at least 192 entries. With
            // fewer, the read past the end throws, and the result is true only if some rows were
            // already written.
            for (int ix=0; ix<96; ix++) {
                for (int xx=0; xx<2; xx++){
                    rowdata[xx] = data.get(ix * 2 + xx);
                    if (rowdata[xx].equals("") )
                        rowdata[xx] = "x";
                }
                writer.writeNext( rowdata );
                retResult = true;
            }
        }
        catch (Exception e) {
            Log.e("ExportTimeSheet", "CargoSurveyorTools", e);
        }
        finally {
            try {  writer.close(); } catch (IOException e) {
                //error
            }
        }
        return retResult;
    }
}
