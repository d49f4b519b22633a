/*
 * Shows a portrait settings screen for cargo calculations and saves the choices to the app's
 * default shared preferences when it closes. onCreate reads each stored value, falling back to its
 * default, and sets the radio buttons, checkbox and five precision spinners to match. Click and
 * spinner listeners update the activity's fields as the user changes things. finish writes those
 * fields back under the same keys and returns RESULT_OK. Choosing 1980 or 2004 tables also forces
 * the Table 52 option and the VCF precision.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsClass extends Activity implements View.OnClickListener {

	TextView tvVCF, tvMTons, tvLTons, tvBbls;
	RadioButton rbMetric, rbUS, rbDensity11, rbTable56;
	RadioButton rbTable1980, rbTable2004, rbTable52, rbT52New;
	RadioGroup rGMetric, rGTable56, rGTables1980;
	/**
	 * The str-prefixed and plain fields mirror each other for the metric, Table 56 and 1980
	 * settings and are always set in pairs. finish saves the str-prefixed copies of those three,
	 * but saves UseTable52Old directly.
	 */
	String strUseMetricSystem, strUseTable56, strUse1980Tables, Use1980Tables, UseTable52Old;
	/**
	 * These hold the value each spinner listener last accepted. They start at the defaults rather
	 * than at the saved values, so the first selection that differs from the default updates the
	 * matching precision field.
	 */
	String strvcfPrecision = "4", strgsvPrecision = "3", strmtonsPrecision = "3", strltonsPrecision = "2", strbblsPrecision = "0";
	/**
	 * Precision values are kept as strings, such as "4", and saved the same way. They must match
	 * an entry in the arrays below for getPosition to find them.
	 */
	String VCFPrecision, GSVPrecision, MTonsPrecision, LTonsPrecision, BblsPrecision;
	String UseMetricSystem, UseTable56;
	/**
	 * Mirrors the checkbox and is saved with putBoolean rather than as a "0"/"1" string.
	 */
	boolean showNotifications = false;
	CheckBox cbShowNotifications;
	
	/**
	 * Choices offered by each spinner. A spinner's position is the index in its array, so "5" in
	 * vcfPrec is position 2.
	 */
	String[] vcfPrec = {"3", "4", "5", "6"};
	String[] gsvPrec = {"3", "4", "5", "6"};
	String[] mtPrec = {"2", "3", "4"};
	String[] ltPrec = {"1", "2", "3"};
	String[] bblsPrec = {"0","1", "2", "3"};
	
	ArrayAdapter<String> adapterVCF;
	ArrayAdapter<String> adapterGSV;
	ArrayAdapter<String> adapterMTons;
	ArrayAdapter<String> adapterLTons;
	ArrayAdapter<String> adapterBbls;
	Spinner spVCFPrecision, spGSVPrecision, spMTonsPrecision, spLTonsPrecision, spBblsPrecision;

	Button btnDefault;
	Context myContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// This will get the currently saved preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The second argument of each getString call is the value used when the key has never been
		// saved, for example on first launch.
		VCFPrecision = prefs.getString("vcfPrecision", "4");
		GSVPrecision = prefs.getString("gsvPrecision", "3");
		MTonsPrecision = prefs.getString("mtonsPrecision", "3");
		LTonsPrecision = prefs.getString("ltonsPrecision", "2");
		BblsPrecision = prefs.getString("bblsPrecision", "0");
		
		UseMetricSystem = prefs.getString("useMetricSystem", "1");
		UseTable56 = prefs.getString("useTable56", "0");
		Use1980Tables = prefs.getString("useTables1980", "0");
		showNotifications = prefs.getBoolean("showNotifications", false);
		UseTable52Old = prefs.getString("useTable52Old", "1");
		
		rGMetric = (RadioGroup) findViewById(R.id.rGMetric);
		rGTable56 = (RadioGroup) findViewById(R.id.rGTable56);
		rGTables1980 = (RadioGroup) findViewById(R.id.rGTables1980);
		
		rbMetric = (RadioButton) findViewById(R.id.rbMetric);
		rbMetric.setOnClickListener(this);
		rbUS = (RadioButton) findViewById(R.id.rbUS);
		rbUS.setOnClickListener(this);
		rbDensity11 = (RadioButton) findViewById(R.id.rbDensity11);
		rbDensity11.setOnClickListener(this);
		rbTable56 = (RadioButton) findViewById(R.id.rbTable56);
		rbTable56.setOnClickListener(this);
		rbTable1980 = (RadioButton) findViewById(R.id.rbTable1980);
		rbTable1980.setOnClickListener(this);
		rbTable2004 = (RadioButton) findViewById(R.id.rbTable2004);
		rbTable2004.setOnClickListener(this);
		cbShowNotifications = (CheckBox) findViewById(R.id.cbShowNotifications);
		cbShowNotifications.setOnClickListener(this);
		rbTable52 = (RadioButton) findViewById(R.id.rbTable52);
		rbTable52.setOnClickListener(this);
		rbT52New = (RadioButton) findViewById(R.id.rbT52New);
		rbT52New.setOnClickListener(this);
		
		// Apply the saved settings to the controls
		cbShowNotifications.setChecked(showNotifications);
		
		//If the Unit of Measure is Metric, then check the Radio Button
		if (UseMetricSystem.equals("1"))
			{
			// strUseMetricSystem and the other str fields are set only when the stored value is
			// "0" or "1", so the value saved later comes from one of these branches.
			rbMetric.setChecked(true);
			strUseMetricSystem = "1";
			} else if (UseMetricSystem.equals("0"))
				{
				rbUS.setChecked(true);
				strUseMetricSystem = "0";
				}
		if (UseTable56.equals("1"))
			{
			rbTable56.setChecked(true);
			strUseTable56 = "1";
			} else if  (UseTable56.equals("0"))
				{
				rbDensity11.setChecked(true);
				strUseTable56 = "0";
				}
		// This only sets the radio button. The 1980/2004 branch below may then disable the newer
		// Table 52 option.
		if (UseTable52Old.equals("1"))
			rbTable52.setChecked(true);
		else if (UseTable52Old.equals("0"))
			rbT52New.setChecked(true);
		// The 1980 tables support only the older Table 52, so rbT52New is disabled with them and
		// enabled with the 2004 tables.
		if (Use1980Tables.equals("0"))
		{
			rbTable2004.setChecked(true);
			rbT52New.setEnabled(true);
			strUse1980Tables = "0";
		} else if (Use1980Tables.equals("1"))
		{
			rbTable1980.setChecked(true);
			rbT52New.setEnabled(false);
			strUse1980Tables = "1";
		}
		
		tvVCF = (TextView)findViewById(R.id.tvVCF);
		tvMTons = (TextView)findViewById(R.id.tvMTons);
		tvLTons = (TextView)findViewById(R.id.tvLTons);
		tvBbls = (TextView)findViewById(R.id.tvBbls);
		
		btnDefault = (Button)findViewById(R.id.btnDefaultValues);
		btnDefault.setOnClickListener(this);
		
		spVCFPrecision = (Spinner)findViewById(R.id.spVCF);
		spGSVPrecision = (Spinner)findViewById(R.id.spGSV);
		spMTonsPrecision = (Spinner)findViewById(R.id.spMTons);
		spLTonsPrecision = (Spinner)findViewById(R.id.spLTons);
		spBblsPrecision = (Spinner)findViewById(R.id.spBbls);
		
		
		adapterVCF = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vcfPrec);
		adapterVCF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spVCFPrecision.setAdapter(adapterVCF);
		spVCFPrecision.setOnItemSelectedListener(new MyOnItemSelectedListenerVCF());
		// The saved VCF precision is replaced here by a value fixed by the table set. With stored
		// useTables1980 "0" the spinner shows "5", even if "6" was saved earlier.
		if (strUse1980Tables.equals("0"))
			VCFPrecision = "5";
		else if (strUse1980Tables.equals("1"))
			VCFPrecision = "4";
		// Each precision spinner is matched to its saved value the same way: look up the string's
		// index in the adapter, then select that position.
		int vcfPosition = adapterVCF.getPosition(VCFPrecision);
		spVCFPrecision.setSelection(vcfPosition);
		
		adapterGSV = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gsvPrec);
		adapterGSV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGSVPrecision.setAdapter(adapterGSV);
		spGSVPrecision.setOnItemSelectedListener(new MyOnItemSelectedListenerGSV());
		int gsvPosition = adapterGSV.getPosition(GSVPrecision);
		spGSVPrecision.setSelection(gsvPosition);
		
		adapterMTons = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mtPrec);
		adapterMTons.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMTonsPrecision.setAdapter(adapterMTons);
		spMTonsPrecision.setOnItemSelectedListener(new MyOnItemSelectedListenerMTons());
		int mtonsPosition = adapterMTons.getPosition(MTonsPrecision);
		spMTonsPrecision.setSelection(mtonsPosition);
		
		adapterLTons = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ltPrec);
		adapterLTons.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLTonsPrecision.setAdapter(adapterLTons);
		spLTonsPrecision.setOnItemSelectedListener(new MyOnItemSelectedListenerLTons());
		int ltonsPosition = adapterLTons.getPosition(LTonsPrecision);
		spLTonsPrecision.setSelection(ltonsPosition);
		
		adapterBbls = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bblsPrec);
		adapterBbls.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBblsPrecision.setAdapter(adapterBbls);
		spBblsPrecision.setOnItemSelectedListener(new MyOnItemSelectedListenerBbls());
		int bblsPosition = adapterBbls.getPosition(BblsPrecision);
		spBblsPrecision.setSelection(bblsPosition);
		
		// Portrait orientation is requested after the views are set up, and applies to the whole
		// time the screen is open.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	} // onCreate

	/**
	 * Each of the five listeners works the same way for its own spinner. It reads the selected
	 * string and, only if it differs from the last accepted value, stores it in both that str
	 * field and the precision field that finish saves.
	 */
	public class MyOnItemSelectedListenerVCF implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

			// A spinner also reports a selection after setSelection is called in code, such as
			// from onCreate or the table buttons, so those changes pass through here too.
			if (!(strvcfPrecision.equals(parent.getItemAtPosition(pos).toString()))) 
			{
				strvcfPrecision = parent.getItemAtPosition(pos).toString();
				VCFPrecision=strvcfPrecision;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
			
	/**
	 * Same pattern as the VCF listener, applied to the GSV spinner and fields.
	 */
	public class MyOnItemSelectedListenerGSV implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

			if (!(strgsvPrecision.equals(parent.getItemAtPosition(pos).toString()))) 
			{
				strgsvPrecision = parent.getItemAtPosition(pos).toString();
				GSVPrecision=strgsvPrecision;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
			
	/**
	 * Same pattern, for metric tons precision.
	 */
	public class MyOnItemSelectedListenerMTons implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

			if (!(strmtonsPrecision.equals(parent.getItemAtPosition(pos).toString()))) 
			{
				strmtonsPrecision = parent.getItemAtPosition(pos).toString();
				MTonsPrecision=strmtonsPrecision;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
					
	/**
	 * Same pattern, for long tons precision.
	 */
	public class MyOnItemSelectedListenerLTons implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

			if (!(strltonsPrecision.equals(parent.getItemAtPosition(pos).toString()))) 
			{
				strltonsPrecision = parent.getItemAtPosition(pos).toString();
				LTonsPrecision=strltonsPrecision;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
				
	/**
	 * Same pattern, for barrels precision. Its list is the only one that allows "0".
	 */
	public class MyOnItemSelectedListenerBbls implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

			if (!(strbblsPrecision.equals(parent.getItemAtPosition(pos).toString()))) 
			{
				strbblsPrecision = parent.getItemAtPosition(pos).toString();
				BblsPrecision=strbblsPrecision;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
		
	@Override
	public void onClick(View v) {
		// Each case changes only fields. Nothing is written to preferences until finish runs.
		switch (v.getId())
		{
		// These defaults match the getString defaults used in onCreate, except that the 1980
		// tables are chosen. The notifications checkbox is left as it is.
		case R.id.btnDefaultValues:
			VCFPrecision = "4";
			GSVPrecision = "3";
			MTonsPrecision = "3";
			LTonsPrecision = "2";
			BblsPrecision = "0";
			UseMetricSystem = "1";
			UseTable56 = "0";
			UseTable52Old = "1";
			Use1980Tables = "1";
			// rbT52New is disabled here because the defaults select the 1980 tables, the same rule
			// onCreate applies.
			rbTable52.setChecked(true);
			rbT52New.setEnabled(false);
			rbMetric.setChecked(true);
			strUseMetricSystem = "1";
			rbDensity11.setChecked(true);
			strUseTable56 = "0";
			rbTable1980.setChecked(true);
			strUse1980Tables = "1";
			// Moving the spinners also makes their listeners fire, which update the str precision
			// fields to these defaults.
			int vcfPosition = adapterVCF.getPosition(VCFPrecision);
			spVCFPrecision.setSelection(vcfPosition);
			int gsvPosition = adapterGSV.getPosition(GSVPrecision);
			spGSVPrecision.setSelection(gsvPosition);
			int mtonsPosition = adapterMTons.getPosition(MTonsPrecision);
			spMTonsPrecision.setSelection(mtonsPosition);
			int ltonsPosition = adapterLTons.getPosition(LTonsPrecision);
			spLTonsPrecision.setSelection(ltonsPosition);
			int bblsPosition = adapterBbls.getPosition(BblsPrecision);
			spBblsPrecision.setSelection(bblsPosition);
			break;
			
		// The metric and Table 56 buttons only set the field pair. The other buttons in their
		// groups are not changed in code.
		case R.id.rbMetric:
			strUseMetricSystem = "1";
			UseMetricSystem = "1";
			break;
			
		case R.id.rbUS:
			strUseMetricSystem = "0";
			UseMetricSystem = "0";
			break;
			
		case R.id.rbDensity11:
			strUseTable56 = "0";
			UseTable56 = "0";
			break;

		case R.id.rbTable56:
			strUseTable56 = "1";
			UseTable56 = "1";
			break;
			
		// Choosing the 1980 tables forces the older Table 52 and VCF precision "4", matching what
		// onCreate shows for a saved value of "1".
		case R.id.rbTable1980:
			strUse1980Tables = "1";
			Use1980Tables = "1";
			
			UseTable52Old = "1";
			rbTable52.setChecked(true);
			rbT52New.setEnabled(false);
			
			VCFPrecision = "4";
			// vcfPosition is the local declared in the default-values case; a switch shares one
			// scope across its cases.
			vcfPosition = adapterVCF.getPosition(VCFPrecision);
			spVCFPrecision.setSelection(vcfPosition);
			break;
			
		// Choosing the 2004 tables selects the newer Table 52, enables its button and sets VCF
		// precision to "5", position 2 in vcfPrec.
		case R.id.rbTable2004:
			strUse1980Tables = "0";
			Use1980Tables = "0"; 
				
			UseTable52Old = "0";
			rbT52New.setChecked(true);
			rbT52New.setEnabled(true);
			
			VCFPrecision = "5";
			vcfPosition = adapterVCF.getPosition(VCFPrecision);
			spVCFPrecision.setSelection(vcfPosition);
			break;
			
		// These two cases record which Table 52 variant is chosen. rbT52New can only be clicked
		// while it is enabled, that is, with the 2004 tables.
		case R.id.rbTable52:
			UseTable52Old = "1";
			break;
			
		case R.id.rbT52New:
			UseTable52Old = "0";
			break;
			
		case R.id.cbShowNotifications:
			// The checkbox has already toggled by the time onClick runs, so isChecked gives the
			// new state.
			if (cbShowNotifications.isChecked())
			{
				showNotifications = true;
			}
			else if (!cbShowNotifications.isChecked())
			{
				showNotifications = false;
			}
			
			break;

		}

	}

	// When the activity closes, the choices made in the Settings are saved
	@Override
	public void finish() {

		//Save the settings to preferences for future use
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This first write is applied on its own editor, separate from the settings batch below.
		prefs.edit().putString("my_pref", "my_value").apply();
		// All settings go into one editor and are applied together, so the stored values change as
		// a group.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("vcfPrecision", VCFPrecision);
		editor.putString("gsvPrecision", GSVPrecision);
		editor.putString("mtonsPrecision", MTonsPrecision);
		editor.putString("ltonsPrecision", LTonsPrecision);
		editor.putString("bblsPrecision", BblsPrecision);

		editor.putString("useMetricSystem", strUseMetricSystem);
		editor.putString("useTable56", strUseTable56);
		editor.putString("useTable52Old", UseTable52Old);
		editor.putString("useTables1980", strUse1980Tables);
		editor.putBoolean("showNotifications", showNotifications);
		editor.apply();

		// The result intent carries only a placeholder extra. The caller learns that settings may
		// have changed from RESULT_OK and can reread the preferences.
		Intent i = new Intent();
		i.putExtra("dummy", "nil");
		setResult(RESULT_OK, i);
		// The base finish runs last, so the settings are saved and the result is set before the
		// activity closes.
		super.finish();
	}


}
