package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ShipDataInterface {

	/**
	 * Used only in the create statements. The where clauses spell "_id" out, so a rename must
	 * change both.
	 */
	private static String COLUMN_ID = "_id";

	/**
	 * slopData needs at least 31 entries, indexes 0 to 30. Returns "0" after both inserts, "1"
	 * when an insert returns row id 0, or the exception message if SQLite aborts.
	 */
	static String addSlopReportData(Context context, SQLiteDatabase shipdb,
			String shipTableName, ArrayList<String> slopData) {
		ContentValues slopData_Table = new ContentValues();

		slopData_Table.put("shipName", slopData.get(0));
		slopData_Table.put("portName", slopData.get(1));
		slopData_Table.put("cargoName", slopData.get(2));
		slopData_Table.put("numberOfTanks", slopData.get(3));
		slopData_Table.put("thisDate", slopData.get(4));
		slopData_Table.put("thisTime", slopData.get(5));
		slopData_Table.put("draftF", slopData.get(6));
		slopData_Table.put("draftA", slopData.get(7));
		slopData_Table.put("draftList", slopData.get(8));
		slopData_Table.put("sampledYNo", slopData.get(9));
		slopData_Table.put("reasonNoSample", slopData.get(10));
		// Index 11 of slopData is never read here. The first row is always stored as "Before", and
		// the second as "After".
		slopData_Table.put("beforeAfter", "Before");
		slopData_Table.put("loadDisch", slopData.get(12));
		slopData_Table.put("tankNo", slopData.get(13));
		slopData_Table.put("distUnit", slopData.get(14));
		slopData_Table.put("volUnit", slopData.get(15));
		slopData_Table.put("tempUnit", slopData.get(16));
		slopData_Table.put("densUnit", slopData.get(17));
		slopData_Table.put("alfaUnit", slopData.get(18));

		slopData_Table.put("ullage", slopData.get(19));
		slopData_Table.put("tOV", slopData.get(20));
		slopData_Table.put("fwDip", slopData.get(21));
		slopData_Table.put("fwVol", slopData.get(22));
		slopData_Table.put("oilTemp", slopData.get(23));
		slopData_Table.put("density", slopData.get(24));
		slopData_Table.put("cargoType", slopData.get(25));
		slopData_Table.put("alfaVal", slopData.get(26));
		slopData_Table.put("remarks", slopData.get(27));
		slopData_Table.put("disclaimer", slopData.get(28));
		slopData_Table.put("reportDate", slopData.get(29));
		slopData_Table.put("tempForDensity", slopData.get(30));
		long ret;
		try {
			ret = shipdb.insert(shipTableName, null, slopData_Table);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		// When this check returns early, the "After" row is never written.
		if (ret == 0)
			return "1";

		// the same row is stored a second time as the "After" record
		slopData_Table.put("beforeAfter", "After");

		try {
			ret = shipdb.insert(shipTableName, null, slopData_Table);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		if (ret == 0)
			return "1";
		else
			return "0";

	}

	/**
	 * Writes every tank from one flat list inside a single transaction. Tank i is written to the
	 * row with _id i + 1. Returns false if any tank reported no row, or if an exception was
	 * logged.
	 */
	static boolean updateAllSlopReportDataInTable(Context context,
			SQLiteDatabase shipdb, String tableName,
			ArrayList<String> alltanksSlopData) {
		int totalTanks, rowsAffected = 0;
		// This ContentValues is reused for every tank. Each iteration overwrites all 31 keys, so
		// no value carries over from the previous tank.
		ContentValues slopData_Table = new ContentValues();
		boolean ret = true;
		try {
			// Each tank takes 31 consecutive entries in the same order as the puts below. Extra
			// entries beyond a multiple of 31 are ignored. For example, 65 entries give 2 tanks
			// and 3 entries are dropped.
			totalTanks = alltanksSlopData.size() / 31;
			shipdb.beginTransaction();
			for (int i = 0; i < totalTanks; i++) {
				slopData_Table.put("shipName",
						alltanksSlopData.get(0 + (i * 31)));
				slopData_Table.put("portName",
						alltanksSlopData.get(1 + (i * 31)));
				slopData_Table.put("cargoName",
						alltanksSlopData.get(2 + (i * 31)));
				slopData_Table.put("numberOfTanks",
						alltanksSlopData.get(3 + (i * 31)));
				slopData_Table.put("thisDate",
						alltanksSlopData.get(4 + (i * 31)));
				slopData_Table.put("thisTime",
						alltanksSlopData.get(5 + (i * 31)));
				slopData_Table.put("draftF",
						alltanksSlopData.get(6 + (i * 31)));
				slopData_Table.put("draftA",
						alltanksSlopData.get(7 + (i * 31)));
				slopData_Table.put("draftList",
						alltanksSlopData.get(8 + (i * 31)));
				slopData_Table.put("sampledYNo",
						alltanksSlopData.get(9 + (i * 31)));
				slopData_Table.put("reasonNoSample",
						alltanksSlopData.get(10 + (i * 31)));
				slopData_Table.put("beforeAfter",
						alltanksSlopData.get(11 + (i * 31)));
				slopData_Table.put("loadDisch",
						alltanksSlopData.get(12 + (i * 31)));
				slopData_Table.put("tankNo",
						alltanksSlopData.get(13 + (i * 31)));
				slopData_Table.put("distUnit",
						alltanksSlopData.get(14 + (i * 31)));
				slopData_Table.put("volUnit",
						alltanksSlopData.get(15 + (i * 31)));
				slopData_Table.put("tempUnit",
						alltanksSlopData.get(16 + (i * 31)));
				slopData_Table.put("densUnit",
						alltanksSlopData.get(17 + (i * 31)));
				slopData_Table.put("alfaUnit",
						alltanksSlopData.get(18 + (i * 31)));

				slopData_Table.put("ullage",
						alltanksSlopData.get(19 + (i * 31)));
				slopData_Table.put("tOV",
						alltanksSlopData.get(20 + (i * 31)));
				slopData_Table.put("fwDip",
						alltanksSlopData.get(21 + (i * 31)));
				slopData_Table.put("fwVol",
						alltanksSlopData.get(22 + (i * 31)));
				slopData_Table.put("oilTemp",
						alltanksSlopData.get(23 + (i * 31)));
				slopData_Table.put("density",
						alltanksSlopData.get(24 + (i * 31)));
				slopData_Table.put("cargoType",
						alltanksSlopData.get(25 + (i * 31)));
				slopData_Table.put("alfaVal",
						alltanksSlopData.get(26 + (i * 31)));
				slopData_Table.put("remarks",
						alltanksSlopData.get(27 + (i * 31)));
				slopData_Table.put("disclaimer",
						alltanksSlopData.get(28 + (i * 31)));
				slopData_Table.put("reportDate",
						alltanksSlopData.get(29 + (i * 31)));
				slopData_Table.put("tempForDensity",
						alltanksSlopData.get(30 + (i * 31)));

				String whereclause = "_id ='" + (i + 1) + "'";

				// With one or two tanks, every tank is an update of rows 1 and 2, which must
				// already exist. With three or more, tanks 0 and 1 update those rows and the rest
				// are inserted under new autoincrement ids.
				if (totalTanks <= 2)
					rowsAffected = shipdb.update(tableName, slopData_Table,
							whereclause, null);
				else if (totalTanks > 2) {// if there are more than 2 tanks in
											// the table
											// first 2 tanks are update while
											// rest of tanks are inserted
					if (i < 2) { // first two tanks are updated
						rowsAffected = shipdb.update(tableName,
								slopData_Table, whereclause, null);
					} else { // 3rd onwards are inserted
						// insert returns the new row id, or -1 on failure. Casting it to int lets
						// the same "less than 1" test below serve both update row counts and
						// insert ids.
						rowsAffected = (int) shipdb.insert(tableName, null,
								slopData_Table);
					}
				}
				if (rowsAffected < 1)
					ret = false;
			}
			// The transaction commits even when some tanks set ret to false. Only a thrown
			// exception skips this line and lets endTransaction roll back every tank in the batch.
			shipdb.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			// Always ends the transaction. Without setTransactionSuccessful, endTransaction
			// discards every write made in the loop.
			shipdb.endTransaction();
		}
		return ret;
	}

	/**
	 * Creates the table if missing, then always inserts one blank seed row with tankName and
	 * numberOfTanks set to "1". Calling this on an existing table adds another seed row. The
	 * insert result is not checked, so "0" only means nothing aborted.
	 */
	static String createROBOBQData(Context context, SQLiteDatabase sampledb,
			String sampleTableName, boolean isListDraftSelected) {
		try {
			sampledb
					.execSQL("create table if not exists "
							+ sampleTableName
							+ "("
							+ COLUMN_ID
							+ " integer primary key autoincrement not null, "
							+ "shipName VARCHAR, portName VARCHAR, cargoName VARCHAR, "
							+ "dateString VARCHAR, timeString VARCHAR, tankName VARCHAR, "
							+ "robOrOBQ VARCHAR, draftF VARCHAR, draftA VARCHAR, "
							+ "draftList VARCHAR, linesDrainedYNo VARCHAR, "
							+ "tankDrainedToOrQty VARCHAR, reasonNotDrained VARCHAR, "
							+ "distUnit VARCHAR, volUnit VARCHAR, nonLiquid VARCHAR, "
							+ "liquidTable VARCHAR, liquidWedge VARCHAR, remarks VARCHAR, "
							+ "tankDip VARCHAR, fwDip VARCHAR, fwVol VARCHAR, "
							+ "disclaimer VARCHAR, numberOfTanks VARCHAR);");
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		ContentValues saveCommand = new ContentValues();
		saveCommand.put("shipName", "");
		saveCommand.put("portName", "");
		saveCommand.put("cargoName", "");
		saveCommand.put("dateString", "");
		saveCommand.put("timeString", "");
		saveCommand.put("tankName", "1");
		saveCommand.put("robOrOBQ", ""); // rob/obq
		saveCommand.put("draftF", ""); // draftf
		saveCommand.put("draftA", ""); // draftA
		saveCommand.put("draftList", ""); // draftlist
		saveCommand.put("linesDrainedYNo", ""); // Lines drained
												// yes/no
		saveCommand.put("tankDrainedToOrQty", ""); // qty
		saveCommand.put("reasonNotDrained", "");
		// When the list draft is selected, the units are meters and M3. Otherwise they are feet
		// and barrels.
		saveCommand.put("distUnit", isListDraftSelected ? "Mtr" : "Ft");
		saveCommand.put("volUnit", isListDraftSelected ? "M3" : "Bbls");
		saveCommand.put("nonLiquid", "");
		saveCommand.put("liquidTable", "");
		saveCommand.put("liquidWedge", "");
		saveCommand.put("remarks", "");
		saveCommand.put("tankDip", "");
		saveCommand.put("fwDip", "");
		saveCommand.put("fwVol", "");
		saveCommand.put("numberOfTanks", "1");
		saveCommand.put("disclaimer", "");

		try {
			sampledb.insert(sampleTableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		return "0";

	}

	/**
	 * Writes one tank of 24 entries, in table column order, to the row whose _id equals index.
	 * Returns true when sampledb is null, because no update is attempted.
	 */
	static boolean updateROBOBQData(Context context, SQLiteDatabase sampledb,
			String tableName, ArrayList<String> alltanksSampleData, int index) {
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {

			saveCommand.put("shipName", alltanksSampleData.get(0));
			saveCommand.put("portName", alltanksSampleData.get(1));
			saveCommand.put("cargoName", alltanksSampleData.get(2));
			saveCommand.put("dateString", alltanksSampleData.get(3));
			saveCommand.put("timeString", alltanksSampleData.get(4));
			saveCommand.put("tankName", alltanksSampleData.get(5));
			saveCommand.put("robOrOBQ", alltanksSampleData.get(6));
			saveCommand.put("draftF", alltanksSampleData.get(7));
			saveCommand.put("draftA", alltanksSampleData.get(8));
			saveCommand
					.put("draftList", alltanksSampleData.get(9));
			saveCommand.put("linesDrainedYNo",
					alltanksSampleData.get(10));
			saveCommand.put("tankDrainedToOrQty", alltanksSampleData.get(11));
			saveCommand.put("reasonNotDrained",
					alltanksSampleData.get(12));

			saveCommand.put("distUnit", alltanksSampleData.get(13));
			saveCommand.put("volUnit", alltanksSampleData.get(14));
			saveCommand.put("nonLiquid", alltanksSampleData.get(15));
			saveCommand.put("liquidTable",
					alltanksSampleData.get(16));
			saveCommand.put("liquidWedge",
					alltanksSampleData.get(17));
			saveCommand.put("remarks", alltanksSampleData.get(18));
			saveCommand.put("tankDip", alltanksSampleData.get(19));
			saveCommand.put("fwDip", alltanksSampleData.get(20));
			saveCommand.put("fwVol", alltanksSampleData.get(21));
			saveCommand.put("numberOfTanks",
					alltanksSampleData.get(22));
			saveCommand.put("disclaimer", alltanksSampleData.get(23));
			if (sampledb != null) {
				String whereclause = "_id ='" + index + "'";

				int rowsAffected = sampledb.update(tableName, saveCommand,
						whereclause, null);
				// The update matches on _id, so a count of 0 means no row has that index.
				if (rowsAffected < 1)
					ret = false;
			}
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		}
		return ret;
	}

	/**
	 * The list holds 24 entries per tank. Only tank 0 updates a row, the one with _id 1, which on
	 * a fresh table is the seed row from createROBOBQData. For example, 72 entries update row 1
	 * and insert 2 new rows.
	 */
	static boolean updateAllROBOBQDataInTable(Context context,
			SQLiteDatabase sampledb, String tableName,
			ArrayList<String> alltanksSampleData) {
		int totalTanks;
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {
			// The divisor must equal the number of fields per tank below. A remainder is ignored.
			totalTanks = alltanksSampleData.size() / 24;
			sampledb.beginTransaction();
			for (int i = 0; i < totalTanks; i++) {

				saveCommand.put("shipName",
						alltanksSampleData.get(0 + (i * 24)));
				saveCommand.put("portName",
						alltanksSampleData.get(1 + (i * 24)));
				saveCommand.put("cargoName",
						alltanksSampleData.get(2 + (i * 24)));
				saveCommand.put("dateString",
						alltanksSampleData.get(3 + (i * 24)));
				saveCommand.put("timeString",
						alltanksSampleData.get(4 + (i * 24)));
				saveCommand.put("tankName",
						alltanksSampleData.get(5 + (i * 24)));
				saveCommand.put("robOrOBQ",
						alltanksSampleData.get(6 + (i * 24)));
				saveCommand.put("draftF",
						alltanksSampleData.get(7 + (i * 24)));
				saveCommand.put("draftA",
						alltanksSampleData.get(8 + (i * 24)));
				saveCommand.put("draftList",
						alltanksSampleData.get(9 + (i * 24)));
				saveCommand.put("linesDrainedYNo",
						alltanksSampleData.get(10 + (i * 24)));
				saveCommand.put("tankDrainedToOrQty",
						alltanksSampleData.get(11 + (i * 24)));
				saveCommand.put("reasonNotDrained",
						alltanksSampleData.get(12 + (i * 24)));

				saveCommand.put("distUnit",
						alltanksSampleData.get(13 + (i * 24)));
				saveCommand.put("volUnit",
						alltanksSampleData.get(14 + (i * 24)));
				saveCommand.put("nonLiquid",
						alltanksSampleData.get(15 + (i * 24)));
				saveCommand.put("liquidTable",
						alltanksSampleData.get(16 + (i * 24)));
				saveCommand.put("liquidWedge",
						alltanksSampleData.get(17 + (i * 24)));
				saveCommand.put("remarks",
						alltanksSampleData.get(18 + (i * 24)));
				saveCommand.put("tankDip",
						alltanksSampleData.get(19 + (i * 24)));
				saveCommand.put("fwDip",
						alltanksSampleData.get(20 + (i * 24)));
				saveCommand.put("fwVol",
						alltanksSampleData.get(21 + (i * 24)));
				saveCommand.put("numberOfTanks",
						alltanksSampleData.get(22 + (i * 24)));
				saveCommand.put("disclaimer",
						alltanksSampleData.get(23 + (i * 24)));

				// Only used when i is 0. Inserted tanks get their own autoincrement id.
				String whereclause = "_id ='" + (i + 1) + "'";
				int rowsAffected = 0;
				// the first tank is updated, the rest are inserted
				if (i == 0) {
					rowsAffected = sampledb.update(tableName, saveCommand,
							whereclause, null);
				} else {
					rowsAffected = (int) sampledb.insert(tableName, null,
							saveCommand);
				}
				if (rowsAffected < 1)
					ret = false;
			}
			sampledb.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			sampledb.endTransaction();
		}
		return ret;
	}

	/**
	 * Returns tankName from every row in query order. The list is empty when the table has no rows
	 * or the query throws.
	 */
	static ArrayList<String> getROBOBQTankNames(Context context,
			SQLiteDatabase sampledb, String sampleTableName, String allTanks) {
		ArrayList<String> ret = new ArrayList<String>();

		Cursor sampleTanks;
		try {
			sampleTanks = sampledb.rawQuery("SELECT tankName FROM "
					+ sampleTableName, null);

			if (sampleTanks.moveToFirst()) {
				while (sampleTanks.isAfterLast() == false) {
					ret.add(sampleTanks.getString(sampleTanks
							.getColumnIndex("tankName")));
					sampleTanks.moveToNext();
				}
			}
			sampleTanks.close();
		} catch (Exception e) {
			Log.w("CargosurveyorTools", e.getMessage());
		}
		return ret;
	}

	/**
	 * Always returns 24 entries in the same order as addROBOBQData. If no row has this _id,
	 * ContentValues.get returns null and the entries become null. If the query throws, the entries
	 * stay "".
	 */
	static ArrayList<String> returnROBOBQData(Context context,
			SQLiteDatabase sampledb, String tableName, int index) {
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			ret.add("");
		}
		Cursor temp;
		ContentValues resultcursor;
		try {
			temp = sampledb.rawQuery("SELECT * FROM " + tableName
					+ " WHERE _id = '" + index + "'", null);
			resultcursor = new ContentValues();
			if (temp.moveToFirst()) {
				do {
					// Copies every row of the result, so later rows would overwrite earlier ones.
					// Non-blob columns come back as strings, which the (String) casts below rely
					// on.
					DatabaseUtils.cursorRowToContentValues(temp, resultcursor);
				} while (temp.moveToNext());
			}

			temp.close();

			ret.set(0, (String) resultcursor.get("shipName"));
			ret.set(1, (String) resultcursor.get("portName"));
			ret.set(2, (String) resultcursor.get("cargoName"));
			ret.set(3, (String) resultcursor.get("dateString"));
			ret.set(4, (String) resultcursor.get("timeString"));
			ret.set(5, (String) resultcursor.get("tankName"));

			ret.set(6, (String) resultcursor.get("robOrOBQ"));
			ret.set(7, (String) resultcursor.get("draftF"));
			ret.set(8, (String) resultcursor.get("draftA"));
			ret.set(9, (String) resultcursor.get("draftList"));
			ret.set(10, (String) resultcursor.get("linesDrainedYNo"));
			ret.set(11, (String) resultcursor.get("tankDrainedToOrQty"));
			ret.set(12,
					(String) resultcursor.get("reasonNotDrained"));
			ret.set(13, (String) resultcursor.get("distUnit"));
			ret.set(14, (String) resultcursor.get("volUnit"));
			ret.set(15, (String) resultcursor.get("nonLiquid"));
			ret.set(16, (String) resultcursor.get("liquidTable"));
			ret.set(17, (String) resultcursor.get("liquidWedge"));
			ret.set(18, (String) resultcursor.get("remarks"));
			ret.set(19, (String) resultcursor.get("tankDip"));
			ret.set(20, (String) resultcursor.get("fwDip"));
			ret.set(21, (String) resultcursor.get("fwVol"));
			ret.set(22, (String) resultcursor.get("numberOfTanks"));
			ret.set(23, (String) resultcursor.get("disclaimer"));
		} catch (Exception e) {
			Log.w("CargosurveyorTools", e.getMessage());
		}

		return ret;
	}

	/**
	 * columnName is joined straight into the SQL text, so it must be a column of tableName.
	 * Returns "1" when no row was changed. Returns "0" when rows changed or when sampledb is null.
	 * Returns the message if SQLite aborts.
	 */
	static String batchUpdateROBOBQData(Context context,
			SQLiteDatabase sampledb, String tableName, String columnName,
			String data) {
		ContentValues updatedata = new ContentValues();
		int rowsAffected;
		String whereclause;

		updatedata.put(columnName, data);

		if (sampledb != null) {
			try {

				// A row is changed only where the column is not a single space. Empty strings,
				// such as those in the seed row, do match. Rows where the column is NULL never
				// match, because NULL != ' ' is not true in SQL.
				whereclause = columnName + "!= ' '";
				rowsAffected = sampledb.update(tableName, updatedata,
						whereclause, null);
				if (rowsAffected < 1) {
					return "1";
				}
			} catch (SQLiteAbortException e) {
				Log.w("CargosurveyorTools", e.getMessage());
				return e.getMessage();
			}

		}
		return "0";
	}

	/**
	 * Takes the first 24 entries of alltanksData as a single tank and appends it as a new row. The
	 * return codes are the same as addSlopReportData.
	 */
	static String addROBOBQData(Context context, SQLiteDatabase sampledb,
			String sampleTableName, ArrayList<String> alltanksData) {

		ContentValues saveCommand = new ContentValues();

		saveCommand.put("shipName", alltanksData.get(0));
		saveCommand.put("portName", alltanksData.get(1));
		saveCommand.put("cargoName", alltanksData.get(2));
		saveCommand.put("dateString", alltanksData.get(3));
		saveCommand.put("timeString", alltanksData.get(4));
		saveCommand.put("tankName", alltanksData.get(5));
		saveCommand.put("robOrOBQ", alltanksData.get(6)); // rob/obq
		saveCommand.put("draftF", alltanksData.get(7)); // draftf
		saveCommand.put("draftA", alltanksData.get(8)); // draftA
		saveCommand.put("draftList", alltanksData.get(9)); // draftlist
		saveCommand.put("linesDrainedYNo", alltanksData.get(10)); // Lines
																	// drained
																	// yes/no
		saveCommand.put("tankDrainedToOrQty", alltanksData.get(11)); // qty
		saveCommand.put("reasonNotDrained",
				alltanksData.get(12));
		saveCommand.put("distUnit", alltanksData.get(13));
		saveCommand.put("volUnit", alltanksData.get(14));
		saveCommand.put("nonLiquid", alltanksData.get(15));
		saveCommand.put("liquidTable", alltanksData.get(16));
		saveCommand.put("liquidWedge", alltanksData.get(17));
		saveCommand.put("remarks", alltanksData.get(18));
		saveCommand.put("tankDip", alltanksData.get(19));
		saveCommand.put("fwDip", alltanksData.get(20));
		saveCommand.put("fwVol", alltanksData.get(21));
		saveCommand.put("numberOfTanks", alltanksData.get(22));
		saveCommand.put("disclaimer", alltanksData.get(23));

		long ret;
		try {
			ret = sampledb.insert(sampleTableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		if (ret == 0)
			return "1";
		else
			return "0";

	}

	/**
	 * Same seed pattern as createROBOBQData, with 32 data columns after _id. The seed row's _id 1
	 * is the row that updateAllCHXData updates for tank 0.
	 */
	static String createCHXData(Context context, SQLiteDatabase sampledb,
			String sampleTableName) {
		try {
			sampledb
					.execSQL("create table if not exists "
							+ sampleTableName
							+ "("
							+ COLUMN_ID
							+ " integer primary key autoincrement not null, "
							+ "shipName VARCHAR, portName VARCHAR, cargoName VARCHAR, "
							+ "dateString VARCHAR, timeString VARCHAR, tankName VARCHAR, "
							+ "cargoToLoad VARCHAR, lastCargo VARCHAR, secondLast VARCHAR, "
							+ "thirdLast VARCHAR, coatedTankYNo VARCHAR, gasfreeTankYNo VARCHAR, "
							+ "tankCleanMethod VARCHAR, cowDetails1 VARCHAR, cowDetails2 VARCHAR, "
							+ "cowDetails3 VARCHAR, IGInOperationYNo VARCHAR, "
							+ "IGVapLocksFittedYNo VARCHAR, IGReleasedForInspYNo VARCHAR, "
							+ "remarks1 VARCHAR, remarks2 VARCHAR, disclaimer VARCHAR, "
							+ "numberOfTanks VARCHAR, cmA VARCHAR, cmB VARCHAR, cmC VARCHAR, "
							+ "cmD VARCHAR, cmE VARCHAR, cmF VARCHAR, cmG VARCHAR, "
							+ "cmH VARCHAR, cmX VARCHAR);");
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		ContentValues saveCommand = new ContentValues();
		saveCommand.put("shipName", "");
		saveCommand.put("portName", "");
		saveCommand.put("cargoName", "");
		saveCommand.put("dateString", "");
		saveCommand.put("timeString", "");
		saveCommand.put("tankName", "1");
		saveCommand.put("cargoToLoad", "");
		saveCommand.put("lastCargo", "");
		saveCommand.put("secondLast", "");
		saveCommand.put("thirdLast", "");
		saveCommand.put("coatedTankYNo", "");
		saveCommand.put("gasfreeTankYNo", "");
		saveCommand.put("tankCleanMethod", "");
		saveCommand.put("cowDetails1", "");
		saveCommand.put("cowDetails2", "");
		saveCommand.put("cowDetails3", "");
		saveCommand.put("IGInOperationYNo", "");
		saveCommand.put("IGVapLocksFittedYNo", "");
		saveCommand.put("IGReleasedForInspYNo", "");
		saveCommand.put("remarks1", "");
		saveCommand.put("remarks2", "");
		saveCommand.put("disclaimer", "");

		saveCommand.put("numberOfTanks", "1");
		saveCommand.put("cmA", "");
		saveCommand.put("cmB", "");
		saveCommand.put("cmC", "");
		saveCommand.put("cmD", "");
		saveCommand.put("cmE", "");
		saveCommand.put("cmF", "");
		saveCommand.put("cmG", "");
		saveCommand.put("cmH", "");
		saveCommand.put("cmX", "");

		try {
			sampledb.insert(sampleTableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		return "0";

	}

	/**
	 * The list holds 32 entries per tank, in the same order as the create statement. Tank 0
	 * updates _id 1 and later tanks are inserted. For example, 96 entries update one row and
	 * insert two.
	 */
	static boolean updateAllCHXData(Context context,
			SQLiteDatabase sampledb, String tableName,
			ArrayList<String> alltanksSampleData) {
		int totalTanks;
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {
			// The divisor must equal the 32 puts below. Leftover entries are ignored.
			totalTanks = alltanksSampleData.size() / 32;
			sampledb.beginTransaction();
			for (int i = 0; i < totalTanks; i++) {

				saveCommand.put("shipName",
						alltanksSampleData.get(0 + (i * 32)));
				saveCommand.put("portName",
						alltanksSampleData.get(1 + (i * 32)));
				saveCommand.put("cargoName",
						alltanksSampleData.get(2 + (i * 32)));
				saveCommand.put("dateString",
						alltanksSampleData.get(3 + (i * 32)));
				saveCommand.put("timeString",
						alltanksSampleData.get(4 + (i * 32)));
				saveCommand.put("tankName",
						alltanksSampleData.get(5 + (i * 32)));
				saveCommand.put("cargoToLoad",
						alltanksSampleData.get(6 + (i * 32)));
				saveCommand.put("lastCargo",
						alltanksSampleData.get(7 + (i * 32)));
				saveCommand.put("secondLast",
						alltanksSampleData.get(8 + (i * 32)));
				saveCommand.put("thirdLast",
						alltanksSampleData.get(9 + (i * 32)));
				saveCommand.put("coatedTankYNo",
						alltanksSampleData.get(10 + (i * 32)));
				saveCommand.put("gasfreeTankYNo",
						alltanksSampleData.get(11 + (i * 32)));
				saveCommand.put("tankCleanMethod",
						alltanksSampleData.get(12 + (i * 32)));
				saveCommand.put("cowDetails1",
						alltanksSampleData.get(13 + (i * 32)));
				saveCommand.put("cowDetails2",
						alltanksSampleData.get(14 + (i * 32)));
				saveCommand.put("cowDetails3",
						alltanksSampleData.get(15 + (i * 32)));
				saveCommand.put("IGInOperationYNo",
						alltanksSampleData.get(16 + (i * 32)));
				saveCommand.put("IGVapLocksFittedYNo",
						alltanksSampleData.get(17 + (i * 32)));
				saveCommand.put("IGReleasedForInspYNo",
						alltanksSampleData.get(18 + (i * 32)));
				saveCommand.put("remarks1",
						alltanksSampleData.get(19 + (i * 32)));
				saveCommand.put("remarks2",
						alltanksSampleData.get(20 + (i * 32)));
				saveCommand.put("disclaimer",
						alltanksSampleData.get(21 + (i * 32)));
				saveCommand.put("numberOfTanks",
						alltanksSampleData.get(22 + (i * 32)));
				saveCommand.put("cmA",
						alltanksSampleData.get(23 + (i * 32)));
				saveCommand.put("cmB",
						alltanksSampleData.get(24 + (i * 32)));
				saveCommand.put("cmC",
						alltanksSampleData.get(25 + (i * 32)));
				saveCommand.put("cmD",
						alltanksSampleData.get(26 + (i * 32)));
				saveCommand.put("cmE",
						alltanksSampleData.get(27 + (i * 32)));
				saveCommand.put("cmF",
						alltanksSampleData.get(28 + (i * 32)));
				saveCommand.put("cmG",
						alltanksSampleData.get(29 + (i * 32)));
				saveCommand.put("cmH",
						alltanksSampleData.get(30 + (i * 32)));
				saveCommand.put("cmX",
						alltanksSampleData.get(31 + (i * 32)));

				String whereclause = "_id ='" + (i + 1) + "'";

				int rowsAffected = 0;
				// the first tank is updated, the rest are inserted
				if (i == 0) {
					rowsAffected = sampledb.update(tableName, saveCommand,
							whereclause, null);
				} else {
					rowsAffected = (int) sampledb.insert(tableName, null,
							saveCommand);
				}

				if (rowsAffected < 1)
					ret = false;
			}
			// Commits even if some tanks returned less than 1. Only an exception leads to a
			// rollback.
			sampledb.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			sampledb.endTransaction();
		}
		return ret;
	}
}
