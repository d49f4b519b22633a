/*
 * Edits a ROB/OBQ cargo survey report kept in a SQLite table, with one row per tank, through a
 * single form whose fields map to a 24-slot string list. onCreate loads row 1 of the table named
 * by the "tableName" extra, builds the tank spinner and wires the watchers. Picking a spinner
 * entry commits the form to the current row, if it changed, and then loads the chosen row through
 * updateControls. The EditingInCode flag makes the watchers, the input filter and the spinner
 * listener ignore text that code sets. The dataHasChanged flag marks unsaved edits, which
 * commitChangesToTable writes back.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Suppresses the deprecation warnings from android.preference.PreferenceManager, which
 * checkPreferences uses.
 */
@SuppressWarnings("deprecation")
public class ROBOBQReportEditor extends Activity implements OnClickListener {
	
	/**
	 * Form fields. commitChangesToTable, AddTank and updateControls each map a field to a fixed
	 * index in ROBOBQData, for example txtDip to 19 and txtWaterDip to 20.
	 */
	private EditText txtShipName, txtPort, txtDate, txtTime, txtCargo, txtDraftF,
    txtDraftA, txtDip, txtList, txtNonLiquid, txtLiquidWedge, txtWaterDip, txtWaterVol,
    tvReasonNotDrained,txtTank,txtLiquidTable,txtDrainToTankOrQtyROBLines;
	/**
	 * When checked, these toggles stand for OBQ, Yes, Mtr and M3. When unchecked, they stand for
	 * ROB, No, Ft and Bbls. These strings are what get stored at indexes 6, 10, 13 and 14.
	 */
	private ToggleButton scRobOrOqb, scLinesDrainedYNo, scMtrsFt, scM3Bbls;	
	/**
	 * Spinner position is the zero-based tank row index. The matching database row is position +
	 * 1.
	 */
	private Spinner pvTankNo;
	/**
	 * Static, so every instance shares it. onClick and the unit changers reopen it if it is null
	 * or closed before they write.
	 */
	static SQLiteDatabase database;
	// The handle this instance opened; onDestroy closes only this one, not a newer instance's.
	private SQLiteDatabase ownDatabase;
	/**
	 * Zero-based index of the tank row shown in the form. Because it is static, onCreate does not
	 * reset it, and it keeps its value across instances in the same process.
	 */
	private static int currentRow;
	/**
	 * strNumberOfTanks holds the tank count as text and is stored at index 22. AddTank parses it
	 * with Integer.parseInt, so text that is not an integer throws NumberFormatException there.
	 */
	private String tableName, strNumberOfTanks = "1";
	private EditText 	tvDisclaimer,tvRemarks; 
	private TextView 	lblTankDrainedTo; 
	private LinearLayout layoutWater,layoutReasonNotDrained;
	private ArrayAdapter<String> dataAdapter;
	/**
	 * ROBOBQData holds one tank row as 24 strings, indexes 0 to 23. tankNames backs the spinner.
	 */
	private ArrayList<String> ROBOBQData = new ArrayList<String>(),tankNames = new ArrayList<String>();
	/**
	 * isStarting stays true until the end of onCreate so that fieldWatcher ignores the initial
	 * fill. isCommitting is true only while commitChangesToTable runs.
	 */
	private boolean dataHasChanged = false, isStarting = true,isCommitting = false;
	/**
	 * True while code sets field text. The watchers, the input filter and the spinner listener all
	 * skip their work while it is set.
	 */
	private boolean EditingInCode;
	static InputFilter filter;
	String dbName = "Ships.db";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();   
		setContentView(R.layout.robobq);   
		// ownDatabase records the handle this instance opened, because the static field can later
		// be replaced.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		ownDatabase = database;

		if (extras != null) {
			tableName = extras.getString("tableName");
			// ROBOBQData starts as 24 blank slots. The list returned for row 1 then replaces it.
			if (ROBOBQData.size() ==0) {
				for (int i=0;i<=23;i++) {ROBOBQData.add("");}
			}

			ROBOBQData = ShipDataInterface.returnROBOBQData(this, database, tableName, 1);
		}
		
		// Requires ROBOBQData to have at least 23 entries. That is only arranged when the intent
		// carries extras; otherwise get(22) throws IndexOutOfBoundsException.
		strNumberOfTanks = ROBOBQData.get(22);
		tankNames = ShipDataInterface.getROBOBQTankNames(this, database, tableName,strNumberOfTanks);		
		// Gives the spinner at least one entry when the table returns no names.
		if (tankNames.size() == 0) {tankNames.add("1");}
		layoutWater = (LinearLayout) this.findViewById(R.id.layoutWater);
		layoutReasonNotDrained = (LinearLayout) this.findViewById(R.id.layoutReasonNotDrained);
		
