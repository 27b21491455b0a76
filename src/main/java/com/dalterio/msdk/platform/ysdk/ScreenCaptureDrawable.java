package com.dalterio.msdk.platform.ysdk;

/**
 * A screen capture the game hands to the platform; the platform only keeps it.
 */
public interface ScreenCaptureDrawable {
}
