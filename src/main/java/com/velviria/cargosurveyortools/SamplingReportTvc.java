/*
 * Lists the sampling report tables held in the private Ships.db SQLite database and lets the user
 * create, copy, delete, edit or export them. Each such table name ends in SLX.
 * openAndQueryDatabase rebuilds the shared results list with that suffix removed, and each action
 * adds the suffix back before running SQL. The tableName field carries the selected table from the
 * list click, long press or context menu to the delete dialog and the editor and PDF screens, so
 * it must be set before those run. After a create, copy or delete, the list is queried again and a
 * new adapter is attached. The static database handle is opened in onCreate and closed in finish.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SamplingReportTvc extends Activity implements OnItemClickListener,OnItemLongClickListener
								
	{
	  /**
	   * Static, so one handle is shared by every instance of this screen. onCreate closes any
	   * handle still open before reopening it, and the dialogs reopen it if it has been closed.
	   */
	  static SQLiteDatabase database;
	   ListView list;
	   ArrayAdapter<String> adapter;
		String dbName = "Ships.db";
		/**
		 * Full table name including the SLX suffix: the row 'Hold_A' gives 'Hold_ASLX'. The delete
		 * dialog and the editor and PDF intents read it.
		 */
		String tableName = "";
	   /**
	    * Backs the list adapter with table names stripped of the suffix, or with the single
	    * placeholder 'Create new entry' when there are none. Several places compare row 0 with
	    * that placeholder to tell that the list is empty.
	    */
	   ArrayList<String> results = new ArrayList<String>();
	   private boolean UseMetric = true;
	  
	 				@Override
	 			 public void onCreate(Bundle savedInstanceState) 
					 {
	 				 super.onCreate(savedInstanceState);
					 setContentView(R.layout.filexplore);
					list = (ListView) findViewById(R.id.list);

					list.setOnItemClickListener(this);
						registerForContextMenu(list);
					// The handle may still be open from an earlier instance because it is static,
					// so it is closed before a fresh one is opened.
					if (database != null && database.isOpen()) database.close();
					database = openOrCreateDatabase(dbName,MODE_PRIVATE,null);
					getUserDefaults();
					// Must run before the adapter is built, so that results already holds the
					// table names or the placeholder.
					openAndQueryDatabase();
					adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, results);
	 			   
	 			    list.setAdapter(adapter);
	 			
	 			    list.setOnItemClickListener(new OnItemClickListener()
	 			    {

	 					@Override
	 					public void onItemClick(AdapterView<?> parent, View view, int position, long id)   
						    {
	 						// A real entry selects its table and opens the context menu registered
	 						// above for that row. The placeholder row starts the create dialog
	 						// instead.
	 						if(!results.get(position).equals("Create new entry"))
							    {
	 							tableName = results.get(position) + "SLX";
	 							 view.showContextMenu(); 
							    }
	 						else
	 						{
	 							// Row 0 is the placeholder here, so overwriting it shows a waiting
	 							// message while the title dialog is open. The cancel listener puts
	 							// the placeholder back.
	 							results.set(0, "please wait, creating file...");
								adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
								CreateNewRecord(SamplingReportTvc.this);	
	 						}
					    }

	 			    	
	 			    });
	 			   list.setOnItemLongClickListener(new OnItemLongClickListener()
	 			    {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)   
						    {
							//long press to pick the table
							try
							{
								// Sets the table before the context menu appears, so the menu
								// actions act on the pressed row.
								tableName = results.get(position) + "SLX";
							}
							catch(Exception e)
							{
							System.out.println("Cannot get the selected index");
							}
		 			    	// Returning false leaves the long press unconsumed, so Android goes on
		 			    	// to show the context menu registered for the list.
		 			    	return false;
		 				  }
		 			    });
	 			   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 						 
	 			}  // end oncreate
  	 		
	/**
	 * Asks for a title in a dialog, turns it into a table name and has
	 * ShipDataInterface.createSamplingReportData create the table. When that call returns "0",
	 * when it throws, or when the title is empty, the list is queried again and rebound.
	 */
	public void CreateNewRecord(Context context)
			{
					AlertDialog.Builder  alert = new AlertDialog.Builder(context);
			         alert.setTitle("Please enter a title for the entry");
				final FrameLayout frameLayout = new FrameLayout(context);
				final EditText input = new EditText(context);
			         input.setGravity(Gravity.CENTER);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);

				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter() 
				{
				        @Override
				         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
						 {
				             // Only the inserted range is checked. A digit at the start of the
				             // field drops the whole insertion, a later digit is kept, whitespace
				             // is kept as typed, and any other non-letter drops it.
				             if (end > start)
				               {   
				             for (int index = start; index < end; index++) 
				                {
				            	 if (Character.isDigit(source.charAt(index)) && dstart + index - start == 0)
				            	        	 return "";
				            	 if(Character.isDigit(source.charAt(index)))
				            		 continue;
				                 else if (Character.isWhitespace(source.charAt(index)))
									 continue;  
								 else if (!Character.isLetter(source.charAt(index)))
									 return "";  
								}
				             }
				            // OK to accept original proposed string, do not change it
				            return null;
				 	   }
			      };	
			      
			      input.setFilters(filters);
				try
			      {
				  
					  frameLayout.addView(input, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					  new AlertDialog.Builder(context).setView(frameLayout).setTitle( "Please enter a title, spaces will be replaced with underscores" )
					    .setPositiveButton("OK",new OnClickListener()
					       {
					         @Override
					         public void onClick(DialogInterface dialog, int which) 
					           {
					        		 	String filename = input.getText().toString();
					        		 	if(!filename.equals(""))
					        		 	{
					        		 		// Trace: the text 'A9 hold' with the A deleted leaves
					        		 		// '9 hold'. Spaces become underscores, giving
					        		 		// '9_hold'. The leading digit is cut, giving '_hold',
					        		 		// and the suffix makes '_holdSLX'. Only one leading
					        		 		// character is removed, so a second leading digit
					        		 		// stays.
					        		 		filename = filename.replace( " ","_");
					        		 		if( Character.isDigit(filename.charAt(0)))
					        		 				filename = filename.substring(1);
											filename = filename.concat("SLX");
						        		 	dialog.dismiss();
						            		try
						                		{
						              		  		String result = ShipDataInterface.createSamplingReportData(SamplingReportTvc.this, database, filename);
						              		  	// Only the result "0" refreshes the list. Any other
						              		  	// returned string leaves the list as it is.
						              		  	if(result.equals("0"))
						              		  	{
						              		  		openAndQueryDatabase();
						              		  		adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
						              		  		list.setAdapter(adapter);
						              		  		list.refreshDrawableState();
						              		  	}
						              		  }
					              		  		catch(Exception e)
					              		  		{
					              		  			Log.e(getClass().getSimpleName(),"Could not create new table");
					              		  			Toast.makeText(SamplingReportTvc.this,"Could not create the new entry", Toast.LENGTH_LONG).show();
					              		  			// The list is queried again even on failure, so the
					              		  			// waiting message in row 0 is replaced by the real
					              		  			// names or the placeholder.
					              		  			openAndQueryDatabase();
					              		  			adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
					              		  			list.setAdapter(adapter);
					              		  			list.refreshDrawableState();
					              		  		}
					             		}
					        		 	else   // did not enter a name
				        		 		{
				        		 			Toast.makeText(SamplingReportTvc.this,"No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
				        		 			openAndQueryDatabase();
				        		 			adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
				        		 			list.setAdapter(adapter);
				        		 			list.refreshDrawableState();
				        		 		}
					           	} //end onclick 
					    	})  //end onokclick
					    .setNegativeButton("Cancel", new OnClickListener()
					       {
					           @Override 
					           public void onClick(DialogInterface dialog, int which) 
					           {
					        	   // The cancel listener below restores the placeholder only when the
					        	   // list held no real entries. Otherwise the existing table names stay.
					        	   dialog.cancel();
					            }
					      })
					      .setOnCancelListener(new DialogInterface.OnCancelListener()
					       {
					           @Override
					           public void onCancel(DialogInterface dialog)
					           {
					        	   if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
					        	   {
					        		   results.clear();
					        		   results.add("Create new entry");
						 			   adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
						 			   list.setAdapter(adapter);
						 			   list.refreshDrawableState();
					        	   }
					           }
					      })
					      .create()
					      .show();
			      }   // end try
				  catch(Exception e)
			      {
			      }
				 
			}	
	
	/**
	 * Builds the menu for a row only when the view is the list and row 0 is not the placeholder.
	 * Item ids and order equal each title's index in the othercontextmenu array, and
	 * onContextItemSelected relies on that. The last title becomes View Pdf or View Jpg according
	 * to the ExportFormat preference, which defaults to Pdf.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
	        {
	         	if(v.getId() == R.id.list)
			 	   {
	         			String filetype = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat","Pdf");	//This returns a string
	         			if(results.get(0).equals("Create new entry"))   // Get out if nothing in the list
	         				return;
	         			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			      	    menu.setHeaderTitle(results.get(info.position));
			      	    // add(groupId, itemId, order, title)
						int iItem;
						String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
						if(filetype.equals("Pdf"))  
							menuItems[menuItems.length-1] = "View Pdf";
						else
							menuItems[menuItems.length-1] = "View Jpg";
							
					   for (iItem = 0; iItem < menuItems.length ; iItem++) 
			      	           menu.add(0,iItem, iItem, menuItems[iItem] );
			        }  	   	
		}
	/**
	 * Any stored value other than "1" turns metric off. A missing key counts as "1".
	 */
	private void getUserDefaults()
		{
	        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        UseMetric = defaults.getString("useMetricSystem","1").equals("1");  
		}
	
			
		/**
		 * Sets tableName from the row the menu was opened on before dispatching, so delete and the
		 * launched screens act on that row. Ids 0 to 4 in turn open the editor, delete, copy,
		 * create a new entry, or open the PDF screen. Both intents pass the full table name as the
		 * tableName extra. Returns true in every case, marking the selection as handled.
		 */
		@Override
	    public boolean onContextItemSelected(MenuItem item) 
			{
				final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	 			Intent intent = null;
	 			int menuItemIndex = item.getItemId();
	 			if(results.get(info.position).contains("Create new entry"))
	 				return true;
	 			
	 			tableName = results.get(info.position) + "SLX";
				switch (menuItemIndex)
	            {
	          
     				case 0:
							intent = new Intent(SamplingReportTvc.this, SamplingReportEditor.class);
							intent.putExtra("tableName", tableName);
							startActivity(intent);					   	
	                        break;
	                
	                case 1:  // Delete  
	                	
	                	ChooseFileToDelete();
	                   	break;
	                	
	                case 2:  // Copy		
	     	            CopyDataBase(results.get(info.position));
	                  	break;
	                	
	                case 3:
	                	CreateNewRecord(SamplingReportTvc.this);
	                	break;
	                    
				    case 4:	
				            intent = new Intent(SamplingReportTvc.this, SamplingReportPdf.class);
							intent.putExtra("tableName", tableName);
							startActivity(intent);
	  	            }	
	    		return true;
			 }	
	      
	    /**
	     * Reads table and view names from sqlite_master, leaving out sqlite_ internals, together
	     * with those in sqlite_temp_master, sorted by name. Only names containing SLX are kept,
	     * with their last three characters removed, so 'Hold_ASLX' shows as 'Hold_A'. When none
	     * are kept, the placeholder row is added so the list is never empty. If an SQLiteException
	     * is thrown, results keeps whatever it held at that point and nothing is shown to the
	     * user.
	     */
	    private void openAndQueryDatabase() 
		    {
	           final String query = "SELECT name FROM sqlite_master " +
	 				   "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' " +
	 				   "UNION ALL " +
	 				   "SELECT name FROM sqlite_temp_master " +
	 				   "WHERE type IN ('table','view') " +
	 				   "ORDER BY 1";		
	           
	           try 
	           {
	        	   // Dialog callbacks and finish may have closed the shared handle, so it is
	        	   // reopened by name before the query runs.
	        	   if(!database.isOpen())
	        		   database = openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);
	        		   
	               final Cursor c = database.rawQuery(query, null);
	               results.clear();
	               {
	       	        if (c != null) 
			        {
			        	while (c.moveToNext()) 
			        	{
			        		   String tblName = c.getString(0);
			        	       // Android creates android_metadata in every app database, so it
			        	       // never names a report.
			        	       if(tblName.equals("android_metadata"))
			        	    	   continue;  //This is not a valid ship name
			        	       if(tblName.equals("apidensconv"))
			        	    	   continue;  // not a real ship
			        	       if(!tblName.contains("SLX"))  // not a sampling report ship
			        	    	   continue;
			       	          results.add(tblName.substring(0,tblName.length()-3));
			        	} 
					       if(results.size() == 0)
					    	   results.add("Create new entry");
						   c.close();
			        }
	              }
	           }
	           catch (SQLiteException e) 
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
			 * Closes the shared handle before the activity finishes. The dialogs and
			 * openAndQueryDatabase reopen it when they need it.
			 */
			@Override
			public void finish()
				{
				if(database != null)
					database.close();
 	        	super.finish();
			}

		@Override
			public void onBackPressed()
				{
 	        	super.onBackPressed();
				}
	   
	/**
	 * Asks for confirmation, then drops the table named by tableName. The dialog title shows the
	 * name without the SLX suffix. After the drop, tableName becomes "deleted" when it matched
	 * BottomLinesClass.tableName and "noAction" otherwise. The list is queried again whether or
	 * not the drop failed.
	 */
	public void ChooseFileToDelete()
		{
		if(!tableName.equals("..."))
			{
			AlertDialog alert = new AlertDialog.Builder(SamplingReportTvc.this)
			 .setTitle( "Delete " + tableName.substring(0, tableName.length()-3) + "?"  )
			 .setMessage( "Do you want to delete this file?" )
			 .setNegativeButton(android.R.string.no,null)
			       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			        	 {
			        	     public void onClick(DialogInterface dialog, int whichButton)
			        	     {
			        	    	 dialog.dismiss();
			            	  	String sql = "DROP TABLE IF EXISTS "  + tableName;
			            	  	try 
			      		            {
			            	  		if (!database.isOpen()) 
			            	  			database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			           		  	        database.execSQL(sql);
			           		  	        if(tableName.equals(BottomLinesClass.tableName))
			           		  	        	tableName = "deleted";
			           		  	        else
			           		  	        	tableName = "noAction";
		  	                   	   } 
			            	  	   catch(Exception e)
			            	  	   {
			            	  		   Toast.makeText(getBaseContext(),e.getMessage(), Toast.LENGTH_LONG).show();
			            	  	   }
			            	    openAndQueryDatabase();
			      	        	adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
				 			    list.setAdapter(adapter);
				 			    list.refreshDrawableState();
							}
			        	 }).create();
			alert.show();
		  }
		}
	/**
	 * Copies the table behind the given display name into a new table named from user input, using
	 * the same filter and naming steps as CreateNewRecord, so 'Hold A' becomes 'Hold_ASLX'. The
	 * copy uses CREATE TABLE AS SELECT, which in SQLite copies columns and rows but not keys,
	 * defaults or constraints.
	 */
	public void CopyDataBase(String oldFilename)
		{
		final String TableName = (oldFilename + "SLX");
		final FrameLayout frameLayout = new FrameLayout(SamplingReportTvc.this);
	    final EditText input = new EditText(SamplingReportTvc.this);
	       input.setGravity(Gravity.CENTER);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter() 
		{
		        @Override
		         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
				 {
		             if (end > start)
		               {   
		             for (int index = start; index < end; index++) 
		                {
		            	 if (Character.isDigit(source.charAt(index)) && dstart + index - start == 0)
		            	        	 return "";
		            	 if(Character.isDigit(source.charAt(index)))
		            		 continue;
		                 else if (Character.isWhitespace(source.charAt(index)))
							 continue;  
						 else if (!Character.isLetter(source.charAt(index)))
							 return "";  
						}
		             }
		            // OK to accept original proposed string, do not change it
		            return null;
		 	   }
	      };	
	      input.setFilters(filters);
		frameLayout.addView(input, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The dialog is shown only when tableName is not "...". The context menu handler sets
		// tableName before calling this method.
		if(!tableName.equals("..."))
			{
			final AlertDialog alert = new AlertDialog.Builder(SamplingReportTvc.this)
				 .setView(frameLayout)
				 .setTitle("Enter File Name, spaces will be replaced  by underscores")
				 .setPositiveButton("Set", new DialogInterface.OnClickListener()
					  {
					     public void onClick(DialogInterface dialog, int whichButton)
					     {
						    String filename = input.getText().toString();
				        	if(!filename.equals(""))
				        		{
				        		filename = filename.replace(" ","_");
				        		if( Character.isDigit(filename.charAt(0)))
		        		 				filename = filename.substring(1);
				        		filename = (filename + "SLX");
								dialog.dismiss();
								try
									{
							       if (!database.isOpen()) 
							    	   database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
								// Checks for an existing name first, ignoring case as SQLite does, so CREATE TABLE is
								// never run against a table that already exists.
								String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE";              
		    			        Cursor cursor = database.rawQuery(query, new String[] { filename });
		    			        int count = cursor.getCount();
		    			        cursor.close();

		        			    // A match in any letter case means the name is already taken, so
		        			    // nothing is created and the list is left unchanged.
		        			    if(count>0) 
									{
			        				Toast.makeText(SamplingReportTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
									}
		        				else
									{
				        			// SQLite cannot bind table names as parameters, so both names
				        			// are joined into the statement text.
				        			String sql = "CREATE TABLE " +filename + " AS SELECT * FROM " + TableName;
									database.execSQL(sql);
					        		openAndQueryDatabase();
					      	        adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,results);
						 			list.setAdapter(adapter);
						 			list.refreshDrawableState();
									}

									}
							   catch(Exception e)
								   {
									// Shows the exception's message. The list is not queried again
									// on this path.
									Toast.makeText(getBaseContext(),e.getMessage(), Toast.LENGTH_LONG).show();
								   }
				        		}
				        		else
								{
				        			Toast.makeText(SamplingReportTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
								}
					     }
					   }
				      ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				      { 
				        public void onClick(DialogInterface dialog, int whichButton)
				        	{ 
				           dialog.dismiss();
				           
				       } 
				      }).create();
			alert.show();
		}
		}
	}
