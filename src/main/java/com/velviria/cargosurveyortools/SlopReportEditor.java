/*
 * Edits a slop report kept in an SQLite table, one tank at a time, where spinner position p maps
 * to a Before row at (p+1)*2-1 and an After row at (p+1)*2 (position 0 gives rows 1 and 2).
 * onCreate opens the database, loads row 1, builds the views, spinners, filter and watchers, then
 * checkPreferences and updateControls fill the form. Each action that shows another row (tank
 * change, Before/After toggle, cargo type, unit toggles, adding or renaming a tank) first writes
 * the form back with commitChangesToTable, then loads the new row with ShipDataInterface and
 * redraws it with updateControls. EditingInCode and isStarting keep programmatic text changes from
 * counting as user edits. dataHasChanged decides whether finish and a tank switch save first.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

public class SlopReportEditor extends Activity implements View.OnClickListener {
//	textboxes, used a lot
	private EditText txtShipName;
	private EditText txtPort;
	private EditText txtDate;
	private EditText txtTime;
	private EditText txtCargo;
	private EditText txtDraftF;
	private EditText txtDraftA;
	private EditText txtList;
	private EditText txtFWGOV;
	private EditText txtTemp;
	private EditText txtFWDip;
	private EditText tvRemarks;
	private EditText tvDisclaimer;
	private EditText txtDateOfReport;
	private EditText txtTank;
	private TextView lblAlpha;
	private TextView lblDensUnit;
	private EditText txtAlfa;
	private EditText txtDens;
	private EditText lblNoSampleReason;
	private EditText txtUllage;
	private EditText txtTOV;
	/**
	 * Static, so one connection is shared by every instance of this activity; onCreate closes any
	 * connection still open and reopens dbName, and onClick, changeDistUnits, changeVolUnits and
	 * AddTank reopen it when it has been closed.
	 */
	static SQLiteDatabase database;
	/**
	 * Static input filter built in onCreate and attached to txtUllage and txtFWDip; its
	 * multi-character branch depends on the EditingInCode flag of the instance that built it.
	 */
	static InputFilter filter;
    String dbName="Ships.db";
    private ToggleButton scSampleYNo;
    private ToggleButton scM3Bbls;
    private Spinner scCargoType;
    private Spinner pvTankNo;
    private ToggleButton scDegCF;
    private ToggleButton scDensUnit;
    private ToggleButton scLoadDisch;
    private ToggleButton scMtrsFt;
    private ToggleButton scBeforeAfter;
    private LinearLayout layoutReasonNotSampled; 
    private LinearLayout layoutAlpha;
    private EditText txtTempForDens;
    private LinearLayout layoutChemicals;
    /**
     * Tank count kept as text because it is stored as field 3 of every row; AddTank parses it with
     * Integer.parseInt, so it must hold digits before a tank is added.
     */
    private String strNumberOfTanks ="1";
    private String tableName;
    /**
     * One report row as 31 string slots, indexes 0 to 30, in the order commitChangesToTable writes
     * them and updateControls reads them.
     */
    private ArrayList<String> SlopData = new ArrayList<String>(); 
    private ArrayList<String> tankNames = new ArrayList<String>(); 
    private ArrayList<String> cargoTypes = new ArrayList<String>(); 
    private ArrayAdapter<String> dataAdapter;
    private ArrayAdapter<String> dataAdapterCT;
    private String strCargoTypes[]={"Crude","Products","Special Applic", "LubOil","Chemicals"};
    private String currentCargoType = "Crude";
    /**
     * Position of the cargo type in cargoTypes; 2 means "Special Applic" and 4 means "Chemicals",
     * the two types that show the alpha field.
     */
    private int currentRowCT;
    /**
     * Static spinner position of the tank on screen, used to derive the database row index; being
     * static it keeps its value across instances of this activity.
     */
    private static int currentRow;
    private String strSelectedDistUnit = "Mtr";
    private String strSelectedVolUnit = "M3";
    private String strSelectedTempUnit = "C";
    private String strB4After = "Before";
    private String strSelectedDensUnit = "d15";
    /**
     * True while the code itself sets text, spinner adapters or toggles; watchers and both spinner
     * listeners ignore events while it is set, and the shared filter then accepts multi-character
     * text.
     */
    private boolean EditingInCode;
    /**
     * True until onCreate finishes, so that filling the form at startup does not mark data as
     * changed or trigger a rename or a row switch.
     */
    private boolean isStarting=true;
    /**
     * Set by user edits and the sample toggle, cleared by each commit; finish and a tank switch
     * commit only when it is true.
     */
    private boolean dataHasChanged = false;
	/**
	 * Header values (date, time, drafts, list, remarks) cached from the first tank's Before row,
	 * so that updateControls can show them read-only while another tank is selected.
	 */
	private String strDateB4;
	private String strTimeB4;
	private String strDrFB4;
	private String strDrAB4;
	private String strDrLB4;
	private String strRemarksB4;
	/**
	 * Same header cache taken from the first tank's After row, used when the Before/After toggle
	 * is checked.
	 */
	private String strDateAfter;
	private String strTimeAfter;
	private String strDrFAfter;
	private String strDrAAfter;
	private String strDrLAfter;
	private String strRemarksAfter;
    /**
     * Set to true at the start of commitChangesToTable and back to false at its end.
     */
    private boolean isCommitting = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller passes the table name as the "tableName" extra; without extras no table is
		// chosen and SlopData is never loaded.
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.slopreport);
        // Closes a connection that an earlier instance left open before this instance opens its
        // own, because the field is static.
        if (database != null && database.isOpen()) {
        	database.close();
        }
        database = openOrCreateDatabase(dbName,MODE_PRIVATE, null);
		if (extras !=null) {
			tableName=extras.getString("tableName");
			if (SlopData.size()==0){
		    	for (int i = 0; i < 31; i++) {
		    		SlopData.add("");
		    	}
			}
	        // Row 1 is the first tank's Before row; it provides the shared report fields and the
	        // tank count in slot 3.
	        SlopData=ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database,tableName,1);
		}
        strNumberOfTanks = SlopData.get(3);
        tankNames.clear();
        // Rebuilds the spinner's tank list from the table; a table with no names still gets the
        // single entry "1", so the spinner always has a position 0.
        tankNames = ShipDataInterface.getSlopReportTankNames(SlopReportEditor.this, database, tableName );
        if (tankNames.size()==0){
        	tankNames.add("1");
        }
        // Same order as strCargoTypes, so a spinner position indexes both lists.
        cargoTypes.add("Crude");
        cargoTypes.add("Products");
        cargoTypes.add("Special Applic");
        cargoTypes.add("LubOil");
        cargoTypes.add("Chemicals");
        
        layoutReasonNotSampled = (LinearLayout) this.findViewById(R.id.layoutReasonNotSampled);
        layoutAlpha = (LinearLayout) this.findViewById(R.id.layoutAlpha);
        layoutChemicals = (LinearLayout) this.findViewById(R.id.layoutChemicals);
        scLoadDisch = (ToggleButton) this.findViewById(R.id.scLoadDisch);
        scLoadDisch.setOnClickListener(this);
        scBeforeAfter = (ToggleButton) this.findViewById(R.id.scBeforeAfter);
        scBeforeAfter.setOnClickListener(this);
        scMtrsFt = (ToggleButton) this.findViewById(R.id.scMtrsFt);
        scMtrsFt.setOnClickListener(this);
        scM3Bbls = (ToggleButton) this.findViewById(R.id.scM3Bbls);
        scM3Bbls.setOnClickListener(this);
        scDegCF = (ToggleButton) this.findViewById(R.id.scDegCF);
        scDegCF.setOnClickListener(this);
        scDensUnit = (ToggleButton) this.findViewById(R.id.scDensUnit);
        scDensUnit.setOnClickListener(this);
        scSampleYNo = (ToggleButton) this.findViewById(R.id.scSampleYNo);
        scSampleYNo.setOnClickListener(this);
        Button btnAddTank = (Button) this.findViewById(R.id.btnAddTank);
        btnAddTank.setOnClickListener(this);
        
        txtShipName = (EditText) this.findViewById(R.id.txtShipName);
        txtPort = (EditText) this.findViewById(R.id.txtPort);
        txtDate = (EditText) this.findViewById(R.id.txtDate);
        txtDateOfReport = (EditText) this.findViewById(R.id.txtDateOfReport);
        txtTime = (EditText) this.findViewById(R.id.txtTime);
        txtCargo = (EditText) this.findViewById(R.id.txtCargo);
        txtDraftF = (EditText) this.findViewById(R.id.txtDraftF);
        txtDraftA = (EditText) this.findViewById(R.id.txtDraftA);
        txtList = (EditText) this.findViewById(R.id.txtList);
        txtFWGOV = (EditText) this.findViewById(R.id.txtFWGOV);
        txtTemp = (EditText) this.findViewById(R.id.txtTemp);
        txtFWDip = (EditText) this.findViewById(R.id.txtFWDip);
        txtDens = (EditText) this.findViewById(R.id.txtDens);
        txtAlfa = (EditText) this.findViewById(R.id.txtAlfa);
        txtTempForDens = (EditText) this.findViewById(R.id.txtTempForDens);
        lblNoSampleReason = (EditText) this.findViewById(R.id.lblNoSampleReason);
        lblDensUnit = (TextView) this.findViewById(R.id.lblDensUnit);
        lblAlpha = (TextView) this.findViewById(R.id.lblAlpha);
        txtTOV = (EditText) this.findViewById(R.id.txtTOV);
        tvDisclaimer = (EditText) this.findViewById(R.id.tvDisclaimer);
        tvRemarks = (EditText) this.findViewById(R.id.tvRemarks);
        txtTank = (EditText) this.findViewById(R.id.txtTank);
        txtUllage = (EditText) this.findViewById(R.id.txtUllage);
        pvTankNo = (Spinner) this.findViewById(R.id.pvTankNo);
		// NEXT on these fields moves focus forward through the form, and DONE on the disclaimer
		// closes the keyboard.
		txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtDateOfReport.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTOV.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		lblNoSampleReason.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtAlfa.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Raw input type changes the keyboard only and does not swap the text transformation, so
		// the disclaimer and tank name take free text.
		tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtTank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTank.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtList.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtDraftF.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtDraftA.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtFWGOV.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTemp.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtDens.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Create an ArrayAdapter using the string array and a default spinner layout
		pvTankNo = (Spinner) SlopReportEditor.this.findViewById(R.id.pvTankNo);
        // Dropdown rows are forced to black text; the same adapter shape is rebuilt in
        // onMyTextChangedTankNo and AddTank whenever tank names change.
        dataAdapter = new ArrayAdapter<String>(SlopReportEditor.this, android.R.layout.simple_spinner_item,tankNames)
        {  
            public View getDropDownView(int position, View convertView, ViewGroup parent) {  
                View view = super.getDropDownView(position, convertView, parent);  
                TextView tv = (TextView) view;  
                    tv.setTextColor(Color.BLACK);  
                return view;  
            }  
        }; 
        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        pvTankNo.setAdapter(dataAdapter);
        // Attached before setSelection(0); the listener ignores that first selection because
        // isStarting is still true.
        pvTankNo.setOnItemSelectedListener(new OnItemSelectedListener());
        pvTankNo.setSelection(0);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
		scCargoType = (Spinner) SlopReportEditor.this.findViewById(R.id.scCargoType);
        dataAdapterCT = new ArrayAdapter<String>(SlopReportEditor.this, android.R.layout.simple_spinner_item,cargoTypes) {  
            public View getDropDownView(int position, View convertView, ViewGroup parent) {  
                View view = super.getDropDownView(position, convertView, parent);  
                TextView tv = (TextView) view;  
                    tv.setTextColor(Color.BLACK);  
                return view;  
            }  
        };  
        // Specify the layout to use when the list of choices appears
        dataAdapterCT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        scCargoType.setAdapter(dataAdapterCT);
        scCargoType.setOnItemSelectedListener(new OnItemSelectedListenerCT());
        scCargoType.setSelection(0);

		// this filter allows only digits, dots ('.') and commas (',') typed one at a time
        filter =  new InputFilter() {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
	                int dend) {
	            // The test is on the whole source length, not on end - start, so a one-character
	            // source is checked character by character and an empty source skips the loop and
	            // returns null.
	            if (source.length() < 2) {
	                for (int i = start; i < end; i++) {
	                    if (source.charAt(i) == ',') {
	                        return ",";
	                    }
	                    else if (source.charAt(i) == '.') {
	                        return ".";
	                    }
	                    if (!Character.isDigit(source.charAt(i))) {
	                        return "";
	                    }
	                }
	            }
	            else if (source.length() > 1) {
	            	// The unit conversions and updateControls set EditingInCode before calling
	            	// setText, which is what lets their multi-character values through this
	            	// branch.
	            	if (!(EditingInCode)) {
		            	return "";
	            	}
	            }
	            return null;
	        }
	    };
	    
	    //set the filter method to the appropriate textboxes
	    txtUllage.setFilters(new InputFilter[]{filter});
	    txtFWDip.setFilters(new InputFilter[]{filter});
	    
        //when tank no is changed
        TextWatcher tankNoWatcher = new TextWatcher() { 
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	if (!EditingInCode) {
		        	onMyTextChangedTankNo(s,start,before,count);
	        	}
	        }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
	    };  
	    // when a general text field is changed
        TextWatcher fieldWatcher = new TextWatcher() { 
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	onMyTextChangedTextField(s,start,before,count);
	        }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
	    };  

	    // set the changed method to the appropriate (general) textboxes
		txtCargo.addTextChangedListener(fieldWatcher);
		txtDens.addTextChangedListener(fieldWatcher);
		txtAlfa.addTextChangedListener(fieldWatcher);
		txtTempForDens.addTextChangedListener(fieldWatcher);
		txtTemp.addTextChangedListener(fieldWatcher);
		txtPort.addTextChangedListener(fieldWatcher);
		txtDate.addTextChangedListener(fieldWatcher);
		txtDateOfReport.addTextChangedListener(fieldWatcher);
		txtTOV.addTextChangedListener(fieldWatcher);
		txtShipName.addTextChangedListener(fieldWatcher);
		txtTime.addTextChangedListener(fieldWatcher);
		txtUllage.addTextChangedListener(fieldWatcher);
		txtFWDip.addTextChangedListener(fieldWatcher);
		txtFWGOV.addTextChangedListener(fieldWatcher);
		txtDraftA.addTextChangedListener(fieldWatcher);
		txtDraftF.addTextChangedListener(fieldWatcher);
		txtList.addTextChangedListener(fieldWatcher);
		tvRemarks.addTextChangedListener(fieldWatcher);
		tvDisclaimer.addTextChangedListener(fieldWatcher);
		lblNoSampleReason.addTextChangedListener(fieldWatcher);
