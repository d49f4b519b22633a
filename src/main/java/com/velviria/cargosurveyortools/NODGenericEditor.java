/*
 * Edits one stored notice record. onCreate loads the row list for the table named in the
 * "tableName" extra through ShipDataInterface, fills the fields from saved preferences, and then
 * overlays any non-empty stored values. finish writes every field back before closing the
 * database. The twelve-slot list NO2Data carries data both ways: slots 0 to 8 hold ship, port,
 * date, cargo, intro, tank condition, observations and the two disclaimers, slots 9 and 10 hold
 * "Yes" or "No" for the two served-to checkboxes, and slot 11 holds the title. The two served-to
 * flags mirror the checkboxes, and the flags are what gets saved.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;

public class NODGenericEditor extends Activity implements View.OnClickListener {
	private EditText txtShip, txtPort, txtDate, txtCargo, txtTitle;
	private EditText tvIntro, tvTankCondition, tvObservations, tvDisclaimer1, tvDisclaimer2;
	private CheckBox scServedToShip, scServedToTerminal;
	
	/**
	 * Shared by every instance of this class. ownDatabase keeps the handle this instance opened,
	 * so onDestroy can close it even if another instance has reassigned this field.
	 */
	static SQLiteDatabase database;
	private SQLiteDatabase ownDatabase;
	String dbName = "Ships.db";
	private ArrayList<String> NO2Data = new ArrayList<String>();
	String tableName;
	/**
	 * Mirrors the ship checkbox and is written to slot 9 as "Yes" or "No". updateControls and
	 * onClick keep at least one of the two flags true.
	 */
	private boolean strServedToShip = true;
	private boolean strServedToTerminal = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.nodgeneric);
		database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		ownDatabase = database;
		
		if (extras != null) {
			tableName = extras.getString("tableName");
			
			if(NO2Data.size() == 0) {
				for(int i = 0; i < 11; i++) {
					NO2Data.add("");
				}
			}
			// The returned list replaces the blank-filled one, so later reads depend on the length
			// that returnNO2Data yields.
			NO2Data = ShipDataInterface.returnNO2Data(this, database, tableName);
		}
		txtShip = (EditText)findViewById(R.id.txtShip);
		txtPort = (EditText)findViewById(R.id.txtPort);
		txtDate = (EditText)findViewById(R.id.txtDate);
		txtCargo = (EditText)findViewById(R.id.txtCargo);
		txtTitle = (EditText)findViewById(R.id.txtTitle);
		tvIntro = (EditText)findViewById(R.id.tvIntro);
		tvDisclaimer1 = (EditText)findViewById(R.id.tvDisclaimer1);
		tvDisclaimer2 = (EditText)findViewById(R.id.tvDisclaimer2);
		tvObservations = (EditText)findViewById(R.id.tvObservations);
		tvTankCondition = (EditText)findViewById(R.id.tvTankCondition);
		
		scServedToShip = (CheckBox)findViewById(R.id.scServedToShip);
		scServedToTerminal = (CheckBox)findViewById(R.id.scServedToTerminal);
		
		scServedToShip.setOnClickListener(this);
		scServedToTerminal.setOnClickListener(this);
		
		txtTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTitle.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		tvIntro.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		tvDisclaimer1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer1.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		tvDisclaimer2.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvDisclaimer2.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		tvTankCondition.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvTankCondition.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		tvObservations.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvObservations.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		// Preferences are applied first so that non-empty stored values from updateControls
		// override them. An empty stored field keeps the preference text.
		checkPreferences();
		updateControls(NO2Data);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void checkPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		txtShip.setText(preferences.getString("shipname", ""));
		txtCargo.setText(preferences.getString("cargoname", ""));
		txtPort.setText(preferences.getString("portname", ""));
		txtDate.setText(preferences.getString("date", ""));
	}
	
	private int commitChangesToTable(String tableName, ArrayList<String> NO2Data) {
		int returnCode = 0;
		// Twelve slots are blank-filled only when the list is empty. A list from returnNO2Data is
		// overwritten in place, so it must already hold at least twelve entries. The method
		// returns 0 on every path.
		String strServerToShip = strServedToShip ? "Yes" : "No";
		String strServerToTerminal = strServedToTerminal ? "Yes" : "No"; 
		
		if(NO2Data.size() == 0) {
			for(int i = 0; i < 12; i++) {
				NO2Data.add("");
			}
		}
		NO2Data.set(0, txtShip.getText().toString());
		NO2Data.set(1, txtPort.getText().toString());
		NO2Data.set(2, txtDate.getText().toString());
		NO2Data.set(3, txtCargo.getText().toString());
		NO2Data.set(4, tvIntro.getText().toString());
		NO2Data.set(5, tvTankCondition.getText().toString());
		NO2Data.set(6, tvObservations.getText().toString());
		NO2Data.set(7, tvDisclaimer1.getText().toString());
		NO2Data.set(8, tvDisclaimer2.getText().toString());
		NO2Data.set(9, strServerToShip);
		NO2Data.set(10, strServerToTerminal);
		NO2Data.set(11, txtTitle.getText().toString());
		
		ShipDataInterface.updateNO2Data(this, database, tableName, NO2Data);
		
		return returnCode;
	}
	
	/**
	 * An empty string in slots 0 to 8 or 11 leaves that field as it is. The checkbox pair is
	 * settled by slot 10, which is checked last: "No","No" leaves only ship checked, "Yes","No"
	 * only ship, "No","Yes" only terminal, and "Yes","Yes" both.
	 */
	private void updateControls(ArrayList<String> NO2Data) {
		if(!NO2Data.get(0).equals("")) {
			txtShip.setText(NO2Data.get(0));
		}
		if(!NO2Data.get(1).equals("")) {
			txtPort.setText(NO2Data.get(1));
		}
		if(!NO2Data.get(2).equals("")) {
			txtDate.setText(NO2Data.get(2));
		}
		if(!NO2Data.get(3).equals("")) {
			txtCargo.setText(NO2Data.get(3));
		}
		if(!NO2Data.get(4).equals("")) {
			tvIntro.setText(NO2Data.get(4));
		}
		if(!NO2Data.get(5).equals("")) {
			tvTankCondition.setText(NO2Data.get(5));
		}
		if(!NO2Data.get(6).equals("")) {
			tvObservations.setText(NO2Data.get(6));
		}
		if(!NO2Data.get(7).equals("")) {
			tvDisclaimer1.setText(NO2Data.get(7));
		}
		if(!NO2Data.get(8).equals("")) {
			tvDisclaimer2.setText(NO2Data.get(8));
		}
		if(NO2Data.get(9).equals("Yes")) {
			scServedToShip.setChecked(true);
			this.strServedToShip = true;
		} else {
			scServedToShip.setChecked(false);
			this.strServedToShip = false;
			scServedToTerminal.setChecked(true);
			this.strServedToTerminal = true;
		}
		if(NO2Data.get(10).equals("Yes")) {
			scServedToTerminal.setChecked(true);
			this.strServedToTerminal = true;
		} else {
			scServedToTerminal.setChecked(false);
			scServedToShip.setChecked(true);
			this.strServedToShip = true;
			this.strServedToTerminal = false;
		}
		if(!NO2Data.get(11).equals("")) {
			txtTitle.setText(NO2Data.get(11));
		}
	}
	
	@Override
	public void finish() {
		// Saving happens before the close, and the finally closes the handle even when the save
		// throws. In that case the exception propagates and super.finish is not reached.
		try {
			commitChangesToTable(tableName, NO2Data);
		} finally {
			database.close();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Closes this instance's own handle when the activity goes without finish.
		if (ownDatabase != null && ownDatabase.isOpen()) {
			ownDatabase.close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Unchecking either box forces the other one on, so at least one served-to flag always
		// stays true. Checking a box sets only its own flag.
		switch(v.getId()) {
			case R.id.scServedToShip: {
				if(!scServedToShip.isChecked()) {
					scServedToTerminal.setChecked(true);
					strServedToTerminal = true;
					strServedToShip = false;
				} else {
					strServedToShip = true;
				}
				break;
			}
			case R.id.scServedToTerminal: {
				if(!scServedToTerminal.isChecked()) {
					scServedToShip.setChecked(true);
					strServedToShip = true;
					strServedToTerminal = false;
				} else {
					strServedToTerminal = true;
				}
				break;
			}
		}
	}
}
