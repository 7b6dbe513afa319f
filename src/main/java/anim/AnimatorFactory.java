package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Enter and exit animators for dialogs, sheets and panels. Three families: fades, slides from
 * the bottom edge (bottom sheets) and a small zoom with a fade (centred dialogs and tablet
 * panels). Enter animators decelerate, exit animators accelerate.
 */
public class AnimatorFactory {

    private static final long DURATION = 250;

    // ---- fades ----

    public static Animator fadeIn(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(DURATION);
        return animator;
    }

    public static Animator fadeOut(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(DURATION);
        return animator;
    }

    public static Animator createFadeAnimator(View target) {
        return fadeIn(target);
    }

    public static Animator createShowAnimator(View target) {
        return fadeIn(target);
    }

    public static Animator createHideAnimator(View target) {
        return fadeOut(target);
    }

    public static Animator create(View target) {
        return fadeIn(target);
    }

    // ---- slides from the bottom edge ----

    /** Slides the view up from below its own height, fading in. */
    public static Animator bottomEnter(View target) {
        float from = target.getMeasuredHeight() > 0 ? target.getMeasuredHeight() : target.getResources().getDisplayMetrics().heightPixels;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, from, 0f),
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(DURATION);
        return set;
    }

    /** Slides the view down by its own height, fading out. */
    public static Animator bottomExit(View target) {
        float to = target.getMeasuredHeight() > 0 ? target.getMeasuredHeight() : target.getResources().getDisplayMetrics().heightPixels;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), to),
                ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f));
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(DURATION);
        return set;
    }

    public static Animator bottomIn(View target) {
        return bottomEnter(target);
    }

    public static Animator bottomOut(View target) {
        return bottomExit(target);
    }

    public static Animator slideIn(View target) {
        return bottomEnter(target);
    }

    public static Animator slideOut(View target) {
        return bottomExit(target);
    }

    public static Animator slideInBottom(View target) {
        return bottomEnter(target);
    }

    public static Animator slideOutBottom(View target) {
        return bottomExit(target);
    }

    public static Animator createInAnimator(View target) {
        return bottomEnter(target);
    }

    public static Animator createOutAnimator(View target) {
        return bottomExit(target);
    }

    public static Animator createEnterAnimator(View target) {
        return bottomEnter(target);
    }

    public static Animator createExitAnimator(View target) {
        return bottomExit(target);
    }

    public static Animator createEnter(View target) {
        return bottomEnter(target);
    }

    public static Animator createExit(View target) {
        return bottomExit(target);
    }

    // ---- zoom for centred dialogs and tablet panels ----

    /** Grows from 90% to full size, fading in. */
    public static Animator centerEnter(View target) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.9f, 1f),
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(DURATION);
        return set;
    }

    /** Shrinks to 90%, fading out. */
    public static Animator centerExit(View target) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, target.getScaleX(), 0.9f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, target.getScaleY(), 0.9f),
                ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f));
        set.setInterpolator(new AccelerateInterpolator());
        set.setDuration(DURATION);
        return set;
    }

    public static Animator createEnterAltAnimator(View target) {
        return centerEnter(target);
    }

    public static Animator createExitAltAnimator(View target) {
        return centerExit(target);
    }

    public static Animator createEnterPadAnimator(View target) {
        return centerEnter(target);
    }

    public static Animator createExitPadAnimator(View target) {
        return centerExit(target);
    }
}
