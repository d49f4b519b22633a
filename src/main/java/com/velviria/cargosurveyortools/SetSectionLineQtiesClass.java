/*
 * An Android screen for 69 numeric entry fields, stored in a shared static string list,
 * BottomLinesClass.volumes. The fields form three groups, PL, CL and SL, each with three columns
 * numbered 1 to 3. PL and SL each have rows 01 to 07 plus an SL row, while CL has only rows 01 to
 * 07. onCreate binds the fields, attaches a one-character input filter and calls LoadTable to copy
 * the list into the fields. Pressing back runs updateSectionQtiesArray to copy the fields into the
 * list and returns RESULT_OK. The list index order is group, then row, then column, so et02CL3
 * sits at 24 + 1*3 + 2 = 29.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

public class SetSectionLineQtiesClass extends Activity implements View.OnClickListener {

	/**
	 * One field per list slot: 24 PL fields (indices 0-23), 21 CL fields (24-44) and 24 SL fields
	 * (45-68).
	 */
	private EditText et01PL1, et02PL1, et03PL1, et04PL1, et05PL1, et06PL1, et07PL1, etSLPL1, et01CL1, et02CL1, et03CL1, et04CL1, et05CL1, et06CL1, et07CL1, et01SL1, et02SL1, et03SL1, et04SL1, et05SL1, et06SL1, et07SL1, etSLSL1;
	private EditText et01PL2, et02PL2, et03PL2, et04PL2, et05PL2, et06PL2, et07PL2, etSLPL2, et01CL2, et02CL2, et03CL2, et04CL2, et05CL2, et06CL2, et07CL2, et01SL2, et02SL2, et03SL2, et04SL2, et05SL2, et06SL2, et07SL2, etSLSL2;
	private EditText et01PL3, et02PL3, et03PL3, et04PL3, et05PL3, et06PL3, et07PL3, etSLPL3, et01CL3, et02CL3, et03CL3, et04CL3, et05CL3, et06CL3, et07CL3, et01SL3, et02SL3, et03SL3, et04SL3, et05SL3, et06SL3, et07SL3, etSLSL3;
	private Button btnClear;
	/**
	 * Holds the same 69 view ids in the same order as the list indices, so position i here matches
	 * volumes index i; clearAllEntries and the filter setup walk it instead of the named fields.
	 */
	static int[] textViewIDs;
	/**
	 * One filter instance is shared by all 69 fields; its behaviour depends on editingInCode.
	 */
	static InputFilter filter;
	/**
	 * True only while LoadTable writes stored text into the fields, letting the filter accept
	 * multi-character text it would otherwise drop.
	 */
	static boolean editingInCode;

	static String dbName = "Ships.db";
	static String tableName;
	/**
	 * Set false at the start of updateSectionQtiesArray and true at its end; onBackPressed waits
	 * on it.
	 */
	static boolean transactionFinished;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sectionqties);
		Bundle bundle = getIntent().getExtras();
		// With no extras tableName keeps its previous static value; the fields are still bound and
		// loaded.
		
		if (bundle != null) tableName = bundle.getString("tableName");
		
		btnClear = (Button) findViewById(R.id.btnClear);
		et01PL1 = (EditText) findViewById(R.id.et01PL1);
		et01CL1 = (EditText) findViewById(R.id.et01CL1);
		et01SL1 = (EditText) findViewById(R.id.et01SL1);
		et02PL1 = (EditText) findViewById(R.id.et02PL1);
		et02CL1 = (EditText) findViewById(R.id.et02CL1);
		et02SL1 = (EditText) findViewById(R.id.et02SL1);
		et03PL1 = (EditText) findViewById(R.id.et03PL1);
		et03CL1 = (EditText) findViewById(R.id.et03CL1);
		et03SL1 = (EditText) findViewById(R.id.et03SL1);
		et04PL1 = (EditText) findViewById(R.id.et04PL1);
		et04CL1 = (EditText) findViewById(R.id.et04CL1);
		et04SL1 = (EditText) findViewById(R.id.et04SL1);
		et05PL1 = (EditText) findViewById(R.id.et05PL1);
		et05CL1 = (EditText) findViewById(R.id.et05CL1);
		et05SL1 = (EditText) findViewById(R.id.et05SL1);
		et06PL1 = (EditText) findViewById(R.id.et06PL1);
		et06CL1 = (EditText) findViewById(R.id.et06CL1);
		et06SL1 = (EditText) findViewById(R.id.et06SL1);
		et07PL1 = (EditText) findViewById(R.id.et07PL1);
		et07CL1 = (EditText) findViewById(R.id.et07CL1);
		et07SL1 = (EditText) findViewById(R.id.et07SL1);
		etSLPL1 = (EditText) findViewById(R.id.etSLPL1);
		etSLSL1 = (EditText) findViewById(R.id.etSLSL1);

		et01PL2 = (EditText) findViewById(R.id.et01PL2);
		et01CL2 = (EditText) findViewById(R.id.et01CL2);
		et01SL2 = (EditText) findViewById(R.id.et01SL2);
		et02PL2 = (EditText) findViewById(R.id.et02PL2);
		et02CL2 = (EditText) findViewById(R.id.et02CL2);
		et02SL2 = (EditText) findViewById(R.id.et02SL2);
		et03PL2 = (EditText) findViewById(R.id.et03PL2);
		et03CL2 = (EditText) findViewById(R.id.et03CL2);
		et03SL2 = (EditText) findViewById(R.id.et03SL2);
		et04PL2 = (EditText) findViewById(R.id.et04PL2);
		et04CL2 = (EditText) findViewById(R.id.et04CL2);
		et04SL2 = (EditText) findViewById(R.id.et04SL2);
		et05PL2 = (EditText) findViewById(R.id.et05PL2);
		et05CL2 = (EditText) findViewById(R.id.et05CL2);
		et05SL2 = (EditText) findViewById(R.id.et05SL2);
		et06PL2 = (EditText) findViewById(R.id.et06PL2);
		et06CL2 = (EditText) findViewById(R.id.et06CL2);
		et06SL2 = (EditText) findViewById(R.id.et06SL2);
		et07PL2 = (EditText) findViewById(R.id.et07PL2);
		et07CL2 = (EditText) findViewById(R.id.et07CL2);
		et07SL2 = (EditText) findViewById(R.id.et07SL2);
		etSLPL2 = (EditText) findViewById(R.id.etSLPL2);
		etSLSL2 = (EditText) findViewById(R.id.etSLSL2);
		
		et01PL3 = (EditText) findViewById(R.id.et01PL3);
		et01CL3 = (EditText) findViewById(R.id.et01CL3);
		et01SL3 = (EditText) findViewById(R.id.et01SL3);
		et02PL3 = (EditText) findViewById(R.id.et02PL3);
		et02CL3 = (EditText) findViewById(R.id.et02CL3);
		et02SL3 = (EditText) findViewById(R.id.et02SL3);
		et03PL3 = (EditText) findViewById(R.id.et03PL3);
		et03CL3 = (EditText) findViewById(R.id.et03CL3);
		et03SL3 = (EditText) findViewById(R.id.et03SL3);
		et04PL3 = (EditText) findViewById(R.id.et04PL3);
		et04CL3 = (EditText) findViewById(R.id.et04CL3);
		et04SL3 = (EditText) findViewById(R.id.et04SL3);
		et05PL3 = (EditText) findViewById(R.id.et05PL3);
		et05CL3 = (EditText) findViewById(R.id.et05CL3);
		et05SL3 = (EditText) findViewById(R.id.et05SL3);
		et06PL3 = (EditText) findViewById(R.id.et06PL3);
		et06CL3 = (EditText) findViewById(R.id.et06CL3);
		et06SL3 = (EditText) findViewById(R.id.et06SL3);
		et07PL3 = (EditText) findViewById(R.id.et07PL3);
		et07CL3 = (EditText) findViewById(R.id.et07CL3);
		et07SL3 = (EditText) findViewById(R.id.et07SL3);
		etSLPL3 = (EditText) findViewById(R.id.etSLPL3);
		etSLSL3 = (EditText) findViewById(R.id.etSLSL3);
			
		// Order must stay in step with the index order used by updateSectionQtiesArray and
		// LoadTable: PL rows 01-07 and SL, then CL rows 01-07, then SL rows 01-07 and SL, with
		// columns 1, 2, 3 inside each row.
		textViewIDs = new int[]
				{ R.id.et01PL1, R.id.et01PL2, R.id.et01PL3, R.id.et02PL1, R.id.et02PL2, R.id.et02PL3, R.id.et03PL1, R.id.et03PL2, R.id.et03PL3,
                R.id.et04PL1, R.id.et04PL2, R.id.et04PL3, R.id.et05PL1, R.id.et05PL2, R.id.et05PL3, R.id.et06PL1, R.id.et06PL2, R.id.et06PL3,
                R.id.et07PL1, R.id.et07PL2, R.id.et07PL3, R.id.etSLPL1, R.id.etSLPL2, R.id.etSLPL3, 
                R.id.et01CL1, R.id.et01CL2, R.id.et01CL3, R.id.et02CL1, R.id.et02CL2, R.id.et02CL3, R.id.et03CL1, R.id.et03CL2, R.id.et03CL3,
				R.id.et04CL1, R.id.et04CL2, R.id.et04CL3, R.id.et05CL1, R.id.et05CL2, R.id.et05CL3, R.id.et06CL1, R.id.et06CL2, R.id.et06CL3,
				R.id.et07CL1, R.id.et07CL2, R.id.et07CL3,
				R.id.et01SL1, R.id.et01SL2, R.id.et01SL3, R.id.et02SL1, R.id.et02SL2, R.id.et02SL3, R.id.et03SL1, R.id.et03SL2, R.id.et03SL3,
				R.id.et04SL1, R.id.et04SL2, R.id.et04SL3, R.id.et05SL1, R.id.et05SL2, R.id.et05SL3, R.id.et06SL1, R.id.et06SL2, R.id.et06SL3,
				R.id.et07SL1, R.id.et07SL2, R.id.et07SL3, R.id.etSLSL1, R.id.etSLSL2, R.id.etSLSL3
				};
		
		btnClear.setOnClickListener(this);

		filter = new InputFilter ()
		{
		    // src is the inserted text and dst the current field content. Returning null keeps the
		    // insertion as typed, while returning "" drops it.
		    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
		    {
		        // The test is on the whole src length, not end - start. An empty src, as in a
		        // deletion, skips the loop and returns null, so deleting always works.
		        if (src.length() < 2)
		        {
		            // For one typed character: a comma or dot is returned unchanged, which accepts
		            // it; any other non-digit is dropped; a digit reaches the final return null.
		            // For example, "7" stays, "a" is dropped and "," stays.
		            for (int i = start; i < end; i++)
		            {
		                if (src.charAt(i) == ',')
		                {
		                    return ",";
		                } else if (src.charAt(i) == '.')
		                {
		                    return ".";
		                } else if (!Character.isDigit(src.charAt(i)))
		                {
		                    return "";
		                }
		            }
		        } else if ((src.length() > 1) && (!editingInCode))
		        {
		        	return "";
		        }
		        return null;
		    }
		};
		// Each field's existing filters are kept and the shared filter is appended as the last
		// entry, copying into an array one slot longer.
		for (int i = 0; i < textViewIDs.length; i++) {
			EditText et = (EditText) findViewById(textViewIDs[i]);
			InputFilter[] current = et.getFilters();
			InputFilter[] filters = Arrays.copyOf(current, current.length + 1);
			filters[current.length] = filter;
			et.setFilters(filters);
		}

		// Locks this screen to portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Runs after the filters are attached, so LoadTable's setText calls pass through the
		// filter; that is why LoadTable sets editingInCode first.
		LoadTable();
	}
	
	/**
	 * Writes every field back into the shared list before the activity finishes, then reports
	 * RESULT_OK with an empty Intent to the caller.
	 */
	public void onBackPressed()
	{
		updateSectionQtiesArray();
		// updateSectionQtiesArray runs on this same thread and sets the flag true before it
		// returns, so the loop ends as soon as that call has come back.
		while (!transactionFinished) {} // make sure we've finished writing to the array before leaving this screen
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	/**
	 * btnClear is the only view that registers this listener in the shown code; any other id falls
	 * to the default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClear : 
			clearAllEntries("");
			break;
		default : 
			break;
		}
	}
	
	/**
	 * An empty argument blanks all 69 fields. Any other argument blanks only fields whose text
	 * equals it exactly, so "0" clears a field showing "0" but leaves "0.0" or "00".
	 */
	public void clearAllEntries(String tocompare) {
		int i;
		TextView tv;

		// Uses equals on the argument, so a null argument would throw here; both callers pass a
		// literal.
		if (tocompare.equals("")) {
			for (i = 0; i < textViewIDs.length; i++) {
				tv = (TextView) findViewById(textViewIDs[i]);
				tv.setText("");
			}
		} else {
			for (i = 0; i < textViewIDs.length; i++) {
				tv = (TextView) findViewById(textViewIDs[i]);
				if (tv.getText().toString().equals(tocompare)) {
					tv.setText("");
				}
			}
		}
	}
	
	/**
	 * Copies each field's current text, including empty text, into the matching list slot,
	 * overwriting what was there. The list must either be empty or already hold at least 69
	 * entries; a shorter non-empty list makes set throw IndexOutOfBoundsException.
	 */
	private void updateSectionQtiesArray() {
		int i;
			
		transactionFinished = false;

	    // On first use the list is grown to 3 * 23 = 69 empty strings, one per field, so the
	    // fixed-index set calls below have slots to write into.
	    if (BottomLinesClass.volumes.size() == 0) {
			int increase = 3 * 23;
			for (i = 0; i < increase; i++) BottomLinesClass.volumes.add("");
	    }
		
	    //fill in the section quantities from the text items
	    BottomLinesClass.volumes.set(0, et01PL1.getText().toString());
	    // Indices 0-23 take the PL group: row 01 columns 1-3 at 0-2, row 02 at 3-5, and so on,
	    // with the SL row at 21-23.
	    BottomLinesClass.volumes.set(1, et01PL2.getText().toString());
	    BottomLinesClass.volumes.set(2, et01PL3.getText().toString());
	    BottomLinesClass.volumes.set(3, et02PL1.getText().toString());
	    BottomLinesClass.volumes.set(4, et02PL2.getText().toString());
	    BottomLinesClass.volumes.set(5, et02PL3.getText().toString());
	    BottomLinesClass.volumes.set(6, et03PL1.getText().toString());
	    BottomLinesClass.volumes.set(7, et03PL2.getText().toString());
	    BottomLinesClass.volumes.set(8, et03PL3.getText().toString());
	    BottomLinesClass.volumes.set(9, et04PL1.getText().toString());
	    BottomLinesClass.volumes.set(10, et04PL2.getText().toString());
	    BottomLinesClass.volumes.set(11, et04PL3.getText().toString());
	    BottomLinesClass.volumes.set(12, et05PL1.getText().toString());
	    BottomLinesClass.volumes.set(13, et05PL2.getText().toString());
	    BottomLinesClass.volumes.set(14, et05PL3.getText().toString());
	    BottomLinesClass.volumes.set(15, et06PL1.getText().toString());
	    BottomLinesClass.volumes.set(16, et06PL2.getText().toString());
	    BottomLinesClass.volumes.set(17, et06PL3.getText().toString());
	    BottomLinesClass.volumes.set(18, et07PL1.getText().toString());
	    BottomLinesClass.volumes.set(19, et07PL2.getText().toString());
	    BottomLinesClass.volumes.set(20, et07PL3.getText().toString());
	    BottomLinesClass.volumes.set(21, etSLPL1.getText().toString());
	    BottomLinesClass.volumes.set(22, etSLPL2.getText().toString());
	    BottomLinesClass.volumes.set(23, etSLPL3.getText().toString());

	    // Indices 24-44 take the CL group, which has no SL row: row 01 at 24-26 up to row 07 at
	    // 42-44.
	    BottomLinesClass.volumes.set(24, et01CL1.getText().toString());
	    BottomLinesClass.volumes.set(25, et01CL2.getText().toString());
	    BottomLinesClass.volumes.set(26, et01CL3.getText().toString());
	    BottomLinesClass.volumes.set(27, et02CL1.getText().toString());
	    BottomLinesClass.volumes.set(28, et02CL2.getText().toString());
	    BottomLinesClass.volumes.set(29, et02CL3.getText().toString());
	    BottomLinesClass.volumes.set(30, et03CL1.getText().toString());
	    BottomLinesClass.volumes.set(31, et03CL2.getText().toString());
	    BottomLinesClass.volumes.set(32, et03CL3.getText().toString());
	    BottomLinesClass.volumes.set(33, et04CL1.getText().toString());
	    BottomLinesClass.volumes.set(34, et04CL2.getText().toString());
	    BottomLinesClass.volumes.set(35, et04CL3.getText().toString());
	    BottomLinesClass.volumes.set(36, et05CL1.getText().toString());
	    BottomLinesClass.volumes.set(37, et05CL2.getText().toString());
	    BottomLinesClass.volumes.set(38, et05CL3.getText().toString());
	    BottomLinesClass.volumes.set(39, et06CL1.getText().toString());
	    BottomLinesClass.volumes.set(40, et06CL2.getText().toString());
	    BottomLinesClass.volumes.set(41, et06CL3.getText().toString());
	    BottomLinesClass.volumes.set(42, et07CL1.getText().toString());
	    BottomLinesClass.volumes.set(43, et07CL2.getText().toString());
	    BottomLinesClass.volumes.set(44, et07CL3.getText().toString());

	    // Indices 45-68 take the SL group: row 01 at 45-47 up to row 07 at 63-65, with its SL row
	    // at 66-68.
	    BottomLinesClass.volumes.set(45, et01SL1.getText().toString());
	    BottomLinesClass.volumes.set(46, et01SL2.getText().toString());
	    BottomLinesClass.volumes.set(47, et01SL3.getText().toString());
	    BottomLinesClass.volumes.set(48, et02SL1.getText().toString());
	    BottomLinesClass.volumes.set(49, et02SL2.getText().toString());
	    BottomLinesClass.volumes.set(50, et02SL3.getText().toString());
	    BottomLinesClass.volumes.set(51, et03SL1.getText().toString());
	    BottomLinesClass.volumes.set(52, et03SL2.getText().toString());
	    BottomLinesClass.volumes.set(53, et03SL3.getText().toString());
	    BottomLinesClass.volumes.set(54, et04SL1.getText().toString());
	    BottomLinesClass.volumes.set(55, et04SL2.getText().toString());
	    BottomLinesClass.volumes.set(56, et04SL3.getText().toString());
	    BottomLinesClass.volumes.set(57, et05SL1.getText().toString());
	    BottomLinesClass.volumes.set(58, et05SL2.getText().toString());
	    BottomLinesClass.volumes.set(59, et05SL3.getText().toString());
	    BottomLinesClass.volumes.set(60, et06SL1.getText().toString());
	    BottomLinesClass.volumes.set(61, et06SL2.getText().toString());
	    BottomLinesClass.volumes.set(62, et06SL3.getText().toString());
	    BottomLinesClass.volumes.set(63, et07SL1.getText().toString());
	    BottomLinesClass.volumes.set(64, et07SL2.getText().toString());
	    BottomLinesClass.volumes.set(65, et07SL3.getText().toString());
	    BottomLinesClass.volumes.set(66, etSLSL1.getText().toString());
	    BottomLinesClass.volumes.set(67, etSLSL2.getText().toString());
	    BottomLinesClass.volumes.set(68, etSLSL3.getText().toString());
	    
		// Marks the copy as complete for the wait loop in onBackPressed.
		transactionFinished = true;

	}
	
	/**
	 * Fills the fields from the shared list when it has any entries, using the same index layout
	 * as updateSectionQtiesArray. A non-empty list must hold at least 69 entries, since get(68) is
	 * read. An empty list leaves every field as the layout created it.
	 */
	public void LoadTable() {
		if (BottomLinesClass.volumes.size() > 0) {
			// Raised before the setText calls so the shared filter accepts stored values longer
			// than one character.
			editingInCode = true;
			
			// Same mapping as in updateSectionQtiesArray: PL at 0-23, CL at 24-44, SL at 45-68,
			// each row taking three consecutive indices for columns 1, 2 and 3.
			et01PL1.setText(BottomLinesClass.volumes.get(0));
			et01PL2.setText(BottomLinesClass.volumes.get(1));
			et01PL3.setText(BottomLinesClass.volumes.get(2));
			et02PL1.setText(BottomLinesClass.volumes.get(3));
			et02PL2.setText(BottomLinesClass.volumes.get(4));
			et02PL3.setText(BottomLinesClass.volumes.get(5));
			et03PL1.setText(BottomLinesClass.volumes.get(6));
			et03PL2.setText(BottomLinesClass.volumes.get(7));
			et03PL3.setText(BottomLinesClass.volumes.get(8));
			et04PL1.setText(BottomLinesClass.volumes.get(9));
			et04PL2.setText(BottomLinesClass.volumes.get(10));
			et04PL3.setText(BottomLinesClass.volumes.get(11));
			et05PL1.setText(BottomLinesClass.volumes.get(12));
			et05PL2.setText(BottomLinesClass.volumes.get(13));
			et05PL3.setText(BottomLinesClass.volumes.get(14));
			et06PL1.setText(BottomLinesClass.volumes.get(15));
			et06PL2.setText(BottomLinesClass.volumes.get(16));
			et06PL3.setText(BottomLinesClass.volumes.get(17));
			
			et07PL1.setText(BottomLinesClass.volumes.get(18));
			et07PL2.setText(BottomLinesClass.volumes.get(19));
			et07PL3.setText(BottomLinesClass.volumes.get(20));
			etSLPL1.setText(BottomLinesClass.volumes.get(21));
			etSLPL2.setText(BottomLinesClass.volumes.get(22));
			etSLPL3.setText(BottomLinesClass.volumes.get(23));

			et01CL1.setText(BottomLinesClass.volumes.get(24));
			et01CL2.setText(BottomLinesClass.volumes.get(25));
			et01CL3.setText(BottomLinesClass.volumes.get(26));
			et02CL1.setText(BottomLinesClass.volumes.get(27));
			et02CL2.setText(BottomLinesClass.volumes.get(28));
			et02CL3.setText(BottomLinesClass.volumes.get(29));
			et03CL1.setText(BottomLinesClass.volumes.get(30));
			et03CL2.setText(BottomLinesClass.volumes.get(31));
			et03CL3.setText(BottomLinesClass.volumes.get(32));
			et04CL1.setText(BottomLinesClass.volumes.get(33));
			et04CL2.setText(BottomLinesClass.volumes.get(34));
			et04CL3.setText(BottomLinesClass.volumes.get(35));
			et05CL1.setText(BottomLinesClass.volumes.get(36));
			et05CL2.setText(BottomLinesClass.volumes.get(37));
			et05CL3.setText(BottomLinesClass.volumes.get(38));
			et06CL1.setText(BottomLinesClass.volumes.get(39));
			et06CL2.setText(BottomLinesClass.volumes.get(40));
			et06CL3.setText(BottomLinesClass.volumes.get(41));
			
			et07CL1.setText(BottomLinesClass.volumes.get(42));
			et07CL2.setText(BottomLinesClass.volumes.get(43));
			et07CL3.setText(BottomLinesClass.volumes.get(44));

			// SL group from index 45; its SL row occupies the last three slots, 66-68.
			et01SL1.setText(BottomLinesClass.volumes.get(45));
			et01SL2.setText(BottomLinesClass.volumes.get(46));
			et01SL3.setText(BottomLinesClass.volumes.get(47));
			et02SL1.setText(BottomLinesClass.volumes.get(48));
			et02SL2.setText(BottomLinesClass.volumes.get(49));
			et02SL3.setText(BottomLinesClass.volumes.get(50));
			et03SL1.setText(BottomLinesClass.volumes.get(51));
			et03SL2.setText(BottomLinesClass.volumes.get(52));
			et03SL3.setText(BottomLinesClass.volumes.get(53));
			et04SL1.setText(BottomLinesClass.volumes.get(54));
			et04SL2.setText(BottomLinesClass.volumes.get(55));
			et04SL3.setText(BottomLinesClass.volumes.get(56));
			et05SL1.setText(BottomLinesClass.volumes.get(57));
			et05SL2.setText(BottomLinesClass.volumes.get(58));
			et05SL3.setText(BottomLinesClass.volumes.get(59));
			et06SL1.setText(BottomLinesClass.volumes.get(60));
			et06SL2.setText(BottomLinesClass.volumes.get(61));
			et06SL3.setText(BottomLinesClass.volumes.get(62));
			
			et07SL1.setText(BottomLinesClass.volumes.get(63));
			et07SL2.setText(BottomLinesClass.volumes.get(64));
			et07SL3.setText(BottomLinesClass.volumes.get(65));
			etSLSL1.setText(BottomLinesClass.volumes.get(66));
			etSLSL2.setText(BottomLinesClass.volumes.get(67));
			etSLSL3.setText(BottomLinesClass.volumes.get(68));
			
			// After loading, fields whose stored text is exactly "0" are shown blank. If
			// updateSectionQtiesArray runs later without edits, those blanks are written back as
			// "" in place of "0".
			clearAllEntries("0");
			// Lowered only after loading and clearing, so from here on the filter again limits the
			// user to single-character insertions.
			editingInCode = false;
		}
	}
}
