package com.norvanex.moduletheme.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that lays out all its rows at once instead of scrolling, so the home icon grid is
 * measured at full height inside its scrolling parent and is not refreshed on scroll.
 */
public class NoFreshGridView extends GridView {

    public NoFreshGridView(Context context) {
        super(context);
    }

    public NoFreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
