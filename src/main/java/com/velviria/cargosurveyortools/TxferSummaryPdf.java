package com.velviria.cargosurveyortools;

import android.app.Activity;

public class TxferSummaryPdf extends Activity {
}
