package com.galtato.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push and hands its extras on to the service that getServiceClassName names.
 */
public abstract class GCMReceiver extends BroadcastReceiver {

    /**
     * @return the fully qualified class name of the GCMIntentService that handles the push.
     */
    public abstract String getServiceClassName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent();
        service.setClassName(context, getServiceClassName());
        service.putExtras(intent);
        context.startService(service);
    }
}
