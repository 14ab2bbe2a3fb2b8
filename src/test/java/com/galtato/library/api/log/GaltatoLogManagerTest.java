package com.galtato.library.api.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.location.LocationService;
import com.google.android.gms.location.LocationRequest;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GaltatoLogManagerTest extends LibraryTestBase {

    /**
     * There is one field of each kind: string, int, null and boolean. The server record must keep
     * each type, and the null.
     */
    private Bundle log() {
        Bundle log = new Bundle();
        log.putString("domain", "test");
        log.putInt("code", 5);
        log.putString("message_id", null);
        log.putBoolean("flag", true);
        return log;
    }

    @Test
    public void aQueuedLogReachesTheServerAndItsSessionIsUsed() throws Exception {
        initLibrary();
        String installId = InstallManager.INSTANCE.getInstallId(app);
        GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(app);
        manager.addLogsForSending(log());
        manager.ForceFlushLogsToServer();
        // The test waits for two things: the record has arrived, and the reply has set a session
        // id.
        await(() -> server.getLogs(installId).size() == 1 && GaltatoLogManager.getSessionId(app) != null);

        JSONObject record = server.getLogs(installId).get(0);
        assertEquals("test", record.getString("domain"));
        assertEquals(5, record.getInt("code"));
        assertTrue(record.isNull("message_id"));
        assertTrue(record.getBoolean("flag"));
        // created is a plain "yyyy-MM-dd HH:mm:ss" timestamp with no zone or milliseconds.
        assertTrue(record.getString("created").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A successful flush empties the queue.
        assertEquals(0, queuedLogs().length());

        // An update with a null bundle still carries the current session id.
        InstallManager.INSTANCE.updateInstall(app, null);
        String session = GaltatoLogManager.getSessionId(app);
        assertEquals(session, server.getInstalls().get(installId).get("sessionid"));

        // After a reset, the next flush must obtain a different session.
        GaltatoLogManager.resetSessionId(app);
        manager.addLogsForSending(log());
        manager.ForceFlushLogsToServer();
        await(() -> GaltatoLogManager.getSessionId(app) != null);
        assertFalse(session.equals(GaltatoLogManager.getSessionId(app)));
    }

    @Test
    public void aRefusedFlushKeepsTheRecords() throws Exception {
        // A registered state with an install id the server does not know makes the server refuse
        // the flush.
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putBoolean("install_state", true).putString("installid", "unknown").commit();
        GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(app);
        manager.addLogsForSending(log());
        // flush is private, so the test reaches it through reflection.
        Method flush = GaltatoLogManager.class.getDeclaredMethod("flush");
        flush.setAccessible(true);
        flush.invoke(manager);
        // The refused record stays queued for a later attempt.
        assertEquals(1, queuedLogs().length());
    }

    @Test
    public void nothingIsQueuedWhileLogsAreNotAllowed() throws Exception {
        // While logging is disallowed, addLogsForSending drops records instead of queueing them.
        InstallManager.INSTANCE.setInstallLogAllowed(app, false);
        GaltatoLogManager.getGaltatoLogManagerInstance(app).addLogsForSending(log());
        assertEquals(0, queuedLogs().length());
    }

    @Test
    public void foregroundAndBackgroundSwitchTheLocationRate() throws Exception {
        grantLocation();
        initLibrary();
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // No activity is resumed yet, so the service starts out of the foreground.
        assertFalse((Boolean) get(service, "foreground"));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await(() -> (Boolean) get(service, "foreground"));
        LocationRequest request = (LocationRequest) get(service, "locationRequest");
        // In the foreground the service asks for high accuracy every 60000 ms (one minute).
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getPriority());
        assertEquals(60000L, request.getInterval());

        activity.pause().stop();
        await(() -> !(Boolean) get(service, "foreground"));
        // In the background the interval is 300000 ms (five minutes).
        assertEquals(300000L, ((LocationRequest) get(service, "locationRequest")).getInterval());
    }
}
