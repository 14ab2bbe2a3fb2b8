/* Stand-in for Google Play services (no registry here serves it): only what the library calls. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
