/*
 * Drives the pre-loading, sampling and master's-receipt report screens under Robolectric, using
 * the helpers from BunkerAndVefReportsTest and Screens. newReport creates and names a report, edit
 * opens its editor at a list position, close leaves it, and column reads one field from every
 * stored row of a table, in row order. Each section builds a report with two tanks or entries. It
 * then checks the stored columns, an edit, copy and delete, the page counts, the JPG and the CSV
 * contents. The tables behind the builders' reports are named by the constants CHX, SLX and MRX,
 * each being the listed report name plus a suffix.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.BunkerAndVefReportsTest.*;
import static com.velviria.cargosurveyortools.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

// Pre-loading, sampling and master's receipt of samples reports, each job run from MainActivity
// -> menu pdfreports -> PdfReports -> the report's row -> its list (helpers in BunkerAndVefReportsTest).
@RunWith(RobolectricTestRunner.class)
public class PreloadingAndSampleReportsTest {

    @Before
    public void setUp() {
        BunkerAndVefReportsTest.prepare();
    }

    // ---------- pre-loading reports ----------

    private static final String CHX = "Pre_LoadCHX";

    /** Pre-loading report "Pre Load": tank 1P (method B, gas freed), then tank 2P added and entered. */
    static PreloadingReportTvc preloadingWithTwoTanks() {
        // Creates "Pre Load" and fills the shared fields and tank 1P. It then adds tank 2P and
        // sets that tank's last cargo and cleaning method before closing.
        PreloadingReportTvc tvc = newReport(10, PreloadingReportTvc.class, "Pre Load");
        assertEquals(List.of("Pre_Load"), rows(tvc));
        PreloadingReportEditor ed = edit(tvc, 0, PreloadingReportEditor.class);
        type(ed, R.id.txtShip, "MV Tester");
        type(ed, R.id.txtPort, "Fawley");
        type(ed, R.id.txtCargoName, "Gasoil");
        type(ed, R.id.txtLastCargo, "Naphtha");
        ed.findViewById(R.id.txtCMA).requestFocus();        // editing the methods list is confirmed
        // YES on the confirmation unlocks txtCMA for typing.
        // preloadingCleaningMethodsStayLockedUnlessConfirmed shows that NO leaves the field with
        // no key listener.
        button(AlertDialog.BUTTON_POSITIVE);
        type(ed, R.id.txtCMA, "Hot water wash");
        ed.findViewById(R.id.txtCMB).requestFocus();
        button(AlertDialog.BUTTON_POSITIVE);
        type(ed, R.id.txtCMB, "Hot water and detergent wash");
        // Method B and gas freed are set on tank 1 before tank 2 is added. The stored columns show
        // Yes for gas freed on tank 2 as well.
        ed.findViewById(R.id.rbB).performClick();
        ed.findViewById(R.id.scGasfreed).performClick();
        type(ed, R.id.txtTank, "1P");
        ed.findViewById(R.id.btnAddTank).performClick();
        // The toast gives the new tank's number, here 2.
        assertEquals("Tank (No. 2) added", ShadowToast.getTextOfLatestToast());
        select(ed, R.id.pvTanks, 1);
        type(ed, R.id.txtTank, "2P");
        // The last cargo is kept per tank, so this changes only tank 2's value.
        type(ed, R.id.txtLastCargo, "Jet A1");
        ed.findViewById(R.id.rbD).performClick();
        close(ed);
        return tvc;
    }

    @Test
    public void preloadingNewReportStoresTheTanks() {
        preloadingWithTwoTanks();
        // column gives one value per tank row, in order. The ship name is repeated on each row.
        assertEquals(List.of("1P", "2P"), column(CHX, "tankName"));
        assertEquals(List.of("Naphtha", "Jet A1"), column(CHX, "lastCargo"));
        assertEquals(List.of("B", "D"), column(CHX, "tankCleanMethod"));
        assertEquals(List.of("Yes", "Yes"), column(CHX, "gasfreeTankYNo"));
        assertEquals(List.of("MV Tester", "MV Tester"), column(CHX, "shipName"));
        // Index 0 is tank 1's row, which carries the method B text.
        assertEquals("Hot water and detergent wash", column(CHX, "cmB").get(0));
    }

    @Test
    public void preloadingEditShowsTheTankAndSavesTheChange() {
        PreloadingReportTvc tvc = preloadingWithTwoTanks();
        PreloadingReportEditor ed = edit(tvc, 0, PreloadingReportEditor.class);
        assertEquals("Fawley", text(ed, R.id.txtPort));
        select(ed, R.id.pvTanks, 1);
        assertEquals("2P", text(ed, R.id.txtTank));
        assertEquals("Jet A1", text(ed, R.id.txtLastCargo));
        type(ed, R.id.txtLastCargo, "Jet A-1");
        close(ed);
        // Only tank 2's last cargo changed.
        assertEquals(List.of("Naphtha", "Jet A-1"), column(CHX, "lastCargo"));
    }

    @Test
    public void preloadingCopyThenDelete() {
        PreloadingReportTvc tvc = preloadingWithTwoTanks();
        contextItem(tvc, 0, 2);
        answerName("Pre Copy");
        // The copy is listed above the original, so position 1 is Pre_Load, which is then deleted.
        assertEquals(List.of("Pre_Copy", "Pre_Load"), rows(tvc));
        // The copy's table holds the same last cargoes as the original's.
        assertEquals(column(CHX, "lastCargo"), column("Pre_CopyCHX", "lastCargo"));
        contextItem(tvc, 1, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Pre_Copy"), rows(tvc));
    }

    @Test
    public void preloadingPdfIsViewedAndMailed() throws Exception {
        PreloadingReportPdf pdf = view(preloadingWithTwoTanks(), PreloadingReportPdf.class, "application/pdf");
        File f = ext("PreloadingRpt -" + CHX + ".pdf");
        // Two tanks give two pages, the tank page followed by the remarks page.
        assertEquals(2, pdfPages(f));
        assertEquals("Preloading Report (Pdf)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** 59 tanks: 28 on the first page, 30 on the next, the last on a third, then the remarks page. */
    @Test
    public void preloadingLongTankListGoesOnAsManyPagesAsItNeeds() throws Exception {
        PreloadingReportTvc tvc = preloadingWithTwoTanks();
        PreloadingReportEditor ed = edit(tvc, 0, PreloadingReportEditor.class);
        // 57 more presses make 59 tanks. At 28 + 30 + 1 across three tank pages plus the remarks
        // page, that is 4 pages.
        for (int i = 2; i < 59; i++) ed.findViewById(R.id.btnAddTank).performClick();
        close(ed);
        view(tvc, PreloadingReportPdf.class, "application/pdf");
        assertEquals(4, pdfPages(ext("PreloadingRpt -" + CHX + ".pdf")));
    }

    @Test
    public void preloadingJpgIsViewedAndMailed() {
        setExportFormat("Jpg");
        PreloadingReportPdf pdf = view(preloadingWithTwoTanks(), PreloadingReportPdf.class, "image/jpeg");
        assertTrue(ext("saved_images/PreloadingRpt -" + CHX + ".jpg").length() > 0);
        assertEquals("Preloading Report (Jpg)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void preloadingCsvHoldsTheTanks() throws Exception {
        PreloadingReportPdf pdf = view(preloadingWithTwoTanks(), PreloadingReportPdf.class, "application/pdf");
        List<String> csv = csv(pdf, "PreloadingRpt -" + CHX + ".csv", "Exported Preloading report (CSV file)");
        assertEquals(3, csv.size());
        // Header names are quoted and begin with the ship, port, cargo, date, time and tank
        // fields.
        assertTrue(csv.get(0).startsWith("\"shipName\",\"portName\",\"cargoName\",\"dateString\",\"timeString\",\"tankName\""));
        // Data rows hold "x" in the three fields after the port, then the tank, "Gasoil" and that
        // tank's last cargo.
        assertTrue(csv.get(1), csv.get(1).startsWith("\"MV Tester\",\"Fawley\",\"x\",\"x\",\"x\",\"1P\",\"Gasoil\",\"Naphtha\""));
        assertTrue(csv.get(2), csv.get(2).startsWith("\"MV Tester\",\"Fawley\",\"x\",\"x\",\"x\",\"2P\",\"Gasoil\",\"Jet A1\""));
        // Tank 2's row has gas freed Yes followed by method D.
        assertTrue(csv.get(2), csv.get(2).contains("\"Yes\",\"D\""));
    }

    /** Editing the list of cleaning methods must be confirmed; NO leaves the field locked. */
    @Test
    public void preloadingCleaningMethodsStayLockedUnlessConfirmed() {
        // A fresh report is used, so the confirmation asked on focus is the only dialog open.
        PreloadingReportEditor ed = edit(newReport(10, PreloadingReportTvc.class, "Pre Load"), 0, PreloadingReportEditor.class);
        ed.findViewById(R.id.txtCMA).requestFocus();
        assertEquals("Are you sure you want to edit the list of cleaning methods?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_NEGATIVE);
        // A null key listener means the field accepts no typing.
        assertNull(((android.widget.EditText) ed.findViewById(R.id.txtCMA)).getKeyListener());
    }

    // ---------- sampling reports ----------

    private static final String SLX = "Sampling_OneSLX";

    /** Sampling report "Sampling One": entry 1 (upper, before), then entry 2 added and entered. */
    private SamplingReportTvc samplingWithTwoEntries() {
        // Creates "Sampling One" and fills entry 1 as a Quart upper sample with inspection on. It
        // then adds entry 2 and fills it as a Liter running sample.
        SamplingReportTvc tvc = newReport(11, SamplingReportTvc.class, "Sampling One");
        assertEquals(List.of("Sampling_One"), rows(tvc));
        SamplingReportEditor ed = edit(tvc, 0, SamplingReportEditor.class);
        type(ed, R.id.txtShipName, "MV Tester");
        type(ed, R.id.txtSampler, "J. Smith");
        // Inspection is switched on while entry 1 is shown, yet it is stored as Yes on both rows.
        ed.findViewById(R.id.scInspection).performClick();
        type(ed, R.id.txtSource, "Tank 1P");
        type(ed, R.id.txtSerial, "S-001");
        type(ed, R.id.txtQty, "2");
        // pvUnit position 1 is stored as Quart; position 2, chosen for entry 2, is stored as
        // Liter.
        select(ed, R.id.pvUnit, 1);
        ed.findViewById(R.id.scUpper).performClick();
        ed.findViewById(R.id.btnAddEntry).performClick();
        assertEquals("Entry (No. 2) added", ShadowToast.getTextOfLatestToast());
        select(ed, R.id.pvSource, 1);
        type(ed, R.id.txtSource, "Manifold");
        type(ed, R.id.txtSerial, "S-002");
        select(ed, R.id.pvUnit, 2);
        ed.findViewById(R.id.scRunning).performClick();
        close(ed);
        return tvc;
    }

    @Test
    public void samplingNewReportStoresTheEntries() {
        samplingWithTwoEntries();
        assertEquals(List.of("Tank 1P", "Manifold"), column(SLX, "source"));
        assertEquals(List.of("S-001", "S-002"), column(SLX, "serialNo"));
        assertEquals(List.of("Quart", "Liter"), column(SLX, "volUnit"));
        assertEquals(List.of("No", "Yes"), column(SLX, "running"));
        assertEquals(List.of("Yes", "Yes"), column(SLX, "inspectionDone"));
        // Each row stores the entry count, here 2.
        assertEquals(List.of("2", "2"), column(SLX, "numberOfEntries"));
    }

    @Test
    public void samplingEditShowsTheEntryAndSavesTheChange() {
        SamplingReportTvc tvc = samplingWithTwoEntries();
        SamplingReportEditor ed = edit(tvc, 0, SamplingReportEditor.class);
        assertEquals("Tank 1P", text(ed, R.id.txtSource));
        select(ed, R.id.pvSource, 1);
        assertEquals("S-002", text(ed, R.id.txtSerial));
        type(ed, R.id.txtSerial, "S-009");
        close(ed);
        assertEquals(List.of("S-001", "S-009"), column(SLX, "serialNo"));
    }

    @Test
    public void samplingCopyThenDelete() {
        SamplingReportTvc tvc = samplingWithTwoEntries();
        contextItem(tvc, 0, 2);
        answerName("Sampling Two");
        assertEquals(List.of("Sampling_One", "Sampling_Two"), rows(tvc));
        assertEquals(column(SLX, "serialNo"), column("Sampling_TwoSLX", "serialNo"));
        // The copy is listed below the original, so position 0 deletes Sampling_One and leaves
        // only the copy.
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Sampling_Two"), rows(tvc));
    }

    /** The logo preference names a file that is gone: the report is made without a logo. */
    static void missingLogo() {
        // A path to a file that is not there is written under the "logoview" key of the default
        // shared preferences.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("logoview", "/sdcard/gone/logo.png").apply();
    }

    @Test
    public void samplingPdfIsViewedAndMailed() throws Exception {
        missingLogo();
        SamplingReportPdf pdf = view(samplingWithTwoEntries(), SamplingReportPdf.class, "application/pdf");
        File f = ext("SamplingRpt -" + SLX + ".pdf");
        assertEquals(1, pdfPages(f));
        assertEquals("Sampling Report (Pdf)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void samplingJpgIsViewedAndMailed() {
        setExportFormat("Jpg");
        SamplingReportPdf pdf = view(samplingWithTwoEntries(), SamplingReportPdf.class, "image/jpeg");
        assertTrue(ext("saved_images/SamplingRpt -" + SLX + ".jpg").length() > 0);
        assertEquals("Sampling Report (Jpg)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void samplingCsvHoldsTheEntries() throws Exception {
        SamplingReportPdf pdf = view(samplingWithTwoEntries(), SamplingReportPdf.class, "application/pdf");
        List<String> csv = csv(pdf, "SamplingRpt -" + SLX + ".csv", "Exported Sampling report (CSV file)");
        assertEquals(3, csv.size());
        assertTrue(csv.get(0).startsWith("\"shipName\",\"portName\",\"cargoName\",\"dateString\",\"timeString\",\"sampler\""));
        // Row 1 has quantity 2 and Quart, then five Yes/No flags, serial S-001, the count 2, x and
        // the source. Row 2's five flags end in the Yes set by running.
        assertTrue(csv.get(1), csv.get(1).contains("\"2\",\"Quart\",\"Yes\",\"No\",\"No\",\"No\",\"No\",\"S-001\",\"2\",\"x\",\"Tank 1P\""));
        assertTrue(csv.get(2), csv.get(2).contains("\"Liter\",\"No\",\"No\",\"No\",\"No\",\"Yes\",\"S-002\",\"2\",\"x\",\"Manifold\""));
    }

    /** Inspection and sample-only exclude each other. */
    @Test
    public void samplingInspectionAndSampleOnlyExcludeEachOther() {
        SamplingReportEditor ed = edit(newReport(11, SamplingReportTvc.class, "Sampling One"), 0, SamplingReportEditor.class);
        ToggleButton inspection = ed.findViewById(R.id.scInspection), sampleOnly = ed.findViewById(R.id.scSampleOnly);
        // Sample-only is turned on first. Clicking inspection then turns it off and disables it.
        sampleOnly.performClick();
        inspection.performClick();
        assertTrue(inspection.isChecked());
        assertFalse(sampleOnly.isChecked());
        assertFalse(sampleOnly.isEnabled());
    }

    // ---------- master's receipt of samples ----------

    private static final String MRX = "Receipt_OneMRX";

    /** Master's receipt "Receipt One": entry 1, then entry 2 added and entered. */
    private MastersReceiptOfSamplesTvc receiptWithTwoEntries() {
        // Creates "Receipt One" with entry 1 from the manifold. It then adds entry 2 from a
        // composite sample, whose unit is set with pvUnit, and closes.
        MastersReceiptOfSamplesTvc tvc = newReport(12, MastersReceiptOfSamplesTvc.class, "Receipt One");
        assertEquals(List.of("Receipt_One"), rows(tvc));
        MastersReceiptOfSamplesEditor ed = edit(tvc, 0, MastersReceiptOfSamplesEditor.class);
        type(ed, R.id.txtShipName, "MV Tester");
        type(ed, R.id.txtGrade, "Gasoil");
        type(ed, R.id.txtReceiver, "Master");
        type(ed, R.id.txtSource, "Manifold");
        type(ed, R.id.txtSerial, "R-001");
        type(ed, R.id.txtQty, "1");
        ed.findViewById(R.id.btnAddEntry).performClick();
        assertEquals("Entry (No. 2) added", ShadowToast.getTextOfLatestToast());
        select(ed, R.id.pvSource, 1);
        type(ed, R.id.txtSource, "Composite");
        type(ed, R.id.txtSerial, "R-002");
        // pvUnit position 3 is stored as Gallon for entry 2. Entry 1 keeps the default unit,
        // stored as Bottle.
        select(ed, R.id.pvUnit, 3);
        close(ed);
        return tvc;
    }

    @Test
    public void receiptNewReportStoresTheEntries() {
        receiptWithTwoEntries();
        assertEquals(List.of("Manifold", "Composite"), column(MRX, "source"));
        assertEquals(List.of("R-001", "R-002"), column(MRX, "serialNo"));
        assertEquals(List.of("Bottle", "Gallon"), column(MRX, "volUnit"));
        // The grade and ship are typed once but stored on every row.
        assertEquals(List.of("Gasoil", "Gasoil"), column(MRX, "grade"));
        assertEquals(List.of("MV Tester", "MV Tester"), column(MRX, "shipName"));
    }

    @Test
    public void receiptEditShowsTheEntryAndSavesTheChange() {
        MastersReceiptOfSamplesTvc tvc = receiptWithTwoEntries();
        MastersReceiptOfSamplesEditor ed = edit(tvc, 0, MastersReceiptOfSamplesEditor.class);
        assertEquals("Manifold", text(ed, R.id.txtSource));
        select(ed, R.id.pvSource, 1);
        assertEquals("R-002", text(ed, R.id.txtSerial));
        type(ed, R.id.txtSerial, "R-009");
        close(ed);
        assertEquals(List.of("R-001", "R-009"), column(MRX, "serialNo"));
    }

    @Test
    public void receiptCopyThenDelete() {
        MastersReceiptOfSamplesTvc tvc = receiptWithTwoEntries();
        contextItem(tvc, 0, 2);
        answerName("Receipt Two");
        assertEquals(List.of("Receipt_One", "Receipt_Two"), rows(tvc));
        assertEquals(column(MRX, "serialNo"), column("Receipt_TwoMRX", "serialNo"));
        assertEquals(column(MRX, "volUnit"), column("Receipt_TwoMRX", "volUnit"));
        // The copy is listed below the original, so position 0 deletes Receipt_One.
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Receipt_Two"), rows(tvc));
    }

    @Test
    public void receiptPdfIsViewedAndMailed() throws Exception {
        missingLogo();
        MastersReceiptOfSamplesPdf pdf = view(receiptWithTwoEntries(), MastersReceiptOfSamplesPdf.class, "application/pdf");
        File f = ext("Master's receipt of Samples -" + MRX + ".pdf");
        assertEquals(1, pdfPages(f));
        assertEquals("Master's receipt of Samples (Pdf)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void receiptJpgIsViewedAndMailed() {
        setExportFormat("Jpg");
        MastersReceiptOfSamplesPdf pdf = view(receiptWithTwoEntries(), MastersReceiptOfSamplesPdf.class, "image/jpeg");
        assertTrue(ext("saved_images/Master's receipt of Samples -" + MRX + ".jpg").length() > 0);
        assertEquals("Master's receipt of Samples (Jpg)", mail(pdf).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** 31 entries as Jpg: 29 on the first page, the rest in the grid of the second page. */
    @Test
    public void receiptJpgWithManyEntriesContinuesOnPageTwo() {
        setExportFormat("Jpg");
        MastersReceiptOfSamplesTvc tvc = newReport(12, MastersReceiptOfSamplesTvc.class, "Receipt One");
        MastersReceiptOfSamplesEditor ed = edit(tvc, 0, MastersReceiptOfSamplesEditor.class);
        type(ed, R.id.txtGrade, "Gasoil");
        type(ed, R.id.txtSource, "Manifold");
        // Thirty presses of btnAddEntry give 31 entries.
        for (int i = 1; i < 31; i++) ed.findViewById(R.id.btnAddEntry).performClick();
        close(ed);
        MastersReceiptOfSamplesPdf pdf = view(tvc, MastersReceiptOfSamplesPdf.class, "image/jpeg");
        // Page two starts at y 860; its first row is drawn just above y 860 + 260.
        boolean drawn = false;
        // Scans a band from x 28 to 89 and y 1110 to 1118 for any non-white pixel, which shows a
        // row drawn near the top of page two.
        for (int x = 28; x < 90; x++)
            for (int y = 1110; y < 1119; y++) drawn |= pdf.newBitmap.getPixel(x, y) != android.graphics.Color.WHITE;
        assertTrue(drawn);
    }

    /** A copy under a name already in use is refused and nothing is overwritten. */
    @Test
    public void receiptCopyToAnExistingNameIsRefused() {
        MastersReceiptOfSamplesTvc tvc = receiptWithTwoEntries();
        contextItem(tvc, 0, 2);
        answerName("Receipt One");
        // A copy under the report's own name is refused with a toast, and the list still holds one
        // row.
        assertEquals("FileName already exists!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Receipt_One"), rows(tvc));
        // SQLite table names ignore case, so "receipt one" is taken too.
        contextItem(tvc, 0, 2);
        answerName("receipt one");
        // The lower-case name is refused too, so the original table still holds its two serials
        // unchanged.
        assertEquals(List.of("R-001", "R-002"), column(MRX, "serialNo"));
    }
}
