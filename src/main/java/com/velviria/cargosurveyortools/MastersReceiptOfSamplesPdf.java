/*
 * Builds a master's receipt of samples report for one table of ship data, saves it as a PDF or a
 * JPEG, then offers to open it and send it by email. onCreate reads preferences and opens the
 * database, and CreateReportTask loads the rows through ShipDataInterface in the background. Back
 * on the UI thread it picks CreatePdf or CreateImageFile by API level and the ExportFormat
 * preference. Both paths call drawPage, which draws through the shared canvas, paint, topY and
 * drawingImage fields, so those must be set before it runs. After saving, a viewer is launched,
 * and its result leads to ConfirmSendByEmail; the overwrite dialogs take over the write when the
 * file already exists.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * Expects the extra tableName in its starting intent; it selects the rows to load and becomes part
 * of the output file name.
 */
public class MastersReceiptOfSamplesPdf extends Activity {
        /**
         * Opened in onCreate before the background task starts and closed in finish, so every path
         * that ends the activity releases it.
         */
        SQLiteDatabase database;
        /**
         * Opened with openOrCreateDatabase, so a missing file is created empty rather than causing
         * an error.
         */
        String dbName = "Ships.db";
        ProgressDialog progressBar;
        private String txtDisclaimer;
        /**
         * Read in onCreate and again in drawPage; only the exact value Pdf, together with API 19
         * or later, selects PDF output.
         */
        String PreferredExportFormat;
        private String txtMaster;
        private String txtSurveyor;
        private String txtCompany;
        /**
         * Remarks text, drawn after the acknowledgement and disclaimer at the end of the rows on
         * each page.
         */
        private String strRemarks;
        /**
         * Starts as the disclaimer preference and is replaced by the table's own disclaimer when
         * that is not empty.
         */
        private String strDisclaimer;
        private String strDateSR;
        private String strCargo;
        private String strShip;
        private String strPort;
        /**
         * Entry count as read from the table; it is parsed with Integer.parseInt in several
         * places, so it must hold a decimal integer.
         */
        private String strnumberOfEntries;

        /**
         * Table name from the intent extra tableName; it stays empty when the intent has no
         * extras.
         */
        String PDFFileNameSamplingReportPdf = "";
        /**
         * Scratch list that holds one row returned by ShipDataInterface at a time.
         */
        ArrayList<String> DataSampling2 = new ArrayList<String>();
        /**
         * Flat list with six strings per entry, so entry i occupies indexes 6*i to 6*i+5; drawPage
         * reads it with that stride.
         */
        ArrayList<String> reportValues = new ArrayList<>();
        /**
         * Filled by extractReportValues and returned as reportValues, so after PrepareReportData
         * both fields refer to the same list.
         */
        ArrayList<String> DataSampling = new ArrayList<String>();

    /**
     * stEndYVEF is the y just below the logo box plus one frame; drawBoxForLogo writes it, and it
     * is read to place the title and grid. stEndPointSample is the right edge of the grid and of
     * the box.
     */
    private static float stEndYVEF;private static float stEndPointSample;
    Paint paint;
    /**
     * Mirrors the paint's text size; each change sets both, and drawHeaderForSampling restores the
     * saved value when it is done.
     */
    private int currentFontSize = 12;
    /**
     * drawingImage selects the bitmap or PDF branch in drawText, drawLongText and drawPage.
     * ReportCreationCompleted is set by extractReportValues and polled by the background task.
     */
    boolean drawingImage = false;boolean ReportCreationCompleted = false;
    /**
     * Together with secondPageIsClosed, records whether drawPage already finished the first or
     * second PDF page, so CreatePdf finishes each started page once.
     */
    private boolean firstPageIsClosed = false;
    private boolean secondPageIsClosed = false;
    /**
     * Row height; drawPage sets it to 15, and every vertical step in the layout is a multiple of
     * it.
     */
    private float heightOfFrame = 0;
    /**
     * Bottom of the grid's vertical lines, set by drawLinesForSampling.
     */
    private float lowestY;
    private float dataStartY;
    private float leftX = 20;
    /**
     * topY is the y origin of the current page; image mode adds the page height to it at each page
     * break, and CreateImageFile restores it afterwards.
     */
    private float topY = 30;
    /**
     * Column widths. Rows and header step by stGrade, stQty, stUnit, stSource and stS, while the
     * grid's vertical lines use stSealNo in place of stS. In drawPage, stEndPointSample sums leftX
     * and six of these widths: 20 + 70 + 200 + 50 + 50 + 60 + 100 = 550.
     */
    float stGrade = 70;
    float stQty = 50;
    float stUnit = 50;
    float stSource = 200;
    float stSealNo = 50;
    float stM = 100;
    float stS = 60;

    /**
     * Initial values; CreateImageFile and CreatePdf both replace them before any drawing.
     */
    int reportHeight=612, reportWidth = 792;
    /**
     * onCreate gives each list exactly two addresses: the To list from mail1 and mail2, the CC
     * list from mail3 and mail4. An unset preference gives an empty string.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();
    /**
     * TxferRptfile is the saved PDF and imageFile the saved JPEG; a run sets only one, and
     * onActivityResult and ConfirmSendByEmail use whichever is not null.
     */
    File TxferRptfile; String pathName; String pdfFileName;File imageFile;
    /**
     * PdfRequestCode is used for both viewer launches, PDF and JPEG; any other result code that
     * reaches onActivityResult ends the activity.
     */
    int PdfRequestCode = 1; int EmailRequestCode = 2;
    /**
     * All drawing goes to canvas; on a PDF page break it is pointed at the next page's canvas.
     */
    Canvas canvas3;Canvas canvas;Canvas canvas2;
    Bitmap newBitmap = null;
    OutputStream os;
    PdfDocument.PageInfo pageInfo;
    /**
     * page, page2 and page3 are the first three PDF pages, started in that order by CreatePdf and
     * drawPage.
     */
    PdfDocument document; PdfDocument.Page page;PdfDocument.Page page2; PdfDocument.Page page3;
    int APIVersion = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Without extras the table name stays empty.
        if (b != null) {PDFFileNameSamplingReportPdf = b.getString("tableName");}

