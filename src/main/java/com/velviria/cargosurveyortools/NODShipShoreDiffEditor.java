/*
 * Android screen for editing one stored record of quantity figures for a ship, shore and bill of
 * lading, plus the report details around them. onCreate opens the database, reads the record from
 * the table named in the intent extras through ShipDataInterface.returnNOD0Data, and fills the
 * views. checkPreferences runs before updateControls, so non-empty saved record values replace the
 * preference defaults. Clicks keep the boolean and string fields in step with the checkboxes,
 * toggle and radio buttons. finish writes the views back into the same list and saves it through
 * updateNOD0Data before closing the database.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class NODShipShoreDiffEditor extends Activity implements View.OnClickListener {

	static SQLiteDatabase database;

	String tableName;
	String dbName = "Ships.db";
	/**
	 * Positional record: 0 served to ship, 1 served to terminal, 2 "Load" or "Disch", 3
	 * introduction, 4 disclaimer, 5 to 13 the KLitrs, BBls and MT figures (ship before, ship
	 * after, BL for each unit), 14 metric flag, 15 to 18 ship, port, date and cargo; index 19 is
	 * padded but never read or set here.
	 */
	private ArrayList<String> NOD0Data = new ArrayList<String>();
	private String strLoadDischNOD0 = "Load";
	/**
	 * These flags, not the checkboxes, are what commitChangesToTable saves, as "Yes" or "No".
	 */
	private boolean strServedToShip = true;
	private boolean strServedToTerminal = false;
	private boolean strMetric = true;
	private LinearLayout blfigslayout;
	/**
	 * When true, the matching text is saved as empty; both are only ever assigned false here, so
	 * the typed text is what gets saved.
	 */
	private boolean saveAsDefault1NO0 = false;
	private boolean saveAsDefault2NO0 = false;
	private EditText txtKLShipB4, txtBBlsShipB4, txtMTShipB4;
	private EditText txtKLShipAfter, txtBBlsShipAfter, txtMTShipAfter;
	private EditText txtKLBL, txtBBlsBL, txtMTBL;
	private EditText txtShip, txtPort, txtDate, txtCargo;
	private TextView tvIntroduction, tvDisclaimer;
	private ToggleButton tbLoadDisch;
	private CheckBox scServedToShip, scServedToTerminal;
	private LinearLayout shipfiglayout;
	private TextView lblKLitrsShip, lblKLitrsShore, lblKLitrsBL;
	private RadioButton RBMetric, RBImperial;
	private SQLiteDatabase ownDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.nodshipshorediffeditor);

		// Opened here and closed in finish, or in onDestroy when the activity goes without finish.
		// The field is static, so every instance shares this one handle.
		database = this.openOrCreateDatabase(dbName,
				MODE_PRIVATE, null);
		// Kept per instance so onDestroy closes this activity's handle even if another instance
		// replaces the static field.
		ownDatabase = database;

		if (extras != null) {

			tableName = extras.getString("tableName");
			NOD0Data = ShipDataInterface.returnNOD0Data(this, database,
					tableName);

		}

		blfigslayout = (LinearLayout) findViewById(R.id.blfigslayout);
		shipfiglayout = (LinearLayout) findViewById(R.id.shipfiglayout);
		txtKLShipB4 = (EditText) findViewById(R.id.txtKLShipB4);
		txtBBlsShipB4 = (EditText) findViewById(R.id.txtBBlsShipB4);
		txtMTShipB4 = (EditText) findViewById(R.id.txtMTShipB4);

		txtKLShipAfter = (EditText) findViewById(R.id.txtKLShipAfter);
		txtBBlsShipAfter = (EditText) findViewById(R.id.txtBBlsShipAfter);
		txtMTShipAfter = (EditText) findViewById(R.id.txtMTShipAfter);

		txtKLBL = (EditText) findViewById(R.id.txtKLBL);
		txtBBlsBL = (EditText) findViewById(R.id.txtBBlsBL);
		txtMTBL = (EditText) findViewById(R.id.txtMTBL);
		txtShip = (EditText) findViewById(R.id.txtShip);
		txtPort = (EditText) findViewById(R.id.txtPort);
		txtDate = (EditText) findViewById(R.id.txtDate);
		txtCargo = (EditText) findViewById(R.id.txtCargo);

		tvIntroduction = (EditText) findViewById(R.id.tvIntroduction);
		tvDisclaimer = (EditText) findViewById(R.id.tvDisclaimer);

		lblKLitrsShip = (TextView) findViewById(R.id.lblKLitrsShip);
		lblKLitrsShore = (TextView) findViewById(R.id.lblKLitrsShore);
		lblKLitrsBL = (TextView) findViewById(R.id.lblKLitrsBL);

		scServedToShip = (CheckBox) findViewById(R.id.scServedToShip);
		scServedToTerminal = (CheckBox) findViewById(R.id.scServedToTerminal);

		tbLoadDisch = (ToggleButton) findViewById(R.id.tbLoadDisch);

		scServedToShip.setOnClickListener(this);
		scServedToTerminal.setOnClickListener(this);
		tbLoadDisch.setOnClickListener(this);

		RBImperial = (RadioButton) findViewById(R.id.RBImperial);
		RBMetric = (RadioButton) findViewById(R.id.RBMetric);
		RBMetric.setOnClickListener(this);
		RBImperial.setOnClickListener(this);

		// Order matters: updateControls overwrites ship, port, date and cargo only with non-empty
		// record values.
		checkPreferences();
		updateControls(NOD0Data);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	/**
	 * Fills the four header fields from default shared preferences, using an empty string for any
	 * missing key.
	 */
	public void checkPreferences() {

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		txtShip.setText(prefs.getString("shipname", ""));
		txtCargo.setText(prefs.getString("cargoname", ""));
		txtPort.setText(prefs.getString("portname", ""));
		txtDate.setText(prefs.getString("date", ""));

	}

	private void showShipFigs(int visibility) {
		shipfiglayout.setVisibility(visibility);
	}

	private void showBLFigs(int visibility) {
		blfigslayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		boolean strServedToTerminalTemp;
		switch (v.getId()) {

		case R.id.RBMetric:

			// Both radio handlers set strMetric so that true means metric; ticking Imperial makes
			// it false.
			strMetric = RBMetric.isChecked();

			setLabelsto15C(strMetric);
			break;

		case R.id.RBImperial:

			strMetric = !RBImperial.isChecked();

			setLabelsto15C(strMetric);
			break;

		case R.id.scServedToShip:

			// At least one party must stay selected
			if (!scServedToShip.isChecked()) {

				// Unticking the ship box forces the terminal box on, e.g. both ticked, untick
				// ship: ship "No", terminal "Yes".
				scServedToTerminal.setChecked(true);
				strServedToTerminal = true;
				strServedToShip = false;

			} else {

				strServedToShip = true;

			}

			break;

		case R.id.scServedToTerminal:

			if (!scServedToTerminal.isChecked()) {

				// Mirror of the ship case: unticking terminal forces the ship box on and records
				// ship "Yes", terminal "No".
				scServedToShip.setChecked(true);
				strServedToTerminal = false;
				strServedToShip = true;

			} else {

				strServedToTerminal = true;

			}

			break;

		case R.id.tbLoadDisch:

			// Saving and restoring leaves strServedToTerminal unchanged, so switching load and
			// discharge never alters the served-to choices.
			strServedToTerminalTemp = strServedToTerminal;

			if (tbLoadDisch.isChecked()) {

				// INVISIBLE keeps the hidden layout's space, so the screen does not reflow when
				// switching.
				showBLFigs(View.VISIBLE);
				showShipFigs(View.INVISIBLE);

				strLoadDischNOD0 = "Disch";

				strServedToTerminal = strServedToTerminalTemp;

			} else {

				showBLFigs(View.INVISIBLE);
				showShipFigs(View.VISIBLE);

				strLoadDischNOD0 = "Load";

				strServedToTerminal = strServedToTerminalTemp;
			}

			break;
		}

	}

	/**
	 * Writes each view into the list at its fixed index, changing the caller's list in place, then
	 * saves it; returns 0 on every path. A non-empty list must already have at least 19 entries,
	 * since set cannot grow it.
	 */
	private int commitChangesToTable(String saveTableName,
			ArrayList<String> tempNOD0Data) {

		// Pad an empty record so every column can be set
		if (tempNOD0Data.size() == 0) {

			for (int counter = 0; counter < 20; counter++) {

				tempNOD0Data.add("");

			}
		}

		tempNOD0Data.set(0, strServedToShip ? "Yes" : "No");
		tempNOD0Data.set(1, strServedToTerminal ? "Yes" : "No");

		tempNOD0Data.set(2, strLoadDischNOD0);

		if (!saveAsDefault1NO0) {
			tempNOD0Data.set(3, tvIntroduction.getText().toString());
		} else {
			tempNOD0Data.set(3, "");
		}

		if (!saveAsDefault2NO0) {
			tempNOD0Data.set(4, tvDisclaimer.getText().toString());
		} else {
			tempNOD0Data.set(4, "");
		}

		tempNOD0Data.set(5, txtKLShipB4.getText().toString());
		tempNOD0Data.set(6, txtKLShipAfter.getText().toString());
		tempNOD0Data.set(7, txtKLBL.getText().toString());
		tempNOD0Data.set(8, txtBBlsShipB4.getText().toString());
		tempNOD0Data.set(9, txtBBlsShipAfter.getText().toString());
		tempNOD0Data.set(10, txtBBlsBL.getText().toString());
		tempNOD0Data.set(11, txtMTShipB4.getText().toString());
		tempNOD0Data.set(12, txtMTShipAfter.getText().toString());
		tempNOD0Data.set(13, txtMTBL.getText().toString());

		tempNOD0Data.set(14, strMetric ? "Yes" : "No");

		tempNOD0Data.set(15, txtShip.getText().toString());

		tempNOD0Data.set(16, txtPort.getText().toString());

		tempNOD0Data.set(17, txtDate.getText().toString());

		tempNOD0Data.set(18, txtCargo.getText().toString());

		ShipDataInterface.updateNOD0Data(this, database, saveTableName,
				tempNOD0Data);

		return 0;
	}

	/**
	 * Reverse of commitChangesToTable: reads the same indices into the views and flags, so the
	 * list needs at least 19 entries.
	 */
	private void updateControls(ArrayList<String> NOD0data) {

		if (NOD0data.get(0).equals("Yes")) {

			scServedToShip.setChecked(true);

			strServedToShip = true;

		} else {

			scServedToShip.setChecked(false);
			scServedToTerminal.setChecked(true);

			strServedToShip = false;
			strServedToTerminal = true;
		}

		// Runs after the index 0 block and can override it: with "No" at both 0 and 1, the ship
		// box ends checked and the terminal box unchecked.
		if (NOD0data.get(1).equals("Yes")) {
			scServedToTerminal.setChecked(true);
			strServedToTerminal = true;
		} else {
			scServedToTerminal.setChecked(false);
			scServedToShip.setChecked(true);

			strServedToShip = true;
		}

		// An empty type keeps the toggle and layouts as inflated and strLoadDischNOD0 at its
		// "Load" default.
		if (!NOD0data.get(2).equals("")) {

			if (NOD0data.get(2).equals("Disch")) {

				tbLoadDisch.setChecked(true);

				shipfiglayout.setVisibility(View.INVISIBLE);
				blfigslayout.setVisibility(View.VISIBLE);

				strLoadDischNOD0 = "Disch";

			} else {

				tbLoadDisch.setChecked(false);

				shipfiglayout.setVisibility(View.VISIBLE);
				blfigslayout.setVisibility(View.INVISIBLE);

				strLoadDischNOD0 = "Load";

			}
		}

		// Empty introduction or disclaimer values leave the layout's own text in place.
		if (!NOD0data.get(3).equals("")) {
			tvIntroduction.setText(NOD0data.get(3));
			saveAsDefault1NO0 = false;
		}

		if (!NOD0data.get(4).equals("")) {
			tvDisclaimer.setText(NOD0data.get(4));
			saveAsDefault2NO0 = false;
		}

		txtKLShipB4.setText(NOD0data.get(5));
		txtKLShipAfter.setText(NOD0data.get(6));
		txtKLBL.setText(NOD0data.get(7));

		txtBBlsShipB4.setText(NOD0data.get(8));
		txtBBlsShipAfter.setText(NOD0data.get(9));
		txtBBlsBL.setText(NOD0data.get(10));

		txtMTShipB4.setText(NOD0data.get(11));
		txtMTShipAfter.setText(NOD0data.get(12));
		txtMTBL.setText(NOD0data.get(13));

		// Any value other than "Yes" or "No" leaves the radio buttons as inflated and strMetric at
		// its true default.
		if (NOD0data.get(14).equals("Yes")) {
			RBMetric.setChecked(true);
			setLabelsto15C(true);
			strMetric = true;
		} else if (NOD0data.get(14).equals("No")) {
			RBImperial.setChecked(true);
			setLabelsto15C(false);
			strMetric = false;
		}

		if (!NOD0data.get(15).equals("")) {
			txtShip.setText(NOD0data.get(15));
		}

		if (!NOD0data.get(16).equals("")) {
			txtPort.setText(NOD0data.get(16));
		}

		if (!NOD0data.get(17).equals("")) {
			txtDate.setText(NOD0data.get(17));
		}

		if (!NOD0data.get(18).equals("")) {
			txtCargo.setText(NOD0data.get(18));
		}

	}

	/**
	 * Changes only the reference temperature shown on the kilolitre labels and hints; figures
	 * already typed are not converted.
	 */
	private void setLabelsto15C(boolean metric) {

		if (metric) {

			lblKLitrsBL.setText("KLitrs 15°C:");
			lblKLitrsShip.setText("KLitrs 15°C:");
			lblKLitrsShore.setText("KLitrs 15°C:");
			txtKLShipB4.setHint("KLitrs 15°C");
			txtKLShipAfter.setHint("KLitrs 15°C");
			txtKLBL.setHint("KLitrs 15°C");

		} else {
			lblKLitrsBL.setText("KLitrs 60°F:");
			lblKLitrsShip.setText("KLitrs 60°F:");
			lblKLitrsShore.setText("KLitrs 60°F:");
			txtKLShipB4.setHint("KLitrs 60°F");
			txtKLShipAfter.setHint("KLitrs 60°F");
			txtKLBL.setHint("KLitrs 60°F");
		}

	}

	@Override
	public void finish() {

		// The commit runs inside try so the database is closed even if saving throws.
		try {
			commitChangesToTable(tableName, NOD0Data);
		} finally {
			database.close();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// finish may already have closed the handle, so isOpen avoids closing it twice.
		if (ownDatabase != null && ownDatabase.isOpen()) {
			ownDatabase.close();
		}
		super.onDestroy();
	}
}
