package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;

//This is the class for the inertgas data, will contain data concerning ship, cargo, port and observation points
//regarding the inert gas measurements
public class SOFInertGasEditor extends Activity 
{
	/**
	 * Static and shared. finish() closes it.
	 */
	static SQLiteDatabase database;
		
	//Text edit boxes
	private EditText tvIntro;
	private EditText tvDisclaimer1;
	private EditText tvDisclaimer2;
	private EditText tvObservations;
	private EditText txtCargo;
	private EditText txtPort;
	private EditText tvTankCondition;
	private EditText txtShip;
	private EditText txtDate;
	private EditText tvTanks;
	
	String dbName = "Ships.db";	
    
	/**
	 * Stays null when the activity is started without extras.
	 */
	String tableName;
	private ArrayList<String> SO0Data = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();  
        
		setContentView(R.layout.sofinertgaseditor);
		
    	//Open the local database
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName,Context.MODE_PRIVATE ,null);
		
		if(extras !=null)
        {
            //The name of the table is set per instance
            tableName = extras.getString("tableName");

            // These ten empty strings are replaced by the returned row 0, so only the value from
            // returnSO0Data reaches updateControls.
            if(SO0Data.size() == 0)
			{
            	//Just add enough empty strings to fill up the first row, this will be used to help populate the text edit boxes.
				for(int i = 0;i < 10; i++)
					SO0Data.add("");
			}
            
			//Retrieve row 0, then populate the text edit boxes
			SO0Data = ShipDataInterface.returnSO0Data(SOFInertGasEditor.this, database, tableName);
        }

		//Text boxes reference at the top
		txtShip = (EditText) findViewById(R.id.txtShip);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
    	txtCargo = (EditText) findViewById(R.id.txtCargo);
    	
    	//Text boxes regarding inertgas description
    	tvIntro = (EditText) findViewById(R.id.tvIntro);
    	tvDisclaimer1 = (EditText) findViewById(R.id.tvDisclaimer1);
		tvDisclaimer2 = (EditText) findViewById(R.id.tvDisclaimer2);
		tvObservations = (EditText) findViewById(R.id.tvObservations);
		tvTankCondition = (EditText) findViewById(R.id.tvTankCondition);
    	tvTanks = (EditText) findViewById(R.id.txtTank);

    	//Setting the "Next" button for swapping with bottom edit text if data on the next screen is needed
    	tvIntro.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    	tvIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvDisclaimer1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer1.setRawInputType(InputType.TYPE_CLASS_TEXT);
		// As the last field in its group, this one gets Done instead of Next.
		tvDisclaimer2.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvDisclaimer2.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvObservations.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvObservations.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvTankCondition.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvTankCondition.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvTanks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvTanks.setRawInputType(InputType.TYPE_CLASS_TEXT);
        
		// Fill in default values from the preferences
		checkPreferences();	
		
        //Text boxes that get populated with previous data
        updateControls(SO0Data);
        
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	   
    //Will grab some preference settings from the user before letting a user edit a report
    public void checkPreferences()
    {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());   	             
    	
		txtShip.setText(preferences.getString("shipname",""));     
		txtCargo.setText(preferences.getString("cargoname",""));
		txtPort.setText(preferences.getString("portname",""));
		txtDate.setText(preferences.getString("date",""));

    }

    //Saves the current inertgas report to the database
	private int commitChangesToTable(String tableName, ArrayList<String> SO0Data)
	{
		// A non-empty list must still hold at least ten entries, or the set calls below throw.
		if(SO0Data.size() == 0)
		{
			for(int i = 0;i < 10; i++)//Add 10 since we have 10 columns we want to store data in
				SO0Data.add("");
		}

		//Replace all existing data in the arraylist with the new data from the forms
		SO0Data.set(0,txtShip.getText().toString());		
		SO0Data.set(1,txtPort.getText().toString());		
		SO0Data.set(2,txtDate.getText().toString());		
		SO0Data.set(3,txtCargo.getText().toString());		
		SO0Data.set(4, tvIntro.getText().toString());		
		SO0Data.set(5, tvTanks.getText().toString());		
		SO0Data.set(6, tvTankCondition.getText().toString());		
		SO0Data.set(7, tvObservations.getText().toString());		
		SO0Data.set(8, tvDisclaimer1.getText().toString());		
		SO0Data.set(9, tvDisclaimer2.getText().toString());
        
        //Update row 0 of current table with whatever new changes were made
        ShipDataInterface.updateSO0Data(SOFInertGasEditor.this, database, tableName, SO0Data);  
    	
		// Always returns 0.
		return 0;
	}
	
	//Updates the screen with the saved report data
	private void updateControls(ArrayList<String> tempArray)
	{
    	// Needs at least ten elements. Empty strings leave the current field text, such as a
    	// preference default, unchanged.
    	if(!tempArray.get(0).equals("")){txtShip.setText(tempArray.get(0));}
    	if(!tempArray.get(1).equals("")){txtPort.setText(tempArray.get(1));}    	
    	if(!tempArray.get(2).equals("")){txtDate.setText(tempArray.get(2));}
    	if(!tempArray.get(3).equals("")){txtCargo.setText(tempArray.get(3));}
    	    	
        if(!tempArray.get(4).equals("")){tvIntro.setText(tempArray.get(4));}        
        if(!tempArray.get(5).equals("")){tvTanks.setText(tempArray.get(5));}        
        if(!tempArray.get(6).equals("")){tvTankCondition.setText(tempArray.get(6));}
        if(!tempArray.get(7).equals("")){tvObservations.setText(tempArray.get(7));}
        if(!tempArray.get(8).equals("")){tvDisclaimer1.setText(tempArray.get(8));}
        if(!tempArray.get(9).equals("")){tvDisclaimer2.setText(tempArray.get(9));}
	}
	
    //When the activity finishes, the data is saved
	//Reports are automatically saved to avoid loss of information
    @Override
    public void finish()
    {
		//Save data that changed
		commitChangesToTable(tableName, SO0Data);
		// The save has to come first because it uses the connection closed here.
		database.close();
    	super.finish();
    }  
}