//        set the (number) text changed method to the tankNumber text box
		txtTank.addTextChangedListener(tankNoWatcher);

		// NEXT from density skips the alpha field when its layout is hidden, which is the case for
		// every cargo type except positions 2 and 4. Returning true consumes every editor action,
		// DONE included.
		txtDens.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (layoutAlpha.isShown()) {
						txtAlfa.requestFocus();
					} else {
						tvRemarks.requestFocus();
					}
				}
				return true;
			}
		});
		
		// afterTextChanged runs on insertions and deletions alike, so this watcher flags every
		// user edit, including clearing the field, which fieldWatcher misses.
		lblNoSampleReason.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting ) {
			        		dataHasChanged = true;
		        		}
		        }
		});

		tvDisclaimer.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});

		tvRemarks.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtList.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtDraftF.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting ) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtDraftA.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting ) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtDateOfReport.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting ) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtFWGOV.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtFWDip.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtUllage.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtTOV.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtTemp.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtDens.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtAlfa.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode  && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		txtTempForDens.addTextChangedListener(new TextWatcherExtended() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s, boolean deletion) {
		        		if (!EditingInCode  && !isStarting) {
			        		dataHasChanged = true;
		        		}
		        }
		});
		

		// Order matters: preferences fill ship, cargo, port and report date first, and
		// updateControls then replaces them only with values stored in the row that are not empty,
		// so preferences act as defaults.
		checkPreferences();
        updateControls(SlopData);
        // Cleared only after the first updateControls, so neither the startup fill nor the
        // spinners' first selections count as edits.
        isStarting = false;
	}

	public void checkPreferences() {
		// Values come from the app's default shared preferences, and a missing key yields an empty
		// string.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		String shipname = settings.getString("shipname", "");
		String portname = settings.getString("portname", "");
		String cargoname = settings.getString("cargoname", "");
		String current_date = settings.getString("date", "");

		txtShipName.setText(shipname.toString());
		txtCargo.setText(cargoname.toString());
		txtPort.setText(portname.toString());
		txtDateOfReport.setText(current_date.toString());

	}
	/**
	 * Renames the selected tank after an insertion into the tank name field. It first saves the
	 * form to the current row, then loads the tank's After row at (currentRow+1)*2, puts the new
	 * name in slot 13 and writes it back. It then rebuilds the spinner from the table and
	 * reselects the same position. EditingInCode stays set during the rebuild so that the item
	 * listener does not treat it as a tank change.
	 */
	private void onMyTextChangedTankNo(CharSequence s,int start,int before,int count)
	{
		int selectedPos;
		// count is the number of characters inserted, so a pure deletion renames
		// nothing.
		if (count >= 1 && !s.equals("") && !EditingInCode && !isStarting) {
			commitChangesToTable(tableName,SlopData);
			SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName, (currentRow + 1)  * 2);
			SlopData.set(13,txtTank.getText().toString());
			boolean isUpdated = ShipDataInterface.updateSlopReportData(SlopReportEditor.this,database, tableName,SlopData,(currentRow + 1)  * 2);
			// A failed write is only reported in a toast; the spinner is still rebuilt from
			// whatever the table now holds.
			if (!isUpdated) {
				Toast.makeText(SlopReportEditor.this, "Tank name could not be saved", Toast.LENGTH_SHORT).show();
				
			}
			selectedPos = currentRow;
			EditingInCode = true;
			tankNames.clear();
			tankNames = ShipDataInterface.getSlopReportTankNames(SlopReportEditor.this, database, tableName);
	        dataAdapter = new ArrayAdapter<String>(SlopReportEditor.this, android.R.layout.simple_spinner_item,tankNames) {  
	            @Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {  
	                View view = super.getDropDownView(position, convertView, parent);  
	                TextView tv = (TextView) view;  
                    tv.setTextColor(Color.BLACK);  
	                return view;  
	            }  
	        };  

	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        dataAdapter.notifyDataSetChanged();
	        // attach the adapter to the spinner
	        pvTankNo.setAdapter(dataAdapter);
	        pvTankNo.setSelection(selectedPos);
			EditingInCode = false;
		}
	    return;
	}
	/**
	 * Shared handler for fieldWatcher: flags a change only for user insertions made after startup.
	 */
	private void onMyTextChangedTextField(CharSequence s,int start,int before,int count)
	{
		if (count >= 1 && !s.equals("") && !EditingInCode&& !isStarting) {
			dataHasChanged = true;
		}
	    return;
	}

	@Override
	public void onClick(View v) {
//		make sure database is open
        if (database==null || !(database.isOpen())) {
        	database = openOrCreateDatabase(dbName,MODE_PRIVATE, null);
        }
		// check which button (ID) was clicked
		switch (v.getId()) {
		case R.id.btnAddTank:
			AddTank();
			break;
		// Saves the form under the current half first, then flips strB4After and loads the other
		// half of the same tank; for currentRow 1, Before to After loads row 4 and After to Before
		// loads row 3. The tank name is read-only while the After row is shown.
		case R.id.scBeforeAfter:
			if (!EditingInCode) {
				commitChangesToTable(tableName,SlopData);
				if (strB4After.equals("Before")) {
					strB4After = "After";
				} else {
					strB4After = "Before";
				}
				int rowIndex = (currentRow + 1)  * 2;
		        if (!strB4After.equals("After")) {
		        	rowIndex=rowIndex-1;
		        }
		        SlopData.clear();
		        SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName,rowIndex);
				updateControls(SlopData);
				if (strB4After.equals("After")) {
					txtTank.setEnabled(false);
				} else {
					txtTank.setEnabled(true);
				}
			}
			break;
		// Checked means a sample was taken, so the reason box is hidden.
		case R.id.scSampleYNo:
			int visibility = View.VISIBLE;
			if (scSampleYNo.isChecked()){
				visibility = View.GONE;
			}
			layoutReasonNotSampled.setVisibility(visibility);
			dataHasChanged = true;
			break;
		// Checked means d15 and unchecked means API. The value on screen is converted first, then
		// the unit is written to the densUnit column through batchUpdateSlopReportData.
		case R.id.scDensUnit:
			strSelectedDensUnit = "d15";
			if (!scDensUnit.isChecked()) {
				strSelectedDensUnit = "API";
				           }
			changeDensUnits(strSelectedDensUnit);
			String strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "densUnit", strSelectedDensUnit);

			break;
		// Checked means Celsius; the temperature and alpha values on screen are converted before
		// the unit column is updated.
		case R.id.scDegCF:
			strSelectedTempUnit = "C";
			if (!scDegCF.isChecked()) {
				strSelectedTempUnit = "F"; 
			}
			changeTempUnits(strSelectedTempUnit);
			strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "tempUnit", strSelectedTempUnit);
			break;
		// Checked means M3 and unchecked means Bbls.
		case R.id.scM3Bbls:
			strSelectedVolUnit = "M3";
			if (!scM3Bbls.isChecked()) {
				strSelectedVolUnit = "Bbls"; 
			}
			changeVolUnits(strSelectedVolUnit);
			strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "volUnit", strSelectedVolUnit);

			break;
		// Unlike the unit toggles, checked here means "Discharging"; only the column is updated,
		// and nothing on screen is converted.
		case R.id.scLoadDisch:
			String strLoadDisch = "Loading";
			if (scLoadDisch.isChecked()) {
				strLoadDisch = "Discharging"; 
			}
			strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "loadDisch", strLoadDisch);

			break;
		// Checked means metres; changeDistUnits also writes the distUnit column, commits the row
		// and shows a notice.
		case R.id.scMtrsFt:
			strSelectedDistUnit = "Mtr";
			if (!scMtrsFt.isChecked()) {
				strSelectedDistUnit = "Ft";
			}
			changeDistUnits(strSelectedDistUnit);
			strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "distUnit", strSelectedDistUnit);

			break;

		}
	}
	
	/**
	 * Converts the density value on screen to the new unit with QuantityCalculations. API is shown
	 * with two decimals and d15 with one, in the default locale, so the decimal mark may be a
	 * comma; commitChangesToTable turns it into a dot. Text that does not parse, such as an empty
	 * field, is cleared instead.
	 */
	private void changeDensUnits(String newUnit) {
		lblDensUnit.setText(newUnit);
		txtDens.setHint(newUnit);
		double result;
		if (newUnit.equals("API")) {
			txtDens.setHint(newUnit);
			try {
//				convert density to API
				result = QuantityCalculations.convertDenstoAPI(SlopReportEditor.this,Double.valueOf(txtDens.getText().toString().replace(",",".")), "Products", "0");
				txtDens.setText(String.format(Locale.getDefault(),"%1.2f", result));
			} catch (Exception ex) {
				txtDens.setText("");
			} 
		} else if (newUnit.equals("d15")) {
			txtDens.setHint(newUnit);
			try {
//				Convert API to density 
				result = QuantityCalculations.convertAPItoDens(SlopReportEditor.this,Double.valueOf(txtDens.getText().toString().replace(",",".")), "Products", "0");
				txtDens.setText(String.format(Locale.getDefault(),"%1.1f", result));
			} catch (Exception ex) {
				txtDens.setText("");
			}
		}
	}
	/**
	 * Converts the temperature-for-density and alpha values on screen between Celsius and
	 * Fahrenheit, writing them with Locale.US so the decimal mark is always a dot. Values that do
	 * not parse are left as they are.
	 */
	private void changeTempUnits(String newUnit) {
//		Change temperature units (alfa, temp and temp for dens (if present))
		lblAlpha.setText("Alfa: " + (newUnit.equals("C")?"/C":"/F"));
		txtAlfa.setHint (newUnit.equals("C")?"/deg C":"/deg F");
		txtTempForDens.setHint (newUnit.equals("C")?"deg C":"deg F");
		txtTemp.setHint (newUnit.equals("C")?"/deg C":"/deg F");
		double dValue;
		String strTemp = txtTempForDens.getText().toString();
		if (strTemp.length() > 0 && !strTemp.equals(".") && !strTemp.equals("-") && !strTemp.equals("")){
			try {
				dValue = Double.valueOf(txtTempForDens.getText().toString().replace(",","."));
				if (newUnit.equals("F")) {
					// Example: 15 C becomes 15 * 1.8 + 32 = 59.00 F, and going back, (59 - 32) /
					// 1.8 = 15.00 C.
					dValue = dValue * 1.8 + 32;
					txtTempForDens.setText(String.format(Locale.US,"%.2f",dValue));
				}
				if (newUnit.equals("C")) {
					dValue = (dValue - 32) / 1.8;
					txtTempForDens.setText(String.format(Locale.US,"%.2f",dValue));
				}
			} catch (Exception ex) {}
		}
		strTemp = txtAlfa.getText().toString();
		// Alpha is a change per degree, so it uses only the 1.8 factor with no offset: 0.000900000
		// per C divided by 1.8 is 0.000500000 per F.
		if (strTemp.length() > 0 && !strTemp.equals(".") && !strTemp.equals("-")){
			try{
				dValue = Double.valueOf(txtAlfa.getText().toString().replace(",","."));
				if (newUnit.equals("F")) {
					dValue = dValue / 1.8;
					txtAlfa.setText(String.format(Locale.US,"%.9f",dValue));
				}
				if (newUnit.equals("C")) {
					dValue = dValue * 1.8;
					txtAlfa.setText(String.format(Locale.US,"%.9f",dValue));
				}
			} catch (Exception ex) {}
		}
	}
	/**
	 * Switches ullage and free-water dip between metres and feet-and-inches. It updates the hints
	 * and the distUnit column, changes the keyboard type, converts both values on screen, then
	 * commits the row and shows a notice. "Ft" is turned into "Ft,in" only for the tests below.
	 */
	private void changeDistUnits(String newUnit) {
//		change units (distance: ullage and probed water (if present))
//		first update text prompts
		txtUllage.setHint(newUnit.equals("Mtr")? "Ullage (Mtr)" : "Ullage (Ft,in)");
		txtFWDip.setHint(newUnit.equals("Mtr") ? "Ullage (Mtr)" : "Ullage (Ft,in)");
//		set a unit to remember 
		if (database==null || !(database.isOpen())) {
        	database = openOrCreateDatabase(dbName,MODE_PRIVATE, null);
        }
		ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "distUnit", newUnit);
		newUnit = newUnit.equals("Ft") ? "Ft,in" : "Mtr";
		// Needed because the conversions call setText with several characters at once, which the
		// shared filter drops unless EditingInCode is set; the flag also keeps the watchers from
		// marking an edit.
		EditingInCode = true;
		txtUllage.setRawInputType(newUnit.equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		txtFWDip.setRawInputType(newUnit.equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if (newUnit.equals("Mtr")) {
//			change ft,inches to mtrs
			txtUllage.setText(
					QuantityCalculations.changeFeetToMtrs(txtUllage.getText().toString())
					);
			txtFWDip.setText(
					QuantityCalculations.changeFeetToMtrs(txtFWDip.getText().toString())
					);
		} else {
//			change mtrs to ft,inch
			txtUllage.setText(
					QuantityCalculations.changeMtrsToFeet(txtUllage.getText().toString())
					);
			txtFWDip.setText(
					QuantityCalculations.changeMtrsToFeet(txtFWDip.getText().toString())
					);
		}
		EditingInCode = false;
		// The converted values are saved at once, and dataHasChanged is reset, because the row is
		// committed here.
		commitChangesToTable(tableName,SlopData);
		InformUserOfSingleEntryUpdateOnly();
	}
	
	/**
	 * Tells the user that only the row on screen was converted. The key listener returns true for
	 * every key, back included, so the dialog closes only through OK.
	 */
	private void InformUserOfSingleEntryUpdateOnly() {
		final FrameLayout fl = new FrameLayout(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(fl)
				.setTitle("Note: only current entries will be converted / updated.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						return true;
					}
				});					
		AlertDialog customAlertDialog = builder.create();
		customAlertDialog.show();
	}
	/**
	 * Converts free water and total observed volume on screen between M3 and Bbls. EditingInCode
	 * is set around the setText calls so the watchers ignore them. The volUnit column is then
	 * updated and the row committed.
	 */
	private void changeVolUnits(String newUnit) {
		txtFWGOV.setHint(newUnit.equals("M3")?"free water - M3" : "free water - Bbls");
		txtTOV.setHint(newUnit.equals("M3")?"total obsvd volume - M3" : "total obsvd volume - Bbls");
		EditingInCode=true;
		if (newUnit.equals("Bbls")) {
			txtFWGOV.setText(
					QuantityCalculations.changeM3ToBbls(txtFWGOV.getText().toString())
					);
			txtTOV.setText(
					QuantityCalculations.changeM3ToBbls(txtTOV.getText().toString())
					);
		} else {
			txtFWGOV.setText(
					QuantityCalculations.changeBblsToM3(txtFWGOV.getText().toString())
					);
			txtTOV.setText(
					QuantityCalculations.changeBblsToM3(txtTOV.getText().toString())
					);
		}
		EditingInCode=false;
        if (database==null || !(database.isOpen())) {
        	database = openOrCreateDatabase(dbName,MODE_PRIVATE, null);
        }
		ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "volUnit", newUnit);
		commitChangesToTable(tableName,SlopData);
	}
	
	/**
	 * Adds a tank: saves the current row, raises the tank count, builds a new row from row 1 with
	 * the tank fields blanked and the cargo type set to Crude, and adds it to the table. It then
	 * writes the new count to every row, puts the blanked tank data into row 2*iTankNo, which is
	 * the new tank's After row under the row index scheme, and rebuilds the spinner. Example: with
	 * 3 tanks the count becomes 4 and row 8 is written.
	 */
	private void AddTank() {
		int iTankNo, currentselectedpos;
		currentselectedpos=currentRow;
		commitChangesToTable(tableName,SlopData);
		iTankNo = Integer.parseInt(strNumberOfTanks) + 1;
		strNumberOfTanks = String.valueOf(iTankNo);
//		add new tank (e.g. row)
		SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName,1);
		// Slots 19 to 24, 26, 27 and 30 are the tank's own measurements and remarks, so they are
		// blanked. The shared report fields copied from row 1 are kept.
		SlopData.set(3,""+iTankNo);
		SlopData.set(11,"Before");
		SlopData.set(13,""+iTankNo);
		SlopData.set(19,"");
		SlopData.set(20,"");
		SlopData.set(21,"");
		SlopData.set(22,"");
		SlopData.set(23,"");
		SlopData.set(24,"");
		SlopData.set(25,"Crude");
		SlopData.set(26,"");
		SlopData.set(27,"");
		SlopData.set(30,"");
		if (!database.isOpen()) {
        	database = openOrCreateDatabase(dbName, MODE_PRIVATE, null); 
        }
