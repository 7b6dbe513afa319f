package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar of a download row.
 */
public class HProgressBarLoading extends ProgressBar {

    public HProgressBarLoading(Context context) {
        this(context, null);
    }

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Shows the progress as it is, out of the max set with setMax. */
    public void setNormalProgress(int progress) {
        setProgress(progress);
    }
}
