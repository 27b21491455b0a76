/*
 * Exercises HttpHelper and the event tracker against a local JDK HttpServer that is started fresh
 * for each test on a free port. The server routes by path to canned replies and records the
 * request method, with the decoded query or body, in received. call sends a GET or POST with a
 * JsonHttpCallback and pumps the main looper until a code arrives, since replies are posted there.
 * The tests cover parameter encoding, an error code inside a normal reply, a non-JSON reply, an
 * HTTP failure, a signed tracked event and an empty URL.
 */
package com.dalterio.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.device.DeviceIdManager;
import com.dalterio.module.track.EventTracker;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread writes it while the test thread polls it.
     */
    private volatile String received;

    /** What reached the callback: onDataReceived gives code 200 and data. */
    private static class Result {
        /**
         * Boxed so that null can mean no callback has run yet.
         */
        Integer code;
        String msg;
        String data;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the real port below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            // GET parameters arrive in the query and POST parameters in the body; whichever is
            // present is URL-decoded, so an encoded a=x y is recorded as GET a=x y.
            received = exchange.getRequestMethod() + " " + URLDecoder.decode(query != null ? query : body, StandardCharsets.UTF_8);
            int status = 200;
            String reply;
            // Both /ok and /err answer HTTP 200 with JSON that carries its own code, /text answers
            // 200 with non-JSON, and any other path gets HTTP 502.
            if (path.equals("/ok")) {
                reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"7\"}}";
            } else if (path.equals("/err")) {
                reply = "{\"code\":403,\"msg\":\"denied\",\"data\":\"\"}";
            } else if (path.equals("/text")) {
                reply = "<html>not json</html>";
            } else {
                status = 502;
                reply = "bad gateway";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result call(boolean post, String url, HashMap<String, String> params) throws Exception {
        final Result result = new Result();
        JsonHttpCallback callback = new JsonHttpCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                result.code = errno;
                result.msg = errmsg;
            }

            @Override
            public void onDataReceived(ApiResponse response) {
                result.code = response.code;
                result.msg = response.msg;
                result.data = response.data;
            }
        };
        if (post) {
            HttpHelper.post(url, params, callback);
        } else {
            HttpHelper.get(url, params, callback);
        }
        // The reply is delivered on the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 s; if no callback came, code stays null and the (int) casts in the
        // tests throw.
        while (result.code == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void getReachesServerAndDataComesBack() throws Exception {
        Result r = call(false, base + "/ok", params("a", "x y"));
        // The space in the value must survive both encoding and the server's decoding.
        assertEquals("GET a=x y", received);
        assertEquals(200, (int) r.code);
        assertEquals("7", new JSONObject(r.data).getString("id"));
    }

    @Test
    public void postSendsFormAndServerErrorCodeGoesToOnError() throws Exception {
        Result r = call(true, base + "/err", params("name", "张三&1"));
        assertEquals("POST name=张三&1", received);
        assertEquals(403, (int) r.code);
        assertEquals("denied", r.msg);
        // data stays null, which shows that the 403 went to onError rather than onDataReceived.
        assertEquals(null, r.data);
    }

    @Test
    public void unparsableReplyAndHttpFailureAreErrors() throws Exception {
        Result text = call(true, base + "/text", new HashMap<>());
        // A reply that is not JSON ends in onError with the parse-error code.
        assertEquals(JsonHttpCallback.PARSE_ERROR_CODE, (int) text.code);

        Result down = call(false, base + "/down", new HashMap<>());
        assertEquals(502, (int) down.code);
        // The HTTP status becomes the code, and the message holds the fixed prefix plus the
        // response body.
        assertTrue(down.msg, down.msg.startsWith("网络请求失败:") && down.msg.contains("bad gateway"));
    }

    @Test
    public void trackedEventReachesCollectUrlSignedWithAppKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.APP_KEY, "app-key").commit();
        // Points the tracker's node_log URL at the local server so the event is posted there.
        UrlConfig.applyConfig("{\"log\":{\"node_log\":\"" + base + "/ok\"}}");
        received = null;
        EventTracker.trackEvent(context, "login_button_forget");
        long end = System.currentTimeMillis() + 10000;
        // Only waits for the server to see the request; the tracker's reply is not checked, so the
        // looper is not pumped.
        while (received == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        HashMap<String, String> sent = new HashMap<>();
        // Splits the decoded body into pairs and cuts each at its first '='; this works only while
        // no decoded value contains '&'.
        for (String pair : received.substring("POST ".length()).split("&")) {
            sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("login_button_forget", sent.get("event"));
        assertEquals(DeviceIdManager.getInstance().getDeviceId(context), sent.get("dev"));
        // Removing sign first lets the test recompute it over the remaining fields with the same
        // app key.
        String sign = sent.remove("sign");
        assertEquals(UrlBuilder.sign(sent, "app-key"), sign);
    }

    @Test
    public void emptyUrlFailsWithoutRequest() throws Exception {
        received = null;
        Result r = call(true, "", new HashMap<>());
        // An empty URL reports code 0, and because received stays null, no request was sent.
        assertEquals(0, (int) r.code);
        assertEquals(null, received);
    }
}
