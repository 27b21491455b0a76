/*
 * Holds zoom exit animators; ZoomOutExit shrinks the content to 30% of its size about its center
 * while fading it to transparent, both over 300 ms.
 */
package com.dalterio.framework.view.dialog;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Exit animations that shrink the content while it fades.
 */
public final class ZoomExit {

    private ZoomExit() {
    }

    public static class ZoomOutExit extends BaseAnimator {
        public ZoomOutExit() {
            duration = 300;
        }

        @Override
        public Animation createAnimation() {
            AnimationSet set = new AnimationSet(true);
            // A pivot of 0.5 relative to self on each axis is the view's center, so the content
            // shrinks toward the middle.
            set.addAnimation(new ScaleAnimation(1f, 0.3f, 1f, 0.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            set.setDuration(duration);
            // Holds the shrunken, invisible end state until BaseDialog's delayed close removes the
            // window.
            set.setFillAfter(true);
            return set;
        }
    }
}
