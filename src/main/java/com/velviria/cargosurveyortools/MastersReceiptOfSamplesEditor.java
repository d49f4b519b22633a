/*
 * Activity for editing a numbered set of master's sample-receipt entries kept as rows of one
 * SQLite table, showing one entry at a time. onCreate opens the database, loads entry 1 through
 * ShipDataInterface, fills the source spinner with entry numbers up to the stored count, then
 * copies the loaded values into the fields. Before the code changes which row is current, adds a
 * row or finishes, it writes the on-screen values back to row currentRow + 1. The EditingInCode
 * flag tells the spinner listeners to ignore changes the code makes itself.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class MastersReceiptOfSamplesEditor extends Activity implements OnClickListener {

    /**
     * Zero-based spinner index of the entry on screen; its database row number is currentRow + 1.
     * Static, so onCreate resets it for each session.
     */
    private static int currentRow;
    /**
     * Static connection, so onCreate closes any connection still open before opening its own, and
     * finish closes it.
     */
    static SQLiteDatabase database;
    String   dbName = "Ships.db";
    private EditText txtShipName;
    private EditText txtCargo;
    private EditText txtDate;
    private EditText txtPort;
    private EditText txtReceiver;
    private EditText txtSerial;
    private EditText tvDisclaimer;
    private EditText txtQty;
    private EditText txtSource;
    private EditText tvRemarks;
    private EditText txtGrade;
    /**
     * One entry by slot: 0 ship, 1 port, 2 cargo, 3 date, 4 grade, 5 receiver, 6 quantity, 7 unit,
     * 8 serial, 9 entry count, 10 disclaimer, 11 source, 12 remarks.
     */
    private ArrayList<String> SamplingReportData;
    private Spinner pvSource;
	private Spinner pvUnit;
	private ArrayAdapter<String> dataAdapter;
    private ArrayList<String> sourceNames;
    private ArrayList<String> unitNames;
	private String strUnits;
    /**
     * Entry count as a decimal string, parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    private String strNumberOfEntries = "1";
    private String tableName;
    /**
     * True while the code sets fields or spinner selections, so the listeners don't commit or
     * reload in response.
     */
    private boolean EditingInCode;

	public MastersReceiptOfSamplesEditor()
    {
        SamplingReportData = new ArrayList<String>();
        sourceNames = new ArrayList<String>();
		unitNames = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        // Each editor session starts on the first entry
        currentRow = 0;
         
        Bundle extras = getIntent().getExtras();
         
        setContentView(R.layout.samplemasterreceipts);
        if (database != null && database.isOpen()) database.close();
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        if (extras != null)
		{
            tableName = extras.getString("tableName");
			if(SamplingReportData.size() == 0)
            {
                for(int i = 0; i < 13; ++i)
                {
                    SamplingReportData.add("");
                }

            }

            // Loads row 1, the first entry, which matches currentRow = 0.
            SamplingReportData = ShipDataInterface.returnSamplesMasterReceiptData(MastersReceiptOfSamplesEditor.this,database, tableName, 1);
			
        }

        // Every row stores the total count in slot 9, so the first row is enough to size the
        // spinner.
        strNumberOfEntries = SamplingReportData.get(9);

		// Builds the spinner labels, e.g. a count of "3" gives "1", "2", "3".
		for (int i = 1; i <= Integer.parseInt(strNumberOfEntries); ++i)
        {
            sourceNames.add(String.format(Locale.getDefault(), "%1d", i));
        }

		// This order must match the indexes that updateControls selects: 0 Bottle, 1 Quart, 2
		// Liter, 3 Gallon.
		unitNames.add("Bottle");
		unitNames.add("Quart");
		unitNames.add("Liter");
		unitNames.add("Gallon");

		// Keeps the spinner from being empty when the count is 0 or less.
		if(sourceNames.size() == 0)
            sourceNames.add("1");
        
        ((Button) findViewById(R.id.btnAddEntry)).setOnClickListener(this);

        txtShipName = ((EditText) this.findViewById(R.id.txtShipName));
        txtPort = ((EditText) this.findViewById(R.id.txtPort));
        txtDate = ((EditText) this.findViewById(R.id.txtDate));
        txtCargo = ((EditText) this.findViewById(R.id.txtCargo));
        txtQty = ((EditText) this.findViewById(R.id.txtQty));
        txtReceiver = ((EditText) this.findViewById(R.id.txtReceiver));
        txtSerial = ((EditText) this.findViewById(R.id.txtSerial));
        txtSource = ((EditText) this.findViewById(R.id.txtSource));
        tvDisclaimer = ((EditText) this.findViewById(R.id.tvDisclaimer));
        tvRemarks = ((EditText) this.findViewById(R.id.tvRemarks));
        txtGrade = ((EditText) this.findViewById(R.id.txtGrade));

        txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);

        txtSource.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtSource.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtQty.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtGrade.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtSerial.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        tvRemarks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        tvRemarks.setRawInputType(InputType.TYPE_CLASS_TEXT);

        pvSource =  (Spinner)findViewById(R.id.pvSource);
		pvUnit = (Spinner)findViewById(R.id.pvUnit);
		
		// Drop-down rows are made non-focusable with black text; the same adapter is built again
		// in AddEntry.
		dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sourceNames) {
             public View getDropDownView(int position, View convertView,ViewGroup parent) {
                 View myView = super.getDropDownView(position, convertView, parent);
                 TextView myTextView = (TextView) myView;

                 myTextView.setFocusable(false);
                 myTextView.setTextColor(Color.BLACK);

                 return myView;
             }
		};

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, unitNames) {
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
			 View myView = super.getDropDownView(position, convertView, parent);
			 TextView myTextView = (TextView) myView;
			
			 myTextView.setFocusable(false);
			 myTextView.setTextColor(Color.BLACK);
			
			 return myView;
			}
		};

		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvSource.setAdapter(dataAdapter);
		pvSource.setOnItemSelectedListener(new OnItemSelectedListener());
		pvUnit.setAdapter(arrayAdapter);
		pvUnit.setOnItemSelectedListener(new OnItemSelectedListenerUnits());
		// Position 0 equals currentRow here, so the source listener neither commits nor reloads.
		pvSource.setSelection(0);
		pvUnit.setSelection(0);
		
		// Fills the header fields from preferences first; updateControls then replaces any of them
		// whose stored value is non-empty, so the database wins.
		checkPreferences();

        updateControls(SamplingReportData);
    }

    public void checkPreferences()
    {
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        txtShipName.setText(mySharedPreferences.getString("shipname", ""));
        txtCargo.setText(mySharedPreferences.getString("cargoname", ""));
        txtPort.setText(mySharedPreferences.getString("portname", ""));
        txtDate.setText(mySharedPreferences.getString("date", ""));
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.btnAddEntry)
        {
            AddEntry();
        }
    }
    
    /**
     * Saves the current entry, then adds a new row holding the values now on screen. It raises the
     * count on every row and rebuilds the spinner with the new number, e.g. 3 entries while
     * viewing entry 2: row 2 saved, count "4", row 4 added, labels 1 to 4, selection stays on
     * index 1.
     */
    private void AddEntry()
    {
        // Saved before any change, so the spinner can be put back on the entry being viewed.
        int curRow = currentRow;

        // Must run while strNumberOfEntries still holds the old count, so the current row keeps it
        // until the batch update below.
        commitChangesToTable(tableName, SamplingReportData);

        strNumberOfEntries = String.valueOf(Integer.parseInt(strNumberOfEntries) + 1);

        SamplingReportData.set(0, txtShipName.getText().toString());
        SamplingReportData.set(1, txtPort.getText().toString());
        SamplingReportData.set(2, txtCargo.getText().toString().replace(",", "/"));
        SamplingReportData.set(3, txtDate.getText().toString().replace(",", "/"));
        SamplingReportData.set(4, txtGrade.getText().toString());
        SamplingReportData.set(5, txtReceiver.getText().toString());
        SamplingReportData.set(6, txtQty.getText().toString());
        SamplingReportData.set(7, strUnits);
        SamplingReportData.set(8, txtSerial.getText().toString());
        SamplingReportData.set(9, strNumberOfEntries);
        SamplingReportData.set(10, tvDisclaimer.getText().toString().replace(",", " "));
        SamplingReportData.set(11, txtSource.getText().toString().replace(",", "/"));
        SamplingReportData.set(12, tvRemarks.getText().toString().replace(",", " "));

        ShipDataInterface.addSamplesMasterReceiptData(MastersReceiptOfSamplesEditor.this, database, tableName, SamplingReportData);

        // Update number of Entries, for all entries
        ShipDataInterface.batchUpdateSamplesMasterReceiptData(MastersReceiptOfSamplesEditor.this, database, tableName, "numberOfEntries", strNumberOfEntries);

        // Covers the adapter swap and reselection below.
        EditingInCode = true;
		sourceNames.add(strNumberOfEntries);

        dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sourceNames) {
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
			View myView = super.getDropDownView(position, convertView, parent);
			TextView myTextView = (TextView) myView;
			
			myTextView.setFocusable(false);
			myTextView.setTextColor(Color.BLACK);
			
			return myView;
			}
		};

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvSource.setAdapter(dataAdapter);
		pvSource.setSelection(curRow);
		
        EditingInCode = false;


        Toast.makeText(this, "Entry (No. " + strNumberOfEntries + ") added", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies every field into the list and writes it to row currentRow + 1, so it must run before
     * currentRow changes. Commas are replaced first: cargo, date and source get "/", quantity and
     * serial get "." (e.g. "1,5" becomes "1.5"), disclaimer and remarks get a space. Always
     * returns 0.
     */
    private int commitChangesToTable(String Table_Name, ArrayList<String> CurrentEditorData)
    {
        // Pads an empty list so the set calls on slots 0 to 12 don't throw
        // IndexOutOfBoundsException.
        if(CurrentEditorData.size()==0)
        {
            for(int i = 0; i < 24; ++i)
            {
                CurrentEditorData.add("");
            }
        }

        CurrentEditorData.set(0, txtShipName.getText().toString());
        CurrentEditorData.set(1, txtPort.getText().toString());
        CurrentEditorData.set(2, txtCargo.getText().toString().replace(",", "/"));
        CurrentEditorData.set(3, txtDate.getText().toString().replace(",", "/"));
        CurrentEditorData.set(4, txtGrade.getText().toString());
        CurrentEditorData.set(5, txtReceiver.getText().toString());
        CurrentEditorData.set(6, txtQty.getText().toString().replace(",", "."));
        CurrentEditorData.set(7, strUnits);
        CurrentEditorData.set(8, txtSerial.getText().toString().replace(",", "."));
        CurrentEditorData.set(9, strNumberOfEntries);
        CurrentEditorData.set(10, tvDisclaimer.getText().toString().replace(",", " "));
        CurrentEditorData.set(11, txtSource.getText().toString().replace(",", "/"));
        CurrentEditorData.set(12, tvRemarks.getText().toString().replace(",", " "));

        ShipDataInterface.updateSamplesMasterReceiptData(MastersReceiptOfSamplesEditor.this, database, Table_Name, CurrentEditorData, (currentRow + 1));
        
        return 0; 
    }

    /**
     * Shows a loaded entry. The shared header fields are editable and filled only for the first
     * entry. For later entries they are disabled and left showing the first entry's text, which
     * commitChangesToTable then writes to those rows as well.
     */
    private void updateControls(ArrayList<String> array)
    {
        EditingInCode = true;

        // Shared header fields are editable only on the first entry
        if(currentRow == 0)
        {
            enableControls(true);
            // Empty stored values keep what checkPreferences put in the field.
            if (!array.get(0).equals(""))   txtShipName.setText(array.get(0));
            if (!array.get(1).equals(""))   txtPort.setText(array.get(1));
            if (!array.get(2).equals(""))   txtCargo.setText(array.get(2));
            if (!array.get(3).equals(""))   txtDate.setText(array.get(3));
            if (!array.get(10).equals(""))    tvDisclaimer.setText(array.get(10));
            if (!array.get(12).equals(""))    tvRemarks.setText(array.get(12));
        }
        else
        {
            enableControls(false);
        }

        txtGrade.setText(array.get(4));
        txtReceiver.setText(array.get(5));
        txtQty.setText(array.get(6));

        // A unit string that matches none of the four names leaves the unit spinner where it was,
        // but strUnits keeps the stored string.
        strUnits = array.get(7);

		if(strUnits.equals("Bottle"))
		{
			pvUnit.setSelection(0);
		}
		else if(strUnits.equals("Quart"))
		{
			pvUnit.setSelection(1);
		}
		if(strUnits.equals("Liter"))
		{
			pvUnit.setSelection(2);
		}
		else if(strUnits.equals("Gallon"))
		{
			pvUnit.setSelection(3);
		}

        txtSerial.setText(array.get(8));

        // The count is reloaded from each row, so a stale row can change what AddEntry increments.
        strNumberOfEntries = array.get(9);
        txtSource.setText(array.get(11));

        EditingInCode = false;
    }

    /**
     * Toggles only the six header fields that the first entry owns.
     */
    private void enableControls(boolean bEnabled)
    {
        txtShipName.setEnabled(bEnabled);
        txtPort.setEnabled(bEnabled);
        txtCargo.setEnabled(bEnabled);
        txtDate.setEnabled(bEnabled);
        tvDisclaimer.setEnabled(bEnabled);
        tvRemarks.setEnabled(bEnabled);
    }
    
    @Override
    public void finish()
    {
        // Commits before the database is closed, because the write needs an open connection.
        commitChangesToTable(tableName, SamplingReportData);

        if (database != null)
		{
        	database.close();
        }
        
        super.finish();    	
    }
    
    /**
     * Handles a change of entry in the source spinner.
     */
    private class OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
            if(currentRow != position)
            {
                if(!EditingInCode)
                {
                    // The old row is saved first, while currentRow still points at it, before the
                    // switch and the reload of row position + 1.
                    commitChangesToTable(tableName,
                            SamplingReportData);

                    currentRow = position;

                    SamplingReportData.clear();
                    SamplingReportData = ShipDataInterface.returnSamplesMasterReceiptData(MastersReceiptOfSamplesEditor.this,database, tableName, position + 1);

                    updateControls(SamplingReportData);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    }

	/**
	 * Records the chosen unit name, e.g. position 2 gives "Liter", and ignores selections made by
	 * updateControls.
	 */
	private class OnItemSelectedListenerUnits implements AdapterView.OnItemSelectedListener
    {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(!EditingInCode)
            {
                strUnits = unitNames.get(position);
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {}

    }
}
