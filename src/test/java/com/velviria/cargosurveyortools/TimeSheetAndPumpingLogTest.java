/*
 * Drives the time-sheet and pumping-log screens end to end, going from MainActivity to PdfReports
 * to a report list (row 3 for time sheets, row 4 for pumping logs) and on to the editors and
 * report screens. Each test enters its data through the UI with the Screens helpers. It then
 * checks the list rows, the stored rows read back through ShipDataInterface, and the files and
 * mail intents the *Pdf screens produce. Because setUp runs AsyncTasks inline, a report is already
 * written once start has idled the looper.
 */
package com.velviria.cargosurveyortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velviria.cargosurveyortools.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

// Time sheets and pumping logs, each job run from MainActivity -> PdfReports -> report list.
@RunWith(RobolectricTestRunner.class)
public class TimeSheetAndPumpingLogTest {

    @Before
    public void setUp() {
        // Each test has its own storage folder and preferences, so the mail settings, the mail app
        // and FileProvider's cleared cache are set up again before every test.
        prepare();
    }

    // ---------- shared helpers ----------

    /** The viewer the *Pdf screen opened returns; the screen asks to e-mail; OK; the mail intent. */
    static Intent viewThenMail(Activity pdf, String type) {
        // Order matters: the screen offers e-mail only after the viewer has returned its result.
        viewerReturns(pdf, type);
        return mail(pdf);
    }

