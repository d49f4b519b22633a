/*
 * Lets the user pick a CSV ullage report and writes its per-tank rows into a per-ship table in the
 * SQLite file "Ships.db". onCreate opens the database and shows a file dialog. A chosen file whose
 * path contains "UllRpt" yields a ship name from its filename, and if a table of that name exists
 * the user is asked before importing. importIntoDatabase reads the header row for units and tank
 * configuration, fills the static lists of UllageReportPdf with one index-aligned entry per tank
 * row, then creates the table template where needed and hands off to EnterValuesInDataBase, which
 * updates each tank's row. Static fields carry header and row values between these methods, and
 * most outcomes end in onBackPressed, which closes the shared database and finishes the activity.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ImportUllageReport extends Activity implements AdapterView.OnItemClickListener {
    ArrayAdapter<String> adapter;
    /**
     * Database file opened in onCreate and reopened by EnterValuesInDataBase when the shared
     * handle is null or closed.
     */
    static String dbName = "Ships.db";
    /**
     * Shared across instances because it is static; onBackPressed closes it.
     */
    static SQLiteDatabase database;
    /**
     * Kept so the overwrite dialog's OK handler can import the file picked earlier in the
     * listener.
     */
    File selectedFile;
    static String tankNo = "1P";
    String tableName = "";
    ArrayList<String> results = new ArrayList<String>();

    static ArrayList <String> listHeader = new ArrayList <String>();
    /**
     * Filled by convertNumberOfTanksToTankConfig on the UTS path and passed to
     * CreateTableTemplate.
     */
    static String[] Tanklist;
    /**
     * Rebuilt by GenerateNewTankNames on the UTX path; its size becomes the tank count.
     */
    static ArrayList<String> tankNames = new ArrayList <String>();
    /**
     * The unit fields, tankConfigMode and tankConfig are set from the CSV header row. The
     * remaining fields hold the current tank's values while EnterValuesInDataBase builds each
     * update. Being static, they keep their values from one import to the next.
     */
    static String CargoType = "", tankConfig = "", tankConfigMode = "", tankUllage = "", ullInnage = "Ull/Innage", tkTemp1 = "",
            gOV = "", dEnsity = "", tempForDens = "", waterDip = "", tempUnit = "", densUnit = "", alfaUnit = "",
            volUnit = "", distUnit = "", aLpha = "", gRADE = "",
            numberOfTanks = "";
    /**
     * Read from the default shared preferences in onCreate; gates the table-creation failure toast
     * and the per-row "Row updated" toast.
     */
    static boolean showNotifications;


    /**
     * Opens the database before showing the dialog so the file listener can query sqlite_master
     * right away.
     */
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        showNotifications = preferences.getBoolean("showNotifications", false);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        // The permission request runs asynchronously, so the file dialog below is shown without
        // waiting for the user's answer.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            checkPermission();
        }

        // The dialog starts at the external storage root and lists only files ending in ".csv" or
        // ".CSV".
        String ChosenDirectory = Environment.getExternalStorageDirectory().toString();
        OpenFileDialog fileDialog = new OpenFileDialog(this);
        fileDialog.setFileEndsWith(new String[]{".csv", ".CSV"});
        fileDialog.setFileSortedBy(1);
        fileDialog.setShowDirectoryOnly(false) ;
        fileDialog.setListFileFirst(true);
        fileDialog.initDirectory(ChosenDirectory);
        fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {
            public void fileSelected(File file, String[] dirNames, String[] fileNames) {
                // Only paths containing "UllRpt" are imported. A null file means the dialog was
                // left without a choice, and the activity closes.
                if (file != null && file.toString().contains("UllRpt"))
                {
                    selectedFile = file;
                    // The ship name is the second dash-separated part of the filename without its
                    // last four characters, e.g. "/sdcard/UllRpt-MyShip.csv" gives "UllRpt-MyShip"
                    // and then "MyShip". With more dashes only the second part is used:
                    // "UllRpt-My-Ship.csv" gives "My".
                    String[] strSplit = file.toString().split("/");
                    String strFilename = strSplit[strSplit.length-1];
                    String shipName = strFilename.substring(0, strFilename.length()-4);

                    String[] strSplit2 = shipName.split("-");

                    // A name without a dash has no ship part, so strSplit2[1] would not exist.
                    if (strSplit2.length < 2) {
                        Toast.makeText(ImportUllageReport.this, "Not an Ullage report, please choose another file", Toast.LENGTH_SHORT).show();
                        onBackPressed ();
                        return;
                    }
                    shipName = strSplit2[1];

                    // Looks up a table named after the ship; the name is passed as a bound
                    // parameter, not concatenated into the SQL.
                    String checkSql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
                    Cursor existingTable = database.rawQuery(checkSql, new String[]{shipName});

                    // For an existing table the import runs only from the dialog's OK button, with
                    // replace set to true. A new table is imported at once with replace false, so
                    // the UTS path creates its template.
                    if ( existingTable.getCount()>0)
                    {
                        confirmOverWriteTable();
                        existingTable.close();
                    }
                    else
                    {
                        importIntoDatabase(selectedFile, false);
                    }
                    existingTable.close();
                }
                else if (file == null)
                {
                    onBackPressed ();
                }
                else if (!file.toString().contains("UllRpt"))
                {
                    Toast.makeText(ImportUllageReport.this, "Not an Ullage report, please choose another file", Toast.LENGTH_SHORT).show();
                    onBackPressed ();
                }

            }
        });
        // Picking a directory does nothing here.
        fileDialog.addDirectoryListener(new OpenFileDialog.DirSelectedListener() {
            @Override
            public void directorySelected(File directory, String[] dirNames, String[] fileNames) {

            }
        });
        fileDialog.showDialog();
    }

    /**
     * Asks whether to overwrite the ship's existing table. OK imports selectedFile with replace
     * true, and NO closes without importing. Both buttons dismiss the dialog and call
     * onBackPressed, which closes the activity.
     */
    public void confirmOverWriteTable() {
        FrameLayout view = new FrameLayout(this);

        new AlertDialog.Builder(this).setView(view).setTitle("Entry exists, overwrite?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        try {

            importIntoDatabase(selectedFile, true);

        } catch (Exception e) {
            // Exceptions that escape importIntoDatabase are shown as a short toast instead of
            // ending the app.
            Toast.makeText(ImportUllageReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
        onBackPressed ();
        }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

        // Swallows every key so the dialog can only be closed with its buttons
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
        KeyEvent event) {
        return true;
        }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

        dialog.dismiss();
        onBackPressed ();
        }
        }).create().show();
    }
    /**
     * Requests both storage permissions only when neither is granted; request code 200 is the one
     * matched in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this,permissions, 200);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored.
        switch (requestCode) {
            case 200:
            // Only the first result, the write permission, is checked, and a denial shows a
            // message.
            boolean writePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!writePermissionGranted) {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
            }

            break;
        }
    }

    /**
     * Closes the shared static database before finishing; later calls into EnterValuesInDataBase
     * reopen it if needed.
     */
    @Override
    public void onBackPressed() {

        if(database != null) {
            database.close();
        }

        super.onBackPressed();
        finish();
    }

    /**
     * Empties every list that importIntoDatabase fills, so index i points to the same tank in each
     * list. Without this, a second import would append after the first one's rows.
     */
    private void clearArrayLists() {
        UllageReportPdf.listGradeName.clear();
        UllageReportPdf.listCargoType.clear();
        UllageReportPdf.listTankName.clear();
        UllageReportPdf.listUllage.clear();
        UllageReportPdf.listWaterDip.clear();
        UllageReportPdf.listDens.clear();
        UllageReportPdf.listTempOfDens.clear();
        UllageReportPdf.listVCF.clear();
        UllageReportPdf.listGOV.clear();
        UllageReportPdf.listNetObsVol.clear();
        UllageReportPdf.listTemp.clear();
        UllageReportPdf.listGSV.clear();
        UllageReportPdf.listMTV.clear();
        UllageReportPdf.listLT.clear();
        UllageReportPdf.listBBLS.clear();
        UllageReportPdf.listGAL.clear();
        UllageReportPdf.listAlfa.clear();
        UllageReportPdf.listVolUnit.clear();
        UllageReportPdf.listTempUnit.clear();
        UllageReportPdf.listAlfaUnit.clear();
        UllageReportPdf.listDensUnit.clear();
        UllageReportPdf.listDistUnit.clear();
        UllageReportPdf.listUllInn.clear();
        listHeader.clear();
        tankNames.clear();
    }

    private void importIntoDatabase(File file, boolean replace) {

        // Must run before parsing so all parallel lists start empty and stay the same length.
        clearArrayLists();

        BufferedReader br;
        try {
            // If the file cannot be opened, a toast is shown and the activity closes before any
            // parsing.
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to read file", Toast.LENGTH_LONG).show();
            onBackPressed ();
            return;
        }

        try {

            // Reset because these static fields would otherwise keep the previous import's units.
            distUnit = "";
            tempUnit = "";
            densUnit = "";
            alfaUnit = "";
            volUnit = "";

            String csv = "";
            boolean fieldQuotedStatus = false;
            // counter numbers the lines read; 0 marks the header.
            int counter = 0;
            // Extra column offset in the header when distances are in feet/inches
            int feetOffset = 0;
            while (true) {

                // A read error ends the import through the catch below
                try {
                    csv = br.readLine();
                } catch (Exception e) {
                    throw e;
                }
                if (csv == null) {
                    break;
                }

                // A plain comma split with no quote handling, so a value that contains a comma
                // spreads over two fields.
                String[] fields = csv.split(",");

                if (counter == 0)
                {
                    // fieldQuotedStatus is set only by this test. It is true when the header's
                    // second field opens with a double quote, meaning every field is quoted, and
                    // that branch then strips the first and last character of each value. An
                    // empty second field, or a header with fewer than two fields, throws and ends
                    // in the outer catch.
                    if (fields[1].charAt(0) == '"')
                    {
                        fieldQuotedStatus = true;
                    }
                }

                if (fieldQuotedStatus)
                {
                    {
                        if (counter == 0) {
                            // The header's third field holds the distance unit. "F" switches to
                            // "Ft,in" and moves every later header column right by one, e.g. the
                            // temperature unit is then read from fields[4] instead of fields[3].
                            distUnit = fields[2].substring(1, fields[2].length() - 1);
                            if (distUnit.equals("F"))
                            {
                                distUnit = "Ft,in";
                                feetOffset = 1;
                            }
                            else
                            {
                                feetOffset = 0;
                            }
                            tempUnit = fields[3 + feetOffset].substring(1, fields[3 + feetOffset].length() - 1);
                            densUnit = fields[4 + feetOffset].substring(1, fields[4 + feetOffset].length() - 1);
                            alfaUnit = fields[6 + feetOffset].substring(1, fields[6 + feetOffset].length() - 1);
                            volUnit = fields[7 + feetOffset].substring(1, fields[7 + feetOffset].length() - 1);
                            // Columns 19 and 20, plus the feet offset, hold the mode and
                            // configuration tested after the loop.
                            tankConfigMode = fields[19 + feetOffset].substring(1,fields[19 + feetOffset].length()-1 );
                            tankConfig = fields[20 + feetOffset].substring(1,fields[20 + feetOffset].length()-1);

                        }
                        else if (distUnit.equals("Ft,in"))
                        {
                            String Ullinn = "";
                            int offset = 0;
                            // A feet/inch ullage holds a comma and so fills two columns
                            if ( fields.length ==20)
                            {
                                Ullinn = fields[2] + "," +  fields[3];
                                Ullinn = Ullinn.substring(1,Ullinn.length()-1 );
                                offset = 1;
                            }

                            UllageReportPdf.listTankName.add(fields[0].substring(1,fields[0].length()-1 ));
                            UllageReportPdf.listUllInn.add(fields[1].substring(1,fields[1].length()-1 ));
                            if ( fields.length ==20) {
                                UllageReportPdf.listUllage.add(Ullinn);
                            }
                            else
                            {
                                UllageReportPdf.listUllage.add(fields[2].substring(1,fields[2].length()-1 ));
                            }

                            // Columns 9 to 16 of a tank row are not read; grade and cargo type
                            // come from columns 17 and 18.
                            UllageReportPdf.listTemp.add(fields[3 + offset].substring(1,fields[3 + offset].length()-1 ));
                            UllageReportPdf.listDistUnit.add(distUnit);
                            UllageReportPdf.listTempUnit.add(tempUnit);
                            UllageReportPdf.listDens.add(fields[4 + offset].substring(1,fields[4 + offset].length()-1 ));
                            UllageReportPdf.listDensUnit.add(densUnit);
                            UllageReportPdf.listTempOfDens.add(fields[5 + offset].substring(1,fields[5 + offset].length()-1 ));
                            UllageReportPdf.listAlfa.add(fields[6 + offset].substring(1,fields[6 + offset].length()-1 ));
                            UllageReportPdf.listAlfaUnit.add(alfaUnit);
                            UllageReportPdf.listGOV.add(fields[7 + offset].substring(1,fields[7 + offset].length()-1 ));
                            UllageReportPdf.listVolUnit.add(volUnit);
                            UllageReportPdf.listWaterDip.add(fields[8 + offset].substring(1,fields[8 + offset].length()-1 ));
                            UllageReportPdf.listGradeName.add(fields[17 + offset].substring(1,fields[17 + offset].length()-1 ));
                            UllageReportPdf.listCargoType.add(fields[18 + offset].substring(1,fields[18 + offset].length()-1) );
                        }
                        else {
                            UllageReportPdf.listTankName.add(fields[0].substring(1,fields[0].length()-1 ));
                            UllageReportPdf.listUllInn.add(fields[1].substring(1,fields[1].length()-1 ));
                            UllageReportPdf.listUllage.add(fields[2].substring(1,fields[2].length()-1 ));
                            UllageReportPdf.listDistUnit.add(distUnit);
                            UllageReportPdf.listTemp.add(fields[3].substring(1,fields[3].length()-1 ));
                            UllageReportPdf.listTempUnit.add(tempUnit);
                            UllageReportPdf.listDens.add(fields[4].substring(1,fields[4].length()-1 ));
                            UllageReportPdf.listDensUnit.add(densUnit);
                            UllageReportPdf.listTempOfDens.add(fields[5].substring(1,fields[5].length()-1 ));
                            UllageReportPdf.listAlfa.add(fields[6].substring(1,fields[6].length()-1 ));
                            UllageReportPdf.listAlfaUnit.add(alfaUnit);
                            UllageReportPdf.listGOV.add(fields[7].substring(1,fields[7].length()-1 ));
                            UllageReportPdf.listVolUnit.add(volUnit);
                            UllageReportPdf.listWaterDip.add(fields[8].substring(1,fields[8].length()-1 ));
                            UllageReportPdf.listGradeName.add(fields[17].substring(1,fields[17].length()-1 ));
                            UllageReportPdf.listCargoType.add(fields[18].substring(1,fields[18].length()-1) );

                        }
                    }
                }
                else
                {
                    // In unquoted headers any distance unit containing "F" selects feet mode, not
                    // only an exact "F".
                    if (counter == 0) {
                        distUnit = fields[2];
                        if (distUnit.contains("F"))
                        {
                            distUnit = "Ft,in";
                            feetOffset = 1;
                        }
                        tempUnit = fields[3 + feetOffset];
                        densUnit = fields[4 + feetOffset];
                        alfaUnit = fields[6 + feetOffset];
                        volUnit = fields[7 + feetOffset];
                        tankConfigMode = fields[19 + feetOffset] ;
                        tankConfig = fields[20 + feetOffset] ;

                    }
                    else if (distUnit.equals("Ft,in"))
                    {
                        String Ullinn = "";
                        int offset = 0;
                        // A feet/inch ullage holds a comma and so fills two columns
                        if ( fields.length ==20)
                        {
                            Ullinn = fields[2] + "," +  fields[3];
                            Ullinn = Ullinn.substring(1,Ullinn.length()-1 );
                            offset = 1;
                        }

                        // Same column layout as the quoted feet branch, but values are stored as
                        // read, without trimming quotes.
                        UllageReportPdf.listTankName.add(fields[0]);
                        UllageReportPdf.listUllInn.add(fields[1]);
                        if ( fields.length ==20) {
                            UllageReportPdf.listUllage.add(Ullinn);
                        }
                        else
                        {
                            UllageReportPdf.listUllage.add(fields[2]);
                        }

                        UllageReportPdf.listTemp.add(fields[3 + offset]);
                        UllageReportPdf.listDistUnit.add(distUnit);
                        UllageReportPdf.listTempUnit.add(tempUnit);
                        UllageReportPdf.listDens.add(fields[4 + offset]);
                        UllageReportPdf.listTempOfDens.add(fields[5 + offset]);
                        UllageReportPdf.listDensUnit.add(densUnit);
                        UllageReportPdf.listAlfa.add(fields[6 + offset]);
                        UllageReportPdf.listAlfaUnit.add(alfaUnit);
                        UllageReportPdf.listGOV.add(fields[7 + offset]);
                        UllageReportPdf.listVolUnit.add(volUnit);
                        UllageReportPdf.listWaterDip.add(fields[8 + offset]);
                        UllageReportPdf.listGradeName.add(fields[17 + offset]);
                        UllageReportPdf.listCargoType.add(fields[18 + offset] );
                    }
                    else {
                        UllageReportPdf.listTankName.add(fields[0]);
                        UllageReportPdf.listUllInn.add(fields[1]);
                        UllageReportPdf.listUllage.add(fields[2]);
                        UllageReportPdf.listDistUnit.add(distUnit);
                        UllageReportPdf.listTemp.add(fields[3]);
                        UllageReportPdf.listTempUnit.add(tempUnit);
                        UllageReportPdf.listDens.add(fields[4]);
                        UllageReportPdf.listTempOfDens.add(fields[5]);
                        UllageReportPdf.listDensUnit.add(densUnit);
                        UllageReportPdf.listAlfa.add(fields[6]);
                        UllageReportPdf.listAlfaUnit.add(alfaUnit);
                        UllageReportPdf.listGOV.add(fields[7]);
                        UllageReportPdf.listVolUnit.add(volUnit);
                        UllageReportPdf.listWaterDip.add(fields[8]);
                        UllageReportPdf.listGradeName.add(fields[17]);
                        UllageReportPdf.listCargoType.add(fields[18] );

                    }
                }

                // Incremented after every line, so only the first line is treated as the header.
                counter++;
            }

            // In UTS mode tankConfig holds a tank count. Integer.valueOf throws on non-numeric
            // text, and this inner catch turns that into the "Failed to import csv file" toast.
            if (tankConfigMode.equals("UTS"))
            {
                try {
                    // Same filename-to-ship-name steps as the file listener, e.g.
                    // "UllRpt-MyShip.csv" gives "MyShip".
                    String [] strSplit = file.toString().split("/");
                    String strFilename = strSplit[strSplit.length-1];
                    String shipName = strFilename.substring(0, strFilename.length()-4);

                    String[] strSplit2 = shipName.split("-");

                    shipName = strSplit2[1];

                    int iNumOfTanks = Integer.valueOf(tankConfig);
                    // Called for its side effect of setting Tanklist to the resource array for
                    // this count.
                    convertNumberOfTanksToTankConfig(tankConfig);


                    // The template is created only for a new table; when overwriting, the existing
                    // table is updated in place.
                    if ( !replace)
                    {

                        // A return value of 1 from CreateTableTemplate is treated as failure, and
                        // the import stops before writing any rows.
                        if (ShipDataInterface.CreateTableTemplate(this, database, Tanklist, tankConfig, shipName) == 1) {
                            if(showNotifications) Toast.makeText(ImportUllageReport.this, "Failed to create databasefile", Toast.LENGTH_LONG).show();
                            onBackPressed ();
                            return;
                        }
                    }

                    EnterValuesInDataBase(shipName, iNumOfTanks);

                    Toast.makeText(this, "Successfully imported", Toast.LENGTH_LONG).show();
                    onBackPressed ();

                }
                catch (Exception ex)
                {
                    Toast.makeText(this, "Failed to import csv file", Toast.LENGTH_LONG).show();
                }

            }
            else if (tankConfigMode.equals("UTX"))
            {

                String[] strSplit = file.toString().split("/");
                String strFilename = strSplit[strSplit.length - 1];
                String shipName = strFilename.substring(0, strFilename.length() - 4);


                String[] strSplit2 = shipName.split("-");
                shipName = strSplit2[1];

                GenerateNewTankNames(tankConfig);

                int iNumOfTanks = tankNames.size();
                // For "5W + 5C" the list holds 5 + 1 + 5 + 5 + 1 + 3 = 20 names, so numberOfTanks
                // is "20".
                numberOfTanks = String.format(Locale.US,"%d", iNumOfTanks);

                if (ShipDataInterface.CreateTableTemplate(this, database, tankNames, numberOfTanks, shipName, tankConfig) == 1) {

                    if(showNotifications)Toast.makeText(ImportUllageReport.this, "Failed to create databasefile", Toast.LENGTH_LONG).show();
                    onBackPressed ();
                    return;
                }

                EnterValuesInDataBase(shipName, iNumOfTanks);

                Toast.makeText(this, "Successfully imported", Toast.LENGTH_LONG).show();
                onBackPressed ();
            }

        } catch(Exception e) {
            Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            onBackPressed ();
        } finally {
            // The reader is closed on every path that got past opening it, including failed parses
            // and early returns.
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a tank count to a layout label and sets Tanklist to the matching resource array: 15 to
     * "5W", 17 to "6W", 19 to "7W", 20 to "5W + 5C", 23 to "6W + 6C", 26 to "7W + 7C". Any other
     * count leaves Tanklist unchanged and returns the input. Non-numeric input throws
     * NumberFormatException.
     */
    private String convertNumberOfTanksToTankConfig(String value)
    {
        String retStr=value;

        switch (Integer.valueOf(value)) {
            case 15:
                value = "5W";
                retStr = "5W";
                Tanklist = getResources().getStringArray(R.array.tank_table_5W);
                break;
            case 17:
                value = "6W";
                retStr = "6W";
                Tanklist = getResources().getStringArray(R.array.tank_table_6W);
                break;
            case 20:
                value = "5W + 5C";
                retStr = "5W + 5C";
                Tanklist = getResources().getStringArray(R.array.tank_table_5W_5C);
                break;
            case 23:
                value = "6W + 6C";
                retStr = "6W + 6C";
                Tanklist = getResources().getStringArray(R.array.tank_table_6W_6C);
                break;
            case 19:
                value = "7W";
                retStr = "7W";
                Tanklist = getResources().getStringArray(R.array.tank_table_7W);
                break;
            case 26:
                value = "7W + 7C";
                retStr = "7W + 7C";
                Tanklist = getResources().getStringArray(R.array.tank_table_7W_7C);
                break;

        }

        return retStr;
    }

    /**
     * Shows a success toast for RESULT_OK and a failure toast for any other result, whatever the
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK ) {
            Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Import failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * List item clicks are accepted but have no effect.
     */
    @Override
    public void onItemClick (AdapterView <?> arg0, View arg1, int arg2,
                             long arg3) {
    }


    /**
     * For each parsed tank index, normalises the values and updates the row of the ship's table
     * whose tankNo equals that tank name. It only updates; a tank name with no matching row
     * changes nothing and reports 0. The same ContentValues object is reused, and every key is put
     * again on each pass, so no value carries over between tanks.
     */
    private void EnterValuesInDataBase(String shipName, int iNumOfTanks) {
        ContentValues initialValues = new ContentValues();

        for (int i = 0; i < UllageReportPdf.listTankName.size(); i++) {
            String tankName = UllageReportPdf.listTankName.get(i);
            CargoType = UllageReportPdf.listCargoType.get(i);
            // Every row gets the same tank count, e.g. 20 becomes "20".
            numberOfTanks = String.format(Locale.US,"%1d", iNumOfTanks);
            tankUllage = UllageReportPdf.listUllage.get(i);
            // "x" in the report stands for an empty value and is stored as an empty string; the
            // same rule applies to temperature, density, density temperature and grade.
            if (tankUllage.equals("x")) tankUllage = "";
            ullInnage = UllageReportPdf.listUllInn.get(i);
            // A blank ull/innage marker defaults to "Ullage".
            if (ullInnage.equals("")) ullInnage = "Ullage";
            tkTemp1 = UllageReportPdf.listTemp.get(i);
            if (tkTemp1.equals("x")) tkTemp1 = "";
            gOV = UllageReportPdf.listGOV.get(i);
            // A GOV of numeric zero, such as "0.000", or text that does not parse is stored empty.
            // Water dip and alpha below follow the same rule.
            if (gOV.length()>0) {
                try {
                    Double dGov = Double.valueOf(gOV);
                    if (dGov == 0)
                    {
                        gOV = "";
                    }
                } catch (Exception ex) {
                    gOV = "";
                }
            }

            dEnsity = UllageReportPdf.listDens.get(i);
            if (dEnsity.equals("x")) dEnsity = "";
            tempForDens = UllageReportPdf.listTempOfDens.get(i);
            if (tempForDens.equals("x")) tempForDens = "";
            waterDip = UllageReportPdf.listWaterDip.get(i);
            if (waterDip.length()>0) {
                try {
                    Double dWaterDip = Double.valueOf(waterDip);
                    if (dWaterDip == 0)
                    {
                        waterDip = "";
                    }
                } catch (Exception ex) {
                    waterDip = "";
                }
            }
            aLpha = UllageReportPdf.listAlfa.get(i);
            if (aLpha.length()>0) {
                try {
                    Double dAlfa = Double.valueOf(aLpha);
                    if (dAlfa == 0)
                    {
                        aLpha = "";
                    }
                } catch (Exception ex) {
                    aLpha = "";
                }
            }
            gRADE =UllageReportPdf.listGradeName.get(i);
            if (gRADE.equals("x")) gRADE = "";

            densUnit = UllageReportPdf.listDensUnit.get(i);
            tempUnit = UllageReportPdf.listTempUnit.get(i);
            volUnit = UllageReportPdf.listVolUnit.get(i);
            alfaUnit = UllageReportPdf.listAlfaUnit.get(i);
            distUnit = UllageReportPdf.listDistUnit.get(i);
            CargoType = UllageReportPdf.listCargoType.get(i);

            // Density is blanked on zero or bad input only when its unit is "d15"; with other
            // units a "0" is kept.
            if (densUnit.equals("d15")) {
                if (dEnsity.length()>0) {
                    try {
                        Double dD15 = Double.valueOf(dEnsity);
                        if (dD15 == 0)
                        {
                            dEnsity = "";
                        }
                    } catch (Exception ex) {
                        dEnsity = "";
                    }
                }
            }

            initialValues.put("cargoType", CargoType);
            // The tankConfig column is written only when the ship name itself contains "UTX"; the
            // parsed tankConfigMode is not consulted here.
            if (shipName.contains("UTX")) {
                initialValues.put("tankConfig", tankConfig);
            }
            initialValues.put("gRADE", gRADE);
            initialValues.put("numberOfTanks", numberOfTanks);
            initialValues.put("tankNo", tankName);
            initialValues.put("tankUllage", tankUllage);
            initialValues.put("tkTemp1", tkTemp1);
            initialValues.put("gOV", gOV);
            initialValues.put("dEnsity", dEnsity);
            initialValues.put("tempForDens", tempForDens);
            initialValues.put("waterDip", waterDip);
            initialValues.put("aLpha", aLpha);
            initialValues.put("densUnit", densUnit);
            initialValues.put("tempUnit", tempUnit);
            initialValues.put("volUnit", volUnit);
            initialValues.put("distUnit", distUnit);
            initialValues.put("alphaUnit", alfaUnit);
            initialValues.put("ullInnage", ullInnage);
            String strWhereUpdate = "tankNo = ?";
            // Reopens the shared database if it is null or has been closed, e.g. by onBackPressed.
            if (database != null)
            {
                if (!database.isOpen())
                {
                    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
                }
            }
            else
            {
                database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
            }
            int result = 0;
            if(database!= null) {
                try {
                    // A failing update shows a toast and the loop goes on with the next tank;
                    // result then stays 0.
                    result = database.update(shipName, initialValues, strWhereUpdate, new String[]{tankName});
                } catch (Exception e) {
                    Toast.makeText(this, "Error updating database: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if(showNotifications) Toast.makeText(ImportUllageReport.this, Integer.toString(result) + " Row updated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds tank names from a layout such as "nW + mC", "nW" or "mC". The order is 1P to nP, SlP,
     * 1C to mC, 1S to nS, SlS, then L1, L2 and L3. For example, "6W" gives 1P to 6P, SlP, 1S to
     * 6S, SlS, L1 to L3, which is 17 names.
     */
    void GenerateNewTankNames(String strTankConfig) {
        tankNames = new ArrayList <String>();

        String strBallast = "", strCargo = "";
        // "+" is replaced because String.split takes a regex, where "+" has special meaning;
        // splitting on "#" keeps the two parts literal.
        String strWater = strTankConfig.replace("+", "#");
        if (strWater.contains("#")) {
            String[] waterSplit = strWater.split("#");
            strBallast = waterSplit[0].replace(" ", "").replace("W", "");
            strCargo = waterSplit[1].replace(" ", "").replace("C", "");
        }
        else if (!strWater.contains("#")) {
            if (strWater.contains("W")) {
                strBallast = strWater.replace("W", "");
                strCargo = "0";
            } else if (strWater.contains("C")) {
                strCargo = strWater.replace("C", "");
                strBallast = "0";
            }
        } else {
            strBallast = "";
            strCargo = "";
        }

        // A blank or zero count adds no numbered tanks of that kind. SlP, SlS and L1 to L3 are
        // added in every case.
        if (!strBallast.equals("0") && !strBallast.equals("")) {
            for (int i = 1; i < Integer.valueOf(strBallast) + 1; i++) {
                tankNames.add(String.format(Locale.US,"%d", i) + "P");
            }
        }

        tankNames.add("SlP");

        if (!strCargo.equals("0") && !strCargo.equals("")) {
            for (int i = 1; i < Integer.valueOf(strCargo) + 1; i++) {
                tankNames.add(String.format(Locale.US,"%d", i) + "C");
            }
        }

        if (!strBallast.equals("0") && !strBallast.equals("")) {
            for (int i = 1; i < Integer.valueOf(strBallast) + 1; i++) {
                tankNames.add(String.format(Locale.US,"%d", i) + "S");
            }
        }

        tankNames.add("SlS");

        tankNames.add("L1");
        tankNames.add("L2");
        tankNames.add("L3");
    }
}
