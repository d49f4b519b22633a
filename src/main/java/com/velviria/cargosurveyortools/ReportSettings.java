/*
 * Edits the report settings kept in the default shared preferences: header texts, drafts, four
 * mail addresses, report toggles, density unit and a logo picture. onCreate binds the views and
 * checkPreferences fills them from stored values, while onBackPressed writes them all back in one
 * editor. The logo comes from a file dialog, a camera thumbnail or a reset. It is scaled, given
 * rounded corners, and its path is stored under "logoview". Contact picking fills one of four mail
 * fields, chosen by the static CONTACT_PICKER_RESULT, which is set before the picker starts and
 * read when its result arrives. The changeLogoPicture flag stops onWindowFocusChanged from
 * reloading the logo when focus returns from another screen or dialog.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReportSettings extends Activity implements OnClickListener, OnLongClickListener {
	/**
	 * Mirrors the origUllageUnits checkbox; it is static and package-visible, so other classes in
	 * the package can read the current choice without this activity's views.
	 */
	static boolean keepOriginalUllageUnits=true;

	private ToggleButton swB4After;
	private ToggleButton swCargoOps; 
	private ToggleButton swExportFormat; 
	private CheckBox origUllageUnits;

	private EditText txtCompany; 
	private EditText txtSurveyor; 
	private EditText txtMaster;  
	private EditText txtShipname; 
	private EditText txtCargoName; 
	private EditText txtPortName; 
	private EditText txtDate;
	private EditText txtMotherDaughter;
	private EditText txtDraftAft; 
	private EditText txtDraftPort; 
	private EditText txtDraftFwd;
	private EditText txtDraftStbd;
	private EditText txtDisclaimer;
	private EditText txtMail1;
	private EditText txtMail2;  
	private EditText txtMail3;
	private EditText txtMail4;

	private Button btnSelectLogo;
	private Button btnTakePicture; 
	private Button button1; 
	private Button button2; 
	private Button button3; 
	private Button button4;

	private ImageView logoView;

	private String logoPath;
	private RadioButton chkDensKgLtr;
	private RadioButton chkDensKgM3;
	/**
	 * While true, onWindowFocusChanged returns at once instead of reloading the logo from
	 * logoPath; the camera, file dialog, contact buttons and logo reset set it before focus
	 * leaves.
	 */
	private boolean changeLogoPicture = false;
	
	private  final static int CAMERA_REQUEST = 1888; 
	/**
	 * Holds 1001 to 1004, one value per mail field; it doubles as the picker request code and
	 * tells onActivityResult and onRequestPermissionsResult which field to fill.
	 */
	private static int CONTACT_PICKER_RESULT = 1001;
	private static final int PERMISSION_REQUEST_CONTACT = 22;
	/**
	 * 44 or more enables Pdf export; lower values force Jpg, both in checkPreferences defaults and
	 * in the export toggle handler.
	 */
	int APIVersion = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfreportsettings);

		btnSelectLogo = (Button)findViewById(R.id.btnSelectLogo);
		btnSelectLogo.setOnClickListener(this);

		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(this);

		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(this);

		button3 = (Button)findViewById(R.id.button3);
		button3.setOnClickListener(this);

		button4 = (Button)findViewById(R.id.button4);
		button4.setOnClickListener(this);

		origUllageUnits = (CheckBox) findViewById(R.id.origUllageUnits);
		origUllageUnits.setOnClickListener(this);

		chkDensKgLtr= (RadioButton) findViewById(R.id.chkDensKgLtr);
		chkDensKgLtr.setOnClickListener(this);

		chkDensKgM3= (RadioButton) findViewById(R.id.chkDensKgM3);  
		chkDensKgM3.setOnClickListener(this);

		btnTakePicture= (Button) findViewById(R.id.btnTakePicture);  
		btnTakePicture.setOnClickListener(this);
		
		txtCompany = (EditText)findViewById(R.id.txtCompany);
		txtSurveyor = (EditText)findViewById(R.id.txtSurveyor);
		txtMaster = (EditText)findViewById(R.id.txtMaster);
		txtShipname = (EditText)findViewById(R.id.txtShipname);
		txtCargoName = (EditText)findViewById(R.id.txtCargoName);
		txtPortName = (EditText)findViewById(R.id.txtPortName);
		txtDate = (EditText)findViewById(R.id.txtDate);
		txtMotherDaughter = (EditText)findViewById(R.id.txtMotherDaughter);
		txtDraftAft = (EditText)findViewById(R.id.txtDraftAft);
		txtDraftPort = (EditText)findViewById(R.id.txtDraftPort);
		txtDraftFwd = (EditText)findViewById(R.id.txtDraftFwd);
		txtDraftStbd = (EditText)findViewById(R.id.txtDraftStbd);
		txtDisclaimer = (EditText)findViewById(R.id.txtDisclaimer);
		swB4After = (ToggleButton)findViewById(R.id.swB4After);
		swCargoOps = (ToggleButton)findViewById(R.id.swCargoOps);
		swExportFormat = (ToggleButton)findViewById(R.id.swExportFormat);
		swExportFormat.setOnClickListener(this);
		
		txtMail1 = (EditText)findViewById(R.id.txtMail1);
		txtMail2 = (EditText)findViewById(R.id.txtMail2);
		txtMail3 = (EditText)findViewById(R.id.txtMail3);
		txtMail4 = (EditText)findViewById(R.id.txtMail4);

		logoView = (ImageView) findViewById(R.id.logoView);
		logoView.setOnClickListener(this);
		logoView.setOnLongClickListener(this);

		txtDisclaimer.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// On older releases the number is taken from the first two digits of the release string,
		// e.g. "4.4.2" becomes "442", then "44", so it is treated like the Lollipop case; "4.1"
		// gives 41 and keeps Jpg only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			APIVersion = 44;
		} else {
			APIVersion= Integer.valueOf(Build.VERSION.RELEASE.replace(".", "").substring(0,2));
		}

		// Must run after every findViewById above, since it writes into all these views, and after
		// APIVersion is set, because the export default depends on it.
		checkPreferences();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The logo is applied here, not in onCreate, because setLogoImage scales to the view's
		// size, which is zero until layout has happened.
		if (hasFocus) {

			if (changeLogoPicture) return;// no need to reset logo when user resumes from camera or file manager

			int dimensionSrcWidth=logoView.getWidth();
			int dimensionSrcHeight=logoView.getHeight();

			//for display purpose we use default logo if none set
			if (!logoPath.equals("") && dimensionSrcWidth>0 && dimensionSrcHeight>0) {
				try {
					setLogoImage(logoPath);

				} catch (Exception e)  {

					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultlogo114blank);

					logoView.setImageBitmap(null);
					logoView.setImageBitmap(bmp);

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

					prefs.edit().putString("my_pref", "my_value").apply();
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("logoview", "");
					editor.apply();
					logoPath="";
					Toast toast= Toast.makeText(this, "Could not find logo picture, replaced by default.", Toast.LENGTH_SHORT);
					toast.show();

				}

			}			
		}

	}



	@Override
	public void onBackPressed() {
		// Commit the edits!
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("my_pref", "my_value").apply();
		SharedPreferences.Editor editor = prefs.edit();

		// Each key here must match the one checkPreferences reads, or a value is saved but never
		// shown again.
		editor.putString("companyhdr",txtCompany.getText().toString());
		editor.putString("surveyorname",txtSurveyor.getText().toString());
		editor.putString("mastername",txtMaster.getText().toString());
		editor.putString("shipname",txtShipname.getText().toString());
		editor.putString("cargoname",txtCargoName.getText().toString());
		editor.putString("portname",txtPortName.getText().toString());
		editor.putString("date",txtDate.getText().toString());
		editor.putString("mothervessel",txtMotherDaughter.getText().toString());
		editor.putString("draftaft",txtDraftAft.getText().toString());
		editor.putString("draftfwd",txtDraftFwd.getText().toString());
		editor.putString("draftport",txtDraftPort.getText().toString());
		editor.putString("draftstbd",txtDraftStbd.getText().toString());

		editor.putString("mail1",txtMail1.getText().toString());
		editor.putString("mail2",txtMail2.getText().toString());
		editor.putString("mail3",txtMail3.getText().toString());
		editor.putString("mail4",txtMail4.getText().toString());

		editor.putString("disclaimer",txtDisclaimer.getText().toString());


		editor.putBoolean("OriginalUllages", origUllageUnits.isChecked());

		String B4After;
		// The toggle's on or off label is stored as text; checkPreferences compares it with
		// "Before", "Loading" and "Jpg", so the layout labels must match those strings for the
		// state to come back.
		if (swB4After.isChecked()) B4After = swB4After.getTextOn().toString();
		else B4After = swB4After.getTextOff().toString();

		String LoadDischarge;
		if (swCargoOps.isChecked()) LoadDischarge = swCargoOps.getTextOn().toString();	
		else LoadDischarge = swCargoOps.getTextOff().toString(); 

		String ExportFormat;
		if (swExportFormat.isChecked()) ExportFormat = swExportFormat.getTextOn().toString();	// pdf
		else ExportFormat = swExportFormat.getTextOff().toString(); // jpg

		// If neither density button is checked, the previously stored unit is left unchanged.
		if (chkDensKgM3.isChecked()) editor.putString("densUnitforReport","kgM3");
		else if (chkDensKgLtr.isChecked()) editor.putString("densUnitforReport","kgLtr");

		editor.putString("B4After",B4After);
		editor.putString("LoadDischarge",LoadDischarge);

		editor.putString("ExportFormat",ExportFormat);

		editor.apply();

		// Clearing the flag lets a later return to this activity reload the logo on focus gain.
		changeLogoPicture = false;
		super.onBackPressed();

	}

	public void checkPreferences()
	{ 
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		txtCompany.setText(sp.getString("companyhdr","")); 
		txtSurveyor.setText(sp.getString("surveyorname",""));
		txtMaster.setText(sp.getString("mastername",""));
		txtShipname.setText(sp.getString("shipname",""));  
		txtCargoName.setText(sp.getString("cargoname",""));
		txtPortName.setText(sp.getString("portname",""));
		txtDate.setText(sp.getString("date",""));
		txtMotherDaughter.setText(sp.getString("mothervessel",""));

		txtDraftAft.setText(sp.getString("draftaft",""));
		txtDraftFwd.setText(sp.getString("draftfwd","")); 
		txtDraftPort.setText(sp.getString("draftport",""));
		txtDraftStbd.setText(sp.getString("draftstbd",""));

		txtMail1.setText(sp.getString("mail1",""));
		txtMail2.setText(sp.getString("mail2",""));  
		txtMail3.setText(sp.getString("mail3",""));
		txtMail4.setText(sp.getString("mail4",""));

		txtDisclaimer.setText(sp.getString("disclaimer",""));

		// Defaults give an unchecked state for both toggles: "Before" and "Loading".
		String B4After = sp.getString("B4After", "Before");
		String LoadDischarge = sp.getString("LoadDischarge", "Loading"); 
		String ExportFormat;
		
		// With no stored value, newer systems start on Pdf and older ones on Jpg; a stored value
		// wins either way.
		if (APIVersion>=44) ExportFormat=sp.getString("ExportFormat", "Pdf"); // support for API level less <19 (kitkat) were forced to jpg 
		else ExportFormat=sp.getString("ExportFormat", "Jpg"); 
		
		 
		 if (B4After.equals("Before")){swB4After.setChecked(false);} else {swB4After.setChecked(true);}  
		 if (LoadDischarge.equals("Loading")){swCargoOps.setChecked(false);} else {swCargoOps.setChecked(true);} 
		 if (ExportFormat.equals("Jpg")){swExportFormat.setChecked(false);} else {swExportFormat.setChecked(true);} 
			
		origUllageUnits.setChecked(sp.getBoolean("OriginalUllages", true));
		// Keeps the static flag in step with the restored checkbox, since the click handler
		// toggles from the flag, not from the box.
		keepOriginalUllageUnits=origUllageUnits.isChecked();

		// Only the path is loaded here; the image itself is applied in onWindowFocusChanged once
		// the view has a size.
		logoPath = sp.getString("logoview", "");

		String densUnits = sp.getString("densUnitforReport", "kgM3");
		// Any stored value other than the two known units leaves both radio buttons as the layout
		// sets them.
		if (densUnits.equals("kgM3")) chkDensKgM3.setChecked(true);
		else if (densUnits.equals("kgLtr")) chkDensKgLtr.setChecked(true);

	}
	


	
	@Override
	public void onClick(View v) {
		
		Intent intent;
		
		switch (v.getId()) {
		case R.id.swExportFormat:
			// The click has already flipped the toggle, so on older systems a switch to Pdf is
			// undone straight away and a message is shown.
			if (APIVersion <  44) {
				if (swExportFormat.isChecked()) {
					swExportFormat.setChecked(false);
					Toast toast = Toast.makeText(this, "Pdf format not supported below KITKAT", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			break; 

		case R.id.btnSelectLogo: // to manually select a new picture

			// Set before the dialog opens so regaining focus after it closes does not overwrite a
			// newly chosen logo with the old path.
			changeLogoPicture = true;
			//show file dialog to navigate for logo picture

			File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");

			OpenFileDialog fileDialog = new OpenFileDialog(this);
			fileDialog.setFileEndsWith(new String[]{".jpg"});
			fileDialog.initDirectory(mPath.toString());
			fileDialog.addFileListener(new OpenFileDialog.FileSelectedListener() {
				public void fileSelected(File file, String[] dirNames, String[] fileNames) {
					if (file != null) {
						// Cleared while the chosen file loads, then set again below, so after any
						// selection the flag stays true and the focus handler leaves the new image
						// alone.
						changeLogoPicture = false;
						Log.d(getClass().getName(), "selected file " + file.toString());
						try {
							setLogoImage(file.toString());
						} catch (Exception e) {
							Toast.makeText(ReportSettings.this, "Could not load logo picture.", Toast.LENGTH_SHORT).show();
						}
					}

					changeLogoPicture = true;
				}
			});
			fileDialog.showDialog();
			break;           

		case R.id.btnTakePicture: 					
			// The result comes back in onActivityResult under CAMERA_REQUEST, where the thumbnail
			// is saved and used as the logo.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			startActivityForResult(intent, CAMERA_REQUEST); 
			break; 

		case R.id.button1: //query contacts for email address
			changeLogoPicture = true;
			// The slot number is stored before asking for permission, because if a permission
			// dialog comes first, only this static value carries the slot to
			// onRequestPermissionsResult.
			CONTACT_PICKER_RESULT=1001;
			askForContactPermission(CONTACT_PICKER_RESULT);
			break; 
		case R.id.button2: //query contacts for email address
			changeLogoPicture = true;
			CONTACT_PICKER_RESULT=1002;

			askForContactPermission(CONTACT_PICKER_RESULT);
			break; 
		case R.id.button3: //query contacts for email address
			changeLogoPicture = true;
			CONTACT_PICKER_RESULT=1003;
			askForContactPermission(CONTACT_PICKER_RESULT);  
			break; 
		case R.id.button4: //query contacts for email address
			changeLogoPicture = true;
			CONTACT_PICKER_RESULT=1004;

			askForContactPermission(CONTACT_PICKER_RESULT);
			break;  
			 
		case R.id.origUllageUnits: 
			// The click has already toggled the box; setting it to the negation of the flag gives
			// the same result and keeps both in step, e.g. flag true gives box false and then flag
			// false.
			origUllageUnits.setChecked(!keepOriginalUllageUnits);
			keepOriginalUllageUnits=origUllageUnits.isChecked();
			break;
			 
		default:
			break;
		}
		
	}

	private void getContact(int result)
	{
		// The request code is the mail slot (1001 to 1004), which onActivityResult uses to tell
		// contact results from the camera result.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

		startActivityForResult(intent, result);
	}

	/**
	 * Launches the picker at once when contacts access is already held or the system predates
	 * runtime permissions; otherwise it requests access and the picker starts from
	 * onRequestPermissionsResult.
	 */
	public void askForContactPermission(final int result) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasReadContactsPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS);
			if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_CONTACTS)) {
					// explain why access is needed, then ask again once the dialog is dismissed

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
					alertBuilder.setTitle("Contacts access needed");
					alertBuilder.setPositiveButton(android.R.string.ok, null);
					alertBuilder.setMessage("please confirm Contacts access");

					// Dismissing the explanation dialog, whether by OK or by backing out, issues
					// the actual permission request.
					alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void onDismiss(DialogInterface dialog) {
							requestPermissions(
									new String[] {Manifest.permission.READ_CONTACTS},
									PERMISSION_REQUEST_CONTACT);
						}
					});
					alertBuilder.show();
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] {Manifest.permission.READ_CONTACTS},
							PERMISSION_REQUEST_CONTACT);
				}
			} else {
				// read contacts permission is already granted.
				getContact(result);
			}
		} else {
			// Android version is lower than 6.0, no runtime permission needed.
			getContact(result);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		 // Only the contacts request code is handled; the picker reopens for the slot saved in
		 // CONTACT_PICKER_RESULT rather than a value carried with the request.
		 if (requestCode == PERMISSION_REQUEST_CONTACT) {
			// Request for contacts permission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted, query contact list again
				getContact(CONTACT_PICKER_RESULT);
		} else {

			// Permission request was denied.
			Toast toast= Toast.makeText(this, "No permission for contacts", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}

	@SuppressWarnings("deprecation")
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	// Cancelled or failed results do nothing, so the fields and logo keep their current values.
	if (resultCode == RESULT_OK) { 
	if (requestCode == CAMERA_REQUEST) {  

		// ACTION_IMAGE_CAPTURE started without an output file returns a small thumbnail bitmap in
		// the "data" extra.
		Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
		Bitmap rountbmp = getRoundedCornerBitmap(thumbnail);

		changeLogoPicture = true; //ignore changes when coming back from Camera
		SaveImage(rountbmp);

	} 
	else if (requestCode >= CONTACT_PICKER_RESULT)
	{  
		changeLogoPicture = false;
		String contactID = "";
		String email = "";
		Cursor cursor= null;
		try
		{
			Uri uriContact = data.getData();
			// The last path segment of the picked contact URI is its ID, used to select rows of
			// that contact's email addresses.
			contactID=uriContact.getLastPathSegment();
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactID}, null);
			int indexEmail=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);//DATA1
			// Only the first matching email is used; a contact without one leaves the address
			// empty.
			if (cursor.moveToFirst())
			{
				email = cursor.getString(indexEmail);
			}
		 }
		 catch (Exception e)
		 {
			 Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
		 }    
		 finally
		{	
			if (cursor != null) {
				cursor.close();
			}

			// Runs even after an exception, so the chosen field is then set to the empty string
			// and the warning below is shown.
			switch (CONTACT_PICKER_RESULT) {
			case 1001: 
				txtMail1.setText(email); 
				break;
			case 1002: 
				txtMail2.setText(email); 
				break; 
			case 1003: 
				txtMail3.setText(email); 
				break; 
			case 1004: 
				txtMail4.setText(email); 
				break; 			 
			}
			if (email.length()==0) // display warning
			{	
				Toast.makeText(this, "No email found for contact.", Toast.LENGTH_LONG).show();
			}
		}
	} 
	} 
	} 

	@SuppressWarnings("deprecation")
	private void SaveImage(Bitmap finalBitmap) { 

		// Images go under a "saved_images" folder at the root of external storage, created if
		// absent.
		String root = Environment.getExternalStorageDirectory().toString(); 
		File myDir = new File(root + "/saved_images");   
		myDir.mkdirs(); 

		final Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HHmmss",Locale.getDefault());

		// The name holds the current day, month name, year and time to the second, so two saves in
		// the same second share one file name and the older file is deleted first.
		String fname = "LogoTankTotals-"+ sdf.format(c.getTime()) +".jpg"; 
		File file = new File (myDir, fname); 
		if (file.exists ()) file.delete (); 
		FileOutputStream out = null;
		try { 
			out = new FileOutputStream(file); 
			// JPEG at quality 90; the stream is flushed and closed before the path is used, so the
			// file is complete when setLogoImage decodes it.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); 
			out.flush(); 
			out.close();  

			// setLogoImage also stores this path under "logoview", so the saved photo becomes the
			// persisted logo.
			logoPath=myDir+"/"+fname;

			setLogoImage(logoPath);

			changeLogoPicture = false;

		} catch (Exception e) { 
			e.printStackTrace(); 
			changeLogoPicture = false;
			Toast.makeText(this, "Could not save logo picture.", Toast.LENGTH_SHORT).show();
		} finally {
			if (out != null) {
				try { out.close(); } catch (Exception ignored) { }
			}
		}  
	} 

	/**
	 * Throws when the file cannot be decoded or the view has no size yet; every caller catches
	 * this and falls back or shows a message.
	 */
	public void setLogoImage(String logoPath)
	{
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(logoPath,bmOptions);  

		// Scaled to the view's current size without keeping the aspect ratio, then rounded; the
		// path is saved only after this succeeds.
		Bitmap scaledbmp=Bitmap.createScaledBitmap(bitmap, logoView.getWidth(), logoView.getHeight(), true); 

		Bitmap rountbmp = getRoundedCornerBitmap(scaledbmp); 

		logoView.setImageBitmap(rountbmp);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		prefs.edit().putString("my_pref", "my_value").apply();
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("logoview", logoPath);
		editor.apply();
	}

	/**
	 * Returns a new bitmap of the same size with transparent rounded corners; the input bitmap is
	 * not changed.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff347ccf;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius in pixels of the output bitmap, so it looks larger on small images.
		final float roundPx = 20;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Paints an opaque rounded rectangle as a mask; only its alpha matters, the colour is
		// hidden by the next step.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the mask is opaque, so the picture shows
		// inside the rounded rectangle and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.logoView)
		{
			changeLogoPicture = true;
			ConfirmResetLogo();
		}	
		// The long click is reported as not consumed; onClick has no branch for logoView, so
		// nothing further happens there.
		return false;
	}


	public void ConfirmResetLogo()
	{
		final FrameLayout frameView = new FrameLayout(this);

		// Kept true so that focus returning after the dialog does not reload the logo from
		// logoPath.
		changeLogoPicture = true;
		new AlertDialog.Builder(this)
				.setView(frameView)
				.setTitle("Reset Logo picture?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {

							changeLogoPicture = true;

							Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultlogo114blank);

							logoView.setImageBitmap(null);
							logoView.setImageBitmap(bmp);

							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ReportSettings.this);

							prefs.edit().putString("my_pref", "my_value").apply();
							SharedPreferences.Editor editor = prefs.edit();

							// An empty stored path makes onWindowFocusChanged skip reloading on
							// later visits, so the default image stays.
							editor.putString("logoview", "");
							editor.apply();

							logoPath="";

							dialog.dismiss();
						} catch (Exception e) {
							Toast toast= Toast.makeText(ReportSettings.this, e.getMessage(), Toast.LENGTH_SHORT);
							toast.show();
							// After the message the failure is rethrown as a RuntimeException,
							// which ends the activity's process rather than leaving the logo half
							// reset.
							throw new RuntimeException("Error generating file", e);

						}
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}

}
