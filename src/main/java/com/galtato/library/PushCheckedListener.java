package com.galtato.library;

import android.content.Context;
import android.widget.CompoundButton;

import com.galtato.library.base.GaltatoText;

/**
 * The "Push" check box: stores whether the library may use it.
 */
class PushCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final SelftestActivity activity;

    PushCheckedListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is written at once under the push key in the shared permission preferences.
        // This listener only records the choice.
        activity.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putBoolean(GaltatoText.SHGCM_FLAG, isChecked).commit();
    }
}
