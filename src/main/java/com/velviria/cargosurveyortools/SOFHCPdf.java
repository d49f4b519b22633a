/*
 * Loads one statement-of-facts record from a local SQLite database on a background task, draws it
 * as a one-page report, and lets the user view and email the result. The report is either a PDF or
 * a JPEG bitmap, depending on the export-format preference and the API level. onCreate reads
 * preferences, opens the database and starts CreateReportTask. That task fills reportValues
 * through extractReportValues, then onPostExecute calls CreatePdf or CreateImageFile, and both of
 * those call drawPage on a shared canvas and paint. After saving, the file opens in a viewer; when
 * the viewer returns, onActivityResult offers email, and the email result ends the activity.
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
 * Nearly all state lives in instance fields so that the task callbacks, the dialog listeners and
 * the drawing helpers can share it. Every drawing helper writes through the canvas and paint that
 * CreatePdf or CreateImageFile sets up just before drawPage runs.
 */
public class SOFHCPdf extends Activity {
	
	SQLiteDatabase database;
	/**
	 * Opened in onCreate with openOrCreateDatabase and closed by the background task once the data
	 * is read, so it must not be used after doInBackground.
	 */
	String dbName = "Ships.db";
	
	/**
	 * Set only by CreatePdf; when it is null, onActivityResult and ConfirmSendByEmail take the
	 * JPEG path instead.
	 */
	File TxferRptfile;
	
	/**
	 * Read from the ExportFormat preference with a default of Pdf; any other value, or an API
	 * level below KitKat, produces a JPEG.
	 */
	String PreferredExportFormat;
	/**
	 * Record key taken from the tableName extra; it is both the database lookup key and part of
	 * each output file name.
	 */
	String PDFFileNameSOFHCPdf = "";
	
	/**
	 * Holds the row last returned by returnSO2Data. As read below, indices 0 to 3 are ship, port,
	 * cargo and date, 4 and 5 are one tank's name and reading, 6 and 7 are intro and disclaimer
	 * text, and 8 is the tank count.
	 */
	ArrayList<String> DataSOF2 = new ArrayList<String>();
	/**
	 * Flat list built by extractReportValues: a name and reading pair for each tank, then intro,
	 * disclaimer, ship, port, cargo and date.
	 */
	ArrayList<String> reportValues = new ArrayList<String>();
	ArrayList<String> DataSOF = new ArrayList<String>();
	
	String introTextSOF2= "";
	String disclaimerTextSOF2="";
	
	/**
	 * Chooses how the drawing helpers measure and draw text, and later picks the email subject;
	 * onPostExecute sets it before any drawing starts.
	 */
	boolean drawingImage = false;
	/**
	 * Set at the end of extractReportValues; doInBackground waits on it before returning.
	 */
	boolean ReportCreationCompleted = false;
	
	private int currentFontSize = 12;
	
	/**
	 * Grid column widths in page units. In drawLinesForSOF2 the first divider sits at leftX+5 =
	 * 25, the next at 25+stQDNOD0 = 125, and the last at 125+stKlNOD0+50 = 245.
	 */
	static float stBblNOD0=70;
    static float stKlNOD0 = 70;
    static float stMTNOD0 = 70;
    static float stQDNOD0 = 100;
    /**
     * Set in drawPage to 20+100+70+70+70 = 330.
     */
    static float stEndPointNOD0 = 0f;
    
    /**
     * Running Y position as the page is laid out top to bottom. It is static, so it is shared
     * across instances; drawBoxForLogo resets it on each page before anything adds to it.
     */
    static float stEndYSOF2;
	
	/**
	 * Right edge of the header frame drawn by drawBoxForLogo.
	 */
	float stEndPoint = 600.0f;
	float leftX = 20;
	float topY = 30;
	/**
	 * Page size used by drawText for its fit test (reportWidth - 2). CreateImageFile changes these
	 * to 860 by 712 for the bitmap; CreatePdf leaves reportWidth at this starting value.
	 */
	int reportHeight = 612;
	int reportWidth = 792;
	/**
	 * Bottom edge of the tank grid, set by drawLinesForSOF2.
	 */
	float lowestY;
	
	/**
	 * Line pitch for every row; drawPage sets it to 15 before any other drawing.
	 */
	float heightOfFrame;
	float dataStartY;
	
	private String txtDisclaimer;
	private String txtCompany;
    private String txtSurveyor;
    private String txtMaster;

    String strShip;
    String strPort;
    String strCargo;
    String strDateRO;
	
	/**
	 * Spinner shown while the background task reads the database and dismissed in onPostExecute.
	 */
	ProgressDialog progressBar;
	
	/**
	 * Filled from the mail1 to mail4 preferences, two per list; blank addresses are kept as empty
	 * strings.
	 */
	ArrayList<String> listMailAddressTO = new ArrayList<String>();
	ArrayList<String> listMailAddressCC = new ArrayList<String>();

	/**
	 * onActivityResult treats PdfRequestCode as a return from a viewer and any other code as the
	 * return from the email app.
	 */
	int PdfRequestCode = 1;
	int EmailRequestCode = 2;
	
	/**
	 * Set to 44 to mark KitKat or newer; it is only ever compared with >= 44.
	 */
	int APIVersion = 0;
	
	Paint paint;
	Canvas canvas;
	
	/**
	 * JPEG output file, set by SaveImage and reused by ConfirmOverwriteImage and
	 * ConfirmSendByEmail.
	 */
	File imageFile;
	
	/**
	 * Page bitmap for the JPEG path; it must still be alive when ConfirmOverwriteImage compresses
	 * it.
	 */
	Bitmap newBitmap = null;	
	
	// Pdf
	PdfDocument.PageInfo pageInfo;
	/**
	 * The page and document stay open across ConfirmOverwriteDialog when the file already exists,
	 * so the write can happen after the user answers.
	 */
	PdfDocument.Page page;	
	PdfDocument document;
	OutputStream os;

