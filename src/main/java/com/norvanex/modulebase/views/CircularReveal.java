/*
 * Runs a circular reveal (show) or conceal (hide) on a view through ViewAnimationUtils. show and
 * hide create a RevealAnimator with one radius fixed at zero; go computes the centre and the other
 * radius from the view's size, or from an anchor view's centre when one is set, then starts the
 * animator. When the animation ends, or creating it fails, the final visibility is applied and the
 * optional end listener is called.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewAnimationUtils;

public class CircularReveal {
    /**
     * When null, getDefaultDuration falls back to 618 ms.
     */
    private static Long defaultDuration;


    public static RevealAnimator show(View targetView) {
        return new RevealAnimator(targetView, true);
    }
    public static RevealAnimator hide(View targetView) {
        return new RevealAnimator(targetView, false);
    }

    private static long getDefaultDuration() {
        return defaultDuration != null ? defaultDuration : 618L;
    }

    public static class RevealAnimator {
        private View targetView;
        private boolean isShow;
        /**
         * Read once at construction, so the default in effect then is kept.
         */
        private long duration = getDefaultDuration();
        /**
         * Null means computed in go: a show fills in the end radius, a hide the start radius.
         */
        private Float startRadius;
        private Float endRadius;
        /**
         * When non-null, the reveal is centred on this view's centre rather than the target's.
         */
        private View anchorView;
        private OnRevealEndListener endListener;

        public RevealAnimator(View targetView, boolean b) {
            this.targetView = targetView;
            isShow = b;
            // Show grows from a point and hide shrinks to a point; the other radius stays null
            // until go.
            if (b) {
                startRadius = 0f;
            } else {
                endRadius = 0f;
            }
        }
        private void onRevealFinished() {
            if (isShow) {
                targetView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the view's layout space and size for a later
                // go.
                targetView.setVisibility(View.INVISIBLE);
            }
            if (endListener != null) {
                endListener.onRevealEnd();
            }
        }
        public RevealAnimator setDuration(long duration) {
            this.duration = duration;
            return this;
        }
        @SuppressLint("NewApi")
        public void start() {
            // Same as go with no end listener.
            go(null);
        }
        @SuppressLint("NewApi")
        public void go(OnRevealEndListener onRevealEndListener) {
            // Replaces any listener from an earlier go on the same animator.
            this.endListener = onRevealEndListener;
            int cx;
            int cy;
            double endR;
            if (anchorView != null) {
                int[] anchorLoc = new int[2];
                anchorView.getLocationInWindow(anchorLoc);
                int anchorCx = anchorLoc[0] + anchorView.getWidth() / 2;
                int anchorCy = anchorLoc[1] + anchorView.getHeight() / 2;
                int[] targetLoc = new int[2];
                targetView.getLocationInWindow(targetLoc);
                int targetX = targetLoc[0];
                int targetY = targetLoc[1];
                // The anchor centre is clamped into the target's window bounds and made
                // target-relative, then the radius reaches the farthest corner. Example: target at
                // (100,200) sized 300x400 with anchor centre (50,250) gives cx 0, cy 50, hugeR
                // 300, hugeR2 350, endR about 460.98.
                int clampedX = Math.min(Math.max(targetX, anchorCx), targetX + targetView.getWidth());
                int clampedY = Math.min(Math.max(targetY, anchorCy), targetY + targetView.getHeight());
                int targetWidth = targetView.getWidth();
                int targetHeight = targetView.getHeight();
                // 中心点换算为相对目标视图的坐标
                cx = clampedX - targetX;
                cy = clampedY - targetY;
                int hugeR = Math.max(cx, targetWidth - cx);
                int hugeR2 = Math.max(cy, targetHeight - cy);
                endR = Math.sqrt(hugeR * hugeR + hugeR2 * hugeR2);
            } else {
                // Centre of the target in target-relative coordinates.
                cx = targetView.getWidth() / 2;
                cy = targetView.getHeight() / 2;
                int targetWidth = targetView.getWidth();
                int targetHeight = targetView.getHeight();
                endR = Math.sqrt(targetWidth * targetWidth + targetHeight * targetHeight);
            }
            // Truncation then +1 keeps the radius at or above the computed distance: 460.98
            // becomes 461.
            int finalEndRadius = (int) endR + 1;
            // Only a null radius is filled, so a RevealAnimator reused after its target resizes
            // keeps the radius from its first run.
            if (isShow && endRadius == null) {
                endRadius = finalEndRadius + 0f;
            } else if (!isShow && startRadius == null) {
                startRadius = finalEndRadius + 0f;
            }
            try {
                Animator animator = ViewAnimationUtils.createCircularReveal(
                        targetView,
                        cx, cy,
                        startRadius,
                        endRadius);
                // Made visible before starting so a hide is seen while it shrinks; the final state
                // is set in onRevealFinished.
                targetView.setVisibility(View.VISIBLE);
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onRevealFinished();
                    }
                });
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If creating or starting the animator throws, for example on a detached view, the
                // end state and listener are still applied at once.
                onRevealFinished();
            }
        }

    }

    public interface OnRevealEndListener {
        void onRevealEnd();
    }



}
