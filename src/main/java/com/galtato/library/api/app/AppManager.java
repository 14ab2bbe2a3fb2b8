/*
 * Keeps a persisted "awake" flag for the library and runs background server calls for the app
 * status, the library version check and the upload of stored names. isAwake loads the flag from
 * shared preferences once and caches it in a static field, and setAwake writes it and clears that
 * cache so the next read reloads it. checkAppState fetches the status on an AsyncTask and passes
 * the body to processCheckAppStateResponse, which applies the host, then the awake flag, then
 * location updates, and may start the name upload. Each network call is skipped when no active
 * network is reported, and its errors are only printed. checkAppAwake turns a sleeping state into
 * a GaltaToAwakeException for callers.
 */
package com.galtato.library.api.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.galtato.library.api.ApiMethod;
import com.galtato.library.api.HttpInvoker;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.location.LocationService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one shared instance; the awake cache is static, so it is shared by
 * all callers as well.
 */
public enum AppManager {
    INSTANCE;

    /**
     * Name of the private preferences file that stores only the awake flag.
     */
    private static final String PREFS_KEY = "app_manager";

    private static final String AWAKE_KEY = "awake";

    /**
     * Keys read from the status JSON; ACTIVITY_LIST is the "submit_views" key that asks for the
     * name upload.
     */
    private static final String JSON_CODE = "code";
    private static final String JSON_VALUE = "value";
    private static final String HOST = "host";
    private static final String IBEACON = "ibeacon";
    private static final String GALTATO = "galtato";
    private static final String LOCATION_UPDATES = "location_updates";
    private static final String ACTIVITY_LIST = "submit_views";

    /**
     * Form field names for the upload; INSTALL_ID is also sent as a query parameter by both GET
     * calls.
     */
    private static final String NAMES = "names";
    private static final String INSTALL_ID = "installid";

    /**
     * One client serves the status, version and upload requests of this instance.
     */
    private DefaultHttpClient httpClient = HttpInvoker.getHttpClient();

