/*
 * Lets the user pick a tank from a spinner and assign it one of five grade names or mark it empty.
 * Assignments live in the shared static list BottomLinesClass.gradeForEachTank, where spinner
 * position p maps to index p-1, so position 0 stands for no tank and never writes. Choosing a tank
 * checks the radio button whose text matches that tank's stored entry, and clicking a radio button
 * writes its text back. The Empty button writes an empty string to every entry. Leaving with Back
 * reports RESULT_OK to the caller.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

public class AssignGradesToTanksClass extends Activity implements View.OnClickListener{
	
	static ArrayAdapter<String> adapterTanks; 
	private Spinner spTank;
	private RadioButton rb1, rb2, rb3, rb4, rb5, rb6;
	private Button btnSetEmpty;
	/**
	 * Static, so it outlives this screen; an item whose name equals it skips the radio refresh
	 * below.
	 */
	static String selTank = "";
	
	static boolean showNotifications = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setgradefortanks);

	    checkPreferences();
	     
	    // Filled only when empty, so earlier assignments survive reopening; the list must hold an
	    // entry for every spinner position after the first.
	    if (BottomLinesClass.gradeForEachTank.size() == 0) {
		    for (int i = 0; i < 23; i++) {
		    	BottomLinesClass.gradeForEachTank.add("");
		    }
	    }
		
	    spTank = (Spinner)findViewById(R.id.spTank);
	    
		adapterTanks = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, BottomLinesClass.tankNames);
		adapterTanks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		spTank.setAdapter(adapterTanks);

		spTank.setOnItemSelectedListener(new MyOnItemSelectedListenerG1());
		spTank.setSelection(0);

		btnSetEmpty = (Button)findViewById(R.id.btnSetEmpty);
		
		rb1 = (RadioButton)findViewById(R.id.rb1);
		rb2 = (RadioButton)findViewById(R.id.rb2);
		rb3 = (RadioButton)findViewById(R.id.rb3);
		rb4 = (RadioButton)findViewById(R.id.rb4);
		rb5 = (RadioButton)findViewById(R.id.rb5);
		rb6 = (RadioButton)findViewById(R.id.rb6);
		
		btnSetEmpty.setOnClickListener(this);
		
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);
		rb5.setOnClickListener(this);
		rb6.setOnClickListener(this);

		rb1.setText(BottomLinesClass.gradeName1);
		rb2.setText(BottomLinesClass.gradeName2);
		rb3.setText(BottomLinesClass.gradeName3);
		rb4.setText(BottomLinesClass.gradeName4);
		rb5.setText(BottomLinesClass.gradeName5);
		rb6.setText("Empty");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	}
	
	@Override 
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		super.onBackPressed(); 
	}
	
    public class MyOnItemSelectedListenerG1 implements AdapterView.OnItemSelectedListener {

    	@Override
    	public void onItemSelected(AdapterView<?> parent,
        View view, int pos, long id) {
    		
    		if (!selTank.equals(parent.getItemAtPosition(pos).toString())) {
	    		if (showNotifications ) {
	    			Toast.makeText(parent.getContext(), 
	    				parent.getItemAtPosition(pos).toString() + " Selected" , 
	    				Toast.LENGTH_SHORT).show();
	    		}
	    		selTank = parent.getItemAtPosition(pos).toString();
				// Position 0 has no entry in the grade list, so no radio button is checked for it.
				if (pos > 0) { 
					// Any failure, such as a position past the end of the list, is swallowed and
					// leaves the radio buttons unchanged.
					try {
						String tmpStr = BottomLinesClass.gradeForEachTank.get(pos-1);
						if (tmpStr == null) { 
							rb6.setChecked(true);
						} else if (rb1.getText().toString().equals(tmpStr)) { 
							rb1.setChecked(true);
						} else if (rb2.getText().toString().equals(tmpStr)) { 
							rb2.setChecked(true);
						} else if (rb3.getText().toString().equals(tmpStr)) { 
							rb3.setChecked(true);
						} else if (rb4.getText().toString().equals(tmpStr) && !tmpStr.equals("")) { 
							rb4.setChecked(true);
						} else if (rb5.getText().toString().equals(tmpStr) && !tmpStr.equals("")) { 
							rb5.setChecked(true);
						} else if (tmpStr.equals("") || tmpStr.equals("Empty")) { 
							rb6.setChecked(true);
						}
					} catch (Exception e) {
					}
				}
    		}
        }
        
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	@Override
	protected void onDestroy() {
		// Only the adapter built by this instance is dropped, so a newer instance's adapter stays
		// and this activity is no longer referenced.
		if (adapterTanks != null && adapterTanks.getContext() == this) {
			adapterTanks = null;
		}
		super.onDestroy();
	}

	public void checkPreferences() {
		showNotifications = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
             .getBoolean("showNotifications", false);
		
	}

	@Override
	public void onClick(View v) {
		// Position 0 gives -1, which the radio cases below test for to skip writing.
		int selectedItem = spTank.getSelectedItemPosition()-1;
		switch (v.getId()) {
		
		case R.id.btnSetEmpty :
			// Entries are overwritten, not removed, so the list keeps its size for the index
			// mapping.
			for (int i = 0; i < BottomLinesClass.gradeForEachTank.size(); i++) {
				BottomLinesClass.gradeForEachTank.set(i, "");
			}
		Toast.makeText(this, "All tanks have been set to empty", Toast.LENGTH_SHORT).show();
		break;
		
		case R.id.rb1 :
			if (selectedItem  > -1) {
				BottomLinesClass.gradeForEachTank.set(selectedItem, rb1.getText().toString());
			}
			break;
			
		case R.id.rb2 :
			if (selectedItem > -1) {
				BottomLinesClass.gradeForEachTank.set(selectedItem, rb2.getText().toString());
			}
			break;
			
		case R.id.rb3 :
			if (selectedItem > -1) {
				BottomLinesClass.gradeForEachTank.set(selectedItem, rb3.getText().toString());
			}
			break;
			
		case R.id.rb4 :
			if (selectedItem > -1) {
				BottomLinesClass.gradeForEachTank.set(selectedItem, rb4.getText().toString());
			}
			break;
			
		case R.id.rb5 :
			if (selectedItem > -1) {
				BottomLinesClass.gradeForEachTank.set(selectedItem, rb5.getText().toString());
			}
			break;
			
		case R.id.rb6 :
			if (selectedItem > -1) {
				// Empty is stored as an empty string, which the selection listener maps back to
				// rb6.
				BottomLinesClass.gradeForEachTank.set(selectedItem, "");
			}
		}
	
	}

}
