/*
 * Starts MainActivity under Robolectric and checks the first-run note dialog. Ticking its box must
 * store the "dontshowagainNote" preference as true. Each menu item and the two layout buttons are
 * then clicked, and the test checks which activity each one starts.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.dialog;
import static com.velviria.cargosurveyortools.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the program as Android does (MainActivity from the manifest) and opens each of its screens.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithNoteAndOpensEveryScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog note = dialog();
        assertEquals("Important note:", shadowOf(note).getTitle().toString());
        CheckBox box = note.findViewById(R.id.checkbox);
        assertEquals("Do not show again.", box.getText().toString());
        box.performClick();
        // false is only the default for a missing key, so reading true shows that the click stored
        // the setting.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("dontshowagainNote", false));

        // items and screens are parallel arrays: the menu item at index i must start the screen
        // class at the same index.
        int[] items = {R.id.wedge, R.id.bottomlines, R.id.settings, R.id.importCSV, R.id.pdfreports, R.id.precargo, R.id.about};
        Class<?>[] screens = {WedgeClass.class, BottomLinesClass.class, SettingsClass.class, ImportReports.class,
                PdfReports.class, PreCargoMatrix.class, AboutClass.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            open(shadowOf(main).getNextStartedActivity(), screens[i]);
        }
        // Both layout buttons are clicked after the menu loop, each followed by reading the intent
        // it starts.
        main.findViewById(R.id.btnStandard).performClick();
        open(shadowOf(main).getNextStartedActivity(), NewMainActivity.class);
        main.findViewById(R.id.btnExtended).performClick();
        open(shadowOf(main).getNextStartedActivity(), ExtendedLayoutActivity.class);
    }
}
