/*
 * Runs a wedge-volume calculator screen: eight input fields share one text watcher, and every
 * edit, unit switch or mode switch makes calculateWedge recompute wedge length and wedge volume
 * into two output fields, along with an applicability warning. The calculation always works in
 * metres, so imperial input is converted first and results are converted back to barrels and
 * feet-inches for display. Two static flags, UseMetricUnits and UseTableVolume, choose the unit
 * branch and whether volume comes from tank width or from a table volume. onCreate restores the
 * last saved inputs and flags from default shared preferences, and onBackPressed writes them back.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

/**
 * Acts as its own click listener for the two toggle buttons, while text changes reach
 * calculateWedge through an anonymous watcher.
 */
public class WedgeClass extends Activity implements View.OnClickListener
{
	/**
	 * Application context captured in onCreate and used to open default shared preferences, both
	 * when restoring and when saving.
	 */
	private static Context myContext;
	/**
	 * Both flags are static, so they outlive one activity instance. calculateWedge reads them
	 * rather than the toggles, so each flag must be kept in step with its toggle.
	 */
	static Boolean UseTableVolume = false;
	static Boolean UseMetricUnits = true; //Defaults
	EditText txtDistABH;
	EditText txtLBP;
	TextView lblMetricOrImperial;
	EditText txtTrim;
	EditText txtDip;
	TextView lblWarning;
	EditText txtRefHeight;
	EditText txtTankWidth;
	EditText txtTankLength;
	TextView lblWedgeVolume;
	TextView lblWedgeLength;
	EditText txtWedgeVolume;
	EditText txtWedgeLength;
	TextView lblTableVolume;
	EditText txtTableVolume;
	ToggleButton scTableOrDimensions;
	ToggleButton scMetricImperial;
	LinearLayout layoutTableVolume;
	/**
	 * Rebuilt on every onCreate and applied to the seven dimension fields but not to the table
	 * volume field.
	 */
	public static InputFilter filter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	 
		setContentView(R.layout.wedgefragment);

		myContext=getApplicationContext();

		txtDistABH=(EditText) findViewById(R.id.txtDistABH);
		txtLBP=(EditText) findViewById(R.id.txtLBP);
		txtTrim=(EditText) findViewById(R.id.txtTrim);
		txtDip=(EditText) findViewById(R.id.txtDip);
		txtRefHeight=(EditText) findViewById(R.id.txtRefHeight);
		txtTankWidth=(EditText) findViewById(R.id.txtTankWidth);
		txtTankLength=(EditText) findViewById(R.id.txtTankLength);
		txtTableVolume=(EditText) findViewById(R.id.txtTableVolume);
		scTableOrDimensions=(ToggleButton) findViewById(R.id.scTableOrDimensions);
		scMetricImperial=(ToggleButton) findViewById(R.id.scMetricImperial);
		lblWarning=(TextView) findViewById(R.id.lblWarning);
		lblWedgeVolume=(TextView) findViewById(R.id.lblWedgeVolume);
		txtWedgeVolume=(EditText) findViewById(R.id.txtWedgeVolume);
		lblTableVolume=(TextView) findViewById(R.id.lblTableVolume);
		txtWedgeLength=(EditText) findViewById(R.id.txtWedgeLength);
		lblWedgeLength=(TextView) findViewById(R.id.lblWedgeLength);
		lblMetricOrImperial=(TextView) findViewById(R.id.lblMetricOrImperial);
		layoutTableVolume=(LinearLayout) findViewById(R.id.layoutTableVolume);

