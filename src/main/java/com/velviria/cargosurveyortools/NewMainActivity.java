/*
 * Shows a tank layout screen where a spinner picks one of six wing and centre tank configurations,
 * enabling the matching tank, slop and line buttons, and each enabled button opens a detail screen
 * for that tank of the current ship. The current ship name moves through the ShipName field and
 * the tag on Button01P. Results from the open and create screens set it, and choosing a
 * configuration whose tank count differs from the loaded ship's clears it. A static SQLiteDatabase
 * on Ships.db is opened in onCreate, reopened on demand, and closed in finish and after a table is
 * loaded. Creating a ship lists the existing ship tables, checks the typed name against them, and
 * reports problems through local broadcasts that are received only between onResume and onPause.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick method handles every button by its view id.
 */
public class NewMainActivity extends Activity implements View.OnClickListener {

	    /**
	     * Request codes passed to startActivityForResult, some also sent as a "requestCode" extra;
	     * onActivityResult never checks them and acts only on the extras in the returned Intent.
	     */
	    final static int REQUEST_CODE_RADAR = 20,
	    REQUEST_CODE_SAVE_CREATE = 21,
	    REQUEST_CODE_OPEN = 22;
	    
	   /**
	    * Static, so every instance of the activity shares it; openAndQueryDatabase and
	    * onActivityResult reopen it when it has been closed by finish, onActivityResult or
	    * CreateDBFileFromAssets.
	    */
	   static SQLiteDatabase database;
	    
	    static String  dbName = "Ships.db";
	    /**
	     * Spinner entries: index 0 is the prompt and indexes 1 to 6 are the cases handled in
	     * CenterTanksListener and onActivityResult, so reordering this array means changing both
	     * switches.
	     */
	    static String [] AllTanks =  { "Select tank configuration", "5W", "5W + 5C", "6W", "6W + 6C", "7W", "7W + 7C" };
		/**
		 * Tank count of the ship last loaded, as a string, set from a returned result or by
		 * LoadTable; CenterTanksListener compares it with NumberOfTanks to decide whether the
		 * loaded ship still fits the chosen configuration.
		 */
		String NoOfTanks = "";
		/**
		 * Tank count of the selected configuration, overwritten by CenterTanksListener and sent to
		 * CreateNewDBActivity when a ship is created.
		 */
		String NumberOfTanks = "12";
		/**
		 * Name of the current ship table, mirrored in Button01P's tag; an empty value means no
		 * ship is loaded, which the options menu and the create dialog test for.
		 */
		String ShipName = "";
		/**
		 * Configuration label sent to CreateNewDBActivity; it is set from the spinner text or from
		 * a loaded ship's tank count.
		 */
		String TankConfig = "5W";
		/**
		 * Ship names found by openAndQueryDatabase, without their UTS suffix; static and shared,
		 * and refilled before each create dialog opens.
		 */
		static ArrayList<String> results = new ArrayList<String>();
		Button buttonCreateNewdB;
		Button buttonOpenDB;
		Button Button01P;
		Button Button02P;
		Button Button03P;
		Button Button04P;
		Button Button05P;
		Button Button06P;
		Button Button07P;
		Button ButtonSlP;
		Button Button01S;
		Button Button02S;
		Button Button03S;
		Button Button04S;
		Button Button05S;
		Button Button06S;
		Button Button07S;
		Button ButtonSlS;
		Button Button01C;
		Button Button02C;
		Button Button03C;
		Button Button04C;
		Button Button05C;
		Button Button06C;
		Button Button07C;
		Button ButtonL1;
		Button ButtonL2;
		Button ButtonL3;
		/**
		 * Read from the default shared preferences in onCreate and onResume; when true, choosing a
		 * configuration shows a toast.
		 */
		boolean showNotifications=false;
		
		
	    
		 @Override
		public void onCreate(Bundle savedInstanceState) 
		    {	        
		    	super.onCreate(savedInstanceState);
		    	setContentView(R.layout.tankconfigfragment);
		    	
		    	// Every button must be looked up before HideAllTanks runs, because that method
		    	// touches all of them.
		    	buttonOpenDB = (Button) findViewById(R.id.buttonOpenDB);
				buttonOpenDB.setOnClickListener(this);
				buttonCreateNewdB = (Button) findViewById(R.id.buttonCreateNewdB);
				buttonCreateNewdB.setOnClickListener(this);
				// Creating stays disabled until a configuration is chosen; CenterTanksListener
				// enables it for spinner positions 1 to 6 and disables it again at position 0.
				buttonCreateNewdB.setEnabled(false);
				
				Button01P = (Button) findViewById(R.id.Button01P);
				Button01P.setOnClickListener(this);
				Button02P = (Button) findViewById(R.id.Button02P);
				Button02P.setOnClickListener(this);
				Button03P = (Button) findViewById(R.id.Button03P);
				Button03P.setOnClickListener(this);
				Button04P = (Button) findViewById(R.id.Button04P);
				Button04P.setOnClickListener(this);
				Button05P = (Button) findViewById(R.id.Button05P);
				Button05P.setOnClickListener(this);
				Button06P = (Button) findViewById(R.id.Button06P);
				Button06P.setOnClickListener(this);
				Button07P = (Button) findViewById(R.id.Button07P);
				Button07P.setOnClickListener(this);
				ButtonSlP= (Button) findViewById(R.id.ButtonSlP);
				ButtonSlP.setOnClickListener(this);
				
				Button01S = (Button) findViewById(R.id.Button01S);
				Button01S.setOnClickListener(this);
				Button02S = (Button) findViewById(R.id.Button02S);
				Button02S.setOnClickListener(this);
				Button03S = (Button) findViewById(R.id.Button03S);
				Button03S.setOnClickListener(this);
				Button04S = (Button) findViewById(R.id.Button04S);
				Button04S.setOnClickListener(this);
				Button05S = (Button) findViewById(R.id.Button05S);
				Button05S.setOnClickListener(this);
				Button06S = (Button) findViewById(R.id.Button06S);
				Button06S.setOnClickListener(this);
				Button07S = (Button) findViewById(R.id.Button07S);
				Button07S.setOnClickListener(this);
				ButtonSlS= (Button) findViewById(R.id.ButtonSlS);
				ButtonSlS.setOnClickListener(this);
				
				Button01C = (Button) findViewById(R.id.Button01C);
				Button01C.setOnClickListener(this);
				Button02C = (Button) findViewById(R.id.Button02C);
				Button02C.setOnClickListener(this);
				Button03C = (Button) findViewById(R.id.Button03C);
				Button03C.setOnClickListener(this);
				Button04C = (Button) findViewById(R.id.Button04C);
				Button04C.setOnClickListener(this);
				Button05C = (Button) findViewById(R.id.Button05C);
				Button05C.setOnClickListener(this);
				Button06C = (Button) findViewById(R.id.Button06C);
				Button06C.setOnClickListener(this);
				Button07C = (Button) findViewById(R.id.Button07C);
				Button07C.setOnClickListener(this);
				
				ButtonL1 = (Button) findViewById(R.id.ButtonL1);
				ButtonL2 = (Button) findViewById(R.id.ButtonL2);
				ButtonL3 = (Button) findViewById(R.id.ButtonL3);
				
				ButtonL1.setOnClickListener(this);
				ButtonL2.setOnClickListener(this);
				ButtonL3.setOnClickListener(this);
				

				Spinner CenterTanks = (Spinner) findViewById(R.id.spinCentertanks);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, AllTanks);
				adapter.setDropDownViewResource(R.layout.spinner_selector);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				CenterTanks.setAdapter(adapter);

