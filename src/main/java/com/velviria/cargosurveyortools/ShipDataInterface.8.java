package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

// Static helpers that create, seed, insert into and update the survey tables,
// and that read back the VEF rows.
public class ShipDataInterface 
{
	private static String COLUMN_ID = "_id";
	
	/**
	 * Creates the table if missing, then appends one blank row. Returns "0" on success or the
	 * abort message otherwise. Every call adds a further row, even when the table already existed.
	 */
	static String createNO2Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		try
 		{
 			// tableName is concatenated into the statement, so it must be a valid SQL identifier.
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"dateString VARCHAR, cargoName VARCHAR, introText VARCHAR, tankConditions VARCHAR, " +
 					"observations VARCHAR, disclaimer1 VARCHAR, disclaimer2 VARCHAR, servedShip VARCHAR, servedTmnl VARCHAR, nodTitle VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();

 		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("dateString","");
		rowValues.put("cargoName","");
		rowValues.put("introText","");
		rowValues.put("tankConditions","");
		rowValues.put("observations","");
		rowValues.put("disclaimer1","");
		rowValues.put("disclaimer2","");
		rowValues.put("servedShip","");
		rowValues.put("servedTmnl","");
		rowValues.put("nodTitle","");
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);		
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}
	
//NOD	
	static String createNOD0Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		// Same pattern as createNO2Data. The seed row starts with toship "Yes", toterminal "No",
 		// loadDisch "Load" and unitsUsed "SI", and all other columns blank.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, toship VARCHAR, toterminal VARCHAR, loadDisch VARCHAR, introText VARCHAR, " +
 					"disclaimerText VARCHAR, kltrShipB4 VARCHAR, kltrShipAfter VARCHAR, kltrBL VARCHAR, " +
 			"bblShipB4 VARCHAR, bblShipAfter VARCHAR, bblBL VARCHAR, " +
 			"mtShipB4 VARCHAR, mtShipAfter VARCHAR, mtBL VARCHAR, unitsUsed VARCHAR, " +
 			"shipName VARCHAR, portName VARCHAR, dateString VARCHAR, cargoName VARCHAR);"; 	 			
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();
 		rowValues.put("toship","Yes");
 		rowValues.put("toterminal","No");
		rowValues.put("loadDisch","Load");
		rowValues.put("introText","");
		rowValues.put("disclaimerText","");
		rowValues.put("kltrShipB4","");
		rowValues.put("kltrShipAfter","");
		rowValues.put("kltrBL","");
		rowValues.put("bblShipB4","");
		rowValues.put("bblShipAfter","");
		rowValues.put("bblBL","");
		rowValues.put("mtShipB4","");
		rowValues.put("mtShipAfter","");
		rowValues.put("mtBL","");
		rowValues.put("unitsUsed","SI");
		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("dateString","");
		rowValues.put("cargoName","");
		
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);		
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}


 	static String createSO4Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		// Same pattern as createNO2Data, with sofTitle in place of nodTitle.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"dateString VARCHAR, cargoName VARCHAR, introText VARCHAR, tankConditions VARCHAR, " +
 					"observations VARCHAR, disclaimer1 VARCHAR, disclaimer2 VARCHAR, " +
 					"servedShip VARCHAR, servedTmnl VARCHAR, sofTitle VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();

 		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("dateString","");
		rowValues.put("cargoName","");
		rowValues.put("introText","");
		rowValues.put("tankConditions","");
		rowValues.put("observations","");
		rowValues.put("disclaimer1","");
		rowValues.put("disclaimer2","");
		rowValues.put("servedShip","");
		rowValues.put("servedTmnl","");
		rowValues.put("sofTitle","");
		
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);		
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}

 	
// SO
  	static String createSO0Data(Context context, SQLiteDatabase myDatabase, String tableName)
  	{		
 		// Same pattern as createNO2Data; each call appends one blank row.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"dateString VARCHAR, cargoName VARCHAR, introText VARCHAR, tankNumbers VARCHAR, " +
 					"tankCondition VARCHAR, observations VARCHAR, disclaimer1 VARCHAR, disclaimer2 VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();
 		rowValues.put("shipName","");
 		rowValues.put("portName","");
 		rowValues.put("dateString","");
 		rowValues.put("cargoName","");
 		rowValues.put("introText","");
 		rowValues.put("tankNumbers","");
 		rowValues.put("tankCondition","");
 		rowValues.put("observations","");
 		rowValues.put("disclaimer1","");
		rowValues.put("disclaimer2","");
		
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);	
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}
   	
    static String createSO3Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		// Same pattern as createNO2Data; each call appends one blank row.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"dateString VARCHAR, cargoName VARCHAR, introText VARCHAR, tankConditions VARCHAR, " +
 					"observations VARCHAR, disclaimer1 VARCHAR, disclaimer2 VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();
 		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("dateString","");
		rowValues.put("cargoName","");
		rowValues.put("introText","");
		rowValues.put("tankConditions","");
		rowValues.put("observations","");
		rowValues.put("disclaimer1","");
		rowValues.put("disclaimer2","");
		
 		
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);				
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}

