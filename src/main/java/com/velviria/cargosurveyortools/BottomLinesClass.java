/*
 * Keeps one bottom-lines record in the local SQLite database "Ships.db" and shows, for each of
 * five cargo grades, a total worked out from line-section volumes. A record is a table holding row
 * _id 1: five grade names, a grade and a full flag for each of three lines, a grade for each of 23
 * tanks and 69 section volumes, three per tank. Between database reads and writes the record lives
 * in static fields and lists, which LoadBottomLinesRecord fills and EnterValuesInDataBase writes
 * back. Every edit made through the grade fields, line spinners or full check boxes leads to
 * CalculateBottomLineDeductions. The record is saved before any other screen opens, and again on
 * Back. Export turns the stored row into a CSV file through ExportBottomLinesRecord and can then
 * offer to send it by email.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One onClick handles both the six buttons and the three line check boxes. The spinners and grade
 * fields use their own listeners.
 */
public class BottomLinesClass extends Activity implements View.OnClickListener {
	
	
	/**
	 * Opened in onCreate and closed in onBackPressed. Because it is static and may have been
	 * closed, the read and write methods reopen it when they find it closed.
	 */
	static SQLiteDatabase database = null;
	static final String dbName = "Ships.db";
	/**
	 * The table of the open record, with "BLX" at the end when the record was created here. An
	 * empty string means no record is open, and EnterValuesInDataBase then does nothing.
	 */
	public static String tableName = "";
	
	Button btnSetSectionQuantities;
	Button btnAssignGradeToTanks;
	Button btnNewBottomLinesSet;
	Button btnLoadLinesRecord;
	Button btnExportBottomLines;
	Button btnImportBottomLines;
	
	EditText etGrade1;
	EditText etGrade2;
	EditText etGrade3;
	EditText etGrade4;
	EditText etGrade5;

	TextView tvGrade1;
	TextView tvGrade2;
	TextView tvGrade3;
	TextView tvGrade4;
	TextView tvGrade5;
	TextView tvRecordName;

	static ArrayList<String> results = new ArrayList<String>();

	Spinner spLine1Grade;
	Spinner spLine2Grade;
	Spinner spLine3Grade;
	CheckBox cbL1;
	CheckBox cbL2;
	CheckBox cbL3;
	
	/**
	 * Index 0 is the prompt and indexes 1 to 5 mirror the five grade fields. All three spinner
	 * adapters are built on this one list, so a set() followed by notifyDataSetChanged updates
	 * every spinner.
	 */
	public static ArrayList<String> gradeNames = new ArrayList<String>();

	/**
	 * Filled by checkPreferences with the "mail1" and "mail2" preferences. ListMailAddressCC below
	 * gets "mail3" and "mail4".
	 */
	ArrayList<String> listMailAddressTO = new ArrayList<String>();
	ArrayList<String> listMailAddressCC = new ArrayList<String>();
	/**
	 * Set from tableName when Export is clicked. Both the export query and the CSV file name are
	 * built from it.
	 */
	private String BottomLinesExportFileName;
	/**
	 * One string per exported column, in the fixed order of valuesToGetFromDB: 104 values in all.
	 */
	private ArrayList<String> reportValuesX = new ArrayList<String>();

	/**
	 * Holds 69 entries, indexed as tank*3 + (line-1), with tanks in the gradeForEachTank order.
	 * For example, tank 2P is tank 1, so its line-3 section is at 1*3+2 = 5, which is column
	 * vol2pl3.
	 */
	public static  ArrayList<String> volumes = new ArrayList<String>();
	/**
	 * Holds 23 entries in the order 1P..7P, SLP, 1C..7C, 1S..7S, SLS. An empty string means the
	 * tank has no grade.
	 */
	public static  ArrayList<String> gradeForEachTank = new ArrayList<String>();
	/**
	 * The prompt sits at index 0, so tank name k matches gradeForEachTank index k-1.
	 */
	public static  ArrayList<String> tankNames = new ArrayList<String>();

	/**
	 * These mirror the five grade fields. onMyTextChanged, resetAllData and LoadBottomLinesRecord
	 * keep them in step.
	 */
	static String gradeName1 = "";
	static String gradeName2 = "";
	static String gradeName3 = "";
	static String gradeName4 = "";
	static String gradeName5 = "";

	/**
	 * The grade picked on each line's spinner. It is the empty string when a blank grade entry is
	 * picked.
	 */
	static String line1Grade = "";
	static String line2Grade = "";
	static String line3Grade = "";

	/**
	 * Set from the check boxes. They are written as booleans and read back by
	 * LoadBottomLinesRecord as the string "1".
	 */
	static boolean line1Full;
	static boolean line2Full;
	static boolean line3Full;
	static String[] resultCalc;
	/**
	 * Set to true while code fills the grade fields, so the shared text watcher ignores those
	 * changes.
	 */
	static boolean editingInCode;
	/**
	 * The raw title typed in the new-entry dialog. It is kept static because
	 * checkIfExistBottomLinesTable and ConfirmOverwriteDialog read it after that dialog's callback
	 * has returned.
	 */
	static String inputTextResult1;
	static boolean showNotifications;
	
