/*
 * Imports a bunker report CSV into a per-ship table of Ships.db. onCreate opens the static
 * database and shows a file dialog; the listener accepts paths containing "BunkerRpt", derives a
 * table name ending in "BRX", looks it up in sqlite_master and asks through confirmOverWriteTable
 * before overwriting. importIntoDatabase parses the data lines into the static list bunkerDataT,
 * derives ShipName again from the file, and creates the table through
 * ShipDataInterface.CreateBunkerRecord when not overwriting. EnterValuesInDataBase then passes the
 * whole list to ShipDataInterface.updateAllBunkerDataInTable. The outcomes of the listener, dialog
 * and import end in the overridden onBackPressed, which closes the shared database and finishes.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.Log;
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

public class ImportBunkerReport extends Activity implements AdapterView.OnItemClickListener {

	static String dbName = "Ships.db";
	File selectedFile;			
	static SQLiteDatabase database;
	static boolean showNotifications;

	/**
	 * Holds the name without the "BRX" suffix until EnterValuesInDataBase appends it.
	 */
	private String ShipName;

	String tableName = "";

	/**
	 * Every field of the data lines in file order; static, cleared at the start of each import and
	 * handed whole to updateAllBunkerDataInTable.
	 */
	static ArrayList<String> bunkerDataT = new ArrayList<String>();

	ArrayList<String> results = new ArrayList<String>();

	ArrayAdapter<String> adapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// read preferences
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // Defaults to false when the preference was never stored.
	    showNotifications	= preferences.getBoolean("showNotifications", false);
		
	    // force portrait orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// READ_EXTERNAL_STORAGE exists from API 16; the request is asynchronous and the dialog
		// opens without waiting for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			checkPermission();
		}


		// create or open database
		database=openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		
		String mPath = Environment.getExternalStorageDirectory().toString();

		OpenFileDialog fileDialog = new OpenFileDialog(this);

		fileDialog.setFileEndsWith(new String [] {".csv", ".CSV"});
		fileDialog.setFileSortedBy(1);
		fileDialog.setShowDirectoryOnly(false);
		fileDialog.setListFileFirst(true);
		fileDialog.initDirectory(mPath);

		fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {

			public void fileSelected(File file, String[] dirNames,
					String[] fileNames) {
				// The marker is matched anywhere in the full path, not only in the file name.
				if(file!=null && file.toString().contains("BunkerRpt"))
				{
					Log.d(getClass().getName(), "selected file " + file.toString());

					selectedFile = file;

					String source = file.toString();

					String[] SplittedString = source.split("/");

					source = SplittedString[SplittedString.length - 1];

					// Drops the last seven characters. Example: "/sdcard/BunkerRpt-Ship1abc.csv"
					// keeps "BunkerRpt-Ship1abc.csv", trims it to "BunkerRpt-Ship1", splits into
					// "BunkerRpt" and "Ship1", and the table looked up is "Ship1BRX".
					source = source.substring(0, source.length()-7);

					SplittedString = source.split("-");

					// A name with no hyphen after trimming is rejected here, which also makes
					// index 1 exist when importIntoDatabase repeats this derivation.
					if (SplittedString.length < 2) {
						Toast.makeText(ImportBunkerReport.this, "Not a Bunker report, please choose another file", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					}

					source = SplittedString[1].concat("BRX");  //concat Bunker Report

					String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
					Cursor cursor = database.rawQuery(query, new String[]{source});

					// An existing table leads to the overwrite question; otherwise the import runs
					// now and creates the table first.
					if (cursor.getCount() > 0) {
						confirmOverWriteTable();
						cursor.close();
					} else {
						importIntoDatabase(selectedFile, false);
					}
					cursor.close();					
				}
				else if (file==null)
				{
					// A null file ends the activity without importing.
					onBackPressed();
				}
				else if (!file.toString().contains("BunkerRpt"))
				{
					Toast.makeText(ImportBunkerReport.this, "Not a Bunker report, please choose another file", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}

			}
		});
		fileDialog.showDialog();
		
	}

	/**
	 * OK imports with overwrite true and skips table creation; NO leaves without importing. The
	 * key listener keeps keys, back included, from closing the dialog.
	 */
	public void confirmOverWriteTable()
	{
		FrameLayout frameLayout = new FrameLayout(this);

		final AlertDialog dialog2 = new AlertDialog.Builder(this)
				.setView(frameLayout) 
				.setTitle("Entry exists, overwrite?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override public void onClick(DialogInterface dialog, 
							int which) {
						try
						{				
							importIntoDatabase(selectedFile, true);
						}
						catch (Exception e){
							Toast.makeText(ImportBunkerReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}


						dialog.dismiss();
						onBackPressed();			
					}
				})

				.setOnKeyListener(new DialogInterface.OnKeyListener(){
			        @Override
			        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			            // swallow all keys while the dialog is shown
			            return true;
			        }})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, final int which) 
					{		        
						dialog.dismiss(); 
						onBackPressed();

					}
				}).create();
		dialog2.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void checkPermission()
	{
		// Asks only when both permissions are missing; code 200 is the one matched in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				&&		ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)
		{
			// Permission is not granted, request it
			ActivityCompat.requestPermissions(ImportBunkerReport.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					200);
		}
		else
		{
			// Permission has already been granted
			// Do nothing
			return;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the first result is checked. A cancelled request has an empty array and counts as
		// denied, which only shows a toast.
		switch (requestCode) {
		case 200: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted, nothing to do
			} else {
				// permission denied logic
				Toast.makeText(this, "Storage permission denied", Toast.LENGTH_LONG).show();
			}
		}
		}
	}

	/**
	 * Closes the static database, then leaves through the default back handling and an explicit
	 * finish; anything that still needs database must run before this call.
	 */
	@Override
	public void onBackPressed()
	{	
		if (database!=null) database.close();
		super.onBackPressed();
		finish();
	}


	/**
	 * Skips the header line and appends each field of later lines to bunkerDataT; an open, read or
	 * parse error toasts, leaves and returns before any table is created or written.
	 */
	private void importIntoDatabase(File pathToFile, boolean overwrite) 
	{	
		bunkerDataT.clear();

		BufferedReader in;	
		// Import data
		int count = 0;
		boolean fieldQuotedStatus = true;
		try {
			FileInputStream fileInputStream = new FileInputStream(pathToFile);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
			in = new BufferedReader(inputStreamReader);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			Toast.makeText(this, "Failed to read file", Toast.LENGTH_LONG).show();
			onBackPressed();
			in = null;
			return;
		}

		boolean readFailed = false;
		while(true){
			String line = ""; 

			try{
				line = in.readLine();
			} catch (Exception e){
				Toast.makeText(this, "Import failed: "+e.getMessage(), Toast.LENGTH_LONG).show();
				onBackPressed();
				readFailed = true;
				break;
			}
			if (line==null) break;
			try{
				// split keeps trailing empty fields and splits only on commas outside quotes. All
				// data lines go into one flat list, so position alone decides where each value lands.
				String[] content = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

				// The header's second field sets the mode for the whole file: quoted when it
				// starts with a double quote, unquoted otherwise. A one-field header or an empty
				// second field throws and ends the import.
				if (count==0 && content[1].charAt(0)!='"') fieldQuotedStatus = false;

				if (fieldQuotedStatus) {

					if (count>0){
						for (int i=0; i<content.length; i++){

							if (content[i].equals("\"x\"")) content[i] = "\"\"";
							// " in numbers, start, and final "
							String temp = content[i];

							// A field of only "x" has been emptied. This strips the outer quotes,
							// then any inner ones; a field under two characters, such as an empty
							// one, makes substring throw and stops the import.
							temp = temp.substring(1, temp.length()-1);
							temp =  temp.replace("\"", "");
							bunkerDataT.add(temp);
						}
					}
				}
				else{ //Fast import for files with unquoted fields
					if (count>0){
						for (int i=0; i<content.length; i++){
							// In unquoted mode fields are kept as read, with "x" emptied.
							if (content[i].equals("x")) content[i] = "";
							bunkerDataT.add(content[i]);
						}
					}
				}

				count++;
			}
			catch (Exception e){
				Toast.makeText(this, "Import failed: "+e.getMessage(), Toast.LENGTH_LONG).show();
				onBackPressed();
				readFailed = true;
				break;
			}
		}

		// Close errors are ignored, since every value is already in bunkerDataT.
		try { in.close(); } catch (Exception e) { }
		if (readFailed)
			return;

		// Repeats the listener's derivation on the same file, leaving ShipName without its suffix,
		// for example "Ship1".
		ShipName=pathToFile.toString();
		String[] SplittedString = ShipName.split("/");

		ShipName = SplittedString[SplittedString.length-1];	

		ShipName = ShipName.substring(0, ShipName.length()-7);
		SplittedString = ShipName.split("-");

		ShipName = SplittedString[1];

		if (!overwrite){
			// Only a new table is created; a nonzero return counts as failure, with the toast
			// shown only when notifications are on.
			if (ShipDataInterface.CreateBunkerRecord(this, database, ShipName.concat("BRX")) != 0){
				if(showNotifications){
					Toast.makeText(this, "Failed to create databasefile", Toast.LENGTH_LONG).show();
					onBackPressed();
				}
				else onBackPressed();
				return;
			}
		}
		
		EnterValuesInDataBase();
	}

	/**
	 * Any result delivered to this activity shows a toast, with RESULT_OK as success.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
		{
			Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Import failed!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends "BRX" to ShipName, so it must run once per derivation; a second call would give
	 * "Ship1BRXBRX". The boolean result picks the toast, and onBackPressed then closes the
	 * database.
	 */
	private void EnterValuesInDataBase(){
		
		ShipName = ShipName.concat("BRX");
		if (ShipDataInterface.updateAllBunkerDataInTable(this, database, ShipName, bunkerDataT)) 
			Toast.makeText(this, "Import successful", Toast.LENGTH_SHORT).show();
		else Toast.makeText(this, "Import failed", Toast.LENGTH_SHORT).show();
		onBackPressed();
	}

}
