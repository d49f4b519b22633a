package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Tank editor for one ship's table. Each spinner entry is one row, and the row id is the spinner
 * position plus one. The current tank is written back to the database on tank change, on back and
 * on finish.
 */
public class CreateNewDBActivity extends Activity implements
        View.OnClickListener {

	//Declaring buttons;
	Button btnAlfa, btnDensity, btnMtrFt, btnTemperature, btnUllage, btnVolume;
	//TableRow with Chemical cargo items.
	TableRow tableRowChem;
	// Declare UI Objects
	Spinner spinnertankno, spinnercargotype;
    // Class variables
	TextView tvTankNumber, tvcurrentTable;
	EditText txtUllage, txtTemp1, txtTemp2, txtTemp3, txtGOV, txtGrade,
			txtAPIDens, txtWater, txtTempOfDensity, txtAlpha;

    static final int REQUEST_CODE_OPEN = 22;
    static final int REQUEST_CODE_SAVE_CREATE = 21;
	String[] Tanklist;
	String ShipName = "shipname";
	String dbName = "Ships.db";
	int requestCode = 0;
	String CargoType = "Products", gRADE = "", tankNo = "1P", numberOfTanks = "",
			tankUllage = "", tkTemp1 = "", tkTemp2 = "", tkTemp3 = "",
			avTemp = "", gOV = "", dEnsity = "", waterDip = "", aLpha = "",
			ullInnage = "Ullage";
	String TankConfig = "";
	String[] CargoTypeList = new String[] { "Products", "Crude", "LubOil",
			"Special Applic", "Chemicals" };
	// units of the current tank; the FD units are the ones of the first tank.
	String densUnit = "d15", distUnit = "Mtrs", volUnit = "M³",
			tempUnit = "deg C", alphaUnit = "deg C", densUnitFD = "d15",
			distUnitFD = "Mtrs", volUnitFD = "M³", tempUnitFD = "deg C",
			alphaUnitFD = "deg C";
	boolean showNotifications = false;
	boolean use1980Tables = false;
    boolean useMetricTables = true;
	SQLiteDatabase database = null;
	String GSVPrecision, LTonsPrecision, MTonsPrecision, BblsPrecision,
			VCFPrecision;
	private String tempForDensity;
	private boolean isStarting = true;
	private boolean CargoTypeFirstTankIsChemical = false;
    boolean CargoTypeIsChemical = false;
	// input filters for the ullage and the grade name text boxes.
	static InputFilter filter;
	static InputFilter filterGradenames;
	// set when the data of the current tank has been written to the database.
	static boolean transactionFinished = false;
	// Check if data inside editboxes in this activity are edited by code imbedded
    // in this program and not by the user
	static boolean editingInCode = false;
	static int APIVersion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Layout.
		Bundle extras = getIntent().getExtras();
		// check if we really need this step, if not then just return.
		if (extras == null)
			return;
		else {
			setContentView(R.layout.tankdetails);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                 APIVersion = 45; 
            }else{
                // Before Lollipop the release string loses its dots and keeps two digits, so
                // "4.4.2" gives "442" and then 44, and "4.1" gives 41. Lollipop and later get 45.
                // The grade filter only compares this value against 44.
                APIVersion = Integer.valueOf(Build.VERSION.RELEASE.replace(".", "").substring(0, 2));
            }
			
			if (extras.containsKey("requestCode")) {
				requestCode = extras.getInt("requestCode");
			}
			if (requestCode == REQUEST_CODE_SAVE_CREATE) {
				numberOfTanks = extras.getString("NumberOfTanks");
				ShipName = extras.getString("ShipName") + "UTS";
				TankConfig = extras.getString("TankConfig");
			}

		}
		// Database is created and/or opened here.
		database = this
				.openOrCreateDatabase(dbName, MODE_PRIVATE,
						null);

		// LoadTable sets TankConfig from the stored tank count, so the config checks below can
		// pick the matching tank-name arrays. It has to run before those checks.
		if(requestCode == REQUEST_CODE_OPEN){
            ShipName = extras.getString("ShipName");
            LoadTable();
        }

		// This assigns all UI objects to program objects.
		spinnertankno = (Spinner) findViewById(R.id.spTankNo);
		spinnercargotype = (Spinner) findViewById(R.id.spCargoType);
		tvcurrentTable = (TextView) findViewById(R.id.tvcurrentTable);
		 DisplayMetrics metrics = getResources().getDisplayMetrics();
		 // Scrolls the filename label from the right screen edge to the left one over 10 seconds
		 // and repeats forever.
		 TranslateAnimation transanim = new
		 TranslateAnimation(metrics.widthPixels, -1 * metrics.widthPixels,
		 0.0f, 0.0f);
		 transanim.setDuration(10000);
		 transanim.setInterpolator(new LinearInterpolator());
		 transanim.setRepeatCount(Animation.INFINITE);
		 TextView tv = (TextView) findViewById(R.id.tvcurrentTable);
		 tv.startAnimation(transanim);
		// Assign the UI references to variables
		tvTankNumber = (TextView) findViewById(R.id.tvTankNumber);
		txtUllage = (EditText) findViewById(R.id.txtUllage);
		txtTemp1 = (EditText) findViewById(R.id.txtTemp1);
		txtTemp2 = (EditText) findViewById(R.id.txtTemp2);
		txtTemp3 = (EditText) findViewById(R.id.txtTemp3);
		txtAPIDens = (EditText) findViewById(R.id.txtAPIDens);
		txtGOV = (EditText) findViewById(R.id.txtGOV);
		txtGrade = (EditText) findViewById(R.id.txtGrade);
		txtAlpha = (EditText) findViewById(R.id.txtAlpha);
		txtWater = (EditText) findViewById(R.id.txtWater);
		txtTempOfDensity = (EditText) findViewById(R.id.txtTempOfDensity);
		
		btnDensity = (Button) findViewById(R.id.btnDensity);
		btnDensity.setOnClickListener(this);

		btnMtrFt = (Button) findViewById(R.id.btnMtrFt);
		btnMtrFt.setOnClickListener(this);

		btnUllage = (Button) findViewById(R.id.btnUllage);
		btnUllage.setOnClickListener(this);

		btnTemperature = (Button) findViewById(R.id.btnTemperature);
		btnTemperature.setOnClickListener(this);

		btnVolume = (Button) findViewById(R.id.btnVolume);
		btnVolume.setOnClickListener(this);

		btnAlfa = (Button) findViewById(R.id.btnAlfa);
		btnAlfa.setOnClickListener(this);
		
		tableRowChem = (TableRow)findViewById(R.id.tableRowChem);

		// assign value to textViews
		tvTankNumber.setText(tankNo);

		// Ullage textbox accepts single typed digits and decimal separators.
		filter = new InputFilter() {

			// A single typed character passes when it is a digit, and ',' or '.' is returned as
			// itself. Any other single character is dropped. Multi-character input, such as paste
			// or setText, is dropped unless editingInCode is set. Every setText on this box must
			// therefore run with editingInCode true, or the text is discarded.
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {

				// A single typed character is accepted when it is a digit
				// or a decimal separator, anything else is filtered out.
				if (source.length() < 2) {
					for (int i = start; i < end; i++) {
						if (source.charAt(i) == ',')
							return Character.toString(',');
						else if (source.charAt(i) == '.')
							return Character.toString('.');
						else if (!Character.isDigit(source.charAt(i)))
							return "";
					}
				}// longer input is only accepted when set by code.
				else if (source.length() > 1 && !editingInCode) {
					return "";
				}
				return null;
			}
		};

		// apply the Input filter.
		txtUllage.setFilters(new InputFilter[] { filter });

		// GradeNames only take letters and digits and have at most a length of 9
		filterGradenames = new InputFilter() {

			// Same rule as the ullage filter, but separators are always dropped. A single
			// character must be a digit or a letter. From APIVersion 44 the check uses
			// isAlphabetic instead of isLetter. Multi-character input only passes while
			// editingInCode is set.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				if (source.length() < 2) {
					for (int i = start; i < end; i++) {
						if (source.charAt(i) == ',')
							return "";
						else if (source.charAt(i) == '.')
							return "";
                        else if(APIVersion >=44){
                            if(!Character.isDigit(source.charAt(i)) && !Character.isAlphabetic(source.charAt(i)))
                                return "";
                        }
                        else if (!Character.isDigit(source.charAt(i)) && !Character.isLetter(source.charAt(i)))
                            return "";
                      }
				}// longer input is only accepted when set by code.
				else if (source.length() > 1 && !editingInCode) {
					return "";
				}
				return null;
			}
		};

		// The length cap runs after the character filter, so a grade never exceeds 9 characters.
		txtGrade.setFilters(new InputFilter[] { filterGradenames,
				new InputFilter.LengthFilter(9) });

		// insert ArrayAdapter to Cargo type Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.cargo_types, android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		spinnercargotype.setAdapter(adapter);

		// These listeners can fire during setup. isStarting stays true until the end of onCreate,
		// so those early calls are ignored.
		spinnercargotype
				.setOnItemSelectedListener(new MyOnItemSelectedListenerCT());

		int spinnerPosition = adapter.getPosition(CargoType);
		spinnercargotype.setSelection(spinnerPosition);

		// Assign correct Tanknames to correct type of tankTable.

		if (TankConfig.equals("5W")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_5W,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_5W);

		} else if (TankConfig.equals("5W + 5C")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_5W_5C,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_5W_5C);

		} else if (TankConfig.equals("6W")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_6W,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_6W);

		} else if (TankConfig.equals("6W + 6C")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_6W_6C,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_6W_6C);

		}
		// Tanklist must be set by one of these branches. Its first entry marks the tank whose unit
		// changes set the export units.
		if (TankConfig.equals("7W")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_7W,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_7W);

		} else if (TankConfig.equals("7W + 7C")) {
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
					.createFromResource(this, R.array.tank_names_7W_7C,
							android.R.layout.simple_spinner_item);

			// Specify the layout to use when the list of choices appears
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			spinnertankno.setAdapter(adapter2);
			spinnertankno.setOnItemSelectedListener(new MyOnItemSelectedListener());
			Tanklist = this.getResources().getStringArray(R.array.tank_table_7W_7C);

		}

		// set the preferences from Preferences Activity.
		checkPreferences();

		// Create the table of the ship's tanks, close when that fails.
		if (ShipDataInterface.CreateTableTemplate(this, database, Tanklist,
				numberOfTanks, ShipName) == 1) {
			if (showNotifications) {
				Toast.makeText(getBaseContext(),
						"Failed to create databasefile", Toast.LENGTH_SHORT)
						.show();
			}
			this.finish();
			return;
		}

		// This code ensures that tankdetails is shown in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Populate with data from database.
		UpdateScreenwithData(1);
		// determine filename and prepare it for further presentation.
		String temp = ShipName;
		// This assumes the name ends in the three-character suffix added on create. For example
		// "MyShipUTS" is shown as "Filename: MyShip". A name shorter than three characters throws
		// here.
		temp = "Filename: " + temp.substring(0, (temp.length() - 3));
		tvcurrentTable.setText(temp);
		// From here on, spinner selections are handled as user actions.
		isStarting = false;

	}

	/**
	 * Reads output precisions, notifications and table choices, then fits the input types of the
	 * density and ullage boxes to the current units. It runs from onResume and onPause too, so
	 * changes made in the settings screen take effect.
	 */
	public void checkPreferences() {
		// Capture the preferences. This need one line per preference type

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		VCFPrecision = prefs.getString("vcfPrecision", "4");
		GSVPrecision = prefs.getString("gsvPrecision", "3");
		MTonsPrecision = prefs.getString("mtonsPrecision", "3");
		LTonsPrecision = prefs.getString("ltonsPrecision", "2");
		BblsPrecision = prefs.getString("bblsPrecision", "0");
		showNotifications = prefs.getBoolean("showNotifications", false);

		// Values other than "0" or "1" leave the current flag unchanged.
		String temp = prefs.getString("useTables1980", "0");

		if (temp.equals("1"))
			use1980Tables = true;
		else if (temp.equals("0"))
			use1980Tables = false;

		// API gravity may be negative, so it gets a signed keyboard. d15, or any unit under the
		// 1980 tables, gets an unsigned decimal keyboard.
		if(!use1980Tables && densUnit.equals("API")){
           txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }else if(use1980Tables || densUnit.equals("d15")){
           txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
		
        temp = prefs.getString("useMetricSystem", "1");
        if (temp.equals("1"))
            useMetricTables = true;
        if (temp.equals("0"))
            useMetricTables = false;
        
        if (distUnit.equals("Mtrs") || distUnit.equals("Ft,in")) {
			btnMtrFt.setText(distUnit);
			txtUllage.setHint(distUnit);

			if (distUnit.equals("Mtrs"))
				txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			else if (distUnit.equals("Ft,in"))
				txtUllage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}

	}

	/**
	 * Loads row id, which is 1-based, into the fields and unit buttons. The row must exist and its
	 * unit columns must be non-null, because each unit column is compared with "".
	 */
	public void UpdateScreenwithData(int id) {
		// execute SQL query to load in the data;
		String sqlcmd = "select * from " + quoteIdentifier(ShipName) + " where _id ='" + id
				+ "'";
		// our cursor is the set of rows that is a result of our SQL call
		if (!database.isOpen() || database == null) {
			database = this
					.openOrCreateDatabase(dbName,
							MODE_PRIVATE, null);
		}

		Cursor cursor = database.rawQuery(sqlcmd, null);
		// copy the row into content values.
		ContentValues values = new ContentValues();

		if (cursor.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(cursor, values);
		}
		// close the cursor for good memory management
		cursor.close();

		gRADE = (String) values.get("gRADE");
		numberOfTanks = (String) values.get("numberOfTanks");
		// Maps the stored tank count to its layout name. For example 15 maps to "5W" and 26 maps
		// to "7W + 7C". Any other count leaves TankConfig as it was.
		switch (Integer.valueOf(numberOfTanks)) {
		case 15:
			TankConfig = "5W";
			break;
		case 17:
			TankConfig = "6W";
			break;
		case 20:
			TankConfig = "5W + 5C";
			break;
		case 23:
			TankConfig = "6W + 6C";
			break;
		case 19:
			TankConfig = "7W";
			break;
		case 26:
			TankConfig = "7W + 7C";
			break;
		}
		tankUllage = (String) values.get("tankUllage");
		tkTemp1 = (String) values.get("tkTemp1");
		tkTemp2 = (String) values.get("tkTemp2");
		tkTemp3 = (String) values.get("tkTemp3");
		tempForDensity = (String) values.get("tempForDens");

		gOV = (String) values.get("gOV");
		gRADE = (String) values.get("gRADE");
		CargoType = (String) values.get("cargoType");
		aLpha = (String) values.get("aLpha");
		ullInnage = (String) values.get("ullInnage");
		if (CargoType == null)
			CargoType = "Products";
		dEnsity = (String) values.get("dEnsity");
		
		// Prevent programmatic wrong calculations of entered data.
		editingInCode = true;
		
		//making sure the cargo type spinner will work correctly.
		if(id == 1)
			spinnercargotype.setEnabled(true);
		else if(CargoTypeFirstTankIsChemical){
			spinnercargotype.setEnabled(false);
			// Index 4 is "Chemicals" in CargoTypeList. The cargo type is locked when the first
			// tank is chemical.
			spinnercargotype.setSelection(4); //select chemicals.
		}	
		else		
			spinnercargotype.setEnabled(true);
		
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
		// set ullUnit
		btnUllage.setText(ullInnage);

		// set Volume Unit.
		String temp = (String) values.get("volUnit");
		// An empty column keeps the unit already on screen. "M3" is normalised to "M³" so it
		// matches the toggle in setVolumeUnit.
		if (!temp.equals("")) {
			volUnit = temp;
			// The FD units, which are the export units, only follow the stored row of tank "1P".
			if(tankNo.equals("1P")) volUnitFD = temp;
			if (volUnit.equals("M3")) {
				volUnit = "M³";
			}
			btnVolume.setText(volUnit);
			txtGOV.setHint("GOV-" + volUnit);
			txtWater.setHint(volUnit);
		}

		// setTemperature unit.
		temp = (String) values.get("tempUnit");
		if (!temp.equals("")) {
			tempUnit = temp;
			if(tankNo.equals("1P")) tempUnitFD = temp;
			btnTemperature.setText(tempUnit);
		}

		// setAlfaUnit
		temp = (String) values.get("alphaUnit");
		if (!temp.equals("")) {
			alphaUnit = temp;
			if(tankNo.equals("1P")) alphaUnitFD = temp;
			btnAlfa.setText(alphaUnit);
		}

		// SetDensityUnit
		temp = (String) values.get("densUnit");
		if (!temp.equals("")) {
			densUnit = temp;
			if(tankNo.equals("1P")) densUnitFD = temp;
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
		}else{
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
		}
		// Chemical cargo uses the plain "density" unit, which cannot be toggled.
		if(CargoTypeFirstTankIsChemical){
			densUnit = "density";
			densUnitFD = densUnit;
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
			btnDensity.setEnabled(false);
		}

		if(!use1980Tables && densUnit.equals("API")){
           txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }else if(use1980Tables || densUnit.equals("d15") || CargoTypeIsChemical){
           txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
		
		// setDistUnit
		temp = (String) values.get("distUnit");
		if (temp.equals("Ft,in") || temp.equals("Mtrs")) {
			distUnit = temp;
			if(tankNo.equals("1P")) distUnitFD = temp;
			btnMtrFt.setText(distUnit);
			txtUllage.setHint(distUnit);
			if (distUnit.equals("Ft,in"))
				txtUllage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			else if (distUnit.equals("Mtrs"))
				txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		String tankId = (String) values.get("tankNo");

		this.setTitle("Tank Editor - " + tankId + ":"
				+ ((useMetricTables) ? "SI Metric" : "Imperial") + "/"
				+ ((use1980Tables) ? "1980" : "2004"));

		Spinner spinner = (Spinner) findViewById(R.id.spCargoType);
		// Five matches the length of CargoTypeList. If nothing matches, the spinner keeps its
		// selection.
		for (int i = 0; i < 5; i++) {
			if (CargoType.equals(CargoTypeList[i])) {
				spinner.setSelection(i);
				break;
			}
		}
		//disengage the prohibition of writing wrong values manually to textboxes.
		editingInCode = false;
	}

	/**
	 * Saves the current tank before the database is closed.
	 */
	@Override
	public void onBackPressed() {
		EnterValuesInDataBase();
		while (!transactionFinished) {
		}
		if (database != null) {
			database.close();
        }

			super.onBackPressed();
	}

	public void onClick(View v) {
       
        //ActionButtons for changing units
		switch (v.getId()) {
          case R.id.btnUllage:
              setUllageUnit();
              break;		 
          case R.id.btnDensity:
                setDensityUnit();
                break;

            case R.id.btnMtrFt: 
                setDistUnit();
                break;

            case R.id.btnVolume:
                setVolumeUnit();
                break;

            case R.id.btnTemperature:
                setTempUnit();
                break;

            case R.id.btnAlfa:
                setAlphaUnit();
                break;
	
    }
	}
   
     /**
      * Any label other than "Ullage" or "Innage" leaves ullInnage unchanged, and it is written
      * back as is.
      */
     public void setUllageUnit(){
             //The Ullage button can only switch between Ullage and Innage
             if(btnUllage.getText().toString().equals("Ullage"))
                 ullInnage = "Innage";
             else if(btnUllage.getText().toString().equals("Innage"))
                 ullInnage = "Ullage";
            btnUllage.setText(ullInnage);
 
    }
   	/**
   	 * Toggles between d15 and API and converts the boxed value if it parses. Text that is empty, a
   	 * lone "." or a lone "-" is left alone. A parse or conversion failure keeps the old text while
   	 * the unit label still changes.
   	 */
   	public void setDensityUnit(){
        
		// Read the text in the textbox, check to see if it is convertible.
		// parse the text to double
		// then return the correct value with the correct precision.

		if (densUnit.equals("d15")) {
			densUnit = "API";
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
			//use only signed numeric data
            if(!use1980Tables && densUnit.equals("API")){
               txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }else if(use1980Tables || densUnit.equals("d15")){
               txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            
			// only convert when there is a number in the box.
			String temp = txtAPIDens.getText().toString();

			if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {
				//do api conversion
				String alpha = txtAlpha.getText().toString();
				// An empty alpha counts as 0.
				if (alpha.equals("") || alpha.equals(".")) {
					alpha = "0";
				}
				double alphaX = 0;
				try {
					alphaX = Double.valueOf(alpha.replace(",", "."));
					// need to have this value in Fahrenheit.
					if (alphaUnit.equals("deg C")) {
						// Alpha is per degree, so per deg F is per deg C divided by 1.8. For
						// example 0.000900 per deg C gives 0.000500 per deg F.
						alphaX = alphaX / 1.8;
					}

					alpha = String.format(Locale.US, "%1.6f", alphaX);

					double density = 0;
					density = Double.valueOf(txtAPIDens.getText().toString().replace(",", "."));

					// Negative densities are clamped to 0 before converting to API.
					if (density < 0)
						density = 0.0;
                
					density = QuantityCalculations.convertDenstoAPI(
							getBaseContext(), density, CargoType, alpha);

					// API is shown with two decimals. The d15 result below is shown with one.
					txtAPIDens.setText(String.format(Locale.US, "%1.2f",
							Double.valueOf(density)));

				} catch (Exception e) {
					// value could not be converted, leave the text as it is.
				}
			}
		} else if (densUnit.equals("API")) {
			densUnit = "d15";
			btnDensity.setText(densUnit);
			txtAPIDens.setHint(densUnit);
			txtAPIDens.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            
			// only convert when there is a number in the box.
			String temp = txtAPIDens.getText().toString();

			if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {
				//do d15 conversion
				String alpha = txtAlpha.getText().toString();
				if (alpha.equals("") || alpha.equals(".")) {
					alpha = "0";
				}
				double alphaX = 0;
				try {
					alphaX = Double.valueOf(alpha.replace(",", "."));
					// need to have this value in Fahrenheit.
					if (alphaUnit.equals("deg C")) {
						alphaX = alphaX / 1.8;
					}

					alpha = String.format(Locale.US, "%1.6f", alphaX);

					double density = 0;
					density = Double.valueOf(txtAPIDens.getText().toString().replace(",", "."));
                
	                density = QuantityCalculations.convertAPItoDens(getBaseContext(), density, CargoType, alpha);
				
					txtAPIDens.setText(String.format(Locale.US, "%1.1f",
							Double.valueOf(density)));

				} catch (Exception e) {
					// value could not be converted, leave the text as it is.
				}
			}
        }
		// message
		if (tankNo.equals(Tanklist[0])) {
			densUnitFD = densUnit;
			Toast.makeText(
					CreateNewDBActivity.this,
					"All densities will be converted to " + densUnit
							+ " when exporting to pdf, image or csv file.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Toggles between M³ and Bbls and converts GOV and the water volume. Commas are stripped
	 * before and after conversion so each box holds a plain number. Boxes that are empty or hold
	 * only "." are not converted.
	 */
	public void setVolumeUnit() {

		if (volUnit.equals("M³")) {
			btnVolume.setText("Bbls");
			volUnit = "Bbls";
			this.txtGOV.setHint("GOV-Bbls");
			this.txtWater.setHint("Bbls");
		} else if (volUnit.equals("Bbls")) {
			btnVolume.setText("M³");
			volUnit = "M³";
			this.txtGOV.setHint("GOV-M³");
			this.txtWater.setHint("M³");
		}

		String temp = this.txtGOV.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".")) {

			if (volUnit.equals("M³")) {
				temp = txtGOV.getText().toString();
				temp = temp.replace(",", "");
				temp = QuantityCalculations.changeBblsToM3(temp);
				temp = temp.replace(",", "");
				txtGOV.setText(temp);
			} else if (volUnit.equals("Bbls")) {
				temp = txtGOV.getText().toString();
				temp = temp.replace(",", "");
				temp = QuantityCalculations.changeM3ToBbls(temp);
				temp = temp.replace(",", "");
				txtGOV.setText(temp);
			}
		}
		temp = this.txtWater.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".")) {

			if (volUnit.equals("M³")) {
				temp = txtWater.getText().toString();
				temp = temp.replace(",", "");
				temp = QuantityCalculations.changeBblsToM3(temp);
				temp = temp.replace(",", "");
				txtWater.setText(temp);
			} else if (volUnit.equals("Bbls")) {
				temp = txtWater.getText().toString();
				temp = temp.replace(",", "");
				temp = QuantityCalculations.changeM3ToBbls(temp);
				temp = temp.replace(",", "");
				txtWater.setText(temp);
			}
		}
		// message
		if (tankNo.equals(Tanklist[0])) {
			volUnitFD = volUnit;
			Toast.makeText(
					CreateNewDBActivity.this,
					"All volumes will be converted to " + volUnit
							+ " when exporting to pdf, image or csv file.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Toggles between deg C and deg F and converts all four temperature boxes. A comma is read as
	 * the decimal point. Example: 15 deg C gives 15 × 1.8 + 32 = 59.00 deg F. Empty, "." or "-"
	 * boxes are skipped.
	 */
	public void setTempUnit() {
		String temp = "";
		double fahrdouble = 0;
		// Based on the unit on the button, we change the textboxvalue.
		if (tempUnit.equals("deg C")) {
			temp = "deg F";
			tempUnit = temp;
			btnTemperature.setText(temp);
		} else if (tempUnit.equals("deg F")) {
			temp = "deg C";
			tempUnit = temp;
			btnTemperature.setText(temp);
		}
		// change textboxvalue
		temp = txtTemp1.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {

			fahrdouble = Double.valueOf(txtTemp1.getText().toString()
					.replace(",", "."));

			// Now do the calculation.
			if (tempUnit.equals("deg F")) {
				fahrdouble = fahrdouble * 1.8 + 32;
				txtTemp1.setText(String.format(Locale.US, "%.2f", fahrdouble));
			} else if (tempUnit.equals("deg C")) {
				fahrdouble = (fahrdouble - 32) / 1.8;
				txtTemp1.setText(String.format(Locale.US, "%.2f", fahrdouble));
			}
		}

		// now for the other textBox(2)
		temp = txtTemp2.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {

			fahrdouble = Double.valueOf(txtTemp2.getText().toString()
					.replace(",", "."));

			// Now do the calculation.
			if (tempUnit.equals("deg F")) {
				fahrdouble = fahrdouble * 1.8 + 32;
				txtTemp2.setText(String.format(Locale.US, "%.2f", fahrdouble));
			} else if (tempUnit.equals("deg C")) {
				fahrdouble = (fahrdouble - 32) / 1.8;
				txtTemp2.setText(String.format(Locale.US, "%.2f", fahrdouble));
			}
		}
		// now for the other textBox(3)
		temp = txtTemp3.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {

			fahrdouble = Double.valueOf(txtTemp3.getText().toString().replace(",", "."));

			// Now do the calculation.
			if (tempUnit.equals("deg F")) {
				fahrdouble = fahrdouble * 1.8 + 32;
				txtTemp3.setText(String.format(Locale.US, "%.2f", fahrdouble));
			} else if (tempUnit.equals("deg C")) {
				fahrdouble = (fahrdouble - 32) / 1.8;
				txtTemp3.setText(String.format(Locale.US, "%.2f", fahrdouble));
			}
		}
		// now for the other textBox(4)
		temp = txtTempOfDensity.getText().toString();

		// we need to have anything in the box.
		if (temp.length() > 0 && !temp.equals(".") && !temp.equals("-")) {

			fahrdouble = Double.valueOf(txtTempOfDensity.getText().toString()
					.replace(",", "."));

			// Now do the calculation.
			if (tempUnit.equals("deg F")) {
				fahrdouble = fahrdouble * 1.8 + 32;
				txtTempOfDensity
						.setText(String.format(Locale.US, "%.2f", fahrdouble));
			} else if (tempUnit.equals("deg C")) {
				fahrdouble = (fahrdouble - 32) / 1.8;
				txtTempOfDensity.setText(String.format(Locale.US, "%.2f",
						fahrdouble));
			}
		}

		// message
		if (tankNo.equals(Tanklist[0])) {
			tempUnitFD = tempUnit;
			Toast.makeText(
					CreateNewDBActivity.this,
					"All temperatures will be converted to " + tempUnit
							+ " when exporting to pdf, image or csv file.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switching to deg F divides alpha by 1.8, and switching to deg C multiplies it. For example
	 * 0.0009 per deg C gives 0.000500000 per deg F. The result keeps 9 decimals so small
	 * coefficients survive. An alpha that does not parse is left as it is.
	 */
	public void setAlphaUnit() {

		if (alphaUnit.equals("deg C")) {
			alphaUnit = "deg F";
			btnAlfa.setText(alphaUnit);
			txtAlpha.setHint("/deg F");
		} else if (alphaUnit.equals("deg F")) {
			alphaUnit = "deg C";
			btnAlfa.setText(alphaUnit);
			txtAlpha.setHint("/deg C");
		}

		// Change values in textbox.
		try {
			double alphadouble = 0;
			alphadouble = Double.valueOf(txtAlpha.getText().toString()
					.replace(",", "."));

			// Now do the calculation.
			if (alphaUnit.equals("deg F")) {
				alphadouble = alphadouble / 1.8;
				txtAlpha
						.setText(String.format(Locale.US, "%.9f", alphadouble));
			}

			if (alphaUnit.equals("deg C")) {
				alphadouble = alphadouble * 1.8;
				txtAlpha
						.setText(String.format(Locale.US, "%.9f", alphadouble));
			}
		} catch (Exception e) {
		}
		// message
		if (tankNo.equals(Tanklist[0])) {
			alphaUnitFD = alphaUnit;
			Toast.makeText(
					CreateNewDBActivity.this,
					"All alfas will be converted to " + alphaUnit
							+ " when exporting to pdf, image or csv file.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The converted ullage is set with editingInCode true, because the ullage filter drops
	 * multi-character text otherwise. The input type changes with the unit: Ft,in needs text-style
	 * input.
	 */
	public void setDistUnit() {
		if (distUnit.equals("Ft,in")) {
			distUnit = "Mtrs";
			btnMtrFt.setText(distUnit);
			this.txtUllage.setHint(distUnit);
			editingInCode = true;
			txtUllage.setText(QuantityCalculations.changeFeetToMtrs(this.txtUllage.getText().toString()));
			txtUllage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editingInCode = false;
		} else if (distUnit.equals("Mtrs")) {
			distUnit = "Ft,in";
			btnMtrFt.setText(distUnit);
			this.txtUllage.setHint(distUnit);
			editingInCode = true;
			txtUllage.setText(QuantityCalculations.changeMtrsToFeet(this.txtUllage.getText().toString()));
			txtUllage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editingInCode = false;
		}
		// message
		if (tankNo.equals(Tanklist[0])) {
			distUnitFD = distUnit;
			Toast.makeText(
					CreateNewDBActivity.this,
					"All ullages will be converted to " + distUnit
							+ " when exporting to pdf, image or csv file.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Writes the on-screen tank to the row whose tankNo matches the label. It only updates and
	 * never inserts, so a missing row leaves 0 rows changed. Units are taken from the button
	 * labels, which therefore hold the current units. transactionFinished is false while the write
	 * is running.
	 */
	private void EnterValuesInDataBase() {
		// gather data;
		transactionFinished = false;
		tankNo = tvTankNumber.getText().toString();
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
		// The average temperature is worked out from the three readings at save time and is not
		// read back.
		avTemp = QuantityCalculations.calculateAvTemp(tkTemp1, tkTemp2, tkTemp3);

		
		ContentValues values = new ContentValues();
		values.put("cargoType", CargoType);
		values.put("gRADE", gRADE);
		values.put("numberOfTanks", numberOfTanks);
		values.put("tankNo", tankNo);
		values.put("tankUllage", tankUllage);
		values.put("tkTemp1", tkTemp1);
		values.put("tkTemp2", tkTemp2);
		values.put("tkTemp3", tkTemp3);
		values.put("avTemp", avTemp);
		values.put("gOV", gOV);
		values.put("dEnsity", dEnsity);
		values.put("tempForDens", tempForDensity);
		values.put("waterDip", waterDip);
		values.put("aLpha", aLpha);
		values.put("densUnit", densUnit);
		values.put("tempUnit", tempUnit);
		values.put("volUnit", volUnit);
		values.put("distUnit", distUnit);
		values.put("alphaUnit", alphaUnit);
		values.put("ullInnage", ullInnage);

		// write it to the database.
		String tableName = quoteIdentifier(ShipName);
		int updated = 0;
		// reopen the database when it has been closed.
		if (database == null || !database.isOpen())
			database = this
					.openOrCreateDatabase(dbName,
							MODE_PRIVATE, null);

		if (database != null) {
			String selection = "tankNo = ?";

			updated = database.update(tableName, values, selection, new String[] { tankNo });

			if (showNotifications) {
				Toast.makeText(getBaseContext(), Integer.toString(updated) + " Row updated", Toast.LENGTH_SHORT)
						.show();
				if (gRADE.equals("") && !gOV.equals("")) {
					Toast.makeText(getBaseContext(),
							"No grade name has been entered!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		transactionFinished = true;
	}

	private void checkUnits() {

		// check the current units with the requested unis from
		// the database
		// and recalculate depending on the situation.
		if (!densUnit.equals(densUnitFD) && !CargoTypeIsChemical) {
            //read out alpha and correct
                String alpha = "";
                try{
                    double alphaX = Double.valueOf(aLpha); 
                    
                    // need to have this value in Fahrenheit.
				    if (alphaUnit.equals("deg C")) {
					    alphaX = alphaX / 1.8;
				    }

				    alpha = String.format(Locale.US, "%1.6f", alphaX);
                }catch(Exception e){
                    alpha ="";
                }
                
            
			if (densUnit.equals("d15") && !dEnsity.equals("")) {
				double density = Double.valueOf(dEnsity);
				density = QuantityCalculations.convertDenstoAPI(getBaseContext(), density, CargoType, alpha);
				dEnsity = String.format(Locale.getDefault(), "%1.1f", density);
			} else if (densUnit.equals("API") && !dEnsity.equals("")) {
				if (!use1980Tables) {
					double density = Double.valueOf(dEnsity);
					density = QuantityCalculations.convertAPItoDens(getBaseContext(), density, CargoType, alpha);
					dEnsity = String.format(Locale.getDefault(), "%1.2f", density);
				} else {
					double density = QuantityCalculations.ConvertDensitytoAPI(getBaseContext(), Float.valueOf(dEnsity));
					dEnsity = String.format(Locale.getDefault(), "%1.2f", density / 10.0);
				}
			}
			densUnit = densUnitFD;
		}
		
		//tempunit
		if (!tempUnit.equals(tempUnitFD)) {
			if (tempUnit.equals("deg F")) {
				if (!tkTemp1.equals("")) {
					tkTemp1 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertFtoC(Double.valueOf(tkTemp1)));
				}
				if (!tkTemp2.equals("")) {
					tkTemp2 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertFtoC(Double.valueOf(tkTemp2)));
				}
				if (!tkTemp3.equals("")) {
					tkTemp2 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertFtoC(Double.valueOf(tkTemp2)));
				}
			} else if (tempUnit.equals("deg C")) {
				if (!tkTemp1.equals("")) {
					tkTemp1 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertCtoF(Double.valueOf(tkTemp1)));
				}
				if (!tkTemp2.equals("")) {
					tkTemp2 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertCtoF(Double.valueOf(tkTemp2)));
				}
				if (!tkTemp3.equals("")) {
					tkTemp2 = String.format(Locale.getDefault(), "%1.2f",
							QuantityCalculations.convertCtoF(Double.valueOf(tkTemp2)));
				}
			}
			tempUnit = tempUnitFD;
		}
		//alphaunit
		if (!alphaUnit.equals(alphaUnitFD)) {
			if (alphaUnit.equals("deg F") && !aLpha.equals("")) {
				try {
					double alpha = Double.valueOf(aLpha);
					alpha = alpha / 1.8;
					aLpha = String.format(Locale.US, "%.9f", alpha);
				} catch (Exception ex) {
					aLpha = "";
				}
			} else if (alphaUnit.equals("deg C") && !aLpha.equals("")) {
				try {
					double alpha = Double.valueOf(aLpha);
					alpha = alpha * 1.8;
					aLpha = String.format(Locale.US, "%.9f", alpha);
				} catch (Exception ex) {
					aLpha = "";
				}
			}
			alphaUnit = alphaUnitFD;
		}
		//volunit
		if (!volUnit.equals(volUnitFD)) {
			if (volUnit.equals("Bbls") && !gOV.equals("")) {
				gOV = String.format(Locale.US,"%.3f",Double.valueOf(QuantityCalculations.changeM3ToBbls(gOV
						.replace(",", ""))));
			} else if (volUnit.equals("M³") && !gOV.equals("")) {
				gOV = String.format(Locale.US,"%.0f",Double.valueOf(QuantityCalculations.changeBblsToM3(gOV
						.replace(",", ""))));
			}
			volUnit = volUnitFD;
		}
		//distunit
		if (!distUnit.equals(distUnitFD)) {
			if (distUnit.equals("Ft,in") && !tankUllage.equals("")) {
				tankUllage = QuantityCalculations.changeFeetToMtrs(tankUllage);
			} else if (distUnit.equals("Mtrs") && !tankUllage.equals("")) {
				tankUllage= QuantityCalculations.changeMtrsToFeet(tankUllage);
			}
			distUnit = distUnitFD;
		}

	}

	/**
	 * Reapplies the preferences after returning from another screen.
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
	 * Saves the current tank, returns the ship name and tank count to the caller, and closes the
	 * database. The caller gets the name with its suffix.
	 */
	@Override
	public void finish() {

		EnterValuesInDataBase();

		Intent mIntent = new Intent();
		mIntent.putExtra("ShipName", ShipName);
		mIntent.putExtra("NumberOfTanks", numberOfTanks);
		setResult(RESULT_OK, mIntent);
		if (database != null) {
			database.close();
        }
			
			super.finish();
			
	}
	
	/**
	 * Reads only row _id 1, which holds the first tank, for cargo type, grade and tank count. It
	 * maps the count to TankConfig in the same way as UpdateScreenwithData.
	 */
	public void LoadTable() {
		ContentValues cv = null;
		Cursor cursor = null;

		// loading values
		String sqlcmd = "SELECT * FROM " + quoteIdentifier(ShipName) + " where _id= " + 1;

		// our cursor is the set of rows that is a result of our SQL call
		cursor = database.rawQuery(sqlcmd, null);

		cv = new ContentValues();
		// copy the rows into content values.
		if (cursor.moveToFirst()) {
			do {
				DatabaseUtils.cursorRowToContentValues(cursor, cv);
			} while (cursor.moveToNext());
		}
		// close the cursor for good memory management
		cursor.close();

		CargoType = (String) cv.get("cargoType");
		gRADE = (String) cv.get("gRADE");
		numberOfTanks = (String) cv.get("numberOfTanks");
        switch (Integer.valueOf(numberOfTanks)) {
		case 15:
			TankConfig = "5W";
			break;
		case 17:
			TankConfig = "6W";
			break;
		case 20:
			TankConfig = "5W + 5C";
			break;
		case 23:
			TankConfig = "6W + 6C";
			break;
		case 19:
			TankConfig = "7W";
			break;
		case 26:
			TankConfig = "7W + 7C";
			break;
		}
	
	}

	/**
	 * SQLite identifier quoting: embedded double quotes are doubled. For example my"ship becomes
	 * "my""ship".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * Ignores reselection of the current tank, selections during startup and selections made
		 * by code. Otherwise it stores the current tank before loading the new one.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// skip when we select the same tank as we already have!
			if (CreateNewDBActivity.this.tankNo.equals(parent
					.getItemAtPosition(pos).toString())
					|| isStarting || editingInCode)
				return;
			// store the current tank before switching to the selected one.
			EnterValuesInDataBase();

			if (showNotifications) {
				Toast.makeText(
						parent.getContext(),
						parent.getItemAtPosition(pos).toString() + " Selected",
						Toast.LENGTH_SHORT).show();
			}

			tankNo = parent.getItemAtPosition(pos).toString();
			editingInCode = true;
			tvTankNumber.setText(tankNo);
			// Tanks L1 to L3 accept signed GOV values. All other tanks get an unsigned decimal
			// keyboard.
			if(tankNo.equals("L1") || tankNo.equals("L2") || tankNo.equals("L3"))
				txtGOV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			else
				txtGOV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			editingInCode = false;
			// spinner positions start at 0 while the record ids start at 1,
			// we increment the given position by one to get a db record id.
			UpdateScreenwithData(pos + 1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	public class MyOnItemSelectedListenerCT implements
			AdapterView.OnItemSelectedListener {

		/**
		 * Handles user changes to the cargo type. Setting Chemicals on tank "1P" writes that cargo
		 * type to every row, shows the chemical row and locks density to the "density" unit.
		 * Choosing anything else on "1P" writes the new type to every row. Leaving chemicals turns
		 * a "density" unit back into d15 and re-enables the density button.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (!isStarting && !editingInCode){
			// Only a type the user really changed on "1P" is written to every row.
			boolean typeChosen = !CargoType.equals(parent.getItemAtPosition(pos).toString());
			if (typeChosen){
				if(showNotifications){
					Toast.makeText(
							parent.getContext(),
							parent.getItemAtPosition(pos).toString() + " Selected",
							Toast.LENGTH_SHORT).show();
				}
				
				CargoType = parent.getItemAtPosition(pos).toString();
			}
			//Check if this is "Chemical", if so set first tank chemicals to true.
			if(CargoType.equals("Chemicals")){
				if(tankNo.equals("1P")){
					CargoTypeFirstTankIsChemical = true;
					if (typeChosen) ShipDataInterface.batchUpdateUllageReportData(CreateNewDBActivity.this, database, ShipName, "cargoType", CargoType);
				}

			if(CargoTypeFirstTankIsChemical){
					tableRowChem.setVisibility(View.VISIBLE);
                    CargoTypeIsChemical = true;
					txtAPIDens.setHint("density");
					densUnit = "density";
                    densUnitFD = "density";
                    txtAPIDens.setHint(densUnit);
                    btnDensity.setText(densUnit);
					btnDensity.setEnabled(false);
				}
			}else{
				tableRowChem.setVisibility(View.GONE);
				if(tankNo.equals("1P")){
					CargoTypeFirstTankIsChemical = false;
					if (typeChosen) ShipDataInterface.batchUpdateUllageReportData(CreateNewDBActivity.this, database, ShipName, "cargoType", CargoType);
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
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

}
