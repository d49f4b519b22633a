/*
 * Edits numbered pumping-log entries held in one SQLite table in the "Ships.db" database, reading
 * and writing each entry through ShipDataInterface as a list of 17 strings. onCreate loads row 1
 * and fills the form. Choosing a number in the spinner saves the entry on screen and then loads
 * the chosen row. finish saves the current entry unless Cancel was pressed, then closes the
 * database. The ship, port, date and cargo header fields and the rate-unit toggle can be edited
 * only on the first entry.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PumpingLogEditor extends Activity implements View.OnClickListener {
	String dbName = "Ships.db";
	private ArrayAdapter<String> dataAdapter;
	private Spinner pvEntries;
	/**
	 * Row number of the entry on screen; spinner position p edits row p + 1, so the 100 positions
	 * cover rows 1 to 100.
	 */
	int idValPL = 1;
	/**
	 * Spinner position last handled; starting at 0 makes the listener ignore the initial
	 * setSelection(0), so nothing is saved before the form is filled.
	 */
	int currentRowB = 0;
	/**
	 * Date and time of the current entry in M-dd-yyyy HH:mm form; showDateTimePicker parses it to
	 * open the picker on that day.
	 */
	String dateAndTimePL = "";
	private Calendar dateArrival;
	/**
	 * Static, so it keeps its value between selections; updateControls reads it to decide whether
	 * empty values in a loaded row blank the fields.
	 */
	static boolean isIncreasing;
	private TextView lblDateString;
	private ToggleButton scRateUnits;
	/**
	 * Static, so a connection left open by an earlier instance is closed in onCreate before a new
	 * one is opened.
	 */
	static SQLiteDatabase database;
	/**
	 * Read from row 1 in onCreate; afterwards only the toggle changes it, so every row committed
	 * gets this unit.
	 */
	String rateUnitUsed;
	private String tableName;
	private EditText txtShip, txtPort, txtDate, txtCargo, txtMan1Px,
			txtMan2Px, txtMan3Px, txtPx1, txtPx2, txtPx3, txtRpm1, txtRpm2,
			txtRpm3, txtRate, tvNote;
	private Button btnShowDatePicker, btnCancel, btnClear;

	private ArrayList<String> PLData = new ArrayList<String>();

	private ArrayList<String> Entries = new ArrayList<String>();

	boolean cancelIsTruePL = false;
	/**
	 * True while updateControls writes into the widgets, so the unit toggle and spinner handlers
	 * ignore changes made by code.
	 */
	boolean EditingInCode = false;
	String[] rateUnits = { "M³/hr", "Bbls/hr" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.pulogeditor);
		// Open the database
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = openOrCreateDatabase(dbName, MODE_PRIVATE,
				null);
		if (extras != null) {
			tableName = extras.getString("tableName");
			// Row 1 is loaded first, to match spinner position 0.
			PLData = ShipDataInterface.returnPLXData(PumpingLogEditor.this,
					database, tableName, 1);

		}
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnShowDatePicker = (Button) findViewById(R.id.btnShowDatePicker);
		// Index 16 of the entry list holds the rate unit.
		rateUnitUsed = PLData.get(16);

		btnCancel.setOnClickListener(this);

		btnClear.setOnClickListener(this);

		btnShowDatePicker.setOnClickListener(this);

		// Create the list of entry numbers
		for (int i = 0; i < 100; i++) {
			Entries.add(String.valueOf(i));
		}
		pvEntries = (Spinner) findViewById(R.id.pvEntries);

		// Create the adapter
		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Entries) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				// Only the drop-down rows are recoloured; the closed spinner keeps the default
				// text colour.
				View view = super.getDropDownView(position, convertView, parent);
				TextView tv = (TextView) view;
				tv.setTextColor(Color.BLACK);

				return view;
			}
		};

		// Specify the layout for the dropdown
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		pvEntries.setAdapter(dataAdapter);
		pvEntries.setOnItemSelectedListener(new MyOnItemSelectedListener());
		pvEntries.setSelection(0);

		txtShip = (EditText) findViewById(R.id.txtShip);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtCargo = (EditText) findViewById(R.id.txtCargo);
		txtRpm1 = (EditText) findViewById(R.id.txtRpm1);
		txtRpm2 = (EditText) findViewById(R.id.txtRpm2);
		txtRpm3 = (EditText) findViewById(R.id.txtRpm3);
		txtMan1Px = (EditText) findViewById(R.id.txtMan1Px);
		txtMan2Px = (EditText) findViewById(R.id.txtMan2Px);
		txtMan3Px = (EditText) findViewById(R.id.txtMan3Px);
		txtPx1 = (EditText) findViewById(R.id.txtPx1);
		txtPx2 = (EditText) findViewById(R.id.txtPx2);
		txtPx3 = (EditText) findViewById(R.id.txtPx3);
		txtRate = (EditText) findViewById(R.id.txtRate);
		tvNote = (EditText) findViewById(R.id.tvNote);
		lblDateString = (TextView) findViewById(R.id.lblDateString);
		scRateUnits = (ToggleButton) findViewById(R.id.scRateUnits);

		scRateUnits.setOnClickListener(this);

		txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvNote.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvNote.setRawInputType(InputType.TYPE_CLASS_TEXT);

		disableControls(false);
		// Runs before updateControls, so any non-empty header value stored in row 1 replaces the
		// preference value.
		checkPreferences();

		updateControls(PLData);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 
	}

	/**
	 * Fills the header fields from the default shared preferences, using "" when a key is absent.
	 */
	public void checkPreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		txtShip.setText(preferences.getString("shipname", ""));

		txtCargo.setText(preferences.getString("cargoname", ""));
		txtPort.setText(preferences.getString("portname", ""));
		txtDate.setText(preferences.getString("date", ""));
	}

	/**
	 * Shows a date dialog and, after its OK, a 24-hour time dialog; cancelling either dialog
	 * leaves the stored date unchanged.
	 */
	public void showDateTimePicker() {
		dateArrival = Calendar.getInstance();

		int year = dateArrival.get(Calendar.YEAR);
		int month = dateArrival.get(Calendar.MONTH);
		int day = dateArrival.get(Calendar.DAY_OF_MONTH);
		// Stored format is M-dd-yyyy HH:mm
		if (!(dateAndTimePL.equals(""))) {
			try {
				final String[] dateParts = dateAndTimePL.split("-");
				year = Integer.parseInt(dateParts[2].substring(0, 4));
				month = Integer.parseInt(dateParts[0]) - 1;
				day = Integer.parseInt(dateParts[1]);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		final DatePicker datePicker = new DatePicker(PumpingLogEditor.this);
		datePicker.init(year, month, day, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
		}

		new AlertDialog.Builder(PumpingLogEditor.this)
				.setTitle("Enter date and time")

				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								final TimePicker timePicker = new TimePicker(
										PumpingLogEditor.this);
								timePicker.setIs24HourView(true);
								// Hour and minute always start at the current time, not at the
								// stored time.
								timePicker.setCurrentHour(dateArrival
										.get(Calendar.HOUR_OF_DAY));
								timePicker.setCurrentMinute(dateArrival
										.get(Calendar.MINUTE));
								new AlertDialog.Builder(PumpingLogEditor.this)
										.setTitle("Enter date and time")
										.setPositiveButton(
												android.R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														final String yearStr = String
																.format(Locale
																		.getDefault(),
																		"%04d",
																		datePicker
																				.getYear())
																+ "";

														// Month is unpadded and day is padded to two digits,
														// matching the form parsed above; for month 3, day 7
														// and time 9:05 it gives "3-07-yyyy 09:05".
														final String dateTimeStr = String
																.format(Locale
																		.getDefault(),
																		"%d",
																		datePicker
																				.getMonth() + 1)
																+ "-"
																+ String.format(
																		Locale.getDefault(),
																		"%02d",
																		datePicker
																				.getDayOfMonth())
																+ "-"
																+ yearStr
																+ " "
																+ String.format(
																		Locale.getDefault(),
																		"%02d",
																		timePicker
																				.getCurrentHour())
																+ ":"
																+ String.format(
																		Locale.getDefault(),
																		"%02d",
																		timePicker
																				.getCurrentMinute());

														lblDateString
																.setText(dateTimeStr);
														// commitChangesToTable saves the label text, so the
														// new value is stored when the entry is next saved.
														dateAndTimePL = dateTimeStr;
													}
												})
										.setNegativeButton(
												android.R.string.cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.d("Picker",
																"Cancelled!");
													}
												}).setView(timePicker).show();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("Picker", "Cancelled!");
							}
						}).setView(datePicker).show();

	}

	private void onMyTextChanged(CharSequence s, int start, int before,
			int count) {
		if (count >= 1) {
			if (!(s.equals("")) && EditingInCode) {
			}

		}
	}

	/**
	 * Locks or unlocks only the header fields and the unit toggle; the per-entry readings stay
	 * editable.
	 */
	private void disableControls(boolean _disabled) {
		txtShip.setEnabled(!_disabled);
		txtPort.setEnabled(!_disabled);
		txtDate.setEnabled(!_disabled);
		txtCargo.setEnabled(!_disabled);
		scRateUnits.setEnabled(!_disabled);
	}

	/**
	 * Copies the form into the entry list and writes it to row _index. Decimal commas in readings
	 * become ".", commas in the date and cargo become "/", and commas in the note become spaces,
	 * so no stored value contains a comma. The header fields are written for every row, even while
	 * they are locked. Always returns 0.
	 */
	private int commitChangesToTable(int _index) {
		PLData.set(0, lblDateString.getText().toString().replace(",", "/"));
		PLData.set(1, txtRpm1.getText().toString().replace(",", "."));
		PLData.set(2, txtPx1.getText().toString().replace(",", "."));
		PLData.set(3, txtRpm2.getText().toString().replace(",", "."));
		PLData.set(4, txtPx2.getText().toString().replace(",", "."));
		PLData.set(5, txtRpm3.getText().toString().replace(",", "."));
		PLData.set(6, txtPx3.getText().toString().replace(",", "."));
		PLData.set(7, txtMan1Px.getText().toString().replace(",", "."));
		PLData.set(8, txtMan2Px.getText().toString().replace(",", "."));
		PLData.set(9, txtMan3Px.getText().toString().replace(",", "."));
		PLData.set(10, txtRate.getText().toString().replace(",", "."));
		PLData.set(11, tvNote.getText().toString().replace(",", " "));
		PLData.set(12, txtShip.getText().toString());
		PLData.set(13, txtPort.getText().toString());
		PLData.set(14, txtDate.getText().toString());
		PLData.set(15, txtCargo.getText().toString().replace(",", "/"));
		PLData.set(16, rateUnitUsed);

		ShipDataInterface
				.updatePLXData(this, database, tableName, PLData, _index);
		return 0;

	}

	/**
	 * Index 1 ("Bbls/hr") when the toggle is checked, otherwise index 0.
	 */
	private void setUnit() {
		if (!EditingInCode) {
			rateUnitUsed = (scRateUnits.isChecked() ? rateUnits[1]
					: rateUnits[0]);
		}

	}

	private void updateAfterChangeSetting() {
		updateControls(PLData);
	}

	/**
	 * Clears only the per-entry fields; the header fields and dateAndTimePL keep their values, so
	 * the date picker still opens on the old date.
	 */
	private void clearControls() {
		lblDateString.setText("");
		txtPx1.setText("");
		txtPx2.setText("");
		txtPx3.setText("");
		txtRpm1.setText("");
		txtRpm2.setText("");
		txtRpm3.setText("");
		txtRate.setText("");
		txtMan1Px.setText("");
		txtMan2Px.setText("");
		txtMan3Px.setText("");
		tvNote.setText("");

	}

	/**
	 * Fills the widgets from an entry list using the same index layout as commitChangesToTable.
	 */
	private void updateControls(ArrayList<String> _dataArray) {
		EditingInCode = true;
		if (rateUnitUsed.equals("M³/hr")) {
			scRateUnits.setChecked(false);
		} else {
			scRateUnits.setChecked(true);
		}
		// When moving forward, empty values keep the previous entry's text
		if (!(_dataArray.get(0).equals("")) || isIncreasing == false) {
			lblDateString.setText(_dataArray.get(0));
		}
		if (!(_dataArray.get(0).equals("")) || isIncreasing == false) {
			dateAndTimePL = _dataArray.get(0);
		}
		if (!(_dataArray.get(1).equals("")) || isIncreasing == false) {
			txtRpm1.setText(_dataArray.get(1));
		}
		if (!(_dataArray.get(2).equals("")) || isIncreasing == false) {
			txtPx1.setText(_dataArray.get(2));
		}
		if (!(_dataArray.get(3).equals("")) || isIncreasing == false) {
			txtRpm2.setText(_dataArray.get(3));
		}
		if (!(_dataArray.get(4).equals("")) || isIncreasing == false) {
			txtPx2.setText(_dataArray.get(4));
		}
		if (!(_dataArray.get(5).equals("")) || isIncreasing == false) {
			txtRpm3.setText(_dataArray.get(5));
		}
		if (!(_dataArray.get(6).equals("")) || isIncreasing == false) {
			txtPx3.setText(_dataArray.get(6));
		}
		if (!(_dataArray.get(7).equals("")) || isIncreasing == false) {
			txtMan1Px.setText(_dataArray.get(7));
		}
		if (!(_dataArray.get(8).equals("")) || isIncreasing == false) {
			txtMan2Px.setText(_dataArray.get(8));
		}
		if (!(_dataArray.get(9).equals("")) || isIncreasing == false) {
			txtMan3Px.setText(_dataArray.get(9));
		}
		if (!(_dataArray.get(10).equals("")) || isIncreasing == false) {
			txtRate.setText(_dataArray.get(10));
		}
		// The note is always replaced, so it is never carried over to another entry.
		tvNote.setText(_dataArray.get(11));
		// Header values are applied only for row 1, the only row where those fields can be edited.
		if (idValPL == 1) {

			if (!(_dataArray.get(12).equals(""))) {
				txtShip.setText(_dataArray.get(12));
			}
			if (!(_dataArray.get(13).equals(""))) {
				txtPort.setText(_dataArray.get(13));
			}
			if (!(_dataArray.get(14).equals(""))) {
				txtDate.setText(_dataArray.get(14));
			}

			if (!(_dataArray.get(15).equals(""))) {
				txtCargo.setText(_dataArray.get(15));
			}
		}

		EditingInCode = false;

	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		// Setting the flag before finish() stops finish from saving the current entry.
		case R.id.btnCancel:
			cancelIsTruePL = true;
			finish();
			break;
		case R.id.btnClear:
			clearControls();
			break;
		case R.id.btnShowDatePicker:
			showDateTimePicker();
			break;
		case R.id.scRateUnits:
			setUnit();
			break;
		}
	}

	@Override
	public void finish() {
		// Save the current entry unless the user cancelled
		if (!cancelIsTruePL) {
			commitChangesToTable(idValPL);
		}
		database.close();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		// Saves the current entry, then loads the selected one (position 0 is row 1)
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (!(currentRowB == pos) && !(EditingInCode)) {
				// Position equal to idValPL is the next row up (row idValPL + 1), so this marks a
				// one-step move forward; a lower position marks a move back, and a jump of more
				// than one row leaves the flag as it was.
				if(pos == idValPL){
					isIncreasing = true;
				} else if(pos < idValPL ){
					isIncreasing = false;
				}
				currentRowB = pos;
				if(pos == idValPL){
					isIncreasing = true;
				} else if(pos < idValPL ){
					isIncreasing = false;
				}
				// The entry still on screen is saved under its old row number before idValPL
				// changes.
				commitChangesToTable(idValPL);

				// Header fields stay editable only on position 0, which is row 1.
				if (pos > 0) {
					disableControls(true);
				} else if (pos == 0) {
					disableControls(false);
				}
				idValPL = pos + 1;
				PLData = ShipDataInterface.returnPLXData(PumpingLogEditor.this,
						database, tableName, idValPL);
				updateControls(PLData);

			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

}
