/*
 * Holds slide-out animators; SlideLeftExit moves the content one view width to the left over 300
 * ms, speeding up as it goes.
 */
package com.dalterio.framework.view.dialog;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Exit animations that slide the content out to one side.
 */
public final class SlideExit {

    private SlideExit() {
    }

    public static class SlideLeftExit extends BaseAnimator {
        public SlideLeftExit() {
            // BaseDialog waits this many milliseconds before it closes the window, so it must stay
            // equal to the animation's own duration.
            duration = 300;
        }

        @Override
        public Animation createAnimation() {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(duration);
            // Keeps the content at its off-screen end position, so it does not jump back between
            // the animation's end and the delayed close.
            animation.setFillAfter(true);
            return animation;
        }
    }
}
