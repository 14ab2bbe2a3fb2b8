package com.galtato.library;

import android.view.View;

/**
 * "Crash test": crashes the app, for CrashReporter to report.
 */
class CrashTestClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    CrashTestClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is thrown on the UI thread and not caught, so it reaches the default
        // uncaught-exception handler, which is CrashReporter once its init has run.
        throw new RuntimeException("Galtato self test crash");
    }
}