    /** Viewer returns, e-mail declined, CSV export accepted, CSV e-mailed: returns the CSV text. */
    static String csvThenMail(Activity pdf, String csvName, String subject) throws Exception {
        // The viewer's intent type is not checked here, so this works for whichever export format
        // is set.
        Intent viewer = shadowOf(pdf).getNextStartedActivityForResult().intent;
        shadowOf(pdf).receiveResult(viewer, Activity.RESULT_OK, null);
        idle();
        Intent mail = csvMailed(pdf, csvName, subject);
        File csv = ext(csvName);
        // The attachment must be the CSV just written, matched by its file name as the last
        // segment of the stream URI.
        assertEquals(csv.getName(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        return new String(Files.readAllBytes(csv.toPath()));
    }

    // ---------- time sheets ----------

    /** A time sheet "Voyage A" with two events dated in the editor, reached from its list. */
    private TimeSheetsTvc timeSheetWithTwoEvents() {
        // Row 3 of the PdfReports list opens the time-sheet list.
        TimeSheetsTvc tvc = reportList(3, TimeSheetsTvc.class);
        createFirst(tvc, "Voyage A");
        // "Voyage A" is listed as "Voyage_A": the space becomes an underscore. Its entries live in
        // the table "Voyage_ATRX", as later reads show.
        assertEquals(List.of("Voyage_A"), rows(tvc));
        // Context item 0 (Edit) on the sheet opens its entry list.
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        // A new sheet already lists an undated "End Of Passage" row, shown as "event,date".
        assertEquals("End Of Passage,", rows(entries).get(0));
        // Month 2 is zero-based, so March: updateDate(2024, 2, 5) at 07:40 shows as "3-05-2024
        // 07:40". Rows are filled out of order to show that each entry stays at the row clicked.
        enterEvent(entries, 1, "Dropped Anchor", 5, 7, 40);   // row 2, 3-05-2024 07:40
        enterEvent(entries, 0, "End Of Passage", 5, 6, 15);   // row 1, 3-05-2024 06:15
        return tvc;
    }

    /**
     * The editor is started for a result, and the test hands its result intent back to the list
     * itself, since the two screens are built separately.
     */
    private static void enterEvent(TimeSheetEntryList entries, int pos, String event, int day, int hour, int min) {
        shadowOf((ListView) entries.findViewById(R.id.list)).performItemClick(pos);
        Intent toEditor = shadowOf(entries).getNextStartedActivityForResult().intent;
        TimeSheetEntryEditor editor = start(toEditor, TimeSheetEntryEditor.class);
        ((EditText) editor.findViewById(R.id.txtTitle)).setText(event);
        ((android.widget.DatePicker) editor.findViewById(R.id.pvDate)).updateDate(2024, 2, day);
        // setHour takes the 24-hour value, as the "07:40" and "17:15" rows show.
        android.widget.TimePicker time = editor.findViewById(R.id.pvTime);
        time.setHour(hour);
        time.setMinute(min);
        editor.findViewById(R.id.btnOk).performClick();
        shadowOf(entries).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void timeSheetNewEntriesAreStoredAndListed() {
        // A second list screen reads the rows again, so they must have been stored, not just held
        // by the first screen.
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        assertEquals("End Of Passage,3-05-2024 06:15", rows(entries).get(0));
        assertEquals("Dropped Anchor,3-05-2024 07:40", rows(entries).get(1));
    }

    @Test
    public void timeSheetEntryEditedFromTheEntryListContextMenu() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        // Edit from the entry list's context menu opens the editor without a result, so the change
        // is read straight from the database. Index 1 is the second stored row.
        contextItem(entries, 1, 0);
        TimeSheetEntryEditor editor = start(shadowOf(entries).getNextStartedActivity(), TimeSheetEntryEditor.class);
        EditText title = editor.findViewById(R.id.txtTitle);
        assertEquals("Dropped Anchor", title.getText().toString());
        title.setText("Anchored");
        editor.findViewById(R.id.btnOk).performClick();
        assertEquals("Anchored,3-05-2024 07:40",
                ShipDataInterface.returnTimeSheetData(null, db(), "Voyage_ATRX").get(1));
    }

    @Test
    public void timeSheetCopiedWithItsEntriesThenDeleted() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        // Context item 2 (Copy) asks for the new name, and the list then shows the copy before the
        // original.
        contextItem(tvc, 0, 2);
        answerName("Copy B");
        assertEquals(List.of("Copy_B", "Voyage_A"), rows(tvc));
        // The copy carries the same entry rows as the original.
        assertEquals(ShipDataInterface.returnTimeSheetData(null, db(), "Voyage_ATRX"),
                ShipDataInterface.returnTimeSheetData(null, db(), "Copy_BTRX"));
        // SQLite table names ignore case, so "voyage a" is taken.
        contextItem(tvc, 1, 2);
        answerName("voyage a");
        // A taken name is refused with this toast.
        assertEquals("FileName already exists!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Context item 1 (Delete) confirms with the name in the title. Row 0 is then "Voyage_A",
        // deleted the same way, which leaves only the create row.
        contextItem(tvc, 0, 1);
        assertEquals("Delete Copy_B?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        contextItem(tvc, 0, 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Create new entry"), rows(tvc));
        // Leaving the name dialog with Back takes the wait text away again.
        shadowOf((ListView) tvc.findViewById(R.id.list)).performItemClick(0);
        idle();
        dialog().onBackPressed();
        idle();
        // Backing out of the dialog must not add a row.
        assertEquals(List.of("Create new entry"), rows(tvc));
    }

    @Test
    public void timeSheetPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        // The report is drawn with the logo setting that
        // PreloadingAndSampleReportsTest.missingLogo leaves.
        PreloadingAndSampleReportsTest.missingLogo();
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        // The PDF is named "TimeSheet-" plus the table name and lives in external storage. It
        // already exists because start idled the looper after the inline AsyncTask.
        File file = ext("TimeSheet-Voyage_ATRX.pdf");
        assertEquals(1, pdfPages(file));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Time Sheet Report (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment goes out as a content URI, not a file path.
        assertEquals("content", ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The report screen finishes itself once the mail intent is sent.
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void timeSheetJpgViewedAndMailed() {
        setExportFormat("Jpg");
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        // Jpg export writes into the saved_images folder under the same base name.
        assertTrue(ext("saved_images/TimeSheet-Voyage_ATRX.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Time Sheet Report (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** True where a dark pixel lies in the rectangle [x0, x1) x [y0, y1) of the image. */
    private static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
        // Only the red channel is read, so any pixel with red below 128 counts as ink, whatever
        // its other channels.
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (android.graphics.Color.red(b.getPixel(x, y)) < 128) return true;
        return false;
    }

    @Test
    public void timeSheetJpgOfSeventyRowsDrawsThreePages() {
        setExportFormat("Jpg");
        TimeSheetsTvc tvc = reportList(3, TimeSheetsTvc.class);
        createFirst(tvc, "Voyage L");
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        // Rows r = 0..68 get hour r / 4 and minute (r % 4) * 15, so r = 5 is 01:15 and r = 68 is
        // 17:00. The dates stay in row order on one day, and the last row at 17:15 sorts after
        // them all.
        for (int r = 0; r < 69; r++) enterEvent(entries, r, "Event " + r, 5, r / 4, r % 4 * 15);
        // The last event is a short text wider than the line.
        enterEvent(entries, 69, "Delayed: awaiting-terminal-berthing-window-confirmation-and-port-clearance", 5, 17, 15);
        contextItem(tvc, 0, 4);
        start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        Bitmap jpg = BitmapFactory.decodeFile(ext("saved_images/TimeSheet-Voyage_LTRX.jpg").getPath());
        // Pages are stacked into one image, each 792 pixels high. With 33 rows a page, 70 rows
        // fill 33 + 33 + 4, which makes three pages.
        assertEquals(3 * 792, jpg.getHeight());
        // Rows 33 and 66 open pages two and three: event text at x 225 on baseline 192 + 792 * page.
        assertTrue(inked(jpg, 225, 183 + 792, 280, 193 + 792));
        assertTrue(inked(jpg, 225, 183 + 2 * 792, 280, 193 + 2 * 792));
        // Page three's grid ends under its four rows (line 180 + 4 * 15), and its footer is on it.
        assertFalse(inked(jpg, 16, 250 + 2 * 792, 21, 270 + 2 * 792));
        assertTrue(inked(jpg, 20, 694 + 2 * 792, 150, 704 + 2 * 792));
    }

    @Test
    public void timeSheetCsvExportedInTimeOrderAndMailed() throws Exception {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        // With no export format set, the CSV path is taken after the viewer returns.
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        String csv = csvThenMail(pdf, "TimeSheet-Voyage_ATRX.csv", "Exported Time Sheet (CSV file)");
        // The CSV puts the date before the event and opens with a line of two empty fields. 06:15
        // comes before 07:40 even though it was entered second.
        assertEquals("\"\",\"\"\n\"3-05-2024 06:15\",\"End Of Passage\"\n\"3-05-2024 07:40\",\"Dropped Anchor\"\n", csv);
    }

    @Test
    public void timeSheetEditorClearsDatesDropsCommasAndReportSortsByDate() {
        TimeSheetsTvc tvc = timeSheetWithTwoEvents();
        contextItem(tvc, 0, 0);
        TimeSheetEntryList entries = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetEntryList.class);
        enterEvent(entries, 2, "NOR tendered", 5, 7, 5);
        // A repeated event name must not merge with the earlier row.
        enterEvent(entries, 3, "Dropped Anchor", 5, 9, 30);   // the same event a second time
        shadowOf((ListView) entries.findViewById(R.id.list)).performItemClick(0);
        Intent toEditor = shadowOf(entries).getNextStartedActivityForResult().intent;
        TimeSheetEntryEditor editor = start(toEditor, TimeSheetEntryEditor.class);
        ((EditText) editor.findViewById(R.id.txtTitle)).setText("End, of passage");
        // Clear asks for confirmation and then empties the date, so row 0 ends up undated.
        editor.findViewById(R.id.btnClear).performClick();
        button(AlertDialog.BUTTON_POSITIVE);
        editor.findViewById(R.id.btnOk).performClick();
        // The result comes back with no data, yet the list still shows the edited row.
        shadowOf(entries).receiveResult(toEditor, Activity.RESULT_OK, null);
        // The comma in the title became a space, so "End, of passage" is stored as "End  of
        // passage" with two spaces.
        assertEquals("End  of passage,", rows(entries).get(0));

        // Only dated entries reach the report, sorted by their date text; a repeated event keeps each row.
        contextItem(tvc, 0, 4);
        TimeSheetPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), TimeSheetPdf.class);
        // reportValues holds date and event pairs in turn. The undated row is dropped, and 07:05
        // sorts before 07:40 and 09:30.
        assertEquals(List.of("3-05-2024 07:05", "NOR tendered", "3-05-2024 07:40", "Dropped Anchor",
                "3-05-2024 09:30", "Dropped Anchor"), pdf.reportValues);
    }

    // ---------- pumping logs ----------

    /** Back on a screen that is not the task's root finishes it (a screen built alone is a root). */
    static void back(Activity a) {
        // Idling lets the finish run through the lifecycle callbacks, which is where the editor
        // saves.
        a.finish();
        idle();
    }

    /** The editor's date button: date dialog, then time dialog, both accepted. */
    private static void pickLogTime(PumpingLogEditor editor, int day, int hour, int min) {
        // The time dialog appears only after the date dialog is accepted, so the second dialog()
        // call returns it.
        editor.findViewById(R.id.btnShowDatePicker).performClick();
        ((android.widget.DatePicker) shadowOf(dialog()).getView()).updateDate(2024, 2, day);
        button(AlertDialog.BUTTON_POSITIVE);
        android.widget.TimePicker time = (android.widget.TimePicker) shadowOf(dialog()).getView();
        time.setHour(hour);
        time.setMinute(min);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Each row gets the manifold pressure 9.5, which lands at index 7 of the stored row.
     */
    private static void logRow(PumpingLogEditor editor, int day, int hour, String rpm, String px, String rate, String note) {
        pickLogTime(editor, day, hour, 0);
        type(editor, R.id.txtRpm1, rpm);
        type(editor, R.id.txtPx1, px);
        type(editor, R.id.txtMan1Px, "9.5");
        type(editor, R.id.txtRate, rate);
        type(editor, R.id.tvNote, note);
    }

    /** A pumping log "Jetty A" with two rows entered in its editor (left with Back, which saves). */
    private PumpingLogTvc pumpingLogWithTwoRows() {
        // Row 4 of PdfReports opens the pumping-log list, and a log's rows live in its name plus
        // "PLX".
        PumpingLogTvc tvc = reportList(4, PumpingLogTvc.class);
        createFirst(tvc, "Jetty A");
        assertEquals(List.of("Jetty_A"), rows(tvc));
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        type(editor, R.id.txtShip, "MT Aurora");
        type(editor, R.id.txtCargo, "Gasoil");
        logRow(editor, 5, 8, "1200", "8.5", "950", "Start");
        ((android.widget.Spinner) editor.findViewById(R.id.pvEntries)).setSelection(1);
        idle();
        logRow(editor, 5, 9, "1250", "9.0", "1010", "Full rate");
        // Toggling the rate units before Back stores "Bbls/hr" on row 2, while row 1 keeps
        // "M³/hr".
        editor.findViewById(R.id.scRateUnits).performClick();
        back(editor);
        return tvc;
    }

    private static List<String> logData(String table, int row) {
        return ShipDataInterface.returnPLXData(null, db(), table, row);
    }

    @Test
    public void pumpingLogNewRowsAreStored() {
        pumpingLogWithTwoRows();
        // A stored row has 17 fields. Index 0 is the date, 1 rpm, 2 pressure, 7 manifold pressure,
        // 10 rate, 11 note, 12 ship, 15 cargo and 16 units, and the untouched fields are empty.
        assertEquals(List.of("3-05-2024 08:00", "1200", "8.5", "", "", "", "", "9.5", "", "", "950", "Start",
                "MT Aurora", "", "", "Gasoil", "M³/hr"), logData("Jetty_APLX", 1));
        assertEquals(List.of("3-05-2024 09:00", "1250", "9.0", "", "", "", "", "9.5", "", "", "1010", "Full rate",
                "MT Aurora", "", "", "Gasoil", "Bbls/hr"), logData("Jetty_APLX", 2));
    }

    @Test
    public void pumpingLogEditedRowKeptAndCancelDiscards() {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        assertEquals("1200", text(editor, R.id.txtRpm1));
        assertEquals("MT Aurora", text(editor, R.id.txtShip));
        type(editor, R.id.txtRate, "975");
        back(editor);
        // Index 10 is the rate, so the edit made before Back was saved.
        assertEquals("975", logData("Jetty_APLX", 1).get(10));

        contextItem(tvc, 0, 0);
        editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        type(editor, R.id.txtRate, "1");
        editor.findViewById(R.id.btnCancel).performClick();
        // Cancel leaves the stored rate as it was.
        assertEquals("975", logData("Jetty_APLX", 1).get(10));
    }

    @Test
    public void pumpingLogCopiedWithItsRowsThenDeleted() {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 2);
        answerName("Jetty B");
        assertEquals(List.of("Jetty_A", "Jetty_B"), rows(tvc));
        // The copy carries row 2 unchanged, units included.
        assertEquals(logData("Jetty_APLX", 2), logData("Jetty_BPLX", 2));

        // Row 1 is the copy, since the list shows "Jetty_B" after "Jetty_A".
        contextItem(tvc, 1, 1);
        assertEquals("Delete Jetty_B?", shadowOf(dialog()).getTitle().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Jetty_A"), rows(tvc));
    }

    @Test
    public void pumpingLogPdfViewedAndMailed() throws Exception {
        setExportFormat("Pdf");
        PreloadingAndSampleReportsTest.missingLogo();
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        // The file is named "Pumping Log-" plus the table name plus "-.pdf".
        assertEquals(1, pdfPages(ext("Pumping Log-Jetty_APLX-.pdf")));
        Intent mail = viewThenMail(pdf, "application/pdf");
        assertEquals("Pumping Log (Pdf)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pumpingLogJpgViewedAndMailed() {
        setExportFormat("Jpg");
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        assertTrue(ext("saved_images/Pumping Log-Jetty_APLX-.jpg").length() > 0);
        Intent mail = viewThenMail(pdf, "image/jpeg");
        assertEquals("Pumping Log (Jpg)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pumpingLogCsvHasTheDatedRowsAndIsMailed() throws Exception {
        PumpingLogTvc tvc = pumpingLogWithTwoRows();
        contextItem(tvc, 0, 4);
        PumpingLogPdf pdf = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogPdf.class);
        String[] csv = csvThenMail(pdf, "Pumping Log-Jetty_APLX-.csv", "Exported Pumping Log (CSV file)").split("\n");
        // The CSV has three lines: the header, row 1 and row 2.
        assertEquals(3, csv.length);
        assertTrue(csv[0], csv[0].startsWith("\"datetime\",\"rpm1\""));
        // In the CSV, empty fields are written as "x".
        assertEquals("\"3-05-2024 09:00\",\"1250\",\"9.0\",\"x\",\"x\",\"x\",\"x\",\"9.5\",\"x\",\"x\",\"1010\","
                + "\"Full rate\",\"MT Aurora\",\"x\",\"x\",\"Gasoil\",\"Bbls/hr\"", csv[2]);
    }

    @Test
    public void pumpingLogEditorTurnsDecimalCommasIntoPoints() {
        PumpingLogTvc tvc = reportList(4, PumpingLogTvc.class);
        createFirst(tvc, "Jetty C");
        contextItem(tvc, 0, 0);
        PumpingLogEditor editor = start(shadowOf(tvc).getNextStartedActivity(), PumpingLogEditor.class);
        // The decimal comma must come out as a point when the row is saved.
        type(editor, R.id.txtPx1, "8,5");
        type(editor, R.id.tvNote, "slow, then full");
        back(editor);
        assertEquals("8.5", logData("Jetty_CPLX", 1).get(2));
        // A comma in the note becomes a space, as with time-sheet titles.
        assertEquals("slow  then full", logData("Jetty_CPLX", 1).get(11));
    }
}
