/*
 * Turns the voyage records stored under one table name into a one-page VEF report, drawn into
 * either a PDF page or a JPEG bitmap, then leads the user through viewing, emailing and CSV
 * export. onCreate reads the preferences, opens the database and starts a background task that
 * runs extractReportValues, which turns up to 20 voyages into a flat list of 13 strings each,
 * holding nett TCV, ratio to outturn and qualification flags. Back on the UI thread, CreatePdf or
 * CreateImageFile sets up the shared canvas and paint and calls drawPage. drawPage draws the logo
 * box first, because that box sets the y offsets used by the grid, the header and the rows. Saving
 * opens a viewer with PdfRequestCode, and its result starts a chain of dialogs: email the report,
 * then export CSV, then email the CSV.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
 * All report state lives in fields shared by the background extraction and the UI-thread drawing.
 * Each step reads fields that an earlier step set, so the call order in CreateReportTask and
 * drawPage matters.
 */
public class VEFReportPdf extends Activity {
  /**
   * Opened in onCreate before the background task starts, and closed in onDestroy.
   */
  SQLiteDatabase database;
  String dbName = "Ships.db";
  /**
   * Taken from the launching intent's "tableName" extra and passed to every ShipDataInterface
   * read. It also names the outputs, e.g. "VEFRpt-" + name + ".pdf". It stays "" when the intent
   * carries no extras.
   */
  String vefReportName = "";
  /**
   * Header values for the "Last" record, filled by drawPage. They are static, so they can be read
   * without an instance of this activity.
   */
  public static String shipNameVEF, cargoNameVEF, portNameVEF, dateVEF, vefUnitVEF, isLoadingOPSVEF;
  /**
   * Raw record list, 14 entries per record. It is replaced by extractReportValues and again by
   * drawPage and drawHeaderForVEFReport, so its shape depends on which of them ran last.
   */
  ArrayList<String> vefData = new ArrayList<String>();
  /**
   * Built by extractReportValues with 13 entries per voyage: voyage number, cargo, port, date,
   * ship TCV, OBQ, outturn, ratio, nett TCV, gross error flag, ratio flag, qualifying ship TCV and
   * qualifying shore TCV.
   */
  ArrayList<String> vefDataV = new ArrayList<String>();
  /**
   * The list drawPage reads its rows from. PrepareReportData assigns it from extractReportValues.
   */
  ArrayList<String> reportValues = new ArrayList<String>();
  /**
   * Row labels copied from seqnumberNames in onCreate. Its size, 20, sets how many voyages the
   * second pass of extractReportValues reads.
   */
  public static ArrayList<String> seqNames = new ArrayList<String>();
  /**
   * This list and the six below it hold one raw field per voyage. extractReportValues clears and
   * refills them, and as public statics they stay readable by other classes after this activity is
   * gone.
   */
  public static ArrayList<String> listvoyageNumber = new ArrayList<String>();
  public static ArrayList<String> listcargoName = new ArrayList<String>();
  public static ArrayList<String> listterminalPort = new ArrayList<String>();
  public static ArrayList<String> listvoyageDate = new ArrayList<String>();
  public static ArrayList<String> listvesselTCV = new ArrayList<String>();
  public static ArrayList<String> listobqROB = new ArrayList<String>();
  public static ArrayList<String> listoutturnOrBLTCV = new ArrayList<String>();
  
  /**
   * Built in onCreate from the precision preferences. A precision of "3" gives "%,.3f", a grouped
   * number with three decimals.
   */
  private static String GSVformatString, BblsformatString;
  String csvActFileName;
  File TxferRptfile;
  private String txtCompany, txtDisclaimer, txtSurveyor, txtMaster;

  /**
   * Chooses between the JPEG and PDF branches in drawText and drawLongText, and picks the email
   * subject. onPostExecute sets it before any drawing starts.
   */
  boolean drawingImage = false;
  /**
   * Polled by doInBackground. It is set true both on normal completion and when the first record
   * lacks required data.
   */
  boolean ReportCreationCompleted = false;
  String GSVPrecision, MTonsPrecision, bblsPrecision, VCFPrecision;
  
  ProgressDialog progressBar;

  /**
   * Bottom y of the logo box area, set by drawBoxForLogo. drawLinesForVEFReport derives dataStartY
   * from it, so the box must be drawn before the grid.
   */
  static float  stEndYVEF  = 0;
  /**
   * Right edge x of the report grid: the right vertical line and the end of every horizontal line.
   */
  static float stEndPointVEF = 845;
  Canvas canvas;
  Paint paint;
  private int currentFontSize = 12;
  /**
   * Each st* width is added to a running x to reach the next column start. With leftX 20 the
   * header places "Date" at 20+37+40+80+75 = 252. stEndPoint, 600, is the right edge of the logo
   * box.
   */
  float stEndPoint = 600, leftX = 20, topY = 30, stVoyageNo = 37, stCargoDescr = 40, stPortName = 80, stDateOfPort = 75, 
      stShipTCV = 60, stOBQ = 60, stNettTCV = 60, stShoreTCV = 60, stVLR = 60, stGrossError = 60, stExceedPoint3 = 50, 
      stQualShip = 40, stQualShore = 70; 
  /**
   * heightOfFrame is the row pitch, which drawPage sets to 15. drawLinesForVEFReport sets
   * dataStartY, and the rows, header and totals are all placed relative to it.
   */
  float dataStartY, heightOfFrame;
  float lowestY;
  /**
   * Twenty row labels. The length of this array bounds both passes of extractReportValues and the
   * label loop in drawHeaderForVEFReport.
   */
  String[] seqnumberNames = { "Last", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th",
      "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th" };
  String pathName, pdfFileName;
  File imageFile;
  /**
   * drawText wraps text that would pass reportWidth - 2. The PDF path keeps 792, while
   * CreateImageFile sets 860 to match its bitmap.
   */
  int reportHeight = 612, reportWidth = 792;
  /**
   * Stride of vefDataV and reportValues. Entry k of voyage j is at j * 13 + k.
   */
  static int numberOfEntriesPerVoy = 13;
  /**
   * Row count of the grid drawn by drawLinesForVEFReport, from the header down to the bottom of
   * the legend.
   */
  static int numberOfEntriesInVEFReport = 28;
  /**
   * The TO list gets mail1 and mail2, and the CC list gets mail3 and mail4. Preferences that were
   * never set add empty strings.
   */
  ArrayList<String> listMailAddressTO = new ArrayList<String>();
  ArrayList<String> listMailAddressCC = new ArrayList<String>();
  /**
   * onActivityResult treats PdfRequestCode as "viewer closed" for both the PDF and the JPEG, and
   * finishes the activity on any other request code.
   */
  int PdfRequestCode = 1, EmailRequestCode = 2;
  Bitmap newBitmap = null;
  OutputStream os;
  /**
   * Set to 44 on KitKat (API 19) and newer. onPostExecute needs a value of 44 or more before it
   * takes the PdfDocument path.
   */
  int APIVersion = 0;
  String PreferredExportFormat;
  /**
   * Shared between extraction and drawing. extractReportValues sets ungrouped formats for stored
   * values, and drawPage switches to grouped formats for display before it draws any row.
   */
  private String formatter;
  PdfDocument document;
  PdfDocument.PageInfo pageInfo;
  PdfDocument.Page page;
  /**
   * Set when the first record lacks entry 4 or entry 12. onPostExecute then shows a toast and
   * finishes instead of drawing.
   */
  private boolean ErrorOnExtractData = false;
  /**
   * Chosen from the "useTables1980" preference ("1" means true). It only changes how many decimals
   * the final VEF is printed with: 4 when true, 5 otherwise.
   */
  private boolean use1980Tables = false;
  private double pctDeviation = 0;// average ratio of nett TCV to outturn, set by extractReportValues
      
          
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no extras, vefReportName stays "" and is still passed to the database reads.
    Bundle extras = getIntent().getExtras(); 
    if (extras != null) {
      vefReportName = extras.getString("tableName");
    }
    setTitle("Preparing report");
    // The defaults apply when a preference was never saved: Pdf export, precision 3 for GSV and
    // tons, 0 for barrels.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");
    GSVPrecision = prefs.getString("gsvPrecision", "3");
    MTonsPrecision = prefs.getString("mtonsPrecision", "3");
    bblsPrecision = prefs.getString("bblsPrecision", "0");
    GSVformatString = "%,." + GSVPrecision + "f";
    BblsformatString = "%,." + bblsPrecision + "f";    
    
