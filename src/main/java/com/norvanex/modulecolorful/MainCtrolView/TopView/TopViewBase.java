/*
 * Abstract base for the browser's bar views that holds the container view and the host
 * BrowserActivity. It gives subclasses actions that either call the host directly (settings,
 * history, bookmarks, refresh, back, forward) or post HomeActivityEvent messages on the EventBus
 * (QR code, side panel, select, add and delete tab). getTopHeight reports the container's height
 * for the host's layout.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import browser.api.BrowserActivity;
import com.norvanex.modulebase.events.HomeActivityEvent;
import org.greenrobot.eventbus.EventBus;
import tabs.BottomViewInterface;

public abstract class TopViewBase implements BottomViewInterface {
    public LinearLayout container;
    protected final Activity activity;
    BrowserActivity host;


    public TopViewBase(Activity a) {
        activity = a;
        // Throws ClassCastException unless the activity is a BrowserActivity.
        host = (BrowserActivity) activity;
    }

    @Override
    public abstract void setOnClickListener(View.OnClickListener broadcastReceiver);

    protected void openSettings() {
        host.openSettings();
    }

    protected void showQrCode(){
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
    }

    protected void openHistory() {
        host.openHistory();
    }

    protected void openBookmarks() {
        host.openBookmarks();
    }

    protected void refreshPage() {
        host.refreshPage(true, true);
    }


    protected void showResidePanel() {
        // A sticky post keeps the latest event of its type, so a subscriber that registers later
        // still receives it.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));

    }

    protected void goBack() {
        host.goBack();
    }

    protected void goForward() {
        host.goForward();
    }

    protected  void selectPage(int index) {
        // The index travels as a decimal string, e.g. 3 becomes "3".
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, index + ""));

    }

    protected  void addTab() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
    }

    protected void deleteTab(int position) {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, position + ""));
    }

    public int tabIndex = -1;


    @Override
    public int getTopHeight() {
        // Prefers the laid-out height. Before the first layout pass that height is 0, so the
        // container is measured with no size limits to get its wrap-content height. Returns -1
        // when there is no container.
        int top = -1;
        if (container != null) {
            if (container.getHeight() != 0)
                top = container.getHeight();
        }
        if (top == -1) {
            if (container != null) {
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                container.measure(w, h);
                top = container.getMeasuredHeight();
            }
        }
        return top;
    }

}
