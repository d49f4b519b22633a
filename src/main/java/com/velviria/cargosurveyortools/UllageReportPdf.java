/*
 * Turns the rows of one ship table into a multi-page ullage report, then leads the user through a
 * chain of dialogs. onCreate reads the preferences and opens the database, and CreateReportTask
 * runs extractReportValues off the UI thread to fill the static per-tank lists and reportRows.
 * onPostExecute then either goes straight to the CSV export, or calls CreatePdf or
 * CreateImageFile. Both renderers point the shared canvas and paint fields at a page, or at a
 * strip of one bitmap, and call drawPage once per page; writeReportFile then saves the file and
 * opens a viewer. When the viewer returns, onActivityResult starts the prompts: e-mail the report,
 * export the CSV, e-mail the CSV, each path ending in onBackPressed or finish.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the ullage report of the ship file named by the "ShipName" extra (the table name with its
 * UTS or UTX suffix): one row per tank with its readings and the quantities QuantityCalculations
 * gives for it (the same calls and preferences as TankDetailsClass), then totals per grade and
 * for all grades. It renders the report as a PDF or a JPEG, opens it in a viewer, then offers
 * e-mail and CSV export. With the "exporttocsvonly" extra only the CSV is written.
 */
public class UllageReportPdf extends Activity {
  /**
   * Opened in onCreate before the background task starts, read by extractReportValues on the
   * worker thread, and closed in finish.
   */
  SQLiteDatabase database;
  String dbName = "Ships.db";
  String ShipName = "";
  /**
   * Set from the "exporttocsvonly" extra; when true, onPostExecute skips all drawing and goes
   * straight to exportDataTOCSV.
   */
  boolean exportToCSVOnly = false;
  /**
   * These lists are static: ExportUllageReportData writes them to the CSV and ImportUllageReport
   * uses them as its parse buffers. All are index-aligned, one entry per tank, in table order.
   * The computed lists hold plain numbers (Locale.US, no grouping) at the user's precisions.
   */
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
  /**
   * Holds f35.gOV as read after the calculation call, shown in the GOV column; the computed figure
   * goes to listNetObsVol instead.
   */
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

  /**
   * Header column 20 of the CSV, which ImportUllageReport reads as the tank setup: the tank count
   * (numberOfTanks) of a UTS file, the "nW + mC" tankConfig of a UTX file.
   */
  String tankConfig = "";
  /** The drawn rows: one per tank, then the totals rows, each as 15 cells. */
  ArrayList<String[]> reportRows = new ArrayList<String[]>();
  /**
   * Digit counts kept as strings and spliced into a format pattern by number(); for example "3"
   * builds "%.3f".
   */
  String VCFPrecision, GSVPrecision, MTonsPrecision, LTonsPrecision, BblsPrecision;
  /**
   * When true, reportUllage returns each ullage unchanged and the ullage column header shows the
   * first tank's own distance unit.
   */
  boolean keepOriginalUllages = true;
  /**
   * Compared with "kgLtr" in reportDensity and in the header units; any other value gives kg/m3
   * output.
   */
  String densUnitforReport = "kgM3";
  /**
   * csvActFileName is set by exportDataTOCSV and reused by writeCSV. pdfFileName holds the .pdf
   * name or the .jpg name, depending on the renderer that ran.
   */
  String csvActFileName, pdfFileName, pathName;
  /**
   * TxferRptfile is the PDF target and imageFile the JPEG target; drawingImage decides which of
   * them the later steps read.
   */
  File TxferRptfile, imageFile;
  private String txtCompany, txtDisclaimer, txtSurveyor, txtMaster;

  /**
   * Set in onPostExecute before rendering starts. writeReportFile, ConfirmSendByEmail and
   * onActivityResult all branch on it, so it must not change between drawing and the prompts.
   */
  boolean drawingImage = false;
  /**
   * Written on the worker thread by extractReportValues and read on the UI thread in
   * onPostExecute.
   */
  private boolean ErrorOnExtractData = false;
  ProgressDialog progressBar;
  /**
   * The current drawing target: CreatePdf sets it to each PDF page's canvas, CreateImageFile to a
   * canvas over newBitmap. drawPage and drawSignatureFooter draw into whatever it holds at the
   * time.
   */
  Canvas canvas;
  /**
   * The PDF path uses a plain Paint and the JPEG path an anti-aliased one. drawPage resets colour,
   * typeface and alignment at the start of each page.
   */
  Paint paint;
  /**
   * Holds every page stacked vertically until writeReportFile compresses it to JPEG.
   */
  Bitmap newBitmap = null;
  OutputStream os;
  /**
   * Stays open after CreatePdf. It is closed either after writeTo in writeReportFile or by NO in
   * ConfirmOverwriteDialog.
   */
  PdfDocument document;
  /**
   * Set to 44 only when the device runs KITKAT or later; onPostExecute compares it against 44 to
   * allow the PDF path.
   */
  int APIVersion = 0;
  String PreferredExportFormat;
  /**
   * Each list gets exactly two entries from onCreate, empty strings included, so sendByEmail
   * builds two TO and two CC addresses.
   */
  ArrayList<String> listMailAddressTO = new ArrayList<String>();
  ArrayList<String> listMailAddressCC = new ArrayList<String>();
  /**
   * Passed to startActivityForResult so onActivityResult can tell the viewer's return (1) from the
   * mail app's return (2).
   */
  int PdfRequestCode = 1, EmailRequestCode = 2;

