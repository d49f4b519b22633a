/*
 * Checks that a report screen renders a PDF from stored time-sheet rows. The test creates a
 * time-sheet table in the app database, writes two of its rows, and starts TimeSheetPdf on that
 * table. It then waits for the file to appear in external storage and counts its pages with
 * PDFBox.
 */
package com.velviria.cargosurveyortools;

import static com.velviria.cargosurveyortools.Screens.idle;
import static com.velviria.cargosurveyortools.Screens.pdfPages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A report screen of the project writes a real PDF through the host's renderer.
@RunWith(RobolectricTestRunner.class)
public class ReportPdfTest {

    @Test
    public void timeSheetWithTwoEntriesBecomesOnePagePdf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("Ships.db", Context.MODE_PRIVATE, null);
        // The test requires CreateTimeSheet to return 0 for the new table before any row is
        // written into it.
        assertEquals(0, ShipDataInterface.CreateTimeSheet(context, db, "VoyageTRX"));
        ShipDataInterface.updateTimeSheetDataInTable(context, db, "VoyageTRX", new java.util.ArrayList<>(Arrays.asList("NOR tendered", "01-02-2026 08:00")), "3");
        ShipDataInterface.updateTimeSheetDataInTable(context, db, "VoyageTRX", new java.util.ArrayList<>(Arrays.asList("All Fast", "01-02-2026 10:30")), "8");

        Robolectric.buildActivity(TimeSheetPdf.class,
                new Intent(context, TimeSheetPdf.class).putExtra("tableName", "VoyageTRX")).setup();
        File pdf = new File(Environment.getExternalStorageDirectory(), "TimeSheet-VoyageTRX.pdf");
        // The renderer may still be writing when setup returns, so the file is polled for before
        // it is loaded.
        waitFor(pdf);
        assertEquals(1, pdfPages(pdf));
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 50 ms each time, so it waits
     * about 15 s at most. A last idle runs any callbacks still posted, and the assertion names the
     * file if it never appeared.
     */
    static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 300 && !file.exists(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(file + " not written", file.exists());
    }
}
