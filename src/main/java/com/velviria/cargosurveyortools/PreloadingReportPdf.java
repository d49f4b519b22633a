/*
 * Builds a preloading survey report for one stored record and delivers it as a PDF or a JPEG.
 * onCreate reads preferences and opens Ships.db, then CreateReportTask loads the header fields and
 * eight values per tank off the UI thread through extractReportValues. Its onPostExecute picks
 * CreatePdf on KitKat or later when the ExportFormat preference is "Pdf", and CreateImageFile
 * otherwise. Both set up the shared canvas and paint and call drawPage, which draws either on
 * successive PdfDocument pages at fixed coordinates or on 860-high bands of one bitmap by moving
 * topY down. The saved file is opened in a viewer, and onActivityResult then leads through dialogs
 * offering email, CSV export and CSV email.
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

public class PreloadingReportPdf extends Activity{		


	/**
	 * Stream for the PDF file; opened in CreatePdf when the file is new, or in
	 * ConfirmOverwriteDialog after the user agrees to replace it.
	 */
	OutputStream os;
	/**
	 * Target PDF file under the external storage root; it stays null on the JPEG path, which
	 * onActivityResult and ConfirmSendByEmail use to fall back to imageFile.
	 */
	File TxferRptfile;
	String pathName;
	SQLiteDatabase database;
	String dbName = "Ships.db";
	ProgressDialog progressBar;
	/**
	 * Record key taken from the "tableName" extra; it selects the rows read through
	 * ShipDataInterface and is embedded in every output file name, e.g. "T1" gives "PreloadingRpt
	 * -T1.pdf".
	 */
	String PDFFileNamePreloadingReportPdf = "";
	/**
	 * Read from the ExportFormat preference with "Pdf" as default; any other value makes
	 * onPostExecute render a JPEG.
	 */
	String PreferredExportFormat;
    String pdfFileName;
    File imageFile;
	/**
	 * Canvas every draw helper paints on; it is repointed to canvas2 or canvas3 when a new PDF
	 * page starts, so the helpers draw on whichever page is current.
	 */
	Canvas canvas;
	Canvas canvas2;
	Canvas canvas3;
	Paint paint;
	/**
	 * page is the first PDF page, page3 the latest continuation page of the tank list and page2
	 * the closing remarks page, which drawPage leaves open for CreatePdf to finish.
	 */
	PdfDocument document;
	PdfDocument.PageInfo pageInfo;
	PdfDocument.Page page;
	PdfDocument.Page page2;
	PdfDocument.Page page3;
    /**
     * Row height behind all vertical spacing; drawPage sets it to 15 before anything is drawn.
     */
    float heightOfFrame;
    float dataStartY;
    /**
     * Bottom y of the tank frame, written by drawLinesForCHX2; a continuation row whose baseline
     * passes it starts another page or band.
     */
    float lowestY;
	
    private String strShip, strPort, strCargo, strDate, strTime, 
				   strgasfreedYNo, strCOWDetails1, strCOWDetails2, strCOWDetails3,
				   strIGInOperationYNo, strVapLocksFittedYNo, strIGReleasedForInspYNo,
				   strremarks1, strremarks2,strDisclaimer, strnumberOfTanks,
				   strCMA, strCMB, strCMC, strCMD, strCME, strCMF, strCMG, strCMH, strCMX,
				   strtankCleanMethod;

	/**
	 * Raw field list for one record index as returned by returnCHXData; the empty slots filled in
	 * onCreate are replaced by the first extractReportValues call.
	 */
	ArrayList<String> DataCHX2 = new ArrayList<String>();
    /**
     * Flat tank list, eight strings per tank in the order name, cargo to load, last, 2nd and 3rd
     * last cargo, coating, gas freed, cleaning method; tank i starts at index i * 8.
     */
    ArrayList<String> reportValues = new ArrayList<String>();
    /**
     * Every field of every tank record, unfiltered, collected for the CSV export.
     */
    private ArrayList<String> reportValuesX = new ArrayList<String>();
    ArrayList<String> DataCHX = new ArrayList<String>();

	
	/**
	 * True on the JPEG path; drawText and drawLongText then measure with getTextBounds, and
	 * drawPage stacks bands on one bitmap instead of starting PDF pages.
	 */
	boolean drawingImage = false;
	/**
	 * Set at the end of extractReportValues; doInBackground loops until it is true.
	 */
	boolean ReportCreationCompleted = false;
	
	private String strTankName, strCargoToLoad, strLastCargo, str2ndLast,
	               str3rdLast, strCoated;

	

	/**
	 * Mirrors the size last given to paint; drawPage changes it per section and puts back its
	 * starting value at the end.
	 */
	private int currentFontSize = 12;

	
	private String txtCompany, txtSurveyor,txtMaster,txtDisclaimer;

	/**
	 * Set when any tank's cleaning method is "H"; drawPage then adds the crude oil washing column
	 * beside the inert gas details.
	 */
	private boolean usesCOW = false;

	private String strUsedCleaningMethod = "";
	
	ArrayList<String> listMailAddressTO = new ArrayList<String>();
	ArrayList<String> listMailAddressCC = new ArrayList<String>();

	/**
	 * Request code for the viewer of either format; its result leads to the email offer, while a
	 * result for any other code finishes the activity.
	 */
	int PdfRequestCode = 1;
	int EmailRequestCode = 2;
	
	/**
	 * Set when any tank's cleaning method is "X"; those tank names go to unsuitableTanks and
	 * replace the record's disclaimer in the remarks section.
	 */
	private boolean tankUnsuitable = false;
	ArrayList<String> unsuitableTanks = new ArrayList<String>();
	/**
	 * Whole JPEG report, kept so ConfirmOverwriteImage can compress it again after the user agrees
	 * to overwrite.
	 */
	Bitmap newBitmap = null;

	/**
	 * Set to 44 on KitKat or later and left at 0 otherwise; onPostExecute builds a PDF only when
	 * it is at least 44.
	 */
	int APIVersion = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    PDFFileNamePreloadingReportPdf = extras.getString("tableName");
		}

		this.setTitle("Preparing report");
		
		// Get ready to read values from sharedPreferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferredExportFormat = prefs.getString("ExportFormat","Pdf");

		// Set-up array for extractReportValues
		DataCHX2.clear();
		for(int counter=0;counter < 24;counter++) {
			DataCHX2.add("");		
		}
		
		String mail1 = prefs.getString("mail1", "");
		String mail2 = prefs.getString("mail2", "");
		String mail3 = prefs.getString("mail3", "");
		String mail4 = prefs.getString("mail4", "");
		// The first two addresses form the To list and the last two the CC list; empty preferences
		// stay as empty entries in the arrays later passed to the mail intents.
		listMailAddressTO.add(mail1);
		listMailAddressTO.add(mail2);
		listMailAddressCC.add(mail3);
		listMailAddressCC.add(mail4);
		txtDisclaimer = prefs.getString("disclaimer", "");
		
		// Force portrait orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// This is going to take a while. Inform the user
	    progressBar = new ProgressDialog(PreloadingReportPdf.this);
	    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressBar.setMessage("Creating report...");


	    
	    // Get API Version
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	    	APIVersion = 44;
	    }
		
		// Open ship database
		database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		// Data loading runs on a background thread; rendering waits for onPostExecute on the UI
		// thread.
		new CreateReportTask().execute();
	}
	
	/**
	 * Closes the database opened in onCreate before ending the activity; nothing may query it
	 * afterwards.
	 */
	@Override
	public void finish() {
		database.close();
		super.finish();
	}
	
	/**
	 * Loads the report data off the UI thread, then renders and saves the report back on it; the
	 * spinner covers only the loading phase.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected void onPreExecute() {
	        progressBar.show();
	        super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        PrepareReportData();
	        // extractReportValues sets ReportCreationCompleted before returning, so this loop is
	        // left as soon as PrepareReportData returns.
	        while(!ReportCreationCompleted) {
				
			}
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        progressBar.dismiss();
	        // An empty first comment field is taken as a missing record: the user is told and the
	        // activity is left before any drawing.
	        if(strCMA.equals("")){
	        	Toast.makeText(PreloadingReportPdf.this, "No data available, exiting.", Toast.LENGTH_LONG).show();
	        	onBackPressed();
	        	return;
	        }
	        // A PDF needs both a KitKat-or-later device and the Pdf preference; every other case
	        // renders a JPEG. drawingImage must be set before drawing because all draw helpers
	        // branch on it.
	        if(APIVersion >= 44 && PreferredExportFormat.equals("Pdf")){
		    	drawingImage = false;
		    	CreatePdf();
	        }else{
		    	drawingImage = true;
		    	CreateImageFile();
	        }
	    }

	}
	
	/**
	 * Runs on the background thread and fills reportValues with eight strings per tank.
	 */
	private void PrepareReportData() {
		// read values and populate array
		reportValues = extractReportValues();
	}
	
	/**
	 * Renders the report into one tall bitmap made of 712 by 860 bands, one band per page the PDF
	 * path would produce, then hands it to SaveImage.
	 */
	private void CreateImageFile() {
		// Draw report
		reportHeight = 860;
		// reportHeight is the band height: drawPage adds it to topY for each new band and to
		// footer baselines, e.g. the second band's footer sits at 860 + 730 = 1590.
		reportWidth = 712;
		float topYOriginal;
		// drawPage moves topY down one band per page, so the start value is kept to restore
		// afterwards.
		topYOriginal = topY;

		pdfFileName = "PreloadingRpt -" + PDFFileNamePreloadingReportPdf + ".jpg";


		// Calculate pages for bitmap
		double pages;

		// Integer division runs before RoundUpTo, so any count below 29 passes 0; the result is
		// then floored at 2 bands and replaced below when more than 28 tanks need continuation
		// bands.
		pages = Math.ceil(ASTM1980.RoundUpTo(Integer.parseInt(strnumberOfTanks) / 29, 1) + 1);

		if(pages < 2){
			pages = 2;
        }

		// A tank list longer than the 28 rows of the first band continues in further bands of up
		// to 30 rows each, before the remarks band.
		int tankCount = Integer.parseInt(strnumberOfTanks);
		// E.g. 40 tanks give 2 + ceil(12 / 30) = 3 bands, and 70 tanks give 2 + ceil(42 / 30) = 4
		// bands.
		if(tankCount > 28) {
			pages = 2 + Math.ceil((tankCount - 28) / 30.0);
		}

		try {
			// generate bitmap in memory
			newBitmap = Bitmap.createBitmap(reportWidth, reportHeight * (int)(pages),  Bitmap.Config.ARGB_8888 );
			newBitmap.eraseColor(Color.WHITE); 
			canvas = new Canvas(newBitmap);  

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);
            paint.setTextAlign(Paint.Align.LEFT);

			// drawingImage is already true here, so drawPage moves topY down per band instead of
			// starting PDF pages.
			drawPage();

			SaveImage();
		}
		catch (Exception e) {
			// Any exception while sizing, drawing or saving ends the activity after a toast.
			e.printStackTrace();
			Toast.makeText(PreloadingReportPdf.this, "Error creating jpg file", Toast.LENGTH_LONG).show();
			onBackPressed();
		}

		// Restore topY
		if(topY > topYOriginal) {
			// Restoring lets a later render start again at the first band; drawPage only ever
			// moves topY down.
			topY = topYOriginal;
		}

	}
	
	/**
	 * Writes newBitmap as a JPEG and opens it in a viewer, or defers to ConfirmOverwriteImage when
	 * the file already exists.
	 */
	private void SaveImage() {
		String extr = Environment.getExternalStorageDirectory().toString();
        // JPEGs go to a saved_images folder under the external storage root, created on first use.
        File mFolder = new File(extr + "/saved_images");
        if(!mFolder.exists()) {
            mFolder.mkdirs();
        }

        imageFile = new File(mFolder, pdfFileName);
        // An existing file is left untouched until ConfirmOverwriteImage gets an answer; this
        // method returns without writing.
        if(imageFile.exists()) {
        	ConfirmOverwriteImage();
        }
        else {
        	
            try {
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality setting.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                Toast.makeText(this, "Jpg saved in " + mFolder + "/" + pdfFileName, Toast.LENGTH_SHORT).show();
                if (imageFile.exists()) {
              	  	Intent intent;
              	  	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
              	  		Uri uri = Uri.fromFile(imageFile);
              	  		intent = new Intent(Intent.ACTION_VIEW);
              	  		intent.setDataAndType(uri,"image/jpeg");				        
              	  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              	  	}else{
              	  		Uri uri = FileProvider.getUriForFile(this,
              		  			        "com.velviria.cargosurveyortools.provider",
              		  			        imageFile);
              		  			  
              	  		intent = new Intent(Intent.ACTION_VIEW);
              	  		intent.setDataAndType( uri,"image/jpeg");
              		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
              		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
              		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 	
              	  	}
	  				try {
	  					// The viewer's return arrives in onActivityResult under PdfRequestCode,
	  					// which then offers the email.
	  					startActivityForResult( intent,PdfRequestCode );
	  				} catch (ActivityNotFoundException e) {
	  				    // No viewer installed
	  				  Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
	  				}				  		
                    
                }
                
            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(PreloadingReportPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
            }
        }
	}
	
	/**
	 * Renders the report as a PDF of 712 by 860 point pages and writes it to the external storage
	 * root, asking before replacing an existing file. The print attributes only set up the
	 * document; each page uses the explicit PageInfo below.
	 */
	private void CreatePdf() {
        // create a new document
        document = new PrintedPdfDocument(this, new PrintAttributes.Builder()
        		.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        		.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
        		.setResolution( new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
        		.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        		.build());

        pdfFileName = "PreloadingRpt -" + PDFFileNamePreloadingReportPdf + ".pdf";
                
        // Draw report
        pageInfo = new PdfDocument.PageInfo.Builder(712, 
        		860, 1).create();   

        // The same PageInfo, page number 1 included, is reused for every page drawPage starts
        // later.
        page = document.startPage(pageInfo);
		
		canvas = page.getCanvas();  

		paint = new Paint();  
		paint.setColor(Color.BLACK);  
		paint.setTextSize(12);
    
		// With reportHeight 0 every page reuses the first page's coordinates: topY stays 30 and
		// each footer sits at 730. reportWidth keeps its 792 default here, so drawText splits a
		// line only past 790.
		reportHeight = 0;
		drawPage();
	
        // drawPage always ends by starting page2 for the remarks, so that is the page still open
        // here.
        document.finishPage(page2);  

		  try {  
			  pathName = Environment.getExternalStorageDirectory().getPath(); 
			  TxferRptfile = new File( pathName, pdfFileName );  
			  
			  if (TxferRptfile.exists())
			  {
				  // The document stays open and unwritten until the user answers;
				  // ConfirmOverwriteDialog then writes it or closes it.
				  this.ConfirmOverwriteDialog();
			  }
			  else
			  {
				  try {
					  os = new FileOutputStream(TxferRptfile);
					  document.writeTo(os);
				  } finally {
					  // Closed right after writing, or after a failed write. No pages can be added
					  // afterwards.
					  document.close();
					  if(os != null) {
						  os.close();
					  }
				  }
				  Toast.makeText(PreloadingReportPdf.this, "Pdf saved in "+ pathName + "/" +pdfFileName, Toast.LENGTH_LONG).show();

				  // Show the file
			  	  if (TxferRptfile.exists())
			  	  {
			  	  	Intent intent;
			  		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			  			Uri uri = Uri.fromFile(TxferRptfile);
			  			intent = new Intent(Intent.ACTION_VIEW);
			  			intent.setDataAndType(uri,"application/pdf");				        
			  			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  		}else{
			  			Uri uri = FileProvider.getUriForFile(this,
		  			        "com.velviria.cargosurveyortools.provider",
		  			        TxferRptfile);
		  			  
			  			intent = new Intent(Intent.ACTION_VIEW);
			  			intent.setDataAndType( uri,"application/pdf");
			  		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			  		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			  		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 	
			  		}
	  				try {
	  					startActivityForResult( intent,PdfRequestCode );
	  				} catch (ActivityNotFoundException e) {
	  				    // No PDF reader installed
	  				  Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
	  				}				  		
			  	  }
			  }
		  }
		  catch(Exception e) {
			  // Any failure, including a write error rethrown after the finally block, only shows
			  // its message; the activity stays open.
			  Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		  }
	}

	/**
	 * Reads header fields from record index 1, then one record per tank index, and returns eight
	 * strings per tank; it also sets usesCOW, tankUnsuitable, unsuitableTanks and
	 * ReportCreationCompleted.
	 */
	private ArrayList<String> extractReportValues()
	{
		DataCHX2 = ShipDataInterface.returnCHXData(PreloadingReportPdf.this, database, PDFFileNamePreloadingReportPdf, 1);
		// Record 1 carries the header: indices 0 to 4 ship, port, cargo, date and time, 13 to 21
		// washing details, IG answers, remarks and disclaimer, 22 the tank count and 23 to 31 the
		// comment lines.
		strShip = DataCHX2.get(0);
		strPort = DataCHX2.get(1);
		strCargo = DataCHX2.get(2);
		strDate = DataCHX2.get(3);
		strTime = DataCHX2.get(4);
		strgasfreedYNo = DataCHX2.get(11);
		strCOWDetails1 = DataCHX2.get(13);
		strCOWDetails2 = DataCHX2.get(14);
		strCOWDetails3 = DataCHX2.get(15);
		strIGInOperationYNo = DataCHX2.get(16);
		strVapLocksFittedYNo = DataCHX2.get(17);
		strIGReleasedForInspYNo = DataCHX2.get(18);
		strremarks1 = DataCHX2.get(19);
		strremarks2 = DataCHX2.get(20);
		strDisclaimer = DataCHX2.get(21);
		strnumberOfTanks = DataCHX2.get(22);
		strCMA = DataCHX2.get(23);
		strCMB = DataCHX2.get(24);
		strCMC = DataCHX2.get(25);
		strCMD = DataCHX2.get(26);
		strCME = DataCHX2.get(27);
		strCMF = DataCHX2.get(28);
		strCMG = DataCHX2.get(29);
		strCMH = DataCHX2.get(30);
		strCMX = DataCHX2.get(31);

		// Tank indices run from 1 to the count, so record 1 is read twice: once for the header and
		// once as the first tank.
		int tmpnumberOfTanks = Integer.parseInt(strnumberOfTanks);
		for(int i = 1;i<=tmpnumberOfTanks;i++){
			DataCHX2 = ShipDataInterface.returnCHXData(PreloadingReportPdf.this, database, PDFFileNamePreloadingReportPdf, i);
			DataCHX.add(DataCHX2.get(5));
			// An "x" in fields 6 to 10 becomes a blank cell; name, gas freed and cleaning method
			// (5, 11, 12) are copied as stored. E.g. the third tank fills list positions 16 to 23.
			if(DataCHX2.get(6).equals("x")) {
				DataCHX2.set(6,"");
			}
			DataCHX.add(DataCHX2.get(6));
			if(DataCHX2.get(7).equals("x")) {
				DataCHX2.set(7,"");
			}
			DataCHX.add(DataCHX2.get(7));
			if(DataCHX2.get(8).equals("x")) {
				DataCHX2.set(8,"");
			}
			DataCHX.add(DataCHX2.get(8));
			if(DataCHX2.get(9).equals("x")) {
				DataCHX2.set(9,"");
			}
			DataCHX.add(DataCHX2.get(9));
			if(DataCHX2.get(10).equals("x")) {
				DataCHX2.set(10,"");
			}
			DataCHX.add(DataCHX2.get(10));
			DataCHX.add(DataCHX2.get(11));
			DataCHX.add(DataCHX2.get(12));
			// Only "H" and "X" are acted on; an "X" tank still appears in the table and is also
			// named in the remarks.
			strUsedCleaningMethod = DataCHX2.get(12);
			if(strUsedCleaningMethod.equals("H")){
				usesCOW = true;
			}
			if(strUsedCleaningMethod.equals("X")){
				tankUnsuitable = true;
				unsuitableTanks.add(DataCHX2.get(5));                                                       
			}
		}
		
		ReportCreationCompleted = true;
		return(DataCHX);
	}

	/**
	 * Collects the complete field list of every tank record for CSV, with no "x" blanking;
	 * clearing first lets it run again without duplicate rows.
	 */
	private void extractReportValuesForExport()
	{
		reportValuesX.clear();

		// The count comes from index 22 of record 1, the same field the report uses.
		int tmpnumberOfTanks = Integer.parseInt(ShipDataInterface.returnCHXData(PreloadingReportPdf.this, database, PDFFileNamePreloadingReportPdf, 1).get(22));
		for(int i = 1;i<=tmpnumberOfTanks;i++){
			ArrayList<String> tankData = ShipDataInterface.returnCHXData(PreloadingReportPdf.this, database, PDFFileNamePreloadingReportPdf, i);
			
			for(int t = 0; t < tankData.size(); t++){
				reportValuesX.add(tankData.get(t));
			}
		}
	}
	
	private String csvActFileName;
	
	/**
	 * Asks whether to export CSV; OK deletes filename when one is given and runs exportDataTOCSV,
	 * NO leaves the activity. Both callers in this class pass null, so nothing is deleted from
	 * there.
	 */
	public void ConfirmExportData(Context myContext, final File filename) {
		FrameLayout container = new FrameLayout(myContext);
		new AlertDialog.Builder(myContext)
		.setView(container)
		.setTitle("Do you want to export data to a csv file?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
	                if(filename != null) {
					    filename.delete();
					}
					
					exportDataTOCSV();
				} catch (Exception e) {
					Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Consuming every key, back included, means the dialog closes only through its
            // buttons; each dialog in this class does the same.
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		})
		.create().show();
	}
	
	/**
	 * Writes the tank rows to a CSV named after the report file and offers it by email, or defers
	 * to ConfirmOverwriteCSV when that file exists.
	 */
	public void exportDataTOCSV() throws Resources.NotFoundException, IOException {

		String exportPath = Environment.getExternalStorageDirectory().getPath();
		
		// Both report names end in a four-character extension, so "PreloadingRpt -T1.pdf" and
		// "PreloadingRpt -T1.jpg" both become "PreloadingRpt -T1.csv"; pdfFileName must already be
		// set by CreatePdf or CreateImageFile.
		csvActFileName = pdfFileName.substring(0, pdfFileName.length() - 4) + ".csv";
		// Collected before the existence check so ConfirmOverwriteCSV can write the same rows.
		extractReportValuesForExport();
		
		File file = new File(exportPath,csvActFileName);
        // An existing CSV defers to ConfirmOverwriteCSV; nothing is written here in that case.
        if(file.exists())  {
        	ConfirmOverwriteCSV();
        }
        else {
        	
			// exportData receives only the file name and rows; the toast and the email attachment
			// assume the file sits at exportPath under that name.
			try{
			    // Call exportData to generate data ready for export
				if(ExportPreloadingReport.exportData(csvActFileName, reportValuesX))
				{
					Toast.makeText(PreloadingReportPdf.this, "Export succeeded to "+file.toString(), Toast.LENGTH_SHORT).show();
					// Confirm send
					ConfirmSendCSVByEmail(this, file);
				}
				else
				{
					Toast.makeText(PreloadingReportPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();	
				}
			}catch (Exception e) {
			    Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();	
			}   
		}
	}
	
	/**
	 * Offers to mail the CSV; on OK with an existing file it starts a mail app and leaves the
	 * activity, on NO it leaves the activity directly.
	 */
	public void ConfirmSendCSVByEmail(Context myContext, final File filename) {
		FrameLayout container = new FrameLayout(myContext);
		new AlertDialog.Builder(myContext)
		.setView(container)
		.setTitle("Do you want to send exported file by email?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					if (filename.exists()) {
						// Each list holds exactly the two addresses added in onCreate, so To is
						// mail1 and mail2 and CC is mail3 and mail4.
						String[] mailto = listMailAddressTO.toArray(new String[2]);
						String[] mailcc = listMailAddressCC.toArray(new String[2]);
						Uri uri;
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
							uri = Uri.fromFile(filename);
						}else{
							uri = FileProvider.getUriForFile(PreloadingReportPdf.this,
									"com.velviria.cargosurveyortools.provider",
									filename);
						}

						// ACTION_SENDTO with a mailto: Uri limits the choice to mail apps; the
						// attachment travels in EXTRA_STREAM.
						Intent intent = new Intent(Intent.ACTION_SENDTO);

						intent.setData(Uri.parse("mailto:")); // only email
																// apps should
																// handle
						intent.putExtra(Intent.EXTRA_EMAIL, mailto);
						intent.putExtra(Intent.EXTRA_CC, mailcc);
	                    intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Preloading report" + " (CSV file)");
						intent.putExtra(Intent.EXTRA_TEXT, "CSV file");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							// From N on the content Uri also goes into ClipData, so the read grant
							// flag covers the attachment for the receiving app.
							intent.setClipData(ClipData.newRawUri("", uri));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						try {
							// When no app resolves, nothing starts, no toast is shown and the
							// activity stays on this screen.
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
								onBackPressed();
							}
						} catch (ActivityNotFoundException e) {
							Toast.makeText(PreloadingReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (Exception e) {
					Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
		            onBackPressed();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		})
		.create().show();
	}

	/**
	 * Replaces an existing CSV with the rows already in reportValuesX, then offers it by email; NO
	 * leaves the activity.
	 */
	public void ConfirmOverwriteCSV() {
		FrameLayout container = new FrameLayout(this);
		new AlertDialog.Builder(this)
		.setView(container)
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {   
					// Write file
					if(ExportPreloadingReport.exportData(csvActFileName, reportValuesX))
					{
						// Rebuilt with the same root and name as in exportDataTOCSV so the toast
						// and the attachment point at the written file.
						String pathName = Environment.getExternalStorageDirectory().getPath(); 
						final File file = new File(pathName,csvActFileName);

						Toast.makeText(PreloadingReportPdf.this, "Export succeeded to "+file.toString(), Toast.LENGTH_SHORT).show();
						// Confirm send
						ConfirmSendCSVByEmail(PreloadingReportPdf.this, file);
					}
					else
					{
						Toast.makeText(PreloadingReportPdf.this, "Export failed!", Toast.LENGTH_SHORT).show();	
					}   
				} catch (Exception e) {
					Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		})
		.create().show();
	}

	
	/**
	 * Offers the rendered report by email; NO moves on to the CSV export offer instead.
	 */
	private void ConfirmSendByEmail() {
		FrameLayout container = new FrameLayout(this);
		new AlertDialog.Builder(this)
		.setView(container)
		.setTitle("Do you want to send report by email?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// TxferRptfile is set only on the PDF path, so on the JPEG path the image file
					// is attached.
					if(TxferRptfile == null) {
						TxferRptfile = imageFile;
					}
					if (TxferRptfile.exists())
					{
						String[] mailto = listMailAddressTO.toArray(new String[2]);
						String[] mailcc = listMailAddressCC.toArray(new String[2]);
						Uri uri;
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
							uri = Uri.fromFile(TxferRptfile);
						}else{
							uri = FileProvider.getUriForFile(PreloadingReportPdf.this,
									"com.velviria.cargosurveyortools.provider",
									TxferRptfile);
						}

						Intent intent = new Intent(Intent.ACTION_SENDTO);
						
						intent.setData(Uri.parse("mailto:")); // only email apps should handle this
						intent.putExtra(Intent.EXTRA_EMAIL, mailto);
						intent.putExtra(Intent.EXTRA_CC, mailcc);
						// Only the subject differs between the two formats.
						if(drawingImage == false) {
	                        intent.putExtra(Intent.EXTRA_SUBJECT, "Preloading Report" + " (Pdf)");
							intent.putExtra(Intent.EXTRA_TEXT, "Preloading Report");
						}
						else {
	                        intent.putExtra(Intent.EXTRA_SUBJECT, "Preloading Report" + " (Jpg)");
							intent.putExtra(Intent.EXTRA_TEXT, "Preloading Report");
						}
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							intent.setClipData(ClipData.newRawUri("", uri));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
	  					try {
	  					  if (intent.resolveActivity(getPackageManager()) != null) {
								 // The result for this request code falls into the finishing
								 // branch of onActivityResult.
								 startActivityForResult( intent,EmailRequestCode );
	  					  }
	  					} catch (ActivityNotFoundException e) {
	  					  Toast.makeText(PreloadingReportPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
	  					}				  		
					}
				} catch (Exception e) {
					Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
                // The activity is left once the dialog closes, whether or not a mail app was
                // started or an error was shown.
                onBackPressed();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    })
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
					ConfirmExportData(PreloadingReportPdf.this, null);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		})
		.create().show();
	}
	
	/**
	 * Handles an existing PDF: OK writes the still-open document over it and opens the viewer, NO
	 * keeps the old file.
	 */
	private void ConfirmOverwriteDialog() {
		FrameLayout container = new FrameLayout(this);
		new AlertDialog.Builder(this)
		.setView(container)
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// FileOutputStream truncates the old file, and the document is closed right
					// after writing.
					os = new FileOutputStream(TxferRptfile);
					document.writeTo(os);
					document.close();  
					os.close();
					
					Toast.makeText(PreloadingReportPdf.this, "Pdf saved in "+ pathName + "/" +pdfFileName, Toast.LENGTH_LONG).show();
			  			
				    // After saving the pdf show it and permit file to be send
					  if (TxferRptfile.exists())
					  {
						  Intent intent;
						  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
							  Uri uri = Uri.fromFile(TxferRptfile);
								  intent = new Intent(Intent.ACTION_VIEW);
								  intent.setDataAndType(uri,"application/pdf");				        
								  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						  }else{
							  Uri uri = FileProvider.getUriForFile(PreloadingReportPdf.this,
			  			        "com.velviria.cargosurveyortools.provider",
			  			        TxferRptfile);
							  	  intent = new Intent(Intent.ACTION_VIEW);
							  	  intent.setDataAndType( uri,"application/pdf");
								  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
								  intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 	
						  	}
						  try {
							startActivityForResult( intent,PdfRequestCode );
						} catch (ActivityNotFoundException e) {
						      // No PDF reader installed
							  Toast.makeText(PreloadingReportPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
						}
					  }
				} catch (IOException e) {
					// Only IOExceptions are caught here; the dialog is dismissed either way.
					Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
					// Declining keeps the existing file, and the open document is closed unwritten.
					document.close();
					ConfirmExportData(PreloadingReportPdf.this, null);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		})
		.create().show();
		}

	/**
	 * Handles an existing JPEG: OK rewrites it from newBitmap and opens the viewer; NO ends the
	 * activity without offering email or CSV.
	 */
	private void ConfirmOverwriteImage() {
		FrameLayout container = new FrameLayout(this);
		new AlertDialog.Builder(this)
		.setView(container)
		.setTitle("Entry exists, overwrite?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
                    // Deleted first, then written again at the same path.
                    imageFile.delete();
                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
					Toast.makeText(PreloadingReportPdf.this, "Jpg saved in " + imageFile.toString(), Toast.LENGTH_LONG).show();
			  			
				    // After saving the jpg show it and permit file to be emailed
					if (imageFile.exists())
					  {
						  Intent intent;
						  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
							  Uri uri = Uri.fromFile(imageFile);
								  intent = new Intent(Intent.ACTION_VIEW);
								  intent.setDataAndType(uri,"image/jpeg");				        
								  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						  }else{
							  Uri uri = FileProvider.getUriForFile(PreloadingReportPdf.this,
			  			        "com.velviria.cargosurveyortools.provider",
			  			      imageFile);
							  	  intent = new Intent(Intent.ACTION_VIEW);
							  	  intent.setDataAndType( uri,"image/jpeg");
								  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
								  intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 	
						  	}
						  try {
							startActivityForResult( intent,PdfRequestCode );
						} catch (ActivityNotFoundException e) {
						      // No viewer installed
							  Toast.makeText(PreloadingReportPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
						}
					  }
				} catch (IOException e) {
					Toast.makeText(PreloadingReportPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
				
			}
		})
	    .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                    return true;
            }
    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					dialog.dismiss();
                    finish();

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		})
		.create().show();
		}
	
	/**
	 * Viewer returns lead to the email offer for whichever file exists, with TxferRptfile being
	 * set telling a PDF from a JPEG; results for any other request code, such as the email
	 * request, finish the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if(requestCode == PdfRequestCode) {

	    	if(TxferRptfile != null) {
				// After viewing the report ask for sending it by email
				if (TxferRptfile.exists()) {
					ConfirmSendByEmail();
				}
	    	}
	    	else {
				if (imageFile != null && imageFile.exists()) {
                    ConfirmSendByEmail();
				}
	    	}
	    }
        else {
            finish();
	    }
	}

	/**
	 * Draws the whole report on the shared canvas: a first page with header and tank table,
	 * continuation pages or bands for tanks that do not fit, then a closing page with comments,
	 * disclaimer, inert gas and washing details, remarks and footer. On the PDF path each is a new
	 * PdfDocument page at the same coordinates; on the JPEG path each is the next band, reached by
	 * adding reportHeight to topY. It always returns 0.
	 */
	private  int drawPage() {
		// Draw report

		/////////////
		// Drawing //
		/////////////
		
		   int originalFontSize = currentFontSize;
           currentFontSize = 12;
           paint.setTextSize(currentFontSize);

           heightOfFrame = 15;
    	   dataStartY = topY + 190 + heightOfFrame;

    	   // Right edge of the table: 20 + 20 + 80 + 100 * 4 + 70 + 50 + 15 = 655.
    	   stEndPointPreload = leftX+20+stTankPl+stCargoPl+stLast+st2nd+st3rd+stCoat+stCleaning+stGFree;

    	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	   PreferredExportFormat = prefs.getString("ExportFormat","Pdf");
    	   
    	   drawLogoForCHX2();
    	   // The header box ends at stEndYCHX2 = topY + 120, so on the first page the table starts
    	   // at 30 + 120 + 7 * 15 = 255; drawing its lines also sets lowestY.
    	   dataStartY = stEndYCHX2 + (heightOfFrame * 7);
    	   
    	   // Draw box
			drawLinesForCHX2(dataStartY);

			currentFontSize = 9;
	    	paint.setTextSize(currentFontSize);
			
	    	drawHeaderForCHX2(dataStartY);

	    	// The footer reads txtCompany and the names loaded by drawLogoForCHX2, so the logo
	    	// block must be drawn first on each page.
	    	currentFontSize = 10;
	    	paint.setTextSize(currentFontSize);

	    	//Signature footer Company
			drawSignatureFooter(730);

	    	currentFontSize = 9;
	    	paint.setTextSize(currentFontSize);
			
	    	///////////////////////////////
			//  Tank list                //
			///////////////////////////////

			boolean breakWanted = false;
			int extraPages = 0;
	    	// First row baseline is 255 + 30 - 5 = 280, inside the first data row between the
	    	// lines at 270 and 285.
	    	float dataYStartY = dataStartY + ( 2 * heightOfFrame) - 5;
	    	int tmpnumberOfTanks = Integer.parseInt(strnumberOfTanks);
	    	int i = 0;
			for(; i < tmpnumberOfTanks; i++){
				
		    	strTankName = reportValues.get(i * 8);
		    	strCargoToLoad = reportValues.get(1 + i * 8);
		    	strLastCargo = reportValues.get(2 + i * 8);
		    	str2ndLast = reportValues.get(3 + i * 8);
		    	str3rdLast = reportValues.get(4 + i * 8);
		    	strCoated = reportValues.get(5 + i * 8);
		    	strgasfreedYNo = reportValues.get(6 + i * 8);
		    	strtankCleanMethod = reportValues.get(7 + i * 8);

		    	// Rows fit while the baseline stays below 720 - 30 = 690: baselines 280 to 685
		    	// give 28 rows. A tank with an empty name takes no row.
		    	if((dataYStartY) < (720 - heightOfFrame * 2)) {

			    	if(!strTankName.equals("")) {
				    	float dataXStartX = leftX + 8;

				    	currentFontSize = 8;
				    	paint.setTextSize(currentFontSize);
				    	drawText(strTankName, dataXStartX, dataYStartY, false);

				    	currentFontSize = 10;
				    	paint.setTextSize(currentFontSize);
				    	
				    	dataXStartX = dataXStartX + stTankPl;
				    	drawText(strCargoToLoad, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCargoPl;
				    	drawText(strLastCargo, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stLast;
				    	drawText(str2ndLast, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + st2nd;
				    	drawText(str3rdLast, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + st3rd;
				    	drawText(strCoated, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCoat;
				    	drawText(strtankCleanMethod, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCleaning;
				    	drawText(strgasfreedYNo, dataXStartX, dataYStartY, false);

				    	dataYStartY = dataYStartY + heightOfFrame;

			    	}
		    	}
		    	else {
					currentFontSize = 12;
					paint.setTextSize(currentFontSize);

					// The PDF path closes the first page and draws the continuation on a fresh
					// page at the same coordinates, with its footer at 730; the JPEG path moves
					// one band down, topY 30 becoming 890, with its footer at 730 + 860 = 1590.
					if(!drawingImage) {
						
			    		// finish previous page of document
						document.finishPage(page);

						// Now create another page
					    page3 = document.startPage(pageInfo);
							
						canvas3 = page3.getCanvas();  
						canvas = canvas3;
						dataStartY = (topY + 190);
			    		
						reportHeight = 0;
						
						
					}
					else {
						topY = (topY + (reportHeight));
						dataStartY = topY + 190;
					}

	    	    	drawLogoForCHX2();

	    	    	dataStartY = stEndYCHX2 + (heightOfFrame * 7);
	    	    	drawLinesForCHX2(dataStartY);

					currentFontSize = 9;
			    	paint.setTextSize(currentFontSize);
			    	
			    	drawHeaderForCHX2(dataStartY);

			    	//Signature footer Company
					drawSignatureFooter(730 + (reportHeight));

					currentFontSize = 8;
			    	paint.setTextSize(currentFontSize);
			    	
			    	// Continue the tank list on the new page
					breakWanted = true;
					// The loop index still points at the tank that did not fit, so the loop below
					// draws it first.
					break;
		    	}

			}
			if(breakWanted){
				// On the second JPEG band dataStartY is 890 + 120 + 105 = 1115, so rows start at
				// 1140.
				dataYStartY = dataStartY + ( 2 * heightOfFrame) - 5;

				// A row that would fall below the frame starts another continuation page.
				for(; i < tmpnumberOfTanks; i++){
					// With 30 framed rows lowestY is 1115 + 15 * 31 = 1580 on the second band, so
					// baselines 1140 to 1575 hold 30 rows and the next named tank opens another
					// page or band. Empty-named tanks never trigger a break.
					if(dataYStartY > lowestY && !reportValues.get(i * 8).equals("")) {
						currentFontSize = 12;
						paint.setTextSize(currentFontSize);
						if(!drawingImage) {
							document.finishPage(page3);
							page3 = document.startPage(pageInfo);
							canvas3 = page3.getCanvas();
							canvas = canvas3;
						}
						else {
							topY = (topY + (reportHeight));
						}
						// Counts continuation pages after the first one; this page's footer and
						// the final footer use it to find their band.
						extraPages++;
						drawLogoForCHX2();
						dataStartY = stEndYCHX2 + (heightOfFrame * 7);
						drawLinesForCHX2(dataStartY);
						currentFontSize = 9;
						paint.setTextSize(currentFontSize);
						drawHeaderForCHX2(dataStartY);
						// E.g. the first extra band gets 730 + 860 * 2 = 2450, matching its topY
						// of 1750.
						drawSignatureFooter(730 + (reportHeight * (1 + extraPages)));
						dataYStartY = dataStartY + ( 2 * heightOfFrame) - 5;
					}
			    	strTankName = reportValues.get(i * 8);
			    	strCargoToLoad = reportValues.get(1 + i * 8);
			    	strLastCargo = reportValues.get(2 + i * 8);
			    	str2ndLast = reportValues.get(3 + i * 8);
			    	str3rdLast = reportValues.get(4 + i * 8);
			    	strCoated = reportValues.get(5 + i * 8);
			    	strgasfreedYNo = reportValues.get(6 + i * 8);
			    	strtankCleanMethod = reportValues.get(7 + i * 8);
	
			    	if(!strTankName.equals("")) {
				    	float dataXStartX = leftX + 8;
				    	
				    	currentFontSize = 8;
				    	paint.setTextSize(currentFontSize);
				    	drawText(strTankName, dataXStartX, dataYStartY, false);

				    	currentFontSize = 10;
				    	paint.setTextSize(currentFontSize);
				    	
				    	dataXStartX = dataXStartX + stTankPl;
				    	drawText(strCargoToLoad, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCargoPl;
				    	drawText(strLastCargo, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stLast;
				    	drawText(str2ndLast, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + st2nd;
				    	drawText(str3rdLast, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + st3rd;
				    	drawText(strCoated, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCoat;
				    	drawText(strtankCleanMethod, dataXStartX, dataYStartY, false);
				    	dataXStartX = dataXStartX + stCleaning;
				    	drawText(strgasfreedYNo, dataXStartX, dataYStartY, false);
	
				    	dataYStartY = dataYStartY + heightOfFrame;
	
				    	
			    	}
				}
				// The last continuation page is closed here, so the remarks page below is always a
				// new one.
				if(!drawingImage) {
		    		document.finishPage(page3);
				}
			}
			float dataXStartX = leftX + 5;

			// Without a break the first page is still open and is closed here; in both cases page2
			// starts and stays open for CreatePdf.
			if(!drawingImage) {
				// Start with a new page
				if(!breakWanted) {
		    		// finish previous page of document
					document.finishPage(page);
				}
				
				// Now create another page
				page2 = document.startPage(pageInfo);
					
				canvas2 = page2.getCanvas();  
				canvas = canvas2;

				dataStartY = (topY + 190);
				
				reportHeight = 0;
				
			}
			else {
				// On the image path with a break this is the third band or later (topY 30, 890, 1750).
				// Anything drawn below the bitmap height is clipped.
				topY = (topY + (reportHeight));
				dataStartY = topY + 190;
			}
	    	
			// The logo block of the closing page is drawn at the font size drawPage started with.
			currentFontSize = originalFontSize;
			paint.setTextSize(currentFontSize);
	    	
			drawLogoForCHX2();

			currentFontSize = 12;
			paint.setTextSize(currentFontSize);

			// Draw texts strCMA to strCMX, one below the other
			dataYStartY = dataStartY;
			// Each comment starts where the previous one ended: drawLongText returns the rows it
			// used, e.g. a text wrapping onto 3 rows moves the next one 45 down.
			dataYStartY = dataYStartY + drawLongText(strCMA, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMB, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMC, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMD, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCME, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMF, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMG, dataXStartX, dataYStartY) * heightOfFrame;
			dataYStartY = dataYStartY + drawLongText(strCMH, dataXStartX, dataYStartY) * heightOfFrame;
			// The extra heightOfFrame leaves one empty row before the disclaimer.
			dataYStartY = dataYStartY + drawLongText(strCMX, dataXStartX, dataYStartY) * heightOfFrame + heightOfFrame;

			float disclaimerHeight;
			
			// With unsuitable tanks the record's disclaimer is replaced by a list and a fixed
			// statement; each name is followed by ";", e.g. "1P;3S;".
			if(!tankUnsuitable) {
				disclaimerHeight = drawLongText(strDisclaimer, leftX, dataYStartY) * heightOfFrame;
			}
			else {
				String tmpDisclaimMess = "The following tanks were found to be unsuitable for loading: ";
				for(String unsuitableTank : unsuitableTanks) {
					tmpDisclaimMess += unsuitableTank + ";";
				}
				
				// The list's height moves the y position directly, plus 10, while the statement's
				// height is carried in disclaimerHeight.
				dataYStartY = dataYStartY + (drawLongText(tmpDisclaimMess, leftX, dataYStartY) * heightOfFrame) + 10;
				
				tmpDisclaimMess = "Any tanks not mentioned in the above list but present in the tank list on the first page of this report, have been found suitable for loading, based on the tank cleaning procedures used and previous cargo information from the chief officer.";
				disclaimerHeight = (drawLongText(tmpDisclaimMess, leftX, dataYStartY) * heightOfFrame) + 10;
			}
	    	
			// Offset vertical before starting on IG details
	    	dataYStartY = (dataYStartY + disclaimerHeight + heightOfFrame);
	    	
	    	// Washing details start at the same y as the inert gas block, at x 300 and 340, so the
	    	// two blocks sit side by side; empty detail lines take no row.
	    	if(usesCOW){
		    	// Crude Oil washing details in a column to the right of the IG details
		    	drawText("Crude Oil Washing details:",300, (dataYStartY), false);
		    	
		    	float cowYStartY = dataYStartY;
		    	if(!strCOWDetails1.equals("")) {
			    	cowYStartY = (heightOfFrame + cowYStartY);
			    	drawText(strCOWDetails1,340, (cowYStartY), false);
		    	}
		    	if(!strCOWDetails2.equals("")) {
		    		cowYStartY = (heightOfFrame + cowYStartY);
	    			drawText(strCOWDetails2,340, (cowYStartY), false);
	    		}
		    	if(!strCOWDetails3.equals("")) {
		    		cowYStartY = (heightOfFrame + cowYStartY);
	    			drawText(strCOWDetails3,340, (cowYStartY), false);
	    		}
	    	}
	    	
	    	// IG details
	    	drawText("Inert Gas details:",leftX + 5, (dataYStartY), false);
	    	// Labels at x 75 and answers at x 225, one row apart.
	    	dataYStartY = (heightOfFrame + dataYStartY);
	    	drawText("Is IG in operation",leftX + 5 + 50, (dataYStartY), false);
	    	drawText(": " + strIGInOperationYNo,leftX + 5 + 200, (dataYStartY), false);
	    	dataYStartY = (heightOfFrame + dataYStartY);
	    	drawText("Are Vapor locks fitted",leftX + 5 + 50, (dataYStartY), false);
	    	drawText(": " + strVapLocksFittedYNo,leftX + 5 + 200, (dataYStartY), false);
	    	dataYStartY = (heightOfFrame + dataYStartY);
	    	drawText("IG released for inspection",leftX + 5 + 50, (dataYStartY), false);
	    	drawText(": " + strIGReleasedForInspYNo,leftX + 5 + 200, (dataYStartY), false);
	    	// Half an extra row separates the IG answers from the remarks.
	    	dataYStartY = (float) (1.5 * heightOfFrame + dataYStartY);
	    	drawText("Remarks:",leftX + 5, (dataYStartY), false);    	
	    	dataYStartY = (heightOfFrame + dataYStartY);
	    	// Remarks 2 starts below however many rows remarks 1 wrapped onto.
	    	dataYStartY = (heightOfFrame * drawLongText(strremarks1,leftX + 5 + 10, (dataYStartY)) + dataYStartY);
	    	drawLongText(strremarks2,leftX + 5 + 10, (dataYStartY));    		
	    	
			currentFontSize = 10;
	    	paint.setTextSize(currentFontSize);
	    	// Footer baselines: image path 860 + 730 = 1590, or 2 * 860 + 730 = 2450 after a
	    	// break, one band further per extra continuation band. PDF path 730, because
	    	// reportHeight is 0 there.
	    	if(breakWanted){
	    		//Signature footer Company
				drawSignatureFooter((2 + extraPages)*reportHeight + 730);

	    	}else{
		    	//Signature footer Company
				drawSignatureFooter(reportHeight + 730);
	    	}
	    	
	    	currentFontSize = originalFontSize;
		
		return 0;
	}
	
	/**
	 * Bottom of the logo header box, written by drawBoxForLogo as topY + 120; being static, it is
	 * shared by all instances of this activity.
	 */
	static float stEndYCHX2;
	/**
	 * Column widths in order tank, cargo to load, last, 2nd, 3rd, coating, cleaning method, gas
	 * freed; drawLinesForCHX2, drawHeaderForCHX2 and the row drawing in drawPage all add them from
	 * the left edge, so changing one moves every column to its right.
	 */
	static float stTankPl = 80;
	static float stCargoPl = 100;
	static float stLast = 100;
	static float st2nd = 100;
	static float st3rd = 100;
	static float stCoat = 70;
	static float stCleaning = 50;
	static float stGFree = 15;
	/**
	 * Right table edge, computed in drawPage as 655.
	 */
	static float stEndPointPreload = 0;
	/**
	 * Writes the column titles over up to three rows, starting at dataYStartY - 20, e.g. 235, 250
	 * and 265 for a table at 255, between the frame's top line at 225 and the first data line at
	 * 270.
	 */
	private void drawHeaderForCHX2(float dataYStartY) {

		dataYStartY = dataYStartY - heightOfFrame - 5;
    	
    	// Header
    	float dataXStartX = leftX + 20;

    	drawText("Tank Names",dataXStartX + 1, dataYStartY, false);

    	dataXStartX = dataXStartX + stTankPl;
    	drawText("Product",dataXStartX + 5, dataYStartY, false);
    	drawText("to load",dataXStartX + 6, dataYStartY + heightOfFrame, false);

    	dataXStartX = dataXStartX + stCargoPl;
    	// Placed 70 right of the last-cargo column start, over the three cargo columns, which are
    	// joined under it by the partial line drawLinesForCHX2 draws.
    	drawText("Last 3 cargoes",dataXStartX + 70, dataYStartY, false);
    	drawText("Last",dataXStartX + 5, dataYStartY + heightOfFrame, false);
		dataXStartX = dataXStartX + stLast;
		drawText("2nd",dataXStartX + 5, dataYStartY + heightOfFrame, false);
		dataXStartX = dataXStartX + st2nd;
		drawText("3rd",dataXStartX + 5, dataYStartY + heightOfFrame, false);

		dataXStartX = dataXStartX + st3rd;
		// These titles are shifted left of their column start to fit the narrow coating, cleaning
		// and gas freed columns, e.g. "Gas" at 629 in the column from 625 to 655.
		drawText("Tank",dataXStartX - 3, dataYStartY, false);
		drawText("coating",dataXStartX - 4, dataYStartY + heightOfFrame, false);
		dataXStartX = dataXStartX + stCoat;
		drawText("last",dataXStartX - 10, dataYStartY, false);
		drawText("cleaning",dataXStartX -10, dataYStartY + heightOfFrame, false);
		drawText("method",dataXStartX -10, dataYStartY + heightOfFrame*2, false);
		dataXStartX = dataXStartX + stCleaning; 
		drawText("Gas",dataXStartX - 11, dataYStartY, false);
		drawText("Freed",dataXStartX - 12, dataYStartY + heightOfFrame, false);
	}

	/**
	 * Right x of the logo header box, used by drawBoxForLogo.
	 */
	float stEndPoint = 600;
	/**
	 * Draws text wrapped at the right margin and returns the rows used, at least 1, so callers can
	 * advance by rows * heightOfFrame. Continuation rows restart at leftX, not at xStart.
	 */
	private int drawLongText(String strText, float xStart, float yStart) {
		
		// Number of lines used to write this text
		int lengthOfDescription = 1;

		if(!drawingImage) {
			
			float measuredStringWidth = paint.measureText(strText);

			// Text that ends before x 610 is drawn in one piece; otherwise it is laid out word by
			// word, e.g. a 600-wide text at x 25 ends at 625 and is wrapped.
			if((xStart + measuredStringWidth) > 610) {

				try {
				
					String[] splitText = strText.split(" ");
					
					for (String word : splitText)
					{
		
						// Check if String length exceeds the right margin
						measuredStringWidth = paint.measureText(word);

						// A word that would cross 609 moves to a new row before drawing; after
						// drawing, passing 609 also starts a new row.
						if((xStart + measuredStringWidth) > 609) {
							lengthOfDescription = lengthOfDescription + 1;
							xStart = leftX;
							yStart += heightOfFrame;
						}
		
						word += " ";
						
						// Each word goes through drawText, which draws a word without inner spaces
						// unchanged.
						drawText(word, xStart, yStart, false);
		
						xStart += paint.measureText(word);
						
						if(xStart > 609) {
							xStart = leftX;
							lengthOfDescription = lengthOfDescription + 1;
							yStart += heightOfFrame;
						}
					}
					
				}
				catch (Exception e) {
					// If regex split fails
				
				}
				
			}
			else {
	
				// Only print one line
				drawText(strText, xStart, yStart, false);
	
			}
		}
		else {
			
			// Bounds for text being observed
	        Rect bounds = new Rect();
	        
	        // Method for calculating the bounding box of the text
	        paint.getTextBounds(strText, 0, strText.length(), bounds);

			// The JPEG branch measures with getTextBounds, uses 605 as the margin and draws
			// straight on the canvas.
			if((xStart + bounds.width()) > 605) {
	
				String[] splitText = strText.split(" ");
				
				for (String word : splitText)
				{
	
					// Check if String length exceeds the right margin
					float measuredStringWidth = paint.measureText(word);

					if((xStart + measuredStringWidth) > 605) {
						lengthOfDescription = lengthOfDescription + 1;
						xStart = leftX;
						yStart += heightOfFrame;
					}
	
					word += " ";
					
					canvas.drawText(word, xStart, yStart, paint);
	
					xStart += paint.measureText(word);
					
					if(xStart > 605) {
						xStart = leftX;
						lengthOfDescription = lengthOfDescription + 1;
						yStart += heightOfFrame;
					}
				}
			}
			else {
	
				// Only print one line
				canvas.drawText(strText, xStart, yStart, paint);
	
			}
		}

		
		return lengthOfDescription;
	}
	
	/**
	 * Draws one string at a baseline, moving its last four words one row lower when it would pass
	 * reportWidth - 2; every call in this class passes rightAlign false.
	 */
	private void drawText(String strText, float xStart, float yStart, boolean rightAlign) {
		
		if(!drawingImage) {
			String line2Text;
			String line1Text;
			line2Text = "";
			line1Text = "";
	
			if(rightAlign == true) {
				// Set text alignment to right
			     paint.setTextAlign(Paint.Align.RIGHT);   
			}
			
			// Text too wide: move the last four words to the next row
			if((xStart + paint.measureText(strText)) > (reportWidth-2) && (rightAlign == false)){
				try {
					String strEndSplit[] = strText.split(" ");
		
					// More than four words are split: "a b c d e f" becomes "a b " above and "c d
					// e f " one row lower; four or fewer are drawn whole, even past the edge.
					if(strEndSplit.length > 4) {
						for(int count = 0;count < strEndSplit.length-4;count++) {
							line1Text += strEndSplit[count] + " ";
						}
						
						for(int count = strEndSplit.length-4;count < strEndSplit.length;count++) {
							line2Text += strEndSplit[count] + " ";
						}
	
						canvas.drawText(line1Text, xStart, yStart, paint);
						canvas.drawText(line2Text, xStart, yStart + heightOfFrame, paint);
					}
					else {
						canvas.drawText(strText, xStart, yStart, paint);
					}
					
				}
				catch (Exception e) {
					// If regex split fails
		
					float len = paint.measureText(strText);
			        // Text is cut to the share of characters that fits 62 width units, e.g. 20
			        // characters measuring 124 keep 10.
			        if (len > 62)
			        {
			            //chop of the extra characters 
			            int numCharactersToKeep = (int) ((strText.length() * 62)/len);
			            strText = strText.substring(0, numCharactersToKeep);
			            canvas.drawText(strText, xStart, yStart, paint);
			        }
				
				}
			}
			else {
		
				canvas.drawText(strText, xStart, yStart, paint);
			}
			
			if(rightAlign == true) {
			     // Set text alignment back to left
				paint.setTextAlign(Paint.Align.LEFT); 
			}
		}
		else {
			// The JPEG branch applies the same split but measures with getTextBounds; with
			// reportWidth 712 the limit is 710.
			String line2Text;
	    	String line1Text;
	    	
	    	// Bounds for text being observed
            Rect bounds = new Rect();
            
            // Method for calculating the bounding box of the text
            paint.getTextBounds(strText, 0, strText.length(), bounds);
            
    		line2Text = "";
    		line1Text = "";
			if(rightAlign == true) {

				// Set text alignment to right
			     paint.setTextAlign(Paint.Align.RIGHT);   
	            
			}

			// Text too wide: move the last four words to the next row
			if((xStart + bounds.width()) > (reportWidth-2) && (rightAlign == false)){
	        

				String strEndSplit[] = strText.split(" ");
	
				if(strEndSplit.length > 4) {
					for(int count = 0;count < strEndSplit.length-4;count++) {
						line1Text += strEndSplit[count] + " ";
					}
					
					for(int count = strEndSplit.length-4;count < strEndSplit.length;count++) {
						line2Text += strEndSplit[count] + " ";
					}

					canvas.drawText(line1Text, xStart, yStart, paint);
	    	        canvas.drawText(line2Text, xStart, yStart + heightOfFrame, paint);
				}
				else {
					canvas.drawText(strText, xStart, yStart, paint);
				}
			}
			else {
	
				canvas.drawText(strText, xStart, yStart, paint);
			}
			
			if(rightAlign == true) {
			     // Set text alignment back to left
	            paint.setTextAlign(Paint.Align.LEFT); 
			}
		}
	}

    /**
     * Uses the shared canvas and paint, so lines land on whichever page or band canvas currently
     * points to.
     */
    private void drawLineFromPoint(float fromX, float fromY, float toX, float toY)
    {
        canvas.drawLine(fromX, fromY, toX, toY, paint);	
    }
 
	
    /**
     * Top of the current page or band; PDF pages keep 30, the JPEG path adds 860 per band.
     */
    float topY = 30;
    float leftX = 20;
    /**
     * Band height added to topY and to footer baselines; 860 on the JPEG path and 0 on the PDF
     * path, which makes every PDF page reuse the same y values.
     */
    int reportHeight = 612;
    /**
     * Left at 792 on the PDF path and set to 712 on the JPEG path; drawText's split limit is this
     * value minus 2.
     */
    int reportWidth = 792; 
    /**
     * Draws the logo and header block at the current topY and reloads company, surveyor and master
     * names from preferences, which drawSignatureFooter needs.
     */
    private void drawLogoForCHX2() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	   		  
		String logoPath = prefs.getString("logoview", "");
		txtCompany = prefs.getString("companyhdr", "");
		txtSurveyor = prefs.getString("surveyorname", "");
		txtMaster = prefs.getString("mastername", "");


	    // A missing path or an undecodable file skips the logo; the header text is drawn either
	    // way.
	    if(!logoPath.equals("")){
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	Bitmap bitmap = BitmapFactory.decodeFile(logoPath,options);
	    	if(bitmap != null) {
	
	    	// Scaled to 144 square and rounded, filling leftX to leftX + 144, left of the header
	    	// box at 167.
	    	bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
	    	bitmap = getRoundedCornerBitmap(bitmap);
	    	
			//image should be scaled to this size
			Rect destination = new Rect((int) leftX, (int) topY, (int) (leftX + bitmap.getWidth()), (int) (topY + bitmap.getHeight()));
						
			canvas.drawBitmap(bitmap, null, destination, null);
	    	}
	    }
    
		// Header text columns are x 170 and 340, inside the cells split by the vertical lines at
		// 167, 335 and 600; rows lie 25 apart at topY + 25, 50, 75 and 100.
		int headerRightColumnStart = (int) (leftX+130);
		
		String strLogoHeaderPort = "Port: ".concat(strPort);
		String strLogoHeaderSurveyor = "Surveyor: " + txtSurveyor;
		String strLogoHeaderDate = "Date: " + strDate;
		String strLogoHeaderCargo = "Cargo: " + strCargo;
		String strLogoHeaderVessel = "Preloading Report: " + strShip + " ";

		drawText(txtCompany, headerRightColumnStart + leftX,(int) (topY + 25), false);
		drawText(strLogoHeaderVessel, headerRightColumnStart + leftX + 170,(int) (topY + 25), false);

		drawText(strLogoHeaderSurveyor, headerRightColumnStart + leftX,(int) (topY + 25 + heightOfFrame + 10), false);
		drawText("Inspection completed:" + strTime  + " hrs on " + strDate, headerRightColumnStart + leftX + 170, (int) (topY + 25 + heightOfFrame + 10), false);

		drawText(strLogoHeaderDate, headerRightColumnStart + leftX, (int) (topY + 25 + heightOfFrame*2 + 20), false);
		drawText(strLogoHeaderPort, headerRightColumnStart + leftX + 170,(int) (topY + 25 + heightOfFrame*2 + 20), false);

				
		drawText(strLogoHeaderCargo, headerRightColumnStart + leftX+ 170,(int) (topY + 25 + heightOfFrame*3 + 30), false);
		
		drawBoxForLogo();

    }
	
    /**
     * Draws a four-row, two-column grid right of the logo, with lines at topY + 5 + 25k for k 0 to
     * 4 between x 167 and 600, and sets stEndYCHX2 to topY + 100 + 15 + 5, e.g. 150 on the first
     * page.
     */
    private void drawBoxForLogo() {
    	//draw rectangle
    	float startX = leftX + 147;
    	float endX = stEndPoint;

		//Header line
		drawLineFromPoint(startX, topY + (0 * heightOfFrame) + (0 * 10) + 5, endX, topY + (0 * heightOfFrame) + (0 * 10) + 5);

		drawLineFromPoint(startX, topY + (1 * heightOfFrame) + (1 * 10) + 5, endX, topY + (1 * heightOfFrame) + (1 * 10) + 5);
		
		drawLineFromPoint(startX, topY + (2 * heightOfFrame) + (2 * 10) + 5, endX, topY + (2 * heightOfFrame) + (2 * 10) + 5);
		
		drawLineFromPoint(startX, topY + (3 * heightOfFrame) + (3 * 10) + 5, endX, topY + (3 * heightOfFrame) + (3 * 10) + 5);
		
		//Last horizontal line			
		drawLineFromPoint(startX, topY + (4 * heightOfFrame) + (4 * 10) + 5, endX, topY + (4 * heightOfFrame) + (4 * 10) + 5);

		float endOfLineYStart = (heightOfFrame * 4) + (4 * 10);
		
		// Start vertical line
    	drawLineFromPoint(startX, topY + (0 * heightOfFrame) + (0 * 10) + 5, startX, topY + endOfLineYStart + 5);

		// Middle vertical line
    	drawLineFromPoint(startX + 168, topY + (0 * heightOfFrame) + (0 * 10) + 5, startX + 168, topY + endOfLineYStart + 5);
    	// End vertical line
    	drawLineFromPoint(endX, topY + (0 * heightOfFrame) + (0 * 10) + 5, endX, topY + endOfLineYStart + 5);
    	
    	stEndYCHX2 = topY + endOfLineYStart + (1 * heightOfFrame) + 5;
    }

	/**
	 * footerY is the footer baseline. Names are drawn at +19.5, just above the dotted lines at
	 * +22.5. The disclaimer is drawn at +67.5 in size 9, and the font is left at 12 on exit.
	 */
	private void drawSignatureFooter(int footerY) {

		// An empty company setting prints "Company" as the column title; txtCompany must already
		// be loaded by drawLogoForCHX2.
		String strHeaderCompany = txtCompany;
		if(strHeaderCompany.length() == 0) {
			strHeaderCompany = "Company";
		}
		
		// Right column at x 370; the master column sits at leftX 20.
		int footerColumnTwo = 350;
		drawText(strHeaderCompany,leftX + footerColumnTwo, footerY, false);
		drawText("Name      :..............................",leftX + footerColumnTwo, footerY + (float)(heightOfFrame * 1.5), false);
		drawText(txtSurveyor,leftX + footerColumnTwo + 60, footerY + (float)(heightOfFrame * 1.3), false);
		
		drawText("Signature :..............................",leftX  + footerColumnTwo, footerY + heightOfFrame*3, false);

		drawText("Master / Chief Officer",leftX, footerY, false);
		drawText("Name      :..............................",leftX, footerY + (float)(heightOfFrame * 1.5), false);
		drawText(txtMaster,leftX + 60, footerY + (float)(heightOfFrame * 1.3), false);
		
		drawText("Signature :..............................",leftX, footerY + heightOfFrame*3, false);

		// Disclaimer
		currentFontSize = 9;
		paint.setTextSize(currentFontSize);
		drawLongText(txtDisclaimer,leftX,footerY + (float)(heightOfFrame * 4.5));
		
		currentFontSize = 12;
		paint.setTextSize(currentFontSize);
	}
	
	/**
	 * Returns a copy with corners of radius 20 made transparent: a rounded rectangle mask is drawn
	 * first and SRC_IN keeps source pixels only where the mask is opaque, so only the mask color's
	 * alpha matters.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) 
	{
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xFF347CCF;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = 20;

	    paint.setAntiAlias(true);
	    // The output starts fully transparent, so the corners stay clear.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}
	
	/**
	 * Draws the tank table frame for up to 30 rows and records its bottom in lowestY; e.g. 10
	 * tanks at 255 give a top line at 225, a partial line at 240, row lines from 270 to 420 and
	 * lowestY 420.
	 */
	private void drawLinesForCHX2(float dataYStartY) {

		float dataXStartX = 	leftX + 5;

		// Define how many rows the lines should be drawn for...
		int numberOfRows = Integer.parseInt(strnumberOfTanks);
		// If there are more than 30 tanks, restrict the number of rows to 30
		if(numberOfRows > 30){
			numberOfRows = 30;
		}

		// Iteration 0 is the top line, 1 the partial line, 2 is skipped, 3 closes the three header
		// rows, and each further one closes a data row.
		for (int i = 0; i < numberOfRows + 4; i++)
		{
			if (i >= 1 && i <= 2)
			{
				// Header rows: only a line under "Last 3 cargoes", spanning its three columns
				if(i == 1) {
					float lineY = (heightOfFrame * i) + (dataYStartY) - (heightOfFrame * 2)-0;
					drawLineFromPoint(dataXStartX + stTankPl + stCargoPl, lineY, dataXStartX + stTankPl + stCargoPl + stLast + st2nd + st3rd, lineY);
				}

			}
			else
			{
				// Draw the row at dataYStartY
				float lineY = (heightOfFrame * i) + (dataYStartY - (heightOfFrame * 2))-0;
				drawLineFromPoint(dataXStartX, lineY, stEndPointPreload, lineY);
			}
		}

		// Equals the last row line, dataYStartY + 15 * (rows + 1); the vertical lines run down to
		// it.
		float startHorizontalLineInfRow = (heightOfFrame * (numberOfRows+1))+ (dataYStartY)-0;
		float startOfFirstHorizontalLine = dataYStartY - (heightOfFrame) - (heightOfFrame) - 0;
		// drawPage compares continuation rows against this value to decide when another page or
		// band is needed.
		lowestY = startHorizontalLineInfRow;

		// Left border
		drawLineFromPoint(dataXStartX, startOfFirstHorizontalLine, dataXStartX, startHorizontalLineInfRow);

		//Vertical Line between first and second column
		drawLineFromPoint(dataXStartX + stTankPl, startOfFirstHorizontalLine, dataXStartX + stTankPl, startHorizontalLineInfRow);

    	//Vertical Line between 2nd and third column
		drawLineFromPoint(dataXStartX + stTankPl + stCargoPl, startOfFirstHorizontalLine, dataXStartX + stTankPl + stCargoPl, startHorizontalLineInfRow);

		//Vertical Lines between the last cargo columns, below the "Last 3 cargoes" header
		drawLineFromPoint(dataXStartX  + stTankPl + stCargoPl + stLast, startOfFirstHorizontalLine + heightOfFrame, dataXStartX  + stTankPl + stCargoPl + stLast, startHorizontalLineInfRow);
		
		// Both inner cargo separators start one row below the top, at 240 for a table at 255,
		// leaving the "Last 3 cargoes" title undivided.
		drawLineFromPoint(dataXStartX + stTankPl + stCargoPl + stLast + st2nd, startOfFirstHorizontalLine + heightOfFrame, dataXStartX + stTankPl + stCargoPl + stLast + st2nd, startHorizontalLineInfRow);

		// Remaining separators at x 505, 575 and 625 bound the coating, cleaning and gas freed
		// columns; the right border at 655 closes the gas freed column.
		drawLineFromPoint(dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd, startOfFirstHorizontalLine, dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd, startHorizontalLineInfRow);
		
		drawLineFromPoint(dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd + stCoat, startOfFirstHorizontalLine, dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd + stCoat, startHorizontalLineInfRow);
		
		drawLineFromPoint(dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd + stCoat + stCleaning, startOfFirstHorizontalLine, dataXStartX  + stTankPl + stCargoPl + stLast + st2nd + st3rd + stCoat + stCleaning, startHorizontalLineInfRow);

		// Right border
		drawLineFromPoint(stEndPointPreload, startOfFirstHorizontalLine, stEndPointPreload, startHorizontalLineInfRow);
	}
}