				// The listener does the enabling work, so the button state below depends on which
				// position the spinner settles on.
				CenterTanks.setOnItemSelectedListener(new CenterTanksListener()); // setup item listener for spinner

				int spinnerPosition = adapter.getPosition(NoOfTanks);
				
				// Starts with every tank button disabled; the spinner listener then enables the
				// set for the chosen configuration.
				HideAllTanks();
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			     showNotifications =prefs.getBoolean("showNotifications", false);


				CenterTanks.setSelection(spinnerPosition); 
			    // The database must be open before openOrCreateApiDensConvTable runs, because that
			    // method executes its create and count statements on this handle.
			    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);  
			    openOrCreateApiDensConvTable();
			    
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		    }
		 
		 /**
		  * Closes the shared database before the activity goes away; other methods reopen it on
		  * demand, so a closed handle is an expected state.
		  */
		 @Override
	    public void finish (){
	    	
	    	
			   if (database!=null){
			    	database.close();
			    }
	    	
	    	super.finish();
	    	
	    }

		 
		 /**
		  * Handles every button by view id. Each tank, slop and line button starts
		  * TankDetailsClass with its tank code (1P to 7P, 1S to 7S, 1C to 7C, SlP, SlS, L1 to L3)
		  * and the current ship name; the other two buttons open an existing ship or create a new
		  * one.
		  */
		 @Override
		public void onClick(View v) 
		    { 
				// ShipName is refreshed from Button01P's tag on every click; if the tag was never
				// set, toString throws, the exception is ignored and ShipName keeps its previous
				// value.
				try{ShipName = Button01P.getTag().toString();}
				catch (Exception e){}
				
					switch (v.getId()) 
					{
				
						case R.id.Button01P:
							// The code is a tank number followed by P or S for the two wing sides,
							// or by C for centre; TankDetailsClass receives it under "Tank".
							Intent i = new Intent(this, TankDetailsClass.class);
							i.putExtra("Tank", "1P");
							i.putExtra("ShipName", ShipName);
							startActivityForResult(i, REQUEST_CODE_RADAR);
							
							break;
						case R.id.Button02P:
							Intent i2 = new Intent(this, TankDetailsClass.class);
							i2.putExtra("Tank", "2P");
							i2.putExtra("ShipName", ShipName);
							startActivityForResult(i2, REQUEST_CODE_RADAR);
							break;
						case R.id.Button03P:
							Intent i3 = new Intent(this, TankDetailsClass.class);
							i3.putExtra("Tank", "3P");
							i3.putExtra("ShipName", ShipName);
							startActivityForResult(i3, REQUEST_CODE_RADAR);
							break;
						case R.id.Button04P:
							Intent i4 = new Intent(this, TankDetailsClass.class);
							i4.putExtra("Tank", "4P");
							i4.putExtra("ShipName", ShipName);
							startActivityForResult(i4, REQUEST_CODE_RADAR);
							break;
						case R.id.Button05P:
							Intent i5 = new Intent(this, TankDetailsClass.class);
							i5.putExtra("Tank", "5P");
							i5.putExtra("ShipName", ShipName);
							startActivityForResult(i5, REQUEST_CODE_RADAR);
							break;
						case R.id.Button06P:
							Intent i6 = new Intent(this, TankDetailsClass.class);
							i6.putExtra("Tank", "6P");
							i6.putExtra("ShipName", ShipName);
							startActivityForResult(i6, REQUEST_CODE_RADAR);
							break;
							
							case R.id.Button07P:
								Intent i7P = new Intent(this, TankDetailsClass.class);
								i7P.putExtra("Tank", "7P");
								i7P.putExtra("ShipName", ShipName);
								startActivityForResult(i7P, REQUEST_CODE_RADAR);
								break;
								
								
								case R.id.Button01S:
									Intent i1S = new Intent(this, TankDetailsClass.class);
									i1S.putExtra("Tank", "1S");
									i1S.putExtra("ShipName", ShipName);
									startActivityForResult(i1S, REQUEST_CODE_RADAR);
								 break;
								case R.id.Button02S:
									Intent i2S = new Intent(this, TankDetailsClass.class);
									i2S.putExtra("Tank", "2S");
									i2S.putExtra("ShipName", ShipName);
									startActivityForResult(i2S, REQUEST_CODE_RADAR);
									break;
								case R.id.Button03S:
									Intent i3S = new Intent(this, TankDetailsClass.class);
									i3S.putExtra("Tank", "3S");
									i3S.putExtra("ShipName", ShipName);
									startActivityForResult(i3S, REQUEST_CODE_RADAR);
									break;
								case R.id.Button04S:
									Intent i4S = new Intent(this, TankDetailsClass.class);
									i4S.putExtra("Tank", "4S");
									i4S.putExtra("ShipName", ShipName);
									startActivityForResult(i4S, REQUEST_CODE_RADAR);
									break;
								case R.id.Button05S:
									Intent i5S = new Intent(this, TankDetailsClass.class);
									i5S.putExtra("Tank", "5S");
									i5S.putExtra("ShipName", ShipName);
									startActivityForResult(i5S, REQUEST_CODE_RADAR);
									break;
								case R.id.Button06S:
									Intent i6S = new Intent(this, TankDetailsClass.class);
									i6S.putExtra("Tank", "6S");
									i6S.putExtra("ShipName", ShipName);
									startActivityForResult(i6S, REQUEST_CODE_RADAR);
									break;
									
									case R.id.Button07S:
										Intent i7S = new Intent(this, TankDetailsClass.class);
										i7S.putExtra("Tank", "7S");
										i7S.putExtra("ShipName", ShipName);
										startActivityForResult(i7S, REQUEST_CODE_RADAR);
										break;	
										
										case R.id.ButtonSlP:
											Intent iSlP = new Intent(this, TankDetailsClass.class);
											iSlP.putExtra("Tank", "SlP");
											iSlP.putExtra("ShipName", ShipName);
											startActivityForResult(iSlP, REQUEST_CODE_RADAR);
											break;	
										
											case R.id.ButtonSlS:
												Intent iSlS = new Intent(this, TankDetailsClass.class);
												iSlS.putExtra("Tank", "SlS");
												iSlS.putExtra("ShipName", ShipName);
												startActivityForResult(iSlS, REQUEST_CODE_RADAR);
												break;	
										
										case R.id.Button01C:
											Intent ic1 = new Intent(this, TankDetailsClass.class);
											ic1.putExtra("Tank", "1C");
											ic1.putExtra("ShipName", ShipName);
											startActivityForResult(ic1, REQUEST_CODE_RADAR);
										 break;
										case R.id.Button02C:
											Intent ic2 = new Intent(this, TankDetailsClass.class);
											ic2.putExtra("Tank", "2C");
											ic2.putExtra("ShipName", ShipName);
											startActivityForResult(ic2, REQUEST_CODE_RADAR);
											break;
										case R.id.Button03C:
											Intent ic3 = new Intent(this, TankDetailsClass.class);
											ic3.putExtra("Tank", "3C");
											ic3.putExtra("ShipName", ShipName);
											startActivityForResult(ic3, REQUEST_CODE_RADAR);
											break;
										case R.id.Button04C:
											Intent ic4 = new Intent(this, TankDetailsClass.class);
											ic4.putExtra("Tank", "4C");
											ic4.putExtra("ShipName", ShipName);
											startActivityForResult(ic4, REQUEST_CODE_RADAR);
											break;
										case R.id.Button05C:
											Intent ic5 = new Intent(this, TankDetailsClass.class);
											ic5.putExtra("Tank", "5C");
											ic5.putExtra("ShipName", ShipName);
											startActivityForResult(ic5, REQUEST_CODE_RADAR);
											break;
										case R.id.Button06C:
											Intent ic6 = new Intent(this, TankDetailsClass.class);
											ic6.putExtra("Tank", "6C");
											ic6.putExtra("ShipName", ShipName);
											startActivityForResult(ic6, REQUEST_CODE_RADAR);
											break;
											
											case R.id.Button07C:
												Intent ic7 = new Intent(this, TankDetailsClass.class);
												ic7.putExtra("Tank", "7C");
												ic7.putExtra("ShipName", ShipName);
												startActivityForResult(ic7, REQUEST_CODE_RADAR);
												break;	
												
												case R.id.ButtonL1:
													Intent iL1 = new Intent(this, TankDetailsClass.class);
													iL1.putExtra("Tank", "L1");
													iL1.putExtra("ShipName", ShipName);
													startActivityForResult(iL1, REQUEST_CODE_RADAR);
													break;	
													
													case R.id.ButtonL2:
														Intent iL2 = new Intent(this, TankDetailsClass.class);
														iL2.putExtra("Tank", "L2");
														iL2.putExtra("ShipName", ShipName);
														startActivityForResult(iL2, REQUEST_CODE_RADAR);
														break;	
														
														case R.id.ButtonL3:
															Intent iL3 = new Intent(this, TankDetailsClass.class);
															iL3.putExtra("Tank", "L3");
															iL3.putExtra("ShipName", ShipName);
															startActivityForResult(iL3, REQUEST_CODE_RADAR);
															break;	
									
									
									
									
									
										case R.id.buttonOpenDB:
										{
											// Whatever this screen returns with RESULT_OK is
											// handled in onActivityResult through its ShipName or
											// tableName extra; reusing REQUEST_CODE_RADAR makes no
											// difference there.
											Intent intentOpenDB = new Intent(this, OpenDataBaseActivity.class);

											intentOpenDB.putExtra("dbName","Ships");
											startActivityForResult(intentOpenDB, REQUEST_CODE_RADAR);
										}
										break;

										case R.id.buttonCreateNewdB:
										{
											
											FrameLayout container = new FrameLayout(this);
									        final EditText input = new EditText(this);
									        input.setGravity(Gravity.CENTER);
									        
									        // Refills results from the database before the dialog
									        // opens, so the OK handler checks the typed name
									        // against the tables as they are now.
									        openAndQueryDatabase();
									        InputFilter filter = new InputFilter() {
									            @Override
									            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									                // Each call sees only the chunk being inserted, so a
									                // character's place in the field is dstart plus its
									                // offset in the chunk. A chunk that would put a digit
									                // first in the field is dropped; digits elsewhere are
									                // allowed and the rest of the chunk is still checked.
									                // For example "A1b" is kept and "1ab" is dropped.
									                for (int i = start; i < end; i++) {
									                    if (Character.isDigit(source.charAt(i)) && dstart + (i - start) == 0) {
									                        return "";
									                    }
									                    
									                    if (Character.isDigit(source.charAt(i)) && dstart + (i - start) > 0) {
									                        continue;
									                    }
									                    
									                    // Whitespace is kept as typed; the OK handler later
									                    // turns spaces into underscores.
									                    if (Character.isWhitespace(source.charAt(i))) {
									                        continue;
									                    }
									                    
									                    // Any other character, such as punctuation, drops
									                    // the whole chunk: pasting "a-b" is rejected
									                    // entirely, while "a b" is kept.
									                    if (!Character.isLetter(source.charAt(i))) {
									                        return "";
									                    }
									                }
									                // Returning null tells the framework to keep the
									                // chunk exactly as it was inserted.
									                return null;
									            }};
									            input.setFilters(new InputFilter[]{filter});
									            // Held in a final local so the anonymous OK listener
									            // can build its Intent with this activity.
									            final Context context= this;
									        
									            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									                FrameLayout.LayoutParams.MATCH_PARENT,
									                FrameLayout.LayoutParams.WRAP_CONTENT);
									        
									        container.addView(input, params);
									        
									        
									        new AlertDialog.Builder(this)
									                            .setView(container)
									                            .setTitle("Enter File Name, spaces will be replaced with underscores:")
									                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									                               public void onClick(DialogInterface dialog, int whichButton) {
									                                   dialog.dismiss();
									                                    
									                                   
									                                                 // The dialog text is written straight into ShipName,
									                                                 // so a name that is rejected later still replaces
									                                                 // the previous ship name.
									                                                 ShipName = input.getText().toString();
									                                                
									                                                 if (!ShipName.equals("") )
									                                                	 {
									                                                	 
									                                                	 try
									                                                	 {
									                                                	 // Spaces become underscores, dots are removed, and
									                                                	 // then one leading digit is dropped. A leading digit
									                                                	 // can still appear after editing: "2 b" becomes
									                                                	 // "2_b" and then "_b", and "22b" becomes "2b".
									                                                	 ShipName = ShipName.replace(" ", "_");
									                                                	 ShipName = ShipName.replace(".", "");
									                                                	 
									                                                	 // If removing the dots leaves the name empty,
									                                                	 // charAt(0) throws and the catch below reports it
									                                                	 // through sendWarning.
									                                                	 if (Character.isDigit(ShipName.charAt(0))){
									                                                    	
												                                                	   ShipName= ShipName.substring(1);
												                                                	   
												                                                 }
									                                                	 
									                                                	 // results holds names without the UTS suffix, so the
									                                                	 // cleaned name is compared in that form; a match
									                                                	 // broadcasts the duplicate message instead of
									                                                	 // creating a ship.
									                                                	 if (!results.contains(ShipName)	){
									                                                	 // CreateNewDBActivity receives the tank count and
									                                                	 // configuration chosen on the spinner together with
									                                                	 // the cleaned name; its result comes back through
									                                                	 // onActivityResult.
									                                                	 Intent CreateCopyIntent = new Intent(context,CreateNewDBActivity.class);
									                                                	 CreateCopyIntent.putExtra("NumberOfTanks", NumberOfTanks);
									                                					 CreateCopyIntent.putExtra("ShipName",ShipName);
									                                					 CreateCopyIntent.putExtra("TankConfig",TankConfig);
									                                					 CreateCopyIntent.putExtra("requestCode", REQUEST_CODE_SAVE_CREATE);
									                                					 startActivityForResult(CreateCopyIntent, REQUEST_CODE_SAVE_CREATE);    
									                                                	 }
									                                                	 else
									                                                	 {sendMessage();}
									                                                	 }
									                                                	 catch (Exception e){sendWarning();}
									                                                	 }
									                                                 
									                                                
									                                 else if (ShipName.equals("")){sendWarningNoFileName();}
									                                   
									                                  
									                                }
									                            })
									                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									                                public void onClick(DialogInterface dialog, int whichButton) {
									                                    dialog.dismiss();
									                                }
									                            }).create().show();

										}
										break;
							
								}
					
		    } 
		  
		 /**
		  * Disables all seven centre buttons; the wing-only configurations use this.
		  */
		 public void HideCenterTanks()
		    {
			   Button01C.setEnabled(false);
			   Button02C.setEnabled(false);
			   Button03C.setEnabled(false);
			   Button04C.setEnabled(false);
			   Button05C.setEnabled(false);
			   Button06C.setEnabled(false);
			   Button07C.setEnabled(false);
			  
		    }
		 
		 /**
		  * Enables centre tanks 1C to 5C and leaves 6C and 7C untouched, so they stay disabled
		  * only because HideAllTanks ran first.
		  */
		 public void ShowFiveCenterTanks()
		    {
			   Button01C.setEnabled(true);
			   Button02C.setEnabled(true);
			   Button03C.setEnabled(true);
			   Button04C.setEnabled(true);
			   Button05C.setEnabled(true);
	
		    }
		 
		 /**
		  * Enables 1C to 6C and leaves 7C untouched, relying on an earlier HideAllTanks to keep it
		  * disabled.
		  */
		 public void ShowSixCenterTanks()
		    {
			   Button01C.setEnabled(true);
			   Button02C.setEnabled(true);
			   Button03C.setEnabled(true);
			   Button04C.setEnabled(true);
			   Button05C.setEnabled(true);
			   Button06C.setEnabled(true);
	
		    }
		 public void ShowSevenCenterTanks()
		    {
			   Button01C.setEnabled(true);
			   Button02C.setEnabled(true);
			   Button03C.setEnabled(true);
			   Button04C.setEnabled(true);
			   Button05C.setEnabled(true);
			   Button06C.setEnabled(true);
			   Button07C.setEnabled(true);
	
		    }
		 
		 public void ShowSevenWingTanks() 
		    {
			   Button01P.setEnabled(true);
			   Button01S.setEnabled(true);
			   Button02P.setEnabled(true);
			   Button02S.setEnabled(true);
			   Button03P.setEnabled(true);
			   Button03S.setEnabled(true);
			   Button04P.setEnabled(true);
			   Button04S.setEnabled(true);
			   Button05P.setEnabled(true);
			   Button05S.setEnabled(true);
			   Button06P.setEnabled(true);
			   Button06S.setEnabled(true);
			   Button07P.setEnabled(true);
			   Button07S.setEnabled(true);
			   
		    }
		 
		 /**
		  * Enables wing pairs 1 to 6 and explicitly disables pair 7, so it sets all fourteen wing
		  * buttons whatever state came before.
		  */
		 public void ShowSixWingTanks() 
		    {
			   Button01P.setEnabled(true);
			   Button01S.setEnabled(true);
			   Button02P.setEnabled(true);
			   Button02S.setEnabled(true);
			   Button03P.setEnabled(true);
			   Button03S.setEnabled(true);
			   Button04P.setEnabled(true);
			   Button04S.setEnabled(true);
			   Button05P.setEnabled(true);
			   Button05S.setEnabled(true);
			   Button06P.setEnabled(true);
			   Button06S.setEnabled(true);
			   Button07P.setEnabled(false);
			   Button07S.setEnabled(false);
			   
		    }
		 
		 /**
		  * Enables wing pairs 1 to 5 and explicitly disables pairs 6 and 7.
		  */
		 public void ShowFiveWingTanks() 
		    {
			   Button01P.setEnabled(true);
			   Button01S.setEnabled(true);
			   Button02P.setEnabled(true);
			   Button02S.setEnabled(true);
			   Button03P.setEnabled(true);
			   Button03S.setEnabled(true);
			   Button04P.setEnabled(true);
			   Button04S.setEnabled(true);
			   Button05P.setEnabled(true);
			   Button05S.setEnabled(true);
			   Button06P.setEnabled(false);
			   Button06S.setEnabled(false);
			   Button07P.setEnabled(false);
			   Button07S.setEnabled(false);
			   
		    }
		 
		 /**
		  * Handles spinner choices. Position 0 disables every button and the create button and
		  * clears the ship tag; positions 1 to 6 enable the buttons for that configuration and
		  * record its tank count.
		  */
		 public class CenterTanksListener implements AdapterView.OnItemSelectedListener //Number of cargo tanks
		 {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		            	String spinnerItem = parent.getItemAtPosition(pos).toString();
		            	
		            	// The prompt row has this text and sits at position 0, and both checks
		            	// must pass before everything is disabled.
		            	if (spinnerItem.equals("Select tank configuration") )
		            	{
		            		if (pos==0)
		            		{
		            			 HideAllTanks();
		            			 HideBottomLines();
		            			  buttonCreateNewdB.setEnabled(false);
		            			  Button01P.setTag("");
		            			
		            		}
		            		
		            	}
		            	else if(!NoOfTanks.equals(parent.getItemAtPosition(pos).toString()))
		            	{
		            		
		            		if (showNotifications)
		            		{
		            		Toast.makeText(parent.getContext(),"Ship has " +  parent.getItemAtPosition(pos).toString(),Toast.LENGTH_SHORT).show();
		            		}
		            		// The spinner text, such as "6W + 6C", becomes TankConfig for a later
		            		// create.
		            		TankConfig=parent.getItemAtPosition(pos).toString();
		            		// Clearing first lets each case enable only its own buttons; the Show
		            		// methods for fewer centre tanks leave the higher-numbered centre
		            		// buttons untouched and depend on this step.
		            		HideAllTanks();
		            		 
		            	 // NumberOfTanks equals the number of buttons each case enables: the wing
		            	 // pairs, the centre tanks, two slops and three lines. For "6W + 6C" that
		            	 // is 12 + 6 + 2 + 3 = 23, and for "5W" it is 10 + 2 + 3 = 15.
		            	 switch (pos) {
		            	 case 1:   
		            		
		            		 	HideCenterTanks();
		     					ShowFiveWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "15";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;
		            	 case 2: 
		            		
		     					ShowFiveCenterTanks();
		     					ShowFiveWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "20";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;
		            	 case 3:   
		            		
		            		 	HideCenterTanks();
		     					ShowSixWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "17";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;

		            	 case 4: 
		            		
		     					ShowSixCenterTanks();
		     					ShowSixWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "23";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;
		            	 case 5:
		            		
		            		 	HideCenterTanks();
		     					ShowSevenWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "19";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;
		            	 case 6: 
		            		
		     					ShowSevenCenterTanks();
		     					ShowSevenWingTanks();
		     					ShowSloptanks();
		     					ShowBottomLines();
		     					NumberOfTanks = "26";
		     					buttonCreateNewdB.setEnabled(true);
		     					break;
		     					
		            	 default:break;
		     					
		            	 }
		            	 // A configuration with another tank count than the loaded ship's drops
		            	 // that ship, both in the field and in the tag that onClick reads.
		            	 if (!NumberOfTanks.equals(NoOfTanks)) {
		            		 ShipName= "";
		            		 Button01P.setTag(ShipName);
		            	 }
		            	}
		        }

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
		 }
		 
		 /**
		  * Disables all twenty-six buttons: fourteen wing, seven centre, two slop and three line
		  * buttons.
		  */
		 public void HideAllTanks()
		    {
			   Button01P.setEnabled(false);
			   Button01S.setEnabled(false);
			   Button02P.setEnabled(false);
			   Button02S.setEnabled(false);
			   Button03P.setEnabled(false);
			   Button03S.setEnabled(false);
			   Button04P.setEnabled(false);
			   Button04S.setEnabled(false);
			   Button05P.setEnabled(false);
			   Button05S.setEnabled(false);
			   Button06P.setEnabled(false);
			   Button06S.setEnabled(false);
			   Button07P.setEnabled(false);
			   Button07S.setEnabled(false);
			   Button01C.setEnabled(false);
			   Button02C.setEnabled(false);
			   Button03C.setEnabled(false);
			   Button04C.setEnabled(false);
			   Button05C.setEnabled(false);
			   Button06C.setEnabled(false);
			   Button07C.setEnabled(false);
			   ButtonSlP.setEnabled(false);
			   ButtonSlS.setEnabled(false);
				ButtonL1.setEnabled(false);
				ButtonL2.setEnabled(false);
				ButtonL3.setEnabled(false);
				
				
			   
		    }
		 
		 /**
		  * Enables both slop buttons; each of the six configurations in CenterTanksListener calls
		  * it.
		  */
		 public void ShowSloptanks()
		    {
			   
			   ButtonSlP.setEnabled(true);
			   ButtonSlS.setEnabled(true);
			 
		    }
		 
		 /**
		  * Enables the three line buttons; each configuration calls this after its tank buttons.
		  */
		 public void ShowBottomLines(){
			 ButtonL1.setEnabled(true);
				ButtonL2.setEnabled(true);
				ButtonL3.setEnabled(true);
		 }
		 
		 /**
		  * Disables the three line buttons; the listener calls it when the prompt row is selected.
		  */
		 public void HideBottomLines(){
			 ButtonL1.setEnabled(false);
				ButtonL2.setEnabled(false);
				ButtonL3.setEnabled(false);
		 }
		 
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.main, menu);
	        return super.onCreateOptionsMenu(menu);
	       
	    }
		
		
		 /**
		  * Handled items return true, either directly or by breaking to the final return; unknown
		  * ids go to the superclass.
		  */
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle item selection
		        switch (item.getItemId()) {
		            // Grades can only be listed for a loaded ship, so an empty ShipName shows a
		            // toast instead.
		            case R.id.icontext: 
		            	if (!ShipName.equals("")){
		            Intent i = new Intent(getBaseContext(), GetAvailableGrades.class);
		            i.putExtra("ShipName",ShipName);
		            i.putExtra("requestCode", REQUEST_CODE_OPEN);
					startActivityForResult(i, REQUEST_CODE_OPEN);
		            	}
		            else if (ShipName.equals("")){	
		            	Toast.makeText(this, "No file loaded!", Toast.LENGTH_LONG).show();}
		                return true;
		            
		            case R.id.bottomlines:
		            	startActivity(new Intent(this,BottomLinesClass.class));
		                return true;
		            case R.id.wedge:
		            	startActivity(new Intent(this,WedgeClass.class));
		                return true;
		           
		            // Totals opens even when no ship is loaded, passing an empty ShipName and the
		            // fixed grade name TotalsAllGrades.
		            case R.id.totals:
		            	Intent intent2 = new Intent(this,TotalsActivityClass.class);
		            	intent2.putExtra("ShipName",ShipName);
		            	intent2.putExtra("GradeName","TotalsAllGrades");
		            		startActivity(intent2);                       
		                return true;
		                	
		            case R.id.reports:
		            	// PdfReports starts only when ExtendedLayoutActivity's static check
		            	// reports writable external storage; otherwise a toast is shown.
		            	if (ExtendedLayoutActivity.isExternalStorageWritable() == true){
		                	Intent intent = new Intent(this,PdfReports.class);
		                	intent.putExtra("filter","UTS");
		                	startActivity(intent);
		                	}
		                	else 
		                	{
		                	Toast.makeText(this,"No external storage available",Toast.LENGTH_SHORT).show();	
		                	}
		                                          
		                break;

		           
		           
		            case R.id.settings:
		            	startActivity(new Intent(this, SettingsClass.class));
		                break;

		                
		                case R.id.precargo:
		            	startActivity(new Intent(this, PreCargoMatrix.class));
		                break; 
		                
		            case R.id.about:
		            	startActivity(new Intent(this, AboutClass.class));
		                break; 
		                

		            default:
		                return super.onOptionsItemSelected(item);
		        }
			return true;
		        
		    }
		 
		 /**
		  * Re-reads showNotifications each time the activity returns to the foreground and
		  * registers the receiver; broadcasts from the create dialog are shown only while it is
		  * registered.
		  */
		 @Override
		public void onResume() {
		    super.onResume();
		    getCallingActivity();
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		     showNotifications = prefs.getBoolean("showNotifications", false);

		    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter("my-event"));
		  }

		  @Override
		protected void onPause() {
		    // Unregisters the receiver that onResume registered, so registration matches the time
		    // the activity is in the foreground.
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		    super.onPause();
		  }    
		  
		  /**
		   * Broadcast when the typed name matches an existing ship; the receiver shows the
		   * "already exists" toast for it.
		   */
		  private void sendMessage() 
		    {
		      Intent intent = new Intent("my-event");
		      // add data
		      intent.putExtra("message", "data");
		      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		    }
		  
		  /**
		   * Broadcast when cleaning the name or launching the create screen throws; the receiver
		   * has no branch for "warning", so it shows the same "already exists" toast.
		   */
		  private void sendWarning() 
		    {
		      Intent intent = new Intent("my-event");
		      // add data
		      intent.putExtra("warning", "data");
		      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		    }
		  
		  /**
		   * Broadcast when the dialog is confirmed with an empty name; this is the only extra the
		   * receiver tests for.
		   */
		  private void sendWarningNoFileName() 
		    {
		      Intent intent = new Intent("my-event");
		      // add data
		      intent.putExtra("warningNoFileName", "data");
		      LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 

		    }    

		  // Our handler for received Intents.
		  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		    // Picks one of two toasts using only the warningNoFileName extra; any other "my-event"
		    // broadcast shows the "already exists" text.
		    @Override
		      public void onReceive(Context context, Intent intent) 
		    	{
	    
		    	  
		    	  if(intent.hasExtra("warningNoFileName"))
		    		{
		    		  Toast.makeText(NewMainActivity.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT ).show();
		    		}
		    	  else{
		    		  Toast.makeText(NewMainActivity.this, "File already exists, please use a different name or delete the existing file", Toast.LENGTH_SHORT ).show();

		    	  	}

	                 		  
		      }
		  };

		  /**
		   * Acts only on RESULT_OK and reads the returned extras, not the request code. A ShipName
		   * extra records the loaded ship and its tank count. A tableName extra opens that ship
		   * table, sets the spinner from its stored tank count and passes the table to
		   * CreateNewDBActivity.
		   */
		  @Override
		  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
			 { 

			    if (resultCode == RESULT_OK){
			    	if (data.hasExtra("ShipName"))
			    	{
			    		ShipName = data.getStringExtra("ShipName");
			    		NoOfTanks =  data.getStringExtra("NumberOfTanks"); 
			    		// onClick reads this tag into ShipName before it launches any tank screen.
			    		Button01P.setTag(ShipName);	   
			    	}
			    	
			    	if (data.hasExtra("tableName"))
			    	{
			    		ShipName = data.getStringExtra("tableName");
			    		ContentValues cv = new ContentValues();
			    		
			    		// The shared handle may have been closed elsewhere in this class, so it is
			    		// reopened before any query.
			    		if(database == null || (database != null && !database.isOpen()))
			    		{
			    			 database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);  
			    		}
			    		// LoadTable sets NoOfTanks from the 1P rows of the table named by
			    		// ShipName.
			    		LoadTable("1P");
			    		
			    		// The row with _id 1 is copied into cv; cursorRowToContentValues
			    		// overwrites cv for each row, so if several rows match, the last one wins.
			    		String selectQuery = "SELECT * FROM " + ShipName;
			    		selectQuery = selectQuery + " where _id= '1'";
			   		    Cursor c = database.rawQuery(selectQuery, null);
						       if (c.moveToFirst()) {
						          do {
						          DatabaseUtils.cursorRowToContentValues(c, cv);
						          } 
						          
						          
						          while (c.moveToNext());
						        } 
						       c.close();
						       // The database is left closed here; openAndQueryDatabase and this
						       // method reopen it when it is next needed.
						       database.close();
			    		
			    		 // numberOfTanks is stored as text and parsed here. The counts 15, 20, 17,
			    		 // 23, 19 and 26 map to spinner positions 1 to 6, and any other count
			    		 // leaves TankConfig and the spinner as they were.
			    		 int noOfTanks = Integer.valueOf( (String)cv.get("numberOfTanks"));
			    		 Spinner CenterTanks = (Spinner) findViewById(R.id.spinCentertanks);
			    	
			    	 switch(noOfTanks){
		    		case 15:  TankConfig = "5W";   CenterTanks.setSelection(1); break;  
		    		case 20: 
		    			
		    			TankConfig = "5W + 5C";
		    			
		    			// When the position changes, the spinner calls CenterTanksListener, which
		    			// enables the buttons and sets NumberOfTanks for that configuration.
		    			CenterTanks.setSelection(2); break;
		    		case 17:  TankConfig = "6W"; CenterTanks.setSelection(3); break;
		    		case 23:
		    			
		    			TankConfig = "6W + 6C"; 
		    			
		    			CenterTanks.setSelection(4); break;
		    		case 19: TankConfig = "7W";  CenterTanks.setSelection(5); break;
		    		case 26: 
		    			
		    			TankConfig = "7W + 7C"; 
		    			
		    			CenterTanks.setSelection(6); break;
		    		
		    			
			    	 }
			    		
			    		
			    		 // Blank NumberOfTanks and TankConfig extras are sent with
			    		 // REQUEST_CODE_OPEN, which is passed both as the extra and as the request
			    		 // code.
			    		 Intent CreateCopyIntent = new Intent(this,CreateNewDBActivity.class);
			    		 CreateCopyIntent.putExtra("NumberOfTanks", " ");
			    		 CreateCopyIntent.putExtra("ShipName",ShipName);
			    		 CreateCopyIntent.putExtra("TankConfig", " ");
						 
						 CreateCopyIntent.putExtra("requestCode", REQUEST_CODE_OPEN);
						 startActivityForResult(CreateCopyIntent, REQUEST_CODE_OPEN); 
			    		
			    	}
			    }
			 }
		  
		  /**
		   * Reads every row of the ShipName table whose tankNo equals TankNo into one
		   * ContentValues, so the last row read supplies numberOfTanks. Any exception, such as a
		   * missing table or a closed handle, sets NoOfTanks to "15".
		   */
		  public void LoadTable(String TankNo)
		    	{
		    		
		    		String sqlCommand = "select * from "+ ShipName + " where tankNo = ?";
		     		ContentValues cv = new ContentValues();
		    		
		    		try 
		    		{
		     			Cursor c = database.rawQuery(sqlCommand, new String[]{TankNo}); 
						 	 
						 	  if (c.moveToFirst()) {
						          do {
						          DatabaseUtils.cursorRowToContentValues(c, cv);
						          } 
						          while (c.moveToNext());
						        } 
						  
						  
						  c.close();
			    		NoOfTanks  = (String) cv.get("numberOfTanks");
			    		
			    		} 
		    		catch (Exception e)
		    		{
		    			NoOfTanks ="15";
		    			
		    		
		    		 	}
		    }
		  
		  /**
		   * Creates the apidensconv table with six text columns if it does not exist, then counts
		   * its rows. Fewer than three rows replaces the whole Ships.db with the copy bundled in
		   * the assets. Failures are logged, not thrown.
		   */
		  private boolean openOrCreateApiDensConvTable(){

		    	String sqlCreate = "create table if not exists "
		    								+ "apidensconv"
		    								+"(" 
		    		    					+ "_id" 
		    		    					+ " integer primary key autoincrement, " 
		    		    					+ "api" 
		    		    					+ " VARCHAR, " + "dens" 
		    		    					+ " VARCHAR, " + "api1" 
		    		    					+ " VARCHAR, " + "api2" 
		    		    					+ " VARCHAR, " + "dens1" 
		    		    					+ " VARCHAR, " + "ind" 
		    		    					+ " VARCHAR" + ");";
		    	
		    	try {
		    		
		    	database.execSQL(sqlCreate);
		    	
		    	String countQuery = "SELECT  COUNT(*) FROM " + "apidensconv";
		    	SQLiteStatement statement = database.compileStatement(countQuery);
		    	long count = statement.simpleQueryForLong();		    	

		    	statement.close();
		    	// A freshly created table has a count of 0, so the first run copies the asset
		    	// database; a table that already holds 3 or more rows leaves the file alone.
		    	if (count < Integer.valueOf("3")){
		    		CreateDBFileFromAssets("Ships.db");}

		    	}
		    	catch (Exception e){Log.e(this.getClass().getSimpleName(), "Could not create or Open conversion table");}

		    	return false;
		    }
		  
		  /**
		   * Overwrites the file at getDatabasePath(dbName) with the named asset, then reopens the
		   * shared handle. The handle is closed first so the file is not replaced under an open
		   * connection.
		   */
		  public void CreateDBFileFromAssets(String filename) throws IOException
			{ 
			    InputStream myInput ;
			    String dbFilePath = getDatabasePath(dbName).getPath();
			    try{
			    	
			    	database.close();
			    
			   	     myInput = getAssets().open(filename); 

			   	     OutputStream myOutput = new FileOutputStream(dbFilePath);
			   	 
			   	     //transfer bytes from the inputfile to the outputfile
			   	     byte[] buffer = new byte[1024];
			   	     int length;
			   	     // read returns -1 at the end of the stream, which ends the loop; each pass
			   	     // writes only the bytes just read, so a final chunk of 300 bytes is written
			   	     // as 300, not 1024.
			   	     while ((length = myInput.read(buffer))>0){
			   	         myOutput.write(buffer, 0, length);
			   	     }
			   	 
			   	     //Close the streams
			   	     myOutput.flush();
			   	     myOutput.close();
			   	     myInput.close();
			   	  database =  openOrCreateDatabase(dbName, MODE_PRIVATE, null); 

			    }
			    catch (Exception a){
			    	// Any failure during the copy is only logged; because the reopen is inside the
			    	// try, database can stay closed afterwards.
			    	Log.w("CargosurveyorTools", "error copying database template");
			    }

			    
			   
			             
			}
		  
		  /**
		   * Refills results with ship names. It lists table and view names from the main and
		   * temporary schemas sorted by name, keeps those that contain UTS, and cuts the last
		   * three characters.
		   */
		  private void openAndQueryDatabase() 
			 {
			      try {
			    	  if (!database.isOpen()){
			          database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);  
			    	  }
			    	  
			 // The sqlite_ prefix is excluded only from the main schema listing; the temporary
			 // schema part has no name filter.
			 String querysSql = "SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%'"
			    		 +" UNION ALL "
			    		 +" SELECT name FROM sqlite_temp_master "
			    		 +" WHERE type IN ('table','view') "
			    		 +" ORDER BY 1" ;

			    Cursor ld =  database.rawQuery(querysSql, null);
			    		 // clear runs only after rawQuery returns, so if the query throws, results
			    		 // keeps its previous contents.
			    		 results.clear();
			 if(ld != null)
			 {
			   while (ld.moveToNext()) 
			   {
				   String name = ld.getString(0);
				   if (!name.equals("android_metadata") && !name.equals("apidensconv") && name.contains("UTS") )
				   {
					   // Cuts the last three characters whatever they are; for example "TankerUTS"
					   // becomes "Tanker".
					   name = name.substring(0, name.length() - 3); 
					   results.add(name);
				   }				      
			   }
			   
			   // When nothing matches, a placeholder entry is added so the list is never empty,
			   // and the create dialog's duplicate check then compares typed names against it.
			   if(results.size() == 0)
			   {
				   results.add("No entries available");
			   }
			 
			 ld.close();
			} 
		      }catch (SQLiteException se ) 
			   {
		            // Only SQLiteException is caught here, and it is logged.
		            Log.e(  getClass().getSimpleName(), "Could not create or Open the database");
			   } 
		      
		      }

	 
}
