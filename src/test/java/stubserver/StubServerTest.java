package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The server stand-in answers the code's own host names over HTTPS (hosts file and trust store). */
public class StubServerTest {

    @Before
    public void setUp() {
        StubServerProcess.reset();
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void channelLoginTokenOpensTheGameServer() throws Exception {
        JSONObject init = new JSONObject(get("https://sy.gamesdk.example/sdk/v1/Init/_do"));
        assertEquals(200, init.getInt("code"));
        assertTrue(init.getJSONObject("data").getJSONObject("api").getJSONObject("user").has("cch_login"));

        JSONObject login = new JSONObject(get("https://channel.gamesdk.example/v2/User/login?uid=u1&token=t1"));
        String token = login.getJSONObject("data").getString("access_token");
        assertEquals(1, new JSONObject(get("https://login.example/xhmicro/login?access_token=" + token)).getInt("code"));
        assertEquals(0, new JSONObject(get("https://login.example/xhmicro/login?access_token=forged")).getInt("code"));
        assertTrue(StubServerProcess.log().contains("GET /v2/User/login?uid=u1&token=t1"));
    }

    @Test
    public void settingsChangeTheCdnVersion() throws Exception {
        assertEquals(1, new JSONObject(get("https://cdn.example/android/version")).getInt("version"));
        StubServerProcess.set("res_version", "3");
        assertEquals("update_3.zip", new JSONObject(get("https://cdn.example/android/version")).getString("zipName"));
        assertEquals(404, ((HttpURLConnection) new URL("https://cdn.example/android/none").openConnection()).getResponseCode());
    }
}
