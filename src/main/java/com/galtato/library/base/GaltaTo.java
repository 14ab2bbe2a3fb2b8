package com.galtato.library.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galtato.library.CrashReporter;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.gcm.GcmUtil;
import com.galtato.library.location.LocationService;

import java.io.IOException;

/**
 * The library's main class: an app calls init once, from its Application.
 */
public enum GaltaTo {
    /**
     * An enum with one constant, so the whole process shares one instance and its fields.
     */
    INSTANCE;

    /** Turned on by the app to see the library's Log lines. */
    public boolean ENABLE_GALTATO_LOGS = false;

    private Application application;

    private String gcmSenderId;

    /** The activity resumed last and not paused since; null while none of the app's is in front. */
    private Activity currentActivity;

    /**
     * Starts the library.
     *
     * @param application the app's Application.
     * @param appKey      the app key; must not be empty.
     * @param gcmSenderId the sender id to register for push with; empty turns push off.
     */
    public void init(Application application, String appKey, String gcmSenderId) {
        // The key is checked before anything is stored or started, so an empty key throws and
        // leaves the library unstarted.
        if (TextUtils.isEmpty(appKey)) {
            throw new GaltaToConfigurationException("The app key is empty");
        }
        this.application = application;
        this.gcmSenderId = gcmSenderId;

        // commit() writes synchronously, so getAppKey finds the key as soon as init returns.
        application.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putString(GaltatoText.SHAPP_KEY, appKey).commit();
        CrashReporter.INSTANCE.init(application);
        // Each call to init adds another set of callbacks.
        application.registerActivityLifecycleCallbacks(new GaltaToActivityLifecycleCallback());

        // Install registration and GoogleCloudMessaging.register block, so they run off the
        // calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstallManager.INSTANCE.registerInstallIfNeeded(application);
                // gcmSenderId is set before the thread starts, so the worker sees the value init
                // was given.
                if (isUseGcm()) {
                    registerGcm(application);
                }
            }
        }).start();

        AppManager.INSTANCE.checkAppState(application);
        AppManager.INSTANCE.checkLibraryVersion(application);
        if (isUseLocation()) {
            application.startService(new Intent(application, LocationService.class));
        }
    }

    private void registerGcm(Application app) {
        try {
            // Blocks until an id comes back or an IOException is thrown. On failure nothing is
            // stored or broadcast, and no retry is made here.
            String gcmId = GoogleCloudMessaging.getInstance(app).register(gcmSenderId);
            GcmUtil.storeRegistrationId(app, gcmId);
            InstallManager.sendGcmRegisteredBroadcast(app, gcmId);
            InstallManager.INSTANCE.updateInstallWithCurrentGcmIdIfNeeded(app);
        } catch (IOException e) {
            if (ENABLE_GALTATO_LOGS) {
                Log.e(GaltatoText.SHLOGTAG, "GCM registration failed", e);
            }
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void activityResumedByService(Activity activity) {
        currentActivity = activity;
    }

    public void activityPausedByService(Activity activity) {
        // Only the activity still recorded may clear it, so a late pause of an older activity
        // keeps the newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Null until init has stored a key.
     */
    public static String getAppKey(Context context) {
        return context.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE)
                .getString(GaltatoText.SHAPP_KEY, null);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Before init, application is null. That NullPointerException, like a SecurityException, is
     * caught and null is returned.
     */
    public String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getIMEINumber() {
        try {
            return getTelephonyManager().getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getCarrierName() {
        try {
            return getTelephonyManager().getNetworkOperatorName();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Whether the app holds fine or coarse location permission. */
    public boolean isUseLocation() {
        // False before init, because application is still null.
        return application != null
                && (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /** Whether init was given a sender id. */
    public boolean isUseGcm() {
        return !TextUtils.isEmpty(gcmSenderId);
    }

    public void requestAppStatus() {
        // Does nothing before init.
        if (application != null) {
            AppManager.INSTANCE.checkAppState(application);
        }
    }
}