    // seqNames is static and outlives earlier instances. Without this clear, a second launch in
    // the same process would append another 20 labels, and extractReportValues would loop 40
    // times.
    seqNames.clear();
    vefData.clear();
    
    for (int i = 0; i < seqnumberNames.length; i++) {
      // populate the row names from the strings array
      seqNames.add(seqnumberNames[i]);
    }
    // Placeholders only. extractReportValues replaces the whole list with the records read from
    // the database.
    for (int i = 0; i < 15; i++) {
      // empty entries before data is extracted from table
      vefData.add("");
    }
    
    String mail1 = prefs.getString("mail1", "");
    String mail2 = prefs.getString("mail2", "");
    String mail3 = prefs.getString("mail3", "");
    String mail4 = prefs.getString("mail4", "");

    listMailAddressTO.add(mail1);
    listMailAddressTO.add(mail2);
    listMailAddressCC.add(mail3);
    listMailAddressCC.add(mail4);
    
    txtDisclaimer = prefs.getString("disclaimer", "");
    // Locks the orientation, presumably so a rotation does not recreate the activity while the
    // task and its dialogs run.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
    progressBar =  new ProgressDialog(this);
    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressBar.setMessage("Creating report...");
    // PdfDocument exists from API 19. The flag set here is what onPostExecute checks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      APIVersion = 44;
    }
    // Must be open before the task starts, because extractReportValues reads from it on the
    // background thread.
    database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
    new CreateReportTask().execute();
  }
// ================================================================================================
  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onDestroy() {
    // Closes the handle opened in onCreate when the activity is destroyed.
    if (database != null) {
      database.close();
    }
    super.onDestroy();
  }
// ================================================================================================
  private void PrepareReportData() {
    // Runs on the background thread. The flag is set only after extraction returns, so the polling
    // loop in doInBackground ends as soon as this call does.
    reportValues = extractReportValues();
    ReportCreationCompleted = true;
  }  
// ================================================================================================
  private void CreateImageFile() {
    // Captures topY so it can be put back once drawing and saving are done, including when an
    // exception occurs.
    float sty = topY;
    // The bitmap is 860 x 712, the same size as the PDF page, so the drawing code works unchanged.
    // reportWidth 860 moves the drawText wrap edge to 858.
    reportHeight = 712;
    reportWidth = 860;
    pdfFileName = "VEFRpt-" + vefReportName + ".jpg";    
    
    try {
    //===================================
      newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888 );
      // A new ARGB bitmap starts transparent. Filling it with white gives the JPEG a white
      // background behind the black text.
      newBitmap.eraseColor(Color.WHITE);
      canvas = new Canvas(newBitmap);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);      
      paint.setColor(Color.BLACK);
      paint.setTextSize(12);      
      paint.setTextAlign(Paint.Align.LEFT);
      
      // drawPage needs canvas and paint to be set first. Both are fields that this method has just
      // assigned.
      drawPage();

      SaveImage();      
  //===================================
      if (topY > sty) {
        topY = sty;
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (topY > sty) {
        topY = sty;
      }
       
    }
  }  
// ================================================================================================
  private void SaveImage() {
    // The image goes to a "saved_images" folder under external storage. mkdirs does nothing if the
    // folder already exists.
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root + "/saved_images");
    myDir.mkdirs();

    imageFile = new File (myDir, pdfFileName);
    // For an existing file, saving is deferred to ConfirmOverwriteImage. Its NO answer skips the
    // viewer and goes straight to the CSV prompt.
    if (imageFile.exists ()) // check if file exists, if yes prompt to confirm overwrite
      ConfirmOverwriteImage();
    else {
      try {
        FileOutputStream out = new FileOutputStream(imageFile);
        // Quality 100 is the highest JPEG quality that compress accepts.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        Toast.makeText(this, "Jpg saved in " + myDir + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

        if (imageFile.exists ()) {
          Intent intent = null; 
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  
            Uri path= Uri.fromFile(imageFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);              
          } else {
            Uri contentUri = FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);              
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
          }           
          try {
            // Started for a result so that closing the viewer reaches onActivityResult, which
            // offers to email the report.
            startActivityForResult(intent, PdfRequestCode);
          } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this,"No Application Available to View Image",Toast.LENGTH_SHORT).show();
          }    
        }
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
      }
    }
  }  
