package com.galtato.library;

import android.content.Intent;

/**
 * Sends the test push once the app has gone home.
 */
class HomeLaunchRunnable implements Runnable {

    private final SelftestActivity activity;

    private final Intent intent;

    HomeLaunchRunnable(SelftestActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent is built by the caller and sent unchanged, with the activity as the sender.
        activity.sendBroadcast(intent);
    }
}
