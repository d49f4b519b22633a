/*
 * Builds a pumping-log report from records fetched through ShipDataInterface.returnPLXData and
 * renders it either as a multi-page US Letter PDF or as one tall JPEG, then chains dialogs to view
 * it, email it, export the data as CSV and email the CSV. onCreate reads preferences and opens the
 * database, and an AsyncTask gathers the records before onPostExecute picks PDF or image mode.
 * drawPage serves both modes: it draws the header block, column titles, grid, footer and up to
 * four pages of 30 rows each. In PDF mode it moves to a new page canvas; in image mode it shifts
 * topY one page height down the same bitmap. After a file is written and shown in a viewer,
 * onActivityResult starts the email prompt, whose NO path leads on to the CSV export prompt.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Activity that keeps all report state in fields. The drawing helpers read the shared canvas,
 * paint, topY, heightOfFrame and reportHeight, so the order in which drawPage sets these before
 * calling them matters.
 */
public class PumpingLogPdf extends Activity {
    /**
     * Every drawing helper paints on canvas. drawPage points it at canvas2, canvas3 or canvas4 as
     * further PDF pages start, while in image mode it stays on the bitmap.
     */
    Canvas canvas;
    Canvas canvas2;
    Canvas canvas3;
    Canvas canvas4;
    /**
     * Assigned by CreatePdf. In image mode it is null until ConfirmSendByEmail falls back to
     * imageFile, and onActivityResult checks it before imageFile.
     */
    File TxferRptfile;
    Paint paint;
    ListView list;
    SQLiteDatabase database;
    String dbName = "Ships.db";
    /**
     * Keeps its empty default when the activity is started without extras; it is passed to every
     * record fetch and built into the output file names.
     */
    String tableName = "";
    ArrayList<String> results = new ArrayList<>();
    /**
     * Report rows as one flat list, read by drawPage as 13 values per row. Positions 12..15 of
     * each fetched record are left out.
     */
    ArrayList<String> reportValues = new ArrayList<>();
    /**
     * The same records with every position kept, header fields included; filled only for the CSV
     * export.
     */
    ArrayList<String> reportValuesX = new ArrayList<>();

    /**
     * Only the exact value "Pdf", which is also the default, selects the PDF path. Any other value
     * produces a JPEG.
     */
    String PreferredExportFormat;

    String pathName;
    String pdfFileName;
    File imageFile;
    /**
     * True in image mode. drawText and drawLongText then measure text differently, and drawPage
     * makes no PdfDocument calls and moves later pages down the bitmap instead.
     */
    boolean drawingImage = false;
    OutputStream os;
    /**
     * Up to four pages are opened one after another. PdfDocument requires each to be finished
     * before the next startPage and before writeTo.
     */
    private PdfDocument.Page page;
    private PdfDocument.Page page2;
    private PdfDocument.Page page3;
    private PdfDocument.Page page4;
    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;

    /**
     * Number of values in reportValues. It is set after extraction and again in drawPage, where it
     * is divided by 13 to get the row count.
     */
    private int lenFile;
    boolean ReportCreationCompleted = false;
    private int currentFontSize = 12;
    /**
     * Right edge x for the box and grid lines, in points on the 612-point-wide page.
     */
    float stEndPoint = 600;
    /**
     * leftX is the left margin and topY the top of the current page. In image mode topY grows by
     * reportHeight for each further page, and CreateImageFile restores it afterwards. dataStartY
     * is the y of the first grid row and is recomputed by drawLinesForPumpingLog.
     */
    float leftX = 20, topY = 30, dataStartY;
    /**
     * stEndYTimeSheet is the bottom rule of the header box, set by drawBoxForLogo and used to
     * place the titles and grid. heightOfFrame is the 15-point row height that drawPage sets.
     */
    float stEndYTimeSheet = 0, heightOfFrame;
    private String txtShip, txtCompany, txtSurveyor, txtMaster, txtPort, txtCargo, txtDate;
    private String txtDisclaimer;
    /**
     * Each flag is set once drawPage has finished or passed the matching PDF page, so CreatePdf
     * finishes only a page that is still open.
     */
    private boolean firstPageClosed = false;
    private boolean secondPageClosed = false;
    private boolean thirdPageClosed = false;
    private boolean fourthPageClosed = false;
    /**
     * Vertical offset per page. It is 792 in image mode, so page k is drawn k times 792 lower on
     * the bitmap. It is 0 in PDF mode, where each page has its own canvas.
     */
    int reportHeight = 792;
    ProgressDialog progressBar;
    /**
     * Bottom y of the vertical grid lines from the latest drawLinesForPumpingLog call.
     */
    float lowestY;

    /**
     * TO addresses from the mail1 and mail2 preferences. Blank preferences still add an empty
     * entry, so the list holds exactly two entries.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();

    /**
     * CC addresses from the mail3 and mail4 preferences, added the same way as the TO addresses.
     */
    ArrayList<String> listMailAddressCC = new ArrayList<>();

    /**
     * Request code for every viewer launch, for both PDF and JPEG. Its result triggers the email
     * prompt, while the EmailRequestCode result, like any other code, finishes the activity.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;

    /**
     * The full-height image-mode bitmap, kept in a field so ConfirmOverwriteImage can compress it
     * again after the user confirms.
     */
    Bitmap newBitmap = null;

    /**
     * Set to 44 on KitKat or later. onPostExecute needs 44 or more for the PDF path, so older
     * devices always get a JPEG.
     */
    int APIVersion = 0;
    /**
     * Unit label printed under the Rate title, taken from position 12 of reportValues.
     */
    String rateUnitPdf;
    /**
     * CSV name shared between exportDataTOCSV and ConfirmOverwriteCSV.
     */
    String csvActFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        extras = this.getIntent().getExtras();
        if (extras != null) {
            tableName = extras.getString("tableName");
        }
        this.setTitle("Preparing report");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Read once here. onPostExecute compares it against "Pdf" to choose the output path.
        PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");
        String mailAddressOne = prefs.getString("mail1", "");
        String mailAddressTwo = prefs.getString("mail2", "");
        String mailAddressThree = prefs.getString("mail3", "");
        String mailAddressFour = prefs.getString("mail4", "");

        // Order matters: the first two addresses become TO and the last two CC in both email
        // intents.
        listMailAddressTO.add(mailAddressOne);
        listMailAddressTO.add(mailAddressTwo);
        listMailAddressCC.add(mailAddressThree);
        listMailAddressCC.add(mailAddressFour);

        txtDisclaimer = prefs.getString("disclaimer", "");

        // Locked to portrait, so a rotation cannot recreate the activity while a report is being
        // built.
        this.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            APIVersion = 44;
        // Opened before the task starts because extraction in doInBackground reads from it;
        // onDestroy closes it.
        database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        // Record extraction runs on a background thread. Drawing, file writing and every dialog
        // run later in onPostExecute on the main thread.
        new CreateReportTask().execute();
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The database is closed here and not in the report code, so every later dialog step can
        // still run against it until the activity goes away.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Runs on the AsyncTask's background thread from doInBackground.
     */
    private void PrepareReportData() {
        extractReportValues();
    }

