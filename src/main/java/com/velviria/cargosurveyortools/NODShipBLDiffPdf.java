/*
 * Builds a one-page notice of apparent discrepancy for one ship record, renders it as a PDF or a
 * JPEG, saves it, opens it in a viewer and then offers to email it. onCreate reads the record key
 * and preferences, opens the database and starts CreateReportTask, which loads the twenty-slot
 * list DataNOD1 and then chooses CreatePdf or CreateImageFile. Both set the shared canvas and
 * paint before calling drawPage, which reads DataNOD1 by fixed index, computes differences and
 * percentages, and draws everything through drawText, drawLongText and drawLineFromPoint. Vertical
 * layout is chained through the static stEndYNOD1, which drawBoxForLogo sets and drawPage then
 * advances, so the logo box must be drawn first. When the viewer returns, onActivityResult opens
 * the email prompt; existing files go through an overwrite prompt first.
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * No content view is set, so the user sees only the title, the spinner, toasts and dialogs while
 * the report is built.
 */
public class NODShipBLDiffPdf extends Activity {

	/**
	 * Opened in onCreate before the report task starts, passed to ShipDataInterface for the data
	 * lookup, and closed in finish.
	 */
	SQLiteDatabase database;
	String dbName = "Ships.db";
	/**
	 * Taken from the "tableName" extra when extras exist. It keys the data lookup and forms part
	 * of both output file names.
	 */
	String PDFFileNameNODShipBLDiffPdf = "";

	/**
	 * "Yes"/"No" flags from DataNOD1 indexes 0 and 1. They decide whether the Ship/BL section and
	 * the in-transit section get figures and a title phrase.
	 */
	String strArrBLDiffNO1;
	String strIntransitDiffNO1;

	/**
	 * Index 13 of DataNOD1. "Yes" gives the kilolitre column a 15°C heading, "No" gives it 60°F,
	 * and any other value leaves that heading blank.
	 */
	String unitsForNOD;
	String strShip;
	String strPort;
	String strDateRO;
	String strCargo;

	/**
	 * Left margin and top offset that every header position is measured from. With leftX 20 and
	 * topY 30, the logo's top-left corner lands at (20, 30).
	 */
	float leftX = 20;
	float topY = 30;

	/**
	 * Both are overwritten before drawing. The image path sets 860 high and 712 wide; the PDF path
	 * sets height 0 and width from the page (712). drawText wraps left-aligned text that would
	 * pass reportWidth - 2.
	 */
	int reportHeight = 612;
	int reportWidth = 792;

	/**
	 * Static, so its value is shared by every instance and survives the activity. drawBoxForLogo
	 * sets it to the bottom of the header box plus five rows, and drawPage then moves it down to
	 * the table.
	 */
	static float stEndYNOD1;
	/**
	 * Right edge of the figure table: leftX plus the four column widths, 20 + 100 + 70 + 70 + 70 =
	 * 330.
	 */
	static float stEndPointNOD0;

	/**
	 * X coordinate where the header box's horizontal lines end and where its right vertical line
	 * is drawn.
	 */
	float stEndPoint = 600;

	/**
	 * Column widths of the figure table: a 100-wide label column, then kilolitres, barrels and
	 * metric tons at 70 each.
	 */
	static float stQDNOD0 = (float) 100.0;
	static float stKlNOD0 = (float) 70.0;
	static float stBblNOD0 = (float) 70.0;
	static float stMTNOD0 = (float) 70.0;
	/**
	 * Font size drawPage and its helpers set on paint; drawPage saves it on entry and restores it
	 * before returning.
	 */
	private int currentFontSize = 12;
	float dataStartY;
	/**
	 * Filled with twenty empty strings so drawPage's indexed reads cannot go out of range before
	 * the data is loaded. The load then replaces the list. From drawPage's use: 0–1 are section
	 * flags, 2 is the intro text, 3 the disclaimer, 4–12 the figures, 13 the units, 14–17 ship,
	 * port, date and cargo, and 18–19 the vessel and terminal ticks.
	 */
	ArrayList<String> DataNOD1 = new ArrayList<>();


	String noticeToShip;
	String noticeToTerminal;
	String introTextNOD = "";
	String disclaimerTextNOD = "";

	/**
	 * Row height (set to 15 in drawPage). Every vertical step in the layout is a multiple of it.
	 */
	float heightOfFrame;
	/**
	 * Bottom of the most recent table grid, set by drawLinesForNOD1.
	 */
	float lowestY;
	ArrayList<String> reportValues = new ArrayList<>();

	/**
	 * Used only on the PDF path. If the target file already exists, the document stays open until
	 * ConfirmOverwriteDialog either writes it or closes it.
	 */
	PdfDocument document;
	PdfDocument.PageInfo pageInfo;
	PdfDocument.Page page;
	OutputStream os;
	String pathName; 
	String pdfFileName;
	/**
	 * The saved PDF. It stays null on the image path, and ConfirmSendByEmail and onActivityResult
	 * rely on that to fall back to imageFile.
	 */
	File TxferRptfile;
	ProgressDialog progressBar;
	Paint paint;
	File imageFile;
	/**
	 * Picks the bitmap branch in drawText and drawLongText and the "(Jpg)" email subject. It is
	 * set in onPostExecute before any drawing happens.
	 */
	boolean drawingImage = false;
	/**
	 * Set by PrepareReportData and polled by doInBackground. Both run on the same background
	 * thread, so by the time the loop starts the flag is already true.
	 */
	boolean ReportCreationCompleted = false;
	private String txtCompany;
	private String txtSurveyor;
	private String txtMaster;
	private String txtDisclaimer;
	Canvas canvas;
    String PreferredExportFormat;
    /**
     * Two TO and two CC addresses from preferences mail1 to mail4. Each defaults to an empty
     * string when unset.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<>();
    ArrayList<String> listMailAddressCC = new ArrayList<>();
    /**
     * onActivityResult treats PdfRequestCode (used for both the PDF and the JPEG viewer) as the
     * cue to offer email. Any other code, including EmailRequestCode, finishes the activity.
     */
    int PdfRequestCode = 1;
    int EmailRequestCode = 2;
    Bitmap newBitmap = null;
	/**
	 * Becomes 44 only on KitKat or later, because the PdfDocument classes CreatePdf uses need API
	 * 19. Otherwise it stays 0 and the JPEG path is forced.
	 */
	int APIVersion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();

		if (b != null) {
			PDFFileNameNODShipBLDiffPdf = b.getString("tableName");
		}

		setTitle("Preparing report");

		SharedPreferences prs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Read again in drawPage. Only "Pdf" combined with API 19+ produces a PDF; any other value
        // produces a JPEG.
        PreferredExportFormat = prs.getString("ExportFormat", "Pdf");

		DataNOD1.clear();
		for (int i = 0; i < 20; i++) {
			DataNOD1.add("");
		}

        String mail_TO_Address1 = prs.getString("mail1", "");
        String mail_TO_Address2 = prs.getString("mail2", "");
        String mail_CC_Address1 = prs.getString("mail3", "");
        String mail_CC_Address2 = prs.getString("mail4", "");

