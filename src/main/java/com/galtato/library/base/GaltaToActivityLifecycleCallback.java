/*
 * Forwards activity lifecycle events to the GaltaTo singleton and GaltatoLogManager so the library
 * can track whether the app is in the foreground. On resume it requests the app status, notifies
 * the service and runs the foreground check. On pause it notifies the service and, for PhoneGap
 * apps, also runs the background check. On stop it always runs the background check. The class
 * keeps no state of its own.
 */
package com.galtato.library.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.galtato.library.api.log.GaltatoLogManager;

/**
 * Application.ActivityLifecycleCallbacks exists only from API 14, which this annotation marks.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GaltaToActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks{

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        GaltaTo.INSTANCE.requestAppStatus();
        GaltaTo.INSTANCE.activityResumedByService(activity);
        // The check gets the application context, not the activity itself.
        GaltatoLogManager.checkForegrnApp(activity.getApplicationContext());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        GaltaTo.INSTANCE.activityPausedByService(activity);
        // "shstoreperm" is the same file as GaltatoText.SHSHARED_PREF_PERM. PhoneGap apps run
        // the background check on pause as well as on stop; other apps run it only on stop.
        SharedPreferences pref=activity.getApplicationContext().getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
        // A missing key reads as false, so apps that never set the flag skip the check on pause.
        boolean isPhonegapApp = pref.getBoolean(GaltatoText.PHONEGAP_APP, false);
        if(isPhonegapApp==true) {
           GaltatoLogManager.checkBackgroundApp(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        GaltatoLogManager.checkBackgroundApp(activity.getApplicationContext());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
