/*
 * Shows one cargo tank's stored survey figures for a ship. onCreate reads the "ShipName" and
 * "Tank" extras and loads display precisions and table options from the default shared
 * preferences. It then opens Ships.db and calls UpdateScreenwithData, which reads the tank's row
 * from the table named by ShipName, runs it through QuantityCalculations and writes the formatted
 * results into the view fields. onCreate must create and blank form35Instance, find the views and
 * open the database before that call. finish closes the database and returns the tank number to
 * the caller as "lastViewed".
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class TankDetailsClass extends Activity implements OnClickListener {
	SQLiteDatabase database;
	String dbName = "Ships.db";
	String CargoType = "Products";
	String numberOfTanks = "";
	String gRADE = "";	
	String tankNo = "";
	String avTemp = "";
	boolean showNotifications = false;
	String ShipName = "";
	TextView tvAlpha;
	Form35Class form35Instance;
	LinearLayout layoutGSV;
	LinearLayout layoutMTV;
	LinearLayout layoutLTONS;
	LinearLayout layoutBBLS;
	LinearLayout layoutGALLONS;
	LinearLayout layoutChemical;
	/**
	 * These three flags are static, so their values are shared by every instance and persist
	 * between launches; onCreate resets them from preferences, but a preference value other than
	 * "1" or "0" leaves the previous value in place.
	 */
	static boolean UseTable56 = false;
	static boolean UseTables1980 = true;
	static boolean useMetricTables = true; 
	
	/**
	 * Each precision is a digit count kept as text and spliced into a format pattern, e.g.
	 * GSVPrecision "3" gives "%,.3f".
	 */
	String VCFPrecision;
	String GSVPrecision;
	String MTonsPrecision;
	String LTonsPrecision;
	String BblsPrecision;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
			
		Bundle extras = getIntent().getExtras();
		// finish() only marks the activity to close; it does not return from onCreate, so the rest
		// of the method still runs.
		if (extras ==null)
		{
			finish();
		}
			
		try
		{
		if (extras !=null)
		{
		ShipName = extras.getString("ShipName");
		}

		// A null ShipName passes this check; only an empty name closes the activity here.
		if ((ShipName!=null))
		{
			if ((ShipName.equals(""))) finish();
		}
		}
		
		catch (Exception e) {
			finish();
		}
		
		setContentView(R.layout.tankdataview);
		SharedPreferences sharedPrefs= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		VCFPrecision= sharedPrefs.getString("vcfPrecision", "4");
		GSVPrecision= sharedPrefs.getString("gsvPrecision", "3");

		MTonsPrecision= sharedPrefs.getString("mtonsPrecision", "3");
		LTonsPrecision= sharedPrefs.getString("ltonsPrecision", "2");
		BblsPrecision= sharedPrefs.getString("bblsPrecision", "0");
		showNotifications= sharedPrefs.getBoolean("showNotifications", false);
		String optionMetric= sharedPrefs.getString("useMetricSystem", "1");
		// Any value other than "1" or "0" leaves useMetricTables unchanged from its previous
		// state.
		if (optionMetric.equals("1")) useMetricTables = true;
		if (optionMetric.equals("0")) useMetricTables = false;
		
		String optionTable56= sharedPrefs.getString("useTable56", "0");
		if (optionTable56.equals("1"))  UseTable56 = true;
		else if (optionTable56.equals("0")) UseTable56 = false;

		String optionTables1980= sharedPrefs.getString("useTables1980", "0");
		if (optionTables1980.equals("1"))  UseTables1980 = true;
		else if (optionTables1980.equals("0")) UseTables1980 = false;

		// The form must exist and have its fields blanked before UpdateScreenwithData copies the
		// tank row over them.
		form35Instance = new Form35Class();
		initialiseForm35();

		tvcurrentTable= (TextView) findViewById(R.id.tvcurrentTable);

        // Scroll the ship/grade banner across the screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Moves the banner from one screen width right of its place to one screen width left, e.g.
        // +1080 px to -1080 px on a 1080-pixel-wide display, at constant speed over 10 s,
        // repeating forever.
        TranslateAnimation ta = new TranslateAnimation(metrics.widthPixels, -1*metrics.widthPixels, 0, 0);
        ta.setDuration(10000);
        ta.setInterpolator(new LinearInterpolator());
        ta.setRepeatCount(Animation.INFINITE);

	  	TextView banner= ((TextView) findViewById(R.id.tvcurrentTable));
	    banner.startAnimation(ta);
	        
		cargoTankLabel = (TextView) findViewById(R.id.cargoTankLabel);
		txtDensity =(TextView) findViewById(R.id.txtDensity);
		txtUllage= (TextView) findViewById(R.id.txtUllage);
		txtGOV= (TextView) findViewById(R.id.txtGOV);
		txtTemp= (TextView) findViewById(R.id.txtTemp);
		txtGSV= (TextView) findViewById(R.id.txtGSV);
		txtVCF= (TextView) findViewById(R.id.txtVCF);
		txtMTAir= (TextView) findViewById(R.id.txtMTAir);
		txtMTVac= (TextView) findViewById(R.id.txtMTVac);
		txtLT= (TextView) findViewById(R.id.txtLT);
		txtBbls= (TextView) findViewById(R.id.txtBbls);
		txtGallons= (TextView) findViewById(R.id.txtGallons);
		txtAlpha= (TextView) findViewById(R.id.txtAlpha);
	
		tvDensity= (TextView) findViewById(R.id.tvDensity);
		txtTempForDens= (TextView) findViewById(R.id.txtTempForDens);

		tvTemp= (TextView) findViewById(R.id.tvTemp);

		tvGOV= (TextView) findViewById(R.id.tvGOV);
		tvGSV= (TextView) findViewById(R.id.tvGSV);
		tvMTV= (TextView) findViewById(R.id.tvMTV);
		tvMTA= (TextView) findViewById(R.id.tvMTA);
		tvLT= (TextView) findViewById(R.id.tvLT);
		tvUllage= (TextView) findViewById(R.id.tvUllage);
		tvBbls= (TextView) findViewById(R.id.tvBbls);
		tvGallons= (TextView) findViewById(R.id.tvGallons);
		tvVCF= (TextView) findViewById(R.id.tvVCF);
		txtCargoType= (TextView) findViewById(R.id.txtCargoType);
		tvAlpha= (TextView) findViewById(R.id.tvAlpha);
		
		layoutChemical = (LinearLayout) findViewById(R.id.layoutChemical);
		layoutGSV = (LinearLayout) findViewById(R.id.layoutGSV);
		layoutMTV = (LinearLayout) findViewById(R.id.layoutMTV);
		layoutLTONS = (LinearLayout) findViewById(R.id.layoutLTONS);
		layoutBBLS = (LinearLayout) findViewById(R.id.layoutBBLS);
		layoutGALLONS = (LinearLayout) findViewById(R.id.layoutGALLONS);

		//Get the tank number from the extras
		 if (extras !=null)
		{
		// The tank number is needed both for the query in UpdateScreenwithData and for the result
		// returned by finish.
		tankNo = extras.getString("Tank");
		}
				
			
		try
		{
			if (extras !=null){
				ShipName= extras.getString("ShipName");
			}
			//Database for Tank Data
			database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			
		}
		catch (Exception e){}
		
		cargoTankLabel.setText("Cargotank: "+tankNo);


		if (database!=null)
		{
			// UpdateScreenwithData has to run first because it sets gRADE, which the banner text
			// uses.
			if (!(ShipName.equals(""))){
				UpdateScreenwithData();
				String tempString;
				// Drops the last three characters of the table name for display; a name shorter
				// than three characters makes substring throw StringIndexOutOfBoundsException.
				String shipName= ShipName.substring(0, ShipName.length()-3);
				tempString = shipName+" Grade: "+  gRADE;
				tvcurrentTable.setText(tempString);
			}
		}
		
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	}
	
	TextView txtTempForDens;
	TextView tvcurrentTable;

	TextView tvDensity;
	TextView tvUllage;
	TextView tvTemp;
	TextView txtCargoType;
	
	TextView tvGOV;
	TextView tvGSV;
	TextView tvVCF;
	TextView tvLT;

	TextView tvMTA;
	TextView tvMTV;
	TextView tvBbls;
	TextView tvGallons;
	@Override
	public void finish() {
		// finish can run from onCreate before the database is opened, hence the null check before
		// close.
		if (database!=null) database.close();
		Intent data = new Intent();
		// tankNo may still be empty here if finish was called before the "Tank" extra was read.
		data.putExtra("lastViewed", tankNo);

		// Activity finished ok, return the data
		setResult(RESULT_OK, data);
		// Close the activity.
		super.finish();
	}


	@Override                           
    public void onClick(View v) {

    }


	TextView txtGOV;
	TextView txtGSV;
	TextView txtDensity;
	TextView txtUllage;
	TextView txtTemp;
	TextView cargoTankLabel;
	TextView txtMTAir;
	TextView txtMTVac;
	TextView txtLT;
	TextView txtVCF;
	TextView txtBbls;
	TextView txtGallons;
	TextView txtAlpha;
	
	public void UpdateScreenwithData()
	{
		String query;
		// SQLite cannot bind a table name as a parameter, so ShipName is concatenated into the SQL
		// as it stands, while tankNo is bound through the placeholder.
		query="select * from " +ShipName+" where tankNo = ?";
		
		Cursor cursor = database.rawQuery(query,new String[] { String.valueOf(tankNo) });
		ContentValues contentValues= new ContentValues();
	 
		if (cursor.moveToFirst())
		{
			// Every matching row is copied into the same ContentValues, so when several rows share
			// a tankNo, the last row's values win. With no matching row, the method returns below
			// and the screen keeps its defaults.
			do{
				DatabaseUtils.cursorRowToContentValues(cursor, contentValues);}
				while (cursor.moveToNext());
			    
		}
			cursor.close();
			// An empty ContentValues means no row matched, so nothing on screen is changed.
			if (contentValues.size() == 0) return;
			
			form35Instance.CargoType = (String) contentValues.get("cargoType");  
			// Cargo Type May be Products, Crude of Chemicals
			form35Instance.gRADE = (String) contentValues.get("gRADE");  
			// Grade Name from Ships Particulars
			form35Instance.numberOfTanks = (String) contentValues.get("numberOfTanks");  
			//Number of Tanks
			form35Instance.tankNo = (String) contentValues.get("tankNo");  
			//Tank Numner e.g. 1S 
			form35Instance.tankUllage = (String) contentValues.get("tankUllage");
			form35Instance.tkTemp1 = (String) contentValues.get("tkTemp1");
			form35Instance.tkTemp2 = (String) contentValues.get("tkTemp2");
			form35Instance.tkTemp3 = (String) contentValues.get("tkTemp3");
			form35Instance.gOV = (String) contentValues.get("gOV");
			form35Instance.gSV  = (String) contentValues.get("gSV");
			form35Instance.dEnsity  = (String) contentValues.get("dEnsity");
			form35Instance.tempOfDensity = (String) contentValues.get("tempForDens");
			form35Instance.vCF = (String) contentValues.get("vCF");
			form35Instance.densUnit = (String) contentValues.get("densUnit");
			form35Instance.volUnit = (String) contentValues.get("volUnit");
			form35Instance.distUnit = (String) contentValues.get("distUnit");
			form35Instance.tempUnit= (String) contentValues.get("tempUnit");
			form35Instance.alphaUnit= (String) contentValues.get("alphaUnit");
			form35Instance.waterDip= (String) contentValues.get("waterDip");
			form35Instance.fixedAlpha= (String) contentValues.get("aLpha");
			form35Instance.ullInnage=(String) contentValues.get("ullInnage");
			// Calculate and store the average temperature
			avTemp = QuantityCalculations.calculateAvTemp(form35Instance.tkTemp1,form35Instance.tkTemp2,form35Instance.tkTemp3);

			// Set the precision as the user has chosen in the preferences
			String VcfformatString="%."+VCFPrecision+"f";
			String GsvformatString="%,."+GSVPrecision+"f";
			String MtonsformatString="%,."+MTonsPrecision+"f";
			String LtonsformatString="%,."+LTonsPrecision+"f";
			String BblsformatString="%,."+BblsPrecision+"f";
			
			 
			//CargoType can be either Crude, Products
			if (!(form35Instance.CargoType.equals("Chemicals")))
			{
				layoutChemical.setVisibility(View.GONE);
				tvVCF.setText("VCF");
				tvBbls.setText("Bbls - 60\u00B0F");
				tvGallons.setText("Gallons - 60\u00B0F");
				
				Form35Class forMain;
				// The metric or imperial routine is chosen by the static preference flag; both
				// return a new form whose result fields are read below.
				if (useMetricTables) forMain = QuantityCalculations.calculateAllValuesMetric(getBaseContext(), form35Instance, true);
				else forMain = QuantityCalculations.calculateAllValuesImperial(getBaseContext(), form35Instance, true);
				
				// GOV uses the GSV precision when metric (cubic metres) and the barrels precision
				// otherwise; replace turns a comma decimal separator into a dot so Double.valueOf
				// can parse it, e.g. "1234,5" becomes 1234.5.
				if ((((useMetricTables))&&(!(forMain.gOV.equals(""))))){

					txtGOV.setText(String.format(GsvformatString, Double.valueOf(forMain.gOV.replace(",", "."))));
				}
				else
					if  (((!(useMetricTables))&&(!(forMain.gOV.equals(""))))){
					 	txtGOV.setText(String.format(BblsformatString, Double.valueOf(forMain.gOV.replace(",", "."))));
					 }
				// Each result is formatted only when the calculation filled it, so an empty result
				// leaves the field's previous text.
				if (!(forMain.gSV.equals("")))			txtGSV.setText(String.format(GsvformatString, Double.valueOf(forMain.gSV.replace(",", "."))));
				if(!forMain.vCF.equals("")) 			txtVCF.setText(String.format( VcfformatString, Double.valueOf(forMain.vCF.replace(",", "."))));
				if(!forMain.mTAir.equals("")) 			txtMTAir.setText(String.format(MtonsformatString, Double.valueOf(forMain.mTAir.replace(",", "."))));
				if(!forMain.mTVac.equals("")) 			txtMTVac.setText(String.format(MtonsformatString, Double.valueOf(forMain.mTVac.replace(",", "."))));
				if(!forMain.bBls.equals(""))    {		
					txtBbls.setText(String.format(BblsformatString, Double.valueOf(forMain.bBls.replace(",", "."))));
					// Gallons uses the same precision as the Barrels field
					txtGallons.setText(String.format(BblsformatString, 42* Double.valueOf(forMain.bBls.replace(",", "."))));
				}
				if(!forMain.lTons.equals("")) 			txtLT.setText(String.format(LtonsformatString, Double.valueOf(forMain.lTons.replace(",", "."))));
				// Stored on the activity so onCreate can build the banner after this method
				// returns.
				gRADE = form35Instance.gRADE;
				txtUllage.setText(form35Instance.tankUllage);
				txtTemp.setText(avTemp);
				txtDensity.setText(form35Instance.dEnsity);
				txtAlpha.setText(form35Instance.fixedAlpha);
				txtCargoType.setText(form35Instance.CargoType);	
				tvUllage.setText(form35Instance.ullInnage);
				
				
				// Now Deal with the metric and imperial labels
				if (useMetricTables){
					tvGSV.setText("GSV-15\u00B0C");
					// Character 0x00B3 is the superscript three, giving the label "GOV - M³".
					tvGOV.setText("GOV - M"+((char) 0x00B3)+"");
				}
				else if (!(useMetricTables)){
					tvGSV.setText("GSV-60\u00B0F");				
					tvGOV.setText("GOV - Bbls");				
				}
				

				// Now Deal with the Density and Temperature field labels
				if (form35Instance.densUnit.equals("d15")){
					tvDensity.setText("Density");

				}
				else if (form35Instance.densUnit.equals("API")){
					tvDensity.setText("API");
				}
				
				if (form35Instance.tempUnit.equals("deg C")){
					tvTemp.setText("Temp -"+"\u00B0C");
				}
				else if (form35Instance.tempUnit.equals("deg F")){
					tvTemp.setText("Temp -"+"\u00B0F");

				}
	
				if (form35Instance.alphaUnit.equals("deg C")){
					tvAlpha.setText("Alpha (/\u00B0C)");
				}
				else if (form35Instance.alphaUnit.equals("deg F")){
					tvAlpha.setText("Alpha (/\u00B0F)");

				}
				
	
			}	
			else
			{
				// For chemicals, Bbls and Gallons are shown as observed volumes ("Bbls - obs")
				layoutChemical.setVisibility(View.VISIBLE);
				// For chemicals the VCF slot carries the weight factor returned in forMain.vCF.
				tvVCF.setText("WeightFactor");
				tvBbls.setText("Bbls - obs");
				tvGallons.setText("Gallons - obs");
				
				// Chemicals always use the metric chemical routine, although the GOV formatting
				// below still follows useMetricTables.
				Form35Class forMain = QuantityCalculations.calculateChemicalsMetric(this, form35Instance);

				if ((((useMetricTables))&&(!(forMain.gOV.equals(""))))){

					txtGOV.setText(String.format(GsvformatString, Double.valueOf(forMain.gOV.replace(",", "."))));
				}
					else
		 
				if  (((!(useMetricTables))&&(!(forMain.gOV.equals(""))))){
					 	txtGOV.setText(String.format(BblsformatString, Double.valueOf(forMain.gOV.replace(",", "."))));
					 }								


				// No standard volume is calculated for chemicals, so GSV is shown as "NA".
				txtGSV.setText("NA");
				if(!forMain.vCF.equals("")) 			txtVCF.setText(String.format( VcfformatString, Double.valueOf(forMain.vCF.replace(",", "."))));
				if(!forMain.mTAir.equals("")) 			txtMTAir.setText(String.format(MtonsformatString, Double.valueOf(forMain.mTAir.replace(",", "."))));
				if(!forMain.mTVac.equals("")) 			txtMTVac.setText(String.format(MtonsformatString, Double.valueOf(forMain.mTVac.replace(",", "."))));
				if(!forMain.bBls.equals(""))    {		
					txtBbls.setText(String.format(BblsformatString, Double.valueOf(forMain.bBls.replace(",", "."))));
					// Gallons uses the same precision as the Barrels field
					txtGallons.setText(String.format(BblsformatString, 42* Double.valueOf(forMain.bBls.replace(",", "."))));
				}
				if(!forMain.lTons.equals("")) 			txtLT.setText(String.format(LtonsformatString, Double.valueOf(forMain.lTons.replace(",", "."))));
				// The density reference temperature is shown with two decimals in the default
				// locale, e.g. 20 becomes "20.00" in an English locale.
				if(!forMain.tempOfDensity.equals("")) txtTempForDens.setText(String.format(Locale.getDefault(), "%1.2f", Double.valueOf(forMain.tempOfDensity.replace(",", "."))));
				gRADE = form35Instance.gRADE;
				txtUllage.setText(form35Instance.tankUllage);
				txtTemp.setText(avTemp);
				txtDensity.setText(form35Instance.dEnsity);
				txtAlpha.setText(form35Instance.fixedAlpha);
				txtCargoType.setText(form35Instance.CargoType);	
				tvUllage.setText(form35Instance.ullInnage);
				 
				// Replaces the "Bbls - obs" label set at the start of this branch with the shorter
				// form.
				tvBbls.setText("Bbls-obs");

				// Now Deal with the metric and imperial labels
				if (useMetricTables){
					tvGSV.setText("GSV-15\u00B0C");
					tvGOV.setText("GOV - M"+((char) 0x00B3)+"");
				}
				else if (!(useMetricTables)){
					tvGSV.setText("GSV-60\u00B0F");				
					tvGOV.setText("GOV - Bbls");				
				}
				

				// Now Deal with the Density and Temperature field labels
				if (form35Instance.densUnit.equals("d15")){
					tvDensity.setText("Density");

				}
				else if (form35Instance.densUnit.equals("API")){
					tvDensity.setText("API");
				}
				
				if (form35Instance.tempUnit.equals("deg C")){
					tvTemp.setText("Temp -"+"\u00B0C");
				}
				else if (form35Instance.tempUnit.equals("deg F")){
					tvTemp.setText("Temp -"+"\u00B0F");

				}
	
				if (form35Instance.alphaUnit.equals("deg C")){
					tvAlpha.setText("Alpha (/\u00B0C)");
				}
				else if (form35Instance.alphaUnit.equals("deg F")){
					tvAlpha.setText("Alpha (/\u00B0F)");

				}
				
				
			}
					
	}

	/**
	 * Sets the form's text fields to empty strings so that any of them the tank row does not
	 * supply hold "" rather than null.
	 */
	public void initialiseForm35()
	{
		
		form35Instance.CargoType = "";
		form35Instance.gRADE = "";
		form35Instance.numberOfTanks = "";
		form35Instance.tankNo = "";
		form35Instance.tankUllage ="";
		form35Instance.tkTemp1 ="";
		form35Instance.tkTemp2 = "";
		form35Instance.tkTemp3 = "";
		form35Instance.avTemp = "";
		form35Instance.gOV = "";
		form35Instance.gSV  = "";	
		form35Instance.mTAir = "";
		form35Instance.mTVac = "";
		form35Instance.lTons = "";
		form35Instance.bBls = "";

		form35Instance.dEnsity ="";
		form35Instance.vCF = "";
		form35Instance.densUnit = "";
		form35Instance.volUnit = "";
		form35Instance.distUnit = "";
		form35Instance.tempUnit="";
		form35Instance.alphaUnit="";
		form35Instance.waterDip="";
		form35Instance.fixedAlpha="";
	}

}
