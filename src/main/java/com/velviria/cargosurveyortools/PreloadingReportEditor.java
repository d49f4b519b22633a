/*
 * Edits one table of the Ships.db SQLite database through ShipDataInterface, with one row per tank
 * and a spinner to choose which tank is shown. onCreate opens the database, loads row 1 and the
 * tank names, attaches watchers and listeners, and then fills the controls; isStarting and
 * EditingInCode keep that setup, and any later code-driven filling, from counting as user edits.
 * User edits set dataHasChanged, and commitChangesToTable writes the controls back to the row for
 * currentRow before the spinner changes tank, before a tank is added or renamed, and in finish.
 * Ship, port, cargo, date and other header fields are filled and enabled only while the first row
 * is shown. The three toggle buttons skip this path and write their column at once.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class PreloadingReportEditor extends Activity  implements OnClickListener{
	
	/**
	 * Static, so it outlives one activity instance. onCreate closes any handle that is still open
	 * and reopens Ships.db, and onClick and AddTank reopen it if it has been closed.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db";
	private TextView lblDetail1, lblDetail2, lblDetail3;
	private EditText tvTanks, tvRemarks2, tvRemarks1, tvDisclaimer;
	private EditText txtCMA, txtCMB, txtCMC, txtCMD, txtCME, txtCMF, txtCMG, txtCMH, txtCMX;
	private EditText txtShip, txtPort, txtCargo, txtDate, txtTime, txtCargoName, txtCoating, txtLastCargo, txt2ndCargo, txt3rdCargo;
	private ArrayAdapter<String> dataAdapter;
	private Spinner pvTanks;
	private ToggleButton scGasfreed, scIGOperatingYNo,  scIGHasVaporLocksYNo, scIGReleasedYNo;
	private RadioButton rbA, rbB, rbC, rbD, rbE, rbF, rbG, rbH, rbX;
	private LinearLayout layoutCOW;
	/**
	 * Tank count held as a decimal string. It is read from index 22 of the first row and raised by
	 * AddTank, so it must always parse as an int.
	 */
	private String strNumberOfTanks = "1";
	/**
	 * Captured from txtCMA before any key listener is removed. It is put back on a cleaning-method
	 * field when the user confirms editing.
	 */
	private KeyListener mKeyListener;
	/**
	 * One tank row as 32 strings in a fixed order: 0 ship, 1 port, 2 cargo, 3 date, 4 time, 5 tank
	 * name, 6 to 9 cargo names, 10 coating, 11 gas-freed Yes/No, 12 method letter, 13 to 15
	 * details, 16 to 18 the three toggles, 19 and 20 remarks, 21 disclaimer, 22 tank count, 23 to
	 * 31 cleaning methods A to H and X.
	 */
	private ArrayList<String> CHXData = new ArrayList<String>();
	private ArrayList<String> tankNames = new ArrayList<String>();
	/**
	 * Zero-based spinner position of the tank being shown. The table row passed to
	 * ShipDataInterface is this plus one, so position 2 is row 3. The field is static, which is
	 * why onCreate resets it.
	 */
	private static int currentRow;
	private String tableName;
	/**
	 * Letter of the checked cleaning-method button. commitChangesToTable stores "A" in its place
	 * when it is empty.
	 */
	private String strSelectedMethod = "A";
	/**
	 * Set only by the confirm dialog. While it is false, the wCleaningMethods watcher ignores
	 * changes.
	 */
	private boolean canEditCleaningMethods = false;
	/**
	 * Raised by user edits and clicks and cleared after each commit. onItemSelected and finish
	 * commit only when it is true.
	 */
	private boolean dataHasChanged = false;
	/**
	 * Stays true until the last line of onCreate. Until then the text watchers, the focus dialogs
	 * and the spinner listener all ignore events.
	 */
	private boolean isStarting = true;
	/**
	 * True while code fills controls or rebuilds the spinner, so that the resulting text and
	 * selection events are not taken as user edits.
	 */
	private boolean EditingInCode;
	/**
	 * True only while commitChangesToTable runs. finish checks it before it closes the database.
	 */
	private boolean isCommitting = false;
	
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this reset, a new editor would open on whichever tank the previous instance last
		// showed, because currentRow is static.
		currentRow = 0;
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.preloading);
		// Closes a handle left open by an earlier instance before this instance opens its own.
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		
		// The code below needs the tableName extra: CHXData.get(22) requires a row that has at
		// least 23 entries.
		if (extras != null) {
			tableName = extras.getString("tableName");
			
			if (CHXData.size() == 0) {
				for (int i = 0; i < 32; i++) {
					CHXData.add("");
				}
			}
			
			// Row 1 is the first tank. It also supplies the header fields shown only on that row.
			CHXData = ShipDataInterface.returnCHXData(PreloadingReportEditor.this, database, tableName, 1);
			
		}
		// Index 22 holds the tank count, and the count decides how many tank names are requested.
		strNumberOfTanks = CHXData.get(22);
		tankNames = ShipDataInterface.getCHXTankNames(this, database, tableName, strNumberOfTanks);
		
		// Keeps at least one spinner entry, so that position 0 exists even when no names come
		// back.
		if (tankNames.size() == 0) {
			tankNames.add("1");
		}
		
		layoutCOW = (LinearLayout) findViewById(R.id.layoutCOW);
		
		scGasfreed = (ToggleButton) findViewById(R.id.scGasfreed);
		scGasfreed.setOnClickListener(this);
		
		scIGOperatingYNo = (ToggleButton) findViewById(R.id.scIGOperatingYNo);
		scIGOperatingYNo.setOnClickListener(this);
		
		scIGHasVaporLocksYNo = (ToggleButton) findViewById(R.id.scIGHasVaporLocksYNo);
		scIGHasVaporLocksYNo.setOnClickListener(this);
		
		scIGReleasedYNo = (ToggleButton) findViewById(R.id.scIGReleasedYNo);
		scIGReleasedYNo.setOnClickListener(this);
		
		((Button) findViewById(R.id.btnAddTank)).setOnClickListener(this);
		
		rbA = (RadioButton) findViewById(R.id.rbA);
		rbA.setOnClickListener(this);
		rbB = (RadioButton) findViewById(R.id.rbB);
		rbB.setOnClickListener(this);
		rbC = (RadioButton) findViewById(R.id.rbC);
		rbC.setOnClickListener(this);
		rbD = (RadioButton) findViewById(R.id.rbD);
		rbD.setOnClickListener(this);
		rbE = (RadioButton) findViewById(R.id.rbE);
		rbE.setOnClickListener(this);
		rbF = (RadioButton) findViewById(R.id.rbF);
		rbF.setOnClickListener(this);
		rbG = (RadioButton) findViewById(R.id.rbG);
		rbG.setOnClickListener(this);
		rbH = (RadioButton) findViewById(R.id.rbH);
		rbH.setOnClickListener(this);
		rbX = (RadioButton) findViewById(R.id.rbX);
		rbX.setOnClickListener(this);
		
		txtShip = (EditText)findViewById(R.id.txtShip);
		txtPort = (EditText)findViewById(R.id.txtPort);
		txtDate = (EditText)findViewById(R.id.txtDate);
		txtTime = (EditText)findViewById(R.id.txtTime);
		txtCargo = (EditText)findViewById(R.id.txtCargo);
		txtLastCargo = (EditText)findViewById(R.id.txtLastCargo);
		txt2ndCargo = (EditText)findViewById(R.id.txt2ndCargo);
		txt3rdCargo = (EditText)findViewById(R.id.txt3rdCargo);
		txtCargoName = (EditText)findViewById(R.id.txtCargoName);
		txtCoating = (EditText)findViewById(R.id.txtCoating);
		lblDetail1 = (EditText)findViewById(R.id.lblDetail1);
		lblDetail2 = (EditText)findViewById(R.id.lblDetail2);
		lblDetail3 = (EditText)findViewById(R.id.lblDetail3);
		tvRemarks1 = (EditText)findViewById(R.id.tvRemarks1);
		tvRemarks2 = (EditText)findViewById(R.id.tvRemarks2);
		tvDisclaimer = (EditText)findViewById(R.id.tvDisclaimer);
		tvTanks = (EditText)findViewById(R.id.txtTank);
		txtCMA = (EditText)findViewById(R.id.txtCMA);
		txtCMB = (EditText)findViewById(R.id.txtCMB);
		txtCMC = (EditText)findViewById(R.id.txtCMC);
		txtCMD = (EditText)findViewById(R.id.txtCMD);
		txtCME = (EditText)findViewById(R.id.txtCME);
		txtCMF = (EditText)findViewById(R.id.txtCMF);
		txtCMG = (EditText)findViewById(R.id.txtCMG);
		txtCMH = (EditText)findViewById(R.id.txtCMH);
		txtCMX = (EditText)findViewById(R.id.txtCMX);
		pvTanks = (Spinner) findViewById(R.id.pvTanks);

		// Next moves the keyboard from field to field. setRawInputType sets plain text as the
		// content type without changing any other state of the field.
		txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks1.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvRemarks2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks2.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
		tvTanks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvTanks.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtCargoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtCargoName.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtLastCargo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtLastCargo.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txt2ndCargo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txt2ndCargo.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txt3rdCargo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txt3rdCargo.setRawInputType(InputType.TYPE_CLASS_TEXT);	
		txtCoating.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtCoating.setRawInputType(InputType.TYPE_CLASS_TEXT);	
		


		
		pvTanks = (Spinner) findViewById(R.id.pvTanks);
		
		// Creating adapter for spinner
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
			// Dropdown rows are made non-focusable and drawn in black. The same override is
			// rebuilt in onMyTextChangedTankNo and AddTank whenever the names change.
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            View view = super.getDropDownView(position, convertView, parent);
	            TextView tv = (TextView) view;
	            tv.setFocusable(false);
	            tv.setTextColor(Color.BLACK);
	            return view;
	        }
	    };

		// Drop down layout style
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		// attaching data adapter to spinner
		pvTanks.setAdapter(dataAdapter);

		// The listener ignores the setSelection(0) that follows, because isStarting is still true
		// and currentRow is already 0.
		pvTanks.setOnItemSelectedListener(new OnItemSelectedListener());
        pvTanks.setSelection(0);
				
        
        /************************* Listeners start ************************************/
		
        TextWatcher myListener = new TextWatcher() {

            // Forwards every change to onMyTextChangedTextFields, which does nothing except raise
            // dataHasChanged.
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start,int before, int count){
            	onMyTextChangedTextFields(s, start, before, count);
            } 
    	};
    	
    	// Attached only to tvTanks. Typing a tank name saves the row and relabels the spinner.
    	TextWatcher myTanksListener = new TextWatcher() {

            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start,int before, int count){
            	onMyTextChangedTankNo(s, start, before, count);
            } 
    	};
    	
    	// Attached to the nine cleaning-method fields in addition to myListener. It checks only
    	// canEditCleaningMethods, not EditingInCode or isStarting.
    	TextWatcher wCleaningMethods = new TextWatcher() {
    		
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
            public void onTextChanged(CharSequence s, int start,int before, int count){
            	if (canEditCleaningMethods == false) {
            		return;
    			}
            	dataHasChanged = true;
            }
        }; 
        
        txtCoating.addTextChangedListener(myListener);
        txtTime.addTextChangedListener(myListener);
		txtCMA.addTextChangedListener(myListener);
		txtCMB.addTextChangedListener(myListener);
		txtCMC.addTextChangedListener(myListener);
		txtCMD.addTextChangedListener(myListener);
		txtCME.addTextChangedListener(myListener);
		txtCMF.addTextChangedListener(myListener);
		txtCMG.addTextChangedListener(myListener);
		txtCMH.addTextChangedListener(myListener);
		txtCMX.addTextChangedListener(myListener);
		txt3rdCargo.addTextChangedListener(myListener);
		txt2ndCargo.addTextChangedListener(myListener);
		txtLastCargo.addTextChangedListener(myListener);
		txtCargoName.addTextChangedListener(myListener);
		txtCargo.addTextChangedListener(myListener);
		txtPort.addTextChangedListener(myListener);
		txtShip.addTextChangedListener(myListener);
		// tvTanks carries two watchers: this one, and myTanksListener, which is added further
		// down.
		tvTanks.addTextChangedListener(myListener);
		tvDisclaimer.addTextChangedListener(myListener);
		tvRemarks1.addTextChangedListener(myListener);
		tvRemarks2.addTextChangedListener(myListener);
		lblDetail3.addTextChangedListener(myListener);
		lblDetail2.addTextChangedListener(myListener);
		lblDetail1.addTextChangedListener(myListener);
		    
        // Taken before any dialog can set a field's key listener to null, so it holds the normal
        // editing listener of these fields.
        mKeyListener = txtCMA.getKeyListener();
        
		txtCMA.addTextChangedListener(wCleaningMethods);
		txtCMB.addTextChangedListener(wCleaningMethods);
		txtCMC.addTextChangedListener(wCleaningMethods);
		txtCMD.addTextChangedListener(wCleaningMethods);
		txtCME.addTextChangedListener(wCleaningMethods);
		txtCMF.addTextChangedListener(wCleaningMethods);
		txtCMG.addTextChangedListener(wCleaningMethods);
		txtCMH.addTextChangedListener(wCleaningMethods);
		txtCMX.addTextChangedListener(wCleaningMethods);
		tvTanks.addTextChangedListener(myTanksListener);
         
        
        // Each of the nine focus listeners opens the confirm dialog when its own cleaning-method
        // field gains focus after startup. The dialog then allows or blocks typing in that field.
        OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMA);
				}
			}
		};
        txtCMA.setOnFocusChangeListener(focusListener);
        	
        OnFocusChangeListener focusListener1 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMB);
				}
			}
		};
        txtCMB.setOnFocusChangeListener(focusListener1);
        
        OnFocusChangeListener focusListener2 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMC);
				}
			}
		};
        txtCMC.setOnFocusChangeListener(focusListener2);
 
        OnFocusChangeListener focusListener3 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMD);
				}
			}
		};
        txtCMD.setOnFocusChangeListener(focusListener3);
        
        OnFocusChangeListener focusListener4 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCME);
				}
			}
		};
        txtCME.setOnFocusChangeListener(focusListener4);
        
        OnFocusChangeListener focusListener5 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMF);
				}
			}
		};
        txtCMF.setOnFocusChangeListener(focusListener5);
        
        OnFocusChangeListener focusListener6 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMG);
				}
			}
		};
        txtCMG.setOnFocusChangeListener(focusListener6);
        OnFocusChangeListener focusListener7 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMH);
				}
			}
		};
        txtCMH.setOnFocusChangeListener(focusListener7);
        OnFocusChangeListener focusListener8 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					ConfirmEditCleaningMethods(txtCMX);
				}
			}
		};
        txtCMX.setOnFocusChangeListener(focusListener8);
        // When the coating field gains focus, its keyboard action becomes Done if method H is
        // checked and Next otherwise.
        OnFocusChangeListener focusListener9 = new OnFocusChangeListener() {
			
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				return false;
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus() && !isStarting) {
					if (rbH.isChecked()) {
						txtCoating.setImeOptions(EditorInfo.IME_ACTION_DONE);
					}
					else {
						txtCoating.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}					
				}
			}
		};
        
        txtCoating.setOnFocusChangeListener(focusListener9);
        
		/****************************************** Listeners End ********************************************/
        
		checkPreferences();

		// Runs after checkPreferences, so non-empty stored header values replace the preference
		// values and empty ones leave them in place.
		this.updateControls(CHXData);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// From here on, the watchers and the spinner listener treat every change as a user action.
		isStarting = false;
	}
	
    /**
     * Fills ship, cargo, port and date from the default shared preferences, using an empty string
     * for any key that is missing. updateControls may overwrite these afterwards.
     */
    public void checkPreferences() {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    	txtShip.setText(prefs.getString("shipname", ""));
    	txtCargo.setText(prefs.getString("cargoname", ""));
    	txtPort.setText(prefs.getString("portname", ""));
    	txtDate.setText(prefs.getString("date", ""));
		
    }
	
	/**
	 * OK puts mKeyListener back on the field and sets canEditCleaningMethods. NO or back removes
	 * the key listener so that keys no longer edit the field. Because one flag serves all nine
	 * fields, confirming on one field lets wCleaningMethods count edits in any of them.
	 */
	private void ConfirmEditCleaningMethods(final EditText cleaningMethodField) {
		FrameLayout fl = new FrameLayout(PreloadingReportEditor.this);
		
        new AlertDialog.Builder(PreloadingReportEditor.this)
            .setView(fl)
            .setTitle("Are you sure you want to edit the list of cleaning methods?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton) {
                	try {
                		canEditCleaningMethods = true;
                		cleaningMethodField.setKeyListener(mKeyListener);
					} catch (Exception e) {
						Toast.makeText(PreloadingReportEditor.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
                	dialog.dismiss();
                }
            }).setOnKeyListener (new DialogInterface.OnKeyListener(){
 				
				// Returning true consumes every key, so back does not close the dialog. It only
				// clears the field's key listener and the flag, and OK or NO must still be
				// pressed.
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						cleaningMethodField.setKeyListener(null);
						canEditCleaningMethods = false;
					}
					return true;
				}
            	
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	try {
                		canEditCleaningMethods = false;
                		cleaningMethodField.setKeyListener(null);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            }).create().show();
		
	}
   
    /**
     * Runs only for tvTanks changes that add characters after startup. It commits first, so the
     * typed name reaches the table before the names are reloaded. It then rebuilds the adapter and
     * restores the saved position; since currentRow equals that position, onItemSelected ignores
     * the selection.
     */
    private void onMyTextChangedTankNo(CharSequence s, int start, int before,
			int count) {
		// A count below 1 means a pure deletion. EditingInCode keeps the setText in updateControls
		// from coming back in here.
		if (count < 1 || s.equals("") || EditingInCode || isStarting) {
			return;
		}
		commitChangesToTable(this.tableName, this.CHXData);
		final int row = currentRow;
		// Held true while the adapter is swapped, so selection events raised by the rebuild are
		// ignored.
		EditingInCode = true;
		this.tankNames.clear();
    	this.tankNames = ShipDataInterface.getCHXTankNames(this, database, this.tableName, this.strNumberOfTanks);
    	dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.tankNames) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            View view = super.getDropDownView(position, convertView, parent);
	            TextView tv = (TextView) view;
	            tv.setFocusable(false);
	            tv.setTextColor(Color.BLACK);
	            return view;
	        }
	    };

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.notifyDataSetChanged();

		pvTanks.setAdapter(dataAdapter);
        pvTanks.setSelection(row);
        EditingInCode = false;
	}

	/**
	 * Insertions and deletions both count: count is the number of new characters and before is
	 * the number removed, so a pure deletion also sets dataHasChanged.
	 */
	private void onMyTextChangedTextFields(CharSequence s, int start, int before, int count) {
		
		// Both guards make setText calls from updateControls, and the startup filling, leave the
		// flag untouched.
		if ((count < 1 && before < 1) || EditingInCode || isStarting) {
			return;
		}
		this.dataHasChanged = true;
	}

	@Override
	public void onClick(View v) {
		
		// Reopens the shared handle if it was closed, because the toggle cases below write
		// straight to the table.
		if ((database == null) || !database.isOpen()) {
			database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}

		switch (v.getId()) {
		case R.id.btnAddTank:
			AddTank();
			break;
		// Each method button stores its letter and marks the row as changed. Only H makes
		// layoutCOW visible.
		case R.id.rbA:
			strSelectedMethod = "A";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbB:
			strSelectedMethod = "B";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbC:
			strSelectedMethod = "C";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbD:
			strSelectedMethod = "D";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbE:
			strSelectedMethod = "E";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbF:
			strSelectedMethod = "F";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbG:
			strSelectedMethod = "G";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		case R.id.rbH:
			strSelectedMethod = "H";
			layoutCOW.setVisibility(View.VISIBLE);
			dataHasChanged = true;
			break;
		case R.id.rbX:
			strSelectedMethod = "X";
			layoutCOW.setVisibility(View.GONE);
			dataHasChanged = true;
			break;
		// The gas-freed value is read from the toggle at commit time, so a click here only marks
		// the row as changed.
		case R.id.scGasfreed:
			dataHasChanged = true;
			break;
		// The three toggles are saved at once through batchUpdateCHXData as Yes or No under their
		// own column. They do not set dataHasChanged.
		case R.id.scIGOperatingYNo:
			String igOpYNo = "Yes";
			if (scIGOperatingYNo.isChecked() == false) {igOpYNo = "No";};
			ShipDataInterface.batchUpdateCHXData(this, database, tableName, "IGInOperationYNo", igOpYNo);
			break;
		case R.id.scIGHasVaporLocksYNo:
			String VapLocksYNo = "Yes";
			if (scIGHasVaporLocksYNo.isChecked() == false) {VapLocksYNo = "No";};
			ShipDataInterface.batchUpdateCHXData(this, database, tableName, "IGVapLocksFittedYNo", VapLocksYNo);
			break;
		case R.id.scIGReleasedYNo:
			String ReleasedYNo = "Yes";
			if (scIGReleasedYNo.isChecked() == false) {ReleasedYNo = "No";};
			ShipDataInterface.batchUpdateCHXData(this, database, tableName, "IGReleasedForInspYNo", ReleasedYNo);
			break;
		default:
			break;
		}
	}

	/**
	 * Commits the shown row, raises the count (for example "3" becomes "4") and rebuilds CHXData
	 * from the controls. Indices 5 and 22 both get the new count, so the new tank's name starts as
	 * "4". The row is then appended, numberOfTanks is updated, the spinner is rebuilt and "Tank
	 * (No. 4) added" is shown. Unlike commitChangesToTable, no commas are replaced here.
	 */
	private void AddTank() {
		
		// Captured first, so the spinner stays on the tank being edited rather than jumping to the
		// new one.
		final int row = currentRow;
				
		commitChangesToTable(this.tableName, this.CHXData);
		// Integer.parseInt throws NumberFormatException if the count is not a whole number.
		this.strNumberOfTanks = String.valueOf(Integer.parseInt(this.strNumberOfTanks) + 1);
		CHXData.set(0, txtShip.getText().toString());
		CHXData.set(1, txtPort.getText().toString());
		CHXData.set(2, txtCargo.getText().toString());
		CHXData.set(3, txtDate.getText().toString());
		CHXData.set(4, txtTime.getText().toString());
		CHXData.set(5, this.strNumberOfTanks);
		CHXData.set(6, txtCargoName.getText().toString());
		CHXData.set(7, txtLastCargo.getText().toString());
		CHXData.set(8, txt2ndCargo.getText().toString());
		CHXData.set(9, txt3rdCargo.getText().toString());
		CHXData.set(10, txtCoating.getText().toString());
		String gasFreed = "No";
		if (this.scGasfreed.isChecked()){
			gasFreed = "Yes";
		}
		CHXData.set(11, gasFreed);
		CHXData.set(12, strSelectedMethod);
		CHXData.set(13, lblDetail1.getText().toString());
		CHXData.set(14, lblDetail2.getText().toString());
		CHXData.set(15, lblDetail3.getText().toString());
		String igOpYNo = "No";
		if (this.scIGOperatingYNo.isChecked()){
			igOpYNo = "Yes";
		}
		CHXData.set(16, igOpYNo);
		String hasVapLocks = "No";
		if (this.scIGHasVaporLocksYNo.isChecked()){
			hasVapLocks = "Yes";
		}
		CHXData.set(17, hasVapLocks);
		String IGReleYNo = "No";
		if (this.scIGReleasedYNo.isChecked()){
			IGReleYNo = "Yes";
		}
		CHXData.set(18, IGReleYNo);
		CHXData.set(19, tvRemarks1.getText().toString());
		CHXData.set(20, tvRemarks2.getText().toString());
		CHXData.set(21, tvDisclaimer.getText().toString());
		CHXData.set(22, this.strNumberOfTanks);
		CHXData.set(23, txtCMA.getText().toString());
		CHXData.set(24, txtCMB.getText().toString());
		CHXData.set(25, txtCMC.getText().toString());
		CHXData.set(26, txtCMD.getText().toString());
		CHXData.set(27, txtCME.getText().toString());
		CHXData.set(28, txtCMF.getText().toString());
		CHXData.set(29, txtCMG.getText().toString());
		CHXData.set(30, txtCMH.getText().toString());
		CHXData.set(31, txtCMX.getText().toString());

		if (!database.isOpen()) {
			database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}
		
		ShipDataInterface.addCHXData(this, database, this.tableName, CHXData);
		
		String result = "";
		result = ShipDataInterface.batchUpdateCHXData(this, database, this.tableName, "numberOfTanks", this.strNumberOfTanks);
		
		while (result.equals("255")){;}	
		// Reloaded with the new count, so the list now includes the added tank.
		this.tankNames = ShipDataInterface.getCHXTankNames(this, database, this.tableName, this.strNumberOfTanks);
		//construct the data adapter again
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.tankNames) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            View view = super.getDropDownView(position, convertView, parent);
	            TextView tv = (TextView) view;
	            tv.setFocusable(false);
	            tv.setTextColor(Color.BLACK);
	            return view;
	        }
	    };
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.notifyDataSetChanged();
        pvTanks.setAdapter(dataAdapter);	
		pvTanks.setSelection(row);
        Toast.makeText(this, "Tank (No. " + this.strNumberOfTanks + ") added", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Copies the controls into data and writes it over row currentRow + 1. Commas are replaced by
	 * field: cargo, date and the cargo names get "/", the tank name and details get ";", and
	 * remarks, disclaimer and cleaning methods get a space; ship, port, time and coating are kept
	 * as typed. For example, cargo "Oil, crude" is stored as "Oil/ crude". Always returns 0.
	 */
	private int commitChangesToTable(String tableName, ArrayList<String> data) {
		isCommitting = true;
		// set needs indices 0 to 31 to exist, so an empty list is first padded with 32 blanks.
		if (data.size() == 0) {
			for (int i = 0; i < 32; i++) {
				data.add("");
			}
		}
		
		data.set(0, txtShip.getText().toString());
		data.set(1, txtPort.getText().toString());
		data.set(2, txtCargo.getText().toString().replace(",", "/"));
		data.set(3, txtDate.getText().toString().replace(",", "/"));
		data.set(4, txtTime.getText().toString());
		data.set(5, tvTanks.getText().toString().replace(",", ";"));
		data.set(6, txtCargoName.getText().toString().replace(",", "/"));
		data.set(7, txtLastCargo.getText().toString().replace(",", "/"));
		data.set(8, txt2ndCargo.getText().toString().replace(",", "/"));
		data.set(9, txt3rdCargo.getText().toString().replace(",", "/"));
		data.set(10, txtCoating.getText().toString());
		
		String gasFreed = "No";
		if (scGasfreed.isChecked()) {
			gasFreed = "Yes";
		}
		data.set(11, gasFreed);
		if (strSelectedMethod.equals("")) {
			strSelectedMethod = "A";
		}
		data.set(12, strSelectedMethod);
		data.set(13, lblDetail1.getText().toString().replace(",", ";"));
		data.set(14, lblDetail2.getText().toString().replace(",", ";"));
		data.set(15, lblDetail3.getText().toString().replace(",", ";"));
		String igOpYNo = "No";
		if (scIGOperatingYNo.isChecked()) {
			igOpYNo = "Yes";
		}
		data.set(16, igOpYNo);
		String hasVapLocks = "No";
		if (scIGHasVaporLocksYNo.isChecked()) {
			hasVapLocks = "Yes";
		}
		data.set(17, hasVapLocks);
		String IGReleYNo = "No";
		if (scIGReleasedYNo.isChecked()) {
			IGReleYNo = "Yes";
		}
		data.set(18, IGReleYNo);
		data.set(19, tvRemarks1.getText().toString().replace(",", " "));
		data.set(20, tvRemarks2.getText().toString().replace(",", " "));
		data.set(21, tvDisclaimer.getText().toString().replace(",", " "));
		// Index 22 takes the in-memory count, not a value from any control.
		data.set(22, strNumberOfTanks);
		data.set(23, txtCMA.getText().toString().replace(",", " "));
		data.set(24, txtCMB.getText().toString().replace(",", " "));
		data.set(25, txtCMC.getText().toString().replace(",", " "));
		data.set(26, txtCMD.getText().toString().replace(",", " "));
		data.set(27, txtCME.getText().toString().replace(",", " "));
		data.set(28, txtCMF.getText().toString().replace(",", " "));
		data.set(29, txtCMG.getText().toString().replace(",", " "));
		data.set(30, txtCMH.getText().toString().replace(",", " "));
		data.set(31, txtCMX.getText().toString().replace(",", " "));
		// Adds one because table rows start at 1 while spinner positions start at 0.
		ShipDataInterface.updateCHXData(this, database, tableName, data, currentRow + 1);
		// Cleared only after the write, so a switch of tank or a finish does not commit the same
		// data twice.
		dataHasChanged = false;
		isCommitting = false;
		return 0;
	}

	/**
	 * Fills the controls from one row with EditingInCode set, so the watchers ignore the changes.
	 * On row 0 the header fields are filled and enabled; on other rows they are disabled and keep
	 * whatever text they already show. Some header fields are skipped when the stored value is
	 * empty, which keeps text already there, such as a ship name from preferences.
	 */
	private void updateControls(ArrayList<String> data) {
		EditingInCode = true;
		layoutCOW.setVisibility(View.GONE);
		
		
		if (currentRow == 0) {
			enableControls(true);
			if (!data.get(0).equals("")){
				txtShip.setText(data.get(0));
			}
			if (!data.get(1).equals("")){
				txtPort.setText(data.get(1));
			}
			if (!data.get(2).equals("")){
				txtCargo.setText(data.get(2));
			}
			if (!data.get(3).equals("")){
				txtDate.setText(data.get(3));
			}
			// Time, details, the three toggles and both remarks are always overwritten, even with
			// empty values.
			txtTime.setText(data.get(4));
			lblDetail1.setText(data.get(13));
			lblDetail2.setText(data.get(14));
			lblDetail3.setText(data.get(15));
			scIGOperatingYNo.setChecked(data.get(16).equals("Yes"));
			scIGHasVaporLocksYNo.setChecked(data.get(17).equals("Yes"));
			scIGReleasedYNo.setChecked(data.get(18).equals("Yes"));
			tvRemarks1.setText(data.get(19));
			tvRemarks2.setText(data.get(20));
			if (!data.get(21).equals("")){
				tvDisclaimer.setText(data.get(21));
			}
			if (!data.get(23).equals("")){
				txtCMA.setText(data.get(23));
			}
			if (!data.get(24).equals("")){
				txtCMB.setText(data.get(24));
			}
			if (!data.get(25).equals("")){
				txtCMC.setText(data.get(25));
			}
			if (!data.get(26).equals("")){
				txtCMD.setText(data.get(26));
			}
			if (!data.get(27).equals("")){
				txtCME.setText(data.get(27));
			}
			if (!data.get(28).equals("")){
				txtCMF.setText(data.get(28));
			}
			if (!data.get(29).equals("")){
				txtCMG.setText(data.get(29));
			}
			if (!data.get(30).equals("")){
				txtCMH.setText(data.get(30));
			}
			if (!data.get(31).equals("")){
				txtCMX.setText(data.get(31));
			}
			
		}
		else {	
			enableControls(false);
		}
		
		// A cargo name stored as exactly "x" is shown as empty. The loop repeats the same test on
		// index 6.
		String oldValue = "x";
		for (int i = 6; i < 11; i++) {
			if (data.get(6).equals(oldValue)){
				data.set(6, "");
			}
		}
		// Tank name, cargo names, coating, gas-freed and method are loaded for every row.
		tvTanks.setText(data.get(5));
		txtCargoName.setText(data.get(6));
		txtLastCargo.setText(data.get(7));
		txt2ndCargo.setText(data.get(8));
		txt3rdCargo.setText(data.get(9));
		txtCoating.setText(data.get(10));
		scGasfreed.setChecked(data.get(11).equals("Yes"));
		this.strSelectedMethod = data.get(12);
		// An empty or unknown letter checks no button and leaves the radio buttons as they were.
		switch (this.strSelectedMethod) {
		case "A":
			rbA.setChecked(true);
			break;
		case "B":
			rbB.setChecked(true);
			break;
		case "C":
			rbC.setChecked(true);
			break;
		case "D":
			rbD.setChecked(true);
			break;
		case "E":
			rbE.setChecked(true);
			break;
		case "F":
			rbF.setChecked(true);
			break;
		case "G":
			rbG.setChecked(true);
			break;
		case "H":
			rbH.setChecked(true);
			layoutCOW.setVisibility(View.VISIBLE);
			break;
		case "X":
			rbX.setChecked(true);
			break;
		default:
			break;
		}
		// Hides layoutCOW for every letter other than H, including letters that match no case
		// above.
		if (!this.strSelectedMethod.equals("H")) {
			layoutCOW.setVisibility(View.GONE);}
		
		EditingInCode = false;
	}
	
	/**
	 * Covers ship, port, cargo, date, time, the three toggles, both remarks, the disclaimer and
	 * the nine cleaning-method fields. The detail fields, the per-tank fields, gas-freed and the
	 * method buttons are left as they are.
	 */
	private void enableControls(boolean enableControls) {
		txtShip.setEnabled(enableControls);
		txtPort.setEnabled(enableControls);
		txtCargo.setEnabled(enableControls);
		txtDate.setEnabled(enableControls);
		txtTime.setEnabled(enableControls);
		scIGOperatingYNo.setEnabled(enableControls);
		scIGHasVaporLocksYNo.setEnabled(enableControls);
		scIGReleasedYNo.setEnabled(enableControls);
		tvRemarks1.setEnabled(enableControls);
		tvRemarks2.setEnabled(enableControls);
		tvDisclaimer.setEnabled(enableControls);
		txtCMA.setEnabled(enableControls);
		txtCMB.setEnabled(enableControls);
		txtCMC.setEnabled(enableControls);
		txtCMD.setEnabled(enableControls);
		txtCME.setEnabled(enableControls);
		txtCMF.setEnabled(enableControls);
		txtCMG.setEnabled(enableControls);
		txtCMH.setEnabled(enableControls);
		txtCMX.setEnabled(enableControls);
	}

	/**
	 * Handles a real change of tank: it ignores a reselection of the current position and any
	 * event raised by code or during startup.
	 */
	private class OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {
			if (currentRow == position || EditingInCode || isStarting) {
				return;
			}
			
			// Commits before currentRow is updated, so pending edits go to the tank being left,
			// not the tank being opened.
			if (dataHasChanged) {
				commitChangesToTable(PreloadingReportEditor.this.tableName, CHXData);
			}
			
			currentRow = position;
			CHXData.clear();
			// Loads row position + 1. For example, choosing the third name loads row 3.
			CHXData = ShipDataInterface.returnCHXData(PreloadingReportEditor.this, database, PreloadingReportEditor.this.tableName, position + 1);
			updateControls(CHXData);
		}
		public void onNothingSelected(AdapterView<?> arg0) {}
	}
	
    /**
     * Saves pending changes, then closes the shared database before the activity finishes.
     */
    @Override
    public void finish() {
    	
    	if (dataHasChanged) {
    		commitChangesToTable(tableName, CHXData);
    	}
    	while (isCommitting){;}
    	database.close();
    	super.finish();
    }
	
}
