package com.galtato.library.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM registration id and whether the server holds it.
 */
public class GcmUtil {

    /**
     * File name of the SharedPreferences that holds both the id and the server flag.
     */
    private static final String PREFS_KEY = "gcm_util";

    private static final String REGISTRATION_ID_KEY = "registration_id";

    private static final String REGISTERED_ON_SERVER_KEY = "registered_on_server";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        // Returns null until a non-null id has been stored.
        return getPreferences(context).getString(REGISTRATION_ID_KEY, null);
    }

    /**
     * A new id is not yet registered on the server; storing the same id again keeps the flag.
     */
    public static void storeRegistrationId(Context context, String registrationId) {
        // A null id is ignored, and an unchanged id leaves the server flag as it was.
        if (registrationId == null || registrationId.equals(getRegistrationId(context))) {
            return;
        }
        getPreferences(context).edit()
                .putString(REGISTRATION_ID_KEY, registrationId)
                .putBoolean(REGISTERED_ON_SERVER_KEY, false)
                .commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(REGISTERED_ON_SERVER_KEY, false);
    }

    public static void setRegisteredOnServer(Context context, boolean registered) {
        // commit is synchronous, so the flag is on disk before this returns.
        getPreferences(context).edit().putBoolean(REGISTERED_ON_SERVER_KEY, registered).commit();
    }
}
