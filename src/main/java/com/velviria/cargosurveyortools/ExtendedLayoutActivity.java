/*
 * Lets the user define a ship's tank layout from wing and center tank counts, create a named ship
 * file from it, open existing ones and pick a tank to view, all backed by the local SQLite file
 * Ships.db. The wing and center spinner listeners set the count strings and enable the create
 * button. The create handler then derives TankConfig and NumberOfTanks, rebuilds the tank list,
 * refreshes the known table names and asks for a name. onActivityResult parses the returned
 * configuration, reloads it through LoadTable and rebuilds the tank spinner. The connection and
 * ship fields are static; several paths close the connection, so readers reopen it.
 */
package com.velviria.cargosurveyortools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ExtendedLayoutActivity extends Activity implements OnClickListener {
    /**
     * Names of ship tables whose name contains UTX, with the last three characters cut off, filled
     * by openAndQueryDatabase and used to reject a new name that already exists; being static, it
     * is shared by every instance of the activity and holds the placeholder "No entries available"
     * when no table matched.
     */
    static ArrayList<String> results = new ArrayList<String>();
    /**
     * Total tank count kept as a string, either computed in the create branch of onClick or read
     * from the numberOfTanks column in LoadTable, and passed on to the create screen.
     */
    static String NumberOfTanks = "0";
    static String ShipName = "";
    /**
     * Layout text such as "8W + 9C" or "8W"; with centers only the create branch builds " + 9C",
     * which the parsers still split on the plus sign into wings "" and centers "9".
     */
    static String TankConfig = "";
    static String dbName = "Ships.db";
    /**
     * Shared by the tank details screen and the open screen, so onActivityResult tells their
     * results apart by the extras they carry rather than by request code.
     */
    static final int REQUEST_CODE_RADAR = 20;
    static final int REQUEST_CODE_SAVE_CREATE = 21;
    static final int REQUEST_CODE_OPEN = 22;
    /**
     * Single static connection to Ships.db opened in onCreate and closed in finish; the table-copy
     * and tableName result paths also close it, so each reader checks isOpen before querying.
     */
    static SQLiteDatabase database;
    /**
     * Wing and center tank counts as strings, where "" means not chosen and "0" means none; set by
     * the spinner listeners or parsed back from TankConfig.
     */
    String NoOfWTanks = "";
    String NoOfCTanks = "";
    /**
     * Per-spinner counts used only to build TankConfig and NumberOfTanks in the create branch of
     * onClick.
     */
    String TankConfigWings = "";
    String TankConfigCenters = "";
    /**
     * Last tank opened in the details screen; the tank spinner listener relaunches details only
     * when the pick differs from this value, and it is reset to the header text so any pick works
     * again.
     */
    String selectedTank = "1P";
    boolean showNotifications = false;
    /**
     * Backing list of the tank spinner, cleared and refilled in place by GenerateNewTankNames.
     */
    ArrayList<String> tankNames = new ArrayList<String>();

    Spinner spWings;
    Spinner spCenters;
    Button buttonOpenDB;
    Button buttonCreateNewdB;
    ArrayAdapter<String> Tanksadapter;
    Spinner spTankSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.extendedconfigfragment);
        buttonOpenDB = (Button) findViewById(R.id.buttonOpenDB);
        buttonOpenDB.setOnClickListener(this);

        buttonCreateNewdB = (Button) findViewById(R.id.buttonCreateNewdB);
        buttonCreateNewdB.setOnClickListener(this);
        buttonCreateNewdB.setEnabled(false);

        // Builds the default list 1P to 8P, SlP, 1S to 8S, SlS and L1 to L3, 21 entries, shown
        // while the tank spinner is still disabled.
        for (int i = 1; i < 9; i++) {
            String number = String.format(Locale.getDefault(),"%d", i) + "P";
            tankNames.add(number);
        }
        // With eight port names already present, index 8 is the end of the list, so SlP lands
        // directly after 8P.
        tankNames.add(8, "SlP");

        for (int i = 1; i < 9; i++) {
            String number = String.format(Locale.getDefault(), "%d", i) + "S";
            tankNames.add(number);
        }
        tankNames.add("SlS");
        tankNames.add("L1");
        tankNames.add("L2");
        tankNames.add("L3");

        Tanksadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tankNames);
        Tanksadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTankSelect = (Spinner) findViewById(R.id.spTankSelect);

        // This local adapter over the same list shadows the field within onCreate and is the one
        // bound to the spinner; GenerateNewTankNames later rebinds the spinner to a new field
        // adapter.
        ArrayAdapter<String> Tanksadapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, tankNames);
        Tanksadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTankSelect.setAdapter(Tanksadapter);
        spTankSelect
                .setOnItemSelectedListener(new SelectedTankListener());
        int spinnerPosition = Tanksadapter.getPosition("1P");
        spTankSelect.setSelection(spinnerPosition);
        // Tank picking stays off until a layout is chosen for creation or a ship file comes back
        // through onActivityResult.
        spTankSelect.setEnabled(false);

        spWings = (Spinner) findViewById(R.id.spWings);
        ArrayAdapter<CharSequence> adapterWings = ArrayAdapter
                .createFromResource(this, R.array.ext_wingtanks_array,
                        android.R.layout.simple_spinner_item);
        adapterWings
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWings.setAdapter(adapterWings);
        // The listener treats the text "No of Wings" as the header item, resetting the wing count
        // when it is picked.
        spWings.setOnItemSelectedListener(new WingTanksListener());
        spWings.setSelection(0);

        spCenters = (Spinner) findViewById(R.id.spCenters);
        ArrayAdapter<CharSequence> adapterCenters = ArrayAdapter
                .createFromResource(this, R.array.ext_centertanks_array,
                        android.R.layout.simple_spinner_item);
        adapterCenters
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCenters.setAdapter(adapterCenters);
        spCenters.setOnItemSelectedListener(new CenterTanksListener());
        spCenters.setSelection(0);

        SharedPreferences shared;
        shared = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // Read again in onResume so a change made on the settings screen applies after returning.
        showNotifications = (shared.getBoolean("showNotifications", false));

        // The connection must be open before the conversion table check, which executes SQL on it
        // straight away.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        openOrCreateApiDensConvTable();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void finish() {
        // The connection is static, so it is closed here when the activity finishes rather than
        // left to the next instance.
        if (database != null) {
            database.close();
        }
        super.finish();
    }

    public void viewSelectedTank() {
        // The details screen may answer with a lastViewed extra, which onActivityResult uses to
        // reset selectedTank.
        Intent TankDetails = new Intent(ExtendedLayoutActivity.this,
                TankDetailsClass.class);
        TankDetails.putExtra("Tank", selectedTank);
        TankDetails.putExtra("ShipName", ShipName);
        // Reuses the request code of the open screen; see the note on that constant.
        startActivityForResult(TankDetails, REQUEST_CODE_RADAR);
    }

    @SuppressLint("InflateParams")
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.buttonOpenDB:

                // The open screen's result is read in onActivityResult, which acts on a ShipName
                // or tableName extra, whichever is present.
                intent = new Intent(this, OpenDataBaseActivityExt.class);
                intent.putExtra("dbName", "Ships");
                startActivityForResult(intent, REQUEST_CODE_RADAR);
                break;
            case R.id.buttonCreateNewdB:

                // Cleared first because the wing and center parts are appended to it below.
                TankConfig = "";
                // Since && binds tighter than ||, this passes when either the center count or the
                // wing count is set and nonzero.
                if (!NoOfCTanks.equals("") && !NoOfCTanks.equals("0")
                        || !NoOfWTanks.equals("") && !NoOfWTanks.equals("0")) {
                    int NoOfWings = 0;
                    int NoOfCenters = 0;

                    if (!TankConfigWings.equals("0") && !TankConfigWings.equals("")) {
                        TankConfig = TankConfigWings + "W";
                        NoOfWings = Integer.valueOf(TankConfigWings);
                    }
                    if (!TankConfigCenters.equals("0") && !TankConfigCenters.equals("")) {
                        TankConfig = TankConfig + " + " + TankConfigCenters + "C";
                        NoOfCenters = Integer.valueOf(TankConfigCenters);
                    }
                    // Each wing count gives a port and a starboard tank, plus the centers, plus
                    // the five fixed names SlP, SlS, L1, L2 and L3 that GenerateNewTankNames adds;
                    // for 8 wings and 9 centers this gives 16 + 9 + 5 = 30.
                    int intNumberOfTanks = NoOfWings * 2 + NoOfCenters + 5;
                    NumberOfTanks = String.format(Locale.getDefault(), "%d", intNumberOfTanks);

                    GenerateNewTankNames();

                    spTankSelect.setEnabled(true);

                    // Refreshes the table names so the duplicate check in the dialog sees the
                    // current database.
                    openAndQueryDatabase();

                    FrameLayout container = new FrameLayout(this);
                    final EditText input = new EditText(this);
                    input.setGravity(Gravity.CENTER);
                    // Each return applies to the whole inserted chunk, not to one character. A
                    // digit that would come first in the field drops the chunk; other digits
                    // pass. Whitespace is kept as typed, and any other non-letter drops the chunk.
                    InputFilter filter = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source,
                                                   int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (Character.isDigit(source.charAt(i))
                                        && dstart + (i - start) == 0) {
                                    return "";
                                }
                                if (Character.isDigit(source.charAt(i))) {
                                    continue;
                                }
                                if (Character.isWhitespace(source.charAt(i))) {
                                    continue;
                                }
                                if (!Character.isLetter(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    };

                    input.setFilters(new InputFilter[]{filter});

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    container.addView(input, params);

                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setView(container)
                            .setTitle(
                                    "Enter File Name, spaces will be replaced with underscores:")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            try {
                                                // The name becomes part of table names and SQL text,
                                                // so spaces become underscores and dots are dropped;
                                                // "My Ship.2" becomes "My_Ship2".
                                                ShipName = input.getText().toString();
                                                ShipName = ShipName.replace(" ", "_");
                                                ShipName = ShipName.replace(".", "");
                                                // Only one leading digit is removed, so "9abc"
                                                // becomes "abc". An empty name throws on charAt,
                                                // which is caught below and reported through
                                                // sendWarning.
                                                if (Character
                                                        .isDigit(ShipName.charAt(0))) {
                                                    ShipName = ShipName.substring(1);
                                                }
                                                // The check is case-sensitive and against names with
                                                // their UTX suffix already removed; a match raises
                                                // the file-exists toast through the local broadcast
                                                // instead.
                                                if (!results.contains(ShipName)) {
                                                    Intent CreateNewDB = new Intent(
                                                            ExtendedLayoutActivity.this,
                                                            CreateNewDBActivityExt.class);
                                                    CreateNewDB.putExtra("NumberOfTanks",
                                                            NumberOfTanks);
                                                    CreateNewDB.putExtra("ShipName", ShipName);
                                                    CreateNewDB.putExtra("TankConfig",
                                                            TankConfig);
                                                    CreateNewDB.putExtra("requestCode", REQUEST_CODE_SAVE_CREATE);
                                                    startActivityForResult(CreateNewDB, REQUEST_CODE_SAVE_CREATE);
                                                } else {
                                                    sendMessage();
                                                }
                                            } catch (Exception e) {
                                                sendWarning();
                                            }
                                            // The dialog is dismissed whether the name was
                                            // accepted, rejected or failed.
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Rebuilds the tank list as the header, 1P to nP, SlP, 1C to mC, 1S to nS, SlS and L1 to L3,
     * leaving out the numbered port, center and starboard runs whose count is "" or "0". For 8
     * wings and 9 centers that is 31 entries, 30 tanks plus the header, matching NumberOfTanks. A
     * count that is not a number throws NumberFormatException from Integer.valueOf.
     */
    public void GenerateNewTankNames() {

        tankNames.clear();
        tankNames.add("Select tank to view");

        if (!NoOfWTanks.equals("0") && !NoOfWTanks.equals("")) {
            for (int i = 1; i < Integer.valueOf(NoOfWTanks) + 1; i++) {
                String number = String.format(Locale.getDefault(), "%d", i) + "P";
                tankNames.add(number);
            }
        }
        tankNames.add("SlP");

        if (!NoOfCTanks.equals("0") && !NoOfCTanks.equals("")) {
            for (int i = 1; i < Integer.valueOf(NoOfCTanks) + 1; i++) {
                String number = String.format(Locale.getDefault(), "%d", i) + "C";
                tankNames.add(number);
            }
        }

        if (!NoOfWTanks.equals("0") && !NoOfWTanks.equals("")) {
            for (int i = 1; i < Integer.valueOf(NoOfWTanks) + 1; i++) {
                String number = String.format(Locale.getDefault(), "%d", i) + "S";
                tankNames.add(number);
            }
        }

        tankNames.add("SlS");
        tankNames.add("L1");
        tankNames.add("L2");
        tankNames.add("L3");

        // A new adapter is built over the refilled list and bound to the spinner so the changed
        // entries are shown.
        Tanksadapter = null;
        Tanksadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, tankNames);
        Tanksadapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTankSelect = (Spinner) findViewById(R.id.spTankSelect);
        spTankSelect.setAdapter(Tanksadapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.icontext) {
            Intent intent;
            // Grades need a loaded ship; ShipName is cleared whenever a spinner changes the
            // layout, so this branch then shows the toast.
            if (!ShipName.equals("")) {
                intent = new Intent(
                        getBaseContext(),
                        GetAvailableGrades.class);
                intent.putExtra("ShipName", ShipName);
                intent.putExtra("requestCode", REQUEST_CODE_OPEN);
                startActivityForResult(intent, REQUEST_CODE_OPEN);
            } else if (ShipName.equals("")) {
                Toast.makeText(this, "No file loaded!", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (id == R.id.bottomlines) {
            startActivity(new Intent(this, BottomLinesClass.class));
            return true;
        }
        if (id == R.id.wedge) {
            startActivity(new Intent(this, WedgeClass.class));
            return true;
        }
        if (id == R.id.totals) {
            Intent i = new Intent(this, TotalsActivityClass.class);
            // Passes ShipName even when it is empty.
            i.putExtra("ShipName", ShipName);
            i.putExtra("GradeName", "TotalsAllGrades");
            startActivity(i);
            return true;
        }
        if (id == R.id.reports) {
            // PDF reports are started only when external storage reports as mounted.
            if (isExternalStorageWritable()) {
                Intent i = new Intent(this, PdfReports.class);
                i.putExtra("filter", "UTX");
                startActivity(i);
            } else {
                Toast.makeText(this, "No external storage available",
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (id == R.id.settings) {
            startActivity(new Intent(this, SettingsClass.class));
            return true;
        }
        if (id == R.id.precargo) {
            startActivity(new Intent(this, PreCargoMatrix.class));
            return true;
        }
        if (id == R.id.about) {
            startActivity(new Intent(this, AboutClass.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        getCallingActivity();
        SharedPreferences shared;
        shared = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        showNotifications = (shared.getBoolean("showNotifications", false));
        // Registered here and removed in onPause, so the file-exists and error broadcasts are
        // shown only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("my-event"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageReceiver);
        super.onPause();
    }

    /**
     * The message extra gives the file-exists toast and is checked first; the warning extra gives
     * the generic error toast; an intent with neither shows nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("message")) {
                Toast.makeText(
                        ExtendedLayoutActivity.this,
                        "File already exists, please use a different name or delete the existing file",
                        Toast.LENGTH_SHORT).show();
            } else if (intent.hasExtra("warning")) {
                Toast.makeText(ExtendedLayoutActivity.this,
                        "An unknown error occurred", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts the file-exists notice on the local "my-event" action, received by the receiver above
     * while resumed.
     */
    private void sendMessage() {
        Intent intent = new Intent("my-event");
        intent.putExtra("message", "data");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendWarning() {
        Intent intent = new Intent("my-event");
        intent.putExtra("warning", "data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Splits TankConfig into wing and center counts: "8W + 9C" gives "8" and "9", "8W" gives "8"
     * and "0", "9C" gives "0" and "9", and " + 9C" gives "" and "9". A configuration with no plus
     * sign, W or C leaves both counts "".
     */
    private void getNumberOfTanksOnReturn() {
        NoOfWTanks = "";
        NoOfCTanks = "";
        String[] parts;

        String Tanks;
        Tanks = TankConfig.replace("+", "#");

        if (Tanks.contains("#")) {
            parts = Tanks.split("#");
            NoOfWTanks = parts[0];
            NoOfWTanks = NoOfWTanks.replace(" ", "");
            NoOfWTanks = NoOfWTanks.replace("W", "");

            NoOfCTanks = parts[1];
            NoOfCTanks = NoOfCTanks.replace(" ", "");
            NoOfCTanks = NoOfCTanks.replace("C", "");
        } else if (!Tanks.contains("#")) {
            // Without a plus sign only the letter is removed, so any spaces in the configuration
            // remain in the count.
            if (Tanks.contains("W")) {
                Tanks = TankConfig;
                NoOfWTanks = Tanks.replace("W", "");
                NoOfCTanks = "0";

            } else if (Tanks.contains("C")) {
                Tanks = TankConfig;
                NoOfCTanks = Tanks.replace("C", "");
                NoOfWTanks = "0";
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        Intent intent;

        // Results other than RESULT_OK are ignored, and the extras below are checked in order, so
        // one result can match more than one branch.
        if (resultCode == RESULT_OK) {
            if (resultIntent.hasExtra("ShipName")) {
                ShipName = resultIntent.getStringExtra("ShipName");
                TankConfig = resultIntent.getStringExtra("TankConfig");
                getNumberOfTanksOnReturn();
                // A ship with no wing tanks has no 1P in the generated list, so its slop tank row
                // is used to load the count.
                if (NoOfWTanks.equals("")) {
                    LoadTable("SlP");
                } else {
                    LoadTable("1P");
                }
                GenerateNewTankNames();
                spTankSelect.setEnabled(true);
                // Setting the header text lets the next pick open details even if it is the same
                // tank as before.
                selectedTank = "Select tank to view";
            }
            if (resultIntent.hasExtra("lastViewed")) {
                selectedTank = "Select tank to view";
            }
            if (resultIntent.hasExtra("tableName")) {
                ShipName = resultIntent.getStringExtra("tableName");
                // LoadTable first parses the stored configuration into NoOfWTanks, so the
                // following check sees the loaded ship's wings and reloads from row 1P when it has
                // them.
                LoadTable("SlP");
                if (!NoOfWTanks.equals("")) {
                    LoadTable("1P");
                }
                GenerateNewTankNames();
                spTankSelect.setEnabled(true);

                ContentValues cv = new ContentValues();
                if (database == null || (database != null && !database.isOpen())) {
                    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                }
                // Row _id 1 carries the ship's tankConfig and numberOfTanks columns; if rows were
                // returned, the values copied last win in cv.
                Cursor mCursor = database.rawQuery("SELECT * FROM " + ShipName
                        + " where _id= '1'", null);
                if (mCursor.moveToFirst()) {
                    do {
                        DatabaseUtils.cursorRowToContentValues(mCursor, cv);
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
                // Closing here leaves the static connection closed, which LoadTable and
                // openAndQueryDatabase handle by reopening.
                database.close();

                String tankConfig = (String) cv.get("tankConfig");
                String numberOfTanks = (String) cv.get("numberOfTanks");

                // Reopens the create screen for the existing table with the stored layout and
                // count, under REQUEST_CODE_OPEN.
                intent = new Intent(this, CreateNewDBActivityExt.class);
                intent.putExtra("NumberOfTanks", numberOfTanks);
                intent.putExtra("ShipName", ShipName);
                intent.putExtra("TankConfig", tankConfig);
                intent.putExtra("requestCode", REQUEST_CODE_OPEN);
                startActivityForResult(intent, REQUEST_CODE_OPEN);
            }
        }
    }

    public void LoadTable(String tankNumber) {
        // read the tank count and tank configuration of the current ship table
        ContentValues cv;
        Cursor mCursor;
        String table = ShipName;
        // The "tableName" branch closes the shared connection before the editor returns here.
        if (database == null || !database.isOpen()) {
            database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        }

        // The tank row's numberOfTanks becomes NumberOfTanks; if no row matches, cv stays empty
        // and NumberOfTanks becomes null. Errors such as a missing table are ignored.
        String sqlTankQuery = "select * from " + table + " where tankNo ='"
                + tankNumber + "'";
        cv = new ContentValues();
        try {
            mCursor = database.rawQuery(sqlTankQuery, null);
            if (mCursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(mCursor, cv);
                } while (mCursor.moveToNext());
            }
            mCursor.close();

            NumberOfTanks = (String) cv.get("numberOfTanks");
        } catch (Exception e) {
        }

        // Reads the layout from row _id 1 and parses it the same way as getNumberOfTanksOnReturn.
        String TanksQuery = "SELECT tankConfig FROM " + ShipName
                + " where _id= '1'";
        cv = new ContentValues();
        try {
            mCursor = database.rawQuery(TanksQuery, null);
            if (mCursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(mCursor, cv);
                } while (mCursor.moveToNext());
            }
            mCursor.close();

            TankConfig = (String) cv.get("tankConfig");
            String Tanks;
            String[] parts;
            Tanks = TankConfig.replace("+", "#");

            if (Tanks.contains("#")) {
                parts = Tanks.split("#");
                NoOfWTanks = parts[0];
                NoOfWTanks = NoOfWTanks.replace(" ", "");
                NoOfWTanks = NoOfWTanks.replace("W", "");

                NoOfCTanks = parts[1];
                NoOfCTanks = NoOfCTanks.replace(" ", "");
                NoOfCTanks = NoOfCTanks.replace("C", "");
            } else if (!Tanks.contains("#")) {
                if (Tanks.contains("W")) {
                    Tanks = TankConfig;
                    NoOfWTanks = Tanks.replace("W", "");
                    NoOfCTanks = "0";
                } else if (Tanks.contains("C")) {
                    Tanks = TankConfig;
                    NoOfCTanks = Tanks.replace("C", "");
                    NoOfWTanks = "0";
                }
            }
        } catch (Exception e) {
            // Any failure, including a null tankConfig reaching replace, falls back to 8 wing
            // tanks, no centers and "8W".
            NoOfCTanks = "0";
            NoOfWTanks = "8";
            TankConfig = "8W";
        }
    }

    /**
     * Creates the conversion table if absent so the row count cannot fail on a fresh database,
     * then replaces the whole database file from assets when fewer than three rows exist. Errors
     * are only logged, and the result is false on every path.
     */
    private boolean openOrCreateApiDensConvTable() {
        try {
            String dbTable = "apidensconv";
            String sqlCreate = "create table if not exists " + dbTable + "("
                    + "_id" + " integer primary key autoincrement, " + "api"
                    + " VARCHAR, " + "dens" + " VARCHAR, " + "api1"
                    + " VARCHAR, " + "api2" + " VARCHAR, " + "dens1"
                    + " VARCHAR, " + "ind" + " VARCHAR" + ");";
            database.execSQL(sqlCreate);

            String countQuery = "SELECT COUNT(*) FROM " + dbTable;
            SQLiteStatement statement = database.compileStatement(countQuery);
            long count = statement.simpleQueryForLong();
            statement.close();
            if (count < Integer.valueOf("3")) {
                // After the copy the static connection is closed, so later readers reopen it
                // against the copied file.
                CreateDBFileFromAssets(dbName);
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(),
                    "Could not create or Open conversion table");
        }
        return false;
    }

    /**
     * Copies the named asset over the file of Ships.db in 1 KB chunks until read reports no more
     * data. The connection is closed first so the open file is not overwritten underneath it;
     * errors are logged and not passed on.
     */
    public void CreateDBFileFromAssets(String sDBFile) throws IOException {
        String DB_PATH = this.getDatabasePath(dbName).getPath();
        try {

            database.close();
            InputStream mInput = this.getAssets().open(sDBFile);
            OutputStream mOutput = new FileOutputStream(DB_PATH);
            byte[] mBuffer = new byte[1024];
            int mLength;

            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }

            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (Exception e) {
            Log.w("CargosurveyorTools", "error copying database template");
        }
    }

    /**
     * Lists every table and view from the main and temporary schemas, sorted by name, keeping only
     * names containing UTX with the last three characters removed, so "MyShipUTX" is stored as
     * "MyShip". SQLite errors are logged and leave the previous list in place.
     */
    private void openAndQueryDatabase() {
        try {
            if (!database.isOpen()) {
                database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
            }
            Cursor c = database
                    .rawQuery(
                            "SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
                                    + "UNION ALL "
                                    + "SELECT name FROM sqlite_temp_master "
                                    + "WHERE type IN ('table','view') "
                                    + "ORDER BY 1", null);
            // Cleared only after the query succeeds, so a failed query keeps the earlier names.
            results.clear();
            if (c != null) {
                while (c.moveToNext()) {
                    String value = c.getString(0);
                    if (!value.equals("android_metadata")
                            && !value.equals("apidensconv")) {
                        if (value.contains("UTX")) {
                            value = value.substring(0, value.length() - 3);
                            results.add(value);
                        }

                    }
                }

                if (results.size() == 0) {
                    results.add("No entries available");
                }
                c.close();
            }
        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(),
                    "Could not create or Open the database");
        }
    }

    /**
     * Skips the header entry and any pick equal to selectedTank; otherwise it records the pick and
     * opens that tank's details.
     */
    public class SelectedTankListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            if (!parent.getItemAtPosition(pos).toString()
                    .equals("Select tank to view")) {
                if (!selectedTank.equals(parent.getItemAtPosition(pos)
                        .toString())) {
                    selectedTank = parent.getItemAtPosition(pos).toString();
                    viewSelectedTank();
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class WingTanksListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String selectedItem = parent.getItemAtPosition(pos).toString();
            // The header item resets the wing count; any other item is applied only when it
            // differs from the current count.
            if (!selectedItem.equals("No of Wings")) {
                if (!NoOfWTanks.equals(parent.getItemAtPosition(pos).toString())) {

                    if (showNotifications == true) {
                        Toast toast = Toast.makeText(
                                parent.getContext(),
                                "Ship has "
                                        + parent.getItemAtPosition(pos)
                                        .toString()
                                        + " Wing Tanks", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Position 1 means no wing tanks, and each later position maps to pos + 6, so
                    // position 2 gives "8" and position 3 gives "9".
                    if (pos == 1) {
                        TankConfigWings = "0";
                    } else if (pos > 1) {
                        TankConfigWings = String.format(Locale.getDefault(),"%d", pos + 6);
                    }
                    // A changed layout no longer matches any loaded file, so the ship name is
                    // cleared.
                    ShipName = "";
                    NoOfWTanks = TankConfigWings;
                    // Creation stays off when both wing and center counts are none or unset;
                    // otherwise it is enabled and tank picking is disabled until a file is created
                    // or opened.
                    if (pos <= 1 && (NoOfCTanks.equals("") || NoOfCTanks.equals("0"))) {
                        if (pos <= 1 && NoOfCTanks.equals("0") || NoOfCTanks.equals("")) {
                            buttonCreateNewdB.setEnabled(false);
                        }
                    } else {
                        buttonCreateNewdB.setEnabled(true);
                        spTankSelect.setEnabled(false);
                    }
                }
            } else if (selectedItem.equals("No of Wings")) {
                NoOfWTanks = "";
                TankConfigWings = "0";
                if (NoOfCTanks.equals("0") || NoOfCTanks.equals("")) {
                    buttonCreateNewdB.setEnabled(false);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Mirrors the wing listener for center tanks, using the "No of Centers" header and the same
     * pos + 6 mapping, and enables creation unless both counts are none or unset.
     */
    public class CenterTanksListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String selectedItem = parent.getItemAtPosition(pos).toString();
            if (!selectedItem.equals("No of Centers")) {
                if (!NoOfCTanks.equals(parent.getItemAtPosition(pos).toString())) {

                    if (showNotifications == true) {
                        Toast toast = Toast.makeText(
                                parent.getContext(),
                                "Ship has "
                                        + parent.getItemAtPosition(pos)
                                        .toString()
                                        + " Center Tanks", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (pos == 1) {
                        TankConfigCenters = "0";
                    } else if (pos > 1) {
                        TankConfigCenters = String.format(Locale.getDefault(),"%d", pos + 6);
                    }
                    ShipName = "";
                    NoOfCTanks = TankConfigCenters;
                    if (pos <= 1 && (NoOfWTanks.equals("0") || NoOfWTanks.equals(""))) {
                        if (pos <= 1 && NoOfWTanks.equals("0") || NoOfWTanks.equals("")) {
                            buttonCreateNewdB.setEnabled(false);
                        }
                    } else {
                        buttonCreateNewdB.setEnabled(true);
                        spTankSelect.setEnabled(false);
                    }
                }
            } else if (selectedItem.equals("No of Centers")) {
                NoOfCTanks = "";
                TankConfigCenters = "0";
                if (NoOfWTanks.equals("0") || NoOfWTanks.equals("")) {
                    buttonCreateNewdB.setEnabled(false);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
