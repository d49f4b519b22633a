/*
 * Imports a comma-separated report the user picks into its own table in the Ships.db SQLite
 * database. onCreate opens the database and shows a file picker. A path containing "VEFRpt" is
 * turned into a table name, and when sqlite_master already lists that table the user must confirm
 * an overwrite first. importIntoDatabase parses the file into the seven static row lists of
 * VEFReportPdf and a set of static file-wide values, and calls ShipDataInterface.CreateVEFRecord
 * unless overwriting. EnterValuesInDataBase then flattens it all into 13 values per row for
 * ShipDataInterface.updateAllVEFDataInTable, and both success and failure paths close the static
 * database handle through onBackPressed.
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

public class ImportVEFReport extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Static handle opened in onCreate and closed in onBackPressed; the picker listener and both
	 * import methods use it in between.
	 */
	static SQLiteDatabase database; // Database instance
	static String dbName = "Ships.db"; // name of database
	/**
	 * Read from the "showNotifications" preference, false when unset; it only decides whether the
	 * table-creation failure toast is shown.
	 */
	static boolean showNotifications;

	String tableName = "";
	/**
	 * File-wide values taken from the first data line (unit from column 8, vessel 9, port 10,
	 * cargo 11, date 12, operation 13) and repeated on every row by EnterValuesInDataBase; as
	 * statics they keep the last import's values until the next import sets them.
	 */
	static String vesselName = "";
	static String currentCargo = "";
	static String portNow = "";
	static String currentDate = "";
	static String cargoOps = "";
	static String numberOfTanks = "";
	static String qtyUnit = "";
	static String obqROB = "";

	/**
	 * Kept so the overwrite dialog's OK handler can import the file chosen earlier.
	 */
	File selectedFile;

	/**
	 * The 20 ordinal labels that importIntoDatabase appends to seqNames on each import.
	 */
	String[] seqnumberNames = new String[] { "Last", "2nd", "3rd", "4th", "5th",
			"6th", "7th", "8th", "9th", "10th", "11th", "12th", "13th", "14th",
			"15th", "16th", "17th", "18th", "19th", "20th", };

	ArrayAdapter<String> adapter;
	/**
	 * Flat list handed to updateAllVEFDataInTable: 13 values per row, rows one after another.
	 */
	static ArrayList<String> vefDataT = new ArrayList<String>();
	ArrayList<String> results = new ArrayList<String>();



	public static ArrayList<String> seqNames = new ArrayList<String>();

	/**
	 * Bare name from the file name, set by importIntoDatabase; EnterValuesInDataBase appends "VFX"
	 * to it to form the table name.
	 */
	private String ShipName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		showNotifications = prefs.getBoolean("showNotifications", false);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// requestPermissions does not block, so the file picker below is shown before the user has
		// answered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            checkPermission();
		}

		// Opened before the picker appears because the selection listener queries it straight
		// away.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE,
				null);

		String sdcard = Environment.getExternalStorageDirectory().toString();

		OpenFileDialog fileDialog = new OpenFileDialog(this);

		fileDialog.setFileEndsWith(new String[]{".csv", ".CSV"});
		fileDialog.setFileSortedBy(1);
		fileDialog.setShowDirectoryOnly(false);
		fileDialog.setListFileFirst(true);
		fileDialog.initDirectory(sdcard);
		fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {
			public void fileSelected(File file, String[] dirNames, String[] fileNames) {

				int partCount = 0;
				String[] splitName = new String[0];
                if (file == null) {

                    onBackPressed();
                } else if (file != null && file.toString().contains("VEFRpt")) {

                    selectedFile = file;
                    splitName = String.valueOf(file).split("/");
                    boolean ifExists = false;
                    partCount = splitName.length;
                    // The table name comes from the file name: drop the last 7 characters, take
                    // the second "-" part and add "VFX". "VEFRpt-Alpha-01.csv" becomes
                    // "VEFRpt-Alpha", then "AlphaVFX". A name with no second part is turned away.
                    String tableName = splitName[partCount - 1];
                    if (tableName.length() < 7 || tableName.substring(0, tableName.length() - 7).split("-").length < 2) {
                        Toast.makeText(ImportVEFReport.this, "Not a VEEF report, please choose another file", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        return;
                    }
                    tableName = tableName.substring(0, tableName.length() - 7);
                    splitName = tableName.split("-");
                    tableName = splitName[1];
                    tableName = tableName.concat("VFX");

                    // check if table already exists
                    String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
                    // The derived name is passed as a bound argument rather than joined into the
                    // SQL text.
                    Cursor cursor = database.rawQuery(query, new String[]{tableName});

                    if (cursor.getCount() > 0)
                        ifExists = true;
                    else
                        ifExists = false;
                    cursor.close();

                    // An existing table needs the user's OK first; a new one is created inside
                    // importIntoDatabase.
                    if (ifExists)
                        confirmOverWriteTable();
                    else
                        importIntoDatabase(selectedFile, false);
                    cursor.close();
                } else {
                    // Reached for a non-null file whose full path string lacks "VEFRpt"; the user
                    // is told and the activity closes.
                    if(!file.toString().contains("VEFRpt")) {

                        Toast.makeText(ImportVEFReport.this, "Not a VEEF report, please choose another file", Toast.LENGTH_SHORT).show();
                        onBackPressed();

                    }
                }
			}
		});
		fileDialog.showDialog();

	}

	/**
	 * Offers to reuse an existing table: OK imports with overwrite set, which skips
	 * CreateVEFRecord, while NO closes without importing. Either button ends in onBackPressed.
	 */
	public void confirmOverWriteTable() {

		FrameLayout frameView = new FrameLayout(this);

		AlertDialog alertDialog = new AlertDialog.Builder(ImportVEFReport.this)
				.setView(frameView).setTitle("Entry exists, overwrite?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any exception from the import is shown as a toast, and the dialog still
						// closes below.
						try {
							importIntoDatabase(selectedFile, true);
						} catch (Exception e) {
							Toast.makeText(ImportVEFReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();

						}

						dialog.dismiss();
						onBackPressed();

					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Returning true consumes every key, Back included, so a key press never
					// closes the dialog; only the two buttons answer it.
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();

					}
				}).create();

		alertDialog.show();
	}

    /**
     * Requests both storage permissions with code 200 only when neither is granted; if either one
     * is already granted no request is made.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ImportVEFReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in checkPermission; only the first result is checked,
            // which belongs to the write permission.
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // A denied or empty answer is reported and not asked again here.
                    Toast.makeText(this, "Storage permission is needed to import files", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

	/**
	 * Closes the shared database before leaving so no open handle outlives the activity; onCreate
	 * reopens it on the next start.
	 */
	public void onBackPressed() {
		if (database != null) {
			database.close();
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * Empties the seven shared row lists so the new file's rows start at index 0, which the quoted
	 * branch's set(lineIndex - 1, ...) relies on.
	 */
	private void clearArrayLists() {

		VEFReportPdf.listvoyageNumber.clear();
		VEFReportPdf.listvoyageDate.clear();
		VEFReportPdf.listcargoName.clear();
		VEFReportPdf.listterminalPort.clear();
		VEFReportPdf.listvesselTCV.clear();
		VEFReportPdf.listobqROB.clear();
		VEFReportPdf.listoutturnOrBLTCV.clear();

	}

	private void importIntoDatabase(File selectedFile, boolean overwrite) {

		BufferedReader br = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;

		clearArrayLists();

		for (int seqNum = 0; seqNum < seqnumberNames.length; seqNum++) {
			seqNames.add(seqnumberNames[seqNum]);
		}

		try {
			// A missing or unreadable file ends the import before any line is read.
			fis = new FileInputStream(selectedFile);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "Failed to read file", Toast.LENGTH_LONG)
					.show();
			onBackPressed();
			return;
		}

		// lineIndex counts lines fully parsed so far; noQuotes is 0 for a quoted file and 1 for an
		// unquoted one.
		int lineIndex = 0;
		int noQuotes = 1;
		String line;
		String[] fields;
		boolean readFailed = false;
		while (true) {
			// a read error ends the import with a message
			try {
				line = br.readLine();
			} catch (Exception e) {
				Toast.makeText(this, "Failed to read file", Toast.LENGTH_LONG).show();
				onBackPressed();
				readFailed = true;
				break;
			}
			if (line == null)
				break;
			try {
				// Splits only on commas outside quotes and keeps trailing empty fields, so every
				// column keeps its place.
				fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

				// identify if there are quotations marks in the file
				if (lineIndex == 0) {
					// An empty column 1 on the header line makes charAt throw, which the catch
					// below turns into a failed import.
					if (fields[1].charAt(0) == '"')
						noQuotes = 0;
					else
						noQuotes = 1;
				}

				// get values containing names, vessel etc
				if (lineIndex == 1) {
					// Columns 8 to 13 hold the file-wide values. In a quoted file the first and last
					// characters are cut and any remaining quotes removed, so "abc" in quotes becomes abc.
					qtyUnit = noQuotes == 0 ? fields[8].substring(1, fields[8].length() - 1) : fields[8];
					qtyUnit = qtyUnit.replace("\"", "");

					vesselName = noQuotes == 0 ? fields[9].substring(1, fields[9].length() - 1) : fields[9];
					vesselName = vesselName.replace("\"", "");

					currentCargo = noQuotes == 0 ? fields[11].substring(1, fields[11].length() - 1) : fields[11];
					currentCargo = currentCargo.replace("\"", "");

					portNow = noQuotes == 0 ? fields[10].substring(1, fields[10].length() - 1) : fields[10];
					portNow = portNow.replace("\"", "");

					currentDate = noQuotes == 0 ? fields[12].substring(1, fields[12].length() - 1) : fields[12];
					currentDate = currentDate.replace("\"", "");

					cargoOps = noQuotes == 0 ? fields[13].substring(1, fields[13].length() - 1) : fields[13];
					cargoOps = cargoOps.replace("\"", "");
				}

				// if there are quotation marks in file
				if (noQuotes == 0) {
					// Quoted file: columns 1 to 7 each lose their first and last character and
					// then any quotes left inside; a field shorter than two characters makes
					// substring throw and ends the import.
					if (lineIndex != 0) {

						VEFReportPdf.listcargoName.add(fields[2].substring(1, fields[2].length() - 1));
						// The entry just added sits at lineIndex - 1 only because the lists began
						// empty: row 3 lands at index 2.
						VEFReportPdf.listcargoName.set(lineIndex - 1, VEFReportPdf.listcargoName.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listterminalPort.add(fields[3].substring(1, fields[3].length() - 1));
						VEFReportPdf.listterminalPort.set(lineIndex - 1, VEFReportPdf.listterminalPort.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listobqROB.add(fields[6].substring(1, fields[6].length() - 1));
						VEFReportPdf.listobqROB.set(lineIndex - 1, VEFReportPdf.listobqROB.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listvesselTCV.add(fields[5].substring(1, fields[5].length() - 1));
						VEFReportPdf.listvesselTCV.set(lineIndex - 1, VEFReportPdf.listvesselTCV.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listoutturnOrBLTCV.add(fields[7].substring(1, fields[7].length() - 1));
						VEFReportPdf.listoutturnOrBLTCV.set(lineIndex - 1, VEFReportPdf.listoutturnOrBLTCV.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listvoyageNumber.add(fields[1].substring(1, fields[1].length() - 1));
						VEFReportPdf.listvoyageNumber.set(lineIndex - 1, VEFReportPdf.listvoyageNumber.get(lineIndex - 1).replace("\"", ""));

						VEFReportPdf.listvoyageDate.add(fields[4].substring(1, fields[4].length() - 1));
						VEFReportPdf.listvoyageDate.set(lineIndex - 1, VEFReportPdf.listvoyageDate.get(lineIndex - 1).replace("\"", ""));
					}
				} else {

					if (lineIndex != 0) {

						VEFReportPdf.listcargoName.add(fields[2]);

						VEFReportPdf.listterminalPort.add(fields[3]);

						VEFReportPdf.listobqROB.add(fields[6]);

						VEFReportPdf.listvesselTCV.add(fields[5]);

						VEFReportPdf.listoutturnOrBLTCV.add(fields[7]);

						VEFReportPdf.listvoyageNumber.add(fields[1]);

						VEFReportPdf.listvoyageDate.add(fields[4]);
					}
				}
				// Advanced only after the whole line is stored, keeping lineIndex - 1 equal to the
				// index of the row just added.
				lineIndex++;
			} catch (Exception e) {
				Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
				onBackPressed();
				readFailed = true;
				break;
			}
		}
		try {
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (readFailed)
			return;

		// Same rule as the table name in onCreate, without the suffix: the last path part loses 7
		// characters and its second "-" part is kept.
		ShipName = selectedFile.toString();
		String[] splitName;
		splitName = ShipName.split("/");
		ShipName = splitName[splitName.length - 1];
		ShipName = ShipName.substring(0, ShipName.length() - 7);
		splitName = ShipName.split("-");
		ShipName = splitName[1];

		String returnResultCreateDB = "0";

		// An overwrite reuses the existing table, so "0", the value counted as success below, is
		// kept without calling CreateVEFRecord.
		if (overwrite) {
			returnResultCreateDB = "0";
		} else
			returnResultCreateDB = ShipDataInterface.CreateVEFRecord(this, database, ShipName.concat("VFX"));

		if (returnResultCreateDB.equals("0")) {

		} else {

			// The toast appears only with the showNotifications preference on; the activity closes
			// either way.
			if (showNotifications)
				Toast.makeText(this, "Failed to create databasefile",
						Toast.LENGTH_LONG).show();
			onBackPressed();
			return;

		}

		// Runs only after the lists, the file-wide values and the bare ShipName are all set above.
		EnterValuesInDataBase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Import failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds 13 values per row in the order voyage number, cargo, terminal, voyage date, vessel
	 * TCV, OBQ/ROB, outturn or B/L TCV, then the unit, vessel, current cargo, port, date and
	 * operation flag shared by the file. Two rows give 26 entries, the second row starting at
	 * index 13.
	 */
	private void EnterValuesInDataBase() {

		// Static, so it still holds the previous import's values until cleared here.
		vefDataT.clear();

		// The row count comes from listcargoName; every fully parsed line adds to all seven lists,
		// so they have equal length.
		for (int row = 0; row < VEFReportPdf.listcargoName.size(); row++) {
			// The export writes "x" for an empty voyage number, cargo or terminal; it is stored empty.
			vefDataT.add(VEFReportPdf.listvoyageNumber.get(row).equals("x") ? "" : VEFReportPdf.listvoyageNumber.get(row));
			vefDataT.add(VEFReportPdf.listcargoName.get(row).equals("x") ? "" : VEFReportPdf.listcargoName.get(row));
			vefDataT.add(VEFReportPdf.listterminalPort.get(row).equals("x") ? "" : VEFReportPdf.listterminalPort.get(row));
			vefDataT.add(VEFReportPdf.listvoyageDate.get(row));
			// The export writes "x" for an amount of 0; an "x" in the amount columns is stored as "0".
			vefDataT.add(VEFReportPdf.listvesselTCV.get(row).equals("x") ? "0" : VEFReportPdf.listvesselTCV.get(row));
			// The static obqROB field serves only as a scratch value for this row.
			obqROB = VEFReportPdf.listobqROB.get(row);
			if (obqROB.equals("x"))
				obqROB = "0";
			vefDataT.add(obqROB);
			vefDataT.add(VEFReportPdf.listoutturnOrBLTCV.get(row).equals("x") ? "0" : VEFReportPdf.listoutturnOrBLTCV.get(row));
			vefDataT.add(qtyUnit);
			vefDataT.add(vesselName);
			vefDataT.add(currentCargo);
			vefDataT.add(portNow);
			vefDataT.add(currentDate);
			// The export writes "Loading" or "Discharging"; only "Discharging" gives "0" (the
			// editor's discharging flag). Anything else, including empty, gives "1" (loading).
			if (cargoOps.equals("Discharging")) {
				vefDataT.add("0");
			} else
				vefDataT.add("1");

		}

		// Adding "VFX" here makes the name match the table looked up in onCreate.
		ShipName = ShipName.concat("VFX");
		boolean succesfullEntry = ShipDataInterface.updateAllVEFDataInTable(
				this, database, ShipName, vefDataT);


		if (succesfullEntry) {

			Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();

		} else {

			Toast.makeText(this, "Import failed", Toast.LENGTH_SHORT).show();
		}

		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
