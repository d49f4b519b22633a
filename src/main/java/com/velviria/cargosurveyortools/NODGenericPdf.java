/*
 * Builds a one-page notice-of-discrepancy report for the record named by the "tableName" extra,
 * either as a PDF or as a JPEG bitmap. onCreate reads preferences and opens the database, then
 * CreateReportTask loads the record off the UI thread and, back on the UI thread, calls either
 * CreatePdf or CreateImageFile. Both set up the shared canvas and paint and call drawPage, whose
 * helpers branch on drawingImage and read layout fields such as topY, leftX and heightOfFrame. The
 * saved file is opened in a viewer, whose return leads to an email prompt, and any other activity
 * result finishes the activity, which closes the database.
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

/**
 * Holds both drawing targets in shared fields: canvas and paint point at either the PDF page or
 * the bitmap, and drawingImage tells the text helpers which width rules to apply.
 */
public class NODGenericPdf extends Activity
{

	/**
	 * TxferRptfile is set only on the PDF path and imageFile only on the JPEG path;
	 * onActivityResult and ConfirmSendByEmail test TxferRptfile for null to tell which one was
	 * written.
	 */
	File TxferRptfile, imageFile;
	OutputStream os;
	PdfDocument document;
	PdfDocument.PageInfo pageInfo;
	PdfDocument.Page page;
	Canvas canvas;
	Paint paint;
	String pathName;
	String pdfFileName;
	String dbName = "Ships.db";
	String PDFFileNameNO2GEN = "";
	/**
	 * Holds the record's fields by position; drawPage reads indices 0 to 11, so the list loaded by
	 * extractReportValues must have at least twelve entries.
	 */
	ArrayList<String> DataNO2 = new ArrayList<String>();
	ArrayList<String> reportValues = new ArrayList<String>();
	/**
	 * drawingImage selects the bitmap or PDF branch in drawText and drawLongText and picks the
	 * email subject; ReportCreationCompleted is set once the data load returns.
	 */
	boolean drawingImage = false, ReportCreationCompleted = false;
	String strShip, strPort, strDate, strCargo, introTextNODGEN, tnkConditionNODGEN, observationsNODGEN, NODGENDisclaimer1, NODGENDisclaimer2,
			noticeToShip, noticeToTerminal, titleNODGEN;
	private String txtCompany, txtSurveyor, txtMaster, txtDisclaimer;
	private int currentFontSize = 12;
	float dataStartY;
	float heightOfFrame;
	/**
	 * Running Y cursor below the header, written by drawBoxForLogo and advanced by drawPage; being
	 * static it is shared by all instances, but each draw recomputes it before use.
	 */
	static float stEndYNOD1;
	/**
	 * Layout values in canvas units: stEndPoint is the right edge of the header grid, leftX the
	 * left margin and topY the top of the logo and grid.
	 */
	float stEndPoint = 600.0f, leftX = 20.0f, topY = 30.0f;
	/**
	 * Both outputs reassign these before drawing, with a width of 712; drawText wraps at
	 * reportWidth minus 2.
	 */
	int reportHeight = 612, reportWidth = 792;
	ArrayList<String> listMailAddressTO = new ArrayList<String>();
	ArrayList<String> listMailAddressCC = new ArrayList<String>();
	String PreferredExportFormat;
	ProgressDialog progressBar;
	/**
	 * Request codes for onActivityResult: returning from a viewer leads to the email prompt, while
	 * any other code finishes the activity.
	 */
	int PdfRequestCode = 1, EmailRequestCode = 2;
	
