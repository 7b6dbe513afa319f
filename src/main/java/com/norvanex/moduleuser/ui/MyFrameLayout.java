/*
 * Frame layout that reports changes to its own geometry to the default EventBus as ADDLOG
 * HomeActivityEvent messages, so a listener can record each time its bottom margin or padding is
 * set.
 */
package com.norvanex.moduleuser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

// Posts a log event whenever the layout params or the padding change

public class MyFrameLayout extends FrameLayout {
    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The params are applied first. Only MarginLayoutParams then produce an event, carrying
        // bottomMargin as in "setLayoutParams-6=>24"; other param types post nothing.
        super.setLayoutParams(params);
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDLOG, "setLayoutParams-6=>" + marginLayoutParams.bottomMargin));
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Posts on every call, even when the values have not changed, as text such as
        // "setPadding-6=>0::10::0::0" in left, top, right, bottom order.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDLOG, "setPadding-6=>" + left + "::" + top + "::" + right + "::" + bottom));

    }
}
