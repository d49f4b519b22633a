package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class MastersReceiptOfSamplesTvc extends Activity implements OnItemClickListener, OnItemLongClickListener {

    //Declare objects
    ListView list;
    ArrayAdapter<String> adapter;
    /**
     * Static, so every instance of this activity uses the same connection, and the last finish()
     * closes it.
     */
    static SQLiteDatabase database; // Our database
    String dbName = "Ships.db";
    String tableName = "";
    ArrayList<String> results = new ArrayList<String>(); // Results will be held here
    private boolean UseMetric = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filexplore);
        // get the listview
        list = (ListView) findViewById(R.id.list);
        // This listener is replaced by the anonymous one set below. The interface methods on this
        // class are never used by the list.
        list.setOnItemClickListener(this);
        registerForContextMenu(list);

        // open the database
        if (database != null && database.isOpen()) database.close();
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        getUserDefaults();

        // Open db and get table names
        openAndQueryDatabase();

        // connect the array to the adapters
        adapter = new ArrayAdapter<String>(MastersReceiptOfSamplesTvc.this, android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);

        // add the listener to the list item
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                if (!results.get(i).equals("Create new entry")) {
                    tableName = results.get(i) + "MRX";
                    // Call the context menu
                    v.showContextMenu();
                } else {
                    // update the readme text to please wait
                    results.set(0, "please wait, creating file...");
                    // A new adapter is set on each change instead of notifying the old one.
                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                    list.setAdapter(adapter);
                    list.refreshDrawableState();
                    // call create new record
                    CreateNewRecord(MastersReceiptOfSamplesTvc.this);
                }
            }
        });

        // add the long listener to select which list item is to be used in the context menu
        list.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
                try {
                    // Sets the target before the context menu appears, since the menu handlers act
                    // on tableName.
                    tableName = results.get(i) + "MRX";
                } catch (Exception e) {
                    System.out.println("Cannot get the selected index");
                }
                // Returning false leaves the long press unconsumed, so the registered context menu
                // still opens, with tableName already set.
                return false;
            }
        });

        // Lock Screen onto Portrait View
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void CreateNewRecord(Context NewRecContext) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NewRecContext);
        dialog.setTitle("Please enter a title for the entry");
        FrameLayout container = new FrameLayout(NewRecContext);;
        final EditText input = new EditText(NewRecContext);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);

        // allow only letters, digits and whitespace, and no leading digit
        InputFilter filter = new InputFilter() {
            // Returning "" rejects the whole inserted chunk and null accepts it unchanged. i
            // indexes source, so dstart is added for the digit test to apply to the first
            // character of the field.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i)) && !Character.isDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                    if (Character.isDigit(source.charAt(i)) && dstart + i - start == 0) {
                        return "";
                    }
                }
                return null;
            }
        };
        input.setFilters(new InputFilter[]{filter});
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT); 
        try {
            container.addView(input, params);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewRecContext);
            alertDialog.setView(container)
                .setTitle("Please enter a title, spaces will be replaced with underscores")
                .setPositiveButton("OK", new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String fileTitle = input.getText().toString();
                        if (!fileTitle.equals("")) {
                            fileTitle = fileTitle.replace(" ", "_");
                            // Drops a single leading digit, for example '7 Bay' becomes '_BayMRX'.
                            if (Character.isDigit(fileTitle.charAt(0))) {
                                fileTitle = fileTitle.substring(1);
                            }
                            fileTitle += "MRX";
                            dialog.dismiss();

                            try {
                                // Create a record here
                                String recordCreated = ShipDataInterface.CreateSamplesMastersReceiptData(MastersReceiptOfSamplesTvc.this, database, fileTitle);
                                // "0" from CreateSamplesMastersReceiptData means the table was
                                // made. Only then is the list reloaded.
                                if (recordCreated.equals("0")) {
                                    //Table was created so refresh the list
                                    openAndQueryDatabase();
                                    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                    list.setAdapter(adapter);
                                    list.refreshDrawableState();
                                }
                            } catch (Exception ex) {
                                Log.e(getClass().getSimpleName(), "Could not create new table");
                                Toast.makeText(MastersReceiptOfSamplesTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
                                openAndQueryDatabase();
                                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                list.setAdapter(adapter);
                            }
                        } else {
                            Toast.makeText(MastersReceiptOfSamplesTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
                            // An empty title reloads the list, which also clears the wait text
                            // set before the dialog opened.
                            openAndQueryDatabase();
                            adapter = new ArrayAdapter<String>(MastersReceiptOfSamplesTvc.this.getBaseContext(), android.R.layout.simple_list_item_1, results);
                            list.setAdapter(adapter);
                            list.refreshDrawableState();
                        }
                    }
                })
                .setNegativeButton("Cancel", new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel listener below resets the list.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // replace back with create new table
                        if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")) {
                            results.clear();
                            results.add("Create new entry");
                            adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                            list.setAdapter(adapter);
                            list.refreshDrawableState();
                        }
                    }
                });
        // Exceptions while building or showing the dialog are dropped silently, so no dialog
        // appears.
        alertDialog.create().show();
        }catch (Exception ex){ // end try to detect if the item is already added to the FrameLayout
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // only the listview has a context menu
        if (v.getId() == R.id.list) {
            // check to see if the read me item was selected at load
            if (results.get(0).equals("Create new entry")) {
                return; // don't do anything
            } else {
                String exportFormat= PreferenceManager.getDefaultSharedPreferences(MastersReceiptOfSamplesTvc.this.getBaseContext()).getString("ExportFormat", "Pdf");
                //Init custom menu 
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                menu.setHeaderTitle(results.get(info.position));

                String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
                // The last entry is relabelled to match the ExportFormat preference, which
                // defaults to "Pdf". It opens MastersReceiptOfSamplesPdf only if it sits at
                // position 4.
                menuItems[menuItems.length-1] = exportFormat.equals("Pdf") ? "View Pdf" : "View Jpg";
                for (int i = 0; i < menuItems.length; i++) {
                    // Item ids equal their position in R.array.othercontextmenu, and
                    // onContextItemSelected switches on those ids. Reordering the array changes
                    // what each entry does.
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }

            }
        }
    }

    private void getUserDefaults() {
        // The preference is stored as a string. "1", also the default when it is unset, selects
        // metric.
        UseMetric = PreferenceManager.getDefaultSharedPreferences(MastersReceiptOfSamplesTvc.this.getBaseContext()).getString("useMetricSystem", "1").equals("1") ? true : false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // get the selection name index from file array
        String listItemName = results.get(info.position);
        //Nothing to do for the create new entry placeholder
        if (listItemName.contains("Create new entry")) {
            return true;
        }
        // set the tablename based on the list item
        tableName = listItemName + "MRX";
        switch (menuItemIndex) {
            case 0:
                Intent dataEntry = new Intent(this, MastersReceiptOfSamplesEditor.class).putExtra("tableName", tableName);
                startActivity(dataEntry); //activity called here
                break;
            case 1:
                // delete the table
                ChooseFileToDelete();
                break;
            case 2:
                //Copy it to a new table
                CopyDataBase(); 
                break;
            case 3: //New
                CreateNewRecord(MastersReceiptOfSamplesTvc.this);
                break;
            case 4: //View pdf
                Intent pdfExp = new Intent(this, MastersReceiptOfSamplesPdf.class).putExtra("tableName", tableName);
                startActivity(pdfExp);
                break;
        }
        return true;
    }


    /**
     * Unused: onCreate installs anonymous listeners in place of this one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private void openAndQueryDatabase() {
        try {
            // Temp tables are listed too, and the union is sorted by name, so list positions
            // follow the alphabetical order of the tables.
            String query = "SELECT name FROM sqlite_master "
                + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
                + "UNION ALL "
                + "SELECT name FROM sqlite_temp_master "
                + "WHERE type IN ('table','view') "
                + "ORDER BY 1";

            Cursor c = database.rawQuery(query, null);
            results.clear();
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(0);
                    if (name.equals("android_metadata") || name.equals("apidensconv")) // don't show the metadata table or apidensconv test table
                    {

                    } else {
                        // Check to see if the entry contains our pattern
                        final String regex = "MRX";
                        if (name.contains(regex)) {
                            // Only names containing MRX are listed, with the last three characters
                            // cut, so 'Hold2MRX' shows as 'Hold2'. Every handler adds MRX back to
                            // get the table name.
                            name = name.substring(0, name.length() - 3);
                            results.add(name); // add the entry
                        }
                    }
                }
                // With no matching tables the placeholder becomes the only row at index 0. The
                // click, context menu and cancel handlers all test for this text.
                if (results.size() == 0) {
                    results.add("Create new entry"); // add the file to the results
                }
                c.close();
            }

        } catch (SQLiteException se) {
        }
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // when finsihed close datbase
        if (database != null) {
            // database is static and shared by all instances, so it is closed here when this
            // screen finishes.
            database.close();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        //Call to the super class
        super.onBackPressed();
    }
     
    /**
     * Shows an {@link AlertDialog} to query the user confirmation 
     * before deleting the file 
     */
    @SuppressWarnings("deprecation")
    public void ChooseFileToDelete() {
        // "..." is never treated as a table, so no dialog is shown for it.
        if (!tableName.equals("...")) {
            new AlertDialog.Builder(this)
                .setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?")
                .setMessage("Do you want to delete this file?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss(); // close the dialog box
                        // delete the file
                        // check if selected form is currently loaded if so reset to new sheet
                        String DROP = "DROP TABLE IF EXISTS " + tableName;
                        try {
                            database.execSQL(DROP);
                            // After a drop, tableName is set to "deleted" when it matched
                            // BottomLinesClass.tableName and to "noAction" otherwise, so it no
                            // longer names the dropped table.
                            if (tableName.equals(BottomLinesClass.tableName)) {
                                tableName = "deleted";
                            } else {
                                tableName = "noAction";
                            }
                        } catch (Exception Ex) {
                            Toast.makeText(getBaseContext(), Ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        //Refresh the list
                        openAndQueryDatabase();
                        adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                        list.setAdapter(adapter);
                        list.refreshDrawableState();
                    }
                }).create().show();
        }
    }

    /**
     * Shows a custom {@link AlertDialog} and prompt the user for
     * the filename, and initiates the copy operation on confirmation.
     */
    public void CopyDataBase() {
        FrameLayout container = new FrameLayout(MastersReceiptOfSamplesTvc.this);;
        final EditText input = new EditText(MastersReceiptOfSamplesTvc.this) ;
        input.setGravity(Gravity.CENTER);
        InputFilter filter = new InputFilter() { // exclude all non alphanumeric characters
               public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetter(source.charAt(i)) && !Character.isDigit(source.charAt(i)) && !Character.isWhitespace(source.charAt(i))) {
                            return "";
                    }
                    if (Character.isDigit(source.charAt(i)) && dstart + i - start == 0) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            input.setFilters(new InputFilter[]{ filter });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); 
            container.addView(input, params);
            if (!tableName.equals("...")) {
                new AlertDialog.Builder(MastersReceiptOfSamplesTvc.this)
                    .setView(container)
                    .setTitle("Enter File Name, spaces will be replaced  by underscores")
                    .setPositiveButton("Set", new OnClickListener() {
                        // Here tableName is the copy source and fileTitle is the new table name.
                        public void onClick(DialogInterface dialog, int which) {
                            String fileTitle = input.getText().toString();
                            if (!fileTitle.equals("")) {
                                fileTitle = fileTitle.replace(" ", "_");
                                // Removes dots as well as the characters the input filter already
                                // blocks.
                                fileTitle = fileTitle.replace(".", ""); // replace the .
                                if (Character.isDigit(fileTitle.charAt(0))) {
                                    fileTitle = fileTitle.substring(1);
                                }
                                fileTitle += "MRX";
                                dialog.dismiss();
                                try {
                                    // check to see if the file exists
                                    Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE", new String[]{fileTitle});
                                    // The name matches tbl_name ignoring case, as SQLite does, MRX
                                    // suffix included, so only a clash with the final name stops the copy.
                                    int count = cursor.getCount();
                                    cursor.close();
                                    if (count > 0) {
                                        Toast.makeText(MastersReceiptOfSamplesTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Create a record here
                                        ShipDataInterface.CreateSamplesMastersReceiptData(MastersReceiptOfSamplesTvc.this, database, fileTitle);
                                        try {
                                            //get number of records
                                            int lineCount = Integer.parseInt(ShipDataInterface.returnSamplesMasterReceiptData(MastersReceiptOfSamplesTvc.this,database , tableName, 1).get(9));
                                            //now loop through entire table and add them to the new table
                                            database.beginTransaction();
                                            for (int i = 1; i <= lineCount; i++){
                                                //get data to save to the other table
                                                ArrayList<String> tempResults =  ShipDataInterface.returnSamplesMasterReceiptData(MastersReceiptOfSamplesTvc.this, database, tableName, i);
                                                // Row 1 already exists in the new table. Later rows are
                                                // appended, which leaves out quantity, unit and serial,
                                                // so each row i is then written in full.
                                                if (i > 1){
                                                    ShipDataInterface.addSamplesMasterReceiptData(MastersReceiptOfSamplesTvc.this,database, fileTitle, tempResults );
                                                }
                                                ShipDataInterface.updateSamplesMasterReceiptData(MastersReceiptOfSamplesTvc.this, database, fileTitle, tempResults, i);
                                            }
                                            database.setTransactionSuccessful();
                                        } catch (Exception ex) {
                                            Toast.makeText(MastersReceiptOfSamplesTvc.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                        } finally {
                                            //Commit and close the transaction
                                            if (database.inTransaction()) database.endTransaction();
                                        }
                                        openAndQueryDatabase();
                                        adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                                        list.setAdapter(adapter);
                                        list.refreshDrawableState();
                                    }
                                } catch (Exception Ex) {
                                    Toast.makeText(getBaseContext(), Ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MastersReceiptOfSamplesTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
