/*
 * Lists the reference-height reports kept as SQLite tables in Ships.db and lets the user create,
 * open, copy, delete or view them. Each report is a table whose name carries an "RHX" suffix.
 * openAndQueryDatabase collects the matching table names into results with the suffix cut off, and
 * the list adapter shows that list, or a single "Create new entry" placeholder when none exist.
 * Tapping or long-pressing a row stores the suffixed name in tableName, which the context menu
 * handlers then use to start the editor or PDF activity, drop the table or copy its rows. The
 * database handle is a static field shared by all instances; finish closes it, and several methods
 * reopen it when they find it closed.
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
import android.view.ViewGroup;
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

public class ReferenceHeightRecordTvc extends Activity implements OnItemClickListener, OnItemLongClickListener  {
	
	/**
	 * Static, so the one handle outlives any single activity instance; onCreate closes a
	 * still-open handle before opening a fresh one.
	 */
	static SQLiteDatabase database;
	String dbName = "Ships.db";
	/**
	 * Full table name, including the "RHX" suffix, of the last row picked: a row shown as "Hold_2"
	 * sets "Hold_2RHX". It starts empty.
	 */
	String tableName = "";
	ListView list;
	ArrayAdapter<String> adapter;
	/**
	 * Backing list for every adapter built here; each reload refills this same list and a new
	 * adapter is then wrapped around it.
	 */
	ArrayList<String> results = new ArrayList<String>();
	private boolean UseMetric=true;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.filexplore);
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		if (database != null && database.isOpen())
			database.close();
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		getUserDefaults();
		// Runs before the adapter is built, so the first frame shows the stored reports or the
		// placeholder.
		openAndQueryDatabase();
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			    long arg3) {
		    	// A real entry gets back the suffix cut during listing and opens the same context
		    	// menu as a long press; the placeholder opens the create dialog instead.
		    	if(!results.get(arg2).equals("Create new entry")){
		    		tableName = results.get(arg2)+"RHX";
		    		arg1.showContextMenu();
		    	}else{
							
					// The placeholder at index 0 is swapped for a wait message while the dialog is
					// open; the empty-name and cancel paths of the dialog turn it back into the
					// placeholder.
					results.set(0, "please wait, creating file...");
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
		    		list.setAdapter(adapter);
		    		list.refreshDrawableState();
	    			CreateNewRecord(ReferenceHeightRecordTvc.this);
		    	}
		    }
	    
		});
		
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			    int arg2, long arg3) {
		    	try{
			    	tableName = results.get(arg2)+"RHX";
		    	}catch(Exception e){
		    		System.out.println("Cannot get the selected index");
		    	}
		    	// Returning false leaves the long press unconsumed, so the list goes on to show
		    	// the context menu registered above, with tableName already set.
		    	return false;
		    }
	    
		});
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	public void CreateNewRecord(Context c){
		new AlertDialog.Builder(c).setTitle("Please enter a title for the entry");
		FrameLayout fl = new FrameLayout(c);
		final EditText edtName = new EditText(c);
		edtName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		edtName.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_FILTER);
		
		edtName.setFilters(new InputFilter[] {
			new InputFilter() {
				@Override
			    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
						// A digit at the very start of the field (dstart is where the chunk goes) is
						// dropped. Later digits are accepted and the rest of the chunk is still
						// checked. Example: "ab1" passes unchanged, "a-1" becomes "".
						for (int i = start; i < end; i++) {
							if (Character.isDigit(source.charAt(i))) {
								if (dstart + i - start == 0)
								    return "";
								else
								    continue;
							}
							// Whitespace is kept as typed. Example: pasting "a b" inserts "a b".
							if (Character.isWhitespace(source.charAt(i)))
							    continue;
							// Any other character, such as '-' or '_', rejects the whole inserted
							// chunk, not just that one character.
							if (!Character.isLetter(source.charAt(i))) {
							    return "";
							}
						}
		
						// Null tells the framework to accept the chunk exactly as typed.
						return null;
					}
			}
		});
		
		try{
			fl.addView(edtName, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			new AlertDialog.Builder(c).setView(fl)
		        .setTitle("Please enter a title, spaces will be replaced with underscores")
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {						
		       
		        @Override
			    public void onClick(DialogInterface dialog, int whichButton) {	
			    	String tablename = edtName.getText().toString();
			    	if(!tablename.equals("")){
			    		// Spaces become underscores and ':', '-', '.' and ',' are dropped before
			    		// the suffix is added, so "Hold 2" is stored as table "Hold_2RHX" and
			    		// listed as "Hold_2".
			    		tablename = tablename.replace(" ", "_").replace(":", "").replace("-", "").replace(".", "").replace(",", "");
			    		tablename = tablename.concat("RHX");
			    		dialog.dismiss();
			    		try{
							String returnCode = ShipDataInterface.createRefHeightReportData(ReferenceHeightRecordTvc.this,database, tablename);
						    // Only a return code of "0" reloads the list here; any other code
						    // leaves results as they were.
						    if(returnCode.equals("0")){
						    	openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
					    		list.setAdapter(adapter);	
					    		list.refreshDrawableState();
						    	}
			    		}catch(Exception e){
			    			Log.e(getClass().getSimpleName(), "Could not create new table");
			    			Toast.makeText(ReferenceHeightRecordTvc.this, "Could not create new table", Toast.LENGTH_SHORT).show();
			    			// A failure still reloads from the database, which also replaces the
			    			// wait message with the stored entries or the placeholder.
			    			openAndQueryDatabase();
			    			adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
			    			list.setAdapter(adapter);
			    			list.refreshDrawableState();
			    		}
			    	}else{
						Toast.makeText(ReferenceHeightRecordTvc.this, "No file name entered, please try again and enter a file name", Toast.LENGTH_SHORT).show();
						// On an empty name a placeholder or wait message is reset to the
						// placeholder alone. A list of real entries is left as is.
						if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
							results.clear();
							results.add("Create new entry");
						}
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);	
						list.refreshDrawableState();
			    	}
			    }	
		    }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// The cancel listener below resets the list.
			    	dialog.cancel();
			    }
		    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    	// Only the placeholder or the wait text is reset; a cancel over a list of real
			    	// entries changes nothing.
			    	if(results.get(0).equals("Create new entry") || results.get(0).equals("please wait, creating file...")){
			    		results.clear();
			    		results.add("Create new entry");
						adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
						list.setAdapter(adapter);	
						list.refreshDrawableState();
			    	}
			    }
		    }).create().show();			    
		}catch(Exception e){};
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.settingsmenu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.settings:
	        	Intent intent = new Intent(this, SettingsClass.class);
	        	startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
	    if (v.getId()==R.id.list) {
	    	// No menu is built while only the placeholder is listed.
	    	if(results.get(0).equals("Create new entry"))return;
	    	SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    	String exportformat = preferences.getString("ExportFormat", "Pdf");
	    	AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	    	menu.setHeaderTitle(results.get(info.position));
	    	String[] menuItems = getResources().getStringArray(R.array.othercontextmenu);
	    	// The last entry of the resource array is relabelled from the "ExportFormat"
	    	// preference, which defaults to "Pdf"; any other stored value gives "View Jpg".
	    	menuItems[menuItems.length-1] = exportformat.equals("Pdf")? "View Pdf": "View Jpg";
		    for (int i = 0; i<menuItems.length; i++) {
		    	// Each item id equals its array index, which is the value onContextItemSelected
		    	// switches on.
		    	menu.add(Menu.NONE, i, i, menuItems[i]);
		    }
	    }
    }
    
    private void getUserDefaults() {		
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String unitPreference;
		// The unit preference is stored as a string; only "1", which is also the default, means
		// metric.
		unitPreference = preferences.getString("useMetricSystem", "1");
		UseMetric=unitPreference.equals("1");
	}
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    	// The menu position indexes results, so results must not have changed since the menu
    	// opened.
    	String tblname = results.get(info.position);
    	
    	if(tblname.contains("Create new entry")) return true;
    	// The suffix is added back because results holds display names without it.
    	tableName = tblname+"RHX";
    	
	    // Ids 0 to 4 follow the order of the menu array: open in the editor, delete, copy, create
	    // and view.
	    switch (id) {
	    case 0: 
	    	Intent intent = new Intent(ReferenceHeightRecordTvc.this, ReferenceHeightRecordEditor.class);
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
	    	Intent intent2 = new Intent(ReferenceHeightRecordTvc.this, ReferenceHeightRecordPdf.class);
			intent2.putExtra("tableName", tableName);
			startActivity(intent2);	
			break;
    	}
	    return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	
	private void openAndQueryDatabase() {
		try {
			StringBuilder sb = new StringBuilder();
			// Lists user tables and views from the main schema plus any temporary ones, sorted by
			// name; the NOT LIKE filter drops SQLite's internal tables.
			sb.append("SELECT name FROM sqlite_master ");
			sb.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
			sb.append("UNION ALL ");
			sb.append("SELECT name FROM sqlite_temp_master ");
			sb.append("WHERE type IN ('table','view') ");
			sb.append("ORDER BY 1");
			
			// The handle is static and finish closes it, so it can be closed by the time this
			// runs.
			if (!database.isOpen()) 
				database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			Cursor c = database.rawQuery(sb.toString(), null);
			
			// Cleared only after the query returns, so a failing query leaves the previous list in
			// place.
			results.clear();			
			
		    if (c != null ) {
		    	while (c.moveToNext()) {
		    		String tblname = c.getString(0);
		    		// The test is contains, not ends with, while substring always removes the last
		    		// three characters: "CargoRHX" becomes "Cargo".
		    		if(!tblname.equals("android_metadata") && !tblname.equals("apidensconv") && tblname.contains("RHX")){
		    			results.add(tblname.substring(0, tblname.length()-3));
		    		}
		    	}
		    	
		    	// An empty match set yields the placeholder, which the click and menu handlers
		    	// detect by its text.
		    	if(results.size() == 0 ) results.add("Create new entry");
		    	c.close();
		    }
		}catch (SQLiteException ex) {
			
		}
	}
	
	@Override
    protected void onResume(){
    	super.onResume();
    	
        }
    @Override
    protected void onPause(){
    	super.onPause();
    }
    
    @Override
    public void finish() {
        // Closes the shared static handle; the other methods reopen it on demand.
        if (database != null)
        	database.close();
	    super.finish();
    }
    
	@Override
    public void onBackPressed()
    {
		super.onBackPressed();
    }
	
	public void ChooseFileToDelete(){
		if(!tableName.equals("...")){
	    	AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		    
		    // The title shows the name without its three-character suffix.
		    alert.setTitle("Delete "+ (tableName.substring(0,tableName.length()-3) + "?"))
		    .setMessage("Do you want to delete this file?")
		    
		    .setNegativeButton(android.R.string.no, null)
		    .setPositiveButton(android.R.string.yes, 
		    		new DialogInterface.OnClickListener() { 
		        public void onClick(DialogInterface dialog, int whichButton) { 
		            
		        	dialog.dismiss();
		        	// IF EXISTS makes a missing table a no-op instead of an error.
		        	String sql = "DROP TABLE IF EXISTS " + tableName;
			        try {
				        if (!database.isOpen()) 
							database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
				        database.execSQL(sql);
				        // After a successful drop, tableName no longer names a table. It becomes
				        // "deleted" when it matched BottomLinesClass.tableName, otherwise
				        // "noAction".
				        if(tableName.equals(BottomLinesClass.tableName)){
				        	tableName = "deleted";
				        }else{
				        	tableName =  "noAction";
				        }
			        }catch (Exception e) {
				        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			        }
			        
					// The list is reloaded whether or not the drop failed.
					openAndQueryDatabase();
				
					adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
					list.setAdapter(adapter);	
					list.refreshDrawableState();
				}                 
		    		}).create().show();
		   }
	}

	public void CopyDataBase(){
		FrameLayout fl = new FrameLayout(ReferenceHeightRecordTvc.this);
		final EditText input = new EditText(ReferenceHeightRecordTvc.this);
		input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		// Same character rule as the create dialog: no leading digit, and only letters, digits and
		// whitespace.
		input.setFilters(new InputFilter[] {
			new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
					for (int i = start; i < end; i++) {
						if (Character.isDigit(source.charAt(i))) {
							if (dstart + i - start == 0)
							    return "";
							else
							    continue;
						}
						if (Character.isWhitespace(source.charAt(i)))
						    continue;
						if (!Character.isLetter(source.charAt(i))) {
						    return "";
						}
					}
			
					return null;
				}
			}
		});
		
		fl.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    
		    if(!tableName.equals("...")){
		    	new AlertDialog.Builder(ReferenceHeightRecordTvc.this).setView(fl)
		        .setTitle("Enter File Name, spaces will be replaced  by underscores")
		        .setPositiveButton("Set", new DialogInterface.OnClickListener() {							
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	String newTableName;
		        	String value = input.getText().toString();
		        	if(!value.equals("")){
		        		// Spaces become underscores and dots are removed before the suffix is
		        		// added, so "Hold 2" gives "Hold_2RHX".
		        		newTableName = value.replace(" ", "_").replace(".", "");
		        		newTableName  += "RHX";
		        		dialog.dismiss();
		        		Cursor cursor = null;
		        		try{	
			        		if(!database.isOpen())
								database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			        		// The name is passed as a bound parameter; any match means the copy
			        		// target already exists, and nothing is written.
			        		cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { newTableName });
			        		if(cursor.getCount() > 0){
									Toast.makeText(ReferenceHeightRecordTvc.this, "FileName already exists!", Toast.LENGTH_SHORT).show();
								
			        		}									
			        		else{
								// The new table is created before the transaction below begins, so
								// a failed copy rolls back only the row writes, not the table.
								ShipDataInterface.createRefHeightReportData(ReferenceHeightRecordTvc.this, database, newTableName);
			        		
								try{
									// row count of the source report is stored in column 21 of its first row
									int lastRow = Integer.parseInt(ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordTvc.this, database, tableName, 1).get(21));
									
									ArrayList<String> data;
									if(!database.isOpen())
										database = getBaseContext().openOrCreateDatabase(dbName, MODE_PRIVATE, null);
									// Grouping the row writes lets a failure anywhere in the loop
									// undo them all, since setTransactionSuccessful is then
									// skipped.
									database.beginTransaction();
									
									// Rows are 1-based. Rows 2..lastRow are appended first, which
									// keeps the source order, and every row is then updated in
									// place, since an appended row starts without the readings.
									for(int i=1; i<=lastRow; i++){
										data = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordTvc.this, database, tableName, i);
										// Column 21 of each copied row is rewritten with the
										// source row count; "%1d" only sets a minimum width of
										// one, so 12 becomes "12".
										data.set(21, String.format("%1d", lastRow));
										// With lastRow 3, row 1 is only updated, while rows 2 and
										// 3 are each appended and then updated.
										if(i>1){
											ShipDataInterface.addRefHeightReportData(ReferenceHeightRecordTvc.this,database,newTableName, data);
										}
										ShipDataInterface.updateRefHeightReportData(ReferenceHeightRecordTvc.this,database, newTableName, data, i);
									}
									database.setTransactionSuccessful();									
								}catch(Exception e){
									Toast.makeText(ReferenceHeightRecordTvc.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
								}finally{
									// inTransaction guards this call, because parsing lastRow can
									// throw before beginTransaction is reached.
									if(database.inTransaction())
										database.endTransaction();
								}
								
						    	// Reached even after a failed row copy, so the newly created table
						    	// still shows up in the list.
						    	openAndQueryDatabase();
								adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, results);
					    		list.setAdapter(adapter);	
					    		list.refreshDrawableState();
					    		
					    	}
						}catch(Exception e){
					    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}finally{
							// Closes the existence-check cursor on every path, including when the
							// name already exists.
							if(cursor != null)
								cursor.close();
						}
		        	}
			    		else{
							Toast.makeText(ReferenceHeightRecordTvc.this, "No filename entered, please try again", Toast.LENGTH_SHORT).show();
		        		}
					}	
					}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					    dialog.dismiss();
				 	 }
				}).create().show();
		    }
	}

}