        setTitle("Preparing report");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        txtDisclaimer = settings.getString("disclaimer", "");
        PreferredExportFormat  = settings.getString("ExportFormat", "Pdf");
        DataSampling.clear();
        // These 24 placeholders are cleared by extractReportValues before any values are added.
        for (int i = 0; i < 24; i++) { DataSampling.add(""); }
        String mail1 = settings.getString("mail1", "");
        String mail2 = settings.getString("mail2", "");
        String mail3 = settings.getString("mail3", "");
        String mail4 = settings.getString("mail4", "");
        // The order fixes the To and CC arrays built in ConfirmSendByEmail.
        listMailAddressTO.add(mail1); listMailAddressTO.add(mail2);
        listMailAddressCC.add(mail3); listMailAddressCC.add(mail4);
        strDisclaimer= settings.getString("disclaimer", "");

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Spinner shown by CreateReportTask.onPreExecute and dismissed in onPostExecute.
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { APIVersion = 44; }

        // The database must be open before the task starts, because doInBackground reads from it.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
       // Data loads in the background; drawing and saving happen in onPostExecute on the UI
       // thread.
       new CreateReportTask().execute();
    }

    /**
     * Closes the database on every exit, including the NO buttons and onBackPressed, whose default
     * action finishes the activity.
     */
    public void finish() {  if (database != null) { database.close(); } super.finish(); }

    private void PrepareReportData() {
        // reportValues becomes the same list object as DataSampling.
        reportValues = extractReportValues();
    }

    private void CreateImageFile() {
        // Each image page is 712x860, the same as the PDF page. This lets the drawing code
        // use one set of coordinates for both (break at 716, footer at 730).
        reportHeight=860;reportWidth = 712; float t=topY;
        // The entry count is divided by 15 in integer arithmetic before the call, so 20 entries
        // give 1 and 45 give 3. Fewer than 15 entries give 0, which the next line raises to one
        // page.
        double numberOfPages = ASTM1980.RoundUpTo(Integer.parseInt(strnumberOfEntries)/15,0);
        if(numberOfPages<1){numberOfPages = 1;}
        pdfFileName = "Master's receipt of Samples -" + PDFFileNameSamplingReportPdf + ".jpg";
        try {
            // One tall bitmap holds all pages stacked, each 860 high; drawPage moves topY down by
            // 860 to reach the next one.
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * (int) numberOfPages, Bitmap.Config.ARGB_8888);
            // A new bitmap starts transparent, so the white fill gives the report its background.
            newBitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(newBitmap);
            // Anti-aliased paint for the bitmap; CreatePdf uses a plain Paint.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK); paint.setTextSize(12); paint.setTextAlign(Paint.Align.LEFT);
            drawPage();
            SaveImage();
            // drawPage moves topY forward; restoring t lets a later draw start at the top again,
            // and the catch does the same.
            if (topY>t) {topY=t;}
        }
        catch (Exception e) { e.printStackTrace(); if (topY>t) {topY=t;}
        }
    }

    private void SaveImage() {
        // Saved under saved_images in external storage; mkdirs leaves an existing folder as it is.
        String extr = Environment.getExternalStorageDirectory().toString();
        File mFolder = new File(extr + "/saved_images");
        mFolder.mkdirs();
        imageFile = new File(mFolder, pdfFileName);
        // An existing file is not replaced here; ConfirmOverwriteImage asks first and does the
        // write itself.
        if (imageFile.exists()) { ConfirmOverwriteImage();
        } else {
            try {
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // JPEG at quality 100; the stream is closed even if compress or flush throws.
                try { newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush(); } finally { outputStream.close(); }
                Toast.makeText(this, "Jpg saved in " + mFolder + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
                if (imageFile.exists()) {
                    Intent intent;
                    // Below API 24 a file URI is used; from 24 on, FileProvider gives a content
                    // URI, and the read grant lets the viewer open it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        Uri uri = Uri.fromFile(imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri,"image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri uri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri,"image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Launched for a result so that onActivityResult can offer email when the
                    // viewer returns.
                    try { startActivityForResult(intent, PdfRequestCode);  }
                    catch (ActivityNotFoundException e) { Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show(); }
                }
            }
            catch (Exception e) { e.printStackTrace(); Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show(); }
        }
    }

    private void CreatePdf() {
        // Same base name as the image but with .pdf; the table name from the intent is part of it.
        pdfFileName =  "Master's receipt of Samples -" + PDFFileNameSamplingReportPdf + ".pdf";
        PrintAttributes.Builder builder = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER);
        builder.setResolution(new PrintAttributes.Resolution("zooey","print", 300,300));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintAttributes printAttrs = builder.build();

        // The print attributes ask for letter size, but each page's size comes from the 712 by 860
        // PageInfo below.
        document=new PrintedPdfDocument(this, printAttrs);
        // This pageInfo is reused for every page that drawPage starts after a page break.
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);  paint.setTextSize(12);
        // A height of 0 makes every reportHeight offset in drawPage add nothing, so each PDF page
        // is drawn from the same y origin.
        reportHeight=0;
        reportWidth = pageInfo.getPageWidth();
        // drawPage may finish page and page2 itself, and may start page2 or page3.
        drawPage();
        // Finishes only the pages drawPage left open: page when no break happened, page2 after one
        // break. After two breaks drawPage has already finished all three.
        if (!firstPageIsClosed) {document.finishPage(page);}
        if ((!secondPageIsClosed)&&(page2 !=null)) {document.finishPage(page2);}
        try {
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);
            // When the file exists, writing moves to ConfirmOverwriteDialog, which keeps the
            // document open until the user answers.
            if (TxferRptfile.exists()) {ConfirmOverwriteDialog();
            } else {
                os = new FileOutputStream(TxferRptfile);
                // The document and the stream are closed even if writeTo throws, and a closed
                // PdfDocument cannot be written again.
                try { document.writeTo(os); } finally { document.close(); os.close(); }
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                if (TxferRptfile.exists()) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        Uri uri = Uri.fromFile(TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri,"application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri uri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri,"application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try { startActivityForResult(intent, PdfRequestCode);  }
                    catch (ActivityNotFoundException e) { Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show(); }
                }
            }
        } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    private ArrayList<String> extractReportValues() {
        // Row 1 supplies the header fields at fixed indexes: 0 ship, 1 port, 2 cargo, 3 date, 9
        // entry count, 10 disclaimer and 12 remarks.
        DataSampling2 = ShipDataInterface.returnSamplesMasterReceiptData(this,database,PDFFileNameSamplingReportPdf, 1);
        strShip = DataSampling2.get(0);
        strPort = DataSampling2.get(1);
        strCargo = DataSampling2.get(2);
        strDateSR = DataSampling2.get(3);
        strnumberOfEntries = DataSampling2.get(9);
        String strDisclaimer = DataSampling2.get(10);
        // An empty table disclaimer keeps the preference value set in onCreate.
        if (!strDisclaimer.equals("")) {
            this.strDisclaimer = strDisclaimer;
        }
        strRemarks = DataSampling2.get(12);

        // A non-numeric count makes parseInt throw here, on the background thread.
        int numberOfEntries = Integer.parseInt(strnumberOfEntries);
        DataSampling2.clear();
        // Clearing drops the 24 placeholders added in onCreate.
        DataSampling.clear();
        for (int i=0;i<numberOfEntries;i++) {
            // Rows are numbered from 1, so row 1 is read both for the header fields and for
            // the first entry.
            DataSampling2 = ShipDataInterface.returnSamplesMasterReceiptData(this,database,PDFFileNameSamplingReportPdf, (i + 1));
            // Six values per entry, taken from indexes 4 to 8 and then 11. For the third entry (i
            // = 2) they land at positions 12 to 17, which drawPage reads as grade, source,
            // quantity, seal number, S and M.
            DataSampling.add(DataSampling2.get(4));
            DataSampling.add(DataSampling2.get(5));
            DataSampling.add(DataSampling2.get(6));
            DataSampling.add(DataSampling2.get(7));
            DataSampling.add(DataSampling2.get(8));
            DataSampling.add(DataSampling2.get(11));
        }
        // Set last, once the list is complete; doInBackground waits on this flag.
        ReportCreationCompleted = true;
        // With zero entries the list is empty and drawPage draws no rows.
        return DataSampling;
    }

    /**
     * Shown after a viewer returns; both buttons end with onBackPressed, so the activity closes
     * either way.
     */
    private void ConfirmSendByEmail() {
        final FrameLayout frameView = new FrameLayout(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(frameView)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // In image mode no PDF was saved, so the JPEG is attached.
                            if (TxferRptfile==null) { TxferRptfile = imageFile; }
                            if (TxferRptfile.exists()) {
                                // Each list holds two entries, so both arrays are exactly two
                                // long, possibly containing empty strings.
                                String[] listToAddressAsString = listMailAddressTO.toArray(new String[2]);
                                String[] listCCAddressAsString = listMailAddressCC.toArray(new String[2]);
                                Uri uri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(TxferRptfile)
                                        : FileProvider.getUriForFile(MastersReceiptOfSamplesPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                // ACTION_SENDTO with a mailto: URI limits the choice to apps that
                                // handle mail.
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, listToAddressAsString);
                                emailIntent.putExtra(Intent.EXTRA_CC, listCCAddressAsString);
                                if (!drawingImage) {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Master's receipt of Samples (Pdf)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Master's receipt of Samples");
                                } else {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Master's receipt of Samples (Jpg)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Master's receipt of Samples");
                                }
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The ClipData copy of the URI lets FLAG_GRANT_READ_URI_PERMISSION
                                // reach the attachment, since the grant covers the data and clip
                                // data but not extras.
                                emailIntent.setClipData(ClipData.newRawUri("", uri));
                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    // When no mail app resolves, nothing is launched; the dialog
                                    // still closes and the activity backs out.
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(emailIntent, EmailRequestCode);
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MastersReceiptOfSamplesPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) { Toast.makeText(MastersReceiptOfSamplesPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show(); }
                        dialog.dismiss();
                        // onBackPressed finishes the activity by default, which closes the
                        // database through finish.
                        onBackPressed();
                    }
                })
                .setOnKeyListener(new Dialog.OnKeyListener() {
                    // Returning true for every key consumes Back too, so the dialog closes only
                    // through its buttons.
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) { return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { try {
                        dialog.dismiss(); onBackPressed(); }
                    catch (Exception e) { e.printStackTrace(); } }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Reached from CreatePdf while document is still open; both buttons close the document, OK
     * after writing it over the existing file.
     */
    private void ConfirmOverwriteDialog() {
        final FrameLayout frameView = new FrameLayout(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(frameView)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // FileOutputStream truncates the existing file, so no delete is needed
                            // before writing.
                            os = new FileOutputStream(TxferRptfile);
                            try {
                            document.writeTo(os);
                            } finally {
                            document.close();
                            os.close();
                            }
                            // Same viewer launch as in CreatePdf, leading to onActivityResult and
                            // the email offer.
                            Toast.makeText(MastersReceiptOfSamplesPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                            if (TxferRptfile.exists()) {
                                Intent intent;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                                    Uri uri = Uri.fromFile(TxferRptfile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri,"application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    Uri uri = FileProvider.getUriForFile(MastersReceiptOfSamplesPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri,"application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try { startActivityForResult(intent, PdfRequestCode);  }
                                catch (ActivityNotFoundException e) { Toast.makeText(MastersReceiptOfSamplesPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show(); }
                            }
                        } catch (IOException e) { Toast.makeText(MastersReceiptOfSamplesPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show(); }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new Dialog.OnKeyListener() {
                    // As in the other dialogs, every key is consumed, so only the buttons close
                    // it.
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { try {
                        // NO keeps the old file and leaves without writing.
                        document.close(); dialog.dismiss(); onBackPressed(); } catch (Exception e) { e.printStackTrace(); } }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Counterpart of ConfirmOverwriteDialog for the JPEG held in newBitmap.
     */
    private void ConfirmOverwriteImage() {
        final FrameLayout frameView = new FrameLayout(this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(frameView)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The old file is deleted before the new stream writes the bitmap.
                            imageFile.delete();
                            FileOutputStream outputStream = new FileOutputStream(imageFile);
                            try { newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush(); } finally { outputStream.close(); }
                            Toast.makeText(MastersReceiptOfSamplesPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();
                            if (imageFile.exists()) {
                                Intent intent;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                                    Uri uri = Uri.fromFile(imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri,"image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    Uri uri = FileProvider.getUriForFile(MastersReceiptOfSamplesPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri,"image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try {
                                    startActivityForResult(intent,PdfRequestCode);
                                } catch (ActivityNotFoundException e) { Toast.makeText(MastersReceiptOfSamplesPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show(); }
                            }
                        } catch (IOException e) {
                            Toast.makeText(MastersReceiptOfSamplesPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) { return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // NO ends the activity with finish, while the PDF dialog's NO calls
                        // onBackPressed.
                        try { dialog.dismiss(); finish(); }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A returning viewer triggers the email offer; a returning mail app, or any other code,
        // ends the activity.
        if (requestCode == PdfRequestCode) {
            // TxferRptfile is checked first, so imageFile is considered only when no PDF file was
            // set.
            if (TxferRptfile!=null) {if (TxferRptfile.exists()) {ConfirmSendByEmail();}
            } else {
                if ((imageFile!=null)) {if (imageFile.exists()) {ConfirmSendByEmail();}}}
        } else {finish();}
    }

    /**
     * Draws the report on canvas: logo box, title, grid, header and footer first, then the entry
     * rows, then the acknowledgement, disclaimer and remarks. When rows reach the bottom limit it
     * closes out the page and continues on a second, and a further break opens a third. It uses
     * and moves topY, dataStartY, canvas and the PDF pages, and every path returns 0.
     */
    private int drawPage() {
        float tempX = 0;
        currentFontSize=10; paint.setTextSize(currentFontSize);
        heightOfFrame = 15;
        // Provisional value, replaced once the logo box fixes stEndYVEF.
        dataStartY =topY+190+heightOfFrame;
        // 550 here; drawLinesForSampling later sets it to 545, and boxes drawn after that use 545.
        stEndPointSample = leftX + stGrade + stSource + stQty + stUnit + stS + stM;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat  = settings.getString("ExportFormat", "Pdf");
        // Must run before the title and grid, because it sets stEndYVEF, and before the footer,
        // because it reloads the company, surveyor and master names. With topY 30, stEndYVEF
        // becomes 125, the title sits at 200 and dataStartY at 245.
        drawLogoForSampling();
        drawTitleForSampleReport(stEndYVEF+heightOfFrame*5);
        dataStartY = stEndYVEF+heightOfFrame*8;
        int numberOfEntries = Integer.parseInt(strnumberOfEntries);
        // With dataStartY 245, the grid's horizontal lines run from 215 to 245 plus 15 per entry,
        // skipping 230.
        drawLinesForSampling(dataStartY, numberOfEntries);
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        // Header labels land at 240, inside the band between the lines at 215 and 245.
        drawHeaderForSampling(dataStartY);
        // Footer at a fixed 730 on the first page; later image pages add reportHeight to it.
        drawSignatureFooter(730);
        currentFontSize = 8;
        paint.setTextSize(currentFontSize);

        String strgrade;
        String strsource;
        String strsealNo;
        String strM;
        String strS;
        String strQty;
        boolean manualPageBreakTr=false;
        // First row baseline: 245 + 15 - 5 = 255, inside the first grid band from 245 to 260.
        float pageBreakY = dataStartY + heightOfFrame-5;
        float remarksLines = 0;
        int i = 0;
        // i is declared outside the loop so that the continuation loop resumes where this one
        // stopped.
        for (; i<numberOfEntries;i++) {
            // Six values per entry; extractReportValues fixes their order.
            strgrade = reportValues.get(6*i);
            strsource = reportValues.get(6*i+1);
            strQty = reportValues.get(6*i+2);
            strsealNo = reportValues.get(6*i+3);
            strS = reportValues.get(6*i+4);
            strM = reportValues.get(6*i+5);

            currentFontSize=10; paint.setTextSize(currentFontSize);
            tempX=leftX+8;
            // Rows are drawn while pageBreakY stays below 716 - 30 = 686. Starting at 255 in steps
            // of 15, rows fit at 255 through 675, which is 29 entries, so the 30th triggers the
            // break.
            float quittingPointY = this.heightOfFrame * 2;
            if (pageBreakY < 716-quittingPointY) {//-acknowledgement text space requirement
                // An empty M value leaves the row undrawn.
                if (!strM.equals("")) {
                    currentFontSize=8; paint.setTextSize(currentFontSize);
                    // Column x positions: grade 28 (wrapping at the absolute limit 200), quantity
                    // 98, seal number 158, M 198, S 398 and source 458. These fall under the
                    // labels Grade, Quantity, Unit, Sample origin, Serial No and Master /
                    // Consignee.
                    drawLongText(strgrade, tempX, pageBreakY, stSource); tempX += stGrade;
                    float tx = tempX; drawText(strQty, tx, pageBreakY, false); tempX += (stQty); tx = tempX + 10;
                    drawText(strsealNo, tx, pageBreakY, false); tempX += (stUnit); tx = tempX;
                    drawText(strM, tx, pageBreakY, false); tempX += (stSource); tx = tempX;
                    drawText(strS, tx, pageBreakY, false); tempX += (stS); tx = tempX;
                    drawText(strsource, tx, pageBreakY, false);
                }
                // The row advances even when slot M is empty, so such an entry leaves a blank row.
                // The continuation loop only advances when it draws.
                pageBreakY += heightOfFrame;
            } else {
                // Entry i does not fit. The block below closes this page with the acknowledgement,
                // disclaimer and remarks, then starts the next page and draws its logo, title,
                // grid and header. i is kept so the entry loop resumes at the first entry not
                // drawn.
                pageBreakY+=5;
                // Each block adds its line count plus one blank line, times 15, so a one-line text
                // moves down 30. tempX is leftX + 8 = 28 here.
                pageBreakY += (drawLongText("Kindly acknowledge receipt of the above samples:", tempX, pageBreakY,650)+1) * heightOfFrame;
                pageBreakY += (drawLongText(strDisclaimer, leftX, pageBreakY, 650)+1) * heightOfFrame;
                // remarksLines keeps the remarks height plus one for the topY update after the
                // loop.
                pageBreakY += (remarksLines = drawLongText(strRemarks, leftX, pageBreakY, 650)+1) * heightOfFrame;

                currentFontSize=12; paint.setTextSize(currentFontSize);
                // PDF: page 1 is finished, page 2 is started with the same pageInfo, and canvas is
                // redirected to it. Image: topY moves down one page height, 860, so the same
                // drawing calls land on the next slice of the bitmap.
                if (!drawingImage){
                    document.finishPage(page);
                    firstPageIsClosed=true;
                    page2 = document.startPage(pageInfo);
                    canvas2 = page2.getCanvas();
                    canvas=canvas2;
                    reportHeight=0;
                    dataStartY =topY+190;
                } else {
                    topY += reportHeight;
                    dataStartY = topY + 190;
                }
                drawLogoForSampling();
                // The logo call recomputed stEndYVEF, so dataStartY here is 125 + 105 = 230; the
                // grid and header are drawn one frame lower, at 245, matching the first page when
                // topY is 30.
                dataStartY = stEndYVEF + (heightOfFrame*7);
                drawTitleForSampleReport(stEndYVEF+ (heightOfFrame * 5));
                // The grid on the new page is sized for the entries not yet drawn: 40 entries with
                // a break at i = 29 give 11 rows.
                numberOfEntries -= i;
                drawLinesForSampling(dataStartY + heightOfFrame, numberOfEntries);
                currentFontSize = 9;
                paint.setTextSize(currentFontSize);
                drawHeaderForSampling(dataStartY+heightOfFrame);
                currentFontSize=8; paint.setTextSize(currentFontSize);
                // Remarks at a fixed 600 on the new page, or 860 + 600 in image mode.
                drawLongText(strRemarks, leftX+8, reportHeight+600, 650);
                drawSignatureFooter(reportHeight+730);
                currentFontSize=8; paint.setTextSize(currentFontSize);
                // Signals the continuation below; firstPageIsClosed also stops CreatePdf from
                // finishing page a second time.
                manualPageBreakTr = true;
                firstPageIsClosed = true;
                // Leaves the loop with i at the first entry not drawn.
                break;
            }
        }
        // After a page break this block was already drawn on the first page.
        if (!manualPageBreakTr) {
        // Without a break, the closing block follows the last drawn row, 5 lower.
        pageBreakY+=5;
        pageBreakY += (drawLongText("Kindly acknowledge receipt of the above samples:", leftX+8, pageBreakY,650)+1) * heightOfFrame;
        pageBreakY += (drawLongText(strDisclaimer, leftX, pageBreakY, 650)+1) * heightOfFrame;
        remarksLines = drawLongText(strRemarks, leftX, pageBreakY, 650)+1;
        }
        // In PDF mode reportHeight is 0, so topY grows only by the remarks height. The
        // continuation rows and pageMaximum at 546 are measured from this topY. After a page
        // break topY already holds the page offset.
        topY += (manualPageBreakTr ? 0 : reportHeight)+(remarksLines*heightOfFrame);
        // Continuation rows are measured from the new topY. With one line of remarks in PDF mode,
        // topY is 30 + 2 × 15 = 60, dataStartY 250, and rows start at 260.
        dataStartY=  topY + 190;

        if (manualPageBreakTr) {
            // continue with the entries that did not fit on the first page
            numberOfEntries = Integer.parseInt(strnumberOfEntries);
            pageBreakY = dataStartY + heightOfFrame - 5;
            for (; i < numberOfEntries; i++) {
                strgrade = reportValues.get(6 * i);
                strsource = reportValues.get(6 * i + 1);
                strQty = reportValues.get(6 * i + 2);
                strsealNo = reportValues.get(6 * i + 3);
                strS = reportValues.get(6 * i + 4);
                strM = reportValues.get(6 * i + 5);

                currentFontSize = 10;
                paint.setTextSize(currentFontSize);
                tempX = leftX + 8;
                // pageMaximum is topY + 686; with topY 60 that is 746, below the first page's
                // limit of 686.
                float pageMaximum = topY+716-heightOfFrame*2;
                if (pageBreakY < pageMaximum ) {//-acknowledgement text space requirement
                    // Here pageBreakY advances only when a row is drawn, so entries with an empty
                    // M take no space.
                    if (!strM.equals("")) {
                        currentFontSize = 8;
                        paint.setTextSize(currentFontSize);
                        drawLongText(strgrade, tempX, pageBreakY, stSource);
                        tempX += stGrade;
                        float tx = tempX;
                        drawText(strQty, tx, pageBreakY, false);
                        tempX += (stQty);
                        tx = tempX + 10;
                        drawText(strsealNo, tx, pageBreakY, false);
                        tempX += (stUnit);
                        tx = tempX;
                        drawText(strM, tx, pageBreakY, false);
                        tempX += (stSource);
                        tx = tempX;
                        drawText(strS, tx, pageBreakY, false);
                        tempX += (stS);
                        tx = tempX;
                        drawText(strsource, tx, pageBreakY, false);
                        pageBreakY += this.heightOfFrame;
                    }
                } else {
                    // PDF: the closing texts go on page 2, then page 2 is finished and page 3
                    // started. Image: the texts are drawn and topY moves down another 860.
                    if (!drawingImage) {
                        pageBreakY += (drawLongText("Kindly acknowledge receipt of the above samples:", tempX, pageBreakY,650) + 1) * this.heightOfFrame;
                        pageBreakY += (drawLongText(strDisclaimer, leftX, pageBreakY, 650) + 1) * heightOfFrame;
                        drawText(strRemarks, leftX, pageBreakY, false);

                        document.finishPage(page2);secondPageIsClosed = true;
                        page3 = document.startPage(pageInfo);
                        canvas = page3.getCanvas();
                        reportHeight=0;
                        dataStartY = topY + 190;
                    } else {
                        pageBreakY += (drawLongText("Kindly acknowledge receipt of the above samples:", tempX, pageBreakY,650) + 1) * heightOfFrame;
                        pageBreakY += (drawLongText(strDisclaimer, leftX, pageBreakY, 650) + 1) * heightOfFrame;
                        pageBreakY += (drawLongText(strRemarks, leftX, pageBreakY, 650) + 1) * heightOfFrame;
                        topY += reportHeight;
                        dataStartY = topY + 190;
                    }
                    // Page 3 gets the logo box and the footer at reportHeight + 730.
                    drawLogoForSampling();
                    dataStartY = stEndYVEF + (heightOfFrame * 7);
                    drawSignatureFooter(reportHeight+730);
                    printRemainingData(pageBreakY);
                    // Page 3 is finished here, and secondPageIsClosed keeps CreatePdf from
                    // finishing page2 again.
                    if (!drawingImage) {document.finishPage(page3);}
                    // The early return skips the closing acknowledgement block.
                    return 0;
                }
            }
            // Reached when all remaining entries fit on page 2; the closing block follows the last
            // row.
            pageBreakY += (drawLongText("Kindly acknowledge receipt of the above samples:", leftX+8, pageBreakY,650)+1) * heightOfFrame;
            pageBreakY += (drawLongText(strDisclaimer, leftX, pageBreakY, 650)+1) * heightOfFrame;
            drawLongText(strRemarks, leftX, pageBreakY, 650);
            // In image mode this moves topY one more page down; CreateImageFile restores it.
            topY += reportHeight;
            dataStartY = topY + 190;
            currentFontSize=10; paint.setTextSize(currentFontSize);
        }
        return 0;
    }

    private void printRemainingData(float pageBreakY) {
    }

    /**
     * Draws the title at 14 and leaves the paint at that size; callers set the size they need
     * next.
     */
    private void drawTitleForSampleReport(float startY) {
        float tempX = leftX;
        currentFontSize=14; paint.setTextSize(currentFontSize);
        drawText("Master's receipt of Samples ", tempX, startY, false);
    }

    private void drawHeaderForSampling(float startY) {
        // The net effect is that the labels are drawn at startY-5, inside the header band just
        // above the first grid line.
        startY = startY-heightOfFrame-5;
        float tempX= leftX+8;
        // The font size is restored at the end.
        int savedFontSize = currentFontSize;
        drawText("Grade", tempX, startY+heightOfFrame, false); tempX += stGrade;
        drawText("Quantity", tempX, startY+heightOfFrame, false); tempX += stQty;
        drawText("Unit", tempX, startY + heightOfFrame, false); tempX += stUnit;
        drawText("Sample origin", tempX, startY + heightOfFrame, false); tempX += stSource;
        drawText("Serial No", tempX, startY + heightOfFrame, false); tempX += stS;
        // Shifted 5 left of the column start, so the labels sit at 28, 98, 148, 198, 398 and 453.
        drawText("Master / Consignee", tempX -5, startY + heightOfFrame, false);
        currentFontSize = savedFontSize;
        paint.setTextSize(currentFontSize);
    }

    /**
     * maxX is an absolute right x limit, not a width, and 0 means 610. The method returns the
     * number of lines used, at least 1. Callers add one and multiply by heightOfFrame to leave a
     * blank line after the text. Wrapped lines restart at leftX, not initialX. Words are split on
     * single spaces.
     */
    private float drawLongText(String statement, float initialX, float initialY, float maxX) {
        Rect bounds;
        int numberOfLines = 1;
        float currentX = initialX;
        float rightEdgeX;
        if (maxX==0) {rightEdgeX = 610;} else {rightEdgeX = maxX;}
        // The PDF branch draws word by word through drawText with a margin of 1; the image branch
        // draws straight to canvas with a margin of 5 and checks the whole string with
        // getTextBounds.
        if (!drawingImage) {
            float txtWidth = paint.measureText(statement);
            // Example: with leftX 20, maxX 650 and text starting at 28, a word that would end past
            // 649 moves to a new line at x 20, 15 lower, and the count grows by one.
            if (txtWidth+initialX > rightEdgeX) {
                try {
                    String[] parts = statement.split(" ");
                    for (String item: parts) {
                        if (paint.measureText(item) + currentX > rightEdgeX-1) {
                            currentX=leftX;
                            initialY+=heightOfFrame;
                            numberOfLines++;
                        }
                        // Each word is drawn with a trailing space, and x advances by the measured
                        // width of word and space.
                        item = item.concat(" ");drawText(item, currentX, initialY, false);
                        currentX = currentX + paint.measureText(item);
                        // A line that fills up after a word also breaks here, so the returned
                        // count can include an empty trailing line.
                        if (currentX > rightEdgeX-1) {
                            currentX=leftX;
                            initialY+=heightOfFrame;
                            numberOfLines++;
                        }
                    }
                } catch (Exception e) { }
            } else {drawText(statement, initialX, initialY, false);}

        } else {
            bounds = new Rect(); paint.getTextBounds(statement, 0, statement.length(), bounds);
            // Same wrapping as the PDF branch, but against rightEdgeX - 5 and drawn directly on
            // canvas.
            if (bounds.width() + currentX > rightEdgeX - 5) {
                String[] parts = statement.split(" ");
                for (String item: parts) {
                    if (paint.measureText(item) + currentX > rightEdgeX-5) {
                        currentX=leftX;
                        initialY+=heightOfFrame;
                        numberOfLines++;
                    }
                    item = item.concat(" ");canvas.drawText(item, currentX, initialY, paint);
                    currentX = currentX + paint.measureText(item);

                    if (currentX > rightEdgeX-5) {
                        currentX=leftX;
                        initialY+=heightOfFrame;
                        numberOfLines++;
                    }
                }
            } else {
                canvas.drawText(statement, initialX, initialY, paint);
            }
        }
        return numberOfLines;
    }

    /**
     * The right limit is reportWidth-2. CreateImageFile sets reportWidth to 712, and CreatePdf
     * sets it to the PDF page width, so the limit is 710 for both. The check is skipped for
     * right-justified text, whose alignment change lasts only for this call.
     */
    private void drawText(String statement, float initialX, float initialY, boolean rightJustify) {

        Rect bounds;
        if (!drawingImage) {
            String line2Text = "";
            if (rightJustify) { paint.setTextAlign(Paint.Align.RIGHT);}
            if (paint.measureText(statement) + initialX > reportWidth - 2 && !rightJustify) {
                String[] parts;
                try {
                    parts = statement.split(" ");
                    // Only texts of more than four words are split; shorter ones are drawn whole,
                    // even past the limit.
                    if (parts.length > 4) {
                        // the last four words go on a second line
                        String line1Text = "";
                        // For six words a b c d e f, line one is "a b " and line two "c d e f ",
                        // drawn 15 lower at the same x.
                        for (int i = 0; i < parts.length - 4; i++) { String item = parts[i];
                            line1Text = line1Text + item + " ";}
                        for (int i = parts.length - 4; i < parts.length; i++) { String item = parts[i];
                            line2Text = line2Text + item + " ";}
                        canvas.drawText(line1Text, initialX, initialY, paint); canvas.drawText(line2Text, initialX, heightOfFrame + initialY, paint);
                    } else { canvas.drawText(statement, initialX, initialY, paint);}
                } catch (Exception e) {
                    String modText = "";
                    float txtWidth = paint.measureText(statement);
                    // Keeps a share of the characters in the ratio 62 over the measured width: a
                    // 100-character text measuring 124 keeps its first 50. Texts measuring 62 or
                    // less are not drawn on this path.
                    if (txtWidth > 62) {
                        int reqdLength = 62;
                        modText = statement.substring(0, (int)(statement.length() * reqdLength / txtWidth));
                        canvas.drawText(modText, initialX, initialY, paint);}
                }
            } else { canvas.drawText(statement, initialX, initialY, paint); }
            if (rightJustify) { paint.setTextAlign(Paint.Align.LEFT);}
        } else {
            bounds = new Rect(); paint.getTextBounds(statement, 0, statement.length(), bounds);
            if (rightJustify) { paint.setTextAlign(Paint.Align.RIGHT);}
            if (bounds.width() + initialX > reportWidth-2 && !rightJustify) {
                String[] parts = statement.split(" ");
                // Same split rule as the PDF branch, but the width comes from getTextBounds.
                if (parts.length>4) {
                    // the last four words go on a second line
                    String line1Text="";
                    String line2Text="";
                    for (int i=0;i < parts.length-4; i++) {String item = parts[i];
                        line1Text=line1Text+item+" ";
                    } for (int i=parts.length-4;i < parts.length; i++) {String item = parts[i];
                        line2Text=line2Text+item+" ";}
                    canvas.drawText(line1Text, initialX, initialY, paint);
                    canvas.drawText(line2Text,initialX,initialY+heightOfFrame, paint);
                } else {canvas.drawText(statement, initialX, initialY, paint);}
            } else {canvas.drawText(statement, initialX, initialY, paint);}
            if (rightJustify) { paint.setTextAlign(Paint.Align.LEFT);}
        }
    }

    private void drawLineFromPoint(float initialX, float startY, float endX, float endY) {
        // All lines use the shared paint, so they take whatever colour and stroke it last had.
        canvas.drawLine(initialX, startY, endX, endY, paint);
    }

    /**
     * Reloads the company, surveyor and master names from preferences on each call;
     * drawSignatureFooter reads them, so it must run after this.
     */
    private void drawLogoForSampling() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String logoLocation = settings.getString("logoview", "");
        txtCompany = settings.getString("companyhdr", "");
        txtSurveyor = settings.getString("surveyorname", "");
        txtMaster = settings.getString("mastername", "");

        // An empty logo path or an undecodable file skips the logo; the text and box are still
        // drawn.
        if (!(logoLocation.equals(""))) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap myLogo;
            myLogo = BitmapFactory.decodeFile(logoLocation, options);
            if (myLogo != null) {
            // Scaled to 144 by 144, rounded, and drawn at the page's top-left corner, leftX and
            // topY.
            myLogo = Bitmap.createScaledBitmap(myLogo, 144, 144, true);
            myLogo = getRoundedCornerBitmap(myLogo);
            Rect dest = new Rect((int)leftX, (int)topY, (int)(leftX +myLogo.getWidth()), (int)(topY +myLogo.getHeight()));
            canvas.drawBitmap(myLogo, null, dest, null);
            }
        }

        String cmpy = txtCompany;
        String srv = "Surveyor: " + txtSurveyor;
        String port = "Port: ".concat(strPort);
        String refDate = "Date: " + strDateSR;
        String shipname = strShip;

        // Text baselines at topY + 25, 50 and 75 (55, 80 and 105 for topY 30), in two columns at x
        // 170 and 340.
        int initY = (int)(topY+25); float initX = leftX;
        initX = (int)(initX+130);
        drawText(cmpy, initX+leftX, initY, false);
        drawText(shipname, initX + 170 + leftX, initY, false);
        initY = (int)(initY+heightOfFrame+10);
        drawText(srv, initX+leftX, initY, false);
        drawText("Cargo: " + strCargo, initX + 170 + leftX, initY, false);
        initY = (int)(initY+heightOfFrame+10);
        drawText(refDate, initX+leftX, initY, false);
        drawText(port, initX + 170 + leftX, initY, false);
        // Also sets stEndYVEF, which the title and grid placement read.
        drawBoxForLogo();
    }

    /**
     * Horizontal lines at topY + 5, 30, 55 and 80 run from x 167 to stEndPointSample. Vertical
     * lines at 167, 335 and the right edge split them into two text columns. With topY 30 the
     * bottom line is at 110 and stEndYVEF is 125.
     */
    private void drawBoxForLogo() {
        float fxdX = leftX + 147;
        float pl;
        for (int i=0; i<4;i++) {
            pl = topY +(i*(heightOfFrame+10))+5;
            drawLineFromPoint(fxdX,pl,stEndPointSample,pl);
        } pl = topY +((heightOfFrame+10)*3)+5;
        drawLineFromPoint(fxdX,topY +5,fxdX,pl);
        fxdX = fxdX + 168;
        drawLineFromPoint(fxdX,topY +5,fxdX,pl);
        fxdX = stEndPointSample;
        drawLineFromPoint(fxdX,topY +5,fxdX,pl);

        stEndYVEF = pl + (heightOfFrame*1);
    }

    /**
     * Two signature blocks: company on the right at x 370, master on the left at x 20. From startY
     * 730, titles sit at 730, names at 749.5 just above the Name dots at 752.5, Signature at 775,
     * then the disclaimer preference at 797.5, wrapped at 610. Leaves the font at 12.
     */
    private void drawSignatureFooter( int startY) {
        float tempX = leftX + 350;
        // An empty company name prints the word Company instead.
        String printCompany = txtCompany; if (printCompany.length() == 0) {printCompany = "Company";}

        drawText(printCompany, tempX, startY, false);
        drawText("Name      :..............................", tempX, startY+(float)(1.5*heightOfFrame), false);
        drawText(txtSurveyor, tempX+60, startY+(float)(1.3*heightOfFrame), false);
        drawText("Signature :..............................", tempX, startY+(3*heightOfFrame), false);

        tempX=leftX;
        drawText("Master / Chief Officer", tempX, startY, false);
        drawText("Name      :..............................", tempX, startY+(float)(1.5*heightOfFrame), false);
        drawText(txtMaster, tempX+60, startY+(float)(1.3*heightOfFrame), false);
        drawText("Signature :..............................", tempX, startY+(3*heightOfFrame), false);
        drawLongText(txtDisclaimer, leftX, startY+(float)(4.5*heightOfFrame), 0);
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Draws an opaque rounded rectangle with radius 20, then draws the logo with SRC_IN, which
     * keeps logo pixels only where the rectangle is, so the corners become transparent.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff347ccf;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;paint.setAntiAlias(true);canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Draws the grid: a header band from initY - 30 to initY, then one band of heightOfFrame per
     * row, with vertical lines at each column edge. It also sets stEndPointSample to 545 and sets
     * lowestY.
     */
    private void drawLinesForSampling(float initY, int numberOfEntries) {
        float startPoint = leftX + 5;
        stEndPointSample = startPoint + stGrade + stQty +stUnit + stSource + stSealNo + stM;
        int numberofLines;
        // The grid never draws more than 29 rows, whatever the entry count.
        if (numberOfEntries>29) {numberofLines = 29;} else {numberofLines = numberOfEntries;}
        // The loop runs numberofLines + 3 times and skips i = 1, so the header band has no middle
        // line. For initY 245 and 3 rows, lines fall at 215, 245, 260, 275 and 290.
        for(int i=0; i < numberofLines+3; i++){
            if (i != 1) {
                float pl = initY + i * heightOfFrame - 2 * heightOfFrame;
                drawLineFromPoint(startPoint, pl, stEndPointSample, pl);
            }
        }
        lowestY = initY + numberofLines*heightOfFrame;
        float pl = initY;
        // Vertical lines at x 25, 95, 145, 195, 395, 445 and 545, each from initY - 30 down to
        // lowestY.
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stGrade;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stQty ;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stUnit;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stSource;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stSealNo;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
        startPoint = startPoint + stM;
        drawLineFromPoint(startPoint, pl - 2 * heightOfFrame, startPoint, lowestY);
    }

    /**
     * Loads data off the UI thread, then draws and saves in onPostExecute on the UI thread, where
     * the dialogs, toasts and activity starts run.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // PrepareReportData sets ReportCreationCompleted as its last step on this same thread,
            // so the loop below finds it already true.
            PrepareReportData();
            while (ReportCreationCompleted==false) {

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressBar.dismiss();
            // PDF output needs both API 19 or later (APIVersion is set in onCreate) and the preference
            // "Pdf". Any other value, or an older device, produces a JPEG. drawingImage must be
            // set before drawing, because drawText and drawLongText branch on it.
            if ((APIVersion>=44)&&(PreferredExportFormat.equals("Pdf"))) {
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;CreateImageFile();
            }
        }
    }
}
