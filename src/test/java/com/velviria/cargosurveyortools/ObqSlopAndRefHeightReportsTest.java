/*
 * Drives the ROB/OBQ, slop and reference-height report screens under Robolectric by typing into
 * real views. Each section's builder creates a report through its list screen, fills two tanks or
 * entries in the editor and backs out. The tests then read the stored rows through
 * ShipDataInterface, check the report screen's computed fields, and check the PDF, JPG and CSV
 * files the screen writes and mails. A report named "Barge A" is listed as Barge_A, and its tank
 * rows sit in a table named from that plus a suffix, such as Barge_AROX. Context-menu position 0
 * opens the editor, 1 deletes, 2 copies and 4 opens the report screen.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.*;
import static com.velviria.cargosurveyortools.TimeSheetAndPumpingLogTest.back;
import static com.velviria.cargosurveyortools.TimeSheetAndPumpingLogTest.csvThenMail;
import static com.velviria.cargosurveyortools.TimeSheetAndPumpingLogTest.viewThenMail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// ROB/OBQ, slop and reference-height reports, each job run from MainActivity -> PdfReports -> report list.
@RunWith(RobolectricTestRunner.class)
public class ObqSlopAndRefHeightReportsTest {

    @Before
    public void setUp() {
        // Screens.prepare() runs before each test. Right after createFirst, rows() then shows the
        // new report as the only row, as the builders assert.
        prepare();
    }

    /**
     * Selects item pos of the Spinner with the given id the way a user tap would, so the editor's
     * own selection listener runs. The selection is set without animation. The main looper is then
     * idled for 100 ms, so the layout pass delivers the callback before the caller reads views or
     * the database. Without the idle, the listener may not have fired yet.
     */
    static void select(android.app.Activity a, int spinner, int pos) {
        // A user's pick: the spinner's own selection moves (Robolectric's one-argument setSelection
        // only calls the listener), and its next layout pass tells the listener.
        ((Spinner) a.findViewById(spinner)).setSelection(pos, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    // ---------- ROB / OBQ ----------

    /** An OBQ report "Barge A" with two tanks entered in its editor. */
    static ROBOBQReportTvc obqWithTwoTanks() {
        // Creates the report, opens its editor with context item 0 and fills tank 1. It then adds
        // tank 2, moves to it with the pvTankNo spinner, fills it and backs out, so the tests can
        // read both tanks from the database.
        ROBOBQReportTvc tvc = reportList(5, ROBOBQReportTvc.class);
        createFirst(tvc, "Barge A");
        assertEquals(List.of("Barge_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        ROBOBQReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportEditor.class);
        type(editor, R.id.txtShipName, "MT Aurora");
        // One click of the scRobOrOqb toggle stores "OBQ" for the tank, as
        // obqNewTanksAreStoredAndWedgeOpens asserts at index 6.
        editor.findViewById(R.id.scRobOrOqb).performClick();
        type(editor, R.id.txtDraftF, "5.2");
        type(editor, R.id.txtDraftA, "6.1");
        type(editor, R.id.txtTank, "1P");
        // The dip fields are filled with keys() rather than type(), so their key filtering
        // applies. obqEditorRefusesLettersInDipsAndStoresDecimalCommasAsPoints relies on this when
        // a typed letter is dropped.
        keys(editor, R.id.txtDip, "0.12");
        type(editor, R.id.txtNonLiquid, "1.5");
        type(editor, R.id.txtLiquidTable, "2.25");
        keys(editor, R.id.txtWaterDip, "0.02");
        type(editor, R.id.txtWaterVol, "0.5");
        type(editor, R.id.tvRemarks, "sludge");
        editor.findViewById(R.id.btnAddTank).performClick();
        select(editor, R.id.pvTankNo, 1);
        type(editor, R.id.txtTank, "2S");
        type(editor, R.id.txtNonLiquid, "0.8");
        // Tank 2 has an empty table quantity and a wedge quantity of 1.2. The totals test adds
        // that 1.2 to tank 1's table quantity of 2.25.
        type(editor, R.id.txtLiquidTable, "");
        type(editor, R.id.txtLiquidWedge, "1.2");
        type(editor, R.id.txtWaterVol, "0.3");
        type(editor, R.id.tvRemarks, "wedge");
        back(editor);
        return tvc;
    }

    private static List<String> obq(String table, int row) {
        // Returns one tank row, numbered from 1, as strings. The positions asserted below are: 0
        // ship, 5 tank, 6 ROB/OBQ, 7 and 8 forward and aft drafts, 15 non-liquid, 16 liquid by
        // table, 17 liquid by wedge, 18 remarks, 19 dip, 20 water dip, 21 water volume. Position
        // 22 holds "2" for this two-tank report.
        return ShipDataInterface.returnROBOBQData(null, db(), table, row);
    }

    @Test
    public void obqNewTanksAreStoredAndWedgeOpens() {
        obqWithTwoTanks();
        List<String> t1 = obq("Barge_AROX", 1), t2 = obq("Barge_AROX", 2);
        // Tank 1's wedge field stays empty, since only its table quantity was typed.
        assertEquals(List.of("MT Aurora", "1P", "OBQ", "5.2", "6.1", "1.5", "2.25", "", "sludge", "0.12", "0.02", "0.5", "2"),
                List.of(t1.get(0), t1.get(5), t1.get(6), t1.get(7), t1.get(8), t1.get(15), t1.get(16), t1.get(17),
                        t1.get(18), t1.get(19), t1.get(20), t1.get(21), t1.get(22)));
        assertEquals(List.of("2S", "0.8", "", "1.2", "0.3", "wedge"),
                List.of(t2.get(5), t2.get(15), t2.get(16), t2.get(17), t2.get(21), t2.get(18)));

        ROBOBQReportTvc tvc = reportList(5, ROBOBQReportTvc.class);
        contextItem(tvc, 0, 0);
        ROBOBQReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportEditor.class);
        // After the report is reopened, btnWedge must start WedgeClass; the test only checks that
        // this is the next activity started.
        editor.findViewById(R.id.btnWedge).performClick();
        start(shadowOf(editor).getNextStartedActivity(), WedgeClass.class);
    }

    @Test
    public void obqEditedTankKept() {
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        contextItem(tvc, 0, 0);
        ROBOBQReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportEditor.class);
        editor.findViewById(R.id.txtLiquidTable).requestFocus();
        type(editor, R.id.txtLiquidTable, "2.25");   // tank 1 by table: its wedge field is disabled
        select(editor, R.id.pvTankNo, 1);
        // Moving the spinner to position 1 loads tank 2's stored fields back into the editor.
        assertEquals("2S", text(editor, R.id.txtTank));
        assertTrue(editor.findViewById(R.id.txtLiquidWedge).isEnabled());   // tank 2 holds a wedge quantity
        type(editor, R.id.txtNonLiquid, "0.9");
        back(editor);
        // Only the non-liquid quantity typed after switching changes; index 15 of row 2 now holds
        // 0.9.
        assertEquals("0.9", obq("Barge_AROX", 2).get(15));
    }

    @Test
    public void obqCopiedWithItsTanksThenDeleted() {
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        // Context item 2 copies the report. answerName supplies the new name, which is listed
        // after the original as Barge_B.
        contextItem(tvc, 0, 2);
        answerName("Barge B");
        assertEquals(List.of("Barge_A", "Barge_B"), rows(tvc));
        // The copy carries its tank rows too: tank 2 of Barge_BROX matches Barge_AROX field for
        // field.
        assertEquals(obq("Barge_AROX", 2), obq("Barge_BROX", 2));

        // Position 1 of the list is now the copy. Item 1 asks for confirmation, titled with the
        // row name, before deleting it.
        contextItem(tvc, 1, 1);
        assertEquals("Delete Barge_B?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Barge_A"), rows(tvc));
    }

    @Test
    public void obqPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        setLogo(ext("deleted-logo.jpg").getPath());   // the chosen logo file is gone: no logo
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        contextItem(tvc, 0, 4);
        ROBOBQReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportPdf.class);
        // Two tanks fit on one page. pdfPages counts the pages of the file written as "OBQROBRpt
        // -" plus the table name.
        assertEquals(1, pdfPages(ext("OBQROBRpt -Barge_AROX.pdf")));
        // viewThenMail, from TimeSheetAndPumpingLogTest, views the file with the given MIME type
        // and returns the mail intent; its subject names the export format.
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("OBQROB Report (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void obqJpgViewedAndMailed() {
        setExportFormat("Jpg");
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        // Twelve tanks: the totals and notes no longer fit under the rows of the first 860-pixel section.
        contextItem(tvc, 0, 0);
        ROBOBQReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportEditor.class);
        // Builds tanks 3 to 12. Each btnAddTank press appends one tank, and select(tank - 1) moves
        // to it before naming it; for example, tank 3 is position 2, named "3C".
        for (int tank = 3; tank <= 12; tank++) {
            editor.findViewById(R.id.btnAddTank).performClick();
            select(editor, R.id.pvTankNo, tank - 1);
            type(editor, R.id.txtTank, tank + "C");
        }
        back(editor);
        contextItem(tvc, 0, 4);
        ROBOBQReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportPdf.class);
        BitmapFactory.Options jpg = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the image height without loading
        // the pixels.
        jpg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ext("saved_images/OBQROBRpt -Barge_AROX.jpg").getPath(), jpg);
        // The image grows in whole 860-pixel sections, so twelve tanks give 2 × 860 = 1720 pixels.
        assertEquals(2 * 860, jpg.outHeight);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("OBQROB Report (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void obqCsvHasBothTanksAndIsMailed() throws Exception {
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        contextItem(tvc, 0, 4);
        ROBOBQReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportPdf.class);
        // csvThenMail writes the CSV, checks the mail text and returns the file contents. Split on
        // newlines, that is one header line plus one line per tank.
        String[] csv = csvThenMail(pdf, "OBQROBRpt -Barge_AROX.csv", "Exported ROBOBQ report (CSV file)").split("\n");
        assertEquals(3, csv.length);
        // Fields are quoted and comma-separated, with the tank name followed by OBQ and the
        // forward and aft drafts.
        assertTrue(csv[1], csv[1].contains("\"1P\",\"OBQ\",\"5.2\",\"6.1\""));
        assertTrue(csv[2], csv[2].contains("\"2S\""));
    }

    @Test
    public void obqTotalsAddTheTanksAndDropFreeWaterForRob() {
        ROBOBQReportTvc tvc = obqWithTwoTanks();
        contextItem(tvc, 0, 4);
        ROBOBQReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportPdf.class);
        // Per-tank sums: non-liquid 1.5 + 0.8 = 2.3; liquid 2.25 by table + 1.2 by wedge = 3.45;
        // free water 0.5 + 0.3 = 0.8; grand total 2.3 + 3.45 + 0.8 = 6.55.
        assertEquals(2.3, pdf.nonLiquidTotal, 1e-9);
        assertEquals(3.45, pdf.liquidTotal, 1e-9);
        assertEquals(0.8, pdf.freewaterTotal, 1e-9);
        assertEquals(6.55, pdf.grandTotal, 1e-9);

        // The same tanks as ROB: free water is left out of the total.
        ShipDataInterface.batchUpdateROBOBQData(null, db(), "Barge_AROX", "robOrOBQ", "ROB");
        // The screen is restarted with the table name in the intent, so it recomputes from the
        // updated rows: 6.55 − 0.8 = 5.75.
        pdf = start(new Intent(tvc, ROBOBQReportPdf.class).putExtra("tableName", "Barge_AROX"), ROBOBQReportPdf.class);
        assertEquals(5.75, pdf.grandTotal, 1e-9);

        // A tank volume of 1000 or more is shown with grouping, and still adds up.
        ShipDataInterface.batchUpdateROBOBQData(null, db(), "Barge_AROX", "liquidTable", "1500");
        // Both tanks now hold 1500 by table, so the table total is 1500 + 1500 = 3000.
        pdf = start(new Intent(tvc, ROBOBQReportPdf.class).putExtra("tableName", "Barge_AROX"), ROBOBQReportPdf.class);
        assertEquals(3000, pdf.liquidTableTotal, 1e-9);
    }

    @Test
    public void obqEditorRefusesLettersInDipsAndStoresDecimalCommasAsPoints() {
        ROBOBQReportTvc tvc = reportList(5, ROBOBQReportTvc.class);
        createFirst(tvc, "Barge C");
        contextItem(tvc, 0, 0);
        ROBOBQReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ROBOBQReportEditor.class);
        keys(editor, R.id.txtDip, "0,1x2");   // the dip field refuses the letter
        type(editor, R.id.txtNonLiquid, "1,5");
        back(editor);
        // keys() drops the x and leaves 0,12, which is stored with a point as 0.12 at index 19.
        assertEquals("0.12", obq("Barge_CROX", 1).get(19));
        assertEquals("1.5", obq("Barge_CROX", 1).get(15));
    }

    // ---------- slop ----------

    private static void slopFigures(SlopReportEditor editor, String ullage, String tov, String fw, String temp, String dens) {
        // Fills one set of slop figures for whichever tank and Before/After side the editor is
        // showing. The temperature for density is always 15.
        keys(editor, R.id.txtUllage, ullage);
        type(editor, R.id.txtTOV, tov);
        type(editor, R.id.txtFWGOV, fw);
        type(editor, R.id.txtTemp, temp);
        type(editor, R.id.txtDens, dens);
        type(editor, R.id.txtTempForDens, "15");
    }

    /** A slop report "Slops A": two tanks with Before figures, the first also with After figures. */
    static SlopReportTvc slopWithTwoTanks() {
        // Creates "Slops A". Tank SlopP gets its Before figures; scBeforeAfter flips the editor to
        // After for a second set, then flips back. Tank SlopS is then added and gets Before
        // figures only.
        SlopReportTvc tvc = reportList(6, SlopReportTvc.class);
        createFirst(tvc, "Slops A");
        assertEquals(List.of("Slops_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        SlopReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        type(editor, R.id.txtShipName, "MT Aurora");
        type(editor, R.id.txtTank, "SlopP");
        slopFigures(editor, "1.25", "1250", "50", "25", "0.8500");
        // The first click switches to the After side. The click after the second set returns the
        // editor to Before before the next tank is added.
        editor.findViewById(R.id.scBeforeAfter).performClick();
        slopFigures(editor, "3.5", "400", "0", "25", "0.8500");
        editor.findViewById(R.id.scBeforeAfter).performClick();
        editor.findViewById(R.id.btnAddTank).performClick();
        select(editor, R.id.pvTankNo, 1);
        type(editor, R.id.txtTank, "SlopS");
        // Free water is left empty here; the volume test expects this tank's GOV to equal its TOV.
        slopFigures(editor, "2.5", "800", "", "20", "0.8500");
        back(editor);
        return tvc;
    }

    private static List<String> slop(String table, int row) {
        // Rows come back as SlopP Before, SlopP After, SlopS Before, then a fourth row, which the
        // copy test also compares. Each tank thus holds a Before and an After row.
        return ShipDataInterface.returnSlopReportData(null, db(), table, row);
    }

    private static List<String> slopFigures(List<String> row) {
        // Picks the compared fields: 11 Before/After, 13 tank, 19 ullage, 20 TOV, 22 free water,
        // 23 temperature, 24 density.
        return List.of(row.get(11), row.get(13), row.get(19), row.get(20), row.get(22), row.get(23), row.get(24));
    }

    @Test
    public void slopNewTanksAreStoredBeforeAndAfter() {
        slopWithTwoTanks();
        assertEquals("MT Aurora", slop("Slops_ASRX", 1).get(0));
        assertEquals(List.of("Before", "SlopP", "1.25", "1250", "50", "25", "0.8500"), slopFigures(slop("Slops_ASRX", 1)));
        assertEquals(List.of("After", "SlopP", "3.5", "400", "0", "25", "0.8500"), slopFigures(slop("Slops_ASRX", 2)));
        assertEquals(List.of("Before", "SlopS", "2.5", "800", "", "20", "0.8500"), slopFigures(slop("Slops_ASRX", 3)));
    }

    @Test
    public void slopEditedTankKept() {
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 0);
        SlopReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        select(editor, R.id.scCargoType, 1);     // on SlopP's Before row: its After row takes the type, keeps its figures
        // Index 25 holds the cargo type. Selecting position 1 on the Before row stores "Products"
        // on the After row at once, without closing the editor.
        assertEquals("Products", slop("Slops_ASRX", 2).get(25));
        assertEquals(List.of("After", "SlopP", "3.5", "400", "0", "25", "0.8500"), slopFigures(slop("Slops_ASRX", 2)));
        select(editor, R.id.pvTankNo, 1);
        assertEquals("SlopS", text(editor, R.id.txtTank));
        type(editor, R.id.txtTOV, "810");
        back(editor);
        // Index 20 is the TOV of row 3, SlopS's Before row.
        assertEquals("810", slop("Slops_ASRX", 3).get(20));
    }

    @Test
    public void slopCopiedWithItsTanksThenDeleted() {
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 2);
        answerName("Slops B");
        assertEquals(List.of("Slops_A", "Slops_B"), rows(tvc));
        // The copy repeats all four rows: Before and After for both tanks.
        for (int row = 1; row <= 4; row++) assertEquals(slop("Slops_ASRX", row), slop("Slops_BSRX", row));

        contextItem(tvc, 1, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Slops_A"), rows(tvc));
    }

    // A digit typed after letters is kept; a name pasted whole keeps its letters and its space.
    @Test
    public void slopNameKeepsATypedDigitAndAPastedSpace() {
        SlopReportTvc tvc = reportList(6, SlopReportTvc.class);
        // The space in the name becomes an underscore in the list.
        createFirst(tvc, "Slops 2");
        assertEquals(List.of("Slops_2"), rows(tvc));
        contextItem(tvc, 0, 2);
        // The new name is set on the dialog's text field in one step rather than typed, then
        // confirmed with the positive button.
        edit(dialog().getWindow().getDecorView()).setText("Slops Copy");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Slops_2", "Slops_Copy"), rows(tvc));
    }

    @Test
    public void slopPdfViewedAndMailedAsSlopReport() throws Exception {
        setExportFormat("Pdf");
        setLogo(ext("deleted-logo.jpg").getPath());   // the chosen logo file is gone: no logo
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 4);
        SlopReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), SlopReportPdf.class);
        assertEquals(1, pdfPages(ext("SlopRpt -Slops_ASRX.pdf")));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Slop Report (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body holds the report title alone.
        assertEquals("Slop Report", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void slopJpgViewedAndMailedAsSlopReport() {
        setExportFormat("Jpg");
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 4);
        SlopReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), SlopReportPdf.class);
        // This only checks that a non-empty JPG was written under saved_images.
        assertTrue(ext("saved_images/SlopRpt -Slops_ASRX.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Slop Report (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void slopCsvHasEveryRowAndIsMailed() throws Exception {
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 4);
        SlopReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), SlopReportPdf.class);
        String[] csv = csvThenMail(pdf, "SlopRpt -Slops_ASRX.csv", "Exported Slop report (CSV file)").split("\n");
        // One header line plus four rows, Before and After for each tank. csv[1] is SlopP Before
        // and csv[3] is SlopS Before.
        assertEquals(5, csv.length);
        assertTrue(csv[1], csv[1].contains("\"SlopP\""));
        assertTrue(csv[3], csv[3].contains("\"SlopS\""));
    }

    @Test
    public void slopVolumesSubtractFreeWaterAndCorrectToStandard() {
        SlopReportTvc tvc = slopWithTwoTanks();
        contextItem(tvc, 0, 4);
        SlopReportPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), SlopReportPdf.class);
        // Each report row takes 27 consecutive entries of reportValues. Row 0 is SlopP Before, so
        // row 2 (SlopS Before) starts at 2 × 27 = 54.
        List<String> tank1Before = pdf.reportValues.subList(0, 27);
        assertEquals("SlopP", tank1Before.get(10));
        assertEquals("1,200.000", tank1Before.get(24));     // GOV = TOV 1250 - free water 50
        assertEquals("4.00", tank1Before.get(26));          // S&W % = 50 / 1250
        // Grouping commas are removed so the GSV text parses as a double.
        double gsv = Double.parseDouble(tank1Before.get(25).replace(",", ""));
        assertTrue(tank1Before.get(25), gsv < 1200 && gsv > 1185);   // warm oil shrinks to 15 C
        // With no free water entered, GOV is 800 − 0, shown as 800.000.
        assertEquals("800.000", pdf.reportValues.get(2 * 27 + 24));  // no free water entered
    }

    @Test
    public void slopEditorRefusesLettersInUllagesAndStoresDecimalCommasAsPoints() {
        SlopReportTvc tvc = reportList(6, SlopReportTvc.class);
        createFirst(tvc, "Slops C");
        contextItem(tvc, 0, 0);
        SlopReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        // The x is refused and the comma is stored as a point, giving 1.25 at index 19; the TOV
        // becomes 12.5 at index 20.
        keys(editor, R.id.txtUllage, "1,2x5");
        type(editor, R.id.txtTOV, "12,5");
        back(editor);
        assertEquals("1.25", slop("Slops_CSRX", 1).get(19));
        assertEquals("12.5", slop("Slops_CSRX", 1).get(20));
    }

    // A density in API, then the cargo type changed to LubOil: the density turns to d15 with its label.
    // A Special Applic tank kept in deg F opens in deg F again.
    @Test
    public void slopUnitsFollowTheCargoTypeAndStayFahrenheitForSpecialApplic() {
        SlopReportTvc tvc = reportList(6, SlopReportTvc.class);
        createFirst(tvc, "Slops C");
        contextItem(tvc, 0, 0);
        SlopReportEditor editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        // The density unit toggle is set first, so 35.0 is entered as an API value.
        editor.findViewById(R.id.scDensUnit).performClick();
        type(editor, R.id.txtDens, "35.0");
        // Position 3 of scCargoType is the LubOil choice named in the comment above the test.
        select(editor, R.id.scCargoType, 3);
        back(editor);
        // Slops C has one tank, so row 2 is its After row. It holds the label d15 at index 17 and
        // the converted 849.4 at index 24.
        assertEquals(List.of("d15", "849.4"), List.of(slop("Slops_CSRX", 2).get(17), slop("Slops_CSRX", 2).get(24)));

        contextItem(tvc, 0, 0);
        editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        // Position 2 of scCargoType is the Special Applic choice; scDegCF is then clicked to
        // switch the temperature to deg F.
        select(editor, R.id.scCargoType, 2);
        editor.findViewById(R.id.scDegCF).performClick();
        type(editor, R.id.txtTemp, "77");
        back(editor);
        contextItem(tvc, 0, 0);
        editor = start(shadowOf(tvc).getNextStartedActivity(), SlopReportEditor.class);
        // On reopening, 78 is typed without touching scDegCF. Index 16 still reads F, which shows
        // that the editor opened in deg F.
        type(editor, R.id.txtTemp, "78");
        back(editor);
        assertEquals(List.of("F", "78"), List.of(slop("Slops_CSRX", 1).get(16), slop("Slops_CSRX", 1).get(23)));
    }

    // ---------- reference heights ----------

    private static void refEntry(ReferenceHeightRecordEditor editor, String tank, String official, String actual, String ullage) {
        // The heights and the ullage are filled with keys() so their key filters apply; the
        // temperature is always 24.5.
        type(editor, R.id.txtTank, tank);
        keys(editor, R.id.txtRefHeightOfficial, official);
        keys(editor, R.id.txtActualRefheight, actual);
        keys(editor, R.id.txtUllage1, ullage);
        type(editor, R.id.txtTemp1, "24.5");
    }

    /** A reference-height record "Terminal A" with two tank entries. */
    private ReferenceHeightRecordTvc refWithTwoEntries() {
        // Creates "Terminal A" with entry 1P. It adds entry 2, moves to it with pvTank position 1
        // and fills 1S, then backs out so both entries are stored.
        ReferenceHeightRecordTvc tvc = reportList(7, ReferenceHeightRecordTvc.class);
        createFirst(tvc, "Terminal A");
        assertEquals(List.of("Terminal_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        ReferenceHeightRecordEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordEditor.class);
        type(editor, R.id.txtShipName, "MT Aurora");
        refEntry(editor, "1P", "18.250", "18.245", "2.105");
        editor.findViewById(R.id.btnAddEntry).performClick();
        select(editor, R.id.pvTank, 1);
        refEntry(editor, "1S", "18.250", "18.252", "2.110");
        back(editor);
        return tvc;
    }

    private static List<String> ref(String table, int row) {
        List<String> r = ShipDataInterface.returnRefHeightReportData(null, db(), table, row);
        // Projects the compared fields: 11 tank, 19 official height, 20 actual height, 13 ullage,
        // 16 temperature.
        return List.of(r.get(11), r.get(19), r.get(20), r.get(13), r.get(16));
    }

    @Test
    public void refHeightNewEntriesAreStored() {
        refWithTwoEntries();
        assertEquals("MT Aurora", ShipDataInterface.returnRefHeightReportData(null, db(), "Terminal_ARHX", 1).get(0));
        assertEquals(List.of("1P", "18.250", "18.245", "2.105", "24.5"), ref("Terminal_ARHX", 1));
        assertEquals(List.of("1S", "18.250", "18.252", "2.110", "24.5"), ref("Terminal_ARHX", 2));
    }

    @Test
    public void refHeightEditedEntryKept() {
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 0);
        ReferenceHeightRecordEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordEditor.class);
        select(editor, R.id.pvTank, 1);
        assertEquals("1S", text(editor, R.id.txtTank));
        // Only the actual height of entry 2 is retyped; the check reads it at projected position
        // 2.
        keys(editor, R.id.txtActualRefheight, "18.251");
        back(editor);
        assertEquals("18.251", ref("Terminal_ARHX", 2).get(2));
    }

    /** The length unit, toggled on the first entry, converts the other entries too, both ways. */
    @Test
    public void refHeightUnitToggleConvertsEveryEntry() throws Exception {
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 0);
        ReferenceHeightRecordEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordEditor.class);
        editor.findViewById(R.id.scUllage).performClick();      // metres to feet
        // Entry 2's ullage is now feet and inches: 2.110 / 0.3048 = 6.92 ft, which is 6 ft 11.07
        // in, kept as "6 11.1".
        assertEquals("6 11.1", ref("Terminal_ARHX", 2).get(3));
        editor.findViewById(R.id.scUllage).performClick();      // and back
        // Converting back, 6 ft 11.1 in = 83.1 in × 0.0254 = 2.1107 m. The round trip therefore
        // ends at 2.111, not the 2.110 typed.
        assertEquals("2.111", ref("Terminal_ARHX", 2).get(3));
        // A third click leaves the record in feet when it is closed.
        editor.findViewById(R.id.scUllage).performClick();
        back(editor);
        // Kept in feet, the record is printed in metres, the default display setting.
        contextItem(tvc, 0, 4);
        ReferenceHeightRecordPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordPdf.class);
        assertEquals(1, pdfPages(ext("RefHeightRpt -Terminal_ARHX.pdf")));
        assertEquals("2.111", pdf.reportValues.get(15 + 1));
    }

    @Test
    public void refHeightCopiedWithItsEntriesThenDeleted() {
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 2);
        answerName("Terminal B");
        assertEquals(List.of("Terminal_A", "Terminal_B"), rows(tvc));
        assertEquals(ref("Terminal_ARHX", 2), ref("Terminal_BRHX", 2));

        contextItem(tvc, 1, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Terminal_A"), rows(tvc));
    }

    @Test
    public void refHeightPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 4);
        ReferenceHeightRecordPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordPdf.class);
        assertEquals(1, pdfPages(ext("RefHeightRpt -Terminal_ARHX.pdf")));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Reference Height Raw Record (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void refHeightJpgViewedAndMailed() {
        setExportFormat("Jpg");
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 4);
        ReferenceHeightRecordPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordPdf.class);
        assertTrue(ext("saved_images/RefHeightRpt -Terminal_ARHX.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Reference Height Raw Record (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void refHeightCsvMailedAndOverwrittenInItsOwnColumns() throws Exception {
        ReferenceHeightRecordTvc tvc = refWithTwoEntries();
        contextItem(tvc, 0, 4);
        ReferenceHeightRecordPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordPdf.class);
        String first = csvThenMail(pdf, "RefHeightRpt -Terminal_ARHX.csv", "Exported Ref Height Record (CSV file)");
        // One header line plus two entries; the header holds 28 comma-separated names.
        assertEquals(3, first.split("\n").length);
        assertEquals(28, first.split("\n")[0].split(",").length);

        // Again, for the same record: the CSV exists, so the screen asks to overwrite it.
        pdf = start(new Intent(tvc, ReferenceHeightRecordPdf.class).putExtra("tableName", "Terminal_ARHX"),
                ReferenceHeightRecordPdf.class);
        // On opening, the report screen starts an activity for a result. Answering it with
        // RESULT_OK and idling lets the screen go on to its dialogs.
        shadowOf(pdf).receiveResult(shadowOf(pdf).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        idle();
        // The next two dialogs are answered NO, then YES, before the overwrite question appears.
        button(AlertDialog.BUTTON_NEGATIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Entry exists, overwrite?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        // Overwriting with unchanged data leaves the file exactly as the first export wrote it.
        assertEquals(first, new String(java.nio.file.Files.readAllBytes(ext("RefHeightRpt -Terminal_ARHX.csv").toPath())));
    }

    @Test
    public void refHeightEditorRefusesLettersInHeights() {
        ReferenceHeightRecordTvc tvc = reportList(7, ReferenceHeightRecordTvc.class);
        createFirst(tvc, "Terminal C");
        contextItem(tvc, 0, 0);
        ReferenceHeightRecordEditor editor = start(shadowOf(tvc).getNextStartedActivity(), ReferenceHeightRecordEditor.class);
        // The letter o is refused, so the official height is stored as 18.25.
        keys(editor, R.id.txtRefHeightOfficial, "18.2o5");
        back(editor);
        assertEquals("18.25", ref("Terminal_CRHX", 1).get(1));
    }
}
