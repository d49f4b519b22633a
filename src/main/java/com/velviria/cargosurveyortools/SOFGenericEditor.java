/*
 * Edits one record that is read and written through ShipDataInterface, for the table named in the
 * launching intent's "tableName" extra. onCreate reopens the shared database and loads the record
 * into SO4Data. It fills the ship, cargo, port and date fields from the default SharedPreferences,
 * and then lets any non-empty stored values replace them. Two check boxes are kept so that at
 * least one is ticked, with boolean flags mirroring them. Edits are saved only in finish(), which
 * writes all twelve values back and then closes the database.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;

public class SOFGenericEditor extends Activity implements OnClickListener {
	private EditText txtShip;
	private EditText txtPort;
	private EditText txtDate;
	private EditText txtCargo;
	private EditText txtTitle;
	private EditText tvIntro;
	private EditText tvDisclaimer1;
	private EditText tvDisclaimer2;
	private EditText tvTankCondition;
	private EditText tvObservations;
	private CheckBox scServedToShip;
	private CheckBox scServedToTerminal;
	String tableName;
	String dbName = "Ships.db";
	/**
	 * Shared by every instance of this activity, so onCreate closes a handle still open from an
	 * earlier instance before it opens a fresh one.
	 */
	static SQLiteDatabase database;
	/**
	 * Values by position: 0 ship, 1 port, 2 date, 3 cargo, 4 intro, 5 tank condition, 6
	 * observations, 7 and 8 the two disclaimers, 9 and 10 "Yes"/"No" for served to ship and served
	 * to terminal, 11 title. updateControls reads this order and commitChangesToTable writes it.
	 */
	private ArrayList<String> SO4Data = new ArrayList<String>();
	/**
	 * These flags mirror the two check boxes and become "Yes"/"No" on save. Ship starts ticked and
	 * terminal starts unticked.
	 */
	private boolean strServedToShip = true;
	private boolean strServedToTerminal = false;		
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();       
        setContentView(R.layout.sofgeneric); 
        
        
        if (database != null && database.isOpen()) database.close();
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        
        if (extras != null) {
        	tableName = extras.getString("tableName");
        	// The eleven blanks are replaced by the list that returnSO4Data gives back on the next
        	// step.
        	if(SO4Data.size() == 0) {
    			for(int i = 0; i < 11; i++) {
    				SO4Data.add("");
    			}
    		}
    		
    		SO4Data = ShipDataInterface.returnSO4Data(this, database, tableName);
    	}
        
        //populate form. Top section of screen shared under preferences
    	txtShip = (EditText) findViewById(R.id.txtShip);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtCargo = (EditText) findViewById(R.id.txtCargo);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		tvIntro = (EditText) findViewById(R.id.tvIntro);
		tvDisclaimer1 = (EditText) findViewById(R.id.tvDisclaimer1);
		tvDisclaimer2 = (EditText) findViewById(R.id.tvDisclaimer2);
		tvObservations = (EditText) findViewById(R.id.tvObservations);
		tvTankCondition = (EditText) findViewById(R.id.tvTankCondition);	
		scServedToShip = (CheckBox) findViewById(R.id.scServedToShip);
		scServedToTerminal = (CheckBox) findViewById(R.id.scServedToTerminal);	
		
		scServedToShip.setOnClickListener(this);
		scServedToTerminal.setOnClickListener(this);
		
		// setRawInputType changes only the content type reported to the keyboard and keeps the
		// view's other text settings from the layout. Together with the IME option, the keyboard
		// offers Next, which moves focus on, or Done for the second disclaimer.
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
		
        // Order matters here. Preferences fill the header first, then updateControls overwrites
        // only the fields whose stored value is non-empty, so a blank stored ship name keeps the
        // preference value.
        checkPreferences();
        updateControls(SO4Data);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void checkPreferences() {        
        SharedPreferences prefs;
    	String value;
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
   	    // fill the shared header fields from global preferences
   	    value = prefs.getString("shipname", "");  
   	    txtShip.setText(value);
   	    value = prefs.getString("cargoname", "");
   	    txtCargo.setText(value);
   	    value = prefs.getString("portname", "");
   	    txtPort.setText(value);   
   	    value = prefs.getString("date", ""); 
   	    txtDate.setText(value);
    }
	
	 /* update the selected table with the values entered in the form*/
    private int commitChangesToTable(String TableName, ArrayList<String> arrData) {
    	// An empty list is first grown to twelve blanks so that each set call from 0 to 11 has a
    	// slot to write into. The method always returns 0.
    	if( arrData.size()==0) {
			for(int i = 0; i < 12; i++) {
				arrData.add("");
			}
		}
    	//fill the list by position before handing it to the table update
    	
		arrData.set(0, txtShip.getText().toString());
		arrData.set(1, txtPort.getText().toString());
		arrData.set(2, txtDate.getText().toString());
		arrData.set(3, txtCargo.getText().toString());	    	
		arrData.set(4, tvIntro.getText().toString());
		arrData.set(5, tvTankCondition.getText().toString());
		arrData.set(6, tvObservations.getText().toString());
		arrData.set(7, tvDisclaimer1.getText().toString());
		arrData.set(8, tvDisclaimer2.getText().toString());
		arrData.set(9, strServedToShip ? "Yes" : "No");
		arrData.set(10, strServedToTerminal ? "Yes" : "No");
		arrData.set(11, txtTitle.getText().toString());	   	
    	// The check boxes are saved from the mirror flags, not read from the widgets.
    	ShipDataInterface.updateSO4Data(this, database, TableName, arrData);  	
    	return 0;
	}
	
	/**
	 * Text fields change only for non-empty values. For the boxes, "No","No" first unticks ship
	 * and ticks terminal, then the second else reverses that, so only ship is ticked. "No","Yes"
	 * ends with only terminal ticked and "Yes","Yes" with both, so at least one box is always
	 * ticked after loading.
	 */
	private void updateControls(ArrayList<String> resultSet) {
		if (!resultSet.get(0).equals("")) txtShip.setText(resultSet.get(0));
		if (!resultSet.get(1).equals("")) txtPort.setText(resultSet.get(1));
		if (!resultSet.get(2).equals("")) txtDate.setText(resultSet.get(2));
		if (!resultSet.get(3).equals("")) txtCargo.setText(resultSet.get(3));
		if (!resultSet.get(4).equals("")) tvIntro.setText(resultSet.get(4));
		if (!resultSet.get(5).equals("")) tvTankCondition.setText(resultSet.get(5));
		if (!resultSet.get(6).equals("")) tvObservations.setText(resultSet.get(6));
		if (!resultSet.get(7).equals("")) tvDisclaimer1.setText(resultSet.get(7));
		if (!resultSet.get(8).equals("")) tvDisclaimer2.setText(resultSet.get(8));
		if (resultSet.get(9).equals("Yes")) {
			scServedToShip.setChecked(true);
			strServedToShip = true;
		} else {
			scServedToShip.setChecked(false);
			strServedToShip = false;
			scServedToTerminal.setChecked(true);
			strServedToTerminal = true;
		} 
		if (resultSet.get(10).equals("Yes")) {
			scServedToTerminal.setChecked(true);
			strServedToTerminal = true;
		} else {
			scServedToTerminal.setChecked(false);
			scServedToShip.setChecked(true);
			strServedToShip = true;
			strServedToTerminal = false;
		} 
		if (!resultSet.get(11).equals("")) txtTitle.setText(resultSet.get(11));
		
	}
	
	/**
	 * Saving happens only here, so the form is committed whenever the activity finishes through
	 * this method. The shared handle is closed after the write.
	 */
	public void finish() {
			commitChangesToTable(tableName, SO4Data); 
			database.close();
        super.finish();	
    }

	@Override
	public void onClick(View v) {
		// Unticking either box ticks the other and sets both flags, which keeps at least one
		// selected. Ticking a box only sets that box's flag.
		switch(v.getId()) {
		case R.id.scServedToShip:
			if(!scServedToShip.isChecked()) {
				scServedToTerminal.setChecked(true);
				strServedToTerminal = true;
				strServedToShip = false;
			}else strServedToShip = true;
			break;
		case R.id.scServedToTerminal:
			if(!scServedToTerminal.isChecked()) {
				scServedToShip.setChecked(true);
				strServedToTerminal = false;
				strServedToShip = true;
			}else strServedToTerminal = true;
			break;
		}
	}

}
