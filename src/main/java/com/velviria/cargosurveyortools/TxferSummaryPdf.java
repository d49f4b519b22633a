/*
 * onCreate reads the export format, mail addresses and disclaimer from the default preferences and
 * starts CreateReportTask, whose background step fills shipValues and clientValues. onPostExecute
 * then picks CreatePdf or CreateImageFile. Both point the shared canvas and paint at a fresh
 * surface and call drawPage, which draws the header, tables and footer at fixed page coordinates.
 * If the target file already exists, an overwrite dialog decides whether writePdf or writeImage
 * runs; otherwise it runs at once. A successful write opens the file through viewFile, and only
 * the viewer's return leads to the e-mail offer, whose own result finishes the activity.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
 * Renders the transfer summary that TransferSummary prepared (its static resultData, the Before
 * and After totals and the include flags, and the client figures in the Form35Class statics) as a
 * one-page PDF or a JPEG. It opens the result in a viewer and then offers e-mail. The rows are
 * built in CreateReportTask; drawing and file writing happen on the UI thread in onPostExecute.
 */
public class TxferSummaryPdf extends Activity {
  /**
   * Four entries per row: label, Before, After, transferred.
   */
  ArrayList<String> shipValues = new ArrayList<String>();
  /**
   * Eight entries per row: label, ship, B/L, difference, difference %, terminal or other ship,
   * difference, difference %.
   */
  ArrayList<String> clientValues = new ArrayList<String>();

  /**
   * Target of the PDF path only; it stays null when a JPEG is made, which ConfirmSendByEmail uses
   * to fall back to imageFile.
   */
  File TxferRptfile;
  /**
   * txtDisclaimer is read in onCreate, the other three in drawLogoForTxfer; drawSignatureFooter
   * relies on drawPage drawing the header before the footer so they are set.
   */
  private String txtCompany, txtDisclaimer, txtSurveyor, txtMaster;

  /**
   * Set in onPostExecute before any file is made; it picks the file onActivityResult checks, the
   * e-mail subject and the wording of the no-viewer toast.
   */
  boolean drawingImage = false;

  /**
   * Created in onCreate, shown in onPreExecute and dismissed in onPostExecute before any drawing
   * starts.
   */
  ProgressDialog progressBar;

  /**
   * Shared by every draw helper; CreatePdf points it at the PDF page and CreateImageFile at a
   * bitmap, so drawPage draws the same layout onto either surface.
   */
  Canvas canvas;
  /**
   * Its text size is changed and reset by drawPage and drawSignatureFooter, so each helper draws
   * at whatever size was last set.
   */
  Paint paint;
  /**
   * Page coordinates: stEndPoint is the right edge of the header box and the tables, leftX the
   * left margin, topY the top of the header and heightOfFrame the row height.
   */
  float stEndPoint = 600, leftX = 20, topY = 30, heightOfFrame = 15;
  /**
   * pathName is set only on the PDF path; pdfFileName holds the output name for either format, as
   * built by reportFileName.
   */
  String pathName, pdfFileName;
  File imageFile;
  /**
   * 612 x 792 is US Letter in points (8.5 x 11 in at 72 per inch), matching the NA_LETTER media
   * size in CreatePdf; the JPEG uses the same numbers in pixels.
   */
  int reportHeight = 792, reportWidth = 612;
  ArrayList<String> listMailAddressTO = new ArrayList<String>();
  ArrayList<String> listMailAddressCC = new ArrayList<String>();
  /**
   * PdfRequestCode tags the viewer launch for both formats; any other code, including
   * EmailRequestCode from the mail app, makes onActivityResult finish.
   */
  int PdfRequestCode = 1, EmailRequestCode = 2;
  /**
   * Kept in a field so the overwrite dialog can still compress it after CreateImageFile has
   * returned.
   */
  Bitmap newBitmap = null;
  OutputStream os;
  /**
   * Value of the ExportFormat preference, "Pdf" by default; any other value gives a JPEG.
   */
  String PreferredExportFormat;
  /**
   * Closed in writePdf or in the NO branch of ConfirmOverwriteDialog.
   */
  PdfDocument document;
  PdfDocument.PageInfo pageInfo;
  PdfDocument.Page page;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle("Preparing report");
    // The same default preferences hold the report header texts that drawLogoForTxfer reads later.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");

