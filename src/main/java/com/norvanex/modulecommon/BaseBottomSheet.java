/*
 * Base for bottom sheets shown with AnyLayer. A subclass's initDialog must leave
 * mMDrawercontentView and mBuild set, for example by assigning the view and calling buildDialog,
 * because showSheet calls it only while mBuild is null and then uses both. buildDialog anchors the
 * view at the bottom over a translucent dark scrim and lets outside touches and the back key close
 * it. It also reports each dismissal to the BottomSheetCallback set through setCallback. showSheet
 * closes the host's top activity, widens the view to match_parent, sets a night or day background
 * and displays the layer.
 */
package com.norvanex.modulecommon;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.BrowserActivity;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

public abstract class BaseBottomSheet {
    /**
     * Static, so one slot is shared by every subclass; destory clears it for all of them.
     */
    public static BaseBottomSheet mInstance;
    public per.goweii.anylayer.dialog.DialogLayer mBuild;
    public Context mContext;
    public View mMDrawercontentView;
    protected BottomSheetCallback mCb;

    public boolean isShowing() {
        // False before the first initDialog, since mBuild starts null.
        return mBuild != null && mBuild.isShown();
    }

    public void destory() {
        mInstance = null;
    }

    protected abstract void initDialog();

    public void dismiss() {
        if (mBuild != null && mBuild.isShown()) {
            mBuild.dismiss();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only builds and stores the layer; nothing appears until show or showSheet calls
     * mBuild.show().
     */
    public void buildDialog() {
        (mBuild = AnyLayer.dialog(mContext)
                .contentView(mMDrawercontentView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createEnterAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createExitAnimator(target);
                    }
                }))
                .onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(per.goweii.anylayer.Layer anyLayer) {

                    }

                    @Override
                    public void onDismissed(per.goweii.anylayer.Layer anyLayer) {
                        // mCb is read at dismissal time, so a callback set after building still
                        // fires; an exception it throws is logged rather than propagated.
                        try {
                            if (mCb != null) {
                                mCb.onDismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void setCallback(BottomSheetCallback cb) {
        this.mCb = cb;
    }

    public void show() {
        showSheet(false);
    }

    public void showSheet(boolean hidden) {
        // Here the cast is guarded by instanceof; any exception from finishing is ignored so the
        // sheet still shows.
        try {
            if (mContext instanceof BrowserActivity) {
                if (((BrowserActivity) mContext).getTopActivity() != null) {
                    ((BrowserActivity) mContext).getTopActivity().finish();
                }
            }
        } catch (Exception ignored) {
        }
        if (mBuild == null) {
            initDialog();
        }
        if (mMDrawercontentView != null) {
            // The width is forced to match_parent; new params also use wrap_content for the height.
            ViewGroup.LayoutParams layoutParams = mMDrawercontentView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mMDrawercontentView.setLayoutParams(layoutParams);
        }
        // Replaces the background on every show, so a background set in initDialog does not
        // survive showing.
        mMDrawercontentView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_addpage_night : R.drawable.bg_download_sheet);
        // show passes false, so only direct showSheet(true) callers reach swipeDismiss(View.GONE).
        if (hidden) {
            mBuild.swipeDismiss(View.GONE);
        }
        mBuild.show();
    }


    /**
     * Single hook, invoked from the layer's onDismissed.
     */
    public static abstract class BottomSheetCallback {
        public abstract void onDismiss();
    }
}
