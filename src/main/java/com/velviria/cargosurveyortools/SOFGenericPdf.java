/*
 * Builds a one-page statement-of-facts report for the record named by the "tableName" extra, draws
 * it onto either a PDF page or a JPEG bitmap, saves it to external storage, opens it in a viewer
 * and then offers to email it. onCreate reads preferences, opens the database and starts a
 * background task that loads the report strings into DataSO4. When loading ends, onPostExecute
 * picks the PDF path (KitKat or later, with the "Pdf" preference) or the JPEG path. Both paths
 * call drawPage, which lays out the header, title, body sections and signature footer through the
 * shared canvas and paint fields, using heightOfFrame and the static stEndYNOD1 as a running
 * vertical cursor. When a viewer returns under PdfRequestCode, onActivityResult asks about email;
 * any other request code finishes the activity.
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

public class SOFGenericPdf extends Activity {
    SQLiteDatabase database;
    String dbName = "Ships.db";

    /**
     * Record name from the "tableName" extra; it is the lookup key for the report data and is
     * embedded in both output file names. It stays empty when the intent has no extras.
     */
    String PDFFileNameSO4GEN = "";
    /**
     * onCreate fills ten empty placeholders, but extractReportValues replaces the whole list.
     * drawPage reads indexes 0 to 11, so the list it ends up holding must have at least twelve
     * entries, or get throws IndexOutOfBoundsException.
     */
    ArrayList<String> DataSO4 = new ArrayList<String>();

    ArrayList<String> reportValues = new ArrayList<String>();

    /**
     * True while the JPEG bitmap is the drawing target. drawText and drawLongText choose their
     * measuring branch by it, and ConfirmSendByEmail picks the mail subject by it.
     */
    boolean drawingImage = false;

    boolean ReportCreationCompleted = false;

    private String txtCompany;
    private String txtSurveyor;
    private String txtMaster;
    private String txtDisclaimer;

    /**
     * drawPage saves this value on entry and restores it on exit. The paint's text size changes
     * only where paint.setTextSize is called with it.
     */
    private int currentFontSize = 12;

    /**
     * X where the header table's horizontal rows and right vertical line end.
     */
    float stEndPoint = 600; //Right most endpoint
    /**
     * Page margins shared by every drawing method. CreateImageFile restores topY after drawing if
     * it ended larger than before.
     */
    float leftX = 20, topY = 30;
    float heightOfFrame, dataStartY;
    /**
     * Static, so it is shared by all instances. drawBoxForLogo resets it on every drawPage call
     * before drawPage advances it, so no value carries over between reports.
     */
    static float stEndYNOD1;

    String strShip, strPort, strDate, strCargo;
    String  introTextSOFGEN, tnkConditionSOFGEN,
            observationsSOFGEN, SOFGENDisclaimer1, SOFGENDisclaimer2,
            noticeToShip, noticeToTerminal, titleSOFGEN;
    String PreferredExportFormat;
    String pdfFileName;

    PdfDocument document;
    Canvas canvas;
    PdfDocument.Page page;
    Paint paint;
    File imageFile, TxferRptfile;
    /**
     * Defaults are 612 by 792. The image path sets 712 by 860, and the PDF path sets the height to
     * 0 and leaves the width alone. drawText wraps against reportWidth - 2, so in PDF mode the
     * limit is 790 unless an image run already set the width to 712.
     */
    int reportHeight = 612, reportWidth = 792;
    PdfDocument.PageInfo pageInfo;
    OutputStream os;
    ProgressDialog progressBar;
    String pathName;

    ArrayList<String> listMailAddressTO = new ArrayList<String>(), listMailAddressCC = new ArrayList<String>();

    /**
     * Both viewers are started with PdfRequestCode, which onActivityResult treats as the cue to
     * offer email. Any other code, including EmailRequestCode, makes it finish the activity.
     */
    int PdfRequestCode = 1, EmailRequestCode = 2;

    /**
     * Holds the rendered JPEG after CreateImageFile so that ConfirmOverwriteImage can compress it
     * later, after the user answers.
     */
    Bitmap newBitmap = null;

    /**
     * Set to 44 only on KitKat or later; onPostExecute compares against that value to allow the
     * PDF path.
     */
    int APIVersion = 0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // Without extras the name stays empty, so the lookup and the file names use an empty
            // record name.
            PDFFileNameSO4GEN = extras.getString("tableName");
        }

        setTitle("Preparing report");

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Any stored value other than exactly "Pdf" sends rendering down the JPEG path.
        PreferredExportFormat = sPref.getString("ExportFormat", "Pdf");

        DataSO4.clear();

        for (int i = 0; i < 10; i++) DataSO4.add("");

        String mail1 = sPref.getString("mail1", "");
        String mail2 = sPref.getString("mail2", "");

        String mail3 = sPref.getString("mail3", "");
        String mail4 = sPref.getString("mail4", "");

        // The TO and CC lists each get exactly two entries, which may be empty strings;
        // ConfirmSendByEmail turns them into two-element arrays.
        listMailAddressTO.add(mail1);//0
        listMailAddressTO.add(mail2);//1

        listMailAddressCC.add(mail3);//0
        listMailAddressCC.add(mail4);//1

        // Drawn as wrapped text at the bottom of the signature footer.
        txtDisclaimer = sPref.getString("disclaimer", "");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shown by the task's onPreExecute and dismissed in onPostExecute, before any drawing
        // starts.
        progressBar = new ProgressDialog(SOFGenericPdf.this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) APIVersion = 44;

        // Must be open before the task runs, because extractReportValues queries it from the
        // background thread; onDestroy closes it.
        database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

        CreateReportTask rt = new CreateReportTask();

        rt.execute();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the handle opened in onCreate; the null check covers a destroy that happens
        // before it was opened.
        if (database != null) database.close();
        super.onDestroy();
    }

    /**
     * Loads the report data off the main thread. onPostExecute runs on the UI thread, so drawing,
     * toasts, dialogs and viewer launches all happen there.
     */
    private class CreateReportTask  extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... uri) {
            // PrepareReportData sets the flag on this same thread before it returns, so the loop
            // finds it true at once.
            PrepareReportData();
            while (!ReportCreationCompleted) { }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressBar.dismiss();

            // Both conditions must hold for PDF. Otherwise the JPEG path runs, and drawingImage is
            // set first because every draw call reads it.
            if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf")) {
                drawingImage = false;
                CreatePdf();
            }
            else {
                drawingImage = true;
                CreateImageFile();
            }
        }
    }
    /**
     * Stores the loaded list and then raises the completion flag that doInBackground checks.
     */
    private void PrepareReportData() {
        reportValues = extractReportValues();
        ReportCreationCompleted = true;
    }
    /**
     * Renders the report into a 712 by 860 bitmap and hands it to SaveImage. topY is restored
     * afterwards whether drawing succeeds or throws.
     */
    private void CreateImageFile() {
        float savedTopY = topY;

        try {
            // The record name is embedded in the file name, so each record gets its own JPEG and a
            // repeat run hits the overwrite prompt.
            pdfFileName = "SOFGeneric -" + PDFFileNameSO4GEN + ".jpg";

            reportHeight = 860;
            reportWidth = 712;

            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);
            // A new ARGB_8888 bitmap starts transparent, which JPEG cannot store; the white fill
            // gives the page a solid background.
            newBitmap.eraseColor(Color.WHITE);

            canvas = new Canvas(newBitmap);

            // Anti-aliasing is set only for the bitmap path; the PDF path's paint is created
            // without it.
            paint = new Paint( Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);

            drawPage();

            SaveImage();

            if (topY > savedTopY) topY = savedTopY;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
            if (topY > savedTopY) topY = savedTopY;
        }
    }
    /**
     * Writes the bitmap to a saved_images folder under external storage. If the file already
     * exists it defers to ConfirmOverwriteImage and returns without writing.
     */
    private void SaveImage() {
        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        File file = new File(path + "/saved_images");

        // The result is ignored; if the folder cannot be made, the FileOutputStream below throws
        // and the outer catch shows the error toast.
        file.mkdirs();

        imageFile = new File(file, pdfFileName);

        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        }
        else
        {
            try {
                fOut = new FileOutputStream(imageFile);

                // Quality 100 is the highest JPEG setting; the stream is flushed and closed before
                // the viewer is launched.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                fOut.flush();
                fOut.close();

                Toast toast = Toast.makeText(this, "Jpg saved in " + file + "/" + pdfFileName, Toast.LENGTH_SHORT);

                toast.show();

                if (imageFile.exists()) {
                    Intent objIntent;

                    // Before Android N a file URI is passed directly. From N on, handing a file
                    // URI to another app throws FileUriExposedException, so a FileProvider content
                    // URI with a read grant is used instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri path1 = Uri.fromFile(imageFile);

                        objIntent = new Intent(Intent.ACTION_VIEW);

                        objIntent.setDataAndType(path1, "image/jpeg");

                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri path2 = FileProvider.getUriForFile(
                                SOFGenericPdf.this,
                                "com.velviria.cargosurveyortools.provider",
                                imageFile);

                        objIntent = new Intent(Intent.ACTION_VIEW);
                        objIntent.setDataAndType(path2, "image/jpeg");
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Starting the viewer for a result makes its return go to
                        // onActivityResult, which then offers email.
                        startActivityForResult(objIntent, PdfRequestCode);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(SOFGenericPdf.this,
                                "No Application Available to View Image",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT);

                toast.show();
            }
        }
    }
    /**
     * Builds a single-page PDF, saves it to the root of external storage and opens it in a viewer.
     * If the file already exists, the document is left open and ConfirmOverwriteDialog writes it
     * later.
     */
    private void CreatePdf() {
        pdfFileName = "SOFGeneric " + " -" + PDFFileNameSO4GEN + "-Full.pdf";

        PrintAttributes pAttrs = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        // The page actually drawn is sized by the PageInfo below, 712 by 860, the same as the JPEG
        // canvas, so both paths share one layout.
        document = new PrintedPdfDocument(this, pAttrs);

        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();

        page = document.startPage(pageInfo);

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        // Only reportWidth matters to drawing, as the wrap limit in drawText; the height is not
        // read by the layout code.
        reportHeight = 0;

        drawPage();

        // The page must be finished before writeTo, including when the write is deferred to the
        // overwrite dialog.
        document.finishPage(page);

        try {
            pathName = Environment.getExternalStorageDirectory().getPath();

            TxferRptfile = new File(pathName, pdfFileName);

            // In the existing-file case the document is not written or closed here;
            // ConfirmOverwriteDialog owns it from then on.
            if (TxferRptfile.exists()) ConfirmOverwriteDialog();
            else {
                os = null;
                try {
                    os = new FileOutputStream(TxferRptfile);
                    document.writeTo(os);
                } finally {
                    document.close();
                    if (os != null) os.close();
                }

                Toast toast = Toast.makeText(this, "Pdf saved in " +
                        pathName + "/" + pdfFileName, Toast.LENGTH_LONG);

                toast.show();

                if (TxferRptfile.exists()) {
                    Intent objIntent;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri path = Uri.fromFile(TxferRptfile);

                        objIntent = new Intent(Intent.ACTION_VIEW);

                        objIntent.setDataAndType(path, "application/pdf");

                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Uri path = FileProvider.getUriForFile(SOFGenericPdf.this,
                                        "com.velviria.cargosurveyortools.provider", TxferRptfile);

                        objIntent = new Intent(Intent.ACTION_VIEW);
                        objIntent.setDataAndType(path, "application/pdf");
                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        startActivityForResult(objIntent, PdfRequestCode);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(SOFGenericPdf.this,
                                "No Application Available to View PDF",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in saving or launching ends here as a toast of the exception message;
            // the activity stays open.
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);

            toast.show();
        }
    }

    /**
     * Replaces DataSO4 with the list returned for the current record name, and drawPage reads from
     * that list.
     */
    private ArrayList<String> extractReportValues() {
        DataSO4 = ShipDataInterface.returnSO4Data(SOFGenericPdf.this, database, PDFFileNameSO4GEN);

        return DataSO4;
    }
    /**
     * Asks, after a viewer closes, whether to email the saved report. Either answer ends with
     * onBackPressed, which leaves the screen.
     */
    private void ConfirmSendByEmail() {
        FrameLayout fl = new FrameLayout(this);

        AlertDialog d = new AlertDialog.Builder(this)
                .setView(fl)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // TxferRptfile is set only by CreatePdf, so on the JPEG path the
                            // attachment falls back to the saved image.
                            if (TxferRptfile == null) TxferRptfile = imageFile;

                            if (TxferRptfile.exists()) {
                                // Each list holds exactly two entries, so each array has exactly
                                // two addresses, empty ones included.
                                String[] TO = listMailAddressTO.toArray(new String[2]);
                                String[] CC = listMailAddressCC.toArray(new String[2]);

                                // Picks the URI form by Android version for the same reason as in
                                // SaveImage.
                                Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                                        ? Uri.fromFile(TxferRptfile)
                                        : FileProvider.getUriForFile(SOFGenericPdf.this,
                                        "com.velviria.cargosurveyortools.provider", TxferRptfile);

                                Intent objIntentMail = new Intent(Intent.ACTION_SENDTO);

                                // ACTION_SENDTO with a bare mailto URI limits the chooser to email
                                // apps; addresses come from the extras.
                                objIntentMail.setData(Uri.parse("mailto:"));
                                objIntentMail.putExtra(Intent.EXTRA_EMAIL, TO);
                                objIntentMail.putExtra(Intent.EXTRA_CC, CC);

                                if (!drawingImage) {
                                    objIntentMail.putExtra(Intent.EXTRA_SUBJECT, "SOF Generic Report (Pdf)");
                                    objIntentMail.putExtra(Intent.EXTRA_TEXT, "SOF Generic Report");
                                } else {
                                    objIntentMail.putExtra(Intent.EXTRA_SUBJECT, "SOF Generic Report (Jpg)");
                                    objIntentMail.putExtra(Intent.EXTRA_TEXT, "SOF Generic Report");
                                }

                                objIntentMail.putExtra(Intent.EXTRA_STREAM, path);
                                // The URI is also set as ClipData so that the read-permission flag
                                // below applies to the attachment.
                                objIntentMail.setClipData(ClipData.newRawUri("", path));
                                objIntentMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                try {
                                    // When no app can handle the intent, nothing starts and no
                                    // toast is shown; the dialog still dismisses and the screen
                                    // closes.
                                    if(objIntentMail.resolveActivity(getPackageManager()) != null)
                                        startActivityForResult(objIntentMail, EmailRequestCode);
                                }catch (ActivityNotFoundException e) {
                                    Toast.makeText(SOFGenericPdf.this,
                                            "No Application Available to Send mail",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(SOFGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();

                        onBackPressed();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,  KeyEvent event) {
                        return true; // Swallow every key, including Back
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            dialog.dismiss();

                            onBackPressed();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        d.show();
    }
    /**
     * Shown when the PDF file already exists. OK writes the finished document over the file and
     * opens the viewer; NO closes the document without writing and leaves the screen.
     */
    private void ConfirmOverwriteDialog() {
        FrameLayout fl = new FrameLayout(this);

        AlertDialog d = new AlertDialog.Builder(this)
                .setView(fl)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try {
                            os = null;
                            try {
                                // A FileOutputStream on an existing path truncates it, so the old
                                // PDF is replaced in full.
                                os = new FileOutputStream(TxferRptfile);

                                document.writeTo(os);
                            } finally {
                                // The document is closed here even if writing failed, so a second
                                // write attempt on it is not possible.
                                document.close();
                                if (os != null) os.close();
                            }

                            Toast.makeText(SOFGenericPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                            if (TxferRptfile.exists()) {
                                Intent objIntent;

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Uri path = Uri.fromFile(TxferRptfile);

                                    objIntent = new Intent(Intent.ACTION_VIEW);

                                    objIntent.setDataAndType(path, "application/pdf");

                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                else {
                                    Uri path = FileProvider.getUriForFile(SOFGenericPdf.this,
                                            "com.velviria.cargosurveyortools.provider", TxferRptfile);

                                    objIntent = new Intent(Intent.ACTION_VIEW);
                                    objIntent.setDataAndType(path, "application/pdf");
                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(objIntent, PdfRequestCode);
                                }
                                catch (ActivityNotFoundException e) {
                                    Toast.makeText(SOFGenericPdf.this,
                                            "No Application Available to View PDF",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            Toast.makeText(SOFGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        // Unlike NO, this path does not leave the screen; the viewer's return
                        // drives the next step.
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,  KeyEvent event) {
                        return true; // Swallow every key, including Back
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            dialog.dismiss();

                            // Closes the document that CreatePdf left open for this dialog.
                            document.close();

                            onBackPressed();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        d.show();
    }
    /**
     * Shown when the JPEG already exists. OK deletes the file and rewrites it from newBitmap; NO
     * leaves the screen without writing.
     */
    private void ConfirmOverwriteImage() {
        FrameLayout fl = new FrameLayout(this);

        AlertDialog d = new AlertDialog.Builder(this)
                .setView(fl)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try {
                            // The return value is ignored; the stream opened next creates or
                            // truncates the file either way.
                            imageFile.delete();

                            OutputStream fOut = new FileOutputStream(imageFile);

                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                            fOut.flush();
                            fOut.close();

                            Toast.makeText(SOFGenericPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                            if (imageFile.exists()) {
                                Intent objIntent;

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Uri path = Uri.fromFile(imageFile);
                                    objIntent = new Intent(Intent.ACTION_VIEW);
                                    objIntent.setDataAndType(path, "image/jpeg");
                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                else {
                                    Uri path = FileProvider.getUriForFile(SOFGenericPdf.this,
                                            "com.velviria.cargosurveyortools.provider", imageFile);
                                    objIntent = new Intent(Intent.ACTION_VIEW);
                                    objIntent.setDataAndType(path, "image/jpeg");
                                    objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(objIntent, PdfRequestCode);
                                }
                                catch (ActivityNotFoundException e) {
                                    Toast.makeText(SOFGenericPdf.this,
                                            "No Application Available to View Image",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            Toast.makeText(SOFGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,  KeyEvent event) {
                        return true; // Swallow every key, including Back
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            dialog.dismiss();

                            onBackPressed();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .create();

        d.show();
    }

    /**
     * TxferRptfile takes priority, so on the PDF path the image file is never checked. The result
     * code is not read, so closing the viewer in any way leads to the email prompt, while
     * returning from the mail app finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PdfRequestCode) {
            if (TxferRptfile != null) {
                if (TxferRptfile.exists()) {
                    ConfirmSendByEmail();
                }
            } else if (imageFile != null && imageFile.exists()) {
                ConfirmSendByEmail();
            }
        } else {
            finish();
        }
    }

    /**
     * With heightOfFrame 15, drawBoxForLogo leaves stEndYNOD1 at 185, the title goes at 215, the
     * notice line at 260, the intro at 290 and the first body section at 320. Each section then
     * advances the cursor by its row count plus one blank row. The footer is anchored at y = 730,
     * independent of where the body ends.
     */
    private int drawPage() {
        // The caller's font size is restored at the end; the paint's size is left as the footer
        // set it, which is 12.
        int fontSize = currentFontSize;

        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        // Line height used for every row step: 10 + 5 = 15.
        heightOfFrame = 10 + 5;
        dataStartY = topY + 190 + heightOfFrame;

        strShip = DataSO4.get(0);
        strPort = DataSO4.get(1);
        strDate = DataSO4.get(2);
        strCargo = DataSO4.get(3);

        /*
        [0]: strShip
        [1]: strPort
        [2]: strDate
        [3]: strCargo
        [4]: introTextSOFGEN
        [5]: tnkConditionSOFGEN
        [6]: observationsSOFGEN
        [7]: SOFGENDisclaimer1
        [8]: SOFGENDisclaimer2
        [9]: noticeToShip
        [10]: noticeToTerminal
        [11]: titleSOFGEN */
        introTextSOFGEN=DataSO4.get(4);
        tnkConditionSOFGEN=DataSO4.get(5);
        observationsSOFGEN=DataSO4.get(6);
        SOFGENDisclaimer1=DataSO4.get(7);
        SOFGENDisclaimer2=DataSO4.get(8);
        noticeToShip=DataSO4.get(9);
        noticeToTerminal=DataSO4.get(10);
        titleSOFGEN=DataSO4.get(11);

        // Must run before the title is drawn, because it ends in drawBoxForLogo, which sets
        // stEndYNOD1.
        drawLogoForNOD1();

        // 185 + 2 * 15 = 215, the title's baseline.
        stEndYNOD1 += heightOfFrame * 2;
        drawTitleForNOD1(stEndYNOD1);

        dataStartY = stEndYNOD1 + heightOfFrame * 3;

        // 215 + 4 * 15 = 275.
        stEndYNOD1 += heightOfFrame * 4;

        // 275 - 15 + 30 = 290, the intro's baseline as drawn by drawTitleForNOD1; the next line
        // adds 30 to reach 320.
        float stY = stEndYNOD1 - heightOfFrame + heightOfFrame * 2;

        stY += heightOfFrame * 2;

        float nOffset = drawLongText(tnkConditionSOFGEN, leftX + 5, stY);
        // A section that wraps into 3 rows moves the cursor 4 * 15 = 60 down, which leaves one
        // empty row before the next section.
        stY += (nOffset + 1) * heightOfFrame;

        nOffset = drawLongText(observationsSOFGEN, leftX + 5, stY);

        stY += (nOffset + 1) * heightOfFrame;

        nOffset = drawLongText(SOFGENDisclaimer1, leftX + 5, stY);

        stY += (nOffset + 1) * heightOfFrame;

        nOffset = drawLongText(SOFGENDisclaimer2, leftX + 5, stY);

        stY += (nOffset + 1) * heightOfFrame;

        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        drawText("Kindly acknowledge receipt of this letter.", leftX + 5, stY, false);

        // The footer is drawn at size 8; drawSignatureFooter resets the paint to 12 before it
        // returns.
        currentFontSize = 8;
        paint.setTextSize(currentFontSize);
        drawSignatureFooter(730);

        currentFontSize = fontSize;

        return 0;
    }

    /**
     * Draws the title line, the notice row with two tick boxes and the intro line, stepping down
     * from stEndY. The row count returned by drawLongText for the title is not used, so the steps
     * below assume a one-row title.
     */
    private void drawTitleForNOD1(float stEndY) {
        float startX = leftX;//leftX = 20, topY = 30;
        currentFontSize = 10;

        drawLongText("Statement of facts: " + titleSOFGEN, startX, stEndY);
        stEndY += heightOfFrame * 3;

        // With startX at 20, the boxes span x 170 to 185 and 270 to 285, with their tops 10 above
        // the notice baseline. The X marks at 175 and 275 on that baseline fall inside them, and
        // the labels start at 190 and 290.
        drawSelectionBox(startX + 150, stEndY - heightOfFrame + 5, 15);
        drawSelectionBox(startX + 250, stEndY - heightOfFrame + 5, 15);

        drawText("This notice is served to:", startX, stEndY, false);

        // Only the exact string "Yes" ticks a box; a null value here throws NullPointerException.
        if (noticeToShip.equals("Yes")) drawText("X", startX + 155, stEndY, false);
        if (noticeToTerminal.equals("Yes")) drawText("X", startX + 255, stEndY, false);

        drawText("Vessel", startX + 170, stEndY, false);
        drawText("Terminal", startX + 270, stEndY, false);

        stEndY += heightOfFrame * 2;

        if (introTextSOFGEN.length() == 0) introTextSOFGEN = " ";

        drawText(introTextSOFGEN, startX, stEndY, false);
    }
    /**
     * Draws a square outline of the given side with its top-left corner at (startX, startY), using
     * the current paint.
     */
    private void drawSelectionBox(float startX, float startY, float side) {
        drawLineFromPoint(startX, startY, startX + side, startY);//Draw top
        drawLineFromPoint(startX, startY + side, startX + side, startY + side);//Draw bottom
        drawLineFromPoint(startX, startY, startX, startY + side);//Draw left
        drawLineFromPoint(startX + side, startY, startX + side, startY + side);//Draw right
    }
    /**
     * Wrapped rows restart at leftX, not at startX. The return value is the row count, and it is 1
     * when no wrap is needed.
     */
    private float drawLongText(String inString, float startX, float startY) {
        // The PDF branch measures with measureText and wraps past 609 or 610. The image branch
        // uses getTextBounds and wraps past 605. Neither limit depends on reportWidth.
        if (!drawingImage) {
            float nRowsNeeded = 1;

            // For example, text starting at x 25 that measures 600 reaches 625, which is past 610,
            // so it is laid out word by word.
            if (paint.measureText(inString) + startX > 610) {
                try {
                    String[] tokens;

                    tokens = inString.split(" ");

                    for (String token : tokens) {
                        // Checked before drawing: with the cursor at 560, a 55-wide word would end
                        // at 615, so it moves to leftX on the next row first.
                        if (paint.measureText(token) + startX > 609) {
                            startX = leftX;
                            startY += heightOfFrame;
                            nRowsNeeded++;
                        }

                        // The trailing space is both drawn and measured, so the cursor advance
                        // includes the gap before the next word.
                        token = token.concat(" ");

                        // Each word goes through drawText, whose own split triggers only past
                        // reportWidth - 2.
                        drawText(token, startX, startY, false);

                        startX += paint.measureText(token);

                        // Checked after drawing: a cursor past 609 starts a new row even if no
                        // word follows, so the count can include a trailing empty row.
                        if (startX > 609) {
                            startX = leftX;
                            startY += heightOfFrame;
                            nRowsNeeded++;
                        }
                    }
                } catch (Exception e) {
                    // Keep the rows counted before the failure
                }
            } else {
                drawText(inString, startX, startY, false);
            }

            return nRowsNeeded;
        } else {
            // Same word layout as the PDF branch, but words are drawn straight to the canvas
            // rather than through drawText, and there is no exception guard.
            Rect bounds = new Rect();

            paint.getTextBounds(inString, 0, inString.length(), bounds);

            if (bounds.width() + startX > 605) {
                String[] tokens;

                tokens = inString.split(" ");

                int nRowsNeeded = 1;

                for (String token : tokens) {
                    if (paint.measureText(token) + startX > 605) {
                        startX = leftX;
                        startY += heightOfFrame;
                        nRowsNeeded++;
                    }

                    token = token.concat(" ");

                    canvas.drawText(token, startX, startY, paint);

                    startX += paint.measureText(token);

                    if (startX > 605) {
                        startX = leftX;
                        startY += heightOfFrame;
                        nRowsNeeded++;
                    }
                }

                return nRowsNeeded;
            } else {
                canvas.drawText(inString, startX, startY, paint);
            }

            return 1;
        }
    }
    /**
     * When align is true, text is drawn right-aligned at x, and alignment goes back to LEFT before
     * returning.
     */
    private void drawText(String txt, float x, float y, boolean align) {
        // The PDF branch uses measureText and has an exception fallback; the image branch below
        // uses getTextBounds and has none.
        if (!drawingImage) {
            if (align) paint.setTextAlign(Paint.Align.RIGHT);

            // Only left-aligned text is split. With reportWidth 792 the limit is 790, so text at x
            // 20 measuring 780 reaches 800 and is split.
            if (paint.measureText(txt) + x > reportWidth - 2 && !align) {
                try {
                    String[] tokens;
                    String tempString2 = "";

                    tokens = txt.split(" ");

                    // With more than four words, the last four move to a second line heightOfFrame
                    // lower: "a b c d e f" draws "a b " and then "c d e f ". Four words or fewer
                    // are drawn unsplit, past the edge.
                    if (tokens.length > 4) {
                        String tempString = "";

                        for (int i = 0; i < tokens.length - 4; i++) {
                            tempString = tempString + tokens[i] + " ";
                        }

                        for (int j = tokens.length - 4; j < tokens.length; j++) {
                            tempString2 = tempString2 + tokens[j] + " ";
                        }

                        canvas.drawText(tempString, x, y, paint);
                        canvas.drawText(tempString2, x, y + heightOfFrame, paint);
                    }
                    else
                        canvas.drawText(txt, x, y, paint);

                } catch (Exception e) {
                    // The fallback keeps a prefix scaled to a width of 62: a 40-character string
                    // measuring 310 keeps 40 * 62 / 310 = 8 characters. Text 62 wide or less is
                    // not drawn at all in this case.
                    float txtWidth = paint.measureText(txt);

                    if (txtWidth > 62) {
                        int txtLength = txt.length();
                        int charPos = (int) ((txtLength * 62) / txtWidth);
                        String tempString = txt.substring(0, charPos);

                        canvas.drawText(tempString, x, y, paint);
                    }
                }
            }
            else canvas.drawText(txt, x, y, paint);

            // Resets alignment so that later calls, which all pass false, draw left-aligned.
            if (align) paint.setTextAlign(Paint.Align.LEFT);
        } else {
            // Text bounds give the inked width, which can be narrower than measureText for the
            // same string, so splitting may trigger slightly later here.
            Rect bounds = new Rect();

            paint.getTextBounds(txt, 0, txt.length(), bounds);

            if (align) paint.setTextAlign(Paint.Align.RIGHT);

            if (bounds.width() + x > reportWidth - 2 && !align) {
                String[] tokens;
                String tempString2 = "";

                tokens = txt.split(" ");

                if (tokens.length > 4) {
                    String tempString = "";

                    for (int i = 0; i < tokens.length - 4; i++) {
                        tempString = tempString + tokens[i] + " ";
                    }

                    for (int j = tokens.length - 4; j < tokens.length; j++) {
                        tempString2 = tempString2 + tokens[j] + " ";
                    }

                    canvas.drawText(tempString, x, y, paint);
                    canvas.drawText(tempString2, x, y + heightOfFrame, paint);
                }
                else canvas.drawText(txt, x, y, paint);
            }
            else
                canvas.drawText(txt, x, y, paint);
            if (align) paint.setTextAlign(Paint.Align.LEFT);
        }
    }
    private void drawLineFromPoint(float startX, float startY, float endX, float endY ) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
    /**
     * Reads the logo path and header names from preferences, draws the logo, then draws a
     * three-row, two-column header and its grid. Text columns start at x 170 and 340 with
     * baselines at 55, 80 and 105.
     */
    private void drawLogoForNOD1() {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String logoPath = sPref.getString("logoview", "");

        txtCompany = sPref.getString("companyhdr", "");
        txtSurveyor = sPref.getString("surveyorname", "");
        txtMaster = sPref.getString("mastername", "");

        if (!logoPath.equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeFile returns null for a missing or undecodable file; the logo is then skipped
            // but the header text and grid are still drawn.
            Bitmap myBitmap = BitmapFactory.decodeFile(logoPath, options);
            if (myBitmap != null) {
                myBitmap = Bitmap.createScaledBitmap(myBitmap, 144, 144, true);
                Bitmap roundBitmap = getRoundedCornerBitmap(myBitmap);

                // Used as the destination rectangle; with a null source the whole 144 by 144 logo
                // lands at x 20 to 164, y 30 to 174, just left of the grid line at 167.
                Rect src = new Rect((int)leftX, (int)topY, (int)(leftX + roundBitmap.getWidth()), (int)(topY + roundBitmap.getHeight()));

                canvas.drawBitmap(roundBitmap, null, src, null);
            }
        }

        String strCompany = txtCompany;
        String strSurveyorName = "Surveyor: " + txtSurveyor;
        // concat throws NullPointerException on a null port, while the "+" forms on the other
        // lines would print "null".
        String strPortName = "Port: ".concat(strPort);
        String strDateValue = "Date: " + strDate;
        String strCargoName = "Cargo: " + strCargo;
        String strShipName = "Statement of facts: " + strShip + " ";
        // 30 + 25 = 55, the first row's baseline, 20 below the grid line at 35.
        int ystart = (int)(topY + 25);
        int dataStartX = 130;

        // 130 + 20 = 150; each call adds leftX again, giving text x positions of 170 and 340.
        dataStartX += (int)leftX;

        drawText(strCompany, leftX + dataStartX, (float)ystart, false);

        drawText(strShipName, leftX + dataStartX + 170, (float)ystart, false);

        // Compound assignment to an int truncates the float sum: 55 + 15 + 10 = 80.
        ystart += heightOfFrame + 10;//10 gap (line wrap)

        drawText(strSurveyorName, leftX + dataStartX, (float)ystart, false);

        drawText(strCargoName, leftX + dataStartX + 170, (float)ystart, false);

        ystart += heightOfFrame + 10;

        drawText(strDateValue, leftX + dataStartX, (float)ystart, false);

        drawText(strPortName, leftX + dataStartX + 170, (float)ystart, false);

        drawBoxForLogo();
    }
    /**
     * Draws four horizontal lines at y 35, 60, 85 and 110 from x 167 to 600, and verticals at 167,
     * 335 and 600. It also sets stEndYNOD1, which drawPage depends on.
     */
    private void drawBoxForLogo() {
        float stx = leftX + 147;

        for (int i = 0; i < 4; i++) {
            float sty = i * (heightOfFrame + 10) + topY + 5;

            drawLineFromPoint(stx, sty, stEndPoint, sty); //Horizontal rows
        }

        float h = ((heightOfFrame + 10) * 3) + topY + 5;

        drawLineFromPoint(stx, topY + 5, stx, h);//Left vertical

        stx += 168;

        drawLineFromPoint(stx, topY + 5, stx, h);//Middle vertical
        drawLineFromPoint(stEndPoint, topY + 5, stEndPoint, h);//Right vertical

        // 110 + 5 * 15 = 185, the base from which drawPage positions the title.
        stEndYNOD1 = h + heightOfFrame * 5;
    }
    /**
     * Draws two signature blocks, the company and surveyor at x 370 and the master at x 20, then
     * the disclaimer. With stY 730: headings at 730, "Name" lines at 752.5, name values at 749.5,
     * signature lines at 775 and the disclaimer from 797.5.
     */
    private void drawSignatureFooter(int stY) {
        String str = txtCompany;

        // Only the company heading gets a default; empty surveyor and master names leave their
        // dotted lines blank.
        if (str.length() == 0) str = "Company"; //Check if has text else set default text

        drawText(str, leftX + 350, (float) stY, false);

        drawText("Name      :..............................", leftX + 350, (float) stY + (float) (heightOfFrame * 1.5), false);

        str = txtSurveyor;

        // Drawn at 1.3 rows, 3 above the "Name" baseline at 1.5 rows, and 60 to the right, so the
        // name sits over the dotted line.
        drawText(str, leftX + 350 + 60, (float) stY + (float) (heightOfFrame * 1.3), false);

        drawText("Signature :..............................", leftX + 350, (float) stY + heightOfFrame * 3, false);

        drawText("Master / Chief Officer", leftX, (float) stY, false);

        drawText("Name      :..............................", leftX, (float) stY + (float) (heightOfFrame * 1.5), false);

        str = txtMaster;

        drawText(str, leftX + 60, (float) stY + (float) (heightOfFrame * 1.3), false);

        drawText("Signature :..............................", leftX, (float) stY + heightOfFrame * 3, false);

        str = txtDisclaimer;

        // Wrapped rows restart at leftX and step 15 down from 797.5, against a page height of 860.
        drawLongText(str, leftX, (float) stY + (float) (heightOfFrame * 4.5));

        // Leaves the paint at 12 so later drawing does not inherit the footer's size 8.
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
    }
    /**
     * Returns a copy of the bitmap with rounded corners of radius 20, outside of which the pixels
     * are transparent.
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
        // Starts the output fully transparent, so the corners left outside the mask stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle is a mask: only its alpha matters, since SRC_IN below replaces its
        // colour.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the drawn pixels only where the mask is opaque, which cuts off the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
