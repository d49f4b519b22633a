/*
 * Builds a printable reference-height and ullage record for one stored survey and gives it to the
 * user. onCreate reads the record key and preferences, then a background task loads each tank's
 * readings, converts distances and temperatures to the chosen unit system and flattens them into
 * fifteen display strings per tank. Back on the UI thread, one drawPage layout is rendered either
 * onto PdfDocument pages or onto one tall bitmap saved as a JPEG; the drawingImage flag, which the
 * drawing helpers consult, decides which. After the file is written a viewer is launched, and its
 * return starts a chain of dialogs offering email, CSV export and CSV email before the activity
 * closes. The drawing methods share layout state such as topY, reportHeight, canvas and paint, and
 * drawPage changes that state when the table breaks onto a new page.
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
 * The activity does its work in one pass: load the data on a worker thread, draw, save, open a
 * viewer, then ask questions through dialogs. It finishes itself from the last dialog or from
 * onActivityResult.
 */
public class ReferenceHeightRecordPdf extends Activity {

	/**
	 * Opened in onCreate before the task starts. Read by the background task through
	 * ShipDataInterface, and closed in onDestroy.
	 */
	SQLiteDatabase database;
	String dbName = "Ships.db";
	/**
	 * A single page size, 712 by 860 units, shared by every page that CreatePdf and drawPage
	 * start.
	 */
	PdfDocument.PageInfo pageInfo;
	/**
	 * page is opened by CreatePdf. page2 and page3 are started only by drawPage when the tank
	 * table or the closing notes overflow, so page2 stays null for a one-page report.
	 */
	PdfDocument.Page page, page2, page3;
	PdfDocument document;
    OutputStream os;
	File TxferRptfile;
    String PreferredExportFormat;
	 
	String  pathName;
    ProgressDialog progressBar;
    File imageFile;
    // Table for executing query
    String PDFFileNameReferenceHeightRecordPdf = "";
    /**
     * Scratch list holding the raw fields of the record being read. Fields are found by position
     * (for example 21 is the tank count, 13 to 15 the ullages, 16 to 18 the temperatures) and are
     * converted in place before being copied out.
     */
    ArrayList<String> DataSampling2 = new ArrayList<>();
    /**
     * Flattened display rows from extractReportValues, fifteen strings per tank. drawPage reads
     * tank h starting at index 15*h.
     */
    ArrayList<String> reportValues = new ArrayList<>();
    /**
     * Raw, unconverted fields of every tank appended end to end. Filled by
     * extractReportValuesForExport just before a CSV export and reused if the user confirms an
     * overwrite.
     */
    ArrayList<String> reportValuesX = new ArrayList<>();
    /**
     * Output buffer of extractReportValues. After loading it holds fifteen entries per tank, and
     * that size also sets the bitmap page count in CreateImageFile.
     */
    ArrayList<String> DataSampling = new ArrayList<>();

    /**
     * True while rendering to the JPEG bitmap and false for PDF. drawText, drawLongText and
     * drawPage branch on it to choose how text is measured and how a new page is begun.
     */
    boolean drawingImage = false;
    /**
     * Set by extractReportValues once every tank has been loaded. doInBackground waits on it
     * before returning.
     */
    boolean ReportCreationCompleted= false;

    /**
     * Record which PDF pages drawPage has already finished, so CreatePdf does not finish them a
     * second time.
     */
    private boolean firstPageIsClosed = false;
    private boolean secondPageIsClosed = false;
    private int currentFontSize = 12;
    /**
     * Bottom edge of the table grid most recently drawn by drawLinesForRHM. lowestYForAPIMPMS7
     * keeps the same value so the closing notes can be placed under the table.
     */
    private float lowestY;
    private float lowestYForAPIMPMS7;
    /**
     * Note printed in a framed box below the table by drawAPIMPMSCh7Comment.
     */
    private String MsgAPI7 = "According to API MPMS Chapter 7: When temperature differentials greater than 1 deg C or 2 deg F are found, an average shall be obtained by taking temperatures at different levels that are equally spaced apart.";
    
    /**
     * Right edge, in page units, of the box drawn around the company and vessel details at the top
     * of each page.
     */
    private static float stEndPointSample = 560;
    /**
     * Bottom of the header box plus one row, set by drawBoxForLogo. drawPage places the title and
     * table relative to it, so drawLogoForSampling must run first on each page.
     */
    private static float stEndYVEF;
    private String mtrsOrFeet, celsiusFahrenheit, serialNo, ReasonNoVerification,
            ReasonNoCertificate, shipNameVEF, dateVEF, strCargo, portNameVEF, verifiedYNostr, calibCertYNostr, WaterDetect, EqmentType;
    /**
     * leftX is the left margin for all text and lines. topY is the top of the current page: it
     * stays fixed in PDF mode but moves down by one page height in image mode, so later pages are
     * drawn lower on the same bitmap. heightOfFrame is the row height; drawPage sets it to 15.
     */
    private float  leftX = 20, topY = 30, heightOfFrame, dataStartY;
    /**
     * Number of strings per tank in reportValues. It must match the fifteen values appended per
     * tank in extractReportValues, because drawPage slices the rows with it.
     */
    private int numberOfEntriesRHM =  15;
    /**
     * Column widths in page units. stTank is the tank label column, stUlls each ullage,
     * temperature and level cell, stRHs each reference-height cell, and stG1 the gap between the
     * three table blocks. stUllage and stTemperature only step the group titles in
     * drawHeaderForRHM.
     */
    float stVert = 15;
	float stTank = 40;
    float stUllage = 160;
    float stUlls = 40;
    float stTemperature = 160;
    float stRHM = 135;
    float stRHs = 45;
    float stG1 = 5;
    private String csvActFileName;

    /**
     * Page size for bitmap output; CreateImageFile sets both values. In PDF mode reportHeight is
     * reset to 0 and acts as the vertical offset added to footer and note positions. reportWidth
     * keeps 792 there and only sets the right limit used by drawText.
     */
    int reportHeight = 612;
    int reportWidth = 792;
    Bitmap newBitmap;
	/**
	 * The surface every draw helper writes to. drawPage replaces it with page2's or page3's canvas
	 * when a PDF page breaks.
	 */
	Canvas canvas;
    Canvas canvas2;
    Canvas canvas3;

