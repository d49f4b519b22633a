package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class ShipDataInterface {

 //Column titles for time sheet table
    private static String COLUMN_ID = "_id";
    private static String COLUMN_EVENT = "event";
    private static String COLUMN_DATETIME = "datetime";

    //Column titles for bunker table
    private static String COLUMN_TANKLABEL = "tankLabel";

    //Writes a CHXEntry held in "list" (indexed 0 to 31) to the row of "table" with the given "id" in the SQLite "db".
    // Returns true when no db is given or at least one row was updated
    static boolean updateCHXData(Context context, SQLiteDatabase db, String table, ArrayList<String>list, int id){
        // The list needs at least 32 entries in the same index order as addCHXData and
        // returnCHXData; a shorter list throws inside the try and returns false.
        boolean updateResult;
        ContentValues values = new ContentValues();
        try {
            values.put("shipName",list.get(0));
            values.put("portName",list.get(1));
            values.put("cargoName",list.get(2));
            values.put("dateString",list.get(3));
            values.put("timeString",list.get(4));

            values.put("tankName",list.get(5));
            values.put("cargoToLoad",list.get(6));
            values.put("lastCargo",list.get(7));
            values.put("secondLast",list.get(8));
            values.put("thirdLast",list.get(9));
            values.put("coatedTankYNo",list.get(10));
            values.put("gasfreeTankYNo",list.get(11));
            values.put("tankCleanMethod",list.get(12));
            values.put("cowDetails1",list.get(13));
            values.put("cowDetails2",list.get(14));
            values.put("cowDetails3",list.get(15));
            values.put("IGInOperationYNo",list.get(16));
            values.put("IGVapLocksFittedYNo",list.get(17));
            values.put("IGReleasedForInspYNo",list.get(18));
            values.put("remarks1",list.get(19));
            values.put("remarks2",list.get(20));
            values.put("disclaimer",list.get(21));
            values.put("numberOfTanks",list.get(22));
            values.put("cmA",list.get(23));
            values.put("cmB",list.get(24));
            values.put("cmC",list.get(25));
            values.put("cmD",list.get(26));
            values.put("cmE",list.get(27));
            values.put("cmF",list.get(28));
            values.put("cmG",list.get(29));
            values.put("cmH",list.get(30));
            values.put("cmX",list.get(31));

            if (db != null) {
                updateResult = db.update(table, values, "_id ='" + id + "'", null) >= 1;
            } else updateResult = true;
        } catch(Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
            updateResult = false;
        }
        return updateResult;
    }

    /**
     * Every row with a positive _id is returned in the order the query yields them; on an
     * exception the names read so far are returned.
     */
    static ArrayList<String> getCHXTankNames(Context context, SQLiteDatabase db, String table, String columnName){
        ArrayList<String> returnList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT tankName FROM " + table + " WHERE _id > 0", null);
            if (cursor.moveToFirst())
            {
                while (cursor.isAfterLast() == false)
                {
                    returnList.add(cursor.getString(cursor.getColumnIndex("tankName")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch(Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return returnList;
    }
    static ArrayList<String> returnCHXData(Context context, SQLiteDatabase db, String table, int id){
        ArrayList<String> list = new ArrayList<>();
        // Pre-filled with 32 blanks so that an exception before the copy, such as a table that
        // does not exist, still returns 32 entries. When no row matches, no exception occurs and
        // every entry becomes null instead.
        for (int i = 0; i < 32; i++){
            list.add("");
        }
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table+ " WHERE _id = '" + id + "'", null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                } while (cursor.moveToNext());
            }
            cursor.close();
            list.set(0,(String) values.get("shipName"));
            list.set(1,(String) values.get("portName"));
            list.set(2,(String) values.get("cargoName"));
            list.set(3,(String) values.get("dateString"));
            list.set(4,(String) values.get("timeString"));

            list.set(5,(String) values.get("tankName"));
            list.set(6,(String) values.get("cargoToLoad"));
            list.set(7,(String) values.get("lastCargo"));
            list.set(8,(String) values.get("secondLast"));
            list.set(9,(String) values.get("thirdLast"));
            list.set(10,(String) values.get("coatedTankYNo"));
            list.set(11,(String) values.get("gasfreeTankYNo"));
            list.set(12,(String) values.get("tankCleanMethod"));
            list.set(13,(String) values.get("cowDetails1"));
            list.set(14,(String) values.get("cowDetails2"));
            list.set(15,(String) values.get("cowDetails3"));
            list.set(16,(String) values.get("IGInOperationYNo"));
            list.set(17,(String) values.get("IGVapLocksFittedYNo"));
            list.set(18,(String) values.get("IGReleasedForInspYNo"));
            list.set(19,(String) values.get("remarks1"));
            list.set(20,(String) values.get("remarks2"));
            list.set(21,(String) values.get("disclaimer"));
            list.set(22,(String) values.get("numberOfTanks"));
            list.set(23,(String) values.get("cmA"));
            list.set(24,(String) values.get("cmB"));
            list.set(25,(String) values.get("cmC"));
            list.set(26,(String) values.get("cmD"));
            list.set(27,(String) values.get("cmE"));
            list.set(28,(String) values.get("cmF"));
            list.set(29,(String) values.get("cmG"));
            list.set(30,(String) values.get("cmH"));
            list.set(31,(String) values.get("cmX"));

        } catch(Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return list;
    }
    //Overwrite column "row" with textContent in all CHX table rows where that column is not a single space
    static String batchUpdateCHXData(Context context, SQLiteDatabase db, String table, String row, String textContent){
        // Returns "0" when at least one row changed or db is null, "1" when none did, or the abort
        // message. Only SQLiteAbortException is caught here, so other exceptions reach the caller.
        String result = "0"; // No problem detected (yet)
        ContentValues values = new ContentValues();
        values.put(row, textContent);
        try{
            if (db!=null){
                // Rows whose column is NULL are left unchanged as well, because NULL != ' ' yields
                // NULL rather than true in SQL.
                int count = db.update(table, values,
                        row + "!= ' '", null); if(count<1) result="1"; // min of one record should have been affected
            } else result = "0"; // no problem detected
        } catch(SQLiteAbortException e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = e.getMessage(); // Aborted, Exception occurred
        }
        return result;
    }
    //Add CHX table row to table "table" with data from parameter "list", where list is in a predetermined order with indices corresponding to values 0 to 31.
    static String addCHXData(Context context,SQLiteDatabase db, String table, ArrayList<String>list){
        // The list is read outside any try, so fewer than 32 entries throws
        // IndexOutOfBoundsException to the caller.
        ContentValues values = new ContentValues();
        values.put("shipName",list.get(0));
        values.put("portName",list.get(1));
        values.put("cargoName",list.get(2));
        values.put("dateString",list.get(3));
        values.put("timeString",list.get(4));

        values.put("tankName",list.get(5));
        values.put("cargoToLoad",list.get(6));
        values.put("lastCargo",list.get(7));
        values.put("secondLast",list.get(8));
        values.put("thirdLast",list.get(9));
        values.put("coatedTankYNo",list.get(10));
        values.put("gasfreeTankYNo",list.get(11));
        values.put("tankCleanMethod",list.get(12));
        values.put("cowDetails1",list.get(13));
        values.put("cowDetails2",list.get(14));
        values.put("cowDetails3",list.get(15));
        values.put("IGInOperationYNo",list.get(16));
        values.put("IGVapLocksFittedYNo",list.get(17));
        values.put("IGReleasedForInspYNo",list.get(18));
        values.put("remarks1",list.get(19));
        values.put("remarks2",list.get(20));
        values.put("disclaimer",list.get(21));
        values.put("numberOfTanks",list.get(22));
        values.put("cmA",list.get(23));
        values.put("cmB",list.get(24));
        values.put("cmC",list.get(25));
        values.put("cmD",list.get(26));
        values.put("cmE",list.get(27));
        values.put("cmF",list.get(28));
        values.put("cmG",list.get(29));
        values.put("cmH",list.get(30));
        values.put("cmX",list.get(31));
        String result;
        try {
            // insert reports most failures by returning -1 rather than throwing, so "0" means only
            // that no SQLiteAbortException reached this point.
            db.insert(table, null, values);
            result = "0"; //no problem detected
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = e.getMessage();
        }
        return result;
    }

    //Create pump-o-meter table if needed and fill it with 100 empty rows when it holds fewer than 99
    static int createPLXData(Context context, SQLiteDatabase sailDrone, String table){
        int result;
        String createSTR = "create table if not exists " + table + "(_id integer primary key autoincrement not null, datetime VARCHAR, rpm1 VARCHAR, px1 VARCHAR, rpm2 VARCHAR, px2 VARCHAR, rpm3 VARCHAR, px3 VARCHAR, m1px VARCHAR, m2px VARCHAR, m3px VARCHAR, dischRate VARCHAR, notes VARCHAR, ship VARCHAR, port VARCHAR, dateStr VARCHAR, cargo VARCHAR, rateUnit VARCHAR);";
        sailDrone.execSQL(createSTR);
        long count;
        String countQuery = "SELECT COUNT(*) FROM " + table;
        SQLiteStatement statement = sailDrone.compileStatement(countQuery);
        count = statement.simpleQueryForLong();

        // A table with 99 or more rows is left as it is; one with fewer gets 100 more appended. An
        // empty table ends with ids 1 to 100, and one holding 50 rows ends with 150.
        if (count < 99 ) { // initialise pump-o-meter data table = 100 records
            // One ContentValues serves every row; each put replaces the previous value for that
            // key, so every inserted row gets the same blank fields and the same rate unit.
            ContentValues values = new ContentValues();
            for (int i = 1; i < 101; i++) {
                try {
                    values.put("datetime", "");
                    values.put("rpm1", "");
                    values.put("px1", "");
                    values.put("rpm2", "");
                    values.put("px2", "");
                    values.put("rpm3", "");
                    values.put("px3", "");
                    values.put("m1px", "");
                    values.put("m2px", "");
                    values.put("m3px", "");
                    values.put("dischRate", "");
                    values.put("notes", "");
                    values.put("ship", "");
                    values.put("port", "");
                    values.put("dateStr", "");
                    values.put("cargo", "");
                    values.put("rateUnit", "M³/hr");

                    sailDrone.insert(table, null, values);
                } catch (Exception e) {
                    Log.w("CargosurveyorTools",e.getMessage());
                    // No transaction wraps the inserts, so rows inserted before a failure stay in
                    // the table.
                    return 1;
                }
            }
        } result = 0;
        return result;
    }

    // update Pump-O-Meter data from an ArrayList of 17 values at the row with the given id. Returns true when no db is given or at least one row was updated
    static boolean updatePLXData(Context context, SQLiteDatabase sailDrone, String table, ArrayList<String> list, int id) {
        // Index order must match returnPLXData and updateAllPLXDataInTable; fewer than 17 entries
        // throws inside the try and returns false.
        boolean result;
        ContentValues values = new ContentValues();
        try {
            values.put("datetime", list.get(0)); // starts at 0
            values.put("rpm1", list.get(1));
            values.put("px1", list.get(2));
            values.put("rpm2", list.get(3));
            values.put("px2", list.get(4));
            values.put("rpm3", list.get(5));
            values.put("px3", list.get(6));
            values.put("m1px", list.get(7));
            values.put("m2px", list.get(8));
            values.put("m3px", list.get(9));
            values.put("dischRate", list.get(10));
            values.put("notes", list.get(11));
            values.put("ship", list.get(12));
            values.put("port", list.get(13));
            values.put("dateStr", list.get(14));
            values.put("cargo", list.get(15));
            values.put("rateUnit", list.get(16));

            if (sailDrone != null) {
                result = sailDrone.update(table, values, "_id ='" + id + "'", null) >= 1;
            } else result = true;
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        }
        return result;
    }

    // Overwrite all data in table with data in list. To initialise, or nullify, generate list from a series of strings all with 0 length i.e. ""
    static boolean updateAllPLXDataInTable(Context context, SQLiteDatabase sailDrone, String table, ArrayList<String> list) {
        // All updates run in one transaction, so an exception part way rolls every row back. A row
        // id with no match only sets the result to false, and the other rows are still committed.
        // Entries past the last full group of 17 are ignored, so 1700 and 1710 entries both update
        // rows 1 to 100.
        boolean result = false;
        ContentValues values = new ContentValues();
        try {
            int listSize = list.size();
            sailDrone.beginTransaction();
            result = true;
            for (int i = 1; i <= listSize/17; i = i + 1) { // i represents the row; each row takes 17 consecutive list entries
                int offSet = (i - 1) * 17;
                values.put("datetime", list.get(offSet));
                values.put("rpm1", list.get(offSet + 1));
                values.put("px1", list.get(offSet + 2));
                values.put("rpm2", list.get(offSet + 3));
                values.put("px2", list.get(offSet + 4));
                values.put("rpm3", list.get(offSet + 5));
                values.put("px3", list.get(offSet + 6));
                values.put("m1px", list.get(offSet + 7));
                values.put("m2px", list.get(offSet + 8));
                values.put("m3px", list.get(offSet + 9));
                values.put("dischRate", list.get(offSet + 10));
                values.put("notes", list.get(offSet + 11));
                values.put("ship", list.get(offSet + 12));
                values.put("port", list.get(offSet + 13));
                values.put("dateStr", list.get(offSet + 14));
                values.put("cargo", list.get(offSet + 15));
                values.put("rateUnit", list.get(offSet + 16));

                // Row k of the list goes to _id k, which matches the ids 1 to 100 that
                // createPLXData gives a fresh table. The quoted id still matches the integer key,
                // because SQLite applies the column's integer affinity to the text literal before
                // comparing.
                if (!(sailDrone.update(table, values, "_id ='" + i + "'", null) >= 1)) {
                    result = false;
                }
            }

            sailDrone.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());

            result = false;

        } finally {
            sailDrone.endTransaction();
        }
        return result;
    }

    // Fetch record in table and return in "list". If no record is found the list holds nulls
    static ArrayList<String> returnPLXData(Context context, SQLiteDatabase sailDrone, String table, int id) {
        // Filled with add, so on an exception the list holds only the entries added before it.
        ArrayList<String> list = new ArrayList<>();

        try {
            Cursor cursor = sailDrone.rawQuery("SELECT * FROM " + table + " WHERE _id = '" + id + "'", null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                } while (cursor.moveToNext());
            }
            cursor.close();

            list.add(0, (String) values.get("datetime"));
            list.add(1, (String) values.get("rpm1"));
            list.add(2, (String) values.get("px1"));
            list.add(3, (String) values.get("rpm2"));
            list.add(4, (String) values.get("px2"));
            list.add(5, (String) values.get("rpm3"));
            list.add(6, (String) values.get("px3"));
            list.add(7, (String) values.get("m1px"));
            list.add(8, (String) values.get("m2px"));
            list.add(9, (String) values.get("m3px"));
            list.add(10, (String) values.get("dischRate"));
            list.add(11, (String) values.get("notes"));
            list.add(12, (String) values.get("ship"));
            list.add(13, (String) values.get("port"));
            list.add(14, (String) values.get("dateStr"));
            list.add(15, (String) values.get("cargo"));
            list.add(16, (String) values.get("rateUnit"));


        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return list;
    }
    //Initialises time sheet table with 96 rows, the first ones named after the default events below
    static int CreateTimeSheet(Context context, SQLiteDatabase sailDrone, String table){
        int result;
        // The array order fixes each event's row id, so inserting or removing a name shifts the
        // ids of every later event.
        String [] timeSheetStrings = new String[]{"End Of Passage", "Dropped Anchor", "NOR tendered", "NOR accepted", "Pilot/Mooring Master On Board", "Anchor Aweigh", "First Line", "All Fast", "Surveyor On Board", "Start Connecting", "Hoses/Arms Connected", "Start TankInspection", "Completed TankInspection", "Calculations completed", "Start Sampling", "completed Sampling", "Key Meeting completed", "Awaiting shore readiness", "Awaiting analysis result", "Start Discharging", "Commenced line fill check", "Line fill check completed", "Commenced line displacement", "Line displacement completed", "Start Loading", "Start Intern Stripping", "Resume Discharging", "Completed Discharging", "Resume Loading", "Completed Loading", "Start Disconnecting", "Hoses/Arms Disconnected", "Start Final TankInspection", "Completed Final TankInspection", "Documents Completed", "Start Unmooring", "Cast Off" };
        String createSTR = "create table if not exists " + table + "("+COLUMN_ID+" integer primary key autoincrement not null, "+COLUMN_EVENT+" VARCHAR, "+COLUMN_DATETIME+" VARCHAR);";

        try {
            sailDrone.execSQL(createSTR);

            ContentValues values = new ContentValues();
            long numberOfEvents = timeSheetStrings.length;
            // No row count is checked here, so each call appends another 96 rows. On a fresh table
            // the 37 named events take ids 1 to 37 in array order, and ids 38 to 96 are blank;
            // updateAllTimeSheetDataInTable addresses rows by these ids.
            for (int l = 0; l < 96; l++) {
                if (l < numberOfEvents) {
                    values.put(COLUMN_DATETIME, "");
                    values.put(COLUMN_EVENT, timeSheetStrings[l]);
                    sailDrone.insert(table, null, values);
                } else if (l >= numberOfEvents) {
                    values.put(COLUMN_DATETIME, "");
                    values.put(COLUMN_EVENT, "");
                    sailDrone.insert(table, null, values);
                }
            }
            result = 0; //created Successfully
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            // Rows inserted before the exception remain in the table.
            result = 1;
        }
        return result;
    }


    // Update the row with _id = "id" from "list", where 0 = COLUMN_EVENT value and 1 = COLUMN_DATETIME value. Returns true when no db is given or at least one row was updated
    static boolean updateTimeSheetDataInTable(Context context, SQLiteDatabase sailDrone, String table, ArrayList<String> list, String id) {
        // Needs at least two list entries; a shorter list throws inside the try and returns false.
        boolean result;
        ContentValues values = new ContentValues();
        try {
            values.put(COLUMN_EVENT, list.get(0)); // starts at 0
            values.put(COLUMN_DATETIME, list.get(1));

            if (sailDrone != null) {
                result = sailDrone.update(table, values, "_id ='" + id + "'", null) >= 1;
            } else result = true;
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        }
        return result;
    }

    // Update all data in the timeSheetTable
    static boolean updateAllTimeSheetDataInTable(Context context, SQLiteDatabase sailDrone, String table, ArrayList<String> list) {
        // Pairs here run datetime first, then event, the reverse of updateTimeSheetDataInTable.
        // All updates share one transaction, so an exception rolls them all back; 192 entries
        // update rows 1 to 96.
        boolean result;
        ContentValues values = new ContentValues();
        try {
            int listSize = list.size();
            sailDrone.beginTransaction();
            result = true;
            for (int i = 1; i <= listSize/2; i = i + 1) { // i represents the row; each row takes 2 consecutive list entries (datetime, then event)
                int offSet = (i - 1) * 2;
                values.put(COLUMN_EVENT, list.get(offSet+1));
                values.put(COLUMN_DATETIME, list.get(offSet));
                if (!(sailDrone.update(table, values, "_id ='" + i + "'", null) >= 1)) {
                    result = false;
                }
            }
            sailDrone.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        } finally {
            sailDrone.endTransaction();
        }
        return result;
    }

    // Fetch all records in timeSheetTable as strings "event,datetime", or "..." where the event is empty
    static ArrayList<String> returnTimeSheetData(Context context, SQLiteDatabase sailDrone, String table){
        // Both column lists come from separate full-table reads and are paired by position. A null
        // event throws on equals, which is caught, so only the rows built up to that point are
        // returned. An event "All Fast" with an empty datetime gives "All Fast,".
        ArrayList<String> returnList = new ArrayList<>();
        ArrayList<String> events;
        ArrayList<String> dateTimes;
        try{
            events = returnTimeSheetDataByColumn(context,sailDrone, table,1);
            dateTimes = returnTimeSheetDataByColumn(context,sailDrone, table, 2);
            for (int a = 0; a < events.size(); a++) {
                if (!events.get(a).equals("")) {
                    returnList.add(events.get(a) + "," + dateTimes.get(a));
                }
                else
                    returnList.add("...");
            }
        } catch (Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return returnList;
    }

    // Fetch certain columns in timeSheetTable as ArrayList<String> (1 = event, 2 = datetime)
    static ArrayList<String> returnTimeSheetDataByColumn(Context context, SQLiteDatabase sailDrone, String table, int columnNumber) {
        // Values are read by column name, not position. Any columnNumber other than 1 or 2 gives
        // an empty list, and on an exception the rows read so far are returned.
        ArrayList<String> list = new ArrayList<>();
        try {
            Cursor cursor = sailDrone.rawQuery("SELECT * FROM " + table, null);
            ContentValues values = new ContentValues();

            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    if (columnNumber == 1) {
                        list.add((String) values.get(COLUMN_EVENT));
                    } else if (columnNumber == 2) {
                        list.add((String) values.get(COLUMN_DATETIME));
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
        }
            return
                    list;
    }

    // fetch single entry event name and datetime. ArrayList list should have exactly two string elements
    static ArrayList<String>returnTimeSheetDataSingleEntry(Context context, SQLiteDatabase sailDrone, String table, int id) {
        // Returns an empty list when no row has that id, and event then datetime when one does.
        ArrayList<String> list = new ArrayList<>();
        String idStr = String.format(Locale.getDefault(),"%d",id);
        try {
            Cursor cursor = sailDrone.rawQuery("SELECT * FROM " + table + " WHERE _id ='"+idStr+"'", null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    list.add((String) values.get(COLUMN_EVENT));
                    list.add((String) values.get(COLUMN_DATETIME));
                    } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return list;
    }

    static ArrayList<String> getBunkerTankNames(Context context, SQLiteDatabase sailDrone, String table, int from, int to){
        ArrayList<String> list = new ArrayList<>();
        ContentValues values;
        Cursor cursor;
        // Slots not reached keep "0". Row from + k goes to slot k, and ids from up to to - 1 are
        // read, so from = 11, to = 21 fills slots 0 to 9 from rows 11 to 20. A range longer than
        // 10 throws once the slots run out; the exception is caught and the slots filled so far
        // are returned.
        for (int i = 0; i<10; i++) list.add(i,"0");
        try{
            values = new ContentValues();
            // range query over the tank rows; its result is not used
            cursor = sailDrone.rawQuery("SELECT " + COLUMN_TANKLABEL + " FROM " + table + " WHERE _id > " + String.format(Locale.getDefault(), "%d",from - 1) + " AND _id < " + String.format(Locale.getDefault(),"%d",to+1),null);
            cursor.close();
            for(int i = from; i<(to); i++){
                cursor = sailDrone.rawQuery("SELECT " + COLUMN_TANKLABEL + " FROM " + table + " where _id= "+i,null);
                if (cursor.moveToFirst())
                    do {
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                    }while (cursor.moveToNext());
                cursor.close();
                list.set(i - from, (String) values.get(COLUMN_TANKLABEL));
            }
        } catch(Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return list;
    }

    /**
     * Resets the listed fields to blank, except B4OrAfter, densUnit and tempUnit, which get
     * "Before", "d15" and "deg C". Fields not listed keep whatever they held.
     */
    private static void initialiseForm35(Form35Class form35){
        {
            // set the default values of a form35 instance
            form35.alphaUnit = "";
            form35.avTemp = "";
            form35.B4OrAfter = "Before";
            form35.bBls = "";
            form35.cargoName = "";
            form35.CargoType = "";
            form35.cargoName = "";
            form35.consumptionAnchor = "";
            form35.consumptionPort = "";
            form35.consumptionSea = "";
            form35.dateSailed = "";
            form35.dateString = "";
            form35.dEnsity = "";
            form35.densUnit = "d15";
            form35.f35Filename = "";
            form35.fixedAlpha = "";
            form35.gallons = "";
            form35.gOV = "";
            form35.gRADE = "";
            form35.gSV = "";
            form35.idString = "";
            form35.lastPort = "";
            form35.lTons = "";
            form35.mTAir = "";
            form35.mTVac = "";
            form35.numberOfTanks = "";
            form35.portName = "";
            form35.robDOOnSailing = "";
            form35.robFOOnSailing = "";
            form35.shipName = "";
            form35.tankNo = "";
            form35.tankUllage = "";
            form35.tempUnit = "deg C";
            form35.timeString = "";
            form35.tonnesUnit = "";
            form35.tkTemp1 = "";
            form35.ullInnage = "";
            form35.vCF = "";
            form35.volUnit = "";
        }

    }

}
