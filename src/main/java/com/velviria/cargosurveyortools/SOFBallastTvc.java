/*
 * Lists the SO3 records kept as tables in Ships.db and drives creating, editing, copying, deleting
 * and viewing them. openAndQueryDatabase fills the shared results list with every table or view
 * name containing "SO3", minus its last three characters. When none match, it puts in a single
 * "Create new entry" placeholder. After each change the list is reloaded and a new adapter is set.
 * A tap or long press stores the row's name plus "SO3" in tableName. Edit and view pass that name
 * to SOFBallastEditor and SOFBallastPdf as the "tableName" extra.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SOFBallastTvc extends Activity implements OnItemClickListener, OnItemLongClickListener{
	ListView list;
    ArrayAdapter<String> adapter;
    /**
     * Static handle; onCreate closes any handle still open before reopening, and finish closes it.
     */
    static SQLiteDatabase database;
    String dbName = "Ships.db";
    String tableName = "";
    /**
     * Backs every adapter built here and is read by position, so index 0 also serves as the
     * placeholder check.
     */
    ArrayList<String> results = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.filexplore);

       list = (ListView) findViewById(R.id.list);
       list.setOnItemClickListener(this);
       registerForContextMenu(list);
       if (database != null && database.isOpen()) database.close();
       database = openOrCreateDatabase(dbName, MODE_PRIVATE, null); 
       openAndQueryDatabase();
       adapter = new ArrayAdapter<String>(this,
    		   android.R.layout.simple_list_item_1, results);
       list.setAdapter(adapter); 
       list.setOnItemClickListener(new OnItemClickListener() {
           public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        	  
        	   // Real rows open the context menu for that record. The placeholder row instead
        	   // starts the create dialog, after a wait message replaces it.
        	   if (!results.get(position).equals("Create new entry"))
        	   {
        		   tableName = results.get(position) + "SO3";
        		   view.showContextMenu();
        		  
        	   }
        	   else
        	   {
        		   // Only row 0 is changed, because the placeholder appears only as the sole
        		   // entry.
        		   results.set(0, "please wait, creating file...");
        		   adapter = new ArrayAdapter<String>(getBaseContext(),
                   		   android.R.layout.simple_list_item_1, results);
                      list.setAdapter(adapter);
                      list.refreshDrawableState();
        		   CreateNewRecord(SOFBallastTvc.this);
        	   }
           }
       });
       
       list.setOnItemLongClickListener(new OnItemLongClickListener()
       {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try
				{
					tableName = results.get(position) + "SO3";
					
				}
				catch (Exception ex)
				{
					System.out.println("Cannot get the selected index");
				}
				// Returning false leaves the long press unconsumed, so the context menu registered
				// in onCreate still opens, with tableName already set.
				return false;
			}
        	   
        
        
    }
       );
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}
    
    /**
     * OK turns the filtered text into a table name and asks ShipDataInterface.createSO3Data to
     * create it. A reply of "0" counts as success and reloads the list; any other reply leaves the
     * list as it was, wait message included.
     */
    public void CreateNewRecord(Context _context)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(_context);
    	alert.setTitle("Please enter a title for the entry");
    	 
    	FrameLayout container = new FrameLayout(_context);
    	final EditText input = new EditText(_context);
    	input.setGravity(Gravity.CENTER);
    	input.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_FILTER);
    	
    	// Limit the characters to be alpha-numeric
		InputFilter filter = new InputFilter() { 
		// Rules apply to each inserted chunk, not to the field. A digit that would come first in
		// the text drops the chunk; other digits and whitespace are kept as typed. Any other
		// non-letter drops the whole chunk, so a pasted "a1-b" is dropped.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) { 
			
			for (int i = start; i < end; i++) {        
				
				// A digit may not be the first character
				if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
				{
					return "";
				}
				else if (Character.isDigit(source.charAt(i))) 
				{
						continue;
				}    
				else if (Character.isWhitespace(source.charAt(i)))
				{
					continue;
				}
				else if (!Character.isLetter(source.charAt(i)))
				{
					return "";
				}	       
		       }  
		   return null;        
		} 
	    };
			
		input.setFilters(new InputFilter[]{filter});
	   
        try
    	{
        	container.addView(input, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    		AlertDialog dialog = new AlertDialog.Builder(_context)
				 	.setView(container)
				 	.setCancelable(false)
				 	.setTitle("Please enter a title, spaces will be replaced with underscores")
				 	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 		public void onClick(DialogInterface dialog, int which)
				 		{
				 			String result = input.getText().toString();
				 			// Example: "9 Aurora" becomes "9_Aurora", then loses its leading digit
				 			// to "_Aurora". It is created as "_AuroraSO3" and listed as "_Aurora".
				 			if (!result.equals(""))
				 			{	 					 		   result = result.replace(" ", "_");
				 				// A digit can still lead if the letters before it were deleted,
				 				// since the filter only rejects digits inserted at position 0.
				 				if (Character.isDigit(result.charAt(0)))
						 			{
						 				result = result.substring(1);	
						 			}
						 			
						 			result = result.concat("SO3");
						 			 
							 		dialog.dismiss();
							 		   
							 		   try
							 		   {
							 			   try
							 			   {
							 				  String responseData = ShipDataInterface.createSO3Data(SOFBallastTvc.this, database, result);
							 				  if (responseData.equals("0"))
							 				  { 
							  			   		openAndQueryDatabase();
							 				  
							                     adapter = new ArrayAdapter<String>(getBaseContext(),
							                     		   android.R.layout.simple_list_item_1, results);
							                        list.setAdapter(adapter);
							                        list.refreshDrawableState();
							 				  }
							 				  
							 			   }
							 		   catch (Exception ex)
							 		   {
							 			   // Reloading replaces the wait message with the real
							 			   // names or the placeholder.
							 			   Log.e(this.getClass().getSimpleName(), "Could not create new table");
							 			   Toast.makeText(SOFBallastTvc.this, "Could not create new entry", Toast.LENGTH_LONG).show();
							 			   openAndQueryDatabase();
							 			   adapter = new ArrayAdapter<String>(getBaseContext(),
							 					   android.R.layout.simple_list_item_1, results);
							 			   list.setAdapter(adapter);
							 			   list.refreshDrawableState();
							 		   }
							 		   }
							 		   catch (Exception ex)
							 		   {
							 			   throw ex;
							 		   }							 			  
				 			   
				 			}
				 			else
					       	  {
				 				// The list is reloaded, so it shows the placeholder only when no
				 				// tables exist.
				 				Toast.makeText(SOFBallastTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
					       		  openAndQueryDatabase();
					       		  adapter = new ArrayAdapter<String>(getBaseContext(),
					       				  android.R.layout.simple_list_item_1, results);
					              list.setAdapter(adapter);
					              list.refreshDrawableState();
					       	  }
				 	    }							 		
				 	}
				 	).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// If the item contains nothing or the word "please wait..." blank it out 
				        	if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
				        	{
				        		 // Rebuilding undoes the wait message set when the placeholder was
				        		 // tapped. When a real record sits at index 0, nothing changes.
				        		 results.clear();
				            	 results.add("Create new entry");
				            	 
				            	 adapter = new ArrayAdapter<String>(getBaseContext(),
				                		   android.R.layout.simple_list_item_1, results);
				                   list.setAdapter(adapter);
				                   list.refreshDrawableState();
				        	}
				        	
				             dialog.dismiss();
				        }	 
				                                    
				    }
				    ).create();
    				dialog.show();
    		}
	         catch (Exception ex)
	         {
	         	 
	         }
	       		  
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){
    
    	 // No menu is built while the placeholder is the only row, so the actions below never see
    	 // it.
    	 if (v.getId() == R.id.list) {
    		 if (results.get(0).equals ("Create new entry"))
    		 {
    			 return;
    		 }
    		// The last menu entry's label follows the ExportFormat preference, which defaults to
    		// "Pdf"; any other value shows "View Jpg".
    		String _exportFormat = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat", "Pdf");
    		 
    	     AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	     menu.setHeaderTitle(results.get(info.position));
    	      String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
    	      String viewLabel;
    	     if (_exportFormat.equals("Pdf"))
    	     {
    	    	 viewLabel = "View Pdf";
    	     }
    	     else
    	     {
    	    	 viewLabel = "View Jpg";
    	     }
    	     
    	     menuItems[menuItems.length - 1] = viewLabel;
    	     // Item ids are the array positions that onContextItemSelected switches on, so
    	     // reordering R.array.othercontextmenu changes which action each label runs.
    	     for (int i = 0; i<menuItems.length; i++) {
    	          menu.add(Menu.NONE, i, i, menuItems[i]);
    	     }
    	 }
   }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
          // tableName is recomputed from the row the menu was opened on, so the actions do not
          // depend on what the click listeners left there.
          final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
         int menuItemIndex = item.getItemId();
         String selectedFile = results.get(info.position);

         if (selectedFile.contains("Create new entry"))
         {
        	 return true;
         }
         tableName = selectedFile + "SO3";
         
         
         
          
          // Ids 0 to 4 edit, delete, copy, create and view. Delete and copy ask for confirmation
          // or a new name in their own dialogs.
          switch (menuItemIndex){
         case 0:
        	  Intent editIntent = new Intent(SOFBallastTvc.this, SOFBallastEditor.class);
        	  editIntent.putExtra("tableName", tableName);
        	  startActivity(editIntent);
         break;
         case 1:
               // Delete selected File
               ChooseFileToDelete();
         break;
         case 2:
        	 CopyDataBase(selectedFile);
         break;
         case 3:
        	 CreateNewRecord(SOFBallastTvc.this);
         break;
         case 4:          	 
        	 Intent intent = new Intent(SOFBallastTvc.this, SOFBallastPdf.class);
        	 intent.putExtra("tableName", tableName);
        	 startActivity(intent);
         break;
         
         }

          return true;

    }
    
    /**
     * Clears results and refills it in place. sqlite_% names are excluded in SQL, and
     * android_metadata and apidensconv in code. A kept name has its last three characters cut:
     * "AuroraSO3" is listed as "Aurora", and callers append "SO3" to get the table back. A
     * SQLiteException is swallowed, leaving results as they stood when it was thrown.
     */
    private void openAndQueryDatabase() {
        try {
        	         	
            String sqlCommand = "SELECT name FROM sqlite_master " +
            	        "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' " +
            	        "UNION ALL " +
            	        "SELECT name FROM sqlite_temp_master " +
            	        "WHERE type IN ('table','view') " +
            	        "ORDER BY 1";
        	
        	// Reopens when an earlier close, such as in finish or onCreate, left the handle shut.
        	if (!database.isOpen())
        	{
        		database = openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);
        	}
        	
            Cursor c = database.rawQuery(sqlCommand, null);
            results.clear();

            if (c != null) {
                while (c.moveToNext()) {
                	String CurrentValue = c.getString(0);
                	// Check the name, if the default android table is found then skip it
                	if (!CurrentValue.equals("android_metadata"))
                	{
                		// Now ignore the density conversion table
                		if (!CurrentValue.equals("apidensconv"))
                    	{
                				if (CurrentValue.contains("SO3"))
                				{
                				CurrentValue = CurrentValue.substring(0, CurrentValue.length()-3);                			 
                    			results.add(CurrentValue);
                    			}
                    	}
                	}
                }
                if (results.size() == 0)
                { 
                	results.add("Create new entry");
                }
                c.close();
            }
        } catch (SQLiteException se) {

        }   
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
    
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
 public void finish(){
 
	 // Closes the static handle; onCreate and openAndQueryDatabase reopen it when needed.
	 if (database != null)
	 {
		 database.close();
	 }
	 super.finish();
 }
 
  
  @Override
  public void onBackPressed () {
  super.onBackPressed();
  }
  
  /**
   * Confirms before dropping the table named in tableName; the title strips the "SO3" suffix for
   * display.
   */
  public void ChooseFileToDelete()
  {

      if (!tableName.equals("..."))
  	{
	  	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	
	  	alertDialogBuilder.setTitle("Delete " + tableName.substring(0, tableName.length()-3) + "?")
	  		  .setMessage("Do you want to delete this file?")
	  		  .setNegativeButton(android.R.string.no, null)
			  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	dialog.dismiss();
				    	 // The name is wrapped in double quotes with inner quotes doubled, which
				    	 // is SQLite identifier quoting, so every character stays part of the
				    	 // name. IF EXISTS turns a missing table into a no-op.
				    	 String sql = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
				    	 try
				    	 {
				    		 
				    			if (!database.isOpen())
				    			{
				    				database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
				    			} 
				    			
				    			database.execSQL(sql);
				    		 
				    		 
				    		// After the drop, tableName no longer names a table. It becomes
				    		// "deleted" when it matched BottomLinesClass.tableName and "noAction"
				    		// otherwise, so a later action needs a fresh row selection.
				    		if (tableName.equals(BottomLinesClass.tableName))
				    		{
				    			tableName = "deleted";
				    		}
				    		else
				    		{
				    			tableName = "noAction";
				    		}
				    		    			   
				    	 }
				    	 catch (Exception ex)
				    	 {
				    		 Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
				    	 }
				    	 // Reloads even after a failed drop, so the list shows what the database
				    	 // actually holds.
				    	 openAndQueryDatabase();

		                 adapter = new ArrayAdapter<String>(getBaseContext(),
		                		   android.R.layout.simple_list_item_1, results);
		                 
		                 list.setAdapter(adapter);
		                 list.refreshDrawableState();
				    	 
				    }
				   
				}
			)
			.create()
			.show();
  	}

  } 
  
  /**
   * Copies the record's table to a new name typed in a dialog, using the same filter and naming
   * rules as CreateNewRecord. WorkingTable is fixed when the dialog opens, so the copy comes from
   * the row the menu was opened on.
   */
  public void CopyDataBase(final String listItemName)
  {
	  final String WorkingTable = listItemName + "SO3";
	  
	  FrameLayout container = new FrameLayout(this);
  	final EditText input = new EditText(this);
  	input.setGravity(Gravity.CENTER);
  	
  	InputFilter filter = new InputFilter() { 
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) { 
			
			for (int i = start; i < end; i++) {        
				
				// A digit may not be the first character
				if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
				{
					return "";
				}
				else if (Character.isDigit(source.charAt(i))) 
				{
						continue;
				}    
				else if (Character.isWhitespace(source.charAt(i)))
				{
					continue;
				}
				else if (!Character.isLetter(source.charAt(i)))
				{
					return "";
				}	       
		       }  
		   return null;        
		} 
	    };
			
		input.setFilters(new InputFilter[]{filter});
	   
      	container.addView(input, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
  	
  	if (!tableName.equals("..."))
  	{
  		AlertDialog dialog = new AlertDialog.Builder(this)
											.setView(container)
											.setTitle("Enter File Name, spaces will be replaced  by underscores")
											.setPositiveButton("Set", new DialogInterface.OnClickListener() {
												    @Override
												    public void onClick(DialogInterface dialog, int which) {
														String result = input.getText().toString(); 
														if (!result.equals(""))
														{
															result = result.replace(" ", "_");
															if (Character.isDigit(result.charAt(0)))
												 			{
												 				result = result.substring(1);	
												 			}
												 			result = result.concat("SO3");
															dialog.dismiss();
													    	 //Copy the file to a new instance of the database
													    	 
													    	 try
													    	 {												    		 
													    			if (!database.isOpen())
													    			{
													    				database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
													    			} 
													    			 
													    			 // An exact-name lookup in sqlite_master stops the
													    			 // copy from overwriting an existing table.
													    			 Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{result});	
													    			 boolean exists = cursor.getCount() > 0;
													    			 cursor.close();
													    			 if (exists) 
													    			 {
													    				 Toast.makeText(SOFBallastTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
													    			 }
													    			 else
													    			 {
																		// CREATE TABLE ... AS SELECT copies the source's
																		// columns and rows; SQLite does not carry over
																		// constraints such as a primary key.
																		String copyTable = "CREATE TABLE " + result + " AS SELECT * FROM " + WorkingTable;
																		database.execSQL(copyTable);
																		openAndQueryDatabase();
													    			 
													                     adapter = new ArrayAdapter<String>(getBaseContext(),
													                    		   android.R.layout.simple_list_item_1, results);
													                        list.setAdapter(adapter);
													                        list.refreshDrawableState();
													    			 }

													    	 }
													    	 catch (Exception ex)
													    	 {
													    		 Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
													    	 }
														}
														else
														{
															Toast.makeText(SOFBallastTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
														}
												    }
												    
												}
											)
											.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											        @Override
											        public void onClick(DialogInterface dialog, int which) {
											        	 dialog.dismiss();
											        }
											    }
											)
											.create();
  		dialog.show();
  	}	
  }

@Override
public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {
	return false;
}


}
