/*
 * Edits the per-tank rows of one table in a private SQLite database, one row per tank, through
 * ShipDataInterface. onCreate loads row 1, fills the screen from preferences and then from that
 * row, and builds a spinner of tank names. Choosing another tank writes the on-screen fields to
 * the current row and loads the chosen one. Ship, port, cargo and date are written by column name
 * as soon as they change, while tank no., H2S, intro and disclaimer stay on screen until the next
 * commit. The flags EditingInCode and isStarting stop text set by code from being written back.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import java.util.ArrayList;
import java.util.Locale;

public class SOFH2SEditor extends Activity implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance of this activity; onCreate closes any copy still
	 * open before reopening it.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db";
	String tableName;
	String strNumberOfTanks = "1";
	private Spinner pvTankNumber;
	private ArrayAdapter<String> dataAdapter;
	private Button btnAddTank;
	private EditText txtShip;
	private EditText txtPort;
	private EditText txtCargo;
	private EditText txtDate;
	private EditText tvIntro;
	private EditText tvDisclaimer;
	private EditText txtTankNo;
	private EditText txtH2S;
	/**
	 * Row buffer with nine slots: ship, port, cargo, date, tank no., H2S, intro, disclaimer and
	 * number of tanks.
	 */
	private ArrayList<String> SO1Data = new ArrayList<String>();
	private ArrayList<String> tankNames = new ArrayList<String>();
	String currentID = "1";
	/**
	 * Zero-based spinner position of the row on screen; the table row id is this plus one, so
	 * position 0 is row 1.
	 */
	int currentRowB = 0;
	/**
	 * True while code sets field text or resets the spinner, so the watchers and the selection
	 * listener ignore those changes.
	 */
	boolean EditingInCode = false;
	/**
	 * Set only by edits to fields that are not written at once; finish commits the row only when
	 * this is true.
	 */
	private boolean dataHasChanged = false;
	private boolean isStarting = true; // Keep this value to prevent database
										// writes on initial load.
	private boolean isCommitting = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		// Load the layout
		setContentView(R.layout.sofh2s);

		// The static handle may still be open from an earlier instance, so it is closed before a
		// fresh one is opened.
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE,
				null);

		if (bundle != null) {
			tableName = bundle.getString(("tableName"));

			// The nine empty slots are replaced as soon as returnSO1Data assigns its own list for
			// row 1.
			if (SO1Data.size() == 0) {
				for (int i = 0; i < 9; i++) {
					SO1Data.add("");
				}
			}

			SO1Data = ShipDataInterface.returnSO1Data(this, database, tableName,
					1);
		}

		// The tank count is taken from slot 8 of row 1 and is used to fetch the spinner names.
		strNumberOfTanks = SO1Data.get(8);

		// Tank names list
		tankNames = ShipDataInterface.getSO1TankNames(this, database, tableName, strNumberOfTanks);

		btnAddTank = (Button) findViewById(R.id.btnAddTank);
		btnAddTank.setOnClickListener(this);

		txtShip = (EditText) findViewById(R.id.txtShip);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtCargo = (EditText) findViewById(R.id.txtCargo);
		tvIntro = (EditText) findViewById(R.id.tvIntro);
		tvDisclaimer = (EditText) findViewById(R.id.tvDisclaimer);
		txtTankNo = (EditText) findViewById(R.id.txtTankNo);
		txtH2S = (EditText) findViewById(R.id.txtH2S);
		pvTankNumber = (Spinner) findViewById(R.id.pvTankNumber);

		// Sets keys on the EditText fields
		tvIntro.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtTankNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTankNo.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtH2S.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		pvTankNumber = (Spinner) findViewById(R.id.pvTankNumber);
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tankNames) {
			// Dropdown rows get black text; the cast holds because the standard dropdown row
			// layout is a TextView.
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View rowview = super.getDropDownView(position, convertView,
						parent);
				((TextView) rowview).setTextColor(Color.BLACK);
				return rowview;
			}
		};
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvTankNumber.setAdapter(dataAdapter);
		pvTankNumber.setOnItemSelectedListener(new OnItemSelectedListener());

		// Position 0 equals the initial currentRowB of 0, so the listener's guard skips this
		// selection and no commit runs during loading.
		pvTankNumber.setSelection(0);

		TextWatcher tWatcher1 = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onMyTextChangedTankNo(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		};

		TextWatcher tWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Text set by updateControls, checkPreferences or this class is not written back
				// to the table.
				if (EditingInCode || isStarting) {
					return;
				}

				if (!database.isOpen()) {
					database = openOrCreateDatabase(dbName,
							MODE_PRIVATE, null);
				}

				if (s == txtShip.getEditableText()) {
					ShipDataInterface.batchUpdateSO1Data(SOFH2SEditor.this, database,
							tableName, "shipName", s.toString());
				} else if (s == txtPort.getEditableText()) {
					ShipDataInterface.batchUpdateSO1Data(SOFH2SEditor.this, database,
							tableName, "portName", s.toString());
				} else if (s == txtCargo.getEditableText()) {
					ShipDataInterface.batchUpdateSO1Data(SOFH2SEditor.this, database,
							tableName, "cargoName", s.toString());
				} else if (s == txtDate.getEditableText()) {
					ShipDataInterface.batchUpdateSO1Data(SOFH2SEditor.this, database,
							tableName, "dateString", s.toString());
				} else {
					dataHasChanged = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		// txtTankNo has both watchers. All onTextChanged calls run before any afterTextChanged
		// call, so the tank list is rebuilt first and dataHasChanged is set afterwards.
		txtTankNo.addTextChangedListener(tWatcher1);
		txtTankNo.addTextChangedListener(tWatcher);
		txtShip.addTextChangedListener(tWatcher);
		txtPort.addTextChangedListener(tWatcher);
		txtCargo.addTextChangedListener(tWatcher);
		txtDate.addTextChangedListener(tWatcher);
		txtH2S.addTextChangedListener(tWatcher);
		tvIntro.addTextChangedListener(tWatcher);
		tvDisclaimer.addTextChangedListener(tWatcher);

		// The preference values only fill the screen; the watcher is quiet while isStarting.
		// updateControls then replaces any field whose stored value is not empty.
		checkPreferences();

		updateControls(SO1Data);

		isStarting = false;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Only onCreate calls this, while isStarting is true, so these values reach the screen but not
	 * the table.
	 */
	public void checkPreferences() {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		txtShip.setText(sharedPrefs.getString("shipname", ""));
		txtCargo.setText(sharedPrefs.getString("cargoname", ""));
		txtPort.setText(sharedPrefs.getString("portname", ""));
		txtDate.setText(sharedPrefs.getString("date", ""));
	}

	private class OnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Runs only when the position really changes. The old row is saved from the fields
			// before SO1Data is replaced; for example, moving from position 0 to 2 saves row 1 and
			// then loads row 3, making currentID "3".
			if ((currentRowB) != pos && !EditingInCode && !isStarting) {
				commitChangesToTable(tableName, SO1Data);

				currentRowB = pos;
				int tempID = pos + 1;
				currentID = String.format(Locale.getDefault(), "%d", tempID);

				SO1Data.clear();
				SO1Data = ShipDataInterface.returnSO1Data(SOFH2SEditor.this, database,
						tableName, tempID);

				updateControls(SO1Data);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private void onMyTextChangedTankNo(CharSequence s, int start, int before,
			int count) {
		// count of at least 1 means characters were inserted; deletions alone do not trigger a
		// rebuild. Each inserted character commits the whole current row.
		if ((count >= 1) && (!s.equals("")) && !EditingInCode && !isStarting) {

			commitChangesToTable(tableName, SO1Data);

			int selectedRow = currentRowB;

			// Set before the adapter and selection are replaced, so the listener ignores the reset
			// and the watchers stay quiet.
			EditingInCode = true;

			tankNames = ShipDataInterface.getSO1TankNames(this, database, tableName, strNumberOfTanks);
			dataAdapter = new ArrayAdapter<String>(SOFH2SEditor.this,
					android.R.layout.simple_spinner_item, tankNames) {
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View rowview = super.getDropDownView(position, convertView,
							parent);
					((TextView) rowview).setTextColor(Color.BLACK);
					return rowview;
				}
			};
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			dataAdapter.notifyDataSetChanged();
			pvTankNumber.setAdapter(dataAdapter);

			// Keeps the same tank selected after the new adapter replaces the list.
			pvTankNumber.setSelection(selectedRow);

			EditingInCode = false;

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddTank:
			AddTank();
			break;
		}
	}

	/**
	 * Saves the current row first, then appends a new row that copies the header, intro and
	 * disclaimer from the screen. Its tank no. is the new count and its H2S is blank; for example,
	 * a count of "3" gives a new row with tank no. "4".
	 */
	private void AddTank() {

		int selectedRow = currentRowB;

		commitChangesToTable(tableName, SO1Data);

		// Assumes the count is decimal text; parseInt throws NumberFormatException otherwise.
		strNumberOfTanks = String
				.valueOf(Integer.parseInt(strNumberOfTanks) + 1);
		// SO1Data is reused as the buffer for the new row while the screen still shows the
		// selected tank. The next commit rewrites all nine slots from the fields, so nothing from
		// this buffer leaks into the old row.
		SO1Data.set(0, txtShip.getText().toString());
		SO1Data.set(1, txtPort.getText().toString());
		SO1Data.set(2, txtCargo.getText().toString());
		SO1Data.set(3, txtDate.getText().toString());
		SO1Data.set(4, strNumberOfTanks);
		SO1Data.set(5, "");
		SO1Data.set(6, tvIntro.getText().toString());
		SO1Data.set(7, tvDisclaimer.getText().toString());
		SO1Data.set(8, strNumberOfTanks);

		if (!database.isOpen()) {
			database = openOrCreateDatabase(dbName,
					MODE_PRIVATE, null);
		}
		
		ShipDataInterface.addSO1Data(this, database, tableName, SO1Data);
		// Every row stores the tank count, so the new count is written by column name rather than
		// only into the added row.
		ShipDataInterface.batchUpdateSO1Data(this, database, tableName,
				"numberOfTanks", strNumberOfTanks);

		tankNames = ShipDataInterface.getSO1TankNames(this, database, tableName, strNumberOfTanks);
		dataAdapter = new ArrayAdapter<String>(SOFH2SEditor.this,
				android.R.layout.simple_spinner_item, tankNames) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View rowview = super.getDropDownView(position, convertView,
						parent);
				((TextView) rowview).setTextColor(Color.BLACK);
				return rowview;
			}
		};
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dataAdapter.notifyDataSetChanged();
		pvTankNumber.setAdapter(dataAdapter);
		// currentRowB is unchanged, so the previously selected tank stays selected and on screen,
		// not the added one.
		pvTankNumber.setSelection(selectedRow);

		Toast.makeText(SOFH2SEditor.this,
				"Tank (No. " + strNumberOfTanks + ") added",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Copies every field into the nine slots and writes them to row currentRowB + 1. The list is
	 * first padded to nine slots if it is empty. The return value is always 0.
	 */
	private int commitChangesToTable(String tableName,
			ArrayList<String> SO1Data) {

		isCommitting = true;

		if (SO1Data.size() == 0) {
			for (int i = 0; i < 9; i++) {
				SO1Data.add("");
			}
		}

		SO1Data.set(0, txtShip.getText().toString());
		SO1Data.set(1, txtPort.getText().toString());
		SO1Data.set(2, txtCargo.getText().toString());
		SO1Data.set(3, txtDate.getText().toString());
		SO1Data.set(4, txtTankNo.getText().toString());
		SO1Data.set(5, txtH2S.getText().toString());
		SO1Data.set(6, tvIntro.getText().toString());
		SO1Data.set(7, tvDisclaimer.getText().toString());
		SO1Data.set(8, strNumberOfTanks);

		// The row written is the one on screen, so currentRowB must be changed only after this
		// call, as the listener does.
		ShipDataInterface.updateSO1Data(this, database, tableName, SO1Data, currentRowB + 1);

		isCommitting = false;

		return 0;
	}

	/**
	 * The nine slots must be present, since every slot is read by index.
	 */
	private void updateControls(ArrayList<String> SO1Data) {

		EditingInCode = true;

		// An empty stored value leaves the field unchanged, so text from the previous row or from
		// preferences stays on screen. The tank no. and H2S fields are cleared instead.
		if (!SO1Data.get(0).equals("")) {
			txtShip.setText(SO1Data.get(0));
		}

		if (!SO1Data.get(1).equals("")) {
			txtPort.setText(SO1Data.get(1));
		}

		if (!SO1Data.get(2).equals("")) {
			txtCargo.setText(SO1Data.get(2));
		}

		if (!SO1Data.get(3).equals("")) {
			txtDate.setText(SO1Data.get(3));
		}

		if (!SO1Data.get(4).equals("")) {
			txtTankNo.setText(SO1Data.get(4));
		} else {
			txtTankNo.setText("");
		}

		if (!SO1Data.get(5).equals("")) {
			txtH2S.setText(SO1Data.get(5));
		} else {
			txtH2S.setText("");
		}

		if (!SO1Data.get(6).equals("")) {
			tvIntro.setText(SO1Data.get(6));
		}

		if (!SO1Data.get(7).equals("")) {
			tvDisclaimer.setText(SO1Data.get(7));
		}

		if (!SO1Data.get(8).equals("")) {
			// Keeps the count held by the activity in step with the loaded row; an empty slot
			// keeps the previous count.
			strNumberOfTanks = SO1Data.get(8);
		}

		EditingInCode = false;

		// The row now matches the screen, so the text set above does not count as a pending edit.
		dataHasChanged = false;

	}

	/**
	 * Header fields were already stored on each edit, so only changes to the other fields need
	 * this last commit before the database closes.
	 */
	public void finish() {
		if (dataHasChanged) {
			commitChangesToTable(tableName, SO1Data);
		}

		while (isCommitting) {
			// Do nothing.
		}

		database.close();

		super.finish();
	}

}
