package com.galtato.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtato.library.base.GaltatoText;

/**
 * Settings of the self-test screen.
 */
public class SelfTestSettings {

    private static final String SELF_TEST_MODE_KEY = "Galtato_selftestmode";

    private static SharedPreferences getPreferences(Context context) {
        // All three settings live in the one file named by GaltatoText.SHSHARED_PREF_PERM.
        return context.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE);
    }

    public static boolean isSelfTestModeEnabled(Context context) {
        return getPreferences(context).getBoolean(SELF_TEST_MODE_KEY, false);
    }

    public static void setSelfTestModeEnabled(Context context, boolean enabled) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        getPreferences(context).edit().putBoolean(SELF_TEST_MODE_KEY, enabled).commit();
    }

    public static boolean isBeaconSupported(Context context) {
        return getPreferences(context).getBoolean(GaltatoText.SHDEVICEBEACONSUPRT, false);
    }
}
