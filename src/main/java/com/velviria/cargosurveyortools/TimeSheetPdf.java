/*
 * Loads the dated rows of one ship-database table and draws them as a time sheet report. The
 * report is either a US Letter PDF or a tall JPEG, which is saved to external storage and opened
 * in a viewer. onCreate reads preferences and starts CreateReportTask, whose background step sorts
 * the date and event rows into reportValues and whose UI-thread step calls CreatePdf or
 * CreateImageFile. Both paths share drawPage and its helpers, which draw through the fields canvas
 * and paint and move to a new page when rows reach the bottom, by switching PdfDocument pages or
 * by moving topY down the bitmap. When the viewer returns, onActivityResult starts a chain of
 * dialogs: send the report by email, export the rows to CSV, confirm overwrites and send the CSV
 * by email. Several of these dialogs end with onBackPressed.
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
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The drawing helpers pass layout state to one another through the mutable fields below rather
 * than through parameters, so calling them in a different order from drawPage changes where things
 * land.
 */
public class TimeSheetPdf extends Activity {

	private Paint paint;
	/**
	 * Target of every draw call; CreatePdf and CreateImageFile set it, and drawPage repoints it to
	 * canvas2 or canvas3 when a new PDF page starts.
	 */
	private Canvas canvas;
	private Canvas canvas2;
	private Canvas canvas3;
		
	private PdfDocument document;
	private PdfDocument.PageInfo pageInfo; 
	/**
	 * The PDF page being written; page2 and page3 are started by drawPage only when rows overflow,
	 * and CreatePdf finishes whichever one is still open by checking the two page flags.
	 */
	private PdfDocument.Page page;
	private PdfDocument.Page page2;
	private PdfDocument.Page page3;
	/**
	 * Report file used by the PDF path; the image path leaves it null, which is how
	 * ConfirmSendByEmail and onActivityResult fall back to imageFile.
	 */
	File TxferRptfile;
	/**
	 * Size of reportValues, which holds two strings per row, so lenFile/2 is the row count;
	 * extractReportValues sets it and drawPage sets it again from reportValues.
	 */
	private int lenFile; 
	OutputStream os;
	
	/**
	 * 612 by 792 is US Letter in points (8.5 by 11 inches at 72 per inch); the image path reuses
	 * 792 through reportHeight as its page step.
	 */
	private static final int PAGE_HEIGHT = 792;
	
	SQLiteDatabase database;
	ArrayList<String> results = new ArrayList<String>();
	private String txtCompany;
	private String txtSurveyor;
	private String txtMaster;
	private String txtDisclaimer;
	
	ArrayList<String> reportValues = new ArrayList<String>();
	Form35Class  form35Instance;
	/**
	 * Row pitch in drawing units; drawPage sets it to 15 before any helper reads it, and the
	 * header box, footer and text wrapping also space their lines by it.
	 */
	float heightOfFrame;
	String dbName = "Ships.db";
	ListView list;

	ArrayList<String> eventArray;
	ArrayList<String> dateArray;
	String tableName = "";
	String pdfFileName;
	String csvActFileName;
	File imageFile;
	Bitmap newBitmap;
	/**
	 * Selects the drawing path: false draws on PDF pages and starts new PdfDocument pages, true
	 * draws on one tall bitmap and moves topY down. It also picks the email subject.
	 */
	boolean drawingImage = false;
	String pathName;
	
	/**
	 * Set by extractReportValues and again by PrepareReportData; the background task spins on it
	 * before returning.
	 */
	boolean ReportCreationCompleted = false;
	/**
	 * Record which PDF pages drawPage has already finished, so CreatePdf finishes only the page
	 * that is still open.
	 */
	boolean firstPageClosed = false;
	boolean secondPageClosed = false;
	
	/**
	 * Tracks the text size set on paint; drawSignatureFooter changes both, and drawPage restores
	 * only this field.
	 */
	private int currentFontSize = 12;
	/**
	 * Baseline reference for table rows; drawLinesForTimeSheet recomputes it as stEndYTimeSheet +
	 * 5 * heightOfFrame, which is topY + 180.
	 */
	float dataStartY;
	/**
	 * Right edge x of the header box and of the table, inside the 612-wide page.
	 */
	float stEndPoint=600;
	float leftX = 20;
	/**
	 * Top of the current page's header; on the image path drawPage adds reportHeight (792) to it
	 * for each further page, and CreateImageFile puts it back afterwards.
	 */
	float topY = 30;
	/**
	 * Bottom y of the header box, set by drawBoxForLogo to topY + 105 and read by
	 * drawLinesForTimeSheet to place the table beneath it.
	 */
	float stEndYTimeSheet = 0;
	
	float lowestY;
	/**
	 * Vertical step between image pages; CreatePdf sets it to 0 because every PDF page starts at
	 * the same topY.
	 */
	int reportHeight = 792;
	String PreferredExportFormat;
	
	ProgressDialog progressBar;
	
	 /**
	  * Filled in onCreate with exactly two TO and two CC entries from preferences, which may be
	  * empty strings; the email intents turn them into arrays.
	  */
	 ArrayList<String> listMailAddressTO = new ArrayList<String>();
	 ArrayList<String> listMailAddressCC = new ArrayList<String>();
	
