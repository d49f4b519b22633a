package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static helpers that read and write report tables in a caller-supplied SQLiteDatabase. Each
 * method takes the table name from the caller, and none of them opens the database.
 */
public class ShipDataInterface {
    private static String COLUMN_ID = "_id";
    private static String COLUMN_TANKLABEL = "tankLabel";
    private static String COLUMN_TANKULLAGE = "tankUllage";
    private static String COLUMN_TANKTEMP1 = "tkTemp1";
    private static String COLUMN_TANKGOV = "gOV";
    private static String COLUMN_TANKVCF = "vCF";
    private static String COLUMN_TANKGSV = "gSV";
    private static String COLUMN_TANKDENSITY = "dEnsity";
    private static String COLUMN_TANKLT = "lTons";
    private static String COLUMN_TANKMTAIR = "mTAir";
    private static String COLUMN_TANKMTVAC = "mTVac";
    private static String COLUMN_TANKBBLS = "bBls";
    private static String COLUMN_GRADE = "gRADE";
    private static String COLUMN_SHIPNAME = "shipName";
    private static String COLUMN_PORTNAME = "portName";
    private static String COLUMN_DATESTRING = "date";
    private static String COLUMN_TIMESTRING = "time";
    private static String COLUMN_B4AFTER = "b4After";
    private static String COLUMN_CONS_SEA = "conSea";
    private static String COLUMN_CONS_PORT = "conPort";
    private static String COLUMN_ROBFOSAILED = "robFOSailed";
    private static String COLUMN_ROBDOSAILED = "robDOSailed";
    private static String COLUMN_ULL_INN = "ullInnage";
    private static String COLUMN_DENSUNIT = "densUnit";
    private static String COLUMN_TEMPUNIT = "tempUnit";
    private static String COLUMN_VOLUNIT = "volUnit";
    private static String COLUMN_DISTUNIT = "distUnit";
    private static String COLUMN_TONNESUNIT = "tonnesUnit";
    private static String COLUMN_CONS_ANCHOR = "conAnchor";
    private static String COLUMN_LASTPORT = "lastPort";
    private static String COLUMN_DATESAILED = "dateSailed";
    private static String COLUMN_CARGONAME = "cargoName";


    /**
     * Overwrites existing bunker rows in place and never inserts, so the table must already have
     * one row per group of 31 values.
     */
    static boolean updateAllBunkerDataInTable(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> values)
    {
        int nofValueEntities = 31;
        boolean returnValue = true;
        try {
            // Each row takes 31 consecutive entries, and a trailing remainder is ignored. For
            // example, 65 entries give 2 rows, using indices 0..61, and the last 3 entries are
            // dropped. The slot order is: 0 tonnes unit, 1 grade, 2 label, 3 ullage, 4 temp, 5
            // GOV, 6 density, 7 VCF, 8 GSV, 9 MT air, 10 bbls, 11 MT vac, 12 LT, 13 ship, 14 port,
            // 15 cargo, 16 date, 17 time, 18 before/after, 19-21 consumption at sea/port/anchor,
            // 22 last port, 23 date sailed, 24-25 FO/DO ROB, 26 density unit, 27 temp unit, 28
            // distance unit, 29 volume unit, 30 ullage/innage.
            int nofRows = values.size()/nofValueEntities;
            multiTankDB.beginTransaction();
            for (int rowI = 0; rowI < nofRows; rowI++) {
                ContentValues newRow = new ContentValues();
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


                // Row rowI is written to the record whose _id is rowI + 1, so the table must
                // already hold _ids 1..nofRows. If any update matches no row, the transaction ends
                // without being marked successful, so all rows written in this call roll back and
                // the database is closed before returning false.
                if (multiTankDB != null &&
                        multiTankDB.update(tableName, newRow, COLUMN_ID + " =" + "'" + (rowI + 1) + "'", null) < 1) {
                    multiTankDB.endTransaction();
                    if (multiTankDB.isOpen())
                        multiTankDB.close();
                    return false;
                }
            }
            multiTankDB.setTransactionSuccessful();
            multiTankDB.endTransaction();

        } catch(Exception e)
        {
            // Any exception, including a short values list, returns false. The database is left
            // open on this path.
            Log.w("CargosurveyorTools", e.getMessage());
            returnValue = false;
        }
        return returnValue;
    }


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

        try {
            multiTankDB.execSQL(sqlcommand);
        }
        catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        // Default row: numberOfEntries starts at "1" and the volume unit at "Ltrs", and every
        // other field is empty.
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

        // An insert runs on every call, even when the table already existed, so each call adds one
        // more default row.
        try {
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
         return "0";
    }

