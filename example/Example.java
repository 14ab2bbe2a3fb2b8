/* The example: does a host app's part, under Robolectric (the Android host). It starts the back-end
 * stand-in, points the library at it, starts the library as an app's Application would, opens the
 * self-test screen, and prints what came back. Run it with: mvn -Pexample test */

import android.app.Application;

import com.galtato.library.SelftestActivity;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.gcm.GcmUtil;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        Application app = RuntimeEnvironment.getApplication();
        UriUtil.setHost(app, server.getUrl());

        GaltaTo.INSTANCE.init(app, "example-app-key", "example-sender-id");
        SelftestActivity screen = Robolectric.buildActivity(SelftestActivity.class).setup().get();

        // Waits at most 10 seconds (10000 ms), checking every 50 ms. If the push id has not
        // reached the server by then, the run still goes on and prints "not yet on the server".
        long end = System.currentTimeMillis() + 10000;
        while (!GcmUtil.isRegisteredOnServer(app) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        System.out.println("Self-test screen open: " + screen.getTitle());
        System.out.println("Install id: " + InstallManager.INSTANCE.getInstallId(app));
        System.out.println("Push id: " + GcmUtil.getRegistrationId(app)
                + (GcmUtil.isRegisteredOnServer(app) ? " (on the server)" : " (not yet on the server)"));
        System.out.println("The stand-in received installs: " + server.getInstalls());
        server.stop();
    }
}
