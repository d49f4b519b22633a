/*
 * Lists the tables in the app's private Ships.db whose names contain the BLX suffix, shows each
 * without its last three characters, and offers load, delete and copy through a context menu. A
 * tap or long press stores the full table name in tableName. The menu handlers act on that field,
 * so a row must be selected before any menu action. Loading ends the activity with the name as a
 * result extra. Deleting and copying run SQL on the shared static database handle and then rebuild
 * the list through openAndQueryDatabase.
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
import android.text.InputFilter;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class OpenBottomLinesRecord extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

	/**
	 * Opened with MODE_PRIVATE, so the file sits in this app's own database directory; every
	 * reopen in this class uses this name.
	 */
	String dbName = "Ships.db";

	/**
	 * Static, so one handle is shared by every instance of this class; onCreate closes any handle
	 * left open before it reopens, and onDestroy and finish(String) close it.
	 */
	static SQLiteDatabase database;

	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Full name of the last tapped or long-pressed table, the display name plus "BLX"; the load
	 * and delete actions read it rather than the row position.
	 */
	String tableName = "";
	/**
	 * Display names backing the list adapter; it holds the single placeholder "No entries
	 * available" when no table matches.
	 */
	ArrayList<String> results = new ArrayList<String>(); 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		list = (ListView)this.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		// A handle left open by an earlier instance is closed so this activity works on a fresh
		// one.
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		openAndQueryDatabase();
		
		// An empty list, an empty first name, or a list holding only the placeholder shows a
		// toast, clears tableName and asks the activity to finish.
		if (results.size() == 0) {
			Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
			tableName = "";
			this.finish();
		} else if (results.get(0).equals("") || results.get(0).equals("No entries available") && results.size() > 0) {
			Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
			tableName = "";
			this.finish();
		}
		
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,results);
		
		list.setAdapter(adapter);
		// Replaces the listener set above. A tap on a real row stores the full table name, for
		// example "Hold2" becomes "Hold2BLX", and then opens that row's context menu.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try{
					if (!results.get(position).equals("No entries available")) {
						tableName = results.get(position) + "BLX";
						v.showContextMenu();
					}
				}catch(Exception e){
					System.out.println("Cannot get the selected index");
				}
			}
		});
		
		// Returning false leaves the long press unconsumed, so the list still opens the registered
		// context menu after tableName is set.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				try {
					tableName = results.get(pos) + "BLX" ;
				}catch(Exception e){
					System.out.println("Cnnot get the selected index");
				}
				return false;
			}
		});

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A menu is built only for the list, and none while it holds only the placeholder.
		if (v.getId() == R.id.list) {
			if (results.get(0).equals("No entries available"))
				return;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(results.get(info.position));
			// Item ids are the array positions 0, 1, 2 and so on, which onContextItemSelected maps
			// to load, delete and copy.
			String[] menuItems = getResources().getStringArray(R.array.mycontextmenu);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// The row comes from the menu's position, but load and delete act on tableName set by the
		// click listeners; copy gets the display name and adds the suffix itself.
		String name = results.get(info.position);
		if (name.contains("No entries available"))
			return true;
		switch (menuItemIndex) {
		case 0:
			ChooseFileToLoad();
			break;
		case 1:
			ChooseFileToDelete();
			break;
		case 2:
			CopyDataBase(name);
			break;
		default:
			break;
		}
		return true;
	}


	/**
	 * Reads every table and view name from sqlite_master, except internal sqlite_ names, plus
	 * those from the temporary schema, sorted by name. It keeps names that contain "BLX" and are
	 * not android_metadata or apidensconv, and drops their last three characters, so "Deck2BLX"
	 * shows as "Deck2". If rawQuery throws, the error is logged and results keeps its old
	 * contents, because clear() runs after the query.
	 */
	private void openAndQueryDatabase() {
		try {
			final String MY_QUERY = "SELECT name FROM sqlite_master "
					+ "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
					+ "UNION ALL " + "SELECT name FROM sqlite_temp_master "
					+ "WHERE type IN ('table','view') " + "ORDER BY 1";

			Cursor c = database.rawQuery(MY_QUERY, null);
			results.clear();

			if (c != null ) {
				while (c.moveToNext()) {

					String thisDBname = c.getString(0);

					//android_metadata is a table automatically added to the database; apidensconv is skipped too
					if (!thisDBname.equals("android_metadata") 
							&& !thisDBname.equals("apidensconv") && thisDBname.contains("BLX") ) {
						// strip the three-letter suffix for display
						results.add(thisDBname.substring(0,thisDBname.length()-3));
					}

				}
				// The placeholder keeps results non-empty, so the results.get(0) calls in onCreate
				// and onCreateContextMenu find an element.
				if (results.size() == 0) {
					results.add("No entries available");
				}


				c.close();
			}
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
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
	protected void onDestroy() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		super.onDestroy();
	}


	/**
	 * Does nothing; onCreate replaces this listener with an anonymous one.
	 */
	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	}
	
	@Override 
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id){
		return false;
		
	}


	/**
	 * Returns RESULT_OK to the caller with the full table name, suffix included, under the extra
	 * "tableName", unless tn equals the lowercase placeholder text. The shared database is closed
	 * before the activity ends.
	 */
	public void finish(String tn){
		Intent i = new Intent();
		if (!tn.equals("no entries available")) {
			i.putExtra("tableName", tn);
		}
		setResult(RESULT_OK, i);
		if (database != null){
			database.close();
		}
		super.finish();
	}

	/**
	 * Loading means ending the activity with the selected table name as its result.
	 */
	public void ChooseFileToLoad() {
		if (!tableName.equals("...")) {
			finish(tableName);
		}
	}


	@Override
	public void onBackPressed() {
		finish(tableName);
		super.onBackPressed();
	}


	/**
	 * Asks for confirmation, with the display name (tableName minus its last three characters) in
	 * the title, then drops the table. Double quotes inside the name are doubled so the identifier
	 * stays quoted: a"b becomes "a""b".
	 */
	public void ChooseFileToDelete(){
		if (!tableName.equals("...")) {
			new AlertDialog.Builder(this)
			.setTitle("Delete " + tableName.substring(0,tableName.length()-3) + "?")
			.setMessage("Do you want to delete this file?")
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//yes the user wants to delete the table

					String DB_DROP_TABLE = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";

					try {

						// finish(String) or onDestroy may have closed the shared handle, so it is
						// reopened before the SQL runs.
						if (database.isOpen() != true){
							database = getBaseContext().openOrCreateDatabase(dbName,
									Context.MODE_PRIVATE, null);
						}
						database.execSQL(DB_DROP_TABLE);

						tableName = "deleted";

					} catch (Exception e1) {
						Toast.makeText(getBaseContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
					}

					// The list is rebuilt whether or not the drop succeeded, and a new adapter is
					// set so the view shows the fresh results.
					openAndQueryDatabase();
					adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();

				}
			})
			.create()
			.show();
		}

	}
	
	/**
	 * Copies the table for the display name name, with the suffix added (for example "Hold2"
	 * becomes "Hold2BLX"), into a new table whose name the user types in a dialog.
	 */
	public void CopyDataBase(String name){
		final String TableName = name.concat("BLX");
		FrameLayout container = new FrameLayout(this);
		final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);
        
        // The filter runs on each inserted chunk, not on the whole field. A digit that would come
        // first in the field drops the chunk; other digits are accepted. Whitespace is kept as
        // typed, and any other non-letter drops the chunk. For example, pasted "ab 12" is kept,
        // while "a-b" is dropped.
        input.setFilters(new InputFilter[]{ 
        	    new InputFilter() { 
        	        @Override 
        	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {                         
        	        	for (int i = start; i < end; i++) {
                            if (Character.isDigit(source.charAt(i)) && dstart + (i - start) == 0) {
                                return "";
                            } else if (Character.isDigit(source.charAt(i))) {
                                continue;
                            } else if (Character.isWhitespace(source.charAt(i))) {
                                continue;
		    	            } else if (!Character.isLetter(source.charAt(i))) { 
	    		                        return "";
	    		            } 
	    	            }
                    	// Returning null keeps the inserted text unchanged.
                    	return null;  
        	        }                     
        	    }
		});

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
			container.addView(input, lp);
        
        
		if (!tableName.equals("...")) {
			new AlertDialog.Builder(this)
			.setView(container)
			.setTitle("Enter File Name, spaces will be replaced  by underscores")
			.setPositiveButton("Set", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					if (!value.equals("")) {
						// Spaces become underscores and one leading digit is dropped: "2nd hold"
						// becomes "2nd_hold", then "nd_hold", and the new table is "nd_holdBLX".
						// Only the first character is checked, so "12a" becomes "2a".
						String Name = value.replace(" ", "_");
						// This local shadows the field, so the selected tableName stays unchanged.
						String tableName;
						if (Character.isDigit(Name.charAt(0))) { // a table name cannot start with a digit
							Name = Name.substring(1);
						} 
						tableName = Name + "BLX";
						dialog.dismiss();	
						try {

							if (database.isOpen() != true){
								database = getBaseContext().openOrCreateDatabase(dbName,
										Context.MODE_PRIVATE, null);
							}

							// the original table is copied into a new table under the entered name
							final String DB_COPY_TABLE = "CREATE TABLE \"" + tableName.replace("\"", "\"\"") + "\" AS SELECT * FROM \"" + TableName.replace("\"", "\"\"") + "\"";
							// CREATE TABLE ... AS SELECT copies the columns and rows but not keys
							// or constraints. If the name already exists, execSQL throws and its
							// message is shown as a toast.
							database.execSQL(DB_COPY_TABLE);
							openAndQueryDatabase(); 
							adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
							list.refreshDrawableState(); 
						} catch (Exception e1) {
							Toast.makeText(getBaseContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(OpenBottomLinesRecord.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
						// On empty input, the list is queried again.
						openAndQueryDatabase();
						adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
						list.refreshDrawableState(); 
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel also queries the list again.
					openAndQueryDatabase();
					adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();
					dialog.dismiss();
				}
			}).create().show();
		}

	}

}
