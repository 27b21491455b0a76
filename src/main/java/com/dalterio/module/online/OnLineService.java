/*
 * Keeps one web-socket connection for the role that entered the game. connect drops any earlier
 * socket, fetches a token over HTTP, then opens the socket. On open it logs in, may resend a
 * pending certification request, and starts a ping loop on the main looper. Incoming messages are
 * sorted in a fixed order: real-name pushes, certification answers, then acks that clear cached
 * reports. Every outgoing message is built by build as signed JSON. roleInfo doubles as the marker
 * of the current connect, so a shutdown or a newer connect makes a late token reply do nothing.
 */
package com.dalterio.module.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.log.Logger2;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.JsonHttpCallback;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.module.login.data.AccountCache;
import com.dalterio.module.report.certification.CertificationRequest;
import com.dalterio.module.report.certification.CertificationResult;
import com.dalterio.module.report.chat.ChatManager;
import com.dalterio.module.report.event.LevelUpManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;

/**
 * The web-socket "long connection" of the entered role. It gets a token from wsTokenUrl, opens
 * the socket and logs the role in, sends PING_MSG at once and every PING_INTERVAL, and carries the
 * signed reports (chat, level-up, rename, online-time records, age).
 * From the server it takes: real-name pushes (with notify_msg_id) for the RealNameCallback, the
 * "certification" answer ({state, confirm_state}) for the CertificationCallback, and "ack" of a
 * report's msg_id, which drops that report from its manager's cache. Callbacks run on the main
 * looper.
 */
public class OnLineService {

    private static final String TAG = "OnLineService";
    /** Ping text; MsdkManager sets type "1" on resume and "2" on stop. */
    public static String PING_MSG = "{\"action\":\"ping\",\"type\":\"1\"}";
    /**
     * 30,000 ms between pings.
     */
    static final long PING_INTERVAL = 30 * 1000;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile OnLineService instance;

    /**
     * All callbacks and the ping loop run through this main-looper handler, whichever thread the
     * socket reports on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String address = UrlConfig.wsUrl;
    /**
     * Written on the caller's thread and read on socket and main threads, so readers copy it into
     * a local before testing and using it.
     */
    private volatile WebSocketClient client;
    private Context context;
    /**
     * Compared by identity in the token callback; only the map from the newest connect counts, and
     * shutdown sets it to null.
     */
    private HashMap<String, String> roleInfo;
    private RealNameCallback realNameCallback;
    private CertificationCallback certificationCallback;

