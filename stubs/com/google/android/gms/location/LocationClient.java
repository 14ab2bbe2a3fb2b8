/* Stand-in for Google Play services (no registry here serves it): only what the library calls.
 * It hands on the fixes of Android's own LocationManager. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;
    private android.location.LocationListener forward;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Unlike Play services, where onConnected comes later from an asynchronous connect, this stub
     * calls it at once.
     */
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * High accuracy asks the GPS provider, any other priority the network provider, at the
     * request's interval.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0, forward,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        if (forward != null) {
            getLocationManager().removeUpdates(forward);
            forward = null;
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
