/*
 * Builds a one-page report headed "Statement of facts: Vessel tanks in inerted condition" for one
 * ship record, then hands it to a viewer and afterwards to an email app. onCreate reads the record
 * name from the launching intent and settings from the default shared preferences, and a
 * background task loads the report's text values from the database through ShipDataInterface. When
 * loading ends, drawPage draws either a PDF page (API 19 or later with export format "Pdf") or a
 * JPEG bitmap; its text helpers branch on drawingImage to measure text for the chosen target. The
 * file goes to external storage, with a confirmation dialog if it already exists, and is opened
 * with ACTION_VIEW under PdfRequestCode. Returning from the viewer leads to the email prompt, and
 * both of that prompt's buttons end with onBackPressed.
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
 * Drawing state (canvas, paint, row height, vertical cursor) lives in fields, so every draw helper
 * works on whichever canvas the chosen export path has set up.
 */
public class SOFInertGasPdf extends Activity {
	
	String dbName="Ships.db";
	SQLiteDatabase database;
	
	File imageFile;
	
	String noticeToShip;
	
	Canvas canvas;
	Paint paint;
	/**
	 * stEndYNOD1 is static, so its value outlives one instance, but drawBoxForLogo assigns it
	 * outright before drawPage reads it, so each page starts from the same cursor.
	 */
	float dataStartY; static float stEndYNOD1;
	
	PdfDocument document;
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    
    String pdfFileName;
    File TxferRptfile;
    OutputStream os;
    String pathName;
    
    ProgressDialog progressBar;
    
    /**
     * Starts as ten empty strings and is replaced by the database list. drawPage reads indices 0
     * to 9 (ship, port, date, cargo, intro, tank numbers, tank condition, observations, two
     * disclaimers), so the list must hold at least ten entries.
     */
    ArrayList<String> DataSO0=new ArrayList<String>(); 
    /**
     * Record name from the "tableName" extra, used as the query key and in the file name. For
     * example "X" gives "SOFIG -X-Full.pdf" or "SOFIG -X.jpg". It stays "" when the intent has no
     * extras.
     */
    String PDFFileNameSO0IG="";
	
	String strShip,strPort,strDate,strCargo;
	String introTextSOFIG,SOFIGTankNumbers,tnkConditionSOFIG,observationsSOFIG,SOFIGDisclaimer1,SOFIGDisclaimer2;

    ArrayList<String> reportValues = new ArrayList<String>();
    
    /**
     * False for the PDF path and true for JPEG. It is set in onPostExecute before drawing, and it
     * selects the measuring branch in the text helpers and the email subject.
     */
    boolean  drawingImage=false;
    /**
     * Row height, set to 15 in drawPage. Every vertical step in the layout is a multiple of it.
     */
    private float  heightOfFrame;

    /**
     * Set by PrepareReportData on the worker thread; doInBackground does not return until it is
     * true.
     */
    boolean ReportCreationCompleted=false;    

     private int currentFontSize=12;  
     /**
      * Right edge x of the header grid drawn by drawBoxForLogo.
      */
     float stEndPoint=600;
    
    /**
     * Page origin for the layout; the logo's top-left corner is at (20, 30).
     */
    float leftX=20; 
    float topY = 30;
    /**
     * Starts at 612 by 792. The JPEG path sets 860 by 712 as the bitmap size; the PDF path sets
     * the height to 0 and keeps width 792. drawText wraps past reportWidth-2.
     */
    int reportHeight=612,reportWidth=792;
    
    private String txtCompany,txtSurveyor,txtMaster,txtDisclaimer;
    
    /**
     * Each list gets exactly two entries in onCreate, which may be empty strings when the
     * preferences are unset.
     */
    ArrayList<String> listMailAddressTO = new ArrayList<String>();
    ArrayList<String> listMailAddressCC = new ArrayList<String>();
    
    /**
     * PdfRequestCode tags every viewer launch, PDF and JPEG alike, and EmailRequestCode tags the
     * email launch; onActivityResult branches on them.
     */
    int PdfRequestCode=1;
	int EmailRequestCode=2;
	
	Bitmap newBitmap=null;
	String PreferredExportFormat;
	
	/**
	 * 44 marks API 19 or later and 0 anything older; onPostExecute draws a PDF only when it is 44.
	 */
	int APIVersion=0;
	
