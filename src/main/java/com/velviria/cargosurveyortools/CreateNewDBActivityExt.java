/*
 * Edits per-tank ullage report data in one ship's table in the private SQLite database Ships.db,
 * one tank at a time. onCreate works out the table name and tank layout from the launching intent.
 * It either builds a new table through ShipDataInterface or reads row 1 of an existing one, then
 * derives the tank list, wires the views and shows row 1. Picking another tank in the spinner
 * writes the shown tank back by its tankNo and loads the next row by _id, so spinner order and row
 * ids must agree. Unit buttons convert the values on screen in place and, on the first tank, set
 * the units used for exports. Leaving through back or finish saves the current tank, closes the
 * database and returns the table name, tank count and layout to the caller.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the click listener for all six unit buttons. The shared fields carry the shown tank's
 * values and units between loading, converting and saving.
 */
public class CreateNewDBActivityExt extends Activity implements OnClickListener {

	/**
	 * Values of the requestCode extra: 22 opens an existing table named by the ShipName extra, and
	 * 21 creates a new one from the NumberOfTanks, ShipName and TankConfig extras.
	 */
	static final int REQUEST_CODE_OPEN = 22;
	static final int REQUEST_CODE_SAVE_CREATE = 21;
	Button btnDensity, btnVolume, btnMtrFt, btnTemperature,btnUllage,btnAlfa;
	Spinner spinnertankno,spinnercargotype;
	EditText   txtUllage, txtTemp1, txtTemp2, txtTemp3,
	txtAPIDens, txtAlpha, txtGOV, txtGrade, txtTempOfDensity, txtWater;
	TextView tvTankNumber, tvcurrentTable;
	String dbName = "Ships.db";
	/**
	 * Tank layout text such as "4W + 2C". GenerateNewTankNames parses it, and every saved row
	 * stores it in tankConfig.
	 */
	String TankConfig = "" ;
	SQLiteDatabase database;
	int requestCode = 0;

	// Variables to save on db
	String CargoType = "Products", gRADE = "", tankNo = "1P", numberOfTanks="";
	/**
	 * Column values of the shown tank, kept as the text shown in the controls.
	 * EnterValuesInDataBase refills them from the screen before each save.
	 */
	String tankUllage = "", tkTemp1 = "",
			tkTemp2 = "",tkTemp3="", avTemp = "",
			gOV = "", dEnsity = "",waterDip = "";
	String BblsPrecision,GSVPrecision,MTonsPrecision,LTonsPrecision,VCFPrecision;
	String aLpha ="",ullInnage = "Ullage";
	/**
	 * Indexed by cargo type spinner position, so it must list the same five types in the same
	 * order as R.array.cargo_types; index 4 is Chemicals.
	 */
	String [] CargoTypeList = {"Products","Crude","LubOil","Special Applic","Chemicals"};
	
	/**
	 * Units of the tank on screen. When saving, EnterValuesInDataBase takes them from the button
	 * labels, not from these fields.
	 */
	String densUnit = "d15";
	String distUnit = "Mtrs";
	String volUnit = "M\u00B3";
	String tempUnit = "deg C";
	String alphaUnit = "deg C";
	
	/**
	 * Units chosen while the first tank is shown. The unit toasts say exports convert every tank
	 * to these, and checkUnits converts field values to them.
	 */
	String densUnitFD = "d15";
	String distUnitFD = "Mtrs";
	String volUnitFD = "M\u00B3";
	String tempUnitFD = "deg C";
	String alphaUnitFD = "deg C";
	
	boolean showNotifications = false;
	/**
	 * Stays true until onCreate finishes, so spinner callbacks during setup neither save a tank
	 * nor count a cargo type as chosen by the user.
	 */
	private boolean isStarting = true;

	/**
	 * Static, so the static input filters can read it. While it is true, the ullage filter passes
	 * text set by code unchanged, the grade filter lets multi-character text through, and the tank
	 * spinner listener does nothing.
	 */
	static boolean editingInCode = false;
	TableRow tableRowChem;

	/**
	 * Spinner order of tank names; position p maps to row _id p+1. GenerateNewTankNames replaces
	 * the list object rather than clearing it, so it must run before the tank adapter is built on
	 * it.
	 */
	ArrayList<String> tankNames = new ArrayList<String>(); 
	static InputFilter filter;
	static InputFilter filterGradenames;
	/**
	 * Two-digit form of the Android release, fixed at 45 from Lollipop on. The grade filter
	 * compares it with 44 to choose between Character.isAlphabetic and Character.isLetter.
	 */
	static int APIVersion;

	boolean use1980Tables = false;
	boolean useMetricTables = true;

