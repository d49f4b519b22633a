package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.keys;
import static com.velviria.cargosurveyortools.Screens.text;
import static com.velviria.cargosurveyortools.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The ullage database jobs run from MainActivity as the app joins its screens: create a ship file,
// open/copy/delete/load it, tank details, grade totals and all-tank totals, in the standard
// (NewMainActivity, tables <name>UTS) and extended (ExtendedLayoutActivity, <name>UTX) layouts,
// and the Settings choices taking effect. Expected quantities are ASTM D1250-80 table values
// (Table 54A crude, 54B products, 54C special applications; Table 56 mass in air = GSV x (d15 - 1.1)).
@RunWith(RobolectricTestRunner.class)
public class UllageDatabaseJobsTest {

    // Tank 1P: products, 850.0 kg/m3 at 15 C, 30 C, 1000 m3 -> Table 54B VCF 0.9875, GSV 987.500,
    // vacuum 839.375 t, air 987.5 x 0.8489 = 838.289 t, long tons x 0.984206 = 825.05.
    // Tank 2P: crude, 850.0 kg/m3, 86 F (30 C), 2000 m3 -> Table 54A VCF 0.9872, GSV 1974.400,
    // air 1974.4 x 0.8489 = 1676.068 t.

    // ---------- standard layout ----------

    @Test
    public void standardCreateShipFileStoresEnteredTanks() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        createStandardShip(std, "Alpha");

