package com.velviria.cargosurveyortools;

import android.app.Activity;

public class PreCargoMatrix extends Activity {
}
