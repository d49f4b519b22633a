/*
 * Prompts the user to rate the app once it has been used enough, keeping its state in the default
 * shared preferences. Each launch raises a stored counter and records the first-launch time if
 * none is stored yet. From the third launch on, once two days have passed since the first launch,
 * the rating dialog opens. Rate and No, thanks set a flag that ends all later prompts, while
 * Remind me later only closes the dialog, so the next qualifying launch shows it again.
 */
package com.velviria.cargosurveyortools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	
	private final static String APP_TITLE = "Cargo Surveyor";
	private final static String APP_PNAME = "com.velviria.cargosurveyortools";
	
	private final static int DAYS_UNTIL_PROMPT = 2;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext); 
	
		// Once the flag is set, returning here also stops the launch counter from growing.
		Boolean mBoolean = Boolean.valueOf(prefs.getBoolean("dontshowagain", false));
		if (mBoolean) {return; }

		SharedPreferences.Editor editor = prefs.edit(); 
	
		//Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
	
		//Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero is the default for a missing key, so it marks the first recorded launch.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
	
		//Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Two days is 2*24*60*60*1000 = 172,800,000 ms, which fits in int arithmetic.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}
	
		// The counter and the first-launch time are saved here, after the dialog may have been
		// shown.
		editor.apply();
	}
	
	public static void showRateDialog(
	final Context mContext,
	final SharedPreferences.Editor editor){
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
	
		TextView tv = new TextView(mContext);
		tv.setText("If you like " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null editor the flag is not saved and the prompt can come back.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				Uri uri = Uri.parse("market://details?id=" + APP_PNAME);
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				dialog.dismiss();
			}
		});
		ll.addView(b1);
			
		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);
	
		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editor != null) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);
	
		dialog.setContentView(ll); 
		dialog.show(); 
    }
}