	/**
	 * Preferences, mail lists and the database must all be ready before the task starts, because
	 * the task and the drawing code read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	PDFFileNameSO0IG = extras.getString("tableName");
        }	
        	            
		this.setTitle("Preparing report");        

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferredExportFormat = prefs.getString("ExportFormat", "Pdf");
		
		// Placeholders so that DataSO0 has ten entries until the query result replaces it.
		DataSO0.clear();
		for(int i=0;i<10;i++)
		{
			DataSO0.add("");
		}
		
		String txtMailAddressTO1 = prefs.getString("mail1", "");
		String txtMailAddressTO2 = prefs.getString("mail2", "");
		String txtMailAddressCC1 = prefs.getString("mail3", "");
		String txtMailAddressCC2 = prefs.getString("mail4", "");
			
		listMailAddressTO.add(txtMailAddressTO1);
		listMailAddressTO.add(txtMailAddressTO2);
		listMailAddressCC.add(txtMailAddressCC1);
		listMailAddressCC.add(txtMailAddressCC2);
		
		txtDisclaimer=prefs.getString("disclaimer", "");
	
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		progressBar = new ProgressDialog(this);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
        progressBar.setMessage("Creating report...");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	APIVersion=44;
        }
        
		// The database is closed again in PrepareReportData right after the query, so it is open
		// only while the task loads data.
		database=openOrCreateDatabase(dbName, MODE_PRIVATE, null);
        new CreateReportTask().execute();
	}
	
	/**
	 * doInBackground loads data off the UI thread; onPostExecute runs on the UI thread, where
	 * drawing, file writing, toasts and dialogs happen.
	 */
	private class CreateReportTask extends AsyncTask<Void, Void, Void>{
		@Override
	    protected void onPreExecute() {
	        progressBar.show();
	        super.onPreExecute();
	    }		
		@Override
		protected Void doInBackground(Void... params) {
			// PrepareReportData sets ReportCreationCompleted itself before returning, so the wait
			// that follows ends at once.
			PrepareReportData();
			
			while(!ReportCreationCompleted);

			return null;
		}		
		@Override
        protected void onPostExecute(Void result) {
        	progressBar.dismiss();
			// PDF only on API 19 or later and when the preference is "Pdf"; any other format value
			// or an older device gets the JPEG path. drawingImage must be set before drawing
			// because the text helpers read it.
			if (APIVersion >= 44 && PreferredExportFormat.equals("Pdf"))
	     	{
				drawingImage=false;
				CreatePdf();
	     	}
	     	else
	     	{
				drawingImage=true;
				CreateImageFile();
	     	}
        }
	}
	
	@Override
	public void finish() {		
		super.finish();
	}
	
	/**
	 * Fills DataSO0 via extractReportValues, closes the database, then raises the flag that
	 * releases doInBackground.
	 */
	private void PrepareReportData() {
		reportValues=extractReportValues();
		database.close();
		ReportCreationCompleted=true;
	}

