/*
 * Edits one record whose first nine list entries map onto nine text fields, stored in the Ships.db
 * table named by the "tableName" extra. onCreate loads the record through
 * ShipDataInterface.returnSO3Data and fills ship, cargo, port and date from shared preferences. It
 * then lets any non-empty stored value override those fields. One TextWatcher on all nine fields
 * marks the form dirty, but only after isStarting is cleared at the end of onCreate. finish writes
 * the fields back through ShipDataInterface.updateSO3Data only when something was edited, then
 * closes the database.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;

public class SOFBallastEditor extends Activity {
	
	private EditText txtShip;
	private EditText txtPort;
	private EditText txtDate;
	private EditText tvIntro;
	private EditText tvDisclaimer1;
	private EditText tvDisclaimer2;
	private EditText tvObservations;
	private EditText txtCargo;
	private EditText tvTankCondition;
	
	/**
	 * Static, so every instance of this class shares one handle; onCreate closes any handle still
	 * open before opening its own.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db";
	
	String tableName;
	/**
	 * Index order used when loading and saving: 0 ship, 1 port, 2 date, 3 cargo, 4 intro, 5 tank
	 * condition, 6 observations, 7 first disclaimer, 8 second disclaimer.
	 */
	private ArrayList<String> SO3Data = new ArrayList<String>();
	
	private boolean dataHasChanged = false;
	/**
	 * Stays true while onCreate fills the fields, so the watcher ignores those setText calls and
	 * the form does not start out dirty.
	 */
	private boolean isStarting = true;
	private boolean isCommitting = false;
	private boolean EditingInCode = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle _bData = getIntent().getExtras();
		
		setContentView(R.layout.sofballast);
		
		if (database != null && database.isOpen())
		{
			database.close();
		}
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		if (_bData != null)
		{
			tableName = _bData.getString("tableName");
		}
			
			// Ten blanks give updateControls entries to read when no extras were passed; with
			// extras the list is replaced by the loaded record just below.
			if (SO3Data.size() == 0)
			{
				for (int i = 0; i < 10; i++)
				{
					SO3Data.add("");
				}
			}
			
		if (_bData != null)
		{
			SO3Data = ShipDataInterface.returnSO3Data(this, database, tableName);
		}
		
		txtShip = (EditText)findViewById(R.id.txtShip);
		txtPort = (EditText)findViewById(R.id.txtPort);
		txtDate = (EditText)findViewById(R.id.txtDate);
		txtCargo = (EditText)findViewById(R.id.txtCargo);
		tvIntro = (EditText)findViewById(R.id.tvIntro);
		tvDisclaimer1 = (EditText)findViewById(R.id.tvDisclaimer1);
		tvDisclaimer2 = (EditText)findViewById(R.id.tvDisclaimer2);
		tvObservations = (EditText)findViewById(R.id.tvObservations);
		tvTankCondition = (EditText)findViewById(R.id.tvTankCondition);
		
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
		
		TextWatcher dataChangedWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if (!EditingInCode && !isStarting)
				{
			 	   dataHasChanged = true;
				}
			}
		};
		
		txtShip.addTextChangedListener(dataChangedWatcher);
		txtPort.addTextChangedListener(dataChangedWatcher);
		txtCargo.addTextChangedListener(dataChangedWatcher);
		txtDate.addTextChangedListener(dataChangedWatcher);
		tvTankCondition.addTextChangedListener(dataChangedWatcher);
		tvDisclaimer1.addTextChangedListener(dataChangedWatcher);
		tvDisclaimer2.addTextChangedListener(dataChangedWatcher);
		tvIntro.addTextChangedListener(dataChangedWatcher);
		tvObservations.addTextChangedListener(dataChangedWatcher);
		
		// Preferences are applied before updateControls, so a non-empty table value wins. For
		// example, preference "Aurora" with an empty index 0 keeps "Aurora", while a stored
		// "Borealis" replaces it.
		checkPreferences();
		
		updateControls(SO3Data);
		isStarting = false;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void checkPreferences()
	{
		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		txtShip.setText(_prefs.getString("shipname", ""));
 	   txtCargo.setText(_prefs.getString("cargoname", ""));
 	   txtPort.setText(_prefs.getString("portname", ""));
 	   txtDate.setText(_prefs.getString("date", ""));
	}
	
	/**
	 * Overwrites the list with the nine fields in SO3Data index order and passes the whole list to
	 * ShipDataInterface.updateSO3Data. An empty list is first padded to nine entries so the set
	 * calls stay in range. Returns 0 in every case.
	 */
	private int commitChangesToTable(String _table, ArrayList<String> _data)
	{
		isCommitting = true;
		
		if (_data.size() == 0)
		{
			for (int i = 0; i < 9; i++)
			{
				_data.add("");
			}
		}
		
		_data.set(0, txtShip.getText().toString());
		_data.set(1, txtPort.getText().toString());
		_data.set(2, txtDate.getText().toString());
		_data.set(3, txtCargo.getText().toString());
		_data.set(4, tvIntro.getText().toString());
		_data.set(5, tvTankCondition.getText().toString());
		_data.set(6, tvObservations.getText().toString());
		_data.set(7, tvDisclaimer1.getText().toString());
		_data.set(8, tvDisclaimer2.getText().toString());
		
		ShipDataInterface.updateSO3Data(this, database, _table, _data);
		isCommitting = false;
		dataHasChanged = false;
		return 0;
	}
	
	/**
	 * Needs at least nine entries, or get throws. An empty entry leaves its field as it is, so a
	 * blank stored value never clears text set from preferences.
	 */
	private void updateControls(ArrayList<String> _data)
	{
		if (!_data.get(0).equals("")) {txtShip.setText(_data.get(0));}
		if (!_data.get(1).equals("")) {txtPort.setText(_data.get(1));}
		if (!_data.get(2).equals("")) {txtDate.setText(_data.get(2));}
		if (!_data.get(3).equals("")) {txtCargo.setText(_data.get(3));}
		if (!_data.get(4).equals("")) {tvIntro.setText(_data.get(4));}
		if (!_data.get(5).equals("")) {tvTankCondition.setText(_data.get(5));}
		if (!_data.get(6).equals("")) {tvObservations.setText(_data.get(6));}
		if (!_data.get(7).equals("")) {tvDisclaimer1.setText(_data.get(7));}
		if (!_data.get(8).equals("")) {tvDisclaimer2.setText(_data.get(8));}
		dataHasChanged = false;
	}
	
	/**
	 * Saves only when a field was edited after loading; the database is closed afterwards.
	 */
	@Override
	public void finish(){
		
		if (dataHasChanged)
		{
			commitChangesToTable(tableName, SO3Data);
		}
		
		while (isCommitting) {}
		
		database.close();
		super.finish();
	}
}
