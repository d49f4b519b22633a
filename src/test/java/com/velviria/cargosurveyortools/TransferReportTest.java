package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

// Transfer report: MainActivity -> PdfReports -> TransferSummary -> Before/After pickers -> TxferSummaryPdf.
@RunWith(RobolectricTestRunner.class)
public class TransferReportTest {

    // Tanks of a 5W ship: tank, grade, GOV m3, water m3, density d15, temperature.
    static final String[][] ONE_GRADE_B4 = {{"1P", "GASOIL", "1500", "2", "850", "20"}, {"1S", "GASOIL", "1500", "0", "850", "22"},
            {"2P", "GASOIL", "2000", "1.5", "850", "21"}};
    static final String[][] ONE_GRADE_AFTER = {{"1P", "GASOIL", "100", "2", "850", "19"}, {"1S", "GASOIL", "0", "0", "850", "22"},
            {"2P", "GASOIL", "250", "0.5", "850", "20"}};

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("dontshowagainNote", true).putString("companyhdr", "Acme Surveys")
                .putString("surveyorname", "J. Smith").putString("shipname", "MT Test").putString("portname", "Rotterdam")
                .putString("date", "01-02-2024").putString("mail1", "a@b.c").apply();
    }

    @Test
    public void dischargeOfOneGradeGivesPdfOfTheDifference() throws Exception {
        makeShip("SHIPAUTS", ONE_GRADE_B4);
        makeShip("SHIPBUTS", ONE_GRADE_AFTER);
        TransferSummary ts = openTransferSummary();
        pick(ts, R.id.btnBefore, "SHIPA", "GASOIL");
        pick(ts, R.id.btnAfter, "SHIPB", "GASOIL");

        File pdf = saveAndWait(ts, "TxferRpt-GASOIL.pdf");
        assertEquals("Discharged", TransferSummary.LoadedOrDischarged);
        assertDifference("SHIPAUTS", "SHIPBUTS", "GASOIL");
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
        }
    }

    // Reads the totals the app itself shows for a report (TotalsActivityClass) and checks that each
    // slot of resultData is Before minus After.
    static void assertDifference(String b4Table, String afterTable, String grade) {
        double[] b4 = totals(b4Table, grade), after = totals(afterTable, grade);
        int[] slots = {0, 7, 1, 2, 3, 4, 5, 6};
        for (int i = 0; i < slots.length; i++) {
            double expected = b4[i] - after[i];
            assertEquals("slot " + slots[i], expected, Double.valueOf(TransferSummary.resultData.get(slots[i])), 0.0015);
        }
    }

    static double[] totals(String table, String grade) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalsActivityClass.class)
                .putExtra("ShipName", table).putExtra("GradeName", grade);
        Activity totals = Robolectric.buildActivity(TotalsActivityClass.class, intent).setup().get();
        int[] ids = {R.id.tvGOV, R.id.tvGOVgross, R.id.tvM151, R.id.tvMTAir1, R.id.tvMTVac1, R.id.tvLT1, R.id.tvBbls1, R.id.tvGAL};
        double[] values = new double[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = Double.valueOf(((TextView) totals.findViewById(ids[i])).getText().toString().replace(",", ""));
        }
        return values;
    }

    // Creates the ship table as CreateNewDBActivity does (template, then one update per edited tank).
    static void makeShip(String table, String[][] tanks) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Ships.db", 0, null);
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
            assertEquals(1, db.update(table, v, "tankNo = ?", new String[]{t[0]}));
        }
        db.close();
    }

    static TransferSummary openTransferSummary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = MainActivityTest.open(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        clickRow(reports.findViewById(R.id.list), "Transfer report");
        Intent intent = shadowOf(reports).getNextStartedActivity();
        assertEquals("UTS", intent.getStringExtra("filter"));
        return MainActivityTest.open(intent, TransferSummary.class);
    }

    // Before or After: pick the report in TxferChooseUllRepB4OrAfter and the grade in GetGradesForTxferClass.
    static void pick(TransferSummary ts, int button, String ship, String grade) {
        ts.findViewById(button).performClick();
        Intent chooserIntent = shadowOf(ts).getNextStartedActivity();
        TxferChooseUllRepB4OrAfter chooser = MainActivityTest.open(chooserIntent, TxferChooseUllRepB4OrAfter.class);
        clickRow(chooser.findViewById(R.id.list), ship);
        Intent gradesIntent = shadowOf(chooser).getNextStartedActivity();
        GetGradesForTxferClass grades = MainActivityTest.open(gradesIntent, GetGradesForTxferClass.class);
        clickRow(grades.findViewById(R.id.list), grade);
        assertTrue(grades.isFinishing());
        shadowOf(chooser).receiveResult(gradesIntent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(ts).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    static void clickRow(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    // Save Pdf, then let the AsyncTask of TxferSummaryPdf run until the report file is written.
    static File saveAndWait(TransferSummary ts, String name) throws Exception {
        assertTrue(ts.findViewById(R.id.btnSavePdf).isEnabled());
        ts.findViewById(R.id.btnSavePdf).performClick();
        Intent intent = shadowOf(ts).getNextStartedActivity();
        TxferSummaryPdf pdf = MainActivityTest.open(intent, TxferSummaryPdf.class);
        File root = Environment.getExternalStorageDirectory();
        File file = name.endsWith(".jpg") ? new File(root, "saved_images/" + name) : new File(root, name);
        for (int i = 0; i < 200 && shadowOf(pdf).getNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(file.getPath(), file.length() > 0);
        java.nio.file.Files.copy(file.toPath(), new File("/tmp/txfer6-" + name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); // TEMP
        return file;
    }
}