    /**
     * values needs at least 13 entries in the order ship, port, cargo, date, grade, receiver,
     * quantity, volume unit, serial, number of entries, disclaimer, source, remarks. A shorter
     * list throws inside the try block and returns false. A rowNumber with no matching _id also
     * returns false.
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
     * Returns 13 strings in the same slot order that updateSamplesMasterReceiptData takes.
     */
    static ArrayList<String> returnSamplesMasterReceiptData(Context mContext, SQLiteDatabase multiTankDB, String tableName, int rowNo)
    {
        int nofValueEntities = 13;
        ArrayList<String> values = new ArrayList<String>();
        for (int i=0; i<nofValueEntities; i++)
            values.add("");
        try {
            // rowNo is quoted as text. SQLite's integer affinity on _id still compares it
            // numerically.
            Cursor holdingsCur = multiTankDB.rawQuery("SELECT * FROM " + tableName + " WHERE _id = '" + rowNo + "'", null);
            ContentValues holdingsRow = new ContentValues();

            // _id is the primary key, so at most one row matches; the loop keeps the last row
            // copied.
            if (holdingsCur.moveToFirst()) {
                // It is not empty
                do {
                    // Copy this cursor row into the content values
                    DatabaseUtils.cursorRowToContentValues(holdingsCur, holdingsRow);

                } while (holdingsCur.moveToNext());
            }

            holdingsCur.close();
            // When no row has this _id, holdingsRow stays empty and get() returns null. Every slot
            // then becomes null rather than the preset empty string. The empty strings survive
            // only if the query itself throws.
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
     * inputData needs at least 13 entries. Slots 6 to 8 are ignored: quantity and serial number
     * start empty and the volume unit resets to "Ltrs". An index error is not caught here.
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
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Same filter and return codes as batchUpdateBunkerReportData, applied to the samples table.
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
        // The 28 data columns after _id are listed in the order that updateAllRHXData and
        // updateRefHeightReportData read their value slots.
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

        // Default row: units Mtr and C, both checks "Yes", tank "1", numberOfEntries "1". Like the
        // samples table, each call appends another such row.
        ContentValues newRow = new ContentValues();
        newRow.put("shipName", "");
        newRow.put("portName", "");
        newRow.put("cargoName", "");
        newRow.put("dateString", "");
        newRow.put("serialNo", "");
        newRow.put("reasonNotVerified", "");
        newRow.put("reasonNoCalibCert", "");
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
            multiTankDB.insert(tableName, null, newRow);
        } catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    static ArrayList<String> getRHXReportTankNames(Context mContext, SQLiteDatabase multiTankDB, String tableName)
    {
        ArrayList<String> tankNames = new ArrayList<String>();
        try {
            // There is no ORDER BY, so names come back in the order SQLite returns them, one per
            // row. An empty table gives an empty list. On an error the names read so far are
            // returned.
            Cursor rhxCursor = multiTankDB.rawQuery("SELECT tankName FROM " + tableName, null);
            if (rhxCursor.moveToFirst()) {
                // is not empty
                while (!rhxCursor.isAfterLast()) {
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

    static boolean updateAllRHXData(Context mContext, SQLiteDatabase multiTankDB, String tableName, ArrayList<String> csvData)
    {
        ContentValues holdingsRow;
        boolean success = false;
        try {
            // The same ContentValues is reused for every row. All 28 keys are overwritten on each
            // pass, so no value carries over from the previous row.
            holdingsRow = new ContentValues();
            // Each row takes 28 consecutive entries of csvData
            int numberOfRows = csvData.size() / 28;
            multiTankDB.beginTransaction();
            success = true;
            int rowcount = 0;
            for (int rowI = 0; rowI < numberOfRows; rowI++) {
                rowcount = 28 * rowI;
                holdingsRow.put("shipName", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("portName", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("cargoName", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("dateString", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("serialNo", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("reasonNotVerified", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("reasonNoCalibCert", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("ullageUnit", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("tempUnit", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("verifiedYNo", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("calibCertOK", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("tankName", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("waterDetection", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("ullage1", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("ullage2", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("ullage3", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("temp1", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("temp2", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("temp3", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("refHeightOfficial", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("refHeightActual", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("numberOfEntries", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("disclaimer", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("remarks", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("measuredBy", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("level1", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("level2", csvData.get(rowcount));
                rowcount++;
                holdingsRow.put("level3", csvData.get(rowcount));


                // The first row is updated in place, further rows are appended
                if (rowI == 0) {
                    if (multiTankDB != null &&
                            multiTankDB.update(tableName, holdingsRow, COLUMN_ID + " =" + "'" + (rowI + 1) + "'", null) < 1)
                        success = false;
                }

                else {
                    // insert returns -1 on failure, which is caught by the < 1 test. Rows past the
                    // first are always appended, so calling this again adds further copies instead
                    // of replacing rows 2 onward.
                    if (multiTankDB != null &&
                            (int) multiTankDB.insert(tableName, null, holdingsRow) < 1)
                        success = false;
                }

            }
            // A failed update or insert only clears success; the transaction is still committed
            // here, so the rows that did succeed persist and the method returns false. Only an
            // exception skips this, so endTransaction rolls everything back.
            multiTankDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return false;
        } finally {
            multiTankDB.endTransaction();
        }
        return success;
    }

    /**
     * values needs 28 entries in the table's column order. A short list, or a rowNo with no
     * matching _id, gives false.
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

}
