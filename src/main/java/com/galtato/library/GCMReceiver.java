package com.galtato.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push and hands the intent on whole, action and extras, to the service that
 * getServiceClassName names.
 */
public abstract class GCMReceiver extends BroadcastReceiver {

    /**
     * @return the fully qualified class name of the GCMIntentService that handles the push.
     */
    public abstract String getServiceClassName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copying the intent keeps its action and extras; only the target component changes.
        Intent service = new Intent(intent);
        // setClassName with a context uses that context's package, so the named service must be in
        // this app.
        service.setClassName(context, getServiceClassName());
        context.startService(service);
    }
}
