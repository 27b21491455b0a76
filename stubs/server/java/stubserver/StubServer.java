/*
 * Server stand-in: it stands in for the SDK API servers (*.gamesdk.example, api.example), the game
 * server (login.example), the CDN (cdn.example, img.cdn.example, dl.download.example) and the
 * web-socket server (sdk-ws.gamesdk.example:7575), which cannot be had here. HTTPS on
 * 127.0.0.1:443 (path decides, host is ignored), WSS on 127.0.0.1:7575, both with
 * stubs/server/keystore.jks (make-cert.sh). The app's JVM reaches it through
 * -Djdk.net.hosts.file=stubs/server/hosts and the trust store stubs/server/truststore.jks.
 * Answers are computed from the request and kept in memory; SDK replies use {"code","msg","data"}.
 * A request carrying "sign" must be signed as UrlBuilder.sign does with the app key, else -2.
 *
 * Run: java -cp <classes>:Java-WebSocket-1.6.0.jar:slf4j-api.jar stubserver.StubServer [--exit-on-eof]
 *
 * Control (any host): /_stub/set?key=value&... sets settings (defaults give the plain path),
 * /_stub/reset clears settings, state and log, /_stub/log lists what was received (one line each:
 * "GET /path?query body", "WS <message>", "CODE <phone or e-mail> <code>"), /_stub/push?msg=...
 * sends a web-socket message to the connected clients.
 * Settings: own_platform=1 (device id "JkRxRKO1" in init and channel login), web_pay=1,
 * update=force|optional, init_dialog=<url>, login_dialog=<url>, dialog_state=1, mobile_bind=1,
 * notice=1, float_switch=0 (init's sdk_float_switch), auto_login=1 (init's
 * rsdk_user_support_auto_login), switch_mode=1, login_mode=1|2, account_type=<text> (init's keys of
 * those names), realname=1|2|3 (id_card.state for unverified users; also makes pay answer -5014),
 * verify_type=2 (id_card.verify_type: phone and code), realname_force=1, minor_play=1 (minors not
 * denied), app_active=1, float_icon=<text>, res_version=<int> (CDN version, default 1),
 * cert_state / cert_confirm (web-socket certification reply), fail_path=<part of a path> with
 * fail_code and fail_msg (that request answers the error) and fail_status (its HTTP status,
 * default 200), exit_dialog=1|2 (init's oper_config: banner and tags, or recommended games),
 * cch_data=<text> (the order's channel data).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String APP_KEY = "lorveren-app-key";
    static final Map<String, String> settings = new ConcurrentHashMap<>();
    static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    static WsServer ws;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String dir = System.getProperty("stub.dir", "stubs/server");
        int port = Integer.getInteger("stub.port", 443);
        int wsPort = Integer.getInteger("stub.wsPort", 7575);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(dir + "/keystore.jks")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        ws = new WsServer(new InetSocketAddress("127.0.0.1", wsPort), ssl);
        ws.start();
        https.start();
        System.out.println("stub server on 127.0.0.1:" + port + " and wss :" + wsPort);
        if (args.length > 0 && args[0].equals("--exit-on-eof")) {
            // Started by a test JVM: the pipe closes when that JVM ends, however it ends.
            while (System.in.read() >= 0) { }
            System.exit(0);
        }
    }

    static String set(String key) {
        return settings.getOrDefault(key, "");
    }

    static boolean on(String key) {
        return "1".equals(set(key));
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(query, p);
            if (body.trim().startsWith("{")) {
                Map<String, Object> m = Json.obj(body);
                if (m != null) m.forEach((k, v) -> p.put(k, Json.text(v)));
            } else {
                parseForm(body, p);
            }
            if (path.startsWith("/_stub/")) {
                control(ex, path.substring(7), p);
                return;
            }
            log.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
            if (p.containsKey("sign") && !signed(p)) {
                log.add("SIGN-MISMATCH " + path);
                send(ex, 200, "application/json", Json.envelope(-2, "签名错误", ""));
                return;
            }
            expand(p);
            String fail = set("fail_path");
            if (!fail.isEmpty() && path.contains(fail)) {
                send(ex, Integer.parseInt(settings.getOrDefault("fail_status", "200")), "application/json", Json.envelope(Integer.parseInt(
                        settings.getOrDefault("fail_code", "500")), settings.getOrDefault("fail_msg", "error"), ""));
                return;
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            if (path.startsWith("/xhmicro/")) {
                send(ex, 200, "application/json", game(path, p));
            } else if (path.startsWith("/android/")) {
                cdn(ex, path);
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.endsWith(".html") || path.endsWith(".php") || host.startsWith("dl.")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + host + path
                        + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String reply = SdkApi.answer(path, p);
                send(ex, reply == null ? 404 : 200, "application/json",
                        reply == null ? Json.envelope(404, "not found: " + path, "") : reply);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", Json.envelope(500, "stub error: " + e, ""));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void control(HttpExchange ex, String cmd, Map<String, String> p) throws Exception {
        String out = "ok";
        switch (cmd) {
            case "set":
                settings.putAll(p);
                break;
            case "reset":
                settings.clear();
                log.clear();
                SdkApi.reset();
                break;
            case "log":
                synchronized (log) {
                    out = String.join("\n", log);
                }
                break;
            case "push":
                out = String.valueOf(ws.push(p.getOrDefault("msg", "")));
                break;
            default:
                out = "unknown";
        }
        send(ex, 200, "text/plain; charset=utf-8", out);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A value that is (or decrypts to) a JSON object lends its fields to the parameters. */
    static void expand(Map<String, String> p) {
        for (String v : new ArrayList<>(p.values())) {
            String t = v.trim().startsWith("{") ? v : decrypt(v);
            Map<String, Object> m = t.startsWith("{") ? Json.obj(t) : null;
            if (m != null) m.forEach((k, x) -> p.putIfAbsent(k, Json.text(x)));
        }
    }

    /** Checks "sign" as UrlBuilder.sign makes it; a null value the app left out arrives empty. */
    static boolean signed(Map<String, String> p) {
        Map<String, String> rest = new java.util.TreeMap<>(p);
        String sign = rest.remove("sign");
        return sign.equals(sign(rest, true)) || sign.equals(sign(rest, false));
    }

    static String sign(Map<String, String> sorted, boolean withEmpty) {
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> {
            if (withEmpty || !v.isEmpty()) sb.append(k).append('=').append(v).append('&');
        });
        return md5(sb.append("key=").append(APP_KEY).toString());
    }

    // ---- game server ----

    static final Map<String, String> orders = new ConcurrentHashMap<>();

    static String game(String path, Map<String, String> p) {
        if (path.equals("/xhmicro/login")) {
            SdkApi.User u = SdkApi.byToken(p.get("access_token"));
            if (u == null) return Json.str(Json.map("code", 0, "msg", "invalid access_token"));
            // The same user always gets the same text: the launcher compares it with the last one.
            return Json.str(Json.map("code", 1, "msg", "ok", "data", Json.map("openid", u.uid,
                    "channelUID", p.getOrDefault("channelUID", ""), "uname", u.uname)));
        }
        if (path.equals("/xhmicro/charge")) {
            String money = p.getOrDefault("money", "");
            if (!money.matches("\\d+(\\.\\d{1,2})?") || p.getOrDefault("playerId", "").isEmpty())
                return Json.str(Json.map("code", 0, "msg", "bad charge parameters"));
            String orderNo = "G" + System.currentTimeMillis() + orders.size();
            String subject = p.getOrDefault("subject", "");
            // The game sends yuan; the order carries hundredths and subject "<goods id>_<name>".
            Map<String, Object> o = Json.map("money", Math.round(Double.parseDouble(money) * 100),
                    "orderNo", orderNo, "subject", subject.contains("_") ? subject : "goods_" + subject,
                    "playerId", p.get("playerId"), "roleName", p.getOrDefault("roleName", ""),
                    "roleLevel", p.getOrDefault("roleLevel", ""), "serverID", p.getOrDefault("serverID", ""),
                    "serverName", p.getOrDefault("serverName", ""), "openid", p.getOrDefault("openid", ""));
            orders.put(orderNo, Json.str(o));
            return Json.str(o);
        }
        return Json.str(Json.map("code", 0, "msg", "unknown " + path));
    }

    // ---- CDN ----

    static int resVersion() {
        String v = set("res_version");
        return v.isEmpty() ? 1 : Integer.parseInt(v);
    }

    static void cdn(HttpExchange ex, String path) throws Exception {
        int v = resVersion();
        String zip = "update_" + v + ".zip";
        if (path.matches("/android/version(\\.json)?")) {
            send(ex, 200, "application/json", Json.str(Json.map("version", v, "zipName", zip,
                    "url", "https://cdn.example/android/update/" + zip)));
        } else if (path.matches("/android/update/update_\\d+\\.zip")) {
            send(ex, 200, "application/zip", zip(path.replaceAll("\\D", "")));
        } else if (path.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", zip("app"));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The update archive for one resource version, built in memory. */
    static byte[] zip(String version) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("game/"));
            z.putNextEntry(new ZipEntry("game/version.txt"));
            z.write(version.getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("game/index.html"));
            z.write(("<html><body>resources " + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bos.toByteArray();
    }

    /** A small solid PNG, its colour taken from the path so different images differ. */
    static byte[] png(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    // ---- crypto contract (mirrors CryptoUtils) ----

    static SecretKeySpec key(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    static String encrypt(String data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, key(APP_KEY));
            return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static String decrypt(String data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key(APP_KEY));
            return new String(c.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
