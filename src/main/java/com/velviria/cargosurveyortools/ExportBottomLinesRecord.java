/*
 * Writes one record to a CSV file in the external storage root as two rows: a fixed header of 104
 * column names, then a single data row built from the caller's list. Values are placed by
 * position, so list entry i lands under header column i. Empty strings, and positions past the end
 * of the list, are written as "x". The call returns true only when the data row has been passed to
 * the writer without an exception.
 */
package com.velviria.cargosurveyortools;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ExportBottomLinesRecord {
    public static boolean exportData(String filename, ArrayList<String> data) throws IOException {
        boolean retResult = false;
        // The output path is this directory plus "/" plus filename. A filename that names
        // subfolders needs them to exist already, since FileWriter does not create directories.
        String outdir = Environment.getExternalStorageDirectory().getPath();
        String outfilename = "/" + filename;
        // Header names in column order; this order defines what each position in data means. For
        // example, data.get(0) goes under shipName and data.get(35) under vol1pl1. All 104 slots
        // are assigned, so no null cell reaches the writer.
        String[] titlerow = new String[104];
        titlerow[0] = "shipName";
        titlerow[1] = "grade1";
        titlerow[2] = "grade2";
        titlerow[3] = "grade3";
        titlerow[4] = "grade4";
        titlerow[5] = "grade5";
        titlerow[6] = "line1grade";
        titlerow[7] = "line2grade";
        titlerow[8] = "line3grade";
        titlerow[9] = "line1full";
        titlerow[10] = "line2full";
        titlerow[11] = "line3full";
        titlerow[12] = "gradefor1p";
        titlerow[13] = "gradefor2p";
        titlerow[14] = "gradefor3p";
        titlerow[15] = "gradefor4p";
        titlerow[16] = "gradefor5p";
        titlerow[17] = "gradefor6p";
        titlerow[18] = "gradefor7p";
        titlerow[19] = "gradeforsp";
        titlerow[20] = "gradefor1c";
        titlerow[21] = "gradefor2c";
        titlerow[22] = "gradefor3c";
        titlerow[23] = "gradefor4c";
        titlerow[24] = "gradefor5c";
        titlerow[25] = "gradefor6c";
        titlerow[26] = "gradefor7c";
        titlerow[27] = "gradefor1s";
        titlerow[28] = "gradefor2s";
        titlerow[29] = "gradefor3s";
        titlerow[30] = "gradefor4s";
        titlerow[31] = "gradefor5s";
        titlerow[32] = "gradefor6s";
        titlerow[33] = "gradefor7s";
        titlerow[34] = "gradeforss";
        titlerow[35] = "vol1pl1";
        titlerow[36] = "vol1pl2";
        titlerow[37] = "vol1pl3";
        titlerow[38] = "vol2pl1";
        titlerow[39] = "vol2pl2";
        titlerow[40] = "vol2pl3";
        titlerow[41] = "vol3pl1";
        titlerow[42] = "vol3pl2";
        titlerow[43] = "vol3pl3";
        titlerow[44] = "vol4pl1";
        titlerow[45] = "vol4pl2";
        titlerow[46] = "vol4pl3";
        titlerow[47] = "vol5pl1";
        titlerow[48] = "vol5pl2";
        titlerow[49] = "vol5pl3";
        titlerow[50] = "vol6pl1";
        titlerow[51] = "vol6pl2";
        titlerow[52] = "vol6pl3";
        titlerow[53] = "vol7pl1";
        titlerow[54] = "vol7pl2";
        titlerow[55] = "vol7pl3";
        titlerow[56] = "volslpl1";
        titlerow[57] = "volslpl2";
        titlerow[58] = "volslpl3";
        titlerow[59] = "vol1cl1";
        titlerow[60] = "vol1cl2";
        titlerow[61] = "vol1cl3";
        titlerow[62] = "vol2cl1";
        titlerow[63] = "vol2cl2";
        titlerow[64] = "vol2cl3";
        titlerow[65] = "vol3cl1";
        titlerow[66] = "vol3cl2";
        titlerow[67] = "vol3cl3";
        titlerow[68] = "vol4cl1";
        titlerow[69] = "vol4cl2";
        titlerow[70] = "vol4cl3";
        titlerow[71] = "vol5cl1";
        titlerow[72] = "vol5cl2";
        titlerow[73] = "vol5cl3";
        titlerow[74] = "vol6cl1";
        titlerow[75] = "vol6cl2";
        titlerow[76] = "vol6cl3";
        titlerow[77] = "vol7cl1";
        titlerow[78] = "vol7cl2";
        titlerow[79] = "vol7cl3";
        titlerow[80] = "vol1sl1";
        titlerow[81] = "vol1sl2";
        titlerow[82] = "vol1sl3";
        titlerow[83] = "vol2sl1";
        titlerow[84] = "vol2sl2";
        titlerow[85] = "vol2sl3";
        titlerow[86] = "vol3sl1";
        titlerow[87] = "vol3sl2";
        titlerow[88] = "vol3sl3";
        titlerow[89] = "vol4sl1";
        titlerow[90] = "vol4sl2";
        titlerow[91] = "vol4sl3";
        titlerow[92] = "vol5sl1";
        titlerow[93] = "vol5sl2";
        titlerow[94] = "vol5sl3";
        titlerow[95] = "vol6sl1";
        titlerow[96] = "vol6sl2";
        titlerow[97] = "vol6sl3";
        titlerow[98] = "vol7sl1";
        titlerow[99] = "vol7sl2";
        titlerow[100] = "vol7sl3";
        titlerow[101] = "volslsl1";
        titlerow[102] = "volslsl2";
        titlerow[103] = "volslsl3";

        // Every cell is set to "x" before the data is copied in, and only the first data.size()
        // cells are overwritten. With 100 entries, cells 100 to 103 are written as "x".
        String[] rowdata = new String[]{
                "shipName",
                "grade1",
                "grade2",
                "grade3",
                "grade4",
                "grade5",
                "line1grade",
                "line2grade",
                "line3grade",
                "line1full",
                "line2full",
                "line3full",
                "gradefor1p",
                "gradefor2p",
                "gradefor3p",
                "gradefor4p",
                "gradefor5p",
                "gradefor6p",
                "gradefor7p",
                "gradeforsp",
                "gradefor1c",
                "gradefor2c",
                "gradefor3c",
                "gradefor4c",
                "gradefor5c",
                "gradefor6c",
                "gradefor7c",
                "gradefor1s",
                "gradefor2s",
                "gradefor3s",
                "gradefor4s",
                "gradefor5s",
                "gradefor6s",
                "gradefor7s",
                "gradeforss",
                "vol1pl1",
                "vol1pl2",
                "vol1pl3",
                "vol2pl1",
                "vol2pl2",
                "vol2pl3",
                "vol3pl1",
                "vol3pl2",
                "vol3pl3",
                "vol4pl1",
                "vol4pl2",
                "vol4pl3",
                "vol5pl1",
                "vol5pl2",
                "vol5pl3",
                "vol6pl1",
                "vol6pl2",
                "vol6pl3",
                "vol7pl1",
                "vol7pl2",
                "vol7pl3",
                "volslpl1",
                "volslpl2",
                "volslpl3",
                "vol1cl1",
                "vol1cl2",
                "vol1cl3",
                "vol2cl1",
                "vol2cl2",
                "vol2cl3",
                "vol3cl1",
                "vol3cl2",
                "vol3cl3",
                "vol4cl1",
                "vol4cl2",
                "vol4cl3",
                "vol5cl1",
                "vol5cl2",
                "vol5cl3",
                "vol6cl1",
                "vol6cl2",
                "vol6cl3",
                "vol7cl1",
                "vol7cl2",
                "vol7cl3",
                "vol1sl1",
                "vol1sl2",
                "vol1sl3",
                "vol2sl1",
                "vol2sl2",
                "vol2sl3",
                "vol3sl1",
                "vol3sl2",
                "vol3sl3",
                "vol4sl1",
                "vol4sl2",
                "vol4sl3",
                "vol5sl1",
                "vol5sl2",
                "vol5sl3",
                "vol6sl1",
                "vol6sl2",
                "vol6sl3",
                "vol7sl1",
                "vol7sl2",
                "vol7sl3",
                "volslsl1",
                "volslsl2",
                "volslsl3"
        };

        // The file is opened outside the try, so if it cannot be created the IOException goes to
        // the caller rather than becoming a false result. An existing file of the same name is
        // overwritten.
        Export2CSV writer = new Export2CSV(new FileWriter(outdir + outfilename));
        try {
            // The header is written first. If building the data row then fails, the file is left
            // holding only this header and the method returns false.
            writer.writeNext(titlerow);
            // Filling with "x" replaces the placeholder names rowdata was created with, so those
            // initial strings never reach the file; only the array's length of 104 matters.
            Arrays.fill(rowdata, "x");
            // More than 104 entries makes rowdata[104] throw ArrayIndexOutOfBoundsException. That
            // is caught below, so the data row is not written and the result is false. A null
            // entry ends the export the same way, at the equals call.
            for (int ix = 0; ix < data.size(); ix++) {
                rowdata[ix] = data.get(ix);
                // Empty input also becomes "x", so no data cell is ever blank. In the file an
                // empty entry looks the same as a position the list did not reach.
                if (rowdata[ix].equals(""))
                    rowdata[ix] = "x";
            }
            writer.writeNext(rowdata);
            // Set only after the data row is handed to the writer, so true means both rows were
            // passed on.
            retResult = true;
        } catch (Exception e) {
            e.getMessage();
            // Exceptions are logged under this tag and swallowed; the caller sees them only as a
            // false return.
            Log.e("ExportBottomLinesRecord", "CargoSurveyorTools", e);
        } finally {
            try {
                // Closing runs on both the normal and the failing path so the file handle is
                // released. An IOException from close is dropped and does not change the result
                // already set.
                writer.close();
            } catch (IOException e) {
                //ignore
            }
        }
        return retResult;
    }
}
