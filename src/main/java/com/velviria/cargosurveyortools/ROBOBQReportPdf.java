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
 * Activity that reads an OBQ or ROB report from Ships.db, draws it as a Pdf or, when the API level
 * or the ExportFormat preference rule that out, as a jpg, opens it in a viewer and then offers
 * mail and csv export.
 */
public class ROBOBQReportPdf extends Activity {


    String dbName = "Ships.db";
    String PDFFileNameROBOBQReportPdf = "";
    private ArrayList<String> DataROBOBQ2 = new ArrayList<>();
    private ArrayList<String> reportValues = new ArrayList<>();
    private ArrayList<String> reportValuesX = new ArrayList<>();// used for exporting data to csv
    private ArrayList<String> DataROBOBQ = new ArrayList<>();
    String pathName, pdfFileName;
    File TxferRptfile;
    File imageFile;
    OutputStream os;
   Canvas canvas, canvas2, canvas3;
    Paint paint ;
    boolean drawingImage = false;
    SQLiteDatabase database;
    ProgressDialog progressBar;
    boolean ReportCreationCompleted = false;
    private boolean firstPageIsClosed = false;
    private  int currentFontSize = 12;
    Bitmap newBitmap;
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page, page2, page3;
    private float leftX = 20;       // left end of ruled lines
    private float topY = 30;       // top of drawing

    int reportWidth = 792;
    int reportHeight = 612;



    private static float stEndYROBOBQ2;
    private static float stEndPointRO;
    private float dataStartY;
    private float lowestY;
    float stTankRO = 40, stDipRO = 60, stRemarks = 300;
    private String strShip, strPort, strCargo, strDateRO, strnumberOfTanks, strOBQorROB, strLinesDrainedYNo,
            strDraftF, strDraftA, strListRO, strTankName, strNonLiquid, strLiquidTable, strLiquidWedge,
            strRemarks, strTankDip, strFwDip, strDistUnit, strVolUnit, strTankDrainedTo, strReasonNotDrained,
            strFwVol, strDisclaimer;
    private String strNLTotal = "0", strLiquidTotal = "0", strGrandTotal = "0", strFWTotal = "0";
    private float heightOfFrame;
    static Form35Class form35Instance;
    private static boolean UseMetric = true, UseTables1980 = true;
    // ensure we know which export format the user prefers. We will fall back to jpg export if the API
    // is too low and the user requested the Pdf format
    String PreferredExportFormat;
    // Formatting strings for the corresponding quantities
    String VCFPrecision, GSVPrecision, MTonsPrecision, LTonsPrecision, BblsPrecision;
    private String mtrsOrFeetRO = "Mtr";
    private String M3OrBblsRO = "M3";
    double nonLiquidTotal = 0, liquidTableTotal = 0, liquidWedgeTotal = 0, liquidTotal, freewaterTotal = 0, grandTotal;
    private String txtCompany, txtSurveyor, txtMaster, txtDisclaimer;
    static boolean UseTable56 = false;

    // set up email data
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();

