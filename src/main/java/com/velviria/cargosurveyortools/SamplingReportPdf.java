/*
 * Builds a sampling report for one table of sample records, saves it as a PDF or a JPEG, then
 * takes the user through viewing, emailing and an optional CSV export. onCreate reads the table
 * name and the mail, disclaimer and format preferences, opens the database and starts
 * CreateReportTask. That task's background step reads every record through ShipDataInterface into
 * a flat list of 15 strings per record. On the UI thread, onPostExecute chooses CreatePdf or
 * CreateImageFile; both call drawPage, which draws the logo block, title, grid, header, rows,
 * remarks and footer on the shared canvas and paint, moving to a new PDF page or the next 860-unit
 * bitmap band when one is full. The draw helpers pass layout through fields such as topY,
 * stEndYVEF, lowestY and reportHeight, so their call order matters, and the viewer's return in
 * onActivityResult opens the email and CSV prompts.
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

public class SamplingReportPdf extends Activity {

    /**
     * SQLite file opened in onCreate with openOrCreateDatabase and closed in onDestroy; every
     * record read goes through ShipDataInterface with this handle.
     */
    String  dbName = "Ships.db";
    SQLiteDatabase database;

    /**
     * Table name from the "tableName" extra; it keys every ShipDataInterface query and forms the
     * middle of each output file name, e.g. "SamplingRpt -" + name + ".pdf". It stays empty when
     * no extras arrive.
     */
    private String PDFFileNameSamplingReportPdf="";

    /**
     * Header values come from record 1 in extractReportValues. strDateSR and strTimeSR are later
     * overwritten per row inside drawPage, so the logo block drawn after a page break shows the
     * date of the row where the page broke. strnumberOfEntries stays text and is parsed with
     * Integer.parseInt wherever a count is needed, so a non-numeric value throws.
     */
    private String strShip, strPort, strCargo,strDateSR,strTimeSR,strInspectionDoneSmp,strSamplingOnlySmp,strPreSamplingSmp,strDisclaimer,
            txtCompany,txtSurveyor,txtMaster,strnumberOfEntries,strRemarks;

    /**
     * Row height (set to 15 in drawPage), the y where the sample table starts, and the bottom edge
     * of the table grid, which drawLinesForSampling sets and the remarks are placed below.
     */
    private float heightOfFrame,dataStartY,lowestY;

    /**
     * Raw fields of one record as returned by ShipDataInterface; replaced on each call.
     */
    private ArrayList<String> DataSampling2 = new ArrayList<String>();
    /**
     * Flat list with 15 strings per record in the order built by extractReportValues; drawPage
     * reads record l at offsets l*15 to l*15+14.
     */
    private ArrayList<String> reportValues = new ArrayList<String>();
    /**
     * Every field of every record, one record after another, filled by
     * extractReportValuesForExport for the CSV export.
     */
    private ArrayList<String> reportValuesX = new ArrayList<String>();
    /**
     * Filled with 24 empty strings in onCreate, then cleared and rebuilt by extractReportValues,
     * which returns it as reportValues.
     */
    private ArrayList<String> DataSampling = new ArrayList<String>();

    /**
     * drawingImage selects the bitmap path over the PDF path in drawText, drawLongText and the
     * page-break code. The two closed flags let CreatePdf skip finishPage for pages that drawPage
     * has already finished.
     */
    private boolean drawingImage = false, ReportCreationCompleted = false,firstPageIsClosed=false,secondPageIsClosed = false;

    /**
     * pdfFileName holds the current output name for both the .pdf and the .jpg; exportDataTOCSV
     * derives the CSV name from it, so CreatePdf or CreateImageFile must have set it first.
     */
    String pdfFileName,pathName,PreferredExportFormat;
    private String csvActFileName;
    /**
     * Mirrors the paint text size; helpers change both together, and drawHeaderForSampling
     * restores it from a saved copy.
     */
    private int currentFontSize = 12;
    private float leftX = 20;  //for A4 paper at 72 dpi max width ==> 595
    private float topY = 30;    //for A4 paper at 72 dpi max height ==> 842
    /**
     * Right edge of the logo box and of the table: 20 + 38 + 8*15 + 100 + 50 + 60 + 30 + 80 + 50 =
     * 548 with the defaults. stEndYVEF is the y just below the logo box, written by drawBoxForLogo
     * and read to place the title and the table.
     */
    private static float stEndPointSample,stEndYVEF;
    /**
     * Column widths in page units: stVert for each narrow tick column, stD for sample origin, stE
     * for quantity and unit, stK for date, stL for time and stM for drawn-by. The grid, the header
     * and the row values all add these up in the same order.
     */
    float stVert = 15, stD = 100, stE = 50, stK = 60, stL = 30, stM = 80;
    /**
     * Start values only: CreateImageFile sets 860 by 712, and CreatePdf sets height 0 and keeps
     * width 792. reportWidth is the wrap limit in drawText; reportHeight is the vertical step
     * between bitmap bands in image mode and is added to the footer y.
     */
    int reportHeight = 612;
    int reportWidth = 792;
    Paint paint;
    /**
     * canvas is the surface every draw helper writes to; on a PDF page break it is switched to the
     * canvas of the new page.
     */
    Canvas canvas,canvas2,canvas3;
    PdfDocument.Page page,page2 ,page3;
    ProgressDialog progressBar;
    OutputStream os;
    File TxferRptfile,imageFile;
    ArrayList<String> listMailAddressTO =new ArrayList<>();
    ArrayList<String> listMailAddressCC =new ArrayList<>();
    /**
     * PdfRequestCode marks a return from the PDF or JPEG viewer, which leads to the email offer;
     * any other code, such as EmailRequestCode, ends the activity in onActivityResult.
     */
    int PdfRequestCode=1,EmailRequestCode=2;
    Bitmap newBitmap =null;
    /**
     * Set to 44 when the device runs KitKat or later; onPostExecute only compares it against 44 to
     * allow the PDF path.
     */
    int APIVersion =0;
    /**
     * One page size shared by every page that CreatePdf and drawPage start. The document stays
     * open until it is written or closed.
     */
    PdfDocument.PageInfo pageInfo;
    PdfDocument document;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the table name stays empty and still flows into the queries and file
            // names.
            PDFFileNameSamplingReportPdf = extras.getString("tableName");
        }

        setTitle("Preparing report");

        SharedPreferences sampPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Chooses between PDF and JPEG output in onPostExecute; any value other than "Pdf" gives a
        // JPEG.
        PreferredExportFormat = sampPrefs.getString("ExportFormat", "Pdf");

        DataSampling.clear();
        for (int i=0;i<24;i++){        DataSampling.add("");}   // empty list

        String strMail1 = sampPrefs.getString("mail1", "");
        String strMail2= sampPrefs.getString("mail2","");
        String strMail3 = sampPrefs.getString("mail3","");
        String strMail4 = sampPrefs.getString("mail4","");
        // mail1 and mail2 become the To list and mail3 and mail4 the Cc list, each with exactly
        // two entries even when a preference is empty; the email dialogs turn them into
        // two-element arrays.
        listMailAddressTO.add(strMail1);
        listMailAddressTO.add(strMail2);
        listMailAddressCC.add(strMail3);
        listMailAddressCC.add(strMail4);

        // Used unless record 1 carries a non-empty disclaimer of its own (see
        // extractReportValues).
        strDisclaimer = sampPrefs.getString("disclaimer","");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //----------------------- To echo report creation in progress
        progressBar = new ProgressDialog(this);
        // A spinner with no progress value; shown in onPreExecute and dismissed in onPostExecute.
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            APIVersion = 44;
        }

        // The database must be open before the task starts, because doInBackground reads from it.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Only data extraction runs in the background; drawing, file writing and the dialogs
        // follow in onPostExecute on the UI thread.
        new CreateReportTask().execute();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the handle that every ShipDataInterface call in this activity uses.
        if (database != null) database.close();
        super.onDestroy();
    }

    private void PrepareReportData() {
        reportValues = extractReportValues();
    }

    private void CreateImageFile(){
        // To set larger jpg size at start
        reportHeight = 860;
        // One page band is 712 wide and 860 tall; the bitmap stacks whole bands vertically.
        reportWidth = 712;
        // In image mode drawPage moves topY down one band per page break, so the start value is
        // kept here and restored below.
        float topYTemp = topY;

        double numberOfPages = 1.0;
        // Page count is 1 + n/28 as a double, truncated when sizing the bitmap: 28 entries give 1
        // band (860 high), 40 give 1 + 1.43 = 2.43, so 2 bands (1720), and 56 give 3 bands (2580).
        if (Integer.parseInt(strnumberOfEntries) > 28) {
            numberOfPages = 1 + (double) Integer.parseInt(strnumberOfEntries) / 28;
        }

        pdfFileName = "SamplingRpt -" + PDFFileNameSamplingReportPdf + ".jpg";

        try {
            Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
            // Height is the band count times 860; each pixel takes four bytes in ARGB_8888.
            newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * ((int) numberOfPages), conf); // this creates a MUTABLE bitmap
            // A new bitmap is transparent, and JPEG keeps no alpha, so the page is filled white
            // first.
            newBitmap.eraseColor(Color.WHITE);
            canvas = new Canvas(newBitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f);
            paint.setTextAlign(Paint.Align.LEFT);

            //------------------- First Page
            drawPage();
            // Writes the JPEG or asks before overwriting; newBitmap must stay held, because the
            // overwrite dialog compresses it later.
            SaveImage();
            // Restores topY so any later drawing starts at the top band again.
            if (topY > topYTemp) topY = topYTemp;

         } catch (Exception e) {
            e.printStackTrace();
            if (topY > topYTemp) topY = topYTemp;
        }
    }

    private void SaveImage() {
        // Images go to a saved_images folder under the external storage root; mkdirs leaves an
        // existing folder alone.
        String extr = Environment.getExternalStorageDirectory().toString();
        File path2Loc = new File(extr + "/saved_images");
        path2Loc.mkdirs();
        imageFile = new File(path2Loc, pdfFileName);

        // An existing file is not touched here; ConfirmOverwriteImage writes it only after the
        // user agrees.
        if (imageFile.exists()) {
            ConfirmOverwriteImage();
        } else {

            try {
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    // Quality 100; the stream is closed in finally even if compress fails.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Toast.makeText(this, "Jpg saved in " + path2Loc + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

                if (imageFile.exists()) {
                    Uri fileUri;
                    Intent intent;
                    // Below Android N a file URI is passed. From N on, file URIs may not be shared
                    // with other apps, so a FileProvider content URI with a read grant is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        fileUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "image/jpeg");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Started for a result with PdfRequestCode, so returning from the viewer
                        // triggers the email offer in onActivityResult.
                        startActivityForResult(intent,PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                    }

                }


            } catch (Exception e) {
                // Any failure shows a toast and skips the viewer and the email step.
                e.printStackTrace();
                Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();

            }

        }
    }

    private void CreatePdf(){

        pdfFileName = "SamplingRpt -" + PDFFileNameSamplingReportPdf + ".pdf";

        // Letter media, colour, no margins. The pages themselves are created from pageInfo below,
        // not from these attributes.
        PrintAttributes printAttributes = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();

        document = new PrintedPdfDocument(this, printAttributes);

        // 712 by 860 points, page number 1; drawPage reuses this same info object for the second
        // and third pages.
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();

        page = document.startPage(pageInfo);

        // drawPage draws on canvas, so canvas must point at the first page before drawing begins.
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        //------------------- First Page
        reportHeight = 0;
        // With reportHeight at 0 the footer lands at y 730 and no band offset applies; drawPage
        // may finish this page and start others itself.
        drawPage();

        // After a page break drawPage has already finished the first page; this flag keeps it from
        // being finished twice.
        if (!firstPageIsClosed) {
            document.finishPage(page);
        }

        // page2 exists only after a break; if a second break occurred, drawPage has already
        // finished it.
        if (!secondPageIsClosed) {
            if (page2 != null) {
                document.finishPage(page2);
            }
        }

        try {
            // The PDF goes to the external storage root, not to the image's saved_images folder.
            pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName, pdfFileName);
            // When the file exists the document stays open; ConfirmOverwriteDialog then either
            // writes and closes it or closes it unwritten.
            if (TxferRptfile.exists()) {

                ConfirmOverwriteDialog();

            } else {
                //write the document content
                os = null;
                // The document is closed in finally whether or not writeTo succeeds, so it cannot
                // be written again afterwards.
                try {
                    os = new FileOutputStream(TxferRptfile);
                    document.writeTo(os);
                } finally {
                    document.close();
                    if (os != null) os.close();
                }
                Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
                if (TxferRptfile.exists()) {
                    Uri fileUri;
                    Intent intent;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileUri = Uri.fromFile(TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        fileUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    try {
                        // Returning from the viewer leads to the email offer through
                        // onActivityResult.
                        startActivityForResult(intent,PdfRequestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from writing or opening the file is shown only as a toast with its
            // message.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<String> extractReportValues() {

        // Record 1 supplies the header: positions 0 to 4 hold ship, port, cargo, date and time, 9
        // to 11 the three report flags, 20 the entry count, 21 a disclaimer and 23 remarks. A
        // shorter record makes get throw IndexOutOfBoundsException.
        DataSampling2 = ShipDataInterface.returnSamplingReportData(this, database, PDFFileNameSamplingReportPdf, 1);

        strShip = DataSampling2.get(0);
        strPort = DataSampling2.get(1);
        strCargo = DataSampling2.get(2);
        strDateSR = DataSampling2.get(3);
        strTimeSR = DataSampling2.get(4);

        strInspectionDoneSmp = DataSampling2.get(9);
        strSamplingOnlySmp = DataSampling2.get(10);
        strPreSamplingSmp = DataSampling2.get(11);

        strnumberOfEntries = DataSampling2.get(20);

        String temp =DataSampling2.get(21);
        // A non-empty disclaimer from the record replaces the one from preferences.
        if (!temp.equals("")) strDisclaimer = temp;

        strRemarks = DataSampling2.get(23);

        // The count is parsed before the lists are cleared; a count of zero leaves DataSampling
        // empty, and drawPage draws no rows.
        int maxDrawRecord = Integer.parseInt(strnumberOfEntries);
        DataSampling2.clear();
        DataSampling.clear();

        // Records are requested with 1-based indexes, so l = 0 reads record 1 again, this time for
        // its row fields.
        for (int l=0;l<maxDrawRecord;l++) {

            DataSampling2 = ShipDataInterface.returnSamplingReportData(this, database, PDFFileNameSamplingReportPdf, l + 1);

            // Each record adds exactly 15 strings in this order, which drawPage relies on: for
            // record 2 (l = 1) the serial number sits at 11 + 15 = 26 and the origin at 27.
            DataSampling.add(DataSampling2.get(5));  //drawn by
            DataSampling.add(DataSampling2.get(6));  //before
            DataSampling.add(DataSampling2.get(7));  //during
            DataSampling.add(DataSampling2.get(8));  //after

            DataSampling.add(DataSampling2.get(12)); //quantity
            DataSampling.add(DataSampling2.get(13)); //unit
            DataSampling.add(DataSampling2.get(14)); //upper
            DataSampling.add(DataSampling2.get(15)); //middle
            DataSampling.add(DataSampling2.get(16)); //lower
            DataSampling.add(DataSampling2.get(17)); //bottom
            DataSampling.add(DataSampling2.get(18)); //running

            DataSampling.add(DataSampling2.get(19)); //serial no
            DataSampling.add(DataSampling2.get(22)); //sample origin

            DataSampling.add(DataSampling2.get(3)); //date
            DataSampling.add(DataSampling2.get(4)); //time

        }
        // Set once all rows are gathered; doInBackground loops until it is true.
        ReportCreationCompleted = true;

        return DataSampling;

    }

    private void extractReportValuesForExport() {

        // Cleared first so a repeated export does not add to the old data.
        reportValuesX.clear();

        // Count taken from position 20 of record 1, as in extractReportValues.
        int maxDrawRecord = Integer.parseInt(ShipDataInterface.returnSamplingReportData(this, database, PDFFileNameSamplingReportPdf, 1).get(20));
        int l=0;
        while (l<maxDrawRecord) {

            ArrayList<String> record = ShipDataInterface.returnSamplingReportData(this, database, PDFFileNameSamplingReportPdf, l + 1);
            // All fields of each record are appended with no marker between records, so
            // ExportSamplingReport receives count times record length strings, in record order.
            for (int m=0;m<record.size();m++){
                reportValuesX.add(record.get(m));
            }
            l=l+1;
        }
    }

    /**
     * Asks whether to export a CSV. OK deletes csvFile when one is given (the callers here pass
     * null) and runs exportDataTOCSV; NO leaves through onBackPressed. The key listener consumes
     * every key, so Back cannot dismiss the dialog.
     */
    public void ConfirmExportData(Context myContext, final File csvFile) {
        final Context form = myContext;
        FrameLayout layout = new FrameLayout(form);

        AlertDialog dlg = new AlertDialog.Builder(myContext)
                .setView(layout)
               .setTitle("Do you want to export data to a csv file?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {

                                    if (csvFile != null) {
                                        csvFile.delete();
                                    }
                                    exportDataTOCSV();

                                } catch (Exception e) {
                                    // Exceptions from the export, such as an IOException, are
                                    // shown as toasts, and the dialog still closes.
                                    Toast.makeText(form, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        onBackPressed();
                    }

                })
                .create();

        dlg.show();

    }

    public  void exportDataTOCSV()  throws Resources.NotFoundException, IOException {


        String pathName = Environment.getExternalStorageDirectory().getPath();
        // Drops the last four characters (".pdf" or ".jpg") and appends ".csv": "SamplingRpt
        // -T1.pdf" gives "SamplingRpt -T1.csv". pdfFileName must already be set.
        csvActFileName =pdfFileName.substring(0,pdfFileName.length() -4) + ".csv";

        // This will extract Values selected to export to reportValuesX
        extractReportValuesForExport();

        // The existence check and the success toast use this name under the external storage root;
        // ExportSamplingReport.exportData receives only the name.
        File fileXP = new File(pathName, csvActFileName);
        if (fileXP.exists()) {

            // reportValuesX is already filled, so the overwrite dialog can export without reading
            // the database again.
            ConfirmOverwriteCSV();

        } else {
            // write the document content
            try {
                // A false result and a thrown exception both end with a toast and no email offer.
                boolean isExported =  ExportSamplingReport.exportData(csvActFileName,reportValuesX);  // (file,data to be exported)

                if (isExported) {
                    Toast.makeText(this,"Export succeeded to " + fileXP.toString(),Toast.LENGTH_SHORT).show();
                    ConfirmSendCSVByEmail(this, fileXP);
                } else {
                    Toast.makeText(this, "Export failed!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * OK builds an ACTION_SENDTO mail intent with the CSV attached and the To and Cc addresses
     * from preferences; NO leaves through onBackPressed. Back is consumed, as in the other
     * dialogs.
     */
    public void ConfirmSendCSVByEmail(final Context context,final File filename) {

        FrameLayout layout = new FrameLayout(context);
        AlertDialog dlg = new AlertDialog.Builder(context)
                .setView(layout)
                .setTitle("Do you want to send exported file by email?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {

                                    // Nothing is sent when the file is missing; the dialog just
                                    // closes.
                                    if (filename.exists()) {

                                        // Each list holds two entries, so these arrays are exactly
                                        // two long; empty preference strings go in as empty
                                        // addresses.
                                        String[] mTO = listMailAddressTO.toArray(new String[2]);
                                        String[] mCC = listMailAddressCC.toArray(new String[2]);

                                        Uri fileUri;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(filename);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(SamplingReportPdf.this, "com.velviria.cargosurveyortools.provider", filename);
                                        }

                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

                                        intent.putExtra(Intent.EXTRA_EMAIL, mTO);
                                        intent.putExtra(Intent.EXTRA_CC, mCC);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Sampling report (CSV file)");
                                        intent.putExtra(Intent.EXTRA_TEXT, "CSV file");
                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        // From N on, the attachment URI is also put in ClipData so
                                        // the read grant flag covers the content URI for the
                                        // receiving app.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setClipData(ClipData.newRawUri("", fileUri));
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }

                                        // Verify that the intent will resolve to an activity
                                        try {

                                            // When no app resolves the intent, no toast appears
                                            // and the activity stays open.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                                // The activity closes right after handing off to the
                                                // mail app.
                                                onBackPressed();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(SamplingReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(SamplingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })

                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            dialog.dismiss();
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .create();

        dlg.show();

    }

    /**
     * Overwrite prompt for the CSV. OK exports reportValuesX again under csvActFileName and offers
     * email; NO leaves through onBackPressed.
     */
    public void ConfirmOverwriteCSV() {
        final SamplingReportPdf form = this;
        FrameLayout layout = new FrameLayout(form);

        AlertDialog dlg = new AlertDialog.Builder(form)
                .setView(layout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    boolean isExported =  ExportSamplingReport.exportData(csvActFileName,reportValuesX);


                                    if(isExported){
                                        // Rebuilds the same root path that exportDataTOCSV
                                        // checked, used only for the toast and the attachment.
                                        String pathName = Environment.getExternalStorageDirectory().getPath();
                                        File fileXP = new File(pathName, csvActFileName);
                                        Toast.makeText(form, "Export succeeded to " + fileXP.toString(), Toast.LENGTH_SHORT).show();
                                        ConfirmSendCSVByEmail(form, fileXP);

                                    } else {
                                        Toast.makeText(form, "Export failed!", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    Toast.makeText(form, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        onBackPressed();
                    }

                })
                .create();

        dlg.show();
    }

    /**
     * Offers to mail the report file. OK sends it with ACTION_SENDTO and then calls onBackPressed;
     * NO offers the CSV export instead.
     */
    private void ConfirmSendByEmail() {
        final SamplingReportPdf form = this;
        FrameLayout layout = new FrameLayout(form);
        AlertDialog dlg = new AlertDialog.Builder(form)
                .setView(layout)
                .setTitle("Do you want to send report by email?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {

                                    // In image mode TxferRptfile is never set, so the JPEG is
                                    // attached instead.
                                    if (TxferRptfile==null) TxferRptfile = imageFile;
                                    if (TxferRptfile.exists()) {

                                        String[] mTO = listMailAddressTO.toArray(new String[2]);
                                        String[] mCC = listMailAddressCC.toArray(new String[2]);

                                        Uri fileUri;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(TxferRptfile);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(form, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                        }

                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

                                        intent.putExtra(Intent.EXTRA_EMAIL, mTO);
                                        intent.putExtra(Intent.EXTRA_CC, mCC);
                                        // Only the subject differs between a PDF and a JPEG
                                        // report.
                                        if (!drawingImage){
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "Sampling Report (Pdf)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "Sampling Report");
                                        } else {
                                            intent.putExtra(Intent.EXTRA_SUBJECT, "Sampling Report (Jpg)");
                                            intent.putExtra(Intent.EXTRA_TEXT, "Sampling Report");
                                        }
                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setClipData(ClipData.newRawUri("", fileUri));
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }


                                        // Verify that the intent will resolve to an activity
                                        try {

                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                // Started for a result with EmailRequestCode; a
                                                // return with that code finishes the activity in
                                                // onActivityResult.
                                                startActivityForResult(intent,EmailRequestCode);
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(SamplingReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(SamplingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                                // Runs after every OK, even when no mail app was found or an
                                // exception was shown.
                                onBackPressed();
                            }
                        })

                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            dialog.dismiss();

                            // offer the csv export instead
                            ConfirmExportData(form, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .create();

        dlg.show();

    }

    /**
     * Overwrite prompt for an existing PDF. It relies on document still being open and on
     * TxferRptfile, both set by CreatePdf. OK writes, closes and opens a viewer; NO closes the
     * document unwritten and offers the CSV export.
     */
    private void ConfirmOverwriteDialog() {
        final SamplingReportPdf form = this;
        FrameLayout layout = new FrameLayout(form);

        AlertDialog dlg = new AlertDialog.Builder(form)
                .setView(layout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {

                                    // FileOutputStream truncates the existing file, so no delete
                                    // is needed; the document and the stream are both closed in
                                    // finally.
                                    os = new FileOutputStream(TxferRptfile);
                                    try {
                                        document.writeTo(os);
                                    } finally {
                                        document.close();
                                        os.close();
                                    }
                                    Toast.makeText(form, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();

                                    if (TxferRptfile.exists()) {
                                        Uri fileUri;
                                        Intent intent;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(form, "com.velviria.cargosurveyortools.provider", TxferRptfile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "application/pdf");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }

                                        try {
                                            startActivityForResult(intent,PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(form, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                } catch (IOException i) {
                                    Toast.makeText(form, i.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            dialog.dismiss();

                            // The document is released unwritten; the file on disk keeps its old
                            // content.
                            document.close();
                            // offer the csv export instead
                            ConfirmExportData(form, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .create();

        dlg.show();
    }

    /**
     * Overwrite prompt for an existing JPEG; it compresses newBitmap, so the bitmap from
     * CreateImageFile must still be held. NO finishes the activity with no email or CSV offer.
     */
    private void ConfirmOverwriteImage() {
        final SamplingReportPdf form = this;
        FrameLayout layout = new FrameLayout(form);

        AlertDialog dlg = new AlertDialog.Builder(form)
                .setView(layout)
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK",

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    // Deleted before rewriting, although FileOutputStream would
                                    // truncate it anyway.
                                    imageFile.delete();
                                    FileOutputStream fos = new FileOutputStream(imageFile);
                                    try {
                                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                    Toast.makeText(form, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                                    if (imageFile.exists()) {
                                        Uri fileUri;
                                        Intent intent;
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            fileUri = Uri.fromFile(imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        } else {
                                            fileUri = FileProvider.getUriForFile(form, "com.velviria.cargosurveyortools.provider", imageFile);
                                            intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(fileUri, "image/jpeg");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }

                                        try {
                                            // As with the PDF, the return from the viewer leads to
                                            // the email offer.
                                            startActivityForResult(intent,PdfRequestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(form, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                } catch (IOException i) {
                                    Toast.makeText(form, i.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable the back key
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            dialog.dismiss();

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .create();

        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PdfRequestCode covers both viewers. The PDF file is checked first; in image mode
        // TxferRptfile stays null, so the JPEG is checked. If the file is missing, nothing further
        // happens.
        if (requestCode == PdfRequestCode) {
            if (TxferRptfile != null) {
                if (TxferRptfile.exists()) {
                    ConfirmSendByEmail();
                }
            }else if (imageFile !=null){
              if (imageFile.exists()) {
                  ConfirmSendByEmail();
              }
            }
        }else{
            // Any other request code, including the return from email, ends the activity.
            finish();
        }
    }

    /***********************************************************************************************
     *
     * SAMPLING REPORT (PDF)
     *
     **********************************************************************************************/

    private int drawPage() {
        // Draws the whole report on canvas, over at most three pages or bands. Order matters:
        // drawLogoForSampling sets stEndYVEF, which places the title and table, and
        // drawLinesForSampling sets lowestY, which places the remarks. A row takes space only when
        // its origin is non-empty. Returns 0 on every path.
        boolean pageBroken = false;

        currentFontSize = 10;
        paint.setTextSize(currentFontSize);
        heightOfFrame = 15;

        // Provisional value; it is recomputed below once the logo box has set stEndYVEF.
        dataStartY = topY + 190 + heightOfFrame;

        // 548 with the default widths; the logo box and the table grid both end here.
        stEndPointSample = leftX + 38 + 8 * stVert + stD + stE + stK + stL + stM + 50;

        PreferredExportFormat = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ExportFormat", "Pdf");

        drawLogoForSampling();

        // At topY 30 the logo box ends at y 110 and stEndYVEF is 125, so the title baseline is 125
        // + 75 = 200.
        drawTitleForSampleReport(stEndYVEF + heightOfFrame * 5);

        // 125 + 120 = 245 on the first page or band.
        dataStartY = stEndYVEF + heightOfFrame * 8;

        int maxDrawRecord = Integer.parseInt(strnumberOfEntries);

        // The grid is capped at 28 rows; with y 245 its top is at 215 and, for 28 rows, its bottom
        // (lowestY) at 245 + 29*15 = 680.
        drawLinesForSampling(dataStartY, maxDrawRecord);

         //---------------------- to draw Header
        currentFontSize = 9;
        paint.setTextSize(currentFontSize);
        // Header labels sit in the 45-unit cell from 215 to 260, above the first row.
        drawHeaderForSampling(dataStartY);

        // Disclaimer and signature footer
        drawSignatureFooter(730);

        //------------------------- to record samples list

        float dataStartY2 = (dataStartY + heightOfFrame * 2) - 5;

        // Rows start at baseline dataStartY + 25: 270 on the first page, inside the first row cell
        // from 260 to 275.
        int l=0;

        while (l<maxDrawRecord) {

            // Record l's 15 fields, in the order extractReportValues added them.
            String strDrawnBy   = reportValues.get(0+l*15);
            String strBefore    = reportValues.get(1+l*15);
            String strDuring    = reportValues.get(2+l*15);
            String strAfter     = reportValues.get(3+l*15);
            String strQty       = reportValues.get(4+l*15);
            String strUnit      = reportValues.get(5+l*15);
            String strUpper     = reportValues.get(6+l*15);
            String strMiddle    = reportValues.get(7+l*15);
            String strLower     = reportValues.get(8+l*15);
            String strBottom    = reportValues.get(9+l*15);
            String strRunning   = reportValues.get(10+l*15);
            String strSerialNo  = reportValues.get(11+l*15);
            String strOrigin    = reportValues.get(12+l*15);

            // Stored in the fields, so a logo block drawn after a break shows this row's date.
            strDateSR    = reportValues.get(13+l*15);
            strTimeSR    = reportValues.get(14+l*15);

            currentFontSize = 10;
            paint.setTextSize(currentFontSize);


            // Room is checked against 716 - 30 = 686: rows at 270 + 15k fit for k = 0 to 27,
            // exactly the 28 rows the grid allows. The first row that does not fit starts the next
            // page.
            if (dataStartY2 < 716-2*heightOfFrame){
                //Record listing starts

                if (!strOrigin.equals("")) {

                    // Row values start 3 units right of their grid lines: before at 28, during 43,
                    // after 58, origin 73, quantity 173, unit 188, upper 223, middle 238, lower
                    // 253, bottom 268, running 283, date 298, time 358, drawn by 388, serial 468.
                    float colXS = leftX + 8;
                    float colXT = colXS + stVert;

                    // A tick column shows X only for the exact string "Yes".
                    if (strBefore.equals("Yes")) {
                        drawText("X", colXS, dataStartY2, false);
                    }
                    if (strDuring.equals("Yes")) {
                        drawText("X", colXT, dataStartY2, false);
                    }

                    colXS = colXT + stVert;
                    if (strAfter.equals("Yes")) {
                        drawText("X", colXS, dataStartY2, false);
                    }

                    // Origin, quantity and unit are drawn at size 6 to fit their columns.
                    currentFontSize = 6;
                    paint.setTextSize(currentFontSize);

                    colXT = colXS + stVert;
                    // The origin starts at x 73 and wraps once it would pass x 200.
                    drawLongText(strOrigin, colXT, dataStartY2, 200);

                    colXS = colXT + stD;
                    drawText(strQty, colXS, dataStartY2, false);

                    drawText(strUnit, colXS + 15, dataStartY2, false);


                    currentFontSize = 10;
                    paint.setTextSize(currentFontSize);

                    colXS = colXS + stE;
                    if (strUpper.equals("Yes")) {
                        drawText("X", colXS, dataStartY2, false);
                    }

                    colXS = colXS + stVert;
                    if (strMiddle.equals("Yes")) {
                        drawText("X", colXS, dataStartY2, false);
                    }

                    colXT = colXS + stVert;
                    if (strLower.equals("Yes")) {
                        drawText("X", colXT, dataStartY2, false);
                    }

                    colXS = colXT + stVert;
                    if (strBottom.equals("Yes")) {
                        drawText("X", colXS, dataStartY2, false);
                    }

                    colXT = colXS + stVert;
                    if (strRunning.equals("Yes")) {
                        drawText("X", colXT, dataStartY2, false);
                    }

                    currentFontSize = 6;
                    paint.setTextSize(currentFontSize);

                    colXS = colXT + stVert;
                    drawText(strDateSR, colXS, dataStartY2, false);

                    colXT = colXS + stK;
                    drawText(strTimeSR, colXT, dataStartY2, false);

                    colXS = colXT + stL;
                    drawText(strDrawnBy, colXS, dataStartY2, false);

                    drawText(strSerialNo, colXS + stM, dataStartY2, false);

                        // The baseline moves down only for rows with an origin; a row with an
                        // empty origin draws nothing and takes no space.
                        dataStartY2 = dataStartY2 + heightOfFrame;
                    }

            } else {
                //when no more room in the page, page is changed
                drawLongText(strRemarks, leftX + 8, lowestY + heightOfFrame, 600);
                // Remarks have just been drawn under the first grid; the font returns to 12 before
                // the next page is laid out.
                currentFontSize = 12;
                paint.setTextSize(currentFontSize);

                pageBroken = true;

                // PDF: the first page is finished, a second page is started and canvas is switched
                // to it, so every later helper draws there. Image: the whole layout moves down one
                // band, e.g. topY 30 + 860 = 890.
                if (!drawingImage) {
                    document.finishPage(page);
                    firstPageIsClosed = true;

                    page2 = document.startPage(pageInfo);  //2nd page
                    canvas2 = page2.getCanvas();

                    canvas = canvas2;

                    dataStartY = topY + 190;
                    // Keeps the footer at y 730 on the new PDF page.
                    reportHeight = 0;
                } else {
                    topY = topY + reportHeight;
                    dataStartY = topY + 190;
                }

                drawLogoForSampling();

                // At topY 30 this is 125 + 75 + 30 = 230, so the grid below starts at 245 again;
                // in image mode at topY 890 it is 1090.
                dataStartY = stEndYVEF + heightOfFrame * 5 + heightOfFrame * 2;

                drawTitleForSampleReport(stEndYVEF + heightOfFrame * 5);

                // Only the records not yet drawn size the new grid, e.g. 40 entries breaking at l
                // = 28 give 12 rows.
                maxDrawRecord = Integer.parseInt(strnumberOfEntries) - l;

                drawLinesForSampling(dataStartY + heightOfFrame, maxDrawRecord);


                //---------------------- to draw Header
                currentFontSize = 9;
                paint.setTextSize(currentFontSize);
                drawHeaderForSampling(dataStartY + heightOfFrame);

                // Remarks are drawn on the new page as well, under its grid.
                drawLongText(strRemarks, leftX + 8, lowestY + heightOfFrame, 600);

                // Disclaimer and signature footer
                drawSignatureFooter(730+reportHeight);

                currentFontSize = 9;
                paint.setTextSize(currentFontSize);

                // Set in both modes; the break then leaves the first loop with l at the first
                // record not yet drawn.
                firstPageIsClosed = true;
                break;
            }

            l=l+1;

        }

        //------------------------- to record samples list on 2nd.Page
        if (pageBroken) {

            // Continues from record l, the one that did not fit.
            int maxDrawRecord1 = Integer.parseInt(strnumberOfEntries);
            int l1 = l;

            // 230 + 45 - 5 = 270 on a PDF second page, the same as on the first page; 1090 + 40 =
            // 1130 in image mode.
            float dataStartY3 = dataStartY + heightOfFrame * 3 - 5;

            while (l1 < maxDrawRecord1) {

                String strDrawnBy = reportValues.get(0 + l1 * 15);
                String strBefore = reportValues.get(1 + l1 * 15);
                String strDuring = reportValues.get(2 + l1 * 15);
                String strAfter = reportValues.get(3 + l1 * 15);
                String strQty = reportValues.get(4 + l1 * 15);
                String strUnit = reportValues.get(5 + l1 * 15);
                String strUpper = reportValues.get(6 + l1 * 15);
                String strMiddle = reportValues.get(7 + l1 * 15);
                String strLower = reportValues.get(8 + l1 * 15);
                String strBottom = reportValues.get(9 + l1 * 15);
                String strRunning = reportValues.get(10 + l1 * 15);
                String strSerialNo = reportValues.get(11 + l1 * 15);
                String strOrigin = reportValues.get(12 + l1 * 15);

                 strDateSR = reportValues.get(13 + l1 * 15);
                 strTimeSR = reportValues.get(14 + l1 * 15);

                currentFontSize = 10;
                paint.setTextSize(currentFontSize);

                // The limit includes topY, so in image mode it follows the band: topY 890 gives y
                // < 1546.
                if (dataStartY3 < 716 + topY - 4 * heightOfFrame) {
                    //Record listing starts


                    if (!strOrigin.equals("")) {

                        float colXS = leftX + 8;
                        float colXT = colXS + stVert;

                        if (strBefore.equals("Yes")) {
                            drawText("X", colXS, dataStartY3, false);
                        }
                        if (strDuring.equals("Yes")) {
                            drawText("X", colXT, dataStartY3, false);
                        }

                        colXS = colXT + stVert;
                        if (strAfter.equals("Yes")) {
                            drawText("X", colXS, dataStartY3, false);
                        }

                        currentFontSize = 6;
                        paint.setTextSize(currentFontSize);

                        colXT = colXS + stVert;
                        drawLongText(strOrigin, colXT, dataStartY3, stD);

                        colXS = colXT + stD;
                        drawText(strQty, colXS, dataStartY3, false);

                        drawText(strUnit, colXS + 15, dataStartY3, false);

                        colXS = colXS + stE;
                        if (strUpper.equals("Yes")) {
                            drawText("X", colXS, dataStartY3, false);
                        }

                        colXS = colXS + stVert;
                        if (strMiddle.equals("Yes")) {
                            drawText("X", colXS, dataStartY3, false);
                        }

                        colXT = colXS + stVert;
                        if (strLower.equals("Yes")) {
                            drawText("X", colXT, dataStartY3, false);
                        }

                        colXS = colXT + stVert;
                        if (strBottom.equals("Yes")) {
                            drawText("X", colXS, dataStartY3, false);
                        }

                        colXT = colXS + stVert;
                        if (strRunning.equals("Yes")) {
                            drawText("X", colXT, dataStartY3, false);
                        }

                        colXS = colXT + stVert;
                        drawText(strDateSR, colXS, dataStartY3, false);

                        colXT = colXS + stK;
                        drawText(strTimeSR, colXT, dataStartY3, false);

                        colXS = colXT + stL;
                        drawText(strDrawnBy, colXS, dataStartY3, false);

                        drawText(strSerialNo, colXS + stM, dataStartY3, false);

                        // As on the first page, only rows with an origin move the baseline down.
                        dataStartY3 = dataStartY3 + heightOfFrame;
                    }
                } else {
                    //when no more room in the page, page is changed

                    if (!drawingImage) {
                        // PDF: remarks go under the second grid, the second page is finished and a
                        // third is started. Image: the layout moves down another band.
                        drawLongText(strRemarks, leftX + 8, lowestY + heightOfFrame, 600);
                        document.finishPage(page2);
                        secondPageIsClosed = true;

                        page3 = document.startPage(pageInfo);  //3rd page
                        canvas = page3.getCanvas();

                        dataStartY = topY + 190;
                        reportHeight = 0;
                    } else {
                        topY = topY + reportHeight;
                        dataStartY = topY + 190;
                    }

                    drawLogoForSampling();
                    // The third page or band carries only the logo block and the footer; the
                    // method returns right after.
                    dataStartY = stEndYVEF + heightOfFrame * 7;
                    drawSignatureFooter(730+reportHeight);

                    if (!drawingImage) {
                        // The third page is finished here; CreatePdf only finishes the first two.
                        document.finishPage(page3);
                    }
                    return 0;

                }

                l1 = l1 + 1;

            }

            currentFontSize = 10;
            paint.setTextSize(currentFontSize);

        } else {
            // Without a break, remarks go one row below the grid, at lowestY + 15.
            drawLongText(strRemarks, leftX + 8, lowestY + heightOfFrame, 600);
        }

        return 0;
    }

    /**
     * Draws the outline of a square of side w with its top-left corner at (x, y).
     */
    private void drawSelectionBox(float x,float y,float w){
        drawLineFromPoint(x, y, x + w, y);
        drawLineFromPoint(x, y + w, x + w, y + w);
        drawLineFromPoint(x, y, x, y + w);
        drawLineFromPoint(x + w, y, x + w, y + w);
    }

    /**
     * Draws the title and three tick boxes. After the shift colXS is 40, so the boxes sit at x
     * 140, 290 and 440, 15 wide, from y - 10 to y + 5; an X drawn at the box x + 5 on baseline y
     * lands inside, and the labels start at x 160, 310 and 460. The parameter hides the field of
     * the same name.
     */
    private void drawTitleForSampleReport(float dataStartY) {

        float colXS = leftX;

        currentFontSize = 14;
        paint.setTextSize(currentFontSize);
        drawText("Sampling Report ",colXS,dataStartY,false);
        colXS = colXS + 20;

        currentFontSize = 10;
        paint.setTextSize(currentFontSize);

        drawSelectionBox(100 + colXS,dataStartY - heightOfFrame + 5,15);
        drawSelectionBox(250 + colXS,dataStartY - heightOfFrame + 5,15);
        drawSelectionBox(400 + colXS,dataStartY - heightOfFrame + 5,15);

        //Tick the inspection done flag
        if (strInspectionDoneSmp.equals("Yes")) {
            drawText("X",colXS + 105,dataStartY,false);
            }

        if (strSamplingOnlySmp.equals("Yes")) {
            drawText("X",colXS + 255,dataStartY,false);
            }

        if (strPreSamplingSmp.equals("Yes")) {
            drawText("X",colXS + 405,dataStartY,false);
            }

        drawText("Inspection Done",colXS + 120, dataStartY,false);
        drawText("Sampling only",colXS + 270, dataStartY,false);
        drawText("Pre-sampling",colXS + 420, dataStartY,false);
    }

    /**
     * Draws the column labels into the header cell. Labels of the narrow columns are rotated -90
     * degrees about their start point so they read bottom to top inside a 15-wide column; save and
     * restore keep each rotation out of later drawing. With 245 passed in, y becomes 225, so
     * rotated labels start at 253 and flat labels sit on 240. The font size is saved and restored.
     */
    private void drawHeaderForSampling(float dateStartY) {

        dateStartY = dateStartY - heightOfFrame - 5;

        float colXS = leftX;

        colXS = colXS + 15;
        int savedFontSize = currentFontSize;

        canvas.save();
        // Rotate Before
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Before", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();


        colXS = colXS + stVert;
        canvas.save();
        // Rotate During
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("During", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();

        colXS = colXS + stVert;
        // Rotate After
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("After", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();

        colXS = colXS + stVert;
        drawText("Sample origin", colXS + 3, dateStartY + heightOfFrame, false);

        // Puts the rotated Quantity label at x 180, inside the grid column from 170 to 185, and
        // Unit at 192, in the column from 185 to 220.
        colXS = colXS + (stD + 20);
        canvas.save();
        // Rotate Quantity
        canvas.rotate(-90, colXS - 20, dateStartY + 2 * heightOfFrame);
        drawText("Quantity", colXS - 20, dateStartY + 2 * heightOfFrame, false);
        canvas.restore();

        drawText("Unit", colXS - 8, dateStartY + heightOfFrame, false);

        colXS = colXS + (stE - 20);
        // Rotate Upper
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Upper", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();
        colXS = colXS + stVert;
        // Rotate Middle
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Middle", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();
        colXS = colXS + stVert;
        // Rotate Lower
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Lower", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();
        colXS = colXS + stVert;
        // Rotate Bottom
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Bottom", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();
        colXS = colXS + stVert;
        // Rotate Running
        canvas.save();
        canvas.rotate(-90, colXS, dateStartY + 2 * heightOfFrame - 2);
        drawText("Running", colXS, dateStartY + 2 * heightOfFrame - 2, false);
        canvas.restore();

        // Running sits at 290; Date goes to 300, Time to 357, Drawn by to 395 and Serial No to
        // 475, each inside its grid column.
        drawText("Date",colXS + 10, dateStartY + heightOfFrame,false);
        colXS = colXS + stK + 5;
        drawText("Time",colXS + 2, dateStartY + heightOfFrame,false);

        colXS = colXS + stL;
        drawText("Drawn by",colXS + 10, dateStartY + heightOfFrame,false);
        drawText("Serial No",colXS + stM + 10, dateStartY +heightOfFrame,false);


        currentFontSize = savedFontSize;
        paint.setTextSize(currentFontSize);
    }

    /**
     * Draws str, wrapping word by word once it would pass rightEdgeX, an absolute x limit (0
     * means 610). Wrapped lines restart at leftX, not at x, each one heightOfFrame lower. Returns
     * the number of rows used, at least 1. The PDF path tests measureText against the limit; the
     * image path tests text bounds against limit - 5.
     */
    private float drawLongText(String str,float x,float y,float rightEdgeX ){

        float numberOfRows = 1; // to count number of rows drawn by this method.
        float colX = x;
        float drawWidth;
        String[] words;

        // 0 selects the default right edge of 610, which the disclaimer uses.
        if (rightEdgeX == 0) rightEdgeX = 610;

        if (!drawingImage) {

            // Only text that would pass the edge is split into words; shorter text is drawn once
            // through drawText.
            if ( paint.measureText(str) + colX> rightEdgeX) {
                try {
                    words = str.split(" ");

                    for (String word : words) {
                        drawWidth = paint.measureText(word);
                        // Before drawing, a word that would cross the edge moves to a new line at
                        // leftX. Example with edge 200 from x 73: once the words have reached x
                        // 180, a word 30 wide goes to x 20, one row down.
                        if (colX + drawWidth > rightEdgeX - 1) {
                            colX = leftX;
                            y = y + heightOfFrame;
                            numberOfRows = numberOfRows + 1;

                        }

                        // The trailing space is measured with the word, so the next word starts
                        // after it.
                        word = word + " ";
                        drawText(word, colX, y, false);
                        colX = colX + paint.measureText(word);
                        // After drawing, a cursor already past the edge also starts a new line, so
                        // a word that overruns the edge can cost two rows.
                        if (colX > rightEdgeX - 1) {
                            colX = leftX;
                            y = y + heightOfFrame;
                            numberOfRows = numberOfRows + 1;
                        }
                    }
                } catch (Exception e) {
                    // stop wrapping, keep the rows drawn so far
                }
                // Wrapped text returns its row count here; text that fits falls through and
                // returns 1.
                return numberOfRows;
            }
            drawText(str, colX, y, false);
        } else {
            // The image path measures with getTextBounds, keeps a 5-unit margin and draws with
            // canvas.drawText directly rather than through drawText.
            Rect boundsX = new Rect();
            paint.getTextBounds(str, 0, str.length(), boundsX);

            if (colX + boundsX.width() > rightEdgeX - 5) {
                words = str.split(" ");

                for (String word : words) {
                    drawWidth = paint.measureText(word);
                    if (colX + drawWidth > rightEdgeX - 5) {

                        colX = leftX;
                        y = y + heightOfFrame;
                        numberOfRows = numberOfRows + 1;

                    }

                    word = word + " ";
                    canvas.drawText(word, colX, y, paint);
                    colX = colX + paint.measureText(word);
                    if (colX > rightEdgeX - 5) {
                        colX = leftX;
                        y = y + heightOfFrame;
                        numberOfRows = numberOfRows + 1;
                    }
                }

            } else {
                canvas.drawText(str, colX, y, paint);
            }

        }
        return numberOfRows;
    }

    /**
     * Draws one line of text. If it would pass reportWidth - 2, is left-aligned and has more than
     * 4 words, all but the last 4 words go on the first line and the last 4 one frame lower (6
     * words -> 2 + 4). With 4 or fewer words it is drawn unwrapped. rightAlign aligns right
     * for this call only and restores LEFT after.
     */
    private void drawText(String someText, float colX, float colY, boolean rightAlign) {
        String firstLine = "";
        String secondLine = "";
        String[] words;
        if (!drawingImage) {

            // Right alignment is switched on only for this call and reset at its end.
            if (rightAlign) paint.setTextAlign(Paint.Align.RIGHT);

            // In PDF mode reportWidth keeps 792, so the limit is x 790; the image path sets it to
            // 712, so the limit there is 710.
            if (paint.measureText(someText) + colX > (reportWidth - 2)) {
                if (!rightAlign) {
                    try {
                        words = someText.split(" ");
                        if (words.length > 4) {
                            int i = 0;
                            while (i < words.length - 4) {
                                firstLine = firstLine + words[i] + " ";
                                i++;
                            }
                            i = words.length - 4;
                            while (i < words.length) {
                                secondLine = secondLine + words[i] + " ";
                                i++;
                            }
                            canvas.drawText(firstLine, colX, colY, paint);
                            canvas.drawText(secondLine, colX, colY + heightOfFrame, paint);
                        } else {
                            canvas.drawText(someText, colX, colY, paint);
                        }



                    } catch (Exception e) {
                        // The fallback keeps a prefix of about 62 units, scaled by character
                        // count: text 124 wide with 20 characters draws its first 10 characters,
                        // and text 62 wide or less draws nothing.
                        float textLength = paint.measureText(someText);
                        if (textLength > 62) {
                            firstLine = someText.substring(0, (int) (someText.length() * 62 / textLength));
                            canvas.drawText(firstLine, colX, colY, paint);
                        }
                    }
                } else {
                    canvas.drawText(someText, colX, colY, paint);
                }

            } else {
                canvas.drawText(someText, colX, colY, paint);
            }
            if (rightAlign) paint.setTextAlign(Paint.Align.LEFT);

        } else {

            Rect boundsX = new Rect();
            // Bounds width is the inked width of the text, which can differ slightly from
            // measureText on the PDF path.
            paint.getTextBounds(someText, 0, someText.length(), boundsX);

            if (rightAlign) paint.setTextAlign(Paint.Align.RIGHT);

            if (boundsX.width() + colX > (reportWidth - 2)) {
                if (!rightAlign) {
                    words = someText.split(" ");
                    if (words.length > 4) {
                        int i = 0;
                        while (i < words.length - 4) {
                            firstLine = firstLine + words[i] + " ";
                            i++;
                        }
                        i = words.length - 4;
                        while (i < words.length) {
                            secondLine = secondLine + words[i] + " ";
                            i++;
                        }
                        canvas.drawText(firstLine, colX, colY, paint);
                        canvas.drawText(secondLine, colX, colY + heightOfFrame, paint);
                    } else {
                        canvas.drawText(someText, colX, colY, paint);
                    }
                } else {
                    canvas.drawText(someText, colX, colY, paint);
                }

            } else {
                canvas.drawText(someText, colX, colY, paint);
            }

            if (rightAlign) paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawLineFromPoint(float startX,float startY,float endX,float endY) {
        canvas.drawLine(startX,startY,endX,endY,paint);
    }

    /**
     * Draws the logo and the three-row header block at the current topY, then the box around it.
     * It also reloads the company, surveyor and master names from preferences, and
     * drawSignatureFooter reads them, so this must run before the footer on each page.
     */
    private void drawLogoForSampling() {

        SharedPreferences sampPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String newImage = sampPrefs.getString("logoview", "");
        txtCompany = sampPrefs.getString("companyhdr","");
        txtSurveyor = sampPrefs.getString("surveyorname","");
        txtMaster = sampPrefs.getString("mastername","");
        // Without a logo preference no image is drawn; the text block is drawn either way. A path
        // that fails to decode gives null and is skipped.
        if (!newImage.equals(""))
        {
            Bitmap bitmap;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(newImage, bmOptions);
            if (bitmap != null) {
                // Scaled to 144 by 144 and drawn from (20, topY), ending at x 164, just left of
                // the box that starts at 167.
                bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
                bitmap = getRoundedCornerBitmap(bitmap);

                Rect logoRect = new Rect( (int)leftX, (int)topY, (int)leftX +
                        144, (int)topY + 144);  // 1 portion
                canvas.drawBitmap(bitmap, null, logoRect, null);
            }

        }

        //to draw logo and address details
        String companyText  = txtCompany;
        String surveyorText  = "Surveyor: " + txtSurveyor;
        String portText  = "Port: ".concat(strPort);
        String dateText  = "Date: " + strDateSR;
        String shipText  = strShip;

        float startX;

        // Baselines at topY + 25, + 50 and + 75 (55, 80 and 105 at topY 30), each 5 units above a
        // box line at 60, 85 and 110.
        float y = (int)((topY + 25));
        startX = (int) (leftX + 130);
        // startX already includes leftX, so text starts at 20 + 150 = 170, 3 units inside the
        // box's left edge at 167; the second column starts at 340, 5 units right of the middle
        // line at 335.
        drawText(companyText, leftX + startX, y, false);
        drawText(shipText, leftX + startX + 170, y, false);

        y = (int)((y + (heightOfFrame + 10)));
        startX = (int) (leftX + 130);
        drawText(surveyorText, leftX + startX, y, false);
        drawText("Cargo: " + strCargo, leftX + startX + 170, y, false);

        y = (int)((y + (heightOfFrame + 10)));
        startX = (int) (leftX + 130);
        drawText(dateText, leftX + startX, y, false);
        drawText(portText, leftX + startX + 170, y, false);

        drawBoxForLogo();

    }

    private void drawBoxForLogo() {
        float drawHeight;
        float startX = leftX + 147;
        float startY = topY;
        float rowHeight = (heightOfFrame + 10);

        // horizontals
        int nuLines = 4;
        int l = 0;
        while (l < nuLines) {
            drawHeight = startY + (l * rowHeight) + 5;
            drawLineFromPoint(startX, drawHeight, stEndPointSample, drawHeight);
            l = l + 1;
        }
        float yStart = startY + 5;
        float yEnd = startY + ((nuLines - 1) * rowHeight) + 5;

        //verticals
        drawLineFromPoint(startX, yStart, startX, yEnd);
        drawLineFromPoint(startX + 168, yStart, startX + 168, yEnd);
        drawLineFromPoint(stEndPointSample, yStart, stEndPointSample, yEnd);

        stEndYVEF = yEnd + 1 * heightOfFrame;
    }

    private void drawSignatureFooter(int y) {

        String companyName = txtCompany;

        // An empty company preference prints the placeholder "Company".
        if (companyName.length()==0) companyName= "Company";

        drawText(companyName, leftX + 350, y,false);
        drawText("Name      :..............................", leftX + 350, y + (float) (heightOfFrame * 1.5),false);
        drawText(txtSurveyor, leftX + 410, y + (float) (heightOfFrame * 1.3),false);
        drawText("Signature :..............................", leftX + 350, y + heightOfFrame * 3 ,false);

        drawLongText(strDisclaimer, leftX, y + (float) (heightOfFrame * 4.5), 0);

        currentFontSize = 12;
        paint.setTextSize(12);
    }

    /**
     * Returns a copy with corners of radius 20 cut away: an opaque rounded rectangle is drawn as a
     * mask, then the source is drawn with SRC_IN, which keeps source pixels only where the mask
     * has alpha. Only the mask's alpha matters, not its colour.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff347ccf;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;

        paint.setAntiAlias(true);
        // Starts fully transparent so the corners outside the mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws the table grid for up to 28 rows, from the header top at y - 30 down to lowestY, and
     * sets lowestY, which places the remarks.
     */
    private void drawLinesForSampling(float y,int maxRows) {
        float startX = leftX + 5;
        int l = 0;
        // Horizontals
        if (maxRows>28) maxRows = 28;  // at most 28 rows per page
        while (l < maxRows+4) {
            if (!(l>=1 && l<=2)) {
                drawLineFromPoint(startX, y + l * heightOfFrame - (2 * heightOfFrame) +
                        -0 , stEndPointSample, y + l * heightOfFrame - (2 * heightOfFrame) + -0);
            }
            l = l + 1;
        }

        // Equals the last horizontal line, at l = maxRows + 3: for 3 rows, 245 + 4*15 = 305, with
        // the rows on baselines 270, 285 and 300.
        lowestY = y + ((maxRows + 1) * heightOfFrame) + -0;  // 1 so as to be next to last record

        // Verticals
        drawLineFromPoint(startX, y + -(2 * heightOfFrame) + -0, startX, lowestY);
        // With the defaults the verticals fall at x 25, 40, 55, 70, 170, 185, 220, 235, 250, 265,
        // 280, 295, 355, 385, 465 and 548, matching the row values drawn 3 units to their right.
        drawLineFromPoint(startX + stVert, y + -(2 * (heightOfFrame)) + -0, startX + stVert, lowestY);
        drawLineFromPoint(startX + 2 * stVert, y + -(2 * (heightOfFrame)) + -0, startX + 2 * stVert, lowestY);

        drawLineFromPoint(startX + 3 * stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert, lowestY);

        drawLineFromPoint((startX + 3 * stVert + stD), y + -(2 * (heightOfFrame)) + -0, (startX + 3 * stVert + stD), lowestY);

        drawLineFromPoint(startX + 3 * stVert + stD + stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE - stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE - stVert, lowestY);

        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + stVert, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 2 * stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 2 * stVert, lowestY);

        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 3 * stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 3 * stVert, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 4 * stVert, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 4 * stVert, lowestY);

        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK + stL, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK + stL, lowestY);
        drawLineFromPoint(startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK + stL + stM, y + -(2 * (heightOfFrame)) + -0, startX + 3 * stVert + stD + stVert + stE + 4 * stVert + stK + stL + stM, lowestY);

        drawLineFromPoint(stEndPointSample, y + -(2 * (heightOfFrame)) + -0, stEndPointSample, lowestY);
    }
    
    /*****************************************************************
     * 
     * To handle report creation
     * 
     ******************************************************************/
    
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            progressBar.show();
            super.onPreExecute();

        }
        
        @Override
        protected Void doInBackground(Void... arg0) {

            // Reads every record from the database off the UI thread; all drawing waits for
            // onPostExecute.
            PrepareReportData();
            // extractReportValues sets the flag just before returning, so after a normal return
            // the loop ends at once.
            while (!(ReportCreationCompleted)){

            }       // wait till report data has been extracted

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before drawing, so file writing and the dialogs run on the UI thread
            // without the spinner.
            progressBar.dismiss();

            //--------------------File type based on Android version
            if ((APIVersion>=44) && (PreferredExportFormat.equals("Pdf"))){
                // PDF needs both KitKat or later and the "Pdf" preference; otherwise a JPEG is
                // drawn. The flag must be set before drawing, because every text helper branches
                // on it.
                drawingImage = false;
                CreatePdf();
            } else {
                drawingImage = true;
                CreateImageFile();
            }

        }
    }
}
