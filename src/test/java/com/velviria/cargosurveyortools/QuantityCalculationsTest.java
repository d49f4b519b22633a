package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The calculation rules the tank details and totals rest on, against ASTM D1250-80 volume
// correction tables (the 2004 API MPMS 11.1 path, the app's default, gives the same factors to
// 4 decimals at these points):
//   Table 54A (crude, kg/m3 at 15 C):    850.0 at 30.00 C -> 0.9872
//   Table 54B (products, kg/m3 at 15 C): 850.0 at 30.00 C -> 0.9875
//   Table 6A  (crude, API at 60 F):      30.0 API at 100.0 F -> 0.9821
//   Table 6B  (products, API at 60 F):   35.0 API at 80.0 F -> 0.9907
// Mass in air (Table 56 off): GSV x (d15 - 1.1) / 1000; long tons = t x 0.984206 (Table 57).
@RunWith(RobolectricTestRunner.class)
public class QuantityCalculationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void metricProductAndCrudeFollowTables54() {
        for (String tables1980 : new String[]{"1", "0"}) {
            tables(tables1980);
            Form35Class product = QuantityCalculations.calculateAllValuesMetric(context, tank("Products", "850.0", "d15", "30", "deg C", "1000", "M³"), true);
            assertEquals("0.9875", product.vCF);
            assertEquals("987.500", product.gSV);
            assertEquals("839.375", product.mTVac);
            assertEquals("838.289", product.mTAir);
            assertEquals("825.05", product.lTons);

            Form35Class crude = QuantityCalculations.calculateAllValuesMetric(context, tank("Crude", "0.8500", "d15", "86", "deg F", "1000", "M³"), true);
            assertEquals("0.9872", crude.vCF);
            assertEquals("987.200", crude.gSV);
            assertEquals("30.00", crude.avTemp);

            // An odd density halfway between two 2 kg/m3 steps: 849.0 at 40.00 C -> 0.9791.
            Form35Class odd = QuantityCalculations.calculateAllValuesMetric(context, tank("Products", "849.0", "d15", "40", "deg C", "1000", "M³"), true);
            assertEquals("0.9791", odd.vCF);
        }
    }

    @Test
    public void usUnitsFollowTables6() {
        for (String tables1980 : new String[]{"1", "0"}) {
            tables(tables1980);
            Form35Class product = QuantityCalculations.calculateAllValuesImperial(context, tank("Products", "35.0", "API", "80", "deg F", "10000", "Bbls"), true);
            assertEquals("0.9907", product.vCF);
            assertEquals("9907", product.bBls);
            assertEquals("1575.087", product.gSV);            // 9907 bbls / 6.28981

            Form35Class crude = QuantityCalculations.calculateAllValuesImperial(context, tank("Crude", "30.0", "API", "100", "deg F", "10000", "Bbls"), true);
            assertEquals("0.9821", crude.vCF);
            assertEquals("9821", crude.bBls);
        }

        // 1980 mass from Table 11 (long tons per bbl), interpolated: API 35.05 lies halfway
        // between 35.0 (0.132680) and 35.1 (0.132600), so 10000 bbls x 0.132640 x 1.016047.
        tables("1");
        Form35Class between = QuantityCalculations.calculateAllValuesImperial(context, tank("Products", "35.05", "API", "60", "deg F", "10000", "Bbls"), true);
        assertEquals("1347.684", between.mTAir);
    }

    @Test
    public void emptyOrNonNumericFieldsGiveNoQuantity() {
        tables("1");
        Form35Class noDensity = QuantityCalculations.calculateAllValuesMetric(context, tank("Products", "", "d15", "30", "deg C", "1000", "M³"), true);
        assertEquals("", noDensity.vCF);
        assertEquals("0.000", noDensity.gSV);
        assertEquals("0.000", noDensity.mTAir);

        Form35Class noTemperature = QuantityCalculations.calculateAllValuesMetric(context, tank("Products", "850.0", "d15", "", "deg C", "1000", "M³"), true);
        assertEquals("", noTemperature.vCF);
        assertEquals("0.000", noTemperature.gSV);

        Form35Class badVolume = QuantityCalculations.calculateAllValuesMetric(context, tank("Products", "850.0", "d15", "30", "deg C", "12a", "M³"), true);
        assertEquals("0.9875", badVolume.vCF);
        assertEquals("0.000", badVolume.gSV);

        Form35Class badApi = QuantityCalculations.calculateAllValuesImperial(context, tank("Crude", "x", "API", "100", "deg F", "10000", "Bbls"), true);
        assertEquals("0", badApi.bBls);
        assertEquals("0.000", badApi.mTAir);
    }

    private void tables(String tables1980) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("useTables1980", tables1980).commit();
    }

    private static Form35Class tank(String cargoType, String dens, String densUnit, String temp, String tempUnit, String gov, String volUnit) {
        Form35Class f = new Form35Class();
        f.CargoType = cargoType;
        f.dEnsity = dens;
        f.densUnit = densUnit;
        f.tkTemp1 = temp;
        f.tkTemp2 = "";
        f.tkTemp3 = "";
        f.tempUnit = tempUnit;
        f.gOV = gov;
        f.waterDip = "";
        f.volUnit = volUnit;
        f.fixedAlpha = "";
        f.alphaUnit = "deg C";
        return f;
    }
}
