/*
 * Lets the user pick a table whose name contains a caller-supplied filter, passes it to
 * GetGradesForTxferClass to pick a grade, and returns both to the caller. The caller sends
 * "filter" and "requestCode" extras; the request code is parsed into the static REQUEST_CODE used
 * to start the grade chooser. finish always returns RESULT_OK with "tableName" and "GradeName"
 * extras, which are empty when nothing was chosen.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class TxferChooseUllRepB4OrAfter extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	String dbName ="Ships.db";
	static SQLiteDatabase database;
	ArrayAdapter<String> adapter;
	String tableName = "";
	String currentFilter;
	String strGradeName;
	/**
	 * Static, so the last request code read is shared by all instances.
	 */
	static String request_Code;
	static int REQUEST_CODE;
	ArrayList<String> results = new ArrayList<String>();
	ListView list;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filexplore);
        list = (ListView)findViewById(R.id.list);
        list.setOnItemClickListener(this);
        
        //Get the file name filter
        Bundle b = getIntent().getExtras();
        String sRequest_code;
        if(b != null)
        {
        	currentFilter = b.getString("filter");
        	sRequest_code = b.getString("requestCode");
        	request_Code = sRequest_code;
        	// requestCode must be an integer string, or parseInt throws.
        	REQUEST_CODE = Integer.parseInt(sRequest_code);
        }
		registerForContextMenu(list);
		database = openOrCreateDatabase(dbName, MODE_PRIVATE
				, null);
		openAndQueryDatabase();
		// openAndQueryDatabase stores an empty result as a single "" row, which the first check
		// catches. finish does not return, so the adapter below is still attached.
		if(results.get(0).equals("") || results.size() == 0)
		{
			Toast.makeText(getBaseContext(), "No entries available", Toast.LENGTH_SHORT).show();
			tableName = "";
			finish();
		}
		adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);
        // (2) Add ItemClick listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				try 
				{
					// The filter is appended to the display name to rebuild the full table name.
					tableName = results.get(position) + currentFilter;
					ChooseFileToLoad();
				} 
				catch (Exception ex)
				{
					System.out.println("Cannot get the selected index");
				}
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	private void openAndQueryDatabase() 
	{
	    try 
	    {
			String sQry = "SELECT name FROM sqlite_master " 
	       			      + "WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' "
	       			      + "UNION ALL " 
	       			      + "SELECT name FROM sqlite_temp_master "
	       			      + "WHERE type IN ('table','view') "
	       			      + "ORDER BY 1";
	    	Cursor c1 = database.rawQuery(sQry,null);
	    	results.clear();

	    	if (c1 != null )
	    	{
	    		while (c1.moveToNext())
	    		{
	    			String tableN = c1.getString(0);
	    			if(!tableN.equals("android_metadata") && !tableN.equals("apidensconv"))
	    			{
	    				// Names containing the filter anywhere are kept with their last three
	    				// characters removed, so "MorningTRX" with filter "TRX" is shown as
	    				// "Morning".
	    				if(tableN.contains(currentFilter))
	    				{
		    				tableN = tableN.substring(0,tableN.length()-3);    				
	    				
		    				results.add(tableN);
	    				}
	    			}
	    		}
	    		if(results.size() == 0)
	    		{
	    			results.add("");
	    		}
	    		c1.close();
	    	}
	    }
	    catch (SQLiteException se ) 
	    {
			Log.e(getClass().getSimpleName(),"Could not create or Open the database");
	    }
	  }
	
	@Override
	 protected void onResume()
	{
	    super.onResume();
	}
	@Override
	public void onBackPressed()
	{
		// The handle is closed here; finish, run by the back handling, then finds it closed and
		// skips closing it again.
		if (database != null)
		{
			database.close();
		}
		super.onBackPressed();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void finish()
	{
		Intent result = new Intent();
		if(tableName.equals("")) 
		{
			result.putExtra("tableName", "");
			result.putExtra("GradeName", "");
		}
		else
		{
			result.putExtra("tableName", tableName);
			result.putExtra("GradeName", strGradeName);
		}

		if(database != null && database.isOpen())
			database.close();
		setResult(RESULT_OK, result);
		super.finish();
	}
	
	/**
	 * The child's "ShipName" extra replaces tableName; only when both it and "GradeName" are
	 * non-empty does this activity finish, otherwise the list stays up.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
       	if (resultCode == RESULT_OK)
       	{
    		tableName = data.getStringExtra("ShipName");
    		strGradeName = data.getStringExtra("GradeName");
    		if(tableName.length() > 0 && strGradeName.length() > 0)
    		{
    			//Got a good grade name and a good table name so return to calling activity
    			finish();
    		}
 
        }
	}

	/**
	 * Starts the grade chooser with the full table name in "ShipName"; its answer arrives in
	 * onActivityResult.
	 */
	public void ChooseFileToLoad()
	{
		if(!tableName.equals("..."))
		{
			Intent i = new Intent(this, GetGradesForTxferClass.class);
			i.putExtra("ShipName", tableName);
			startActivityForResult(i, REQUEST_CODE);
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return false;
	}
}
