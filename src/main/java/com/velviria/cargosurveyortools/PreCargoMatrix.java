package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.util.ArrayList;

/**
 * Pre-cargo matrix (menu "precargo"). Lists the pre-loading reports (tables whose names contain
 * "CHX", shown without the suffix). Tapping one shows, one row a tank, its last three cargoes and
 * its cleaning method, read from that table.
 */
public class PreCargoMatrix extends Activity {

	String dbName = "Ships.db";
	SQLiteDatabase database;
	ListView list;
	ArrayList<String> results = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filexplore);
		list = (ListView) findViewById(R.id.list);
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		openAndQueryDatabase();
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!results.get(position).equals("No entries available")) {
					showMatrix(results.get(position));
				}
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void openAndQueryDatabase() {
		results.clear();
		try {
			Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table','view') "
					+ "AND name NOT LIKE 'sqlite_%' ORDER BY 1", null);
			while (c.moveToNext()) {
				String s = c.getString(0);
				if (s.contains("CHX")) {
					// "MyShipCHX" is listed as "MyShip"
					results.add(s.substring(0, s.length() - 3));
				}
			}
			c.close();
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(), "Could not create or Open the database");
		}
		if (results.size() == 0) {
			results.add("No entries available");
		}
	}

	/**
	 * One line a tank: tank, last, 2nd last and 3rd last cargo, cleaning method (A-H or X).
	 */
	void showMatrix(String reportName) {
		ArrayList<String> rows = new ArrayList<String>();
		String table = reportName + "CHX";
		// Tank i is row i + 1, as PreloadingReportEditor reads them.
		int tanks = ShipDataInterface.getCHXTankNames(this, database, table, "tankName").size();
		for (int i = 0; i < tanks; i++) {
			ArrayList<String> tank = ShipDataInterface.returnCHXData(this, database, table, i + 1);
			rows.add(tank.get(5) + ":  last " + tank.get(7) + ",  2nd " + tank.get(8)
					+ ",  3rd " + tank.get(9) + ",  cleaning method " + tank.get(12));
		}
		new AlertDialog.Builder(this)
				.setTitle("Pre-cargo matrix " + reportName)
				.setItems(rows.toArray(new String[rows.size()]), null)
				.setPositiveButton("OK", null)
				.create().show();
	}

	@Override
	protected void onDestroy() {
		if (database != null) database.close();
		super.onDestroy();
	}
}
