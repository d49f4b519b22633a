/*
 * Edits one bunker report, a table in the app's private SQLite database, and recomputes volume and
 * tonnage as tank values are typed. The table is used as four blocks of ten rows: fuel oil before
 * (1–10) and after (11–20), and diesel oil before (21–30) and after (31–40). The static GradeIsFO
 * and StageIsBefore flags pick the block, and the spinner picks the tank within it. Report-wide
 * fields go straight to the table through batch updates. Tank fields are committed by
 * commitChangesToTable when the tank, stage or grade changes or the screen finishes, and the
 * static EditingInCode flag marks changes made by code so listeners skip them.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * One onClick switch serves the three toggles, the four unit buttons and the two date fields; the
 * spinner and the text fields get their own listeners in onCreate.
 */
public class BunkerReportEditor extends Activity implements View.OnClickListener {

	private Button btnDensity, btnGOV, btnFtOrMtr, btnTemp;
	private EditText txtCargoName, txtShipName, txtPort, txtSea, txtAnchor,
			txtTankName, txtTemp, txtUllage, txtGOV, txtDensity, txtLastPort,
			txtFOROB, txtDOROB, txtPortName;
	private TextView txtSailedDateTime, txtDate, txtGSV, txtVCF, txtMtons, lblGSV,
			lblTons;
	/**
	 * Toggles for stage, grade and tonnes unit; updateControls sets their checked state to match a
	 * loaded row.
	 */
	private ToggleButton swB4After, swFODO, swLtMt;
	/**
	 * Static, so they outlive one instance of the screen: onCreate resets the stage and grade,
	 * TonnesUnitisMT is taken from the first row it loads and UseImperial from the settings.
	 */
	private static boolean StageIsBefore = true, GradeIsFO = true,
			TonnesUnitisMT = true, UseImperial = false;
	/**
	 * Opened in onCreate and closed in finish; every ShipDataInterface call in this class goes
	 * through it.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db", tableName;
	/**
	 * Codes held in densUnit: 0 for the unit labelled d15, 1 for API.
	 */
	private static int dUDens = 0, dUAPI = 1;
	/**
	 * Codes held in distUnit for ullage; they start at 1, unlike the other unit codes, and are
	 * only ever tested for equality with distUnit.
	 */
	private int dUMtr = 1, dUFt = 2;
	private static int tUDegC = 0, tUDegF = 1;
	private static int tUMT = 0, tULT = 1;
	private static int vUM3 = 0, vUBbls = 1;
	/**
	 * Current unit codes, compared with the constants above; onCreate sets them to d15, deg C,
	 * metric tonnes and M³ before the first row is shown, and updateControls may replace them from
	 * a row.
	 */
	private static int densUnit, tempUnit, tonsUnit, volumeUnit;
	private static String strdensUnit = "d15";
	private static String strtempUnit = "deg C";
	private static String strvolUnit = "M³";
	/**
	 * Empty until the first commit, which stores the tonnes unit of the saved row here.
	 */
	private static String strtonnesUnit = "";
	/**
	 * Ullage unit; strdistUnit is set only by setDistanceUnit or by a loaded row that names Mtr or
	 * Ft, and commitChangesToTable copies whatever it holds into the saved row.
	 */
	private int distUnit = dUMtr;
	private String strdistUnit;
	private Spinner pvTankNumber;
	/**
	 * Zero-based spinner position of the tank on screen; it names the tank being left when the
	 * spinner changes and indexes tankLabels.
	 */
	private static int currentRowB;
	/**
	 * One-based number of the tank on screen as text, "1" to "10"; the commit paths parse it into
	 * the row offset within the block.
	 */
	private static String currentID = "1";
	private String form35FileName;
	/**
	 * tankNames backs the spinner adapter; after each rebuild tankNames is pointed at the
	 * tankLabels list, so clearing one clears the other.
	 */
	private ArrayList<String> tankNames = new ArrayList<String>(),
			tankLabels = new ArrayList<String>();
	private ArrayAdapter<String> dataAdapter;
	/**
	 * Row object that commitChangesToTable fills and saves; fields the commit does not set keep
	 * the values of the row last loaded into it, which is row 1 from onCreate or a row read during
	 * a tank rename.
	 */
	private Form35Class thisForm35 = new Form35Class();
	/**
	 * Raised while code rewrites fields or adapters, so the calculation, rename and update
	 * watchers leave those changes alone; it is static and shared by all these paths.
	 */
	private static boolean EditingInCode = false;
	/**
	 * True until onCreate has shown the first row, so the update watcher and the spinner listener
	 * neither write nor commit the values set during setup.
	 */
	private boolean isStarting = true;
	/**
	 * Combined date and time text in the picker's format, for the before stage (strdateString1)
	 * and the after stage (strdateString2); FirstDate holds the last arrival value picked.
	 */
	private static String FirstDate, strdateString1 = "", strdateString2 = "";
	static InputFilter filter;
	/**
	 * Time when the picker opens; it seeds both the date and the time picker.
	 */
	private Calendar dateArrival;
	/**
	 * Set by onClick before the picker opens: true sends the result to the arrival date field,
	 * false to the sailed date field.
	 */
	private static boolean IsForArrivalDate = true;
	/**
	 * Report-wide values cached after each commit so updateControls can show them on tanks whose
	 * own row does not carry them; consumption is cached per grade, F for fuel oil and D for
	 * diesel oil.
	 */
	private static String strcargoName = "";
	private static String strshipName = "";
	private static String strportName = "";
	private static String strlastPort = "";
	private static String strSailedDateTime = "";
	private static String strFOROB = "";
	private static String strDOROB = "";
	private static String strgRADE = "";
	private static String strconsumptionSeaF = "";
	private static String strconsumptionPortF = "";
	private static String strconsumptionAnchorF = "";
	private static String strconsumptionSeaD = "";
	private static String strconsumptionPortD = "";
	private static String strconsumptionAnchorD = "";
	/**
	 * First and last table row of the block on screen: 1–10, 11–20, 21–30 or 31–40.
	 */
	private static int startVal = 1, endVal = 10;
	/**
	 * Set when a tank value changes; the commits in the tank, stage and grade switches and in
	 * finish run only while it is set, and nothing here sets it back to false.
	 */
	private boolean dataHasChanged = false;


