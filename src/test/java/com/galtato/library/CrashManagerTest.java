package com.galtato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltatoText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class CrashManagerTest extends LibraryTestBase {

    @Before
    public void register() throws Exception {
        // The report carries this key as "app_key", so it is stored before registering.
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putString(GaltatoText.SHAPP_KEY, "test-app-key").commit();
        // Registration provides the install ID that the report must carry.
        InstallManager.INSTANCE.registerInstall(app);
    }

    @Test
    public void aCrashReportWithItsTraceReachesTheServer() {
        int before = server.getCrashes().size();
        // The assertions follow at once, so the report must reach the server before this call
        // returns.
        CrashManager.INSTANCE.sendCrashReport(new Thread("worker"), new IllegalStateException("boom"), app);
        assertEquals(before + 1, server.getCrashes().size());
        Map<String, String> report = server.getCrashes().get(before);
        assertEquals(InstallManager.INSTANCE.getInstallId(app), report.get("installid"));
        assertEquals("test-app-key", report.get("app_key"));
        assertEquals("worker", report.get("thread"));
        assertTrue(report.get("stacktrace").startsWith("java.lang.IllegalStateException: boom"));
        // "created" uses the yyyy-MM-dd HH:mm:ss layout.
        assertTrue(report.get("created").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aSleepingLibrarySendsNoReport() throws Exception {
        app.getSharedPreferences("app_manager", 0).edit().putBoolean("awake", false).commit();
        // register() may already have cached the awake state, so the static is cleared again and
        // the stored false counts.
        setStatic(AppManager.class, "awake", null);
        int before = server.getCrashes().size();
        CrashManager.INSTANCE.sendCrashReport(new Thread("worker"), new IllegalStateException("boom"), app);
        assertEquals(before, server.getCrashes().size());
    }
}
