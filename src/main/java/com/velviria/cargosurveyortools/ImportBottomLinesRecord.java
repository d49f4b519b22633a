/*
 * Imports a bottom-lines record CSV into a per-ship table of the local SQLite database Ships.db.
 * onCreate opens the database and shows a file dialog. Its listener accepts only paths containing
 * "BottomLinesRecord -", derives the table name from the file name and looks it up in
 * sqlite_master. An existing table goes through confirmOverWriteTable before importIntoDatabase
 * runs with overwrite set; a new table is first created through
 * ShipDataInterface.CreateBottomLinesTemplate. importIntoDatabase fills the static list
 * BottomLinesDataT from the data lines, and EnterValuesInDataBase maps its first 104 values by
 * position onto row _id 1, while finish waits on the static transactionFinished flag before
 * closing the shared database.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ImportBottomLinesRecord extends Activity implements AdapterView.OnItemClickListener {

	static String dbName = "Ships.db";
	File selectedFile;			
	/**
	 * Static connection shared by every instance of this class; it is reopened in
	 * EnterValuesInDataBase if found closed, and closed in finish.
	 */
	static SQLiteDatabase database;
	/**
	 * When false, the row-count toast and the create-failure toast are skipped.
	 */
	static boolean showNotifications;

	/**
	 * Table name such as "FooBLX", set by the listener and read by importIntoDatabase and
	 * EnterValuesInDataBase; once non-null it also makes finish wait on transactionFinished.
	 */
	private String ShipName;

	String tableName = "";
	
	/**
	 * Every field of every data line in file order, so index n is just the nth field read; static,
	 * and cleared at the start of each import.
	 */
	static ArrayList<String> BottomLinesDataT = new ArrayList<String>();

	ArrayList<String> results = new ArrayList<String>();

	ArrayAdapter<String> adapter;

	/**
	 * Starts true so finish returns at once when no write is running; EnterValuesInDataBase sets
	 * it false for the write and back to true on success and on exception.
	 */
	static boolean transactionFinished = true;
	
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
		
		// READ_EXTERNAL_STORAGE exists from API 16, so the request is made only there; the request
		// is asynchronous and the file dialog below opens without waiting for the answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			checkPermission();
		}

		// create or open database
		database=openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		
		// The dialog starts browsing at the root of external storage.
		String mPath = Environment.getExternalStorageDirectory().toString();

		OpenFileDialog fileDialog = new OpenFileDialog(this);

		// Only these two spellings of the suffix are given; a mix such as ".Csv" is not in the
		// list.
		fileDialog.setFileEndsWith(new String [] {".csv", ".CSV"});
		fileDialog.setFileSortedBy(1);
		fileDialog.setShowDirectoryOnly(false);
		fileDialog.setListFileFirst(true);
		fileDialog.initDirectory(mPath);

		fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {

			public void fileSelected(File file, String[] dirNames,
					String[] fileNames) {
				// The marker is tested against the whole path string, so a matching directory name
				// also passes this check.
				if(file!=null && file.toString().contains("BottomLinesRecord -"))
				{
					selectedFile = file;

					// Example: "/sdcard/BottomLinesRecord -Foo.csv" keeps the last segment, drops
					// its four-character extension, splits on "-" into "BottomLinesRecord " and
					// "Foo", and becomes "FooBLX"; with "BottomLinesRecord -A-B.csv" only "A" is
					// kept, giving "ABLX".
					ShipName = selectedFile.toString();
										
					String[] SplittedString = ShipName.split("/");

					ShipName = SplittedString[SplittedString.length-1];	
										
					ShipName = ShipName.substring(0, ShipName.length()-4);
					
					SplittedString = ShipName.split("-");

					ShipName = SplittedString[1].concat("BLX");

					// The name is bound as a parameter, so only a table with exactly that name
					// counts.
					String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

					Cursor cursor = database.rawQuery(query, new String[]{ShipName});

					// An existing table leads to the overwrite question and the import then runs
					// from its OK button; otherwise the import runs now and creates the table
					// first.
					if (cursor.getCount()>0){
						confirmOverWriteTable();
						cursor.close();
					}
					else{
						importIntoDatabase(selectedFile, false);
					}
					cursor.close();	
				}
				else if (file==null)
				{
					// A null file ends the activity without importing.
					onBackPressed();
				}
				else if (!file.toString().contains("BottomLinesRecord -"))
				{
					Toast.makeText(ImportBottomLinesRecord.this, "Not a Bottom Lines Record, please choose another file", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}

			}
		});
		// Work continues in the listener above once the dialog reports a file.
		fileDialog.showDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * OK imports with overwrite true, which skips table creation and writes into the existing
	 * table; NO ends the activity without touching it.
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
							Toast.makeText(ImportBottomLinesRecord.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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

	private void checkPermission()
	{
		// A request is made only when both permissions are missing; if either is granted, nothing
		// is asked. Code 200 is the one matched in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				&&		ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)
		{
			// Permission is not granted, request it
			ActivityCompat.requestPermissions(ImportBottomLinesRecord.this,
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
		// Only the first result (write storage) is checked. An empty result from a cancelled
		// request counts as denied and only shows a toast.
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
	 * Skips the first line as a header and appends each field of every later line to
	 * BottomLinesDataT. An open, read or parse error toasts, ends the activity and returns before
	 * the database is touched. With overwrite false the table is created first, then
	 * EnterValuesInDataBase writes the values.
	 */
	private void importIntoDatabase(File pathToFile, boolean overwrite) 
	{	
		BottomLinesDataT.clear();

		BufferedReader in;	
		// Import data
		boolean fieldQuotedStatus = true;
		// Lines handled so far; 0 marks the header, which only sets the quoting mode and adds
		// nothing to the list.
		int count = 0;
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

		String line = "";
		boolean readFailed = false;

		while(true){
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
				// split keeps trailing empty fields and splits only on commas outside quotes, so
				// every field on a line adds a value. Values from all data lines go into one flat
				// list and are mapped to columns by position only.
				String[] content = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

				// The header's second field sets the mode for the whole file: "\"a\",\"b\"" keeps
				// quoted mode, "a,b" switches to unquoted. A header with one field, or an empty
				// second field, throws here and the catch below ends the import.
				if (count==0 && content[1].charAt(0)!='"') fieldQuotedStatus = false;

				if (fieldQuotedStatus) {

					if (count>0){

						for (String entry: content){

							// A field holding only "x" is emptied before unquoting.
							if (entry.equals("\"x\"")) entry = "\"\"";

							//Bulkfix: remove first ", last " and all others
							String temp = entry;

							// Example: "\"12,5\"" becomes "12,5", the comma kept because the split
							// left it inside the quotes; "\"a\"b\"" becomes "a\"b" and then "ab".
							// A field shorter than two characters throws and is caught as a failed
							// import.
							temp = temp.substring(1, temp.length()-1);
							temp =  temp.replace("\"", "");

							BottomLinesDataT.add(temp);
						}
					}
				}
				else{ //Fast import for files with unquoted fields
					if (count>0){

						for (String entry: content){

							// In unquoted mode fields are kept as read, except that "x" is
							// emptied.
							if (entry.equals("x")) entry = "";

							BottomLinesDataT.add(entry);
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

		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The failure paths above have already shown a toast and called onBackPressed, so nothing
		// more is done.
		if (readFailed)
			return;

		if (!overwrite){
			// A nonzero return is treated as failure; the toast appears only with notifications
			// on, and the activity ends either way.
			if (ShipDataInterface.CreateBottomLinesTemplate(this, database, ShipName)!=0){	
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
	 * Any result delivered to this activity shows a toast, with RESULT_OK as success and every
	 * other code as failure.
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
	 * Pairs the nth column name with the nth list value, so the file's field order must match this
	 * array. Values past index 103 are ignored; fewer than 104 values make get throw, and the
	 * catch shows the message.
	 */
	private void EnterValuesInDataBase(){
		final ContentValues editedValues = new ContentValues();

		String [] columns = {
				"shipName",		//0
				"grade1",		//1
				"grade2",		//2
				"grade3",		//3
				"grade4",		//4
				"grade5",		//5
				"line1grade",	//6
				"line2grade",	//7
				"line3grade",	//8
				"line1full",	//9
				"line2full",	//10
				"line3full",	//11
				"gradefor1p",	//12
				"gradefor2p",	//13
				"gradefor3p",	//14		
				"gradefor4p",	//15		
				"gradefor5p",	//16		
				"gradefor6p",	//17		
				"gradefor7p",	//18
				"gradeforsp",	//19
				"gradefor1c",	//20
				"gradefor2c",	//21
				"gradefor3c",	//22		
				"gradefor4c",	//23		
				"gradefor5c",	//24		
				"gradefor6c",	//25		
				"gradefor7c",	//26
				"gradefor1s",	//27
				"gradefor2s",	//28
				"gradefor3s",	//29		
				"gradefor4s",	//30		
				"gradefor5s",	//31		
				"gradefor6s",	//32		
				"gradefor7s",	//33
				"gradeforss",	//34
				"vol1pl1", 		//35
				"vol1pl2", 		//36
				"vol1pl3", 		//37
				"vol2pl1", 		//38
				"vol2pl2", 		//39
				"vol2pl3", 		//40
				"vol3pl1", 		//41
				"vol3pl2", 		//42
				"vol3pl3", 		//43
				"vol4pl1", 		//44
				"vol4pl2", 		//45
				"vol4pl3", 		//46
				"vol5pl1", 		//47
				"vol5pl2", 		//48
				"vol5pl3", 		//49
				"vol6pl1", 		//50
				"vol6pl2", 		//51
				"vol6pl3", 		//52
				"vol7pl1", 		//53
				"vol7pl2", 		//54
				"vol7pl3", 		//55
				"volslpl1", 	//56
				"volslpl2", 	//57
				"volslpl3", 	//58
				"vol1cl1", 		//59
				"vol1cl2", 		//60
				"vol1cl3", 		//61
				"vol2cl1", 		//62
				"vol2cl2", 		//63
				"vol2cl3", 		//64
				"vol3cl1", 		//65
				"vol3cl2", 		//66
				"vol3cl3", 		//67
				"vol4cl1", 		//68
				"vol4cl2", 		//69
				"vol4cl3", 		//70
				"vol5cl1", 		//71
				"vol5cl2", 		//72
				"vol5cl3", 		//73
				"vol6cl1", 		//74
				"vol6cl2", 		//75
				"vol6cl3", 		//76
				"vol7cl1", 		//77
				"vol7cl2", 		//78
				"vol7cl3", 		//79
				"vol1sl1", 		//80
				"vol1sl2", 		//81
				"vol1sl3", 		//82
				"vol2sl1", 		//83
				"vol2sl2", 		//84
				"vol2sl3", 		//85
				"vol3sl1", 		//86
				"vol3sl2", 		//87
				"vol3sl3", 		//88
				"vol4sl1", 		//89
				"vol4sl2", 		//90
				"vol4sl3", 		//91
				"vol5sl1", 		//92
				"vol5sl2", 		//93
				"vol5sl3", 		//94
				"vol6sl1", 		//95
				"vol6sl2", 		//96
				"vol6sl3", 		//97
				"vol7sl1", 		//98
				"vol7sl2", 		//99
				"vol7sl3", 		//100
				"volslsl1", 	//101
				"volslsl2", 	//102
				"volslsl3" 		//103
		};

		try{
			// Cleared before the first step that can throw, so finish waits while values are built
			// and written; both exits set it back.
			transactionFinished = false;

			int count =0;			

			for (String tableColumn: columns){		
				// A value still equal to "x" after parsing is stored as empty as well.
				if (BottomLinesDataT.get(count).equals("x"))
					editedValues.put(tableColumn, "");
				else
					editedValues.put(tableColumn, BottomLinesDataT.get(count));

				count++;
			}

			// The static connection may have been closed by finish of another instance, so it is
			// reopened before use.
			if (database == null || !database.isOpen()){
				database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			}
			if (database!= null){
				// Only the row with _id 1 is updated and nothing is inserted, so rowsUpdated is 0
				// when the table has no such row.
				int rowsUpdated = database.update(ShipName, editedValues, "_id" +" ='1'", null);

				// Drops the three-character "BLX" suffix for display, so "FooBLX" shows "Foo";
				// this toast appears whatever rowsUpdated is.
				Toast.makeText(this, ShipName.substring(0, ShipName.length()-3) + " succesfully imported", Toast.LENGTH_LONG).show();

				if(showNotifications){
					if (rowsUpdated == 1) Toast.makeText(this, Integer.toString(rowsUpdated) + " Row updated", Toast.LENGTH_SHORT).show();
					else Toast.makeText(this, Integer.toString(rowsUpdated) + " Rows updated", Toast.LENGTH_SHORT).show();
				}	
			}

			transactionFinished = true;
			onBackPressed();
		}
		catch (Exception  e){
			transactionFinished = true;
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			onBackPressed(); 

		}
	}

	/**
	 * When a ship name has been set, spins on the calling thread until transactionFinished is
	 * true, then closes the static database before finishing.
	 */
	@Override
	public void finish(){
		if (ShipName != null)
			while(transactionFinished==false){}
		if (database!=null) database.close();
		super.finish();
	}
}
