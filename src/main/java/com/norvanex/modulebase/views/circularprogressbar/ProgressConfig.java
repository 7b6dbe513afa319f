/*
 * Holds a circular progress bar's fixed settings in one object: interpolators, stroke width,
 * colors, sweep bounds, rotation and sweep durations, and start delay, all set once in the
 * constructor.
 */
package com.norvanex.modulebase.views.circularprogressbar;

import android.view.animation.Interpolator;

class ProgressConfig {
    final Interpolator startInterpolator;
    final Interpolator endInterpolator;
    final float strokeWidth;
    final int[] colors;
    final float minSweep;
    final float maxSweep;
    final int rotationDuration;
    final int sweepDuration;
    final int startDelay;

    ProgressConfig(final Interpolator startInterpolator, final Interpolator endInterpolator,
                   final float strokeWidth, final int[] colors, final float minSweep,
                   final float maxSweep, final int rotationDuration, final int sweepDuration,
                   final int startDelay) {

        this.startInterpolator = startInterpolator;
        this.endInterpolator = endInterpolator;
        this.strokeWidth = strokeWidth;
        // The array is stored as passed, not copied, so later writes by the caller show through
        // here.
        this.colors = colors;
        this.minSweep = minSweep;
        this.maxSweep = maxSweep;
        this.rotationDuration = rotationDuration;
        this.sweepDuration = sweepDuration;
        this.startDelay = startDelay;
    }
}
