/*
 * Shows the side menu on large screens as a popup anchored to the iv_fun view instead of a sliding
 * drawer. Drawer gestures are turned off. initViews inflates the pad menu layout into
 * mMDrawercontentView, builds mBuild around it and then runs the parent setup. showMenu ends any
 * action mode, builds through the parent's initialize if the popup is missing, sets the day or
 * night background and shows the popup. isShowing and dismiss act on mBuild alone.
 */
package browser.utils;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;

import browser.ui.activities.HomeActivity;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;

import java.util.Objects;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

public class ResideOldPadUtil extends ResideOldUtil implements ResideUtilImpl {
    public DialogLayer mBuild;
    private final HomeActivity mContext;

    public ResideOldPadUtil(HomeActivity context, ResideUtil.CallBack callBack) {
        super(context, callBack);
        this.mContext = context;
    }

    public void initDrawer() {

    }

    /**
     * This override does nothing. showMenu reaches the parent's initialize explicitly through
     * super when the popup does not exist yet.
     */
    public void initialize() {

    }

    @Override
    protected void initViews() {
        FlowingDrawer drawer = mContext.findViewById(R.id.drawerlayout);
        if (drawer != null) {
            // 0: touch gestures on the drawer disabled
            drawer.setTouchMode(0);
        }

        // The layout is inflated with no parent; the popup below attaches it.
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.reside_cantain_pad_normal, null);

        View v_bottom = mContext.findViewById(R.id.iv_fun);
        // Without the anchor view mBuild stays null, so isShowing returns false, dismiss does
        // nothing and showMenu takes its fallback path.
        if (v_bottom != null) {
            (mBuild = AnyLayer.popup(v_bottom)
                    .contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View v) {
                            return AnimatorFactory.createInAnimator(v);
                        }

                        @Override
                        public Animator createOutAnimator(View v) {
                            return AnimatorFactory.createOutAnimator(v);
                        }
                    })
                    .backgroundColorInt(0))
                    .contentView(mMDrawercontentView)
                    .avoidStatusBar(true)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .onShowListener(new Layer.OnShowListener() {
                        @Override
                        public void onShowing(Layer anyLayer) {
                            // The menu is refreshed each time the popup starts showing, so it
                            // reflects current state on every open.
                            refreshMenu(true);
                        }

                        @Override
                        public void onShown(Layer anyLayer) {
                        }
                    });
            mBuild.onDismissListener(new Layer.OnDismissListener() {

                @Override
                public void onDismissing(Layer anyLayer) {

                }

                @Override
                public void onDismissed(Layer anyLayer) {

                }
            });
        }

        // The parent setup runs last, after mMDrawercontentView and mBuild are assigned.
        super.initViews();
    }

    @Override
    protected void applyMenuBackground() {
        mMDrawercontentView.findViewById(R.id.ll_root).setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? com.norvanex.modulecommon.R.drawable.ignore_night : com.norvanex.modulecommon.R.drawable.ignore_white_all_not_trans);
    }


    @Override
    public void showMenu() {
        try {
            if (Objects.nonNull(mContext) && mContext.mActionMode != null) {
                mContext.mActionMode.finish();
            }
        } catch (Exception e) {

        }
        if (mBuild == null) {
            super.initialize();
        }
        // The background is chosen again on every show, so a night-mode switch since the last open
        // takes effect.
        mMDrawercontentView.findViewById(R.id.ll_root).setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? com.norvanex.modulecommon.R.drawable.ignore_night : com.norvanex.modulecommon.R.drawable.ignore_white_all_not_trans);
        if (mBuild != null) mBuild.show();
        if (mContext.mActionMode != null)
            mContext.mActionMode.finish();
        super.showMenu();
    }


    @Override
    public boolean isShowing() {
        // A popup that was never built counts as not showing.
        return mBuild != null && mBuild.isShown();
    }

    @Override
    public void dismiss() {
        if (mBuild != null) mBuild.dismiss();
    }
}
