/*
 * Shows cargo totals for one grade, or for all grades, of a ship whose tank rows are stored in a
 * table named after the ship in a local SQLite file. onCreate takes the table and grade names from
 * the launching Intent, reads display preferences, opens the database, blanks the shared
 * Form35Class object and calls LoadTable. LoadTable reads the tank count from row 1, then loads
 * each tank row into that shared object and runs it through QuantityCalculations. It parses the
 * returned strings into running sums and formats those sums into the TextViews. The database
 * handle is closed by finish() or onDestroy(), and finish() reports RESULT_OK to the caller.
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
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

public class TotalsActivityClass extends Activity
{
	/** name of database file */
	String dbName = "Ships.db";
	/**
	 * Copied from the "requestCode" extra when the Intent carries one; otherwise it stays 0.
	 */
	int requestCode = 0;
	/** name of table in database file */
	String tableName;
	/**
	 * Grade to total, taken from the "GradeName" extra. The value "TotalsAllGrades" selects totals
	 * over every tank, and "No grades available" makes onCreate finish at once.
	 */
	String strGradeName;
	
	String ShipName = "shipname";
	
	/**
	 * Opened in onCreate and used by LoadTable; closed in finish() or onDestroy().
	 */
	SQLiteDatabase database;

	TextView tvGrades;
	TextView tvM151;
	TextView tvBbls1;
	TextView tvMTVac1;
	TextView tvMTAir1;
	TextView tvLT1;
	TextView tvGOV;
	TextView tvGOVgross;
	TextView tvGAL;
	TextView tvAvTemp;

	TextView lblGrades;
	TextView lblGOV;
	TextView lblGOVgross;
	TextView lblGSV;
	TextView lblBbls60;
	TextView lblMTVac;
	TextView lblMTAir;
	TextView lblLTon;	
	TextView lblGallons;
	TextView lblTemp;

	/**
	 * Static, so one object is shared by all instances of this activity. onCreate replaces it, and
	 * LoadTable overwrites its loaded fields once per tank.
	 */
	static Form35Class form35Instance;

	// application preferences:
	String VCFPrecision; 
	String GSVPrecision;
	String MTonsPrecision;
	String LTonsPrecision;
	String BblsPrecision; 
	/**
	 * These flags are static and keep their last value across instances. A preference that is
	 * neither "0" nor "1" falls through both tests in onCreate and leaves the previous value in
	 * place.
	 */
	static boolean UseTable56 = false;
	static boolean UseTables1980 = true;
	static boolean UseMetric = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no extras the method returns before setContentView, so no layout is shown and no
		// database is opened.
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			return;
		}
		// Names the SQLite table queried in LoadTable; it is concatenated directly into the SQL
		// text.
		tableName = extras.getString("ShipName");		
		strGradeName = extras.getString("GradeName");
		// finish() does not stop onCreate, so onCreate returns straight after it, before the
		// database is opened.
		if (strGradeName.equals("No grades available"))
		{
			finish();
			return;
		}
		setContentView(R.layout.totals);
	
		// get application settings from preferences:
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		// depending on the precision selected, will change formatting of calculated values:
		VCFPrecision = mySharedPreferences.getString("vcfPrecision", "4");
		// Each precision string is a count of decimal places spliced into a "%,.Nf" format in
		// LoadTable. Defaults apply only when the key is absent; e.g. an unset GSV precision gives
		// "3", so 1234.5 is formatted as 1,234.500 in an English locale.
		GSVPrecision = mySharedPreferences.getString("gsvPrecision", "3");
		MTonsPrecision = mySharedPreferences.getString("mtonsPrecision", "3");
		LTonsPrecision = mySharedPreferences.getString("ltonsPrecision", "2");
		BblsPrecision = mySharedPreferences.getString("bblsPrecision", "0");
		
		// Table56 setting:
		String pref_useTable56 = mySharedPreferences.getString("useTable56", "0");
		if(pref_useTable56.equals("1"))
			UseTable56 = true;
		else if(pref_useTable56.equals("0"))
			UseTable56 = false;
		// 1980 tables setting:
		String pref_useTables1980 = mySharedPreferences.getString("useTables1980", "0");
		if(pref_useTables1980.equals("1"))
			UseTables1980 = true;
		else if(pref_useTables1980.equals("0"))
			UseTables1980 = false;
		// Metric or Imperial (US) display of units
		String pref_useMetricSystem = mySharedPreferences.getString("useMetricSystem", "1");
		// UseMetric chooses both the calculation routine for non-chemical tanks and the units and
		// labels written by LoadTable.
		if(pref_useMetricSystem.equals("1"))
			UseMetric = true;
		else if(pref_useMetricSystem.equals("0"))
			UseMetric = false;
			
			// ** end of getting App Preferences **//
			
		// Create handles to labels
		lblGrades = (TextView) findViewById(R.id.lblGrades);

		// Create handles to values
		tvGrades = (TextView) findViewById(R.id.tvGrade);
		tvM151 = (TextView) findViewById(R.id.tvM151);
		tvBbls1 = (TextView) findViewById(R.id.tvBbls1);
		tvMTVac1 = (TextView) findViewById(R.id.tvMTVac1);
		tvMTAir1 = (TextView) findViewById(R.id.tvMTAir1);
		tvLT1 =(TextView) findViewById(R.id.tvLT1);
		tvGOV = (TextView) findViewById(R.id.tvGOV);
		tvGOVgross = (TextView) findViewById(R.id.tvGOVgross);
		tvGAL = (TextView) findViewById(R.id.tvGAL);
		tvAvTemp = (TextView) findViewById(R.id.tvAvTemp);

		// create handles to TextViews which may require updating on switching between metric and Imperial units:
		lblGOV = (TextView) findViewById(R.id.lblGOV);
		lblGOVgross = (TextView) findViewById(R.id.lblGOVgross);
		lblGSV = (TextView) findViewById(R.id.lblGSV);
		lblBbls60 = (TextView) findViewById(R.id.lblBbls60);
		lblMTAir = (TextView) findViewById(R.id.lblMTAir);
		lblMTVac = (TextView) findViewById(R.id.lblMTVac);
		lblLTon = (TextView) findViewById(R.id.lblLTon);
		lblGallons = (TextView) findViewById(R.id.lblGallon);	
		lblTemp = (TextView) findViewById(R.id.lblTemp);	
		
		// containsKey is checked first, so a missing key leaves the field at its default of 0.
		if( extras.containsKey("requestCode") )
		{
			requestCode = extras.getInt("requestCode");
		}
		
		// The database stays open until finish() or onDestroy() closes it.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		// Declare object to hold all Form 35 values:
		form35Instance = new Form35Class();
		// Called before LoadTable so the newly created shared object starts with every field
		// blank.
		initialiseForm35();
		LoadTable();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Computes and displays totals in three stages: read the tank count, accumulate per-tank
	 * results into local sums, then format the sums into the views. It relies on onCreate having
	 * set tableName, strGradeName, the precision strings and UseMetric, and on database being
	 * open.
	 */
	public void LoadTable()
	{
		// Replaced by each QuantityCalculations call; the calculated strings are read from this
		// result, not from form35Instance.
		Form35Class thisF35Instance = new Form35Class();
		// One ContentValues is reused for every row. cursorRowToContentValues adds or overwrites
		// columns without clearing, so values from an earlier row remain for any _id or column
		// that a later query does not return.
		ContentValues currentValues = new ContentValues();
		// Row 1 is read first only to learn numberOfTanks, which is stored as text.
		String thisQuery = "SELECT * FROM " + tableName + " where _id= '1'";
		Cursor thisCursor = database.rawQuery(thisQuery, null);
		if (thisCursor.moveToFirst())
		{
			do
			{ // copy current database row into an object holding name and values of each column
				DatabaseUtils.cursorRowToContentValues(thisCursor, currentValues);
			}
			while (thisCursor.moveToNext()); // move to next row, if any
		}
		thisCursor.close(); // make sure do this before return!
		
		// If row 1 is absent the value is null, and Integer.valueOf throws NumberFormatException,
		// which is caught neither here nor in onCreate. A count of 0 skips the tank loop and
		// leaves every sum at 0.
		int numberOfTanks = Integer.valueOf((String) currentValues.get("numberOfTanks"));
		
		// avTemp holds each tank's average temperature during the loop and is then overwritten
		// with the GOV-weighted average over the summed tanks.
		double avTemp = 0.0;
		double tempWeightSum = 0.0;
		double govSum = 0.0;
		double gsvSum = 0.0;
		double mTAirSum = 0.0;
		double mTVacSum = 0.0;
		double bBlsSum = 0.0;
		double lTonsSum = 0.0;
		double gallonsSum = 0.0;
		double tankGOV;
		double waterDipSum = 0.0;
		// Cargo type of the last tank whose grade matches strGradeName. It stays null in the
		// all-grades branch and when no tank matches.
		String gradeCargoType = null;
	
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		if (!strGradeName.equals("TotalsAllGrades"))
		{
			// Tanks are read by _id from 1 to numberOfTanks, so tank rows are expected to be
			// numbered consecutively from 1.
			for (int n = 1; n <= numberOfTanks; n++)
			{
				thisQuery = "SELECT * FROM " + tableName + " where _id= " + n;
				thisCursor = database.rawQuery(thisQuery, null);
				if (thisCursor.moveToFirst())
				{
					do
					{ // copy current database row into an object holding name and values of each column
						DatabaseUtils.cursorRowToContentValues(thisCursor, currentValues);
					}
					while (thisCursor.moveToNext()); // move to next row, if any
				}
				thisCursor.close(); // make sure do this before return!
				// The row is copied into the shared form35Instance, overwriting the previous
				// tank's loaded fields.
				form35Instance.CargoType = (String) currentValues.get("cargoType");
				form35Instance.gRADE = (String) currentValues.get("gRADE");
				form35Instance.numberOfTanks = (String) currentValues.get("numberOfTanks");
				form35Instance.tankNo = (String) currentValues.get("tankNo");
				form35Instance.tankUllage = (String) currentValues.get("tankUllage");
				form35Instance.tkTemp1 = (String) currentValues.get("tkTemp1");
				form35Instance.tkTemp2 = (String) currentValues.get("tkTemp2");
				form35Instance.tkTemp3 = (String) currentValues.get("tkTemp3");
				// The tank's average temperature is derived from its three readings rather than
				// read from the row.
				form35Instance.avTemp = QuantityCalculations.calculateAvTemp(form35Instance.tkTemp1,form35Instance.tkTemp2,form35Instance.tkTemp3);
				form35Instance.gOV = (String) currentValues.get("gOV");
				form35Instance.gSV = (String) currentValues.get("gSV");
				form35Instance.dEnsity = (String) currentValues.get("dEnsity");
				form35Instance.tempOfDensity = (String) currentValues.get("tempForDens");
				form35Instance.vCF = (String) currentValues.get("vCF");
				form35Instance.densUnit = (String) currentValues.get("densUnit");
				form35Instance.volUnit = (String) currentValues.get("volUnit");
				form35Instance.distUnit = (String) currentValues.get("distUnit");
				form35Instance.tempUnit = (String) currentValues.get("tempUnit");
				form35Instance.alphaUnit = (String) currentValues.get("alphaUnit");
				form35Instance.waterDip = (String) currentValues.get("waterDip");
				form35Instance.fixedAlpha = (String) currentValues.get("aLpha");
				
				if (strGradeName.equals(form35Instance.gRADE))
					gradeCargoType = form35Instance.CargoType;
				// Every tank is calculated, whatever its grade, but only rows of the selected
				// grade are added to the sums below.
				if(!form35Instance.CargoType.equals("Chemicals"))
				{
					// Non-chemical tanks use the metric or Imperial routine according to
					// UseMetric.
					if (UseMetric)
						thisF35Instance = QuantityCalculations.calculateAllValuesMetric(this.getBaseContext(), form35Instance, true);
					else if (!UseMetric)
						thisF35Instance = QuantityCalculations.calculateAllValuesImperial(this.getBaseContext(),form35Instance, true);
					if(currentValues.getAsString("gRADE").equals(strGradeName))
					{
						// GOV is summed only when present. An empty GOV sets tankGOV to 0, so that
						// tank adds nothing to the temperature weighting, and its water dip is
						// skipped.
						if (!(thisF35Instance.gOV.equals("")) && thisF35Instance.gOV.length() > 0)
						{
							// Commas become dots so decimal-comma text parses; e.g. "12,5" gives
							// 12.5. Text with grouping commas such as "1,234.5" becomes "1.234.5",
							// and Double.valueOf then throws, which is not caught in this branch.
							tankGOV = Double.valueOf(thisF35Instance.gOV.replace(",", "."));
							if (Double.isNaN(tankGOV))
								tankGOV = 0.0;
							else
								govSum = govSum + tankGOV;
							// accumulate water volume
							if (!(thisF35Instance.waterDip.equals("")) && thisF35Instance.waterDip.length() > 0)
							{
								double waterVol = Double.valueOf(thisF35Instance.waterDip.replace(",", "."));
								if (Double.isNaN(waterVol))
									;
								else
									waterDipSum = waterDipSum + waterVol;
							}
						}
						else
							tankGOV = 0;

						// Each tank's temperature is weighted by its GOV. For example, 100 at 20°
						// and 300 at 30° add 2000 + 9000 = 11000, and dividing by the GOV sum of
						// 400 after the loop gives 27.5°.
						if (!(thisF35Instance.avTemp.equals("")) && thisF35Instance.avTemp.length() > 0)
						{
							avTemp = Double.valueOf(thisF35Instance.avTemp.replace(",", "."));
							if (Double.isNaN(avTemp) || Double.isNaN(tankGOV))
							{
								;
							}
							else
								tempWeightSum = tempWeightSum + (avTemp * tankGOV);
						}
						// gSV, mTAir, mTVac, lTons, bBls and gallons are parsed without an
						// emptiness check, so an empty string would throw. A NaN result is skipped
						// rather than added.
						double gSV = Double.valueOf(thisF35Instance.gSV.replace(",", "."));
						if (Double.isNaN(gSV))
							;
						else
							gsvSum = gsvSum + gSV;
						double mTAir = Double.valueOf(thisF35Instance.mTAir.replace(",", "."));
						if (Double.isNaN(mTAir))
							;
						else
							mTAirSum = mTAirSum + mTAir;
						double mTVac = Double.valueOf(thisF35Instance.mTVac.replace(",", "."));
						if (Double.isNaN(mTVac))
							;
						else
							mTVacSum = mTVacSum + mTVac;
						double lTons = Double.valueOf(thisF35Instance.lTons.replace(",", "."));
						if (Double.isNaN(lTons))
							;
						else
							lTonsSum = lTonsSum + lTons;
						double bBls = Double.valueOf(thisF35Instance.bBls.replace(",", "."));
						if (Double.isNaN(bBls))
							;
						else
							bBlsSum = bBlsSum + bBls;
						double gallons = Double.valueOf(thisF35Instance.gallons.replace(",", "."));
						if (Double.isNaN(gallons))
							;
						else
							gallonsSum = gallonsSum + gallons;
					}
				}
				else
				{ // chemicals: no GSV total
					// Chemical tanks use the metric chemicals routine regardless of UseMetric, and
					// no GSV is added, so gsvSum counts only non-chemical tanks.
					thisF35Instance = QuantityCalculations.calculateChemicalsMetric(this.getBaseContext(), form35Instance);
					if(currentValues.getAsString("gRADE").equals(strGradeName))
					{
						if (!(thisF35Instance.gOV.equals("")) && thisF35Instance.gOV.length() > 0)
						{
							tankGOV = Double.valueOf(thisF35Instance.gOV.replace(",", "."));
							if (Double.isNaN(tankGOV))
								tankGOV = 0.0;
							else
								govSum = govSum + tankGOV;
							// accumulate water volume
							if (!(thisF35Instance.waterDip.equals("")) && thisF35Instance.waterDip.length() > 0)
							{
								double waterVol = Double.valueOf(thisF35Instance.waterDip.replace(",", "."));
								if (Double.isNaN(waterVol))
									;
								else
									waterDipSum = waterDipSum + waterVol;
							}
						}
						else
							tankGOV = 0;

						if (!(thisF35Instance.avTemp.equals("")) && thisF35Instance.avTemp.length() > 0)
						{
							avTemp = Double.valueOf(thisF35Instance.avTemp.replace(",", "."));
							if (Double.isNaN(avTemp) || Double.isNaN(tankGOV))
							{
								;
							}
							else
								tempWeightSum = tempWeightSum + (avTemp * tankGOV);
						}
						double mTAir = Double.valueOf(thisF35Instance.mTAir.replace(",", "."));
						if (Double.isNaN(mTAir))
							;
						else
							mTAirSum = mTAirSum + mTAir;
						double mTVac = Double.valueOf(thisF35Instance.mTVac.replace(",", "."));
						if (Double.isNaN(mTVac))
							;
						else
							mTVacSum = mTVacSum + mTVac;
						double lTons = Double.valueOf(thisF35Instance.lTons.replace(",", "."));
						if (Double.isNaN(lTons))
							;
						else
							lTonsSum = lTonsSum + lTons;
						double bBls = Double.valueOf(thisF35Instance.bBls.replace(",", "."));
						if (Double.isNaN(bBls))
							;
						else
							bBlsSum = bBlsSum + bBls;
						double gallons = Double.valueOf(thisF35Instance.gallons.replace(",", "."));
						if (Double.isNaN(gallons))
							;
						else
							gallonsSum = gallonsSum + gallons;
					}
				}
			}
			// Without any positive GOV the weighted average would divide by zero, so the average
			// is set to 0.
			if (govSum > 0)
				avTemp = tempWeightSum / govSum;
			else
				avTemp = 0;
		}
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		else if (strGradeName.equals("TotalsAllGrades"))
		{
			// Same per-tank reading as the single-grade branch, but every tank is summed, with no
			// grade filter and no gradeCargoType.
			for (int n = 1; n <= numberOfTanks; n++)
			{
				thisQuery = "SELECT * FROM " + tableName + " where _id= " + n;
				thisCursor = database.rawQuery(thisQuery, null);
				if (thisCursor.moveToFirst())
				{
					do
					{ // copy current database row into an object holding name and values of each column
						DatabaseUtils.cursorRowToContentValues(thisCursor, currentValues);
					}
					while (thisCursor.moveToNext()); // move to next row, if any
				}
				thisCursor.close(); // make sure do this before return!
				form35Instance.CargoType = (String) currentValues.get("cargoType");
				form35Instance.gRADE = (String) currentValues.get("gRADE");
				form35Instance.numberOfTanks = (String) currentValues.get("numberOfTanks");
				form35Instance.tankNo = (String) currentValues.get("tankNo");
				form35Instance.tankUllage = (String) currentValues.get("tankUllage");
				form35Instance.tkTemp1 = (String) currentValues.get("tkTemp1");
				form35Instance.tkTemp2 = (String) currentValues.get("tkTemp2");
				form35Instance.tkTemp3 = (String) currentValues.get("tkTemp3");
				form35Instance.avTemp = QuantityCalculations.calculateAvTemp(form35Instance.tkTemp1,form35Instance.tkTemp2,form35Instance.tkTemp3);
				form35Instance.gOV = (String) currentValues.get("gOV");
				form35Instance.gSV = (String) currentValues.get("gSV");
				form35Instance.dEnsity = (String) currentValues.get("dEnsity");
				form35Instance.tempOfDensity = (String) currentValues.get("tempForDens");
				form35Instance.vCF = (String) currentValues.get("vCF");
				form35Instance.densUnit = (String) currentValues.get("densUnit");
				form35Instance.volUnit = (String) currentValues.get("volUnit");
				form35Instance.distUnit = (String) currentValues.get("distUnit");
				form35Instance.tempUnit = (String) currentValues.get("tempUnit");
				form35Instance.alphaUnit = (String) currentValues.get("alphaUnit");
				form35Instance.waterDip = (String) currentValues.get("waterDip");
				form35Instance.fixedAlpha = (String) currentValues.get("aLpha");
				
				if(!form35Instance.CargoType.equals("Chemicals"))
				{
					if (UseMetric)
						thisF35Instance = QuantityCalculations.calculateAllValuesMetric(this.getBaseContext(), form35Instance, true);
					else if (!UseMetric)
						thisF35Instance = QuantityCalculations.calculateAllValuesImperial(this.getBaseContext(),form35Instance, true);
					if (!(thisF35Instance.gOV.equals("")) && thisF35Instance.gOV.length() > 0)
					{
						// Unlike the single-grade branch, a parse failure of GOV or water dip here
						// falls back to 0; the other fields still have no catch.
						try{tankGOV = Double.valueOf(thisF35Instance.gOV.replace(",", "."));}
						catch(Exception e){tankGOV = 0;};
						if (Double.isNaN(tankGOV))
							tankGOV = 0.0;
						else
							govSum = govSum + tankGOV;
						// accumulate water volume
						if (!(thisF35Instance.waterDip.equals("")) && thisF35Instance.waterDip.length() > 0)
						{
							double waterVol;
							try{waterVol = Double.valueOf(thisF35Instance.waterDip.replace(",", "."));}
							catch(Exception e){waterVol = 0;};
							if (Double.isNaN(waterVol))
								;
							else
								waterDipSum = waterDipSum + waterVol;
						}
					}
					else
						tankGOV = 0;

					if (!(thisF35Instance.avTemp.equals("")) && thisF35Instance.avTemp.length() > 0)
					{
						avTemp = Double.valueOf(thisF35Instance.avTemp.replace(",", "."));
						if (Double.isNaN(avTemp) || Double.isNaN(tankGOV))
						{
							;
						}
						else
							tempWeightSum = tempWeightSum + (avTemp * tankGOV);
					}
					double gSV = Double.valueOf(thisF35Instance.gSV.replace(",", "."));
					if (Double.isNaN(gSV))
						;
					else
						gsvSum = gsvSum + gSV;
					double mTAir = Double.valueOf(thisF35Instance.mTAir.replace(",", "."));
					if (Double.isNaN(mTAir))
						;
					else
						mTAirSum = mTAirSum + mTAir;
					double mTVac = Double.valueOf(thisF35Instance.mTVac.replace(",", "."));
					if (Double.isNaN(mTVac))
						;
					else
						mTVacSum = mTVacSum + mTVac;
					double lTons = Double.valueOf(thisF35Instance.lTons.replace(",", "."));
					if (Double.isNaN(lTons))
						;
					else
						lTonsSum = lTonsSum + lTons;
					double bBls = Double.valueOf(thisF35Instance.bBls.replace(",", "."));
					if (Double.isNaN(bBls))
						;
					else
						bBlsSum = bBlsSum + bBls;
					double gallons = Double.valueOf(thisF35Instance.gallons.replace(",", "."));
					if (Double.isNaN(gallons))
						;
					else
						gallonsSum = gallonsSum + gallons;
				}
				else
				{ // chemicals: no GSV total
					thisF35Instance = QuantityCalculations.calculateChemicalsMetric(this.getBaseContext(), form35Instance);
					
					if (!(thisF35Instance.gOV.equals("")) && thisF35Instance.gOV.length() > 0)
					{
						try{tankGOV = Double.valueOf(thisF35Instance.gOV.replace(",", "."));}
						catch(Exception e){tankGOV = 0;};
						if (Double.isNaN(tankGOV))
							tankGOV = 0.0;
						else
							govSum = govSum + tankGOV;
						// accumulate water volume
						if (!(thisF35Instance.waterDip.equals("")) && thisF35Instance.waterDip.length() > 0)
						{
							double waterVol;
							try{waterVol = Double.valueOf(thisF35Instance.waterDip.replace(",", "."));}
							catch(Exception e){waterVol = 0;};
							if (Double.isNaN(waterVol))
								;
							else
								waterDipSum = waterDipSum + waterVol;
						}
					}
					else
						tankGOV = 0;

					if (!(thisF35Instance.avTemp.equals("")) && thisF35Instance.avTemp.length() > 0)
					{
						avTemp = Double.valueOf(thisF35Instance.avTemp.replace(",", "."));
						if (Double.isNaN(avTemp) || Double.isNaN(tankGOV))
						{
							;
						}
						else
							tempWeightSum = tempWeightSum + (avTemp * tankGOV);
					}
					double mTAir = Double.valueOf(thisF35Instance.mTAir.replace(",", "."));
					if (Double.isNaN(mTAir))
						;
					else
						mTAirSum = mTAirSum + mTAir;
					double mTVac = Double.valueOf(thisF35Instance.mTVac.replace(",", "."));
					if (Double.isNaN(mTVac))
						;
					else
						mTVacSum = mTVacSum + mTVac;
					double lTons = Double.valueOf(thisF35Instance.lTons.replace(",", "."));
					if (Double.isNaN(lTons))
						;
					else
						lTonsSum = lTonsSum + lTons;
					double bBls = Double.valueOf(thisF35Instance.bBls.replace(",", "."));
					if (Double.isNaN(bBls))
						;
					else
						bBlsSum = bBlsSum + bBls;
					double gallons = Double.valueOf(thisF35Instance.gallons.replace(",", "."));
					if (Double.isNaN(gallons))
						;
					else
						gallonsSum = gallonsSum + gallons;
				}
			}

			if (govSum > 0)
				avTemp = tempWeightSum / govSum;
			else
				avTemp = 0;
		}
		//////////////////////////////////////////////////////////////////////////////////
		// format the values according to user preferences:
		String GSVformat = "%,." + GSVPrecision	+ "f";
		// Each format is "%,." plus the preferred digit count plus "f"; e.g. BblsPrecision "0"
		// gives "%,.0f", so 12345.6 shows as 12,346 in an English locale. String.format uses the
		// default locale, so grouping and decimal marks follow the device.
		String MTformat = "%,." +MTonsPrecision+"f";
		String LTformat = "%,." +LTonsPrecision+"f";
		String Bblformat = "%,." +BblsPrecision+"f";

		// Any exception while writing the views is only logged, including one from a precision
		// string that produces an invalid format. Views already written before the exception keep
		// their new text.
		try
		{	if (!strGradeName.equals(""))
			{
				// An empty grade name skips all display, leaving the layout's own text.
				tvGrades.setText(strGradeName);

				// For a single grade, the cargo type is that of the selected grade's tanks.
				// With mixed cargoes in TotalsAllGrades, the last row decides the Bbls/Gallons
				// labels and whether GSV shows "NA".
				String shownCargoType = (gradeCargoType != null) ? gradeCargoType : form35Instance.CargoType;
				// Picks the barrel and gallon labels: observed units for chemicals, 60°F units
				// otherwise.
				if(!shownCargoType.equals("Chemicals"))
				{
					lblBbls60.setText("Bbls-60°F");
					lblGallons.setText("Gallons-60°F");
				}
				else
				{
					lblBbls60.setText("Bbls-obs");
					lblGallons.setText("Gallons-obs");
				}				
				// GOV views are written only when the sum is positive. Gross adds the summed water
				// dip; e.g. 400 net plus 5 water shows 405. Metric uses the GSV precision,
				// Imperial the barrel precision.
				if (govSum > 0)
				{
					if (UseMetric)
					{
						tvGOV.setText(String.format(GSVformat, govSum));
						lblGOV.setText("M3 obs(Nett)");
						tvGOVgross.setText(String.format(GSVformat, (govSum + waterDipSum)));
						lblGOVgross.setText("M3 obs(Gross)");
					}
					else if (!UseMetric)
					{
						tvGOV.setText(String.format(Bblformat, govSum));
						lblGOV.setText("Bbls obs(Nett)");
						tvGOVgross.setText(String.format(Bblformat, (govSum + waterDipSum)));
						lblGOVgross.setText("Bbls obs(Gross)");
					}
				}
				
				if (gallonsSum > 0)
					tvGAL.setText(String.format(Bblformat, gallonsSum));
				else
					tvGAL.setText("NA");
				// GSV shows "NA" when the sum is zero or the shown cargo type is Chemicals. The
				// label changes only when the sum is positive.
				if (gsvSum > 0)
				{
					if (UseMetric)
					{
						lblGSV.setText("M3-15°C");
					}
					else if (!UseMetric)
					{
						lblGSV.setText("M3-60°F"); 
					}
					if(!shownCargoType.equals("Chemicals"))
						tvM151.setText(String.format(GSVformat, gsvSum));
					else
						tvM151.setText("NA");
				}
				else
					tvM151.setText("NA");
				
				if (UseMetric)
				{
					// The average temperature reuses the long-ton precision; e.g. with "2", a
					// value of 27.5 shows as 27.50 °C.
					String strAvTemp= String.format(Locale.getDefault(), LTformat, avTemp);
					strAvTemp += " " + "°C"; 
					tvAvTemp.setText(strAvTemp);
				}
				else if (!UseMetric)
				{
					String strAvTemp= String.format(Locale.getDefault(), LTformat, avTemp);
					strAvTemp += " " + "°F"; 
					tvAvTemp.setText(strAvTemp);
				}
				
				// These views are left unchanged when a sum is zero, so they keep the layout's
				// text.
				if (mTAirSum > 0)
					tvMTAir1.setText(String.format(MTformat, mTAirSum));
				if (mTVacSum > 0)
					tvMTVac1.setText(String.format(MTformat, mTVacSum));
				if (bBlsSum > 0)
					tvBbls1.setText(String.format(Bblformat, bBlsSum));
				if (lTonsSum > 0)
					tvLT1.setText(String.format(LTformat, lTonsSum));
			}
		}
		catch (Exception e)
		{
			Log.w("CargosurveyorTools", "error writing totals, no data available");
		}
	}

	/****************************************************************************************/
	// android activity life-cycle management methods:
	/*****************************************************************************************/
	@Override
	protected void onResume()
	{
		super.onResume(); 
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
			
	}
		
	@Override
	protected void onDestroy()
	{
		// isOpen is checked because finish() may already have closed the handle, and database is
		// null when onCreate returned early.
		if(database != null && database.isOpen())
			database.close();
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// Every close through finish() reports RESULT_OK with an empty Intent, including the early
		// finish in onCreate. At that point database is still null, so the null check skips
		// closing.
		setResult(RESULT_OK, new Intent());
		if(database != null)
			database.close();
		super.finish();
	}

	//////////////////////////////////////
	// user-defined methods
	//////////////////////////////////////
	public void initialiseForm35()
	{
		// Fields are set to "" so none is null when LoadTable hands the object to
		// QuantityCalculations. Those LoadTable never copies from a row, such as mTAir, mTVac,
		// lTons and bBls, stay empty throughout.
		form35Instance.CargoType = "";
		form35Instance.gRADE = "";
		form35Instance.numberOfTanks = "";
		form35Instance.tankNo = "";
		form35Instance.tankUllage = "";
		form35Instance.tkTemp1 = "";
		form35Instance.tkTemp2 = "";
		form35Instance.tkTemp3 = "";
		form35Instance.avTemp = "";
		form35Instance.gOV = "";
		form35Instance.gSV = "";
		form35Instance.mTAir = "";
		form35Instance.mTVac = "";
		form35Instance.lTons = "";
		form35Instance.bBls = "";
		form35Instance.dEnsity = "";
		form35Instance.vCF = "";
		form35Instance.densUnit = "";
		form35Instance.volUnit = "";
		form35Instance.distUnit = "";
		form35Instance.tempUnit = "";
		form35Instance.alphaUnit = "";
		form35Instance.waterDip = "";
		form35Instance.fixedAlpha = "";
	} 
}