		scRobOrOqb = (ToggleButton) this.findViewById(R.id.scRobOrOqb);
		scRobOrOqb.setOnClickListener(this);
		scLinesDrainedYNo = (ToggleButton) this.findViewById(R.id.scLinesDrainedYNo);
		scLinesDrainedYNo.setOnClickListener(this);
		scMtrsFt = (ToggleButton) this.findViewById(R.id.scMtrsFt);
		scMtrsFt.setOnClickListener(this);
		scM3Bbls = (ToggleButton) this.findViewById(R.id.scM3Bbls);
		scM3Bbls.setOnClickListener(this);
		((Button) this.findViewById(R.id.btnAddTank)).setOnClickListener(this);
		((Button) this.findViewById(R.id.btnWedge)).setOnClickListener(this);

		txtShipName = (EditText) this.findViewById(R.id.txtShipName);
		txtPort = (EditText) this.findViewById(R.id.txtPort);
		txtDate =  (EditText) this.findViewById(R.id.txtDate);
		txtTime =  (EditText) this.findViewById(R.id.txtTime);
		txtCargo  = (EditText) this.findViewById(R.id.txtCargo);
		txtDraftF =  (EditText) this.findViewById(R.id.txtDraftF);
		txtDraftA =  (EditText) this.findViewById(R.id.txtDraftA);
		txtDip =  (EditText) this.findViewById(R.id.txtDip);
		txtList =  (EditText) this.findViewById(R.id.txtList);
		txtNonLiquid =  (EditText) this.findViewById(R.id.txtNonLiquid);
		txtLiquidWedge =  (EditText) this.findViewById(R.id.txtLiquidWedge);
		txtWaterDip =  (EditText) this.findViewById(R.id.txtWaterDip);
		txtWaterVol =  (EditText) this.findViewById(R.id.txtWaterVol);
		tvReasonNotDrained = (EditText) this.findViewById(R.id.tvReasonNotDrained);
		lblTankDrainedTo = (TextView) this.findViewById(R.id.lblTankDrainedTo);

		tvRemarks = (EditText) this.findViewById(R.id.tvRemarks);
		txtDrainToTankOrQtyROBLines = (EditText) this.findViewById(R.id.txtDrainToTankOrQtyROBLines);
		tvDisclaimer  = (EditText) this.findViewById(R.id.tvDisclaimer);
		txtTank = (EditText) this.findViewById(R.id.txtTank);
		txtLiquidTable = (EditText) this.findViewById(R.id.txtLiquidTable);
		pvTankNo = (Spinner) this.findViewById(R.id.pvTankNo);

