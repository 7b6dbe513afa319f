/*
 * Shows a bottom-sheet main menu for the home activity. It inflates the menu layout once, styles
 * it for day or night, and on each show sizes the sheet from a stored height percentage. It wires
 * touch handling so the sheet can be dragged between half and full height or dragged down to
 * dismiss. A background task then refreshes user info and menu state. show() triggers initDialog()
 * when no dialog exists yet, which runs initView(), buildDialog() and refreshData() once, guarded
 * by the init flag. Both touch listeners share startY and mCurrentState.
 */
package browser.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import app.image.ImageLoader;
import app.menu.UserSession;
import app.prefs.MmkvPrefs;
import app.util.ScreenUtils;

import browser.api.BrowserActivity;
import browser.ui.activities.HomeActivity;
import browser.ui.activities.SettingsActivity;
import browser.view.CustomBox;
import browser.view.InterceptTouchFrameLayout;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.views.MutiCtrolRecycleView;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;

import per.goweii.anylayer.widget.SwipeLayout;

/**
 * 主菜单 BottomSheet。
 */
public class ResideSimpleUtil extends BaseBottomSheet implements ResideUtilImpl {
    /**
     * Ratio of screen height that caps the sheet; the same value fixes MAX_OPEN_HEIGHT_PERCENT.
     */
    private static final float MAX_HEIGHT_RATIO = 0.95f;

    /**
     * Open height used when no stored percentage exists, before clamping.
     */
    public static final int DEFAULT_OPEN_HEIGHT_PERCENT = 80;
    public static final int MIN_OPEN_HEIGHT_PERCENT = 30;
    /**
     * Rounds 0.95 × 100 to 95, so stored percentages can never exceed the pixel cap used in
     * show().
     */
    public static final int MAX_OPEN_HEIGHT_PERCENT = Math.round(MAX_HEIGHT_RATIO * 100);

    /**
     * Sheet opened at the configured height, below the cap; an upward drag grows it.
     */
    private static final int STATE_HALF = 0;
    /**
     * Sheet at or above the capped height; an upward drag scrolls content instead of resizing.
     */
    private static final int STATE_FULL = 1;

    /**
     * Avatar image; tapping it forwards to mCallBack.onOpenRequested().
     */
    private ImageView mCiv_title;
    private TextView mTv_nickname;
    /**
     * Quick-button row; hidden when the MENUDEFAULTSHOWCOLOR preference is false.
     */
    private MutiCtrolRecycleView mMcrv_quick;
    /**
     * Callback set through setCallBack() and handed to the box when its tip action is bound.
     */
    private ResideUtilImpl.CallBack mGlobeCb;
    private CustomBox mCb_box;
    private ImageView mTv_share,mIv_settle;
    /**
     * Raw Y of the current gesture's start, shared by the intercept and touch listeners; 0 means
     * "not yet recorded", and resetScroll() sets it back to 0.
     */
    private float startY;
    private UserMsgBean mUserInfo;
    public String mCurrenturl;
    /**
     * Written on show, on touch down and on release, and read by both touch listeners to choose
     * between resizing and scrolling.
     */
    private int mCurrentState = STATE_HALF;
    /**
     * Remembers the last applied background as 0 for night or 1 for day; it starts at -1 so the
     * first show always sets the background.
     */
    int lastNight = -1;
    ResideUtil.CallBack mCallBack;

    /**
     * Only stores the activity and callback; no views exist until initDialog() runs.
     */
    public ResideSimpleUtil(HomeActivity mContext, ResideUtil.CallBack mCallBack) {
        this.mContext = mContext;
        this.mCallBack = mCallBack;
    }

    /**
     * Reads the stored percentage, defaulting to 80, and clamps it into the 30 to 95 range.
     */
    public static int getDefaultOpenHeightPercent() {
        return clampOpenHeightPercent(MmkvPrefs.getInt("RESIDE_SIMPLE_DEFAULT_HEIGHT",
                DEFAULT_OPEN_HEIGHT_PERCENT));
    }

    public interface CallBack2 {

    }

