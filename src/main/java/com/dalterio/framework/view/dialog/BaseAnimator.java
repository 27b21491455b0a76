/*
 * Base for the dialog animations: subclasses build a fresh Animation on each call, and BaseDialog
 * reads getDuration to time its delayed close.
 */
package com.dalterio.framework.view.dialog;

import android.view.animation.Animation;

/**
 * An enter or exit animation for BaseDialog's content view: plain view animations.
 */
public abstract class BaseAnimator {

    /**
     * Length in milliseconds, which subclasses override in their constructors.
     */
    protected long duration = 500;

    public abstract Animation createAnimation();

    public long getDuration() {
        return duration;
    }
}
