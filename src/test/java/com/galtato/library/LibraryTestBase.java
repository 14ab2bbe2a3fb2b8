package com.galtato.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtato.library.api.UriUtil;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.api.log.GaltatoLogManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GCMIntentService;
import com.galtato.library.location.LocationService;
import com.galtato.library.location.LocationUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test on a fresh Robolectric application, with the library's static state cleared and
 * the library pointed at the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestBase {

    /**
     * Static, so one server serves every test in the JVM; its settings are reset before each test.
     */
    protected static StandInServer server;

    protected Application app;

    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUpLibrary() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        // Restores every server switch a previous test may have changed.
        server.setAwake(true);
        server.setLocationUpdates(true);
        server.setSubmitViews(false);
        server.setHost(null);
        server.setLibraryVersion(GaltatoText.SHLIBRARY_VERSION);
        // Statics outlive a single test, so each cached value is cleared; a stale one would carry
        // one test's state into the next.
        setStatic(AppManager.class, "awake", null);
        setStatic(UriUtil.class, "hostUrl", null);
        setStatic(UriUtil.class, "hostUri", null);
        setStatic(LocationService.class, "sendLocationUpdates", null);
        setStatic(GaltatoLogManager.class, "instance", null);
        setStatic(GCMIntentService.class, "appGcmReceiverList", null);
        for (String field : new String[] {"application", "gcmSenderId", "currentActivity"}) {
            set(GaltaTo.INSTANCE, field, null);
        }
        set(LocationUtil.INSTANCE, "location", null);
        set(LocationUtil.INSTANCE, "manualLocation", null);
        // Switches off any manual location a previous test turned on.
        LocationUtil.INSTANCE.stopManualLocationUsage();
        // Saved so a crash handler installed by the library is undone in restoreCrashHandler.
        handler = Thread.getDefaultUncaughtExceptionHandler();

        app = RuntimeEnvironment.getApplication();
        // Must follow clearing hostUrl and hostUri, or that clearing would drop this host.
        UriUtil.setHost(app, server.getUrl());
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the library as an app does, with push. */
    protected void initLibrary() throws Exception {
        GaltaTo.INSTANCE.init(app, "test-app-key", "sender-1");
        // Registration runs in the background; the install ID shows that it finished.
        await(() -> InstallManager.INSTANCE.getInstallId(app) != null);
    }

    /** The logs queued for sending. */
    protected JSONArray queuedLogs() throws Exception {
        // "[]" when nothing is queued.
        return new JSONArray(app.getSharedPreferences(GaltatoText.SHSHARED_PREF_STAGGING, 0).getString("records", "[]"));
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs the main looper's pending work, then sleeps 20 ms so background
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails the test once ten seconds pass without the condition holding.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets background work that should do nothing have its chance first. */
    protected static void settle() throws Exception {
        // There is no condition to wait on when the expected outcome is that nothing happens, so
        // this uses a fixed pause.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under root whose text, if one is given, is that text. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, root before children. When text is given, type must be a TextView subclass,
        // or the cast throws.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        // Looks on the runtime class, so a field declared in a superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
