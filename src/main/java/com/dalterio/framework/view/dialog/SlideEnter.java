/*
 * Holds slide-in animators; SlideLeftEnter moves the content from one view width to the left into
 * place over 300 ms, slowing as it arrives.
 */
package com.dalterio.framework.view.dialog;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Enter animations that slide the content in from one side.
 */
public final class SlideEnter {

    private SlideEnter() {
    }

    public static class SlideLeftEnter extends BaseAnimator {
        public SlideLeftEnter() {
            // Replaces the 500 ms base default.
            duration = 300;
        }

        @Override
        public Animation createAnimation() {
            // A from-x of -1 relative to self is one full width to the left; y stays at 0.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(duration);
            return animation;
        }
    }
}
