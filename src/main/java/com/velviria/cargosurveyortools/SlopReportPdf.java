/*
 * Builds a one-page slop report for the stored survey named by the tableName extra, then offers to
 * email it and to export its raw records as CSV. A background task reads the before and after
 * record of each tank through ShipDataInterface, converts them to the metric or imperial
 * preference, and computes GOV, GSV and free-water percent with QuantityCalculations. The results
 * are flattened into 27-entry blocks in reportValues. On the main thread, drawPage lays that list
 * out at fixed coordinates on a shared canvas, either a PDF page or, when the format preference is
 * not Pdf or the device is older than KitKat, a 712 by 860 JPEG. The saved file opens in a viewer,
 * and closing the viewer starts a chain of dialogs: mail the report, export the CSV, mail the CSV.
 * The drawing helpers share mutable fields such as canvas, paint, heightOfFrame, currentFontSize
 * and the stEnd coordinates, so the order of calls inside drawPage matters.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
 * An Activity with no layout of its own: it shows only a spinner, toasts and dialogs, and it ends
 * through finish or onBackPressed once the user leaves the dialog chain.
 */
public class SlopReportPdf extends Activity {

    /**
     * Static, so these flags are shared by every instance and keep whatever getUserDefaults last
     * read; the true initializer on UseTables1980 is replaced as soon as getUserDefaults runs.
     */
    static boolean UseTable56;
    static boolean UseTables1980=true;
    /**
     * Chooses the unit system for conversion, number formatting and column headings;
     * getUserDefaults and extractReportValues both reload it from the useMetricSystem preference,
     * where "1" means metric.
     */
    private static boolean UseMetric = true;
    /**
     * stEndPointRO is the right edge of the logo box, summed in drawPage to 535 with the current
     * widths; drawLinesForSlopReport reads stEndYROBOBQ2 to set dataStartY.
     */
    private static float stEndPointRO, stEndYROBOBQ2;
    /**
     * CSV rows: every field of every record, appended in record order by
     * extractReportValuesForExport with no unit conversion.
     */
    ArrayList<String> reportValuesX = new ArrayList<>();
    /**
     * Kept as a field so ConfirmOverwriteDialog can still write and close it after CreatePdf has
     * returned.
     */
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    /**
     * Target of every draw call; it is the PDF page canvas or the bitmap canvas, whichever
     * CreatePdf or CreateImageFile set last.
     */
    Canvas canvas;
    Paint paint;
    String dbName = "Ships.db";
    /**
     * Opened in onCreate, closed in onDestroy, and passed to every ShipDataInterface call,
     * including those made from the background task.
     */
    SQLiteDatabase database;
    /**
     * Survey name from the tableName extra, left empty when no extras arrive; it is both the
     * record key for ShipDataInterface and part of each output file name.
     */
    String PDFFileNameSlopReport = "";
    /**
     * Scratch list holding one record from ShipDataInterface. Field 3 of record 1 is the tank
     * count, fields 14 to 18 are unit labels, and 19 to 26 the measured values and cargo type. The
     * 24 blanks added in onCreate are replaced before any index is read.
     */
    ArrayList<String> DataSlop2 = new ArrayList<>();
    /**
     * Once PrepareReportData has run, this is the same list object as DataSlop. drawPage reads it
     * in 27-entry blocks and rewrites some entries in place when it formats them.
     */
    ArrayList<String> reportValues = new ArrayList<>();
    /**
     * Flattened records: block i starts at 27*i and holds fields 3 to 26 of record i+1 at offsets
     * 0 to 23, then GOV, GSV and water percent at offsets 24, 25 and 26.
     */
    ArrayList<String> DataSlop = new ArrayList<>();
    /**
     * Set by CreatePdf or CreateImageFile; exportDataTOCSV derives the CSV name from it, so a
     * report must be drawn before any export.
     */
    String pdfFileName;
    File imageFile;
    /**
     * Selects the bitmap branch in drawText and drawLongText and the Jpg subject line in
     * ConfirmSendByEmail; onPostExecute sets it before any drawing starts.
     */
    boolean drawingImage = false;
    /**
     * Set at the end of extractReportValues; doInBackground waits on it.
     */
    boolean ReportCreationCompleted = false;
    /**
     * Stays null on the image path, which is how onActivityResult and ConfirmSendByEmail fall back
     * to imageFile.
     */
    File TxferRptfile;
    OutputStream os;

    /**
     * Input record for QuantityCalculations, refilled for each tank record; myForm35 receives each
     * result. Being static, it is shared across instances.
     */
    static Form35Class form35Instance;
    String pathName;
    private Form35Class myForm35;
    /**
     * Bottom y of the last grid drawn by drawLinesForSlopReport: startPoint plus one row per tank.
     */
    private float lowestY;
    private boolean firstPageIsClosed = false;
    /**
     * Text size mirrored into paint. Several drawers change it, and each sets it back either to 12
     * or to a value it saved.
     */
    private int currentFontSize = 12;
    private String mtrsOrFeetSl = "Mtr";
    private String M3OrBblsSl = "M3";
    private String loadDischSl = "Loading";
    private String tempUnitSl = "C";
    private String b4DateSl = "";
    private String b4TimeSl = "";
    private String b4DrFSl = "";
    private String b4DrASl = "";
    private String b4ListSl = "";
    /**
     * Block stride that drawPage uses to index reportValues; it must equal
     * numberOfEntriesPerTankSlop, the stride extractReportValues writes with.
     */
    private int numberOfEntriesSl = 27;
    /**
     * Set by drawBoxForLogo to the logo box bottom plus one row (133 with the defaults); drawPage
     * adds four rows to it to place the before title.
     */
    private float stEndYVEF = 0;
    /**
     * Page origin; every x and y in the layout code is a fixed offset from leftX and topY in
     * canvas units.
     */
    private float leftX = 20;
    private float topY = 30;
    private float heightOfFrame;
    private float dataStartY;
    /**
     * Column widths of both tank tables, left to right: tank, ullage, observed volume (stTOVSl),
     * free water dip, free water quantity, GOV (stGOVSl), temperature, density, GSV and water
     * percent. Grid lines, headings and data rows each add these widths up on their own, so any
     * width change must hold in all three.
     */
    private float stTankSl = 60;
    private float stUllSl=40;
    private float stTOVSl = 60;
    private float stFwDip = 40;
    private float stFwGOV = 60;
    private float stGOVSl = 60;
    private float stTempSl = 40;
    private float stGSVSl = 60;
    private float stDensSl = 40;
    private float stSW = 60;
    /**
     * These widths feed only the stEndPointRO sum in drawPage: 20+10+28+40-3+4*60+200 = 535.
     */
    float stTankRO = 40;
    float stDipRO = 60;
    float stRemarks=200;
    /**
     * Right edge of the tables and notes boxes, summed in drawPage: 58 plus the ten column widths
     * gives 578.
     */
    private float stEndPointSl;
    /**
     * Initial values only. CreateImageFile sets 860 by 712 for the bitmap and CreatePdf sets the
     * width to 712, which drawText uses as its wrap limit.
     */
    int reportHeight = 612;
    int reportWidth = 792;
    /**
     * Two To and two Cc addresses from the mail1 to mail4 preferences. Blank preferences stay as
     * empty strings in the lists.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();
    /**
     * onActivityResult tells a return from the viewer (1) apart from a return from the mail app
     * (2) by these codes.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;
    /**
     * Kept after CreateImageFile so ConfirmOverwriteImage can compress it later, after the user
     * answers.
     */
    Bitmap newBitmap = null;
    /**
     * 44 marks KitKat or later, the level PrintedPdfDocument needs; below it, onPostExecute always
     * draws a JPEG.
     */
    int APIVersion = 0;
    String PreferredExportFormat;
    private int numberOfEntriesPerTankSlop=27;
    private String strReportDate = "";
    private String strShip;
    private String strPort;
    private String strCargo;
    private String csvActFileName;
    private String densUnitSl;
    private String strRemarksB4 = "";
    private String strRemarksAfter = "";
    private String actualCargoType;

    private String afterDateSl;
    private String afterTimeSl;
    private String afterDrFSl;
    private String afterDrASl;
    private String afterListSl;
    /**
     * Format patterns built by getUserDefaults from the precision preferences, e.g. "%,.3f".
     * drawPage uses GSVPrecision for cubic metres and BblsPrecision for barrels.
     */
    String BblsPrecision;
    String GSVPrecision;
    String MTonsPrecision;
    String LTonsPrecision;
    String VCFPrecision;
    /**
     * Fixed y of the after table's header line. The after title box (top line at 509) and its text
     * (522) are placed from this value, so moving it moves the whole after section.
     */
    private float StartOfReportAfter = 600;
    private String strDistUnit;
    private String strDisclaimer;
    private String txtCompany;
    private String txtMaster;
    private String txtSurveyor;
    private String txtDisclaimer;
    ProgressDialog progressBar;

