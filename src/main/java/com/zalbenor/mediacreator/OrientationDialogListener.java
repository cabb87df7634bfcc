/*
 * Applies the orientation picked in a dialog's radio group to the main activity when a dialog
 * button is pressed.
 */
package com.zalbenor.mediacreator;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.RadioGroup;

class OrientationDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final RadioGroup group;

    OrientationDialogListener(MainActivity activity, RadioGroup group) {
        this.activity = activity;
        this.group = group;
    }

    /**
     * The which argument is never read, so any dialog button that reaches this listener applies
     * the current radio choice.
     */
    public void onClick(DialogInterface dialog, int which) {
        int orientation;
        if (this.group.getCheckedRadioButtonId() == R.id.dialog_protrait) {
            // Any choice other than portrait gives landscape.
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // The chosen value becomes the activity's requested screen orientation right away.
        this.activity.setRequestedOrientation(orientation);
    }


}
