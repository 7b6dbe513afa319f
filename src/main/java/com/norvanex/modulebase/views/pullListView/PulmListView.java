package com.norvanex.modulebase.views.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when it is scrolled to its last row ("pull up to load
 * more"). A footer shows the loading state; onFinishLoading2 ends one load.
 */
public class PulmListView extends ListView {

    public interface OnPullUpLoadMoreListener {
        void onLoadMore();
    }

    private OnPullUpLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private boolean loading = false;
    private boolean noMoreData = false;

    public PulmListView(Context context) {
        this(context, null);
    }

    public PulmListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMoreView = new LoadMoreView(context);
        addFooterView(loadMoreView, null, false);
        loadMoreView.setVisibility(View.GONE);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
                    loadMore();
                }
            }
        });
    }

    public void setOnPullUpLoadMoreListener(OnPullUpLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView view) {
        removeFooterView(loadMoreView);
        loadMoreView = view;
        addFooterView(loadMoreView, null, false);
    }

    /** Shows the footer in its loading state (a load started by the caller). */
    public void showLoadMoreView() {
        loading = true;
        noMoreData = false;
        loadMoreView.showLoading();
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void loadMore() {
        if (loading || noMoreData || loadMoreListener == null) return;
        showLoadMoreView();
        loadMoreListener.onLoadMore();
    }

    /**
     * Ends a load. noMoreData stops further loads (until showLoadMoreView) and says so in the
     * footer; hideLoadMoreView hides the footer.
     */
    public void onFinishLoading2(boolean noMoreData, boolean hideLoadMoreView) {
        loading = false;
        this.noMoreData = noMoreData;
        if (noMoreData) loadMoreView.showNoMore();
        loadMoreView.setVisibility(hideLoadMoreView ? View.GONE : (noMoreData ? View.VISIBLE : View.GONE));
    }
}
