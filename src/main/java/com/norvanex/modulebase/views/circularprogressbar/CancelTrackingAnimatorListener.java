package com.norvanex.modulebase.views.circularprogressbar;

import android.animation.Animator;

/**
 * Tracks start and cancel so that isRunning is false after a cancel, even though Android still
 * calls onAnimationEnd afterward.
 */
public abstract class CancelTrackingAnimatorListener implements Animator.AnimatorListener {

    private boolean started = false;
    private boolean cancelled = false;

    CancelTrackingAnimatorListener() {
    }

    /**
     * Returns true if the animation has been started and is currently running (not cancelled),
     * otherwise false.
     */
    public boolean isRunning() {
        return started && !cancelled;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Runs before started is reset, so isRunning is still true inside the handler unless the
        // animation was cancelled.
        onAnimationFinished(animation);
        started = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Restarting clears any earlier cancel.
        cancelled = false;
        started = true;
    }

    /**
     * Handler for animation finish.
     */
    protected abstract void onAnimationFinished(Animator animation);
}
