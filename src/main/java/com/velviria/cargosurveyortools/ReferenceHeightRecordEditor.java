/*
 * Edits a reference height report stored as numbered rows in a table of the local Ships.db
 * database, one row per entry, with the tank spinner choosing which entry is shown. onCreate loads
 * the first row into a 28-slot string list, wires the controls and fills them through
 * updateControls; commitChangesToTable reads the shown entry back from the screen and writes it to
 * row currentRow + 1. Fields shared by all entries go to every row at once through
 * batchUpdateRefHeightReportData as they are typed. Measurement fields only set dataHasChanged and
 * are committed when the user switches entry, adds one or leaves. Code that sets text or
 * selections must raise EditingInCode, and onCreate runs under isStarting, so the watchers, the
 * input filter and the spinner listeners can tell these changes from user input.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

public class ReferenceHeightRecordEditor extends Activity implements View.OnClickListener {
    private ToggleButton scUllage, scTemp, scVerifiedYNo, scCalibCertOK;
    private Spinner pvTank, pvMeasurementUnits;

    private Button btnAddEntry;
    private LinearLayout layoutCalibCert, layoutReason;
    private EditText txtPort, txtDate, txtCargo, txtReasonNotVerified, txtReasonNoCalibCert, txtWaterDetection;
    private EditText txtUllage1, txtUllage2, txtUllage3;
    private EditText txtTemp1, txtTemp2, txtTemp3, txtActualRefHeight;
    private EditText txtLvl1, txtLvl2, txtLvl3;
    private EditText txtRefHeightOfficial;
    private EditText txtSerial, txtTank, tvDisclaimer, tvRemarks, txtShipName;
    private ArrayAdapter<String> dataAdapter, dataAdapterUnits;
    /**
     * Zero-based index of the shown entry in the tank spinner; the matching database row is
     * currentRow + 1. It is static, so it outlives this instance and is reset to 0 only when
     * onCreate receives extras.
     */
    private static int currentRow = 0;
    /**
     * Unit of the shown length fields, either "Mtr" or "Ft". setDistUnit flips it, and
     * updateControls loads it from slot 7 of the first entry.
     */
    private String distUnit = "Mtr";
    /**
     * Target unit for temperature conversion. onClick sets it to the degree-sign form before
     * setTempUnit converts, while updateControls loads the bare "C" or "F" stored in slot 8.
     */
    private String tempUnit = "\u00B0C";
    /**
     * True when the shown entry has edits not yet written to its row. AddEntry, the tank spinner
     * listener and finish commit only when it is set, and commitChangesToTable clears it.
     */
    private boolean dataHasChanged;
    /**
     * Static so the anonymous filter built in onCreate can be shared by all eight numeric length
     * fields.
     */
    private static InputFilter filter;
    private String TankNo;

    /**
     * Values of the shown entry by slot, in the layout written by commitChangesToTable: 0 to 12
     * are header, tank and toggle values, 13 to 20 and 25 to 27 are measurements, 21 is the entry
     * count, 22 to 24 are disclaimer, remarks and measuring device.
     */
    private ArrayList<String> RefHeigthReportData = new ArrayList<String>();
    String dbName = "Ships.db";
    /**
     * Static handle shared with ShipDataInterface calls; onCreate closes any handle still open
     * from an earlier instance before opening a new one, and finish closes it.
     */
    static SQLiteDatabase database;
    private String tableName;
    /**
     * Number of entries as text, read from slot 21 of the first row and incremented by AddEntry.
     * It bounds the row loop in convertOtherEntries and names the default tanks.
     */
    private String strNumberOfEntries = "1";
    /**
     * Spinner items, one per entry in row order, so spinner position p is database row p + 1.
     */
    private ArrayList<String> tankNames = new ArrayList<String>();
    /**
     * Measuring devices offered in the units spinner; the chosen name is stored in slot 24 and
     * looked up with indexOf when an entry is loaded.
     */
    private ArrayList<String> unitNames = new ArrayList<String>();
    /**
     * EditingInCode is raised while code changes text or selections; it lets multi-character text
     * pass the input filter and makes the watchers and spinner listeners return early. isStarting
     * does the same for the whole of onCreate.
     */
    private boolean EditingInCode, isStarting = true;
    /**
     * Last known units spinner position, so OnItemSelectedListenerUnits writes to the database
     * only when the position really changes.
     */
    private int unitspos = 0;
    /**
     * Raised for the duration of commitChangesToTable; finish waits on it before closing the
     * database.
     */
    private boolean isCommitting = false;

    /**
     * Opens the database, loads the first entry of the table named by the tableName extra, builds
     * the tank list, wires every control and watcher, then fills the controls; isStarting stays
     * true until the last step so none of the set-up writes to the database.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.referenceheightrecord);
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

        if (extras != null) {
            tableName = extras.getString("tableName");
            if (RefHeigthReportData.size() == 0) {
                for (int i = 0; i < 28; i++)
                    RefHeigthReportData.add("");
            }
            // Row 1 is the first entry, which holds the shared header fields as well as its own
            // measurements; this list replaces the padded one built above.
            RefHeigthReportData = ShipDataInterface.returnRefHeightReportData(this, database, tableName, 1);
            currentRow = 0;
        }

        unitNames.add("MMC");
        unitNames.add("UTI");
        unitNames.add("Tape");

        // Slot 21 holds the entry count as text, for example "3"; it must parse as an integer for
        // the loops below and for AddEntry.
        strNumberOfEntries = RefHeigthReportData.get(21);
        tankNames.clear();
        tankNames = ShipDataInterface.getRHXReportTankNames(this, database, tableName);
        // When the table yields no tank names, the spinner falls back to numbering the entries: a
        // count of "3" gives "1", "2" and "3".
        if (tankNames.size() == 0) {
            tankNames.add("1");
            for (int i = 1; i < Integer.parseInt(strNumberOfEntries); i++) {
                tankNames.add(String.format(Locale.getDefault(), "%1d", i + 1));
            }
        }
        // Define all the controls
        scUllage = (ToggleButton) findViewById(R.id.scUllage);
        scUllage.setOnClickListener(this);
        scTemp = (ToggleButton) findViewById(R.id.scTemp);
        scTemp.setOnClickListener(this);
        scVerifiedYNo = (ToggleButton) findViewById(R.id.scVerifiedYNo);
        scVerifiedYNo.setOnClickListener(this);
        scVerifiedYNo = (ToggleButton) findViewById(R.id.scVerifiedYNo);
        scVerifiedYNo.setOnClickListener(this);
        scCalibCertOK = (ToggleButton) findViewById(R.id.scCalibCertOK);
        scCalibCertOK.setOnClickListener(this);

        btnAddEntry = (Button) findViewById(R.id.btnAddEntry);
        btnAddEntry.setOnClickListener(this);

        layoutCalibCert = (LinearLayout) findViewById(R.id.layoutCalibCert);
        layoutReason = (LinearLayout) findViewById(R.id.layoutReason);
        // Both reason panels start hidden; updateControls shows each one when its toggle reads
        // "No".
        layoutCalibCert.setVisibility(View.GONE);
        layoutReason.setVisibility(View.GONE);

        txtShipName = (EditText) findViewById(R.id.txtShipName);
        txtPort = (EditText) findViewById(R.id.txtPort);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtCargo = (EditText) findViewById(R.id.txtCargo);
        txtReasonNotVerified = (EditText) findViewById(R.id.txtReasonNotVerified);
        txtReasonNoCalibCert = (EditText) findViewById(R.id.txtReasonNoCalibCert);
        txtWaterDetection = (EditText) findViewById(R.id.txtWaterDetection);
        txtUllage1 = (EditText) findViewById(R.id.txtUllage1);
        txtUllage2 = (EditText) findViewById(R.id.txtUllage2);
        txtUllage3 = (EditText) findViewById(R.id.txtUllage3);
        txtTemp1 = (EditText) findViewById(R.id.txtTemp1);
        txtTemp2 = (EditText) findViewById(R.id.txtTemp2);
        txtTemp3 = (EditText) findViewById(R.id.txtTemp3);
        txtLvl1 = (EditText) findViewById(R.id.txtLvl1);
        txtLvl2 = (EditText) findViewById(R.id.txtLvl2);
        txtLvl3 = (EditText) findViewById(R.id.txtLvl3);
        txtTank = (EditText) findViewById(R.id.txtTank);
        txtRefHeightOfficial = (EditText) findViewById(R.id.txtRefHeightOfficial);
        txtActualRefHeight = (EditText) findViewById(R.id.txtActualRefheight);

        txtSerial = (EditText) findViewById(R.id.txtSerial);
        txtTank = (EditText) findViewById(R.id.txtTank);
        tvDisclaimer = (EditText) findViewById(R.id.tvDisclaimer);
        tvRemarks = (EditText) findViewById(R.id.tvRemarks);

        txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCargo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCargo.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtReasonNotVerified.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtReasonNotVerified.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtReasonNoCalibCert.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtReasonNoCalibCert.setRawInputType(InputType.TYPE_CLASS_TEXT);
        tvRemarks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        tvRemarks.setRawInputType(InputType.TYPE_CLASS_TEXT);
        tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtTank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtTank.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtWaterDetection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtWaterDetection.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtRefHeightOfficial.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtActualRefHeight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtUllage1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtUllage2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtUllage3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtTemp1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtTemp2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtTemp3.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtLvl1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtLvl2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtLvl3.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Accepts single typed characters only when they are a digit, a comma or a point; a comma
        // or point is returned as itself, which keeps it, a digit gets null, which keeps the
        // source unchanged, and any other character becomes "", which drops it. For example,
        // typing "5" or "," is kept and typing "a" is dropped.
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() < 2) {
                    for (int i = start; i < end; i++) {
                        if (source.charAt(i) == ',') {
                            return ",";
                        } else if (source.charAt(i) == '.') {
                            return ".";
                        } else if (!Character.isDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                } else {
                    // Sources longer than one character come from pasting or from setText, and
                    // they are rejected unless EditingInCode is raised. Code that sets these
                    // fields, as updateControls, setDistUnit and onRestoreInstanceState do, must
                    // raise the flag first or its text is lost.
                    if (source.length() > 1) {
                        if (!EditingInCode) {   // It has no effect when editing in code
                            return "";
                        }
                    }
                }
                return null;
            }
        };
        // Only the length fields get the filter; the temperature fields take any text, and
        // setTempUnit handles their "-" and "." cases itself.
        txtUllage1.setFilters(new InputFilter[]{filter});
        txtUllage2.setFilters(new InputFilter[]{filter});
        txtUllage3.setFilters(new InputFilter[]{filter});
        txtLvl1.setFilters(new InputFilter[]{filter});
        txtLvl2.setFilters(new InputFilter[]{filter});
        txtLvl3.setFilters(new InputFilter[]{filter});
        txtRefHeightOfficial.setFilters(new InputFilter[]{filter});
        txtActualRefHeight.setFilters(new InputFilter[]{filter});

        txtSerial.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        /*
         * Initialise the dropdown to choose the tank
         */
        pvTank = (Spinner) findViewById(R.id.pvTank);
        pvMeasurementUnits = (Spinner) findViewById(R.id.pvMeasurementUnits);

        // The dropdown rows are forced to black text so the list stays readable; AddEntry and
        // onMyTextChangedTankNo rebuild this adapter the same way whenever tankNames changes.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pvTank.setAdapter(dataAdapter);
        // Selecting a tank commits the shown entry if it changed and loads the chosen one; see
        // OnItemSelectedListener.
        pvTank.setOnItemSelectedListener(new OnItemSelectedListener());
        pvTank.setSelection(0);

        dataAdapterUnits = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapterUnits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pvMeasurementUnits.setAdapter(dataAdapterUnits);
        pvMeasurementUnits.setOnItemSelectedListener(new OnItemSelectedListenerUnits());
        // Selecting a measuring device writes it to every row through OnItemSelectedListenerUnits;
        // updateControls later moves the selection to the stored value while EditingInCode is
        // raised.
        pvMeasurementUnits.setSelection(0);

        // Watch the Tank EditText for changes
        TextWatcher tankNoWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onMyTextChangedTankNo(s, start, before, count);
            }
        };
        // Tank name edits are committed at once so that the spinner, rebuilt from the database,
        // shows the new name; see onMyTextChangedTankNo.
        txtTank.addTextChangedListener(tankNoWatcher);

        // Routes each change of a watched field by which field fired. Shared header fields are
        // written to every row immediately under their column names, and all other fields only
        // mark the entry as changed.
        TextWatcher fieldWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set by code or during onCreate already matches the database, so writing it
                // back is skipped.
                if (EditingInCode) {
                    return;
                }
                if (isStarting) {
                    return;
                }
                // The field that fired is found by comparing the hash code of each field's text
                // with that of s, and the first match in this order wins.
                if (tvRemarks.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "remarks", tvRemarks.getText().toString());
                } else if (txtReasonNoCalibCert.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "reasonNoCalibCert", txtReasonNoCalibCert.getText().toString());
                } else if (txtReasonNotVerified.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "reasonNotVerified", txtReasonNotVerified.getText().toString());
                } else if (txtSerial.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "serialNo", txtSerial.getText().toString());
                } else if (txtWaterDetection.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "waterDetection", txtWaterDetection.getText().toString());
                } else if (txtShipName.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "shipName", txtShipName.getText().toString());
                } else if (txtPort.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "portName", txtPort.getText().toString());
                } else if (txtDate.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "dateString", txtDate.getText().toString());
                } else if (txtCargo.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "cargoName", txtCargo.getText().toString());
                } else if (tvDisclaimer.getText().hashCode() == s.hashCode()) {
                    ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "disclaimer", tvDisclaimer.getText().toString());
                } else {
                    // Measurement fields such as the ullages, temperatures, levels and reference
                    // heights land here; they are saved later by commitChangesToTable.
                    onMyTextChangedTextfield(s, start, before, count);
                }
            }
        };
        // The same watcher instance serves all these fields, which is why it must work out which
        // field fired from s.
        txtCargo.addTextChangedListener(fieldWatcher);
        txtDate.addTextChangedListener(fieldWatcher);
        txtPort.addTextChangedListener(fieldWatcher);
        txtShipName.addTextChangedListener(fieldWatcher);
        txtSerial.addTextChangedListener(fieldWatcher);
        txtLvl1.addTextChangedListener(fieldWatcher);
        txtLvl2.addTextChangedListener(fieldWatcher);
        txtLvl3.addTextChangedListener(fieldWatcher);
        txtUllage1.addTextChangedListener(fieldWatcher);
        txtUllage2.addTextChangedListener(fieldWatcher);
        txtUllage3.addTextChangedListener(fieldWatcher);
        txtTemp1.addTextChangedListener(fieldWatcher);
        txtTemp2.addTextChangedListener(fieldWatcher);
        txtTemp3.addTextChangedListener(fieldWatcher);
        txtRefHeightOfficial.addTextChangedListener(fieldWatcher);
        txtActualRefHeight.addTextChangedListener(fieldWatcher);

        txtReasonNoCalibCert.addTextChangedListener(fieldWatcher);
        txtReasonNotVerified.addTextChangedListener(fieldWatcher);
        tvRemarks.addTextChangedListener(fieldWatcher);
        txtWaterDetection.addTextChangedListener(fieldWatcher);
        tvDisclaimer.addTextChangedListener(fieldWatcher);

        // Mark the entry as changed whenever a measurement field is edited
        txtLvl1.addTextChangedListener(new TextWatcherExtended() {
            // These watchers set the flag on every change, deletions included, with no check of
            // EditingInCode or isStarting; onMyTextChangedTextfield ignores changes that only
            // delete.
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtLvl2.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtLvl3.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtTemp1.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtTemp2.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtTemp3.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtUllage1.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtUllage2.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtUllage3.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtRefHeightOfficial.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtActualRefHeight.addTextChangedListener(new TextWatcherExtended() {
            public void afterTextChanged(Editable editable, boolean isDeleting) {
                ReferenceHeightRecordEditor.this.dataHasChanged = true;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Preferences are applied first so that updateControls can overwrite ship, port, cargo and
        // date with stored values, but only where those values are not empty.
        checkPreferences();
        updateControls(RefHeigthReportData);
        // From here on, user edits reach the watchers and listeners.
        isStarting = false;
    }    // End onCreate()

    /**
     * Raising EditingInCode lets the restored multi-character texts pass the input filter and
     * keeps the field watchers from writing them to the database.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        EditingInCode = true;
        super.onRestoreInstanceState(savedInstanceState);
        EditingInCode = false;
    }

    /**
     * Fills the four shared header fields from the default shared preferences, using "" when a key
     * is missing. It is called during onCreate, so the watchers do not write these values to the
     * database.
     */
    public void checkPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        txtShipName.setText(prefs.getString("shipname", ""));
        txtCargo.setText(prefs.getString("cargoname", ""));
        txtPort.setText(prefs.getString("portname", ""));
        txtDate.setText(prefs.getString("date", ""));
    }

    /**
     * Insertions and deletions count as changes. Changes made by code or during
     * startup are ignored.
     */
    private void onMyTextChangedTankNo(CharSequence s, int start, int before, int count) {
        // Skips changes that neither insert nor delete characters. Typing one character (before 0,
        // count 1) and deleting one (before 1, count 0) both pass on.
        if (count < 1 && before < 1) {
            return;
        } else if (s.equals("")) {
            return;
        } else if (EditingInCode) {
            return;
        } else if (isStarting) {
            return;
        }
        // The commit writes txtTank into slot 11 of the shown row, so the name list read back
        // below already contains the edit.
        commitChangesToTable(tableName, RefHeigthReportData);
        int oldpos = currentRow;
        // Raised so that replacing the adapter and restoring the selection do not make
        // OnItemSelectedListener switch entries.
        EditingInCode = true;
        tankNames.clear();
        tankNames = ShipDataInterface.getRHXReportTankNames(this, database, tableName);
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        pvTank.setAdapter(dataAdapter);
        // Keeps the same entry selected after the adapter is replaced; the list order follows the
        // rows, so the position is still valid.
        pvTank.setSelection(oldpos);
        EditingInCode = false;
    }

    private void onMyTextChangedTextfield(CharSequence s, int start, int before, int count) {
        // Changes with count 0 are pure deletions; only insertions mark the entry here.
        if (count < 1) {
            return;
        } else if (s.equals("")) {
            return;
        } else if (EditingInCode) {
            return;
        } else if (isStarting) {
            return;
        }
        this.dataHasChanged = true;
    }

    public void setDistUnit() {
        // Converts the shown length fields between metres and feet in place, switching hints and
        // input types to match. Rows other than the shown one are converted by
        // convertOtherEntries.
        this.dataHasChanged = true;
        if (distUnit.equals("Ft")) {
            distUnit = "Mtr";
            txtUllage1.setHint("Mtr");
            txtUllage2.setHint("Mtr");
            txtUllage3.setHint("Mtr");
            txtLvl1.setHint("at level (Mtr)");
            txtLvl2.setHint("at level (Mtr)");
            txtLvl3.setHint("at level (Mtr)");
            // Needed because the converted values are multi-character and would otherwise be
            // rejected by the input filter.
            EditingInCode = true;
            txtUllage1.setText(QuantityCalculations.changeFeetToMtrs(txtUllage1.getText().toString()));
            txtUllage1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtUllage2.setText(QuantityCalculations.changeFeetToMtrs(txtUllage2.getText().toString()));
            txtUllage2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtUllage3.setText(QuantityCalculations.changeFeetToMtrs(txtUllage3.getText().toString()));
            txtUllage3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtLvl1.setText(QuantityCalculations.changeFeetToMtrs(txtLvl1.getText().toString()));
            txtLvl1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtLvl2.setText(QuantityCalculations.changeFeetToMtrs(txtLvl2.getText().toString()));
            txtLvl2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtLvl3.setText(QuantityCalculations.changeFeetToMtrs(txtLvl3.getText().toString()));
            txtLvl3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtRefHeightOfficial.setText(QuantityCalculations.changeFeetToMtrs(txtRefHeightOfficial.getText().toString()));
            txtRefHeightOfficial.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txtActualRefHeight.setText(QuantityCalculations.changeFeetToMtrs(txtActualRefHeight.getText().toString()));
            txtActualRefHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            EditingInCode = false;
        } else if (distUnit.equals("Mtr")) {
            distUnit = "Ft";
            txtUllage1.setHint("Ft,in");
            txtUllage2.setHint("Ft,in");
            txtUllage3.setHint("Ft,in");
            txtLvl1.setHint("at level (Ft,in)");
            txtLvl2.setHint("at level (Ft,in)");
            txtLvl3.setHint("at level (Ft,in)");
            // As above, raised so the input filter accepts the converted text.
            EditingInCode = true;
            txtUllage1.setText(QuantityCalculations.changeMtrsToFeet(txtUllage1.getText().toString()));
            txtUllage1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtUllage2.setText(QuantityCalculations.changeMtrsToFeet(txtUllage2.getText().toString()));
            txtUllage2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtUllage3.setText(QuantityCalculations.changeMtrsToFeet(txtUllage3.getText().toString()));
            txtUllage3.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtLvl1.setText(QuantityCalculations.changeMtrsToFeet(txtLvl1.getText().toString()));
            txtLvl1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtLvl2.setText(QuantityCalculations.changeMtrsToFeet(txtLvl2.getText().toString()));
            txtLvl2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtLvl3.setText(QuantityCalculations.changeMtrsToFeet(txtLvl3.getText().toString()));
            txtLvl3.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtRefHeightOfficial.setText(QuantityCalculations.changeMtrsToFeet(txtRefHeightOfficial.getText().toString()));
            txtRefHeightOfficial.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            txtActualRefHeight.setText(QuantityCalculations.changeMtrsToFeet(txtActualRefHeight.getText().toString()));
            txtActualRefHeight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            EditingInCode = false;
        }
        // Show the hint only while the first entry is selected
        if (currentRow == 0) {
            Toast.makeText(this, "All ullages will be converted to " + distUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_LONG).show();
        }
    }

    public void setTempUnit() {
        // Converts the three shown temperatures into tempUnit, which onClick sets to the target
        // unit before calling. For example, 20 in Celsius becomes 32 + 20 × 1.8 = 68.00, and 68 in
        // Fahrenheit becomes (68 − 32) / 1.8 = 20.00. Results always use a point as the decimal
        // sign because of Locale.US.
        this.dataHasChanged = true;
        String tempText1, tempText2, tempText3;
        tempText1 = txtTemp1.getText().toString();
        // Empty text, a lone "." and a lone "-" cannot be parsed as a number, so those fields are
        // left as they are.
        if (!(tempText1.length() > 0) || tempText1.equals(".") || tempText1.equals("-")) {
            // Nothing to convert - just skip it
        } else {
            // A decimal comma is turned into a point first so Double.valueOf can parse it; other
            // text that is not a number throws here.
            double temp1 = Double.valueOf(txtTemp1.getText().toString().replace(",", "."));
            if (tempUnit.equals("\u00B0F")) {
                // Convert all to Fahrenheit
                txtTemp1.setText(String.format(Locale.US, "%.2f", 32 + temp1 * 1.8));
            } else if (tempUnit.equals("\u00B0C")) {
                // Convert all to Celsius
                txtTemp1.setText(String.format(Locale.US, "%.2f", (temp1 - 32) / 1.8));
            }
        }
        tempText2 = txtTemp2.getText().toString();
        if (!(tempText2.length() > 0) || tempText2.equals(".") || tempText2.equals("-")) {
            // Nothing to convert - just skip it
        } else {
            double temp2 = Double.valueOf(txtTemp2.getText().toString().replace(",", "."));
            if (tempUnit.equals("\u00B0F")) {
                // Convert all to Fahrenheit
                txtTemp2.setText(String.format(Locale.US, "%.2f", 32 + temp2 * 1.8));
            } else if (tempUnit.equals("\u00B0C")) {
                // Convert all to Celsius
                txtTemp2.setText(String.format(Locale.US, "%.2f", (temp2 - 32) / 1.8));
            }
        }
        tempText3 = txtTemp3.getText().toString();
        if (!(tempText3.length() > 0) || tempText3.equals(".") || tempText3.equals("-")) {
            // Nothing to convert - just skip it
        } else {
            double temp3 = Double.valueOf(txtTemp3.getText().toString().replace(",", "."));
            if (tempUnit.equals("\u00B0F")) {
                // Convert all to Fahrenheit
                txtTemp3.setText(String.format(Locale.US, "%.2f", 32 + temp3 * 1.8));
            } else if (tempUnit.equals("\u00B0C")) {
                // Convert all to Celsius
                txtTemp3.setText(String.format(Locale.US, "%.2f", (temp3 - 32) / 1.8));
            }
        }
        // Show the hint only while the first entry is selected
        if (currentRow == 0) {
            Toast.makeText(this, "All temperatures will be converted to " + tempUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serves the four toggles and the add button. The unit toggles convert the shown entry, then
     * the other stored entries, then write the new unit to every row.
     */
    public void onClick(final View v) {
        // handle click events for the toggle buttons, the add button and the units spinner
        switch (v.getId()) {
            case R.id.scUllage:
                // setDistUnit flips distUnit from its current value, while the stored unit follows
                // the toggle's new checked state.
                setDistUnit();
                // Must run before the batch update below: convertOtherEntries skips rows whose
                // stored unit already equals the new one, so updating the unit column first would
                // make it skip every row.
                convertOtherEntries(7, scUllage.isChecked() ? "Mtr" : "Ft");
                ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "ullageUnit", scUllage.isChecked() ? "Mtr" : "Ft");
                break;
            case R.id.scTemp:
                // tempUnit is set to the target before setTempUnit, which converts into whatever
                // tempUnit holds.
                tempUnit = scTemp.isChecked() ? "\u00B0C" : "\u00B0F";
                setTempUnit();
                // Same order as for the ullage toggle: convert stored rows first, then write the
                // new unit to all rows.
                convertOtherEntries(8, scTemp.isChecked() ? "C" : "F");
                ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "tempUnit", scTemp.isChecked() ? "C" : "F");
                break;
            case R.id.scVerifiedYNo:
                // Verification and calibration answers are shared by all entries, so they go to
                // every row at once; the reason panel is shown only for "No".
                ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "verifiedYNo", scVerifiedYNo.isChecked() ? "Yes" : "No");
                layoutReason.setVisibility(scVerifiedYNo.isChecked() ? View.GONE : View.VISIBLE);
                break;
            case R.id.scCalibCertOK:
                ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "calibCertOK", scCalibCertOK.isChecked() ? "Yes" : "No");
                layoutCalibCert.setVisibility(scCalibCertOK.isChecked() ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnAddEntry:
                AddEntry();
                break;
            case R.id.pvMeasurementUnits:
                ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "measuredBy", pvMeasurementUnits.getSelectedItem().toString());
                break;
        }
    }

    /**
     * Appends a new entry that copies the shared fields from the screen and leaves all
     * measurements blank, then adds it to the spinner while keeping the current entry shown.
     */
    private void AddEntry() {
        String strsave = "Entry (No. ";
        int oldpos = currentRow;

        // Pending edits of the shown entry are saved first, because the list below is overwritten
        // with the new entry's values.
        if (dataHasChanged) {    // Commit the current entry to the DB
            commitChangesToTable(tableName, RefHeigthReportData);
        }

        // For example, "3" becomes "4"; the new row is numbered 4, named "4" in the spinner and
        // announced as "Entry (No. 4) added".
        strNumberOfEntries = String.valueOf((Integer.parseInt(strNumberOfEntries)) + 1);


        RefHeigthReportData.set(0, txtShipName.getText().toString());
        RefHeigthReportData.set(1, txtPort.getText().toString());
        RefHeigthReportData.set(2, txtCargo.getText().toString());
        RefHeigthReportData.set(3, txtDate.getText().toString());
        RefHeigthReportData.set(4, txtSerial.getText().toString());
        RefHeigthReportData.set(5, txtReasonNotVerified.getText().toString());
        RefHeigthReportData.set(6, txtReasonNoCalibCert.getText().toString());
        // The unit slots take the current toggle states, so the new entry starts in the units the
        // other entries use.
        RefHeigthReportData.set(7, scUllage.isChecked() ? "Mtr" : "Ft");
        RefHeigthReportData.set(8, scTemp.isChecked() ? "C" : "F");
        RefHeigthReportData.set(9, scVerifiedYNo.isChecked() ? "Yes" : "No");
        RefHeigthReportData.set(10, scCalibCertOK.isChecked() ? "Yes" : "No");
        // Slot 11 is the tank name, which defaults to the entry number; commitChangesToTable later
        // takes it from txtTank.
        RefHeigthReportData.set(11, strNumberOfEntries);
        RefHeigthReportData.set(12, txtWaterDetection.getText().toString());
        RefHeigthReportData.set(13, "");    // txtUllage1 field
        RefHeigthReportData.set(14, "");    // txtUllage2 field
        RefHeigthReportData.set(15, "");    // txtUllage3 field
        RefHeigthReportData.set(16, "");    // txtTemp1 field
        RefHeigthReportData.set(17, "");    // txtTemp2 field
        RefHeigthReportData.set(18, "");    // txtTemp3 field
        RefHeigthReportData.set(19, "");    // txtRefHeightOfficial field
        RefHeigthReportData.set(20, "");    // txtActualRefHeight field
        RefHeigthReportData.set(21, strNumberOfEntries);
        RefHeigthReportData.set(22, tvDisclaimer.getText().toString());
        RefHeigthReportData.set(23, tvRemarks.getText().toString());
        RefHeigthReportData.set(24, pvMeasurementUnits.getSelectedItem().toString());
        RefHeigthReportData.set(25, "");    // txtLvl1 field
        RefHeigthReportData.set(26, "");    // txtLvl2 field
        RefHeigthReportData.set(27, "");    // txtLvl3 field

        // Writes the new entry as a new row; ShipDataInterface is expected to place it after the
        // existing rows so that the spinner order matches.
        ShipDataInterface.addRefHeightReportData(this, database, tableName, RefHeigthReportData);
        // Mirror the change to the rows for all entries
        ShipDataInterface.batchUpdateRefHeightReportData(this, database, tableName, "numberOfEntries", strNumberOfEntries);

        // The new tank name is appended so its spinner position, count − 1, matches its row
        // number, count.
        tankNames.add(strNumberOfEntries);
        // Raised so that the adapter swap and the setSelection below do not trigger an entry
        // switch.
        EditingInCode = true;
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        pvTank.setAdapter(dataAdapter);
        pvTank.setSelection(oldpos);
        EditingInCode = false;
        Toast.makeText(this, strsave + strNumberOfEntries + ") added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the stored lengths (unitSlot 7) or temperatures (unitSlot 8) of every entry other
     * than the shown one into newUnit, when that entry is stored in another unit.
     */
    private void convertOtherEntries(int unitSlot, String newUnit) {
        // Rows are numbered from 1 to the entry count, and the shown entry is row currentRow + 1.
        for (int row = 1; row <= Integer.parseInt(strNumberOfEntries); row++) {
            ArrayList<String> data = ShipDataInterface.returnRefHeightReportData(this, database, tableName, row);
            // The shown entry is skipped because its screen values were just converted and will be
            // written by the next commit; rows already in newUnit are skipped as well.
            if (row == currentRow + 1 || data.get(unitSlot).equals(newUnit)) {
                continue;
            }
            // Slot 8 switches the three temperature slots; any other slot switches the eight
            // length slots: ullages 13 to 15, reference heights 19 and 20, and levels 25 to 27.
            int[] slots = unitSlot == 8 ? new int[]{16, 17, 18} : new int[]{13, 14, 15, 19, 20, 25, 26, 27};
            for (int i : slots) {
                String val = data.get(i);
                if (unitSlot == 7) {
                    // Stored lengths have their commas replaced by spaces, so spaces are turned
                    // back into commas before converting from feet, and any comma in the result is
                    // stored as a space again.
                    data.set(i, String.valueOf(newUnit.equals("Mtr") ? QuantityCalculations.changeFeetToMtrs(val.replace(" ", ",")) : QuantityCalculations.changeMtrsToFeet(val)).replace(",", " "));
                } else if (val.length() > 0 && !val.equals(".") && !val.equals("-")) {
                    // Same arithmetic as setTempUnit: for example, 50 in Fahrenheit becomes (50 −
                    // 32) / 1.8 = 10.00 in Celsius. Empty text, ".", and "-" are left unchanged.
                    double temp = Double.valueOf(val.replace(",", "."));
                    data.set(i, String.format(Locale.US, "%.2f", newUnit.equals("F") ? 32 + temp * 1.8 : (temp - 32) / 1.8));
                }
            }
            // Only the value slots change here; the unit slot of each row is updated afterwards by
            // the caller's batch update.
            ShipDataInterface.updateRefHeightReportData(this, database, tableName, data, row);
        }
    }

    /**
     * Reads every field of the screen into arrayRowItems by slot and overwrites database row
     * currentRow + 1 with it. The list is padded to 28 slots first when it is empty. It always
     * returns 0, and no caller uses the result.
     */
    private int commitChangesToTable(String tablename, ArrayList<String> arrayRowItems) {
        isCommitting = true;
        if (arrayRowItems.size() == 0) {
            for (int i = 0; i < 28; i++)
                arrayRowItems.add("");
        }
        arrayRowItems.set(0, txtShipName.getText().toString());
        arrayRowItems.set(1, txtPort.getText().toString());
        arrayRowItems.set(2, txtCargo.getText().toString().replace(",", "/"));        // Do not save ',' in the database
        arrayRowItems.set(3, txtDate.getText().toString());
        arrayRowItems.set(4, txtSerial.getText().toString().replace(",", "/"));
        arrayRowItems.set(5, txtReasonNotVerified.getText().toString().replace(",", " "));
        arrayRowItems.set(6, txtReasonNoCalibCert.getText().toString().replace(",", " "));
        arrayRowItems.set(7, scUllage.isChecked() ? "Mtr" : "Ft");
        arrayRowItems.set(8, scTemp.isChecked() ? "C" : "F");
        arrayRowItems.set(9, scVerifiedYNo.isChecked() ? "Yes" : "No");
        arrayRowItems.set(10, scCalibCertOK.isChecked() ? "Yes" : "No");
        // Slot 11 comes from the editable tank name, unlike AddEntry, which fills it with the
        // entry number.
        arrayRowItems.set(11, txtTank.getText().toString());
        arrayRowItems.set(12, txtWaterDetection.getText().toString().replace(",", " "));
        // Commas in lengths, including the feet-and-inches form, are stored as spaces;
        // convertOtherEntries turns them back before converting.
        arrayRowItems.set(13, txtUllage1.getText().toString().replace(",", " "));    // txtUllage1 field
        arrayRowItems.set(14, txtUllage2.getText().toString().replace(",", " "));    // txtUllage2 field
        arrayRowItems.set(15, txtUllage3.getText().toString().replace(",", " "));    // txtUllage3 field
        // Temperatures keep their decimal sign as a point instead, so they can be parsed with
        // Double.valueOf later.
        arrayRowItems.set(16, txtTemp1.getText().toString().replace(",", "."));    // txtTemp1 field
        arrayRowItems.set(17, txtTemp2.getText().toString().replace(",", "."));    // txtTemp2 field
        arrayRowItems.set(18, txtTemp3.getText().toString().replace(",", "."));    // txtTemp3 field
        arrayRowItems.set(19, txtRefHeightOfficial.getText().toString().replace(",", " "));    // txtRefHeightOfficial field
        arrayRowItems.set(20, txtActualRefHeight.getText().toString().replace(",", " "));    // txtActualRefHeight field
        // The entry count is written into every committed row, in step with the numberOfEntries
        // batch update made by AddEntry.
        arrayRowItems.set(21, strNumberOfEntries);
        arrayRowItems.set(22, tvDisclaimer.getText().toString().replace(",", " "));
        arrayRowItems.set(23, tvRemarks.getText().toString().replace(",", " "));
        arrayRowItems.set(24, pvMeasurementUnits.getSelectedItem().toString());
        arrayRowItems.set(25, txtLvl1.getText().toString().replace(",", " "));
        arrayRowItems.set(26, txtLvl2.getText().toString().replace(",", " "));
        arrayRowItems.set(27, txtLvl3.getText().toString().replace(",", " "));

        ShipDataInterface.updateRefHeightReportData(this, database, tablename, arrayRowItems, currentRow + 1);
        // The entry now matches its row, so switching entries or leaving will not write it again
        // until another edit.
        dataHasChanged = false;
        isCommitting = false;
        return 0;
    }

    /**
     * Shows the given entry under EditingInCode, so none of the setText or setSelection calls are
     * treated as user input. Shared fields and unit toggles are loaded only for the first entry;
     * the other entries just disable those controls and keep whatever values they show.
     */
    private void updateControls(ArrayList<String> arrayRowItems) {
        EditingInCode = true;
        if (currentRow == 0) {
            enableControls(true);
            // Empty stored header values leave the text from preferences in place; non-empty ones
            // take priority over it.
            if (!arrayRowItems.get(0).equals("")) {
                txtShipName.setText(arrayRowItems.get(0));
            }
            if (!arrayRowItems.get(1).equals("")) {
                txtPort.setText(arrayRowItems.get(1));
            }
            if (!arrayRowItems.get(2).equals("")) {
                txtCargo.setText(arrayRowItems.get(2));
            }
            if (!arrayRowItems.get(3).equals("")) {
                txtDate.setText(arrayRowItems.get(3));
            }
            txtSerial.setText(arrayRowItems.get(4));
            txtReasonNotVerified.setText(arrayRowItems.get(5));
            txtReasonNoCalibCert.setText(arrayRowItems.get(6));

            scVerifiedYNo.setChecked(arrayRowItems.get(9).equals("Yes"));

            scCalibCertOK.setChecked(arrayRowItems.get(10).equals("Yes"));

            tvDisclaimer.setText(arrayRowItems.get(22));
            tvRemarks.setText(arrayRowItems.get(23));

            layoutReason.setVisibility(scVerifiedYNo.isChecked() ? View.GONE : View.VISIBLE);
            layoutCalibCert.setVisibility(scCalibCertOK.isChecked() ? View.GONE : View.VISIBLE);

            // Finds the stored device by name; the three names in unitNames are the only values
            // the spinner can show.
            pvMeasurementUnits.setSelection(unitNames.indexOf(arrayRowItems.get(24)));
            // The unit fields are set from the stored strings, so setDistUnit and the toggles
            // start from the units the data was saved in.
            distUnit = arrayRowItems.get(7);
            tempUnit = arrayRowItems.get(8);
            scUllage.setChecked(arrayRowItems.get(7).equals("Mtr"));
            scTemp.setChecked(arrayRowItems.get(8).equals("C"));
        } else {    // Shared fields can only be edited on the first entry
            // Entries after the first show the shared values of the first entry but cannot change
            // them; edits to those go to every row through the shared watcher.
            enableControls(false);
        }

        // Taken after any selection change above, so the units listener treats this position as
        // unchanged.
        unitspos = pvMeasurementUnits.getSelectedItemPosition();

        // Per-entry fields are loaded for every entry, the first included.
        txtTank.setText(arrayRowItems.get(11));
        txtWaterDetection.setText(arrayRowItems.get(12));
        txtUllage1.setText(arrayRowItems.get(13));
        txtUllage2.setText(arrayRowItems.get(14));
        txtUllage3.setText(arrayRowItems.get(15));
        txtTemp1.setText(arrayRowItems.get(16));
        txtTemp2.setText(arrayRowItems.get(17));
        txtTemp3.setText(arrayRowItems.get(18));
        txtLvl1.setText(arrayRowItems.get(25));
        txtLvl2.setText(arrayRowItems.get(26));
        txtLvl3.setText(arrayRowItems.get(27));
        txtRefHeightOfficial.setText(arrayRowItems.get(19));
        txtActualRefHeight.setText(arrayRowItems.get(20));

        EditingInCode = false;
    }

    /**
     * Switches the controls holding values shared by all entries: the header texts, water
     * detection, reasons, serial, disclaimer, remarks, the yes/no toggles, the measuring device
     * and both unit toggles.
     */
    private void enableControls(boolean isEnabled) {

        txtShipName.setEnabled(isEnabled);
        txtPort.setEnabled(isEnabled);
        txtDate.setEnabled(isEnabled);
        txtCargo.setEnabled(isEnabled);
        txtWaterDetection.setEnabled(isEnabled);
        txtReasonNoCalibCert.setEnabled(isEnabled);
        txtReasonNotVerified.setEnabled(isEnabled);
        txtSerial.setEnabled(isEnabled);

        scVerifiedYNo.setEnabled(isEnabled);
        scCalibCertOK.setEnabled(isEnabled);

        tvDisclaimer.setEnabled(isEnabled);
        tvRemarks.setEnabled(isEnabled);

        pvMeasurementUnits.setEnabled(isEnabled);
        scUllage.setEnabled(isEnabled);
        scTemp.setEnabled(isEnabled);


    }


    /**
     * Records the length before each change. The two-argument afterTextChanged gets isDeleting true
     * when the text became shorter.
     */
    public abstract class TextWatcherExtended implements TextWatcher {

        /**
         * Length of the text before the latest change, taken in beforeTextChanged.
         */
        private int lastLength;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
        }

        public void afterTextChanged(Editable editable) {
            // For example, going from "1,25" (4 characters) to "1,2" (3 characters) passes
            // isDeleting true; replacing text with text of equal length passes false.
            afterTextChanged(editable, lastLength > editable.length());
        }

        public abstract void afterTextChanged(Editable s, boolean isDeleting);
    }

    /**
     * Switches the screen to the entry chosen in the tank spinner, saving the old one first when
     * it has unsaved edits.
     */
    private class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        // Called by the OS if the spinner has changed
        // Upon change, we have to refresh the screen

        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

            // The spinner also reports selections it makes itself, such as the initial one and
            // those restored by setSelection; a position equal to the shown entry needs no reload.
            if (currentRow == position) {
                // It is a dummy click only
                return;
            }
            if (EditingInCode) {
                return;
            }
            if (isStarting) {
                return;
            }
            // Must happen before currentRow changes, since the commit writes to row currentRow +
            // 1.
            if (dataHasChanged) {    // Commit the current entry to the DB only if the data have changed.
                commitChangesToTable(tableName, RefHeigthReportData);
            }
            currentRow = position;

            RefHeigthReportData.clear();

            // Spinner position p is database row p + 1; the returned list becomes the working copy
            // for the next commit.
            RefHeigthReportData = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, currentRow + 1);
            updateControls(RefHeigthReportData);
        }

        public void onNothingSelected(final AdapterView<?> parent) {
        }
    }

    /**
     * Writes the chosen measuring device to every row, as it is shared by all entries.
     */
    private class OnItemSelectedListenerUnits implements AdapterView.OnItemSelectedListener {

        // Called by the OS if the units spinner has changed
        // Stores the selected measuring device for all entries

        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

            if (EditingInCode) {
                return;
            }
            if (isStarting) {
                return;
            }
            // Compared with unitspos, which updateControls refreshes, so selections made by code
            // do not cause a write.
            if (unitspos == position) {
                // It is a dummy click only
                return;
            }
            unitspos = position;
            ShipDataInterface.batchUpdateRefHeightReportData(ReferenceHeightRecordEditor.this, database, tableName, "measuredBy", unitNames.get(position));
        }

        public void onNothingSelected(final AdapterView<?> parent) {
        }
    }

    /**
     * Saves pending edits of the shown entry and closes the shared database before the activity
     * ends.
     */
    @Override
    public void finish() {
        // Shared fields and unit changes are already in the database; only the shown entry's
        // measurement edits can still be pending.
        if (dataHasChanged) {
            commitChangesToTable(tableName, RefHeigthReportData);
        }
        while (isCommitting == true) {
        }
        // Closed here rather than in onCreate of the next instance, which only closes a handle
        // still open.
        database.close();
        super.finish();
    }
}