		// IME_ACTION_NEXT makes the keyboard's action key move focus to the next field.
		// setRawInputType changes the keyboard type without replacing the field's key listener.
		txtDate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvRemarks.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		tvRemarks.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtDrainToTankOrQtyROBLines.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvReasonNotDrained.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);
		tvDisclaimer.setRawInputType(InputType.TYPE_CLASS_TEXT);
		txtTank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		txtTank.setRawInputType(InputType.TYPE_CLASS_TEXT);  	
		txtList.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		txtDraftF.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		txtDraftA.setImeOptions(EditorInfo.IME_ACTION_NEXT);  
		txtDip.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		txtNonLiquid.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
		pvTankNo = (Spinner) this.findViewById(R.id.pvTankNo);
		// The adapter draws its drop-down rows in black. The cast assumes the drop-down row
		// layout's root is a TextView.
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,tankNames) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pvTankNo.setAdapter(dataAdapter);
		// The listener ignores a selection equal to currentRow, so this initial setSelection(0)
		// does not reload row 0 when currentRow is already 0.
		pvTankNo.setOnItemSelectedListener(new OnItemSelectedListener());
		pvTankNo.setSelection(0);

		// Single-character input, as typed, is checked at its first character: ',' and '.' are
		// kept, any other non-digit is dropped by returning "", and a digit passes because the
		// method returns null. Typing "7" keeps it, typing "a" drops it, and a deletion (empty
		// source) is always accepted. Sources of two or more characters, such as a paste or
		// setText, are rejected unless EditingInCode is set. That is why code sets that flag
		// before writing dip values.
		filter = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {   
				if (source.length()<2) {
					for(int i = start; i < end; i++) {   
						if (source.charAt(i) == ',' ) {return ",";}	
						else if (source.charAt(i) == '.' ) {return ".";}	
						else if (!Character.isDigit(source.charAt(i))) { return ""; }	
					}	
				}	else if (source.length() > 1) {
					if (!EditingInCode) {return ""; }
				} 
				return null;   
			}   
		};  
		txtDip.setFilters(new InputFilter[]{filter});
		txtWaterDip.setFilters(new InputFilter[]{filter});
		// Every typed character in the tank-name field commits the whole form and rebuilds the
		// spinner, so the renamed tank shows in the list at once.
		TextWatcher tankNoWatcher = new TextWatcher() {  
			public void afterTextChanged(Editable s) {}  
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
			public void onTextChanged(CharSequence s, int start,int before, int count) {  
				if (!EditingInCode) {onMyTextChangedTankNo(s, start, before, count);}
			}  
		};  

		txtTank.addTextChangedListener(tankNoWatcher);

		// Keeps the table volume and the wedge volume exclusive; only the field that has focus
		// decides. A number in one field clears and disables the other. Empty or non-numeric text
		// clears and disables the field itself and re-enables the other. For example, typing "12"
		// into txtLiquidTable disables the wedge field. A lone "." fails Double.parseDouble, so
		// the table field is cleared and disabled and the wedge field is enabled again.
		TextWatcher liquidWatcher = new TextWatcher() {  
			public void afterTextChanged(Editable s) {}  
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
			public void onTextChanged(CharSequence s, int start,int before, int count) {  
				if (!EditingInCode) {
					if (txtLiquidTable.hasFocus()) {
						String ansStr = txtLiquidTable.getText().toString();
						if (ansStr.length() > 0) {
							if (!ansStr.equals("")) {
								if (isNum(ansStr)) {
									txtLiquidWedge.getText().clear();
									txtLiquidWedge.setEnabled(false);
									// Focus routing follows whichever volume field is still
									// enabled, so the Next key skips the disabled one.
									txtLiquidTable.setNextFocusDownId(R.id.tvRemarks);
									txtNonLiquid.setNextFocusDownId(R.id.txtLiquidTable);
								} else {
									txtLiquidWedge.setEnabled(true);
									txtLiquidTable.getText().clear();
									txtLiquidTable.setEnabled(false);
									txtNonLiquid.setNextFocusDownId(R.id.txtLiquidWedge);
								}
							}
						} else {
							txtLiquidWedge.setEnabled(true);
							txtLiquidTable.getText().clear();
							txtLiquidTable.setEnabled(false);
							txtNonLiquid.setNextFocusDownId(R.id.txtLiquidWedge);
						}
					} else if (txtLiquidWedge.hasFocus()) {
						String ansStr = txtLiquidWedge.getText().toString();
						if (ansStr.length() > 0) {
							if (!ansStr.equals("")) {
								if (isNum(ansStr)) {
									txtLiquidTable.getText().clear();
									txtLiquidTable.setEnabled(false);
									txtNonLiquid.setNextFocusDownId(R.id.txtLiquidWedge);
								} else {
									txtLiquidTable.setEnabled(true);
									txtLiquidWedge.getText().clear();
									txtLiquidWedge.setEnabled(false);
									txtLiquidTable.setNextFocusDownId(R.id.tvRemarks);
									txtNonLiquid.setNextFocusDownId(R.id.txtLiquidTable);
								}
							}
						} else {
							txtLiquidTable.setEnabled(true);
							txtLiquidWedge.getText().clear();
							txtLiquidWedge.setEnabled(false);
							txtLiquidTable.setNextFocusDownId(R.id.tvRemarks);
							txtNonLiquid.setNextFocusDownId(R.id.txtLiquidTable);
						}
					}
				}
			}  
		};  
		txtLiquidTable.addTextChangedListener(liquidWatcher);
		txtLiquidWedge.addTextChangedListener(liquidWatcher);
		// Next from the non-liquid field goes to the table field if it is enabled, otherwise
		// straight to remarks. Returning true consumes every editor action on this field, not only
		// Next.
		txtNonLiquid.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_NEXT) {
					if (txtLiquidTable.isEnabled()) {
						txtLiquidTable.requestFocus();
					} else {
						tvRemarks.requestFocus();
					}
				}
				return true;
			}
		});

		// Marks the form changed only when text is inserted (count >= 1), outside start-up and
		// outside code edits. Deletions alone do not set the flag here.
		TextWatcher fieldWatcher = new TextWatcher() {  
			public void afterTextChanged(Editable s) {  }  
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {  }  
			public void onTextChanged(CharSequence s, int start,int before, int count) {  
				onMyTextChangedTextFields(s, start, before, count);
			}  
		};  
		txtCargo.addTextChangedListener(fieldWatcher);
		txtNonLiquid.addTextChangedListener(fieldWatcher);
		txtLiquidWedge.addTextChangedListener(fieldWatcher);
		txtLiquidTable.addTextChangedListener(fieldWatcher);
		txtPort.addTextChangedListener(fieldWatcher);
		txtDate.addTextChangedListener(fieldWatcher);
		txtDip.addTextChangedListener(fieldWatcher);
		txtShipName.addTextChangedListener(fieldWatcher);
		txtTime.addTextChangedListener(fieldWatcher);
		txtWaterDip.addTextChangedListener(fieldWatcher);
		txtDrainToTankOrQtyROBLines.addTextChangedListener(fieldWatcher);
		txtWaterVol.addTextChangedListener(fieldWatcher);
		txtDraftF.addTextChangedListener(fieldWatcher);
		txtDraftA.addTextChangedListener(fieldWatcher);
		txtList.addTextChangedListener(fieldWatcher);
		tvReasonNotDrained.addTextChangedListener(fieldWatcher);
		tvDisclaimer.addTextChangedListener(fieldWatcher);
		tvRemarks.addTextChangedListener(fieldWatcher);
		tvReasonNotDrained.addTextChangedListener(fieldWatcher);
		txtTank.addTextChangedListener(fieldWatcher);


		// These watchers set dataHasChanged on every change, including deletions and text set by
		// code. updateControls clears the flag at its end, so the start-up fill does not count as
		// an edit.
		txtCargo.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtNonLiquid.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtLiquidWedge.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtLiquidTable.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtPort.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtDate.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtDip.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		});
		txtShipName.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtTime.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtWaterDip.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtDrainToTankOrQtyROBLines.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtWaterVol.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtDraftF.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		});
		txtDraftA.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		txtList.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		tvRemarks.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		tvReasonNotDrained.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 
		tvDisclaimer.addTextChangedListener(new TextWatcherExtended() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s, boolean isDeleting) {  
				dataHasChanged = true;
			}  
		}); 

		// checkPreferences fills ship, cargo, port and date from the default shared preferences
		// first. updateControls then replaces them only with non-empty stored values, so the
		// preferences act as defaults.
		checkPreferences();
		updateControls(ROBOBQData);
		isStarting = false;
	}

	/**
	 * Fills four report-wide fields from keys shipname, cargoname, portname and date, using ""
	 * when a key is absent.
	 */
	public void checkPreferences() {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		txtShipName.setText(myPrefs.getString("shipname", ""));
		txtCargo.setText(myPrefs.getString("cargoname",""));
		txtPort.setText(myPrefs.getString("portname",""));
		txtDate.setText(myPrefs.getString("date",""));
	} 

	/**
	 * True when Double.parseDouble accepts the text. For example "12.5" is true, while "12,5" and
	 * "" are false.
	 */
	public static boolean isNum(String checkNum) { 
		boolean ans = false;
		try	{
			Double.parseDouble(checkNum);
			ans = true;
		} catch (Exception e) {return false;} 
		return ans;
	}

	/**
	 * Commits first, so getROBOBQTankNames reads the name just typed. A new adapter then replaces
	 * the old one, and the saved row is selected again. commitChangesToTable does not change
	 * currentRow, so savedRow still points at the row being edited.
	 */
	private void onMyTextChangedTankNo(CharSequence s, int start, int before, int count) {
		if (count>=1 && !s.equals("") && !EditingInCode) {
			commitChangesToTable(tableName, ROBOBQData);
			int savedRow = currentRow;
			tankNames = ShipDataInterface.getROBOBQTankNames(this, database, tableName,strNumberOfTanks);
			dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
				public View getDropDownView(int position, View convertView,ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setTextColor(Color.BLACK);
					return v;
				}
			};
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter.notifyDataSetChanged();
			pvTankNo.setAdapter(dataAdapter);
			pvTankNo.setSelection(savedRow);
		}
	}

	private void onMyTextChangedTextFields(CharSequence s, int start, int before, int count) {
		if (count>=1 && !s.equals("") && !EditingInCode && !isStarting) {
			dataHasChanged = true;
		}
	}

	/**
	 * The shared static handle may be closed or null, so it is reopened before any button writes
	 * to the table.
	 */
	public void onClick(View v) {
		int widgetId = v.getId();
		if (database == null || !database.isOpen()) {
			database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}

		switch(widgetId) {
		case R.id.btnWedge: {
			// Opens WedgeClass as a separate screen; no result comes back to this form.
			startActivity(new Intent(this,WedgeClass.class)); break;
		}
		case R.id.btnAddTank: {
			AddTank(); break;
		}
		case R.id.scLinesDrainedYNo: {
			String drainedSetting;
			// Yes hides the reason-not-drained section and relabels the field as a tank number. No
			// shows the section and asks for the quantity remaining. The field is cleared either
			// way, because its meaning changes.
			drainedSetting = scLinesDrainedYNo.isChecked() ? "Yes" : "No";
			layoutReasonNotDrained.setVisibility(scLinesDrainedYNo.isChecked() ? View.GONE : View.VISIBLE);
			lblTankDrainedTo.setText(scLinesDrainedYNo.isChecked() ? "Tank No" : "Qty remaining");
			txtDrainToTankOrQtyROBLines.setText("");
			txtDrainToTankOrQtyROBLines.setHint(scLinesDrainedYNo.isChecked() ? "tank number" : "qty remaining");
			ShipDataInterface.batchUpdateROBOBQData(this,database, tableName, "linesDrainedYNo",drainedSetting);	
			break;
		}
		case R.id.scRobOrOqb: {
			String robOrObqSetting;
			// OBQ shows the water dip and volume section; ROB hides it.
			robOrObqSetting = scRobOrOqb.isChecked() ? "OBQ" : "ROB";
			layoutWater.setVisibility(scRobOrOqb.isChecked() ? View.VISIBLE : View.GONE);
			ShipDataInterface.batchUpdateROBOBQData(this,database, tableName, "robOrOBQ",robOrObqSetting);		
			break;
		} 
		case R.id.scMtrsFt: {
			String distUnit;
			distUnit = scMtrsFt.isChecked() ? "Mtr" : "Ft";
			changeDistUnits(distUnit);break;
		} 
		case R.id.scM3Bbls: {
			String volUnit;
			volUnit = scM3Bbls.isChecked() ? "M3" : "Bbls";
			changeVolUnits(volUnit);break;
		} 
		}
	}

	/**
	 * Writes the new unit, switches the dip keyboards, and converts both dip values through
	 * QuantityCalculations. It then commits the form and warns that only the values on screen were
	 * converted. EditingInCode is set around the setText calls so the dip filter accepts the
	 * multi-character converted text. Metres get a decimal number keyboard; feet get a text
	 * keyboard, because a feet value uses the "Ft,in" form.
	 */
	private void changeDistUnits(String distUnit) {
		boolean newUnitIsMtr = false;
		txtDip.setHint((distUnit.equals("Mtr") ? "Mtr" : "Ft,in"));
		txtWaterDip.setHint((distUnit.equals("Mtr") ? "Mtr" : "Ft,in"));
		if (database == null || !database.isOpen()) {
			database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}
		ShipDataInterface.batchUpdateROBOBQData(this,database, tableName, "distUnit",distUnit);		
		// true when the new unit is metres
		newUnitIsMtr  = !distUnit.equals("Ft");
		
		EditingInCode = true;
		txtDip.setRawInputType((newUnitIsMtr ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
		txtWaterDip.setRawInputType((!newUnitIsMtr ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
		if (newUnitIsMtr) {
			txtDip.setText(QuantityCalculations.changeFeetToMtrs(txtDip.getText().toString()));
			txtWaterDip.setText(QuantityCalculations.changeFeetToMtrs(txtWaterDip.getText().toString()));
		} else {
			txtDip.setText(QuantityCalculations.changeMtrsToFeet(txtDip.getText().toString()));
			txtWaterDip.setText(QuantityCalculations.changeMtrsToFeet(txtWaterDip.getText().toString()));	
		}
		EditingInCode = false;
		commitChangesToTable(tableName, ROBOBQData);	
		InformUserOfSingleEntryUpdateOnly();
	}

	/**
	 * The key listener returns true for every key, Back included, so only the OK button closes
	 * this dialog.
	 */
	private void InformUserOfSingleEntryUpdateOnly() {
		FrameLayout fl = new FrameLayout(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setView(fl)
		.setTitle("Note: only current entries will be converted / updated.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		builder.create().show();
	}


	/**
	 * Converts the four volume fields to the chosen unit and writes the unit through
	 * batchUpdateROBOBQData. EditingInCode keeps liquidWatcher from clearing or disabling fields
	 * during the conversion. Unlike changeDistUnits, it shows no notice.
	 */
	private void changeVolUnits(String volUnit) {
		txtNonLiquid.setHint((volUnit.equals("M3") ? "M3" : "Bbls"));
		txtLiquidWedge.setHint((volUnit.equals("M3") ? "M3" : "Bbls"));
		txtLiquidTable.setHint((volUnit.equals("M3") ? "M3" : "Bbls"));
		txtWaterVol.setHint((!volUnit.equals("M3") ? "Bbls" : "M3"));

		EditingInCode = true;
		if (volUnit.equals("Bbls")) {
			txtNonLiquid.setText(QuantityCalculations.changeM3ToBbls(txtNonLiquid.getText().toString()));
			txtLiquidWedge.setText(QuantityCalculations.changeM3ToBbls(txtLiquidWedge.getText().toString()));
			txtLiquidTable.setText(QuantityCalculations.changeM3ToBbls(txtLiquidTable.getText().toString()));
			txtWaterVol.setText(QuantityCalculations.changeM3ToBbls(txtWaterVol.getText().toString()));
		} else {
			txtNonLiquid.setText(QuantityCalculations.changeBblsToM3(txtNonLiquid.getText().toString()));
			txtLiquidWedge.setText(QuantityCalculations.changeBblsToM3(txtLiquidWedge.getText().toString()));
			txtLiquidTable.setText(QuantityCalculations.changeBblsToM3(txtLiquidTable.getText().toString()));	
			txtWaterVol.setText(QuantityCalculations.changeBblsToM3(txtWaterVol.getText().toString()));	
		}
		EditingInCode = false;

		if (database == null || !database.isOpen()) {database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}
		ShipDataInterface.batchUpdateROBOBQData(this,database, tableName , "volUnit",volUnit);
		commitChangesToTable(tableName, ROBOBQData);	
	}

	/**
	 * Commits the current tank, then raises the count by one and saves a new row copied from the
	 * form. The new row's tank name (index 5) is the new count, so going from "2" to "3" adds a
	 * tank named "3" and shows "Tank (No. 3) added". The spinner is rebuilt but stays on the tank
	 * that was showing. ROBOBQData is only a buffer here: the next commit rewrites every slot from
	 * the form before it saves.
	 */
	private void AddTank() {
		int savedRow=currentRow;
		commitChangesToTable(tableName, ROBOBQData);

		strNumberOfTanks = String.valueOf(Integer.parseInt(strNumberOfTanks)+1);
		ROBOBQData.set(0,txtShipName.getText().toString());
		ROBOBQData.set(1,txtPort.getText().toString());
		ROBOBQData.set(2,txtCargo.getText().toString());
		ROBOBQData.set(3,txtDate.getText().toString());
		ROBOBQData.set(4,txtTime.getText().toString());
		ROBOBQData.set(5,strNumberOfTanks);
		ROBOBQData.set(6,scRobOrOqb.isChecked() ? "OBQ" : "ROB");
		ROBOBQData.set(7,txtDraftF.getText().toString());
		ROBOBQData.set(8,txtDraftA.getText().toString());
		ROBOBQData.set(9,txtList.getText().toString());
		ROBOBQData.set(10,scLinesDrainedYNo.isChecked() ? "Yes" : "No");
		ROBOBQData.set(11,txtDrainToTankOrQtyROBLines.getText().toString());
		ROBOBQData.set(12,tvReasonNotDrained.getText().toString());
		ROBOBQData.set(13,scMtrsFt.isChecked() ? "Mtr" : "Ft");
		ROBOBQData.set(14,scM3Bbls.isChecked() ? "M3" : "Bbls");
		ROBOBQData.set(15,txtNonLiquid.getText().toString());
		ROBOBQData.set(16,txtLiquidTable.getText().toString());
		ROBOBQData.set(17,txtLiquidWedge.getText().toString());
		ROBOBQData.set(18,tvRemarks.getText().toString());
		ROBOBQData.set(19,txtDip.getText().toString());
		ROBOBQData.set(20,txtWaterDip.getText().toString());
		ROBOBQData.set(21,txtWaterVol.getText().toString());
		ROBOBQData.set(22,strNumberOfTanks);
		ROBOBQData.set(23,tvDisclaimer.getText().toString());
		// Reopens the shared handle if it was closed before the insert.
		if (!database.isOpen()) {database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		}
		ShipDataInterface.addROBOBQData(this, database , tableName , ROBOBQData) ;
		ShipDataInterface.batchUpdateROBOBQData(this, database, tableName, "numberOfTanks", strNumberOfTanks);
		tankNames = ShipDataInterface.getROBOBQTankNames(this, database, tableName, strNumberOfTanks);
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tankNames) {
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}
		};
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter.notifyDataSetChanged();
		pvTankNo.setAdapter(dataAdapter);
		pvTankNo.setSelection(savedRow);
		Toast.makeText(this, ("Tank (No. " + strNumberOfTanks + ") added"),Toast.LENGTH_SHORT ).show();
	}

	/**
	 * Copies the form into dout and writes it to database row currentRow + 1. An empty list is
	 * first padded to 24 slots. Commas are normalised as follows: in cargo and date they become
	 * "/", in numbers they become "." (so "1,25" becomes "1.25"), and in free text they become
	 * spaces. Index 5 takes the tank name field, and index 22 takes the current tank count. The
	 * method clears dataHasChanged and always returns 0.
	 */
	private int commitChangesToTable(final String tn, final ArrayList<String> dout) { 	
		isCommitting = true;
		if (dout.size()==0) {for (int i=0;i<=23;i++) {dout.add("");}}
		dout.set(0,txtShipName.getText().toString());
		dout.set(1,txtPort.getText().toString());
		dout.set(2,txtCargo.getText().toString().replace(",","/"));
		dout.set(3,txtDate.getText().toString().replace(",","/"));
		dout.set(4,txtTime.getText().toString());
		dout.set(5,txtTank.getText().toString());
		dout.set(6,scRobOrOqb.isChecked() ? "OBQ" : "ROB");
		dout.set(7,txtDraftF.getText().toString().replace(",","."));
		dout.set(8,txtDraftA.getText().toString().replace(",","."));
		dout.set(9,txtList.getText().toString().replace(",","."));
		dout.set(10,scLinesDrainedYNo.isChecked() ? "Yes" : "No");
		dout.set(11,txtDrainToTankOrQtyROBLines.getText().toString().replace(",","."));
		dout.set(12,tvReasonNotDrained.getText().toString().replace(",", " "));
		dout.set(13,scMtrsFt.isChecked() ? "Mtr" : "Ft");
		dout.set(14,scM3Bbls.isChecked() ? "M3" : "Bbls");
		dout.set(15,txtNonLiquid.getText().toString().replace(",","."));
		dout.set(16,txtLiquidTable.getText().toString().replace(",","."));
		dout.set(17,txtLiquidWedge.getText().toString().replace(",","."));
		dout.set(18,tvRemarks.getText().toString().replace(",", " "));
		dout.set(19,txtDip.getText().toString().replace(",","."));
		dout.set(20,txtWaterDip.getText().toString().replace(",","."));
		dout.set(21,txtWaterVol.getText().toString().replace(",","."));
		dout.set(22,strNumberOfTanks);
		dout.set(23,tvDisclaimer.getText().toString().replace(",", " "));
		ShipDataInterface.updateROBOBQData(this, database, tn, dout, currentRow+1);	
		dataHasChanged = false;
		isCommitting = false;
		return 0;
	}

	/**
	 * Fills the form from one row. Text is set under EditingInCode, so the filter accepts it and
	 * the watchers and listener stay inactive. dataHasChanged is cleared at the end, because the
	 * extended watchers set it during the fill.
	 */
	private void updateControls(ArrayList<String> whatFieldsToFill) {
		EditingInCode = true;
		if (currentRow == 0) {// only the first tank row edits the report-wide fields
			enableControls(true);
			// Empty stored values for ship, port, cargo, date and disclaimer leave the current
			// text in place, so preference defaults survive.
			if (!whatFieldsToFill.get(0).equals("")){txtShipName.setText(whatFieldsToFill.get(0));}
			if (!whatFieldsToFill.get(1).equals("")){txtPort.setText(whatFieldsToFill.get(1));}
			if (!whatFieldsToFill.get(2).equals("")){txtCargo.setText(whatFieldsToFill.get(2));}
			if (!whatFieldsToFill.get(3).equals("")){txtDate.setText(whatFieldsToFill.get(3));}
			txtTime.setText(whatFieldsToFill.get(4));
			scRobOrOqb.setChecked(whatFieldsToFill.get(6).equals("OBQ"));
			layoutWater.setVisibility(whatFieldsToFill.get(6).equals("OBQ") ? View.VISIBLE : View.GONE);
			txtDraftF.setText(whatFieldsToFill.get(7));
			txtDraftA.setText(whatFieldsToFill.get(8));
			txtList.setText(whatFieldsToFill.get(9));
			// A blank drained flag defaults to "Yes" and is written back into the list, so the
			// next commit stores it.
			if (whatFieldsToFill.get(10).equals("")) {whatFieldsToFill.set(10, "Yes");}
			scLinesDrainedYNo.setChecked(whatFieldsToFill.get(10).equals("Yes"));
			layoutReasonNotDrained.setVisibility(whatFieldsToFill.get(10).equals("Yes") ? View.GONE : View.VISIBLE);
			txtDrainToTankOrQtyROBLines.setHint(scLinesDrainedYNo.isChecked() ? "tank number" : "qty remaining");
			lblTankDrainedTo.setText(scLinesDrainedYNo.isChecked() ? "Tank No" : "Qty remaining");
			txtDrainToTankOrQtyROBLines.setText(whatFieldsToFill.get(11));
			tvReasonNotDrained.setText(whatFieldsToFill.get(12));
			scMtrsFt.setChecked(whatFieldsToFill.get(13).equals("Mtr"));
			scM3Bbls.setChecked(whatFieldsToFill.get(14).equals("M3"));
			if (!whatFieldsToFill.get(23).equals("")){tvDisclaimer.setText(whatFieldsToFill.get(23));}
			strNumberOfTanks = whatFieldsToFill.get(22);
			txtDip.setHint(whatFieldsToFill.get(13).equals("Mtr") ? "Mtr" : "Ft,in");
			txtWaterDip.setHint(whatFieldsToFill.get(13).equals("Mtr") ? "Mtr" : "Ft,in");
			txtDip.setRawInputType(whatFieldsToFill.get(13).equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
			txtWaterDip.setRawInputType(whatFieldsToFill.get(13).equals("Mtr") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
			txtNonLiquid.setHint(whatFieldsToFill.get(14).equals("M3") ? "M3" : "Bbls");
			txtLiquidWedge.setHint(whatFieldsToFill.get(14).equals("M3") ? "M3" : "Bbls");
			txtLiquidTable.setHint(whatFieldsToFill.get(14).equals("M3") ? "M3" : "Bbls");
			txtWaterVol.setHint(whatFieldsToFill.get(14).equals("M3") ? "M3" : "Bbls");		
		} else {
			enableControls(false);
		}
		txtTank.setText(whatFieldsToFill.get(5));
		txtNonLiquid.setText(whatFieldsToFill.get(15));
		txtLiquidTable.setText(whatFieldsToFill.get(16));
		txtLiquidWedge.setText(whatFieldsToFill.get(17));
		// A volume field is enabled only when the other one is empty. With table "15" and wedge
		// "", the table stays enabled and the wedge is disabled. When both are empty, both are
		// enabled.
		txtLiquidTable.setEnabled(whatFieldsToFill.get(17).equals(""));
		txtLiquidWedge.setEnabled(whatFieldsToFill.get(16).equals(""));
		tvRemarks.setText(whatFieldsToFill.get(18));
		txtDip.setText(whatFieldsToFill.get(19));
		txtWaterDip.setText(whatFieldsToFill.get(20));
		txtWaterVol.setText(whatFieldsToFill.get(21));
		EditingInCode = false;
		dataHasChanged = false;
	}

	/**
	 * Toggles only the report-wide controls. Tank name, dips, volumes and remarks are left
	 * editable, and updateControls sets the two liquid fields itself.
	 */
	private void enableControls(boolean isEnabled) {
		txtShipName.setEnabled(isEnabled);
		txtPort.setEnabled(isEnabled);
		txtCargo.setEnabled(isEnabled);
		txtDate.setEnabled(isEnabled);
		txtTime.setEnabled(isEnabled);
		scRobOrOqb.setEnabled(isEnabled);
		txtDraftA.setEnabled(isEnabled);
		txtDraftF.setEnabled(isEnabled);
		txtList.setEnabled(isEnabled);
		scLinesDrainedYNo.setEnabled(isEnabled);
		txtDrainToTankOrQtyROBLines.setEnabled(isEnabled);
		tvReasonNotDrained.setEnabled(isEnabled);
		scMtrsFt.setEnabled(isEnabled);
		scM3Bbls.setEnabled(isEnabled);
		tvDisclaimer.setEnabled(isEnabled);
	}

	/**
	 * Saves pending edits to the current row before the activity closes.
	 */
	@Override
	public void finish() {
		if (dataHasChanged) { commitChangesToTable(tableName, ROBOBQData);}
		while (isCommitting) {}
		super.finish();
	}

	/**
	 * Closes only the handle this instance opened. The static field may by now refer to a handle
	 * that another instance opened.
	 */
	@Override
	protected void onDestroy() {
		if (ownDatabase != null && ownDatabase.isOpen()) {ownDatabase.close();}
		super.onDestroy();
	}

	/**
	 * Records the length before each change and reports a deletion when the text got shorter. For
	 * example, "abc" becoming "ab" passes isDeleting = true. Subclasses supply onTextChanged and
	 * the two-argument afterTextChanged.
	 */
	public abstract class TextWatcherExtended implements TextWatcher {
		private int lastLength;
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {lastLength = s.length();}	
		public void afterTextChanged(Editable s) {afterTextChanged(s, lastLength > s.length());}
		public abstract void afterTextChanged(Editable s, boolean isDeleting); 
	}

	/**
	 * Loads the chosen tank unless it is already shown, code is editing, or start-up is running.
	 */
	private class OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener { 
		public void onItemSelected(AdapterView<?> parent, View view,int pos,long id) {
			if (currentRow != pos  && !EditingInCode && !isStarting) {
				// The commit has to come before currentRow changes. commitChangesToTable writes to
				// row currentRow + 1, so committing afterwards would overwrite the new tank with
				// the old tank's form.
				if (dataHasChanged) {commitChangesToTable(tableName, ROBOBQData);}
				currentRow = pos;
				ROBOBQData.clear();
				// Rows are 1-based in the table, so spinner position 2 loads row 3.
				ROBOBQData = ShipDataInterface.returnROBOBQData(ROBOBQReportEditor.this, database, tableName, pos+1);
				updateControls(ROBOBQData);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	}
}