        String[] p1 = row(std, "AlphaUTS", "1P");
        assertEquals("Products|GASOIL|23|2.50|30.00|850.0|1000|d15|deg C|M³|Mtrs", String.join("|", p1));
        String[] p2 = row(std, "AlphaUTS", "2P");
        assertEquals("Crude|CRUDE|23|3.25|86.00|850.0|2000|d15|deg F|M³|Mtrs", String.join("|", p2));
        // The returned ship name is kept for the tank buttons; the 6W + 6C layout enables 6C.
        assertEquals("AlphaUTS", std.findViewById(R.id.Button01P).getTag());
        assertTrue(std.findViewById(R.id.Button06C).isEnabled());
        assertFalse(std.findViewById(R.id.Button07P).isEnabled());
    }

    @Test
    public void standardOpenCopyDeleteAndLoadShipFile() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        createStandardShip(std, "Alpha");

        std.findViewById(R.id.buttonOpenDB).performClick();
        Intent openIntent = shadowOf(std).getNextStartedActivity();
        OpenDataBaseActivity open = start(openIntent, OpenDataBaseActivity.class);
        ListView list = open.findViewById(R.id.list);
        assertEquals(List.of("Alpha"), items(list));

        contextItem(open, list, 0, 2);                      // Copy
        nameDialog("Beta");
        assertEquals(List.of("Alpha", "Beta"), items(list));
        contextItem(open, list, 1, 1);                      // Delete Beta
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Alpha"), items(list));
        contextItem(open, list, 0, 0);                      // Load
        assertTrue(open.isFinishing());

        // Load brings the ship back into the tank editor, then to the tank buttons.
        Intent editIntent = result(std, openIntent, open);
        assertEquals("AlphaUTS", editIntent.getStringExtra("ShipName"));
        CreateNewDBActivity editor = start(editIntent, CreateNewDBActivity.class);
        assertEquals("2.50", text(editor, R.id.txtUllage));
        assertEquals("GASOIL", text(editor, R.id.txtGrade));
        assertEquals("Products", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        // Showing 1P's own type, on opening and on going back to 1P, leaves crude 2P as it is.
        assertEquals("Crude", row(editor, "AlphaUTS", "2P")[0]);
        select(editor.findViewById(R.id.spTankNo), 1);                 // 2P
        assertEquals("Crude", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        select(editor.findViewById(R.id.spTankNo), 0);                 // 1P
        assertEquals("Products", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        assertEquals("Crude", row(editor, "AlphaUTS", "2P")[0]);
        back(editor);
        assertEquals(null, result(std, editIntent, editor));
        idle();
        assertEquals("AlphaUTS", std.findViewById(R.id.Button01P).getTag());
        assertEquals(4, ((Spinner) std.findViewById(R.id.spinCentertanks)).getSelectedItemPosition());
        assertTrue(std.findViewById(R.id.Button06C).isEnabled());

        // 2P keeps the Table 54A VCF of crude (54B for products would give 0.9875).
        std.findViewById(R.id.Button02P).performClick();
        TankDetailsClass details = start(shadowOf(std).getNextStartedActivity(), TankDetailsClass.class);
        assertEquals("Crude", text(details, R.id.txtCargoType));
        assertEquals("0.9872", text(details, R.id.txtVCF));

        // Loaded again while 5W is shown. As on a device, the screen is not laid out until the
        // editor has returned, so the spinner reports the ship's configuration only then: the
        // ship and its 6C button stay.
        Spinner tanks = std.findViewById(R.id.spinCentertanks);
        select(tanks, 1);
        std.findViewById(R.id.buttonOpenDB).performClick();
        openIntent = shadowOf(std).getNextStartedActivity();
        open = start(openIntent, OpenDataBaseActivity.class);
        tanks.setVisibility(android.view.View.GONE);
        contextItem(open, open.findViewById(R.id.list), 0, 0);
        editIntent = result(std, openIntent, open);
        editor = start(editIntent, CreateNewDBActivity.class);
        editor.finish();
        result(std, editIntent, editor);
        tanks.setVisibility(android.view.View.VISIBLE);
        idle();
        assertEquals("AlphaUTS", std.findViewById(R.id.Button01P).getTag());
        assertTrue(std.findViewById(R.id.Button06C).isEnabled());
    }

    @Test
    public void standardTankButtonShowsTankDetails() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        createStandardShip(std, "Alpha");

        std.findViewById(R.id.Button01P).performClick();
        Intent i = shadowOf(std).getNextStartedActivity();
        assertEquals("1P", i.getStringExtra("Tank"));
        TankDetailsClass details = start(i, TankDetailsClass.class);
        assertTankDetails(details, "1,000.000", "0.9875", "987.500", "839.375", "838.289", "825.05", "6,214");
    }

    @Test
    public void standardGradeTotalsFromGradeList() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        createStandardShip(std, "Alpha");

        shadowOf(std).clickMenuItem(R.id.icontext);
        GetAvailableGrades grades = start(shadowOf(std).getNextStartedActivity(), GetAvailableGrades.class);
        ListView list = grades.findViewById(R.id.list);
        assertEquals(List.of("GASOIL", "CRUDE", "TotalsAllGrades"), items(list));
        shadowOf(list).performItemClick(1);
        TotalsActivityClass totals = start(shadowOf(grades).getNextStartedActivity(), TotalsActivityClass.class);
        assertEquals("CRUDE", text(totals, R.id.tvGrade));
        assertEquals("1,974.400", text(totals, R.id.tvM151));
        assertEquals("1,676.068", text(totals, R.id.tvMTAir1));
    }

    @Test
    public void standardGradeTotalsFollowTheGradesCargoType() {
        // Products GASOIL in 1P; the ship's last row, line L3, is set to chemicals.
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        select(std.findViewById(R.id.spinCentertanks), 4);
        std.findViewById(R.id.buttonCreateNewdB).performClick();
        nameDialog("Echo");
        Intent i = shadowOf(std).getNextStartedActivity();
        CreateNewDBActivity editor = start(i, CreateNewDBActivity.class);
        enterTank(editor, "2.50", "30", "850.0", "1000", "GASOIL");
        select(editor.findViewById(R.id.spTankNo), 22);                // L3
        select(editor.findViewById(R.id.spCargoType), 4);              // Chemicals
        back(editor);
        result(std, i, editor);
        assertEquals("Chemicals", row(std, "EchoUTS", "L3")[0]);

        shadowOf(std).clickMenuItem(R.id.icontext);
        GetAvailableGrades grades = start(shadowOf(std).getNextStartedActivity(), GetAvailableGrades.class);
        shadowOf((ListView) grades.findViewById(R.id.list)).performItemClick(0);
        TotalsActivityClass totals = start(shadowOf(grades).getNextStartedActivity(), TotalsActivityClass.class);
        assertEquals("GASOIL", text(totals, R.id.tvGrade));
        assertEquals("Bbls-60°F", text(totals, R.id.lblBbls60));
        assertEquals("Gallons-60°F", text(totals, R.id.lblGallon));
        assertEquals("987.500", text(totals, R.id.tvM151));
    }

    @Test
    public void standardMenuTotalsSumsAllTanks() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        createStandardShip(std, "Alpha");

        shadowOf(std).clickMenuItem(R.id.totals);
        TotalsActivityClass totals = start(shadowOf(std).getNextStartedActivity(), TotalsActivityClass.class);
        assertEquals("TotalsAllGrades", text(totals, R.id.tvGrade));
        assertEquals("3,000.000", text(totals, R.id.tvGOV));
        assertEquals("2,961.900", text(totals, R.id.tvM151));
        assertEquals("2,514.357", text(totals, R.id.tvMTAir1));
    }

    // ---------- extended layout ----------
    // Ship "Bravo", 8W + 8C (29 tanks), special applications (Table 54C, VCF = exp(-a dt (1 + 0.8 a dt))),
    // alpha 0.00080 /C, 900.0 kg/m3 at 25 C -> VCF 0.9920. 1P: 1000 m3 -> GSV 992.000, air 992 x 0.8989
    // = 891.709 t. 1C: 500 m3 -> GSV 496.000, air 445.854 t.

    @Test
    public void extendedCreateShipFileStoresEnteredTanks() {
        ExtendedLayoutActivity ext = startLayout(R.id.btnExtended, ExtendedLayoutActivity.class);
        createExtendedShip(ext, "Bravo");

        assertEquals("Special Applic|SPEC|29|1.20|25.00|900.0|1000|d15|deg C|M³|Mtrs", String.join("|", row(ext, "BravoUTX", "1P")));
        assertEquals("Special Applic|FUEL|29|0.80|25.00|900.0|500|d15|deg C|M³|Mtrs", String.join("|", row(ext, "BravoUTX", "1C")));
        Spinner tanks = ext.findViewById(R.id.spTankSelect);
        assertTrue(tanks.isEnabled());
        assertEquals(30, tanks.getCount());                 // placeholder + 29 tanks
        assertEquals("8C", tanks.getItemAtPosition(17));
    }

    @Test
    public void extendedOpenCopyDeleteAndLoadShipFile() {
        ExtendedLayoutActivity ext = startLayout(R.id.btnExtended, ExtendedLayoutActivity.class);
        createExtendedShip(ext, "Bravo");

        ext.findViewById(R.id.buttonOpenDB).performClick();
        Intent openIntent = shadowOf(ext).getNextStartedActivity();
        OpenDataBaseActivityExt open = start(openIntent, OpenDataBaseActivityExt.class);
        ListView list = open.findViewById(R.id.list);
        contextItem(open, list, 0, 2);                      // Copy, Set with no name: nothing copied
        nameDialog("");
        assertEquals(List.of("Bravo"), items(list));
        contextItem(open, list, 0, 2);                      // Copy
        nameDialog("Charlie");
        assertEquals(List.of("Bravo", "Charlie"), items(list));
        contextItem(open, list, 1, 1);                      // Delete Charlie
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Bravo"), items(list));
        contextItem(open, list, 0, 0);                      // Load

        Intent editIntent = result(ext, openIntent, open);
        assertEquals("8W + 8C", editIntent.getStringExtra("TankConfig"));
        CreateNewDBActivityExt editor = start(editIntent, CreateNewDBActivityExt.class);
        assertEquals("SPEC", text(editor, R.id.txtGrade));
        assertEquals("Special Applic", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        // Showing 1P's own type, on opening and on going back to 1P, leaves crude 2C as it is.
        assertEquals("Crude", row(editor, "BravoUTX", "2C")[0]);
        select(editor.findViewById(R.id.spTankNo), 10);                // 2C
        assertEquals("Crude", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        select(editor.findViewById(R.id.spTankNo), 0);                 // 1P
        assertEquals("Special Applic", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        assertEquals("Crude", row(editor, "BravoUTX", "2C")[0]);
        type(editor, R.id.txtAPIDens, "900,0");    // a decimal comma converts on the unit switch
        editor.findViewById(R.id.btnDensity).performClick();
        assertEquals("25.64", text(editor, R.id.txtAPIDens));
        back(editor);
        result(ext, editIntent, editor);
        Spinner tanks = ext.findViewById(R.id.spTankSelect);
        assertEquals(30, tanks.getCount());
        assertEquals("8C", tanks.getItemAtPosition(17));
    }

    @Test
    public void extendedTankSpinnerShowsTankDetails() {
        ExtendedLayoutActivity ext = startLayout(R.id.btnExtended, ExtendedLayoutActivity.class);
        createExtendedShip(ext, "Bravo");

        select(ext.findViewById(R.id.spTankSelect), 1);    // 1P
        Intent i = shadowOf(ext).getNextStartedActivity();
        assertEquals("BravoUTX", i.getStringExtra("ShipName"));
        TankDetailsClass details = start(i, TankDetailsClass.class);
        assertEquals("Special Applic", text(details, R.id.txtCargoType));
        assertTankDetails(details, "1,000.000", "0.9920", "992.000", "892.800", "891.709", "877.63", "6,243");
    }

    @Test
    public void extendedGradeTotalsFromGradeList() {
        ExtendedLayoutActivity ext = startLayout(R.id.btnExtended, ExtendedLayoutActivity.class);
        createExtendedShip(ext, "Bravo");

        shadowOf(ext).clickMenuItem(R.id.icontext);
        GetAvailableGrades grades = start(shadowOf(ext).getNextStartedActivity(), GetAvailableGrades.class);
        ListView list = grades.findViewById(R.id.list);
        assertEquals(List.of("SPEC", "FUEL", "TotalsAllGrades"), items(list));
        shadowOf(list).performItemClick(1);
        TotalsActivityClass totals = start(shadowOf(grades).getNextStartedActivity(), TotalsActivityClass.class);
        assertEquals("496.000", text(totals, R.id.tvM151));
        assertEquals("445.854", text(totals, R.id.tvMTAir1));
    }

    @Test
    public void extendedMenuTotalsSumsAllTanks() {
        ExtendedLayoutActivity ext = startLayout(R.id.btnExtended, ExtendedLayoutActivity.class);
        createExtendedShip(ext, "Bravo");

        shadowOf(ext).clickMenuItem(R.id.totals);
        TotalsActivityClass totals = start(shadowOf(ext).getNextStartedActivity(), TotalsActivityClass.class);
        assertEquals("1,488.000", text(totals, R.id.tvM151));
        assertEquals("1,337.563", text(totals, R.id.tvMTAir1));
    }

    // ---------- settings ----------

    @Test
    public void settingsChoicesTakeEffectInCalculations() {
        NewMainActivity std = startLayout(R.id.btnStandard, NewMainActivity.class);
        shadowOf(std).clickMenuItem(R.id.settings);
        SettingsClass settings = start(shadowOf(std).getNextStartedActivity(), SettingsClass.class);
        settings.findViewById(R.id.rbTable1980).performClick();
        select(settings.findViewById(R.id.spMTons), 0);     // 2 decimals
        select(settings.findViewById(R.id.spLTons), 0);     // 1 decimal
        back(settings);

        // 1980 tables: the editor's density -> API switch reads apidensconv from the copied
        // Ships.db; 141.5 / 0.8500 - 131.5 = 34.97 API.
        select(std.findViewById(R.id.spinCentertanks), 1);
        std.findViewById(R.id.buttonCreateNewdB).performClick();
        nameDialog("Delta");
        CreateNewDBActivity editor = start(shadowOf(std).getNextStartedActivity(), CreateNewDBActivity.class);
        assertTrue(editor.getTitle().toString().endsWith("/1980"));
        keys(editor, R.id.txtAPIDens, "850.0");
        editor.findViewById(R.id.btnDensity).performClick();
        assertEquals("34.97", text(editor, R.id.txtAPIDens));
        type(editor, R.id.txtAPIDens, "34,97");    // a decimal comma converts too
        editor.findViewById(R.id.btnDensity).performClick();
        assertEquals("849.6", text(editor, R.id.txtAPIDens));

        // The chosen mass precisions reach QuantityCalculations (tank 1P of the standard ship).
        Form35Class f = new Form35Class();
        f.CargoType = "Products"; f.dEnsity = "850.0"; f.densUnit = "d15"; f.tkTemp1 = "30"; f.tkTemp2 = ""; f.tkTemp3 = "";
        f.tempUnit = "deg C"; f.gOV = "1000"; f.waterDip = ""; f.volUnit = "M³"; f.fixedAlpha = ""; f.alphaUnit = "deg C";
        Form35Class r = QuantityCalculations.calculateAllValuesMetric(std, f, true);
        assertEquals("838.29", r.mTAir);
        assertEquals("825.0", r.lTons);
    }

    // ---------- helpers ----------

    /** Spinner "6W + 6C", New, name dialog, then tanks 1P and 2P entered in CreateNewDBActivity. */
    private static void createStandardShip(NewMainActivity std, String name) {
        select(std.findViewById(R.id.spinCentertanks), 4);
        std.findViewById(R.id.buttonCreateNewdB).performClick();
        nameDialog(name);
        Intent i = shadowOf(std).getNextStartedActivity();
        CreateNewDBActivity editor = start(i, CreateNewDBActivity.class);
        select(editor.findViewById(R.id.spCargoType), 1);              // Crude on 1P: every tank
        assertEquals("Crude", row(editor, name + "UTS", "6C")[0]);
        select(editor.findViewById(R.id.spCargoType), 0);              // Products again
        enterTank(editor, "2.50", "30", "850.0", "1000", "GASOIL");
        select(editor.findViewById(R.id.spTankNo), 1);                 // 2P
        select(editor.findViewById(R.id.spCargoType), 1);              // Crude
        editor.findViewById(R.id.btnTemperature).performClick();       // deg F
        enterTank(editor, "3.25", "86", "850.0", "2000", "CRUDE");
        back(editor);
        result(std, i, editor);
    }

    /** Wings and centres spinners "8" and "8", New, name dialog, then tanks 1P and 1C in CreateNewDBActivityExt. */
    private static void createExtendedShip(ExtendedLayoutActivity ext, String name) {
        select(ext.findViewById(R.id.spWings), 2);
        select(ext.findViewById(R.id.spCenters), 2);
        ext.findViewById(R.id.buttonCreateNewdB).performClick();
        nameDialog(name);
        Intent i = shadowOf(ext).getNextStartedActivity();
        CreateNewDBActivityExt editor = start(i, CreateNewDBActivityExt.class);
        select(editor.findViewById(R.id.spCargoType), 3);              // Special Applic, all tanks
        keys(editor, R.id.txtAlpha, "0.00080");
        enterTank(editor, "1.20", "25", "900.0", "1000", "SPEC");
        select(editor.findViewById(R.id.spTankNo), 9);                 // 1C
        keys(editor, R.id.txtAlpha, "0.00080");
        enterTank(editor, "0.80", "25", "900.0", "500", "FUEL");
        select(editor.findViewById(R.id.spTankNo), 10);                // 2C, made crude
        select(editor.findViewById(R.id.spCargoType), 1);
        select(editor.findViewById(R.id.spTankNo), 9);                 // back on 1C its type is re-selected
        assertEquals("Special Applic", ((Spinner) editor.findViewById(R.id.spCargoType)).getSelectedItem());
        back(editor);
        result(ext, i, editor);
    }

    private static void enterTank(Activity editor, String ullage, String temp, String dens, String gov, String grade) {
        keys(editor, R.id.txtUllage, ullage);
        keys(editor, R.id.txtTemp1, temp);
        keys(editor, R.id.txtTemp2, temp);
        keys(editor, R.id.txtAPIDens, dens);
        keys(editor, R.id.txtGOV, gov);
        keys(editor, R.id.txtGrade, grade);
    }

    /** Back key. On a device Activity.onBackPressed ends in the activity's own finish(); Robolectric's
     *  shadow skips that override, so it is called here as the device would. */
    private static void back(Activity a) {
        a.onBackPressed();
        a.finish();
        idle();
    }

    private static void nameDialog(String name) {
        AlertDialog d = dialog();
        EditText input = (EditText) ((FrameLayout) shadowOf(d).getView()).getChildAt(0);
        input.setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void contextItem(Activity a, ListView list, int pos, int item) {
        shadowOf(list).performItemClick(pos);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(pos), pos, pos);
        a.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    /** Feeds the finished screen's result back to the caller; returns the caller's next started intent. */
    private static Intent result(Activity caller, Intent sent, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(sent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
        return shadowOf(caller).getNextStartedActivity();
    }

    private static String[] row(Context c, String table, String tank) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("Ships.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor k = db.rawQuery("SELECT cargoType, gRADE, numberOfTanks, tankUllage, avTemp, dEnsity, gOV, densUnit, tempUnit, volUnit, distUnit FROM "
                     + table + " WHERE tankNo = ?", new String[]{tank})) {
            assertTrue(k.moveToFirst());
            String[] r = new String[k.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = k.getString(i);
            return r;
        }
    }

    private static void assertTankDetails(Activity d, String gov, String vcf, String gsv, String mtv, String mta, String lt, String bbls) {
        assertEquals(gov, text(d, R.id.txtGOV));
        assertEquals(vcf, text(d, R.id.txtVCF));
        assertEquals(gsv, text(d, R.id.txtGSV));
        assertEquals(mtv, text(d, R.id.txtMTVac));
        assertEquals(mta, text(d, R.id.txtMTAir));
        assertEquals(lt, text(d, R.id.txtLT));
        assertEquals(bbls, text(d, R.id.txtBbls));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T startLayout(int button, Class<T> layout) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return start(shadowOf(main).getNextStartedActivity(), layout);
    }

    private static <T extends Activity> T start(Intent intent, Class<?> expected) {
        T a = Screens.open(intent, expected);
        idle();
        return a;
    }

    private static void select(Spinner s, int pos) {
        s.setSelection(pos);
        idle();
    }

    private static List<String> items(ListView list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(list.getAdapter().getItem(i).toString());
        return r;
    }

    private static void idle() {
        // Posted work and a few layout frames: a spinner reports a new selection on layout, and
        // a listener may set another spinner, which reports on a later frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
