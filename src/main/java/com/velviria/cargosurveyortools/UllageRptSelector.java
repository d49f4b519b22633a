/*
 * Lists the report tables in Ships.db whose names contain a filter passed by the launching screen,
 * and opens the one the user taps in UllageReportPdf. onCreate reads the intent extras and the
 * unit and precision preferences, then opens the static database. openAndQueryDatabase fills
 * results with the matching table and view names, each with its last three characters removed. A
 * tap adds the filter back to rebuild the table name and starts the report screen. An empty list
 * sends the caller back at once through finish(String).
 */
package com.velviria.cargosurveyortools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class UllageRptSelector extends Activity implements android.widget.AdapterView.OnItemClickListener {

    String dbName = "Ships.db";
    String tableName = "";
    @SuppressLint("StaticFieldLeak")
    static SQLiteDatabase database;
    ListView list;

    @SuppressLint("StaticFieldLeak")
    static Context myContext;
    ArrayAdapter<String> adapter;
    ArrayList<String> results = new ArrayList<String>();
    /**
     * Set from the "filter" extra; being static, it keeps the value left by an earlier launch when
     * no extras arrive.
     */
    static String currentFilter;
    String VCFPrecision, GSVPrecision, MTonsPrecision, LTonsPrecision, BblsPrecision;
    /**
     * Defaults used until onCreate reads the preferences; a stored value other than "1" or "0"
     * leaves the current static value unchanged.
     */
    static boolean UseMetric = true, UseTables1980 = true, UseTable56  = false;
    static boolean exportToCSVOnly;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras, currentFilter and exportToCSVOnly keep whatever an earlier launch stored
        // in these static fields.
        if (extras != null ) {
            currentFilter = extras.getString("filter");
            exportToCSVOnly = extras.getBoolean("exporttocsvonly");
        }
        myContext = this;
        setContentView(R.layout.filexplore);
        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        registerForContextMenu(list);
// user preference settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        VCFPrecision = settings.getString("vcfPrecision", "4");
        GSVPrecision = settings.getString("gsvPrecision", "3");
        MTonsPrecision = settings.getString("mtonsPrecision", "3");
        LTonsPrecision = settings.getString("ltonsPrecision", "2");
        BblsPrecision = settings.getString("bblsPrecision", "0");
        String tUseTable56 = "0";
        // Preferences hold these flags as "1"/"0" strings: a stored "1" sets UseTable56 true,
        // while any other text, such as "yes", matches neither branch.
        tUseTable56 = settings.getString("useTable56", tUseTable56);
        if (tUseTable56.equals("1")) {
            UseTable56 = true;
        }
        else if (tUseTable56.equals("0")) {
            UseTable56 = false;
        }
        String tUseTables1980 = "0";
        tUseTables1980 = settings.getString("useTables1980", tUseTables1980);
        if (tUseTables1980.equals("1")) {
            UseTables1980 = true;
        }
        else if (tUseTables1980.equals("0")) {
            UseTables1980 = false;
        }
//		use metric?
        String tUseMetric = "1";
        tUseMetric = settings.getString("useMetricSystem", tUseMetric);
        if (tUseMetric.equals("1")) {
            UseMetric = true;
        }
        else if (tUseMetric.equals("0")) {
            UseMetric = false;
        }


        // Opened here and closed in ChooseFileToLoad, finish(String) or onBackPressed, before this
        // screen hands control on.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        // Replaces results with a new list built from the query.
        openAndQueryDatabase();
        if (results.size() == 0) {
            Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
            tableName = "";
            finish(tableName);
        }
        else if ((results.get(0).equals("")) || (results.get(0).equals("No entries available") && results.size()  > 0)) {
            Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
            tableName = "";
            finish(tableName);
        }
        // finish(String) does not return from onCreate, so the adapter is still attached while the
        // screen finishes.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);
        // Replaces the listener set to this above; ListView keeps a single click listener, so the
        // empty onItemClick below is not reached from the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Only a row reading "No grades available" is ignored; any other text,
                    // including the placeholder, is treated as a table name.
                    if (!results.get(position).equals("No grades available")){
                        tableName = results.get(position);
                        ChooseFileToLoad();
                    }
                }
                catch(Exception ex){
                    System.out.println("Cannot get the selected index");
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Only records the row's name with a "UTS" suffix; returning false leaves the
                    // long press unconsumed, so the registered context menu can still handle it.
                    tableName = results.get(position) + "UTS";
                }
                catch(Exception ex){
                    System.out.println("Cannot get the selected index");
                }
                return false;
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
    }

    @Override
    public void onBackPressed() {
        if (database != null) {
            if (database.isOpen()){
                database.close();
            }
        }
        super.onBackPressed();
    }

    public void ChooseFileToLoad() {
        // A "..." selection opens nothing; otherwise the static handle is closed before the next
        // screen starts, as the comment in onCreate requires.
        if (!tableName.equals("...")){
            if (database != null) {
                if (database.isOpen()){
                    database.close();
                }
            }
            Intent intent = new Intent(this, UllageReportPdf.class);
            // openAndQueryDatabase cut three characters off each name, so appending the filter
            // restores the table name when the filter is exactly that suffix: with filter "ABC",
            // table "Ship1ABC" is listed as "Ship1" and sent as "Ship1ABC".
            tableName = tableName + currentFilter;
            intent.putExtra("ShipName",tableName);
            intent.putExtra("exporttocsvonly",exportToCSVOnly);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns RESULT_OK to the caller; the "tableName" extra is added only when the field
     * this.tableName is non-empty, while the value written is the parameter.
     */
    public void finish(String tableName) {
        Intent data = new Intent();
        if (!this.tableName.equals("")) {
            data.putExtra("tableName", tableName);
        }
        if (database != null) {
            if (database.isOpen()){
                database.close();
            }
        }
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settingsmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.settings) {
            Intent intent = new Intent(this, SettingsClass.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("LongLogTag")
    private void openAndQueryDatabase() {
        try {
            Cursor tCursor = database.rawQuery(
                    "SELECT name FROM sqlite_master " +
                            "WHERE type IN ('table','view') " +
                            "AND name NOT LIKE 'sqlite_%' " +
                            "UNION ALL " +
                            "SELECT name FROM sqlite_temp_master " +
                            "WHERE type IN ('table','view') " +
                            "ORDER BY 1", null);
            results = new ArrayList<String>();
            String shipNameFromTable = "";
            if ((tCursor != null)) {
                while (tCursor.moveToNext()) {
                    shipNameFromTable = tCursor.getString(0);
                    // Skips the Android locale table and the apidensconv table, and any name not
                    // containing currentFilter.
                    if (!(shipNameFromTable.equals("android_metadata")) && !(shipNameFromTable.equals("apidensconv")) && (shipNameFromTable.contains(currentFilter)))  {
                        // Drops the last three characters, e.g. "Ship1ABC" becomes "Ship1";
                        // ChooseFileToLoad later appends currentFilter again.
                        results.add(shipNameFromTable.substring(0, shipNameFromTable.length()- 3));
                    }
                }
                if (results.size() == 0) {
                    // Placeholder that onCreate checks for to close the screen.
                    results.add("No entries available");
                }
                tCursor.close();
            }
        } catch (SQLiteException se) {
            // On failure results is not replaced, so onCreate sees the list it had before the
            // call.
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        }
    }

}