	/**
	 * Output file name for both paths, despite the field name.
	 */
	String pdfFileName;
	
	/**
	 * External storage root used for the PDF path and its toast message.
	 */
	String pathName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// Bundle.getString returns null when the key is absent, and a null key shows up in
			// file names as the text "null".
			PDFFileNameSOFHCPdf = extras.getString("tableName");
		}
		setTitle("Preparing report");
		
		// Default shared preferences supply the export format, the four mail addresses and the
		// disclaimer.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Get report format preference
		PreferredExportFormat = settings.getString("ExportFormat", "Pdf");
		
		// Initialise report data slots
		DataSOF2.clear();
		// Fills 20 empty slots so the list has the indices read later; extractReportValues
		// replaces it with the database row.
		for (int i=0;i<20;i++) {
			DataSOF2.add("");
		}
		
		// Get mail addresses
		String mailAddr1 = settings.getString("mail1", "");
		String mailAddr2 = settings.getString("mail2", "");
		String mailAddr3 = settings.getString("mail3", "");
		String mailAddr4 = settings.getString("mail4", "");
		// Blank entries are still added, so each array passed to the email intent has exactly two
		// slots.
		listMailAddressTO.add(mailAddr1);
		listMailAddressTO.add(mailAddr2);
		listMailAddressCC.add(mailAddr3);
		listMailAddressCC.add(mailAddr4);
		
		// Footer disclaimer printed by drawSignatureFooter, separate from the record's own
		// disclaimer text.
		txtDisclaimer = settings.getString("disclaimer", "");

		// Lock screen rotation
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Display progress dialog
		progressBar = new ProgressDialog(SOFHCPdf.this);
        // Indeterminate spinner, because the task reports no progress.
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");
        
        // Get API version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// PdfDocument needs KitKat, so below it onPostExecute falls back to the JPEG path.
        	APIVersion = 44;
        }
        
		// Get the data thread and run
		database = openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		// The database must already be open, because doInBackground reads it and then closes it.
		SOFHCPdf.CreateReportTask task = new SOFHCPdf.CreateReportTask();
		task.execute();
	}
	@Override
	public void finish() {
        super.finish();
	}
	/**
	 * Runs on the background thread, so it must not touch views or the canvas.
	 */
	private void PrepareReportData() {
		reportValues = extractReportValues();
	}
	/**
	 * JPEG path: sets a 712 by 860 page to match the PDF page, draws into an in-memory bitmap and
	 * saves it. topY is put back to its entry value if it grew, on both the success and the error
	 * paths.
	 */
	private void CreateImageFile() {
		
		reportHeight = 860;
		reportWidth = 712;
		float tmpTopY = topY;
		
		// For a key of T1 this gives "SOFHC -T1.jpg".
		pdfFileName = "SOFHC -" + PDFFileNameSOFHCPdf + ".jpg";
			
		try {
				
			// Create a bitmap if image display is requested
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			// ARGB_8888 uses 4 bytes per pixel, so 712 × 860 × 4 = 2,449,280 bytes for the page.
			newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, conf);
			// A new bitmap starts fully transparent; filling it white gives the text a white page
			// background.
			newBitmap.eraseColor(Color.WHITE);
				
			canvas = new Canvas(newBitmap);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	       	paint.setColor(Color.BLACK);
	       	
	       	paint.setTextSize(12);
	       	paint.setTextAlign(Paint.Align.LEFT);
	       	
	       	// drawPage must finish before SaveImage, because SaveImage compresses the bitmap as it
	       	// stands.
	       	drawPage();
	       	SaveImage();
	       	if (topY > tmpTopY) {
	       		topY = tmpTopY;
	       	}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
			if (topY > tmpTopY) {
	       		topY = tmpTopY;
	       	}
		}
	}
	/**
	 * Writes the bitmap to a saved_images folder under external storage as a quality 100 JPEG,
	 * then opens it in a viewer. If the file already exists, this method returns at once and
	 * ConfirmOverwriteImage does the write.
	 */
	private void SaveImage() {
		String filename = Environment.getExternalStorageDirectory().toString();
		File dirImages= new File(filename+"/saved_images");
		// Creates the folder when it is missing; an existing folder is left as it is.
		dirImages.mkdirs();
		imageFile = new File(dirImages,pdfFileName);
		if (imageFile.exists()) {
       		ConfirmOverwriteImage();
       		return;
       	}
		try {
			 FileOutputStream out = new FileOutputStream(imageFile);
			 // Quality 100 asks for the least lossy JPEG encoding.
			 newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			 out.flush();
			 out.close();
			 Toast.makeText(SOFHCPdf.this, "Jpg saved in " + dirImages+"/" + pdfFileName, Toast.LENGTH_SHORT).show();
			 
			 if (imageFile.exists()) {
	        	Intent intent;
	            // Below Android 7 a file Uri is passed. From Android 7 on, file Uris cannot be
	            // shared with other apps, so a FileProvider content Uri with a read grant is used
	            // instead.
	            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
	            	Uri uri = Uri.fromFile(imageFile);
		            intent = new Intent(Intent.ACTION_VIEW);
		            intent.setDataAndType(uri, "image/jpeg");
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            } else {
	            	Uri uri = FileProvider.getUriForFile(SOFHCPdf.this,
	    		            "com.velviria.cargosurveyortools.provider",imageFile);
	    		    intent = new Intent(Intent.ACTION_VIEW);
	    		    intent.setDataAndType(uri,"image/jpeg");
	    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            }
	            
	            try {
	               	// PdfRequestCode is reused here, so onActivityResult offers email when the
	               	// image viewer returns.
	               	startActivityForResult(intent,PdfRequestCode);
	            } catch (ActivityNotFoundException e) {
	               		Toast.makeText(SOFHCPdf.this, "No Application Available to View Image",
	               		   Toast.LENGTH_SHORT).show();
	            }
	    	}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SOFHCPdf.this, "Error saving jpg file",
						Toast.LENGTH_SHORT).show();
			}
	}
	
    /**
     * PDF path: draws one 712 by 860 page and writes it to the external storage root. It then
     * opens the file in a viewer, or hands off to ConfirmOverwriteDialog when the file already
     * exists.
     */
    private void CreatePdf() {
    	// For a key of T1 this gives "SOFHC -T1-Full.pdf".
    	pdfFileName = "SOFHC -" + PDFFileNameSOFHCPdf + "-Full.pdf";
		
		// US Letter, no margins
		PrintAttributes attr = new PrintAttributes.Builder()
			  .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
			  .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
			  .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
			  .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
			  .build();
		
		// The print attributes ask for US Letter with no margins, but the page size itself comes
		// from the PageInfo built next.
		document = new PrintedPdfDocument(SOFHCPdf.this, attr);

		// crate a page description
		pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
		
		// start a page
		page = document.startPage(pageInfo);

		// draw something and get canvas
		canvas = page.getCanvas();
		paint = new Paint();

		paint.setColor(Color.BLACK);
		// Base size for the first drawPage steps; drawPage sets the size again itself.
		paint.setTextSize(12);

		reportHeight = 0;
       	// drawPage must run between startPage and finishPage, because the page canvas is only
       	// valid while the page is open.
       	drawPage();
       	document.finishPage(page);
              	
       // write the document content
       try {
       		pathName = Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName,pdfFileName);
            
            // When the file exists, the document is left open and the write moves to the OK button
            // of ConfirmOverwriteDialog; its NO button closes the document.
            if (TxferRptfile.exists()) {
            	ConfirmOverwriteDialog();
            	return;
            }
            
            os = new FileOutputStream(TxferRptfile);
            // writeTo must come before close, because a closed document cannot be written.
            document.writeTo(os);
            document.close();                	
            os.close();
        	
            Toast.makeText(SOFHCPdf.this, "Pdf saved in " + pathName+"/" + pdfFileName,
            	Toast.LENGTH_LONG).show();
      	    
        	if (TxferRptfile.exists()) {
        		// Present file in a viewer
        		Intent intent;
        		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
	            	Uri uri = Uri.fromFile(TxferRptfile);
		    	    intent = new Intent(Intent.ACTION_VIEW);
		    	    intent.setDataAndType(uri,
		    	       "application/pdf");

		    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                	Uri uri = FileProvider.getUriForFile(SOFHCPdf.this,
        		            "com.velviria.cargosurveyortools.provider",TxferRptfile);
        		    intent = new Intent(Intent.ACTION_VIEW);
        		    intent.setDataAndType(uri,"application/pdf");
        		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

        		try {
      		    	startActivityForResult(intent,PdfRequestCode);
        		} catch (ActivityNotFoundException e) {
        			Toast.makeText(SOFHCPdf.this, "No Application Available to View PDF",
        					Toast.LENGTH_SHORT).show();
      		    }
        	}
        } catch (Exception e) {
        	// On failure the stream and the document are both closed before the message is shown,
        	// which releases the page resources.
        	try {
        		if (os != null) os.close();
        	} catch (IOException ignored) {
        	}
        	document.close();
        	Toast.makeText(SOFHCPdf.this, e.getMessage(),
           		Toast.LENGTH_SHORT).show();
        }
    }
		
	/**
	 * Row 1 gives the tank count and the intro and disclaimer texts. Each tank i then reads row
	 * i+1 for its name and reading. With three tanks, rows 1, 2 and 3 are read, DataSOF gets six
	 * tank entries and then six trailing entries, and ship, port, cargo and date come from row 3.
	 */
	private ArrayList<String> extractReportValues() {

		String introText;
		String disclaimerText;
		
		// Get number of tanks
		int numTanks;
		
        DataSOF2=ShipDataInterface.returnSO2Data(this,database,
        		PDFFileNameSOFHCPdf,1);
        // A count that is not a number throws NumberFormatException here; the task's finally block
        // still closes the database.
        numTanks = Integer.parseInt(DataSOF2.get(8));
        introText = DataSOF2.get(6);
        disclaimerText = DataSOF2.get(7);
        // With a count of 0 the loop is skipped, and DataSOF2 keeps the row 1 values.
        for (int i=0; i < numTanks; i++) {
            DataSOF2=ShipDataInterface.returnSO2Data(this,database,
                PDFFileNameSOFHCPdf,i+1);
            DataSOF.add(DataSOF2.get(4));
            DataSOF.add(DataSOF2.get(5));
        }
        
        DataSOF.add(introText);
        DataSOF.add(disclaimerText);
        // Ship
        DataSOF.add(DataSOF2.get(0));
		
		// Port
		DataSOF.add(DataSOF2.get(1));

		// Cargo
		DataSOF.add(DataSOF2.get(2));

		// Report date
		DataSOF.add(DataSOF2.get(3));
		
		// Set just before returning, on the same thread that later checks it in doInBackground.
		ReportCreationCompleted = true;
        return DataSOF;
	}
	
	/**
	 * Asks whether to mail the saved report; either answer then calls onBackPressed, which leaves
	 * the activity.
	 */
	private void ConfirmSendByEmail() {
		FrameLayout view = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(view)
        .setTitle("Do you want to send report by email?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                	// TxferRptfile is only null on the JPEG path, so in that case the image file
                	// is attached instead.
                	if (TxferRptfile == null) {
                		TxferRptfile = imageFile;
                	}
                	if (TxferRptfile.exists()) {
	                    // the mailto: does the work for you...
	                    String[] mailAddrTO = new String[2];
	                    String[] mailAddrCC = new String[2];

	                	// Each list holds two entries, so toArray fills the two-slot arrays in
	                	// place.
	                	mailAddrTO = listMailAddressTO.toArray(mailAddrTO);
	                	mailAddrCC = listMailAddressCC.toArray(mailAddrCC);

                        Uri fileToSend = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(TxferRptfile)
                                : FileProvider.getUriForFile(SOFHCPdf.this,
                                "com.velviria.cargosurveyortools.provider", TxferRptfile);
	                    // ACTION_SENDTO with a bare mailto: Uri limits the choice to email apps;
	                    // the recipients travel in the extras.
	                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
	                    emailIntent.setData(Uri.parse("mailto:"));
	                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailAddrTO);
	                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, mailAddrCC);

                        if (! drawingImage) {
	                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "HC Report (Pdf)");
	                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "HC Report");
                        } else {
	                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "HC Report (Jpg)");
	                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "HC Report");
                        }

	                    emailIntent.putExtra(Intent.EXTRA_STREAM, fileToSend);
	                    // The read-grant flag covers Uris in the intent data and ClipData but not
	                    // the EXTRA_STREAM extra, so the attachment Uri is also put in ClipData.
	                    emailIntent.setClipData(ClipData.newRawUri("", fileToSend));
	                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	                    try {
			               	// If no email app resolves, nothing starts and no message is shown;
			               	// the dialog still closes and the activity is left.
			               	if(emailIntent.resolveActivity(getPackageManager()) != null){
	                    		// The email app's return reaches onActivityResult with
	                    		// EmailRequestCode, which finishes the activity.
	                    		startActivityForResult(emailIntent,EmailRequestCode);
	                    	}

                        } catch (ActivityNotFoundException e) {
	                    	Toast.makeText(SOFHCPdf.this, "No Application Available to Send mail",
	                        	Toast.LENGTH_SHORT).show();
	                    }
	                }
                }
                catch (Exception e) {
                	Toast.makeText(SOFHCPdf.this, e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            	onBackPressed();
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Consumes every key, including Back, so the dialog can only be closed with one of
				// its two buttons.
				return true;
			}
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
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
	 * OK writes the still-open PDF document over the existing file and opens it in a viewer; NO
	 * closes the document and leaves the activity.
	 */
	private void ConfirmOverwriteDialog() {
		FrameLayout view = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(view)
        .setTitle("Entry exists, overwrite?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                	
    	            // FileOutputStream truncates the existing file, so the old contents are
    	            // replaced.
    	            os = new FileOutputStream(TxferRptfile);
    	            document.writeTo(os);
    	            document.close();                	
    	            os.close();
      	            
    	            Toast.makeText(SOFHCPdf.this, "Pdf saved in " + pathName+"/" + pdfFileName,Toast.LENGTH_LONG).show();

    	            if (TxferRptfile.exists()) {
    	            	// Present file in a viewer
    	            	Intent intent;
    	            	if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
    	            		Uri uri = Uri.fromFile(TxferRptfile);
    	            		intent = new Intent(Intent.ACTION_VIEW);
    	            		intent.setDataAndType(uri, "application/pdf");
    	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	} else {
    	            		Uri uri = FileProvider.getUriForFile(SOFHCPdf.this,
    	            				"com.velviria.cargosurveyortools.provider",TxferRptfile);
    	            		intent = new Intent(Intent.ACTION_VIEW);
    	            		intent.setDataAndType(uri,"application/pdf");
    	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	            		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	            	}
    	            	
    	            	try {
    	            		startActivityForResult(intent,PdfRequestCode);
    	            	} catch (ActivityNotFoundException e) {
    	            		Toast.makeText(SOFHCPdf.this, "No Application Available to View PDF",
    	            				Toast.LENGTH_SHORT).show();
    	            	}
    	            }
    	            
                }
                catch (IOException e) {
                	try {
                		if (os != null) os.close();
                	} catch (IOException ignored) {
                	}
                	// The document is closed on failure too; after that it cannot be written
                	// again.
                	document.close();
                	Toast.makeText(SOFHCPdf.this, e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	try {
					document.close();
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
	 * Image version of the overwrite prompt; the bitmap drawn earlier stays in newBitmap until the
	 * user answers.
	 */
	private void ConfirmOverwriteImage() {
		FrameLayout view = new FrameLayout(this);
        new AlertDialog.Builder(this).setView(view)
        .setTitle("Entry exists, overwrite?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                	
                	// Deletes the old file first; FileOutputStream then creates it again.
                	imageFile.delete();
                	FileOutputStream out = new FileOutputStream(imageFile);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
       			    out.flush();
    	            out.close();
      	            
    	            Toast.makeText(SOFHCPdf.this, "Jpg saved in " + imageFile.toString(),Toast.LENGTH_LONG).show();

    	            if (imageFile.exists()) {
    	            	// Present file in a viewer
    	            	Intent intent;
    	            	if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
    	            		Uri uri = Uri.fromFile(imageFile);
    	            		intent = new Intent(Intent.ACTION_VIEW);
    	            		intent.setDataAndType(uri, "image/jpeg");
    	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	} else {
    	            		Uri uri = FileProvider.getUriForFile(SOFHCPdf.this,
    	            				"com.velviria.cargosurveyortools.provider",imageFile);
    	            		intent = new Intent(Intent.ACTION_VIEW);
    	            		intent.setDataAndType(uri,"image/jpeg");
    	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	            		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	            	}
    	            	
    	            	try {
    	            		// The same request code as the PDF viewer, so the email offer follows
    	            		// here too.
    	            		startActivityForResult(intent,PdfRequestCode);
    	            	} catch (ActivityNotFoundException e) {
    	            		Toast.makeText(SOFHCPdf.this, "No Application Available to View Image",
    	            				Toast.LENGTH_SHORT).show();
    	            	}
    	            }
    	            
                }
                catch (IOException e) {
                	Toast.makeText(SOFHCPdf.this, e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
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
	 * Reads the database off the UI thread; the drawing and saving run on the UI thread in
	 * onPostExecute, which can show toasts and dialogs.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			progressBar.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... unused) {
			try {
				// The finally block closes the database even when extraction throws; the exception
				// then leaves doInBackground and onPostExecute is not called.
				PrepareReportData();
			} finally {
				database.close();
			}
	        // extractReportValues sets the flag before returning on this same thread, so on a
	        // normal return the loop ends at once.
	        while (! ReportCreationCompleted) {
	        }
			// Return to main thread				
			return null; 
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			progressBar.dismiss();
			// Both conditions must hold for a PDF: KitKat or newer, and the preference equal to
			// "Pdf" exactly, with case mattering.
			if (APIVersion >= 44 && (PreferredExportFormat.equals("Pdf"))) {
				drawingImage = false;
				CreatePdf();
			} else {
				drawingImage = true;
				CreateImageFile();
			}
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any return from the viewer leads to the email offer if the
		// file exists.
		if (requestCode == PdfRequestCode) {
			if (TxferRptfile != null) {
				if (TxferRptfile.exists()) {
					ConfirmSendByEmail();
				} 
			} else {
				if (imageFile != null) {
					if(imageFile.exists()) {
						ConfirmSendByEmail();
					} 
				}
			}
		} else {
			// Reached when the email app returns, and also for any other request code.
			finish();
		}
	}
	
    /**
     * Lays out the page from top to bottom, using stEndYSOF2 as the running Y: header block, title
     * and intro, grid, tank rows, disclaimer and acknowledgement, then a footer at the fixed Y of
     * 730. It always returns 0, and currentFontSize is put back to its value on entry.
     */
    private int drawPage() {

    	int mySavedFontSize = currentFontSize;
    	currentFontSize = 12;
		paint.setTextSize(currentFontSize);
       	// Every row offset below is a multiple of this 15-unit pitch.
       	heightOfFrame = 15.0f;
       	dataStartY = topY + 10 * 19.0f + heightOfFrame;
       	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		
		// Get report format preference
		PreferredExportFormat = settings.getString("ExportFormat", "Pdf");
		
       	// Empty texts keep the values from any earlier draw instead of blanking them.
       	if (! DataSOF2.get(6).equals("")) {
			introTextSOF2 = DataSOF2.get(6);
       }
		if (! DataSOF2.get(7).equals("")) {
			disclaimerTextSOF2 = DataSOF2.get(7);
       }
		strShip = DataSOF2.get(0);
       	strPort = DataSOF2.get(1);
       	strCargo = DataSOF2.get(2);
       	strDateRO = DataSOF2.get(3);

       	// Draw customer logo
		drawLogoForSOF2();
		// drawBoxForLogo, called from drawLogoForSOF2, has just set stEndYSOF2; with topY 30 that
		// is 185, and adding 30 here gives 215 as the title baseline.
		stEndYSOF2 += 2*heightOfFrame;
		
		// Draw report title
		float introLines=drawTitleForSOF2(stEndYSOF2);
		dataStartY=introLines*heightOfFrame+stEndYSOF2;

		// 20 + 100 + 70 + 70 + 70 = 330.
		stEndPointNOD0=leftX+stQDNOD0+stKlNOD0+stBblNOD0+stMTNOD0;
		// introLines is the line count of the intro text alone, as returned by drawTitleForSOF2. The
		// intro starts three frames below the title, so the grid starts below its last line.
		stEndYSOF2 += (introLines+3)*heightOfFrame;
		
		// Draw Abscissas
		drawLinesForSOF2(stEndYSOF2+5);
       	
		// Set font
		currentFontSize = 9;
       	paint.setTextSize(currentFontSize);

       	// Draw header line
		float ytmp = stEndYSOF2 + 2*heightOfFrame;
		// drawHeaderForSOF2 subtracts one frame, so the header baseline sits at stEndYSOF2+15,
		// inside the first grid row, which runs from +5 to +20. With an intro of two lines,
		// stEndYSOF2 is 215 + 75 = 290 and the header baseline is 305.
		drawHeaderForSOF2(ytmp);
		
		// Draw names column
		ytmp=stEndYSOF2+heightOfFrame;
		String tName;
		String tValue;
		// The count comes from the last row fetched, while reportValues was sized from row 1's
		// count; the loop reads pairs by index, so both counts must agree.
		int numTanks = Integer.parseInt(DataSOF2.get(8));
		// Steps over name and reading pairs. The first drawn tank lands at stEndYSOF2+30, inside
		// the second grid row, which runs from +20 to +35.
		for (int i=0;i<(2*numTanks);i+=2) {
			tName = reportValues.get(i);
			tValue = reportValues.get(i+1);
			// A tank with an empty reading is skipped without moving down, so the tanks after it
			// move up a row.
			if (tValue.length() > 0) {
				if (!tValue.equals("")) {
					ytmp+=heightOfFrame;
					drawText(tName, leftX+40, ytmp, false);
					// The reading starts at x 170, inside the second column, which spans 125 to
					// 245.
					float tmpx=leftX+150;
					drawText(tValue, tmpx, ytmp, false);
				}
			}
		}
		// A gap of 60 units below the last drawn tank.
		ytmp+=4*heightOfFrame;
		float tmpx=leftX+5;
		if (disclaimerTextSOF2==null) {
			disclaimerTextSOF2="";
		} else {
			if (disclaimerTextSOF2.length()==0) {
				disclaimerTextSOF2="";

			}
		}
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
		// drawLongText returns at least 1, so the acknowledgement line always starts at least one
		// frame below where the disclaimer starts.
		ytmp += drawLongText(disclaimerTextSOF2,tmpx,ytmp)*heightOfFrame;
		String strText="Kindly acknowledge receipt of this letter.";
		drawText(strText,tmpx, ytmp, false);
		
		// Footer labels are drawn at size 8; drawSignatureFooter sets size 12 again when it ends.
		currentFontSize = 8;
		paint.setTextSize(currentFontSize);

		// Draw footer
		drawSignatureFooter(730);

		currentFontSize = mySavedFontSize;       	
       	
       	return 0;
    }
	/**
	 * Draws the title at size 10, the Vessel and Terminal box row two frames below it, and then
	 * the intro text. Only the intro's line count is returned, which drawPage uses to place the
	 * grid.
	 */
	private float drawTitleForSOF2(float stEndY) {
       	float x=leftX;
        String txtTitle;
        txtTitle = "Statement of facts: HC content in cargo tanks ";
        float tmpTitle;
        float y = stEndY;

        // Report title
        currentFontSize = 10;
		paint.setTextSize(currentFontSize);
		tmpTitle=drawLongText(txtTitle,x,y);
		// Moves down by the number of lines the title used, so the box row starts on the line
		// after a wrapped title.
		y=y+tmpTitle*heightOfFrame;
		
		// Addressed to: vessel or terminal
		int selValue = 150;
		// Boxes of side 15 at x+150 and x+250. Their top is y−10, so each box spans y−10 to y+5
		// around the text baseline y.
		drawSelectionBox(x+selValue,y-heightOfFrame+5,15);
		drawSelectionBox(x+selValue+100,y-heightOfFrame+5,15);
		drawText("This notice is served to:", x, y,false);
		// An X is drawn inside the first box, so Vessel is the marked choice.
		drawText("X", x + selValue + 5, y,false);
		drawText("Vessel", x + selValue + 20, y,false);
		drawText("Terminal", x + selValue + 20 + 100, y,false);
		y=2*heightOfFrame+y;
		
		// Print introduction text
		if (introTextSOF2.length() == 0) {
			// A blank intro becomes a single space, so drawLongText still draws one line and
			// returns 1.
			introTextSOF2 = " ";
		}
		return drawLongText(introTextSOF2,x,y);
	}
	/**
	 * Outlines a square with its top-left corner at (x, y) from four separate lines, using the
	 * current paint.
	 */
	private void drawSelectionBox(float x, float y, float size) {
		float xlt=x;
		float ylt=y;
		float xrt=x+size;
		float yrt=y;
		float xlb=x;
		float ylb=y+size;
		float xrb=x+size;
		float yrb=y+size;

		// top line
		drawLineFromPoint(xlt, ylt, xrt, yrt);
		
		// bottom line
		drawLineFromPoint(xlb, ylb, xrb, yrb);
		
		// left line
		drawLineFromPoint(xlt, ylt, xlb, ylb);
		
		// right line
		drawLineFromPoint(xrt, yrt, xrb, yrb);
	}
	private void drawHeaderForSOF2(float ytmp) {
		// Column labels at x 27 and at 27 + 100 = 127, just right of the grid dividers at 25 and
		// 125.
		float tmpx = leftX+7;
		ytmp = ytmp - heightOfFrame - 0;
		String strText=" Tank";
		drawText(strText, tmpx, ytmp,false);
		strText="   HC reading (ppm)";
		drawText(strText, tmpx+stQDNOD0, ytmp,false);
	}
	// Draws text word by word, wrapping at the right margin; returns the number of lines used
	private float drawLongText(String strText, float startX, float startY) {

		// Starts at 1, so even a text that fits on one line counts as one line.
		float lineCount = 1;
		// The PDF path measures text advance against 609 and 610; the image path uses ink bounds
		// against 605.
		if (! drawingImage) {
        	if((startX+paint.measureText(strText)) > 610) {
        		try {
        			// Splits on single spaces and redraws each word with one trailing space, so
        			// runs of spaces collapse.
        			String[] arrList=strText.split(" ");
    				for(String word:arrList ) {
    					// Wraps before a word that would pass 609, moving back to leftX and down
    					// one frame.
    					if((paint.measureText((word)) + startX) > 609){
    						startX = leftX;
    						startY = startY + heightOfFrame;
    						lineCount++;
    					}
    					strText = word+" ";
    					// The PDF path draws through drawText, which applies its own fit test; the
    					// image path draws straight on the canvas.
    					drawText(strText, startX, startY,false);
    					startX +=paint.measureText(strText);
    					// A word that ends past 609 also starts a new line, even when it is the
    					// last word, and that line is counted.
    					if (startX > 609) {
    						startX = leftX;
    						startY = startY + heightOfFrame;
    						lineCount++;
    					}
    				}
        		} catch (Exception e) {
    			}
    		} else {
    			drawText(strText, startX, startY,false);
    		}
        } else {
        	Rect textBounds = new Rect();
            paint.getTextBounds(strText, 0, strText.length(), textBounds);
        	int w=textBounds.width();
        	if((startX+w) > 605) {
        		String[] arrList=strText.split(" ");
				for(String word:arrList ) {
					if((paint.measureText((word)) + startX) > 605){
						startX = leftX;
						startY = startY + heightOfFrame;
						lineCount++;
					}
					strText = word+" ";
					canvas.drawText(strText, startX, startY, paint);
					startX +=paint.measureText(strText);
					if (startX > 605) {
						startX = leftX;
						startY = startY + heightOfFrame;
						lineCount++;
					}
				}
        	} else {
        		canvas.drawText(strText, startX, startY, paint);
        	}
        }
		return lineCount;
	}
	/**
	 * Draws one line of text. When the text does not fit before reportWidth − 2 and is not
	 * right-justified, the last four words move to the line below and the rest stay. With six
	 * words, the first two stay on y and the last four go to y+15; the caller is not told about
	 * the extra line.
	 */
	private void drawText(String strText, float x, float y, boolean rightJustify) {
    	if (! drawingImage) {
    		if (rightJustify) {
    			// Every call in this class passes false, so the alignment is left unchanged here.
    			paint.setTextAlign(Paint.Align.RIGHT);
    		}
    		if((x+paint.measureText(strText)) <= reportWidth - 2 || (rightJustify) ) {
    			canvas.drawText(strText, x, y, paint);
    		} else {
    			try {
    				String[] arrList=strText.split(" ");
    				String str1 = "";
    				String str2 = "";
    				// Text of four words or fewer is drawn unsplit even when it is too wide.
    				if (arrList.length> 4) {
    					for (int i=0; i<(arrList.length-4);i++) {
    						str1=str1+arrList[i]+" ";
    					}
    					for (int i=(arrList.length-4); i<arrList.length; i++) {
    						str2 = str2+arrList[i]+" ";
    					}
    					canvas.drawText(str1, x, y, paint);
    					canvas.drawText(str2, x, y+heightOfFrame, paint);
    				} else {
    					canvas.drawText(strText, x, y, paint);
    				}
    			} catch (Exception e) {
    				// Still doesn't work - truncate string
    				float textWidth = paint.measureText(strText);
    				// Cuts the text in proportion to a 62-unit width; for example, 20 characters
    				// measuring 124 keep 20 × 62 / 124 = 10 characters.
    				float maxWidth = 62;
    				if (textWidth > maxWidth) {
    					int numberOfCharacters = (int)(strText.length()*(maxWidth)/textWidth);
    					String str1 = strText.substring(0,numberOfCharacters);
    					canvas.drawText(str1, x, y, paint);
    				}
    			}
    		}
    		if (rightJustify) {
    			paint.setTextAlign(Paint.Align.LEFT);
    		}

    	} else {
        	// Ink bounds can be narrower than measureText's advance, so the image path may accept
        	// text that the PDF path would split.
        	Rect textBounds = new Rect();
            paint.getTextBounds(strText, 0, strText.length(), textBounds);
    		if (rightJustify) {
    			paint.setTextAlign(Paint.Align.RIGHT);
    		}
    		int w=textBounds.width();
			if((x+w) <= reportWidth - 2 || (rightJustify) ) {
				canvas.drawText(strText, x, y, paint);
			} else {
				String[] arrList=strText.split(" ");
				String str1 = "";
				String str2 = "";
				if (arrList.length> 4) {
					for (int i=0; i<(arrList.length-4);i++) {
						str1=str1+arrList[i]+" ";
					}
					for (int i=(arrList.length-4); i<arrList.length; i++) {
						str2 = str2+arrList[i]+" ";
					}
					canvas.drawText(str1, x, y, paint);
					canvas.drawText(str2, x, y+heightOfFrame, paint);
				} else {
					canvas.drawText(strText, x, y, paint);
				}
			}
    		if (rightJustify) {
    			paint.setTextAlign(Paint.Align.LEFT);
    		}
        }
	}
	private void drawLineFromPoint(float x1, float y1, float x2, float y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
	/**
	 * Reads the logo path and the company, surveyor and master names from preferences. It draws
	 * the logo at the top left, then three rows of header text, and finally calls drawBoxForLogo,
	 * which sets the Y where the title starts.
	 */
	private void drawLogoForSOF2() {
		
		Bitmap myLogo = null;
		
		// Get customer preference for logo, company, surveyor and master names
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		String savedLogoFile = settings.getString("logoview", "");
		
		txtCompany=settings.getString("companyhdr", "");
		txtSurveyor=settings.getString("surveyorname", "");
		txtMaster=settings.getString("mastername", "");
		
		// With no logo path set, the logo is skipped and only the header text and frame are drawn.
		if (!savedLogoFile.equals("")) {
			// Draw logo here
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Make bitmap scalable
			Bitmap bMap = BitmapFactory.decodeFile(savedLogoFile, options);
			if (bMap != null) {
			int logoWidth = 144;
			int logoHeight = 144;
			// Scaled to 144 × 144 whatever the source aspect ratio. decodeFile returns null for a
			// path it cannot decode, and the logo is then skipped.
			Bitmap sMap = Bitmap.createScaledBitmap(bMap, logoWidth, logoHeight, true);

			// Make bitmap rounded
			myLogo = getRoundedCornerBitmap(sMap);
			
			// With leftX 20 and topY 30 the logo fills the rectangle (20, 30) to (164, 174).
			int left = (int) leftX;
			int top = (int) topY;
			int right = (int)(leftX + myLogo.getWidth());
			int bottom = (int)(topY + myLogo.getHeight());
			Rect dst = new Rect(left, top, right, bottom);

			// A null source rectangle draws the whole bitmap; a null paint uses default drawing.
			canvas.drawBitmap(myLogo, null, dst, null);
			}
		}
        
       	int numOfSpaces = 130;
       	
        // Print report header information:
       	String stHdr = txtCompany;
		String svhdr = "Surveyor: "+txtSurveyor;
        String portHdr = "Port: " + strPort;
        String dateHdr = "Date: " + strDateRO;
        String cargoHdr = "Cargo: " + strCargo;
        String ship = "SOF HC Report: " + strShip + " ";
        
        // xPosition is 150 and drawText adds leftX again, so the columns start at x 170 and 340,
        // just right of the frame lines at 167 and 335.
        int xPosition = (int) (leftX+numOfSpaces);
        // Rows sit at baselines 55, 80 and 105, each inside one band of the frame, whose lines are
        // at 35, 60, 85 and 110.
        int yPosition = (int)(topY+25);
        drawText(stHdr, leftX+xPosition, yPosition, false);
		drawText(ship, leftX + xPosition + 170, yPosition, false);
		yPosition += heightOfFrame+10;

		drawText(svhdr, leftX + xPosition, (float)yPosition, false);
		drawText(cargoHdr, leftX + xPosition+170, (float)yPosition, false);
		yPosition += heightOfFrame+10;

		drawText(dateHdr, leftX + xPosition, (float)yPosition, false);
		drawText(portHdr, leftX + xPosition+170, (float)yPosition, false);

		// Must run last, because it sets stEndYSOF2, which drawPage continues from.
		drawBoxForLogo();
	}
	private void drawBoxForLogo() {
		// Draw frame around the header fields
		int width = 168;
		int rects = 4;

		float x1af=leftX+147;
		float y1af=topY+5;
		float xright=stEndPoint;
		// Three rows of 15 + 10 = 25 each, giving 75.
		float h = 3 * (heightOfFrame+10);
		for (int i=0; i<rects; i++){
			y1af=i*(heightOfFrame+10)+topY+5;
			drawLineFromPoint(x1af, y1af, xright, y1af);
		}
		float yt=topY+5;
		drawLineFromPoint(x1af, yt, x1af, topY+h+5);
		x1af += width;
		drawLineFromPoint(x1af, yt, x1af, topY+h+5);
		xright=stEndPoint;
		drawLineFromPoint(xright, yt, xright, topY+h+5);

		// With topY 30: 30 + 75 + 5 + 75 = 185, five frames below the bottom of the frame.
		stEndYSOF2=topY+h+5+5*heightOfFrame;
	}
	/**
	 * Draws two signature blocks, Master / Chief Officer at leftX and the company at leftX+350 =
	 * 370, then the preference disclaimer 4.5 frames (67.5 units) below the footer start.
	 */
	private void drawSignatureFooter(int footerStartAt) {

		String strCompany;
		// An empty company name is replaced by the word "Company" so the block still has a
		// heading.
		if (txtCompany.length() == 0) {
			strCompany = "Company";
		} else {
			strCompany = txtCompany;
		}
		drawText(strCompany, leftX + 350, (float) footerStartAt, false);

		float tmpy;
		float tmpx;
		
		tmpy = footerStartAt + 1.5F * heightOfFrame;
		String strText = "Name      :..............................";
		tmpx = leftX + 350;
		drawText(strText, tmpx, tmpy, false);
		
		// The name baseline sits 0.2 frame (3 units) above the dotted line's baseline and 60 units
		// to the right, so it lands on the dots after the label.
		tmpy = footerStartAt + 1.3F * heightOfFrame;
		strText = txtSurveyor;
		tmpx = leftX + 350 + 60;
		drawText(strText, tmpx, tmpy, false);

		tmpy = footerStartAt + 3 * heightOfFrame;
		strText = "Signature :..............................";
		tmpx = leftX+350;
		drawText(strText, tmpx, tmpy, false);

		tmpy = footerStartAt;
		strText = "Master / Chief Officer";
		tmpx = leftX;
		drawText(strText, tmpx, tmpy, false);
		
		tmpy = footerStartAt + 1.5F * heightOfFrame;
		strText = "Name      :..............................";
		tmpx = leftX;
		drawText(strText, tmpx, tmpy, false);
		
		tmpy = footerStartAt + 1.3F * heightOfFrame;
		strText = txtMaster;
		tmpx += 60;
		drawText(strText, tmpx, tmpy, false);

		tmpy = footerStartAt + 3 * heightOfFrame;
		strText = "Signature :..............................";
		tmpx = leftX;
		drawText(strText, tmpx, tmpy, false);

		tmpy = footerStartAt + 4.5F * heightOfFrame;
		tmpx = leftX;
		strText = txtDisclaimer;
		drawLongText(strText, tmpx, tmpy);
		// Leaves the paint at size 12 for any drawing that follows.
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
	}
	/**
	 * Returns a copy of the bitmap with corners rounded by a radius of 20. A rounded rectangle is
	 * painted first, then the bitmap is drawn with SRC_IN, which keeps bitmap pixels only where
	 * the rectangle was painted.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only the alpha of this colour matters; SRC_IN replaces its colour with the bitmap's
		// pixels.
		final int color = 0xff347CCF;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 20;
		paint.setAntiAlias(true);
		// Clears the output to transparent, so the corners outside the rounded rectangle stay
		// transparent and show the white page beneath them.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	/**
	 * Draws the tank grid starting at stEndY: one horizontal line per row boundary from x 25 to
	 * 245, plus three vertical dividers.
	 */
	private void drawLinesForSOF2(float stEndY) {
		// Draw Abscissas
		int numTanks=Integer.parseInt(DataSOF2.get(8));
		float x1=leftX+5;  //leftX=20;
		// 245 = 25 + 100 + 120, matching the last vertical divider.
		float x2OfFrame=245;
		// Draws numTanks + 2 horizontal lines, giving one header row plus one row per tank. drawPage
		// skips tanks with an empty reading, but their grid rows are still drawn.
		for (int i=0;i<=numTanks+1;i++) {
			float yd=i*heightOfFrame+stEndY-0;
			drawLineFromPoint(x1,yd,x2OfFrame,yd);
		}
		float x1af=x1;
		float y1af=stEndY-0;
		// With three tanks and stEndY 295: 295 + 4 × 15 = 355.
		lowestY=(1+numTanks)*heightOfFrame+stEndY-0;
		drawLineFromPoint(x1af, y1af, x1af, lowestY);
		// The dividers fall at x 25, 125 and 245.
		x1af += stQDNOD0;
		drawLineFromPoint(x1af, y1af, x1af, lowestY);
		x1af += stKlNOD0+50;
		drawLineFromPoint(x1af, y1af, x1af, lowestY);
	}
}
