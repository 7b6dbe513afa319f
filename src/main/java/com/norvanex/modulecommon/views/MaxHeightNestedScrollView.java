package com.norvanex.modulecommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.norvanex.modulecommon.R;

/**
 * Scroll container whose height never exceeds mMaxHeight when that value is positive; zero leaves
 * normal NestedScrollView measuring.
 */
public class MaxHeightNestedScrollView extends NestedScrollView {

    /**
     * The maximum height of the view.
     */
    private int mMaxHeight;

    /**
     * This constructor skips attribute parsing, so mMaxHeight stays 0 and no cap applies until
     * setMaxHeight is called.
     */
    public MaxHeightNestedScrollView(Context context) {
        super(context);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Initializes the view.
     *
     * @param context The context of the view.
     * @param attrs   The attributes of the view.
     */
    private void initialize(Context context, AttributeSet attrs) {
        // Obtain the attributes of the view.
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.MaxHeightScrollView);

        // getLayoutDimension also accepts match_parent (-1) or wrap_content (-2); those negatives
        // fail the > 0 check in onMeasure and so disable the cap.
        mMaxHeight = attributes.getLayoutDimension(
                R.styleable.MaxHeightScrollView_maxHeight, mMaxHeight);

        attributes.recycle();
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Initialize the view.
        initialize(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Check the maximum height.
        if (this.mMaxHeight > 0) {
            // Obtain the height attributes.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example: parent offers AT_MOST 800 with max 500, giving AT_MOST 500; EXACTLY 800
            // gives EXACTLY 500; UNSPECIFIED gives AT_MOST 500.
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Create the constraint height measurement specification.
            // An unspecified height falls back to the maximum height.
            int heightConstraint = (heightMode != MeasureSpec.UNSPECIFIED)
                    ? Math.min(height, this.mMaxHeight) : this.mMaxHeight;
            // UNSPECIFIED is turned into AT_MOST so the scroll view cannot grow past the cap when
            // the parent sets no limit.
            int strictHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightConstraint,
                    heightMode != MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            // Call the parent method.
            super.onMeasure(widthMeasureSpec, strictHeightMeasureSpec);
            // Return immediately.
            return;
        }
        // Call the parent method with the default parameters.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the maximum height of the view.
     */
    public void setMaxHeight(int maxHeight) {
        // Clamp the maximum height to a non-negative value.
        maxHeight = Math.max(0, maxHeight);
        // Skipping equal values avoids a needless layout pass.
        if (this.mMaxHeight == maxHeight) {
            // The maximum height has not changed.
            return;
        }
        // A value of 0 here removes the cap entirely.
        this.mMaxHeight = maxHeight;
        // Request layout.
        requestLayout();
    }
}