	/**
	 * Draws the report onto an in-memory 712 by 860 bitmap and saves it as JPEG. Any exception
	 * from drawing or saving shows a toast instead of stopping the activity.
	 */
	private void CreateImageFile() {
    	reportHeight=860;
    	reportWidth=712;
    	
    	float topYSave=topY;
    	
	  	// For example, a record "X" gives "SOFIG -X.jpg".
	  	pdfFileName="SOFIG -"+PDFFileNameSO0IG + ".jpg";
        try {
    		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
    		newBitmap = Bitmap.createBitmap(reportWidth, reportHeight, conf); // this creates a MUTABLE bitmap
    		// A new bitmap's pixels are fully transparent and JPEG keeps no alpha, so the page is
    		// filled white before anything is drawn.
    		newBitmap.eraseColor(Color.WHITE);
    		
    		canvas = new Canvas(newBitmap);
    		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		paint.setColor(Color.BLACK);
    		paint.setTextSize(12);
    		paint.setTextAlign(Paint.Align.LEFT);
    		
    		drawPage();
    		
    		SaveImage();
    		
    		// topY is set back to its value from before drawing if it ended larger, here and in
    		// the catch block, so a later draw starts the header at the same place.
    		if(topY>topYSave)
    		{
    			topY=topYSave;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error creating jpg file", Toast.LENGTH_SHORT).show();
			if(topY>topYSave)
    		{
    			topY=topYSave;
    		}
		}		
	}	
	
	/**
	 * Writes newBitmap under "saved_images" in external storage and opens it in a viewer. An
	 * existing file is not touched here; ConfirmOverwriteImage asks first.
	 */
	private void SaveImage() {
		
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        imageFile = new File(myDir, pdfFileName);
        
	   	   if(imageFile.exists())
	   	   {
		   			ConfirmOverwriteImage();
	   	   }
	   	   else 
	   	   {
	   		try {
	   		           FileOutputStream out = new FileOutputStream(imageFile);
	   		           // Quality 100 is the highest JPEG setting.
	   		           newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	   		           out.flush();
	   		           out.close();
	   		            
	   		           Toast toast = Toast.makeText(this, "Jpg saved in "+ myDir + "/"+pdfFileName, Toast.LENGTH_SHORT);
		     	   	   toast.show();
		                
		     	   	   if (imageFile.exists())
		     	   	   {
		     	   		   Intent intent;
		     	   		   if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
		     	   		   {
				     	   	   Uri uri = Uri.fromFile(imageFile);
				     	   	   intent = new Intent(Intent.ACTION_VIEW);
				     	   	   intent.setDataAndType(uri, "image/jpeg");
				     	   	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     	   		   }
		     	   		   else
		     	   		   {
		     	   			   Uri contentUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", imageFile);
		     	   			   intent = new Intent(Intent.ACTION_VIEW);
		     	   			   intent.setDataAndType(contentUri, "image/jpeg");
		     	 			   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		     	 			   intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			 				   
		     	 			   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		     	   		   }
			     	   	   try 
			     	   	   {
			     	   		   // Launched for a result so that onActivityResult offers the email
			     	   		   // step once the viewer returns.
			     	   		   startActivityForResult(intent, PdfRequestCode);
			     	   	   } 
			     	   	   catch (ActivityNotFoundException e) 
			     	   	   {
			     	   		   Toast.makeText(this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
			     	   	   }
		     	   	     }
	   	 			} 
	   	 			catch (Exception e) 
	   	 			{
	   	 				e.printStackTrace();
	   	 				Toast.makeText(this, "Error saving jpg file", Toast.LENGTH_SHORT).show();
	   	 			}
	   	 		}
	}	
	
	/**
	 * Draws the report as a single 712 by 860 PDF page and saves it to the external storage root.
	 * For example, record "X" gives "SOFIG -X-Full.pdf".
	 */
	private void CreatePdf() {
	   	pdfFileName="SOFIG -"+PDFFileNameSO0IG + "-Full.pdf";
       
        // Letter media with no margins at 300 dpi. The page drawn below takes its size from
        // PageInfo, not from these attributes.
        PrintAttributes attr = new PrintAttributes
        	    .Builder()
        	    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        	    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
        	    .setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
        	    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        	    .build();
 
        document=new PrintedPdfDocument(this, attr);

        pageInfo = new PdfDocument.PageInfo.Builder(712, 860, 1).create();
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        
        // Width stays 792 here, so drawText's split threshold for the PDF is 790.
        reportHeight=0;
        drawPage();
        
        document.finishPage(page);
        
        try 
        {
            pathName= Environment.getExternalStorageDirectory().getPath();
            TxferRptfile = new File(pathName,pdfFileName );
            // When the file exists, the document is left open and ConfirmOverwriteDialog either
            // writes it or closes it.
            if(TxferRptfile.exists())
            {
            	ConfirmOverwriteDialog();	            	
        	}
            else
            {
		           os = new FileOutputStream(TxferRptfile);
		           document.writeTo(os);
		           document.close();
		           os.close();
		           
		           Toast toast = Toast.makeText(this, "Pdf saved in "+ pathName+ "/"+ pdfFileName, Toast.LENGTH_LONG);
		           toast.show();
		           if (TxferRptfile.exists())
		           {
		   			Intent intent;
			   		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
			   		{
				          Uri uri = Uri.fromFile(TxferRptfile);
				          intent = new Intent(Intent.ACTION_VIEW);
				          intent.setDataAndType(uri,"application/pdf");
				          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   		}
			   		else
			   		{
			   			Uri contentUri = FileProvider.getUriForFile(this, "com.velviria.cargosurveyortools.provider", TxferRptfile);				   			
				        intent = new Intent(Intent.ACTION_VIEW);
				        intent.setDataAndType(contentUri,"application/pdf");
					    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			 				   
					    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			   		}
			        try
			        {
			        	startActivityForResult(intent, PdfRequestCode);
			        } 
			        catch (ActivityNotFoundException e) 
			        {
			        		Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
			        }
		           }
            }
          }
        catch (Exception e) 
        {
         	try
         	{
         		if(os!=null) os.close();
         	}
         	catch(IOException ex)
         	{
         	}
         	// On any failure the stream and document are closed and the exception message is
         	// shown; no viewer is launched.
         	document.close();
         	Toast.makeText(this,e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Loads the values for PDFFileNameSO0IG with the open database and keeps them in DataSO0 as
	 * well as returning them.
	 */
	private ArrayList<String> extractReportValues() {
		
		DataSO0=ShipDataInterface.returnSO0Data(this,database,PDFFileNameSO0IG);
        return DataSO0;
    }

	/**
	 * Asks whether to mail the saved file. Either answer dismisses the dialog and calls
	 * onBackPressed, so the activity is left afterwards.
	 */
	private void ConfirmSendByEmail()
	{
		FrameLayout a=new FrameLayout(this);

		new AlertDialog.Builder(this)
       .setView(a)
       .setTitle("Do you want to send report by email?")
       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try
            	{
	            	// On the JPEG path TxferRptfile is never set, so the image file is sent
	            	// instead.
	            	if(TxferRptfile==null)
	            	{
	            		TxferRptfile=imageFile;
	            	}
	            	if(TxferRptfile.exists())
	            	{
	            		// Both lists hold exactly two entries, so each array has two elements,
	            		// empty strings included.
	            		String[] toAddresses=listMailAddressTO.toArray(new String[2]);
	            		String[] ccAddresses=listMailAddressCC.toArray(new String[2]);
	            		
	        		   	Uri uri;
	        		   	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
	        		   	{
	        		   		uri = Uri.fromFile(TxferRptfile);
	        		   	}
	        		   	else
	        		   	{
	        		   		uri = FileProvider.getUriForFile(SOFInertGasPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);
	        		   	}
	        			// ACTION_SENDTO with a bare "mailto:" matches only apps that handle
	        			// mailto.
	        			Intent intent = new Intent(Intent.ACTION_SENDTO);
	        			intent.setData(Uri.parse("mailto:")); // only email apps should handle this
	        			intent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
	        			intent.putExtra(Intent.EXTRA_CC, ccAddresses);
	        			if(!drawingImage)
	        			{
	        				intent.putExtra(Intent.EXTRA_SUBJECT, "SOF IG Report (Pdf)");
	        				intent.putExtra(Intent.EXTRA_TEXT, "SOF IG Report");	
	        			}
	        			else
	        			{
	        				intent.putExtra(Intent.EXTRA_SUBJECT, "SOF IG Report (Jpg)");
	        				intent.putExtra(Intent.EXTRA_TEXT, "SOF IG Report");
	        			}
	        			// The attachment is given both as EXTRA_STREAM and as ClipData, so that
	        			// FLAG_GRANT_READ_URI_PERMISSION covers the content URI for the receiving
	        			// app.
	        			intent.putExtra(Intent.EXTRA_STREAM, uri);
	        			intent.setClipData(ClipData.newRawUri("", uri));
	        			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        			try
			        	{
	        				// When no app resolves, nothing is launched and no toast appears; the
	        				// dialog still closes and the activity goes back.
	        				if (intent.resolveActivity(getPackageManager()) != null)
	        				{
                            	startActivityForResult(intent, EmailRequestCode);
	        				}
	        			}
			        	catch(ActivityNotFoundException e)
			        	{
			        		Toast.makeText(SOFInertGasPdf.this, "No Application Available to Send mail", Toast.LENGTH_SHORT).show();
			        	}
	            	}
            	}
            	catch(Exception e)
            	{
                	Toast.makeText(SOFInertGasPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();            		
            	}
             	dialog.dismiss();
               onBackPressed();
            }
       })
       .setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
               return true; // all keys are consumed while the dialog is shown
           }
       })
       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int whichButton) {
    		   try {
    			   dialog.dismiss();
    			   onBackPressed();
    			   }
    		   catch(Exception e)
    		   {
    			   e.printStackTrace();
    		   }
    	   	}
    	   })
       .create().show();		
	}
	
	/**
	 * Used when the PDF file already exists. The PdfDocument from CreatePdf is still open, and
	 * both buttons close it.
	 */
	private void ConfirmOverwriteDialog()
    {
		FrameLayout a=new FrameLayout(this);
		
		new AlertDialog.Builder(this)
        .setView(a)
        .setTitle("Entry exists, overwrite?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
              
				    try
				    {
				           // FileOutputStream truncates the existing file, so the old PDF is
				           // replaced in full.
				           os = new FileOutputStream(TxferRptfile);
				           document.writeTo(os);
				           document.close();
				           os.close();
				           Toast toast = Toast.makeText(SOFInertGasPdf.this,"Pdf saved in "+ pathName+ "/"+ pdfFileName, Toast.LENGTH_LONG);
				    	   toast.show();
				    	   if (TxferRptfile.exists())
				    	   {
				    			Intent intent;
				    	   		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
				    	   		{
					    	        Uri uri = Uri.fromFile(TxferRptfile);
					    	        intent = new Intent(Intent.ACTION_VIEW);
					    	        intent.setDataAndType(uri,"application/pdf");
					    	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	   		}
				    	   		else
				    	   		{
				    	   			Uri contentUri = FileProvider.getUriForFile(SOFInertGasPdf.this, "com.velviria.cargosurveyortools.provider", TxferRptfile);				   			
						   	        intent = new Intent(Intent.ACTION_VIEW);
						   	        intent.setDataAndType(contentUri,"application/pdf");
							    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			 				   
							    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    	   		}
				    	        try
						        {
                                    startActivityForResult(intent,PdfRequestCode);
						        } 
						        catch (ActivityNotFoundException e) 
						        {
						        		Toast.makeText(SOFInertGasPdf.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
						        }
				    	   }
				    } 
				    catch (IOException e) 
				    {
					 		try
					 		{
					 			if(os!=null) os.close();
					 		}
					 		catch(IOException ex)
					 		{
					 		}
					 		document.close();
					 		Toast.makeText(SOFInertGasPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				    }
             dialog.dismiss();
            }
       })
       .setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
               return true; // all keys are consumed while the dialog is shown
           }
       })
       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int whichButton) {
    		   try {
    			   dialog.dismiss();
    			   // Closes the unwritten document and leaves without saving.
    			   document.close();
    			   onBackPressed();
    			   }
    		   catch(Exception e)
    		   {
    			   e.printStackTrace();
    		   }
    	   	}
    	   })
       .create().show();
    }	
	
	/**
	 * Used when the JPEG already exists. OK deletes and rewrites it from newBitmap; NO leaves
	 * without saving.
	 */
	private void ConfirmOverwriteImage()
    {
		FrameLayout a=new FrameLayout(this);
		
		new AlertDialog.Builder(this)
        .setView(a)
        .setTitle("Entry exists, overwrite?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
              
				    try
				    {
				          // The old file is removed before the new stream is opened.
				          imageFile.delete();
				          FileOutputStream out = new FileOutputStream(imageFile);	           
				          
				          newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);	           
				          out.flush();
				          out.close();
				           
				           Toast toast = Toast.makeText(SOFInertGasPdf.this,"Jpg saved in "+ imageFile.toString(), Toast.LENGTH_LONG);
				    	   toast.show();
				    	   if (imageFile.exists())
				    	   {
				    			Intent intent;
				    	   		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
				    	   		{
					    	   	    Uri uri = Uri.fromFile(imageFile);
				    	   	        intent = new Intent(Intent.ACTION_VIEW);
				    	   	        intent.setDataAndType(uri, "image/jpeg");
				    	   	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	   	        }
				    	   		else
				    	   		{
				    	   			Uri contentUri = FileProvider.getUriForFile(SOFInertGasPdf.this, "com.velviria.cargosurveyortools.provider", imageFile);				   			
						   	        intent = new Intent(Intent.ACTION_VIEW);
						   	        intent.setDataAndType(contentUri, "image/jpeg");
							    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);			 				   
							    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    	   		}
				    	        try 
				    	        {
                                    startActivityForResult(intent,PdfRequestCode);
				    	        } 
				    	        catch (ActivityNotFoundException e) 
				    	        {
				    	        	Toast.makeText(SOFInertGasPdf.this, "No Application Available to View Image", Toast.LENGTH_SHORT).show();
				    	        }
				    	   }
				    }
				    catch (IOException e) 
				    {
				 		Toast.makeText(SOFInertGasPdf.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				    }
             dialog.dismiss();
            }
       })
       .setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override
           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
               return true; // all keys are consumed while the dialog is shown
           }
       })
       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int whichButton) {
    		   try {
    			   dialog.dismiss();
    			   onBackPressed();
    			   }
    		   catch(Exception e)
    		   {
    			   e.printStackTrace();
    		   }
    	   	}
    	   })
       .create().show();
    }	
		
	/**
	 * A return from the viewer leads to the email prompt when the file exists; a return with any
	 * other request code, such as the email app's, finishes the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (requestCode == PdfRequestCode) 
	    {
	    	// TxferRptfile is checked first because it is set only on the PDF path; the JPEG path
	    	// leaves it null and relies on imageFile.
	    	if(TxferRptfile!=null)
	    	{
				if(TxferRptfile.exists())
		    	{
					ConfirmSendByEmail();
				}
	    	}
	    	else if(imageFile!=null)
	    	{
				if(imageFile.exists())
		    	{
					ConfirmSendByEmail();
				}	    		
	    	}
	    }
	    else
	    {
	    	this.finish();
	    }
	}
	
	/**
	 * Lays out the whole page on the current canvas: header and logo, title with the
	 * Vessel/Terminal boxes, the intro, the tank-number line with an underline, four text blocks,
	 * a closing sentence and the signature footer. It always returns 0.
	 */
	private int drawPage()
	{
		// The caller's font size is restored at the end; the page itself is drawn at 12, with 8
		// for the footer.
		int fontSizeInBuffer=currentFontSize;
		
		currentFontSize=12;		
 
    	paint.setTextSize(currentFontSize);
    	
        heightOfFrame=15;
  		dataStartY=topY+190+heightOfFrame;			
  		
  		noticeToShip="Yes";
  		
  		strShip = DataSO0.get(0);
  		strPort = DataSO0.get(1);
  		strDate = DataSO0.get(2);
  		strCargo = DataSO0.get(3);
  		
  		introTextSOFIG = DataSO0.get(4);
  		SOFIGTankNumbers = DataSO0.get(5);		  		
  		tnkConditionSOFIG = DataSO0.get(6);
  		observationsSOFIG = DataSO0.get(7);
  		SOFIGDisclaimer1 = DataSO0.get(8);
  		SOFIGDisclaimer2 = DataSO0.get(9);
    	
		// Must run first: it loads the company, surveyor and master names used by the footer, and
		// it sets stEndYNOD1 to 185 (with topY 30) through drawBoxForLogo.
		drawLogoForNOD1();
		// 185 + 30 = 215, which is where the title row starts.
		SOFInertGasPdf.stEndYNOD1+=heightOfFrame*2;
		float introRows=drawTitleForNOD1(SOFInertGasPdf.stEndYNOD1);
		float endTablePosY=SOFInertGasPdf.stEndYNOD1;
		
		// Intro rows plus one. For example, a one-row intro gives addVal 2.
		float addVal=1+introRows;
		dataStartY=endTablePosY+heightOfFrame*addVal;
		
		    float goUp=1;									
            // 215 + 60 = 275.
            SOFInertGasPdf.stEndYNOD1=endTablePosY+heightOfFrame*4;
		    
            // 275 - 15 + 30 = 290.
            float vertGap=SOFInertGasPdf.stEndYNOD1-heightOfFrame*goUp+heightOfFrame*2;
		    
		    float horizontalX=leftX+5;		    
		    // With addVal 2 the tank numbers go at y = 290 + 30 = 320.
		    float verticalY=vertGap+heightOfFrame*addVal;
		    drawLongText(SOFIGTankNumbers, horizontalX , verticalY);

		    float horizontalX1=horizontalX;		    
		    float verticalY1=verticalY+heightOfFrame*1;
		    float horizontalX2=horizontalX1+300;		    
		    float verticalY2=verticalY1;			    
		    // Underlines the tank numbers 15 below their row, here from (25, 335) to (325, 335).
		    drawLineFromPoint(horizontalX1, verticalY1, horizontalX2, verticalY2);

		    // With addVal 2 the first block starts at 335 + 30 = 365.
		    float verticalY3=verticalY1+heightOfFrame*addVal;
		    float elements=drawLongText(tnkConditionSOFIG, horizontalX , verticalY3);
		    // Each block advances by its own rows plus one blank row. For example, a two-row block
		    // at 365 puts the next block at 365 + 45 = 410.
		    verticalY3+=heightOfFrame*(elements+1);
		    elements=drawLongText(observationsSOFIG, horizontalX , verticalY3);
		    verticalY3+=heightOfFrame*(elements+1);
		    elements=drawLongText(SOFIGDisclaimer1, horizontalX , verticalY3);
		    verticalY3+=heightOfFrame*(elements+1);
		    elements=drawLongText(SOFIGDisclaimer2, horizontalX , verticalY3);
			
		    currentFontSize=12;					
			paint.setTextSize(currentFontSize);
			
		    verticalY1=verticalY3+heightOfFrame*(elements+1);			
		    drawText("Kindly acknowledge receipt of this letter.", horizontalX, verticalY1,false);
		    
			// The footer sits at a fixed y = 730 whatever the length of the body above it.
			float yLimit=730;
			
		    currentFontSize=8;					
			paint.setTextSize(currentFontSize);
			
		    drawSignatureFooter((int)yLimit);
		      
	        currentFontSize=fontSizeInBuffer;
	        return 0;
	}

	/**
	 * Draws the title, the "notice is served to" line with two tick boxes, and the intro text. It
	 * returns how many rows the intro used, which drawPage adds to its vertical offsets.
	 */
	private float drawTitleForNOD1(float endTablePosY) {
		float initialShift=1,iVal;
		
	    currentFontSize=10;			        	      

		float elements=drawLongText("Statement of facts: Vessel tanks in inerted condition ", leftX , endTablePosY);
		iVal=elements+initialShift;

		// One row below the title plus one more per extra title row. For example, a one-row title
		// at 215 gives 245.
		float yNodeTerminal=endTablePosY+heightOfFrame*iVal;

		// Two 15-unit boxes at x 170 and 270, from y 235 to 250 in the example, so text on
		// baseline 245 sits inside them.
		drawSelectionBox(leftX+150, yNodeTerminal-heightOfFrame+5, 15);
		drawSelectionBox(leftX+250, yNodeTerminal-heightOfFrame+5, 15);
			    
		float horizontalX1=leftX;		    
		float verticalY1=yNodeTerminal;			    
		drawText("This notice is served to:", horizontalX1, verticalY1,false);

	    horizontalX1=leftX+155;		    
	    // The "X" at x 175 falls inside the first box, the one beside "Vessel".
	    drawText("X", horizontalX1, verticalY1,false);

		horizontalX1=leftX+170;		    
	    drawText("Vessel", horizontalX1, verticalY1,false);

		horizontalX1=leftX+270;		    
	    drawText("Terminal", horizontalX1, verticalY1,false);
		
	    // An empty intro is drawn as a single space and counts as one row.
	    if(introTextSOFIG.length()==0)
	    {
	    	introTextSOFIG=" ";
	    }
	    
		float sentenceStartY=verticalY1+heightOfFrame*2;
		
		return drawLongText(introTextSOFIG, leftX , sentenceStartY);
	}

	/**
	 * Draws a square outline with its top-left corner at (horizontalX1, verticalY1) and side
	 * boxWidth, using four lines.
	 */
	private void drawSelectionBox(float horizontalX1, float verticalY1, float boxWidth) {
		float horizontalX2=horizontalX1+boxWidth;		    
		drawLineFromPoint(horizontalX1, verticalY1, horizontalX2, verticalY1);			    
		float verticalY2=verticalY1+boxWidth;			    
		drawLineFromPoint(horizontalX1, verticalY2, horizontalX2, verticalY2);			    
		drawLineFromPoint(horizontalX1, verticalY1, horizontalX1, verticalY2);			    
		drawLineFromPoint(horizontalX2, verticalY1, horizontalX2, verticalY2);			    			    
	}
	
	/**
	 * Draws text from (initialX, initialY) and returns the number of rows used, starting at 1.
	 * Text that would pass the right limit is drawn word by word, each word followed by a space.
	 * Continuation rows start at leftX (20), not at initialX, and sit 15 lower each.
	 */
	private float drawLongText(String str, float initialX, float initialY) 
	{
		float elements=1;
		
		// The PDF path measures advance width and wraps at 610/609; the JPEG path further down
		// uses glyph bounds for the whole string and wraps at 605.
		if(drawingImage==false)
		{
			float textLength=paint.measureText(str);
			if(initialX+textLength>610)
			{
				String[] words;
	            try 
	            {
	            	words = str.split(" ");
	            }
	            catch(Exception e)
	            {
	            	return elements;
	            }
				
				for (String word : words)
				{
				    try
				    {
					    textLength=paint.measureText(word);
					    // A word that would pass 609 starts a new row first. For example, from x
					    // 590 a 30-unit word moves to x 20 on the next row.
					    if(initialX+textLength>609)
					    {
					    	initialX=leftX;
					    	initialY+=heightOfFrame;
					    	elements+=1;
					    }	
					    word=word.concat(" ");
					    // Goes through drawText, which does not split a single word because its
					    // four-word rule needs more than four words.
					    drawText(word, initialX , initialY, false);
					    textLength=paint.measureText(word);
					    initialX=initialX+textLength;
					    // If the word plus its space ends past 609, the row breaks after it as
					    // well, so the last word can add a row that stays empty.
					    if(initialX>609)
					    {
					    	initialX=leftX;
					    	initialY+=heightOfFrame;
					    	elements+=1;
					    }	   
				    }
			        catch(Exception e)
			        {
			        	break;
			        }	
				}		
			}
			else
			{
				drawText(str, initialX , initialY, false);
			}
		}
		else
		{
		    // getTextBounds gives the tight glyph box, which can differ slightly from
		    // measureText's advance width used per word below.
		    Rect bounds = new Rect();
		    paint.getTextBounds(str, 0, str.length(), bounds);
			if(initialX+bounds.width()>605)
			{
				String[] words = str.split(" ");		    	
				
				for (String word : words)
				{
				    float textLength=paint.measureText(word);
				    if(initialX+textLength>605)
				    {
				    	initialX=leftX;
				    	initialY+=heightOfFrame;
				    	elements+=1;
				    }	
				    word=word.concat(" ");
				    canvas.drawText(word, initialX , initialY, paint);
				    textLength=paint.measureText(word);
				    initialX=initialX+textLength;
				    if(initialX>605)
				    {
				    	initialX=leftX;
				    	initialY+=heightOfFrame;
				    	elements+=1;
				    }	    	
				}		
			}
			else
			{
				canvas.drawText(str, initialX , initialY, paint);
			}		    
		}						
		
		return elements;
	}	
	
	/**
	 * Draws one line of text. alignRight true means right-aligned at initialX with no
	 * splitting, and alignment is reset to LEFT afterwards so later calls stay left-aligned. Past
	 * reportWidth-2 (790 for the PDF, where width stays 792, and 710 for the JPEG), text of more
	 * than four words moves its last four words one row lower at the same x, e.g. "a b c d e f"
	 * becomes "a b " over "c d e f ". The caller is not told about the extra row.
	 */
	private void drawText(String str, float initialX, float initialY, boolean alignRight) {
		// right-aligned text is drawn as is, without splitting
		if(drawingImage==false)
		{
			// Used only in the fallback below, when splitting fails.
			float row1MaxWidth=62;

			if(alignRight){
				paint.setTextAlign(Paint.Align.RIGHT);
			}

			float textLength=paint.measureText(str);

			// Only left-aligned text is split. For the JPEG the limit is 710; for the PDF it is
			// 790.
			if(initialX+textLength>reportWidth-2 && !alignRight)
			{
				try
				{
					String[] words=str.split(" ");
					if(words.length>4)
					{
						String str0="";
						String str1="";
						int i;
						for(i=0;i<(words.length-4);i++)
						{
							str0=str0+words[i]+" ";
						}
						for(i=words.length-4;i<words.length;i++)
						{
							str1=str1+words[i]+" ";
						}
						
						canvas.drawText(str0, initialX , initialY, paint);
						canvas.drawText(str1, initialX , initialY+heightOfFrame, paint);
					}
					else
					{
						canvas.drawText(str, initialX , initialY, paint);
					}
				}    
	            catch (Exception e)
	            {
	            	textLength=paint.measureText(str);
	            	if(textLength>row1MaxWidth)
	            	{
	            		int charBreakPoint;
	            		// Keeps a share of characters in proportion to 62 over the measured width.
	            		// For example, 20 characters measuring 124 give 20*62/124 = 10 characters.
	            		charBreakPoint=(int)((str.length()*(int)(row1MaxWidth))/textLength);
	            		
	            		str=str.substring(0,charBreakPoint);
	            		canvas.drawText(str, initialX , initialY, paint);
	                }	            	
	            }
			}
			else
			{
				canvas.drawText(str, initialX , initialY, paint);
			}	
			if(alignRight)
			{
				paint.setTextAlign(Paint.Align.LEFT);
			}								
		}
		else
		{
		    Rect bounds = new Rect();
		    paint.getTextBounds(str, 0, str.length(), bounds);

			if(alignRight){
				paint.setTextAlign(Paint.Align.RIGHT);
			}

			// Same four-word split as the PDF branch, but the width comes from glyph bounds and
			// there is no fallback on failure.
			if(initialX+bounds.width()>reportWidth-2 && !alignRight)
			{
				String[] words=str.split(" ");
				if(words.length>4)
				{
					String str0="";
					String str1="";
					int i;
					for(i=0;i<(words.length-4);i++)
					{
						str0=str0+words[i]+" ";
					}
					for(i=words.length-4;i<words.length;i++)
					{
						str1=str1+words[i]+" ";
					}
					
					canvas.drawText(str0, initialX , initialY, paint);
					canvas.drawText(str1, initialX , initialY+heightOfFrame, paint);
				}
				else
				{
					canvas.drawText(str, initialX , initialY, paint);
				}
			}
			else
			{
				canvas.drawText(str, initialX , initialY, paint);
			}	
			
			if(alignRight)
			{
				paint.setTextAlign(Paint.Align.LEFT);
			}								
		}
	}

	/**
	 * Draws with the shared paint, so lines use its current color, which is black on both paths.
	 */
	private void drawLineFromPoint(float horizontalX1, float verticalY1, float horizontalX2,
			float verticalY2) 
	{
		canvas.drawLine(horizontalX1, verticalY1, horizontalX2, verticalY2, paint);
	}	
	
	/**
	 * Reads the logo path and the company, surveyor and master names from preferences, draws the
	 * logo, the six header fields and the grid around them. drawSignatureFooter later uses the
	 * names loaded here.
	 */
	private void drawLogoForNOD1() {		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    String imageLogoPath = prefs.getString("logoview", "");		    
		
		txtCompany=prefs.getString("companyhdr", "");
		txtSurveyor=prefs.getString("surveyorname", "");
		txtMaster=prefs.getString("mastername", "");
		
		Bitmap bitmap;
		// An empty path means no logo. A path that fails to decode gives a null bitmap, and no
		// logo is drawn either.
		if(!(imageLogoPath.equals("")))
		{
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;			    
		    bitmap = BitmapFactory.decodeFile(imageLogoPath, options);			        
		    if(bitmap!=null)
		    {
		    // Scaled to 144 by 144 with rounded corners, then drawn at (20, 30) to (164, 174).
		    bitmap = Bitmap.createScaledBitmap(bitmap, 144, 144, true);
		    bitmap = getRoundedCornerBitmap(bitmap);
		    Rect destRect = new Rect((int)leftX, (int)topY, (int)(leftX+bitmap.getWidth()), (int)(topY+bitmap.getHeight()));			    
		    canvas.drawBitmap(bitmap, null, destRect, null);
		    }
		}
		
		int xposition;
		int yPosition;

		String strCompany="";
		String strPIC="";	
		String strPORT="";		    
		String strDATE="";	
		String strTYPE="";	
		String strSHIP="";

		strCompany=txtCompany;
		strPIC="Surveyor: "+txtSurveyor;
		strPORT="Port: "+strPort;
		strDATE="Date: "+strDate;	
		strTYPE="Cargo: "+strCargo;	
		strSHIP="Statement of facts: "+strShip + " ";
		
		
		// The first row's baseline is at 55, and the left column is at x = 20 + 150 = 170.
		yPosition=(int) (topY+25);	
		xposition=(int)(130+leftX);
		float horizontalX;		    
		float verticalY;			    
		horizontalX=leftX+xposition;
		verticalY=yPosition;
		drawText(strCompany, horizontalX, verticalY,false);

		// The right column is 170 units further, at x 340.
		horizontalX=leftX+xposition+170;
		verticalY=yPosition;
		drawText(strSHIP, horizontalX, verticalY,false);
		
		// Rows are 25 apart, at 55, 80 and 105.
		yPosition=(int)(yPosition+(heightOfFrame+10));
		horizontalX=leftX+xposition;
		verticalY=yPosition;
		drawText(strPIC, horizontalX, verticalY,false);

		horizontalX=leftX+xposition+170;
		verticalY=yPosition;
		drawText(strTYPE, horizontalX, verticalY,false);
		
		yPosition=(int)(yPosition+(heightOfFrame+10));
		horizontalX=leftX+xposition;
		verticalY=yPosition;
		drawText(strDATE, horizontalX, verticalY,false);

		horizontalX=leftX+xposition+170;
		verticalY=yPosition;
		drawText(strPORT, horizontalX, verticalY,false);			      
		drawBoxForLogo();		
	}				
	
	/**
	 * Draws four horizontal lines at y 35, 60, 85 and 110 from x 167 to 600, and vertical lines at
	 * x 167, 335 and 600 from 35 to 110, giving two columns of three cells around the header text.
	 */
	private void drawBoxForLogo(){
		float horizontalX1;		    
		float verticalY1;			    
		float horizontalX2;		    
		float verticalY2;		    
		int lineGap=10;
		
		horizontalX1=leftX+147;		    
		for(int i=0;i<4;i++)
		{
			verticalY1=topY+i*(heightOfFrame+lineGap)+5;			    
			horizontalX2=stEndPoint;		    
			verticalY2=verticalY1;			    
			drawLineFromPoint(horizontalX1, verticalY1, horizontalX2, verticalY2);
		}			    			    	
	    			    	
		verticalY2=topY+5;
		horizontalX1=leftX+147;		    
		verticalY1=verticalY2;			    
		horizontalX2=horizontalX1;		    
		verticalY2=verticalY2+3*(heightOfFrame+lineGap);			    
		drawLineFromPoint(horizontalX1, verticalY1, horizontalX2, verticalY2);
			    
		horizontalX1=leftX+147+168;		    
		drawLineFromPoint(horizontalX1, verticalY1, horizontalX1, verticalY2);
		
		horizontalX1=stEndPoint;		    
		drawLineFromPoint(horizontalX1, verticalY1, horizontalX1, verticalY2);
		
		// 110 + 75 = 185, which is below the 174 bottom of the logo; drawPage continues from here.
		stEndYNOD1=verticalY2+5*heightOfFrame;
	}	
		
	/**
	 * Draws two signature blocks at baseline y: the company on the right at x 370 and "Master /
	 * Chief Officer" on the left at x 20, then the settings disclaimer below both. It needs paint
	 * set to the footer size and txtCompany loaded by drawLogoForNOD1.
	 */
	private void drawSignatureFooter(int y) {
  		String str=txtCompany;
  		
  		// An empty company setting prints the word "Company" instead.
  		if(str.length()==0)
  		{
  			str="Company";
  		}
  		
  		int initialX=350;
  		int initialY=y;
	
		drawText(str, leftX+initialX , initialY,false);
		
		str="Name      :..............................";
		// The name line sits 22.5 below, at 752.5 for y 730.
		drawText(str, leftX+initialX , initialY+(float)(1.5*heightOfFrame),false);
		  		
		str=txtSurveyor;
		initialX+=10;	  		
		// The surveyor's name goes at x 430 and y 749.5, just above the dotted name line.
		drawText(str, leftX+initialX+50 , initialY+(float)(1.3*heightOfFrame),false);
  		
		str="Signature :..............................";
		initialX-=10;	  		
		// The signature line sits 45 below, at 775.
		drawText(str, leftX+initialX , initialY+3*heightOfFrame,false);
  		
		str="Master / Chief Officer";
		initialX=0;
		drawText(str, leftX+initialX , initialY,false);
  		
		str="Name      :..............................";
		drawText(str, leftX+initialX , initialY+(float)(1.5*heightOfFrame),false);
  		
		str=txtMaster;
		initialX+=10;	  		
		drawText(str, leftX+initialX+50 , initialY+(float)(1.3*heightOfFrame),false);
  		
		str="Signature :..............................";
		initialX-=10;	  		
		drawText(str, leftX+initialX , initialY+3*heightOfFrame,false);
  		
	    str=txtDisclaimer;
	    initialX=0;
	    // The disclaimer starts at 730 + 67.5 = 797.5 and wraps through drawLongText from x 20.
	    drawLongText(str, leftX+initialX, initialY+(float)(4.5*heightOfFrame));
		
	    // Back to 12 so that any later text is not drawn in the footer's 8.
	    currentFontSize=12;					
		paint.setTextSize(12);
	}
	
	/**
	 * Returns a copy of the bitmap with its corners rounded to a radius of 20 and transparent
	 * outside the rounded shape.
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
		// The output starts fully transparent, so pixels outside the rounded rectangle stay
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the source only where the rounded rectangle was painted, so only that
		// rectangle's alpha matters, not its color.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
}
