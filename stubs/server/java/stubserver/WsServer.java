/*
 * Part of the server stand-in (see StubServer): the web-socket server (wss, port 7575). It logs
 * every message, answers a platform-certification request with {state, confirm_state} and sends
 * what /_stub/push hands it.
 */
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;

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
        String action = m == null ? "" : Json.text(m.get("action"));
        if (action.contains("certification")) {
            String state = StubServer.settings.getOrDefault("cert_state", "1");
            String confirm = StubServer.settings.getOrDefault("cert_confirm", "1");
            conn.send(Json.str(Json.map("action", action, "msg_id", Json.text(m.get("msg_id")),
                    "state", Integer.parseInt(state), "confirm_state", Integer.parseInt(confirm))));
        } else if (m != null && m.get("msg_id") != null) {
            // Acknowledges a report, so the app drops it from its resend cache.
            conn.send(Json.str(Json.map("action", "ack", "msg_id", Json.text(m.get("msg_id")))));
        }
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
