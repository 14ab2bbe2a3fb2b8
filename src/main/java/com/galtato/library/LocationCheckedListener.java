package com.galtato.library;

import android.content.Context;
import android.widget.CompoundButton;

import com.galtato.library.base.GaltatoText;

/**
 * The "Location" check box: stores whether the library may use it.
 */
class LocationCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final SelftestActivity activity;

    LocationCheckedListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is written at once under the location key in the shared permission
        // preferences. This listener only records the choice.
        activity.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putBoolean(GaltatoText.SHLOCATION_FLAG, isChecked).commit();
    }
}
