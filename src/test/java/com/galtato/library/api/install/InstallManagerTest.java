package com.galtato.library.api.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GcmUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class InstallManagerTest extends LibraryTestBase {

    /**
     * Set after registration in register(), so it names an install the server knows.
     */
    private String installId;

    @Before
    public void register() throws Exception {
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, Context.MODE_PRIVATE).edit()
                .putString(GaltatoText.SHAPP_KEY, "test-app-key").commit();
        // Every test starts from a registered install.
        InstallManager.INSTANCE.registerInstall(app);
        installId = InstallManager.INSTANCE.getInstallId(app);
    }

    @Test
    public void updateSendsTheBundlesStringsToTheInstall() throws Exception {
        Bundle fields = new Bundle();
        fields.putString("sh_email", "a@b.test");
        // The server keeps only the string values. The int is dropped, as the null check below
        // shows.
        fields.putInt("number", 3);
        assertTrue(InstallManager.INSTANCE.updateInstall(app, fields));
        Map<String, String> install = server.getInstalls().get(installId);
        assertEquals("a@b.test", install.get("sh_email"));
        assertNull(install.get("number"));
    }

    @Test
    public void anUnknownInstallIsNotUpdated() throws Exception {
        // An install id the server does not know makes updateInstall return false.
        app.getSharedPreferences(GaltatoText.SHSHARED_PREF_PERM, 0).edit().putString("installid", "unknown").commit();
        assertFalse(InstallManager.INSTANCE.updateInstall(app, new Bundle()));
    }

    @Test
    public void clearingThePushIdEmptiesItOnTheServer() throws Exception {
        final List<String> events = new ArrayList<String>();
        app.registerReceiver(new InstallStatusReceiver(new InstallStatusReceiver.InstallStatusListener() {
            public void onNewStatus(String status) { }
            public void onGcmRegistered() { }
            public void onGcmUnregistered() { events.add("unregistered"); }
            public void onGcmCommitted() { }
        }), new IntentFilter(InstallManager.ACTION_GCM_UNREGISTERED));
        // A push id is stored and marked registered first, so there is something to clear.
        Bundle push = new Bundle();
        push.putString(InstallManager.ACCESS_DATA, "push-id");
        InstallManager.INSTANCE.updateInstall(app, push);
        GcmUtil.setRegisteredOnServer(app, true);

        // This should empty access_data on the server, reset the registered flag and broadcast
        // ACTION_GCM_UNREGISTERED.
        InstallManager.INSTANCE.updateInstallAndClearGcmId(app);
        await(() -> events.contains("unregistered"));
        assertEquals("", server.getInstalls().get(installId).get(InstallManager.ACCESS_DATA));
        assertFalse(GcmUtil.isRegisteredOnServer(app));
    }
}
