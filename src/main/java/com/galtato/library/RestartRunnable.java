package com.galtato.library;

import android.content.pm.ActivityInfo;
import android.os.Handler;

/**
 * Turns the screen between portrait and landscape, one turn a run, count times.
 */
class RestartRunnable implements Runnable {

    /**
     * 5000 ms pass between one turn and the next.
     */
    private static final long TURN_DELAY_MS = 5 * 1000;

    private final SelftestActivity activity;

    private int count;

    RestartRunnable(SelftestActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        // It stops at zero or when the screen is finishing, so no turn is posted to a closing
        // screen.
        if (count <= 0 || activity.isFinishing()) {
            return;
        }
        // Any orientation other than portrait, including unspecified, turns to portrait. For
        // example, a count of 3 from unspecified gives portrait, then landscape, then portrait.
        boolean portrait = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(portrait
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        count--;
        if (count > 0) {
            // The same runnable posts itself again on the main thread, each time carrying the
            // reduced count.
            new Handler(activity.getMainLooper()).postDelayed(this, TURN_DELAY_MS);
        }
    }
}
