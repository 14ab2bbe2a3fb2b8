/* Stand-in for Google Play services (no registry here serves it): only what the library calls. */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * The callbacks of a Play services client.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
