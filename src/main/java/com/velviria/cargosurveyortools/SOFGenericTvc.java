/*
 * Lists the stored entries, one for each database table whose name contains "SO4", and offers
 * actions on them. openAndQueryDatabase rebuilds the shared results list from the schema, strips
 * the suffix, and shows a "Create new entry" placeholder when nothing matches. Every change to the
 * tables is followed by that reload and a fresh ArrayAdapter. Tapping or long-pressing an entry
 * stores its table name in the tableName field, and the context menu item index then chooses edit,
 * delete, copy, create or view. New and copied names are the typed text with spaces turned to
 * underscores, one leading digit dropped and "SO4" appended.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SOFGenericTvc extends Activity implements OnItemClickListener,OnItemLongClickListener {
	ListView list;
	ArrayAdapter<String> adapter;
	String dbName = "Ships.db";
	String tableName = "";
	/**
	 * Shared by every instance of this activity. onCreate closes an older open handle, and the
	 * query, delete and copy paths reopen the handle if it is closed.
	 */
	static SQLiteDatabase database;
	/**
	 * Display names that back the list. The list can also hold the "Create new entry" or "please
	 * wait, creating file..." text, which other methods test at index 0.
	 */
	ArrayList<String> results = new ArrayList<String>();

	
	public void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.filexplore);

		  		 
		 list = (ListView)findViewById(R.id.list);
		 list.setOnItemClickListener(this);
	     registerForContextMenu(list);
	     
		 if (database != null && database.isOpen()) database.close();
		 database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		 		 
	     // The query has to fill results before the adapter is built over the same list.
	     openAndQueryDatabase();

	     adapter = new ArrayAdapter<String>(this,
	           android.R.layout.simple_list_item_1, results);
		      
	     list.setAdapter(adapter);
	     
	     // This listener replaces the one set on the list above. Tapping a real entry stores its
	     // table name and opens the same context menu as a long press. Tapping the placeholder
	     // swaps its text for a wait message and opens the title dialog.
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> pa, View view, int position, long arg3) {
					if(!results.get(position).equals("Create new entry")) {
						tableName = results.get(position) + "SO4";
						view.showContextMenu();
					}else
					{
						// This branch is reached only when the list holds just the placeholder, so
						// the text at index 0 is replaced.
						results.set(0, "please wait, creating file...");
						adapter = new ArrayAdapter<String>(getBaseContext(),
						   	           android.R.layout.simple_list_item_1, results);
						    	   list.setAdapter(adapter);
						    	   list.refreshDrawableState();
						CreateNewRecord(SOFGenericTvc.this);
					}
				}
			});
		
		// Returning false lets the long press go on to the context menu registered on the list,
		// with tableName already set for the pressed row.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapter,View view, int position, long arg) {

				try {
					tableName = results.get(position) + "SO4";
				} catch (Exception e) {
					System.out.println("Cannot get the selected index");
				}
				return false;
			}
		});
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	/**
	 * Asks for a title in a dialog that cannot be cancelled by touching outside it. Nothing is
	 * created until OK is pressed. For example, "Tank 3" becomes "Tank_3", then "Tank_3SO4", which
	 * is passed to ShipDataInterface.createSO4Data. Success, failure and empty input all reload
	 * the list, which also clears the wait text.
	 */
	public void CreateNewRecord(Context context) {
	    AlertDialog.Builder newPage = new AlertDialog.Builder(context);
    	newPage.setTitle("Please enter a title for the entry");
    	FrameLayout fl = new FrameLayout(context);
        final EditText input = new EditText(context);
        input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
         input.setFilters(new InputFilter[]  {new InputFilter() {
    		
    	     // Each inserted chunk is judged as a whole. A digit first in the text drops the chunk;
    	     // any other digit is kept and the rest still checked; whitespace is kept as typed; any
    	     // other non-letter drops it. Typed singly, "7" first is rejected while "a" and then
    	     // "7" are kept, and a pasted "ab 1" is accepted.
    	     public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    	         for (int i = start; i < end; i++) {
    	             if (Character.isDigit(source.charAt(i))&&i==start&&dstart==0)
    	                 return "";
    	             else if (Character.isDigit(source.charAt(i)))
    	                 continue;
    	             if (Character.isWhitespace(source.charAt(i)))
    	                 continue;
    	             if (!Character.isLetter(source.charAt(i)))
    	                 return "";
    	         }
    	         return null;
    	     }
    		}});
     try  {
    	 fl.addView(input, new FrameLayout.LayoutParams(
    	        ViewGroup.LayoutParams.MATCH_PARENT,
    	        ViewGroup.LayoutParams.WRAP_CONTENT));
    		 
		    // The builder made above is replaced here, so only this title, view and these buttons
		    // appear.
		    newPage = new AlertDialog.Builder(context)
	    	.setView(fl)
	    	.setCancelable(false)
	    	.setTitle("Please enter a title, spaces will be replaced with underscores")
	    	.setPositiveButton("OK",
	    		new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
		    		String editText = input.getText().toString();
		    		if (!(editText == null) & !editText.equals("")) {
		    			editText = editText.replace(" ", "_");
		    			// Only one leading digit is removed. The filter already rejects a digit
		    			// typed first, but editing can still leave one first: in "a7", deleting
		    			// the "a" leaves "7".
		    			if (Character.isDigit(editText.charAt(0)))
		    				editText = editText.substring(1);
		    			editText  = editText.concat("SO4");	 	
		    			dialog.dismiss();
		    			String errMsg = null;
		    			try {
		    				errMsg = ShipDataInterface.createSO4Data(SOFGenericTvc.this, database, editText);
		    				// The list is reloaded when createSO4Data returns "0"; any other
		    				// result is reported and handled as a failure below.
		    				if (errMsg.equals("0")) {
		    					openAndQueryDatabase();
			    				adapter = new ArrayAdapter<String>(getBaseContext(),
			       	           		android.R.layout.simple_list_item_1, results);
			    		    	list.setAdapter(adapter);
			    		    	list.refreshDrawableState();
		    				} else throw new Exception("Could not create new table: " + errMsg);
		    			} catch (Exception e) {
		    				Log.e(getClass().getSimpleName(), "Could not create new table");
		    				Toast.makeText(SOFGenericTvc.this, "Could not create new entry, please try again", Toast.LENGTH_LONG).show();
		    				openAndQueryDatabase();
		    				adapter = new ArrayAdapter<String>(getBaseContext(),
		    					android.R.layout.simple_list_item_1, results);
		    				list.setAdapter(adapter);
		    			}
		    		} else {
		    			Toast filenameNullText = Toast.makeText(SOFGenericTvc.this,"No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT);
		    			filenameNullText.show();
		    			openAndQueryDatabase();
		    			adapter = new ArrayAdapter<String>(getBaseContext(),
		    					android.R.layout.simple_list_item_1, results);
		    			list.setAdapter(adapter);
		    		    list.refreshDrawableState();
		    		}				
				}               			    	
	    	}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int whichButton){
			 		// Cancel restores the single placeholder only when the list was empty or
			 		// showing the wait text. When real entries are listed, the list is left as it
			 		// is.
			 		if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")) {
			 			results.clear();
						results.add("Create new entry");
						adapter = new ArrayAdapter<String>(getBaseContext(),
				       	           android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
						list.refreshDrawableState();		             	 		
			 		}
			 		dialog.dismiss();   
		        }
		    });
		    newPage.create().show();
		    
		    }catch (Exception ex)  {
    	}
	 }
	
	/**
	 * No menu is built while the placeholder is shown. Item ids are the indices into
	 * R.array.othercontextmenu, which onContextItemSelected switches on. The last item's label
	 * becomes "View Pdf" or "View Jpg" according to the "ExportFormat" preference, whose default
	 * is "Pdf".
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {     
		if(v.getId()==R.id.list) {
			if(results.get(0).equals("Create new entry")) return;
			 SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		     String exportFormat = prefs.getString("ExportFormat","Pdf");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(results.get(info.position));
			String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
			menuItems[menuItems.length - 1] = exportFormat.equals("Pdf") ? "View Pdf" : "View Jpg"; 
			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}
	
   /**
    * Recomputes tableName from the clicked row, so row "Tank_3" gives "Tank_3SO4". Item 0 passes
    * it to SOFGenericEditor and item 4 to SOFGenericPdf as the "tableName" extra. Items 1 and 2
    * use it for delete and copy, and item 3 opens the new-title dialog.
    */
   public boolean onContextItemSelected(MenuItem item)   {

       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
       int menuItemIndex = item.getItemId();
       final String listItemName = results.get(info.position);
       if(listItemName.contains("Create new entry")) return true;
       tableName = listItemName + "SO4";	
      
       switch(menuItemIndex) {
      
       case 0:
    	   Intent enterData = new Intent(this, SOFGenericEditor.class);
    	   enterData.putExtra("tableName", tableName);
    	   startActivity(enterData);
    	   break;	
       case 1:
    	   ChooseFileToDelete();
    	   break;
       case 2:
    	   CopyDataBase(listItemName);
    	   break;
       case 3:
    	   CreateNewRecord(this);
    	   break;   
       case 4:
     	  Intent email = new Intent(this, SOFGenericPdf.class);
     	  email.putExtra("tableName",  tableName);
     	  startActivity(email);
     	  break; 
       }  
       return true;
   }
	
	/**
	 * Collects table and view names from both the main and temporary schemas, sorted by name.
	 * Names that are android_metadata or apidensconv, or that lack "SO4", are skipped. The rest
	 * lose their last three characters, so "Tank_3SO4" shows as "Tank_3". If rawQuery throws a
	 * SQLiteException, results keeps its earlier contents.
	 */
	private void openAndQueryDatabase() {
	      try {
	            String query = ("SELECT name FROM sqlite_master ")                     
	            		  + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
	                   	  + "UNION ALL "
	                   	  + "SELECT name FROM sqlite_temp_master "                       
	                   	  + "WHERE type IN ('table','view') "
	                   	  + "ORDER BY 1";
	
	            // The handle is static, so finish() in any instance of this activity can have
	            // closed it.
	            if(!database.isOpen()) database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
	            Cursor cur = database.rawQuery(query, null);
	            results.clear();
	            if (cur != null){
	                  while (cur.moveToNext()) {
	                        //get the value  
	                        String value = cur.getString(0);
	                        if(!value.equals("android_metadata")&&!value.equals("apidensconv") && value.contains("SO4")) {
	                        	value = value.substring(0, value.length() - 3);                   	
	                        	results.add(value);
	                        }
	                  }
	                  // The placeholder keeps index 0 valid for the checks in the other methods
	                  // when there are no entries.
	                  if(results.size() == 0) results.add("Create new entry");
	                  //close the Cursor
	                  cur.close();
	            }
	      }catch (SQLiteException se ){
	      }
     }
	
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
	        
	  }

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
	      if(database != null) {
	      	database.close();
	  		}
	      super.finish();
	  }
	  
	  @Override
      public void onBackPressed() {	 
		    super.onBackPressed();
      }  
	  
	  /**
	   * Asks for confirmation, then drops the table named by the tableName field at the moment Yes
	   * is pressed. The title shows the entry name without its three-character suffix.
	   */
	  public void ChooseFileToDelete() {
		  
		  if(!this.tableName.equals("...")){
		  AlertDialog.Builder alert = new AlertDialog.Builder(this);

		  String fileName = this.tableName.substring(0,tableName.length() - 3);
		  alert.setTitle("Delete " + fileName + "?");
		  alert.setMessage("Do you want to delete this file?");
		  alert.setNegativeButton(android.R.string.no, null);

		  alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {	
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				  // The name is wrapped in double quotes with any embedded quotes doubled, so it
				  // is read as one identifier. IF EXISTS makes a missing table a no-op.
				  String sql = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
				  try {
					  if(!database.isOpen()) database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
					  database.execSQL(sql);
						  // Afterwards tableName holds a marker: "deleted" when it matched
						  // BottomLinesClass.tableName, otherwise "noAction".
						  if(tableName.equals(BottomLinesClass.tableName)) tableName = "deleted";
						  else tableName = "noAction";
				  }	catch(Exception e) {
					  Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();	           		
			      }				  				        	        
				  // This runs after both success and failure, with errors shown as a toast, so the
				  // list matches the tables that remain.
				  openAndQueryDatabase();
					adapter = new ArrayAdapter<String>(getBaseContext(),
					  android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();		  
			  	}
			});
	
			  alert.create().show();
		  }
	  }
	 
	  /**
	   * Copies the selected entry's table under a new name, built the same way as a new title, so
	   * "Tank 4" becomes "Tank_4SO4". The name is first looked up in sqlite_master as a bound
	   * parameter, and a name that already exists only produces a toast.
	   */
	  public void CopyDataBase(String listItemName) {
		 final String TableName = listItemName + "SO4";
		 FrameLayout fl = new FrameLayout(this);
		 final EditText input = new EditText(this);
		 input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		 // This filter applies the same per-chunk rules as the title filter in CreateNewRecord.
		 input.setFilters(new InputFilter[]  {new InputFilter() {

		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		         for (int i = start; i < end; i++) {
		             if (Character.isDigit(source.charAt(i))&&i==start&&dstart==0)
		                 return "";
		             else if (Character.isDigit(source.charAt(i)))
		                 continue;
		             if (Character.isWhitespace(source.charAt(i)))
		                 continue;
		             if (!Character.isLetter(source.charAt(i)))
		                 return "";
		         }
		         return null;
		     }
		    }});
		 
		 fl.addView(input, new FrameLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));

		
		 // This is the same "..." check that guards deletion. The dialog appears only when
		 // tableName is not that value.
		 if(!tableName.equals("...")){
		 	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		 	alert.setView(fl);
		    alert.setTitle("Enter File Name, spaces will be replaced  by underscores");
		    
		    alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    String editText = input.getText().toString();
		    if(!(editText == null) & !editText.equals("")) {
		    	editText = editText.replace(" ", "_");
		    	if (Character.isDigit(editText.charAt(0))) editText = editText.substring(1);					   
		    	editText  = editText.concat("SO4");		    	  	
		    	dialog.dismiss();
		    	try {	 		
		    		if(!database.isOpen()) database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		    		Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {editText});
		    		int count = cursor.getCount();
		    		cursor.close();
		    		if(count > 0)  Toast.makeText(SOFGenericTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
	    			else{
	    				// Column names come from the source table through the SELECT. Because the
	    				// new name ends in "SO4", the reload below lists it as an entry.
	    				String sql = "CREATE TABLE " + editText + " AS SELECT * FROM " + TableName;
	    			    database.execSQL(sql);
	    			 // copy all rows to new table
	    		        openAndQueryDatabase();		    			       	
	    		    	adapter = new ArrayAdapter<String>(getBaseContext(),
	    		       	   android.R.layout.simple_list_item_1, results);
	    		    	list.setAdapter(adapter);
	    		    	list.refreshDrawableState();
	    			}    			    			                     
		    	}catch (Exception e) {
		    		Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();	           		
		    	}
		    }else{
		    	Toast.makeText(SOFGenericTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
		    }		   
		    }});
		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.dismiss();
		    	}
		    });
		    alert.create().show();
		     }	  
		}
}
