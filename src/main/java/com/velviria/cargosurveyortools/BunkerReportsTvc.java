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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Lists the bunker tables in Ships.db whose names contain "BRX" and shows them without that
 * suffix. When there are none, a single "Create new entry" row stands in, and tapping it starts
 * creating a report.
 */
public class BunkerReportsTvc extends Activity implements OnItemClickListener, OnItemLongClickListener {

	/**
	 * Static, so every instance shares one handle. finish() closes it, which is why the other
	 * methods reopen it when isOpen() is false.
	 */
	static SQLiteDatabase database;
	String dbName="Ships.db";
	String tableName="";
	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Each entry is a table name with its last three characters cut off. Code acting on a row adds
	 * "BRX" back to get the table name.
	 */
	ArrayList<String> results=new ArrayList<String>(); // for names of bunker tables/files

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		// Hook up list view
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		this.registerForContextMenu(list);
		
		// Create instance of database
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		// Query all bunker tables (BRX files) and create array adapter with results
    	openAndQueryDatabase();
		// The adapter wraps the results list. Later code changes the list and then sets a fresh
		// adapter so the list view shows the change.
		adapter=new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The placeholder row starts creation. Any other row records its table name and
				// opens the context menu for it.
				if (!results.get(position).equals("Create new entry")) {
					tableName = results.get(position) + "BRX";
					// Show context menu for selected bunker report
					view.showContextMenu();

				} else {
					// Create new bunker record or report
					results.set(0, "please wait, creating file...");
					// The placeholder at index 0 was just changed to the wait text. A fresh
					// adapter is set so the list redraws it before the dialog opens.
					adapter = new ArrayAdapter<String>(getBaseContext(),
							android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();

					//Let user type file name
					CreateNewRecord(BunkerReportsTvc.this);
				}
			}

		});

		// Remember selected table on long click
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					tableName = results.get(position) + "BRX";
				} catch (Exception ee) {
					System.out.println("Cannot get the selected index");
				}
				// Returning false lets the long click go on to open the context menu registered in
				// onCreate.
				return false;
			}
		}); // end of onItemLongClick
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }  // end of onCreate

    public void CreateNewRecord(Context myContext) {
		AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
		alert.setTitle("Please enter a title for the entry"); 
		
		// Create text input
		final FrameLayout fl = new FrameLayout(myContext);	
		final EditText input = new EditText(myContext);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
		// Each inserted chunk is judged by its first decisive character. A digit at the start of
		// the text drops the whole chunk, and any other digit keeps it all unchanged. Whitespace
		// is kept as typed, and any other non-letter drops it. Typing "7" first is refused, while
		// typing "a7" is kept as is.
		input.setFilters(new InputFilter[] { new InputFilter(){ //Anonymous inner classes
			@Override
			public CharSequence filter(CharSequence sequence, int start,
					int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) { 
						if (Character.isDigit(sequence.charAt(i)) && i == start && dstart == 0) { 
			        		return "";
						} else if (Character.isDigit(sequence.charAt(i))) {
							return null;
						} else if (Character.isWhitespace(sequence.charAt(i))) {
							continue;
						} else if (!Character.isLetter(sequence.charAt(i))) {
							return "";
						}
					} 
					return null;
			}
		}});
		
		try {			
			// Set EditText dimensions
			fl.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			//Set message and buttons
			new AlertDialog.Builder(myContext)
			.setView(fl)
			.setTitle("Please enter a title, spaces will be replaced with underscores")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) { 
			    	
			    	String fileName = input.getText().toString();
					// An empty name reloads the list from the database.
					if (fileName.equals("")) {
						Toast.makeText(BunkerReportsTvc.this,
								"No file name entered, please try again and enter a file name",
								Toast.LENGTH_SHORT)
								.show();

						// Reset text for list view
						openAndQueryDatabase();
						adapter = new ArrayAdapter<String>(getBaseContext(),
								android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);
						list.refreshDrawableState();
						} else {
						// Check for whitespace and replace with underscores
						if (fileName.contains(" ")) { // If found whitespace
							// Table names are put into SQL text unquoted, as in the DROP TABLE in
							// ChooseFileToDelete. For example, "Port Said" becomes "Port_Said".
							fileName = fileName.replace(" ", "_");
						}

						// Remove first number
						if (Character.isDigit(fileName.charAt(0))) {
							fileName = fileName.substring(1);
						}
						
						// openAndQueryDatabase lists only names containing "BRX" and strips the
						// last three characters. "Port_Said" is stored as "Port_SaidBRX".
						fileName = fileName + "BRX"; // Bunker Record Table
						
						// Remove dialog from screen
						dialog.dismiss();									

						// Create new bunker record
						try {

							// The list is reloaded only when CreateBunkerRecord returns 0.
							// Otherwise the wait text stays in the first row.
							if (ShipDataInterface.CreateBunkerRecord(BunkerReportsTvc.this,
									database, fileName) == 0) {
								openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(
										getBaseContext(),
										android.R.layout.simple_list_item_1,
										results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
							}
						} catch (Exception ee) {
							Log.e(getClass().getSimpleName(),
									"Could not create new table");
							Toast.makeText(BunkerReportsTvc.this,
									"Could not create new table", Toast.LENGTH_LONG)
									.show();
							openAndQueryDatabase();
							adapter = new ArrayAdapter<String>(getBaseContext(),
									android.R.layout.simple_list_item_1, results);
							list.setAdapter(adapter);
							list.refreshDrawableState();
						}
			  	    }
			  	}  // end of onClick
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) { 
			    	// The cancel listener below resets the list.
			    	dialog.cancel();
			    }
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    	// The placeholder is restored only when the first row is the placeholder or
			    	// the wait text. When real tables are listed, the list is left as it is.
			    	if (results.get(0).equals("Create new entry")
		    				|| results.get(0).equals("please wait, creating file...")) {
		    		// Reset text for list view
					results.clear();
					results.add("Create new entry");
					adapter = new ArrayAdapter<String>(getBaseContext(),
							android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();
			    	}
			    }
			})
			.create()
			.show();
		} catch (Exception e){
			
		}		
	}  // end of CreateNewRecord	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.settingsmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {

		case R.id.settings:

			Intent settings = new Intent(BunkerReportsTvc.this,
					SettingsClass.class);
			startActivity(settings);
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Never called from the list, because the anonymous listener set in onCreate replaces this
     * one.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    { 
    } 	
	
	//this method runs when long press is initiated on a list view host
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {// context menu creation bit

		if (v.getId() == R.id.list) {
			// If user long clicks on new bunker entry box,
			// get out immediately - can't delete new entry
			if (results.get(0).equals("Create new entry")) {
				return;
			}
			//Check which format for exported file is needed
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			String selectedExport = preferences.getString("ExportFormat",
					"Pdf");

			// get array of menu items for context menu
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

			menu.setHeaderTitle(results.get(info.position));

			// add the edit/copy etc text to menu
			String[] menuItems = getResources().getStringArray(
					R.array.othercontextmenu);

			// The last entry of the array is replaced according to the "ExportFormat" preference,
			// which defaults to "Pdf".
			menuItems[menuItems.length - 1] = selectedExport.equals("Pdf") ? "View Pdf"
							: "View Jpg";

			for (int i = 0; i < menuItems.length; i++) {
				// Item ids equal their array index. onContextItemSelected relies on this order: 0
				// edit, 1 delete, 2 copy, 3 new and 4 view.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}  // end of onCreateContextMenu()

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		int id = item.getItemId();

		final String rowItem = results.get(info.position);
		// Ignore any context menu clicks while display box still active
		if (rowItem.contains("Create new entry")) {
			return true;
		}

		// The table name is rebuilt from the clicked row, overriding whatever the click listeners
		// stored.
		tableName = rowItem + "BRX";

		// Carry out task depending on which context menu item was clicked
		switch (id) {
		// when contextOptions line 0 is clicked
		case 0:
			Intent editIntent = new Intent(BunkerReportsTvc.this,
					BunkerReportEditor.class);
			editIntent.putExtra("tableName", tableName);
			startActivity(editIntent);
			break;
		// when contextOptions line 1 is clicked
		case 1:
			ChooseFileToDelete(); // Delete file
			break;
		case 2:
			CopyDataBase(); // Copy bunker report
			break;
		case 3:
			CreateNewRecord(this); // Create new report
			break;
		case 4:
			Intent bunkerreports = new Intent(BunkerReportsTvc.this,
					BunkerReportPdf.class);
			bunkerreports.putExtra("tableName", tableName);
			startActivity(bunkerreports);
			break;
		}

		return true;
	}

	//This method queries database
	private void openAndQueryDatabase() {
		try {
			
			// Query to list all tables and views
			final String MY_QUERY = "SELECT name FROM sqlite_master "
					+ "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
					+ "UNION ALL " + "SELECT name FROM sqlite_temp_master "
					+ "WHERE type IN ('table','view') " + "ORDER BY 1";

			// finish() closes the shared static handle, so it may need reopening here.
			if (database.isOpen() == false) {
				database = openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);
			}

			Cursor c1 = database.rawQuery(MY_QUERY, null);
			results.clear();

			if (c1 != null){
				while (c1.moveToNext()) {					
					// Make sure not to add parameter table or android meta data in list of tables
					String tblName = c1.getString(0);
					// A name passes if "BRX" appears anywhere in it. The last three characters are
					// removed whatever they are, so "Port_SaidBRX" is shown as "Port_Said".
					if (tblName.equals("android_metadata")
							|| tblName.equals("apidensconv") || !tblName.contains("BRX")) {
					} else {
						//Add acceptable table to results array
						results.add(tblName.substring(0, tblName.length() - 3)); //remove suffix
					}
				}
				
				// With no matching tables, the placeholder row is shown, and the click handlers
				// treat it as a request to create one.
				if (results.size() == 0) {
					results.add("Create new entry");
				}				
					
				c1.close();
			}
		} catch (SQLiteException sqle) {
			//nothing here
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

		//Closing database
		if (database != null){ 
			// Closes the handle shared by all instances. Other methods reopen it when they find it
			// closed.
			database.close();
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void ChooseFileToDelete() {

		//Check if anything is selected
		if (!tableName.equals("...")) {
			
			// Display table name to so user knows which table is selected
			// Removes the "BRX" suffix for display, so "Port_SaidBRX" becomes "Port_Said".
			String newName = tableName.substring(0, tableName.length() - 3); // remove BRX suffix
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Ask if user really wants to delete file
			alert.setTitle("Delete " + newName + "?")
					.setMessage("Do you want to delete this file?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// IF EXISTS makes dropping a table that is already gone a no-op. The
							// name goes into the SQL unquoted.
							String sql = "DROP TABLE IF EXISTS " + tableName;
							//Delete selected file(table) from database
							try {
								if (database.isOpen() == false) {
									database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
								}

								database.execSQL(sql);
								
								// Mark whether the deleted table was the one in use
								if (tableName.equals(BottomLinesClass.tableName)) {
									tableName = "deleted";
								} else {
									tableName = "noAction";
								}
							} catch (Exception e) {
								Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
										.show();
							}

							// Refresh list view
							openAndQueryDatabase(); // Query database again
							adapter = new ArrayAdapter<String>(getBaseContext(),
									android.R.layout.simple_list_item_1, results); // Refresh adapter
							list.setAdapter(adapter);
							list.refreshDrawableState();

						} // end of onClick
					})
					.create()
					.show();
		} // end of outer if
	}
	public void CopyDataBase() {

		// Create a container for the edit text
		final FrameLayout fl = new FrameLayout(this);
		// Create an edit text dialog
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);		
			
		
		input.setFilters(new InputFilter[] { new InputFilter(){ //Anonymous inner classes
			@Override
			public CharSequence filter(CharSequence sequence, int start,
					int end, Spanned dest, int dstart, int dend) {
					for (int i = start; i < end; i++) { 
						if (Character.isDigit(sequence.charAt(i)) && i == start && dstart == 0) { 
		        		return "";
						} else if (Character.isDigit(sequence.charAt(i))) {
							return null;
						} else if (Character.isWhitespace(sequence.charAt(i))) {
							continue;
						} else if (!Character.isLetter(sequence.charAt(i))) {
							return "";
						}						
					} 
					return null;
			}
		}});

		// Set the edit text dimensions
		fl.addView(input, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// Make sure nothing in list is selected
		if (!tableName.equals("...")) {
			
			new AlertDialog.Builder(this)
					.setView(fl) // Set the edit text in a container	
					.setTitle(
							"Enter File Name, spaces will be replaced  by underscores")
					.setPositiveButton("Set",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									//Get user input
									String fileName = input.getText().toString();
									
									if (fileName.equals("")) {
										Toast.makeText(BunkerReportsTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
									} else {
									// Check for whitespace and replace with underscores
									if (fileName.contains(" ")) { // If found whitespace
										fileName = fileName.replace(" ", "_");
									}

									// Remove first number
									if (Character.isDigit(fileName.charAt(0))) {
										fileName = fileName.substring(1);
									}

									fileName = fileName + "BRX"; // Bunker Record

									dialog.dismiss();									   
							  
										try {
											//Open database if not open
											if (database.isOpen() == false) {
												database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
											}

											// The name is bound as a parameter and must match
											// exactly. A match means the copy would overwrite an
											// existing table.
											String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";  //check if file name already exists

											Cursor c = database.rawQuery(query, new String[] { fileName });
											try {

											// For a duplicate name, only a toast is shown and
											// nothing is created or copied.
											if (c.getCount() > 0) {
												// file name already exists
												Toast.makeText(BunkerReportsTvc.this, "FileName already exists!", Toast.LENGTH_SHORT) .show();
											} else {
												// file name does not already exists, create new table with it

												ShipDataInterface
														.CreateBunkerRecord(
																BunkerReportsTvc.this,
																database, fileName);

												// To copy whole bunker report (41 tanks) from selected table to another table
												try {
													//Open database if not open
													if (database.isOpen() == false) {
														database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
													}
													//Copy bunker report to new table
													database.beginTransaction();
													// Rows 1 to 41 are read from the selected table and
													// written into the new one. All 41 updates happen in
													// one transaction. If any of them throws,
													// setTransactionSuccessful is skipped and
													// endTransaction rolls the updates back.
													for (int i = 1; i <= 41; i++) {
														Form35Class v = ShipDataInterface.returnBunkerTankData(BunkerReportsTvc.this,
																		database, tableName, i);
														ShipDataInterface.updateBunkerDataInTable(BunkerReportsTvc.this,
																database, fileName, v, i);
													} // end of for

													database.setTransactionSuccessful();

												} catch (Exception e) {
													Toast.makeText(BunkerReportsTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
												} finally {
													// Commit and save changes to table
													database.endTransaction();
												}

												// Refresh list view
												openAndQueryDatabase(); // Query database again
												adapter = new ArrayAdapter<String>(getBaseContext(),
																android.R.layout.simple_list_item_1,results);
												
												list.setAdapter(adapter);
												list.refreshDrawableState();

											}
											} finally {
												c.close();
											}
										} catch (Exception e) {

											Toast.makeText(getBaseContext(),
													e.getMessage(), Toast.LENGTH_LONG)
													.show();

										}
									}

								}

							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							}).create().show();
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

}
