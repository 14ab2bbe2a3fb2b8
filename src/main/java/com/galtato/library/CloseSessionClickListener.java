package com.galtato.library;

import android.view.View;

/**
 * "CloseTestSession": leaves self-test mode and closes the screen.
 */
class CloseSessionClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    CloseSessionClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is stored as off before the screen finishes.
        SelfTestSettings.setSelfTestModeEnabled(activity, false);
        activity.finish();
    }
}
