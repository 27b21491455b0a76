/*
 * Holds one process-wide flag for the find-password flow; nothing in this class resets it.
 */
package com.dalterio.module.common.state;

/**
 * Flags of the account-safety flows. findPwdFlow is set once a find-password lookup found a
 * contact to send a code to.
 */
public class SafeFlags {
    public static boolean findPwdFlow;
}
