/*
 * Lists the time sheet tables stored in the app's SQLite database and lets the user open, create,
 * copy or delete them. openAndQueryDatabase fills the shared results list with the table names
 * that contain "TRX", shown without their last three characters, and each change builds a new
 * ArrayAdapter over that list. A tap or long press stores the chosen name plus "TRX" in tableName,
 * and the context menu handlers pass it to other activities or use it in SQL. The database handle
 * is static: onCreate closes any open handle before reopening it, finish closes it, and the list
 * and delete paths reopen it when they find it closed.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class TimeSheetsTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Name of the database file opened in onCreate and reopened by the delete path;
	 * openAndQueryDatabase reopens the same file by its literal name.
	 */
	String dbName ="Ships.db";
	/**
	 * Static, so one handle is shared by every instance of this activity; onCreate closes a
	 * still-open handle left by an earlier instance before opening its own.
	 */
	static SQLiteDatabase database;
	ArrayAdapter<String> adapter;
	/**
	 * Full table name (display name plus "TRX") of the row last tapped or long-pressed; after a
	 * delete it is set to "deleted" or "noAction".
	 */
	String tableName = "";
	/**
	 * Backing list for every adapter built here; it holds display names, or only the placeholder
	 * "Create new entry" when no table matches.
	 */
	ArrayList<String> results = new ArrayList<String>();
    ListView list;
	
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filexplore);
        list = (ListView)findViewById(R.id.list);
        // The anonymous listener set further down replaces this one, so the activity's own empty
        // onItemClick is never called.
        list.setOnItemClickListener(this);
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE
				, null);
		// The list must be filled before the adapter is built on it.
		openAndQueryDatabase();
		adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);
        // Add ItemClick listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{

				// The placeholder row starts creation instead of a menu; a tap on any real name
				// opens the same context menu a long press would.
				if(!results.get(position).equals("Create new entry"))
				{

					tableName = results.get(position) + "TRX";
					view.showContextMenu();

				}
				else
				{
					// The placeholder appears only when the list is otherwise empty, so slot 0
					// shows a wait message until the dialog's OK or cancel path resets it.
					results.set(0,"please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(),
			                android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
			        list.refreshDrawableState();
					CreateNewRecord(TimeSheetsTvc.this);

				}
				
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try 
				{
					// Records the pressed row before the menu opens; returning false leaves the
					// press unconsumed so the registered context menu still appears.
					tableName = results.get(position) + "TRX";
				} 
				catch (Exception ex)
				{
					System.out.println("Cannot get the selected index");
				}
				
				return false;
			}


		});
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	/**
	 * Shows a title dialog and, on OK, creates a time sheet table named from the title, then
	 * rebuilds the list. It is called from the placeholder tap and from context menu item 3.
	 * Cancelling restores the placeholder only when slot 0 holds it or the wait text.
	 */
	public void CreateNewRecord(final Context c)
	{
		
		
		final Context context = c;
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
		dlgAlert.setTitle("Please enter a title for the entry");
		
		FrameLayout container = new FrameLayout(context);
		final EditText input = new EditText(context);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
		InputFilter filter = new InputFilter()
		{

			// A chunk of input is judged by its characters in order. A digit at the start of the
			// field rejects the whole chunk, and later digits are kept. Whitespace is kept as
			// typed, and any other character rejects the chunk. For example, "ab1" is kept, "1ab"
			// is dropped, and "a b" is kept.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
			{
				for (int i = start; i < end; i++) 
				{
					if (Character.isDigit(source.charAt(i)) && dstart + i - start == 0)
					{
						return "";
					}	
					else if(Character.isDigit(source.charAt(i)))
						continue;
					else if (Character.isWhitespace(source.charAt(i)))
						continue;
					else if(!Character.isLetter(source.charAt(i)))
					{
						return "";
					}
				}
				return null;
			}
		};
		input.setFilters(new InputFilter[] { filter });
		// Any exception while building or showing the dialog is ignored, so slot 0 keeps whatever
		// text it had.
		try
		{
			container.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			final AlertDialog dialog = alert.setView(container).setTitle("Please enter a title, spaces will be replaced with underscores")
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String filename = "";
					String userInput = input.getText().toString();

					if(!userInput.equals(""))
					{
						// Builds the table name: "Night shift" becomes "Night_shiftTRX", which the
						// reloaded list shows as "Night_shift".
						filename = userInput.replace(" ","_");
						// drop a leading digit from the name
						if(Character.isDigit(filename.charAt(0)))
						{
							filename = filename.substring(1);
						}

						filename = filename.concat("TRX");
						dialog.dismiss();
						try
				        {
				        	int retval;
				            retval = ShipDataInterface.CreateTimeSheet(TimeSheetsTvc.this, database,filename);
				            // Only a return of 0 rebuilds the list; any other value leaves the
				            // list as it was, including any wait text in slot 0.
				            if(retval == 0)
				            {
				            	openAndQueryDatabase();
				            	adapter = new ArrayAdapter<String>(getBaseContext(),
						                android.R.layout.simple_list_item_1, results);
						        list.setAdapter(adapter);
						        list.refreshDrawableState();
				            }
				        }
				        catch(Exception e)
				        {
							Log.e(getClass().getSimpleName(),"Could not create new table");
							Toast.makeText(TimeSheetsTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
							// The list is still reloaded after a failure, so it shows only tables
							// that actually exist.
							openAndQueryDatabase();
							adapter = new ArrayAdapter<String>(getBaseContext(),
					                android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
				        }
					}
					else
					{
						Toast.makeText(TimeSheetsTvc.this, "No file name entered, please try again and enter a file name",Toast.LENGTH_SHORT).show();
						// An empty title reloads the list, which also clears the wait text.
						openAndQueryDatabase();
						adapter = new ArrayAdapter<String>(getBaseContext(),
				                android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
				        list.refreshDrawableState();
						
					}
				}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
						// cancel() rather than dismiss(), so the OnCancelListener below also runs
						// for this button, the same as for the back key.
						dialog.cancel();
					  }
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					  public void onCancel(DialogInterface dialog) {
						  // When the dialog was opened from the context menu, slot 0 holds a real
						  // name, so the list is left alone.
						  if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
						  {
							results.clear();
							results.add("Create new entry");
							adapter = new ArrayAdapter<String>(getBaseContext(),
					                android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
					        list.refreshDrawableState();
						  }
					  }
					}).create();
			dialog.show();
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Only the table list gets a menu, and it gets none while it shows just the placeholder.
		if (view.getId()==R.id.list) 
		{
			if(results.get(0).equals("Create new entry"))
			{
				return;
			}
			String menuContent = "Pdf";
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The ExportFormat preference decides the label of the last item: "Pdf", which is also
			// the default, gives "View Pdf", and any other value gives "View Jpg".
			String exportFormat = sharedPref.getString("ExportFormat", "Pdf");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(results.get(info.position));
			// Items come from a string array resource; each item's id is its array index, which
			// onContextItemSelected switches on.
			String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
			if(exportFormat.equals("Pdf"))
			{
				menuContent = "View Pdf";
			}
			else
			{
				menuContent = "View Jpg";
			}
			menuItems[menuItems.length - 1] = menuContent;

			for (int i = 0; i<menuItems.length; i++)
			{
		    	menu.add(0, i, i,menuItems[i]);
			}
		}

	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();
	    // The menu info position names the row the menu was opened for, and tableName is rebuilt
	    // from it so the action applies to that row.
	    String title=results.get(info.position);
	    if(title.contains("Create new entry"))
	    {
			return true;
	    }
	    else
	    {
	    	tableName = results.get(info.position) + "TRX";
	    }

	    // Ids are the array indices: 0 opens the entry list and 4 the PDF or JPG view, each with
	    // the full table name in the "tableName" extra; 1 deletes, 2 copies and 3 creates a new
	    // sheet.
	    switch(menuItemIndex)
	    {
	    case 0 :
	    	Intent entryListIntent = new Intent(TimeSheetsTvc.this, TimeSheetEntryList.class);
	    	entryListIntent.putExtra("tableName", tableName);
	    	startActivity(entryListIntent);
	    	break;
	    case 1 :
	    	ChooseFileToDelete();
	    	break;
	    case 2 :
	    	CopyDataBase();
	    	break;
	    case 3 :
	    	CreateNewRecord(this);
	    	break;
	    case 4:
			Intent intent = new Intent(TimeSheetsTvc.this, TimeSheetPdf.class);
			intent.putExtra("tableName", tableName);
	    	startActivity(intent);
			break;
	    }
	    
	    return true;

	}

	/**
	 * Rebuilds results from the schema of both the main and the temp database, sorted by name. Any
	 * name containing "TRX" is kept with its last three characters removed, so "MorningTRX" is
	 * shown as "Morning"; android_metadata and apidensconv are skipped. An empty result becomes
	 * the single "Create new entry" row. A SQLiteException is swallowed; if the query throws, the
	 * list keeps its old contents because it is cleared only afterwards.
	 */
	private void openAndQueryDatabase() 
	{
	    try 
	    {
			String sQry = "SELECT name FROM sqlite_master " 
	       			      + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
	       			      + "UNION ALL " 
	       			      + "SELECT name FROM sqlite_temp_master "
	       			      + "WHERE type IN ('table','view') "
	       			      + "ORDER BY 1";
	    	// finish and other instances close the static handle, so it is reopened here before
	    	// querying.
	    	if(!database.isOpen())
	    	{
	    		database = openOrCreateDatabase("Ships.db", MODE_PRIVATE
	    				, null);
	    	}
	    	Cursor c1 = database.rawQuery(sQry,null);
	    	results.clear();
	    	if (c1 != null )
	    	{
	    		while (c1.moveToNext())
	    		{
	    			String tableN = c1.getString(0);
	    			if(!tableN.equals("android_metadata") && !tableN.equals("apidensconv"))
	    			{
							if(tableN.contains("TRX"))
							{
								tableN = tableN.substring(0,tableN.length()-3);    				    				
								results.add(tableN);
							}

	    			}
	    		}
		    	
		    	if(results.size() == 0)
		    	{
		    		results.add("Create new entry");
		    	}
		    	c1.close();
	    	}
	    }
	    catch (SQLiteException se ) 
	    {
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
	
	/**
	 * Closes the shared handle on each finish; a later onCreate or list reload opens it again.
	 */
	@Override
	public void finish() 
	{
		if(database != null)
			database.close();

		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	/**
	 * Asks for confirmation and drops the table named by tableName, then reloads the list. The
	 * title drops the last three characters, so "MorningTRX" is offered as "Delete Morning?". When
	 * tableName is "..." no dialog is shown.
	 */
	public void ChooseFileToDelete()
	{
		if(!tableName.equals("..."))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder( TimeSheetsTvc.this );
	    
            alertDialog.setTitle("Delete " + tableName.substring(0,tableName.length()-3) + "?")
                       .setMessage("Do you want to delete this file?")
                       .setNegativeButton(android.R.string.no, null)
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialogInterface, int which) 
                           {
                        	   dialogInterface.dismiss();
                    	    	// IF EXISTS turns a drop of a table that is already gone into a
                    	    	// no-op instead of an error.
                    	    	String sqlDelOld = "DROP TABLE IF EXISTS " + tableName;
                    	        try
                    	        {
                    	        	if(!database.isOpen())
                    	        	{
                    	        		database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE
    																	, null);
                    	        	}
                           		    database.execSQL(sqlDelOld);	                           		   
                           		    // When the dropped table is the one held in
                           		    // BottomLinesClass.tableName, tableName becomes "deleted",
                           		    // otherwise "noAction"; either way it no longer names a table.
                           		    if(tableName.equals(BottomLinesClass.tableName))
                           		    {
                           		    	tableName = "deleted";
                           		    }
                           		    else
                           		    {
                           		    	tableName = "noAction";
                           		    }
                    	        }
                    	        catch(Exception e)
                    	        {
                    		    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    	        }
								// The list is reloaded whether or not the drop failed, so dropping
								// the last sheet brings back the placeholder row.
								openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(),
						                android.R.layout.simple_list_item_1, results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
                           }
                       }).create().show();

		}		
	}
	
	/**
	 * Asks for a new name and copies the first two fields of each row of the table in tableName
	 * into a newly created time sheet. The name is built as in CreateNewRecord and checked against
	 * sqlite_master without regard to case, so "morningTRX" counts as taken when "MorningTRX"
	 * exists.
	 */
	public void CopyDataBase()
	{
		
		FrameLayout container = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);
		// Same character filter as in CreateNewRecord; this input sets no input type of its own.
		InputFilter filter = new InputFilter(){

			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
			{
				for (int i = start; i < end; i++) 
				{
					if (Character.isDigit(source.charAt(i)) && dstart + i - start == 0)
					{
						return "";
					}	
					else if(Character.isDigit(source.charAt(i)))
						continue;
					else if (Character.isWhitespace(source.charAt(i)))
						continue;
					else if(!Character.isLetter(source.charAt(i)))
					{
						return "";
					}
				}
				return null;
			}			
		};
		input.setFilters(new InputFilter[] { filter });
		container.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

		if(!tableName.equals("..."))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	    final AlertDialog dialog = alert.setView(container).setTitle("Enter File Name, " +
    	    		"spaces will be replaced  by underscores")
    	    				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
    	    					public void onClick(DialogInterface dialog, int whichButton) {

							String filename = "";
							String fileTitle = input.getText().toString();

							if(!fileTitle.equals(""))
							{
								filename = fileTitle.replace(" ","_");
								if(Character.isDigit(filename.charAt(0)))
								{
									filename = filename.substring(1);
								}	
								filename = filename.concat("TRX");
								dialog.dismiss();
								boolean noError = true;
								try
								{
									Cursor c1 = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE", new String[] { filename });
									int count = c1.getCount();
									c1.close();
									if(count > 0)
									{
										Toast.makeText(TimeSheetsTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();	
										noError = false;
									}
									if(noError)
									{
										// The new table is created before beginTransaction, so
										// only the row updates below fall inside the transaction.
										ShipDataInterface.CreateTimeSheet(TimeSheetsTvc.this, database,filename);	
										ArrayList<String> data = new ArrayList<String>();
										// Two reusable slots for the copied fields; every copied
										// row sets both, so the initial zeros are never written.
										data.add("0");
										data.add("0");
										ArrayList<String> sourceRows = new ArrayList<String>();
										try
								        {
											// The loop bound comes from column 1 of the source,
											// while sourceRows is indexed by the same counter, so
											// both reads must return the same rows in the same
											// order.
											int rowCount = ShipDataInterface.returnTimeSheetDataByColumn(TimeSheetsTvc.this, 
													database, tableName, 1).size();
											database.beginTransaction();
											sourceRows = ShipDataInterface.returnTimeSheetData(TimeSheetsTvc.this, 
													database, tableName);
											String[] fieldsData;
											for (int i = 0; i< rowCount; i++)
											{
												if(!sourceRows.get(i).equals("..."))
												{
													// Each source row is one comma-joined string, and
													// its first two fields are copied. For example,
													// "08:00,Start" gives ["08:00","Start"], and "08:00"
													// gives ["08:00",""]. Empty rows ("...") are skipped.
													fieldsData = sourceRows.get(i).split(",");

													if(fieldsData.length > 1)
													{
														data.set(0, fieldsData[0]);
														data.set(1, fieldsData[1]);
													}
													else
													{
														if(fieldsData[0].length() == 0)
															data.set(0, "");
														else
															data.set(0, fieldsData[0]);
														data.set(1, "");
													}
													
													// The row key is the loop index plus one as text (ids
													// start at 1), so list entry 7 is written to row "8".
													// The same two-slot data list is overwritten for each row.
													ShipDataInterface.updateTimeSheetDataInTable(TimeSheetsTvc.this, 
															database, filename, data, String.format("%1d", i + 1));														
												}
												
											}										
											// Without this call, the endTransaction in finally
											// rolls back every row update, as happens when one
											// update throws.
											database.setTransactionSuccessful();
								        }
										catch(Exception e)
								    	{
											Toast.makeText(TimeSheetsTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
								    	}
								        finally
								        {
								        	if (database.inTransaction())
								        		database.endTransaction();
								        }
										// Reloads after the copy attempt whether or not the rows
										// copied, so the newly created table appears in the list.
										openAndQueryDatabase();
										adapter = new ArrayAdapter<String>(getBaseContext(),
								                android.R.layout.simple_list_item_1, results);
										list.setAdapter(adapter);
								        list.refreshDrawableState();																			
									}
								}
								catch(Exception e)
								{
									Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}

							}
							else
							{
								Toast.makeText(TimeSheetsTvc.this, "No filename entered, please try again",Toast.LENGTH_SHORT).show();
								
							}
														
    	    					}
    	    				})
    	    				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	    					public void onClick(DialogInterface dialog, int whichButton)
    	    					{
    	    						dialog.dismiss();
    	    					}
    	    				}).create();
			dialog.show();
		}
		
	}
}