// SO H2S
 	static String createSO1Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		// The seed row describes tank 1 of 1, so tankName and numberOfTanks agree from the start.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"cargoName VARCHAR, dateString VARCHAR, tankName VARCHAR, " +
 					"h2sPct VARCHAR, introText VARCHAR, disclaimer VARCHAR, " +
 					"numberOfTanks VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();

 		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("cargoName","");
		rowValues.put("dateString","");
		rowValues.put("tankName","1"); 	// Always begin with 1
		rowValues.put("h2sPct","");
		rowValues.put("introText","");
		rowValues.put("disclaimer","");
		rowValues.put("numberOfTanks","1");
		
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);				
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}
 	
// SO HC
 	static String createSO2Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		// The seed row describes tank 1 of 1, so tankName and numberOfTanks agree from the start.
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
 					"cargoName VARCHAR, dateString VARCHAR, tankName VARCHAR, " +
 					"hcPct VARCHAR, introText VARCHAR, disclaimer VARCHAR, " +
 					"numberOfTanks VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		ContentValues rowValues = new ContentValues();

 		rowValues.put("shipName","");
		rowValues.put("portName","");
		rowValues.put("cargoName","");
		rowValues.put("dateString","");
		rowValues.put("tankName","1");  // Always begin with 1
		rowValues.put("hcPct","");
		rowValues.put("introText","");
		rowValues.put("disclaimer","");
		rowValues.put("numberOfTanks","1");
		 	
 		String rowResult = "";
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);				
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}

 	/**
 	 * rowEntries needs at least 9 entries. Index 5 is skipped, so h2sPct is always stored blank. A
 	 * shorter list throws IndexOutOfBoundsException, which the catch below does not handle.
 	 */
 	static String addSO1Data(Context context, SQLiteDatabase myDatabase, String tableName,
 			ArrayList<String> rowEntries)
 	{		
  		ContentValues rowValues = new ContentValues();

 		rowValues.put("shipName",rowEntries.get(0));
		rowValues.put("portName",rowEntries.get(1));
		rowValues.put("cargoName",rowEntries.get(2));
		rowValues.put("dateString",rowEntries.get(3));
		rowValues.put("tankName",rowEntries.get(4));
		rowValues.put("h2sPct","");
		rowValues.put("introText",rowEntries.get(6));
		rowValues.put("disclaimer",rowEntries.get(7));
		rowValues.put("numberOfTanks",rowEntries.get(8));

 		String rowResult = null;
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);		
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}
 	
 	/**
 	 * rowEntries needs at least 9 entries. Index 5 is skipped, so hcPct is always stored blank. A
 	 * shorter list throws IndexOutOfBoundsException, which the catch below does not handle.
 	 */
 	static String addSO2Data(Context context, SQLiteDatabase myDatabase, String tableName,
 			ArrayList<String> rowEntries)
 	{		
  		ContentValues rowValues = new ContentValues();

  		rowValues.put("shipName",rowEntries.get(0));
		rowValues.put("portName",rowEntries.get(1));
		rowValues.put("cargoName",rowEntries.get(2));
		rowValues.put("dateString",rowEntries.get(3));
		rowValues.put("tankName",rowEntries.get(4));
		rowValues.put("hcPct","");
		rowValues.put("introText",rowEntries.get(6));
		rowValues.put("disclaimer",rowEntries.get(7));
		rowValues.put("numberOfTanks",rowEntries.get(8));
		 			 		
 		String rowResult = null;
 		try
 		{
 			myDatabase.insert(tableName, null, rowValues);			
 			rowResult = "0";
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			rowResult = e.getMessage();
 		}
 		return rowResult;
 	}
 	
  	/**
  	 * Expects the list in the shape returnVEFData returns. Index 0 holds seqNumber and is not
  	 * written; indices 1 to 13 are written. A list shorter than 14 raises
  	 * IndexOutOfBoundsException, which is caught below and gives false.
  	 */
  	static boolean updateVEFDataInTable(Context context, SQLiteDatabase myDatabase, String tableName,
   			ArrayList<String> rowEntries, String seqNumber)
   	{		
   		boolean doneOK = false;
  		ContentValues rowValues = new ContentValues();
 		try
 		{
  			rowValues.put("voyageNumber",rowEntries.get(1));
  			rowValues.put("cargoName",rowEntries.get(2));
  			rowValues.put("terminalPort",rowEntries.get(3));
  			rowValues.put("voyageDate",rowEntries.get(4));
  			rowValues.put("vesselTCV",rowEntries.get(5));
  			rowValues.put("obqROB",rowEntries.get(6));
  			rowValues.put("outturnOrBLTCV",rowEntries.get(7));
  			rowValues.put("qtyUnit",rowEntries.get(8));
  			rowValues.put("vesselName",rowEntries.get(9));
  			rowValues.put("currentCargo",rowEntries.get(10));
  			rowValues.put("portNow",rowEntries.get(11));
  			rowValues.put("currentDate",rowEntries.get(12));
  			rowValues.put("cargoOps",rowEntries.get(13));
  			
  			// With no database the values are still built, and the call reports true without
  			// writing anything.
  			if (myDatabase != null)
 			{
  				// True only when at least one row carries this seqNumber label. Every row with
  				// that label is updated.
  				if (myDatabase.update(tableName, rowValues, "seqNumber = ?",
  						new String[] {String.valueOf(seqNumber)}) >= 1)
  					doneOK = true;
 			}
 			else doneOK = true;
 		}
 		catch (Exception e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 			doneOK = false;
 		}
  		return doneOK;
  	}
 	
