package com.velviria.cargosurveyortools;

import android.app.Activity;
import java.util.ArrayList;

public class UllageReportPdf extends Activity {
    public static boolean isMetric = true;
    public static ArrayList<String> listTankName = new ArrayList<String>();
    public static ArrayList<String> listUllInn = new ArrayList<String>();
    public static ArrayList<String> listUllage = new ArrayList<String>();
    public static ArrayList<String> listDistUnit = new ArrayList<String>();
    public static ArrayList<String> listTemp = new ArrayList<String>();
    public static ArrayList<String> listTempUnit = new ArrayList<String>();
    public static ArrayList<String> listDens = new ArrayList<String>();
    public static ArrayList<String> listDensUnit = new ArrayList<String>();
    public static ArrayList<String> listTempOfDens = new ArrayList<String>();
    public static ArrayList<String> listAlfa = new ArrayList<String>();
    public static ArrayList<String> listAlfaUnit = new ArrayList<String>();
    public static ArrayList<String> listGOV = new ArrayList<String>();
    public static ArrayList<String> listVolUnit = new ArrayList<String>();
    public static ArrayList<String> listWaterDip = new ArrayList<String>();
    public static ArrayList<String> listNetObsVol = new ArrayList<String>();
    public static ArrayList<String> listVCF = new ArrayList<String>();
    public static ArrayList<String> listGSV = new ArrayList<String>();
    public static ArrayList<String> listMTV = new ArrayList<String>();
    public static ArrayList<String> listMTA = new ArrayList<String>();
    public static ArrayList<String> listLT = new ArrayList<String>();
    public static ArrayList<String> listBBLS = new ArrayList<String>();
    public static ArrayList<String> listGAL = new ArrayList<String>();
    public static ArrayList<String> listGradeName = new ArrayList<String>();
    public static ArrayList<String> listCargoType = new ArrayList<String>();
}
