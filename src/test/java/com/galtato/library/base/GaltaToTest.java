package com.galtato.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.IntentFilter;

import com.galtato.library.LibraryTestBase;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.api.install.InstallStatusReceiver;
import com.galtato.library.gcm.GcmUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GaltaToTest extends LibraryTestBase {

    @Test
    public void initRegistersTheInstallAndCommitsThePushId() throws Exception {
        final List<String> events = new ArrayList<String>();
        // One receiver takes all three broadcasts, so their relative order can be checked.
        IntentFilter filter = new IntentFilter(InstallManager.ACTION_INSTALL);
        filter.addAction(InstallManager.ACTION_GCM_REGISTERED);
        filter.addAction(InstallManager.ACTION_GCM_COMMITTED);
        app.registerReceiver(new InstallStatusReceiver(new InstallStatusReceiver.InstallStatusListener() {
            public void onNewStatus(String status) { events.add("install " + status); }
            public void onGcmRegistered() { events.add("registered"); }
            public void onGcmUnregistered() { events.add("unregistered"); }
            public void onGcmCommitted() { events.add("committed"); }
        }), filter);

        GaltaTo.INSTANCE.init(app, "test-app-key", "sender-1");
        // The commit comes last: the push id is registered first and then saved on the server.
        await(() -> events.contains("committed"));

        String installId = InstallManager.INSTANCE.getInstallId(app);
        assertNotNull(installId);
        assertEquals("test-app-key", server.getInstalls().get(installId).get("app_key"));
        // The server's access_data holds the push registration id.
        assertEquals(GcmUtil.getRegistrationId(app), server.getInstalls().get(installId).get("access_data"));
        assertTrue(GcmUtil.isRegisteredOnServer(app));
        // The install broadcast comes first, and its status is the new install id.
        assertEquals("install " + installId, events.get(0));
        assertTrue(events.indexOf("registered") < events.indexOf("committed"));
    }

    @Test
    public void anEmptyAppKeyIsRefused() {
        try {
            // An empty key is rejected before anything is stored, so no app key is saved.
            GaltaTo.INSTANCE.init(app, "", "sender-1");
            fail();
        } catch (GaltaToConfigurationException expected) {
            assertNull(GaltaTo.getAppKey(app));
        }
    }

    @Test
    public void theCurrentActivityFollowsResumeAndPause() throws Exception {
        // A null sender id is accepted here. This test needs no push registration.
        GaltaTo.INSTANCE.init(app, "test-app-key", null);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), GaltaTo.INSTANCE.getCurrentActivity());
        // Only a resumed activity is current. Pausing clears it.
        controller.pause();
        assertNull(GaltaTo.INSTANCE.getCurrentActivity());
    }
}
