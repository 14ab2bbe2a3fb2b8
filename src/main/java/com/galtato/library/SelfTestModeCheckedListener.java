package com.galtato.library;

import android.widget.CompoundButton;

/**
 * The "SelfTestMode" check box.
 */
class SelfTestModeCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final SelftestActivity activity;

    SelfTestModeCheckedListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved on every toggle, so the next onCreate and onResume read the new state.
        SelfTestSettings.setSelfTestModeEnabled(activity, isChecked);
    }
}