	Bitmap newBitmap = null;
	SQLiteDatabase database;
	/**
	 * Set to 44 only when PdfDocument can be used; onPostExecute falls back to JPEG for any lower
	 * value.
	 */
	int APIVersion = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The name serves both as the database lookup key and as part of the output file name.
			PDFFileNameNO2GEN = extras.getString("tableName");
		}
		setTitle("Preparing report");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");
		// Ten empty placeholders until the loader replaces the whole list in the background task.
		DataNO2.clear();
		for (int i=0; i<10; i++)
			DataNO2.add("");
		String mail1 = prefs.getString("mail1", "");
		String mail2 = prefs.getString("mail2", "");
		String mail3 = prefs.getString("mail3", "");
		String mail4 = prefs.getString("mail4", "");
		// The first two mail preferences become TO addresses and the last two CC; empty entries
		// are kept, so each list has two entries.
		listMailAddressTO.add(mail1);
		listMailAddressTO.add(mail2);
		listMailAddressCC.add(mail3);
		listMailAddressCC.add(mail4);
		txtDisclaimer = prefs.getString("disclaimer","");
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage("Creating report...");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Pdf export is available from KitKat on
			APIVersion = 44;
		}
		// Opened here and closed in finish; the background load reads through this handle.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null );
		// Started last so the progress dialog, database and preferences are ready before the task
		// runs.
		new CreateReportTask().execute();
	}

	/**
	 * Runs the load between a spinner shown in onPreExecute and the drawing chosen in
	 * onPostExecute.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressBar.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Loads the record on the worker thread; drawing waits for onPostExecute, which runs
			// on the UI thread where dialogs and viewers can be started.
			PrepareReportData();
			while (!ReportCreationCompleted) {
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			progressBar.dismiss();
			// JPEG is used when PdfDocument is unavailable or when the preference is anything
			// other than exactly "Pdf".
			if (APIVersion < 44 || !PreferredExportFormat.equals("Pdf")) {
				drawingImage = true;
				CreateImageFile();
			}
			else {
				drawingImage = false;
				CreatePdf();
			}
		}
	}

	@Override
	public void finish() {
		// Closes the database opened in onCreate before the activity ends; onBackPressed and the
		// error path in CreateImageFile also come through here.
		database.close();
		super.finish();
	}

	private void PrepareReportData() {
		reportValues = extractReportValues();
		ReportCreationCompleted = true;
	}

	private void CreateImageFile() {
		// The bitmap uses the same 712 by 860 size as the PDF page, so the coordinates in drawPage
		// fit both outputs.
		reportHeight = 860;
		reportWidth = 712;
		// topY is restored after drawing on both success and failure, so a later draw starts from
		// the same origin.
		float oldTopY = topY;
		pdfFileName = "NODGeneric-" + PDFFileNameNO2GEN + ".jpg";
		try {
			newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);
			// A new ARGB bitmap is transparent; filling it white gives the JPEG a white page,
			// since JPEG stores no alpha.
			newBitmap.eraseColor(Color.WHITE);
			canvas = new Canvas(newBitmap);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(12);
			paint.setTextAlign(Paint.Align.LEFT);
			drawPage();
			// SaveImage may hand the write to the overwrite dialog, so the save can complete after
			// this method returns.
			SaveImage();
			if (topY > oldTopY)
				topY = oldTopY;

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
			finish();
			if (topY > oldTopY)
				topY = oldTopY;
		}
	}

	private void SaveImage() {
		File file;
		// Images go to a saved_images folder in external storage, while PDFs go to the storage
		// root.
		String path = Environment.getExternalStorageDirectory().toString();
		file = new File(path + "/saved_images");
		file.mkdirs();     // to ensure our desired path exists on our sd card
		imageFile = new File(file, pdfFileName);
		// An existing file is not replaced here; ConfirmOverwriteImage asks first and then repeats
		// the write and view steps.
		if (imageFile.exists()) {
			ConfirmOverwriteImage();
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(imageFile);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				Toast.makeText(this, "Jpg saved in " + file + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
				if (imageFile.exists()) {
					Intent intent;
					Uri uri;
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
						// Uses the viewer request code so that returning from the viewer brings up
						// the email prompt.
						startActivityForResult(intent, PdfRequestCode);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
			}

		}
	}


	private void CreatePdf()
	{
		pdfFileName = "NODGeneric-" + PDFFileNameNO2GEN + ".pdf";
		// US Letter, colour, no margins; the page itself is built from pageInfo below at 712 by
		// 860 points.
		PrintAttributes printAttrs = new PrintAttributes.Builder()
			.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
			.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
			.setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
			.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		document = new PrintedPdfDocument(this, printAttrs);
		// Page sizes are in points of 1/72 inch, so 712 by 860 is about 9.9 by 11.9 inches.
		pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
		page = document.startPage(pageInfo);
		canvas = page.getCanvas();
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(12);
		// reportWidth sets the wrap limit in drawText: 712 minus 2 gives 710.
		reportHeight = 0;
		reportWidth = pageInfo.getPageWidth();
		drawPage();
		// The page must be finished before writeTo; the document stays open so the overwrite
		// dialog can still write it.
		document.finishPage(page);
		// write the document content
		try {
			pathName = Environment.getExternalStorageDirectory().getPath();
			TxferRptfile = new File(pathName,pdfFileName);
			if (TxferRptfile.exists()) {
				// The document is then written or closed by the dialog's buttons.
				ConfirmOverwriteDialog();
			}
			else {
				os = new FileOutputStream(TxferRptfile);
				try {
					document.writeTo(os);
				} finally {
					// Closed even when writeTo fails; the outer catch then shows the error
					// message.
					document.close();
					os.close();
				}
				Toast.makeText(this, "Pdf saved in " + pathName +"/" + pdfFileName,
					Toast.LENGTH_LONG).show();
				if(TxferRptfile.exists())
				{
					Intent intent;
					Uri uri;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						uri = Uri.fromFile(TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else {
						uri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					try {

						startActivityForResult(intent, PdfRequestCode);
					}
					catch(ActivityNotFoundException e)
					{
						Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure here, including opening the stream, only shows a toast and leaves the
			// activity open.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private ArrayList<String> extractReportValues() {
		// Replaces DataNO2 with the loaded list; drawPage reads from DataNO2, not from
		// reportValues.
		DataNO2 = ShipDataInterface.returnNO2Data(this, database, PDFFileNameNO2GEN);
		return DataNO2;
	}

	private void ConfirmSendByEmail()
	{
		FrameLayout fl = new FrameLayout(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle("Do you want to send report by email?")
			.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							// On the JPEG path TxferRptfile is never set, so the image file is
							// sent instead.
							if (TxferRptfile == null)
								TxferRptfile = imageFile;
							if (TxferRptfile.exists()) {
								// Each list holds the two addresses read in onCreate, so both
								// arrays have two entries, empty ones included.
								String[] mailTO = listMailAddressTO.toArray(new String[2]);
								String[] mailCC = listMailAddressCC.toArray(new String[2]);
								Uri uri = Uri.fromFile(TxferRptfile);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
									uri = FileProvider.getUriForFile(NODGenericPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
								Intent intent = new Intent(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("mailto:"));
								intent.putExtra(Intent.EXTRA_EMAIL, mailTO);
								intent.putExtra(Intent.EXTRA_CC, mailCC);
								if (!drawingImage) {
									intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Generic Report (Pdf)");
									intent.putExtra(Intent.EXTRA_TEXT, "NOD Generic Report");
								} else {
									intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Generic Report (Jpg)");
									intent.putExtra(Intent.EXTRA_TEXT, "NOD Generic Report");
								}
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									// On N and later the read grant covers URIs in ClipData, so
									// the stream URI is also placed there for the mail app to open
									// it.
									intent.setClipData(ClipData.newRawUri("", uri));
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								try {
									// If no mail app resolves, nothing starts and no message is
									// shown.
									if (intent.resolveActivity(getPackageManager()) != null) {
										startActivityForResult(intent, EmailRequestCode);
									}
								} catch (ActivityNotFoundException e) {
									Toast.makeText(NODGenericPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (Exception e)
						{
							Toast.makeText(NODGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
						// Leaves the activity whether or not mail was started; onBackPressed ends
						// in finish, which closes the database.
						onBackPressed();
					}
				}
			)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					// Consumes every key, Back included, so the dialog closes only through its
					// buttons.
					return true;
				}
			})
			.setNegativeButton("NO",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							dialog.dismiss();
							onBackPressed();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	private void ConfirmOverwriteDialog()
	{
		FrameLayout fl = new FrameLayout(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle("Entry exists, overwrite?")
			.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							// Writes the page finished in CreatePdf; the document is closed right
							// after, so it can be written only once.
							os = new FileOutputStream(TxferRptfile);
							try {
								document.writeTo(os);
							} finally {
								document.close();
								os.close();
							}
							Toast.makeText(NODGenericPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
							if (TxferRptfile.exists()) {
								Intent intent;
								Uri uri;
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									uri = Uri.fromFile(TxferRptfile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								} else {
									uri = FileProvider.getUriForFile(NODGenericPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "application/pdf");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								try {
									startActivityForResult(intent, PdfRequestCode);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(NODGenericPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (IOException e)
						{
							Toast.makeText(NODGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				}
			)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					return true;
				}
			})
			.setNegativeButton("NO",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							dialog.dismiss();
							// Declining still closes the open PDF document before leaving.
							document.close();
							onBackPressed();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}


	private void ConfirmOverwriteImage()
	{
		FrameLayout fl = new FrameLayout(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle("Entry exists, overwrite?")
			.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							// Deletes the old file first, then rewrites the bitmap that
							// CreateImageFile kept in newBitmap.
							imageFile.delete();
							FileOutputStream fos = new FileOutputStream(imageFile);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
							Toast.makeText(NODGenericPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();
							if (imageFile.exists()) {
								Intent intent;
								Uri uri;
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									uri = Uri.fromFile(imageFile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "image/jpeg");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								} else {
									uri = FileProvider.getUriForFile(NODGenericPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "image/jpeg");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								try {
									startActivityForResult(intent, PdfRequestCode);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(NODGenericPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (IOException e)
						{
							Toast.makeText(NODGenericPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				}
			)
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					return true;
				}
			})
			.setNegativeButton("NO",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							dialog.dismiss();
							onBackPressed();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// TxferRptfile is checked first, so the PDF is offered on the PDF path, and the image path
		// relies on TxferRptfile being null.
		if (requestCode == PdfRequestCode) {
			if (TxferRptfile != null) {
				if (TxferRptfile.exists())
					ConfirmSendByEmail();
			} else {
				if (imageFile != null) {
					if (imageFile.exists())
						ConfirmSendByEmail();
				}
			}
		}
		else
			finish();
	}

	/**
	 * Lays out the page top to bottom with a running Y value. With topY 30 and heightOfFrame 15,
	 * the header grid ends at 110, so stEndYNOD1 becomes 185, the title is drawn at 215, the intro
	 * at 290 and the tank condition from 320. Each body block then moves down by one blank line
	 * plus the number of lines drawLongText reports, and the footer is fixed at 730. Returns 0 in
	 * every case.
	 */
	private int drawPage()
	{
		int oldFontSize = currentFontSize;
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
		float dataStartX;
		float singlespacing;
		heightOfFrame = 15.0f;
		dataStartY = topY + 190 + heightOfFrame;
		// Indices 0 to 11 are read without checks, so a shorter list throws
		// IndexOutOfBoundsException.
		strShip = DataNO2.get(0);
		strPort = DataNO2.get(1);
		strDate = DataNO2.get(2);
		strCargo = DataNO2.get(3);
		introTextNODGEN = DataNO2.get(4);
		tnkConditionNODGEN = DataNO2.get(5);
		observationsNODGEN = DataNO2.get(6);
		NODGENDisclaimer1 = DataNO2.get(7);
		NODGENDisclaimer2 = DataNO2.get(8);
		noticeToShip = DataNO2.get(9);
		noticeToTerminal = DataNO2.get(10);
		titleNODGEN = DataNO2.get(11);
		float endYLetterTop;
		float lineStartY;
		drawLogoForNOD1();
		// Two lines below the header grid; drawLogoForNOD1 must run first so that drawBoxForLogo
		// has set the base value.
		stEndYNOD1 += 2 * heightOfFrame;
		drawTitleForNOD1(stEndYNOD1);
		dataStartY = stEndYNOD1 + 3 * heightOfFrame;
		stEndYNOD1 += 4 * heightOfFrame;
		// Equals stEndYNOD1 plus one line: 275 plus 15 gives 290 in the example above.
		endYLetterTop = stEndYNOD1 - heightOfFrame + 2 * heightOfFrame;
		dataStartX = leftX + 5.0f;
		singlespacing = heightOfFrame;
		// Print tank condition
		lineStartY = endYLetterTop + 2 * singlespacing;
		// drawLongText returns how many lines it used, so a three-line block moves the cursor down
		// four lines, or 60 units.
		endYLetterTop = lineStartY + (1 + drawLongText(tnkConditionNODGEN, dataStartX, lineStartY)) * singlespacing;
		// Print vessel's observations
		lineStartY = endYLetterTop;
		endYLetterTop = lineStartY + (1 + drawLongText(observationsNODGEN, dataStartX, lineStartY)) * singlespacing;
		// Print disclaimers
		lineStartY = endYLetterTop;
		endYLetterTop = lineStartY + (1 + drawLongText(NODGENDisclaimer1, dataStartX, lineStartY)) * singlespacing;
		lineStartY = endYLetterTop;
		endYLetterTop = lineStartY + (1 + drawLongText(NODGENDisclaimer2, dataStartX, lineStartY)) * singlespacing;
		// Print Closing Footer
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
		drawText("Kindly acknowledge receipt of this letter.", dataStartX, endYLetterTop, false);
		// The footer is drawn at size 8; drawSignatureFooter sets the paint back to 12 before
		// returning.
		currentFontSize = 8;
		paint.setTextSize(currentFontSize);
		drawSignatureFooter(730);
		// Restores only the recorded size; the paint itself was left at 12 by the footer.
		currentFontSize = oldFontSize;
		return 0;
	}

	/**
	 * Draws the title, then two check boxes on a row three lines lower, ticking each with an X
	 * when its flag is exactly "Yes". With startY 215 the boxes span 250 to 265 and the row
	 * baseline is 260, so each X drawn 5 units inside its box sits within it. The intro text goes
	 * two lines further down, at 290.
	 */
	private void drawTitleForNOD1(float startY)
	{
		float lineSpacing;
		float endY;
		currentFontSize = 10;
		lineSpacing = heightOfFrame;
		endY = startY;
		drawLongText("Notice of discrepancy: " + titleNODGEN, leftX, endY);
		endY += 3 * lineSpacing;
		drawSelectionBox(leftX + 150.0f, endY - lineSpacing + 5, 15);
		drawSelectionBox(leftX + 250.0f, endY - lineSpacing + 5, 15);
		drawText("This notice is served to:", leftX, endY, false);
		if (noticeToShip.equals("Yes"))
			drawText("X", leftX + 155.0f, endY, false);
		if (noticeToTerminal.equals("Yes"))
			drawText("X", leftX + 255.0f, endY, false);
		drawText("Vessel", leftX + 170.0f, endY, false);
		drawText("Terminal", leftX + 270.0f, endY, false);
		endY += 2 * lineSpacing;
		if (introTextNODGEN.length() == 0)
			introTextNODGEN = " ";
		drawText(introTextNODGEN, leftX, endY, false);
	}

	/**
	 * Four lines form a square whose top-left corner is at startX, startY.
	 */
	private void drawSelectionBox(float startX, float startY, float side)
	{
		drawLineFromPoint(startX, startY, startX + side, startY);
		drawLineFromPoint(startX, startY + side, startX + side, startY + side);
		drawLineFromPoint(startX, startY, startX, startY + side);
		drawLineFromPoint(startX + side, startY, startX + side, startY + side);
	}

	/**
	 * Wraps text word by word and returns the number of lines used, starting at 1. The limit is
	 * 612 for the PDF and 605 for the bitmap; a word moves down a line before drawing if it would
	 * cross the limit, and the cursor also wraps after a word that ends past it. Wrapped lines
	 * restart at leftX, not at startX. Example: at startX 25, about 800 units of words wrap once
	 * near 609 on the PDF and return 2.
	 */
	private float drawLongText(String str, float startX, float startY)
	{
		int width = 612;
		float lineNumber = 1;
		if (!drawingImage) {
			// Draw on the pdf page
			if (paint.measureText(str) + startX > width - 2) {
				try {
					// A single word wider than the limit is still drawn whole on its own line.
					String pieces[] = str.split(" ");
					for (String piece : pieces) {
						if (paint.measureText(piece) + startX > width - 3) {
							startX = leftX;
							startY = startY + heightOfFrame;
							lineNumber++;
						}
						piece = piece.concat(" ");
						drawText(piece, startX, startY, false);
						startX = startX + paint.measureText(piece);
						if (startX > width - 3) {
							startX = leftX;
							startY = startY + heightOfFrame;
							lineNumber++;
						}
					}
				} catch (Exception e) {
				}
			}
			else
				drawText(str, startX, startY, false);
		} else {
			// Draw on the bitmap image
			width = 605;
			// The bitmap branch decides whether to wrap from the drawn glyph bounds but measures
			// each word by its advance width.
			Rect bounds = new Rect();
			paint.getTextBounds(str, 0, str.length(), bounds);
			if (bounds.width() + startX > width) {
				String pieces[] = str.split(" ");
				for (String piece : pieces) {
					if (paint.measureText(piece) + startX > width) {
						startX = leftX;
						startY = startY + heightOfFrame;
						lineNumber++;
					}
					piece = piece.concat(" ");
					canvas.drawText(piece, startX, startY, paint);
					startX = startX + paint.measureText(piece);
					if (startX > width) {
						startX = leftX;
						startY = startY + heightOfFrame;
						lineNumber++;
					}
				}
			} else
				canvas.drawText(str, startX, startY, paint);
		}
		return lineNumber;
	}

	/**
	 * Draws one line, or, when left-aligned text would pass reportWidth minus 2 and has more than
	 * four words, moves the last four words one line lower. Example: "a b c d e f" becomes "a b "
	 * at startY and "c d e f " at startY plus heightOfFrame. Right-aligned text is never split,
	 * and alignment is reset to LEFT afterwards.
	 */
	private void drawText(String str, float startX, float startY, boolean rightAlign)
	{
		String line1 = "", line2 = "";
		if (!drawingImage) {
			// Draw on the pdf page
			if (rightAlign)
				paint.setTextAlign(Paint.Align.RIGHT);
			if (paint.measureText(str)+startX > (reportWidth - 2) && !rightAlign) {
				try {
					String pieces[] = str.split(" ");
					if (pieces.length > 4) {
						for (int i=0; i < pieces.length-4; i++)
								line1 = line1 + pieces[i] + " ";
						for (int i=pieces.length-4; i < pieces.length; i++)
								line2	= line2 + pieces[i] + " ";
						canvas.drawText(line1, startX, startY, paint);
						canvas.drawText(line2, startX, startY+heightOfFrame, paint);
					}
					else
						canvas.drawText(str, startX, startY, paint);

				}
				catch (Exception e) {
					// Fall back to a truncated single line
					float textWidth = paint.measureText(str);
					// Keeps a number of characters in proportion to 62 units of width: 100
					// characters measuring 200 units keep 31. Text of 62 units or less draws
					// nothing here.
					if (textWidth > 62) {
						String shortened = str.substring(0, (int) (str.length() * 62 / textWidth));
						canvas.drawText(shortened, startX, startY, paint);
					}
				}
			}
			else
				canvas.drawText(str, startX, startY, paint);
			if (rightAlign)
				paint.setTextAlign(Paint.Align.LEFT);
		} else {
			// Draw on the bitmap image
			Rect bounds = new Rect();
			paint.getTextBounds(str, 0, str.length(), bounds);
			if (rightAlign)
				paint.setTextAlign(Paint.Align.RIGHT);
			if (bounds.width()+startX > (reportWidth - 2) && !rightAlign) {
				String pieces[] = str.split(" ");
				if (pieces.length > 4) {
					for (int i=0; i < pieces.length-4; i++)
						line1	= line1 + pieces[i] + " ";
					for (int i=pieces.length-4; i < pieces.length; i++)
						line2	= line2 + pieces[i] + " ";
					canvas.drawText(line1, startX, startY, paint);
					canvas.drawText(line2, startX, startY+heightOfFrame, paint);
				}
				else
					canvas.drawText(str, startX, startY, paint);
			}
			else
				canvas.drawText(str, startX, startY, paint);
			if (rightAlign)
				paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	private void drawLineFromPoint(float startX, float startY, float endX, float endY)
	{
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	/**
	 * Reads the logo and name preferences on each call; drawSignatureFooter reuses txtCompany,
	 * txtSurveyor and txtMaster, so this must run before the footer.
	 */
	private void drawLogoForNOD1()
	{
		String logoFilePath;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		logoFilePath = prefs.getString("logoview","");
		txtCompany = prefs.getString("companyhdr","");
		txtSurveyor = prefs.getString("surveyorname","");
		txtMaster = prefs.getString("mastername","");
		int dataStartX;
		// dataStartX is 150 and leftX is added again when drawing, so the first text column starts
		// at 170 and the second at 340, inside grid columns that begin at 167 and 335.
		dataStartX = (int) (leftX + 130);
		if (!logoFilePath.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(logoFilePath, options);
			if (bitmap != null) {
				// The logo is forced to 144 by 144 at leftX, topY, covering 20 to 164 across, just
				// left of the grid line at 167.
				bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
				bitmap = getRoundedCornerBitmap(bitmap);
				Rect logoFrame = new Rect((int) leftX, (int) topY, (int) (leftX + bitmap.getWidth()), (int) (topY + bitmap.getHeight()));
				canvas.drawBitmap(bitmap, null, logoFrame, null);
			}
		}
		String strComtxt = txtCompany;
		String strSurveyorTxt = "Surveyor: " + txtSurveyor;
		String strPortTxt = "Port: " + strPort;
		String strDateTxt = "Date: " + strDate;
		String strCargoTxt = "Cargo: " + strCargo;
		String strDiscripancyTxt = "Notice of Apparent Discrepancy: " + strShip + " ";
		// Text rows fall at 55, 80 and 105, each 20 units below a grid rule at 35, 60 and 85.
		int ystart = (int) (topY + 25);
		drawText(strComtxt, leftX + dataStartX, ystart, false);
		drawText(strDiscripancyTxt, leftX + dataStartX + 170, ystart, false);
		ystart += heightOfFrame + 10;
		drawText(strSurveyorTxt, leftX + dataStartX, ystart, false);
		drawText(strCargoTxt, leftX + dataStartX + 170, ystart, false);
		ystart += heightOfFrame + 10;
		drawText(strDateTxt, leftX + dataStartX, ystart, false);
		drawText(strPortTxt, leftX + dataStartX + 170, ystart, false);
		drawBoxForLogo();
	}

	/**
	 * Draws four horizontal rules at topY plus 5 and every 25 units below it, from x 167 to
	 * stEndPoint, plus three verticals forming two columns, then sets stEndYNOD1 five lines below
	 * the last rule: 110 plus 75 gives 185.
	 */
	private void drawBoxForLogo()
	{
		float startX, stY;
		startX = leftX + 147;
		for (int i = 0; i < 4; i++) {
			stY = i * (heightOfFrame + 10) + topY + 5;
			drawLineFromPoint(startX, stY, stEndPoint, stY);
		}
		float endY = 3 * (heightOfFrame + 10) + topY + 5;
		drawLineFromPoint(startX, topY + 5, startX, endY);
		drawLineFromPoint(startX + 168, topY + 5, startX + 168, endY);
		drawLineFromPoint(stEndPoint, topY + 5, stEndPoint, endY);
		stEndYNOD1 = endY + 5 * heightOfFrame;
	}

	/**
	 * Places the company and master signature blocks side by side at x 370 and 20 from dataStartY,
	 * with each name 19.5 units down, just above its dotted line at 22.5, and the disclaimer 67.5
	 * units lower; from 730 the disclaimer starts at 797.5, inside the 860-high page.
	 */
	private void drawSignatureFooter(int dataStartY)
	{
		String txtCompanyLeft;
		int dataStartX;
		dataStartX = 350;
		if (txtCompany.length() == 0)
			txtCompanyLeft = "Company";
		else
			txtCompanyLeft = txtCompany;
		drawText(txtCompanyLeft, leftX + dataStartX, dataStartY, false);
		drawText("Name      :..............................", leftX + dataStartX, (float) (1.5*heightOfFrame) + dataStartY, false);
		drawText(txtSurveyor, leftX + dataStartX + 60, (float) (1.3*heightOfFrame) + dataStartY, false);
		drawText("Signature :..............................", leftX + dataStartX, 3*heightOfFrame + dataStartY, false);
		drawText("Master / Chief Officer", leftX, dataStartY, false);
		drawText("Name      :..............................", leftX, (float) (1.5*heightOfFrame) + dataStartY, false);
		drawText(txtMaster, leftX + 60, (float) (1.3*heightOfFrame) + dataStartY, false);
		drawText("Signature :..............................", leftX, 3*heightOfFrame + dataStartY, false);
		drawLongText(txtDisclaimer, leftX, dataStartY + (float) (4.5*heightOfFrame));
		currentFontSize = 12;
		paint.setTextSize(12);
	}

	/**
	 * Masks the logo to rounded corners of radius 20: the rounded rectangle is drawn opaque, then
	 * SRC_IN keeps bitmap pixels only where the mask was drawn, leaving the corners transparent.
	 * Only the mask's alpha affects the result, not its colour.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
			bitmap.getHeight(), Bitmap.Config.ARGB_8888);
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
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