    /**
     * Image path. Sizes one bitmap to hold every page stacked vertically, draws all pages onto it
     * through drawPage, then hands it to SaveImage.
     */
    private void CreateImageFile() {
        reportHeight = 792;
        // In image mode drawPage moves topY down one page for each extra page. The cached value is
        // put back on success and on failure, so later drawing starts at the top again.
        float topYCached = topY;
        int rows = 31;
        // Rows are 13 values and 31 rows are budgeted per page. For example, 1300 values give 100
        // rows, and 100 / 31 = 3.2 rounds up to 4 pages; no data still gets one page.
        double pages = (double) reportValues.size() / 13 / rows;
        pages = Math.ceil(pages);
        if (pages < 1) pages = 1;
        // exportDataTOCSV later strips the four-character extension from this name to build the
        // CSV name.
        pdfFileName = "Pumping Log-" + tableName + "-" + ".jpg";
        int nWidth = 612, nHeight = reportHeight * (int) pages;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so 4 pages of 612 x 3168 pixels take about 7.8 MB.
            newBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            // Filled with white because JPEG has no alpha and the drawing itself only paints black
            // text, lines and the logo.
            newBitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(newBitmap);
            // Anti-aliased, black, 12-point and left-aligned. drawPage changes the text size as it
            // goes.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);

            drawPage();

            // SaveImage may only open the overwrite dialog and return. The bitmap is then written
            // later from that dialog.
            SaveImage();
            if (topY > topYCached) {
                topY = topYCached;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (topY > topYCached) {
                topY = topYCached;
            }
        }
    }

