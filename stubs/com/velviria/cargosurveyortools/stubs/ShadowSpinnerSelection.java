// Stand-in for the device's spinner: Robolectric's spinner calls onItemSelected at once inside setSelection,
// even for position -1 (no such item), while a device keeps the selection and tells the listener on its next
// layout, and for -1 selects nothing. This runs only the device's own setSelection for valid positions.
// Registered in robolectric.properties (shadows=).
package com.velviria.cargosurveyortools.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
    @RealObject private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        if (position >= 0) {
            reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
