/*
 * Drives the ullage-report flow end to end under Robolectric and checks the files and numbers it
 * produces. Each test seeds a ship table with ShipDataInterface.CreateTableTemplate and enterTank,
 * then opens UllageReportPdf, either through MainActivity's menu and the selector screens or
 * directly by intent. It waits for the output file on external storage and checks
 * UllageReportPdf's static lists and reportRows against TankDetailsClass and against sums. CSV
 * tests export, import the file into a new table through ImportUllageReport and run the report
 * again, so the static lists can be compared before and after. Those lists are shared state
 * refilled by every run, so lists() snapshots them before the next run overwrites them.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.idle;
import static com.velviria.cargosurveyortools.Screens.pdfPages;
import static com.velviria.cargosurveyortools.Screens.db;
import static com.velviria.cargosurveyortools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

// Ullage report: MainActivity -> Reports -> Ullage reports -> UllageRptSelector -> UllageReportPdf.
@RunWith(RobolectricTestRunner.class)
public class UllageReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root directory where every report file (PDF, CSV, saved_images JPG) is expected to appear.
     */
    private final File ext = Environment.getExternalStorageDirectory();

    /**
     * FileProvider keeps its path roots in a static cache across tests; clearing it before each
     * test lets getUriForFile resolve against this test's storage directory.
     */
    @Before
    public void forgetFileProviderRoots() {
        Screens.clearFileProviderCache();
    }

    @Test
    public void standardShipReportAsPdfHasTankDetailsNumbers() throws Exception {
        // Seeds table AtlasUTS, which the selector lists as Atlas.
        standardShip("Atlas");
        UllageReportPdf report = fromMainActivity("Standard", "Atlas");
        File pdf = new File(ext, "UllRpt-AtlasUTS.pdf");
        waitFor(pdf::exists);
        // Fifteen tank rows plus three totals rows fit on one page.
        assertEquals(1, pdfPages(pdf));
        // After writing the PDF, the report starts a viewer for it.
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // One entry per tank in the 5W template, including the tanks left empty.
        assertEquals(15, UllageReportPdf.listTankName.size());
        for (String tank : new String[] {"1P", "2P", "1S", "2S", "SlP"}) assertSameAsTankDetails("AtlasUTS", tank);
        // The empty tank is a row of zero quantities with no readings.
        int slp = UllageReportPdf.listTankName.indexOf("SlP");
        assertEquals(Arrays.asList("", "", "0.000", "", "0.000"), Arrays.asList(UllageReportPdf.listUllage.get(slp),
                UllageReportPdf.listTemp.get(slp), UllageReportPdf.listGSV.get(slp), UllageReportPdf.listVCF.get(slp),
                UllageReportPdf.listMTA.get(slp)));
        // Totals per grade, then all grades: 15 tank rows + ULSD + JET + Total.
        assertEquals(18, report.reportRows.size());
        // Row 15 is the ULSD total and row 17 the all-grades total; column 14 carries the total's
        // label.
        String[] ulsd = report.reportRows.get(15), all = report.reportRows.get(17);
        assertEquals(Arrays.asList("Total", "ULSD", "All grades"), Arrays.asList(ulsd[0], ulsd[14], all[14]));
        // Indices 0, 1 and 6 are the ULSD tank rows, and 7 adds the JET row for all grades. The
        // total is a formatted string, so it is compared with a tolerance of 0.0015 rather than
        // exactly.
        assertEquals(sum(UllageReportPdf.listGSV, 0, 1, 6), Double.valueOf(ulsd[8]), 0.0015);
        assertEquals(sum(UllageReportPdf.listMTA, 0, 1, 6, 7), Double.valueOf(all[10]), 0.0015);
    }

    @Test
    public void reportAsJpgIsSavedViewedAndEmailed() throws Exception {
        standardShip("Atlas");
        // Switches the export format to Jpg and sets the mail addresses; mail4 is empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ExportFormat", "Jpg")
                .putString("mail1", "chief@ship.test").putString("mail2", "office@ship.test")
                .putString("mail3", "cc@ship.test").putString("mail4", "").commit();
        UllageReportPdf report = fromMainActivity("Standard", "Atlas");
        File jpg = new File(ext, "saved_images/UllRpt-AtlasUTS.jpg");
        waitFor(jpg::exists);
        BufferedImage picture = ImageIO.read(jpg);
        // Checks the image size the report renders.
        assertEquals(860, picture.getWidth());
        assertEquals(712, picture.getHeight());
        // With Jpg chosen, no PDF is written.
        assertFalse(new File(ext, "UllRpt-AtlasUTS.pdf").exists());
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals("image/jpeg", view.getType());

        // Registers one activity for mailto SENDTO intents, so the report's e-mail step has an app
        // to resolve.
        Intent mailto = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "test.mail";
        mailApp.activityInfo.name = "test.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mailto, mailApp);
        // Returning from the viewer is what brings up the e-mail question.
        shadowOf(report).receiveResult(view, Activity.RESULT_OK, null);
        click("Do you want to send report by email?", AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only mail1 and mail2 are expected in EXTRA_EMAIL.
        assertEquals(Arrays.asList("chief@ship.test", "office@ship.test"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Ullage Report (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment must be the FileProvider URI for the JPG under this authority. The
        // read-grant flag checked next is what lets the mail app open it.
        assertEquals(androidx.core.content.FileProvider.getUriForFile(report, "com.velviria.cargosurveyortools.provider", jpg),
                (Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void csvExportIsReadBackByImportUllageReportIntoANewTable() throws Exception {
        standardShip("Atlas");
        UllageReportPdf report = fromMainActivity("Standard", "Atlas");
        waitFor(new File(ext, "UllRpt-AtlasUTS.pdf")::exists);
        // Hands the viewer intent back as its result, which moves the report on to the e-mail
        // dialog.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, null);
        click("Do you want to send report by email?", AlertDialog.BUTTON_NEGATIVE);
        click("Do you want to export data to a csv file?", AlertDialog.BUTTON_POSITIVE);
        File csv = new File(ext, "UllRpt-AtlasUTS.csv");
        assertTrue(csv.exists());
        click("Do you want to send exported file by email?", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(report.isFinishing());
        String[] header = Files.readAllLines(csv.toPath()).get(0).split(",");
        // Header fields 19 and 20 carry the table suffix and the value passed to
        // CreateTableTemplate.
        assertEquals("\"UTS\"", header[19]);
        assertEquals("\"15\"", header[20]);

        // Snapshot taken now, because the CSV-only run at 139 refills the same static lists.
        List<List<String>> original = lists();
        importCsv(csv, "UllRpt-AtlasCopyUTS.csv");
        // Regenerates the CSV from the imported copy, so the static lists now hold the copy's
        // numbers.
        csvOnly("UTS", "AtlasCopy");
        assertSameReadings(original, lists());
    }

    @Test
    public void extendedShipReportAndCsvRoundTrip() throws Exception {
        // Produces 1P..8P, SlP, 1C..8C, 1S..8S and SlS (26 names), and the three L tanks bring
        // this to 29.
        ArrayList<String> tanks = new ArrayList<String>();
        for (String side : new String[] {"P", "SlP", "C", "S", "SlS"}) {
            // Names longer than one letter are slop tanks and are added as they stand.
            if (side.length() > 1) tanks.add(side);
            else for (int i = 1; i <= 8; i++) tanks.add(i + side);
        }
        tanks.addAll(Arrays.asList("L1", "L2", "L3"));
        SQLiteDatabase db = db();
        // CreateTableTemplate is asserted to return 0; the last two arguments are the tank count
        // and the tank configuration.
        assertEquals(0, ShipDataInterface.CreateTableTemplate(app, db, tanks, "29", "BoreasUTX", "8W + 8C"));
        enterTank(db, "BoreasUTX", "1C", "Crude", "ARAB LT", "12.500", "38.2", "38.6", "", "24100.5", "865.9", "35.40");
        enterTank(db, "BoreasUTX", "8C", "Crude", "ARAB LT", "12.611", "38.0", "", "", "24050.0", "865.9", "");
        enterTank(db, "BoreasUTX", "1P", "Products", "GASOIL", "3.020", "30.1", "", "", "9850.25", "0.8502", "");
        db.close();

        UllageReportPdf report = fromMainActivity("Extended", "Boreas");
        File pdf = new File(ext, "UllRpt-BoreasUTX.pdf");
        waitFor(pdf::exists);
        assertEquals(2, pdfPages(pdf)); // 29 tanks + 3 totals rows, 28 rows a page
        for (String tank : new String[] {"1C", "8C", "1P", "L3"}) assertSameAsTankDetails("BoreasUTX", tank);
        // 29 tank rows plus the Crude, Products and all-grades totals give 32.
        assertEquals(32, report.reportRows.size());

        // PdfReports' "export to CSV only" sends exporttocsvonly=true: the CSV alone is written.
        pdf.delete();
        // Snapshot of the report's lists before the CSV-only run and import.
        List<List<String>> original = lists();
        File csv = csvOnly("UTX", "Boreas");
        // In CSV-only mode the PDF deleted above is not written again.
        assertFalse(pdf.exists());
        assertEquals("\"8W + 8C\"", Files.readAllLines(csv.toPath()).get(0).split(",")[20]);
        importCsv(csv, "UllRpt-BoreasCopyUTX.csv");
        // The import carries the tank configuration from the CSV header into the new table's
        // tankConfig column.
        assertEquals("8W + 8C", column("BoreasCopyUTX", "tankConfig", "1C"));
        csvOnly("UTX", "BoreasCopy");
        assertSameReadings(original, lists());
    }

    @Test
    public void chemicalsAndImperialTanksFollowTankDetailsAndReportSettings() throws Exception {
        // Imperial units, converted rather than original ullages, and densities shown in kg/L for
        // the report.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("useMetricSystem", "0")
                .putBoolean("OriginalUllages", false).putString("densUnitforReport", "kgLtr").commit();
        SQLiteDatabase db = db();
        ShipDataInterface.CreateTableTemplate(app, db, app.getResources().getStringArray(R.array.tank_table_5W), "15", "CaloUTS");
        enterTank(db, "CaloUTS", "1P", "Products", "ULSD", "2.345", "77.0", "77.4", "", "28450", "845.3", "");
        enterTank(db, "CaloUTS", "1S", "Chemicals", "MEG", "3.100", "25.0", "", "", "3000", "1.1130", "15");
        ContentValues units = new ContentValues();
        units.put("tempUnit", "deg F");
        units.put("volUnit", "Bbls");
        // Runs after enterTank, which writes metric units, so that 1P reads in deg F and Bbls.
        db.update("CaloUTS", units, "tankNo = ?", new String[] {"1P"});
        ContentValues alpha = new ContentValues();
        alpha.put("aLpha", "0.00065");
        // Chemicals are figured with a thermal expansion coefficient, set here only on the MEG
        // tank.
        db.update("CaloUTS", alpha, "tankNo = ?", new String[] {"1S"});
        db.close();

        // Opened straight by intent with the ShipName extra, skipping the menus.
        UllageReportPdf report = open(new Intent(app, UllageReportPdf.class).putExtra("ShipName", "CaloUTS"), UllageReportPdf.class);
        waitFor(new File(ext, "UllRpt-CaloUTS.pdf")::exists);
        assertSameAsTankDetails("CaloUTS", "1P");
        assertSameAsTankDetails("CaloUTS", "1S");
        int meg = UllageReportPdf.listTankName.indexOf("1S");
        // The chemical tank's GSV is reported as NA.
        assertEquals("NA", UllageReportPdf.listGSV.get(meg));
        // Ullages converted to feet,inches; d15 densities shown in kg/L.
        assertEquals(QuantityCalculations.changeMtrsToFeet("2.345"), report.reportRows.get(0)[1]);
        // The d15 density 845.3 kg/m³ divided by 1000 gives 0.8453 kg/L.
        assertEquals("0.8453", report.reportRows.get(0)[3]);
    }

    @Test
    public void shipFileWithoutRowsAbortsWithoutAFile() throws Exception {
        SQLiteDatabase db = db();
        // A table made from an empty tank list has no rows to report.
        ShipDataInterface.CreateTableTemplate(app, db, new String[0], "0", "DoraUTS");
        db.close();
        UllageReportPdf report = open(new Intent(app, UllageReportPdf.class).putExtra("ShipName", "DoraUTS"), UllageReportPdf.class);
        // The report finishes itself instead of writing a file.
        waitFor(report::isFinishing);
        assertEquals("Insufficient data to create report, aborting", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ext, "UllRpt-DoraUTS.pdf").exists());
    }

    // ---------------------------------------------------------------------------------------- helpers

    /** 5W ship (15 tanks): three ULSD tanks, one JET tank, the rest empty as the template leaves them. */
    private void standardShip(String name) {
        SQLiteDatabase db = db();
        assertEquals(0, ShipDataInterface.CreateTableTemplate(app, db, app.getResources().getStringArray(R.array.tank_table_5W), "15", name + "UTS"));
        enterTank(db, name + "UTS", "1P", "Products", "ULSD", "2.345", "25.0", "25.4", "25.8", "4520.125", "845.3", "");
        enterTank(db, name + "UTS", "2P", "Products", "ULSD", "2.410", "24.8", "25.0", "25.2", "4498.870", "845.3", "");
        enterTank(db, name + "UTS", "1S", "Products", "ULSD", "2.375", "25.1", "", "", "4510.400", "845.3", "");
        enterTank(db, name + "UTS", "2S", "Products", "JET", "3.105", "22.0", "22.4", "", "3988.006", "0.7985", "");
        ContentValues water = new ContentValues();
        water.put("waterDip", "1.250");
        // Must follow enterTank, which sets waterDip to an empty string.
        db.update(name + "UTS", water, "tankNo = ?", new String[] {"1P"});
        db.close();
    }

    /** The row update CreateNewDBActivity.EnterValuesInDataBase makes for one tank, metric units. */
    private static void enterTank(SQLiteDatabase db, String table, String tank, String cargoType, String grade, String ullage,
                                  String t1, String t2, String t3, String gov, String density, String tempOfDensity) {
        ContentValues values = new ContentValues();
        values.put("cargoType", cargoType);
        values.put("gRADE", grade);
        values.put("tankUllage", ullage);
        values.put("tkTemp1", t1);
        values.put("tkTemp2", t2);
        values.put("tkTemp3", t3);
        // The average stored is computed from the three readings, blank ones included as given.
        values.put("avTemp", QuantityCalculations.calculateAvTemp(t1, t2, t3));
        values.put("gOV", gov);
        values.put("dEnsity", density);
        values.put("tempForDens", tempOfDensity);
        values.put("waterDip", "");
        values.put("aLpha", "");
        values.put("densUnit", "d15");
        values.put("tempUnit", "deg C");
        values.put("volUnit", "M\u00B3");
        values.put("distUnit", "Mtrs");
        values.put("alphaUnit", "deg C");
        values.put("ullInnage", "Ullage");
        // Exactly one row must match, so a tank name missing from the template fails the test
        // here.
        assertEquals(1, db.update(table, values, "tankNo = ?", new String[] {tank}));
    }

    /** MainActivity -> menu Reports -> Standard/Extended -> "Ullage reports" -> the ship's row. */
    private UllageReportPdf fromMainActivity(String layout, String ship) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = open(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        // The positive button chooses the standard layout and the negative button the extended
        // one.
        click("Choose standard or extended layout for ullage reports.",
                layout.equals("Standard") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        // Position 1 is the Ullage reports entry.
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(1);
        UllageRptSelector selector = open(shadowOf(reports).getNextStartedActivity(), UllageRptSelector.class);
        return pick(selector, ship);
    }

    private UllageReportPdf pick(UllageRptSelector selector, String ship) {
        ListView list = selector.findViewById(R.id.list);
        // The clicked position is the ship's index in the selector's results list.
        shadowOf(list).performItemClick(selector.results.indexOf(ship));
        Intent intent = shadowOf(selector).getNextStartedActivity();
        return open(intent, UllageReportPdf.class);
    }

    /** The selector as PdfReports' CSV-only button starts it; waits for the CSV and declines e-mail. */
    private File csvOnly(String filter, String ship) throws Exception {
        // The filter limits the selector to tables with that suffix, and exporttocsvonly makes the
        // report write only the CSV.
        UllageRptSelector selector = open(new Intent(app, UllageRptSelector.class).putExtra("filter", filter)
                .putExtra("exporttocsvonly", true), UllageRptSelector.class);
        UllageReportPdf report = pick(selector, ship);
        // For example, ship Boreas with filter UTX gives UllRpt-BoreasUTX.csv.
        File csv = new File(ext, "UllRpt-" + ship + filter + ".csv");
        waitFor(csv::exists);
        click("Do you want to send exported file by email?", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(report.isFinishing());
        return csv;
    }

    /**
     * ImportUllageReport reads the table name from the file name, so the copy goes into a new table.
     * OpenFileDialog is still a stand-in here, so the importer's file-selected step
     * (importIntoDatabase(file, false), the call made for a table that does not yet exist) is called.
     */
    private void importCsv(File csv, String copyName) throws Exception {
        File copy = new File(ext, copyName);
        // The importer takes the table name from the file name, so the copy's name decides the new
        // table (AtlasCopyUTS, BoreasCopyUTX).
        Files.copy(csv.toPath(), copy.toPath());
        ImportUllageReport importer = Robolectric.buildActivity(ImportUllageReport.class).setup().get();
        ReflectionHelpers.callInstanceMethod(importer, "importIntoDatabase",
                ClassParameter.from(File.class, copy), ClassParameter.from(boolean.class, false));
        assertEquals("Successfully imported", ShadowToast.getTextOfLatestToast());
        // The copy is removed once its rows are in the database.
        copy.delete();
    }

    private static List<List<String>> lists() {
        List<List<String>> all = new ArrayList<List<String>>();
        // Order matters to assertSameReadings: indices 0 to 18 are readings and quantities, 7 is
        // listGOV, and 19 to 22 are the unit lists.
        for (ArrayList<String> l : Arrays.asList(UllageReportPdf.listTankName, UllageReportPdf.listUllInn, UllageReportPdf.listUllage,
                UllageReportPdf.listTemp, UllageReportPdf.listDens, UllageReportPdf.listTempOfDens, UllageReportPdf.listAlfa,
                UllageReportPdf.listGOV, UllageReportPdf.listWaterDip, UllageReportPdf.listGradeName, UllageReportPdf.listCargoType,
                UllageReportPdf.listNetObsVol, UllageReportPdf.listVCF, UllageReportPdf.listGSV, UllageReportPdf.listMTV,
                UllageReportPdf.listMTA, UllageReportPdf.listLT, UllageReportPdf.listBBLS, UllageReportPdf.listGAL,
                UllageReportPdf.listDistUnit, UllageReportPdf.listTempUnit, UllageReportPdf.listDensUnit, UllageReportPdf.listVolUnit)) {
            // Copies each list, because the next report run refills the static lists in place.
            all.add(new ArrayList<String>(l));
        }
        return all;
    }

    /** Same readings and quantities per tank; units only where the tank has a reading (the CSV carries one set). */
    private static void assertSameReadings(List<List<String>> before, List<List<String>> after) {
        // The first 19 lists must match in full, row for row.
        for (int l = 0; l < 19; l++) assertEquals("list " + l, before.get(l), after.get(l));
        for (int i = 0; i < before.get(0).size(); i++) {
            // Tanks with an empty GOV have no reading, so their units are not compared.
            if (before.get(7).get(i).equals("")) continue;
            for (int l = 19; l < 23; l++) assertEquals(before.get(l).get(i), after.get(l).get(i));
        }
    }

    /** TankDetailsClass for the tank, as the layouts start it, shows the report's numbers. */
    private void assertSameAsTankDetails(String table, String tank) {
        // The tank's row in the report's lists.
        int i = UllageReportPdf.listTankName.indexOf(tank);
        TankDetailsClass details = open(new Intent(app, TankDetailsClass.class).putExtra("Tank", tank).putExtra("ShipName", table),
                TankDetailsClass.class);
        String[][] shownAndReported = {
                {text(details.txtGOV), UllageReportPdf.listNetObsVol.get(i)}, {text(details.txtVCF), UllageReportPdf.listVCF.get(i)},
                {text(details.txtGSV), UllageReportPdf.listGSV.get(i)}, {text(details.txtMTVac), UllageReportPdf.listMTV.get(i)},
                {text(details.txtMTAir), UllageReportPdf.listMTA.get(i)}, {text(details.txtLT), UllageReportPdf.listLT.get(i)},
                {text(details.txtBbls), UllageReportPdf.listBBLS.get(i)}, {text(details.txtGallons), UllageReportPdf.listGAL.get(i)},
                {text(details.txtUllage), UllageReportPdf.listUllage.get(i)}};
        for (String[] pair : shownAndReported) {
            // Commas are stripped from the shown value before comparing, and report values that
            // are empty are skipped.
            if (!pair[1].equals("")) assertEquals(tank, pair[0].replace(",", ""), pair[1]);
        }
        // Every checked tank must have some GSV, with NA counting as a value.
        assertFalse(tank, UllageReportPdf.listGSV.get(i).equals(""));
    }

    private String column(String table, String column, String tank) {
        SQLiteDatabase db = db();
        // Reads the column for the tank's first row and fails if no row matches.
        Cursor c = db.rawQuery("select " + column + " from " + table + " where tankNo = ?", new String[] {tank});
        assertTrue(c.moveToFirst());
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static double sum(List<String> values, int... rows) {
        double s = 0;
        // Values are the report's formatted strings, parsed back into doubles.
        for (int r : rows) s += Double.valueOf(values.get(r));
        return s;
    }

    private static void click(String title, int button) {
        // Runs pending main-looper work so the dialog for the current step is showing before it is
        // looked up.
        idle();
        AlertDialog dialog = dialog();
        assertNotNull(title, dialog);
        // The title check makes the test fail if the dialogs appear in another order.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Lets the button's handler and whatever it posts run before the caller checks the result.
        idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 600 times, 20 ms apart, which is about 12 seconds plus idle time. Each
        // round runs the main looper so callbacks posted by background work can finish.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Fails if the condition never held within the polling window.
        assertTrue(done.getAsBoolean());
    }
}
