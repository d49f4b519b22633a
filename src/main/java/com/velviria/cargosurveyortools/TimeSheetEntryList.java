/*
 * Lists the time-sheet rows of the table named in the tableName extra and opens the editor for a
 * row that is tapped or picked from the context menu. The editor gets the row position plus one as
 * its id, and any return from it reloads the list from the database. A row reading "Create new
 * entry" is treated as the empty-table placeholder and gets no menu.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class TimeSheetEntryList extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	ListView list;
    ArrayAdapter<String> adapter;

    String dbName = "Ships.db";
    String tableName = "";
    /**
     * Static and separate from the editor's field; onCreate closes a handle left by an earlier
     * instance before opening a new one.
     */
    static SQLiteDatabase database;
    
	ArrayList<String> results = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);

		Bundle extras = getIntent().getExtras(); 

		// Without extras only the layout is set; no list, database or listeners are prepared.
		if (extras == null) {
			return;
		} else {
			tableName = extras.getString("tableName");
		}
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		if (database != null && database.isOpen()) database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		results = ShipDataInterface.returnTimeSheetData(this, database, tableName);
		
	    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
	    list.setAdapter(adapter);
    
		// Replaces the listener set with this above, so the activity's own empty onItemClick is
		// never the one called.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent editEntry = new Intent(TimeSheetEntryList.this, TimeSheetEntryEditor.class);
				editEntry.putExtra("tableName", tableName);
				
				// Positions are 0-based and ids 1-based, so the third row (position 2) opens id 3.
				editEntry.putExtra("id", position + 1);
				startActivityForResult(editEntry, 0);
				
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unhandled, so the list goes on to the
				// context menu registered above.
				return false;
			}
		});
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored; the adapter is rebuilt from a fresh query after
		// every editor return, Cancel included.
		results = ShipDataInterface.returnTimeSheetData(this, database, tableName);
		adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);

    	list.refreshDrawableState();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.list) {
			
			// Is there any items listed?
			if (results.get(0).equals("Create new entry")) {
				return;
			}

			AdapterView.AdapterContextMenuInfo selItem = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Set header for the context menu (which item this menu corresponds to).
			menu.setHeaderTitle(results.get(selItem.position));
			
			// Define menu options
			String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id is its array index, which onContextItemSelected uses to choose
				// the action.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String rowText = results.get(menuInfo.position);
		
		// The placeholder row is ignored, and only the item with id 0 opens the editor; other
		// items do nothing.
		if (rowText.contains("Create new entry")) {
			return true;
		}
		if (menuItemIndex == 0)
		{ 
			Intent editEntry = new Intent(this, TimeSheetEntryEditor.class);
			editEntry.putExtra("tableName", tableName);
			// As for a tap, the editor id is the position plus one.
			editEntry.putExtra("id", menuInfo.position + 1);
			startActivityForResult(editEntry, 0);
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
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
		// Closes the shared static handle as the list leaves.
		if (database != null) {
			database.close();
		}
		super.finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
