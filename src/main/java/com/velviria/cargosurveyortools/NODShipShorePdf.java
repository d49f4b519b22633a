/*
 * Builds a one-page notice comparing two sets of cargo figures for the record named by the
 * "tableName" extra. It draws the notice as a PDF page or a JPEG bitmap, saves it to external
 * storage, opens a viewer and then offers to email it. onCreate reads preferences and opens the
 * database, and an AsyncTask loads the values. onPostExecute picks the format; CreatePdf or
 * CreateImageFile points the shared canvas and paint at its target, and drawPage then lays out the
 * logo block, title, table and footer by advancing y coordinates. Returning from the viewer
 * triggers the email prompt, and returning from email finishes the activity and closes the
 * database.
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
import java.util.Locale;

/**
 * All drawing state lives in instance fields, so the drawing helpers must run on one thread in the
 * order drawPage calls them. The column widths are static and therefore shared by every instance.
 */
public class NODShipShorePdf extends Activity {

    /**
     * Opened in onCreate with openOrCreateDatabase and closed in finish; extractReportValues hands
     * it to ShipDataInterface.
     */
    String dbName = "Ships.db";
    /**
     * Read from the "ExportFormat" preference with default "Pdf"; any other value sends
     * onPostExecute down the JPEG path. drawPage reads it again, but that does not change the path
     * already chosen.
     */
    String PreferredExportFormat;
    /**
     * TxferRptfile is set only on the PDF path and imageFile only on the JPEG path, which is how
     * onActivityResult and the email dialog tell which file to use.
     */
    File TxferRptfile, imageFile;
    Canvas canvas;
    Paint paint;
    /**
     * Record name from the "tableName" extra; it selects the data to load and becomes part of the
     * output file name, e.g. X gives "NODShipShoreDiff -X.pdf".
     */
    String PDFFileNameNODShipShorePdf = "";

    /**
     * Positional report values: 0 and 1 are the Yes flags for ship and terminal, 2 is "Load" or
     * another state, 3 intro, 4 disclaimer, 5 to 13 the figures, 14 the units flag, and 15 to 18
     * ship, port, date and cargo. drawPage overwrites the figure entries with formatted text in
     * place.
     */
    ArrayList<String> DataNOD0 = new ArrayList<>();
    /**
     * Widths of the figure table: 100 for the label column and 70 for each value column.
     * stEndPointNOD0 becomes their right edge, 20 + 100 + 70 + 70 + 70 = 330. stEndYNOD1 is the
     * running y that drawBoxForLogo sets and drawPage advances.
     */
    static float stBblNOD0 = 70, stKlNOD0 = 70, stMTNOD0 = 70, stQDNOD0 = 100, stEndPointNOD0, stEndYNOD1;
    ArrayList<String> reportValues = new ArrayList<>();

    String strLoadorDisch = "";
    String noticeToShip = "";
    String noticeToTerminal = "";
    String introTextNOD = "";
    String disclaimerTextNOD = "";

    /**
     * drawingImage selects the JPEG branch in drawText and drawLongText and the subject line of
     * the email; ReportCreationCompleted is set by PrepareReportData.
     */
    boolean drawingImage = false, ReportCreationCompleted = false;
    OutputStream os;
    /**
     * Kept open between CreatePdf and the overwrite dialog so that its OK button can still write
     * the finished page; each path closes it once.
     */
    PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    ProgressDialog progressBar;
    /**
     * heightOfFrame is the 15-unit row step used by every layout calculation; lowestY is the
     * bottom edge of the figure grid, set by drawLinesForNOD1.
     */
    float heightOfFrame, dataStartY, lowestY;
    private int currentFontSize = 12;
    private String txtSurveyor = "", txtMaster = "", txtCompany = "", txtDisclaimer = "";
    String unitsForNOD = "", strShip = "", strPort = "", strDateRO = "", pdfFileName, strCargo = "", pathName;

    SQLiteDatabase database;

    /**
     * stEndPoint is the right edge of the logo box at x 600; leftX and topY are the margins from
     * which every layout position is measured.
     */
    float stEndPoint = 600, leftX = 20, topY = 30;
    /**
     * Defaults are replaced per output: 712 by 860 for JPEG, while the PDF path sets width 712
     * and height to 0. drawText's overflow check uses reportWidth - 2.
     */
    int reportHeight = 612, reportWidth = 792;

    /**
     * Two TO and two CC addresses from preferences, in that order; empty preferences stay in the
     * lists as empty strings.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();
    /**
     * PdfRequestCode is used for both the PDF and JPEG viewers; onActivityResult treats any other
     * code as the return from the email step.
     */
    int PdfRequestCode = 1, EmailRequestCode = 2;
    /**
     * Holds the drawn JPEG page after SaveImage so the overwrite dialog can compress it again.
     */
    Bitmap newBitmap = null;
    /**
     * Set to 44 only on KITKAT or later; onPostExecute allows the PDF path only when it holds that
     * value.
     */
    int APIVersion = 0; //Api version

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras PDFFileNameNODShipShorePdf keeps its initial value for both the query and
        // the file name.
        Bundle inBundle = getIntent().getExtras();
        if (inBundle != null) {
            PDFFileNameNODShipShorePdf = inBundle.getString("tableName");
        }

