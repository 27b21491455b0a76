/*
 * Encrypts and decrypts text with AES, taking the key bytes from the MD5 of a key string and
 * carrying the ciphertext as Base64. encrypt and encodeRequest encode UTF-8 text; the decrypt
 * overloads reverse it, and the Context overload uses the app key saved in DeviceIdPrefs. Neither
 * direction throws: both return "" on failure.
 */
package com.dalterio.framework.utils;

import android.content.Context;

import com.dalterio.framework.config.DeviceIdPrefs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the MD5 of the key, as standard Base64 text. The server uses the
 * same cipher for request data and its encrypted fields.
 */
public class CryptoUtils {

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result means failure; real output is never empty, because padding always
            // adds at least one block.
            return "";
        }
    }

    /** "" when the text cannot be decrypted with this key. */
    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // trim() drops surrounding whitespace, such as a trailing newline, before decoding. A
            // wrong key usually fails the padding check and ends in the catch.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts a server field with the app key. */
    public static String decrypt(Context context, String data) {
        return decrypt(data, DeviceIdPrefs.getAppKey(context));
    }

    public static String decode(Context context, String data) {
        return decrypt(context, data);
    }

    public static String encodeRequest(String json, String key) {
        return encrypt(json, key);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // MD5 always yields 16 bytes, so any key string gives AES-128. A null key throws here, and
        // the callers turn that into "".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5, "AES");
    }
}