	/**
	 * Built by exportDataTOCSV and read again by ConfirmOverwriteCSV when the user agrees to
	 * overwrite.
	 */
	private String csvActFileName;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.bottomlines);
		
		// Must run first, because showNotifications and the mail lists are read by the handlers
		// set up below.
		checkPreferences();
		
		database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		
		// Six entries are added up front so that later set(1..5) calls have slots to replace. A
		// set on a shorter list would throw.
		gradeNames.clear();
		gradeNames.add("select grade");
		gradeNames.add("");
		gradeNames.add("");
		gradeNames.add("");
		gradeNames.add("");
		gradeNames.add("");

		// One "Empty" placeholder per tank until a record is loaded. With volumes still empty,
		// CalculateBottomLineDeductions returns before using these.
		gradeForEachTank.clear();
		for (int i = 0; i < 23 ; i++){
			gradeForEachTank.add("Empty");
		}
		
		btnSetSectionQuantities = (Button)findViewById(R.id.btnSetSectionQuantities);
		btnAssignGradeToTanks = (Button)findViewById(R.id.btnAssignGradeToTanks);
		btnNewBottomLinesSet = (Button)findViewById(R.id.btnNewBottomLinesSet);
		btnLoadLinesRecord = (Button)findViewById(R.id.btnLoadLinesRecord);
		btnExportBottomLines = (Button)findViewById(R.id.btnExportBottomLines);
		btnImportBottomLines = (Button)findViewById(R.id.btnImportBottomLines);
		
		etGrade1 = (EditText)findViewById(R.id.etGrade1);
		etGrade2 = (EditText)findViewById(R.id.etGrade2);
		etGrade3 = (EditText)findViewById(R.id.etGrade3);
		etGrade4 = (EditText)findViewById(R.id.etGrade4);
		etGrade5 = (EditText)findViewById(R.id.etGrade5);
		
		tvGrade1 = (TextView)findViewById(R.id.tvGrade1);
		tvGrade2 = (TextView)findViewById(R.id.tvGrade2);
		tvGrade3 = (TextView)findViewById(R.id.tvGrade3);
		tvGrade4 = (TextView)findViewById(R.id.tvGrade4);
		tvGrade5 = (TextView)findViewById(R.id.tvGrade5);
		tvRecordName = (TextView)findViewById(R.id.tvRecordName);

		
		spLine1Grade = (Spinner)findViewById(R.id.spLine1Grade);
		spLine2Grade = (Spinner)findViewById(R.id.spLine2Grade);
		spLine3Grade = (Spinner)findViewById(R.id.spLine3Grade);
		
		cbL1 = (CheckBox) findViewById(R.id.cbL1);
		cbL2 = (CheckBox) findViewById(R.id.cbL2);
		cbL3 = (CheckBox) findViewById(R.id.cbL3);
		
		btnSetSectionQuantities.setOnClickListener(this);
		btnAssignGradeToTanks.setOnClickListener(this);
		btnNewBottomLinesSet.setOnClickListener(this);
		btnLoadLinesRecord.setOnClickListener(this);
		btnExportBottomLines.setOnClickListener(this);
		btnImportBottomLines.setOnClickListener(this);
		
		// Export, section quantities and grade assignment stay off until a record exists. Only
		// onActivityResult turns Export on, after a record is loaded.
		btnExportBottomLines.setEnabled(false);
		
	
		btnSetSectionQuantities.setEnabled(false);
		btnAssignGradeToTanks.setEnabled(false);
		
		cbL1.setOnClickListener(this);
		cbL2.setOnClickListener(this);
		cbL3.setOnClickListener(this);

		// A single watcher serves all five grade fields. Whichever field changes, onMyTextChanged
		// re-reads all five.
		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				onMyTextChanged(s, start, before, count);
			}
		};

		etGrade1.addTextChangedListener(tw);
		etGrade2.addTextChangedListener(tw);
		etGrade3.addTextChangedListener(tw);
		etGrade4.addTextChangedListener(tw);
		etGrade5.addTextChangedListener(tw);

		tankNames.clear();
		tankNames.add("Select tank");
		tankNames.add("1P");
		tankNames.add("2P");
		tankNames.add("3P");
		tankNames.add("4P");
		tankNames.add("5P");
		tankNames.add("6P");
		tankNames.add("7P");
		tankNames.add("SLP");
		tankNames.add("1C");
		tankNames.add("2C");
		tankNames.add("3C");
		tankNames.add("4C");
		tankNames.add("5C");
		tankNames.add("6C");
		tankNames.add("7C");
		tankNames.add("1S");
		tankNames.add("2S");
		tankNames.add("3S");
		tankNames.add("4S");
		tankNames.add("5S");
		tankNames.add("6S");
		tankNames.add("7S");
		tankNames.add("SLS");

		
	    // Each adapter wraps the shared gradeNames list and starts on the "select grade" prompt at
	    // position 0.
	    adapterG1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,gradeNames);
	    adapterG1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spLine1Grade.setAdapter(adapterG1);
	    spLine1Grade.setOnItemSelectedListener(new MyOnItemSelectedListenerG1());
	    int spinnerPosition = adapterG1.getPosition("select grade");
	    spLine1Grade.setSelection(spinnerPosition);
	    
	    adapterG2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,gradeNames);
	    adapterG2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spLine2Grade.setAdapter(adapterG2);
	    spLine2Grade.setOnItemSelectedListener(new MyOnItemSelectedListenerG2());
	    int spinnerPosition2 = adapterG2.getPosition("select grade");
	    spLine2Grade.setSelection(spinnerPosition2);

	    adapterG3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,gradeNames);
	    adapterG3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spLine3Grade.setAdapter(adapterG3);
	    spLine3Grade.setOnItemSelectedListener(new MyOnItemSelectedListenerG3());
	    int spinnerPosition3 = adapterG3.getPosition("select grade");
	    spLine3Grade.setSelection(spinnerPosition3);
		
		// Nothing can be edited until a record is created or loaded. Those paths call
		// EnableControls.
		DisableControls();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean skipMessage = settings.getBoolean("dontshowagainBottomLines", false);
		if (!skipMessage) {
			StartupMessage(this);
		}
		
		// The screen is locked to portrait.
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				
	}

	public void onMyTextChanged(CharSequence s, int start,
			int before, int count) {
		// Skips changes made by resetAllData and LoadBottomLinesRecord. Otherwise those changes
		// would be copied back and the Assign button state recomputed.
		if (editingInCode) return;
		
		gradeName1 = etGrade1.getText().toString();
		gradeName2 = etGrade2.getText().toString();
		gradeName3 = etGrade3.getText().toString();
		gradeName4 = etGrade4.getText().toString();
		gradeName5 = etGrade5.getText().toString();
		
		// Slot n of the spinner list is kept equal to grade field n, so a renamed grade appears at
		// once in all three spinners. The totals are not recalculated here.
		gradeNames.set(1, gradeName1);
		gradeNames.set(2, gradeName2);
		gradeNames.set(3, gradeName3);
		gradeNames.set(4, gradeName4);
		gradeNames.set(5, gradeName5);

		adapterG1.notifyDataSetChanged();
		adapterG2.notifyDataSetChanged();
		adapterG3.notifyDataSetChanged();

		// Assign is enabled as soon as at least one of the five names is non-empty.
		if (gradeName1.equals("") && gradeName2.equals("") && 
				gradeName3.equals("") && gradeName4.equals("") && gradeName5.equals("")) 
			btnAssignGradeToTanks.setEnabled(false);
		else
			btnAssignGradeToTanks.setEnabled(true);

	}
	
	/**
	 * These are static because onMyTextChanged, resetAllData and LoadBottomLinesRecord all notify
	 * them after changing gradeNames.
	 */
	static ArrayAdapter<String> adapterG1;
	static ArrayAdapter<String> adapterG2;
	static ArrayAdapter<String> adapterG3;

	@Override
	public void onClick(View arg0) {
		Intent iLoadSetSectionLineQtiesClass;

		// Every path that leaves this screen or replaces the record first calls
		// EnterValuesInDataBase, so the open record is saved. That call does nothing while
		// tableName is empty.
		switch (arg0.getId()) {

		case R.id.btnNewBottomLinesSet:
			EnterValuesInDataBase(this);
			// Saves the current record first, then asks for a title. The new table is created in
			// the dialog's callback.
			CreateNewBottomLinesRecord();
			break;

		case R.id.btnLoadLinesRecord:
			EnterValuesInDataBase(this);
			Intent iLoadBottomLinesRecord = new Intent(this, OpenBottomLinesRecord.class);
			// Request code 0 is handled in onActivityResult, which loads the table named in the
			// returned "tableName" extra.
			startActivityForResult(iLoadBottomLinesRecord, 0);
			break;

		case R.id.btnExportBottomLines:
			try {
				// The table name is copied at click time. If it is empty, the substring in
				// exportDataTOCSV throws, and the message is shown by the catch below.
				BottomLinesExportFileName = tableName;

				exportDataTOCSV();

			} 
			catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.btnImportBottomLines:
			Intent iImportBottomLinesRecord = new Intent(this, ImportBottomLinesRecord.class);
			// Started without a result, so nothing is reloaded on this screen when the import
			// screen returns.
			startActivity(iImportBottomLinesRecord);
			break;
		
		case R.id.btnSetSectionQuantities:
			EnterValuesInDataBase(this);

			iLoadSetSectionLineQtiesClass = new Intent(this, SetSectionLineQtiesClass.class);
			iLoadSetSectionLineQtiesClass.putExtra("tableName", tableName);
			// Request code 1: onActivityResult recalculates the totals from the static lists when
			// the screen returns with RESULT_OK.
			startActivityForResult(iLoadSetSectionLineQtiesClass, 1);
			break;

		case R.id.btnAssignGradeToTanks:
			EnterValuesInDataBase(this);

			iLoadSetSectionLineQtiesClass = new Intent(this, AssignGradesToTanksClass.class);
			iLoadSetSectionLineQtiesClass.putExtra("tableName", tableName);
			startActivityForResult(iLoadSetSectionLineQtiesClass, 1);
			break;
			
		case R.id.cbL1:
			// The flag is copied from the box before recalculating, because
			// CalculateBottomLineDeductions reads only the static flags.
			line1Full = cbL1.isChecked();
			CalculateBottomLineDeductions();
			break;
		case R.id.cbL2:
			line2Full = cbL2.isChecked();
			CalculateBottomLineDeductions();
			break;
		case R.id.cbL3:
			line3Full = cbL3.isChecked();
			CalculateBottomLineDeductions();
			break;
		}

	}
	
	private void extractReportValuesForExport() {
		Cursor cursor;
		String query;
		long mRowId = 1;


		// Only row _id 1 is read. The loop below copies each matching row into the same
		// ContentValues, so the last row read wins.
		query = "SELECT * FROM " + BottomLinesExportFileName + " where _id= " + mRowId;
		if (!database.isOpen())  database = this.openOrCreateDatabase(dbName, Context.MODE_PRIVATE , null);
		cursor = database.rawQuery(query, null);

		ContentValues values = new ContentValues();
		if (cursor.moveToFirst()) {
			do {
				DatabaseUtils.cursorRowToContentValues(cursor, values);
			} while (cursor.moveToNext());
		}
		cursor.close();

		String [] valuesToGetFromDB = {"shipName",
				"grade1","grade2","grade3","grade4","grade5","line1grade","line2grade","line3grade","line1full","line2full","line3full",
				"gradefor1p","gradefor2p","gradefor3p","gradefor4p","gradefor5p","gradefor6p","gradefor7p","gradeforsp",
				"gradefor1c","gradefor2c","gradefor3c","gradefor4c","gradefor5c","gradefor6c","gradefor7c",
				"gradefor1s","gradefor2s","gradefor3s","gradefor4s","gradefor5s","gradefor6s","gradefor7s","gradeforss",
				"vol1pl1","vol1pl2","vol1pl3","vol2pl1","vol2pl2","vol2pl3","vol3pl1","vol3pl2","vol3pl3","vol4pl1","vol4pl2","vol4pl3",
				"vol5pl1","vol5pl2","vol5pl3","vol6pl1","vol6pl2","vol6pl3","vol7pl1","vol7pl2","vol7pl3","volslpl1","volslpl2","volslpl3",
				"vol1cl1","vol1cl2","vol1cl3","vol2cl1","vol2cl2","vol2cl3","vol3cl1","vol3cl2","vol3cl3","vol4cl1","vol4cl2","vol4cl3","vol5cl1",
				"vol5cl2","vol5cl3","vol6cl1","vol6cl2","vol6cl3","vol7cl1","vol7cl2","vol7cl3",
				"vol1sl1","vol1sl2","vol1sl3","vol2sl1","vol2sl2","vol2sl3","vol3sl1","vol3sl2","vol3sl3","vol4sl1","vol4sl2","vol4sl3",
				"vol5sl1","vol5sl2","vol5sl3","vol6sl1","vol6sl2","vol6sl3","vol7sl1","vol7sl2","vol7sl3","volslsl1","volslsl2","volslsl3"};

		reportValuesX.clear();
		for (String s : valuesToGetFromDB){
			// A column that is missing or NULL throws here. The exception is caught in onClick and
			// shown as a toast, so nothing is exported.
			reportValuesX.add(values.get(s).toString());	
		}

	}
	
	/**
	 * Reached only after an overwrite in ConfirmOverwriteCSV. The direct export path shows a toast
	 * and stops.
	 */
	public void ConfirmSendCSVByEmail(Context myContext, final File filename)
	{

		FrameLayout frameView = new FrameLayout(myContext);

		new AlertDialog.Builder(myContext)
		.setView(frameView)
		.setTitle("Do you want to send exported file by email?")
		.setPositiveButton("OK",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                	  try
	                      {

	                          // If the file is missing, OK just closes the dialog.
	                          if (filename.exists()){
	                        	    // Each mail list has two entries, so each array has two slots.
	                        	    // An empty preference becomes an empty address.
	                        	    String[] IEmail = listMailAddressTO.toArray(new String[2]);
	                        	    String[] CCEmail = listMailAddressCC.toArray(new String[2]);
	                        	    // Before Android N a plain file Uri is attached. From N on,
	                        	    // passing a file Uri to another app raises
	                        	    // FileUriExposedException, so a FileProvider content Uri is
	                        	    // used.
	                        	    Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
	                        	    		? Uri.fromFile(filename)
	                        	    		: FileProvider.getUriForFile(BottomLinesClass.this,
	                        	    		"com.velviria.cargosurveyortools.provider", filename);
	                        	    Intent i = new Intent(Intent.ACTION_SENDTO);
	                        	    i.setData(Uri.parse("mailto:"));
	                        	    i.putExtra(android.content.Intent.EXTRA_EMAIL,IEmail);
	                        	    i.putExtra(android.content.Intent.EXTRA_CC, CCEmail);
	                        	    i.putExtra(Intent.EXTRA_SUBJECT, "Exported Bottom Lines record (CSV file)");
	                        	    i.putExtra(Intent.EXTRA_TEXT   , "CSV file");
	                        	    i.putExtra(Intent.EXTRA_STREAM , path);
	                        	    // The Uri is also placed in ClipData so that
	                        	    // FLAG_GRANT_READ_URI_PERMISSION covers the attachment for the
	                        	    // receiving app.
	                        	    i.setClipData(ClipData.newRawUri("", path));
	                        	    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                        	    try {
	                        	    	// When no app resolves the intent, nothing is started and
	                        	    	// no message is shown. The toast below appears only if the
	                        	    	// start itself fails.
	                        	    	if (i.resolveActivity(getPackageManager()) != null) startActivity(i);
	                        	    } 
	                        	    catch (ActivityNotFoundException ex) {
	                        	        Toast.makeText(BottomLinesClass.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
	                        	    }
	                          }
	                      } catch(Exception e) {
	                    	  String s = e.getMessage();
	  	                      Toast.makeText(BottomLinesClass.this, s,Toast.LENGTH_SHORT).show();
	                      }
                          dialog.dismiss();
	                  }   
	              })
	              .setOnKeyListener(new DialogInterface.OnKeyListener()
	              {
	            	  @Override
	            	  public boolean onKey(DialogInterface arg0, int keyCode,	KeyEvent event) {
	            		  // Every key is consumed, Back included, so the dialog closes only
	            		  // through its buttons.
	            		  return true;
	            	  }
	              })
	              .setNegativeButton("NO",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                	  try
	                	  {
	    	            	  dialog.dismiss();
	                	  }
	                	  catch(Exception e)
	                	  {
	                		  e.printStackTrace();
	                	  }
	                	  
	                  }
	              }).create().show();
	}

	/**
	 * Shown by exportDataTOCSV when the CSV already exists. It uses the csvActFileName and
	 * reportValuesX that were prepared before it opened.
	 */
	public void ConfirmOverwriteCSV()
	{
		FrameLayout frameView = new FrameLayout(this);
		
		new AlertDialog.Builder(this)
		.setView(frameView)
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                	  try
	                	  {
                    		  if (ExportBottomLinesRecord.exportData(csvActFileName, reportValuesX)){

                    			  // The success message and the email attachment point to
                    			  // csvActFileName directly under the external storage root.
                    			  String exportFilesPath = Environment.getExternalStorageDirectory().getPath();
                    			  File file = new File(exportFilesPath, csvActFileName);
                    			  String s = "Export succeeded to " + file.toString();
                    			  Toast.makeText(BottomLinesClass.this, s,Toast.LENGTH_SHORT).show();
                    			  ConfirmSendCSVByEmail(BottomLinesClass.this, file);
                    		  }else{
                    			  Toast.makeText(BottomLinesClass.this, "Export failed!",Toast.LENGTH_SHORT).show();  
                    		  }
	                	  } catch(Exception e) {
	                    	  String s = e.getMessage();
	  	                      Toast.makeText(BottomLinesClass.this, s,Toast.LENGTH_SHORT).show();
	                      }
                          dialog.dismiss();
	                  }   
	              })
	              .setOnKeyListener(new DialogInterface.OnKeyListener()
	              {
	            	  @Override
	            	  public boolean onKey(DialogInterface arg0, int keyCode,	KeyEvent event) {
	            		  return true;
	            	  }
	              })
	              .setNegativeButton("NO",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	    	            	  // Declining also leaves the screen: onBackPressed saves the record,
	    	            	  // closes the database and finishes.
	    	            	  dialog.dismiss();
	    	            	  onBackPressed();
	                  }
	              }).create().show();
	}

	
	public void exportDataTOCSV() throws Resources.NotFoundException, IOException {
		String exportFilesPath = Environment.getExternalStorageDirectory().getPath();
		String fileNameExported = BottomLinesExportFileName;
		// The last three characters of the table name are dropped. For example, "Cargo_OneBLX"
		// gives "Cargo_One" and the file "BottomLinesRecord -Cargo_One.csv".
		int recordNameLength = (fileNameExported).length()-3;
		String recordName = fileNameExported.substring(0,recordNameLength);	
		csvActFileName = "BottomLinesRecord -" + recordName+".csv";

		// The row is read before the existence check, so the direct branch and the overwrite
		// dialog both export the same values.
		extractReportValuesForExport();

	  	File file = new File(exportFilesPath, csvActFileName);
	  	if (file.exists ()){
	  		// The dialog is asynchronous: this method returns right away and the export happens
	  		// only if the user taps OK.
	  		ConfirmOverwriteCSV();
	  	}else {
	  		try
	  		{
	  			if (ExportBottomLinesRecord.exportData(csvActFileName, reportValuesX)){

	  				// This path only reports the result. The email offer comes only from the
	  				// overwrite dialog.
	  				Toast.makeText(this, "Export succeeded to " + file.toString(),Toast.LENGTH_SHORT).show();
	  			}else{
	  				Toast.makeText(this, "Export failed!",Toast.LENGTH_SHORT).show();  
	  			}
	  		}
	  		catch(Exception e)
	  		{
	  			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	  		}
	  	}
	
	}
	
	private void CreateNewBottomLinesRecord() {
		GetFileNameFromDialog(this);
	}
	
	void GetFileNameFromDialog(final Context myContext){

		AlertDialog.Builder b = new AlertDialog.Builder(myContext);
		b.setTitle("Please enter a title for the entry");
		FrameLayout frameView = new FrameLayout(myContext);
		final EditText input = new EditText(myContext);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
		// Applied to each inserted chunk. A chunk that would put a digit first in the field is
		// rejected whole; other digits pass. Whitespace is kept as typed, and any other
		// non-letter rejects the chunk. A chunk of letters, digits and spaces passes.
		InputFilter filter = new InputFilter() { 
		    public CharSequence filter(CharSequence source, int start, int end,  Spanned dest, int dstart, int dend) { 
		        for (int i = start; i < end; i++) { 
		            if (Character.isDigit(source.charAt(i)) && (dstart + (i - start) == 0)) { 
		                return ""; 
		            } 
		            else if (Character.isDigit(source.charAt(i))) { 
		            	continue; 
		            } 
		            else if (Character.isWhitespace(source.charAt(i))) { 
		            	continue; 
		            } 
		            else if (!Character.isLetter(source.charAt(i))) { 
		                return ""; 
		            } 
		        } 
		        return null; 
		    } 
		}; 
		input.setFilters(new InputFilter[]{filter}); 
		// Any exception while building or showing the dialog is swallowed, so the click then does
		// nothing.
		try {
		frameView.addView(input,new FrameLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(myContext)
		.setView(frameView)
		  .setTitle("Please enter a title, spaces will be replaced with underscores")
	    .setPositiveButton("OK",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                                  // Stored statically before the checks, because
	                                  // checkIfExistBottomLinesTable and ConfirmOverwriteDialog
	                                  // rebuild the table name from it.
	                                  inputTextResult1 = input.getText().toString();
	                                  if (!inputTextResult1.equals("")){
		                                  // For example, "Port Side" becomes "Port_Side" and the
		                                  // table "Port_SideBLX". A digit can still lead if the
		                                  // user deletes the first letter, since the filter only
		                                  // sees insertions.
		                                  String inputTextResult2 = inputTextResult1.replace(" ", "_");
		                                  String tableNameCheck;
		                                  // A leading digit is dropped from the table name
		                                  if (Character.isDigit(inputTextResult2.charAt(0))){
		                                		  tableNameCheck = inputTextResult2.substring(1);
		                                  }else {
		                                		  tableNameCheck = inputTextResult2;
		                                  }
		                                  String tableNameNext = tableNameCheck.concat("BLX");
		                                  // The dialog is closed before any database work, so a
		                                  // failure below shows up as a toast or log entry, not as
		                                  // a dialog left open.
		                                  dialog.dismiss();
		                                  try
		                                    {
		                                        // The existence check compares table names exactly
		                                        // against inputTextResult1, spaces as underscores, with "BLX" appended.
		                                        if (!checkIfExistBottomLinesTable(myContext)){
		                                           try
		                                           {
		                    	     				  // tableName is assigned only after the template is
		                    	     				  // created, so a failure leaves the previous record
		                    	     				  // as the open one.
		                    	     				  ShipDataInterface.CreateBottomLinesTemplate(BottomLinesClass.this,database,tableNameNext);
		                    	     				  tableName = tableNameNext;
		                    	     				  // The display name is the table name without its
		                    	     				  // last three characters.
		                    	     				  String tname = tableName.substring(0, tableName.length()-3);
		                    	        	     		tvRecordName.setText("Filename: "+ tname);
		                    	     				  btnAssignGradeToTanks.setEnabled(true);
		                    	     				  btnSetSectionQuantities.setEnabled(true);

		                    						// With both lists empty, EnterValuesInDataBase
		                    						// leaves those columns as the template wrote them,
		                    						// and CalculateBottomLineDeductions returns early
		                    						// until the lists are filled again.
		                    						volumes.clear();
		                    						gradeForEachTank.clear();
		                    						EnableControls();
		                    					   // Assign is turned off again after EnableControls,
		                    					   // because resetAllData empties every grade name.
		                    					   // onMyTextChanged re-enables it once a name is
		                    					   // typed.
		                    					   btnAssignGradeToTanks.setEnabled(false);
		                    					   resetAllData();

		                    	     				  
		                                           }
		                                           catch(Exception e)
		                                           {
		                    	                       Log.e(getClass().getSimpleName(), "Could not create or Open Bottomlines table");
		                    	                       Toast.makeText(BottomLinesClass.this, "Could not create new entry", Toast.LENGTH_SHORT).show();

		                                           }
		                                        }else{
		                                        	ConfirmOverwriteDialog(myContext);
		                                        }
		                                    }catch(Exception e)
		                                    {
		                                        Log.e(getClass().getSimpleName(), "Could not create new entry");

		                                    }
	                                  }
	                                  else
	                                  {
	                                         Toast.makeText(BottomLinesClass.this, "No file name entered, please try again and enter a file name"
	                                                              ,Toast.LENGTH_SHORT).show();
	                                  }
	                          }
	              })
	    .setNegativeButton("Cancel", 
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                                // Canceled.
	                                  dialog.dismiss();
	                          }
	              }).create().show();
		} catch (Exception e) {
		}
	}

	void resetAllData() {
		// The fields are cleared with the watcher muted, then every mirror below is reset by hand
		// so that fields, statics and spinner list agree.
		editingInCode = true;
		etGrade1.setText("");
		etGrade2.setText("");
		etGrade3.setText("");
		etGrade4.setText("");
		etGrade5.setText("");
		editingInCode = false;

		
		gradeName1 = "";
		gradeName2 = "";
		gradeName3 = "";
		gradeName4 = "";
		gradeName5 = "";
		
		line1Full = false;
		line2Full = false;
		line3Full = false;
		
		line1Grade = "";
		line2Grade = "";
		line3Grade = "";
		
		gradeNames.set(1, "");
		gradeNames.set(2, "");
		gradeNames.set(3, "");
		gradeNames.set(4, "");
		gradeNames.set(5, "");

		adapterG1.notifyDataSetChanged();
		adapterG2.notifyDataSetChanged();
		adapterG3.notifyDataSetChanged();
		
		// setChecked does not fire the check boxes' OnClickListener, which is why the flags were
		// reset explicitly above.
		cbL1.setChecked(false);
		cbL2.setChecked(false);
		cbL3.setChecked(false);
		
		// The totals are blanked rather than recalculated.
		tvGrade1.setText("");
		tvGrade2.setText("");
		tvGrade3.setText("");
		tvGrade4.setText("");
		tvGrade5.setText("");

	}

	/**
	 * OK saves the open record through EnterValuesInDataBase, then replaces the entry named in the
	 * title dialog with a new template and opens it. Cancel changes nothing. myContext is the
	 * BottomLinesClass screen.
	 */
	public static void ConfirmOverwriteDialog(final Context myContext)
	{
		FrameLayout frameView = new FrameLayout(myContext);
		
		new AlertDialog.Builder(myContext)
		.setView(frameView)
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {

	                    dialog.dismiss();
	                    try
	                    {
	                          // The open record is saved before tableName is replaced.
	                          commitChangesToTable(myContext);
	                          // The entry named in the dialog starts again from the template and
	                          // is opened.
	                          tableName = inputTextResult1.replace(" ", "_").concat("BLX");
	                          database.execSQL("DROP TABLE IF EXISTS " + tableName);
	                          ShipDataInterface.CreateBottomLinesTemplate(myContext, database, tableName);
	                          // myContext must be this activity. Otherwise the ClassCastException
	                          // is caught and logged, after the table has already been recreated.
	                          BottomLinesClass form = (BottomLinesClass) myContext;
	                          // Loading fills every control from the fresh template row and
	                          // recalculates the totals.
	                          form.LoadBottomLinesRecord(tableName);
	                          form.btnSetSectionQuantities.setEnabled(true);
	                    }catch(Exception e)
	                    {
	                        Log.e(getClass().getSimpleName(), "Could not overwrite entry");

	                    }
	                  }   
	              })
	              .setNegativeButton("Cancel",
	              new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                      dialog.dismiss();
	                  }
	              }).create().show(); 

	}

	/**
	 * Shown from onCreate unless "dontshowagainBottomLines" is true. Any click on the checkbox, even one that
	 * unticks it, stores true at once. The dialog cannot be cancelled, so only OK closes it.
	 */
	public static void StartupMessage(Context myContext)
	{
		final SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(myContext);
		final SharedPreferences.Editor prefsEditor;
		prefsEditor = myPref.edit();

		LayoutInflater adbInflater = (LayoutInflater) myContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View CBLayout = adbInflater.inflate(R.layout.checkbox, null);

		CheckBox cb = (CheckBox) CBLayout.findViewById(R.id.checkbox);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		cb.setText("Do not show again.");
		cb.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (prefsEditor != null){
					prefsEditor.putBoolean("dontshowagainBottomLines", true);
					prefsEditor.commit();
		    	}
		    }        
		});

		AlertDialog.Builder dialog = new AlertDialog.Builder(myContext);
		dialog.setTitle("Important note:");
		dialog
		.setMessage("Please be aware that this tool can only be used if bottom line quantities are included in tank volumes, as per the ship's tank calibration tables!")
		.setView(CBLayout)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog. The preference was already written by the check
				// box click, if there was one.
				dialog.cancel();
			}
		});

		dialog.show();
	}


	/**
	 * Saves the open record. ConfirmOverwriteDialog uses it before it drops the table.
	 */
	public static void commitChangesToTable(Context myContext){
		EnterValuesInDataBase(myContext);
	}
	
	/**
	 * Lists table and view names from the main and temporary schemas and reports whether one
	 * equals the entered title, with spaces as underscores, plus "BLX". It opens the database if it was never opened, and logs
	 * an SQLiteException and reports false.
	 */
	private static boolean checkIfExistBottomLinesTable(Context myContext) {
		Cursor cursor;
		boolean exists = false;
		String tName = inputTextResult1.replace(" ", "_").concat("BLX");
	    try
	    {
	    	if (database == null)
	    		database = myContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE , null);
	    	
	        cursor = database.rawQuery(
	        			

	        		"SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
	        		+"UNION ALL " 	
	        		+"SELECT name FROM sqlite_temp_master WHERE type IN ('table','view') "
	        		+"ORDER BY 1"
	        		, null);

	        if(cursor != null){
	            if(cursor.getCount() > 0){
	                	do{

	                            // One extra slot, so the marker written after the loop fits even
	                            // when every name has been read.
	                            resultCalc = new String[cursor.getCount() + 1];
	    	                	int k = 0;
                            // The cursor starts before the first row, so this loop reads each name
                            // once. On a match it stops early, and the break below leaves the
                            // outer loop. Otherwise the cursor is exhausted and the outer
                            // condition ends the search.
                            while(cursor.moveToNext())      
                            {

                                    resultCalc[k] = cursor.getString(cursor.getColumnIndex("name"));
                                    if (resultCalc.length>k && resultCalc[k].equals(tName)) {
                                            exists = true;
                                            break;
                                    }
                                k++;
                            }

                            // Index k is one past the last name read, or the index of the match.
                            // The extra slot keeps it within bounds.
                            resultCalc[k] = " ";
	                                if (exists){
	                                    break;
	                                }
	           
	                    }while(cursor.moveToNext());

	            }

	            cursor.close();
	        }
	        
	    }catch(SQLiteException se )
	    {
	         Log.e(myContext.getClass().getSimpleName(), "Could not create or Open the database");
	         return exists;
	    }
		return exists;
	  }  

	private static void EnterValuesInDataBase(Context myContext) {

		// Nothing to save when no record is open.
		if (tableName.equals("")) return;
		
		// Cleared here and set again at the end. onBackPressed checks it after calling this
		// method.
		transactionFinished = false;
		
		ContentValues values = new ContentValues();

		values.put("grade1", gradeName1);
		values.put("grade2", gradeName2);
		values.put("grade3", gradeName3);
		values.put("grade4", gradeName4);
		values.put("grade5", gradeName5);
		
		values.put("line1grade", line1Grade);
		values.put("line2grade", line2Grade);
		values.put("line3grade", line3Grade);
		
		// ContentValues stores booleans as 1 or 0. LoadBottomLinesRecord compares the string read
		// back against "1".
		values.put("line1full", line1Full);
		values.put("line2full", line2Full);
		values.put("line3full", line3Full);

		// An empty list means nothing has been set since a new entry was made, so those columns
		// are skipped. A list shorter than 23 entries would throw IndexOutOfBoundsException.
		if (gradeForEachTank.size()>0){
			values.put("gradefor1p", gradeForEachTank.get(0));
			values.put("gradefor2p", gradeForEachTank.get(1));
			values.put("gradefor3p", gradeForEachTank.get(2));
			values.put("gradefor4p", gradeForEachTank.get(3));
			values.put("gradefor5p", gradeForEachTank.get(4));
			values.put("gradefor6p", gradeForEachTank.get(5));
			values.put("gradefor7p", gradeForEachTank.get(6));
			values.put("gradeforsp", gradeForEachTank.get(7));
			values.put("gradefor1c", gradeForEachTank.get(8));
			values.put("gradefor2c", gradeForEachTank.get(9));
			values.put("gradefor3c", gradeForEachTank.get(10));
			values.put("gradefor4c", gradeForEachTank.get(11));
			values.put("gradefor5c", gradeForEachTank.get(12));
			values.put("gradefor6c", gradeForEachTank.get(13));
			values.put("gradefor7c", gradeForEachTank.get(14));
			values.put("gradefor1s", gradeForEachTank.get(15));
			values.put("gradefor2s", gradeForEachTank.get(16));
			values.put("gradefor3s", gradeForEachTank.get(17));
			values.put("gradefor4s", gradeForEachTank.get(18));
			values.put("gradefor5s", gradeForEachTank.get(19));
			values.put("gradefor6s", gradeForEachTank.get(20));
			values.put("gradefor7s", gradeForEachTank.get(21));
			values.put("gradeforss", gradeForEachTank.get(22));
		}
		
		if (volumes.size()>0){
			values.put("vol1pl1", volumes.get(0));
			values.put("vol1pl2", volumes.get(1));
			values.put("vol1pl3", volumes.get(2));
			values.put("vol2pl1", volumes.get(3));
			values.put("vol2pl2", volumes.get(4));
			values.put("vol2pl3", volumes.get(5));
			values.put("vol3pl1", volumes.get(6));
			values.put("vol3pl2", volumes.get(7));
			values.put("vol3pl3", volumes.get(8));
			values.put("vol4pl1", volumes.get(9));
			values.put("vol4pl2", volumes.get(10));
			values.put("vol4pl3", volumes.get(11));
			values.put("vol5pl1", volumes.get(12));
			values.put("vol5pl2", volumes.get(13));
			values.put("vol5pl3", volumes.get(14));
			values.put("vol6pl1", volumes.get(15));
			values.put("vol6pl2", volumes.get(16));
			values.put("vol6pl3", volumes.get(17));
			values.put("vol7pl1", volumes.get(18));
			values.put("vol7pl2", volumes.get(19));
			values.put("vol7pl3", volumes.get(20));
			values.put("volslpl1", volumes.get(21));
			values.put("volslpl2", volumes.get(22));
			values.put("volslpl3", volumes.get(23));
			values.put("vol1cl1", volumes.get(24));
			values.put("vol1cl2", volumes.get(25));
			values.put("vol1cl3", volumes.get(26));
			values.put("vol2cl1", volumes.get(27));
			values.put("vol2cl2", volumes.get(28));
			values.put("vol2cl3", volumes.get(29));
			values.put("vol3cl1", volumes.get(30));
			values.put("vol3cl2", volumes.get(31));
			values.put("vol3cl3", volumes.get(32));
			values.put("vol4cl1", volumes.get(33));
			values.put("vol4cl2", volumes.get(34));
			values.put("vol4cl3", volumes.get(35));
			values.put("vol5cl1", volumes.get(36));
			values.put("vol5cl2", volumes.get(37));
			values.put("vol5cl3", volumes.get(38));
			values.put("vol6cl1", volumes.get(39));
			values.put("vol6cl2", volumes.get(40));
			values.put("vol6cl3", volumes.get(41));
			values.put("vol7cl1", volumes.get(42));
			values.put("vol7cl2", volumes.get(43));
			values.put("vol7cl3", volumes.get(44));		
			values.put("vol1sl1", volumes.get(45));
			values.put("vol1sl2", volumes.get(46));
			values.put("vol1sl3", volumes.get(47));
			values.put("vol2sl1", volumes.get(48));
			values.put("vol2sl2", volumes.get(49));
			values.put("vol2sl3", volumes.get(50));
			values.put("vol3sl1", volumes.get(51));
			values.put("vol3sl2", volumes.get(52));
			values.put("vol3sl3", volumes.get(53));
			values.put("vol4sl1", volumes.get(54));
			values.put("vol4sl2", volumes.get(55));
			values.put("vol4sl3", volumes.get(56));
			values.put("vol5sl1", volumes.get(57));
			values.put("vol5sl2", volumes.get(58));
			values.put("vol5sl3", volumes.get(59));
			values.put("vol6sl1", volumes.get(60));
			values.put("vol6sl2", volumes.get(61));
			values.put("vol6sl3", volumes.get(62));
			values.put("vol7sl1", volumes.get(63));
			values.put("vol7sl2", volumes.get(64));
			values.put("vol7sl3", volumes.get(65));
			values.put("volslsl1", volumes.get(66));
			values.put("volslsl2", volumes.get(67));
			values.put("volslsl3", volumes.get(68));
		}


		if (database == null || !database.isOpen()) database = myContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE , null);
		long res;
		if (database != null)
		{
			// Only row _id 1 is updated, so res is the number of rows changed: 1 when the row
			// exists, 0 when it does not.
			res = database.update(tableName, values, "_id ='1'", null);
			if (showNotifications) Toast.makeText(myContext, Integer.toString((int) res)+ " Row updated", Toast.LENGTH_SHORT).show();
		}

		transactionFinished = true;
	}

	static boolean transactionFinished;

	public class MyOnItemSelectedListenerG1 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			
			 // Disabled spinners are ignored, which covers selection events that arrive while no
			 // record is open.
			 if (!parent.isEnabled()) return;
			 // Acts only on a real change. When LoadBottomLinesRecord selects the stored grade,
			 // line1Grade already holds it, so the flags and check box are left alone.
			 if (!line1Grade.equals(parent.getItemAtPosition(pos).toString())){
				 
				if (showNotifications) Toast.makeText(parent.getContext(), 
	    		      parent.getItemAtPosition(pos).toString() + " Selected" , 
	    		      Toast.LENGTH_SHORT).show();
				line1Grade = parent.getItemAtPosition(pos).toString();
				// A line with no grade cannot be full, so the box is unticked, disabled and its
				// flag cleared before the recalculation.
				if (line1Grade.equals("")){
					cbL1.setChecked(false);
					cbL1.setEnabled(false);
					line1Full = false;
				}else{
					cbL1.setEnabled(true);
				}
				CalculateBottomLineDeductions();
			 }
	    }

	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	}
	public class MyOnItemSelectedListenerG2 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			
			 if (!parent.isEnabled()) return;
			 if (!line2Grade.equals(parent.getItemAtPosition(pos).toString())){
				 
				if (showNotifications) Toast.makeText(parent.getContext(), 
	    		      parent.getItemAtPosition(pos).toString() + " Selected" , 
	    		      Toast.LENGTH_SHORT).show();
				line2Grade = parent.getItemAtPosition(pos).toString();
				if (line2Grade.equals("")){
					cbL2.setChecked(false);
					cbL2.setEnabled(false);
					line2Full = false;
				}else{
					cbL2.setEnabled(true);
				}
				
				CalculateBottomLineDeductions();
			 }
	    }

	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	}
	public class MyOnItemSelectedListenerG3 implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			
			if (!parent.isEnabled()) return;
			if (!line3Grade.equals(parent.getItemAtPosition(pos).toString())){
				
				if (showNotifications) Toast.makeText(parent.getContext(), 
	    		      parent.getItemAtPosition(pos).toString() + " Selected" , 
	    		      Toast.LENGTH_SHORT).show();
				line3Grade = parent.getItemAtPosition(pos).toString();
				if (line3Grade.equals("")){
					cbL3.setChecked(false);
					cbL3.setEnabled(false);
					line3Full = false;
				}else{
					cbL3.setEnabled(true);
				}
				CalculateBottomLineDeductions();
			 }

	    }

	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
	}

    public void checkPreferences(){
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // Missing preferences fall back to no notifications and empty addresses.
        showNotifications = prefs.getBoolean("showNotifications", false);
        String mailAddr1 = prefs.getString("mail1", "");
        String mailAddr2 = prefs.getString("mail2", "");
        String mailAddr3 = prefs.getString("mail3", "");
        String mailAddr4 = prefs.getString("mail4", "");
        // Appends rather than replaces. onCreate calls this once per activity instance, so each
        // list holds two addresses.
        listMailAddressTO.add(mailAddr1);
        listMailAddressTO.add(mailAddr2);
        listMailAddressCC.add(mailAddr3);
        listMailAddressCC.add(mailAddr4);

    }
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    if (resultCode == RESULT_OK) {
	        // Use data to get string
	        if (requestCode == 0) {

	    	    if (data.hasExtra("tableName")){
	    	    	String tName = data.getStringExtra("tableName");
	    	    	
	    	    	// "noAction" and the empty string leave the current record untouched. Any
	    	    	// other name except "deleted" is loaded and becomes the open record.
	    	    	if (!tName.equals("") && !tName.equals("noAction") && !tName.equals("deleted")){
	    	    		tableName = tName; //keep filename
	    	    		LoadBottomLinesRecord(tName);
	    	    		
	    	    		CalculateBottomLineDeductions();
	    	    		btnAssignGradeToTanks.setEnabled(true);
	    	    		btnSetSectionQuantities.setEnabled(true);
	    	    		// Export is enabled only here, so a record made through the title dialog
	    	    		// must be loaded once before it can be exported.
	    	    		btnExportBottomLines.setEnabled(true);

	    	    	} else if (tName.equals("deleted")) {
	    	    		
	    	    		// Any reported deletion clears the open record and disables editing,
	    	    		// whichever entry was deleted.
	    	    		tableName ="";
	    	    		tvRecordName.setText("File has been deleted");
	    	    		resetAllData();
	    	    		DisableControls();
	    	    		btnAssignGradeToTanks.setEnabled(false);
	    	    		btnSetSectionQuantities.setEnabled(false);
	    	    		btnExportBottomLines.setEnabled(false);

	    	    		
	    	    	}
	    	    }
	        }else if (requestCode > 0){
	        	// Covers request code 1 from the section quantities and grade assignment screens.
	        	// The totals are rebuilt from the current static lists.
	        	CalculateBottomLineDeductions();
	        	
	        }

	        
	    } 

	
	}

	@Override
	public void onBackPressed(){
		
		if (!(tableName == null)) {
			if (!tableName.equals("")) {
					// This call runs on the same thread and sets transactionFinished before it
					// returns, so the loop below exits on its first check.
					EnterValuesInDataBase(this);
					while (true){
					//	Sit in there untill rewriting values!
						if (transactionFinished) break;
					}
					// tableName is static and outlives this activity, so it is cleared so that the
					// next instance starts with no record open.
					tableName = "";
			}
		} 
		if (database != null) {
			// The database is closed here. Every reader and writer reopens it when it finds it
			// closed.
			database.close();
		}
		super.onBackPressed();

	}

	public void LoadBottomLinesRecord(String fileToLoad){
	    Cursor cursor;
		String query; 
		long mRowId = 1;
		
		// Reads row _id 1 of the named table. The loop copies each row into one ContentValues, and
		// cursorRowToContentValues stores non-blob columns as strings.
		query = "SELECT * FROM " + fileToLoad + " where _id= " + mRowId;
		if (!database.isOpen())  database = this.openOrCreateDatabase(dbName, Context.MODE_PRIVATE , null);
		cursor = database.rawQuery(query, null);
		ContentValues values = new ContentValues();
		if (cursor.moveToFirst()) {
			do {
				DatabaseUtils.cursorRowToContentValues(cursor, values);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Controls are enabled before the fields are filled, and the spinner listeners later
		// adjust the check boxes for lines without a grade.
		EnableControls();

		gradeName1 = (String) values.get("grade1");
		gradeName2 = (String) values.get("grade2");
		gradeName3 = (String) values.get("grade3");
		gradeName4 = (String) values.get("grade4");
		gradeName5 = (String) values.get("grade5");


		line1Grade = (String) values.get("line1grade");
		line2Grade = (String) values.get("line2grade");
		line3Grade = (String) values.get("line3grade");

		
		// The fields are filled with the watcher muted. gradeNames is then updated directly, so
		// the spinners can find the stored line grades below.
		editingInCode = true;

		etGrade1.setText(gradeName1);
		etGrade2.setText(gradeName2);
		etGrade3.setText(gradeName3);
		etGrade4.setText(gradeName4);
		etGrade5.setText(gradeName5);

		editingInCode = false;

		gradeNames.set(1, gradeName1);
		gradeNames.set(2, gradeName2);
		gradeNames.set(3, gradeName3);
		gradeNames.set(4, gradeName4);
		gradeNames.set(5, gradeName5);
		
        // getPosition returns the first matching entry. A blank line grade therefore selects the
        // first blank grade slot.
        int spinnerPosition = adapterG1.getPosition( line1Grade);
        spLine1Grade.setSelection(spinnerPosition);
        int spinnerPosition2 = adapterG2.getPosition( line2Grade);
        spLine2Grade.setSelection(spinnerPosition2);
        int spinnerPosition3 = adapterG3.getPosition( line3Grade);
        spLine3Grade.setSelection(spinnerPosition3);
  		
        
        // A missing or NULL flag column throws on equals. The catch then leaves that flag and any
        // later ones with their previous values.
        try{
			String line1F = (String) values.get("line1full");
			line1Full = line1F.equals("1");
			cbL1.setChecked(line1Full);
			String line2F = (String) values.get("line2full");
			line2Full = line2F.equals("1");
			cbL2.setChecked(line2Full);
			String line3F = (String) values.get("line3full");
			line3Full = line3F.equals("1");
			cbL3.setChecked(line3Full);
        } catch (Exception e){
        	
        }

		
		// Read in the same column order that EnterValuesInDataBase writes, giving 69 entries in
		// the tank*3 + (line-1) layout.
		volumes.clear();
		
		volumes.add((String) values.get("vol1pl1"));
		volumes.add((String) values.get("vol1pl2"));
		volumes.add((String) values.get("vol1pl3"));
		volumes.add((String) values.get("vol2pl1"));
		volumes.add((String) values.get("vol2pl2"));
		volumes.add((String) values.get("vol2pl3"));
		volumes.add((String) values.get("vol3pl1"));
		volumes.add((String) values.get("vol3pl2"));
		volumes.add((String) values.get("vol3pl3"));
		volumes.add((String) values.get("vol4pl1"));
		volumes.add((String) values.get("vol4pl2"));
		volumes.add((String) values.get("vol4pl3"));
		volumes.add((String) values.get("vol5pl1"));
		volumes.add((String) values.get("vol5pl2"));
		volumes.add((String) values.get("vol5pl3"));
		volumes.add((String) values.get("vol6pl1"));
		volumes.add((String) values.get("vol6pl2"));
		volumes.add((String) values.get("vol6pl3"));
		volumes.add((String) values.get("vol7pl1"));
		volumes.add((String) values.get("vol7pl2"));
		volumes.add((String) values.get("vol7pl3"));
		volumes.add((String) values.get("volslpl1"));
		volumes.add((String) values.get("volslpl2"));
		volumes.add((String) values.get("volslpl3"));
		
		volumes.add((String) values.get("vol1cl1"));
		volumes.add((String) values.get("vol1cl2"));
		volumes.add((String) values.get("vol1cl3"));
		volumes.add((String) values.get("vol2cl1"));
		volumes.add((String) values.get("vol2cl2"));
		volumes.add((String) values.get("vol2cl3"));
		volumes.add((String) values.get("vol3cl1"));
		volumes.add((String) values.get("vol3cl2"));
		volumes.add((String) values.get("vol3cl3"));
		volumes.add((String) values.get("vol4cl1"));
		volumes.add((String) values.get("vol4cl2"));
		volumes.add((String) values.get("vol4cl3"));
		volumes.add((String) values.get("vol5cl1"));
		volumes.add((String) values.get("vol5cl2"));
		volumes.add((String) values.get("vol5cl3"));
		volumes.add((String) values.get("vol6cl1"));
		volumes.add((String) values.get("vol6cl2"));
		volumes.add((String) values.get("vol6cl3"));
		volumes.add((String) values.get("vol7cl1"));
		volumes.add((String) values.get("vol7cl2"));
		volumes.add((String) values.get("vol7cl3"));

		volumes.add((String) values.get("vol1sl1"));
		volumes.add((String) values.get("vol1sl2"));
		volumes.add((String) values.get("vol1sl3"));
		volumes.add((String) values.get("vol2sl1"));
		volumes.add((String) values.get("vol2sl2"));
		volumes.add((String) values.get("vol2sl3"));
		volumes.add((String) values.get("vol3sl1"));
		volumes.add((String) values.get("vol3sl2"));
		volumes.add((String) values.get("vol3sl3"));
		volumes.add((String) values.get("vol4sl1"));
		volumes.add((String) values.get("vol4sl2"));
		volumes.add((String) values.get("vol4sl3"));
		volumes.add((String) values.get("vol5sl1"));
		volumes.add((String) values.get("vol5sl2"));
		volumes.add((String) values.get("vol5sl3"));
		volumes.add((String) values.get("vol6sl1"));
		volumes.add((String) values.get("vol6sl2"));
		volumes.add((String) values.get("vol6sl3"));
		volumes.add((String) values.get("vol7sl1"));
		volumes.add((String) values.get("vol7sl2"));
		volumes.add((String) values.get("vol7sl3"));
		volumes.add((String) values.get("volslsl1"));
		volumes.add((String) values.get("volslsl2"));
		volumes.add((String) values.get("volslsl3"));
		
		if (volumes.size()==0){
			for (int i=0;i < 69 ;i++){
				volumes.add("0");
			}
		}

		// Exactly 23 entries, one per tank, in the order of the gradefor columns.
		gradeForEachTank.clear();
		
		gradeForEachTank.add((String) values.get("gradefor1p"));
		gradeForEachTank.add((String) values.get("gradefor2p"));
		gradeForEachTank.add((String) values.get("gradefor3p"));
		gradeForEachTank.add((String) values.get("gradefor4p"));
		gradeForEachTank.add((String) values.get("gradefor5p"));
		gradeForEachTank.add((String) values.get("gradefor6p"));
		gradeForEachTank.add((String) values.get("gradefor7p"));
		gradeForEachTank.add((String) values.get("gradeforsp"));
		
		gradeForEachTank.add((String) values.get("gradefor1c"));
		gradeForEachTank.add((String) values.get("gradefor2c"));
		gradeForEachTank.add((String) values.get("gradefor3c"));
		gradeForEachTank.add((String) values.get("gradefor4c"));
		gradeForEachTank.add((String) values.get("gradefor5c"));
		gradeForEachTank.add((String) values.get("gradefor6c"));
		gradeForEachTank.add((String) values.get("gradefor7c"));
		
		gradeForEachTank.add((String) values.get("gradefor1s"));
		gradeForEachTank.add((String) values.get("gradefor2s"));
		gradeForEachTank.add((String) values.get("gradefor3s"));
		gradeForEachTank.add((String) values.get("gradefor4s"));
		gradeForEachTank.add((String) values.get("gradefor5s"));
		gradeForEachTank.add((String) values.get("gradefor6s"));
		gradeForEachTank.add((String) values.get("gradefor7s"));
		gradeForEachTank.add((String) values.get("gradeforss"));
	
		// For example, "Cargo_OneBLX" is shown as "Filename: Cargo_One".
		String tname = fileToLoad.substring(0, fileToLoad.length()-3);

		tvRecordName.setText("Filename: "+ tname);
		
		CalculateBottomLineDeductions();
	}

	void DisableControls() {
		etGrade1.setEnabled(false); 
		etGrade2.setEnabled(false); 
		etGrade3.setEnabled(false); 
		etGrade4.setEnabled(false); 
		etGrade5.setEnabled(false);
		spLine1Grade.setEnabled(false);
		spLine2Grade.setEnabled(false);
		spLine3Grade.setEnabled(false);  
		cbL1.setEnabled(false);
		cbL2.setEnabled(false);
		cbL3.setEnabled(false);
	
	}
	void EnableControls() {
		etGrade1.setEnabled(true); 
		etGrade2.setEnabled(true); 
		etGrade3.setEnabled(true); 
		etGrade4.setEnabled(true); 
		etGrade5.setEnabled(true); 
		spLine1Grade.setEnabled(true); 
		spLine2Grade.setEnabled(true); 
		spLine3Grade.setEnabled(true); 
		// All three boxes are enabled whatever their line grade. Only the spinner listeners
		// disable a box whose line has no grade.
		cbL1.setEnabled(true); 
		cbL2.setEnabled(true); 
		cbL3.setEnabled(true); 
	}

	
	void CalculateBottomLineDeductions() {
		double line1Total = 0;
		double line2Total = 0;
		double line3Total = 0;
		
		double grade1Total = 0;
		double grade2Total = 0;
		double grade3Total = 0;
		double grade4Total = 0;
		double grade5Total = 0;

		double vtank=0;

		// Before any record is loaded, or after a new entry clears the lists, the method returns
		// and the totals shown stay as they were.
		if (gradeForEachTank.size() == 0) return;
		if (volumes.size() == 0) return;
		

		// Per tank: deduct each line section unless that line is full of the tank's own grade
		for (int i=0;i<23;i++){
			
			// A volume that is missing or not a number sets this tank's first section to 0. In the
			// two sections that follow, an exception skips only that section.
			try{
				if (!(gradeForEachTank.get(i).equals(""))){
					if (line1Full){
						if (line1Grade.equals(gradeForEachTank.get(i))){
							vtank = 0;
						} else {
							vtank = Double.valueOf(volumes.get(i*3));
							vtank = vtank * -1;
						}
					}else{
						vtank = Double.valueOf(volumes.get(i*3));
						vtank = vtank * -1;
					}
				}else {
					vtank = 0;
				}
			} catch(Exception e) { 
				vtank = 0;
			}

			try{
				if (!(gradeForEachTank.get(i).equals(""))){
					if (line2Full){
						if (!line2Grade.equals(gradeForEachTank.get(i))){
							vtank += Double.valueOf(volumes.get((i*3)+1)) * -1;
						}
					}else{
						vtank += Double.valueOf(volumes.get((i*3)+1)) * -1;
					}
				}
			} catch(Exception e) { 
			
			}
			
			try{
				if (!(gradeForEachTank.get(i).equals(""))){

					if (line3Full){
						if (!line3Grade.equals(gradeForEachTank.get(i))){
							vtank += Double.valueOf(volumes.get((i*3)+2)) * -1;
						}
					}else{
						vtank += Double.valueOf(volumes.get((i*3)+2)) * -1;
					}
				}
			} catch(Exception e) { 
			
			}

			// A tank is counted under the first of the five names that equals its grade. If two
			// slots share a name, only the earlier one collects it. Empty names never match.
			if (!gradeName1.equals("") && gradeName1.equals(gradeForEachTank.get(i))){
				grade1Total = grade1Total + vtank;
			}else if (!gradeName2.equals("") && gradeName2.equals(gradeForEachTank.get(i))){
				grade2Total = grade2Total + vtank;
			}else if (!gradeName3.equals("") && gradeName3.equals(gradeForEachTank.get(i))){
				grade3Total = grade3Total + vtank;
			}else if (!gradeName4.equals("") && gradeName4.equals(gradeForEachTank.get(i))){
				grade4Total = grade4Total + vtank;
			}else if (!gradeName5.equals("") && gradeName5.equals(gradeForEachTank.get(i))){
				grade5Total = grade5Total + vtank;
			}
			
		}
		
		for (int i=0;i<23;i++){
			try{
				if (!line1Grade.equals(gradeForEachTank.get(i))){
					line1Total +=  Double.valueOf(volumes.get(i*3));
				}
					
			} catch(Exception e) { 
			
			}
		}
		for (int i=0;i<23;i++){
			try{
				if (!line2Grade.equals(gradeForEachTank.get(i))){
					line2Total +=  Double.valueOf(volumes.get((i*3)+1));
				}
					
			} catch(Exception e) { 
			
			}
		}
		for (int i=0;i<23;i++){
			try{
				if (!line3Grade.equals(gradeForEachTank.get(i))){
					line3Total +=  Double.valueOf(volumes.get((i*3)+2));
				}
					
			} catch(Exception e) { 
			
			}
		}

		
		// Multiplying by 0 or 1 means a line that is not marked full adds nothing below.
		int l1full = line1Full ? 1 : 0 ;
		int l2full = line2Full ? 1 : 0 ;
		int l3full = line3Full ? 1 : 0 ;

		// There is no else between these checks, so a line whose grade equals two grade names adds
		// its total to both.
		if (line1Grade.equals(gradeName1)) grade1Total += (l1full * line1Total);
		if (line2Grade.equals(gradeName1)) grade1Total += (l2full * line2Total);
		if (line3Grade.equals(gradeName1)) grade1Total += (l3full * line3Total);
		
		if (line1Grade.equals(gradeName2)) grade2Total += (l1full * line1Total);
		if (line2Grade.equals(gradeName2)) grade2Total += (l2full * line2Total);
		if (line3Grade.equals(gradeName2)) grade2Total += (l3full * line3Total);
		
		if (line1Grade.equals(gradeName3)) grade3Total += (l1full * line1Total);
		if (line2Grade.equals(gradeName3)) grade3Total += (l2full * line2Total);
		if (line3Grade.equals(gradeName3)) grade3Total += (l3full * line3Total);

		if (line1Grade.equals(gradeName4)) grade4Total += (l1full * line1Total);
		if (line2Grade.equals(gradeName4)) grade4Total += (l2full * line2Total);
		if (line3Grade.equals(gradeName4)) grade4Total += (l3full * line3Total);
		
		if (line1Grade.equals(gradeName5)) grade5Total += (l1full * line1Total);
		if (line2Grade.equals(gradeName5)) grade5Total += (l2full * line2Total);
		if (line3Grade.equals(gradeName5)) grade5Total += (l3full * line3Total);
		
		// Locale.US always gives a decimal point and two decimals. For example, -7.0 is shown as
		// "-7.00".
		tvGrade1.setText(String.format(Locale.US,"%.2f",grade1Total));
		tvGrade2.setText(String.format(Locale.US,"%.2f",grade2Total));
		tvGrade3.setText(String.format(Locale.US,"%.2f",grade3Total));
		tvGrade4.setText(String.format(Locale.US,"%.2f",grade4Total));
		tvGrade5.setText(String.format(Locale.US,"%.2f",grade5Total));

	}

}
