package com.zalbenor.mediacreator;

import android.content.DialogInterface;
import android.widget.RadioGroup;

class OrientationDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final RadioGroup group;

    OrientationDialogListener(MainActivity paramActivity, RadioGroup group) {
        this.activity = paramActivity;
        this.group = group;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        MainActivity localObject = this.activity;
        if (this.group.getCheckedRadioButtonId() == R.id.dialog_protrait) {
            // 1 and 0 are SCREEN_ORIENTATION_PORTRAIT and SCREEN_ORIENTATION_LANDSCAPE. Any choice
            // other than portrait gives landscape.
            paramInt = 1;
        } else {
            paramInt = 0;
        }
        ((MainActivity) localObject).setRequestedOrientation(paramInt);
    }


}
