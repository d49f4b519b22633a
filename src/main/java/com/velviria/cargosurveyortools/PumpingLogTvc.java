package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PumpingLogTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {
	//This Class displays the names of all pumping log files stored in the database
	//The user can then browse through the records stored in the database

	//When a user clicks on a record they're presented options from the context menu
	//Delete - Delete the record that they have selected, asks them if they're sure
	//Edit - See PumpingLogEditor

	static SQLiteDatabase database;
	ListView list = null;
	String tableName = "",  dbName = "Ships.db";
	ArrayList<String> results = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	
	//Adds the context menu to a listview
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.filexplore);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		
		registerForContextMenu(list);

		// The handle is static, so it is shared by every instance of this activity and closed in
		// finish.
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		openAndQueryDatabase();
		
		// The adapter wraps results directly; the handlers below build a new adapter after each
		// change to the list.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
	    list.setAdapter(adapter);
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, 
	                                       int position, long id) {
	        	
	        	if (!results.get(position).equals("Create new entry")) {
	        		
	        		tableName = results.get(position) + "PLX";
	        		view.showContextMenu();
	        	}
	        	else {
	        		
	        		// Row 0 is relabelled while the dialog is open; the cancel handler checks for
	        		// both labels to restore the placeholder.
	        		results.set(0, "please wait, creating file...");
	        		adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
	    		    list.setAdapter(adapter);    
	    			list.refreshDrawableState();
	        		
	        		CreateNewRecord(PumpingLogTvc.this);
	        	}
	        }
	    });
	    
	    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, 
	                                       int position, long id) {
	        	try {
	        	
		              tableName = results.get(position) + "PLX";

	        	} catch (Exception e) {
		            System.out.println("Cannot get the selected index");
		        }
		            
		        // Returning false lets the long press carry on to the registered context menu,
		        // which then relies on tableName set just above.
		        return false;
	}

	    });
	    
	    // The orientation is fixed to portrait.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	// Creates a new file to enter the pumping log data
	public void CreateNewRecord(Context context) {
		
		new AlertDialog.Builder(context).setTitle("Please enter a title for the entry");
		
		final FrameLayout fl = new FrameLayout(context);
	    final EditText input = new EditText(context);
	    input.setGravity(Gravity.CENTER);
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
	    
	    input.setFilters(new InputFilter[]{new InputFilter() {
			     @Override
			     public CharSequence filter(CharSequence source, int start,
			             int end, Spanned dest, int dstart, int dend) {
			       // The filter sees only the inserted chunk, not the whole field, so dstart is
			       // added to reject only a digit at the very start of the field;
			       // whitespace is kept as typed, and any other non-letter drops the chunk.
			       for (int i = start; i < end; i++) {
			         if (Character.isDigit(source.charAt(i))) {
			           if (dstart + i - start == 0) {
			             return "";
			           } else {
			             continue;
			           }
			         }
			         if (Character.isWhitespace(source.charAt(i))) {
			        	 continue;
			         }
			         if (!Character.isLetter(source.charAt(i))) {
			            return "";
			         }
			       }
			       return null;
			     }
			   }});
	    
	    try {
	    
	    fl.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	    
	    new AlertDialog.Builder(context).setView(fl).setTitle("Please enter a title, spaces will be replaced with underscores").setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	String filename; 
	                    
	                filename = input.getText().toString();
	                
	                if (!filename.equals("")) {
		        	
		        	//Replaces spaces with underscores and removes colons, dashes, dots and commas from the file name
			        String cleanName = filename.replace(" ", "_");
			        cleanName = cleanName.replace(":", "");
			        cleanName = cleanName.replace("-", "");
			        cleanName = cleanName.replace(".", "");
			        cleanName = cleanName.replace(",", "");
		        	
		        	String newTable = cleanName + "PLX";
		        	
		            dialog.dismiss();
		            
		            try {

		               // The list is rebuilt only when createPLXData returns 0.
		               if (ShipDataInterface.createPLXData(PumpingLogTvc.this, database, newTable) == 0) {
		            	   openAndQueryDatabase();
		            	                
		            	   adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		            	   list.setAdapter(adapter);    
		            	   list.refreshDrawableState();
		               }

		            } catch (Exception e) {
		            	Log.e(getClass().getSimpleName(), "Could not create new table");
		            	Toast.makeText(PumpingLogTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
		            	openAndQueryDatabase();
		            	adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		            	list.setAdapter(adapter);
		            }
		            
	                } else {
	                	
	                Toast.makeText(PumpingLogTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
                	// The cancel listener below resets the list, as for Cancel.
                	dialog.cancel();
                	}
	        }
	        
	    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            // The cancel listener below resets the list only when it was showing the placeholder
	            // or the wait label, so cancelling with existing tables leaves them listed.
	            dialog.cancel();
	        }

		 
	        
	    }).setOnCancelListener(new DialogInterface.OnCancelListener()
	    {
	        @Override
	        public void onCancel(DialogInterface dialog)
	        {
	            if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")) {
        		results.clear();
        		results.add("Create new entry");
				adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
				list.setAdapter(adapter);
				list.refreshDrawableState();
	            }
	        }
	    }).create().show();
	    
	    } catch (Exception e) {
	    	
	    }
	}
	
	//Methods to create context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 
		  if (v.getId()== R.id.list) {
		  
			  // No context menu is built while the only row is the placeholder.
			  if (results.get(0).equals("Create new entry")) {
				  return;
			  }
			  
			  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			  String export = settings.getString("ExportFormat", "Pdf");
			  
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		  
		  menu.setHeaderTitle(results.get(info.position));
		  
		  String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
		  
		  // The last menu label is replaced by the export setting, which defaults to "Pdf" when it
		  // has never been set.
		  menuItems[menuItems.length - 1] = export.equals("Pdf")? "View Pdf":"View Jpg";
		  
		  for (int i = 0; i<menuItems.length; i++) {
			  // The item id is the array index, and onContextItemSelected switches on ids 0 to 4,
			  // so the order of R.array.othercontextmenu must match that switch.
			  menu.add(Menu.NONE, i, i, menuItems[i]);
		  }
		 }
	}
	@Override
	public boolean onContextItemSelected(MenuItem item){
	 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	 int tempPos = info.position;
	 int menuItemIndex = item.getItemId();
	 Intent openForm;
	 
	 // The position indexes results, so it must still match what the list showed when the menu
	 // opened.
	 String tempTable = results.get(tempPos);
	 
	 if (tempTable.contains("Create new entry")) {
		 return true;
	 }
	 
	 tableName = tempTable + "PLX";
	 
	 switch (menuItemIndex) {
	 
	 case 0:
		 openForm = new Intent(this, PumpingLogEditor.class);
		 
		 openForm.putExtra("tableName", tableName);
		 
		 startActivity(openForm);
		 
		 return true;
		 
	 case 1:
		 
		 ChooseFileToDelete();
		 
		 return true;
		 
	 case 2:
		 
		 CopyDataBase(tempTable);
		 
		 return true;
		 
	 case 3:
		 CreateNewRecord(this);
		 
		 return true;
		 
	case 4:
		 
		openForm = new Intent(this, PumpingLogPdf.class);
		
		openForm.putExtra("tableName", tableName);
		
		startActivity(openForm);
		 
		 return true;
	 	  	 
	 }
	 return true;
	}
	
	//Opens and queries the database
	//Collects the names of the pumping log tables (without the PLX suffix) 
	//to show in the list
	private void openAndQueryDatabase() {
		 
		try {
			 //Select the names of all tables and views that aren't internal sqlite tables
			 final String selectQuery = "SELECT name FROM sqlite_master "
				   + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
				   + "UNION ALL "
				   + "SELECT name FROM sqlite_temp_master "
				   + "WHERE type IN ('table','view') "
				   + "ORDER BY 1";
			 
			 //Open or create the database Ships.db
			 if (!database.isOpen()) database = this.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			 
			 //Query the database
			 Cursor c1 = database.rawQuery(selectQuery, null);
			 
			 // Cleared before refilling, because every adapter wraps this same list.
			 results.clear();
			 
			 //For all the results in the database
			 if (c1 != null) {
				 
				   while (c1.moveToNext()) {
				  
	         	String tblName = c1.getString(0);
	           
	         	// Only names containing "PLX" are listed, and the last three characters are
	         	// dropped to get the display name, e.g. "Tank_AlphaPLX" becomes "Tank_Alpha";
	         	// every handler appends "PLX" again to get back to the table.
	         	if (!tblName.equals("android_metadata") && !tblName.equals("apidensconv") && tblName.contains("PLX")){
	           		results.add(tblName.substring(0, tblName.length() - 3));
	           		
	           	}
	           }
	           
	           if (results.size() == 0) {
	        	   // This placeholder text is compared literally in the click, cancel, context
	        	   // menu and menu selection handlers, so changing it means changing every
	        	   // comparison.
	        	   results.add("Create new entry");
	           }
	           
				   c1.close();
				 }
		}
		 catch (SQLiteException se ) {
		 }
	 }
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	  @Override
	  protected void onPause() {      
	      super.onPause();        
	  }
	  
	  @Override
	  public void finish() {

	    // Closing here is why the later database calls check isOpen and reopen first.
	    if (database != null) database.close();
	    
	    super.finish();
	  } 

	  @Override
	    public void onBackPressed() {
	        
	        super.onBackPressed();
	    
	  }
	  
	  //Delete the selected table from the database
	  public void ChooseFileToDelete()
	  {
			if (!tableName.equals("...")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The three-character suffix is stripped so the title shows the display name.
			builder.setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?")
			        .setMessage("Do you want to delete this file?")
			        .setNegativeButton(android.R.string.no, null)//dismiss itself will happen automatically
			        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    	//Close the dialog which asks them if they are sure
			    	dialog.dismiss();
			    	
			    	// IF EXISTS keeps a missing table from throwing, so the list is still
			    	// refreshed.
			    	String dbQuery = "DROP TABLE IF EXISTS " + tableName;
			    	
			    	try {

			    		if (!database.isOpen()) database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			    		
			    	   database.execSQL(dbQuery);
			    	   
			    	   // tableName is left as the marker "deleted" when it matched
			    	   // BottomLinesClass.tableName, otherwise as "noAction".
			    	   if (tableName.equals(BottomLinesClass.tableName)) {
			    		   tableName = "deleted";
			    	   }
			    	   else {
			    		   tableName = "noAction";
			    	   }
			    	   
			       } catch(Exception e) {
			           Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			       }
			    	   
			    	// The refresh runs even when the drop failed, so the list always reflects what
			    	// the database holds.
			    	openAndQueryDatabase();
			    	
			    	adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
				    list.setAdapter(adapter);    
					list.refreshDrawableState();
			    }
			    }).create().show();
			}			
	  }

		//Create a copy of the database thats selected to the user
		public void CopyDataBase(String dataTable) {
			
			final String TableName = dataTable + "PLX";
			
			final FrameLayout fl = new FrameLayout(this);
			final EditText input = new EditText(this);
	    	input.setGravity(Gravity.CENTER);
		    //Limit the text to letters, spaces and digits that don't start the entry
			
			input.setFilters(new InputFilter[]{new InputFilter() {
			     @Override
			     public CharSequence filter(CharSequence source, int start,
			             int end, Spanned dest, int dstart, int dend) {
			       // Same rules as the filter in CreateNewRecord: a digit is rejected when it
			       // starts the field, whitespace is kept as typed, and other
			       // non-letters drop the chunk.
			       for (int i = start; i < end; i++) {
			         if (Character.isDigit(source.charAt(i))) {
			           if (dstart + i - start == 0) {
			             return "";
			           } else {
			             continue;
			           }
			         }
			         if (Character.isWhitespace(source.charAt(i))) {
			        	 continue;
			         }
			         if (!Character.isLetter(source.charAt(i))) {
			            return "";
			         }
			       }
			       return null;
			     }
			   }});
	    	
	    	fl.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			if (!tableName.equals("...")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(fl).setTitle("Enter File Name, spaces will be replaced  by underscores").setPositiveButton("Set", new DialogInterface.OnClickListener() //Sets the click listener for the positive responder (on dialog closed)
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	 
		            String EditTextValue = input.getText().toString();
		            
		            if (!EditTextValue.equals("")){
		            
		            //Replace spaces with underscores and remove dots
		        	String newTable = EditTextValue.replace(" ", "_");
		        	newTable = newTable.replace(".", "");
		        	newTable = newTable + "PLX";
		            dialog.dismiss();
		            
		            try { 
		            	 
		            	if (!database.isOpen()) database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		            	 
		            	// The name is bound as a parameter here, so the existence check runs
		            	// before the unquoted CREATE statement.
		            	String dbCheck = "select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE";
		            	 Cursor cursor = database.rawQuery(dbCheck, new String[]{newTable});
		            	 if(cursor.getCount()>0) { //If the table exists
		            		 cursor.close();
		            		 Toast.makeText(PumpingLogTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
		            	 }
		            	 else { //If the table does not exist
		            		 	cursor.close();
	            	
				            	// CREATE TABLE ... AS SELECT copies the columns and rows of the
				            	// source table but not its constraints or keys.
				            	String dbQuery2 = "CREATE TABLE " + newTable + " AS SELECT * FROM " + TableName;  //Create table
								database.execSQL(dbQuery2);
				                
				                openAndQueryDatabase();
				                
				                adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
				           	    list.setAdapter(adapter);    
				       			list.refreshDrawableState();
		            	 }
		                
		            } catch(Exception e) {
		                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		            }
		          } else { 
		        	Toast.makeText(PumpingLogTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
		          }
		        }
		    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() //Function allocated to the negative responder
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	
		        	dialog.dismiss();
		        }               
		        
		    }).create().show();
			}
		}

}
