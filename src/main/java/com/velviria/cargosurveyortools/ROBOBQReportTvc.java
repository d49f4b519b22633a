/*
 * Lists the tables and views in the app's private SQLite database whose names contain "ROX", shows
 * each with its last three characters cut off, and lets the user create, edit, copy, delete or
 * open a report for an entry through a context menu. One static database handle is opened in
 * onCreate, reopened wherever it is found closed, and closed in finish. The field tableName
 * carries the chosen entry, with "ROX" added back, from the list listeners to the context-menu
 * handler and the dialogs it opens. After each change the list is rebuilt by querying the schema
 * into results again and attaching a fresh adapter to the list.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The interface methods implemented here have empty bodies; onCreate installs anonymous listeners
 * on the list, and those do the work.
 */
public class ROBOBQReportTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Full name of the selected table, i.e. list text plus "ROX", so "Cargo" becomes "CargoROX";
     * after a drop it is overwritten with "deleted" or "noAction" until the next selection sets it
     * again.
     */
    String tableName = "";
    String dbName = "Ships.db";
    /**
     * Static, so it is shared by every instance of this activity; each database call site reopens
     * it if isOpen() is false.
     */
    static SQLiteDatabase database;
    ListView list;
    /**
     * Backs the adapter; when no matching table exists it holds the single placeholder "Create new
     * entry", which several branches test at index 0.
     */
    ArrayList<String> results = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * Set from the "useMetricSystem" preference and passed to createROBOBQData when a table is
     * made or copied.
     */
    private boolean UseMetric = true;

    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.filexplore);
        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        registerForContextMenu(list);
        // Must be open before openAndQueryDatabase runs, since that only reopens a handle that
        // already exists.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        getUserDefaults();
        openAndQueryDatabase();
        // The adapter reads the results list itself, so the list shows whatever
        // openAndQueryDatabase has just put into it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);
        // Replaces the listener set on `this` a few lines above.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View item, int position,
                                    long id) {
                // A real entry records its table name and opens the row's context menu; the
                // placeholder starts the create dialog instead.
                if (!results.get(position).equals("Create new entry")) {
                    tableName = results.get(position) + "ROX";
                    item.showContextMenu();
                } else {
                    // The placeholder only appears as the single item, so index 0 is the row that
                    // was tapped.
                    results.set(0, "please wait, creating file...");
                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                    list.setAdapter(adapter);
                    list.refreshDrawableState();
                    CreateNewRecord(ROBOBQReportTvc.this);
                }
            }
        });
        // Returning false lets the long press go on to open the context menu registered in
        // onCreate, after tableName has been set for that row.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View item, int position,
                                           long id) {

                try {
                    tableName = results.get(position) + "ROX";
                } catch (Exception e) {
                    System.out.println("Cannot get the selected index");
                }
                return false;
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Asks for a title, turns it into a table name and has createROBOBQData make the table; the
     * list is rebuilt on success, on failure and on an empty title.
     */
    public void CreateNewRecord(Context con) {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle("Please enter a title for the entry");
        FrameLayout container = new FrameLayout(con);
        final EditText input = new EditText(con);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        // Rejects a digit first in the text, keeps whitespace and drops other non-letters
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The first digit or other non-letter found decides for the whole inserted
                // chunk: it is kept for a digit not first in the text, or else dropped.
                // Whitespace is kept as typed, and a chunk of only letters is kept.
                for (int i = start; i < end; i++) {
                    // Worked cases: typing "7" into an empty field returns "" and nothing is
                    // inserted; pasting "ab-c" hits '-' and drops the whole chunk; pasting "ab3-"
                    // hits '3' first and keeps all four characters.
                    if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0) {
                        return "";
                    } else if (Character.isDigit(source.charAt(i))) {
                        return null;
                    } else if (Character.isWhitespace(source.charAt(i))) {
                        continue;
                    } else if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }

                return null;
            }
        };
        input.setFilters(new InputFilter[]{filter});
        try {
            container.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            AlertDialog dialog;
            // This dialog, not the builder made at the top of the method, is the one shown.
            dialog = new AlertDialog.Builder(con).setView(container).
                    setTitle("Please enter a title, spaces will be replaced with underscores").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String fName = input.getText().toString();
                    // The empty check must come first, because charAt(0) below would throw on an
                    // empty string.
                    if (!fName.equals("")) {
                        fName = fName.replace(" ", "_");
                        // A digit can still end up first, for example when the letters in front of
                        // it are deleted, but only one is removed: "12ab" becomes "2ab", then
                        // "2abROX".
                        fName = Character.isDigit(fName.charAt(0)) ? fName.substring(1) : fName;
                        fName = fName + "ROX";
                        dialog.dismiss();
                        try {
                            // Only a result of "0" triggers the refresh in this branch.
                            String result = ShipDataInterface.createROBOBQData(ROBOBQReportTvc.this, database, fName, UseMetric);

                            if (result.equals("0")) {
                                openAndQueryDatabase();
                                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                list.setAdapter(adapter);
                                list.refreshDrawableState();
                            }
                        } catch (Exception e) {
                            // On failure the list is read back from the database, which also
                            // replaces the waiting text set when the placeholder was tapped.
                            Log.e(getClass().getSimpleName(), "Could not create new table");
                            Toast.makeText(ROBOBQReportTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
                            openAndQueryDatabase();
                            adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                            list.setAdapter(adapter);
                        }
                    } else {
                        // Rebuilding from the database restores the placeholder text if no table
                        // exists.
                        Toast.makeText(ROBOBQReportTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
                        openAndQueryDatabase();
                        adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                        list.setAdapter(adapter);
                        list.refreshDrawableState();
                    }
                }
            }).
                    setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel listener below resets the list.
                            dialog.cancel();
                        }
                    }).
                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Runs for the Cancel button and for any other way the dialog is
                        // cancelled; it resets the list only while it shows the placeholder or its
                        // waiting text, so a list of real entries stays as it is.
                        public void onCancel(DialogInterface dialog) {
                            if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")) {
                                results.clear();
                                results.add("Create new entry");
                                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                list.setAdapter(adapter);
                                list.refreshDrawableState();
                            }
                        }
                    }).create();
            dialog.show();
        } catch (Exception e) {

        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settingsmenu, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Opens the settings screen; onResume reloads the unit preference when the user comes back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsClass.class));
            return (true);
        }

        return (super.onOptionsItemSelected(item));
    }

    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

    }

    /**
     * The placeholder row gets an empty menu, which Android does not show; real rows get the array
     * items, with ids equal to their indexes, which onContextItemSelected switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        if (view.getId() == R.id.list) {
            if (results.get(0).equals("Create new entry")) {

            } else {

                String format = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat", "Pdf");
                AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) info;
                menu.setHeaderTitle(results.get(info2.position));

                String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
                // The last array item is relabelled from the "ExportFormat" preference, default
                // "Pdf", so any other stored value shows "View Jpg".
                menuItems[menuItems.length - 1] = format.equals("Pdf") ? "View Pdf" : "View Jpg";

                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }

        }
    }

    private void getUserDefaults() {
        // Default "1" means metric; any other stored value turns metric units off.
        String unitPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("useMetricSystem", "1");
        UseMetric = (unitPref.equals("1"));

    }

    public boolean onItemLongClick(AdapterView<?> l, View v, int position,
                                   long id) {

        return (false);
    }

    /**
     * Maps item ids: 0 editor, 1 delete, 2 copy, 3 create, 4 report activity; other ids do
     * nothing. tableName is recomputed from the menu's own row, not from the last tap.
     */
    public boolean onContextItemSelected(MenuItem contextItem) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) contextItem.getMenuInfo();
        int menuItemIndex = contextItem.getItemId();
        String listItemName = results.get(info.position);
        // A placeholder row does nothing and leaves tableName as it was.
        if (listItemName.contains("Create new entry")) {
            return true;
        } else {
            tableName = listItemName + "ROX";
        }


        switch (menuItemIndex) {
            case 0:
                Intent editIntent = new Intent(ROBOBQReportTvc.this, ROBOBQReportEditor.class);
                editIntent.putExtra("tableName", tableName);
                ROBOBQReportTvc.this.startActivity(editIntent);
                break;
            case 1:
                ChooseFileToDelete();
                break;
            case 2:
                CopyDataBase();
                break;
            case 3:
                CreateNewRecord(ROBOBQReportTvc.this);
                break;
            case 4:
                Intent reportIntent = new Intent(ROBOBQReportTvc.this, ROBOBQReportPdf.class);
                reportIntent.putExtra("tableName", tableName);
                ROBOBQReportTvc.this.startActivity(reportIntent);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Reads table and view names from the main and temp schemas, sorted by name, skips
     * android_metadata and apidensconv, and keeps names containing "ROX" with their last three
     * characters removed: "CargoROX" gives "Cargo", while "AROXB" gives "AR".
     */
    private void openAndQueryDatabase() {
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT name FROM sqlite_master ");
            query.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
            query.append("UNION ALL ");
            query.append("SELECT name FROM sqlite_temp_master ");
            query.append("WHERE type IN ('table','view') ");
            query.append("ORDER BY 1");
            // Reopens the handle if finish or another path has closed it.
            if (!database.isOpen()) {
                database = openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);
            }
            Cursor c1 = database.rawQuery(query.toString(), null);
            String tblName = "";
            // results is cleared only after rawQuery returns, so an SQLiteException from the query
            // leaves the old list in place.
            results.clear();
            if (c1 != null) {
                while (c1.moveToNext()) {
                    tblName = c1.getString(0);
                    if (!tblName.equals("android_metadata") && !tblName.equals("apidensconv")) {
                        if (tblName.contains("ROX")) {
                            tblName = tblName.substring(0, tblName.length() - 3);
                            results.add(tblName);
                        }

                    }
                }
                // An empty result becomes the placeholder, so results never stays empty after a
                // successful query and the index-0 checks elsewhere have an element to read.
                if (results.size() == 0) {
                    results.add("Create new entry");
                }
                c1.close();
            }
        } catch (SQLiteException se) {
        }
    }

    protected void onResume() {
        super.onResume();
        // Picks up a unit setting changed on the settings screen.
        getUserDefaults();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the shared database before finishing; a new onCreate opens it again.
     */
    public void finish() {
        if (database != null) {
            database.close();
        }
        super.finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks for confirmation and drops tableName; the list is rebuilt whether the drop succeeded or
     * showed an error toast.
     */
    public void ChooseFileToDelete() {
        if (!tableName.equals("...")) {
            AlertDialog dialog = null;
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?")
                    .setMessage("Do you want to delete this file?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            String query = "DROP TABLE IF EXISTS " + tableName;
                            try {
                                if (!database.isOpen()) {
                                    database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                                }
                                database.execSQL(query);
                                // After the drop tableName no longer names a table, so it is set
                                // to one of two markers depending on whether it matched
                                // BottomLinesClass.tableName.
                                if (tableName.equals(BottomLinesClass.tableName)) {
                                    tableName = "deleted";
                                } else {
                                    tableName = "noAction";
                                }
                            } catch (Exception e) {
                                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            openAndQueryDatabase();
                            adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                            list.setAdapter(adapter);
                            list.refreshDrawableState();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Copies the selected table into a new one: the name is cleaned as in CreateNewRecord, an
     * existing name is refused, then the table is created and each row of the source is written
     * into it.
     */
    public void CopyDataBase() {
        final FrameLayout container = new FrameLayout(this);
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);
        // Rejects a digit first in the text, keeps whitespace and drops other non-letters
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0) {
                        return "";
                    } else if (Character.isDigit(source.charAt(i))) {
                        return null;
                    } else if (Character.isWhitespace(source.charAt(i))) {
                        continue;
                    } else if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }

                return null;
            }
        };
        input.setFilters(new InputFilter[]{filter});
        // The input is built before the tableName check, so nothing is shown when tableName is
        // "...".
        container.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (!tableName.equals("...")) {

            new AlertDialog.Builder(this).setView(container).
                    setTitle("Enter File Name, spaces will be replaced  by underscores").
                    setPositiveButton("Set", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String entry = input.getText().toString();
                            if (!entry.equals("")) {
                                entry = entry.replace(" ", "_");
                                entry = Character.isDigit(entry.charAt(0)) ? entry.substring(1) : entry;
                                entry = entry + "ROX";
                                dialog.dismiss();

                                try {
                                    if (!database.isOpen()) {
                                        database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                                    }
                                    // Exact-name lookup with a bound argument; a count above zero
                                    // means that name is taken.
                                    Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{entry});
                                    try {

                                    if (c.getCount() > 0) {
                                        Toast.makeText(ROBOBQReportTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            // The new table is created before beginTransaction
                                            // below, so a later rollback does not remove it.
                                            ShipDataInterface.createROBOBQData(ROBOBQReportTvc.this, database, entry, UseMetric);
                                            ArrayList<String> existingRoBoBqRecord = ShipDataInterface.returnROBOBQData(ROBOBQReportTvc.this, database, tableName, 1);
                                            // The row count comes from element 22 of row 1; for
                                            // "3" the loop reads rows 1, 2 and 3. A non-numeric
                                            // value makes parseInt throw, which the catch below
                                            // shows as a toast.
                                            int rowCount = Integer.parseInt(existingRoBoBqRecord.get(22));
                                            int row = 1;
                                            ArrayList<String> thisRecord;
                                            String table = "";
                                            if (!database.isOpen()) {
                                                database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                                            }
                                            // The row writes are grouped so that an exception
                                            // skips setTransactionSuccessful and endTransaction
                                            // rolls back the rows copied so far.
                                            database.beginTransaction();
                                            while (row <= rowCount) {
                                                thisRecord = ShipDataInterface.returnROBOBQData(ROBOBQReportTvc.this, database, tableName, row);
                                                // Row 1 is written with updateROBOBQData at row 1 of
                                                // the new table; every later row is appended with
                                                // addROBOBQData.
                                                if (row > 1) {
                                                    table = entry;

                                                    ShipDataInterface.addROBOBQData(ROBOBQReportTvc.this, database, table, thisRecord);
                                                } else if (row == 1) {
                                                    table = entry;
                                                    ShipDataInterface.updateROBOBQData(ROBOBQReportTvc.this, database, table, thisRecord, row);
                                                }
                                                row++;
                                            }
                                            database.setTransactionSuccessful();
                                        } catch (Exception e) {
                                            Toast.makeText(ROBOBQReportTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                        } finally {
                                            // An exception thrown before beginTransaction, for
                                            // example by parseInt, leaves no transaction open, so
                                            // endTransaction runs only when one is.
                                            if (database.inTransaction()) {
                                                database.endTransaction();
                                            }
                                        }
                                        // Runs after the try block whether or not the copy
                                        // succeeded, so a partly created table still shows in the
                                        // list.
                                        openAndQueryDatabase();
                                        adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                        list.setAdapter(adapter);
                                        list.refreshDrawableState();
                                    }
                                    } finally {
                                        // Closes the lookup cursor in both the name-exists and
                                        // copy branches.
                                        c.close();
                                    }
                                } catch (Exception e) {
                                    // Catches failures in reopening the database or in the name
                                    // lookup.
                                    Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ROBOBQReportTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).
                    setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
