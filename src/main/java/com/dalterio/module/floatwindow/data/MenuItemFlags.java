/*
 * Three process-wide static flags, one per menu entry; nothing here resets them.
 */
package com.dalterio.module.floatwindow.data;

/**
 * Ball menu entries that still have something new to show.
 */
public class MenuItemFlags {
    public static boolean firstPending, secondPending, thirdPending;
}