    // Two "To" and two "Cc" addresses, as in the other reports.
    listMailAddressTO.add(prefs.getString("mail1", ""));
    // A missing address comes back as an empty string and still takes its slot in the arrays given
    // to the mail app.
    listMailAddressTO.add(prefs.getString("mail2", ""));
    listMailAddressCC.add(prefs.getString("mail3", ""));
    listMailAddressCC.add(prefs.getString("mail4", ""));

    // Read here rather than in drawLogoForTxfer, because only the footer uses it.
    txtDisclaimer = prefs.getString("disclaimer", "");
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Only created here; CreateReportTask shows it in onPreExecute.
    progressBar = new ProgressDialog(this);
    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressBar.setMessage("Creating report...");
    new CreateReportTask().execute();
  }
// ================================================================================================
  private void PrepareReportData() {
    // Ship rows: slots of TransferSummary.resultData are 0 GOV (nett), 1 GSV, 2 MTA, 3 MTV, 4 LT,
    // 5 Bbls, 6 Gallons and 7 GOV gross. GOV and GSV are always shown; the other rows follow the
    // include flags of the summary screen.
    String volUnit = TransferSummary.UseMetric ? "M3" : "Bbls";
    // Each addShipRow call appends four strings, so shipValues always holds whole rows of four,
    // which drawTable relies on when it divides by the header length.
    addShipRow("GOV gross (" + volUnit + ")", 7);
    addShipRow("GOV nett (" + volUnit + ")", 0);
    // Same slot 1 in both unit systems; only the label's reference temperature changes.
    addShipRow(TransferSummary.UseMetric ? "GSV (M3-15°C)" : "GSV (M3-60°F)", 1);
    if (TransferSummary.includeMTA) addShipRow("MT in air", 2);
    if (TransferSummary.includeMTV) addShipRow("MT in vacuum", 3);
    if (TransferSummary.includeLT) addShipRow("Long tons", 4);
    if (TransferSummary.includeBbls) addShipRow("Bbls", 5);
    if (TransferSummary.includeGallons) addShipRow("Gallons", 6);

    // For a ship report clientValues stays empty, and drawPage skips the comparison table under
    // the same flag.
    if (TransferSummary.isForClient) {
      // Ship figures are divided by this ship's VEF, and the other ship's figures by its own VEF,
      // only on an STS transfer and when that VEF is switched on and entered.
      double vefThis = 1.0, vefOther = 1.0;
      if (TransferSummary.isFromSTS) {
        // A blank or unreadable VEF parses to 0 and is then reset to 1.0, which means no
        // correction; "0,9985" reads as 0.9985 because parseOrNaN turns the comma into a dot.
        if (TransferSummary.useVEFThisShip) vefThis = parseOrZero(Form35Class.VEFThisShip);
        if (TransferSummary.useVEFOtherShip) vefOther = parseOrZero(Form35Class.VEFOtherShip);
        if (vefThis <= 0) vefThis = 1.0;
        if (vefOther <= 0) vefOther = 1.0;
      }
      // The factor is 1.0 for weights and volumes; the MT in vacuum row reuses mtaFormat4 as its
      // format.
      if (TransferSummary.includeMTA)
        addClientRow("MT in air", 2, 1.0, Form35Class.MTAbltxt, Form35Class.MTAbl2txt, vefThis, vefOther, TransferSummary.mtaFormat4);
      if (TransferSummary.includeMTV)
        addClientRow("MT in vacuum", 3, 1.0, Form35Class.MTVbltxt, Form35Class.MTVbl2txt, vefThis, vefOther, TransferSummary.mtaFormat4);
      if (TransferSummary.includeLT)
        addClientRow("Long tons", 4, 1.0, Form35Class.LTonsbltxt, Form35Class.LTonsbl2txt, vefThis, vefOther, TransferSummary.ltonFormat4);
      // Ship litres are GSV x 1000, which is at 15°C in metric and at 60°F in US units; the other
      // temperature has no ship figure.
      if (TransferSummary.includeL15)
        addClientRow("Liters @ 15°C", TransferSummary.UseMetric ? 1 : -1, 1000.0, Form35Class.Liters15bltxt, Form35Class.Liters15bl2txt, vefThis, vefOther, "%.0f");
      // In metric this row gets slot -1, so its ship cell and both differences stay blank while
      // the B/L and other-ship figures still show.
      if (TransferSummary.includeL60)
        addClientRow("Liters @ 60°F", TransferSummary.UseMetric ? -1 : 1, 1000.0, Form35Class.Liters60bltxt, Form35Class.Liters60bl2txt, vefThis, vefOther, "%.0f");
      // Bbls and Gallons share bblsFormat4.
      if (TransferSummary.includeBbls)
        addClientRow("Bbls", 5, 1.0, Form35Class.Bblsbltxt, Form35Class.Bblsbl2txt, vefThis, vefOther, TransferSummary.bblsFormat4);
      if (TransferSummary.includeGallons)
        addClientRow("Gallons", 6, 1.0, Form35Class.Gallonsbltxt, Form35Class.Gallonsbl2txt, vefThis, vefOther, TransferSummary.bblsFormat4);
    }
  }
