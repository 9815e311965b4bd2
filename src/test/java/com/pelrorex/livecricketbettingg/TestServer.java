/*
 * A JUnit rule that starts an HTTP server on a free loopback port before each test and stops it
 * after. It points the app's API base and the app list URL at that server. Each request is turned
 * into one map of its query and form parameters plus its path and method. It is recorded and
 * answered with the JSON queued for its key. The handler runs on the server's thread while tests
 * call reply(), count() and last() from theirs, so both sides lock the same rule instance.
 */
package com.pelrorex.livecricketbettingg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.pelrorex.livecricketbettingg.util.ApiConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/** A local server for each test: answers each betting API action, or the app list, with the JSON set for it. */
public class TestServer extends ExternalResource {
    /**
     * Keyed by the request's action parameter, or "apps" for the app list path.
     */
    public final Map<String, String> replies = new HashMap<>();
    /**
     * Every request in arrival order, each a map of its parameters with "path" and "method" added.
     */
    public final List<Map<String, String>> requests = new ArrayList<>();
    public String url;
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // Joining the raw query and the body behind "?" lets one Uri parse both; for a name
            // found in both, getQueryParameter returns the query's value since it comes first.
            Uri uri = Uri.parse("?" + exchange.getRequestURI().getRawQuery() + "&" + body);
            Map<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            params.put("path", path);
            params.put("method", exchange.getRequestMethod());
            // App list requests carry no action, so they are keyed by their path instead.
            String key = path.contains("getAllApplications") ? "apps" : params.get("action");
            String reply;
            // Inside the lambda, this is the rule itself, so this block shares its lock with the
            // synchronized methods.
            synchronized (this) {
                requests.add(params);
                reply = replies.get(key);
            }
            // With nothing queued for the key, the body is "server error" and the status below
            // becomes 500.
            byte[] bytes = (reply == null ? "server error" : reply).getBytes(StandardCharsets.UTF_8);
            // Image requests always get the gold drawable's bytes, and the empty reply makes them
            // answer 200.
            if (path.endsWith(".png")) {
                reply = "";
                bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/gold.png"));
            }
            exchange.sendResponseHeaders(reply == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        url = base;
        // These static URLs are overwritten for each test, so every screen reaches this test's own
        // server.
        ApiConstants.API_URL = base + "/cricket_betting/index.php";
        StartActivity.apiUrl = base + "/admin/api/getAllApplications/";
    }

    public synchronized void reply(String key, String json) {
        replies.put(key, json);
    }

    public synchronized int count() {
        return requests.size();
    }

    public synchronized Map<String, String> last() {
        // Throws IndexOutOfBoundsException if no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, as Volley delivers there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 tries with a 10 ms sleep each give about five seconds, and the looper is idled
        // before each check so the delivered replies are applied.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }
}
