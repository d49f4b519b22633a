package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.Locale;

/**
 * Static helpers that create and seed the bottom-lines and bunker tables and move bunker rows
 * between SQLite and Form35Class. Table names arrive as parameters and are spliced into SQL
 * unquoted, so callers must pass plain identifiers.
 */
public class ShipDataInterface {
    /**
     * These names serve both as bunker table columns and as ContentValues keys, so the create
     * statement, the seeding, the read and the update must all use the same set. SQLite matches
     * column names without regard to case.
     */
    private static String COLUMN_ID = "_id";
    private static String COLUMN_GRADE = "gRADE";
    private static String COLUMN_TANKNUMBER = "tankNo";
    private static String COLUMN_DATE = "dbDate";
    private static String COLUMN_TIMESTRING = "time";
    private static String COLUMN_DATESTRING = "date";
    private static String COLUMN_CONS_SEA = "conSea";
    private static String COLUMN_CONS_PORT = "conPort";
    private static String COLUMN_CONS_ANCHOR = "conAnchor";
    private static String COLUMN_NUMBEROFTANKS = "numberOfTanks";
    private static String COLUMN_TANKLABEL = "tankLabel";
    private static String COLUMN_TANKULLAGE = "tankUllage";
    private static String COLUMN_ULL_INN = "ullInnage";
    private static String COLUMN_TANKTEMP1 = "tkTemp1";
    private static String COLUMN_SHIPNAME = "shipName";
    private static String COLUMN_PORTNAME = "portName";
    private static String COLUMN_CARGONAME = "cargoName";
    private static String COLUMN_TANKGOV = "gOV";
    private static String COLUMN_TANKGSV = "gSV";
    private static String COLUMN_TANKDENSITY = "dEnsity";
    private static String COLUMN_TANKVCF = "vCF";
    private static String COLUMN_TANKMTAIR = "mTAir";
    private static String COLUMN_TANKMTVAC = "mTVac";
    private static String COLUMN_TANKLT = "lTons";
    private static String COLUMN_TANKBBLS = "bBls";
    private static String COLUMN_DENSUNIT = "densUnit";
    private static String COLUMN_TEMPUNIT = "tempUnit";
    private static String COLUMN_VOLUNIT = "volUnit";
    private static String COLUMN_DISTUNIT = "distUnit";
    private static String COLUMN_TONNESUNIT = "tonnesUnit";
    private static String COLUMN_B4AFTER = "b4After";
    private static String COLUMN_LASTPORT = "lastPort";
    private static String COLUMN_DATESAILED = "dateSailed";
    private static String COLUMN_ROBFOSAILED = "robFOSailed";
    private static String COLUMN_ROBDOSAILED = "robDOSailed";

    /*
    -------------------------- General Database Functions ------------------------------------------
     */

    static int CreateBottomLinesTemplate(Context context, SQLiteDatabase db, String tableName) {

        // Creates the bottom-lines table named tableName if it is absent and may add one template
        // row. Returns 0 normally and 1 if building or inserting that row throws. These column
        // keys are local to this method, so any other code reading the table must repeat the same
        // literal names.
        String key_shipName = "shipName";
        String key_line0grade = "grade1";
        String key_line1grade = "grade2";
        String key_line2grade = "grade3";
        String key_line3grade = "grade4";
        String key_line4grade = "grade5";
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


        // Columns are created in this order, which puts volslpl3 ahead of volslpl1 and volslpl2,
        // so any positional read must follow this order. The line*full columns are BOOL, which
        // SQLite gives numeric affinity. Every other data column, including the volumes, is
        // VARCHAR and stores text.
        String create_bottomLs_table = "create table if not exists "
                + tableName + "("
                + COLUMN_ID + " integer primary key autoincrement not null, "
                + key_shipName +" VARCHAR, "
                + key_line0grade +" VARCHAR, "
                + key_line1grade +" VARCHAR, "
                + key_line2grade +" VARCHAR, "
                + key_line3grade +" VARCHAR, "
                + key_line4grade +" VARCHAR, "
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

        // As in CreateBunkerRecord, a failure in the create or the count is thrown to the caller
        // rather than returned as 1.
        db.execSQL(create_bottomLs_table);

        SQLiteStatement SS_BLcount_query = db.compileStatement(count_query);
        // The single COUNT(*) value comes back as a long; an empty table gives 0, which triggers
        // seeding.
        long BLcount = SS_BLcount_query.simpleQueryForLong();
        // Each call made while the table has fewer than 10 rows adds exactly one row, because the
        // loop below runs only for c = 1. Once the table holds 10 rows, no further rows are added.
        if (BLcount < 10) {
            // Seed a single empty template row
            ContentValues values = new ContentValues();
            for (int c = 1; c < 2; c++) {
                try {
                    // The template row's shipName holds the table name it was seeded into.
                    values.put(key_shipName, tableName);
                    values.put(key_line0grade, "");
                    values.put(key_line1grade, "");
                    values.put(key_line2grade, "");
                    values.put(key_line3grade, "");
                    values.put(key_line4grade, "");
                    values.put(key_Line1grade, "");
                    values.put(key_Line2grade, "");
                    values.put(key_Line3grade, "");
                    // The boolean false is bound as the integer 0.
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
                    // The volumes are put as the integer 0, but their VARCHAR columns store them
                    // as the text "0".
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


                    db.insert(tableName, null, values);

                }  catch (Exception ex) {
                    // The single template row is either inserted or not; 1 is returned only when
                    // an exception escapes while building or inserting it.
                    Log.w("CargosurveyorTools",ex.getMessage() );
                    return 1;
                }

            }   // end copy loop for bottom lines
        }  // end count check for bottom lines
        return 0;
    }

