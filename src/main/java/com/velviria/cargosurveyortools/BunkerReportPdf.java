/*
 * Builds a two-page bunker survey report from one database table and saves it as a letter-size PDF
 * or as one tall JPEG, then offers to email it and to export the same values as CSV. onCreate
 * reads preferences, opens the database and starts CreateReportTask. The task's background step
 * fills reportValues with 40 rows of 32 string slots, each row converted to the chosen units and
 * recalculated. Its UI-thread step picks the output format and calls drawPage, which draws through
 * shared fields: canvas, paint, topY and the row start positions that the layout helpers set and
 * read in a fixed order. After a viewer returns, onActivityResult leads into the email, CSV export
 * and overwrite dialogs, and the screen ends through onBackPressed or finish, which closes the
 * database.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.graphics.Paint.Align;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Drawing state lives in instance fields that the helpers set and read, so drawPage and its
 * helpers depend on one another's side effects rather than on return values, and the order of
 * their calls matters.
 */
public class BunkerReportPdf extends Activity {
	SQLiteDatabase database;
	/**
	 * Opened in the app's private storage by onCreate and closed in finish, so every read must
	 * happen between those two points.
	 */
	String dbName = "Ships.db";
	/**
	 * Comes from the launching intent's "tableName" extra; only a name containing "BRX" produces
	 * values, otherwise every report slot stays an empty string.
	 */
	String tableName = "";

	/**
	 * Used only in PDF mode; it stays open after drawPage until CreatePdf or the overwrite dialog
	 * writes and closes it, or the dialog's NO closes it unwritten.
	 */
	PdfDocument document;
	/**
	 * Page margins in points; topY is pushed down by a page height while the image's second copy
	 * is drawn and is put back by CreateImageFile.
	 */
	float leftX = 20;
	float topY = 30;
	/**
	 * Row height used by every grid line and text offset; drawPage sets it to 15 before any helper
	 * reads it.
	 */
	float heightOfFrame;

	/**
	 * PDF output file; it stays null in image mode, which is how onActivityResult and
	 * ConfirmSendByEmail tell the two modes apart.
	 */
	File TxferRptfile;
	File imageFile;
	String pathName;
	String pdfFileName;
	String csvActFileName;

	/**
	 * Every draw helper writes to this canvas; in PDF mode drawPage swaps it for page 2's canvas
	 * halfway through.
	 */
	Canvas canvas;
	Canvas canvas2;
	PdfDocument.PageInfo pageInfo;
	PdfDocument.Page page;
	PdfDocument.Page page2;
	OutputStream os;
	Form35Class form35Instance;

	Paint paint;
	/**
	 * Left edges of the data columns in points on a 612-wide page; grid dividers sit 5 points left
	 * of each edge, and right-aligned numbers end 9 points before the next column, e.g. GSV values
	 * end at stMTABnk - 9 = 481.
	 */
	static float stUllageBnk = 135, stTempBnk = 200;
	static float stGOVBnk = 250, stDensBnk = 310;
	static float stVCFBnk = 360, stGSVBnk = 410;
	static float stMTABnk = 490, stBunkersEndPoint = 565;
	static float stTankBnk = 20;

	/**
	 * Left edges of the summary grid's columns; each summary value is right-aligned 9 points
	 * before the next column's edge, so GSV ends at 241 and LTons at stBunkersEndPoint - 9 = 556.
	 */
	static float summaryGSVDx = 140, summaryBblsDx = 250;
	static float summaryMTonsDx = 360, summaryLTonsDx = 470;
	/**
	 * Set by drawLinesForBunkerReport and read by the header and value drawing; with topY 30 the
	 * three tables start at 274, 474 and 644, and the first two grids end at 424 and 624.
	 */
	float dataStartY;
	float lowestY;
	float dataStartYSecond = 0;
	float lowestYSecond;
	float dataStartYThird;
	float lowestYThird;
	/**
	 * Static; drawBoxForLogo sets it to the top of the consumption grid, and drawLogoForBunkers
	 * then replaces it with the first label row, which drawPage uses as the baseline for the
	 * consumption values.
	 */
	static float consumptionHeaderY;
	private String beforeDate;
	private String currentDate;

	ProgressDialog progressBar;
	static int numberOfEntriesInBunkerSurvey = 10;	//Number of rows per bunker table
	/**
	 * Each table row owns 32 consecutive slots in reportValues, so slot k of row r sits at r * 32
	 * + k; row 10's date (slot 16) is index 336.
	 */
	static int numberOfEntriesPerTankBunkers = 32;
	/**
	 * Public and static; onCreate and PrepareReportData both set it from the "useMetricSystem"
	 * preference, and it decides both the unit conversion and whether the GSV column prints m³ or
	 * barrels.
	 */
	public static boolean UseMetric = true;
	boolean UseTable56 = false;
	boolean UseTables1980 = true;
	private String txtCompany;
	private String txtSurveyor;
	private String txtMaster;
	private String txtDisclaimer;
	/**
	 * Decimal-place counts kept as text from preferences; onCreate splices them into the format
	 * patterns below.
	 */
	String GSVPrecision;
	String VCFPrecision;
	/**
	 * Patterns such as "%,.3f" shared by the row conversion and the totals; being static they hold
	 * whatever the last onCreate built.
	 */
	private static String GSVformatString;
	private static String MTonsformatString;
	private static String LTonsformatString;
	private static String BblsformatString;
	String PreferredExportFormat;
	private String distUnit;
	private String tonnesUnitInReport;
	private String strVolUnit, strGSVUnit;
	private String cargoname, shipname, portname;
	ArrayList<String> results = new ArrayList<String>();
	/**
	 * Filled by extractReportValues with 1280 slots (40 rows × 32); drawPage reads it by fixed
	 * index and also overwrites some slots with "0" while drawing.
	 */
	ArrayList<String> reportValues = new ArrayList<String>();
	/**
	 * Choose the "API"/"Density" and "Deg F"/"Deg C" column headings; extractReportValues sets
	 * them from the unit choice and drawPage can only switch them on.
	 */
	private boolean UnitIsAPI;
	private boolean UnitIsDegF;