    /**
     * Writes newBitmap as a JPEG into a saved_images folder on external storage, or asks before
     * overwriting an existing file. After writing, it opens the file in a viewer.
     */
    private void SaveImage() {
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        OutputStream outStream = null;
        File file = new File(extStorageDirectory + "/saved_images");
        // The result is not checked. If the folder cannot be made, opening the stream throws and
        // the catch shows the error toast.
        file.mkdirs();
        imageFile = new File(file, pdfFileName);

        // An existing file is left untouched here; ConfirmOverwriteImage deletes and rewrites it
        // if the user agrees.
        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {
            try {
                outStream = new FileOutputStream(imageFile);
                try {
                    // Quality 100 keeps the small table text as sharp as JPEG allows. close runs
                    // in the finally block even if compress or flush throws.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                Toast.makeText(PumpingLogPdf.this, "Jpg saved in " + file + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
                if (imageFile.exists()) {
                    Uri uri;
                    Intent intent;
                    // Below Android N a plain file Uri is handed to the viewer. From N on, file
                    // Uris may not leave the app, so a FileProvider Uri with a read grant is used
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Started for a result with PdfRequestCode, so returning from the viewer
                        // makes onActivityResult offer to email the image.
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PumpingLogPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PumpingLogPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * PDF path. Draws the report into a PrintedPdfDocument, finishes whichever page is still open,
     * then writes the file to the root of external storage or asks before overwriting.
     */
    private void CreatePdf() {
        pdfFileName = "Pumping Log-" + tableName + "-" + ".pdf";
        // 300 x 300 dpi. The two strings are only the id and label that the Resolution constructor
        // requires.
        PrintAttributes.Resolution localResolution = new PrintAttributes.Resolution("zooey", "print", 300, 300);
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(localResolution).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        // Pages are still started below with an explicit 612 x 792 PageInfo, so drawing
        // coordinates are in points.
        document = new PrintedPdfDocument(PumpingLogPdf.this, printAttrs);

        //start a page
        pageInfo = new PdfDocument.PageInfo.Builder(612, 792, 1).create();
        // 612 x 792 points is US Letter at 72 points per inch, matching NA_LETTER. drawPage reuses
        // this same PageInfo, page number included, for every later page.
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        // Zero keeps every per-page offset in drawPage at zero, since each PDF page has its own
        // canvas starting at y 0.
        reportHeight = 0;
        drawPage();

        // drawPage finishes pages as it moves on and flags them. This chain finishes the first
        // page still open: a log of exactly 40 filled rows leaves page 2 open with firstPageClosed
        // true, so page2 is finished here. writeTo fails while a page is open.
        if (!firstPageClosed) {
            document.finishPage(page);
        } else if (!secondPageClosed && page2 != null) {
            document.finishPage(page2);
        } else if (!thirdPageClosed && page3 != null) {
            document.finishPage(page3);
        } else if (!fourthPageClosed) {
            if (page4 != null)
                document.finishPage(page4);
        }

        try {
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);

            // An existing file leaves the document open and unwritten; ConfirmOverwriteDialog then
            // either writes it or closes it.
            if (TxferRptfile.exists()) {
                ConfirmOverwriteDialog();
            } else {
                os = new FileOutputStream(TxferRptfile);
                try {
                    document.writeTo(os);
                } finally {
                    // The document is closed even if writeTo throws, so it cannot be written a
                    // second time; the outer catch shows the message.
                    document.close();
                    os.close();
                }
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                if (TxferRptfile.exists()) {
                    Uri uri;
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Same request code as the image path, so closing the viewer leads to the
                        // email prompt.
                        startActivityForResult(intent, PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PumpingLogPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches records 1 to 100, since the pre-increment passes 1 on the first call and 100 on the
     * last. It appends each record's values to reportValues except positions 12..15.
     */
    private void extractReportValues() {
        int index = 0;
        while (index < 100) {
            ArrayList<String> resultSet = ShipDataInterface.returnPLXData(PumpingLogPdf.this, database, tableName, ++index);
            for (int i = 0; i < resultSet.size(); i++) {
                // values 12..15 are the header fields, not log data
                if (i < 12 || i > 15)
                    reportValues.add(resultSet.get(i));
            }
            // Header fields come from the first record only, which must have at least 16 values.
            // drawLogoForPumpingLog later fills any empty one from preferences.
            if (index == 1) {
                txtShip = resultSet.get(12);
                txtPort = resultSet.get(13);
                txtDate = resultSet.get(14);
                txtCargo = resultSet.get(15);
            }
        }
        // Set after all 100 fetches, on the same thread that doInBackground runs on.
        ReportCreationCompleted = true;
        lenFile = reportValues.size();
    }

    /**
     * CSV variant. Makes the same 100 fetches but keeps every position, and clears the list first
     * so repeated calls do not add duplicates.
     */
    private void extractReportValuesForExport() {
        int index = 0;
        reportValuesX.clear();
        while (index < 100) {
            ArrayList<String> resultSet = ShipDataInterface.returnPLXData(PumpingLogPdf.this, database, tableName, ++index);
            for (int i = 0; i < resultSet.size(); i++) {
                reportValuesX.add(resultSet.get(i));
            }
        }
    }

    /**
     * Asks whether to export CSV. OK deletes the given file if one is passed, then runs
     * exportDataTOCSV; both callers in this class pass null. NO leaves through onBackPressed.
     */
    public void ConfirmExportData(final Context myContext, final File csvFile) {
        FrameLayout frameLayout = new FrameLayout(myContext);
        AlertDialog dialog = new AlertDialog.Builder(myContext)
                .setView(frameLayout)
                .setTitle("Do you want to export data to a csv file?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (csvFile != null) {
                                csvFile.delete();
                            }
                            exportDataTOCSV();
                        } catch (Exception ex) {
                            Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Every key returns true, back included, so the dialog ignores all keys
                        // and can only be closed with its buttons. The other dialogs use the same
                        // listener.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Must run after CreatePdf or CreateImageFile, because it builds the CSV name from
     * pdfFileName. For example, "Pumping Log-X-.pdf" becomes "Pumping Log-X-.csv".
     */
    public void exportDataTOCSV() throws Resources.NotFoundException, IOException {

        String cardExportFld = Environment.getExternalStorageDirectory().getPath();

        csvActFileName = pdfFileName.substring(0, pdfFileName.length() - 4) + ".csv";
        extractReportValuesForExport();

        File exportFile = new File(cardExportFld, csvActFileName);
        // The existence check looks at the external storage root. An existing file sends the user
        // to ConfirmOverwriteCSV, which uses the reportValuesX already gathered above.
        if (exportFile.exists()) {
            ConfirmOverwriteCSV();
        } else {
            try {
                // The boolean from exportData chooses between the email prompt and leaving the
                // activity; an exception only shows its message and leaves the activity open.
                if (ExportPumpingLog.exportData(csvActFileName, reportValuesX)) {
                    Toast.makeText(this, "Export succeeded to " + exportFile.toString(), Toast.LENGTH_SHORT).show();
                    ConfirmSendCSVByEmail(this, exportFile);
                } else {
                    Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Offers to email the exported CSV to the addresses from preferences. On OK the mail app is
     * started and this activity is left behind it.
     */
    public void ConfirmSendCSVByEmail(final Context myContext, final File filename) {
        FrameLayout frameLayout = new FrameLayout(myContext);
        AlertDialog dialog = new AlertDialog.Builder(myContext)
                .setView(frameLayout)
                .setTitle("Do you want to send exported file by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A missing file does nothing beyond closing the dialog, and the
                            // activity stays open.
                            if (filename.exists()) {
                                // Each list holds two entries, so both arrays have length two,
                                // blank addresses included.
                                String[] toMailAddress = listMailAddressTO.toArray(new String[2]);
                                String[] ccMailAddress = listMailAddressCC.toArray(new String[2]);
                                // The file Uri is the default. From N on it is replaced by a
                                // FileProvider Uri that is also placed in ClipData, because the
                                // read-grant flag covers the intent's data and ClipData, and the
                                // data here is mailto:.
                                Uri uri = Uri.fromFile(filename);
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", filename);
                                    emailIntent.setClipData(ClipData.newRawUri("", uri));
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // ACTION_SENDTO with a mailto: Uri limits the choice of apps to
                                // email clients.
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, toMailAddress);
                                emailIntent.putExtra(Intent.EXTRA_CC, ccMailAddress);

                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Exported Pumping Log (CSV file)");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "CSV file");
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                try {
                                    // If no app resolves, nothing is started, no toast is shown
                                    // and the activity stays open.
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(emailIntent);
                                        // Started without a result, and onBackPressed then ends
                                        // this activity behind the mail app.
                                        onBackPressed();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(PumpingLogPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void ConfirmOverwriteCSV() {
        FrameLayout frameLayout = new FrameLayout(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(frameLayout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Exports again with the csvActFileName and reportValuesX prepared by
                            // exportDataTOCSV. The toast path is rebuilt from the external storage
                            // root.
                            if (ExportPumpingLog.exportData(csvActFileName, reportValuesX)) {
                                String path = Environment.getExternalStorageDirectory().getPath();
                                File file = new File(path, csvActFileName);
                                Toast.makeText(PumpingLogPdf.this, "Export succeeded to " + file.toString(), Toast.LENGTH_SHORT).show();

                                ConfirmSendCSVByEmail(PumpingLogPdf.this, file);
                            } else {
                                Toast.makeText(PumpingLogPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Offers to email the PDF or JPEG that was just viewed. NO moves on to the CSV export
     * question.
     */
    private void ConfirmSendByEmail() {
        FrameLayout frameLayout = new FrameLayout(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(frameLayout)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // In image mode TxferRptfile is still null here, so the JPEG becomes
                            // the attachment and stays assigned for later calls.
                            if (TxferRptfile == null) {
                                TxferRptfile = imageFile;
                            }
                            if (TxferRptfile.exists()) {
                                String[] toMailAddress = listMailAddressTO.toArray(new String[2]);
                                String[] ccMailAddress = listMailAddressCC.toArray(new String[2]);
                                Uri uri = Uri.fromFile(TxferRptfile);
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                    emailIntent.setClipData(ClipData.newRawUri("", uri));
                                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, toMailAddress);
                                emailIntent.putExtra(Intent.EXTRA_CC, ccMailAddress);
                                // drawingImage still holds the mode chosen in onPostExecute, so
                                // the subject names the format actually produced.
                                if (!drawingImage) {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pumping Log (Pdf)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Pumping Log ");

                                } else {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pumping Log (Jpg)");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Pumping Log");

                                }

                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                try {
                                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                        // Started for a result with EmailRequestCode, whose result
                                        // makes onActivityResult finish the activity.
                                        startActivityForResult(emailIntent, EmailRequestCode);
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(PumpingLogPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // onBackPressed runs after the try and catch, so OK always ends by leaving
                        // this screen, whether or not mail was started.
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            ConfirmExportData(PumpingLogPdf.this, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Holds the still-open, unwritten document from CreatePdf. OK writes it over the existing file
     * and views it; NO closes it without writing and moves on to the CSV question.
     */
    private void ConfirmOverwriteDialog() {
        FrameLayout frameLayout = new FrameLayout(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(frameLayout)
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
                            Toast.makeText(PumpingLogPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                            if (TxferRptfile.exists()) {
                                Uri uri;
                                Intent intent;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    uri = Uri.fromFile(TxferRptfile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(intent, PdfRequestCode);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(PumpingLogPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException ex) {
                            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Closing without writeTo discards the drawn pages; the old file on
                            // disk stays as it was.
                            document.close();
                            dialog.dismiss();
                            ConfirmExportData(PumpingLogPdf.this, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * OK deletes the existing JPEG, writes newBitmap in its place and opens it in a viewer. NO
     * leaves the activity without saving.
     */
    private void ConfirmOverwriteImage() {
        FrameLayout frameLayout = new FrameLayout(this);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(frameLayout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The old file is removed first, then recreated from the bitmap kept
                            // since CreateImageFile.
                            imageFile.delete();
                            OutputStream outStream = null;
                            outStream = new FileOutputStream(imageFile);
                            try {
                                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.flush();
                            } finally {
                                outStream.close();
                            }
                            Toast.makeText(PumpingLogPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();


                            if (imageFile.exists()) {
                                Uri uri;
                                Intent intent;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    uri = Uri.fromFile(imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    uri = FileProvider.getUriForFile(PumpingLogPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }

                                try {
                                    startActivityForResult(intent, PdfRequestCode);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(PumpingLogPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException ex) {
                            Toast.makeText(PumpingLogPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true; // Consumed
                        }
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PdfRequestCode) {
            // TxferRptfile is checked first. In image mode it is null, so imageFile is used
            // instead. resultCode is not checked.
            if (TxferRptfile != null) {
                if (TxferRptfile.exists())
                    ConfirmSendByEmail();
            } else if (imageFile != null) {
                if (imageFile.exists())
                    ConfirmSendByEmail();
            }
        } else {
            this.finish();
        }
    }

    /**
     * Draws up to four pages. Each page gets the header block, column titles, grid and footer,
     * followed by up to 30 rows spaced 15 points apart. A page ends when the next row would reach
     * y 670 (700 minus two rows) plus that page's offset, and the next page starts only if rows
     * remain. A row with an empty date ends the log and finishes the current PDF page. Always
     * returns 0.
     */
    private int drawPage() {
        int saveFontSize = currentFontSize;
        // Provisional value. drawLinesForPumpingLog resets dataStartY to stEndYTimeSheet plus five
        // rows, which is 135 + 75 = 210 on the first page.
        dataStartY = topY + 190;
        heightOfFrame = 15;
        // Must run before the titles and grid, because drawBoxForLogo sets stEndYTimeSheet, which
        // both of them use.
        drawLogoForPumpingLog();
        // Position 12 is the 13th value of the first row. reportValues must hold at least 13
        // values, or get throws.
        rateUnitPdf = reportValues.get(12);
        // Titles start three rows plus one point below the box, for example at 135 + 46 = 181 when
        // topY is 30.
        drawHeaderForPumpingLog(stEndYTimeSheet + 3 * heightOfFrame + 1);

        // The first page's grid is sized from lenFile / 12 + 1 and capped at 30 lines. For
        // example, 1300 values give 108, which is not below 31, so 30 lines are drawn.
        if ((lenFile / 12) < 31) {
            drawLinesForPumpingLog(lenFile / 12 + 1);
        } else {
            drawLinesForPumpingLog(30);
        }

        // The footer is drawn at y 700, just below the row limit of 670, and before any rows are
        // drawn.
        drawSignatureFooter(700);

        currentFontSize = 8;
        paint.setTextSize(currentFontSize);
        // Recounted here so the row loops below use the current size of the list.
        lenFile = reportValues.size();
        String time="";
        int row = 0;
        float inY=0;
        // each row holds 13 values; the first one is "date time"
        while (row < lenFile /13) {
            // Each row's baseline sits 3 points above its grid rule. On the first PDF page row 0
            // lands at 210 + 15 - 3 = 222 and row 29 at 657, the last below 670, so the page holds
            // 30 rows.
            inY = dataStartY + row * heightOfFrame + heightOfFrame;
            inY = inY - 3;
            if (inY < 700 - heightOfFrame * 2) {
                String sampleTxt = reportValues.get(row *13);
                if(sampleTxt.length()>0)
                {
                    // The last five characters are the time, and the rest minus one separator
                    // character is the date. A value ending in " 14:35" gives the time "14:35";
                    // values of 1 to 5 characters make substring throw.
                    time=sampleTxt.substring(sampleTxt.length()-5,sampleTxt.length());
                    sampleTxt=sampleTxt.substring(0,sampleTxt.length()-6);
                }
                else {	//	EMPTY LINE
                    // An empty date-time value marks the end of the log. The PDF page is finished
                    // here and flagged so that CreatePdf does not finish it again.
                    if (!drawingImage)
                        document.finishPage(page);
                    firstPageClosed = true;
                    break;
                }

                String txt_rm1 = reportValues.get(row *13 + 1);
                String txt_rs1 = reportValues.get(row * 13 + 2);
                String txt_p1 = reportValues.get(row * 13 + 3);
                String txt_rm2 = reportValues.get(row * 13 + 4);
                String txt_rs2 = reportValues.get(row * 13 + 5);
                String txt_p2 = reportValues.get(row * 13 + 6);
                String txt_rm3 = reportValues.get(row * 13 + 7);
                String txt_rs3 = reportValues.get(row * 13 + 8);
                String txt_p3 = reportValues.get(row * 13 + 9);
                String txt_mp1 = reportValues.get(row * 13 + 10);
                String txt_mp2 = reportValues.get(row * 13 + 11);
                // Also ends the log when the value held only a time and its separator, which
                // leaves an empty date.
                if(!sampleTxt.equals("")) {
                    // Column x positions are absolute page coordinates and do not follow leftX.
                    // The second manifold value is drawn at x 406 only when it is present.
                    drawText(sampleTxt, 30, inY, false);
                    drawText(time, 30+70, inY, false);
                    drawText(txt_rm1, 107+30, inY, false);
                    drawText(txt_rs1, 136+28, inY, false);
                    drawText(txt_p1, 160+27, inY, false);
                    drawText(txt_rm2, 185+29, inY, false);
                    drawText(txt_rs2, 214+23, inY, false);

                    drawText(txt_p2, 238+25, inY, false);
                    drawText(txt_rm3, 263+25, inY, false);
                    drawText(txt_rs3, 288+25, inY, false);
                    drawText(txt_p3, 313+25, inY, false);
                    drawText(txt_mp1, 338+25, inY, false);
                    if(!txt_mp2.equals("")) {
                        drawText(txt_mp2, 125 + 281, inY, false);
                    }

                    row++;
                } else{	//	EMPTY LINE
                    if (!drawingImage)
                        document.finishPage(page);
                    firstPageClosed = true;
                    break;
                }
            } else break;
        }

        // Page 1 stops at its row limit with inY at or past 670; 31 rows, for example, put row 30
        // at 672, so page 2 starts with that row. A short log or an empty row leaves inY below
        // 670, and drawing ends here.
        if ((inY >= (700.0f - heightOfFrame * 2)) && (inY < (1400.0f -heightOfFrame * 4))) {

            // will record P2
            if ((row < lenFile / 13)) {
                // The font goes back to 12 for the header block and footer, and switches to 8
                // again before the rows.
                currentFontSize = 12;
                paint.setTextSize(currentFontSize);
                // PDF mode: finish page 1 unless an empty row already did, then start page2 and
                // point canvas at it so that every helper draws there.
                if (!drawingImage) {
                    if (!firstPageClosed) {
                        document.finishPage(page);
                    }
                    firstPageClosed = true;

                    page2 = document.startPage(pageInfo);
                    canvas2 = page2.getCanvas();
                    canvas = canvas2;
                    dataStartY = topY + 190;
                    reportHeight = 0;
                } else {
                    // Image mode: the next page is drawn one reportHeight (792) lower on the same
                    // bitmap, so topY 30 becomes 822.
                    topY = topY + reportHeight;
                    dataStartY = topY + 190;
                }

                drawLogoForPumpingLog();
                drawHeaderForPumpingLog(stEndYTimeSheet + 3 * heightOfFrame + 1);
                // n is the number of rows still to draw, minus one. For example, 45 rows with 30
                // done give 14, and drawLinesForPumpingLog adds three title rows to that.
                int n = (lenFile / 13) - 1 - row;
                if (n < 31) {
                    drawLinesForPumpingLog(n);
                } else {
                    drawLinesForPumpingLog(30);
                }

                // The footer follows the page offset: y 700 in PDF mode and 1492 in image mode.
                drawSignatureFooter(700 + reportHeight);
                currentFontSize = 8;
                paint.setTextSize(currentFontSize);

                int row2 = row;
                for (; row2 < lenFile /13; row2++) {
                    // Row positions restart at the top of this page, counted from the first row
                    // carried over from page 1.
                    inY = dataStartY + (row2 - row) * heightOfFrame + heightOfFrame;
                    inY = inY - 3;
                    // In image mode the limit moves down one page, to 670 + 792 = 1462. With rows
                    // starting at 1014 after topY 822, again 30 rows fit.
                    if (inY < (700.0f - heightOfFrame * 2) + reportHeight) {
                        String sampleTxt = reportValues.get(row2 *13);
                        // An empty value skips the split and reaches the empty-date check below,
                        // which ends the log.
                        if(sampleTxt.length()>0) {
                            time = sampleTxt.substring(sampleTxt.length() - 5, sampleTxt.length());
                            sampleTxt = sampleTxt.substring(0, sampleTxt.length() - 6);
                        }

                        String txt_rm1 = reportValues.get(row2 *13 + 1);
                        String txt_rs1 = reportValues.get(row2 * 13 + 2);
                        String txt_p1 = reportValues.get(row2 * 13 + 3);
                        String txt_rm2 = reportValues.get(row2 * 13 + 4);
                        String txt_rs2 = reportValues.get(row2 * 13 + 5);
                        String txt_p2 = reportValues.get(row2 * 13 + 6);
                        String txt_rm3 = reportValues.get(row2 * 13 + 7);
                        String txt_rs3 = reportValues.get(row2 * 13 + 8);
                        String txt_p3 = reportValues.get(row2 * 13 + 9);
                        String txt_mp1 = reportValues.get(row2 * 13 + 10);
                        String txt_mp2 = reportValues.get(row2 * 13 + 11);
                        if(!sampleTxt.equals("")) {
                            drawText(sampleTxt, 30, inY, false);
                            drawText(time, 30+70, inY, false);
                            drawText(txt_rm1, 107+30, inY, false);
                            drawText(txt_rs1, 136+28, inY, false);
                            drawText(txt_p1, 160+27, inY, false);
                            drawText(txt_rm2, 185+29, inY, false);
                            drawText(txt_rs2, 214+23, inY, false);

                            drawText(txt_p2, 238+25, inY, false);
                            drawText(txt_rm3, 263+25, inY, false);
                            drawText(txt_rs3, 288+25, inY, false);
                            drawText(txt_p3, 313+25, inY, false);
                            drawText(txt_mp1, 338+25, inY, false);
                            if(!txt_mp2.equals("")) {
                                drawText(txt_mp2, 125 + 281, inY, false);
                            }
                        } else{	//	EMPTY LINE
                            // Finishing page2 here makes CreatePdf skip it and look for a later
                            // page that is still open.
                            if (!drawingImage)
                                document.finishPage(page2);
                            secondPageClosed = true;
                            break;}
                    } else {
                        break;}
                }

                // Page 3 starts only when page 2 stopped at its row limit with rows left. For
                // example, 75 rows give pages of 30, 30 and 15.
                if ((inY >= (700.0f - heightOfFrame * 2.0f) + reportHeight) && (row2 < lenFile /13)){
                    // will record P3
                    currentFontSize = 12;
                    paint.setTextSize(currentFontSize);
                    if (!drawingImage) {
                        if (!secondPageClosed) {
                            document.finishPage(page2);	}
                        secondPageClosed = true;
                        page3 = document.startPage(pageInfo);
                        canvas3 = page3.getCanvas();
                        canvas = canvas3;
                        dataStartY = topY + 190;
                        reportHeight = 0;
                    } else {
                        // Image mode: topY moves another 792 down, from 822 to 1614, and the limit
                        // and footer use twice reportHeight.
                        topY = topY + reportHeight;
                        dataStartY = topY + 190;
                    }

                    drawLogoForPumpingLog();
                    drawHeaderForPumpingLog(stEndYTimeSheet + 3 * heightOfFrame + 1);

                    n = (lenFile / 13) - 1 - row2;
                    if (n < 31){
                        drawLinesForPumpingLog(n);}
                    else {
                        drawLinesForPumpingLog(30);}

                    // The footer lands at y 700 in PDF mode and at 700 + 1584 = 2284 in image
                    // mode.
                    drawSignatureFooter(700 + 2*reportHeight);
                    currentFontSize = 8;
                    paint.setTextSize(currentFontSize);

                    int row3 = row2;
                    for (; row3 < lenFile /13; row3++){
                        inY = dataStartY + (row3 - row2) * heightOfFrame + heightOfFrame;
                        inY = inY - 3;
                        if (inY < (700.0f - heightOfFrame * 2.0f) + reportHeight *2){
                            String sampleTxt = reportValues.get(row3 *13);
                            if(sampleTxt.length()>0) {
                                time = sampleTxt.substring(sampleTxt.length() - 5, sampleTxt.length());
                                sampleTxt = sampleTxt.substring(0, sampleTxt.length() - 6);
                            }
                            String txt_rm1 = reportValues.get(row3 *13 + 1);
                            String txt_rs1 = reportValues.get(row3 * 13 +2);
                            String txt_p1 = reportValues.get(row3 * 13 +3);
                            String txt_rm2 = reportValues.get(row3 *13 + 4);
                            String txt_rs2 = reportValues.get(row3 * 13 + 5);
                            String txt_p2 = reportValues.get(row3 * 13 + 6);
                            String txt_rm3 = reportValues.get(row3 *13 + 7);
                            String txt_rs3 = reportValues.get(row3 * 13 + 8);
                            String txt_p3 = reportValues.get(row3 * 13 + 9);
                            String txt_mp1 = reportValues.get(row3 *13 + 10);
                            String txt_mp2 = reportValues.get(row3 * 13 + 11);
                            if(!sampleTxt.equals("")) {
                                drawText(sampleTxt, 30, inY, false);
                                drawText(time, 30+70, inY, false);
                                drawText(txt_rm1, 107+30, inY, false);
                                drawText(txt_rs1, 136+28, inY, false);
                                drawText(txt_p1, 160+27, inY, false);
                                drawText(txt_rm2, 185+29, inY, false);
                                drawText(txt_rs2, 214+23, inY, false);

                                drawText(txt_p2, 238+25, inY, false);
                                drawText(txt_rm3, 263+25, inY, false);
                                drawText(txt_rs3, 288+25, inY, false);
                                drawText(txt_p3, 313+25, inY, false);
                                drawText(txt_mp1, 338+25, inY, false);
                                if(!txt_mp2.equals("")) {
                                    drawText(txt_mp2, 125 + 281, inY, false);
                                }
                            } else{	//	EMPTY LINE
                                if (!drawingImage)
                                    document.finishPage(page3);
                                thirdPageClosed = true;
                                break;}
                        }
                        else{
                            break;}
                    }

                    // Page 4 is the last page. Rows beyond its limit are not drawn, so at most 120
                    // rows appear in the report.
                    if ((inY >= (700.0f - heightOfFrame * 2.0f) + reportHeight * 2) &&  (row3 < lenFile /13)){
                        // will record P4
                        currentFontSize = 12;
                        paint.setTextSize(currentFontSize);
                        if (!drawingImage) {
                            if (!thirdPageClosed) {
                                document.finishPage(page3);	}
                            thirdPageClosed = true;
                            page4 = document.startPage(pageInfo);
                            canvas4 = page4.getCanvas();
                            canvas = canvas4;
                            dataStartY = topY + 190;
                            reportHeight = 0;
                        } else {
                            // Image mode: topY becomes 2406 and the footer lands at 700 + 3 * 792
                            // = 3076, the last page on a four-page bitmap.
                            topY = topY + reportHeight;
                            dataStartY = topY + 190;
                        }

                        drawLogoForPumpingLog();
                        drawHeaderForPumpingLog(stEndYTimeSheet + 3 * heightOfFrame + 1);

                        n = (lenFile / 13) - 1 - row3;
                        if (n < 31){
                            drawLinesForPumpingLog(n);}
                        else {
                            drawLinesForPumpingLog(30);}

                        drawSignatureFooter(700 + 3*reportHeight);
                        currentFontSize = 8;
                        paint.setTextSize(currentFontSize);

                        // Same row placement as on the earlier pages, but no further page follows
                        // once this loop stops.
                        for (int j = row3; j < lenFile /13; j++){
                            inY = dataStartY + (j - row3) * heightOfFrame + heightOfFrame;
                            inY = inY - 3;

                            if (inY < (700.0f - heightOfFrame * 2.0f) + reportHeight *3){
                                String sampleTxt = reportValues.get(j *13);
                                if(sampleTxt.length()>0) {
                                    time = sampleTxt.substring(sampleTxt.length() - 5, sampleTxt.length());
                                    sampleTxt = sampleTxt.substring(0, sampleTxt.length() - 6);
                                }

                                String txt_rm1 = reportValues.get(j *13 + 1);
                                String txt_rs1 = reportValues.get(j * 13 + 2);
                                String txt_p1 = reportValues.get(j * 13 +3);
                                String txt_rm2 = reportValues.get(j *13 + 4);
                                String txt_rs2 = reportValues.get(j * 13 + 5);
                                String txt_p2 = reportValues.get(j * 13 + 6);
                                String txt_rm3 = reportValues.get(j *13 + 7);
                                String txt_rs3 = reportValues.get(j * 13 + 8);
                                String txt_p3 = reportValues.get(j * 13 + 9);
                                String txt_mp1 = reportValues.get(j *13 + 10);
                                String txt_mp2 = reportValues.get(j * 13 + 11);

                                if(!sampleTxt.equals("")) {
                                    drawText(sampleTxt, 30, inY, false);
                                    drawText(time, 30+70, inY, false);
                                    drawText(txt_rm1, 107+30, inY, false);
                                    drawText(txt_rs1, 136+28, inY, false);
                                    drawText(txt_p1, 160+27, inY, false);
                                    drawText(txt_rm2, 185+29, inY, false);
                                    drawText(txt_rs2, 214+23, inY, false);

                                    drawText(txt_p2, 238+25, inY, false);
                                    drawText(txt_rm3, 263+25, inY, false);
                                    drawText(txt_rs3, 288+25, inY, false);
                                    drawText(txt_p3, 313+25, inY, false);
                                    drawText(txt_mp1, 338+25, inY, false);
                                    if(!txt_mp2.equals("")) {
                                        drawText(txt_mp2, 125 + 281, inY, false);
                                    }
                                }else {
                                    if (!drawingImage)
                                        document.finishPage(page4);
                                    fourthPageClosed = true;
                                    break;}
                            }
                            else{
                                break;}
                        }
                    }
                }
            }
        }

        // Only the field is restored; the paint keeps the text size it was last given.
        currentFontSize = saveFontSize;
        return 0;
    }

    /**
     * Draws the disclaimer. When a word would pass the right edge (609 in PDF mode, 605 in image
     * mode), drawing moves to leftX on the next 15-point line. Text that fits is drawn as one
     * line.
     */
    private void drawLongText(String txt, float px, float py) {
        if (!this.drawingImage) {
            // PDF mode measures the advance width with measureText, while image mode uses
            // getTextBounds, the tight box around the drawn pixels.
            if (paint.measureText(txt) + px > 610) {
                try {
                    float px1 = px;
                    String[] splits = txt.split(" ");
                    for (String word : splits) {
                        if (paint.measureText(word) + px1 > 609) {
                            px1 = leftX;
                            py = py + heightOfFrame;
                        }
                        String wordAndSpace = word.concat(" ");
                        drawText(wordAndSpace, px1, py, false);
                        // In PDF mode each word goes through drawText, so a single word wider than
                        // the page can still be split or cut there.
                        px1 = px1 + paint.measureText(wordAndSpace);
                        // Wraps after a word as well, so the next word starts on a new line once
                        // the cursor passes 609.
                        if (px1 > 609) {
                            px1 = leftX;
                            py = py + heightOfFrame;
                        }
                    }
                } catch (Exception ex) {
                }
            } else {
                drawText(txt, px, py, false);
            }
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), bounds);
            if (bounds.width() + px > 605) {
                float px1 = px;
                String[] splits = txt.split(" ");
                for (String word : splits) {
                    if (paint.measureText(word) + px1 > 605) {
                        px1 = leftX;
                        py = py + heightOfFrame;
                    }
                    String wordAndSpace = word.concat(" ");
                    canvas.drawText(wordAndSpace, px1, py, paint);
                    px1 = px1 + paint.measureText(wordAndSpace);
                    if (px1 > 605) {
                        px1 = leftX;
                        py = py + heightOfFrame;
                    }
                }
            } else {
                canvas.drawText(txt, px, py, paint);
            }
        }
    }

    /**
     * Draws one string at a baseline point. Left-aligned text that would pass x 610 is split in
     * two, with the last four words drawn one row lower. Right alignment is set only for the call
     * and reset to left at the end.
     */
    private void drawText(String txt, float px, float py, boolean rightAlign) {
        if (!drawingImage) {
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            if (paint.measureText(txt) + px > 610 && !rightAlign) {
                try {
                    String line1 = "";
                    String[] splits = txt.split(" ");
                    // With fewer than four words the second loop starts at a negative index and
                    // throws, so PDF-mode drawing falls through to the catch below.
                    for (int x = 0; x < splits.length - 4; x++) {
                        line1 += splits[x] + " ";
                    }
                    String line2 = "";
                    for (int x = splits.length - 4; x < splits.length; x++) {
                        line2 += splits[x] + " ";
                    }
                    canvas.drawText(line1, px, py, paint);
                    canvas.drawText(line2, px, py + heightOfFrame, paint);
                } catch (Exception ex) {
                    // The fallback cuts the text to the share of characters that fits 62 points.
                    // For example, 20 characters measuring 124 points keep 20 * 62 / 124 = 10
                    // characters; text 62 points wide or less is not drawn.
                    float len = paint.measureText(txt);
                    if (len > 62) {
                        int newLimit = (int) (txt.length() * 62 / len);
                        String subString = txt.substring(0, newLimit);
                        canvas.drawText(subString, px, py, paint);
                    }
                }
            } else {
                canvas.drawText(txt, px, py, paint);
            }
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        } else {
            // Image mode decides by the pixel bounds instead of the advance width.
            Rect bounds = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), bounds);
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            // Same split as the PDF branch but with no fallback, so overflowing text of fewer than
            // four words throws out of this method.
            if (bounds.width() + px > 610 && !rightAlign) {
                String line1 = "";
                String[] splits = txt.split(" ");
                for (int x = 0; x < splits.length - 4; x++) {
                    line1 += splits[x] + " ";
                }
                String line2 = "";
                for (int x = splits.length - 4; x < splits.length; x++) {
                    line2 += splits[x] + " ";
                }
                canvas.drawText(line1, px, py, paint);
                canvas.drawText(line2, px, py + heightOfFrame, paint);
            } else {
                canvas.drawText(txt, px, py, paint);
            }
            if (rightAlign) {
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawLineFromPoint(float stX, float stY, float endX, float endY) {
        canvas.drawLine(stX, stY, endX, endY, paint);
    }

    /**
     * Draws the logo, the ship and survey text block and its box at topY for the current page.
     * Company, surveyor and master names are re-read from preferences on every call.
     */
    private void drawLogoForPumpingLog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String imagePath = prefs.getString("logoview", "");
        txtCompany = prefs.getString("companyhdr", "");
        txtSurveyor = prefs.getString("surveyorname", "");
        txtMaster = prefs.getString("mastername", "");
        prefs.getString("LoadDischarge", "Loading");

        // Values from the first record take priority. An empty one is filled from preferences, and
        // the filled value stays in the field for later pages.
        if (txtShip.equals("")) {
            txtShip = prefs.getString("shipname", "");
        }
        if (txtCargo.equals("")) {
            txtCargo = prefs.getString("cargoname", "");
        }
        if (txtDate.equals("")) {
            txtDate = prefs.getString("date", "");
        }
        if (txtPort.equals("")) {
            txtPort = prefs.getString("portname", "");
        }
        // With no logo path, or a file that cannot be decoded, the logo area stays blank; the text
        // and box are still drawn.
        if (!imagePath.equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap != null) {
            int nWidth = 144;
            int nHeight = 144;
            // Scaled to 144 x 144 regardless of aspect ratio, given rounded corners, and drawn
            // with its top-left corner at leftX, topY.
            bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
            Bitmap logoBitmap = getRoundedCornerBitmap(bitmap);

            Rect imageRect = new Rect((int) leftX, (int) topY, (int) (leftX + logoBitmap.getWidth()), (int) (topY + logoBitmap.getHeight()));
            canvas.drawBitmap(logoBitmap, null, imageRect, null);
            }
        }

        String txtCompanyVal = txtCompany;
        String txtSurveyorVal = "Surveyor: " + txtSurveyor;
        String txtPortVal = "Port: " + txtPort;
        String txtDateVal = "Date: " + txtDate;
        String txtCargoVal = "Cargo: " + txtCargo;
        String txtShipVal = "Ship: " + txtShip + " ";

        // Text lines start 23 below topY and step 25 (one frame plus 10), giving 53, 78, 103 and
        // 128 when topY is 30. x is leftX + 135 + leftX = 175, with a second column 170 points
        // further right.
        int yOff = (int) topY;
        yOff = yOff + 23;
        int xOff = (int) (135 + leftX);
        drawText(txtCompanyVal, leftX + xOff, yOff, false);

        yOff = yOff + (int) (heightOfFrame + 10);
        drawText(txtShipVal, leftX + xOff, yOff, false);
        // The operation label is fixed text and does not come from the data or preferences.
        drawText("Operation: Discharging", leftX + xOff + 170, yOff, false);

        yOff = yOff + (int) (heightOfFrame + 10);
        drawText(txtSurveyorVal, leftX + xOff, yOff, false);
        drawText(txtCargoVal, leftX + xOff + 170, yOff, false);

        yOff = yOff + (int) (heightOfFrame + 10);
        drawText(txtDateVal, leftX + xOff, yOff, false);
        drawText(txtPortVal, leftX + xOff + 170, yOff, false);

        // Drawn after the text; it also sets stEndYTimeSheet, which drawPage needs next.
        drawBoxForLogo();

    }

    /**
     * Draws five horizontal rules 25 apart from x 170 to 600, at y 35 to 135 when topY is 30.
     * Verticals stand at 170 and 600, and a divider at 338 starts at the second rule so the
     * company line spans the full width. The bottom rule is recorded as stEndYTimeSheet.
     */
    private void drawBoxForLogo() {
        float stX = leftX+150.0f;
        float yOff;

        for (int i = 0; i < 5; i++) {
            yOff = topY + i * (heightOfFrame + 10) + 5;
            drawLineFromPoint(stX, yOff, stEndPoint, yOff);
        }
        yOff =  topY + 5 ;
        float down = topY + 4 * (heightOfFrame + 10) + 5;
        drawLineFromPoint(stX, yOff, stX, down);//left vertical;
        drawLineFromPoint(stX + 168, yOff + (heightOfFrame + 10), stX + 168, down);
        drawLineFromPoint(stEndPoint, yOff, stEndPoint, down);
        stEndYTimeSheet = down;
    }

    /**
     * Writes the column titles in 8-point type: group titles at yOff + 12 and sub-titles one frame
     * lower. The paint is left at 8 points.
     */
    private void drawHeaderForPumpingLog(float yOff) {

        currentFontSize = 8;
        paint.setTextSize(currentFontSize);
        float titleY = yOff + heightOfFrame - 3;

        drawText("Date", leftX + 20, titleY, false);
        drawText("Time", leftX + 75 + 5, titleY, false);

        drawText("No.1 COP", leftX + 115 + 2, titleY, false);
        drawText("Rpm", leftX + 115 + 1, titleY + heightOfFrame, false);
        drawText("Px", leftX + 140 + 2, titleY + heightOfFrame, false);

        drawText("No.2 COP", leftX + 165 + 2, titleY, false);
        drawText("Rpm", leftX + 165 + 1, titleY + heightOfFrame, false);
        drawText("Px", leftX + 190 + 2, titleY + heightOfFrame, false);

        drawText("No.3 COP", leftX + 215 + 2, titleY, false);
        drawText("Rpm", leftX + 215 + 1, titleY + heightOfFrame, false);
        drawText("Px", leftX + 240 + 2, titleY + heightOfFrame, false);


        drawText("Manifold Px", leftX + 265 + 10, titleY, false);
        drawText("No1", leftX + 265 + 2, titleY + heightOfFrame, false);
        drawText("No2", leftX + 290 + 2, titleY + heightOfFrame, false);
        drawText("No3", leftX + 315 + 2, titleY + heightOfFrame, false);

        drawText("Rate", leftX + 340 + 3, titleY, false);
        // rateUnitPdf must be set before this call; drawPage reads it from reportValues first.
        drawText(rateUnitPdf, leftX + 340 + 3, titleY + heightOfFrame, false);

        drawText("Notes", leftX + 340 + 35 + 30, titleY, false);
    }

    /**
     * Draws two signature blocks at yOff: master or chief officer at leftX, and the company at
     * leftX + 350, each with name and signature lines. Names sit 3 points above their dotted
     * lines. The disclaimer follows in 9-point type at yOff + 67.5 (767.5 on a PDF page), then the
     * paint is reset to 12.
     */
    private void drawSignatureFooter(int yOff){
        int xOff = 350;

        String remark_company ;
        // An empty company preference prints the word Company instead.
        if (txtCompany.length() == 0)
            remark_company = "Company";
        else
            remark_company = txtCompany;

        drawText(remark_company, leftX + xOff, yOff, false);
        drawText("Name      :..............................", leftX + xOff, yOff + (float)(heightOfFrame * 1.5), false);
        drawText(txtSurveyor, leftX+xOff + 60, yOff + (float)(heightOfFrame * 1.3), false);
        drawText("Signature :..............................", leftX + xOff,yOff + heightOfFrame * 3, false);

        drawText("Master / Chief Officer", leftX, yOff, false);
        drawText("Name      :..............................",leftX, yOff + (float)(heightOfFrame * 1.5), false);
        drawText(txtMaster, leftX + 60, yOff + (float)(heightOfFrame * 1.3), false);
        drawText("Signature :..............................",leftX,yOff + heightOfFrame * 3, false);

        int cFontSize = 9;
        currentFontSize = cFontSize;
        paint.setTextSize(cFontSize);
        drawLongText(txtDisclaimer, leftX , yOff + (float)(heightOfFrame * 4.5));
        currentFontSize = 12;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Returns a copy with corners rounded to a 20-pixel radius. A round rectangle is painted on a
     * transparent bitmap, then the source is drawn with SRC_IN, which keeps source pixels only
     * inside that shape and leaves the corners transparent.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff347ccf;
        final Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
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
     * Draws the table grid: horizontal rules 15 points apart starting two rows above dataStartY,
     * and vertical column lines down to lowestY. nLines is the number of data rows; three title
     * rows are added and the total is capped at 34.
     */
    private void drawLinesForPumpingLog(int nLines){
        int nIncrementY = (int) heightOfFrame;

        // The local leftX, 2 points left of the field, shadows it for every line drawn below.
        float leftX = this.leftX - 2;
        // Overwrites the value drawPage set, giving 135 + 75 = 210 on the first page; the row
        // loops in drawPage read this value.
        dataStartY = stEndYTimeSheet + 5 * nIncrementY;
        // For example, 30 data rows give 33 rules and 40 rows are capped at 34.
        if (nLines + 3 > 34) {
            nLines = 34;
        } else {
            nLines = nLines + 3;
        }

        // In image mode each later page sits whole page heights lower on the tall bitmap.
        float pageOffset = drawingImage ? reportHeight * (int) (topY / reportHeight) : 0;
        // topY 1614 on the third image page gives 792 * 2 = 1584; in PDF mode the offset is 0.
        for (int nRow = 0; nRow < nLines; nRow++) {
            float yOff = dataStartY + nRow * nIncrementY - 2*nIncrementY;
            // Row 1 is the partial rule under the group titles, drawn from x 93 to 401 and 3
            // points lower.
            if (nRow == 1) {
                drawLineFromPoint(leftX + 75,yOff+ 3, leftX + 75+ 308, yOff+3);
            } else {
                if (yOff < (700.0f - heightOfFrame * 2) + pageOffset) {
                    drawLineFromPoint(leftX, yOff, stEndPoint, yOff);
                } else {
                    // Past the limit the index gains one extra step, so from there on only every
                    // second rule is drawn.
                    nRow = nRow - 1;
                    nRow = nRow + 2;
                    drawLineFromPoint(leftX, yOff, stEndPoint, yOff);

                }
            }
        }
        nLines = nLines - 3;
        // lowestY counts only data rows, for example 210 + 30 * 15 = 660 for a full first PDF
        // page.
        lowestY = dataStartY + nLines * nIncrementY;
        drawLineFromPoint(leftX, dataStartY - 2*nIncrementY, leftX, lowestY);
        drawLineFromPoint(leftX + 75, dataStartY - 2*nIncrementY, leftX + 75, lowestY);
        drawLineFromPoint(leftX + 75 + 40, dataStartY - 2*nIncrementY, leftX + 75 + 40, lowestY);
        // Lines that start one row plus 3 points lower divide the sub-columns inside a group and
        // begin under the partial rule; the others run from the top rule.
        drawLineFromPoint(leftX + 75 + 40 + 25, dataStartY - 2*nIncrementY + 3 + nIncrementY, leftX + 75 + 40 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25, dataStartY - 2*nIncrementY, leftX + 75 + 40 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25, dataStartY - 2*nIncrementY + 3 + nIncrementY, leftX + 75 + 40 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25, dataStartY - 2*nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25, dataStartY - 2*nIncrementY + 3 +  nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25, dataStartY - 2*nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25, dataStartY - 2*nIncrementY + 3 + nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, dataStartY - 2*nIncrementY + 3 + nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 +25, dataStartY - 2*nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25, lowestY);
        drawLineFromPoint(leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 43, dataStartY - 2*nIncrementY, leftX + 75 + 40 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 25 + 43, lowestY);
        drawLineFromPoint(stEndPoint, dataStartY - 2*nIncrementY, stEndPoint, lowestY);
    }

    /**
     * Shows the spinner, gathers the records off the main thread, then chooses PDF or image output
     * back on the main thread.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... none) {
            PrepareReportData();
            while (!ReportCreationCompleted) ;
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            progressBar.dismiss();
            // The PDF path needs APIVersion 44 and the exact preference value "Pdf". drawingImage
            // is set before drawing because drawPage and the text helpers branch on it.
            if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf")) {
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;
                CreateImageFile();
            }
        }
    }
}
