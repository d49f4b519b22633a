/*
 * Lists the survey entries stored as tables in the private SQLite database "Ships.db" and lets the
 * user create, edit, copy, delete or view them. Each table whose name contains "SO1" becomes one
 * list row with its last three characters trimmed; an empty list shows a single "Create new entry"
 * placeholder row. Tapping a row stores the full table name in tableName and opens the context
 * menu, whose choice starts the editor or viewer activity or one of the dialog-driven actions
 * here. The static database handle is shared, reopened wherever it is found closed, and closed in
 * finish. After each change openAndQueryDatabase rebuilds results and a fresh adapter is set on
 * the list.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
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

public class SOFH2STvc extends Activity implements OnItemClickListener, OnItemLongClickListener
	{
	String dbName = "Ships.db";
	/**
	 * Full table name of the selected entry, i.e. display name plus "SO1"; set by clicks and menu
	 * choices before any action reads it, and set to "deleted" or "noAction" after a drop.
	 */
	String tableName = "";

	/**
	 * Display names shown in the list; index 0 is checked against the placeholder and "please
	 * wait" texts to tell whether the list holds real entries.
	 */
	ArrayList<String> results = new ArrayList<String>(); // Array List to hold the database results

	ArrayAdapter<String> adapter; // arrayadapter for the list view
	ListView list; // The list view that will hold the database queries

	/**
	 * Static, so one handle is shared by every instance of this activity; onCreate closes any open
	 * handle before opening its own.
	 */
	static SQLiteDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		if (database != null && database.isOpen()) database.close();
		this.database = this.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// Must run before the adapter is built so the first layout shows the current tables.
		openAndQueryDatabase();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);

		list.setAdapter(adapter);

		// Replaces the listener set to this activity above, so the activity's own empty
		// onItemClick is never used for this list.
		list.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
					// A real entry: e.g. row "Hold_A" sets tableName "Hold_ASO1", then the menu
					// built by onCreateContextMenu opens.
					if (!results.get(position).equals("Create new entry")) {
						tableName = results.get(position) + "SO1";
						view.showContextMenu();
					} else {
						// The placeholder row becomes a waiting message, which the dialog handlers
						// later look for at index 0 to restore the placeholder.
						results.set(0, "please wait, creating file...");
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter); 
						list.refreshDrawableState();
						CreateNewRecord(SOFH2STvc.this);
					}

					}
			});

		// Records the entry under a long press; returning false leaves the press unconsumed so the
		// registered context menu still opens.
		list.setOnItemLongClickListener(new OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
					{

					try
						{
						tableName = results.get(position) + "SO1";
						}
					catch (Exception e)
						{
						System.out.println("Cannot get the selected index");
						}
					return false;

					}

			});

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	/**
	 * Asks for a title, turns it into a table name and creates that table through
	 * ShipDataInterface.createSO1Data; the list is requeried only when that call returns "0".
	 */
	public void CreateNewRecord(Context c)
		{
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setTitle("Please enter a title for the entry");

		FrameLayout fl = new FrameLayout(c);
		final EditText input = new EditText(c);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);

		InputFilter filter = new InputFilter()
			{

				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
					{
					// A pasted or typed chunk that would put a digit first in the text is dropped
					// whole. Any other digit is kept and the rest of the chunk still checked.
					// Whitespace is kept as typed, and any other non-letter drops the chunk.
					for (int i = start; i < end; i++)
						{
						if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
							{
							return "";
							}
						else if (Character.isDigit(source.charAt(i)))
							{
							continue;
							}
						else if (Character.isWhitespace(source.charAt(i)))
							{
							continue;
							}
						else if (!Character.isLetter(source.charAt(i)))
							{
							return "";
							}
						}
					// Returning null tells the EditText to keep the chunk unchanged.
					return null;
					}
			};

		input.setFilters(new InputFilter[]
			{ filter });
		// Add the EditText to the FrameLayout
		try
			{
			fl.addView(input, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Create the AlertDialog
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setView(fl);
			// Not cancelable, so the user must press OK or Cancel, and one of those handlers
			// resets the waiting row.
			builder.setCancelable(false);
			builder.setTitle("Please enter a title, spaces will be replaced with underscores").setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
						{
						String fileTitle = input.getText().toString();

						if (!fileTitle.equals(""))
							{
							// replace any spaces with underscores
							fileTitle = fileTitle.replace(" ", "_");
							// Only the first character is checked, so one leading digit is
							// stripped: "2Hold A" becomes "2Hold_A", then "Hold_A", then table
							// "Hold_ASO1"; "12x" keeps "2x".
							if (Character.isDigit(fileTitle.charAt(0)))
								{
								fileTitle = fileTitle.substring(1);
								}
							String newTableName = fileTitle.concat("SO1");
							// dismiss the dialog
							dialog.dismiss();

							try
								{
								// The string result "0" is treated as success; any other value or
								// an exception leaves results unchanged and the waiting row is
								// reset below.
								if (ShipDataInterface.createSO1Data(SOFH2STvc.this, database, newTableName).equals("0"))
									{
									openAndQueryDatabase();

									adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);

									list.setAdapter(adapter);
									list.refreshDrawableState();
									}
								}

							catch (Exception e)
								{
								Log.e(getClass().getSimpleName(), "Could not create new table");
								}
							// A create that did not go through puts the placeholder back in place of the waiting row.
							if (results.get(0).equals("please wait, creating file..."))
								{
								results.set(0, "Create new entry");
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
								}
							}
						else
							{
							// If they don't fill out the result name don't do anything;
							Toast.makeText(SOFH2STvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT)
									.show();
							// An empty name restores the placeholder only when no real entries
							// are listed.
							if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
								{
								results.clear();
								results.add("Create new entry");
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);

								list.setAdapter(adapter);
								list.refreshDrawableState();
								}

							}

						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
						{

						// Cancel resets the list to the single placeholder only when it showed the
						// placeholder or waiting text; real entries are left as they are.
						if (results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file..."))
							{
							results.clear();
							results.add("Create new entry");
							adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);

							list.setAdapter(adapter);
							list.refreshDrawableState();

							}

						dialog.dismiss();

						}
				});
			// Any exception while building or showing the dialog is caught and ignored.
			builder.create().show();
			}
		catch (Exception e)
			{

			}
		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
		{
		// The placeholder row adds no items, so no menu appears for an empty list.
		if (view.getId() == R.id.list)
			{
			if (results.get(0).equals("Create new entry"))
				{
				}
			else
				{
				String selectedExportFormat = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat", "Pdf");
				
				AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				menu.setHeaderTitle(results.get(info.position));
				// Item ids are the array indices, matched by the switch in onContextItemSelected;
				// the last label is replaced according to the "ExportFormat" preference,
				// defaulting to "Pdf".
				String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
				menuItems[menuItems.length-1] = selectedExportFormat.equals("Pdf") ? "View Pdf" : "View Jpg";
				for (int i = 0; i < menuItems.length; i++)
					{
					menu.add(Menu.NONE, i, i, menuItems[i]);
					}
				}
			}
		}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
		{
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// info.position indexes results; the placeholder row has no table, so the choice is
		// ignored.
		String name = results.get(info.position);
		if (name.contains("Create new entry"))
			{
			return true;
			}

		// Rebuilt from the chosen row, so the action works on the row the menu was opened for.
		tableName = name + "SO1";

		// Ids 0 and 4 start the editor or viewer activity with the table name as the "tableName"
		// extra; 1 deletes, 2 copies and 3 creates through dialogs here; other ids do nothing.
		switch (menuItemIndex)
			{
		case 0:// edit
			Intent intent = new Intent(SOFH2STvc.this, SOFH2SEditor.class);
			intent.putExtra("tableName", tableName);
			startActivity(intent);
			break;
		case 1:// Delete File

			ChooseFileToDelete();
		

			break;
		case 2:
			CopyDataBase();
			break;
		case 3:
			CreateNewRecord(SOFH2STvc.this);

			break;
		case 4:
			Intent pdfIntent = new Intent(SOFH2STvc.this, SOFH2SPdf.class);
			pdfIntent.putExtra("tableName", tableName);
			startActivity(pdfIntent);
			break;
			}

		return true;
		}

	/**
	 * Reads table and view names from the main and temp schemas, ordered by name, and refills
	 * results with the entries this screen shows.
	 */
	private void openAndQueryDatabase()
		{
		try
			{

			// Query the database sqlite_master for a list of table names
			String sql = "SELECT name FROM sqlite_master " + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' " + "UNION ALL "
					+ "SELECT name FROM sqlite_temp_master " + "WHERE type IN ('table','view') " + "ORDER BY 1";

			// The shared handle may have been closed by finish in another instance, so it is
			// reopened here.
			if (!database.isOpen())
				{
				database = this.openOrCreateDatabase("Ships.db", MODE_PRIVATE, null);
				}
			Cursor cur = database.rawQuery(sql, null);
			// Clear the result string
			results.clear();

			// Only inside this branch is the placeholder added, so a null cursor leaves results
			// empty.
			if (cur != null)
				{

				while (cur.moveToNext())
					{
					String tableName = cur.getString(0);

					// If the table name is android_metadata this is not needed
					if (!tableName.equals("android_metadata") && !tableName.equals("apidensconv"))
						{
						// If the table name contains SO1 drop its last three characters for the list entry
						if (tableName.contains("SO1"))
							{
							// Drops the last three characters, e.g. "Hold_ASO1" becomes "Hold_A";
							// onContextItemSelected appends "SO1" again to get the table back.
							results.add(tableName.substring(0, tableName.length() - 3));
							}
						}

					}
				if (results.size() == 0)
					{
					results.add("Create new entry");
					}
				cur.close();
				}
			}
		catch (SQLiteException se)
			{}
		}

	/**
	 * Never reached from the list, whose listener onCreate replaces.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

		}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
		return false;

		}

	protected void onResume()
		{
		super.onResume();

		}

	protected void onPause()
		{
		super.onPause();
		}

	/**
	 * Closes the shared static handle; the other methods reopen it if they find it closed.
	 */
	@Override
	public void finish()
		{
		// Close off the database
		if (database != null)
			database.close();

		super.finish();
		}

	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		

		}

	/**
	 * Asks for confirmation and then drops the table named by tableName, then rebuilds the list.
	 */
	public void ChooseFileToDelete()
		{
		if (!tableName.equals("..."))
			{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Set some question
			dialogBuilder.setTitle("Delete " + tableName.substring(0, tableName.length() - 3) + "?").setMessage("Do you want to delete this file?")
					.setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
								{
								dialog.dismiss();
								// Wraps the name in double quotes with inner quotes doubled, so
								// a"b becomes "a""b" and is read as one identifier.
								String sql = "DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"";
								try
									{
									if (!database.isOpen())
										{
										database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
										}

									database.execSQL(sql);
									// Marks whether the dropped table matched
									// BottomLinesClass.tableName; the two marker values are left
									// for code that reads tableName.
									if (tableName.equals(BottomLinesClass.tableName))
										{
										tableName = "deleted";
										}
									else
										{
										tableName = "noAction";
										}

								
									}
								catch (Exception e)
									{
									Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
									}
								// Runs even when the drop failed, so the list always matches the
								// tables that exist.
								openAndQueryDatabase();

								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);

								list.setAdapter(adapter);
								list.refreshDrawableState();

								}

						}).create().show();
			}
		}

	/**
	 * Asks for a new name, creates a table under it and copies every row of the selected table
	 * into it, refusing names already present in sqlite_master.
	 */
	public void CopyDataBase()
		{
		FrameLayout fl = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);
		InputFilter filter = new InputFilter()
			{

				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
					{
					for (int i = start; i < end; i++)
						{
						if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
							{
							return "";
							}
						else if (Character.isDigit(source.charAt(i)))
							{
							continue;
							}
						else if (Character.isWhitespace(source.charAt(i)))
							{
							continue;
							}
						else if (!Character.isLetter(source.charAt(i)))
							{
							return "";
							}
						}
					return null;
					}
			};

		input.setFilters(new InputFilter[]
			{ filter });
		// Add the EditText to the FrameLayout
		fl.addView(input, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Create the AlertDialog
		if (!tableName.equals("..."))

			{
			// Same name handling as CreateNewRecord: spaces become underscores, one leading digit
			// is dropped and "SO1" is appended.
			new AlertDialog.Builder(this).setView(fl).setTitle("Enter File Name, spaces will be replaced  by underscores").setPositiveButton("Set", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
						{
						String fileTitle = input.getText().toString();

						if (!fileTitle.equals(""))
							{
							// replace any spaces with underscores
							fileTitle = fileTitle.replace(" ", "_");
							if (Character.isDigit(fileTitle.charAt(0)))
								{
								fileTitle = fileTitle.substring(1);
								}
							fileTitle += "SO1";
							dialog.dismiss();

							// Now write all the data held for the load to a new table, using his new filename
							try
								{

								// Check that the filename entered doesn't already exist
								String queryString = "select DISTINCT tbl_name from " + "sqlite_master where tbl_name = ?";
								// Exact match on tbl_name; any row found means the name is taken
								// and nothing is created.
								Cursor cur = database.rawQuery(queryString, new String[] { fileTitle });
								boolean nameTaken = cur.getCount() > 0;
								cur.close();

								if (nameTaken)
									{

									Toast.makeText(SOFH2STvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
									}
								else
									{
									// Runs before the transaction begins, so the new table and its
									// first row remain even if the copy below fails.
									ShipDataInterface.createSO1Data(SOFH2STvc.this, database, fileTitle);
									try
										{
										ArrayList<String> firstRow = ShipDataInterface.returnSO1Data(SOFH2STvc.this, database, tableName, 1);
										// The row count is read from field 8 of the source's first
										// row; e.g. "5" copies rows 1 through 5, and a non-numeric
										// value throws before the transaction starts.
										int totalNumberOfRows = Integer.parseInt(firstRow.get(8));
										// The row inserts and updates share one transaction; if
										// any call throws, setTransactionSuccessful is skipped and
										// endTransaction rolls them back.
										database.beginTransaction();
										for (int i = 1; i <= totalNumberOfRows; i++)
											{

											ArrayList<String> data = ShipDataInterface.returnSO1Data(SOFH2STvc.this, database, tableName, i);

											// Row 1 was made by createSO1Data; each further row is
											// inserted, and every row is updated at the same index i,
											// so row numbers in the copy match the source.
											if (i > 1) ShipDataInterface.addSO1Data(SOFH2STvc.this, database, fileTitle, data);

											ShipDataInterface.updateSO1Data(SOFH2STvc.this, database, fileTitle, data, i);
											}
										database.setTransactionSuccessful();

										}
									catch (Exception ex)
										{
										Toast.makeText(SOFH2STvc.this, ex.toString(), Toast.LENGTH_SHORT).show();

										}
									finally
										{
										// Guarded because an exception before beginTransaction
										// leaves no transaction to end.
										if (database.inTransaction())
											database.endTransaction();
										}
									// Requeries so the copied entry appears in the list.
									openAndQueryDatabase();

									adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);

									list.setAdapter(adapter);
									list.refreshDrawableState();
									}

								}
							catch (Exception e)
								{
								Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}

						else
							{
							Toast.makeText(SOFH2STvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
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
	}
