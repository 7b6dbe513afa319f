/*
 * Maps animation progress through one shared cubic Bezier path interpolator with control points
 * (0.25, 0.1) and (0.25, 1.0).
 */
package com.norvanex.modulebase.views.progress;

import android.view.animation.Interpolator;

public final class EaseInterpolator implements Interpolator {

    private static final Interpolator EASE_INTERPOLATOR = androidx.core.view.animation.PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

    @Override
    public float getInterpolation(float interpolation) {
        return EASE_INTERPOLATOR.getInterpolation(interpolation);
    }

}