        setTitle("Preparing report");
        SharedPreferences mainSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());  //Fetching preferences
        PreferredExportFormat = mainSharedPrefs.getString("ExportFormat","Pdf");

        //Initialize dummy array
        DataNOD0.clear();
        // Twenty entries so that every index drawPage reads exists, even before
        // extractReportValues replaces the whole list.
        for (int i = 0; i < 20; i++) {
            DataNOD0.add("");
        }

        String mailaddress1 = mainSharedPrefs.getString("mail1", "");
        String mailaddress2 = mainSharedPrefs.getString("mail2", "");

        String mailaddress3 = mainSharedPrefs.getString("mail3", "");
        String mailaddress4 = mainSharedPrefs.getString("mail4", "");

        // Addresses 1 and 2 go to TO, and 3 and 4 go to CC; ConfirmSendByEmail turns each list
        // into a two-element array.
        listMailAddressTO.add(mailaddress1);
        listMailAddressTO.add(mailaddress2);
        listMailAddressCC.add(mailaddress3);
        listMailAddressCC.add(mailaddress4);

        // This preference disclaimer is printed under the signatures, separately from the table
        // disclaimer taken from index 4 of the record.
        txtDisclaimer = mainSharedPrefs.getString("disclaimer", "");
        // With portrait fixed, turning the device does not recreate the activity while the task
        // and dialogs still refer to this instance.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            APIVersion = 44;
        }

        // Opened before the task starts because doInBackground reads through it; finish closes it.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        // Only loading runs off the UI thread; all canvas, file and dialog work happens later in
        // onPostExecute.
        new CreateReportTask().execute();
    }

    /**
     * Closes the database opened in onCreate before the activity ends. The dialogs leave through
     * super.onBackPressed, whose default Activity handling ends here as well.
     */
    @Override
    public void finish() {
        database.close();
        super.finish();
    }

    /**
     * Runs on the task's worker thread: it loads the list and then raises the completion flag that
     * doInBackground checks.
     */
    private void PrepareReportData() {
        reportValues = extractReportValues();
        ReportCreationCompleted = true;
    }

    /**
     * doInBackground only fetches data, while onPostExecute, back on the UI thread, draws, writes
     * files and shows toasts and dialogs.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            // PrepareReportData sets the flag on this same thread before returning, so the wait
            // loop finds it already true.
            PrepareReportData();
            while (!ReportCreationCompleted) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.dismiss();
            // DYNAMIC BITMAP SELECTION
            if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf")) {
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;
                CreateImageFile();
            }
        }
    }

    /**
     * Draws the report into a 712 by 860 white bitmap and hands it to SaveImage; if anything
     * throws, a toast is shown and the activity finishes.
     */
    private void CreateImageFile() {
        reportHeight = 860;
        reportWidth = 712;

        // Saved so that topY can be put back if drawing left it larger, keeping the top margin for
        // any later layout.
        final float stYRollBack = topY;
        pdfFileName = "NODShipShoreDiff -" + PDFFileNameNODShipShorePdf + ".jpg";

        try {
            // ARGB_8888 at 712 by 860 takes 712 * 860 * 4 = 2,449,280 bytes. eraseColor fills it
            // white because a new bitmap starts transparent and JPEG stores no alpha.
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);
            newBitmap.eraseColor(Color.WHITE);

            this.canvas = new Canvas(newBitmap);
            // Anti-aliased, left-aligned 12-unit text; drawText switches to RIGHT alignment for
            // figure cells and restores LEFT afterwards.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f);
            paint.setTextAlign(Paint.Align.LEFT);

            drawPage();

            // When the file already exists, SaveImage only opens a dialog, and the write happens
            // later from that dialog while newBitmap is still held.
            SaveImage();

            if (topY > stYRollBack) {
                topY = stYRollBack;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
            finish();
            if (topY > stYRollBack) {
                topY = stYRollBack;
            }
        }
    }

    /**
     * Writes newBitmap into a saved_images folder under external storage. An existing file of that
     * name is handled by ConfirmOverwriteImage; otherwise the image is written at JPEG quality 100
     * and a viewer is opened.
     */
    private void SaveImage() {
        // To create Image file
        String extr = Environment.getExternalStorageDirectory().toString();
        File mFolder = new File(extr + "/" + "saved_images");
        // mkdirs also creates missing parents and returns false when the folder already exists;
        // its result is not checked.
        mFolder.mkdirs();
        imageFile = new File(mFolder, pdfFileName);

        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Toast.makeText(this, "Jpg saved in " + mFolder + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

                // To view created image...
                if (imageFile.exists()) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri fileUri = Uri.fromFile(imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri fileUri = FileProvider.getUriForFile(this,
                                "com.velviria.cargosurveyortools.provider", // (use your app signature + ".provider" )
                                imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        // The viewer's return arrives in onActivityResult with PdfRequestCode,
                        // which then offers to email the file.
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the report onto one 712 by 860 page of a PdfDocument and writes it to the root of
     * external storage, asking first when a file of that name exists.
     */
    private void CreatePdf() {
        // Create Pdf File
        pdfFileName = "NODShipShoreDiff -" + PDFFileNameNODShipShorePdf + ".pdf";

        // These attributes describe colour, letter size, resolution and no margins for the
        // document; the page size actually drawn comes from the PageInfo built below.
        PrintAttributes printAttributes = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        document = new PrintedPdfDocument(this, printAttributes);

        // Page number 1 at 712 by 860, the same size the JPEG path uses, so both outputs share one
        // layout.
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();

        page = document.startPage(pageInfo);

        // Until finishPage, every drawing helper draws onto this page's canvas.
        this.canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);

        paint.setTextSize(12f);

        // reportWidth feeds drawText's overflow test, giving 712 - 2 = 710 here; the drawing code
        // does not read reportHeight.
        reportWidth = 712;
        reportHeight = 0;

        drawPage();
        // The page must be finished before writeTo, and finishing it before the existence check
        // leaves the overwrite dialog with only the write to do.
        document.finishPage(page);

        // Write Pdf file contents
        try {
            // The PDF goes to the root of external storage, while the JPEG goes to the
            // saved_images folder under it.
            pathName = Environment.getExternalStorageDirectory().getPath();
            this.TxferRptfile = new File(pathName, pdfFileName);
            // When the file exists, the document stays open and ConfirmOverwriteDialog decides
            // whether to write or discard it.
            if (TxferRptfile.exists()) {
                ConfirmOverwriteDialog();
            } else {
                try {
                    this.os = new FileOutputStream(TxferRptfile);
                    document.writeTo(os);
                } finally {
                    // Reached even when writeTo throws; os is the field, so the null check covers
                    // a stream that was never opened.
                    document.close();
                    if (os != null) os.close();
                }
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                // To view report...
                if (TxferRptfile.exists()) {
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri fileUri = Uri.fromFile(TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri fileUri = FileProvider.getUriForFile(this,
                                "com.velviria.cargosurveyortools.provider", // (use your app signature + ".provider" )
                                TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    try {
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure only shows its message, and the activity stays open.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the placeholder list with the one ShipDataInterface builds for this record;
     * drawPage then reads it by position.
     */
    private ArrayList<String> extractReportValues() {
        DataNOD0 = ShipDataInterface.returnNOD0Data(this, database, PDFFileNameNODShipShorePdf);
        return DataNOD0;
    }

    /**
     * Asks whether to email the saved file. Both answers leave the screen through the default back
     * handling; OK first tries to launch a mail app with the file attached.
     */
    private void ConfirmSendByEmail() {
        FrameLayout frameView = new FrameLayout(NODShipShorePdf.this);
        AlertDialog alertDialog = new AlertDialog.Builder(NODShipShorePdf.this)
                .setView(frameView).setTitle("Do you want to send report by email?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // On the JPEG path TxferRptfile was never set, so the image
                                    // file is attached instead.
                                    if (TxferRptfile == null) {
                                        TxferRptfile = imageFile;
                                    }
                                    if (TxferRptfile.exists()) {
                                        // Sized for the two addresses in each list; toArray fills
                                        // and returns these same arrays when they are large
                                        // enough.
                                        String[] tmpListTO = new String[2];
                                        String[] tmpListCC = new String[2];

                                        tmpListTO = listMailAddressTO.toArray(tmpListTO);
                                        tmpListCC = listMailAddressCC.toArray(tmpListCC);

                                        Uri uri;
                                        // Same Uri choice as for the viewer. The read flag and
                                        // ClipData below carry the permission for a content Uri to
                                        // the mail app.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            uri = Uri.fromFile(TxferRptfile);
                                        } else {
                                            uri = FileProvider.getUriForFile(NODShipShorePdf.this,
                                                    "com.velviria.cargosurveyortools.provider", // (use your app signature + ".provider" )
                                                    TxferRptfile);
                                        }
                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                                        intent.putExtra(Intent.EXTRA_EMAIL, tmpListTO);
                                        intent.putExtra(Intent.EXTRA_CC, tmpListCC);
                                        // The subject names the format from drawingImage, which
                                        // onPostExecute set before drawing.
                                        if (!drawingImage) {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Ship Shore Diff Report (Pdf)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "NOD Ship Shore Diff Report");
                                        } else {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Ship Shore Diff Report (Jpg)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "NOD Ship Shore Diff Report");
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // Placing the Uri in ClipData lets
                                        // FLAG_GRANT_READ_URI_PERMISSION reach the attachment,
                                        // which is carried in an extra rather than in the data
                                        // field.
                                        intent.setClipData(ClipData.newRawUri("", uri));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            // When no app handles mailto:, nothing is started and
                                            // the code goes straight on to leaving the screen.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivityForResult(intent, EmailRequestCode);
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(NODShipShorePdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(NODShipShorePdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                // The screen is left right after the mail app is launched, whether
                                // or not one was found.
                                dialog.dismiss();
                                // Exit report creation module after sending email
                                NODShipShorePdf.super.onBackPressed();
                            }
                        }).setOnKeyListener(new Dialog.OnKeyListener() {
                    // Consuming every key, Back included, means the dialog can close only through
                    // one of its buttons, so one of the two exit paths always runs.
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        return true; // Do nothing, swallow the key event.
                    }
                }).
                        setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            dialog.dismiss();
                                            // Exit report creation module
                                            NODShipShorePdf.super.onBackPressed();
                                            // return to calling activity
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
        alertDialog.show();
    }

    /**
     * Shown when the PDF file already exists. OK writes the open document over it and opens a
     * viewer, while NO closes the document without writing and leaves the screen.
     */
    private void ConfirmOverwriteDialog() {
        FrameLayout frameView = new FrameLayout(NODShipShorePdf.this);
        AlertDialog alertDialog = new AlertDialog.Builder(NODShipShorePdf.this)
                .setView(frameView).setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opening the stream truncates the existing file, so the new
                                    // PDF fully replaces the old one.
                                    os = new FileOutputStream(TxferRptfile);

                                    try {
                                        document.writeTo(os);
                                    } finally {
                                        // Closing in finally leaves no open document, however
                                        // writeTo ends.
                                        document.close();
                                        os.close();
                                    }

                                    Toast.makeText(NODShipShorePdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                                    // To view report...
                                    if (TxferRptfile.exists()) {
                                        Intent intent;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            Uri fileUri = Uri.fromFile(TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            Uri fileUri = FileProvider.getUriForFile(NODShipShorePdf.this,
                                                    "com.velviria.cargosurveyortools.provider", // (use your app signature + ".provider" )
                                                    TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intent, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(NODShipShorePdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (IOException e) {
                                    Toast.makeText(NODShipShorePdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        return true; // Do nothing, swallow the key event.
                    }
                }).
                        setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            dialog.dismiss();
                                            // CreatePdf left the document open for this dialog, so
                                            // declining must close it here.
                                            document.close();
                                            // Exit report creation module
                                            NODShipShorePdf.super.onBackPressed();
                                            // return to calling activity
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
        alertDialog.show();
    }

    /**
     * Image counterpart of ConfirmOverwriteDialog; newBitmap still holds the drawn page, so OK can
     * compress it again.
     */
    private void ConfirmOverwriteImage() {
        FrameLayout frameView = new FrameLayout(NODShipShorePdf.this);
        AlertDialog alertDialog = new AlertDialog.Builder(NODShipShorePdf.this)
                .setView(frameView).setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The old file is deleted first, and the stream then creates
                                    // it anew.
                                    imageFile.delete();
                                    FileOutputStream fos = new FileOutputStream(imageFile);
                                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();

                                    Toast.makeText(NODShipShorePdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                                    // To view the created Image
                                    if (imageFile.exists()) {
                                        Intent intent;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            Uri fileUri = Uri.fromFile(imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            Uri fileUri = FileProvider.getUriForFile(NODShipShorePdf.this,
                                                    "com.velviria.cargosurveyortools.provider", // (use your app signature + ".provider" )
                                                    imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        try {
                                            startActivityForResult(intent, PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(NODShipShorePdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (IOException e) {
                                    Toast.makeText(NODShipShorePdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        return true; // Do nothing, swallow the key event.
                    }
                }).
                        setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            dialog.dismiss();
                                            // Exit report creation module
                                            NODShipShorePdf.super.onBackPressed();
                                            // return to calling activity
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
        alertDialog.show();
    }

    /**
     * The viewer's return (PdfRequestCode) leads to the email prompt when the saved file exists,
     * checking the PDF file first and the image only when no PDF file was set. Any other request
     * code, such as EmailRequestCode, finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PdfRequestCode) {
            if (TxferRptfile != null) {
                if (TxferRptfile.exists()) ConfirmSendByEmail();
            } else {
                if (imageFile != null) {
                    if (imageFile.exists()) ConfirmSendByEmail();
                }
            }
        } else { // Is the flow coming from send email?
            finish();
        }
    }

    /**
     * Lays out the page from top to bottom: logo block, title and notice lines, grid, headings,
     * figures, table disclaimer, acknowledgement and signatures. Each step starts from the y left
     * by the one before, mostly through stEndYNOD1, so the order of calls sets the layout. With
     * topY 30 the logo box ends at 185, the title sits at 215, the grid spans y 325 to 400 and the
     * signatures start at 695. It returns 0 in every case.
     */
    private int drawPage() {
        // Only the field is restored at the end; the paint keeps the size the footer last set,
        // which is 12.
        int currentFontSizeTmp = currentFontSize;
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        heightOfFrame = 15;
        dataStartY = topY + 190 + heightOfFrame;

        noticeToShip = DataNOD0.get(0);
        noticeToTerminal = DataNOD0.get(1);
        // Any value other than "Load" at index 2 counts as a discharge. That choice switches the
        // title, row labels, source indices and percentage base below.
        strLoadorDisch = ((DataNOD0.get(2)).equals("Load")) ? "After loading" : "After discharging";

        SharedPreferences mainSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());  // To fetch report preferences
        // The precision preferences are digit counts spliced into format patterns. The defaults
        // give 3 decimals for the MTons column and 0 for the column formatted with ktrPattern.
        PreferredExportFormat = mainSharedPrefs.getString("ExportFormat","Pdf");
        final String mtonsPrecision = mainSharedPrefs.getString("mtonsPrecision", "3");
        final String bblsPrecision = mainSharedPrefs.getString("bblsPrecision", "0");

        // Intro text from database takes precedence over the one in preferences
        if (!(DataNOD0.get(3)).equals("")) {
            introTextNOD = DataNOD0.get(3);
        } else if ((DataNOD0.get(3)).equals("")) {
            introTextNOD = mainSharedPrefs.getString("intro", "");
        }

        // The table disclaimer comes only from the record; when index 4 is empty,
        // disclaimerTextNOD keeps its earlier value.
        if (!(DataNOD0.get(4)).equals("")) {
            disclaimerTextNOD = DataNOD0.get(4);
        }

        // Example: bblsPrecision "0" gives "%,.0f", so 12345.6 prints as 12,346, using the default
        // locale's grouping separator. ktrPattern formats the second value column, headed Bbls.
        String ktrPattern = "%,." + bblsPrecision + "f";
        String mtnPattern = "%,." + mtonsPrecision + "f";

        unitsForNOD = DataNOD0.get(14);

        strShip = DataNOD0.get(15);
        strPort = DataNOD0.get(16);
        strDateRO = DataNOD0.get(17);
        strCargo = DataNOD0.get(18);

        // drawLogoForNOD1 ends in drawBoxForLogo, which sets stEndYNOD1 to 185 with topY 30;
        // adding two rows puts the title baseline at 215.
        drawLogoForNOD1();
        stEndYNOD1 += heightOfFrame * 2;
        drawTitleForNOD1(stEndYNOD1);

        // With the default margins dataStartY becomes 215 + 45 = 260.
        dataStartY = stEndYNOD1 + 3 * heightOfFrame;
        // Right edge of the table: 20 + 100 + 70 + 70 + 70 = 330.
        stEndPointNOD0 = leftX + stQDNOD0 + stKlNOD0 + stBblNOD0 + stMTNOD0;

        // Nine rows below the title, 215 + 135 = 350, which clears the served-to line at 260 and
        // the intro text at 290.
        stEndYNOD1 = stEndYNOD1 + heightOfFrame * 9;

        // Passing 355 puts the six horizontal grid lines at 325, 340, 355, 370, 385 and 400.
        drawLinesForNOD1(stEndYNOD1 + 5); // +5 as box starts some distance ahead after title

        // Headings and figures are drawn at size 9; size 12 is set again before the disclaimer.
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        drawHeaderForNOD1(stEndYNOD1);

        // Percentages stay 0 when their base is not positive, which leaves the percentage cell
        // blank below.
        double shoreMT, shipMT, diffMT, shoreKTr, shipKTr, diffKTr, shoreQuan, shipQuan, diffQuan, PctMT = 0, PctKTr = 0, PctBall = 0;
        // After loading, shore values sit at indices 6, 9 and 12 and ship values at 5, 8 and 11.
        if (strLoadorDisch.equals("After loading")) {
            // Determine integer part for Quantity
            if (DataNOD0.get(6).equals("")) DataNOD0.set(6, "0");
            // Empty entries become "0" before parsing. Positive values are replaced by grouped
            // display text such as 1,234, while zero and negative values keep their raw string.
            // Each entry is parsed before it is replaced, so drawPage expects the raw numbers from
            // the load and reads each one once; text like 1,234 would not parse with
            // Double.valueOf.
            shoreQuan = Double.valueOf(DataNOD0.get(6));
            if (shoreQuan > 0) {
                DataNOD0.set(6, String.format(Locale.getDefault(), "%,.0f", shoreQuan));
            }

            if (DataNOD0.get(5).equals("")) DataNOD0.set(5, "0");
            shipQuan = Double.valueOf(DataNOD0.get(5));
            if (shipQuan > 0) {
                DataNOD0.set(5, String.format(Locale.getDefault(), "%,.0f", shipQuan));
            }

            if (DataNOD0.get(9).equals("")) DataNOD0.set(9, "0");
            shoreKTr = Double.valueOf(DataNOD0.get(9));
            if (shoreKTr > 0) {
                DataNOD0.set(9, String.format(Locale.getDefault(), ktrPattern, shoreKTr));
            }

            if (DataNOD0.get(8).equals("")) DataNOD0.set(8, "0");
            shipKTr = Double.valueOf(DataNOD0.get(8));
            if (shipKTr > 0) {
                DataNOD0.set(8, String.format(Locale.getDefault(), ktrPattern, shipKTr));
            }

            if (DataNOD0.get(12).equals("")) DataNOD0.set(12, "0");
            shoreMT = Double.valueOf(DataNOD0.get(12));
            if (shoreMT > 0) {
                DataNOD0.set(12, String.format(Locale.getDefault(), mtnPattern, shoreMT));
            }

            if (DataNOD0.get(11).equals("")) DataNOD0.set(11, "0");
            shipMT = Double.valueOf(DataNOD0.get(11));
            if (shipMT > 0) {
                DataNOD0.set(11, String.format(Locale.getDefault(), mtnPattern, shipMT));
            }

            // Difference is always ship minus shore. In this branch all three percentages are
            // taken against the shore value, for example ship 1000 and shore 990 give 10 and
            // 1.010 %. A zero or negative base yields 0 instead of dividing.
            diffKTr = shipKTr - shoreKTr; // as it is difference between ship and shore figures
            if (shoreKTr > 0) {
                PctBall = 100 * (diffKTr / shoreKTr);
            } else {
                PctBall = 0;
            }

            diffQuan = shipQuan - shoreQuan;
            if (shoreQuan > 0) {
                PctKTr = 100 * (diffQuan / shoreQuan);
            } else {
                PctKTr = 0;
            }

            diffMT = shipMT - shoreMT;
            if (shoreMT > 0) {
                PctMT = 100 * (diffMT / shoreMT);
            } else {
                PctMT = 0;
            }
        } else {
            // Determine integer part for Quantity

            if (DataNOD0.get(7).equals("")) DataNOD0.set(7, "0");
            // After discharging, the row labelled B/L figures is read from indices 7, 10 and 13
            // into the shore variables, and the row labelled Shore outturn figures is read from 6,
            // 9 and 12 into the ship variables.
            shoreQuan = Double.valueOf(DataNOD0.get(7));
            if (shoreQuan > 0) {
                DataNOD0.set(7, String.format(Locale.getDefault(), "%,.0f", shoreQuan));
            }

            if (DataNOD0.get(6).equals("")) DataNOD0.set(6, "0");
            shipQuan = Double.valueOf(DataNOD0.get(6));
            if (shipQuan > 0) {
                DataNOD0.set(6, String.format(Locale.getDefault(), "%,.0f", shipQuan));
            }

            if (DataNOD0.get(10).equals("")) DataNOD0.set(10, "0");
            shoreKTr = Double.valueOf(DataNOD0.get(10));
            if (shoreKTr > 0) {
                DataNOD0.set(10, String.format(Locale.getDefault(), ktrPattern, shoreKTr));
            }

            if (DataNOD0.get(9).equals("")) DataNOD0.set(9, "0");
            shipKTr = Double.valueOf(DataNOD0.get(9));
            if (shipKTr > 0) {
                DataNOD0.set(9, String.format(Locale.getDefault(), ktrPattern, shipKTr));
            }

            if (DataNOD0.get(13).equals("")) DataNOD0.set(13, "0");
            shoreMT = Double.valueOf(DataNOD0.get(13));
            if (shoreMT > 0) {
                DataNOD0.set(13, String.format(Locale.getDefault(), mtnPattern, shoreMT));
            }

            if (DataNOD0.get(12).equals("")) DataNOD0.set(12, "0");
            shipMT = Double.valueOf(DataNOD0.get(12));
            if (shipMT > 0) {
                DataNOD0.set(12, String.format(Locale.getDefault(), mtnPattern, shipMT));
            }

            // Here each percentage is taken against the second row's value: with 990 in the first
            // row and 1000 in the second, the difference is 10 and the percentage is 100 * 10 /
            // 1000 = 1.000 %.
            diffKTr = shipKTr - shoreKTr; // as it is difference between shore and BL figures
            if (shipKTr > 0) {
                PctBall = 100 * (diffKTr / shipKTr);
            } else {
                PctBall = 0;
            }

            diffQuan = shipQuan - shoreQuan;
            if (shipQuan > 0) {
                PctKTr = 100 * (diffQuan / shipQuan);
            } else {
                PctKTr = 0;
            }

            diffMT = shipMT - shoreMT;
            if (shipMT > 0) {
                PctMT = 100 * (diffMT / shipMT);
            } else {
                PctMT = 0;
            }
        }

        // Non-zero percentages get three decimals, e.g. 1.0101 becomes 1.010; an exact zero leaves
        // the string empty.
        String strPctMT = "", strPctKTr = "", strPctBall = "";
        if (PctMT != 0) {
            strPctMT = String.format(Locale.getDefault(), "%1.3f", PctMT);
        }
        if (PctBall != 0) {
            strPctBall = String.format(Locale.getDefault(), "%1.3f", PctBall);
        }
        if (PctKTr != 0) {
            strPctKTr = String.format(Locale.getDefault(), "%1.3f", PctKTr);
        }

        // Figure rows are drawn one row below this y: with stEndYNOD1 at 350 they land at 350,
        // 365, 380 and 395, matching the row labels from drawHeaderForNOD1.
        float tempEndPosY = stEndYNOD1 - heightOfFrame;
        // Right-aligned values end 10 units short of each column's running right edge, at x 190,
        // 260 and 330, each 5 units inside the grid lines at 195, 265 and 335.
        float tempEndPos = leftX + 10 + stQDNOD0;
        if (strLoadorDisch.equals("After loading")) {
            tempEndPosY += heightOfFrame;
            drawText(DataNOD0.get(6), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(DataNOD0.get(9), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(DataNOD0.get(12), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;
            drawText(DataNOD0.get(5), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(DataNOD0.get(8), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(DataNOD0.get(11), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;

            // Differences come from the parsed doubles and use the same pattern as their column,
            // so they can be negative; a zero difference leaves the cell empty.
            if (diffQuan != 0) {
                drawText(String.format(Locale.getDefault(), "%,.0f", diffQuan), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            }
            tempEndPos += stKlNOD0;

            if (diffKTr != 0) {
                drawText(String.format(Locale.getDefault(), ktrPattern, diffKTr), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            }
            tempEndPos += stBblNOD0;

            if (diffMT != 0) {
                drawText(String.format(Locale.getDefault(), mtnPattern, diffMT), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            }
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;

            // strPctKTr comes from the quantity difference and fills the first value column;
            // strPctBall comes from the second column's figures and fills the second.
            drawText(strPctKTr, (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(strPctBall, (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(strPctMT, (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);

        } else if (strLoadorDisch.equals("After discharging")) {
            tempEndPosY += heightOfFrame;
            drawText(DataNOD0.get(7), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(DataNOD0.get(10), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(DataNOD0.get(13), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;
            drawText(DataNOD0.get(6), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(DataNOD0.get(9), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(DataNOD0.get(12), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;

            if (diffQuan != 0) {
                drawText(String.format(Locale.getDefault(), "%,.0f", diffQuan), (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            }
            tempEndPos += stKlNOD0;

            if (diffKTr != 0) {
                drawText(String.format(Locale.getDefault(), ktrPattern, diffKTr), (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            }
            tempEndPos += stBblNOD0;

            if (diffMT != 0) {
                drawText(String.format(Locale.getDefault(), mtnPattern, diffMT), (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
            }
            tempEndPosY += heightOfFrame;

            tempEndPos = leftX + 10 + stQDNOD0;

            drawText(strPctKTr, (tempEndPos + stKlNOD0 - 10), tempEndPosY, true);
            tempEndPos += stKlNOD0;

            drawText(strPctBall, (tempEndPos + stBblNOD0 - 10), tempEndPosY, true);
            tempEndPos += stBblNOD0;

            drawText(strPctMT, (tempEndPos + stMTNOD0 - 10), tempEndPosY, true);
        }

        // Twelve rows below the last figure row: 395 + 180 = 575 for the table disclaimer.
        tempEndPosY += heightOfFrame * 12;
        float tempEndPosX = leftX + 5;
        if (disclaimerTextNOD.length() == 0) disclaimerTextNOD = "";
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
        // drawLongText wraps near x 610 on the PDF path and 605 on the JPEG path, moving 15 down
        // per line, so a long disclaimer uses up the 60 units before the acknowledgement line.
        drawLongText(disclaimerTextNOD, tempEndPosX, tempEndPosY);
        tempEndPosY += heightOfFrame * 4;

        drawText("Kindly acknowledge receipt of this letter.", tempEndPosX, tempEndPosY, false);
        tempEndPosY += heightOfFrame * 4;

        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        // With the default margins the footer starts at 575 + 60 + 60 = 695.
        drawSignatureFooter((int) tempEndPosY);

        currentFontSize = currentFontSizeTmp;
        return 0;
    }

    /**
     * The parameter is the vertical baseline. startX is the left x, which is leftX.
     */
    private void drawTitleForNOD1(float startY) {
        float startX = leftX;
        String noticeTitle = "Notice of apparent discrepancy: ";
        currentFontSize = 10;

        // Any state other than "After loading" gives the discharge wording.
        if (strLoadorDisch.equals("After loading")) {
            noticeTitle += "Difference Ship and Shore figures after loading";
        } else {
            noticeTitle += "Difference Shore and BL figures after discharging";
        }

        if (noticeTitle.length() == 0) {
            noticeTitle = "Notice of apparent discrepancy: ";
        }
        // drawLongText carries the title onto further 15-unit lines if it would run past the right
        // limit.
        drawLongText(noticeTitle, startX, startY);

        // Three rows down, 215 + 45 = 260 with the default margins, for the served-to line.
        startY += 3 * heightOfFrame;

        // 15-unit boxes at x 170 and 270 spanning y 250 to 265, so the baseline at 260 keeps each
        // X, drawn 5 units in from the box edge, inside its box.
        drawSelectionBox(startX + 150, startY - heightOfFrame + 5, 15);

        drawSelectionBox(startX + 250, startY - heightOfFrame + 5, 15);

        drawText("This notice is served to:", startX, startY, false);

        // Only the exact string "Yes" marks a box.
        if (noticeToShip.equals("Yes")) {
            drawText("X", (startX + 155), startY, false);
        }
        if (noticeToTerminal.equals("Yes")) {
            drawText("X", (startX + 255), startY, false);
        }
        drawText("Vessel", (startX + 170), startY, false);
        drawText("Terminal", (startX + 270), startY, false);

        // The intro goes two rows lower, at 290, as a single drawText call, which moves only its
        // last four words to a next line when it overflows.
        startY += heightOfFrame * 2;
        if (introTextNOD.length() == 0) introTextNOD = " ";
        drawText(introTextNOD, startX, startY, false);
    }

    /**
     * Draws the four sides of a square whose top-left corner is (x1, y1) and whose side is
     * noOfPixels units.
     */
    private void drawSelectionBox(float x1, float y1, float noOfPixels) {
        float tmpV = x1 + noOfPixels;
        drawLineFromPoint(x1, y1, tmpV, y1);
        drawLineFromPoint(x1, y1 + noOfPixels, tmpV, y1 + noOfPixels);
        drawLineFromPoint(x1, y1, x1, y1 + noOfPixels);
        drawLineFromPoint(tmpV, y1, tmpV, y1 + noOfPixels);
    }

    /**
     * Writes the column headings and the four row labels to fit the grid from drawLinesForNOD1.
     * With startY 350 the headings sit at 335, inside the first grid row from 325 to 340, and the
     * labels sit at 350, 365, 380 and 395.
     */
    private void drawHeaderForNOD1(float startY) {
        float tempStXHdrNOD1;
        tempStXHdrNOD1 = leftX + 7;
        startY = (float) (startY - heightOfFrame - 0.00);
        drawText(" Quantity Difference", tempStXHdrNOD1, startY, false);
        tempStXHdrNOD1 += stQDNOD0;
        // unitsForNOD "Yes" selects the 15°C label and "No" the 60°F label; any other value leaves
        // that heading blank.
        if (unitsForNOD.equals("Yes")) {
            drawText(" Kilolitrs - 15\u00B0C", tempStXHdrNOD1, startY, false);
        } else if (unitsForNOD.equals("No")) {
            drawText(" Kilolitrs - 60\u00B0F", tempStXHdrNOD1, startY, false);
        }

        tempStXHdrNOD1 += stBblNOD0;
        drawText("   Bbls - 60\u00B0F", tempStXHdrNOD1, startY, false);

        tempStXHdrNOD1 += stMTNOD0;
        drawText("   MTons (Air)", tempStXHdrNOD1, startY, false);

        // The row labels follow the same load or discharge state that chose the data indices in
        // drawPage.
        tempStXHdrNOD1 = leftX + 7;
        if (strLoadorDisch.equals("After loading")) {
            startY += heightOfFrame;
            drawText(" Shore figures", tempStXHdrNOD1, startY, false);
            startY += heightOfFrame;
            drawText(" Ship figures", tempStXHdrNOD1, startY, false);
        } else {
            startY += heightOfFrame;
            drawText(" B/L figures", tempStXHdrNOD1, startY, false);
            startY += heightOfFrame;
            drawText(" Shore outturn figures", tempStXHdrNOD1, startY, false);
        }

        startY += heightOfFrame;
        drawText(" Difference", tempStXHdrNOD1, startY, false);
        startY += heightOfFrame;
        drawText(" Difference - %", tempStXHdrNOD1, startY, false);
    }

    /**
     * Draws text that may be too wide. If it would pass the right limit, it is split at spaces and
     * drawn word by word with a trailing space, moving to leftX one row lower whenever the next
     * word or the running x goes past the limit. The PDF branch measures with measureText against
     * 610 and 609 and draws through drawText; the JPEG branch measures bounds against 605 and
     * draws directly.
     */
    private void drawLongText(String textToDraw, float xPos, float yPos) {
        if (!drawingImage) {
            if ((xPos + paint.measureText(textToDraw)) > 610) {
                try {
                    String[] parts = textToDraw.split(" ");
                    for (String str : parts) {
                        float lenStrTmp = paint.measureText(str);
                        // A word wider than the space left is still drawn in full after the line
                        // break; words are never cut.
                        if ((xPos + lenStrTmp) > 609) {
                            xPos = leftX;
                            yPos += heightOfFrame;
                        }
                        str += " ";
                        drawText(str, xPos, yPos, false);
                        xPos += paint.measureText(str);
                        if (xPos > 609) {
                            xPos = leftX;
                            yPos += heightOfFrame;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                drawText(textToDraw, xPos, yPos, false);
            }
        } else {
            // Text bounds measure the inked glyph area, which can differ from measureText's
            // advance width, so the two branches may wrap the same text at different words.
            Rect bounds = new Rect(); // to get width of text!
            paint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
            if ((bounds.width() + xPos) > 605) {
                String[] parts = textToDraw.split(" ");
                for (String str : parts) {
                    float lenStrTmp = paint.measureText(str);
                    if ((xPos + lenStrTmp) > 605) {
                        xPos = leftX;
                        yPos += heightOfFrame;
                    }
                    str += " ";
                    canvas.drawText(str, xPos, yPos, paint);
                    xPos += paint.measureText(str);
                    if (xPos > 605) {
                        xPos = leftX;
                        yPos += heightOfFrame;
                    }
                }
            } else {
                canvas.drawText(textToDraw, xPos, yPos, paint);
            }
        }
    }

    private void drawText(String textToDraw, float x, float y, boolean alignRight) {
        if (!drawingImage) {
            if (alignRight) paint.setTextAlign(Paint.Align.RIGHT);

            if (((x + paint.measureText(textToDraw)) > reportWidth - 2) && !alignRight) {
                try {
                    String strPart1 = "";
                    String strPart2 = "";
                    String[] parts = textToDraw.split(" ");
                    if (parts.length > 4) {
                        // strPart1 collects all but the last four words and strPart2 the last
                        // four, each word followed by a space.
                        for (int i = 0; i < parts.length - 4; i++) {
                            strPart1 += parts[i];
                            strPart1 += " ";
                        }
                        for (int i = parts.length - 4; i < parts.length; i++) {
                            strPart2 += parts[i];
                            strPart2 += " ";
                        }
                        canvas.drawText(strPart1, x, y, paint);
                        canvas.drawText(strPart2, x, y + heightOfFrame, paint);
                    } else {
                        canvas.drawText(textToDraw, x, y, paint);
                    }
                } catch (Exception e) {
                    // If splitting throws, text wider than 62 units is cut to a proportional
                    // character count: 124 units over 20 characters keeps 62 * 20 / 124 = 10
                    // characters. Narrower text draws nothing in this branch.
                    float maxLen = paint.measureText(textToDraw);
                    if (maxLen > 62) {
                        float fraction = 62 * textToDraw.length();
                        int endPos = (int) (fraction / maxLen);
                        textToDraw = textToDraw.substring(0, endPos);
                        canvas.drawText(textToDraw, x, y, paint);
                    }
                }
            } else {
                canvas.drawText(textToDraw, x, y, paint);
            }
            if (alignRight) paint.setTextAlign(Paint.Align.LEFT);
        } else {
            // The JPEG branch measures with text bounds instead of measureText but applies the
            // same split rule.
            Rect bounds = new Rect(); // to get width of text!
            paint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);
            if (alignRight) paint.setTextAlign(Paint.Align.RIGHT);

            if (((bounds.width() + x) > reportWidth - 2) && !alignRight) {
                String strPart1 = "";
                String strPart2 = "";
                String[] parts = textToDraw.split(" ");
                if (parts.length > 4) {
                    for (int i = 0; i < parts.length - 4; i++) {
                        strPart1 += parts[i];
                        strPart1 += " ";
                    }
                    for (int i = parts.length - 4; i < parts.length; i++) {
                        strPart2 += parts[i];
                        strPart2 += " ";
                    }
                    canvas.drawText(strPart1, x, y, paint);
                    // Only the local y moves, so the caller's positions are unaffected.
                    y += heightOfFrame;
                    canvas.drawText(strPart2, x, y, paint);
                } else {
                    canvas.drawText(textToDraw, x, y, paint);
                }
            } else {
                canvas.drawText(textToDraw, x, y, paint);
            }

            if (alignRight) paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawLineFromPoint(float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Draws the header block: an optional logo from the file path in the "logoview" preference,
     * scaled to 144 by 144 with rounded corners at (leftX, topY), then six labelled values in two
     * columns and the grid from drawBoxForLogo. It also loads the company, surveyor and master
     * names that drawSignatureFooter prints later, so it must run before the footer.
     */
    private void drawLogoForNOD1() {
        SharedPreferences mainSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());  // To fetch report preferences
        String logoview = mainSharedPrefs.getString("logoview", "");

        txtCompany = mainSharedPrefs.getString("companyhdr", "");
        txtSurveyor = mainSharedPrefs.getString("surveyorname", "");
        txtMaster = mainSharedPrefs.getString("mastername", "");

        if (!logoview.equals("")){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null when the file cannot be decoded; the logo is then skipped
            // and the text is still drawn.
            Bitmap logoImage = BitmapFactory.decodeFile(logoview, options);
            if (logoImage != null) {
                logoImage = Bitmap.createScaledBitmap(logoImage, 144, 144, true);
                logoImage = getRoundedCornerBitmap(logoImage);
                // draw logo image
                Rect destination = new Rect((int)leftX,(int)topY,(int)(leftX+logoImage.getWidth()),(int)(topY+logoImage.getHeight()));
                canvas.drawBitmap(logoImage, null, destination, null);
            }
        }

        float heightIncr = 25;
        int LogoXEnd = 130;
        String txtCompanyVal = txtCompany;
        String txtSurveyorVal = "Surveyor: " + txtSurveyor;
        String txtPortVal = "Port: ".concat(strPort);
        String txtDateVal = "Date: " + strDateRO;
        String txtCargoVal = "Cargo: " + strCargo;
        String txtShipVal = "NOAD: " + strShip + " ";

        // Text baselines fall at 55, 80 and 105 and the columns at x 170 and 340, so each value
        // sits inside one 25-unit row of the box drawn afterwards.
        float tempYLogoEnd = (int) (topY + heightIncr);
        float tempXLogoEnd = (int) (leftX + LogoXEnd);
        drawText(txtCompanyVal, (tempXLogoEnd + leftX), tempYLogoEnd, false);
        drawText(txtShipVal, (tempXLogoEnd + leftX + 170), tempYLogoEnd, false);

        tempYLogoEnd = (int) (tempYLogoEnd + (heightOfFrame + 10));
        drawText(txtSurveyorVal, (tempXLogoEnd + leftX), tempYLogoEnd, false);
        drawText(txtCargoVal, (tempXLogoEnd + leftX + 170), tempYLogoEnd, false);

        tempYLogoEnd = (int) (tempYLogoEnd + (heightOfFrame + 10));
        drawText(txtDateVal, (tempXLogoEnd + leftX), tempYLogoEnd, false);
        drawText(txtPortVal, (tempXLogoEnd + leftX + 170), tempYLogoEnd, false);

        drawBoxForLogo();
    }

    /**
     * Draws the three-row grid beside the logo: four horizontal lines from x 167 to stEndPoint
     * (600) at y 35, 60, 85 and 110, and vertical lines at 167, 335 and 600. It then sets
     * stEndYNOD1 five rows below the box, 35 + 75 + 75 = 185, which is where drawPage continues.
     */
    private void drawBoxForLogo() {
        float startx = leftX + 147;
        float starty = topY + 5;
        float LogoBoxHeight = 3 * (10 + heightOfFrame);
        for (int i = 0; i < 4; ++i) {
            drawLineFromPoint(startx, starty, stEndPoint, starty);
            starty += (10 + heightOfFrame);
        }
        starty = topY + 5;
        drawLineFromPoint(startx, starty, startx, starty + LogoBoxHeight);
        startx += 168;
        drawLineFromPoint(startx, starty, startx, starty + LogoBoxHeight);
        drawLineFromPoint(stEndPoint, starty, stEndPoint, starty + LogoBoxHeight);
        stEndYNOD1 = starty + LogoBoxHeight + 5 * heightOfFrame;
    }

    private void drawSignatureFooter(int yPos) {
        float footerX = 350;
        float footerY = yPos;
        String Company = txtCompany;
        // An empty company header prints the word Company instead.
        if (Company.length() == 0) Company = "Company";
        drawText(Company, (footerX + leftX), footerY, false);
        drawText("Name      :..............................", (footerX + leftX), footerY + (float) (1.5 * heightOfFrame), false);
        drawText(txtSurveyor, (footerX + leftX + 60), footerY + (float) (1.3 * heightOfFrame), false);
        drawText("Signature :..............................", (footerX + leftX), footerY + 3.0f * heightOfFrame, false);

        footerX = leftX;
        footerY = yPos;
        drawText("Master / Chief Officer", (footerX), footerY, false);
        drawText("Name      :..............................", (footerX), footerY + (float) (1.5 * heightOfFrame), false);
        drawText(txtMaster, (footerX + 60), footerY + (float) (1.3 * heightOfFrame), false);
        drawText("Signature :..............................", (footerX), footerY + 3.0f * heightOfFrame, false);

        drawLongText(txtDisclaimer, (footerX), footerY + (float) (4.5 * heightOfFrame));
        // Leaves the paint at size 12 for whatever draws next.
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Makes a copy with corners rounded at radius 20. An opaque rounded rectangle is painted
     * first, and SRC_IN then keeps the logo's pixels only where that shape has alpha, so the
     * corners become transparent. The fill colour itself never shows, because SRC_IN takes the
     * colour from the bitmap.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;

        paint.setAntiAlias(true);
        // Clearing to fully transparent gives the corners zero alpha before the shape is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF347CCF);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private void drawLinesForNOD1(float startY) {
        float tempStXHdrNOD1;

        tempStXHdrNOD1 = leftX + 5;
        for (int i = 0; i < 6; i++) {
            float tmpV = (float) ((startY + (i * heightOfFrame) - (2 * heightOfFrame) - 0.00));
            // Horizontal lines extend to stEndPointNOD0 + 5, which is 335, so they meet the last
            // vertical line.
            drawLineFromPoint(tempStXHdrNOD1, tmpV, stEndPointNOD0 + 5, tmpV); //Horizontal Lines over Qty difference
        }

        // Three rows below startY, 355 + 45 = 400, which is also the y of the last horizontal
        // line.
        lowestY = (3 * heightOfFrame) + startY - 0.00f;
        drawLineFromPoint(tempStXHdrNOD1, (startY - (2 * heightOfFrame) - 0.00f), tempStXHdrNOD1, lowestY);
        tempStXHdrNOD1 += stQDNOD0;
        drawLineFromPoint(tempStXHdrNOD1, (startY - (2 * heightOfFrame) - 0.00f), tempStXHdrNOD1, lowestY);
        tempStXHdrNOD1 += stKlNOD0;
        drawLineFromPoint(tempStXHdrNOD1, (startY - (2 * heightOfFrame) - 0.00f), tempStXHdrNOD1, lowestY);
        tempStXHdrNOD1 += stBblNOD0;
        drawLineFromPoint(tempStXHdrNOD1, (startY - (2 * heightOfFrame) - 0.00f), tempStXHdrNOD1, lowestY);
        tempStXHdrNOD1 += stMTNOD0;
        drawLineFromPoint(tempStXHdrNOD1, (startY - (2 * heightOfFrame) - 0.00f), tempStXHdrNOD1, lowestY);
    }
}
