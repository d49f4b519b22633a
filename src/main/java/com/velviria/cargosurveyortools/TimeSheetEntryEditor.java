/*
 * Edits one time-sheet row, a title and a date-time string, and writes it back when the activity
 * finishes. onCreate opens the database, loads the row chosen by the tableName and id extras, and
 * wires the buttons and pickers, and any picker change rewrites the date label from both pickers.
 * OK, Cancel and Back all reach finish, which commits only while updateChanges is true, returns
 * the table name to the caller and closes the database.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TimeSheetEntryEditor extends Activity implements View.OnClickListener {
	
	private Button btnOk;
	private Button btnClear;
	private Button btnCancel;
	private EditText txtTitle;
	private TextView lblDateString;
	
	private TimePicker pvTime;
	private DatePicker pvDate;

	protected Calendar dateArrival;

	String dbName = "Ships.db";
	static SQLiteDatabase database;
	// The handle this instance opened; onDestroy closes only this one, not a newer instance's.
	private SQLiteDatabase ownDatabase;
	private String tableName;
	/**
	 * Static, so it keeps the last id set by any instance; a launch without extras reuses that id.
	 */
	private static String currentID = "1";
	
	/**
	 * Only Cancel clears this; Back goes through finish with it still true, so Back saves as OK
	 * does.
	 */
	protected boolean updateChanges = true;
	private ArrayList<String> timeSheetData = new ArrayList<String>();
	/**
	 * Set when the user confirms Clear, so commitChangesToTable keeps the empty date instead of
	 * refilling it from the pickers.
	 */
	private boolean dateWiped = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.timesheetentryeditor);

		// A handle left open by an earlier editor instance is closed before this one replaces the
		// static field.
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		ownDatabase = database;

		if (extras != null) {
			tableName = extras.getString("tableName");
			
			int id = extras.getInt("id");
			currentID = String.format(Locale.getDefault(),"%d", id);
			timeSheetData = ShipDataInterface.returnTimeSheetDataSingleEntry(this, database, tableName, id);
		}
		// A blank title and date let the get(0) and get(1) calls below work when no row was
		// loaded.
		if (timeSheetData.size() == 0) {
			// make blank data if nothing is there
			timeSheetData.add("");
			timeSheetData.add("");
		}
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		txtTitle = (EditText) findViewById(R.id.txtTitle);
		lblDateString = (TextView) findViewById(R.id.lblDateString);
		txtTitle.setText(timeSheetData.get(0));
		lblDateString.setText(timeSheetData.get(1));

		pvDate = (DatePicker) findViewById(R.id.pvDate);
		pvTime = (TimePicker) findViewById(R.id.pvTime);

		// The pickers start at the present moment, not at the stored date; the label keeps the
		// stored text until a picker changes, then shows the picker values.
		dateArrival = Calendar.getInstance();
		int year = dateArrival.get(Calendar.YEAR);
		int month = dateArrival.get(Calendar.MONTH);
		int day = dateArrival.get(Calendar.DAY_OF_MONTH);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        pvDate.setCalendarViewShown(false);
	    }
		pvTime.setIs24HourView(true);
		pvTime.setCurrentHour(dateArrival.get(Calendar.HOUR_OF_DAY));
		pvTime.setCurrentMinute(dateArrival.get(Calendar.MINUTE));

		TimePicker.OnTimeChangedListener listener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				UpdateDateAndTimeLabel();
			}

		};
		DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				UpdateDateAndTimeLabel();
			}
		};
		pvTime.setOnTimeChangedListener(listener);
		pvDate.init(year, month, day, dateListener);
		
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * Saves a two-item list, title then date string, for currentID. An empty label is filled from
	 * the pickers unless Clear was confirmed, so a new entry saved untouched gets the time the
	 * editor opened. Commas in the title become spaces, so "a,b" is stored as "a b". The return
	 * value is always 0.
	 */
	private int commitChangesToTable() {
		ArrayList<String> output = new ArrayList<String>();
		output.add(txtTitle.getText().toString().replace(",", " "));
		if ((lblDateString.getText().equals("") || lblDateString.getText().length() == 0) && !dateWiped) {
			// In case visual updates are missed, perform final update of text,
			// unless the user cleared the date on purpose.
			UpdateDateAndTimeLabel();
		}
		output.add(lblDateString.getText().toString());
		ShipDataInterface.updateTimeSheetDataInTable(this, database, tableName, output, currentID);
		dateWiped = false;
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Clear only opens a confirmation; OK and Cancel both leave through finish, and the flag
		// decides whether it saves.
		switch (v.getId()) {
		case R.id.btnClear:
			ConfirmDeleteText();
			break;
		case R.id.btnCancel:
			updateChanges = false;
			this.finish();
			break;
		case R.id.btnOk:
			updateChanges = true;
			this.finish();
			break;
		default:
			break;
		}

	}
	/**
	 * The month is 1-based and unpadded, the day, hour and minute take two digits and the year
	 * four: month index 2, day 7, year 987 at 9:05 gives "3-07-0987 09:05". This label text is
	 * what gets saved.
	 */
	public void UpdateDateAndTimeLabel() {
		// Store string for display and to be entered into table.
		String Year = String.format(Locale.getDefault(),"%04d", pvDate.getYear());
		String dateString = String.format(Locale.getDefault(),"%d", (pvDate.getMonth() + 1)) + "-"
				+ String.format(Locale.getDefault(),"%02d", pvDate.getDayOfMonth()) + "-" + Year + " "
				+ String.format(Locale.getDefault(),"%02d", pvTime.getCurrentHour()) + ":"
				+ String.format(Locale.getDefault(),"%02d", pvTime.getCurrentMinute());

		lblDateString.setText(dateString);
	}
	/**
	 * Confirming only empties the label and sets dateWiped; nothing is written until finish.
	 */
	private void ConfirmDeleteText() {
		FrameLayout layout = new FrameLayout(this);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
		.setView(layout)
		.setTitle("Clear date and time?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					lblDateString.setText("");
					dateWiped = true;
				} catch (Exception ex) {
					Toast.makeText(TimeSheetEntryEditor.this, ex.getMessage(), Toast.LENGTH_SHORT).show();;
				}
				dialog.dismiss();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Disable hardware button
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				// Both branches return true, so no hardware key, Back included, acts on the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					// Capture button-down. Return true (i.e., processed) to
					// ignore both key-down and key-up and continue dialog.
					return true;
				}
				return true;
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Closes only the handle this instance opened; finish has usually closed it already, which
		// the isOpen check covers.
		if (ownDatabase != null && ownDatabase.isOpen()) {
			ownDatabase.close();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {	
		// The commit runs before the database is closed a few lines below, since it writes through
		// that handle.
		if (updateChanges)
		{
			commitChangesToTable();
		}
		Intent data = new Intent();
		data.putExtra("tableName", tableName);
		// RESULT_OK is sent after Cancel too, and the list reloads on any result.
		setResult(RESULT_OK, data);
		database.close();
		super.finish();
		return;
	}
}