// ================================================================================================
  private void CreatePdf() {
    PrintAttributes printAttrs;

    pdfFileName = "VEFRpt-" + vefReportName + ".pdf";    

    // Letter size at 300 dpi with no margins. The page size actually used comes from the PageInfo
    // built below.
    printAttrs = new PrintAttributes.Builder()
    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
    .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
    .build();
    
    document = new PrintedPdfDocument(this, printAttrs);    
    // Asks for an 860 x 712 page, numbered 1, matching the bitmap used by the image path.
    pageInfo = new PdfDocument.PageInfo.Builder(860, 712, 1).create();
    page = document.startPage(pageInfo);
    canvas = page.getCanvas();
    paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setTextSize(12);
    
    reportHeight = 0;

    drawPage();

    // The page must be finished before writeTo. Any drawing after this point would not reach the
    // file.
    document.finishPage(page);
    try {
      pathName = Environment.getExternalStorageDirectory().getPath();
      TxferRptfile = new File(pathName, pdfFileName);
      
      // The document stays open while the dialog is shown. ConfirmOverwriteDialog either writes
      // and closes it, or just closes it.
      if (TxferRptfile.exists()) { // check if file exists, if yes prompt to confirm overwrite
        ConfirmOverwriteDialog();
      } else {
        // Writes the PDF, then closes the document and the stream. The viewer is opened only after
        // the file exists on disk.
        os = new FileOutputStream(TxferRptfile);
        document.writeTo(os);
        document.close();
        os.close();
        Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();        
        if (TxferRptfile.exists()) {  
          Intent intent = null; 
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  
            Uri path= Uri.fromFile(TxferRptfile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);              
          } else {
            Uri contentUri = FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);              
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
          }           
          try {
            // The result of this viewer triggers the email prompt in onActivityResult.
            startActivityForResult(intent, PdfRequestCode);
          } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this,"No Application Available to View PDF",Toast.LENGTH_SHORT).show();
          }    
        }      
      }
    } catch (Exception e) {
      Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private ArrayList<String> extractReportValues() {
    // ratio and the flag variables are declared outside the voyage loop, so each voyage overwrites
    // the previous voyage's values rather than starting fresh.
    double sumTcv = 0, sumObq = 0, sumOutTurn = 0, ratio = 0, ratioADenote = 0, grossADenote = 0, qualifyingShipTCV = 0, qualifyingShoreTCV = 0;
    String qualifyingRatio = "Y", grossErrorA = "N";

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    
    String useTables1980Pref = prefs.getString("useTables1980", "0");// "1" to use the 1980 tables
    if (useTables1980Pref.equals("1")) {
      use1980Tables = true;    
    } else {
      use1980Tables = false;          
    }
    
    // Records are 14 entries apart, and this code reads up to 20 of them, 280 entries. Entry 8 of
    // the first record holds the unit, "Bbls" or another.
    vefData = ShipDataInterface.returnAllVEFData(this, database, vefReportName);
    vefUnitVEF = vefData.get(8);
    // These stored formats have no grouping separators, e.g. 10040 becomes "10040" for Bbls or
    // "10040.000" otherwise, so drawPage can parse them back.
    if (vefUnitVEF.equals("Bbls"))
      formatter = "%1.0f";
    else
      formatter = "%1.3f";
    
    // First pass: cleans blank entries and totals TCV, OBQ and outturn over all 20 records, to
    // give the average ratio used for qualifying each voyage.
    for (int nn = 0; nn < seqnumberNames.length; nn++) {
      if (nn == 0) {
        // The first record must have entries 4 and 12. If either is blank, the error flag is set
        // and the loop stops, leaving the sums at 0 and so pctDeviation at 0.
        if (vefData.get(nn * 14 + 4).equals("") || vefData.get(nn * 14 + 12).equals("")) {
          ErrorOnExtractData = true;
          ReportCreationCompleted = true;
          break;
        }
        // Blanks are written back as "0" into vefData itself, so Double.valueOf here and the
        // second pass both see numbers.
        if (vefData.get(nn * 14 + 5).equals("")) {
          vefData.set(nn * 14 + 5,"0");
        }
        if (vefData.get(nn * 14 + 6).equals("") || vefData.get(nn * 14 + 6).equals("x")) {// an x OBQ entry counts as zero
          vefData.set(nn * 14 + 6,"0");
        }
        if (vefData.get(nn * 14 + 7).equals("")) {
          vefData.set(nn * 14 + 7,"0");
        }
        sumTcv = sumTcv + Double.valueOf(vefData.get(nn * 14 + 5));
        sumObq = sumObq + Double.valueOf(vefData.get(nn * 14 + 6));
        sumOutTurn = sumOutTurn + Double.valueOf(vefData.get(nn * 14 + 7));
      } else {
        if (nn > 0) {
          if (vefData.get(nn * 14 + 5).equals("")) {
            vefData.set(nn * 14 + 5,"0");
          }
          if (vefData.get(nn * 14 + 6).equals("") || vefData.get(nn * 14 + 6).equals("x")) {// an x OBQ entry counts as zero
            vefData.set(nn * 14 + 6,"0");
          }
          if (vefData.get(nn * 14 + 7).equals("")) {
            vefData.set(nn * 14 + 7,"0");
          }
          sumTcv = sumTcv + Double.valueOf(vefData.get(nn * 14 + 5));
          sumObq = sumObq + Double.valueOf(vefData.get(nn * 14 + 6));
          sumOutTurn = sumOutTurn + Double.valueOf(vefData.get(nn * 14 + 7));
        }
      }
    }
    
    // average ratio of nett TCV to outturn over all records
    if (sumOutTurn > 0)
      pctDeviation = (sumTcv - sumObq) / (sumOutTurn);
    else
      pctDeviation = 0.00000;
  
    // Cleared before refilling, because these static lists keep entries from any earlier run in
    // the process.
    listvoyageNumber.clear();
    listcargoName.clear();
    listobqROB.clear();
    listoutturnOrBLTCV.clear();
    listterminalPort.clear();
    listvesselTCV.clear();
    listvoyageDate.clear();
    
    // Second pass: copies fields 1 to 7 of each 14-entry record into entries 0 to 6 of a 13-entry
    // voyage block, then fills entries 7 to 12.
    for (int i = 0; i < seqNames.size(); i++) {
      // An empty record list skips the loop, leaving vefDataV empty, which gives drawPage zero
      // rows.
      if (vefData.size() > 0) {
        vefDataV.add(vefData.get(i * 14 + 1));// voyageno
        listvoyageNumber.add(vefData.get(i * 14 + 1));
        
        vefDataV.add(vefData.get(i * 14 + 2));// cargo
        listcargoName.add(vefData.get(i * 14 + 2));
        
        vefDataV.add(vefData.get(i * 14 + 3));// discport
        listterminalPort.add(vefData.get(i * 14 + 3));
        
        vefDataV.add(vefData.get(i * 14 + 4));// disc date
        listvoyageDate.add(vefData.get(i * 14 + 4));
        
        vefDataV.add(vefData.get(i * 14 + 5));// ship tcv
        listvesselTCV.add(vefData.get(i * 14 + 5));
        
        vefDataV.add(vefData.get(i * 14 + 6));// obq
        listobqROB.add(vefData.get(i * 14 + 6));
        
        vefDataV.add(vefData.get(i * 14 + 7));// outturn/blTCV
        listoutturnOrBLTCV.add(vefData.get(i * 14 + 7));

        // Placeholders for the six computed entries, so that set(i * 13 + k) below has a slot to
        // overwrite.
        vefDataV.add("");// ratio
        vefDataV.add("");// nett TCV
        vefDataV.add("");// gross error? Y/N
        vefDataV.add("");// within 0.3% of average ratio Y/N
        vefDataV.add("");// qualifying ship TCV
        vefDataV.add("");// qualifying shore TCV
        // A voyage with no date gets "NA" in entries 7 to 12. drawPage shows "NA" in the nett and
        // qualifying columns, prints "NA" for the flags and adds 0 to those totals.
        if (vefData.get(i * 14 + 4).equals("")) {
          vefDataV.set(i * numberOfEntriesPerVoy + 7, "NA");
          vefDataV.set(i * numberOfEntriesPerVoy + 8, "NA");
          vefDataV.set(i * numberOfEntriesPerVoy + 9, "NA");
          vefDataV.set(i * numberOfEntriesPerVoy + 10, "NA");
          vefDataV.set(i * numberOfEntriesPerVoy + 11, "NA");
          vefDataV.set(i * numberOfEntriesPerVoy + 12, "NA");
        } else {
          // These checks only find blanks or an x OBQ when the first pass stopped at the first
          // record; otherwise that pass has already zeroed them.
          if (vefData.get(i * 14 + 5).equals("")) {
            vefData.set(i * 14 + 5,"0");
          }
          if (vefData.get(i * 14 + 6).equals("") || vefData.get(i * 14 + 6).equals("x")) {
            vefData.set(i * 14 + 6,"0");
          }
          if (vefData.get(i * 14 + 7).equals("")) {
            vefData.set(i * 14 + 7,"0");
          }

          // These parses expect plain numbers. Blanks have become "0" and an "x" OBQ has become
          // "0" by this point.
          double tcv = Double.valueOf(vefData.get(i * 14 + 5));
          double obq = Double.valueOf(vefData.get(i * 14 + 6));
          double outturn = Double.valueOf(vefData.get(i * 14 + 7));

          double tcvMinusOBQ = tcv - obq;// nett TCV
          // The per-voyage ratio is nett TCV over outturn, stored to five decimals. With an
          // outturn of 0 it is 0.
          if (outturn > 0)
            ratio = tcvMinusOBQ / outturn;
          else if (outturn == 0)
            ratio = 0.00000;
          
          // Example: totals of TCV 30,150, OBQ 150 and outturn 30,000 give an average of (30,150 -
          // 150) / 30,000 = 1.00000. A voyage with TCV 10,040, no OBQ and outturn 10,000 has ratio
          // 1.00400, so r = 0.004 and it is marked "N". The voyage ratio and the average both use
          // TCV minus OBQ.
          double r = ratio - pctDeviation;// deviation from the average ratio of all records
          // A deviation of exactly 0.003 already counts as out of range and gives "N".
          if (Math.abs(r) >= 0.003) {
            ratioADenote = 1; 
            qualifyingRatio = "N";
          } else if (Math.abs(r) < 0.003) {
            ratioADenote = 0;
            qualifyingRatio = "Y";
          }
    
          // Example: nett 10,300 against outturn 10,000 gives 300 / 10,000 = 0.03, which exceeds
          // 0.02, so "Y". Nett 10,150 gives 0.015, so "N". A zero outturn is always marked "Y".
          if (outturn > 0 
              && ((Math.abs(tcvMinusOBQ - outturn)/outturn > 0.0200 || Math.abs(tcvMinusOBQ - outturn)/outturn > 0.0200))) {
            grossADenote = 1; 
            grossErrorA = "Y";
          } else if (outturn == 0) {
            grossADenote = 1; 
            grossErrorA = "Y";
          } else {
            grossADenote = 0; 
            grossErrorA = "N";
          }
    
          // A voyage qualifies only if it is within the ratio range and has no gross error.
          // Otherwise both of its qualifying values are 0, and they add nothing to the VEF sums.
          if (ratioADenote == 1 || grossADenote == 1) {
            qualifyingShipTCV = 0;// no qualifying values for a non-qualifying voyage
            qualifyingShoreTCV = 0;
          } else {
            qualifyingShipTCV = tcvMinusOBQ;
            qualifyingShoreTCV = outturn;
          }

          // The numbers are stored without grouping separators and with a point (Locale.US) because
          // drawPage parses them back with Double.valueOf before formatting them for display.
          vefDataV.set(i * numberOfEntriesPerVoy + 7, String.format(Locale.getDefault(), "%1.5f", ratio));
          // The ratio at entry 7 is formatted with the default locale and drawn as stored. The
          // entries from here on use Locale.US because drawPage parses them.
          vefDataV.set(i * numberOfEntriesPerVoy + 8, String.format(Locale.US, formatter, tcvMinusOBQ));
          // Entries 9 and 10 are the "Y"/"N" flags, drawn as stored in the Gross Error and 0.3%
          // columns.
          vefDataV.set(i * numberOfEntriesPerVoy + 9, grossErrorA);
          vefDataV.set(i * numberOfEntriesPerVoy + 10, qualifyingRatio);
          vefDataV.set(i * numberOfEntriesPerVoy + 11, String.format(Locale.US, formatter, qualifyingShipTCV));
          vefDataV.set(i * numberOfEntriesPerVoy + 12, String.format(Locale.US, formatter, qualifyingShoreTCV));
        }
      }
    }
    

    // drawPage reads this as reportValues, dividing its size by 13 to get the row count, e.g. 260
    // / 13 = 20 rows.
    return vefDataV;
  } 
// ================================================================================================
  private void ConfirmSendByEmail() {
    // An empty FrameLayout is set as the view, so the dialog shows only its title and buttons.
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Do you want to send report by email?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // TxferRptfile is set only by CreatePdf. When it is null the JPEG path ran, and the
          // saved image is attached instead.
          if (TxferRptfile == null) {
            TxferRptfile = imageFile;
          }    
          if (TxferRptfile.exists()) {
            // Each list has exactly two entries, so toArray fills the supplied two-element array.
            // Empty addresses remain as empty strings.
            String mailTO[] = listMailAddressTO.toArray(new String[2]);
            String mailCC[] = listMailAddressCC.toArray(new String[2]);
            Uri uriPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(TxferRptfile)
                : FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
            // ACTION_SENDTO with a "mailto:" URI limits the choice to email apps. The attachment
            // goes in EXTRA_STREAM.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailTO);
            emailIntent.putExtra(Intent.EXTRA_CC, mailCC);
            if (drawingImage == false) {
              emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "VEF Report (Pdf)");
              emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "VEF Report");                  
            } else {
              emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"VEF Report (Jpg)");
              emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "VEF Report");                  
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);       
            // The read grant flag applies to the intent's data and clip data, so the attachment
            // URI is also put into ClipData for the mail app to be able to open it.
            emailIntent.setClipData(ClipData.newRawUri("", uriPath));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
              // If no app resolves, nothing is sent and no toast appears. The
              // ActivityNotFoundException catch only covers a failure in the launch itself.
              if (emailIntent.resolveActivity(getPackageManager()) != null) {// check if there is an application to send mail
                // The result comes back with EmailRequestCode, which onActivityResult answers by
                // finishing the activity.
                startActivityForResult(emailIntent, EmailRequestCode);
              }
            } catch (android.content.ActivityNotFoundException ex) {
              Toast.makeText(VEFReportPdf.this, "No Application Available to Send mail",Toast.LENGTH_SHORT).show();
            }
          }
        } catch (Exception e) {
          Toast.makeText(VEFReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
        // Leaves the activity after OK, whether or not a mail app was started.
        VEFReportPdf.this.onBackPressed();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Both returns are true, so the listener consumes every key, back included, and the dialog
        // is closed through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          // Declining email moves on to the CSV export prompt.
          ConfirmExportData(VEFReportPdf.this, null); // csvFile is null: nothing to delete before export
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create().show();
  }
// ================================================================================================
  private void ConfirmOverwriteDialog() {
    // OK overwrites the PDF using the document CreatePdf left open. NO closes the document, keeps
    // the existing file and moves on to the CSV prompt.
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // Opening the stream truncates the existing file, so the new document replaces it
          // completely.
          os = new FileOutputStream(TxferRptfile);
          document.writeTo(os);
          document.close();
          os.close();
          Toast.makeText(VEFReportPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show(); 
          
          if (TxferRptfile.exists()) {  
            Intent intent = null; 
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  
              Uri path= Uri.fromFile(TxferRptfile);
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(path, "application/pdf");
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);              
            } else {
              Uri contentUri = FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(contentUri, "application/pdf");
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);              
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
            }           
    
            try {
              startActivityForResult(intent, PdfRequestCode);
            } catch (android.content.ActivityNotFoundException ex) {
              Toast.makeText(VEFReportPdf.this,"No Application Available to View PDF",Toast.LENGTH_SHORT).show();
            }       
          }      
        } catch (IOException e) {
          Toast.makeText(VEFReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          // Closing releases the page data. The existing file stays as it was, and no viewer is
          // opened, so no email prompt follows.
          document.close();
          ConfirmExportData(VEFReportPdf.this, null); // csvFile is null: nothing to delete before export
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create().show();
  }
// ================================================================================================
  public void ConfirmOverwriteCSV() {
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // The overwrite is left to ExportVEFReportData.exportData, called with the same file
          // name as the first attempt.
          boolean exportSuccessful = ExportVEFReportData.exportData(csvActFileName);     
          if (exportSuccessful) {
            String pathName = Environment.getExternalStorageDirectory().getPath();
            File file = new File(pathName, csvActFileName);
            Toast.makeText(VEFReportPdf.this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show(); 

            ConfirmSendCSVByEmail(VEFReportPdf.this, file);// Prompt to send email
          } else {
            Toast.makeText(VEFReportPdf.this, "Export failed!", Toast.LENGTH_SHORT).show(); 
            // A failed export ends the activity through onBackPressed.
            onBackPressed();
          }          
        } catch (Exception e) {
          Toast.makeText(VEFReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Declining the overwrite ends the activity.
        onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  public void ConfirmSendCSVByEmail(final Context myContext, final File filename) {
    final FrameLayout frameView = new FrameLayout(myContext);
    new AlertDialog.Builder(myContext).setView(frameView).setTitle("Do you want to send exported file by email?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // The attachment is sent only if the file is still there. Otherwise the dialog simply
          // closes.
          if (filename.exists()) {
            String mailTO[] = listMailAddressTO.toArray(new String[2]);
            String mailCC[] = listMailAddressCC.toArray(new String[2]);
            Uri uriPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(filename)
                : FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", filename);
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailTO);
            emailIntent.putExtra(Intent.EXTRA_CC, mailCC);
            
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Exported VEF report (CSV file)");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "CSV file");                       
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);       
            emailIntent.setClipData(ClipData.newRawUri("", uriPath));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
              if (emailIntent.resolveActivity(getPackageManager()) != null) {// check if there is an application to send mail
                // Started without a result, so onActivityResult is not called and the activity
                // stays open behind the mail app.
                startActivity(emailIntent);
              }
            } catch (android.content.ActivityNotFoundException ex) {
              Toast.makeText(VEFReportPdf.this, "No Application Available to Send mail",Toast.LENGTH_SHORT).show();
            }
          }
        } catch (Exception e) {
          Toast.makeText(VEFReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          // Declining to email the CSV ends the activity.
          onBackPressed();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create().show();
  }
// ================================================================================================
  public void exportDataTOCSV() throws Resources.NotFoundException, IOException {
    String pathName = Environment.getExternalStorageDirectory().getPath();
    // Swaps the four-character extension, e.g. "VEFRpt-A.pdf" becomes "VEFRpt-A.csv". pdfFileName
    // also holds the ".jpg" name on the image path, so it works there too.
    csvActFileName = pdfFileName.substring(0, pdfFileName.length() - 4) + ".csv";
    File file = new File(pathName, csvActFileName);
    // An existing CSV is handled by ConfirmOverwriteCSV. When the file is new, a failed export
    // only shows a toast and the activity stays open.
    if (file.exists()) // check if file exists, if yes prompt to confirm overwrite
      ConfirmOverwriteCSV();
    else {
      try {
        boolean exportSuccessful = ExportVEFReportData.exportData(csvActFileName);     
        if (exportSuccessful) {
          Toast.makeText(this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show(); 

          ConfirmSendCSVByEmail(this, file);// Prompt to send email
        } else {
          Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show(); 
        }
      } catch (Exception ev) {
        Toast.makeText(this, ev.getMessage(), Toast.LENGTH_SHORT).show(); 
      }
    }
  }   
// ================================================================================================
  public void ConfirmExportData(final Context myContext, final File csvFile) {
    final FrameLayout frameView = new FrameLayout(myContext);
    new AlertDialog.Builder(myContext).setView(frameView).setTitle("Do you want to export data to a csv file?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // A non-null csvFile is deleted before export. Every caller shown passes null.
          if (csvFile != null) 
            csvFile.delete();
          
          exportDataTOCSV();          
        } catch (Exception e) {
          Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
      }
    }).create().show();
  }
// ========================================================================================================
  private void ConfirmOverwriteImage() {
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this)
    .setView(frameView).setTitle("Entry exists, overwrite?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          // The old image is deleted before it is rewritten with the bitmap kept in newBitmap.
          imageFile.delete();
          FileOutputStream out  = new FileOutputStream (imageFile);
          newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.flush();
          out.close();
          Toast.makeText(VEFReportPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show(); 
          if (imageFile.exists()) {  
            Intent intent = null; 
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  
              Uri path= Uri.fromFile(imageFile);
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(path, "image/jpeg");
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);              
            } else {
              Uri contentUri = FileProvider.getUriForFile(VEFReportPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
              intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(contentUri, "image/jpeg");
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);              
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
            }           
            try {
              // Uses the same PdfRequestCode as the PDF viewer, so closing the image viewer also
              // leads to the email prompt.
              startActivityForResult(intent, PdfRequestCode);
            } catch (android.content.ActivityNotFoundException ex) {
              Toast.makeText(VEFReportPdf.this,"No Application Available to View Image",Toast.LENGTH_SHORT).show();
            }    
          }
        } catch (IOException e) {
          Toast.makeText(VEFReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return true; 
          // Disable back button
        }
        return true; 
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          dialog.dismiss();
          ConfirmExportData(VEFReportPdf.this, null); // csvFile is null: nothing to delete before export
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).create().show();
  }  
