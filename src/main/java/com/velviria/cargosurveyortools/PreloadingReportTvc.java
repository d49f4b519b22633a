/*
 * Lists the CHX-suffixed tables of the private Ships.db database and lets the user create, edit,
 * delete, copy or view each one. onCreate opens the shared static database handle, fills results
 * through openAndQueryDatabase and binds it to the list through an ArrayAdapter. Every change to
 * the database is followed by the same re-query and a fresh adapter. A row tap or long press
 * stores the picked name plus the "CHX" suffix in tableName, and the context menu then dispatches
 * on its item id to an editor, a report screen or the dialogs below. When no such table exists,
 * the list holds a single "Create new entry" placeholder.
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
import android.text.Editable;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PreloadingReportTvc extends Activity implements OnItemClickListener, OnItemLongClickListener {
	
	
	ListView list;
	ArrayAdapter<String> adapter;
	String dbName="Ships.db";
	/**
	 * Static, so every instance of this activity shares one handle; onCreate closes any open one
	 * before reopening it, and finish closes it.
	 */
	static SQLiteDatabase database;
	/**
	 * Name of the selected table including its "CHX" suffix; ChooseFileToDelete and CopyDataBase
	 * act on it and cut the last three characters for display.
	 */
	String tableName="";
	/**
	 * Backing list of the adapter: table names without the suffix, or only the "Create new entry"
	 * placeholder; code below reads index 0 to tell which.
	 */
	ArrayList<String> results = new ArrayList<String>();
	
	
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		
		setContentView(R.layout.filexplore);
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this); 
		// register the ListView for Context menu
        registerForContextMenu(list);
		// Closes a handle left open by an earlier instance before the static field is overwritten.
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		openAndQueryDatabase();
		adapter=new ArrayAdapter<String> (this,android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);
		// This listener replaces the one set to this above, so the activity's own onItemClick is
		// never reached from the list.
		list.setOnItemClickListener(new OnItemClickListener() {

    		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    				long arg3) {

    			// The placeholder only appears when openAndQueryDatabase found no table, so
    			// tapping it starts creation instead of opening the menu.
    			if(!(results.get(arg2)).equals("Create new entry")) {//an existing file was clicked, show its options
    				// The row label gets the suffix back, e.g. "Ship_A" becomes "Ship_ACHX",
    				// before the menu that acts on it opens.
    				tableName=results.get(arg2)+"CHX";
    				arg1.showContextMenu();
    			}else{//create a new table and add it to the list
    				// The placeholder text changes, so the cancel listener in CreateNewRecord
    				// still recognises index 0 and can restore it.
    				results.set(0, "please wait, creating file..."); 
	    			adapter=new ArrayAdapter<String> (getBaseContext(), android.R.layout.simple_list_item_1, results);
	    			list.setAdapter(adapter);
	    			list.refreshDrawableState();

					CreateNewRecord(PreloadingReportTvc.this);

    			    
    			}
    		}
    	});
		
		// Returning false leaves the long press unconsumed, so the list goes on to show the
		// registered context menu with tableName already set.
		list.setOnItemLongClickListener(new OnItemLongClickListener() {

    		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
    					long arg3) {
    			try {
    				tableName=results.get(arg2)+"CHX";
    			}catch(Exception e){
    				System.out.println("Cannot get the selected index");
    			}
    			return false;
    		}
    	});
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	/**
	 * Shows a title dialog and, on OK, creates a new table through ShipDataInterface and reloads
	 * the list; Cancel or Back restores the placeholder only when the list held nothing else.
	 */
	public void CreateNewRecord(final Context context) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Please enter a title for the entry");
		
	    FrameLayout container = new FrameLayout(context);

	    final EditText input = new EditText(context);
	    input.setGravity(Gravity.CENTER);
	    
	    input.setInputType(InputType.TYPE_CLASS_TEXT | 
                InputType.TYPE_TEXT_VARIATION_FILTER);
		
	    InputFilter filter = new InputFilter() {
	    	 @Override
	         public CharSequence filter(CharSequence src, int start,
	                 int end, Spanned dst, int dstart, int dend) {
	    		 // start is the start of the inserted chunk, not of the field, so dstart is added
	    		 // to find a digit at the very start of the field, which is dropped. Later digits
	    		 // are accepted and the remaining characters are still checked.
	    		 for(int i = start; i < end; i++){
	    	        	if (Character.isDigit(src.charAt(i)))// a leading digit is rejected, later ones are accepted
	    	            {
	    	        		// dstart + (i - start) is the field position of this character; e.g.
	    	        		// pasting "7ab" into an empty field gives 0 and the whole paste is
	    	        		// dropped.
	    	        		if(dstart + i - start == 0){
	    	        			return "";
	    	        		}else if(i > start){
	    	        			continue;
	    	        		}
	    	            }else if (Character.isWhitespace(src.charAt(i)))
	    	            {
	    	               // Kept as typed: a pasted "ab cd" stays "ab cd".
	    	               continue;
	    	            }else if (!Character.isLetter(src.charAt(i)))// For Alphabetic Input
	    	            {
	    	               // Any other character discards the whole inserted chunk: pasting "ab-c"
	    	               // inserts nothing, and typing "-" alone is ignored.
	    	               return "";
	    	            }   	        		
	    	        }
	    	        // null tells the EditText to keep the chunk as given.
	    	        return null;

	    	 }
	    };
	    
	    // Set the filter
	    input.setFilters(new InputFilter[] { filter });
	    
	    
	    // Any exception while building or showing the dialog is caught and ignored, so no dialog
	    // appears.
	    try{
		    LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    container.addView(input, params);
		    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setView(container);
		    builder.setTitle("Please enter a title, spaces will be replaced with underscores");
    		
    		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		    Editable value = input.getText();
    		    
    		    if(value.toString().equals("") == false){
    		    	// Spaces become underscores and ':', '-', '.' and ',' are removed before the
    		    	// suffix is added, e.g. "Ship A" becomes "Ship_ACHX".
    		    	String newTableName = value.toString().replace(" ", "_").replace(":","").replace("-", "").replace(".", "").replace(",", "");
	    		    newTableName+= "CHX";
	    		    dialog.dismiss();
	    		    try {	    		    		
	    		    		// Only the return code "0" counts as success; any other code leaves
	    		    		// the list as it is, and a null code throws into the catch below.
	    		    		String returnCode=ShipDataInterface.createCHXData(PreloadingReportTvc.this,database, newTableName );
	    		    		if(returnCode.equals("0")) {//then the table was created succesfully
	    		    			openAndQueryDatabase();//this will already take care of getting the newly added record
	
		    		    		adapter=new ArrayAdapter<String> (getBaseContext(), android.R.layout.simple_list_item_1, results);
		    		    		list.setAdapter(adapter);
		    		    		list.refreshDrawableState();
	    		    		}

	    		 
	    		    	}
	    		    	catch (Exception ea) {
	    					Log.e(getClass().getSimpleName(), "Could not create new table");
	    					Toast.makeText(PreloadingReportTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
	    					// The list is re-read after a failure so it shows whichever tables
	    					// exist.
	    					openAndQueryDatabase();
	    					adapter=new ArrayAdapter<String> (getBaseContext(), android.R.layout.simple_list_item_1, results);
	    					list.setAdapter(adapter);
	    		        }
    		    }else{//user didn't type in any filename and clicked on okay, use should be notified
    		    	Toast.makeText(PreloadingReportTvc.this, "No file name entered, please try again and enter a file name" ,Toast.LENGTH_SHORT).show();
    		    	// The list is reset to only the placeholder, whatever it held before.
    		    	results.clear();
    		    	results.add("Create new entry");
        			adapter=new ArrayAdapter<String> (getBaseContext(), android.R.layout.simple_list_item_1, results);
    	    		list.setAdapter(adapter);
    	    		list.refreshDrawableState();
    		    }
		    }});

    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int whichButton) {
    		    		// The cancel listener below resets the list.
    		    		dialog.cancel();
    		    }
    		});

    		// Back also lands here, since the dialog is cancelable by default.
    		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		    	public void onCancel(DialogInterface dialog) {
    		    		// Canceled.
    		    		//only if user clicks on near to create a table, do we repopulate the listview, as the user maybe hitting an "edit record" 
    		    		if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
	    		    		results.clear();
	    		    		results.add("Create new entry");
		        			adapter=new ArrayAdapter<String> (getBaseContext(), android.R.layout.simple_list_item_1, results);
		    	    		list.setAdapter(adapter);
		    	    		list.refreshDrawableState();
    		    		}

    		    }
    		});

    		builder.create().show();
	    }catch (Exception e) {
		}
	    

    }
	 /**
	  * Builds the row menu from the othercontextmenu string array, giving each item its array
	  * index as id; onContextItemSelected switches on those ids, so the array order must match
	  * cases 0 to 4.
	  */
	 @Override

	 public void onCreateContextMenu(ContextMenu contextmenu, View contextView, ContextMenuInfo contMenuInfo)
	 {
		 if(contextView.getId()==R.id.list)
	     {//only if the create new file has not been selected allow the user to do operations on the files
	    	// No items are added while the placeholder is the first row.
	    	if((results.get(0)).equals("Create new entry")){ 
	    		return;
	    	}else{
	    		Context context = getBaseContext();
	    		String exportFormat = PreferenceManager.getDefaultSharedPreferences(context).getString("ExportFormat", "Pdf");

	    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contMenuInfo;
	
		         contextmenu.setHeaderTitle(results.get(info.position));
		         String[] simpleCMarray = getResources().getStringArray(R.array.othercontextmenu); 
		         // Any stored value other than "Pdf" makes the last item read "View Jpg".
		         simpleCMarray[simpleCMarray.length-1] = exportFormat.equals("Pdf")? "View Pdf" : "View Jpg";
		         
		         
		         for(int i=0; i<simpleCMarray.length; i++)
		            	contextmenu.add(Menu.NONE, i, i, simpleCMarray[i]);
	    	}
	     }
	 }
	 /**
	  * Resolves the chosen row from the menu info, rebuilds tableName from its label and
	  * dispatches on the item id; ids above 4 do nothing, and true is returned in every case so
	  * the selection counts as handled.
	  */
	 @Override

	 public boolean onContextItemSelected(MenuItem item)
	 {
		 Intent intent2;
	     AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	     int menuItemIndex = item.getItemId();//menuItemIndex will contain the index of the menu item that was clicked
		String cCHXShipName = results.get(info.position);
		//We dont do anything with an empty item
		if(cCHXShipName.contains("Create new entry")){
			return true;
		}
		tableName = cCHXShipName+"CHX";
	     
	     switch (menuItemIndex){
		     case 0:
		    	// Item 0 opens the editor for the selected table, passing the suffixed name as the
		    	// "tableName" extra.
		    	intent2=new Intent(PreloadingReportTvc.this, PreloadingReportEditor.class);
		    	intent2.putExtra("tableName", tableName);
		    	startActivity(intent2);
			 break;
		     case 1:
		    	ChooseFileToDelete();
			break;
			case 2://This will copy the data from the existing to a new table
				CopyDataBase();
				break;
		     case 3:
		    	// Item 3 opens the same creation dialog as the placeholder row; its Cancel keeps
		    	// the list, because index 0 is then a real table.
		    	CreateNewRecord(PreloadingReportTvc.this);
			 break;
			case 4://This will display the final report
				// Item 4, whose label follows the export preference, always opens
				// PreloadingReportPdf.
				intent2=new Intent(PreloadingReportTvc.this, PreloadingReportPdf.class);
		    	intent2.putExtra("tableName", tableName);
		    	startActivity(intent2);
			 break;
	     }
	  return true;
	 }  
    /**
     * Rebuilds results from the names of all tables and views in the main and temp schemas, sorted
     * by name, since ORDER BY 1 applies to the whole UNION ALL.
     */
    private void openAndQueryDatabase() {
        try {
            final String MY_QUERY = "SELECT name FROM sqlite_master WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' UNION ALL SELECT name FROM sqlite_temp_master WHERE type IN ('table','view') ORDER BY 1";

            // Reopens the shared handle if it has been closed.
            if (database.isOpen() == false) {
                database =
                   this.openOrCreateDatabase("Ships.db", MODE_PRIVATE,
                        null);
            }
            Cursor c1 = database.rawQuery(MY_QUERY, null);
            // results is cleared only after the query succeeds, so an SQLiteException from
            // rawQuery leaves the old list in place.
            results.clear();
            if (c1 != null) {
                while (c1.moveToNext()) {
                    String s = c1.getString(0);
                    //we only want the tables which have CHX in their name, shown without the suffix
                    if(!s.equals("android_metadata")&& !s.equals("apidensconv") && s.contains("CHX")){
                    	results.add(s.substring(0, s.length()-3));
                    }                   
                }
               // The placeholder keeps the list from being empty, which the index 0 checks
               // elsewhere rely on.
               if(results.size()==0){//meaning there is no table in the database
            	   results.add("Create new entry");
               }
               c1.close();   
            }
        } catch (SQLiteException se) {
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
public void onBackPressed() {
	super.onBackPressed();
	
}
	/**
	 * Closes the static handle, shared by every instance of this activity, before finishing; the
	 * methods above reopen it when they find it closed.
	 */
	public void finish(){//make sure we close the database before we exit
		if(database != null){
			database.close();
		}
		super.finish();
	}
	/**
	 * These bodies only satisfy the implemented interfaces; the list uses the anonymous listeners
	 * set in onCreate instead.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long arg3) {
		
	}
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}  

    /**
     * Asks for confirmation and drops the table named by tableName, then reloads the list; the
     * dialog title shows the name without its suffix, e.g. "Delete Ship_A?".
     */
    public void ChooseFileToDelete(){
    	if(tableName.equals("...")) return;//this is the first record, cannot be deleted
    	AlertDialog.Builder build=new AlertDialog.Builder(this);
    	build.setTitle("Delete "+ tableName.substring(0, tableName.length()-3) + "?")
    	.setMessage("Do you want to delete this file?")
    	.setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface arg0, int arg1) {
    					// tableName is read when Yes is pressed, not when the dialog was built.
    					String selection = tableName;
						arg0.dismiss();
        				// IF EXISTS lets dropping an already missing table succeed without error.
        				String query = "DROP TABLE IF EXISTS "+selection;
        				try{
	        				if (database.isOpen() == false) {
	            				PreloadingReportTvc.database = PreloadingReportTvc.this.getBaseContext().openOrCreateDatabase(
	            						dbName, MODE_PRIVATE, null);
	            			}
	        				database.execSQL(query);
	    				}catch(Exception e){
	    					// A failed drop shows the database error text, and the list is still
	    					// reloaded.
	    					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    				}
        				// after deleting the entry we need to re-populate the array adapter and then refresh the list
        				PreloadingReportTvc.this.openAndQueryDatabase();    		        		
        				adapter=new ArrayAdapter<String> (PreloadingReportTvc.this.getBaseContext(), android.R.layout.simple_list_item_1, results);
        	    		list.setAdapter(adapter);
        	    		list.refreshDrawableState();
    			}
    		}).create().show();
    }
    
    /**
     * Asks for a new name and copies every record of the selected table into a fresh table under
     * that name, refusing names already present in sqlite_master.
     */
    public void CopyDataBase(){


		FrameLayout container = new FrameLayout(this);
	    final EditText input = new EditText(this);
	    input.setGravity(Gravity.CENTER);
	    // Same filter as in CreateNewRecord: letters and whitespace pass, digits pass except at
	    // the start of the field, and any other character drops the inserted chunk.
	    InputFilter filter = new InputFilter() {
	    	 @Override
	         public CharSequence filter(CharSequence src, int start,
	                 int end, Spanned dst, int dstart, int dend) {
	    		 for(int i = start; i < end; i++){
	    	        	if (Character.isDigit(src.charAt(i)))// a leading digit is rejected, later ones are accepted
	    	            {
	    	        		if(dstart + i - start == 0){
	    	        			return "";
	    	        		}else if(i > start){
	    	        			continue;
	    	        		}
	    	            }else if (Character.isWhitespace(src.charAt(i)))
	    	            {
	    	               continue;
	    	            }else if (!Character.isLetter(src.charAt(i)))// For Alphabetic Input
	    	            {
	    	               return "";
	    	            }   	        		
	    	        }
	    	        return null;

	    	 }
	    };
	    input.setFilters(new InputFilter[] { filter });
	    
	    LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    container.addView(input, params);
	    // The EditText is built first, but no dialog appears when tableName is "...".
	    if(tableName.equals("...")) return;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setView(container)
	    .setTitle("Enter File Name, spaces will be replaced  by underscores")
	    .setPositiveButton("Set", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        Editable value = input.getText();
		        if(value.toString().equals("") == false){
		        	// Only spaces and dots are changed here, e.g. "Copy 1" becomes "Copy_1CHX".
		        	String newTableName = value.toString().replace(" ", "_").replace(".","")+"CHX";
    		        dialog.dismiss();
    		    try {
    		    	if(database.isOpen() == false) {
    		    		 database = PreloadingReportTvc.this.getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        			}
    		    	// The name is bound as a parameter and compared with = against tbl_name, so
    		    	// only an exact match counts as existing.
    		    	Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { newTableName });
    		    	boolean exists = c.getCount() > 0;
    		    	c.close();
    		    	if (exists) {
						Toast.makeText(PreloadingReportTvc.this, "FileName already exists!" ,Toast.LENGTH_SHORT).show();
    		    	} else {
    		    		// The return code is not checked here; the copy below runs whatever
    		    		// creation returned.
    		    		ShipDataInterface.createCHXData(PreloadingReportTvc.this,database, newTableName);
		    	        
		    	        //copy every record of the selected table into the new one
		    		    try {
							 // The record count is parsed from entry 22 of the source's first
							 // record; a value that is not an integer throws, the catch below
							 // shows its message, and the new table is left without copied rows.
							 int NoOfRecordInCHX = Integer.parseInt(ShipDataInterface.returnCHXData(PreloadingReportTvc.this, database,tableName, 1).get(22));
		    				 if (database.isOpen() == false) {
		    					database = PreloadingReportTvc.this.getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
	    		    		 }
		    				 
		    				 // The transaction begins after the new table is created, so a
		    				 // rollback undoes the copied rows but keeps the table.
		    				 database.beginTransaction();
		    		    	// For a count of 3, record 1 of the new table is updated from the
		    		    	// source's record 1, then records 2 and 3 are added.
		    		    	for(int i=1;i<=NoOfRecordInCHX;i++){
		    		    		ArrayList<String> data = ShipDataInterface.returnCHXData(PreloadingReportTvc.this, database,tableName, i);
		    		    			if(i>1){
		    		    				ShipDataInterface.addCHXData(PreloadingReportTvc.this, database,newTableName, data);
						    		}else if(i==1){
						    			//the first record already exists in the new table, so it is updated
						    			ShipDataInterface.updateCHXData(PreloadingReportTvc.this, database,newTableName, data, i);

						    		}	    		    		
		    		    	}
		    		    	
	    		    	// Without this call, endTransaction in finally rolls the copy back.
	    		    	database.setTransactionSuccessful();
			    	} catch (Exception ex) {
			            // action failed
			    		Toast.makeText(PreloadingReportTvc.this, ex.getMessage().toString() ,Toast.LENGTH_SHORT).show();
			    		
			        } finally {
			    		// The check avoids ending a transaction when the exception came before
			    		// beginTransaction.
			    		if (database.inTransaction()) {
			    			database.endTransaction();
			    		}
				    }
		    		//Then we need to refresh the listview
    				PreloadingReportTvc.this.openAndQueryDatabase();    		        		
    				adapter=new ArrayAdapter<String> (PreloadingReportTvc.this.getBaseContext(), android.R.layout.simple_list_item_1, results);
    	    		list.setAdapter(adapter);
    	    		list.refreshDrawableState();

	    		}
		    	
		    	} catch (Exception e) {
					 // Errors from the existence check or table creation show their message, and
					 // the list is not reloaded then.
					 Toast.makeText(PreloadingReportTvc.this.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();      		        		

		    	}
		    	}else{
		    		  Toast.makeText(PreloadingReportTvc.this, "No filename entered, please try again" ,Toast.LENGTH_SHORT).show();   
		    	}	
		    }  
	    	});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	// Cancel only closes the dialog; the list is not touched.
		    	dialog.dismiss();
		    	
		    }
		  });
		builder.create().show();
    }    
}
