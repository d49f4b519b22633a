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

/**
 * Static helpers that create and fill SQLite tables for tank ullage data and the single-row
 * transfer report. Status is returned as 0 for success and 1 for failure unless noted.
 */
public class ShipDataInterface {


    private static String COLUMN_ID = "_id";
    private static String COLUMN_DATESTRING = "date";
    private static String COLUMN_TIMESTRING = "time";
    private static String COLUMN_DATETIME = "datetime";
    private static String COLUMN_EVENT = "event";

    private static String COLUMN_SHIPNAME = "shipName";
    private static String COLUMN_PORTNAME = "portName";
    private static String COLUMN_DATESAILED = "dateSailed";
    private static String COLUMN_LASTPORT = "lastPort";
    private static String COLUMN_CONS_SEA = "conSea";
    private static String COLUMN_CONS_ANCHOR = "conAnchor";
    private static String COLUMN_CONS_PORT = "conPort";
    private static String COLUMN_ROBFOSAILED = "robFOSailed";
    private static String COLUMN_ROBDOSAILED = "robDOSailed";
    private static String COLUMN_B4AFTER = "b4After";

    private static String COLUMN_CARGONAME = "cargoName";

    private static String COLUMN_CARGOTYPE = "cargoType";
    private static String COLUMN_GRADE = "gRADE";
    private static String COLUMN_NUMBEROFTANKS = "numberOfTanks";
    private static String COLUMN_TANKNUMBER = "tankNo";
    private static String COLUMN_DATE = "dbDate";
    private static String COLUMN_TANKULLAGE = "tankUllage";
    private static String COLUMN_TANKTEMP1 = "tkTemp1";
    private static String COLUMN_TANKTEMP2 = "tkTemp2";
    private static String COLUMN_TANKTEMP3 = "tkTemp3";
    private static String COLUMN_TANKTEMP = "avTemp";
    private static String COLUMN_TANKGOV = "gOV";
    private static String COLUMN_TANKGSV = "gSV";
    private static String COLUMN_TANKDENSITY = "dEnsity";
    private static String COLUMN_AT_TEMP = "tempForDens"; //Density at what temp
    private static String COLUMN_TANKVCF = "vCF";
    private static String COLUMN_TANKMTAIR = "mTAir";
    private static String COLUMN_TANKMTVAC = "mTVac";
    private static String COLUMN_TANKLT = "lTons";
    private static String COLUMN_TANKBBLS = "bBls";

    private static String COLUMN_DENSUNIT = "densUnit"; //these are the units of each of these individual items
    private static String COLUMN_TEMPUNIT = "tempUnit";
    private static String COLUMN_VOLUNIT = "volUnit";
    private static String COLUMN_TONNESUNIT = "tonnesUnit";
    private static String COLUMN_DISTUNIT = "distUnit";

    private static String COLUMN_TANKLABEL = "tankLabel";
    private static String COLUMN_WATERDIP = "waterDip";
    private static String COLUMN_ALFA = "aLpha";
    private static String COLUMN_ALFAUNIT = "alphaUnit";
    private static String COLUMN_ULLINN = "ullInnage";
    private static String COLUMN_ULL_INN = "ullInnage";

