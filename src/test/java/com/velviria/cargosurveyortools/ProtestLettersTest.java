package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Issue 10: the NOD and SOF letters, each from MainActivity -> PdfReports -> ProtestsAndLOPs -> its list.
@RunWith(RobolectricTestRunner.class)
public class ProtestLettersTest {

    @Before
    public void runTasksInline() {
        // The *Pdf screens build their report in an AsyncTask: run doInBackground at once, so that
        // idling the main looper delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the external folder of the first test in a static cache; each test has its own.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @Test
    public void nodShipShore_newEditPdfJpg() throws Exception {
        Activity tvc = openList(0, NODShipShoreDiffTvc.class);
        newEntry(tvc, "Deck one");
        assertEquals("[Deck_one]", rows(tvc).toString());

        Activity ed = open(menu(tvc, "Deck_one", 0), NODShipShoreDiffEditor.class);
        set(ed, R.id.txtShip, "MT Alpha");
        set(ed, R.id.tvIntroduction, "We hereby note a difference.");
        set(ed, R.id.txtKLShipB4, "1000");
        set(ed, R.id.txtKLShipAfter, "990");
        set(ed, R.id.txtBBlsShipB4, "6290");
        set(ed, R.id.txtBBlsShipAfter, "6227");
        set(ed, R.id.txtMTShipB4, "850");
        set(ed, R.id.txtMTShipAfter, "841.5");
        ed.finish();
        ed = open(menu(tvc, "Deck_one", 0), NODShipShoreDiffEditor.class);
        assertEquals("841.5", text(ed, R.id.txtMTShipAfter));
        assertEquals("We hereby note a difference.", text(ed, R.id.tvIntroduction));
        ed.finish();

        File pdf = report(menu(tvc, "Deck_one", 4), NODShipShorePdf.class, "NODShipShoreDiff -Deck_oneNO0.pdf");
        BufferedImage page = page(pdf);
        assertTrue(shows(page, "1,000", 190, 365));
        jpg();
        report(menu(tvc, "Deck_one", 4), NODShipShorePdf.class, "NODShipShoreDiff -Deck_oneNO0.jpg");
    }

    @Test
    public void nodShipBL_newEditPdfJpg() throws Exception {
        Activity tvc = openList(1, NODShipBLDiffTvc.class);
        newEntry(tvc, "Voyage");
        Activity ed = open(menu(tvc, "Voyage", 0), NODShipBLDiffEditor.class);
        set(ed, R.id.txtKLShipB4, "1000");
        set(ed, R.id.txtKLShipAfter, "1005");
        set(ed, R.id.txtKLBL, "1010");
        set(ed, R.id.txtBBlsShipB4, "6290");
        set(ed, R.id.txtBBlsShipAfter, "6321");
        set(ed, R.id.txtBBlsBL, "6353");
        set(ed, R.id.txtMTShipB4, "850");
        set(ed, R.id.txtMTShipAfter, "854");
        set(ed, R.id.txtMTBL, "858.5");
        ed.finish();
        report(menu(tvc, "Voyage", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -VoyageNO1.pdf");
        jpg();
        report(menu(tvc, "Voyage", 4), NODShipBLDiffPdf.class, "NODShipBLDiff -VoyageNO1.jpg");
    }

    @Test
    public void nodGeneric_newEditPdfJpg() throws Exception {
        Activity tvc = openList(6, NODGenericTvc.class);
        newEntry(tvc, "Hoses");
        Activity ed = open(menu(tvc, "Hoses", 0), NODGenericEditor.class);
        set(ed, R.id.txtTitle, "Leaking hoses");
        set(ed, R.id.tvIntro, "Generic introduction");
        set(ed, R.id.tvObservations, "Hose two leaked");
        ed.finish();
        report(menu(tvc, "Hoses", 4), NODGenericPdf.class, "NODGeneric-HosesNO2.pdf");
        jpg();
        report(menu(tvc, "Hoses", 4), NODGenericPdf.class, "NODGeneric-HosesNO2.jpg");
    }

    @Test
    public void sofInertGas_newEditPdfJpg() throws Exception {
        Activity tvc = openList(2, SOFInertGasTvc.class);
        newEntry(tvc, "Gas");
        Activity ed = open(menu(tvc, "Gas", 0), SOFInertGasEditor.class);
        set(ed, R.id.txtTank, "1P 2S");
        set(ed, R.id.tvIntro, "Tanks under inert gas");
        ed.finish();
        report(menu(tvc, "Gas", 4), SOFInertGasPdf.class, "SOFIG -GasSO0-Full.pdf");
        jpg();
        report(menu(tvc, "Gas", 4), SOFInertGasPdf.class, "SOFIG -GasSO0.jpg");
    }

    @Test
    public void sofBallast_newEditPdfJpg() throws Exception {
        Activity tvc = openList(5, SOFBallastTvc.class);
        newEntry(tvc, "Ballast");
        Activity ed = open(menu(tvc, "Ballast", 0), SOFBallastEditor.class);
        set(ed, R.id.tvIntro, "Ballasting during loading");
        set(ed, R.id.tvObservations, "Ballast clean");
        ed.finish();
        report(menu(tvc, "Ballast", 4), SOFBallastPdf.class, "SOFBallast -BallastSO3-Full.pdf");
        jpg();
        report(menu(tvc, "Ballast", 4), SOFBallastPdf.class, "SOFBallast -BallastSO3.jpg");
    }

    @Test
    public void sofGeneric_newEditPdfJpg() throws Exception {
        Activity tvc = openList(7, SOFGenericTvc.class);
        newEntry(tvc, "Delay");
        Activity ed = open(menu(tvc, "Delay", 0), SOFGenericEditor.class);
        set(ed, R.id.txtTitle, "Delay at berth");
        set(ed, R.id.tvIntro, "Generic SOF introduction");
        ed.finish();
        report(menu(tvc, "Delay", 4), SOFGenericPdf.class, "SOFGeneric  -DelaySO4-Full.pdf");
        jpg();
        report(menu(tvc, "Delay", 4), SOFGenericPdf.class, "SOFGeneric -DelaySO4.jpg");
    }

    @Test
    public void sofH2S_newEditPdfJpg() throws Exception {
        Activity tvc = openList(3, SOFH2STvc.class);
        newEntry(tvc, "Sour");
        Activity ed = open(menu(tvc, "Sour", 0), SOFH2SEditor.class);
        set(ed, R.id.txtH2S, "12");
        ed.findViewById(R.id.btnAddTank).performClick();
        set(ed, R.id.txtH2S, "15");
        ed.finish();
        report(menu(tvc, "Sour", 4), SOFH2SPdf.class, "SOFH2S -SourSO1-Full.pdf");
        jpg();
        report(menu(tvc, "Sour", 4), SOFH2SPdf.class, "SOFH2S -SourSO1.jpg");
    }

    @Test
    public void sofHC_newEditPdfJpg() throws Exception {
        Activity tvc = openList(4, SOFHCTvc.class);
        newEntry(tvc, "Vapour");
        Activity ed = open(menu(tvc, "Vapour", 0), SOFHCEditor.class);
        set(ed, R.id.txtHC, "3");
        ed.findViewById(R.id.btnAddTank).performClick();
        set(ed, R.id.txtHC, "4");
        ed.finish();
        report(menu(tvc, "Vapour", 4), SOFHCPdf.class, "SOFHC -VapourSO2-Full.pdf");
        jpg();
        report(menu(tvc, "Vapour", 4), SOFHCPdf.class, "SOFHC -VapourSO2.jpg");
    }

    // ---- helpers ----

    static void jpg() {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("ExportFormat", "Jpg").commit();
    }

    static Activity openList(int row, Class<?> tvcClass) {
        // The user has granted what MainActivity asks for at its first start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        Activity reports = open(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(13);
        Activity protests = open(shadowOf(reports).getNextStartedActivity(), ProtestsAndLOPs.class);
        shadowOf((ListView) protests.findViewById(R.id.list)).performItemClick(row);
        return open(shadowOf(protests).getNextStartedActivity(), tvcClass);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent, Class<?> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity((Class<T>) expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static List<String> rows(Activity tvc) {
        ListView list = tvc.findViewById(R.id.list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(String.valueOf(list.getAdapter().getItem(i)));
        return r;
    }

    // Types a name key by key (the name fields filter what each key gives) into the latest dialog's
    // field and presses its positive button.
    static void answer(String name) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        for (char c : name.toCharArray()) field.append(String.valueOf(c));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void newEntry(Activity tvc, String name) {
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        answer(name);
    }

    // Chooses a context menu item (othercontextmenu: 0 edit, 1 delete, 2 copy, 3 new, 4 view) on a row.
    static Intent menu(Activity tvc, String row, int item) {
        int pos = rows(tvc).indexOf(row);
        assertTrue(row, pos >= 0);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
        tvc.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(tvc).getNextStartedActivity();
    }

    static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Starts a *Pdf screen, waits for its report task, checks the file and the viewer it opens.
    static File report(Intent intent, Class<?> pdfClass, String fileName) {
        boolean jpg = fileName.endsWith(".jpg");
        Activity pdf = open(intent, pdfClass);
        for (int i = 0; i < 100 && shadowOf(pdf).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        File f = new File(Environment.getExternalStorageDirectory(), (jpg ? "saved_images/" : "") + fileName);
        assertTrue(f.getPath(), f.exists());
        try { java.nio.file.Files.copy(f.toPath(), new File("/tmp/issue10out/" + fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING); } catch (Exception e) { throw new RuntimeException(e); } // DEBUG
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(jpg ? "image/jpeg" : "application/pdf", view.getType());
        return f;
    }

    static BufferedImage page(File pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            PDResources res = doc.getPage(0).getResources();
            return ((PDImageXObject) res.getXObject(res.getXObjectNames().iterator().next())).getImage();
        }
    }

    // True when a table cell of the PDF page shows exactly this text, right-aligned at x on the baseline y
    // at the table's font size 9.
    static boolean shows(BufferedImage page, String text, int x, int y) {
        Bitmap b = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(9);
        p.setTextAlign(Paint.Align.RIGHT);
        new Canvas(b).drawText(text, x, y, p);
        for (int i = x - 63; i <= x + 3; i++) {
            for (int j = y - 8; j <= y + 3; j++) {
                if ((b.getPixel(i, j) & 0xFFFFFF) != (page.getRGB(i, j) & 0xFFFFFF)) { System.out.println("DEBUG " + page.getWidth() + "x" + page.getHeight() + " at " + i + "," + j + " " + Integer.toHexString(b.getPixel(i, j)) + " vs " + Integer.toHexString(page.getRGB(i, j))); return false; }
            }
        }
        return true;
    }
}
