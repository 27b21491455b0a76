/*
 * Checks that UrlConfig.applyConfig copies URLs from the log, pay and user sections onto its
 * static fields and leaves other fields alone. It also checks that WebPageConfig takes page links
 * but refuses an ftp vip link, and that a malformed section surfaces as JSONException.
 */
package com.dalterio.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    @Test
    public void applyConfigReplacesUrlsFromEachSection() throws Exception {
        // Taken before the call so the test can show this field is untouched without knowing its
        // default.
        String before = UrlConfig.channelBindUrl;
        JSONObject api = new JSONObject()
                .put("log", new JSONObject().put("device", "https://h/device"))
                // a section may also arrive as JSON text
                .put("pay", new JSONObject().put("create_order", "https://h/order").toString())
                .put("user", new JSONObject().put("login", "https://h/login").put("get_user", "https://h/visitor"));
        UrlConfig.applyConfig(api.toString());

        assertEquals("https://h/device", UrlConfig.deviceCollectUrl);
        assertEquals("https://h/order", UrlConfig.createOrderUrl);
        assertEquals("https://h/login", UrlConfig.loginUrl);
        // The get_user key in the user section fills visitorRegUrl.
        assertEquals("https://h/visitor", UrlConfig.visitorRegUrl);
        assertEquals(before, UrlConfig.channelBindUrl);
    }

    @Test
    public void webPageConfigReplacesPagesAndTakesOnlyHttpVip() throws Exception {
        WebPageConfig.applyConfig(new JSONObject().put("kf", "https://h/kf").put("private_protocal", "https://h/p")
                .put("vip", "ftp://h/vip").toString());
        assertEquals("https://h/kf", WebPageConfig.serviceUrl);
        assertEquals("https://h/p", WebPageConfig.privateProtocolUrl);
        // An ftp link leaves vipUrl empty, while the https link applied below is taken.
        assertEquals("", WebPageConfig.vipUrl);

        WebPageConfig.applyConfig("{\"vip\":\"https://h/vip\"}");
        assertEquals("https://h/vip", WebPageConfig.vipUrl);
    }

    @Test
    public void brokenConfigThrowsTheParseError() {
        try {
            UrlConfig.applyConfig("{\"user\":\"not json\"}");
            fail();
        } catch (Exception e) {
            // The exact class is compared, so a wrapped exception or a subclass would fail the
            // test.
            assertEquals(JSONException.class, e.getClass());
        }
    }
}
