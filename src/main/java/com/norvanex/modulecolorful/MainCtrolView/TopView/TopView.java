/*
 * Abstract base for top-bar views that turns toolbar actions into commands for the hosting
 * activity. Some actions call the activity directly through HomeActivityImpl (back, forward,
 * collect, read mode, sniffing, recent history, refresh). Others post a HomeActivityEvent on the
 * default EventBus, mostly as sticky events with a string payload, while the QR code action is a
 * plain post. Subclasses fill mRootView and wire click listeners, and getTopHeight reports that
 * layout's height.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.MainViewCtrol;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import org.greenrobot.eventbus.EventBus;

public abstract class TopView implements MainViewCtrol {
    public LinearLayout mRootView;

    protected final Activity mContext;
    public int type = -1;
    HomeActivityImpl mHomeActivityImpl;


    /**
     * The cast means the activity passed in must implement HomeActivityImpl, or construction fails
     * with a ClassCastException.
     */
    public TopView(Activity context) {
        this.mContext = context;
        this.mHomeActivityImpl = (HomeActivityImpl) mContext;
    }

    /**
     * Sticky posts keep the latest event of each type in EventBus, so subscribers that register
     * later still receive it.
     */
    protected void doResideShow() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));
    }

    protected void goBack() {
        mHomeActivityImpl.goback();
    }

    protected void goForward() {
        mHomeActivityImpl.navigateNext();
    }

    protected void doCollect() {
        mHomeActivityImpl.collectClick();
    }

    protected void goQrcode() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
    }

    protected void doAdd() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
    }

    protected void doClearWeb() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CLEARTAB, ""));
    }

    /**
     * The tab index travels as a decimal string, so position 2 becomes the payload "2".
     */
    protected void doSwitchWeb(int pos) {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, pos + ""));
    }

    protected void doCloseWeb(int pos) {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, pos + ""));
    }

    protected void goReadMode() {
        mHomeActivityImpl.readMode();
    }

    protected void goSniffMode() {
        mHomeActivityImpl.SniffVideoView(true, true);
    }

    protected void showLatestHitsoty() {
        mHomeActivityImpl.showLastesttenHistory();
    }

    protected void doFresh() {
        mHomeActivityImpl.fresh();
    }

    protected void doIncognito() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DOINCOGIN, ""));
    }

    @Override
    public int getTopHeight() {
        int height = -1;
        if (mRootView != null && mRootView.getHeight() != 0) {
            height = mRootView.getHeight();
        }
        if (height == -1) {
            if (mRootView != null) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightSpec;
                heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                mRootView.measure(widthSpec, heightSpec);
                height = mRootView.getMeasuredHeight();
            }
        }

        return height;
    }

    @Override
    public abstract void setOnClickListener(View.OnClickListener onClickListener);
}
