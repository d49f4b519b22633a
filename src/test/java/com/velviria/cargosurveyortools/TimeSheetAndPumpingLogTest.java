package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Time sheets and pumping logs, each job run from MainActivity -> PdfReports -> report list.
@RunWith(RobolectricTestRunner.class)
public class TimeSheetAndPumpingLogTest {

    @Before
    public void setUp() {
        prepare();
    }

    static void prepare() {
        // The *Pdf screens build their report in an AsyncTask: run it on the calling thread,
        // its onPostExecute then comes with the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("mail1", "to1@ship.test").putString("mail2", "to2@ship.test")
                .putString("mail3", "cc1@ship.test").putString("mail4", "cc2@ship.test")
                .putString("companyhdr", "ACME Surveys").apply();
        // A mail app, so the e-mail intents resolve.
        ComponentName mail = new ComponentName("org.test.mail", "org.test.mail.Compose");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
        // FileProvider keeps its roots in a static cache, while each test has its own storage folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    // ---------- shared helpers ----------

    /** MainActivity -> menu pdfreports -> PdfReports ("Standard") -> row -> the report list. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T reportList(int row, Class<T> tvc) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = start(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        button(AlertDialog.BUTTON_POSITIVE);
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(row);
        return start(shadowOf(reports).getNextStartedActivity(), tvc);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(expected, intent).setup().get();
        // A frame passes, so the screen is laid out before the user touches it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Types text, key by key, into the name dialog now shown and presses its positive button. */
    static void answerName(String name) {
        EditText input = edit(dialog().getWindow().getDecorView());
        for (char c : name.toCharArray()) input.append(String.valueOf(c));
        button(AlertDialog.BUTTON_POSITIVE);
    }

    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The "Create new entry" row of an empty report list, then the name dialog. */
    static void createFirst(Activity tvc, String name) {
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        idle();
        answerName(name);
    }

    /** Picks item (array othercontextmenu) of the context menu on row pos of the list. */
    static void contextItem(Activity tvc, int pos, int item) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
        tvc.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(list.getAdapter().getItem(i).toString());
        return r;
    }

    static File ext(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("Ships.db", Context.MODE_PRIVATE, null);
    }

