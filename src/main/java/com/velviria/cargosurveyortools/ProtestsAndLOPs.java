/*
 * Shows a fixed list of eight NOD and SOF report types and starts the matching screen when a row
 * is tapped, each for a result with request code 0. onCreate reads an optional "filter" extra into
 * currentFilter, which onClick forwards to UllageRptSelector together with an export-only flag; a
 * third button opens ReportSettings. The private Ships.db handle lives in a static field: onCreate
 * closes any open one before opening its own, and finish closes it again.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ProtestsAndLOPs extends Activity implements View.OnClickListener{
	//This class inflates the list view with the various SOF
	//and NOD type protests
	ListView list;
	ArrayAdapter<String> adapter;
	String dbName="Ships.db";
	/**
	 * Static, so shared by every instance; onCreate closes any open handle before replacing it.
	 */
	static SQLiteDatabase database;
	/**
	 * Passed unchanged to UllageRptSelector as the "filter" extra.
	 */
	String currentFilter="";
	ArrayList<String> results = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// getString returns null when the extras lack a "filter" key, so currentFilter keeps
			// "" only when there are no extras at all.
			currentFilter = extras.getString("filter");
		}
		
		setContentView(R.layout.filexplore);
		list = (ListView)findViewById(R.id.list);
		// Row order must match the switch in the click listener, where positions 0 to 7 each start
		// one activity.
		results.add("NOD: Ship shore difference");
		results.add("NOD: Ship figs - B/L, In transit diff");
		results.add("SOF: Tanks under Inert Gas");
		results.add("SOF: H2S in cargo tanks");
		results.add("SOF: HydroCarbon in cargo tanks ");
		results.add("SOF: (De)ballasting");
		results.add("General NOD (Customizable)");
		results.add("General SOF (Customizable)");
		
		
		// Closes a handle left open by an earlier instance before the static field is overwritten.
		if(database != null && database.isOpen()){
			database.close();
		}
		database = this.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
		adapter=new ArrayAdapter<String> (this,android.R.layout.simple_list_item_1, results);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
    	    	/**
    	         * A user clicked on a report type,
    	         * we open the screen for that report
    	         */
    	        @Override
    	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    	        {
	    	        	Intent intent2;
	    	    		// The tapped position picks the activity; a position outside 0 to 7 does
	    	    		// nothing.
	    	    		switch(arg2){
		    	    		case 0:
		    	    			// An exception while starting the activity is only printed to
		    	    			// standard output.
		    	    			try{	    	    				
	    	    					intent2=new Intent(ProtestsAndLOPs.this, NODShipShoreDiffTvc.class);
		    	    					startActivityForResult(intent2, 0);
	
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    		    		break;
		    	    		case 1:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, NODShipBLDiffTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    	    			break;
		    	    		case 2:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, SOFInertGasTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    	    			break;
		    	    		case 3:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, SOFH2STvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}	    	    			
		    	    			break;
		    	    		case 4:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, SOFHCTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    	    			break;
		    	    		case 5:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, SOFBallastTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
	
		    	    			break;		    	  
		    	    		case 6:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, NODGenericTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    	    			break;
		    	    		case 7:
		    	    			try{	    	    				
		    	    				intent2=new Intent(ProtestsAndLOPs.this, SOFGenericTvc.class);
		    	    					startActivityForResult(intent2, 0);
		    	    			}catch(Exception e){
		    	    				System.out.println("Cannot get the selected index");
		    	    			}
		    	    			break;	    	    			
	    	    			}
    	        }
    	    });

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}	
	
	@Override

	public void onClick(View v) {
		// Here's what happens when button is pushed 
		Intent intent;
		// Two buttons open UllageRptSelector with the same filter and exporttocsvonly false or
		// true; the settings button opens ReportSettings, all with request code 0.
		switch (v.getId()) {

		case R.id.btnUllageReport:{
			intent = new Intent(this, UllageRptSelector.class);
			intent.putExtra("filter", currentFilter);
			intent.putExtra("exporttocsvonly", false);
			startActivityForResult(intent, 0);
		}
		break;
		
		case R.id.btnExportToCSVOnly:{
			intent = new Intent(this, UllageRptSelector.class);
			intent.putExtra("filter", currentFilter);
			intent.putExtra("exporttocsvonly", true);
			startActivityForResult(intent, 0);
		}
		break;
		case R.id.btnReportSettings:
			startActivityForResult(new Intent(this, ReportSettings.class), 0);
		break;
	 	}
	}

	/**
	 * Closes the shared handle only when it is open, then finishes.
	 */
	public void finish(){//make sure we close the database before we exit
		if(database != null && database.isOpen()){
			database.close();
		}
		super.finish();
	}
}
