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
 * Static helpers that copy fixed-position string lists to and from SQLite tables. Every form table
 * keeps its data in one row, except the per-tank tables, which are keyed by tankId. The list index
 * of each field must match in the update and return methods of the same form, because nothing but
 * position ties a list slot to a column.
 */
public class ShipDataInterface {
	
	/**
	 * Used only as the key column name in createNOD1Data. All other queries spell "_id" out
	 * literally, so renaming this would leave them out of step.
	 */
	private static String COLUMN_ID = "_id";


    
    /**
     * Writes slots 0 to 18 into row _id 1. The list must hold at least 19 entries, or get() throws
     * inside the try and the method returns false. Slot 19 of the list built by returnNOD0Data is
     * ignored here.
     */
    static boolean updateNOD0Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> nod0data) {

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

            // A null database skips the write, yet the method still returns true.
            if (massDataTabelle != null) {
                // update() only changes an existing row and never inserts one. If row _id 1 was
                // never created, zero rows are affected and false is returned. The quoted '1'
                // still matches the integer key because SQLite applies the column's integer
                // affinity to the literal.
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Writes slots 0 to 19 into row _id 1, so the list needs at least 20 entries. The order
     * matches returnNOD1Data and the columns created by createNOD1Data.
     */
    static boolean updateNOD1Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> nod1data) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Writes slots 0 to 11 into row _id 1, in the same order that returnNO2Data reads them back.
     */
    static boolean updateNO2Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> nod2data) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Writes slots 0 to 9 into row _id 1. The singular column "tankCondition" here differs from
     * the "tankConditions" column used by the NO2, SO3 and SO4 forms.
     */
    static boolean updateSO0Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> sodata) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Writes one tank's row, selected by tankId instead of the fixed row 1. In this form slot 2 is
     * cargoName and slot 3 is dateString, the reverse of the non-tank forms.
     */
    static boolean updateSO1Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> so1data, final int tankId) {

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

            if (massDataTabelle != null) {
                // tankId is an int, so the concatenated WHERE clause can only ever contain a
                // number. A tankId that has no row returns false, because update() never creates
                // one.
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='" + tankId + "'", null);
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
     * Same layout as updateSO1Data, except that slot 5 holds hcPct instead of h2sPct.
     */
    static boolean updateSO2Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> so2data, final int tankId) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='" + tankId + "'", null);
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
     * Writes slots 0 to 8 into row _id 1. The layout is the same as the first nine slots of
     * updateSO4Data.
     */
    static boolean updateSO3Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, final ArrayList<String> sodata) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Writes slots 0 to 11 into row _id 1. Slot 11 is sofTitle, where the NO2 form stores nodTitle
     * in the same position.
     */
    static boolean updateSO4Data(Context context, SQLiteDatabase massDataTabelle, String table, ArrayList<String> sodata) {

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

            if (massDataTabelle != null) {
                long eintragsnummer = massDataTabelle.update(table, werte, "_id ='1'", null);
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
     * Returns the tankName of every row with a positive _id. There is no ORDER BY, so the order is
     * whatever SQLite returns. On an exception the list holds only the names read so far, possibly
     * none.
     */
    static ArrayList<String> getSO1TankNames(final Context context, final SQLiteDatabase massDataTabelle, final String table, final String spaltenname) {
        ArrayList<String> ergebnisse = new ArrayList<String>();
        String selectorstelle;

        try {
            selectorstelle = "_id > 0";
            // Versuch mit rawQuery
            String sql = "SELECT tankName FROM " + table + " WHERE " + selectorstelle;
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    // The column index is looked up by name on every row. This depends on the
                    // query selecting exactly a column called tankName.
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
     * Same query as getSO1TankNames, run against whichever table is passed in.
     */
    static ArrayList<String> getSO2TankNames(final Context context, final SQLiteDatabase massDataTabelle, final String table) {
        ArrayList<String> ergebnisse = new ArrayList<>();
        String selectorstelle;

        try {
            selectorstelle = "_id > 0";
            // Versuch mit rawQuery
            String sql = "SELECT tankName FROM " + table + " WHERE " + selectorstelle;
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Returns 20 slots, but only 0 to 18 are filled from the row, so slot 19 is always "".
     * Prefilling with "" lets set() address each index. If the query throws, every slot stays "".
     */
    static ArrayList<String>  returnNOD0Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> nod0data = new ArrayList<String>();
        for (int i = 0; i < 20; i++) { nod0data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            // The WHERE clause matches at most the one row with key 1. Each
            // cursorRowToContentValues call overwrites the same keys, so only the last row read
            // survives.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // If row _id 1 does not exist, deckWerte is empty and get() returns null. Every slot
            // is then set to null rather than left as "", so callers must expect nulls as well as
            // empty strings.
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
     * Returns 20 slots in the same order that updateNOD1Data writes them. A missing row yields
     * nulls, and a failed query leaves every slot as "".
     */
    static ArrayList<String>  returnNOD1Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> nod1data = new ArrayList<>();
        for (int i = 0; i < 20; i++) { nod1data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Returns 12 slots in the same order that updateNO2Data writes them. A missing row yields
     * nulls.
     */
    static ArrayList<String>  returnNO2Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> nod2data = new ArrayList<>();
        for (int i = 0; i < 12; i++) { nod2data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Returns 10 slots in the same order that updateSO0Data writes them. A missing row yields
     * nulls.
     */
    static ArrayList<String>  returnSO0Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> so0data = new ArrayList<>();
        for (int i = 0; i < 10; i++) { so0data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Reads the row whose key equals tankId. An unknown tankId gives nine null slots, not an empty
     * list.
     */
    static ArrayList<String> returnSO1Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, int tankId) {

        ArrayList<String> so1data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so1data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '" + tankId + "'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
            ContentValues deckWerte = new ContentValues();
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, deckWerte);
                } while (cursor.moveToNext());
            }
            cursor.close();

            so1data.set(0, (String) deckWerte.get("shipName"));
            so1data.set(1, (String) deckWerte.get("portName"));
            // In the tank forms slot 2 is cargoName and slot 3 is dateString, matching
            // updateSO1Data.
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
     * Reads the row whose key equals tankId. It mirrors returnSO1Data, except that slot 5 is
     * hcPct.
     */
    static ArrayList<String> returnSO2Data(final Context context, final SQLiteDatabase massDataTabelle, final String table, int tankId) {

        ArrayList<String> so2data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so2data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '" + tankId + "'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Returns 9 slots in the same order that updateSO3Data writes them. A missing row yields
     * nulls.
     */
    static ArrayList<String> returnSO3Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> so3data = new ArrayList<>();
        for (int i = 0; i < 9; i++) { so3data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Returns 12 slots in the same order that updateSO4Data writes them. A missing row yields
     * nulls.
     */
    static ArrayList<String> returnSO4Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {

        ArrayList<String> so4data = new ArrayList<>();
        for (int i = 0; i < 12; i++) { so4data.add(""); }

        try {
            String sql = "SELECT * FROM " + table + " WHERE _id = '1'";
            Cursor cursor = massDataTabelle.rawQuery(sql, null);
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
     * Creates the NOD1 table if needed and then inserts one default row. Returns "0" on success,
     * or the exception message if SQLite aborts. Only SQLiteAbortException is caught, so any other
     * exception reaches the caller.
     */
    static String createNOD1Data(final Context context, final SQLiteDatabase massDataTabelle, final String table) {
        String returnStatus;

        // The column order here matches the slot order of updateNOD1Data and returnNOD1Data.
        // Adding a column means changing all three, along with the list sizes.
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
            // Because of "if not exists", running this against an existing table leaves its schema
            // and rows unchanged.
            massDataTabelle.execSQL(createNOD1Body);
            returnStatus = "0";
        }
        catch (SQLiteAbortException e)
        {
            Log.w("CargosurveyorTools", e.getMessage());
            returnStatus = e.getMessage();
            return returnStatus;
        }

        // The insert below runs on every call, even when the table already exists. Only the first
        // row inserted into an empty, never-used table gets _id 1, which is the only row that the
        // update and return methods touch. Later calls add rows with higher keys that are never
        // read.
        ContentValues deckWerte = new ContentValues();
        // Default answers for a fresh form: both difference flags "Yes", units "SI", served ship
        // "Yes" and served terminal "No". All free-text fields start as "".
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
            massDataTabelle.insert(table, null, deckWerte);
        }
        catch (SQLiteAbortException e) {
            Log.w("CargosurveyorTools", e.getMessage());
            return e.getMessage();
        }
        // On this path returnStatus is still the "0" set after a successful create.
        return returnStatus;
    }

}
