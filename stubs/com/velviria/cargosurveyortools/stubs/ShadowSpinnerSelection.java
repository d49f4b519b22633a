// Stand-in for the device's spinner: on Android, setSelection(-1) (no such item) selects nothing and
// calls no listener, while Robolectric's spinner calls onItemSelected at once with position -1.
// Registered in robolectric.properties (shadows=).
package com.velviria.cargosurveyortools.stubs;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {

    @Implementation
    @Override
    protected void setSelection(int position) {
        if (position >= 0) {
            super.setSelection(position);
        }
    }
}
