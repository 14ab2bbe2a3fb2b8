/* Stand-in for the library's back end, which can't be had here: a small working HTTP server on
 * 127.0.0.1 (a free port) that serves the requests the library makes under /v1, keeping installs,
 * logs, crash reports and friendly names in memory and answering from them. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private final HttpServer server;
    private final Map<String, Map<String, String>> installs = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private final Map<String, List<JSONObject>> logs = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
    private final List<Map<String, String>> crashes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> names = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean awake = true;
    private volatile boolean locationUpdates = true;
    private volatile boolean submitViews;
    private volatile String host;
    private volatile String libraryVersion = "1/1.3.6";

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The address to hand to UriUtil.setHost. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setAwake(boolean awake) {
        this.awake = awake;
    }

    public void setLocationUpdates(boolean locationUpdates) {
        this.locationUpdates = locationUpdates;
    }

    public void setSubmitViews(boolean submitViews) {
        this.submitViews = submitViews;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }

    /** Install id to the fields it was registered and updated with. */
    public Map<String, Map<String, String>> getInstalls() {
        return installs;
    }

    public List<JSONObject> getLogs(String installId) {
        List<JSONObject> records = logs.get(installId);
        return records == null ? new ArrayList<JSONObject>() : records;
    }

    public List<Map<String, String>> getCrashes() {
        return crashes;
    }

    public List<String> getNames() {
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        boolean post = "POST".equals(exchange.getRequestMethod());

        if (!post && path.equals("core/app/status")) {
            if (isEmpty(query.get("app_key"))) {
                sendCode(exchange, -1);
                return;
            }
            JSONObject value = new JSONObject();
            value.put("galtato", awake);
            value.put("location_updates", locationUpdates);
            value.put("submit_views", submitViews);
            if (host != null) {
                value.put("host", host);
            }
            send(exchange, 200, new JSONObject().put("code", 0).put("value", value).toString());
        } else if (!post && path.equals("core/library")) {
            send(exchange, 200, libraryVersion);
        } else if (post && path.equals("core/app/views")) {
            JSONArray sent = new JSONArray(form.get("names"));
            for (int i = 0; i < sent.length(); i++) {
                names.add(sent.getString(i));
            }
            sendCode(exchange, 0);
        } else if (post && path.equals("installs/register")) {
            if (isEmpty(form.get("app_key"))) {
                sendCode(exchange, -1);
                return;
            }
            String installId = UUID.randomUUID().toString();
            installs.put(installId, Collections.synchronizedMap(new LinkedHashMap<String, String>(form)));
            JSONObject value = new JSONObject().put("installid", installId);
            send(exchange, 200, new JSONObject().put("code", 0).put("value", value).toString());
        } else if (post && path.equals("installs/update")) {
            Map<String, String> install = installs.get(form.get("installid"));
            if (install == null) {
                sendCode(exchange, -1);
                return;
            }
            install.putAll(form);
            String session = sessionOf(exchange);
            if (session != null) {
                install.put("sessionid", session);
            }
            sendCode(exchange, 0);
        } else if (post && path.equals("installs/log")) {
            String installId = query.get("installid");
            if (!installs.containsKey(installId)) {
                sendCode(exchange, -1);
                return;
            }
            JSONArray records = new JSONArray(form.get("records"));
            List<JSONObject> kept = logs.computeIfAbsent(installId, id -> Collections.synchronizedList(new ArrayList<JSONObject>()));
            for (int i = 0; i < records.length(); i++) {
                kept.add(records.getJSONObject(i));
            }
            if (sessionOf(exchange) == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + UUID.randomUUID() + "; Path=/");
            }
            sendCode(exchange, 0);
        } else if (post && path.equals("installs/crash")) {
            crashes.add(form);
            sendCode(exchange, 0);
        } else {
            send(exchange, 404, "");
        }
    }

    /** The session id that the request's cookie carries, or null. */
    private static String sessionOf(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sessionid=")) {
                return part.trim().substring("sessionid=".length());
            }
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (isEmpty(encoded)) {
            return result;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static void sendCode(HttpExchange exchange, int code) throws IOException {
        send(exchange, 200, "{\"code\":" + code + "}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
