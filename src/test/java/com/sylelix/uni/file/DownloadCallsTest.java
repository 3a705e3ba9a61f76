/*
 * Runs the module's download calls against a local HTTP server that is started before each test
 * and stopped after it. The server picks its reply by path prefix: /go/ redirects with a 302,
 * /files/ and /late/ send the fixed body (the latter after a pause), and anything else gets a 404.
 * Each test calls through Answers.call, which returns once the module's final callback arrives or
 * the answers stop coming. It then checks the recorded answers and compares the saved bytes with
 * BODY.
 */
package com.sylelix.uni.file;

import static com.sylelix.uni.file.Answers.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.sylelix.uni.file.utils.ErrorEnum;
import com.sylelix.uni.file.utils.WeexSourcePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

public class DownloadCallsTest extends ModuleTestBase {

    /**
     * Shared across tests and filled again in every serve() with the same pattern, so each
     * download can be checked byte for byte.
     */
    private static final byte[] BODY = new byte[50000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Each byte is i cut to eight bits, which gives a repeating 0 to 255 run; for example,
        // index 257 holds 1.
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/go/")) {
                // Keeps the rest of the path, so /go/files/b.bin points to base + /files/b.bin.
                exchange.getResponseHeaders().add("Location", base + "/" + path.substring(4));
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/files/") || path.startsWith("/late/")) {
                if (path.startsWith("/late/")) {
                    // Holds this reply back 0.3 s, so the batch has one slow entry beside quick
                    // ones.
                    LockSupport.parkNanos(300_000_000L);
                }
                // Sends the exact length up front, which gives the module a total to compute
                // percent from.
                exchange.sendResponseHeaders(200, BODY.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(BODY);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Zero means stop at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void downloadFile() throws Exception {
        Answers answers = call(module, "downloadFile", "url", base + "/files/x.bin", "saveDir", path("dl"), "fileName", "y.bin");
        assertEquals("start", answers.list.get(0).getJSONObject("data").getString("type"));
        double percent = 0;
        // The first answer is start and the last is the finished one. Every answer in between must
        // be downloading, with percent strictly rising and ending at exactly 1.0.
        for (JSONObject answer : answers.list.subList(1, answers.list.size() - 1)) {
            assertEquals("downloading", answer.getJSONObject("data").getString("type"));
            assertTrue(answer.getJSONObject("data").getDoubleValue("percent") > percent);
            percent = answer.getJSONObject("data").getDoubleValue("percent");
        }
        assertEquals(1.0, percent, 0);
        assertEquals(path("dl/y.bin"), answers.data().getString("path"));
        assertArrayEquals(BODY, bytes(path("dl/y.bin")));

        // Without saveDir or fileName the file lands in WeexSourcePath.savePath, named after the
        // URL's last path segment with the query ?v=1 left off.
        String saved = call(module, "downloadFile", "url", base + "/files/z.bin?v=1").data().getString("path");
        assertEquals(WeexSourcePath.savePath + "/z.bin", saved);
        assertArrayEquals(BODY, bytes(saved));
    }

    @Test
    public void downloadFileErrors() throws Exception {
        // For a non-http scheme only the message is checked; the 404 case also checks the code and
        // the error type in data.
        assertEquals("url地址格式不正确", call(module, "downloadFile", "url", "ftp://127.0.0.1/x").last().getString("message"));
        Answers missing = call(module, "downloadFile", "url", base + "/nothing.bin", "saveDir", path("dl"));
        assertEquals(ErrorEnum.FILE_DOWNLOAD_ERROR.getCode(), missing.last().getIntValue("code"));
        assertEquals("error", missing.data().getString("type"));
    }

    @Test
    public void batchDownloadFollowsTheRedirectAndGoesOnAfterAFailure() throws Exception {
        Answers answers = call(module, "batchDownload", "list", new String[]{base + "/nothing.bin", base + "/late/a.bin", base + "/go/files/b.bin"}, "saveDir", path("batch"));
        Set<String> done = new HashSet<>();
        for (JSONObject answer : answers.list) {
            String type = answer.getJSONObject("data").getString("type");
            // Only finished answers count: success, or error carrying the download error code.
            // Start and downloading answers are skipped, and the set makes the check independent
            // of the order in which the three finish.
            if ("success".equals(type) || "error".equals(type) && answer.getIntValue("code") == ErrorEnum.FILE_DOWNLOAD_ERROR.getCode()) {
                done.add(type + " " + answer.getJSONObject("data").getString("url"));
            }
        }
        // The 404 entry fails without stopping the batch, and the /go/ entry is saved after the
        // redirect is followed.
        assertEquals(Set.of("error " + base + "/nothing.bin", "success " + base + "/late/a.bin", "success " + base + "/go/files/b.bin"), done);
        assertArrayEquals(BODY, bytes(path("batch/a.bin")));
        assertArrayEquals(BODY, bytes(path("batch/b.bin")));
    }

    @Test
    public void getRedirectUrl() throws Exception {
        JSONObject redirect = call(module, "getRedirectUrl", "url", base + "/go/files/a.bin").data();
        assertTrue(redirect.getBooleanValue("isRedirect"));
        assertEquals(base + "/files/a.bin", redirect.getString("location"));
        // For a URL that does not redirect, location echoes the requested URL and isRedirect is
        // false.
        JSONObject plain = call(module, "getRedirectUrl", "url", base + "/files/a.bin").data();
        assertFalse(plain.getBooleanValue("isRedirect"));
        assertEquals(base + "/files/a.bin", plain.getString("location"));
    }
}
