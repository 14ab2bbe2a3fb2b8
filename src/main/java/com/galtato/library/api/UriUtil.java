/*
 * Builds request URLs for the API from a host, a version segment, a path chosen per method and
 * query parameters. The host is read lazily from private shared preferences, falls back to the
 * default when nothing is stored, and is cached in two static fields: the host string and the
 * parsed Uri with the version appended. setHost writes a new host and clears both caches, so the
 * next getHostUri call reads preferences again. A separate helper forms an image upload URL from a
 * fixed template.
 */
package com.galtato.library.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

/**
 * Helper methods to generated api urls to query the server.
 * 
 */
public class UriUtil {
    public static final String DEFAULT_HOST_URL = "https://api.galtato.com";
    public static final String API_VERSION = "v1";
    private static Uri hostUri;
    private static String hostUrl;
    
    /*
     * Query parameters
     */
    public static final String USERID = "userid";
    public static final String SUID = "suid";
    public static final String APP_KEY = "app_key";
    public static final String INSTALLID = "installid";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_SUID = "item_suid";
    public static final String KEY = "key";
    public static final String PROFILE = "profile";
    public static final String TITLE = "title";
    public static final String ENABLED = "enabled";
    public static final String CREATED = "created";
    public static final String MODIFIED = "modified";
    public static final String OPERATING_SYSTEM = "operating_system";
    public static final String SH_VERSION = "sh_version";
    
    private final static String PREFS_KEY = "uri_util";

    private final static String HOST_URL_KEY = "host_url";

    /**
     * Preferences are read only while the cache is null; a missing or empty stored value is
     * replaced by the default and cached, so later calls skip the preferences read.
     */
    private static String getHostUrl(Context context) {
        if (hostUrl == null) {
            hostUrl = UriUtil.getPreferences(context)
                    .getString(HOST_URL_KEY, null);
        }

        if (TextUtils.isEmpty(hostUrl)) {
            hostUrl = DEFAULT_HOST_URL;
        }

        return hostUrl;
    }

    public static Uri getHostUri(Context context) {
        if (hostUri == null) {
            hostUri = Uri.parse(getHostUrl(context)).buildUpon().appendPath(API_VERSION).build();
        }
        return hostUri;
    }

    public static void setHost(Context context, String newUrl) {
        if (newUrl == null) return;
        newUrl = newUrl.trim();

        if (TextUtils.isEmpty(newUrl)) return;
        // The comparison uses the trimmed value, so " x " matches a cached "x"; a null cache never
        // matches, and the value is then written.
        if (newUrl.equals(hostUrl)) return;

        SharedPreferences.Editor e = UriUtil.getPreferences(context).edit();
        e.putString(HOST_URL_KEY, newUrl);
        // commit writes synchronously, so the preferences read that follows the cache reset sees
        // the new host.
        e.commit();

        // Both caches must be cleared together, or getHostUri would keep returning the Uri built
        // from the old host.
        hostUrl = null;
        hostUri = null;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Every non-empty string value of parameters becomes a query parameter, as extras do in the
     * longer overload.
     */
    public static String buildUri(Context context, ApiMethod apiMethod, Bundle parameters) {
        // The bundle is passed in the extras position, the one the longer overload reads query
        // parameters from.
        return buildUri(context, apiMethod, null, parameters);
    }
    
    /**
     * Creates the complete uri for the given api method, appending every
     * non-empty string value of extras as a query parameter.
     */
    public static String buildUri(Context context, ApiMethod apiMethod, Bundle parameters, Bundle extras) {
        // Every URL starts from the cached host Uri, so each path begins with the version segment.
        Uri.Builder uriBuilder = UriUtil.getHostUri(context).buildUpon();
        switch (apiMethod) {
        case APP_GET_STATUS:
            uriBuilder.appendPath("core");
            uriBuilder.appendPath("app");
            uriBuilder.appendPath("status");
            break;
        case USER_ALERT_SETTINGS:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("alert_settings");
            // The empty segment gives the path a trailing slash, as in
            // .../v1/installs/alert_settings/.
            uriBuilder.appendPath("");
            break;
        case INSTALL_DETAILS:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("details");
            break;
        case INSTALL_REGISTER:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("register");
            break;
        case INSTALL_UPDATE:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("update");
            break;

        case INSTALL_LOG:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("log");

            // This parameter is added before any extras, so it comes first in the query string.
            uriBuilder.appendQueryParameter(INSTALLID, InstallManager.INSTANCE.getInstallId(context));
            break;

        case INSTALL_REPORT_CRASH:
            uriBuilder.appendPath("installs");
            uriBuilder.appendPath("crash");
            break;

        case USER_FEEDBACK:
            uriBuilder.appendPath("feedback");
            uriBuilder.appendPath("submit");
            break;

        case SEND_ACTIVITY_LIST:
            uriBuilder.appendPath("core");
            uriBuilder.appendPath("app");
            uriBuilder.appendPath("views");
            break;
            
        case CHECK_LIBRARY_VERSION:
            uriBuilder.appendPath("core");
            uriBuilder.appendPath("library");
            
            uriBuilder.appendQueryParameter(OPERATING_SYSTEM, "android");
            break;
            
        case FETCH_IBEACON_LIST:
            uriBuilder.appendPath("ibeacons");
            break;
            // unhandled case.
        default:
            if(GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) Log.e("Galtato","UriUtil.java unhandled case default "+apiMethod);
            break;
        }

        // append query parameters
        if (extras != null) {
            Set<String> keys = extras.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    // getString yields null for values that are not strings, so those are skipped
                    // along with empty ones; extras {title:"a", enabled:""} add only ?title=a.
                    String value = extras.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        // Parameters are appended, not replaced, so an extra named installid on
                        // INSTALL_LOG appears twice in the query.
                        uriBuilder.appendQueryParameter(key, value);
                    }
                }
            }
        }
        return uriBuilder.build().toString();
    }

    /**
     * The folder is inserted as given, without URL encoding.
     */
    private static final String GET_UPLOAD_URL = "http://slicecdn.appspot.com/fm/upload/%s?format=json";

    public static URL getImageUploadActionUrl(String folder) {
        // Returns null when the formatted string is not a valid URL.
        try {
            return new URL(String.format(GET_UPLOAD_URL, folder));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
