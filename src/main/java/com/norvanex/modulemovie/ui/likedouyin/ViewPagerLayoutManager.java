/*
 * Lays out a RecyclerView as a pager: a LinearLayoutManager whose PagerSnapHelper snaps to one
 * item per page and reports page events to a PageChangeListener. A child attaching while it is the
 * only child yields onInitComplete. Scrolling that comes to rest with one child yields
 * onPageSelected. Each detached child yields onPageRelease, with a direction taken from the sign
 * of the last scroll delta. Every callback is skipped while no listener is set.
 */
package com.norvanex.modulemovie.ui.likedouyin;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * <pre>
 * @Desc 页面滚动监听事件
 * </pre>
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private RecyclerView recyclerView;
    private PagerSnapHelper snapHelper;
    private PageChangeListener pageListener;
    /**
     * Last dy or dx passed to a scroll; positive or zero means moving toward later items.
     */
    private int scrollDelta;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }


    /**
     * The snap helper and the child attach listener both need the RecyclerView, so they are hooked
     * up only once this manager is attached to it.
     */
    @Override
    public void onAttachedToWindow(final RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        snapHelper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }


    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE: {
                View viewIdle = snapHelper.findSnapView(this);
                if (viewIdle == null) {
                    break;
                }
                int positionIdle = getPosition(viewIdle);
                // A single remaining child means the snap has settled on one full page; isBottom
                // is true only for the last item.
                if (pageListener != null && getChildCount() == 1) {
                    pageListener.onPageSelected(positionIdle, positionIdle == getItemCount() - 1);
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_DRAGGING: {
                View viewDrag = snapHelper.findSnapView(this);
                if (viewDrag == null) {
                    break;
                }
                getPosition(viewDrag);
                break;
            }
            case RecyclerView.SCROLL_STATE_SETTLING: {
                View viewSettling = snapHelper.findSnapView(this);
                if (viewSettling == null) {
                    break;
                }
                getPosition(viewSettling);
                break;
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);

    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (null != pageListener && getChildCount() == 1) {
                pageListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Zero counts as forward, so a detach with no recorded scroll reports isNext true.
            if (scrollDelta >= 0) {
                if (null != pageListener) {
                    pageListener.onPageRelease(true, getPosition(view));
                }
            } else {
                if (null != pageListener) {
                    pageListener.onPageRelease(false, getPosition(view));
                }
            }
        }
    };

    public void setOnViewPagerListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }


}
