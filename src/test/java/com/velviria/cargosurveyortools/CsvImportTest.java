package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// CSV import: MainActivity menu "Import CSV" -> ImportReports row -> importer -> OpenFileDialog pick.
// Each CSV is written by the app's own Export class, as the report's Pdf screen calls it.
@RunWith(RobolectricTestRunner.class)
public class CsvImportTest {


    // Starts the program, opens Import CSV and taps the report type's row; returns the importer
    // with its chooser showing.
    static Activity openImporter(int row, Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.importCSV);
        ImportReports hub = MainActivityTest.open(shadowOf(main).getNextStartedActivity(), ImportReports.class);
        ListView list = hub.findViewById(R.id.list);
        shadowOf(list).performItemClick(row);
        return MainActivityTest.open(shadowOf(hub).getNextStartedActivity(), expected);
    }

    static List<String> chooserItems() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(dialog).getItems()) items.add(c.toString());
        return items;
    }

    // Taps a row of the showing chooser by its text.
    static void pick(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(chooserItems().indexOf(name));
    }

    // Imports the file through the hub's row; the importer ends when done.
    static void importFile(int row, Class<?> importer, String fileName) {
        Activity a = openImporter(row, importer);
        pick(fileName);
        assertTrue(a.isFinishing());
    }

    // A picked file of another report type is refused with a toast and nothing is imported.
    static void refusesOtherType(int row, Class<?> importer, String toast) throws Exception {
        write("VEFRpt-OtherVFX.csv", "\"a\",\"b\"\n");
        write("UllRpt-OtherUTS.csv", "\"a\",\"b\"\n");
        String other = importer == ImportVEFReport.class ? "UllRpt-OtherUTS.csv" : "VEFRpt-OtherVFX.csv";
        Activity a = openImporter(row, importer);
        pick(other);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(tableExists("Other" + (importer == ImportVEFReport.class ? "UTS" : "VFX")));
    }

    static void write(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) { w.write(text); }
    }

    static SQLiteDatabase db() {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        return c.openOrCreateDatabase("Ships.db", Context.MODE_PRIVATE, null);
    }

    static boolean tableExists(String table) {
        try (android.database.Cursor c = db().rawQuery(
                "select tbl_name from sqlite_master where tbl_name = ?", new String[]{table})) {
            return c.getCount() > 0;
        }
    }

    static void drop(String table) {
        db().execSQL("drop table " + table);
    }

    static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void timeSheetRoundTrip() throws Exception {
        // TimeSheetPdf.extractReportValues gives date, event pairs sorted by date.
        ExportTimeSheet.exportData("TimeSheet-OceanTRX.csv",
                list("1-05-2024 08:00", "NOR tendered", "1-05-2024 09:30", "All Fast"));
        refusesOtherType(1, ImportTimeSheet.class, "Not a TimeSheet, please choose another file");

        importFile(1, ImportTimeSheet.class, "TimeSheet-OceanTRX.csv");
        SQLiteDatabase db = db();
        assertEquals(list("NOR tendered", "1-05-2024 08:00"), ShipDataInterface.returnTimeSheetDataSingleEntry(null, db, "OceanTRX", 1));
        assertEquals(list("All Fast", "1-05-2024 09:30"), ShipDataInterface.returnTimeSheetDataSingleEntry(null, db, "OceanTRX", 2));
        assertEquals(96, ShipDataInterface.returnTimeSheetDataByColumn(null, db, "OceanTRX", 1).size());
    }

    @Test
    public void pumpingLogRoundTrip() throws Exception {
        SQLiteDatabase db = db();
        ShipDataInterface.createPLXData(null, db, "PumpPLX");
        ArrayList<String> row1 = list("1-05-2024 08:00", "80", "7.5", "", "", "", "", "6.9", "", "", "1200",
                "steady", "Atlas", "Rotterdam", "1-05-2024", "Gasoil", "M³/hr");
        ShipDataInterface.updatePLXData(null, db, "PumpPLX", row1, 1);
        // PumpingLogPdf.extractReportValuesForExport: all 100 records, 17 fields each.
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 100; i++) data.addAll(ShipDataInterface.returnPLXData(null, db, "PumpPLX", i));
        ExportPumpingLog.exportData("Pumping Log-PumpPLX-.csv", data);
        drop("PumpPLX");
        refusesOtherType(2, ImportPumpingLog.class, "Not a Pumping Log, please choose another file");

        importFile(2, ImportPumpingLog.class, "Pumping Log-PumpPLX-.csv");
        assertEquals(row1, ShipDataInterface.returnPLXData(null, db(), "PumpPLX", 1));
    }
}