    /**
     * Creates TABLE_NAME and seeds one row per tank, with "Products" and "Ullage" as the only
     * non-empty defaults. Returns 0 when done or when enough rows exist, and 1 if the insert step
     * throws.
     */
    static int CreateTableTemplate(Context context, SQLiteDatabase mydatabase, String [] tankNumbers, String m_TankCount, String TABLE_NAME) {

        // Every reading is stored as text, and SQLite fills dbDate with the current UTC time on
        // insert. TABLE_NAME goes into the SQL unquoted, so it must be a plain SQLite identifier.
        String CREATE_TABLE =
                "create table if not exists "+TABLE_NAME
                +"("+COLUMN_ID+" integer primary key autoincrement not null, "
                +COLUMN_DATE+" DATETIME DEFAULT CURRENT_TIMESTAMP, "
                +COLUMN_CARGOTYPE+" VARCHAR, "
                +COLUMN_GRADE+" VARCHAR, "
                +COLUMN_NUMBEROFTANKS+" VARCHAR, "
                +COLUMN_TANKNUMBER+" VARCHAR, "
                +COLUMN_TANKULLAGE+ " VARCHAR, "
                +COLUMN_WATERDIP+" VARCHAR, "
                +COLUMN_TANKTEMP1+" VARCHAR, "
                +COLUMN_TANKTEMP2+" VARCHAR, "
                +COLUMN_TANKTEMP3+" VARCHAR, "
                +COLUMN_TANKTEMP+" VARCHAR, "
                +COLUMN_TANKGOV+" VARCHAR, "
                +COLUMN_TANKGSV+" VARCHAR, "
                +COLUMN_TANKDENSITY+" VARCHAR, "
                +COLUMN_AT_TEMP+" VARCHAR, "
                +COLUMN_TANKVCF+ " VARCHAR, "
                +COLUMN_TANKMTAIR+" VARCHAR, "
                +COLUMN_TANKMTVAC+" VARCHAR, "
                +COLUMN_TANKLT+" VARCHAR, "
                +COLUMN_TANKBBLS+" VARCHAR, "
                +COLUMN_DENSUNIT + " VARCHAR, " //these are to set the units of each of these items
                +COLUMN_TEMPUNIT + " VARCHAR, "
                +COLUMN_VOLUNIT + " VARCHAR, "
                +COLUMN_ALFA + " VARCHAR, "
                +COLUMN_ALFAUNIT + " VARCHAR, "
                +COLUMN_ULLINN + " VARCHAR, "
                +COLUMN_DISTUNIT + " VARCHAR);";

        String COUNT_ROW_SQL ="SELECT COUNT(*) FROM "+TABLE_NAME;

        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTableTD = statement.simpleQueryForLong();

        // A full set is added here too, so 3 existing rows and a count of "5" give 8 rows in all.
        // A count that is not a whole number throws NumberFormatException here, outside the try,
        // so it reaches the caller.
        if (rowCountInTableTD < Integer.valueOf(m_TankCount) ) { //if there are fewer rows than tanks then add a row per tank
            try {

                // One ContentValues serves every tank. Every key is set on each pass, so only the
                // tank number differs between rows.
                ContentValues values  = new ContentValues();
                for (int i = 1; i <= Integer.valueOf(m_TankCount); i++) {
                    values.put(COLUMN_CARGOTYPE, "Products"); //set the default values
                    values.put(COLUMN_GRADE, "");
                    values.put(COLUMN_NUMBEROFTANKS, m_TankCount);
                    // tankNumbers needs at least m_TankCount entries. A shorter array throws,
                    // which is caught and returns 1 after the earlier rows are stored.
                    values.put(COLUMN_TANKNUMBER, tankNumbers[i - 1]);
                    values.put(COLUMN_TANKULLAGE, "");
                    values.put(COLUMN_TANKTEMP1, "");
                    values.put(COLUMN_TANKTEMP2, "");
                    values.put(COLUMN_TANKTEMP3, "");
                    values.put(COLUMN_TANKTEMP, "");
                    values.put(COLUMN_TANKGOV, "");
                    values.put(COLUMN_TANKGSV, "");
                    values.put(COLUMN_TANKDENSITY, "");
                    values.put(COLUMN_AT_TEMP, "");
                    values.put(COLUMN_TANKVCF, "");
                    values.put(COLUMN_TANKMTAIR, "");
                    values.put(COLUMN_TANKMTVAC, "");
                    values.put(COLUMN_TANKLT, "");
                    values.put(COLUMN_TANKBBLS, "");
                    values.put(COLUMN_WATERDIP, "");
                    values.put(COLUMN_ALFA, "");
                    values.put(COLUMN_DENSUNIT, "");
                    values.put(COLUMN_TEMPUNIT, "");
                    values.put(COLUMN_VOLUNIT, "");
                    values.put(COLUMN_DISTUNIT, "");
                    values.put(COLUMN_ALFAUNIT, "");
                    values.put(COLUMN_ULLINN, "Ullage");

                    // insert reports failure by returning -1 rather than throwing, so a rejected
                    // row does not make this method return 1. Rows added before an exception are
                    // kept, as there is no transaction around the loop.
                    mydatabase.insert(TABLE_NAME, null, values);
                }
            }catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1; //something went wrong with this create or insert
            }
        }

