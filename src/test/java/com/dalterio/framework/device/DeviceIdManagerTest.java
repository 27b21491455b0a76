/*
 * Checks three parts of the device layer. The device ID stays the same across calls and is
 * restored after the preferences are wiped. Request crypto round-trips with the stored app key and
 * yields empty text on a bad key or bad input. UrlBuilder.sign builds its MD5 over sorted
 * parameters.
 */
package com.dalterio.framework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dalterio.framework.config.DeviceIdPrefs;
import com.dalterio.framework.constants.PrefKeys;
import com.dalterio.framework.net.UrlBuilder;
import com.dalterio.framework.utils.CryptoUtils;
import com.dalterio.open.common.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsOneDeviceIdAcrossCallsAndAfterPrefsAreCleared() {
        // External storage must read as mounted so the encrypted copy can be written and read
        // back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = DeviceIdManager.getInstance().getDeviceId(context);
        // Expects 32 lowercase hex characters; the id itself is passed as the failure message.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdManager.getInstance().getDeviceId(context));

        // The encrypted copy under external storage brings it back.
        context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, DeviceIdManager.getInstance().getDeviceId(context));
    }

    @Test
    public void cryptoRoundTripsWithTheAppKeyAndRejectsAnotherKey() {
        // The app key is stored before encoding, so the context-based decrypt and decode below use
        // the same key.
        context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.APP_KEY, "app-key").commit();
        String secret = CryptoUtils.encodeRequest("{\"uname\":\"张三\"}", DeviceIdPrefs.getCryptoKey(context));
        assertNotEquals("", secret);
        assertFalse(secret.contains("张三"));
        assertEquals("{\"uname\":\"张三\"}", CryptoUtils.decrypt(context, secret));
        assertEquals("{\"uname\":\"张三\"}", CryptoUtils.decode(context, secret));
        // A wrong key, or text that is not Base64, gives an empty string rather than an exception.
        assertEquals("", CryptoUtils.decrypt(secret, "other-key"));
        assertEquals("", CryptoUtils.decrypt("not base64!", "app-key"));
    }

    @Test
    public void signSortsParamsAndAppendsKey() {
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        // Keys are sorted, the null-valued c is dropped and key=k goes last, so the expected value
        // is the lowercase MD5 of a=1&b=2&key=k.
        assertEquals(EncryptUtils.encryptMD5ToString("a=1&b=2&key=k").toLowerCase(), UrlBuilder.sign(params, "k"));
    }
}