    /**
     * Set by initDialog() so that the view is inflated and the dialog built at most once.
     */
    boolean init;

    /**
     * Binds the box's tip action to the given text view with the global callback; does nothing
     * before the box is inflated.
     */
    private void bindMoreView(TextView textView) {
            if (mCb_box != null)
                mCb_box.bindTipAction(mGlobeCb, textView);
    }

    /**
     * Reloads the quick buttons and the box's menu items on the shared thread pool rather than the
     * calling thread.
     */
    private void refreshData() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {

            @Override
            public void run() {
                mMcrv_quick.showQuickButtonMenu();
                mCb_box.loadMenuItems(false);
            }
        });
    }


    /**
     * Builds the menu content view, finds its children, hooks the avatar, share and settings
     * clicks, and applies the current day or night theme. The theme setters need mTv_nickname,
     * mTv_share and mIv_settle, so they run only after those are found.
     */
    private void initView() {

        ((FlowingDrawer) ((Activity) mContext).findViewById(R.id.drawerlayout)).setTouchMode(0);
        // Inflated with a null parent, so the view has no LayoutParams until it is attached;
        // show() creates them when missing.
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(com.norvanex.moduletheme.R.layout.reside_simple_layout, null);
        mCb_box = mMDrawercontentView.findViewById(R.id.ll_box);
        mTv_nickname = mMDrawercontentView.findViewById(R.id.tv_nickname);
        mCiv_title = mMDrawercontentView.findViewById(R.id.civ_title);
        mCiv_title.setOnClickListener(view -> {
            if (mCallBack != null)
                mCallBack.onOpenRequested();
        });
        mTv_share = mMDrawercontentView.findViewById(R.id.tv_share);
        mMcrv_quick = mMDrawercontentView.findViewById(R.id.mcrv_quick);
        if (!MmkvPrefs.getBoolean("MENUDEFAULTSHOWCOLOR",true))
        {
            mMcrv_quick.setVisibility(View.GONE);

        }
        // Shares the current page through the home activity, then closes the sheet.
        mTv_share.setOnClickListener(view -> {
            ((HomeActivity) mContext).shareCurrentPage();
            dismiss();
        });
        mIv_settle = mMDrawercontentView.findViewById(R.id.iv_settle);
        // Opens the settings screen and closes the sheet.
        mIv_settle.setOnClickListener(view -> {
            mContext.startActivity(new Intent(mContext, SettingsActivity.class));
            dismiss();
        });
        // In night mode the top bar's inner colour follows the theme mode, but only when that view
        // is a MimicryLayout.
        if (BaseApplication.getAppContext().isNightMode())
        {
            View content = mMDrawercontentView.findViewById(R.id.ll_topbar);
            if(content != null && content instanceof MimicryLayout)
                ((MimicryLayout) content).setInnerColor(SettingsCache.getInstance().getThemeMode());
            setNightTheme();
        }
        else
            setDayTheme();
    }

    /**
     * Returns false when the view or its layout params are missing, so an unattached sheet never
     * counts as fully expanded.
     */
    private boolean isHeightAtLeast(int height) {
        return mMDrawercontentView != null
                && mMDrawercontentView.getLayoutParams() != null
                && mMDrawercontentView.getLayoutParams().height >= height;
    }

    /**
     * Bounds a percentage to 30..95, for example 20 becomes 30, 99 becomes 95 and 80 stays 80.
     */
    public static int clampOpenHeightPercent(int percent) {
        if (percent < MIN_OPEN_HEIGHT_PERCENT) {
            return MIN_OPEN_HEIGHT_PERCENT;
        }
        if (percent > MAX_OPEN_HEIGHT_PERCENT) {
            return MAX_OPEN_HEIGHT_PERCENT;
        }
        return percent;
    }

    /**
     * Returns the sheet to a resting position: it clears the gesture start, drops any drag offset
     * and focus, and scrolls the content to the top.
     */
    private void resetScroll(NestedScrollView scrollView) {
        startY = 0;
        if (mMDrawercontentView != null) {
            mMDrawercontentView.setTranslationY(0);
            mMDrawercontentView.clearFocus();
        }
        if (scrollView == null) {
            return;
        }
        // Stops any nested scroll in progress so it cannot carry the content away from the top
        // after scrollTo().
        scrollView.stopNestedScroll();
        scrollView.clearFocus();
        scrollView.scrollTo(0, 0);
        View firstChild = scrollView.getChildAt(0);
        if (firstChild != null) {
            firstChild.clearFocus();
        }
        // Repeats the stop and scroll after work already queued on the view, so a layout pass that
        // moves the content is undone.
        scrollView.post(() -> {
            scrollView.stopNestedScroll();
            scrollView.scrollTo(0, 0);
        });
    }

    /**
     * Recomputes full or half from the live height, for example 1900 px against a cap of 1900 px
     * gives STATE_FULL.
     */
    private void updateExpandedState(int maxHeight) {
        mCurrentState = isHeightAtLeast(maxHeight) ? STATE_FULL : STATE_HALF;
    }


    /**
     * Shows the logged-in user's nickname and avatar, or the default name and head image when no
     * user info exists. Nothing is done before initView() has found the avatar view.
     */
    public void refreshUserInfo() {
        if (mCiv_title == null) return;

        UserMsgBean current = UserSession.getUserInfo();
        // Skips the update when the user info text matches what is already shown; a null on either
        // side always forces a redraw.
        if (mUserInfo != null && current != null &&
                TextUtils.equals(mUserInfo.toString(), current.toString())) {
            return;
        }

        mUserInfo = current;

        try {
            if (mUserInfo != null) {
                // Posted to the avatar view with a 100 ms delay, so the text and image changes run
                // on the UI thread even when this method is called from the background task in
                // show().
                mCiv_title.postDelayed(() -> {
                    try {
                        mTv_nickname.setText(mUserInfo.getNickname());
                        ImageLoader.getInstance().loadUrl(mCiv_title.getContext(), mUserInfo.getAvatarUrl(), mCiv_title, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 100);
            } else {
                mCiv_title.postDelayed(() -> {
                    try {
                        mTv_nickname.setText(R.string.raindi);
                        mCiv_title.setImageResource(R.drawable.reside_headimg_new);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Shows the logged-out image if scheduling the update throws.
            mCiv_title.postDelayed(() -> {
                try {
                    mCiv_title.setImageResource(R.drawable.nologintitle);
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }, 100);
        }
    }

    @Override
    public ResideUtilImpl.CallBack getResideUtil() {
        return mGlobeCb;
    }

    @Override
    public void setCallBack(ResideUtilImpl.CallBack callBack) {
        mGlobeCb = callBack;
    }

    /**
     * Asks the box to auto-fill forms when it exists; any exception is dropped.
     */
    public void releaseBox() {
        try {
            if(mCb_box!=null)
                    mCb_box.autoFillForms();
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setHandleVisible(boolean v) {
        if (mCb_box != null)
            mCb_box.setHandActive(v);
    }

    public void onShowing() {

    }

    public void onHidden() {

    }

    /**
     * Synchronized with the init flag so that concurrent or repeated calls build the view and
     * dialog only once.
     */
    @Override
    public synchronized void initDialog() {
        if (init) return;
        init = true;
        initView();
        buildDialog();
        refreshData();
    }

    @Override
    public View getMenuView() {
        return mMDrawercontentView;
    }

    public void onDetached() {

    }

    /**
     * Restyles the cards, titles, action buttons and background for night mode and tells the box
     * to apply its night theme. It needs initView() to have found the nickname, share and settings
     * views, and ends by reloading the menu data.
     */
    @Override
    public void setNightTheme() {
        mTv_nickname.setTextColor(Color.WHITE);
        ConstraintLayout cl_plug = mMDrawercontentView.findViewById(R.id.cl_plug);
        if (cl_plug != null) {
            cl_plug.setBackgroundResource(R.drawable.shape_extension_card_bg_night);
        }
        ConstraintLayout ll_box = mMDrawercontentView.findViewById(R.id.ll_box);
        if (ll_box != null) {
            ll_box.setBackgroundResource(R.drawable.shape_extension_card_bg_night);
        }
        TextView cl_plug_title = mMDrawercontentView.findViewById(R.id.cl_plug_title);
        if (cl_plug_title != null) {
            cl_plug_title.setTextColor(Color.WHITE);
        }
        TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
        if (cl_plug_more != null) {
            cl_plug_more.setBackgroundResource(R.drawable.shape_blue_50_radius_8_night);
            cl_plug_more.setTextColor(Color.parseColor("#60A5FA"));
        }
        ImageView cl_plug_title_right = mMDrawercontentView.findViewById(R.id.cl_plug_title_right);
        if (cl_plug_title_right != null) {
            cl_plug_title_right.setImageResource(R.drawable.reside_right_arr_new_white);
            cl_plug_title_right.setColorFilter(Color.parseColor("#4B5563"));
        }
        if(mCb_box!=null)
            mCb_box.applyNightTheme();
        mIv_settle.setBackgroundResource(R.drawable.reside_action_button_bg_night);
        mIv_settle.setColorFilter(Color.parseColor("#A1A1AA"));
        mTv_share.setBackgroundResource(R.drawable.reside_action_button_bg_night);
        mTv_share.setColorFilter(Color.parseColor("#A1A1AA"));
        ImageView cl_top_right = mMDrawercontentView.findViewById(R.id.cl_top_right);
        if (cl_top_right != null) {
            cl_top_right.setImageResource(R.drawable.reside_right_arr_new_white);
            cl_top_right.setColorFilter(Color.parseColor("#4B5563"));
        }
        // The background set here matches the night background chosen in show(), which re-applies
        // it only when the day or night mode changes.
        mMDrawercontentView.setBackgroundResource(R.drawable.reside_menu_bg_night_v2);
        refreshData();
    }

    /**
     * Counterpart of setNightTheme() for day mode, with the same view order and the same final
     * refreshData() call.
     */
    @Override
    public void setDayTheme() {
        mTv_nickname.setTextColor(Color.parseColor("#111827"));
        ConstraintLayout cl_plug = mMDrawercontentView.findViewById(R.id.cl_plug);
        if (cl_plug != null) {
            cl_plug.setBackgroundResource(R.drawable.shape_extension_card_bg);
        }
        ConstraintLayout ll_box = mMDrawercontentView.findViewById(R.id.ll_box);
        if (ll_box != null) {
            ll_box.setBackgroundResource(R.drawable.shape_extension_card_bg);
        }
        TextView cl_plug_title = mMDrawercontentView.findViewById(R.id.cl_plug_title);
        if (cl_plug_title != null) {
            cl_plug_title.setTextColor(Color.parseColor("#111827"));
        }
        TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
        if (cl_plug_more != null) {
            cl_plug_more.setBackgroundResource(R.drawable.shape_blue_50_radius_8);
            cl_plug_more.setTextColor(Color.parseColor("#3148D9"));
        }
        if(mCb_box!=null)
            mCb_box.applyLightTheme();
        mIv_settle.setBackgroundResource(R.drawable.reside_action_button_bg);
        mIv_settle.setColorFilter(Color.parseColor("#4B5563"));
        mTv_share.setBackgroundResource(R.drawable.reside_action_button_bg);
        mTv_share.setColorFilter(Color.parseColor("#4B5563"));
        ImageView cl_top_right = mMDrawercontentView.findViewById(R.id.cl_top_right);
        if (cl_top_right != null) {
            cl_top_right.setImageResource(R.drawable.reside_right_arr_new);
            cl_top_right.setColorFilter(Color.parseColor("#9CA3AF"));
        }
        ImageView cl_plug_title_right = mMDrawercontentView.findViewById(R.id.cl_plug_title_right);
        if (cl_plug_title_right != null) {
            cl_plug_title_right.setImageResource(R.drawable.reside_right_arr_new);
            cl_plug_title_right.setColorFilter(Color.parseColor("#9CA3AF"));
        }
        mMDrawercontentView.setBackgroundResource(R.drawable.reside_menu_bg_v2);
        refreshData();
    }

    /**
     * Forwards a change notice to the global callback when one is set.
     */
    public void notifyCallBack() {
        if(mGlobeCb!=null)
            mGlobeCb.notifyChanged();    }

    public void onClosed() {

    }
    @Override
    public void destory() {

    }

    @Override
    public void showMenu() {
        show();
    }

    /**
     * Opens the sheet, building it on first use, sizes it from the stored percentage, installs the
     * drag handlers and starts the background refresh of user and menu state.
     */
    @Override
    public void show() {
        // Finishes the browser activity's top activity when one exists; any error here is ignored
        // so the menu still opens.
        try {
            if (mContext instanceof BrowserActivity) {
                if (((BrowserActivity) mContext).getTopActivity() != null)
                    ((BrowserActivity) mContext).getTopActivity().finish();
            }
        } catch (Exception ignored) {

        }
        if (mBuild == null)
            initDialog();
        // Re-applies the background only when the mode differs from the last shown one, for
        // example day to night turns dayFlag from 1 to 0 and swaps the drawable.
        boolean night = BaseApplication.getAppContext().isNightMode();
        int dayFlag = night ? 0 : 1;
        if (dayFlag != lastNight) {
            mMDrawercontentView.setBackgroundResource(night ? R.drawable.reside_menu_bg_night_v2 : R.drawable.reside_menu_bg_v2);
            lastNight = dayFlag;
        }

        // Worked example for a 2000 px screen at 80 %: maxOpenHeight = 1900, openHeight =
        // min(1600, 1900) = 1600, and expandTargetHeight = 1600 + (1900 − 1600) / 2 = 1750.
        int screenHeight = ScreenUtils.getFullScreenHeight((Activity) mContext);
        int openHeightPercent = getDefaultOpenHeightPercent();
        int maxOpenHeight = (int) (screenHeight * MAX_HEIGHT_RATIO);
        // The min keeps the open height under the cap even if the stored percentage is above 95.
        int openHeight = Math.min((int) (screenHeight * (openHeightPercent / 100f)), maxOpenHeight);
        // Midpoint between the open height and the cap; on release a taller sheet snaps to full, a
        // shorter one returns to the open height.
        int expandTargetHeight = openHeight + (maxOpenHeight - openHeight) / 2;
        // The inflated view has no params until it is attached, so default params are created and
        // given the open height.
        ViewGroup.LayoutParams layoutParams = mMDrawercontentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = openHeight;
        mMDrawercontentView.setLayoutParams(layoutParams);
        // At 95 % the open height equals the cap, so the sheet starts in STATE_FULL and never
        // offers the upward resize.
        mCurrentState = openHeight >= maxOpenHeight ? STATE_FULL : STATE_HALF;
        final SwipeLayout swipeLayout = mMDrawercontentView.findViewById(com.norvanex.moduletheme.R.id.sl_swipe_wrapper);
        final NestedScrollView scrollView = mMDrawercontentView.findViewById(com.norvanex.moduletheme.R.id.sl_main);
        // Called before show, after show, after the plug menu is built and after the background
        // refresh, because each of these steps can leave the content scrolled.
        resetScroll(scrollView);
        InterceptTouchFrameLayout interceptLayout = mMDrawercontentView.findViewById(com.norvanex.moduletheme.R.id.fl_touch_interceptor);
        if (interceptLayout != null) {
            // Decides whether a gesture is taken from the scroll view by the sheet. An upward move
            // of more than 10 px while below the cap is taken so it resizes the sheet. A downward
            // move of more than 10 px is taken only when the content is already at the top or
            // there is no scroll view.
            interceptLayout.setOnInterceptTouchListener(new InterceptTouchFrameLayout.OnInterceptTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    switch (ev.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = ev.getRawY();
                            updateExpandedState(maxOpenHeight);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // A move may arrive without a recorded down, for example after
                            // resetScroll(), so the first move becomes the start point.
                            if (startY == 0) {
                                startY = ev.getRawY();
                            }
                            float dy = ev.getRawY() - startY;
                            if (!isHeightAtLeast(maxOpenHeight) && dy < -10) {
                                return true;
                            }
                            if (dy > 10) {
                                return scrollView == null || !scrollView.canScrollVertically(-1);
                            }
                            return false;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Clears the start point so the next gesture records a fresh one.
                            startY = 0;
                            return false;
                    }
                    return false;
                }
            });
            // Handles the drag once intercepted. Upward moves in half state grow the height,
            // downward moves at the content top translate the sheet, and release snaps the height
            // or dismisses.
            interceptLayout.setOnTouchListener(new View.OnTouchListener() {
                // Set by both upward resizing and downward translating; release acts only when one
                // of them happened.
                private boolean isDraggingToExpand = false;
                // Height when the gesture began, as a float; 0 means it has not been captured yet.
                private float initialHeight = 0;
                // How far the last desired height overshot the cap, used to pass only the new
                // overshoot on to the scroll view.
                private float lastExpansionOverflow = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When fully expanded with scrolled content, touches go to the scroll view so
                    // it can scroll back before the sheet moves.
                    if (mCurrentState == STATE_FULL && scrollView != null && scrollView.getScrollY() > 0) {
                        return false;
                    }
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getRawY();
                            updateExpandedState(maxOpenHeight);
                            if (mMDrawercontentView.getLayoutParams() != null) {
                                initialHeight = mMDrawercontentView.getLayoutParams().height;
                            }
                            isDraggingToExpand = false;
                            lastExpansionOverflow = 0;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            if (startY == 0) {
                                startY = event.getRawY();
                            }
                            // Captures the starting height on the first move when no down event
                            // reached this listener.
                            if (initialHeight == 0 && mMDrawercontentView.getLayoutParams() != null) {
                                initialHeight = mMDrawercontentView.getLayoutParams().height;
                            }
                            float dy = event.getRawY() - startY;
                            // Claims the gesture from the parent and resizes while in half state.
                            // Example: initialHeight 1600 and dy −400 give desiredHeight 2000, an
                            // overflow of 100 that scrolls the content by 100, and a height capped
                            // at 1900.
                            if (mCurrentState == STATE_HALF && dy < -10) {
                                isDraggingToExpand = true;
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                ViewGroup.LayoutParams params = mMDrawercontentView.getLayoutParams();
                                if (params != null) {
                                    float desiredHeight = initialHeight - dy;
                                    float expansionOverflow = Math.max(0, desiredHeight - maxOpenHeight);
                                    // Scrolls by the change in overflow rather than its total, so
                                    // the content moves once per pixel of drag past the cap.
                                    if (scrollView != null && expansionOverflow != lastExpansionOverflow) {
                                        scrollView.scrollBy(0, Math.round(expansionOverflow - lastExpansionOverflow));
                                    }
                                    lastExpansionOverflow = expansionOverflow;
                                    float newHeight = Math.min(desiredHeight, maxOpenHeight);
                                    params.height = (int) newHeight;
                                    mMDrawercontentView.setLayoutParams(params);
                                }
                                return true;
                            }
                            // A downward drag is passed to the scroll view while it can still
                            // scroll up; otherwise the whole sheet follows the finger through
                            // translationY.
                            if (dy > 10) {
                                if (scrollView != null && scrollView.canScrollVertically(-1)) {
                                    return false;
                                }
                                isDraggingToExpand = true;
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                mMDrawercontentView.setTranslationY(dy);
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // On release, picks the final height or dismissal from the current
                            // state, the drag offset and the height.
                            if (isDraggingToExpand) {
                                isDraggingToExpand = false;
                                ViewGroup.LayoutParams params = mMDrawercontentView.getLayoutParams();
                                if (params != null) {
                                    int finalHeight = params.height;
                                    boolean shouldDismiss = false;
                                    // In full state a drag offset over 15 % of the screen (300 px
                                    // on a 2000 px screen) dismisses; otherwise the height returns
                                    // to the cap.
                                    if (mCurrentState == STATE_FULL) {
                                        if (mMDrawercontentView.getTranslationY() > screenHeight * 0.15f) {
                                            shouldDismiss = true;
                                        } else {
                                            finalHeight = maxOpenHeight;
                                        }
                                    } else {
                                        // In half state a downward offset over 50 px dismisses.
                                        // Otherwise, with the 1750 px midpoint, a height of 1800
                                        // snaps to full at 1900 and a height of 1700 returns to
                                        // 1600.
                                        if (mMDrawercontentView.getTranslationY() > 50) {
                                            shouldDismiss = true;
                                        } else if (params.height > expandTargetHeight) {
                                            finalHeight = maxOpenHeight;
                                            mCurrentState = STATE_FULL;
                                        } else {
                                            finalHeight = openHeight;
                                            mCurrentState = finalHeight >= maxOpenHeight ? STATE_FULL : STATE_HALF;
                                        }
                                    }
                                    // Dismissal skips the height animation and reports the event
                                    // as handled.
                                    if (shouldDismiss) {
                                        dismiss();
                                        return true;
                                    }
                                    // Animates the height to its target over 200 ms; when it is
                                    // already there the params are simply re-applied.
                                    if (params.height != finalHeight) {
                                        ValueAnimator anim = ValueAnimator.ofInt(params.height, finalHeight);
                                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                params.height = (int) animation.getAnimatedValue();
                                                mMDrawercontentView.setLayoutParams(params);
                                            }
                                        });
                                        anim.setDuration(200);
                                        anim.start();
                                    } else {
                                        mMDrawercontentView.setLayoutParams(params);
                                    }
                                    // Slides any drag offset back to zero alongside the height
                                    // animation.
                                    mMDrawercontentView.animate().translationY(0).setDuration(200).start();
                                }
                                initialHeight = 0;
                                lastExpansionOverflow = 0;
                                return true;
                            }
                            // A gesture with no drag still clears the captured height and overflow
                            // so the next gesture starts fresh.
                            initialHeight = 0;
                            lastExpansionOverflow = 0;
                            break;
                    }
                    return false;
                }
            });
        }
        // The touch handlers are installed before the dialog is shown, so the first gesture is
        // already handled.
        mBuild.show();
        resetScroll(scrollView);

        if (init == false)
            initDialog();
        // Uses the activity's stored URL unless reading it from the web tab succeeds.
        String currentUrl = ((HomeActivity) mContext).currentUrl;
        try {
            currentUrl = ((HomeActivity) mContext).webTab.getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((HomeActivity) mContext).buildPlugMenu(mMDrawercontentView);
        resetScroll(scrollView);
        {
            TextView cl_plug_more = mMDrawercontentView.findViewById(R.id.cl_plug_more);
            String finalCurrentUrl = currentUrl;
            // Background refresh. After a 300 ms pause it reloads user info and the box's menu
            // state for the captured URL. It then resets the scroll and applies the nickname
            // colour and quick-row visibility through runOnUiThread, since these views must be
            // changed on the UI thread.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    refreshUserInfo();
                    mCb_box.refreshMenuState(finalCurrentUrl);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetScroll(scrollView);
                        }
                    });
                    try {
                        // Uses the plain white or black nickname colour when the setting value is
                        // not 8023 and is below the current Unix time in seconds; otherwise it
                        // applies the TimeTextColor resource.
                        if (SettingsCache.getInstance().getPadPointModeValue() != 8023 &&
                                SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTv_nickname != null) {
                                        mTv_nickname.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
                                    }
                                }
                            });
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTv_nickname != null) {
                                        mTv_nickname.setTextColor(mContext.getResources().getColor(R.color.TimeTextColor));
                                    }
                                }
                            });
                        }
                        bindMoreView(cl_plug_more);
                    } catch (Exception e) {

                    }
                    // Re-reads the preference on each show so that the quick-button row follows
                    // changes made after the view was built.
                    boolean show = MmkvPrefs.getBoolean("MENUDEFAULTSHOWCOLOR",true);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMcrv_quick != null) {
                                mMcrv_quick.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        }
                    });

                }
            });
        }
    }


}
