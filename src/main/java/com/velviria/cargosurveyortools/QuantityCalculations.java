package com.velviria.cargosurveyortools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

public class QuantityCalculations {
    /**
     * Record built by the latest calculate call; each of the three calculate methods assigns a new
     * Form35Class here, fills it and returns it, so this field and the returned object are the
     * same until the next call.
     */
    static Form35Class F35tmp;
    /**
     * Opened on first use by ConvertDensitytoAPI and reopened there when found closed, then kept
     * for later lookups.
     */
    static SQLiteDatabase database;
    static String dbName = "Ships.db";
    /**
     * Format patterns such as "%.3f", built from the precision strings by each calculate method;
     * they stay empty until one of those runs, while the unit-conversion helpers read the
     * precision strings directly.
     */
    static String vcfFormat = "", gsvFormat = "", mtaFormat = "", ltonFormat = "", bblsFormat = "";
    /**
     * Decimal counts are kept as text because they are pasted into format patterns; the values
     * written here apply only until the first calculation loads the preferences.
     */
    static String VCFPrecision = "0", GSVPrecision = "0", MTPrecision = "0", LTPrecision = "0", BblsPrecision = "0";
    /**
     * Each flag changes only when its preference reads exactly "1" or "0", so any other stored
     * text keeps the previous value, starting from these initial ones.
     */
    static boolean UseTable56 = false, UseTable52Old = false, UseTables1980 = true;

    /**
     * Linear-coefficient calculation: the coefficient is applied directly to density in kg/L, and
     * the density at tank temperature, stored in vCF, multiplies net volume in m3 to give tonnes
     * in air. Vacuum tonnes use a factor chosen by the density carried back to 15 °C. Only
     * useTables1980 and the precision preferences are read here.
     */
    static Form35Class calculateChemicalsMetric(Context context, Form35Class f35) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "0" is the default, so with no stored setting the longer long-ton constant below is
        // used.
        String result = sharedPrefs.getString("useTables1980", "0");
        if (result.equals("1")) {
            UseTables1980 = true;
        } else if (result.equals("0")) {
            UseTables1980 = false;
        }

        VCFPrecision = sharedPrefs.getString("vcfPrecision", "4");
        GSVPrecision = sharedPrefs.getString("gsvPrecision", "3");
        MTPrecision = sharedPrefs.getString("mtonsPrecision", "3");
        LTPrecision = sharedPrefs.getString("ltonsPrecision", "2");
        BblsPrecision = sharedPrefs.getString("bblsPrecision", "0");

        vcfFormat = "%." + VCFPrecision + "f";
        gsvFormat = "%." + GSVPrecision + "f";
        mtaFormat = "%." + MTPrecision + "f";
        ltonFormat = "%." + LTPrecision + "f";
        bblsFormat = "%." + BblsPrecision + "f";

        // The input record is only read; all results go onto the new object, which is also kept in
        // F35tmp.
        F35tmp = new Form35Class();
        F35tmp.CargoType = f35.CargoType;
        F35tmp.avTemp = f35.avTemp;
        F35tmp.gRADE = f35.gRADE;
        F35tmp.gOV = f35.gOV;
        F35tmp.waterDip = f35.waterDip;
        F35tmp.dEnsity = f35.dEnsity;
        F35tmp.tempOfDensity = f35.tempOfDensity;
        F35tmp.tankNo = f35.tankNo;
        F35tmp.tankUllage = f35.tankUllage;
        F35tmp.densUnit = f35.densUnit;
        F35tmp.tempUnit = f35.tempUnit;
        F35tmp.volUnit = f35.volUnit;
        F35tmp.distUnit = f35.distUnit;
        F35tmp.tkTemp1 = f35.tkTemp1;
        F35tmp.tkTemp2 = f35.tkTemp2;
        F35tmp.tkTemp3 = f35.tkTemp3;
        F35tmp.fixedAlpha = f35.fixedAlpha;
        F35tmp.alphaUnit = f35.alphaUnit;
        F35tmp.ullInnage = f35.ullInnage;

        if (F35tmp.waterDip.equals("")) {
            F35tmp.waterDip = "0";
        }
        // Each parse failure below leaves its value at 0.0. Density, coefficient and temperature
        // text are parsed without swapping a comma for a point, so "850,5" yields 0 here.
        double dblDens = 0.0;
        try {
            dblDens = Double.valueOf(F35tmp.dEnsity);
        } catch (Exception e) {

        }
        double alpha = 0.0;
        try {
            alpha = Double.valueOf(F35tmp.fixedAlpha);
        } catch (Exception e) {

        }
        double tempOfDens = 0.0;
        try {
            tempOfDens = Double.valueOf(F35tmp.tempOfDensity);
        } catch (Exception e) {

        }
        double avTemp = 0.0;
        try {
            // When no tank reading is usable, calculateAvTemp returns "", the parse throws and the
            // average temperature stays 0.0.
            avTemp = Double.valueOf(QuantityCalculations.calculateAvTemp(F35tmp.tkTemp1, F35tmp.tkTemp2, F35tmp.tkTemp3));
        } catch (Exception e) {

        }
        // Only the two temperatures are converted here; the coefficient is converted separately
        // according to its own unit.
        if (F35tmp.tempUnit.equals("deg F")) {
            tempOfDens = (tempOfDens - 32.0) / 1.8;
            avTemp = (avTemp - 32.0) / 1.8;
        }
        // A coefficient per °F becomes per °C by multiplying by 1.8, since one Celsius degree
        // spans 1.8 Fahrenheit degrees.
        if (F35tmp.alphaUnit.equals("deg F")) {
            alpha = alpha * 1.8;
        }

        // kg/m3 to kg/L, e.g. 850 becomes 0.85.
        dblDens = dblDens / 1000.0;

        // Density carried back to 15 °C plus a fixed 0.0011, used only to pick the vacuum factor.
        // For 0.85 measured at 20 °C with coefficient 0.0008: 0.85 + 5 × 0.0008 = 0.854, plus
        // 0.0011 gives 0.8551.
        double newDens15 = RoundOffToSomething((dblDens + (tempOfDens - 15.0) * alpha), 0.0001) + 0.0011;

        // Density at the average tank temperature, rounded to four decimals: at 25 °C, 0.85 − (25
        // − 20) × 0.0008 = 0.846. This density, not a ratio, is stored as vCF and multiplies the
        // volume.
        double vcf = RoundOffToSomething((dblDens - (avTemp - tempOfDens) * alpha), 0.0001);
        // Default locale, so the decimal separator may be a comma.
        F35tmp.vCF = String.format(Locale.getDefault(), "%1.4f", vcf);

        double gov = 0.0;
        try {
            // Volumes, unlike the density, accept a comma as the decimal separator.
            gov = Double.valueOf(F35tmp.gOV.replace(",", "."));
        } catch (Exception e) {

        }
        double wtrdip = 0.0;
        try {
            wtrdip = Double.valueOf(F35tmp.waterDip.replace(",", "."));
        } catch (Exception e) {

        }

        // 6.28981 barrels per cubic metre, so barrel entries become m3 before the mass step.
        if (F35tmp.volUnit.equals("Bbls")) {
            gov = gov / 6.28981;
            wtrdip = wtrdip / 6.28981;
        }
        double gsv = gov - wtrdip;
        // t/m3 × m3 gives tonnes: 0.846 × 1000 m3 net is 846 t.
        double mta = vcf * gsv;

        double lton = 0.0;
        // Long tons per metric tonne; the 1980 setting uses the six-decimal constant, the other
        // setting the longer one.
        if (UseTables1980) {
            lton = ((0.984206) * mta);
        } else if (!UseTables1980) {
            lton = ((0.9842065276) * mta);
        }

        // Back to the kg/m3 scale of the thresholds: 0.8551 gives 855.1, which selects 1.00125 and
        // turns 846 t into about 847.06 t in vacuum.
        double denTimesVol = newDens15 * 1000;
        double mtaVac = 0.0;

