/*
 * Shows a portrait list of report categories and opens the screen for whichever entry is tapped,
 * passing along a layout filter string for the reports that use it. The filter comes from the
 * launching intent's "filter" extra. When that is missing or empty, a dialog asks for the standard
 * or extended ullage layout and sets the filter to "UTS" or "UTX". List entries 0 to 7 start their
 * screen with startActivityForResult, and entries 1 to 7 forward the filter. Entries 8 to 13 use
 * plain startActivity without it. A separate button click handler opens the settings screen, the
 * ullage selector, or a CSV-only variant of that selector.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class PdfReports extends Activity implements View.OnClickListener {


    String dbName = "Ships.db";
    /**
     * Layout filter forwarded as the "filter" extra; empty means no layout has been chosen yet,
     * otherwise it holds the value passed in or "UTS"/"UTX" from the dialog.
     */
    String currentFilter = "";
    ArrayAdapter<String> adapter;
    ListView list;
    /**
     * The order of these labels fixes the list positions handled by the click switch, so inserting
     * or reordering a label shifts which screen each row opens.
     */
    ArrayList<String> results = new ArrayList<String>();
    static SQLiteDatabase database ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the activity was started without any extras, hence the null
        // check before reading the filter.
        Bundle extrasBundle = getIntent().getExtras();

        if (extrasBundle != null) {
            // The two-argument getString yields "" when the key is absent or mapped to null, so
            // currentFilter stays non-null for the equals check that follows.
            currentFilter = extrasBundle.getString("filter", "");
        }

        // The dialog's show call returns at once, so onCreate goes on building the list while the
        // choice is pending; the chosen value is stored in currentFilter later from a button
        // callback.
        if (currentFilter.equals("")) {
            confirmUllageReportFormat();
        }

        setContentView(R.layout.filexplore);
        list = (ListView) findViewById(R.id.list);
        // Each add appends one row; row index equals the case number in onItemClick, e.g. "Report
        // Settings" is 0 and "Protests(NOAD, SOF)" is 13.
        results.add("Report Settings");
        results.add("Ullage reports");
        results.add("Transfer report");
        results.add("Timesheets");
        results.add("Pumping logs");
        results.add("ROB/OBQ reports");
        results.add("Slop reports");
        results.add("Ref heights / raw measurement reports");
        results.add("Bunker reports");
        results.add("VEF reports");
        results.add("Pre loading reports");
        results.add("Sampling reports");
        results.add("Master's receipt of samples");
        results.add("Protests(NOAD, SOF)");
        // simple_list_item_1 renders each string of results as a single text row.
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position is the tapped row's index into results. For example, tapping "Slop
                // reports" gives 6, which starts SlopReportTvc with the current filter.
                switch (position) {
                    case 0 :
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    ReportSettings.class);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 1:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    UllageRptSelector.class);

                            // currentFilter is read here at tap time, not when the listener is
                            // built, so a layout picked in the dialog after onCreate returns still
                            // reaches this screen.
                            intent.putExtra("filter", currentFilter);
                            // false sends the selector down its normal report path; the CSV-only
                            // button passes true instead.
                            intent.putExtra("exporttocsvonly", false);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 2:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    TransferSummary.class);
                            intent.putExtra("filter", currentFilter);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 3:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    TimeSheetsTvc.class);
                            intent.putExtra("filter", currentFilter);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 4:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    PumpingLogTvc.class);
                            intent.putExtra("filter", currentFilter);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 5:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    ROBOBQReportTvc.class);
                            intent.putExtra("filter", currentFilter);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 6:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    SlopReportTvc.class);
                            intent.putExtra("filter", currentFilter);
                            startActivityForResult(intent, 0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 7:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    ReferenceHeightRecordTvc.class);
                            intent.putExtra("filter", currentFilter);
                            // Cases 0 to 7 all use request code 0, so results coming back cannot
                            // be told apart by request code.
                            startActivityForResult(intent,  0);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 8:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    BunkerReportsTvc.class);
                            // From this case on, screens are started with startActivity and
                            // receive no filter extra.
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 9:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    VEFReportsTvc.class);
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 10:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    PreloadingReportTvc.class);
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 11:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    SamplingReportTvc.class);
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 12:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    MastersReceiptOfSamplesTvc.class);
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    case 13:
                        try{
                            Intent intent = new Intent(PdfReports.this,
                                    ProtestsAndLOPs.class);
                            startActivity(intent);
                        }catch (Exception e){
                            System.out.println("Cannot get the selected index");
                        }
                        break;
                    // Only positions outside 0 to 13 land here, and they do nothing.
                    default:
                        break;
                }
            }
        });

        // Locks this screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Builds and shows the layout-choice dialog. The "Standard" button sets the filter to "UTS"
     * and the "Extended" button sets it to "UTX"; each then dismisses the dialog. Because the key
     * listener swallows every key, one of these two buttons is the way out of the dialog by key or
     * button.
     */
    private void confirmUllageReportFormat() {
        FrameLayout frmLayout;

        // An empty FrameLayout is set as the dialog's custom view, so the dialog shows only its
        // title and the two buttons.
        frmLayout = new FrameLayout(this);

        new AlertDialog.Builder(this)
                .setView(frmLayout)
                .setTitle("Choose standard or extended layout for ullage reports.")

                .setPositiveButton("Standard",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Standard layout code forwarded as the "filter" extra to the
                                // screens that take it.
                                currentFilter = "UTS";
                                dialog.dismiss();
                            }
                        })
                // Consume every key so the dialog can only be closed by choosing a layout
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                })
                .setNegativeButton("Extended",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                try {
                                    // Extended layout code; any exception from the assignment or
                                    // dismiss is printed rather than propagated.
                                    currentFilter = "UTX";
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).create().show();
    }

    /**
     * Dispatches on the clicked view's id; a view whose id matches none of the cases leaves intent
     * null and starts nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {

            case R.id.btnReportSettings:
                intent = new Intent(PdfReports.this,
                        ReportSettings.class);
                // Same screen as list row 0; no filter is passed to the settings screen.
                startActivityForResult(intent, 0);
                break;
            // Same launch as list row 1: the ullage selector with the current filter and CSV-only
            // set to false.
            case R.id.btnUllageReport : {
                intent = new Intent(PdfReports.this,
                        UllageRptSelector.class);

                intent.putExtra("filter", currentFilter);
                intent.putExtra("exporttocsvonly", false);
                startActivityForResult(intent, 0);
            }
            break;
            // Opens the same ullage selector as the report button, differing only in
            // exporttocsvonly being true.
            case R.id.btnExportToCSVOnly:
                intent = new Intent(PdfReports.this,
                        UllageRptSelector.class);

                intent.putExtra("filter", currentFilter);
                intent.putExtra("exporttocsvonly", true);
                startActivityForResult(intent, 0);
                break;
        }

    }
}
