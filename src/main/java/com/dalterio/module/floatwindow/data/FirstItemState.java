/*
 * A single static flag with no reset of its own, shared by whoever writes and reads it.
 */
package com.dalterio.module.floatwindow.data;

/**
 * Whether the ball menu's first entry has something new to show.
 */
public class FirstItemState {
    public static boolean pending;
}
