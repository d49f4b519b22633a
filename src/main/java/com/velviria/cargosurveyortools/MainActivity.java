/*
 * Serves as a launcher: the two buttons start NewMainActivity or ExtendedLayoutActivity for a
 * result, and each menu item starts one other activity. On creation it sets the layout, requests
 * any missing camera or write-storage permission, shows a note about the number keypad unless the
 * "dontshowagainNote" preference is set, and calls AppRater.app_launched. The preference is
 * written only by the note's checkbox, so clicking it once hides the note on later launches.
 */
package com.velviria.cargosurveyortools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Bound in onCreate; this activity handles both buttons' clicks in onClick.
     */
    Button btnStandard, btnExtended;
    /**
     * Request code passed with the combined permission request.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnStandard = (Button) findViewById(R.id.btnStandard);
        btnExtended = (Button) findViewById(R.id.btnExtended);

        btnStandard.setOnClickListener(this);
        btnExtended.setOnClickListener(this);



        // The Holo theme is set only on API 19 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTheme(android.R.style.Theme_Holo);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        checkAndRequestPermissions();

        // Defaults to false, so the note shows on first launch and on every launch until the
        // checkbox is clicked.
        Boolean noteTurnedOff = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dontshowagainNote", false);

        if (!noteTurnedOff) {
            StartupMessage(this);
        }

        AppRater.app_launched(this);

    }

    /**
     * Static and takes any Context, so it needs nothing from this activity. The
     * "dontshowagainNote" flag is written on any click of the checkbox, even one that clears it,
     * and is never set back to false here.
     */
    public static void StartupMessage(final Context mContext) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        View checkView = View.inflate(mContext, R.layout.checkbox, null);
        CheckBox simpleCB = (CheckBox) checkView.findViewById(R.id.checkbox);
        simpleCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            }
        });


        simpleCB.setText("Do not show again.");
        simpleCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // apply updates the preferences at once and saves to disk in the background.
                if(prefs != null) {
                    prefs.putBoolean("dontshowagainNote", true);
                    prefs.apply();

                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);

        // setCancelable(false) means the OK button is the only way to close the note.
        builder.setTitle("Important note:");
        builder
                .setMessage(
                        "For users who have problems with the keyboard (dot or comma not showing): some of the newer Android devices seem to have a bug in the soft keyboard, " +
                                "that results in the absence of dot / comma on the number keypad.The solution is to install an alternative keyboard (such as the Google keyboard).")

                .setView(checkView)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // cancel only closes the note; the flag was already stored by the
                                // checkbox click.
                                dialog.cancel();

                            }
                        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each known item starts its activity and returns true to mark the event handled; other ids go
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.wedge:
                startActivity(new Intent(this, WedgeClass.class));
                return true;
            case R.id.bottomlines:
                startActivity(new Intent(this, BottomLinesClass.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsClass.class));
                return true;
            case R.id.importCSV:
                startActivity(new Intent(this, ImportReports.class));
                return true;
            case R.id.pdfreports:
                startActivity(new Intent(this, PdfReports.class));
                return true;
            case R.id.precargo:
                startActivity(new Intent(this, PreCargoMatrix.class));
                return true;
            case R.id.about:
                startActivity(new Intent(this, AboutClass.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both buttons start their screen with request code 0.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnStandard:

                Intent intent = new Intent(MainActivity.this, NewMainActivity.class);
                startActivityForResult(intent, 0);

                break;
            case R.id.btnExtended:

                Intent intentEx = new Intent(MainActivity.this,
                        ExtendedLayoutActivity.class);
                startActivityForResult(intentEx, 0);

                break;
        }
    }


    /**
     * Gathers only the permissions not yet granted and asks for them in one request; with both
     * granted nothing is requested. If only the camera is granted, the request holds just
     * WRITE_EXTERNAL_STORAGE.
     */
    private void checkAndRequestPermissions() {
        int permissionCAMERA = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permissionWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }
}
