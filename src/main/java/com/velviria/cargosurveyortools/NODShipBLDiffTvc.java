/*
 * Lists the entries stored as tables in the SQLite database "Ships.db" and lets the user create,
 * open, delete, copy or view each one. Every entry is a table whose name ends in "NO1".
 * openAndQueryDatabase reads the table names from sqlite_master, strips that suffix and refills
 * the shared results list. Each action that changes the database then wraps results in a fresh
 * ArrayAdapter and sets it on the list. Tapping a row opens the context menu for it, and
 * onContextItemSelected stores the row name plus "NO1" in tableName before dispatching on the
 * chosen item's index.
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
import android.util.Log;
import android.view.ContextMenu;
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

public class NODShipBLDiffTvc extends Activity implements OnItemClickListener,OnItemLongClickListener{
	/**
	 * Static, so a handle opened by an earlier instance of this activity is still visible here;
	 * onCreate closes such a handle before opening its own.
	 */
	static SQLiteDatabase database;
	ListView list;
	
	String dbName = "Ships.db";
	/**
	 * Full table name of the selected row, "NO1" suffix included; it is set before each
	 * context-menu action runs.
	 */
	String tableName="";
	ArrayAdapter<String> adapter;
	/**
	 * Backing list for every adapter built here. It holds either the entry names without their
	 * suffix or only the placeholder "Create new entry", which several handlers test at index 0.
	 */
	ArrayList<String> results = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		list=(ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		// Lets a long press open the menu built in onCreateContextMenu; the tap handler below
		// opens the same menu through showContextMenu.
		registerForContextMenu(list);
		if(database!=null && database.isOpen())
			database.close();
		database = openOrCreateDatabase(dbName,MODE_PRIVATE ,null);
		// Must run before the adapter is built so that results already holds the rows.
		openAndQueryDatabase();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,  results);
		
	
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The placeholder row starts entry creation instead of opening a menu.
				if(!results.get(position).equals("Create new entry")){
				// For example, row "Ship_A" selects table "Ship_ANO1".
				tableName = results.get(position)+"NO1";
				v.showContextMenu();
				}else{
					// Row 0 is swapped for a wait text, which the dialog handlers later recognise
					// so they can put the placeholder back.
					results.set(0,"please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(),
							android.R.layout.simple_list_item_1,  results);
					list.setAdapter(adapter);
					list.refreshDrawableState();
					CreateNewRecord(NODShipBLDiffTvc.this);
					
				}
			}
		
		});
		
		list.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
				 try{	  
				 tableName = results.get(pos)+"NO1";
				 }catch (Exception e){System.out.println("Cannot get the selected index");}
				
				// Returning false leaves the long press unconsumed, so the registered context menu
				// still opens.
				return false;
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
	}
	
	

	/**
	 * Shows a dialog with a filtered text field. On OK the text is cleaned, "NO1" is appended and
	 * ShipDataInterface.createNOD1Data is called to make the table, after which the list is
	 * reloaded.
	 */
	public void CreateNewRecord(Context context){
		new AlertDialog.Builder(context).setTitle("Please enter a title for the entry");
    	
    	FrameLayout container = new FrameLayout(context);
    	final EditText input = new EditText(context);
    	input.setGravity(android.view.Gravity.CENTER);
    	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
    	
    	// Rejects a leading digit and anything that is not a letter, digit or whitespace
    	InputFilter filter = new InputFilter() { 
          	 // A chunk is dropped ("") or kept as typed (null), whitespace included.
          	 // Only a digit at the very start of the text is dropped: typing "1a" gives "a", while
          	 // typing "a1" keeps "a1".
          	 public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) { 
          		for (int i = start; i < end; i++) { 
                    if (Character.isDigit(source.charAt(i))){
                    	// Only the first character of a chunk inserted at position 0 is tested
                    	// here; a digit later in the same chunk is kept.
                    	if (i==start && dstart==0){
                    		return "";
                    	}else{
                    		continue;
                    	}
                    }else{
                    	if (Character.isWhitespace(source.charAt(i))){
                    		continue;
                    	}else{
                    		// Letters fall through to the next character, so only a character that
                    		// is neither letter, digit nor whitespace reaches the rejection below.
                    		if (Character.isLetter(source.charAt(i))){
                    		}else{
                    			// The whole chunk is dropped, not just that character: pasting
                    			// "a-b" inserts nothing.
                    			return "";
                    		}
                    	}
                    }
                } 
          		return null; 
             } 
          }; 
          input.setFilters(new InputFilter[]{filter});
		// Surround the EditText control with a FrameLayout
		try{
    		container.addView(input,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Show the alert dialog box
    	new AlertDialog.Builder(context)
    	.setView(container)
    	.setTitle("Please enter a title, spaces will be replaced with underscores")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
        		
                String value = input.getText().toString();
                
	
                if (!value.equals("")){
                	// For example, "Deck cargo" becomes "Deck_cargo" and then the table
                	// "Deck_cargoNO1".
                	String cleanedString = value.replace(" ", "_").replace(":", "").replace("-", "").replace(".", "").replace(",", "");
                	// The suffix is what lets openAndQueryDatabase find and list the new table.
                	String TableName = cleanedString.concat("NO1");
                	dialog.dismiss();
	                 try{
	                	 // The list is rebuilt when createNOD1Data returns "0". Otherwise, or on an
	                	 // exception, it is re-queried and a message is shown.
	                	 if(!ShipDataInterface.createNOD1Data(NODShipBLDiffTvc.this, database, TableName).equals("0")){
	                		 refreshAfterFailedCreate();
	                	 }else{
	                		 openAndQueryDatabase();
	     					adapter = new ArrayAdapter<String>(getBaseContext(),
	     							android.R.layout.simple_list_item_1,  results);
	     					list.setAdapter(adapter);
	     					list.refreshDrawableState();
	                		 
	                	 }
	                
	                 }
	                 catch (Exception e){ 
		
	                 Log.e(this.getClass().getSimpleName(), "Could not create new table");
	                 refreshAfterFailedCreate();
	     			}
                }else{
                	Toast.makeText(NODShipBLDiffTvc.this,"No file name entered, please try again and enter a file name",Toast.LENGTH_SHORT).show();
                	// On an empty name the list is reset to the single placeholder row only when
                	// row 0 holds the placeholder or the wait text.
                	if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
                	results.clear();
                	results.add("Create new entry");
                	}
    				adapter = new ArrayAdapter<String>(getBaseContext(),
    						android.R.layout.simple_list_item_1,  results);
    				list.setAdapter(adapter);
    				list.refreshDrawableState();
                }
                }
            
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        	{
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	            	// The cancel listener below resets the list.
	            	dialog.cancel();
	            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() 
        	{
	            public void onCancel(DialogInterface dialog) 
	            {
	            	// Cancel, the back key and a touch outside the dialog all end here. The list
	            	// is reset only while row 0 still shows the placeholder or the wait text, so a
	            	// list of real entries is left as it is.
	            	if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
	            		results.clear();
	    				results.add("Create new entry");
	    				adapter = new ArrayAdapter<String>(getBaseContext(),
	    						android.R.layout.simple_list_item_1,  results);
	    				list.setAdapter(adapter);
	    				list.refreshDrawableState();
	            	} 
	            }
        }).create().show();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Shared by the non-"0" result and the exception path: shows a message, then re-reads the
	 * tables so that any wait text is replaced.
	 */
	private void refreshAfterFailedCreate(){
		Toast.makeText(this,"Could not create the file, please try again",Toast.LENGTH_SHORT).show();
		openAndQueryDatabase();
		adapter = new ArrayAdapter<String>(getBaseContext(),
				android.R.layout.simple_list_item_1,  results);
		list.setAdapter(adapter);
		list.refreshDrawableState();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu  menu, View  v, ContextMenu.ContextMenuInfo  menuInfo) {
		switch (v.getId()) {
	    	case R.id.list:
	    		// When only the placeholder is listed, no menu items are added.
	    		if(results.get(0).equals("Create new entry")){
	    			
	    		}else{
	    			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    			// Falls back to "Pdf" when the preference was never set.
	    			String exportformat = sharedPrefs.getString("ExportFormat", "Pdf");
		    		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
					menu.setHeaderTitle(results.get(aInfo.position));
					String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
					// Only the label of the last item depends on the export format. Item ids are
					// the array indices, which the switch in onContextItemSelected reads.
					menuItems[menuItems.length-1]=(exportformat.equals("Pdf")?"View Pdf":"View Jpg");	
					for (int i = 0; i<menuItems.length; i++) {
						menu.add(Menu.NONE, i, i, menuItems[i]);
					}
	    		}
	    		break;
	    	default:
	    		break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem  item) {
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// The position comes from the menu info of the row that was pressed, not from the tap
		// handler.
		String listItemName = results.get(aInfo.position);
		if(listItemName.contains("Create new entry")){
			return true;
		}
		// Recomputed from the pressed row, so the action below works on that row even if tableName
		// held another name.
		tableName = listItemName+"NO1";
		switch (menuItemIndex) {
		case 0:
			// The editor receives the full table name, suffix included.
			Intent shipeditor = new Intent(NODShipBLDiffTvc.this,NODShipBLDiffEditor.class);
			shipeditor.putExtra("tableName",tableName);
			startActivity(shipeditor);
			break;
		case 1:
			// Asks for confirmation before the table is dropped.
			ChooseFileToDelete();
			break;
		case 2:
			// Passes the name without its suffix; CopyDataBase appends "NO1" itself.
			CopyDataBase(listItemName);
			break;
		case 3:
			CreateNewRecord(NODShipBLDiffTvc.this);
			break;	
		case 4:
			// The same viewer is started whether the label reads "View Pdf" or "View Jpg".
			Intent pdfview = new Intent(NODShipBLDiffTvc.this,NODShipBLDiffPdf.class);
			pdfview.putExtra("tableName", tableName);			
			startActivity(pdfview);
			break;
						
		}		
		return true;
	}

	private void openAndQueryDatabase()
	   {
	      try { 
	         // Lists tables and views from the main and temporary schemas, skipping SQLite's
	         // internal "sqlite_" names, sorted by name.
	         String sql2 = "SELECT name FROM sqlite_master "
	        		 + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
	        		 + "UNION ALL "
	        		 + "SELECT name FROM sqlite_temp_master "
	        		 + "WHERE type IN ('table','view') "
	        		 + "ORDER BY 1";

	         // Reopens the shared handle if it was closed, for example by finish.
	         if(!database.isOpen()){
	        	 database = openOrCreateDatabase("Ships.db", MODE_PRIVATE ,null); 
	         }
	         Cursor c1 = database.rawQuery(sql2,null);
	         String table;
			 // Cleared only after the query has been issued, so a query that throws leaves the old
			 // rows in place.
			 results.clear();			
			 if (c1!= null) {
				while (c1.moveToNext()){
					table = c1.getString(0);
					// Keeps only names containing "NO1" and skips the two named system and helper
					// tables.
					if(!table.equals("android_metadata") && 
							!table.equals("apidensconv") && 
							table.contains("NO1")) {
						    // Drops the last three characters, for example "Ship_ANO1" becomes
						    // "Ship_A".
						    table = table.substring(0, table.length()-3);
							results.add(table);						    
					}
				}	
				// An empty result becomes the single placeholder row, so results is never empty
				// after a successful query and the index-0 checks elsewhere have a row to read.
				if(results.size()==0){
					results.add("Create new entry");
				}
				c1.close();
			 }

	      } catch (SQLiteException se ) {
	         
	      }
	   }
    
    
    protected void onResume() {
		super.onResume();
		
	}


	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Closes the shared static handle when the activity finishes; openAndQueryDatabase and the
	 * dialogs reopen it if needed.
	 */
	public void finish(){
		if(database!=null){
			database.close();
		}
		super.finish();		
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	    
	}
	
	
	

	 public void ChooseFileToDelete() {
		// The dialog is shown only when tableName is not "...".
		if(!tableName.equals("...")){
		// Removes the "NO1" suffix so the title shows the listed name.
		final CharSequence tableName_ = tableName.substring(0, tableName.length()-3);
		new AlertDialog.Builder(this)
		.setTitle("Delete " + tableName_ + "?")
		.setMessage("Do you want to delete this file?")
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Built when Yes is tapped, so it uses tableName as it stands then. IF EXISTS
				// makes dropping a missing table a no-op rather than an error.
				String Droptable = "DROP TABLE IF EXISTS " + tableName;
				try {			
		        	 if(!database.isOpen()){
		        		 database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE ,null); 
		        	 }
		        	 database.execSQL(Droptable);			        	 
		        } catch (Exception e){
		        	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	
		        } 
			    // The list is re-read whether or not the drop succeeded.
			    openAndQueryDatabase();
				adapter = new ArrayAdapter<String>(getBaseContext(),
						android.R.layout.simple_list_item_1,  results);
			
				list.setAdapter(adapter);
				list.refreshDrawableState();
			}
		})
		.create().show();
		}
		}
	 
	 /**
	  * Asks for a new name and copies the table entry + "NO1" into a new table under that name
	  * plus "NO1", refusing a name that already exists.
	  */
	 public void CopyDataBase(String entry){
			final String TableName = entry + "NO1"; 

			FrameLayout container = new FrameLayout(this);
			final EditText input = new EditText(this);
			input.setGravity(android.view.Gravity.CENTER);
			// Rejects a leading digit and anything that is not a letter, digit or whitespace
			InputFilter filter = new InputFilter() { 
	            // Same rule as the entry filter: a digit at the start of the text is dropped, and
	            // whitespace and other digits are kept.
	            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) { 
	           		for (int i = start; i < end; i++) { 
	                     if (Character.isDigit(source.charAt(i))){
	                     	if (i==start && dstart==0){
	                     		return "";
	                     	}else{
	                     		continue;
	                     	}
	                     }else{
	                     	if (Character.isWhitespace(source.charAt(i))){
	                     		continue;
	                     	}else{
	                     		if (Character.isLetter(source.charAt(i))){
	                     		}else{
	                     			return "";
	                     		}
	                     	}
	                     }
	                 } 
	           		return null; 
	              } 
	           }; 
	           input.setFilters(new InputFilter[]{filter});
	    	container.addView(input,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    	if(!tableName.equals("...")){
	    	new AlertDialog.Builder(this)
	    	.setView(container)
	    	.setTitle("Enter File Name, spaces will be replaced  by underscores")
	        .setPositiveButton("Set", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	                String value = input.getText().toString();
	               
	                if (!value.equals("")){
	                	// Only spaces and dots are cleaned here, for example "Hold 2" gives the
	                	// table "Hold_2NO1".
	                	String cleanedString = value.replace(" ", "_").replace(".", "");
	                	String dest_ = cleanedString+"NO1";
	                	dialog.dismiss();
	                	try{			
				        	 if(!database.isOpen()){
				        		 database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE ,null); 
				        	 }
				        	 // The name is passed as a bound argument; any matching row means the
				        	 // target table already exists.
				        	 Cursor c  = database.rawQuery("select DISTINCT tbl_name" +
				        	 		" from sqlite_master where tbl_name = ?",new String[]{dest_});
				        	 int count=c.getCount();
				        	 c.close();
				        	 if(count>0){
				        		 Toast.makeText(NODShipBLDiffTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
				        	 }else{
					        	 // CREATE TABLE ... AS SELECT copies the column names and every
					        	 // row of the source into the new table.
					        	 String copy = "CREATE TABLE " + dest_ + " AS SELECT * FROM " +TableName;	        	 
					        	 database.execSQL(copy);
					        	 openAndQueryDatabase();
									adapter = new ArrayAdapter<String>(getBaseContext(),
											android.R.layout.simple_list_item_1,  results);
									list.setAdapter(adapter);
									list.refreshDrawableState();				        	 
				           	 }
							}
							catch (Exception e){
						       	// Any database error, such as a missing source table, is shown as
						       	// a long toast and the list is left unchanged.
						       	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();		
				        	} 
		            }else{
		            	Toast.makeText(NODShipBLDiffTvc.this,"No filename entered, please try again",Toast.LENGTH_SHORT).show();
		            }    
	        } 
	        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	                dialog.dismiss();                   
	            }
	        }).create().show();	    	
	    	}		    	
	}



		/**
		 * Required by the implemented interface. The anonymous listener set in onCreate replaces
		 * this activity as the list's click listener.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		}



		/**
		 * Also required by the interface; the anonymous long-click listener from onCreate is the
		 * one the list calls.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			return false;
		}


}
