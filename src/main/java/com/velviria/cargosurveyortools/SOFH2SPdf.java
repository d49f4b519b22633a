/*
 * Builds a one-page statement of facts listing H2S readings per cargo tank, saves it as a PDF or a
 * JPEG, and then offers to open it and send it by email. onCreate reads the preferences and starts
 * CreateReportTask. Its background step loads the ship record and the tank rows from the local
 * database through ShipDataInterface, and its onPostExecute then calls CreatePdf or
 * CreateImageFile. Both draw through drawPage onto the shared canvas and paint fields, and the
 * drawing stages pass a vertical cursor, stEndYSOF1, from one to the next, so they must run in
 * drawPage's order. When the viewer returns, onActivityResult asks whether to email the file, and
 * any other result finishes the activity.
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

public class SOFH2SPdf extends Activity {

    /**
     * Created in CreatePdf. If the target file already exists it stays open until
     * ConfirmOverwriteDialog either writes it or closes it.
     */
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    String dbName = "Ships.db";
    SQLiteDatabase database;
    /**
     * Comes from the "tableName" extra and is used twice: as the key passed to ShipDataInterface
     * and inside the output file name, so "ABC" gives "SOFH2S -ABC-Full.pdf" or "SOFH2S -ABC.jpg".
     */
    String PDFFileNameSOFH2SPdf = "";
    PdfDocument.Page page;
    Paint paint;
    OutputStream os;
    String pathName;
    Canvas canvas;
    File TxferRptfile;
    /**
     * onCreate seeds this with 20 empty strings, and each returnSO1Data call replaces it. After
     * extraction it holds the last record fetched; drawPage reads indices 0 to 3 (ship, port,
     * cargo, date), 6 and 7 (intro, disclaimer) and 8 (row count).
     */
    ArrayList<String> DataSOF1 = new ArrayList<String>();
    /**
     * Result of extractReportValues: two strings per row at indices 2i and 2i+1, then the intro,
     * the disclaimer and the four header fields.
     */
    ArrayList<String> reportValues = new ArrayList<String>();
    ArrayList<String> DataSOF = new ArrayList<String>();
    String introTextSOF1 = "";
    String disclaimerTextSOF1 = "";
    String strShip;
    String strPort;
    String strCargo;
    String strDateRO;

    /**
     * Read with a default of "Pdf"; onPostExecute compares it with that exact string.
     */
    String PreferredExportFormat;
    /**
     * Selects the image branch in drawText and drawLongText and the email subject. It is set to
     * true only just before CreateImageFile runs.
     */
    boolean drawingImage = false;
    /**
     * Set at the end of extractReportValues; doInBackground waits on it.
     */
    boolean ReportCreationCompleted = false;
    File imageFile;
    /**
     * Holds the intended text size. Each stage that changes it also calls paint.setTextSize, and
     * drawPage restores only this field on exit, not the paint.
     */
    private int currentFontSize = 12;
    /**
     * Column widths shared by the table grid, the header and stEndPointNOD0. They are static, so
     * every instance of the activity shares them.
     */
    static float stKlNOD0 = 70;
    /**
     * Row height, set to 15 by drawPage; almost every vertical offset on the page is a multiple of
     * it.
     */
    float heightOfFrame,lowestY;
    float dataStartY;
    /**
     * Vertical cursor through the page. It is static, but drawBoxForLogo assigns it outright
     * before drawPage adds to it, so each report starts from the same position.
     */
    static float stEndYSOF1;
    static float stQDNOD0 = 100;
    static float stBblNOD0 = 70;
    static float stMTNOD0 = 70;
    static float stEndPointNOD0;
    String pdfFileName;

    /**
     * Right edge of the header box drawn by drawBoxForLogo.
     */
    float stEndPoint = 600;
    /**
     * Page origin: the logo's top-left corner and the base for every header offset.
     */
    float leftX = 20,topY = 30;
    private String txtCompany;
    private String txtSurveyor;
    private String txtMaster;
    private String txtDisclaimer;
    /**
     * CreateImageFile sets the canvas size to 712×860. drawText also uses reportWidth - 2 as its
     * overflow limit: 710 after CreateImageFile, and 790 while the field keeps its initial value
     * in the PDF path.
     */
    int reportHeight = 612;
    int reportWidth = 792;
    ArrayList<String> listMailAddressTO = new ArrayList<String>();
    ArrayList<String> listMailAddressCC = new ArrayList<String>();
    ProgressDialog progressBar;

    /**
     * PdfRequestCode marks the return from any viewer, PDF or JPEG, and leads to the email prompt.
     * EmailRequestCode marks the return from the mail app, and onActivityResult then finishes.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;
    Bitmap newBitmap = null;
    /**
     * Set to 44 on KitKat or later and checked in onPostExecute; on older versions the JPEG path
     * is always taken.
     */
    int APIVersion = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the name stays "", so the query key is empty and the files are named
        // "SOFH2S -.jpg" or "SOFH2S --Full.pdf".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PDFFileNameSOFH2SPdf = extras.getString("tableName");
        }
        setTitle("Preparing report");

        // Get preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");

        int loopCnt;
        DataSOF1.clear();
        // Provides indices 0 to 19 before extractReportValues replaces the list with a database
        // record.
        for (loopCnt = 0; loopCnt < 20; loopCnt++){
            DataSOF1.add("");
        }

        // Two TO and two CC addresses. Empty preferences still add "" entries, and those go into
        // the email address arrays as they are.
        String strMail1 = prefs.getString("mail1", "");
        String strMail2 = prefs.getString("mail2", "");
        String strMail3 = prefs.getString("mail3", "");
        String strMail4 = prefs.getString("mail4", "");
        listMailAddressTO.add(strMail1);
        listMailAddressTO.add(strMail2);
        listMailAddressCC.add(strMail3);
        listMailAddressCC.add(strMail4);

        txtDisclaimer = prefs.getString("disclaimer", "");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        // Only this flag is checked later; the format preference alone cannot force a PDF below
        // KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            APIVersion = 44;
        }
        // The database stays open until PrepareReportData closes it after extraction.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

        // Create report task
        new CreateReportTask().execute();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Runs extraction off the UI thread. Drawing and saving happen in onPostExecute on the UI
     * thread, because they show dialogs and start activities.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // PrepareReportData runs synchronously on this thread, and extractReportValues sets
            // ReportCreationCompleted just before it returns, so when extraction returns normally
            // the loop below exits on its first check.
            PrepareReportData();

            // Wait for report data to be completed
            while( true ) {

                // Check report processing completed
                if( ReportCreationCompleted ) {
                    break;
                }
            }

            // Return success
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressBar.dismiss();

            // Both conditions are needed for a PDF; any other ExportFormat value, or an older
            // device, produces a JPEG. drawingImage must be set before drawing because drawText
            // branches on it.
            if( APIVersion >= 44 && PreferredExportFormat.equals("Pdf") ) {
                // Set print to PDF
                drawingImage = false;
                CreatePdf();
            }else {
                // Set print to JPG
                drawingImage = true;
                CreateImageFile();
            }
        }
    }

    /**
     * Closes the database once extraction is done, so every read must happen inside
     * extractReportValues.
     */
    private void PrepareReportData() {

        // Extract report values from the database
        reportValues = extractReportValues();
        database.close();
    }

    /**
     * Draws the report onto an in-memory bitmap and hands it to SaveImage. The canvas and paint
     * fields are replaced here, so all drawing helpers target the bitmap.
     */
    private void CreateImageFile() {

        // Set Canvas size
        reportHeight = 860;
        reportWidth = 712;

        // topY is the origin for the header, logo and box; it is put back if it grew during
        // drawing.
        float savedTopY = topY;
        pdfFileName = "SOFH2S -" + PDFFileNameSOFH2SPdf + ".jpg";

        try {

            //Create a bitmap with the required height
            Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
            // The bitmap is filled with white because JPEG has no alpha channel; transparent
            // pixels would otherwise come out black.
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, conf);
            newBitmap.eraseColor(Color.WHITE);

            canvas = new Canvas(newBitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);

            drawPage();

            // May return before anything is written: if the file exists, the write waits for
            // ConfirmOverwriteImage.
            SaveImage();
            if (topY > savedTopY)
                topY = savedTopY;

        }catch(Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
            if (topY > savedTopY)
                topY = savedTopY;
        }
    }

    /**
     * Saves newBitmap to saved_images under the external storage root and then opens it in a
     * viewer. An existing file is not touched here; ConfirmOverwriteImage decides.
     */
    private void SaveImage() {

        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;

        File file = new File(path + "/saved_images");
        // mkdirs returns false when the folder already exists; the result is ignored and the write
        // below still proceeds.
        file.mkdirs();
        imageFile = new File(file, pdfFileName);
        if (imageFile.exists()) {

            ConfirmOverwriteImage();
        } else {
            try {
                fOut = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                Toast.makeText(this, "Jpg saved in " + path+"/saved_images/"+pdfFileName, Toast.LENGTH_SHORT).show();
                if (imageFile.exists()) {
                    Uri uri;
                    Intent intent;

                    // Android N and later reject file URIs passed to other apps, so a FileProvider
                    // content URI with a read grant is used there. The authority string must match
                    // the provider the app declares.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {

                        uri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Uses PdfRequestCode even for the image, so onActivityResult raises the
                        // email prompt after either viewer.
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SOFH2SPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders the report into a single-page PDF at the external storage root, not in saved_images.
     * It then opens it, or defers to ConfirmOverwriteDialog if the file exists.
     */
    private void CreatePdf() {

        pdfFileName = "SOFH2S -" + PDFFileNameSOFH2SPdf + "-Full.pdf";
        // These attributes request US Letter at 300 dpi with no margins. The page actually drawn
        // takes its 712×860 size from the PageInfo below, the same as the JPEG canvas.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                        setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                        setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                        setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300)).
                        setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        document = new PrintedPdfDocument(SOFH2SPdf.this, printAttrs);

        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
        // The page must be finished before writeTo; drawing after finishPage would have no effect
        // on the output.
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        reportHeight = 0;
        drawPage();

        // finish the page
        document.finishPage(page);

        //Save the document
        try {

            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);
            // The document is left open here because the dialog's OK button writes it later.
            if (TxferRptfile.exists()) {

                ConfirmOverwriteDialog();
            } else {
                os = new FileOutputStream(TxferRptfile);
                document.writeTo(os);
                document.close();
                os.close();

                Toast.makeText(this, "Pdf saved in " + pathName+"/" + pdfFileName, Toast.LENGTH_LONG).show();
                if (TxferRptfile.exists()) {
                    Uri uri;
                    Intent intent;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {

                        uri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SOFH2SPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            // Runs for any failure while saving: it closes the stream if one was opened, then the
            // document, and shows the exception message.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            document.close();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds reportValues. The first call with index 1 provides the row count, then one call per
     * row collects two values. For example, with a count of 3 the list holds 12 strings: pairs at
     * 0 to 5, the intro at 6, the disclaimer at 7, then ship, port, cargo and date at 8 to 11.
     */
    private ArrayList<String> extractReportValues(){
        int loopCount = 1;

        DataSOF1 = ShipDataInterface.returnSO1Data(this, database, PDFFileNameSOFH2SPdf, loopCount);
        // Throws NumberFormatException if index 8 is not an integer; that would end doInBackground
        // before the flag is set.
        int maxRecords = Integer.parseInt(DataSOF1.get(8));
        String introText = DataSOF1.get(6);
        String disclaimerText = DataSOF1.get(7);

        // Runs from 1 to maxRecords inclusive. Record 1 is fetched again inside the loop even
        // though the call above already fetched it.
        while( loopCount <= maxRecords ) {

            DataSOF1 = ShipDataInterface.returnSO1Data(this, database, PDFFileNameSOFH2SPdf, loopCount);

            DataSOF.add(DataSOF1.get(4));
            DataSOF.add(DataSOF1.get(5));

            loopCount++;
        }
        DataSOF.add(introText);
        DataSOF.add(disclaimerText);

        // These four come from the last record fetched, or from the first call when the count is
        // below 1.
        DataSOF.add(DataSOF1.get(0));
        DataSOF.add(DataSOF1.get(1));
        DataSOF.add(DataSOF1.get(2));
        DataSOF.add(DataSOF1.get(3));

        // Set only on this normal path; the wait loop in doInBackground depends on it.
        ReportCreationCompleted = true;
        return DataSOF;
    }

    /**
     * Asks whether to email the saved file. Both buttons end with onBackPressed, and a mail app
     * launched here reports back through EmailRequestCode.
     */
    private void ConfirmSendByEmail(){
        AlertDialog alertDialog;
        FrameLayout frameView = new FrameLayout(this);

        alertDialog = new AlertDialog.Builder(SOFH2SPdf.this).setView(frameView)
                .setTitle("Do you want to send report by email?").
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try{

                                    // In the JPEG path TxferRptfile is never set, so the image
                                    // file is used instead.
                                    if( TxferRptfile==null ) {
                                        TxferRptfile = imageFile;
                                    }

                                    if (TxferRptfile.exists()) {

                                        // Create Intent to send report as email
                                        String[] to = listMailAddressTO.toArray(new String[2]);
                                        // toArray copies the two preference addresses per list;
                                        // empty preferences become "" entries.
                                        String[] cc = listMailAddressCC.toArray(new String[2]);
                                        Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(TxferRptfile) : FileProvider.getUriForFile(SOFH2SPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);

                                        //Start email Intent
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        // ACTION_SENDTO with a bare mailto: URI matches only email
                                        // apps. The attachment travels in EXTRA_STREAM.
                                        intent.setData(Uri.parse("mailto:"));

                                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                                        intent.putExtra(Intent.EXTRA_CC, cc);
                                        if (!drawingImage) {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "H2S Report (Pdf)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "H2S Report");
                                        }else{
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "H2S Report (Jpg)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "H2S Report");
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, path);
                                        // Grant flags apply to the intent's data and ClipData
                                        // URIs, not to extras, so the file URI is placed in
                                        // ClipData for the read permission to reach the mail app.
                                        intent.setClipData(ClipData.newRawUri("", path));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        try {
                                            // If no app resolves, nothing is started and no toast
                                            // appears, but the dialog still closes and
                                            // onBackPressed runs below.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivityForResult(intent, EmailRequestCode);
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(SOFH2SPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }catch(Exception ex)
                                {
                                    Toast.makeText(SOFH2SPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();

                                onBackPressed();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Returning true consumes every key, including Back, so only the two
                            // buttons can close the dialog.
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return true;
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try{
                                    dialog.dismiss();
                                    // Return to calling Activity
                                    onBackPressed();
                                }catch (Exception ex) {ex.printStackTrace();}
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Handles a PDF whose file name already exists. OK writes the still-open document over it and
     * opens it; NO closes the document without writing and leaves the activity.
     */
    private void ConfirmOverwriteDialog() {

        AlertDialog alertDialog;
        FrameLayout frameView = new FrameLayout(this);

        alertDialog = new AlertDialog.Builder(SOFH2SPdf.this).setView(frameView)
                .setTitle("Entry exists, overwrite?").
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try{

                                    // FileOutputStream truncates the existing file, so the old PDF
                                    // is replaced completely.
                                    os = new FileOutputStream(TxferRptfile);
                                    document.writeTo(os);
                                    document.close();
                                    os.close();

                                    Toast.makeText(SOFH2SPdf.this, "Pdf saved in " + pathName+"/"+pdfFileName, Toast.LENGTH_LONG).show();
                                    if (TxferRptfile.exists()) {
                                        Uri uri;
                                        Intent intent;

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uri = Uri.fromFile(TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {

                                            uri = FileProvider.getUriForFile(SOFH2SPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intent, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(SOFH2SPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (IOException e) {
                                    try {
                                        if (os != null) {
                                            os.close();
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    document.close();
                                    Toast.makeText(SOFH2SPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return true;
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try{
                                    dialog.dismiss();
                                    // Releases the document that CreatePdf left open, since
                                    // nothing will write it now.
                                    document.close();
                                    // Return to calling Activity
                                    onBackPressed();
                                }catch (Exception ex) {ex.printStackTrace();}
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Handles an existing JPEG. OK deletes it and writes newBitmap in its place, then opens it; NO
     * leaves the activity and keeps the old file.
     */
    private void ConfirmOverwriteImage() {

        AlertDialog alertDialog;
        FrameLayout frameView = new FrameLayout(this);

        alertDialog = new AlertDialog.Builder(SOFH2SPdf.this).setView(frameView)
                .setTitle("Entry exists, overwrite?").
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try{
                                    imageFile.delete();
                                    OutputStream fOut = null;
                                    fOut = new FileOutputStream(imageFile);
                                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();

                                    Toast.makeText(SOFH2SPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();
                                    if (imageFile.exists()) {
                                        Uri uri;
                                        Intent intent;

                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uri = Uri.fromFile(imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {

                                            uri = FileProvider.getUriForFile(SOFH2SPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intent, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(SOFH2SPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (IOException e) {
                                    Toast.makeText(SOFH2SPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return true;
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try{
                                    dialog.dismiss();
                                    // Return to calling Activity
                                    onBackPressed();
                                }catch (Exception ex) {ex.printStackTrace();}
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Routes results by request code only: a viewer return leads to the email prompt, and any
     * other code finishes the activity. resultCode and data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PdfRequestCode) {

            // TxferRptfile is checked first. In the JPEG path it stays null until
            // ConfirmSendByEmail copies imageFile into it, so imageFile is what gets checked
            // there.
            if( TxferRptfile!=null ) {
                if (TxferRptfile.exists()) {
                    ConfirmSendByEmail();
                }
            }else if( imageFile!=null ) {
                if (imageFile.exists()) {
                    ConfirmSendByEmail();
                }
            }
        }else{
            finish();
        }
    }

    /**
     * Draws the whole page top to bottom: header and logo box, title with the Vessel/Terminal
     * boxes and the intro, tank table, disclaimer, and signature footer. Each stage starts from
     * the cursor left by the one before. It returns 0, and neither caller reads it.
     */
    private int drawPage() {

        // Saved so it can be restored at the end; the paint's own text size is not restored.
        int fontSize = currentFontSize;
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
        heightOfFrame = 15;

        dataStartY = topY + 190 + heightOfFrame;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");

        // An empty value leaves whatever text a previous drawing run had stored.
        if (!DataSOF1.get(6).equals("")) {
            introTextSOF1 = DataSOF1.get(6);
        }

        if (!DataSOF1.get(7).equals("")) {
            disclaimerTextSOF1 = DataSOF1.get(7);
        }

        strShip = DataSOF1.get(0);
            strPort = DataSOF1.get(1);
            strCargo = DataSOF1.get(2);
            strDateRO = DataSOF1.get(3);

        // Get logo - if selected
        drawLogoForSOF1();
        // With the defaults (topY 30, frame 15), drawBoxForLogo leaves the cursor at 185, so the
        // title starts at 215.
        stEndYSOF1=stEndYSOF1+(heightOfFrame*2);

        //The title of the statement
        float quantity = drawTitleForSOF1(stEndYSOF1);
        // quantity is the intro's line count returned by drawTitleForSOF1, not the title's.
        dataStartY = stEndYSOF1+(quantity*heightOfFrame);
        // 20 + 100 + 70 + 70 + 70 = 330.
        stEndPointNOD0 = leftX + stQDNOD0 + stKlNOD0 + stBblNOD0 + stMTNOD0;
        // The intro starts three frames below the title, so the table starts below its last line.
        stEndYSOF1 = stEndYSOF1 + ((quantity+3)*heightOfFrame);

        // The table's top line lies 5 below the cursor. With a one-line intro that is 215 + 4×15 +
        // 5 = 280.
        drawLinesForSOF1(stEndYSOF1+5);
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);

        //Print heading for the statement
        drawHeaderForSOF1(stEndYSOF1+(heightOfFrame * 2));

        //Print the measurements for the ship
        float rowY = stEndYSOF1 + heightOfFrame;
        // The row count read from the last fetched record decides how many reportValues pairs are
        // read and how many grid rows drawLinesForSOF1 drew.
        int loops = Integer.parseInt(DataSOF1.get(8));
        int loopCnt;
        String item1String = "";
        String item2String = "";

        // Steps two entries at a time: row k uses indices 2k and 2k+1. A row whose second value is
        // empty is skipped without advancing rowY, so the rows below move up while the grid keeps
        // a slot for every row.
        for (loopCnt =  0; loopCnt < (loops)*2; loopCnt=loopCnt+2){
            item1String = reportValues.get(loopCnt);
            item2String = reportValues.get(loopCnt+1);

            // Check theres an entry only to print
            if( item2String.length() > 0 && !item2String.equals("") ) {
                rowY = rowY + heightOfFrame;
                drawText(item1String, leftX + 40, rowY, false);
                drawText(item2String, leftX + 150, rowY, false);
            }
        }

        // Leaves four frames (60 units) between the last printed row and the disclaimer.
        rowY = rowY + (heightOfFrame * 4);

        float xPtr = leftX+5;
        float yPtr = rowY;

        // drawLongText measures its text before drawing, so null is turned into "" here.
        if (disclaimerTextSOF1==null){
            this.disclaimerTextSOF1 = "";
        }else if (disclaimerTextSOF1.length()==0){
            this.disclaimerTextSOF1 = "";
        }
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
        drawLongText(disclaimerTextSOF1, xPtr, yPtr);
        // Placed a fixed four frames below the disclaimer's start; drawLongText's returned line
        // count is not used for this position.
        drawText("Kindly acknowledge receipt of this letter.",xPtr, yPtr+(heightOfFrame*4), false);

        //----------------------- Report Final Section -----------------------
        //Print signature block
        int signatureYEnd = 730;
        // The signature block sits at y = 730 whatever the table's length.
        currentFontSize = 8;
        paint.setTextSize(currentFontSize);
        drawSignatureFooter(signatureYEnd);

        // Restore current font size
        currentFontSize = fontSize;

        return 0;
    }

    /**
     * Draws the title, the "served to" line with two boxes, and the intro, then returns the
     * intro's line count. drawPage uses that count to place the table.
     */
    private float drawTitleForSOF1(float endY)
    {
        float xPtr = leftX;
        float yPtr = endY;
        float quantity;
        currentFontSize = 10;
        String strTitleText = "Statement of facts: H2S content in cargo tanks ";
        quantity = drawLongText(strTitleText, xPtr, yPtr);

        int selectionBoxSize = 15;

        // With a one-line title starting at 215: 215 + 15 + 5 = 235, and the boxes span y 225 to
        // 240.
        yPtr = yPtr+(quantity*heightOfFrame)+5;
        drawSelectionBox(xPtr+150,(yPtr-heightOfFrame)+5,selectionBoxSize);
        drawSelectionBox(xPtr+250,(yPtr-heightOfFrame)+5,selectionBoxSize);

        drawText("This notice is served to:",xPtr, yPtr, false);
        // At x = 175 the "X" falls inside the first box (170 to 185), so the Vessel box is always
        // the one marked.
        drawText("X",xPtr+155, yPtr, false);
        drawText("Vessel",xPtr+170, yPtr, false);
        drawText("Terminal",xPtr+270, yPtr, false);

        yPtr = yPtr+(heightOfFrame*2);
        // An empty or null intro becomes one space, so drawLongText still gets a string and
        // returns 1.
        if (introTextSOF1==null){
            this.introTextSOF1 = " ";
        }else if (introTextSOF1.length()==0){
            this.introTextSOF1 = " ";
        }
        return drawLongText(introTextSOF1, xPtr, yPtr);
    }

    /**
     * Draws a square of side boxSize with four lines from its top-left corner.
     */
    private void drawSelectionBox(float left,float top,int boxSize){
        drawLineFromPoint(left, top,left+boxSize, top);//top
        drawLineFromPoint(left, top+boxSize,left+boxSize, top+boxSize);//bottom
        drawLineFromPoint(left, top,left, top+boxSize);//Left
        drawLineFromPoint(left+boxSize, top,left+boxSize, top+boxSize);//Right
    }

    /**
     * The baseline is one frame above top. drawPage passes the cursor plus 30, so the text lands
     * 10 below the table's top line, inside the first row.
     */
    private void drawHeaderForSOF1(float top) {
        float leftPart = leftX+7;
        float rightPart= leftPart +stQDNOD0;

        float yPtr= top-heightOfFrame-0;
        drawText(" Tank", leftPart, yPtr, false);

        drawText("   H2S reading (ppm)", rightPart, yPtr, false);
    }

    /**
     * Draws text from (startX, startY) and returns the number of lines used, which is 1 when the
     * text fits. Callers move down quantity × heightOfFrame. Wrapped lines restart at leftX, not
     * at startX. lineData must not be null, because both paths measure it first.
     */
    private float drawLongText(String lineData, float startX,float startY) {
        // The image branch draws straight onto the canvas with a 605 limit. The PDF branch uses
        // 610 for the whole line and 609 per word, and draws through drawText, which may split
        // again when its own limit is exceeded.
        float lineCount = 1;

        // Report type?
        if( drawingImage ) {
            Rect bounds = new Rect();
            paint.getTextBounds(lineData, 0, lineData.length(), bounds);

            if (bounds.width() + startX > 605) {
                String[] a = lineData.split(" ");

                // Wrap word by word to the next line
                for (String s : a) {
                    // A word that would cross the limit moves to a new line before being drawn. A
                    // single word longer than the space from leftX is still drawn there, past the
                    // limit.
                    if (paint.measureText(s) + startX > 605) {
                        startX = leftX;
                        startY = startY + heightOfFrame;
                        lineCount = lineCount + 1;
                    }

                    String strPrint = s.concat(" ");
                    canvas.drawText(strPrint, startX, startY, paint);
                    float xPutFrwdSpace = paint.measureText(strPrint);

                    // Update printing location
                    startX = startX + xPutFrwdSpace;

                    // The pointer can also pass the limit after a word is drawn; this starts a new
                    // line and counts it, even when no more words follow.
                    if (startX > 605) {
                        startX = leftX;
                        startY = startY + heightOfFrame;
                        lineCount = lineCount + 1;
                    }
                }
            } else {

                canvas.drawText(lineData, startX, startY, paint);
            }
        }else {
            float xPutFrwdSpace;
            if (paint.measureText(lineData) + startX > 610) {
                try {

                    String[] fraction = lineData.split(" ");

                    // Wrap word by word to the next line
                    for (String s : fraction) {
                        if (paint.measureText(s) + startX > 609) {
                            startX = leftX;
                            startY = startY + heightOfFrame;
                            lineCount = lineCount + 1;
                        }
                        String strPrint = s.concat(" ");
                        drawText(strPrint, startX, startY, false);
                        xPutFrwdSpace = paint.measureText(strPrint);

                        // Update printing location
                        startX = startX + xPutFrwdSpace;

                        if (startX > 609) {
                            startX = leftX;
                            startY = startY + heightOfFrame;
                            lineCount = lineCount + 1;
                        }
                    }
                } catch (Exception exc) {
                }
            } else {
                drawText(lineData, startX, startY, false);
            }
        }

        return lineCount;
    }

    /**
     * Draws one string. When it runs past reportWidth - 2 and has more than four words, the last
     * four go on the next line one frame lower; callers are not told, so their cursors do not
     * move. boolRight switches the paint to right alignment for this call only, and every call in
     * this class passes false.
     */
    private void drawText(String text, float x, float y, boolean boolRight) {

        // Report type?
        if( drawingImage ) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (boolRight) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }

            // With boolRight set, the overflow check is skipped and the text is drawn whole.
            if (bounds.width() + x > (reportWidth - 2) && !boolRight) {
                String mainText = "";
                String remText = "";

                String[] a = text.split(" ");
                // Four words or fewer are drawn whole even when they overflow.
                if (a.length > 4) {

                    // Move the last four words to the next line
                    for (int i = 0; i < (a.length - 4); i++) {
                        mainText = mainText + a[i] + " ";
                    }
                    for (int i = (a.length - 4); i < (a.length); i++) {
                        remText = remText + a[i] + " ";
                    }

                    canvas.drawText(mainText, x, y, paint);
                    canvas.drawText(remText, x, y + heightOfFrame, paint);

                } else {
                    canvas.drawText(text, x, y, paint);
                }
            } else {
                canvas.drawText(text, x, y, paint);
            }

            if (boolRight) {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }else {
            if (boolRight) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }

            // Same rule as the image branch, but measured with measureText. It is wrapped in a try
            // so that a failure falls back to truncation.
            if (paint.measureText(text) + x > (reportWidth - 2) && !boolRight) {
                try {
                    String mainText = "";
                    String remText = "";

                    String[] a = text.split(" ");
                    if (a.length > 4) {

                        // Move the last four words to the next line
                        for (int i = 0; i < (a.length - 4); i++) {
                            mainText = mainText + a[i] + " ";
                        }
                        for (int i = (a.length - 4); i < (a.length); i++) {
                            remText = remText + a[i] + " ";
                        }

                        canvas.drawText(mainText, x, y, paint);
                        canvas.drawText(remText, x, y + heightOfFrame, paint);

                    } else {
                        canvas.drawText(text, x, y, paint);
                    }
                } catch (Exception exc) {
                    // Shorten string length and retry
                    float mainTextLength;

                    mainTextLength = paint.measureText(text);

                    // Keeps the share of characters that fits in 62 units. For example, a
                    // 40-character string measuring 200 gives 40 × 62 / 200 = 12 characters; text
                    // of 62 or less is not drawn here.
                    if (mainTextLength > 62) {
                        int calcLen = (int) ((text.length() * 62) / mainTextLength);
                        String mainText = text.substring(0, calcLen);
                        canvas.drawText(mainText, x, y, paint);
                    }
                }
            } else {
                canvas.drawText(text, x, y, paint);
            }

            if (boolRight) {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawLineFromPoint(float startx, float starty,float endx, float endy) {
        canvas.drawLine(startx, starty,endx, endy, paint);
    }

    /**
     * Reads the logo path and the company, surveyor and master names from preferences. It draws
     * the optional logo at the page origin and the six header fields in two columns, then the box
     * around them. The names stored here are reused by drawSignatureFooter.
     */
    private void drawLogoForSOF1() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String logoPath = prefs.getString("logoview", "");
        Bitmap scaledBitmap;

        txtCompany = prefs.getString("companyhdr", "");
        txtSurveyor = prefs.getString("surveyorname", "");
        txtMaster = prefs.getString("mastername", "");

        if( logoPath.equals("") == false ) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a missing or unreadable file; the logo is then skipped
            // and the header is still drawn.
            Bitmap originalLogoBmp = BitmapFactory.decodeFile(logoPath, bmOptions);

            if (originalLogoBmp != null) {
                // Scaled to exactly 144×144, so a logo that is not square is stretched.
                scaledBitmap = Bitmap.createScaledBitmap(originalLogoBmp, 144, 144, true);
                scaledBitmap = getRoundedCornerBitmap(scaledBitmap);

                // With the defaults the logo fills (20,30) to (164,174), left of the box, which
                // starts at x = 167.
                Rect dst = new Rect((int)(leftX), (int)(topY), (int)(leftX + scaledBitmap.getWidth()), (int)(topY + scaledBitmap.getHeight()));
                canvas.drawBitmap(scaledBitmap, null, dst, null);
            }
        }

        String strHdr = txtCompany;
        String strSOFH2S = "SOF H2S Report: " + strShip + " ";
        String strSurveyor = "Surveyor: " + txtSurveyor;
        String strCargo = "Cargo: " + this.strCargo;
        String strDate = "Date: " + strDateRO;
        String strPort = "Port: ".concat(this.strPort);

        // leftIndent is 150, so the columns start at x = 170 and 340. The rows land at y = 55,
        // then 80 (25 + 15 + 10), then 105, one per cell of the box.
        int row = 25;
        int xFieldOffset = 130;
        int xFieldOffset2 = 170;
        int yFieldOffset = 10;
        float leftIndent = (int) (xFieldOffset + leftX);

        drawText(strHdr, leftX+leftIndent, (int)(topY+row), false);
        drawText(strSOFH2S, leftX+leftIndent+xFieldOffset2, (int)(topY+row), false);
        row += (heightOfFrame+yFieldOffset);
        drawText(strSurveyor, leftX+leftIndent, (int)(topY+row), false);
        drawText(strCargo, leftX+leftIndent+xFieldOffset2, (int)(topY+row), false);
        row += (heightOfFrame+yFieldOffset);
        drawText(strDate, leftX+leftIndent, (int)(topY+row), false);
        drawText(strPort, leftX+leftIndent+xFieldOffset2, (int)(topY+row), false);

        drawBoxForLogo();
    }

    /**
     * Draws the three-row, two-column grid around the header text and moves the cursor below it.
     * With the defaults, horizontal lines run from x 167 to 600 at y 35, 60, 85 and 110, and
     * vertical lines stand at x 167, 335 and 600.
     */
    private void drawBoxForLogo() {

        int lineMargin = 5;
        int verticalOffset = 147;
        float xPtr = leftX+verticalOffset;

        float yIncrement = heightOfFrame+10;                     // pixels
        for (int i = 0; i < 4; i++) {
            float yPtr = i*yIncrement+topY+lineMargin;
            drawLineFromPoint(xPtr,yPtr,stEndPoint,yPtr);
        }

        float hLine1End = xPtr+168;
        float vLine1 = xPtr;

        float vLine1Start = topY+lineMargin;
        float vLineEnd = yIncrement*3+topY+lineMargin;

        drawLineFromPoint(vLine1,vLine1Start,vLine1,vLineEnd);
        drawLineFromPoint(hLine1End,vLine1Start,hLine1End,vLineEnd);
        drawLineFromPoint(stEndPoint,vLine1Start,stEndPoint,vLineEnd);

        // 110 + 5 × 15 = 185. This assignment resets the static cursor for every report.
        stEndYSOF1=vLineEnd+(heightOfFrame*5);
    }

    /**
     * Draws two signature blocks, master on the left at x 20 and company on the right at x 370,
     * then the preference disclaimer below them. Each name is written slightly above its dotted
     * line.
     */
    private void drawSignatureFooter(int signatureYEnd) {

        int xPtr2 = 350;
        // 22.5 units below the heading. The names use 19.5, so they sit just above the dotted
        // "Name" line.
        float vertialSpacing = (float) (heightOfFrame*1.5);

        String txtCompanyData = txtCompany;
        // An empty company preference prints the word "Company" instead.
        if( txtCompanyData.length() == 0 ) {
            txtCompanyData = "Company";
        }

        drawText(txtCompanyData, leftX+xPtr2, signatureYEnd, false);
        drawText("Name      :..............................", leftX+xPtr2, signatureYEnd+vertialSpacing, false);
        drawText(txtSurveyor, leftX+xPtr2+60, signatureYEnd+(float) (heightOfFrame*1.3), false);
        drawText("Signature :..............................", leftX+xPtr2, signatureYEnd+(heightOfFrame*3), false);

        drawText("Master / Chief Officer", leftX, signatureYEnd, false);
        drawText("Name      :..............................", leftX, signatureYEnd+vertialSpacing, false);
        drawText(txtMaster, leftX+60, signatureYEnd+(float) (heightOfFrame*1.3), false);
        drawText("Signature :..............................", leftX, signatureYEnd+(heightOfFrame*3), false);

        // Draw Disclaimer footer
        drawLongText(txtDisclaimer, leftX, signatureYEnd+(float) (heightOfFrame*4.5));

        // Restore normal font size
        currentFontSize = 12;
        // Sets the paint back to 12 after the 8-point footer; drawPage then restores only
        // currentFontSize.
        paint.setTextSize(currentFontSize);
    }

    /**
     * Returns a copy of the bitmap with corners rounded to radius 20. A rounded rectangle is
     * painted first, then the bitmap is drawn over it in SRC_IN mode, which keeps source pixels
     * only where the rectangle is opaque. The rectangle's colour therefore matters only through
     * its alpha.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF347CCF;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;

        paint.setAntiAlias(true);
        // Starts fully transparent, so the cut-off corners stay transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws the tank table's grid. Horizontal lines run from x 25 to 245, one frame apart, and the
     * vertical lines separate the two columns.
     */
    private void drawLinesForSOF1(float tableTopY){
        float xPtr = leftX+5;
        float yPtr = tableTopY;

        int loops = Integer.parseInt(DataSOF1.get(8));
        int loopCntr=0;

        // Draws count + 2 lines, which frame a header row plus one row per record. With 3 records
        // that makes 5 lines and 4 rows.
        for (loopCntr=0; loopCntr<=loops+1; loopCntr++){
            drawLineFromPoint (xPtr,(loopCntr*heightOfFrame)+yPtr-0,245,(loopCntr*heightOfFrame)+yPtr-0);
        }

        // The bottom line sits (count + 1) frames below the top: 4 × 15 = 60 below it for 3
        // records.
        lowestY = ((loops+1)*heightOfFrame)+yPtr-0;

        drawLineFromPoint(xPtr, yPtr-0, xPtr, lowestY);
        drawLineFromPoint(xPtr+stQDNOD0, yPtr-0, xPtr+stQDNOD0, lowestY);
        // The right edge is at 25 + 100 + 50 + 70 = 245, matching where the horizontal lines end.
        drawLineFromPoint(xPtr+stQDNOD0+50+stKlNOD0, yPtr-0, xPtr+stQDNOD0+50+stKlNOD0, lowestY);
    }
}
