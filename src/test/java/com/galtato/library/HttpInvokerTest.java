package com.galtato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtato.library.api.ApiMethod;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.app.GaltaToAwakeException;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

/** Both HttpInvoker classes, api's and the library's own. */
public class HttpInvokerTest extends LibraryTestBase {

    /**
     * api's invoker, checked side by side with the library's own.
     */
    private final com.galtato.library.api.HttpInvoker api = com.galtato.library.api.HttpInvoker.INSTANCE;

    @Test
    public void postRequestsCarryAFormBody() throws Exception {
        // Arguments after the URL are name/value pairs, in order.
        HttpPost post = HttpInvoker.INSTANCE.createPostRequest(app, "http://host.test/x", "a", "1", "b", "x y");
        // Form encoding turns the space into "+" and joins the pairs with "&".
        assertEquals("a=1&b=x+y", EntityUtils.toString(post.getEntity()));
        assertEquals("application/x-www-form-urlencoded", post.getFirstHeader("Content-type").getValue());
        assertEquals("a=1&b=x+y", EntityUtils.toString(api.createPostRequest(app, "http://host.test/x", "a", "1", "b", "x y").getEntity()));
    }

    @Test
    public void callsAnswerTheBodyOn200AndNullOtherwise() throws Exception {
        // Null extras give the bare address.
        String register = UriUtil.buildUri(app, ApiMethod.INSTALL_REGISTER, null);
        String body = HttpInvoker.INSTANCE.doHttpCall(app, HttpInvoker.INSTANCE.createPostRequest(app, register, "app_key", "k"));
        // The body is the failure message, so a failure shows what the server sent.
        assertTrue(body, body.contains("installid"));
        assertTrue(api.doHttpCall(app, api.createPostRequest(app, register, "app_key", "k")).contains("installid"));

        // An unknown path draws a non-200 reply, which both invokers answer with null.
        String missing = server.getUrl() + "/v1/no/such/path";
        assertNull(HttpInvoker.INSTANCE.doHttpCall(app, HttpInvoker.INSTANCE.createGetRequest(app, missing)));
        assertNull(api.doHttpCall(app, api.createGetRequest(app, missing)));
    }

    @Test
    public void aReplyWithoutABodyAnswersNull() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noContent.createContext("/", exchange -> {
            // A length of -1 sends headers only, with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            String url = "http://127.0.0.1:" + noContent.getAddress().getPort() + "/";
            assertNull(HttpInvoker.INSTANCE.doHttpCall(app, HttpInvoker.INSTANCE.createGetRequest(app, url)));
            assertNull(api.doHttpCall(app, api.createGetRequest(app, url)));
        } finally {
            // Stops at once without waiting for open exchanges, freeing the port.
            noContent.stop(0);
        }
    }

    @Test
    public void nothingIsSentWhileTheLibrarySleeps() throws Exception {
        // Only the stored flag is set; setup already cleared the cached static.
        app.getSharedPreferences("app_manager", 0).edit().putBoolean("awake", false).commit();
        int installs = server.getInstalls().size();
        String register = UriUtil.buildUri(app, ApiMethod.INSTALL_REGISTER, null);
        // While asleep, the library's invoker answers null, whereas api's throws
        // GaltaToAwakeException.
        assertNull(HttpInvoker.INSTANCE.doHttpCall(app, HttpInvoker.INSTANCE.createPostRequest(app, register, "app_key", "k")));
        try {
            api.doHttpCall(app, api.createPostRequest(app, register, "app_key", "k"));
            fail();
        } catch (GaltaToAwakeException expected) {
            // Neither invoker may have registered an install.
            assertEquals(installs, server.getInstalls().size());
        }
    }
}