    // and flag to follow us returning from the email operation
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;
    int APIVersion = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            PDFFileNameROBOBQReportPdf = bundle.getString("tableName");
        }
        // Display the progress of report production
       setTitle("Preparing report");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = sharedPrefs.getString("ExportFormat","Pdf");
        //Initialise values in DataROBOBQ2 array with empty strings so they can be set later if ready
        DataROBOBQ2.clear();
        // The 24 entries match the fields 0 to 23 that extractReportValues reads by index.
        for (int i = 0; i < 24; i++) {
            DataROBOBQ2.add("");
        }

        // get mail addresses.
        // Take up to four, the first two to be sent to TO address in completion of report, others to be CC
        String mailTo1 = sharedPrefs.getString("mail1","");
        String mailTo2 = sharedPrefs.getString("mail2","");
        String mailCC1 = sharedPrefs.getString("mail3","");
        String mailCC2 = sharedPrefs.getString("mail4","");

        // Both lists always hold exactly two entries, which are empty strings when no address is
        // set in the preferences.
        listMailAddressTO.add(mailTo1);
        listMailAddressTO.add(mailTo2);
        listMailAddressCC.add(mailCC1);
        listMailAddressCC.add(mailCC2);
        txtDisclaimer = sharedPrefs.getString("disclaimer","");
        // use certain user defaults
        getUserDefaults();
        // set the portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");
        // APIVersion is only used as a flag: 44 marks devices that can produce a Pdf; older
        // devices always get the jpg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            APIVersion = 44;  // Pdf output needs API level 19 (KITKAT) or higher

        // open database
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        // process the report.
        new CreateReportTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (database != null)
            database.close();
        super.onDestroy();
    }

    // Task to create report in the background
    private class CreateReportTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            // Show progress spinner
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // collect the report data
            PrepareReportData();
            // hold for completion
            while (!ReportCreationCompleted);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            //Dismiss progress spinner
            progressBar.dismiss();
            // The Pdf is drawn only when the API level allows it and the preference is "Pdf";
            // otherwise the report becomes a jpg. drawingImage tells every drawing method which
            // path it is on.
            if(APIVersion >= 44 && PreferredExportFormat.equals("Pdf")){
                drawingImage = false;
                CreatePdf();
            }
            else{
                drawingImage = true;
                CreateImageFile();
            }
        }
    }

    // get userdefaults
    private void getUserDefaults() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        VCFPrecision = sharedPrefs.getString("vcfPrecision", "4");
        GSVPrecision = sharedPrefs.getString("gsvPrecision", "3");
        MTonsPrecision = sharedPrefs.getString("mtonsPrecision", "3");
        LTonsPrecision = sharedPrefs.getString("ltonsPrecision", "2");
        BblsPrecision = sharedPrefs.getString("bblsPrecision", "0");
        // These flags are stored as strings; only "1" turns one on.
        UseTable56 = sharedPrefs.getString("useTable56", "0").equals("1");
        UseTables1980 = sharedPrefs.getString("useTables1980", "0").equals("1");
        // This is a global entity
        UseMetric = sharedPrefs.getString("useMetricSystem", "1").equals("1");
        // Depending on which system of units we used, get the strings for them
        if (!UseMetric) {
            mtrsOrFeetRO = "ft,ins";  // set other measurements to be of same reporting style
            M3OrBblsRO = "Bbls";
        }//if (!useMetric)
        else {
            mtrsOrFeetRO = "Mtrs";
            M3OrBblsRO = "M3";
        }
      
    }

    // Prepare data for output to report
    private void PrepareReportData() {
        reportValues = extractReportValues();
    }

    // Create and image file
    private void CreateImageFile() {

        // We may need to up the size of the allocated page (default Paper size) because
        // of the amount of records in the reportValues
        reportHeight = 860;
        reportWidth = 712;
        //keep topY
        float savedTopY = topY;
        int PageMultiplier = 1; // 1 implies no increase in size of jpg image size
        // Fewer than 12 tanks keep one 860-pixel section, 12 to 28 tanks double the bitmap height
        // and 29 or more triple it; 20 tanks give a 712 x 1720 bitmap. Field 22 must parse as an
        // integer here.
        if (Integer.parseInt(strnumberOfTanks) >= 12) {
            if (Integer.parseInt(strnumberOfTanks) >= 12 && Integer.parseInt(strnumberOfTanks) < 29)
                PageMultiplier = 2;
            else if (Integer.parseInt(strnumberOfTanks) >= 29)
                PageMultiplier = 3;
        }
        
        pdfFileName = "OBQROBRpt -" + PDFFileNameROBOBQReportPdf + ".jpg";
        try {
            // create bitmap screen capture
            // ARGB_8888 takes four bytes a pixel, so a tripled image needs 712 * 2580 * 4 bytes,
            // about 7.3 MB.
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * PageMultiplier, Bitmap.Config.ARGB_8888);
            // A new bitmap starts transparent; painting it white gives the jpg a white page behind
            // the black text.
            newBitmap.eraseColor(Color.WHITE);

            // assign the canvas to the Bitmap pointer
            canvas = new Canvas(newBitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);
            drawPage();
            SaveImage();
            // restore orignal page size
            if (topY > savedTopY) {
                topY = savedTopY;
            }
        }  catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
            // restore orignal page size
            if (topY > savedTopY) {
                topY = savedTopY;
            }
        }
    }

     // Save image to memory
    private void SaveImage() {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        // mkdirs does nothing when the folder already exists.
        myDir.mkdirs();

        // ask before overwriting an existing file
        imageFile = new File(myDir, pdfFileName);
        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality setting.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                Toast.makeText(this, "Jpg saved in " + myDir + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
                if (imageFile.exists()) {
                    Intent viewIntent;
                    Uri path;
                    //let us use the intent to display the file
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        path = Uri.fromFile(imageFile);
                        viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(path, "image/jpeg");
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else { // from Nougat (API 24)
                        path = FileProvider.getUriForFile(ROBOBQReportPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                        viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(path, "image/jpeg");
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // there may be no image viewer app installed
                    try {
                        // Returning from the viewer with PdfRequestCode makes onActivityResult
                        // offer to send the report by mail.
                        startActivityForResult(viewIntent, PdfRequestCode);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ROBOBQReportPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Create a Pdf
    private void CreatePdf() {
        // set the Pdf file name
        pdfFileName = "OBQROBRpt -" + PDFFileNameROBOBQReportPdf + ".pdf";
        // Use a pdf document
        PrintAttributes attr = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // Pages use the 712 x 860 size given in PageInfo below.
        document = new PrintedPdfDocument(this, attr);

        // Create a new page
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
        // Start a new page from default document and draw content
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        // Footers are drawn at reportHeight + 730; zero keeps the footer of every Pdf page at 730,
        // while the image path keeps 860 to move footers down the bitmap.
        reportHeight = 0;  // used to offset start of page for second jpg page draw
        drawPage();  // To draw everything on the canvas
        // Finish page and document
        if (!firstPageIsClosed)
            document.finishPage(page);
        // inform the user if the default setting is different
        if (UseMetric && strDistUnit.equals("Ft")) {
            Toast.makeText(this, "Default setting is Metric, report format is Imperial, " +
                    "Pdf will be printed using Metric units.", Toast.LENGTH_LONG).show();
        } //if (useMetric && strDistUnit.equals("Ft"))
        else if (!UseMetric && strDistUnit.equals("Mtr")) {
            Toast.makeText(this, "Default setting is Imperial, report format is Metric, " +
                    "Pdf will be printed using Imperial units.", Toast.LENGTH_LONG).show();
        } //else if (!useMetric && strDistUnit.equals("Mtr"))
        // attempt to save in a file
        try {
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);
            // if the file does not exist, open output stream to write
            if (!TxferRptfile.exists()) {
                os = new FileOutputStream(TxferRptfile);
                document.writeTo(os);
                // The document is closed right after writing, so it is written only once.
                document.close();
                os.close();
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                if(TxferRptfile.exists()) {
                    Uri path;
                    Intent pdfIntent;
                    //let us use the intent to display the file
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        path = Uri.fromFile(TxferRptfile);
                        pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(path, "application/pdf");
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else{ // from Nougat (API 24)
                        path = FileProvider.getUriForFile(ROBOBQReportPdf.this,
                                "com.velviria.cargosurveyortools.provider",
                                TxferRptfile);
                        pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(path, "application/pdf");
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // there may be no pdf viewer app installed
                    try{
                        startActivityForResult(pdfIntent, PdfRequestCode);
                    }
                    catch (ActivityNotFoundException ex){
                        Toast.makeText(ROBOBQReportPdf.this, "No Application Available to View PDF",
                                Toast.LENGTH_SHORT).show();
                    }
                } // if (TxferRptfile.exists())
            }//if file does not exist
            else{
                // ask the user whether to overwrite the existing file
                ConfirmOverwriteDialog();
            }//else file exists
        } //try
        catch (Exception e) {
                try {
                    if (os != null)
                        os.close();
                } catch (IOException ignored) {
                }
                document.close();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }//catch saving report in Pdf file
    }

    // Extract report values
    private ArrayList<String> extractReportValues() {
        int numOfTanks;
        // read the report header from the first record
        DataROBOBQ2 = ShipDataInterface.returnROBOBQData(this, database, PDFFileNameROBOBQReportPdf, 1);  // record index starts at 1

        strShip = DataROBOBQ2.get(0);
        strPort = DataROBOBQ2.get(1);
        strCargo = DataROBOBQ2.get(2);
        strDateRO = DataROBOBQ2.get(3);

        strOBQorROB = DataROBOBQ2.get(6);
        strDraftF = DataROBOBQ2.get(7);
        strDraftA = DataROBOBQ2.get(8);
        strListRO = DataROBOBQ2.get(9);
        // An empty list is printed as "0".
        if (strListRO.equals(""))
            strListRO = "0";
        strLinesDrainedYNo = DataROBOBQ2.get(10);
        strTankDrainedTo = DataROBOBQ2.get(11);
        strReasonNotDrained = DataROBOBQ2.get(12);
        strDistUnit = DataROBOBQ2.get(13);
        strVolUnit = DataROBOBQ2.get(14);
        strnumberOfTanks = DataROBOBQ2.get(22);
        strDisclaimer = DataROBOBQ2.get(23);
        // Field 22 must be a plain integer; it sets how many records are read below.
        numOfTanks = Integer.parseInt(strnumberOfTanks);
        // Make sure values being added are consitent with define units (Metric vs Imperial)
        for(int i = 0; i < numOfTanks; i++ ) {
            // Each record is reread into DataROBOBQ2, but the unit tests use strDistUnit and
            // strVolUnit from record 1, so all tanks are treated as stored in the header's units.
            DataROBOBQ2 = ShipDataInterface.returnROBOBQData(this, database, PDFFileNameROBOBQReportPdf, (i + 1));  // record index starts at 1 in datatbase
            if (UseMetric) {
                // change any Imperial strings to metric
                if (strDistUnit.equals("Ft")) {
                    // Innage and free water innage (19 and 20) are converted when distances are
                    // stored in feet; the quantities 15 to 17 and 21 are handled separately below.
                    DataROBOBQ2.set(13, "Mtr");
                    DataROBOBQ2.set(19, QuantityCalculations.changeFeetToMtrs(DataROBOBQ2.get(19)));
                    DataROBOBQ2.set(20, QuantityCalculations.changeFeetToMtrs(DataROBOBQ2.get(20)));
                }
                if (strVolUnit.equals("Bbls")) {
                    DataROBOBQ2.set(14, "M3");
                    DataROBOBQ2.set(15, QuantityCalculations.changeBblsToM3(DataROBOBQ2.get(15)));
                    DataROBOBQ2.set(16, QuantityCalculations.changeBblsToM3(DataROBOBQ2.get(16)));
                    DataROBOBQ2.set(17, QuantityCalculations.changeBblsToM3(DataROBOBQ2.get(17)));
                    DataROBOBQ2.set(21, QuantityCalculations.changeBblsToM3(DataROBOBQ2.get(21)));
                } else {
                    // Values already in the preferred unit are only reformatted: with precision
                    // "3", "%,.3f" turns 1234.5 into "1,234.500", with comma grouping and a dot
                    // as decimal separator. Empty fields stay empty.
                    for (int dex = 15; dex < 18; dex++) {
                        if (!DataROBOBQ2.get(dex).equals("")) {
                            double dblValue = Double.valueOf(DataROBOBQ2.get(dex));
                            DataROBOBQ2.set(dex, String.format(Locale.US, "%,." + GSVPrecision + "f", (dblValue)));
                        }
                    }
                    if (!DataROBOBQ2.get(21).equals("")) {
                        double dblValue = Double.valueOf(DataROBOBQ2.get(21));
                        DataROBOBQ2.set(21, String.format(Locale.US, "%,." + GSVPrecision + "f", (dblValue)));
                    }
                }
            } else {
                if (strDistUnit.equals("Mtr")) {
                    DataROBOBQ2.set(13, "Ft");
                    DataROBOBQ2.set(19, QuantityCalculations.changeMtrsToFeet(DataROBOBQ2.get(19)));
                    DataROBOBQ2.set(20, QuantityCalculations.changeMtrsToFeet(DataROBOBQ2.get(20)));
                }
                if (strVolUnit.equals("M3")) {
                    DataROBOBQ2.set(14, "Bbls");
                    DataROBOBQ2.set(15, QuantityCalculations.changeM3ToBbls(DataROBOBQ2.get(15)));
                    DataROBOBQ2.set(16, QuantityCalculations.changeM3ToBbls(DataROBOBQ2.get(16)));
                    DataROBOBQ2.set(17, QuantityCalculations.changeM3ToBbls(DataROBOBQ2.get(17)));
                    DataROBOBQ2.set(21, QuantityCalculations.changeM3ToBbls(DataROBOBQ2.get(21)));
                } else {
                    // Barrel values use the barrel precision; with the default "0", 1234.5 becomes
                    // "1,235".
                    for (int dex = 15; dex < 18; dex++) {
                        if (!DataROBOBQ2.get(dex).equals("")) {
                            double dblValue = Double.valueOf(DataROBOBQ2.get(dex)); // double
                            DataROBOBQ2.set(dex, String.format(Locale.US, "%,." + BblsPrecision + "f", (dblValue)));
                        }
                    }
                    if (!DataROBOBQ2.get(21).equals("")) {
                        double dblValue = Double.valueOf(DataROBOBQ2.get(21));
                        DataROBOBQ2.set(21, String.format(Locale.US, "%,." + BblsPrecision + "f", (dblValue)));
                    }
                } // else
            }   // else
            // These eight adds fix the per-tank layout that drawPage reads back as tank * 8 + k;
            // adding, removing or reordering one shifts every field of every later tank.
            DataROBOBQ.add(DataROBOBQ2.get(5)); //tank no
            DataROBOBQ.add(DataROBOBQ2.get(15));//tank quantity PNL
            DataROBOBQ.add(DataROBOBQ2.get(16));//tank quantiy LTV
            DataROBOBQ.add(DataROBOBQ2.get(17));//tank quantity LQW
            DataROBOBQ.add(DataROBOBQ2.get(18));// tank remarks
            DataROBOBQ.add(DataROBOBQ2.get(19));//tank's innage
            DataROBOBQ.add(DataROBOBQ2.get(20));//tank's free water innage
            DataROBOBQ.add(DataROBOBQ2.get(21));//tank's free water quantity
        }//for each tank
        // Set last so the background task only stops waiting once the list is complete.
        ReportCreationCompleted = true;
        return DataROBOBQ;
    }

    // Collect all stored fields of every tank for the csv export
    private void extractReportValuesForExport() {

        int numOfTanks;
        reportValuesX.clear();
        // The count again comes from field 22 of record 1; every field of every record is
        // appended, so the csv carries the stored values rather than the converted and formatted
        // ones used for drawing.
        numOfTanks = Integer.parseInt(ShipDataInterface.returnROBOBQData(this, database,
                PDFFileNameROBOBQReportPdf, 1).get(22));
        for(int i = 0; i < numOfTanks; i++ ) {
                ArrayList<String> tankData = ShipDataInterface.returnROBOBQData(this, database, PDFFileNameROBOBQReportPdf, (i + 1)); // record index starts at 1
                for (int j = 0; j < tankData.size(); j++) {
                    reportValuesX.add(tankData.get(j));
                }//for(int j = 0; j < tankData.size(); j++)
        } // for(int i = 0; i < numOfTanks; i++ )
    }

    // Export table data to csv
    // Offer user a chance to cancel
    public void ConfirmExportData(Context context, final File filename){
        FrameLayout container = new FrameLayout(context);
        new AlertDialog.Builder(context).setView(container).setTitle("Do you want to export data to a csv file?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // Callers pass null, in which case nothing is deleted before the
                            // export.
                            if(filename != null){
                                filename.delete();
                            }
                            exportDataTOCSV();
                        }
                        catch(Exception ex){
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        // Declining the export leaves the report screen.
                        onBackPressed();
                    }
                })
                .create().show();
    }

    // Extract the values and export data to csv
    // Ask before overwriting an existing csv file
    private String csvActFileName;
    public void exportDataTOCSV() throws Resources.NotFoundException, IOException {
        String pathName = Environment.getExternalStorageDirectory().getPath();
        // replace the report file extension by .csv
        csvActFileName = pdfFileName.substring(0, pdfFileName.length() - 4) + ".csv";

        // We are either exporting data collected and displayed in jpg format,
        // or stored in a pdf file. Either way, we will need the data from the database
        extractReportValuesForExport();

        File csvFile = new File(pathName, csvActFileName);
        if(csvFile.exists()){
            ConfirmOverwriteCSV();
        }
        else {  // create the file
            try{
                if(ExportROBOBQReport.exportData(csvActFileName, reportValuesX)){
                    Toast.makeText(this, "Export succeeded to " + csvFile.toString(), Toast.LENGTH_SHORT).show();
                    // Ensure user has the option to send email-
                    ConfirmSendCSVByEmail(this, csvFile);
                }//if
                else{
                    Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show();
                }//else
            }//try
            catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }// catch
        }
    }//public void exportDataTOCSV() throws IOException

    public void ConfirmSendCSVByEmail(Context context, final File filename ){
        FrameLayout container = new FrameLayout(context);
        new AlertDialog.Builder(context).setView(container).setTitle("Do you want to send exported file by email?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if(filename.exists()){
                                // The lists always hold two entries, so both arrays have exactly
                                // two slots.
                                String[] listTOEmails = listMailAddressTO.toArray(new String[2]);
                                String[] listCCEmails = listMailAddressCC.toArray(new String[2]);
                                final Uri mailURI = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(filename)
                                        : FileProvider.getUriForFile(ROBOBQReportPdf.this, "com.velviria.cargosurveyortools.provider", filename);
                                //Setup email...
                                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, listTOEmails);
                                emailIntent.putExtra(Intent.EXTRA_CC, listCCEmails);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Exported ROBOBQ report (CSV file)");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "CSV file");
                                emailIntent.putExtra(Intent.EXTRA_STREAM, mailURI);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    emailIntent.setClipData(ClipData.newRawUri("", mailURI));
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                //find a email client
                                try {
                                    // When no mail app resolves the intent nothing is started and
                                    // the screen stays open.
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(emailIntent);
                                        onBackPressed();
                                    }
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(ROBOBQReportPdf.this, "No Application Available to Send mail",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } // if(filename.exists())
                        }
                        catch(Exception ex){
                            Toast.makeText(ROBOBQReportPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }// onClick
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        try{
                            dialog.dismiss();
                            onBackPressed();
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                })
                .create().show();
    }//public void ConfirmSendCSVByEmail(Context context, final File filename)

    // There is already a csv file with that name
    // Also display menu to give user option to cancel
    public void ConfirmOverwriteCSV(){
        FrameLayout container = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(container).setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if(ExportROBOBQReport.exportData(csvActFileName, reportValuesX)){
                                String pathName = Environment.getExternalStorageDirectory().getPath();
                                File csvFile = new File(pathName, csvActFileName);
                                Toast.makeText(ROBOBQReportPdf.this, "Export succeeded to " + csvFile.toString(), Toast.LENGTH_SHORT).show();
                                // Ensure user has the option to send email-
                                ConfirmSendCSVByEmail(ROBOBQReportPdf.this, csvFile);
                            }//if(exportData(csvActFileName, reportValuesX))
                            else{
                                Toast.makeText(ROBOBQReportPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();
                            }//else
                        }
                        catch(Exception ex){
                            Toast.makeText(ROBOBQReportPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }// onClick
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .create().show();
    }

    // use intent to put up message to offer user email facility to send report
    private void ConfirmSendByEmail(){
        FrameLayout container = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(container).setTitle("Do you want to send report by email?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            Uri mailURI;
                            // Only the Pdf path sets TxferRptfile, so null means the report was
                            // saved as a jpg and imageFile is attached instead.
                            if(TxferRptfile == null){  // report was saved as jpg
                                TxferRptfile = imageFile;
                            }
                            if(TxferRptfile.exists()){
                                // pick up the possibly two email addresses as strings and convert to array required as input
                                String[] listTOEmails = listMailAddressTO.toArray(new String[2]);
                                String[] listCCEmails = listMailAddressCC.toArray(new String[2]);

                                mailURI = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(TxferRptfile)
                                        : FileProvider.getUriForFile(ROBOBQReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, listTOEmails);
                                emailIntent.putExtra(Intent.EXTRA_CC, listCCEmails);

                                // drawingImage still holds the format chosen in onPostExecute, so
                                // the subject names the format actually saved.
                                if (!drawingImage) {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OBQROB Report (Pdf)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "OBQROB Report");
                                } else {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "OBQROB Report (Jpg)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "OBQROB Report");
                                }
                                emailIntent.putExtra(Intent.EXTRA_STREAM, mailURI);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    emailIntent.setClipData(ClipData.newRawUri("", mailURI));
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try {
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(emailIntent, EmailRequestCode);
                                    }
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(ROBOBQReportPdf.this, "No Application Available to Send mail",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }//if(TxferRptfile.exists())
                        }//try
                        catch(Exception ex) {
                            Toast.makeText(ROBOBQReportPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        // The report screen is left after either outcome, even when the mail app
                        // was started.
                        onBackPressed();
                    }// onClick
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        try{
                            dialog.dismiss();
                            // Declining mail moves on to the csv export offer.
                            ConfirmExportData(ROBOBQReportPdf.this, null);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create().show();
    }//private void ConfirmSendByEmail()

    // There is already a pdf file with that name
    // Also display menu to give user option to cancel
    private void ConfirmOverwriteDialog(){
        FrameLayout container = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(container).setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // CreatePdf left the document open when the file already existed; it
                            // is written and closed only here, so choosing NO leaves the existing
                            // file unchanged.
                            os = new FileOutputStream(TxferRptfile);
                            document.writeTo(os);
                            document.close();
                            os.close();
                            // A confirmation that Pdf has been saved should be made
                            Toast.makeText(ROBOBQReportPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                            if(TxferRptfile.exists()) {
                                Uri path;
                                Intent viewIntent;
                                //let us use the intent to display the file
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    path = Uri.fromFile(TxferRptfile);
                                    viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(path, "application/pdf");
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else { // from Nougat (API 24)
                                    path = FileProvider.getUriForFile(ROBOBQReportPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                    viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(path, "application/pdf");
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try {
                                    startActivityForResult(viewIntent, PdfRequestCode);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(ROBOBQReportPdf.this, "No Application Available to View PDF",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } // if (TxferRptfile.exists())
                        }//try
                        catch(IOException ioe) {
                            try {
                                if (os != null)
                                    os.close();
                            } catch (IOException ignored) {
                            }
                            document.close();
                            Toast.makeText(ROBOBQReportPdf.this, ioe.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }// onClick
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        try{
                            dialog.dismiss();
                            // Refusing to overwrite still leads to the csv export offer.
                            document.close();
                            ConfirmExportData(ROBOBQReportPdf.this, null);
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create().show();
    }

    // Ask user if to overwrite, cancel -> finish, return to previous menu
    private void ConfirmOverwriteImage() {
        FrameLayout container = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(container).setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // newBitmap still holds the report drawn by CreateImageFile; it
                            // replaces the old file.
                            imageFile.delete();
                            FileOutputStream out = new FileOutputStream(imageFile);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            Toast.makeText(ROBOBQReportPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();
                            if (imageFile.exists()) {
                                Uri path;
                                Intent viewIntent;
                                //let us use the intent to display the file
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    path = Uri.fromFile(imageFile);
                                    viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(path, "image/jpeg");
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else { // from Nougat (API 24)
                                    path = FileProvider.getUriForFile(ROBOBQReportPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                    viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(path, "image/jpeg");
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try {
                                    startActivityForResult(viewIntent, PdfRequestCode);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(ROBOBQReportPdf.this, "No Application Available to View Image",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } //if (imageFile.exists())
                        }//try
                        catch (IOException e) {
                            Toast.makeText(ROBOBQReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }//catch
                        dialog.dismiss();
                    }// onClick
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume all keys, including back
                        return true;
                    }
                })
                .setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        try{
                            dialog.dismiss();
                            // Refusing to overwrite ends the activity without saving.
                            finish();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create().show();
    }//private void ConfirmOverwriteImage()


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if we are returning from the open report, continue by asking the user if he wants
        // to send report by email
        if(requestCode == PdfRequestCode){
            // TxferRptfile is checked first because only the Pdf path sets it.
            if(TxferRptfile != null){
                if(TxferRptfile.exists()){
                    ConfirmSendByEmail();
                }//if(TxferRptfile.exists())
            }//if(TxferRptfile != null)
            else if(imageFile != null){
                if(imageFile.exists()){
                    ConfirmSendByEmail();
                }//if(imageFile.exists())
            }//else if(imageFile != null)
        }//if(requestCode == PdfRequestCode)
        else{  // EmailRequestCode
            finish();
        }
    } //protected void onActivityResult(int requestCode, int resultCode, Intent data)



    // Draw the ROBOBQ report, continuing on further pages (or further down the image) when needed
    private int drawPage(){
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
        heightOfFrame = 15;

        dataStartY = topY + 190 + heightOfFrame;
        // With the default column widths this is 20 + 38 + 40 - 3 + (4 * 60 + 300) = 635, the
        // right edge shared by the table, the header box and the draft box.
        stEndPointRO = leftX + 38 + stTankRO - 3 + (stDipRO * 4 + stRemarks);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = sharedPrefs.getString("ExportFormat","Pdf");
        drawLogoForROBOBQ2();
        dataStartY = stEndYROBOBQ2 + (heightOfFrame * 7);  // must come after creating logo
        drawLinesForROBOBQ2();  // also resets dataStartY
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        drawHeaderForROBOBQ2(dataStartY);
        // The first section's footer sits at 730; later sections add reportHeight to it.
        drawSignatureFooter(730);
        float nextLineY = dataStartY + heightOfFrame - 5;
        int cutOff = 0, i;
        int numOfTanks = Integer.parseInt(strnumberOfTanks);
        // draw the tanks until the page is full; then start a new page and break

        for (i = 0; i < numOfTanks; i++) {
            // reportValues holds eight strings per tank in the order name, non liquid, liquid
            // (table), liquid (wedge), remarks, innage, free water innage, free water volume, so
            // tank i starts at index i * 8; for the third tank (i = 2) the fields are indices 16
            // to 23.
            strTankName = reportValues.get(i * 8);        // extract tank name
            strNonLiquid = reportValues.get((i * 8) + 1);
            strLiquidTable = reportValues.get((i * 8) + 2);
            strLiquidWedge = reportValues.get((i * 8) + 3);
            strRemarks = reportValues.get((i * 8) + 4);
            strTankDip = reportValues.get((i * 8) + 5);
            strFwDip = reportValues.get((i * 8) + 6);
            strFwVol = reportValues.get((i * 8) + 7);
            // check if we have reached the end of the page. If not, continue drawing
            if ((nextLineY < (700 - (heightOfFrame * 2)))) {
                float tab;   // must have tab as float
                //  if name is '' the item is a space in the list, not printed.
                if (!strTankName.equals("")) {
                    tab = leftX + 2;   // must start from leftX (parameter constant)
                    currentFontSize = 8;    // tank name is printed in smaller font
                    paint.setTextSize(currentFontSize);
                    drawText(strTankName, tab, nextLineY, false);
                    tab = tab + stTankRO;
                    currentFontSize = 10;
                    paint.setTextSize(currentFontSize);

                    drawText(strTankDip, tab, nextLineY, false);
                    tab = tab + stDipRO;
                    drawText(strNonLiquid, tab, nextLineY, false);
                    tab = tab + stDipRO;
                    drawText(strLiquidTable, tab, nextLineY, false);

                    tab = tab + stDipRO;
                    drawText(strLiquidWedge, tab, nextLineY, false);

                    if (strOBQorROB.equals("OBQ")) {
                        tab = tab + stDipRO;
                        drawText(strFwDip, tab, nextLineY, false);

                        tab = tab + stDipRO;
                        drawText(strFwVol, tab, nextLineY, false);

                        tab = tab + stDipRO;
                        drawText(strRemarks, tab, nextLineY, false);

                    } else {
                        tab = tab + stDipRO;
                        drawText(strRemarks, tab, nextLineY, false);
                    }
                    // Calculate totals
                    if (!strNonLiquid.isEmpty() && !strNonLiquid.equals("x"))
                        nonLiquidTotal += Double.valueOf(strNonLiquid.replace(",", ""));
                    if (!strLiquidTable.isEmpty() && !strLiquidTable.equals("x"))
                        liquidTableTotal += Double.valueOf(strLiquidTable.replace(",", ""));
                    if (!strLiquidWedge.isEmpty() && !strLiquidWedge.equals("x"))
                        liquidWedgeTotal += Double.valueOf(strLiquidWedge.replace(",", ""));
                    if (!strFwVol.isEmpty() && !strFwVol.equals("x"))
                        freewaterTotal += Double.valueOf(strFwVol.replace(",", ""));
                    nextLineY = nextLineY + heightOfFrame;
                }//if tank name is not empty
            } //if (nextLineY < (700 - (heightOfFrame * 2)))
            else {  // page is full: start a new page with logo, lines, header and footer
                currentFontSize = 12;
                paint.setTextSize(currentFontSize);
                // Only the Pdf path has pages; once a page is finished its canvas must not be
                // drawn on, so canvas is switched to the new page before any further drawing.
                if (!drawingImage) {
                    document.finishPage(page);
                    firstPageIsClosed = true;
                    page2 = document.startPage(pageInfo);
                    canvas2 = page2.getCanvas();
                    canvas = canvas2;  //reference the newly created page
                    dataStartY = topY + 190;
                    reportHeight = 0;
                } else {
                    // In image mode a continuation is drawn lower on the same bitmap instead of on
                    // a new page: topY moves down one page height (860), so the next logo, lines
                    // and header start at 890.
                    topY += reportHeight;  // continue further down the image
                    dataStartY = topY + 190;
                }
                drawLogoForROBOBQ2();
                if (!drawingImage)
                    dataStartY = stEndYROBOBQ2 + (heightOfFrame * 7);
                else
                    dataStartY += stEndYROBOBQ2 + (heightOfFrame * 7);
                drawLinesForROBOBQ2();
                currentFontSize = 9;
                paint.setTextSize(currentFontSize);
                drawHeaderForROBOBQ2(dataStartY);
                drawSignatureFooter(reportHeight + 730);
                currentFontSize = 8;
                paint.setTextSize(currentFontSize);
                firstPageIsClosed = true;
                cutOff = 1; // the remaining tanks are drawn in the loop below
                // On break, i still points at the tank whose row did not fit; its values have been
                // read but neither drawn nor totalled, so the loop below starts at j = i and draws
                // it first.
                break;
            }//else end of the page
        } //for (i = 0; i < numOfTanks; i++)

        if (cutOff != 0) {  // the rest of the tanks go on the new page
            // Rows on a continuation page start two frames below dataStartY, one frame lower than
            // on the first page.
            nextLineY = dataStartY + heightOfFrame * 2 - 5;
            for (int j = i; j < numOfTanks; j++) {
                strTankName = reportValues.get(j * 8);        // extract tank name
                strNonLiquid = reportValues.get((j * 8) + 1);
                strLiquidTable = reportValues.get((j * 8) + 2);
                strLiquidWedge = reportValues.get((j * 8) + 3);
                strRemarks = reportValues.get((j * 8) + 4);
                strTankDip = reportValues.get((j * 8) + 5);
                strFwDip = reportValues.get((j * 8) + 6);
                strFwVol = reportValues.get((j * 8) + 7);
                // draw only while there is room on the page; empty names are not printed

                if ((nextLineY < (reportHeight + 700 - (heightOfFrame * 2))) && !strTankName.equals("")) {
                    float tab;   // must have tab as float
                    currentFontSize = 8;    // tank name is printed in smaller font
                    paint.setTextSize(currentFontSize);
                    tab = leftX + 2;   // must start from leftX (parameter constant)
                    drawText(strTankName, tab, nextLineY, false);
                    tab = tab + stTankRO;
                    currentFontSize = 10;
                    paint.setTextSize(currentFontSize);

                    drawText(strTankDip, tab, nextLineY, false);
                    tab = tab + stDipRO;
                    drawText(strNonLiquid, tab, nextLineY, false);
                    tab = tab + stDipRO;
                    drawText(strLiquidTable, tab, nextLineY, false);

                    tab = tab + stDipRO;
                    drawText(strLiquidWedge, tab, nextLineY, false);

                    if (strOBQorROB.equals("OBQ")) {
                        tab = tab + stDipRO;
                        drawText(strFwDip, tab, nextLineY, false);

                        tab = tab + stDipRO;
                        drawText(strFwVol, tab, nextLineY, false);

                        tab = tab + stDipRO;
                        drawText(strRemarks, tab, nextLineY, false);

                    } else {
                        tab = tab + stDipRO;
                        drawText(strRemarks, tab, nextLineY, false);
                    }
                    // Calculate totals
                    if (!strNonLiquid.isEmpty() && !strNonLiquid.equals("x"))
                        nonLiquidTotal += Double.valueOf(strNonLiquid.replace(",", ""));
                    if (!strLiquidTable.isEmpty() && !strLiquidTable.equals("x"))
                        liquidTableTotal += Double.valueOf(strLiquidTable.replace(",", ""));
                    if (!strLiquidWedge.isEmpty() && !strLiquidWedge.equals("x"))
                        liquidWedgeTotal += Double.valueOf(strLiquidWedge.replace(",", ""));
                    if (!strFwVol.isEmpty() && !strFwVol.equals("x"))
                        freewaterTotal += Double.valueOf(strFwVol.replace(",", ""));
                    nextLineY = nextLineY + heightOfFrame;
                } //if there is room and the tank name is not empty
            } // for (int j = i; j < numOfTanks; j++)
            // The totals box starts 45 below nextLineY and the notes run at least 225 further, so
            // a start under 400 keeps them above the footer at 730.
            if(nextLineY < 400){ // remaining data fits on this page
                printRemainingData(nextLineY);
                if (!drawingImage)
                    document.finishPage(page2);
                return 0;
            }//Remaining data printed on this page
            // Remaining data will be printed on a third page
            if (!drawingImage) {
                document.finishPage(page2);
                page3 = document.startPage(pageInfo);
                canvas = page3.getCanvas();
                dataStartY = topY + 190;
                reportHeight = 0;
            } else {
                topY += reportHeight;
                dataStartY = topY + 190;
            }
            drawLogoForROBOBQ2();  // Always draw logo on first page of new report page
            if (!drawingImage) {
                dataStartY = stEndYROBOBQ2 + (heightOfFrame * 7);
                drawSignatureFooter(reportHeight + 730);
            } else {
                drawSignatureFooter(reportHeight * 2 + 730);
            }
            printRemainingData(dataStartY);
            if (!drawingImage)
                document.finishPage(page3);
            return 0;
        } //if(cutOff != 0)
        // Same limit as on the continuation page: when every tank fitted on the first page, the
        // totals and notes follow the rows directly if they start under 400.
        if (nextLineY < 400) { // all tanks drawn and enough space left on the current page
            printRemainingData(nextLineY);
            return 0;
        }
        // remaining data must be output on a new page
        if (!drawingImage) {
            // Here every row fitted on the first page but the totals did not, so the first page is
            // still open and is finished before page3 starts.
            if (!firstPageIsClosed) {
                document.finishPage(page);
                firstPageIsClosed = true;
            }
            page3 = document.startPage(pageInfo);
            canvas3 = page3.getCanvas();
            canvas = canvas3;
            dataStartY = topY + 190;
            reportHeight = 0;
        } else {
            topY += reportHeight;
            dataStartY = topY + 190;
        }
        drawLogoForROBOBQ2();  // Always draw logo on first page of new report page
        dataStartY = stEndYROBOBQ2 + (heightOfFrame * 7);
        printRemainingData(dataStartY);
        if (!drawingImage) {
            drawSignatureFooter(reportHeight + 730);
            // end the page definition
            document.finishPage(page3);
        }
        else {
            drawSignatureFooter(reportHeight + 730);
        }
        return 0;
    } //private int drawPage()

    // remainder of report
    private void printRemainingData(float remainingY){
        liquidTotal = liquidWedgeTotal + liquidTableTotal;   // liquid but no free water
        // ROB reports have no free water column, so free water summed from the rows is dropped
        // before the grand total; non liquid 1.5, liquid 2.25 and free water 0.5 give 4.250 M3 for
        // OBQ but 3.750 M3 for ROB.
        if (strOBQorROB.equals("ROB"))
            freewaterTotal = 0;
        grandTotal = nonLiquidTotal + liquidTotal + freewaterTotal;
        // convert quantities to strings to print out
        if(M3OrBblsRO.equals("M3")){
            // Totals are formatted with the device locale, so the decimal separator follows it; M3
            // totals keep three decimals and barrel totals none, so 1234.6 Bbls prints as 1235.
            strNLTotal = String.format(Locale.getDefault(), "%1.3f", nonLiquidTotal);
            strLiquidTotal = String.format(Locale.getDefault(), "%1.3f", liquidTotal);
            strGrandTotal = String.format(Locale.getDefault(), "%1.3f", grandTotal);
            strFWTotal = String.format(Locale.getDefault(), "%1.3f", freewaterTotal);
        }//if(M3OrBblsRO.equals("M3"))
        // if Bbls, use a format accepted by report
        else if(M3OrBblsRO.equals("Bbls")){

            strNLTotal = String.format(Locale.getDefault(), "%1.0f", nonLiquidTotal);
            strLiquidTotal = String.format(Locale.getDefault(), "%1.0f", liquidTotal);
            strGrandTotal = String.format(Locale.getDefault(), "%1.0f", grandTotal);
            strFWTotal = String.format(Locale.getDefault(), "%1.0f",freewaterTotal );
        }//else if(M3OrBblsRO.equals("Bbls"))
        strNLTotal = strNLTotal + " ";
        strNLTotal = strNLTotal + M3OrBblsRO;
        strLiquidTotal = strLiquidTotal + " ";
        strLiquidTotal = strLiquidTotal + M3OrBblsRO;
        strFWTotal = strFWTotal + " ";
        strFWTotal = strFWTotal + M3OrBblsRO;
        strGrandTotal = strGrandTotal + " ";
        strGrandTotal = strGrandTotal + M3OrBblsRO;

        // The totals start three frames below the last row; their box lines are drawn one frame
        // higher, so the first line sits 12 above the first totals baseline.
        remainingY = remainingY + 3 * heightOfFrame;
        // draw the lines of the totals and draft boxes
        drawLinesForOtherInfoRO(remainingY - heightOfFrame);
        float leftXForNotes = leftX + 40;   // used for start draw point for "Notes"
        // Draft and list are printed in the box at the right
        float rightXForNotes = (stEndPointRO - stRemarks + 3);
        // total non liquid, naturally right justified
        drawText("Total non liquid ", leftXForNotes, remainingY, false);
        drawText(strNLTotal, leftXForNotes + 150, remainingY, true);
        drawText("Total liquid ", leftXForNotes, remainingY + heightOfFrame, false);
        drawText(strLiquidTotal, leftXForNotes + 150, remainingY + heightOfFrame, true);
        // Free water is only reported for OBQ reports
        if (strOBQorROB.equals("OBQ")) {
            drawText("Total free water ", leftXForNotes, remainingY + (2 * heightOfFrame), false);
            drawText(strFWTotal, leftXForNotes + 150, remainingY + (2 * heightOfFrame), true);
            drawText("Grand Total ", leftXForNotes, remainingY + (3 * heightOfFrame), false);
            drawText(strGrandTotal, leftXForNotes + 150, remainingY + (3 * heightOfFrame), true);
        }//if (strOBQorROB.equals("OBQ"))
        else {
            drawText("Grand Total ", leftXForNotes, remainingY + (2 * heightOfFrame), false);
            drawText(strGrandTotal, leftXForNotes + 150, remainingY + (2 * heightOfFrame), true);
        }
        // Draft and List
        drawText("Draft:", rightXForNotes, remainingY, false);
        rightXForNotes = rightXForNotes + 40;
        drawText("Fwd:", rightXForNotes, remainingY, false);
        drawText("Aft:", rightXForNotes, remainingY + heightOfFrame, false);
        drawText("List:", rightXForNotes, remainingY + (2 * heightOfFrame), false);
        rightXForNotes = rightXForNotes + 30;
        drawText(strDraftF, rightXForNotes, remainingY, false);
        drawText(strDraftA, rightXForNotes, remainingY + heightOfFrame, false);
        drawText(strListRO, rightXForNotes, remainingY + (2 * heightOfFrame), false);
        /*--------------------------------------------------------------------------------------*/
        currentFontSize = 10;    // smaller comment font
        paint.setTextSize(currentFontSize);
        // printout of notes.
        leftXForNotes = leftX + 40;   // used for start draw point for "Notes"
        drawText("Notes:", leftXForNotes, remainingY + (5 * heightOfFrame), false);
        drawText("➢ This quantity does not include any estimation of clingage on tank sides and settlements:",
                leftXForNotes, remainingY + (7 * heightOfFrame), false);
        drawText("    on horizontal structures, or quantities possibly remaining in vessel's cargo lines, unless otherwise stated in this report.:",
                leftXForNotes, remainingY + (8 * heightOfFrame), false);
        drawText("➢ The quantities listed are only oily / chemical materials without water, unless otherwise stated in this report.:",
                leftXForNotes, remainingY + (10 * heightOfFrame), false);
        // The notes use frames 5 to 10 below the first totals line; the ROB remarks begin 12
        // frames (180) below it.
        remainingY = remainingY + (12 * heightOfFrame); // update the value
        // comments regarding settlement and lines are not for OBQ reports.
        if (strOBQorROB.equals("ROB")) {
            if (strLinesDrainedYNo.equals("Yes")) {
                drawText("➢ The relevant cargo lines have been drained to tank no: " + strTankDrainedTo,
                        leftXForNotes, remainingY, false);
            } else if (strLinesDrainedYNo.equals("No")) {
                drawText("➢ The relevant cargo lines have been not been drained. Quantity remaining in lines estimated to be:  " + M3OrBblsRO,
                        leftXForNotes, remainingY, false);
            } //else if (strLinesDrainedYNo.equals("No"))
            remainingY = remainingY + (2 * heightOfFrame); // update the value
            // reason lines have not been drained (not specified if lines were drained)
            float reasonLines = 0;
            if (strLinesDrainedYNo.equals("No"))
                reasonLines = drawLongText("➢ The reason for cargo lines not having been drained is:" +
                        strReasonNotDrained, leftXForNotes, remainingY);
            // reasonLines stays 0 when no reason is printed, leaving a one-frame gap; otherwise
            // the step is the number of lines drawLongText used plus one.
            remainingY += (reasonLines + 1) * heightOfFrame;
            // Whatever has been reported, we should point out that wedge is take direct from table.
            drawText("NOTE: If wedge quantities have been taken from vessel's wedge table, a random check should be done by manual ",
                    leftXForNotes, remainingY, false);
            drawText("            calculation using the formula as per API MPMS Chapter 17.4.",
                    leftXForNotes, remainingY + heightOfFrame, false);

        } //if (strOBQorROB.equals("ROB"))

    } //printRemainingData(float remainingY)

    // Draw the boxes for the totals (left) and the draft and list (right)
    private void drawLinesForOtherInfoRO(float remainingY){
        int i;
        float boxSpacing = 3;
        float leftXForNotes = leftX + 40 - 2;
        float topOfHorizontals = remainingY + boxSpacing;
        // 635 - 300 - 120 = 215, so the totals box spans 58 to 215 and the draft box 335 to 635.
        float rightEnd = stEndPointRO - stRemarks - (2 * stDipRO);
        //draw multiple horizontal lines for total at left
        for (i = 0; i < 5; i++) {
            drawLineFromPoint(leftXForNotes, topOfHorizontals + (i * heightOfFrame), rightEnd, topOfHorizontals + (i * heightOfFrame));
        }//for(i = 0; i < 5; i++)
        //draw multiple horizontal lines for Draft and List at right
        for (i = 0; i < 4; i++) {
            drawLineFromPoint(stEndPointRO - stRemarks, topOfHorizontals + (i * heightOfFrame),
                    stEndPointRO, topOfHorizontals + (i * heightOfFrame));
        }//for(i = 0; i < 4; i++)
        //vertical lines
        // Left box for totals
        drawLineFromPoint(leftXForNotes, topOfHorizontals, leftXForNotes,  topOfHorizontals + (4 * heightOfFrame));
        drawLineFromPoint(rightEnd, topOfHorizontals, rightEnd, topOfHorizontals + (4 * heightOfFrame));
        // Right box for Draft and list
        drawLineFromPoint(stEndPointRO - stRemarks, topOfHorizontals, stEndPointRO - stRemarks, topOfHorizontals + (3 * heightOfFrame));
        drawLineFromPoint(stEndPointRO, topOfHorizontals, stEndPointRO, topOfHorizontals + (3 * heightOfFrame));

    }// private void drawLinesForOtherInfoRO(float remainingY)

    // Prints page header.
    private void drawHeaderForROBOBQ2(float HeaderStartY){
        // the column names sit above the first data row
        HeaderStartY = HeaderStartY - heightOfFrame - 5;
        float tab;
        int oldFontSize;
        tab = leftX + 2;
        // The caller's font size is saved and restored so rows drawn after the header keep their
        // size.
        oldFontSize = currentFontSize;
        currentFontSize = 8;
        paint.setTextSize(currentFontSize);
        drawText("Tank", tab + 1, HeaderStartY, false);
        tab = tab + stTankRO;
        drawText("Innage", tab + 5, HeaderStartY, false);
        tab = tab + (stDipRO + 10);
        drawText("TOV (" + M3OrBblsRO + ")", tab + 50, HeaderStartY, false);
        if (strOBQorROB.equals("OBQ")) {
            tab = leftX + 2 + stTankRO;
            drawText("Free water", tab + (stDipRO * 5) - 30 + 10, HeaderStartY, false);
            tab = leftX + 2 + stTankRO + (stDipRO * 4) - 15;
            drawText("Innage(" + mtrsOrFeetRO + ")", tab + 10, HeaderStartY + heightOfFrame, false);
            tab = tab + stDipRO;
            drawText("Volume(" + M3OrBblsRO + ")", tab + 10, HeaderStartY + heightOfFrame, false);
            drawText("Remarks", tab + (stDipRO + 20), HeaderStartY, false);
        } //if (strOBQorROB.equals("OBQ"))
        else if (strOBQorROB.equals("ROB")) {
            tab = leftX + 2 + stTankRO;
            drawText("Remarks", tab + (stDipRO * 4), HeaderStartY, false);
        }//else if (strOBQorROB.equals("ROB"))
        tab = leftX + 2 + stTankRO;   // line start before the names started
        drawText("(" + mtrsOrFeetRO + ")", tab + 5, HeaderStartY + heightOfFrame, false);
        tab = tab + stDipRO;
        if (strOBQorROB.equals("OBQ"))
            tab = tab - 2;
        drawText("Non liquid", tab - 5, HeaderStartY + heightOfFrame, false);
        tab = tab + stDipRO;
        drawText("Liquid(Table)", tab - 5, HeaderStartY + heightOfFrame, false);
        tab = tab + stDipRO;
        drawText("Liquid(Wedge)", tab - 5, HeaderStartY + heightOfFrame, false);
        currentFontSize = oldFontSize;
        paint.setTextSize(currentFontSize);
    } //private void drawHeaderForROBOBQ2(float HeaderStartY)

    // long text should be printed on multiple lines.
    // method returns the number of lines used in the output, taking a line height as default.
    private float drawLongText(String strToWrite, float startX, float startY ){
        // lines counts the first line as 1 and adds one per wrap; wrapped lines restart at leftX,
        // not at startX.
        float lines = 1;
        if (!drawingImage){
            // Pdf text wraps near 610 points, image text near 605 pixels; text that fits is drawn
            // on one line and 1 is returned.
            if (paint.measureText(strToWrite) + startX> 610) {
                try {
                    String[] arrString = strToWrite.split(" ");
                    for(String strField:arrString){
                        if(paint.measureText(strField) + startX > 609) {
                            startX = leftX;
                            startY = startY + heightOfFrame;
                            lines = lines + 1;
                        }
                        strField = strField.concat(" ");
                        drawText(strField, startX, startY, false);
                        startX = startX + paint.measureText(strField);
                        if(startX > 609) {
                            startX = leftX;
                            startY = startY + heightOfFrame;
                            lines = lines + 1;
                        }
                    }//for(String strField:arrString)
                } //try
                catch (Exception ex) {
                    // stop writing, return the lines used so far
                }  // catch(Exception ex)
            } // if (paint.measureText(strToWrite) + startX > 610)
            else {
                drawText(strToWrite, startX, startY, false);
            }// else
        } //if (!drawingImage)
        else{
            Rect bounds = new Rect();
            paint.getTextBounds(strToWrite, 0, strToWrite.length(), bounds);
            if(bounds.width() + startX > 605) {
                String[] arrString = strToWrite.split(" ");
                for (String strField : arrString) {
                    if (paint.measureText(strField) + startX > 605) {
                        startX = leftX;
                        startY = startY + heightOfFrame;
                        lines = lines + 1;
                    }
                    strField = strField.concat(" ");
                    canvas.drawText(strField, startX, startY, paint);
                    startX = startX + paint.measureText(strField);
                    if (startX > 605) {
                        startX = leftX;
                        startY = startY + heightOfFrame;
                        lines = lines + 1;
                    }
                }//for(String strField:arrString)
            }//if(bounds.width() + startX > 605)
            else{
                canvas.drawText(strToWrite, startX, startY, paint);
            }//else
        }//else image
        return lines;
    } //    private float drawLongText(String strToWrite, float startX, float startY )

    // write text
    private void drawText(String strText, float Xpos, float Ypos, boolean RightJustified) {
        String line1Text = "", line2Text = "";
        if(!drawingImage) {
            if(RightJustified){
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            // The limit is reportWidth - 2: 790 for the Pdf, where reportWidth keeps its initial
            // 792, and 710 for the image (712). Right-justified text is never split.
            if ((paint.measureText(strText) + Xpos) > (reportWidth - 2) && !RightJustified) {
                try {
                    String rowText;
                    // Make sure there is a place to break the string into two, the last four words
                    // going on the second line
                    String[] words = strText.split(" ");
                    // Only text of more than four words is split: all but the last four words stay
                    // on this line and the last four go one frame lower, so "a b c d e f" becomes
                    // "a b " and "c d e f ". Text of four words or fewer is drawn whole.
                    if (words.length > 4) {
                        int i = 0;
                        rowText = "";
                        while (i < (words.length - 4)) {
                            rowText = rowText + words[i] + " ";
                            i++;
                        }//while(i < (words.length - 4))
                        line1Text = rowText;
                        i = words.length - 4;
                        rowText = "";
                        while (i < words.length) {
                            rowText = rowText + words[i] + " ";
                            i++;
                        }//while(i < words.length)
                        line2Text = rowText;
                        canvas.drawText(line1Text, Xpos, Ypos, paint);
                        canvas.drawText(line2Text, Xpos, Ypos + heightOfFrame, paint);
                    }//if(words.length > 4)
                    else
                        canvas.drawText(strText, Xpos, Ypos, paint);

                } //try
                catch (Exception ex) {
                    float tlen = paint.measureText(strText);
                    String strToPrint;
                    // print only as many characters as fit in 62 points
                    if (tlen > 62) {
                        // Keeps the share of characters that fits in 62 points, assuming even
                        // character widths; 40 characters measuring 124 points keep the first 20.
                        int charNo = (int) (62 * (strText.length()) / tlen);
                        strToPrint = strText.substring(0, charNo);
                        canvas.drawText(strToPrint, Xpos, Ypos, paint);
                    }//if(tlen > 62)
                }  // catch(Exception ex)
            } // if ((paint.measureText(strText) + Xpos) > (reportWidth - 2) && !RightJustified)
            else {
                canvas.drawText(strText, Xpos, Ypos, paint);
            }// else
            // Alignment goes back to LEFT because every other caller draws left-aligned text with
            // the same shared paint.
            if(RightJustified){
                paint.setTextAlign(Paint.Align.LEFT);
            }
        } //if (!drawingImage)
        else{
            Rect bounds = new Rect();
            paint.getTextBounds(strText, 0, strText.length(), bounds);
            if(RightJustified){
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            if (bounds.width() + Xpos > (reportWidth - 2) && !RightJustified) {
                String[] arrString = strText.split(" ");
                // cater for situation where we are not able to split the string as expected
                // (always possible with unstructured data)
                if(arrString.length > 4) {
                    int i = 0;
                    while (i < (arrString.length - 4)) {
                        line1Text = line1Text + arrString[i] + " ";
                        i++;
                    }
                    i = arrString.length - 4;
                    while (i < arrString.length) {
                        line2Text = line2Text + arrString[i] + " ";
                        i++;
                    }
                    canvas.drawText(line1Text, Xpos, Ypos, paint);
                    canvas.drawText(line2Text, Xpos, Ypos + heightOfFrame, paint);
                }//if(arrString.length > 4)
                else
                    canvas.drawText(strText, Xpos, Ypos, paint);
            } //if (bounds.width() + Xpos > (reportWidth - 2) && !RightJustified)
            else {
                canvas.drawText(strText, Xpos, Ypos, paint);
            }//else
            if(RightJustified){
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }//else image
    }//private void drawText(String strText, float Xpos, float Ypos, boolean RightJustified)

    // draw line on page
    private void drawLineFromPoint(float startX, float startY, float stopX, float stopY) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }//private void drawLineFromPoint(float startX, float startY, float stopX, float stopY)

    // Draw the logo and the report header text
    private void drawLogoForROBOBQ2() {
        float tab;
        int startY;
        // Set up the connection to the SharedPreferences object
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // get the path of the logo file(assuming a physical file)
        // if none exists, set to emty string ""
        String logoPath = sharedPrefs.getString("logoview", "");
        // Similarly get the retrieved company name (if > "" user has entered a name)
        txtCompany = sharedPrefs.getString("companyhdr", "");
        txtSurveyor = sharedPrefs.getString("surveyorname", "");
        txtMaster = sharedPrefs.getString("mastername", "");
        // Place the logo if the user has set one
        if (!logoPath.equals("")) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(logoPath, bmOptions);
            if (bitmap != null) {
                int scaledHeight = 144;    // larger reduction
                int scaledWidth = 144;     // larger reduction
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                bitmap = getRoundedCornerBitmap(bitmap);
                // The logo is scaled to 144 x 144 and placed at the corner (leftX, topY), left of the
                // header box that starts at leftX + 147.
                Rect dest = new Rect((int) leftX, (int) topY, (int) (leftX + bitmap.getWidth()),
                        (int) (topY + bitmap.getHeight()));
                canvas.drawBitmap(bitmap,  null,  dest, null);
            }
        } //if(!logoPath.equals(""))
        // DRAW SOME TEXT SPECIFIC TO THIS REPORT FORM
        String strSurveyor = "Surveyor: " + txtSurveyor;
        String strPortOut = "Port: ".concat(strPort);
        String strDate = "Date: " + strDateRO;
        String strReportType = strOBQorROB + " Report: " + strShip + " ";
        // Set command at original position. This is used to locate the data on the page
        startY = (int) (topY + 25);
        // text starts to the right of the logo
        tab = leftX + (110 + 20);
        drawText(txtCompany, tab + leftX, startY, false);
        drawText(strReportType, tab + leftX + 150 + 20, startY, false);
        startY  += (heightOfFrame + 10);
        drawText(strSurveyor, tab + leftX, startY, false);
        drawText("Cargo: "+ strCargo, tab + leftX + 150 + 20, startY, false);
        startY  += (heightOfFrame + 10);
        drawText(strDate, tab + leftX, startY, false);
        drawText(strPortOut, tab + leftX + 150 + 20, startY, false);
        // Draw a surrounding box for Logo and text
        drawBoxForLogo();
    }//private void drawLogoForROBOBQ2()

    // Draw a box for logo and text in header
    private void drawBoxForLogo(){
        // supply offset for the left end from the left end of the image
        float offset = 147;
        float startX = leftX + offset;
        // draw horizontal lines for the page
        for (int i = 0; i < 4; i++) {
            drawLineFromPoint((startX), topY + ((heightOfFrame + 10) * i) + 5, stEndPointRO, topY + ((heightOfFrame + 10) * i) + 5);
        }//for(int i = 0; i < 4; i++)
        // draw vertical lines
        drawLineFromPoint((startX), topY + 5, startX, topY + ((heightOfFrame + 10) * 3 + 5));
        drawLineFromPoint((startX) + 168, topY + 5, (startX) + 168, topY + ((heightOfFrame + 10) * 3 + 5));
        drawLineFromPoint(stEndPointRO, topY + 5, stEndPointRO, topY + ((heightOfFrame + 10) * 3 + 5));
        // bottom of the header box plus one line
        stEndYROBOBQ2 = topY + ((heightOfFrame + 10) * 3 + 5) + (heightOfFrame * 3 - heightOfFrame * 2);
    }//private void drawBoxForLogo()

    // Footer contains disclaimer and signatoies
    private void drawSignatureFooter(int offsetFromTop) {
        // draw signatories and disclaimer
        String strCompany = txtCompany;
        // An empty company name prints "Company" so the signature block always has a heading.
        if (strCompany.length() == 0)
            strCompany = "Company";
        drawText(strCompany, leftX + 350, offsetFromTop, false);

        drawText("Name      :..............................", leftX + 350, offsetFromTop + (float) (1.5 * heightOfFrame), false);
        // Names are drawn 0.2 frame above the dotted "Name" line so they sit on it.
        drawText(txtSurveyor, leftX + 350 + 60, offsetFromTop + (float) (1.3 * heightOfFrame), false);  // surveyor
        drawText("Signature :..............................", leftX + 350, offsetFromTop + (heightOfFrame * 3), false);
        drawText("Master / Chief Officer", leftX, offsetFromTop, false);
        drawText("Name      :..............................", leftX, offsetFromTop + (float) (heightOfFrame * 1.5), false);
        drawText(txtMaster, leftX + 60, offsetFromTop + (float) (heightOfFrame * 1.3), false);
        drawText("Signature :..............................", leftX, offsetFromTop + (heightOfFrame * 3), false);
        // recommended disclaimer
        if (strDisclaimer.equals("")) {
            drawLongText(txtDisclaimer, leftX, offsetFromTop + (4.5f * heightOfFrame));
        } //if (strDisclaimer.equals(""))
        else { // use provided disclaimer
            drawLongText(strDisclaimer, leftX, offsetFromTop +(4.5f * heightOfFrame));
        } //else use provided disclaimer
        // Callers do not restore the font size, so the next text drawn after the footer is 12
        // point.
        currentFontSize = 12;  // return to default font size
        paint.setTextSize(12);

    } //private void drawSignatureFooter(int offsetFromTop)

    // draw a roundrect with corners as specified
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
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
        // SRC_IN keeps the logo pixels only where the rounded rectangle was painted, so the four
        // corners become transparent with a radius of 20.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private void drawLinesForROBOBQ2() {
        float lineStartX, lineStartY;
        lineStartX = leftX;
        int i, noTanks = Integer.parseInt(strnumberOfTanks);
        // at most 30 rows are ruled
        if(noTanks > 30)
            noTanks = 30;
        // This overrides the dataStartY set by the caller, and the header and rows are placed from
        // it: with stEndYROBOBQ2 at 125 it becomes 125 + 6 * 15 = 215, the header prints at 195
        // and the first row at 225.
        dataStartY = stEndYROBOBQ2 + 6 * heightOfFrame;
        // Draw horizontal lines
        for (i = 0; i < noTanks + 3; i++) {
            // skip some between header
            if (i != 1) {
                // Rule i sits at dataStartY + 15 * (i - 2), so the first two rules frame the
                // header rows above dataStartY and each later rule closes one data row.
                drawLineFromPoint(lineStartX, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0, stEndPointRO, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0);
            }
            //Draw two lines for the header so readings fall nicely between
            if (i == 1) {
                // Rule 1 separates the two header rows, so it runs only under the columns whose
                // caption is split over both rows, not across the full width.
                if (strOBQorROB.equals("ROB"))
                    drawLineFromPoint(lineStartX + stTankRO - 3, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0, stEndPointRO - stRemarks - 36, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0);
                else if (strOBQorROB.equals("OBQ"))
                    drawLineFromPoint(lineStartX + stTankRO - 3, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0, stEndPointRO - stRemarks + (2 * stDipRO) - 44, dataStartY + (heightOfFrame * i) - (heightOfFrame * 2) - 0);

            }//if (i == 1)
        }//for (i = 0; i < noTanks + 3; i++)
        // We need to remember the lowest y-coordinate so that we draw the vertical lines to the right spot
        lowestY = dataStartY + (heightOfFrame * noTanks) - 0;
        // draw lines depending on whether the report type is OBQ or ROB
        lineStartY = dataStartY - (heightOfFrame * 2) - 0;
        // left edge
        drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
        // Tank width
        lineStartX = lineStartX + (stTankRO - 3);
        drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
        // Tank innage
        lineStartX = lineStartX + (stDipRO - 5);
        drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
        // Non liquid
        lineStartX = lineStartX + stDipRO;
        // The non liquid and liquid dividers start one frame lower so the "TOV" caption above them
        // can span the three quantity columns.
        drawLineFromPoint(lineStartX, lineStartY + heightOfFrame, lineStartX, lowestY);
        // Liquid Table
        lineStartX = lineStartX + stDipRO;
        drawLineFromPoint(lineStartX, lineStartY + heightOfFrame, lineStartX, lowestY);
        // Liquid Wedge
        lineStartX = lineStartX + stDipRO;
        // free water columns only exist in OBQ reports
        if (strOBQorROB.equals("OBQ")) {
            // Liquid Wedge/Free water dip
            drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
            // Free water dip
            lineStartX = lineStartX + stDipRO;
            drawLineFromPoint(lineStartX, lineStartY + heightOfFrame, lineStartX, lowestY);
            // Free water volume
            lineStartX = lineStartX + stDipRO;
            drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
        } //if(strOBQorROB.equals("OBQ"))
        // Remarks
        else {
            // ROB has no free water columns, so the remarks divider sits 8 past the wedge column.
            lineStartX = lineStartX + 8;
            drawLineFromPoint(lineStartX, lineStartY, lineStartX, lowestY);
        } // else
        // right edge
        drawLineFromPoint(stEndPointRO, lineStartY, stEndPointRO, lowestY);
    } //private void drawLinesForROBOBQ2()

} // public class ROBOBQReportPdf