    /**
     * Null means not loaded yet; volatile so a cache cleared by setAwake on a background thread is
     * seen by other threads.
     */
    private static volatile Boolean awake;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    }

    public static boolean isAwake(Context context) {
        // Read once: setAwake may clear the cache on another thread meanwhile.
        Boolean value = awake;
        if (value == null) {
            // Defaults to true when nothing is stored, so a fresh install counts as awake until a
            // status response says "galtato": false.
            value = getPreferences(context).getBoolean(AWAKE_KEY, true);
            awake = value;
        }
        return value;
    }

    private static void setAwake(Context context, Boolean awake) {
        // A null argument stores nothing and leaves the cache as it was.
        if (awake == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(AWAKE_KEY, awake);
        // commit writes synchronously, so the value is on disk before the cache is dropped and the
        // next isAwake reload sees it.
        editor.commit();
        // Clearing instead of assigning makes the next isAwake read back the stored value.
        AppManager.awake = null;
    }

    public static void checkAppAwake(Context context) throws GaltaToAwakeException {
        if (AppManager.isAwake(context) == false) {
            throw new GaltaToAwakeException();
        }
    }

    /**
     * Returns true as soon as the system reports an active network; a missing connectivity service
     * or no active network gives false.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the app status from the server. The "value" section of the
     * response may carry "host" (server host to use), "galtato" (false
     * keeps the library asleep), "location_updates" (whether to send location
     * updates) and "submit_views" (true when the list of friendly names is to
     * be uploaded). A "code" of -1 means the status could not be obtained.
     */
    public void checkAppState(final Context context) {
        // Checked on the calling thread, so no task is started when offline.
        if (!isNetworkConnected(context)) {
            return;
        }

        // The request and all the preference and host changes made from the response happen on
        // this background thread; the task delivers no result.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                HttpResponse response = null;
                Bundle bundle = new Bundle();
                // The app key and install id travel as query parameters of the GET.
                bundle.putString("app_key", GaltaTo.getAppKey(context));
                bundle.putString(INSTALL_ID, InstallManager.INSTANCE
                        .getInstallId(context));
                String uri = UriUtil.buildUri(context, ApiMethod.APP_GET_STATUS,
                        null, bundle);
                HttpGet get = new HttpGet(uri);
                get.setHeader("Accept", "application/json");

                try {
                    response = httpClient.execute(get);
                    String string = EntityUtils.toString(response.getEntity());
                    // A body that is not JSON or lacks a code is dropped silently inside
                    // processCheckAppStateResponse.
                    processCheckAppStateResponse(context, string);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // response stays null when execute threw; otherwise the entity is consumed so
                    // the shared client's connection can be reused.
                    if (response != null) {
                        try {
                            response.getEntity().consumeContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }
        }.execute();
    }

    // Logs a notice when the server reports a library version other than this one
    public void checkLibraryVersion(final Context context) {

        if (!isNetworkConnected(context)) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                HttpResponse response = null;
                Bundle bundle = new Bundle();
                bundle.putString("app_key", GaltaTo.getAppKey(context));
                bundle.putString(INSTALL_ID, InstallManager.INSTANCE
                        .getInstallId(context));
                String uri = UriUtil.buildUri(context,
                        ApiMethod.CHECK_LIBRARY_VERSION, null, bundle);
                HttpGet get = new HttpGet(uri);
                get.setHeader("Accept", "application/json");

                try {
                    response = httpClient.execute(get);
                    String string = EntityUtils.toString(response.getEntity());
                    // The whole body is compared with the built-in version text, ignoring letter
                    // case; any other body, an error page included, is logged as a newer version.
                    if (!string.equalsIgnoreCase(GaltatoText.SHLIBRARY_VERSION)) {
                        Log.i("Galtato",
                                "A newer version of the GaltaTo Library is available:  "
                                        + string);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (response != null) {
                        try {
                            response.getEntity().consumeContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    // Uploads the friendly names stored in shared preferences
    private void sendFrndActivityPairList(final Context context) {
        // A null context returns before any task is created.
        if (context == null) {
            return;
        }
        if (!isNetworkConnected(context)) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                HttpResponse response = null;
                String url = UriUtil.buildUri(context, ApiMethod.SEND_ACTIVITY_LIST,
                        null);
                HttpPost post = new HttpPost(url);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/x-www-form-urlencoded");

                // Only the keys of this preferences file are sent; their stored values are
                // ignored.
                SharedPreferences pref = context.getSharedPreferences(
                        "shstorefrndlist", Context.MODE_PRIVATE);
                // A HashSet drops duplicates and gives no fixed order, so keys "a" and "b" may be
                // sent as ["b","a"].
                Set<String> setfrndName = new HashSet<String>();

                Map<String, ?> keys = pref.getAll();
                if (keys == null) {
                    return null;
                }

                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    setfrndName.add(entry.getKey());
                }
                String fNamesString = new Gson().toJson(setfrndName);

                ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair(INSTALL_ID, InstallManager.INSTANCE
                        .getInstallId(context)));
                list.add(new BasicNameValuePair(NAMES, fNamesString));
                try {
                    // Sends two UTF-8 form fields: installid and names holding the JSON array of
                    // keys.
                    post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                    response = httpClient.execute(post);
                    String string = EntityUtils.toString(response.getEntity());
                    if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
                        Log.i("Galtato", "Response to sending friendly name "
                                + string);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (response != null) {
                        try {
                            response.getEntity().consumeContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The status is read after the entity is consumed; a non-200 status is only
                // logged, and there is no retry.
                if (response != null && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
                        Log.w("Galtato", "Failed to send friendly names "
                                + response.getStatusLine().getStatusCode());
                    }
                }

                return null;
            }
        }.execute();
    }

    private void processCheckAppStateResponse(final Context context,
                                              String response) {
        // A null or empty body changes nothing.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(response);

            if (object.has(JSON_CODE) == false) {
                return;
            }

            // A code that is not an integer throws JSONException here, before any setting is
            // changed.
            int code = object.getInt(JSON_CODE);

            if (code == -1) {
                /*
                 * This means that we tried to contact the Hosts but some error
                 * occured
                 */
                if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
                    Log.i("Galtato", "Failed app status " + response);
                }
                return;
            }

            // Only code 0 goes on; any other code than -1 is ignored without a log.
            if (code != 0) {
                return;
            }

            /*
             * Now it is time to process the value section of the JSON returned.
             */
            JSONObject valueOfValue = object.getJSONObject(JSON_VALUE);

            // has together with isNull skips a key present with an explicit JSON null.
            if (valueOfValue.has(HOST) && !valueOfValue.isNull(HOST)) {
                Object hostName = valueOfValue.get(HOST);

                // A host that is not a string, such as a number, is ignored.
                if (hostName instanceof String) {
                    /*
                     * The host is set before any of the other keys are
                     * processed.
                     */
                    UriUtil.setHost(context, (String) hostName);
                }
            }

			/*
             * value has galtato = true / false
			 *
			 * If this is true then everything is good. If it is false the
			 * library is put to sleep.
			 */
            if (valueOfValue.has(GALTATO) && !valueOfValue.isNull(GALTATO)) {
                Object awakeValue = valueOfValue.get(GALTATO);

                // Only a JSON boolean counts: "galtato": "false" as a string is not a Boolean and
                // leaves the flag unchanged.
                if (awakeValue instanceof Boolean) {
                    if ((Boolean) awakeValue == false) {
                        /*
                         * This means that we have to sleep into the backgound
                         * now, so location updates are switched off as well.
                         */
                        setAwake(context, false);
                        // Location updates are turned off together with sleep, since the
                        // location_updates key is not reached on this path.
                        LocationService.setSendLocationUpdates(context, false);

                        /*
                         * The remaining keys are not processed while asleep.
                         */
                        return;
                    } else {
                        // Stores true, which also replaces a false stored by an earlier response.
                        setAwake(context, true);
                    }
                }
            }

            // Reached only when galtato was true, absent, null or not a boolean, so
            // location_updates cannot switch updates back on in a response that puts the library
            // to sleep.
            if (valueOfValue.has(LOCATION_UPDATES)
                    && !valueOfValue.isNull(LOCATION_UPDATES)) {
                Object shouldSetLocationUpdates = valueOfValue
                        .get(LOCATION_UPDATES);

                if (shouldSetLocationUpdates instanceof Boolean) {
                    LocationService.setSendLocationUpdates(context,
                            (Boolean) shouldSetLocationUpdates);
                }
            }

            if (valueOfValue.has(ACTIVITY_LIST)
                    && !valueOfValue.isNull(ACTIVITY_LIST)) {
                Object shouldSetActivityList = valueOfValue.get(ACTIVITY_LIST);

                // Only a literal true starts the upload; false, a string or an absent key leaves
                // the stored names unsent.
                if (shouldSetActivityList instanceof Boolean
                        && (Boolean) shouldSetActivityList == true) {
                    sendFrndActivityPairList(context);
                }
            }

            System.out.println();

        } catch (JSONException e) {
            // No need to log
        }
    }
}
