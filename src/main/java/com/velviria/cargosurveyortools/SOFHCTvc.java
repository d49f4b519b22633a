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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

//The class that pulls up a list of all SO2 files in the database
//Using listviews and arraylists
public class SOFHCTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Lists every table whose name contains "SO2", shown without that suffix, plus a placeholder
	 * row "Create new entry" when there are none. Picking an entry stores its table name in
	 * tableName and acts on it through a context menu.
	 */
	ArrayAdapter<String> adapter; 
	ListView list;
	
	String dbName = "Ships.db";
	String tableName = "";
	ArrayList<String> results = new ArrayList<String>();
	/**
	 * Static, so all instances share one connection. finish() closes it, and the database code
	 * reopens it after an isOpen() check.
	 */
	static SQLiteDatabase database;	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		list = (ListView) findViewById(R.id.list);
		// The anonymous listener set below replaces this one, so the empty onItemClick of this
		// class never receives clicks.
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		if (database != null && database.isOpen()) database.close();
		database = this.openOrCreateDatabase(dbName,Context.MODE_PRIVATE ,null);	

		// Used to query the database for pre-existing SO2 files.
		openAndQueryDatabase();

		//Displays results of query above
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);	
		
		//This .OnItemClick is tied in with the ListView "list" to open up a context menu when the old file is clicked
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {    	
	        	// "Create new entry" is a placeholder label, not a table. Clicking it starts
	        	// creation instead of opening a menu.
	        	if(!results.get(position).equals("Create new entry"))
	        	{
					//Get name of selected item and append SO2, then set current table name
					tableName = results.get(position) + "SO2";
	        		
	        		//Opens up the context menu for the selected file
	        		view.showContextMenu();
	        	}
	        	else
	        	{
	        		// The placeholder at index 0 becomes a wait message. The Cancel handler in
	        		// CreateNewRecord checks for both texts so it can restore the placeholder.
	        		results.set(0, "please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
 					list.setAdapter(adapter);
					list.refreshDrawableState();
 
					CreateNewRecord(SOFHCTvc.this);
	        	}
	        }	        	       
	    }); 
		
		
	    //This .OnItemClick is tied in with the ListView "list" to get filename of item that was long clicked
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
	        // A long press sets tableName before the registered context menu opens. Returning
	        // false leaves the event unconsumed so that menu still appears.
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	try
	        	{
					//Get name of selected item and append SO2, then set current table name
					tableName = results.get(position) + "SO2";
	        	} catch (Exception ex)
	        	{
	        		// An out-of-range position leaves tableName at its previous value.
	        		System.out.println("Cannot get the selected index");
	        	}
	        	
	        	//Returns false so the context menu still opens
	        	return false;
	        }
		});
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	//Performed when the "Create New File" button in the main view is pressed, will create a new table
	//with a name based on the user input
	public void CreateNewRecord(final Context context) 
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
    	alert.setTitle("Please enter a title for the entry");
   		
   		FrameLayout container = new FrameLayout(context);  		
   			
   		final EditText input = new EditText(context);
   		input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        
        // A return of "" drops the whole inserted chunk and null keeps it. Letters, whitespace and
        // digits are kept, except a digit that would come first in the text; punctuation is
        // dropped. For example, "a1" is kept and "1a" pasted into an empty field is dropped.
        input.setFilters(new InputFilter[]{new InputFilter() 
        {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, 
					Spanned dest, int dstart, int dend) 
			{
				for (int index = start; index < end; index++) 
				{
					if (Character.isDigit(source.charAt(index)) && index == start && dstart == 0) 
						return "";
					else if (Character.isDigit(source.charAt(index)))
						continue;
					else if (Character.isWhitespace(source.charAt(index)))
						continue;
					else if (!Character.isLetter(source.charAt(index)))
						return "";
				}
				return null;
			}
        	
        }});

        try
        {
        	container.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	
        	// This builder, with the input view, is the one that is shown.
        	new AlertDialog.Builder(context)
	    	.setView(container)
	    	.setCancelable(false)
	    	.setTitle("Please enter a title, spaces will be replaced with underscores")
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        {  
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        		String fileTitle = input.getText().toString();
	        		
	        		// The empty check has to come before charAt(0), which would throw on "".
	        		if(!fileTitle.equals(""))
	        		{
		        		//Make sure any whitespace in the inputted string is replaced with _
		        		fileTitle = fileTitle.replace(" ", "_");
	
		        		//If filename has a number as first char, remove it
		        		if(Character.isDigit(fileTitle.charAt(0)))
		        			fileTitle = fileTitle.substring(1);
	
		        		//Need to add SO2 so we know which file to open later
		        		fileTitle = fileTitle.concat("SO2");

		        		dialog.dismiss();
		        		
		        		try
		        		{
		        			//Attempt to create table first, if it returns a 0 then we load the new table list
			        		if(ShipDataInterface.createSO2Data(SOFHCTvc.this, database, fileTitle).equals("0"))
				        	{
			        			openAndQueryDatabase();
					        	//Displays results of query above
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		 						list.setAdapter(adapter);
		 						list.refreshDrawableState();
				        	}
		        		}
		        		catch (Exception ex)
		        		{
		        			Log.e(getClass().getSimpleName(),"Could not create new table");
		        		}
		        		// A create that did not go through puts the placeholder back in place of the waiting row.
		        		if(results.get(0).equals("please wait, creating file..."))
		        		{
		        			results.set(0, "Create new entry");
		        			adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		        			list.setAdapter(adapter);
		        			list.refreshDrawableState();
		        		}

	        		}
	        		else
	        		{
	        			Toast.makeText(SOFHCTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
	        			// Reloads the list, so it shows the single placeholder row only when no tables exist.
	        			openAndQueryDatabase();
	    				adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
  						list.setAdapter(adapter);
 						list.refreshDrawableState();
	        		}
	        		}	  
	        }) 
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		        	// Only the placeholder or wait states are reset. A list holding real entries
		        	// is left untouched.
		        	if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
		        	{
			        	results.clear();
			        	results.add("Create new entry");
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
							list.refreshDrawableState();	        		
		        	}
		        	
		        	dialog.dismiss();
		        }})
	        .create().show();

        } catch (Exception ex)
        {
        	//Exception ignored
        }
        
        
    } 
	
	//Context Menu created for the selected file, the last option is labelled as PDF or JPG view
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
        if(v.getId() == R.id.list)
        {
        	// No menu is offered while the list holds only the placeholder.
        	if(results.get(0).equals("Create new entry"))
        		return;
        	
			//Grabs default view format so we can label the view as PDF or JPG depending on user preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Any stored value other than "Pdf" gives "View Jpg".
			String exportFormat = preferences.getString("ExportFormat", "Pdf");
			
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(results.get(info.position));
            
            String[] menuItems;
            
            // The position in this array becomes the item id that onContextItemSelected maps: 0
            // edit, 1 delete, 2 copy, 3 new, 4 view. The last entry is always overwritten.
            menuItems = getResources().getStringArray(R.array.othercontextmenu);
            
            //Using length - 1 as we need to replace the last entry with a pdf view or jpg view option depending in user preferences
            if(exportFormat.equals("Pdf"))
            	menuItems[menuItems.length - 1] = "View Pdf";
            else
            	menuItems[menuItems.length - 1] = "View Jpg";
            
            for (int i = 0; i<menuItems.length; i++) 
            {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }    
	
    //When an an option in the context menu is chosen, this method is rung
    @Override
	public boolean onContextItemSelected(MenuItem item) 
    {
		// info.position indexes into results, which must still match the displayed adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        int selectedIndex = info.position;

        //Get the name of the selected entry
        String currentName = results.get(selectedIndex);
        
        if(currentName.contains("Create new entry"))//Test if user selected the "Create new entry"
        {
        	return true;
        }
        
        // The table name is rebuilt from the chosen row, so the action does not depend on which
        // click listener last set it.
        tableName = currentName + "SO2";

        if(menuItemIndex == 0)//Edit current file
        {
			Intent myIntent = new Intent(this, SOFHCEditor.class);	  
			//Used to open the SO2 table
			myIntent.putExtra("tableName", tableName);
			startActivity(myIntent);
        }
        else if(menuItemIndex == 1)//Delete current file
        {   	
        	ChooseFileToDelete();
        }
        
		else if(menuItemIndex == 2)//Make a copy of datafile
		{
			CopyDataBase();
		}
        else if(menuItemIndex == 3)//Create new table option from context menu
        {
        	CreateNewRecord(this);
        }
        else if(menuItemIndex == 4)//view report
        {
        	Intent myIntent = new Intent(this, SOFHCPdf.class);
			myIntent.putExtra("tableName",tableName);
			startActivity(myIntent);			
        }
        
        return true;
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
	}
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		return false;
	}
	       
  /**
   * Reads table and view names from the main and temp schemas, sorted by name. SQLite internals
   * are excluded by the LIKE clause, android_metadata and apidensconv by name. A name containing
   * "SO2" always loses its last three characters, e.g. "HoldASO2" becomes "HoldA".
   */
  private void openAndQueryDatabase()
  {
    try 
    {	
    	//Create query to return all tables from current database
    	String query = "SELECT name FROM sqlite_master "
    		  + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
    		  + "UNION ALL "
    		  + "SELECT name FROM sqlite_temp_master "
    		  + "WHERE type IN ('table','view') "
    		  + "ORDER BY 1";
    	
		if(!database.isOpen())
			database = openOrCreateDatabase("Ships.db",Context.MODE_PRIVATE,null);
    	
		//Populate cursor
    	Cursor c1 = database.rawQuery(query, null);
    	// Cleared only after the query succeeds. If rawQuery throws, the previous entries stay.
    	results.clear();
    	//Store myCursor names in ArrayList results
	    if (c1 != null ) 
	    {
	        while  (c1.moveToNext()) 
	        {
				String whichTable = c1.getString(0);
				if(!(whichTable.equals("android_metadata") || whichTable.equals("apidensconv")))
				{
					if(whichTable.contains("SO2"))
					{
						results.add(whichTable.substring(0, whichTable.length() - 3));
					}
				}	            
	        }  
	        
	        // The placeholder is added only when no SO2 table was found, so it is always at index
	        // 0 when present.
	        if(results.size() == 0)
	        	results.add("Create new entry");
	        
	        c1.close();
	    }       
    }
    
    catch(SQLiteException se ) 
    {
      //Error ignored
    } 
   
  }
  
  @Override
	protected void onResume() 
	{	
		super.onResume();
	} 
  
  @Override
  protected void onPause()
  {
	super.onPause();
  }
  
  @Override
  public void finish()
  {
	  // Closes the shared static connection for every instance.
	  if(database != null)
		  database.close();	 
	  
	  super.finish();
  }
  
  @Override
  public void onBackPressed() 
  {
      super.onBackPressed();
  }
  
  
  public void ChooseFileToDelete()
  {
	// "..." is treated as no selection, and no dialog is shown.
	if(!tableName.equals("..."))
	{
		new AlertDialog.Builder(this)
		.setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?")
		.setMessage("Do you want to delete this file?")
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				// IF EXISTS makes a repeated drop of the same name succeed silently.
				String sql = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
				try 
				{
					if(!database.isOpen())
					{
						database = getBaseContext().openOrCreateDatabase(dbName,Context.MODE_PRIVATE ,null);
					}
					//Remove table associated with current name
					database.execSQL(sql);
					
					//Mark the table name as deleted if it is the same as the bottomlines table
					if(tableName.equals(BottomLinesClass.tableName))
					{
						// From here on, tableName no longer holds the dropped table's name until
						// another row is chosen.
						tableName = "deleted";
					}
					else
					{
						tableName = "noAction";
					}
				} catch (Exception e) 
				{
					//Error message
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
		    	//Used to query the database for pre-existing files and retrieve a list
		    	openAndQueryDatabase();
			    //Displays results of query above
				adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
				list.setAdapter(adapter);	
				list.refreshDrawableState();				
			}
		}).create().show();				
	}
  }
  
  
  /**
   * Copies the selected SO2 table into a new table named by the user, using the same input rules
   * as CreateNewRecord.
   */
  public void CopyDataBase()
  {
	FrameLayout container = new FrameLayout(this);
		
    final EditText input = new EditText(this);
    input.setGravity(Gravity.CENTER);
    
	input.setFilters(new InputFilter[]{new InputFilter() 
    {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, 
				Spanned dest, int dstart, int dend) 
		{
			for (int index = start; index < end; index++) 
			{
				if (Character.isDigit(source.charAt(index)) && index == start && dstart == 0) 
					return "";
				else if (Character.isDigit(source.charAt(index)))
					continue;
				else if (Character.isWhitespace(source.charAt(index)))
					continue;
				else if (!Character.isLetter(source.charAt(index)))
					return "";
			}
			return null;
		}
    }});

	container.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	
	if(!tableName.equals("..."))
	{
	  new AlertDialog.Builder(this)
	     .setView(container)
         .setTitle("Enter File Name, spaces will be replaced  by underscores")
         .setPositiveButton("Set", new DialogInterface.OnClickListener() 
         {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
            		String fileTitle = input.getText().toString();
            		
            		if(!fileTitle.equals(""))
            		{
    	        		//Make sure any whitespace in the inputted string is replaced with _
    	        		fileTitle = fileTitle.replace(" ", "_");
    	
    	        		//If filename has a number as first char, remove it
    	        		if(Character.isDigit(fileTitle.charAt(0)))
    	        			fileTitle = fileTitle.substring(1);
    	
    	        		//Need to add SO2 so we know which file to open later
    	        		fileTitle = fileTitle.concat("SO2");
    	        		dialog.dismiss();
    					try
    					{
    					    //Check whether a table with this name already exists
	    					String checkTableQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
	    					
	    					Cursor c = database.rawQuery(checkTableQuery, new String[]{fileTitle});
	    					boolean nameTaken = c.getCount()>0;
	    					c.close();
	    					if(nameTaken)
	    					{
								Toast.makeText(SOFHCTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
                                	        						
	    					}
	    					else
	    					{
	    						//File does not exist yet, create and copy data to new table
            			        ShipDataInterface.createSO2Data(SOFHCTvc.this, database, fileTitle);
            			        
            			        try
            			        {
            			        	//Find out how many inserts we need to do for current table
            			        	ArrayList<String> tempList = ShipDataInterface.returnSO2Data(SOFHCTvc.this, database, tableName,1);
	            			        // Element 8 of row 1 is read as the number of rows to copy. A
	            			        // non-numeric value throws and skips the copy.
	            			        int rowCount = Integer.parseInt(tempList.get(8));
	            			        // The copy loop runs in one transaction. endTransaction in the
	            			        // finally block commits only if setTransactionSuccessful was
	            			        // reached, otherwise it rolls back. The target table was
	            			        // created before the transaction, so it remains even when the
	            			        // copy fails.
	            			        database.beginTransaction();
	            			        for(int i = 1; i <= rowCount;i++)
	            			        {
	            	                    tempList = ShipDataInterface.returnSO2Data(SOFHCTvc.this, database, tableName, i);
		        					    // Row 1 was made by createSO2Data; each further row is first
		        					    // added and then updated by its index i, so source and target
		        					    // rows line up by number.
		        					    if (i > 1) ShipDataInterface.addSO2Data(SOFHCTvc.this, database, fileTitle, tempList);
		            			        ShipDataInterface.updateSO2Data(SOFHCTvc.this, database, fileTitle, tempList, i);			            			        	
	            			        }
            			        	//Everything done, commit changes
            			        	database.setTransactionSuccessful();
            			        } 
            			        catch(Exception ex)
            			        {
            			        	Toast.makeText(SOFHCTvc.this, ex.toString(), Toast.LENGTH_SHORT).show();
            			        }
            			        finally
            			        {
            			        	if(database.inTransaction())
            			        		database.endTransaction();
            			        }
            			
            			        openAndQueryDatabase();
						
            				    adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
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
            			Toast.makeText(SOFHCTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
            		}
                }              
            })
            
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                {
                	dialog.dismiss();                   
                }
         })         
        .create().show();     
	}
  }
}
