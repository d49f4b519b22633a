/*
 * Robolectric tests that drive each NOD and SOF protest letter from the app's main menu through
 * its list, its editor and its report screen, then check what was saved and drawn. Each test
 * creates an entry, types figures or text into the editor, reopens the editor to prove the values
 * were stored, and then starts the report screen and inspects the file it wrote to external
 * storage. PDF checks load the page's single embedded image with PDFBox and compare pixels:
 * shows() redraws the expected text with an Android Paint and requires an exact match in a small
 * window, while dark() thresholds single pixels. The tests also share state through the app
 * database read by Screens.db() and through the default shared preferences. jpg() switches the
 * export format for every later report in the same test, so each test calls it only after its PDF
 * checks.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.answerName;
import static com.velviria.cargosurveyortools.Screens.contextItem;
import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.idle;
import static com.velviria.cargosurveyortools.Screens.text;
import static com.velviria.cargosurveyortools.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The NOD and SOF letters, each from MainActivity -> PdfReports -> ProtestsAndLOPs -> its list.
@RunWith(RobolectricTestRunner.class)
public class ProtestLettersTest {

    @Before
    public void runTasksInline() {
        // The *Pdf screens build their report in an AsyncTask: run doInBackground at once, so that
        // idling the main looper delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Done before every test so a FileProvider lookup left by an earlier test cannot affect
        // this test's mail and viewer intents.
        Screens.clearFileProviderCache();
    }

    // Table cells of the NOD letters: right edges of the three columns and baselines of the rows.
    static final int KL = 190, BBL = 260, MT = 330, ROW1 = 350, ROW2 = 365, DIFF = 380, PCT = 395;

    @Test
    public void nodShipShore_loadingLetterShowsShipMinusShore() throws Exception {
        // Position 0 of the ProtestsAndLOPs list opens the ship/shore letters; every test passes
        // the list position together with the screen class it expects.
        Activity tvc = openList(0, NODShipShoreDiffTvc.class);
        // The title "Deck one" is listed and stored as "Deck_one", with the space turned into an
        // underscore.
        newEntry(tvc, "Deck one");
        assertEquals("[Deck_one]", rows(tvc).toString());
        Activity ed = open(menu(tvc, "Deck_one", 0), NODShipShoreDiffEditor.class);
        type(ed, R.id.tvIntroduction, "We hereby note a difference.");
        // Ship 1000/6290/850, shore 990/6227/841.5, no B/L figures; the order of the values
        // follows the ids in figures().
        figures(ed, "1000", "6290", "850", "990", "6227", "841.5", "", "", "");
        ed.finish();
        // Reopening after finish() proves the editor stored both the intro and the figures.
        ed = open(menu(tvc, "Deck_one", 0), NODShipShoreDiffEditor.class);
        assertEquals("841.5", text(ed, R.id.txtMTShipAfter));
        assertEquals("We hereby note a difference.", text(ed, R.id.tvIntroduction));
        ed.finish();

        // Context item 4 views the letter; the file name is the letter's prefix, the entry title
        // and the table suffix "NO0".
        BufferedImage page = page(report(menu(tvc, "Deck_one", 4), NODShipShorePdf.class, "NODShipShoreDiff -Deck_oneNO0.pdf"));
        // Shore row, ship row, ship minus shore, and the percentage of shore in every column.
        assertRow(page, ROW1, "990", "6,227", "841.500");
        assertRow(page, ROW2, "1,000", "6,290", "850.000");
        // Worked case: 1000 − 990 = 10, 6290 − 6227 = 63, 850 − 841.5 = 8.5, and 10 / 990 × 100 =
        // 1.0101 rounds to "1.010", 63 / 6227 × 100 = 1.0117 to "1.012".
        assertRow(page, DIFF, "10", "63", "8.500");
        assertRow(page, PCT, "1.010", "1.012", "1.010");
        // From here on the same report screen writes a JPEG under saved_images/ instead of a PDF.
        jpg();
        report(menu(tvc, "Deck_one", 4), NODShipShorePdf.class, "NODShipShoreDiff -Deck_oneNO0.jpg");
    }

    @Test
    public void nodShipShore_dischargeLetterShowsOutturnMinusBL_imperial() throws Exception {
        Activity tvc = openList(0, NODShipShoreDiffTvc.class);
        newEntry(tvc, "Outturn");
        Activity ed = open(menu(tvc, "Outturn", 0), NODShipShoreDiffEditor.class);
        // Each tap toggles its switch, so after both served-to taps the stored pair below reads
        // ship "No", terminal "Yes".
        tap(ed, R.id.tbLoadDisch);
        tap(ed, R.id.RBImperial);
        tap(ed, R.id.scServedToTerminal);
        tap(ed, R.id.scServedToShip);
        // Outturn 1000/6290/850 in the After fields and B/L 1010/6353/858.5; the ship-before
        // fields stay empty.
        figures(ed, "", "", "", "1000", "6290", "850", "1010", "6353", "858.5");
        ed.finish();
        ed = open(menu(tvc, "Outturn", 0), NODShipShoreDiffEditor.class);
        assertEquals("KLitrs 60°F:", text(ed, R.id.lblKLitrsShore));
        ed.finish();
        // Served to the terminal only, and still so after the editor was opened and left again.
        try (android.database.Cursor c = Screens.db().rawQuery("SELECT toship, toterminal FROM OutturnNO0", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("No Yes", c.getString(0) + " " + c.getString(1));
        }

        BufferedImage page = page(report(menu(tvc, "Outturn", 4), NODShipShorePdf.class, "NODShipShoreDiff -OutturnNO0.pdf"));
        // B/L row, outturn row, outturn minus B/L, and the percentage of the outturn.
        assertRow(page, ROW1, "1,010", "6,353", "858.500");
        assertRow(page, ROW2, "1,000", "6,290", "850.000");
        assertRow(page, DIFF, "-10", "-63", "-8.500");
        // Worked case: 1000 − 1010 = −10 and −10 / 1000 × 100 = −1.000; for Bbls −63 / 6290 × 100
        // = −1.0016, printed "-1.002".
        assertRow(page, PCT, "-1.000", "-1.002", "-1.000");
    }

    @Test
    public void nodShipBL_inTransitAndArrivalDifferences() throws Exception {
        Activity tvc = openList(1, NODShipBLDiffTvc.class);
        newEntry(tvc, "Voyage");
        Activity ed = open(menu(tvc, "Voyage", 0), NODShipBLDiffEditor.class);
        figures(ed, "1000", "6290", "850", "1005", "6321", "854", "1010", "6353", "858.5");
        ed.finish();
        BufferedImage page = page(report(menu(tvc, "Voyage", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -VoyageNO1.pdf"));
        // In transit: ship before discharge minus ship at the load port, in % of the load port figures.
        assertRow(page, ROW1, "1,000", "6,290", "850.000");
        assertRow(page, ROW2, "1,005", "6,321", "854.000");
        assertRow(page, DIFF, "-5", "-31", "-4.000");
        // Worked case: 1000 − 1005 = −5 and −5 / 1005 × 100 = −0.4975, printed "-0.498"; MT gives
        // −4 / 854 × 100 = −0.4684, printed "-0.468".
        assertRow(page, PCT, "-0.498", "-0.490", "-0.468");
        // Arrival: ship before discharge minus B/L, in % of the B/L figures (second table, 90 lower).
        assertRow(page, ROW1 + 90, "1,010", "6,353", "858.500");
        assertRow(page, DIFF + 90, "-10", "-63", "-8.500");
        // Worked case: 1000 − 1010 = −10 and −10 / 1010 × 100 = −0.990; Bbls −63 / 6353 × 100 =
        // −0.9917, printed "-0.992".
        assertRow(page, PCT + 90, "-0.990", "-0.992", "-0.990");
        // The same letter on a device with dot grouping and comma decimals.
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale groups with dots and writes decimals with a comma; the finally block
        // restores the default so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // Removing the first PDF means the existence check in report() can only pass on the
            // file written under the German locale.
            new File(Environment.getExternalStorageDirectory(), "NODShipBLDiff -VoyageNO1.pdf").delete();
            page = page(report(menu(tvc, "Voyage", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -VoyageNO1.pdf"));
            assertRow(page, DIFF + 90, "-10", "-63", "-8,500");
            assertRow(page, PCT + 90, "-0,990", "-0,992", "-0,990");
        } finally {
            java.util.Locale.setDefault(locale);
        }
        jpg();
        report(menu(tvc, "Voyage", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -VoyageNO1.jpg");
    }

    @Test
    public void nodShipBL_arrivalOnlyWithAFigureLeftEmpty() throws Exception {
        Activity tvc = openList(1, NODShipBLDiffTvc.class);
        newEntry(tvc, "Arrival 2");
        Activity ed = open(menu(tvc, "Arrival_2", 0), NODShipBLDiffEditor.class);
        // Toggling scIntransitDiff leaves out the in-transit table, so the arrival table takes the
        // first table's rows.
        tap(ed, R.id.scIntransitDiff);
        // The empty ship KLitrs field is printed as 0, which gives the difference 0 − 1010 =
        // −1,010 while Bbls still gives 6290 − 6353 = −63.
        figures(ed, "", "6290", "850", "", "", "", "1010", "6353", "858.5");
        ed.finish();
        BufferedImage page = page(report(menu(tvc, "Arrival_2", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -Arrival_2NO1.pdf"));
        assertRow(page, ROW2, "0", "6,290", "850.000");
        assertRow(page, DIFF, "-1,010", "-63", "-8.500");
    }

    @Test
    public void nodGeneric_newEditPdfJpg() throws Exception {
        Screens.prepare();
        Activity tvc = openList(6, NODGenericTvc.class);
        newEntry(tvc, "Hoses");
        Activity ed = open(menu(tvc, "Hoses", 0), NODGenericEditor.class);
        type(ed, R.id.txtTitle, "Leaking hoses");
        type(ed, R.id.tvIntro, "Generic introduction");
        type(ed, R.id.tvObservations, "Hose two leaked");
        ed.finish();
        ed = open(menu(tvc, "Hoses", 0), NODGenericEditor.class);
        assertEquals("Hose two leaked", text(ed, R.id.tvObservations));
        ed.finish();
        // The editor shows "Ship" ticked by default, and so does the letter.
        assertTrue(shipTicked(page(report(menu(tvc, "Hoses", 4), NODGenericPdf.class, "NODGeneric-HosesNO2.pdf"))));
        jpg();
        // The report screen is opened again after jpg(), so this run shares a JPEG.
        Activity pdf = open(menu(tvc, "Hoses", 4), NODGenericPdf.class);
        Screens.viewerReturns(pdf, "image/jpeg");
        // The mail app gets the report through the FileProvider, which it may read.
        Intent mail = Screens.mail(pdf);
        // A "content" scheme means the mail intent carries a FileProvider URI rather than a file
        // path.
        assertEquals("content", ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sofInertGas_newEditPdfJpg() throws Exception {
        Activity tvc = openList(2, SOFInertGasTvc.class);
        newEntry(tvc, "Gas");
        Activity ed = open(menu(tvc, "Gas", 0), SOFInertGasEditor.class);
        type(ed, R.id.txtTank, "1P 2S");
        type(ed, R.id.tvIntro, "Tanks under inert gas");
        ed.finish();
        ed = open(menu(tvc, "Gas", 0), SOFInertGasEditor.class);
        assertEquals("1P 2S", text(ed, R.id.txtTank));
        ed.finish();
        // The PDF names of the SOF letters end in "-Full" while their JPEG names do not.
        report(menu(tvc, "Gas", 4), SOFInertGasPdf.class, "SOFIG -GasSO0-Full.pdf");
        jpg();
        report(menu(tvc, "Gas", 4), SOFInertGasPdf.class, "SOFIG -GasSO0.jpg");
    }

    @Test
    public void sofBallast_newEditPdfJpg() throws Exception {
        Activity tvc = openList(5, SOFBallastTvc.class);
        newEntry(tvc, "Ballast");
        Activity ed = open(menu(tvc, "Ballast", 0), SOFBallastEditor.class);
        type(ed, R.id.tvIntro, "Ballasting during loading");
        type(ed, R.id.tvObservations, "Ballast clean");
        ed.finish();
        ed = open(menu(tvc, "Ballast", 0), SOFBallastEditor.class);
        assertEquals("Ballast clean", text(ed, R.id.tvObservations));
        ed.finish();
        File pdf = report(menu(tvc, "Ballast", 4), SOFBallastPdf.class, "SOFBallast -BallastSO3-Full.pdf");
        // An intro of several lines moves the body down by whole rows instead of running into it.
        BufferedImage oneLineIntro = page(pdf);
        pdf.delete();
        ed = open(menu(tvc, "Ballast", 0), SOFBallastEditor.class);
        type(ed, R.id.tvIntro, "Ballasting during loading, with every tank pressed up and checked. ".repeat(6));
        ed.finish();
        BufferedImage longIntro = page(report(menu(tvc, "Ballast", 4), SOFBallastPdf.class, "SOFBallast -BallastSO3-Full.pdf"));
        boolean moved = false;
        // Tries shifts of 15 to 150 in steps of 15 and stops at the first one where every pixel of
        // rows 325–559 in the first page equals the same pixel that many rows lower in the second
        // page; the page must be at least 710 pixels high for y + shift to stay inside.
        for (int shift = 15; shift <= 150 && !moved; shift += 15) {
            moved = true;
            for (int y = 325; y < 560 && moved; y++)
                for (int x = 0; x < oneLineIntro.getWidth() && moved; x++)
                    moved = oneLineIntro.getRGB(x, y) == longIntro.getRGB(x, y + shift);
        }
        assertTrue(moved);
        jpg();
        report(menu(tvc, "Ballast", 4), SOFBallastPdf.class, "SOFBallast -BallastSO3.jpg");
    }

    @Test
    public void sofGeneric_newEditPdfJpg() throws Exception {
        Activity tvc = openList(7, SOFGenericTvc.class);
        newEntry(tvc, "Delay");
        Activity ed = open(menu(tvc, "Delay", 0), SOFGenericEditor.class);
        type(ed, R.id.txtTitle, "Delay at berth");
        type(ed, R.id.tvIntro, "Generic SOF introduction");
        ed.finish();
        ed = open(menu(tvc, "Delay", 0), SOFGenericEditor.class);
        assertEquals("Delay at berth", text(ed, R.id.txtTitle));
        ed.finish();
        // A logo file that was deleted since it was chosen is left out of the letter.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("logoview", "/nowhere/logo.jpg").commit();
        assertTrue(shipTicked(page(report(menu(tvc, "Delay", 4), SOFGenericPdf.class, "SOFGeneric  -DelaySO4-Full.pdf"))));
        jpg();
        report(menu(tvc, "Delay", 4), SOFGenericPdf.class, "SOFGeneric -DelaySO4.jpg");
    }

    @Test
    public void sofH2S_twoTanksPdfJpg() throws Exception {
        Activity tvc = openList(3, SOFH2STvc.class);
        newEntry(tvc, "Sour");
        Activity ed = open(menu(tvc, "Sour", 0), SOFH2SEditor.class);
        header(ed, "H2S was measured in the vapour space of the cargo tanks before gauging.");
        // tanks() finishes the editor, so the next line opens it afresh.
        tanks(ed, R.id.txtH2S, "12", "15");
        ed = open(menu(tvc, "Sour", 0), SOFH2SEditor.class);
        // Two spinner entries mean the added second tank was stored with its own reading.
        assertEquals(2, ((Spinner) ed.findViewById(R.id.pvTankNumber)).getCount());
        assertEquals("12", text(ed, R.id.txtH2S));
        ed.finish();
        // Both tank rows of table SourSO1 must hold this letter's header, before and after the
        // settings change.
        headerKeptOnReopening(tvc, "Sour", SOFH2SEditor.class, "SourSO1");
        assertTableBelowIntro(page(report(menu(tvc, "Sour", 4), SOFH2SPdf.class, "SOFH2S -SourSO1-Full.pdf")));
        jpg();
        report(menu(tvc, "Sour", 4), SOFH2SPdf.class, "SOFH2S -SourSO1.jpg");
    }

    @Test
    public void sofHC_twoTanksPdfJpg() throws Exception {
        Activity tvc = openList(4, SOFHCTvc.class);
        newEntry(tvc, "Vapour");
        Activity ed = open(menu(tvc, "Vapour", 0), SOFHCEditor.class);
        header(ed, "Hydrocarbon gas was measured in the vapour space of the cargo tanks before gauging.");
        tanks(ed, R.id.txtHC, "3", "4");
        ed = open(menu(tvc, "Vapour", 0), SOFHCEditor.class);
        assertEquals(2, ((Spinner) ed.findViewById(R.id.pvTankNumber)).getCount());
        assertEquals("3", text(ed, R.id.txtHC));
        ed.finish();
        headerKeptOnReopening(tvc, "Vapour", SOFHCEditor.class, "VapourSO2");
        assertTableBelowIntro(page(report(menu(tvc, "Vapour", 4), SOFHCPdf.class, "SOFHC -VapourSO2-Full.pdf")));
        jpg();
        report(menu(tvc, "Vapour", 4), SOFHCPdf.class, "SOFHC -VapourSO2.jpg");
    }

    // Copy by CREATE TABLE AS (ship/shore, ship/B-L, inert gas, ballast, general SOF lists).
    @Test
    public void copyTableThenDelete() throws Exception {
        Activity tvc = openList(0, NODShipShoreDiffTvc.class);
        newEntry(tvc, "Deck");
        Activity ed = open(menu(tvc, "Deck", 0), NODShipShoreDiffEditor.class);
        // Only ship and shore KLitrs are filled; the other cells stay empty.
        figures(ed, "1000", "", "", "990", "", "", "", "", "");
        ed.finish();
        // Context item 2 copies; the copy's name is asked for in a dialog, and an existing name is
        // refused with a toast.
        menu(tvc, "Deck", 2);
        answerName("Deck");
        assertEquals("FileName already exists!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        menu(tvc, "Deck", 2);
        answerName("Copy");
        assertEquals("[Copy, Deck]", rows(tvc).toString());
        ed = open(menu(tvc, "Copy", 0), NODShipShoreDiffEditor.class);
        assertEquals("990", text(ed, R.id.txtKLShipAfter));
        // Changing the copy's shore figure to 980 gives a difference of 1000 − 980 = 20, so the
        // copy's data can be edited on its own.
        type(ed, R.id.txtKLShipAfter, "980");
        // Equal MT figures give no MT difference, and the large value checks digit grouping in a
        // wide cell.
        type(ed, R.id.txtMTShipB4, "300123.456");
        type(ed, R.id.txtMTShipAfter, "300123.456");
        ed.finish();
        BufferedImage page = page(report(menu(tvc, "Copy", 4), NODShipShorePdf.class, "NODShipShoreDiff -CopyNO0.pdf"));
        // An empty expected string asserts that the Bbls and MT difference cells are blank.
        assertRow(page, DIFF, "20", "", "");
        assertTrue(shows(page, "300,123.456", MT, ROW1));

        // Context item 1 deletes only after the confirmation dialog's positive button is pressed.
        menu(tvc, "Deck", 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Copy]", rows(tvc).toString());
    }

    // Copy row by row (tank letters H2S and HC, general NOD).
    @Test
    public void copyRowsThenDelete() throws Exception {
        Activity tvc = openList(3, SOFH2STvc.class);
        newEntry(tvc, "Sour");
        tanks(open(menu(tvc, "Sour", 0), SOFH2SEditor.class), R.id.txtH2S, "12", "15");
        menu(tvc, "Sour", 2);
        answerName("Sweet");
        assertEquals("[Sour, Sweet]", rows(tvc).toString());
        // "New" from an entry's menu, left without a title, keeps the listed entries.
        menu(tvc, "Sour", 3);
        answerName("");
        assertEquals("[Sour, Sweet]", rows(tvc).toString());
        Activity ed = open(menu(tvc, "Sweet", 0), SOFH2SEditor.class);
        assertEquals(2, ((Spinner) ed.findViewById(R.id.pvTankNumber)).getCount());
        ed.finish();
        report(menu(tvc, "Sweet", 4), SOFH2SPdf.class, "SOFH2S -SweetSO1-Full.pdf");
        menu(tvc, "Sour", 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Sweet]", rows(tvc).toString());

        tvc = openList(4, SOFHCTvc.class);
        newEntry(tvc, "Vapour");
        tanks(open(menu(tvc, "Vapour", 0), SOFHCEditor.class), R.id.txtHC, "3", "4");
        menu(tvc, "Vapour", 2);
        answerName("Fumes");
        ed = open(menu(tvc, "Fumes", 0), SOFHCEditor.class);
        assertEquals(2, ((Spinner) ed.findViewById(R.id.pvTankNumber)).getCount());
        ed.finish();

        tvc = openList(6, NODGenericTvc.class);
        newEntry(tvc, "Hoses");
        ed = open(menu(tvc, "Hoses", 0), NODGenericEditor.class);
        type(ed, R.id.tvObservations, "Hose two leaked");
        ed.finish();
        menu(tvc, "Hoses", 2);
        answerName("Pipes");
        ed = open(menu(tvc, "Pipes", 0), NODGenericEditor.class);
        assertEquals("Hose two leaked", text(ed, R.id.tvObservations));
        type(ed, R.id.tvObservations, "Pipe burst");
        ed.finish();
        // A copy named like another letter but for its case is refused and leaves that letter as it was.
        menu(tvc, "Pipes", 2);
        // "hoses" differs from "Hoses" only in case and is still refused, and Hoses keeps its own
        // observations.
        answerName("hoses");
        assertEquals("FileName already exists!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ed = open(menu(tvc, "Hoses", 0), NODGenericEditor.class);
        assertEquals("Hose two leaked", text(ed, R.id.tvObservations));
        ed.finish();
    }

    // Each list refuses a new letter without a title and keeps its "Create new entry" row.
    @Test
    public void everyListRefusesAnEmptyTitle() {
        // The array order matches the positions 0 to 7 of the ProtestsAndLOPs list used by the
        // other tests.
        Class<?>[] lists = {NODShipShoreDiffTvc.class, NODShipBLDiffTvc.class, SOFInertGasTvc.class, SOFH2STvc.class,
                SOFHCTvc.class, SOFBallastTvc.class, NODGenericTvc.class, SOFGenericTvc.class};
        for (int row = 0; row < lists.length; row++) {
            Activity tvc = openList(row, lists[row]);
            newEntry(tvc, "");
            // After the refusal the list still holds only its "Create new entry" row, so position
            // 0 stays that row on every pass.
            assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString().startsWith("No file name entered"));
            assertEquals("[Create new entry]", rows(tvc).toString());
        }
    }

    // ---- helpers ----

    // Ship (B4), shore or ship-after (After) and B/L figures: KLitrs, Bbls and MT each.
    static void figures(Activity ed, String... v) {
        // v needs at least nine values; an empty string clears its field.
        int[] ids = {R.id.txtKLShipB4, R.id.txtBBlsShipB4, R.id.txtMTShipB4, R.id.txtKLShipAfter, R.id.txtBBlsShipAfter,
                R.id.txtMTShipAfter, R.id.txtKLBL, R.id.txtBBlsBL, R.id.txtMTBL};
        for (int i = 0; i < ids.length; i++) type(ed, ids[i], v[i]);
    }

    /**
     * The header values differ from the settings written in headerKeptOnReopening, so a row taking
     * the settings would fail the comparison.
     */
    static final List<String> HEADER = List.of("MT Desert Falcon", "Fujairah", "Naphtha", "12-03-2024");

    // Ship, port, cargo, date and a one-line intro of a tank letter (SOF H2S and HC editors).
    static void header(Activity ed, String intro) {
        int[] ids = {R.id.txtShip, R.id.txtPort, R.id.txtCargo, R.id.txtDate};
        for (int i = 0; i < ids.length; i++) type(ed, ids[i], HEADER.get(i));
        type(ed, R.id.tvIntro, intro);
    }

    // The letter's editor opened again and left, then once more with other report settings saved:
    // every tank row of its table keeps the letter's own ship, port, cargo and date.
    static void headerKeptOnReopening(Activity tvc, String row, Class<?> editor, String table) {
        // One header row per tank, so two equal rows after tanks() entered two tanks.
        assertEquals(List.of(HEADER, HEADER), headers(table));
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("shipname", "MV Settings").putString("portname", "Rotterdam")
                .putString("cargoname", "Gasoil").putString("date", "01-01-2025").commit();
        // Opening the editor with other settings saved must not overwrite the stored header rows.
        Screens.<Activity>open(menu(tvc, row, 0), editor).finish();
        assertEquals(List.of(HEADER, HEADER), headers(table));
    }

    /**
     * Reads each row's header in _id order, so tank 1 comes first.
     */
    static List<List<String>> headers(String table) {
        List<List<String>> r = new ArrayList<>();
        try (android.database.Cursor c = Screens.db().rawQuery(
                "SELECT shipName, portName, cargoName, dateString FROM " + table + " ORDER BY _id", null)) {
            while (c.moveToNext()) r.add(List.of(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        return r;
    }

    // The tank table starts below the one-line intro: the intro's lowest ink (the only text reaching x 345-415
    // below the header box) lies above the table's top rule, dark from x 25 to 245.
    static void assertTableBelowIntro(BufferedImage page) {
        // tableTop is the first y from 150 to 499 where x 25–245 are all dark; introBottom is the
        // last y with any dark pixel at x 345–414; if either is never found it stays 0 and the
        // assertion fails.
        int introBottom = 0, tableTop = 0;
        for (int y = 150; y < 500; y++) {
            boolean rule = true;
            for (int x = 25; x <= 245; x++) rule &= dark(page, x, y);
            if (rule && tableTop == 0) tableTop = y;
            for (int x = 345; x < 415; x++) if (dark(page, x, y)) introBottom = y;
        }
        assertTrue("intro down to y " + introBottom + ", table from y " + tableTop, introBottom > 0 && introBottom < tableTop);
    }

    // Enters a reading for tank 1, adds tank 2, picks it and enters its reading, then leaves the editor.
    static void tanks(Activity ed, int field, String first, String second) {
        type(ed, field, first);
        tap(ed, R.id.btnAddTank);
        ((Spinner) ed.findViewById(R.id.pvTankNumber)).setSelection(1);
        idle();
        assertEquals("", text(ed, field));
        type(ed, field, second);
        ed.finish();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void assertRow(BufferedImage page, int y, String kl, String bbl, String mt) {
        // The row's y and column name go into the failure message to show which cell failed.
        assertTrue(y + " KL " + kl, shows(page, kl, KL, y));
        assertTrue(y + " Bbls " + bbl, shows(page, bbl, BBL, y));
        assertTrue(y + " MT " + mt, shows(page, mt, MT, y));
    }

    // The "served to" boxes of the generic letters: on the rows where both box edges (x 170 and 270) are
    // drawn, an X in the Vessel box leaves more ink there than in the empty Terminal box.
    static boolean shipTicked(BufferedImage page) {
        // Only rows 150–349 are scanned, and a row counts only where both box edges are dark; the
        // inside of each box is sampled at offsets 3–12 from its edge.
        int vessel = 0, terminal = 0;
        for (int j = 150; j < 350; j++) {
            if (!dark(page, 170, j) || !dark(page, 270, j)) continue;
            for (int i = 3; i < 13; i++) {
                if (dark(page, 170 + i, j)) vessel++;
                if (dark(page, 270 + i, j)) terminal++;
            }
        }
        return vessel > terminal;
    }

    static boolean dark(BufferedImage page, int x, int y) {
        // Only the lowest byte, the blue channel, is compared with 128, so black ink counts as
        // dark and white paper does not.
        return (page.getRGB(x, y) & 0xFF) < 128;
    }

    /**
     * commit() writes synchronously, so the next report screen already reads "Jpg".
     */
    static void jpg() {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("ExportFormat", "Jpg").commit();
    }

    static Activity openList(int row, Class<?> tvcClass) {
        // The user has granted what MainActivity asks for at its first start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes MainActivity through create, start and resume before its options menu is
        // used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        Activity reports = open(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        // PdfReports shows a dialog on opening; it is accepted before the list is used.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Position 13 of the reports list leads to ProtestsAndLOPs, which the next line's expected
        // class checks.
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(13);
        Activity protests = open(shadowOf(reports).getNextStartedActivity(), ProtestsAndLOPs.class);
        shadowOf((ListView) protests.findViewById(R.id.list)).performItemClick(row);
        return open(shadowOf(protests).getNextStartedActivity(), tvcClass);
    }

    /**
     * Idling after opening runs the work the screen posted while starting, such as filling its
     * list.
     */
    static <T extends Activity> T open(Intent intent, Class<?> expected) {
        T a = Screens.open(intent, expected);
        idle();
        return a;
    }

    static List<String> rows(Activity tvc) {
        ListView list = tvc.findViewById(R.id.list);
        List<String> r = new ArrayList<>();
        // Each row is the adapter item's string form, which is how tests compare titles such as
        // "Deck_one".
        for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(String.valueOf(list.getAdapter().getItem(i)));
        return r;
    }

    static void newEntry(Activity tvc, String name) {
        // Position 0 on an empty list is the "Create new entry" row, whose click opens the name
        // dialog answered next.
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        answerName(name);
    }

    // Chooses a context menu item (othercontextmenu: 0 edit, 1 delete, 2 copy, 3 new, 4 view) on a row.
    static Intent menu(Activity tvc, String row, int item) {
        // A missing title fails with the title as the message instead of choosing position −1.
        int pos = rows(tvc).indexOf(row);
        assertTrue(row, pos >= 0);
        contextItem(tvc, pos, item);
        // Items that open a dialog instead of a screen leave this null; callers use the return
        // value only for edit and view.
        return shadowOf(tvc).getNextStartedActivity();
    }

    // Starts a *Pdf screen, waits for its report task, checks the file and the viewer it opens.
    static File report(Intent intent, Class<?> pdfClass, String fileName) {
        boolean jpg = fileName.endsWith(".jpg");
        Activity pdf = open(intent, pdfClass);
        // Up to 100 idles, until the screen starts its viewer; the inline executor from
        // runTasksInline makes the report task finish during these idles.
        for (int i = 0; i < 100 && shadowOf(pdf).peekNextStartedActivity() == null; i++) {
            idle();
        }
        // JPEGs are written to saved_images/ and PDFs directly to the storage root.
        File f = new File(Environment.getExternalStorageDirectory(), (jpg ? "saved_images/" : "") + fileName);
        assertTrue(f.getPath(), f.exists());
        Intent view = shadowOf(pdf).getNextStartedActivity();
        // If no viewer was started, the latest toast becomes the failure message and shows what
        // the screen reported.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(jpg ? "image/jpeg" : "application/pdf", view.getType());
        return f;
    }

    static BufferedImage page(File pdf) throws Exception {
        // try-with-resources closes the document after the image is read.
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            PDResources res = doc.getPage(0).getResources();
            // The page's first XObject is taken as the rendered image, so pixel coordinates in the
            // checks are those of that image.
            return ((PDImageXObject) res.getXObject(res.getXObjectNames().iterator().next())).getImage();
        }
    }

    // True when a table cell of the PDF page shows exactly this text, right-aligned at x on the baseline y
    // at the table's font size 9.
    static boolean shows(BufferedImage page, String text, int x, int y) {
        // The expected text is drawn on a white page of the same size with the same size 9 and
        // right alignment as a table cell.
        Bitmap b = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(9);
        p.setTextAlign(Paint.Align.RIGHT);
        new Canvas(b).drawText(text, x, y, p);
        // The window runs 63 pixels left and 3 right of x, and 8 above and 3 below the baseline;
        // any pixel that differs, such as extra digits or another value, fails the match, and x
        // must be at least 63 and y at least 8.
        for (int i = x - 63; i <= x + 3; i++) {
            for (int j = y - 8; j <= y + 3; j++) {
                // Alpha is masked off, so only the colour of each pixel is compared.
                if ((b.getPixel(i, j) & 0xFFFFFF) != (page.getRGB(i, j) & 0xFFFFFF)) return false;
            }
        }
        return true;
    }
}
