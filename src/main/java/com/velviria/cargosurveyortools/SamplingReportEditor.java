/*
 * Edits a sampling report kept in one SQLite table of Ships.db, with one row per sampling entry. A
 * source spinner picks the row and a units spinner picks the unit. onCreate loads row 1 through
 * ShipDataInterface, fills the source spinner with one number per entry, and copies the row into
 * the widgets via updateControls. User edits set dataHasChanged. Switching rows, adding an entry
 * or finishing first writes the widgets back through commitChangesToTable. Each row travels as a
 * 24-item string list whose fixed indexes map to widgets, with index 20 holding the entry count,
 * while EditingInCode and isStarting keep programmatic widget changes from counting as user edits.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Handles clicks for every toggle and for the add-entry button through onClick.
 */
public class SamplingReportEditor extends Activity implements View.OnClickListener {

	private EditText txtShipName;
	private EditText txtPort;
	private EditText txtDate;
	private EditText txtTime;
	private EditText txtCargo;
	private EditText txtQty;
	private EditText txtSampler;
	private EditText txtSerial;
	private EditText txtSource;
	private EditText tvDisclaimer;

	private EditText tvRemarks;
	private Spinner pvSource;
	private Spinner pvUnit;

	/**
	 * Adapter for the source spinner; AddEntry replaces it with a new one over the same
	 * sourceNames list.
	 */
	private ArrayAdapter<String> dataAdapter;

	private ToggleButton scInspection;
	private ToggleButton scSampleOnly;
	private ToggleButton scPresampling;
	private ToggleButton scBefore;
	private ToggleButton scDuring;
	private ToggleButton scAfter;

	private ToggleButton scUpper;
	private ToggleButton scMiddle;
	private ToggleButton scLower;
	private ToggleButton scBottom;
	private ToggleButton scRunning;
	/**
	 * Static, so it outlives a single instance; onCreate closes any handle that is still open
	 * before opening a new one.
	 */
	static SQLiteDatabase database;

	String dbName = "Ships.db";
	private String tableName;
	/**
	 * Entry count as text, read from index 20 of a loaded row; it sizes the source spinner and
	 * AddEntry raises it by one.
	 */
	private String strNumberOfEntries = "1";
	/**
	 * Zero-based spinner position of the row on screen; the database row number is currentRow + 1.
	 * Being static, it keeps its value across instances of this activity.
	 */
	private static int currentRow;

	/**
	 * Current row as strings at fixed indexes, for example 0 ship name, 13 unit, 20 entry count
	 * and 23 remarks; commitChangesToTable and updateControls share this layout.
	 */
	private ArrayList<String> SamplingReportData = new ArrayList<String>();
	private ArrayList<String> sourceNames = new ArrayList<String>();
	private ArrayList<String> unitNames = new ArrayList<String>();
	
