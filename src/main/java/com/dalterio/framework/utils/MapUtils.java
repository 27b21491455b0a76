/*
 * Renders a string-to-string map as one line of log text by handing it to String.valueOf, which
 * falls back to the map's own toString.
 */
package com.dalterio.framework.utils;

import java.util.HashMap;

public class MapUtils {

    /** The map as text for logs; "null" for null. */
    public static String mapToString(HashMap<String, String> map) {
        return String.valueOf(map);
    }
}