	/**
	 * Date and time text printed beside the two table titles: row 0's slots 16 and 17, and row
	 * 10's.
	 */
	String dateTimeB4;
	String dateTimeAfter;
	/**
	 * Must be set before drawPage runs: true draws both copies on one tall bitmap, false draws two
	 * PDF pages; it also picks the email subject.
	 */
	boolean drawingImage = false;
	boolean ReportCreationCompleted = false;
	/**
	 * Text size that helpers restore after drawing smaller text; drawPage saves and restores it
	 * around the whole report.
	 */
	private int currentFontSize = 12;
	/**
	 * Right edge of the grids around the header block, beyond the table grids' right edge at 565.
	 */
	float stEndPoint = 600;
	ListView list;
	/**
	 * Vertical offset of the second copy's footer: 792 in image mode so it lands on the lower half
	 * of the bitmap, 0 in PDF mode where the copy goes on its own page.
	 */
	int reportHeight = 792;
	int reportWidth = 612;
	/**
	 * Each list gets two addresses from preferences, possibly empty strings, and becomes the TO or
	 * CC array of both email intents.
	 */
	ArrayList<String> listMailAddressTO = new ArrayList<String>();
	ArrayList<String> listMailAddressCC = new ArrayList<String>();
	/**
	 * PdfRequestCode marks the return from a viewer, which leads to the email offer; any other
	 * code ends the screen in onActivityResult.
	 */
	int PdfRequestCode = 1;
	int EmailRequestCode = 2;
	/**
	 * Kept after saving so the overwrite dialog can compress the same drawing again.
	 */
	Bitmap newBitmap = null;
	/**
	 * Set to 44 on KitKat or newer; below that onPostExecute always makes the image, since
	 * PdfDocument needs KitKat.
	 */
	int APIVersion = 0;
	public static String tankconfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras tableName stays empty and the report comes out blank.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			tableName = extra.getString("tableName");
		}

		setTitle("Preparing report");
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		// Preference defaults: PDF output, 4 decimals for VCF, 3 for GSV and metric tons, 2 for
		// long tons, 0 for barrels.
		PreferredExportFormat = sharedPref.getString("ExportFormat", "Pdf");
		VCFPrecision = sharedPref.getString("vcfPrecision", "4");
		GSVPrecision = sharedPref.getString("gsvPrecision", "3");
		String MTonsPrecision = sharedPref.getString("mtonsPrecision", "3");
		String LTonsPrecision = sharedPref.getString("ltonsPrecision", "2");
		String BblsPrecision = sharedPref.getString("bblsPrecision", "0");
		String txtMailAddress1 = sharedPref.getString("mail1", "");
		String txtMailAddress2 = sharedPref.getString("mail2", "");
		String txtMailAddress3 = sharedPref.getString("mail3", "");
		String txtMailAddress4 = sharedPref.getString("mail4", "");
		listMailAddressTO.add(txtMailAddress1);
		listMailAddressTO.add(txtMailAddress2);
		listMailAddressCC.add(txtMailAddress3);
		listMailAddressCC.add(txtMailAddress4);
		txtDisclaimer = sharedPref.getString("disclaimer", "");
		// With precision "3" the pattern is "%,.3f", so 1234.5678 prints as "1,234.568" in an
		// English locale; both grouping and decimal marks follow the default locale.
		GSVformatString = "%,." + GSVPrecision + "f";
		MTonsformatString = "%,." + MTonsPrecision + "f";
		LTonsformatString = "%,." + LTonsPrecision + "f";
		BblsformatString = "%,." + BblsPrecision + "f";

		// These preferences are "1" or "0" strings; any other value leaves the field at its
		// initial value.
		String choice = sharedPref.getString("useTable56", "0");
		if (choice.equals("1")) {
			UseTable56 = true;
		} else if (choice.equals("0")) {
			UseTable56 = false;
		}

		choice = sharedPref.getString("useTables1980", "0");
		if (choice.equals("1")) {
			UseTables1980 = true;
		} else if (choice.equals("0")) {
			UseTables1980 = false;
		}

		choice = sharedPref.getString("useMetricSystem", "1");
		if (choice.equals("1")) {
			UseMetric = true;
		} else if (choice.equals("0")) {
			UseMetric = false;
		}

		// Portrait is fixed while the report is made; a rotation would recreate the activity and
		// start a second report task.
		BunkerReportPdf.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		progressBar = new ProgressDialog(BunkerReportPdf.this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage("Creating report...");
		// Build.VERSION_CODES.KITKAT is API 19; the 44 is only a marker tested in onPostExecute.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			APIVersion = 44;
		}
		// The database is opened here on the UI thread before the task starts, because
		// PrepareReportData reads it from the background thread.
		database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// All further work flows from this task; onCreate returns at once while the spinner shows.
		new CreateReportTask().execute();
	}

	/***********************************************************
	 * Data Preparation for Report
	 ***********************************************************/

	@Override
	public void finish() {
		// The database is closed before the screen ends; onActivityResult calls this directly for
		// any request that is not the viewer's.
		database.close();
		super.finish();
	}

	/**
	 * Runs on the task's background thread; it reads the metric preference again so the
	 * conversions match the current setting, then builds reportValues.
	 */
	private void PrepareReportData() {
		form35Instance = new Form35Class();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		String choice;
		choice = sharedPref.getString("useMetricSystem", "1");

		if (choice.equals("1")) {
			UseMetric = true;
		} else if (choice.equals("0")) {
			UseMetric = false;
		}

		// The whole report's data comes from this one call; drawPage later reads only reportValues
		// and the header fields set alongside it.
		reportValues = extractReportValues();
		ReportCreationCompleted = true;
	}

	/**************************** Image creation *******************************************/

	private void CreateImageFile() {
		// Draws both report copies on one bitmap two pages tall and hands it to SaveImage; used
		// below KitKat or when the export format preference is not "Pdf".
		int numberOfPages = 2;
		reportHeight = 792;
		float savedTopY = topY;
		pdfFileName = "BunkerRpt-" + tableName + ".jpg";
		try {
			Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
			// At 612 × 1584 pixels and 4 bytes per ARGB_8888 pixel the bitmap takes about 3.9 MB.
			newBitmap = Bitmap.createBitmap(reportWidth,
					reportHeight * numberOfPages, conf);
			// A new bitmap is transparent and JPEG has no alpha channel, so the white fill gives
			// the saved image its white background.
			newBitmap.eraseColor(Color.WHITE);
			canvas = new Canvas(newBitmap);

			// In image mode drawText draws straight with this paint, so anti-aliasing decides how
			// the text looks in the JPEG.
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(12);
			paint.setTextAlign(Align.LEFT);
			// drawPage adds reportHeight (792) to topY to draw the second copy lower down.
			drawPage();
			SaveImage();
			// topY is a field, so it is put back to the value saved on entry; without this a
			// second drawing would start 792 points down.
			if  (topY > savedTopY) {
				topY = savedTopY;
			}
		} catch (Exception e) {
			// Any failure while drawing or saving ends here with a toast, and topY is still
			// restored below.
			e.printStackTrace();
			Toast.makeText(BunkerReportPdf.this,
					"Error creating jpg file", Toast.LENGTH_SHORT)
					.show();
			if  (topY > savedTopY) {
				topY = savedTopY;
			}
		}
	}

	private void SaveImage() {
		// The JPEG goes to "saved_images" under the external storage root, named after the table,
		// e.g. "BunkerRpt-BRX7.jpg".
		String myfilepath = Environment.getExternalStorageDirectory()
				.toString();
		File myDir = new File(myfilepath + "/saved_images");
		// mkdirs does nothing when the folder already exists, so repeated runs reuse it.
		myDir.mkdirs();
		FileOutputStream out;
		imageFile = new File(myDir, pdfFileName);

		// An existing file is not replaced here; the overwrite dialog writes it only if the user
		// agrees.
		if (imageFile.exists()) {
			ConfirmOverwriteImage();
		} else {
			try {
				out = new FileOutputStream(imageFile);
				// Quality 100 is the highest JPEG setting, keeping the small report text readable.
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				Toast.makeText(BunkerReportPdf.this, "Jpg saved in "
						+ myDir + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
				// After a successful write a viewer is opened; when it returns, onActivityResult
				// offers to email the file.
				if (imageFile.exists()) {
					Intent intent;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Uri outputFileUri = Uri.fromFile(imageFile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(outputFileUri, "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					} else {
						Uri outputFileUri = FileProvider.getUriForFile(BunkerReportPdf.this,
								"com.velviria.cargosurveyortools.provider", imageFile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(outputFileUri, "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					try {
						// PdfRequestCode is used for the image too, so the same return path leads
						// to the email offer.
						startActivityForResult(intent, PdfRequestCode);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(BunkerReportPdf.this,
								"No Application Available to View Image",
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BunkerReportPdf.this,
						"Error saving jpg file", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/************************** PDF Creation Code here ************************************/
	private void CreatePdf() {
		// The file name is kept in pdfFileName, which exportDataTOCSV later reuses for the CSV
		// name.
		pdfFileName = "BunkerRpt-" + tableName + ".pdf";
		int PageHeight = 792;
		int PageWidth = 612;
		// Letter paper in colour at 300 dpi with no margins; the resolution's id and label are
		// only identifiers.
		PrintAttributes printAttrs = new PrintAttributes.Builder()
				.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
				.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
				.setResolution(
						new android.print.PrintAttributes.Resolution("zooey",
								Context.PRINT_SERVICE, 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

		// PrintedPdfDocument needs KitKat, which onPostExecute checks through APIVersion before
		// calling here.
		document = new PrintedPdfDocument(BunkerReportPdf.this, printAttrs);
		// 612 × 792 points is US Letter at 72 points per inch (8.5 × 11 inches); both pages reuse
		// this PageInfo.
		pageInfo = new PdfDocument.PageInfo.Builder(PageWidth, PageHeight, 1)
				.create();
		page = document.startPage(pageInfo);
		canvas = page.getCanvas();

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(12);

		// With reportHeight 0 the second page uses the same y positions as the first.
		reportHeight = 0;
		// drawPage finishes page 1 itself and leaves page2 open with the second half drawn on it.
		drawPage();

		// PdfDocument needs every page finished before writeTo, so page2 is closed first.
		document.finishPage(page2);
		try {
			pathName = Environment.getExternalStorageDirectory().getPath();
			TxferRptfile = new File(pathName, pdfFileName);
			// For an existing file the document stays open so that the overwrite dialog can write
			// it later.
			if (TxferRptfile.exists()) {
				ConfirmOverwriteDialog();
			} else {
				os = new FileOutputStream(TxferRptfile);
				// The document is written and closed before the stream, then a viewer is opened as
				// in SaveImage.
				document.writeTo(os);
				document.close();
				os.close();
				Toast.makeText(BunkerReportPdf.this,
						"Pdf saved in " + pathName + "/" + pdfFileName,
						Toast.LENGTH_LONG).show();
				if (TxferRptfile.exists()) {
					Intent intent;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Uri outputFileUri = Uri.fromFile(TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(outputFileUri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					} else {
						Uri outputFileUri = FileProvider.getUriForFile(BunkerReportPdf.this,
								"com.velviria.cargosurveyortools.provider", TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(outputFileUri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					try {
						startActivityForResult(intent, PdfRequestCode);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(BunkerReportPdf.this,
								"No Application Available to View PDF",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			// On failure both the stream and the document are closed and the message is shown; no
			// viewer or email offer follows.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ignored) {
			}
			document.close();
			Toast.makeText(BunkerReportPdf.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private ArrayList<String> extractReportValues() {
		// Four tables of ten rows: rows 0–9 and 10–19 go on the first page (before and after
		// bunkering), rows 20–29 and 30–39 on the second.
		final int maxNumberOfRows = 40;
		Form35Class form35Class = new Form35Class();
		ArrayList<String> pdfValues = new ArrayList<>();
		int p;
		// All 1280 slots are pre-filled with "" so set never goes out of range and unread slots
		// print as blanks.
		for (p = 0; p < numberOfEntriesPerTankBunkers * maxNumberOfRows; p++) {
			pdfValues.add("");
		}
		/**************************** For Bunker Report ***************************/
			if (tableName.contains("BRX")) {
				// Imperial output shows Fahrenheit and API headings, metric shows Celsius and
				// density.
				if (!UseMetric) {
					UnitIsDegF = true;
					UnitIsAPI = true;
				} else {
					UnitIsDegF = false;
					UnitIsAPI = false;
				}

				// form35Class is one reused working record: each pass copies a fresh row into it,
				// converts its units and hands it to the calculation.
				form35Class.tonnesUnit = "";
				form35Class.gRADE = "";
				form35Class.CargoType = "";
				form35Class.tankNo = "";
				form35Class.tankUllage = "";
				form35Class.tkTemp1 = "";
				form35Class.tkTemp2 = "";
				form35Class.tkTemp3 = "";
				form35Class.gOV = "";
				form35Class.gSV = "";
				form35Class.dEnsity = "";
				form35Class.vCF = "";
				form35Class.mTAir = "";
				form35Class.mTVac = "";
				form35Class.lTons = "";
				form35Class.bBls = "";
				form35Class.densUnit = "";
				form35Class.tempUnit = "";
				form35Class.volUnit = "";
				form35Class.distUnit = "";
				form35Class.tonnesUnit = "";
				form35Class.consumptionAnchor = "";
				form35Class.consumptionPort = "";
				form35Class.consumptionSea = "";
				form35Class.B4OrAfter = "";
				form35Class.shipName = "";
				form35Class.cargoName = "";
				form35Class.portName = "";
				form35Class.dateString = "";
				form35Class.timeString = "";
				form35Class.lastPort = "";
				form35Class.dateSailed = "";
				form35Class.robDOOnSailing = "";
				form35Class.robFOOnSailing = "";
				double tkTemp1;
				double gOV, dens;

				// Database rows are numbered from 1, so pass i reads row i + 1.
				for (int i = 0; i < maxNumberOfRows; i++) {
					Form35Class form35 = ShipDataInterface
							.returnBunkerTankData(this, database, tableName,
									i + 1);
					// Row 1 (just read) holds the report's header values.
					if (i == 0) {
						beforeDate = form35.dateString;
						shipname = form35.shipName;
						portname = form35.portName;
						cargoname = form35.cargoName;
						strVolUnit = "GOV (" + (UseMetric ? "M\u00b3" : "Bbls")
								+ ")";
						strGSVUnit = "GSV ("
								+ (UseMetric ? "M\u00b3-15\u00b0C" : "Bbls")
								+ ")";
					}
					// At this point form35Class still holds the previous pass's copy (i = 10, the
					// first row of the second table), because the copying below has not run yet;
					// currentDate takes that row's date, or beforeDate when it is empty.
					if (i == 11) {
						currentDate = form35Class.dateString;
						if (currentDate.equals("")) {
							currentDate = beforeDate;
						}
					}
					form35Class.tonnesUnit = form35.tonnesUnit;
					// Any unit text other than "MTons" is labelled "LTons", and since this runs
					// for every row, the last row read decides the label.
					tonnesUnitInReport = form35.tonnesUnit.equals("MTons") ? "MTons"
							: "LTons";
					form35Class.gRADE = form35.gRADE;
					form35Class.CargoType = "Products";
					form35Class.tankNo = form35.tankNo;
					form35Class.tankLabel = form35.tankLabel;
					// The placeholder name is blanked, and a blank label makes drawPage print no
					// values for the row.
					if (form35Class.tankLabel.equals("enter tankname")) {
						form35Class.tankLabel = "";
					}
					form35Class.tankUllage = form35.tankUllage;
					form35Class.tkTemp1 = form35.tkTemp1;
					form35Class.gOV = form35.gOV;
					form35Class.gSV = form35.gSV;
					form35Class.dEnsity = form35.dEnsity;
					form35Class.vCF = form35.vCF;
					form35Class.mTAir = form35.mTAir;
					form35Class.mTVac = form35.mTVac;
					form35Class.lTons = form35.lTons;
					form35Class.bBls = form35.bBls;
					form35Class.densUnit = form35.densUnit;
					form35Class.tempUnit = form35.tempUnit;
					form35Class.volUnit = form35.volUnit;
					form35Class.distUnit = form35.distUnit;
					form35Class.tonnesUnit = form35.tonnesUnit;
					form35Class.consumptionAnchor = form35.consumptionAnchor;
					form35Class.consumptionPort = form35.consumptionPort;
					form35Class.consumptionSea = form35.consumptionSea;
					form35Class.B4OrAfter = form35.B4OrAfter;
					form35Class.shipName = form35.shipName;
					form35Class.cargoName = form35.cargoName;
					form35Class.portName = form35.portName;
					form35Class.dateString = form35.dateString;
					form35Class.timeString = form35.timeString;
					form35Class.lastPort = form35.lastPort;
					form35Class.dateSailed = form35.dateSailed;
					form35Class.robDOOnSailing = form35.robDOOnSailing;
					form35Class.robFOOnSailing = form35.robFOOnSailing;
					form35Class.ullInnage = form35.ullInnage;

					// Empty numbers become "0" so Double.valueOf does not throw; an empty density
					// is then printed as "0".
					if (form35Class.tkTemp1.equals("")) {
						form35Class.tkTemp1 = "0";
					}
					tkTemp1 = Double.valueOf(form35Class.tkTemp1);
					if (form35Class.dEnsity.equals("")) {
						form35Class.dEnsity = "0";
					}
					dens = Double.valueOf(form35Class.dEnsity);
					if (form35Class.gOV.equals("")) {
						form35Class.gOV = "0";
					}
					gOV = Double.valueOf(form35Class.gOV);
					// These strings are the versions printed in slots 4 to 6; the conversions
					// below replace them when the units change.
					String strTemp = form35Class.tkTemp1;
					String strDensity = form35Class.dEnsity;
					String strgOV = form35Class.gOV;
					Form35Class form35BRAfter;
					// Imperial branch: converts the row to Fahrenheit, API, barrels and feet, then
					// runs the imperial calculation.
					if (!UseMetric) {
						if (form35Class.tempUnit.equals("deg C")
								&& !form35Class.tkTemp1.equals("")) {
							// Celsius to Fahrenheit with two decimals: 15 gives 15 × 1.8 + 32 =
							// 59.00.
							strTemp = String.format(Locale.getDefault(),
									"%1.2f", tkTemp1 * 1.8 + 32);
							form35Class.tempUnit = "deg F";
							form35Class.tkTemp1 = strTemp;
						}
						// All three temperature fields are given the one reading so that they
						// agree.
						form35Class.tkTemp2 = form35Class.tkTemp1;
						form35Class.tkTemp3 = form35Class.tkTemp1;
						// Density at 15 °C is converted to API gravity by QuantityCalculations and
						// kept to two decimals.
						if (form35Class.densUnit.equals("d15")
								&& !form35Class.dEnsity.equals("")) {
							dens = QuantityCalculations.convertDenstoAPI(this,
									dens, "B", "0");
							form35Class.dEnsity = String.format(
									Locale.getDefault(), "%1.2f", dens);
							form35Class.densUnit = "API";
							strDensity = form35Class.dEnsity;
						}
						// Cubic metres to barrels: 100 m³ × 6.28981 = 628.981, printed with barrel
						// precision "0" as "629".
						if (form35Class.volUnit.equals("M\u00b3")) {
							form35Class.gOV = String.format(
									Locale.getDefault(), BblsformatString, gOV
											* 6.28981);
							form35Class.volUnit = "Bbls";
							strgOV = form35Class.gOV;
						} else {
							form35Class.gOV = String.format(
									Locale.getDefault(), BblsformatString, gOV);
							strgOV = form35Class.gOV;
						}
						// Metres are converted to feet by QuantityCalculations; ullages already in
						// feet pass through.
						if (form35Class.distUnit.equals("Mtr")) {
							form35Class.tankUllage = QuantityCalculations
									.changeMtrsToFeet(form35Class.tankUllage);
						}

						// The calculation reads the volume without the grouping separators drawn.
						form35Class.gOV = strgOV.replace(String.valueOf(new DecimalFormatSymbols().getGroupingSeparator()), "");
						// The imperial calculation gets the volume without grouping marks (e.g.
						// "1,629" becomes "1629") while strgOV keeps the grouped text for
						// printing; its result supplies slots 7 to 12.
						form35BRAfter = QuantityCalculations
								.calculateAllValuesImperial(this, form35Class,
										false);
					} else {
						// Metric branch: Fahrenheit back to Celsius, e.g. (59 − 32) / 1.8 = 15.00.
						if (form35Class.tempUnit.equals("deg F")
								&& !form35Class.tkTemp1.equals("")) {
							strTemp = String.format(Locale.getDefault(),
									"%1.2f", (tkTemp1 - 32) / 1.8);
							form35Class.tkTemp1 = strTemp;
							form35Class.tempUnit = "deg C";
						}
						if (!form35Class.tkTemp1.equals("")) {
							form35Class.tkTemp2 = form35Class.tkTemp1;
							form35Class.tkTemp3 = form35Class.tkTemp1;
						}
						// API gravity is converted to density at 15 °C and kept to one decimal.
						if (form35Class.densUnit.equals("API")
								&& !form35Class.dEnsity.equals("")) {
							dens = QuantityCalculations.convertAPItoDens(this,
									dens, "B", "0");
							form35Class.dEnsity = String.format(
									Locale.getDefault(), "%1.1f", dens);
							form35Class.densUnit = "d15";
							strDensity = form35Class.dEnsity;
						}
						// Barrels to cubic metres at GSV precision: 629 / 6.28981 ≈ 100.003,
						// printed "100.003" with precision 3.
						if (form35Class.volUnit.equals("Bbls")) {
							form35Class.gOV = String.format(
									Locale.getDefault(), GSVformatString, gOV
											/ 6.28981);
							form35Class.volUnit = "M\u00b3";
							strgOV = form35Class.gOV;
						} else {
							form35Class.gOV = String.format(
									Locale.getDefault(), GSVformatString, gOV);
							strgOV = form35Class.gOV;
						}
						// Feet are converted to metres so the ullage column matches the "Mtr"
						// heading.
						if (form35Class.distUnit.equals("Ft")) {
							form35Class.tankUllage = QuantityCalculations
									.changeFeetToMtrs(form35Class.tankUllage);
						}

						// The calculation reads the volume without the grouping separators drawn.
						form35Class.gOV = strgOV.replace(String.valueOf(new DecimalFormatSymbols().getGroupingSeparator()), "");
						// The metric calculation's result supplies VCF, GSV, tons and barrels for
						// slots 7 to 12.
						form35BRAfter = QuantityCalculations
								.calculateAllValuesMetric(this, form35Class,
										true);
					}
					// Slots 0–6 hold the copied or converted inputs, 7–12 the calculated VCF, GSV,
					// metric tons in air, barrels, metric tons in vacuum and long tons, 13–30 the
					// header, consumption and unit text, and 31 a "-" filler; drawPage reads them
					// by these indexes.
					try {
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 0,
								form35Class.tonnesUnit);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 1,
								form35Class.gRADE);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 2,
								form35Class.tankLabel);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 3,
								form35Class.tankUllage);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 4, strTemp);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 5, strgOV);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 6,
								strDensity);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 7,
								form35BRAfter.vCF);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 8,
								form35BRAfter.gSV);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 9,
								form35BRAfter.mTAir);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 10,
								form35BRAfter.bBls);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 11,
								form35BRAfter.mTVac);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 12,
								form35BRAfter.lTons);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 13,
								form35Class.shipName);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 14,
								form35Class.portName);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 15,
								form35Class.cargoName);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 16,
								form35Class.dateString);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 17,
								form35Class.timeString);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 18,
								form35Class.B4OrAfter);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 19,
								form35Class.consumptionSea);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 20,
								form35Class.consumptionPort);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 21,
								form35Class.consumptionAnchor);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 22,
								form35Class.lastPort);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 23,
								form35Class.dateSailed);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 24,
								form35Class.robFOOnSailing);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 25,
								form35Class.robDOOnSailing);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 26,
								form35Class.densUnit);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 27,
								form35Class.tempUnit);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 28,
								form35Class.distUnit);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 29,
								form35Class.volUnit);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 30,
								form35Class.ullInnage);
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 31,
								"-");
					} catch (Exception e) {
						// If any of these assignments throws, the whole row is reset to blanks,
						// with "-" in slots 21 and 28 to 31.
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 0, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 1, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 2, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 3, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 4, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 5, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 6, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 7, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 8, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 9, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 10, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 11, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 12, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 13, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 14, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 15, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 16, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 17, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 18, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 19, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 20, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 21, "-");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 22, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 23, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 24, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 25, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 26, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 27, "");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 28, "-");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 29, "-");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 30, "-");
						pdfValues.set(
								i * numberOfEntriesPerTankBunkers + 31, "-");
					}
				}
			}
		// The flag is set before returning, so the background task's wait loop ends as soon as
		// PrepareReportData returns.
		ReportCreationCompleted = true;
		return pdfValues;
	}

	// ************************** METHODS AND DIALOGS for SENT BY
	// EMAIL**********************************

	private void ConfirmSendByEmail() {
		// Shown after the viewer returns; OK mails the report file, NO moves on to the CSV export
		// question.
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(this);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(this)
				.setView(mFrameLayout)
				.setTitle("Do you want to send report by email?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// In image mode TxferRptfile is null, so the JPEG becomes the
							// attachment.
							if (TxferRptfile == null) {
								TxferRptfile = imageFile;
							}
							if (TxferRptfile.exists()) {
								// Each list always has two entries, so TO and CC each hold two
								// addresses, some possibly empty strings.
								String[] TO = listMailAddressTO.toArray(new String[2]);
								String[] CC = listMailAddressCC.toArray(new String[2]);
								// Same choice as in SaveImage: a file URI before Android 7, a
								// FileProvider content URI after.
								Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
										? Uri.fromFile(TxferRptfile)
										: FileProvider.getUriForFile(BunkerReportPdf.this,
										"com.velviria.cargosurveyortools.provider", TxferRptfile);
								// SENDTO with a bare "mailto:" matches only email apps; the
								// addresses come from the extras rather than the URI.
								Intent emailIntent = new Intent(
										Intent.ACTION_SENDTO);
								emailIntent.setData(Uri.parse("mailto:"));
								emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
								emailIntent.putExtra(Intent.EXTRA_CC, CC);
								if (drawingImage == false) {
									emailIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Bunker Report (Pdf)");
									emailIntent.putExtra(Intent.EXTRA_TEXT,
											"Bunker Report");
								} else {
									emailIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Bunker Report (Jpg)");
									emailIntent.putExtra(Intent.EXTRA_TEXT,
											"Bunker Report");
								}
								// The attachment goes both in EXTRA_STREAM and in ClipData, so the
								// read-permission flag covers the content URI the mail app must
								// open.
								emailIntent.putExtra(Intent.EXTRA_STREAM, path);
								emailIntent.setClipData(ClipData.newRawUri("", path));
								emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// When no app resolves, nothing is started and no toast appears;
								// the dialog still closes and the screen is left below.
								try {
									// Verify that the intent will resolve to an
									// activity
									if (emailIntent.resolveActivity(getPackageManager()) != null) {
										startActivityForResult(emailIntent, EmailRequestCode);
									}
								} catch (android.content.ActivityNotFoundException ex) {
									Toast.makeText(
											BunkerReportPdf.this,
											"No Application Available to Send mail",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							Toast.makeText(BunkerReportPdf.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
						BunkerReportPdf.this.onBackPressed();
					}
				})
				.setOnKeyListener(new OnKeyListener() {
					// Returning true consumes every key, Back included, so the dialog closes only
					// through its buttons; the other dialogs use the same listener.
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					// Declining the email goes straight to the CSV export question.
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							ConfirmExportData(BunkerReportPdf.this, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialogbox.create().show();
	}

	/**
	 * If csvFile is given it is deleted before the export; the calls shown pass null.
	 */
	public void ConfirmExportData(Context myContext, final File csvFile) {
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(myContext);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(myContext)
				.setView(mFrameLayout)
				.setTitle("Do you want to export data to a csv file?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (csvFile != null) {
								csvFile.delete();
							}
							// The export runs on the UI thread from the button handler, and its
							// own dialogs follow from there.
							exportDataTOCSV();
						} catch (Exception e) {
							Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					// Declining the export ends the screen.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BunkerReportPdf.this.onBackPressed();
					}
				});
		dialogbox.create().show();
	}

	public void exportDataTOCSV() throws Resources.NotFoundException,
			IOException {
		String csvPathName = Environment.getExternalStorageDirectory().getPath();
		// The CSV name swaps the last four characters of the report name, so "BunkerRpt-BRX7.pdf"
		// or "BunkerRpt-BRX7.jpg" becomes "BunkerRpt-BRX7.csv"; pdfFileName must already be set by
		// CreatePdf or CreateImageFile.
		csvActFileName = pdfFileName.substring(0, pdfFileName.length()-4) + ".csv";
		File csvFile = new File(csvPathName,
				csvActFileName);
		// The existence check and the success message use the external storage root; an existing
		// file goes through the overwrite dialog instead.
		if (csvFile.exists()) {
			ConfirmOverwriteCSV();
		} else {
			try {
				// ExportBunkerReportData gets only the file name, the 1280 values and the unit
				// flag, and reports success with its return value.
				if (ExportBunkerReportData.exportData(csvActFileName,
						reportValues, UseMetric)) {
					Toast.makeText(BunkerReportPdf.this,
							"Export succeeded to " + csvFile.toString(),
							Toast.LENGTH_SHORT).show();
					// Only a successful export leads to the offer to email the CSV.
					ConfirmSendCSVByEmail(BunkerReportPdf.this, csvFile);
				} else {
					Toast.makeText(BunkerReportPdf.this, "Export failed!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(BunkerReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * OK mails the CSV and then leaves the screen; NO leaves at once.
	 */
	public void ConfirmSendCSVByEmail(Context context,
									  final File filename) {
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(context);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(context)
				.setView(mFrameLayout)
				.setTitle("Do you want to send exported file by email?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A file that does not exist sends nothing, and the dialog just
							// closes.
							if (filename.exists()) {
								String[] TO = listMailAddressTO.toArray(new String[2]);
								String[] CC = listMailAddressCC.toArray(new String[2]);
								Uri path = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
										? Uri.fromFile(filename)
										: FileProvider.getUriForFile(BunkerReportPdf.this,
										"com.velviria.cargosurveyortools.provider", filename);
								Intent emailIntent = new Intent(
										Intent.ACTION_SENDTO);
								emailIntent.setData(Uri.parse("mailto:"));
								emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
								emailIntent.putExtra(Intent.EXTRA_CC, CC);
								emailIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Exported Bunker report (CSV file)");
								emailIntent.putExtra(Intent.EXTRA_TEXT,
										"CSV file");
								emailIntent.putExtra(Intent.EXTRA_STREAM, path);
								emailIntent.setClipData(ClipData.newRawUri("", path));
								emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								try {
									// Verify that the intent will resolve to an
									// activity
									if (emailIntent.resolveActivity(getPackageManager()) != null) {
										// Unlike the report email this uses startActivity, so no
										// result comes back, and the screen is left straight away.
										startActivity(emailIntent);
										BunkerReportPdf.this.onBackPressed();
									}
								} catch (android.content.ActivityNotFoundException ex) {
									Toast.makeText(
											BunkerReportPdf.this,
											"No Application Available to Send mail",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							Toast.makeText(BunkerReportPdf.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							BunkerReportPdf.this.onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialogbox.create().show();
	}

	/**
	 * Asked when the CSV already exists; OK runs the same export over it and then offers email, NO
	 * ends the screen.
	 */
	public void ConfirmOverwriteCSV() {
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(BunkerReportPdf.this);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(
				BunkerReportPdf.this)
				.setView(mFrameLayout)
				.setTitle("Entry exists, overwrite?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The file is not deleted first, so whether it is replaced depends on
							// exportData.
							if (ExportBunkerReportData.exportData(
									csvActFileName, reportValues, UseMetric)) {
								String csvPathName = Environment
										.getExternalStorageDirectory()
										.getPath();
								File csvFile = new File(csvPathName,
										csvActFileName);
								Toast.makeText(BunkerReportPdf.this,
										"Export succeeded to "
												+ csvFile.toString(),
										Toast.LENGTH_SHORT).show();
								ConfirmSendCSVByEmail(BunkerReportPdf.this,
										csvFile);
							} else {
								Toast.makeText(BunkerReportPdf.this,
										"Export failed!", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Toast.makeText(BunkerReportPdf.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				})
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BunkerReportPdf.this.onBackPressed();
					}
				});
		dialogbox.create().show();
	}

	/**
	 * Asked when the PDF already exists while the document is still open.
	 */
	private void ConfirmOverwriteDialog() {
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(this);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(this)
				.setView(mFrameLayout)
				.setTitle("Entry exists, overwrite?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Same write, toast and viewer launch as the new-file path in CreatePdf,
						// so the viewer's return again leads to the email offer.
						try {
							os = new FileOutputStream(TxferRptfile);
							document.writeTo(os);
							document.close();
							os.close();
							Toast.makeText(BunkerReportPdf.this,
									"Pdf saved in " + pathName + "/"
											+ pdfFileName, Toast.LENGTH_LONG)
									.show();
							if (TxferRptfile.exists()) {
								Intent intent;
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									Uri outputFileUri = Uri.fromFile(TxferRptfile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(outputFileUri, "application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								} else {
									Uri outputFileUri = FileProvider.getUriForFile(BunkerReportPdf.this,
											"com.velviria.cargosurveyortools.provider", TxferRptfile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(outputFileUri, "application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								try {
									startActivityForResult(intent, PdfRequestCode);
								} catch (android.content.ActivityNotFoundException ex) {
									Toast.makeText(BunkerReportPdf.this,
											"No Application Available to View PDF",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (IOException e) {
							// On failure the stream and document are closed and the message shown;
							// the dialog still closes.
							try {
								if (os != null) {
									os.close();
								}
							} catch (IOException ignored) {
							}
							document.close();
							Toast.makeText(BunkerReportPdf.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}

				})
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					// Declining closes the document unwritten and skips the email offer, going
					// straight to the CSV question.
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							document.close();
							ConfirmExportData(BunkerReportPdf.this, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialogbox.create().show();
	}

	/**
	 * Asked when the JPEG already exists; newBitmap still holds the drawing, so it can be written
	 * again.
	 */
	private void ConfirmOverwriteImage() {
		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(BunkerReportPdf.this);
		AlertDialog.Builder dialogbox = new AlertDialog.Builder(
				BunkerReportPdf.this)
				.setView(mFrameLayout)
				.setTitle("Entry exists, overwrite?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileOutputStream out;
						try {
							// The old file is deleted before the new JPEG is written under the
							// same name.
							imageFile.delete();
							out = new FileOutputStream(imageFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							Toast.makeText(BunkerReportPdf.this,
									"Jpg saved in " + imageFile.toString(),
									Toast.LENGTH_LONG).show();
							if (imageFile.exists()) {
								Intent intent;
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									Uri outputFileUri = Uri.fromFile(imageFile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(outputFileUri, "image/jpeg");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								} else {
									Uri outputFileUri = FileProvider.getUriForFile(BunkerReportPdf.this,
											"com.velviria.cargosurveyortools.provider", imageFile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(outputFileUri, "image/jpeg");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								try {
									startActivityForResult(intent, PdfRequestCode);
								} catch (android.content.ActivityNotFoundException ex) {
									Toast.makeText(BunkerReportPdf.this,
											"No Application Available to View Image",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (IOException e) {
							Toast.makeText(BunkerReportPdf.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}

				})
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					// Declining leaves the old JPEG in place and ends the screen.
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
							BunkerReportPdf.this.onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialogbox.create().show();
	}

	/**
	 * Called when a started activity returns; resultCode is ignored, so backing out of the viewer
	 * still leads to the email question.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-null TxferRptfile means the PDF was made, otherwise the image; a missing file
		// leaves the screen open with nothing shown.
		if (requestCode==PdfRequestCode) {
			if (TxferRptfile!=null) {
				if (TxferRptfile.exists()) {
					ConfirmSendByEmail();
				}
			}
			else {
				if (imageFile!=null) {
					if (imageFile.exists()) {
						ConfirmSendByEmail();
					}
				}
			}
		}
		else {
			// Any other request, including the report email's, ends the screen and closes the
			// database.
			finish();
		}
	}

	/**
	 * Draws both halves of the report: the before/after tables of rows 0–19 first, then rows 20–39
	 * on page 2 or the lower half of the bitmap. Each half calls the logo, grid, header and footer
	 * helpers in this order because later steps read the positions earlier ones set. Always
	 * returns 0.
	 */
	private int drawPage() {
		// The font size is saved here and restored at the end, because drawSignatureFooter changes
		// currentFontSize on the way.
		int fontTemp = currentFontSize;
		distUnit = reportValues.get(28);
		distUnit = "Ull/Inn ("
				+ (UseMetric ? "Mtr" : "Ft,in")
				+ ")";
		// With topY 30 this is 220; drawLinesForBunkerReport then moves it to 274, so it must run
		// before any row is placed.
		dataStartY = topY + 190;
		heightOfFrame = 15;
		// Row 0's density and temperature units can only switch the headings on, never off.
		if (reportValues.get(26).equals("API")) {
			UnitIsAPI = true;
		}
		if (reportValues.get(27).equals("deg F")) {
			UnitIsDegF = true;
		}

		// The "after" date and time are slots 16 and 17 of row 10 (10 × 32 + 16 = 336), the first
		// row of the second table.
		dateTimeB4 = reportValues.get(16) + " " + reportValues.get(17);
		dateTimeAfter = reportValues.get(336) + " " + reportValues.get(337);
		drawLogoForBunkers();
		drawLinesForBunkerReport();
		drawHeaderForBunkerReport(UnitIsAPI, UnitIsDegF); //Before Bunkering
		// The footer starts at 718, below the summary grid, which ends at 704 with topY 30.
		drawSignatureFooter(718);
		float heightAdjustForBunkers;
		// consumptionHeaderY was set by drawLogoForBunkers to 130, so the values start at 127 and
		// step down 15 per line at x = 355: grade, consumption at sea, in port, at anchor, last
		// port, date sailed and bunkers on sailing (row 0's slots 1, 19–24), with the ton unit at
		// x = 405.
		heightAdjustForBunkers = consumptionHeaderY - 3;
		drawText(reportValues.get(1), leftX*2 + 315, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(19), leftX*2 + 315, heightAdjustForBunkers, false);
		drawText("(" + tonnesUnitInReport
				+ ")", leftX*2 + 365, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(20), leftX*2 + 315, heightAdjustForBunkers, false);
		drawText("(" + tonnesUnitInReport
				+ ")", leftX*2+ 365, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(21), leftX*2 + 315, heightAdjustForBunkers, false);
		drawText("(" + tonnesUnitInReport
				+ ")", leftX*2+ 365, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(22), leftX*2 + 315, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(23), leftX*2 + 315, heightAdjustForBunkers, false);
		heightAdjustForBunkers += heightOfFrame;
		drawText(reportValues.get(24), leftX*2 + 315, heightAdjustForBunkers, false);
		drawText("(" + tonnesUnitInReport + ")", leftX*2 + 365, heightAdjustForBunkers, false);
		// The paint is shared, so 10 point text stays set for all rows and totals until something
		// changes it.
		paint.setTextSize(10);
		int nNoRowsBnkrRpt = numberOfEntriesInBunkerSurvey;
		// First table, rows 0–9, with baselines 2 points above each band's bottom line: 272 for
		// row 0 up to 407 for row 9 when dataStartY is 274.
		for (int t = 0; t < nNoRowsBnkrRpt; t++)
			{ //T = report1, S = report2
				float dataHght1 = t * heightOfFrame + dataStartY - 2;
				drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 2), stTankBnk, dataHght1, false);
				// A row with no tank label or no density keeps only its label, which may itself be
				// blank; its values are neither drawn nor zeroed.
				if (reportValues.get(t * numberOfEntriesPerTankBunkers + 2).equals("")
								|| reportValues.get(t * numberOfEntriesPerTankBunkers + 6).equals("")) {
					}
					else {
						drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 3), stUllageBnk,
								dataHght1,
								false);
						drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 4), stTempBnk,
								dataHght1,
								false);
						drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 5), stDensBnk - 9,
								dataHght1, true);
						// A density of "-1.00" prints no VCF, GSV or tons; slots 7 to 10 are set
						// to "0" instead, and since this happens before the totals are summed,
						// those rows add zero.
						if (!reportValues.get(t * numberOfEntriesPerTankBunkers + 6)
								.equals("-1.00")) {
							// The GSV column shows metric GSV (slot 8) or barrels (slot 10),
							// matching the heading built in extractReportValues.
							if (UseMetric) {
								drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 8),
										stMTABnk - 9, dataHght1, true);
							} else {
								drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 10),
										stMTABnk - 9, dataHght1, true);
							}
							drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 6), stDensBnk,
									dataHght1, false);
							drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 7), stVCFBnk,
									dataHght1, false);
							drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 9),
									stBunkersEndPoint - 9, dataHght1, true);
						} else {
							reportValues.set(t * numberOfEntriesPerTankBunkers + 7, "0");
							reportValues.set(t * numberOfEntriesPerTankBunkers + 8, "0");
							reportValues.set(t * numberOfEntriesPerTankBunkers + 9, "0");
							reportValues.set(t * numberOfEntriesPerTankBunkers + 10, "0");
						}
					}
			}
			// Second table, rows 10–19, placed from dataStartYSecond (474 with topY 30): baselines
			// 472 to 607.
			for (int s = 10; s < numberOfEntriesInBunkerSurvey+10; s++)
			{
				float dataHght2 = (s-10) * heightOfFrame + dataStartYSecond - 2;
				drawText(reportValues.get(s * numberOfEntriesPerTankBunkers + 2), stTankBnk, dataHght2, false);
				if (reportValues.get(s * numberOfEntriesPerTankBunkers + 2).equals("")
								|| reportValues.get(s * numberOfEntriesPerTankBunkers + 6).equals("")) {
				}
				else
				{
					drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 3), stUllageBnk, dataHght2, false);
					drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 4), stTempBnk, dataHght2, false);
					drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 5), stDensBnk-9, dataHght2, true);
					if (!reportValues.get(s*numberOfEntriesPerTankBunkers + 6).equals("-1.00"))
					{
						if (UseMetric)
						{
							drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 8),
											stMTABnk - 9,
											dataHght2, true);
						}
						else
						{
							drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 10), stMTABnk-9, dataHght2, true);
						}
						drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 6), stDensBnk, dataHght2, false);
						drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 7), stVCFBnk, dataHght2, false);
						drawText(
										reportValues.get(s * numberOfEntriesPerTankBunkers + 9),
										stBunkersEndPoint - 9,
										dataHght2, true);
					}
					else
					{
						reportValues.set(s*numberOfEntriesPerTankBunkers + 7, "0");
						reportValues.set(s*numberOfEntriesPerTankBunkers + 8, "0");
						reportValues.set(s*numberOfEntriesPerTankBunkers + 9, "0");
						reportValues.set(s*numberOfEntriesPerTankBunkers + 10, "0");
					}
				}
			}
			// Totals for rows 0–9: slot 8 GSV, 9 metric tons in air, 12 long tons, 10 barrels; a
			// slot that does not parse, such as an empty string, adds zero.
			double firstRowGSVTotal = 0.0, firstRowMTonsTotal = 0.0;
			double firstRowLTonsTotal = 0.0, firstRowBblsTotal = 0.0;
			for (int t = 0; t < 10; t++)
			{ //T = report1, S = report2
				try
				{
					firstRowGSVTotal += Double.valueOf(reportValues.get(t * numberOfEntriesPerTankBunkers + 8));
				}
				catch (NumberFormatException nFE)
				{
					firstRowGSVTotal += 0;
				}
				try
				{
					firstRowMTonsTotal +=	Double.valueOf(reportValues.get(t * numberOfEntriesPerTankBunkers + 9));
				}
				catch (NumberFormatException nFE)
				{
					firstRowMTonsTotal += 0.0;
				}
				try
				{
					firstRowLTonsTotal += Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 12));
				}
				catch (NumberFormatException nFE)
				{
					firstRowLTonsTotal += 0.0;
				}
				try
				{
					firstRowBblsTotal += Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 10));
				}
				catch (NumberFormatException nFE)
				{
					firstRowBblsTotal += 0.0;
				}
			}

			// The same four totals for rows 10–19, the after-bunkering table.
			double secondRowGSVTotal = 0.0, secondRowMTonsTotal = 0.0;
			double secondRowLTonsTotal = 0.0, secondRowBblsTotal = 0.0;
			for (int s = 10; s < 20; s++)
			{ //T = report1, S = report2
				try
				{
					secondRowGSVTotal += Double.valueOf(reportValues.get(s * numberOfEntriesPerTankBunkers + 8));
				}
				catch (NumberFormatException nFE)
				{
					secondRowGSVTotal += 0;
				}
				try
				{
					secondRowMTonsTotal +=	Double.valueOf(reportValues.get(s * numberOfEntriesPerTankBunkers + 9));
				}
				catch (NumberFormatException nFE)
				{
					secondRowMTonsTotal += 0.0;
                }
				try
				{
					secondRowLTonsTotal += Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 12));
				}
				catch (NumberFormatException nFE)
				{
					secondRowLTonsTotal += 0.0;
				}
				try
				{
					secondRowBblsTotal += Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 10));
				}
				catch (NumberFormatException nFE)
				{
					secondRowBblsTotal += 0.0;
				}
			}
			// The difference is taken as an absolute value, so 120.5 MT on arrival and 300.0 MT on
			// departure both give 179.5, whether fuel was consumed or received.
			double diffGSVTotal = Math.abs(firstRowGSVTotal-secondRowGSVTotal),
							diffMTonsTotal = Math.abs(firstRowMTonsTotal-secondRowMTonsTotal);
			double diffLTonsTotal  = Math.abs(firstRowLTonsTotal-secondRowLTonsTotal),
							diffBblsTotal = Math.abs(firstRowBblsTotal-secondRowBblsTotal);
			// The totals use the precisions from preferences and the default locale's grouping,
			// e.g. "1,234.568" for GSV with precision 3.
			String firstGSVTotal = String.format(Locale.getDefault(), GSVformatString, firstRowGSVTotal);
			String firstMTonTotal = String.format(Locale.getDefault(), MTonsformatString, firstRowMTonsTotal);
			String firstLTonTotal = String.format(Locale.getDefault(), LTonsformatString, firstRowLTonsTotal);
			String firstBblsTotal = String.format(Locale.getDefault(), BblsformatString, firstRowBblsTotal);
			String secondGSVTotal = String.format(Locale.getDefault(), GSVformatString,
							secondRowGSVTotal);
			String secondMTonTotal = String.format(Locale.getDefault(), MTonsformatString, secondRowMTonsTotal);
			String secondLTonTotal = String.format(Locale.getDefault(), LTonsformatString, secondRowLTonsTotal);
			String secondBblsTotal = String.format(Locale.getDefault(), BblsformatString, secondRowBblsTotal);
			String diffGSVTotalStr = String.format(Locale.getDefault(), GSVformatString, diffGSVTotal);
			String diffMTonTotal = String.format(Locale.getDefault(), MTonsformatString, diffMTonsTotal);
			String diffLTonTotal = String.format(Locale.getDefault(), LTonsformatString, diffLTonsTotal);
			String diffBblsTotalStr = String.format(Locale.getDefault(), BblsformatString, diffBblsTotal);
			// Totals sit in the band below the tenth row: 274 + 150 − 4 = 420, inside the band
			// from 409 to 424.
			float totalRow1Y = dataStartY + (heightOfFrame * 10) - 4;
			if (UseMetric) {
				drawText(firstGSVTotal, stMTABnk - 9, totalRow1Y, true);
			} else {
				drawText(firstBblsTotal, stMTABnk - 9, totalRow1Y, true);
			}
			drawText(firstMTonTotal, stBunkersEndPoint - 9, totalRow1Y, true);
			float totalRow2Y = dataStartYSecond + (heightOfFrame * 10) - 4;
			if (UseMetric) {
				drawText(secondGSVTotal, stMTABnk - 9, totalRow2Y, true);
			} else {
				drawText(secondBblsTotal, stMTABnk - 9, totalRow2Y, true);
			}
			drawText(secondMTonTotal, stBunkersEndPoint - 9, totalRow2Y, true);
			// Summary rows land at 670, 685 and 700 with topY 30 (644 + 30 − 4, then 15 apart):
			// arrival totals, departure totals and their differences.
			float summaryRow1Y = dataStartYThird + (heightOfFrame * 2) - 4;
			drawText(firstGSVTotal, summaryBblsDx - 9, summaryRow1Y, true);
			drawText(firstBblsTotal, summaryMTonsDx - 9, summaryRow1Y, true);
			drawText(firstMTonTotal, summaryLTonsDx - 9, summaryRow1Y, true);
			drawText(firstLTonTotal, stBunkersEndPoint - 9, summaryRow1Y, true);
			float summaryRow2Y = summaryRow1Y + heightOfFrame;
			drawText(secondGSVTotal, summaryBblsDx - 9, summaryRow2Y, true);
			drawText(secondBblsTotal, summaryMTonsDx - 9, summaryRow2Y, true);
			drawText(secondMTonTotal, summaryLTonsDx - 9, summaryRow2Y, true);
			drawText(secondLTonTotal, stBunkersEndPoint - 9, summaryRow2Y, true);
			float summaryRow3Y = summaryRow2Y + heightOfFrame;
			drawText(diffGSVTotalStr, summaryBblsDx - 9, summaryRow3Y, true);
			drawText(diffBblsTotalStr, summaryMTonsDx - 9, summaryRow3Y, true);
			drawText(diffMTonTotal, summaryLTonsDx - 9, summaryRow3Y, true);
			drawText(diffLTonTotal, stBunkersEndPoint - 9, summaryRow3Y, true);
			// PDF: page 1 is finished, page 2 opened with the same PageInfo and the canvas
			// swapped, and dataStartY reset to 220 because drawLinesForBunkerReport added 54.
			// Image: topY moves down 792 to 822, so the second copy fills the lower half of the
			// bitmap.
			if (!drawingImage) {
				document.finishPage(page);
				page2 = document.startPage(pageInfo);
				canvas2 = page2.getCanvas();
				canvas = canvas2;
				dataStartY = topY + 190;
				reportHeight = 0;
			}
			else
			{
				topY += reportHeight;
				dataStartY = topY + 190;
			}
			drawLogoForBunkers();
			drawLinesForBunkerReport();
			drawHeaderForBunkerReport(UnitIsAPI, UnitIsDegF); // After Bunkering
			// 718 on page 2 of the PDF, or 792 + 718 = 1510 on the bitmap.
			drawSignatureFooter(reportHeight + 718);
			heightAdjustForBunkers = consumptionHeaderY - 3;
			paint.setTextSize(10);
			// Page 2's grade and consumption come from row 20 (641 = 20 × 32 + 1, and 659 to 661
			// for slots 19 to 21); last port and date sailed stay row 0's slots 22 and 23, and the
			// last line shows row 0's slot 25 instead of slot 24.
			drawText(reportValues.get(641), leftX * 2 + 315, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(659), leftX * 2 + 315, heightAdjustForBunkers, false);
			drawText("(" + tonnesUnitInReport + ")", leftX * 2 + 365, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(660), leftX * 2 + 315, heightAdjustForBunkers, false);
			drawText("(" + tonnesUnitInReport + ")", leftX * 2 + 365, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(661), leftX * 2 + 315, heightAdjustForBunkers, false);
			drawText("(" + tonnesUnitInReport + ")", leftX * 2 + 365, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(22), leftX * 2 + 315, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(23), leftX * 2 + 315, heightAdjustForBunkers, false);
			heightAdjustForBunkers += heightOfFrame;
			drawText(reportValues.get(25), leftX * 2 + 315, heightAdjustForBunkers, false);
			drawText("(" + tonnesUnitInReport + ")", leftX * 2 + 365, heightAdjustForBunkers, false);
			int nNoRowsBnkrRxtd = numberOfEntriesInBunkerSurvey;
			// Third table, rows 20–29, laid out and zeroed exactly as rows 0–9.
			for (int t = 20; t < 20 + nNoRowsBnkrRxtd; t++) { //T = report1, S = report2
				float dataHght1 = ((t-20) * heightOfFrame) + dataStartY - 2;
				drawText(reportValues.get(t * numberOfEntriesPerTankBunkers + 2), stTankBnk, dataHght1, false);
				if (reportValues.get(t * numberOfEntriesPerTankBunkers + 2).equals("")
								|| reportValues.get(t*numberOfEntriesPerTankBunkers + 6).equals("")) {
				}
				else
				{
					drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 3), stUllageBnk, dataHght1, false);
					drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 4), stTempBnk, dataHght1, false);
					drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 5), stDensBnk-9, dataHght1, true);
					if (!reportValues.get(t*numberOfEntriesPerTankBunkers + 6).equals("-1.00"))
					{
						if (UseMetric)
						{
						drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 8), stMTABnk-9, dataHght1, true);
						}
						else
						{
							drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 10), stMTABnk-9, dataHght1, true);
						}
						drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 6), stDensBnk, dataHght1, false);
						drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 7), stVCFBnk, dataHght1, false);
						drawText(reportValues.get(t*numberOfEntriesPerTankBunkers + 9),
										stBunkersEndPoint - 9,	dataHght1,	true);
					}
		else
		{
			reportValues.set(t*numberOfEntriesPerTankBunkers + 7, "0");
			reportValues.set(t*numberOfEntriesPerTankBunkers + 8, "0");
			reportValues.set(t*numberOfEntriesPerTankBunkers + 9, "0");
			reportValues.set(t*numberOfEntriesPerTankBunkers + 10, "0");

		}
	}
}
	// Fourth table, rows 30–39, laid out and zeroed exactly as rows 10–19.
	for (int s = 30; s < 30 + nNoRowsBnkrRxtd; s++) {
		float dataHght2 = ((s-30) * heightOfFrame) + dataStartYSecond - 2;
		drawText(reportValues.get(s * numberOfEntriesPerTankBunkers + 2), stTankBnk, dataHght2, false);
		if (reportValues.get(s * numberOfEntriesPerTankBunkers + 2).equals("")
						|| reportValues.get(s*numberOfEntriesPerTankBunkers + 6).equals("")) {
		}
		else
		{
			drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 3), stUllageBnk, dataHght2, false);
			drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 4), stTempBnk, dataHght2, false);
			drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 5), stDensBnk-9, dataHght2, true);
			if (!reportValues.get(s*numberOfEntriesPerTankBunkers + 6).equals("-1.00"))
			{
				if (UseMetric)
				{
					drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 8), stMTABnk-9, dataHght2, true);
				}
				else
				{
					drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 10), stMTABnk-9, dataHght2, true);
				}
				drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 6), stDensBnk, dataHght2, false);
				drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 7), stVCFBnk, dataHght2, false);
				drawText(reportValues.get(s*numberOfEntriesPerTankBunkers + 9),
								stBunkersEndPoint - 9,	dataHght2,	true);			}
			else
			{
				reportValues.set(s*numberOfEntriesPerTankBunkers + 7, "0");
				reportValues.set(s*numberOfEntriesPerTankBunkers + 8, "0");
				reportValues.set(s*numberOfEntriesPerTankBunkers + 9, "0");
				reportValues.set(s*numberOfEntriesPerTankBunkers + 10, "0");
			}
		}
	}
	// Totals for rows 20–29; each row value starts at 0 and is added in finally, so a slot that
	// does not parse adds zero as in the other loops.
	double thirdRowGSVTotal = 0.0, thirdRowMTonsTotal = 0.0;
	double thirdRowLTonsTotal = 0.0, thirdRowBblsTotal = 0.0;
	for (int t = 20; t < 30; t++) { //T = report1, S = report2
		double rowGSV = 0, rowMTons = 0, rowBbls = 0;
		double  rowLTons = 0;
		try
		{
			rowGSV = Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 8));
		}
		catch (NumberFormatException nFE)
		{}
		finally
		{
			thirdRowGSVTotal += rowGSV;
		}
		try
		{
			rowMTons = Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 9));
		}
		catch (NumberFormatException nFE)
		{}
		finally
		{
			thirdRowMTonsTotal += rowMTons;
		}
		try
		{
			rowLTons = Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 12));
		}
		catch (NumberFormatException nFE)
		{}
		finally
		{
			thirdRowLTonsTotal += rowLTons;
		}
		try
		{
			rowBbls = Double.valueOf(reportValues.get(t*numberOfEntriesPerTankBunkers + 10));
		}
		catch (NumberFormatException nFE)
		{}
		finally
		{
			thirdRowBblsTotal += rowBbls;
		}
	}
	// Totals for rows 30–39.
	double fourthRowGSVTotal = 0.0, fourthRowMTonsTotal = 0.0;
	double fourthRowLTonsTotal = 0.0, fourthRowBblsTotal = 0.0;
	for (int s = 30; s < 40; s++) { //T = report1, S = report2
		try
		{
			fourthRowGSVTotal += Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 8));
		}
		catch (NumberFormatException nFE)
		{
			fourthRowGSVTotal += 0;
		}
		try
		{
			fourthRowMTonsTotal +=	Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 9));
		}
		catch (NumberFormatException nFE)
		{
			fourthRowMTonsTotal += 0.0;
		}
		try
		{
			fourthRowLTonsTotal += Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 12));
		}
		catch (NumberFormatException nFE)
		{
			fourthRowLTonsTotal += 0.0;
		}
		try
		{
			fourthRowBblsTotal += Double.valueOf(reportValues.get(s*numberOfEntriesPerTankBunkers + 10));
		}
		catch (NumberFormatException nFE)
		{
			fourthRowBblsTotal += 0.0;
		}
	}
	// Absolute differences between the page 2 tables, as on page 1.
	double diffGSVTotal2 = Math.abs(thirdRowGSVTotal-fourthRowGSVTotal),
					diffMTonsTotal2 = Math.abs(thirdRowMTonsTotal-fourthRowMTonsTotal);
	double diffLTonsTotal2  = Math.abs(thirdRowLTonsTotal-fourthRowLTonsTotal),
					diffBblsTotal2 = Math.abs(thirdRowBblsTotal-fourthRowBblsTotal);
	String thirdGSVTotal = String.format(Locale.getDefault(), GSVformatString, thirdRowGSVTotal);
	String thirdMTonTotal = String.format(Locale.getDefault(), MTonsformatString, thirdRowMTonsTotal);
	String thirdLTonTotal = String.format(Locale.getDefault(), LTonsformatString, thirdRowLTonsTotal);
	String thirdBblsTotal = String.format(Locale.getDefault(), BblsformatString, thirdRowBblsTotal);
	String fourthGSVTotal = String.format(Locale.getDefault(), GSVformatString,
					fourthRowGSVTotal);
	String fourthMTonTotal = String.format(Locale.getDefault(), MTonsformatString, fourthRowMTonsTotal);
	String fourthLTonTotal = String.format(Locale.getDefault(), LTonsformatString, fourthRowLTonsTotal);
	String fourthBblsTotal = String.format(Locale.getDefault(), BblsformatString, fourthRowBblsTotal);

	String diffGSVTotalStr2 = String.format(Locale.getDefault(), GSVformatString, diffGSVTotal2);
	String diffMTonTotal2 = String.format(Locale.getDefault(), MTonsformatString, diffMTonsTotal2);
	String diffLTonTotal2 = String.format(Locale.getDefault(), LTonsformatString, diffLTonsTotal2);
	String diffBblsTotalStr2 = String.format(Locale.getDefault(), BblsformatString, diffBblsTotal2);

	// Page 2 totals use the same band positions as page 1, measured from the reset dataStartY.
	float totalRow3Y = dataStartY + (heightOfFrame * 10) - 4;
	if (UseMetric) {
		drawText(thirdGSVTotal, stMTABnk - 9, totalRow3Y, true);
	} else {
		drawText(thirdBblsTotal, stMTABnk - 9, totalRow3Y, true);
	}
	drawText(thirdMTonTotal, stBunkersEndPoint - 9, totalRow3Y, true);

	float totalRow4Y = dataStartYSecond + (heightOfFrame * 10) - 4;
	if (UseMetric) {
		drawText(fourthGSVTotal, stMTABnk - 9, totalRow4Y, true);
	} else {
		drawText(fourthBblsTotal, stMTABnk - 9, totalRow4Y, true);
	}
	drawText(fourthMTonTotal, stBunkersEndPoint - 9, totalRow4Y, true);

	// Page 2 summary: arrival, departure and difference rows, 15 points apart.
	float summaryAfterY = dataStartYThird + (heightOfFrame * 2) - 4;
	drawText(thirdGSVTotal, summaryBblsDx-9, summaryAfterY, true);
	drawText(thirdBblsTotal, summaryMTonsDx-9, summaryAfterY, true);
	drawText(thirdMTonTotal, summaryLTonsDx-9, summaryAfterY, true);
	drawText(thirdLTonTotal, stBunkersEndPoint-9, summaryAfterY, true);
	summaryAfterY += heightOfFrame;
	drawText(fourthGSVTotal, summaryBblsDx-9, summaryAfterY, true);
	drawText(fourthBblsTotal, summaryMTonsDx-9, summaryAfterY, true);
	drawText(fourthMTonTotal, summaryLTonsDx-9, summaryAfterY, true);
	drawText(fourthLTonTotal, stBunkersEndPoint-9, summaryAfterY, true);
	summaryAfterY += heightOfFrame;
	drawText(diffGSVTotalStr2, summaryBblsDx - 9, summaryAfterY, true);
	drawText(diffBblsTotalStr2, summaryMTonsDx - 9, summaryAfterY, true);
	drawText(diffMTonTotal2, summaryLTonsDx - 9, summaryAfterY, true);
	drawText(diffLTonTotal2, stBunkersEndPoint - 9, summaryAfterY, true);
	// The saved font size is put back; the paint itself keeps whatever size was set last.
	currentFontSize = fontTemp;
			return 0;
		}

	/**
	 * Word-wraps long text such as the disclaimer from xst to the page edge, starting each new
	 * line at leftX one row (15 points) lower, and returns the number of lines used.
	 */
	private float drawLongText(String str, float xst, float yst) {
		float charXSt = xst;
		float charYSt = yst;
		float lineNumber = 1;
		// PDF drawing measures with measureText against 610 and draws each word through drawText;
		// image drawing measures with getTextBounds against 605 and draws words directly.
		if (!drawingImage) {
			float maxCharLength = 610;
			if (paint.measureText(str) + charXSt > maxCharLength) {
				try {
					String[] arrayWords = str.split(" ");
					for(String word:arrayWords) {
						// A word that would pass the edge moves to a new line first, e.g. at x =
						// 580 a 40-point word wraps to x = 20.
						if (paint.measureText(word) + charXSt > maxCharLength-1) {
							charXSt = leftX;
							charYSt = charYSt + heightOfFrame;
							lineNumber += 1;
						}
						// Each word gets a trailing space so that the next one starts after a gap.
						word = word.concat(" ");
						drawText(word, charXSt, charYSt, false);
						charXSt += paint.measureText(word);
						// If the word plus its space reached the edge, the next word starts a new
						// line.
						if (charXSt > maxCharLength-1) {
							charXSt = leftX;
							charYSt = charYSt + heightOfFrame;
							lineNumber += 1;
						}
					}
				} catch (Exception e) {
					// On an exception the lines counted so far are returned and the rest of the
					// text is not drawn.
					return lineNumber;
				}
			} else {
				drawText(str, charXSt, charYSt, false);
			}
		}
		else {
			// Image path: the same wrapping with a 605-point limit, drawn straight onto the
			// canvas.
			String[] arrayWords;
			Rect txtBound = new Rect();
			paint.getTextBounds(str, 0, str.length(), txtBound);
			if (txtBound.width() + charXSt > 605) {
				arrayWords = str.split(" ");
				for(String word:arrayWords){
					if (paint.measureText(word) + charXSt > 605) {
						charXSt = leftX;
						charYSt = charYSt + heightOfFrame;
						lineNumber += 1;
					}
					word = word.concat(" ");
					canvas.drawText(word, charXSt, charYSt, paint);
					charXSt += paint.measureText(word);
					if (charXSt > 605) {
						charXSt = leftX;
						charYSt = charYSt + heightOfFrame;
						lineNumber += 1;
					}
				}
			}
			else {
				canvas.drawText(str, charXSt, charYSt, paint);
			}
		}
		return lineNumber;
	}

	/**
	 * Draws one string at (xst, yst); with rightalign, xst is where the text ends. Left-aligned
	 * text that would pass x = 610 is split before its last four words.
	 */
	private void drawText(String str, float xst, float yst, boolean rightalign) {
		float charXSt = xst;
		float charYSt = yst;
		if (!drawingImage) {
			float basicMaxLen = 62;
			// Right alignment is set on the shared paint and reset at the end, so it never leaks
			// into later calls.
			if (rightalign) {
				paint.setTextAlign(Align.RIGHT);
			}
			int maxLength = reportWidth - 2;
			// Only left-aligned text is split: with 7 words the first 3 go on this line and the
			// last 4 one row (15 points) lower; text of 4 words or fewer is drawn unsplit even
			// past the edge.
			if (paint.measureText(str) + charXSt > maxLength && !rightalign) {
				String line1 = "", line2 = "";
				try {
					String[] arrayWords = str.split(" ");
					int arrayLength = arrayWords.length;
					if (arrayLength > 4) {
						for (int i = 0; i < arrayLength - 4; i++) {
							line1 += arrayWords[i] + " ";
						}
						for (int j = arrayLength - 4; j < arrayLength; j++) {
							line2 += arrayWords[j] + " ";
						}
						canvas.drawText(line1, charXSt, charYSt, paint);
						canvas.drawText(line2, charXSt, (charYSt + heightOfFrame),
								paint);
					}
					else {
						canvas.drawText(str, charXSt, charYSt, paint);
					}
				}
				catch(Exception e)
				{
					float txtSize = paint.measureText(str);
					if (txtSize > basicMaxLen) {
						line1 = str.substring(0, (int) (str.length() * basicMaxLen / txtSize));
						canvas.drawText(line1, charXSt, charYSt, paint);
					}
				}
			} else {
				canvas.drawText(str, charXSt, charYSt, paint);
			}
			// Returning to left alignment matters because every other call assumes it.
			if (rightalign) {
				paint.setTextAlign(Align.LEFT);
			}
		}
		else {
			// Image path: the same split using the text's pixel bounds, and without the truncation
			// fallback.
			int basicMaxLen = reportWidth - 2;
			String line1 = "", line2 = "";
			Rect txtBound = new Rect();
			paint.getTextBounds(str, 0, str.length(), txtBound);
			if (rightalign) {
				paint.setTextAlign(Align.RIGHT);
			}
			if (txtBound.width() + charXSt > basicMaxLen && !rightalign) {
				String[] arrayWords = str.split(" ");
				int arrayLength = arrayWords.length;
				if (arrayLength > 4) {
					for (int i = 0; i < arrayLength - 4; i++) {
						line1 += arrayWords[i] + " ";
					}
					for (int j = arrayLength - 4; j < arrayLength; j++) {
						line2 += arrayWords[j] + " ";
					}
					canvas.drawText(line1, charXSt, charYSt, paint);
					canvas.drawText(line2, charXSt, (charYSt + heightOfFrame),
							paint);
				}
				else {
					canvas.drawText(str, charXSt, charYSt, paint);
				}
			} else {
				canvas.drawText(str, charXSt, charYSt, paint);
			}
			if (rightalign) {
				paint.setTextAlign(Align.LEFT);
			}
		}
	}

	/**
	 * Every grid line uses the shared paint, so it takes the paint's current colour.
	 */
	private void drawLineFromPoint(float xst, float yst, float xend, float yend) {
		canvas.drawLine(xst, yst, xend, yend, paint);
	}

	/**
	 * Draws the header block: optional logo, company, ship, surveyor, cargo, date and port, then
	 * the consumption labels. Preferences are read again on each call, so both halves show the
	 * same header.
	 */
	private void drawLogoForBunkers() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		String imgFilePath = sharedPref.getString("logoview", "");
		txtCompany = sharedPref.getString("companyhdr", "");
		txtSurveyor = sharedPref.getString("surveyorname", "");
		txtMaster = sharedPref.getString("mastername", "");
		String reportDate = sharedPref.getString("date", "");
		// An empty "date" preference falls back to the date found while reading row 11.
		if (reportDate.equals("")) {
			reportDate = currentDate;
		}
		// Ship and cargo names come from row 1 of the table first; preferences are used only when
		// those are empty.
		String txtshipname = shipname;
		if (txtshipname.equals("")) {
			txtshipname = sharedPref.getString("shipname", "");
		}
		String txtcargoname = cargoname;
		if (txtcargoname.equals("")) {
			txtcargoname = sharedPref.getString("cargoname", "");
		}

		// The logo is optional: no path or a file that does not decode leaves the area blank.
		if (!imgFilePath.equals("")) {
			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(imgFilePath, options);
			if (bitmap != null) {
				// Scaled to 144 × 144 with rounded corners and drawn at (20, 30) to (164, 174)
				// when topY is 30.
				bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
				bitmap = getRoundedCornerBitmap(bitmap);
				Rect dest = new Rect((int) leftX, (int) topY, (int) (leftX
						+ bitmap.getWidth()), (int) (topY + bitmap.getHeight()));
				canvas.drawBitmap(bitmap, null, dest, null);
			}
		}
		String companyHeader = txtCompany;
		String surveyorHeader = "Surveyor: " + txtSurveyor;
		String portHeader = "Port: " + portname;
		String dateHeader = "Date: " + reportDate;
		String cargoHeader = "Cargo: " + txtcargoname;
		String shipHeader = "Ship: " + txtshipname + " ";
		// imgWth is 150, so the text columns start at x = 170 and 340 with baselines at 55, 80 and
		// 105, one per 25-point band of the grid drawBoxForLogo draws.
		int imgWth = (int) (130 + leftX);
		int headerY = (int) (topY + 25);
		drawText(companyHeader, leftX + imgWth, headerY, false);
		drawText(shipHeader, leftX + imgWth + 170, headerY, false);
		headerY += heightOfFrame + 10;
		drawText(surveyorHeader, leftX + imgWth, headerY, false);
		drawText(cargoHeader, leftX + imgWth + 170, headerY, false);
		headerY += heightOfFrame + 10;
		drawText(dateHeader, leftX + imgWth, headerY, false);
		drawText(portHeader, leftX + imgWth + 170, headerY, false);
		headerY += heightOfFrame + 10;
		// drawBoxForLogo sets consumptionHeaderY from its own grid (115 with topY 30), and that
		// value is overwritten on the next line with headerY (130). Keep this order: the grid is
		// drawn from 115, and labels and values use 130 - 3 = 127 as their baseline, which falls
		// inside the first 15-point band.
		drawBoxForLogo();
		consumptionHeaderY = headerY;
		// Seven labels from 127 to 217, 15 apart; drawPage later writes the matching values on the
		// same baselines at x = 355.
		drawText("Grade:", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Consumption at Sea: ", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Consumption in Port: ", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Consumption at Anchor: ", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Last port of call:", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Date sailed:", leftX + imgWth, headerY-3, false);
		headerY += heightOfFrame;
		drawText("Bunkers on sailing:", leftX + imgWth, headerY-3, false);
	}

	/**
	 * Draws the header grids from x = 167 to 600: four lines at 35, 60, 85 and 110 (three 25-point
	 * bands), then eight lines from 115 to 220 (seven 15-point bands), each with dividers at 167,
	 * 335 and 600.
	 */
	private void drawBoxForLogo() {
		float lgfrmt = leftX + 147, linMvdnY = 0;
		for (int i = 0; i < 4; i++) {
			// Line y is topY + 5 plus 25 per band.
			linMvdnY = i * (heightOfFrame + 10) + topY + 5;
			drawLineFromPoint(lgfrmt, linMvdnY, stEndPoint, linMvdnY);
		}
		linMvdnY = (heightOfFrame + 10) * 3 + topY + 5;
		drawLineFromPoint(lgfrmt, topY + 5, lgfrmt, linMvdnY);
		lgfrmt += 168;
		drawLineFromPoint(lgfrmt, topY + 5, lgfrmt, linMvdnY);
		drawLineFromPoint(stEndPoint, topY + 5, stEndPoint, linMvdnY);
		// The consumption grid starts 5 points below the header grid's last line: 110 + 5 = 115.
		consumptionHeaderY = linMvdnY+5;
		lgfrmt = leftX + 147;
		linMvdnY = consumptionHeaderY;
		// Eight lines give seven bands, one per consumption label.
		for (int i = 0; i < 8; i++){
			drawLineFromPoint(lgfrmt, linMvdnY, stEndPoint, linMvdnY);
			linMvdnY += heightOfFrame;
		}
		linMvdnY = heightOfFrame * 7 + consumptionHeaderY;
		drawLineFromPoint(lgfrmt, consumptionHeaderY, lgfrmt, linMvdnY);
		lgfrmt += 168;
		drawLineFromPoint(lgfrmt, consumptionHeaderY, lgfrmt, linMvdnY);
		drawLineFromPoint(stEndPoint, consumptionHeaderY, stEndPoint,
				linMvdnY);
	}

	/**
	 * Draws the two signature blocks at HeightFromAbove: master on the left at x = 20, company on
	 * the right at x = 370, then the disclaimer below.
	 */
	private void drawSignatureFooter(int HeightFromAbove) {
		int heightAdjustForSign;
		String companyIS = txtCompany;
		// An empty company name prints the word "Company" so the right block is never untitled.
		if (companyIS.length() == 0) {
			companyIS = "Company";
		}
		heightAdjustForSign = HeightFromAbove;
		drawText(companyIS, leftX + 350, heightAdjustForSign, false);
		// The dotted lines sit 22.5 points below the title; the names are drawn 19.5 points below
		// it and 60 points in, so they sit just above the dots.
		drawText("Name      :..............................", leftX + 350,
				heightAdjustForSign + (float) (heightOfFrame * 1.5), false);
		drawText(txtSurveyor, leftX + 350 + 60, heightAdjustForSign
						+ (float) (heightOfFrame * 1.3), false);
		drawText("Signature :..............................", leftX + 350,
				heightAdjustForSign + (heightOfFrame * 3), false);
		drawText("Master / Chief Officer", leftX, heightAdjustForSign, false);
		drawText("Name      :..............................", leftX,
				heightAdjustForSign + (float) (heightOfFrame * 1.5), false);
		drawText(txtMaster, leftX + 60, heightAdjustForSign
						+ (float) (heightOfFrame * 1.3), false);
		drawText("Signature :..............................", leftX,
				heightAdjustForSign + (heightOfFrame * 3), false);
		// The disclaimer is drawn at 9 points, 67.5 points below the title (785.5 on the first
		// page), wrapped by drawLongText, and the size then goes back to 12.
		currentFontSize = 9;
		paint.setTextSize(currentFontSize);
		float dNoteyAxis = (float) (heightAdjustForSign + (heightOfFrame * 4.5));
		drawLongText(txtDisclaimer, leftX, dNoteyAxis);
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
	}

	/**
	 * Returns a copy of the bitmap with corners of radius 20 cut away; the fill colour only serves
	 * as a mask.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvasBmp = new Canvas(output);
		final int color = 0xff347ccf;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 20;
		paint.setAntiAlias(true);
		// The output starts fully transparent, so everything outside the rounded shape stays
		// clear.
		canvasBmp.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvasBmp.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, trimming
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvasBmp.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Draws the grids of both data tables and the summary, and sets the start and end positions
	 * that the header and row drawing use, so it must run before them.
	 */
	private void drawLinesForBunkerReport() {
		float linMvdnY = 0; float linMvdnY1 = 0; float linMvdnY2 = 0;
		// The tables start 54 points below the header area: 220 becomes 274 when topY is 30.
		dataStartY += 54;
		// Thirteen lines from 244 to 424, 15 apart: a heading band, ten row bands and a totals
		// band.
		for (int i = 0; i < numberOfEntriesInBunkerSurvey+3; i++){
			linMvdnY = (i * heightOfFrame) + dataStartY - (heightOfFrame*2);
			drawLineFromPoint((leftX - 5), linMvdnY, stBunkersEndPoint,
							linMvdnY);
		}
		// The second table starts 200 points below the first (274 + 14 × 15 − 10 = 474), leaving
		// room for its title; its lines run from 444 to 624.
		dataStartYSecond = dataStartY + ((numberOfEntriesInBunkerSurvey+4)*heightOfFrame) - 10;
		lowestY = (heightOfFrame * numberOfEntriesInBunkerSurvey) + dataStartY;
		for (int i = 0; i < numberOfEntriesInBunkerSurvey+3; i++){
			linMvdnY1 = (i * heightOfFrame) + dataStartYSecond - (heightOfFrame*2);
			drawLineFromPoint((leftX - 5), linMvdnY1, stBunkersEndPoint, linMvdnY1);
		}
		lowestYSecond = (heightOfFrame * numberOfEntriesInBunkerSurvey) + dataStartYSecond;
		// Column dividers run from the table's top line to its lowest line, one pair per column
		// for the two tables.
		drawLineFromPoint((leftX - 5), dataStartY - (heightOfFrame*2),
				(leftX - 5), lowestY);
		drawLineFromPoint((leftX - 5), dataStartYSecond - (heightOfFrame*2),
				(leftX - 5), lowestYSecond);
		drawLineFromPoint(stTankBnk - 5, dataStartY - (heightOfFrame*2),
				stTankBnk - 5, lowestY);
		drawLineFromPoint(stTankBnk - 5, dataStartYSecond -
				(heightOfFrame*2), stTankBnk - 5, lowestYSecond);
		drawLineFromPoint(stUllageBnk - 5, dataStartY - (heightOfFrame*2),
				stUllageBnk - 5, lowestY);
		drawLineFromPoint(stUllageBnk - 5, dataStartYSecond -
				(heightOfFrame*2), stUllageBnk - 5, lowestYSecond);
		drawLineFromPoint(stTempBnk - 5, dataStartY - (heightOfFrame*2),
				stTempBnk - 5, lowestY);
		drawLineFromPoint(stTempBnk - 5, dataStartYSecond -
				(heightOfFrame*2), stTempBnk - 5, lowestYSecond);
		drawLineFromPoint(stGOVBnk - 5, dataStartY - (heightOfFrame*2),
				stGOVBnk - 5, lowestY);
		drawLineFromPoint(stGOVBnk - 5, dataStartYSecond - (heightOfFrame*2),
				stGOVBnk - 5, lowestYSecond);
		drawLineFromPoint(stDensBnk - 5, dataStartY - (heightOfFrame*2),
				stDensBnk - 5, lowestY);
		drawLineFromPoint(stDensBnk - 5, dataStartYSecond - (heightOfFrame*2),
				stDensBnk - 5, lowestYSecond);
		drawLineFromPoint(stVCFBnk - 5, dataStartY - (heightOfFrame*2),
				stVCFBnk - 5, lowestY);
		drawLineFromPoint(stVCFBnk - 5, dataStartYSecond - (heightOfFrame*2),
				stVCFBnk - 5, lowestYSecond);
		drawLineFromPoint(stGSVBnk - 5, dataStartY - (heightOfFrame*2),
				stGSVBnk - 5, lowestY);
		drawLineFromPoint(stGSVBnk - 5, dataStartYSecond - (heightOfFrame*2),
				stGSVBnk - 5, lowestYSecond);
		drawLineFromPoint(stMTABnk - 5, dataStartY - (heightOfFrame*2),
				stMTABnk - 5, lowestY);
		drawLineFromPoint(stMTABnk - 5, dataStartYSecond - (heightOfFrame*2),
				stMTABnk - 5, lowestYSecond);
		drawLineFromPoint(stBunkersEndPoint, dataStartY - (heightOfFrame*2),
				stBunkersEndPoint, lowestY);
		drawLineFromPoint(stBunkersEndPoint, dataStartYSecond -
				(heightOfFrame*2), stBunkersEndPoint, lowestYSecond);
		// The summary grid starts 20 points below the second table (624 + 30 − 10 = 644) and ends
		// four bands lower at 704.
		dataStartYThird = lowestYSecond + (heightOfFrame*2) - 10;
		lowestYThird = dataStartYThird + (4*heightOfFrame);
		// Five lines give four bands: the unit heading plus arrival, departure and difference
		// rows.
		for (int i = 0; i < 5; i++){
			linMvdnY2 = (i * heightOfFrame) + dataStartYThird;
			drawLineFromPoint(leftX-5, linMvdnY2, stBunkersEndPoint,
							linMvdnY2);
		}
		drawLineFromPoint((leftX - 5), dataStartYThird,
				(leftX - 5), lowestYThird);
		drawLineFromPoint(summaryGSVDx-5, dataStartYThird, summaryGSVDx-5,
				lowestYThird);
		drawLineFromPoint(summaryBblsDx-5, dataStartYThird, summaryBblsDx-5, lowestYThird);
		drawLineFromPoint(summaryMTonsDx-5, dataStartYThird, summaryMTonsDx-5, lowestYThird);
		drawLineFromPoint(summaryLTonsDx-5, dataStartYThird, summaryLTonsDx-5, lowestYThird);
		drawLineFromPoint(stBunkersEndPoint, dataStartYThird, stBunkersEndPoint, lowestYThird);
	}

	/**
	 * Draws the titles, dates and column headings of both tables and of the summary, using the
	 * positions drawLinesForBunkerReport set.
	 */
	private void drawHeaderForBunkerReport(boolean UseAPI, boolean UseDegF) {
		float vertDotStart;
		String ConsBefore;
		// The heading baseline sits inside the first band (274 − 15 − 3 = 256) and the title one
		// row above it at 241.
		vertDotStart = dataStartY - heightOfFrame - 3;
		paint.setTextSize(10);
		drawText("Bunkers on arrival / prior to bunkering: ", stUllageBnk, vertDotStart - heightOfFrame, false);
		drawText(dateTimeB4, stGSVBnk, vertDotStart - heightOfFrame, false);
		drawText("Tank", stTankBnk, vertDotStart, false);
		drawText(distUnit, stUllageBnk-1, vertDotStart, false);
		if (UseDegF)
		{
			drawText("Deg F", stTempBnk, vertDotStart, false);
		}
		else
		{
			drawText("Deg C", stTempBnk, vertDotStart, false);
		}
		drawText(strVolUnit, stGOVBnk, vertDotStart, false);
		drawText(strGSVUnit, stGSVBnk, vertDotStart, false);
		if (UseAPI)
		{
			drawText("API", stDensBnk, vertDotStart, false);
		}
		else
		{
			drawText("Density", stDensBnk, vertDotStart, false);
		}
		drawText("MTons (Air)", stMTABnk, vertDotStart, false);
		drawText("VCF", stVCFBnk, vertDotStart, false);
		vertDotStart = dataStartYSecond - heightOfFrame - 3;
		ConsBefore = "Bunkers prior departure / after bunkering: ";
		drawText(ConsBefore, stUllageBnk, vertDotStart -
				heightOfFrame, false);
		// An empty after-date, or one starting with "-", prints as blank space instead.
		if (dateTimeAfter.equals("")) {
			dateTimeAfter = "  ";
		}
		else {
			if (dateTimeAfter.substring(0,1).equals("-")) {
				dateTimeAfter = "  ";
			}
		}
		drawText( dateTimeAfter,
						stGSVBnk,
						vertDotStart - heightOfFrame, false);
		drawText("Tank", stTankBnk, vertDotStart, false);
		drawText(distUnit, stUllageBnk-1, vertDotStart, false);
		if (UseDegF)
		{
			drawText("Deg F", stTempBnk, vertDotStart, false);
		}
		else
		{
			drawText("Deg C", stTempBnk, vertDotStart, false);
		}
		drawText(strVolUnit, stGOVBnk, vertDotStart, false);
		drawText(strGSVUnit, stGSVBnk, vertDotStart, false);
		if (UseAPI)
		{
			drawText("API", stDensBnk, vertDotStart, false);
		}
		else
		{
			drawText("Density", stDensBnk, vertDotStart, false);
		}
		drawText("MTons (Air)", stMTABnk, vertDotStart, false);
		drawText("VCF", stVCFBnk, vertDotStart, false);
		// Summary heading at 644 + 15 − 4 = 655, title at 640, row labels at 670, 685 and 700,
		// lining up with the values drawPage writes.
		vertDotStart = dataStartYThird + heightOfFrame - 4;
		ConsBefore = "Summary of bunkers consumed / received";
		drawText(ConsBefore, stUllageBnk, vertDotStart-heightOfFrame, false);
		// The first summary column's heading reads 15 °C when metric and 60 °F otherwise; the
		// barrel column is always labelled at 60 °F.
		if (UseMetric)
		{
			drawText("M\u00b3-15\u00b0C", summaryGSVDx, vertDotStart, false);
		}
		else
		{
			drawText("M\u00b3-60\u00b0F", summaryGSVDx, vertDotStart, false);
		}
		drawText("Bbls-60\u00b0F", summaryBblsDx, vertDotStart, false);
		drawText("MTons(Air)", summaryMTonsDx, vertDotStart, false);
		drawText("LTons", summaryLTonsDx, vertDotStart, false);
		vertDotStart += heightOfFrame;
		drawText("Upon arrival", stTankBnk, vertDotStart, false);
		vertDotStart += heightOfFrame;
		drawText("Prior departure", stTankBnk, vertDotStart, false);
		vertDotStart += heightOfFrame;
		drawText("Consumed / rcvd", stTankBnk, vertDotStart, false);
		// The headings were drawn at 10 points; the paint goes back to currentFontSize for the
		// next caller.
		paint.setTextSize(currentFontSize);
	}

	/**
	 * Reads the report data off the UI thread behind a spinner, then draws and saves on the UI
	 * thread, where dialogs and activity starts have to happen.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressBar.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... objects) {
			// Database reads and unit calculations run here on the background thread; nothing is
			// drawn yet.
			PrepareReportData();
			while (!ReportCreationCompleted)
			{}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.dismiss();
			// The image is made below KitKat, or whenever the export format preference is anything
			// other than "Pdf".
			if (APIVersion<44 || !PreferredExportFormat.equals("Pdf")) {
				drawingImage = true;
				CreateImageFile();
			}
			else {
				drawingImage = false;
				CreatePdf();
			}
		}
	}

}
