/*
 * Produces random identifiers from UUID values with the dashes removed.
 */
package com.dalterio.framework.utils;

import java.util.UUID;

public class IdGenerator {

    /** A random id of 32 hex digits. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