    /**
     * Reschedules itself only after a successful send, so a closed or missing socket ends the
     * loop; the next onOpen starts it again.
     */
    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (sendMessage(context, PING_MSG)) {
                mainHandler.postDelayed(this, PING_INTERVAL);
            }
        }
    };

    public static OnLineService getInstance() {
        if (instance == null) {
            synchronized (OnLineService.class) {
                if (instance == null) {
                    instance = new OnLineService();
                }
            }
        }
        return instance;
    }

    /** The service, set to connect to address (UrlConfig.wsUrl when empty). */
    public static OnLineService obtainInstance(String address) {
        OnLineService service = getInstance();
        if (!TextUtils.isEmpty(address)) {
            service.address = address;
        }
        return service;
    }

    /** Connects with the role that entered the game, replacing any earlier connection. */
    public void connect(Context ctx, final HashMap<String, String> role) {
        // Closing the old socket and clearing roleInfo first means a token request still pending
        // from an earlier connect is ignored when it answers.
        shutdown(ctx);
        // The application context is kept because this singleton outlives any activity.
        context = ctx.getApplicationContext();
        roleInfo = role;
        CertificationRequest.sendRequest(context, new JsonHttpCallback() {
            @Override
            public void onDataReceived(ApiResponse response) {
                try {
                    String token = new JSONObject(response.data).getString("token");
                    // A shutdown or another connect while the token was on its way wins.
                    if (roleInfo == role) {
                        // The token goes only into the login message sent from onOpen.
                        open(token, role);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger2.log(TAG, "ws token failed: " + code + " " + msg);
            }
        });
    }

    private void open(final String token, final HashMap<String, String> role) {
        client = new WebSocketClient(URI.create(address)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Login carries role_id, role_name and server_id plus the token, and is always the
                // first message on a new socket.
                HashMap<String, String> data = roleData(role);
                data.put("token", token);
                send(build(context, "login", data));
                // A certification request made while the socket was down is sent here, but only if
                // AccountCache still marks it pending and a callback is set.
                if (AccountCache.pendingCertification && certificationCallback != null) {
                    send(buildCertificationMessage());
                }
                // Posted rather than run, so the first ping is sent on the main thread right after
                // login.
                mainHandler.post(pingTask);
            }

            @Override
            public void onMessage(String message) {
                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger2.log(TAG, "closed: " + code + " " + reason);
            }

            @Override
            public void onError(Exception e) {
                Logger2.log(TAG, "error: " + e);
            }
        };
        client.connect();
    }

    /**
     * The checks run in this order: any message with notify_msg_id goes to the real-name path even
     * when its action is "certification" or "ack". Messages matching none of the three are
     * dropped.
     */
    private void handleMessage(String message) {
        try {
            final JSONObject json = new JSONObject(message);
            String action = json.optString("action");
            if (json.has("notify_msg_id")) {
                // The raw message text is handed to CertificationResult, not the parsed object.
                final CertificationResult result = new CertificationResult(message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // realNameCallback is read when the posted task runs, so a callback set in
                        // between still gets the result.
                        if (realNameCallback != null) {
                            realNameCallback.onRealNameResult(result);
                        }
                    }
                });
            } else if ("certification".equals(action)) {
                // Clearing the flag at once stops a later reconnect from asking again.
                AccountCache.pendingCertification = false;
                // Unlike the real-name path, the callback is captured when the message arrives, so
                // a later setter does not receive this answer.
                final CertificationCallback callback = certificationCallback;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCertification(json);
                        }
                    }
                });
            } else if ("ack".equals(action)) {
                // A missing msg_id becomes "", and removing an unknown id leaves both caches as
                // they were.
                String msgId = json.optString("msg_id");
                ChatManager.chatCache.remove(msgId);
                LevelUpManager.cache.remove(msgId);
            }
        } catch (JSONException e) {
            // Malformed server messages are only logged.
            Logger2.log(TAG, "bad message: " + message);
        }
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /** Sends payload if the socket is open; false when it is not or payload is empty. */
    public boolean sendMessage(Context ctx, String payload) {
        // The local copy keeps a concurrent shutdown from setting the field to null between the
        // checks and the send.
        WebSocketClient c = client;
        if (c == null || !c.isOpen() || TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            // A send that throws, for example on a socket closing in between, is reported as false
            // instead of reaching the caller.
            c.send(payload);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setRealNameCallback(RealNameCallback callback) {
        realNameCallback = callback;
    }

    /**
     * Asks the server for the platform certification state, now if connected, otherwise as soon as
     * the socket opens (while AccountCache.pendingCertification is set).
     */
    public void requestPlatformCertification(CertificationCallback callback) {
        // The callback is kept even while disconnected; the request is then sent from onOpen if
        // AccountCache.pendingCertification is set.
        certificationCallback = callback;
        if (isConnected()) {
            // The boolean result is ignored; a failed send here is not retried until the next
            // open.
            sendMessage(context, buildCertificationMessage());
        }
    }

    /** Online-time start record; "" while no role is connected. */
    public String buildStartRecordMessage(Context ctx) {
        return buildRecord(ctx, "start_record");
    }

    /** Online-time stop record; "" while no role is connected. */
    public String buildStopRecordMessage(Context ctx) {
        return buildRecord(ctx, "stop_record");
    }

    /**
     * Unlike the record messages, this needs no connected role and always returns a signed
     * message.
     */
    public String buildRealNameMessage(String age, Context ctx) {
        HashMap<String, String> data = new HashMap<>();
        data.put("age", age);
        return build(ctx, "real_name", data);
    }

    /** Closes the socket and forgets the role; a later connect starts again. */
    public void shutdown(Context ctx) {
        // Cleared first, so a token reply still in flight sees a changed roleInfo and does not
        // reopen.
        roleInfo = null;
        mainHandler.removeCallbacks(pingTask);
        WebSocketClient c = client;
        // Set to null before close, so isConnected and sendMessage fail at once rather than during
        // the close.
        client = null;
        if (c != null) {
            c.close();
        }
    }

    /**
     * Signs with the context saved by connect.
     */
    private String buildCertificationMessage() {
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", AccountCache.uid);
        return build(context, "certification", data);
    }

    private String buildRecord(Context ctx, String action) {
        // Copied once, so a shutdown on another thread cannot turn it null between the check and
        // roleData.
        HashMap<String, String> role = roleInfo;
        if (ctx == null || role == null) {
            return "";
        }
        HashMap<String, String> data = roleData(role);
        // Unix time in whole seconds.
        data.put("record_time", String.valueOf(System.currentTimeMillis() / 1000));
        return build(ctx, action, data);
    }

    /**
     * Renames the role map's roleId, roleName and serverId to the server's snake_case keys; a
     * missing key becomes a null value.
     */
    private static HashMap<String, String> roleData(HashMap<String, String> role) {
        HashMap<String, String> data = new HashMap<>();
        data.put("role_id", role.get("roleId"));
        data.put("role_name", role.get("roleName"));
        data.put("server_id", role.get("serverId"));
        return data;
    }

    /** Signed message {action, msg_id, tm, data, sign}, signed as the report messages are. */
    private static String build(Context ctx, String action, HashMap<String, String> data) {
        // Seconds, so msg_id is action plus seconds: action "login" at tm "100" gives "login100".
        // Two messages of one action in the same second share a msg_id.
        String tm = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature covers the data fields together with action, msg_id and tm, but not the
        // sign field itself.
        HashMap<String, String> signParams = new HashMap<>(data);
        signParams.put("action", action);
        signParams.put("msg_id", action + tm);
        signParams.put("tm", tm);
        JSONObject json = new JSONObject();
        try {
            JSONObject body = new JSONObject();
            for (String key : data.keySet()) {
                body.put(key, data.get(key));
            }
            json.put("action", action);
            json.put("msg_id", action + tm);
            json.put("tm", tm);
            json.put("data", body);
            json.put("sign", UrlBuilder.sign(signParams, DeviceIdPrefs.getSignKey(ctx)));
        } catch (JSONException e) {
            // If a put fails, whatever was already added is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    public interface RealNameCallback {
        void onRealNameResult(CertificationResult result);
    }

    public interface CertificationCallback {
        void onCertification(JSONObject message);
    }
}
