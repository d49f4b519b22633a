/*
 * Lists the slop report tables stored in the app's Ships.db SQLite database and lets the user
 * create, open, delete, copy or view them. openAndQueryDatabase fills the shared results list with
 * every table or view name containing "SRX", minus its last three characters. After each change to
 * the database, the action rebuilds an ArrayAdapter over that list. A tap or long press stores the
 * chosen name plus "SRX" in tableName, and the context menu handlers then act on that table. The
 * static database handle is opened in onCreate, reopened by any step that finds it closed, and
 * closed in finish.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SlopReportTvc extends Activity implements OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Table picked by the last tap, long press or context menu action, normally the display name
	 * plus "SRX"; the delete step overwrites it with marker words.
	 */
	String tableName = "";
	String dbName = "Ships.db";
	/**
	 * Static, so every instance of this activity shares one handle; finish closes it and later
	 * steps reopen it on demand.
	 */
	static SQLiteDatabase database;
	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Display names behind the list; when no SRX table exists it holds only the placeholder
	 * "Create new entry", which several handlers test for by its text.
	 */
	ArrayList<String> results = new ArrayList<String>();
	/**
	 * Read from preferences in getUserDefaults and passed to createSlopReportData whenever a table
	 * is made.
	 */
	private boolean UseMetric = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);

		// The query below needs an open handle, so the database is opened or created before it
		// runs.
		database = SlopReportTvc.this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);

		getUserDefaults();

		openAndQueryDatabase();

		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, results );
		list.setAdapter(adapter);

		// This listener takes over from the one registered above, since a ListView keeps a single
		// click listener.
		list.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A real entry stores its table name and opens the same context menu a long press
				// would; the placeholder row starts a new entry instead.
				if (!results.get(position).equals("Create new entry"))
				{
					tableName = results.get(position) + "SRX";
					view.showContextMenu();
				}
				else
				{
					// The placeholder text changes while the name dialog is open; the dialog's
					// cancel handler recognises both texts when it resets the list.
					results.set(0, "please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);
					list.refreshDrawableState();

					CreateNewRecord(SlopReportTvc.this);
				}
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only stores the table name; returning false lets the list go on to show the
				// context menu registered in onCreate.
				try
				{
					tableName = results.get(position) + "SRX";
				}
				catch (Exception e)
				{
					System.out.println("Cannot get the selected index");
				}
				return false;
			}
		});

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Asks for a name, creates a new slop report table through
	 * ShipDataInterface.createSlopReportData, then reloads the list. Used both for the placeholder
	 * row and for context menu action 3.
	 */
	public void CreateNewRecord(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Please enter a title for the entry");

		final FrameLayout frameLayout = new FrameLayout(context);
		final EditText input = new EditText(context);
		input.setGravity(Gravity.CENTER);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);

		InputFilter filter = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				// Each inserted chunk is judged by its first deciding character. A digit at the
				// start of the text drops the whole chunk. Any other digit accepts the chunk as
				// typed. Whitespace is kept as typed. Any other non-letter drops the chunk.
				for (int i = start; i < end; i++)
				{
					// For example, typing "7" into an empty field gives dstart 0 and is dropped, a
					// "7" typed after "Tank" is kept, and pasting "ab-c" is dropped whole at the
					// hyphen.
					if (Character.isDigit(source.charAt(i)) && i == start && dstart == 0)
					{
						return "";
					}
					else if (Character.isDigit(source.charAt(i)))
					{
						return null;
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

		InputFilter[] filters = new InputFilter[1];
		filters[0] = filter;
		input.setFilters(filters);

		try
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			frameLayout.addView(input, params);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setView(frameLayout)
					.setTitle("Please enter a title, spaces will be replaced with underscores")
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							String vessel = input.getText().toString();
							if (!vessel.equals(""))
							{
								// Worked example: "2 Tanks" becomes "2_Tanks", loses its one
								// leading digit to give "_Tanks", and is stored as table
								// "_TanksSRX".
								vessel = vessel.replace(" ", "_");

								vessel = (Character.isDigit(vessel.charAt(0)) ? vessel.substring(1) : vessel);
								vessel += "SRX";
								dialog.dismiss();
								try
								{
									String result = ShipDataInterface.createSlopReportData(SlopReportTvc.this, database, vessel, UseMetric);
									// The list is reloaded here only when createSlopReportData
									// returns "0".
									if (result.equals("0"))
									{
										openAndQueryDatabase();
										adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
										list.setAdapter(adapter);
										list.refreshDrawableState();
									}
								}
								catch (Exception e)
								{
									// On any exception the list is still reloaded so that it
									// matches the database.
									Log.e(this.getClass().getSimpleName(), "Could not create new table");
									Toast.makeText(SlopReportTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
									openAndQueryDatabase();
									adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
									list.setAdapter(adapter);
								}
							}
							else
							{
								Toast.makeText(SlopReportTvc.this,
										"No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT)
										.show();

								// Reloads the list from the database.
								openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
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
							// Resets the list only while it shows a placeholder; when the dialog
							// was opened from a real entry's context menu, the list is left
							// unchanged.
							if (results.get(0).equals("Create new entry")
									|| results.get(0).equals("please wait, creating file..."))
							{
								results.clear();
								results.add("Create new entry");
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
							}
						}
					}).create().show();
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settingsmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.settings:
				Intent intent = new Intent(this, SettingsClass.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds no menu while the list holds only the placeholder. Item ids are positions in
	 * R.array.othercontextmenu, and onContextItemSelected maps ids 0 to 4 to edit, delete, copy,
	 * new and view, so the array's order must match.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{

		if (v.getId() == R.id.list)
		{
			if (results.get(0).equals("Create new entry"))
			{
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String selectedFileFormat = prefs.getString("ExportFormat", "Pdf");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(results.get(info.position));
			String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
			// The last label follows the ExportFormat preference; any value other than "Pdf" shows
			// "View Jpg".
			menuItems[menuItems.length - 1] = selectedFileFormat.equals("Pdf") ? "View Pdf" : "View Jpg";
			for (int i = 0; i < menuItems.length; i++)
			{
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	private void getUserDefaults()
	{
		// Set the default metric value
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Metric unless the stored string is something other than "1"; a missing value defaults to
		// metric. This is run again in onResume, so a change made in SettingsClass applies on
		// return.
		this.UseMetric = prefs.getString("useMetricSystem", "1").equals("1");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();

		// The row the menu was opened on decides the table, overriding whatever an earlier tap
		// stored.
		String vesselName = results.get(info.position);
		if (vesselName.contains("Create new entry"))
		{
			return true;
		}

		// Restores the suffix stripped for display; for example, row "Tank_A" acts on table
		// "Tank_ASRX".
		tableName = vesselName + "SRX";
		Intent intent;

		switch (menuItemIndex)
		{

			case 0:
				intent = new Intent(this, SlopReportEditor.class);
				intent.putExtra("tableName", tableName);
				startActivity(intent);
				break;

			case 1:
				ChooseFileToDelete();
				break;

			case 2:
				CopyDataBase();
				break;

			case 3:
				CreateNewRecord(this);
				break;

			case 4:
				intent = new Intent(this, SlopReportPdf.class);
				intent.putExtra("tableName", tableName);
				startActivity(intent);
				break;

		}
		return true;
	}

	private void openAndQueryDatabase()
	{
		try
		{
			// Lists table and view names from the main and temp schemas, sorted by name; SQLite's
			// own sqlite_ tables in the main schema are excluded.
			String Query =
					"SELECT name FROM sqlite_master " +
							"WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' " +
							"UNION ALL " +
							"SELECT name FROM sqlite_temp_master " +
							"WHERE type IN ('table','view') " +
							"ORDER BY 1";

			// Open db if not already open
			if (!database.isOpen())
			{
				database = SlopReportTvc.this.openOrCreateDatabase(
						"Ships.db", MODE_PRIVATE, null);
			}
			Cursor res;
			// If rawQuery throws, the catch below leaves results as they were, because the clear
			// comes after this call.
			res = database.rawQuery(Query, null);
			results.clear();

			if (res != null)
			{
				while (res.moveToNext())
				{
					String currentFile = res.getString(0);

					// android_metadata and apidensconv are skipped, and any other name must
					// contain "SRX" to be shown.
					if (!currentFile.equals("android_metadata") && !currentFile.equals("apidensconv"))
					{
						if (currentFile.contains("SRX"))
						{
							// strip the "SRX" suffix for display
							currentFile = currentFile.substring(0, currentFile.length() - 3);
							results.add(currentFile);
						}
					}
				}

				// An empty result is shown as the placeholder row, which the click and menu
				// handlers treat as meaning no entry.
				if (results.size() == 0)
				{
					results.add("Create new entry");
				}
				res.close();
			}
		}
		catch (SQLiteException se)
		{
		}

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getUserDefaults();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void finish()
	{
		// Closes the shared static handle; other methods reopen it when they find it closed.
		if (database != null)
		{
			database.close();
		}
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Asks for confirmation, then drops tableName with DROP TABLE IF EXISTS; the title shows the
	 * name without its last three characters.
	 */
	public void ChooseFileToDelete()
	{
		if (!tableName.equals("..."))
		{
			new AlertDialog.Builder(this)
					.setTitle(
							"Delete " + tableName.substring(0, tableName.length() - 3)
									+ "?")
					.setMessage("Do you want to delete this file?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							String DROP_FILE_QUERY = "DROP TABLE IF EXISTS " + tableName;

							try
							{
								if (!database.isOpen())
								{
									database = getBaseContext().openOrCreateDatabase(
											dbName, MODE_PRIVATE, null);
								}

								database.execSQL(DROP_FILE_QUERY);

								// check if its the currently loaded file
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
							finally
							{
								// Runs in finally, so the list is refreshed whether or not the
								// drop succeeded.
								openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
								list.setAdapter(adapter);
								list.refreshDrawableState();
							}
						}
					}).create().show();
		}
	}

	/**
	 * Copies the report in tableName into a new table named by the user, with the same input
	 * filter rules and name clean-up as CreateNewRecord.
	 */
	public void CopyDataBase()
	{
		FrameLayout frameLayout = new FrameLayout(this);
		final EditText input = new EditText(this);
		input.setGravity(Gravity.CENTER);
		InputFilter filter = new InputFilter()
		{
			@Override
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
						return null;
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

		InputFilter[] filters = new InputFilter[1];
		filters[0] = filter;
		input.setFilters(filters);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(input, params);

		if (!tableName.equals("..."))
		{
			new AlertDialog.Builder(this).setView(frameLayout)
					.setTitle("Enter File Name, spaces will be replaced  by underscores")
					.setPositiveButton("Set", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							String vessel = input.getText().toString();
							if (!vessel.equals(""))
							{
								vessel = vessel.replace(" ", "_");

								vessel = (Character.isDigit(vessel.charAt(0)) ? vessel.substring(1) : vessel);
								vessel += "SRX";
								dialog.dismiss();
								try
								{
									Cursor res;

									if (!database.isOpen())
									{
										database = getBaseContext().openOrCreateDatabase(
												dbName, MODE_PRIVATE, null);
									}

									// Rejects a name that already exists as a table; the name is
									// passed as a bound parameter.
									res = database.rawQuery(
											"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
											new String[] { vessel });
									try
									{

									if (res.getCount() > 0)
									{
										Toast.makeText(SlopReportTvc.this,
												"FileName already exists!", Toast.LENGTH_SHORT)
												.show();
									}
									else
									{
										// Creates the target table with its initial rows before
										// the transaction below begins.
										ShipDataInterface.createSlopReportData(SlopReportTvc.this, database, vessel, UseMetric);

										try
										{
											// Field 3 of the source table's row 1 holds the count
											// that sets how many row pairs are copied; a
											// non-numeric value throws and is shown as a toast.
											ArrayList<String> firstRow = ShipDataInterface.returnSlopReportData(SlopReportTvc.this, database, tableName, 1);
											int counter = Integer.parseInt(firstRow.get(3));
											// reopen the database if it was closed
											if (!database.isOpen())
											{
												database = getBaseContext().openOrCreateDatabase(
														dbName, MODE_PRIVATE, null);
											}
											database.beginTransaction();

											// Copies rows 1 to counter*2 of the source table. With
											// counter 3 that is rows 1 to 6. Rows 1 and 2 overwrite
											// the Before and After rows that createSlopReportData
											// already made in the new table. Each later Before row is
											// appended, which adds its After row too, and that After
											// row is then overwritten.
											for (int i = 1; i <= (counter * 2); i++)
											{
												// This local results shadows the field only inside
												// the loop; the reload in finally uses the field.
												ArrayList<String> results = ShipDataInterface.returnSlopReportData(SlopReportTvc.this, database, tableName, i);

												// With counter 3, i runs 1 to 6: rows 3 and 5 are
												// added with addSlopReportData, and rows 1, 2, 4 and
												// 6 are written by row number with
												// updateSlopReportData.
												if (i > 2 && (i & 1) == 1)
												{
													ShipDataInterface.addSlopReportData(SlopReportTvc.this, database, vessel, results);
												}
												else
												{
													ShipDataInterface.updateSlopReportData(SlopReportTvc.this, database, vessel, results, i);
												}
											}

											// If this call is not reached, endTransaction in
											// finally rolls back every write made since
											// beginTransaction.
											database.setTransactionSuccessful();
										}
										catch (Exception e)
										{
											Toast.makeText(SlopReportTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT)
													.show();
										}
										finally
										{
											// Checked because an exception thrown before
											// beginTransaction leaves no transaction to end.
											if (database.inTransaction())
											{
												database.endTransaction();
											}
											openAndQueryDatabase();
											adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
											list.setAdapter(adapter);
											list.refreshDrawableState();
										}
									}
									}
									finally
									{
										// Closes the name-check cursor whichever branch ran.
										res.close();
									}
								}
								catch (Exception e)
								{
									Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(SlopReportTvc.this, "No filename entered, please try again",
										Toast.LENGTH_SHORT).show();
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
