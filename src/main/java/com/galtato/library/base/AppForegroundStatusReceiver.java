package com.galtato.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Helper class for app foreground/background status broadcast receiver.
 */
public class AppForegroundStatusReceiver extends BroadcastReceiver {

    /**
     * Listener interface to instance.
     */
    public interface AppForegroundStatusListener {
        /**
         * Listener callback when app goes to foreground or background.
         * @param isForeground Is new app status in foreground.
         */
        void onNewStatus(boolean isForeground);
    }

    /** Listener to activity class. */
    private AppForegroundStatusListener instance;

    /**
     * Constructor for AppForegroundStatusReceiver.
     * @param listener the AppForegroundStatusListener to callback to.
     */
    public AppForegroundStatusReceiver(AppForegroundStatusListener listener) {
        // The listener is kept for the life of the receiver; it must not be null, or onReceive
        // throws as soon as a known status arrives.
        instance = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra(GaltatoText.SHSTATUS_NAME);
        // Calling equals on the constant keeps a missing extra (null) from throwing; any value
        // other than the two known statuses is ignored and the listener is not called.
        if (GaltatoText.SHSTATUS_FOREGROUND.equals(status)) {
            instance.onNewStatus(true);
        } else if (GaltatoText.SHSTATUS_BACKGROUND.equals(status)) {
            instance.onNewStatus(false);
        }
    }
}
