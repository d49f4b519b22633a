/*
 * Shows a fixed list of report titles in a ListView from the filexplore layout. A tap starts the
 * import activity found at the same position in importers, so the list position alone selects the
 * importer.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the report types that can be read back from a CSV file; a tap opens that type's importer,
 * which shows the file chooser.
 */
public class ImportReports extends Activity {

    /**
     * Wraps results with the built-in one-line row layout; the list is filled once in onCreate and
     * never changes.
     */
    ArrayAdapter<String> adapter;
    ListView list;
    ArrayList<String> results = new ArrayList<String>();

    // One importer per title, in the order of the results.add calls below.
    Class<?>[] importers = {ImportUllageReport.class, ImportTimeSheet.class, ImportPumpingLog.class,
            ImportROBOBQReport.class, ImportSlopReport.class, ImportBunkerReport.class,
            ImportVEFReport.class, ImportPreloadingReport.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filexplore);
        list = (ListView) findViewById(R.id.list);
        // Eight titles for eight importer classes: position 0, "Ullage reports", opens
        // ImportUllageReport, and position 7, "Pre loading reports", opens ImportPreloadingReport.
        results.add("Ullage reports");
        results.add("Timesheets");
        results.add("Pumping logs");
        results.add("ROB/OBQ reports");
        results.add("Slop reports");
        results.add("Bunker reports");
        results.add("VEF reports");
        results.add("Pre loading reports");
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, results);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The tapped position indexes importers directly, so adding a title without a
                    // class at the same position would open the wrong importer or throw.
                    startActivity(new Intent(ImportReports.this, importers[position]));
                } catch (Exception e) {
                    // Any failure to start the activity, such as a position past the end of
                    // importers, only prints to standard output; the user sees no message.
                    System.out.println("Cannot get the selected index");
                }
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
