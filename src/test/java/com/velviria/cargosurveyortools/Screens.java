package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Helpers the test classes share: starting screens, dialogs, lists, files and the database.
final class Screens {

    /** Mail addresses and a mail app, the AsyncTask run inline, FileProvider's cache cleared. */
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
        clearFileProviderCache();
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own storage folder. */
    static void clearFileProviderCache() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** MainActivity -> menu pdfreports -> PdfReports ("Standard") -> row -> the report list. */
    static <T extends Activity> T reportList(int row, Class<T> tvc) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdfreports);
        PdfReports reports = start(shadowOf(main).getNextStartedActivity(), PdfReports.class);
        button(AlertDialog.BUTTON_POSITIVE);
        shadowOf((ListView) reports.findViewById(R.id.list)).performItemClick(row);
        return start(shadowOf(reports).getNextStartedActivity(), tvc);
    }

    /** The started screen, built; then a frame passes, so it is laid out before the user touches it. */
    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        T a = open(intent, expected);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return a;
    }

    /** The started screen, built, with no idling after it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent, Class<?> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<T>) expected, intent).setup().get();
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

    /** Types text, key by key, into the dialog's EditText and presses its positive button. */
    static void answerName(String name) {
        EditText input = edit(dialog().getWindow().getDecorView());
        for (char c : name.toCharArray()) input.append(String.valueOf(c));
        button(AlertDialog.BUTTON_POSITIVE);
    }

    static EditText edit(View v) {
        return find(v, EditText.class);
    }

    /** The first view of the type in v's tree, depth first. */
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V e = find(((ViewGroup) v).getChildAt(i), type);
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

    /** Picks item (array othercontextmenu: 0 Edit 1 Delete 2 Copy 3 New 4 View) on row pos. */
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

    /** The report settings' logo picture, by its file path. */
    static void setLogo(String path) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("logoview", path).apply();
    }

    static int pdfPages(File f) throws Exception {
        try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.Loader.loadPDF(f)) {
            return d.getNumberOfPages();
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Keys text in one key at a time, as the fields with a one-key input filter need. */
    static void keys(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText("");
        for (char c : text.toCharArray()) e.append(String.valueOf(c));
    }

    /** The viewer the *Pdf screen opened, of the type, returns to it. */
    static void viewerReturns(Activity pdf, String type) {
        Intent viewer = shadowOf(pdf).getNextStartedActivityForResult().intent;
        assertEquals(type, viewer.getType());
        shadowOf(pdf).receiveResult(viewer, Activity.RESULT_OK, null);
        idle();
    }

    /** After the viewer: the e-mail offer accepted, the mail intent with mail1..mail4. */
    static Intent mail(Activity pdf) {
        button(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("[to1@ship.test, to2@ship.test]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("[cc1@ship.test, cc2@ship.test]", java.util.Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_CC)));
        return mail;
    }

    /** After the viewer: e-mail declined, CSV export accepted, CSV e-mailed with the subject; the mail intent. */
    static Intent csvMailed(Activity pdf, String csvName, String subject) {
        button(AlertDialog.BUTTON_NEGATIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        File csv = ext(csvName);
        assertTrue(csv.getName(), csv.exists());
        button(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(pdf).getNextStartedActivity();
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }
}
