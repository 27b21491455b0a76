/*
 * Percent-encodes text for a URL with URLEncoder over UTF-8, so a space becomes "+" rather than
 * "%20" and non-ASCII characters become their UTF-8 byte escapes.
 */
package com.dalterio.framework.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String text) {
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