	/**
	 * Opens the database and loads row 1 of the named table. It then wires the spinner, toggles,
	 * buttons and watchers, resets stage, grade and units, and shows row 1. Listeners attached
	 * here do not write the values set during setup, because isStarting is cleared only at the
	 * end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		setContentView(R.layout.bunkereditor);
		// Opened before any ShipDataInterface call; the static handle is shared with every
		// listener and closed in finish.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		// Static caches survive from an earlier opening of the screen in the same process, so
		// dates and consumption are cleared here; updateControls then refills consumption from row
		// 1 because the port value is empty.
		strdateString1 = "";
		strdateString2 = "";
		strconsumptionAnchorD = "";
		strconsumptionAnchorF = "";
		strconsumptionPortD = "";
		strconsumptionPortF = "";
		strconsumptionSeaD = "";
		strconsumptionSeaF = "";
		
		// Ten placeholder labels, "1" to "10", give the spinner an entry per tank before the real
		// labels are read.
		for (int i = 1; i < 11; i++) {
			tankNames.add(String.format(Locale.getDefault(), "%d", i));
			tankLabels.add(String.format(Locale.getDefault(), "%d", i));
		}

		// The caller passes the table name under the key "tableName"; row 1 becomes thisForm35,
		// the base object for later commits.
		if (extras != null) {
			form35FileName = extras.getString("tableName");
			this.thisForm35 = ShipDataInterface.returnBunkerTankData(this,
					database, form35FileName, 1);
			tankLabels = ShipDataInterface.getBunkerTankNames(this, database,
					form35FileName, 1, 10);
		}
		// Row 1 decides the tonnes unit: only "MTons" gives metric tonnes, and any other value
		// gives long tons.
		if (thisForm35.tonnesUnit.equals("MTons"))
			TonnesUnitisMT = true;
		else {
			TonnesUnitisMT = false;
		}
		// The tank and block kept in statics from an earlier opening would send this opening's
		// edits to that tank's rows.
		currentRowB = 0;
		currentID = "1";
		startVal = 1;
		endVal = 10;

		this.btnDensity = (Button) findViewById(R.id.btnDensity);
		this.btnGOV = (Button) findViewById(R.id.btnGOV);
		this.btnTemp = (Button) findViewById(R.id.btnTemp);
		this.btnFtOrMtr = (Button) findViewById(R.id.btnFtOrMtr);
		this.btnDensity.setOnClickListener(this);
		this.btnGOV.setOnClickListener(this);
		this.btnTemp.setOnClickListener(this);
		this.btnFtOrMtr.setOnClickListener(this);
		pvTankNumber = (Spinner) findViewById(R.id.pvTankNumber);
		// The drop-down override makes each item unfocusable with black text; the same adapter
		// shape is rebuilt whenever the labels are reloaded.
		this.dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tankNames) {
			@Override
			public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView,
						parent);
				TextView mTextView = (TextView) mView;
				mTextView.setFocusable(false);
				mTextView.setTextColor(Color.BLACK);
				return mView;
			}
		};

		this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvTankNumber.setAdapter(dataAdapter);
		// The listener is attached before the initial selection, but isStarting is still true, so
		// that selection commits nothing.
		pvTankNumber.setOnItemSelectedListener(new MyOnItemSelectedListener());
		pvTankNumber.setSelection(0);

		this.txtGSV = (TextView) findViewById(R.id.txtGSV);
		this.txtVCF = (TextView) findViewById(R.id.txtVCF);
		this.txtMtons = (TextView) findViewById(R.id.txtMtons);
		this.lblGSV = (TextView) findViewById(R.id.lblGSV);
		this.lblTons = (TextView) findViewById(R.id.lblTons);
		this.swB4After = (ToggleButton) findViewById(R.id.swB4After);
		this.swFODO = (ToggleButton) findViewById(R.id.swFODO);
		this.swLtMt = (ToggleButton) findViewById(R.id.swLtMt);
		this.swB4After.setOnClickListener(this);
		this.swFODO.setOnClickListener(this);
		this.swLtMt.setOnClickListener(this);

		this.txtCargoName = (EditText) findViewById(R.id.txtCargoName);
		this.txtShipName = (EditText) findViewById(R.id.txtShipName);
		this.txtSailedDateTime = (TextView) findViewById(R.id.txtSailedDateTime);
		this.txtDate = (TextView) findViewById(R.id.txtDate);
		this.txtSailedDateTime.setOnClickListener(this);
		this.txtDate.setOnClickListener(this);
		this.txtPortName = (EditText) findViewById(R.id.txtPortName);
		this.txtPort = (EditText) findViewById(R.id.txtPort);
		this.txtSea = (EditText) findViewById(R.id.txtSea);
		this.txtTankName = (EditText) findViewById(R.id.txtTankName);
		this.txtAnchor = (EditText) findViewById(R.id.txtAnchor);
		this.txtDensity = (EditText) findViewById(R.id.txtDensity);
		this.txtDOROB = (EditText) findViewById(R.id.txtDOROB);
		this.txtFOROB = (EditText) findViewById(R.id.txtFOROB);
		this.txtGOV = (EditText) findViewById(R.id.txtGOV);
		this.txtLastPort = (EditText) findViewById(R.id.txtLastPort);
		this.txtFOROB = (EditText) findViewById(R.id.txtFOROB);
		this.txtDOROB = (EditText) findViewById(R.id.txtDOROB);
		this.txtUllage = (EditText) findViewById(R.id.txtUllage);
		this.txtTemp = (EditText) findViewById(R.id.txtTemp);

		// Ullage starts in metres with a decimal number keyboard; setDistanceUnit and
		// updateControls change the input type when feet are used.
		this.txtUllage.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_CLASS_NUMBER);

		// Calculation watcher shared by the seven numeric fields; each change goes to
		// onMyTextChanged, which recomputes the results.
		TextWatcher filterTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				onMyTextChanged(s, start, before, count);
			}
		};

		this.txtGOV.addTextChangedListener(filterTextWatcher);
		this.txtDensity.addTextChangedListener(filterTextWatcher);
		this.txtTemp.addTextChangedListener(filterTextWatcher);
		this.txtUllage.addTextChangedListener(filterTextWatcher);
		this.txtSea.addTextChangedListener(filterTextWatcher);
		this.txtPort.addTextChangedListener(filterTextWatcher);
		this.txtAnchor.addTextChangedListener(filterTextWatcher);

		// Tank name watcher; a typed change renames the tank in both its before row and its after
		// row.
		TextWatcher filterTextWatcherA = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				onMyTextChangedTankName(s, start, before, count);
			}
		};

		this.txtTankName.addTextChangedListener(filterTextWatcherA);

		// Writes report-wide fields to the table as soon as they change, outside setup and outside
		// code-driven edits. One watcher serves eleven fields and finds the source by comparing,
		// by reference, the Editable it receives with each field's text object.
		TextWatcher filterTextWatcherUpdates = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (!EditingInCode && !isStarting) {
					if (s == txtShipName.getText()) {
						String value = txtShipName.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "shipName", value);
					} else if (s == txtCargoName.getText()) {
						String value = txtCargoName.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "cargoName", value);
					} else if (s == txtPortName.getText()) {
						String value = txtPortName.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "portName", value);
					} else if (s == txtLastPort.getText()) {
						String value = txtLastPort.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "lastPort", value);
					}
					/* dates */
					else if (s == txtDate.getText()) {
						// The picker text ends in a five-character HH:MM time. For a value ending
						// " 14:05", time is "14:05" and date is everything before it, trailing
						// space included, so date plus time rebuilds the text. Text under five
						// characters throws, and then nothing is written.
						try {
							String datetime = txtDate.getText().toString();
							String date = datetime.substring(0,
									datetime.length() - 5);
							String time = datetime.substring(
									datetime.length() - 5, datetime.length());
							// Arrival date and time go to the before or after time columns, chosen
							// by the stage on screen.
							if (StageIsBefore) {
								ShipDataInterface.batchUpdateBunkerTimeB4ReportData(
										BunkerReportEditor.this, database,
										form35FileName, "date", date);
								ShipDataInterface.batchUpdateBunkerTimeB4ReportData(
										BunkerReportEditor.this, database,
										form35FileName, "time", time);
							} else {
								ShipDataInterface.batchUpdateBunkerTimeAfterReportData(
										BunkerReportEditor.this, database,
										form35FileName, "date", date);
								ShipDataInterface.batchUpdateBunkerTimeAfterReportData(
										BunkerReportEditor.this, database,
										form35FileName, "time", time);
							}
						} catch (Exception e) {
						}
					} else if (s == txtSailedDateTime.getText()) {
						String value = txtSailedDateTime.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "dateSailed", value);
					} else if (s == txtFOROB.getText()) {
						String value = txtFOROB.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "robFOSailed", value);
					} else if (s == txtDOROB.getText()) {
						String value = txtDOROB.getText().toString();
						ShipDataInterface.batchUpdateBunkerReportData(
								BunkerReportEditor.this, database,
								form35FileName, "robDOSailed", value);
					} else if (s == txtSea.getText()) {
						// Consumption is stored in the fuel oil or diesel oil columns, chosen by
						// the grade on screen.
						if (GradeIsFO) {
							String value = txtSea.getText().toString();
							ShipDataInterface.batchUpdateBunkerFOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conSea", value);
						} else {
							String value = txtSea.getText().toString();
							ShipDataInterface.batchUpdateBunkerDOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conSea", value);
						}
					} else if (s == txtPort.getText()) {
						if (GradeIsFO) {
							String value = txtPort.getText().toString();
							ShipDataInterface.batchUpdateBunkerFOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conPort", value);
						} else {
							String value = txtPort.getText().toString();
							ShipDataInterface.batchUpdateBunkerDOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conPort", value);
						}
					} else if (s == txtAnchor.getText()) {
						if (GradeIsFO) {
							String value = txtAnchor.getText().toString();
							ShipDataInterface.batchUpdateBunkerFOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conAnchor", value);
						} else {
							String value = txtAnchor.getText().toString();
							ShipDataInterface.batchUpdateBunkerDOReportData(
									BunkerReportEditor.this, database,
									form35FileName, "conAnchor", value);
						}
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}

		};
		this.txtDate.addTextChangedListener(filterTextWatcherUpdates);
		this.txtPortName.addTextChangedListener(filterTextWatcherUpdates);
		this.txtLastPort.addTextChangedListener(filterTextWatcherUpdates);
		this.txtCargoName.addTextChangedListener(filterTextWatcherUpdates);
		this.txtShipName.addTextChangedListener(filterTextWatcherUpdates);
		this.txtSailedDateTime.addTextChangedListener(filterTextWatcherUpdates);
		this.txtPort.addTextChangedListener(filterTextWatcherUpdates);
		this.txtSea.addTextChangedListener(filterTextWatcherUpdates);
		this.txtAnchor.addTextChangedListener(filterTextWatcherUpdates);
		this.txtFOROB.addTextChangedListener(filterTextWatcherUpdates);
		this.txtDOROB.addTextChangedListener(filterTextWatcherUpdates);

		// These extra watchers mark the report as changed on any edit to the consumption fields.
		// Unlike onMyTextChanged they do not check EditingInCode, so a row loaded by code that
		// fills these fields also sets the mark.
		txtPort.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void afterTextChanged(final Editable pS,
                                         final boolean isDeleting) {
				BunkerReportEditor.this.dataHasChanged = true;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}
		});

		txtSea.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void afterTextChanged(final Editable pS,
                                         final boolean isDeleting) {
				BunkerReportEditor.this.dataHasChanged = true;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}
		});

		txtAnchor.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void afterTextChanged(final Editable pS,
                                         final boolean isDeleting) {
				BunkerReportEditor.this.dataHasChanged = true;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}
		});

		// UseImperial comes from the settings, and ship, cargo and port names from preferences;
		// with isStarting still true, the update watcher does not write these names.
		this.checkSettings();
		this.checkPreferences();

		// set up for bunker tanks
		StageIsBefore = true; // before/After
		GradeIsFO = true; // FO/DO
		// The grade written with each tank; otherwise it is set only after the first tank is saved.
		strgRADE = "FO";
		// Units start as d15, deg C, metric tonnes and M³ on each opening; a row shown by
		// updateControls may replace them.
		densUnit = dUDens;
		strdensUnit = "d15";
		tempUnit = tUDegC;
		strtempUnit = "deg C";
		tonsUnit = tUMT;
		strvolUnit = "M³";
		volumeUnit = vUM3;
		// Names are read from preferences again; updateControls below may overwrite them from row
		// 1 or from the cached values.
		this.checkPreferences();
		
		// Report-wide controls start enabled for tank 1 of the fuel oil before block, which is the
		// one selected; updateControls then shows row 1.
		this.enableControls();
		this.updateControls(thisForm35);

		// The screen is held in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// From here on, field changes are user edits, so the update watcher and the spinner
		// listener start acting.
		this.isStarting = false;
	}

	/**
	 * Renames the selected tank in its before row and in the row ten further on, then reloads the
	 * labels into the spinner. It acts only on insertions (count of one or more) outside setup and
	 * code edits. Example: with startVal 1 and tank 3 selected, currentRow is 2, so rows 3 and 13
	 * get the label, and row 13 gets tankNo "13". Afterwards thisForm35 holds the second row, the
	 * base of the next commit.
	 */
	private void onMyTextChangedTankName(CharSequence s, int start, int before,
										 int count) {
		String value = this.txtTankName.getText().toString();
		if (count >= 1 && !s.equals("") && !EditingInCode && !this.isStarting) {

			int currentRow = Integer.parseInt(currentID) - 1;
			int targetRow = BunkerReportEditor.startVal + currentRow;
			this.thisForm35 = ShipDataInterface.returnBunkerTankData(this,
					database, form35FileName, targetRow);
			this.thisForm35.tankLabel = value;
			this.thisForm35.B4OrAfter = "before";
			ShipDataInterface.updateBunkerDataInTable(
					BunkerReportEditor.this, database, form35FileName,
					this.thisForm35, targetRow);
			// the matching "after" row lies 10 rows further on
			targetRow = targetRow+10;
			this.thisForm35 = ShipDataInterface.returnBunkerTankData(this,
					database, form35FileName, targetRow);
			this.thisForm35.B4OrAfter = "after";
			this.thisForm35.tankLabel = value;
			this.thisForm35.tankNo = String.format(Locale.getDefault(), "%1d",currentRow+1+10);
			ShipDataInterface.updateBunkerDataInTable(
					BunkerReportEditor.this, database, form35FileName,
					this.thisForm35, targetRow);

			// The position is saved before the adapter is replaced so the same tank is selected
			// again; the spinner listener ignores that selection because the position equals
			// currentRowB.
			final int currentRowB = BunkerReportEditor.currentRowB;
			EditingInCode = true;
			tankNames.clear();
			// Labels are read from startVal to startVal+10, the block being edited.
			tankLabels = ShipDataInterface.getBunkerTankNames(
					BunkerReportEditor.this, database, form35FileName,
					BunkerReportEditor.startVal, BunkerReportEditor.startVal+10);
			tankNames = tankLabels;
			dataAdapter = new ArrayAdapter<String>(BunkerReportEditor.this,
					android.R.layout.simple_spinner_item, tankNames) {
				@Override
				public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
					View mView = super.getDropDownView(position, convertView,
							parent);
					TextView mTextView = (TextView) mView;
					mTextView.setFocusable(false);
					mTextView.setTextColor(Color.BLACK);
					return mView;
				}
			};
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			pvTankNumber.setAdapter(dataAdapter);
			pvTankNumber.setSelection(currentRowB);
			EditingInCode = false;

		}

	};

	/**
	 * Fills ship, cargo and port names from the default shared preferences, or empty when unset;
	 * outside setup, the update watcher writes these names into the table.
	 */
	public void checkPreferences() {
		SharedPreferences PrefSettings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		this.txtShipName.setText(PrefSettings.getString("shipname", ""));
		this.txtCargoName.setText(PrefSettings.getString("cargoname", ""));
		this.txtPortName.setText(PrefSettings.getString("portname", ""));
	}

	/**
	 * Opens a date dialog seeded with today, and on OK a 24-hour time dialog. On that OK, the text
	 * month-day-year hour:minute goes to the arrival or sailed field, chosen by IsForArrivalDate,
	 * and the update watcher stores it. Cancel at either step only logs.
	 */
	public void showDateTimePicker() {
		this.dateArrival = Calendar.getInstance();

		int pyear = this.dateArrival.get(Calendar.YEAR);
		int pmonth = this.dateArrival.get(Calendar.MONTH);
		int pday = this.dateArrival.get(Calendar.DAY_OF_MONTH);

		DatePicker datePicker = new DatePicker(this);

		// No change listener is set; the value is read from the picker when OK is pressed.
		datePicker.init(pyear, pmonth, pday, null);

		// setCalendarViewShown exists only from Honeycomb on, so the call is guarded; it hides the
		// calendar view beside the date fields.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
		}
		final DatePicker dp = datePicker;
		new AlertDialog.Builder(this)
				.setTitle("Enter date and time")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
                                                int which) {
								TimePicker timePicker = new TimePicker(
										BunkerReportEditor.this);
								// Seeded with the hour and minute captured when the date dialog
								// opened, not when the time dialog opens.
								timePicker.setIs24HourView(true);
								timePicker
										.setCurrentHour(BunkerReportEditor.this.dateArrival
												.get(Calendar.HOUR_OF_DAY));
								timePicker
										.setCurrentMinute(BunkerReportEditor.this.dateArrival
												.get(Calendar.MINUTE));
								final TimePicker tp = timePicker;
								new AlertDialog.Builder(BunkerReportEditor.this)
										.setTitle("Enter date and time")
										.setPositiveButton(
												android.R.string.ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
                                                            int which) {
														// The month is not zero-padded, while day, hour and
														// minute have two digits and the year four. The text
														// length therefore varies by month, and only the
														// time, the last five characters, sits at a fixed
														// place, which the date split relies on.
														StringBuilder mDate = new StringBuilder();
														String yyyy = String
																.format(Locale
																				.getDefault(),
																		"%04d",
																		dp.getYear());
														String mm = String
																.format(Locale
																				.getDefault(),
																		"%d",
																		dp.getMonth() + 1);
														String dd = String
																.format(Locale
																				.getDefault(),
																		"%02d",
																		dp.getDayOfMonth());
														String HH = String
																.format(Locale
																				.getDefault(),
																		"%02d",
																		tp.getCurrentHour());
														String MM = String
																.format(Locale
																				.getDefault(),
																		"%02d",
																		tp.getCurrentMinute());
														// Arrival values are also cached per stage: before
														// in strdateString1, after in strdateString2.
														if (BunkerReportEditor.IsForArrivalDate) {
															FirstDate = mDate.append(mm).append("-").append(dd).append("-").append(yyyy).append(" ")
																	.append(HH).append(":").append(MM).toString();
															txtDate.setText(FirstDate);
															if (StageIsBefore)
																strdateString1 = FirstDate;
															else
																strdateString2 = FirstDate;
														} else {
															strSailedDateTime = mDate.append(mm).append("-").append(dd).append("-").append(yyyy).append(" ")
																	.append(HH).append(":").append(MM).toString();
															txtSailedDateTime.setText(strSailedDateTime);

														}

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
												}).setView(tp).show();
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

	/**
	 * Saves the tank being left when the report has changed, then loads the newly selected tank of
	 * the current block. Reselecting the same position, code-driven changes and setup are ignored.
	 */
	private class MyOnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
								   long id) {
			if (currentRowB != position && !EditingInCode && !isStarting) {

				String strFileName = form35FileName;
				Form35Class mForm35File = new Form35Class();
				initialiseForm35(mForm35File);
				// These locals shadow the static block bounds, which stay as they are.
				int startVal = 1, endVal = 10;

				// Block from grade and stage: fuel oil is 1–10 before or 11–20 after, and diesel
				// oil is 21–30 before or 31–40 after.
				if (GradeIsFO) {

					if (!StageIsBefore) {
						startVal = 11;
						endVal = 20;
					}

				} else {

					if (StageIsBefore) {
						startVal = 21;
						endVal = 30;
					} else {
						startVal = 31;
						endVal = 40;
					}
				}

				// currentID is rebuilt from the old position, so the commit writes to the row of
				// the tank being left.
				currentID = String.format(Locale.getDefault(), "%d" , currentRowB + 1);

				if (BunkerReportEditor.this.dataHasChanged) {
					int result = 0;
					result = commitChangesToTable(Integer.parseInt(currentID),
							startVal, endVal, GradeIsFO, StageIsBefore);
					while (result != 255) {
					} // wait

				}
				// Only after the commit do currentID and currentRowB move to the new tank.
				currentID = String.format(Locale.getDefault(), "%d", position + 1);
				currentRowB = position;

				if (GradeIsFO)
					strgRADE = "FO";
				else
					strgRADE = "DO";

				// Tank 1 of fuel oil before can edit every report-wide field and the arrival date.
				// Tank 1 of fuel oil after can edit only the date, and any other tank, or any
				// diesel oil tank, can edit neither.
				if (currentRowB == 0 && StageIsBefore && GradeIsFO) {
					enableControls();
					enableDateTime();
				} else if (currentRowB == 0 && !StageIsBefore && GradeIsFO) {
					disableControls();
					enableDateTime();
				} else {
					if ((!GradeIsFO) || (GradeIsFO && currentRowB > 0)) {
						disableControls();
						disableDateTime();
					}
				}

				// The row of the chosen tank is endVal - 10 + position + 1; for diesel oil before
				// (endVal 30) and position 4 this is row 25.
				int targetRow = endVal - 10 + position + 1;

				mForm35File = ShipDataInterface.returnBunkerTankData(
						BunkerReportEditor.this, database, strFileName,
						targetRow);
				updateControls(mForm35File);
				
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Runs for the numeric fields: it recomputes and marks the report changed on insertions
	 * outside code edits. A pure deletion has count 0, so it neither recomputes nor marks.
	 */
	private void onMyTextChanged(CharSequence s, int start, int before,
			int count) {

		if (count >= 1 && !s.equals("") && !EditingInCode) {
			calculateValues();
			this.dataHasChanged = true;

		}
	};

	/**
	 * Sets each listed field of a row object to empty or to a default unit, sets the stage to
	 * "Before" and carries the current table name.
	 */
	private void initialiseForm35(Form35Class form35File) {
		form35File.alphaUnit = "";
		form35File.avTemp = "";
		form35File.B4OrAfter = "Before";
		form35File.bBls = "";
		form35File.cargoName = "";
		form35File.CargoType = "";
		form35File.cargoName = "";
		form35File.consumptionAnchor = "";
		form35File.consumptionPort = "";
		form35File.consumptionSea = "";
		form35File.dateSailed = "";
		form35File.dateString = "";
		form35File.dEnsity = "";
		form35File.densUnit = "d15";
		form35File.f35Filename = form35FileName;
		form35File.fixedAlpha = "";
		form35File.gallons = "";
		form35File.gOV = "";
		form35File.gRADE = "";
		form35File.gSV = "";
		form35File.idString = "";
		form35File.lastPort = "";
		form35File.lTons = "";
		form35File.mTAir = "";
		form35File.mTVac = "";
		form35File.numberOfTanks = "";
		form35File.portName = "";
		form35File.robDOOnSailing = "";
		form35File.robFOOnSailing = "";
		form35File.shipName = "";
		form35File.tankNo = "";
		form35File.tankUllage = "";
		form35File.tempUnit = "deg C";
		form35File.timeString = "";
		form35File.tonnesUnit = "";
		form35File.tkTemp1 = "";
		form35File.ullInnage = "";
		form35File.vCF = "";
		form35File.volUnit = "";
	}

	/**
	 * Copies the on-screen fields into thisForm35 and saves it at the row of tank targetID in the
	 * block ending at endVal. It also caches the report-wide values in statics and resets the tank
	 * name from the table. EditingInCode stays up for the whole run, so the field rewrites here
	 * neither recompute nor rename. It returns 0xFF, the value the callers wait for.
	 */
	private int commitChangesToTable(int targetID, int startVal, int endVal,
			boolean GradeIsFO, boolean StageIsBefore) {
		Form35Class form35File = this.thisForm35;
		EditingInCode = true;
		// Example: for fuel oil after, endVal 20 and tank 3 give row 13; the block start is not
		// used.
		int targetRow = endVal - 10 + targetID;
		form35File.gRADE = strgRADE;
		form35File.numberOfTanks = "10";
		form35File.densUnit = strdensUnit;
		form35File.tempUnit = strtempUnit;
		form35File.volUnit = strvolUnit;
		form35File.distUnit = strdistUnit;
		// tankNo adds 10 only for the after stage, so tank 3 is "13" after and "3" before, in
		// either grade.
		form35File.tankNo = String.format(Locale.getDefault(), "%d",
				targetID + (StageIsBefore ? 0 : 10));
		form35File.tankLabel = this.txtTankName.getText().toString();
		form35File.shipName = this.txtShipName.getText().toString();
		form35File.portName = this.txtPortName.getText().toString();
		// Commas in the cargo name become slashes; in the numeric fields below, decimal commas
		// become dots, the separator Double.valueOf accepts.
		form35File.cargoName = this.txtCargoName.getText().toString()
				.replace(",", "/");

		// The date field is split as in the update watcher. If the field is empty, the row keeps
		// the date and time already in thisForm35; a value too short to split stores both as
		// empty.
		if (StageIsBefore) {
			strdateString1 = this.txtDate.getText().toString();

			if (!strdateString1.equals("")) {
				try {
					form35File.dateString = strdateString1.substring(0,
							strdateString1.length() - 5);
					form35File.timeString = strdateString1.substring(
							strdateString1.length() - 5,
							strdateString1.length());
				} catch (Exception ex) {
					form35File.dateString = "";
					form35File.timeString = "";
				}
			}
		} else {
			strdateString2 = this.txtDate.getText().toString();
			if (!strdateString2.equals("")) {
				try {
					form35File.dateString = strdateString2.substring(0,
							strdateString2.length() - 5);
					form35File.timeString = strdateString2.substring(
							strdateString2.length() - 5,
							strdateString2.length());
				} catch (Exception ex) {
					form35File.dateString = "";
					form35File.timeString = "";
				}
			}
		}

		form35File.lastPort = this.txtLastPort.getText().toString();
		// The sailed date comes from the static set by the picker or by updateControls, not from
		// the field.
		form35File.dateSailed = strSailedDateTime;

		form35File.robDOOnSailing = this.txtDOROB.getText().toString()
				.replace(",", ".");
		form35File.robFOOnSailing = this.txtFOROB.getText().toString()
				.replace(",", ".");
		form35File.tonnesUnit = TonnesUnitisMT ? "MTons" : "LTons";
		form35File.consumptionAnchor = this.txtAnchor.getText().toString()
				.replace(",", ".");
		form35File.consumptionPort = this.txtPort.getText().toString()
				.replace(",", ".");
		form35File.consumptionSea = this.txtSea.getText().toString()
				.replace(",", ".");

		if (StageIsBefore) {
			form35File.B4OrAfter = "before";

		} else
			form35File.B4OrAfter = "after";

		// save information
		strshipName = form35File.shipName;
		strportName = form35File.portName;
		strcargoName = form35File.cargoName;
		strtonnesUnit = form35File.tonnesUnit;
		strdensUnit = form35File.densUnit;
		strtempUnit = form35File.tempUnit;
		strvolUnit = form35File.volUnit;

		strlastPort = form35File.lastPort;
		strSailedDateTime = form35File.dateSailed;
		strFOROB = form35File.robFOOnSailing;
		strDOROB = form35File.robDOOnSailing;
		if (GradeIsFO) {
			strconsumptionSeaF = form35File.consumptionSea;
			strconsumptionAnchorF = form35File.consumptionAnchor;
			strconsumptionPortF = form35File.consumptionPort;
		} else {

			strconsumptionSeaD = form35File.consumptionSea;
			strconsumptionAnchorD = form35File.consumptionAnchor;
			strconsumptionPortD = form35File.consumptionPort;
		}

		form35File.idString = String.format(Locale.getDefault(), "%d",
				targetRow);
		// An empty tank name only displays a placeholder: the label was already read into the row,
		// and the field is reset from the table at the end.
		if (this.txtTankName.getText().toString().equals(""))
			this.txtTankName.setText("enter tankname");

		// Both "Gauge" and "0000" are stored as "Gauge", and updateControls shows a stored "0000"
		// as "Gauge".
		if ((this.txtUllage.getText().toString().equals("Gauge"))
				|| (this.txtUllage.getText().toString().equals("0000")))
			form35File.tankUllage = "Gauge";
		else
			form35File.tankUllage = this.txtUllage.getText().toString();

		form35File.gOV = this.txtGOV.getText().toString().replace(",", ".");


		// Normalises the density text to two decimals for API and one for d15; for example, 991
		// becomes 991.0. Text that is not a number is left unchanged. In a locale with decimal
		// commas the formatted text has a comma, which the replace below turns back into a dot.
		double density = 0;
		try {

			if (!this.txtDensity.getText().toString().equals(""))
				density = Double
						.valueOf(this.txtDensity.getText().toString());

			if ((densUnit == dUAPI)
					&& (!this.txtDensity.getText().toString().equals(""))) {

				this.txtDensity.setText(String.format(Locale.getDefault(), "%1.2f",
						density));
			} else if ((densUnit == dUDens)
					&& (!this.txtDensity.getText().toString().equals("")))
				this.txtDensity.setText(String.format(Locale.getDefault(), "%1.1f",
						density));
		} catch (Exception e) {
			// leave the density as entered when it is not a number
		}
		form35File.dEnsity = this.txtDensity.getText().toString()
				.replace(",", ".");

		form35File.tkTemp1 = this.txtTemp.getText().toString()
				.replace(",", ".");
		form35File.shipName = strshipName;
		form35File.portName = strportName;
		form35File.cargoName = strcargoName;
		form35File.tonnesUnit = strtonnesUnit;
		form35File.densUnit = strdensUnit;
		form35File.tempUnit = strtempUnit;
		form35File.volUnit = strvolUnit;

		// Tonnage and barrel fields are stored empty; only GSV and VCF are taken from the result
		// fields on screen.
		form35File.mTAir = "";
		form35File.mTVac = "";
		form35File.lTons = "";
		form35File.bBls = "";

		form35File.gSV = this.txtGSV.getText().toString();
		form35File.vCF = this.txtVCF.getText().toString();

		form35File.idString = String.format(Locale.getDefault(), "%d",
				targetRow);

		ShipDataInterface.updateBunkerDataInTable(BunkerReportEditor.this,
				database, form35FileName, form35File, targetRow);

		// Labels come from rows 1–10 for fuel oil and 21–30 for diesel oil, so after-stage tanks
		// show the before labels; targetID - 1 indexes the tank just saved.
		tankLabels.clear();
		if (endVal < 21)
			tankLabels = ShipDataInterface.getBunkerTankNames(this,
					database, form35FileName, 1, 10);
		else
			tankLabels = ShipDataInterface.getBunkerTankNames(this,
					database, form35FileName, 21, 30);
		this.txtTankName.setText(tankLabels.get(targetID - 1));

		EditingInCode = false;
		// 0xFF is 255, the value onItemSelected compares with.
		return 0xFF;

	}

	/**
	 * Switches between the before and after stage. It commits the current tank if the report has
	 * changed, flips StageIsBefore and moves the static block bounds. It then rebuilds the spinner
	 * with the new block's labels, returns to tank 1 and loads its row.
	 */
	private void changeBeforeToAfter() {
		if (!EditingInCode) {
			int result = 0;
			int firstRow = 0;
			int lastRow = 0;

			// Bounds of the block being left, used for the commit.
			if (GradeIsFO) {
				strgRADE = "FO";
				if (!StageIsBefore) {
					firstRow = 11;
					lastRow = 20;
				} else {
					firstRow = 1;
					lastRow = 10;
				}
			} else {
				strgRADE = "DO";

				if (StageIsBefore) {
					firstRow = 21;
					lastRow = 30;
				} else {
					firstRow = 31;
					lastRow = 40;
				}
			}

			if (this.dataHasChanged) {
				result = commitChangesToTable(Integer.parseInt(currentID),
						firstRow, lastRow, GradeIsFO, StageIsBefore);
				while (result != 0xFF)
					;
			} /* wait */

			// From here on, the bounds describe the stage being entered.
			StageIsBefore = !StageIsBefore;
			if (!StageIsBefore) {
				if (GradeIsFO) {
					strgRADE = "FO";
					startVal = 11;
					endVal = 20;
				} else {
					strgRADE = "DO";
					startVal = 31;
					endVal = 40;
				}
			} else {
				if (GradeIsFO) {
					strgRADE = "FO";
					startVal = 1;
					endVal = 10;
				} else {
					strgRADE = "DO";
					startVal = 21;
					endVal = 30;
				}

			}

			tankNames.clear();
			tankLabels = ShipDataInterface.getBunkerTankNames(this, database,
					form35FileName, startVal, endVal);
			final int previousRow = BunkerReportEditor.currentRowB;
			tankNames = tankLabels;
			dataAdapter = new ArrayAdapter<String>(BunkerReportEditor.this,
					android.R.layout.simple_spinner_item, tankNames) {
				@Override
				public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
					View mView = super.getDropDownView(position, convertView,
							parent);
					TextView mTextView = (TextView) mView;
					mTextView.setFocusable(false);
					mTextView.setTextColor(Color.BLACK);
					return mView;
				}
			};
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			pvTankNumber.setAdapter(dataAdapter);
			// After tank 1 is selected, currentRowB is set to 0, so the spinner listener ignores
			// any later callback for position 0 and does not commit again.
			pvTankNumber.setSelection(previousRow);
			pvTankNumber.setSelection(0);
			currentRowB = 0;
			pvTankNumber.setSelection(0);
			// For tank 1, fuel oil before enables the report-wide fields and the date, and fuel
			// oil after enables only the date; for diesel oil, neither branch changes anything
			// here.
			if (currentRowB == 0 && StageIsBefore && GradeIsFO) {
				enableControls();
				enableDateTime();
			} else if (currentRowB == 0 && !StageIsBefore && GradeIsFO) {
				disableControls();
				enableDateTime();
			} else {
				if (currentRowB > 0) {
					disableControls();
					disableDateTime();
				}
			}

			Form35Class mForm35File;

			// In the after stage the tank name and consumption fields are read-only, so labels and
			// consumption are set in the before stage.
			if (StageIsBefore == false) {
				this.txtTankName.setEnabled(false);
				this.txtPort.setEnabled(false);
				this.txtSea.setEnabled(false);
				this.txtAnchor.setEnabled(false);

			}

			else if (StageIsBefore == true) {
				this.txtTankName.setEnabled(true);
				this.txtPort.setEnabled(true);
				this.txtSea.setEnabled(true);
				this.txtAnchor.setEnabled(true);
			}

			// startVal is already the new block's first row, so this loads its tank 1.
			int targetRow = startVal + currentRowB;
			mForm35File = ShipDataInterface.returnBunkerTankData(this,
					database, form35FileName, targetRow);
			updateControls(mForm35File);

		}

	}

	/**
	 * Flips between metric and long tons, relabels the result, recomputes, and writes the unit to
	 * the table through a batch update.
	 */
	private void LTOrMT() {
		if (!EditingInCode) {
			TonnesUnitisMT = !TonnesUnitisMT;
			if (TonnesUnitisMT) {
				BunkerReportEditor.tonsUnit = tUMT;
				lblTons.setText("MTons");
			} else {
				BunkerReportEditor.tonsUnit = tULT;
				lblTons.setText("LTons");
			}
			this.calculateValues();
			ShipDataInterface
					.batchUpdateBunkerReportData(this,
							database, form35FileName, "tonnesUnit",
							TonnesUnitisMT ? "MTons" : "LTons");

		}

	}

	/**
	 * Switches between fuel oil and diesel oil. It commits the current tank if the report has
	 * changed, flips GradeIsFO and moves the block bounds to the new grade in the same stage. It
	 * ends in updateAfterChangeSetting, which reloads the spinner and tank 1.
	 */
	private void FOOrDO() {
		if (!EditingInCode) {

			Form35Class mForm35File = new Form35Class();
			initialiseForm35(mForm35File);
			int lastRow = 0, firstRow = 0;
			if (GradeIsFO) {
				strgRADE = "FO";

				if (!StageIsBefore) {
					lastRow = 20;
					firstRow = 11;
				} else {
					lastRow = 10;
					firstRow = 1;
				}
			} else {
				strgRADE = "DO";

				if (StageIsBefore) {
					lastRow = 30;
					firstRow = 21;
				} else {
					lastRow = 40;
					firstRow = 31;
				}
			}

			int result = 0;
			if (this.dataHasChanged) {
				result = commitChangesToTable(Integer.parseInt(currentID),
						firstRow, lastRow, GradeIsFO, StageIsBefore);
				while (result != 0xFF)
					;
			} /* wait */

			// Tank 1 is the target in the new grade.
			currentRowB = 0;

			GradeIsFO = !GradeIsFO;
			startVal = 1;
			endVal = 10;
			if (GradeIsFO) {
				strgRADE = "FO";
				if (!StageIsBefore) {
					startVal = 11;
					endVal = 20;
				}
			} else {
				strgRADE = "DO";
				if (StageIsBefore) {
					startVal = 21;
					endVal = 30;
				} else {
					startVal = 31;
					endVal = 40;
				}

			}

			// Labels read here use the bounds of the grade being left; updateAfterChangeSetting
			// replaces this adapter with the new grade's labels at the end.
			tankNames.clear();
			tankLabels = ShipDataInterface.getBunkerTankNames(this, database,
					form35FileName, firstRow, lastRow);
			final int selectedRow = BunkerReportEditor.currentRowB;
			tankNames = tankLabels;
			dataAdapter = new ArrayAdapter<String>(BunkerReportEditor.this,
					android.R.layout.simple_spinner_item, tankNames) {
				@Override
				public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
					View mView = super.getDropDownView(position, convertView,
							parent);
					TextView mTextView = (TextView) mView;
					mTextView.setFocusable(false);
					mTextView.setTextColor(Color.BLACK);
					return mView;
				}
			};

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			pvTankNumber.setAdapter(dataAdapter);
			pvTankNumber.setSelection(selectedRow);
			pvTankNumber.setSelection(0);
			// Tank 1 of fuel oil follows the usual rule; for diesel oil, every report-wide field
			// and the date are disabled.
			if (currentRowB == 0 && StageIsBefore && GradeIsFO) {
				enableControls();
				enableDateTime();
			} else if (currentRowB == 0 && !StageIsBefore && GradeIsFO) {
				disableControls();
				enableDateTime();
			} else {
				if (!GradeIsFO) {
					disableControls();
					disableDateTime();
				} else if (!GradeIsFO && StageIsBefore && currentRowB == 0) {
					this.txtAnchor.setEnabled(true);
					this.txtSea.setEnabled(true);
					this.txtPort.setEnabled(true);
				} else {
					this.txtAnchor.setEnabled(false);
					this.txtSea.setEnabled(false);
					this.txtPort.setEnabled(false);
				}

			}
		
			updateAfterChangeSetting();

		}
	}

	/**
	 * Toggles GOV between cubic metres and barrels at 6.28981 barrels per cubic metre: 10 becomes
	 * 62.9, and 62.9 converts back to 10.000. Text that is not a number clears the field. The new
	 * unit is written to the table through a batch update.
	 */
	private void setVolumeUnit() {
		if (volumeUnit == vUM3) {
			volumeUnit = vUBbls;
			strvolUnit = "Bbls";
			this.btnGOV.setText("Bbls");
			this.txtGOV.setHint("Bbls");
			try {
				double value = Double.valueOf(this.txtGOV.getText().toString());

				value *= 6.28981;
				// With EditingInCode down, this setText lets the calculation watcher recompute
				// with the converted value and the new unit.
				this.txtGOV.setText(String.format(Locale.getDefault(), "%1.1f", value));
			} catch (Exception ex) {
				this.txtGOV.setText("");
			}

		} else if (volumeUnit == vUBbls) {
			volumeUnit = vUM3;
			strvolUnit = "M³";
			this.btnGOV.setText("M³");
			this.txtGOV.setHint("M³");
			try {
				double value = Double.valueOf(this.txtGOV.getText().toString());
				value /= 6.28981;
				this.txtGOV.setText(String.format(Locale.getDefault(), "%1.3f", value));
			} catch (Exception ex) {
				this.txtGOV.setText("");
			}
		}
		ShipDataInterface.batchUpdateBunkerReportData(this,database, form35FileName,
				"volUnit", strvolUnit);
	}

	/**
	 * Toggles ullage between metres and feet, converting the text with QuantityCalculations and
	 * changing the keyboard type. EditingInCode is raised so the conversion does not recompute.
	 * When conversion throws, the field goes back to "Gauge" or "0000" if it held one, and is
	 * emptied otherwise.
	 */
	private void setDistanceUnit() {
		if (this.distUnit == dUMtr) {
			this.distUnit = dUFt;
			strdistUnit = "Ft";
			this.btnFtOrMtr.setText("Ft");
			this.txtUllage.setHint("Ft, in");
			String value = "";
			if ((this.txtUllage.getText().toString().equals("Gauge"))
					|| (this.txtUllage.getText().toString().equals("0000")))
				value = this.txtUllage.getText().toString();
			try {

				EditingInCode = true;
				this.txtUllage.setText(QuantityCalculations
						.changeMtrsToFeet(this.txtUllage.getText().toString()));
				this.txtUllage
						.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				EditingInCode = false;
			} catch (Exception ex) {
				this.txtUllage.setText(value);
				EditingInCode = false;
			}

		} else if (this.distUnit == dUFt) {
			this.distUnit = dUMtr;
			strdistUnit = "Mtr";
			this.btnFtOrMtr.setText("Mtr");
			this.txtUllage.setHint("Mtr");
			String value = "";
			if ((this.txtUllage.getText().toString().equals("Gauge"))
					|| (this.txtUllage.getText().toString().equals("0000")))
				value = this.txtUllage.getText().toString();
			try {
				EditingInCode = true;
				this.txtUllage.setText(QuantityCalculations
						.changeFeetToMtrs(this.txtUllage.getText().toString()));
				this.txtUllage.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_CLASS_NUMBER);
				EditingInCode = false;
			} catch (Exception ex) {
				this.txtUllage.setText(value);
				EditingInCode = false;
			}
		}
		ShipDataInterface.batchUpdateBunkerReportData(this,
				database, form35FileName, "distUnit",
				strdistUnit);

	}

	/**
	 * Toggles density between d15 and API, converting the typed value as a "Products" cargo with
	 * QuantityCalculations; API shows two decimals and d15 one. A failure, including an empty
	 * field, clears the field. The unit is written to the table.
	 */
	private void setDensityUnit() {
		if (densUnit == dUDens) {
			densUnit = dUAPI;
			strdensUnit = "API";
			this.btnDensity.setText("API");
			this.txtDensity.setHint("API");
			try {
				double density = QuantityCalculations
						.convertDenstoAPI(this, Double.valueOf(
								this.txtDensity.getText().toString()),
								"Products", "0");
				this.txtDensity.setText(String.format(Locale.getDefault(), "%1.2f", density));
			} catch (Exception ex) {
				this.txtDensity.setText("");
			}

		} else if (densUnit == dUAPI) {
			densUnit = dUDens;
			strdensUnit = "d15";
			this.btnDensity.setText("d15");
			this.txtDensity.setHint("Density");
			try {
				double density = QuantityCalculations
						.convertAPItoDens(this, Double.valueOf(
								this.txtDensity.getText().toString()),
								"Products", "0");
				this.txtDensity.setText(String.format(Locale.getDefault(), "%1.1f", density));
			} catch (Exception ex) {
				this.txtDensity.setText("");
			}
		}
		ShipDataInterface.batchUpdateBunkerReportData(this,
				database, form35FileName, "densUnit",
				strdensUnit);

	}

	/**
	 * Toggles temperature between deg C and deg F, converting the typed value. Going to deg F, an
	 * empty field is skipped; going to deg C, it fails to parse and is set to empty. The unit is
	 * written to the table.
	 */
	private void setTempUnit() {
		if (tempUnit == tUDegC) {
			tempUnit = tUDegF;
			strtempUnit = "deg F";
			this.btnTemp.setText("deg F");
			this.txtTemp.setHint("deg F");
			try {
				if (!this.txtTemp.getText().toString().equals("")) {
					double temperature = Double.valueOf(this.txtTemp.getText()
							.toString());
					temperature = QuantityCalculations.convertCtoF(temperature);
					this.txtTemp.setText(String.format(Locale.getDefault(), "%1.1f", temperature));

				}

			} catch (Exception ex) {
				this.txtTemp.setText("");
			}
		} else if (tempUnit == tUDegF) {
			tempUnit = tUDegC;
			strtempUnit = "deg C";
			this.btnTemp.setText("deg C");
			this.txtTemp.setHint("deg C");
			try {
				double temperature = Double.valueOf(this.txtTemp.getText()
						.toString());
				temperature = QuantityCalculations.convertFtoC(temperature);
				this.txtTemp.setText(String.format(Locale.getDefault(), "%1.1f", temperature));

			} catch (Exception ex) {
				this.txtTemp.setText("");
			}

		}
		ShipDataInterface.batchUpdateBunkerReportData(this,
				database, form35FileName, "tempUnit",
				strtempUnit);

	}

	/**
	 * Resets to tank 1 after a grade change. It reloads labels for the grade given by endVal
	 * (below 21 is fuel oil, otherwise diesel oil), rebuilds the spinner, then loads and shows row
	 * startVal.
	 */
	private void updateAfterChangeSetting() {

			currentID = "1";
			tankLabels.clear();
			if (endVal < 21) {
				tankLabels = ShipDataInterface.getBunkerTankNames(this,
						database, form35FileName, 1, 10);
			} else {
				tankLabels = ShipDataInterface.getBunkerTankNames(this,
						database, form35FileName, 21, 30);
			}
			int id = Integer.parseInt(currentID);
			tankNames = tankLabels;
			this.dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, tankNames) {
				@Override
				public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
					View mView = super.getDropDownView(position, convertView,
							parent);
					TextView mTextView = (TextView) mView;
					mTextView.setFocusable(false);
					mTextView.setTextColor(Color.BLACK);
					return mView;
				}
			};

			this.dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.dataAdapter.notifyDataSetChanged();
			pvTankNumber.setAdapter(dataAdapter);
			// The selection ends at position 0; currentRowB is already 0, so the spinner listener
			// ignores it.
			pvTankNumber.setSelection(id);
			EditingInCode = false;

			int currentRow = Integer.parseInt(currentID) - 1;

			int targetRow = startVal + currentRow;
			pvTankNumber.setSelection(currentRow);

			Form35Class mForm35File = ShipDataInterface.returnBunkerTankData(
					this, database, form35FileName, targetRow);

			updateControls(mForm35File);

	}

	/**
	 * Shows a row. It raises EditingInCode and rebuilds the spinner labels for the grade. For
	 * tables whose name contains "BRX", it takes grade, tonnes unit, stage and the four measuring
	 * units from the row, filling blanks in the row from the current state. It then fills the tank
	 * fields from the row, the report-wide fields from the row's first row or from the static
	 * caches, lowers the flag and recomputes.
	 */
	private void updateControls(Form35Class form35File) {

		EditingInCode = true;
		// For other names, a non-empty table name is replaced by the name the row carries.
		if (!this.form35FileName.equals("") && !this.form35FileName.contains("BRX"))
			this.form35FileName = form35File.f35Filename;

		int currentRowB = BunkerReportEditor.currentRowB;
		/* get tank names */
		tankNames.clear();
		if (GradeIsFO)
			tankLabels = ShipDataInterface.getBunkerTankNames(BunkerReportEditor.this,
					database, form35FileName, 1, 10);
		else
			tankLabels = ShipDataInterface.getBunkerTankNames(BunkerReportEditor.this,
					database, form35FileName, 21, 30);

		tankNames = tankLabels;
		this.dataAdapter = new ArrayAdapter<String>(BunkerReportEditor.this,
				android.R.layout.simple_spinner_item, tankNames) {
			@Override
			public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				TextView mTextView = (TextView) mView;
				mTextView.setFocusable(false);
				mTextView.setTextColor(Color.BLACK);
				return mView;
			}
		};

		this.dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.dataAdapter.notifyDataSetChanged();
		pvTankNumber.setAdapter(dataAdapter);

		pvTankNumber.setSelection(currentRowB);

		if (form35FileName.contains("BRX")) {

			if (form35File.gRADE.equals("FO")) {

				GradeIsFO = true;
				// setChecked does not fire the click listeners, so moving the toggles here does
				// not rerun FOOrDO, LTOrMT or changeBeforeToAfter.
				if (this.swFODO.isChecked()) {
					this.swFODO.setChecked(false);

				}
			} /* FO */
			else if (form35File.gRADE.equals("DO")) {

				GradeIsFO = false;
				if (this.swFODO.isChecked() == false) {

					this.swFODO.setChecked(true);

				}
			} /* DO */
			else if (form35File.gRADE.equals(""))
				if (GradeIsFO)
					form35File.gRADE = "FO";
				else
					form35File.gRADE = "DO";

			/* tonnes Unit */
			if (form35File.tonnesUnit.equals(""))
				if (tonsUnit == tULT)
					form35File.tonnesUnit = "LT0ns";
				else
					form35File.tonnesUnit = "MTons";
			/* mt */
			else if (form35File.tonnesUnit.equals("MTons")) {
				if (!this.swLtMt.isChecked())
					this.swLtMt.setChecked(true);
				tonsUnit = tUMT;
				TonnesUnitisMT = true;
			} else if (form35File.tonnesUnit.equals("LTons")) {
				if (this.swLtMt.isChecked())
					this.swLtMt.setChecked(false);

				tonsUnit = tULT;
				TonnesUnitisMT = false;
			}

			// For these tables, a blank stage in the row is filled from StageIsBefore; the row's
			// stage then sets the toggle and the flag.
			if (form35File.B4OrAfter.equals("")) {
				if (StageIsBefore)
					form35File.B4OrAfter = "before";
				if (!StageIsBefore)
					form35File.B4OrAfter = "after";
			}

			if (form35File.B4OrAfter.equals("before")) {
				if (swB4After.isChecked())
					swB4After.setChecked(false);
				StageIsBefore = true;

			} else if (form35File.B4OrAfter.equals("after")) {
				if (!swB4After.isChecked())
					swB4After.setChecked(true);

				StageIsBefore = false;
				
			}

			if (form35File.tempUnit.equals("deg C")) {
				tempUnit = tUDegC;
				strtempUnit = "deg C";
				this.btnTemp.setText("deg C");
				this.txtTemp.setHint("deg C");
			} else if (form35File.tempUnit.equals("deg F")) {
				tempUnit = tUDegF;
				strtempUnit = "deg F";
				this.btnTemp.setText("deg F");
				this.txtTemp.setHint("deg F");

			} else if (form35File.tempUnit.equals("")) {
				if (tempUnit == tUDegF)
					form35File.tempUnit = "deg F";
				if (tempUnit != tUDegF)
					form35File.tempUnit = "deg C";

			}

			if (form35File.densUnit.equals("API")) {
				densUnit = dUAPI;
				strdensUnit = "API";
				this.btnDensity.setText("API");
				this.txtDensity.setHint("API");
			} else if (form35File.densUnit.equals("d15")) {
				densUnit = dUDens;
				strdensUnit = "d15";
				this.btnDensity.setText("d15");
				this.txtDensity.setHint("Density");

			} else if (form35File.densUnit.equals("")) {
				if (densUnit == dUDens)
					form35File.densUnit = "d15";
				else
					form35File.densUnit = "API";

			}

			if (form35File.volUnit.equals("M³")) {
				volumeUnit = vUM3;
				strvolUnit = "M³";
				this.btnGOV.setText("M³");
				this.txtGOV.setHint("M³");

			} else if (form35File.volUnit.equals("Bbls")) {
				volumeUnit = vUBbls;
				strvolUnit = "Bbls";
				this.btnGOV.setText("Bbls");
				this.txtGOV.setHint("Bbls");

			} else if (form35File.volUnit.equals("")) {
				if (volumeUnit == vUBbls)
					form35File.volUnit = "Bbls";
				if (volumeUnit != vUBbls)
					form35File.volUnit = "M³";

			}

			if (form35File.distUnit.equals("Mtr")) {
				distUnit = dUMtr;
				strdistUnit = "Mtr";
				this.btnFtOrMtr.setText("Mtr");
				this.txtUllage.setHint("Mtr");
				this.txtUllage.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_CLASS_NUMBER);
			} else if (form35File.distUnit.equals("Ft")) {
				distUnit = dUFt;
				strdistUnit = "Ft";
				this.btnFtOrMtr.setText("Ft");
				this.txtUllage.setHint("Ft, in");
				this.txtUllage.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			} else if (form35File.distUnit.equals("")) {
				if (distUnit == dUFt)
					form35File.distUnit = "Ft";
				if (distUnit != dUFt)
					form35File.distUnit = "Mtr";

			}

		}
		// Shows the label at the current spinner position; EditingInCode is up, so this does not
		// rename the tank.
		this.txtTankName.setText(tankLabels.get(currentRowB));

		if (form35File.tankUllage.equals("0000"))
			this.txtUllage.setText("Gauge");
		else
			this.txtUllage.setText(form35File.tankUllage);
		this.txtDensity.setText(form35File.dEnsity);
		this.txtTemp.setText(form35File.tkTemp1);
		this.txtGOV.setText(form35File.gOV);
		this.txtLastPort.setText(strlastPort);

		// Only the row with id "1" supplies the sailed date, the names and the arrival date from
		// itself. Other rows show the cached sailed date and their stage's cached date text when
		// it is not empty.
		if (form35File.idString.equals("1")){
			this.txtSailedDateTime.setText(form35File.dateSailed);
		if (!form35File.shipName.equals(""))
			this.txtShipName.setText(form35File.shipName);

		if (!form35File.cargoName.equals(""))
			this.txtCargoName.setText(form35File.cargoName);

		if (!form35File.portName.equals(""))
			this.txtPortName.setText(form35File.portName);
		// Date and time were split on save; joining them restores the picker text.
		this.txtDate.setText(form35File.dateString + form35File.timeString);

		strSailedDateTime = form35File.dateSailed;
		if (StageIsBefore)
			strdateString1 = form35File.dateString + form35File.timeString;
		else
			strdateString2 = form35File.dateString + form35File.timeString;
		}

		else {
			this.txtSailedDateTime.setText(strSailedDateTime);
			if (StageIsBefore) {
				strdateString1 = form35File.dateString
						+ form35File.timeString;

			} else {
				strdateString2 = form35File.dateString
						+ form35File.timeString;

			}
			if (StageIsBefore && !strdateString1.equals(""))
				this.txtDate.setText(strdateString1);
			else if (!strdateString2.equals(""))
				this.txtDate.setText(strdateString2);

		}
		this.txtFOROB.setText(strFOROB);

		this.txtDOROB.setText(strDOROB);

		// On tank 1 of fuel oil before, cached names win when not empty, while last port and the
		// remaining-on-board figures come from the row.
		if (StageIsBefore && GradeIsFO && currentRowB == 0) {

			if (!strshipName.equals(""))
				this.txtShipName.setText(strshipName);
			if (!strportName.equals(""))
				this.txtPortName.setText(strportName);
			if (!strcargoName.equals(""))
				this.txtCargoName.setText(strcargoName);

			this.txtLastPort.setText(form35File.lastPort);
			this.txtFOROB.setText(form35File.robFOOnSailing);
			this.txtDOROB.setText(form35File.robDOOnSailing);

		}

		// Consumption is editable only on tank 1 of the before stage.
		if (StageIsBefore && currentRowB == 0) {
			this.txtAnchor.setEnabled(true);
			this.txtSea.setEnabled(true);
			this.txtPort.setEnabled(true);
		} else {

			this.txtAnchor.setEnabled(false);
			this.txtSea.setEnabled(false);
			this.txtPort.setEnabled(false);
		}

		if (StageIsBefore && strdateString1 != null && form35File.idString.equals("1")){
			strdateString1 = form35File.dateString+ form35File.timeString ;
			if (!strdateString1.equals("")) this.txtDate.setText(strdateString1);}
		else if (StageIsBefore == false && strdateString2 != null && form35File.idString.equals("1")){
			strdateString2 = form35File.dateString+ form35File.timeString ;
			if (!strdateString2.equals("")) this.txtDate.setText(strdateString2); }	
			

		// Consumption is handled per grade. While the grade's cached port value is empty, the
		// row's three values are shown and cached; once cached, the cache is shown and copied into
		// the row object instead.
		if (GradeIsFO && strconsumptionPortF.equals("")) {
			strconsumptionSeaF = form35File.consumptionSea;
			strconsumptionAnchorF = form35File.consumptionAnchor;
			strconsumptionPortF = form35File.consumptionPort;
			this.txtSea.setText(strconsumptionSeaF);
			this.txtPort.setText(strconsumptionPortF);
			this.txtAnchor.setText(strconsumptionAnchorF);
		} else if (GradeIsFO && !strconsumptionPortF.equals("")) {
			form35File.consumptionSea = strconsumptionSeaF;
			form35File.consumptionAnchor = strconsumptionAnchorF;
			form35File.consumptionPort = strconsumptionPortF;
			this.txtSea.setText(form35File.consumptionSea);
			this.txtPort.setText(strconsumptionPortF);
			this.txtAnchor.setText(strconsumptionAnchorF);
		}
		if (!GradeIsFO && strconsumptionPortD.equals("")) {
			strconsumptionSeaD = form35File.consumptionSea;
			strconsumptionAnchorD = form35File.consumptionAnchor;
			strconsumptionPortD = form35File.consumptionPort;
			this.txtSea.setText(strconsumptionSeaD);
			this.txtPort.setText(strconsumptionPortD);
			this.txtAnchor.setText(strconsumptionAnchorD);
		} else if (!GradeIsFO && !strconsumptionPortD.equals("")) {
			form35File.consumptionSea = strconsumptionSeaD;
			form35File.consumptionAnchor = strconsumptionAnchorD;
			form35File.consumptionPort = strconsumptionPortD;
			this.txtSea.setText(form35File.consumptionSea);
			this.txtPort.setText(strconsumptionPortD);
			this.txtAnchor.setText(strconsumptionAnchorD);
		}
		// GSV shows gSV with the label M³-15 in metric, or bBls with the label Bbls in imperial.
		if (!UseImperial) {
			this.txtGSV.setText(form35File.gSV);
			this.lblGSV.setText("M³-15");
		} else if (UseImperial) {
			this.txtGSV.setText(form35File.bBls);
			this.lblGSV.setText("Bbls");
		}
		this.txtVCF.setText(form35File.vCF);

		if (BunkerReportEditor.tonsUnit == tUMT) {
			this.txtMtons.setText(form35File.mTAir);
			this.lblTons.setText("MTons");
		}

		else if (BunkerReportEditor.tonsUnit == tULT) {
			this.txtMtons.setText(form35File.lTons);
			this.lblTons.setText("LTons");
		}

		// The flag comes down before calculateValues runs, which refreshes the results from the
		// loaded density, temperature and volume.
		EditingInCode = false;
		calculateValues();
		// On the first row, focus moves to the tank name.
		if (form35File.idString.equals("1")) this.txtTankName.requestFocus();

	}

	// get values
	private void calculateValues() {

		// Recomputes GSV, VCF and tonnage from density, temperature and GOV, using the imperial or
		// metric routine of QuantityCalculations on a scratch row. Empty inputs count as zero, and
		// any text that fails to parse returns with the results untouched. Nothing is computed
		// unless density and temperature are both present.
		double density = 0, dens, gOv, temp;

		try {

			dens = this.txtDensity.getText().toString().equals("") ? 0
					: Double.valueOf(this.txtDensity.getText().toString());

			gOv = this.txtGOV.getText().toString().equals("") ? 0 : Double
					.valueOf(this.txtGOV.getText().toString());

			temp = this.txtTemp.getText().toString().equals("") ? 0 : Double
					.valueOf(this.txtTemp.getText().toString());

		} catch (Exception ex) {
			return; // failed
		}

		if (!this.txtDensity.getText().toString().equals("")
				&& !this.txtTemp.getText().toString().equals("")) {

			Form35Class form35File = new Form35Class();
			String temp3 = this.txtTemp.getText().toString();

			form35File.gOV = this.txtGOV.getText().toString();

			form35File.tkTemp1 = temp3;
			form35File.densUnit = strdensUnit;
			form35File.volUnit = strvolUnit;
			form35File.tempUnit = strtempUnit;
			form35File.CargoType = "Products";
			form35File.dEnsity = this.txtDensity.getText().toString();
			// On the imperial path, temperature goes to deg F (15 deg C gives 15 × 1.8 + 32 =
			// 59.00), and d15 density goes to API with cargo type "B".
			if (UseImperial) {

				if (tempUnit == tUDegC) {
					temp3 = String.format(Locale.getDefault(), "%1.2f",
							(temp * 1.8) + 32);
					form35File.tempUnit = "deg F";
				}
				form35File.tkTemp1 = temp3;
				form35File.tkTemp2 = temp3;
				form35File.tkTemp3 = temp3;
				form35File.avTemp = temp3;
				form35File.fixedAlpha = "0";
				form35File.alphaUnit = "deg C";
				form35File.waterDip = "";

				if (densUnit == dUDens)
					if (!this.txtDensity.getText().toString().equals(""))

					{
						density = QuantityCalculations.convertDenstoAPI(this,
								dens, "B", "0");
						form35File.dEnsity = String.format(Locale.getDefault(), "%1.2f",
								density);
						form35File.densUnit = "API";
					}

				/* volume conversion */
				if (volumeUnit == vUM3)
					if (!this.txtGOV.getText().toString().equals(""))

					{
						double vCM3 = Double.valueOf(this.txtGOV.getText()
								.toString());

						// GOV is rounded to one decimal; volUnit still names its unit.
						form35File.gOV = String.format(Locale.getDefault(), "%1.1f", vCM3);
						}

				if (!this.txtDensity.getText().toString().equals("")
						&& !this.txtTemp.getText().toString().equals(""))

					form35File = QuantityCalculations.calculateAllValuesImperial(
							BunkerReportEditor.this, form35File,
							false);

			} else { /* user is using non Imperial */

				// On the metric path, temperature goes to deg C (59 deg F gives (59 − 32) / 1.8 =
				// 15.00), and API goes to d15 with cargo type "B".
				if (tempUnit == tUDegF) {
					temp3 = String.format(Locale.getDefault(), "%1.2f",
							(temp - 32.0) / 1.8);
					form35File.tempUnit = "deg C";
				}
				form35File.tkTemp1 = temp3;
				form35File.tkTemp2 = temp3;
				form35File.tkTemp3 = temp3;
				form35File.avTemp = temp3;
				form35File.fixedAlpha = "0";
				form35File.alphaUnit = "deg C";
				form35File.waterDip = "";

				if (densUnit == dUAPI) {
					if (!this.txtDensity.getText().toString().equals(""))

					{
						density = QuantityCalculations.convertAPItoDens(this,
								dens, "B", "0");
						form35File.dEnsity = String.format(Locale.getDefault(), "%1.1f",
								density);
						form35File.densUnit = "d15";
					}

				}
				if (!this.txtDensity.getText().toString().equals("")
						&& !this.txtTemp.getText().toString().equals(""))

					form35File = QuantityCalculations.calculateAllValuesMetric(
							BunkerReportEditor.this, form35File, false);

			}

			// Results go to the fields chosen by the tonnes unit and the metric setting; the
			// result fields are TextViews without watchers, so writing them triggers nothing.
			if (tonsUnit == tUMT)
				this.txtMtons.setText(form35File.mTAir);
			else if (tonsUnit == tULT)
				this.txtMtons.setText(form35File.lTons);
			if (!UseImperial)
				this.txtGSV.setText(form35File.gSV);
			else if (UseImperial)
				this.txtGSV.setText(form35File.bBls);

			this.txtVCF.setText(form35File.vCF);

		}

	}

	/**
	 * Locks the report-wide fields and unit controls; the consumption fields and the arrival date
	 * are switched by their own calls.
	 */
	private void disableControls() {
		this.txtSailedDateTime.setEnabled(false);
		this.txtShipName.setEnabled(false);
		this.txtCargoName.setEnabled(false);

		this.txtLastPort.setEnabled(false);
		this.txtPortName.setEnabled(false);
		this.txtFOROB.setEnabled(false);
		this.txtDOROB.setEnabled(false);
		this.swLtMt.setEnabled(false);
		btnGOV.setEnabled(false);
		btnTemp.setEnabled(false);

		this.btnDensity.setEnabled(false);
		this.btnFtOrMtr.setEnabled(false);

	}

	/**
	 * Unlocks the report-wide fields and unit controls, including the consumption fields, which
	 * disableControls leaves alone.
	 */
	private void enableControls() {
		this.txtSailedDateTime.setEnabled(true);
		this.txtShipName.setEnabled(true);
		this.txtCargoName.setEnabled(true);
		this.txtPort.setEnabled(true);
		this.txtLastPort.setEnabled(true);
		this.txtSea.setEnabled(true);
		this.txtAnchor.setEnabled(true);
		this.txtPortName.setEnabled(true);
		this.txtFOROB.setEnabled(true);
		this.txtDOROB.setEnabled(true);
		this.swLtMt.setEnabled(true);
		this.btnGOV.setEnabled(true);

		this.btnTemp.setEnabled(true);
		this.btnDensity.setEnabled(true);
		this.btnFtOrMtr.setEnabled(true);

	}

	/**
	 * Only the arrival date field is switched here; the sailed date follows enableControls and
	 * disableControls.
	 */
	private void disableDateTime() {
		this.txtDate.setEnabled(false);

	}

	private void enableDateTime() {
		this.txtDate.setEnabled(true);

	}

	/**
	 * Reads "useMetricSystem": "1", also the default, selects metric and "0" selects imperial. Any
	 * other value leaves the static UseImperial as it was, possibly from an earlier opening.
	 */
	private void checkSettings() {

		SharedPreferences PrefSettings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String TheSetting = PrefSettings.getString("useMetricSystem", "1");

		if (TheSetting.equals("1")) {
			UseImperial = false;

		} else if (TheSetting.equals("0")) {
			UseImperial = true;

		}

	}

	/**
	 * Routes clicks by view id; the toggles' checked state is not read, and the handlers flip
	 * their static flags instead.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.swFODO:
			this.FOOrDO();
			break;
		case R.id.swB4After:
			// Change to after
			this.changeBeforeToAfter();
			break;


		case R.id.swLtMt: // change to Mton or Ltons
			this.LTOrMT();
			break;
		case R.id.btnDensity: // change unit
			this.setDensityUnit();
			break;
		case R.id.btnFtOrMtr: // change unit
			this.setDistanceUnit();
			break;
		case R.id.btnGOV: // change unit
			this.setVolumeUnit();
			break;
		case R.id.btnTemp: // change unit
			this.setTempUnit();
			break;
		// IsForArrivalDate is set before the picker opens, because the picker's OK handler reads
		// it later.
		case R.id.txtSailedDateTime: // Sailed DateTime
			IsForArrivalDate = false;
			this.showDateTimePicker();
			break;

		case R.id.txtDate: // arrival DateTime
			IsForArrivalDate = true;
			this.showDateTimePicker();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Commits the tank on screen to its block when the report has changed, then closes the shared
	 * database before the activity finishes. The block bounds are worked out here from the grade
	 * and stage flags.
	 */
	@Override
	public void finish() {
		int result=0;
		int startVal = 0, endVal = 0;

		if (GradeIsFO) {
			strgRADE = "FO";
			if (!StageIsBefore) {
				startVal = 11;
				endVal = 20;
			} else {
				startVal = 1;
				endVal = 10;
			}
		} else {
			strgRADE = "DO";

			if (StageIsBefore) {
				startVal = 21;
				endVal = 30;
			} else {
				startVal = 31;
				endVal = 40;
			}
		}
		
		if (this.dataHasChanged) {
			result = commitChangesToTable(Integer.parseInt(currentID),
					startVal, endVal, GradeIsFO, StageIsBefore);
			while (result != 0xFF)
				;
		} /* wait */

		database.close();

		super.finish();
	}

	/**
	 * TextWatcher that tells its subclass whether an edit made the text shorter: "12.5" becoming
	 * "12." gives isDeleting true. onTextChanged is left for each subclass to supply.
	 */
	public abstract class TextWatcherExtended implements TextWatcher {
		private int lastLength;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Length before the edit, kept for the comparison in afterTextChanged.
			this.lastLength = s.length();
		}

		@Override
		public void afterTextChanged(Editable e) {
			this.afterTextChanged(e, this.lastLength > e.length());
		}

		public abstract void afterTextChanged(Editable pS,
				final boolean isDeleting);
	}
}
