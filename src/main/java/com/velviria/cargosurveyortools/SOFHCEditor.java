/*
 * Edits the tank records stored in the SQLite table named by the "tableName" intent extra, one
 * record per tank, each held in SO2Data as nine strings: ship, port, cargo, date, tank label, HC
 * value, intro, disclaimer and tank count. A spinner of tank labels picks the record, and the
 * screen shows it. When the user switches tank, edits the tank label, adds a tank or leaves,
 * commitChangesToTable writes the screen to row currentRowB + 1. Ship, port, cargo and date edits
 * are instead written at once as column updates through batchUpdateSO2Data. The flags
 * EditingInCode and isStarting stop text and selections set by the code from starting these saves.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import static com.velviria.cargosurveyortools.ShipDataInterface.addSO2Data;
import static com.velviria.cargosurveyortools.ShipDataInterface.batchUpdateSO2Data;
import static com.velviria.cargosurveyortools.ShipDataInterface.getSO2TankNames;
import static com.velviria.cargosurveyortools.ShipDataInterface.returnSO2Data;
import static com.velviria.cargosurveyortools.ShipDataInterface.updateSO2Data;

public class SOFHCEditor extends Activity implements View.OnClickListener {
    String dbName = "Ships.db";
    /**
     * Static, so the handle outlives one instance; onCreate closes any handle still open before it
     * opens its own.
     */
    static SQLiteDatabase database;
    private EditText txtShip, txtPort, txtCargo, txtDate, txtTankNo, txtHC, tvIntro, tvDisclaimer;
    /**
     * Tank count kept as a string; AddTank parses it with Integer.parseInt, so it must hold a
     * plain integer.
     */
    String strNumberOfTanks = "1";
    /**
     * Slot order: 0 ship, 1 port, 2 cargo, 3 date, 4 tank label, 5 HC, 6 intro, 7 disclaimer, 8
     * tank count.
     */
    private ArrayList<String> SO2Data = new ArrayList<>();
    private ArrayList<String> tankNames = new ArrayList<>();
    private ArrayAdapter<String> dataAdapter;
    private Button btnAddTank;
    /**
     * True while the code itself sets text or swaps the spinner adapter, so the listeners do not
     * treat it as a user edit.
     */
    boolean EditingInCode;
    String tableName, currentID = "1";
    /**
     * Zero-based spinner position of the shown tank; its database row is this value plus one.
     */
    int currentRowB = 0;
    /**
     * dataHasChanged is set only by edits to fields that are saved later as a whole record, not by
     * the four fields written at once.
     */
    private boolean dataHasChanged = false, isStarting = true, isCommitting = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.sofhc);
        if (database != null && database.isOpen()) database.close();
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        if (extras != null) {
            tableName = extras.getString("tableName");
            // The new list is always empty here, so it gets nine blanks, but the list returned for
            // row 1 then replaces it.
            if (SO2Data.size() == 0) {
                for (int a = 0; a < 9; a++) {
                    SO2Data.add("");
                }
            }

            SO2Data = returnSO2Data(this, database, tableName, 1);

        }
        // Slot 8 of the first record supplies the starting tank count.
        strNumberOfTanks = SO2Data.get(8);
        tankNames = getSO2TankNames(this, database, tableName);
        btnAddTank = findViewById(R.id.btnAddTank);
        btnAddTank.setOnClickListener(this);

        txtShip = findViewById(R.id.txtShip);
        txtPort = findViewById(R.id.txtPort);
        txtDate = findViewById(R.id.txtDate);
        txtCargo = findViewById(R.id.txtCargo);
        tvIntro = findViewById(R.id.tvIntro);
        tvDisclaimer = findViewById(R.id.tvDisclaimer);
        txtTankNo = findViewById(R.id.txtTankNo);
        txtHC = findViewById(R.id.txtHC);
        pvTankNumber = findViewById(R.id.pvTankNumber);
        tvIntro.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        tvIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
        tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtTankNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtTankNo.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtHC.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        pvTankNumber = findViewById(R.id.pvTankNumber);
        // Drop-down rows are drawn in black; the cast works because the dropdown item layout's
        // root view is a TextView.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pvTankNumber.setAdapter(dataAdapter);
        pvTankNumber.setOnItemSelectedListener(new OnItemSelectedListener());
        // Runs while isStarting is true, so the listener saves nothing; position 0 also matches
        // the starting currentRowB.
        pvTankNumber.setSelection(0);
        // Text Box listener - Tank No
        final TextWatcher mTextEditorWatcherTankNo = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onMyTextChangedTankNo(s, start, before, count);
            }

            public void afterTextChanged(Editable s) {
            }
        };
        // Text Box Listeners - All others
        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Skips text set by updateControls or checkPreferences, so loading a tank or
                // opening the editor does not write back.
                if (EditingInCode || isStarting) return;
                if (!database.isOpen()) {
                    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                }
                // One watcher serves eight fields, so the edited field is found by comparing
                // Editable instances by identity.
                if (s == txtShip.getEditableText()) {
                    batchUpdateSO2Data(SOFHCEditor.this, database, tableName, "shipName", s.toString());
                } else if (s == txtPort.getEditableText()) {
                    batchUpdateSO2Data(SOFHCEditor.this, database, tableName, "portName", s.toString());
                } else if (s == txtCargo.getEditableText()) {
                    batchUpdateSO2Data(SOFHCEditor.this, database, tableName, "cargoName", s.toString());
                } else if (s == txtDate.getEditableText()) {
                    batchUpdateSO2Data(SOFHCEditor.this, database, tableName, "dateString", s.toString());
                } else {
                    // Tank label, HC, intro and disclaimer are saved only through
                    // commitChangesToTable, which reads them from the screen.
                    dataHasChanged = true;
                }
            }
        };
        txtTankNo.addTextChangedListener(mTextEditorWatcherTankNo);
        txtTankNo.addTextChangedListener(mTextEditorWatcher);
        txtShip.addTextChangedListener(mTextEditorWatcher);
        txtPort.addTextChangedListener(mTextEditorWatcher);
        txtCargo.addTextChangedListener(mTextEditorWatcher);
        txtDate.addTextChangedListener(mTextEditorWatcher);
        txtHC.addTextChangedListener(mTextEditorWatcher);
        tvIntro.addTextChangedListener(mTextEditorWatcher);
        tvDisclaimer.addTextChangedListener(mTextEditorWatcher);
        // Runs before updateControls while isStarting, so the preference values only fill the
        // screen. updateControls then shows the stored values, but only where they are not empty.
        checkPreferences();
        updateControls(SO2Data);
        isStarting = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Missing keys give empty strings. Called after startup, each setText would also pass the
     * watcher's guards and write that preference into the table.
     */
    public void checkPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        txtShip.setText(prefs.getString("shipname", ""));
        txtCargo.setText(prefs.getString("cargoname", ""));
        txtPort.setText(prefs.getString("portname", ""));
        txtDate.setText(prefs.getString("date", ""));
    }

    // ************  Spinner_1 - numbered Tanks **************
    private Spinner pvTankNumber;

    private class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Choosing the tank already shown does nothing, so its record is not reloaded over
            // unsaved text.
            if (currentRowB != pos) {
                if (!EditingInCode) {
                    if (!isStarting) {
                        // Save current data to the database (from the area before the one that has changed)
                        commitChangesToTable(tableName, SO2Data);
                        // Update current ID and Clear Data array
                        currentRowB = pos;
                        currentID = String.format(Locale.getDefault(), "%d", pos + 1);
                        SO2Data.clear();
                        // Retrieve Tank data from new tank and Update screen and arrays
                        SO2Data = returnSO2Data(SOFHCEditor.this, database, tableName, pos + 1);
                        updateControls(SO2Data);
                    }
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Handle the text change event of the Tank No Textbox separately
    private void onMyTextChangedTankNo(CharSequence s, int start, int before, int count) {
        // count is the number of characters inserted, so a plain deletion such as removing one
        // character (before 1, count 0) does not rebuild the list.
        if (count >= 1) {
            if (!s.equals("")) {
                if (!EditingInCode) {
                    if (!isStarting) {
                        // Save all and re-read the Spinner dropdown list
                        commitChangesToTable(tableName, SO2Data);
                        // Saved before the adapter is replaced, because a new adapter puts the
                        // spinner back on its first item, and setSelection restores this position.
                        int selectedRow = currentRowB;
                        tankNames = getSO2TankNames(SOFHCEditor.this, database, tableName);
                        // Set while the adapter is swapped, so the item-selected listener does not
                        // see it as a tank change.
                        EditingInCode = true;
                        dataAdapter = new ArrayAdapter<String>(SOFHCEditor.this, android.R.layout.simple_spinner_item, tankNames) {
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                ((TextView) view).setTextColor(Color.BLACK);
                                return view;
                            }
                        };
                        dataAdapter.notifyDataSetChanged();
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        pvTankNumber.setAdapter(dataAdapter);
                        pvTankNumber.setSelection(selectedRow);
                        EditingInCode = false;
                        // The shared watcher's afterTextChanged runs after this method for the
                        // same edit, so it sets dataHasChanged back to true.
                        dataHasChanged = false;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-tank button is handled; clicks from other views fall through the switch.
        switch (v.getId()) {
            case R.id.btnAddTank:
                AddTank();
                break;
        }
    }

    private void AddTank() {
        int selectedRow = currentRowB;
        // Saves the shown tank's edits first, because the same SO2Data list is then overwritten
        // with the new tank's values.
        if (dataHasChanged) {
            commitChangesToTable(tableName, SO2Data);
        }
        // For example, a count of "3" becomes "4", and that number is used both as the new tank's
        // label and as its count.
        strNumberOfTanks = String.valueOf(Integer.parseInt(strNumberOfTanks) + 1);
        SO2Data.set(0, txtShip.getText().toString());
        SO2Data.set(1, txtPort.getText().toString());
        SO2Data.set(2, txtCargo.getText().toString());
        SO2Data.set(3, txtDate.getText().toString());
        SO2Data.set(4, strNumberOfTanks);
        // A new tank starts with no HC value; the shared fields are copied from the screen.
        SO2Data.set(5, "");
        SO2Data.set(6, tvIntro.getText().toString());
        SO2Data.set(7, tvDisclaimer.getText().toString());
        SO2Data.set(8, strNumberOfTanks);
        if (!database.isOpen()) {
            database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        }
        addSO2Data(this, database, tableName, SO2Data);
        // Writes the new count under the numberOfTanks column, so the count read back from a row
        // (slot 8) agrees with the new total.
        batchUpdateSO2Data(this, database, tableName, "numberOfTanks", strNumberOfTanks);
        tankNames = getSO2TankNames(this, database, tableName);
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.notifyDataSetChanged();
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The screen keeps showing the old tank; currentRowB is unchanged, so the next commit
        // still goes to that tank's row.
        pvTankNumber.setAdapter(dataAdapter);
        // Ensure that the selected item remains selected (by position)
        pvTankNumber.setSelection(selectedRow);
        Toast.makeText(this, "Tank (No. " + strNumberOfTanks + ") added", Toast.LENGTH_LONG).show();
    }

    /**
     * Always returns 0. The nine-blank fill only matters when the list passed in is empty.
     */
    private int commitChangesToTable(String tableName, ArrayList<String> SO2Array) {
        isCommitting = true;
        if (SO2Array.size() == 0) {
            for (int a = 0; a < 9; a++) {
                SO2Array.add("");
            }
        }
        SO2Array.set(0, txtShip.getText().toString());
        SO2Array.set(1, txtPort.getText().toString());
        SO2Array.set(2, txtCargo.getText().toString());
        SO2Array.set(3, txtDate.getText().toString());
        SO2Array.set(4, txtTankNo.getText().toString());
        SO2Array.set(5, txtHC.getText().toString());
        SO2Array.set(6, tvIntro.getText().toString());
        SO2Array.set(7, tvDisclaimer.getText().toString());
        SO2Array.set(8, strNumberOfTanks);
        // Pass update on to the database
        updateSO2Data(this, database, tableName, SO2Array, currentRowB + 1);
        isCommitting = false;
        dataHasChanged = false;
        return 0;
    }

    /**
     * An empty stored value leaves that field's current text in place; the tank no. and HC fields
     * are cleared instead.
     */
    private void updateControls(ArrayList<String> SO2Array) {
        // Covers both text watchers and the spinner listener while fields are filled from a stored
        // record.
        EditingInCode = true;
        if (!(SO2Array.get(0).equals(""))) {
            txtShip.setText(SO2Array.get(0));
        }
        if (!(SO2Array.get(1).equals(""))) {
            txtPort.setText(SO2Array.get(1));
        }
        if (!(SO2Array.get(2).equals(""))) {
            txtCargo.setText(SO2Array.get(2));
        }
        if (!(SO2Array.get(3).equals(""))) {
            txtDate.setText(SO2Array.get(3));
        }
        if (!(SO2Array.get(4).equals(""))) {
            txtTankNo.setText(SO2Array.get(4));
        } else {
            txtTankNo.setText("");
        }
        if (!(SO2Array.get(5).equals(""))) {
            txtHC.setText(SO2Array.get(5));
        } else {
            txtHC.setText("");
        }
        if (!(SO2Array.get(6).equals(""))) {
            tvIntro.setText(SO2Array.get(6));
        }
        if (!(SO2Array.get(7).equals(""))) {
            tvDisclaimer.setText(SO2Array.get(7));
        }
        // The tank count changes only when the record holds one, so an empty slot 8 keeps the
        // count already held.
        if (!(SO2Array.get(8).equals(""))) {
            strNumberOfTanks = SO2Array.get(8);
        }
        EditingInCode = false;
        dataHasChanged = false;
    }

    @Override
    public void finish() {
        // Only fields that set dataHasChanged are saved here; the four column fields were saved as
        // they were typed.
        if (dataHasChanged) {
            commitChangesToTable(tableName, SO2Data);
        }
        // Wait until any running commit has finished before closing the database
        while (isCommitting) {
        }
        // Closes the static handle; a later onCreate opens a new one.
        database.close();
        super.finish();
    }
}
