/*
 * Activity that lists the distinct grades of a ship's tanks, read from the table named in the
 * "ShipName" extra, and returns the tapped grade to its caller. The query reads numberOfTanks from
 * row _id 1, collects each non-empty gRADE of tanks 1 to that count once, then appends
 * "TotalsAllGrades". The overridden finish() returns ShipName and GradeName with RESULT_OK
 * whenever it is called, so a close with no choice returns an empty grade.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

public class GetGradesForTxferClass extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// Without extras the activity stays open with no layout and no result set.
		if (b==null) return;

		tableName=b.getString("ShipName");

		setContentView(R.layout.filexplore);

		// The title drops the last three characters of the name, so a name shorter than three
		// characters throws.
		setTitle("Select grade for "+tableName.substring(0, tableName.length() - 3));

		/**Create a list adapter so that its features can be controlled **/
		list = (ListView) findViewById(R.id.list);
		// This listener is replaced by the anonymous one below.
		list.setOnItemClickListener(this);

		registerForContextMenu(list);

		// The static handle must be open before the query runs; the query closes it when done.
		database = openOrCreateDatabase(
				dbName,MODE_PRIVATE, null);

		openAndQueryDatabase();

		// Empty only if a SQLiteException stopped the query before anything was added.
		if (results.size()==0){
			Toast toast2 = Toast.makeText(getBaseContext(),
					"No grades available", Toast.LENGTH_SHORT);
			toast2.show();
			strGradeName="";
			// This calls the overridden finish(), so the caller gets RESULT_OK with an empty
			// GradeName.
			finish();
		}else{
			if (results.get(0).equals("TotalsAllGrades")) {
				Toast toast2 = Toast.makeText(getBaseContext(),"No grades available", Toast.LENGTH_SHORT);
				toast2.show();
				strGradeName="";
				finish();
			}else if (results.get(0).equals("") || results.get(0).equals("No grades available")) {
				Toast toast2 = Toast.makeText(getBaseContext(),"No grades available", Toast.LENGTH_SHORT);
				toast2.show();
				strGradeName="";
				finish();
			}else if (results.size()==0) {
				Toast toast2 = Toast.makeText(getBaseContext(),"No grades available", Toast.LENGTH_SHORT);
				toast2.show();
				strGradeName="";
				finish();

			}
		}

		//Create the adapter which is responsible for getting the data and viewing it in list view
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);

		//Attach the adapter to the list view
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				//Return the selected grade to the caller
				try {
					// Tapping "TotalsAllGrades" returns that text as the grade.
					strGradeName=results.get(myItemInt);
					finish();
				} catch (Exception e) {
					System.out.println("Cannot get the selected index");
				}
			}
		});

		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	String dbName = "Ships.db";


	String tableName="";

	/**
	 * Static, so it is shared by all instances; finish() closes it again if it is still set.
	 */
	static SQLiteDatabase database;
	ArrayList<String> results = new ArrayList<String>();


	ListView list;
	ArrayAdapter<String> adapter;

	String strGradeName="";

	//Collects the distinct grades of all tanks into results
	private void openAndQueryDatabase() {

		// Equals the list size at each insert, so grades keep their first-seen tank order.
		int intResult=0;

		String strTankNoToSeach,selTableName;

		ContentValues cv = new ContentValues();
		try {

			//Escape the closing bracket of the quoted identifier
			selTableName=tableName.replace("]", "]]");

			// The handle is reopened when an earlier query has closed it.
			if (!database.isOpen()){
				database = openOrCreateDatabase(dbName,MODE_PRIVATE, null);
			}


			// Row _id 1 holds numberOfTanks, the count of tank rows to scan.
			String SELECT = "SELECT * FROM" +" "+"[" +selTableName+"]";
			String where = " where _id=" +" "+ 1 ;
			SELECT=SELECT+where;

			Cursor c1 = database.rawQuery(SELECT, null);

			if (c1.moveToFirst()) {
				do {
					// If several rows match, the values of the last one remain in cv.
					DatabaseUtils.cursorRowToContentValues(c1, cv);

				} while (c1.moveToNext());
			}

			c1.close();

			// A stored "6" makes the loop query ids 1 to 6.
			int intTanks=Integer.valueOf((String) cv.get("numberOfTanks"));


			for (int u=1; u<=intTanks; u=u+1){

				strTankNoToSeach=Integer.toString(u);

				SELECT = "SELECT gRADE FROM" +" "+"[" +selTableName+"]"+" where _id=" +" "+strTankNoToSeach;
				Cursor c3 = database.rawQuery(SELECT, null);
				// cv carries over between tanks, so a missing tank row repeats the previous gRADE,
				// which the contains check then drops.
				if (c3.moveToFirst()) {
					do {
						DatabaseUtils.cursorRowToContentValues(c3, cv);
					} while (c3.moveToNext());
				}

				c3.close();
				String strGradeInTab;
				strGradeInTab=cv.getAsString("gRADE");
				// Grades A, "", B, A give [A, B, TotalsAllGrades].
				if (!(strGradeInTab.equals(""))){
					if	 (!results.contains(strGradeInTab)){
						results.add(intResult,strGradeInTab);
						intResult=intResult+1;
					}
				}

			}

			//Add choice to get totals for all grades
			if (results.size()==0){
				// No grades found: the placeholder becomes the first entry, which onCreate checks
				// for.
				results.add("No grades available");
			} else if (results.size()>0){
				results.add("TotalsAllGrades");
			}

		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");
		}

		database.close();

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
	public void finish(){

		Intent output = new Intent();

		// The caller receives the same table name it sent, together with the chosen grade.
		output.putExtra("ShipName", tableName);
		output.putExtra("GradeName", strGradeName);

		setResult(RESULT_OK, output);
		if( database != null){
			database.close();
		}

		super.finish();

	}

	/**
	 * Empty; taps are handled by the anonymous listener set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}




}
