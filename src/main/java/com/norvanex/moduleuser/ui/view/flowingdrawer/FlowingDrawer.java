package com.norvanex.moduleuser.ui.view.flowingdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's side drawer (id drawerlayout): an ElasticDrawer whose menu can be recoloured
 * for day and night themes.
 */
public class FlowingDrawer extends ElasticDrawer {

    public FlowingDrawer(Context context) {
        super(context);
    }

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the menu's background, behind its content. */
    public void setMenuBackground(int color) {
        View menu = getMenuView();
        if (menu != null) {
            menu.setBackgroundColor(color);
        }
    }
}