// ================================================================================================
  private void addShipRow(String label, int slot) {
    // Before and After come as already formatted strings from the summary lists at the same slot,
    // so no number formatting happens here.
    shipValues.add(label);
    shipValues.add(TransferSummary.form35ArrayB4.get(slot));
    shipValues.add(TransferSummary.form35ArrayAfter.get(slot));
    // resultData holds the transferred amount for the slot, for example slot 0 for GOV nett.
    shipValues.add(TransferSummary.resultData.get(slot));
  }
// ================================================================================================
  private void addClientRow(String label, int slot, double factor, String blText, String otherText,
      double vefThis, double vefOther, String format) {
    // The totals come back from String.format as text, so grouping commas are stripped as in
    // TransferSummary. A slot of -1 or an empty entry leaves that cell blank.
    double ship = slot < 0 ? Double.NaN : parseOrZero(TransferSummary.resultData.get(slot).replace(",", "")) * factor / vefThis;
    // An empty or non-numeric B/L gives NaN, which carries through the subtractions below and
    // blanks the B/L cell and both B/L difference cells.
    double bl = parseOrNaN(blText);
    // NaN divided by vefOther stays NaN, so a missing other-ship figure blanks its three cells.
    double other = parseOrNaN(otherText) / vefOther;
    clientValues.add(label);
    clientValues.add(Double.isNaN(ship) ? "" : String.format(format, ship));
    clientValues.add(Double.isNaN(bl) ? "" : String.format(format, bl));
    // Ship minus B/L in the row's own format; ship 1000.0 and B/L 998.0 give 2.0, and the next
    // cell gives 2.0 / 998.0 x 100 = 0.20.
    clientValues.add(Double.isNaN(ship - bl) ? "" : String.format(format, ship - bl));
    // A B/L of zero leaves the percentage blank instead of dividing by zero.
    clientValues.add(Double.isNaN(ship - bl) || bl == 0 ? "" : String.format("%.2f", (ship - bl) / bl * 100));
    clientValues.add(Double.isNaN(other) ? "" : String.format(format, other));
    // The same pair against the terminal or other ship, using the VEF-corrected other figure.
    clientValues.add(Double.isNaN(ship - other) ? "" : String.format(format, ship - other));
    clientValues.add(Double.isNaN(ship - other) || other == 0 ? "" : String.format("%.2f", (ship - other) / other * 100));
  }
// ================================================================================================
  private static double parseOrNaN(String s) {
    // Every comma becomes a dot, so "12,5" reads as 12.5, but "1,234.5" becomes "1.234.5" and
    // fails, which is why totals have their commas stripped first; a null string throws inside the
    // try and also returns NaN.
    try {
      return Double.valueOf(s.replace(",", "."));
    } catch (Exception e) {
      return Double.NaN;
    }
  }