	/**
	 * Request codes that onActivityResult tells apart: returning from the viewer leads to the
	 * email prompt, and returning from the mail app finishes the activity.
	 */
	int PdfRequestCode = 1;
	int EmailRequestCode = 2;
	/**
	 * Set to 44 in onCreate only on KitKat or later; onPostExecute requires at least 44 before
	 * taking the PDF path.
	 */
	int APIVersion =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // Without extras, tableName stays empty, and that empty name goes to the database query
        // and into the file name.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
         tableName = extras.getString("tableName");
        }
        
        setTitle("Preparing report");
        // job preferences
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()); 
        PreferredExportFormat = prefs.getString( "ExportFormat", "Pdf" );
        String mailAddress1TO = prefs.getString( "mail1", "" ); 
        String mailAddress2TO = prefs.getString( "mail2", "" );
        String mailAddress1CC = prefs.getString( "mail3", "" ); 
        String mailAddress2CC = prefs.getString( "mail4", "" );
        
        // Both addresses are added even when empty, so each list always has two entries.
        listMailAddressTO.add(mailAddress1TO);
        listMailAddressTO.add(mailAddress2TO);
        listMailAddressCC.add(mailAddress1CC);
        listMailAddressCC.add(mailAddress2CC);
        
        txtDisclaimer= prefs.getString( "disclaimer", "");
        
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("Creating report...");
	    
	    // PdfDocument and PrintedPdfDocument exist only from KitKat on, so older devices take the
	    // JPEG path.
	    if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		       APIVersion = 44;
	    
	    // Opened here and closed in onDestroy; extractReportValues reads from it on the background
	    // thread.
	    database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	    // Loads the rows on a background thread; the drawing happens afterwards in onPostExecute
	    // on the UI thread.
	    new CreateReportTask().execute();	  
	}
 
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The null check covers destruction before onCreate reached the open.
		if (database != null) database.close();
		super.onDestroy();
	}

	/**
	 * Runs on the background thread and loads the sorted rows into reportValues, which every later
	 * drawing and export step reads.
	 */
	private void PrepareReportData()
	{
		form35Instance = new Form35Class();
		reportValues = extractReportValues();

		ReportCreationCompleted = true;
	}
	
	private class CreateReportTask extends AsyncTask<Void, Void, Void>
	{
        @Override
        protected void onPreExecute() {
            progressBar.show();
            super.onPreExecute();
        }
		
		@Override
		protected Void doInBackground(Void... params) {
		    PrepareReportData();
		    
		    // PrepareReportData sets the flag on this same thread before returning, so this loop
		    // exits at once.
		    while ( ReportCreationCompleted == false) {		    	
		    }

			return null;
		}
		
	    @Override
	    protected void onPostExecute(Void result) { 
	    	progressBar.dismiss();
	    	// PDF is chosen only when the device has PdfDocument and the ExportFormat preference
	    	// is exactly Pdf; any other value, including a different letter case, gives a JPEG.
	    	if( APIVersion >= 44 && PreferredExportFormat.equals("Pdf") )
	    	{
	    		drawingImage = false;
	    		CreatePdf();
	    	}
	    	else
	    	{
	    		drawingImage = true;
	    		CreateImageFile();
	    	}
	    }
	}
	
	/**
	 * Draws the whole report onto one white 612-wide bitmap, with each page stacked below the
	 * last, then hands it to SaveImage.
	 */
	private void CreateImageFile()
	{

		 // Each extra image page is drawn topY += 792 lower on the 612 x 1584 bitmap, which is two
		 // Letter pages in points, one above the other; above 66 rows a third page is added.
		 reportHeight = 792;
		 // drawPage advances topY by 792 for each extra page, so topY is saved here and restored
		 // after both success and failure.
		 float prevTopY = topY;
		 pdfFileName = "TimeSheet-"+tableName + ".jpg";
		 
		  try
		  {
			
		  // Image is two pages high, three when the rows run onto a third page
		  newBitmap = Bitmap.createBitmap(612, reportHeight * (lenFile/2 > 66 ? 3 : 2), Bitmap.Config.ARGB_8888);  
		  newBitmap.eraseColor(Color.WHITE);
		  
		  canvas = new Canvas(newBitmap);
		  paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  paint.setColor(Color.BLACK); // Text Color
		  paint.setTextSize(12);
		  paint.setTextAlign(Paint.Align.LEFT);
		  
		  // drawingImage is already true here, so drawPage stacks pages by moving topY and never
		  // touches document.
		  drawPage();
		  
		  SaveImage();
		  
	      if (topY > prevTopY)
				topY = prevTopY;
	      
		  }
		  catch(Exception ex)
		  {
			  ex.printStackTrace();
			  Toast.makeText(TimeSheetPdf.this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
			if (topY > prevTopY)
				topY = prevTopY;
		  }	  
	}
	
	//Save the image on external storage

    private void SaveImage() {
            	
    // The file goes to <external storage>/saved_images/TimeSheet-<table>.jpg; mkdirs has no effect
    // when the folder already exists.
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root + "/saved_images");    
    myDir.mkdirs();
    
    imageFile = new File (myDir, pdfFileName);
    
    // An existing file hands off to ConfirmOverwriteImage, which writes only if the user agrees;
    // this branch writes nothing.
    if (imageFile.exists ()) 
    {
    	ConfirmOverwriteImage();
    }
    else
    {

		  try {
			
		    FileOutputStream out = new FileOutputStream(imageFile);
		    try {
		    // Quality 100 is the highest JPEG setting; the stream is closed in finally even if
		    // compression throws.
		    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		    out.flush();
		    } finally {
		    out.close();
		    }
		    
		    Toast.makeText(TimeSheetPdf.this, "Jpg saved in "+myDir+"/"+pdfFileName, Toast.LENGTH_SHORT).show();
		    
	        if (imageFile.exists()) {
	            Intent intent=null;
	            // Android N and later reject file URIs handed to other apps, so a FileProvider
	            // content URI with a read grant is used instead; the authority must match a
	            // provider the app declares.
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	                Uri targetUri = Uri.fromFile(imageFile);
	                intent = new Intent(Intent.ACTION_VIEW);
	                intent.setDataAndType(targetUri,"image/jpeg");
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	             }
	            else
	            {
	                Uri target = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
	                intent = new Intent(Intent.ACTION_VIEW);
	                intent.setDataAndType(target, "image/jpeg");
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            }

	        	  try
	        	  {
	        		  // Started for a result so that, when the viewer returns, onActivityResult
	        		  // with PdfRequestCode offers to email the file.
	        		  startActivityForResult(intent, PdfRequestCode);
	        	  }
	        	  catch (ActivityNotFoundException e) 
	        	   {
	        		   Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
	        	   }
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TimeSheetPdf.this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
			}
	
    }

    } 
		

    
	/**
	 * Draws the report into a Letter-size PrintedPdfDocument, starting a new page whenever rows
	 * reach the bottom, up to three pages. It then writes the document to the external storage
	 * root, or asks before overwriting an existing file.
	 */
	private void CreatePdf()
	{	
	        pdfFileName = "TimeSheet-"+tableName + ".pdf";
	        // create a new document

	        PrintAttributes attributes = new PrintAttributes.Builder().
	                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
	                setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
	                setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300)).
	                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
	                build();

	        document =new PrintedPdfDocument( this, attributes);
					
			// One PageInfo serves every page drawPage starts, so all pages share the size 612 by
			// 792 and the page number 1.
			pageInfo = new PdfDocument.PageInfo.Builder(612, PAGE_HEIGHT, 1).
			        create();
	
			 page = document.startPage(pageInfo);
			 canvas = page.getCanvas();
			 
			  paint= new Paint();
			  paint.setColor(Color.BLACK);
			  paint.setTextSize(12);          
			  // drawPage moves to a new PDF page by starting one rather than by moving topY, so
			  // the image page step is zeroed.
			  reportHeight = 0;
			  drawPage();
			  // drawPage leaves the last page it started open, and the flags tell which one.
			  // Example: 40 rows make drawPage finish page and set firstPageClosed, so page2 is
			  // finished here.
			  if(firstPageClosed==false)
				  document.finishPage(page);
			  else
			  {
				  if(secondPageClosed==false)
					  document.finishPage(page2);
				  else
					  document.finishPage(page3);
			  }

		        try 
		        {
		        	// The PDF goes in the root of external storage, not in saved_images like the
		        	// JPEG.
		        	pathName = Environment.getExternalStorageDirectory().getPath(); 
		        	TxferRptfile = new File(pathName, pdfFileName);

	        	    // If the file exists, the document stays open and ConfirmOverwriteDialog
	        	    // either writes it or closes it.
	        	    if (TxferRptfile.exists()) {
	        	    	ConfirmOverwriteDialog();
	        	    }
	        	    else
	        	    {
	        	    	os = new FileOutputStream(TxferRptfile);
	                    try {
	                    // The document is closed in finally whether or not the write succeeds, so
	                    // nothing draws into it after this point.
	                    document.writeTo(os);
	                    } finally {
	                    document.close();
	                    os.close();
	                    }
	                    // open the saved pdf for viewing
	                    Toast.makeText(TimeSheetPdf.this, "Pdf saved in "+ pathName+ "/"+pdfFileName, Toast.LENGTH_LONG).show();
	     
	                    if (TxferRptfile.exists()) {
	                        Intent mIntent=null;
	                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	                            Uri target = Uri.fromFile(TxferRptfile);
	                            mIntent = new Intent(Intent.ACTION_VIEW);
	                            mIntent.setDataAndType(target,"application/pdf");
	                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                         }
	                        else
	                        {
	                            Uri target = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
	                            mIntent = new Intent(Intent.ACTION_VIEW);
	                            mIntent.setDataAndType(target, "application/pdf");
	                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                        }

	                    	  try
	                    	  {
	                    		  // Returning from the PDF viewer leads to the same email prompt
	                    		  // as on the image path.
	                    		  startActivityForResult(mIntent, PdfRequestCode);
	                    	  }
	                    	  catch (ActivityNotFoundException ex) 
	                    	   {
	                    		  
	                    		   Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
	                    	   }
	                    	}
	        	    }
	             } catch (Exception e) {
		         // Any exception here only shows its message; the viewer and the prompts that
		         // follow a save are not reached.
		         Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		     }           
		        
	}
	
	/**
	 * Reads the event column (1) and the date column (2) of tableName, drops rows with an empty
	 * date, sorts the rest by date text and returns them flattened as date, event, date, event.
	 */
	private ArrayList<String> extractReportValues() {
		eventArray = ShipDataInterface.returnTimeSheetDataByColumn(this, 
				database, tableName, 1);
		dateArray = ShipDataInterface.returnTimeSheetDataByColumn(this, 
				database, tableName, 2);
		
		// Alternating date and event values, sorted by date
		ArrayList<String> reportsList = new ArrayList<String> ();
		
		ArrayList<Map.Entry<String, String>> eventDates = new ArrayList<Map.Entry<String, String>>();
		
		// Example: dates [B, "", A] with events [x, y, z] give the entries (x, B) and (z, A); row
		// 1 is dropped because its date is empty.
		for (int i=0; i<dateArray.size(); i++){
			if (!dateArray.get(i).equals("")){
				// Each dated row is one entry, so rows that share an event all appear. eventArray
				// is read at the date index, so the event column must be at least as long as the
				// date column.
				eventDates.add(new AbstractMap.SimpleEntry<String, String>(eventArray.get(i), dateArray.get(i)));
			}
		}
		
		Comparator<Map.Entry<String, String>> c = new Comparator<Map.Entry<String, String>>() {  
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {  
				// This is a plain string comparison, so dates sort chronologically only if their
				// text order matches time order. The sort is stable, so equal dates keep their
				// row order.
				return (o1.getValue()).compareTo( o2.getValue() );  
				}  
			};  

		// With the example above, the sort yields (z, A) followed by (x, B).
		Collections.sort( eventDates, c); 

		// The date comes first in each pair, which drawPage and the CSV export rely on: index 2i
		// holds the date and 2i + 1 the event. Example output: [A, z, B, x].
		for(Map.Entry<String, String> entry:eventDates){
			reportsList.add(entry.getValue());
			reportsList.add(entry.getKey());
		}
		ReportCreationCompleted = true;
		// Twice the number of dated rows; with zero rows drawPage still draws the header, a single
		// table line and the footer.
		lenFile = reportsList.size();
		return reportsList;
		
	}
	
	/**
	 * Asks whether to export the rows as CSV. OK deletes csvFile when one is given and calls
	 * exportDataTOCSV, while NO leaves through onBackPressed. An export error shows as a toast,
	 * and the dialog still closes.
	 */
	public void ConfirmExportData(
			final Context myContext, final File csvFile)
	{
		  FrameLayout container = new FrameLayout(myContext);
				
		  final AlertDialog dialog = new AlertDialog.Builder(myContext).setView(
		            container).setTitle("Do you want to export data to a csv file?").setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                		try
		                		{
		                			// Both callers in this file pass null, so nothing is deleted
		                			// here.
		                			if( csvFile != null )
		                				csvFile.delete();
		                			exportDataTOCSV();
		                		}
		                		catch(Exception ex)
		                		{
		                			Toast.makeText(myContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
		                		}
	                			dialog.dismiss();
		                }
		            }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		                // Consuming every key, Back included, means only the two buttons can close
		                // this dialog.
		                @Override
		                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                    return true;
		                }

		            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                	dialog.dismiss();
		                	onBackPressed();
		                }
		            }).create();
		  dialog.show();		
		
	}

	/**
	 * Derives the CSV name from pdfFileName, so a report must have been drawn first. An existing
	 * file goes to ConfirmOverwriteCSV; otherwise ExportTimeSheet.exportData writes reportValues,
	 * and success leads to the email prompt.
	 */
	public void exportDataTOCSV() throws Resources.NotFoundException, IOException
	{    	     	    
	    String pathName = Environment.getExternalStorageDirectory().getPath(); 
	    // Both report names end in a four-character extension, so TimeSheet-T1.pdf and
	    // TimeSheet-T1.jpg both become TimeSheet-T1.csv.
	    csvActFileName = pdfFileName.substring(0,pdfFileName.length() - 4 ) + ".csv"; 
	    File txfrFile = new File(pathName, csvActFileName);

	    // This File, built from the external storage root, serves the existence check, the toast
	    // and the email attachment; exportData receives only the name.
	    if (txfrFile.exists()) {
	    	ConfirmOverwriteCSV();
	    }
	    else
	    {
	    	try 
	    	{	    		
	    	// A false return ends the activity, while an exception only shows its message and
	    	// keeps the activity open.
	    	if(ExportTimeSheet.exportData(csvActFileName, reportValues)){
	    	    Toast.makeText(this, "Export succeeded to " + txfrFile.toString(), Toast.LENGTH_SHORT).show();
	    	    
	    	    // Ask if needed to send by email
	    	    ConfirmSendCSVByEmail(this, txfrFile);
	    	}else{
	    		 Toast.makeText(this, "Export failed!" , Toast.LENGTH_SHORT).show();
	    		 onBackPressed();
	    	}
	    	}catch (Exception ex) {
	    	    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();

	    	}
	    	
	    }
	}

	/**
	 * Asks whether to mail the CSV file to the two TO and two CC addresses from preferences. OK
	 * builds a mailto intent with the file attached; NO and a started send both go back.
	 */
	public void ConfirmSendCSVByEmail(final Context myContext, final File filename)
	{

		  FrameLayout container = new FrameLayout(myContext);
				
		  final AlertDialog dialog = new AlertDialog.Builder(myContext).setView(
		            container).setTitle("Do you want to send exported file by email?").setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                		try
		                		{
		                			// If the file is gone, OK just closes the dialog.
		                			if( filename.exists())
		                			{	                				
		                				//TO:
		                				String[] dest = listMailAddressTO.toArray(new String[2]);

		                				//CC:
		                				String[] cc = listMailAddressCC.toArray(new String[2]);
		                				
		                				Uri uri = Uri.fromFile(filename);

		                				// ACTION_SENDTO with a mailto: URI limits the choice to
		                				// mail apps; the attachment travels in EXTRA_STREAM.
		                				Intent intent = new Intent(Intent.ACTION_SENDTO);
		                				// On N and later, the content URI is also put in the
		                				// ClipData, because the read grant flag covers the
		                				// intent's data and clip data but not its extras.
		                				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		                					uri = FileProvider.getUriForFile(TimeSheetPdf.this, "com.velviria.cargosurveyortools.provider", filename);
		                					intent.setClipData(ClipData.newRawUri("", uri));
		                					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                				}
		                				intent.setData(android.net.Uri.parse("mailto:"));
		                				intent.putExtra(Intent.EXTRA_EMAIL, dest);
		                				intent.putExtra(Intent.EXTRA_CC, cc);
		                				intent.putExtra(Intent.EXTRA_SUBJECT, "Exported Time Sheet (CSV file)");
		                				intent.putExtra(Intent.EXTRA_TEXT, "CSV file");
		                				intent.putExtra(Intent.EXTRA_STREAM, uri);
		                				
		                				try { 
		                					// When no app resolves, nothing starts and no message
		                					// is shown; the dialog just closes.
		                					if (intent.resolveActivity(getPackageManager()) != null) {
		                						startActivity(intent); 
		                						// Back is pressed right after the mail app starts,
		                						// which ends this screen while the mail app is in
		                						// front.
		                						onBackPressed();
					                		}
		                				} catch (ActivityNotFoundException e) { 
		                				    Toast.makeText(TimeSheetPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
		                				}
		                			}	                			
		                		}
		                		catch(Exception ex)
		                		{
		                			Toast.makeText(TimeSheetPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		                		}
	                			dialog.dismiss();
		                }
		            }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		                @Override
		                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                    return true;
		                }

		            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                	try {
								dialog.dismiss();
			                	onBackPressed();
							} catch (Exception e) {
								e.printStackTrace();
							}
		                	
		                }
		            }).create();
		  dialog.show();	
		
	}

	/**
	 * Reached when the CSV file already exists. OK calls exportData again with the same name and,
	 * on success, offers email; NO goes back.
	 */
	public void ConfirmOverwriteCSV()
	{

		  FrameLayout container = new FrameLayout(this);
		  final AlertDialog dialog = new AlertDialog.Builder(this).setView(
		    container).setTitle("Entry exists, overwrite?").setPositiveButton("OK",
		    new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		            
		        	try 
		        	{
		        		
		        	    if(ExportTimeSheet.exportData(csvActFileName, reportValues)){
		        		    String pathName = Environment.getExternalStorageDirectory().getPath(); 
		        		    File csvOriFile = new File(pathName, csvActFileName);

		        	    	Toast.makeText(TimeSheetPdf.this, "Export succeeded to " + csvOriFile.toString(), Toast.LENGTH_SHORT).show();	        		    	
		        	    	ConfirmSendCSVByEmail(TimeSheetPdf.this, csvOriFile);
		        	    }else{
		        	    	Toast.makeText(TimeSheetPdf.this, "Export failed!" , Toast.LENGTH_SHORT).show();
		        	    	onBackPressed();
		        	    }		        		        			
		        	}
		        	catch(Exception ex)
		        	{
		        		Toast.makeText(TimeSheetPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		        	}
            		dialog.dismiss();
		        }
		    }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            return true;
		        }

		    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		           dialog.dismiss();
		           onBackPressed();
		        }
		    }).create();
		  dialog.show();
			
	}
	
	/**
	 * Asks whether to mail the report, PDF or JPEG. OK attaches whichever file exists and then
	 * leaves through onBackPressed, even after starting the mail app; NO moves on to the CSV
	 * export question.
	 */
	private void ConfirmSendByEmail()
	{

		  FrameLayout container = new FrameLayout(this);
				
		  final AlertDialog dialog = new AlertDialog.Builder(this).setView(
		            container).setTitle("Do you want to send report by email?").setPositiveButton("OK",
		            new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                	// Request the sending by mail of the report
		                	
		                	try
	                		{
	                			// The image path never sets TxferRptfile, so the JPEG is chosen
	                			// there; on the PDF path TxferRptfile is already set.
	                			if(TxferRptfile ==null)
	                			{
	                				TxferRptfile = imageFile;
	                			}
	                				
	                			if( TxferRptfile.exists())
	                			{	                				
	                				//TO:
	                				String[] dest = listMailAddressTO.toArray(new String[2]);

	                				//CC:
	                				String[] cc = listMailAddressCC.toArray(new String[2]);
	                				
	                				Uri uri = Uri.fromFile(TxferRptfile);

	                				Intent intent = new Intent(Intent.ACTION_SENDTO);
	                				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	                					uri = FileProvider.getUriForFile(TimeSheetPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
	                					intent.setClipData(ClipData.newRawUri("", uri));
	                					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                				}
	                				intent.setData(android.net.Uri.parse("mailto:"));
	                				intent.putExtra(Intent.EXTRA_EMAIL, dest);
	                				intent.putExtra(Intent.EXTRA_CC, cc);
	                				// drawingImage records which path drew the report, so it picks
	                				// the subject label.
	                				if( drawingImage == false)
	                				{
		                				intent.putExtra(Intent.EXTRA_SUBJECT, "Time Sheet Report (Pdf)");
		                				intent.putExtra(Intent.EXTRA_TEXT, "Time Sheet Report");
	                				}
	                				else
	                				{
		                				intent.putExtra(Intent.EXTRA_SUBJECT, "Time Sheet Report (Jpg)");
		                				intent.putExtra(Intent.EXTRA_TEXT, "Time Sheet Report");
	                				}
	                				
	                				intent.putExtra(Intent.EXTRA_STREAM, uri);
	                				
	                				try { 
	                					if (intent.resolveActivity(getPackageManager()) != null) {
	                						// EmailRequestCode makes onActivityResult finish the
	                						// activity when the mail app returns.
	                						startActivityForResult(intent, EmailRequestCode); 
		                			 }
	                				} catch (ActivityNotFoundException e) { 
	                				    Toast.makeText(TimeSheetPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
	                				}
	                			}
	                		}
	                		catch(Exception ex)
	                		{
	                			Toast.makeText(TimeSheetPdf.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
	                		}

	                		dialog.dismiss();
	                		// Runs after OK whatever happened above, so the screen closes even
	                		// when no mail app was found.
	                		onBackPressed();
		                }
		            }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		                @Override
		                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                    return true;
		                }

		            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                	try {
								dialog.dismiss();
			                	// Declining the email moves on to the CSV question instead of
			                	// leaving.
			                	ConfirmExportData(TimeSheetPdf.this, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
		                	
		                }
		            }).create();
		  dialog.show();	
		
		}
	

	/**
	 * Reached with document still open when the PDF file already exists. OK writes and closes it,
	 * then opens the viewer as CreatePdf does; NO closes document without writing it and moves to
	 * the CSV question.
	 */
	private void ConfirmOverwriteDialog()
	{

		  FrameLayout container = new FrameLayout(this);
		  final AlertDialog dialog = new AlertDialog.Builder(this).setView(
		    container).setTitle("Entry exists, overwrite?").setPositiveButton("OK",
		    new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		            
		        	try
		        	{
        	    		// Opening the stream without append truncates the old file, so no separate
        	    		// delete is needed.
        	    		os = new FileOutputStream(TxferRptfile);
                        try {
                        document.writeTo(os);
                        } finally {
                        document.close();
                        os.close();
                        }
	                    
	                    Toast.makeText(TimeSheetPdf.this, "Pdf saved in "+ pathName+ "/"+pdfFileName, Toast.LENGTH_LONG).show();
	     
	                    if (TxferRptfile.exists()) {
	                        Intent mIntent=null;
	                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	                            Uri target = Uri.fromFile(TxferRptfile);
	                            mIntent = new Intent(Intent.ACTION_VIEW);
	                            mIntent.setDataAndType(target,"application/pdf");
	                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                         }
	                        else
	                        {
	                            Uri target = FileProvider.getUriForFile(TimeSheetPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
	                            mIntent = new Intent(Intent.ACTION_VIEW);
	                            mIntent.setDataAndType(target, "application/pdf");
	                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                        }
		
	                    	  try
	                    	  {
	                    		  startActivityForResult(mIntent, PdfRequestCode);
	                    	  }
	                    	  catch (ActivityNotFoundException ex) 
	                    	   {
	                    		  
	                    		   Toast.makeText(TimeSheetPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
	                    	   }               	    	
		        	    }
			     } catch (IOException e) {
				         Toast.makeText(TimeSheetPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		        	}
            		dialog.dismiss();
		        }
		    }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            return true;
		        }

		    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		           try {
					// Closing without writing releases the document; the old file on disk stays as
					// it was.
					document.close();
					dialog.dismiss();
					 ConfirmExportData(TimeSheetPdf.this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        }
		    }).create();
		  dialog.show();
			
	}	
	
	
	/**
	 * Reached when the JPEG already exists. OK deletes it, rewrites it from newBitmap and opens
	 * the viewer; NO goes back.
	 */
	private void ConfirmOverwriteImage()
	{
		  FrameLayout container = new FrameLayout(this);
		  final AlertDialog dialog = new AlertDialog.Builder(this).setView(
		    container).setTitle("Entry exists, overwrite?").setPositiveButton("OK",
		    new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		            
		        	try
		        	{
		        	      	        	
        	    		// A fresh stream follows the delete, so even if the delete fails the write
        	    		// still starts from an empty file.
        	    		imageFile.delete();
      		    
    		    	    FileOutputStream out = new FileOutputStream(imageFile);
    		    	    try {
    		    	    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    		    	    out.flush();
    		    	    } finally {
    		    	    out.close();
    		    	    }
    		    	    
    		    	    Toast.makeText(TimeSheetPdf.this, "Jpg saved in "+ imageFile.toString(), Toast.LENGTH_LONG).show();
    		     
    		    	    if (imageFile.exists()) {
    		    	        Intent mIntent=null;
    		    	        
    		    	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
    		    	            Uri targetUri = Uri.fromFile(imageFile);
    		    	            mIntent = new Intent(Intent.ACTION_VIEW);
    		    	            mIntent.setDataAndType(targetUri,"image/jpeg");
    		    	            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    	         }
    		    	        else
    		    	        {
    		    	            Uri target = FileProvider.getUriForFile(TimeSheetPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);
    		    	            mIntent = new Intent(Intent.ACTION_VIEW);
    		    	            mIntent.setDataAndType(target, "image/jpeg");
    		    	            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    	            mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    		    	            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		    	        }

    	    		    	  try
    	    		    	  {
    	    		    		  startActivityForResult(mIntent, PdfRequestCode);
    	    		    	  }
    	    		    	  catch (ActivityNotFoundException e) 
    	    		    	   {
    	    		    		   Toast.makeText(TimeSheetPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
    	    		    	   }
    		    	    }		    	  
		        	}
		    		catch (IOException e) 
		    		{
		                Toast.makeText(TimeSheetPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		    		}
		    		dialog.dismiss();
		        }
		    }).setOnKeyListener(new DialogInterface.OnKeyListener(){

		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            return true;
		        }

		    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog, int id) {
		           try {
					dialog.dismiss();
					onBackPressed();
				} catch (Exception e) {
					e.printStackTrace();
				}
		        }
		    }).create();
		  dialog.show();

		
	}
	
    /**
     * Only PdfRequestCode leads to the email prompt, and only when the saved report still exists;
     * returning from the mail app, or any other code, finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == PdfRequestCode){
        
        	if( TxferRptfile != null)
        	{
        		if( TxferRptfile.exists())
        			ConfirmSendByEmail();
	        }
        	else
        	{
        		// TxferRptfile is null only on the image path, so this branch checks the JPEG
        		// instead.
        		if(imageFile != null )
        			if( imageFile.exists())
        				ConfirmSendByEmail();
        	}
        }
        else
        {
        	finish(); 
        }
    }  
 
    /**
     * Draws the whole report on the current canvas: for each page the header, table grid and
     * footer, then that page's rows. The rows are drawn in nested loops, one loop per page, and
     * each inner loop ends with a break of the loop around it, so at most three pages are drawn.
     */
    private int drawPage()
    {
        int savedFontSize = currentFontSize;
        // topY of the first page; later image pages sit below it by topY - pageTopY.
        float pageTopY = topY;

        // drawLogoForTimeSheet does not read dataStartY, and drawLinesForTimeSheet replaces this
        // value before any row uses it.
        dataStartY = topY + 190;
        heightOfFrame = 15;
	        
        drawLogoForTimeSheet();	        
        //No of rectangular lines to be drawn for this form
        if(lenFile/2 < 33)
		      drawLinesForTimeSheet(lenFile/2+1);
        else
		      drawLinesForTimeSheet(34);
        
        // On the first page the footer starts at 718 - 15 = 703, below the table's lowest possible
        // line at 675.
        drawSignatureFooter((718-(int)heightOfFrame));
        // Read again from reportValues, giving the same count that extractReportValues stored.
        lenFile = reportValues.size();
        for(int i=0;i < lenFile/2;i++)
         	{	    	    		
        		// Example with topY 30: dataStartY is 210, so row i has its baseline at 192 + 15i,
        		// 12 below its top line at 180 + 15i. Row 32 sits at 672 and row 33 at 687.
        		float startY   = dataStartY-heightOfFrame + i * heightOfFrame-3;
        		 
        		// 700 - 15 = 685 bounds the baselines, so rows 0 to 32, 33 in all, fit on the
        		// first page; the first row past that starts a new page.
        		if( startY < ( 700-heightOfFrame )  )
        		{
        			float newStart = startY;
        			String transactFormat = reportValues.get((i * 2)+1);
		            String stDate = reportValues.get((i * 2));	    	            			
					// Each date value needs at least six characters: the last five are drawn as
					// the time, everything before the sixth-last as the date, and that one
					// separator character is dropped. A shorter value throws.
					String TimeEx = stDate.substring(stDate.length()-5, stDate.length());
					stDate = stDate.substring(0, stDate.length()-6);
	                // The first page places date, time and event at x 25, 125 and 230; later pages
	                // use 20, 120 and 225.
	                drawText(stDate, 25, newStart,false);
	                drawText(TimeEx, 125, newStart,false);
	                drawText(transactFormat, 230, newStart,false);
        		}
        		else
        			if( startY >= ( 700-heightOfFrame )  )
        		{
        			// Creation of a second page
        			if(drawingImage == false)
        			{
        				// The full first page is finished before page2 starts, and canvas is
        				// repointed so that every helper now draws on page2.
        				document.finishPage(page);
        				firstPageClosed = true;
        				page2 = document.startPage(pageInfo);
        				canvas2 = page2.getCanvas();
        				canvas = canvas2;
        				dataStartY = topY + 190;
        				reportHeight = 0;
        			}
        			else
        			{
        				// On the bitmap the next page sits 792 lower, so its header, grid and
        				// footer land there once topY has moved.
        				topY +=  reportHeight;
        				dataStartY = topY + 190;
        			}
        			drawLogoForTimeSheet();
        			
        			// lenFile/2 - i rows remain; more than 33 get a full 34-line grid, otherwise
        			// the grid has one line more than the rows left.
        			if( (lenFile/2-i) > 33 )
          			  drawLinesForTimeSheet(34);
        			else
        				drawLinesForTimeSheet( (lenFile/2-i+1));
        			
            		// Footer with signatures for this page
            		drawSignatureFooter(  ((int)(topY - pageTopY) + 718-(int)heightOfFrame) );
        			
                	// Rows restart at offset 0 from this page's dataStartY, counted by j - i.
                	for(int j=i;j < lenFile/2;j++)
                 	{	    	    			            
                		startY   = dataStartY-heightOfFrame + (j-i) * heightOfFrame - 3;
                		// The same 33-row limit as on the first page, shifted by how far topY has
                		// moved: 0 on PDF pages, 792 on the bitmap.
                		if( startY < ( 700 - heightOfFrame + topY - pageTopY ))                
                		{
                            float newStart = startY;
                    		String transactFormat = reportValues.get((j * 2)+1);
    		            	String stDate = reportValues.get((j * 2));	 
        			        String TimeEx = stDate.substring(stDate.length()-5, stDate.length());
        			        stDate = stDate.substring(0, stDate.length()-6);
                            drawText(stDate, 20, newStart, false);
                            drawText(TimeEx, 120, newStart, false);
                            drawText(transactFormat, 225, newStart, false);                        	
                            
                		}
                		else if( startY >= ( 700 - heightOfFrame + topY - pageTopY ))                
                		{
                			// Creation of a third page if needed
                			if(drawingImage == false)
                			{
               				
	            				// The same switch as before, now to page3; CreatePdf finishes
	            				// page3 because both flags are then true.
	            				document.finishPage(page2);
	            				secondPageClosed = true;
	            				page3 = document.startPage(pageInfo);
	            				canvas3 = page3.getCanvas();
	            				canvas = canvas3;
	            				dataStartY = topY + 190;
	            				reportHeight = 0;
                			}
                			else
                			{
                				topY +=  reportHeight;
                				dataStartY = topY + 190;
                			}
                			drawLogoForTimeSheet();
                			
                			if( (lenFile/2-j) > 33 )
                			  drawLinesForTimeSheet(34);
                			else
                				drawLinesForTimeSheet( (lenFile/2-j+1));
                			
                    		// Footer with signatures for this page
                    		drawSignatureFooter(  ((int)(topY - pageTopY) + 718-(int)heightOfFrame) );
                			
                        	// This last loop keeps iterating past its limit without drawing, so
                        	// rows beyond the third page are not shown.
                        	for(int k=j;k < lenFile/2;k++)
                         	{	    	    			                                   
                        		startY   = dataStartY-heightOfFrame + (k-j) * heightOfFrame - 3;
                        		// 700 rather than 700 - 15 admits one more row: page-relative
                        		// baselines 192 to 687, 34 rows, so the report holds at most 33 +
                        		// 33 + 34 = 100 rows.
                        		if( startY < ( 700 + topY - pageTopY )  )                
                        		{
                                    float newStart = startY;
                            		String transactFormat = reportValues.get((k * 2)+1);
            		            	String stDate = reportValues.get((k * 2));	 
                			        String TimeEx = stDate.substring(stDate.length()-5, stDate.length());
                			        stDate = stDate.substring(0, stDate.length()-6);
                                    drawText(stDate, 20, newStart, false);
                                    drawText(TimeEx, 120, newStart, false);
                                    drawText(transactFormat, 225, newStart, false);                        	
                        		}                                                	
                        	}
                			
                			// Ends the second page's loop, and the break below then ends the first
                			// page's loop, so no row is drawn twice.
                			break;	
                		}
                	}       		
                			
        			break;	
        		}
        	}
	        
        // Restore font to default, it may have changed for headers.	        
	    currentFontSize = savedFontSize;
		
	    // The return value carries nothing; the callers ignore it.
	    return 0;
	
    } 	
    
    /**
     * Draws text at a point and wraps it word by word at the right margin, going back to leftX one
     * heightOfFrame lower for each new line. The footer uses it for the disclaimer.
     */
    private void drawLongText(String txtMessage, float startX, float startY)
	    {
	    	if( this.drawingImage == false)
	    	{
			    // Limit long text to the width of the frame minus the text size
		    	float lenTxt = paint.measureText(txtMessage);
			    // Only text that would run past x 610 is wrapped; shorter text goes to drawText in
			    // one piece.
			    if (startX + lenTxt > 610 )
			    {
			    	// Split the text and wrap it word by word
			    	try
			    	{
				    	String[] words = txtMessage.split(" ");
					    
						for (String word : words){
			    			float mesureText = paint.measureText(word);
					    	// A word that would pass 609 starts a new line before it is drawn.
					    	// Example: at startX 580, a word 40 wide moves to leftX 20 on the next
					    	// line.
					    	if( (startX+ mesureText) >  609)
						    {
					    		startX = leftX;
						    	startY +=  heightOfFrame;
						    }
				    		word = word + " ";
						    drawText(word, startX, startY, false);
						    startX +=  paint.measureText(word);
					    	// Checking again after drawing sends the next word to a new line as
					    	// soon as this one has crossed the margin.
					    	if( (startX ) >  609)
						    {
						    	startX = leftX;
						    	startY +=  heightOfFrame;
						    }
						}
			    	}
		    	    catch(Exception e) 
		    	    {
		    	    }   
			    }
			    else
			    {
			        drawText(txtMessage, startX, startY, false);
			    	
			    }
		    }
	    	else
	    	{
				 // The image path measures with getTextBounds, wraps at 605 instead of 610 and
				 // draws straight on canvas, without drawText's splitting.
				 Rect bounds = new Rect(); 
				 paint.getTextBounds(txtMessage, 0, txtMessage.length(), bounds);
			    
				if (startX + bounds.width() > 605 )
			    {
			    	// Split the text and wrap it word by word
			    	String[] words = txtMessage.split(" ");
					for (String word : words){
						if( paint.measureText(word) + startX >  605)
					    {
					    	startX = leftX;
					    	startY +=  heightOfFrame;
					    }
			    		word = word + " ";
					    canvas.drawText(word,startX, startY, paint);
					    startX +=  paint.measureText(word);

					    if( (startX ) >  605)
					    {
					    	startX = leftX;
					    	startY +=  heightOfFrame;
					    }
					}
			    }
			    else
			    {
			    	canvas.drawText(txtMessage,startX, startY, paint);
			    }   		
	    	}
	 }
    
	/**
	 * Draws one line of text, right-aligned at startX when Right is true. Left-aligned text that
	 * would pass x 610 is split so that its last four words go one heightOfFrame lower. Alignment
	 * is set back to LEFT afterwards because paint is shared by every draw.
	 */
	private void drawText(String txtMessage, float startX, float startY, boolean Right)
	{
		if( this.drawingImage == false)
		{
			if( Right == true )
				paint.setTextAlign(Paint.Align.RIGHT);
			// Limit long text to the width of the frame minus the text size
			float lenTxt = paint.measureText(txtMessage);
			// Example: an eight-word line running past 610 draws words one to four on this
			// baseline and words five to eight 15 lower.
			if( lenTxt + startX > 610 && Right == false)
			{
				// Move the last four words to the next line
				try
				{
					String message1 = "";
					String message2 = "";
					String[] words = txtMessage.split(" ");
					for (int i = 0; i < words.length-4; i++){
						message1 = message1 + words[i] + " ";
					}
					for (int i = words.length-4; i < words.length; i++){
						message2 = message2 + words[i] + " ";
					}
					canvas.drawText(message1,startX, startY, paint);
					canvas.drawText(message2,startX, startY + heightOfFrame, paint);
				}
				catch (Exception e )
				{
					// Texts of fewer than four words end up in this catch, since words.length - 4
					// is negative and the second loop indexes before the start of the array.
					lenTxt = paint.measureText(txtMessage);
					if (lenTxt > 62)
					{
						// Text should be cut
						String text = txtMessage.substring(0, (int)(62*txtMessage.length()/lenTxt));
						canvas.drawText(text, startX, startY, paint);
					}
				}
			}
			else
				canvas.drawText(txtMessage, startX, startY, paint);
			
			if( Right == true )
				paint.setTextAlign(Paint.Align.LEFT);
		}
		else
		{
		    Rect bounds = new Rect(); 
		    paint.getTextBounds(txtMessage, 0, txtMessage.length(), bounds);
		    if( Right == true )
				paint.setTextAlign(Paint.Align.RIGHT);
			 
			// Text of fewer than four words has nothing to move and is drawn as is.
			if( bounds.width() + startX > 610 && Right == false && txtMessage.split(" ").length >= 4)
			{
				// Move the last four words to the next line
				String message1 = "";
				String message2 = "";
				String[] words = txtMessage.split(" ");
				for (int i = 0; i < words.length-4; i++){
					message1 = message1 + words[i] + " ";
				}
				for (int i = words.length-4; i < words.length; i++){
					message2 = message2 + words[i] + " ";
				}
				
				canvas.drawText(message1,startX, startY, paint);
				canvas.drawText(message2,startX, startY+ heightOfFrame, paint);
				
			}
			else
				canvas.drawText(txtMessage, startX, startY, paint);
			
			if( Right == true )
				paint.setTextAlign(Paint.Align.LEFT);
		}
	}	  
  
  private void drawLineFromPoint(float st_x, float st_y, float end_x, float end_y){
    canvas.drawLine(st_x, st_y, end_x, end_y, paint);
  }
  
  /**
   * Draws one page's header at topY: the optional logo at the top left, and a boxed block of
   * company, ship, operation, surveyor, cargo, date and port taken from preferences. It ends with
   * drawBoxForLogo, which sets stEndYTimeSheet for the grid.
   */
  private void drawLogoForTimeSheet()
  {
	 
	  // drawSignatureFooter reads the txtCompany, txtSurveyor and txtMaster values set here, so a
	  // header must be drawn before the first footer.
	  SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()); 
	  String logoFileName = prefs.getString( "logoview", "" );
	  txtCompany = prefs.getString( "companyhdr", "" ); 
	  txtSurveyor = prefs.getString( "surveyorname", "" ); 
	  txtMaster = prefs.getString( "mastername", "" ); 
	  String txtEventPhase = prefs.getString( "B4After", "Before" );
	  String txtEventName = prefs.getString( "LoadDischarge", "Loading" );
	  String txtShip = prefs.getString( "shipname", "" ); 
	  String txtCargo = prefs.getString( "cargoname", "" ); 
	  String txtDate = prefs.getString( "date", "" );
	  String txtPort = prefs.getString( "portname", "" ); 
	  // Example: with the defaults, the operation reads Before Loading.
	  txtEventName = txtEventPhase + " " + txtEventName;
	  
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;

   	  // An empty logo setting, or a file that cannot be decoded, leaves the logo area blank.
   	  if( logoFileName.equals("") == false)
  	  {
    		Bitmap bitmap = BitmapFactory.decodeFile( logoFileName, options);
    		if (bitmap != null) {
    		// Scaled to 144 by 144 whatever its shape, so the logo spans x 20 to 164 and ends
    		// above the table's first line at topY + 150.
    		bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
        	bitmap = getRoundedCornerBitmap( bitmap );
    		Rect dstImg = new Rect((int)leftX,(int)topY,(int)(leftX + bitmap.getWidth()),(int)(topY + bitmap.getHeight()));
    		// Now draw this bitmap within dstImg rectangle
    		canvas.drawBitmap(bitmap, null, dstImg, null);
    		}
  	  }
      // Part at the right 
      String txtCompany1 = txtCompany;
      String txtSurveyor1 = "Surveyor: " + txtSurveyor;
      String txtPort1 = "Port: " + txtPort ;
      String txtDate1 = "Date: " + txtDate;
      String txtCargo1 = "Cargo: " + txtCargo ;
      String txtShip1 = "Ship: " + txtShip + " ";
      String txtEventName1 = "Operation: " + txtEventName;
      // Text starts at leftX + sideX = 175, five to the right of the box's left edge at 170; the
      // second column at 345 sits seven to the right of the middle divider at 338.
      int sideX = (int) (135+leftX);
      int sideY = (int) (topY + 23);
      // Rows are 25 apart, matching the box's line spacing: baselines at topY + 23, 48, 73 and 98
      // fall inside the bands whose lines are at topY + 5, 30, 55, 80 and 105.
      float rowSpace = heightOfFrame + 10;
      drawText(txtCompany1, leftX+sideX, sideY,false);
      // Draw texts in 2 columns
      sideY = (int) (sideY + rowSpace);
      drawText(txtShip1, leftX+sideX, sideY,false);
      drawText(txtEventName1, leftX+sideX + 170, sideY ,false);
      sideY = (int) (sideY + rowSpace);
      drawText(txtSurveyor1, leftX+sideX, sideY ,false);
      drawText(txtCargo1, leftX+sideX + 170, sideY ,false);
      sideY = (int) (sideY + rowSpace);
      drawText(txtDate1, leftX+sideX, sideY ,false);
      drawText(txtPort1, leftX+sideX + 170, sideY ,false);

      // Draw frame around
      drawBoxForLogo();
  }
  
  private void drawBoxForLogo()
  {
    	 float gap = (float) (150.0);
         float eachSpace = heightOfFrame+10;
         
         // Let's draw the frame around this logo
         for(int i=0; i<5 ; i++ ){
          drawLineFromPoint(leftX+gap, i*eachSpace + topY + 5, stEndPoint, i*eachSpace + topY + 5);
         }
         
         // draw left vertical line
         drawLineFromPoint(leftX+gap, topY + 5, leftX+gap, (4*eachSpace) + topY + 5);
         // draw vertical line middle
         float width = (float) (168.0);
  		 drawLineFromPoint(leftX+gap + width,  topY + 5 + eachSpace , leftX+gap + width,  (4*eachSpace) + topY + 5); 
         // draw right vertical line
         drawLineFromPoint(stEndPoint, topY + 5, stEndPoint, (4*eachSpace) + topY + 5);        
         
         // This is topY + 105, the bottom box line; drawLinesForTimeSheet must run after this to
         // place the grid below the current page's header.
         stEndYTimeSheet = (4*eachSpace) + topY + 5;
  }

  /**
   * Draws two signature blocks at startY: Master / Chief Officer on the left at leftX, and company
   * and surveyor at x 370, each with dotted name and signature lines. Below them goes the
   * disclaimer in 9-point text, wrapped.
   */
  private void drawSignatureFooter(int startY)
  {
	  // Print Name of company, Surveyor & Master below the Form
	  float dTab = leftX + 350;
	  float offset = heightOfFrame;
	  
	  String txtSurvey = txtCompany;
	  // An empty company preference prints the word Company instead.
	  if( txtSurvey.length() == 0)
		  txtSurvey = "Company";
	  drawText(txtSurvey, dTab, startY,false);
	  String txtName = "Name      :.............................."; 
	  drawText(txtName, dTab, (float)(startY + 1.5 * offset),false);
	  
	  String txtSignature = "Signature :.............................."; 
	  txtSurvey = txtSurveyor;
	  // The name sits at 1.3 rows, just above the dotted Name line at 1.5 rows, so it reads as
	  // filled in on that line. Example with startY 703: the name is at 722.5 and the line at
	  // 725.5.
	  drawText(txtSurvey, dTab + 60, (float)(startY + 1.3 * offset), false);
	  drawText(txtSignature, dTab, startY + 3 * offset, false);

	  txtSurvey = "Master / Chief Officer";
	  drawText(txtSurvey, leftX, startY,false);
	  txtName = "Name      :.............................."; 
	  drawText(txtName, leftX, (float)(startY + 1.5 * offset),false);
	  txtSurvey = txtMaster;
	  drawText(txtSurvey, leftX + 60, (float)(startY + 1.3 * offset), false);
	  txtSignature = "Signature :.............................."; 
	  drawText(txtSignature, leftX, startY + 3 * offset, false);

	  // The disclaimer starts 4.5 rows down and steps 15 per wrapped line; for startY 703 its
	  // first two lines fall at 770.5 and 785.5, within the 792-high page.
	  currentFontSize = 9;
	  paint.setTextSize(currentFontSize); 
	  txtSurvey = txtDisclaimer;
	  drawLongText(txtSurvey, leftX, (float)(startY + 4.5 * offset));
  
	  // Size 12 is restored here because paint is shared with the table text drawn afterwards.
	  currentFontSize = 12;
	  paint.setTextSize(currentFontSize);
  }
  
  /**
   * Returns a copy of bitmap whose corners are rounded with radius 20 and made transparent. The
   * rounded rectangle is drawn first as a mask, and SRC_IN then keeps the bitmap's pixels only
   * where that mask has alpha.
   */
  private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// SRC_IN keeps the bitmap's own colours, so this fill only supplies the mask's coverage.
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
  
  /**
   * Draws nbLines horizontal lines, 15 apart, from leftX - 2 to stEndPoint, starting at
   * stEndYTimeSheet + 45. It then draws three verticals down to the last line: the left border, a
   * divider 200 to its right at x 218, and the right border. It also resets dataStartY, which
   * drawPage uses for the row baselines.
   */
  private void drawLinesForTimeSheet( int nbLines)
  {
		 float marginX = leftX-2;
  
		 // Example with topY 30: stEndYTimeSheet is 135, so dataStartY becomes 210 and the first
		 // line sits at 180.
		 dataStartY = stEndYTimeSheet + (float)5.0 * heightOfFrame;
		 for( int i = 0; i < nbLines; i++)
		 {
			 drawLineFromPoint(marginX, dataStartY + i * heightOfFrame - 2 * heightOfFrame, stEndPoint,  dataStartY + i * heightOfFrame - 2 * heightOfFrame);  
		 }
		 // dataStartY + (nbLines - 3) * 15 is the last horizontal line, (nbLines - 1) * 15 below
		 // the first. Example: 34 lines end at 675.
		 lowestY = dataStartY + (nbLines-3)*heightOfFrame;
		 
		 // Left border
		 drawLineFromPoint(marginX, dataStartY - 2 * heightOfFrame, marginX, lowestY);  
		 //Event field
		 drawLineFromPoint(marginX + 200, dataStartY - 2 * heightOfFrame, marginX + 200, lowestY);  
		 //Right border
		 drawLineFromPoint(stEndPoint, dataStartY - 2 * heightOfFrame, stEndPoint, lowestY);  
  }
}