// ========================================================================================================
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The PDF file takes precedence. The image is checked only when no PDF was created.
    if (requestCode == PdfRequestCode) {
      if (TxferRptfile != null) { 
        if (TxferRptfile.exists()) 
          ConfirmSendByEmail();  
      } else {
        if (imageFile != null) {
          if (imageFile.exists())
            ConfirmSendByEmail();                          
        }
      }
    } else
      finish();
  }
// ================================================================================================
  private int drawPage() {
    // Only the field is restored at the end. paint keeps whatever text size was set last.
    int savedFontSize = currentFontSize; // save current font size
    paint.setTypeface(Typeface.DEFAULT);
    
    // Must be set before drawLogoForVEF, whose text and box positions use heightOfFrame.
    heightOfFrame = 15;
    // Provisional value, 30 + 190 + 15 = 235. drawLinesForVEFReport overwrites it with 215.
    dataStartY = topY + 190 + heightOfFrame;
    
    // The "Last" record uses other indexes than the extraction records: 8 is the unit, 9 to 12 are
    // ship, cargo, port and date, and 13 is "1" for loading.
    vefData = ShipDataInterface.returnVEFData(this, database, vefReportName, "Last");
    shipNameVEF = vefData.get(9);
    cargoNameVEF = vefData.get(10);
    portNameVEF = vefData.get(11);
    dateVEF = vefData.get(12);
    vefUnitVEF = vefData.get(8);
    String loadOrDisch = vefData.get(13); // "1" for loading, otherwise discharging
    if (loadOrDisch.equals("1")) isLoadingOPSVEF = "Loading"; else isLoadingOPSVEF = "Discharging";
    
    // The order is required. The logo box sets stEndYVEF, the grid sets dataStartY from it, and
    // the header is placed from dataStartY.
    drawLogoForVEF();
    drawLinesForVEFReport();
    drawHeaderForVEFReport();
    // The signature block starts at y 630, below the legend that ends at y 612.
    drawSignatureFooter(630);

    long numItemsDisp = reportValues.size();
    
    // Rows are drawn at size 10, smaller than the 12 used for the headings.
    currentFontSize = 10;
    paint.setTextSize(currentFontSize);
    
    // Display formats are grouped with the default locale, e.g. 10040 becomes "10,040" for Bbls.
    if (vefUnitVEF.equals("Bbls"))
      formatter = "%,.0f";
    else
      formatter = "%,.3f";
    
    int j;
    double sumTcvMinusObq = 0, sumOutturn = 0, sumTcv = 0, sumObq = 0, sumShoreTcv = 0, totVef = 0;
    float tempy = 0;

    // One row per 13-entry block, usually 20. j is declared outside the loop because the totals
    // row is positioned from its final value.
    for (j = 0; j < numItemsDisp / numberOfEntriesPerVoy; j++) {
      // The baseline is tempy - 8. For the first row that is 215 + 15 - 8 = 222, one pixel above
      // the "Last" label at 223.
      tempy  = dataStartY + j * heightOfFrame + heightOfFrame;
      // Rows without a cargo name stay blank and add nothing to the totals. Ship TCV, OBQ and
      // outturn are never blank here, because extractReportValues has already turned blanks into
      // "0". A row without a date holds "NA" in nett TCV and the qualifying entries: it is drawn as
      // "NA" and adds 0 to their totals.
      if (!reportValues.get(1 + j * numberOfEntriesPerVoy).equals("")) {
        // sumShoreTcv holds nett TCV and sumObq holds outturn, as the trailing comments say, and
        // the totals row reads them that way.
        sumTcv = sumTcv + Double.valueOf(reportValues.get(4 + j * numberOfEntriesPerVoy));// accumulate ship tcv
        // valueOrZero lets "NA" rows add 0 instead of failing to parse.
        sumShoreTcv = sumShoreTcv + valueOrZero(reportValues.get(8 + j * numberOfEntriesPerVoy));// accumulate nett tcv
        sumObq = sumObq + Double.valueOf(reportValues.get(6 + j * numberOfEntriesPerVoy));// accumulate outturn
        sumTcvMinusObq = sumTcvMinusObq + valueOrZero(reportValues.get(11 + j * numberOfEntriesPerVoy));// accumulate qualifying ship tcv
        sumOutturn = sumOutturn + valueOrZero(reportValues.get(12 + j * numberOfEntriesPerVoy));// accumulate qualifying shore tcv (outturn)
        
        drawText("" + reportValues.get(0 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + 5, tempy - 8, false);// voyage number
        drawText("" + reportValues.get(1 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr, tempy - 8, false);//cargoname
        drawText("" + reportValues.get(2 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr+stPortName, tempy - 8, false);//discport
        drawText("" + reportValues.get(3 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort, tempy - 8, false);//discharging date
        // Numbers are right-aligned at 5 pixels inside a column's right edge. Ship TCV ends at
        // 367, just left of the line at 370.
        drawText(""+String.format(formatter, Double.valueOf(reportValues.get(4 + j * numberOfEntriesPerVoy))), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ - 5, tempy - 8, true);//ship tcv
        drawText(""+String.format(formatter, Double.valueOf(reportValues.get(5 + j * numberOfEntriesPerVoy))), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV - 5, tempy - 8, true);//obq
        drawText(""+formatOrNA(reportValues.get(8 + j * numberOfEntriesPerVoy)), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV - 5, tempy - 8, true);//nett tcv
        drawText(""+String.format(formatter, Double.valueOf(reportValues.get(6 + j * numberOfEntriesPerVoy))), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR - 5, tempy - 8, true);//outturn
        // The ratio is left-aligned 5 pixels into its column and drawn as stored, with five
        // decimals.
        drawText(""+reportValues.get(7 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + 5, tempy - 8, false);
        drawText(""+reportValues.get(9 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + 8, tempy - 8, false);
        drawText(""+reportValues.get(10 + j * numberOfEntriesPerVoy), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3+ 8, tempy - 8, false);
        drawText(""+formatOrNA(reportValues.get(11 + j * numberOfEntriesPerVoy)), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore - 5, tempy - 8, true);//qualifying ship tcv
        drawText(""+formatOrNA(reportValues.get(12 + j * numberOfEntriesPerVoy)), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore + stQualShore - 5, tempy - 8, true);//qualifying shore tcv
      }
    }

    try {
      // The totals row lands at the same y whatever the row count. Any count below 2 is treated as
      // 2, with tempy set to match.
      if (j < 2) {
        j = 2;// at least two rows
        tempy  = dataStartY + heightOfFrame + heightOfFrame;
      }
      // tempy stands for dataStartY + 15 * j, so this gives dataStartY + 15 * 21 - 6 = 215 + 315 -
      // 6 = 524. Text then goes at 522, in line with the "Total" label at 523.
      tempy = tempy - 8 + heightOfFrame * (20 - j + 1) + 2;// totals row below the voyage rows
      // These three totals sit under Ship TCV, Nett TCV and Outturn. The nett and outturn sums
      // only include rows with a date, while the ship TCV total includes every row with a cargo
      // name.
      drawText(""+String.format(formatter, Double.valueOf(sumTcv)), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ - 5, tempy - 2, true);
      drawText(""+String.format(formatter, sumShoreTcv), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV - 5, tempy - 2, true);
      drawText(""+String.format(formatter, sumObq), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stShoreTCV - 5, tempy - 2, true);
      
      drawText(""+String.format(formatter, sumTcvMinusObq), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore - 5, tempy - 2, true);
      drawText(""+String.format(formatter, sumOutturn), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore + stQualShore - 5, tempy - 2, true);
      // Adding and then subtracting the same width puts the label 2 pixels into the Nett TCV
      // column, at x 434.
      drawText("TCV ratio", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV - stShoreTCV + 2, tempy + heightOfFrame - 2, false);
      
      // This is the average ratio the voyages were qualified against: total TCV minus OBQ over
      // total outturn, or 0 when there is no outturn. Example: (30,150 - 150) / 30,000 = 1.00000.
      double averageRatio = pctDeviation;
      drawText(""+String.format(Locale.getDefault(), "%,.5f", averageRatio), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + 4, tempy + heightOfFrame - 2, false);
      
      drawText("VEF:", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore - stQualShore + 3, tempy + heightOfFrame - 2, false);

      // VEF: sum of qualifying ship tcv / sum of qualifying shore tcv
      if (sumOutturn > 0) {
        // With no qualifying outturn, totVef stays 0. Example: 20,000 qualifying ship TCV over
        // 19,960 qualifying shore TCV gives 1.00200.
        totVef = sumTcvMinusObq / sumOutturn;
      }
      if (use1980Tables)
        drawText(""+String.format(Locale.getDefault(), "%.4f", totVef), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore + 3, tempy + heightOfFrame - 2, false);
      else
        drawText(""+String.format(Locale.getDefault(), "%.5f", totVef), leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore + 3, tempy + heightOfFrame - 2, false);

      // The printed range matches the test in extractReportValues. For an average of 1.00000 it
      // shows 0.99700 to 1.00300.
      double limit = 0.003;
      double upper = averageRatio + limit;
      double lower = averageRatio - limit;
      String qualifyingRangeText = String.format(Locale.getDefault(), "%1.5f", lower);
      String qualifyingRangeTextUpper = String.format(Locale.getDefault(), "%1.5f", upper);

      tempy = tempy + heightOfFrame + heightOfFrame;
      drawText(qualifyingRangeText, leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + 5, tempy - 2, false);
      drawText(qualifyingRangeTextUpper, leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + 5, tempy - 2, false);

      tempy = tempy + heightOfFrame - 2;
      // The legend starts one row under the qualifying range, at y 567 with the usual offsets.
      // Items A to C stack down to y 612.
      drawText("Non-Qualifying Voyages:", leftX, tempy, false);
      tempy = tempy + heightOfFrame;
      drawText("A - First voyage after drydock, or maiden voyage", leftX, tempy, false);
      
      tempy = tempy + heightOfFrame;
      drawText("B - Voyages prior to drydock, unless no desludging was performed", leftX, tempy, false);
      
      tempy = tempy + heightOfFrame;
      drawText("C - Gross Errors > 1.02% or < 0.98%", leftX, tempy, false);            

      // for the second column
      tempy = tempy - heightOfFrame - heightOfFrame - heightOfFrame;
      // The second legend column starts back at the heading's y, at x 372.
      drawText("D - Voyages with no shore measurements available", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, tempy, false);
      
      tempy = tempy + heightOfFrame;
      drawText("E - Voyages with insufficient data", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, tempy, false);
      
      tempy = tempy + heightOfFrame;
      drawText("F - Out of average ratio range (+/- 0.003)", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, tempy, false);

      tempy = tempy + heightOfFrame;
      drawText("G - Lightering operations", leftX + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, tempy, false);
    } catch (Exception e) {
      // Any failure while drawing totals or the legend shows its message. The page keeps whatever
      // was already drawn.
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();        
    }
    
    currentFontSize = savedFontSize;// restore saved font size

    return 0;
  }
// ==================================  
  private void drawHeaderForVEFReport() { // just the column names of VEF report; DataStartY set on drawLinesForVEFReport 
    // The first header line is at 215 - 7 - 15 = 193 and the second at 208, in the gap between the
    // grid lines at 181 and 211.
    float ftmpy = dataStartY - 7 - heightOfFrame, ftmpx = leftX;
    // Re-reads the "Last" record only for its unit text, which is printed under each quantity
    // heading.
    vefData = ShipDataInterface.returnVEFData(this, database, vefReportName, "Last");
    String unitText = vefData.get(8);
    
    drawText("Cargo", ftmpx, ftmpy, false);
    ftmpx = ftmpx + stVoyageNo;
    drawText("Voy", ftmpx, ftmpy, false);
    drawText("  No", ftmpx, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stCargoDescr;
    drawText(" Cargo Name", ftmpx - 2, ftmpy, false);
    ftmpx = ftmpx + stPortName;
    
    drawText("    Terminal", ftmpx, ftmpy, false);
    drawText("    or Port", ftmpx, ftmpy + heightOfFrame, false);
    ftmpx = ftmpx + stDateOfPort;
    drawText("    Date", ftmpx, ftmpy, false);
    ftmpx = ftmpx + stShipTCV;
    drawText("   Ship TCV", ftmpx - 3, ftmpy, false);
    drawText(unitText, ftmpx + 12, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stOBQ;
    drawText("OBQ/ROB", ftmpx, ftmpy, false);
    drawText(unitText, ftmpx + 5, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stNettTCV;
    drawText("  Nett TCV", ftmpx, ftmpy, false);
    drawText(unitText, ftmpx + 12, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stShoreTCV;
    drawText("Outturn/BL", ftmpx, ftmpy, false);
    drawText(unitText, ftmpx + 12, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stVLR;
    drawText(" VLR/VDR", ftmpx, ftmpy, false);

    ftmpx = ftmpx + stGrossError;
    drawText("  Gross", ftmpx, ftmpy, false);
    drawText("  Error?", ftmpx, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stExceedPoint3;
    drawText(" Below ", ftmpx, ftmpy, false);
    drawText(" 0.3%?", ftmpx, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stQualShip;
    drawText("   Ship TCV", ftmpx, ftmpy, false);
    drawText(unitText, ftmpx + 14, ftmpy + heightOfFrame, false);

    ftmpx = ftmpx + stQualShore;
    drawText(" Shore TCV", ftmpx, ftmpy, false);
    drawText(unitText, ftmpx + 16, ftmpy + heightOfFrame, false);
    
    // The row labels land at 223, 238, … 508, one per grid row, before "Total" at 523.
    ftmpy = ftmpy + heightOfFrame;
    ftmpx = leftX + 1;
    for (int i=0;i<seqnumberNames.length;i++) {
      ftmpy = ftmpy + heightOfFrame;
      drawText(seqNames.get(i), ftmpx, ftmpy, false);
    }
    ftmpy = ftmpy + heightOfFrame;
    drawText("Total", ftmpx, ftmpy, false);
    // Drawn at 553, in line with the range values drawn by drawPage at 552.
    ftmpy = ftmpy + heightOfFrame + heightOfFrame;
    drawText("Qualifying Range:", ftmpx + stVoyageNo + stCargoDescr + stPortName + stDateOfPort + stShipTCV - 10, ftmpy, false);
  }


// ================================================================================================  
  private void drawLongText(String text, float startX, float startY) {
    // Word-wraps the disclaimer at a fixed right edge: 609/610 for the PDF and 605 for the image.
    // Wrapped lines restart at the field leftX, not at the startX passed in. Exceptions in the PDF
    // branch are swallowed.
    if (!drawingImage) {
      // Short text is drawn in one call. Word wrapping starts only when the whole string would end
      // past x 610.
      if (paint.measureText(text) + startX > 610) {
        try {
          String separated[] = text.split(" ");
          for (int i = 0; i < separated.length; i++) {          
            // Wraps before drawing a word that would end past 609. A single word wider than the
            // space left still starts at leftX and overflows.
            if (paint.measureText(separated[i]) + startX > 609) {
              startX = leftX;
              startY = startY + heightOfFrame;            
            }
  
            String disp = separated[i] + " ";
            drawText(disp, startX, startY, false);
            startX = startX + paint.measureText(disp);
            // Also wraps after a word that pushed x past the edge, so the next word starts on a
            // new line.
            if (startX > 609) {
              startX = leftX;
              startY = startY + heightOfFrame;            
            }
          }
        } catch (Exception e) {
        }
      } else {
        drawText(text, startX, startY, false);
      }
    } else {
      // The image branch measures the whole string with its pixel bounds and draws straight on the
      // canvas instead of going through drawText.
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      if (bounds.width() + startX > 605) {
        String separated[] = text.split(" ");
        for (int i = 0; i < separated.length; i++) {          
          if (paint.measureText(separated[i]) + startX > 605) {
            startX = leftX;
            startY = startY + heightOfFrame;            
          }

          String disp = separated[i] + " ";
          canvas.drawText(disp, startX, startY, paint);
          startX = startX + paint.measureText(disp);
          if (startX > 605) {
            startX = leftX;
            startY = startY + heightOfFrame;            
          }
        }
      } else {
        canvas.drawText(text, startX, startY, paint);
      }
    }
  }
// ================================================================================================
// ================================================================================================
  private void drawText(String content, float x, float y, boolean alignRight) {
    // The PDF branch. Right-aligned text is never split, so x is its right edge and the width
    // check is skipped.
    if (!drawingImage) {
      if (alignRight) {
        paint.setTextAlign(Paint.Align.RIGHT);
      }
      // With the PDF's reportWidth of 792, left-aligned text is split only if it would end past x
      // 790.
      if ((paint.measureText(content)+x > reportWidth-2) && !alignRight) {
        try {
          String separated[] = content.split(" ");            
          int L = separated.length;
          // Moves the last four words to the next row. Example: seven words give three on the
          // first line and four on the line below, heightOfFrame lower.
          if (L>4) {
            String cellcontent1 = "", cellcontent2 = "";
            for (int j = 0; j < L-4; j++) {
              cellcontent1 = cellcontent1 + separated[j] + " ";
            }
  
            for (int j = L-4; j < L; j++) {
              cellcontent2 = cellcontent2 + separated[j] + " ";
            }
            canvas.drawText(cellcontent1, x, y, paint);
            canvas.drawText(cellcontent2, x, y + heightOfFrame, paint);
          } else {
            canvas.drawText(content, x, y, paint);
          }
        } catch (Exception e) {
          // Keeps about 62 pixels' worth of characters. Text 124 pixels wide with 20 characters
          // keeps 20 * 62 / 124 = 10. Text of 62 pixels or less is not drawn here.
          float textWidth = paint.measureText(content);
          if (textWidth > 62) {
            int rowValLen = (int) (content.length() * 62 / textWidth);
            String cellcontent = content.substring(0, rowValLen);
            canvas.drawText(cellcontent, x, y, paint);
          }
        }
      } else {
        canvas.drawText(content, x, y, paint);
      }
      // Puts back left alignment, because paint is shared and every later call expects it.
      if (alignRight) {
        paint.setTextAlign(Paint.Align.LEFT);
      }
    } else {// the following is for image. 
      // Image branch: the same four-word split, measured with getTextBounds against the image
      // width of 860.
      Rect bounds = new Rect();
      paint.getTextBounds(content, 0, content.length(), bounds);
      
      if (alignRight) {
        paint.setTextAlign(Paint.Align.RIGHT);
      }
      if ((bounds.width()+x > reportWidth-2) && !alignRight) {
        String separated[] = content.split(" ");
        int L = separated.length;
        if (L>4) {
          String cellcontent1 = "", cellcontent2 = "";
          for (int j = 0; j < L-4; j++) {
            cellcontent1 = cellcontent1 + separated[j] + " ";
          }

          for (int j = L-4; j < L; j++) {
            cellcontent2 = cellcontent2 + separated[j] + " ";
          }
          canvas.drawText(cellcontent1, x, y, paint);
          canvas.drawText(cellcontent2, x, y + heightOfFrame, paint);
        } else {
          canvas.drawText(content, x, y, paint);
        }
      } else {
        canvas.drawText(content, x, y, paint);
      }
      if (alignRight) {
        paint.setTextAlign(Paint.Align.LEFT);
      }
    }
  }
// ================================================================================================
  private void drawLineFromPoint(float sx, float sy, float ex, float ey) {
    // Uses the shared paint, so lines take its current colour.
    canvas.drawLine(sx, sy, ex, ey, paint);// start x start y, end x end y
  }

  /**
   * Turns "NA" into 0 so that voyages without a date add nothing to the totals.
   */
  private double valueOrZero(String value) {
    return value.equals("NA") ? 0 : Double.valueOf(value);
  }

  /**
   * Keeps "NA" as it is, and formats anything else with the current formatter, which is the
   * grouped display format once drawPage has switched it.
   */
  private String formatOrNA(String value) {
    return value.equals("NA") ? value : String.format(formatter, Double.valueOf(value));
  }
// ================================================================================================
  private void drawLogoForVEF() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    String imgPath = prefs.getString("logoview", "");
    txtCompany = prefs.getString("companyhdr", "");
    txtSurveyor = prefs.getString("surveyorname", "");
    txtMaster = prefs.getString("mastername", "");

    // With no saved logo path, the logo is skipped but the heading text and box are still drawn.
    if (!imgPath.equals("")) {
      BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
      bmFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

      // If the file cannot be decoded, decodeFile returns null and no logo is drawn.
      Bitmap bmUploadedLogo = BitmapFactory.decodeFile(imgPath, bmFactoryOptions);
      if (bmUploadedLogo != null) {
        // The logo is scaled to 144 x 144 whatever its shape, then its corners are rounded.
        bmUploadedLogo = Bitmap.createScaledBitmap(bmUploadedLogo, 144, 144, true);
        bmUploadedLogo = getRoundedCornerBitmap(bmUploadedLogo);
        // Placed at (20, 30) to (164, 174), left of the box, which starts at x 167.
        Rect rcLogo = new Rect(( int )leftX, ( int )topY, ( int )(leftX + bmUploadedLogo.getWidth ()), ( int )(topY + bmUploadedLogo.getHeight ()));
        canvas.drawBitmap(bmUploadedLogo, null, rcLogo, null);
      }
    }
    String rptHeader = txtCompany;
    String surveyor = "Surveyor: " + txtSurveyor;
    String port = "Port: ".concat(portNameVEF);
    String discDate = "Date: " + dateVEF;
    String cargoname = "Cargo: " + cargoNameVEF;
    String vefrptName = "VEF Report: " + shipNameVEF + " ";

    // startWidthOfText already includes leftX, and the calls below add leftX again, so the text
    // starts at x 170 and the second column at 340.
    int startWidthOfText = (int) (leftX + 130), startHeightOfText = (int) (topY + 25), heightBetweenLines = 10, indent = 170;
    drawText(rptHeader, leftX + startWidthOfText, startHeightOfText, false);
    drawText(vefrptName, leftX + startWidthOfText + indent, startHeightOfText, false);
    
    // The text rows sit at y 55, 80, 105 and 130, each 15 + 10 pixels apart, one per row of the
    // box.
    drawText(surveyor, leftX + startWidthOfText, startHeightOfText + heightOfFrame + heightBetweenLines, false);
    drawText(cargoname, leftX + startWidthOfText + indent, startHeightOfText + heightOfFrame + heightBetweenLines, false);
    
    drawText(discDate, leftX + startWidthOfText, startHeightOfText + heightOfFrame + heightOfFrame + heightBetweenLines + heightBetweenLines, false);
    drawText(port, leftX + startWidthOfText + indent, startHeightOfText + heightOfFrame + heightOfFrame + heightBetweenLines + heightBetweenLines, false);

    drawText("VEF calculated for: ", leftX + startWidthOfText, startHeightOfText + heightOfFrame + heightOfFrame + heightOfFrame + heightBetweenLines + heightBetweenLines + heightBetweenLines, false);    
    drawText(isLoadingOPSVEF, leftX + startWidthOfText + indent, startHeightOfText + heightOfFrame + heightOfFrame + heightOfFrame + heightBetweenLines + heightBetweenLines + heightBetweenLines, false);
    
    // draw box around Logo and Report Title
    drawBoxForLogo();
  }
// ================================================================================================
  private void drawBoxForLogo() {
    // The box spans x 167 to 600. Its horizontal lines are at y 35, 60, 85, 110 and 135.
    float bStartX = leftX + 147;
    int boxLines = 5, heightBetweenLines = 10, indent = 168;    
    for (int jj = 0; jj < boxLines; jj++) {// horizontal lines
      float curJ = (float) jj;
      drawLineFromPoint(bStartX , topY + curJ * (heightOfFrame + heightBetweenLines) + 5, stEndPoint , topY + curJ * (heightOfFrame + heightBetweenLines) + 5);
    }

    drawLineFromPoint(bStartX , topY + 5 , bStartX, topY + 4 * (heightOfFrame + heightBetweenLines) + 5);// vertical line first one
    drawLineFromPoint(bStartX + indent, topY + 5 , bStartX + indent, topY + 4 * (heightOfFrame + heightBetweenLines) + 5);// vertical line second one

    drawLineFromPoint(stEndPoint , topY + 5 , stEndPoint , topY + 4 * (heightOfFrame + heightBetweenLines) + 5);// vertical line

    // 30 + 5 + 3 * 25 + 3 * 15 = 155. drawLinesForVEFReport then starts the data at 155 + 60 =
    // 215.
    stEndYVEF = topY + 5 + 3 * (heightOfFrame + heightBetweenLines) + 3 * heightOfFrame;
  }
// ================================================================================================
  private void drawSignatureFooter(int sty) {
    String companyName = txtCompany;
    // An empty company name prints "Company" over the surveyor's signature block.
    if (companyName.length() == 0) {// no company name entered
      companyName = "Company";
    }
    // The surveyor block starts at x 370, and the master block below it starts at leftX, both at
    // the same rows.
    drawText(companyName, leftX + 350, sty, false);
    drawText("Name      :..............................", leftX + 350, (float) (sty + heightOfFrame * 1.5), false);
    // The name is drawn 1.3 rows down, just above the dotted line at 1.5 rows, so it appears
    // written on that line.
    drawText(txtSurveyor, leftX + 350 + 60, (float) (sty + heightOfFrame * 1.3), false);
    drawText("Signature :..............................", leftX + 350, sty + heightOfFrame * 3, false);

    drawText("Master / Chief Officer", leftX, sty, false);
    drawText("Name      :..............................", leftX, (float) (sty + heightOfFrame * 1.5), false);
    drawText(txtMaster, leftX + 60, (float) (sty + heightOfFrame * 1.3), false);
    drawText("Signature :..............................", leftX, sty + heightOfFrame * 3, false);

    // The disclaimer is drawn at size 9, starting at 630 + 67.5 = 697.5, and drawLongText wraps it
    // at 15-pixel steps.
    currentFontSize = 9;
    paint.setTextSize(currentFontSize);
    
    drawLongText(txtDisclaimer, leftX, (float) (sty + heightOfFrame * 4.5));

    // Sets the size back to 12 for the table heading drawn next.
    currentFontSize = 12;    
    paint.setTextSize(12);
  }
// ================================================================================================
  private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
    // A 20-pixel-radius rounded rectangle is drawn first. SRC_IN then keeps the logo's pixels only
    // where that rectangle covered, leaving the corners transparent.
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth (), bitmap.getHeight (),
      Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final int color = 0xff347ccf;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bitmap.getWidth (), bitmap.getHeight ());
    final RectF rectF = new RectF(rect);
    final float roundPx = 20;

    paint.setAntiAlias(true);
    // Starts fully transparent, so the corners outside the rounded rectangle stay clear.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return output;
  }
// ================================================================================================
  private void drawLinesForVEFReport() { // sets dataStartY and lowestY for the VEF report grid
    int k = 0;
    float stx = leftX - 2, esx = 0, esy = 0;
    // 155 + 4 * 15 = 215 with the default topY. Every row and header position derives from this
    // value.
    dataStartY = stEndYVEF + heightOfFrame * 4;

    // 30 candidate rows at y = 181 + 15 * k, i.e. 181, 196, 211, … 616.
    for (k = 0; k < numberOfEntriesInVEFReport + 2; k++) {
      // k = 1 is skipped so the two header lines share one cell. k = 26 to 28 are skipped so the
      // legend lines sit in an open area.
      if (k != 1 && (k < numberOfEntriesInVEFReport - 2 || k > numberOfEntriesInVEFReport)) {
        drawLineFromPoint(stx , dataStartY + k * heightOfFrame - 2 * heightOfFrame - 4, stEndPointVEF , dataStartY + k * heightOfFrame - 2 * heightOfFrame - 4);
      }
    }

    esx = stx + stVoyageNo;
    esy = dataStartY - 2 * heightOfFrame - 4;
    // 215 + 27 * 15 - 4 = 616, the bottom of the outer frame and of the last horizontal line.
    lowestY = dataStartY + (numberOfEntriesInVEFReport - 1) * heightOfFrame - 4;
    drawLineFromPoint(stx, esy, stx, lowestY);// left vertical line

    // Inner column lines stop four rows above the bottom, at 556, just below the qualifying range
    // row.
    drawLineFromPoint(esx, esy, esx, lowestY - 4 * heightOfFrame);// second vertical line
    drawLineFromPoint(esx + stCargoDescr, esy, esx + stCargoDescr, lowestY - 4 * heightOfFrame);// third vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName, esy, esx + stCargoDescr + stPortName, lowestY - 4 * heightOfFrame);// fourth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort, esy, esx + stCargoDescr + stPortName + stDateOfPort, lowestY - 4 * heightOfFrame);// fifth vertical line
    // These two lines stop one row higher, at 541, so that the "Qualifying Range:" label, starting
    // at x 302, is not crossed.
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV, lowestY - 5 * heightOfFrame);// sixth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ, lowestY - 5 * heightOfFrame);// seventh vertical line
    
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV, lowestY - 4 * heightOfFrame);// eighth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV, lowestY - 4 * heightOfFrame);// ninth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR, lowestY - 4 * heightOfFrame);// tenth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError, lowestY - 4 * heightOfFrame);// eleventh vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3, lowestY - 4 * heightOfFrame);// twelveth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip, lowestY - 4 * heightOfFrame);// thirteenth vertical line
    drawLineFromPoint(esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore, esy, esx + stCargoDescr + stPortName + stDateOfPort + stShipTCV + stOBQ + stNettTCV + stShoreTCV + stVLR + stGrossError + stExceedPoint3 + stQualShip + stQualShore, lowestY - 4 * heightOfFrame);// fourteenth vertical line
    drawLineFromPoint(stEndPointVEF, esy, stEndPointVEF, lowestY);// right vertical line


  }
// ================================================================ to create report in background
  private class CreateReportTask extends AsyncTask<Void, Void, Void> {
    protected void onPreExecute() {
      // The spinner stays up while extraction runs, and onPostExecute dismisses it.
      progressBar.show();
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Runs the whole extraction on this thread. Drawing and saving touch dialogs and toasts, so
      // they wait for onPostExecute.
      PrepareReportData();
      // PrepareReportData sets the flag before returning, so this loop exits on its first check.
      while (!ReportCreationCompleted) {
       // wait for completion
      }
      return null;
    }   

    @Override
    protected void onPostExecute(Void result) {
      progressBar.dismiss();
      if (!ErrorOnExtractData) {
        // The PDF needs both API 19 or newer and the "Pdf" preference. Otherwise the JPEG path
        // runs.
        if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf")) {
          drawingImage = false;
          CreatePdf();
        } else { // API version less than 19 or pref set to Jpg
          drawingImage = true;
          CreateImageFile();
        }
      } else {
        // Reached when the first record lacked entry 4 or entry 12. Nothing is drawn, and the
        // activity closes.
        Toast.makeText(VEFReportPdf.this, "Insufficient data to create report, aborting", Toast.LENGTH_LONG).show();        
        finish();
      }
    }
  }

}
