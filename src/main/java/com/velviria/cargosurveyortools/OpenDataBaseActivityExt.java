/*
 * Lists the tables of the app's private SQLite database as file-like entries and lets the user
 * load, delete or copy one through a context menu. Only tables whose names contain "UTX" are
 * listed, with their last three characters cut off. A click adds "UTX" back and stores the result
 * in tableName, which the load and delete actions read. Loading hands that name back to the
 * calling activity as the "tableName" result extra. Delete and copy run SQL on the shared static
 * database and rebuild the list from a fresh query.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class OpenDataBaseActivityExt extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	String dbName = "Ships.db";
	/**
	 * Full table name of the last clicked row, suffix included, or "" once no row is selected.
	 */
	String tableName = "";
	/**
	 * Backing list for the adapter: display names without the suffix, or the single placeholder
	 * "No entries available" when no table matches.
	 */
	ArrayList<String> results = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance of this activity; the dialog handlers reopen it if
	 * it was closed.
	 */
	static SQLiteDatabase database;
	ListView list;
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			return;
		}
		setContentView(R.layout.filexplore);
		list = (ListView) this.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);

		// Must be opened before openAndQueryDatabase, which reads this static field.
		database = this.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		openAndQueryDatabase();
		// The list is empty only when the query threw or returned no cursor, since otherwise the
		// placeholder is added; finish() does not return, so the setup below still runs.
		if (results.size() == 0) {
			// force the user to go back if there are no entries
			Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
			tableName = "";
			finish();
		} else if (results.get(0).equals("") || results.get(0).equals("No entries available") && results.size() > 0) {
			Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
			tableName = "";
			finish();
		}

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);

		// Replaces the listener set above, so a short click also opens the context menu a long
		// press would.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (!results.get(position).equals("No entries available")) {
						// A row shown as "Cargo1" selects table "Cargo1UTX".
						tableName = results.get(position) + "UTX";
						// lets open the context menu on short click
						view.showContextMenu();
					}
				} catch (Exception e) {
					System.out.println("Cannot get the selected index");
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					tableName = results.get(position) + "UTX";

				} catch (Exception e) {
					System.out.println("Cannot get the selected index");
				}
				// Returning false lets the long press go on to open the registered context menu,
				// with tableName already set.
				return false;
			}
		});
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// when creating the context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		switch (v.getId()) {
			case R.id.list:
				// The placeholder row gets no items, so no menu is shown for it.
				if (this.results.get(0).equals("No entries available")) {
					return;
				}
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle(results.get(info.position));
				// Item ids are the array indices 0, 1 and 2, which onContextItemSelected maps to
				// load, delete and copy.
				String[] menuItems = getResources().getStringArray(R.array.mycontextmenu);
				for (int i = 0; i < menuItems.length; i++) {
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}
				break;
		}
	}

	// context item selected
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String itemsel = results.get(info.position);
		if (itemsel.contains("No entries available"))
			return true;

		// Load and delete act on the tableName field set by the click, while copy uses the display
		// name of the pressed row.
		switch (menuItemIndex) {
			case 0:
				// Load File
				ChooseFileToLoad();
				break;
			case 1:
				// Delete File
				ChooseFileToDelete();
				break;
			case 2:
				// Copy File
				CopyDataBase(itemsel);
				break;
		}
		return true;
	}

	private void openAndQueryDatabase() {
		try {
			String query;
			// Collects tables and views from both the main and temp schemas, sorted by name.
			query = "SELECT name FROM sqlite_master ";
			query += "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ";
			query += "UNION ALL ";
			query += "SELECT name FROM sqlite_temp_master ";
			query += "WHERE type IN ('table','view') ";
			query += "ORDER BY 1";

			Cursor c1 = database.rawQuery(query, null);
			// Cleared only after rawQuery succeeds, so a failed query leaves the earlier entries
			// in place.
			results.clear();
			if (c1 != null) {
				while (c1.moveToNext()) {
					String tableName = c1.getString(0);
					if (!tableName.equals("android_metadata") && !tableName.equals("apidensconv")) {
						if (tableName.contains("UTX")) {
							// Cuts the last three characters, for example "ShipUTX" becomes
							// "Ship".
							tableName = tableName.substring(0, tableName.length() - 3); // remove UTX
							results.add(tableName);
						}
					}
				}
				// The placeholder keeps the list non-empty, so results.get(0) in
				// onCreateContextMenu does not go out of range.
				if (results.size() == 0) {
					results.add("No entries available");
				}
				c1.close();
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

	public void finish(String tablename) {
		Intent data = new Intent();
		// An empty name or the placeholder still returns RESULT_OK, only without the extra, so the
		// caller must check for it.
		if (!tablename.equals("") && !tablename.equalsIgnoreCase("no entries available"))
			data.putExtra("tableName", tablename);
		setResult(RESULT_OK, data);
		// Closed before finishing; the delete and copy handlers reopen it if they run later.
		if (database != null) {
			database.close();
		}
		super.finish();
	}

	public void ChooseFileToLoad() {
		if (tableName.equals("..."))
			return;
		finish(tableName);
	}

	public void ChooseFileToDelete() {
		if (tableName.equals("..."))
			return;

		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title drops the suffix: "Cargo1UTX" gives "Delete Cargo1?".
		builder.setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?").setMessage("Do you want to delete this file?")

				.setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Embedded double quotes are doubled inside the quoted name, and IF EXISTS
						// keeps a missing table from raising an error.
						String S = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
						try {
							if (database.isOpen() == false) {
								database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
							}
							database.execSQL(S);
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Clears the selection and rebuilds the list from a new query so the
						// dropped table disappears.
						tableName = "";
						openAndQueryDatabase();
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
						list.refreshDrawableState();

					}
				});
		dialog = builder.create();
		dialog.show();
	}

	public void CopyDataBase(String tname) {

		// Rebuilds the stored table name from the display name passed in.
		final String TableName = tname + "UTX";
		final FrameLayout fl = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// Filters each inserted chunk, not each character. A digit that would come first in the
		// field rejects the chunk, and other digits pass. Whitespace is kept as typed, and any
		// other non-letter rejects the chunk. So "5" typed first is dropped, while "ab 1" is kept.
		input.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i)) && dstart + (i - start) == 0)
						return "";
					else if (Character.isDigit(source.charAt(i)))
						continue;
					if (Character.isWhitespace(source.charAt(i)))
						continue;
					else if (!Character.isLetter(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		} });
		fl.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (tableName.equals("..."))
			return;

		new AlertDialog.Builder(this).setView(fl).setTitle("Enter File Name, spaces will be replaced with underscores:")
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// "my copy" becomes "my_copy".
						String name = input.getText().toString().replace(" ", "_");
						if (name.length() == 0) {
							dialog.dismiss();
							return;
						}
						// The filter only blocks a digit typed at position 0, so a digit can still
						// lead the name, for example after the letters before it are deleted. Only
						// one character is stripped: "12ab" becomes "2abUTX".
						boolean digitFirst = Character.isDigit(name.charAt(0));
						if (digitFirst) {
							name = name.substring(1);
						}

						// The suffix makes the copy show up in the list.
						name = name + "UTX";

						dialog.dismiss();
						try {
							if (database.isOpen() == false) {
								database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
							}
							// table names are quoted so typed or pasted text cannot alter the statement
							String copyTable = "CREATE TABLE \"" + name.replace("\"", "\"\"") + "\" AS SELECT * FROM \""
									+ TableName.replace("\"", "\"\"") + "\"";
							// CREATE TABLE AS fails if the name is already taken; the error
							// message is shown as a toast.
							database.execSQL(copyTable);
							openAndQueryDatabase();
							adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
							list.refreshDrawableState();

						} catch (Exception e) {
							Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

}
