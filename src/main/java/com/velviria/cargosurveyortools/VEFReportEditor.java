/*
 * Edits a voyage experience factor report stored through ShipDataInterface, one row per sequence
 * name from "Last" back to "20th". Each row is a list of fourteen strings in a fixed slot order,
 * loaded with returnVEFData and saved with updateVEFDataInTable. Choosing a sequence in the
 * spinner first saves the row on screen under the sequence it was showing, then loads and displays
 * the chosen one. Header fields, unit and loading/discharging flag belong to the "Last" row and
 * can be edited only there. finish saves the current row before closing the shared database.
 */
package com.velviria.cargosurveyortools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class VEFReportEditor extends Activity implements View.OnClickListener {

    String dbName = "Ships.db";
    @SuppressLint("StaticFieldLeak")
    static SQLiteDatabase database;
    private String vefReportName;
    String tableName;
    /**
     * Spinner position of the row on screen; its sequence name is the key used when the screen's
     * values are saved.
     */
    private static int currentRow;
    /**
     * 1 for loading, 0 for discharging; saved in slot 13 as "1" or "0".
     */
    private static int isLoadingOps = 1;
    /**
     * Unit saved in slot 8; the radio buttons set it to "Bbls", "MT" or "M3".
     */
    private static String strVefUnit = "Bbls";
    private ArrayAdapter<CharSequence> dataAdapter;
    private ArrayList<String> seqNames = new ArrayList<String>();
    private ArrayList<String> vefData = new ArrayList<String>();
    private boolean updateIsCompleted;
    /**
     * Both stop the spinner listener from saving: isStarting until onCreate ends, editingInCode
     * while updateControls fills the fields from code.
     */
    private boolean isStarting = true, editingInCode = true;


    private RadioButton RBMT,RBM3,RBBbls, RBDischarging, RBLoading;
    private EditText txtShipName,txtPortName, txtBLOrOutturn;
    private EditText txtCargoName,txtPortNow, txtCurrentCargo;
    private EditText txtVoyageNo, txtDateOfPort, txtShipTCV, txtOBQROB;
    private TextView txtDate;
    protected Spinner pvSeqName;
    private TextView txtSeqName;
    private String strdefaultShipNameVEF, strdefaultPortNameVEF, strdefaultCargoNameVEF, strdefaultDateVEF;
    /**
     * Sequence names with the latest first; copied into seqNames, whose index is paired with the
     * spinner position.
     */
    String [] seqnumberNames = {"Last","2nd","3rd","4th","5th","6th","7th","8th","9th","10th","11th","12th","13th","14th","15th","16th","17th","18th","19th","20th"};

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.vefeditor);
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        for (int i=0 ; i < 20 ; i++ ) {
            seqNames.add(seqnumberNames[i]);
        }

        // Fourteen blank slots, so updateControls can read indexes 0 to 13 even when no report
        // name is passed.
        for (int i=0 ; i < 14 ; i++ ) {
            vefData.add("");
        }

        if (extras != null ) {
            vefReportName = extras.getString("tableName");
            // Loads the "Last" row of the named report in the slot layout that
            // commitChangesToTable writes.
            vefData = ShipDataInterface.returnVEFData(this, database, vefReportName, seqNames.get(0));
        }

        dataAdapter = ArrayAdapter.createFromResource(this, R.array.voyages_array, android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pvSeqName = findViewById(R.id.pvSeqName);
        pvSeqName.setAdapter(dataAdapter);
        pvSeqName.setOnItemSelectedListener(new MyOnItemSelectedListener());
        currentRow = 0;
        pvSeqName.setSelection(currentRow);

        txtShipName = findViewById(R.id.txtShipName);
        txtPortName = findViewById(R.id.txtPortName);
        txtCargoName = findViewById(R.id.txtCargoName);
        txtPortNow = findViewById(R.id.txtPortNow);
        txtCurrentCargo = findViewById(R.id.txtCurrentCargo);
        txtVoyageNo =findViewById(R.id.txtVoyageNo);
        txtSeqName = findViewById(R.id.txtSeqName);
        txtDateOfPort =findViewById(R.id.txtDateOfPort);
        txtShipTCV = findViewById(R.id.txtShipTCV);
        txtOBQROB =findViewById(R.id.txtOBQROB);
        txtBLOrOutturn = findViewById(R.id.txtBLOrOutturn);
        txtDate = (EditText) findViewById(R.id.txtDate);

        RBBbls = findViewById(R.id.RBBbls);
        RBMT = findViewById(R.id.RBMT);
        RBM3 = findViewById(R.id.RBM3);
        RBLoading = findViewById(R.id.RBLoading);
        RBDischarging = findViewById(R.id.RBDischarging);
        RBLoading.setChecked(true);

        RBLoading.setOnClickListener(this);
        RBDischarging.setOnClickListener(this);
        RBBbls.setOnClickListener(this);
        RBM3.setOnClickListener(this);
        RBMT.setOnClickListener(this);

        txtShipTCV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtOBQROB.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtBLOrOutturn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        enableUnitSelection(true);
        // checkPreferences fills the header fields first, so updateControls overwrites them only
        // with non-empty stored values.
        getUserDefaults();
        checkPreferences();
        updateControls(vefData);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isStarting = false;
        editingInCode = false;
    }

    /**
     * Puts the saved ship, cargo, port and date preferences into the header fields; a missing key
     * gives an empty field.
     */
    public void checkPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        txtShipName.setText(settings.getString("shipname", ""));
        txtCurrentCargo.setText (settings.getString("cargoname", ""));
        txtPortNow.setText (settings.getString("portname", ""));
        txtDate.setText(settings.getString("date", ""));
    }

    /**
     * Radio buttons only change the static unit and operation flags; these reach the table on the
     * next commitChangesToTable.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.RBDischarging:
            isLoadingOps = 0;
            break;
        case R.id.RBLoading:
            isLoadingOps = 1;
            break;
        case R.id.RBMT:
            strVefUnit = "MT";
            break;
        case R.id.RBM3:
            strVefUnit = "M3";
            break;
        case R.id.RBBbls:
            strVefUnit = "Bbls";
            break;
    }
    }

    /**
     * Header fields, unit and operation are editable only on the "Last" row; the spinner listener
     * disables them for any other row.
     */
    private void enableUnitSelection(boolean value) {
        RBDischarging.setEnabled(value);
        RBLoading.setEnabled(value);
        RBM3.setEnabled(value);
        RBMT.setEnabled(value);
        RBBbls.setEnabled(value);
        txtPortNow.setEnabled(value);
        txtShipName.setEnabled(value);
        txtCurrentCargo.setEnabled(value);
        txtDate.setEnabled(value);
    }

    @SuppressLint("ResourceType")
    private int commitChangesToTable(String tableName, ArrayList<String> vefData, String seqName) {
        int answer = 0;
        vefData.clear();
        if (vefData.size() == 0) {
            for (int i=0 ; i < 14 ; i++ ) {
                vefData.add("");
            }
        }
        vefData.set(0,txtSeqName.getText().toString());
        vefData.set(1,txtVoyageNo.getText().toString());
        // Text slots turn commas into slashes and number slots turn decimal commas into points,
        // e.g. "1234,5" is stored as "1234.5".
        vefData.set(2,(txtCargoName.getText().toString().replace(",", "/")));
        vefData.set(3,(txtPortName.getText().toString()));
        vefData.set(4,(txtDateOfPort.getText().toString()));
        vefData.set(5,(txtShipTCV.getText().toString().replace(",", ".")));
        vefData.set(6,(txtOBQROB.getText().toString().replace(",", ".")));
        vefData.set(7,(txtBLOrOutturn.getText().toString().replace(",", ".")));
        vefData.set(8,strVefUnit);
        vefData.set(9,(txtShipName.getText().toString()));
        vefData.set(10,(txtCurrentCargo.getText().toString().replace(",", "/")));
        vefData.set(11,(txtPortNow.getText().toString()));
        vefData.set(12,(txtDate.getText().toString().replace(",", "/")));
        // Stores 1 as "1" and 0 as "0".
        vefData.set(13,String.format(Locale.US, "%1d",isLoadingOps));
        ShipDataInterface.updateVEFDataInTable(this, database, tableName, vefData, seqName);
        // Set only after the update call returns; finish checks it.
        updateIsCompleted = true;
        return answer;
    }

    /**
     * Slots 1 to 7 are shown for every row. Ship, cargo, port, date, unit and operation come only
     * from row 0, and only when stored non-empty, so preference values and current selections stay
     * otherwise.
     */
    private void updateControls(ArrayList<String> vefData) {
        editingInCode = true;
        if (txtSeqName.getText().equals("")) {
             txtSeqName.setText(vefData.get(0));
        }
 
         txtVoyageNo.setText(vefData.get(1));
         txtCargoName.setText(vefData.get(2));
         txtPortName.setText(vefData.get(3));
         txtDateOfPort.setText(vefData.get(4));
         txtShipTCV.setText(vefData.get(5));
         txtOBQROB.setText(vefData.get(6));
         txtBLOrOutturn.setText(vefData.get(7));
         if (currentRow == 0) {
             if (!vefData.get(9).equals("")) {
                 txtShipName.setText(vefData.get(9));
             }
             if (!vefData.get(10).equals("")) {
                 txtCurrentCargo.setText(vefData.get(10));
             }
             if (!vefData.get(11).equals("")) {
                 txtPortNow.setText(vefData.get(11));
             }
             if (!vefData.get(12).equals("")) {
                 txtDate.setText(vefData.get(12));
             }
         }

         if (currentRow == 0) {
             // Falls back to the current unit when the row has none; a value other than the three
             // known units leaves the radio buttons as they are.
             String sVEFUnit = strVefUnit;
             if (!vefData.get(8).equals("")) {
                 sVEFUnit = vefData.get(8);
             }
             switch (sVEFUnit) {
                 case "Bbls":
                     RBBbls.setChecked(true);
                     break;
                 case "MT":
                     RBMT.setChecked(true);
                     break;
                 case "M3":
                     RBM3.setChecked(true);
                     break;
             }

             if (!vefData.get(13).equals("")) {
                 try {
                     // Unparseable text means discharging (0); a parsed number other than 0 or 1
                     // checks no radio button but is still saved by the next commit.
                     isLoadingOps =Integer.valueOf(vefData.get(13));
                 }
                 catch (Exception e) {
                     isLoadingOps = 0;
                 }
             }
             switch (isLoadingOps) {
                 case 0:
                     RBDischarging.setChecked(true);
                     break;
                 case 1:
                     RBLoading.setChecked(true);
                     break;
             }
        }
         editingInCode = false;
    }

    /**
     * Reads the four header preferences into the default fields; a missing key gives the empty
     * string.
     */
    private void getUserDefaults() {
        // user preference settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String temp = "";
        strdefaultShipNameVEF = settings.getString("shipname", temp);
        if (strdefaultShipNameVEF.length() == 0) {
            strdefaultShipNameVEF = temp;
        }
        strdefaultPortNameVEF = settings.getString("portname", temp);
        if (strdefaultPortNameVEF.length() == 0) {
            strdefaultPortNameVEF = temp;
        }
        strdefaultCargoNameVEF = settings.getString("cargoname", temp);
        if (strdefaultCargoNameVEF.length() == 0) {
            strdefaultCargoNameVEF = temp;
        }
        strdefaultDateVEF = settings.getString("date", temp);
        if (strdefaultDateVEF.length() == 0) {
            strdefaultDateVEF = temp;
        }
    }

    /**
     * Saves and switches rows when the user picks a sequence; the two flags keep selections made
     * from code from saving.
     */
    private class MyOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (!isStarting) {
                if (!editingInCode) {

                    // currentRow still names the row being left, so the screen is saved under it
                    // first. E.g. moving from "Last" (0) to "3rd" (2) saves under "Last", disables
                    // the header controls, loads "3rd" and sets currentRow to 2.
                    String seqName = seqNames.get(currentRow);
                    commitChangesToTable(vefReportName, vefData, seqName);

                    if (pos > 0) {
                        if (RBBbls.isEnabled()) {
                            enableUnitSelection(false);
                        }
                    }
                    else if (pos == 0){
                        enableUnitSelection(true);
                    }
                    seqName = seqNames.get(pos);
                    txtSeqName.setText(seqName);
                    vefData = ShipDataInterface.returnVEFData(VEFReportEditor.this, database, vefReportName, seqName);
                    // Must be set before updateControls, which uses currentRow to decide whether
                    // the header slots apply.
                    currentRow = pos;
                    updateControls(vefData);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Saves the row on screen under its sequence name, then closes the shared database and
     * finishes.
     */
    public void finish() {
            // sequence name of the row being edited
            String seqName = seqNames.get(currentRow);
            updateIsCompleted = false;
            commitChangesToTable(vefReportName, vefData, seqName);
            // commitChangesToTable sets updateIsCompleted before returning, so this loop ends at
            // once.
            while (!updateIsCompleted) {

            }

      database.close();
      super.finish();
    }
}