//		first add the row, then update the number of tanks in all rows
		String strStatus = ShipDataInterface.addSlopReportData(SlopReportEditor.this,database,tableName,SlopData);
		while (strStatus.equals("255")) {
			   
		}
		strStatus = ShipDataInterface.batchUpdateSlopReportData(SlopReportEditor.this,database, tableName, "numberOfTanks", strNumberOfTanks);
		while (strStatus.equals("255")) {
			   
		}
		// "1" from batchUpdateSlopReportData is treated as a failure and reported in a toast; the
		// tank list is still rebuilt.
		if (strStatus.equals("1")) {
			Toast.makeText(SlopReportEditor.this, "Something went wrong in 'batchUpdateSlopReportData'", Toast.LENGTH_LONG).show();
		}
//		then update tank no
		SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName,2);
		SlopData.set(13,""+iTankNo);
		SlopData.set(19,"");
		SlopData.set(20,"");
		SlopData.set(21,"");
		SlopData.set(22,"");
		SlopData.set(23,"");
		SlopData.set(24,"");
		SlopData.set(25,"Crude");
		SlopData.set(26,"");
		SlopData.set(27,"");
		SlopData.set(30,"");
		boolean isupdated = ShipDataInterface.updateSlopReportData(SlopReportEditor.this,database, tableName, SlopData,2 * iTankNo);
        EditingInCode=true;
        tankNames.clear();
        tankNames = ShipDataInterface.getSlopReportTankNames(SlopReportEditor.this, database, tableName );
        dataAdapter = new ArrayAdapter<String>(SlopReportEditor.this, android.R.layout.simple_spinner_item,tankNames)
        {  
            @Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {  
                View view = super.getDropDownView(position, convertView, parent);  
                TextView tv = (TextView) view;  
                    tv.setTextColor(Color.BLACK);  
                return view;  
            }  
        };  

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.notifyDataSetChanged();
        pvTankNo.setAdapter(dataAdapter);
        // The spinner goes back to the tank that was selected before, not to the new tank;
        // EditingInCode keeps the listener from reloading the row.
        pvTankNo.setSelection(currentselectedpos);
        EditingInCode=false;
        Toast.makeText(SlopReportEditor.this, "Tank (No. " + strNumberOfTanks +") added", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies every control into myslopdata and writes it to the row for the tank on screen:
	 * (currentRow+1)*2 for After, minus one for Before, so tank position 1 in Before writes row 3.
	 * Free-text fields have commas replaced by "/" or a space, and numeric fields by a dot, so
	 * that no stored value holds a comma. It always returns 255 and clears dataHasChanged.
	 */
	private int commitChangesToTable(String strTableName, ArrayList<String> myslopdata) {
//		first ensure a list that can be added to
	    isCommitting = true;
		// An empty list is padded to 31 slots so that every set() below has an index to write.
		if (myslopdata.size()==0){
	    	for (int i = 0; i < 31; i++) {
	    		myslopdata.add("");
	    	}
		}
		myslopdata.set(0, txtShipName.getText().toString());
		myslopdata.set(1, txtPort.getText().toString());
		myslopdata.set(2, txtCargo.getText().toString().replace(",", "/"));
		myslopdata.set(3, strNumberOfTanks);
		myslopdata.set(4, txtDate.getText().toString().replace(",", "/"));
		myslopdata.set(5, txtTime.getText().toString());
		myslopdata.set(6, txtDraftF.getText().toString().replace(",","."));
		myslopdata.set(7, txtDraftA.getText().toString().replace(",","."));
		myslopdata.set(8, txtList.getText().toString().replace(",","."));
		// Each toggle is stored as the word for its checked or unchecked state; updateControls
		// maps the same words back to the checked state.
		myslopdata.set(9, scSampleYNo.isChecked() ? "Yes" : "No");
		myslopdata.set(10, lblNoSampleReason.getText().toString().replace(",", " "));
		myslopdata.set(11, strB4After);
		myslopdata.set(12, scLoadDisch.isChecked() ? "Discharging" : "Loading");
		myslopdata.set(13, txtTank.getText().toString());
		myslopdata.set(14, scMtrsFt.isChecked() ? "Mtr" : "Ft");
		myslopdata.set(15, scM3Bbls.isChecked() ? "M3" : "Bbls");
		myslopdata.set(16, scDegCF.isChecked() ? "C" : "F");
		myslopdata.set(17, scDensUnit.isChecked() ? "d15" : "API");
		// Slot 18 holds the alpha unit and is taken from the same temperature toggle as slot 16.
		myslopdata.set(18, scDegCF.isChecked() ? "/C":"/F");
		myslopdata.set(19, txtUllage.getText().toString().replace(",","."));
		myslopdata.set(20, txtTOV.getText().toString().replace(",","."));
		myslopdata.set(21, txtFWDip.getText().toString().replace(",","."));
		myslopdata.set(22, txtFWGOV.getText().toString().replace(",","."));
		myslopdata.set(23, txtTemp.getText().toString().replace(",","."));
		myslopdata.set(24, txtDens.getText().toString().replace(",","."));
		myslopdata.set(25, currentCargoType);
		myslopdata.set(26, txtAlfa.getText().toString().replace(",",".") );
		myslopdata.set(27, tvRemarks.getText().toString().replace(",", " ")); 
		myslopdata.set(28, tvDisclaimer.getText().toString().replace(",", " ")); 
		myslopdata.set(29, txtDateOfReport.getText().toString().replace(",", "/")); 
		myslopdata.set(30, txtTempForDens.getText().toString().replace(",", ".") );
		int indx = (currentRow + 1)  * 2;
        if (!strB4After.equals("After")) {
        	indx=indx-1;
        }
        ShipDataInterface.updateSlopReportData(SlopReportEditor.this,database, strTableName, myslopdata, indx);
        // Refreshes the remarks cache so that other tanks, which show the first tank's remarks
        // read-only, see the text just saved.
        if (strB4After.equals("Before")) {
        	strRemarksB4=myslopdata.get(27);
        } else {
        	strRemarksAfter=myslopdata.get(27);
        }        
	    isCommitting = false;
        dataHasChanged = false;
		return 255;
	}
	/**
	 * Shows one row in the form while EditingInCode is set, so none of the setText or setChecked
	 * calls count as edits. It sets the Before/After state from slot 11, enables the controls by
	 * tank position and half, copies fields in, and sets the alpha and chemicals layouts from the
	 * cargo type in slot 25.
	 */
	private void updateControls(ArrayList<String> myslopdata) {
		String strTemp;
		EditingInCode = true;
		scBeforeAfter.setChecked(myslopdata.get(11).equals("After") ? true : false);
		strB4After = myslopdata.get(11);
		// Header controls are disabled for an After row and for an even non-zero position, such as
		// position 2. For position 0 in Before they are enabled. For an odd position, such as 1,
		// they and the remarks are disabled but the unit fields are still loaded.
		if ((currentRow != 0 && (currentRow  & 1)==0) || scBeforeAfter.isChecked()) {
			enableControls(false);
			tvRemarks.setEnabled(true);
		} else {
			if (currentRow == 0) {
				tvRemarks.setEnabled(true);
				enableControls(true);				
			} else {
				tvRemarks.setEnabled(false);
				enableControls(false);
			}
			// Ship, port and cargo are overwritten only on the first tank and only with stored
			// values that are not empty, so preference defaults survive an empty row.
			if (currentRow == 0) {
				if (!myslopdata.get(0).equals("")) {
					txtShipName.setText(myslopdata.get(0));
				}
				if (!myslopdata.get(1).equals("")) {
					txtPort.setText(myslopdata.get(1));
				}
				if (!myslopdata.get(2).equals("")) {
					txtCargo.setText(myslopdata.get(2));
				}
				scLoadDisch.setChecked(myslopdata.get(12).equals("Discharging") ? true : false);
			}
			strNumberOfTanks = myslopdata.get(3);
			txtTank.setText(myslopdata.get(13));
			scMtrsFt.setChecked(myslopdata.get(14).equals("Mtr") ? true : false);
			txtUllage.setHint(myslopdata.get(14).equals("Mtr") ? "Ullage (Mtr)" : "Ullage (Ft,in)");
			txtFWDip.setHint(myslopdata.get(14).equals("Mtr") ? "Ullage (Mtr)" : "Ullage (Ft,in)");
			// Metres get a decimal number keyboard, while feet and inches need text such as a
			// comma between feet and inches.
			txtUllage.setRawInputType(myslopdata.get(14).equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
			txtFWDip.setRawInputType(myslopdata.get(14).equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
			txtFWGOV.setHint(myslopdata.get(15).equals("M3")?"free water - M3" : "free water - Bbls");
			txtTOV.setHint(myslopdata.get(15).equals("M3")?"total obsvd volume - M3" : "total obsvd volume - Bbls");
			scM3Bbls.setChecked(myslopdata.get(15).equals("M3") ? true : false);
			scDegCF.setChecked(myslopdata.get(16).equals("C") ? true : false);
			txtTemp.setHint(myslopdata.get(16).equals("C") ? "deg C" : "deg F");
			txtTempForDens.setHint(myslopdata.get(16).equals("C") ? "deg C" : "deg F");
			scDensUnit.setChecked(myslopdata.get(17).equals("d15") ? true : false);
			lblDensUnit.setText(scDensUnit.isChecked()?"d15":"API");
			txtDens.setHint(myslopdata.get(17).equals("d15") ? "d15" : "API");
			txtAlfa.setHint(myslopdata.get(18).equals("/C") ? "/deg C" : "/deg F");
			lblAlpha.setText("Alpha "+ "/" + (myslopdata.get(18).equals("/C") ? "deg C" : "deg F"));
			if (!myslopdata.get(28).equals("")) {
				tvDisclaimer.setText(myslopdata.get(28));
			}
			if (currentRow == 0) {
				if (!myslopdata.get(29).equals("")) {
					txtDateOfReport.setText(myslopdata.get(29));
				}
			}
		}
		// Only the first tank's rows own the header fields. Position 0 loads them and caches them
		// for its half, and any other tank shows the cached values read-only, which are empty if
		// position 0 has not been shown since the activity was created.
		if (currentRow < 1) {
			txtDate.setText(myslopdata.get(4));
			txtTime.setText(myslopdata.get(5));
			txtDraftF.setText(myslopdata.get(6));
			txtDraftA.setText(myslopdata.get(7));
			txtList.setText(myslopdata.get(8));
			if (!scBeforeAfter.isChecked()) {
				strDateB4 = myslopdata.get(4);
				strTimeB4 = myslopdata.get(5);
				strDrFB4 = myslopdata.get(6);
				strDrAB4 = myslopdata.get(7);
				strDrLB4 = myslopdata.get(8);
				strRemarksB4 = myslopdata.get(27);			
				tvRemarks.setText(strRemarksB4);
			} else {
				strDateAfter = myslopdata.get(4);
				strTimeAfter = myslopdata.get(5);
				strDrFAfter = myslopdata.get(6);
				strDrAAfter = myslopdata.get(7);
				strDrLAfter = myslopdata.get(8);
				strRemarksAfter = myslopdata.get(27);			
				tvRemarks.setText(strRemarksAfter);
			}
			txtDate.setEnabled(true);
			txtTime.setEnabled(true);
			txtDraftF.setEnabled(true);
			txtDraftA.setEnabled(true);
			txtList.setEnabled(true);
		} else {
			if (!scBeforeAfter.isChecked()) {
				txtDate.setText(strDateB4);
				txtTime.setText(strTimeB4);
				txtDraftF.setText(strDrFB4);
				txtDraftA.setText(strDrAB4);
				txtList.setText(strDrLB4);
				tvRemarks.setText(strRemarksB4);
			} else {
				txtDate.setText(strDateAfter);
				txtTime.setText(strTimeAfter);
				txtDraftF.setText(strDrFAfter);
				txtDraftA.setText(strDrAAfter);
				txtList.setText(strDrLAfter);
				tvRemarks.setText(strRemarksAfter);
			}
			txtDate.setEnabled(false);
			txtTime.setEnabled(false);
			txtDraftF.setEnabled(false);
			txtDraftA.setEnabled(false);
			txtList.setEnabled(false);
			tvRemarks.setEnabled(false);
		}
		// The reason box is hidden when a sample was taken.
		layoutReasonNotSampled.setVisibility(myslopdata.get(9).equals("Yes") ? View.GONE : View.VISIBLE);
		lblNoSampleReason.setText(myslopdata.get(10));
		scSampleYNo.setChecked(myslopdata.get(9).equals("Yes") ? true : false);
		// In the After half the tank name is left as it is, so the name shown stays the one loaded
		// from the Before row.
		if (!scBeforeAfter.isChecked()) {txtTank.setText(myslopdata.get(13));}
		txtUllage.setText(myslopdata.get(19));
		txtTOV.setText(myslopdata.get(20));
		txtFWDip.setText(myslopdata.get(21));
		txtFWGOV.setText(myslopdata.get(22));
		txtTemp.setText(myslopdata.get(23));
		txtDens.setText(myslopdata.get(24));
		// indexOf gives -1 for an unknown or empty cargo type; the selected position is read back
		// and values below 0 fall back to 0, which is Crude.
		scCargoType.setSelection(cargoTypes.indexOf(myslopdata.get(25)));
		currentRowCT = scCargoType.getSelectedItemPosition();
		if (currentRowCT < 0) {currentRowCT = 0;}
		currentCargoType=strCargoTypes[currentRowCT];
		// Only Chemicals and Special Applic show the alpha field. For other types the density unit
		// label is reset to d15 and the temperature unit to C.
		if (!(currentCargoType.equals("Chemicals") || currentCargoType.equals("Special Applic"))) {
			layoutAlpha.setVisibility(View.GONE);
			layoutChemicals.setVisibility(View.GONE);
			scDensUnit.setTextOn("d15");
			lblDensUnit.setText("d15");
			strSelectedTempUnit="C";
			strSelectedDensUnit = "d15";
			txtDens.setHint("d15");
		} else {
			layoutAlpha.setVisibility(View.VISIBLE);
			if (currentCargoType.equals("Special Applic")) {
				strSelectedTempUnit = myslopdata.get(16).equals("F") ? "F" : "C";
				strTemp = "/deg " + strSelectedTempUnit;
				scDegCF.setChecked(strSelectedTempUnit.equals("C") ? true : false);
				layoutChemicals.setVisibility(View.GONE);
				txtDens.setHint(strSelectedDensUnit);
				lblDensUnit.setText(strSelectedDensUnit);
				scDensUnit.setTextOn("d15");
				scDensUnit.setEnabled(true);
			} else {
				strSelectedTempUnit="C";
				strSelectedDensUnit = "dens";
				lblDensUnit.setText(strSelectedDensUnit);
				txtDens.setHint(strSelectedDensUnit);
				scDensUnit.setTextOn("density");
				scDensUnit.setChecked(true);
				scDensUnit.setEnabled(false);
				strTemp = "/deg " + strSelectedTempUnit;
				layoutChemicals.setVisibility(View.VISIBLE);
				scDegCF.setChecked(true);
				txtTempForDens.setHint("deg " + strSelectedTempUnit);
			}
			txtAlfa.setHint(strTemp);
			lblAlpha.setText("Alpha" + (strSelectedTempUnit.equals("C") ? "/C" : "/F"));
		}
		// The cargo type can be changed only on a Before row; the After row takes it over through
		// OnItemSelectedListenerCT.
		if (strB4After.equals("After")) {
			scCargoType.setEnabled(false);
		} else {
			scCargoType.setEnabled(true);
		}
		// These checks decide the final visibility of both layouts from the position alone and
		// replace what the branch above set: alpha for positions 2 and 4, chemicals for 4 only.
		if (currentRowCT == 2 || currentRowCT == 4) {
			layoutAlpha.setVisibility(View.VISIBLE);
		}else{
			layoutAlpha.setVisibility(View.GONE);
		}
		if (currentRowCT ==  4 ) {
			layoutChemicals.setVisibility(View.VISIBLE);
		}else{
			layoutChemicals.setVisibility(View.GONE);
		}
		// Alpha and temperature for density are filled last, after their layouts and hints have
		// been set.
		txtAlfa.setText(myslopdata.get(26));
		txtTempForDens.setText(myslopdata.get(30));
		EditingInCode = false;
	}
	/**
	 * Enables or disables the shared header and unit controls together; the tank name follows the
	 * flag only in the After half and stays editable in Before.
	 */
	private void enableControls(boolean booEnable) {
		txtShipName.setEnabled(booEnable);
		txtPort.setEnabled(booEnable);
		txtCargo.setEnabled(booEnable);
		txtDateOfReport.setEnabled(booEnable);
		scLoadDisch.setEnabled(booEnable);
		scDensUnit.setEnabled(booEnable);
		scMtrsFt.setEnabled(booEnable);
		scM3Bbls.setEnabled(booEnable);
		scDegCF.setEnabled(booEnable);
		tvDisclaimer.setEnabled(booEnable);
		if (scBeforeAfter.isChecked()) {
			txtTank.setEnabled(booEnable);
		}else {
			txtTank.setEnabled(true);
		}
	}
	@Override
	public void finish() {
		String strStatus;
		// Unsaved edits are written before the shared connection is closed. The connection is
		// reopened the next time the activity is created or a handler checks it.
		if (dataHasChanged ) {
			commitChangesToTable(tableName,SlopData);
		}
		int iCount =0;
		while (isCommitting){
			iCount++;
		}
		strStatus = String.format(Locale.getDefault(),"%d",iCount);
		database.close();
		super.finish();
	}

	/**
	 * Handles tank changes from the tank spinner. It skips reselecting the same position, adapter
	 * rebuilds (EditingInCode) and startup. It saves pending edits to the old row, switches to the
	 * new tank's Before row, for example row 5 for position 2, and redraws the form.
	 */
	private class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (currentRow != position && !EditingInCode && !isStarting) {
				if (dataHasChanged) {
				    isCommitting = true;
					commitChangesToTable(tableName,SlopData);
					while (isCommitting) {}
				}
				currentRow=position;
				// The Before/After toggle is reset under EditingInCode so that the reset is not
				// treated as a user action.
				EditingInCode=true;
				scBeforeAfter.setEnabled(true);
				scBeforeAfter.setChecked(false);
				strB4After = "Before";
				EditingInCode=false;
				SlopData.clear();
				int rowIndex = ((position + 1)  * 2)-1;
				SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName, rowIndex);
				updateControls(SlopData);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Handles cargo type changes. currentCargoType is set before the commit, so the row on screen
	 * is saved with the new type already in slot 25. The alpha, chemicals and density controls are
	 * then set up for the new type.
	 */
	private class OnItemSelectedListenerCT implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (currentRowCT != position && !EditingInCode && !isStarting) {
				currentCargoType=strCargoTypes[position];
				String alphaHint="";
				commitChangesToTable(tableName,SlopData);
				currentRowCT=position;
				// Positions 2 (Special Applic) and 4 (Chemicals) show the alpha field with a hint
				// in the current temperature unit.
				if (position == 2 || position == 4){
					layoutAlpha.setVisibility(View.VISIBLE);
					alphaHint = "/deg " + strSelectedTempUnit;
					if (position == 2){
						scDegCF.setChecked(strSelectedTempUnit.equals("C") ? true : false);
						strSelectedDensUnit="d15";
						layoutChemicals.setVisibility(View.GONE);
						txtDens.setHint(strSelectedDensUnit);
						lblDensUnit.setText(strSelectedDensUnit);
						scDensUnit.setTextOn("d15");
						scDensUnit.setEnabled(true);
					} else {
						// Chemicals needs density and temperature in d15 and C, so values shown in
						// API or F are converted before the toggles are forced and locked.
						if (!scDensUnit.isChecked()) {changeDensUnits("d15");}
						if (!scDegCF.isChecked()) {changeTempUnits("C");}
						strSelectedTempUnit="C";
						strSelectedDensUnit = "dens";
						lblDensUnit.setText(strSelectedDensUnit);
						txtDens.setHint(strSelectedDensUnit);
						scDensUnit.setTextOn("density");
						scDensUnit.setChecked(true);
						scDensUnit.setEnabled(false);
						alphaHint = "/deg " + strSelectedTempUnit;
						layoutChemicals.setVisibility(View.VISIBLE);
						scDegCF.setChecked(true);
						txtTempForDens.setHint("deg " + strSelectedTempUnit);
					}
					txtAlfa.setHint(alphaHint);
					lblAlpha.setText("Alpha" + (strSelectedTempUnit.equals("C") ? "/C" : "/F"));
				} else {
					layoutAlpha.setVisibility(View.GONE);
					scDensUnit.setTextOn("d15");
					// Leaving an alpha type converts an API value back to d15 and forces the
					// density toggle to d15, so that every cargo type starts from d15 here.
					if (!scDensUnit.isChecked()) {changeDensUnits("d15");}
					scDensUnit.setChecked(true);
					scDensUnit.setEnabled(true);
					layoutAlpha.setVisibility(View.GONE);
					layoutChemicals.setVisibility(View.GONE);
					lblDensUnit.setText("d15");
					strSelectedTempUnit="C";
					strSelectedDensUnit = "dens";
					txtDens.setHint(strSelectedDensUnit);
				}
				// While a Before row is being edited, the tank's After row takes the tank count,
				// units, tank name, density and new cargo type. Its other fields keep their stored
				// values.
				if (strB4After.equals("Before")) {
					SlopData = ShipDataInterface.returnSlopReportData(SlopReportEditor.this,database, tableName, (currentRow + 1)  * 2);
					SlopData.set(3,strNumberOfTanks);
					SlopData.set(11,"After");
					SlopData.set(12,scLoadDisch.isChecked() ? "Discharging" : "Loading");
					SlopData.set(13,txtTank.getText().toString());
					SlopData.set(14,scMtrsFt.isChecked() ? "Mtr" : "Ft");
					SlopData.set(15,scM3Bbls.isChecked() ? "M3" : "Bbls");
					SlopData.set(16,scDegCF.isChecked() ? "C" : "F");
					SlopData.set(17,scDensUnit.isChecked() ? "d15" : "API");
					SlopData.set(18,scDegCF.isChecked() ? "/C":"/F");
					SlopData.set(24,txtDens.getText().toString().replace(",","."));
					SlopData.set(25,currentCargoType);
					boolean updated = ShipDataInterface.updateSlopReportData(SlopReportEditor.this,database, tableName,SlopData,(currentRow + 1)  * 2);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Text watcher base that records the text length before each change and passes
	 * afterTextChanged a flag that is true when the text got shorter, so subclasses can tell
	 * deletions from insertions.
	 */
	public abstract class TextWatcherExtended implements TextWatcher {

	    private int lastLength;

	    @Override
	    public void beforeTextChanged(CharSequence s, int st, int count, int after) {
	        lastLength=s.length();
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	        // Example: "12.5" edited to "12." gives lastLength 4 and new length 3, so deletion is
	        // true; a replacement of equal length gives false.
	        afterTextChanged(s,lastLength>s.length());
	    }

	    public abstract void afterTextChanged(Editable s,boolean deletion);
	}
}