// ================================================================================================
  private static double parseOrZero(String s) {
    // Used where a missing number must not blank the row: the ship totals and the VEFs.
    double d = parseOrNaN(s);
    return Double.isNaN(d) ? 0.0 : d;
  }
// ================================================================================================
  private String reportFileName(String extension) {
    // One file per grade, e.g. "TxferRpt-GASOIL.pdf" or "TxferRpt-TotalsAllGrades.jpg".
    return "TxferRpt-" + TransferSummary.actualB4GradeName + extension;
  }
// ================================================================================================
  private void CreateImageFile() {
    // pdfFileName holds the JPEG name on this path.
    pdfFileName = reportFileName(".jpg");
    try {
      // A new bitmap starts fully transparent and JPEG has no alpha, so it is erased to white
      // before drawing.
      newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);
      newBitmap.eraseColor(Color.WHITE);
      canvas = new Canvas(newBitmap);
      // Anti-aliasing is set only on the image path; the PDF paint in CreatePdf is a plain Paint.
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(Color.BLACK);
      paint.setTextSize(12);
      drawPage();
      SaveImage();
    } catch (Exception e) {
      // Any failure while drawing or saving is only printed, and no toast, viewer or e-mail offer
      // follows.
      e.printStackTrace();
    }
  }
// ================================================================================================
  private void SaveImage() {
    // Writes to saved_images under the external storage root. An existing file goes through
    // ConfirmOverwriteImage instead.
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root + "/saved_images");
    // The mkdirs result is not checked; if the folder cannot be made, opening the file in
    // writeImage fails and shows the error toast.
    myDir.mkdirs();
    imageFile = new File(myDir, pdfFileName);
    if (imageFile.exists())
      ConfirmOverwriteImage();
    else
      writeImage();
  }
