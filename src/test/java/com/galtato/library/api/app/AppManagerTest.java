package com.galtato.library.api.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.api.UriUtil;
import com.galtato.library.base.GaltatoText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppManagerTest extends LibraryTestBase {

    /**
     * The status check needs a stored app key. aFailedStatusChangesNothing clears it to make the
     * check fail.
     */
    @Before
    public void storeAppKey() {
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putString(GaltatoText.SHAPP_KEY, "test-app-key").commit();
    }

    private boolean sendsLocationUpdates() {
        // Defaults to true, so a preference that was never written counts as sending.
        return app.getSharedPreferences("location_service", 0).getBoolean("send_location_updates", true);
    }

    @Test
    public void theStatusReplyPutsTheLibraryToSleepAndWakesItUp() throws Exception {
        server.setAwake(false);
        AppManager.INSTANCE.checkAppState(app);
        // The check runs asynchronously, so the test polls until the asleep reply has been
        // applied.
        await(() -> !AppManager.isAwake(app));
        assertFalse(sendsLocationUpdates());
        // While asleep, checkAppAwake throws instead of returning a flag.
        try {
            AppManager.checkAppAwake(app);
            fail();
        } catch (GaltaToAwakeException expected) {
        }

        server.setAwake(true);
        AppManager.INSTANCE.checkAppState(app);
        await(() -> AppManager.isAwake(app) && sendsLocationUpdates());
        AppManager.checkAppAwake(app);
    }

    @Test
    public void aNewHostMovesTheLibrary() throws Exception {
        server.setHost("http://moved.test");
        AppManager.INSTANCE.checkAppState(app);
        await(() -> UriUtil.getHostUri(app).toString().equals("http://moved.test/v1"));
    }

    @Test
    public void submitViewsUploadsTheFriendlyNames() throws Exception {
        app.getSharedPreferences("shstorefrndlist", 0).edit().putString("Main", "a.Main").putString("Settings", "a.Settings").commit();
        server.setSubmitViews(true);
        AppManager.INSTANCE.checkAppState(app);
        await(() -> server.getNames().contains("Main") && server.getNames().contains("Settings"));
    }

    @Test
    public void aFailedStatusChangesNothing() throws Exception {
        // Clearing the permanent preferences removes the app key, so the status request fails and
        // the asleep reply is never applied.
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, 0).edit().clear().commit();
        server.setAwake(false);
        AppManager.INSTANCE.checkAppState(app);
        // Nothing is expected to change, so there is no condition to await.
        settle();
        assertTrue(AppManager.isAwake(app));
    }

    @Test
    public void aNewerLibraryVersionIsLogged() throws Exception {
        AppManager.INSTANCE.checkLibraryVersion(app);
        settle();
        // The server's default version is not newer, so nothing is logged yet.
        assertFalse(newerVersionLogged());
        server.setLibraryVersion("1/1.4.0");
        AppManager.INSTANCE.checkLibraryVersion(app);
        await(this::newerVersionLogged);
    }

    private boolean newerVersionLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The message has two spaces before the version, and the match depends on them.
            if (item.msg.contains("A newer version of the GaltaTo Library is available:  1/1.4.0")) {
                return true;
            }
        }
        return false;
    }
}