        return 0; //Ok work done
    }

    /**
     * Sets columnName to newValue across the table. Returns "0" on success and also when
     * mydatabase is null, "1" when no row changed, or the message of an SQLiteAbortException. An
     * unknown column raises another SQLiteException, which is not caught here.
     */
    static String batchUpdateUllageReportData(Context context, SQLiteDatabase mydatabase, String TABLE_NAME, String columnName, String newValue) {

        ContentValues values = new ContentValues();
        values.put(columnName, newValue);

        if (mydatabase != null) {
            try {
                //set the value in every row where the column is not blank
                if (mydatabase.update(TABLE_NAME, values, columnName + "!= ' '", null) < 1) {
                    return "1"; //nothing was updated
                }
            } catch (SQLiteAbortException e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return e.getMessage();
            }
        }

        return "0";
    }

    /**
     * Reads row 1 of txferRprtData into a list of eighteen strings. Any failure, including a
     * missing table, is logged, and whatever was added so far is returned, possibly an empty list.
     */
    static ArrayList<String> returnTrxferReportForClient (Context context, SQLiteDatabase mydatabase) {

        // This table name and its columns must match the ones created in
        // updateTxferReportForClient and createTxferReportForClient.
        String TABLE_NAME = "txferRprtData";
        ArrayList<String> trxferForClient = new ArrayList<>();
        String SQL_GET_RECORD_USING_ID = "SELECT * FROM "+TABLE_NAME+" where "+COLUMN_ID+"= "+1;

        Cursor cursor1 = null;
        try {

            cursor1 = mydatabase.rawQuery(SQL_GET_RECORD_USING_ID, null);

            ContentValues values = new ContentValues();
            if (cursor1.moveToFirst()) {

                // Only one row can match _id 1; if several did, each would overwrite the same
                // values and the last would win. With no row, values stays empty and the list gets
                // eighteen null entries.
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor1, values);
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            // These eighteen entries are in the index order that updateTxferReportForClient reads
            // back (0 to 17). The keys must match the column names exactly.
            trxferForClient.add((String) values.get("cargoname")); //cargo
            trxferForClient.add((String) values.get("mtair1"));
            trxferForClient.add((String) values.get("mtvac1")); //mtvac
            trxferForClient.add((String) values.get("lton1")); //lton
            trxferForClient.add((String) values.get("l60f1")); //l60f
            trxferForClient.add((String) values.get("l15c1")); //l15c
            trxferForClient.add((String) values.get("bbls1")); //bbls
            trxferForClient.add((String) values.get("gallons1"));

            trxferForClient.add((String) values.get("shiptmnlname"));
            trxferForClient.add((String) values.get("mtair2"));
            trxferForClient.add((String) values.get("mtvac2"));
            trxferForClient.add((String) values.get("lton2"));
            trxferForClient.add((String) values.get("l60f2"));
            trxferForClient.add((String) values.get("l15c2"));
            trxferForClient.add((String) values.get("bbls2"));
            trxferForClient.add((String) values.get("gallons2"));

            trxferForClient.add((String) values.get("vefThis"));
            trxferForClient.add((String) values.get("vefOther"));

        } catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }

        return trxferForClient;
    }

    /**
     * Creates txferRprtData with one blank row if it is empty, otherwise writes trxferForClient
     * into row 1. Returns 0 on success and 1 on failure.
     */
    static int updateTxferReportForClient(Context context, SQLiteDatabase mydatabase, ArrayList<String> trxferForClient) {

        String TABLE_NAME = "txferRprtData";
        String CREATE_TABLE =
                "create table if not exists "+TABLE_NAME
                +"("+COLUMN_ID+" integer primary key autoincrement not null, "
                +"cargoname VARCHAR, "
                +"mtair1 VARCHAR, "
                +"mtvac1 VARCHAR, "
                +"lton1 VARCHAR, "
                +"l60f1 VARCHAR, "
                +"l15c1 VARCHAR, "
                +"bbls1 VARCHAR, "
                +"gallons1 VARCHAR, "
                +"shiptmnlname VARCHAR, "
                +"mtair2 VARCHAR, "
                +"mtvac2 VARCHAR, "
                +"lton2 VARCHAR, "
                +"l60f2 VARCHAR, "
                +"l15c2 VARCHAR, "
                +"bbls2 VARCHAR, "
                +"gallons2 VARCHAR, "
                +"vefThis VARCHAR, "
                +"vefOther VARCHAR);";

        String COUNT_ROW_SQL ="SELECT COUNT(*) FROM "+TABLE_NAME;

        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTable = statement.simpleQueryForLong();

        ContentValues values = new ContentValues();
        if (rowCountInTable < 1) { //no record yet, so add a blank one
            try {
                values.put("cargoname", "");
                values.put("mtair1", "");
                values.put("mtvac1", "");
                values.put("lton1", "");
                values.put("l60f1", "");
                values.put("l15c1", "");
                values.put("bbls1", "");
                values.put("gallons1", "");
                values.put("shiptmnlname", "");
                values.put("mtair2", "");
                values.put("mtvac2", "");
                values.put("lton2", "");
                values.put("l60f2", "");
                values.put("l15c2", "");
                values.put("bbls2", "");
                values.put("gallons2", "");
                values.put("vefThis", "");
                values.put("vefOther", "");
                mydatabase.insert(TABLE_NAME, null, values);
                // On an empty table only the blank row is written and 0 is returned. The values in
                // trxferForClient are not stored until a later call finds the row.
                return 0;
            } catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1;
            }
        }

        int rowsUpdated;
        try {
            // trxferForClient needs at least 18 entries in this order. A shorter list throws
            // IndexOutOfBoundsException, which is caught and gives 1. Extra entries are ignored.
            values.put("cargoname", trxferForClient.get(0));
            values.put("mtair1", trxferForClient.get(1));
            values.put("mtvac1", trxferForClient.get(2));
            values.put("lton1", trxferForClient.get(3));
            values.put("l60f1", trxferForClient.get(4));
            values.put("l15c1", trxferForClient.get(5));
            values.put("bbls1", trxferForClient.get(6));
            values.put("gallons1", trxferForClient.get(7));

            values.put("shiptmnlname", trxferForClient.get(8));
            values.put("mtair2", trxferForClient.get(9));
            values.put("mtvac2", trxferForClient.get(10));
            values.put("lton2", trxferForClient.get(11));
            values.put("l60f2", trxferForClient.get(12));
            values.put("l15c2", trxferForClient.get(13));
            values.put("bbls2", trxferForClient.get(14));
            values.put("gallons2", trxferForClient.get(15));

            values.put("vefThis", trxferForClient.get(16));
            values.put("vefOther", trxferForClient.get(17));
            // Only the row with _id 1 is updated. SQLite gives the first row of a new
            // AUTOINCREMENT table that id, and the text '1' is converted to match the integer key.
            // If that row is missing, 1 is returned.
            rowsUpdated = mydatabase.update(TABLE_NAME, values, "_id ='1'", null);
        } catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return 1;
        }

        if (rowsUpdated > 0) {
            return 0; //Ok work done
        }
        return 1;
    }

    /**
     * Makes sure txferRprtData exists and holds at least one row. Returns 0 also when the row was
     * already there.
     */
    static int createTxferReportForClient(Context context, SQLiteDatabase mydatabase) {

        String TABLE_NAME = "txferRprtData";
        String CREATE_TABLE =
                "create table if not exists "+TABLE_NAME
                +"("+COLUMN_ID+" integer primary key autoincrement not null, "
                +"cargoname VARCHAR, "
                +"mtair1 VARCHAR, "
                +"mtvac1 VARCHAR, "
                +"lton1 VARCHAR, "
                +"l60f1 VARCHAR, "
                +"l15c1 VARCHAR, "
                +"bbls1 VARCHAR, "
                +"gallons1 VARCHAR, "
                +"shiptmnlname VARCHAR, "
                +"mtair2 VARCHAR, "
                +"mtvac2 VARCHAR, "
                +"lton2 VARCHAR, "
                +"l60f2 VARCHAR, "
                +"l15c2 VARCHAR, "
                +"bbls2 VARCHAR, "
                +"gallons2 VARCHAR, "
                +"vefThis VARCHAR, "
                +"vefOther VARCHAR);";

        String COUNT_ROW_SQL ="SELECT COUNT(*) FROM "+TABLE_NAME;

        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTable = statement.simpleQueryForLong();

        if (rowCountInTable < 1) { //no record yet, so add a blank one
            ContentValues values = new ContentValues();
            try {
                values.put("cargoname", "");
                values.put("mtair1", "");
                values.put("mtvac1", "");
                values.put("lton1", "");
                values.put("l60f1", "");
                values.put("l15c1", "");
                values.put("bbls1", "");
                values.put("gallons1", "");
                values.put("shiptmnlname", "");
                values.put("mtair2", "");
                values.put("mtvac2", "");
                values.put("lton2", "");
                values.put("l60f2", "");
                values.put("l15c2", "");
                values.put("bbls2", "");
                values.put("gallons2", "");
                // vefThis and vefOther are not set, so in a row created here they stay NULL rather
                // than empty.
                mydatabase.insert(TABLE_NAME, null, values);
            } catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1;
            }
        }

        return 0; //Ok work done
    }

    /**
     * Works like the array overload, but also stores tankConfig in every new row.
     */
    static int CreateTableTemplate(Context context, SQLiteDatabase mydatabase, ArrayList<String> tankNumbers, String m_TankCount,
            String TABLE_NAME, String tankConfig) {

        // create table if not exists keeps an existing table as it is. A table first made by the
        // other overload has no tankConfig column, and the inserts below cannot fill it.
        String CREATE_TABLE =
                "create table if not exists "+TABLE_NAME
                +"("+COLUMN_ID+" integer primary key autoincrement not null, "
                +COLUMN_DATE+" DATETIME DEFAULT CURRENT_TIMESTAMP, "
                +COLUMN_CARGOTYPE+" VARCHAR, "
                +COLUMN_GRADE+" VARCHAR, "
                +COLUMN_NUMBEROFTANKS+" VARCHAR, "
                +"tankConfig VARCHAR, "
                +COLUMN_TANKNUMBER+" VARCHAR, "
                +COLUMN_TANKULLAGE+ " VARCHAR, "
                +COLUMN_WATERDIP+" VARCHAR, "
                +COLUMN_TANKTEMP1+" VARCHAR, "
                +COLUMN_TANKTEMP2+" VARCHAR, "
                +COLUMN_TANKTEMP3+" VARCHAR, "
                +COLUMN_TANKTEMP+" VARCHAR, "
                +COLUMN_TANKGOV+" VARCHAR, "
                +COLUMN_TANKGSV+" VARCHAR, "
                +COLUMN_TANKDENSITY+" VARCHAR, "
                +COLUMN_AT_TEMP+" VARCHAR, "
                +COLUMN_TANKVCF+ " VARCHAR, "
                +COLUMN_TANKMTAIR+" VARCHAR, "
                +COLUMN_TANKMTVAC+" VARCHAR, "
                +COLUMN_TANKLT+" VARCHAR, "
                +COLUMN_TANKBBLS+" VARCHAR, "
                +COLUMN_DENSUNIT + " VARCHAR, " //these are to set the units of each of these items
                +COLUMN_TEMPUNIT + " VARCHAR, "
                +COLUMN_VOLUNIT + " VARCHAR, "
                +COLUMN_ALFA + " VARCHAR, "
                +COLUMN_ALFAUNIT + " VARCHAR, "
                +COLUMN_ULLINN + " VARCHAR, "
                +COLUMN_DISTUNIT + " VARCHAR);";

        String COUNT_ROW_SQL ="SELECT COUNT(*) FROM "+TABLE_NAME;

        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTableTD = statement.simpleQueryForLong();

        // A full set of tank rows is added whenever the table holds fewer rows than tanks, not
        // just the missing ones. With 3 rows and a count of "5", five rows are inserted, giving 8.
        if (rowCountInTableTD < Integer.valueOf(m_TankCount) ) { //if there are fewer rows than tanks then add a row per tank
            try {

                ContentValues values  = new ContentValues();
                for (int i = 1; i <= Integer.valueOf(m_TankCount); i++) {
                    values.put(COLUMN_CARGOTYPE, "Products"); //set the default values
                    values.put(COLUMN_GRADE, "");
                    values.put(COLUMN_NUMBEROFTANKS, m_TankCount);
                    // tankNumbers needs at least m_TankCount entries. A shorter list throws, which
                    // is caught and returns 1 after the earlier rows are stored.
                    values.put(COLUMN_TANKNUMBER, tankNumbers.get(i - 1));
                    values.put("tankConfig", tankConfig);
                    values.put(COLUMN_TANKULLAGE, "");
                    values.put(COLUMN_TANKTEMP1, "");
                    values.put(COLUMN_TANKTEMP2, "");
                    values.put(COLUMN_TANKTEMP3, "");
                    values.put(COLUMN_TANKTEMP, "");
                    values.put(COLUMN_TANKGOV, "");
                    values.put(COLUMN_TANKGSV, "");
                    values.put(COLUMN_TANKDENSITY, "");
                    values.put(COLUMN_AT_TEMP, "");
                    values.put(COLUMN_TANKVCF, "");
                    values.put(COLUMN_TANKMTAIR, "");
                    values.put(COLUMN_TANKMTVAC, "");
                    values.put(COLUMN_TANKLT, "");
                    values.put(COLUMN_TANKBBLS, "");
                    values.put(COLUMN_WATERDIP, "");
                    values.put(COLUMN_ALFA, "");
                    values.put(COLUMN_DENSUNIT, "");
                    values.put(COLUMN_TEMPUNIT, "");
                    values.put(COLUMN_VOLUNIT, "");
                    values.put(COLUMN_DISTUNIT, "");
                    values.put(COLUMN_ALFAUNIT, "");
                    values.put(COLUMN_ULLINN, "Ullage");

                    mydatabase.insert(TABLE_NAME, null, values);
                }
            }catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1; //something went wrong with this create or insert
            }
        }

        return 0; //Ok work done
    }
}
