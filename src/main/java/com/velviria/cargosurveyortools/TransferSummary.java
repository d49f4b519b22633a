/*
 * Compares two saved ullage reports, a before and an after, and gives the quantity loaded or
 * discharged between them, either in a dialog or through a separate TxferSummaryPdf activity.
 * onCreate opens the local SQLite database, reads display precisions and unit settings from shared
 * preferences, and loads eighteen client-entry fields through ShipDataInterface; updateTxferData
 * writes them back in the same order before a chooser opens and on finish. The Before and After
 * buttons start a chooser whose result, a table name and a grade, arrives in onActivityResult, and
 * the summary buttons turn on only once both are set. calculateTransferredQuantity recalculates
 * every tank line of both tables through QuantityCalculations, totals them and subtracts, leaving
 * flags in static fields that showTableDialog reads. Toggle handlers keep per-unit include flags
 * in statics and enable or dim the matching input fields.
 */
package com.velviria.cargosurveyortools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is its own click listener: onClick switches on view id, so every button and toggle
 * registered in onCreate needs a case there to do anything.
 */
public class TransferSummary extends Activity implements View.OnClickListener {

    private static boolean CargoTypeIsChemical = false;
    /**
     * Name of the private database opened in onCreate; the report tables and the stored client
     * transfer record are both read from it.
     */
    String dbName = "Ships.db";

    /**
     * Static handle used by every query here; it is assigned in onCreate, so no method that reads
     * the database works before that.
     */
    static SQLiteDatabase database;

    /**
     * Both flags come from string preferences in onCreate; only "1" and "0" change them, and any
     * other value leaves whatever an earlier instance set.
     */
    static boolean UseTable56 = false;
    static boolean UseTables1980 = false;

    /**
     * Decimal-place counts kept as strings exactly as stored in preferences, then turned into
     * format patterns in onCreate.
     */
    String VCFPrecision, GSVPrecision, MTonsPrecision, LTonsPrecision, BblsPrecision;

    /**
     * Format patterns such as "%.3f", set once in onCreate; MTA and MTV share the tonnes pattern,
     * and the barrels pattern also formats gallons.
     */
    public static String gsvFormat4 = "", mtaFormat4 = "", ltonFormat4 = "", bblsFormat4 = "", VEFThisShip = "",
            VEFOtherShip = "";

    /**
     * One input record reused for every tank line: calculateTransferredQuantity overwrites its
     * fields row by row before passing it to QuantityCalculations.
     */
    static Form35Class form35Instance;
    /**
     * Report table names and the after grade returned by the chooser; the before grade is static,
     * but both grades are matched the same way against each line's gRADE.
     */
    String actualB4ReportName, actualAfterReportName, actualAfterGradeName;
    static String actualB4GradeName;
    /**
     * Either "Loaded" or "Discharged", set only by calculateTransferredQuantity and read by
     * showTableDialog for the dialog title.
     */
    static String LoadedOrDischarged;
    /**
     * UseMetric is read in onCreate and again at each calculation, so a unit change in settings
     * applies to the next summary; B4Valid and AfterValid gate the two summary buttons.
     */
    static boolean UseMetric, B4Valid, AfterValid, isForClient, isFromSTS;

    /**
     * Each list has eight slots in the order given in the calculation's Javadoc; the calculation
     * replaces these lists with new ones on every run rather than refilling them.
     */
    public static ArrayList<String> resultData = new ArrayList<String>(
            Arrays.asList("", "", "", "", "", "", "", ""));
    public static ArrayList<String> form35ArrayB4 = new ArrayList<String>(
            Arrays.asList("", "", "", "", "", "", "", ""));
    public static ArrayList<String> form35ArrayAfter = new ArrayList<String>(
            Arrays.asList("", "", "", "", "", "", "", ""));

    Button btnBefore, btnAfter, btnViewSummary, btnClearAll, btnSavePdf;
    TextView lblBefore, lblAfter, lbl3, lbl4, tvQuantities;
    ToggleButton scShipOrClient, scTerminalOrSTS, scCargoName, scMTA, scMTV, scLT, scL60F, scL15C, scBbls, scGallons,
            scVEFThisShip, scVEFOtherShip;
    LinearLayout clientlayout1, clientlayout2;
    EditText txtCargoName, txtLTonsbl, txtLiters60bl, txtLiters15bl, txtBblsbl, txtGallonsbl, txtTerminalName, txtMTAbl,
            txtMTVbl, txtMTAbl2, txtMTVbl2, txtLTonsbl2, txtLiters60bl2, txtLiters15bl2, txtBblsbl2, txtGallonsbl2,
            txtVEFThisShip, txtVEFOtherShip;

    /**
     * Filter string received from the launching intent and passed unchanged to every child
     * activity started here.
     */
    String currentFilter = "";
    /**
     * Eighteen client-entry values in a fixed order: cargo name, seven before-side figures,
     * terminal name, seven after-side figures, then the two VEF values.
     */
    ArrayList<String> itemList = new ArrayList<String>();

    /**
     * Include flags are static, so they outlive this activity instance; L60 starts off and L15 on,
     * and the two liter handlers keep exactly one of them on.
     */
    static boolean useVEFThisShip = true, useVEFOtherShip = true, includeCargoName = true, includeMTA = true,
            includeMTV = true, includeLT = true, includeL60 = false, includeL15 = true, includeBbls = true,
            includeGallons = true;