        // vacuum factor by density at 15 deg C, no factor below 500
        if (denTimesVol >= 1061.5) {
            mtaVac = (1.00095 * mta);
        } else if (denTimesVol >= 976.7) {
            mtaVac = (1.00105 * mta);
        } else if (denTimesVol >= 904.5) {
            mtaVac = (1.00115 * mta);
        } else if (denTimesVol >= 842.2) {
            mtaVac = (1.00125 * mta);
        } else if (denTimesVol >= 788.0) {
            mtaVac = (1.00135 * mta);
        } else if (denTimesVol >= 740.3) {
            mtaVac = (1.00145 * mta);
        } else if (denTimesVol >= 698.1) {
            mtaVac = (1.00155 * mta);
        } else if (denTimesVol >= 660.4) {
            mtaVac = (1.00165 * mta);
        } else if (denTimesVol >= 626.6) {
            mtaVac = (1.00175 * mta);
        } else if (denTimesVol >= 596.1) {
            mtaVac = (1.00185 * mta);
        } else if (denTimesVol >= 568.5) {
            mtaVac = (1.00195 * mta);
        } else if (denTimesVol >= 543.3) {
            mtaVac = (1.00205 * mta);
        } else if (denTimesVol >= 520.2) {
            mtaVac = (1.00215 * mta);
        } else if (denTimesVol >= 500.0) {
            // Below 500 no branch runs and mtaVac keeps its initial 0.0.
            mtaVac = (1.00225 * mta);
        }

        // Barrels from net m3, then 42 gallons per barrel.
        double bbls = 6.28981 * gsv;
        Double doubleGallons = 42.0 * bbls;

        // These use the default locale; volume and masses follow the precision preferences, while
        // barrels use one fixed decimal.
        F35tmp.gOV = String.format(QuantityCalculations.gsvFormat, gsv);
        F35tmp.gSV = String.format(QuantityCalculations.gsvFormat, 0.0);
        F35tmp.mTAir = String.format(QuantityCalculations.mtaFormat, mta);
        F35tmp.mTVac = String.format(QuantityCalculations.mtaFormat, mtaVac);
        F35tmp.lTons = String.format(QuantityCalculations.ltonFormat, lton);
        F35tmp.bBls = String.format("%.1f", bbls);

        F35tmp.gallons = String.format(QuantityCalculations.bblsFormat, doubleGallons);

        // A zero or NaN barrel figure is shown as plain "0" instead of "0.0".
        if ((bbls == 0.0) || Double.isNaN(bbls)) {
            F35tmp.bBls = "0";
        }
        if ((doubleGallons == 0.0) || Double.isNaN(bbls)) {
            F35tmp.gallons = "0";
        }

