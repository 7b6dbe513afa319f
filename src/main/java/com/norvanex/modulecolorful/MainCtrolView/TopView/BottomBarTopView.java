/*
 * Places the inherited bar container at the bottom of the host's root layout, padded above the
 * navigation bar, and reports no top offset.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.content.Context;
import android.widget.RelativeLayout;

import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import com.norvanex.modulecolorful.R;

public class BottomBarTopView extends TopBarView {
    public BottomBarTopView(Context activity) {
        super(activity);
    }

    @Override
    protected void addHeadView() {
        container.setId(R.id.home_bottom_id);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int navigationHeight = ScreenUtils.getNavigationBarHeight(activity);
        // Bottom padding equals the navigation bar height only when a navigation bar is present,
        // keeping the buttons out from under it; otherwise it is 0.
        int padding = StatusBarUtils.hasNavigationBar ? navigationHeight : 0;
        container.setPadding(0, 0, 0, padding);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        host.getRootLayout()
                .addView(container, lp);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.cop_pad_bottom;
    }

    @Override
    public int getTopHeight() {
        // Returns 0 because the bar sits at the bottom; getShowHeight still exposes the
        // superclass's height for callers that need the bar's real size.
        return 0;
    }

    @Override
    public int getShowHeight() {
        return super.getTopHeight();
    }
}