    /**
     * Order matters: the views must be found before setShipOrClient reads a toggle, and the
     * database must be open and the shared record blanked before ShipDataInterface and
     * updateControls run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras currentFilter stays empty; with extras but no "filter" key, getString
        // returns null and that null is what the child intents carry.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentFilter = extras.getString("filter");
        }

        setContentView(R.layout.transfersumx);

        // Opened before anything that queries it; createTxferReportForClient and updateControls
        // below both use this handle.
        database = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

        btnBefore = (Button) findViewById(R.id.btnBefore);
        btnAfter = (Button) findViewById(R.id.btnAfter);
        btnClearAll = (Button) findViewById(R.id.btnClearAll);
        btnViewSummary = (Button) findViewById(R.id.btnViewSummary);
        btnSavePdf = (Button) findViewById(R.id.btnSavePdf);
        btnBefore.setOnClickListener(this);
        btnAfter.setOnClickListener(this);
        btnClearAll.setOnClickListener(this);
        btnViewSummary.setOnClickListener(this);
        btnSavePdf.setOnClickListener(this);

        lblAfter = (TextView) findViewById(R.id.lblAfter);
        lblBefore = (TextView) findViewById(R.id.lblBefore);
        lbl3 = (TextView) findViewById(R.id.lbl3);
        lbl4 = (TextView) findViewById(R.id.lbl4);
        tvQuantities = (TextView) findViewById(R.id.tvQuantities);

        clientlayout1 = (LinearLayout) findViewById(R.id.clientlayout1);
        clientlayout2 = (LinearLayout) findViewById(R.id.clientlayout2);

        scShipOrClient = (ToggleButton) findViewById(R.id.scShipOrClient);
        scCargoName = (ToggleButton) findViewById(R.id.scCargoName);
        scMTA = (ToggleButton) findViewById(R.id.scMTA);
        scMTV = (ToggleButton) findViewById(R.id.scMTV);
        scLT = (ToggleButton) findViewById(R.id.scLT);
        scL60F = (ToggleButton) findViewById(R.id.scL60F);
        scL15C = (ToggleButton) findViewById(R.id.scL15C);
        scBbls = (ToggleButton) findViewById(R.id.scBbls);
        scGallons = (ToggleButton) findViewById(R.id.scGallons);
        scTerminalOrSTS = (ToggleButton) findViewById(R.id.scTerminalOrSTS);
        scVEFOtherShip = (ToggleButton) findViewById(R.id.scVEFOtherShip);
        scVEFThisShip = (ToggleButton) findViewById(R.id.scVEFThisShip);

        // Toggles pass no state to onClick; each handler reads isChecked from its toggle itself.
        scShipOrClient.setOnClickListener(this);
        scCargoName.setOnClickListener(this);
        scMTA.setOnClickListener(this);
        scMTV.setOnClickListener(this);
        scLT.setOnClickListener(this);
        scL60F.setOnClickListener(this);
        scL15C.setOnClickListener(this);
        scBbls.setOnClickListener(this);
        scGallons.setOnClickListener(this);
        scTerminalOrSTS.setOnClickListener(this);
        scVEFOtherShip.setOnClickListener(this);
        scVEFThisShip.setOnClickListener(this);

        txtCargoName = (EditText) findViewById(R.id.txtCargoName);
        txtMTAbl = (EditText) findViewById(R.id.txtMTAbl);
        txtMTVbl = (EditText) findViewById(R.id.txtMTVbl);
        txtLTonsbl = (EditText) findViewById(R.id.txtLTonsbl);
        txtLiters60bl = (EditText) findViewById(R.id.txtLiters60bl);
        txtLiters15bl = (EditText) findViewById(R.id.txtLiters15bl);
        txtBblsbl = (EditText) findViewById(R.id.txtBblsbl);
        txtGallonsbl = (EditText) findViewById(R.id.txtGallonsbl);
        txtTerminalName = (EditText) findViewById(R.id.txtTerminalName);
        txtMTAbl2 = (EditText) findViewById(R.id.txtMTAbl2);
        txtMTVbl2 = (EditText) findViewById(R.id.txtMTVbl2);
        txtLTonsbl2 = (EditText) findViewById(R.id.txtLTonsbl2);
        txtLiters60bl2 = (EditText) findViewById(R.id.txtLiters60bl2);
        txtLiters15bl2 = (EditText) findViewById(R.id.txtLiters15bl2);
        txtBblsbl2 = (EditText) findViewById(R.id.txtBblsbl2);
        txtGallonsbl2 = (EditText) findViewById(R.id.txtGallonsbl2);
        txtVEFThisShip = (EditText) findViewById(R.id.txtVEFThisShip);
        txtVEFOtherShip = (EditText) findViewById(R.id.txtVEFOtherShip);

        // The statics follow the fresh toggles: Ship, so the client section starts hidden.
        setShipOrClient();
        // Taken straight from the toggle without running setTerminalOrSTS, so the VEF controls
        // keep their layout state until the toggle is first clicked.
        isFromSTS = scTerminalOrSTS.isChecked();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Only the button label depends on the export format here: "Pdf" gives "View Pdf", any
        // other value "View Jpg".
        String outputFormat = prefs.getString("ExportFormat", "Pdf");
        btnSavePdf.setText((outputFormat.equals("Pdf")) ? "View Pdf" : "View Jpg");

        VCFPrecision = prefs.getString("vcfPrecision", "4");
        GSVPrecision = prefs.getString("gsvPrecision", "3");
        MTonsPrecision = prefs.getString("mtonsPrecision", "3");
        LTonsPrecision = prefs.getString("ltonsPrecision", "2");
        BblsPrecision = prefs.getString("bblsPrecision", "0");

        // Patterns are built by concatenation: precision "3" gives "%.3f", printing 12.3456 as
        // "12.346"; precision "0" gives "%.0f", printing 1234.6 as "1235".
        gsvFormat4 = "%." + GSVPrecision + "f";
        mtaFormat4 = "%." + MTonsPrecision + "f";
        ltonFormat4 = "%." + LTonsPrecision + "f";
        bblsFormat4 = "%." + BblsPrecision + "f";

        // Same rule for the three flags that follow: "1" sets true, "0" sets false, anything else
        // keeps the previous static value.
        String setting = prefs.getString("useTable56", "0");
        if (setting.equals("1"))
            UseTable56 = true;
        else if (setting.equals("0"))
            UseTable56 = false;

        setting = prefs.getString("useTables1980", "0");
        if (setting.equals("1"))
            UseTables1980 = true;
        else if (setting.equals("0"))
            UseTables1980 = false;

        setting = prefs.getString("useMetricSystem", "1");
        if (setting.equals("1"))
            UseMetric = true;
        else if (setting.equals("0"))
            UseMetric = false;

        // A fresh record replaces the static one each time the activity is created, and its string
        // fields are blanked before any row is read into it.
        form35Instance = new Form35Class();
        initialiseForm35();

        // Makes sure the stored client transfer record exists before updateControls reads it back.
        ShipDataInterface.createTxferReportForClient(this, database);

        updateControls();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Loads the saved client fields onto the screen and resets the selection state, so the summary
     * buttons stay off until both a before and an after report are chosen again.
     */
    private void updateControls() {

        // Indexes 0 to 17 below must match the order updateTxferData writes; the returned list
        // needs at least eighteen entries or get throws IndexOutOfBoundsException.
        itemList = ShipDataInterface.returnTrxferReportForClient(this, database);

        txtCargoName.setText(itemList.get(0));
        txtMTAbl.setText(itemList.get(1));
        txtMTVbl.setText(itemList.get(2));
        txtLTonsbl.setText(itemList.get(3));
        txtLiters60bl.setText(itemList.get(4));
        txtLiters15bl.setText(itemList.get(5));
        txtBblsbl.setText(itemList.get(6));
        txtGallonsbl.setText(itemList.get(7));
        txtTerminalName.setText(itemList.get(8));
        txtMTAbl2.setText(itemList.get(9));
        txtMTVbl2.setText(itemList.get(10));
        txtLTonsbl2.setText(itemList.get(11));
        txtLiters60bl2.setText(itemList.get(12));
        txtLiters15bl2.setText(itemList.get(13));
        txtBblsbl2.setText(itemList.get(14));
        txtGallonsbl2.setText(itemList.get(15));
        txtVEFThisShip.setText(itemList.get(16));
        txtVEFOtherShip.setText(itemList.get(17));

        btnViewSummary.setEnabled(false);
        btnSavePdf.setEnabled(false);

        B4Valid = false;
        AfterValid = false;

        // Only the two toggles change here; includeL15 and includeL60 keep their static values,
        // and the fields' enabled state is set by the liter handlers or showClientInput.
        scL15C.setChecked(UseMetric);
        scL60F.setChecked(!UseMetric);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                actualB4ReportName = data.getStringExtra("tableName");
                actualB4GradeName = data.getStringExtra("GradeName");

                if (!actualB4ReportName.equals("")) {
                    // Drops the last three characters of the table name for display, so
                    // "Arrival_ur" (ten characters) shows as "Arrival"; a name shorter than three
                    // characters makes substring throw StringIndexOutOfBoundsException.
                    lblBefore.setText((actualB4ReportName).substring(0, actualB4ReportName.length() - 3));
                    B4Valid = true;
                } else {
                    lblBefore.setText("Choose 'Before'");
                    btnViewSummary.setEnabled(false);
                    btnSavePdf.setEnabled(false);
                    B4Valid = false;
                }

                // Both reports must be chosen before either summary path can run, since
                // calculateTransferredQuantity reads both table names.
                if (B4Valid && AfterValid) {
                    btnViewSummary.setEnabled(true);
                    btnSavePdf.setEnabled(true);
                } else {
                    btnViewSummary.setEnabled(false);
                    btnSavePdf.setEnabled(false);
                }

            } else if (requestCode == 2) {
                actualAfterReportName = data.getStringExtra("tableName");
                actualAfterGradeName = data.getStringExtra("GradeName");

                // Same handling as the before branch, applied to the after label, name and flag.
                if (!actualAfterReportName.equals("")) {
                    lblAfter.setText((actualAfterReportName).substring(0, actualAfterReportName.length() - 3));
                    AfterValid = true;
                } else {
                    lblAfter.setText("Choose 'After'");
                    btnViewSummary.setEnabled(false);
                    btnSavePdf.setEnabled(false);
                    AfterValid = false;
                }

                if (B4Valid && AfterValid) {
                    btnViewSummary.setEnabled(true);
                    btnSavePdf.setEnabled(true);
                } else {
                    btnViewSummary.setEnabled(false);
                    btnSavePdf.setEnabled(false);
                }

            }
        }
    }

    /**
     * Blanks the shared record's string fields so nothing from an earlier instance carries into
     * the first calculation.
     */
    public void initialiseForm35() {
        form35Instance.CargoType = "";
        form35Instance.gRADE = "";
        form35Instance.numberOfTanks = "";
        form35Instance.tankNo = "";
        form35Instance.tankUllage = "";
        form35Instance.tkTemp1 = "";
        form35Instance.tkTemp2 = "";
        form35Instance.tkTemp3 = "";
        form35Instance.avTemp = "";
        form35Instance.gOV = "";
        form35Instance.gSV = "";
        form35Instance.mTAir = "";
        form35Instance.mTVac = "";
        form35Instance.lTons = "";
        form35Instance.bBls = "";
        form35Instance.dEnsity = "";
        form35Instance.vCF = "";
        form35Instance.densUnit = "";
        form35Instance.volUnit = "";
        form35Instance.distUnit = "";
        form35Instance.tempUnit = "";
        form35Instance.alphaUnit = "";
        form35Instance.waterDip = "";
        form35Instance.fixedAlpha = "";
    }

    @Override
    public void onClick(View v) {
        Intent itemIntent;

        // Views whose id has no case here do nothing when clicked.
        switch (v.getId()) {
            case R.id.btnViewSummary:
                // calculate summary
                resultData.clear();
                resultData = calculateTransferredQuantity();
                showTableDialog(this, resultData);
                break;

            case R.id.btnSavePdf:
                // calculate summary
                resultData.clear();
                resultData = calculateTransferredQuantity();
                // Must run before the PDF activity starts: it copies the screen fields into
                // Form35Class statics, because only filter and requestCode travel in the intent.
                StoreStaticDataForPdf();

                itemIntent = new Intent(this, TxferSummaryPdf.class);
                itemIntent.putExtra("filter", currentFilter);
                // The request code is sent both as a string extra and as the real request code;
                // onActivityResult takes no action for 3.
                itemIntent.putExtra("requestCode", "3");
                startActivityForResult(itemIntent, 3);
                break;

            case R.id.btnBefore:
                // Saves the client fields first, so anything typed is stored before the chooser
                // covers this activity.
                updateTxferData();
                itemIntent = new Intent(this, TxferChooseUllRepB4OrAfter.class);
                itemIntent.putExtra("filter", currentFilter);
                itemIntent.putExtra("requestCode", "1");
                // Request code 1 makes onActivityResult treat the returned table as the before
                // report; the After button uses 2 for the after report.
                startActivityForResult(itemIntent, 1);

                break;
            case R.id.btnAfter:
                updateTxferData();
                itemIntent = new Intent(this, TxferChooseUllRepB4OrAfter.class);
                itemIntent.putExtra("filter", currentFilter);
                itemIntent.putExtra("requestCode", "2");
                startActivityForResult(itemIntent, 2);

                break;

            case R.id.btnClearAll:
                // Clears the screen only; the stored copy changes the next time updateTxferData
                // runs, on Before, After or finish.
                clearAllFields();
                break;

            case R.id.scShipOrClient:
                setShipOrClient();
                break;

            case R.id.scTerminalOrSTS:
                setTerminalOrSTS();
                break;

            case R.id.scCargoName:
                includeCargoName();
                break;

            case R.id.scMTA:
                includeMTA();
                break;

            case R.id.scMTV:
                includeMTV();
                break;

            case R.id.scLT:
                includeLT();
                break;

            case R.id.scL60F:
                includeL60F();
                break;

            case R.id.scL15C:
                includeL15C();
                break;

            case R.id.scBbls:
                includeBbls();
                break;

            case R.id.scGallons:
                includeGallons();
                break;

            case R.id.scVEFOtherShip:
                includeVEFOtherShip();
                break;

            case R.id.scVEFThisShip:
                includeVEFThisShip();
                break;
        }

    }

    /**
     * Copies all eighteen client fields into static Form35Class fields as plain text, including
     * fields that are disabled; the include flags are not applied here.
     */
    private void StoreStaticDataForPdf() {

        Form35Class.CargoNametxt = txtCargoName.getText().toString();
        Form35Class.TerminalNametxt = txtTerminalName.getText().toString();
        Form35Class.MTAbltxt = txtMTAbl.getText().toString();
        Form35Class.MTVbltxt = txtMTVbl.getText().toString();
        Form35Class.Liters15bltxt = txtLiters15bl.getText().toString();
        Form35Class.Liters60bltxt = txtLiters60bl.getText().toString();
        Form35Class.LTonsbltxt = txtLTonsbl.getText().toString();
        Form35Class.Bblsbltxt = txtBblsbl.getText().toString();
        Form35Class.Gallonsbltxt = txtGallonsbl.getText().toString();
        Form35Class.MTAbl2txt = txtMTAbl2.getText().toString();
        Form35Class.MTVbl2txt = txtMTVbl2.getText().toString();
        Form35Class.Liters15bl2txt = txtLiters15bl2.getText().toString();
        Form35Class.Liters60bl2txt = txtLiters60bl2.getText().toString();
        Form35Class.LTonsbl2txt = txtLTonsbl2.getText().toString();
        Form35Class.Bblsbl2txt = txtBblsbl2.getText().toString();
        Form35Class.Gallonsbl2txt = txtGallonsbl2.getText().toString();
        Form35Class.VEFThisShip = txtVEFThisShip.getText().toString();
        Form35Class.VEFOtherShip = txtVEFOtherShip.getText().toString();
    }

    @Override
    public void finish() {
        updateTxferData();

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settingsmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent settingsActivity;
        switch (item.getItemId()) {
            case R.id.settings:
                settingsActivity = new Intent(this, SettingsClass.class);
                startActivity(settingsActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Collects the eighteen fields in the order updateControls reads them back and stores them
     * through ShipDataInterface; itemList is cleared and refilled in place.
     */
    private void updateTxferData() {
        itemList.clear();
        itemList.add(txtCargoName.getText().toString());
        itemList.add(txtMTAbl.getText().toString());
        itemList.add(txtMTVbl.getText().toString());
        itemList.add(txtLTonsbl.getText().toString());
        itemList.add(txtLiters60bl.getText().toString());
        itemList.add(txtLiters15bl.getText().toString());
        itemList.add(txtBblsbl.getText().toString());
        itemList.add(txtGallonsbl.getText().toString());
        itemList.add(txtTerminalName.getText().toString());
        itemList.add(txtMTAbl2.getText().toString());
        itemList.add(txtMTVbl2.getText().toString());
        itemList.add(txtLTonsbl2.getText().toString());
        itemList.add(txtLiters60bl2.getText().toString());
        itemList.add(txtLiters15bl2.getText().toString());
        itemList.add(txtBblsbl2.getText().toString());
        itemList.add(txtGallonsbl2.getText().toString());
        itemList.add(txtVEFThisShip.getText().toString());
        itemList.add(txtVEFOtherShip.getText().toString());

        ShipDataInterface.updateTxferReportForClient(this, database, itemList);
    }

    /**
     * Static, so it needs only a Context, but it reads statics set by calculateTransferredQuantity
     * (LoadedOrDischarged, CargoTypeIsChemical) and UseMetric, so it is meant to run after a
     * calculation.
     */
    public static void showTableDialog(final Context context, ArrayList<String> txferItemList) {
        final Dialog dialog = new Dialog(context);

        // equals is called on LoadedOrDischarged, so it must already be set; any value other than
        // "Discharged" gives the loaded title.
        if (LoadedOrDischarged.equals("Discharged"))
            dialog.setTitle("Total discharged:");
        else
            dialog.setTitle("Total loaded:");

        LinearLayout linLayout = new LinearLayout(context);
        // specifying vertical orientation
        linLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tv;

        // Rows appear with gross GOV first (slot 7), then slots 0 to 6 in order; each value is
        // shown as the calculation formatted it.
        tv = new TextView(context);
        tv.setText((UseMetric ? "GOV (Gross M3): " : "GOV (Gross Bbls): ") + txferItemList.get(7));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        linLayout.addView(tv);

        tv = new TextView(context);
        tv.setText((UseMetric ? "GOV (Nett M3): " : "GOV (Nett Bbls): ") + txferItemList.get(0));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        linLayout.addView(tv);

        tv = new TextView(context);
        // Chemical cargo always shows the 15C label; otherwise metric shows 15C and imperial 60F.
        tv.setText((CargoTypeIsChemical ? "GSV (M3-15C): " : UseMetric ? "GSV (M3-15C): "
                : "GSV (M3-60F): ") + txferItemList.get(1));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        tv = new TextView(context);
        tv.setText("MTA: " + txferItemList.get(2));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        tv = new TextView(context);
        tv.setText("MTV: " + txferItemList.get(3));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        tv = new TextView(context);
        tv.setText((CargoTypeIsChemical ? "LT     : " : "LT     : ") + txferItemList.get(4));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        tv = new TextView(context);
        // For chemical cargo the barrels and gallons rows are labelled as observed figures.
        tv.setText((CargoTypeIsChemical ? "BBLS obs: " : "BBLS: ") + txferItemList.get(5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        tv = new TextView(context);
        tv.setText((CargoTypeIsChemical ? "Gallons obs: " : "Gallons: ") + txferItemList.get(6));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        linLayout.addView(tv);

        // Adding our layout to the dialog.
        dialog.setContentView(linLayout);
        // show the dialog
        dialog.show();
    }

    /**
     * Only text is cleared; toggle states, include flags and enabled states are left as they are.
     */
    private void clearAllFields() {

        txtBblsbl.setText("");
        txtBblsbl2.setText("");
        txtCargoName.setText("");
        txtGallonsbl.setText("");
        txtGallonsbl2.setText("");
        txtLiters15bl.setText("");
        txtLiters15bl2.setText("");
        txtLiters60bl.setText("");
        txtLiters60bl2.setText("");
        txtLTonsbl.setText("");
        txtLTonsbl2.setText("");
        txtMTAbl.setText("");
        txtMTAbl2.setText("");
        txtMTVbl.setText("");
        txtMTVbl2.setText("");
        txtTerminalName.setText("");
        txtVEFThisShip.setText("");
        txtVEFOtherShip.setText("");

    }

    /**
     * A checked toggle means ship; unchecked means client, which shows the client input section.
     */
    private void setShipOrClient() {
        isForClient = !scShipOrClient.isChecked();

        if (isForClient)
            showClientInput();
        else
            hideClientInput();
    }

    private void setTerminalOrSTS() {
        // Terminal mode unchecks and disables both VEF toggles and fields; STS mode re-enables
        // them but leaves them unchecked until the user sets them. useVEFThisShip and
        // useVEFOtherShip are assigned only in their own handlers, so they are not changed here.
        isFromSTS = scTerminalOrSTS.isChecked();

        if (!isFromSTS) {
            scVEFOtherShip.setChecked(false);
            scVEFThisShip.setChecked(false);
            scVEFOtherShip.setEnabled(false);
            scVEFThisShip.setEnabled(false);
            txtVEFOtherShip.setEnabled(false);
            txtVEFThisShip.setEnabled(false);
        } else {
            scVEFOtherShip.setEnabled(true);
            scVEFThisShip.setEnabled(true);
            txtVEFOtherShip.setEnabled(true);
            txtVEFThisShip.setEnabled(true);
        }
    }

    private void includeCargoName() {
        // Each include handler reads its toggle into the static flag, then enables or disables the
        // matching field and switches between an enabled and a dimmed hint colour; a disabled
        // field keeps its text.
        includeCargoName = scCargoName.isChecked();

        if (includeCargoName) {
            txtCargoName.setEnabled(true);
            txtCargoName.setHintTextColor(0xFFFFFFFF);
        } else {
            txtCargoName.setEnabled(false);
            txtCargoName.setHintTextColor(0xFF888888);
        }
    }

    private void includeMTA() {
        // The paired handlers change the before field and its after twin (the name ending in 2)
        // together.
        includeMTA = scMTA.isChecked();

        if (includeMTA) {
            txtMTAbl.setEnabled(true);
            txtMTAbl2.setEnabled(true);
            txtMTAbl.setHintTextColor(0xFFFFFFFF);
            txtMTAbl2.setHintTextColor(0xFFFFFFFF);
        } else {
            txtMTAbl.setEnabled(false);
            txtMTAbl2.setEnabled(false);
            txtMTAbl.setHintTextColor(0xFF888888);
            txtMTAbl2.setHintTextColor(0xFF888888);
        }
    }

    private void includeMTV() {
        includeMTV = scMTV.isChecked();

        if (includeMTV) {
            txtMTVbl.setEnabled(true);
            txtMTVbl2.setEnabled(true);
            txtMTVbl.setHintTextColor(0xFFFFFFFF);
            txtMTVbl2.setHintTextColor(0xFFFFFFFF);
        } else {
            txtMTVbl.setEnabled(false);
            txtMTVbl2.setEnabled(false);
            txtMTVbl.setHintTextColor(0xFF888888);
            txtMTVbl2.setHintTextColor(0xFF888888);
        }
    }

    private void includeLT() {
        includeLT = scLT.isChecked();

        if (includeLT) {
            txtLTonsbl.setEnabled(true);
            txtLTonsbl2.setEnabled(true);
            txtLTonsbl.setHintTextColor(0xFFFFFFFF);
            txtLTonsbl2.setHintTextColor(0xFFFFFFFF);
        } else {
            txtLTonsbl.setEnabled(false);
            txtLTonsbl2.setEnabled(false);
            txtLTonsbl.setHintTextColor(0xFF888888);
            txtLTonsbl2.setHintTextColor(0xFF888888);
        }
    }

    private void includeBbls() {
        includeBbls = scBbls.isChecked();

        if (includeBbls) {
            txtBblsbl.setEnabled(true);
            txtBblsbl2.setEnabled(true);
            txtBblsbl.setHintTextColor(0xFFFFFFFF);
            txtBblsbl2.setHintTextColor(0xFFFFFFFF);
        } else {
            txtBblsbl.setEnabled(false);
            txtBblsbl2.setEnabled(false);
            txtBblsbl.setHintTextColor(0xFF888888);
            txtBblsbl2.setHintTextColor(0xFF888888);
        }
    }

    private void includeL60F() {
        // L60F and L15C are exclusive: checking L60F switches L15C off, unchecking it switches
        // L15C back on. Example from the defaults (L60 off, L15 on): checking L60F leaves L60 on,
        // L15 off and scL15C unchecked.
        includeL60 = scL60F.isChecked();

        if (includeL60) {
            txtLiters60bl.setEnabled(true);
            txtLiters60bl2.setEnabled(true);
            txtLiters60bl.setHintTextColor(0xFFFFFFFF);
            txtLiters60bl2.setHintTextColor(0xFFFFFFFF);

            if (includeL15) { // turn off L15C
                includeL15 = false;
                txtLiters15bl.setEnabled(false);
                txtLiters15bl2.setEnabled(false);
                txtLiters15bl.setHintTextColor(0xFF888888);
                txtLiters15bl2.setHintTextColor(0xFF888888);
                scL15C.setChecked(false);
            }
        } else {
            txtLiters60bl.setEnabled(false);
            txtLiters60bl2.setEnabled(false);
            txtLiters60bl.setHintTextColor(0xFF888888);
            txtLiters60bl2.setHintTextColor(0xFF888888);

            if (!includeL15) { // turn on L15C
                includeL15 = true;
                txtLiters15bl.setEnabled(true);
                txtLiters15bl2.setEnabled(true);
                txtLiters15bl.setHintTextColor(0xFFFFFFFF);
                txtLiters15bl2.setHintTextColor(0xFFFFFFFF);
                scL15C.setChecked(true);
            }
        }
    }

    /**
     * Mirror of includeL60F with the roles swapped, so after either handler exactly one liter
     * basis is on.
     */
    private void includeL15C() {
        includeL15 = scL15C.isChecked();

        if (includeL15) {
            txtLiters15bl.setEnabled(true);
            txtLiters15bl2.setEnabled(true);
            txtLiters15bl.setHintTextColor(0xFFFFFFFF);
            txtLiters15bl2.setHintTextColor(0xFFFFFFFF);

            if (includeL60) { // turn off L60F
                includeL60 = false;
                txtLiters60bl.setEnabled(false);
                txtLiters60bl2.setEnabled(false);
                txtLiters60bl.setHintTextColor(0xFF888888);
                txtLiters60bl2.setHintTextColor(0xFF888888);
                scL60F.setChecked(false);
            }
        } else {
            txtLiters15bl.setEnabled(false);
            txtLiters15bl2.setEnabled(false);
            txtLiters15bl.setHintTextColor(0xFF888888);
            txtLiters15bl2.setHintTextColor(0xFF888888);

            if (!includeL60) { // turn on L60F
                includeL60 = true;
                txtLiters60bl.setEnabled(true);
                txtLiters60bl2.setEnabled(true);
                txtLiters60bl.setHintTextColor(0xFFFFFFFF);
                txtLiters60bl2.setHintTextColor(0xFFFFFFFF);
                scL60F.setChecked(true);
            }
        }
    }

    private void includeGallons() {
        includeGallons = scGallons.isChecked();

        if (includeGallons) {
            txtGallonsbl.setEnabled(true);
            txtGallonsbl2.setEnabled(true);
            txtGallonsbl.setHintTextColor(0xFFFFFFFF);
            txtGallonsbl2.setHintTextColor(0xFFFFFFFF);
        } else {
            txtGallonsbl.setEnabled(false);
            txtGallonsbl2.setEnabled(false);
            txtGallonsbl.setHintTextColor(0xFF888888);
            txtGallonsbl2.setHintTextColor(0xFF888888);
        }
    }

    /**
     * Only the single this-ship VEF field is affected; unlike the quantity fields it has no
     * after-side twin.
     */
    private void includeVEFThisShip() {
        useVEFThisShip = scVEFThisShip.isChecked();

        if (useVEFThisShip) {
            txtVEFThisShip.setEnabled(true);
            txtVEFThisShip.setHintTextColor(0xFFFFFFFF);
        } else {
            txtVEFThisShip.setEnabled(false);
            txtVEFThisShip.setHintTextColor(0xFF888888);
        }
    }

    private void includeVEFOtherShip() {
        useVEFOtherShip = scVEFOtherShip.isChecked();

        if (useVEFOtherShip) {
            txtVEFOtherShip.setEnabled(true);
            txtVEFOtherShip.setHintTextColor(0xFFFFFFFF);
        } else {
            txtVEFOtherShip.setEnabled(false);
            txtVEFOtherShip.setHintTextColor(0xFF888888);
        }
    }

    private void hideClientInput() {
        // Hides both client layouts together with the terminal/STS toggle, its labels and the
        // quantities heading; they reappear only through showClientInput.
        clientlayout1.setVisibility(LinearLayout.GONE);
        clientlayout2.setVisibility(LinearLayout.GONE);

        scTerminalOrSTS.setVisibility(View.GONE);
        lbl3.setVisibility(View.GONE);
        lbl4.setVisibility(View.GONE);
        tvQuantities.setVisibility(View.GONE);
    }

    private void showClientInput() {
        clientlayout1.setVisibility(LinearLayout.VISIBLE);
        clientlayout2.setVisibility(LinearLayout.VISIBLE);

        // Re-applies the liter field states from includeL60 alone, relying on the handlers keeping
        // the two flags opposite.
        if (includeL60) {
            txtLiters60bl.setEnabled(true);
            txtLiters60bl2.setEnabled(true);
            txtLiters60bl.setHintTextColor(0xFFFFFFFF);
            txtLiters60bl2.setHintTextColor(0xFFFFFFFF);
            txtLiters15bl.setEnabled(false);
            txtLiters15bl2.setEnabled(false);
            txtLiters15bl.setHintTextColor(0xFF888888);
            txtLiters15bl2.setHintTextColor(0xFF888888);
        } else {
            txtLiters60bl.setEnabled(false);
            txtLiters60bl2.setEnabled(false);
            txtLiters60bl.setHintTextColor(0xFF888888);
            txtLiters60bl2.setHintTextColor(0xFF888888);
            txtLiters15bl.setEnabled(true);
            txtLiters15bl2.setEnabled(true);
            txtLiters15bl.setHintTextColor(0xFFFFFFFF);
            txtLiters15bl2.setHintTextColor(0xFFFFFFFF);
        }


        scTerminalOrSTS.setVisibility(View.VISIBLE);
        lbl3.setVisibility(View.VISIBLE);
        lbl4.setVisibility(View.VISIBLE);
        tvQuantities.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the row with _id '1' of report table tN and returns its numberOfTanks column; if
     * several rows match the last one copied wins, and if none match null is returned, which
     * Integer.parseInt in the caller rejects with NumberFormatException.
     */
    private String getNumberOfTanks(String tN) {

        String selectQuery;
        String[] columnNames = {"numberOfTanks"};
        ContentValues values = new ContentValues();

        selectQuery = "SELECT * FROM " + tN + " where _id= " + "'1'";

        Cursor iCursor = database.rawQuery(selectQuery, null);
        if (iCursor.moveToFirst()) {
            do {
                DatabaseUtils.cursorRowToContentValues(iCursor, values);

            } while (iCursor.moveToNext());
        }
        iCursor.close();

        return (String) values.get(columnNames[0]);
    }

    /**
     * Builds the eight-slot summary: 0 GOV, 1 GSV, 2 MTA, 3 MTV, 4 LT, 5 Bbls, 6 Gallons, 7 GOV
     * plus water (gross). It also sets LoadedOrDischarged and CargoTypeIsChemical, which
     * showTableDialog reads.
     */
    private ArrayList<String> calculateTransferredQuantity() {
        Form35Class form35Instance2 = new Form35Class();
        String tn;
        String selectQuery;
        Cursor iCursor;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Re-reads the unit preference so a change made in settings since onCreate applies to this
        // run; values other than "1" and "0" keep the current flag.
        String setting = prefs.getString("useMetricSystem", "1");
        if (setting.equals("1"))
            UseMetric = true;
        else if (setting.equals("0"))
            UseMetric = false;

        ArrayList<String> lv_form35Array = new ArrayList<String>(Arrays
                .asList("", "", "", "", "", "", "", ""));

        // Replaces the static before and after lists with fresh eight-slot lists on each run.
        form35ArrayB4.clear();
        form35ArrayB4 = new ArrayList<String>(Arrays.asList("", "", "", "",
                "", "", "", ""));
        form35ArrayAfter.clear();
        form35ArrayAfter = new ArrayList<String>(Arrays.asList("", "", "", "",
                "", "", "", ""));

        double total_gov, total_gsv, total_mt_air, total_mt_vac, total_l_tons, total_bbls, total_gallons, total_waterDip;
        total_gsv = 0.0;
        total_mt_air = 0.0;
        total_mt_vac = 0.0;
        total_l_tons = 0.0;
        total_bbls = 0.0;
        total_gallons = 0.0;
        total_gov = 0.0;
        total_waterDip = 0.0;

        // The tank count comes from the before report and is reused for the after pass below, so
        // both tables are read for ids 1 to k.
        tn = actualB4ReportName;

        String iNumberOfTanks = getNumberOfTanks(tn);

        // With k of 0 both loops are skipped and every total formats as zero.
        int k = Integer.parseInt(iNumberOfTanks);

        for (int id = 1; id <= k; id++) {
            ContentValues values = new ContentValues();
            selectQuery = "SELECT * FROM " + tn + " where _id= " + id;

            iCursor = database.rawQuery(selectQuery, null);
            if (iCursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(iCursor, values);

                } while (iCursor.moveToNext());
            }
            iCursor.close();

            form35Instance.CargoType = (String) values.get("cargoType");
            if (form35Instance.CargoType.equals("Chemicals") && id == 1)
                CargoTypeIsChemical = true;
            else if (id == 1)
                CargoTypeIsChemical = false;

            form35Instance.gRADE = (String) values.get("gRADE");
            form35Instance.numberOfTanks = (String) values.get("numberOfTanks");
            form35Instance.tankNo = (String) values.get("tankNo");
            form35Instance.tankUllage = (String) values.get("tankUllage");
            form35Instance.tkTemp1 = (String) values.get("tkTemp1");
            form35Instance.tkTemp2 = (String) values.get("tkTemp2");
            form35Instance.tkTemp3 = (String) values.get("tkTemp3");
            // avTemp is recomputed from the three stored temperatures rather than read from the
            // table.
            form35Instance.avTemp = QuantityCalculations.calculateAvTemp(form35Instance.tkTemp1,
                    form35Instance.tkTemp2, form35Instance.tkTemp3);

            form35Instance.gOV = (String) values.get("gOV");
            form35Instance.gSV = (String) values.get("gSV");

            form35Instance.dEnsity = (String) values.get("dEnsity");
            form35Instance.vCF = (String) values.get("vCF");
            form35Instance.densUnit = (String) values.get("densUnit");
            form35Instance.volUnit = (String) values.get("volUnit");
            form35Instance.distUnit = (String) values.get("distUnit");
            form35Instance.tempUnit = (String) values.get("tempUnit");
            form35Instance.alphaUnit = (String) values.get("alphaUnit");
            form35Instance.waterDip = (String) values.get("waterDip");
            form35Instance.fixedAlpha = (String) values.get("aLpha");

            // RECALCULATE LINE ENTRY
            if (!CargoTypeIsChemical) {

                if (UseMetric) {
                    form35Instance2 = QuantityCalculations.calculateAllValuesMetric(getBaseContext(),
                            form35Instance, true);
                } else if (!UseMetric) {
                    form35Instance2 = QuantityCalculations.calculateAllValuesImperial(getBaseContext(),
                            form35Instance, true);
                }
            } else {
                form35Instance2 = QuantityCalculations.calculateChemicalsMetric(getBaseContext(), form35Instance);
            }

            // An empty water dip becomes "0" so Double.valueOf below does not fail on it; a
            // non-numeric value in any summed field would still throw NumberFormatException.
            if (form35Instance2.waterDip.equals(""))
                form35Instance2.waterDip = "0";

            // TotalsAllGrades sums every line; any other grade sums only lines whose recalculated
            // gRADE matches exactly. Example: grade "Gasoil" with a Gasoil line of GOV 100 and a
            // Jet line of GOV 50 gives total GOV 100.
            if (actualB4GradeName.equals("TotalsAllGrades")) {
                total_gov += Double.valueOf(form35Instance2.gOV);
                total_waterDip += Double.valueOf(form35Instance2.waterDip);
                total_gsv += Double.valueOf(form35Instance2.gSV);
                total_mt_air += Double.valueOf(form35Instance2.mTAir);
                total_mt_vac += Double.valueOf(form35Instance2.mTVac);
                total_l_tons += Double.valueOf(form35Instance2.lTons);
                total_bbls += Double.valueOf(form35Instance2.bBls);
                total_gallons += Double.valueOf(form35Instance2.gallons);
            } else {
                if (form35Instance2.gRADE.equals(actualB4GradeName)) {

                    total_gov += Double.valueOf(form35Instance2.gOV);
                    total_waterDip += Double.valueOf(form35Instance2.waterDip);
                    total_gsv += Double.valueOf(form35Instance2.gSV);
                    total_mt_air += Double.valueOf(form35Instance2.mTAir);
                    total_mt_vac += Double.valueOf(form35Instance2.mTVac);
                    total_l_tons += Double.valueOf(form35Instance2.lTons);
                    total_bbls += Double.valueOf(form35Instance2.bBls);
                    total_gallons += Double.valueOf(form35Instance2.gallons);
                }
            }
        }

        // Slot 0 holds total GOV, which the calculation returns net of water, and slot 7 the gross
        // GOV, that is GOV plus total water dip (as in TotalsActivityClass). Metric volumes use the
        // GSV precision, imperial ones the barrels precision. Example with "%.3f": GOV 1000.5 and
        // water 2.25 give "1000.500" and "1002.750".
        if (UseMetric) {
            form35ArrayB4.set(0, String.format(gsvFormat4, total_gov));
            form35ArrayB4.set(7, String.format(gsvFormat4, (total_gov + total_waterDip)));
        } else {
            form35ArrayB4.set(0, String.format(bblsFormat4, total_gov));
            form35ArrayB4.set(7, String.format(bblsFormat4, (total_gov + total_waterDip)));
        }

        // GSV always uses the GSV precision regardless of units; MTA and MTV share the tonnes
        // pattern, and gallons use the barrels pattern.
        form35ArrayB4.set(1, String.format(gsvFormat4, total_gsv));
        form35ArrayB4.set(2, String.format(mtaFormat4, total_mt_air));
        form35ArrayB4.set(3, String.format(mtaFormat4, total_mt_vac));
        form35ArrayB4.set(4, String.format(ltonFormat4, total_l_tons));
        form35ArrayB4.set(5, String.format(bblsFormat4, total_bbls));
        form35ArrayB4.set(6, String.format(bblsFormat4, total_gallons));

        // Totals go back to zero so the after pass does not add onto the before figures.
        total_gov = 0.0;
        total_gsv = 0.0;
        total_mt_air = 0.0;
        total_mt_vac = 0.0;
        total_l_tons = 0.0;
        total_bbls = 0.0;
        total_gallons = 0.0;
        total_waterDip = 0.0;

        tn = actualAfterReportName;

        for (int id = 1; id <= k; id++) {

            ContentValues values = new ContentValues();
            selectQuery = "SELECT * FROM " + tn + " where _id= " + id;

            iCursor = database.rawQuery(selectQuery, null);
            if (iCursor.moveToFirst()) {
                do {
                    DatabaseUtils.cursorRowToContentValues(iCursor, values);

                } while (iCursor.moveToNext());
            }
            iCursor.close();

            form35Instance.CargoType = (String) values.get("cargoType");
            if (form35Instance.CargoType.equals("Chemicals") && id == 1)
                CargoTypeIsChemical = true;
            else if (id == 1)
                CargoTypeIsChemical = false;

            form35Instance.gRADE = (String) values.get("gRADE");
            form35Instance.numberOfTanks = (String) values.get("numberOfTanks");
            form35Instance.tankNo = (String) values.get("tankNo");
            form35Instance.tankUllage = (String) values.get("tankUllage");
            form35Instance.tkTemp1 = (String) values.get("tkTemp1");
            form35Instance.tkTemp2 = (String) values.get("tkTemp2");
            form35Instance.tkTemp3 = (String) values.get("tkTemp3");
            form35Instance.avTemp = QuantityCalculations.calculateAvTemp(form35Instance.tkTemp1,
                    form35Instance.tkTemp2, form35Instance.tkTemp3);

            form35Instance.gOV = (String) values.get("gOV");
            form35Instance.gSV = (String) values.get("gSV");

            form35Instance.dEnsity = (String) values.get("dEnsity");
            form35Instance.vCF = (String) values.get("vCF");
            form35Instance.densUnit = (String) values.get("densUnit");
            form35Instance.volUnit = (String) values.get("volUnit");
            form35Instance.distUnit = (String) values.get("distUnit");
            form35Instance.tempUnit = (String) values.get("tempUnit");
            form35Instance.alphaUnit = (String) values.get("alphaUnit");
            form35Instance.waterDip = (String) values.get("waterDip");
            form35Instance.fixedAlpha = (String) values.get("aLpha");

            // RECALCULATE LINE ENTRY
            if (!CargoTypeIsChemical) {

                if (UseMetric) {
                    form35Instance2 = QuantityCalculations.calculateAllValuesMetric(getBaseContext(),
                            form35Instance, true);
                } else if (!UseMetric) {
                    form35Instance2 = QuantityCalculations.calculateAllValuesImperial(getBaseContext(),
                            form35Instance, true);
                }
            } else {
                form35Instance2 = QuantityCalculations.calculateChemicalsMetric(getBaseContext(), form35Instance);
            }

            if (form35Instance2.waterDip.equals(""))
                form35Instance2.waterDip = "0";

            if (actualAfterGradeName.equals("TotalsAllGrades")) {
                total_gov += Double.valueOf(form35Instance2.gOV);
                total_waterDip += Double.valueOf(form35Instance2.waterDip);
                total_gsv += Double.valueOf(form35Instance2.gSV);
                total_mt_air += Double.valueOf(form35Instance2.mTAir);
                total_mt_vac += Double.valueOf(form35Instance2.mTVac);
                total_l_tons += Double.valueOf(form35Instance2.lTons);
                total_bbls += Double.valueOf(form35Instance2.bBls);
                total_gallons += Double.valueOf(form35Instance2.gallons);
            } else {
                if (form35Instance2.gRADE.equals(actualAfterGradeName)) {

                    total_gov += Double.valueOf(form35Instance2.gOV);
                    total_waterDip += Double.valueOf(form35Instance2.waterDip);
                    total_gsv += Double.valueOf(form35Instance2.gSV);
                    total_mt_air += Double.valueOf(form35Instance2.mTAir);
                    total_mt_vac += Double.valueOf(form35Instance2.mTVac);
                    total_l_tons += Double.valueOf(form35Instance2.lTons);
                    total_bbls += Double.valueOf(form35Instance2.bBls);
                    total_gallons += Double.valueOf(form35Instance2.gallons);
                }
            }

        } // next line entry record

        if (UseMetric) {
            form35ArrayAfter.set(0, String.format(gsvFormat4, total_gov));
            form35ArrayAfter.set(7, String.format(gsvFormat4, (total_gov + total_waterDip)));
        } else {
            form35ArrayAfter.set(0, String.format(bblsFormat4, total_gov));
            form35ArrayAfter.set(7, String.format(bblsFormat4, (total_gov + total_waterDip)));
        }
        form35ArrayAfter.set(1, String.format(gsvFormat4, total_gsv));
        form35ArrayAfter.set(2, String.format(mtaFormat4, total_mt_air));
        form35ArrayAfter.set(3, String.format(mtaFormat4, total_mt_vac));
        form35ArrayAfter.set(4, String.format(ltonFormat4, total_l_tons));
        form35ArrayAfter.set(5, String.format(bblsFormat4, total_bbls));
        form35ArrayAfter.set(6, String.format(bblsFormat4, total_gallons));

        // Direction is judged on MTA alone, comparing the formatted totals after stripping commas:
        // more mass before than after means discharged, and equal totals count as loaded.
        if (Double.valueOf(form35ArrayB4.get(2).replace(",", "")) > Double.valueOf(form35ArrayAfter
                .get(2).replace(",", ""))) {
            LoadedOrDischarged = "Discharged";
        } else {
            LoadedOrDischarged = "Loaded";
        }

        double[] differences = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        // Subtracts in the direction found above, so the MTA difference is never negative and the
        // other slots follow the same sign rule. Totals are rounded first: GSV 100.0004 before and
        // 150.0006 after become "100.000" and "150.001", a difference of 50.001; MTA 500.000
        // before and 1200.000 after gives Loaded and 700.000.
        if (LoadedOrDischarged.equals("Loaded"))
            for (int i = 0; i < 8; i++) {
                differences[i] = Double.valueOf(form35ArrayAfter.get(i).replace(",", ""))
                        - Double.valueOf(form35ArrayB4.get(i).replace(",", ""));
            }
        else
            for (int i = 0; i < 8; i++) {
                double d = Double.valueOf(form35ArrayAfter.get(i).replace(",", ""));
                differences[i] = Double.valueOf(form35ArrayB4.get(i).replace(",", "")) - d;
            }

        // The differences are formatted with the same patterns as the totals, giving the
        // eight-slot list that onClick stores in resultData.
        if (UseMetric) {
            lv_form35Array.set(0, String.format(gsvFormat4, differences[0]));
            lv_form35Array.set(7, String.format(gsvFormat4, differences[7]));
        } else {
            lv_form35Array.set(0, String.format(bblsFormat4, differences[0]));
            lv_form35Array.set(7, String.format(bblsFormat4, differences[7]));
        }
        lv_form35Array.set(1, String.format(gsvFormat4, differences[1]));
        lv_form35Array.set(2, String.format(mtaFormat4, differences[2]));
        lv_form35Array.set(3, String.format(mtaFormat4, differences[3]));
        lv_form35Array.set(4, String.format(ltonFormat4, differences[4]));
        lv_form35Array.set(5, String.format(bblsFormat4, differences[5]));
        lv_form35Array.set(6, String.format(bblsFormat4, differences[6]));

        // A new list is returned on each call, while form35ArrayB4 and form35ArrayAfter keep the
        // last before and after totals.
        return lv_form35Array;
    }

}
