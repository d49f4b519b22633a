/*
 * These Robolectric tests drive the transfer report end to end. They build ship tables in
 * Ships.db, open TransferSummary through MainActivity and PdfReports, and pick a Before and an
 * After report and grade. They then save and wait for TxferSummaryPdf to write and view the file.
 * No activity result travels between screens by itself, so each finished screen's result code and
 * intent are fed back to its caller by hand, in the order the app would deliver them. Assertions
 * read the static state TransferSummary leaves behind (resultData, LoadedOrDischarged,
 * isForClient, isFromSTS). They compare it with totals that TotalsActivityClass shows for the same
 * table and grade.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.ext;
import static com.velviria.cargosurveyortools.Screens.idle;
import static com.velviria.cargosurveyortools.Screens.pdfPages;
import static com.velviria.cargosurveyortools.Screens.setLogo;
import static com.velviria.cargosurveyortools.Screens.open;
import static com.velviria.cargosurveyortools.Screens.text;
import static com.velviria.cargosurveyortools.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

// Transfer report: MainActivity -> PdfReports -> TransferSummary -> Before/After pickers -> TxferSummaryPdf.
@RunWith(RobolectricTestRunner.class)
public class TransferReportTest {

    // Tanks of a 5W ship: tank, grade, GOV m3, water m3, density d15, temperature.
    static final String[][] ONE_GRADE_B4 = {{"1P", "GASOIL", "1500", "2", "850", "20"}, {"1S", "GASOIL", "1500", "0", "850", "22"},
            {"2P", "GASOIL", "2000", "1.5", "850", "21"}};
    /**
     * Same tanks as ONE_GRADE_B4 with less GOV, so Before minus After is positive: 1P 1500 − 100 =
     * 1400 m3, and in total 5000 − 350 = 4650 m3 of GOV leave the ship.
     */
    static final String[][] ONE_GRADE_AFTER = {{"1P", "GASOIL", "100", "2", "850", "19"}, {"1S", "GASOIL", "0", "0", "850", "22"},
            {"2P", "GASOIL", "250", "0.5", "850", "20"}};

    @Before
    public void setUp() {
        // Runs before every test; mail1 reappears as the first EXTRA_EMAIL recipient in the JPG
        // test, and the other values are the header fields the report screens read.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("dontshowagainNote", true).putString("companyhdr", "Acme Surveys")
                .putString("surveyorname", "J. Smith").putString("shipname", "MT Test").putString("portname", "Rotterdam")
                .putString("date", "01-02-2024").putString("mail1", "a@b.c").apply();
        Screens.clearFileProviderCache();
    }

    @Test
    public void dischargeOfOneGradeGivesPdfOfTheDifference() throws Exception {
        // The test still expects a non-empty one-page PDF, so a missing logo file must not stop
        // the report.
        setLogo(ext("deleted-logo.jpg").getPath());   // the chosen logo file is gone: no logo
        // Tables end in "UTS", the filter TransferSummary is started with, while the chooser lists
        // them without that suffix ("SHIPA").
        makeShip("SHIPAUTS", ONE_GRADE_B4);
        makeShip("SHIPBUTS", ONE_GRADE_AFTER);
        TransferSummary ts = openTransferSummary();
        pick(ts, R.id.btnBefore, "SHIPA", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPB", "GASOIL");

        TxferSummaryPdf pdf = saveAndWait(ts);
        // Before holds more than After here, hence "Discharged"; the loading test swaps the two
        // picks to get "Loaded".
        assertEquals("Discharged", TransferSummary.LoadedOrDischarged);
        assertDifference("SHIPAUTS", "SHIPBUTS", "GASOIL");
        assertViewed(pdf, new File(Environment.getExternalStorageDirectory(), "TxferRpt-GASOIL.pdf"), "application/pdf");
    }

    @Test
    public void dischargeOfTwoGradesGivesOnePdfPerGrade() throws Exception {
        makeShip("TWOAUTS", new String[][]{{"1P", "GASOIL", "1500", "0", "850", "20"}, {"1S", "GASOIL", "1500", "0", "850", "20"},
                {"2P", "MOGAS", "2000", "0", "745", "18"}, {"2S", "MOGAS", "2000", "3", "745", "18"}});
        makeShip("TWOBUTS", new String[][]{{"1P", "GASOIL", "200", "0", "850", "19"}, {"1S", "GASOIL", "1500", "0", "850", "20"},
                {"2P", "MOGAS", "300", "0", "745", "17"}, {"2S", "MOGAS", "0", "1", "745", "18"}});
        // A new TransferSummary is opened for each grade, and each save writes its own file,
        // TxferRpt-GASOIL.pdf then TxferRpt-MOGAS.pdf; for MOGAS the GOV difference is 4000 − 300
        // = 3700 m3.
        for (String grade : new String[]{"GASOIL", "MOGAS"}) {
            TransferSummary ts = openTransferSummary();
            pick(ts, R.id.btnBefore, "TWOA", grade);
            pick(ts, R.id.btnAfter, "TWOB", grade);
            TxferSummaryPdf pdf = saveAndWait(ts);
            assertEquals("Discharged", TransferSummary.LoadedOrDischarged);
            assertDifference("TWOAUTS", "TWOBUTS", grade);
            assertViewed(pdf, new File(Environment.getExternalStorageDirectory(), "TxferRpt-" + grade + ".pdf"), "application/pdf");
        }
    }

    @Test
    public void forClientAtTerminalComparesShipWithBlAndTerminalFigures() throws Exception {
        makeShip("SHIPAUTS", ONE_GRADE_B4);
        makeShip("SHIPBUTS", ONE_GRADE_AFTER);
        TransferSummary ts = openTransferSummary();
        // The switch moves the screen into client mode, which shows clientlayout1 with the B/L and
        // terminal fields typed below.
        ts.findViewById(R.id.scShipOrClient).performClick();
        assertEquals(android.view.View.VISIBLE, ts.findViewById(R.id.clientlayout1).getVisibility());
        type(ts, R.id.txtCargoName, "Gasoil 10ppm");
        type(ts, R.id.txtMTAbl, "3930");
        type(ts, R.id.txtTerminalName, "Pernis");
        type(ts, R.id.txtMTAbl2, "3920");
        pick(ts, R.id.btnBefore, "SHIPA", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPB", "GASOIL");

        TxferSummaryPdf pdf = saveAndWait(ts);
        assertTrue(TransferSummary.isForClient);
        assertEquals("Pernis", Form35Class.TerminalNametxt);
        // Slot 2 of resultData is the ship's mass in air, the figure the client rows compare
        // against.
        double ship = Double.valueOf(TransferSummary.resultData.get(2));
        // The first eight client values are label, ship figure, B/L, difference and percent, then
        // terminal, difference and percent. If the ship figure were 3925.000, the B/L difference
        // would be −5.000 and −5 / 3930 × 100 gives −0.13.
        assertEquals(Arrays.asList("MT in air", TransferSummary.resultData.get(2), "3930.000", String.format("%.3f", ship - 3930),
                String.format("%.2f", (ship - 3930) / 3930 * 100), "3920.000", String.format("%.3f", ship - 3920),
                String.format("%.2f", (ship - 3920) / 3920 * 100)), pdf.clientValues.subList(0, 8));
        assertViewed(pdf, new File(Environment.getExternalStorageDirectory(), "TxferRpt-GASOIL.pdf"), "application/pdf");
    }

    @Test
    public void stsForClientAsJpgAppliesVefAndOffersEmail() throws Exception {
        // The Jpg format changes the save button's text and the output file; mail3 becomes the
        // first CC address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ExportFormat", "Jpg").putString("mail3", "cc@b.c").apply();
        makeShip("SHIPAUTS", ONE_GRADE_B4);
        makeShip("SHIPBUTS", ONE_GRADE_AFTER);
        TransferSummary ts = openTransferSummary();
        assertEquals("View Jpg", ((TextView) ts.findViewById(R.id.btnSavePdf)).getText().toString());
        ts.findViewById(R.id.scShipOrClient).performClick();
        // The second switch selects STS, the only mode in which the two VEF fields divide the
        // figures.
        ts.findViewById(R.id.scTerminalOrSTS).performClick();
        type(ts, R.id.txtVEFThisShip, "1.0020");
        type(ts, R.id.txtVEFOtherShip, "0.9980");
        type(ts, R.id.txtMTAbl2, "3935");
        pick(ts, R.id.btnBefore, "SHIPA", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPB", "GASOIL");

        TxferSummaryPdf pdf = saveAndWait(ts);
        assertTrue(TransferSummary.isFromSTS);
        // The ship figure is divided by this ship's VEF and the other figure by the other ship's:
        // 3935 / 0.998 = 3942.886.
        double ship = Double.valueOf(TransferSummary.resultData.get(2)) / 1.002;
        assertEquals(String.format("%.3f", ship), pdf.clientValues.get(1));
        assertEquals(String.format("%.3f", 3935 / 0.998), pdf.clientValues.get(5));
        File jpg = new File(Environment.getExternalStorageDirectory(), "saved_images/TxferRpt-GASOIL.jpg");
        Intent view = assertViewed(pdf, jpg, "image/jpeg");
        // The test expects the written JPG to be 792 pixels high.
        assertEquals(792, javax.imageio.ImageIO.read(jpg).getHeight());

        // Back from the viewer the report is offered by e-mail to mail1..mail4.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Registers an activity for mailto: SENDTO intents so the e-mail step finds a handler in
        // the test package manager.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(pdf.getPackageManager()).addResolveInfoForIntent(mailto, mailApp);
        // Simulates returning from the viewer, which was started for a result; the e-mail question
        // appears only after this.
        shadowOf(pdf).receiveResult(view, Activity.RESULT_OK, null);
        AlertDialog ask = dialog();
        assertEquals("Do you want to send report by email?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Unset mail2 and mail4 come through as empty strings beside mail1 and mail3.
        assertEquals(Arrays.asList("a@b.c", ""), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(Arrays.asList("cc@b.c", ""), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_CC)));
        assertEquals("Transfer Summary (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(pdf.isFinishing());

        // Left and opened again, the screen shows Ship and Terminal with the client fields hidden (the
        // B/L figures are kept), and the report drawn is the ship's, with no client comparison.
        ts.finish(); // what Back does on a device
        // The reopened screen reads the switch and B/L values the previous screen kept.
        ts = openTransferSummary();
        assertTrue(((CompoundButton) ts.findViewById(R.id.scShipOrClient)).isChecked());
        assertFalse(((CompoundButton) ts.findViewById(R.id.scTerminalOrSTS)).isChecked());
        assertEquals(android.view.View.GONE, ts.findViewById(R.id.clientlayout1).getVisibility());
        assertEquals("3935", text(ts, R.id.txtMTAbl2));
        pick(ts, R.id.btnBefore, "SHIPA", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPB", "GASOIL");
        // Not in client mode, so the report carries no client comparison and clientValues stays
        // empty.
        assertEquals(Arrays.asList(), saveAndWait(ts).clientValues);
        // Made for the client, it compares with the terminal: no VEF divides either figure.
        ts.findViewById(R.id.scShipOrClient).performClick();
        // Terminal mode, not STS: slot 2 and 3935 pass through without division.
        pdf = saveAndWait(ts);
        assertEquals(Arrays.asList(TransferSummary.resultData.get(2), "3935.000"),
                Arrays.asList(pdf.clientValues.get(1), pdf.clientValues.get(5)));
    }

    // No ullage report of the layout yet: the Before picker says so and closes, and nothing is chosen.
    @Test
    public void pickerWithoutReportsClosesWithANotice() {
        TransferSummary ts = openTransferSummary();
        ts.findViewById(R.id.btnBefore).performClick();
        TxferChooseUllRepB4OrAfter chooser = open(shadowOf(ts).getNextStartedActivity(), TxferChooseUllRepB4OrAfter.class);
        assertTrue(chooser.isFinishing());
        assertEquals("No entries available", ShadowToast.getTextOfLatestToast());
        // The result carries an empty tableName rather than none, so TransferSummary receives an
        // explicit "nothing chosen".
        assertEquals("", shadowOf(chooser).getResultIntent().getStringExtra("tableName"));
    }

    @Test
    public void loadingIsAfterMinusBeforeAndASecondSaveAsksToOverwrite() throws Exception {
        makeShip("SHIPAUTS", ONE_GRADE_B4);
        makeShip("SHIPBUTS", ONE_GRADE_AFTER);
        TransferSummary ts = openTransferSummary();
        pick(ts, R.id.btnBefore, "SHIPB", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPA", "GASOIL");
        saveAndWait(ts);
        assertEquals("Loaded", TransferSummary.LoadedOrDischarged);
        // Slots still hold SHIPAUTS minus SHIPBUTS, the larger minus the smaller, even though
        // SHIPB was picked as Before.
        assertDifference("SHIPAUTS", "SHIPBUTS", "GASOIL");

        File file = new File(Environment.getExternalStorageDirectory(), "TxferRpt-GASOIL.pdf");
        // Replaces the report with an empty file, so the next save meets an existing entry; the
        // later length check proves the overwrite wrote content.
        assertTrue(file.delete() && file.createNewFile());
        TxferSummaryPdf again = saveAndWait(ts);
        AlertDialog ask = dialog();
        assertEquals("Entry exists, overwrite?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertViewed(again, file, "application/pdf");
    }

    // The report file holds one page (PDF) and the viewer is started on it through the FileProvider.
    static Intent assertViewed(TxferSummaryPdf pdf, File file, String type) throws Exception {
        assertTrue(file.getPath(), file.length() > 0);
        if (type.equals("application/pdf")) {
            assertEquals(1, pdfPages(file));
        }
        // The viewer is started for a result, which is what lets a caller feed its return back, as
        // the JPG test does.
        Intent view = shadowOf(pdf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // The URI must come from the app's FileProvider authority, not a plain file path.
        assertEquals("com.velviria.cargosurveyortools.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(file.getName()));
        return view;
    }

    // Reads the totals the app itself shows for a report (TotalsActivityClass) and checks that each
    // slot of resultData is Before minus After.
    static void assertDifference(String b4Table, String afterTable, String grade) {
        double[] b4 = totals(b4Table, grade), after = totals(afterTable, grade);
        // Maps each totals index to its resultData slot: GOV→0, gross GOV→7, GSV→1, MT air→2, MT
        // vacuum→3, long tons→4, barrels→5, gallons→6.
        int[] slots = {0, 7, 1, 2, 3, 4, 5, 6};
        for (int i = 0; i < slots.length; i++) {
            double expected = b4[i] - after[i];
            // The tolerance absorbs rounding between the displayed totals and the strings stored
            // in resultData.
            assertEquals("slot " + slots[i], expected, Double.valueOf(TransferSummary.resultData.get(slots[i])), 0.0015);
        }
    }

    static double[] totals(String table, String grade) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalsActivityClass.class)
                .putExtra("ShipName", table).putExtra("GradeName", grade);
        // setup() runs the whole lifecycle, so the TextViews are filled before they are read.
        Activity totals = Robolectric.buildActivity(TotalsActivityClass.class, intent).setup().get();
        int[] ids = {R.id.tvGOV, R.id.tvGOVgross, R.id.tvM151, R.id.tvMTAir1, R.id.tvMTVac1, R.id.tvLT1, R.id.tvBbls1, R.id.tvGAL};
        double[] values = new double[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Grouping commas are removed, since totals show like "1,974.400".
            values[i] = Double.valueOf(((TextView) totals.findViewById(ids[i])).getText().toString().replace(",", ""));
        }
        return values;
    }

    // Creates the ship table as CreateNewDBActivity does (template, then one update per edited tank).
    static void makeShip(String table, String[][] tanks) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Ships.db", 0, null);
        // The 5W tank list gives the template one row per tank; tanks not updated below keep the
        // template values.
        String[] tankList = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tank_table_5W);
        assertEquals(0, ShipDataInterface.CreateTableTemplate(RuntimeEnvironment.getApplication(), db, tankList,
                Integer.toString(tankList.length), table));
        for (String[] t : tanks) {
            ContentValues v = new ContentValues();
            v.put("cargoType", "Products");
            v.put("gRADE", t[1]);
            v.put("gOV", t[2]);
            v.put("waterDip", t[3]);
            v.put("dEnsity", t[4]);
            v.put("tkTemp1", t[5]);
            v.put("tempForDens", "15");
            v.put("densUnit", "d15");
            v.put("tempUnit", "deg C");
            v.put("volUnit", "M³");
            v.put("distUnit", "Mtrs");
            v.put("alphaUnit", "deg C");
            // Each update must hit exactly one row, so a tank number missing from the template
            // fails the test at once.
            assertEquals(1, db.update(table, v, "tankNo = ?", new String[]{t[0]}));
        }
        db.close();
    }

    static TransferSummary openTransferSummary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = open(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        // Confirms the dialog PdfReports shows on opening; the list is clicked only after it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        clickRow(reports.findViewById(R.id.list), "Transfer report");
        Intent intent = shadowOf(reports).getNextStartedActivity();
        // The "UTS" filter makes the chooser list only tables of that layout.
        assertEquals("UTS", intent.getStringExtra("filter"));
        return open(intent, TransferSummary.class);
    }

    // Before or After: pick the report in TxferChooseUllRepB4OrAfter and the grade in GetGradesForTxferClass.
    static void pick(TransferSummary ts, int button, String ship, String grade) {
        // Button → report chooser → grade list. Each result is passed back one level at a time:
        // grade to chooser, then chooser to TransferSummary.
        ts.findViewById(button).performClick();
        Intent chooserIntent = shadowOf(ts).getNextStartedActivity();
        TxferChooseUllRepB4OrAfter chooser = open(chooserIntent, TxferChooseUllRepB4OrAfter.class);
        clickRow(chooser.findViewById(R.id.list), ship);
        Intent gradesIntent = shadowOf(chooser).getNextStartedActivity();
        GetGradesForTxferClass grades = open(gradesIntent, GetGradesForTxferClass.class);
        clickRow(grades.findViewById(R.id.list), grade);
        assertTrue(grades.isFinishing());
        shadowOf(chooser).receiveResult(gradesIntent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(ts).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    static void clickRow(ListView list, String text) {
        // Lets the list's adapter fill before its rows are searched.
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows match only when the adapter item equals the given String exactly.
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    // Save Pdf, then let the AsyncTask of TxferSummaryPdf run until it has drawn and written the report.
    static TxferSummaryPdf saveAndWait(TransferSummary ts) throws InterruptedException {
        // Save must be enabled, which requires that both picks have reached TransferSummary.
        assertTrue(ts.findViewById(R.id.btnSavePdf).isEnabled());
        ts.findViewById(R.id.btnSavePdf).performClick();
        Intent intent = shadowOf(ts).getNextStartedActivity();
        // The viewer-return handling is keyed on requestCode "3".
        assertEquals("3", intent.getStringExtra("requestCode"));
        TxferSummaryPdf pdf = open(intent, TxferSummaryPdf.class);
        // Waits up to 400 × 25 ms, about 10 s. Each round sleeps so the background task can
        // progress, then idles the main looper so its posted completion runs and closes the
        // progress bar.
        for (int i = 0; i < 400 && pdf.progressBar.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(!pdf.progressBar.isShowing());
        return pdf;
    }
}
