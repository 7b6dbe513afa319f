package com.norvanex.modulebase.views.dragLinear;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children added through addDragView can be reordered by long-pressing their
 * drag handle and moving the finger along the layout's orientation. The dragged child follows the
 * finger and trades places with a neighbour once it passes that neighbour's middle, so the child
 * order always matches what the user sees.
 */
public class DragLinearLayout extends LinearLayout {

    private View mDragView;
    private float mDownPos;

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds child at the end; a long press on dragHandle (the child itself or a view inside it)
     * starts dragging the child.
     */
    public void addDragView(final View child, View dragHandle) {
        addView(child);
        dragHandle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startDrag(child);
                return true;
            }
        });
    }

    private void startDrag(View child) {
        if (child.getParent() != this) return;
        mDragView = child;
        mDownPos = Float.NaN;
        child.setAlpha(0.6f);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    private float pos(MotionEvent ev) {
        return isHorizontal() ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(mDownPos)) {
                    mDownPos = pos(ev) - translation(mDragView);
                }
                onDragMove(pos(ev) - mDownPos);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
        }
        return true;
    }

    private float translation(View v) {
        return isHorizontal() ? v.getTranslationX() : v.getTranslationY();
    }

    private void setTranslation(View v, float t) {
        if (isHorizontal()) v.setTranslationX(t);
        else v.setTranslationY(t);
    }

    private int start(View v) {
        return isHorizontal() ? v.getLeft() : v.getTop();
    }

    private int size(View v) {
        return isHorizontal() ? v.getWidth() : v.getHeight();
    }

    private void onDragMove(float offset) {
        setTranslation(mDragView, offset);
        int index = indexOfChild(mDragView);
        float center = start(mDragView) + offset + size(mDragView) / 2f;
        if (index + 1 < getChildCount()) {
            View next = getChildAt(index + 1);
            if (center > start(next) + size(next) / 2f) {
                swap(index, index + 1, next);
                return;
            }
        }
        if (index > 0) {
            View prev = getChildAt(index - 1);
            if (center < start(prev) + size(prev) / 2f) {
                swap(index, index - 1, prev);
            }
        }
    }

    /**
     * Moves the dragged child to the neighbour's index. The neighbour's size is taken from the
     * finger offset so the dragged child stays under the finger after the next layout pass.
     */
    private void swap(int from, int to, View neighbour) {
        View dragged = mDragView;
        float shift = to > from ? size(neighbour) : -size(neighbour);
        removeViewInLayout(dragged);
        addViewInLayout(dragged, to, dragged.getLayoutParams(), true);
        mDownPos += shift;
        setTranslation(dragged, translation(dragged) - shift);
        requestLayout();
        invalidate();
    }

    private void stopDrag() {
        setTranslation(mDragView, 0);
        mDragView.setAlpha(1f);
        mDragView = null;
    }
}