	/**
	 * Set by user edits and cleared after each commit and after updateControls loads a row; while
	 * true, row switches, AddEntry and finish save the row first.
	 */
	private boolean dataHasChanged=false;
	/**
	 * True while updateControls writes the widgets, so the text and spinner events this triggers
	 * are not taken as edits.
	 */
	private boolean EditingInCode;
	private boolean isStarting=true; //To fend off too many notices
	/**
	 * Unit name written to index 13 on commit; it comes either from a loaded row or from the unit
	 * spinner.
	 */
	private String strUnits;
	/**
	 * Unit spinner position recorded after a row loads; a later selection flags a change only when
	 * it differs from this value.
	 */
	private int unitspos=0;
	/**
	 * Raised for the duration of commitChangesToTable; finish checks it before closing the
	 * database.
	 */
	private boolean isCommitting=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		setContentView(R.layout.samplingreport);
		if (database != null && database.isOpen())
			database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE,
				null);
		if (bundle != null) {
			tableName = bundle.getString("tableName");
			if (SamplingReportData.size() == 0) {
				for (int i = 0; i < 24; i++) {
					SamplingReportData.add("");
				}
			}
			SamplingReportData = ShipDataInterface.returnSamplingReportData(
					this, database, tableName, 1);
		}

		// Index 20 of the loaded row holds the entry count.
		strNumberOfEntries = SamplingReportData.get(20);

		// Example: a count of "3" gives spinner labels "1", "2" and "3"; parseInt throws
		// NumberFormatException on a count that is not a number.
		for (int i = 1; i <= Integer.parseInt(strNumberOfEntries); i++) {
			sourceNames.add(String.format("%1d", i));
		}
		
		// Order matters: updateControls maps these names to positions 0 to 3, and the unit
		// listener reads a name back by its position.
		unitNames.add("Bottle");
		unitNames.add("Quart");
		unitNames.add("Liter");
		unitNames.add("Gallon");
		

		// Ensures the source spinner has at least one item when the count is zero or negative,
		// because in that case the loop above adds nothing.
		if (sourceNames.size() == 0) {
			sourceNames.add("1");
		}

		scInspection = (ToggleButton) findViewById(R.id.scInspection);
		scInspection.setOnClickListener(this);

		scSampleOnly = (ToggleButton) findViewById(R.id.scSampleOnly);
		scSampleOnly.setOnClickListener(this);

		scPresampling = (ToggleButton) findViewById(R.id.scPresampling);
		scPresampling.setOnClickListener(this);

		scPresampling = (ToggleButton) findViewById(R.id.scPresampling);
		scPresampling.setOnClickListener(this);

		scBefore = (ToggleButton) findViewById(R.id.scBefore);
		scBefore.setOnClickListener(this);

		scDuring = (ToggleButton) findViewById(R.id.scDuring);
		scDuring.setOnClickListener(this);

		scAfter = (ToggleButton) findViewById(R.id.scAfter);
		scAfter.setOnClickListener(this);

		scUpper = (ToggleButton) findViewById(R.id.scUpper);
		scUpper.setOnClickListener(this);

		scMiddle = (ToggleButton) findViewById(R.id.scMiddle);
		scMiddle.setOnClickListener(this);

		scLower = (ToggleButton) findViewById(R.id.scLower);
		scLower.setOnClickListener(this);

		scBottom = (ToggleButton) findViewById(R.id.scBottom);
		scBottom.setOnClickListener(this);

		scRunning = (ToggleButton) findViewById(R.id.scRunning);
		scRunning.setOnClickListener(this);

		Button btnAddEntry = (Button) findViewById(R.id.btnAddEntry);
		btnAddEntry.setOnClickListener(this);

		txtShipName = (EditText) findViewById(R.id.txtShipName);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtTime = (EditText) findViewById(R.id.txtTime);
		txtCargo = (EditText) findViewById(R.id.txtCargo);
		txtQty = (EditText) findViewById(R.id.txtQty);
		txtSampler = (EditText) findViewById(R.id.txtSampler);
		txtSerial = (EditText) findViewById(R.id.txtSerial);
		txtSource = (EditText) findViewById(R.id.txtSource);
		tvDisclaimer = (EditText) findViewById(R.id.tvDisclaimer);
		tvRemarks = (EditText) findViewById(R.id.tvRemarks);
		
		txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);

		txtSource.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtSource.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		txtQty.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtSampler.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtSerial.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		tvRemarks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks.setRawInputType(InputType.TYPE_CLASS_TEXT);

		// Shared watcher for the eleven text fields; it reports a change only when neither
		// onCreate nor updateControls is writing the text.
		TextWatcher textWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onMyTextChangedTextFields(s, start, before, count);
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		};

		
		txtCargo.addTextChangedListener(textWatcher);
		txtSource.addTextChangedListener(textWatcher);
		tvDisclaimer.addTextChangedListener(textWatcher);
		tvRemarks.addTextChangedListener(textWatcher);
		txtSerial.addTextChangedListener(textWatcher);		
		txtQty.addTextChangedListener(textWatcher);
		txtPort.addTextChangedListener(textWatcher);
		txtDate.addTextChangedListener(textWatcher);
		txtSampler.addTextChangedListener(textWatcher);
		txtShipName.addTextChangedListener(textWatcher);
		txtTime.addTextChangedListener(textWatcher);
		
	    // Each field also gets its own TextWatcherExtended that flags a change after every edit,
	    // with no EditingInCode check. updateControls clears the flag at its end, so its own
	    // writes still leave the flag false.
	    txtCargo.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });

		txtSource.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });

		tvDisclaimer.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });

		tvRemarks.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });

		txtSerial.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });
		
		txtQty.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });		
		
		txtPort.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });
		
		txtDate.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });
		
		txtSampler.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });
		
		txtShipName.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });
		
		txtTime.addTextChangedListener(new TextWatcherExtended() 
	    {
	        public void afterTextChanged(Editable editable, boolean isDeleting) 
	        {
	        	dataHasChanged = true;
	        }

	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        }
	    });		

		pvSource = (Spinner) findViewById(R.id.pvSource);
		pvUnit = (Spinner) findViewById(R.id.pvUnit);

		
		// Drop-down rows are made non-focusable with black text; the adapter shows sourceNames,
		// the list that AddEntry appends to.
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sourceNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setFocusable(false);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};

		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Same drop-down styling, applied to the four unit names.
		ArrayAdapter<String> dataAdapterUnits = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, unitNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setFocusable(false);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};

		
		dataAdapterUnits
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvSource.setAdapter(dataAdapter);
		pvSource.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		pvUnit.setAdapter(dataAdapterUnits);
		pvUnit.setOnItemSelectedListener(new MyOnItemSelectedListenerUnits());

		pvSource.setSelection(0);
		pvUnit.setSelection(0);
		// Preferences are applied first, so updateControls can then overwrite ship, port and cargo
		// with any non-empty values stored in the first row.
		checkPreferences();
		updateControls(SamplingReportData);
		
		//Entering the layout will cause multiple events to respond so we only start them at the end of the setup
		isStarting=false;
	}
	
	/**
	 * Fills ship, port and cargo from the default shared preferences under the keys shipname,
	 * cargoname and portname, using empty text when a key is absent.
	 */
	public void checkPreferences()
	{
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	 
	  txtShipName.setText(prefs.getString("shipname", ""));
	  txtCargo.setText(prefs.getString("cargoname", ""));
	  txtPort.setText(prefs.getString("portname", ""));
	}
	
	/**
	 * Only user typing counts here: writes made by updateControls (EditingInCode) or during
	 * onCreate (isStarting) leave dataHasChanged as it is.
	 */
	private void onMyTextChangedTextFields(CharSequence s, int start, int before,
			int count) 
	{
		if (!EditingInCode&&!isStarting)
			dataHasChanged = true;
	}

	// Spinner - Source
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Reselecting the current row does nothing. Otherwise pending edits are saved to the old
		 * row before currentRow moves, because commitChangesToTable writes to currentRow + 1. For
		 * example, going from position 0 to 2 saves row 1 and then loads row 3.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			if (currentRow != pos && !EditingInCode&&!isStarting) {

				if (dataHasChanged == true) {
					commitChangesToTable(tableName, SamplingReportData);
					
				}
				currentRow = pos;
				SamplingReportData.clear();
				SamplingReportData = ShipDataInterface
						.returnSamplingReportData(SamplingReportEditor.this,
								database, tableName, pos + 1);
				updateControls(SamplingReportData);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// Spinner - Units
	private class MyOnItemSelectedListenerUnits implements AdapterView.OnItemSelectedListener 
	{
		/**
		 * Stores the chosen unit name for the next commit; for example, position 2 gives "Liter".
		 * Picking the unit that was loaded with the row does not flag a change.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			if(!EditingInCode&&!isStarting)
			{
				strUnits = unitNames.get(pos);
				if(unitspos!=pos)
					dataHasChanged = true;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}	
	
	/**
	 * Every toggle marks the row as changed; the add-entry button instead saves the row and
	 * appends a new entry.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddEntry:
			AddEntry();
			break;
		case R.id.scAfter:
			dataHasChanged = true;
			break;
		case R.id.scBefore:
			dataHasChanged = true;
			break;
		case R.id.scBottom:
			dataHasChanged = true;
			break;
		case R.id.scDuring:
			dataHasChanged = true;
			break;
		case R.id.scInspection:
			// Inspection and sample-only exclude each other: checking one clears and disables the
			// other, and unchecking it enables the other again.
			if (scInspection.isChecked() == true) {
				scSampleOnly.setChecked(false);
				scSampleOnly.setEnabled(false);
			} else {
				scSampleOnly.setEnabled(true);
			}
			dataHasChanged = true;
			break;
		case R.id.scLower:
			dataHasChanged = true;
			break;
		case R.id.scMiddle:
			dataHasChanged = true;
			break;
		case R.id.scPresampling:
			dataHasChanged = true;
			break;
		case R.id.scRunning:
			dataHasChanged = true;
			break;
		case R.id.scSampleOnly:
			if (scSampleOnly.isChecked() == true) {
				scInspection.setChecked(false);
				scInspection.setEnabled(false);
			} else {
				scInspection.setEnabled(true);
			}
			dataHasChanged = true;
			break;
		case R.id.scUpper:
			dataHasChanged = true;
			break;
		}
	}
	
	
	/**
	 * Example: with 3 entries the count becomes "4", which is stored at index 20 of the new row
	 * and appended to sourceNames. The toast then reads "Entry (No. 4) added".
	 */
	private void AddEntry() {
		// Commit the info to Database, then add a new entry and refresh the source spinner

		int locCurrentRow = currentRow;
		// The position was captured before saving, so the spinner can return to the same row after
		// its adapter is replaced.
		if (dataHasChanged == true) 
		{
			commitChangesToTable(tableName, SamplingReportData);
		}

		// "3" becomes "4"; parseInt throws if the stored count is not a number.
		strNumberOfEntries = String.valueOf(Integer.parseInt(strNumberOfEntries) + 1);
		SamplingReportData.set(0, txtShipName.getText().toString());
		SamplingReportData.set(1, txtPort.getText().toString());
		// Commas become slashes, as in commitChangesToTable; for example, "Iron, ore" is stored as
		// "Iron/ ore".
		SamplingReportData.set(2, txtCargo.getText().toString().replace(",", "/"));
		SamplingReportData.set(3, txtDate.getText().toString());
		SamplingReportData.set(4, txtTime.getText().toString());
		SamplingReportData.set(5, txtSampler.getText().toString().replace(",", "/"));
		SamplingReportData.set(6, scBefore.isChecked() ? "Yes" : "No");
		SamplingReportData.set(7, scDuring.isChecked() ? "Yes" : "No");
		SamplingReportData.set(8, scAfter.isChecked() ? "Yes" : "No");
		SamplingReportData.set(9, scInspection.isChecked() ? "Yes" : "No");
		SamplingReportData.set(10, scSampleOnly.isChecked() ? "Yes" : "No");
		SamplingReportData.set(11, scPresampling.isChecked() ? "Yes" : "No");
		SamplingReportData.set(12, txtQty.getText().toString());
		SamplingReportData.set(13, strUnits);
		SamplingReportData.set(14, scUpper.isChecked() ? "Yes" : "No");
		SamplingReportData.set(15, scMiddle.isChecked() ? "Yes" : "No");
		SamplingReportData.set(16, scLower.isChecked() ? "Yes" : "No");
		SamplingReportData.set(17, scBottom.isChecked() ? "Yes" : "No");
		SamplingReportData.set(18, scRunning.isChecked() ? "Yes" : "No");
		SamplingReportData.set(19, txtSerial.getText().toString().replace(",", "/"));
		SamplingReportData.set(20, strNumberOfEntries);
		SamplingReportData.set(21, tvDisclaimer.getText().toString().replace(",", " "));
		SamplingReportData.set(22, txtSource.getText().toString().replace(",", "/"));

		// The new row is appended first; then the raised count is passed, with the column name
		// numberOfEntries, to batchUpdateSamplingReportData.
		ShipDataInterface.addSamplingReportData(this, database, tableName,
				SamplingReportData);
		ShipDataInterface.batchUpdateSamplingReportData(this, database,
				tableName, "numberOfEntries", strNumberOfEntries);

		sourceNames.add(strNumberOfEntries);

		// A fresh adapter over the grown sourceNames list is installed, and the spinner is put
		// back on the row shown before, so the view stays on that row instead of moving to the new
		// entry.
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sourceNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setFocusable(false);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.notifyDataSetChanged();
		pvSource.setAdapter(dataAdapter);
		pvSource.setSelection(locCurrentRow);

		Toast.makeText(this,
				"Entry (No. " + strNumberOfEntries + ") added",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies every widget into data at the fixed indexes, writes it to database row currentRow +
	 * 1, and then clears dataHasChanged. An empty list is first padded to 24 blanks so the set
	 * calls stay in range. Always returns 0.
	 */
	private int commitChangesToTable(String tableName, ArrayList<String> data) {
		isCommitting=true;
		if (data.size() == 0) {
			for (int i = 0; i < 24; i++) {
				data.add("");
			}
		}

		data.set(0, txtShipName.getText().toString());
		data.set(1, txtPort.getText().toString());
		data.set(2, txtCargo.getText().toString().replace(",", "/"));
		data.set(3, txtDate.getText().toString().replace(",", "/"));
		data.set(4, txtTime.getText().toString());
		data.set(5, txtSampler.getText().toString().replace(",", "/"));
		data.set(6, scBefore.isChecked() ? "Yes" : "No");
		data.set(7, scDuring.isChecked() ? "Yes" : "No");
		data.set(8, scAfter.isChecked() ? "Yes" : "No");
		data.set(9, scInspection.isChecked() ? "Yes" : "No");
		data.set(10, scSampleOnly.isChecked() ? "Yes" : "No");
		data.set(11, scPresampling.isChecked() ? "Yes" : "No");
		// Quantity commas become decimal points; for example, "12,5" is stored as "12.5".
		data.set(12, txtQty.getText().toString().replace(",", "."));
		data.set(13, strUnits);
		data.set(14, scUpper.isChecked() ? "Yes" : "No");
		data.set(15, scMiddle.isChecked() ? "Yes" : "No");
		data.set(16, scLower.isChecked() ? "Yes" : "No");
		data.set(17, scBottom.isChecked() ? "Yes" : "No");
		data.set(18, scRunning.isChecked() ? "Yes" : "No");
		data.set(19, txtSerial.getText().toString().replace(",", "/"));
		// The count comes from strNumberOfEntries, which updateControls refreshes from each row it
		// loads.
		data.set(20, strNumberOfEntries);
		// In the disclaimer and remarks, commas become spaces rather than slashes.
		data.set(21, tvDisclaimer.getText().toString().replace(",", " "));
		data.set(22, txtSource.getText().toString().replace(",", "/"));
		data.set(23, tvRemarks.getText().toString().replace(",", " "));

		ShipDataInterface.updateSamplingReportData(this, database, tableName,
				data, currentRow + 1);
		dataHasChanged = false;
		isCommitting=false;
		
		return 0;
	}

	/**
	 * Loads a row into the widgets with EditingInCode set, so no change is flagged. Only on the
	 * first row are the fields at indexes 0-2, 9-11, 21 and 23 filled and enabled, and a blank
	 * stored value there leaves the field's current text, such as text from preferences. Other
	 * rows disable those fields.
	 */
	private void updateControls(ArrayList<String> rowData) {
		EditingInCode = true;
		if (currentRow == 0) // It's the first row, so enable the SR-Controls
		{
			enableControls(true);
			if (!rowData.get(0).equals(""))
				txtShipName.setText(rowData.get(0));
			if (!rowData.get(1).equals(""))
				txtPort.setText(rowData.get(1));
			if (!rowData.get(2).equals(""))
				txtCargo.setText(rowData.get(2));
			scInspection.setChecked(rowData.get(9).equals("Yes"));
			scSampleOnly.setChecked(rowData.get(10).equals("Yes"));
			scPresampling.setChecked(rowData.get(11).equals("Yes"));
			if (!rowData.get(21).equals(""))
				tvDisclaimer.setText(rowData.get(21));
			if (!rowData.get(23).equals(""))
				tvRemarks.setText(rowData.get(23));
		} else
			enableControls(false);
		txtDate.setText(rowData.get(3));
		txtTime.setText(rowData.get(4));
		txtSampler.setText(rowData.get(5));

		scBefore.setChecked(rowData.get(6).equals("Yes"));
		scDuring.setChecked(rowData.get(7).equals("Yes"));
		scAfter.setChecked(rowData.get(8).equals("Yes"));

		txtQty.setText(rowData.get(12));
		
		// Only the four known names move the spinner; for example, "Liter" selects position 2. Any
		// other value leaves the spinner where it was, while strUnits keeps the stored text.
		strUnits = rowData.get(13);
		if (strUnits.equals("Bottle")) {
			pvUnit.setSelection(0);
		} else if (strUnits.equals("Quart")) {
			pvUnit.setSelection(1);
		} else if (strUnits.equals("Liter")) {
			pvUnit.setSelection(2);
		} else if (strUnits.equals("Gallon")) {
			pvUnit.setSelection(3);
		}
		
		// Recorded after the selection, so the unit listener can tell a real change from this
		// load.
		unitspos = pvUnit.getSelectedItemPosition();

		scUpper.setChecked(rowData.get(14).equals("Yes"));
		scMiddle.setChecked(rowData.get(15).equals("Yes"));
		scLower.setChecked(rowData.get(16).equals("Yes"));
		scBottom.setChecked(rowData.get(17).equals("Yes"));
		scRunning.setChecked(rowData.get(18).equals("Yes"));

		txtSerial.setText(rowData.get(19));
		strNumberOfEntries = rowData.get(20);
		txtSource.setText(rowData.get(22));

		// Cleared last, after all widget writes, because the per-field TextWatcherExtended
		// listeners set the flag on every text change.
		dataHasChanged = false;
		EditingInCode = false;

	}

	/**
	 * Switches the fields that updateControls fills only for the first row.
	 */
	private void enableControls(boolean enable) {
		txtShipName.setEnabled(enable);
		txtPort.setEnabled(enable);
		txtCargo.setEnabled(enable);
		scInspection.setEnabled(enable);
		scSampleOnly.setEnabled(enable);
		scPresampling.setEnabled(enable);
		tvDisclaimer.setEnabled(enable);
	}

    /**
     * Saves pending edits before the database handle is closed; because the handle is closed here,
     * the next instance reopens it in onCreate.
     */
    @Override
    public void finish() 
    {
    	if (dataHasChanged == true) 
    	{
    		commitChangesToTable(tableName, SamplingReportData);
    	}
    	while(isCommitting)
	    {
	    	
	    }
    	database.close();
       super.finish();

    }    
    /**
     * Adds an afterTextChanged variant that also says whether the text shrank, based on the length
     * recorded in beforeTextChanged. For example, "abc" edited to "ab" reports isDeleting as true,
     * while replacing one letter with another reports false.
     */
    public abstract class TextWatcherExtended implements TextWatcher 
    {
        private int lastLength;

        public abstract void afterTextChanged(Editable editable, boolean isDeleting);
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            lastLength = charSequence.length();
        }
        public void afterTextChanged(Editable editable) 
        {
            afterTextChanged(editable, lastLength > editable.length());
        }
    }
}
