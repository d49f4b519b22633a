/*
 * Lists the report tables of the private SQLite database Ships.db and lets the user create, open,
 * delete, copy and view them. openAndQueryDatabase fills the results list with the names of tables
 * that contain VFX, trimmed of their last three characters, or with the single row "Create new
 * entry" when there are none. Every change ends by calling it again and attaching a fresh adapter
 * to the list. A tap or long-press stores the chosen name plus the VFX suffix in tableName, and
 * the context-menu handlers act on that field. The static database handle is closed in finish and
 * reopened by any handler that finds it closed.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class VEFReportsTvc extends Activity implements
							AdapterView.OnItemClickListener, 
							AdapterView.OnItemLongClickListener {
	/**
	 * tableName holds the selected row's name with the VFX suffix added back. The click,
	 * long-click and context-item handlers set it, and the delete and copy dialogs read it;
	 * ChooseFileToDelete may replace it with a status word after a drop.
	 */
	String dbName = "Ships.db", tableName = "";
	/**
	 * Static, so the handle is shared by every instance of this activity. finish closes it, which
	 * is why the query and dialog code check isOpen before use.
	 */
	static SQLiteDatabase database;
	ArrayAdapter<String> adapter;
	ListView list;
	/**
	 * Backs every adapter built here. Each rebuild wraps this same list, so clearing or refilling
	 * it changes what the next adapter shows.
	 */
	ArrayList<String> results = new ArrayList<String>();
	
	 public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.filexplore);
		  
	        list = (ListView)findViewById(R.id.list);
	        // A ListView keeps a single item-click listener, so the anonymous listener set below
	        // replaces this one and this class's empty onItemClick is not the one that runs.
	        list.setOnItemClickListener(this);
	        
	    	//we must register for the contextmenu here
	    	
	    	registerForContextMenu(list);
	    	/*
	    	 * Create or open the required database
	    	 */
	    	database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
	    	
	    	// Fills results before the adapter is built, so the first draw already shows the table
	    	// names or the placeholder.
	    	openAndQueryDatabase();
	    	adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results); 
	    	
	    	list.setAdapter(adapter);
	    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                	
                      	// Any real entry opens the same context menu a long-press would.
                      	// showContextMenu on the row view is routed to the list, which supplies
                      	// the row position in AdapterContextMenuInfo.
                      	if(!results.get(position).equals("Create new entry")){
                    	 tableName = results.get(position); 
                      	tableName += "VFX";
                      	view.showContextMenu();
                      	}
                      	else
                      	{
                      	// This replaces the placeholder with progress text. The cancel listener
                      	// looks for either string to put the placeholder back.
                      	results.set(0,"please wait, creating file...");
                      	// The adapter is rebuilt over the same list so the changed first row is
                      	// redrawn before the dialog appears.
                      	adapter =  new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
                    	list.setAdapter(adapter);
                    	list.refreshDrawableState();
                      	// The row keeps the progress text until OK reloads the list or the cancel
                      	// listener restores the placeholder.
                      	CreateNewRecord(VEFReportsTvc.this);
                      	}
                    	
                }
            
            });
	    	list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    		public boolean onItemLongClick(AdapterView<?> parent, final View view,
							final int position, long id) {
					try
					{
					
						// Runs before the context menu is created. The handler returns false, so
						// the list goes on to open the context menu registered in onCreate. On the
						// placeholder row tableName becomes "Create new entryVFX", but
						// onCreateContextMenu builds no menu for it.
						tableName = results.get(position) + "VFX";
					
					}
					catch(Exception ex)
					{
						System.out.println("Cannot get the selected index");
					}
				
					return false;
				}

	    	 });
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	 
	 /**
	    * Called if we need to create a new entry in the database
	    * @param c
	    */
	   public void CreateNewRecord(Context c)
	   {
		   AlertDialog.Builder adb = new AlertDialog.Builder(c);
		   adb.setTitle("Please enter a title for the entry");
		   FrameLayout fl = new FrameLayout(c);
		   final EditText inp = new EditText(c);
		   inp.setGravity(Gravity.CENTER);
		   inp.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_FILTER);
		   /*
		    * Need to protect the db from filenames that begin with a digit,
		    * a leading digit is dropped from the typed text
		    */
		   
		   
		   inp.setFilters(new InputFilter[]{
				   new InputFilter(){

					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						// Each call sees one inserted chunk (one key, or a whole paste). Returning
						// "" rejects the whole chunk and null keeps it unchanged; whitespace is kept.
						// A digit is dropped only at the very start of the field (dstart is added);
						// later digits pass and the rest is still checked.
						for (int i = start; i < end; i++) {
				               if (Character.isDigit(source.charAt(i))) {
				            	  // dstart + i - start is the index the character would take in
				            	  // the field. Typing "7" into an empty field gives 0 + 0 - 0 = 0
				            	  // and is rejected, while pasting "a7" at position 0 puts the
				            	  // digit at index 1, so it passes. Pasting "7up" at the start is
				            	  // refused whole, because one "" drops the entire chunk.
				            	  if(dstart + i - start == 0)
				            	  {
				            		 return "";
				            	  }
				            	  else
				            	  {
				            		  continue; 
				            	  }
				               }
				               
				            else if(Character.isWhitespace(source.charAt(i)))
				               {
				            	   continue;
				               }
				            else if(!Character.isLetter(source.charAt(i)))
				            {
				            	// Anything that is not a letter, digit or whitespace, such as "_"
				            	// or "-", refuses the whole chunk, so typed names hold only
				            	// letters, digits and spaces.
				            	return "";
				            	
				            }
				            }
				         
				        return null; 
				    

					}
				   }
				   });
		   try
		   {
			   fl.addView(inp, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		   
		   AlertDialog.Builder b = new AlertDialog.Builder(c)
		   .setView(fl)
		   .setTitle("Please enter a title, spaces will be replaced with underscores")
		   .setPositiveButton("OK", new DialogInterface.OnClickListener(){

			    public void onClick(DialogInterface diag, int whichButton) 
			    {
			    String roughName = inp.getText().toString();
			   
			    if(!roughName.equals(""))
			    {
			    roughName = roughName.replace(" ", "_");
			    // The filter only blocks a digit that is typed at position 0. Deleting leading
			    // letters can still leave a digit first, so one is removed here: "a2b" with the
			    // "a" deleted becomes "2b", then "b", then "bVFX".
			    if(Character.isDigit(roughName.charAt(0)))
			    	roughName = roughName.substring(1);
			    		    		    
			    // Example: "Hold two" becomes "Hold_two" and then "Hold_twoVFX", which
			    // openAndQueryDatabase lists again as "Hold_two".
			    roughName = roughName +"VFX";
			    // dismiss does not fire the cancel listener, so this handler does its own list
			    // reloading.
			    diag.dismiss();
			    try
			    {
				
			    	   
			    	 // Only a result of "0" from CreateVEFRecord reloads the list here. Any other
			    	 // return value leaves the rows as they are, including the progress text if it
			    	 // was shown.
			    	 if(ShipDataInterface.CreateVEFRecord(VEFReportsTvc.this, database,roughName).equals("0"))
			    	 {
			    		 //Don't forget to put the new Table into the list
			    		 openAndQueryDatabase();
			    		 adapter =  new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
			    		 list.setAdapter(adapter);
			    		 list.refreshDrawableState();
			    	 }
			    	 
			    }
			    catch(Exception ex)
			    {
			    	// On failure the list is reloaded anyway, which also replaces the progress row
			    	// with the database contents.
			    	Log.e(this.getClass().getSimpleName(), "Could not create new table");
			    	Toast.makeText(VEFReportsTvc.this, "Could not create new table", Toast.LENGTH_LONG).show();
			    	openAndQueryDatabase();
			    	adapter =  new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
			    	list.setAdapter(adapter);
			    	list.refreshDrawableState();
			    }
			    }
			    else
			    {
				    	// An empty name reloads the list from the database.
				    	Toast.makeText(VEFReportsTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
				    	openAndQueryDatabase();
				    	 adapter =  new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
					   		 list.setAdapter(adapter);
					   		 list.refreshDrawableState();
			    	
			    }
			    }
		   })
		   .setNegativeButton("Cancel",new DialogInterface.OnClickListener(){

			// dialog.cancel() fires the OnCancelListener, so Cancel shares the restore path with
			// back and an outside tap.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel listener below removes the Please wait... row
				dialog.cancel();
			}
			   
		   })
		   .setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				//You need to remove the Please wait... if cancel was pressed, or back or an outside tap
				if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
        		{
						// The first row is one of these two strings only when the list held no
						// tables, so resetting to the single placeholder loses nothing. A create
						// started from the context menu leaves a real name first and skips this.
						results.clear();
				    	results.add("Create new entry");
				    	 adapter =  new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
				    		 list.setAdapter(adapter);
				    		 list.refreshDrawableState();
        		 }
			}
		   })
		   ;
		   
		   
		   b.create().show();
		   }
		  	catch(Exception ex)
		  	{
			   
		  	}
		   
			   
	   }
    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflate = getMenuInflater();
	    	inflate.inflate(R.menu.settingsmenu, menu);
	    	return super.onCreateOptionsMenu(menu);
    	
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {
	    	// Opens SettingsClass; any other item id goes to the default handling in super.
	    	case R.id.settings :
	    		 startActivity(new Intent(this,SettingsClass.class));
	    		 return true;
	} 
	return super.onOptionsItemSelected(item);
}

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
       if (v.getId() == R.id.list) {
           
    	   // The placeholder row has no table behind it, so no menu is built while the list is
    	   // empty.
    	   if(results.get(0).equals("Create new entry"))
   		    	return;
    	    // ExportFormat defaults to "Pdf"; any other stored value labels the last item "View
    	    // Jpg".
    	    String type = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat","Pdf");
    	    AdapterContextMenuInfo mMenuinfo = (AdapterContextMenuInfo) menuInfo;
    	    menu.setHeaderTitle(results.get(mMenuinfo.position));
    	    String[] cMenu = getResources().getStringArray(R.array.othercontextmenu);
    	    // Only the label of the last array entry changes, so its index, and therefore its item
    	    // id, stays the same.
    	    cMenu[cMenu.length - 1] = ((type.equals("Pdf"))? "View Pdf": "View Jpg");
    	    for (int i = 0; i < cMenu.length; i++) 
    	    {
				// Each item's id is its array index, which onContextItemSelected switches on.
				menu.add(Menu.NONE, i, i, cMenu[i]);
			}
    	      	    
       	
           }
       return;
   }

   @Override
   public boolean onContextItemSelected(MenuItem aItem) {
	   
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo(); 
      int menuItemIndex = aItem.getItemId();
      // info.position indexes results, which matches the rows on screen because every adapter
      // wraps that list.
      String itmName = results.get(info.position);
      
      if(!itmName.contains("Create new entry"))
      {
    	  // tableName is set again from the menu's own row, so the action uses the row the menu
    	  // was opened on even if another handler changed the field.
    	  tableName = itmName+"VFX";
      }
      else
      {
    	  return true;
      }
    	  switch (menuItemIndex) {
    	
          // Id 0 opens the editor, 1 asks to delete, 2 copies, 3 creates a new entry and 4 opens
          // VEFReportPdf with the table name.
          case 0:
         
        	Intent editIntent = new Intent(VEFReportsTvc.this,VEFReportEditor.class);
          	editIntent.putExtra("tableName", tableName);
          	startActivity(editIntent);
          	return true;
          	
          case 1: 
        	  
        	  ChooseFileToDelete();
          	return true;
          
          case 2:
        	  CopyDataBase(itmName);
          	return true;
          	
          case 3:
        	  CreateNewRecord(VEFReportsTvc.this);
          	return true;
          	
          	
          // There is no return after startActivity, so control falls through to default, which
          // returns true.
          case 4:
     	     Intent pdfIntent = new Intent(VEFReportsTvc.this,VEFReportPdf.class);
           	pdfIntent.putExtra("tableName", tableName);
        	startActivity(pdfIntent);
           default:
          	return true;
          
      }
   }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
    }
    public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {

		return false;
		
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
		 // Closing the static handle affects every user of it. openAndQueryDatabase and the dialog
		 // handlers reopen it when they find it closed.
		 if(database!=null)
		 database.close();
           super.finish();           
           
     }

    @Override
    public void onBackPressed() {
          super.onBackPressed();
    }
	
	private void openAndQueryDatabase() { 
	    try{ 
	    	// Lists tables and views from the main and temp schemas, skipping SQLite's internal
	    	// sqlite_ objects. ORDER BY 1 sorts the combined result by name.
	    	String query = "SELECT name FROM sqlite_master "+ 
	    			  "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "+ 
	    			  "UNION ALL "+ 
	    			  "SELECT name FROM sqlite_temp_master "+ 
	    			  "WHERE type IN ('table','view') "+ 
	    			  "ORDER BY 1"; 
	    	
	    	if(!database.isOpen())
	    		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
	    	
	    	Cursor c = database.rawQuery(query, null);
	    	
	    	// Cleared only after rawQuery has returned. An SQLiteException from the query leaves
	    	// the previous rows in place, since the catch below does nothing.
	    	results.clear();
	    	if(c!=null){
	    		while(c.moveToNext())
	    			{
	    				String tblName = c.getString(0);
	    				// Skips the metadata table Android adds to its databases and the table
	    				// apidensconv, then keeps only names containing VFX.
	    				if(!tblName.equals("android_metadata") && !tblName.equals("apidensconv"))
	    				{
	    					if(tblName.contains("VFX"))
	    					{
	    						// Drops the last three characters, which are the suffix when it
	    						// ends the name: "Hold_twoVFX" gives "Hold_two".
	    						tblName = tblName.substring(0,tblName.length() - 3);
    							results.add(tblName);
	    					}
	    						
	    				}
	    					
	    			}
	    		// The placeholder is added only when no report table is found, so it appears only
	    		// when the list has no names.
	    		if(results.size() == 0)
	    			results.add("Create new entry");
	    		c.close();
	    	}
	    	
	    	
	    } catch(SQLiteException sqle){
	    	
	        
	        }
	      
	    }
	
	public void ChooseFileToDelete()
	{
					if(!tableName.equals("..."))
					{
			 	AlertDialog.Builder adb = new AlertDialog.Builder(VEFReportsTvc.this);
			    // The title strips the suffix: "Hold_twoVFX" shows "Delete Hold_two?".
			    adb.setTitle("Delete " + tableName.substring(0, tableName.length() - 3)+"?");
			    adb.setMessage("Do you want to delete this file?");
			    adb.setNegativeButton(android.R.string.no, null);
			    adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) 
			    	{
			    		// Reads the field when Yes is pressed, so the drop targets whatever
			    		// tableName holds at that moment.
			    		String table = tableName;
			    		dialog.dismiss();
			    		// quoted identifier so the table name cannot alter the statement
			    		String sql = "DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"";
			    		try {
							
			    			if(!database.isOpen())
								database = VEFReportsTvc.this.getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
				    		database.execSQL(sql);
				    		// After the drop the field becomes "deleted" when it matches
				    		// BottomLinesClass.tableName and "noAction" otherwise, so it no longer
				    		// names the dropped table.
				    		if(tableName.equals(BottomLinesClass.tableName))
				    			tableName = "deleted";
				    		else
				    			tableName = "noAction";
						} catch (Exception e) {
							Toast.makeText(VEFReportsTvc.this.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					
			    		// The reload runs whether or not the drop succeeded.
			    		openAndQueryDatabase();
	      		 adapter =  
	      		    new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results); 

	      		list.setAdapter(adapter);

	      		 list.refreshDrawableState();
			    	}
			   });
					 adb.create().show();
					}
					
	}
	
	 
		public void CopyDataBase(final String itmName)
		{
			 // itmName arrives without the suffix, so the suffix is added back to name the source
			 // table.
			 final String selectedTableName = itmName + "VFX";
			FrameLayout fl = new FrameLayout(this);
			final EditText inp = new EditText(this);
			inp.setGravity(Gravity.CENTER);
			   // Same filter as in CreateNewRecord: a digit is refused at position 0, and a chunk
			   // with any character other than a letter, digit or whitespace is refused whole.
			   inp.setFilters(new InputFilter[]{
					   new InputFilter(){

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							for (int i = start; i < end; i++) {
					               if (Character.isDigit(source.charAt(i))) {
					            	  if(dstart + i - start == 0)
					            	  {
					            		 return "";
					            	  }
					            	  else
					            	  {
					            		  continue; 
					            	  }
					               }
					            else if(Character.isWhitespace(source.charAt(i)))
					               {
					            	   continue;
					               }
					            else if(!Character.isLetter(source.charAt(i)))
					            {
					            	return "";
					            	
					            }
					            }
					         
					        return null; 
					    

						}
					   }
					   });
			fl.addView(inp, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if(!tableName.equals("..."))
			{	
         
			new AlertDialog.Builder(VEFReportsTvc.this)
			           .setView(fl)
			           .setTitle("Enter File Name, spaces will be replaced " +" by underscores").
			           setPositiveButton("Set", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface di, int which) 
						{
							
							String roughName = inp.getText().toString();
							
							if(!roughName.equals(""))
							{
							roughName = roughName.replace(" ", "_");
							if(Character.isDigit(roughName.charAt(0)))
						    	roughName = roughName.substring(1);
							// Example: source row "Hold_two" and input "copy one" give a new table
							// "copy_oneVFX", which is listed as "copy_one".
							roughName = roughName + "VFX";
							di.dismiss();
							
				    	Cursor c = null;
				    	try
						{
				    	if(!database.isOpen())
               			 database = VEFReportsTvc.this.getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
				    	 // A bound parameter holds the name. An existing table with this exact
				    	 // name makes the count positive and stops the copy.
				    	 c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{roughName});
		    			boolean exists = c.getCount() > 0;
		    			c.close();
		    			if(exists)
		    			{
		    				Toast.makeText(VEFReportsTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
		    			}
		    			else
		    			{
				    	// CREATE TABLE ... AS SELECT copies the source's columns and rows, but
				    	// SQLite does not carry keys or constraints into the new table. Both names
				    	// are double-quoted, with inner quotes doubled.
				    	String CopyString = "CREATE TABLE \"" + roughName.replace("\"", "\"\"") +
								"\" AS SELECT * FROM \"" + selectedTableName.replace("\"", "\"\"") + "\"";
						    database.execSQL(CopyString);
					    	openAndQueryDatabase();
					    	 adapter =  
					      		    new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results); 

					      		list.setAdapter(adapter);

					      		 list.refreshDrawableState();
		    			}
						}
					catch (Exception ex) 
					{
						// A failure shows the SQLite message and leaves the list unchanged.
						Toast.makeText(VEFReportsTvc.this.getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
					}
					}
							else
							{
							       Toast.makeText(VEFReportsTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
							}
						}
					})
			           .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
			
						}
			        	   
			           }).create().show();
						
					}				
				}
}