    /**
     * Reads the survey name and preferences, opens the database and starts CreateReportTask. All
     * report work continues from that task's onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PDFFileNameSlopReport = extras.getString("tableName");
        }
        setTitle("Preparing report");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = settings.getString("ExportFormat", "Pdf");
        // Placeholder of 24 blanks; extractReportValues and drawPage replace the list with real
        // records before any index is read.
        DataSlop2.clear();
        for (int i=0;i<24;i++) {
            DataSlop2.add("");
        }
        String mail1 = settings.getString("mail1", "");
        String mail2 = settings.getString("mail2", "");
        String mail3 = settings.getString("mail3", "");
        String mail4 = settings.getString("mail4", "");
        // Order matters: To gets mail1 and mail2, and Cc gets mail3 and mail4. The email dialogs
        // turn each two-entry list into a two-element array.
        listMailAddressTO.add(mail1);
        listMailAddressTO.add(mail2);
        listMailAddressCC.add(mail3);
        listMailAddressCC .add(mail4);
        txtDisclaimer = settings.getString("disclaimer", "");
        // Must run before the task starts, because drawPage formats with the precision patterns it
        // builds.
        getUserDefaults();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            APIVersion = 44;
        } else {
            APIVersion=0;
        }
        // Opened on the main thread, but also used by the background task and later by drawPage
        // and the CSV export; onDestroy closes it.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Drawing and saving happen in the task's onPostExecute, so no code after this line in
        // onCreate can rely on report data.
        new CreateReportTask().execute();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Closes the database opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Builds format patterns from the precision preferences and loads the table and unit flags.
     * Example: gsvPrecision "3" gives "%,.3f", which prints 1234.5 as 1,234.500 in an English
     * locale; bblsPrecision "0" gives "%,.0f", which rounds half up to 1,235.
     */
    private void getUserDefaults() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String tmpStr;
        tmpStr= settings.getString("vcfPrecision","4");
        // No grouping flag here, unlike the volume and weight patterns; "4" gives "%1.4f".
        VCFPrecision = "%1."+tmpStr+"f";
        tmpStr= settings.getString("gsvPrecision","3");
        GSVPrecision = "%,."+tmpStr+"f";
        tmpStr= settings.getString("mtonsPrecision","3");
        MTonsPrecision = "%,."+tmpStr+"f";
        tmpStr= settings.getString("ltonsPrecision","2");
        LTonsPrecision = "%,."+tmpStr+"f";
        tmpStr= settings.getString("bblsPrecision","0");
        BblsPrecision = "%,."+tmpStr+"f";
        // Flags are stored as strings, and only "1" counts as on. With missing keys, the defaults
        // leave both table flags off and metric on.
        String tmpValue = settings.getString("useTable56", "0");
        UseTable56 = tmpValue.equals("1");
        tmpValue = settings.getString("useTables1980", "0");
        UseTables1980 = tmpValue.equals("1");
        tmpValue = settings.getString("useMetricSystem", "1");
        UseMetric = tmpValue.equals("1");
        // drawPage and drawHeaderForSlopReport overwrite these labels, so the printed headings
        // come from there rather than from here.
        if (!UseMetric) { // metric disabled means Imperial
            mtrsOrFeetSl="ft,ins";
            M3OrBblsSl="Bbls";
        } else {
            mtrsOrFeetSl="Mtrs";
            M3OrBblsSl="M3";
        }
    }

    /**
     * Runs on the background thread; reportValues is complete once this returns.
     */
    private void PrepareReportData() {
        reportValues = extractReportValues();
    }

    /**
     * Renders the report into a white ARGB bitmap and hands it to SaveImage. Any exception,
     * including running out of memory for the bitmap, ends with an error toast.
     */
    private void CreateImageFile() {

        // drawText wraps against reportWidth, so both sizes must be set before drawPage runs.
        reportHeight = 860;
        reportWidth = 712;
        float tmp_topY=topY;

        pdfFileName = "SlopRpt -" + PDFFileNameSlopReport + ".jpg";

        try {

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            // A multiplier of 1 gives a single-page bitmap 860 units tall.
            int reportSize=1;
            int size=reportSize*reportHeight;
            newBitmap = Bitmap.createBitmap(reportWidth, size, conf);

            newBitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(newBitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);

            // drawPage needs the canvas and paint created just above.
            drawPage();

            // SaveImage may only show the overwrite dialog and return; in that case the file is
            // written later, from the dialog.
            SaveImage();

            // reset top
            if (topY > tmp_topY) {
                // Puts topY back to its value from before drawing, so any later draw starts from
                // the same origin.
                topY = tmp_topY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
            if (topY > tmp_topY) {
                topY = tmp_topY;
            }
        }
    }


    /**
     * Writes newBitmap as a quality-100 JPEG under saved_images on external storage, or asks
     * before overwriting an existing file, then opens the result in a viewer.
     */
    private void SaveImage() {


        String smallImagePath = Environment.getExternalStorageDirectory().toString();
        File smallDir = new File(smallImagePath + "/saved_images");
        // Returns false when the folder already exists; the result is not checked, and the
        // FileOutputStream below fails if the folder is missing.
        smallDir.mkdirs();
        imageFile = new File(smallDir, pdfFileName);
        // The dialog is asynchronous: this method returns at once, and the dialog's OK does the
        // writing.
        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {
            try {
                FileOutputStream smallOut = null;

                smallOut = new FileOutputStream(imageFile);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, smallOut);
                smallOut.flush();
                smallOut.close();
                Toast.makeText(this, "Jpg saved in " + smallDir + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

                if (imageFile.exists()) {
                    Intent targetIntent;
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(imageFile);
                        targetIntent = new Intent(Intent.ACTION_VIEW);
                        targetIntent.setDataAndType(fileUri, "image/jpeg");
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else { // N and above
                        fileUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
                        targetIntent = new Intent(Intent.ACTION_VIEW);
                        targetIntent.setDataAndType(fileUri, "image/jpeg");
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Started for a result with PdfRequestCode, so closing the viewer leads to
                        // onActivityResult and then the email prompt.
                        startActivityForResult(targetIntent, PdfRequestCode);
                    } catch (android.content.ActivityNotFoundException exActivity) {
                        Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the report on a single page of a PrintedPdfDocument, writes it to the root of external
     * storage unless a file of that name exists, and opens it in a viewer.
     */
    private void CreatePdf() {

        pdfFileName = "SlopRpt -" + PDFFileNameSlopReport + ".pdf";


        // Letter size, colour, 300 dpi and no margins; the page size actually drawn on comes from
        // the PageInfo built next.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();

        document = new PrintedPdfDocument(this, printAttrs);

        // CREATE THE PAGE IN TOTALITY
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
        // Page 1 is 712 by 860 points, and every fixed coordinate fits inside it; the lowest, the
        // disclaimer, starts near y 797.
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint = new Paint();


        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        // reportHeight is not read on the PDF path; reportWidth 712 is the wrap limit in drawText.
        reportHeight = 0;
        reportWidth = 712;

        this.drawPage();
        // CLOSE PAGE PDF DOCUMENT

        if (!firstPageIsClosed)  {
            document.finishPage(page);
        }
        // This is only a warning: extractReportValues has already converted the values to the
        // preferred system.
        if (UseMetric && strDistUnit.equals("Ft"))  {
            Toast.makeText(this, "Default setting is Metric, report format is Imperial, Pdf will be printed using Metric units.", Toast.LENGTH_LONG).show();
        } else if (!UseMetric && strDistUnit.equals("Mtr"))  {
            Toast.makeText(this, "Default setting is Imperial, report format is Metric, Pdf will be printed using Imperial units.", Toast.LENGTH_LONG).show();
        }
        //  WRITE PDF FILE
        try {
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);
            // For an existing file, writing is left to ConfirmOverwriteDialog, which relies on
            // document staying open until the user answers.
            if (TxferRptfile.exists()) {
                ConfirmOverwriteDialog();

            } else {
                // The finally closes the document even if writeTo fails; the exception then
                // reaches the outer catch, which shows its message.
                try {
                    os = new FileOutputStream(TxferRptfile);
                    document.writeTo(os);
                } finally {
                    document.close();
                    if (os != null) {
                        os.close();
                    }
                }
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                if (TxferRptfile.exists()) {
                    Intent targetIntent;
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(TxferRptfile);
                        targetIntent = new Intent(Intent.ACTION_VIEW);
                        targetIntent.setDataAndType(fileUri, "application/pdf");
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else { // N and above
                        fileUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        targetIntent = new Intent(Intent.ACTION_VIEW);
                        targetIntent.setDataAndType(fileUri, "application/pdf");
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        startActivityForResult(targetIntent, PdfRequestCode);
                    } catch (android.content.ActivityNotFoundException exActivity) {
                        Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches record 1 for the date, unit, remarks, cargo type and tank count, and record 2 for
     * the after remarks. It then walks records 1 to 2*count, converting each to the preferred
     * units, copying it into DataSlop and appending computed GOV, GSV and water percent. Example:
     * 2 tanks give records 1 to 4; drawPage treats records 1 and 3 as before readings and 2 and 4
     * as after readings.
     */
    private ArrayList<String> extractReportValues() {
        int i, ii, tankCount;
        double doubleValues, doubleValues1, doubleValues2, swPercent;


        form35Instance = new Form35Class();
        myForm35 = new Form35Class();

        DataSlop2 = ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, 1);

        // Record 1 fields read here: 29 report date, 14 length unit as stored, 27 before remarks,
        // 25 cargo type and, below, 3 the tank count.
        strReportDate = DataSlop2.get(29);
        strDistUnit = DataSlop2.get(14);

        strRemarksB4 = DataSlop2.get(27);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String tmpValue = settings.getString("useMetricSystem", "1");
        UseMetric = tmpValue.equals("1");
        actualCargoType=DataSlop2.get(25);
        // A blank or non-numeric count makes parseInt throw NumberFormatException, which nothing
        // here catches.
        tankCount=Integer.parseInt(DataSlop2.get(3));

        // Record 2 is read only for its remarks field.
        DataSlop2 = ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, 2);

        strRemarksAfter = DataSlop2.get(27);

        // Declared outside the loop, so a record whose volume matches neither branch below keeps
        // the previous record's percent.
        swPercent = 0;
        // Records are numbered from 1, so ii is i + 1, and each tank contributes two records.
        for (i = 0; i < tankCount*2; i++) {
            ii = i+1;
            DataSlop2 = ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, ii);
            if (UseMetric) {
                // Ullage (19) and free water dip (21) go to metres. An exception skips the rest of
                // this step, so the label changes to "Mtr" only after both fields convert.
                if (DataSlop2.get(14).equals("ft,ins")) {
                    try {
                        if (!DataSlop2.get(19).equals("")) {
                            DataSlop2.set(19, QuantityCalculations.changeFeetToMtrs(DataSlop2.get(19)));
                        }
                        if (!DataSlop2.get(21).equals("")) {
                            DataSlop2.set(21, QuantityCalculations.changeFeetToMtrs(DataSlop2.get(21)));
                        }
                        DataSlop2.set(14, "Mtr");
                    } catch (Exception ignored) {
                    }
                }
                // Commas are stripped so that Double.valueOf can read these volumes at the GOV
                // step further down.
                if (DataSlop2.get(15).equals("Bbls")) {
                    try {
                        if (!DataSlop2.get(20).equals("")) {
                            DataSlop2.set(20, QuantityCalculations.changeBblsToM3(DataSlop2.get(20)).replace(",", ""));
                        }
                        if (!DataSlop2.get(22).equals("")) {
                            DataSlop2.set(22, QuantityCalculations.changeBblsToM3(DataSlop2.get(22)).replace(",", ""));
                        }
                        DataSlop2.set(15, "M3");
                    } catch (Exception ignored) {
                    }
                }
                // The temperature is always rewritten with two decimals, e.g. "15" becomes
                // "15.00". In the else branch a blank value makes Double.valueOf throw, and the
                // field stays blank.
                try {
                    if (DataSlop2.get(16).equals("deg F")) {
                        if (!DataSlop2.get(23).equals("")) {
                            doubleValues = Double.valueOf(DataSlop2.get(23));
                            doubleValues = QuantityCalculations.convertFtoC(doubleValues);
                            DataSlop2.set(23, String.format(Locale.getDefault(), "%1.2f", doubleValues));
                        }
                        DataSlop2.set(16, "deg C");
                    } else {
                        doubleValues = Double.valueOf(DataSlop2.get(23));
                        DataSlop2.set(23, String.format(Locale.getDefault(), "%1.2f", doubleValues));
                    }
                } catch (Exception ignored) {
                }

                // Unlike the steps above, this step has no try, so a non-numeric API gravity
                // propagates out of the task.
                if (DataSlop2.get(17).equals("API")) {

                    if (!DataSlop2.get(24).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(24));
                        doubleValues = QuantityCalculations.convertAPItoDens(SlopReportPdf.this, doubleValues, actualCargoType, "0");
                        DataSlop2.set(24, String.format(Locale.getDefault(), "%1.1f", doubleValues));
                    }
                    DataSlop2.set(17, "d15");
                }
                // A per-°F expansion coefficient becomes per-°C by multiplying by 1.8, since one
                // Celsius degree spans 1.8 Fahrenheit degrees: 0.000500 becomes 0.000900. Field
                // 30, the temperature the density refers to, is converted to Celsius.
                if (DataSlop2.get(18).equals("/deg F")) {
                    if (!DataSlop2.get(26).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(26));
                        doubleValues = doubleValues*1.8;
                        DataSlop2.set(26, String.format(Locale.getDefault(), "%1.6f", doubleValues));
                    }
                    if (!DataSlop2.get(30).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(30));
                        doubleValues = QuantityCalculations.convertFtoC(doubleValues);
                        DataSlop2.set(30, String.format(Locale.getDefault(), "%1.2f", doubleValues));
                    }
                    DataSlop2.set(18, "/deg C");
                }

            } else {  // Imperial chosen

                // Mirror of the metric branch: lengths to feet and inches, volumes to barrels,
                // temperatures to Fahrenheit, density to API.
                if (DataSlop2.get(14).equals("Mtr")) {
                    if (!DataSlop2.get(19).equals("")) {
                        DataSlop2.set(19, QuantityCalculations.changeMtrsToFeet(DataSlop2.get(19)));
                    }
                    if (!DataSlop2.get(21).equals("")) {
                        DataSlop2.set(21, QuantityCalculations.changeMtrsToFeet(DataSlop2.get(21)));
                    }
                    DataSlop2.set(14, "ft,ins");
                }

                if (DataSlop2.get(15).equals("M3")) {
                    if (!DataSlop2.get(20).equals("")) {
                        DataSlop2.set(20, QuantityCalculations.changeM3ToBbls(DataSlop2.get(20)).replace(",", ""));
                    }
                    if (!DataSlop2.get(22).equals("")) {
                        DataSlop2.set(22, QuantityCalculations.changeM3ToBbls(DataSlop2.get(22)).replace(",", ""));

                    }
                    DataSlop2.set(15, "Bbls");
                }
                // Fahrenheit values already in that unit are still reformatted to two decimals, so
                // every non-blank temperature shares one format.
                if (DataSlop2.get(16).equals("deg C")) {
                    if (!DataSlop2.get(23).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(23));
                        doubleValues = QuantityCalculations.convertCtoF(doubleValues);
                        DataSlop2.set(23, String.format(Locale.getDefault(), "%.2f", doubleValues));
                    }
                    DataSlop2.set(16, "deg F");
                } else {
                    if (!DataSlop2.get(23).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(23));
                        DataSlop2.set(23, String.format(Locale.getDefault(), "%.2f", doubleValues));
                    }
                }

                // A blank or "0" density is left as it is; only the label changes to API.
                if (DataSlop2.get(17).equals("d15")) {
                    if (!DataSlop2.get(24).equals("") & !DataSlop2.get(24).equals("0")) {
                        doubleValues2 = Double.valueOf(DataSlop2.get(24));
                        doubleValues2 = QuantityCalculations.convertDenstoAPI(SlopReportPdf.this, doubleValues2, actualCargoType, "0");
                        DataSlop2.set(24, String.format(Locale.getDefault(), "%.1f", doubleValues2));
                    }
                    DataSlop2.set(17, "API");
                }
                // A per-°C coefficient divided by 1.8 gives per-°F: 0.000900 becomes 0.000500.
                if (DataSlop2.get(18).equals("/deg C")) {
                    if (!DataSlop2.get(26).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(26));
                        doubleValues = doubleValues/1.8;
                        DataSlop2.set(26, String.format(Locale.getDefault(), "%1.6f", doubleValues));
                    }
                    if (!DataSlop2.get(30).equals("")) {
                        doubleValues = Double.valueOf(DataSlop2.get(30));
                        doubleValues = QuantityCalculations.convertCtoF(doubleValues);
                        DataSlop2.set(30, String.format(Locale.getDefault(), "%1.2f", doubleValues));
                    }
                    DataSlop2.set(18, "/deg F");
                }


            }
            // Offsets 0 to 23 of block i take fields 3 to 26, so block offset k holds record field
            // k+3. drawPage's offsets 1 to 14 and 16 to 22 depend on this mapping.
            DataSlop.add(numberOfEntriesPerTankSlop*i,DataSlop2.get(3));
            DataSlop.add(numberOfEntriesPerTankSlop*i+1,DataSlop2.get(4));
            DataSlop.add(numberOfEntriesPerTankSlop*i+2,DataSlop2.get(5));
            DataSlop.add(numberOfEntriesPerTankSlop*i+3,DataSlop2.get(6));
            DataSlop.add(numberOfEntriesPerTankSlop*i+4,DataSlop2.get(7));
            // An empty list value (field 8) is stored as "0", which the title prints.
            if (DataSlop2.get(8).equals("")) {
                DataSlop2.set(8,"0");
            }
            DataSlop.add(numberOfEntriesPerTankSlop*i+5,DataSlop2.get(8));
            DataSlop.add(numberOfEntriesPerTankSlop*i+6,DataSlop2.get(9));
            // When samples were taken (field 9 is "Yes"), the not-sampled reason is blanked.
            if (DataSlop2.get(9).equals("Yes")) {
                DataSlop2.set(10, "");
            }
            DataSlop.add(numberOfEntriesPerTankSlop*i+7,DataSlop2.get(10));
            DataSlop.add(numberOfEntriesPerTankSlop*i+8,DataSlop2.get(11));
            DataSlop.add(numberOfEntriesPerTankSlop*i+9,DataSlop2.get(12));
            DataSlop.add(numberOfEntriesPerTankSlop*i+10,DataSlop2.get(13)); // tank name
            DataSlop.add(numberOfEntriesPerTankSlop*i+11,DataSlop2.get(14));
            DataSlop.add(numberOfEntriesPerTankSlop*i+12,DataSlop2.get(15));
            DataSlop.add(numberOfEntriesPerTankSlop*i+13,DataSlop2.get(16));
            DataSlop.add(numberOfEntriesPerTankSlop*i+14,DataSlop2.get(17));
            DataSlop.add(numberOfEntriesPerTankSlop*i+15,DataSlop2.get(18));
            DataSlop.add(numberOfEntriesPerTankSlop*i+16,DataSlop2.get(19));
            DataSlop.add(numberOfEntriesPerTankSlop*i+17,DataSlop2.get(20));
            DataSlop.add(numberOfEntriesPerTankSlop*i+18,DataSlop2.get(21));
            DataSlop.add(numberOfEntriesPerTankSlop*i+19,DataSlop2.get(22)); // free water quant
            DataSlop.add(numberOfEntriesPerTankSlop*i+20,DataSlop2.get(23)); // temperature
            DataSlop.add(numberOfEntriesPerTankSlop*i+21,DataSlop2.get(24)); // density spgr
            DataSlop.add(numberOfEntriesPerTankSlop*i+22,DataSlop2.get(25)); // actual cargo type
            DataSlop.add(numberOfEntriesPerTankSlop*i+23,DataSlop2.get(26)); // fixed alpha
            actualCargoType=DataSlop2.get(25);
            try {
            // A blank free water quantity counts as zero for the GOV and percent arithmetic; the
            // copy already stored at block offset 19 stays blank.
            if (DataSlop2.get(22).equals("")) {
                DataSlop2.set(22,"0");
            }
            // GOV input is observed volume minus free water, e.g. 200.0 - 5.0 gives 195.000.
            doubleValues1 = Double.valueOf(DataSlop2.get(20))-Double.valueOf(DataSlop2.get(22)); // minus free water quant
            form35Instance.gOV = String.format(Locale.getDefault(), "%1.3f", doubleValues1);
            form35Instance.tempUnit = DataSlop2.get(16);
            // The single temperature reading fills all three temperature slots of the calculation
            // input.
            form35Instance.tkTemp1 = DataSlop2.get(23);
            form35Instance.tkTemp2 = DataSlop2.get(23);
            form35Instance.tkTemp3 = DataSlop2.get(23);
            form35Instance.dEnsity =DataSlop2.get(24);
            form35Instance.densUnit = DataSlop2.get(17);
            form35Instance.volUnit =  DataSlop2.get(15);
            form35Instance.CargoType = DataSlop2.get(25);
            form35Instance.alphaUnit = DataSlop2.get(18);
            form35Instance.fixedAlpha = DataSlop2.get(26);
            form35Instance.tempOfDensity = DataSlop2.get(30);
            form35Instance.waterDip = "0";


            // Chemicals always use the metric chemicals calculation, whatever the unit preference;
            // every other cargo uses the calculation matching UseMetric.
            if (!actualCargoType.equals("Chemicals")) {
                if (UseMetric) {
                    myForm35 = QuantityCalculations.calculateAllValuesMetric(SlopReportPdf.this,form35Instance,true);
                } else {
                    myForm35 = QuantityCalculations.calculateAllValuesImperial(SlopReportPdf.this,form35Instance,true);
                }
            } else {
                myForm35 = QuantityCalculations.calculateChemicalsMetric(SlopReportPdf.this,form35Instance);
            }

            // Water percent is free water over observed volume times 100: 5 over 200 gives 2.50. A
            // zero volume gives 0.
            doubleValues2 = Double.valueOf(DataSlop2.get(22)); // SW %
            if (Double.valueOf(DataSlop2.get(20))>0) {
                swPercent = 100*(doubleValues2/Double.valueOf(DataSlop2.get(20)));
            } else if (Double.valueOf(DataSlop2.get(20))==0) {
                swPercent = 0;
            }


            // Results are parsed again and regrouped: metric keeps three decimals (1,234.500),
            // while imperial rounds to whole barrels (1,235).
            if (UseMetric) {
                doubleValues = Double.valueOf(myForm35.gOV);
                myForm35.gOV = String.format(Locale.getDefault(), "%,.3f", doubleValues);
                doubleValues = Double.valueOf(myForm35.gSV);
                myForm35.gSV = String.format(Locale.getDefault(), "%,.3f", doubleValues);
                DataSlop.add(numberOfEntriesPerTankSlop*i+24,myForm35.gOV);
                DataSlop.add(numberOfEntriesPerTankSlop*i+25,myForm35.gSV);
            } else { // Imperial is Bbls
                doubleValues = Double.valueOf(myForm35.gOV);
                myForm35.gOV = String.format(Locale.getDefault(), "%,.0f", doubleValues);
                doubleValues = Double.valueOf(myForm35.gSV);
                myForm35.gSV = String.format(Locale.getDefault(), "%,.0f", doubleValues);
                DataSlop.add(numberOfEntriesPerTankSlop*i+24,myForm35.gOV);
                DataSlop.add(numberOfEntriesPerTankSlop*i+25,myForm35.gSV);

            }
            DataSlop.add(numberOfEntriesPerTankSlop*i+26,String.format(Locale.getDefault(), "%1.2f", swPercent)); // SW %
            // Offset 27 is also the first offset of the next block, so the next record's inserts
            // push this value along. Blocks keep their 27*i start, and these values collect at the
            // end of the list: two records give 56 entries, with both values at 54 and 55.
            DataSlop.add(numberOfEntriesPerTankSlop*i+27,form35Instance.tempOfDensity);
            } catch (Exception e)   {
                // A failure anywhere in the calculation stores blanks for GOV, GSV and percent,
                // which keeps the block 27 entries long.
                DataSlop.add(numberOfEntriesPerTankSlop*i+24,"");
                DataSlop.add(numberOfEntriesPerTankSlop*i+25,"");
                DataSlop.add(numberOfEntriesPerTankSlop*i+26,""); // SW %
            }
        }

        // Releases the wait loop in doInBackground.
        this.ReportCreationCompleted=true;
        return DataSlop;

    }


    /**
     * Collects the records for CSV in their stored units. Record 1 is fetched once just for the
     * count in field 3, then records 1 to 2*count are appended field by field.
     */
    private void extractReportValuesForExport() {// CSV
        int i, ii, tankCount;
        reportValuesX.clear();


        tankCount=Integer.parseInt(ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, 1).get(3));
        // 2 records per tank (before and after)
        for (i = 0; i < tankCount*2; i++) {
            ii = i+1;
            ArrayList<String> recordData = ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, ii);
            for (int i2 = 0; i2 < recordData.size(); i2++) {
                reportValuesX.add(recordData.get(i2));

            }
        }

    }


    /**
     * Asks whether to export the CSV. OK deletes csvFile when one is given (both callers here pass
     * null) and runs exportDataTOCSV; NO leaves through onBackPressed.
     */
    public void ConfirmExportData(final Context myContext, final File csvFile) {

        FrameLayout fLayout = new FrameLayout(myContext);

        AlertDialog alertDialog = new AlertDialog.Builder(myContext)
                .setView(fLayout)
                .setTitle("Do you want to export data to a csv file?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (csvFile != null) {
                                csvFile.delete();
                            }
                            exportDataTOCSV();
                        } catch (Exception e) {
                            Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning true consumes every key, Back included, so the dialog closes only
                    // through its buttons; the other dialogs in this class do the same.
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .create();

        alertDialog.show();
    }


    /**
     * Collects the raw records and writes them with ExportSlopReport. An existing file at the
     * storage root hands over to ConfirmOverwriteCSV; a new file leads to the CSV email prompt.
     */
    public void exportDataTOCSV() throws Resources.NotFoundException {
        String pathName;
        pathName = Environment.getExternalStorageDirectory().getPath();
        // CSV
        csvActFileName=pdfFileName.substring(0,pdfFileName.length()-4);
        // The four-character extension is swapped: "SlopRpt -X.pdf" or "SlopRpt -X.jpg" becomes
        // "SlopRpt -X.csv".
        csvActFileName = csvActFileName+".csv";
        // Runs before the existence check, so ConfirmOverwriteCSV can reuse reportValuesX without
        // collecting it again.
        extractReportValuesForExport();
        File file = new File(pathName, csvActFileName);
        if (file.exists())    {
            ConfirmOverwriteCSV();
        } else {
            try {
                boolean exported;
                exported = ExportSlopReport.exportData( csvActFileName, this.reportValuesX);
                if (exported) {
                    Toast.makeText(this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show();
                    ConfirmSendCSVByEmail(this, file);
                } else {
                    Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exc) {
                Toast.makeText(this, exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Offers to mail the CSV to the configured addresses. After a mail app is started, or on NO,
     * the activity goes back.
     */
    public void ConfirmSendCSVByEmail(final Context context, final File filename) {
        FrameLayout fLayout = new FrameLayout(context);


        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(fLayout)
                .setTitle("Do you want to send exported file by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (filename.exists()) {
                                // Both lists hold exactly two entries from onCreate, so each array
                                // is filled with them, blanks included.
                                String[] TO = listMailAddressTO.toArray(new String[2]);
                                String[] CC = listMailAddressCC.toArray(new String[2]);
                                Intent targetIntent;
                                Uri fileUri;
                                fileUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(filename)
                                        : FileProvider.getUriForFile(SlopReportPdf.this, "com.velviria.cargosurveyortools.provider", filename);
                                // ACTION_SENDTO with a bare mailto: URI limits the choice to email
                                // apps; the attachment travels in EXTRA_STREAM.
                                targetIntent = new Intent(Intent.ACTION_SENDTO);

                                targetIntent.setData(Uri.parse("mailto:"));


                                targetIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                targetIntent.putExtra(Intent.EXTRA_CC, CC);

                                targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Exported Slop report (CSV file)");
                                targetIntent.putExtra(Intent.EXTRA_TEXT, "CSV file");
                                targetIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                // Putting the URI in ClipData makes FLAG_GRANT_READ_URI_PERMISSION
                                // apply to it for the receiving app.
                                targetIntent.setClipData(ClipData.newRawUri("", fileUri));
                                targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    // resolveActivity returns null when no app handles the intent;
                                    // then nothing starts and the activity stays on screen.
                                    if (targetIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(targetIntent);
                                        onBackPressed();
                                    }
                                } catch (android.content.ActivityNotFoundException exActivity) {
                                    Toast.makeText(SlopReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(SlopReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        alertDialog.show();
    }


    /**
     * OK exports again under csvActFileName, using the values exportDataTOCSV prepared, and then
     * offers to mail the file; NO goes back.
     */
    public void ConfirmOverwriteCSV() {

        FrameLayout fLayout = new FrameLayout(this);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(fLayout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean exported = ExportSlopReport.exportData(csvActFileName, reportValuesX);
                            if (exported) {
                                String pathName = Environment.getExternalStorageDirectory().getPath();
                                File file = new File(pathName, csvActFileName);
                                Toast.makeText(SlopReportPdf.this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show();
                                ConfirmSendCSVByEmail(SlopReportPdf.this, file);
                            } else {
                                Toast.makeText(SlopReportPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(SlopReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();

                        }

                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        onBackPressed();

                    }
                })
                .create();

        alertDialog.show();

    }



    /**
     * Offers to mail the saved report. On OK, the finally calls onBackPressed right after trying
     * to start the mail app, whether or not it started. NO moves on to the CSV export prompt.
     */
    private void ConfirmSendByEmail() {

        FrameLayout fLayout = new FrameLayout(this);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(fLayout)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // On the image path no PDF file was set, so the JPEG is attached
                            // instead.
                            if (TxferRptfile == null) {
                                TxferRptfile = imageFile;
                            }
                            if (TxferRptfile.exists()) {
                                String[] TO = listMailAddressTO.toArray(new String[2]);
                                String[] CC = listMailAddressCC.toArray(new String[2]);
                                Intent targetIntent;
                                Uri fileUri;
                                fileUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(TxferRptfile)
                                        : FileProvider.getUriForFile(SlopReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                //  mail
                                targetIntent = new Intent(Intent.ACTION_SENDTO);

                                targetIntent.setData(Uri.parse("mailto:"));


                                targetIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                targetIntent.putExtra(Intent.EXTRA_CC, CC);

                                // The subject names the format, chosen from the same drawingImage
                                // flag that picked the drawing path.
                                if (!drawingImage) {
                                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Slop Report (Pdf)");
                                    targetIntent.putExtra(Intent.EXTRA_TEXT, "Slop Report");
                                } else {
                                    targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Slop Report (Jpg)");
                                    targetIntent.putExtra(Intent.EXTRA_TEXT, "Slop Report");
                                }
                                targetIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                targetIntent.setClipData(ClipData.newRawUri("", fileUri));
                                targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    if (targetIntent.resolveActivity(getPackageManager()) != null) {
                                        // Started with EmailRequestCode, so a return from the mail
                                        // app reaches the finish branch of onActivityResult.
                                        startActivityForResult(targetIntent, EmailRequestCode);
                                    }
                                } catch (android.content.ActivityNotFoundException exActivity) {
                                    Toast.makeText(SlopReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(SlopReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            ConfirmExportData(SlopReportPdf.this,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * OK writes the still-open document over the existing PDF and opens it in the viewer; NO
     * closes the document unwritten and moves on to the CSV prompt. On both paths the document
     * ends up closed.
     */
    private void ConfirmOverwriteDialog() { //PDF

        FrameLayout fLayout = new FrameLayout(this);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(fLayout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            //  overwrite
                            try {
                                os = new FileOutputStream(TxferRptfile);
                                document.writeTo(os);
                            } finally {
                                document.close();
                                if (os != null) {
                                    os.close();
                                }
                            }
                            Toast.makeText(SlopReportPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                            if (TxferRptfile.exists()) {
                                Intent targetIntent;
                                Uri fileUri;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    fileUri = Uri.fromFile(TxferRptfile);
                                    targetIntent = new Intent(Intent.ACTION_VIEW);
                                    targetIntent.setDataAndType(fileUri, "application/pdf");
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else { // N and above
                                    fileUri = FileProvider.getUriForFile(SlopReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                    targetIntent = new Intent(Intent.ACTION_VIEW);
                                    targetIntent.setDataAndType(fileUri, "application/pdf");
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(targetIntent, PdfRequestCode);
                                } catch (android.content.ActivityNotFoundException exActivity) {
                                    Toast.makeText(SlopReportPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            Toast.makeText(SlopReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();
                        }

                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            document.close();
                            ConfirmExportData(SlopReportPdf.this,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * OK deletes the old JPEG, writes newBitmap again and opens it in the viewer; NO finishes the
     * activity without saving.
     */
    private void ConfirmOverwriteImage() {

        FrameLayout fLayout = new FrameLayout(this);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(fLayout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            //  overwrite
                            FileOutputStream smallOut = null;
                            Intent targetIntent;
                            Uri fileUri;
                            imageFile.delete();
                            smallOut = new FileOutputStream(imageFile);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, smallOut);
                            smallOut.flush();
                            smallOut.close();
                            Toast.makeText(SlopReportPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                            if (imageFile.exists()) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    fileUri = Uri.fromFile(imageFile);
                                    targetIntent = new Intent(Intent.ACTION_VIEW);
                                    targetIntent.setDataAndType(fileUri, "image/jpeg");
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else { // N and above
                                    fileUri = FileProvider.getUriForFile(SlopReportPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                    targetIntent = new Intent(Intent.ACTION_VIEW);
                                    targetIntent.setDataAndType(fileUri, "image/jpeg");
                                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(targetIntent, PdfRequestCode);
                                } catch (android.content.ActivityNotFoundException exActivity) {
                                    Toast.makeText(SlopReportPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            Toast.makeText(SlopReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } finally {
                            dialog.dismiss();
                        }

                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        alertDialog.show();

    }

    /**
     * Request code 1 is a return from the viewer and leads to the email prompt if the saved file
     * still exists; any other code is a return from the mail app and finishes the activity.
     * resultCode and data are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PdfRequestCode) { // otherwise returning from email
            if (TxferRptfile != null) {
                if (TxferRptfile.exists()) {
                    ConfirmSendByEmail();
                }
            } else if (imageFile != null) {
                if (imageFile.exists()) {
                    ConfirmSendByEmail();
                }
            }
        } else {
            finish();

        }
    }

    /**
     * Lays out the whole report at fixed coordinates: header box with logo, before title and
     * table, before notes, after title and table, after notes, and two signature footers. It needs
     * reportValues filled, canvas and paint set and drawingImage chosen, and it returns 0 in all
     * cases.
     */
    private int drawPage() {

        int tmp_currentFontSize;
        tmp_currentFontSize = currentFontSize;
        // Every size below assumes 12-point text at this point, which makes heightOfFrame 17
        // further down.
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
        // These first values of heightOfFrame and dataStartY are replaced before anything is
        // drawn.
        heightOfFrame=15;
        dataStartY = topY + 190 + heightOfFrame;
        // 20+10+28+40-3+4*60+200 = 535, the right edge of the header box.
        stEndPointRO = leftX + 10 + 28 +stTankRO-3 + 4*stDipRO+stRemarks;
        String tmpStr;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Re-read here but not used by the drawing.
        PreferredExportFormat = settings.getString("ExportFormat", "Pdf");

        // import report master data for the slop report
        DataSlop2 = ShipDataInterface.returnSlopReportData(this, database, PDFFileNameSlopReport, 1);

        // Record 1 supplies ship, port and cargo for the header. It stays in DataSlop2 until
        // drawSignatureFooter reads the disclaimer from its field 28.
        strShip = DataSlop2.get(0);
        strPort = DataSlop2.get(1);
        strCargo = DataSlop2.get(2);
        // Block 0 is record 1, so offset k is record field k+3. Offset 9 is the loading or
        // discharging word, 11 to 14 are unit labels, and 1 to 5 are the before date, time,
        // forward and aft draft, and list.
        loadDischSl = reportValues.get(9);
        mtrsOrFeetSl = reportValues.get(11);  // metric or imperial
        M3OrBblsSl = reportValues.get(12);
        tempUnitSl = reportValues.get(13);
        b4DateSl = reportValues.get(1);
        b4TimeSl = reportValues.get(2);
        b4DrASl = reportValues.get(4);
        b4ListSl = reportValues.get(5);
        b4DrFSl = reportValues.get(3);
        // Block 1 starts at 27, so offsets 28 to 32 are the same fields taken from record 2, used
        // for the after title.
        afterDateSl = reportValues.get(28);
        afterTimeSl = reportValues.get(29);
        afterDrFSl = reportValues.get(30);
        afterDrASl = reportValues.get(31);
        afterListSl =  reportValues.get(32);
        strReportDate = DataSlop2.get(29);
        densUnitSl = reportValues.get(14);
        // Only the density label is renamed; drawHeaderForSlopReport sets its own label again
        // anyway.
        if (densUnitSl.equals("d15")) {
            densUnitSl = "Density";
        }
        if (densUnitSl.equals("API")) {
            densUnitSl = "API";
        }


        this.dataStartY = topY + 160;

        this.heightOfFrame = currentFontSize + 5;
        // Integer division absorbs the extra entries collected at the tail: 2 tanks give 4 records
        // and 112 entries, 112/27 is 4 blocks, and 4/2 is 2 tanks.
        int numberOfTanks=reportValues.size()/numberOfEntriesSl/2;

        // 58 plus the ten column widths gives 578.
        stEndPointSl= leftX + 10 + 28 +stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl+stGSVSl+stDensSl+stSW;

        // start

        this.drawLogoForSlop();

        // drawLogoForSlop has just set stEndYVEF through drawBoxForLogo (133 with the defaults);
        // four more rows place the before title at 201.
        stEndYVEF = stEndYVEF +heightOfFrame*4;
        dataStartY = stEndYVEF;

        currentFontSize = 10;
        // For 201, the title rows fall at 194, 211 and 228, inside box lines at 182, 199, 216 and
        // 233.
        this.drawTitleForSlopReport(dataStartY);
        this.drawLinesForTitleSlopReport(dataStartY);
        // 600 - 17 - 55 = 528, giving box lines at 509, 526, 543 and 560 around the after title
        // text.
        this.drawLinesForTitleSlopReport(StartOfReportAfter -heightOfFrame-55);
        currentFontSize = 10;
        paint.setTextSize(currentFontSize);
        // 201 + 68 + 3 = 272 becomes the before grid's startPoint; its header band lies above this
        // y.
        dataStartY = stEndYVEF +heightOfFrame*4 + 3;
        this.drawLinesForSlopReport(numberOfTanks,dataStartY);
        dataStartY = stEndYVEF +heightOfFrame*4 +3;
        this.drawHeaderForSlopReport(dataStartY-5);
        dataStartY = StartOfReportAfter;
        this.drawLinesForSlopReport(numberOfTanks,dataStartY);
        dataStartY = StartOfReportAfter;
        this.drawHeaderForSlopReport(dataStartY-5);
        // The footers sit at fixed heights, 405 and 720, and the tables never move them. At 4
        // tanks the before notes box ends at y 390, just above the first footer.
        this.drawSignatureFooterSlop(405);
        this.drawSignatureFooter(720);

        long num_of_entries=  reportValues.size();

        // draw the before part (even records)
        dataStartY = stEndYVEF+ heightOfFrame*4;
        float rowY = dataStartY;
        currentFontSize = 10;
        paint.setTextSize(currentFontSize);
        // A block with a blank tank name draws nothing but still uses a row, which keeps rows in
        // step with the grid lines.
        for(int i=0; i<(num_of_entries/numberOfEntriesSl); i+=2) {

            rowY = rowY + heightOfFrame;
            if (!reportValues.get(numberOfEntriesSl*i+10).equals("")) { // tank name
                // Formatting happens in place, so reportValues holds the formatted text
                // afterwards; in metric with three decimals, 1234.5 becomes 1,234.500.
                if (!reportValues.get(numberOfEntriesSl*i+17).equals("")) { // observed volume
                    double doubleValues1 = Double.valueOf(reportValues.get(numberOfEntriesSl*i+17));
                    if (UseMetric) {
                        tmpStr = String.format(Locale.getDefault(), GSVPrecision, doubleValues1); // M3
                    } else {
                        tmpStr = String.format(Locale.getDefault(), BblsPrecision, doubleValues1);
                    }
                    reportValues.set(numberOfEntriesSl*i+17, tmpStr);
                }
                if (!reportValues.get(numberOfEntriesSl*i+19).equals("")) { // free water quant
                    double doubleValues1 = Double.valueOf(reportValues.get(numberOfEntriesSl*i+19));
                    if (UseMetric) {
                        tmpStr = String.format(Locale.getDefault(), GSVPrecision, doubleValues1);
                    } else {
                        tmpStr = String.format(Locale.getDefault(), BblsPrecision, doubleValues1);
                    }
                    reportValues.set(numberOfEntriesSl*i+19, tmpStr);
                }

                // Rows start 2 units right of the grid's left line at 58. Right-aligned columns
                // end 9 units short of their column: the ullage column spans 118 to 158, so its
                // text ends at 151.
                float currentX2 = leftX+10+30;
                this.drawText(reportValues.get(numberOfEntriesSl*i+10) , currentX2, rowY,false); //Tank name
                currentX2=currentX2+stTankSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+16) , currentX2+stUllSl-9, rowY,true);  // Ullage
                currentX2=currentX2+stUllSl;
                // This column advances by stGOVSl, while the grid and heading use stTOVSl. Both
                // are 60, so the two must change together.
                this.drawText(reportValues.get(numberOfEntriesSl*i+17) , currentX2+stGOVSl-9, rowY,true); // Obs volume
                currentX2=currentX2+stGOVSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+18) , currentX2+2, rowY,false); // Free water dip
                currentX2=currentX2+stFwDip;
                this.drawText(reportValues.get(numberOfEntriesSl*i+19), currentX2+stFwGOV-9, rowY,true);  // Free water quant
                currentX2=currentX2+stFwGOV;
                this.drawText(reportValues.get(numberOfEntriesSl*i+24), currentX2+stGOVSl-9, rowY,true);  // GOV
                currentX2=currentX2+stGOVSl;
                // Only the exact text "0" is hidden. A formatted temperature such as "0.00" still
                // prints.
                if (!reportValues.get(numberOfEntriesSl*i+20).equals("0")) {
                    this.drawText(reportValues.get(numberOfEntriesSl*i+20),currentX2+5,rowY, false); // Temp
                }
                currentX2=currentX2+stTempSl;
                if (!reportValues.get(numberOfEntriesSl*i+21).equals("0")) {
                    this.drawText(reportValues.get(numberOfEntriesSl*i+21),currentX2+2,rowY, false); // Density
                }
                currentX2=currentX2+stDensSl;
                // The cargo type comes from DataSlop, the same list as reportValues, at block
                // offset 22; chemicals print NA in place of GSV.
                actualCargoType = DataSlop.get(numberOfEntriesPerTankSlop * i + 22);
                if (!actualCargoType.equals("Chemicals")) {
                    this.drawText(reportValues.get(numberOfEntriesSl * i + 25), currentX2 + stGSVSl-9, rowY, true); // GSV
                } else {
                    this.drawText("NA", currentX2 + stGSVSl-9, rowY, true); // GSV
                }
                currentX2=currentX2+stGSVSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+26), currentX2+5,rowY, false); // %SW
            }
        }
        // Two units below one row past the last tank row; the notes box top line sits one row
        // above this y.
        float dataY= rowY+ heightOfFrame+2;

        this.drawLinesForOtherInfoSlop(dataY-heightOfFrame);
        float currentX = leftX;
        float textY;
        currentX = currentX + 40;
        textY= dataY -5;
        this.drawText("Slop samples taken: ", currentX, textY, false);
        // Offset 6 is record 1's samples-taken answer and offset 7 its reason; a reason of "x" is
        // not printed.
        this.drawText(reportValues.get(6),currentX+100 , textY, false);
        textY = textY+ heightOfFrame;
        this.drawText("If not sampled, reason: ", currentX, textY, false);
        if (!reportValues.get(7).equals("x")) {
            this.drawText(reportValues.get(7), currentX + 115, textY, false);
        }
        textY=textY+heightOfFrame;
        this.drawText("Remarks: ", currentX, textY, false);
        // Null before remarks are printed as an empty string.
        if (strRemarksB4 == null) {
            strRemarksB4="";
        }
        this.drawText(strRemarksB4,currentX+50, textY, false);



        // Write second part after (odd records)
        dataStartY = StartOfReportAfter;
        // 600 - 3 = 597, so the first after row lands at 614, inside grid lines at 600 and 617.
        dataY= dataStartY-3;
        // i advances twice per pass, once in the body and once in the loop header, so each pass
        // moves on by one tank.
        for(int i=1; i<(num_of_entries/numberOfEntriesSl); i++) {


            dataY = dataY + heightOfFrame;
            if (!reportValues.get(numberOfEntriesSl*i+10).equals("")) { // tank name
                if (!reportValues.get(numberOfEntriesSl*i+17).equals("")) { // observed volume
                    double doubleValues1 = Double.valueOf(reportValues.get(numberOfEntriesSl*i+17));
                    if (UseMetric) {
                        tmpStr = String.format(Locale.getDefault(), GSVPrecision, doubleValues1);
                    } else {
                        tmpStr = String.format(Locale.getDefault(), BblsPrecision, doubleValues1);
                    }
                    reportValues.set(numberOfEntriesSl*i+17, tmpStr);
                }

                if (!reportValues.get(numberOfEntriesSl*i+19).equals("")) { // free water quant
                    double doubleValues1 = Double.valueOf(reportValues.get(numberOfEntriesSl*i+19));
                    if (UseMetric) {
                        tmpStr = String.format(Locale.getDefault(), GSVPrecision, doubleValues1);
                    } else {
                        tmpStr = String.format(Locale.getDefault(), BblsPrecision, doubleValues1);
                    }
                    reportValues.set(numberOfEntriesSl*i+19, tmpStr);
                }



                float currentX2 = leftX+10+30;
                this.drawText(reportValues.get(numberOfEntriesSl*i+10) , currentX2, dataY,false); //Tank name
                currentX2=currentX2+stTankSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+16) , currentX2+stUllSl-9, dataY,true);  // Ullage
                currentX2=currentX2+stUllSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+17) , currentX2+stGOVSl-9, dataY,true); // Obs volume
                currentX2=currentX2+stGOVSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+18) , currentX2+2, dataY,false); // Free water dip
                currentX2=currentX2+stFwDip;
                this.drawText(reportValues.get(numberOfEntriesSl*i+19), currentX2+stFwGOV-9, dataY,true);  // Free water quant
                currentX2=currentX2+stFwGOV;
                this.drawText(reportValues.get(numberOfEntriesSl*i+24), currentX2+stGOVSl-9, dataY,true);  // GOV
                currentX2=currentX2+stGOVSl;
                if (!reportValues.get(numberOfEntriesSl*i+20).equals("0")) {
                    this.drawText(reportValues.get(numberOfEntriesSl*i+20),currentX2+5,dataY, false);  // Temp
                }
                currentX2=currentX2+stTempSl;
                if (!reportValues.get(numberOfEntriesSl*i+21).equals("0")) {
                    this.drawText(reportValues.get(numberOfEntriesSl*i+21),currentX2+2,dataY, false); // Density
                }
                currentX2=currentX2+stDensSl;
                actualCargoType = DataSlop.get(numberOfEntriesPerTankSlop * i + 22);
                if (!actualCargoType.equals("Chemicals")) {
                    this.drawText(reportValues.get(numberOfEntriesSl * i + 25), currentX2 + stGSVSl-9, dataY, true); // GSV
                } else {
                    this.drawText("NA", currentX2 + stGSVSl-9, dataY, true); // GSV
                }
                currentX2=currentX2+stGSVSl;
                this.drawText(reportValues.get(numberOfEntriesSl*i+26), currentX2+5,dataY, false); // %SW
            }

            i++; // skip record
        }
        dataY= dataY+heightOfFrame+2;
        this.drawLinesForOtherInfoSlop(dataY-heightOfFrame);
        currentX = leftX;
        currentX = currentX + 40;
        currentFontSize = 10;
        textY= dataY -5;
        this.drawText("Slop samples taken: ", currentX, textY, false);
        // Offsets 33 and 34 are record 2's samples-taken answer and reason.
        this.drawText(reportValues.get(33),currentX+100 , textY, false);
        textY = textY+ heightOfFrame;
        this.drawText("If not sampled, reason: ", currentX, textY, false);
        if (!reportValues.get(34).equals("x")) {
            this.drawText(reportValues.get(34), currentX + 115, textY, false);
        }
        textY=textY+heightOfFrame;
        this.drawText("Remarks: ", currentX, textY, false);
        if (strRemarksAfter != null) {
            if (!strRemarksAfter .equals("")) {
                this.drawText(strRemarksAfter,currentX+50, textY, false);
            }
        }

        return 0;
    }

    /**
     * Draws a three-row notes box across the table width, from 58 to stEndPointSl, with its top
     * line at startPoint.
     */
    private void drawLinesForOtherInfoSlop(float startPoint) {
        float currentX = leftX + 10 + 28;
        float dataY = startPoint-0;
        // Four lines one row apart; for startPoint 339 they fall at 339, 356, 373 and 390.
        for (int i=0; i<4; i++) {
            this.drawLineFromPoint(currentX, startPoint+i*heightOfFrame-0, stEndPointSl-0, startPoint+i*heightOfFrame-0);
        }
        this.drawLineFromPoint(currentX, dataY,currentX , dataY+3*heightOfFrame);
        this.drawLineFromPoint(stEndPointSl, dataY,stEndPointSl , dataY+3*heightOfFrame);

    }

    /**
     * The box is 300 wide (58 to 358) and three rows tall, with its top line one row plus 2 above
     * startPoint; for 201 the lines are at 182, 199, 216 and 233. The middle two lines start at
     * 158, which leaves the first column as one tall cell.
     */
    private  void drawLinesForTitleSlopReport(float startPoint) {
        // 4 horizontal lines
        // and four vertical lines

        float currentX = leftX + 10 + 28;
        int i;
        for (i=0; i<4; i++) {
            if (i==0 || i==3) {
                this.drawLineFromPoint(currentX, startPoint+i*this.heightOfFrame-this.heightOfFrame-2, currentX+300, startPoint+i*this.heightOfFrame-this.heightOfFrame-2);
            }
            if (i==1 || i==2) {
                this.drawLineFromPoint(currentX+stTankSl+stUllSl, startPoint+i*this.heightOfFrame-this.heightOfFrame-2, currentX+300, startPoint+i*this.heightOfFrame-this.heightOfFrame-2);

            }
        }
        this.drawLineFromPoint(currentX, startPoint-this.heightOfFrame-2, currentX, startPoint+-this.heightOfFrame-2+3*this.heightOfFrame);
        // vertical Tank  ullage
        this.drawLineFromPoint(currentX+stTankSl+stUllSl, startPoint-this.heightOfFrame-2, currentX+stTankSl+stUllSl
                , startPoint+-this.heightOfFrame-2+3*this.heightOfFrame);
        // The line at 258 separates the date and time column from the draft column.
        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip, startPoint-this.heightOfFrame-2, currentX+stTankSl+stUllSl+stTOVSl+stFwDip
                , startPoint+-this.heightOfFrame-2+3*this.heightOfFrame);
        this.drawLineFromPoint(currentX+300, startPoint-this.heightOfFrame-2, currentX+300
                , startPoint+-this.heightOfFrame-2+3*this.heightOfFrame);
    }

    /**
     * Writes both title blocks: the operation word in the first cell, date and time in the second
     * column, and forward draft, aft draft and list in the third. For the before block, the labels
     * sit at x 160 and 290, with values 30 units further right.
     */
    private void drawTitleForSlopReport(float startPoint) {
        float currentX = leftX + 10 + 30;
        float dataY = startPoint-7;
        int tmp_currentFontSize = currentFontSize;
        currentFontSize = 10;
        paint.setTextSize(currentFontSize);
        this.drawText("Before " + loadDischSl , currentX, dataY,false);
        currentX = currentX+100;
        this.drawText("Date " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(b4DateSl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("Time " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(b4TimeSl , currentX, dataY,false);
        // Steps back up a row, so the draft column starts on the same row as the date.
        dataY = dataY - heightOfFrame;
        currentX = currentX+70;
        this.drawText("Draft:" , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText("Fwd " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(b4DrFSl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("Aft " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(b4DrASl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("List " , currentX, dataY,false);
        currentX = currentX+30;
        // An empty list prints as "0".
        if (!b4ListSl.equals("")) {
            this.drawText(b4ListSl , currentX, dataY,false);
        } else {
            this.drawText("0" , currentX, dataY,false);
        }



        // after part

        dataY = StartOfReportAfter-40- 55+ heightOfFrame;
        // Placed from StartOfReportAfter rather than startPoint: 600 - 40 - 55 + 17 = 522, one row
        // inside the after box, whose top line is at 509.
        currentX = leftX + 10 + 30;
        this.drawText("After " + loadDischSl , currentX, dataY,false);
        currentX = currentX+100;
        this.drawText("Date " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(afterDateSl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("Time " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(afterTimeSl , currentX, dataY,false);
        dataY = dataY - heightOfFrame;
        currentX = currentX+70;
        this.drawText("Draft:" , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText("Fwd " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(afterDrFSl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("Aft " , currentX, dataY,false);
        currentX = currentX+30;
        this.drawText(afterDrASl , currentX, dataY,false);
        dataY = dataY + heightOfFrame;
        currentX = currentX- 30;
        this.drawText("List " , currentX, dataY,false);
        currentX = currentX+30;
        if (!afterListSl.equals("")) {
            this.drawText(afterListSl , currentX, dataY,false);
        } else {
            this.drawText("0" , currentX, dataY,false);
        }


        // Restores the caller's text size, which drawPage relies on for the tables.
        currentFontSize = tmp_currentFontSize;
        paint.setTextSize(currentFontSize);



    }

    /**
     * Writes the two-line column headings of a tank table: names on the row one frame above
     * startPoint and units on the startPoint row. Units follow UseMetric, not the record labels,
     * because extractReportValues has already converted the values to that system.
     */
    private void drawHeaderForSlopReport(float startPoint) {

        float dataY = startPoint-heightOfFrame;
        String strGsv;
        // These shared label fields are overwritten on every call.
        if (!UseMetric) {
            mtrsOrFeetSl = "ft,ins";
            M3OrBblsSl = "Bbls";
            densUnitSl = "API";
            tempUnitSl="deg F";
            strGsv = "Bbls-60°F";
        } else {
            mtrsOrFeetSl = "Mtr";
            M3OrBblsSl = "M³";
            densUnitSl = "Density";
            tempUnitSl="deg C";
            strGsv = "M³-15°C";
        }
        float currentX = leftX + 10 + 30;
        this.drawText("Tank" , currentX, dataY,false);
        currentX = currentX + stTankSl;
        this.drawText("Ullage",currentX+2, dataY,false);
        this.drawText(mtrsOrFeetSl, currentX+6,dataY + heightOfFrame,false);
        currentX = currentX+stUllSl;
        this.drawText("Obs Volume", currentX+1, dataY,false);
        this.drawText(M3OrBblsSl, currentX+20,dataY+ heightOfFrame,false);
        currentX = currentX+stTOVSl;
        // The heading spans two columns; the grid leaves their dividing line open on this row.
        this.drawText("Free water", currentX+15, dataY,false);
        this.drawText(mtrsOrFeetSl, currentX+10, dataY+ heightOfFrame,false);
        this.drawText(M3OrBblsSl, currentX+15+stFwDip, dataY+ heightOfFrame,false);
        currentX = currentX+ stFwDip+stFwGOV;
        this.drawText("GOV", currentX+13, dataY,false);
        this.drawText(M3OrBblsSl, currentX+15, dataY+ heightOfFrame,false);
        currentX = currentX+stGOVSl;
        this.drawText("Temp", currentX+5, dataY,false);
        this.drawText(tempUnitSl, currentX+5, dataY+ heightOfFrame,false);
        currentX = currentX+stTempSl;
        this.drawText(densUnitSl, currentX+2, dataY,false);
        currentX = currentX+stDensSl;
        this.drawText("Cargo GSV", currentX+2, dataY,false);
        this.drawText(strGsv , currentX+8, dataY+ heightOfFrame,false);
        currentX = currentX+stGSVSl+5;
        this.drawText("S & W", currentX , dataY,false);
        this.drawText("% Vol", currentX , dataY+ heightOfFrame,false);



    }

    /**
     * Word-wraps text that would pass max_x (610 for PDF, 605 for the image) and returns the
     * number of lines used, starting at 1. A word moves to a new line before drawing if it would
     * cross the limit. The line also breaks after any word that ends past it. Each new line is
     * heightOfFrame lower and restarts at startX.
     */
    private float drawLongText(String text,float startX, float startY) {
        String parts[],tmpStr;
        int i;
        int max_x = 610;
        float currentX,startPoint;
        currentX = startX;
        startPoint = startY;
        float heightMultiplier=1;

        // The PDF path measures with measureText, while the image path tests with getTextBounds.
        if (!drawingImage) {

            if (paint.measureText(text) + currentX > max_x) {


                try {
                    parts = text.split(" ");
                    int numberOfParts = parts.length;

                    for (i = 0; i < numberOfParts; i++) {
                        tmpStr = parts[i];
                        // The minus 1 leaves a one-unit margin before the 610 limit.
                        if (paint.measureText(tmpStr) + currentX > max_x - 1) {
                            currentX = startX;
                            startPoint = startPoint + heightOfFrame;
                            heightMultiplier = heightMultiplier +1;
                        }
                        tmpStr = tmpStr+" ";
                        this.drawText(tmpStr, currentX, startPoint, false);

                        currentX = currentX + paint.measureText(tmpStr);
                        if (currentX > max_x - 1) {

                            currentX = startX;
                            startPoint = startPoint + heightOfFrame;
                            heightMultiplier = heightMultiplier +1;
                        }
                    }
                } catch (Exception e) {
                }
                finally {

                    // A return inside finally discards any exception from the loop and reports the
                    // lines counted so far.
                    return heightMultiplier;
                }
            } else {
                this.drawText(text, currentX, startPoint,false);
            }
        } else {  // drawing image
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The image path draws each word straight to the canvas, bypassing drawText's
            // four-word split.
            if (bounds.width()+currentX>605) {
                parts = text.split(" ");
                int numberOfParts = parts.length;
                for(i=0;i<numberOfParts;i++) {
                    tmpStr = parts[i];
                    if (paint.measureText(tmpStr) + currentX > 605) {
                        currentX = startX;
                        startPoint = startPoint + heightOfFrame;
                        heightMultiplier = heightMultiplier +1;
                    }
                    tmpStr =tmpStr+" ";
                    canvas.drawText(tmpStr, currentX, startPoint, paint);

                    currentX = currentX+paint.measureText(tmpStr);
                    if (currentX > 605) {

                        currentX = startX;
                        startPoint= startPoint + heightOfFrame;
                        heightMultiplier = heightMultiplier +1;
                    }
                }

            } else {
                canvas.drawText(text, currentX, startPoint, paint);
            }
        }
        return heightMultiplier;
    }

    /**
     * Draws one string. With rightAlign true, x is the right end of the text, and alignment is
     * restored to LEFT afterwards; right-aligned text never wraps. Left-aligned text that would
     * pass reportWidth - 2 and has more than four words is split in two. All but the last four
     * words stay on this line, and the last four go one row lower. Text of four words or fewer is
     * drawn unchanged even if it overruns.
     */
    private void drawText(String text, float x, float y, boolean rightAlign) {
        if (!drawingImage) {
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            // The wrap test uses reportWidth; with width 712, text starting at x 370 splits once
            // it is wider than 340 units.
            if (paint.measureText(text) + x > reportWidth - 2 && !rightAlign) {
                try {
                    String parts[] = text.split(" ");
                    // Example: for the six words "a b c d e f", the line keeps "a b " and "c d e f
                    // " moves one row lower; each piece keeps a trailing space.
                    if (parts.length > 4) {
                        String line1Text = "";
                        for (int i = 0; i < parts.length - 4; i++) {
                            line1Text = line1Text + parts[i] + " ";
                        }
                        String line2Text = "";
                        for (int i = parts.length - 4; i < parts.length; i++) {
                            line2Text = line2Text + parts[i] + " ";
                        }
                        canvas.drawText(line1Text, x, y, paint);
                        canvas.drawText(line2Text, x, y + heightOfFrame, paint);
                    } else {
                        canvas.drawText(text, x, y, paint);
                    }
                } catch (Exception e) {
                    // Fallback that cuts by proportion to about 62 units: a 20-character string
                    // 124 units wide keeps its first 10 characters. Text 62 units wide or narrower
                    // is not drawn here.
                    float width = paint.measureText(text);
                    if (width > 62) {
                        int numberOfParts = (int) (text.length() * 62 / width);
                        String modText = text.substring(0, numberOfParts);
                        canvas.drawText(modText, x, y, paint);
                    }
                }
            } else {
                canvas.drawText(text, x, y, paint);
            }
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            if (bounds.width()+x>reportWidth-2 && !rightAlign) {
                String[] parts = text.split(" ");
                if (parts.length > 4) {
                    String line1Text = "";
                    for(int i=0;i<parts.length-4;i++) {
                        line1Text=line1Text+parts[i]+" ";
                    }
                    String line2Text = "";
                    for(int i=parts.length-4;i<parts.length;i++) {
                        line2Text=line2Text+parts[i]+" ";
                    }
                    canvas.drawText(line1Text, x, y, paint);
                    canvas.drawText(line2Text, x, y + heightOfFrame, paint);
                } else {
                    canvas.drawText(text, x, y, paint);
                }
            } else {
                canvas.drawText(text, x, y, paint);
            }
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.LEFT);
            }

        }
    }

    private void drawLineFromPoint(float startX, float startY, float endX, float endY) {

        canvas.drawLine(startX, startY, endX, endY, paint);

    }

    /**
     * Loads the company, surveyor and master names, draws the optional logo, then the six header
     * texts and their box. The footers read those names later, so this must run before them.
     */
    private void drawLogoForSlop() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String logoPathSlop = settings.getString("logoview", "");
        txtCompany=settings.getString("companyhdr", "");
        txtSurveyor=settings.getString("surveyorname", "");
        txtMaster=settings.getString("mastername", "");
        // An empty path skips the logo. A file that fails to decode gives a null bitmap and is
        // skipped as well.
        if (!logoPathSlop.equals("")) {
            // resize the bitmap
            int reqWidth = 144, reqHeight = 144;
            // The logo is scaled to 144 by 144 whatever its aspect ratio, then given rounded
            // corners.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(logoPathSlop, options);
            if (bitmap != null) {
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            // convert to rounded corners bitmap
            Bitmap roundedBitmap = getRoundedCornerBitmap(bitmap2);
            // Drawn from (20, 30) to (164, 174), left of the header box.
            int left, top, right, bottom;
            left = (int) leftX;
            top = (int) topY;
            right = (int) (leftX + roundedBitmap.getWidth());
            bottom = (int) (topY + roundedBitmap.getHeight());
            Rect rect1 = new Rect(left, top, right, bottom);
            canvas.drawBitmap(roundedBitmap, null, rect1, null);
            }
        }
        // Before the lines
        String shipInfo, companyInfo, dateInfo, portInfo, surveyorInfo;
        companyInfo = txtCompany;
        surveyorInfo = "Surveyor: "+txtSurveyor;
        portInfo = "Port: "+strPort;
        dateInfo = "Date: "+strReportDate;

        shipInfo =  "Slop Report: "+strShip+" ";

        // leftX is added twice, so texts start at x 170 and 340, inside the box columns 167 to 335
        // and 335 to 535, on rows at y 55, 82 and 109.
        int startPointY = (int) (topY+25);
        int currentX = (int) (leftX+130);
        this.drawText(companyInfo, leftX + currentX, (float) startPointY, false);
        this.drawText(shipInfo,leftX + currentX+170, (float) startPointY, false);
        startPointY = startPointY + (int) (heightOfFrame+10);
        this.drawText(surveyorInfo, leftX + currentX, (float) startPointY, false);
        this.drawText("Cargo: " + strCargo, leftX + currentX+170, (float) startPointY, false);
        startPointY = startPointY + (int) (heightOfFrame+10);
        this.drawText(dateInfo, leftX + currentX, (float) startPointY,false);
        this.drawText(portInfo, leftX + currentX+170, (float) startPointY, false);
        this.drawBoxForLogo();

    }

    /**
     * Draws a two-column, three-row box from x 167 to stEndPointRO, with rows 27 units tall
     * starting at y 35. It then stores the box bottom plus one row in stEndYVEF for drawPage.
     */
    private void drawBoxForLogo() {

        int i;
        float currentX = leftX + 147;
        for (i=0; i<4; i++) {
            this.drawLineFromPoint(currentX, topY+(heightOfFrame+10)*i+5, stEndPointRO, topY+(heightOfFrame+10)*i+5);
        }

        this.drawLineFromPoint(currentX, topY+5,currentX , topY+(heightOfFrame+10)*3+5);

        this.drawLineFromPoint(currentX+168, topY+5,currentX+168 , topY+(heightOfFrame+10)*3+5);
        this.drawLineFromPoint(stEndPointRO, topY+5,stEndPointRO , topY+(heightOfFrame+10)*3+5);

        // 30 + 27*3 + 5 + 17 = 133 with the defaults.
        stEndYVEF = topY+(heightOfFrame+10)*3+5 +heightOfFrame*1;

    }

    /**
     * Draws the master and company signature blocks at startAtPoint, then the disclaimer in
     * 9-point text below them. The disclaimer comes from field 28 of the record in DataSlop2,
     * which drawPage set to record 1, or from the disclaimer preference when that field is empty.
     */
    private void drawSignatureFooter(int startAtPoint) {

        String strOrig;
        String strSignature = "Signature :..............................";
        String strName = "Name      :..............................";
        if (txtCompany.length()==0) {
            strOrig = "Company";
        } else {
            strOrig = txtCompany;
        }
        this.drawText(strOrig, leftX + 350, (float) startAtPoint,false);
        this.drawText(strName, leftX + 350, (float) startAtPoint + (float)(heightOfFrame*1.5),false);
        strOrig = txtSurveyor;
        // The name is printed at 1.3 rows, just above the dotted Name line at 1.5 rows.
        this.drawText(strOrig, leftX + 350 + 60, (float) startAtPoint +(float) (heightOfFrame*1.3),false);
        this.drawText(strSignature, leftX + 350, (float) startAtPoint + heightOfFrame*3,false);
        strOrig = "Master / Chief Officer";
        this.drawText(strOrig, leftX, (float) startAtPoint,false);
        this.drawText(strName, leftX, (float) startAtPoint + (float)(heightOfFrame*1.5),false);
        strOrig = txtMaster;
        this.drawText(strOrig, leftX + 60, (float) startAtPoint + (float)(heightOfFrame*1.3),false);
        this.drawText(strSignature, leftX, (float) startAtPoint + heightOfFrame*3,false);
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        strDisclaimer =  DataSlop2.get(28);
        if (strDisclaimer.equals(""))  {
            strOrig = txtDisclaimer;
            // Starts 4.5 rows down: 720 + 76.5 = 796.5, and wraps at x 610.
            this.drawLongText(strOrig, leftX, (float) startAtPoint + (float)(heightOfFrame*4.5));
        } else {
            strOrig = strDisclaimer;
            this.drawLongText(strOrig, leftX, (float) startAtPoint + (float)(heightOfFrame*4.5));
        }
        currentFontSize = 12;
        paint.setTextSize(12);

    }

    /**
     * Same two signature blocks as drawSignatureFooter, without the disclaimer; drawn below the
     * before section.
     */
    private void drawSignatureFooterSlop(int startAtPoint) {

        String strOrig;
        String strSignature = "Signature :..............................";
        String strName = "Name      :..............................";
        if (txtCompany.length()==0) {
            strOrig = "Company";
        } else {
            strOrig = txtCompany;
        }
        this.drawText(strOrig, leftX + 350, (float) startAtPoint,false);
        this.drawText(strName, leftX + 350, (float) startAtPoint + (float)(heightOfFrame*1.5),false);
        strOrig = txtSurveyor;
        this.drawText(strOrig, leftX + 350 + 60, (float) startAtPoint +(float) (heightOfFrame*1.3),false);
        this.drawText(strSignature, leftX + 350, (float) startAtPoint + heightOfFrame*3,false);
        strOrig = "Master / Chief Officer";
        this.drawText(strOrig, leftX, (float) startAtPoint,false);
        this.drawText(strName, leftX, (float) startAtPoint + (float)(heightOfFrame*1.5),false);
        strOrig = txtMaster;
        this.drawText(strOrig, leftX + 60, (float) startAtPoint + (float)(heightOfFrame*1.3),false);
        this.drawText(strSignature, leftX, (float) startAtPoint + heightOfFrame*3,false);

        currentFontSize = 12;
        paint.setTextSize(12);


    }

    /**
     * Clips a bitmap to a rectangle with 20-unit corners. An opaque rounded rectangle is drawn on
     * a transparent canvas, then the bitmap is drawn over it with SRC_IN, which keeps bitmap
     * pixels only where the rectangle is.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff347ccf;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source colour and uses only the destination's alpha, so the fill colour
        // above never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws a tank table grid: a two-row header band above startPoint and one row per tank below
     * it, down to lowestY. For startPoint 272 and 2 tanks, the full horizontal lines are at 238,
     * 272, 289 and 306, and the partial line is at 255.
     */
    private void drawLinesForSlopReport(int numOfTanks,float startPoint) {
        // horizontal row lines (the second one only spans the free water columns)
        // and vertical column lines
        dataStartY = stEndYROBOBQ2+heightOfFrame*6;
        // drawPage sets dataStartY again after each call, so the value assigned above does not
        // reach the rows.
        float currentX = leftX + 10 + 28;
        for (int i=0; i<numOfTanks+3; i++) {
            if (i != 1) {
                this.drawLineFromPoint(currentX, startPoint + i * this.heightOfFrame - this.heightOfFrame * 2 - 0, stEndPointSl - 0, startPoint + i * this.heightOfFrame - this.heightOfFrame * 2 - 0);
            }
            if (i==1) {
                this.drawLineFromPoint(currentX+stTankSl+stUllSl+ stGOVSl, startPoint+i*this.heightOfFrame-this.heightOfFrame*2-0,
                        currentX+stTankSl + stUllSl + stGOVSl + stFwDip + stFwGOV, startPoint+i*this.heightOfFrame-this.heightOfFrame*2-0);
            }
        }
        lowestY = startPoint+this.heightOfFrame*numOfTanks-0;

        this.drawLineFromPoint(currentX, startPoint-this.heightOfFrame*2-0,currentX , lowestY);

        this.drawLineFromPoint(currentX+stTankSl, startPoint-this.heightOfFrame*2-0 ,currentX+stTankSl, lowestY);
        this.drawLineFromPoint(currentX+stTankSl+stUllSl, startPoint-this.heightOfFrame*2-0,currentX+stTankSl+stUllSl ,lowestY );
        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl, startPoint-this.heightOfFrame*2-0,currentX+stTankSl+stUllSl+stTOVSl ,lowestY );
        // This line starts one row lower, which lets the Free water heading span both of its
        // columns.
        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip, startPoint-this.heightOfFrame*2-0+this.heightOfFrame,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip ,lowestY );

        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV, startPoint-this.heightOfFrame*2-0,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV ,lowestY );
        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl, startPoint-this.heightOfFrame*2-0,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl ,lowestY );
        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl, startPoint-this.heightOfFrame*2-0,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl ,lowestY );

        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl+
                stDensSl, startPoint-this.heightOfFrame*2-0,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl+stDensSl ,lowestY );

        this.drawLineFromPoint(currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl+
                stDensSl+stGSVSl, startPoint-this.heightOfFrame*2-0,
                currentX+stTankSl+stUllSl+stTOVSl+stFwDip+stFwGOV+stGOVSl+stTempSl+stDensSl+stGSVSl ,lowestY );
        this.drawLineFromPoint(stEndPointSl, startPoint-this.heightOfFrame*2-0,
                stEndPointSl ,lowestY );
    }

    /**
     * Runs data extraction off the main thread behind the spinner. Drawing, saving, dialogs and
     * viewer intents follow in onPostExecute, which runs on the main thread.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            PrepareReportData();
            // By this point extractReportValues has returned and set the flag, so the loop ends at
            // its first check.
            while(!ReportCreationCompleted) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressBar.dismiss();
            // A PDF is made only when the preference is Pdf and the device is at KitKat or later;
            // every other case produces the JPEG.
            if (APIVersion>=44 && PreferredExportFormat.equals("Pdf")) {
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;
                CreateImageFile();
            }
        }
    }
}