  /**
   * Landscape pages of 860 x 712. Each page repeats the heading and the column titles and holds
   * up to rowsPerPage rows; the signature footer goes on the last page.
   */
  int reportWidth = 860, reportHeight = 712;
  /**
   * For example, 3 tanks with two grades give 3 + 2 + 1 = 6 rows, which fit on one page; 30 rows
   * need two.
   */
  static int rowsPerPage = 28;
  /**
   * dataStartY is the baseline of the first data row. The column titles sit two frame heights
   * above it, at 140, with their units line at 152.
   */
  float leftX = 20, topY = 30, heightOfFrame = 15, dataStartY = 170;
  /**
   * The blank second title is replaced in drawPage by the first tank's ullInnage value, so it
   * reads as whichever of ullage or innage that tank uses.
   */
  String[] columnNames = { "Tank", "", "Temp", "Density", "GOV", "Water", "Nett GOV", "VCF", "GSV", "MT Vac",
      "MT Air", "LT", "Bbls", "Gallons", "Grade" };
  /**
   * Fifteen widths, one per columnNames entry and per report cell. They sum to 803, so the table
   * spans x = 20 to 823 on the 860-wide page.
   */
  float[] columnWidths = { 30, 50, 40, 45, 62, 45, 62, 45, 62, 58, 58, 58, 58, 70, 60 };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without extras, ShipName stays "" and exportToCSVOnly stays false.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      ShipName = extras.getString("ShipName");
      exportToCSVOnly = extras.getBoolean("exporttocsvonly");
    }
    setTitle("Preparing report");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // Anything other than "Pdf" leads to the JPEG path in onPostExecute.
    PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");
    // The same precision preferences, and defaults, as TankDetailsClass.
    VCFPrecision = prefs.getString("vcfPrecision", "4");
    GSVPrecision = prefs.getString("gsvPrecision", "3");
    MTonsPrecision = prefs.getString("mtonsPrecision", "3");
    LTonsPrecision = prefs.getString("ltonsPrecision", "2");
    BblsPrecision = prefs.getString("bblsPrecision", "0");
    // A static field, so it is reset on every launch. It is also read by ExportUllageReportData
    // and ImportUllageReport through the class.
    isMetric = prefs.getString("useMetricSystem", "1").equals("1");
    keepOriginalUllages = prefs.getBoolean("OriginalUllages", true);
    densUnitforReport = prefs.getString("densUnitforReport", "kgM3");

    // The order matters: mail1 and mail2 become the TO addresses, and mail3 and mail4 the CC
    // addresses, in sendByEmail.
    listMailAddressTO.add(prefs.getString("mail1", ""));
    listMailAddressTO.add(prefs.getString("mail2", ""));
    listMailAddressCC.add(prefs.getString("mail3", ""));
    listMailAddressCC.add(prefs.getString("mail4", ""));

    txtDisclaimer = prefs.getString("disclaimer", "");
    // The report itself has a fixed landscape page size; this only fixes the activity's screen
    // orientation while the dialogs are shown.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    progressBar = new ProgressDialog(this);
    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressBar.setMessage("Creating report...");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      APIVersion = 44;
    }
    // Opened on the UI thread before the task starts, so the handle is ready when doInBackground
    // queries it.
    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
    // The rest of the work continues in CreateReportTask.onPostExecute once extractReportValues
    // has finished.
    new CreateReportTask().execute();
  }
// ================================================================================================
  @Override
  public void finish() {
    // Guards against a second close, since finish can be reached from several dialog paths.
    if (database != null && database.isOpen()) database.close();
    super.finish();
  }
