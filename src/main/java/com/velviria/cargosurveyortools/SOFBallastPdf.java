/*
 * Builds a one-page ballast statement-of-facts report from ship data looked up by the table name
 * passed in the intent, then saves it as a PDF page or a JPEG image, opens it in a viewer and
 * offers to email it. onCreate reads preferences, opens the database and starts CreateReportTask,
 * which loads DataSO3 in the background; onPostExecute picks the format and calls CreatePdf or
 * CreateImageFile. Both set up the shared canvas and paint fields and call drawPage, whose helpers
 * share leftX, topY, heightOfFrame and the static vertical cursor stEndYNOD1. The drawingImage
 * flag decides how drawText and drawLongText measure text. When the file already exists, an
 * overwrite dialog does the write; the viewer returns through onActivityResult, which offers
 * email, and the email result finishes the activity.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

public class SOFBallastPdf extends Activity {

    /**
     * drawPage saves and restores this value, but the paint only changes size where setTextSize is
     * called next to it.
     */
    private int currentFontSize = 12;
    /**
     * Vertical cursor below the header block; drawBoxForLogo sets it to 185 on every drawPage
     * before it is advanced, so its static sharing across instances does not carry values into a
     * new layout.
     */
    static float stEndYNOD1;

    File TxferRptfile;
    String pathName;
    String pdfFileName;
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    Paint paint;
    Canvas canvas;
    OutputStream os;
    /**
     * Row height of 15 set in drawPage; most vertical offsets in the layout are multiples of it.
     */
    float heightOfFrame;
    float dataStartY;
    String dbName = "Ships.db";
    SQLiteDatabase database;

    // Table name passed in by the calling activity
    String PDFFileNameSO3BAL = "";

    /**
     * Filled in drawPage from DataSO3 indices 0 to 8, in declaration order except noticeToShip.
     */
    String strShip        , 
    strPort              , 
    strDate              , 
    strCargo             ,
    noticeToShip         ,                    
    introTextSOFBAL        ,
    tnkConditionSOFBAL     ,
    observationsSOFBAL     ,
    SOFBALDisclaimer1      ,
    SOFBALDisclaimer2  ; 

    /**
     * Starts as ten empty placeholders and is replaced by the list from ShipDataInterface;
     * drawPage reads indices 0 to 8, so that list needs at least nine entries or get throws.
     */
    ArrayList<String> DataSO3 = new ArrayList<String>();

    /**
     * After loading this refers to the same list object as DataSO3.
     */
    ArrayList<String> reportValues = new ArrayList<String>();

    // Flag showing report is create as jpeg
    boolean drawingImage = false;

    // Flag representing report creation completed
    boolean ReportCreationCompleted = false;

    private String txtCompany;
    private String txtMaster;
    private String txtSurveyor;
    private String txtDisclaimer;

    ProgressDialog progressBar;

    /**
     * Right edge of the header grid; leftX and topY are the left margin and the top of the header.
     */
    float stEndPoint = (float) 600.0;
    float leftX = (float) 20;
    float topY = (float) 30;

    /**
     * Initial landscape letter size in points; CreateImageFile switches to 712 by 860. drawText
     * wraps at reportWidth - 2, so the PDF path tests against 790 and the image path against 710.
     */
    int reportHeight = 612;
    int reportWidth = 792;

    // Mail addresses
    ArrayList<String> listMailAddressTO = new ArrayList<String>();
    ArrayList<String> listMailAddressCC = new ArrayList<String>();

    /**
     * The viewer is started with code 1 for both formats; any other code returning to
     * onActivityResult finishes the activity.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;

    Bitmap newBitmap = null;

    File imageFile;

    /**
     * Set to 44 only on KitKat or newer, and onPostExecute requires it for the PDF path.
     */
    int APIVersion = 0;

    /**
     * Defaults to "Pdf"; any other stored value produces a JPEG.
     */
    String PreferredExportFormat;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This name is the lookup key for ShipDataInterface and also forms part of both output
            // file names.
            PDFFileNameSO3BAL = extras.getString("tableName");
        }

        // Set the activity title
        setTitle("Preparing report");

        // Set preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = prefs.getString("ExportFormat","Pdf");

        // Initialise strings for report
        DataSO3.clear();

        // Keeps the list at ten entries until the loaded list replaces it.
        for (int i = 0; i < 10; i ++) {
            DataSO3.add("");
        }

        // Get mail addresses
        String mailAddress1 = prefs.getString("mail1","");
        String mailAddress2 = prefs.getString("mail2","");
        String mailAddress3 = prefs.getString("mail3","");
        String mailAddress4 = prefs.getString("mail4","");

        // The first two addresses go to TO and the other two to CC; unset preferences still add
        // empty strings to the arrays.
        listMailAddressTO.add(mailAddress1);
        listMailAddressTO.add(mailAddress2);
        listMailAddressCC.add(mailAddress3);
        listMailAddressCC.add(mailAddress4);

        // Get disclaimer
        txtDisclaimer = prefs.getString("disclaimer","");

        // Locks portrait so the activity is not recreated mid-report by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Prepare progress bar to indicate that report is being created
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report..."); 

        // Get the API level build version to determine if Pdf or Jpg
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            this.APIVersion = 44;
        }
        // Connection to database done here
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        // AsyncTask to prepare report
        new CreateReportTask().execute();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Loads report data off the UI thread while a spinner shows, then draws and saves on the UI
     * thread in onPostExecute.
     */
    private class CreateReportTask extends AsyncTask <Void, Void, Void>{
        @Override
        protected void onPreExecute() {

            progressBar.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Loading runs synchronously and sets the completion flag before returning, so the
            // loop below exits on its first test.
            PrepareReportData();

            while (!ReportCreationCompleted) {
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void a) 
        {
            // Runs on the UI thread, so the drawing, the file dialogs and the viewer launch all
            // happen there after the spinner closes.
            progressBar.dismiss();

            // Both conditions are needed for PDF; for example a pre-KitKat device with "Pdf"
            // selected gets a JPEG. drawingImage is set before drawing because drawText and
            // drawLongText branch on it.
            if (APIVersion >= 44 && (PreferredExportFormat.equals("Pdf"))) {
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;
                CreateImageFile();
            }
        }
    }

    private void PrepareReportData() {
        reportValues = extractReportValues();
        ReportCreationCompleted = true;
    }

    /**
     * Renders onto a white 712 by 860 ARGB bitmap; changing reportWidth also moves drawText's wrap
     * limit to 710.
     */
    private void CreateImageFile() {

        // Initialise report height and width
        reportHeight = 860;
        reportWidth  = 712;

        // topY is put back to this value after drawing, on success or on an exception.
        float oldTopY = topY;

        pdfFileName = "SOFBallast -" + PDFFileNameSO3BAL + ".jpg";

        try {
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);

            // fill the background ofthe bitmap with white
            newBitmap.eraseColor(Color.WHITE);

            // create a canvas where we can draw on 
            canvas = new Canvas(newBitmap);

            // create a paint instance with which to draw 
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);

            paint.setTextAlign(Paint.Align.LEFT);

            // Draws through the canvas field, which now wraps newBitmap.
            drawPage();

            SaveImage();

            if (topY > oldTopY) {
                topY = oldTopY;
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (topY > oldTopY) {
                topY = oldTopY;
            }
        }

    }

    /**
     * Writes newBitmap to a saved_images folder under the external storage root; mkdirs does
     * nothing when the folder already exists.
     */
    private void SaveImage() {
        // Save the picture as a jpeg file in the saved_images directory
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        File file = new File(path , "/saved_images");
        file.mkdirs();

        imageFile = new File(file, pdfFileName); 

        // An existing file is not written here; ConfirmOverwriteImage writes it if the user
        // presses OK.
        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {
            try {

                fOut = new FileOutputStream(imageFile);
                // JPEG at quality 100, so the only loss is JPEG's own compression.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                Toast.makeText(SOFBallastPdf.this, "Jpg saved in " + file + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

                // Open the jpeg document only if it exists in the saved_images directory

                Intent jpgIntent;

                if(imageFile.exists()) {

                    // Below Android N a file URI is passed; from N a FileProvider content URI with
                    // a read grant is used, because exposing file URIs to other apps fails there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri jpgUri = Uri.fromFile(imageFile);
                        jpgIntent = new Intent(Intent.ACTION_VIEW);
                        jpgIntent.setDataAndType(jpgUri, "image/jpeg");
                        jpgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri jpgUri = FileProvider.getUriForFile(SOFBallastPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                        jpgIntent = new Intent(Intent.ACTION_VIEW);
                        jpgIntent.setDataAndType(jpgUri, "image/jpeg");
                        jpgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        jpgIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        jpgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // PdfRequestCode is reused for images so that onActivityResult offers the
                        // email step after either viewer.
                        startActivityForResult(jpgIntent, PdfRequestCode);
                    }
                    catch(ActivityNotFoundException e) {
                        Toast.makeText(SOFBallastPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();  
                    }

                }

            }   catch (Exception e)   {
                e.printStackTrace();
                Toast.makeText(SOFBallastPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Draws one page into a PrintedPdfDocument, then writes it to the external storage root, or
     * asks first when the file exists.
     */
    private void CreatePdf() {
        // Create a Pdf document
        pdfFileName = "SOFBallast -" + PDFFileNameSO3BAL + "-Full.pdf";

        // Letter media, colour, 300 by 300 dpi and no margins; the actual page size comes from the
        // PageInfo below.
        PrintAttributes printAttrs = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300)) 
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        document = new PrintedPdfDocument(this, printAttrs);

        // crate a page description
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();

        // start a page
        page = document.startPage(pageInfo);

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        reportHeight = 0;
        drawPage();

        // Finish page 1
        document.finishPage(page);        

        try {
            pathName = Environment.getExternalStorageDirectory().getPath();

            TxferRptfile = new File(pathName, pdfFileName);

            // The document is left open here so the overwrite dialog's OK handler can write it
            // later.
            if (TxferRptfile.exists()) {
                ConfirmOverwriteDialog();
            } else {
                //write the document content
                os = new FileOutputStream(TxferRptfile);

                // The document is closed before the stream, and only after writeTo has finished.
                document.writeTo(os);

                //close the document
                document.close();

                //close output stream
                os.close();                

                Toast.makeText(SOFBallastPdf.this, "Pdf saved in " +
                    pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                // Open the pdf document only if it exists

                Intent pdfIntent;

                if(TxferRptfile.exists()) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri pdfUri = Uri.fromFile(TxferRptfile);
                        pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(pdfUri, "application/pdf");
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri pdfUri = FileProvider.getUriForFile(SOFBallastPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(pdfUri, "application/pdf");
                        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        startActivityForResult(pdfIntent, PdfRequestCode);
                    }
                    catch(ActivityNotFoundException e) {
                        Toast.makeText(SOFBallastPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();  
                    }

                }

            }

        } catch (Exception e) {
            // On failure the stream and the document are both closed and the exception message is
            // shown.
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
            document.close();
            Toast.makeText(SOFBallastPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private ArrayList<String> extractReportValues() {

        // The returned list replaces DataSO3 entirely; the ten placeholders are dropped.
        DataSO3 = ShipDataInterface.returnSO3Data(this,database,PDFFileNameSO3BAL);

        return DataSO3;
    }

    /**
     * Offered after the viewer returns; OK builds a mail with the report attached, and both
     * buttons then leave the activity through onBackPressed.
     */
    private void ConfirmSendByEmail(){

        // Confirm if email intent is to be generated

        FrameLayout fl = new FrameLayout(this);

        new AlertDialog.Builder(this)

            .setView(fl)
            .setTitle("Do you want to send report by email?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Send email only if TxferRptfile exists

                        if (TxferRptfile == null) {
                            // On the JPEG path TxferRptfile is still null, so the image is
                            // attached; the assignment remains for later calls.
                            TxferRptfile = imageFile;
                        }

                        if (TxferRptfile.exists()) {
                            // With two-element lists, toArray fills and returns the supplied
                            // two-slot array.
                            String[] TO = listMailAddressTO.toArray(new String[2]);
                            String[] CC = listMailAddressCC.toArray(new String[2]);

                            Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(TxferRptfile)
                                    : FileProvider.getUriForFile(SOFBallastPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);

                            // ACTION_SENDTO with a bare mailto URI limits the choice to email
                            // apps; recipients come from the extras.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                            emailIntent.setData(Uri.parse("mailto:"));

                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_CC, CC);

                            if (!drawingImage) {
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SOF Ballast Report (Pdf)");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "SOF Ballast Report");
                            } else {
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SOF Ballast Report (Jpg)");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "SOF Ballast Report");
                            }

                            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                            // The URI is also put in ClipData so that the read grant flag covers
                            // the attachment for the receiving app.
                            emailIntent.setClipData(ClipData.newRawUri("", path));
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            try {
                                // Start only if an email client can handle the intent
                                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(emailIntent, EmailRequestCode);
                                }
                            }
                            catch(ActivityNotFoundException e) {
                                Toast.makeText(SOFBallastPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();  
                            }

                        }
                    } catch (Exception e) {
                        Toast.makeText(SOFBallastPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    onBackPressed();
                }
            }
            )

            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes every key, Back included, so the dialog closes only through its
                    // buttons.
                    return true;
                }
            })

            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        dialog.dismiss();
                        onBackPressed();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            })

            .create()
            .show();

    }

    /**
     * Asks before replacing an existing PDF; OK runs the same write-and-view steps as CreatePdf,
     * and NO leaves the activity without writing.
     */
    private void ConfirmOverwriteDialog(){

        FrameLayout fl = new FrameLayout(this);

        new AlertDialog.Builder(this)

            .setView(fl)
            .setTitle("Entry exists, overwrite?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        //write the document content
                        os = new FileOutputStream(TxferRptfile);

                        document.writeTo(os);

                        //close the document
                        document.close();

                        //close output stream
                        os.close();                

                    Toast.makeText(SOFBallastPdf.this, "Pdf saved in " +
                        pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                    // Open the pdf document only if it exists

                    Intent pdfIntent;

                    if(TxferRptfile.exists()) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Uri pdfUri = Uri.fromFile(TxferRptfile);
                            pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(pdfUri, "application/pdf");
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            Uri pdfUri = FileProvider.getUriForFile(SOFBallastPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                            pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(pdfUri, "application/pdf");
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        try {
                            startActivityForResult(pdfIntent, PdfRequestCode);
                        }
                        catch(ActivityNotFoundException e) {
                            Toast.makeText(SOFBallastPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();  
                        }

                    }

                    } catch(IOException e) {
                        try {
                            if (os != null) os.close();
                        } catch (IOException ignored) {
                        }
                        document.close();
                        Toast.makeText(SOFBallastPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                }
            }
            )

            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            })

            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        dialog.dismiss();
                        onBackPressed();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            })

            .create()
            .show();

    }

    /**
     * Asks before replacing an existing JPEG; OK deletes and rewrites it from newBitmap and opens
     * it, and NO leaves the activity.
     */
    private void ConfirmOverwriteImage(){

        FrameLayout fl = new FrameLayout(this);

        new AlertDialog.Builder(this)

            .setView(fl)
            .setTitle("Entry exists, overwrite?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        imageFile.delete();
                        FileOutputStream fOut = new FileOutputStream(imageFile);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();

                        Toast.makeText(SOFBallastPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                        // Open the image document only if it exists 

                        Intent imgIntent;

                        if(imageFile.exists()) {

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                Uri jpgUri = Uri.fromFile(imageFile);
                                imgIntent = new Intent(Intent.ACTION_VIEW);
                                imgIntent.setDataAndType(jpgUri, "image/jpeg");
                                imgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else {
                                Uri jpgUri = FileProvider.getUriForFile(SOFBallastPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                imgIntent = new Intent(Intent.ACTION_VIEW);
                                imgIntent.setDataAndType(jpgUri, "image/jpeg");
                                imgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                imgIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                imgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            try {
                                startActivityForResult(imgIntent, PdfRequestCode);
                            }
                            catch(ActivityNotFoundException e) {
                                Toast.makeText(SOFBallastPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();  
                            }

                        }

                    } catch(IOException e) {
                        Toast.makeText(SOFBallastPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();

                }
            }
            )

            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            })

            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        dialog.dismiss();
                        onBackPressed();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            })

            .create()
            .show();

    }

    /**
     * The result code is ignored. After the viewer, email is offered if the saved file exists,
     * with TxferRptfile checked before imageFile; every other request code finishes the activity.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        if (requestCode == PdfRequestCode) {
            // Send email only if TxferRptfile exists
            if (TxferRptfile != null) {
                if (TxferRptfile.exists()) {
                    ConfirmSendByEmail();
                }
            } else {
                if (imageFile != null) {
                    if (imageFile.exists()) {
                        ConfirmSendByEmail();
                    }
                }
            }
        } else {
            finish();
        }

    }

    /**
     * Lays out the whole page on the current canvas: header with logo and grid, title with
     * recipient boxes and intro, four body blocks, an acknowledgement line and the signature
     * footer. It always returns 0.
     */
    private int drawPage()  {

        // Prepare drawing page and internal variables
        // Used for both for pdf and image drawing

        int returnValue = 0;

        // Store current font size
        int oldFontSize = currentFontSize;

        // Default font size
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        heightOfFrame = (float) 15.0;
        // With topY 30 this gives 235; the value is recomputed after the title.
        dataStartY = topY + (float) 190.0 + heightOfFrame;

        noticeToShip = "Yes";

        strShip        = DataSO3.get(0);
        strPort        = DataSO3.get(1);
        strDate        = DataSO3.get(2);
        strCargo       = DataSO3.get(3);
        introTextSOFBAL      = DataSO3.get(4);
        tnkConditionSOFBAL   = DataSO3.get(5);
        observationsSOFBAL   = DataSO3.get(6);
        SOFBALDisclaimer1    = DataSO3.get(7);
        SOFBALDisclaimer2    = DataSO3.get(8);

        // Statement of facts
        drawLogoForNOD1();

        // 185 + 30 = 215, the baseline of the title.
        stEndYNOD1 = stEndYNOD1 + heightOfFrame * 2;

        float startY = stEndYNOD1;

        float lineCount = drawTitleForNOD1(startY);

        // For a one-line intro this is 215 + 2 × 15 = 245.
        dataStartY = startY + (lineCount + (float) 1.0) * heightOfFrame;

        stEndYNOD1 = stEndYNOD1 + heightOfFrame * 4;

        // Body text starts at a fixed offset below the title. stEndYNOD1 became 215 + 60 = 275
        // above, and currentY is 275 + 60 = 335 with topY 30. The intro's lines run from startY +
        // 5 rows (290), so an intro of four or more lines moves the body to one row below its
        // last line.
        float currentY = Math.max(stEndYNOD1 + 2 * heightOfFrame + 2 * heightOfFrame, startY + (5 + lineCount) * heightOfFrame);

        float x = leftX + 5;

        float y = currentY;

        // Each block starts at x 25 and is followed by one blank row: a two-line block at 335 puts
        // the next one at 335 + 3 × 15 = 380.
        lineCount = drawLongText(tnkConditionSOFBAL,x,y);

        y = y + heightOfFrame * (1 + lineCount);
        lineCount = drawLongText(observationsSOFBAL,x,y);

        y = y + heightOfFrame * (1 + lineCount);
        lineCount = drawLongText(SOFBALDisclaimer1,x,y);

        y = y + heightOfFrame * (1 + lineCount);
        lineCount = drawLongText(SOFBALDisclaimer2,x,y);

        // Restore font size
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        // Unlike the blocks above, no blank row is added before the acknowledgement line.
        y = y + heightOfFrame * lineCount;

        String ackLetter = "Kindly acknowledge receipt of this letter.";

        drawText(ackLetter,x,y,false);

        // Write footer details
        currentFontSize = 8;

        paint.setTextSize(currentFontSize);

        // The footer sits at a fixed baseline of 730, not below the body.
        drawSignatureFooter(730);

        // Restore original font size
        currentFontSize = oldFontSize;

        return returnValue;
    }

    /**
     * Draws the title, the served-to line with two tick boxes, and the intro text below them, and
     * returns the intro's line count for drawPage's spacing.
     */
    private float drawTitleForNOD1(float startY) {

        float endY;

        float startX = leftX;

        // Only the field changes here; the paint keeps its current text size.
        currentFontSize = 10;

        String statementTitle = "Statement of facts: (De)Ballasting during cargo operation." ;

        drawLongText(statementTitle,startX,startY) ;

        // With startY 215 the recipient row's baseline is 260.
        endY = startY + 3 * heightOfFrame;

        float startXBox = leftX + (float) 150;

        // Draw rectangle for selection of Ship/Terminal
        // Destination Box
        float topLeftX = startXBox;
        // The box spans from endY - 10 to endY + 5, so the label baseline at endY falls inside it;
        // for example 250 to 265.
        float topLeftY = endY - heightOfFrame + 5;
        float boxDimension = (float) 15;
        drawSelectionBox(topLeftX,topLeftY,boxDimension);

        // Destination Box
        topLeftX = leftX + (float) 250;
        drawSelectionBox(topLeftX,topLeftY,boxDimension);

        startX = leftX;

        String recipientTxt = "This notice is served to:";

        drawText(recipientTxt,startX,endY,false);

        recipientTxt = "X";

        // The X at leftX + 155 lands inside the first box (x 170 to 185), so Vessel is always
        // marked and the Terminal box stays empty.
        startX = leftX + (float) 155;

        drawText(recipientTxt,startX,endY,false);

        recipientTxt = "Vessel";

        startX = leftX + (float) 170;

        drawText(recipientTxt,startX,endY,false);

        recipientTxt = "Terminal";

        startX = leftX + (float) 270;

        drawText(recipientTxt,startX,endY,false);

        // Notice data section of notice to ship            
        // Reset starting point for second part within the block
        endY = endY + 2 * heightOfFrame;

        // Empty intro text becomes one space; the line count returned is 1 either way. A null
        // value would throw here.
        introTextSOFBAL = introTextSOFBAL.length() == 0 ? " " : introTextSOFBAL; 

        return drawLongText(introTextSOFBAL,leftX,endY);

    }

    /**
     * Draws the four sides of a square whose top-left corner and side length are given.
     */
    private void drawSelectionBox(float startLeftX, float startLeftY, float boxDimension)
    {
        // Upper horizontal line
        float startX = startLeftX;
        float endX = startLeftX + boxDimension;
        float upperY = startLeftY;

        drawLineFromPoint(startX, upperY, endX, upperY);

        // Lower horizontal line
        float lowerY = startLeftY + boxDimension; 

        drawLineFromPoint(startX, lowerY, endX, lowerY);

        // Left vertical line
        startX = startLeftX;
        endX = startLeftX;
        float startY = upperY;
        float endY = lowerY;

        drawLineFromPoint(startX, startY, endX, endY);

        // Right vertical line
        startX = startLeftX + boxDimension;
        endX = startX;
        startY = upperY;
        endY = lowerY;

        drawLineFromPoint(startX, startY, endX, endY);
    }

    /**
     * Draws text starting at (x, y), wrapping word by word near the right edge, and returns the
     * number of rows it took; text that fits is drawn once and counts as 1.
     */
    private float drawLongText(String RuleText,float x,float y) {

        float LastX;
        float ReturnLineNumber = (float) 1.0;

        if (!drawingImage) {
            /*
             * Draw the text aligned with margins and wrapping at end of page
             *
             */

            // Check if drawing on canvas will go outside the page
            LastX = x + paint.measureText(RuleText);

            // Wrapped rows restart at leftX, not at x, so continuation lines lose any indent
            // passed in.
            if (LastX > 610) {

                try {

                    String[] splitWords = RuleText.split(" ");

                    for (String word: splitWords) {

                        // A word that would end past 609 starts a new row; for example a 60 px
                        // word at x 560 ends at 620, so it moves to x 20 one row lower and the
                        // count becomes 2.
                        if (paint.measureText(word) + x > 609) {
                            y += heightOfFrame;
                            ReturnLineNumber++;
                            x = leftX;
                        }

                        // Words are drawn with a trailing space and x advances by that width;
                        // double spaces yield empty words that are drawn as single spaces.
                        word = word.concat(" ");

                        drawText(word,x,y,false);

                        x += paint.measureText(word);

                        // When a word's trailing space pushes x past 609 the count rises, even
                        // after the last word, leaving an extra blank row.
                        if (x > 609) {
                            y += heightOfFrame;
                            ReturnLineNumber++;
                            x = leftX;
                        }

                    }

                    return ReturnLineNumber;

                }
                catch (Exception e) {
                    // An exception returns the rows counted so far, with the text partly drawn.
                    return ReturnLineNumber;
                }

            } else {

                drawText(RuleText,x,y,false);

            }

        } else {

            // Create a rectangle for the text
            Rect bounds = new Rect();

            // The image branch tests the visible glyph bounds against 605 and draws straight onto
            // the canvas, bypassing drawText.
            paint.getTextBounds(RuleText, 0, RuleText.length(), bounds);

            // Check if drawing on canvas will go outside the page
            LastX = x + bounds.width();

            if (LastX > 605 ) {

                String[] splitWords = RuleText.split(" ");

                for (String word: splitWords) {

                    if (paint.measureText(word) + x > 605) {
                        y += heightOfFrame;
                        ReturnLineNumber++;
                        x = leftX;
                    }

                    word = word.concat(" ");

                    canvas.drawText(word,x,y,paint);

                    x += paint.measureText(word);

                    if (x > 605) {
                        y += heightOfFrame;
                        ReturnLineNumber += 1;
                        x = leftX;
                    }

                }
            } else {
                canvas.drawText(RuleText,x,y,paint);
            }

        }

        return ReturnLineNumber;

    }

    /**
     * Draws one line, breaking it once when it would overrun reportWidth - 2. alignRight switches
     * the paint to right alignment and skips the overrun test; every caller in this class passes
     * false.
     */
    private void drawText(String lineToWrite,float x,float y, boolean alignRight) {
        /*
         * Draw the text aligned with margins and wrapping at end of page
         *  if necessary
         */

        if (!drawingImage) {
            // Check if drawing on canvas will go outside the page

            if (alignRight){
                paint.setTextAlign(Paint.Align.RIGHT);
            }

            // An overrunning line with more than four words keeps all but the last four on row y
            // and puts those four on the next row at the same x; for example seven words give
            // three on y and four on y + 15. Four or fewer words are drawn whole.
            if ((paint.measureText(lineToWrite) + x) > reportWidth - 2 && (!alignRight)) {
                try {
                    String[] splitWords = lineToWrite.split(" ");

                    if (splitWords.length > 4) {
                        int wordsOnNextRow = 4;

                        // Draw from end ensuring alignment at end if necessary
                        String startPart = "";
                        int j;
                        for (j = 0; j < splitWords.length - wordsOnNextRow; j++) {
                            startPart = startPart + splitWords[j] + " ";
                        }
                        String finalPart = "";
                        for(int k = j; k < splitWords.length; k++) {
                            finalPart = finalPart + splitWords[k] + " ";
                        }

                        canvas.drawText(startPart,x,y,paint);
                        canvas.drawText(finalPart,x,y + heightOfFrame,paint);
                    } else {
                        canvas.drawText(lineToWrite,x,y,paint);
                    }

                } catch (Exception e) {
                    // Cannot split words
                    int maxWidth = 62;

                    float textWidth = paint.measureText(lineToWrite);

                    if (textWidth > maxWidth) {
                        // Determine how much to get out
                        int maxChrsToDisplay = (int) (lineToWrite.length() * maxWidth / textWidth);
                        String latestLine = lineToWrite.substring(0,maxChrsToDisplay);
                        canvas.drawText(latestLine,x,y,paint);
                    }
                }
            } else {
                canvas.drawText(lineToWrite,x,y,paint);
            }  

            // Restore default alignment
            if (alignRight){
                paint.setTextAlign(Paint.Align.LEFT);
            }

        } else {
            // Create a rectangle for the text
            Rect bounds = new Rect();

            // Same rule as the PDF branch but measured with glyph bounds, and without a catch.
            paint.getTextBounds(lineToWrite, 0, lineToWrite.length(), bounds);

            if (alignRight){
                paint.setTextAlign(Paint.Align.RIGHT);
            }

            if ((bounds.width() + x) > reportWidth - 2 && (!alignRight)) {

                String[] splitWords = lineToWrite.split(" ");

                if (splitWords.length > 4) {
                    int wordsOnNextRow = 4;

                    // Draw from end ensuring alignment at end if necessary
                    String startPart = "";
                    int j;
                    for (j = 0; j < splitWords.length - wordsOnNextRow; j++) {
                        startPart = startPart + splitWords[j] + " ";
                    }
                    String finalPart = "";
                    for(int k = j; k < splitWords.length; k++) {
                        finalPart = finalPart + splitWords[k] + " ";
                    }

                    canvas.drawText(startPart,x,y,paint);
                    canvas.drawText(finalPart,x,y + heightOfFrame,paint);
                } else {
                    canvas.drawText(lineToWrite,x,y,paint);
                }

            } else {
                canvas.drawText(lineToWrite,x,y,paint);
            }

            // Restore default alignment
            if (alignRight){
                paint.setTextAlign(Paint.Align.LEFT);
            }

        }

    }

    private void drawLineFromPoint(float lineStartX, float lineStartY, float lineStopX,float lineStopY)
    {
            canvas.drawLine(lineStartX, lineStartY, lineStopX, lineStopY, paint);
    }

    /**
     * Loads the logo path and header names from preferences, draws the logo in the top-left
     * corner, writes six header lines in two columns, then draws the grid around them.
     */
    private void drawLogoForNOD1() {
        // Retrieve logo and company name from settings

        SharedPreferences cargoprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        String imageFileName = cargoprefs.getString("logoview","");
        txtCompany   = cargoprefs.getString("companyhdr","");
        txtSurveyor  = cargoprefs.getString("surveyorname","");
        txtMaster    = cargoprefs.getString("mastername","");

        // Display logo
        if(!imageFileName.equals("")){   

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a missing or unreadable path, and the logo is then
            // skipped without an error.
            Bitmap currentPicture = BitmapFactory.decodeFile(imageFileName,options);

            if (currentPicture != null) {
            // Display resized picture
            Bitmap resizedPicture = Bitmap.createScaledBitmap(currentPicture, 144, 144, true);

            // Get rounded corners
            Bitmap roundedBitmap = getRoundedCornerBitmap(resizedPicture);

            // Adapt rectangle dimensions
            Rect srcRect = new Rect((int) leftX, (int) topY, (int) (leftX + roundedBitmap.getWidth()), (int) (topY + roundedBitmap.getHeight()));

            // Draw logo
            canvas.drawBitmap(roundedBitmap, null, srcRect, null);
            }

        }

        // Display company info next to the logo

        // Company name
        String lineToWrite = txtCompany;
        // Surveyor
        String SurveyorName = "Surveyor: " + txtSurveyor;
        // Port
        String port = "Port: ".concat(strPort);
        // Date
        String Date = "Date: " + strDate;
        // Cargo
        String Cargo = "Cargo: " + strCargo;

        String Ship = "Statement of facts: " + strShip + " ";

        // From second row starting point to second column
        float x = (int) (leftX + 130);
        // Same starting point as first column
        float y = (int) (topY + 25);

        lineToWrite = txtCompany;
        drawText(lineToWrite,x + leftX,y,false);

        lineToWrite = Ship;
        drawText(lineToWrite,x + leftX + (float) 170,y,false);

        lineToWrite = SurveyorName;

        // Increase y coordinate by a third of an inch
        y = (int) (y + (heightOfFrame + 10));

        drawText(lineToWrite,x + leftX,y,false);

        lineToWrite = Cargo;
        drawText(lineToWrite,x + leftX + (float) 170,y,false);

        lineToWrite = Date;

        // Increase y coordinate by a third of an inch
        y = (int) (y + (heightOfFrame + 10));

        drawText(lineToWrite,x + leftX,y,false);

        lineToWrite = port;
        drawText(lineToWrite,x + leftX + (float) 170,y,false);

        // Draw box for logo section
        drawBoxForLogo() ;

    }

    /**
     * Draws four horizontal rules at y 35, 60, 85 and 110 from x 167 to 600, with verticals at
     * 167, 335 and 600, forming three rows by two columns around the header text, then moves
     * stEndYNOD1 to 110 + 75 = 185.
     */
    private void drawBoxForLogo() {
        // Draw rows
        float startX1 = leftX + (float) 147;
        float stopX = stEndPoint;

        float startY;
        float stopY;

        int numberOfLines = 4;

        for (int i = 0;i < numberOfLines; i++) {
            // Row i lies at i × 25 + 35, so the rules sit 20 points above each text baseline.
            startY = i * (heightOfFrame + 10) + topY + 5; 
            stopY = startY;
            drawLineFromPoint(startX1,startY,stopX,stopY);
        }

        // Draw columns
        startY = topY + 5;
        stopY = (heightOfFrame + 10) * (float) (numberOfLines-1) + topY + 5;
        float startX2 = startX1;

        drawLineFromPoint(startX1,startY,startX2,stopY);

        // Second column
        startX1 = startX1 + (float) 168;
        startX2 = startX1;

        drawLineFromPoint(startX1,startY,startX2,stopY);

        // Longest column
        startX1 =  stEndPoint;
        startX2 = startX1;

        drawLineFromPoint(startX1,startY,startX2,stopY);

        // Advance current Y position only once
        stEndYNOD1 = stopY + heightOfFrame * 5 ;

    }

    /**
     * Draws two signature blocks on baseline Y, company on the right at x 370 and master on the
     * left at x 20, then the disclaimer below them. With Y 730 the dotted name line is at 752.5,
     * the signature line at 775 and the disclaimer at 797.5.
     */
    private void drawSignatureFooter(int Y) {
        float y = Y;
        float x = leftX + 350;

        String ownerLine = txtCompany;

        // An empty company name shows the word Company instead.
        if(ownerLine.length() == 0)
            ownerLine = "Company";

        drawText(ownerLine,x,y,false);

        // All rows below are offset from the footer start
        String ownerName = "Name      :..............................";
        String normalName = ownerName;

        drawText(ownerName,x,(float) (heightOfFrame * 1.5) + y,false);

        ownerName = txtSurveyor;
        // The name goes 60 points right and 3 points above the dotted baseline (19.5 against
        // 22.5), so it appears written on the dots.
        drawText(ownerName,x + (float) 60,(float) (heightOfFrame * 1.3) + y,false);

        String ownerSignature = "Signature :..............................";
        String normalSignature = ownerSignature;

        drawText(ownerSignature,x,heightOfFrame * 3 + y,false);

        String masterPosition = "Master / Chief Officer";

        // Same height
        drawText(masterPosition,leftX,y,false);

        drawText(normalName,leftX,(float) (heightOfFrame * 1.5) + y,false);

        ownerName = txtMaster;
        drawText(ownerName,leftX + (float) 60,(float) (heightOfFrame * 1.3) + y,false);

        drawText(normalSignature,leftX,heightOfFrame * 3 + y,false);

        ownerName = txtDisclaimer;
        // Uses the disclaimer read in onCreate and wraps through drawLongText from the left
        // margin, so long text continues on the rows below.
        drawLongText(ownerName,leftX,y + (float) (heightOfFrame * 4.5));

        currentFontSize = 12;
        // Leaves the paint at 12 for any drawing that follows the footer.
        paint.setTextSize(12);

    }

    /**
     * Code to produce image with rounded corner
     * 
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The output starts fully transparent; a rounded rectangle with a 20 px radius is painted
        // as a mask, and SRC_IN then draws the source bitmap only where the mask is opaque, so the
        // corners stay transparent. The fill colour matters only for its alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff347ccf;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;                       // Regulate corner radius

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