	String ShipName = "shipname";
	private String tempForDensity;
	private boolean CargoTypeIsChemical = false;
	/**
	 * Set or cleared only while 1P is shown. When true, the other tanks lock the cargo type to
	 * Chemicals and the density unit to "density".
	 */
	private boolean CargoTypeFirstTankIsChemical = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the activity returns before setContentView, leaving an empty screen and
		// no open database.
		if (extras == null)	return;
		setContentView(R.layout.tankdetails);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			APIVersion = 45;
		}
		else{
			// Strips the dots and keeps the first two digits, so release "4.4.2" becomes "442" and
			// then 44.
			APIVersion = Integer.valueOf(android.os.Build.VERSION.RELEASE.replace(".", "").substring(0,2));
		}
		if (extras.containsKey("requestCode")) {
			requestCode = extras.getInt("requestCode");
		}
		// A new table takes its UTX-suffixed name and tank names straight from the intent, before
		// the database is opened.
		if (requestCode == REQUEST_CODE_SAVE_CREATE) {
			numberOfTanks = extras.getString("NumberOfTanks");
			ShipName = extras.getString("ShipName") + "UTX"; //Add UTX at the end for the table name
			TankConfig = extras.getString("TankConfig");
			GenerateNewTankNames();
		}

		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

		// For an existing table the layout is known only after LoadTable reads row 1, so
		// GenerateNewTankNames must run after it.
		if (requestCode == REQUEST_CODE_OPEN) {
			ShipName = extras.getString("ShipName");
			LoadTable();
			GenerateNewTankNames();
		}

		spinnertankno = (Spinner) findViewById(R.id.spTankNo);
		spinnercargotype = (Spinner) findViewById(R.id.spCargoType);
		tvcurrentTable = (TextView) findViewById(R.id.tvcurrentTable);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;

		// Slides the table name label from the right edge to past the left edge, a distance of
		// twice the screen width, every 10 seconds and without end.
		TranslateAnimation anim = new TranslateAnimation(width,-1*width, 0, 0);
		anim.setDuration(10000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		((TextView)findViewById(R.id.tvcurrentTable)).startAnimation(anim);
		tvTankNumber = (TextView)findViewById(R.id.tvTankNumber);
		txtUllage = (EditText)findViewById(R.id.txtUllage);
		txtTemp1 = (EditText)findViewById(R.id.txtTemp1);
		txtTemp2 = (EditText)findViewById(R.id.txtTemp2);
		txtTemp3 = (EditText)findViewById(R.id.txtTemp3);
		txtAPIDens = (EditText)findViewById(R.id.txtAPIDens);
		txtTempOfDensity = (EditText)findViewById(R.id.txtTempOfDensity);
		txtGOV = (EditText)findViewById(R.id.txtGOV);
		txtGrade = (EditText)findViewById(R.id.txtGrade);
		txtAlpha = (EditText)findViewById(R.id.txtAlpha);
		txtWater = (EditText)findViewById(R.id.txtWater);
		btnDensity = (Button)findViewById(R.id.btnDensity);
		// Every unit button routes to onClick, which picks the handler by view id.
		btnDensity.setOnClickListener(this);
		btnMtrFt = (Button)findViewById(R.id.btnMtrFt);
		btnMtrFt.setOnClickListener(this);
		btnUllage = (Button)findViewById(R.id.btnUllage);
		btnUllage.setOnClickListener(this);
		btnTemperature = (Button)findViewById(R.id.btnTemperature);
		btnTemperature.setOnClickListener(this);
		btnVolume = (Button)findViewById(R.id.btnVolume);
		btnVolume.setOnClickListener(this);
		btnAlfa = (Button)findViewById(R.id.btnAlfa);
		btnAlfa.setOnClickListener(this);
		tableRowChem = (TableRow) findViewById(R.id.tableRowChem);

		tvTankNumber.setText(tankNo);
		setTitle("Tank Details Editor - " + tankNo);

		// Creating a spinner for the cargo types
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cargo_types,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnercargotype.setAdapter(adapter);
		spinnercargotype.setOnItemSelectedListener(new MyOnItemSelectedListenerCT());
		// Shows the cargo type known so far: Products, unless LoadTable read another from row 1.
		int spinnerPosition = adapter.getPosition(CargoType);
		spinnercargotype.setSelection(spinnerPosition);

		// creating a spinner for the tank numbers
		ArrayAdapter<String> adapterTanks = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tankNames);
		adapterTanks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnertankno.setAdapter(adapterTanks);
		spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
		// Starts on 1P to match the initial tankNo, so the tank listener does not treat this
		// selection as a switch.
		spinnerPosition = adapterTanks.getPosition("1P");
		spinnertankno.setSelection(spinnerPosition);

		// Ullage filter. With editingInCode set, it accepts the text unchanged. A single typed
		// character is kept if it is a digit, comma or point and dropped otherwise, and an empty
		// source, as in a deletion, passes. Any longer insertion, such as a paste, is dropped,
		// which is why code sets converted ullages with editingInCode true.
		filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if(editingInCode) return source;
				if (source.length() < 2) {
					for (int i = start; i < end; i++) {
						if (source.charAt(i) == ',') return ",";
						if (source.charAt(i) == '.')return ".";
						if (!(Character.isDigit(source.charAt(i)))) return "";
					}
				}
				else if (source.length() > 1 && !editingInCode) return "";
				return null;
			}
		};
		txtUllage.setFilters(new InputFilter[] { filter});

		// Grade filter. A single character must be a letter or a digit, so commas, points and
		// symbols are dropped even when code sets the text. Longer inserts are dropped unless
		// editingInCode is set, and the LengthFilter below caps grades at nine characters.
		filterGradenames = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if(source.length()  < 2){
					for (int i = start; i < end; i++) {
						if (source.charAt(i) == ',') return "";
						if (source.charAt(i) == '.') return"";
						if(APIVersion >= 44){
							if (!(Character.isDigit(source.charAt(i)) || Character.isAlphabetic(source.charAt(i)))) return "";
						}
						else{
							if (!(Character.isDigit(source.charAt(i)) || Character.isLetter(source.charAt(i)))) return "";
						}
					}
				}
				else if (source.length() > 1 && !editingInCode) return "";
				return null;
			}
		};
		txtGrade.setFilters(new InputFilter[] {  filterGradenames,new InputFilter.LengthFilter(9) });

		// Preferences are read before the table template is created, so showNotifications is known
		// if creation fails.
		checkPreferences();

		// A result of 1 from CreateTableTemplate counts as failure. The overridden finish still
		// saves the screen and returns the intent values to the caller.
		if(ShipDataInterface.CreateTableTemplate(this,database,tankNames, numberOfTanks,ShipName,TankConfig) == 1){
			if (showNotifications) Toast.makeText(getBaseContext(), "Failed to create database", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Row _id 1 holds the first tank in tankNames, the one the tank spinner starts on.
		UpdateScreenwithData(1);
		String tableNameForDisplaying = ShipName;
		tableNameForDisplaying = "Filename: " + tableNameForDisplaying.substring(0, tableNameForDisplaying.length()-3); //Remove the "UTX" from the read table name
		tvcurrentTable.setText(tableNameForDisplaying);
		// From here on, spinner callbacks may save and switch tanks.
		isStarting = false;
	}

	/**
	 * Keeps precisions as strings, defaulting to 4, 3, 3, 2 and 0 decimals for VCF, GSV, metric
	 * tons, long tons and barrels. Stored values other than "0" and "1" leave use1980Tables and
	 * useMetricTables as they were.
	 */
	private void checkPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		VCFPrecision = prefs.getString("vcfPrecision", "4");
		GSVPrecision = prefs.getString("gsvPrecision", "3");
		MTonsPrecision = prefs.getString("mtonsPrecision", "3");
		LTonsPrecision = prefs.getString("ltonsPrecision", "2");
		BblsPrecision = prefs.getString("bblsPrecision", "0");
		showNotifications = prefs.getBoolean("showNotifications",false);
		final String selected1980Tables = prefs.getString("useTables1980", "0");
		if (selected1980Tables.equals("1")) use1980Tables = true;
		else if (selected1980Tables.equals("0")) use1980Tables = false;
		// Negative API can be typed only with the 2004 tables; the 1980 tables or d15 get an
		// unsigned decimal keyboard. With the 2004 tables, the chemical "density" unit matches
		// neither branch and keeps its current input type.
		if(!use1980Tables && densUnit.equals("API")){
			txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		else if(use1980Tables || densUnit.equals("d15")){
			txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		String useMetricTablesStr = prefs.getString("useMetricSystem", "1");
		if (useMetricTablesStr.equals("1")) useMetricTables = true;
		if (useMetricTablesStr.equals("0")) useMetricTables = false;
		// Ft,in ullages get a text keyboard without suggestions, and metres get a decimal
		// keyboard. Any other distUnit value leaves the button and field alone.
		if(distUnit.equals("Mtrs") || distUnit.equals("Ft,in")){
			btnMtrFt.setText(distUnit);
			txtUllage.setHint(distUnit);
			if(distUnit.equals("Mtrs")){
				txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else if(distUnit.equals("Ft,in")){
				txtUllage.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}
	}

	/**
	 * Loads the row whose _id is tankid into the fields and controls. editingInCode stays true
	 * while the controls are filled, so the input filters accept the stored text and the spinner
	 * listeners ignore the changes.
	 */
	private void UpdateScreenwithData(int tankid)
	{
		//update screen's controls with the data-base filed of the current selected number of tank
		String SQLCommand = "select * from " + quoteIdentifier(ShipName)
				+ " where _id = ?";
		Cursor cursor = database.rawQuery(SQLCommand, new String[] { String.valueOf(tankid) });
		ContentValues values = new ContentValues();
		if (cursor.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(cursor, values);
		}

		cursor.close();

		// Reset data read from db to screen controls
		gRADE = (String) values.get("gRADE");
		numberOfTanks = (String) values.get("numberOfTanks");
		tankUllage = (String) values.get("tankUllage");
		tkTemp1 = (String) values.get("tkTemp1");
		tkTemp2 = (String) values.get("tkTemp2");
		tkTemp3 = (String) values.get("tkTemp3");
		gOV = (String) values.get("gOV");
		gRADE = (String) values.get("gRADE");
		CargoType = (String) values.get("cargoType");
		aLpha = (String) values.get("aLpha");
		ullInnage = (String) values.get("ullInnage");
		// A null cargo type falls back to Products, so the spinner lookup below always has a value
		// to compare.
		if (CargoType == null) CargoType = "Products";
		dEnsity = (String) values.get("dEnsity");
		tempForDensity =  (String) values.get("tempForDens");

		editingInCode = true;

		// Tank 1 may always change the cargo type. Other tanks are locked to Chemicals, spinner
		// position 4, while the first tank is chemical.
		if(tankid==1){
			spinnercargotype.setEnabled(true);
		}else{
			if(CargoTypeFirstTankIsChemical)
			{
				spinnercargotype.setEnabled(false);
				spinnercargotype.setSelection(4);
			}
			else{
				spinnercargotype.setEnabled(true);	
			}
		}

		txtUllage.setText(tankUllage);
		txtTemp1.setText(tkTemp1);
		txtTemp2.setText(tkTemp2);
		txtTemp3.setText(tkTemp3);
		txtGOV.setText(gOV);
		txtAPIDens.setText(dEnsity);
		txtTempOfDensity.setText(tempForDensity);
		txtGrade.setText(gRADE);
		txtWater.setText((String) values.get("waterDip"));
		txtAlpha.setText(aLpha);
		btnUllage.setText(ullInnage);

		// An empty stored unit keeps the unit already in use. The ASCII "M3" is shown as M³ so it
		// matches the labels setVolumeUnit toggles between.
		String tempString = (String) values.get("volUnit");
		if (!tempString.equals("")){
			volUnit = tempString;
			// Units loaded while 1P is shown become the first-tank units.
			if(tankNo.equals("1P")){
				volUnitFD = tempString;
			}
			if (volUnit.equals("M3")){
				volUnit = "M\u00B3";
			}
			btnVolume.setText(volUnit);
			txtGOV.setHint("GOV-" + volUnit);
			txtWater.setHint(volUnit);
		}

		tempString = (String) values.get("tempUnit");
		if (!tempString.equals("")){
			tempUnit = tempString;
			if(tankNo.equals("1P")){
				tempUnitFD = tempString;
			}
			btnTemperature.setText(tempUnit);
		}

		tempString = (String) values.get("alphaUnit");
		if (!tempString.equals("")){
			alphaUnit = tempString;
			if(tankNo.equals("1P")){
				alphaUnitFD = tempString;
			}
			btnAlfa.setText(alphaUnit);
			txtAlpha.setHint(alphaUnit);
		}

		tempString = (String) values.get("densUnit");
		if (!tempString.equals("")){
			densUnit = tempString;
			if(tankNo.equals("1P")){
				densUnitFD = tempString;
			}
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
		}
		else{
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
		}
		
		// A chemical first tank overrides any stored density unit and disables the density button
		// for every tank it loads.
		if(CargoTypeFirstTankIsChemical){
			densUnit = "density";
			densUnitFD = densUnit;
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
			btnDensity.setEnabled(false);
		}
		
		

		tempString = (String) values.get("distUnit");
		// Only Ft,in and Mtrs are taken from the row; any other stored distance unit, empty
		// included, keeps the current one.
		if (tempString.equals("Ft,in") || tempString.equals("Mtrs")){
			distUnit = tempString;
			if(tankNo.equals("1P")){
				distUnitFD = tempString;
			}
			btnMtrFt.setText(distUnit);
			txtUllage.setHint(distUnit);
			if(distUnit.equals("Ft,in")){
				txtUllage.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
			else if(distUnit.equals("Mtrs")){
				txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

		}
		String tankNumber = (String) values.get("tankNo");

		// Gives, for example, "Tank Editor - 2C:SI Metric/2004".
		this.setTitle("Tank Editor - " + tankNumber +":"+ (useMetricTables ? "SI Metric" : "Imperial") + "/" + (use1980Tables ? "1980" : "2004"));

		Spinner spinner = (Spinner) findViewById(R.id.spCargoType);

		// Matches CargoType to a spinner position through CargoTypeList. A type not in the list
		// leaves the selection as it was.
		for(int i=0;i<5;i++){
			if(CargoType.equals(CargoTypeList[i])){
				spinner.setSelection(i);
				break;
			}
		}
		editingInCode = false;
	}

	/**
	 * Saves the shown tank, then loads the one picked. It acts only after startup, outside code
	 * edits, and when the pick differs from tankNo.
	 */
	class MyOnItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			if(!(tankNo.equals(parent.getItemAtPosition(pos).toString())) && !isStarting && !editingInCode){
				//Save the current data on table
				EnterValuesInDataBase();
				if (showNotifications) Toast.makeText(parent.getContext(), parent.getItemAtPosition(pos).toString() + " Selected" , Toast.LENGTH_SHORT).show();
				tankNo = parent.getItemAtPosition(pos).toString();
				editingInCode = true;
				tvTankNumber.setText(tankNo);
				// Tanks L1 to L3 accept a signed GOV, so negative volumes can be typed there.
				if(tankNo.equals("L1") || tankNo.equals("L2") || tankNo.equals("L3")){
					txtGOV.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				else{
					txtGOV.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				editingInCode = false;
				// Spinner position p is row _id p+1, so the fifth name, at position 4, loads _id
				// 5.
				UpdateScreenwithData(pos+1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Runs on every selection, including those made by code. The chemical row and the density unit
	 * therefore follow the shown type even when nothing is written.
	 */
	class MyOnItemSelectedListenerCT implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// Only a type the user really changed on 1P is written to every row.
			boolean typeChosen = !(CargoType.equals(parent.getItemAtPosition(pos).toString())) && !isStarting && !editingInCode;
			if(typeChosen){
				if (showNotifications) Toast.makeText(parent.getContext(), parent.getItemAtPosition(pos).toString() + " Selected" , Toast.LENGTH_SHORT).show();
				CargoType = parent.getItemAtPosition(pos).toString();

			}
			// Chemicals picked on 1P marks the first tank chemical and, when the user chose it,
			// writes the type to the cargoType column of every row. On other tanks, the chemical
			// row and the forced density unit appear only if 1P is already chemical.
			if(CargoType.equals("Chemicals"))
			{
				if(tankNo.equals("1P")){
					CargoTypeFirstTankIsChemical = true;
					if (typeChosen) ShipDataInterface.batchUpdateUllageReportData(CreateNewDBActivityExt.this, database, ShipName, "cargoType", CargoType);
				}
				if(CargoTypeFirstTankIsChemical){
					tableRowChem.setVisibility(View.VISIBLE);
					CargoTypeIsChemical = true;
					txtAPIDens.setHint("density");
					densUnit = "density";
					densUnitFD = "density";
					txtAPIDens.setHint("density");
					btnDensity.setText("density");
					btnDensity.setEnabled(false);
				}
			}
			else{
				// Any other type hides the chemical row. On 1P it also clears the chemical flag
				// and, when the user chose it, writes the type to every row; a forced "density"
				// unit goes back to d15.
				tableRowChem.setVisibility(View.GONE);
				if(tankNo.equals("1P")){
					CargoTypeFirstTankIsChemical = false;
					if (typeChosen) ShipDataInterface.batchUpdateUllageReportData(CreateNewDBActivityExt.this, database, ShipName, "cargoType", CargoType);
				}
				CargoTypeIsChemical = false;
				if(densUnit.equals("density")){
					densUnit = "d15";
					densUnitFD = "d15";
				}
				btnDensity.setText(densUnit);
				txtAPIDens.setHint(densUnit);
				btnDensity.setEnabled(true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	@Override
	public void onBackPressed() {
		EnterValuesInDataBase();
		if(database != null){ 
			if(database.isOpen()){
				database.close();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnDensity:
			setDensityUnit();
			break;
		case R.id.btnVolume:
			setVolumeUnit();
			break;
		case R.id.btnMtrFt:
			setDistUnit();
			break;
		case R.id.btnTemperature:
			setTempUnit();
			break;
		case R.id.btnAlfa:
			setAlphaUnit();
			break;
		case R.id.btnUllage:
			setUllageUnit();
			break;
		}
	}

	/**
	 * Toggles between Ullage and Innage by the button label. Only the label and ullInnage change;
	 * the ullage value is not converted.
	 */
	private void setUllageUnit() {
		if (btnUllage.getText().toString().equals("Ullage"))
			ullInnage = "Innage";
		else if (btnUllage.getText().toString().equals("Innage"))
			ullInnage = "Ullage";
		btnUllage.setText(ullInnage);
	}

	/**
	 * Toggles between d15 and API and converts the shown density using the tank's alpha and cargo
	 * type. The chemical "density" unit matches neither branch and is left alone. A failed parse
	 * or conversion is swallowed and the text stays as typed, while the unit still toggles.
	 */
	private void setDensityUnit() {
		if(densUnit.equals("d15")){
			densUnit = "API" ;
			btnDensity.setText("API");
			txtAPIDens.setHint("API");

			if(!use1980Tables && densUnit.equals("API")){
				txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else if(use1980Tables || densUnit.equals("d15")){
				txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			double alpha = 0, api = 0;
			String strVal = txtAPIDens.getText().toString();
			if(strVal.length() > 0){
				// A lone point or minus sign is not a number, so conversion is skipped.
				if(!strVal.equals(".") && !strVal.equals("-")){
					strVal = "";
					strVal = txtAlpha.getText().toString();
					// An alpha of "" or "." counts as 0. An alpha per deg C is divided by 1.8 to
					// give one per deg F, so 0.0009 is passed as "0.000500".
					if(strVal.equals("") || strVal.equals(".")){strVal= "0";}
					try{
						alpha = Double.valueOf(strVal.replace(",", "."));
						if(alphaUnit.equals("deg C")){
							alpha = alpha/1.8;
						}
						strVal = String.format(Locale.US,"%1.6f",alpha);
						api = Double.valueOf(txtAPIDens.getText().toString().replace(",", "."));
						// A negative density is clamped to 0 before conversion.
						if(api < 0) api = 0;
						api = QuantityCalculations.convertDenstoAPI(getBaseContext(), api, CargoType, strVal);
						// API is shown with two decimals; d15, further down, is shown with one.
						txtAPIDens.setText(String.format(Locale.US,"%1.2f",api));
					}catch (Exception e) {}
				}
			}
		}else if(densUnit.equals("API")){
			densUnit = "d15";
			btnDensity.setText("d15");
			txtAPIDens.setHint("d15");
			// A d15 density is entered without a sign, so the keyboard drops the signed flag.
			txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			double alpha = 0, api = 0;
			String strVal = txtAPIDens.getText().toString();
			if(strVal.length() > 0){
				if(!strVal.equals(".") && !strVal.equals("-")){
					strVal = "";
					strVal = txtAlpha.getText().toString();
					if(strVal.equals("") || strVal.equals(".")){strVal= "0";}
					try{
						alpha = Double.valueOf(strVal.replace(",", "."));
						if(alphaUnit.equals("deg C")){
							alpha = alpha/1.8;
						}
						strVal = String.format(Locale.US,"%1.6f",alpha);
						api = Double.valueOf(txtAPIDens.getText().toString().replace(",", "."));
						api = QuantityCalculations.convertAPItoDens(getBaseContext(), api, CargoType, strVal);
						txtAPIDens.setText(String.format(Locale.US,"%1.1f",api));
					}catch (Exception e) {}
				}
			}
		}
		// Only the first name in tankNames sets the export unit. That is 1P when there are wing
		// tanks and SlP otherwise.
		if(tankNo.equals(tankNames.get(0))){
			densUnitFD = densUnit;	
			Toast.makeText(this, "All densities will be converted to " + densUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles between M³ and Bbls, then converts GOV and water in the new direction. Commas are
	 * stripped from the text sent to and returned by the QuantityCalculations converters, and
	 * empty or "." fields stay untouched.
	 */
	private void setVolumeUnit() {
		if (volUnit.equals("M\u00B3")) {
			btnVolume.setText("Bbls");
			volUnit = "Bbls";
			txtGOV.setHint("GOV-Bbls");
			txtWater.setHint("Bbls");
		}
		else if (volUnit.equals("Bbls")) {
			btnVolume.setText("M\u00B3");
			volUnit = "M\u00B3";
			txtGOV.setHint("GOV-M\u00B3");
			txtWater.setHint("M\u00B3");
		}
		String strval = txtGOV.getText().toString();
		if(strval.length() > 0){
			if(!strval.equals(".")){
				if(volUnit.equals("M\u00B3")){txtGOV.setText(QuantityCalculations.changeBblsToM3(txtGOV.getText().toString().replace(",", "")).replace(",", ""));}
				else if (volUnit.equals("Bbls")){txtGOV.setText(QuantityCalculations.changeM3ToBbls(txtGOV.getText().toString().replace(",", "")).replace(",", ""));}
			}
		}
		strval = txtWater.getText().toString();
		if(strval.length() > 0){
			if(!strval.equals(".")){
				if(volUnit.equals("M\u00B3")){txtWater.setText(QuantityCalculations.changeBblsToM3(txtWater.getText().toString().replace(",", "")).replace(",", ""));}
				else if (volUnit.equals("Bbls")){txtWater.setText(QuantityCalculations.changeM3ToBbls(txtWater.getText().toString().replace(",", "")).replace(",", ""));}
			}

		}
		if(tankNo.equals(tankNames.get(0))){
			volUnitFD = volUnit;
			Toast.makeText(this, "All volumes will be converted to " + volUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After the toggle, converts the three tank temperatures and the density temperature. Going to
	 * deg F uses t*1.8+32, so 15 becomes 59.00; going back uses (t-32)/1.8, so 59 becomes 15.00.
	 * Empty, "." and "-" fields are skipped, and a comma decimal is read as a point.
	 */
	private void setTempUnit() {
		if (tempUnit.equals("deg C")) {
			tempUnit = "deg F";
			btnTemperature.setText("deg F");
		}
		else if (tempUnit.equals("deg F")) {
			tempUnit = "deg C";
			btnTemperature.setText("deg C");
		}
		String txt;
		txt = txtTemp1.getText().toString();
		if(txt.length() > 0 && !txt.equals(".") && !txt.equals("-")){
			double temp = Double.valueOf(txtTemp1.getText().toString().replace(",", "."));
			if(tempUnit.equals("deg F")){
				temp = temp*1.8 + 32;
				txtTemp1.setText(String.format(Locale.US,"%.2f", temp));
			}
			else if(tempUnit.equals("deg C")){
				temp = (temp - 32)/1.8;
				txtTemp1.setText(String.format(Locale.US,"%.2f", temp));
			}
		}
		txt = txtTemp2.getText().toString();
		if(txt.length() > 0 && !txt.equals(".") && !txt.equals("-")){
			double temp = Double.valueOf(txtTemp2.getText().toString().replace(",", "."));
			if(tempUnit.equals("deg F")){
				temp = temp*1.8 + 32;
				txtTemp2.setText(String.format(Locale.US,"%.2f", temp));
			}
			else if(tempUnit.equals("deg C")){
				temp = (temp - 32)/1.8;
				txtTemp2.setText(String.format(Locale.US,"%.2f", temp));
			}
		}
		txt = txtTemp3.getText().toString();
		if(txt.length() > 0 && !txt.equals(".") && !txt.equals("-")){
			double temp = Double.valueOf(txtTemp3.getText().toString().replace(",", "."));
			if(tempUnit.equals("deg F")){
				temp = temp*1.8 + 32;
				txtTemp3.setText(String.format(Locale.US,"%.2f", temp));
			}
			else if(tempUnit.equals("deg C")){
				temp = (temp - 32)/1.8;
				txtTemp3.setText(String.format(Locale.US,"%.2f", temp));
			}
		}
		txt = txtTempOfDensity.getText().toString();
		if(txt.length() > 0 && !txt.equals(".") && !txt.equals("-")){
			double temp = Double.valueOf(txtTempOfDensity.getText().toString().replace(",", "."));
			if(tempUnit.equals("deg F")){
				temp = temp*1.8 + 32;
				txtTempOfDensity.setText(String.format(Locale.US,"%.2f", temp));
			}
			else if(tempUnit.equals("deg C")){
				temp = (temp - 32)/1.8;
				txtTempOfDensity.setText(String.format(Locale.US,"%.2f", temp));
			}
		}

		if(tankNo.equals(tankNames.get(0))){
			tempUnitFD = tempUnit;
			Toast.makeText(this, "All temperatures will be converted to " + tempUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Alpha is a per-degree coefficient, so the deg F value is the deg C value divided by 1.8:
	 * 0.0009 per deg C becomes 0.000500000 per deg F, and multiplying by 1.8 converts it back.
	 * Empty or unparsable text throws an exception that is swallowed, leaving the field as it was.
	 */
	private void setAlphaUnit() {
		if (alphaUnit.equals("deg C")) {
			alphaUnit = "deg F";
			btnAlfa.setText("deg F");
			txtAlpha.setHint("/deg F");
		}
		else if (alphaUnit.equals("deg F")) {
			alphaUnit = "deg C";
			btnAlfa.setText("deg C");
			txtAlpha.setHint("/deg C");
		}
		double temp =0;
		try
		{
			temp = Double.valueOf(txtAlpha.getText().toString().replace(",", "."));
			if(alphaUnit.equals("deg F")){
				temp = temp/1.8;
				txtAlpha.setText(String.format(Locale.US,"%.9f", temp));
			}
			if(alphaUnit.equals("deg C")){
				temp = temp*1.8;
				txtAlpha.setText(String.format(Locale.US,"%.9f", temp));
			}
		}catch(Exception ex){}

		if(tankNo.equals(tankNames.get(0))){
			alphaUnitFD = alphaUnit;
			Toast.makeText(this, "All alfas will be converted to " + alphaUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * editingInCode stays true around setText so the ullage filter accepts the multi-character
	 * converted value. The input type then follows the new unit.
	 */
	private void setDistUnit() {
		if (distUnit.equals("Ft,in")) {
			distUnit = "Mtrs";
			btnMtrFt.setText("Mtrs");
			txtUllage.setHint("Mtrs");
			editingInCode = true;
			txtUllage.setText(QuantityCalculations.changeFeetToMtrs(txtUllage.getText().toString()));
			txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editingInCode = false;
		}
		else if (distUnit.equals("Mtrs")) {
			distUnit = "Ft,in";
			btnMtrFt.setText("Ft,in");
			txtUllage.setHint("Ft,in");
			editingInCode = true;
			txtUllage.setText(QuantityCalculations.changeMtrsToFeet(txtUllage.getText().toString()));
			txtUllage.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editingInCode = false;
		}
		if(tankNo.equals(tankNames.get(0))){
			distUnitFD = distUnit;
			Toast.makeText(this, "All ullages will be converted to " + distUnit + " when exporting to pdf, image or csv file.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Converts the current field values, not the controls, to the first-tank units wherever the
	 * two differ, then sets each unit field to its first-tank unit. Density is skipped for
	 * chemicals, and empty values are not converted.
	 */
	private void checkUnits() {
		if(!densUnit.equals(densUnitFD) && !CargoTypeIsChemical){
			double alpha = 0;
			String strVal = "";
			try{
				// The alpha passed to the density converters is per deg F, as in setDensityUnit.
				// If aLpha does not parse, strVal stays empty.
				alpha = Double.valueOf(aLpha);
				if(alphaUnit.equals("deg C")){
					alpha = alpha/1.8;
				}
				strVal = String.format(Locale.US,"%1.6f",alpha);
			}catch (Exception e) {}
			
			if(densUnit.equals("d15") && !dEnsity.equals("")){
				dEnsity = String.format(Locale.getDefault(),"%1.1f",QuantityCalculations.convertAPItoDens(getBaseContext(), Double.valueOf(dEnsity), CargoType, strVal));
			}
			else if(densUnit.equals("API") && !dEnsity.equals("")){
				// The 2004 tables convert through convertDenstoAPI; the 1980 tables use
				// ConvertDensitytoAPI and divide its result by 10.
				if (!use1980Tables){
					dEnsity = String.format(Locale.getDefault(),"%1.2f", QuantityCalculations.convertDenstoAPI(getBaseContext(),Double.valueOf(dEnsity), CargoType, strVal));
				}
				else{
					dEnsity = String.format(Locale.getDefault(),"%1.2f", QuantityCalculations.ConvertDensitytoAPI(getBaseContext(),Float.valueOf(dEnsity))/10.0);
				}
			}
			densUnit = densUnitFD;
		}
		if(!tempUnit.equals(tempUnitFD)){
			if(tempUnit.equals("deg F")){
				if(!tkTemp1.equals("")){
					tkTemp1 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertFtoC(Double.valueOf(tkTemp1)));
				}
				if(!tkTemp2.equals("")){
					tkTemp2 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertFtoC(Double.valueOf(tkTemp2)));
				}
				if(!tkTemp3.equals("")){
					tkTemp2 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertFtoC(Double.valueOf(tkTemp2)));
				}
			}
			else if(tempUnit.equals("deg C")){
				if(!tkTemp1.equals("")){
					tkTemp1 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertCtoF(Double.valueOf(tkTemp1)));
				}
				if(!tkTemp2.equals("")){
					tkTemp2 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertCtoF(Double.valueOf(tkTemp2)));
				}
				if(!tkTemp3.equals("")){
					tkTemp2 = String.format(Locale.getDefault(),"%1.2f",QuantityCalculations.convertCtoF(Double.valueOf(tkTemp2)));
				}
			}
			tempUnit = tempUnitFD;
		}
		if(!alphaUnit.equals(alphaUnitFD)){
			// A failed alpha parse clears aLpha instead of keeping the text.
			if(alphaUnit.equals("deg F") && !aLpha.equals("")){
				try
				{
					double alpha = Double.valueOf(aLpha);
					alpha = alpha/1.8;
					aLpha = String.format(Locale.US,"%.9f", alpha);
				}catch(Exception ex){aLpha="";}
			}
			else if(alphaUnit.equals("deg C") && !aLpha.equals("")){
				try
				{
					double alpha= Double.valueOf(aLpha);
					alpha = alpha*1.8;
					aLpha = String.format(Locale.US,"%.9f", alpha);
				}catch(Exception ex){aLpha="";}
			}
			alphaUnit = alphaUnitFD;
		}
		if(!volUnit.equals(volUnitFD)){
			if(volUnit.equals("Bbls") && !gOV.equals("")){
				gOV = String.format(Locale.US,"%.3f", Double.valueOf(QuantityCalculations.changeM3ToBbls(gOV).replace(",", "") ));
			}
			else if (volUnit.equals("M\u00B3") && !gOV.equals("")){
				gOV = String.format(Locale.US,"%.0f", Double.valueOf(QuantityCalculations.changeBblsToM3(gOV).replace(",", "")));
			}
			volUnit = volUnitFD;
		}
		// Ullage text goes through the QuantityCalculations feet and metre converters, as
		// setDistUnit does on screen.
		if(!distUnit.equals(distUnitFD)){
			if(distUnit.equals("Ft,in") && !tankUllage.equals("")){
				tankUllage = QuantityCalculations.changeFeetToMtrs(tankUllage);
			}
			else if (distUnit.equals("Mtrs") && !tankUllage.equals("")){
				tankUllage = QuantityCalculations.changeMtrsToFeet(tankUllage);
			}
			distUnit = distUnitFD;
		}
	}

	/**
	 * Preferences are read again on resume and on pause, so precisions, table choice and
	 * notifications follow changes made in the settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkPreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		checkPreferences();
	}

	/**
	 * Copies every control into the fields, takes the units from the button labels and the average
	 * temperature from QuantityCalculations. It then updates the row whose tankNo column equals
	 * the shown tank. Nothing is inserted, so a tank without a row is not saved and the update
	 * count is 0.
	 */
	private void EnterValuesInDataBase() {
		//Update table with the values from the controls on the screen
		tankNo  = tvTankNumber.getText().toString();
		tankUllage = txtUllage.getText().toString();
		gOV = txtGOV.getText().toString();
		gRADE = txtGrade.getText().toString();
		dEnsity = txtAPIDens.getText().toString();
		tempForDensity = txtTempOfDensity.getText().toString();
		tkTemp1 = txtTemp1.getText().toString();
		tkTemp2 = txtTemp2.getText().toString();
		tkTemp3 = txtTemp3.getText().toString();
		aLpha = txtAlpha.getText().toString();
		waterDip = txtWater.getText().toString();
		densUnit = btnDensity.getText().toString();
		volUnit = btnVolume.getText().toString();
		tempUnit = btnTemperature.getText().toString();
		alphaUnit = btnAlfa.getText().toString();
		distUnit = btnMtrFt.getText().toString();
		avTemp = QuantityCalculations.calculateAvTemp(tkTemp1, tkTemp2, tkTemp3);

		ContentValues values = new ContentValues();
		values.put("cargoType",CargoType);
		values.put("gRADE",gRADE);
		values.put("numberOfTanks",numberOfTanks);
		values.put("tankNo",tankNo);
		values.put("tankUllage",tankUllage);
		values.put("tkTemp1",tkTemp1);
		values.put("tkTemp2",tkTemp2);
		values.put("tkTemp3",tkTemp3);
		values.put("avTemp",avTemp);
		values.put("gOV",gOV);
		values.put("dEnsity",dEnsity);
		values.put("tempForDens", tempForDensity);
		values.put("waterDip",waterDip);
		values.put("aLpha",aLpha);
		values.put("densUnit",densUnit);
		values.put("tempUnit",tempUnit);
		values.put("volUnit",volUnit);
		values.put("distUnit",distUnit);
		values.put("alphaUnit",alphaUnit);
		values.put("ullInnage",ullInnage);
		values.put("tankConfig",TankConfig);

		String tableName = quoteIdentifier(ShipName);
		//Update the database
		if (database == null)database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		if(!database.isOpen())database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

		if (database!=null){
			String [] Args = { tankNo };
			String whereClause = "tankNo = ?";
			int idUpdate = database.update (tableName,values, whereClause, Args);
			if (showNotifications) {
				Toast.makeText(getBaseContext(), Integer.toString(idUpdate) + " Row updated", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Back presses and the failed-creation path in onCreate both end here. The result carries the
	 * table name with its UTX suffix, the tank count and the layout.
	 */
	@Override
	public void finish() {
		//Save the current tank and return the table details to the caller

		EnterValuesInDataBase();

		Intent i = new Intent();
		i.putExtra("ShipName", ShipName);
		i.putExtra("NumberOfTanks", numberOfTanks);
		i.putExtra("TankConfig", TankConfig);

		setResult(RESULT_OK, i);

		if(database != null){
			if(database.isOpen()){
				database.close();
			}
		}

		super.finish();
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so Sea"Star becomes
	 * "Sea""Star" and is read as one table identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Reads cargo type, grade, tank count and layout from row _id 1 of the table named by
	 * ShipName. Any exception is logged, and the fields keep the values they had.
	 */
	private void LoadTable(){
		try{
			String SQLCommand = "SELECT * FROM " + quoteIdentifier(ShipName) + " where _id= 1";
			Cursor cursor = database.rawQuery(SQLCommand, null);
			ContentValues values = new ContentValues();
			if (cursor.moveToFirst()) {
				do{
					DatabaseUtils.cursorRowToContentValues(cursor, values);
				}
				while (cursor.moveToNext());
			}

			cursor.close();

			// Reset data read from db to screen controls
			CargoType = (String) values.get("cargoType");
			gRADE = (String) values.get("gRADE");
			numberOfTanks = (String) values.get("numberOfTanks");
			TankConfig = (String) values.get("tankConfig");
		}catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
		}
	}

	/**
	 * Splits TankConfig at + or # into wing and centre counts. "4W + 2C" gives 4 and 2 and the 15
	 * names 1P to 4P, SlP, 1C, 2C, 1S to 4S, SlS, L1, L2 and L3. A layout with only W or only C
	 * sets just that count, and one with neither yields only SlP, SlS and L1 to L3.
	 */
	private void GenerateNewTankNames(){
		tankNames = new ArrayList<String>(); 
		String strWings = "0";
		String strCenters = "0";
		String config = TankConfig.replace("+", "#");
		if (config.contains("#")){
			String [] strOptions = config.split("#");
			strWings = strOptions[0];
			strWings = strWings.replace(" ", "");
			strWings = strWings.replace("W", "");
			strCenters = strOptions[1];
			strCenters = strCenters.replace(" ", "");
			strCenters = strCenters.replace("C", "");
		}
		else if (!config.contains("#")){
			if (config.contains("W")){
				strWings = config;
				strWings = strWings.replace("W", "");
			}
			else if (config.contains("C")){
				strCenters = config;
				strCenters = strCenters.replace("C", "");
			}

		}
		else strWings = "";

		// Port wings come first, then SlP, the centres, the starboard wings, SlS and L1 to L3.
		// This order fixes which row _id each spinner position loads.
		if(!strWings.equals("0") && !strWings.equals("")) for (int i = 1; i < Integer.valueOf(strWings)+1; i++) tankNames.add(String.format(Locale.getDefault(),"%d",i) + "P");
		tankNames.add("SlP");
		if(!strCenters.equals("0") && !strCenters.equals("")) for (int i = 1; i < Integer.valueOf(strCenters)+1; i++) tankNames.add(String.format(Locale.getDefault(),"%d",i) + "C");
		if(!strWings.equals("0") && !strWings.equals("")) for (int i = 1; i < Integer.valueOf(strWings)+1; i++) tankNames.add(String.format(Locale.getDefault(),"%d",i) + "S");
		tankNames.add("SlS");
		tankNames.add("L1");
		tankNames.add("L2");
		tankNames.add("L3");
	}
}
