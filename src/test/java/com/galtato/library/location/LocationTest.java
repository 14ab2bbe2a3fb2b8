package com.galtato.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationTest extends LibraryTestBase {

    private final List<Location> received = new ArrayList<Location>();

    @Before
    public void listen() {
        // Registered before each test, so every ACTION_LOCATION_UPDATE broadcast, including any
        // sent during initLibrary, lands in received.
        app.registerReceiver(new LocationReceiver(received::add), new IntentFilter(LocationUtil.ACTION_LOCATION_UPDATE));
    }

    /**
     * Longitude is always 13.4, so fixes differ only in latitude and time.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(time);
        // Elapsed realtime follows the wall time in nanoseconds, so 1000 ms gives 1,000,000,000
        // ns.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    private Map<String, String> install() {
        return server.getInstalls().get(InstallManager.INSTANCE.getInstallId(app));
    }

    @Test
    public void theAppsLocationIsBroadcastAndSentWithALog() throws Exception {
        grantLocation();
        initLibrary();
        LocationUtil.INSTANCE.setCurrentLocation(app, fix("app", 52.5, 1000));
        // The broadcast, upload and log arrive asynchronously, so this waits for all three. The
        // server keeps form values as strings, hence "52.5".
        await(() -> received.size() == 1 && "52.5".equals(install().get("latitude")) && queuedLogs().length() > 0);
        assertEquals(52.5, received.get(0).getLatitude(), 0);
        JSONObject log = queuedLogs().getJSONObject(queuedLogs().length() - 1);
        assertEquals("location", log.getString("domain"));
        assertEquals(20, log.getInt("code"));
        assertEquals(false, log.getBoolean("loc_is_manual"));
    }

    @Test
    public void aManualLocationWinsUntilItIsStopped() {
        Location manual = fix("manual", 1, 1000);
        Location current = fix("app", 2, 2000);
        LocationUtil.INSTANCE.setManualLocation(app, manual);
        LocationUtil.INSTANCE.setCurrentLocation(app, current);
        assertSame(manual, LocationUtil.INSTANCE.getCurrentLocation(app));
        LocationUtil.INSTANCE.stopManualLocationUsage();
        assertSame(current, LocationUtil.INSTANCE.getCurrentLocation(app));
    }

    @Test
    public void theLastKnownLocationIsTheNewerFix() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 1000));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 2000));
        // Without location permission no last-known fix is returned, though both providers have
        // one.
        assertNull(LocationUtil.INSTANCE.getLastKnownLocation(app));
        grantLocation();
        // The network fix at 2000 ms is newer than the GPS fix at 1000 ms, so its latitude 2 wins.
        assertEquals(2, LocationUtil.INSTANCE.getLastKnownLocation(app).getLatitude(), 0);
    }

    /** Starts the library with location permission, and its LocationService. */
    private LocationManager startLocationService() throws Exception {
        grantLocation();
        initLibrary();
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void theServicesFixesAreSentWhileLocationUpdatesAreOn() throws Exception {
        LocationManager manager = startLocationService();

        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10, 1000));
        // The latitude arrives as Java's double text, so 10 is sent as "10.0".
        await(() -> received.size() == 1 && "10.0".equals(install().get("latitude")));

        server.setLocationUpdates(false);
        AppManager.INSTANCE.checkAppState(app);
        // Waits until the service has taken in the new app status, since an earlier fix could
        // still be sent.
        await(() -> !app.getSharedPreferences("location_service", 0).getBoolean("send_location_updates", true));
        // This fix is ten minutes after the first and about 1100 km away, so neither the time rule
        // nor the distance rule drops it.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 20, 1000 + 600000));
        settle();
        // The fix is still kept locally, but it is neither broadcast nor uploaded.
        assertEquals(20, LocationUtil.INSTANCE.getCurrentLocation(app).getLatitude(), 0);
        assertEquals(1, received.size());
        assertEquals("10.0", install().get("latitude"));
    }

    @Test
    public void theServiceDropsFixesTooCloseOrTooSoon() throws Exception {
        LocationManager manager = startLocationService();
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10, 1000));
        // Five minutes after the kept fix at latitude 10, so it is dropped as too soon.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 11, 1000 + 300000));
        // Ten minutes on but only about 110 m from the kept fix, so it is dropped as too close.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10.001, 1000 + 600000));
        settle();
        assertEquals(10, LocationUtil.INSTANCE.getCurrentLocation(app).getLatitude(), 0);
        // Fifteen minutes after the kept fix and about 111 km away, so it is accepted.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 11, 1000 + 900000));
        settle();
        assertEquals(11, LocationUtil.INSTANCE.getCurrentLocation(app).getLatitude(), 0);
    }
}
