/*
 * Runs one NettyHttpServer on a background thread for the whole class and sends it requests
 * through HttpURLConnection: GET and POST carry an action name and URL-encoded JSON data, and each
 * reply is a JSON object with the action's result fields plus X_STATUS_CODE, 1 on success and -1
 * on error. startServer waits until the port accepts connections, and stopServer expects start to
 * return once the server is shut down.
 */
package com.ai.ipu.server.connect.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP service started directly, behind the licence check of ConnectServerStart.
 */
public class NettyHttpServerTest {

    /**
     * Static so that startServer and stopServer, both static, work on the same instance.
     */
    private static final NettyHttpServer server = new NettyHttpServer();
    private static Thread serverThread;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.setServerPort(port);
        // start blocks until the server channel closes, so it needs its own thread; an exception
        // from it is rethrown on that thread, not on the test thread.
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server.start();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        serverThread.start();
        // Up to 100 attempts 100 ms apart, about ten seconds, until a connect succeeds; if none
        // does, the method still returns and the tests fail at their first request.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // shutdown closes the server channel, which lets start leave its closeFuture wait and shut
        // down its event loop groups; the join allows ten seconds for that.
        server.shutdown();
        serverThread.join(10000);
        assertFalse("start() did not return", serverThread.isAlive());
    }

    private static HttpURLConnection open(String query) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:" + port + "/" + query).openConnection();
    }

    private static String text(HttpURLConnection conn) throws IOException {
        // Error replies are expected as 200 too, since the failure shows only in X_STATUS_CODE.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static JSONObject read(HttpURLConnection conn) throws IOException {
        return new JSONObject(text(conn));
    }

    private static JSONObject get(String query) throws IOException {
        return read(open(query));
    }

    /**
     * URL-encodes the JSON so its braces, quotes and colons survive inside a query or form body.
     */
    private static String data(String json) throws IOException {
        return URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void getRunsTheActionAndReturnsCookies() throws Exception {
        HttpURLConnection conn = open("?action=add&data=" + data("{\"a\":2,\"b\":3}"));
        // The cookie sent is expected back unchanged in Set-Cookie.
        conn.setRequestProperty("Cookie", "sid=abc");
        JSONObject result = read(conn);
        assertEquals(5, result.getInt("sum"));
        assertEquals(1, result.getInt("X_STATUS_CODE"));
        assertEquals("sid=abc", conn.getHeaderField("Set-Cookie"));
    }

    private static String post(String query, String body) throws IOException {
        HttpURLConnection conn = open(query);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // A form content type, so the action and data fields can come from the body.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return text(conn);
    }

    @Test
    public void postRunsTheActionFromAFormBody() throws Exception {
        JSONObject result = new JSONObject(post("", "action=add&data=" + data("{\"a\":4,\"b\":5}")));
        assertEquals(9, result.getInt("sum"));
        assertEquals(1, result.getInt("X_STATUS_CODE"));
    }

    @Test
    public void postRunsOneActionForQueryAndBody() throws Exception {
        // A 10000-character pad makes the body large; the exact reply string shows one action ran
        // and returned only sum and status, with the pad not echoed.
        char[] pad = new char[10000];
        Arrays.fill(pad, 'x');
        String body = "data=" + data("{\"a\":4,\"b\":5,\"pad\":\"" + new String(pad) + "\"}");
        assertEquals("{\"X_STATUS_CODE\":1,\"sum\":9}", post("?action=add", body));
        // Here action and data come from the query and the body's x=1 field does not change the
        // result.
        assertEquals("{\"X_STATUS_CODE\":1,\"sum\":9}", post("?action=add&data=" + data("{\"a\":4,\"b\":5}"), "x=1"));
    }

    @Test
    public void errorsAnswerStatusMinusOne() throws Exception {
        // In order: no action, an unknown action, data that is a JSON array rather than an object,
        // and data without a.
        String[] queries = {"?data=" + data("{}"), "?action=unknown", "?action=add&data=" + data("[1,2]"),
            "?action=add&data=" + data("{\"b\":1}")};
        for (String query : queries) {
            JSONObject result = get(query);
            assertEquals(query, -1, result.getInt("X_STATUS_CODE"));
            assertFalse(query, result.has("sum"));
        }
        // The reply info ends with the message that the add action throws when a is missing.
        assertTrue(get(queries[3]).getString("X_RESULT_INFO").endsWith(":a is required"));
    }
}
