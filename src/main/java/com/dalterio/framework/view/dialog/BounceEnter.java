/*
 * Groups bounce enter animators behind a private constructor. Each nested animator passes its
 * starting edge and the inherited 500 ms duration to the shared bounceFrom builder.
 */
package com.dalterio.framework.view.dialog;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Enter animations that drop the content in from one edge and overshoot a little.
 */
public final class BounceEnter {

    private BounceEnter() {
    }

    /**
     * fromYSelf counts multiples of the view's own height: -1 starts one height above the resting
     * place and 1 one height below, and the content fades in as it moves.
     */
    static Animation bounceFrom(float fromYSelf, long duration) {
        // true makes the fade and the move share the set's overshoot interpolator, so both ease
        // past the end and settle back together.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYSelf, Animation.RELATIVE_TO_SELF, 0));
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(duration);
        return set;
    }

    public static class BounceTopEnter extends BaseAnimator {
        @Override
        public Animation createAnimation() {
            // Falls from one full view height above into place over duration, 500 ms unless
            // changed.
            return bounceFrom(-1f, duration);
        }
    }

    public static class BounceBottomEnter extends BaseAnimator {
        @Override
        public Animation createAnimation() {
            return bounceFrom(1f, duration);
        }
    }
}
