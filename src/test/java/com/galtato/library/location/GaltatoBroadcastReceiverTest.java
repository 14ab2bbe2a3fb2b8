package com.galtato.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.ServiceManager;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.SelftestActivity;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltatoText;

import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

public class GaltatoBroadcastReceiverTest extends LibraryTestBase {

    private NotificationManager notifications;

    @Before
    public void setUpApp() {
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putString(GaltatoText.SHAPP_KEY, "test-app-key").commit();
        // The host app's launcher activity.
        ComponentName launcher = new ComponentName(app, SelftestActivity.class);
        // The launcher filter lets the library find the app's start activity, which an accepted
        // 8001 opens.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the newest record of the domain, or null if there is none.
     */
    private JSONObject lastLog(String domain) throws Exception {
        JSONArray logs = queuedLogs();
        for (int i = logs.length() - 1; i >= 0; i--) {
            if (domain.equals(logs.getJSONObject(i).getString("domain"))) {
                return logs.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Matches a record with this code in any domain.
     */
    private boolean hasLog(int code) throws Exception {
        JSONArray logs = queuedLogs();
        for (int i = 0; i < logs.length(); i++) {
            if (logs.getJSONObject(i).getInt("code") == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectivityBeforeRegistrationRegistersAndLogsTheTimeZone() throws Exception {
        // Before registration, a connectivity change registers the install and queues both the
        // time-zone log (8050) and 8101.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> hasLog(8050) && hasLog(8101));
        assertTrue(InstallManager.INSTANCE.isInstallRegistered(app));
    }

    @Test
    public void aTimeZoneChangeIsLogged() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        await(() -> hasLog(8050));
    }

    @Test
    public void bootStartsTheLocationService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver, so the service start is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aProviderChangeSendsTheLastKnownLocationOnceThereIsOne() throws Exception {
        grantLocation();
        initLibrary();
        // Android's location service reports GPS alone as on.
        ILocationManager service = ILocationManager.Stub.asInterface(ServiceManager.getService(Context.LOCATION_SERVICE));
        // The proxy answers isProviderEnabledForUser with true only for GPS and passes every other
        // call to the real service.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, (ILocationManager) Proxy.newProxyInstance(
                ILocationManager.class.getClassLoader(), new Class<?>[] {ILocationManager.class},
                (proxy, method, args) -> method.getName().equals("isProviderEnabledForUser")
                        ? LocationManager.GPS_PROVIDER.equals(args[0]) : method.invoke(service, args)));
        try {
            app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            // There is no last known location yet, so nothing can be sent.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // While it waits for a fix, the library's other background work still runs.
            server.setLocationUpdates(false);
            // The reply turns send_location_updates off. It must be applied even though the
            // receiver is still waiting for a fix.
            AppManager.INSTANCE.checkAppState(app);
            await(() -> !app.getSharedPreferences("location_service", 0).getBoolean("send_location_updates", true));

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.5);
            fix.setLongitude(13.4);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The fix reaches the install as "52.5", even though location updates were turned off
            // above.
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            await(() -> "52.5".equals(server.getInstalls().get(InstallManager.INSTANCE.getInstallId(app)).get("latitude")));
            assertFalse(hasLog(8112));
        } finally {
            // Restores the real binder, so later tests see the unproxied service.
            ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, service);
        }
    }

    /** Posts the push's notification, then sends its result as the dialog or notification does. */
    private Intent result(String action, String code, String data, String packageName) throws Exception {
        // Posted first, so the test can check that the receiver cancels it. code must parse as an
        // int.
        notifications.notify(Integer.parseInt(code), new Notification());
        Intent intent = new Intent(action)
                .putExtra("c", code).putExtra("i", "message-" + code).putExtra("d", data)
                .putExtra(GaltatoText.SHPACKAGENAME, packageName);
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Null when the result starts no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertResultLogged(String code, int result) throws Exception {
        JSONObject log = lastLog("pushresult");
        assertEquals(Integer.parseInt(code), log.getInt("code"));
        assertEquals("message-" + code, log.getString("message_id"));
        assertEquals(Integer.toString(result), log.getString("result"));
        // The notification whose id is the push code must have been cancelled.
        assertNull(shadowOf(notifications).getNotification(Integer.parseInt(code)));
    }

    @Test
    public void declinedAndPostponedPushesAreLoggedAndTheirNotificationCancelled() throws Exception {
        // Declined and postponed results start no activity.
        assertNull(result(GaltatoText.BROADCAST_GALTATO_DECLINED, "8001", "", app.getPackageName()));
        assertResultLogged("8001", GaltatoText.GALTATO_DECLINED);
        assertNull(result(GaltatoText.BROADCAST_GALTATO_POSTPONED, "8002", "", app.getPackageName()));
        assertResultLogged("8002", GaltatoText.GALTATO_POSTPONED);
    }

    @Test
    public void acceptedPushesAreLoggedAndActedOnByCode() throws Exception {
        // Accepting 8004 opens the activity named in "d".
        Intent page = result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8004", SelftestActivity.class.getName(), app.getPackageName());
        assertResultLogged("8004", GaltatoText.GALTATO_ACCEPTED);
        assertEquals(SelftestActivity.class.getName(), page.getComponent().getClassName());

        // Accepting 8005 opens the store page for this package.
        Intent rate = result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8005", "", app.getPackageName());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // Accepting 8009 calls the number in "d" as a tel: URI.
        Intent call = result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8009", "+6100000000", app.getPackageName());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+6100000000", call.getDataString());

        // Accepting 8001 opens the launcher activity with SHOW_PENDING_DIALOG set.
        Intent start = result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8001", "", app.getPackageName());
        assertEquals(SelftestActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra(GaltatoText.SHOW_PENDING_DIALOG, false));
    }

    @Test
    public void anAppPageThatDoesNotExistLogsAPushErrorWithThePushCode() throws Exception {
        // A class that does not exist logs a pusherror carrying the push code and the class name.
        result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8004", "com.example.NoSuchActivity", app.getPackageName());
        JSONObject error = lastLog("pusherror");
        assertEquals(8004, error.getInt("code"));
        assertEquals("Invalid Activity called com.example.NoSuchActivity", error.getString("comment"));
    }

    @Test
    public void aResultForAnotherPackageIsIgnored() throws Exception {
        // The package extra must match this app. Otherwise nothing starts and no result is logged.
        assertNull(result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, "8001", "", "com.example.other"));
        assertNull(lastLog("pushresult"));
    }
}
