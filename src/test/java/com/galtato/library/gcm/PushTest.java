package com.galtato.library.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.SimpleGCMIntentService;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltatoText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends LibraryTestBase {

    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        initLibrary();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The task in front is the given activity's. */
    private void front(ComponentName top) {
        // The shadow's task list decides which app the library sees as in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void inBackground() {
        // A component from another package puts this app in the background.
        front(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
    }

    private ActivityController<Activity> inForeground() {
        // setup() creates, starts and resumes the activity. Its task is then placed in front.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        front(activity.get().getComponentName());
        return activity;
    }

    /** A push as it arrives: through SimpleGCMReceiver to SimpleGCMIntentService. */
    private void push(String... keysAndValues) {
        // This is the action a push arrives with. The receiver answers it by starting
        // SimpleGCMIntentService.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // keysAndValues alternates key and value. An odd count would read past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(intent);
        // Runs the receiver, so the service it started can be read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Fails the test if the receiver started any other service.
        assertEquals(SimpleGCMIntentService.class.getName(), service.getComponent().getClassName());
        // The service is run by hand. The idle after it runs any UI work it posted, such as the
        // dialog or notification.
        Robolectric.buildIntentService(SimpleGCMIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastPushResult() throws Exception {
        JSONArray logs = queuedLogs();
        // The search runs from the end, so the newest pushresult wins.
        for (int i = logs.length() - 1; i >= 0; i--) {
            if ("pushresult".equals(logs.getJSONObject(i).getString("domain"))) {
                return logs.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void inTheBackgroundAPushBecomesANotification() {
        inBackground();
        push("c", "8001", "i", "m1", "t", "Hello", "m", "World");
        // The notification id is the push code.
        Notification notification = shadowOf(notifications).getNotification(8001);
        assertNotNull(notification);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void inTheForegroundAPushBecomesADialogWhoseAcceptIsLogged() throws Exception {
        inForeground();
        push("c", "8001", "i", "m2", "t", "Hello", "m", "World");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("World", shadowOf(dialog).getMessage().toString());
        // The positive button accepts the push, which is logged as result "1".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = lastPushResult();
        assertEquals("m2", result.getString("message_id"));
        assertEquals("1", result.getString("result"));
    }

    @Test
    public void aWebPagePushWithSlideValuesOpensTheUrlDialog() throws Exception {
        ActivityController<Activity> activity = inForeground();
        // "d" is the page URL, and p, o and s are the portion, orientation and speed read by
        // GcmMessage.
        push("c", "8000", "i", "m3", "d", "http://example.test/page", "p", "0.5", "o", "1", "s", "2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class, null);
        assertEquals("http://example.test/page", shadowOf(page).getLastLoadedUrl());

        // Closing the page dialog is logged as accepted (result "1").
        find(dialog.getWindow().getDecorView(), Button.class, "Close").performClick();
        assertFalse(dialog.isShowing());
        JSONObject result = lastPushResult();
        assertEquals("m3", result.getString("message_id"));
        assertEquals("1", result.getString("result"));

        // Leaving the last activity sends a background status, and it must be the newest
        // broadcast.
        activity.pause().stop();
        Intent status = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(GaltatoText.SHSTATUS_BACKGROUND, status.getStringExtra(GaltatoText.SHSTATUS_NAME));
    }

    @Test
    public void withNoTaskOrNoCodeAPushStillBecomesANotification() {
        // The app has no task: Robolectric's task list starts empty.
        push("c", "8001", "i", "m9", "t", "Hello");
        assertNotNull(shadowOf(notifications).getNotification(8001));
        inBackground();
        // A push without a code gets code 0, so its notification id is 0.
        push("i", "m10", "t", "No code");
        assertEquals("No code", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aCustomPushReachesTheAppsObservers() {
        List<Bundle> received = new ArrayList<Bundle>();
        // A push with code 8049 goes to the registered observers with its bundle unchanged.
        GCMIntentService.updateAppGcmReceiverList(received::add);
        push("c", "8049", "i", "m4", "d", "{\"custom\":1}");
        assertEquals(1, received.size());
        assertEquals("{\"custom\":1}", received.get(0).getString("d"));
    }

    @Test
    public void aPushForAnotherInstallIsDropped() {
        inBackground();
        // A push that names an install is shown only if it matches the local install id.
        push("c", "8001", "i", "m5", "t", "Hello", "installid", "another-install");
        assertNull(shadowOf(notifications).getNotification(8001));
        push("c", "8001", "i", "m6", "t", "Hello", "installid", InstallManager.INSTANCE.getInstallId(app));
        assertNotNull(shadowOf(notifications).getNotification(8001));
    }

    @Test
    public void anAsleepLibraryOnlyAsksForItsStatus() throws Exception {
        inBackground();
        // The first status check must have stored "awake", or it could overwrite the false written
        // below.
        await(() -> app.getSharedPreferences("app_manager", 0).contains("awake"));
        app.getSharedPreferences("app_manager", 0).edit().putBoolean("awake", false).commit();
        // Clears the cached static, so isAwake reads the stored false.
        setStatic(AppManager.class, "awake", null);
        push("c", "8001", "i", "m7", "t", "Hello");
        // While asleep, an ordinary push is dropped.
        assertNull(shadowOf(notifications).getNotification(8001));
        // An 8003 push is still handled, and its status check wakes the library.
        push("c", "8003", "i", "m8");
        await(() -> AppManager.isAwake(app));
    }
}