// ================================================================================================
  /**
   * Fills the static lists and reportRows from the ship's table. Each tank goes through
   * calculateChemicalsMetric, calculateAllValuesMetric or calculateAllValuesImperial exactly as in
   * TankDetailsClass, and the results get the same precisions, so every number equals the one
   * TankDetailsClass shows for that tank. A table without rows sets ErrorOnExtractData.
   */
  private void extractReportValues() {
    // The lists are static and outlive the activity, so without this clear a second report would
    // append its tanks to the previous ship's.
    listTankName.clear(); listUllInn.clear(); listUllage.clear(); listDistUnit.clear();
    listTemp.clear(); listTempUnit.clear(); listDens.clear(); listDensUnit.clear();
    listTempOfDens.clear(); listAlfa.clear(); listAlfaUnit.clear(); listGOV.clear();
    listVolUnit.clear(); listWaterDip.clear(); listNetObsVol.clear(); listVCF.clear();
    listGSV.clear(); listMTV.clear(); listMTA.clear(); listLT.clear();
    listBBLS.clear(); listGAL.clear(); listGradeName.clear(); listCargoType.clear();
    reportRows.clear();

    // A single ContentValues is reused for every row. All rows share the table's columns, so each
    // cursorRowToContentValues call overwrites every key.
    ContentValues row = new ContentValues();
    try {
      // ShipName is the table name itself. A missing table throws into the catch below, leaving
      // the lists empty so that ErrorOnExtractData is set.
      Cursor cursor = database.rawQuery("select * from " + ShipName, null);
      while (cursor.moveToNext()) {
        DatabaseUtils.cursorRowToContentValues(cursor, row);
        Form35Class f35 = new Form35Class();
        f35.CargoType = value(row, "cargoType");
        f35.gRADE = value(row, "gRADE");
        f35.tankNo = value(row, "tankNo");
        f35.tankUllage = value(row, "tankUllage");
        f35.tkTemp1 = value(row, "tkTemp1");
        f35.tkTemp2 = value(row, "tkTemp2");
        f35.tkTemp3 = value(row, "tkTemp3");
        // avTemp starts empty; the report's temperature column is filled separately by
        // calculateAvTemp from the three readings.
        f35.avTemp = "";
        f35.gOV = value(row, "gOV");
        f35.dEnsity = value(row, "dEnsity");
        f35.tempOfDensity = value(row, "tempForDens");
        f35.densUnit = value(row, "densUnit");
        f35.volUnit = value(row, "volUnit");
        f35.distUnit = value(row, "distUnit");
        f35.tempUnit = value(row, "tempUnit");
        f35.alphaUnit = value(row, "alphaUnit");
        f35.waterDip = value(row, "waterDip");
        f35.fixedAlpha = value(row, "aLpha");
        f35.ullInnage = value(row, "ullInnage");
        // The tank setup is taken from the first row only: tankConfig for UTX tables,
        // numberOfTanks for the rest.
        if (listTankName.size() == 0) {
          tankConfig = ShipName.endsWith("UTX") ? value(row, "tankConfig") : value(row, "numberOfTanks");
        }

        // Chemicals use calculateChemicalsMetric whatever isMetric says; other cargoes follow the
        // metric or imperial setting.
        boolean chemicals = f35.CargoType.equals("Chemicals");
        Form35Class forMain;
        if (chemicals) forMain = QuantityCalculations.calculateChemicalsMetric(this, f35);
        else if (isMetric) forMain = QuantityCalculations.calculateAllValuesMetric(getBaseContext(), f35, true);
        else forMain = QuantityCalculations.calculateAllValuesImperial(getBaseContext(), f35, true);

        listTankName.add(f35.tankNo);
        listUllInn.add(f35.ullInnage);
        listUllage.add(f35.tankUllage);
        listDistUnit.add(f35.distUnit);
        // The temperature column holds the average of the three tank temperature readings, not any
        // single one.
        listTemp.add(QuantityCalculations.calculateAvTemp(f35.tkTemp1, f35.tkTemp2, f35.tkTemp3));
        listTempUnit.add(f35.tempUnit);
        listDens.add(f35.dEnsity);
        listDensUnit.add(f35.densUnit);
        listTempOfDens.add(f35.tempOfDensity);
        listAlfa.add(f35.fixedAlpha);
        listAlfaUnit.add(f35.alphaUnit);
        listGOV.add(f35.gOV);
        listVolUnit.add(f35.volUnit);
        listWaterDip.add(f35.waterDip);
        // gOV comes back net of water: TankDetailsClass shows it in its GOV field, with the GSV
        // precision when metric and the barrels precision otherwise.
        listNetObsVol.add(number(isMetric ? GSVPrecision : BblsPrecision, forMain.gOV));
        listVCF.add(number(VCFPrecision, forMain.vCF));
        // Chemical tanks get "NA" for GSV. totalsRow cannot parse it, so those tanks add nothing
        // to the GSV total.
        listGSV.add(chemicals ? "NA" : number(GSVPrecision, forMain.gSV));
        listMTV.add(number(MTonsPrecision, forMain.mTVac));
        listMTA.add(number(MTonsPrecision, forMain.mTAir));
        listLT.add(number(LTonsPrecision, forMain.lTons));
        listBBLS.add(number(BblsPrecision, forMain.bBls));
        // Gallons are 42 x the barrels, at the barrels precision, as in TankDetailsClass.
        listGAL.add(forMain.bBls.equals("") ? "" : number(BblsPrecision, "" + 42 * Double.valueOf(forMain.bBls.replace(",", "."))));
        listGradeName.add(f35.gRADE);
        listCargoType.add(f35.CargoType);
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // With no tanks, reportRows stays empty, and onPostExecute aborts before anything is drawn or
    // exported.
    if (listTankName.size() == 0) {
      ErrorOnExtractData = true;
      return;
    }

    // Grades are kept in first-seen order. An empty grade name never gets a totals row of its own,
    // but its tanks still count in "All grades".
    ArrayList<String> grades = new ArrayList<String>();
    for (int i = 0; i < listTankName.size(); i++) {
      // Cell order: 0 tank, 1 ullage, 2 temp, 3 density, 4 GOV, 5 water, 6 nett GOV, 7 VCF, 8 GSV,
      // 9 MT vac, 10 MT air, 11 LT, 12 bbls, 13 gallons, 14 grade. Tank i sits at row i, which
      // totalsRow and drawPage rely on.
      reportRows.add(new String[] { listTankName.get(i), reportUllage(i), listTemp.get(i), reportDensity(i), listGOV.get(i),
          listWaterDip.get(i), listNetObsVol.get(i), listVCF.get(i), listGSV.get(i), listMTV.get(i), listMTA.get(i),
          listLT.get(i), listBBLS.get(i), listGAL.get(i), listGradeName.get(i) });
      if (!listGradeName.get(i).equals("") && !grades.contains(listGradeName.get(i))) grades.add(listGradeName.get(i));
    }
    // A totals row per grade when there is more than one, then the total of all tanks.
    if (grades.size() > 1) {
      for (String grade : grades) reportRows.add(totalsRow(grade, grade));
    }
    reportRows.add(totalsRow("All grades", null));
  }
// ================================================================================================
  private static String value(ContentValues row, String column) {
    // Missing columns and SQL NULLs both come back as "", so later equals() checks on these fields
    // never meet null.
    String s = row.getAsString(column);
    return s == null ? "" : s;
  }
// ================================================================================================
  /** A calculated result as a plain number at the given precision; "" stays "". */
  private static String number(String precision, String result) {
    // For example, precision "3" with "1234.5" gives "1234.500", and "12,5" gives "12.500". Text
    // that is not a number throws NumberFormatException to the caller.
    if (result == null || result.equals("")) return "";
    return String.format(Locale.US, "%." + precision + "f", Double.valueOf(result.replace(",", ".")));
  }
// ================================================================================================
  /**
   * The ullage as entered, or, when the report setting "keep original ullage units" is off,
   * converted to metres (metric) or feet,inches (imperial).
   */
  private String reportUllage(int i) {
    String ullage = listUllage.get(i);
    // An empty ullage, or the keep-original setting, returns the entry untouched whatever its
    // unit.
    if (keepOriginalUllages || ullage.equals("")) return ullage;
    // Only the Ft,in-to-metres and metres-to-Ft,in cases convert; any other unit falls through to
    // the unchanged value.
    if (isMetric && listDistUnit.get(i).equals("Ft,in")) return QuantityCalculations.changeFeetToMtrs(ullage);
    if (!isMetric && listDistUnit.get(i).equals("Mtrs")) return QuantityCalculations.changeMtrsToFeet(ullage);
    return ullage;
  }
// ================================================================================================
  /**
   * A d15 density in the report unit: kg/m3 (one decimal) or kg/L (four decimals). The entry is
   * first brought to kg/m3 by the rule of QuantityCalculations (over 6500 x 0.1, under 2 x 1000).
   * API and other entries are shown as entered.
   */
  private String reportDensity(int i) {
    String dens = listDens.get(i);
    // Only d15 entries are rescaled; for example an API entry passes through as typed.
    if (!listDensUnit.get(i).equals("d15") || dens.equals("")) return dens;
    try {
      double d = Double.valueOf(dens.replace(",", "."));
      // For example, 8550 and 0.8550 both become 855.0, which prints as "855.0" or, for kg/L,
      // "0.8550". Values from 2 to 6500 are taken as kg/m3 as they stand.
      if (d > 6500) d = d * 0.1;
      else if (d < 2) d = d * 1000;
      if (densUnitforReport.equals("kgLtr")) return String.format(Locale.US, "%1.4f", d / 1000);
      return String.format(Locale.US, "%1.1f", d);
    } catch (Exception e) {
      // An entry that does not parse is shown as typed, not dropped.
      return dens;
    }
  }
// ================================================================================================
  /**
   * Sums nett GOV, GSV, MT, LT, barrels and gallons over the tanks of one grade (null: all). The
   * row reads "Total" in the tank column and the label in the grade column.
   */
  private String[] totalsRow(String label, String grade) {
    // Sized to the 15 cells so each sum lines up with its column index; columns not listed below
    // stay 0 and are left blank.
    double[] sums = new double[15];
    // Summed columns: nett GOV, GSV, MT vac, MT air, LT, bbls and gallons. VCF, GOV and water are
    // not added.
    int[] columns = { 6, 8, 9, 10, 11, 12, 13 };
    for (int i = 0; i < listTankName.size(); i++) {
      if (grade != null && !listGradeName.get(i).equals(grade)) continue;
      for (int c : columns) {
        try {
          // Reads the already rounded tank cells, so each total is the sum of the printed figures.
          // For example, GSV cells "100.123", "NA" and "50.000" give 150.123.
          sums[c] = sums[c] + Double.valueOf(reportRows.get(i)[c]);
        } catch (Exception e) {
          // "" and "NA" add nothing
        }
      }
    }
    String[] totals = new String[15];
    java.util.Arrays.fill(totals, "");
    totals[0] = "Total";
    totals[14] = label;
    // A column with nothing to add still prints zero, since "" + 0.0 is "0.0", which number()
    // formats as, for example, "0.000".
    totals[6] = number(isMetric ? GSVPrecision : BblsPrecision, "" + sums[6]);
    totals[8] = number(GSVPrecision, "" + sums[8]);
    totals[9] = number(MTonsPrecision, "" + sums[9]);
    totals[10] = number(MTonsPrecision, "" + sums[10]);
    totals[11] = number(LTonsPrecision, "" + sums[11]);
    totals[12] = number(BblsPrecision, "" + sums[12]);
    totals[13] = number(BblsPrecision, "" + sums[13]);
    return totals;
  }
// ================================================================================================
  private int numberOfPages() {
    // Integer ceiling division: 28 rows give (28 + 27) / 28 = 1 page, and 30 rows give 57 / 28 = 2
    // pages.
    return (reportRows.size() + rowsPerPage - 1) / rowsPerPage;
  }
// ================================================================================================
  private void CreateImageFile() {
    // All pages go one below the other into one bitmap.
    pdfFileName = "UllRpt-" + ShipName + ".jpg";
    try {
      // For example, 2 pages make an 860 x 1424 ARGB_8888 bitmap, about 4.9 MB in memory.
      newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * numberOfPages(), Bitmap.Config.ARGB_8888);
      // Pages are drawn on a white background; a new bitmap is transparent, which JPEG encoding
      // would not preserve.
      newBitmap.eraseColor(Color.WHITE);
      canvas = new Canvas(newBitmap);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      for (int p = 0; p < numberOfPages(); p++) {
        // Each page is drawn in its own 0..712 coordinates; translate moves it down by p page
        // heights, and restore undoes the shift before the next page.
        canvas.save();
        canvas.translate(0, p * reportHeight);
        drawPage(p);
        canvas.restore();
      }
      // The JPEG goes to a saved_images folder under the external storage root, created if needed.
      String root = Environment.getExternalStorageDirectory().toString();
      File myDir = new File(root + "/saved_images");
      myDir.mkdirs();
      imageFile = new File(myDir, pdfFileName);
      if (imageFile.exists()) // check if file exists, if yes prompt to confirm overwrite
        ConfirmOverwriteDialog();
      else
        writeReportFile();
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while drawing or choosing the file ends here with a toast, and no prompt
      // follows.
      Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private void CreatePdf() {
    pdfFileName = "UllRpt-" + ShipName + ".pdf";
    // Each page's size comes from its PageInfo below (860 x 712), not from the media size set
    // here.
    PrintAttributes printAttrs = new PrintAttributes.Builder()
    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
    .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
    .build();

    document = new PrintedPdfDocument(this, printAttrs);
    paint = new Paint();
    for (int p = 0; p < numberOfPages(); p++) {
      // PDF page numbers start at 1, while drawPage takes the 0-based index.
      PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(reportWidth, reportHeight, p + 1).create();
      PdfDocument.Page page = document.startPage(pageInfo);
      // Each page's canvas is valid only until finishPage, so the field is replaced for every page
      // before drawPage runs.
      canvas = page.getCanvas();
      drawPage(p);
      document.finishPage(page);
    }
    // The PDF goes to the external storage root, the same folder as the CSV.
    pathName = Environment.getExternalStorageDirectory().getPath();
    TxferRptfile = new File(pathName, pdfFileName);
    if (TxferRptfile.exists()) { // check if file exists, if yes prompt to confirm overwrite
      ConfirmOverwriteDialog();
    } else {
      writeReportFile();
    }
  }
// ================================================================================================
  /**
   * Writes the finished PDF document or the bitmap as a JPEG, then opens it in a viewer for
   * PdfRequestCode, so onActivityResult offers e-mail when the viewer returns.
   */
  private void writeReportFile() {
    try {
      File file;
      String mimeType;
      if (drawingImage) {
        file = imageFile;
        mimeType = "image/jpeg";
        // The stream is closed in finally even if compress throws; the IOException then reaches
        // the outer catch as a toast.
        FileOutputStream out = new FileOutputStream(imageFile);
        try {
          newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.flush();
        } finally {
          out.close();
        }
        Toast.makeText(this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_SHORT).show();
      } else {
        file = TxferRptfile;
        mimeType = "application/pdf";
        os = new FileOutputStream(TxferRptfile);
        try {
          // The document is closed right after writeTo, whether or not it succeeds.
          document.writeTo(os);
        } finally {
          document.close();
          os.close();
        }
        Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
      }
      // The viewer only opens if the write left a file behind.
      if (file.exists()) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          Uri path = Uri.fromFile(file);
          intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(path, mimeType);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
          Uri contentUri = FileProvider.getUriForFile(UllageReportPdf.this, "com.velviria.cargosurveyortools.provider", file);
          intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(contentUri, mimeType);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
          // The viewer's return comes back through onActivityResult with PdfRequestCode and starts
          // the e-mail prompt.
          startActivityForResult(intent, PdfRequestCode);
        } catch (android.content.ActivityNotFoundException ex) {
          Toast.makeText(this, "No Application Available to View Report", Toast.LENGTH_SHORT).show();
        }
      }
    } catch (IOException e) {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private void ConfirmOverwriteDialog() {
    // OK overwrites the PDF or JPEG already drawn. NO keeps the existing file and moves on to the
    // CSV prompt.
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        writeReportFile();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true; // the dialog closes only through its buttons
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Closes the PDF that will not be written. On the JPEG path the document is normally still
        // null, so the check skips it.
        if (document != null) document.close();
        ConfirmExportData(UllageReportPdf.this);
      }
    }).create().show();
  }
