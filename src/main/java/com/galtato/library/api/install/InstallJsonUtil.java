package com.galtato.library.api.install;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer to an install registration.
 */
public class InstallJsonUtil {

    /**
     * Only the install id is taken from the reply.
     */
    public static class InstallInfo {
        public String installid;
    }

    /**
     * The answer is {"code":0,"value":{"installid":"..."}}; anything else gives null.
     */
    public static InstallInfo parseInstallInfo(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(answer);
            // A missing or non-numeric code, or a value without an installid, throws JSONException
            // and also yields null.
            if (object.getInt("code") != 0) {
                return null;
            }
            InstallInfo info = new InstallInfo();
            info.installid = object.getJSONObject("value").getString("installid");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
