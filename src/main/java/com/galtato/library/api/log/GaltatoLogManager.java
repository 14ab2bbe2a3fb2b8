package com.galtato.library.api.log;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtato.library.SelfTestSettings;
import com.galtato.library.api.ApiMethod;
import com.galtato.library.api.HttpInvoker;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the library's logs in SharedPreferences and sends them to the server, and tells
 * LocationService when the app goes to the foreground or the background.
 */
public class GaltatoLogManager {

    private static final String RECORDS_KEY = "records";
    private static final String SESSION_ID_KEY = "sessionid";
    private static final String ACTION_CHANGE_STATUS = "action.application_change_status";
    private static final String ACTION_SELFTEST = "com.galtato.library.action.selftest";

    private static GaltatoLogManager instance;

    /** Guards the queue in SharedPreferences. */
    private static final Object QUEUE_LOCK = new Object();

    private final Context context;

    private final DefaultHttpClient httpClient = HttpInvoker.getHttpClient();

    private GaltatoLogManager(Context context) {
        // The application context is kept because the singleton outlives any activity.
        this.context = context.getApplicationContext();
        // The session lives in the stored id alone, so the client keeps no cookies of its own.
        HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.IGNORE_COOKIES);
    }

    /**
     * Only the context of the first call is used.
     */
    public static synchronized GaltatoLogManager getGaltatoLogManagerInstance(Context context) {
        if (instance == null) {
            instance = new GaltatoLogManager(context);
        }
        return instance;
    }

    private static SharedPreferences getQueuePreferences(Context context) {
        return context.getSharedPreferences(GaltatoText.SHSHARED_PREF_STAGGING, Context.MODE_PRIVATE);
    }

    private JSONArray readQueue() {
        try {
            // A stored value that isn't a JSON array reads as empty, and the next write replaces
            // it.
            return new JSONArray(getQueuePreferences(context).getString(RECORDS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void writeQueue(JSONArray records) {
        // commit() returns only once the write is done, so the queue is stored before QUEUE_LOCK
        // is released.
        getQueuePreferences(context).edit().putString(RECORDS_KEY, records.toString()).commit();
    }

    /**
     * Queues the bundle as one record, with the time it was made under "created". Nothing is
     * queued while InstallManager.setInstallLogAllowed(context, false) is in force.
     */
    public void addLogsForSending(Bundle bundle) {
        // Logging is allowed until it is switched off explicitly.
        boolean allowed = context.getSharedPreferences(GaltatoText.SHSHARED_PREF, Context.MODE_PRIVATE)
                .getBoolean("install_log_allowed", true);
        if (!allowed) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                // Bundle values are converted to JSON types. A value wrap can't convert comes back
                // null, and put then leaves the key out.
                record.put(key, JSONObject.wrap(bundle.get(key)));
            }
            // Put after the bundle keys, so it replaces any bundle entry named "created".
            record.put("created", DateUtil.getFormattedDateTime(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Read, append and write happen under one lock, so a flush trimming the queue at the same
        // time can't lose this record.
        synchronized (QUEUE_LOCK) {
            writeQueue(readQueue().put(record));
        }
        if (SelfTestSettings.isSelfTestModeEnabled(context)) {
            Intent intent = new Intent(ACTION_SELFTEST);
            intent.putExtra(GaltatoText.SHRESULT, record.toString());
            // The broadcast reaches only receivers in this app's package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the queued records on a background thread; they stay queued until the server took them.
     */
    public void ForceFlushLogsToServer() {
        // The request must not run on the caller's thread, which may be the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }).start();
    }

    /**
     * Synchronized on the instance so two flushes never send the same snapshot twice and then both
     * trim it.
     */
    private synchronized void flush() {
        // Records stay queued until the install is registered and AppManager reports the app
        // awake.
        if (!InstallManager.INSTANCE.isInstallRegistered(context) || !AppManager.isAwake(context)) {
            return;
        }
        JSONArray records;
        synchronized (QUEUE_LOCK) {
            records = readQueue();
        }
        if (records.length() == 0) {
            return;
        }

        HttpPost post = new HttpPost(UriUtil.buildUri(context, ApiMethod.INSTALL_LOG, null));
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/x-www-form-urlencoded");
        String sessionId = getSessionId(context);
        if (!TextUtils.isEmpty(sessionId)) {
            post.addHeader("Cookie", SESSION_ID_KEY + "=" + sessionId);
        }
        ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair(RECORDS_KEY, records.toString()));
        form.add(new BasicNameValuePair(UriUtil.INSTALLID, InstallManager.INSTANCE.getInstallId(context)));
        form.add(new BasicNameValuePair(UriUtil.APP_KEY, GaltaTo.getAppKey(context)));

        HttpResponse response = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            response = httpClient.execute(post);
            Header cookie = response.getFirstHeader("Set-Cookie");
            if (cookie != null && cookie.getValue().startsWith(SESSION_ID_KEY + "=")) {
                // Only the first Set-Cookie header is read. Example: "sessionid=abc; Path=/"
                // stores "abc"; a value without ';' is stored whole.
                String value = cookie.getValue().substring(SESSION_ID_KEY.length() + 1);
                setSessionId(context, value.split(";")[0]);
            }
            String answer = EntityUtils.toString(response.getEntity());
            // Records are dropped only on HTTP 200 with a code other than -1. A body that isn't
            // JSON or has no code throws JSONException, and everything stays queued for the next
            // flush.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                    && new JSONObject(answer).getInt(GaltatoText.SHCODE) != -1) {
                synchronized (QUEUE_LOCK) {
                    JSONArray queue = readQueue();
                    JSONArray left = new JSONArray();
                    // Records put on the queue while the request was out were appended after the
                    // snapshot, so only those are kept. Example: 3 records sent, queue now holds
                    // 5, the last 2 stay. This holds only because records are only ever appended.
                    for (int i = records.length(); i < queue.length(); i++) {
                        left.put(queue.get(i));
                    }
                    writeQueue(left);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
                Log.w(GaltatoText.SHLOGTAG, "Unexpected answer to the logs sent", e);
            }
        } finally {
            try {
                if (response != null) {
                    // Runs even when reading or parsing failed, so the connection of the shared
                    // client is released.
                    response.getEntity().consumeContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static SharedPreferences getSessionPreferences(Context context) {
        return context.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE);
    }

    public static String getSessionId(Context context) {
        return getSessionPreferences(context).getString(SESSION_ID_KEY, null);
    }

    private static void setSessionId(Context context, String sessionId) {
        getSessionPreferences(context).edit().putString(SESSION_ID_KEY, sessionId).commit();
    }

    public static void resetSessionId(Context context) {
        getSessionPreferences(context).edit().remove(SESSION_ID_KEY).commit();
    }

    /**
     * Called on every activity resume: the first one after the app was in the background tells
     * LocationService that the app is in the foreground.
     */
    public static void checkForegrnApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE);
        // The flag is persisted, so a resume while already in the foreground sends nothing.
        if (!prefs.getBoolean(GaltatoText.SHAPPSTATUSFLAG, false)) {
            prefs.edit().putBoolean(GaltatoText.SHAPPSTATUSFLAG, true).commit();
            sendAppStatus(context, GaltatoText.SHSTATUS_FOREGROUND);
        }
    }

    /**
     * Once no activity of the app is resumed, marks the app background, tells LocationService and
     * sends the queued logs.
     */
    public static void checkBackgroundApp(Context context) {
        // Another activity is still current, so the app hasn't left the foreground.
        if (GaltaTo.INSTANCE.getCurrentActivity() != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE);
        if (prefs.getBoolean(GaltatoText.SHAPPSTATUSFLAG, false)) {
            prefs.edit().putBoolean(GaltatoText.SHAPPSTATUSFLAG, false).commit();
            sendAppStatus(context, GaltatoText.SHSTATUS_BACKGROUND);
            getGaltatoLogManagerInstance(context).ForceFlushLogsToServer();
        }
    }

    private static void sendAppStatus(Context context, String status) {
        Intent intent = new Intent(ACTION_CHANGE_STATUS);
        intent.putExtra(GaltatoText.SHSTATUS_NAME, status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