// Updates all VEF rows inside one transaction; 13 entries per row, rows matched by _id
  	static boolean updateAllVEFDataInTable(Context context, SQLiteDatabase myDatabase, String tableName,
    		ArrayList<String> rowEntries)
    {		
    	boolean doneOK = true;
    	try
    	{
    		myDatabase.beginTransaction();
    		int dataIndex = 0;
    		int ndx = 0;
    		// Integer division drops a trailing partial group. For example, 260 entries give 20
    		// rows, but 27 entries give 2 rows and the 27th entry is ignored. Offsets 0 to 12 map
    		// voyageNumber through cargoOps, and no seqNumber slot is expected, unlike the
    		// single-row update.
    		while (ndx < (rowEntries.size()/13))
    		{
    			ContentValues rowValues = new ContentValues();
    			dataIndex = ndx*13;
    			rowValues.put("voyageNumber",rowEntries.get(dataIndex));
    			rowValues.put("cargoName",rowEntries.get(dataIndex+1));
    			rowValues.put("terminalPort",rowEntries.get(dataIndex+2));
    			rowValues.put("voyageDate",rowEntries.get(dataIndex+3));
    			rowValues.put("vesselTCV",rowEntries.get(dataIndex+4));
    			rowValues.put("obqROB",rowEntries.get(dataIndex+5));
    			rowValues.put("outturnOrBLTCV",rowEntries.get(dataIndex+6));
    			rowValues.put("qtyUnit",rowEntries.get(dataIndex+7));
    			rowValues.put("vesselName",rowEntries.get(dataIndex+8));
    			rowValues.put("currentCargo",rowEntries.get(dataIndex+9));
    			rowValues.put("portNow",rowEntries.get(dataIndex+10));
    			rowValues.put("currentDate",rowEntries.get(dataIndex+11));
    			rowValues.put("cargoOps",rowEntries.get(dataIndex+12));
    			// Group ndx is written to the row with _id ndx+1, so group 0 goes to _id 1
    			// ("Last") and group 19 to _id 20. This only lines up when CreateVEFRecord seeded
    			// the 20 rows into an empty table.
    			String whereIndex = ndx+1+"";
    			if (myDatabase != null)
    			{            				
    				// The quoted id still matches the integer key, because SQLite converts the
    				// text literal through the column's integer affinity.
    				int rowsAffected = myDatabase.update(tableName, rowValues, COLUMN_ID+" =\'"+whereIndex+"\'", null); 
    				if (rowsAffected >= 1) doneOK = true;
    				else
    				{
    					doneOK = false;
    					// Ending the transaction without setTransactionSuccessful rolls back the
    					// groups already updated, so a missing row leaves the table as it was. The
    					// database is also closed here, so the caller must reopen it before
    					// further use.
    					myDatabase.endTransaction();
        				if (myDatabase.isOpen()) myDatabase.close();
    					return doneOK;
    				}
    			}			            			
    			ndx++;
    		}
     		// Reached only when every group matched a row, so all updates commit together.
     		myDatabase.setTransactionSuccessful();
            myDatabase.endTransaction();
    	}
    	catch (Exception e)
    	{
    		Log.w("CargosurveyorTools", e.getMessage());
    		doneOK = false;
    	}
    	return doneOK;
    }
  	
 	static String batchUpdateSO1Data(Context context, SQLiteDatabase myDatabase, String tableName,
			String tagName, String tagValue)
 	{		
		ContentValues rowValues = new ContentValues();
		rowValues.put(tagName,tagValue);
		
 		String rowResult = "0";
 		// With no database nothing is written and "0" is still returned.
 		if (myDatabase != null)
 		{
 			try
    	 	{
     			// Updates every row whose tagName column is not a single space. Rows holding NULL
     			// there are left alone, because a comparison with NULL is never true. tagName is
     			// spliced into the SQL, so it must be a column name of the table.
     			long numberRows = myDatabase.update(tableName, rowValues, tagName+"!= ' '", null);
     		
     			if (numberRows < 1) rowResult = "1";	// No rows updated
     			else rowResult = "0";
    	 	}
    	 	catch (SQLiteAbortException e)
    	 	{
    	 		Log.w("CargosurveyorTools", e.getMessage());
    	 		rowResult = e.getMessage();
    	 	}
     	}
 		return rowResult;
 	}
 	
 	static String batchUpdateSO2Data(Context context, SQLiteDatabase myDatabase, String tableName,
			String tagName, String tagValue)
	{		
		ContentValues rowValues = new ContentValues();
		rowValues.put(tagName,tagValue);
		
		String rowResult = "0";
		// With no database nothing is written and "0" is still returned.
		if (myDatabase != null)
		{
			try
	 		{
				// Same rule as the SO1 batch update: rows whose tagName column is NULL or a single
				// space are not changed.
				long numberRows = myDatabase.update(tableName, rowValues, tagName+"!= ' '", null);
			
				if (numberRows < 1) rowResult = "1";	// No rows updated
				else rowResult = "0";
	 		}
	 		catch (SQLiteAbortException e)
	 		{
	 			Log.w("CargosurveyorTools", e.getMessage());
	 			rowResult = e.getMessage();
	 		}
		}
		return rowResult;
	}