        // Each list always holds exactly two entries, possibly empty, which ConfirmSendByEmail
        // turns into two-element arrays.
        listMailAddressTO.add(mail_TO_Address1);
        listMailAddressTO.add(mail_TO_Address2);
        listMailAddressCC.add(mail_CC_Address1);
        listMailAddressCC.add(mail_CC_Address2);

		txtDisclaimer = prs.getString("disclaimer", "");

		// Locking portrait stops a rotation from recreating the activity and restarting the report
		// task.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		progressBar = new ProgressDialog(NODShipBLDiffPdf.this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setMessage("Creating report...");

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			APIVersion = 44;

		// Must be open before the task starts, because extractReportValues reads through it on the
		// background thread.
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);

		new CreateReportTask().execute();
	}

	@Override
	public void finish() {
		// Runs on every exit that goes through finish, including a failed JPEG and a return from
		// the mail app.
		database.close();
		super.finish();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, showing the spinner and then drawing
	 * and saving. Only the data load runs in the background.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressBar.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			PrepareReportData();

			while (!ReportCreationCompleted) {
				//wait for report data to finish
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.dismiss();

			// A PDF needs both API 19+ and the "Pdf" preference. drawingImage must be set before
			// drawing because drawText and drawLongText branch on it.
			if ((APIVersion >= 44) && (PreferredExportFormat.equals("Pdf"))) {
				drawingImage = false;
			    CreatePdf();
			}
			else {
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
	 * Draws onto a white 712 by 860 ARGB bitmap with anti-aliased black size-12 text, then hands
	 * it to SaveImage. Any exception shows a toast and finishes the activity.
	 */
	private void CreateImageFile() {

        reportHeight = 860;
        reportWidth = 712;

		float oldTopY = topY;

		// Example: tableName "Vessel1" gives "NODShipBLDiff -Vessel1.jpg". SaveImage and
		// ConfirmOverwriteImage both use this name.
		pdfFileName = "NODShipBLDiff -" + PDFFileNameNODShipBLDiffPdf + ".jpg";

		try {
			newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, Bitmap.Config.ARGB_8888);
			newBitmap.eraseColor(Color.WHITE);

			canvas = new Canvas(newBitmap);

		    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(12);
			paint.setTextAlign(Paint.Align.LEFT);

	        drawPage();

			SaveImage();

			// topY is put back to its saved value on both the success and failure paths.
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

	/**
	 * Writes into a "saved_images" folder under external storage root, creating it if needed. An
	 * existing file is handed to ConfirmOverwriteImage; otherwise the JPEG is written at quality
	 * 100 and opened in a viewer.
	 */
	private void SaveImage() {
		String filepath = Environment.getExternalStorageDirectory().toString();			
		File directory = new File(filepath + "/saved_images");			    

		directory.mkdirs();
		imageFile = new File(directory, pdfFileName);
		
		if (imageFile.exists()) {
			ConfirmOverwriteImage();
		}
		else {			
			try {
				FileOutputStream imgOutput = new FileOutputStream(imageFile);
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imgOutput);
				imgOutput.flush();
				imgOutput.close();
	
				Toast.makeText(NODShipBLDiffPdf.this, "Jpg saved in " + directory + "/" + pdfFileName, Toast.LENGTH_SHORT).show();

				if (imageFile.exists()) {
					Intent intent;
					// Before Android N a plain file Uri is used. From N on, file Uris passed to
					// other apps throw, so a FileProvider content Uri with a temporary read grant
					// is used instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Uri uri = Uri.fromFile(imageFile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						Uri uri = FileProvider.getUriForFile(NODShipBLDiffPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "image/jpeg");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						// temporary permision for the receiving app ...
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					try {
						// Started for a result so that returning from the viewer reaches
						// onActivityResult, which offers email.
						startActivityForResult(intent, PdfRequestCode);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(NODShipBLDiffPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NODShipBLDiffPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws one page and writes it to external storage root as "NODShipBLDiff -<tableName>.pdf".
	 * Any failure shows the exception message and closes the stream and the document.
	 */
	private void CreatePdf() {
		
		pdfFileName = "NODShipBLDiff -" + PDFFileNameNODShipBLDiffPdf + ".pdf";

		PrintAttributes attrib = new PrintAttributes.Builder()
				.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
				.setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

		document = new PrintedPdfDocument(this, attrib);


        // startPage gets this explicit PageInfo, so the page is 712 by 860 points rather than the
        // letter size in the print attributes.
        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
		page = document.startPage(pageInfo);

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
	    paint.setTextSize(12);

		// reportWidth becomes 712, so drawText wraps left-aligned text once it would pass x 710.
		reportHeight = 0;
		reportWidth = pageInfo.getPageWidth();

	    drawPage();
		
		// The page must be finished before writeTo. An unfinished page would stop the document
		// from being written.
		document.finishPage(page);
 
	    //Now write the document content to the file created
		try {
			pathName = Environment.getExternalStorageDirectory().getPath();
			TxferRptfile = new File(pathName, pdfFileName);

			// The document is left open here; ConfirmOverwriteDialog either writes it over the
			// file or closes it.
			if (TxferRptfile.exists()) {
				ConfirmOverwriteDialog();
			}
			else {				
				os = new FileOutputStream(TxferRptfile);
				document.writeTo(os);
				document.close();
				os.close();			
				Toast.makeText(NODShipBLDiffPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
	
				if (TxferRptfile.exists()) {
					Intent intent;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Uri uri = Uri.fromFile(TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						Uri uri = FileProvider.getUriForFile(NODShipBLDiffPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						// temporary permision for the receiving app ...
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					try {
						startActivityForResult(intent, PdfRequestCode);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(NODShipBLDiffPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		catch (Exception ex) {
			Toast.makeText(NODShipBLDiffPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			// os may still be null if the failure came before the stream was opened, or it may
			// hold a stream from an earlier attempt.
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			document.close();
		}
	}

	private ArrayList<String> extractReportValues() {
		// The returned list replaces the twenty placeholders, and drawPage reads indexes 0 to 19
		// from it.
		DataNOD1 = ShipDataInterface.returnNOD1Data(this, database, PDFFileNameNODShipBLDiffPdf);
		return DataNOD1;
	}

	/**
	 * Both buttons end with onBackPressed, so the activity closes after either choice. OK starts
	 * the mail app only if one resolves. The key listener consumes every key, so Back cannot
	 * cancel the dialog.
	 */
	private void ConfirmSendByEmail() {

		new AlertDialog.Builder(NODShipBLDiffPdf.this)
			.setView(new FrameLayout(this))
			.setTitle("Do you want to send report by email?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {

						// On the JPEG path no PDF file exists, so the image file is used as the
						// attachment.
						if (TxferRptfile == null)
							TxferRptfile = imageFile;

						if (TxferRptfile.exists()) {
							// Each list holds exactly two addresses, so the arrays are filled with
							// them; empty entries stay as empty strings.
							String[] arrayToField = listMailAddressTO.toArray(new String[2]);
							String[] arrayCCField = listMailAddressCC.toArray(new String[2]);

							Uri uri;
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
								uri = Uri.fromFile(TxferRptfile);
							else
								uri = FileProvider.getUriForFile(NODShipBLDiffPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);

							Intent intent = new Intent(Intent.ACTION_SENDTO);
							// ACTION_SENDTO with a bare "mailto:" Uri limits the choice to email
							// apps; the recipients travel in the extras.
							intent.setData(Uri.parse("mailto:"));

							intent.putExtra(Intent.EXTRA_EMAIL, arrayToField);
							intent.putExtra(Intent.EXTRA_CC, arrayCCField);
							if (!drawingImage) {
								intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Ship BL Diff Report (Pdf)");
								intent.putExtra(Intent.EXTRA_TEXT, "NOD Ship BL Diff Report");
							}
							else {
								intent.putExtra(Intent.EXTRA_SUBJECT, "NOD Ship BL Diff Report (Jpg)");
								intent.putExtra(Intent.EXTRA_TEXT, "NOD Ship BL Diff Report");
							}

							intent.putExtra(Intent.EXTRA_STREAM, uri);
							// Grant flags cover an intent's data and ClipData but not its extras,
							// so the attachment Uri is also placed in ClipData for the read grant
							// to reach it.
							intent.setClipData(ClipData.newRawUri("", uri));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							try {
								// When no app resolves, nothing starts and no toast appears; the
								// dialog still closes and the activity exits.
								if (intent.resolveActivity(getPackageManager()) != null) {
									startActivityForResult(intent, EmailRequestCode);
								}
							} catch (ActivityNotFoundException e) {
								Toast.makeText(NODShipBLDiffPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (Exception e) {
						Toast.makeText(NODShipBLDiffPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					dialog.dismiss();
					onBackPressed();
				}
			})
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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.create()
			.show();
	}

	/**
	 * OK writes the still-open document over the existing PDF and opens it in a viewer. NO closes
	 * the document unwritten and leaves the activity.
	 */
	private void ConfirmOverwriteDialog() {
		
		new AlertDialog.Builder(NODShipBLDiffPdf.this)
		.setView(new FrameLayout(this))
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {		 
		    public void onClick(DialogInterface dialog, int id) {
	        	try {
	        		// FileOutputStream truncates the existing file, so the new PDF fully replaces
	        		// the old content.
	        		os = new FileOutputStream(TxferRptfile);     		 
	        		try {
	        			document.writeTo(os);
	        		} finally {
	        			// The finally block closes both the document and the stream even when
	        			// writeTo throws; the IOException is then reported by the outer catch.
	        			document.close();
	        			os.close();
	        		}
					Toast.makeText(NODShipBLDiffPdf.this, "Pdf saved in " + pathName + "/" + pdfFileName, Toast.LENGTH_LONG).show();
	        		
					if (TxferRptfile.exists()) {			
						Intent intent;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							Uri uri = Uri.fromFile(TxferRptfile);
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						else {
							Uri uri = FileProvider.getUriForFile(NODShipBLDiffPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							// temporary permision for the receiving app ...
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						try {
							startActivityForResult(intent, PdfRequestCode);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(NODShipBLDiffPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
						}
					}
	        	} catch (IOException ex) {
	        		Toast.makeText(NODShipBLDiffPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
	        	} 
	        	dialog.dismiss();
		    }		 
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int id) {
				try {
					dialog.dismiss();
					document.close();
					onBackPressed();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        }
		})
		.create()
		.show();
	}

    /**
     * OK deletes and rewrites the JPEG from newBitmap, then opens it in a viewer. NO leaves
     * without writing.
     */
    private void ConfirmOverwriteImage() {

        new AlertDialog.Builder(NODShipBLDiffPdf.this)
                .setView(new FrameLayout(this))
                .setTitle("Entry exists, overwrite?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            imageFile.delete();
                            FileOutputStream imgOutput = new FileOutputStream(imageFile);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imgOutput);
                            imgOutput.flush();
                            imgOutput.close();
                            Toast.makeText(NODShipBLDiffPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();

                            if (imageFile.exists()) {
                                Intent intent;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    Uri uri = Uri.fromFile(imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                else {
                                    Uri uri = FileProvider.getUriForFile(NODShipBLDiffPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "image/jpeg");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    // temporary permision for the receiving app ...
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                try {
                                    startActivityForResult(intent, PdfRequestCode);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(NODShipBLDiffPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException ex) {
                            Toast.makeText(NODShipBLDiffPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                            onBackPressed();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create()
                .show();
    }

	/**
	 * A return from a viewer offers email if the file exists. TxferRptfile is checked first, so a
	 * PDF takes precedence over an image. Any other request code ends the activity.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    if (requestCode == PdfRequestCode) {
			if (TxferRptfile != null) {
				if (TxferRptfile.exists()) {
					ConfirmSendByEmail();
				}
			}
			else if (imageFile != null) {
				if (imageFile.exists()) {
					ConfirmSendByEmail();
				}
			}
        }
	    else
	    	finish();
	}

    /**
     * Reads DataNOD1, formats its figures in place, computes differences and percentages, and
     * draws the header, title, one or two tables, the disclaimer and the signature footer. It
     * always returns 0.
     */
    private int drawPage() {

		int currentFontSizeOrigin = currentFontSize;
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);

		// Row height 15 drives every vertical step below.
		heightOfFrame = 15;

		dataStartY = topY + 190 + heightOfFrame;

//------------------------------------------
		noticeToShip = DataNOD1.get(18);
		// Indexes 18 and 19 hold "Yes"/"No" for serving the notice to the vessel and to the
		// terminal; drawTitleForNOD1 puts an X in the matching box.
		noticeToTerminal = DataNOD1.get(19);
//------------------------------------------
		strArrBLDiffNO1 = DataNOD1.get(0);
		strIntransitDiffNO1 = DataNOD1.get(1);
		
		// These flags are true for any value other than "No", including an empty one, and they
		// control the grid and header layout. The figure blocks below, by contrast, require
		// exactly "Yes".
		boolean notEmptyvalueMT = false;

		if (!strArrBLDiffNO1.equals("No"))
			notEmptyvalueMT = true;

		boolean notEmptyvalueINTR = false;

		if (!strIntransitDiffNO1.equals("No"))
			notEmptyvalueINTR = true;

//------------------------------------------
		if (!DataNOD1.get(2).equals(""))
			introTextNOD = DataNOD1.get(2);
//------------------------------------------
		SharedPreferences prs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferredExportFormat = prs.getString("ExportFormat", "Pdf");
		// Decimal places come from preferences: 3 for metric tons and 0 for barrels unless set
		// otherwise.
		String mtonsPrecision = prs.getString("mtonsPrecision", "3");
		String bblsPrecision = prs.getString("bblsPrecision", "0");

		if (!DataNOD1.get(3).equals(""))
			disclaimerTextNOD = DataNOD1.get(3);
//------------------------------------------
		double NODShipNODDiffAPI_KL=0;
		double NODShipNODDiffAPI_BBl=0;
		double NODShipNODDiffAPI_MT=0;

		double NODShipNODInterDiffAPI_KL=0;
		double NODShipNODInterDiffAPI_BBl=0;
		double NODShipNODInterDiffAPI_MT=0;

		double NODShipNODIntrMTDiffPCT = 0;
		double NODShipNODIntrBBlDiffPCT = 0;
		double NODShipNODIntrKLDiffPCT = 0;

		double NODShipNODApiMTDiffPCT = 0;
		double NODShipNODApiBBlDiffPCT = 0;
		double NODShipNODApiKLDiffPCT = 0;

		String precision1Stringapi = "";
		String precision2Stringapi = "";
		String precision3Stringapi = "";

		String precision1StringIntr = "";
		String precision2StringIntr = "";
		String precision3StringIntr = "";

		// Example: bblsPrecision "0" gives "%,.0f", so 12345.6 prints "12,346" in an English
		// locale. mtonsPrecision "3" gives "%,.3f", so 1234.5 prints "1,234.500".
		String bblsPrecisionPrintFormat = "%,." + bblsPrecision + "f";
		String mtonsPrecisionPrintFormat = "%,." + mtonsPrecision + "f";

//------------------------------------------
		unitsForNOD = DataNOD1.get(13);
		// Indexes 14 to 17 are the ship, port, date and cargo texts shown in the header box.
		strShip = DataNOD1.get(14);
		strPort = DataNOD1.get(15);
		strDateRO = DataNOD1.get(16);
		strCargo = DataNOD1.get(17);

		// Must run before the title, because drawBoxForLogo sets stEndYNOD1. With topY 30 that
		// gives 110 + 75 = 185, and adding two rows here gives 215.
		drawLogoForNOD1();
		stEndYNOD1 += heightOfFrame * 2;

		drawTitleForNOD1(stEndYNOD1);
		// The title starts at 215. Adding nine rows puts the first table's top data row at 350.
		dataStartY = stEndYNOD1 + heightOfFrame * 3;
		// 20 + 100 + 70 + 70 + 70 = 330 is the right edge of the table.
		stEndPointNOD0 = leftX + stQDNOD0 + stKlNOD0 + stBblNOD0 + stMTNOD0;
		stEndYNOD1 += heightOfFrame * 9;

		// With stEndYNOD1 350 the grid is drawn from 355: horizontal lines at 325, 340, 355, 370,
		// 385 and 400.
		drawLinesForNOD1(stEndYNOD1+5);

		// A second grid, six rows (90) lower, is drawn only when both sections are on.
		if (notEmptyvalueMT && notEmptyvalueINTR) {
			drawLinesForNOD1(stEndYNOD1 + heightOfFrame * 6 + 5);
		}

		// Table text uses size 9. The footer later switches to 12 and 8.
		currentFontSize = 9;
		paint.setTextSize(currentFontSize);

		drawHeaderForNOD1(stEndYNOD1, notEmptyvalueMT, notEmptyvalueINTR);

//------------------------------------------
		if  (strIntransitDiffNO1.equals("Yes")) {

			// An empty figure becomes "0" so that Double.valueOf does not throw
			// NumberFormatException on "".
			if (DataNOD1.get(4).equals(""))
				DataNOD1.set(4, "0");

				// In-transit rows: index 4/7/10 are the ship figures before discharge and 5/8/11
				// the loadport figures, in the kilolitre/barrel/ton columns. Positive values are
				// reformatted with grouping; zero or negative values keep their text.
				double SH_BBl_DisharNODFloat = Double.valueOf(DataNOD1.get(4));

				if (SH_BBl_DisharNODFloat > 0)
					DataNOD1.set(4, String.format(Locale.getDefault(), "%,.0f", SH_BBl_DisharNODFloat));

//------------------------------------------
			if (DataNOD1.get(5).equals(""))
				DataNOD1.set(5, "0");

				// Loadport kilolitre figure (index 5), rounded to whole units with grouping when
				// positive.
				double SH_BBl_LoadNODFloat = Double.valueOf(DataNOD1.get(5));

				if (SH_BBl_LoadNODFloat > 0)
					DataNOD1.set(5, String.format(Locale.getDefault(), "%,.0f", SH_BBl_LoadNODFloat));

//------------------------------------------
			if (DataNOD1.get(7).equals(""))
				DataNOD1.set(7, "0");

				// Ship barrels (index 7) use the barrel precision preference.
				double SH_BBl_Schip = Double.valueOf(DataNOD1.get(7));
				if (SH_BBl_Schip > 0)
					DataNOD1.set(7, String.format(Locale.getDefault(), bblsPrecisionPrintFormat, SH_BBl_Schip));
			
//------------------------------------------
			if (DataNOD1.get(8).equals(""))
				DataNOD1.set(8, "0");

				double SH_BBl_Sload = Double.valueOf(DataNOD1.get(8));
				if (SH_BBl_Sload > 0)
					DataNOD1.set(8, String.format(Locale.getDefault(), bblsPrecisionPrintFormat, SH_BBl_Sload));
			
//------------------------------------------
			if (DataNOD1.get(10).equals(""))
				DataNOD1.set(10, "0");

				// Ship metric tons (index 10) use the ton precision preference.
				double SH_MTON_Sdisch = Double.valueOf(DataNOD1.get(10));
				if (SH_MTON_Sdisch > 0)
					DataNOD1.set(10, String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, SH_MTON_Sdisch));
			
//------------------------------------------
			if (DataNOD1.get(11).equals(""))
				DataNOD1.set(11, "0");

				double SH_MTON_Sload = Double.valueOf(DataNOD1.get(11));
				if (SH_MTON_Sload > 0)
					DataNOD1.set(11, String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, SH_MTON_Sload));

// Intransit discharge/loading
			NODShipNODInterDiffAPI_BBl = SH_BBl_Schip - SH_BBl_Sload;

			// Each in-transit difference is the ship figure minus the loadport figure, and its
			// percentage is taken against the loadport figure only when that is positive;
			// otherwise it stays 0 and prints blank. Example: 10,050 minus 10,000 bbl gives 50,
			// which is 0.5%.
			if (SH_BBl_Sload > 0)
				NODShipNODIntrBBlDiffPCT = (NODShipNODInterDiffAPI_BBl / SH_BBl_Sload) * 100;

			// Kilolitre difference: index 4 minus index 5.
			NODShipNODInterDiffAPI_KL = SH_BBl_DisharNODFloat - SH_BBl_LoadNODFloat;

			if (SH_BBl_LoadNODFloat > 0)
				NODShipNODIntrKLDiffPCT = (NODShipNODInterDiffAPI_KL / SH_BBl_LoadNODFloat) * 100;

			// Ton difference: index 10 minus index 11.
			NODShipNODInterDiffAPI_MT = SH_MTON_Sdisch - SH_MTON_Sload;

			if (SH_MTON_Sload > 0)
				NODShipNODIntrMTDiffPCT = (NODShipNODInterDiffAPI_MT / SH_MTON_Sload) * 100;

		}

		if (strArrBLDiffNO1.equals("Yes")) {

			// The Ship/BL block rereads indexes 4, 7 and 10, which the in-transit block may
			// already have turned into display text.
			if (strIntransitDiffNO1.equals("Yes")) {
				// When both sections are on, the in-transit block has already formatted indexes 4,
				// 7 and 10 with the locale's grouping. Its grouping separator is stripped and its
				// decimal separator made a dot so Double.valueOf below can parse them again, e.g.
				// "12,346" back to "12346".
				DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.getDefault());
				String grouping = String.valueOf(dfs.getGroupingSeparator());
				DataNOD1.set(4, DataNOD1.get(4).replace(grouping, "").replace(dfs.getDecimalSeparator(), '.'));
				DataNOD1.set(7, DataNOD1.get(7).replace(grouping, "").replace(dfs.getDecimalSeparator(), '.'));
				DataNOD1.set(10, DataNOD1.get(10).replace(grouping, "").replace(dfs.getDecimalSeparator(), '.'));
			}

			// Index 6 is the B/L kilolitre figure. It is drawn in the "B/L figures" row together
			// with indexes 9 and 12.
			if (DataNOD1.get(6).equals(""))
					DataNOD1.set(6, "0");
			// The ship figures are shared with the in-transit section, which sets their blanks to
			// "0" only when it is on.
			if (DataNOD1.get(4).equals("")) DataNOD1.set(4, "0");
			if (DataNOD1.get(7).equals("")) DataNOD1.set(7, "0");
			if (DataNOD1.get(10).equals("")) DataNOD1.set(10, "0");

				// B/L kilolitres: positive values are reformatted with grouping and no decimals,
				// and the parsed number is kept for the difference.
				double SH_BBl_ArrNOD = Double.valueOf(DataNOD1.get(6));

				if (SH_BBl_ArrNOD > 0)
					DataNOD1.set(6, String.format(Locale.getDefault(), "%,.0f", SH_BBl_ArrNOD));

//------------------------------------------
				double SH_BBl_DisharNOD = Double.valueOf(DataNOD1.get(4));

				if (SH_BBl_DisharNOD > 0)
					DataNOD1.set(4, String.format(Locale.getDefault(), "%,.0f", SH_BBl_DisharNOD));

//------------------------------------------
			if (DataNOD1.get(9).equals(""))
					DataNOD1.set(9, "0");

				// Despite its name, this value is the B/L barrel figure from index 9, drawn in the
				// B/L row.
				double SH_BBl_Sload = Double.valueOf(DataNOD1.get(9));

				if (SH_BBl_Sload > 0)
					DataNOD1.set(9, String.format(Locale.getDefault(), bblsPrecisionPrintFormat, SH_BBl_Sload));

//------------------------------------------
				double SH_BBl_Schip = Double.valueOf(DataNOD1.get(7));

				if (SH_BBl_Schip > 0)
					DataNOD1.set(7, String.format(Locale.getDefault(), bblsPrecisionPrintFormat, SH_BBl_Schip));
			
//------------------------------------------
			if (DataNOD1.get(12).equals(""))
					DataNOD1.set(12, "0");

				// B/L metric tons from index 12, formatted with the ton precision preference when
				// positive.
				double SH_MTON_API = Double.valueOf(DataNOD1.get(12));
				if (SH_MTON_API > 0)
					DataNOD1.set(12, String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, SH_MTON_API));
			
//------------------------------------------
				double SH_MTON_Sload = Double.valueOf(DataNOD1.get(10));

				if (SH_MTON_Sload > 0)
					DataNOD1.set(10, String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, SH_MTON_Sload));
			
//------------------------------------------
				NODShipNODDiffAPI_BBl = SH_BBl_Schip - SH_BBl_Sload;

				if (SH_BBl_Sload > 0)
					NODShipNODApiBBlDiffPCT = (NODShipNODDiffAPI_BBl / SH_BBl_Sload) * 100;
			
				// Kilolitres: ship (index 4) minus B/L (index 6).
				NODShipNODDiffAPI_KL = SH_BBl_DisharNOD - SH_BBl_ArrNOD;

				if (SH_BBl_ArrNOD > 0)
					NODShipNODApiKLDiffPCT = (NODShipNODDiffAPI_KL / SH_BBl_ArrNOD) * 100;

				// Tons: ship (index 10) minus B/L (index 12).
				NODShipNODDiffAPI_MT = SH_MTON_Sload - SH_MTON_API;

				if (SH_MTON_API > 0)
					NODShipNODApiMTDiffPCT = (NODShipNODDiffAPI_MT / SH_MTON_API) * 100;

		}

		// Each percentage is printed to three decimals and only when non-zero, so a zero or
		// base-less result leaves an empty cell. Example: 0.5 prints "0.500".
		if (NODShipNODApiMTDiffPCT != 0) {
			precision1Stringapi = String.format(Locale.getDefault(), "%1.3f", NODShipNODApiMTDiffPCT);
		}

		if (NODShipNODApiBBlDiffPCT != 0) {
			precision2Stringapi = String.format(Locale.getDefault(), "%1.3f", NODShipNODApiBBlDiffPCT);
		}

		if (NODShipNODApiKLDiffPCT != 0) {
			precision3Stringapi = String.format(Locale.getDefault(), "%1.3f", NODShipNODApiKLDiffPCT);

		}

		if (NODShipNODIntrMTDiffPCT != 0) {
			precision1StringIntr = String.format(Locale.getDefault(), "%1.3f", NODShipNODIntrMTDiffPCT);
		}

		if (NODShipNODIntrBBlDiffPCT != 0) {
			precision2StringIntr = String.format(Locale.getDefault(), "%1.3f", NODShipNODIntrBBlDiffPCT);
		}

		if (NODShipNODIntrKLDiffPCT != 0) {
			precision3StringIntr = String.format(Locale.getDefault(), "%1.3f", NODShipNODIntrKLDiffPCT);
		}

		// Kilolitre differences in both sections always print as whole numbers with grouping,
		// whatever the precision preferences say.
		String NODShipNODInterDiffAPI_KLPrintFormat = "%,.0f";

//------------------------------------------
// Draw form data
		float stEndYForm3 = stEndYNOD1 - heightOfFrame;
		float startX_Column1 = leftX + 10 + stQDNOD0;

		if (strIntransitDiffNO1.equals("Yes")) {
			
			// In-transit rows sit at y 350, 365, 380 and 395, matching the labels drawn by
			// drawHeaderForNOD1.
			stEndYForm3 = stEndYForm3 + heightOfFrame;

//Discharging/loading diffs
				drawText(DataNOD1.get(4), startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;

				drawText(DataNOD1.get(7), startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;

				drawText(DataNOD1.get(10), startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);

//-------------------------------------------
				stEndYForm3 = stEndYForm3 + heightOfFrame;
				startX_Column1  = leftX + 10 + stQDNOD0;

				drawText(DataNOD1.get(5), startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;

				drawText(DataNOD1.get(8), startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;

				drawText(DataNOD1.get(11), startX_Column1 - 10  + stMTNOD0, stEndYForm3, true);

//-------------------------------------------
				stEndYForm3 = stEndYForm3 + heightOfFrame;
				startX_Column1 = leftX + 10 + stQDNOD0;

				// A zero difference draws nothing, so an empty cell stands for "no difference".
				if (NODShipNODInterDiffAPI_KL != 0) {

					drawText(String.format(Locale.getDefault(), NODShipNODInterDiffAPI_KLPrintFormat, NODShipNODInterDiffAPI_KL),
							 startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				}

				startX_Column1 = startX_Column1  + stKlNOD0;

				if (NODShipNODInterDiffAPI_BBl != 0) {
					drawText(String.format(Locale.getDefault(), bblsPrecisionPrintFormat, NODShipNODInterDiffAPI_BBl),
						     startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				}

				startX_Column1 = startX_Column1 + stBblNOD0;

				if (NODShipNODInterDiffAPI_MT != 0) {
					drawText(String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, NODShipNODInterDiffAPI_MT),
						     startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);
				}

				stEndYForm3 = stEndYForm3 + heightOfFrame;
				startX_Column1 = leftX + 10 + stQDNOD0;

// Intransit discharge/loading percentage diffs
				drawText(precision3StringIntr, startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;
				drawText(precision2StringIntr, startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;
				drawText(precision1StringIntr, startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);
		}

		// With the in-transit section on, three more rows (395 to 440) skip past its title to the
		// B/L row. Without it, the B/L row lands at 350, right under the title at 335.
		if (strArrBLDiffNO1.equals("Yes")) {

			if (notEmptyvalueINTR)
				stEndYForm3 = stEndYForm3 + (heightOfFrame * 3);
			else
				stEndYForm3 = stEndYForm3 + heightOfFrame;

			startX_Column1 = leftX + 10 + stQDNOD0;
				drawText(DataNOD1.get(6), startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;

				drawText(DataNOD1.get(9), startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;

				drawText(DataNOD1.get(12), startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);

//-------------------------------------------
			startX_Column1 = leftX + 10 + stQDNOD0;
			// The ship row of this section reuses indexes 4, 7 and 10, the same values as the
			// in-transit ship row.
			stEndYForm3 = stEndYForm3 + heightOfFrame;

				drawText(DataNOD1.get(4), startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;

				drawText(DataNOD1.get(7), startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;

				drawText(DataNOD1.get(10), startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);

//-------------------------------------------
				stEndYForm3 = stEndYForm3 + heightOfFrame;
				startX_Column1 = leftX + 10 + stQDNOD0;

				if (NODShipNODDiffAPI_KL != 0) {

					drawText(String.format(Locale.getDefault(), NODShipNODInterDiffAPI_KLPrintFormat, NODShipNODDiffAPI_KL),
							 startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				}

				startX_Column1 = startX_Column1 + stKlNOD0;

			if (NODShipNODDiffAPI_BBl != 0) {
				drawText(String.format(Locale.getDefault(), bblsPrecisionPrintFormat, NODShipNODDiffAPI_BBl),
						 startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
			}
				startX_Column1 = startX_Column1 + stBblNOD0;

				if (NODShipNODDiffAPI_MT != 0) {
					drawText(String.format(Locale.getDefault(), mtonsPrecisionPrintFormat, NODShipNODDiffAPI_MT),
							 startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				}

				stEndYForm3 = stEndYForm3 + heightOfFrame;
				startX_Column1  = leftX + 10 + stQDNOD0;

				 // ------  Ship/BL difference percentage ---------------
				drawText(precision3Stringapi, startX_Column1 - 10 + stKlNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stKlNOD0;

				drawText(precision2Stringapi, startX_Column1 - 10 + stBblNOD0, stEndYForm3, true);
				startX_Column1 = startX_Column1 + stBblNOD0;

				drawText(precision1Stringapi, startX_Column1 - 10 + stMTNOD0, stEndYForm3, true);
		}
//------------------------------------------

		stEndYForm3 = stEndYForm3 + heightOfFrame * 2;

		startX_Column1 = leftX + 5;

		if (disclaimerTextNOD.length() == 0) {
			disclaimerTextNOD = "";
		}

        currentFontSize = 12;
        paint.setTextSize(currentFontSize);

        // The disclaimer wraps to as many lines as it needs, but the following lines advance by a
        // fixed four rows.
        drawLongText (disclaimerTextNOD, startX_Column1, stEndYForm3);

        stEndYForm3 = stEndYForm3 + heightOfFrame * 4;

			drawText("Kindly acknowledge receipt of this letter.", startX_Column1, stEndYForm3, false);

		stEndYForm3 = stEndYForm3 + heightOfFrame * 2;
        currentFontSize = 8;
        paint.setTextSize(currentFontSize);

        drawSignatureFooter((int) stEndYForm3);

        // Restores the size saved on entry. paint keeps whatever size was set last.
        currentFontSize = currentFontSizeOrigin;

        return 0;
	}

	/**
	 * Builds the title from the two section flags. Example: both "Yes" gives "...: Difference B/L
	 * and ship figures, Difference between ship figures before discharging and after loading."
	 */
	private void drawTitleForNOD1(float startY) {
		float startX = leftX;

		currentFontSize = 10;

		String tit = "Notice of apparent discrepancy: ";

		if (strArrBLDiffNO1.equals("Yes")) {
			tit += "Difference B/L and ship figures";
			if (strIntransitDiffNO1.equals("Yes"))
				tit += ", ";
			else if (strIntransitDiffNO1.equals("No"))
				tit += ".";
		}

		if (strIntransitDiffNO1.equals("Yes"))
			tit += "Difference between ship figures before discharging and after loading.";

		if (tit.length() == 0) {
			tit = "Notice of apparent discrepancy: ";
		}
			// Long titles wrap through drawLongText. The checkbox line then sits three rows below
			// the title's first line, whatever the wrapping.
			drawLongText(tit, startX, startY);

			startY += heightOfFrame * 3;

		// Each 15-unit box spans from 10 above the text baseline to 5 below it. The X is drawn 5
		// units in from the box's left edge, and the label 20 units in.
		drawSelectionBox(startX+150, startY-heightOfFrame + 5, 15);
		drawSelectionBox(startX+250, startY-heightOfFrame + 5, 15);

			drawText("This notice is served to:", startX, startY, false);
			if (noticeToShip.equals("Yes"))
				drawText("X", startX+155, startY, false);
			if (noticeToTerminal.equals("Yes"))
				drawText("X", startX+255, startY, false);

			drawText("Vessel", startX+170, startY, false);
			drawText("Terminal", startX+270, startY, false);

		startY += heightOfFrame * 2;

		// An empty intro becomes a single space, so the two-row step still leaves a blank line.
		if (introTextNOD.length() == 0) {
			introTextNOD = " ";
		}
			drawText(introTextNOD, startX, startY, false);
	}

	/**
	 * Draws the top, bottom, left and right edges of a square whose top-left corner is (startX,
	 * startY), using four separate lines.
	 */
	private void drawSelectionBox(float startX, float startY, float boxSize) {
//Draw empty box for checkbox
		float endX;
		float endY;

		endX = startX + boxSize;
		endY = startY;

		drawLineFromPoint(startX, startY, endX, endY);

		startY = startY + boxSize;
		endY = startY;

		drawLineFromPoint(startX, startY, endX, endY);

		endX = startX;
		drawLineFromPoint(startX, startY - boxSize, endX, endY);
		startX = endX + boxSize;
		endX = startX;
		drawLineFromPoint(startX, startY - boxSize, endX, endY);
	}

	/**
	 * Draws the row and column labels of one or both tables at size 9. The label column starts 7
	 * units right of leftX, and headings sit one row above their first data row.
	 */
	private void drawHeaderForNOD1(float startY, boolean NotEmptyValueAPI, boolean NotEmptyValueINTR) {

		float startX = leftX + 7;

		if (NotEmptyValueINTR) {
			drawText(" Intransit Difference", startX, startY - heightOfFrame - 0, false);
			startX = startX + stQDNOD0;

			if (unitsForNOD.equals("Yes")) {
				drawText(" Kilolitrs - 15\u00B0C", startX, startY - heightOfFrame - 0, false);
			} else if (unitsForNOD.equals("No")) {
				drawText(" Kilolitrs - 60\u00B0F", startX, startY - heightOfFrame - 0, false);
			}

			startX = startX + stBblNOD0;
			drawText("   Bbls - 60\u00B0F", startX, startY - heightOfFrame - 0, false);
			startX = startX + stMTNOD0;
			drawText("   MTons (Air)", startX, startY - heightOfFrame - 0, false);

			startX = leftX + 7;
			drawText(" Ship fig before disch", startX, startY - 0 , false);
			startY = startY + heightOfFrame;

			drawText(" Ship fig at loadport", startX, startY - 0, false);
			startY = startY + heightOfFrame;

			drawText(" Difference", startX, startY - 0, false);
			startY = startY + heightOfFrame;

			drawText(" Difference - %", startX, startY - 0, false);
		}

		if (NotEmptyValueAPI) {

			// After the in-transit labels (ending at its percentage row), two more rows reach the
			// Ship/BL title. Without them, the title moves up one row from startY.
			if (NotEmptyValueINTR)
				startY = startY + heightOfFrame * 2;
			else
				startY = startY - heightOfFrame - 0;

			drawText(" Ship/BL Difference", startX, startY - 0, false);
			startX = startX + stQDNOD0;

			if (unitsForNOD.equals("Yes")) {
				drawText(" Kilolitrs - 15\u00B0C", startX, startY - 0, false);
			} else if (unitsForNOD.equals("No")) {
				drawText(" Kilolitrs - 60\u00B0F", startX, startY - 0, false);
			}

			startX = startX + stBblNOD0;
			drawText("   Bbls - 60\u00B0F", startX, startY - 0, false);

			startX = startX + stMTNOD0;
			drawText("   MTons (Air)", startX, startY - 0, false);

			startX = leftX + 7;
			startY = startY + heightOfFrame;

			drawText(" B/L figures", startX, startY - 0, false);
			startY = startY + heightOfFrame;

			drawText(" Ship fig before disch", startX, startY - 0, false);
			startY = startY + heightOfFrame;

			drawText(" Difference", startX, startY - 0, false);
			startY = startY + heightOfFrame;

			drawText(" Difference - %", startX, startY - 0, false);
		}
	}


    /**
     * Word-wraps text from (startX, startY), moving back to leftX and down one row whenever the
     * next word would cross, or the cursor has crossed, a fixed right limit: 609/610 for the PDF
     * and 605 for the image. Example: a 40-wide word at x 580 ends at 620, so it starts a new line
     * at x 20.
     */
    private void drawLongText (String text, float startX, float startY) {

        float stringWidth;

        if (!drawingImage) {

			// Text that fits is drawn in one call. Only longer text is split on single spaces.
			if (paint.measureText(text) + startX > 610) {

				try {

					String[] tokens = text.split(" ");

					for (String token : tokens) {

						stringWidth = paint.measureText(token);

						if ((stringWidth + startX) > 609) {

							startX = leftX;
							startY += heightOfFrame;
						}

						drawText(token + " ", startX, startY, false);

						// Each word advances the cursor by its own width plus a space, measured
						// with the current paint size.
						startX += paint.measureText(token + " ");

						if (startX > 609) {
							startX = leftX;
							startY += heightOfFrame;
						}
					}
				} catch (Exception ignored) {
				}
			} else {
				drawText(text, startX, startY, false);
			}
		}
		else {
			// The bitmap branch first checks pixel bounds rather than advance width, then draws
			// straight to the canvas instead of going through drawText.
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			stringWidth = bounds.width();

			if ((stringWidth + startX) > 605) {
				String[] tokens = text.split(" ");

				for (String token : tokens) {

					stringWidth = paint.measureText(token);

					if ((stringWidth + startX) > 605) {

						startX = leftX;
						startY += heightOfFrame;
					}

					canvas.drawText(token + " ", startX, startY, paint);
					startX += paint.measureText(token + " ");

					if (startX > 605) {
						startX = leftX;
						startY += heightOfFrame;
					}
				}
			}
			else {
				canvas.drawText(text, startX, startY, paint);
			}
		}
    }

    /**
     * Draws one string, optionally right-aligned at startX. Left-aligned text that would pass
     * reportWidth - 2 and has more than four words moves its last four words to the next row;
     * shorter text is drawn unchanged.
     */
    private void drawText(String result, float startX, float startY, boolean rightAlign) {

		float stringWidth;
		String resultLine1;
		String resultLine2;

		resultLine1 = "";
		resultLine2 = "";
		
		if (!drawingImage) {
			// Alignment lives on the shared paint, so it is set to RIGHT only for this call and
			// reset to LEFT at the end. Later calls assume LEFT.
			if (rightAlign)
				paint.setTextAlign(Paint.Align.RIGHT);

			if ((paint.measureText(result) + startX > (reportWidth - 2)) && (!rightAlign)) {

				try {

					String[] tokens = result.split(" ");
					if (tokens.length > 4) {

						// Example: six words give the first two words on the first line and the
						// last four on the line one row below.
						for (int i = 0; i < tokens.length - 4; i++) {

							resultLine1 += tokens[i] + " ";
						}

						for (int i = tokens.length - 4; i < tokens.length; i++) {

							resultLine2 += tokens[i] + " ";
						}

						canvas.drawText(resultLine1, startX, startY, paint);
						canvas.drawText(resultLine2, startX, startY + heightOfFrame, paint);
					} else {
						canvas.drawText(result, startX, startY, paint);
					}

				} catch (Exception ignored) {
					// This fallback cuts the string in proportion to its width to keep roughly 62
					// units. Example: 20 characters measuring 124 keep the first 10.
					stringWidth = paint.measureText(result);
					if (stringWidth > 62) {
						String newResult = result.substring(0, (int) (result.length() * 62 / stringWidth));

						canvas.drawText(newResult, startX, startY, paint);
					}
				}
			} else {
				canvas.drawText(result, startX, startY, paint);
			}

			if (rightAlign)
				paint.setTextAlign(Paint.Align.LEFT);

		}
		else {

			// The bitmap branch measures pixel bounds, which can be narrower than the advance
			// width used on the PDF side.
			Rect bounds = new Rect();
			paint.getTextBounds(result, 0, result.length(), bounds);

			stringWidth = bounds.width();

			if (rightAlign)
				paint.setTextAlign(Paint.Align.RIGHT);

			if (((stringWidth + startX) > (reportWidth - 2)) && (!rightAlign)) {

				String[] tokens = result.split(" ");

				if (tokens.length > 4) {

					for (int i = 0; i < tokens.length - 4; i++) {

						resultLine1 += tokens[i] + " ";
					}

					for (int i = tokens.length - 4; i < tokens.length; i++) {

						resultLine2 += tokens[i] + " ";
					}

					canvas.drawText(resultLine1, startX, startY, paint);
					canvas.drawText(resultLine2, startX, startY + heightOfFrame, paint);
				} else {
					canvas.drawText(result, startX, startY, paint);
				}
			} else {
				canvas.drawText(result, startX, startY, paint);
			}

			if (rightAlign)
				paint.setTextAlign(Paint.Align.LEFT);

		}
	}

	private void drawLineFromPoint(float px1, float py1, float px2, float py2) {
		
		canvas.drawLine(px1, py1, px2, py2, paint);
	}

	/**
	 * Draws the preference-set logo, if one is set and decodes, as a 144 by 144 rounded image at
	 * (20, 30). It then writes three rows of header text at x 170 and 340, on baselines 55, 80 and
	 * 105, and finishes with the surrounding box.
	 */
	private void drawLogoForNOD1() {

		SharedPreferences prs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

	    String logodata = prs.getString("logoview", "");

		txtCompany = prs.getString("companyhdr", "");
		txtSurveyor = prs.getString("surveyorname", "");
		txtMaster = prs.getString("mastername", "");

		if (!logodata.equals("")) {

			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

	    	// decodeFile yields null for an unreadable path, and then the logo is simply skipped.
	    	Bitmap bitmap = BitmapFactory.decodeFile(logodata, options);

	    	int logoHeight = 144;
	    	int logoWidth = 144;

			if (bitmap != null) {
				Bitmap resized = Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true);
				Bitmap logoBitmap = getRoundedCornerBitmap(resized);

				Rect logoRect =  new Rect(((int) leftX), (int) topY, ((int) (leftX  + logoBitmap.getWidth())), (int) (topY + logoBitmap.getHeight()));
				canvas.drawBitmap(logoBitmap, null, logoRect, null);
			}
		}

		int startYPosCompany;
		int startYPosSurveyor;
		int startYPosDate;

		String compName = txtCompany;
		String surveyorName = "Surveyor: " + txtSurveyor;
		String portReport = "Port: ".concat(strPort);
		String dateReport = "Date: " + strDateRO;
		String cargoReport = "Cargo: " + strCargo;
		String shipReport = "NOAD: " + strShip + " ";

		// Rows are one row plus 10 apart: 55, 80 and 105 with topY 30, matching the 25-unit
		// spacing of the box lines.
		startYPosCompany = (int) (topY + 25);

		drawText(compName, leftX + (int) (130+leftX), startYPosCompany, false);
		drawText(shipReport, leftX + (int) (130+leftX ) + 170, startYPosCompany, false);

		startYPosSurveyor = (int) (startYPosCompany + (heightOfFrame + 10));

		drawText(surveyorName, leftX + (int) (130+leftX), startYPosSurveyor, false);
		drawText(cargoReport, leftX + (int) (130+leftX) + 170, startYPosSurveyor, false);

		startYPosDate = (int) (startYPosSurveyor + (heightOfFrame + 10));

		drawText(dateReport, leftX + (int) (130+leftX), startYPosDate, false);
		drawText(portReport, leftX + (int) (130+leftX) + 170, startYPosDate, false);

		drawBoxForLogo();
	}

	/**
	 * Draws four horizontal lines at y 35, 60, 85 and 110 from x 167 to 600, and vertical lines at
	 * x 167, 335 and 600. It also sets stEndYNOD1 to 110 + 75 = 185, which drawPage builds on.
	 */
	private void drawBoxForLogo() {

		float startX = leftX + 147;
		float endX = startX;

		for (int i = 0; i < 4; i++) {
			float startY = (i * (heightOfFrame + 10)) + topY + 5;
			float endY = startY;

			drawLineFromPoint(startX, startY, stEndPoint, endY);
		}

		float startY  = topY + 5;
		endX = startX;

		float endY = startY + (((heightOfFrame + 10) * (3)));

		drawLineFromPoint(startX, startY, endX, endY);

		startX = startX + 168;
		endX = startX;

		drawLineFromPoint(startX, startY, endX, endY);

		startX = stEndPoint;
		endX = startX;

		drawLineFromPoint(startX, startY, endX, endY);
		// This assignment is what makes drawPage depend on the logo being drawn before the title
		// and tables.
		stEndYNOD1 = endY + (heightOfFrame * (5));
	}

	/**
	 * Draws two signature columns: "Master / Chief Officer" at x 20 and the company (or "Company"
	 * when blank) at x 370. Names sit 60 units in, slightly above the dotted name line, and the
	 * preference disclaimer follows 4.5 rows below startY.
	 */
	private void drawSignatureFooter(int startY) {

		int startXColumn1 = 350;

		String toCompText;

		if (txtCompany.length() == 0) {
			toCompText = "Company";
		}
		else {
			toCompText = txtCompany;
		}

			drawText(toCompText, leftX + startXColumn1, startY, false);
			drawText("Name      :..............................", leftX + startXColumn1, (float) (heightOfFrame * 1.5) + startY, false);
			drawText(txtSurveyor, leftX + startXColumn1+60, (float) (heightOfFrame * 1.3) + startY, false);
			drawText("Signature :..............................", leftX + startXColumn1, heightOfFrame * 3 + startY, false);

			drawText("Master / Chief Officer", leftX, startY, false);
			drawText("Name      :..............................", leftX, (float) (heightOfFrame * 1.5) + startY, false);
			drawText(txtMaster, leftX + 60, (float) (heightOfFrame * 1.3) + startY, false);
			drawText("Signature :..............................", leftX, heightOfFrame * 3 + startY, false);

			drawLongText(txtDisclaimer, leftX, startY + (float) (heightOfFrame * 4.5));
			// The preference disclaimer wraps at size 8; the size is then set back to 12 for later
			// drawing.
			currentFontSize = 12;
			paint.setTextSize(currentFontSize);

	}


	/**
	 * Fills a transparent bitmap with an opaque rounded rectangle of radius 20, then draws the
	 * source with SRC_IN. Only pixels inside the rounded shape survive, so the corners end up
	 * transparent. The fill colour's hue does not matter, only its alpha.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
	            Bitmap.Config.ARGB_8888);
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

	private void drawLinesForNOD1 (float startY) {
		float startX1;
		float endX1;
		float startY1;
		float endY1;

		startX1 = leftX + 5;
		endX1 = stEndPointNOD0 + 5;

		for (int i = 0; i < 6; i++) {

			startY1 = (i * heightOfFrame) + startY - heightOfFrame * 2 - 0;
			endY1 = startY1;

			drawLineFromPoint(startX1, startY1, endX1, endY1);
		}

		startY1 = startY - heightOfFrame * 2 - 0;
		// lowestY is three rows below startY, matching the last horizontal line (i = 5), so the
		// vertical lines meet it exactly.
		lowestY = startY + heightOfFrame * 3 - 0;
		endY1 = lowestY;

		drawLineFromPoint(startX1, startY1, startX1, endY1);

		startX1 = (startX1 + stQDNOD0);
		drawLineFromPoint(startX1, startY1, startX1, endY1);

		startX1 = (startX1 + stKlNOD0);
		drawLineFromPoint(startX1, startY1, startX1, endY1);

		startX1 = (startX1 + stBblNOD0);
		drawLineFromPoint(startX1, startY1 , startX1, endY1);

		startX1 = (startX1 + stMTNOD0);
		drawLineFromPoint(startX1, startY1 , startX1, endY1);
	}
}
