/*
 * Part of the server stand-in (see StubServer): the web-socket server (wss, port 7575). It logs
 * every message, checks signs and the login token, answers "certification" with {state,
 * confirm_state}, acknowledges other messages by msg_id and sends what /_stub/push hands it.
 */
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;

class WsServer extends WebSocketServer {

    WsServer(InetSocketAddress address, SSLContext ssl) {
        super(address);
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    /** Sends msg to every open connection and returns how many got it. */
    int push(String msg) {
        int n = 0;
        for (WebSocket c : getConnections()) {
            if (c.isOpen()) {
                c.send(msg);
                n++;
            }
        }
        StubServer.log.add("WS-PUSH " + msg + " -> " + n);
        return n;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        StubServer.log.add("WS-OPEN " + handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        StubServer.log.add("WS " + message);
        Map<String, Object> m = Json.obj(message);
        if (m == null) return;
        String action = Json.text(m.get("action"));
        String msgId = Json.text(m.get("msg_id"));
        if (m.containsKey("sign") && !signed(m)) {
            StubServer.log.add("WS-SIGN-MISMATCH " + action);
            conn.send(Json.str(Json.map("action", "error", "msg_id", msgId, "msg", "sign error")));
        } else if (action.equals("login")) {
            Map<String, Object> data = Json.obj(Json.text(m.get("data")));
            boolean ok = data != null && SdkApi.byToken(Json.text(data.get("token"))) != null;
            conn.send(Json.str(Json.map("action", "login", "msg_id", msgId, "code", ok ? 200 : -1)));
            if (!ok) conn.close(4001, "invalid token");
        } else if (action.equals("certification")) {
            String state = StubServer.settings.getOrDefault("cert_state", "1");
            String confirm = StubServer.settings.getOrDefault("cert_confirm", "1");
            conn.send(Json.str(Json.map("action", action, "msg_id", msgId,
                    "state", Integer.parseInt(state), "confirm_state", Integer.parseInt(confirm))));
        } else if (!msgId.isEmpty()) {
            // Reports (chat, level_up, role_rename, records, age) are acknowledged by msg_id.
            conn.send(Json.str(Json.map("action", "ack", "msg_id", msgId)));
        }
    }

    /** The sign of {action, msg_id, tm, data{...}, sign}: data's fields with action, msg_id and tm. */
    static boolean signed(Map<String, Object> m) {
        Map<String, String> all = new TreeMap<>();
        Map<String, Object> data = Json.obj(Json.text(m.get("data")));
        if (data != null) data.forEach((k, v) -> all.put(k, Json.text(v)));
        for (String k : new String[] {"action", "msg_id", "tm"}) {
            if (m.containsKey(k)) all.put(k, Json.text(m.get(k)));
        }
        return Json.text(m.get("sign")).equals(StubServer.sign(all, true));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        StubServer.log.add("WS-CLOSE " + code);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StubServer.log.add("WS-ERROR " + ex);
    }

    @Override
    public void onStart() {
    }
}
