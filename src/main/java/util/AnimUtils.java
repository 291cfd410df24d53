package util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * View animations.
 */
public class AnimUtils {
    /** Scales the view from one size to another and, when repeating, back again without end. */
    public static AnimatorSet createScaleAnim(View view, float from, float to, long duration, boolean repeat) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", from, to);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", from, to);
        // INFINITE with REVERSE runs from→to and then to→from in turn; without repeat each axis
        // plays once.
        if (repeat) {
            for (ObjectAnimator a : new ObjectAnimator[]{x, y}) {
                a.setRepeatCount(ValueAnimator.INFINITE);
                a.setRepeatMode(ValueAnimator.REVERSE);
            }
        }
        AnimatorSet set = new AnimatorSet();
        // The set's duration is applied to both animators, so the two axes stay in step.
        set.setDuration(duration);
        set.playTogether(x, y);
        return set;
    }
}
