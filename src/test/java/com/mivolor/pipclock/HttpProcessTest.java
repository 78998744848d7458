/*
 * Checks HttpProcess and JsonParser three ways: against the app's URLs, with files from the www
 * directory read directly as the expected text; against a local HttpServer that fails on purpose;
 * and against a host that can't be resolved.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivolor.network.AppConstant;
import com.mivolor.network.HttpProcess;
import com.mivolor.network.JSONObjectApp;
import com.mivolor.network.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpProcessTest extends AppTest {

    private static final String UNKNOWN_HOST = "http://unknown-host.example/clock.html";

    /**
     * The path is relative to the working directory of the test run.
     */
    private static String served(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/www", path)));
    }

    @Test
    public void getsReturnTheServedFileOrTheFailureValue() throws Exception {
        String clocks = served("Upload/PIPClock/clock.html");
        assertEquals(clocks, HttpProcess.postDataOnServer(AppConstant.CLOCK_DOWNLOAD_URL));
        // A missing file and an unreachable host both give "-1", not an exception.
        assertEquals("-1", HttpProcess.postDataOnServer(AppConstant.MAIN_URL + "missing.html"));
        assertEquals("-1", HttpProcess.postDataOnServer(UNKNOWN_HOST));
        // getData returns the same body with its newlines removed, while postDataOnServer keeps
        // them.
        assertEquals(clocks.replace("\n", ""), HttpProcess.getData(AppConstant.CLOCK_DOWNLOAD_URL));
        assertEquals("-1", HttpProcess.getData(UNKNOWN_HOST));
    }

    @Test
    public void emptyGetReplyAndFailedFormPostAreRetried() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The first two replies are empty and the third is ok, so a result of ok after three
            // calls shows that empty replies are retried.
            byte[] body = calls.incrementAndGet() < 3 ? new byte[0] : "ok".getBytes();
            // A length of -1 tells HttpServer to send no body; otherwise the exact byte count is
            // declared.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/form", exchange -> {
            if (posts.incrementAndGet() == 1) {
                exchange.close(); // the connection drops before a reply
                return;
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/";
            assertEquals("ok", HttpProcess.postDataOnServer(url));
            assertEquals(3, calls.get());
            // The first form POST loses its connection, so posts reaching 2 shows one retry.
            assertEquals("ok", HttpProcess.postDataOnServerPOST(url + "form", List.of(new BasicNameValuePair("a", "1"))));
            assertEquals(2, posts.get());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void postsReturnTheServedReplyOrTheFailureValue() throws Exception {
        String ads = served("DroidAPI/PIPCLOCKAD/adapi.html").replace("\n", "");
        List<NameValuePair> form = List.of(new BasicNameValuePair("package", "com.mivolor.pipclock"));
        assertEquals(ads, HttpProcess.postDataOnServer(AppConstant.MAIN_URL_AD, "a=1".getBytes()));
        assertEquals(ads, HttpProcess.postDataOnServerPOST(AppConstant.MAIN_URL_AD, form));
        // On failure the byte-body overload gives an empty string while the form version gives
        // "-1".
        assertEquals("", HttpProcess.postDataOnServer(UNKNOWN_HOST, "a=1".getBytes()));
        assertEquals("-1", HttpProcess.postDataOnServerPOST(UNKNOWN_HOST, form));
    }

    @Test
    public void jsonReadersReadRepliesAndGiveNothingForBadText() throws Exception {
        String apps = HttpProcess.postDataOnServer(AppConstant.API_APP);
        // Four records in the app list; entry 2 is read field by field through JSONObjectApp.
        assertEquals(4, JsonParser.getTotalRecords(apps));
        JSONObjectApp app = JsonParser.getAppDetail(apps).get(2);
        assertEquals("Bubble Level", app.getAppName());
        assertEquals("com.mivolor.level", app.getAppPackage());
        assertEquals("level_icon", app.getAppIcon());
        assertEquals("level_banner", app.getAppBanner());
        assertEquals("ad_2.png", JsonParser.getAdDetail(HttpProcess.postDataOnServer(AppConstant.MAIN_URL_AD)).get(1).getAdImg());
        assertEquals("0", JsonParser.getThemeDetail(HttpProcess.postDataOnServer(AppConstant.CLOCK_DOWNLOAD_URL)).get(7).getIsAssets());

        // Text that isn't the expected JSON yields zero or an empty list rather than an exception.
        assertEquals(0, JsonParser.getTotalRecords("-1"));
        assertTrue(JsonParser.getAppDetail("-1").isEmpty());
        assertTrue(JsonParser.getAdDetail("{}").isEmpty());
        assertTrue(JsonParser.getThemeDetail("").isEmpty());
    }
}