    static void setExportFormat(String format) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ExportFormat", format).apply();
    }

    /** The viewer the *Pdf screen opened returns; the screen asks to e-mail; OK; the mail intent. */
    static Intent viewThenMail(Activity pdf, String type) {
        Intent viewer = shadowOf(pdf).getNextStartedActivityForResult().intent;
        assertEquals(type, viewer.getType());
        shadowOf(pdf).receiveResult(viewer, Activity.RESULT_OK, null);
        idle();
        button(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("[to1@ship.test, to2@ship.test]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("[cc1@ship.test, cc2@ship.test]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_CC)));
        return mail;
    }

    /** Viewer returns, e-mail declined, CSV export accepted, CSV e-mailed: returns the CSV text. */
    static String csvThenMail(Activity pdf, String csvName, String subject) throws Exception {
        Intent viewer = shadowOf(pdf).getNextStartedActivityForResult().intent;
        shadowOf(pdf).receiveResult(viewer, Activity.RESULT_OK, null);
        idle();
        button(AlertDialog.BUTTON_NEGATIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        File csv = ext(csvName);
        assertTrue(csv.getName(), csv.exists());
        button(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(pdf).getNextStartedActivity();
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(csv.getName(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        return new String(Files.readAllBytes(csv.toPath()));
    }

    static int pdfPages(File f) throws Exception {
        try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.Loader.loadPDF(f)) {
            return d.getNumberOfPages();
        }
    }

    // ---------- time sheets ----------

    /** A time sheet "Voyage A" with two events dated in the editor, reached from its list. */
    private TimeSheetsTvc timeSheetWithTwoEvents() {
        TimeSheetsTvc tvc = reportList(3, TimeSheetsTvc.class);
        createFirst(tvc, "Voyage A");
        assertEquals(List.of("Voyage_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        assertEquals("End Of Passage,", rows(entries).get(0));
        enterEvent(entries, 1, "Dropped Anchor", 5, 7, 40);   // row 2, 3-05-2024 07:40
        enterEvent(entries, 0, "End Of Passage", 5, 6, 15);   // row 1, 3-05-2024 06:15
        return tvc;
    }

    private static void enterEvent(TimeSheetEntryList entries, int pos, String event, int day, int hour, int min) {
        shadowOf((ListView) entries.findViewById(R.id.list)).performItemClick(pos);
        Intent toEditor = shadowOf(entries).getNextStartedActivityForResult().intent;
        TimeSheetEntryEditor editor = start(toEditor, TimeSheetEntryEditor.class);
        ((EditText) editor.findViewById(R.id.txtTitle)).setText(event);
        ((android.widget.DatePicker) editor.findViewById(R.id.pvDate)).updateDate(2024, 2, day);
        android.widget.TimePicker time = editor.findViewById(R.id.pvTime);
        time.setHour(hour);
        time.setMinute(min);
        editor.findViewById(R.id.btnOk).performClick();
        shadowOf(entries).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void timeSheetNewEntriesAreStoredAndListed() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        assertEquals("End Of Passage,3-05-2024 06:15", rows(entries).get(0));
        assertEquals("Dropped Anchor,3-05-2024 07:40", rows(entries).get(1));
    }

    @Test
    public void timeSheetEntryEditedFromTheEntryListContextMenu() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        contextItem(entries, 1, 0);
        TimeSheetEntryEditor editor = start(shadowOf(entries).getNextStartedActivity(), TimeSheetEntryEditor.class);
        EditText title = editor.findViewById(R.id.txtTitle);
        assertEquals("Dropped Anchor", title.getText().toString());
        title.setText("Anchored");
        editor.findViewById(R.id.btnOk).performClick();
        assertEquals("Anchored,3-05-2024 07:40",
                ShipDataInterface.returnTimeSheetData(null, db(), "Voyage_ATRX").get(1));
    }

    @Test
    public void timeSheetCopiedWithItsEntriesThenDeleted() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 2);
        answerName("Copy B");
        assertEquals(List.of("Copy_B", "Voyage_A"), rows(tvc));
        assertEquals(ShipDataInterface.returnTimeSheetData(null, db(), "Voyage_ATRX"),
                ShipDataInterface.returnTimeSheetData(null, db(), "Copy_BTRX"));

        contextItem(tvc, 0, 1);
        assertEquals("Delete Copy_B?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Create new entry"), rows(tvc));
    }

    @Test
    public void timeSheetPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        File file = ext("TimeSheet-Voyage_ATRX.pdf");
        assertEquals(1, pdfPages(file));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Time Sheet Report (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void timeSheetJpgViewedAndMailed() {
        setExportFormat("Jpg");
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        assertTrue(ext("saved_images/TimeSheet-Voyage_ATRX.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Time Sheet Report (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void timeSheetCsvExportedInTimeOrderAndMailed() throws Exception {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        String csv = csvThenMail(pdf, "TimeSheet-Voyage_ATRX.csv", "Exported Time Sheet (CSV file)");
        assertEquals("\"\",\"\"\n\"3-05-2024 06:15\",\"End Of Passage\"\n\"3-05-2024 07:40\",\"Dropped Anchor\"\n", csv);
    }

    @Test
    public void timeSheetEditorClearsDatesDropsCommasAndReportSortsByDate() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        enterEvent(entries, 2, "NOR tendered", 5, 7, 5);
        shadowOf((ListView) entries.findViewById(R.id.list)).performItemClick(0);
        Intent toEditor = shadowOf(entries).getNextStartedActivityForResult().intent;
        TimeSheetEntryEditor editor = start(toEditor, TimeSheetEntryEditor.class);
        ((EditText) editor.findViewById(R.id.txtTitle)).setText("End, of passage");
        editor.findViewById(R.id.btnClear).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        editor.findViewById(R.id.btnOk).performClick();
        shadowOf(entries).receiveResult(toEditor, Activity.RESULT_OK, null);
        assertEquals("End  of passage,", rows(entries).get(0));

        // Only dated entries reach the report, sorted by their date text.
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        assertEquals(List.of("3-05-2024 07:05", "NOR tendered", "3-05-2024 07:40", "Dropped Anchor"), pdf.reportValues);
    }

    // ---------- pumping logs ----------

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Back on a screen that is not the task's root finishes it (a screen built alone is a root). */
    static void back(Activity a) {
        a.finish();
        idle();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The editor's date button: date dialog, then time dialog, both accepted. */
    /** Keys text in one key at a time, as the fields with a one-key input filter need. */
    static void keys(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText("");
        for (char c : text.toCharArray()) e.append(String.valueOf(c));
    }

    private static void pickLogTime(PumpingLogEditor editor, int day, int hour, int min) {
        editor.findViewById(R.id.btnShowDatePicker).performClick();
        ((android.widget.DatePicker) shadowOf(dialog()).getView()).updateDate(2024, 2, day);
        button(AlertDialog.BUTTON_POSITIVE);
        android.widget.TimePicker time = (android.widget.TimePicker) shadowOf(dialog()).getView();
        time.setHour(hour);
        time.setMinute(min);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    private static void logRow(PumpingLogEditor editor, int day, int hour, String rpm, String px, String rate, String note) {
        pickLogTime(editor, day, hour, 0);
        type(editor, R.id.txtRpm1, rpm);
        type(editor, R.id.txtPx1, px);
        type(editor, R.id.txtMan1Px, "9.5");
        type(editor, R.id.txtRate, rate);
        type(editor, R.id.tvNote, note);
    }

    /** A pumping log "Jetty A" with two rows entered in its editor (left with Back, which saves). */
    private PumpingLogTvc pumpingLogWithTwoRows() {
        PumpingLogTvc tvc = reportList(4, PumpingLogTvc.class);
        createFirst(tvc, "Jetty A");
        assertEquals(List.of("Jetty_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        type(editor, R.id.txtShip, "MT Aurora");
        type(editor, R.id.txtCargo, "Gasoil");
        logRow(editor, 5, 8, "1200", "8.5", "950", "Start");
        ((android.widget.Spinner) editor.findViewById(R.id.pvEntries)).setSelection(1);
        idle();
        logRow(editor, 5, 9, "1250", "9.0", "1010", "Full rate");
        editor.findViewById(R.id.scRateUnits).performClick();
        back(editor);
        return tvc;
    }

    private static List<String> logData(String table, int row) {
        return ShipDataInterface.returnPLXData(null, db(), table, row);
    }

    @Test
    public void pumpingLogNewRowsAreStored() {
        pumpingLogWithTwoRows();
        assertEquals(List.of("3-05-2024 08:00", "1200", "8.5", "", "", "", "", "9.5", "", "", "950", "Start",
                "MT Aurora", "", "", "Gasoil", "M³/hr"), logData("Jetty_APLX", 1));
        assertEquals(List.of("3-05-2024 09:00", "1250", "9.0", "", "", "", "", "9.5", "", "", "1010", "Full rate",
                "MT Aurora", "", "", "Gasoil", "Bbls/hr"), logData("Jetty_APLX", 2));
    }

    @Test
    public void pumpingLogEditedRowKeptAndCancelDiscards() {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        assertEquals("1200", text(editor, R.id.txtRpm1));
        assertEquals("MT Aurora", text(editor, R.id.txtShip));
        type(editor, R.id.txtRate, "975");
        back(editor);
        assertEquals("975", logData("Jetty_APLX", 1).get(10));

        contextItem(tvc, 0, 0);
        editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        type(editor, R.id.txtRate, "1");
        editor.findViewById(R.id.btnCancel).performClick();
        assertEquals("975", logData("Jetty_APLX", 1).get(10));
    }

    @Test
    public void pumpingLogCopiedWithItsRowsThenDeleted() {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 2);
        answerName("Jetty B");
        assertEquals(List.of("Jetty_A", "Jetty_B"), rows(tvc));
        assertEquals(logData("Jetty_APLX", 2), logData("Jetty_BPLX", 2));

        contextItem(tvc, 1, 1);
        assertEquals("Delete Jetty_B?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Jetty_A"), rows(tvc));
    }

    @Test
    public void pumpingLogPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        assertEquals(1, pdfPages(ext("Pumping Log-Jetty_APLX-.pdf")));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Pumping Log (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pumpingLogJpgViewedAndMailed() {
        setExportFormat("Jpg");
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        assertTrue(ext("saved_images/Pumping Log-Jetty_APLX-.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Pumping Log (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pumpingLogCsvHasTheDatedRowsAndIsMailed() throws Exception {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        String[] csv = csvThenMail(pdf, "Pumping Log-Jetty_APLX-.csv", "Exported Pumping Log (CSV file)").split("\n");
        assertEquals(3, csv.length);
        assertTrue(csv[0], csv[0].startsWith("\"datetime\",\"rpm1\""));
        assertEquals("\"3-05-2024 09:00\",\"1250\",\"9.0\",\"x\",\"x\",\"x\",\"x\",\"9.5\",\"x\",\"x\",\"1010\","
                + "\"Full rate\",\"MT Aurora\",\"x\",\"x\",\"Gasoil\",\"Bbls/hr\"", csv[2]);
    }

    @Test
    public void pumpingLogEditorTurnsDecimalCommasIntoPoints() {
        PumpingLogTvc tvc = reportList(4, PumpingLogTvc.class);
        createFirst(tvc, "Jetty C");
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        type(editor, R.id.txtPx1, "8,5");
        type(editor, R.id.tvNote, "slow, then full");
        back(editor);
        assertEquals("8.5", logData("Jetty_CPLX", 1).get(2));
        assertEquals("slow  then full", logData("Jetty_CPLX", 1).get(11));
    }
}
