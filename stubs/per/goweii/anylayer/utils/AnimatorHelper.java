// Stand-in for AnyLayer (per.goweii.anylayer), which no registry serves: ready-made animators.
package per.goweii.anylayer.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimatorHelper {

    private static float height(View target) {
        int h = target.getHeight();
        return h > 0 ? h : target.getResources().getDisplayMetrics().heightPixels / 2f;
    }

    /** Slides up from below its place while fading in. */
    public static Animator createBottomAlphaInAnim(View target) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, height(target) * 0.3f, 0f),
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(250);
        return set;
    }

    /** Slides down out of sight. */
    public static Animator createBottomOutAnim(View target) {
        ObjectAnimator a = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), height(target));
        a.setDuration(220);
        return a;
    }

    /** Slides up a little while fading out. */
    public static Animator createTopAlphaOutAnim(View target) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), -height(target) * 0.3f),
                ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f));
        set.setDuration(220);
        return set;
    }
}