//********* VEF Routines

  static ArrayList<String> returnVEFData(Context context, SQLiteDatabase myDatabase, String tableName,
		  String seqNumber)
  {
		ContentValues rowValues;
		ArrayList<String> rowStringValues = null;
		
		rowStringValues = new ArrayList<String>();
    	// Pre-filled so the set calls below have 14 slots to write into. If the query throws, the
    	// caller gets 14 empty strings.
    	for (int ndx=0; ndx<14; ++ndx) rowStringValues.add(ndx, "");
 		
 		try
 		{
 			Cursor c = myDatabase.rawQuery("SELECT * FROM "+tableName+" WHERE seqNumber = ?",
 					new String[] {String.valueOf(seqNumber)});
 			rowValues = new ContentValues();
 			if  (c.moveToFirst()) 
 			{
 				do
 				{
 					// If several rows share the label, the last one read wins, since each call
 					// overwrites the same ContentValues.
 					DatabaseUtils.cursorRowToContentValues(c, rowValues);
 				} while (c.moveToNext());
 			}
   		       
 			c.close();
 			// If no row matched, rowValues is empty and every slot becomes null rather than "".
 			rowStringValues.set(0,(String) rowValues.get("seqNumber"));
 			rowStringValues.set(1,(String) rowValues.get("voyageNumber"));
 			rowStringValues.set(2,(String) rowValues.get("cargoName"));
 			rowStringValues.set(3,(String) rowValues.get("terminalPort"));
 			rowStringValues.set(4,(String) rowValues.get("voyageDate"));
 			rowStringValues.set(5,(String) rowValues.get("vesselTCV"));
 			rowStringValues.set(6,(String) rowValues.get("obqROB"));
 			rowStringValues.set(7,(String) rowValues.get("outturnOrBLTCV"));
 			rowStringValues.set(8,(String) rowValues.get("qtyUnit"));
 			rowStringValues.set(9,(String) rowValues.get("vesselName"));
 			rowStringValues.set(10,(String) rowValues.get("currentCargo"));
 			rowStringValues.set(11,(String) rowValues.get("portNow"));	
 			rowStringValues.set(12,(String) rowValues.get("currentDate"));
 			rowStringValues.set(13,(String) rowValues.get("cargoOps"));
 		}
 		catch (Exception e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 		}
 		return rowStringValues;
  }

  static ArrayList<String> returnAllVEFData(Context context, SQLiteDatabase myDatabase, String tableName)
  {
		ContentValues rowValues;
		ArrayList<String> rowStringValues = null;
		
		rowStringValues = new ArrayList<String>();
		try
	 	{
			// The transaction is never marked successful, but it wraps only reads, so ending it
			// discards nothing.
			myDatabase.beginTransaction();
			int rowCursor = 0;
			// Reads _id 1 to 20, the rows CreateVEFRecord seeds, with one query per row.
			while (rowCursor < 20)
			{
				rowValues = new ContentValues();
				int ndx = rowCursor+1;
				Cursor c = myDatabase.rawQuery("SELECT * FROM "+tableName+
						" WHERE "+COLUMN_ID+" = \'"+String.format(Locale.getDefault(),"%d",ndx)+"\'", null);
				if  (c.moveToFirst()) 
				{
					do
					{
						DatabaseUtils.cursorRowToContentValues(c, rowValues);
					} while (c.moveToNext());
				}
				c.close();
// Add 14 entries for each record, one per column of the table
				rowStringValues.add(rowCursor*14, (String) rowValues.get("seqNumber"));
				rowStringValues.add(rowCursor*14+1, (String) rowValues.get("voyageNumber"));
				rowStringValues.add(rowCursor*14+2, (String) rowValues.get("cargoName"));
				rowStringValues.add(rowCursor*14+3, (String) rowValues.get("terminalPort"));
				rowStringValues.add(rowCursor*14+4, (String) rowValues.get("voyageDate"));
				rowStringValues.add(rowCursor*14+5, (String) rowValues.get("vesselTCV"));
				rowStringValues.add(rowCursor*14+6, (String) rowValues.get("obqROB"));
				rowStringValues.add(rowCursor*14+7, (String) rowValues.get("outturnOrBLTCV"));
				rowStringValues.add(rowCursor*14+8, (String) rowValues.get("qtyUnit"));
				rowStringValues.add(rowCursor*14+9, (String) rowValues.get("vesselName"));
				rowStringValues.add(rowCursor*14+10, (String) rowValues.get("currentCargo"));
				rowStringValues.add(rowCursor*14+11, (String) rowValues.get("portNow"));	
				rowStringValues.add(rowCursor*14+12, (String) rowValues.get("currentDate"));
				rowStringValues.add(rowCursor*14+13, (String) rowValues.get("cargoOps"));
				
				++rowCursor;
			}
    		myDatabase.endTransaction();
	 	}
	 	catch (Exception e)
	 	{
	 		Log.w("CargosurveyorTools", e.getMessage());
	 	}
	    return rowStringValues;
  }

 	/**
 	 * Returns "0" once all 20 rows are inserted, or the first abort message, leaving the rows
 	 * before it in place.
 	 */
 	static String CreateVEFRecord(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		try
 		{
 			String dbCriteria = "create table if not exists "+tableName+"("+COLUMN_ID+
 					" integer primary key autoincrement not null, seqNumber VARCHAR, voyageNumber VARCHAR, " +
 					"cargoName VARCHAR, terminalPort VARCHAR, voyageDate VARCHAR, " +
 					"vesselTCV VARCHAR, obqROB VARCHAR, outturnOrBLTCV VARCHAR, " +
 		"qtyUnit VARCHAR, vesselName VARCHAR, currentCargo VARCHAR, portNow VARCHAR, " +
 		"currentDate VARCHAR, cargoOps VARCHAR);";
 			myDatabase.execSQL(dbCriteria);					
 		}
 		catch (SQLiteAbortException e)
 		{
 			Log.w("CargosurveyorTools", e.getMessage());
 	        return e.getMessage();
 		}
 		
 		String[] seqNumbers = new String[20];
 		seqNumbers[0] = "Last";
 		seqNumbers[1] = "2nd";
 		seqNumbers[2] = "3rd";
 		seqNumbers[3] = "4th";
 		seqNumbers[4] = "5th";
 		seqNumbers[5] = "6th";
 		seqNumbers[6] = "7th";
 		seqNumbers[7] = "8th";
 		seqNumbers[8] = "9th";
 		seqNumbers[9] = "10th";
 		seqNumbers[10] = "11th";
 		seqNumbers[11] = "12th";
 		seqNumbers[12] = "13th";
 		seqNumbers[13] = "14th";
 		seqNumbers[14] = "15th";
 		seqNumbers[15] = "16th";
 		seqNumbers[16] = "17th";
 		seqNumbers[17] = "18th";
 		seqNumbers[18] = "19th";
 		seqNumbers[19] = "20th";
 		// Rows are inserted in label order so the autoincrement keys 1 to 20 line up with "Last",
 		// "2nd" through "20th". The _id-based VEF reads and writes depend on this. A second call
 		// appends another 20 rows with higher keys, because the table is only created when
 		// missing.
 		for (int vefIndex = 1; vefIndex <= 20; vefIndex++)
 		{
 			ContentValues rowValues = new ContentValues();
 			rowValues.put("seqNumber",seqNumbers[vefIndex-1]);
 			rowValues.put("voyageNumber","");
 			rowValues.put("cargoName","");
 			rowValues.put("terminalPort","");
 			rowValues.put("voyageDate","");
 			rowValues.put("vesselTCV","");
 			rowValues.put("obqROB","");
 			rowValues.put("outturnOrBLTCV","");
 			rowValues.put("qtyUnit","");
 			rowValues.put("vesselName","");
 			rowValues.put("currentCargo","");
 			rowValues.put("portNow","");
 			rowValues.put("currentDate","");
 			// Every seeded row starts with cargoOps "1"; all other data columns are blank.
 			rowValues.put("cargoOps","1");
 		
 			try 
 			{
 				// The label passed as nullColumnHack matters only for an empty ContentValues,
 				// which never occurs here.
 				myDatabase.insert(tableName, seqNumbers[vefIndex-1], rowValues);
 			}
 			catch (SQLiteAbortException e)
 			{
 				Log.w("CargosurveyorTools", e.getMessage());
 				return e.getMessage();
 			}
 		}
 		return "0";
 	}
 	
}
