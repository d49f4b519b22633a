/*
 * Lists the stored notice records and routes each one to editing, deleting, duplicating, creating
 * or viewing. openAndQueryDatabase rebuilds the shared results list from table names containing
 * "NO2", with that suffix stripped. Each dialog action refreshes the ListView by building a fresh
 * ArrayAdapter over that same list. A tap, long press or menu choice stores the chosen name plus
 * "NO2" in tableName, and the dialogs read that field later. When no record exists, the single
 * entry "Create new entry" stands for the empty state, and tapping it opens the title dialog.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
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

public class NODGenericTvc extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	ListView list;

	ArrayAdapter<String> adapter;
	/**
	 * Static, so one handle is shared across instances. onCreate closes any handle still open
	 * before opening a new one, and the dialog handlers reopen it if it was closed.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db";
	/**
	 * Holds the full table name including the "NO2" suffix. It is set by a tap, a long press or a
	 * context menu selection.
	 */
	String tableName = "";

	/**
	 * Backs every adapter built here. openAndQueryDatabase clears and refills it in place.
	 */
	ArrayList<String> results = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);

		list=(ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);

		if (database != null && database.isOpen())
			database.close();
		database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		openAndQueryDatabase();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// A real entry saves its table name and opens the context menu. The placeholder is
				// replaced by a wait message while the title dialog is shown.
				if(!results.get(position).equals("Create new entry")){
					tableName = results.get(position) + "NO2";
					view.showContextMenu();
				}
				else {
					results.set(0, "please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
					list.setAdapter(adapter);
					list.refreshDrawableState();
					CreateNewRecord(NODGenericTvc.this);
				}
			}
		});
		// Returning false lets the long press continue to the context menu registered on the list,
		// with tableName already set.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				try {
					tableName = results.get(position) + "NO2";
				}
				catch (Exception e) {
					System.out.println("Cannot get the selected index");
				}
				return false;
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Asks for a title and creates a new record table from it. On success, failure, empty input or
	 * cancel, the list is refreshed or reset so the wait message does not stay on screen.
	 */
	public void CreateNewRecord(Context context) {
		new AlertDialog.Builder(context)
		.setTitle("Please enter a title for the entry");
		final FrameLayout fl = new FrameLayout(context);
		final EditText input = new EditText(context);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
		InputFilter filter = new InputFilter() { 
			// Judges each inserted chunk by its characters in order. A digit first in the text or
			// any other non-letter drops the whole chunk, while other digits and whitespace are
			// kept. Typing "1" first is dropped, typing "a1" is kept, and pasting "ab 1" is kept.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0) { return ""; }
					else if (Character.isDigit(source.charAt(i))) { continue; }
					else if (Character.isWhitespace(source.charAt(i))) { continue; }
					else if(!Character.isLetter(source.charAt(i))) { return ""; }
				}
				return null;  
			}  
		}; 
		input.setFilters(new InputFilter[]{filter});	
		try {
			fl.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			new AlertDialog.Builder(context)
			.setView(fl)
			.setTitle("Please enter a title, spaces will be replaced with underscores")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String strInput = input.getText().toString();
					if(!strInput.equals("")){
						// Spaces become underscores and colons, dashes, dots and commas are
						// removed, then "NO2" is appended. For example, "North Sea" becomes the
						// table "North_SeaNO2".
						strInput = strInput.replace(" ", "_");
						strInput = strInput.replace(":", "");
						strInput = strInput.replace("-", "");
						strInput = strInput.replace(".", "");
						strInput = strInput.replace(",", "");
						strInput = strInput + "NO2";
						dialog.dismiss();

						try{
							try{
								String returnCode = ShipDataInterface.createNO2Data(NODGenericTvc.this, database, strInput);

								// The list reloads when createNO2Data returns "0". Any other
								// code is reported and the list is queried again.
								if(returnCode.equals("0")) {
									openAndQueryDatabase();
									// force ListView to update
									adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
									list.setAdapter(adapter);
									list.refreshDrawableState();
								}
								else {
									throw new Exception("Could not create new table");
								}
							}
							catch(Exception e){
								Log.e(getClass().getSimpleName(), "Could not create new table");
								Toast.makeText(NODGenericTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
								openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
								list.setAdapter(adapter);
								list.refreshDrawableState();
							}
						}
						catch(Throwable t){
							throw t;
						}
					}
					else {
						Toast.makeText(NODGenericTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
						// With an empty title, the list is queried again.
						openAndQueryDatabase();
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
						list.setAdapter(adapter);
						list.refreshDrawableState();
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The cancel listener below resets the list.
					dialog.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// The list is reset only when it shows the placeholder or the wait message, so
					// cancelling over real entries leaves them in place.
					if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")) {
						results.clear();
						results.add("Create new entry");
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
						list.setAdapter(adapter);
						list.refreshDrawableState();
					}
				}
			}).create().show();
		} catch (Exception e) {
		}
	}

	// Build the context menu for a list entry
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// No menu is built while only the placeholder is listed. The header shows the selected
		// entry's name.
		if(v.getId() == R.id.list) {
			if(!results.get(0).equals("Create new entry")) {
				String ExportFormat = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat", "Pdf");
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle(results.get(info.position));
				// the last entry depends on the export format
				String[] contextMenu = getResources().getStringArray(R.array.othercontextmenu);
				// Only the last label follows the ExportFormat preference, which defaults to
				// "Pdf". Its item id stays the same either way, so both labels open the same
				// screen.
				contextMenu[(contextMenu.length-1)] = ExportFormat.equals("Pdf") ? "View Pdf" : "View Jpg";
				for (int i = 0; i < contextMenu.length; i++) {
					// Item ids equal the positions in the string array, and onContextItemSelected
					// switches on those ids.
					menu.add(0, i, i, contextMenu[i]);
				}
			}
		}
	}

	// Handle the selected context menu item
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Ids map as 0 edit, 1 delete, 2 duplicate, 3 new entry, 4 view. Any other id does
		// nothing.
		int selectedIndex = item.getItemId();

		String selectedTable = results.get(info.position);

		if(!selectedTable.contains("Create new entry")) {
			// Overwrites tableName from the menu's own position, so every action below uses the
			// entry the menu was opened on.
			tableName = selectedTable + "NO2";
			switch (selectedIndex) {
			// Edit file data
			case 0:{
				// The editor receives the full suffixed table name as its "tableName" extra.
				Intent editIntent = new Intent(this, NODGenericEditor.class);
				editIntent.putExtra("tableName", tableName);
				startActivity(editIntent);
				break;
			}
			// Delete file
			case 1: {
				ChooseFileToDelete();
				break;
			}
			// Duplicate file
			case 2:{
				CopyDataBase();
				break;
			}
			case 3:{
				CreateNewRecord(this);
				break;
			}
			case 4:{
				Intent pdfIntent = new Intent(this, NODGenericPdf.class);
				pdfIntent.putExtra("tableName", tableName);
				startActivity(pdfIntent);
				break;
			}
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
	}

	private void openAndQueryDatabase() {
		try {
			final String COLUMN_NAME = "name";

			// Selects the names of every table and view not starting with "sqlite_", plus
			// temporary ones, sorted by name.
			final StringBuilder sbQuery =
					new StringBuilder()
			.append("SELECT ")
			.append(COLUMN_NAME)
			.append(" FROM sqlite_master ")
			.append("WHERE type IN ('table','view') AND ")
			.append(COLUMN_NAME)
			.append(" NOT LIKE 'sqlite_%' ")
			.append("UNION ALL ")
			.append("SELECT ")
			.append(COLUMN_NAME)
			.append( " FROM sqlite_temp_master ")
			.append("WHERE type IN ('table','view') ")
			.append("ORDER BY 1");
			String sbQueryString = sbQuery.toString();

			// The static handle may have been closed by finish or by another instance, so it is
			// reopened before querying.
			if (!database.isOpen()) {
				database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			}

			Cursor c = database.rawQuery(sbQueryString, null);
			// Clearing before the loop means a query that throws SQLiteException after this point
			// leaves the list empty.
			results.clear();
			if (c != null) {

				while (c.moveToNext()) {
					String tableName = c.getString(0);
					// android_metadata and apidensconv are skipped. Any other name containing
					// "NO2" loses its last three characters, so "North_SeaNO2" is listed as
					// "North_Sea".
					if(!tableName.equals("android_metadata") && !tableName.equals("apidensconv")) {
						if(tableName.contains("NO2")) {
							tableName = tableName.substring(0, (tableName.length() - 3));
							results.add(tableName);
						}
					}
				}
				// An empty result becomes the single placeholder entry, which the click, menu and
				// cancel handlers test for.
				if (results.size()==0) {
					results.add("Create new entry");
				}
				c.close();
			}
		} catch (SQLiteException se) {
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
	public void finish() {
		// Closes the shared static handle. A later onCreate or dialog handler reopens it.
		if (database != null) {
			database.close();
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void ChooseFileToDelete () {
		if (!tableName.equals("...")) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog title drops the last three characters of the name, while the drop
			// statement uses the full suffixed name.
			String strTableName = tableName.substring(0, (tableName.length() - 3));
			builder.setTitle("Delete "+strTableName+"?")
			.setMessage("Do you want to delete this file?")
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					// IF EXISTS turns a missing table into a no-op. Either way the list is queried
					// again afterwards.
					String drop = "DROP TABLE IF EXISTS " + tableName;
					try{
						if (!database.isOpen()) {
							database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
						}
						database.execSQL(drop);
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					}
					openAndQueryDatabase();
					// force ListView to update
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
					list.setAdapter(adapter);
					list.refreshDrawableState();
				}
			}).create().show();			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	public void CopyDataBase () {
		final FrameLayout layOut = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);
		// Uses the same rule as the title filter in CreateNewRecord: a digit at the very start of
		// the text, or any character that is not a letter, digit or whitespace, drops the whole
		// inserted chunk.
		InputFilter filter = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0) { return ""; }
					else if (Character.isDigit(source.charAt(i))) { continue; }
					else if (Character.isWhitespace(source.charAt(i))) { continue; }
					else if(!Character.isLetter(source.charAt(i))) { return ""; }
				}
				return null;  
			}  
		}; 

		input.setFilters(new InputFilter[]{filter});
		layOut.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// For copies, only spaces are turned into underscores and dots removed before "NO2" is
		// appended. The source table is read from tableName when Set is pressed.
		if (!tableName.equals("...")) {
			// ask for a name and copy the selected entry into a new table
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layOut)
			.setTitle("Enter File Name, spaces will be replaced  by underscores")
			.setPositiveButton("Set", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					String strTableName = input.getText().toString();
					if(!strTableName.equals("")) {
						strTableName = strTableName.replace(" ", "_");
						strTableName = strTableName.replace(".", "");
						strTableName = strTableName + "NO2";
						arg0.dismiss();
						try {
							if (!database.isOpen()) {
								database = getBaseContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
							}
							// A name match in sqlite_master, ignoring case as SQLite does, blocks the copy.
							Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE", new String[]{strTableName});
							int count = c.getCount();
							c.close();
							if (count > 0) {
								Toast.makeText(NODGenericTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
							} else if (!"0".equals(ShipDataInterface.createNO2Data(NODGenericTvc.this, database, strTableName))) {
								Toast.makeText(NODGenericTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
							} else {
								try {
									// The read from the source table and the write to the new one
									// share one transaction. endTransaction in the finally commits
									// only if setTransactionSuccessful was reached; otherwise the
									// copy is rolled back and the table created by createNO2Data
									// remains.
									database.beginTransaction();
									//copy the data from the original table in the new one
									ArrayList<String> NO2Data = ShipDataInterface.returnNO2Data(NODGenericTvc.this , database, tableName);
									ShipDataInterface.updateNO2Data(NODGenericTvc.this, database, strTableName, NO2Data);
									
									database.setTransactionSuccessful();
								} catch (Exception e) {
									Toast.makeText(NODGenericTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
								} finally {
									database.endTransaction();
								}
								// The list is queried again whether or not the copy succeeded, so
								// the new table appears either way.
								openAndQueryDatabase();
								// force ListView to update
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);		
								list.setAdapter(adapter);
								list.refreshDrawableState();
							}
						} catch (Exception e) {
							Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(NODGenericTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			}).create().show();
	    }
	}
}
