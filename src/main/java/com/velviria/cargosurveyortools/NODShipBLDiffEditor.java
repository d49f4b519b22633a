/*
 * Edits one twenty-field string record, kept in a table of the private Ships.db database,
 * comparing ship figures before and after loading with bill-of-lading figures in kilolitres,
 * barrels and metric tons. onCreate opens the database, loads the record for the table named in
 * the intent extras, fills the fields from shared preferences and then from the record, and wires
 * the checkboxes and radio buttons to onClick. onClick keeps the boolean flags in step with the
 * controls and shows or hides the two figure sections. When the activity finishes, the flags and
 * field texts are written back to the same indices and the database is closed.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class NODShipBLDiffEditor extends Activity implements View.OnClickListener {
    /**
     * Static, so every instance of this activity shares one handle; finish() closes whatever
     * handle this field holds at that moment.
     */
    static SQLiteDatabase database;
    /**
     * Keeps the handle this instance opened, so onDestroy can close it even if another instance
     * has put a different handle in the static field.
     */
    private SQLiteDatabase ownDatabase;
    String dbName = "Ships.db";
    String tableName;
    /**
     * Holds the record's fields by position: 0 and 1 the two comparison choices, 2 and 3 the
     * introduction and disclaimer texts, 4 to 12 the figures, 13 the metric choice, 14 to 17 ship,
     * port, date and cargo, and 18 and 19 who the document was served to. It stays empty when no
     * extras arrive.
     */
    private ArrayList<String> NOD1Data = new ArrayList<String>();

    private TextView tvIntroduction, tvDisclaimer;
    private TextView lblKLitrsBL, lblKLitrsShip, lblKLitrsShore;
    private EditText txtKLShipB4, txtKLShipAfter, txtKLBL;
    private EditText txtBBlsShipB4, txtBBlsShipAfter, txtBBlsBL;
    private EditText txtMTShipB4, txtMTShipAfter, txtMTBL;
    private EditText txtShip, txtCargo, txtPort, txtDate;
    private RadioButton RBImperial, RBMetric;
    private CheckBox scBLArrDiff, scIntransitDiff;
    private CheckBox scServedToShip, scServedToTerminal;

    private LinearLayout blfigslayout, afterloadinglayout;

    /**
     * Each flag mirrors one control and is stored as "Yes" or "No"; these initial values only last
     * until updateControls reads a record that holds "Yes" or "No" at the matching index.
     */
    private boolean strBLShipArrDiff = true;
    private boolean strIntransitDiff = false;
    private boolean strServedToShip = true;
    private boolean strServedToTerminal = false;
    private boolean strMetric = true;

    /**
     * While a flag is true, the matching introduction or disclaimer text is saved as an empty
     * string instead of the field's text.
     */
    private boolean saveAsDefault1NO1 = false, saveAsDefault2NO1 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.nodshipbldiffeditor);

        // Opened before the record is loaded, and closed in finish() after the record has been
        // written back, or in onDestroy when the activity goes without finish.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        ownDatabase = database;
        if (bundle != null) {
            tableName = bundle.getString("tableName");
            NOD1Data = ShipDataInterface.returnNOD1Data(this, database, tableName);
        }

        afterloadinglayout = (LinearLayout) this.findViewById(R.id.afterloadinglayout);
        blfigslayout = (LinearLayout) this.findViewById(R.id.blfigslayout);

        txtKLShipB4 = (EditText) this.findViewById(R.id.txtKLShipB4);
        txtBBlsShipB4 = (EditText) this.findViewById(R.id.txtBBlsShipB4);
        txtMTShipB4 = (EditText) this.findViewById(R.id.txtMTShipB4);

        txtKLShipAfter = (EditText) this.findViewById(R.id.txtKLShipAfter);
        txtBBlsShipAfter = (EditText) this.findViewById(R.id.txtBBlsShipAfter);
        txtMTShipAfter = (EditText) this.findViewById(R.id.txtMTShipAfter);

        txtKLBL = (EditText) this.findViewById(R.id.txtKLBL);
        txtBBlsBL = (EditText) this.findViewById(R.id.txtBBlsBL);
        txtMTBL = (EditText) this.findViewById(R.id.txtMTBL);

        txtShip = (EditText) this.findViewById(R.id.txtShip);
        txtPort = (EditText) this.findViewById(R.id.txtPort);
        txtDate = (EditText) this.findViewById(R.id.txtDate);
        txtCargo = (EditText) this.findViewById(R.id.txtCargo);

        tvIntroduction = (EditText) this.findViewById(R.id.tvIntroduction);
        tvDisclaimer = (EditText) this.findViewById(R.id.tvDisclaimer);

        lblKLitrsShip = (TextView) this.findViewById(R.id.lblKLitrsShip);
        lblKLitrsShore = (TextView) this.findViewById(R.id.lblKLitrsShore);
        lblKLitrsBL = (TextView) this.findViewById(R.id.lblKLitrsBL);

        scBLArrDiff = (CheckBox) this.findViewById(R.id.scBLArrDiff);
        scIntransitDiff = (CheckBox) this.findViewById(R.id.scIntransitDiff);
        scServedToShip = (CheckBox) this.findViewById(R.id.scServedToShip);
        scServedToTerminal = (CheckBox) this.findViewById(R.id.scServedToTerminal);

        scBLArrDiff.setOnClickListener(this);
        scIntransitDiff.setOnClickListener(this);
        scServedToShip.setOnClickListener(this);
        scServedToTerminal.setOnClickListener(this);

        RBImperial = (RadioButton) this.findViewById(R.id.RBImperial);
        RBMetric = (RadioButton) this.findViewById(R.id.RBMetric);
        RBMetric.setOnClickListener(this);
        RBImperial.setOnClickListener(this);

        // Preferences are applied first, so record values for ship, port, date and cargo replace
        // them only where the record holds non-empty text.
        this.checkPreferences();
        this.updateControls(NOD1Data);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Fills the four header fields from the default shared preferences, with an empty string when
     * a key is missing.
     */
    public void checkPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        txtShip.setText(prefs.getString("shipname", ""));
        txtCargo.setText(prefs.getString("cargoname", ""));
        txtPort.setText(prefs.getString("portname", ""));
        txtDate.setText(prefs.getString("date", ""));
    }

    private void showInTransit(int visibility) {
        afterloadinglayout.setVisibility(visibility);
    }

    private void showBLArrDiff(int visibility) {
        blfigslayout.setVisibility(visibility);
    }

    /**
     * The two comparison checkboxes cannot both end up unchecked: unchecking either one checks the
     * other and shows that one's section. Checking a box shows its section without changing the
     * other box.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scBLArrDiff:
                if (scBLArrDiff.isChecked()) {
                    showBLArrDiff(View.VISIBLE);
                } else {
                    // at least one of the two comparisons stays selected
                    scIntransitDiff.setChecked(true);
                    strIntransitDiff = true;
                    showBLArrDiff(View.INVISIBLE);
                    showInTransit(View.VISIBLE);
                }
                strBLShipArrDiff = scBLArrDiff.isChecked();
                break;

            case R.id.scIntransitDiff:
                if (scIntransitDiff.isChecked()) {
                    showInTransit(View.VISIBLE);
                } else {
                    scBLArrDiff.setChecked(true);
                    strBLShipArrDiff = true;
                    showInTransit(View.INVISIBLE);
                    showBLArrDiff(View.VISIBLE);
                }
                strIntransitDiff = scIntransitDiff.isChecked();
                break;

            // The served-to pair follows the same rule: clearing one box forces the other on, so
            // at least one recipient is always selected.
            case R.id.scServedToShip:
                if (!scServedToShip.isChecked()) {
                    scServedToTerminal.setChecked(true);
                    strServedToTerminal = true;
                    strServedToShip = false;
                } else {
                    strServedToShip = true;
                }
                break;

            case R.id.scServedToTerminal:
                if (!scServedToTerminal.isChecked()) {
                    scServedToShip.setChecked(true);
                    strServedToTerminal = false;
                    strServedToShip = true;
                } else {
                    strServedToTerminal = true;
                }
                break;

            case R.id.RBMetric:
                strMetric = RBMetric.isChecked();
                setLabelsto15C(strMetric);
                break;

            case R.id.RBImperial:
                // Clicking Imperial stores the opposite of its checked state, so a checked
                // Imperial button means non-metric, labelled in 60°F.
                strMetric = !RBImperial.isChecked();
                setLabelsto15C(strMetric);
                break;

        }
    }

    /**
     * Copies the current flags and field texts into spData at the fixed indices and passes the
     * list to ShipDataInterface.updateNOD1Data. It always returns 0.
     */
    private int commitChangesToTable(String tab, ArrayList<String> spData) {

        // An empty list is padded to twenty empty strings so that the set calls below have indices
        // 0 to 19 to write to.
        if (spData.size() == 0)
            for (int i = 0; i < 20; i++)
                spData.add("");

        if (strBLShipArrDiff)
            spData.set(0, "Yes");
        else
            spData.set(0, "No");

        if (strIntransitDiff)
            spData.set(1, "Yes");
        else
            spData.set(1, "No");

        // Index 2 gets the field's text unless the default flag is set, in which case an empty
        // string is stored.
        if (!saveAsDefault1NO1)
            spData.set(2, tvIntroduction.getText().toString());
        else
            spData.set(2, "");

        if (!saveAsDefault2NO1)
            spData.set(3, tvDisclaimer.getText().toString());
        else
            spData.set(3, "");


        spData.set(4, txtKLShipB4.getText().toString());
        spData.set(5, txtKLShipAfter.getText().toString());
        spData.set(6, txtKLBL.getText().toString());
        spData.set(7, txtBBlsShipB4.getText().toString());
        spData.set(8, txtBBlsShipAfter.getText().toString());
        spData.set(9, txtBBlsBL.getText().toString());
        spData.set(10, txtMTShipB4.getText().toString());
        spData.set(11, txtMTShipAfter.getText().toString());
        spData.set(12, txtMTBL.getText().toString());

        if (strMetric)
            spData.set(13, "Yes");
        else
            spData.set(13, "No");

        spData.set(14, txtShip.getText().toString());
        spData.set(15, txtPort.getText().toString());
        spData.set(16, txtDate.getText().toString());
        spData.set(17, txtCargo.getText().toString());

        if (strServedToShip)
            spData.set(18, "Yes");
        else
            spData.set(18, "No");

        if (strServedToTerminal)
            spData.set(19, "Yes");
        else
            spData.set(19, "No");

        ShipDataInterface.updateNOD1Data(this, database, tab, spData);
        return 0;
    }

    /**
     * Reads indices 0 to 19, so spData must already hold twenty entries. For each choice field,
     * only "Yes" or "No" changes the control; any other value leaves the current state untouched.
     */
    private void updateControls(ArrayList<String> spData) {

        // Hiding a section uses INVISIBLE rather than GONE, so the hidden section still takes up
        // its space in the layout.
        if (spData.get(0).equals("Yes")) {
            scBLArrDiff.setChecked(true);
            strBLShipArrDiff = scBLArrDiff.isChecked();
            showBLArrDiff(View.VISIBLE);
        } else if (spData.get(0).equals("No")) {
            scBLArrDiff.setChecked(false);
            strBLShipArrDiff = scBLArrDiff.isChecked();
            showBLArrDiff(View.INVISIBLE);
        }

        if (spData.get(1).equals("Yes")) {
            scIntransitDiff.setChecked(true);
            strIntransitDiff = scIntransitDiff.isChecked();
            showInTransit(View.VISIBLE);
        } else if (spData.get(1).equals("No")) {
            scIntransitDiff.setChecked(false);
            strIntransitDiff = scIntransitDiff.isChecked();
            showInTransit(View.INVISIBLE);
        }

        // An empty stored text leaves whatever the field already shows, and the matching default
        // flag stays as it was.
        if (!spData.get(2).equals("")) {
            tvIntroduction.setText(spData.get(2));
            saveAsDefault1NO1 = false;
        }

        if (!spData.get(3).equals("")) {
            tvDisclaimer.setText(spData.get(3));
            saveAsDefault2NO1 = false;
        }

        txtKLShipB4.setText(spData.get(4));
        txtKLShipAfter.setText(spData.get(5));
        txtKLBL.setText(spData.get(6));
        txtBBlsShipB4.setText(spData.get(7));
        txtBBlsShipAfter.setText(spData.get(8));
        txtBBlsBL.setText(spData.get(9));
        txtMTShipB4.setText(spData.get(10));
        txtMTShipAfter.setText(spData.get(11));
        txtMTBL.setText(spData.get(12));

        // Checking one radio button clears the other if both are in one group, and setLabelsto15C
        // relabels the kilolitre fields to match.
        if (spData.get(13).equals("Yes")) {
            RBMetric.setChecked(true);
            setLabelsto15C(true);
            strMetric = true;
        } else if (spData.get(13).equals("No")) {
            RBImperial.setChecked(true);
            setLabelsto15C(false);
            strMetric = false;
        }

        // Empty stored values keep the preference text already placed by checkPreferences.
        if (!spData.get(14).equals("")) txtShip.setText(spData.get(14));
        if (!spData.get(15).equals("")) txtPort.setText(spData.get(15));
        if (!spData.get(16).equals("")) txtDate.setText(spData.get(16));
        if (!spData.get(17).equals("")) txtCargo.setText(spData.get(17));

        // Index 19 is applied last, so its handling wins. With "No" and "No", the first block
        // leaves Terminal checked, then the second clears Terminal and checks Ship, leaving Ship
        // only. With "Yes" and "No", the result is Ship only. With "Yes" and "Yes", both stay
        // checked.
        if (spData.get(18).equals("Yes")) {
            scServedToShip.setChecked(true);
        } else {
            scServedToShip.setChecked(false);
            scServedToTerminal.setChecked(true);
        }

        if (spData.get(19).equals("Yes")) {
            scServedToTerminal.setChecked(true);
        } else {
            scServedToTerminal.setChecked(false);
            scServedToShip.setChecked(true);
        }

        // The flags are read back from the boxes after both blocks have run, so they match what
        // the screen finally shows.
        strServedToShip = scServedToShip.isChecked();
        strServedToTerminal = scServedToTerminal.isChecked();
    }

    /**
     * Sets the three kilolitre labels and the three kilolitre input hints together to the 15°C
     * metric reference or the 60°F imperial one.
     */
    private void setLabelsto15C(boolean metric) {
        if (metric) {
            lblKLitrsBL.setText("KLitrs 15°C:");
            lblKLitrsShip.setText("KLitrs 15°C:");
            lblKLitrsShore.setText("KLitrs 15°C:");
            txtKLBL.setHint("KLitrs 15°C:");
            txtKLShipAfter.setHint("KLitrs 15°C:");
            txtKLShipB4.setHint("KLitrs 15°C:");
        } else {
            lblKLitrsBL.setText("KLitrs 60°F:");
            lblKLitrsShip.setText("KLitrs 60°F:");
            lblKLitrsShore.setText("KLitrs 60°F:");
            txtKLBL.setHint("KLitrs 60°F:");
            txtKLShipAfter.setHint("KLitrs 60°F:");
            txtKLShipB4.setHint("KLitrs 60°F:");
        }
    }

    @Override
    public void finish() {
        // The record is written before the handle is closed, and the finally block closes the
        // handle even if the write throws. If it does throw, the exception still propagates and
        // super.finish() is skipped.
        try {
            commitChangesToTable(tableName, NOD1Data);
        } finally {
            database.close();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Closes this instance's own handle when the activity goes without finish.
        if (ownDatabase != null && ownDatabase.isOpen()) {
            ownDatabase.close();
        }
        super.onDestroy();
    }

}