		// A single watcher instance serves all eight inputs, so an edit in any field leads to a
		// full recalculation.
		TextWatcher fieldValidatorTextWatcher=new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				onMyTextChanged(s, start, before, count);
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
		};

		// Watchers are attached before the saved values are restored below, so each restoring
		// setText already triggers calculateWedge.
		txtDistABH.addTextChangedListener(fieldValidatorTextWatcher);
		txtLBP.addTextChangedListener(fieldValidatorTextWatcher);
		txtTrim.addTextChangedListener(fieldValidatorTextWatcher);
		txtDip.addTextChangedListener(fieldValidatorTextWatcher);
		txtRefHeight.addTextChangedListener(fieldValidatorTextWatcher);
		txtTankWidth.addTextChangedListener(fieldValidatorTextWatcher);
		txtTankLength.addTextChangedListener(fieldValidatorTextWatcher);
		txtTableVolume.addTextChangedListener(fieldValidatorTextWatcher);

		scTableOrDimensions.setOnClickListener(this);
		scMetricImperial.setOnClickListener(this);

		// Sets the initial metric, dimensions-only state; the saved settings read further down
		// overwrite it.
		txtTableVolume.setEnabled(false);
		scTableOrDimensions.setChecked(false);
		scMetricImperial.setChecked(true);
		lblTableVolume.setText("Table Volume(M\u00b3)");
		lblWedgeVolume.setText("Wedge Volume(M\u00b3)");
		lblWedgeLength.setText("Wedge Length(Mtr)");
		txtDistABH.setHint("meters");
		txtLBP.setHint("meters");
		txtTrim.setHint("meters");
		txtDip.setHint("cmtrs");
		txtRefHeight.setHint("meters");
		txtTankWidth.setHint("meters");
		txtTankLength.setHint("meters");
		txtTableVolume.setHint("M\u00b3");

		//Load values of last session.
		SharedPreferences myPredefValues=PreferenceManager.getDefaultSharedPreferences(myContext);
		
		//Allows digits and a single decimal separator per typed character
		filter=new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Only sources shorter than two characters, such as single typed keys, are
				// checked; longer sources such as pasted text or restored values pass unchanged. A
				// digit, comma or dot is kept and anything else is replaced by nothing, and
				// separators already in the field are not counted.
				if (source.length()<2)
				{ 
					for (int i = start; i < end; i++)
					{ 
						if (source.charAt(i) == ',')
						{ 
							return ",";
						}
						if (source.charAt(i) == '.')
						{ 
							return ".";
						}
						if(!Character.isDigit(source.charAt(i)))
						{
							return "";
						} 
					} 
				}
				// Returning null makes Android accept the source as it is.
				return null; 
			}
		}; 
		txtDistABH.setFilters(new InputFilter[] { filter });
		txtLBP.setFilters(new InputFilter[] { filter });
		txtTrim.setFilters(new InputFilter[] { filter });
		txtRefHeight.setFilters(new InputFilter[] { filter });
		txtTankWidth.setFilters(new InputFilter[] { filter });
		txtTankLength.setFilters(new InputFilter[] { filter });
		txtDip.setFilters(new InputFilter[] { filter });
		// The restored unit (flag, labels, hints and input types) is applied while the fields are
		// still empty, so nothing is converted.
		boolean SavedValueUseMetric=myPredefValues.getBoolean("useMetric", true);
		// UseMetricOrImperialUnits reads isChecked, so the toggle has to be set before the call.
		scMetricImperial.setChecked(SavedValueUseMetric);
		UseMetricOrImperialUnits();
		
		// Until UseTableVolume is restored below, the recalculations fired by these setText calls
		// use whatever value the static flag kept from earlier in the process.
		String SavedValue_txtDistABH=myPredefValues.getString("txtDistABH", "");
		txtDistABH.setText(SavedValue_txtDistABH+"");
		String SavedValue_txtLBP=myPredefValues.getString("txtLBP", "");
		txtLBP.setText(SavedValue_txtLBP+"");
		String SavedValue_txtTrim=myPredefValues.getString("txtTrim", "");
		txtTrim.setText(SavedValue_txtTrim+"");
		String SavedValue_txtDip=myPredefValues.getString("txtDip", "");
		txtDip.setText(SavedValue_txtDip+"");
		String SavedValue_txtRefHeight=myPredefValues.getString("txtRefHeight", "");
		txtRefHeight.setText(SavedValue_txtRefHeight+"");
		String SavedValue_txtTankWidth=myPredefValues.getString("txtTankWidth", "");
		txtTankWidth.setText(SavedValue_txtTankWidth+"");
		String SavedValue_txtTankLength=myPredefValues.getString("txtTankLength", "");
		txtTankLength.setText(SavedValue_txtTankLength+"");
		String SavedValue_txtTableVolume=myPredefValues.getString("txtTableVolume", "");
		txtTableVolume.setText(SavedValue_txtTableVolume+"");

		// setChecked does not fire onClick, so the static flag is set directly.
		boolean SavedValueUseTableValue=myPredefValues.getBoolean("useTableVolume", false);
		UseTableVolume=SavedValueUseTableValue;
		scTableOrDimensions.setChecked(SavedValueUseTableValue);
		// Shows or hides the table volume row for the restored mode and recalculates once more
		// with the correct flag.
		UseTableVolumeYNo();
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
	/**
	 * Insertions and deletions trigger a recalculation, so clearing a field blanks the outputs.
	 */
	public void onMyTextChanged(CharSequence s, int start, int before, int count)
	{
		// count is the number of characters inserted and before the number removed, so typing and
		// deleting both recalc; a field emptied this way blanks the outputs through
		// calculateWedge's empty-input check.
		if(count>=1 || before>=1)
		{
			if(s.equals("")){  //Do nothing if there is no text...
			}
			else
			{
				calculateWedge();
			}
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.wedgemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		
		switch (item.getItemId())
		{
		// Clearing each field fires the watcher, so the outputs are blanked too.
		case R.id.clearall:
			clearAllTextFields();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void clearAllTextFields()
	{
		txtDistABH.setText("");
		txtLBP.setText("");
		txtTrim.setText("");
		txtRefHeight.setText("");
		txtTankWidth.setText("");
		txtTankLength.setText("");
		txtDip.setText("");
		txtTableVolume.setText("");
	}
	
	@Override
	public void onBackPressed()
	{
		//Save variables
		SharedPreferences PredefValues=PreferenceManager.getDefaultSharedPreferences(myContext);
		PredefValues.edit().putString("my_pref", "my_value").commit();
		// All values go into one editor and are committed together. Within this class this is the
		// only place they are written, so leaving the screen other than by Back keeps the
		// previously saved set.
		SharedPreferences.Editor PredefValuesEditor=PredefValues.edit();
		PredefValuesEditor.putString("txtDistABH", txtDistABH.getText().toString());
		PredefValuesEditor.putString("txtLBP", txtLBP.getText().toString());
		PredefValuesEditor.putString("txtTrim", txtTrim.getText().toString());
		PredefValuesEditor.putString("txtDip", txtDip.getText().toString());
		PredefValuesEditor.putString("txtRefHeight", txtRefHeight.getText().toString());
		PredefValuesEditor.putString("txtTankWidth", txtTankWidth.getText().toString());
		PredefValuesEditor.putString("txtTankLength", txtTankLength.getText().toString());
		PredefValuesEditor.putString("txtTableVolume", txtTableVolume.getText().toString());
		// The static flags are stored rather than the toggles; onCreate and every toggle click set
		// the flags from the toggles, so the two agree.
		PredefValuesEditor.putBoolean("useMetric", UseMetricUnits);
		PredefValuesEditor.putBoolean("useTableVolume", UseTableVolume);
		PredefValuesEditor.commit();

		super.onBackPressed(); //call base
	}
	
	@Override
	public void onClick(View v)
	{
		// A ToggleButton has already flipped its checked state when onClick runs, so the called
		// methods read the new state.
		int i=v.getId();		
		switch(i)
		{
		case R.id.scMetricImperial:
			UseMetricOrImperialUnits();
			break;
		case R.id.scTableOrDimensions:
			UseTableVolumeYNo();
			break;
		default:
			break;
		} 
	} 

	public void calculateWedge()
	{
		double distABH;
		double trim;
		double wedgeLength;
		double wedgeFactor;
		double wedgeVolume;
		double dip;
		double LBP;
		double refHeight;
		double tankWidth;
		double tankLength;
		double tableVolume=0;

		// Table volume is not required here; in table mode an empty table volume becomes zero and
		// yields a zero wedge volume.
		if(txtDistABH.getText().toString().equals("")
			||txtTankWidth.getText().toString().equals("")
			||txtLBP.getText().toString().equals("")
			||txtTrim.getText().toString().equals("")
			||txtDip.getText().toString().equals("")
			||txtRefHeight.getText().toString().equals("")
			||txtTankLength.getText().toString().equals(""))
		{
			lblWarning.setText("");
			txtWedgeVolume.setText("");
			txtWedgeLength.setText("");
			return;
		}
		
		//Use metric measurements as reference units when formula is applied.
		try
		{
			// Decimal commas are turned into dots before parsing, because values formatted with
			// the default locale elsewhere in this class may contain commas.
			if(UseMetricUnits) //If we're using metric units
			{
				distABH=Double.valueOf(txtDistABH.getText().toString().replace(",","."));
				tankWidth=Double.valueOf(txtTankWidth.getText().toString().replace(",","."));
				LBP=Double.valueOf(txtLBP.getText().toString().replace(",","."));
				trim=Double.valueOf(txtTrim.getText().toString().replace(",","."));
				// Metric dip is entered in centimetres, hence the division by 100; for example 10
				// becomes 0.1 m.
				dip=Double.valueOf(txtDip.getText().toString().replace(",","."))/100;
				refHeight=Double.valueOf(txtRefHeight.getText().toString().replace(",","."));
				tankLength=Double.valueOf(txtTankLength.getText().toString().replace(",","."));
				if(!txtTableVolume.getText().toString().equals(""))
				{
					tableVolume=Double.valueOf(txtTableVolume.getText().toString().replace(",","."));
				}
				else
				{
					if(txtTableVolume.getText().toString().equals(""))
					{
						tableVolume=0;
					}
				}
			}
			else  //If we're using imperial units
			{
				// Each imperial field goes through QuantityCalculations.changeFeetToMtrs before
				// parsing, and dip is handled the same way as the other lengths.
				distABH=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtDistABH.getText().toString()).replace(",","."));
				tankWidth=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTankWidth.getText().toString()).replace(",","."));
				LBP=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtLBP.getText().toString()).replace(",","."));
				trim=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTrim.getText().toString()).replace(",","."));
				dip=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtDip.getText().toString()).replace(",","."));
				refHeight=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtRefHeight.getText().toString()).replace(",","."));
				tankLength=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTankLength.getText().toString()).replace(",","."));
				if(!txtTableVolume.getText().toString().equals(""))
				{
					// Barrels become cubic metres through convertImperialStringToM3, which maps
					// empty or unparsable text to 0.
					tableVolume=convertImperialStringToM3(txtTableVolume.getText().toString().replace(",","."));
				}
				else
				{
					if(txtTableVolume.getText().toString().equals(""))
					{
						tableVolume=0;
					}
				}
			}

			//Wedge factor and wedge length decide whether the wedge formula applies.
            wedgeFactor=((dip+trim/LBP*(distABH-refHeight*trim/LBP))) *(LBP/(2*trim*tankLength));
            // Both values use the trim-corrected sounding dip + trim/LBP*(distABH -
            // refHeight*trim/LBP). wedgeLength is that sounding times LBP/trim, and wedgeFactor
            // equals wedgeLength/(2*tankLength). Example: distABH 10, LBP 100, trim 2, dip 10 cm,
            // refHeight 5 and tankLength 20 give a sounding of 0.298, wedgeLength 14.9 and
            // wedgeFactor 0.3725.
            wedgeLength=((dip+(distABH-refHeight*trim/LBP)*trim/LBP))*LBP/trim;
		}
		catch(Exception ex)
		{
			// A parse failure in any input blanks both outputs and leaves the warning text as it
			// was.
			txtWedgeVolume.setText("");
			txtWedgeLength.setText("");
			return;
		} 

		
		if(!UseTableVolume)
		{
			// With a positive tankLength, a wedgeFactor above 0.5 means wedgeLength is above
			// tankLength, so the second test adds only the case of equality. A zero trim with a
			// positive sounding makes both values infinite, which lands here.
			if((wedgeFactor>.5) || (wedgeLength>=tankLength))
			{
				try
				{
					lblWarning.setText("Wedge formula not applicable");
					lblWarning.setTextColor(Color.rgb(255,0,0));  //Red
					txtWedgeVolume.setText("");
					txtWedgeLength.setText("");
					return;
				}
				catch(Exception ex){
					txtWedgeVolume.setText("");
					txtWedgeLength.setText("");
					return;
				}
			}
			else if((wedgeFactor<=.5) && (wedgeLength<tankLength))
			{
				try
				{ //Regular Wedge Volume Calculation method here...
					// Computes tankWidth × sounding² × LBP/(2×trim). With the example above and
					// tankWidth 10 this gives 10 × 0.298² × 25 = 22.201, shown as 22.201 and
					// 14.90.
					wedgeVolume=tankWidth*((dip+(distABH-refHeight*trim/LBP)*trim/LBP))
								*((dip+(distABH-refHeight*trim/LBP)*trim/LBP))*LBP/(2*trim);

					lblWarning.setText("Wedge formula is applicable");
					lblWarning.setTextColor(Color.rgb(0,255,255)); //Cyan

					if (UseMetricUnits){
						txtWedgeVolume.setText(String.format(Locale.getDefault(), "%1.3f",wedgeVolume));
						txtWedgeLength.setText(String.format(Locale.getDefault(), "%1.2f",wedgeLength));
						return;
					}

					if(!(UseMetricUnits))
					{
						// Dividing cubic metres by 0.1589872949 gives barrels, and dividing metres
						// by 0.3048 gives decimal feet; 14.9 m becomes 48.88 ft, shown as "48,
						// 10.6".
						txtWedgeVolume.setText( String.format(Locale.getDefault(),"%1.2f",wedgeVolume/0.1589872949));
						String[] tempString=convertDecimalFeetToStringFtInches(wedgeLength/0.3048);
						tempString[0]=tempString[0]+(", ");
						tempString[1]=tempString[1].replace(",",".");
						tempString[0]+=tempString[1];
						txtWedgeLength.setText(tempString[0]);  //add ft and inch string into output textbox
						return;
					}
				}
				catch(Exception ex)
				{
					txtWedgeVolume.setText("");
					txtWedgeLength.setText("");
					return;
				}
			}
			else //non-numeric results leave the output untouched
			{
				// Reached only when both comparisons are false, which happens when wedgeFactor or
				// wedgeLength is NaN, for example when trim and the sounding are both zero. The
				// outputs keep their previous text.
				return;
			} //End else
		} //end: if using only Dimensions (not Tables)
		else
		{
			try
			{
				// Uses the same applicability test as the dimensions branch. This branch has no
				// NaN case, so NaN results fall through and leave the outputs unchanged.
				if((wedgeFactor>.5) || (wedgeLength>=tankLength))
				{
					lblWarning.setText("Wedge formula not applicable");
					lblWarning.setTextColor(Color.rgb(255,0,0)); //Red
					txtWedgeVolume.setText("");
					txtWedgeLength.setText("");
					return;
				}
				else if((wedgeFactor<=.5) && (wedgeLength<tankLength))
				{
					//Wedge Tables Wedge Volume Calculation method here...
					wedgeVolume=(((dip+trim/LBP*(distABH-refHeight*trim/LBP)))*tableVolume) /
								((trim*tankLength)/LBP);

					// The volume above scales tableVolume by the sounding divided by
					// trim*tankLength/LBP. With sounding 0.298, tableVolume 50, trim 2, tankLength
					// 20 and LBP 100 it is 14.9/0.4 = 37.25.
					lblWarning.setText("Wedge formula is applicable");
					lblWarning.setTextColor(Color.rgb(0,255,255));  //Cyan

					if(UseMetricUnits)
					{
						txtWedgeVolume.setText(String.format(Locale.getDefault(), "%1.3f",wedgeVolume));
						txtWedgeLength.setText(String.format(Locale.getDefault(), "%1.2f",wedgeLength));
						return;
					}

					if(!UseMetricUnits)
					{
						txtWedgeVolume.setText(String.format(Locale.getDefault(), "%1.2f",((wedgeVolume/0.1589872949)))); //convert to bbls
						// Uses the same feet-inches rendering as the dimensions branch; the inch
						// part is already formatted with a US locale, so it is used without a
						// comma replacement.
						String[] tempString=convertDecimalFeetToStringFtInches(wedgeLength/0.3048);
						tempString[0]=tempString[0]+(", ");				//Here we set the ft value and add (", ") to set up for inch value
						tempString[0]+=tempString[1];					//Here we add the inch value
						txtWedgeLength.setText(tempString[0]);
						return;
					}
				} //end else if((wedgeFactor<=.5) && (wedgeLength<tankLength))
			}
			catch(Exception ex)
			{
				txtWedgeVolume.setText("");
				txtWedgeLength.setText("");
				return;
			}
		}
	} //end calculateWedge()
	
	public void UseTableVolumeYNo()
	{
		// Besides the flag and the row visibility, the focus chain from tank length leads to the
		// table volume field only while that field is visible.
		if(!scTableOrDimensions.isChecked())
		{
			UseTableVolume=false;
			txtTableVolume.setEnabled(false);  //Disable value from table.
			layoutTableVolume.setVisibility(View.GONE);
			txtTankLength.setNextFocusDownId(R.id.lblWarning);
		}
		else
		{
			UseTableVolume=true;
			txtTableVolume.setEnabled(true);  //enable value from table.
			layoutTableVolume.setVisibility(View.VISIBLE);
			txtTankLength.setNextFocusDownId(R.id.txtTableVolume);
		}
		calculateWedge();
	}


	public void UseMetricOrImperialUnits()
	{
		// The flag is set before the fields are converted, so the recalculations the watcher fires
		// during conversion already parse in the new unit. The final calculateWedge settles the
		// outputs once every field is converted.
		if(scMetricImperial.isChecked())
		{
			UseMetricUnits=true;
			lblTableVolume.setText("Table Volume(M\u00b3)");
			lblWedgeVolume.setText("Wedge Volume(M\u00b3)");
			lblWedgeLength.setText("Wedge Length(Mtr)");
			txtDistABH.setHint("meters");
			txtLBP.setHint("meters");
			txtTrim.setHint("meters");
			txtDip.setHint("cmtrs");
			txtRefHeight.setHint("meters");
			txtTankWidth.setHint("meters");
			txtTankLength.setHint("meters");
			txtTableVolume.setHint("M\u00b3");
			
			txtWedgeVolume.setHint("M\u00b3");
			txtWedgeLength.setHint("meters");
			// Metric length fields take decimal numbers. Neither branch changes the table volume
			// field's input type.
			txtDistABH.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtLBP.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtTrim.setInputType(InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtDip.setInputType(InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtRefHeight.setInputType(InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtTankLength.setInputType(InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtTankWidth.setInputType(InputType.TYPE_CLASS_NUMBER | 
					InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			convertAllValuesToMetric();
		}
		else
		{
			UseMetricUnits=false;
			lblTableVolume.setText("Table Volume(Bbls)");
			lblWedgeVolume.setText("Wedge Volume(Bbls)");
			lblWedgeLength.setText("Wedge Length(Ft,ins)");
			txtDistABH.setHint("Ft,ins");
			txtLBP.setHint("Ft,ins");
			txtTrim.setHint("Ft,ins");
			txtDip.setHint("Ft,ins");
			txtRefHeight.setHint("Ft,ins");
			txtTankWidth.setHint("Ft,ins");
			txtTankLength.setHint("Ft,ins");
			txtTableVolume.setHint("Bbls");
			
			txtWedgeVolume.setHint("Bbls");
			txtWedgeLength.setHint("Ft,ins");
			txtDistABH.setInputType(8224);
			txtLBP.setInputType(8224);
			txtTrim.setInputType(8224);
			txtDip.setInputType(8224);
			txtRefHeight.setInputType(8224);
			txtTankWidth.setInputType(8224);
			txtTankLength.setInputType(8224);
			
			convertAllValuesToImperial();
		}
		calculateWedge();
	}
	public void convertAllValuesToMetric()
	{
		// Each non-empty length is passed through QuantityCalculations.changeFeetToMtrs, parsed
		// and rewritten with two decimals. None of these parses sits in a try block, so a failure
		// propagates to the caller.
		if(!txtDistABH.getText().toString().equals(""))
		{
			double tempDouble= Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtDistABH.getText().toString()).replace(",","."));
			txtDistABH.setText( String.format(Locale.getDefault(), "%1.2f",tempDouble));
		}
		if(!txtLBP.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtLBP.getText().toString()).replace(",","."));
			txtLBP.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));			
		}
		if(!txtTrim.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTrim.getText().toString()).replace(",","."));
			txtTrim.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));			
		}
		if(!txtDip.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtDip.getText().toString()).replace(",","."));
			// Dip comes back in metres but is shown in centimetres in metric mode, so it is
			// multiplied by 100 and kept to one decimal.
			tempDouble*=100;
			txtDip.setText(String.format(Locale.getDefault(), "%1.1f",tempDouble));			
		}
		if(!txtRefHeight.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtRefHeight.getText().toString()).replace(",","."));
			txtRefHeight.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));			
		}
		if(!txtTankWidth.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTankWidth.getText().toString()).replace(",","."));
			txtTankWidth.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));			
		}
		if(!txtTankLength.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(QuantityCalculations.changeFeetToMtrs(txtTankLength.getText().toString()).replace(",","."));
			txtTankLength.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));			
		}
		if(!txtTableVolume.getText().toString().equals(""))
		{
			double tempDouble=Double.valueOf(txtTableVolume.getText().toString().replace(",","."));
			// Dividing barrels by 6.28981 gives cubic metres; for example 629 becomes 100.00.
			tempDouble/=6.28981;  //convert barrels to cubic meters
			txtTableVolume.setText(String.format(Locale.getDefault(), "%1.2f",tempDouble));
		}
		calculateWedge();
	}


	public void convertAllValuesToImperial()
	{
		if(!txtDistABH.getText().toString().equals(""))
		{
			// Lengths are rewritten by QuantityCalculations.changeMtrsToFeet directly from the
			// field text.
			txtDistABH.setText(QuantityCalculations.changeMtrsToFeet(txtDistABH.getText().toString()));
		}
		if(!txtLBP.getText().toString().equals(""))
		{
			txtLBP.setText(QuantityCalculations.changeMtrsToFeet(txtLBP.getText().toString()));
		}
		if(!txtTrim.getText().toString().equals(""))
		{
			txtTrim.setText(QuantityCalculations.changeMtrsToFeet(txtTrim.getText().toString()));
		}
		if(!txtDip.getText().toString().equals(""))
		{
			try
			{
				// Dip is held in centimetres, so it is turned into metres and formatted with a US
				// locale so the converter receives a dot separator; for example 10 becomes 0.100.
				// A parse failure empties the field.
				double tempDouble=Double.valueOf(txtDip.getText().toString().replace(",","."));
				tempDouble/=100;
				txtDip.setText(QuantityCalculations.changeMtrsToFeet(String.format(Locale.US, "%1.3f",tempDouble)));
			}
			catch(Exception ex)
			{
				txtDip.setText("");
			}
		}
		if(!txtRefHeight.getText().toString().equals(""))
		{
			txtRefHeight.setText(QuantityCalculations.changeMtrsToFeet(txtRefHeight.getText().toString()));
		}
		if(!txtTankWidth.getText().toString().equals(""))
		{
			txtTankWidth.setText(QuantityCalculations.changeMtrsToFeet(txtTankWidth.getText().toString()));
		}
		if(!txtTankLength.getText().toString().equals(""))
		{
			txtTankLength.setText(QuantityCalculations.changeMtrsToFeet(txtTankLength.getText().toString()));
		}
		if(!txtTableVolume.getText().toString().equals(""))
		{
			try
			{
				double tempValue=Double.valueOf(txtTableVolume.getText().toString().replace(",","."));
				// For example, 100 m³ becomes 628.98 bbl. A parse failure empties the field.
				tempValue/=0.1589872949; //convert cubic meters to barrels
				txtTableVolume.setText(String.format(Locale.getDefault(), "%1.2f",tempValue));
			}
			catch(Exception ex)
			{
				txtTableVolume.setText("");
			}
		}
		calculateWedge();
	}

	public double convertImperialStringToM3(String strBbls)
	{
		double returnDouble=0;
		try
		{
			// Empty text, a zero value or unparsable text all return 0. Otherwise barrels are
			// multiplied by 0.1589872949, so 100 gives 15.89872949 m³.
			if(strBbls.equals(""))
			{
				return 0;
			}
			returnDouble=Double.valueOf(strBbls.replace(",","."));
			if(returnDouble==0)
			{
				return 0;
			}
			returnDouble=Double.valueOf(strBbls.replace(",","."));
			returnDouble*=0.1589872949;  //convert from bbls to m3
		}
		catch(Exception ex)
		{
			return returnDouble=0;
		}
		return returnDouble;
	}

	public String[] convertDecimalFeetToStringFtInches(double decimalFeet)
	{
		//this returns ft,inches from in Decimal Feet provided as parameter.
		String[] tempStringArray=new String[2];

		// An exact zero returns "0" for both feet and inches without formatting.
		if(decimalFeet==0){
			tempStringArray[0]="0";
			tempStringArray[1]="0";
			return tempStringArray;
		}

		// The cast truncates toward zero: 48.8845 gives "48" and "10.6", and -1.5 gives "-1" and
		// "-6.0". Feet are formatted in the default locale and inches in a US locale with one
		// decimal.
		int intFt=(int) decimalFeet;
		double fractionOfFoot=Double.valueOf(decimalFeet-intFt);

		tempStringArray[0]=String.format(Locale.getDefault(), "%1d",intFt);
		tempStringArray[1]=String.format(Locale.US, "%1.1f",12*fractionOfFoot);
		return tempStringArray;
	}
}
