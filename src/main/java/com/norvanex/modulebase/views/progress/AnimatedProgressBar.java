package com.norvanex.modulebase.views.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvanex.modulebase.R;

import app.prefs.MmkvPrefs;

/**
 * Thin page-load progress line. setProgress (0..100) eases the drawn length to the new value;
 * getProgress returns the last value set, not the animated one.
 */
public class AnimatedProgressBar extends View {

    private final Paint mPaint = new Paint();
    private int mProgress;
    private float mDrawnProgress;
    private ValueAnimator mAnimator;

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(100, progress));
        // The colour picked in the style settings (PROGRESSCOLOR), the accent colour until one is.
        mPaint.setColor(MmkvPrefs.getInt("PROGRESSCOLOR", getResources().getColor(R.color.colorAccent)));
        if (mAnimator != null) mAnimator.cancel();
        // Going back (a new page started) jumps, going forward eases.
        if (progress < mProgress) mDrawnProgress = progress;
        mProgress = progress;
        mAnimator = ValueAnimator.ofFloat(mDrawnProgress, progress);
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new EaseInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDrawnProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * mDrawnProgress / 100f, getHeight(), mPaint);
    }
}