        return F35tmp;
    }

    /**
     * Rounds value to a multiple of step. It works on the magnitude and restores the sign at
     * the end, e.g. (-0.84217, 0.0001): 8421.7, then 8422, then -0.8422.
     */
    private static double RoundOffToSomething(double value, double step) {
        double tmp = Math.abs(value) / step;
        // Distance of the scaled magnitude from its nearest whole number, since RoundOff formats
        // to zero decimals: 8421.7 is 0.3 away from 8422.
        double distance = Math.abs(tmp - RoundOff(tmp, 0));
        if (distance > 0.5) {
            tmp = RoundOff(tmp + 0.5, 0);
        } else if (distance < 0.5) {
            // Less than half away: take the nearest whole number, so 8421.7 becomes 8422.
            tmp = RoundOff(tmp, 0);
        } else if (distance == 0.5) {
            // halfway: round to the even whole number
            double x = RoundOff(tmp, 0) / 2;
            // RoundOff rounds halves up, so 8422.5 gives 8423; half of that is not whole, so tmp
            // steps back to 8422. For 8421.5 the result 8422 is even and is kept.
            if ((int) x != x) {
                tmp = RoundOff(tmp - 0.5, 0);
            } else if ((int) x == x) {
                tmp = RoundOff(tmp, 0);
            } else {
                tmp = 0.0;
            }
        } else {
            // Reached when distance is NaN, as for a NaN or infinite value, so the method then
            // returns 0.
            tmp = 0.0;
        }
        if (value < 0) {
            return tmp * step * -1;
        } else {
            return (tmp * step);
        }
    }

    /**
     * Table-based metric calculation. Density is brought to kg/m3 at 15 °C, temperature to °C and
     * volumes to m3. The volume correction factor comes from Table 54 of ASTM1980 or APIMPMS,
     * chosen by useTables1980, and gives GSV, vacuum and air tonnes, long tons, barrels and
     * gallons. The returned record holds the normalised inputs, density as d15 and volumes in m3.
     * When dontChangeAvTemp is true a given average temperature is rewritten to two decimals.
     */
    static Form35Class calculateAllValuesMetric(Context context, Form35Class f35, boolean dontChangeAvTemp) {
        // result[0] carries the correction factor; it is an array because the APIMPMS lookup
        // returns one.
        double[] result = new double[]{0.0, 0.0};

        F35tmp = new Form35Class();
        F35tmp.CargoType = f35.CargoType;
        F35tmp.avTemp = f35.avTemp;
        F35tmp.gRADE = f35.gRADE;
        F35tmp.gOV = f35.gOV;
        F35tmp.waterDip = f35.waterDip;
        F35tmp.dEnsity = f35.dEnsity;
        F35tmp.tempOfDensity = f35.tempOfDensity;
        F35tmp.tankNo = f35.tankNo;
        F35tmp.tankUllage = f35.tankUllage;
        F35tmp.densUnit = f35.densUnit;
        F35tmp.tempUnit = f35.tempUnit;
        F35tmp.volUnit = f35.volUnit;
        F35tmp.distUnit = f35.distUnit;
        F35tmp.tkTemp1 = f35.tkTemp1;
        F35tmp.tkTemp2 = f35.tkTemp2;
        F35tmp.tkTemp3 = f35.tkTemp3;
        F35tmp.fixedAlpha = f35.fixedAlpha;
        F35tmp.alphaUnit = f35.alphaUnit;
        F35tmp.ullInnage = f35.ullInnage;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String result1 = sharedPrefs.getString("useTable56", "0");
        if (result1.equals("1")) {
            UseTable56 = true;
        } else if (result1.equals("0")) {
            UseTable56 = false;
        }

        result1 = sharedPrefs.getString("useTables1980", "0");
        if (result1.equals("1")) {
            UseTables1980 = true;
        } else if (result1.equals("0")) {
            UseTables1980 = false;
        }

        // Unlike the other two flags this defaults to "1", so without a stored setting the
        // density-band barrels are kept further down.
        result1 = sharedPrefs.getString("useTable52Old", "1");
        if (result1.equals("1")) {
            UseTable52Old = true;
        } else if (result1.equals("0")) {
            UseTable52Old = false;
        }

        String cargoType = F35tmp.CargoType;

        double dens = 0, avTemp = 0.0, gov;
        double alpha = 0.0, wtrdip = 0.0;

        try {
            // The try also catches a null coefficient, whose equals call throws, and replaces it
            // with "0".
            if (F35tmp.fixedAlpha.equals("")) {
                F35tmp.fixedAlpha = "0";
            } else if (F35tmp.fixedAlpha.equals(".")) {
                F35tmp.fixedAlpha = "0";
            }
        } catch (Exception e) {
            F35tmp.fixedAlpha = "0";
        }

        F35tmp.fixedAlpha = F35tmp.fixedAlpha.replace(",", ".");
        if (!F35tmp.fixedAlpha.equals("")) {
            try {
                // A coefficient that still fails to parse is stored as "0" while alpha stays 0.0.
                alpha = Double.valueOf((F35tmp.fixedAlpha).replace(",", "."));
            } catch (Exception e) {
                F35tmp.fixedAlpha = "0";
            }
        }

        if (F35tmp.dEnsity.equals("")) {
            F35tmp.dEnsity = "0";
        } else if (F35tmp.dEnsity.equals(".")) {
            F35tmp.dEnsity = "0";
        }
        try {
            // An unparseable density leaves dens at 0 and blanks the field, which later empties
            // vCF and zeroes every quantity.
            dens = Double.valueOf((F35tmp.dEnsity).replace(",", "."));
        } catch (Exception e) {
            F35tmp.dEnsity = "";
        }

        // Rescales to kg/m3 for "d15" entries: 8500 becomes 850 and 0.85 becomes 850, while values
        // from 2 to 6500 are used as they are.
        if (F35tmp.densUnit.equals("d15")) {
            if (dens > (6500)) {
                dens = dens * 0.1;
            } else if (dens < (2)) {
                dens = dens * 1000;
            }
        }//bring the density to kg/m3

        if (F35tmp.alphaUnit == null) {
            F35tmp.alphaUnit = "deg C";
        }
        // After this block alpha is per °C in both named cases. A per-°F entry is multiplied by
        // 1.8 while its text stays per °F. A per-°C entry keeps its value and the record gets
        // per-°F text, e.g. 0.00045 per °C is stored as 0.000250000 with unit deg F. Any other
        // unit leaves alpha as entered.
        if (F35tmp.alphaUnit.equals("deg F") || F35tmp.alphaUnit.equals("/F")) {
            alpha = alpha * 1.8;
        } else if (F35tmp.alphaUnit.equals("deg C") || F35tmp.alphaUnit.equals("/C")) {
            double alphaPerF = alpha / 1.8;
            F35tmp.alphaUnit = "deg F";
            F35tmp.fixedAlpha = String.format(Locale.US, "%1.9f", alphaPerF);
        }

        // The record then carries the coefficient text that the chosen tables receive: per °C text
        // for the 1980 tables, whose Table6 call below divides it by 1.8, and per °F text with
        // unit deg F for the others.
        if (UseTables1980) {
            F35tmp.alphaUnit = "deg C";
            F35tmp.fixedAlpha = String.format(Locale.US, "%1.9f", alpha);
        } else if (!UseTables1980) {
            F35tmp.alphaUnit = "deg F";
        }

        // API entry: density is the Table 6 factor at 59 °F times 141360.198/(API + 131.5), where
        // 141360.198 is 141.5 × 999.012, or 141360.764 (141.5 × 999.016) for the other tables. For
        // API 30 the part before the factor is 141360.198 / 161.5 ≈ 875.3.
        if (F35tmp.densUnit.equals("API")) {
            double api = -1000.00;
            try {
                api = Double.valueOf((F35tmp.dEnsity).replace(",", "."));
            } catch (Exception e) {

            }
            if (UseTables1980) {
                try {
                    // Any exception becomes −1, which the check below turns into zero density.
                    result[0] = ASTM1980.Table6(api, 59.0, cargoType, 1, (Double.valueOf(F35tmp.fixedAlpha) / 1.8));
                } catch (Exception e) {
                    result[0] = -1;
                }
                dens = ((result[0] * 141360.198) / (api + 131.5));
                if (result[0] == -1.0) {
                    dens = 0.0;
                }
            } else if (!UseTables1980) {
                double[] temp = APIMPMS.Table6(api, 59.0, 0.0, "API", "deg F", "psi", cargoType, F35tmp.fixedAlpha);
                dens = (temp[0] * 141360.764) / (api + 131.5);
                if (temp[0] == -1.0) {
                    dens = 0.0;
                }
            }
            // The record now holds kg/m3 to one decimal with unit d15, so the rest of the method
            // and the caller see a density.
            F35tmp.dEnsity = String.format(Locale.US, "%1.1f", dens);
            F35tmp.densUnit = "d15";
            // An unparseable API blanks the density; the table lookups above already ran with
            // −1000 and their result is discarded.
            if (api == -1000.0) {
                result[0] = -1.0;
                F35tmp.dEnsity = "";
                dens = 0.0;
            }
        }
        if (F35tmp.avTemp == null) {
            F35tmp.avTemp = "";
        }
        if (F35tmp.avTemp.equals("")) {
            // A blank average is rebuilt from the three tank readings and may still come back "".
            F35tmp.avTemp = calculateAvTemp(F35tmp.tkTemp1, F35tmp.tkTemp2, F35tmp.tkTemp3);
        }

        if (!F35tmp.avTemp.equals("")) {
            avTemp = Double.valueOf((F35tmp.avTemp).replace(",", "."));

            if (dontChangeAvTemp) {
                F35tmp.avTemp = String.format(Locale.US, "%1.2f", avTemp);
            }
            // Fahrenheit readings become °C for the tables and the record's avTemp is rewritten in
            // °C, e.g. 77 becomes 25.00.
            if (F35tmp.tempUnit.equals("deg F")) {
                avTemp = (avTemp - 32) / 1.8;
                F35tmp.avTemp = String.format(Locale.US, "%1.2f", avTemp);
            }
        }
        //get the preferences for precision
        VCFPrecision = sharedPrefs.getString("vcfPrecision", "4");
        GSVPrecision = sharedPrefs.getString("gsvPrecision", "3");
        MTPrecision = sharedPrefs.getString("mtonsPrecision", "3");
        LTPrecision = sharedPrefs.getString("ltonsPrecision", "2");
        BblsPrecision = sharedPrefs.getString("bblsPrecision", "0");

        vcfFormat = "%." + VCFPrecision + "f";
        gsvFormat = "%." + GSVPrecision + "f";
        mtaFormat = "%." + MTPrecision + "f";
        ltonFormat = "%." + LTPrecision + "f";
        bblsFormat = "%." + BblsPrecision + "f";

        if (F35tmp.gOV == null) {
            F35tmp.gOV = "";
        }
        if (F35tmp.gOV.equals("")) {
            F35tmp.gOV = "0";
        } else if (F35tmp.gOV.equals(".")) {
            F35tmp.gOV = "0";
        }
        if (F35tmp.waterDip == null) {
            F35tmp.waterDip = "0";
        }
        if (F35tmp.waterDip.equals("")) {
            F35tmp.waterDip = "0";
        } else if (F35tmp.waterDip.equals(".")) {
            F35tmp.waterDip = "0";
        }

        F35tmp.gOV = F35tmp.gOV.replace(",", ".");
        // Barrel entries become m3, and the record stores them at the GSV precision in Locale.US,
        // e.g. 6289.81 barrels become 1000.000. The unrounded values go on into the calculation.
        if (F35tmp.volUnit.equals("Bbls")) {
            gov = 0.0;
            try {
                gov = Double.valueOf(F35tmp.gOV) / 6.28981; //turn bbls to m3
            } catch (Exception e) {
            }
            wtrdip = 0.0;
            if (!F35tmp.waterDip.equals("0")) {
                try {
                    wtrdip = Double.valueOf(F35tmp.waterDip.replace(",", ".")) / 6.28981; //turn bbls to m3
                } catch (Exception e) {
                    wtrdip = 0.0;
                }
            }
            F35tmp.waterDip = String.format(Locale.US, QuantityCalculations.gsvFormat, wtrdip);
            F35tmp.gOV = String.format(Locale.US, QuantityCalculations.gsvFormat, gov);
        } else if ((F35tmp.volUnit.equals("M³")) || F35tmp.volUnit.equals("M3")) {
            gov = 0.0;
            wtrdip = 0.0;
            if (F35tmp.gOV.equals("0")) {
                gov = 0.0;
            } else if (F35tmp.gOV.equals("0")) {
                gov = 0.0;
            } else {
                try {
                    gov = Double.valueOf(F35tmp.gOV);
                } catch (Exception e) {
                    gov = 0.0;
                }
            }
            if (!F35tmp.waterDip.equals("0")) {
                try {
                    wtrdip = Double.valueOf(F35tmp.waterDip.replace(",", "."));
                } catch (Exception e) {
                    wtrdip = 0.0;
                }
            }
            F35tmp.waterDip = String.format(Locale.US, QuantityCalculations.gsvFormat, wtrdip);
            F35tmp.gOV = String.format(Locale.US, QuantityCalculations.gsvFormat, gov);
        } else {
            gov = 0.0;
            wtrdip = 0.0;
        }

        // barrels per m3 by density
        double densCorrection = 0.0;

        // 850 kg/m3 falls in the 779 to 902 band, 6.293 barrels per m3. A density of 1075 or more
        // leaves 0.0, so those barrels are zero unless the Table 54 route below replaces them.
        if (dens < (698.0)) {
            densCorrection = 6.295;
        } else if ((dens >= (698.0)) && (dens < (779.0))) {
            densCorrection = 6.294;
        } else if ((dens >= (779.0)) && (dens < (902.0))) {
            densCorrection = 6.293;
        } else if ((dens >= (902.0)) && (dens < (1075.0))) {
            densCorrection = 6.292;
        }
        // Net volume is gross minus free water, both in m3.
        double nov = gov - wtrdip;

        // Looked up by density at 15 °C and average temperature in °C. The 1980 call gets alpha
        // per °C as a number, and the other call gets the coefficient text.
        if (UseTables1980) {
            result[0] = ASTM1980.Table54(dens, avTemp, cargoType, 0, alpha);
        } else if (!UseTables1980) {
            result = APIMPMS.Table54(dens, avTemp, 0.0, "d15", "deg C", "psi", cargoType, F35tmp.fixedAlpha);
        }
        // A missing temperature, a failed lookup (−1), or a zero or blank density leaves vCF blank
        // and uses 0, so GSV and all masses become zero.
        if (F35tmp.avTemp.equals("") || (result[0] == -1.0) || F35tmp.dEnsity.equals("0") || F35tmp.dEnsity.equals("")) {
            F35tmp.vCF = "";
            result[0] = 0.0;
        } else {
            if (!F35tmp.avTemp.equals("")) {
                // vcfFormat uses the default locale, hence the comma swap. GSV uses the factor as
                // displayed: 0.99617 at four decimals becomes 0.9962.
                F35tmp.vCF = String.format(QuantityCalculations.vcfFormat, result[0]);
                result[0] = Double.valueOf((F35tmp.vCF).replace(",", "."));
            }
        }

        // 0.9962 × 1000 m3 net gives 996.2 m3.
        double gsv = result[0] * nov;

        // vacuum factor by density at 15 deg C, no factor below 500
        double vacCorrection;
        if (dens >= 1061.5) {
            vacCorrection = 1.00095;
        } else if (dens >= 976.7) {
            vacCorrection = 1.00105;
        } else if (dens >= 904.5) {
            vacCorrection = 1.00115;
        } else if (dens >= 842.2) {
            vacCorrection = 1.00125;
        } else if (dens >= 788.0) {
            vacCorrection = 1.00135;
        } else if (dens >= 740.3) {
            vacCorrection = 1.00145;
        } else if (dens >= 698.1) {
            vacCorrection = 1.00155;
        } else if (dens >= 660.4) {
            vacCorrection = 1.00165;
        } else if (dens >= 626.6) {
            vacCorrection = 1.00175;
        } else if (dens >= 596.1) {
            vacCorrection = 1.00185;
        } else if (dens >= 568.5) {
            vacCorrection = 1.00195;
        } else if (dens >= 543.3) {
            vacCorrection = 1.00205;
        } else if (dens >= 520.2) {
            vacCorrection = 1.00215;
        } else if (dens >= 500.0) {
            vacCorrection = 1.00225;
        } else {
            // Below 500 the factor is 0, which the air-mass step reads as having no factor.
            vacCorrection = 0.0;
        }

        // Mass in vacuum from density at 15 °C: 996.2 × 850 / 1000 = 846.77 t.
        double mtVacTmp = gsv * dens / 1000;

        double mtAir;
        // First estimate of air mass. With Table 56 on and a factor present it is vacuum mass over
        // the factor, and with Table 56 off it is density less 1.1 kg/m3. Table 56 on with no
        // factor gives 0. The blocks below recompute it for both table settings.
        if (UseTable56 && vacCorrection > 0.0) {
            mtAir = mtVacTmp / vacCorrection;
        } else if (!UseTable56) {
            mtAir = ((dens - 1.1) * gsv / 1000);
        } else {
            mtAir = (0);
        }
        // A negative air mass, as when density is below 1.1, is cut to 0 while the net volume is
        // positive.
        if (mtAir < 0 && nov > 0) {
            mtAir = 0.0;
        }
        double lTons = (0.984206 * mtAir);
        double korreksjon_i_luft_multiplikator_og_divisor = 1.1;

        // Provisional barrels from the density band: 996.2 × 6.293 ≈ 6269.1.
        double bbls = (densCorrection * gsv);
        double gallonsL = (bbls * 42);

        // With the 1980 tables the vacuum route applies only when Table 56 is on and a factor
        // exists. Otherwise density less 1.1 is used: 996.2 × 848.9 × 0.001 ≈ 845.67 t.
        if (UseTables1980) {
            if (UseTable56 && vacCorrection > 0.0) {
                mtAir = mtVacTmp / vacCorrection;
            } else if ((UseTable56 && vacCorrection == 0.0) || !UseTable56) {
                mtAir = (gsv * (dens - korreksjon_i_luft_multiplikator_og_divisor) * 0.001);
            }
        }
        if (!UseTables1980) {
            // Other tables: density in air is 1.000149926 × dens − 1.199407795, rounded to two
            // decimals, so 850 gives 848.93 and 996.2 m3 weigh about 845.70 t. With Table 56 off
            // the 1.1 deduction replaces it, and the vacuum factor is not used on this path.
            double newDens = RoundOff(((1.000149926 * dens) - 1.199407795), 2);
            mtAir = (gsv * newDens * 0.001);
            if (!UseTable56) {
                mtAir = (gsv * (dens - korreksjon_i_luft_multiplikator_og_divisor) * 0.001);
            }
        }
        if (mtAir < 0 && nov > 0) {
            mtAir = 0.0;
        }
        // Long tons use the air mass after both recomputations, with the constant matching the
        // table setting.
        if (UseTables1980) {
            lTons = (0.984206 * mtAir);
        } else if (!UseTables1980) {
            lTons = (0.9842065276 * mtAir);
        }

        if (!UseTables1980) {
            // Table 54 at 15.55556 °C, which is 60 °F, for the barrel conversion; a failed lookup
            // is set to 0.
            double[] result15 = APIMPMS.Table54(dens, 15.55556, 0.0, "d15", "deg C", "psi", cargoType, F35tmp.fixedAlpha);
            if (result15[0] == -1.0) {
                result15[0] = 0.0;
            }
            if (!UseTable52Old) {
                // Only with the other tables and useTable52Old "0": barrels are GSV / (factor ×
                // 0.1589872949 m3 per barrel). With a factor of 0.9995, 996.2 m3 gives about
                // 6269.0 barrels.
                bbls = gsv / (result15[0] * 0.1589872949);

                gallonsL = 42.0 * bbls;
            }
        }
        // Zero density, including an unparseable or failed entry, zeroes every quantity and the
        // water dip.
        if (dens == 0) {
            F35tmp.waterDip = "0";
            gsv = 0.0;
            mtAir = 0.0;
            mtVacTmp = 0.0;
            gallonsL = 0.0;
            bbls = 0.0;
            nov = 0.0;
            lTons = 0.0;
        }
        // The returned gOV holds the net volume, gross minus water, in the default locale.
        F35tmp.gOV = String.format(QuantityCalculations.gsvFormat, nov);

        F35tmp.gSV = String.format(QuantityCalculations.gsvFormat, gsv);
        F35tmp.mTAir = String.format(QuantityCalculations.mtaFormat, mtAir);
        F35tmp.mTVac = String.format(QuantityCalculations.mtaFormat, mtVacTmp);
        F35tmp.lTons = String.format(QuantityCalculations.ltonFormat, lTons);
        F35tmp.bBls = String.format(QuantityCalculations.bblsFormat, bbls);

        // Zero or NaN barrels are shown as plain "0".
        if ((bbls == 0.0) || Double.isNaN(bbls)) {
            F35tmp.bBls = "0";
        }

        F35tmp.gallons = String.format(QuantityCalculations.bblsFormat, gallonsL);

        return F35tmp;
    }

    /**
     * Table-based calculation in barrels, °F and API. Density entries are converted to API, m3
     * volumes to barrels and the temperature to °F, and the Table 6 factor by API and temperature
     * gives standard barrels. Cubic metres, vacuum and air tonnes, long tons and gallons follow
     * from these. The returned record holds API as its density, the converted volumes in barrels
     * and the net barrels in gOV.
     */
    static Form35Class calculateAllValuesImperial(Context context, Form35Class f35, boolean dontChangeAvTemp) {
        double[] result1 = new double[]{0.0, 0.0};

        F35tmp = new Form35Class();
        F35tmp.CargoType = f35.CargoType;
        F35tmp.avTemp = f35.avTemp;
        F35tmp.gRADE = f35.gRADE;
        F35tmp.gOV = f35.gOV;
        F35tmp.waterDip = f35.waterDip;
        F35tmp.dEnsity = f35.dEnsity;
        F35tmp.tankNo = f35.tankNo;
        F35tmp.tankUllage = f35.tankUllage;
        F35tmp.densUnit = f35.densUnit;
        F35tmp.tempUnit = f35.tempUnit;
        F35tmp.volUnit = f35.volUnit;
        F35tmp.distUnit = f35.distUnit;
        F35tmp.tkTemp1 = f35.tkTemp1;
        F35tmp.tkTemp2 = f35.tkTemp2;
        F35tmp.tkTemp3 = f35.tkTemp3;
        F35tmp.fixedAlpha = f35.fixedAlpha;
        F35tmp.alphaUnit = f35.alphaUnit;
        F35tmp.ullInnage = f35.ullInnage;

        String cargoType = F35tmp.CargoType;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Only useTable56 and useTables1980 are read here; UseTable52Old is neither read nor used.
        String result = sharedPrefs.getString("useTable56", "0");
        if (result.equals("1")) {
            UseTable56 = true;
        } else if (result.equals("0")) {
            UseTable56 = false;
        }

        result = sharedPrefs.getString("useTables1980", "0");
        if (result.equals("1")) {
            UseTables1980 = true;
        } else if (result.equals("0")) {
            UseTables1980 = false;
        }

        double wtrdip, gov = 0.0;
        double alpha = 0.0, avTemp;

        // A null, blank or "." coefficient counts as 0.
        if (F35tmp.fixedAlpha == null) {
            F35tmp.fixedAlpha = "";
        }
        if (F35tmp.fixedAlpha.equals("")) {
            F35tmp.fixedAlpha = "0";
        } else if (F35tmp.fixedAlpha.equals(".")) {
            F35tmp.fixedAlpha = "0";
        }
        F35tmp.fixedAlpha = F35tmp.fixedAlpha.replace(",", ".");
        try {
            alpha = Double.valueOf(F35tmp.fixedAlpha);
        } catch (Exception ignored) {
        }
        double alphaTimes18 = alpha * 1.8;

        if (F35tmp.alphaUnit == null) {
            F35tmp.alphaUnit = "";
        }

        // As in the metric method, alpha ends per °C and the text per °F. A "deg C" entry keeps
        // alpha and stores alpha / 1.8 with unit "/deg F". Any other unit, blank included, keeps
        // its text and multiplies alpha by 1.8.
        if (F35tmp.alphaUnit.equals("deg C")) {
            F35tmp.fixedAlpha = String.format(Locale.US, "%1.9f", alpha / (1.8));
            F35tmp.alphaUnit = "/deg F";
        } else {
            alpha = alphaTimes18;
        }

        if (F35tmp.dEnsity == null) {
            F35tmp.dEnsity = "";
        }
        if (F35tmp.dEnsity.equals("")) {
            F35tmp.dEnsity = "0";
        } else if (F35tmp.dEnsity.equals(".")) {
            F35tmp.dEnsity = "0";
        }

        double api = -1000.00;
        try {
            // With API as the unit this is the entry itself; if it fails to parse, −1000 remains
            // as the marker that zeroes all quantities at the end.
            api = Double.valueOf((F35tmp.dEnsity).replace(",", "."));//api (hydrometer)
        } catch (Exception e) {
        }

        if (!F35tmp.densUnit.equals("API")) {//density entered, convert it to API
            double dens = 0.0;
            try {
                dens = Double.valueOf((F35tmp.dEnsity).replace(",", "."));
            } catch (Exception e) {
            }
            // Same rescaling as the metric method: 8500 or 0.85 become 850.
            if (dens > (6500)) {
                dens = dens * 0.1;
            } else if (dens < (2)) {
                dens = dens * 1000;
            }
            // API = 141360.198 / (factor × dens) − 131.5, with the factor from Table 54 at
            // 15.55556 °C; the other tables use 141360.764 and 60 °F. With dens 875.295 and a
            // factor of 1, API = 161.5 − 131.5 = 30.0.
            if (UseTables1980) {
                result1[0] = ASTM1980.Table54(dens, 15.55556, cargoType, 0, alpha);
                if (dens > 0) {
                    api = ((141360.198 / (result1[0] * dens)) - 131.5);
                }
                // A failed lookup or zero density sets the −1000 marker.
                if ((result1[0] == -1.0) || (dens == 0.0)) {
                    api = -1000.00;
                }
            } else if (!UseTables1980) {
                double[] temp = APIMPMS.Table54(dens, 60.0, 0.0, "d15", "deg F", "psi", cargoType, F35tmp.fixedAlpha);
                if (dens > 0) {
                    api = ((141360.764 / (temp[0] * dens)) - 131.5);
                }
                if ((temp[0] == -1.0) || (dens == 0.0)) {
                    api = -1000.00;
                }
            }
            // API is rounded to two decimals and read back, so the lookup uses the stored figure.
            F35tmp.dEnsity = String.format(Locale.US, "%1.2f", api);
            F35tmp.densUnit = "API";//make dens unit api after calculation
            api = Double.valueOf(F35tmp.dEnsity);
        }

        if (F35tmp.avTemp == null) {
            F35tmp.avTemp = "";
        }
        if (F35tmp.avTemp.equals("")) {
            F35tmp.avTemp = calculateAvTemp(F35tmp.tkTemp1, F35tmp.tkTemp2, F35tmp.tkTemp3);
        }
        if (!F35tmp.avTemp.equals("")) {
            avTemp = Double.valueOf((F35tmp.avTemp).replace(",", "."));
            if (dontChangeAvTemp) {
                F35tmp.avTemp = String.format(Locale.US, "%1.2f", avTemp);
            }

            // Celsius readings become °F and the record's avTemp is rewritten, e.g. 25 becomes
            // 77.00.
            if (F35tmp.tempUnit.equals("deg C")) {
                avTemp = (avTemp * 1.8) + 32;
                F35tmp.avTemp = String.format(Locale.US, "%1.2f", avTemp);
            }
        } else if (F35tmp.avTemp.equals("")) {
            avTemp = -1000.00;
        } else {
            avTemp = 0.0;
        }
        //get the preferences for precision
        VCFPrecision = sharedPrefs.getString("vcfPrecision", "4");
        GSVPrecision = sharedPrefs.getString("gsvPrecision", "3");
        MTPrecision = sharedPrefs.getString("mtonsPrecision", "3");
        LTPrecision = sharedPrefs.getString("ltonsPrecision", "2");
        BblsPrecision = sharedPrefs.getString("bblsPrecision", "0");

        vcfFormat = "%." + VCFPrecision + "f";
        gsvFormat = "%." + GSVPrecision + "f";
        mtaFormat = "%." + MTPrecision + "f";
        ltonFormat = "%." + LTPrecision + "f";
        bblsFormat = "%." + BblsPrecision + "f";

        if (F35tmp.gOV == null) {
            F35tmp.gOV = "";
        }
        if (F35tmp.gOV.equals("")) {
            F35tmp.gOV = "0";
        } else if (F35tmp.gOV.equals(".")) {
            F35tmp.gOV = "0";
        }
        F35tmp.gOV = F35tmp.gOV.replace(",", ".");
        try {
            // A failed parse keeps gov at 0.0.
            gov = Double.valueOf(F35tmp.gOV);
        } catch (Exception e) {
        }

        if (F35tmp.waterDip == null) {
            F35tmp.waterDip = "0";
        }
        if (F35tmp.waterDip.equals("")) {
            F35tmp.waterDip = "0";
        } else if (F35tmp.waterDip.equals(".")) {
            F35tmp.waterDip = "0";
        }

        // Only "M³" and "Bbls" are converted. Cubic metres become barrels rounded to the barrel
        // precision and read back: 1000 m3 is 6289.81, stored as 6290 at precision 0.
        if (F35tmp.volUnit.equals("M³")) {//volumes entered in m3, convert to barrels
            wtrdip = 0.0;

            if (F35tmp.gOV.equals("0")) {
                gov = 0.0;
            } else {
                gov = (gov * (6.28981));
            }
            F35tmp.gOV = String.format(Locale.US, QuantityCalculations.bblsFormat, gov);
            gov = Double.valueOf(F35tmp.gOV);

            if (!F35tmp.waterDip.equals("0")) {
                try {
                    wtrdip = Double.valueOf(F35tmp.waterDip.replace(",", ".")) * (6.28981);
                } catch (Exception e) {
                }
            }
            F35tmp.waterDip = String.format(Locale.US, QuantityCalculations.bblsFormat, wtrdip);

        } else if (F35tmp.volUnit.equals("Bbls")) {
            if (F35tmp.gOV.equals("0")) {
                gov = 0.0;
            }
            wtrdip = 0.0;

            // Water accepts a comma separator; a parse failure means no water.
            if (!F35tmp.waterDip.equals("0")) {
                try {
                    wtrdip = Double.valueOf(F35tmp.waterDip.replace(",", "."));
                } catch (Exception e) {
                    wtrdip = 0.0;
                }
            }
            F35tmp.waterDip = String.format(Locale.US, QuantityCalculations.bblsFormat, wtrdip);
            F35tmp.gOV = String.format(Locale.US, QuantityCalculations.bblsFormat, gov);
            gov = Double.valueOf(F35tmp.gOV);//ensures the gov is rounded to the chosen number of decimal places
        }

        // Water is read back from the record, so it carries the same rounding as the gross volume.
        wtrdip = Double.valueOf(F35tmp.waterDip);

        // Table 6 factor by API and average temperature in °F. The 1980 call gets the per-°F
        // coefficient as a number, and the other call gets the text.
        if (UseTables1980) {
            try {
                result1[0] = ASTM1980.Table6(api, avTemp, cargoType, 1, Double.valueOf(F35tmp.fixedAlpha));
            } catch (Exception e) {
                result1[0] = -1;
            }
        } else if (!UseTables1980) {
            result1 = APIMPMS.Table6(api, avTemp, 0.0, "API", "deg F", "psi", cargoType, F35tmp.fixedAlpha);
        }
        // Same rule as the metric method: a missing temperature, failed lookup or zero or blank
        // density gives a blank vCF and 0.
        if (F35tmp.avTemp.equals("") || (result1[0] == -1.0) || F35tmp.dEnsity.equals("0") || F35tmp.dEnsity.equals("")) {
            F35tmp.vCF = "";
            result1[0] = 0.0;
        } else {
            if (!F35tmp.avTemp.equals("")) {
                F35tmp.vCF = String.format(QuantityCalculations.vcfFormat, result1[0]);
                result1[0] = Double.valueOf((F35tmp.vCF).replace(",", "."));
            }
        }

        // A negative factor counts as 0.
        if (result1[0] < 0.0) {
            result1[0] = 0.0;
        }

        // Net barrels; GSV in m3 is net / 6.28981 × factor, and standard barrels are factor × net.
        // 10000 net barrels with a factor of 0.99 give 9900 barrels, about 1573.97 m3.
        double nov = gov - wtrdip;
        double gsvM3 = nov / 6.28981 * result1[0];
        double bbls = result1[0] * nov;
        double api131 = api + 131.5;
        // Specific gravity from API: 141.5 / 161.5 ≈ 0.8762 for API 30. Vacuum tonnes are SG ×
        // 0.999012 per m3.
        double specificGravity = 141.5 / api131;
        double mTVac = 0.999012 * specificGravity * gsvM3;
        // table11Factor is multiplied by 1.016047, the metric tonnes in one long ton. For API 30
        // the product is about 0.13899 t per barrel, so 9900 barrels weigh about 1376.0 t in air.
        double table11 = table11Factor(api) * 1.016047;
        double mTAir = result1[0] * nov * table11;
        double gallonsI = 42.0 * bbls;
        double lTons = 0.984206 * mTAir;

        if (!UseTables1980) {
            // Other tables: vacuum tonnes are SG × 0.999016 × 0.1589872949 m3 per barrel ×
            // barrels. In the air line, 141.3819577 equals 141.5 × 0.999016 × 1.000149926, the
            // metric method's density-in-air line written in terms of API.
            mTVac = specificGravity * 0.999016 * 0.1589872949 * bbls;
            if (mTVac < 0 && nov > 0) {
                mTVac = 0.0;
            }
            mTAir = (141.3819577 / api131 - 0.001199407795) * 0.1589872949 * bbls;
            if (mTAir < 0 && nov > 0) {
                mTAir = 0.0;
            }
            lTons = 0.9842065276 * mTAir;
        }
        // The −1000 API marker zeroes every quantity and the water dip.
        if (api == -1000.0) {
            F35tmp.waterDip = "0";
            mTVac = 0.0;
            nov = 0.0;
            gsvM3 = 0.0;
            bbls = 0.0;
            mTAir = 0.0;
            gallonsI = 0.0;
            lTons = 0.0;
        }
        // gOV gets the net barrels, gSV the m3 at the GSV precision and bBls the standard barrels,
        // all in the default locale.
        F35tmp.gOV = String.format(QuantityCalculations.bblsFormat, nov);
        F35tmp.gSV = String.format(QuantityCalculations.gsvFormat, gsvM3);
        F35tmp.mTAir = String.format(QuantityCalculations.mtaFormat, mTAir);
        F35tmp.mTVac = String.format(QuantityCalculations.mtaFormat, mTVac);
        F35tmp.lTons = String.format(QuantityCalculations.ltonFormat, lTons);
        F35tmp.bBls = String.format(QuantityCalculations.bblsFormat, bbls);

        if ((bbls == 0.0) || Double.isNaN(bbls)) {
            F35tmp.bBls = "0";
        }

        F35tmp.gallons = String.format(QuantityCalculations.bblsFormat, gallonsI);

        return F35tmp;
    }

    /**
     * Linear interpolation between the tenth at or below the API and the tenth above it.
     */
    static double table11Factor(double value) {
        // Tenth at or below: 30.25 gives 30.2 and 30.3, with fraction (30.25 − 30.2) × 10 = 0.5. A
        // negative API goes downward, so −0.05 gives −0.1. Since low + 0.1 can be inexact, Table11
        // rounds its argument to one decimal.
        double low = Math.floor(value * 10) / 10;
        double high = low + 0.1;
        double lowBbls = Table11(low);
        double highBbls = Table11(high);
        // interpolate between the two tenths
        return (lowBbls + (highBbls - lowBbls) * (((value - (low)) * 10.0)));
    }

    /**
     * The API is rounded to one decimal by RoundUpTo, then 141.5/(API + 131.5) × 0.156346 −
     * 0.00019086. For API 30 this is about 0.136793.
     */
    static double Table11(double value) {
        double rounded = RoundUpTo(value, 1);
        return ((141.5 / (rounded + 131.5) * 0.156346) - 0.00019086);
    }

    /**
     * Formats with roundType decimals in Locale.US and parses the text back. The Formatter rounds
     * halves away from zero, so RoundOff(2.5, 0) is 3.0 and RoundOff(−2.5, 0) is −3.0.
     */
    static double RoundOff(double value, int roundType) {
        String format = "%1." + String.format(Locale.US, "%1d", roundType) + "f";
        return Double.valueOf(String.format(Locale.US, format, value));
    }

    /**
     * Rounds in two stages: first to one extra decimal, then, when that last digit is 5, it is
     * raised to 6 so the final rounding goes away from zero. 30.2499 to one decimal becomes 30.25,
     * then 30.26, then 30.3.
     */
    static double RoundUpTo(double value, int roundType) {
        int rd = roundType + 1;
        double value1 = Round(value, rd);
        String format = "%1." + String.valueOf(rd) + "f";

        String tmp = String.format(Locale.US, format, value1).replace(",", ".");
        String[] tmpArray = tmp.split(Pattern.quote("."));

        String endDigit;

        // A text without a point, such as "NaN", counts as ending in 0.
        if (tmpArray.length == 1) {
            endDigit = "0";
        } else if (tmpArray.length > 1) {
            endDigit = tmpArray[1];
        } else {
            if (tmpArray.length == 0) {
                return value1;
            } else {
                endDigit = null;
            }
        }

        int lastNum = Integer.valueOf(endDigit.substring(endDigit.length() - 1, endDigit.length()));
        if (lastNum < 5) {
            return Round(value1, roundType);
        } else if (lastNum == 5) {
            format = "%1." + String.valueOf(rd) + "f";
            String tmpNum = String.format(Locale.US, format, value1);
            tmpArray = tmpNum.split(Pattern.quote("."));

            String decimals = tmpArray[1];
            String whole = tmpArray[0];

            // The decimals are incremented as an integer and zero-padded back to their width, so
            // "05" becomes "06": 30.05 becomes 30.06 and then 30.1.
            int decInt = Integer.valueOf(decimals);
            decInt++;
            String newNumStr = whole + "." + String.format(Locale.US, "%0" + decimals.length() + "d", decInt);
            return Round(Double.valueOf(newNumStr), roundType);
        } else if (lastNum > 5) {
            return Round(value1, roundType);
        }

        return value1;
    }

    /**
     * Same approach as RoundOff: format in Locale.US with the given decimals, halves away from
     * zero, and parse back.
     */
    static double Round(double value, int decimals) {
        String format = "%." + decimals + "f";
        String tmp = String.format(Locale.US, format, value).replace(",", ".");
        return Double.valueOf(tmp);
    }

    /**
     * Negative densities become 0, and the density is rescaled to kg/m3 (8500 or 0.85 become
     * 850). The preference useTables1980 picks the tables: "1" for 1980, "0" for
     * the others, and any other value keeps the last setting. Returns API to two
     * decimals, or -1.0 when the lookup for the other tables fails.
     */
    static double convertDenstoAPI(Context mContext, double density, String cargoType, String specialAlpha) {
        double dens = density;

        if (dens < 0.0) {
            dens = 0.0;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String result = sharedPrefs.getString("useTables1980", "0");
        if (result.equals("1")) {
            UseTables1980 = true;
        } else if (result.equals("0")) {
            UseTables1980 = false;
        }

        if (dens > (6500)) {
            dens = dens * 0.1;
        } else if (dens < (2)) {
            dens = dens * 1000;
        }
        double api;
        if (!UseTables1980) {
            // Other tables: the factor from Table 54 at 15.55556 °C, then API = 141360.764 / (dens
            // × factor) − 131.5.
            double[] result1 = APIMPMS.Table54(dens, 15.55556, 0.0, "d15", "deg C", "psi", cargoType, specialAlpha);
            api = (141360.764 / (dens * result1[0])) - 131.5;
            if (result1[0] == -1.0) {
                api = -1.0;
            }
        } else {
            // The density is narrowed to float for the apidensconv lookup, whose result is divided
            // by 10 here.
            api = (ConvertDensitytoAPI(mContext, (float) dens)) / 10.0;
        }
        String tmp = String.format(Locale.US, "%1.2f", api);
        return Double.valueOf(tmp);
    }

    /**
     * Converts API to density at 15 °C in kg/m3, to one decimal. The 1980 tables use the Table 6
     * factor at 59 °F times 141360.198/(API + 131.5), with a negative API taken as 0 and
     * coefficient 0. The other tables use 141360.764 and specialAlpha. A failed lookup returns
     * −1.0, and API 30 with a factor of 1 gives 875.3.
     */
    static double convertAPItoDens(Context mContext, double api, String cargoType, String specialAlpha) {
        double api131;
        double rho1 = -1;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String result = sharedPrefs.getString("useTables1980", "0");
        if (result.equals("1")) {
            UseTables1980 = true;
        } else if (result.equals("0")) {
            UseTables1980 = false;
        }

        if (UseTables1980) {
            if (api < 0.0) {
                api = 0.0;
            }
            api131 = (api + 131.5);

            double tbl6 = ASTM1980.Table6(api, 59.0, cargoType, 1, 0);
            if ((tbl6) != -1.0) {
                rho1 = 141360.198 / api131 * tbl6;
            }
        } else if (!UseTables1980) {
            double[] tmpArray = APIMPMS.Table6(api, 59.0, 0.0, "API", "deg F", "psi", cargoType, specialAlpha);
            double rhoTmp = (tmpArray[0] * (141360.764 / (api + 131.5)));
            if ((tmpArray[0]) != -1.0) {
                rho1 = rhoTmp;
            }
        }

        String tmp = String.format(Locale.US, "%1.1f", rho1);
        return Double.valueOf(tmp);
    }

    /**
     * Converts metres text to "feet,inches" at 3.2808 feet per metre, inches to one decimal: "2.5"
     * is 8.202 feet, giving "8,2.4". Null or unparseable input returns "".
     */
    static String changeMtrsToFeet(String input) {
        double totalFeet = 0.0;
        try {
            totalFeet = Double.valueOf((input).replace(",", ".")) * (3.2808); //turn metres to feet
        } catch (Exception e) {
            return "";
        }

        // Whole feet by truncation toward zero, so −2.5 m gives "-8,-2.4".
        double feet = (int) (totalFeet);
        double inches = ((totalFeet - feet) * 12.0);
        try {
            feet = totalFeet - (inches / 12.0);
            String txtFeet = String.format(Locale.getDefault(), "%1d", (int) feet);
            // Inches use Locale.US, so their decimal point cannot clash with the comma between
            // feet and inches.
            String txtInches = String.format(Locale.US, "%1.1f", inches);
            return txtFeet + "," + txtInches;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Reads "feet,inches" and returns metres to three decimals in the default locale: "8,2.4" is
     * 8.2 feet, 2.499 m. Blank input or any parse failure, null included, returns "".
     */
    static String changeFeetToMtrs(String str) {
        String feetText;
        String inches;
        double feet = 0.0;
        try {
            if (!str.equals("")) {
                // Without a comma the whole text is feet, so "8" becomes "8,0".
                if (!str.contains(",")) {
                    String[] strArr = str.split(",");
                    if (strArr.length < 2 || strArr[1].equals("")) {
                        str = str + ",0";
                    }
                }

                // A trailing comma leaves one part, so inches fall back to "0"; parts after the
                // second are ignored.
                String[] strArr = str.split(",");

                if (strArr.length > 0) {
                    feetText = strArr[0];
                } else {
                    feetText = "0";
                }
                if (strArr.length > 1) {
                    inches = strArr[1];
                } else {
                    inches = "0";
                }
                if (feetText.equals(".")) {
                    feetText = "0";
                } else if (feetText.equals("")) {
                    feetText = "0";
                }
                if (inches.equals(".")) {
                    inches = "0";
                } else if (inches.equals("")) {
                    inches = "0";
                }

                if (!feetText.equals("0")) {
                    feet = Double.valueOf(feetText);
                }
                double realInches = 0.0;
                if (!inches.equals("0")) {
                    realInches = Double.valueOf(inches);
                }
                double mtrs = feet + realInches / 12.0;
                mtrs = mtrs / 3.2808; //turn feet to metres
                return String.format(Locale.getDefault(), "%1.3f", mtrs);
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Commas are removed as thousands separators, so "1,000" is 1000 m3 and becomes "6,290" with
     * grouping at the barrel precision from the last calculation ("0" before any). Unparseable
     * text throws from Double.valueOf to the caller.
     */
    static String changeM3ToBbls(String input) {
        double bbls = 0.0;
        if (input.equals("")) {
        } else {
            if ((input.length()) != 0) {
                input = input.replace(",", "");
                bbls = Double.valueOf(input) * (6.28981); //turn m3 to bbls
                return String.format(Locale.US, "%,." + BblsPrecision + "f", bbls);
            }
        }
        return "";
    }

    /**
     * Mirror of changeM3ToBbls: "6,290" barrels are 1000.0302 m3, shown as "1,000.030" at a GSV
     * precision of three.
     */
    static String changeBblsToM3(String input) {
        double m3 = 0.0;
        if (input.equals("")) {
        } else {
            if ((input.length()) != 0) {
                input = input.replace(",", "");
                m3 = Double.valueOf(input) / 6.28981; //turn bbls to m3
                return String.format(Locale.US, "%,." + QuantityCalculations.GSVPrecision + "f", m3);
            }
        }
        return "";
    }

    /**
     * The density is scaled to the units of the density1 column. Below 1.076 it
     * is multiplied by 10000 (0.85 becomes 8500), below 1076 by 10 (850 becomes 8500), and
     * otherwise it is used as is. An exact row returns api1 x 0.1. Otherwise, the first row with a
     * larger density1 and the row whose api1 is one higher are interpolated. Any failure,
     * including no larger row, is logged and returns 0.
     */
    static double ConvertDensitytoAPI(Context mContext, float density) {
        double result = 0;
        if (density < (1.07600)) {
            density = density * 10000;
        } else if (density < (1076)) {
            density = density * 10;
        }

        try {
            ContentValues apiData = new ContentValues();

            // The float is concatenated as text, so 850 scaled to 8500 appears as 8500.0.
            String query = "SELECT * FROM apidensconv" + " where density1 = '" + density + "'";
            if (database == null) {
                database = mContext.openOrCreateDatabase(dbName,
                        Context.MODE_PRIVATE, null);
            } else if (!database.isOpen()) {
                database = mContext.openOrCreateDatabase(dbName,
                        Context.MODE_PRIVATE, null);
            }

            Cursor cursor = database.rawQuery(query, null);

            if ((cursor.getCount()) > 0) {
                if (cursor.moveToFirst()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, apiData);
                }
                // Exact row: api1 is read as text and scaled by 0.1.
                String api1 = (String) apiData.get("api1");
                result = Float.valueOf(api1) * 0.1F;
                cursor.close();
                return result;
            }

            if ((cursor.getCount()) == 0) {
                cursor.close();
                // No exact row: the first row of those with a larger density1 becomes one side of
                // the interpolation.
                query = "SELECT * FROM apidensconv" + " where density1 > '" + density + "'";
                cursor = database.rawQuery(query, null);
            }

            if ((cursor.getCount()) > 0) {
                if (cursor.moveToFirst()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, apiData);
                }
            }
            cursor.close();

            String api1 = (String) apiData.get("api1");
            String density1 = (String) apiData.get("density1");

            // The other side is the row whose api1 is one higher.
            int useInt = Integer.valueOf(api1) + 1;
            int useDensity = Integer.valueOf(density1);

            query = "SELECT * FROM apidensconv" + " where api1 = '" + useInt + "'";
            cursor = database.rawQuery(query, null);

            // Each matching row overwrites apiData, so the last one is used. With no match apiData
            // still holds the first row, density2 equals density1 and api1 is returned without the
            // 0.1 scaling.
            if (cursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(cursor, apiData);
                } while (cursor.moveToNext());
            }
            cursor.close();

            api1 = (String) apiData.get("api1");
            String density2 = (String) apiData.get("density1");

            if (!density1.equals(density2)) {
                // interpolate between the two table rows
                float api2 = Float.valueOf(api1);
                float density2Flt = Float.valueOf(density2);
                // With density1 8510, density2 8490 and density 8500 the fraction is 0.5, so the
                // result is (api2 − 0.5) × 0.1.
                result = (api2 - (density - density2Flt) / (useDensity - density2Flt)) * 0.1F;
            } else if (density1.equals(density2)) {
                result = Float.valueOf(api1);
            }
        } catch (Exception e) {
            Log.w("CargosurveyorTools", "error in Density lookup");
        }

        return result;
    }

    /**
     * Averages the readings that parse and are not zero. "", "-", "." and 0 are skipped, and so is
     * null, whose exception is caught. "20", "0", "22,5" give "21.25", and no usable reading
     * returns "".
     */
    static String calculateAvTemp(String t1, String t2, String t3) {
        String avTemp = "";
        double total = 0.0, divisor = 0.0;
        try {
            if (!t1.equals("") && !t1.equals("-") && !t1.equals(".") && t1.length() > 0) {
                if (!(Double.valueOf((t1).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((t1).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }
        try {
            if (!t2.equals("") && !t2.equals("-") && !t2.equals(".") && t2.length() > 0) {
                if (!(Double.valueOf((t2).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((t2).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }
        try {
            if (!t3.equals("") && !t3.equals("-") && !t3.equals(".") && t3.length() > 0) {
                if (!(Double.valueOf((t3).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((t3).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }

        if (divisor > 0) {
            avTemp = String.format(Locale.US, "%1.2f", total / divisor);
        }

        return avTemp;
    }

    /**
     * Same rules as calculateAvTemp with three decimals: "1.2", "", "1.25" give "1.225".
     */
    static String calculateAvUllage(String u1, String u2, String u3) {
        String avUllage = "";
        double total = 0.0, divisor = 0.0;
        try {
            if (!u1.equals("") && !u1.equals("-") && !u1.equals(".") && u1.length() > 0) {
                if (!(Double.valueOf((u1).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((u1).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }
        try {
            if (!u2.equals("") && !u2.equals("-") && !u2.equals(".") && u2.length() > 0) {
                if (!(Double.valueOf((u2).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((u2).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }
        try {
            if (!u3.equals("") && !u3.equals("-") && !u3.equals(".") && u3.length() > 0) {
                if (!(Double.valueOf((u3).replace(",", ".")) == 0.0)) {
                    total = total + Double.valueOf((u3).replace(",", "."));
                    divisor = divisor + 1;
                }
            }
        } catch (Exception e) {

        }

        if (divisor > 0) {
            avUllage = String.format(Locale.US, "%1.3f", total / divisor);
        }

        return avUllage;
    }

    /**
     * 25 °C gives 77.0 °F.
     */
    static double convertCtoF(double temp) {
        return (temp * 1.8) + 32;
    }

    /**
     * 77 °F gives 25.0 °C.
     */
    static double convertFtoC(double temp) {
        return (temp - 32) / 1.8;
    }
}