    /**
     * Creates the bunker table named tableName if it is absent and seeds it with 40 tank rows when
     * it has 40 rows or fewer. Returns 0 when nothing throws during seeding, including when no
     * seeding is needed, and 1 otherwise.
     */
    static int CreateBunkerRecord(Context context, SQLiteDatabase db, String tableName) {
        // Every data column, including the numeric quantities, is declared VARCHAR, so values are
        // stored and read back as text. dbDate is never given a value by the seeding or by the
        // update, so it stays NULL.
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

        // The create and the count run outside any try, so an SQL error here, such as a bad table
        // name, is thrown to the caller instead of turning into return code 1.
        db.execSQL(create_bunker_table);

        SQLiteStatement SScount_query = db.compileStatement(count_query);
        long count = SScount_query.simpleQueryForLong();
        // Seeding runs whenever the table holds 40 rows or fewer, and each run inserts the full
        // set of 40 rows.
        if (count < 41) {
            // Rows 1-10 FO before, 11-20 FO after, 21-30 DO before, 31-40 DO after
            ContentValues values = new ContentValues();
            // The first seeding of a newly created table, with every insert succeeding, gives _id
            // values 1 to 40 in loop order. Then _id equals c, and returnBunkerTankData and
            // updateBunkerDataInTable address a row by that number.
            for (int c = 1; c < 41; c++) {
                try {
                    String BA4 = "before";
                    String gradeName = "FO";
                    String tankNumber = String.format(Locale.getDefault(), "%d", c);
                    // Only the DO blocks subtract 20, so FO rows keep c as their tank number while
                    // DO rows restart at 1. The tank numbers run 1-10 before and 11-20 after for
                    // both grades. For c = 35 the row is DO, after, tank "15"; for c = 15 it is
                    // FO, after, tank "15".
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


                    // values is reused for every row, and every key is put again on each pass, so
                    // nothing carries over from the previous row. Only the grade, the tank number
                    // and the before/after flag differ between rows; the units and the ullage mode
                    // "U" are the same defaults everywhere.
                    values.put(COLUMN_TONNESUNIT, "MTons");
                    values.put(COLUMN_GRADE, gradeName);
                    // numberOfTanks is seeded as "10", matching the ten rows in each grade and
                    // before/after block. updateBunkerDataInTable never writes this column, so it
                    // keeps the seeded value.
                    values.put(COLUMN_NUMBEROFTANKS, "10");
                    values.put(COLUMN_TANKNUMBER, tankNumber);
                    values.put(COLUMN_TANKLABEL, "");
                    values.put(COLUMN_TANKULLAGE, "");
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
                    values.put(COLUMN_B4AFTER, BA4);
                    values.put(COLUMN_LASTPORT,"");
                    values.put(COLUMN_DATESAILED,"");
                    values.put(COLUMN_ROBFOSAILED,"");
                    values.put(COLUMN_ROBDOSAILED,"");

                    // db.insert reports a failed insert by returning -1 rather than throwing. Such
                    // a row never reaches the catch, and the loop carries on with the next row.
                    db.insert(tableName, null, values);

                }  catch (Exception ex) {
                    // No transaction wraps the loop, so rows inserted before an exception stay in
                    // the table when 1 is returned.
                    Log.w("CargosurveyorTools",ex.getMessage() );
                    return 1;
                }

            }   // end copy loop for bunker rows
        }                                                // end count check
        return 0;
    }

    /**
     * Reads the bunker row whose _id equals id into a new Form35Class and never returns null. On
     * an exception the object comes back with its initialiseForm35 values plus any fields assigned
     * before the failure.
     */
    static Form35Class returnBunkerTankData(Context context, SQLiteDatabase db, String f35Filename, int id) {
        Form35Class fc = new Form35Class();
        initialiseForm35(fc);

        try {
            // The id is quoted as text, but it still matches the integer _id column: SQLite
            // applies the column's integer affinity to a text operand before comparing, so _id =
            // '5' selects row 5. f35Filename is placed into the statement unquoted, so it must be
            // a plain table name.
            String mySQL = "SELECT * FROM " + f35Filename + " WHERE _id = '" + id + "'";
            Cursor cx = db.rawQuery(mySQL, null);
            ContentValues values = new ContentValues();
            if (cx.moveToFirst()) {
                while (!cx.isAfterLast()) {
                    // _id is the primary key, so at most one row is copied. When no row has this
                    // id, values stays empty and every field below is set to null, replacing
                    // whatever initialiseForm35 had put there.
                    DatabaseUtils.cursorRowToContentValues(cx, values);
                    cx.moveToNext();
                }
            }
            cx.close(); // release the cursor
            // f35Filename is recorded only after the query has run, so on an exception it keeps
            // its initialised value.
            fc.f35Filename = f35Filename;
            // cursorRowToContentValues stores every non-blob column as a String. This is why even
            // the integer _id can be cast to String here.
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
     * Writes every Form35Class field except numberOfTanks into the row whose _id equals id.
     * Returns true when a row changed and false when no row matches or an exception is thrown,
     * including a null fc. A null field in fc sets its column to NULL.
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

            // With db null no update is attempted, and the method goes on to return true.
            if (db != null) {
                // update returns the number of rows changed. The quoted id matches the integer _id
                // in the same way as in returnBunkerTankData, and a result of 0 means no row has
                // that id.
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


}
