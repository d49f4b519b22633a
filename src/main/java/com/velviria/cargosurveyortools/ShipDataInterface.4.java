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
 * Static helpers that move report rows between SQLite tables and ArrayList<String> records for
 * three report kinds: ref height (28 slots), sampling (24 slots) and slop (31 slots). Each list
 * index is tied to one column name below, so the index order in the return, add and update methods
 * of a kind must stay the same.
 */
public class ShipDataInterface {

    private static String COLUMN_ID = "_id";

    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, int rowNumberInTable) {
        // Pre-filled with 28 blanks so the set calls below can address every index, and so the
        // caller gets 28 entries even when the query throws.
        ArrayList<String> refHeightReportData = new ArrayList<>();

        for (int i = 0; i < 28; i++) {
            refHeightReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            String str = "SELECT * FROM " + shipsDatabaseString + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'";
            Cursor cursor = shipsDatabase.rawQuery(str, null);
            ContentValues contentValues = new ContentValues();
            // Every matching row is copied into the same ContentValues, so if several rows shared
            // this _id the last one would win. When no row matches, contentValues stays empty.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // For non-blob columns the cursor copy stores text, so the String casts hold for these
            // VARCHAR columns. With no matching row, get returns null and every slot is
            // overwritten with null, not left blank.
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
        // After an exception the list keeps whatever was set before the failure, with the
        // remaining slots still blank.
        return refHeightReportData;
    }

    /**
     * Writes Value into one column of many rows at once. Returns "0" on success or when there is
     * no database, "1" when no row changed, or the exception message on an abort.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        // A null database is reported as "0", the same result as a successful update.
        if (shipsDatabase != null){
            try {
                // Matches rows whose column is anything but a single space. Rows holding "" are
                // updated, but rows holding SQL NULL are not, because NULL != ' ' is not true.
                // columnHeading goes into the SQL text, so it must be an existing column. Any
                // SQLite error other than an abort reaches the caller.
                int updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, columnHeading + "!= ' '", null);
                if (updateFlag < 1) {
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
     * Adds a new ref height row that keeps the header fields from the given record (indexes 0-3,
     * 7-12 and 21-27) and starts the reading fields blank. The record needs at least 28 entries,
     * because index 27 is read.
     */
    static String addRefHeightReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, ArrayList<String> refHeightReportData) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName",refHeightReportData.get(0));
        contentValues.put("portName",refHeightReportData.get(1));
        contentValues.put("cargoName",refHeightReportData.get(2));
        contentValues.put("dateString",refHeightReportData.get(3));
        // Indexes 4-6 and 13-20 are not copied, so serial number, reasons, the three ullages and
        // temperatures, and both ref heights start empty in the new row.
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
            // The row id returned by insert is not examined. "0" comes back whenever insert does
            // not throw.
            shipsDatabase.insert(shipsDatabaseString, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    // SAMPLING REPORTS

    static String createSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String databaseString) {
        // "if not exists" makes the CREATE repeatable, but the seed insert below runs on every
        // call, so calling this on an existing table adds one more default row each time. In a
        // fresh table the seed row gets _id 1, and updateAllSamplingReportDataInTable relies on
        // that row.
        String str = "create table if not exists " + databaseString + "(" +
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
        // Every seed field is blank except volUnit, which is "Ltrs", and numberOfEntries, which is
        // "1".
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
            shipsDatabase.insert(databaseString, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Overwrites all 24 columns of the row whose _id is _idTodbString. Returns true when a row
     * changed. It also returns true when there is no database, without writing anything. Returns
     * false when no row has that _id, or when the list has fewer than 24 entries (the index error
     * is caught).
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, ArrayList<String> reportDataStrings, int _idTodbString) {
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

            if (shipsDatabase == null){
                return true;
            } else {
                // _id is compared with a quoted number. SQLite applies the INTEGER affinity of _id
                // to the literal, so '5' matches the row with _id 5.
                int updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, COLUMN_ID + " ='" + _idTodbString + "'", null);
                return updateFlag >= 1;
            }
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return false;
    }

    /**
     * The list holds rows laid end to end, 24 fields each, in the same index order as
     * returnSamplingReportData.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateAllSamplingReportDataInTable(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, ArrayList<String> reportDataStrings) {
        // takes the data stored in an ArrayList and writes it to a table:
        // the first row is updated, every further row is inserted
        ContentValues contentValues = new ContentValues();
        // Any single row that fails clears this flag, but the transaction is still committed
        // unless an exception is thrown.
        boolean flag = true;
        try {
            // Integer division drops a trailing partial row. For example, 50 entries give 2 rows
            // and the last 2 entries are ignored. An empty list gives 0 rows and returns true.
            int numRows = reportDataStrings.size()/24;
            // All writes share one transaction, so an exception part way through rolls back every
            // earlier row of this call.
            shipsDatabase.beginTransaction();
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

                // Only row 0 is written to an existing row, and it is matched by _id 1, the seed
                // row of a fresh table. Existing rows with higher _ids are not touched, so a
                // second call with 3 rows appends 2 more rows again.
                int ii = i + 1;
                int updateFlag;
                // update returns the number of rows changed. This is 0 when no row has _id 1.
                if (i == 0){
                    updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, COLUMN_ID + " ='" + ii + "'", null);
                } else {
                    // insert returns the new row id, or -1 on failure. Both are below 1 only on
                    // failure, so the check below works for both branches.
                    updateFlag = (int)shipsDatabase.insert(shipsDatabaseString, null, contentValues);
                }

                if (updateFlag < 1){
                    flag = false;
                }
            }
            // Reached even when some rows reported failure through the flag. Only an exception
            // skips this line and causes a rollback.
            shipsDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
            flag = false;
        } finally {
            // Commits when the transaction was marked successful and rolls back otherwise. It runs
            // on both paths.
            shipsDatabase.endTransaction();
        }
        return flag;
    }

    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, int rowNumberInTable) {
        // Pre-filled with 24 blanks, for the same reasons as in returnRefHeightReportData.
        ArrayList<String> samplingReportData = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            samplingReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            String str = "SELECT * FROM " + shipsDatabaseString + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'";
            Cursor cursor = shipsDatabase.rawQuery(str, null);
            ContentValues contentValues = new ContentValues();
            // With no matching row, every slot below becomes null. With several matches, the last
            // row wins.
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
     * Same contract as batchUpdateRefHeightReportData: "0", "1" or the exception message. The ' '
     * filter also skips NULL cells here.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        if (shipsDatabase != null){
            try {
                // Rows holding "" match the filter. Rows holding NULL do not.
                int updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, columnHeading + "!= ' '", null);
                if (updateFlag < 1) {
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
     * Adds a new sampling row that keeps indexes 0-5 and 20-23 of the record and resets the sample
     * fields. The record needs at least 24 entries.
     */
    static String addSamplingReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, ArrayList<String> reportDataStrings) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("shipName",reportDataStrings.get(0));
        contentValues.put("portName",reportDataStrings.get(1));
        contentValues.put("cargoName",reportDataStrings.get(2));
        contentValues.put("dateString",reportDataStrings.get(3));
        contentValues.put("timeString",reportDataStrings.get(4));
        contentValues.put("sampler",reportDataStrings.get(5));
        // Indexes 6-19 are not copied, so the new row starts as a fresh createSamplingReportData
        // seed would.
        contentValues.put("before","");
        contentValues.put("during","");
        contentValues.put("after","");
        contentValues.put("inspectionDone","");
        contentValues.put("sampleOnly","");
        contentValues.put("preSampling","");
        contentValues.put("quantity","");
        // Reset to the same default as the seed row rather than copied from the record.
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
            shipsDatabase.insert(shipsDatabaseString, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    // SLOP REPORTS

    static String createSlopReportData(Context context, SQLiteDatabase shipsDatabase, String databaseString, boolean isMetric) {
        // As in the sampling table, the CREATE is repeatable but the two seed inserts run on every
        // call. A fresh table gets _id 1 as the "Before" row and _id 2 as the "After" row for tank
        // "1". Rerunning the method adds another pair.
        String str = "create table if not exists " + databaseString + "(" +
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
        // Seed values start at tank "1" with a tank count of "1".
        contentValues.put("numberOfTanks", "1");
        contentValues.put("thisDate", "");
        contentValues.put("thisTime", "");
        contentValues.put("draftF", "");
        contentValues.put("draftA", "");
        contentValues.put("draftList", "");
        contentValues.put("sampledYNo", "");
        contentValues.put("reasonNoSample", "");
        // The first seed row is "Before". The second row differs only in this field.
        contentValues.put("beforeAfter", "Before");
        contentValues.put("loadDisch", "");
        contentValues.put("tankNo", "1");
        // isMetric chooses each unit string. Metric gives Mtr/M3/C/d15//C, and otherwise
        // Ft/Bbls/F/API//F.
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
            shipsDatabase.insert(databaseString, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }

        // The same ContentValues is reused, so the second row repeats every other field of the
        // first.
        contentValues.put("beforeAfter", "After");

        // If the first insert threw, this second insert is never reached and only one row exists.
        try {
            shipsDatabase.insert(databaseString, null, contentValues);
        } catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        return "0";
    }

    /**
     * Overwrites all 31 columns of the row whose _id is _idTodbString. It needs at least 31
     * entries, and fewer return false through the caught index error. With no database it returns
     * true and writes nothing.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static boolean updateSlopReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, ArrayList<String> reportDataStrings, int _idTodbString) {
        ContentValues contentValues = new ContentValues();

        try {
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
            // A missing database counts as success, as in updateSamplingReportData.
            if (shipsDatabase == null) {
                return true;
            } else{
                // Quoted _id matches through SQLite's integer affinity, as described above.
                int updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, COLUMN_ID + " ='" + _idTodbString + "'", null);
                return updateFlag >= 1;
            }
        } catch (Exception e) {
            //noinspection ConstantConditions
            Log.w("CargosurveyorTools", e.getMessage());
        }
        return false;
    }

    /**
     * Lists tankNo from the "Before" rows only, so a seeded Before/After pair contributes one
     * entry. There is no ORDER BY, so the order is whatever SQLite returns. A query error is
     * logged and yields an empty list.
     */
    static ArrayList<String> getSlopReportTankNames(Context context, SQLiteDatabase shipsDatabase, String databaseString) {
        ArrayList<String> tankNames = new ArrayList<>();
        String str;
        Cursor cursor;
        try {
            // cursor is the result set of the rawQuery
            str = "SELECT tankNo FROM " + databaseString  + " where beforeAfter = 'Before' ";
            cursor = shipsDatabase.rawQuery(str, null);
            // An empty table, or one with no "Before" rows, leaves the list empty.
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

    @SuppressWarnings("WeakerAccess")
    static ArrayList<String> returnSlopReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, int rowNumberInTable) {
        // Pre-filled with 31 blanks so every index exists even if the query throws.
        ArrayList<String> slopReportData = new ArrayList<>();

        for (int i = 0; i < 31; i++) {
            slopReportData.add("");
        }

        try {
            // cursor is the result set of the rawQuery
            String str = "SELECT * FROM " + shipsDatabaseString + " WHERE " + COLUMN_ID + " = '" + rowNumberInTable + "'";
            Cursor cursor = shipsDatabase.rawQuery(str, null);
            ContentValues contentValues = new ContentValues();
            // With no matching row, all 31 slots below become null. With several matches, the last
            // row wins.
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
     * Same contract as the other batch updates: "0" for success or no database, "1" when no row
     * changed, and the message on an abort.
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    static String batchUpdateSlopReportData(Context context, SQLiteDatabase shipsDatabase, String shipsDatabaseString, String columnHeading, String Value) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(columnHeading, Value);

        if (shipsDatabase != null){
            try {
                // The filter skips rows holding NULL or a single space in this column. Rows
                // holding "" are updated.
                int updateFlag = shipsDatabase.update(shipsDatabaseString, contentValues, columnHeading + "!= ' '", null);
                if (updateFlag < 1) {
                    return "1";
                }
            } catch (SQLiteAbortException e) {
                Log.w("CargosurveyorTools", e.getMessage());
                return e.getMessage();
            }
        }
        return "0";
    }

}
