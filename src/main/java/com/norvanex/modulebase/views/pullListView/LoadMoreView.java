package com.norvanex.modulebase.views.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer of a PulmListView: says whether the next page is loading or there is nothing more.
 */
public class LoadMoreView extends TextView {

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        showLoading();
    }

    public void showLoading() {
        setText("正在加载…");
    }

    public void showNoMore() {
        setText("没有更多了");
    }
}
