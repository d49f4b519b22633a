/*
 * Lists the tables in Ships.db whose names contain the UTS suffix, shows each without its last
 * three characters, and offers load, delete and copy through a context menu. A tap or long press
 * stores the full table name in tableName, and the menu handlers read that field, so a row must be
 * selected before any action. Load returns the name to the caller as a result extra. Delete and
 * copy run SQL on the shared static database handle and rebuild the list through
 * openAndQueryDatabase. The activity is set up only when its intent carries extras.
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

public class OpenDataBaseActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	String dbName = "Ships.db";

	/**
	 * Shared by every instance of this class; onDestroy and finish(String) close it, and the
	 * delete and copy actions reopen it when it is closed.
	 */
	static SQLiteDatabase database;

	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Full name of the selected table, the display name plus "UTS"; it is cleared after a delete.
	 */
	String tableName = "";
	ArrayList<String> results = new ArrayList<String>(); 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without intent extras the method returns before the layout, list and database are set
		// up.
		if (getIntent().getExtras() == null)
			return;
		setContentView(R.layout.filexplore);
		
		list = (ListView)this.findViewById(R.id.list);

		list.setOnItemClickListener(this);
		registerForContextMenu(list); 
		database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);

		openAndQueryDatabase();

		// An empty list, an empty first name, or a list holding only the placeholder shows a toast
		// and asks the activity to finish.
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
		
		// Replaces the listener set above. A tap on a real row stores, for example, "Cargo1" as
		// "Cargo1UTS" and opens that row's context menu.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				try{
					if (!results.get(position).equals("No entries available")) {
					tableName = results.get(position) + "UTS" ;
					v.showContextMenu();
					} 
				}catch(Exception e){
					System.out.println("Cannot get the selected index");
				}
			}
		});
		
		// Returning false lets the long press go on to open the context menu once tableName is
		// set.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				try {
					tableName = results.get(pos) + "UTS" ;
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
		if (v.getId() == R.id.list) {
			// No menu is built while the list holds only the placeholder.
			if (results.get(0).equals("No entries available"))
				return;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(results.get(info.position));
			// Menu item ids are the array positions, matched in onContextItemSelected as 0 load, 1
			// delete and 2 copy.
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
		// Load and delete use tableName from the click listeners; copy takes the display name and
		// adds the suffix.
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
	 * Reads table and view names from the main schema, except internal sqlite_ names, and from the
	 * temporary schema, sorted by name. It keeps those that contain "UTS" and are not
	 * android_metadata or apidensconv, shown without the last three characters, so "Hull3UTS"
	 * becomes "Hull3". A SQLiteException is logged and leaves results as it was.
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
					if (!thisDBname.equals("android_metadata") && !thisDBname.equals("apidensconv") && thisDBname.contains("UTS")) {
						// strip the three-letter suffix for display
						results.add(thisDBname.substring(0,thisDBname.length()-3));
					}

				}
				// The placeholder keeps results non-empty, so results.get(0) in onCreate and
				// onCreateContextMenu has an element.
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


	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	}
	
	@Override 
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id){
		return false;
		
	}


	/**
	 * Sends RESULT_OK with the full table name as the "tableName" extra. The extra is left out
	 * when tn is empty or equals the lowercase placeholder text. The shared handle is closed
	 * before the activity ends.
	 */
	public void finish(String tn){
		Intent i = new Intent();
		if (!tn.equals("") && !tn.equals("no entries available")) {
			i.putExtra("tableName", tn);
		}
		setResult(RESULT_OK, i);
		if (database != null){
			database.close();
		}
		super.finish();
	}

	public void ChooseFileToLoad() {
		if (!tableName.equals("...")) {
			finish(tableName);
		}
	}


	/**
	 * Confirms with the display name in the title, then drops the table, quoting the name with any
	 * inner double quotes doubled.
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
						// reopened before the drop.
						if (database.isOpen() != true){
							database = getBaseContext().openOrCreateDatabase(dbName,
									Context.MODE_PRIVATE, null);
						}
						database.execSQL(DB_DROP_TABLE);
					} catch (Exception e1) {
						Toast.makeText(getBaseContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
					}
					// Cleared whether or not the drop succeeded, so the removed name is not
					// carried into later actions.
					tableName = "";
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
	 * Copies the table named baseTable plus "UTS" into a new table whose name the user types in a
	 * dialog.
	 */
	public void CopyDataBase(String baseTable){

		final String TableName = baseTable.concat("UTS");
		FrameLayout container = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);

		// Applied per inserted chunk. A digit that would come first in the field rejects the chunk;
		// other digits pass. Whitespace is kept as typed, and any other non-letter drops the chunk.
		input.setFilters(new InputFilter[]{ 
				new InputFilter() { 
					@Override 
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {                         
						for (int i = start; i < end; i++) {
							if(Character.isDigit(source.charAt(i))==true && dstart + (i - start) == 0){
								return "";
							}else if(Character.isDigit(source.charAt(i))==true){
								continue;
							} else if (Character.isWhitespace(source.charAt(i))) {
								continue;
							} else if (!Character.isLetter(source.charAt(i))) { 
								return "";
							} 
						}
						// Returning null keeps the inserted text as it is.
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
			.setTitle("Enter File Name, spaces will be replaced with underscores:")
			.setPositiveButton("Set", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Spaces become underscores and dots are removed before the empty check, so
					// input made only of dots closes the dialog without copying.
					String value = input.getText().toString().replace(" ", "_").replace(".", "");
					if (value.equals("")) {
						dialog.dismiss();
						return;
					}
					
					// This local shadows the field, so the selected tableName is left as it was.
					String tableName;
					// Only one leading digit is dropped: "9hold" becomes "hold", then "holdUTS".
					if (Character.isDigit(value.charAt(0))) { // a table name cannot start with a digit
						value = value.substring(1);
					} 
					tableName = value + "UTS";
					dialog.dismiss();
					try {

						if (database.isOpen() != true){
							database = getBaseContext().openOrCreateDatabase(dbName,
									Context.MODE_PRIVATE, null);
						}

						// the original table is copied into a new table under the entered name
						final String DB_COPY_TABLE = "CREATE TABLE \"" + tableName.replace("\"", "\"\"") + "\" AS SELECT * FROM \"" + TableName.replace("\"", "\"\"") + "\"";
						// CREATE TABLE ... AS SELECT copies the columns and rows but not keys or
						// constraints. An existing name makes execSQL throw, and its message is
						// shown as a toast.
						database.execSQL(DB_COPY_TABLE);
						openAndQueryDatabase(); 
						adapter = new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
						list.refreshDrawableState(); 
					} catch (Exception e1) {
						Toast.makeText(getBaseContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog; the list is not reloaded.
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
		}

	}

}