// ================================================================================================
  private void ConfirmSendByEmail() {
    // OK sends the report to mail1/mail2 with mail3/mail4 in copy and then goes back; NO moves on
    // to the CSV export prompt.
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Do you want to send report by email?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The attachment is whichever file the renderer produced, as chosen by drawingImage.
        File file = drawingImage ? imageFile : TxferRptfile;
        if (file != null && file.exists()) {
          // forResult is true, so the mail app's return reaches onActivityResult with
          // EmailRequestCode, which finishes the activity.
          sendByEmail(file, drawingImage ? "Ullage Report (Jpg)" : "Ullage Report (Pdf)", "Ullage Report", true);
        }
        dialog.dismiss();
        UllageReportPdf.this.onBackPressed();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true; // the dialog closes only through its buttons
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ConfirmExportData(UllageReportPdf.this);
      }
    }).create().show();
  }
// ================================================================================================
  private void sendByEmail(File file, String subject, String text, boolean forResult) {
    try {
      // Each list has two entries, so both arrays come out with exactly two elements, empty
      // strings included.
      String toAddresses[] = listMailAddressTO.toArray(new String[2]);
      String ccAddresses[] = listMailAddressCC.toArray(new String[2]);
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
      // SENDTO with a bare mailto: Uri limits the choice to mail apps; the attachment travels in
      // EXTRA_STREAM.
      emailIntent.setData(Uri.parse("mailto:"));
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddresses);
      emailIntent.putExtra(Intent.EXTRA_CC, ccAddresses);
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
      Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file)
          : FileProvider.getUriForFile(UllageReportPdf.this, "com.velviria.cargosurveyortools.provider", file);
      emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
      // The Uri is also put in ClipData so that the read grant flag covers it for the receiving
      // app.
      emailIntent.setClipData(ClipData.newRawUri("", path));
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // With no app able to handle the intent, nothing is started and no message appears; the
      // toast below covers only exceptions.
      if (emailIntent.resolveActivity(getPackageManager()) != null) { // check if there is an application to send mail
        if (forResult) startActivityForResult(emailIntent, EmailRequestCode);
        else startActivity(emailIntent);
      }
    } catch (Exception e) {
      Toast.makeText(this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  public void ConfirmExportData(final Context myContext) {
    // Takes its Context as a parameter; every call here passes the activity itself.
    final FrameLayout frameView = new FrameLayout(myContext);
    new AlertDialog.Builder(myContext).setView(frameView).setTitle("Do you want to export data to a csv file?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // OK goes on to the file check, which may ask again before overwriting.
        exportDataTOCSV();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true; // the dialog closes only through its buttons
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // NO ends the chain here without writing a CSV.
        onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  /**
   * Writes UllRpt-<table>.csv in the external storage root, the name ImportUllageReport reads the
   * table name from, asking first when it exists.
   */
  public void exportDataTOCSV() {
    csvActFileName = "UllRpt-" + ShipName + ".csv";
    File file = new File(Environment.getExternalStorageDirectory().getPath(), csvActFileName);
    if (file.exists()) // check if file exists, if yes prompt to confirm overwrite
      ConfirmOverwriteCSV();
    else
      writeCSV();
  }
// ================================================================================================
  private void writeCSV() {
    // Rebuilt from csvActFileName, so it points to the same path exportDataTOCSV checked, for the
    // toast and the attachment.
    File file = new File(Environment.getExternalStorageDirectory().getPath(), csvActFileName);
    try {
      // exportData takes the file name and tankConfig and writes the static lists. true leads to
      // the e-mail prompt; false or an exception shows a toast and goes back.
      if (ExportUllageReportData.exportData(csvActFileName, tankConfig)) {
        Toast.makeText(this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show();
        ConfirmSendCSVByEmail(file); // Prompt to send email
        return;
      }
      Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
    // Reached only when the export fails or throws; the success path returns earlier.
    onBackPressed();
  }
// ================================================================================================
  public void ConfirmOverwriteCSV() {
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        writeCSV();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true; // the dialog closes only through its buttons
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // NO keeps the old CSV and leaves without exporting.
        onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  public void ConfirmSendCSVByEmail(final File filename) {
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Do you want to send exported file by email?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (filename.exists()) {
          // Started without a result, so no onActivityResult follows; onBackPressed below ends the
          // activity.
          sendByEmail(filename, "Exported Ullage report (CSV file)", "CSV file", false);
        }
        dialog.dismiss();
        onBackPressed();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true; // the dialog closes only through its buttons
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The viewer returning offers e-mail; the mail app returning ends the report.
    if (requestCode == PdfRequestCode) {
      // With no file on disk nothing more happens and the activity stays open. Any request code
      // other than PdfRequestCode finishes it.
      File file = drawingImage ? imageFile : TxferRptfile;
      if (file != null && file.exists()) ConfirmSendByEmail();
    } else
      finish();
  }
// ================================================================================================
  /**
   * Draws page p: heading, column titles, its rows, and on the last page the signature footer.
   */
  private void drawPage(int p) {
    // Preferences are read again on every page. txtCompany, txtSurveyor and txtMaster are stored
    // in fields because drawSignatureFooter reads them afterwards.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    txtCompany = prefs.getString("companyhdr", "");
    txtSurveyor = prefs.getString("surveyorname", "");
    txtMaster = prefs.getString("mastername", "");
    // The previous page ends with bold or 9-point text and possibly right alignment, so the paint
    // is reset here.
    paint.setColor(Color.BLACK);
    paint.setTypeface(Typeface.DEFAULT);
    paint.setTextAlign(Paint.Align.LEFT);

    // An empty path skips the logo, and decodeFile returns null for an unreadable file, which also
    // skips it.
    String imgPath = prefs.getString("logoview", "");
    if (!imgPath.equals("")) {
      Bitmap logo = BitmapFactory.decodeFile(imgPath);
      if (logo != null) {
        // The logo is scaled to 100 x 100, given rounded corners, and drawn in the 100 x 100 box
        // at (20, 30).
        logo = ReportSettings.getRoundedCornerBitmap(Bitmap.createScaledBitmap(logo, 100, 100, true));
        canvas.drawBitmap(logo, null, new Rect((int) leftX, (int) topY, (int) leftX + 100, (int) topY + 100), null);
      }
    }
    // Heading text starts to the right of the logo box: x = 140, first baseline y = 42.
    float x = leftX + 120, y = topY + 12;
    paint.setTextSize(14);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    canvas.drawText(txtCompany, x, y, paint);
    // The title sits 320 units right of the company name, at x = 460, filled from the B4After and
    // LoadDischarge preferences.
    canvas.drawText("Ullage Report - " + prefs.getString("B4After", "Before") + " " + prefs.getString("LoadDischarge", "Loading"), x + 320, y, paint);
    paint.setTypeface(Typeface.DEFAULT);
    paint.setTextSize(11);
    // A 3 x 3 grid drawn at x = 140, 370 and 600 on baselines 62, 82 and 102.
    String[][] heading = {
        { "Ship: " + prefs.getString("shipname", ""), "Port: " + prefs.getString("portname", ""), "Date: " + prefs.getString("date", "") },
        { "Cargo: " + prefs.getString("cargoname", ""), "Surveyor: " + txtSurveyor, "Mother/daughter vessel: " + prefs.getString("mothervessel", "") },
        { "Drafts  Fwd: " + prefs.getString("draftfwd", "") + "  Aft: " + prefs.getString("draftaft", ""),
          "Port: " + prefs.getString("draftport", "") + "  Stbd: " + prefs.getString("draftstbd", ""),
          "Ship file: " + ShipName.substring(0, ShipName.length() - 3) + "   Page " + (p + 1) + " of " + numberOfPages() } };
    // Each heading line is one frame height plus 5 below the previous one, i.e. 20 units.
    for (int i = 0; i < heading.length; i++) {
      y = y + heightOfFrame + 5;
      for (int j = 0; j < 3; j++) canvas.drawText(heading[i][j], x + j * 230, y, paint);
    }
    // One rule above the heading at y = 28 and one below it at y + 8 = 110, both ending at the
    // table's right edge, x = 823.
    canvas.drawLine(x - 5, topY - 2, leftX + sum(columnWidths), topY - 2, paint);
    canvas.drawLine(x - 5, y + 8, leftX + sum(columnWidths), y + 8, paint);

    // Column titles with their units on a second line, taken from the first tank as in the CSV.
    paint.setTextSize(9);
    // Units are taken from the first tank. It always exists here, because an empty table stops in
    // onPostExecute before drawing. The nett GOV column shows M3 or Bbls and GSV shows 15°C or
    // 60°F, following isMetric.
    String[] units = { "", keepOriginalUllages ? listDistUnit.get(0) : (isMetric ? "Mtrs" : "Ft,in"), listTempUnit.get(0),
        listDensUnit.get(0).equals("d15") ? (densUnitforReport.equals("kgLtr") ? "kg/L" : "kg/m\u00B3") : listDensUnit.get(0),
        listVolUnit.get(0), listVolUnit.get(0), isMetric ? "M\u00B3" : "Bbls", "", isMetric ? "15\u00B0C" : "60\u00B0F",
        "", "", "", "60\u00B0F", "60\u00B0F", "" };
    columnNames[1] = listUllInn.get(0);
    // titleY = 170 - 2 x 15 = 140, so the titles sit on 140 and their units on 152.
    float colX = leftX, titleY = dataStartY - 2 * heightOfFrame;
    canvas.drawLine(leftX - 2, titleY - heightOfFrame + 2, colX + sum(columnWidths), titleY - heightOfFrame + 2, paint);
    for (int c = 0; c < columnNames.length; c++) {
      canvas.drawText(columnNames[c], colX + 2, titleY, paint);
      canvas.drawText(units[c], colX + 2, titleY + heightOfFrame - 3, paint);
      colX = colX + columnWidths[c];
    }

    // One row per tank, numbers right-aligned in their column; totals rows in bold.
    int first = p * rowsPerPage, last = Math.min(reportRows.size(), first + rowsPerPage);
    float rowY = dataStartY;
    for (int r = first; r < last; r++) {
      String[] cells = reportRows.get(r);
      // Rows past the tank count are the totals rows appended by extractReportValues.
      boolean totals = r >= listTankName.size();
      paint.setTypeface(totals ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
      // A rule 12 units above each baseline separates the rows; the title block's own rule is at
      // 127.
      canvas.drawLine(leftX - 2, rowY - heightOfFrame + 3, leftX + sum(columnWidths), rowY - heightOfFrame + 3, paint);
      colX = leftX;
      for (int c = 0; c < cells.length; c++) {
        // The tank and grade columns are text and left-aligned; the other cells are right-aligned
        // 3 units inside their column's right edge.
        if (c == 0 || c == 14) {
          paint.setTextAlign(Paint.Align.LEFT);
          canvas.drawText(cells[c], colX + 2, rowY, paint);
        } else {
          paint.setTextAlign(Paint.Align.RIGHT);
          canvas.drawText(grouped(cells[c]), colX + columnWidths[c] - 3, rowY, paint);
        }
        colX = colX + columnWidths[c];
      }
      // Alignment goes back to LEFT so the next row and the footer start left-aligned.
      paint.setTextAlign(Paint.Align.LEFT);
      rowY = rowY + heightOfFrame;
    }
    paint.setTypeface(Typeface.DEFAULT);
    // Closes the table under the last row drawn on this page.
    canvas.drawLine(leftX - 2, rowY - heightOfFrame + 3, leftX + sum(columnWidths), rowY - heightOfFrame + 3, paint);
    colX = leftX - 2;
    // Runs one more time than there are columns, giving 16 vertical lines for 15 columns, the last
    // on the right edge.
    for (int c = 0; c <= columnWidths.length; c++) { // vertical lines
      canvas.drawLine(colX, titleY - heightOfFrame + 2, colX, rowY - heightOfFrame + 3, paint);
      if (c < columnWidths.length) colX = colX + columnWidths[c];
    }

    // The footer starts at y = 622. A full page's last baseline is 170 + 27 x 15 = 575, so the
    // table ends above it.
    if (p == numberOfPages() - 1) drawSignatureFooter(reportHeight - 90);
  }
// ================================================================================================
  private static float sum(float[] widths) {
    float s = 0;
    for (float w : widths) s = s + w;
    return s;
  }
// ================================================================================================
  /** A plain number with grouping, as TankDetailsClass shows it ("1234.500" gives "1,234.500"). */
  private static String grouped(String cell) {
    try {
      // The decimal count is taken from the cell, so the precision survives: "1234.500" has 3
      // decimals and prints "1,234.500".
      int decimals = cell.contains(".") ? cell.length() - cell.indexOf('.') - 1 : 0;
      // Without a Locale argument, String.format uses the device's default locale for the grouping
      // and decimal marks.
      return String.format("%,." + decimals + "f", Double.valueOf(cell));
    } catch (Exception e) {
      // Cells that do not parse, such as "", "NA", names or comma-written ullages, are drawn as
      // they are.
      return cell;
    }
  }
// ================================================================================================
  private void drawSignatureFooter(float sty) {
    paint.setTextSize(11);
    // An empty company header prints "Company" over the surveyor's signature block.
    String companyName = txtCompany.length() == 0 ? "Company" : txtCompany;
    canvas.drawText("Master / Chief Officer", leftX, sty, paint);
    canvas.drawText("Name      :..............................", leftX, sty + heightOfFrame * 1.5f, paint);
    // Names are drawn slightly above the dotted line (1.3 against 1.5 frame heights) so they sit
    // on it, offset 60 units past "Name".
    canvas.drawText(txtMaster, leftX + 60, sty + heightOfFrame * 1.3f, paint);
    canvas.drawText("Signature :..............................", leftX, sty + heightOfFrame * 3, paint);
    // The second signature block starts 350 units right, at x = 370.
    canvas.drawText(companyName, leftX + 350, sty, paint);
    canvas.drawText("Name      :..............................", leftX + 350, sty + heightOfFrame * 1.5f, paint);
    canvas.drawText(txtSurveyor, leftX + 410, sty + heightOfFrame * 1.3f, paint);
    canvas.drawText("Signature :..............................", leftX + 350, sty + heightOfFrame * 3, paint);

    // The disclaimer is wrapped word by word at the page's right margin.
    paint.setTextSize(9);
    // The disclaimer starts 4.5 frame heights (67.5 units) below the footer top.
    float x = leftX, y = sty + heightOfFrame * 4.5f;
    for (String word : txtDisclaimer.split(" ")) {
      float w = paint.measureText(word + " ");
      if (x + w > reportWidth - leftX) {
        x = leftX;
        y = y + 11;
      }
      canvas.drawText(word + " ", x, y, paint);
      x = x + w;
    }
  }
// ================================================================ to create report in background
  private class CreateReportTask extends AsyncTask<Void, Void, Void> {
    protected void onPreExecute() {
      // Runs on the UI thread before doInBackground, so the spinner shows while the table is read.
      progressBar.show();
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Only data extraction runs on the worker thread; all drawing, file writing and dialogs
      // happen later on the UI thread.
      extractReportValues();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // The spinner is dismissed before any dialog or toast below, on every path.
      progressBar.dismiss();
      if (ErrorOnExtractData) {
        Toast.makeText(UllageReportPdf.this, "Insufficient data to create report, aborting", Toast.LENGTH_LONG).show();
        // Nothing has been drawn or written at this point, so the activity just closes.
        finish();
      } else if (exportToCSVOnly) {
        // The CSV-only path skips drawing and goes straight to the file check and overwrite
        // prompt.
        exportDataTOCSV();
      } else if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf")) {
        // PDF output needs API 19 and the "Pdf" preference; otherwise a JPEG is produced.
        drawingImage = false;
        CreatePdf();
      } else {
        // Reached when the device is older than KITKAT or the preference is not "Pdf"; the later
        // steps then use imageFile.
        drawingImage = true;
        CreateImageFile();
      }
    }
  }

}
