package com.norvanex.modulecommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.norvanex.modulecommon.R;

/**
 * ScrollView counterpart of MaxHeightNestedScrollView, with the same measuring rule: a positive
 * mMaxHeight caps the height.
 */
public class MaxHeightScrollView extends ScrollView {

	/**
	 * The maximum height of the view.
	 */
	private int mMaxHeight;

	/**
	 * No attributes are read here, so the cap starts at 0, meaning none.
	 */
	public MaxHeightScrollView(Context context) {
		super(context);
	}
	
	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}
	
	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Initialize the view.
		initialize(context, attrs);
	}

	/**
	 * Initializes the view.
	 * @param context The context of the view.
	 * @param attrs The attributes of the view.
	 */
	private void initialize(Context context, AttributeSet attrs) {
		// Obtain the attributes of the view.
		TypedArray attributes = context.obtainStyledAttributes(
				attrs, R.styleable.MaxHeightScrollView);

		// A wrap_content or match_parent value comes back negative and leaves the view uncapped.
		mMaxHeight = attributes.getLayoutDimension(
				R.styleable.MaxHeightScrollView_maxHeight, mMaxHeight);

		attributes.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Check the maximum height.
		if (this.mMaxHeight > 0) {
			// Obtain the height attributes.
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Example: EXACTLY 900 with max 400 gives EXACTLY 400; AT_MOST 300 gives AT_MOST 300;
			// UNSPECIFIED gives AT_MOST 400.
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			// Create the constraint height measurement specification.
			int heightConstraint = MeasureSpec.makeMeasureSpec(
					heightMode != MeasureSpec.UNSPECIFIED ?
					Math.min(height, this.mMaxHeight) : this.mMaxHeight,
					heightMode != MeasureSpec.EXACTLY ?
					MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
			// Call the parent method.
			super.onMeasure(widthMeasureSpec, heightConstraint);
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
		if (this.mMaxHeight == maxHeight) {
			// The maximum height has not changed.
			return;
		}
		// Setting 0 turns the cap off on the next layout.
		this.mMaxHeight = maxHeight;
		// Request layout.
		requestLayout();
	}

}
