package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.R;

/**
 * RecyclerView counterpart of MaxHeightScrollView, with the same measuring rule: a positive
 * mMaxHeight (attribute maxHeight) caps the height; zero leaves normal measuring.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        mMaxHeight = attributes.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, mMaxHeight);
        attributes.recycle();
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMaxHeight > 0) {
            int height = MeasureSpec.getSize(heightSpec);
            int heightMode = MeasureSpec.getMode(heightSpec);
            int heightConstraint = (heightMode != MeasureSpec.UNSPECIFIED)
                    ? Math.min(height, mMaxHeight) : mMaxHeight;
            heightSpec = MeasureSpec.makeMeasureSpec(heightConstraint,
                    heightMode != MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