    /**
     * Each list holds two recipient slots read from preferences with "" as the default. The arrays
     * handed to the mail intents therefore always have two entries, even if some are empty.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();
    /**
     * Request codes for startActivityForResult. A viewer returning with PdfRequestCode (PDF or
     * JPEG) leads to the email offer; any other code makes onActivityResult finish the activity.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;
    Paint paint;
    private String txtCompany, txtSurveyor, txtMaster, strDisclaimer, strRemarks;
    String pdfFileName;
    private int intNoTanks;
    /**
     * Set to 44 on KitKat or later. Below that the report always goes to a JPEG.
     */
    int APIVersion = 0;
    /**
     * distUnitisFeet is the unit of the stored distances, taken from index 7 of the first record
     * ("Ft" means feet and inches). UseMetric is the user's display choice. Together they select
     * one of four conversion branches in extractReportValues.
     */
    private boolean distUnitisFeet = false;
    private boolean UseMetric = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PDFFileNameReferenceHeightRecordPdf = extras.getString("tableName");
        }
        setTitle("Preparing report");

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Any value other than "Pdf" selects JPEG output in onPostExecute.
        PreferredExportFormat = prfs.getString("ExportFormat", "Pdf");

        // Placeholder entries only; extractReportValues clears the list before filling it with
        // real rows.
        DataSampling.clear();

        for (int i = 0; i < 24; i++)
        {
            DataSampling.add("");
        }

        // Missing preferences come back as "", so each mail list always holds two TO and two CC
        // entries.
        String mT = prfs.getString("mail1", "");
        String mT2 = prfs.getString("mail2", "");
        String mC = prfs.getString("mail3", "");
        String mC2 = prfs.getString("mail4", "");

        listMailAddressTO.add(mT);
        listMailAddressTO.add(mT2);

        listMailAddressCC.add(mC);
        listMailAddressCC.add(mC2);

        strDisclaimer = prfs.getString("disclaimer","");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        // The PdfDocument path is chosen only when this is set. Older devices fall back to the
        // bitmap image path.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) { // KITKAT
            APIVersion = 44;
        }

        // Creates a single instance of database, if already created acts as pointer to created db.
        database = openOrCreateDatabase(dbName,MODE_PRIVATE,null);
        // The database must be open before the task starts, because doInBackground reads it
        // through ShipDataInterface. Loading runs off the UI thread; drawing and saving happen
        // afterwards in onPostExecute.
        CreateReportTask task = new CreateReportTask();
        task.execute();
    }

    /**
     * Runs the data load on a worker thread while the spinner is shown. Drawing, file writing and
     * dialogs all happen in onPostExecute on the UI thread, after reportValues has been filled.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            //this method will be running on UI thread

            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            //this method will be running on background thread so don't update UI from here
            PrepareReportData();

            // extractReportValues sets the flag on this same thread before it returns, so the
            // condition is already false when this line is reached. If the load throws, the
            // exception leaves doInBackground before this line.
            while (ReportCreationCompleted == false) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            //this method will be running on UI thread
            progressBar.dismiss();

            // JPEG is used when the device is older than KitKat or the preference is not "Pdf".
            // The flag must be set before drawing starts, because every draw helper branches on
            // it.
            if((APIVersion < 44) || !PreferredExportFormat.equals("Pdf")){
                drawingImage = true;
                CreateImageFile();
            }
            else{
                drawingImage = false;
                CreatePdf();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the database opened in onCreate.
        if (database != null) database.close();
        super.onDestroy();
    }

    /**
     * Fills reportValues on the worker thread. drawPage reads it on the UI thread once
     * onPostExecute runs.
     */
    private void PrepareReportData()
   {
        reportValues = extractReportValues();
   }

    /**
     * Renders the report as one bitmap made of 712 by 860 pages stacked vertically, then saves it
     * as a JPEG through SaveImage.
     */
    private void CreateImageFile()
    {
        // Same page size as the PDF PageInfo. When the table breaks, drawPage adds reportHeight to
        // topY to reach the next page down.
        reportHeight = 860;
        reportWidth = 712;

        // drawPage moves topY down a page at each break. The starting value is kept so topY can be
        // restored afterwards, on success or on failure.
        float FixedStartY = topY;

        // number of image pages needed
        double numberOfPages = Math.ceil((double)DataSampling.size()/(double)numberOfEntriesRHM/28);
        // One page per 28 tanks, since DataSampling holds 15 strings per tank. For example, 10
        // tanks give 150/15/28 ≈ 0.36, rounded up to 1 page; 30 tanks give 450/15/28 ≈ 1.07,
        // rounded up to 2 pages and a bitmap 1720 tall. The floor of 1 covers the zero-tank case,
        // where the quotient is 0.
        if(numberOfPages < 1) numberOfPages = 1;

        pdfFileName = "RefHeightRpt -" + PDFFileNameReferenceHeightRecordPdf + ".jpg";

        try {
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * (int) numberOfPages, conf);
                // A new ARGB bitmap starts transparent, and JPEG keeps no alpha, so the bitmap is
                // filled white before drawing.
                newBitmap.eraseColor(Color.WHITE);
                canvas = new Canvas(newBitmap);

                // One paint shared by all draw helpers. It is left-aligned, so the x positions the
                // helpers pass are left edges.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(12);
                paint.setTextAlign(Paint.Align.LEFT);

                // drawPage must finish before SaveImage, which compresses whatever is on newBitmap
                // at that moment.
                drawPage();

                // Jpeg Image
                SaveImage();

                if (topY > FixedStartY) topY = FixedStartY;
        }catch (Exception e) {
            // Any failure while drawing or saving shows a toast and closes the activity, with topY
            // restored first.
            e.printStackTrace();
            if (topY > FixedStartY) topY = FixedStartY;
            Toast.makeText(ReferenceHeightRecordPdf.this, "Error creating report", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

 /**
  * Writes newBitmap into saved_images under external storage, or asks before replacing an existing
  * file. It then opens the image in a viewer, whose return leads to the email prompt.
  */
 private void SaveImage(){

     String extr = Environment.getExternalStorageDirectory().toString();
     File mFolder = new File(extr + "/saved_images");
     // mkdirs returns false when the folder already exists, and the result is not checked. A
     // folder that truly cannot be made shows up as an exception from FileOutputStream below.
     mFolder.mkdirs();
     Intent intnt = null;

     imageFile = new File(mFolder, pdfFileName);

     // When the file exists, writing is left to the OK button of ConfirmOverwriteImage, so this
     // method returns without saving.
     if (imageFile.exists ()) ConfirmOverwriteImage();
     else
        {
            try {
                FileOutputStream outImg = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG setting. The stream is flushed and closed by
                // hand after compress has written to it.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outImg);
                outImg.flush();
                outImg.close();

                Toast.makeText(ReferenceHeightRecordPdf.this, "Jpg saved in " + mFolder + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

                if(imageFile.exists()) {
                    Uri imageUri = null;
                    // Before Android N a file Uri can be handed to another app; from N on that
                    // throws FileUriExposedException. Newer versions therefore get a FileProvider
                    // content Uri with a temporary read grant.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        imageUri = Uri.fromFile(imageFile);

                        intnt = new Intent(android.content.Intent.ACTION_VIEW);
                        intnt.setDataAndType(imageUri, "image/jpeg");
                        intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        imageUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
                        intnt = new Intent(android.content.Intent.ACTION_VIEW);
                        intnt.setDataAndType(imageUri, "image/jpeg");
                        intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        // Started with PdfRequestCode even for the JPEG, so onActivityResult
                        // offers to email the image when the viewer returns.
                        startActivityForResult(intnt, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ReferenceHeightRecordPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the report onto PdfDocument pages, writes them to the root of external storage and
     * opens the PDF in a viewer, unless a file of that name already exists.
     */
    private void CreatePdf()
    {
        pdfFileName = "RefHeightRpt -" + PDFFileNameReferenceHeightRecordPdf + ".pdf";

        // Color, letter-size media at 300 by 300 dpi and no margins describe the print job. The
        // page geometry actually drawn on comes from pageInfo below.
        PrintAttributes.Resolution zooey = new PrintAttributes.Resolution("zooey", "print", 300, 300);

        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(zooey).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();

        document = new PrintedPdfDocument(this, printAttrs);

        // Every page started later reuses this same PageInfo, so all pages share its size and the
        // page number given here.
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();

        page = document.startPage(pageInfo);

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        // Each PDF page has its own canvas starting at 0, so positions that add reportHeight get
        // no extra offset.
        reportHeight = 0; // default starts at 0

        drawPage();

        // drawPage may already have finished page one, or page two, when the table overflowed.
        // PdfDocument rejects finishing a page that is not the current one, hence the flags and
        // the null check.
        if(!firstPageIsClosed) document.finishPage(page);
        if(!secondPageIsClosed && (page2 != null)) document.finishPage(page2);

        try {
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);

            // As with the image, writing is left to ConfirmOverwriteDialog. The document stays
            // open until its OK button writes and closes it.
            if(TxferRptfile.exists ()) ConfirmOverwriteDialog();
            else{
                os = new FileOutputStream(TxferRptfile);
                // writeTo needs every started page to be finished, which the two calls above and
                // drawPage's handling of page3 provide.
                document.writeTo(os);
                document.close();
                os.close();

                Toast.makeText(ReferenceHeightRecordPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                if(TxferRptfile.exists()) {
                    Uri fileUri = null;
                    Intent intnt = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(TxferRptfile);
                        intnt = new Intent(android.content.Intent.ACTION_VIEW);
                        intnt.setDataAndType(fileUri, "application/pdf");
                        intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        fileUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        intnt = new Intent(android.content.Intent.ACTION_VIEW);
                        intnt.setDataAndType(fileUri, "application/pdf");
                        intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        startActivityForResult(intnt, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
        catch(Exception ex)
        {
            // Any failure while writing or launching ends in a toast that shows the exception
            // message; the activity stays open.
            Toast.makeText(ReferenceHeightRecordPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the record header and then each tank, normalises units and number formatting in place,
     * and appends fifteen display strings per tank. The returned list becomes reportValues.
     */
    private ArrayList<String> extractReportValues()
    {
        // Scratch pair for feet and inches when an "ft in" string is split in the imperial branch.
        double[] vals = {0.0000, 0.0000}; // holds the value for feet and inches after split

        // The preference value "1", which is also the default, means metric display. Any other
        // value gives feet, inches and Fahrenheit.
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Metric units?
        UseMetric = prfs.getString("useMetricSystem", "1").equals("1");

        // The record for tank 1 also carries the fields shared by the whole report, so those
        // fields are read from it once here.
        DataSampling2 = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordPdf.this, database, PDFFileNameReferenceHeightRecordPdf, 1);

        shipNameVEF = DataSampling2.get(0);
        portNameVEF = DataSampling2.get(1);
        strCargo = DataSampling2.get(2);
        mtrsOrFeet = DataSampling2.get(7);
        celsiusFahrenheit = DataSampling2.get(8);
        boolean tempIsCelsius = celsiusFahrenheit.equals("C");
        dateVEF = DataSampling2.get(3);
        serialNo = DataSampling2.get(4);
        ReasonNoVerification = DataSampling2.get(5);
        ReasonNoCertificate = DataSampling2.get(6);
        verifiedYNostr = DataSampling2.get(9);
        calibCertYNostr = DataSampling2.get(10);
        WaterDetect = DataSampling2.get(12);
        // A disclaimer stored with the record replaces the one from preferences. An empty stored
        // value keeps the preference text.
        if(!DataSampling2.get(22).equals("")) strDisclaimer = DataSampling2.get(22);
        strRemarks = DataSampling2.get(23);
        EqmentType = DataSampling2.get(24);
        // A non-numeric tank count makes parseInt throw, which ends the task before
        // ReportCreationCompleted is set.
        intNoTanks = Integer.parseInt(DataSampling2.get(21));

        // The unit is read from the header record only, so every tank is treated as using the same
        // distance unit. The temperature unit is handled the same way through tempIsCelsius.
        if(DataSampling2.get(7).equals("Ft")) distUnitisFeet = true;

        // Both lists are cleared so that DataSampling ends up holding only real tank rows.
        DataSampling2.clear();
        DataSampling.clear();

        // Now do for each tank in the record.
        for(int i = 0; i< intNoTanks; i++)
        {
            // Tank numbers passed to ShipDataInterface start at 1, so tank i of the loop is record
            // i + 1.
            DataSampling2 = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordPdf.this, database, PDFFileNameReferenceHeightRecordPdf, i + 1);
            DataSampling2 = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordPdf.this, database, PDFFileNameReferenceHeightRecordPdf, i + 1);

            // Four branches cover display unit against stored unit. The index test keeps the
            // ullages (13 to 15), the reference heights (19, 20) and the temperature levels (25 to
            // 27). It skips the temperatures (16 to 18), which are handled below, and fields 21 to
            // 24.
            if(UseMetric) {
                // Data is in feet/inches - make it into Mtrs?
                if (distUnitisFeet) {
                    // Change from Ft in to Mtrs. The stored "ft in" is read as "ft,in".
                    for (int k = 13; k < 28; k++) {
                        if (!DataSampling2.get(k).equals("") && ((k < 16) || (k > 18)) && (k < 21)) {
                            // Stored "ft in" becomes "ft,in" for changeFeetToMtrs. The metre
                            // result is formatted to three decimals, and any comma produced by a
                            // decimal-comma locale is swapped for a space.
                            Double dblVal = Double.valueOf(QuantityCalculations.changeFeetToMtrs(DataSampling2.get(k).replace(" ", ",")));
                            String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                            DataSampling2.set(k, formatted.replace(",", " "));
                        } else if (!DataSampling2.get(k).equals("") && (k > 24)) {
                            Double dblVal = Double.valueOf(QuantityCalculations.changeFeetToMtrs(DataSampling2.get(k).replace(" ", ",")));
                            String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                            DataSampling2.set(k, formatted.replace(",", " "));
                        }
                    }
                    // Marks this tank's copy as metres. The mtrsOrFeet field read earlier keeps
                    // the stored unit.
                    DataSampling2.set(7, "Mtr");
                }
                    else {
                        // Values already in metres are only reformatted to three decimals.
                        for(int k = 13; k < 28; k++)
                        {
                            if (!DataSampling2.get(k).equals("") && ((k < 16) || (k > 18)) && (k < 21)) {
                                Double dblVal = Double.valueOf(DataSampling2.get(k));
                                String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                                DataSampling2.set(k, formatted);
                            } else if (!DataSampling2.get(k).equals("") && (k > 24)) {
                                Double dblVal = Double.valueOf(DataSampling2.get(k));
                                String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                                DataSampling2.set(k, formatted);
                            }
                        }
                    }
                }
            // If units need to be converted to feet, do so here
            else {
                // Converting Data in Mtrs to Feet before display?
                if (!distUnitisFeet) {
                    for (int k = 13; k < 28; k++) {
                        if (!DataSampling2.get(k).equals("") && ((k < 16) || (k > 18)) && (k < 21)) {
                            // The comma-separated result of changeMtrsToFeet becomes the
                            // space-separated "ft in" form that the averaging code below splits
                            // on.
                            String feetStr = QuantityCalculations.changeMtrsToFeet(DataSampling2.get(k));
                            DataSampling2.set(k, feetStr.replace(",", " "));
                        } else if (!DataSampling2.get(k).equals("") && (k > 24)) {
                            String feetStr = QuantityCalculations.changeMtrsToFeet(DataSampling2.get(k));
                            DataSampling2.set(k, feetStr.replace(",", " "));
                        }
                    }
                    DataSampling2.set(7, "Ft");
                } else {
                    // Stored and displayed in feet: the fields are parsed as plain decimal numbers
                    // and reformatted to three decimals.
                    for (int k = 13; k < 28; k++) {
                        if ((!DataSampling2.get(k).equals("")) && ((k < 16) || (k > 18)) && (k < 21)) {
                            Double dblVal = Double.valueOf(DataSampling2.get(k));
                            String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                            DataSampling2.set(k, formatted);
                        }
                        if ((!DataSampling2.get(k).equals("")) && (k > 24)) {
                            Double dblVal = Double.valueOf(DataSampling2.get(k));
                            String formatted = String.format(Locale.getDefault(), "%.3f", dblVal);
                            DataSampling2.set(k, formatted);
                        }
                    }
                }
            }

                // Temperatures 16 to 18 are converted only when the stored unit differs from the
                // display unit. All of them are shown with two decimals, and empty readings stay
                // empty.
                if(UseMetric) {
                    if(!tempIsCelsius) {
                        for(int k = 16; k < 19; k++)
                        {
                            if (!DataSampling2.get(k).equals("")) {
                                Double dblVal = QuantityCalculations.convertFtoC(Double.valueOf(DataSampling2.get(k)));
                                DataSampling2.set(k,String.format(Locale.getDefault(), "%1.2f", dblVal));
                            }
                        }
                        DataSampling2.set(8, "C");
                    }else
                        {
                            for(int k = 16; k < 19; k++)
                                {
                                    if (!DataSampling2.get(k).equals("")) {
                                        Double dblVal = Double.valueOf(DataSampling2.get(k));
                                        DataSampling2.set(k,String.format(Locale.getDefault(), "%1.2f", dblVal));
                                    }
                                }
                        }
                }
                    // Fahrenheit
                    else {
                        // Tank temperature in Celsius?
                        if(tempIsCelsius) {
                            for (int k = 16; k < 19; k++) {
                                if (!DataSampling2.get(k).equals("")) {
                                    Double dblVal = QuantityCalculations.convertCtoF(Double.valueOf(DataSampling2.get(k)));
                                    DataSampling2.set(k,String.format(Locale.getDefault(), "%1.2f", dblVal));
                                }
                            }
                            DataSampling2.set(8, "F");
                        } else {
                            for(int k = 16; k < 19; k++)
                                {
                                if (!DataSampling2.get(k).equals("")) {
                                    Double dblVal = Double.valueOf(DataSampling2.get(k));
                                    DataSampling2.set(k,String.format(Locale.getDefault(), "%1.2f", dblVal));
                                }
                            }
                        }
                    }

                // calculateAvTemp receives the three strings after conversion, so the average is
                // in the display unit.
                String temperatureavg =  QuantityCalculations.calculateAvTemp(DataSampling2.get(16), DataSampling2.get(17), DataSampling2.get(18));
                // Now calculate the Average Ullage and average Raw Record Difference

                String calcUll = null;
                String calcRefHeightDif = null;

            // Metric ullages are parsed as decimal metres and averaged by calculateAvUllage.
            if(UseMetric){
                for(int l = 13; l < 16; l++)
                {
                    if (!DataSampling2.get(l).equals("")) {
                        Double dblVal = Double.valueOf(DataSampling2.get(l));
                        DataSampling2.set(l,String.format(Locale.getDefault(), "%.3f", dblVal));
                    }
                }
                calcUll = QuantityCalculations.calculateAvUllage(DataSampling2.get(13), DataSampling2.get(14), DataSampling2.get(15));

                for(int l = 19; l < 21; l++)
                {
                    if (!DataSampling2.get(l).equals("")) {
                        Double dblVal = Double.valueOf(DataSampling2.get(l));
                        DataSampling2.set(l,String.format(Locale.getDefault(), "%.3f", dblVal));
                    }
                }
                // Both heights are needed; if either is missing, the difference cell stays blank.
                // Otherwise it is the absolute gap: official 12.345 and measured 12.300 give
                // "0.045".
                if (!DataSampling2.get(19).equals("") && !DataSampling2.get(20).equals("")) {
                    double refHeightDiff = Math.abs(Double.valueOf(DataSampling2.get(19)) - Double.valueOf(DataSampling2.get(20)));
                    if (refHeightDiff < 0) refHeightDiff = refHeightDiff * -1;
                    calcRefHeightDif = String.format(Locale.getDefault(),"%.3f", refHeightDiff);
                } else calcRefHeightDif = "";
            } else{
                // Imperial: each non-empty ullage is read as "ft in" (feet plus inches/12) or,
                // when it has no space, as decimal feet. The sum is divided only by the number of
                // readings present.
                double dblVal = 0;
                String strFt = "0";
                int counter = 0;
                double Ullage = 0;
                for(int l = 13; l < 16; l++)
                {
                    if (!DataSampling2.get(l).equals("")) {
                        try {
                            String[] strVals  = DataSampling2.get(l).split(" ");
                            // For example, "10 6" is 10 + 6/12 = 10.5 feet. A value that does not
                            // split into two numbers falls back to a decimal parse, which throws
                            // on the worker thread if that also fails.
                            if(strVals.length == 2) {
                                vals[0] = Double.valueOf(strVals[0]);
                                vals[1] = Double.valueOf(strVals[1]);
                                Ullage = vals[0] + (vals[1] / 12);
                            }
                            else Ullage = Double.valueOf(DataSampling2.get(l));
                        }catch(Exception e) {
                            Ullage = Double.valueOf(DataSampling2.get(l));
                        }

                        dblVal = dblVal + Ullage;
                        counter = counter + 1;
                    }
                }

                // The mean is split into whole feet and inches. 10.5 and 10.0 average 10.25,
                // formatted with Locale.US as "10.25" so the split on "." is reliable; that gives
                // feet "10" and 0.25*12 = 3.0 inches, so "10,3.0". A mean of 10.333 becomes
                // "10.33", and 0.33*12 = 3.96 is shown as "4.0". With no readings the counter is
                // 0, so the average is "" instead of a division by zero.
                if(counter > 0) {
                    dblVal = dblVal / counter;
                    String dblValStr = String.format(Locale.US, "%.2f", dblVal);
                    String[] pieces = dblValStr.split("\\."); // split this
                    strFt = pieces[0];
                    dblVal = Double.valueOf("0." + pieces[1]) * 12;
                    dblValStr = String.format(Locale.getDefault(), "%.1f", dblVal);
                    calcUll = strFt + "," + dblValStr;
                } else calcUll = "";

                // Difference in reference height readings

                if (!DataSampling2.get(19).equals("") && !DataSampling2.get(20).equals("")) {

                    // Each height is parsed with the same rule as the ullages: "ft in" or decimal
                    // feet.
                    try {
                        String[] strVals  = DataSampling2.get(19).split(" ");
                        if(strVals.length == 2) {
                            vals[0] = Double.valueOf(strVals[0]);
                            vals[1] = Double.valueOf(strVals[1]);
                            Ullage = vals[0] + (vals[1] / 12);
                        }
                        else Ullage = Double.valueOf(DataSampling2.get(19));
                    }catch(Exception e) {
                        Ullage = Double.valueOf(DataSampling2.get(19));
                    }

                    double refHeightOfficial = Ullage, refHeightMeasured;
                    try {
                        String[] strVals = DataSampling2.get(20).split(" ");
                        if (strVals.length == 2) {
                            vals[0] = Double.valueOf(strVals[0]);
                            vals[1] = Double.valueOf(strVals[1]);
                            Ullage = vals[0] + (vals[1] / 12);
                        } else Ullage = Double.valueOf(DataSampling2.get(20));
                    } catch (Exception e) {
                        Ullage = Double.valueOf(DataSampling2.get(20));
                    }

                    refHeightMeasured = Ullage;

                    // The absolute difference is split like the average. Official "40 6" (40.5)
                    // and measured "40 3" (40.25) differ by 0.25 feet, which becomes "0.25", then
                    // 3.0 inches, giving "0,3.0".
                    double refHeightDiff = refHeightOfficial - refHeightMeasured;
                    if (refHeightDiff < 0.0) refHeightDiff = refHeightDiff * -1;

                    String dblValStr = String.format(Locale.US, "%.2f", refHeightDiff);
                    String[] pieces = dblValStr.split("\\."); // split this

                    strFt = pieces[0];
                    refHeightDiff = Double.valueOf("0." + pieces[1]) * 12;
                    dblValStr = String.format(Locale.getDefault(), "%.1f", refHeightDiff);
                    calcRefHeightDif = strFt + "," + dblValStr;
                } else calcRefHeightDif = "";
            }

            // The order of these fifteen values is the contract with drawPage, which reads them by
            // position. The levels (12 to 14) come last in the list but are printed next to their
            // temperatures.
            DataSampling.add(DataSampling2.get(11));  // 0 - Tank label
            DataSampling.add(DataSampling2.get(13));  // 1 - Ullage reading 1
            DataSampling.add(DataSampling2.get(14));  // 2 - Ullage reading 2
            DataSampling.add(DataSampling2.get(15));  // 3 - Ullage reading 3
            DataSampling.add(calcUll);                // 4 - Average ullage
            DataSampling.add(DataSampling2.get(16));  // 5 - Temperature measured at level 1
            DataSampling.add(DataSampling2.get(17));  // 6 - Temperature measured at level 2
            DataSampling.add(DataSampling2.get(18));  // 7 - Temperature measured at level 3
            DataSampling.add(temperatureavg);         // 8 - Temperature average
            DataSampling.add(DataSampling2.get(19));  // 9 - Official reference height
            DataSampling.add(DataSampling2.get(20)); // 10 - Measured reference height
            DataSampling.add(calcRefHeightDif);      // 11 - Reference height difference
            DataSampling.add(DataSampling2.get(25)); // 12 - Level of temperature 1
            DataSampling.add(DataSampling2.get(26)); // 13 - Level of temperature 2
            DataSampling.add(DataSampling2.get(27)); // 14 - Level of temperature 3
        }

        // Set only after every tank has been processed, and only on this worker thread.
        ReportCreationCompleted = true;
        return DataSampling;
    }

    /**
     * Collects every raw field of every tank, with no unit conversion or formatting, for
     * ExportRefHeightReport. The tank count is read from tank 1's record, as in
     * extractReportValues.
     */
    private void extractReportValuesForExport()
    {
        int k;

        reportValuesX.clear();
        ArrayList<String> tankData = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordPdf.this, database, PDFFileNameReferenceHeightRecordPdf, 1);

        int noTanks = Integer.parseInt(tankData.get(21));

        for(int i = 0; i< noTanks; i++) {
            // Tank 1 is fetched again inside the loop so its fields are included like every other
            // tank's.
            tankData = ShipDataInterface.returnRefHeightReportData(ReferenceHeightRecordPdf.this, database, PDFFileNameReferenceHeightRecordPdf, i + 1);

            for (k = 0; k < tankData.size(); k++) {
                reportValuesX.add(tankData.get(k));
            }
        }
    }

    /**
     * Asks whether to write the CSV. OK deletes the given file first when one is passed and then
     * runs exportDataTOCSV; NO leaves through onBackPressed, which finishes the activity. Every
     * caller in this class passes null.
     */
    public void ConfirmExportData(final Context myContext, final File csvFile){
        // Ask whether the data should be exported to a csv file

        FrameLayout container = new FrameLayout(myContext);

        // The empty FrameLayout gives the dialog a content view with nothing in it, so only the
        // title and buttons show. The same pattern is used by each dialog here.
        new AlertDialog.Builder(myContext)
                .setView(container)
                .setTitle("Do you want to export data to a csv file?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if(csvFile != null)  csvFile.delete();

                                    exportDataTOCSV();
                                } catch (Exception e) {
                                    Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Leaves the activity without exporting anything.
                                onBackPressed();
                            }
                        })
                .create().show();
    }

    // Part of create Data file
public void exportDataTOCSV() throws Resources.NotFoundException, IOException {
    // Derives the CSV name from pdfFileName, so CreatePdf or CreateImageFile must have set it
    // first. For example, "RefHeightRpt -X.pdf" loses its four-character extension and becomes
    // "RefHeightRpt -X.csv".
    File createdCSVExportReport;

    String path = Environment.getExternalStorageDirectory().getPath();

    csvActFileName = pdfFileName.substring(0, pdfFileName.length() - 4) + ".csv";
    // reportValuesX is filled here and reused by ConfirmOverwriteCSV, which therefore depends on
    // this method having run.
    extractReportValuesForExport();

    boolean exportPresult;

    createdCSVExportReport = new File(path, csvActFileName);

    // The existence check looks in the external storage root. When the file exists, the export
    // waits for the answer to ConfirmOverwriteCSV.
    if (createdCSVExportReport.exists()) ConfirmOverwriteCSV();
    else {
        try {
            // A false result shows "Export failed!"; an exception shows its message instead. Only
            // success moves on to the email offer.
            exportPresult = ExportRefHeightReport.exportData(csvActFileName, reportValuesX);

            if (exportPresult) {
                Toast.makeText(ReferenceHeightRecordPdf.this, "Export succeeded to " + createdCSVExportReport.toString(), Toast.LENGTH_SHORT).show();

                ConfirmSendCSVByEmail(ReferenceHeightRecordPdf.this, createdCSVExportReport);
            }
            else
                Toast.makeText(ReferenceHeightRecordPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();
        } catch (Exception eMsg) {
            Toast.makeText(ReferenceHeightRecordPdf.this, eMsg.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

    /**
     * Offers to attach the exported CSV to a new email addressed from the saved TO and CC
     * preferences. NO closes the activity; OK closes it only once a mail app has been started.
     */
    public void ConfirmSendCSVByEmail(final Context myContext, final File filename){
        // Ask whether the exported file should be sent by email

        FrameLayout container = new FrameLayout(myContext);

        new AlertDialog.Builder(myContext)
                .setView(container)
                .setTitle("Do you want to send exported file by email?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Send report by email
                                    if(filename.exists()) {
                                        // Both lists hold exactly two entries, so the two-element
                                        // arrays are filled without resizing.
                                        String[] listMailTO = listMailAddressTO.toArray(new String[2]);
                                        String[] listMailCC = listMailAddressCC.toArray(new String[2]);

                                        Uri fileUri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(filename)
                                                : FileProvider.getUriForFile(ReferenceHeightRecordPdf.this, "com.velviria.cargosurveyortools.provider", filename);

                                        // ACTION_SENDTO with a bare "mailto:" Uri limits the
                                        // matching apps to email clients.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:"));

                                        intent.putExtra(Intent.EXTRA_EMAIL, listMailTO);
                                        intent.putExtra(Intent.EXTRA_CC, listMailCC);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Ref Height Record (CSV file)");
                                        intent.putExtra(Intent.EXTRA_TEXT, "CSV file");
                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        // The ClipData carries the attachment Uri so the
                                        // read-grant flag below applies to it.
                                        intent.setClipData(ClipData.newRawUri("", fileUri));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        try {
                                            // When no app resolves the intent, nothing is sent and
                                            // the activity stays open with the dialog dismissed.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                                onBackPressed();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(ReferenceHeightRecordPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * Runs the export again after the user agrees to replace an existing CSV, reusing
     * csvActFileName and reportValuesX as set by exportDataTOCSV. NO closes the activity.
     */
    public void ConfirmOverwriteCSV(){
        FrameLayout container = new FrameLayout(this);

        new AlertDialog.Builder(this)
                .setView(container)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    boolean exportPresult = ExportRefHeightReport.exportData(csvActFileName, reportValuesX);

                                    if (exportPresult) {
                                        String extr = Environment.getExternalStorageDirectory().getPath();

                                        File createdReport2 = new File(extr, csvActFileName);
                                        Toast.makeText(ReferenceHeightRecordPdf.this, "Export succeeded to " + createdReport2.toString(), Toast.LENGTH_SHORT).show();

                                        ConfirmSendCSVByEmail(ReferenceHeightRecordPdf.this, createdReport2);
                                    } else {
                                        Toast.makeText(ReferenceHeightRecordPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(ReferenceHeightRecordPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        })
                .create().show();
    }

    /**
     * Offers to email the saved report. After OK the activity closes whatever the outcome; NO
     * moves on to the CSV export prompt.
     */
    private void ConfirmSendByEmail(){

        FrameLayout container = new FrameLayout(this);

        new AlertDialog.Builder(this)
                .setView(container)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Send report by email
                                    if(TxferRptfile == null) TxferRptfile = imageFile;

                                    // In image mode only imageFile is set, so it becomes the
                                    // attachment.
                                    if(TxferRptfile.exists()) {
                                        String[] listMailTO = listMailAddressTO.toArray(new String[2]);
                                        String[] listMailCC = listMailAddressCC.toArray(new String[2]);

                                        Uri fileUri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(TxferRptfile)
                                                : FileProvider.getUriForFile(ReferenceHeightRecordPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);

                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:"));

                                        intent.putExtra(Intent.EXTRA_EMAIL, listMailTO);
                                        intent.putExtra(Intent.EXTRA_CC, listMailCC);
                                        // The subject names the format from drawingImage, which
                                        // still holds the mode used for rendering.
                                        if(!drawingImage) {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "Reference Height Raw Record (Pdf)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "Reference Height Raw Record");
                                        }
                                        else{
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "Reference Height Raw Record (Jpg)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "Reference Height Raw Record");
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        intent.setClipData(ClipData.newRawUri("", fileUri));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        try {
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                // Started with EmailRequestCode, so its return
                                                // reaches the finish branch of onActivityResult.
                                                startActivityForResult(intent, EmailRequestCode);
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(ReferenceHeightRecordPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                // Dismissal and onBackPressed follow even when sending failed or
                                // no mail app was found.
                                dialog.dismiss();

                                // Now close this activity

                                onBackPressed();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    ConfirmExportData(ReferenceHeightRecordPdf.this, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * On OK, writes the pending PdfDocument over the existing file and opens it as CreatePdf does.
     * NO keeps the old file, skips the viewer and goes straight to the CSV prompt.
     */
    private void ConfirmOverwriteDialog(){
        FrameLayout container = new FrameLayout(this);

        new AlertDialog.Builder(this)
                .setView(container)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // FileOutputStream truncates the existing file, so no delete
                                    // is needed first.
                                    os = new FileOutputStream(TxferRptfile);
                                    document.writeTo(os);
                                    // The document is closed once written, so it cannot be written
                                    // a second time.
                                    document.close();
                                    os.close();

                                    Toast.makeText(ReferenceHeightRecordPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                                    if(TxferRptfile.exists()) {

                                        Uri fileUri = null;
                                        Intent intnt = null;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(TxferRptfile);
                                            intnt = new Intent(android.content.Intent.ACTION_VIEW);
                                            intnt.setDataAndType(fileUri, "application/pdf");
                                            intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(ReferenceHeightRecordPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                            intnt = new Intent(android.content.Intent.ACTION_VIEW);
                                            intnt.setDataAndType(fileUri, "application/pdf");
                                            intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intnt, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (IOException e) {
                                    Toast.makeText(ReferenceHeightRecordPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    ConfirmExportData(ReferenceHeightRecordPdf.this, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * On OK, deletes and rewrites the JPEG from newBitmap, then opens it as SaveImage does. NO
     * finishes the activity without saving.
     */
    private void ConfirmOverwriteImage(){
        FrameLayout container = new FrameLayout(this);

        new AlertDialog.Builder(this)
                .setView(container)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The old file is removed first; the new bitmap is then
                                    // compressed at quality 100, as in SaveImage.
                                    imageFile.delete ();
                                    FileOutputStream outImg = new FileOutputStream(imageFile);
                                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outImg);
                                    outImg.flush();
                                    outImg.close();

                                    Toast.makeText(ReferenceHeightRecordPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                                    Uri imageUri = null;
                                    Intent intnt = null;

                                    if(imageFile.exists()) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            imageUri = Uri.fromFile(imageFile);

                                            intnt = new Intent(android.content.Intent.ACTION_VIEW);
                                            intnt.setDataAndType(imageUri, "image/jpeg");
                                            intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            imageUri = FileProvider.getUriForFile(ReferenceHeightRecordPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                            intnt = new Intent(android.content.Intent.ACTION_VIEW);
                                            intnt.setDataAndType(imageUri, "image/jpeg");
                                            intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intnt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intnt, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(ReferenceHeightRecordPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (IOException e) {
                                    Toast.makeText(ReferenceHeightRecordPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume all key events so the dialog can't be closed by keys
                        return true;
                    }
                })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * resultCode is not examined, so the email prompt appears however the viewer was left.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A viewer return leads to the email prompt if the saved file exists, and the PDF file
        // takes precedence over the image file. Any other request code, including the email app's
        // return, finishes the activity.
        if (requestCode == PdfRequestCode) {
            if(TxferRptfile != null){
                if(TxferRptfile.exists())  ConfirmSendByEmail();
            }
            else if(imageFile != null){
                if(imageFile.exists()) {
                    ConfirmSendByEmail();
                }
            }
        }
        else finish();
    }

    /**
     * Draws the closing block below the table: two framed notes, the remarks, the equipment type,
     * two checkboxes with either an X or a reason, the serial number and the water detection
     * method. Each part is placed below the previous one using the line count returned by
     * drawLongText.
     */
    private void drawAPIMPMSCh7Comment(String strVal, float xPos, float yPos, float MaxwidthAllowed){

        // The whole block is skipped when it would start more than 600 below the page top. With
        // topY 30, any yPos over 630 draws nothing, which is the case for the calls drawPage makes
        // right at a table page break.
        if(yPos > topY + 600) return;

        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        float height = drawLongText(strVal, xPos, yPos, MaxwidthAllowed);
        // The frame spans the full table width: leftX - 2 + 40 + 4*40 + 5 + 7*40 + 5 + 3*45, which
        // is 18 to 643 with leftX 20. Its top edge sits 10 above the first baseline and its bottom
        // 10 above the line after the last one. For example, two lines at yPos 500 give a frame
        // from 490 to 520.
        drawLineFromPoint(leftX - 2, yPos - heightOfFrame + 5, leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos - heightOfFrame + 5);
        drawLineFromPoint(leftX - 2, yPos + height*heightOfFrame - 10, leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos + height*heightOfFrame - 10);
        drawLineFromPoint(leftX - 2, yPos - heightOfFrame + 5, leftX - 2, yPos + height*heightOfFrame - 10);
        drawLineFromPoint(leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3,
                yPos - heightOfFrame + 5,leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos + height*heightOfFrame - 10 );

        // Text about comment to the guidelines

        yPos += (height + 1)*heightOfFrame;
        // The second note starts one blank row below the first and is framed the same way, wrapped
        // at x 600.
        strVal = "Required temperature measurement location: If the middle of the level is < 10 feet (3 mtrs): use only middle. If middle of level is >= 10 feet (3 mtrs), use upper, middle and lower. The temperature of average shall be reported to the nearest 0.1 deg C or 1 deg F.";

        height = drawLongText(strVal, leftX, yPos, 600);

        // Draw outline
        drawLineFromPoint(leftX - 2, yPos - heightOfFrame + 5, leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos - heightOfFrame + 5);
        drawLineFromPoint(leftX - 2, yPos + height*heightOfFrame - 10, leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos + height*heightOfFrame - 10);
        drawLineFromPoint(leftX - 2, yPos - heightOfFrame + 5, leftX - 2, yPos + height*heightOfFrame - 10);
        drawLineFromPoint(leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3,
                yPos - heightOfFrame + 5,leftX - 2 + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs * 3, yPos + height*heightOfFrame - 10 );

        // Now extra stuff
        yPos += (height + 1)*heightOfFrame;

        // The remarks and every later part start from leftX - 2, not from xPos.
        height = drawLongText(strRemarks, leftX - 2, yPos, 600);
        yPos += height*heightOfFrame;

        strVal = "Type of equipment used for measurements: " + EqmentType;
        drawText(strVal, leftX - 2, yPos, false);
        // The step uses the remarks' line count rather than a single row.
        yPos += height*heightOfFrame;

        // Empty checkboxes
        drawSelectionBox(leftX - 2 + 100,yPos, 15);
        // Boxes of side 15 sit at x leftX + 98, two rows apart, with their labels drawn to the
        // left on the same rows.
        drawText("Eqment verified", leftX -2, yPos + 10, false);

        drawSelectionBox(leftX - 2 + 100,yPos + heightOfFrame*2, 15);
        drawText("Calibr cert OK", leftX -2, yPos + heightOfFrame*2 + 10, false);

        // "Yes" marks the box with an X. Any other value prints the stored reason to the right of
        // the box, wrapped at 450 for verification and 600 for the certificate.
        if(verifiedYNostr.equals("Yes")) drawText("X", leftX - 2 + 105, yPos + 10 , false);
        else drawLongText("Reason not verified: " + ReasonNoVerification, leftX + 120 - 2, yPos + 10, 450);

        if(calibCertYNostr.equals("Yes")) drawText("X", leftX - 2 + 105, yPos + heightOfFrame*2 + 10, false);
            else drawLongText("Reason no cert: " + ReasonNoCertificate, leftX + 120 - 2, yPos + heightOfFrame*2 + 10, 600);

        yPos += heightOfFrame*4;
        strVal = "Eqment serial number: ";
        drawText(strVal, leftX - 2, yPos, false);
        strVal = serialNo;
        drawText(strVal,leftX  + 3 + 100, yPos, false);
        yPos += heightOfFrame;

        strVal = "Water dectection by: ";
        drawText(strVal, leftX - 2, yPos, false);
        strVal = WaterDetect;
        drawText(strVal,leftX + 3 + 100, yPos, false);
    }

    /**
     * Square outline with its top-left corner at (startX, startY) and the given side.
     */
    private void drawSelectionBox(float startX, float startY, float side) {
        drawLineFromPoint(startX, startY, startX + side, startY);
        drawLineFromPoint(startX, startY + side, startX + side, startY + side);
        drawLineFromPoint(startX, startY, startX, startY + side);
        drawLineFromPoint(startX + side, startY, startX + side, startY + side);
    }

    /**
     * Lays out one full report: the header box, title, table grid and column titles, signature
     * footer, then the tank rows. It breaks onto a second page when the rows reach the footer
     * area, and onto a third when the closing notes no longer fit. In PDF mode a break finishes
     * the current page and swaps canvas; in image mode it moves topY down by reportHeight on the
     * same bitmap. The return value is always 0.
     */
    private int drawPage() {

        int pageBreak = 0;
        // An absolute limit: rows stop once their baseline reaches 700 - 2*15 = 670.
        float FooterAtTop = 700; // rows must stay above this position

        currentFontSize = 10;
        paint.setTextSize(currentFontSize);

        heightOfFrame = 15;


        // This value is replaced from the header box once drawLogoForSampling has run.
        dataStartY = topY + 190 + heightOfFrame;

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = prfs.getString("ExportFormat", "Pdf");

        // Must come before the title and the table, because it sets stEndYVEF and the txtCompany
        // value the footer needs.
        drawLogoForSampling();

        drawTitleForSampleReport(stEndYVEF + heightOfFrame*5);

        // With topY 30, the header box ends at 110, stEndYVEF is 125, the title sits at 200 and
        // dataStartY is 245.
        dataStartY = stEndYVEF + heightOfFrame*8;

        // Display page header

        drawLinesForRHM(dataStartY, intNoTanks);

        currentFontSize = 9;
        paint.setTextSize(currentFontSize);

        drawHeaderForRHM(dataStartY);

        // The footer is at a fixed 780 on the first page; later pages offset it by reportHeight.
        drawSignatureFooter(780);

        // Now display the data.
        float startY = dataStartY + heightOfFrame;
        // The first row's baseline is 7 below dataStartY (245 + 15 - 8 = 252), inside the first
        // data cell of the grid.
        startY = startY - 8;
        currentFontSize = 10;
        paint.setTextSize(currentFontSize);

        for(int h = 0; h < intNoTanks; h++) {

            String[] row = new String[numberOfEntriesRHM];
            // Tank h occupies reportValues[15*h] through [15*h + 14].
            for (int n = 0; n < numberOfEntriesRHM; n++) row[n] = reportValues.get(n + numberOfEntriesRHM*h);

            // testing if we have reached end of page
            float bott = FooterAtTop - heightOfFrame*2;

            // Rows advance by 15 from 252, so tanks 0 to 27 fit and tank 28 (baseline 672)
            // triggers the break. This matches the 28-row cap in drawLinesForRHM.
            if(startY >= bott) {

                // add the comment about the requirement to follow the appropriate standards
                drawAPIMPMSCh7Comment(MsgAPI7, leftX + 8, startY + 5, 600);

                currentFontSize = 12;
                paint.setTextSize(currentFontSize);

                // PDF mode finishes page one and continues on a new page with its own canvas.
                // Image mode moves topY down one page height (30 + 860 = 890) on the same bitmap.
                if(!drawingImage) {
                    document.finishPage(page);
                    firstPageIsClosed = true; // finish first page

                    page2 = document.startPage(pageInfo);
                    canvas2 = page2.getCanvas();
                    canvas = canvas2;
                    dataStartY  = topY + 190;
                    reportHeight = 0; // reset back to start position
                }
                else{
                    topY = topY + (float) reportHeight;
                    dataStartY = topY + 190;
                }

                drawLogoForSampling();
                drawTitleForSampleReport(stEndYVEF + heightOfFrame*5 - 5 );

                // Draws the grid for the remaining tanks, one row lower than on page one.
                drawLinesForRHM(dataStartY + heightOfFrame, intNoTanks - h);

                currentFontSize = 9;
                paint.setTextSize(currentFontSize);

                drawHeaderForRHM(dataStartY + heightOfFrame);

                // In PDF mode this gives 780 again on the fresh page. In image mode it gives 1640,
                // which is 780 into the second 860-high page.
                drawSignatureFooter(reportHeight + 780);

                currentFontSize = 10;
                paint.setTextSize(currentFontSize);

                // With PDF topY 30, dataStartY is 220 and the first row's baseline is 242.
                startY = dataStartY + heightOfFrame*2;
                startY = startY - 8;

                // now print second page for anything remaining
                for(int m = h; m < intNoTanks; m++) {

                    // Continues from the tank that did not fit. The limit here moves with topY, so
                    // on a PDF second page rows starting at 242 run until 700, which allows up to
                    // 31 rows.
                    String[] row2 = new String[numberOfEntriesRHM];
                    for (int n = 0; n < numberOfEntriesRHM; n++) row2[n] = reportValues.get(n + numberOfEntriesRHM*m);

                    currentFontSize = 10;
                    paint.setTextSize(currentFontSize);

                    float FooterAlmostAtTop = topY + 700;
                    bott = FooterAlmostAtTop - heightOfFrame*2;

                    // When rows still do not fit, the loop stops. Because of the guard in
                    // drawAPIMPMSCh7Comment, this call draws nothing at such a low position.
                    if(startY >= bott) {
                        firstPageIsClosed = true;
                        drawAPIMPMSCh7Comment(MsgAPI7, leftX + 8, startY + 5 + reportHeight, 600);
                        break;
                    }

                    // A tank with an empty label gets no row and does not advance startY.
                    if (!row2[0].equals("")) {
                        // Tank ID
                        float x = leftX + 5;
                        // Same column layout as the first-page rows below.
                        drawText(row2[0], x, startY, false);
                        x += stTank;
                        drawText(row2[1], x, startY, false);
                        x += stUlls;
                        drawText(row2[2], x, startY, false);
                        x += stUlls;
                        drawText(row2[3], x, startY, false);
                        x += stUlls;
                        drawText(row2[4], x, startY, false);
                        x += stUlls + stG1;
                        drawText(row2[5], x, startY, false);
                        x += stUlls;
                        drawText(row2[12], x, startY, false);
                        x += stUlls;
                        drawText(row2[6], x, startY, false);
                        x += stUlls;
                        drawText(row2[13], x, startY, false);
                        x += stUlls;
                        drawText(row2[7], x, startY, false);
                        x += stUlls;
                        drawText(row2[14], x, startY, false);
                        x += stUlls;
                        drawText(row2[8], x, startY, false);
                        x += stUlls + stG1;
                        drawText(row2[9], x, startY, false);
                        x += stRHs;
                        drawText(row2[10], x, startY, false);
                        x += stRHs;
                        drawText(row2[11], x, startY, false);
                        startY += heightOfFrame;
                    }
                }

                // pageBreak records that the table continued past page one. The outer loop ends
                // here because the inner loop has already handled every remaining tank.
                pageBreak = 1;
                break;
            } else if (!row[0].equals("")) {
                // Tank ID
                float x = leftX + 5;
                // The label is at x 25, and the three ullages and their average follow 40 apart
                // from 65. After a 5 gap, each temperature is followed by its level (indexes 5/12,
                // 6/13, 7/14), with the average temperature at 470. The official, measured and
                // difference reference heights follow at 515, 560 and 605, matching
                // drawHeaderForRHM's labels.
                drawText(row[0], x, startY, false);
                x += stTank;
                drawText(row[1], x, startY, false);
                x += stUlls;
                drawText(row[2], x, startY, false);
                x += stUlls;
                drawText(row[3], x, startY, false);
                x += stUlls;
                drawText(row[4], x, startY, false);
                x += stUlls + stG1;
                drawText(row[5], x, startY, false);
                x += stUlls;
                drawText(row[12], x, startY, false);
                x += stUlls;
                drawText(row[6], x, startY, false);
                x += stUlls;
                drawText(row[13], x, startY, false);
                x += stUlls;
                drawText(row[7], x, startY, false);
                x += stUlls;
                drawText(row[14], x, startY, false);
                x += stUlls;
                drawText(row[8], x, startY, false);
                x += stUlls + stG1;
                drawText(row[9], x, startY, false);
                x += stRHs;
                drawText(row[10], x, startY, false);
                x += stRHs;
                drawText(row[11], x, startY, false);
                startY += heightOfFrame;
            }
        }

        // After a break the notes go 5 below the last row; reportHeight is 0 in PDF mode. Too low
        // a start draws nothing, and the check below then moves the notes to a third page. Without
        // a break, the closing notes are drawn once the loop ends, 15 below the grid bottom kept
        // by drawLinesForRHM. firstPageIsClosed is set only by a PDF break or by the second-page
        // overflow, so that closing call also runs after an image-mode break.
        if(pageBreak != 0) {
            currentFontSize = 10;
            paint.setTextSize(currentFontSize);

            // draw comment
            drawAPIMPMSCh7Comment(MsgAPI7, leftX + 8, startY + 5 + reportHeight, 600);

            float pageTopY = topY;
            // The third page holds only the header box, the notes and the footer.
            if(startY >= pageTopY + 700 - heightOfFrame*2) {
                if(!drawingImage) {
                    document.finishPage(page2); // complete second page, continue on a third
                    secondPageIsClosed = true;

                    page3 = document.startPage(pageInfo);
                    canvas = page3.getCanvas();
                    dataStartY  = topY + 190;
                    reportHeight = 0; // reset back to start position
                }
                else{
                    // In image mode, topY moves down by another page height from where the second
                    // page began.
                    topY = pageTopY + reportHeight;
                    dataStartY = topY + 190;
                }

                drawLogoForSampling();

                // draw comment
                drawAPIMPMSCh7Comment(MsgAPI7, leftX + 8, dataStartY, 600);

                drawSignatureFooter((int) topY + 780);
                // page3 is finished here because CreatePdf only finishes page and page2.
                if(!drawingImage) document.finishPage(page3);

                return 0;
            }

            currentFontSize = 10;
            paint.setTextSize(currentFontSize);
        }

        // Write comment below the table when everything fitted on the first page
        if(!firstPageIsClosed) drawAPIMPMSCh7Comment(MsgAPI7, leftX + 8, lowestYForAPIMPMS7 + 15, 600);

        return 0;
    }

    /**
     * Draws the title at size 14 and leaves the font at 10 for whatever follows.
     */
    private void drawTitleForSampleReport(float pgheight)
    {
        currentFontSize = 14;
        paint.setTextSize(currentFontSize);

        drawText("Reference Height and ullages Raw Record ", leftX, pgheight, false);
        currentFontSize = 10;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Writes the two header rows 23 and 8 units above startY. The first row has the group titles
     * for ullages, temperatures and reference heights; the second has per-column labels at the x
     * positions the data rows use. The font size in effect on entry is restored at the end.
     */
    private void drawHeaderForRHM(float startY)
    {
        int oldFontSize = currentFontSize;
        float ypos = startY;
        float xval = leftX;

        ypos -= 2*heightOfFrame;
        ypos += 7;

        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        String ullUnit;

        // The unit captions follow the display choice UseMetric rather than the stored units,
        // because extractReportValues has already converted the values.
        if(!UseMetric) ullUnit = "Ullage(Feet, inches)";
        else ullUnit = "Ullage(Mtrs)";

        drawText("Tank", xval + 5, ypos, false) ;
        xval += stTank;

        drawText(ullUnit, xval + 50 , ypos, false);

        String tempUnit;

        if(UseMetric) tempUnit = "Temperature(C)";
        else tempUnit = "Temperature(F)";

        // Starting from 60, this reaches 265, so the temperature title starts at 315. The next
        // step reaches 510 for the reference-height title.
        xval += stUllage + stG1 + stUlls;

        drawText(tempUnit, xval + 50, ypos, false);

        String RHUnit;

        if(!UseMetric) RHUnit = "Feet, inches";
                else RHUnit = "Mtr";

        xval += stTemperature + stG1 + stUlls*2;
        drawText("Reference Heights(" + RHUnit + ")", xval, ypos, false) ;

                // 2nd row

        xval = leftX; // reset x-axis
        // Second-row labels fall at 65, 105, 145 and 185, then from 230 to 470 for the temperature
        // and level pairs, and at 515, 560 and 605 for the reference heights.
        xval += stTank;

        xval += 5;
        drawText("1st", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("2nd", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("3rd", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("Avg", xval, ypos + heightOfFrame, false);

        xval += stG1 + stUlls;
        drawText("1st", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("level", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("2nd", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("level", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("3rd", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("level", xval, ypos + heightOfFrame, false);

        xval += stUlls;
        drawText("Avg", xval, ypos + heightOfFrame, false);

        xval += stUlls + stG1;
        drawText("Official", xval, ypos + heightOfFrame, false);

        xval += stRHs;
        drawText("Meas'd", xval, ypos + heightOfFrame, false);

        xval += stRHs;
        drawText("diff", xval, ypos  + heightOfFrame, false);

        currentFontSize = oldFontSize;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Draws text word by word, wrapping back to leftX one row lower whenever a word would pass
     * MaxwidthAllowed, and returns the number of lines used, at least 1. MaxwidthAllowed is an
     * absolute x limit, not a width measured from xval.
     */
    private float drawLongText( String strData, float xval, float yval, float MaxwidthAllowed){

        // 0 selects 610, as in the footer's disclaimer call.
        if (MaxwidthAllowed == 0) MaxwidthAllowed = 610;
        float heightMultiplier = 1;

        // PDF mode measures with measureText, uses a 1-unit margin and draws through drawText.
        // Image mode checks the whole string with getTextBounds, uses a 5-unit margin and draws
        // straight to the canvas.
        if(!drawingImage)
        {
            if((xval + paint.measureText(strData)) > MaxwidthAllowed){

                try {
                    String[] parts = strData.split(" ");
                    for (String part : parts) {
                        String s = part;
                        // For example, with the limit at 600 and text starting at x 28, once the
                        // running x plus the next word passes 599 that word starts a new row at x
                        // 20 and the line count rises.
                        if((xval + paint.measureText(s)) > MaxwidthAllowed - 1){
                            xval = leftX; //reset
                            yval += heightOfFrame;
                            heightMultiplier++;
                        }

                        s += " ";
                        drawText(s, xval, yval, false);
                        xval += paint.measureText(s);

                        // A word that ends past the limit also forces a new row, so the returned
                        // count can include an empty trailing row.
                        if(xval > MaxwidthAllowed - 1){
                            xval = leftX; //reset
                            yval += heightOfFrame;
                            heightMultiplier++;
                        }
                    }
                }catch(Exception e){}
            }else drawText(strData, xval, yval, false);
        }else{

            Rect bounds = new Rect();

            paint.getTextBounds(strData, 0, strData.length(), bounds);
            int width = bounds.width();

            if((xval + width) > MaxwidthAllowed - 5){

                String[] parts = strData.split(" ");
                for (String part : parts)
                {
                    String s = part;
                    if((xval + paint.measureText(s)) > MaxwidthAllowed - 5){
                        xval = leftX; //reset
                        yval += heightOfFrame;
                        heightMultiplier++;
                    }

                    s += " ";
                    canvas.drawText(s, xval, yval, paint);
                    xval += paint.measureText(s);

                    if(xval > MaxwidthAllowed - 5){
                        xval = leftX; //reset
                        yval += heightOfFrame;
                        heightMultiplier++;
                    }
                }
            } else canvas.drawText(strData, xval, yval, paint);
        }
        return heightMultiplier;
    }

    /**
     * Draws one string at (xval, yval). With rightPosition true the text is right-aligned on xval,
     * and alignment returns to left afterwards. Left-aligned text running past reportWidth - 2 is
     * split so that its last four words drop one row lower; strings of four words or fewer are
     * drawn unchanged.
     */
    private void drawText( String strData, float xval, float yval, boolean rightPosition) {
        if(!drawingImage) {
                if (rightPosition) paint.setTextAlign(Paint.Align.RIGHT);
                // In PDF mode reportWidth still holds 792, so splitting happens only past x 790.
                // In image mode the limit is 710.
                if (((xval + paint.measureText(strData) > reportWidth - 2)) && (rightPosition == false)) {
                    try {
                        String line1 = "", line2 = "";
                        String[] parts = strData.split(" ");

                        // For example, a six-word string puts its first two words on the first row
                        // and the last four on the next.
                        if (parts.length > 4) {
                            for (int k = 0; k < parts.length - 4; k++) {
                                line1 += parts[k] + " ";
                            }

                            for (int k = parts.length - 4; k < parts.length; k++) {
                                line2 += parts[k] + " ";
                            }

                            canvas.drawText(line1, xval, yval, paint);
                            canvas.drawText(line2, xval, yval + heightOfFrame, paint);

                        } else {
                            canvas.drawText(strData, xval, yval, paint);
                        }
                    } catch (Exception e) {
                        // The fallback keeps about 62 units' worth of characters, scaling the
                        // count by the measured width. A 20-character string measuring 124 units
                        // keeps 62*20/124 = 10 characters; text of 62 units or less is not drawn.
                        float widthIns = paint.measureText(strData);
                        if (widthIns > 62) {
                            widthIns = (62 * strData.length()) / widthIns;
                            String vals = strData.substring(0, (int) widthIns);
                            canvas.drawText(vals, xval, yval, paint);
                        }
                    }
                } else canvas.drawText(strData, xval, yval, paint);

                if (rightPosition) paint.setTextAlign(Paint.Align.LEFT);
        }
        else{
            Rect bounds = new Rect();

            paint.getTextBounds(strData, 0, strData.length(), bounds);
            int width = bounds.width();
            if (rightPosition) paint.setTextAlign(Paint.Align.RIGHT);

            if (((xval + width > reportWidth - 2)) && (rightPosition == false)) {
                String line1 = "", line2 = "";
                String[] parts = strData.split(" ");

                if (parts.length > 4){
                        for (int k = 0; k < parts.length - 4; k++) {
                            line1 += parts[k] + " ";
                        }

                        for (int k = parts.length - 4; k < parts.length; k++) {
                            line2 += parts[k] + " ";
                        }

                        canvas.drawText(line1, xval, yval, paint);
                        canvas.drawText(line2, xval, yval + heightOfFrame, paint);
                }
                else {
                    canvas.drawText(strData, xval, yval, paint);
                }
            } else canvas.drawText(strData, xval, yval, paint);

            if (rightPosition) paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Draws on whichever canvas is current, so lines follow the page swaps made in drawPage.
     */
    private void drawLineFromPoint(float xStart, float yStart, float xEnd, float yEnd){
        canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
    }

    /**
     * Draws the top header: an optional 144 by 144 rounded logo at the page's top-left corner and
     * a three-row, two-column text grid (company and ship, surveyor and cargo, date and port),
     * then the box around it. It also loads txtCompany, txtSurveyor and txtMaster, which
     * drawSignatureFooter needs.
     */
    private void drawLogoForSampling()
    {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        String logo = prfs.getString("logoview", "");

        txtCompany = prfs.getString("companyhdr","");
        txtSurveyor = prfs.getString("surveyorname","");
        txtMaster = prfs.getString("mastername","");

        // An empty path, or a file that cannot be decoded, leaves the logo area blank.
        if (!logo.equals(""))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // logo chosen
            Bitmap bitmap = BitmapFactory.decodeFile(logo,options);

            if (bitmap != null) {
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
                Bitmap bitMap3 = getRoundedCornerBitmap(bitmap2);

                // Placed relative to topY, so in image mode the logo repeats at the top of each
                // stacked page.
                Rect dest = new Rect((int)leftX, (int)topY, (int)(leftX + bitMap3.getWidth()),(int)(topY + bitMap3.getHeight()));
                canvas.drawBitmap(bitMap3, null, dest, null);
            }
        }
            String txtVal = txtCompany;
            String disVal = "Surveyor: " + txtSurveyor;
            String portVal = "Port: ".concat(portNameVEF);
            String dateVal = "Date: " + dateVEF;
            String rightColumnText = shipNameVEF;

            // The left text column starts at x 170 and the right one at 340. Rows are 25 apart,
            // starting at topY + 25.
            int y = (int)(topY + 25);
            int x = (int)(leftX + 130.0f);

            drawText(txtVal,x + leftX, y, false);
            x += 170;
            drawText(rightColumnText, leftX + x, y, false);

            y += heightOfFrame + 10;
            x -= 170;
            drawText(disVal, x + leftX, y, false);
            x += 170;
            rightColumnText = "Cargo: " + strCargo;
            drawText(rightColumnText, leftX + x, y, false);

            y += heightOfFrame + 10;
            x -= 170;
            drawText(dateVal, x + leftX, y, false);

            x += 170;
            rightColumnText = portVal;
            drawText(rightColumnText, x + leftX, y , false);
            drawBoxForLogo();
    }

    private void drawBoxForLogo(){

        // draw line around the logo boxes, top down

        float startXpoint = leftX + 147;
        int k = 0;
        float startY = 0;

        for(k = 0; k < 4; k++)
        {
            startY =  topY + k*(heightOfFrame + 10) + 5;
            drawLineFromPoint(startXpoint, startY, stEndPointSample, startY);
        }

        // bottom of the box is the last horizontal line
        startY =  topY + (k - 1)*(heightOfFrame + 10) + 5;
        // After the loop k is 4, so startY is topY + 80, the fourth line, and the verticals run
        // down to it.
        drawLineFromPoint(startXpoint, topY + 5, startXpoint, startY);
        startXpoint = startXpoint + 168;
        drawLineFromPoint(startXpoint, topY + 5, startXpoint, startY);
        startXpoint = stEndPointSample;
        drawLineFromPoint(startXpoint, topY + 5, startXpoint, startY);

        stEndYVEF = startY + heightOfFrame;
    }

    /**
     * Draws the master and company signature blocks side by side at FooterStartY, then the
     * disclaimer wrapped below them, and leaves the font at 12. txtCompany must already be loaded
     * by drawLogoForSampling, since a null value fails at length().
     */
    private void drawSignatureFooter(int FooterStartY)
    {
        String strLine = txtCompany;
        // An empty company name prints "Company" as the heading.
        if (strLine.length() == 0) strLine = "Company";

        float xval = leftX;
        float yval = (float) FooterStartY;

        // Company / surveyor section

        int colstart = 350;

        drawText(strLine, xval + colstart, yval, false);
        drawText("Name      :..............................", xval + colstart, yval + (float) ((heightOfFrame * 1.5)), false);

        strLine = txtSurveyor;
        // Names are drawn 60 right of the label and 1.3 rows down, just above the dotted lines at
        // 1.5 rows.
        drawText(strLine,  xval + colstart + 60, yval + (float) (heightOfFrame * 1.3), false);

        drawText("Signature :..............................", xval + colstart, yval+heightOfFrame*3, false);

        // Master section
        strLine = "Master / Chief Officer";
        drawText(strLine, xval, yval, false);

        strLine = "Name      :..............................";
        drawText(strLine, xval, yval + (float) (heightOfFrame * 1.5), false);

        strLine = txtMaster;
        drawText(strLine, xval + 60, yval + (float) (heightOfFrame * 1.3), false);

        strLine = "Signature :..............................";
        drawText(strLine, xval, yval + heightOfFrame*3, false);

        // use box for disclaimer text
        yval = yval + (float) (heightOfFrame*4.5);
        // The disclaimer starts 4.5 rows (67.5 units) below the footer top and wraps at the
        // default limit.
        strLine = strDisclaimer;

        // Width 0 selects the default maximum width
        drawLongText(strLine, xval, yval, 0);

        currentFontSize = 12;
        paint.setTextSize(12);
    }

    /**
     * Returns a copy of the bitmap with corners rounded to a radius of 20 and left transparent
     * outside them. An opaque rounded rectangle is drawn first as a mask, then the bitmap is drawn
     * with SRC_IN, so only pixels inside the mask survive. The mask colour is replaced by the
     * image; only its full alpha matters.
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

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws the table grid for tankNo rows under a two-row header. It has three separate blocks:
     * ullages with the tank column, temperatures with levels, and reference heights, with 5-unit
     * gaps between them. It records the grid bottom in lowestY and lowestYForAPIMPMS7.
     */
    private void drawLinesForRHM (float StartY, int tankNo)
    {
        int h = 0;
        float stX = leftX - 2;
        // At most 28 data rows per page, the same number that fits before drawPage breaks on page
        // one.
        if (tankNo > 28) tankNo = 28;

        // Horizontal lines run at StartY + 15h - 34 for h = 0 to tankNo + 2: h 0 is the header
        // top, h 2 the header bottom and the rest are row boundaries. At h 1 the tank column is
        // left open so "Tank" spans both header rows.
        for(h = 0; h < tankNo + 3; h++)
        {
            if (h != 1) drawLineFromPoint(stX,StartY + h*heightOfFrame - heightOfFrame*2 - 4, stX + stTank + stUlls*4, StartY + h*heightOfFrame - heightOfFrame*2 - 4);
            if (h == 1) drawLineFromPoint(stX + stTank,StartY + h*heightOfFrame - heightOfFrame*2 - 4, stX + stTank + stUlls*4, StartY + h*heightOfFrame - heightOfFrame*2 - 4);
            // With leftX 20, the temperature block runs from 223 to 503 and the reference-height
            // block from 508 to 643.
            drawLineFromPoint(stX + stTank + + stUlls*4 + stG1, StartY + h*heightOfFrame - heightOfFrame*2 - 4, stX + stTank + + stUlls*4 + stG1 +stUlls*7, StartY + h*heightOfFrame - heightOfFrame*2 - 4);
           drawLineFromPoint(stX + stTank + + stUlls*4 + stG1 + stUlls*7 + stG1, StartY + h*heightOfFrame - heightOfFrame*2 - 4, stX + stTank + + stUlls*4 + stG1 + stUlls*7 + stG1 + stRHs*3, StartY + h*heightOfFrame - heightOfFrame*2 - 4);
        }

        // left and right borders
        lowestY = StartY + tankNo*heightOfFrame - 4;
        // Equals the last horizontal line. For StartY 245 and 10 tanks it is 245 + 150 - 4 = 391.
        lowestYForAPIMPMS7 = lowestY;

        // Block borders start at the header top. Sub-column dividers start one row lower so they
        // do not cross the group titles.
        drawLineFromPoint(stX,  StartY - 2*heightOfFrame - 4 , stX, lowestY);
        drawLineFromPoint(stX + stTank,  StartY - 2*heightOfFrame - 4, stX + stTank, lowestY);

        drawLineFromPoint(stX + stTank + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls + stUlls + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls + stUlls + stUlls + stUlls,  StartY - 2*heightOfFrame - 4, stX + stTank + stUlls + stUlls + stUlls + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls + stUlls + stUlls + stUlls +stG1,  StartY - 2*heightOfFrame - 4, stX + stTank + stUlls + stUlls + stUlls + stUlls + stG1, lowestY);

        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls +stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls + stUlls , lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls + stUlls + stUlls,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls + stUlls + stUlls + stUlls + stUlls, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 6,  StartY - 2*heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls * 6, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 7,  StartY - 2*heightOfFrame - 4, stX + stTank + stUlls * 4 + stG1 + stUlls * 7, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1,  StartY - 2*heightOfFrame - 4, stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1, lowestY);

        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs, StartY - 2 * heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs + stRHs, StartY - 2 * heightOfFrame - 4 + heightOfFrame, stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs + stRHs, lowestY);
        drawLineFromPoint(stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs + stRHs + stRHs, StartY - 2 * heightOfFrame - 4, stX + stTank + stUlls * 4 + stG1 + stUlls * 7 + stG1 + stRHs + stRHs + stRHs, lowestY);

    }
}
