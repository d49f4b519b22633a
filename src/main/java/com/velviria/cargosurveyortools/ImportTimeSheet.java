/*
 * Lets the user pick a time sheet CSV from external storage and loads its values into the app's
 * ship database. onCreate opens the database and shows a file picker. The picker's listener checks
 * the chosen name and derives a table name. An existing table leads to the confirmOverWriteTable
 * prompt; otherwise the import starts at once. importIntoDatabase collects every field after the
 * header into the shared TimeSheetDataT list and takes the ship name from the file name. It calls
 * CreateTimeSheet only for a new entry, and EnterValuesInDataBase then writes the list. Success
 * and most failures end in onBackPressed, which closes the database and finishes the activity.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ImportTimeSheet extends Activity implements AdapterView.OnItemClickListener {

    /**
     * One static handle shared by all instances; opened in onCreate and closed in onBackPressed.
     */
    static SQLiteDatabase database;
    static String dbName = "Ships.db";
    ArrayAdapter<String> adapter;
    static boolean showNotifications;
    File selectedFile;
    String tableName = ""; //current table name
    ArrayList<String> results = new ArrayList<>();
    /**
     * Holds every data field of the current file in order, across all rows. It is static, is
     * emptied at the start of each import and is passed whole to updateAllTimeSheetDataInTable.
     */
    static ArrayList<String> TimeSheetDataT = new ArrayList<>();

    /**
     * Set in importIntoDatabase from the file name and read by EnterValuesInDataBase, which must
     * therefore run after it.
     */
    private String ShipName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check for Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Off unless the preference is set; it only controls the toast shown when creating the
        // time sheet fails.
        showNotifications = prefs.getBoolean("showNotifications", false);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // requestPermissions answers asynchronously, so the file picker opens before any
            // answer arrives.
            checkPermission();
        }
        //create or open the database
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        String storageDir = Environment.getExternalStorageDirectory().toString();

        // Browsing starts at the external storage root and only names ending in .csv or .CSV are
        // offered.
        OpenFileDialog fileDialog = new OpenFileDialog( this);
        fileDialog.setFileEndsWith(new String[]{".csv", ".CSV"});
        fileDialog.setFileSortedBy(1);
        fileDialog.setShowDirectoryOnly(false);
        fileDialog.setListFileFirst(true);
        fileDialog.initDirectory(storageDir);
        fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file, String[] dirNames, String[] fileNames) {
                // a new file was selected, process it...
                if (file != null && file.toString().contains("TimeSheet-")) {
                    selectedFile = file;
                    String[] splitdir = file.toString().split("/");
                    String filename = splitdir[splitdir.length - 1];
                    // For example, "TimeSheet-Aurora-01.csv" with its last seven characters
                    // removed is "TimeSheet-Aurora". The second hyphen piece plus "TRX" gives
                    // "AuroraTRX".
                    String[] filesplit = filename.substring(0, filename.length() - 7).split("-");
                    String tableName = filesplit[1].concat("TRX");
                    // A row from sqlite_master means a table of that name is already present.
                    Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});

                    if (cursor.getCount() > 0) {
                        // Shows the prompt and returns at once; the import happens later, only on
                        // OK.
                        confirmOverWriteTable();
                        cursor.close();
                    } else {
                        // No existing table: import now with overwrite off, so CreateTimeSheet
                        // runs before the values are stored.
                        importIntoDatabase(selectedFile, false);
                    }
                    cursor.close();
                } else if (file == null) {
                    //check to make sure that a file was selected.. if none selected reset.
                    onBackPressed();
                } else if (!file.toString().contains("TimeSheet-")) {
                    Toast.makeText(ImportTimeSheet.this, "Not a TimeSheet, please choose another file", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        });
        fileDialog.showDialog();




    }

    /**
     * Prompts before replacing an existing entry. OK imports with overWriteTable true and NO skips
     * the import; either button closes the activity.
     */
    public void confirmOverWriteTable() {
        FrameLayout fl = new FrameLayout(this);

        AlertDialog b = new AlertDialog.Builder(this)
                .setView(fl)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            importIntoDatabase(selectedFile, true);
                        } catch (Exception e) {
                            Toast.makeText(ImportTimeSheet.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                        onBackPressed();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Every key event is consumed, Back included, so only the two buttons can
                    // close the prompt.
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                }).create();
        b.show();
    }

    /**
     * Nothing is requested if either storage permission is already granted. Code 200 ties the
     * request to onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only the first result, the write permission, is checked; a denial shows a
                // message.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The import and prompt paths leave through here, which also closes the shared database
        // handle.
        if (database != null) {
            database.close();
        }
        super.onBackPressed();
        finish();
    }





    /**
     * Parses the chosen CSV into TimeSheetDataT, creates the time sheet when overwriteTable is
     * false, then stores the values. A missing file, a read error or a malformed line shows a
     * toast and closes the activity before any write.
     */
    private void importIntoDatabase(File selectedFile, boolean overWriteTable) {
        String line;
        BufferedReader in = null;
        // The header line can switch this to false; that choice then applies to every data row.
        boolean fieldQuotedStatus = true;
        //Clear the ArrayList
        TimeSheetDataT.clear();
        try {
            FileInputStream fis = new FileInputStream(selectedFile);
            InputStreamReader inf = new InputStreamReader(fis);
            in = new BufferedReader(inf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to read file", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        int lineIndex = 0;
        boolean readFailed = false;
        while (true) {
            // stop reading at end of file; a read error stops the import
            try {
                line = in.readLine();
                if (line == null) {
                    break;
                }
            } catch (Exception e) {
                Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                onBackPressed();
                readFailed = true;
                break;
            }
            try {
                // The split is only on commas outside quotes and keeps trailing empty fields.
                String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

                // the header line tells whether the fields are quoted
                if (lineIndex == 0) {
                    // If the header's second field does not begin with a quote, every data row is
                    // read as unquoted. Fewer than two header fields, or an empty second field,
                    // throws and aborts through the catch below.
                    char firstChar = fields[1].charAt(0);
                    if (firstChar != '"') {
                        fieldQuotedStatus = false;
                    }
                }

                if (fieldQuotedStatus) {
                    // The header is only inspected, never added to the list.
                    if (lineIndex > 0) {
                        for (String s : fields) {
                            // A field holding only "x" (the export's empty field) is emptied.
                            if (s.equals("\"x\"")) s = "\"\"";

                            // Removes the outer quotes and any inner ones: "\"9,30\"" becomes 9,30
                            // and "\"\"" becomes empty. A field under two characters long throws
                            // and ends the import.
                            s = s.substring(1, s.length() - 1);
                            s = s.replace("\"", "");
                            TimeSheetDataT.add(s);
                        }
                    }
                } else {
                    if (lineIndex > 0) {
                        for (String s : fields) {
                            // Unquoted rows use a bare x for an empty field.
                            if (s.equals("x")) s = "";
                            TimeSheetDataT.add(s);
                        }
                    }
                }
                lineIndex++;

            } catch (Exception e) {
                Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                onBackPressed();
                readFailed = true;
                break;
            }
        }
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failure has already been reported and the activity closed, so nothing is written.
        if (readFailed)
            return;

        // For example, ".../TimeSheet-Aurora-01.csv" keeps its last path piece and drops ".csv".
        // Splitting "TimeSheet-Aurora-01" on hyphens then yields the ship name "Aurora".
        ShipName = selectedFile.toString();

        String[] splitName = ShipName.split("/");

        ShipName = splitName[splitName.length - 1];
        ShipName = ShipName.substring(0, ShipName.length() - 4);
        splitName = ShipName.split("-");
        ShipName = splitName[1];


        int result;
        if (!overWriteTable) {//so not overwriting
            // Runs only for a new entry. Zero counts as success, and any other value stops the
            // import and closes the activity.
            result = ShipDataInterface.CreateTimeSheet(this, database, ShipName);
            if (result != 0) {
                if (showNotifications) {
                    Toast.makeText(this, "Failed to create databasefile", Toast.LENGTH_LONG).show();
                }

                onBackPressed();
                return;
            }
        }

        // Reached after a successful create, or straight away when overwriting.
        EnterValuesInDataBase();
    }

    /**
     * Shows success for RESULT_OK and failure for any other code, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Import failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores all of TimeSheetDataT under ShipName in a single call, reports the boolean result and
     * leaves. An exception only shows its message and keeps the activity open.
     */
    private void EnterValuesInDataBase() {
        try {
            if (ShipDataInterface.updateAllTimeSheetDataInTable(this, database, ShipName, TimeSheetDataT)) {
                Toast.makeText(this, "Import successful", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Import failed", Toast.LENGTH_SHORT).show();
            }
            onBackPressed();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }


}
