package com.velviria.cargosurveyortools;

import android.app.Activity;

public class ImportReports extends Activity {
}
