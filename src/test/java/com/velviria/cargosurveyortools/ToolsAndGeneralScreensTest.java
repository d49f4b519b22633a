/*
 * Robolectric tests that drive the wedge, bottom-lines, settings, report-settings, rating-prompt,
 * About and pre-cargo screens the way a user reaches them. A main activity is built, a menu item
 * is clicked, and the started intent is turned into the next screen by Screens.start. Text is
 * typed one character at a time so each screen's input filters and text watchers run. Dialogs are
 * answered through their positive button followed by a short looper idle. Results are checked on
 * the screen, in the default SharedPreferences, in the database opened by Screens.db, and in files
 * written to external storage.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.db;
import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.start;
import static com.velviria.cargosurveyortools.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Wedge, bottom lines, settings, report settings, rating prompt, About, pre-cargo matrix,
// each started from MainActivity as the app joins the screens.
@RunWith(RobolectricTestRunner.class)
public class ToolsAndGeneralScreensTest {

    /**
     * The application context shared by every helper and assertion in the class.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preference store that the screens read and write. Tests seed it before launching
     * a screen and read it back after Back or finish().
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The bottom-lines screens keep their record in statics, which outlive one test.
        BottomLinesClass.tableName = "";
        // The collection is emptied in place, so whatever holds it sees an empty record at the
        // start of each test.
        BottomLinesClass.volumes.clear();
        // Blank line grades and unticked full boxes make the deduction totals in each test depend
        // only on what that test enters.
        BottomLinesClass.line1Grade = BottomLinesClass.line2Grade = BottomLinesClass.line3Grade = "";
        BottomLinesClass.line1Full = BottomLinesClass.line2Full = BottomLinesClass.line3Full = false;
        // The assign-grades screen keeps its selected tank in a static too. Emptying it lets the
        // spinner picks by position start from the same state every time.
        AssignGradesToTanksClass.selTank = "";
    }

    // ---------------------------------------------------------------- wedge

    @Test
    public void wedgeIsRecalculatedAsTypedSavedOnBackAndClearedFromMenu() {
        // The expected values below treat the dip as centimetres (5 -> 0.05 m) and the other
        // lengths as metres.
        WedgeClass w = menu(main(), R.id.wedge, WedgeClass.class);
        // enter empties the field and then types key by key, so the wedge is recalculated on each
        // keystroke, not only at the end.
        enter(w, R.id.txtDistABH, "10");
        enter(w, R.id.txtLBP, "100");
        enter(w, R.id.txtTrim, "1");
        enter(w, R.id.txtDip, "5");
        enter(w, R.id.txtRefHeight, "15");
        enter(w, R.id.txtTankWidth, "10");
        enter(w, R.id.txtTankLength, "20");
        // By hand: bottom slope tan(a) = trim/LBP = 0.01. The plumb tape from a 15 m pipe lands
        // 15 * 0.01 = 0.15 m aft of the pipe, 9.85 m from the aft bulkhead, so the depth at the
        // bulkhead is 0.05 + 9.85 * 0.01 = 0.1485 m and the wetted bottom is 0.1485 / 0.01 = 14.85 m.
        // The wedge is a triangular prism: 1/2 * 0.1485 * 14.85 * 10 = 11.026 m3.
        assertEquals("11.026", text(w, R.id.txtWedgeVolume));
        // The wedge length is the wetted bottom from the aft bulkhead, rounded to two decimals.
        assertEquals("14.85", text(w, R.id.txtWedgeLength));
        // The verdict label is filled whenever all inputs are present, whether or not the formula
        // applies.
        assertEquals("Wedge formula is applicable", text(w, R.id.lblWarning));

        // Retyping the dip recalculates at once: 0.06 + 0.0985 = 0.1585 m deep, 15.85 m long,
        // 1/2 * 0.1585 * 15.85 * 10 = 12.561 m3.
        enter(w, R.id.txtDip, "6");
        assertEquals("12.561", text(w, R.id.txtWedgeVolume));
        assertEquals("15.85", text(w, R.id.txtWedgeLength));

        // From the tank table: the table volume scaled by depth at the bulkhead over the bottom
        // rise across the tank (20 * 0.01 = 0.2 m): 30 * 0.1585 / 0.2 = 23.775 m3.
        w.findViewById(R.id.scTableOrDimensions).performClick();
        enter(w, R.id.txtTableVolume, "30");
        assertEquals("23.775", text(w, R.id.txtWedgeVolume));
        // Switching back restores the dimension-based result, which the following steps rely on.
        w.findViewById(R.id.scTableOrDimensions).performClick();

        // A wedge longer than the tank: the formula does not apply and no result is shown.
        enter(w, R.id.txtTankLength, "15");
        // The wedge would be 15.85 m long, which exceeds the 15 m tank, so the verdict flips.
        assertEquals("Wedge formula not applicable", text(w, R.id.lblWarning));
        assertEquals("", text(w, R.id.txtWedgeVolume));
        // Restoring 20 m brings the volume back, so the verdict and result are recomputed from the
        // current fields rather than latched.
        enter(w, R.id.txtTankLength, "20");
        assertEquals("12.561", text(w, R.id.txtWedgeVolume));

        // An emptied field blanks the result at the next keystroke; a letter is not accepted.
        ((EditText) w.findViewById(R.id.txtLBP)).setText("");
        // With the LBP empty, the trim keystrokes still trigger a recalculation. It blanks the
        // result instead of dividing by a missing value.
        enter(w, R.id.txtTrim, "1x");
        assertEquals("1", text(w, R.id.txtTrim));
        assertEquals("", text(w, R.id.txtWedgeVolume));
        // The LBP is refilled so that the values saved on Back form a complete set for the
        // reopened screen.
        enter(w, R.id.txtLBP, "100");

        // Back stores each field under a preference key named after its view id, as the txtDip
        // check shows.
        w.onBackPressed();
        assertEquals("6", prefs.getString("txtDip", ""));
        // A fresh screen reloads the saved fields and shows the result at once, without any
        // typing.
        WedgeClass again = menu(main(), R.id.wedge, WedgeClass.class);
        assertEquals("12.561", text(again, R.id.txtWedgeVolume));
        // Clear all also empties the table volume, although the screen is in dimensions mode.
        shadowOf(again).clickMenuItem(R.id.clearall);
        for (int id : new int[]{R.id.txtDistABH, R.id.txtLBP, R.id.txtTrim, R.id.txtDip, R.id.txtRefHeight,
                R.id.txtTankWidth, R.id.txtTankLength, R.id.txtTableVolume}) {
            assertEquals("", text(again, id));
        }

        // Imperial: the same kind of tank in feet,inches. By hand in feet: slope 3/330, depth at
        // the bulkhead 2/12 + (33 - 50 * 3/330) * 3/330 = 0.4625 ft, volume
        // 1/2 * 33 * 0.4625^2 * 330/3 = 388.3 ft3 = 69.2 bbl, 0.4625 * 330/3 = 50.9 ft long. The
        // screen reads each field as metres rounded to 1 mm (the dip 0.0508 -> 0.051 m): 69.36 bbl.
        again.findViewById(R.id.scMetricImperial).performClick();
        // The same seven dimension fields in entry order, reused by the imperial part and the next
        // test.
        int[] dims = {R.id.txtDistABH, R.id.txtLBP, R.id.txtTrim, R.id.txtDip, R.id.txtRefHeight,
                R.id.txtTankWidth, R.id.txtTankLength};
        // Entries are feet,inches. "33,0" is 33 ft 0 in and "0,2" is 0 ft 2 in, so only the dip
        // carries inches.
        String[] feet = {"33,0", "330,0", "3,0", "0,2", "50,0", "33,0", "66,0"};
        for (int i = 0; i < dims.length; i++) enter(again, dims[i], feet[i]);
        // The length is shown as feet and inches, 50 ft 11.5 in, because the result comes from the
        // values rounded to the millimetre.
        assertEquals(Arrays.asList("69.36", "50, 11.5"),
                Arrays.asList(text(again, R.id.txtWedgeVolume), text(again, R.id.txtWedgeLength)));
        // Back saves the unit switch along with the raw text of every field.
        again.onBackPressed();
        // Reopened: imperial labels and hints over the values as typed, not converted again.
        WedgeClass imperial = menu(main(), R.id.wedge, WedgeClass.class);
        // Both result labels and the hints of the input fields switch to imperial units when the
        // screen is reopened.
        assertEquals(Arrays.asList("Wedge Volume(Bbls)", "Wedge Length(Ft,ins)", "Ft,ins", "Ft,ins"),
                Arrays.asList(text(imperial, R.id.lblWedgeVolume), text(imperial, R.id.lblWedgeLength),
                        ((EditText) imperial.findViewById(R.id.txtDip)).getHint().toString(),
                        ((EditText) imperial.findViewById(R.id.txtLBP)).getHint().toString()));
        for (int i = 0; i < dims.length; i++) assertEquals(feet[i], text(imperial, dims[i]));
        assertEquals(Arrays.asList("69.36", "50, 11.5"),
                Arrays.asList(text(imperial, R.id.txtWedgeVolume), text(imperial, R.id.txtWedgeLength)));
        // Whole feet without ",0" (or as decimal feet) are the same lengths, not ten times longer.
        String[] whole = {"33", "330", "3", "0,2", "50.0", "33", "66"};
        for (int i = 0; i < dims.length; i++) enter(imperial, dims[i], whole[i]);
        // Bare feet and decimal feet give the same result as the feet,inches form, so all three
        // notations are parsed to the same metres.
        assertEquals(Arrays.asList("69.36", "50, 11.5"),
                Arrays.asList(text(imperial, R.id.txtWedgeVolume), text(imperial, R.id.txtWedgeLength)));
    }

    /**
     * Edits made through the Editable, as a backspace does, must update the result just as typing
     * does.
     */
    @Test
    public void wedgeFollowsDeletedDigitsAndClearAll() {
        WedgeClass w = menu(main(), R.id.wedge, WedgeClass.class);
        int[] dims = {R.id.txtDistABH, R.id.txtLBP, R.id.txtTrim, R.id.txtDip, R.id.txtRefHeight,
                R.id.txtTankWidth, R.id.txtTankLength};
        // Width 100 m instead of 10 m makes the wedge ten times that of the first test: 1/2 *
        // 0.1485 * 14.85 * 100 = 110.261 m3.
        String[] values = {"10", "100", "1", "5", "15", "100", "20"};
        for (int i = 0; i < dims.length; i++) enter(w, dims[i], values[i]);
        assertEquals("110.261", text(w, R.id.txtWedgeVolume));
        // Backspace on the width, 100 -> 10 m: the wedge of the first test, 11.026 m3.
        Editable width = ((EditText) w.findViewById(R.id.txtTankWidth)).getText();
        // Deleting the last character, rather than calling setText, is the path a keyboard
        // backspace takes.
        width.delete(width.length() - 1, width.length());
        assertEquals("11.026", text(w, R.id.txtWedgeVolume));
        // The dip deleted: no wedge, no result and no verdict.
        Editable dip = ((EditText) w.findViewById(R.id.txtDip)).getText();
        // Clearing the dip entirely blanks the verdict as well, unlike the not-applicable case,
        // which keeps a verdict.
        dip.delete(0, dip.length());
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(w, R.id.txtWedgeVolume),
                text(w, R.id.txtWedgeLength), text(w, R.id.lblWarning)));
        enter(w, R.id.txtDip, "5");
        assertEquals("11.026", text(w, R.id.txtWedgeVolume));
        // Clear all blanks both outputs and the verdict along with the inputs.
        shadowOf(w).clickMenuItem(R.id.clearall);
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(w, R.id.txtWedgeVolume),
                text(w, R.id.txtWedgeLength), text(w, R.id.lblWarning)));
    }

    // ---------------------------------------------------------------- bottom lines

    @Test
    @Config(qualifiers = "w320dp")
    public void bottomLinesNewRecordWithSectionsAndGradesGivesDeductions() {
        // The note shown on entry appears because dontshowagainBottomLines is not set in this
        // test.
        BottomLinesClass bl = menu(main(), R.id.bottomlines, BottomLinesClass.class);
        pressOk(); // start-up note
        // The new-record dialog asks for a name. The OK press after typing creates the record.
        bl.findViewById(R.id.btnNewBottomLinesSet).performClick();
        type(dialogInput(), "North Sea");
        pressOk();
        // The space in the typed name becomes an underscore in the shown file name.
        assertEquals("Filename: North_Sea", text(bl, R.id.tvRecordName));
        // The database table name is the file name with the BLX suffix appended.
        assertEquals("North_SeaBLX", BottomLinesClass.tableName);

        type((EditText) bl.findViewById(R.id.etGrade1), "ULSD");
        type((EditText) bl.findViewById(R.id.etGrade2), "Gasoline");
        // Position 1 of the line-grade spinner is the first typed grade. pick idles so that the
        // selection listener runs.
        pick(bl.findViewById(R.id.spLine1Grade), 1);                   // line 1 carries ULSD ...
        bl.findViewById(R.id.cbL1).performClick();                       // ... and is full

        // The section-quantities screen is started for a result. The test builds it from the
        // recorded intent and hands its result back by hand through receiveResult.
        bl.findViewById(R.id.btnSetSectionQuantities).performClick();
        Intent req = shadowOf(bl).getNextStartedActivity();
        SetSectionLineQtiesClass sq = start(req, SetSectionLineQtiesClass.class);
        type((EditText) sq.findViewById(R.id.et01PL1), "2");
        type((EditText) sq.findViewById(R.id.et01PL2), "1x");          // the letter is refused
        type((EditText) sq.findViewById(R.id.et01CL1), "3");
        type((EditText) sq.findViewById(R.id.et01CL3), "4");
        assertEquals("1", text(sq, R.id.et01PL2));
        // Back sets the result intent that carries the typed section volumes back to the
        // bottom-lines screen.
        sq.onBackPressed();
        shadowOf(bl).receiveResult(req, Activity.RESULT_OK, shadowOf(sq).getResultIntent());

        bl.findViewById(R.id.btnAssignGradeToTanks).performClick();
        req = shadowOf(bl).getNextStartedActivity();
        AssignGradesToTanksClass ag = start(req, AssignGradesToTanksClass.class);
        Spinner tanks = ag.findViewById(R.id.spTank);
        // Spinner positions are used as they stand. Position 1 and position 9 are tanks 1P and 1C
        // here.
        pick(tanks, 1);                                                 // 1P
        ag.findViewById(R.id.rb1).performClick();                       // ULSD
        pick(tanks, 9);                                                 // 1C
        ag.findViewById(R.id.rb2).performClick();                       // Gasoline
        // Back returns the tank-to-grade assignments made by the two radio clicks.
        ag.onBackPressed();
        shadowOf(bl).receiveResult(req, Activity.RESULT_OK, shadowOf(ag).getResultIntent());

        // By hand: tank 1P (ULSD) has 2 m3 of line 1 and 1 m3 of line 2 in its tables. Line 1 is
        // full of its own grade, line 2 is empty: -1. Tank 1C (Gasoline) holds 3 m3 of line 1
        // (full of ULSD) and 4 m3 of empty line 3: -3 - 4 = -7 for Gasoline, and the 3 m3 of
        // ULSD under 1C go to ULSD: -1 + 3 = +2.
        assertEquals("2.00", text(bl, R.id.tvGrade1));
        assertEquals("-7.00", text(bl, R.id.tvGrade2));
        // On a 320-dp-wide screen each grade name field keeps most of its row beside the total.
        idle();
        View name = bl.findViewById(R.id.etGrade1);
        // The failure message carries the measured width in pixels.
        assertTrue(name.getWidth() + " px", name.getWidth() > ((View) name.getParent()).getWidth() / 2);

        // Back writes the whole screen into row 1 of the record's table.
        bl.onBackPressed(); // saves row 1 of North_SeaBLX
        SQLiteDatabase db = db();
        android.database.Cursor c = db.rawQuery(
                "SELECT grade1, line1grade, line1full, gradefor1c, vol1pl1, vol1cl3 FROM North_SeaBLX WHERE _id = 1", null);
        assertTrue(c.moveToFirst());
        // The full tick is stored as "1", and section volumes are stored as the text typed.
        assertEquals(Arrays.asList("ULSD", "ULSD", "1", "Gasoline", "2", "4"), Arrays.asList(c.getString(0),
                c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        c.close();
        db.close();
    }

    @Test
    public void bottomLinesOpenCopyDeleteExportAndEmail() throws Exception {
        // The note is suppressed so that the first pressOk below answers the copy dialog. mail1
        // becomes the e-mail recipient later.
        prefs.edit().putBoolean("dontshowagainBottomLines", true).putString("mail1", "chief@ship.example").commit();
        SQLiteDatabase db = db();
        // The record table is created and seeded directly in the database, bypassing the
        // new-record dialog.
        ShipDataInterface.CreateBottomLinesTemplate(app, db, "North_SeaBLX");
        ContentValues v = new ContentValues();
        v.put("grade1", "ULSD");
        v.put("grade2", "Gasoline");
        v.put("grade5", "Paraxylene");
        v.put("line1grade", "ULSD");
        v.put("gradefor1p", "ULSD");
        v.put("gradefor1c", "Gasoline");
        v.put("vol1pl1", "2");
        v.put("vol1cl1", "3");
        db.update("North_SeaBLX", v, "_id = ?", new String[]{"1"});
        // The handle is closed before the screen opens the database itself.
        db.close();

        BottomLinesClass bl = menu(main(), R.id.bottomlines, BottomLinesClass.class);
        bl.findViewById(R.id.btnLoadLinesRecord).performClick();
        Intent req = shadowOf(bl).getNextStartedActivity();
        OpenBottomLinesRecord open = start(req, OpenBottomLinesRecord.class);
        ListView list = open.findViewById(R.id.list);
        // The open screen lists record names without the BLX suffix.
        assertEquals(Arrays.asList("North_Sea"), open.results);

        // Context item ids drive the actions here: 2 copies, 1 deletes, 0 loads, each at the given
        // list position.
        open.onContextItemSelected(contextItem(2, 0));                  // copy
        type(dialogInput(), "Baltic");
        pressOk();
        // The copy is a separate table, listed alongside the original.
        assertEquals(Arrays.asList("Baltic", "North_Sea"), open.results);

        shadowOf(list).performItemClick(0);
        open.onContextItemSelected(contextItem(1, 0));                  // delete Baltic
        pressOk();
        assertEquals(Arrays.asList("North_Sea"), open.results);

        shadowOf(list).performItemClick(0);
        open.onContextItemSelected(contextItem(0, 0));                  // load
        // Loading finishes the list screen with a result, which is delivered to the bottom-lines
        // screen by hand.
        shadowOf(bl).receiveResult(req, Activity.RESULT_OK, shadowOf(open).getResultIntent());
        assertEquals("Filename: North_Sea", text(bl, R.id.tvRecordName));
        assertEquals("Gasoline", text(bl, R.id.etGrade2));
        // Line 1 not full: each tank loses its own section, 1P -2 (ULSD), 1C -3 (Gasoline).
        assertEquals("-2.00", text(bl, R.id.tvGrade1));
        assertEquals("-3.00", text(bl, R.id.tvGrade2));
        // Line 1 full of ULSD: 1P keeps its 2, and the 3 under 1C move from Gasoline to ULSD.
        bl.findViewById(R.id.cbL1).performClick();
        // ULSD is 0 for 1P plus the 3 m3 moved from under 1C, giving 3.00. Gasoline still loses 3.
        assertEquals("3.00", text(bl, R.id.tvGrade1));
        assertEquals("-3.00", text(bl, R.id.tvGrade2));

        // Export writes a CSV with a header line and one data line to the external storage root,
        // named after the record.
        bl.findViewById(R.id.btnExportBottomLines).performClick();
        File csv = new File(Environment.getExternalStorageDirectory(), "BottomLinesRecord -North_Sea.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"shipName\",\"grade1\",\"grade2\""));
        // The shipName column holds the table name, including its BLX suffix.
        assertTrue(lines.get(1), lines.get(1).startsWith("\"North_SeaBLX\",\"ULSD\",\"Gasoline\",\"x\""));

        // Exporting again asks before overwriting, then offers the file by e-mail.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        Screens.clearFileProviderCache();
        // The CSV from the first export still exists, so an overwrite confirmation comes first.
        bl.findViewById(R.id.btnExportBottomLines).performClick();
        assertEquals("Entry exists, overwrite?", shadowOf(dialog()).getTitle().toString());
        pressOk();
        // Only after the overwrite is confirmed does the e-mail question follow.
        assertEquals("Do you want to send exported file by email?", shadowOf(dialog()).getTitle().toString());
        pressOk();
        Intent sent = shadowOf(bl).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The recipient comes from the mail1 preference set at the start of the test.
        assertEquals("chief@ship.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is the FileProvider content URI of the CSV under the app's provider
        // authority, not a file path.
        assertEquals(androidx.core.content.FileProvider.getUriForFile(bl, "com.velviria.cargosurveyortools.provider", csv),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read-permission flag lets the receiving mail app open that content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The exported record is imported again as a new table, picked in the file chooser.
        db = db();
        // The row is captured before the table is dropped, so the import can be compared column by
        // column.
        List<String> exported = firstRow(db, "North_SeaBLX");
        db.execSQL("DROP TABLE North_SeaBLX");
        bl.findViewById(R.id.btnImportBottomLines).performClick();
        ImportBottomLinesRecord importer = start(shadowOf(bl).getNextStartedActivity(), ImportBottomLinesRecord.class);
        CsvImportTest.pick("BottomLinesRecord -North_Sea.csv");
        // The import screen finishes by itself once a file has been chosen and read.
        assertTrue(importer.isFinishing());
        // The imported table recreates row 1 exactly, column for column.
        assertEquals(exported, firstRow(db(), "North_SeaBLX"));

        // A new entry titled "North Sea" is that same table: the user is asked before it is reused,
        // and OK starts it again blank and open.
        bl.findViewById(R.id.btnNewBottomLinesSet).performClick();
        // The typed name maps to the existing North_SeaBLX table, which triggers the overwrite
        // question.
        Screens.answerName("North Sea");
        assertEquals("Entry exists, overwrite?", shadowOf(dialog()).getTitle().toString());
        pressOk();
        assertEquals("North_SeaBLX", BottomLinesClass.tableName);
        assertEquals("", text(bl, R.id.etGrade2));
        // The stored row is reset too, not only the fields on screen.
        assertEquals("", firstRow(db(), "North_SeaBLX").get(3));
    }

    /**
     * Returns every column of row 1 as a string in table order. The table name is concatenated
     * because SQL cannot bind identifiers as parameters, and try-with-resources closes the cursor
     * even when the assertion fails.
     */
    private static List<String> firstRow(SQLiteDatabase db, String table) {
        try (android.database.Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE _id = 1", null)) {
            assertTrue(c.moveToFirst());
            List<String> row = new java.util.ArrayList<>();
            for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
            return row;
        }
    }

    // Rating prompt and bottom-lines note each keep their own "do not show again".
    @Test
    public void bottomLinesNoteAndRatingPromptKeepSeparateChoices() {
        // Two earlier launches and a first launch three days ago: the launch made by main() is the
        // third, which meets both thresholds.
        prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", daysAgo(3)).commit();
        main();
        // The rating dialog is the latest dialog because main() presets dontshowagainNote.
        clickButton(ShadowDialog.getLatestDialog(), "No, thanks");
        assertTrue(prefs.getBoolean("dontshowagain", false));

        menu(main(), R.id.bottomlines, BottomLinesClass.class);
        AlertDialog note = dialog();
        assertNotNull("no bottom-lines note after the rating prompt's No, thanks", note);
        assertEquals("Important note:", shadowOf(note).getTitle().toString());
        // Ticking the note's checkbox and pressing OK sets only the note's own preference.
        note.findViewById(R.id.checkbox).performClick();
        pressOk();
        assertTrue(prefs.getBoolean("dontshowagainBottomLines", false));
        int shown = ShadowDialog.getShownDialogs().size();
        menu(main(), R.id.bottomlines, BottomLinesClass.class);
        // An unchanged count of shown dialogs proves that the note stayed hidden on the second
        // entry.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The other way round: ticking the note does not silence the rating prompt.
        prefs.edit().putBoolean("dontshowagain", false).commit();
        main();
        // Exactly one more dialog, the rating prompt, follows once its own flag is cleared.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    // ---------------------------------------------------------------- rating prompt

    @Test
    public void ratingPromptAfterThreeLaunchesAndTwoDaysStoresChoices() {
        // Three launches on the same day raise the count but stay under the day threshold.
        for (int i = 0; i < 3; i++) main();
        assertEquals(3, prefs.getLong("launch_count", 0));
        assertNull(ShadowDialog.getLatestDialog());                     // same day: no prompt yet

        // Two days plus one minute ago keeps the first launch safely past the two-day mark,
        // however long the test runs.
        prefs.edit().putLong("date_firstlaunch", daysAgo(2) - 60000).commit();
        main();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Remind me later closes the prompt without setting dontshowagain, so it returns on the
        // next launch.
        clickButton(rate, "Remind me later");
        assertFalse(prefs.getBoolean("dontshowagain", false));

        MainActivity m = main();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance is shown, not the dismissed one reopened.
        assertTrue(again != rate && again.isShowing());
        clickButton(again, "Rate Cargo Surveyor");
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // Choosing to rate sets the flag and opens the store page of the app's package.
        assertEquals(Uri.parse("market://details?id=com.velviria.cargosurveyortools"),
                shadowOf(m).getNextStartedActivity().getData());

        main();
        // Launches 4 and 5 were counted, but the sixth is not, because the flag stops the counter.
        assertEquals(5, prefs.getLong("launch_count", 0));              // no longer counted
        // No new dialog: the latest is still the one answered above.
        assertEquals(again, ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void settingsAreSavedAndReadBack() {
        SettingsClass s = menu(main(), R.id.settings, SettingsClass.class);
        // A fresh install shows the 2004 tables, the edition every calculation uses by default.
        assertTrue(((CompoundButton) s.findViewById(R.id.rbTable2004)).isChecked());
        // Each click toggles a radio or the checkbox away from its fresh-install state.
        for (int id : new int[]{R.id.rbUS, R.id.rbTable56, R.id.rbTable2004, R.id.cbShowNotifications}) {
            s.findViewById(id).performClick();
        }
        // select picks by the text of the spinner item, not by position.
        select(s, R.id.spGSV, "5");
        select(s, R.id.spMTons, "4");
        select(s, R.id.spLTons, "1");
        select(s, R.id.spBbls, "2");
        s.finish(); // what Back does on a device; Robolectric's Back skips the screen's own finish()
        // Radio choices are stored as "0" or "1" strings, and precisions as the spinner text.
        assertEquals(Arrays.asList("0", "1", "0", "0", "5", "5", "4", "1", "2"), Arrays.asList(
                prefs.getString("useMetricSystem", ""), prefs.getString("useTable56", ""),
                prefs.getString("useTables1980", ""), prefs.getString("useTable52Old", ""),
                prefs.getString("vcfPrecision", ""), prefs.getString("gsvPrecision", ""),
                prefs.getString("mtonsPrecision", ""), prefs.getString("ltonsPrecision", ""),
                prefs.getString("bblsPrecision", "")));
        assertTrue(prefs.getBoolean("showNotifications", false));

        SettingsClass back = menu(main(), R.id.settings, SettingsClass.class);
        // rbT52New is checked without having been clicked, because useTable52Old was stored as
        // "0".
        for (int id : new int[]{R.id.rbUS, R.id.rbTable56, R.id.rbTable2004, R.id.rbT52New, R.id.cbShowNotifications}) {
            assertTrue(((CompoundButton) back.findViewById(id)).isChecked());
        }
        assertEquals("5", ((Spinner) back.findViewById(R.id.spVCF)).getSelectedItem());
        assertEquals("4", ((Spinner) back.findViewById(R.id.spMTons)).getSelectedItem());
        assertEquals("2", ((Spinner) back.findViewById(R.id.spBbls)).getSelectedItem());
        // A copy is taken so that the map can be compared after the screen writes its values
        // again.
        Map<String, ?> saved = new HashMap<>(prefs.getAll());
        back.finish();                                                  // leaving unchanged keeps every choice
        assertEquals(saved, prefs.getAll());

        back = menu(main(), R.id.settings, SettingsClass.class);
        // Idling runs any work the defaults button posts before finish() saves the result.
        back.findViewById(R.id.btnDefaultValues).performClick();
        idle();
        back.finish();
        // The defaults differ from the earlier choices: metric on, table 56 off, the 1980 tables
        // on, precisions of 4 and 3.
        assertEquals(Arrays.asList("1", "0", "1", "1", "4", "3"), Arrays.asList(
                prefs.getString("useMetricSystem", ""), prefs.getString("useTable56", ""),
                prefs.getString("useTables1980", ""), prefs.getString("useTable52Old", ""),
                prefs.getString("vcfPrecision", ""), prefs.getString("gsvPrecision", "")));
        // The reopened screen reflects useTables1980 = "1" by checking rbTable1980.
        assertTrue(((CompoundButton) menu(main(), R.id.settings, SettingsClass.class)
                .findViewById(R.id.rbTable1980)).isChecked());
    }

    // ---------------------------------------------------------------- report settings

    @Test
    public void reportSettingsAreSavedOnBackAndReadBackWithCameraLogo() {
        ReportSettings rs = reportSettings();
        // Each pair is a preference key and the text typed into the field at the same index of
        // ids.
        String[][] fields = {{"companyhdr", "Velvet Surveys"}, {"surveyorname", "J. Smith"}, {"shipname", "MT Aurora"},
                {"portname", "Rotterdam"}, {"draftaft", "8.5"}, {"mail1", "ops@example.com"}, {"mail4", "cc@example.com"}};
        int[] ids = {R.id.txtCompany, R.id.txtSurveyor, R.id.txtShipname, R.id.txtPortName, R.id.txtDraftAft,
                R.id.txtMail1, R.id.txtMail4};
        for (int i = 0; i < ids.length; i++) type((EditText) rs.findViewById(ids[i]), fields[i][1]);
        // Each is clicked once from its initial state. The expected stored texts follow below.
        for (int id : new int[]{R.id.swB4After, R.id.swCargoOps, R.id.swExportFormat, R.id.chkDensKgLtr, R.id.origUllageUnits}) {
            rs.findViewById(id).performClick();
        }

        rs.findViewById(R.id.btnTakePicture).performClick();
        Intent camera = shadowOf(rs).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is faked as a small bitmap in the "data" extra, the form a thumbnail
        // capture returns.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(rs).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The picture is saved to a file under saved_images, and its path is stored in logoview.
        String logo = prefs.getString("logoview", "");
        assertTrue(logo, logo.startsWith(Environment.getExternalStorageDirectory() + "/saved_images/LogoTankTotals-"));
        assertTrue(new File(logo).length() > 0);
        assertNotNull(((ImageView) rs.findViewById(R.id.logoView)).getDrawable());

        rs.onBackPressed();
        for (String[] f : fields) assertEquals(f[1], prefs.getString(f[0], ""));
        assertEquals(Arrays.asList("After", "Discharging", "Jpg", "kgLtr"), Arrays.asList(prefs.getString("B4After", ""),
                prefs.getString("LoadDischarge", ""), prefs.getString("ExportFormat", ""), prefs.getString("densUnitforReport", "")));
        // One click from the initial state turned the original-ullage option off.
        assertFalse(prefs.getBoolean("OriginalUllages", true));

        ReportSettings back = reportSettings();
        for (int i = 0; i < ids.length; i++) assertEquals(fields[i][1], text(back, ids[i]));
        assertTrue(((CompoundButton) back.findViewById(R.id.swB4After)).isChecked());
        assertTrue(((CompoundButton) back.findViewById(R.id.swCargoOps)).isChecked());
        assertFalse(((CompoundButton) back.findViewById(R.id.swExportFormat)).isChecked());
        assertTrue(((CompoundButton) back.findViewById(R.id.chkDensKgLtr)).isChecked());
        assertFalse(((CompoundButton) back.findViewById(R.id.origUllageUnits)).isChecked());

        // After a restart (the static flag back at its initial value) the first tap turns the box on.
        ReportSettings.keepOriginalUllageUnits = true;
        ReportSettings restarted = reportSettings();
        restarted.findViewById(R.id.origUllageUnits).performClick();
        assertTrue(((CompoundButton) restarted.findViewById(R.id.origUllageUnits)).isChecked());
        restarted.onBackPressed();
        assertTrue(prefs.getBoolean("OriginalUllages", false));
    }

    @Test
    public void reportSettingsReplaceAMissingLogoByTheDefault() {
        // The stored logo path points to a file that does not exist.
        prefs.edit().putString("logoview", "/nowhere/logo.jpg").commit();
        ReportSettings rs = reportSettings();
        // The focus callback is where the screen checks that the logo file exists.
        rs.onWindowFocusChanged(true);
        assertEquals("Could not find logo picture, replaced by default.", ShadowToast.getTextOfLatestToast());
        // The default "x" tells a removed key apart from an empty string. The screen stores ""
        // rather than removing the key.
        assertEquals("", prefs.getString("logoview", "x"));
    }

    // ---------------------------------------------------------------- About and pre-cargo matrix

    @Test
    public void aboutShowsNameAndVersionFromEveryMenu() {
        MainActivity m = main();
        // The same About item is reached from all three main layouts.
        for (Activity from : new Activity[]{m, start(new Intent(app, NewMainActivity.class), NewMainActivity.class),
                start(new Intent(app, ExtendedLayoutActivity.class), ExtendedLayoutActivity.class)}) {
            AboutClass about = menu(from, R.id.about, AboutClass.class);
            // The About screen's content is a single text view as the first child of the content
            // root.
            TextView shown = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(app.getString(R.string.app_name) + "\nVersion 1.0", shown.getText().toString());
        }
    }

    @Test
    public void preCargoMatrixShowsLastCargoesAndCleaningPerTank() {
        PreCargoMatrix empty = menu(main(), R.id.precargo, PreCargoMatrix.class);
        // With no pre-cargo tables, the list shows one placeholder entry.
        assertEquals(Arrays.asList("No entries available"), empty.results);
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf((ListView) empty.findViewById(R.id.list)).performItemClick(0);
        // Tapping the placeholder opens no dialog, because the dialog count is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The standard layout first: on its start it puts the template Ships.db in place.
        NewMainActivity standard = start(new Intent(app, NewMainActivity.class), NewMainActivity.class);
        SQLiteDatabase db = db();
        // The table name is the ship name with the CHX suffix appended.
        ShipDataInterface.createCHXData(app, db, "AuroraCHX");
        ArrayList<String> tanks = new ArrayList<>();
        tanks.addAll(chxRow("1P", "Gasoline", "Naphtha", "ULSD", "A"));
        tanks.addAll(chxRow("1S", "Jet A1", "ULSD", "Gasoil", "H"));
        // The flat list holds the two 32-column rows one after the other. A true return means the
        // table was updated.
        assertTrue(ShipDataInterface.updateAllCHXData(app, db, "AuroraCHX", tanks));
        db.close();

        PreCargoMatrix m = menu(standard, R.id.precargo, PreCargoMatrix.class);
        // The ship is listed without the CHX suffix.
        assertEquals(Arrays.asList("Aurora"), m.results);
        shadowOf((ListView) m.findViewById(R.id.list)).performItemClick(0);
        AlertDialog rows = dialog();
        assertEquals("Pre-cargo matrix Aurora", shadowOf(rows).getTitle().toString());
        // One dialog row per tank, in the order given.
        assertEquals(2, rows.getListView().getAdapter().getCount());
        assertEquals("1P:  last Gasoline,  2nd Naphtha,  3rd ULSD,  cleaning method A", rows.getListView().getAdapter().getItem(0));
        assertEquals("1S:  last Jet A1,  2nd ULSD,  3rd Gasoil,  cleaning method H", rows.getListView().getAdapter().getItem(1));

        // The extended layout's menu finds the same table.
        PreCargoMatrix fromExtended = menu(start(new Intent(app, ExtendedLayoutActivity.class), ExtendedLayoutActivity.class),
                R.id.precargo, PreCargoMatrix.class);
        assertEquals(Arrays.asList("Aurora"), fromExtended.results);
    }

    // ---------------------------------------------------------------- helpers

    // A user's pick; the spinner reports it to the listener on its next layout.
    private static void pick(Spinner sp, int position) {
        // setSelection alone does not notify the listener. The idle that follows runs the layout
        // that does.
        sp.setSelection(position);
        idle();
    }

    private MainActivity main() {
        // The flag is preset on each launch so that the dialogs the tests look up are the ones
        // they expect.
        prefs.edit().putBoolean("dontshowagainNote", true).commit();
        // Every call builds a new MainActivity through create, start and resume, and the rating
        // tests count it as one launch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends Activity> T menu(Activity from, int item, Class<T> screen) {
        // Clicking the options item records the intent of the started activity.
        shadowOf(from).clickMenuItem(item);
        // That recorded intent is turned into the target screen, which runs through its setup.
        return start(shadowOf(from).getNextStartedActivity(), screen);
    }

    private ReportSettings reportSettings() {
        // The report-settings screen is reached through the PDF reports hub.
        PdfReports hub = menu(main(), R.id.pdfreports, PdfReports.class);
        pressOk(); // Standard
        // The first entry of the hub's list starts the report-settings screen.
        shadowOf((ListView) hub.findViewById(R.id.list)).performItemClick(0);
        return start(shadowOf(hub).getNextStartedActivity(), ReportSettings.class);
    }

    // Runs posted work and the next layout pass (spinners report a selection on layout).
    private static void idle() {
        // Advancing the clock by 20 ms also runs delayed callbacks due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    // One key at a time, so the screen's input filters see what a user types.
    private static void type(EditText field, String keys) {
        // Appending to the Editable passes through the field's input filters and fires its text
        // watchers once per character.
        for (char k : keys.toCharArray()) field.getText().append(k);
    }

    private static void enter(Activity a, int id, String keys) {
        EditText field = a.findViewById(id);
        // Emptying the field first also fires the watchers, so the screen briefly sees the field
        // as empty.
        field.setText("");
        type(field, keys);
    }

    private static void select(Activity a, int spinnerId, String value) {
        Spinner sp = a.findViewById(spinnerId);
        // A missing value leaves the spinner unchanged. Among duplicate texts, the last match is
        // the one left selected.
        for (int i = 0; i < sp.getCount(); i++) if (value.equals(sp.getItemAtPosition(i))) pick(sp, i);
    }

    // Dialog buttons hand their click to the main looper.
    private static void pressOk() {
        // Acts on the latest dialog found by Screens.dialog.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText dialogInput() {
        // The name prompt's input is the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
    }

    private static void clickButton(Dialog dialog, String label) {
        // Buttons are searched by label across the whole window, because the dialogs are not all
        // AlertDialogs with standard button ids.
        assertTrue("no button " + label, clickIn(dialog.getWindow().getDecorView(), label));
    }

    private static boolean clickIn(View v, String label) {
        // performClick returns true only when a click listener ran, so a matching button that has
        // no listener fails the assertion.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            // The search is depth-first and stops at the first button that handles the click.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickIn(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static MenuItem contextItem(int id, final int position) {
        // A stand-alone menu item of the given id, as the screen's context-menu callback receives
        // it.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The target view is null and id equals position, so the screen under test may
                // only rely on the position.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    private static long daysAgo(int days) {
        // 24L makes the product long. In int arithmetic, 25 days (2,160,000,000 ms) would already
        // overflow.
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    // One tank of a pre-loading report, in the 32-column order of ShipDataInterface.createCHXData.
    private static List<String> chxRow(String tank, String last, String second, String third, String method) {
        // Every column starts empty, and only the ones the matrix displays are filled in.
        List<String> row = new ArrayList<>(java.util.Collections.nCopies(32, ""));
        // Column 5 is the tank name, 7 to 9 are the last three cargoes, and 12 is the cleaning
        // method, as the dialog rows in the matrix test show.
        row.set(5, tank);
        row.set(7, last);
        row.set(8, second);
        row.set(9, third);
        row.set(12, method);
        row.set(22, "2");
        return row;
    }
}
