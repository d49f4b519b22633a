/*
 * Imports an OBQ/ROB report CSV that the user picks into the Ships.db SQLite database. onCreate
 * opens the database and a CSV file picker; the listener accepts names containing "OBQROBRpt -",
 * derives a table name, and either asks before overwriting that table or imports straight away.
 * importIntoDatabase parses all data rows into the static OBQROBDataT list, reads the unit flag
 * from it, and creates a metric or non-metric table when it is not overwriting;
 * EnterValuesInDataBase then passes the list to ShipDataInterface. Ending paths go through
 * onBackPressed, which closes the shared database and finishes the activity.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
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

public class ImportROBOBQReport extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Loaded from preferences in onCreate; when false, a failed table creation ends the activity
     * silently.
     */
    static boolean showNotifications;
    ArrayAdapter<String> adapter;
    ArrayList<String> results = new ArrayList<String>();
    File selectedFile;
    String tableName = "";
    /**
     * Static flat list of the data rows' cells in file order, header excluded; cleared at the
     * start of each import and read by index for the unit flag.
     */
    static ArrayList<String> OBQROBDataT = new ArrayList<String>();
    static String dbName = "Ships.db";
    /**
     * One static handle for the whole class: opened in onCreate, closed in onBackPressed, and used
     * by everything in between.
     */
    static SQLiteDatabase database;
    /**
     * Holds the picked file's bare name, then the ship id for updateAllROBOBQDataInTable.
     */
    private String ShipName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        showNotifications = prefs.getBoolean("showNotifications", false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The request does not block, so the picker opens whether or not access has been granted
        // yet.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) //Android 4.1+
            checkPermission();

        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        // The picker starts at the root of external storage, shows folders and .csv or .CSV files,
        // and lists files first.
        String dir = Environment.getExternalStorageDirectory().toString();

        OpenFileDialog fileDialog = new OpenFileDialog(this);
        String[] filter = {".csv", ".CSV"};
        fileDialog.setFileEndsWith(filter);
        fileDialog.setFileSortedBy(1);

        fileDialog.setShowDirectoryOnly(false);
        fileDialog.setListFileFirst(true);
        fileDialog.initDirectory(dir);

        fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {
            public void fileSelected(File file, String[] dirNames, String[] fileNames) {
                // Only the path is checked: it must contain "OBQROBRpt -".
                boolean fileCorrectFormat = file != null && file.toString().contains("OBQROBRpt -");
                if(fileCorrectFormat)
                {
                    selectedFile = file;

                    String path = file.toString();
                    String[] splitdir = path.split("/");
                    String filename = splitdir[splitdir.length-1];

                    // Drops the last seven characters (".csv" and three more) and keeps the text
                    // between the first and second hyphen: "OBQROBRpt -S100-abc.csv" gives
                    // "OBQROBRpt -S100-", then S100, and the table name S100ROX.
                    String baseName = filename.substring(0, filename.length()-7);
                    String tableName = baseName.split("-")[1] +"ROX";

                    // A row in sqlite_master for this name means the table exists, so the user is
                    // asked before it is overwritten; otherwise the import creates it.
                    Cursor resultset = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
                    //CHECKS IF ENTRY EXISTS
                    if(resultset.getCount() > 0)
                    {
                        confirmOverWriteTable();
                        resultset.close();
                    }
                    else importIntoDatabase(selectedFile, false);
                    resultset.close();
                }
                else
                {
                    // A null file closes the activity without a message; any other rejected file
                    // gets a toast first.
                    if(file == null)
                        onBackPressed();
                    else if (!file.toString().contains("OBQROBRpt -"))
                    {
                        Toast.makeText(ImportROBOBQReport.this, "Not a ROBOBQ Report, please choose another file", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            }
        });
        fileDialog.showDialog();
    }

    public void confirmOverWriteTable()
    {
        // The empty FrameLayout view leaves only the title and the OK and NO buttons.
        FrameLayout fl = new FrameLayout(this);

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this)
                .setView(fl)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Imports with overwriting on, so table creation is skipped; an
                            // exception, including one from the unit-flag lookup, becomes a toast,
                            // and the activity then closes.
                            importIntoDatabase(selectedFile, true);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(ImportROBOBQReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        onBackPressed(); // Go to back
                    }
                }).create();

        dialog.show();
    }

    private void checkPermission() {
        // Asks for both permissions only when neither is held; code 200 is checked in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(ImportROBOBQReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ImportROBOBQReport.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(ImportROBOBQReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial of the first result (write), or an empty result, only shows a toast.
        if(requestCode == 200 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
            Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Every exit path calls this, so the static database is closed before the activity
        // finishes.
        if(database != null)
            database.close();
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id){

    }

    private void importIntoDatabase(File file, boolean overwriteData){
        // The static list still holds any earlier import until it is cleared here.
        OBQROBDataT.clear();

        String csvLine = "";
        int line = 0;
        boolean fieldQuotedStatus = true;
        BufferedReader reader = null;

        //read the file
        try {
            // Uses the default charset; if the file cannot be opened, a toast is shown and the
            // activity ends.
            FileInputStream in = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this,"Failed to read file", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }

        // Raised by either catch so that, once the reader is closed, the method returns before the
        // unit lookup, table creation or writing.
        boolean readFailed = false;
        //Loop through the file and collect the values
        while (true)
        {
            try
            {
                // A read error stops the import, and nothing is written.
                if (!((csvLine = reader.readLine()) != null)) break;
            } catch (Exception e)
            {
                Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                onBackPressed();
                readFailed = true;
                break;
            }

            try
            {
                // Splits only on commas outside quotes (followed by an even number of quotes up to
                // the end of the line): "a","b,c","" yields three fields.
                String delimeter = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
                // Split breaks only on commas outside quotes and keeps trailing empty fields, so
                // empty last columns still add cells.
                String[] fields = csvLine.split(delimeter, -1);

                // Whether the file is quoted is decided once, from the header's second field; a
                // one-field header or an empty second field throws and fails the import.
                if (line == 0 && fields[1].charAt(0) != '"')
                {      //Values are not quoted
                    fieldQuotedStatus = false;
                }
                //Skip the title row
                if (fieldQuotedStatus)
                {
                    if (line > 0)
                    {
                        for (String str : fields)
                        {
                            // A field holding only "x" (the export's empty field) is emptied before
                            // the quotes are cut.
                            String replX = str.equals("\"x\"") ? "\"\"" : str;
                            // Removing the outer characters and then every inner quote turns "Mtr"
                            // into Mtr and "x" into an empty cell; a field under two characters
                            // long throws and stops the import.
                            String sToAdd = replX.substring(1, replX.length() - 1);
                            OBQROBDataT.add("" + sToAdd.replace("\"", ""));
                        }
                    }
                } else
                {   //Unquoted values
                    if (line > 0)
                    {
                        for (String str : fields)
                        {
                            // Unquoted cells are stored as read, except that a lone x becomes
                            // empty.
                            String replX = str.equals("x") ? "" : str;
                            OBQROBDataT.add("" + replX);
                        }
                    }
                }
                line++;
            }catch(Exception e)
            {
                Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                onBackPressed();
                readFailed = true;
                break;
            }
        }
        // The reader is closed on every exit from the loop, and close errors are ignored; a failed
        // read or parse then returns here.
        try { reader.close(); } catch (Exception e) { }
        if (readFailed)
            return;

        ShipName = file.toString();

        String[] splitName= ShipName.split("/");

        ShipName = splitName[splitName.length-1];

        String name = ShipName;

        // Only ".csv" is cut here before splitting on hyphens, so "OBQROBRpt -S100-abc.csv" gives
        // "OBQROBRpt -S100-abc" and again the id S100.
        name = name.substring(0, name.length()-4);
        name = name.split("-")[1]; //ship Id

        // The unit flag is the 14th collected value (index 13 of the flat list, counted from the
        // first data row), and only the exact text Mtr counts as metric. With fewer than 14 values
        // this throws IndexOutOfBoundsException, which only the overwrite path's handler in
        // confirmOverWriteTable catches. The flag matters only when a new table is created.
        boolean METRIC = OBQROBDataT.get(13).equals("Mtr");

        if(!overwriteData){
            // createROBOBQData reports success by returning "0"; any other value ends the
            // activity, with a toast only when notifications are on.
            if(!ShipDataInterface.createROBOBQData(this, database, name, METRIC).equals("0"))            //CREATES NEW TABLE IF THIS FILE GETS CALLED WITH FALSE TO OVERWRITE
            {
                if(showNotifications)
                    Toast.makeText(this, "Failed to create databasefile", Toast.LENGTH_LONG).show();
                onBackPressed();
                return;
            }
        }
        ShipName = name;
        EnterValuesInDataBase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored: RESULT_OK reports success and any other result reports
        // failure.
        if (resultCode == RESULT_OK) {
            Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Import failed!", Toast.LENGTH_SHORT).show();
        }
    }

    //Called after the data is read from the file completely
    private void EnterValuesInDataBase()
    {
        try
        {
            // The boolean from updateAllROBOBQDataInTable chooses the toast, and the activity then
            // closes either way; an exception shows its message and leaves the activity open.
            if(ShipDataInterface.updateAllROBOBQDataInTable(this, database, ShipName, OBQROBDataT)){
                Toast.makeText(this, "Import successful", Toast.LENGTH_LONG).show();
            }
            else Toast.makeText(this, "Import failed", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
