/*
 * Drives the bunker and VEF report screens under Robolectric, through the report list, editor, PDF
 * or JPG view, mail intent and CSV export, and checks both the stored rows and the computed report
 * values. Screens are launched through start, which keeps each ActivityController in a static
 * identity map so close can finish the screen and run pause, stop and destroy. Stored values are
 * read only after that close. setUp empties the map before each test. Tests build a report, then
 * act on list row 0 through context items: 0 edits, 1 deletes, 2 copies and 4 views.
 */
package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.velviria.cargosurveyortools.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Bunker and VEF reports, each job run from MainActivity
// -> menu pdfreports -> PdfReports -> the report's row -> its list and context menu.
@RunWith(RobolectricTestRunner.class)
public class BunkerAndVefReportsTest {

    @Before
    public void setUp() {
        prepare();
    }

    /** Screens.prepare, and the screens kept from the last test let go. */
    static void prepare() {
        // Screens.prepare runs first so the shared setup is in place. Clearing the map afterwards
        // drops the controllers of screens left open by an earlier test, because the map is static
        // and outlives each test.
        Screens.prepare();
        controllers.clear();
    }

    // ---------- shared helpers ----------

    /** Screens.reportList, its screens started by this class's start (kept, so they can be closed). */
    static <T extends Activity> T reportList(int row, Class<T> tvc) {
        // Each call starts from a fresh MainActivity, so the report list is reached the way a user
        // opens it. Row is the position in PdfReports' list: 8 for bunker and 9 for VEF in these
        // tests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = start(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        // The positive button of the dialog open at this point is pressed before PdfReports' list
        // is clicked.
        button(AlertDialog.BUTTON_POSITIVE);
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(row);
        return start(shadowOf(reports).getNextStartedActivity(), tvc);
    }

    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // Fails at once when no intent was started or it names another class, so a wrong menu or
        // context item shows up here rather than as a later cast or null error.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the caller's intent, so the screen sees the
        // extras it would get on a device. The controller is kept so close can drive the rest of
        // the lifecycle.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        controllers.put(c.get(), c);
        // idle lets the work the screen posted while starting run before the caller inspects it.
        idle();
        return c.get();
    }

    /**
     * Keyed by identity rather than equals, so each started activity maps to its own controller.
     * Only screens opened through start are in it; close on any other activity gets null from
     * remove and throws.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    /** Back out of a screen the app started: finish, then the lifecycle a device runs after it. */
    static void close(Activity a) {
        // finish comes first so the screen is already finishing when pause, stop and destroy run,
        // as when the user backs out. Tests read the report tables only after this, once the
        // editor's entries are in the database.
        a.finish();
        controllers.remove(a).pause().stop().destroy();
        idle();
    }

    /** A new report named name, made through the list's "Create new entry" row. */
    static <T extends Activity> T newReport(int row, Class<T> tvc, String name) {
        T list = reportList(row, tvc);
        // The new report's name has its spaces turned into underscores, so "Bunker A" is listed as
        // Bunker_A.
        createFirst(list, name);
        return list;
    }

    static <T extends Activity> T edit(Activity tvc, int pos, Class<T> editor) {
        // Context item 0 on row pos opens the editor for that report.
        contextItem(tvc, pos, 0);
        return start(shadowOf(tvc).getNextStartedActivity(), editor);
    }

    /** Column col of the table's rows, in _id order. */
    static List<String> column(String table, String col) {
        List<String> r = new ArrayList<>();
        // Table and column are spliced into the SQL, so callers pass only the fixed names used in
        // this class. Every value is read as text, which is why numbers are compared as strings
        // such as "100". The try block closes the cursor even when a read fails.
        try (Cursor c = db().rawQuery("SELECT " + col + " FROM " + table + " ORDER BY _id", null)) {
            while (c.moveToNext()) r.add(c.getString(0));
        }
        return r;
    }

    /** Context item 4 on row 0: the *Pdf screen, its task run, and the viewer intent it opened. */
    static <T extends Activity> T view(Activity tvc, Class<T> pdfClass, String type) {
        // Row 0 is the only report these tests view; item 4 starts the matching Pdf screen.
        contextItem(tvc, 0, 4);
        T pdf = start(shadowOf(tvc).getNextStartedActivity(), pdfClass);
        // The second idle lets the report task started by the Pdf screen finish before the viewer
        // intent is checked.
        idle();
        // Type is "application/pdf", or "image/jpeg" once the export format has been set to Jpg.
        viewerReturns(pdf, type);
        return pdf;
    }

    /** After the viewer: e-mail declined, CSV export accepted, CSV e-mailed; the CSV's lines. */
    static List<String> csv(Activity pdf, String csvName, String subject) throws Exception {
        // csvMailed must run before the read, because it answers the prompts that write the file.
        csvMailed(pdf, csvName, subject);
        return Files.readAllLines(ext(csvName).toPath());
    }

    /** The date dialog, then the time dialog, both answered OK. */
    static void pickDateTime(int year, int month, int day, int hour, int minute) {
        // DatePicker months start at 0, so month 2 is March. The time dialog appears only after
        // the date dialog's OK, so the two must be answered in this order.
        find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        button(AlertDialog.BUTTON_POSITIVE);
        TimePicker time = find(dialog().getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        idle();
    }

    // ---------- bunker reports ----------

    private static final String BRX = "Bunker_ABRX";

    /**
     * Fills the fields for the tank the spinner has selected. Density is fixed at 991.0 so the
     * quantities in the tests can be worked by hand.
     */
    private static void bunkerTank(BunkerReportEditor ed, String name, String ullage, String temp, String gov) {
        type(ed, R.id.txtTankName, name);
        type(ed, R.id.txtUllage, ullage);
        type(ed, R.id.txtTemp, temp);
        type(ed, R.id.txtDensity, "991.0");
        type(ed, R.id.txtGOV, gov);
    }

    /** Bunker report "Bunker A": header, arrival date and FO-before tanks 1 and 2 in the editor. */
    private BunkerReportsTvc bunkerWithTwoTanks() {
        // Row 8 of the report list is the bunker report.
        BunkerReportsTvc tvc = newReport(8, BunkerReportsTvc.class, "Bunker A");
        assertEquals(List.of("Bunker_A"), rows(tvc));
        BunkerReportEditor ed = edit(tvc, 0, BunkerReportEditor.class);
        type(ed, R.id.txtShipName, "MV Tester");
        type(ed, R.id.txtPortName, "Rotterdam");
        type(ed, R.id.txtSea, "12.5");
        // The date field opens the date and time dialogs in turn. The answers 2024, 2, 5, 7, 40
        // are stored as "3-05-2024 " and "07:40".
        ed.findViewById(R.id.txtDate).performClick();
        pickDateTime(2024, 2, 5, 7, 40);
        bunkerTank(ed, "FO1P", "1.25", "15", "100");
        // Position 1 selects the second tank, and the fields then show that tank.
        select(ed, R.id.pvTankNumber, 1);
        bunkerTank(ed, "FO1S", "2.50", "30", "200");
        ed.findViewById(R.id.swFODO).performClick();      // diesel oil, tank 1
        bunkerTank(ed, "DO1", "0.80", "20", "50");
        // Closing the editor is what puts the entries into Bunker_ABRX.
        close(ed);
        return tvc;
    }

    @Test
    public void bunkerNewReportStoresTheEnteredTanks() {
        bunkerWithTwoTanks();
        // The table holds 40 tank rows although only three tanks were filled. Rows 10 and 11 carry
        // the labels of tanks 1 and 2 again for the after-bunkering entries, and row 20 holds
        // diesel tank 1.
        assertEquals(40, column(BRX, "_id").size());
        // Rows left blank keep an empty label but still get grade FO.
        assertEquals(List.of("FO1P", "FO1S", ""), column(BRX, "tankLabel").subList(0, 3));
        assertEquals(List.of("FO", "FO", "FO"), column(BRX, "gRADE").subList(0, 3));
        assertEquals(List.of("DO1", "50"), List.of(column(BRX, "tankLabel").get(20), column(BRX, "gOV").get(20)));
        assertEquals(List.of("FO1P", "FO1S"), column(BRX, "tankLabel").subList(10, 12));
        assertEquals(List.of("1.25", "2.50"), column(BRX, "tankUllage").subList(0, 2));
        assertEquals(List.of("100", "200"), column(BRX, "gOV").subList(0, 2));
        // Date and time are stored apart, and the date keeps a trailing space. The editor shows
        // them joined as "3-05-2024 07:40".
        assertEquals("3-05-2024 ", column(BRX, "date").get(0));
        assertEquals("07:40", column(BRX, "time").get(0));
        // The port name reaches the last row, 39, and not only the first.
        assertEquals("Rotterdam", column(BRX, "portName").get(39));
        assertEquals("12.5", column(BRX, "conSea").get(0));
    }

    @Test
    public void bunkerQuantitiesFollowTemperatureAndDensity() {
        // A fresh report is enough here, because the quantities are checked live in the editor
        // before anything is saved.
        BunkerReportEditor ed = edit(newReport(8, BunkerReportsTvc.class, "Bunker A"), 0, BunkerReportEditor.class);
        bunkerTank(ed, "FO1P", "1.25", "15", "100");
        assertEquals("100.000", text(ed, R.id.txtGSV));   // at 15 deg C, GSV = GOV
        assertEquals("1.0000", text(ed, R.id.txtVCF));
        assertEquals("98.990", text(ed, R.id.txtMtons));  // GSV x (991.0 - 1.1) / 1000
        // At 30 deg C the VCF is 0.9898, so GSV = 100 x 0.9898 = 98.980.
        type(ed, R.id.txtTemp, "30");
        assertEquals("98.980", text(ed, R.id.txtGSV));
        ed.findViewById(R.id.swLtMt).performClick();      // long tons
        // In long tons the same VCF is kept; the mass is shown to two decimals instead of three.
        assertEquals("LTons", text(ed, R.id.lblTons));
        assertEquals("0.9898", text(ed, R.id.txtVCF));
        assertEquals("96.43", text(ed, R.id.txtMtons));   // 97.98 t in air / 1.01605
    }

    @Test
    public void bunkerEditShowsStoredTankAndSavesTheChange() {
        BunkerReportsTvc tvc = bunkerWithTwoTanks();
        // Reopening row 0 loads the stored header and tank 1 back into the fields.
        BunkerReportEditor ed = edit(tvc, 0, BunkerReportEditor.class);
        assertEquals("MV Tester", text(ed, R.id.txtShipName));
        assertEquals("3-05-2024 07:40", text(ed, R.id.txtDate));
        select(ed, R.id.pvTankNumber, 1);
        assertEquals("FO1S", text(ed, R.id.txtTankName));
        assertEquals("200", text(ed, R.id.txtGOV));
        // The new GOV replaces tank 2's value on close. Tank 1 and the grades stay as stored,
        // including the DO grade at row 20.
        type(ed, R.id.txtGOV, "250");
        close(ed);
        assertEquals(List.of("100", "250"), column(BRX, "gOV").subList(0, 2));
        assertEquals(List.of("FO", "FO"), column(BRX, "gRADE").subList(0, 2));
        assertEquals("DO", column(BRX, "gRADE").get(20));
    }

    @Test
    public void bunkerCopyThenDelete() {
        BunkerReportsTvc tvc = bunkerWithTwoTanks();
        // Context item 2 copies the report under the name typed next. The copy gets its own table,
        // Bunker_BBRX, holding the same rows.
        contextItem(tvc, 0, 2);
        answerName("Bunker B");
        assertEquals(List.of("Bunker_A", "Bunker_B"), rows(tvc));
        assertEquals(column(BRX, "gOV"), column("Bunker_BBRX", "gOV"));
        assertEquals(column(BRX, "tankLabel"), column("Bunker_BBRX", "tankLabel"));
        // Item 1 on row 0 deletes Bunker_A once the confirmation's positive button is pressed.
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Bunker_B"), rows(tvc));
    }

    @Test
    public void bunkerPdfIsViewedAndMailed() throws Exception {
        setLogo(ext("deleted-logo.jpg").getPath());   // the chosen logo file is gone: no logo
        BunkerReportPdf pdf = view(bunkerWithTwoTanks(), BunkerReportPdf.class, "application/pdf");
        // The PDF is named BunkerRpt- followed by the report's table name.
        File f = ext("BunkerRpt-" + BRX + ".pdf");
        assertEquals(2, pdfPages(f));
        assertEquals("Bunker Report (Pdf)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void bunkerJpgIsViewedAndMailed() throws Exception {
        // The Jpg format sends the same view path to a JPG file, written under saved_images and
        // opened as image/jpeg.
        setExportFormat("Jpg");
        BunkerReportPdf pdf = view(bunkerWithTwoTanks(), BunkerReportPdf.class, "image/jpeg");
        File f = ext("saved_images/BunkerRpt-" + BRX + ".jpg");
        assertTrue(f.length() > 0);
        assertEquals("Bunker Report (Jpg)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void bunkerCsvHoldsTheTanks() throws Exception {
        BunkerReportPdf pdf = view(bunkerWithTwoTanks(), BunkerReportPdf.class, "application/pdf");
        List<String> csv = csv(pdf, "BunkerRpt-" + BRX + ".csv", "Exported Bunker report (CSV file)");
        // 41 lines: a header plus one line for each of the table's 40 tank rows.
        assertEquals(41, csv.size());
        assertTrue(csv.get(0).startsWith("\"tonnesUnit\",\"Grade\",\"TankNo\",\"Ullage\",\"Deg C\",\"GOV(M³)\""));
        // Tank 1 at 15 deg C has GOV and GSV of 100.000 with VCF 1.0000, and 98.990 MTons,
        // matching the editor. Tank 2 at 30 deg C has GSV 200 x 0.9898 = 197.960.
        assertTrue(csv.get(1), csv.get(1).startsWith("\"MTons\",\"FO\",\"FO1P\",\"1.25\",\"15\",\"100.000\",\"991.0\",\"1.0000\",\"100.000\",\"98.990\""));
        assertTrue(csv.get(2), csv.get(2).startsWith("\"MTons\",\"FO\",\"FO1S\",\"2.50\",\"30\",\"200.000\",\"991.0\",\"0.9898\",\"197.960\""));
        // Header fields such as ship and port are repeated on each tank line.
        assertTrue(csv.get(1), csv.get(1).contains("\"MV Tester\",\"Rotterdam\""));
    }

    /** After-bunkering tanks of 1,000 m³ or more: the report computes what the editor showed. */
    @Test
    public void bunkerTanksOf1000m3OrMoreKeepTheirQuantities() {
        BunkerReportsTvc tvc = newReport(8, BunkerReportsTvc.class, "Bunker A");
        BunkerReportEditor ed = edit(tvc, 0, BunkerReportEditor.class);
        bunkerTank(ed, "FO3C", "6.10", "45", "612.4");
        // Density is typed after bunkerTank, so 988.5 replaces its fixed 991.0.
        type(ed, R.id.txtDensity, "988.5");
        select(ed, R.id.pvTankNumber, 1);
        bunkerTank(ed, "FO4P", "7.25", "46", "455.75");
        type(ed, R.id.txtDensity, "979.2");
        // swB4After switches the editor to the after-bunkering entries. Going back to position 0
        // makes the loop start at tank 1.
        ed.findViewById(R.id.swB4After).performClick();
        select(ed, R.id.pvTankNumber, 0);
        List<String> shown = new ArrayList<>();
        // Each entry is ullage, temperature, density and a GOV above 1,000 m³. GSV and MTons are
        // read as shown before the spinner moves to tank 2.
        for (String[] t : new String[][] {{"1.20", "48", "988.5", "1450.2"}, {"1.85", "47", "979.2", "1210.6"}}) {
            type(ed, R.id.txtUllage, t[0]);
            type(ed, R.id.txtTemp, t[1]);
            type(ed, R.id.txtDensity, t[2]);
            type(ed, R.id.txtGOV, t[3]);
            shown.add(text(ed, R.id.txtGSV));
            shown.add(text(ed, R.id.txtMtons));
            select(ed, R.id.pvTankNumber, 1);
        }
        close(ed);
        assertEquals(List.of("1450.2", "1210.6"), column(BRX, "gOV").subList(10, 12));
        // reportValues is the flat list the Pdf screen computed: numberOfEntriesPerTankBunkers
        // values per tank row, in table order, so row r starts at r x row.
        List<String> v = view(tvc, BunkerReportPdf.class, "application/pdf").reportValues;
        int row = BunkerReportPdf.numberOfEntriesPerTankBunkers;
        // Offset 2 is the tank label, 8 the GSV and 9 the MTons, the same order as the CSV
        // columns.
        assertEquals(List.of("FO3C", "FO4P"), List.of(v.get(10 * row + 2), v.get(11 * row + 2)));
        // GSV and MTons of both tanks after bunkering, as the editor showed them.
        assertEquals(shown, List.of(v.get(10 * row + 8), v.get(10 * row + 9), v.get(11 * row + 8), v.get(11 * row + 9)));
    }

    @Test
    public void bunkerEmptyTitleIsRefused() {
        BunkerReportsTvc tvc = reportList(8, BunkerReportsTvc.class);
        // List row 0 is Create new entry, which asks for a name.
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        idle();
        // An empty name shows the toast and adds no report, so only the Create new entry row
        // remains.
        answerName("");
        assertEquals("No file name entered, please try again and enter a file name", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Create new entry"), rows(tvc));
    }

    // ---------- VEF reports ----------

    private static final String VFX = "Fleet_CheckVFX";

    /**
     * Fills the voyage the sequence spinner has selected; cargo and port are fixed. A voyage with
     * an empty date comes out as NA in the report values.
     */
    private static void voyage(VEFReportEditor ed, String no, String date, String tcv, String obq, String outturn) {
        type(ed, R.id.txtVoyageNo, no);
        type(ed, R.id.txtCargoName, "Gasoil");
        type(ed, R.id.txtPortName, "Antwerp");
        type(ed, R.id.txtDateOfPort, date);
        type(ed, R.id.txtShipTCV, tcv);
        type(ed, R.id.txtOBQROB, obq);
        type(ed, R.id.txtBLOrOutturn, outturn);
    }

    /** VEF report "Fleet Check" in m³, discharging, with three voyages entered in the editor. */
    private VEFReportsTvc vefWithThreeVoyages() {
        // Row 9 of the report list is the VEF report.
        VEFReportsTvc tvc = newReport(9, VEFReportsTvc.class, "Fleet Check");
        assertEquals(List.of("Fleet_Check"), rows(tvc));
        VEFReportEditor ed = edit(tvc, 0, VEFReportEditor.class);
        type(ed, R.id.txtShipName, "MV Tester");
        type(ed, R.id.txtDate, "05-03-2024");
        // These choices are stored as qtyUnit "M3" and cargoOps "0".
        ed.findViewById(R.id.RBM3).performClick();
        ed.findViewById(R.id.RBDischarging).performClick();
        voyage(ed, "V1", "01-02-2024", "10020", "0", "10000");
        // Position 0 is Last and position 1 is the 2nd voyage.
        select(ed, R.id.pvSeqName, 1);
        assertEquals("2nd", text(ed, R.id.txtSeqName));
        voyage(ed, "V2", "01-01-2024", "20000", "0", "20000");
        select(ed, R.id.pvSeqName, 2);
        // V3's OBQ of 100 is later taken off its TCV.
        voyage(ed, "V3", "01-12-2023", "15100", "100", "15000");
        close(ed);
        return tvc;
    }

    @Test
    public void vefNewReportStoresTheVoyages() {
        vefWithThreeVoyages();
        // Sequence names run Last, 2nd, 3rd, 4th; voyages that were not entered keep an empty
        // number.
        assertEquals(List.of("Last", "2nd", "3rd", "4th"), column(VFX, "seqNumber").subList(0, 4));
        assertEquals(List.of("V1", "V2", "V3", ""), column(VFX, "voyageNumber").subList(0, 4));
        assertEquals(List.of("10020", "20000", "15100"), column(VFX, "vesselTCV").subList(0, 3));
        assertEquals(List.of("0", "0", "100"), column(VFX, "obqROB").subList(0, 3));
        assertEquals("M3", column(VFX, "qtyUnit").get(0));
        assertEquals("0", column(VFX, "cargoOps").get(0));
        assertEquals("MV Tester", column(VFX, "vesselName").get(0));
    }

    @Test
    public void vefEditShowsTheVoyageAndSavesTheChange() {
        VEFReportsTvc tvc = vefWithThreeVoyages();
        VEFReportEditor ed = edit(tvc, 0, VEFReportEditor.class);
        assertEquals("V1", text(ed, R.id.txtVoyageNo));
        // The loaded report keeps the discharging choice.
        assertTrue(((android.widget.RadioButton) ed.findViewById(R.id.RBDischarging)).isChecked());
        // Position 2 is the 3rd voyage.
        select(ed, R.id.pvSeqName, 2);
        assertEquals("15100", text(ed, R.id.txtShipTCV));
        type(ed, R.id.txtShipTCV, "15050");
        close(ed);
        assertEquals(List.of("10020", "20000", "15050"), column(VFX, "vesselTCV").subList(0, 3));
    }

    @Test
    public void vefNameDialogLeftByBackKeepsNoProgressRow() {
        VEFReportsTvc tvc = reportList(9, VEFReportsTvc.class);
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        idle();
        // Leaving the name dialog with back must not leave a row behind.
        dialog().onBackPressed();
        idle();
        assertEquals(List.of("Create new entry"), rows(tvc));
    }

    @Test
    public void vefCopyThenDelete() {
        VEFReportsTvc tvc = vefWithThreeVoyages();
        // Item 2 copies the report into Fleet_CopyVFX under the name typed next.
        contextItem(tvc, 0, 2);
        answerName("Fleet Copy");
        assertEquals(List.of("Fleet_Check", "Fleet_Copy"), rows(tvc));
        assertEquals(column(VFX, "vesselTCV"), column("Fleet_CopyVFX", "vesselTCV"));
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Fleet_Copy"), rows(tvc));
    }

    /** Ratio, nett TCV, gross error, within 0.003 of the average, qualifying ship and shore. */
    @Test
    public void vefIsComputedFromTheQualifyingVoyages() {
        VEFReportPdf pdf = view(vefWithThreeVoyages(), VEFReportPdf.class, "application/pdf");
        // The report values hold 13 entries per voyage for 20 voyages. Offsets 7 to 12 are ratio,
        // nett TCV, gross error flag, within-average flag, qualifying ship and qualifying shore.
        List<String> v = pdf.reportValues;
        // average ratio (45,120 - 100) / 45,000 = 1.00044
        assertEquals(List.of("1.00200", "10020.000", "N", "Y", "10020.000", "10000.000"), v.subList(7, 13));
        // Voyage 2 starts at 13: 20,000 / 20,000 = 1.00000, which is within 0.003 of 1.00044, so
        // it qualifies.
        assertEquals(List.of("1.00000", "20000.000", "N", "Y", "20000.000", "20000.000"), v.subList(20, 26));
        // the ratio takes the OBQ off the ship's TCV: (15,100 - 100) / 15,000
        assertEquals(List.of("1.00000", "15000.000", "N", "Y", "15000.000", "15000.000"), v.subList(33, 39));
        assertEquals("NA", v.get(46));                  // a voyage without a date
        double ship = 0, shore = 0;
        // Sums the qualifying ship and shore figures over all 20 voyages, skipping NA ones: 10,020
        // + 20,000 + 15,000 = 45,020 over 45,000 gives 1.00044.
        for (int i = 0; i < 20; i++) {
            if (v.get(i * 13 + 11).equals("NA")) continue;
            ship += Double.parseDouble(v.get(i * 13 + 11));
            shore += Double.parseDouble(v.get(i * 13 + 12));
        }
        assertEquals("1.00044", String.format(Locale.US, "%.5f", ship / shore));
    }

    /** On a comma-decimal device, with the logo file gone and a named voyage without a date. */
    @Test
    public void vefPdfWithAnUndatedVoyageOnACommaDevice() throws Exception {
        setLogo(ext("deleted-logo.jpg").getPath());   // the chosen logo file is gone: no logo
        VEFReportsTvc tvc = vefWithThreeVoyages();
        VEFReportEditor ed = edit(tvc, 0, VEFReportEditor.class);
        // Position 3 is the 4th voyage. It gets a number and quantities but an empty date.
        select(ed, R.id.pvSeqName, 3);
        voyage(ed, "V4", "", "9000", "0", "9000");
        close(ed);
        Locale locale = Locale.getDefault();
        // The German default locale uses a comma decimal. The finally block restores the earlier
        // default so later tests do not run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            VEFReportPdf pdf = view(tvc, VEFReportPdf.class, "application/pdf");
            // Voyage 4 at offsets 46 to 51 is all NA, while voyage 1's nett TCV at offset 8 still
            // uses a dot.
            assertEquals(List.of("NA", "NA", "NA", "NA", "NA", "NA"), pdf.reportValues.subList(46, 52));
            assertEquals("10020.000", pdf.reportValues.get(8));
            assertEquals(1, pdfPages(ext("VEFRpt-" + VFX + ".pdf")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void vefPdfIsViewedAndMailed() throws Exception {
        VEFReportPdf pdf = view(vefWithThreeVoyages(), VEFReportPdf.class, "application/pdf");
        // The PDF is named VEFRpt- followed by the report's table name, and it fits on one page.
        File f = ext("VEFRpt-" + VFX + ".pdf");
        assertEquals(1, pdfPages(f));
        assertEquals("VEF Report (Pdf)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void vefJpgIsViewedAndMailed() {
        setExportFormat("Jpg");
        VEFReportPdf pdf = view(vefWithThreeVoyages(), VEFReportPdf.class, "image/jpeg");
        // With the Jpg format the image lands under saved_images.
        assertTrue(ext("saved_images/VEFRpt-" + VFX + ".jpg").length() > 0);
        assertEquals("VEF Report (Jpg)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void vefCsvHoldsTheVoyages() throws Exception {
        VEFReportPdf pdf = view(vefWithThreeVoyages(), VEFReportPdf.class, "application/pdf");
        List<String> csv = csv(pdf, "VEFRpt-" + VFX + ".csv", "Exported VEF report (CSV file)");
        // 21 lines: a header plus one line for each of the 20 voyages.
        assertEquals(21, csv.size());
        assertTrue(csv.get(0).startsWith("\"seqNumber\",\"voyageNumber\",\"cargoName\",\"terminalPort\",\"voyageDate\",\"vesselTCV\""));
        // A full line: the voyage fields, then the unit, then the report's header fields repeated
        // on each line, ending with the report date and the cargo operation written as
        // Discharging.
        assertEquals("\"Last\",\"V1\",\"Gasoil\",\"Antwerp\",\"01-02-2024\",\"10020\",\"x\",\"10000\",\"M3\",\"MV Tester\",\"\",\"\",\"05-03-2024\",\"Discharging\"", csv.get(1));
        assertTrue(csv.get(3), csv.get(3).startsWith("\"3rd\",\"V3\",\"Gasoil\",\"Antwerp\",\"01-12-2023\",\"15100\",\"100\",\"15000\""));
    }

    @Test
    public void vefWithoutAVoyageDateIsRefused() {
        // The report's only voyage is left without a date below.
        VEFReportsTvc tvc = newReport(9, VEFReportsTvc.class, "Fleet Check");
        VEFReportEditor ed = edit(tvc, 0, VEFReportEditor.class);
        type(ed, R.id.txtDate, "05-03-2024");
        voyage(ed, "V1", "", "10020", "0", "10000");
        close(ed);
        // The Pdf screen is started directly rather than through view, because no viewer intent
        // follows here.
        contextItem(tvc, 0, 4);
        VEFReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), VEFReportPdf.class);
        idle();
        // With no dated voyage the Pdf screen shows the toast, finishes and writes no PDF.
        assertEquals("Insufficient data to create report, aborting", ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
        assertTrue(!ext("VEFRpt-" + VFX + ".pdf").exists());
    }
}