// ================================================================================================
  private void writeImage() {
    try {
      FileOutputStream out = new FileOutputStream(imageFile);
      try {
        // Quality 100 is the highest JPEG quality; the finally closes the stream even when
        // compress or flush throws.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
      } finally {
        out.close();
      }
      Toast.makeText(this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_SHORT).show();
      // Launching the viewer with PdfRequestCode is what later leads to the e-mail offer.
      viewFile(imageFile, "image/jpeg");
    } catch (IOException e) {
      Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private void CreatePdf() {
    PrintAttributes printAttrs;
    pdfFileName = reportFileName(".pdf");

    // Letter media at 300 dpi with no margins; the page drawn on is set by pageInfo below at 612 x
    // 792 points.
    printAttrs = new PrintAttributes.Builder()
    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
    .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
    .build();

    // When the file already exists, the finished document stays open until
    // ConfirmOverwriteDialog writes it.
    document = new PrintedPdfDocument(this, printAttrs);
    // Page number 1, and only this one page is started, so anything drawn below 792 points is cut
    // off.
    pageInfo = new PdfDocument.PageInfo.Builder(reportWidth, reportHeight, 1).create();
    page = document.startPage(pageInfo);
    canvas = page.getCanvas();
    paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setTextSize(12);

    drawPage();

    // The page must be finished before the document is written or closed; it is finished here
    // whether or not the file is then written.
    document.finishPage(page);
    // The PDF goes to the external storage root, while the JPEG goes into saved_images.
    pathName = Environment.getExternalStorageDirectory().getPath();
    TxferRptfile = new File(pathName, pdfFileName);
    if (TxferRptfile.exists())
      ConfirmOverwriteDialog();
    else
      writePdf();
  }
// ================================================================================================
  private void writePdf() {
    try {
      // os is kept only long enough to be closed in the finally.
      os = new FileOutputStream(TxferRptfile);
      try {
        document.writeTo(os);
      } finally {
        // The document is closed after the write even on failure, so it can be written only once.
        document.close();
        os.close();
      }
      Toast.makeText(this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
      viewFile(TxferRptfile, "application/pdf");
    } catch (IOException e) {
      // On failure the exception message is shown and no viewer opens, so no e-mail offer follows.
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private void viewFile(File file, String mimeType) {
    // The viewer returns with PdfRequestCode, and onActivityResult then offers e-mail.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      intent.setDataAndType(Uri.fromFile(file), mimeType);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else {
      Uri contentUri = FileProvider.getUriForFile(TxferSummaryPdf.this, "com.velviria.cargosurveyortools.provider", file);
      intent.setDataAndType(contentUri, mimeType);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    try {
      startActivityForResult(intent, PdfRequestCode);
    } catch (android.content.ActivityNotFoundException ex) {
      // If no viewer exists nothing else happens: with no result coming back, the e-mail offer is
      // never made.
      Toast.makeText(this, "No Application Available to View " + (drawingImage ? "Image" : "PDF"), Toast.LENGTH_SHORT).show();
    }
  }
// ================================================================================================
  private void ConfirmSendByEmail() {
    // On the image path TxferRptfile is null, so the JPEG is sent instead. Either answer goes
    // back to the summary screen.
    final FrameLayout frameView = new FrameLayout(this);
    // The empty FrameLayout is only a placeholder view; the dialog itself is a title and two
    // buttons.
    new AlertDialog.Builder(this).setView(frameView).setTitle("Do you want to send report by email?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          if (TxferRptfile == null) {
            TxferRptfile = imageFile;
          }
          // If the file is gone by now nothing is sent, but the screen still goes back.
          if (TxferRptfile.exists()) {
            // An array of size 2 fits the two preference addresses; empty ones are passed as they
            // are.
            String toAddresses[] = listMailAddressTO.toArray(new String[2]);
            String ccAddresses[] = listMailAddressCC.toArray(new String[2]);
            // The attachment always goes through FileProvider, on every Android version, unlike
            // viewFile.
            Uri uriPath = FileProvider.getUriForFile(TxferSummaryPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
            // SENDTO with a bare mailto: Uri limits the choice to mail apps, and the addresses
            // travel in EXTRA_EMAIL and EXTRA_CC.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddresses);
            emailIntent.putExtra(Intent.EXTRA_CC, ccAddresses);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, drawingImage ? "Transfer Summary (Jpg)" : "Transfer Summary (Pdf)");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Transfer Summary");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The mail app returns with EmailRequestCode, which makes onActivityResult finish.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {// check if there is an application to send mail
              startActivityForResult(emailIntent, EmailRequestCode);
            } else {
              Toast.makeText(TxferSummaryPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
            }
          }
        } catch (Exception e) {
          Toast.makeText(TxferSummaryPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
        TxferSummaryPdf.this.onBackPressed();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // These dialogs close only through their buttons.
        return true;
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TxferSummaryPdf.this.onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  private void ConfirmOverwriteDialog() {
    // OK overwrites the PDF using the document CreatePdf left open. NO keeps the existing file and
    // goes back.
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // FileOutputStream truncates the existing file, so writePdf overwrites it without a
        // delete.
        writePdf();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Consuming every key blocks Back, so the open document can only be released by one of the
        // two buttons.
        return true;
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This branch must close the document itself, since writePdf is never reached.
        document.close();
        TxferSummaryPdf.this.onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  private void ConfirmOverwriteImage() {
    final FrameLayout frameView = new FrameLayout(this);
    new AlertDialog.Builder(this).setView(frameView).setTitle("Entry exists, overwrite?")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The delete result is not checked; writeImage opens the file anew either way.
        imageFile.delete();
        writeImage();
      }
    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        return true;
      }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Leaves the existing JPEG in place and returns with no viewer and no e-mail offer.
        TxferSummaryPdf.this.onBackPressed();
      }
    }).create().show();
  }
// ================================================================================================
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // When the viewer returns (PdfRequestCode), e-mail is offered if the report file exists. The
    // e-mail result finishes the activity.
    if (requestCode == PdfRequestCode) {
      // drawingImage picks the file, because TxferRptfile is null on the image path; if the file
      // is missing, no offer is made and the activity stays open.
      File written = drawingImage ? imageFile : TxferRptfile;
      if (written != null && written.exists())
        ConfirmSendByEmail();
    } else
      finish();
  }
// ================================================================================================
  private void drawPage() {
    // Header box, the ship's Before / After / transferred table, the client comparison when the
    // report is for a client, and the signature footer.
    drawLogoForTxfer();
    // The tables start below the header box: 30 + 4 x (15 + 10) + 40 = 170.
    float y = topY + 4 * (heightOfFrame + 10) + 40;

    paint.setTextSize(14);
    // Any value other than "Discharged" is shown as loaded.
    String operation = TransferSummary.LoadedOrDischarged.equals("Discharged") ? "Total discharged" : "Total loaded";
    drawText("Transfer summary - " + operation + ", grade: " + TransferSummary.actualB4GradeName, leftX, y, false);
    paint.setTextSize(10);

    y += heightOfFrame;
    // Five x positions for four columns; each column runs from its entry to the next, and the last
    // ends at 600.
    float[] shipColumns = {leftX, leftX + 200, leftX + 330, leftX + 460, stEndPoint};
    String[] shipHeader = {"Ship's figures", "Before", "After", TransferSummary.LoadedOrDischarged};
    // y becomes the bottom line of the ship table, and the client heading goes 30 below it.
    y = drawTable(shipHeader, shipValues, shipColumns, y);

    if (TransferSummary.isForClient) {
      paint.setTextSize(12);
      y += 2 * heightOfFrame;
      String with = TransferSummary.isFromSTS ? "Other ship" : "Terminal";
      // A null terminal name is shown as no name at all.
      String name = Form35Class.TerminalNametxt == null ? "" : Form35Class.TerminalNametxt;
      drawText("Comparison with B/L and " + with.toLowerCase() + (name.equals("") ? "" : ": " + name), leftX, y, false);
      if (TransferSummary.isFromSTS) {
        y += heightOfFrame;
        drawText("VEF this ship: " + (TransferSummary.useVEFThisShip ? Form35Class.VEFThisShip : "not applied")
            + "    VEF other ship: " + (TransferSummary.useVEFOtherShip ? Form35Class.VEFOtherShip : "not applied"), leftX, y, false);
      }
      paint.setTextSize(9);
      y += heightOfFrame;
      // Nine x positions for eight columns 50 to 90 points wide, which is why this table uses
      // 9-point text.
      float[] clientColumns = {leftX, leftX + 90, leftX + 160, leftX + 230, leftX + 290, leftX + 340, leftX + 420, leftX + 500, stEndPoint};
      String[] clientHeader = {"Quantity", "Ship", "B/L", "Diff", "Diff %", with, "Diff", "Diff %"};
      // The return value is not used; the footer sits at a fixed y of 650 whatever the tables'
      // height.
      drawTable(clientHeader, clientValues, clientColumns, y);
    }
    paint.setTextSize(12);
    drawSignatureFooter(650);
  }
// ================================================================================================
  private float drawTable(String[] header, ArrayList<String> values, float[] columns, float y) {
    // One header row and one row per header.length entries of values. Text columns after the
    // first are right-aligned 5 px inside their right line. Returns the y of the bottom line.
    int n = header.length;
    // Data rows plus one header row, so 5 ship rows give 20 / 4 + 1 = 6; integer division drops a
    // trailing partial row.
    int rows = values.size() / n + 1;
    float top = y;
    // rows + 1 horizontal lines close the top and bottom of every row.
    for (int r = 0; r <= rows; r++) {
      drawLineFromPoint(columns[0] - 2, top + r * heightOfFrame, columns[n], top + r * heightOfFrame);
    }
    for (int c = 0; c <= n; c++) {
      // The first vertical line sits 2 px left of columns[0], giving the left-aligned text a
      // margin; the others lie on the column positions.
      drawLineFromPoint(columns[c] - (c == 0 ? 2 : 0), top, columns[c] - (c == 0 ? 2 : 0), top + rows * heightOfFrame);
    }
    for (int r = 0; r < rows; r++) {
      for (int c = 0; c < n; c++) {
        // Row 0 is the header; data row r reads its cells from index (r - 1) x n.
        String text = r == 0 ? header[c] : values.get((r - 1) * n + c);
        if (c == 0)
          drawText(text, columns[0] + 2, top + (r + 1) * heightOfFrame - 4, false);
        else
          drawText(text, columns[c + 1] - 5, top + (r + 1) * heightOfFrame - 4, true);
      }
    }
    // The caller draws on from this bottom line.
    return top + rows * heightOfFrame;
  }
// ================================================================================================
  private void drawLongText(String text, float x, float y) {
    // Word-wraps the disclaimer at 605; wrapped lines restart at leftX.
    String separated[] = text.split(" ");
    for (int i = 0; i < separated.length; i++) {
      String disp = separated[i] + " ";
      // The wrap test measures the word plus one space, and a word wider than the whole line is
      // still drawn past the edge.
      if (paint.measureText(disp) + x > 605) {
        x = leftX;
        y = y + heightOfFrame;
      }
      drawText(disp, x, y, false);
      // x advances by the measured width at the caller's text size, so the wrap points depend on
      // the 9-point size set in the footer.
      x = x + paint.measureText(disp);
    }
  }
// ================================================================================================
  private void drawText(String content, float x, float y, boolean alignRight) {
    // With alignRight, x is the right edge of the text, and the alignment is set back to LEFT
    // afterwards.
    if (alignRight) {
      paint.setTextAlign(Paint.Align.RIGHT);
    }
    canvas.drawText(content, x, y, paint);
    if (alignRight) {
      // The shared paint would otherwise stay right-aligned for later calls that pass false.
      paint.setTextAlign(Paint.Align.LEFT);
    }
  }
// ================================================================================================
  private void drawLineFromPoint(float sx, float sy, float ex, float ey) {
    canvas.drawLine(sx, sy, ex, ey, paint);// start x start y, end x end y
  }
// ================================================================================================
  private void drawLogoForTxfer() {
    // The report header comes from the report settings; the cargo name from the summary screen
    // when it is to be included and entered there.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // logoview holds a file path; an empty path or a file that does not decode skips the logo
    // without error.
    String imgPath = prefs.getString("logoview", "");
    txtCompany = prefs.getString("companyhdr", "");
    txtSurveyor = prefs.getString("surveyorname", "");
    txtMaster = prefs.getString("mastername", "");
    // When the cargo name is not to be included, the line still reads "Cargo: " with nothing after
    // it.
    String cargo = "";
    if (TransferSummary.includeCargoName) {
      cargo = Form35Class.CargoNametxt == null ? "" : Form35Class.CargoNametxt;
      if (cargo.equals(""))
        cargo = prefs.getString("cargoname", "");
    }

    if (!imgPath.equals("")) {
      BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
      bmFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap bmDecoded = BitmapFactory.decodeFile(imgPath, bmFactoryOptions);
      if (bmDecoded != null) {
        // Scaled to 144 x 144 whatever its aspect ratio and placed at (20, 30), so it ends at x =
        // 164, just left of the box line at 167.
        Bitmap bmUploadedLogo = Bitmap.createScaledBitmap(bmDecoded, 144, 144, true);
        bmUploadedLogo = getRoundedCornerBitmap(bmUploadedLogo);
        Rect rcLogo = new Rect((int) leftX, (int) topY, (int) (leftX + bmUploadedLogo.getWidth()), (int) (topY + bmUploadedLogo.getHeight()));
        canvas.drawBitmap(bmUploadedLogo, null, rcLogo, null);
      }
    }
    // Text columns start at x = 170 and 340, just inside the box lines at 167 and 335.
    float x1 = leftX + 150, x2 = x1 + 170, y = topY + 25, step = heightOfFrame + 10;
    // Text baselines are 25 apart, at 55, 80, 105 and 130.
    drawText(txtCompany, x1, y, false);
    drawText("Ship: " + prefs.getString("shipname", ""), x2, y, false);
    drawText("Surveyor: " + txtSurveyor, x1, y + step, false);
    drawText("Cargo: " + cargo, x2, y + step, false);
    drawText("Date: " + prefs.getString("date", ""), x1, y + 2 * step, false);
    drawText("Port: " + prefs.getString("portname", ""), x2, y + 2 * step, false);
    drawText("Grade: " + TransferSummary.actualB4GradeName, x1, y + 3 * step, false);
    drawText("Report for: " + (TransferSummary.isForClient ? "Client" : "Ship"), x2, y + 3 * step, false);

    // draw box around Logo and Report Title
    float bStartX = leftX + 147;
    // Lines at 35, 60, 85, 110 and 135 frame four rows, each text baseline 5 above the next line.
    for (int jj = 0; jj < 5; jj++) {// horizontal lines
      drawLineFromPoint(bStartX, topY + jj * step + 5, stEndPoint, topY + jj * step + 5);
    }
    // Verticals at 167, 335 and 600 split the box into the two text columns.
    drawLineFromPoint(bStartX, topY + 5, bStartX, topY + 4 * step + 5);
    drawLineFromPoint(bStartX + 168, topY + 5, bStartX + 168, topY + 4 * step + 5);
    drawLineFromPoint(stEndPoint, topY + 5, stEndPoint, topY + 4 * step + 5);
  }
// ================================================================================================
  private void drawSignatureFooter(int sty) {
    // Two signature blocks, at x = 20 and x = 370, and the disclaimer below them in size 9.
    String companyName = txtCompany;
    // An empty company header prints "Company" instead of a blank heading.
    if (companyName.length() == 0) {// no company name entered
      companyName = "Company";
    }
    drawText(companyName, leftX + 350, sty, false);
    drawText("Name      :..............................", leftX + 350, (float) (sty + heightOfFrame * 1.5), false);
    // The entered name is written at 1.3 rows, just above the dotted line at 1.5 rows, and starts
    // 60 points in, after "Name      :".
    drawText(txtSurveyor, leftX + 350 + 60, (float) (sty + heightOfFrame * 1.3), false);
    drawText("Signature :..............................", leftX + 350, sty + heightOfFrame * 3, false);

    drawText("Master / Chief Officer", leftX, sty, false);
    drawText("Name      :..............................", leftX, (float) (sty + heightOfFrame * 1.5), false);
    drawText(txtMaster, leftX + 60, (float) (sty + heightOfFrame * 1.3), false);
    drawText("Signature :..............................", leftX, sty + heightOfFrame * 3, false);

    paint.setTextSize(9);
    // The disclaimer starts 4.5 rows below the footer top, at 650 + 67.5 = 717.5.
    drawLongText(txtDisclaimer, leftX, (float) (sty + heightOfFrame * 4.5));
    // Size restored for any drawing after the footer.
    paint.setTextSize(12);
  }
// ================================================================================================
  private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
    // Returns a copy with 20 px rounded corners.
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    final RectF rectF = new RectF(rect);
    paint.setAntiAlias(true);
    // Starting fully transparent leaves the corners outside the rounded rectangle clear.
    canvas.drawARGB(0, 0, 0, 0);
    // The fill only forms the mask; SRC_IN then keeps the logo's pixels inside the rounded
    // rectangle and drops the rest, so this colour never shows.
    paint.setColor(0xff347ccf);
    canvas.drawRoundRect(rectF, 20, 20, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return output;
  }
// ================================================================ to create report in background
  private class CreateReportTask extends AsyncTask<Void, Void, Void> {
    protected void onPreExecute() {
      // Shown on the UI thread before the background step starts.
      progressBar.show();
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Only list building runs off the UI thread; it reads the TransferSummary and Form35Class
      // statics, which must not change while it runs.
      PrepareReportData();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      progressBar.dismiss();
      // The "Pdf" preference gives a PDF; otherwise a JPEG is produced. drawingImage switches the
      // e-mail subject and the file that is offered.
      if (PreferredExportFormat.equals("Pdf")) {
        drawingImage = false;
        CreatePdf();
      } else {
        drawingImage = true;
        CreateImageFile();
      }
    }
  }

}
