/*
 * Creates, seeds, reads and overwrites the SQLite tables behind the app's survey reports: cargo
 * tank templates, the transfer summary, bottom lines, bunker records, samples receipt, reference
 * height, sampling, slop, ROBOBQ, CHX, PLX, time sheet, NOD, SO and VEF tables. Most families
 * follow one pattern. A create method runs create table if not exists and inserts default rows.
 * Update methods write a fixed-order ArrayList<String> into the row with a given _id or seqNumber,
 * and updateAll methods write a flat list of fixed-size blocks into consecutive _ids inside a
 * transaction. Return methods read a row back in the same index order, and batchUpdate methods set
 * one column across rows. Callers pass an open database and a table name, and most methods log
 * exceptions and report through "0"/"1", 0/1 or boolean results.
 */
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


    /**
     * Column name strings shared by several tables. Where two tables hold the same field, the same
     * constant is reused, so changing one value renames that column in every table built from it.
     * A table that already exists keeps its old columns, because every create statement in this
     * class uses create table if not exists.
     */
    private static String COLUMN_ID = "_id";
    /**
     * date and time are bunker columns. datetime and event are the two data columns of the time
     * sheet table built by CreateTimeSheet.
     */
    private static String COLUMN_DATESTRING = "date";
    private static String COLUMN_TIMESTRING = "time";
    private static String COLUMN_DATETIME = "datetime";
    private static String COLUMN_EVENT = "event";

    /**
     * shipName through b4After are referenced through these constants only by the bunker methods.
     * The other report tables write columns of the same names as string literals, so their
     * spelling must match these values by hand.
     */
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

    /**
     * cargoName is also a bunker column here. returnBunkerTankData reads it back under exactly
     * this key, and ContentValues lookups are case-sensitive.
     */
    private static String COLUMN_CARGONAME = "cargoName";

    /**
     * cargoType through bBls are the per-tank fields of the cargo templates. Several of them, such
     * as gRADE, gOV and gSV, are reused by the bunker table.
     */
    private static String COLUMN_CARGOTYPE = "cargoType";
    private static String COLUMN_GRADE = "gRADE";
    private static String COLUMN_NUMBEROFTANKS = "numberOfTanks";
    private static String COLUMN_TANKNUMBER = "tankNo";
    /**
     * The cargo templates give dbDate a CURRENT_TIMESTAMP default, so seed rows that omit it
     * receive the insert time. The bunker table declares it as plain VARCHAR, and its seed never
     * sets it, so there it stays NULL.
     */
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

    /**
     * tankLabel exists only in the bunker table. getBunkerTankNames reads it back by _id.
     */
    private static String COLUMN_TANKLABEL = "tankLabel";
    private static String COLUMN_WATERDIP = "waterDip";
    /**
     * aLpha and alphaUnit appear only in the cargo templates. Their seed rows start them as empty
     * text.
     */
    private static String COLUMN_ALFA = "aLpha";
    private static String COLUMN_ALFAUNIT = "alphaUnit";
    /**
     * COLUMN_ULLINN and COLUMN_ULL_INN hold the same name, ullInnage. The cargo templates use the
     * first and the bunker methods the second, so both tables end up with one column of that name.
     */
    private static String COLUMN_ULLINN = "ullInnage";
    private static String COLUMN_ULL_INN = "ullInnage";

    /**
     * Builds the per-tank cargo table and seeds default rows, one per tank. m_TankCount is a
     * decimal string parsed with Integer.valueOf, and tankNumbers must hold at least that many
     * labels, used in order. Returns 0 when no seeding was needed or the seeding finished, and 1
     * if a step inside the insert loop threw. No transaction wraps the loop, so rows inserted
     * before a failure stay in the table.
     */
    static int CreateTableTemplate(Context context, SQLiteDatabase mydatabase, String [] tankNumbers, String m_TankCount, String TABLE_NAME) {

        // Every measurement column is VARCHAR, so readings are kept as the strings the caller
        // supplies and no numeric conversion happens in this class. The date column is the only
        // one given a default.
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

        // The count runs after the create statement, so on a first call the table exists and
        // counts 0, which triggers the full seed.
        String COUNT_ROW_SQL ="SELECT COUNT(*) FROM "+TABLE_NAME;

        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        // simpleQueryForLong returns the single value of COUNT(*). It is the number of rows
        // already present, whatever their tank numbers.
        long rowCountInTableTD = statement.simpleQueryForLong();

        // Integer.valueOf runs here, outside the try, so a non-numeric m_TankCount throws
        // NumberFormatException to the caller instead of returning 1. When seeding runs, the loop
        // adds the full m_TankCount rows on top of those present. For example, 5 existing rows and
        // a count of "12" leave 17 rows.
        if (rowCountInTableTD < Integer.valueOf(m_TankCount) ) { //if there are fewer rows than tanks then add a row per tank
            try {

                // One ContentValues object is reused for every row. Each pass overwrites all of
                // its keys, so no value carries over from one tank to the next.
                ContentValues values  = new ContentValues();
                for (int i = 1; i <= Integer.valueOf(m_TankCount); i++) {
                    values.put(COLUMN_CARGOTYPE, "Products"); //set the default values
                    values.put(COLUMN_GRADE, "");
                    values.put(COLUMN_NUMBEROFTANKS, m_TankCount);
                    // Row i takes tankNumbers[i - 1], so with a count of "3" the rows get array
                    // entries 0, 1 and 2. A shorter array throws ArrayIndexOutOfBoundsException,
                    // which the catch below turns into 1.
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
                    // New rows start in Ullage mode. The other text fields are empty strings
                    // rather than NULL, which matters to the batch updates: their `!= ' '` filter
                    // passes empty text but skips NULL.
                    values.put(COLUMN_ULLINN, "Ullage");

                    // insert reports ordinary failures by returning -1 rather than throwing. That
                    // value is not read, so only a thrown exception leads to the return of 1.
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
     * Sets columnName to newValue in the rows of TABLE_NAME that pass the filter below. Returns
     * "0" when at least one row changed or when mydatabase is null, "1" when none changed, and the
     * abort message if SQLite aborts. Other exception types are not caught here. columnName is
     * joined into the SQL text, so it must be a real column of the table.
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
     * Reads row _id 1 of txferRprtData into an 18-entry list, in the order
     * updateTxferReportForClient writes it. Entries 0 to 7 are cargoname and the seven columns
     * ending in 1, 8 to 15 are shiptmnlname and the seven columns ending in 2, and 16 and 17 are
     * vefThis and vefOther. A missing table makes rawQuery throw, giving an empty list; a missing
     * row gives 18 nulls.
     */
    static ArrayList<String> returnTrxferReportForClient (Context context, SQLiteDatabase mydatabase) {

        String TABLE_NAME = "txferRprtData";
        ArrayList<String> trxferForClient = new ArrayList<>();
        // The id is joined in as the bare number 1, the single row that the create and update
        // methods keep.
        String SQL_GET_RECORD_USING_ID = "SELECT * FROM "+TABLE_NAME+" where "+COLUMN_ID+"= "+1;

        Cursor cursor1 = null;
        try {

            cursor1 = mydatabase.rawQuery(SQL_GET_RECORD_USING_ID, null);

            ContentValues values = new ContentValues();
            // A primary-key match yields at most one row. The do-while would copy every row,
            // leaving the last one in values.
            if (cursor1.moveToFirst()) {

                do {
                    // cursorRowToContentValues stores each non-blob column as a String under its
                    // column name as declared. That is why the String casts below hold, and why
                    // keys such as cargoname and vefThis must match the create statement's
                    // spelling exactly.
                    DatabaseUtils.cursorRowToContentValues(cursor1, values);
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            // An exception thrown while building the list leaves the entries added so far, so a
            // caller can receive fewer than 18.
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
     * Creates txferRprtData with one blank row if it is empty, then writes trxferForClient
     * into row 1. Returns 0 on success and 1 on failure.
     */
    static int updateTxferReportForClient(Context context, SQLiteDatabase mydatabase, ArrayList<String> trxferForClient) {

        // This create statement is the same one used in createTxferReportForClient. Both use
        // create table if not exists, so whichever method runs first defines the columns. A column
        // added to only one of the two statements would not appear in a table the other already
        // made.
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
        // The count only decides whether the blank seed row is needed; the update below always
        // targets _id 1.
        long rowCountInTable = statement.simpleQueryForLong();

        // values is declared outside the seed block because the same object is reused for the
        // update. After seeding it already holds all 18 keys, and the puts below overwrite each
        // one.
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
                // On an empty table the blank row is written first, and the update below then
                // stores the values in trxferForClient.
            } catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1;
            }
        }

        int rowsUpdated;
        try {
            // trxferForClient needs at least 18 entries. A shorter list throws
            // IndexOutOfBoundsException here, and the catch returns 1 after the blank seed row, if
            // one was needed, has already been inserted.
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
            // update returns the number of changed rows. 0 means no row has _id 1, and that leads
            // to the return of 1 below.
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
     * Creates txferRprtData when absent and inserts one blank row if the table is empty. Returns 0
     * unless the insert step throws. Its seed omits vefThis and vefOther, so those columns start
     * as NULL. The seed in updateTxferReportForClient sets them to empty text instead. Until an
     * update writes them, returnTrxferReportForClient yields null for entries 16 and 17 on a table
     * seeded here.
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

        // The create and the count run outside any try block, so a failure in either throws to the
        // caller rather than returning 1.
        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTable = statement.simpleQueryForLong();

        // An empty table gets one row, which receives _id 1 and becomes the row that the update
        // and read methods address.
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
                mydatabase.insert(TABLE_NAME, null, values);
            } catch (Exception e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return 1;
            }
        }

        return 0; //Ok work done
    }

    /**
     * Seeds the cargo table the same way as the array-based CreateTableTemplate, but takes the
     * tank labels as a list and adds a tankConfig column. Every seeded row gets the same
     * tankConfig string. The two overloads declare different columns, so one table name should be
     * built by only one of them. If the other overload built an existing table, it has no
     * tankConfig column, insert returns -1, and those rows are not added.
     */
    static int CreateTableTemplate(Context context, SQLiteDatabase mydatabase, ArrayList<String> tankNumbers, String m_TankCount,
            String TABLE_NAME, String tankConfig) {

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

        // The create runs before the count, so a fresh table counts 0 and receives the full seed.
        mydatabase.execSQL(CREATE_TABLE);
        SQLiteStatement statement = mydatabase.compileStatement(COUNT_ROW_SQL);
        long rowCountInTableTD = statement.simpleQueryForLong();

        // m_TankCount is parsed outside the try both here and in the loop bound, so a non-numeric
        // value throws NumberFormatException to the caller. As in the other overload, m_TankCount
        // rows are added on top of those already present.
        if (rowCountInTableTD < Integer.valueOf(m_TankCount) ) { //if there are fewer rows than tanks then add a row per tank
            try {

                ContentValues values  = new ContentValues();
                for (int i = 1; i <= Integer.valueOf(m_TankCount); i++) {
                    values.put(COLUMN_CARGOTYPE, "Products"); //set the default values
                    values.put(COLUMN_GRADE, "");
                    values.put(COLUMN_NUMBEROFTANKS, m_TankCount);
                    // tankNumbers.get(i - 1) throws IndexOutOfBoundsException when the list is
                    // shorter than m_TankCount. The catch then returns 1, and the rows already
                    // inserted remain.
                    values.put(COLUMN_TANKNUMBER, tankNumbers.get(i - 1));
                    // tankConfig is copied unchanged onto every tank row, so all rows of one table
                    // carry the same value.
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
                    // Ullage is the starting mode for each tank, as in the other overload.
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


    /*
    -------------------------- General Database Functions ------------------------------------------
     */

    static int CreateBottomLinesTemplate(Context context, SQLiteDatabase db, String tableName) {

        // Creates the bottom-lines table and, while it holds fewer than 10 rows, adds one seed row
        // per call. Returns 0, or 1 if a step inside the insert block throws. Each key_ local
        // holds the short column name for its longer variable name, for example
        // key_vol3onCompressorLine2 is vol3cl2. The names exist only inside this method.
        String key_shipName = "shipName";
        String key_grade1 = "grade1";
        String key_grade2 = "grade2";
        String key_grade3 = "grade3";
        String key_grade4 = "grade4";
        String key_grade5 = "grade5";
        String key_Line1grade = "line1grade";
        String key_Line2grade = "line2grade";
        String key_Line3grade = "line3grade";
        String key_Line1Full = "line1full";
        String key_Line2Full = "line2full";
        String key_Line3Full = "line3full";
        String key_gradeforhead1Pump1 = "gradefor1p";
        String key_gradeforhead2Pump2 = "gradefor2p";
        String key_gradeforhead3Pump3 = "gradefor3p";
        String key_gradeforhead4Pump4 = "gradefor4p";
        String key_gradeforhead5Pump5 = "gradefor5p";
        String key_gradeforhead6Pump6 = "gradefor6p";
        String key_gradeforhead7Pump7 = "gradefor7p";
        String key_gradeforheadsPumps = "gradeforsp";
        String key_gradeforhead1Cmptr1 = "gradefor1c";
        String key_gradeforhead2Cmptr2 = "gradefor2c";
        String key_gradeforhead3Cmptr3 = "gradefor3c";
        String key_gradeforhead4Cmptr4 = "gradefor4c";
        String key_gradeforhead5Cmptr5 = "gradefor5c";
        String key_gradeforhead6Cmptr6 = "gradefor6c";
        String key_gradeforhead7Cmptr7 = "gradefor7c";
        String key_gradeforhead1Stripper1 = "gradefor1s";
        String key_gradeforhead2Stripper2 = "gradefor2s";
        String key_gradeforhead3Stripper3 = "gradefor3s";
        String key_gradeforhead4Stripper4 = "gradefor4s";
        String key_gradeforhead5Stripper5 = "gradefor5s";
        String key_gradeforhead6Stripper6 = "gradefor6s";
        String key_gradeforhead7Stripper7 = "gradefor7s";
        String key_gradeforheadsStripper = "gradeforss";
        String key_vol1onPumpLine1 = "vol1pl1";
        String key_vol1onPumpLine2 = "vol1pl2";
        String key_vol1onPumpLine3 = "vol1pl3";
        String key_vol2onPumpLine1 = "vol2pl1";
        String key_vol2onPumpLine2 = "vol2pl2";
        String key_vol2onPumpLine3 = "vol2pl3";
        String key_vol3onPumpLine1 = "vol3pl1";
        String key_vol3onPumpLine2 = "vol3pl2";
        String key_vol3onPumpLine3 = "vol3pl3";
        String key_vol4onPumpLine1 = "vol4pl1";
        String key_vol4onPumpLine2 = "vol4pl2";
        String key_vol4onPumpLine3 = "vol4pl3";
        String key_vol5onPumpLine1 = "vol5pl1";
        String key_vol5onPumpLine2 = "vol5pl2";
        String key_vol5onPumpLine3 = "vol5pl3";
        String key_vol6onPumpLine1 = "vol6pl1";
        String key_vol6onPumpLine2 = "vol6pl2";
        String key_vol6onPumpLine3 = "vol6pl3";
        String key_vol7onPumpLine1 = "vol7pl1";
        String key_vol7onPumpLine2 = "vol7pl2";
        String key_vol7onPumpLine3 = "vol7pl3";
        String key_volSonPumpLine1 = "volslpl1";
        String key_volSonPumpLine2 = "volslpl2";
        String key_volSonPumpLine3 = "volslpl3";
        String key_vol1onCompressorLine1 = "vol1cl1";
        String key_vol1onCompressorLine2 = "vol1cl2";
        String key_vol1onCompressorLine3 = "vol1cl3";
        String key_vol2onCompressorLine1 = "vol2cl1";
        String key_vol2onCompressorLine2 = "vol2cl2";
        String key_vol2onCompressorLine3 = "vol2cl3";
        String key_vol3onCompressorLine1 = "vol3cl1";
        String key_vol3onCompressorLine2 = "vol3cl2";
        String key_vol3onCompressorLine3 = "vol3cl3";
        String key_vol4onCompressorLine1 = "vol4cl1";
        String key_vol4onCompressorLine2 = "vol4cl2";
        String key_vol4onCompressorLine3 = "vol4cl3";
        String key_vol5onCompressorLine1 = "vol5cl1";
        String key_vol5onCompressorLine2 = "vol5cl2";
        String key_vol5onCompressorLine3 = "vol5cl3";
        String key_vol6onCompressorLine1 = "vol6cl1";
        String key_vol6onCompressorLine2 = "vol6cl2";
        String key_vol6onCompressorLine3 = "vol6cl3";
        String key_vol7onCompressorLine1 = "vol7cl1";
        String key_vol7onCompressorLine2 = "vol7cl2";
        String key_vol7onCompressorLine3 = "vol7cl3";
        String key_vol1onScavengeLine1 = "vol1sl1";
        String key_vol1onScavengeLine2 = "vol1sl2";
        String key_vol1onScavengeLine3 = "vol1sl3";
        String key_vol2onScavengeLine1 = "vol2sl1";
        String key_vol2onScavengeLine2 = "vol2sl2";
        String key_vol2onScavengeLine3 = "vol2sl3";
        String key_vol3onScavengeLine1 = "vol3sl1";
        String key_vol3onScavengeLine2 = "vol3sl2";
        String key_vol3onScavengeLine3 = "vol3sl3";
        String key_vol4onScavengeLine1 = "vol4sl1";
        String key_vol4onScavengeLine2 = "vol4sl2";
        String key_vol4onScavengeLine3 = "vol4sl3";
        String key_vol5onScavengeLine1 = "vol5sl1";
        String key_vol5onScavengeLine2 = "vol5sl2";
        String key_vol5onScavengeLine3 = "vol5sl3";
        String key_vol6onScavengeLine1 = "vol6sl1";
        String key_vol6onScavengeLine2 = "vol6sl2";
        String key_vol6onScavengeLine3 = "vol6sl3";
        String key_vol7onScavengeLine1 = "vol7sl1";
        String key_vol7onScavengeLine2 = "vol7sl2";
        String key_vol7onScavengeLine3 = "vol7sl3";
        String key_volSonScavengeLine1 = "volslsl1";
        String key_volSonScavengeLine2 = "volslsl2";
        String key_volSonScavengeLine3 = "volslsl3";


        // The three line-full flags are declared BOOL, which SQLite gives numeric affinity. All
        // other fields are VARCHAR and get text affinity.
        String create_bottomLs_table = "create table if not exists "
                + tableName + "("
                + COLUMN_ID + " integer primary key autoincrement not null, "
                + key_shipName +" VARCHAR, "
                + key_grade1 +" VARCHAR, "
                + key_grade2 +" VARCHAR, "
                + key_grade3 +" VARCHAR, "
                + key_grade4 +" VARCHAR, "
                + key_grade5 +" VARCHAR, "
                + key_Line1grade +" VARCHAR, "
                + key_Line2grade +" VARCHAR, "
                + key_Line3grade +" VARCHAR, "
                + key_Line1Full +" BOOL, "
                + key_Line2Full +" BOOL, "
                + key_Line3Full +" BOOL, "
                + key_gradeforhead1Pump1 +" VARCHAR, "
                + key_gradeforhead2Pump2 +" VARCHAR, "
                + key_gradeforhead3Pump3 +" VARCHAR, "
                + key_gradeforhead4Pump4 +" VARCHAR, "
                + key_gradeforhead5Pump5 +" VARCHAR, "
                + key_gradeforhead6Pump6 +" VARCHAR, "
                + key_gradeforhead7Pump7 +" VARCHAR, "
                + key_gradeforheadsPumps +" VARCHAR, "
                + key_gradeforhead1Cmptr1 +" VARCHAR, "
                + key_gradeforhead2Cmptr2 +" VARCHAR, "
                + key_gradeforhead3Cmptr3 +" VARCHAR, "
                + key_gradeforhead4Cmptr4 +" VARCHAR, "
                + key_gradeforhead5Cmptr5 +" VARCHAR, "
                + key_gradeforhead6Cmptr6 +" VARCHAR, "
                + key_gradeforhead7Cmptr7 +" VARCHAR, "
                + key_gradeforhead1Stripper1 +" VARCHAR, "
                + key_gradeforhead2Stripper2 +" VARCHAR, "
                + key_gradeforhead3Stripper3 +" VARCHAR, "
                + key_gradeforhead4Stripper4 +" VARCHAR, "
                + key_gradeforhead5Stripper5 +" VARCHAR, "
                + key_gradeforhead6Stripper6 +" VARCHAR, "
                + key_gradeforhead7Stripper7 +" VARCHAR, "
                + key_gradeforheadsStripper +" VARCHAR, "
                + key_vol1onPumpLine1 +" VARCHAR, "
                + key_vol1onPumpLine2 +" VARCHAR, "
                + key_vol1onPumpLine3 +" VARCHAR, "
                + key_vol2onPumpLine1 +" VARCHAR, "
                + key_vol2onPumpLine2 +" VARCHAR, "
                + key_vol2onPumpLine3 +" VARCHAR, "
                + key_vol3onPumpLine1 +" VARCHAR, "
                + key_vol3onPumpLine2 +" VARCHAR, "
                + key_vol3onPumpLine3 +" VARCHAR, "
                + key_vol4onPumpLine1 +" VARCHAR, "
                + key_vol4onPumpLine2 +" VARCHAR, "
                + key_vol4onPumpLine3 +" VARCHAR, "
                + key_vol5onPumpLine1 +" VARCHAR, "
                + key_vol5onPumpLine2 +" VARCHAR, "
                + key_vol5onPumpLine3 +" VARCHAR, "
                + key_vol6onPumpLine1 +" VARCHAR, "
                + key_vol6onPumpLine2 +" VARCHAR, "
                + key_vol6onPumpLine3 +" VARCHAR, "
                + key_vol7onPumpLine1 +" VARCHAR, "
                + key_vol7onPumpLine2 +" VARCHAR, "
                + key_vol7onPumpLine3 +" VARCHAR, "
                + key_volSonPumpLine3 +" VARCHAR, "
                + key_volSonPumpLine1 +" VARCHAR, "
                + key_volSonPumpLine2 +" VARCHAR, "
                + key_vol1onCompressorLine1 +" VARCHAR, "
                + key_vol1onCompressorLine2 +" VARCHAR, "
                + key_vol1onCompressorLine3 +" VARCHAR, "
                + key_vol2onCompressorLine1 +" VARCHAR, "
                + key_vol2onCompressorLine2 +" VARCHAR, "
                + key_vol2onCompressorLine3 +" VARCHAR, "
                + key_vol3onCompressorLine1 +" VARCHAR, "
                + key_vol3onCompressorLine2 +" VARCHAR, "
                + key_vol3onCompressorLine3 +" VARCHAR, "
                + key_vol4onCompressorLine1 +" VARCHAR, "
                + key_vol4onCompressorLine2 +" VARCHAR, "
                + key_vol4onCompressorLine3 +" VARCHAR, "
                + key_vol5onCompressorLine1 +" VARCHAR, "
                + key_vol5onCompressorLine2 +" VARCHAR, "
                + key_vol5onCompressorLine3 +" VARCHAR, "
                + key_vol6onCompressorLine1 +" VARCHAR, "
                + key_vol6onCompressorLine2 +" VARCHAR, "
                + key_vol6onCompressorLine3 +" VARCHAR, "
                + key_vol7onCompressorLine1 +" VARCHAR, "
                + key_vol7onCompressorLine2 +" VARCHAR, "
                + key_vol7onCompressorLine3 +" VARCHAR, "
                + key_vol1onScavengeLine1 +" VARCHAR, "
                + key_vol1onScavengeLine2 +" VARCHAR, "
                + key_vol1onScavengeLine3 +" VARCHAR, "
                + key_vol2onScavengeLine1 +" VARCHAR, "
                + key_vol2onScavengeLine2 +" VARCHAR, "
                + key_vol2onScavengeLine3 +" VARCHAR, "
                + key_vol3onScavengeLine1 +" VARCHAR, "
                + key_vol3onScavengeLine2 +" VARCHAR, "
                + key_vol3onScavengeLine3 +" VARCHAR, "
                + key_vol4onScavengeLine1 +" VARCHAR, "
                + key_vol4onScavengeLine2 +" VARCHAR, "
                + key_vol4onScavengeLine3 +" VARCHAR, "
                + key_vol5onScavengeLine1 +" VARCHAR, "
                + key_vol5onScavengeLine2 +" VARCHAR, "
                + key_vol5onScavengeLine3 +" VARCHAR, "
                + key_vol6onScavengeLine1 +" VARCHAR, "
                + key_vol6onScavengeLine2 +" VARCHAR, "
                + key_vol6onScavengeLine3 +" VARCHAR, "
                + key_vol7onScavengeLine1 +" VARCHAR, "
                + key_vol7onScavengeLine2 +" VARCHAR, "
                + key_vol7onScavengeLine3 +" VARCHAR, "
                + key_volSonScavengeLine1 +" VARCHAR, "
                + key_volSonScavengeLine2 +" VARCHAR, "
                + key_volSonScavengeLine3 +" VARCHAR"
                +");";

        String count_query = "SELECT COUNT(*) FROM "+ tableName;

        // The create and the count run outside the try, so failures there throw to the caller
        // instead of returning 1.
        db.execSQL(create_bottomLs_table);

        SQLiteStatement SS_BLcount_query = db.compileStatement(count_query);
        long BLcount = SS_BLcount_query.simpleQueryForLong();
        // The test counts rows, but the loop below adds a single row per call. A table therefore
        // grows by one row per call until it holds 10. An empty table has 1 row after the first
        // call and 10 after the tenth, and later calls add nothing.
        if (BLcount < 10) {
            // Seed a single empty template row
            ContentValues values = new ContentValues();
            // With c starting at 1 and stopping before 2, the body runs exactly once.
            for (int c = 1; c < 2; c++) {
                try {
                    // shipName receives the table name passed in, not a ship name from the caller.
                    values.put(key_shipName, tableName);
                    values.put(key_grade1, "");
                    values.put(key_grade2, "");
                    values.put(key_grade3, "");
                    values.put(key_grade4, "");
                    values.put(key_grade5, "");
                    values.put(key_Line1grade, "");
                    values.put(key_Line2grade, "");
                    values.put(key_Line3grade, "");
                    // Booleans are bound as the integers 1 and 0, so false is stored as 0 in the
                    // BOOL columns.
                    values.put(key_Line1Full, false);
                    values.put(key_Line2Full, false);
                    values.put(key_Line3Full, false);
                    values.put(key_gradeforhead1Pump1, "");
                    values.put(key_gradeforhead2Pump2, "");
                    values.put(key_gradeforhead3Pump3, "");
                    values.put(key_gradeforhead4Pump4, "");
                    values.put(key_gradeforhead5Pump5, "");
                    values.put(key_gradeforhead6Pump6, "");
                    values.put(key_gradeforhead7Pump7, "");
                    values.put(key_gradeforheadsPumps, "");
                    values.put(key_gradeforhead1Cmptr1, "");
                    values.put(key_gradeforhead2Cmptr2, "");
                    values.put(key_gradeforhead3Cmptr3, "");
                    values.put(key_gradeforhead4Cmptr4, "");
                    values.put(key_gradeforhead5Cmptr5, "");
                    values.put(key_gradeforhead6Cmptr6, "");
                    values.put(key_gradeforhead7Cmptr7, "");
                    values.put(key_gradeforhead1Stripper1, "");
                    values.put(key_gradeforhead2Stripper2, "");
                    values.put(key_gradeforhead3Stripper3, "");
                    values.put(key_gradeforhead4Stripper4, "");
                    values.put(key_gradeforhead5Stripper5, "");
                    values.put(key_gradeforhead6Stripper6, "");
                    values.put(key_gradeforhead7Stripper7, "");
                    values.put(key_gradeforheadsStripper, "");
                    // The volume columns receive the integer 0. Because they are VARCHAR, with
                    // text affinity, SQLite stores it as the text "0", while the grade columns
                    // hold empty strings.
                    values.put(key_vol1onPumpLine1,0);
                    values.put(key_vol1onPumpLine2,0);
                    values.put(key_vol1onPumpLine3,0);
                    values.put(key_vol2onPumpLine1,0);
                    values.put(key_vol2onPumpLine2,0);
                    values.put(key_vol2onPumpLine3,0);
                    values.put(key_vol3onPumpLine1,0);
                    values.put(key_vol3onPumpLine2,0);
                    values.put(key_vol3onPumpLine3,0);
                    values.put(key_vol4onPumpLine1,0);
                    values.put(key_vol4onPumpLine2,0);
                    values.put(key_vol4onPumpLine3,0);
                    values.put(key_vol5onPumpLine1,0);
                    values.put(key_vol5onPumpLine2,0);
                    values.put(key_vol5onPumpLine3,0);
                    values.put(key_vol6onPumpLine1,0);
                    values.put(key_vol6onPumpLine2,0);
                    values.put(key_vol6onPumpLine3,0);
                    values.put(key_vol7onPumpLine1,0);
                    values.put(key_vol7onPumpLine2,0);
                    values.put(key_vol7onPumpLine3,0);
                    values.put(key_volSonPumpLine1,0);
                    values.put(key_volSonPumpLine2,0);
                    values.put(key_volSonPumpLine3,0);
                    values.put(key_vol1onCompressorLine1,0);
                    values.put(key_vol1onCompressorLine2,0);
                    values.put(key_vol1onCompressorLine3,0);
                    values.put(key_vol2onCompressorLine1,0);
                    values.put(key_vol2onCompressorLine2,0);
                    values.put(key_vol2onCompressorLine3,0);
                    values.put(key_vol3onCompressorLine1,0);
                    values.put(key_vol3onCompressorLine2,0);
                    values.put(key_vol3onCompressorLine3,0);
                    values.put(key_vol4onCompressorLine1,0);
                    values.put(key_vol4onCompressorLine2,0);
                    values.put(key_vol4onCompressorLine3,0);
                    values.put(key_vol5onCompressorLine1,0);
                    values.put(key_vol5onCompressorLine2,0);
                    values.put(key_vol5onCompressorLine3,0);
                    values.put(key_vol6onCompressorLine1,0);
                    values.put(key_vol6onCompressorLine2,0);
                    values.put(key_vol6onCompressorLine3,0);
                    values.put(key_vol7onCompressorLine1,0);
                    values.put(key_vol7onCompressorLine2,0);
                    values.put(key_vol7onCompressorLine3,0);
                    values.put(key_vol1onScavengeLine1,0);
                    values.put(key_vol1onScavengeLine2,0);
                    values.put(key_vol1onScavengeLine3,0);
                    values.put(key_vol2onScavengeLine1,0);
                    values.put(key_vol2onScavengeLine2,0);
                    values.put(key_vol2onScavengeLine3,0);
                    values.put(key_vol3onScavengeLine1,0);
                    values.put(key_vol3onScavengeLine2,0);
                    values.put(key_vol3onScavengeLine3,0);
                    values.put(key_vol4onScavengeLine1,0);
                    values.put(key_vol4onScavengeLine2,0);
                    values.put(key_vol4onScavengeLine3,0);
                    values.put(key_vol5onScavengeLine1,0);
                    values.put(key_vol5onScavengeLine2,0);
                    values.put(key_vol5onScavengeLine3,0);
                    values.put(key_vol6onScavengeLine1,0);
                    values.put(key_vol6onScavengeLine2,0);
                    values.put(key_vol6onScavengeLine3,0);
                    values.put(key_vol7onScavengeLine1,0);
                    values.put(key_vol7onScavengeLine2,0);
                    values.put(key_vol7onScavengeLine3,0);
                    values.put(key_volSonScavengeLine1,0);
                    values.put(key_volSonScavengeLine2,0);
                    values.put(key_volSonScavengeLine3,0);


                    // insert failures return -1 without throwing and are not checked, so 0 can be
                    // returned even if this row was not added.
                    db.insert(tableName, null, values);

                }  catch (Exception ex) {
                    Log.w("CargosurveyorTools",ex.getMessage() );
                    return 1;
                }

            }   // end copy loop for bottom lines
        }  // end count check for bottom lines
        return 0;
    }

    /**
     * Creates the bunker table named tableName if it is absent and seeds it with 40 tank rows when
     * it has fewer than 40 rows. Returns 0 when nothing throws during seeding, including when no
     * seeding is needed, and 1 otherwise.
     */
    static int CreateBunkerRecord(Context context, SQLiteDatabase db, String tableName) {
        // dbDate is plain VARCHAR here with no default, unlike in the cargo templates. The seed
        // below never sets it, so it stays NULL on seeded rows.
        String create_bunker_table =
                "create table if not exists " + tableName
                + "("
                + COLUMN_ID + " integer primary key autoincrement not null, "
                + COLUMN_DATE + " VARCHAR, "
                + COLUMN_TONNESUNIT + " VARCHAR, "
                + COLUMN_GRADE + " VARCHAR, "
                + COLUMN_NUMBEROFTANKS + " VARCHAR, "
                + COLUMN_TANKNUMBER + " VARCHAR, "
                + COLUMN_TANKLABEL + " VARCHAR, "
                + COLUMN_TANKULLAGE + " VARCHAR, "
                + COLUMN_ULL_INN + " VARCHAR, "
                + COLUMN_TANKTEMP1 + " VARCHAR, "
                + COLUMN_SHIPNAME + " VARCHAR, "
                + COLUMN_PORTNAME + " VARCHAR, "
                + COLUMN_CARGONAME + " VARCHAR, "
                + COLUMN_TANKGOV + " VARCHAR, "
                + COLUMN_TANKGSV + " VARCHAR, "
                + COLUMN_TANKDENSITY + " VARCHAR, "
                + COLUMN_TANKVCF + " VARCHAR, "
                + COLUMN_TANKMTAIR + " VARCHAR, "
                + COLUMN_TANKMTVAC + " VARCHAR, "
                + COLUMN_TANKLT + " VARCHAR, "
                + COLUMN_TANKBBLS + " VARCHAR, "
                + COLUMN_DENSUNIT + " VARCHAR, "
                + COLUMN_TEMPUNIT + " VARCHAR, "
                + COLUMN_VOLUNIT + " VARCHAR, "
                + COLUMN_DISTUNIT + " VARCHAR, "
                + COLUMN_DATESTRING + " VARCHAR, "
                + COLUMN_TIMESTRING + " VARCHAR, "
                + COLUMN_CONS_SEA + " VARCHAR, "
                + COLUMN_CONS_PORT + " VARCHAR, "
                + COLUMN_CONS_ANCHOR + " VARCHAR, "
                + COLUMN_B4AFTER + " VARCHAR, "
                + COLUMN_LASTPORT + " VARCHAR, "
                + COLUMN_DATESAILED + " VARCHAR, "
                + COLUMN_ROBFOSAILED + " VARCHAR, "
                + COLUMN_ROBDOSAILED + " VARCHAR"
                + ");";

        String count_query = "SELECT COUNT(*) FROM " + tableName;

        // The create runs before the count, so a fresh table counts 0 and receives all 40 rows.
        db.execSQL(create_bunker_table);

        SQLiteStatement SScount_query = db.compileStatement(count_query);
        long count = SScount_query.simpleQueryForLong();
        // Seeding runs whenever the table holds fewer than 40 rows, and each run inserts the full
        // set of 40 rows.
        if (count < 40) {
            // Rows 1-10 FO before, 11-20 FO after, 21-30 DO before, 31-40 DO after
            ContentValues values = new ContentValues();
            // Traced through the branches: c = 5 gives FO, before, tank "5"; c = 15 gives FO,
            // after, tank "15"; c = 25 gives DO, before, tank "5"; c = 35 gives DO, after, tank
            // "15". The after rows of both grades therefore carry tank numbers 11 to 20.
            for (int c = 1; c < 41; c++) {
                try {
                    String BA4 = "before";
                    String gradeName = "FO";
                    // tankNumber starts as c itself and is only shifted by 20 in the two DO
                    // branches, so FO rows 11 to 20 keep the numbers 11 to 20.
                    String tankNumber = String.format(Locale.getDefault(), "%d", c);
                    if (c > 10 && c < 21) {
                        BA4 = "after";
                    }
                    if (c > 20 && c < 31) {
                        BA4 = "before";
                        gradeName = "DO";
                        tankNumber = String.format(Locale.getDefault(), "%d", c - 20);
                    }
                    if (c > 30 && c < 41) {
                        BA4 = "after";
                        gradeName = "DO";
                        tankNumber = String.format(Locale.getDefault(), "%d", c - 20);
                    }


                    // The seed units are MTons for tonnes, d15 for density, deg C for temperature,
                    // cubic metres written with the superscript-three character, and Mtr for
                    // distance.
                    values.put(COLUMN_TONNESUNIT, "MTons");
                    values.put(COLUMN_GRADE, gradeName);
                    // numberOfTanks is the fixed string "10" on every seed row, the size of each
                    // grade and before/after block.
                    values.put(COLUMN_NUMBEROFTANKS, "10");
                    values.put(COLUMN_TANKNUMBER, tankNumber);
                    values.put(COLUMN_TANKLABEL, "");
                    values.put(COLUMN_TANKULLAGE, "");
                    // The bunker table writes "U" into ullInnage, while the cargo templates write
                    // the word Ullage into a column of the same name.
                    values.put(COLUMN_ULL_INN, "U");
                    values.put(COLUMN_TANKTEMP1, "");
                    values.put(COLUMN_SHIPNAME, "");
                    values.put(COLUMN_PORTNAME, "");
                    values.put(COLUMN_CARGONAME, "");
                    values.put(COLUMN_TANKGOV, "");
                    values.put(COLUMN_TANKGSV, "");
                    values.put(COLUMN_TANKDENSITY, "");
                    values.put(COLUMN_TANKVCF, "");
                    values.put(COLUMN_TANKMTAIR, "");
                    values.put(COLUMN_TANKMTVAC, "");
                    values.put(COLUMN_TANKLT, "");
                    values.put(COLUMN_TANKBBLS, "");
                    values.put(COLUMN_DENSUNIT, "d15");
                    values.put(COLUMN_TEMPUNIT, "deg C");
                    values.put(COLUMN_VOLUNIT, "M\u00B3");
                    values.put(COLUMN_DISTUNIT, "Mtr");
                    values.put(COLUMN_DATESTRING, "");
                    values.put(COLUMN_TIMESTRING, "");
                    values.put(COLUMN_CONS_SEA, "");
                    values.put(COLUMN_CONS_PORT, "");
                    values.put(COLUMN_CONS_ANCHOR, "");
                    // b4After is what the before/after batch updates filter on, and grade is what
                    // the FO/DO batch updates filter on. Both use these exact lowercase or
                    // uppercase spellings.
                    values.put(COLUMN_B4AFTER, BA4);
                    values.put(COLUMN_LASTPORT,"");
                    values.put(COLUMN_DATESAILED,"");
                    values.put(COLUMN_ROBFOSAILED,"");
                    values.put(COLUMN_ROBDOSAILED,"");

                    // Each insert runs outside any transaction. A failure at step c leaves rows 1
                    // to c - 1 in place and returns 1, and the next call, still seeing fewer than
                    // 40 rows, inserts all 40 again.
                    db.insert(tableName, null, values);

                }  catch (Exception ex) {
                    Log.w("CargosurveyorTools",ex.getMessage() );
                    return 1;
                }

            }   // end copy loop for bunker rows
        }                                                // end count check
        return 0;
    }

    /**
     * Loads the bunker row whose _id equals id from table f35Filename into a new Form35Class.
     * Defaults are set first, and each column read below then overwrites its field. When no row
     * matches, get returns null, so those fields become null. avTemp, alphaUnit, CargoType,
     * fixedAlpha and gallons are not read and keep their defaults. On an exception the object is
     * returned with whatever was assigned before it.
     */
    static Form35Class returnBunkerTankData(Context context, SQLiteDatabase db, String f35Filename, int id) {
        Form35Class fc = new Form35Class();
        initialiseForm35(fc);

        try {
            // The table name is joined into the SQL and the id is quoted. The quoted number still
            // matches the integer _id, because SQLite applies the column's integer affinity to the
            // text operand.
            String mySQL = "SELECT * FROM " + f35Filename + " WHERE _id = '" + id + "'";
            Cursor cx = db.rawQuery(mySQL, null);
            ContentValues values = new ContentValues();
            if (cx.moveToFirst()) {
                // This loop walks the rows with isAfterLast. A single-row result copies that row
                // once, the same as the do-while form used elsewhere.
                while (!cx.isAfterLast()) {
                    DatabaseUtils.cursorRowToContentValues(cx, values);
                    cx.moveToNext();
                }
            }
            // Closing the cursor here is fine because values already holds its own copies of the
            // column strings.
            cx.close(); // release the cursor
            // f35Filename records which table the object came from, so a caller can write it back
            // with updateBunkerDataInTable.
            fc.f35Filename = f35Filename;
            // idString is the row id in text form, for example "12", since non-blob columns are
            // copied as strings.
            fc.idString = (String) values.get(COLUMN_ID);
            fc.tonnesUnit = (String) values.get(COLUMN_TONNESUNIT);
            fc.gRADE = (String) values.get(COLUMN_GRADE);
            fc.numberOfTanks = (String) values.get(COLUMN_NUMBEROFTANKS);
            fc.tankNo = (String) values.get(COLUMN_TANKNUMBER);
            fc.tankLabel = (String) values.get(COLUMN_TANKLABEL);
            fc.tankUllage = (String) values.get(COLUMN_TANKULLAGE);
            fc.ullInnage = (String) values.get(COLUMN_ULL_INN);
            fc.tkTemp1 = (String) values.get(COLUMN_TANKTEMP1);
            fc.shipName = (String) values.get(COLUMN_SHIPNAME);
            fc.portName = (String) values.get(COLUMN_PORTNAME);
            fc.cargoName = (String) values.get(COLUMN_CARGONAME);
            fc.gOV = (String) values.get(COLUMN_TANKGOV);
            fc.gSV = (String) values.get(COLUMN_TANKGSV);
            fc.dEnsity = (String) values.get(COLUMN_TANKDENSITY);
            fc.vCF = (String) values.get(COLUMN_TANKVCF);
            fc.mTAir = (String) values.get(COLUMN_TANKMTAIR);
            fc.mTVac = (String) values.get(COLUMN_TANKMTVAC);
            fc.lTons = (String) values.get(COLUMN_TANKLT);
            fc.bBls = (String) values.get(COLUMN_TANKBBLS);
            fc.densUnit = (String) values.get(COLUMN_DENSUNIT);
            fc.tempUnit = (String) values.get(COLUMN_TEMPUNIT);
            fc.volUnit = (String) values.get(COLUMN_VOLUNIT);
            fc.distUnit = (String) values.get(COLUMN_DISTUNIT);
            fc.dateString = (String) values.get(COLUMN_DATESTRING);
            fc.timeString = (String) values.get(COLUMN_TIMESTRING);
            fc.consumptionSea = (String) values.get(COLUMN_CONS_SEA);
            fc.consumptionPort = (String) values.get(COLUMN_CONS_PORT);
            fc.consumptionAnchor = (String) values.get(COLUMN_CONS_ANCHOR);
            fc.B4OrAfter = (String) values.get(COLUMN_B4AFTER);
            fc.lastPort = (String) values.get(COLUMN_LASTPORT);
            fc.dateSailed = (String) values.get(COLUMN_DATESAILED);
            fc.robFOOnSailing = (String) values.get(COLUMN_ROBFOSAILED);
            fc.robDOOnSailing = (String) values.get(COLUMN_ROBDOSAILED);
            return fc;
        } catch (Exception ex) {
            Log.w("CargosurveyorTools", ex.getMessage());
            return fc;
        } // end try-catch around row retrieval

    }

    /**
     * Writes the fields of fc over the bunker row whose _id is id. Every bunker column is written
     * except dbDate and numberOfTanks. Returns false when no row has that id or when a put or the
     * update throws. Returns true when a row changed, and also when db is null, in which case
     * nothing is written.
     */
    static boolean updateBunkerDataInTable(Context context, SQLiteDatabase db, String tableName, Form35Class fc, int id) {
        ContentValues values = new ContentValues();
        try {

            values.put(COLUMN_TONNESUNIT, fc.tonnesUnit);
            values.put(COLUMN_GRADE, fc.gRADE);
            values.put(COLUMN_TANKLABEL, fc.tankLabel);
            values.put(COLUMN_TANKULLAGE, fc.tankUllage);
            values.put(COLUMN_TANKTEMP1, fc.tkTemp1);
            values.put(COLUMN_SHIPNAME, fc.shipName);
            values.put(COLUMN_PORTNAME, fc.portName);
            values.put(COLUMN_CARGONAME, fc.cargoName);
            values.put(COLUMN_TANKGOV, fc.gOV);
            values.put(COLUMN_TANKGSV, fc.gSV);
            values.put(COLUMN_TANKVCF, fc.vCF);
            values.put(COLUMN_ULL_INN, fc.ullInnage);
            values.put(COLUMN_TANKMTAIR, fc.mTAir);
            values.put(COLUMN_TANKMTVAC, fc.mTVac);
            values.put(COLUMN_TANKLT, fc.lTons);
            values.put(COLUMN_TANKBBLS, fc.bBls);
            values.put(COLUMN_TANKDENSITY, fc.dEnsity);
            values.put(COLUMN_DENSUNIT, fc.densUnit);
            values.put(COLUMN_TEMPUNIT, fc.tempUnit);
            values.put(COLUMN_VOLUNIT, fc.volUnit);
            values.put(COLUMN_DISTUNIT, fc.distUnit);
            values.put(COLUMN_DATESTRING, fc.dateString);
            values.put(COLUMN_TIMESTRING, fc.timeString);
            values.put(COLUMN_CONS_SEA, fc.consumptionSea);
            values.put(COLUMN_CONS_PORT, fc.consumptionPort);
            values.put(COLUMN_CONS_ANCHOR, fc.consumptionAnchor);
            values.put(COLUMN_B4AFTER, fc.B4OrAfter);
            values.put(COLUMN_TANKNUMBER, fc.tankNo);
            values.put(COLUMN_LASTPORT, fc.lastPort);
            values.put(COLUMN_DATESAILED, fc.dateSailed);
            values.put(COLUMN_ROBFOSAILED, fc.robFOOnSailing);
            values.put(COLUMN_ROBDOSAILED, fc.robDOOnSailing);

            if (db != null) {
                // update returns the count of changed rows; 0 means no row has that _id.
                if (db.update(tableName, values, COLUMN_ID + " ='" + id + "'", null) < 1) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            Log.w("CargosurveyorTools", ex.getMessage());
            return false;
        }

    }



    /**
     * Writes a flat list of bunker rows, 31 entries per row, into rows _id 1, 2, and so on, inside
     * one transaction. It only updates, never inserts, so the table must already hold a row for
     * every block. CreateBunkerRecord provides 40 rows. numberOfTanks, tankNo and dbDate are never
     * written. Returns false if any row is missing or any step throws.
     */
    static boolean updateAllBunkerDataInTable(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> values)
    {
        int nofValueEntities = 31;
        boolean returnValue = true;
        try {
            // Integer division drops a trailing partial block: 62 entries give 2 rows, while 61
            // give 1.
            int nofRows = values.size()/nofValueEntities;
            multiTankDB.beginTransaction();
            for (int rowI = 0; rowI < nofRows; rowI++) {
                ContentValues newRow = new ContentValues();
                // Offsets within a block do not follow the column order. They are: 0 tonnesUnit, 1
                // gRADE, 2 tankLabel, 3 tankUllage, 4 tkTemp1, 5 gOV, 6 dEnsity, 7 vCF, 8 gSV, 9
                // mTAir, 10 bBls, 11 mTVac, 12 lTons, 13 shipName, 14 portName, 15 cargoName, 16
                // date, 17 time, 18 b4After, 19 conSea, 20 conPort, 21 conAnchor, 22 lastPort, 23
                // dateSailed, 24 robFOSailed, 25 robDOSailed, 26 densUnit, 27 tempUnit, 28
                // distUnit, 29 volUnit, 30 ullInnage.
                newRow.put(COLUMN_TONNESUNIT, values.get(nofValueEntities * rowI));
                newRow.put(COLUMN_GRADE, values.get(nofValueEntities * rowI + 1));
                newRow.put(COLUMN_TANKLABEL, values.get(nofValueEntities * rowI + 2));
                newRow.put(COLUMN_TANKULLAGE, values.get(nofValueEntities * rowI + 3));
                newRow.put(COLUMN_TANKTEMP1, values.get(nofValueEntities * rowI + 4));
                newRow.put(COLUMN_SHIPNAME, values.get(nofValueEntities * rowI + 13));
                newRow.put(COLUMN_PORTNAME, values.get(nofValueEntities * rowI + 14));
                newRow.put(COLUMN_CARGONAME, values.get(nofValueEntities * rowI + 15));
                newRow.put(COLUMN_TANKGOV, values.get(nofValueEntities * rowI + 5));
                newRow.put(COLUMN_TANKGSV, values.get(nofValueEntities * rowI + 8));
                newRow.put(COLUMN_TANKVCF, values.get(nofValueEntities * rowI + 7));
                newRow.put(COLUMN_ULL_INN, values.get(nofValueEntities * rowI + 30));
                newRow.put(COLUMN_TANKMTAIR, values.get(nofValueEntities * rowI + 9));
                newRow.put(COLUMN_TANKMTVAC, values.get(nofValueEntities * rowI + 11));
                newRow.put(COLUMN_TANKLT, values.get(nofValueEntities * rowI + 12));
                newRow.put(COLUMN_TANKBBLS, values.get(nofValueEntities * rowI + 10));
                newRow.put(COLUMN_TANKDENSITY, values.get(nofValueEntities * rowI + 6));
                newRow.put(COLUMN_DENSUNIT, values.get(nofValueEntities * rowI + 26));
                newRow.put(COLUMN_TEMPUNIT, values.get(nofValueEntities * rowI + 27));
                newRow.put(COLUMN_VOLUNIT, values.get(nofValueEntities * rowI + 29));
                newRow.put(COLUMN_DISTUNIT, values.get(nofValueEntities * rowI + 28));
                newRow.put(COLUMN_DATESTRING, values.get(nofValueEntities * rowI + 16));
                newRow.put(COLUMN_TIMESTRING, values.get(nofValueEntities * rowI + 17));
                newRow.put(COLUMN_CONS_SEA, values.get(nofValueEntities * rowI + 19));
                newRow.put(COLUMN_CONS_PORT, values.get(nofValueEntities * rowI + 20));
                newRow.put(COLUMN_CONS_ANCHOR, values.get(nofValueEntities * rowI + 21));
                newRow.put(COLUMN_B4AFTER, values.get(nofValueEntities * rowI + 18));
                newRow.put(COLUMN_LASTPORT, values.get(nofValueEntities * rowI + 22));
                newRow.put(COLUMN_DATESAILED, values.get(nofValueEntities * rowI + 23));
                newRow.put(COLUMN_ROBFOSAILED, values.get(nofValueEntities*rowI + 24));
                newRow.put(COLUMN_ROBDOSAILED, values.get(nofValueEntities*rowI + 25));
                newRow.put(COLUMN_ULL_INN, values.get(nofValueEntities*rowI + 30));


                // Block rowI goes to _id rowI + 1. Block 0 goes to row 1, and block 1 (entries 31
                // to 61) goes to row 2.
                if (multiTankDB != null &&
                        multiTankDB.update(tableName, newRow, COLUMN_ID + " =" + "'" + (rowI + 1) + "'", null) < 1) {
                    // The transaction ends here without setTransactionSuccessful, so every row
                    // written earlier in this call is rolled back. The database handle passed in
                    // is then closed, and the caller must reopen it before using it again.
                    multiTankDB.endTransaction();
                    if (multiTankDB.isOpen())
                        multiTankDB.close();
                    return false;
                }
            }
            // Marking success just before endTransaction commits all rows together.
            multiTankDB.setTransactionSuccessful();
            multiTankDB.endTransaction();

        } catch(Exception e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            // The catch ends the transaction only if one is still open. Because it was never
            // marked successful, the rows written so far are rolled back.
            if (multiTankDB != null && multiTankDB.isOpen() && multiTankDB.inTransaction())
                multiTankDB.endTransaction();
            returnValue = false;
        }
        return returnValue;
    }


    /**
     * Sets key to value in every bunker row whose key column is neither a single space nor NULL.
     * Returns "1" when no row changed, "0" when rows changed or multiTankDB is null, and the
     * message if SQLite aborts.
     */
    static String batchUpdateBunkerReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" , null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Like batchUpdateBunkerReportData, but also requires a gRADE other than DO. On the 40 seed
     * rows this reaches rows 1 to 20. Rows whose grade is NULL are excluded too, since NULL !=
     * 'DO' is not true.
     */
    static String batchUpdateBunkerFOReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" + " AND " + COLUMN_GRADE
                            + " != 'DO'", null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }
    /**
     * The mirror of the FO variant. It excludes grade FO, so on the seed rows it reaches rows 21
     * to 40.
     */
    static String batchUpdateBunkerDOReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" + " AND " + COLUMN_GRADE
                            + " != 'FO'", null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }
    /**
     * Limits the update to rows whose b4After is not after. On the seed rows that is rows 1 to 10
     * and 21 to 30, the before rows of both grades.
     */
    static String batchUpdateBunkerTimeB4ReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" + " AND " + COLUMN_B4AFTER +
                            " != 'after'", null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }
    /**
     * Limits the update to rows whose b4After is not before. On the seed rows that is rows 11 to
     * 20 and 31 to 40.
     */
    static String batchUpdateBunkerTimeAfterReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" + " AND " + COLUMN_B4AFTER +
                            " != 'before'", null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Functions for dealing with the samples masters receipt data
     */
    static String CreateSamplesMastersReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName)
    {
        // Create the table if it doesn't yet exist, then add a row with default values
        String sqlcommand = "create table if not exists " + tableName + "(" + COLUMN_ID +
                " integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
                "cargoName VARCHAR, dateString VARCHAR, grade VARCHAR, receiver VARCHAR, quantity VARCHAR, " +
                "volUnit VARCHAR, serialNo VARCHAR, numberOfEntries VARCHAR, disclaimer VARCHAR, " +
                "source VARCHAR, remarks VARCHAR);";

        // The create is skipped when the table exists, but the insert below runs on every call, so
        // two calls leave two default rows. Returns "0", or the message of an abort exception in
        // either step. The new row's _id is not returned.
        try {
            multiTankDB.execSQL(sqlcommand);
        }
        catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        // The 13 data columns, in the order used as list indexes 0 to 12 by the update, return and
        // add methods, are: shipName, portName, cargoName, dateString, grade, receiver, quantity,
        // volUnit, serialNo, numberOfEntries, disclaimer, source, remarks.
        ContentValues newRow = new ContentValues();
        newRow.put("shipName", "");
        newRow.put("portName", "");
        newRow.put("cargoName", "");
        newRow.put("dateString", "");
        newRow.put("grade", "");
        newRow.put("receiver", "");
        newRow.put("quantity", "");
        newRow.put("volUnit", "Ltrs");
        newRow.put("serialNo", "");
        newRow.put("numberOfEntries", "1");
        newRow.put("disclaimer", "");
        newRow.put("source", "");
        newRow.put("remarks", "");

        try {
            // insert reports ordinary failures by returning -1 rather than throwing. That value is
            // not read, so "0" means only that no abort exception occurred.
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
         return "0";
    }

    /**
     * Overwrites row rowNumber with entries 0 to 12 of values, in the column order set by
     * CreateSamplesMastersReceiptData. Returns false on a short list or when no row has that _id.
     * Returns true when the row changed, and also when multiTankDB is null.
     */
    static boolean updateSamplesMasterReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> values, int rowNumber)
    {
        ContentValues newRow = new ContentValues();
        try {
            newRow.put("shipName", values.get(0));
            newRow.put("portName", values.get(1));
            newRow.put("cargoName", values.get(2));
            newRow.put("dateString", values.get(3));
            newRow.put("grade", values.get(4));
            newRow.put("receiver", values.get(5));
            newRow.put("quantity", values.get(6));
            newRow.put("volUnit", values.get(7));
            newRow.put("serialNo", values.get(8));
            newRow.put("numberOfEntries", values.get(9));
            newRow.put("disclaimer", values.get(10));
            newRow.put("source", values.get(11));
            newRow.put("remarks", values.get(12));

            if (multiTankDB != null &&
                    multiTankDB.update(tableName, newRow, COLUMN_ID + " =" + "'" + (rowNumber) + "'", null) < 1)
                return false;
        }
        catch (Exception e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads row rowNo into a 13-entry list in the same index order. The empty-string prefill
     * survives only if an exception stops the method before the copies, for example when the table
     * is missing. When the query simply finds no row, each set below stores null.
     */
    static ArrayList<String> returnSamplesMasterReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName, int rowNo)
    {
        int nofValueEntities = 13;
        ArrayList<String> values = new ArrayList<String>();
        for (int i=0; i<nofValueEntities; i++)
            values.add("");
        try {
            Cursor holdingsCur = multiTankDB.rawQuery("SELECT * FROM " + tableName + " WHERE _id = '" + rowNo + "'", null);
            ContentValues holdingsRow = new ContentValues();

            // _id is the primary key, so at most one row is copied.
            if (holdingsCur.moveToFirst()) {
                // It is not empty
                do {
                    // Copy this cursor row into the content values
                    DatabaseUtils.cursorRowToContentValues(holdingsCur, holdingsRow);

                } while (holdingsCur.moveToNext());
            }

            holdingsCur.close();
            values.set(0, (String) holdingsRow.get("shipName"));
            values.set(1, (String) holdingsRow.get("portName"));
            values.set(2, (String) holdingsRow.get("cargoName"));
            values.set(3, (String) holdingsRow.get("dateString"));
            values.set(4, (String) holdingsRow.get("grade"));
            values.set(5, (String) holdingsRow.get("receiver"));
            values.set(6, (String) holdingsRow.get("quantity"));
            values.set(7, (String) holdingsRow.get("volUnit"));
            values.set(8, (String) holdingsRow.get("serialNo"));
            values.set(9, (String) holdingsRow.get("numberOfEntries"));
            values.set(10, (String) holdingsRow.get("disclaimer"));
            values.set(11, (String) holdingsRow.get("source"));
            values.set(12, (String) holdingsRow.get("remarks"));
        }catch (Exception e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return values;
    }

    /**
     * Appends a new row copying entries 0 to 5 and 9 to 12 of inputData. quantity and serialNo are
     * cleared, volUnit is reset to Ltrs, and entries 6 to 8 are ignored. inputData still needs 13
     * entries, and these gets sit outside the try, so a short list throws
     * IndexOutOfBoundsException to the caller.
     */
    static String addSamplesMasterReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> inputData)
    {
        ContentValues newRow = new ContentValues();
        newRow.put("shipName", inputData.get(0));
        newRow.put("portName", inputData.get(1));
        newRow.put("cargoName", inputData.get(2));
        newRow.put("dateString", inputData.get(3));
        newRow.put("grade", inputData.get(4));
        newRow.put("receiver", inputData.get(5));
        newRow.put("quantity", "");
        newRow.put("volUnit", "Ltrs");
        newRow.put("serialNo", "");
        newRow.put("numberOfEntries", inputData.get(9));
        newRow.put("disclaimer", inputData.get(10));
        newRow.put("source", inputData.get(11));
        newRow.put("remarks", inputData.get(12));

        try {
            // insert's -1 failure value is not read, so the "0" below reports only that no abort
            // exception occurred.
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Sets key to value in each receipt row whose key column is neither a single space nor NULL.
     * Returns "1" when no row changed, "0" when rows changed or there is no database, and the
     * abort message if SQLite aborts.
     */
    static String batchUpdateSamplesMasterReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName, String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        try {
            if (multiTankDB != null &&
                    multiTankDB.update(tableName, cv, key + "!= ' '" , null) < 1)
                return "1";
        }
        catch(SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }


    /**
     * Functions for dealing with the reference height report data
     */
    static String createRefHeightReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName)
    {
        // Creates the reference height table when absent and inserts one default row per call,
        // with no count check. Its 28 data columns, in create order, are list indexes 0 to 27 for
        // updateRefHeightReportData, returnRefHeightReportData, addRefHeightReportData and
        // updateAllRHXData.
        String sqlcommand = "create table if not exists " + tableName + "(" + COLUMN_ID +
                " integer primary key autoincrement not null, shipName VARCHAR, portName VARCHAR, " +
                "cargoName VARCHAR, dateString VARCHAR, serialNo VARCHAR, reasonNotVerified VARCHAR, " +
                "reasonNoCalibCert VARCHAR, ullageUnit VARCHAR, tempUnit VARCHAR, verifiedYNo VARCHAR, " +
                "calibCertOK VARCHAR, tankName VARCHAR, waterDetection VARCHAR, ullage1 VARCHAR, " +
                "ullage2 VARCHAR, ullage3 VARCHAR, temp1 VARCHAR, temp2 VARCHAR, temp3 VARCHAR, " +
                "refHeightOfficial VARCHAR, refHeightActual VARCHAR, numberOfEntries VARCHAR, " +
                "disclaimer VARCHAR, remarks VARCHAR, measuredBy VARCHAR, level1 VARCHAR, level2 VARCHAR, " +
                "level3 VARCHAR);";

        try {
            multiTankDB.execSQL(sqlcommand);
        }
        catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        ContentValues newRow = new ContentValues();
        newRow.put("shipName", "");
        newRow.put("portName", "");
        newRow.put("cargoName", "");
        newRow.put("dateString", "");
        newRow.put("serialNo", "");
        newRow.put("reasonNotVerified", "");
        newRow.put("reasonNoCalibCert", "");
        // The default row has Mtr and C units, Yes for both verification flags, tank "1" and one
        // entry. The measurement fields start empty.
        newRow.put("ullageUnit", "Mtr");
        newRow.put("tempUnit", "C");
        newRow.put("verifiedYNo", "Yes");
        newRow.put("calibCertOK", "Yes");
        newRow.put("tankName", "1");
        newRow.put("waterDetection", "paste");
        newRow.put("ullage1", "");
        newRow.put("ullage2", "");
        newRow.put("ullage3", "");
        newRow.put("temp1", "");
        newRow.put("temp2", "");
        newRow.put("temp3", "");
        newRow.put("refHeightOfficial", "");
        newRow.put("refHeightActual", "");
        newRow.put("numberOfEntries", "1");
        newRow.put("disclaimer", "");
        newRow.put("remarks", "");
        newRow.put("measuredBy", "ACME");
        newRow.put("level1", "");
        newRow.put("level2", "");
        newRow.put("level3", "");


        try {
            // An ordinary insert failure returns -1 unseen, so "0" means no abort exception
            // occurred.
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Returns the tankName of every row. There is no ORDER BY, so the order is whatever SQLite
     * returns. An error partway returns the names collected so far, and a failed query returns an
     * empty list.
     */
    static ArrayList<String> getRHXReportTankNames(Context mContext, SQLiteDatabase multiTankDB, String tableName)
    {
        ArrayList<String> tankNames = new ArrayList<String>();
        try {
            Cursor rhxCursor = multiTankDB.rawQuery("SELECT tankName FROM " + tableName, null);
            if (rhxCursor.moveToFirst()) {
                // is not empty
                while (!rhxCursor.isAfterLast()) {
                    // The query selects only tankName, so getColumnIndex finds it at position 0 on
                    // each row.
                    tankNames.add(rhxCursor.getString(rhxCursor.getColumnIndex("tankName")));
                    rhxCursor.moveToNext();
                }
            }
            rhxCursor.close();
        }catch(Exception e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
        }

        return tankNames;
    }

    /**
     * Replaces the table's rows with those in csvData, 28 entries per row, inside one transaction.
     * Rows above _id 1 are deleted first. Block 0 then updates row 1, and later blocks are
     * inserted with explicit ids 2, 3, and so on. Returns true only if the delete ran and every
     * update or insert changed a row.
     */
    static boolean updateAllRHXData(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> csvData)
    {
        ContentValues holdingsRow;
        boolean success = false;
        try {
            holdingsRow = new ContentValues();
            // Each row takes 28 consecutive entries of csvData
            int numberOfRows = csvData.size() / 28;
            multiTankDB.beginTransaction();
            // An overwrite keeps only the seed row, so the table ends with the file's rows.
            multiTankDB.delete(tableName, "_id > ?", new String[] { "1" });
            // success becomes true only after the delete has run without throwing. Any later write
            // that changes nothing clears it again.
            success = true;
            int fieldIndex = 0;
            for (int rowI = 0; rowI < numberOfRows; rowI++) {
                // fieldIndex walks the 28 entries of this block in column order. For rowI = 2 it
                // starts at 56 and ends at 83 on level3.
                fieldIndex = 28 * rowI;
                holdingsRow.put("shipName", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("portName", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("cargoName", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("dateString", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("serialNo", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("reasonNotVerified", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("reasonNoCalibCert", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("ullageUnit", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("tempUnit", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("verifiedYNo", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("calibCertOK", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("tankName", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("waterDetection", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("ullage1", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("ullage2", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("ullage3", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("temp1", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("temp2", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("temp3", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("refHeightOfficial", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("refHeightActual", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("numberOfEntries", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("disclaimer", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("remarks", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("measuredBy", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("level1", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("level2", csvData.get(fieldIndex));
                fieldIndex++;
                holdingsRow.put("level3", csvData.get(fieldIndex));
                // Inserted rows get _id rowI + 1, where the readers look them up.
                holdingsRow.put(COLUMN_ID, rowI + 1);


                // The first row is updated in place, further rows are appended
                if (rowI == 0) {
                    // Row 1 must already exist, for example as the seed row from
                    // createRefHeightReportData. If it does not, the update changes nothing and
                    // success becomes false, but the inserts for later blocks still run.
                    if (multiTankDB != null &&
                            multiTankDB.update(tableName, holdingsRow, COLUMN_ID + " =" + "'" + (rowI + 1) + "'", null) < 1)
                        success = false;
                }

                else {
                    // insert returns -1 on failure, which is caught by the < 1 test. Rows past the
                    // first were removed before the loop, so each call replaces rows 2 onward.
                    if (multiTankDB != null &&
                            (int) multiTankDB.insert(tableName, null, holdingsRow) < 1)
                        success = false;
                }

            }
            // The transaction is marked successful even when success is false, so the writes that
            // did succeed are committed. Only an exception skips this line, letting endTransaction
            // roll everything back.
            multiTankDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        } finally {
            // endTransaction sits in finally so the transaction is closed on both the normal and
            // the exception path.
            multiTankDB.endTransaction();
        }
        return success;
    }

    /**
     * Overwrites row rowNo with entries 0 to 27 of values, in column order. Returns false on a
     * short list or when no row has that _id, and true when the row changed or multiTankDB is
     * null.
     */
    static boolean updateRefHeightReportData(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> values, int rowNo)
    {
        boolean finalSuccess = true;
        ContentValues newRow = new ContentValues();
        try {
            newRow.put("shipName", values.get(0));
            newRow.put("portName", values.get(1));
            newRow.put("cargoName", values.get(2));
            newRow.put("dateString", values.get(3));
            newRow.put("serialNo", values.get(4));

            newRow.put("reasonNotVerified", values.get(5));
            newRow.put("reasonNoCalibCert", values.get(6));
            newRow.put("ullageUnit", values.get(7));
            newRow.put("tempUnit", values.get(8));
            newRow.put("verifiedYNo", values.get(9));

            newRow.put("calibCertOK", values.get(10));
            newRow.put("tankName", values.get(11));
            newRow.put("waterDetection", values.get(12));
            newRow.put("ullage1", values.get(13));
            newRow.put("ullage2", values.get(14));
            newRow.put("ullage3", values.get(15));

            newRow.put("temp1", values.get(16));
            newRow.put("temp2", values.get(17));
            newRow.put("temp3", values.get(18));
            newRow.put("refHeightOfficial", values.get(19));

            newRow.put("refHeightActual", values.get(20));
            newRow.put("numberOfEntries", values.get(21));
            newRow.put("disclaimer", values.get(22));
            newRow.put("remarks", values.get(23));
            newRow.put("measuredBy", values.get(24));
            newRow.put("level1", values.get(25));
            newRow.put("level2", values.get(26));
            newRow.put("level3", values.get(27));

            if (multiTankDB != null &&
                    multiTankDB.update(tableName, newRow, COLUMN_ID + " =" + "'" + (rowNo) + "'", null) < 1)
                finalSuccess = false;
        }
        catch (Exception e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            finalSuccess = false;
        }
        return finalSuccess;

    }



    /**
     * Reads row rowNumberInTable into a 28-entry list in column order. No matching row gives 28
     * nulls. A failed query, for example on a missing table, leaves the 28 empty strings.
     */
    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, int rowNumberInTable) {
        ArrayList<String> refHeightReportData = new ArrayList<>();

        for (int i = 0; i < 28; i++) {
            refHeightReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            Cursor cursor = shipsDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'", null);
            ContentValues contentValues = new ContentValues();
            // _id is the primary key, so at most one row is copied.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                } while (cursor.moveToNext());
            }
            cursor.close();
            refHeightReportData.set(0, (String)(contentValues.get("shipName")));
            refHeightReportData.set(1, (String)(contentValues.get("portName")));
            refHeightReportData.set(2, (String)(contentValues.get("cargoName")));
            refHeightReportData.set(3, (String)(contentValues.get("dateString")));
            refHeightReportData.set(4, (String)(contentValues.get("serialNo")));
            refHeightReportData.set(5, (String)(contentValues.get("reasonNotVerified")));
            refHeightReportData.set(6, (String)(contentValues.get("reasonNoCalibCert")));
            refHeightReportData.set(7, (String)(contentValues.get("ullageUnit")));
            refHeightReportData.set(8, (String)(contentValues.get("tempUnit")));
            refHeightReportData.set(9, (String)(contentValues.get("verifiedYNo")));
            refHeightReportData.set(10,(String)(contentValues.get("calibCertOK")));
            refHeightReportData.set(11,(String)(contentValues.get("tankName")));
            refHeightReportData.set(12,(String)(contentValues.get("waterDetection")));
            refHeightReportData.set(13,(String)(contentValues.get("ullage1")));
            refHeightReportData.set(14,(String)(contentValues.get("ullage2")));
            refHeightReportData.set(15,(String)(contentValues.get("ullage3")));
            refHeightReportData.set(16,(String)(contentValues.get("temp1")));
            refHeightReportData.set(17,(String)(contentValues.get("temp2")));
            refHeightReportData.set(18,(String)(contentValues.get("temp3")));
            refHeightReportData.set(19,(String)(contentValues.get("refHeightOfficial")));
            refHeightReportData.set(20,(String)(contentValues.get("refHeightActual")));
            refHeightReportData.set(21,(String)(contentValues.get("numberOfEntries")));
            refHeightReportData.set(22,(String)(contentValues.get("disclaimer")));
            refHeightReportData.set(23,(String)(contentValues.get("remarks")));
            refHeightReportData.set(24,(String)(contentValues.get("measuredBy")));
            refHeightReportData.set(25,(String)(contentValues.get("level1")));
            refHeightReportData.set(26,(String)(contentValues.get("level2")));
            refHeightReportData.set(27,(String)(contentValues.get("level3")));
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return refHeightReportData;
    }

    /**
     * Sets columnHeading to Value in each row whose column is neither a single space nor NULL.
     * Returns "0" when rows changed or shipsDatabase is null, "1" when none changed, and the
     * message if SQLite aborts.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        if (shipsDatabase != null){
            try {
                if (shipsDatabase.update(tableName, contentValues, columnHeading + "!= ' '", null) < 1) {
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
     * Appends a row copying entries 0 to 3, 7 to 12 and 21 to 27 of refHeightReportData. It clears
     * serialNo, both reason fields, the three ullages and temperatures, and both reference
     * heights. The list still needs all 28 entries, and the gets run outside the try, so a short
     * list throws to the caller.
     */
    static String addRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, ArrayList<String> refHeightReportData) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName",refHeightReportData.get(0));
        contentValues.put("portName",refHeightReportData.get(1));
        contentValues.put("cargoName",refHeightReportData.get(2));
        contentValues.put("dateString",refHeightReportData.get(3));
        contentValues.put("serialNo","");
        contentValues.put("reasonNotVerified","");
        contentValues.put("reasonNoCalibCert","");
        contentValues.put("ullageUnit",refHeightReportData.get(7));
        contentValues.put("tempUnit",refHeightReportData.get(8));
        contentValues.put("verifiedYNo",refHeightReportData.get(9));
        contentValues.put("calibCertOK",refHeightReportData.get(10));
        contentValues.put("tankName",refHeightReportData.get(11));
        contentValues.put("waterDetection",refHeightReportData.get(12));
        contentValues.put("ullage1","");
        contentValues.put("ullage2","");
        contentValues.put("ullage3","");
        contentValues.put("temp1","");
        contentValues.put("temp2","");
        contentValues.put("temp3","");
        contentValues.put("refHeightOfficial","");
        contentValues.put("refHeightActual","");
        contentValues.put("numberOfEntries",refHeightReportData.get(21));
        contentValues.put("disclaimer",refHeightReportData.get(22));
        contentValues.put("remarks",refHeightReportData.get(23));
        contentValues.put("measuredBy",refHeightReportData.get(24));
        contentValues.put("level1",refHeightReportData.get(25));
        contentValues.put("level2",refHeightReportData.get(26));
        contentValues.put("level3",refHeightReportData.get(27));
        try {
            // An ordinary insert failure returns -1 and is not read here.
            shipsDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    // SAMPLING REPORTS

    static String createSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String tableName) {
        // Creates the sampling table when absent and appends one default row per call, with no
        // count check. Its 24 data columns, in create order, are list indexes 0 to 23 for the
        // update, return and add methods below.
        String str = "create table if not exists " + tableName + "(" +
                COLUMN_ID + " integer primary key autoincrement not null" +
                ", shipName VARCHAR, portName VARCHAR, cargoName VARCHAR, dateString VARCHAR" +
                ", timeString VARCHAR, sampler VARCHAR, before VARCHAR" +
                ", during VARCHAR, after VARCHAR, inspectionDone VARCHAR, sampleOnly VARCHAR" +
                ", preSampling VARCHAR, quantity VARCHAR, volUnit VARCHAR, upper VARCHAR, middle VARCHAR" +
                ", lower VARCHAR, bottom VARCHAR, running VARCHAR, serialNo VARCHAR, numberOfEntries VARCHAR" +
                ", disclaimer VARCHAR, source VARCHAR, remarks VARCHAR);";
        try {
            shipsDatabase.execSQL(str);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName","");
        contentValues.put("portName","");
        contentValues.put("cargoName","");
        contentValues.put("dateString","");
        contentValues.put("timeString","");
        contentValues.put("sampler","");
        contentValues.put("before","");
        contentValues.put("during","");
        contentValues.put("after","");
        contentValues.put("inspectionDone","");
        contentValues.put("sampleOnly","");
        contentValues.put("preSampling","");
        contentValues.put("quantity","");
        // volUnit starts as Ltrs and numberOfEntries as "1", the same defaults as the samples
        // receipt table.
        contentValues.put("volUnit","Ltrs");
        contentValues.put("upper","");
        contentValues.put("middle","");
        contentValues.put("lower","");
        contentValues.put("bottom","");
        contentValues.put("running","");
        contentValues.put("serialNo","");
        contentValues.put("numberOfEntries","1");
        contentValues.put("disclaimer","");
        contentValues.put("source","");
        contentValues.put("remarks","");

        try {
            // insert's -1 failure value is not read, so "0" means only that no abort exception
            // occurred.
            shipsDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Overwrites all 24 columns of the row whose _id is id. Returns true when a row
     * changed. It also returns true when there is no database, without writing anything. Returns
     * false when no row has that _id, or when the list has fewer than 24 entries (the index error
     * is caught).
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, ArrayList<String> reportDataStrings, int id) {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("shipName",reportDataStrings.get(0));
            contentValues.put("portName",reportDataStrings.get(1));
            contentValues.put("cargoName",reportDataStrings.get(2));
            contentValues.put("dateString",reportDataStrings.get(3));
            contentValues.put("timeString",reportDataStrings.get(4));
            contentValues.put("sampler",reportDataStrings.get(5));
            contentValues.put("before",reportDataStrings.get(6));
            contentValues.put("during",reportDataStrings.get(7));
            contentValues.put("after",reportDataStrings.get(8));
            contentValues.put("inspectionDone",reportDataStrings.get(9));
            contentValues.put("sampleOnly",reportDataStrings.get(10));
            contentValues.put("preSampling",reportDataStrings.get(11));
            contentValues.put("quantity",reportDataStrings.get(12));
            contentValues.put("volUnit",reportDataStrings.get(13));
            contentValues.put("upper",reportDataStrings.get(14));
            contentValues.put("middle",reportDataStrings.get(15));
            contentValues.put("lower",reportDataStrings.get(16));
            contentValues.put("bottom",reportDataStrings.get(17));
            contentValues.put("running",reportDataStrings.get(18));
            contentValues.put("serialNo",reportDataStrings.get(19));
            contentValues.put("numberOfEntries",reportDataStrings.get(20));
            contentValues.put("disclaimer",reportDataStrings.get(21));
            contentValues.put("source",reportDataStrings.get(22));
            contentValues.put("remarks",reportDataStrings.get(23));

            // The null check comes after the list has been read, so a short list returns false
            // even when there is no database.
            if (shipsDatabase == null){
                return true;
            } else {
                return shipsDatabase.update(tableName, contentValues, COLUMN_ID + " ='" + id + "'", null) >= 1;
            }
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateAllSamplingReportDataInTable(Context context, SQLiteDatabase shipsDatabase, String tableName, ArrayList<String> reportDataStrings) {
        // takes the data stored in an ArrayList and writes it to a table:
        // the first row is updated, every further row is inserted
        ContentValues contentValues = new ContentValues();
        boolean flag = true;
        try {
            // 48 entries give 2 rows: entries 0 to 23 update row 1, and entries 24 to 47 are
            // inserted as row 2. Leftover entries short of a full 24 are ignored.
            int numRows = reportDataStrings.size()/24;
            shipsDatabase.beginTransaction();
            // An overwrite keeps only the seed row, so the table ends with the file's rows.
            shipsDatabase.delete(tableName, "_id > ?", new String[] { "1" });
            for (int i = 0; i< numRows; i++){
                contentValues.put("shipName",reportDataStrings.get(i*24));
                contentValues.put("portName",reportDataStrings.get(i*24 + 1));
                contentValues.put("cargoName",reportDataStrings.get(i*24 + 2));
                contentValues.put("dateString",reportDataStrings.get(i*24 + 3));
                contentValues.put("timeString",reportDataStrings.get(i*24 + 4));
                contentValues.put("sampler",reportDataStrings.get(i*24 + 5));
                contentValues.put("before",reportDataStrings.get(i*24 + 6));
                contentValues.put("during",reportDataStrings.get(i*24 + 7));
                contentValues.put("after",reportDataStrings.get(i*24 + 8));
                contentValues.put("inspectionDone",reportDataStrings.get(i*24 + 9));
                contentValues.put("sampleOnly",reportDataStrings.get(i*24 + 10));
                contentValues.put("preSampling",reportDataStrings.get(i*24 + 11));
                contentValues.put("quantity",reportDataStrings.get(i*24 + 12));
                contentValues.put("volUnit",reportDataStrings.get(i*24 + 13));
                contentValues.put("upper",reportDataStrings.get(i*24 + 14));
                contentValues.put("middle",reportDataStrings.get(i*24 + 15));
                contentValues.put("lower",reportDataStrings.get(i*24 + 16));
                contentValues.put("bottom",reportDataStrings.get(i*24 + 17));
                contentValues.put("running",reportDataStrings.get(i*24 + 18));
                contentValues.put("serialNo",reportDataStrings.get(i*24 + 19));
                contentValues.put("numberOfEntries",reportDataStrings.get(i*24 + 20));
                contentValues.put("disclaimer",reportDataStrings.get(i*24 + 21));
                contentValues.put("source",reportDataStrings.get(i*24 + 22));
                contentValues.put("remarks",reportDataStrings.get(i*24 + 23));
                // On the row-0 update this put sets _id 1 to 1, leaving the row's id unchanged.
                contentValues.put(COLUMN_ID, i + 1);

                // Only row 0 is written to an existing row, and it is matched by _id 1, the seed
                // row of a fresh table. Rows with higher _ids were removed above, so the other
                // rows are inserted under _id i + 1, where the readers look them up.
                int updateFlag;
                if (i == 0){
                    updateFlag = shipsDatabase.update(tableName, contentValues, COLUMN_ID + " ='" + (i + 1) + "'", null);
                } else {
                    updateFlag = (int)shipsDatabase.insert(tableName, null, contentValues);
                }

                // update returns 0 when row 1 is missing, and insert returns -1 on failure. Both
                // fall below 1 and clear flag, but the loop carries on with the remaining rows.
                if (updateFlag < 1){
                    flag = false;
                }
            }
            // The transaction is committed even if flag is false, so the writes that worked
            // persist. Only an exception leads to a rollback.
            shipsDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
            flag = false;
        } finally {
            shipsDatabase.endTransaction();
        }
        return flag;
    }

    /**
     * Reads row rowNumberInTable into a 24-entry list in column order. A missing row gives 24
     * nulls, and a failed query leaves the 24 empty strings.
     */
    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, int rowNumberInTable) {
        ArrayList<String> samplingReportData = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            samplingReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            Cursor cursor = shipsDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'", null);
            ContentValues contentValues = new ContentValues();
            // _id is unique, so this copies at most one row.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                } while (cursor.moveToNext());
            }
            cursor.close();
            samplingReportData.set(0, (String)(contentValues.get("shipName")));
            samplingReportData.set(1, (String)(contentValues.get("portName")));
            samplingReportData.set(2, (String)(contentValues.get("cargoName")));
            samplingReportData.set(3, (String)(contentValues.get("dateString")));
            samplingReportData.set(4, (String)(contentValues.get("timeString")));
            samplingReportData.set(5, (String)(contentValues.get("sampler")));
            samplingReportData.set(6, (String)(contentValues.get("before")));
            samplingReportData.set(7, (String)(contentValues.get("during")));
            samplingReportData.set(8, (String)(contentValues.get("after")));
            samplingReportData.set(9, (String)(contentValues.get("inspectionDone")));
            samplingReportData.set(10,(String)(contentValues.get("sampleOnly")));
            samplingReportData.set(11,(String)(contentValues.get("preSampling")));
            samplingReportData.set(12,(String)(contentValues.get("quantity")));
            samplingReportData.set(13,(String)(contentValues.get("volUnit")));
            samplingReportData.set(14,(String)(contentValues.get("upper")));
            samplingReportData.set(15,(String)(contentValues.get("middle")));
            samplingReportData.set(16,(String)(contentValues.get("lower")));
            samplingReportData.set(17,(String)(contentValues.get("bottom")));
            samplingReportData.set(18,(String)(contentValues.get("running")));
            samplingReportData.set(19,(String)(contentValues.get("serialNo")));
            samplingReportData.set(20,(String)(contentValues.get("numberOfEntries")));
            samplingReportData.set(21,(String)(contentValues.get("disclaimer")));
            samplingReportData.set(22, (String)(contentValues.get("source")));
            samplingReportData.set(23, (String)(contentValues.get("remarks")));
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return samplingReportData;
    }

    /**
     * Sets columnHeading to Value wherever that column is neither a single space nor NULL. Returns
     * "0" when rows changed or shipsDatabase is null, "1" when none changed, and the abort message
     * if SQLite aborts.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        if (shipsDatabase != null){
            try {
                if (shipsDatabase.update(tableName, contentValues, columnHeading + "!= ' '", null) < 1) {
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
     * Appends a row copying entries 0 to 5 and 20 to 23. Entries 6 to 19 are cleared, except
     * volUnit, which is reset to Ltrs. The list still needs 24 entries, and the gets run outside
     * the try, so a short list throws to the caller.
     */
    static String addSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, ArrayList<String> reportDataStrings) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName",reportDataStrings.get(0));
        contentValues.put("portName",reportDataStrings.get(1));
        contentValues.put("cargoName",reportDataStrings.get(2));
        contentValues.put("dateString",reportDataStrings.get(3));
        contentValues.put("timeString",reportDataStrings.get(4));
        contentValues.put("sampler",reportDataStrings.get(5));
        contentValues.put("before","");
        contentValues.put("during","");
        contentValues.put("after","");
        contentValues.put("inspectionDone","");
        contentValues.put("sampleOnly","");
        contentValues.put("preSampling","");
        contentValues.put("quantity","");
        contentValues.put("volUnit","Ltrs");
        contentValues.put("upper","");
        contentValues.put("middle","");
        contentValues.put("lower","");
        contentValues.put("bottom","");
        contentValues.put("running","");
        contentValues.put("serialNo","");
        contentValues.put("numberOfEntries",reportDataStrings.get(20));
        contentValues.put("disclaimer",reportDataStrings.get(21));
        contentValues.put("source",reportDataStrings.get(22));
        contentValues.put("remarks",reportDataStrings.get(23));
        try {
            // The -1 that insert returns on failure is not read.
            shipsDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    // SLOP REPORTS

    static String createSlopReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, boolean isMetric) {
        // Creates the slop table when absent and appends two default rows per call. They are
        // identical except for beforeAfter, Before then After, so the table starts with a before
        // and an after record for tank 1. isMetric chooses Mtr, M3, C, d15 and /C when true, and
        // Ft, Bbls, F, API and /F when false. The 31 data columns in create order are list indexes
        // 0 to 30.
        String str = "create table if not exists " + tableName + "(" +
                COLUMN_ID + " integer primary key autoincrement not null" +
                ", shipName VARCHAR, portName VARCHAR, cargoName VARCHAR" +
                ", numberOfTanks VARCHAR, thisDate VARCHAR, thisTime VARCHAR" +
                ", draftF VARCHAR, draftA VARCHAR, draftList VARCHAR" +
                ", sampledYNo VARCHAR, reasonNoSample VARCHAR, beforeAfter VARCHAR, loadDisch VARCHAR" +
                ", tankNo VARCHAR, distUnit VARCHAR, volUnit VARCHAR, tempUnit VARCHAR" +
                ", densUnit VARCHAR, alfaUnit VARCHAR, ullage VARCHAR, tOV VARCHAR" +
                ", fwDip VARCHAR, fwVol VARCHAR, oilTemp VARCHAR, density VARCHAR" +
                ", cargoType VARCHAR, alfaVal VARCHAR, remarks VARCHAR, disclaimer VARCHAR" +
                ", reportDate VARCHAR, tempForDensity VARCHAR" +
                ");";
        try {
            shipsDatabase.execSQL(str);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName", "");
        contentValues.put("portName", "");
        contentValues.put("cargoName", "");
        // numberOfTanks and tankNo both start at "1", and cargoType defaults to Crude.
        contentValues.put("numberOfTanks", "1");
        contentValues.put("thisDate", "");
        contentValues.put("thisTime", "");
        contentValues.put("draftF", "");
        contentValues.put("draftA", "");
        contentValues.put("draftList", "");
        contentValues.put("sampledYNo", "");
        contentValues.put("reasonNoSample", "");
        contentValues.put("beforeAfter", "Before");
        contentValues.put("loadDisch", "");
        contentValues.put("tankNo", "1");
        contentValues.put("distUnit",isMetric?"Mtr":"Ft");
        contentValues.put("volUnit",isMetric?"M3":"Bbls");
        contentValues.put("tempUnit",isMetric?"C":"F");
        contentValues.put("densUnit",isMetric?"d15":"API");
        contentValues.put("alfaUnit",isMetric?"/C":"/F");
        contentValues.put("ullage", "");
        contentValues.put("tOV", "");
        contentValues.put("fwDip", "");
        contentValues.put("fwVol", "");
        contentValues.put("oilTemp", "");
        contentValues.put("density", "");
        contentValues.put("cargoType", "Crude");
        contentValues.put("alfaVal", "");
        contentValues.put("disclaimer", "");
        contentValues.put("remarks", "");
        contentValues.put("reportDate", "");
        contentValues.put("tempForDensity", "");

        try {
            shipsDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        // Only beforeAfter changes; the second insert reuses every other value from the first.
        contentValues.put("beforeAfter", "After");

        try {
            shipsDatabase.insert(tableName, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Overwrites all 31 columns of the row whose _id is id. It needs at least 31
     * entries, and fewer return false through the caught index error. With no database it returns
     * true and writes nothing.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateSlopReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, ArrayList<String> reportDataStrings, int id) {
        ContentValues contentValues = new ContentValues();

        try {
            // beforeAfter, at index 11, is written from the list, so an update can change which
            // half of a pair this row represents.
            contentValues.put("shipName", reportDataStrings.get(0));
            contentValues.put("portName", reportDataStrings.get(1));
            contentValues.put("cargoName", reportDataStrings.get(2));
            contentValues.put("numberOfTanks", reportDataStrings.get(3));
            contentValues.put("thisDate", reportDataStrings.get(4));
            contentValues.put("thisTime", reportDataStrings.get(5));
            contentValues.put("draftF", reportDataStrings.get(6));
            contentValues.put("draftA", reportDataStrings.get(7));
            contentValues.put("draftList", reportDataStrings.get(8));
            contentValues.put("sampledYNo", reportDataStrings.get(9));
            contentValues.put("reasonNoSample", reportDataStrings.get(10));
            contentValues.put("beforeAfter", reportDataStrings.get(11));
            contentValues.put("loadDisch", reportDataStrings.get(12));
            contentValues.put("tankNo", reportDataStrings.get(13));
            contentValues.put("distUnit", reportDataStrings.get(14));
            contentValues.put("volUnit", reportDataStrings.get(15));
            contentValues.put("tempUnit", reportDataStrings.get(16));
            contentValues.put("densUnit", reportDataStrings.get(17));
            contentValues.put("alfaUnit", reportDataStrings.get(18));
            contentValues.put("ullage", reportDataStrings.get(19));
            contentValues.put("tOV", reportDataStrings.get(20));
            contentValues.put("fwDip", reportDataStrings.get(21));
            contentValues.put("fwVol", reportDataStrings.get(22));
            contentValues.put("oilTemp", reportDataStrings.get(23));
            contentValues.put("density", reportDataStrings.get(24));
            contentValues.put("cargoType", reportDataStrings.get(25));
            contentValues.put("alfaVal", reportDataStrings.get(26));
            contentValues.put("remarks", reportDataStrings.get(27));
            contentValues.put("disclaimer", reportDataStrings.get(28));
            contentValues.put("reportDate", reportDataStrings.get(29));
            contentValues.put("tempForDensity", reportDataStrings.get(30));
            if (shipsDatabase == null) {
                return true;
            } else{
                return shipsDatabase.update(tableName, contentValues, COLUMN_ID + " ='" + id + "'", null) >= 1;
            }
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return false;
    }

    /**
     * Only Before rows are read, so a tank stored as a Before/After pair is listed once. The
     * filter matches the capitalised Before that createSlopReportData and addSlopReportData write.
     * There is no ORDER BY, and errors return the names read so far.
     */
    static ArrayList<String> getSlopReportTankNames(Context context, SQLiteDatabase shipsDatabase, String tableName) {
        ArrayList<String> tankNames = new ArrayList<>();
        Cursor cursor;
        try {
            // cursor is the result set of the rawQuery
            cursor = shipsDatabase.rawQuery("SELECT tankNo FROM " + tableName  + " where beforeAfter = 'Before' ", null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tankNames.add(cursor.getString(cursor.getColumnIndex("tankNo")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return tankNames;
    }

    /**
     * Reads row rowNumberInTable into a 31-entry list in column order. No matching row gives 31
     * nulls, and a failed query leaves the empty strings.
     */
    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnSlopReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, int rowNumberInTable) {
        ArrayList<String> slopReportData = new ArrayList<>();

        for (int i = 0; i < 31; i++) {
            slopReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            Cursor cursor = shipsDatabase.rawQuery("SELECT * FROM " + tableName + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'", null);
            ContentValues contentValues = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                } while (cursor.moveToNext());
            }
            cursor.close();
            slopReportData.set(0, (String) (contentValues.get("shipName")));
            slopReportData.set(1, (String) (contentValues.get("portName")));
            slopReportData.set(2, (String) (contentValues.get("cargoName")));
            slopReportData.set(3, (String) (contentValues.get("numberOfTanks")));
            slopReportData.set(4, (String) (contentValues.get("thisDate")));
            slopReportData.set(5, (String) (contentValues.get("thisTime")));
            slopReportData.set(6, (String) (contentValues.get("draftF")));
            slopReportData.set(7, (String) (contentValues.get("draftA")));
            slopReportData.set(8, (String) (contentValues.get("draftList")));
            slopReportData.set(9, (String) (contentValues.get("sampledYNo")));
            slopReportData.set(10, (String) (contentValues.get("reasonNoSample")));
            slopReportData.set(11, (String) (contentValues.get("beforeAfter")));
            slopReportData.set(12, (String) (contentValues.get("loadDisch")));
            slopReportData.set(13, (String) (contentValues.get("tankNo")));
            slopReportData.set(14, (String) (contentValues.get("distUnit")));
            slopReportData.set(15, (String) (contentValues.get("volUnit")));
            slopReportData.set(16, (String) (contentValues.get("tempUnit")));
            slopReportData.set(17, (String) (contentValues.get("densUnit")));
            slopReportData.set(18, (String) (contentValues.get("alfaUnit")));
            slopReportData.set(19, (String) (contentValues.get("ullage")));
            slopReportData.set(20, (String) (contentValues.get("tOV")));
            slopReportData.set(21, (String) (contentValues.get("fwDip")));
            slopReportData.set(22, (String) (contentValues.get("fwVol")));
            slopReportData.set(23, (String) (contentValues.get("oilTemp")));
            slopReportData.set(24, (String) (contentValues.get("density")));
            slopReportData.set(25, (String) (contentValues.get("cargoType")));
            slopReportData.set(26, (String) (contentValues.get("alfaVal")));
            slopReportData.set(27, (String) (contentValues.get("remarks")));
            slopReportData.set(28, (String) (contentValues.get("disclaimer")));
            slopReportData.set(29, (String) (contentValues.get("reportDate")));
            slopReportData.set(30, (String) (contentValues.get("tempForDensity")));
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return slopReportData;
    }

    /**
     * Sets columnHeading to Value wherever that column is neither a single space nor NULL, so it
     * updates the Before and After rows alike. Returns "0", "1" or the abort message, as the other
     * batch methods do.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateSlopReportData(Context context, SQLiteDatabase shipsDatabase, String tableName, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        if (shipsDatabase != null){
            try {
                if (shipsDatabase.update(tableName, contentValues, columnHeading + "!= ' '", null) < 1) {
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
	 * slopData needs at least 31 entries, indexes 0 to 30. Returns "0" after both inserts, "1"
	 * when an insert fails, or the exception message if SQLite aborts.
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
		// Index 11 of slopData is ignored: the first insert stores Before and the second stores
		// After.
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

		// A failed first insert returns before the After copy is attempted. A failed second insert
		// leaves the Before row without its partner.
		if (ret == -1)
			return "1";

		// the same row is stored a second time as the "After" record
		slopData_Table.put("beforeAfter", "After");

		try {
			ret = shipdb.insert(shipTableName, null, slopData_Table);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		if (ret == -1)
			return "1";
		else
			return "0";

	}

	/**
	 * Replaces the slop rows with alltanksSlopData, 31 entries per row, in one transaction.
	 * beforeAfter comes from each block's index 11, so Before and After records arrive as separate
	 * blocks. Returns false if any write changed nothing or a step threw.
	 */
	static boolean updateAllSlopReportDataInTable(Context context,
			SQLiteDatabase shipdb, String tableName,
			ArrayList<String> alltanksSlopData) {
		int totalTanks, rowsAffected = 0;
		ContentValues slopData_Table = new ContentValues();
		boolean ret = true;
		try {
			// 93 entries give 3 rows: blocks 0 and 1 update rows 1 and 2, and block 2 is inserted
			// as row 3. An empty list gives 0 rows, and then only the delete runs.
			totalTanks = alltanksSlopData.size() / 31;
			shipdb.beginTransaction();
			// An overwrite keeps only the two seed rows, so the table ends with the file's rows.
			shipdb.delete(tableName, "_id > ?", new String[] { "2" });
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
				// During the updates this put rewrites row 1 or 2 with its own id, which leaves
				// the id unchanged.
				slopData_Table.put("_id", i + 1);

				// With one or two tanks, every tank is an update of rows 1 and 2, which must
				// already exist. With three or more, tanks 0 and 1 update those rows and the rest
				// are inserted under _id i + 1, where the readers look them up.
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
						rowsAffected = (int) shipdb.insert(tableName, null,
								slopData_Table);
					}
				}
				// update returns 0 for a missing row, and insert returns -1 on failure. Either
				// clears ret, but the loop continues.
				if (rowsAffected < 1)
					ret = false;
			}
			// The transaction is committed even when ret is false, so the writes that succeeded
			// persist.
			shipdb.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			shipdb.endTransaction();
		}
		return ret;
	}

	/**
	 * Creates the ROBOBQ table when absent and appends one default row per call, tank "1" of "1",
	 * with units chosen by isMetric. The 24 data columns map to list indexes 0 to 23 in create
	 * order, except the last two: the lists put numberOfTanks at 22 and disclaimer at 23, while
	 * the create statement declares disclaimer first.
	 */
	static String createROBOBQData(Context context, SQLiteDatabase db,
			String tableName, boolean isMetric) {
		try {
			db
					.execSQL("create table if not exists "
							+ tableName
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
		// When isMetric is set, the units are meters and M3. Otherwise they are feet
		// and barrels.
		saveCommand.put("distUnit", isMetric ? "Mtr" : "Ft");
		saveCommand.put("volUnit", isMetric ? "M3" : "Bbls");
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
			// An ordinary insert failure returns -1, which is not read, so "0" means no abort
			// exception occurred.
			db.insert(tableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		return "0";

	}

	/**
	 * Writes one tank of 24 entries, in table column order, to the row whose _id equals index.
	 * Returns true when db is null, because no update is attempted.
	 */
	static boolean updateROBOBQData(Context context, SQLiteDatabase db,
			String tableName, ArrayList<String> alltanksData, int index) {
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {

			// The index order is: 0 to 4 shipName, portName, cargoName, dateString, timeString; 5
			// tankName; 6 robOrOBQ; 7 to 9 draftF, draftA, draftList; 10 to 12 linesDrainedYNo,
			// tankDrainedToOrQty, reasonNotDrained; 13 and 14 the units; 15 to 17 nonLiquid,
			// liquidTable, liquidWedge; 18 remarks; 19 to 21 tankDip, fwDip, fwVol; 22
			// numberOfTanks; 23 disclaimer.
			saveCommand.put("shipName", alltanksData.get(0));
			saveCommand.put("portName", alltanksData.get(1));
			saveCommand.put("cargoName", alltanksData.get(2));
			saveCommand.put("dateString", alltanksData.get(3));
			saveCommand.put("timeString", alltanksData.get(4));
			saveCommand.put("tankName", alltanksData.get(5));
			saveCommand.put("robOrOBQ", alltanksData.get(6));
			saveCommand.put("draftF", alltanksData.get(7));
			saveCommand.put("draftA", alltanksData.get(8));
			saveCommand
					.put("draftList", alltanksData.get(9));
			saveCommand.put("linesDrainedYNo",
					alltanksData.get(10));
			saveCommand.put("tankDrainedToOrQty", alltanksData.get(11));
			saveCommand.put("reasonNotDrained",
					alltanksData.get(12));

			saveCommand.put("distUnit", alltanksData.get(13));
			saveCommand.put("volUnit", alltanksData.get(14));
			saveCommand.put("nonLiquid", alltanksData.get(15));
			saveCommand.put("liquidTable",
					alltanksData.get(16));
			saveCommand.put("liquidWedge",
					alltanksData.get(17));
			saveCommand.put("remarks", alltanksData.get(18));
			saveCommand.put("tankDip", alltanksData.get(19));
			saveCommand.put("fwDip", alltanksData.get(20));
			saveCommand.put("fwVol", alltanksData.get(21));
			saveCommand.put("numberOfTanks",
					alltanksData.get(22));
			saveCommand.put("disclaimer", alltanksData.get(23));
			// The null check follows the list reads, so a short list returns false even without a
			// database.
			if (db != null) {
				String whereclause = "_id ='" + index + "'";

				int rowsAffected = db.update(tableName, saveCommand,
						whereclause, null);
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
	 * Replaces the ROBOBQ rows with 24-entry blocks, in the index order of updateROBOBQData,
	 * inside one transaction. Rows above _id 1 are deleted. Block 0 updates row 1, and later
	 * blocks are inserted as rows 2, 3, and so on. For example, 72 entries give rows 1 to 3.
	 * Returns false if any write changed nothing or a step threw.
	 */
	static boolean updateAllROBOBQDataInTable(Context context,
			SQLiteDatabase db, String tableName,
			ArrayList<String> alltanksData) {
		int totalTanks;
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {
			totalTanks = alltanksData.size() / 24;
			db.beginTransaction();
			// An overwrite keeps only the seed row, so the table ends with the file's tanks.
			db.delete(tableName, "_id > ?", new String[] { "1" });
			for (int i = 0; i < totalTanks; i++) {

				saveCommand.put("shipName",
						alltanksData.get(0 + (i * 24)));
				saveCommand.put("portName",
						alltanksData.get(1 + (i * 24)));
				saveCommand.put("cargoName",
						alltanksData.get(2 + (i * 24)));
				saveCommand.put("dateString",
						alltanksData.get(3 + (i * 24)));
				saveCommand.put("timeString",
						alltanksData.get(4 + (i * 24)));
				saveCommand.put("tankName",
						alltanksData.get(5 + (i * 24)));
				saveCommand.put("robOrOBQ",
						alltanksData.get(6 + (i * 24)));
				saveCommand.put("draftF",
						alltanksData.get(7 + (i * 24)));
				saveCommand.put("draftA",
						alltanksData.get(8 + (i * 24)));
				saveCommand.put("draftList",
						alltanksData.get(9 + (i * 24)));
				saveCommand.put("linesDrainedYNo",
						alltanksData.get(10 + (i * 24)));
				saveCommand.put("tankDrainedToOrQty",
						alltanksData.get(11 + (i * 24)));
				saveCommand.put("reasonNotDrained",
						alltanksData.get(12 + (i * 24)));

				saveCommand.put("distUnit",
						alltanksData.get(13 + (i * 24)));
				saveCommand.put("volUnit",
						alltanksData.get(14 + (i * 24)));
				saveCommand.put("nonLiquid",
						alltanksData.get(15 + (i * 24)));
				saveCommand.put("liquidTable",
						alltanksData.get(16 + (i * 24)));
				saveCommand.put("liquidWedge",
						alltanksData.get(17 + (i * 24)));
				saveCommand.put("remarks",
						alltanksData.get(18 + (i * 24)));
				saveCommand.put("tankDip",
						alltanksData.get(19 + (i * 24)));
				saveCommand.put("fwDip",
						alltanksData.get(20 + (i * 24)));
				saveCommand.put("fwVol",
						alltanksData.get(21 + (i * 24)));
				saveCommand.put("numberOfTanks",
						alltanksData.get(22 + (i * 24)));
				saveCommand.put("disclaimer",
						alltanksData.get(23 + (i * 24)));

				// Only used when i is 0. Inserted tanks get _id i + 1, where the readers look them up.
				String whereclause = "_id ='" + (i + 1) + "'";
				saveCommand.put("_id", i + 1);
				int rowsAffected = 0;
				// the first tank is updated, the rest are inserted
				if (i == 0) {
					rowsAffected = db.update(tableName, saveCommand,
							whereclause, null);
				} else {
					rowsAffected = (int) db.insert(tableName, null,
							saveCommand);
				}
				// update returns 0 and a failed insert returns -1. Either clears ret without
				// stopping the loop.
				if (rowsAffected < 1)
					ret = false;
			}
			// The transaction is committed even when ret is false, so the rows that were written
			// persist.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	/**
	 * Lists the tankName of every row. There is no ORDER BY, and an error partway returns the
	 * names read so far.
	 */
	static ArrayList<String> getROBOBQTankNames(Context context,
			SQLiteDatabase db, String tableName, String allTanks) {
		ArrayList<String> ret = new ArrayList<String>();

		Cursor cursor;
		try {
			cursor = db.rawQuery("SELECT tankName FROM "
					+ tableName, null);

			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					ret.add(cursor.getString(cursor
							.getColumnIndex("tankName")));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.w("CargosurveyorTools", e.getMessage());
		}
		return ret;
	}

	/**
	 * Reads row index into a 24-entry list in the updateROBOBQData order. No matching row gives 24
	 * nulls, and a failed query leaves the empty strings.
	 */
	static ArrayList<String> returnROBOBQData(Context context,
			SQLiteDatabase db, String tableName, int index) {
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			ret.add("");
		}
		Cursor cursor;
		ContentValues values;
		try {
			cursor = db.rawQuery("SELECT * FROM " + tableName
					+ " WHERE _id = '" + index + "'", null);
			values = new ContentValues();
			if (cursor.moveToFirst()) {
				do {
					DatabaseUtils.cursorRowToContentValues(cursor, values);
				} while (cursor.moveToNext());
			}

			cursor.close();

			ret.set(0, (String) values.get("shipName"));
			ret.set(1, (String) values.get("portName"));
			ret.set(2, (String) values.get("cargoName"));
			ret.set(3, (String) values.get("dateString"));
			ret.set(4, (String) values.get("timeString"));
			ret.set(5, (String) values.get("tankName"));

			ret.set(6, (String) values.get("robOrOBQ"));
			ret.set(7, (String) values.get("draftF"));
			ret.set(8, (String) values.get("draftA"));
			ret.set(9, (String) values.get("draftList"));
			ret.set(10, (String) values.get("linesDrainedYNo"));
			ret.set(11, (String) values.get("tankDrainedToOrQty"));
			ret.set(12,
					(String) values.get("reasonNotDrained"));
			ret.set(13, (String) values.get("distUnit"));
			ret.set(14, (String) values.get("volUnit"));
			ret.set(15, (String) values.get("nonLiquid"));
			ret.set(16, (String) values.get("liquidTable"));
			ret.set(17, (String) values.get("liquidWedge"));
			ret.set(18, (String) values.get("remarks"));
			ret.set(19, (String) values.get("tankDip"));
			ret.set(20, (String) values.get("fwDip"));
			ret.set(21, (String) values.get("fwVol"));
			ret.set(22, (String) values.get("numberOfTanks"));
			ret.set(23, (String) values.get("disclaimer"));
		} catch (Exception e) {
			Log.w("CargosurveyorTools", e.getMessage());
		}

		return ret;
	}

	/**
	 * columnName is joined straight into the SQL text, so it must be a column of tableName.
	 * Returns "1" when no row was changed. Returns "0" when rows changed or when db is null.
	 * Returns the message if SQLite aborts.
	 */
	static String batchUpdateROBOBQData(Context context,
			SQLiteDatabase db, String tableName, String columnName,
			String data) {
		ContentValues updatedata = new ContentValues();
		int rowsAffected;
		String whereclause;

		updatedata.put(columnName, data);

		if (db != null) {
			try {

				// A NULL in columnName makes this test NULL rather than true, so those rows are
				// left unchanged.
				whereclause = columnName + "!= ' '";
				rowsAffected = db.update(tableName, updatedata,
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
	 * Appends a row from all 24 entries. Unlike the sampling and reference height add methods,
	 * nothing is cleared. Returns "0" on success, "1" when insert returns -1, or the abort
	 * message. The gets run outside the try, so a short list throws to the caller.
	 */
	static String addROBOBQData(Context context, SQLiteDatabase db,
			String tableName, ArrayList<String> alltanksData) {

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
			ret = db.insert(tableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		if (ret == -1)
			return "1";
		else
			return "0";

	}

	/**
	 * Creates the CHX table when absent and appends one default row per call, tank "1" of "1". Its
	 * 32 data columns, in create order, are list indexes 0 to 31 for updateCHXData,
	 * updateAllCHXData, returnCHXData and addCHXData.
	 */
	static String createCHXData(Context context, SQLiteDatabase db,
			String tableName) {
		try {
			db
					.execSQL("create table if not exists "
							+ tableName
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
			// An ordinary insert failure returns -1, which is not read, so "0" only rules out an
			// abort exception.
			db.insert(tableName, null, saveCommand);
		} catch (SQLiteAbortException e) {
			Log.w("CargosurveyorTools", e.getMessage());
			return e.getMessage();
		}

		return "0";

	}

	/**
	 * Replaces the CHX rows with 32-entry blocks inside one transaction. Rows above _id 1 are
	 * deleted, block 0 updates row 1, and later blocks are inserted as rows 2, 3, and so on. For
	 * example, 96 entries give 3 tanks. Returns false if any write changed nothing or a step
	 * threw.
	 */
	static boolean updateAllCHXData(Context context,
			SQLiteDatabase db, String tableName,
			ArrayList<String> alltanksData) {
		int totalTanks;
		ContentValues saveCommand = new ContentValues();
		boolean ret = true;

		try {
			totalTanks = alltanksData.size() / 32;
			db.beginTransaction();
			// An overwrite keeps only the seed row, so the table ends with the file's tanks.
			db.delete(tableName, "_id > ?", new String[] { "1" });
			for (int i = 0; i < totalTanks; i++) {

				saveCommand.put("shipName",
						alltanksData.get(0 + (i * 32)));
				saveCommand.put("portName",
						alltanksData.get(1 + (i * 32)));
				saveCommand.put("cargoName",
						alltanksData.get(2 + (i * 32)));
				saveCommand.put("dateString",
						alltanksData.get(3 + (i * 32)));
				saveCommand.put("timeString",
						alltanksData.get(4 + (i * 32)));
				saveCommand.put("tankName",
						alltanksData.get(5 + (i * 32)));
				saveCommand.put("cargoToLoad",
						alltanksData.get(6 + (i * 32)));
				saveCommand.put("lastCargo",
						alltanksData.get(7 + (i * 32)));
				saveCommand.put("secondLast",
						alltanksData.get(8 + (i * 32)));
				saveCommand.put("thirdLast",
						alltanksData.get(9 + (i * 32)));
				saveCommand.put("coatedTankYNo",
						alltanksData.get(10 + (i * 32)));
				saveCommand.put("gasfreeTankYNo",
						alltanksData.get(11 + (i * 32)));
				saveCommand.put("tankCleanMethod",
						alltanksData.get(12 + (i * 32)));
				saveCommand.put("cowDetails1",
						alltanksData.get(13 + (i * 32)));
				saveCommand.put("cowDetails2",
						alltanksData.get(14 + (i * 32)));
				saveCommand.put("cowDetails3",
						alltanksData.get(15 + (i * 32)));
				saveCommand.put("IGInOperationYNo",
						alltanksData.get(16 + (i * 32)));
				saveCommand.put("IGVapLocksFittedYNo",
						alltanksData.get(17 + (i * 32)));
				saveCommand.put("IGReleasedForInspYNo",
						alltanksData.get(18 + (i * 32)));
				saveCommand.put("remarks1",
						alltanksData.get(19 + (i * 32)));
				saveCommand.put("remarks2",
						alltanksData.get(20 + (i * 32)));
				saveCommand.put("disclaimer",
						alltanksData.get(21 + (i * 32)));
				saveCommand.put("numberOfTanks",
						alltanksData.get(22 + (i * 32)));
				saveCommand.put("cmA",
						alltanksData.get(23 + (i * 32)));
				saveCommand.put("cmB",
						alltanksData.get(24 + (i * 32)));
				saveCommand.put("cmC",
						alltanksData.get(25 + (i * 32)));
				saveCommand.put("cmD",
						alltanksData.get(26 + (i * 32)));
				saveCommand.put("cmE",
						alltanksData.get(27 + (i * 32)));
				saveCommand.put("cmF",
						alltanksData.get(28 + (i * 32)));
				saveCommand.put("cmG",
						alltanksData.get(29 + (i * 32)));
				saveCommand.put("cmH",
						alltanksData.get(30 + (i * 32)));
				saveCommand.put("cmX",
						alltanksData.get(31 + (i * 32)));

				String whereclause = "_id ='" + (i + 1) + "'";
				// Inserted tanks get _id i + 1, where the readers look them up.
				saveCommand.put("_id", i + 1);

				int rowsAffected = 0;
				// the first tank is updated, the rest are inserted
				if (i == 0) {
					rowsAffected = db.update(tableName, saveCommand,
							whereclause, null);
				} else {
					rowsAffected = (int) db.insert(tableName, null,
							saveCommand);
				}

				// A failed write clears ret, but the loop moves on to the next tank.
				if (rowsAffected < 1)
					ret = false;
			}
			// The transaction is committed even when ret is false, so the writes that succeeded
			// persist.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
			Log.w("CargosurveyorTools", e.getMessage());
		} finally {
			db.endTransaction();
		}
		return ret;
	}


 //Column titles for time sheet table

    //Column titles for bunker table

    //Writes a CHXEntry held in "list" (indexed 0 to 31) to the row of "table" with the given "id" in the SQLite "db".
    // Returns true when no db is given or at least one row was updated
    static boolean updateCHXData(Context context, SQLiteDatabase db, String table, ArrayList<String>list, int id){
        boolean updateResult;
        ContentValues values = new ContentValues();
        try {
            // A list with fewer than 32 entries throws inside the try, and the method returns
            // false.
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

    static ArrayList<String> getCHXTankNames(Context context, SQLiteDatabase db, String table, String columnName){
        ArrayList<String> returnList = new ArrayList<>();
        try {
            // Autoincrement ids start at 1, so _id > 0 matches every row. There is no ORDER BY,
            // and errors return the names read so far.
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
    /**
     * Reads row id into a 32-entry list in column order. No matching row gives 32 nulls, and a
     * failed query leaves the empty strings.
     */
    static ArrayList<String> returnCHXData(Context context, SQLiteDatabase db, String table, int id){
        ArrayList<String> list = new ArrayList<>();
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
    //Overwrite column "columnName" with textContent in all CHX table rows where that column is not a single space
    static String batchUpdateCHXData(Context context, SQLiteDatabase db, String table, String columnName, String textContent){
        String result = "0"; // No problem detected (yet)
        ContentValues values = new ContentValues();
        values.put(columnName, textContent);
        try{
            // With db null the result stays "0", the same as a successful update.
            if (db!=null){
                int count = db.update(table, values,
                        columnName + "!= ' '", null); if(count<1) result="1"; // min of one record should have been affected
            } else result = "0"; // no problem detected
        } catch(SQLiteAbortException e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = e.getMessage(); // Aborted, Exception occurred
        }
        return result;
    }
    //Add CHX table row to table "table" with data from parameter "list", where list is in a predetermined order with indices corresponding to values 0 to 31.
    static String addCHXData(Context context,SQLiteDatabase db, String table, ArrayList<String>list){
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
            // insert's -1 failure value is not read, so "0" means only that no abort exception
            // occurred. The gets above run outside the try, so a short list throws to the caller.
            db.insert(table, null, values);
            result = "0"; //no problem detected
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = e.getMessage();
        }
        return result;
    }

    //Create pump-o-meter table if needed and fill it with 100 empty rows when it holds fewer than 99
    static int createPLXData(Context context, SQLiteDatabase db, String table){
        int result;
        String createSTR = "create table if not exists " + table + "(_id integer primary key autoincrement not null, datetime VARCHAR, rpm1 VARCHAR, px1 VARCHAR, rpm2 VARCHAR, px2 VARCHAR, rpm3 VARCHAR, px3 VARCHAR, m1px VARCHAR, m2px VARCHAR, m3px VARCHAR, dischRate VARCHAR, notes VARCHAR, ship VARCHAR, port VARCHAR, dateStr VARCHAR, cargo VARCHAR, rateUnit VARCHAR);";
        // The create and the count run outside any try, so failures there throw to the caller.
        db.execSQL(createSTR);
        long count;
        String countQuery = "SELECT COUNT(*) FROM " + table;
        SQLiteStatement statement = db.compileStatement(countQuery);
        count = statement.simpleQueryForLong();

        // The test is against 99, but the loop adds 100 rows on top of those present. An empty
        // table ends with 100 rows, and a table of 98 ends with 198.
        if (count < 99 ) { // initialise pump-o-meter data table = 100 records
            ContentValues values = new ContentValues();
            // i runs from 1 to 100. The reused ContentValues holds the same values on every pass.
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
                    // rateUnit is the only column with a non-empty default.
                    values.put("rateUnit", "M³/hr");

                    db.insert(table, null, values);
                } catch (Exception e) {
                    Log.w("CargosurveyorTools",e.getMessage());
                    return 1;
                }
            }
        } result = 0;
        return result;
    }

    // update Pump-O-Meter data from an ArrayList of 17 values at the row with the given id. Returns true when no db is given or at least one row was updated
    static boolean updatePLXData(Context context, SQLiteDatabase db, String table, ArrayList<String> list, int id) {
        boolean result;
        ContentValues values = new ContentValues();
        try {
            // The index order is: 0 datetime; 1 to 6 the rpm1/px1, rpm2/px2 and rpm3/px3 pairs; 7
            // to 9 m1px, m2px, m3px; 10 dischRate; 11 notes; 12 to 15 ship, port, dateStr, cargo;
            // 16 rateUnit. returnPLXData and updateAllPLXDataInTable use the same order.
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

            // The null check follows the list reads, so a short list returns false even without a
            // database.
            if (db != null) {
                result = db.update(table, values, "_id ='" + id + "'", null) >= 1;
            } else result = true;
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        }
        return result;
    }

    // Overwrite all data in table with data in list. To initialise, or nullify, generate list from a series of strings all with 0 length i.e. ""
    static boolean updateAllPLXDataInTable(Context context, SQLiteDatabase db, String table, ArrayList<String> list) {
        boolean result = false;
        ContentValues values = new ContentValues();
        try {
            int listSize = list.size();
            db.beginTransaction();
            result = true;
            // 34 entries give rows 1 and 2: row 1 takes entries 0 to 16, and row 2 takes entries
            // 17 to 33. Rows are only updated, never inserted, so blocks beyond the rows created
            // by createPLXData clear result.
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

                // A missing row clears result, but the loop goes on and the transaction is still
                // committed below.
                if (!(db.update(table, values, "_id ='" + i + "'", null) >= 1)) {
                    result = false;
                }
            }

            // The transaction is committed even when result is false, so the rows that were found
            // keep their new values.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());

            result = false;

        } finally {
            db.endTransaction();
        }
        return result;
    }

    // Fetch record in table and return in "list". If no record is found the list holds nulls
    static ArrayList<String> returnPLXData(Context context, SQLiteDatabase db, String table, int id) {
        ArrayList<String> list = new ArrayList<>();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id = '" + id + "'", null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // add(index, ...) on a list filled in index order appends, so the entries land at 0 to
            // 16. An exception partway leaves a shorter list.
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
    static int CreateTimeSheet(Context context, SQLiteDatabase db, String table){
        int result;
        String [] timeSheetStrings = new String[]{"End Of Passage", "Dropped Anchor", "NOR tendered", "NOR accepted", "Pilot/Mooring Master On Board", "Anchor Aweigh", "First Line", "All Fast", "Surveyor On Board", "Start Connecting", "Hoses/Arms Connected", "Start TankInspection", "Completed TankInspection", "Calculations completed", "Start Sampling", "completed Sampling", "Key Meeting completed", "Awaiting shore readiness", "Awaiting analysis result", "Start Discharging", "Commenced line fill check", "Line fill check completed", "Commenced line displacement", "Line displacement completed", "Start Loading", "Start Intern Stripping", "Resume Discharging", "Completed Discharging", "Resume Loading", "Completed Loading", "Start Disconnecting", "Hoses/Arms Disconnected", "Start Final TankInspection", "Completed Final TankInspection", "Documents Completed", "Start Unmooring", "Cast Off" };
        // The table has only event and datetime besides _id, and both hold free text.
        String createSTR = "create table if not exists " + table + "("+COLUMN_ID+" integer primary key autoincrement not null, "+COLUMN_EVENT+" VARCHAR, "+COLUMN_DATETIME+" VARCHAR);";

        try {
            // There is no count check, so each call inserts another 96 rows after the create,
            // which is skipped if the table already exists. The array holds 37 event names, so
            // rows 1 to 37 receive them in order on a fresh table.
            db.execSQL(createSTR);

            ContentValues values = new ContentValues();
            long numberOfEvents = timeSheetStrings.length;
            // l = 36 writes Cast Off to row 37, and l = 37 onward write empty events. The else-if
            // test is true whenever it is reached, so it works as a plain else.
            for (int l = 0; l < 96; l++) {
                if (l < numberOfEvents) {
                    values.put(COLUMN_DATETIME, "");
                    values.put(COLUMN_EVENT, timeSheetStrings[l]);
                    db.insert(table, null, values);
                } else if (l >= numberOfEvents) {
                    values.put(COLUMN_DATETIME, "");
                    values.put(COLUMN_EVENT, "");
                    db.insert(table, null, values);
                }
            }
            result = 0; //created Successfully
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = 1;
        }
        return result;
    }


    // Update the row with _id = "id" from "list", where 0 = COLUMN_EVENT value and 1 = COLUMN_DATETIME value. Returns true when no db is given or at least one row was updated
    static boolean updateTimeSheetDataInTable(Context context, SQLiteDatabase db, String table, ArrayList<String> list, String id) {
        boolean result;
        ContentValues values = new ContentValues();
        try {
            values.put(COLUMN_EVENT, list.get(0)); // starts at 0
            // id arrives as a String and is quoted into the where clause, so "5" becomes _id ='5',
            // which matches the integer key 5.
            values.put(COLUMN_DATETIME, list.get(1));

            if (db != null) {
                result = db.update(table, values, "_id ='" + id + "'", null) >= 1;
            } else result = true;
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        }
        return result;
    }

    // Update all data in the timeSheetTable
    static boolean updateAllTimeSheetDataInTable(Context context, SQLiteDatabase db, String table, ArrayList<String> list) {
        boolean result;
        ContentValues values = new ContentValues();
        try {
            int listSize = list.size();
            db.beginTransaction();
            result = true;
            // The pairs here are datetime then event, the reverse of updateTimeSheetDataInTable's
            // event then datetime. For example, the list [08:00, All Fast] writes row 1 with
            // datetime 08:00 and event All Fast.
            for (int i = 1; i <= listSize/2; i = i + 1) { // i represents the row; each row takes 2 consecutive list entries (datetime, then event)
                int offSet = (i - 1) * 2;
                values.put(COLUMN_EVENT, list.get(offSet+1));
                values.put(COLUMN_DATETIME, list.get(offSet));
                // A missing row clears result without stopping the loop.
                if (!(db.update(table, values, "_id ='" + i + "'", null) >= 1)) {
                    result = false;
                }
            }
            // The transaction is committed even when result is false, so the rows that exist are
            // updated.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("CargosurveyorTools",e.getMessage());
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    // Fetch all records in timeSheetTable as strings "event,datetime", or "..." where the event is empty
    static ArrayList<String> returnTimeSheetData(Context context, SQLiteDatabase db, String table){
        // Runs two full-table reads, events and then datetimes, and pairs them by position, so
        // both reads must return rows in the same order. A non-empty event gives "event,datetime",
        // for example "All Fast,08:00", and an empty one gives "...". A null event throws
        // NullPointerException on equals, and the catch returns the entries built up to that row.
        ArrayList<String> returnList = new ArrayList<>();
        ArrayList<String> events;
        ArrayList<String> dateTimes;
        try{
            events = returnTimeSheetDataByColumn(context,db, table,1);
            dateTimes = returnTimeSheetDataByColumn(context,db, table, 2);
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
    static ArrayList<String> returnTimeSheetDataByColumn(Context context, SQLiteDatabase db, String table, int columnNumber) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // There is no WHERE or ORDER BY, so the whole table is read in SQLite's order.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
            ContentValues values = new ContentValues();

            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    // 1 keeps events and 2 keeps datetimes. Any other number reads every row but
                    // returns an empty list.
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
    static ArrayList<String>returnTimeSheetDataSingleEntry(Context context, SQLiteDatabase db, String table, int id) {
        ArrayList<String> list = new ArrayList<>();
        // Returns [event, datetime] for the row with _id id, or an empty list when no row matches
        // or the query fails.
        String idStr = String.format(Locale.getDefault(),"%d",id);
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id ='"+idStr+"'", null);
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

    static ArrayList<String> getBunkerTankNames(Context context, SQLiteDatabase db, String table, int from, int to){
        ArrayList<String> list = new ArrayList<>();
        ContentValues values;
        Cursor cursor;
        // Ten slots are prefilled with "0". A position that is not read below keeps that value.
        for (int i = 0; i<10; i++) list.add(i,"0");
        try{
            values = new ContentValues();
            // range query over the tank rows; its result is not used
            cursor = db.rawQuery("SELECT " + COLUMN_TANKLABEL + " FROM " + table + " WHERE _id > " + String.format(Locale.getDefault(), "%d",from - 1) + " AND _id < " + String.format(Locale.getDefault(),"%d",to+1),null);
            cursor.close();
            // Rows from to to - 1 are read, and each label goes to position i - from. from = 1, to
            // = 11 reads rows 1 to 10 into positions 0 to 9, and from = 11, to = 21 reads rows 11
            // to 20.
            for(int i = from; i<(to); i++){
                cursor = db.rawQuery("SELECT " + COLUMN_TANKLABEL + " FROM " + table + " where _id= "+i,null);
                if (cursor.moveToFirst())
                    do {
                        // values is shared across iterations. When a row is missing, nothing is
                        // copied, and the label from the previous row is stored again.
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                    }while (cursor.moveToNext());
                cursor.close();
                // A range wider than ten (to - from > 10) makes set throw
                // IndexOutOfBoundsException. The catch then returns the labels read up to that
                // point.
                list.set(i - from, (String) values.get(COLUMN_TANKLABEL));
            }
        } catch(Exception e){
            Log.w("CargosurveyorTools",e.getMessage());
        }
        return list;
    }

    /**
     * Fills a Form35Class with defaults before returnBunkerTankData overwrites the fields it reads
     * from the table. The non-empty defaults are Before, d15 and deg C. d15 and deg C match the
     * bunker seed rows, while the seed rows store b4After in lowercase as before.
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

	


    
    /**
     * Writes the 19 entries of nod0data (indexes 0 to 18, in the column order of createNOD0Data)
     * to row 1, the record that createNOD0Data inserts first. Returns false on a short list or
     * when row 1 is missing, and true when it changed or db is null.
     */
    static boolean updateNOD0Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> nod0data) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("toship", nod0data.get(0));
            werte.put("toterminal", nod0data.get(1));
            werte.put("loadDisch", nod0data.get(2));
            werte.put("introText", nod0data.get(3));
            werte.put("disclaimerText", nod0data.get(4));
            werte.put("kltrShipB4", nod0data.get(5));
            werte.put("kltrShipAfter", nod0data.get(6));
            werte.put("kltrBL", nod0data.get(7));
            werte.put("bblShipB4", nod0data.get(8));
            werte.put("bblShipAfter", nod0data.get(9));
            werte.put("bblBL", nod0data.get(10));
            werte.put("mtShipB4", nod0data.get(11));
            werte.put("mtShipAfter", nod0data.get(12));
            werte.put("mtBL", nod0data.get(13));
            werte.put("unitsUsed", nod0data.get(14));
            werte.put("shipName", nod0data.get(15));
            werte.put("portName", nod0data.get(16));
            werte.put("dateString", nod0data.get(17));
            werte.put("cargoName", nod0data.get(18));

            if (db != null) {
                // Only _id 1 is targeted, so further rows added by repeated create calls are never
                // written here.
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes 20 entries (indexes 0 to 19, in createNOD1Data's column order) to row 1. Returns
     * false on a short list or a missing row, and true when the row changed or db is null.
     */
    static boolean updateNOD1Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> nod1data) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("arrBLDiff", nod1data.get(0));
            werte.put("intransitDiff", nod1data.get(1));
            werte.put("introText", nod1data.get(2));
            werte.put("disclaimerText", nod1data.get(3));
            werte.put("kltrShipB4", nod1data.get(4));
            werte.put("kltrShipAfter", nod1data.get(5));
            werte.put("kltrBL", nod1data.get(6));
            werte.put("bblShipB4", nod1data.get(7));
            werte.put("bblShipAfter", nod1data.get(8));
            werte.put("bblBL", nod1data.get(9));
            werte.put("mtShipB4", nod1data.get(10));
            werte.put("mtShipAfter", nod1data.get(11));
            werte.put("mtBL", nod1data.get(12));
            werte.put("unitsUsed", nod1data.get(13));
            werte.put("shipName", nod1data.get(14));
            werte.put("portName", nod1data.get(15));
            werte.put("dateString", nod1data.get(16));
            werte.put("cargoName", nod1data.get(17));
            werte.put("servedShip", nod1data.get(18));
            werte.put("servedTmnl", nod1data.get(19));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes 12 entries (indexes 0 to 11, in createNO2Data's column order) to row 1. Returns false
     * on a short list or a missing row, and true when the row changed or db is null.
     */
    static boolean updateNO2Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> nod2data) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", nod2data.get(0));
            werte.put("portName", nod2data.get(1));
            werte.put("dateString", nod2data.get(2));
            werte.put("cargoName", nod2data.get(3));
            werte.put("introText", nod2data.get(4));
            werte.put("tankConditions", nod2data.get(5));
            werte.put("observations", nod2data.get(6));
            werte.put("disclaimer1", nod2data.get(7));
            werte.put("disclaimer2", nod2data.get(8));
            werte.put("servedShip", nod2data.get(9));
            werte.put("servedTmnl", nod2data.get(10));
            werte.put("nodTitle", nod2data.get(11));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes 10 entries to row 1 in createSO0Data's column order. This table names its column
     * tankCondition, while the other SO tables use tankConditions, and the key must match the
     * table it targets.
     */
    static boolean updateSO0Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> sodata) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", sodata.get(0));
            werte.put("portName", sodata.get(1));
            werte.put("dateString", sodata.get(2));
            werte.put("cargoName", sodata.get(3));
            werte.put("introText", sodata.get(4));
            werte.put("tankNumbers", sodata.get(5));
            werte.put("tankCondition", sodata.get(6));
            werte.put("observations", sodata.get(7));
            werte.put("disclaimer1", sodata.get(8));
            werte.put("disclaimer2", sodata.get(9));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the 9 entries of so1data to the tank row with _id tankId, in createSO1Data's column
     * order, with h2sPct at index 5. Returns false on a short list or a missing row, and true when
     * the row changed or db is null.
     */
    static boolean updateSO1Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> so1data, final int tankId) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", so1data.get(0));
            werte.put("portName", so1data.get(1));
            werte.put("cargoName", so1data.get(2));
            werte.put("dateString", so1data.get(3));
            werte.put("tankName", so1data.get(4));
            werte.put("h2sPct", so1data.get(5));
            werte.put("introText", so1data.get(6));
            werte.put("disclaimer", so1data.get(7));
            werte.put("numberOfTanks", so1data.get(8));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='" + tankId + "'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the 9 entries of so2data to the tank row with _id tankId, in createSO2Data's column
     * order, with hcPct at index 5. Returns false on a short list or a missing row, and true when
     * the row changed or db is null.
     */
    static boolean updateSO2Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> so2data, final int tankId) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", so2data.get(0));
            werte.put("portName", so2data.get(1));
            werte.put("cargoName", so2data.get(2));
            werte.put("dateString", so2data.get(3));
            werte.put("tankName", so2data.get(4));
            werte.put("hcPct", so2data.get(5));
            werte.put("introText", so2data.get(6));
            werte.put("disclaimer", so2data.get(7));
            werte.put("numberOfTanks", so2data.get(8));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='" + tankId + "'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes 9 entries to row 1 in createSO3Data's column order. Returns false on a short list or
     * a missing row, and true when the row changed or db is null.
     */
    static boolean updateSO3Data(final Context context, final SQLiteDatabase db, final String table, final ArrayList<String> sodata) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", sodata.get(0));
            werte.put("portName", sodata.get(1));
            werte.put("dateString", sodata.get(2));
            werte.put("cargoName", sodata.get(3));
            werte.put("introText", sodata.get(4));
            werte.put("tankConditions", sodata.get(5));
            werte.put("observations", sodata.get(6));
            werte.put("disclaimer1", sodata.get(7));
            werte.put("disclaimer2", sodata.get(8));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes 12 entries to row 1 in createSO4Data's column order, with sofTitle at index 11.
     * Returns false on a short list or a missing row, and true when the row changed or db is null.
     */
    static boolean updateSO4Data(Context context, SQLiteDatabase db, String table, ArrayList<String> sodata) {

        ContentValues werte = new ContentValues();

        try {
            werte.put("shipName", sodata.get(0));
            werte.put("portName", sodata.get(1));
            werte.put("dateString", sodata.get(2));
            werte.put("cargoName", sodata.get(3));
            werte.put("introText", sodata.get(4));
            werte.put("tankConditions", sodata.get(5));
            werte.put("observations", sodata.get(6));
            werte.put("disclaimer1", sodata.get(7));
            werte.put("disclaimer2", sodata.get(8));
            werte.put("servedShip", sodata.get(9));
            werte.put("servedTmnl", sodata.get(10));
            werte.put("sofTitle", sodata.get(11));

            if (db != null) {
                long eintragsnummer = db.update(table, werte, "_id ='1'", null);
                if (eintragsnummer < 1) {
                    return false;  // eintrag ist nicht gelungen!
                }
            }
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the tankName of every row; _id > 0 matches every autoincrement id. There is no ORDER
     * BY, and an error returns the names read so far.
     */
    static ArrayList<String> getSO1TankNames(final Context context, final SQLiteDatabase db, final String table, final String columnName) {
        ArrayList<String> ergebnisse = new ArrayList<String>();
        String selectorstelle;

        try {
            selectorstelle = "_id > 0";
            // Versuch mit rawQuery
            String sql = "SELECT tankName FROM " + table + " WHERE " + selectorstelle;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    ergebnisse.add(cursor.getString(cursor.getColumnIndex("tankName")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return ergebnisse;
    }

    /**
     * Same as getSO1TankNames, for the table given: every row's tankName, in SQLite's order, or
     * the names read before an error.
     */
    static ArrayList<String> getSO2TankNames(final Context context, final SQLiteDatabase db, final String table) {
        ArrayList<String> ergebnisse = new ArrayList<>();
        String selectorstelle;

        try {
            selectorstelle = "_id > 0";
            // Versuch mit rawQuery
            String sql = "SELECT tankName FROM " + table + " WHERE " + selectorstelle;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    ergebnisse.add(cursor.getString(cursor.getColumnIndex("tankName")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return ergebnisse;
    }

    /**
     * Reads row 1 into a 20-entry list, but only indexes 0 to 18 are filled, so index 19 stays
     * empty text. A missing row gives null at 0 to 18, and a failed query leaves all empty
     * strings.
     */
    static ArrayList<String>  returnNOD0Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> nod0data = new ArrayList<String>();
        for (int i = 0; i < 20; i++) { nod0data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            nod0data.set(0, (String) deckWerte.get("toship"));
            nod0data.set(1, (String) deckWerte.get("toterminal"));
            nod0data.set(2, (String) deckWerte.get("loadDisch"));
            nod0data.set(3, (String) deckWerte.get("introText"));
            nod0data.set(4, (String) deckWerte.get("disclaimerText"));
            nod0data.set(5, (String) deckWerte.get("kltrShipB4"));
            nod0data.set(6, (String) deckWerte.get("kltrShipAfter"));
            nod0data.set(7, (String) deckWerte.get("kltrBL"));
            nod0data.set(8, (String) deckWerte.get("bblShipB4"));
            nod0data.set(9, (String) deckWerte.get("bblShipAfter"));
            nod0data.set(10, (String) deckWerte.get("bblBL"));
            nod0data.set(11, (String) deckWerte.get("mtShipB4"));
            nod0data.set(12, (String) deckWerte.get("mtShipAfter"));
            nod0data.set(13, (String) deckWerte.get("mtBL"));
            nod0data.set(14, (String) deckWerte.get("unitsUsed"));
            nod0data.set(15, (String) deckWerte.get("shipName"));
            nod0data.set(16, (String) deckWerte.get("portName"));
            nod0data.set(17, (String) deckWerte.get("dateString"));
            nod0data.set(18, (String) deckWerte.get("cargoName"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return nod0data;
    }

    /**
     * Reads row 1 into 20 entries in updateNOD1Data's order. A missing row gives 20 nulls, and a
     * failed query leaves empty strings.
     */
    static ArrayList<String>  returnNOD1Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> nod1data = new ArrayList<>();
        for (int i = 0; i < 20; i++) { nod1data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            nod1data.set(0, (String) deckWerte.get("arrBLDiff"));
            nod1data.set(1, (String) deckWerte.get("intransitDiff"));
            nod1data.set(2, (String) deckWerte.get("introText"));
            nod1data.set(3, (String) deckWerte.get("disclaimerText"));
            nod1data.set(4, (String) deckWerte.get("kltrShipB4"));
            nod1data.set(5, (String) deckWerte.get("kltrShipAfter"));
            nod1data.set(6, (String) deckWerte.get("kltrBL"));
            nod1data.set(7, (String) deckWerte.get("bblShipB4"));
            nod1data.set(8, (String) deckWerte.get("bblShipAfter"));
            nod1data.set(9, (String) deckWerte.get("bblBL"));
            nod1data.set(10, (String) deckWerte.get("mtShipB4"));
            nod1data.set(11, (String) deckWerte.get("mtShipAfter"));
            nod1data.set(12, (String) deckWerte.get("mtBL"));
            nod1data.set(13, (String) deckWerte.get("unitsUsed"));
            nod1data.set(14, (String) deckWerte.get("shipName"));
            nod1data.set(15, (String) deckWerte.get("portName"));
            nod1data.set(16, (String) deckWerte.get("dateString"));
            nod1data.set(17, (String) deckWerte.get("cargoName"));
            nod1data.set(18, (String) deckWerte.get("servedShip"));
            nod1data.set(19, (String) deckWerte.get("servedTmnl"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return nod1data;
    }

    /**
     * Reads row 1 into 12 entries in updateNO2Data's order. A missing row gives nulls, and a
     * failed query leaves empty strings.
     */
    static ArrayList<String>  returnNO2Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> nod2data = new ArrayList<>();
        for (int i = 0; i < 12; i++) { nod2data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            nod2data.set(0, (String) deckWerte.get("shipName"));
            nod2data.set(1, (String) deckWerte.get("portName"));
            nod2data.set(2, (String) deckWerte.get("dateString"));
            nod2data.set(3, (String) deckWerte.get("cargoName"));
            nod2data.set(4, (String) deckWerte.get("introText"));
            nod2data.set(5, (String) deckWerte.get("tankConditions"));
            nod2data.set(6, (String) deckWerte.get("observations"));
            nod2data.set(7, (String) deckWerte.get("disclaimer1"));
            nod2data.set(8, (String) deckWerte.get("disclaimer2"));
            nod2data.set(9, (String) deckWerte.get("servedShip"));
            nod2data.set(10, (String) deckWerte.get("servedTmnl"));
            nod2data.set(11, (String) deckWerte.get("nodTitle"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return nod2data;
    }

    /**
     * Reads row 1 into 10 entries in updateSO0Data's order, including the singular tankCondition
     * key.
     */
    static ArrayList<String>  returnSO0Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> so0data = new ArrayList<>();
        for (int i = 0; i < 10; i++) { so0data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so0data.set(0, (String) deckWerte.get("shipName"));
            so0data.set(1, (String) deckWerte.get("portName"));
            so0data.set(2, (String) deckWerte.get("dateString"));
            so0data.set(3, (String) deckWerte.get("cargoName"));
            so0data.set(4, (String) deckWerte.get("introText"));
            so0data.set(5, (String) deckWerte.get("tankNumbers"));
            so0data.set(6, (String) deckWerte.get("tankCondition"));
            so0data.set(7, (String) deckWerte.get("observations"));
            so0data.set(8, (String) deckWerte.get("disclaimer1"));
            so0data.set(9, (String) deckWerte.get("disclaimer2"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return so0data;
    }

    /**
     * Reads tank row tankId into 9 entries in updateSO1Data's order. A missing row gives 9 nulls.
     */
    static ArrayList<String> returnSO1Data(final Context context, final SQLiteDatabase db, final String table, int tankId) {

        ArrayList<String> so1data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so1data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '" + tankId + "'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so1data.set(0, (String) deckWerte.get("shipName"));
            so1data.set(1, (String) deckWerte.get("portName"));
            so1data.set(2, (String) deckWerte.get("cargoName"));
            so1data.set(3, (String) deckWerte.get("dateString"));
            so1data.set(4, (String) deckWerte.get("tankName"));
            so1data.set(5, (String) deckWerte.get("h2sPct"));
            so1data.set(6, (String) deckWerte.get("introText"));
            so1data.set(7, (String) deckWerte.get("disclaimer"));
            so1data.set(8, (String) deckWerte.get("numberOfTanks"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return so1data;
    }

    /**
     * Reads tank row tankId into 9 entries in updateSO2Data's order. A missing row gives 9 nulls.
     */
    static ArrayList<String> returnSO2Data(final Context context, final SQLiteDatabase db, final String table, int tankId) {

        ArrayList<String> so2data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so2data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '" + tankId + "'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so2data.set(0, (String) deckWerte.get("shipName"));
            so2data.set(1, (String) deckWerte.get("portName"));
            so2data.set(2, (String) deckWerte.get("cargoName"));
            so2data.set(3, (String) deckWerte.get("dateString"));
            so2data.set(4, (String) deckWerte.get("tankName"));
            so2data.set(5, (String) deckWerte.get("hcPct"));
            so2data.set(6, (String) deckWerte.get("introText"));
            so2data.set(7, (String) deckWerte.get("disclaimer"));
            so2data.set(8, (String) deckWerte.get("numberOfTanks"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return so2data;
    }

    /**
     * Reads row 1 into 9 entries in updateSO3Data's order. A missing row gives nulls, and a failed
     * query leaves empty strings.
     */
    static ArrayList<String> returnSO3Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> so3data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so3data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so3data.set(0, (String) deckWerte.get("shipName"));
            so3data.set(1, (String) deckWerte.get("portName"));
            so3data.set(2, (String) deckWerte.get("dateString"));
            so3data.set(3, (String) deckWerte.get("cargoName"));
            so3data.set(4, (String) deckWerte.get("introText"));
            so3data.set(5, (String) deckWerte.get("tankConditions"));
            so3data.set(6, (String) deckWerte.get("observations"));
            so3data.set(7, (String) deckWerte.get("disclaimer1"));
            so3data.set(8, (String) deckWerte.get("disclaimer2"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return so3data;
    }

    /**
     * Reads row 1 into 12 entries in updateSO4Data's order. A missing row gives nulls, and a
     * failed query leaves empty strings.
     */
    static ArrayList<String> returnSO4Data(final Context context, final SQLiteDatabase db, final String table) {

        ArrayList<String> so4data = new ArrayList<>();
        for (int i = 0; i < 12; i++) { so4data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = db.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so4data.set(0, (String) deckWerte.get("shipName"));
            so4data.set(1, (String) deckWerte.get("portName"));
            so4data.set(2, (String) deckWerte.get("dateString"));
            so4data.set(3, (String) deckWerte.get("cargoName"));
            so4data.set(4, (String) deckWerte.get("introText"));
            so4data.set(5, (String) deckWerte.get("tankConditions"));
            so4data.set(6, (String) deckWerte.get("observations"));
            so4data.set(7, (String) deckWerte.get("disclaimer1"));
            so4data.set(8, (String) deckWerte.get("disclaimer2"));
            so4data.set(9, (String) deckWerte.get("servedShip"));
            so4data.set(10, (String) deckWerte.get("servedTmnl"));
            so4data.set(11, (String) deckWerte.get("sofTitle"));
        }
        catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return so4data;
    }

    /**
     * Creates the NOD1 table when absent and appends one default row per call. returnStatus
     * becomes "0" only after the create succeeds, and it is returned after the insert. An abort in
     * either step returns its message instead. The defaults are Yes for both difference flags, SI
     * units, and Yes for servedShip and No for servedTmnl.
     */
    static String createNOD1Data(final Context context, final SQLiteDatabase db, final String table) {
        String returnStatus;

        String createNOD1Body = "create table if not exists " + table + "(" + COLUMN_ID + " integer primary key autoincrement not null" +
                ", arrBLDiff VARCHAR" +
                ", intransitDiff VARCHAR" +
                ", introText VARCHAR" +
                ", disclaimerText VARCHAR" +
                ", kltrShipB4 VARCHAR" +
                ", kltrShipAfter VARCHAR" +
                ", kltrBL VARCHAR" +
                ", bblShipB4 VARCHAR" +
                ", bblShipAfter VARCHAR" +
                ", bblBL VARCHAR" +
                ", mtShipB4 VARCHAR" +
                ", mtShipAfter VARCHAR" +
                ", mtBL VARCHAR" +
                ", unitsUsed VARCHAR" +
                ", shipName VARCHAR" +
                ", portName VARCHAR" +
                ", dateString VARCHAR" +
                ", cargoName VARCHAR" +
                ", servedShip VARCHAR" +
                ", servedTmnl VARCHAR" +
                ");";

        try
        {
            db.execSQL(createNOD1Body);
            returnStatus = "0";
        }
        catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            returnStatus = e.getMessage();
            return returnStatus;
        }

        ContentValues deckWerte = new ContentValues();
        deckWerte.put("arrBLDiff", "Yes");
        deckWerte.put("intransitDiff", "Yes");
        deckWerte.put("introText", "");
        deckWerte.put("disclaimerText", "");
        deckWerte.put("kltrShipB4", "");
        deckWerte.put("kltrShipAfter", "");
        deckWerte.put("kltrBL", "");
        deckWerte.put("bblShipB4", "");
        deckWerte.put("bblShipAfter", "");
        deckWerte.put("bblBL", "");
        deckWerte.put("mtShipB4", "");
        deckWerte.put("mtShipAfter", "");
        deckWerte.put("mtBL", "");
        deckWerte.put("unitsUsed", "SI");
        deckWerte.put("shipName", "");
        deckWerte.put("portName", "");
        deckWerte.put("dateString", "");
        deckWerte.put("cargoName", "");
        deckWerte.put("servedShip", "Yes");
        deckWerte.put("servedTmnl", "No");
        try {
            // An ordinary insert failure returns -1, which is not read here.
            db.insert(table, null, deckWerte);
        }
        catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return returnStatus;
    }

	
	/**
	 * Creates the NO2 table when absent and appends one empty row per call. Returns "0", or the
	 * message of an abort exception in the create or the insert.
	 */
	static String createNO2Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
 		try
 		{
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
 		// Creates the NOD0 table when absent and appends one default row per call: toship Yes,
 		// toterminal No, loadDisch Load, unitsUsed SI, and empty text elsewhere. Returns "0" or an
 		// abort message.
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
 			// The -1 that insert returns on failure is not read, so "0" only rules out an abort
 			// exception.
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
 	 * Creates the SO4 table when absent and appends one empty row per call. Returns "0" or an
 	 * abort message.
 	 */
 	static String createSO4Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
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
 		// Creates the SO0 table when absent and appends one empty row per call. Its column is
 		// tankCondition, in the singular. Returns "0" or an abort message.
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
   	
    /**
     * Creates the SO3 table when absent and appends one empty row per call. Returns "0" or an
     * abort message.
     */
    static String createSO3Data(Context context, SQLiteDatabase myDatabase, String tableName)
 	{		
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
 		// Creates the per-tank SO1 table when absent and appends one row for tank "1" of "1", with
 		// h2sPct empty. Returns "0" or an abort message.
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
 		// Creates the per-tank SO2 table when absent and appends one row for tank "1" of "1", with
 		// hcPct empty. Returns "0" or an abort message.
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
 	 * Appends a tank row copying entries 0 to 4 and 6 to 8 and clearing h2sPct. Entry 5 is
 	 * ignored, but the list needs 9 entries, and the gets run outside the try, so a short list
 	 * throws to the caller.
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
 	 * Appends a tank row copying entries 0 to 4 and 6 to 8 and clearing hcPct. Entry 5 is ignored,
 	 * but the list still needs 9 entries, which are read outside the try.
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
  	 * Finds the row by its seqNumber label, such as Last or 2nd, not by _id, and passes the label
  	 * as a bound argument. rowEntries follows returnVEFData's 14-entry layout, where index 0 is
  	 * seqNumber. That entry is not written, so the label never changes, and entries 1 to 13 fill
  	 * the other columns. Returns true when a row changed or myDatabase is null.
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
  			
  			if (myDatabase != null)
 			{
  				// If several rows share the label, all of them are updated.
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
    	// Unlike updateVEFDataInTable, each 13-entry block has no seqNumber, so block entry 0 is
    	// voyageNumber. Block ndx goes to _id ndx + 1, so 26 entries write rows 1 and 2, with
    	// entries 13 to 25 going to row 2. Rows are only updated, so they must exist, as
    	// CreateVEFRecord's 20 rows do.
    	boolean doneOK = true;
    	try
    	{
    		myDatabase.beginTransaction();
    		int dataIndex = 0;
    		int ndx = 0;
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
    			String whereIndex = ndx+1+"";
    			if (myDatabase != null)
    			{            				
    				// The id is quoted text, which SQLite converts to match the integer key, so
    				// '2' finds row 2.
    				int rowsAffected = myDatabase.update(tableName, rowValues, COLUMN_ID+" =\'"+whereIndex+"\'", null); 
    				if (rowsAffected >= 1) doneOK = true;
    				else
    				{
    					doneOK = false;
    					// The first missing row rolls back the whole call, because the transaction
    					// ends without being marked successful. The database passed in is then
    					// closed, and the caller must reopen it.
    					myDatabase.endTransaction();
        				if (myDatabase.isOpen()) myDatabase.close();
    					return doneOK;
    				}
    			}			            			
    			ndx++;
    		}
     		myDatabase.setTransactionSuccessful();
            myDatabase.endTransaction();
    	}
    	catch (Exception e)
    	{
    		Log.w("CargosurveyorTools", e.getMessage());
    		// After an exception, an open transaction is ended unmarked, so the rows written so
    		// far are rolled back.
    		if (myDatabase != null && myDatabase.isOpen() && myDatabase.inTransaction()) myDatabase.endTransaction();
    		doneOK = false;
    	}
    	return doneOK;
    }
  	
 	/**
 	 * Sets tagName to tagValue in each row whose column is neither a single space nor NULL.
 	 * rowResult starts as "0", which covers a null database. It becomes "1" when no row changed
 	 * and the abort message if SQLite aborts.
 	 */
 	static String batchUpdateSO1Data(Context context, SQLiteDatabase myDatabase, String tableName,
			String tagName, String tagValue)
 	{		
		ContentValues rowValues = new ContentValues();
		rowValues.put(tagName,tagValue);
		
 		String rowResult = "0";
 		if (myDatabase != null)
 		{
 			try
    	 	{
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
 	
 	/**
 	 * Same as batchUpdateSO1Data, for the table passed in: "0" on change or no database, "1" when
 	 * nothing changed, or the abort message.
 	 */
 	static String batchUpdateSO2Data(Context context, SQLiteDatabase myDatabase, String tableName,
			String tagName, String tagValue)
	{		
		ContentValues rowValues = new ContentValues();
		rowValues.put(tagName,tagValue);
		
		String rowResult = "0";
		if (myDatabase != null)
		{
			try
	 		{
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
		// Reads the row labelled seqNumber into a 14-entry list: 0 seqNumber, 1 voyageNumber, then
		// the remaining columns in create order. If several rows share the label, the last one
		// read wins. No match gives 14 nulls, and a failed query leaves empty strings.
		ContentValues rowValues;
		ArrayList<String> rowStringValues = null;
		
		rowStringValues = new ArrayList<String>();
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
 					DatabaseUtils.cursorRowToContentValues(c, rowValues);
 				} while (c.moveToNext());
 			}
   		       
 			c.close();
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

  /**
   * Reads rows _id 1 to 20 into one flat list of 280 entries, 14 per row in returnVEFData's order,
   * so row 3 fills indexes 28 to 41. A missing row contributes 14 nulls, since rowValues is fresh
   * for each row. The transaction only wraps reads and ends without being marked successful, which
   * changes nothing because nothing is written.
   */
  static ArrayList<String> returnAllVEFData(Context context, SQLiteDatabase myDatabase, String tableName)
  {
		ContentValues rowValues;
		ArrayList<String> rowStringValues = null;
		
		rowStringValues = new ArrayList<String>();
		try
	 	{
			myDatabase.beginTransaction();
			int rowIndex = 0;
			while (rowIndex < 20)
			{
				rowValues = new ContentValues();
				int ndx = rowIndex+1;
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
				rowStringValues.add(rowIndex*14, (String) rowValues.get("seqNumber"));
				rowStringValues.add(rowIndex*14+1, (String) rowValues.get("voyageNumber"));
				rowStringValues.add(rowIndex*14+2, (String) rowValues.get("cargoName"));
				rowStringValues.add(rowIndex*14+3, (String) rowValues.get("terminalPort"));
				rowStringValues.add(rowIndex*14+4, (String) rowValues.get("voyageDate"));
				rowStringValues.add(rowIndex*14+5, (String) rowValues.get("vesselTCV"));
				rowStringValues.add(rowIndex*14+6, (String) rowValues.get("obqROB"));
				rowStringValues.add(rowIndex*14+7, (String) rowValues.get("outturnOrBLTCV"));
				rowStringValues.add(rowIndex*14+8, (String) rowValues.get("qtyUnit"));
				rowStringValues.add(rowIndex*14+9, (String) rowValues.get("vesselName"));
				rowStringValues.add(rowIndex*14+10, (String) rowValues.get("currentCargo"));
				rowStringValues.add(rowIndex*14+11, (String) rowValues.get("portNow"));	
				rowStringValues.add(rowIndex*14+12, (String) rowValues.get("currentDate"));
				rowStringValues.add(rowIndex*14+13, (String) rowValues.get("cargoOps"));
				
				++rowIndex;
			}
    		myDatabase.endTransaction();
	 	}
	 	catch (Exception e)
	 	{
	 		Log.w("CargosurveyorTools", e.getMessage());
	 		if (myDatabase != null && myDatabase.isOpen() && myDatabase.inTransaction()) myDatabase.endTransaction();
	 	}
	    return rowStringValues;
  }

 	/**
 	 * Creates the VEF table when absent and inserts 20 rows per call, with no count check,
 	 * labelled Last, 2nd and so on to 20th, in _id order on a fresh table. Only seqNumber and
 	 * cargoOps ("1") are non-empty. The first abort exception stops the loop and returns its
 	 * message, leaving the rows already inserted.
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
 		for (int vefIndex = 1; vefIndex <= 20; vefIndex++)
 		{
 			// A new ContentValues is made for each row, so only seqNumber differs between the 20
 			// rows.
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
 			rowValues.put("cargoOps","1");
 		
 			try 
 			{
 				// The second argument of insert is the null-column hack, consulted only when the
 				// values are empty. Here they never are, so the label passed in has no effect.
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
