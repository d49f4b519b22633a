/*
 * Tests the CSV importers end to end under Robolectric. Each test fills a report table, or the
 * static lists a Pdf screen exports from, and writes the CSV with the matching Export class. It
 * then opens the importer through the main menu and the import hub and picks the file in the
 * importer's chooser dialog. Helpers drop a table and dump it as strings, so its rows before the
 * drop can be compared with its rows after the import. Other helpers check that a foreign file, or
 * a name without a hyphen, is refused with the importer's toast. Later tests work through the
 * editors and Pdf screens, and the last test checks the chooser's listing, folder steps and
 * cancel.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.ObqSlopAndRefHeightReportsTest.obqWithTwoTanks;
import static com.velviria.cargosurveyortools.ObqSlopAndRefHeightReportsTest.select;
import static com.velviria.cargosurveyortools.ObqSlopAndRefHeightReportsTest.slopWithTwoTanks;
import static com.velviria.cargosurveyortools.PreloadingAndSampleReportsTest.preloadingWithTwoTanks;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.close;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.column;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.csv;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.edit;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.newReport;
import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.view;
import static com.velviria.cargosurveyortools.Screens.button;
import static com.velviria.cargosurveyortools.Screens.contextItem;
import static com.velviria.cargosurveyortools.Screens.db;
import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.ext;
import static com.velviria.cargosurveyortools.Screens.idle;
import static com.velviria.cargosurveyortools.Screens.open;
import static com.velviria.cargosurveyortools.Screens.pdfPages;
import static com.velviria.cargosurveyortools.Screens.reportList;
import static com.velviria.cargosurveyortools.Screens.rows;
import static com.velviria.cargosurveyortools.Screens.start;
import static com.velviria.cargosurveyortools.Screens.type;
import static com.velviria.cargosurveyortools.Screens.viewerReturns;
import static com.velviria.cargosurveyortools.TimeSheetAndPumpingLogTest.back;
import static com.velviria.cargosurveyortools.TimeSheetAndPumpingLogTest.csvThenMail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// CSV import: MainActivity menu "Import CSV" -> ImportReports row -> importer -> OpenFileDialog pick.
// Each CSV is written by the app's own Export class, as the report's Pdf screen calls it.
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CsvImportTest {

    /**
     * Runs before every test, so each test starts from the database and storage state that the
     * shared prepare step sets up.
     */
    @Before
    public void setUp() {
        BunkerAndVefReportsTest.prepare();
    }

    // Starts the program, opens Import CSV and taps the report type's row; returns the importer
    // with its chooser showing.
    static Activity openImporter(int row, Class<?> expected) {
        // setup() takes the activity through create, start and resume, so its options menu can be
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, and open turns that
        // intent into the screen of the expected class.
        shadowOf(main).clickMenuItem(R.id.importCSV);
        ImportReports hub = open(shadowOf(main).getNextStartedActivity(), ImportReports.class);
        ListView list = hub.findViewById(R.id.list);
        // The row index chooses the importer. The calls in this class use 0 ullage, 1 time sheet,
        // 2 pumping log, 3 ROB/OBQ, 4 slop, 5 bunker, 6 VEF and 7 pre-loading.
        shadowOf(list).performItemClick(row);
        return open(shadowOf(hub).getNextStartedActivity(), expected);
    }

    /**
     * Copies the labels of the dialog now showing into strings, so tests can compare whole
     * listings and look up a row by its text.
     */
    static List<String> chooserItems() {
        AlertDialog dialog = dialog();
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(dialog).getItems()) items.add(c.toString());
        return items;
    }

    // Taps a row of the showing chooser by its text.
    static void pick(String name) {
        AlertDialog dialog = dialog();
        // The name must match a shown label exactly, because indexOf returns -1 for anything else.
        shadowOf(dialog).clickOnItem(chooserItems().indexOf(name));
    }

    // Imports the file through the hub's row; the importer ends when done.
    static void importFile(int row, Class<?> importer, String fileName) {
        // Used for both fresh imports and refusals. The only check is that the importer calls
        // finish after handling the picked file.
        Activity a = openImporter(row, importer);
        pick(fileName);
        assertTrue(a.isFinishing());
    }

    // A picked file of another report type is refused with a toast and the importer leaves.
    static void refusesOtherType(int row, Class<?> importer, String toast) throws Exception {
        // Both foreign files are written every time so that either importer has one to refuse.
        // Their names keep the "<prefix>-<table>.csv" shape and differ only in the prefix.
        write("VEFRpt-OtherVFX.csv", "\"a\",\"b\"\n");
        write("UllRpt-OtherUTS.csv", "\"a\",\"b\"\n");
        // The VEF importer is handed the ullage file, and every other importer is handed the VEF
        // file.
        String other = importer == ImportVEFReport.class ? "UllRpt-OtherUTS.csv" : "VEFRpt-OtherVFX.csv";
        Activity a = openImporter(row, importer);
        pick(other);
        // The latest toast must be exactly the importer's refusal text.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // A file without "-" in its name, in a folder named with the type's marker, is refused.
    static void refusesNameWithoutHyphen(int row, Class<?> importer, String folder, String toast) throws Exception {
        // The folder is created first because FileWriter does not create missing parent
        // directories.
        new File(Environment.getExternalStorageDirectory(), folder).mkdir();
        write(folder + "/Atlas.csv", "\"a\",\"b\"\n");
        Activity a = openImporter(row, importer);
        // The first pick steps into the folder, where the second pick finds the file.
        pick(folder);
        pick("Atlas.csv");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    static void write(String name, String text) throws Exception {
        // try-with-resources closes the writer, which flushes the text before any importer reads
        // the file.
        try (FileWriter w = new FileWriter(ext(name))) { w.write(text); }
    }

    static void drop(String table) {
        // The name is pasted into the SQL as it is, so it must be a plain table name. execSQL
        // throws SQLException if the table does not exist.
        db().execSQL("drop table " + table);
    }

    // Every row of a table (all columns after _id), in _id order.
    static List<String> dump(String table) {
        List<String> rows = new ArrayList<>();
        // Ordering by _id makes the row order repeatable, so two dumps of the same data compare
        // equal.
        try (Cursor c = db().rawQuery("select * from " + table + " order by _id", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // A NULL cell is read as null and appended as the text "null". For example, a row
                // (_id 1, "Atlas", "Rotterdam") becomes "Atlas|Rotterdam|".
                for (int i = 1; i < c.getColumnCount(); i++) row.append(c.getString(i)).append('|');
                rows.add(row.toString());
            }
        }
        return rows;
    }

    // The exported table is dropped (a new device), a file of another type is refused, then the
    // CSV is imported and the table must come back as it was.
    static void roundTrip(String table, int row, Class<?> importer, String csv, String refusal) throws Exception {
        // The table is dumped before it is dropped. The final comparison covers every column after
        // _id as well as the row order.
        List<String> before = dump(table);
        drop(table);
        // The refusal runs while the table is absent, and only then is the correct file imported.
        refusesOtherType(row, importer, refusal);
        importFile(row, importer, csv);
        assertEquals(before, dump(table));
    }

    static ArrayList<String> list(String... values) {
        // Wraps the values in a mutable ArrayList because Arrays.asList has a fixed size, and
        // tests later call set on these lists.
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void timeSheetRoundTrip() throws Exception {
        // TimeSheetPdf.extractReportValues gives date, event pairs sorted by date.
        ExportTimeSheet.exportData("TimeSheet-OceanTRX.csv",
                list("1-05-2024 08:00", "NOR tendered", "1-05-2024 09:30", "All Fast"));
        // No table exists before the import here, so this test checks single entries instead of
        // comparing dumps.
        refusesOtherType(1, ImportTimeSheet.class, "Not a TimeSheet, please choose another file");

        importFile(1, ImportTimeSheet.class, "TimeSheet-OceanTRX.csv");
        SQLiteDatabase db = db();
        // Each record comes back event first and date second, reversed from the exported pair. For
        // example, record 1 reads back as "NOR tendered", then "1-05-2024 08:00".
        assertEquals(list("NOR tendered", "1-05-2024 08:00"), ShipDataInterface.returnTimeSheetDataSingleEntry(null, db, "OceanTRX", 1));
        assertEquals(list("All Fast", "1-05-2024 09:30"), ShipDataInterface.returnTimeSheetDataSingleEntry(null, db, "OceanTRX", 2));
        // Column 1 is expected to return 96 values, although only two events were exported.
        assertEquals(96, ShipDataInterface.returnTimeSheetDataByColumn(null, db, "OceanTRX", 1).size());
    }

    @Test
    public void pumpingLogRoundTrip() throws Exception {
        SQLiteDatabase db = db();
        // The table must be created before record 1 can be updated. Only record 1 carries data, so
        // the other records export as they were created.
        ShipDataInterface.createPLXData(null, db, "PumpPLX");
        ShipDataInterface.updatePLXData(null, db, "PumpPLX", list("1-05-2024 08:00", "80", "7.5", "", "", "", "",
                "6.9", "", "", "1200", "steady, max rate", "Atlas", "Rotterdam", "1-05-2024", "Gasoil", "Bbls/hr"), 1);
        // PumpingLogPdf.extractReportValuesForExport: all 100 records, 17 fields each.
        ArrayList<String> data = new ArrayList<>();
        // Records are numbered from 1. With 100 records of 17 fields each, the export receives
        // 1700 strings.
        for (int i = 1; i <= 100; i++) data.addAll(ShipDataInterface.returnPLXData(null, db, "PumpPLX", i));
        // The file name ends in "-" before ".csv", and the same exact name is passed to the import
        // below.
        ExportPumpingLog.exportData("Pumping Log-PumpPLX-.csv", data);
        roundTrip("PumpPLX", 2, ImportPumpingLog.class, "Pumping Log-PumpPLX-.csv", "Not a Pumping Log, please choose another file");
    }

    @Test
    public void robObqRoundTrip() throws Exception {
        SQLiteDatabase db = db();
        ShipDataInterface.createROBOBQData(null, db, "TankROX", true);
        // Each record has 24 fields. Index 5 is the tank label and index 6 is the ROB/OBQ choice.
        ArrayList<String> tank = list("Atlas", "Rotterdam", "Gasoil", "1-05-2024", "08:00", "1C", "OBQ", "5.2", "6.1",
                "0.5", "Yes", "", "", "Mtr", "M3", "0.3", "1.2", "", "dry", "0.05", "", "", "2", "");
        ShipDataInterface.updateROBOBQData(null, db, "TankROX", tank, 1);
        // The second record differs from the first only in fields 5 and 6, so the two rows can be
        // told apart after the round trip.
        tank.set(5, "2C");
        tank.set(6, "ROB");
        ShipDataInterface.addROBOBQData(null, db, "TankROX", tank);
        // ROBOBQReportPdf.extractReportValuesForExport: every record of the tank count in record 1.
        ArrayList<String> data = new ArrayList<>();
        // Reads records 1 and 2, the two tanks stored above.
        for (int i = 1; i <= 2; i++) data.addAll(ShipDataInterface.returnROBOBQData(null, db, "TankROX", i));
        // The name has a space before the hyphen, and the import call uses the same exact name.
        ExportROBOBQReport.exportData("OBQROBRpt -TankROX.csv", data);
        roundTrip("TankROX", 3, ImportROBOBQReport.class, "OBQROBRpt -TankROX.csv", "Not a ROBOBQ Report, please choose another file");
    }

    @Test
    public void slopRoundTrip() throws Exception {
        SQLiteDatabase db = db();
        ShipDataInterface.createSlopReportData(null, db, "OceanSRX", true);
        // Each record has 31 fields. Index 11 is the before or after stage and index 19 is a
        // measured value.
        ArrayList<String> rec = list("Ocean", "Rotterdam", "Crude", "1", "1-05-2024", "08:00", "5.2", "6.1", "0.5",
                "Yes", "", "Before", "Discharge", "SlP", "Mtr", "M3", "C", "d15", "/C", "2.150", "35.5", "0.10",
                "1.2", "40.0", "0.8650", "Crude", "0.00065", "settled", "", "1-05-2024", "15");
        ShipDataInterface.updateSlopReportData(null, db, "OceanSRX", rec, 1);
        // Record 2 repeats record 1 except for the stage and the value at index 19, so the two
        // rows can be told apart.
        rec.set(11, "After");
        rec.set(19, "3.400");
        ShipDataInterface.updateSlopReportData(null, db, "OceanSRX", rec, 2);
        // SlopReportPdf.extractReportValuesForExport: before and after record of each tank.
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 2; i++) data.addAll(ShipDataInterface.returnSlopReportData(null, db, "OceanSRX", i));
        ExportSlopReport.exportData("SlopRpt -OceanSRX.csv", data);
        roundTrip("OceanSRX", 4, ImportSlopReport.class, "SlopRpt -OceanSRX.csv", "Not a Slop Report, please choose another file");
    }

    @Test
    public void bunkerRoundTrip() throws Exception {
        ShipDataInterface.CreateBunkerRecord(null, db(), "VegaBRX");
        // BunkerReportPdf.extractReportValues: 40 rows of 32 slots (0 tonnes unit, 1 grade, 2 tank
        // label, 3 ullage, 5 GOV, 6 density, 13 ship, 18 before/after, 26-30 units, ullage/innage).
        ArrayList<String> data = new ArrayList<>();
        // The export expects 40 rows of 32 slots, which is 1280 strings, all starting empty.
        for (int i = 0; i < 40 * 32; i++) data.add("");
        String[] row = {"MTons", "Fuel oil", "FO1", "1.25", "45.0", "250.000", "0.9850", "0.97800", "244.500",
                "240.6", "1538", "240.8", "236.8", "Vega", "Rotterdam", "Bunkers", "1-05-2024", "08:00", "Before",
                "", "", "", "", "", "", "", "d15", "deg C", "Mtr", "Bbls", "Ullage"};
        // Offset 32 puts this row at row index 1, in slots 32 to 62. The row holds 31 values, so
        // slot 63 stays empty.
        for (int i = 0; i < row.length; i++) data.set(32 + i, row[i]);
        ExportBunkerReportData.exportData("BunkerRpt-VegaBRX.csv", data, true);
        // The table is dropped only after the export has read the data.
        drop("VegaBRX");
        refusesOtherType(5, ImportBunkerReport.class, "Not a Bunker report, please choose another file");
        refusesNameWithoutHyphen(5, ImportBunkerReport.class, "BunkerRpts", "Not a Bunker report, please choose another file");

        importFile(5, ImportBunkerReport.class, "BunkerRpt-VegaBRX.csv");
        // Record numbers start at 1, so row index 1 of the export comes back as record 2. For
        // example, slot 32+5 ("250.000") becomes that tank's gOV.
        Form35Class tank = ShipDataInterface.returnBunkerTankData(null, db(), "VegaBRX", 2);
        assertArrayEquals(new String[]{"MTons", "Fuel oil", "FO1", "1.25", "250.000", "0.9850", "Vega", "Before", "Bbls", "Ullage"},
                new String[]{tank.tonnesUnit, tank.gRADE, tank.tankLabel, tank.tankUllage, tank.gOV, tank.dEnsity,
                        tank.shipName, tank.B4OrAfter, tank.volUnit, tank.ullInnage});
        // Row 0 was left all empty and comes back as record 1 with an empty label.
        assertEquals("", ShipDataInterface.returnBunkerTankData(null, db(), "VegaBRX", 1).tankLabel);
    }

    @Test
    public void vefRoundTrip() throws Exception {
        // VEFReportPdf fills its static lists from the VFX table: blank voyages carry "0" amounts.
        VEFReportPdf.seqNames.clear();
        // Fills the sequence names from the importer's own array, so the exported labels match
        // what the importer expects.
        VEFReportPdf.seqNames.addAll(Arrays.asList(new ImportVEFReport().seqnumberNames));
        ArrayList<?>[] lists = {VEFReportPdf.listvoyageNumber, VEFReportPdf.listcargoName, VEFReportPdf.listterminalPort,
                VEFReportPdf.listvoyageDate, VEFReportPdf.listvesselTCV, VEFReportPdf.listobqROB, VEFReportPdf.listoutturnOrBLTCV};
        // These lists are static, so they are cleared first and then hold only the 20 voyages
        // added below.
        for (ArrayList<?> l : lists) l.clear();
        for (int i = 0; i < 20; i++) {
            String[] voyage = i == 0 ? new String[]{"V101", "Naphtha", "Antwerp", "1-04-2024", "10000.000", "12.000", "9950.000"}
                    : new String[]{"", "", "", "", "0", "0", "0"};
            // List j receives field j of each voyage. Only voyage 0 has text, and the other 19
            // voyages carry "0" in their three amount fields.
            for (int j = 0; j < 7; j++) ((ArrayList<String>) lists[j]).add(voyage[j]);
        }
        VEFReportPdf.vefUnitVEF = "Bbls";
        VEFReportPdf.shipNameVEF = "Alpha";
        VEFReportPdf.portNameVEF = "Rotterdam";
        VEFReportPdf.cargoNameVEF = "Naphtha";
        VEFReportPdf.dateVEF = "1-05-2024";
        VEFReportPdf.isLoadingOPSVEF = "Discharging";
        // The export takes only a file name and reads everything from the static fields set above.
        ExportVEFReportData.exportData("VEFRpt-AlphaVFX.csv");
        refusesOtherType(6, ImportVEFReport.class, "Not a VEEF report, please choose another file");
        refusesNameWithoutHyphen(6, ImportVEFReport.class, "VEFRpts", "Not a VEEF report, please choose another file");

        importFile(6, ImportVEFReport.class, "VEFRpt-AlphaVFX.csv");
        // The first exported voyage is stored under the sequence name "Last", followed by its
        // seven voyage fields and the report-level values.
        assertEquals(list("Last", "V101", "Naphtha", "Antwerp", "1-04-2024", "10000.000", "12.000", "9950.000",
                "Bbls", "Alpha", "Naphtha", "Rotterdam", "1-05-2024", "0"),
                ShipDataInterface.returnVEFData(null, db(), "AlphaVFX", "Last"));
        // The voyages without data come back with zero amounts, so the imported report still draws.
        assertEquals(list("0", "0", "0"), ShipDataInterface.returnVEFData(null, db(), "AlphaVFX", "2nd").subList(5, 8));

        // The same report saved without quotation marks is read alike.
        write("VEFRpt-BetaVFX.csv", "seqNumber,voyageNumber,cargoName,terminalPort,voyageDate,vesselTCV,obqROB,outturnOrBLTCV,"
                + "qtyUnit,vesselName,portNow,currentCargo,currentDate,cargoOps\n"
                + "Last,V101,Naphtha,Antwerp,1-04-2024,10000.000,12.000,9950.000,Bbls,Alpha,Rotterdam,Naphtha,1-05-2024,Discharging\n");
        // The table name comes from the file name after the hyphen, so this file fills BetaVFX
        // next to AlphaVFX.
        importFile(6, ImportVEFReport.class, "VEFRpt-BetaVFX.csv");
        // The unquoted file must produce the same "Last" record as the quoted export.
        assertEquals(ShipDataInterface.returnVEFData(null, db(), "AlphaVFX", "Last"), ShipDataInterface.returnVEFData(null, db(), "BetaVFX", "Last"));
    }

    @Test
    public void preloadingRoundTrip() throws Exception {
        SQLiteDatabase db = db();
        ShipDataInterface.createCHXData(null, db, "A1CHX");
        // Every field filled; empty fields (exported as "x") are preloadingExportedEmptyFieldsComeBackEmpty's.
        ShipDataInterface.updateCHXData(null, db, "A1CHX", list("Atlas", "Rotterdam", "Gasoil", "1-05-2024", "08:00",
                "1C", "Gasoil", "Diesel", "Jet", "Naphtha", "Yes", "Yes", "B", "none", "none", "none", "Yes", "No", "Yes",
                "clean", "dry", "none", "1", "0", "1", "0", "0", "0", "0", "0", "0", "0"), 1);
        // PreloadingReportPdf.extractReportValuesForExport: each tank record, 32 fields.
        ExportPreloadingReport.exportData("PreloadingRpt -A1CHX.csv", ShipDataInterface.returnCHXData(null, db, "A1CHX", 1));
        roundTrip("A1CHX", 7, ImportPreloadingReport.class, "PreloadingRpt -A1CHX.csv", "Not a Preloading Report, please choose another file");
    }

    // The importer's "Entry exists, overwrite?" answered OK.
    static void importOver(int row, Class<?> importer, String fileName) {
        Activity a = openImporter(row, importer);
        pick(fileName);
        // The dialog title shows that the importer found the table already present. The positive
        // button lets it overwrite the table.
        assertEquals("Entry exists, overwrite?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // The report's Pdf screen from its list once more: the old PDF is overwritten, then viewed.
    static <T extends Activity> T viewAgain(Activity tvc, Class<T> pdfClass) {
        // Context item 4 on row 0 opens the report's Pdf screen, as it does elsewhere in this
        // class.
        contextItem(tvc, 0, 4);
        T pdf = start(shadowOf(tvc).getNextStartedActivity(), pdfClass);
        idle();
        // A PDF of the same name already exists from the earlier view, so the Pdf screen asks
        // before writing it again.
        assertEquals("Entry exists, overwrite?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        viewerReturns(pdf, "application/pdf");
        return pdf;
    }

    // A VEF report made in its editor, its CSV exported from the Pdf screen (the 18 empty voyages
    // as "x"), the report deleted and the CSV imported: the empty voyages come back empty, and the
    // imported report is viewed.
    @Test
    public void vefExportedEmptyVoyagesComeBackEmptyAndTheImportedReportIsViewed() throws Exception {
        VEFReportsTvc tvc = newReport(9, VEFReportsTvc.class, "Suezmax VEF");
        VEFReportEditor ed = edit(tvc, 0, VEFReportEditor.class);
        type(ed, R.id.txtShipName, "MT Suezmax");
        type(ed, R.id.txtDate, "12-06-2024");
        ed.findViewById(R.id.RBBbls).performClick();
        // The seven field ids line up with the seven values of each voyage below.
        int[] fields = {R.id.txtVoyageNo, R.id.txtCargoName, R.id.txtPortName, R.id.txtDateOfPort, R.id.txtShipTCV,
                R.id.txtOBQROB, R.id.txtBLOrOutturn};
        String[][] voyages = {{"0521", "Jet A-1", "Fujairah", "02-05-2024", "162450", "55", "162010"},
                {"0520", "Gasoil", "Sikka", "10-04-2024", "188300", "0", "187640"}};
        for (int v = 0; v < 2; v++) {
            // Selects voyage slot v first, so the typed fields are stored for that voyage.
            select(ed, R.id.pvSeqName, v);
            for (int f = 0; f < fields.length; f++) type(ed, fields[f], voyages[v][f]);
        }
        close(ed);
        String[] named = {"voyageNumber", "cargoName", "terminalPort"};
        List<List<String>> before = new ArrayList<>();
        for (String col : named) before.add(column("Suezmax_VEFVFX", col));
        // The third slot was never typed into, so its voyage number is stored empty.
        assertEquals(List.of("0521", "0520", ""), before.get(0).subList(0, 3));
        List<String> csv = csv(view(tvc, VEFReportPdf.class, "application/pdf"), "VEFRpt-Suezmax_VEFVFX.csv",
                "Exported VEF report (CSV file)");
        assertTrue(csv.get(3), csv.get(3).startsWith("\"3rd\",\"x\",\"x\",\"x\",\"\",\"x\",\"x\",\"x\",\"Bbls\""));
        // Context item 1 followed by the positive button deletes the report before the import.
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);

        importFile(6, ImportVEFReport.class, "VEFRpt-Suezmax_VEFVFX.csv");
        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        // Equal columns show that each "x" in the file was stored back as an empty string.
        for (int c = 0; c < named.length; c++) assertEquals(before.get(c), column("Suezmax_VEFVFX", named[c]));

        VEFReportsTvc list = reportList(9, VEFReportsTvc.class);
        assertEquals(List.of("Suezmax_VEF"), rows(list));
        VEFReportPdf pdf = viewAgain(list, VEFReportPdf.class);
        assertEquals(List.of("0521", "Jet A-1", "Fujairah", "02-05-2024"), pdf.reportValues.subList(0, 4));
        // Positions 26 to 28 of the viewed values are empty strings, not "x".
        assertEquals(List.of("", "", ""), pdf.reportValues.subList(26, 29));
        assertEquals(1, pdfPages(ext("VEFRpt-Suezmax_VEFVFX.pdf")));
    }

    // A pre-loading report made in its editor, exported (its empty fields as "x"), deleted and
    // imported: every field the export wrote as "x" is stored empty again.
    @Test
    public void preloadingExportedEmptyFieldsComeBackEmpty() throws Exception {
        PreloadingReportTvc tvc = preloadingWithTwoTanks();
        List<String> before = dump("Pre_LoadCHX");
        List<String> csv = csv(view(tvc, PreloadingReportPdf.class, "application/pdf"), "PreloadingRpt -Pre_LoadCHX.csv",
                "Exported Preloading report (CSV file)");
        // The three fields after ship and port were empty and are exported as "x", ahead of the
        // first tank label.
        assertTrue(csv.get(1), csv.get(1).startsWith("\"MV Tester\",\"Fawley\",\"x\",\"x\",\"x\",\"1P\""));
        // Deletes the report, so the import below recreates its table from the file alone.
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);

        importFile(7, ImportPreloadingReport.class, "PreloadingRpt -Pre_LoadCHX.csv");
        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dump("Pre_LoadCHX"));

        PreloadingReportTvc list = reportList(10, PreloadingReportTvc.class);
        assertEquals(List.of("Pre_Load"), rows(list));
        viewAgain(list, PreloadingReportPdf.class);
        // The PDF drawn from the imported table has two pages.
        assertEquals(2, pdfPages(ext("PreloadingRpt -Pre_LoadCHX.pdf")));
    }

    // ROB/OBQ, slop and pre-loading reports exported, then a tank edited, then the CSV imported over
    // the report: the table holds exactly the file's records again, and the report shows them.
    @Test
    public void importOverAnEditedReportLeavesExactlyTheFileRecords() throws Exception {
        ROBOBQReportTvc obq = obqWithTwoTanks();
        List<String> obqBefore = dump("Barge_AROX");
        contextItem(obq, 0, 4);
        csvThenMail(start(shadowOf(obq).getNextStartedActivity(), ROBOBQReportPdf.class), "OBQROBRpt -Barge_AROX.csv",
                "Exported ROBOBQ report (CSV file)");
        contextItem(obq, 0, 0);
        ROBOBQReportEditor obqEditor = start(shadowOf(obq).getNextStartedActivity(), ROBOBQReportEditor.class);
        // Changes tank index 1 after the export, so the table no longer matches the file.
        select(obqEditor, R.id.pvTankNo, 1);
        type(obqEditor, R.id.txtNonLiquid, "0.9");
        back(obqEditor);
        importOver(3, ImportROBOBQReport.class, "OBQROBRpt -Barge_AROX.csv");
        // The dump matches the rows from before the edit, so the overwrite replaced the edited row
        // instead of keeping it.
        assertEquals(obqBefore, dump("Barge_AROX"));
        contextItem(obq, 0, 4);
        // The total is worked out again from the imported rows and compared within 1e-9 because it
        // is a double.
        assertEquals(2.3, start(shadowOf(obq).getNextStartedActivity(), ROBOBQReportPdf.class).nonLiquidTotal, 1e-9);

        SlopReportTvc slop = slopWithTwoTanks();
        List<String> slopBefore = dump("Slops_ASRX");
        contextItem(slop, 0, 4);
        csvThenMail(start(shadowOf(slop).getNextStartedActivity(), SlopReportPdf.class), "SlopRpt -Slops_ASRX.csv",
                "Exported Slop report (CSV file)");
        contextItem(slop, 0, 0);
        SlopReportEditor slopEditor = start(shadowOf(slop).getNextStartedActivity(), SlopReportEditor.class);
        select(slopEditor, R.id.pvTankNo, 1);
        type(slopEditor, R.id.txtTOV, "810");
        back(slopEditor);
        importOver(4, ImportSlopReport.class, "SlopRpt -Slops_ASRX.csv");
        assertEquals(slopBefore, dump("Slops_ASRX"));
        contextItem(slop, 0, 4);
        // Index 2 * 27 + 24 = 78 is position 24 of the third group of 27 values. It must show the
        // file's "800.000", not the edited 810.
        assertEquals("800.000", start(shadowOf(slop).getNextStartedActivity(), SlopReportPdf.class).reportValues.get(2 * 27 + 24));

        PreloadingReportTvc pre = preloadingWithTwoTanks();
        List<String> preBefore = dump("Pre_LoadCHX");
        csv(view(pre, PreloadingReportPdf.class, "application/pdf"), "PreloadingRpt -Pre_LoadCHX.csv",
                "Exported Preloading report (CSV file)");
        // This report is changed through its editor's close step, not through back.
        PreloadingReportEditor preEditor = edit(pre, 0, PreloadingReportEditor.class);
        select(preEditor, R.id.pvTanks, 1);
        type(preEditor, R.id.txtLastCargo, "Jet A-1");
        close(preEditor);
        importOver(7, ImportPreloadingReport.class, "PreloadingRpt -Pre_LoadCHX.csv");
        assertEquals(preBefore, dump("Pre_LoadCHX"));
    }

    @Test
    public void ullageRoundTrip() throws Exception {
        // UllageReportPdf's lists for a standard 20-tank ship (two tanks measured); its CSV is
        // "UllRpt-<table>.csv" with the tank count as the last header cell.
        String[][] tanks = {{"1P", "1.250", "20.5", "0.8500", "1000.000", "Naphtha"}, {"1C", "2.500", "21.0", "0.8600", "1500.000", "Gasoil"}};
        // There are 24 parallel lists, one entry per tank in each list.
        ArrayList<?>[] all = {UllageReportPdf.listTankName, UllageReportPdf.listUllage, UllageReportPdf.listTemp,
                UllageReportPdf.listDens, UllageReportPdf.listGOV, UllageReportPdf.listGradeName, UllageReportPdf.listUllInn,
                UllageReportPdf.listDistUnit, UllageReportPdf.listTempUnit, UllageReportPdf.listDensUnit, UllageReportPdf.listTempOfDens,
                UllageReportPdf.listAlfa, UllageReportPdf.listAlfaUnit, UllageReportPdf.listVolUnit, UllageReportPdf.listWaterDip,
                UllageReportPdf.listCargoType, UllageReportPdf.listNetObsVol, UllageReportPdf.listVCF, UllageReportPdf.listGSV,
                UllageReportPdf.listMTV, UllageReportPdf.listMTA, UllageReportPdf.listLT, UllageReportPdf.listBBLS, UllageReportPdf.listGAL};
        String[] common = {"Ullage", "Mtrs", "deg C", "d15", "15", "0.00065", "deg C", "Bbls", "", "Products",
                "990.0", "0.9876", "977.7", "830.9", "829.8", "816.7", "6150", "258300"};
        for (ArrayList<?> l : all) l.clear();
        for (String[] t : tanks) {
            // The first six lists take the tank's own values, and the other 18 take common[j - 6].
            // For example, j = 11 (listAlfa) receives common[5], "0.00065".
            for (int j = 0; j < all.length; j++) ((ArrayList<String>) all[j]).add(j < 6 ? t[j] : common[j - 6]);
        }
        // "20" is the tank count written as the last header cell.
        ExportUllageReportData.exportData("UllRpt-AtlasUTS.csv", "20");
        refusesOtherType(0, ImportUllageReport.class, "Not an Ullage report, please choose another file");
        refusesNameWithoutHyphen(0, ImportUllageReport.class, "UllRpts", "Not an Ullage report, please choose another file");

        importFile(0, ImportUllageReport.class, "UllRpt-AtlasUTS.csv");
        // The table gets 20 rows, as many as the tank count in the file, even though only two
        // tanks were listed.
        assertEquals(20, dump("AtlasUTS").size());
        try (Cursor c = db().rawQuery("select tankUllage, tkTemp1, dEnsity, gOV, gRADE, tempForDens, aLpha, waterDip,"
                + " distUnit, densUnit, volUnit, cargoType from AtlasUTS where tankNo = ?", new String[]{"1C"})) {
            assertTrue(c.moveToFirst());
            String[] got = new String[12];
            for (int i = 0; i < 12; i++) got[i] = c.getString(i);
            // The import reformats some numbers: the temperature for density "15" is stored as
            // "15.00" and alpha "0.00065" as "0.000650000". The empty water dip stays empty.
            assertArrayEquals(new String[]{"2.500", "21.0", "0.8600", "1500.000", "Gasoil", "15.00", "0.000650000", "",
                    "Mtrs", "d15", "Bbls", "Products"}, got);
        }
    }

    @Test
    public void chooserFiltersStepsAndCancels() throws Exception {
        // Two CSV files with different letter case, one .txt file and a folder holding a CSV give
        // the chooser each kind of entry to filter.
        write("a.csv", "");
        write("B.CSV", "");
        write("notes.txt", "");
        new File(Environment.getExternalStorageDirectory(), "reports").mkdir();
        write("reports/c.csv", "");
        Activity importer = openImporter(5, ImportBunkerReport.class);
        // ".." first, then files ending in .csv/.CSV (sorted by name), then folders.
        assertEquals(list("..", "a.csv", "B.CSV", "reports"), chooserItems());
        pick("reports");
        // Inside the folder, only ".." and the folder's own CSV file are listed.
        assertEquals(list("..", "c.csv"), chooserItems());
        pick("..");
        assertEquals(list("..", "a.csv", "B.CSV", "reports"), chooserItems());
        // Cancel hands the importer a null file: it leaves without a message.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(importer.isFinishing());
        // No toast was shown at any point in this test, since the chooser steps and the cancel
        // raise none.
        assertNull(ShadowToast.getLatestToast());

        // The report settings' logo picker is the same chooser (folders first), offering only .jpg files.
        write("logo.jpg", "");
        ReportSettings settings = Robolectric.buildActivity(ReportSettings.class).setup().get();
        settings.findViewById(R.id.btnSelectLogo).performClick();
        // The logo picker starts in a listing that holds only "..". After stepping up, it shows
        // the folder ahead of logo.jpg and leaves out the CSV and text files.
        assertEquals(list(".."), chooserItems());
        pick("..");
        assertEquals(list("..", "reports", "logo.jpg"), chooserItems());
    }
}
