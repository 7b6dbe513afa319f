/*
 * A singleton that shows a subscription web page inside a bottom-sheet dialog over a
 * BrowserActivity, with two other ways back in: a draggable floating ball that carries an unread
 * badge, and a "back" pill placed near the bottom of the activity's root layout after the page
 * sends the user off to a link. getInstance hands out the shared object. showDialog and
 * showDialogForUrl build the layout and dialog on first use, create the SubscribeWebView once, and
 * load an address built from the current tab, login token, night mode, notification permission and
 * locale. Each dismissal rebuilds a fresh dialog around the same rootView, routes to the pill when
 * minimized is set, and fetches the subscription count on a pool thread, posting view changes back
 * through the application handler. destroyViews tears the views down and clears instance, so the
 * next getInstance starts over.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.SubscribeBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import per.goweii.anylayer.widget.DragLayout;

import app.menu.UserSession;
import anim.AnimatorFactory;
import browser.api.BrowserActivity;
import browser.api.WebRequest;
import per.goweii.anylayer.AnyLayer;
import org.greenrobot.eventbus.EventBus;
import per.goweii.anylayer.floats.FloatLayer;
import app.browser.NotificationPermissionHelper;
import app.prefs.BookmarkPrefs;
import app.browser.nav.SubscribeWebView;
import app.search2.UrlFormatter;
import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.UrlUtils;
import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;

public class SubscribeWindow {

    /**
     * The shared object returned by getInstance; destroyViews is what sets it back to null.
     */
    public static SubscribeWindow instance;
    /**
     * Only read here, in the count callback: when it is false and the server reports a
     * subscription, the activity's subscribe button is shown; when it is true and the server
     * reports none, the button is hidden.
     */
    public static boolean subscribed = false;


    /**
     * Does nothing when no instance exists; destroyViews itself resets instance, so a later
     * getInstance builds a new window.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.destroyViews();
        }
    }

    /**
     * Cast to BrowserActivity at almost every use, so the Activity passed in must be one or the
     * first such call throws ClassCastException.
     */
    private final Activity activity;

    /**
     * Created on the first showDialogForUrl and kept across dismissals, so its page and history
     * survive while the dialog around it is rebuilt.
     */
    private SubscribeWebView webView;
    /**
     * Replaced by a new DialogLayer on every dismissal; layer holds the same object as a Layer and
     * is cast back by the touch listener to reach the content wrapper.
     */
    private per.goweii.anylayer.dialog.DialogLayer dialog;
    private per.goweii.anylayer.Layer layer;
    /**
     * Built once in showBallWithCount and reused for later shows; destroyViews dismisses it and
     * sets it to null.
     */
    private FloatLayer floatingBall;
    private TextView badgeView;

    /**
     * The pill and the activity root layout it is added to; both are set together on the first
     * showEntry and cleared together by destroyViews.
     */
    private View entryView;
    private RelativeLayout container;

    private boolean initialized = false;
    /**
     * Set when the page opens a link in the main browser; while true, showBallWithCount shows the
     * pill instead of the ball. showDialogForUrl and the pill's arrow icon clear it.
     */
    boolean minimized = false;
    boolean released = false;
    private View rootView;
    private CustomNewUiHeader header;
    private View backgroundView;
    private View dividerView;
    private View maskView;
    /**
     * At most one divider-height animation is kept here; a running one is cancelled before a new
     * one starts, and the field is set to null on end or cancel.
     */
    private ValueAnimator heightAnimator;

    /**
     * Hash passed to showDialogForUrl; when non-empty, buildSubscribeUrl sends it instead of the
     * current tab's address. showDialog passes null, which clears any earlier hash.
     */
    private String md5;
    /**
     * Inflated on the first load error and left in the content container; loadSubscribePage reads
     * its visibility to decide whether an identical address must be loaded again.
     */
    private View errorView;

    /**
     * Synchronized lazy creation. The activity from the first call is kept; the argument of later
     * calls is ignored until destroyViews clears instance.
     */
    public static synchronized SubscribeWindow getInstance(Activity activity) {
        if (instance == null) {
            instance = new SubscribeWindow(activity);
        }
        return instance;
    }


    /**
     * Calling the constructor directly gives an object that is separate from instance and from the
     * state getInstance shares.
     */
    public SubscribeWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * initLayout must run first, because createDialog hands rootView to the dialog as its content
     * view.
     */
    public void initialize() {
        initLayout();
        createDialog();
        initialized = true;
    }


    /**
     * 显示可展开悬浮球
     */
    public void showBall() {
        showBallWithCount(0);
    }


    private int pendingState = 1;

    /**
     * When minimized is set, the pill is shown instead. Otherwise the activity gets the first
     * chance to show the count itself. Failing that, the ball is built on the first call, its
     * badge is updated, and it is shown unless the dialog is on screen.
     */
    public void showBallWithCount(int sum) {
        if (minimized) {
            showEntry();
            return;
        }
        // A true return means the activity displayed the count itself, so the ball is neither
        // built nor shown.
        if (((BrowserActivity) activity).updateSubscribeCount(sum)) {
            return;
        }
        if (floatingBall == null) {
            FrameLayout ballLayout = new FrameLayout(activity);

            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(R.mipmap.bar_subscribe_white);

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColors(new int[]{Color.parseColor("#667eea"), Color.parseColor("#764ba2")});
            bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            iconView.setBackground(bgDrawable);

            // The circle is 40 + 8 = 48dp across; 14dp of padding on each side leaves 20dp for the
            // icon, and 6dp margins surround the circle inside ballLayout.
            int size = ScreenUtils.dpToPx(40);
            int padding = ScreenUtils.dpToPx(14);
            iconView.setPadding(padding, padding, padding, padding);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    size + ScreenUtils.dpToPx(8), size + ScreenUtils.dpToPx(8));
            iconParams.gravity = Gravity.CENTER;
            int margin = ScreenUtils.dpToPx(6);
            iconParams.setMargins(margin, margin, margin, margin);
            ballLayout.addView(iconView, iconParams);

            badgeView = new TextView(activity);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setTextSize(11);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setTypeface(null, Typeface.BOLD);

            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setShape(GradientDrawable.OVAL);
            badgeBg.setColor(Color.parseColor("#FF4444"));
            badgeBg.setStroke(ScreenUtils.dpToPx(2), Color.WHITE);
            badgeView.setBackground(badgeBg);

            // A 22dp circle pinned top-end, inset 4dp, so it overlaps the ball's margin area.
            int badgeSize = ScreenUtils.dpToPx(22);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize);
            badgeParams.gravity = Gravity.END | Gravity.TOP;
            badgeParams.topMargin = ScreenUtils.dpToPx(4);
            badgeParams.rightMargin = ScreenUtils.dpToPx(4);
            ballLayout.addView(badgeView, badgeParams);

            // onRelease stores these fractions. The defaults place the ball at the left edge and
            // 0.6 of the way down.
            float lastX = BookmarkPrefs.getFloat(BookmarkPrefs.saveFloatPosition + "x", 0f);
            float lastY = BookmarkPrefs.getFloat(BookmarkPrefs.saveFloatPosition + "y", 0.6f);
            // The ball always starts at an edge: a stored x above 0.5 gives 1 (right), anything
            // else gives -1 (left); for example, 0.7 gives 1 and 0.3 gives -1.
            float enX = lastX > 0.5 ? 1f : -1f;
            // A stored y with magnitude 2 or more is reset to the default 0.6.
            if (Math.abs(lastY) >= 2) {
                lastY = 0.6f;
            }
            // Both branches compute 2y − 1, mapping the 0..1 fraction onto -1..1: 0.6 gives 0.2,
            // 0.25 gives -0.5 and 0.5 gives 0.
            float enY = lastY > 0.5 ? (lastY - 0.5f) * 2 : lastY * 2 - 1f;

            // The ball starts at zero alpha and zero scale and settles at 0.9 alpha and full
            // scale. Clicking it opens the dialog in drag mode, hides the ball and resets the
            // activity's count to 0.
            floatingBall = new FloatLayer(activity)
                    .floatView(ballLayout)
                    .snapEdge(5)
                    .outside(true)
                    .defPercentX(enX)
                    .defPercentY(enY)
                    .defAlpha(0f)
                    .defScale(0f)
                    .normalAlpha(0.9f)
                    .normalScale(1f)
                    .lowProfileDelay(5)
                    .lowProfileAlpha(0.6f)
                    .lowProfileScale(0.9f)
                    .lowProfileIndent(0.6f)
                    .paddingLeft(45)
                    .paddingTop(45)
                    .paddingRight(45)
                    .paddingBottom(45)
                    .marginLeft(0)
                    .marginTop(150)
                    .marginRight(0)
                    .marginBottom(0)
                    .onFloatClick(new per.goweii.anylayer.Layer.OnClickListener() { @Override public void onClick(per.goweii.anylayer.Layer layer, View v) {
                        // Drag mode builds the address without md5 or url parameters and, when the
                        // web view already exists, leaves its current page in place.
                        showDialog(true);
                        floatingBall.dismiss();
                        ((BrowserActivity) activity).updateSubscribeCount(0);
                    }});

            // The drag listener is attached in onShowing because the DragLayout is reached through
            // the layer's view holder.
            floatingBall.onShowListener(new per.goweii.anylayer.Layer.OnShowListener() {
                @Override
                public void onShowing(per.goweii.anylayer.Layer layer) {
                    try {
                        floatingBall.getViewHolder().getChild().setCustomOnDragListener(new DragLayout.OnDragListener() {
                            @Override
                            public void onStart(View outView) {
                            }

                            @Override
                            public void onRelease(View outView) {
                                try {
                                    if (floatingBall != null) {
                                        DragLayout dragLayout = floatingBall.getViewHolder().getChild();
                                        View dragView = floatingBall.getViewHolder().getFloat();
                                        // Bounds are measured at the view's centre, so each
                                        // fraction runs from 0 at the lowest allowed position to 1
                                        // at the highest.
                                        float minX = dragLayout.getViewLeftMinInside(dragView) + dragView.getWidth() / 2f;
                                        float maxX = dragLayout.getViewLeftMaxInside(dragView) + dragView.getWidth() / 2f;
                                        float x = dragView.getLeft() + dragView.getWidth() / 2f;
                                        // Horizontal fraction of the centre within its allowed
                                        // range; for example, centre 300 with a range of 100 to
                                        // 500 gives 0.5. A zero-width range makes the float
                                        // division give NaN or infinity instead of throwing.
                                        float pecW = (x - minX) / (maxX - minX);
                                        float minY = dragLayout.getViewTopMinInside(dragView) + dragView.getHeight() / 2f;
                                        float maxY = dragLayout.getViewTopMaxInside(dragView) + dragView.getHeight() / 2f;
                                        float y = dragView.getTop() + dragView.getHeight() / 2f;
                                        float pecH = (y - minY) / (maxY - minY);
                                        // The stored y is the view's top divided by its greatest
                                        // allowed top; for example, top 600 with a maximum of 1000
                                        // gives 0.6, which the next build maps to 0.2.
                                        pecH = (float) dragView.getTop() * 1.0f / dragLayout.getViewTopMaxInside(dragView);
                                        // Runs when a drag is released (onRelease). The
                                        // stored pair is read back the next time the ball is
                                        // built.
                                        saveDragPosition(pecW, pecH);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDragging(View outView) {

                            }

                            @Override
                            public void onStop(View outView) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShown(per.goweii.anylayer.Layer layer) {
                }
            });

        }
        // Counts 1 to 99 are shown as they are, anything larger as "99+" (150 shows "99+"), and
        // zero or negative hides the badge.
        if (badgeView != null) {
            if (sum > 0) {
                badgeView.setText(sum > 99 ? "99+" : String.valueOf(sum));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
        // The ball stays hidden while the dialog is visible; its click handler dismisses it when
        // the dialog opens.
        if (dialog == null || !dialog.isShown()) {
            floatingBall.show();
        }
    }

    /**
     * 检查 Dialog 是否正在显示
     *
     * @return true 表示显示中
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShown();
    }

    /**
     * 处理物理返回键
     * 优先级：1. WebView可后退 → 后退  2. Dialog显示中 → 关闭 3. 不处理（由Activity处理）
     *
     * @return true 表示已处理，false 表示未处理（继续传递给Activity）
     */
    public boolean goBackOrDismiss() {
        try {
            // With no web view created yet, nothing is done and false is returned, even if the
            // dialog is showing. Any exception also ends in false.
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    if (isDialogShowing()) {
                        dismissDialog();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 处理返回事件
     *
     * @return true 表示已处理，false 表示未处理
     */
    public boolean handleBackPress() {
        // With the dialog visible, the result comes from goBackOrDismiss, so web history is
        // consumed before the dialog closes.
        if (isDialogShowing()) {
            return goBackOrDismiss();
        } else {
            // 弹窗未显示：如果入口按钮可见，重新打开弹窗
            if (entryView != null && entryView.getVisibility() == View.VISIBLE && entryView.getParent() != null) {
                showDialog(true);
                hideEntry();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from initialize and again after every dismissal. The sheet sits at the bottom, can be
     * swiped away and closes on an outside touch. The back key does not cancel it directly; it
     * goes through the key-back listener below.
     */
    public void createDialog() {
        per.goweii.anylayer.dialog.DialogLayer builder = AnyLayer.dialog(activity)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .compatSoftInput(true)
                .gravity(Gravity.BOTTOM)
                .swipeDismiss(8)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(false)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createInAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createOutAnimator(target);
                    }
                });

        // dialog and layer now point to the same object.
        dialog = builder;
        layer = dialog;
        // Always reports the key as consumed, so back never reaches the activity while the dialog
        // is up, even when goBackOrDismiss did nothing.
        dialog.onKeyBackListener(() -> {
            goBackOrDismiss();
            return true;
        });
        dialog.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer anyLayer) {
            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer anyLayer) {
                // rootView is detached from the old layer's parent, because Android throws
                // IllegalStateException when a view that already has a parent is added again, and
                // the new DialogLayer reuses this same view.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                // The new dialog wraps the same rootView, and the web view is still attached
                // inside it, so the loaded page carries over to the next show.
                createDialog();
                // With minimized set by a gourl link, showBall goes to showEntry, so the pill
                // appears rather than the ball.
                if (minimized) {
                    showBall();
                }
                // The count is refetched on a pool thread after each dismissal; a failure is
                // ignored and leaves the ball and button unchanged.
                GeekThreadPools.executeWithGeekThreadPool(() -> {
                    try {
                        CloudApiClient.getInstance().fetchSubscribeCount(new CloudApiClient.ApiCallback() {
                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onSuccess(Object data) {
                                try {
                                    SubscribeBean bean = (SubscribeBean) data;
                                    if (bean != null) {
                                        // The subscribed flag is persisted under INITSUBSCRIBE
                                        // before any view work.
                                        BookmarkPrefs.putValue("INITSUBSCRIBE", bean.isSubscribed());
                                        // The subscribed sites' updates become system notifications.
                                        SubscribeNotifier.showNotifications(activity, bean.getNitifyData());
                                        // Button and ball changes are posted through the
                                        // application's handler rather than made in the callback.
                                        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().post(() -> {
                                            if (bean.isSubscribed()) {
                                                if (!subscribed) {
                                                    ((BrowserActivity) activity).showSubscribeButton();
                                                }
                                                // The ball appears only for a positive count and
                                                // only when not minimized, so it never replaces a
                                                // visible pill.
                                                if (bean.getCount() > 0 && !minimized) {
                                                    showBallWithCount(bean.getCount());
                                                }
                                            } else {
                                                if (subscribed)
                                                    ((BrowserActivity) activity).hideSubscribeButton();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Inflated without a parent; the dialog attaches it later. Clicking the divider closes the
     * dialog.
     */
    private void initLayout() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.subscribewindow_layout, null);
        maskView = rootView.findViewById(R.id.ll_chrome_mask);
        RelativeLayout contentContainer = rootView.findViewById(R.id.ll_web);

        backgroundView = rootView.findViewById(R.id.ll_bg);
        rootView.findViewById(R.id.iv_divider).setOnClickListener(v -> dismissDialog());

        // Index 0 puts the web view at the bottom of the container's drawing order, under the
        // error page and any other children.
        if (webView != null && webView.getView().getParent() == null) {
            contentContainer.addView(webView.getView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        header = rootView.findViewById(R.id.snu_title);
        header.setTitle(activity.getString(R.string.web_subscribe));
        // The header's back arrow follows the same order as the back key: web history first, then
        // dismissal.
        header.setBackListener(v -> goBackOrDismiss());
        ImageView btnMore = header.findViewById(com.norvanex.modulebase.R.id.iv_more);
        btnMore.setImageResource(R.drawable.reside_close);
        header.setMoreListener(v -> {
            dismissDialog();
        });
        ImageView btnSettle = header.findViewById(com.norvanex.modulebase.R.id.iv_settle);
        btnSettle.setImageResource(R.mipmap.ic_home_24px);
        // The home button always loads the drag-mode address, without md5 or url, whatever page is
        // showing.
        header.setSettleListener(v -> {
            try {
                String url = buildSubscribeUrl(true);
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Loads when the address differs from the tab's current one, when no error page has been
     * created yet, or when the error page is not GONE. For example, an identical address is
     * skipped only after an earlier error was later cleared by a page start. In night mode the
     * mask is shown first; the title callback hides it again.
     */
    private void loadSubscribePage(SubscribeWebView tab, boolean drag) {
        String url = buildSubscribeUrl(drag);
        // skip reloading when the same page is already shown without an error
        if (!TextUtils.equals(url, tab.getUrl())
                || errorView == null || errorView.getVisibility() != View.GONE) {
            try {
                if (BaseApplication.getAppContext().isNightMode()) {
                    maskView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The load carries the language header and, when available, the current tab's address
            // as the from header.
            tab.loadUrlWithHeaders(url, buildExtraHeaders());
        }
    }

    /**
     * The two fractions go under the shared prefix with "x" and "y" appended, the same keys
     * showBallWithCount reads.
     */
    private void saveDragPosition(float x, float y) {
        BookmarkPrefs.setFloat(BookmarkPrefs.saveFloatPosition + "x", x);
        BookmarkPrefs.setFloat(BookmarkPrefs.saveFloatPosition + "y", y);
    }

    /**
     * Builds the pill once: a back arrow and a label. Clicking the pill reopens the dialog in drag
     * mode and hides the pill; clicking the arrow leaves minimized mode and swaps the pill for the
     * ball. The pill is added only when the dialog is hidden and the pill is not already attached.
     */
    private void showEntry() {
        if (entryView == null) {
            // The activity's root layout must be a RelativeLayout, because the pill's layout rules
            // depend on it.
            container = (RelativeLayout) ((BrowserActivity) activity).getRootLayout();

            RelativeLayout entryLayout = new RelativeLayout(activity);

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.RECTANGLE);
            bgDrawable.setColors(new int[]{Color.parseColor("#BF667EEA"), Color.parseColor("#BF764BA2")});
            bgDrawable.setCornerRadius(ScreenUtils.dpToPx(25));
            bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            entryLayout.setBackground(bgDrawable);

            int padding = ScreenUtils.dpToPx(8);
            entryLayout.setPadding(padding, padding, padding, padding);

            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(R.drawable.dkplayer_ic_action_arrow_back);
            // A generated id is needed so the label can use RIGHT_OF against the icon.
            int backIconId = View.generateViewId();
            iconView.setId(backIconId);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.leftMargin = ScreenUtils.dpToPx(16);
            entryLayout.addView(iconView, iconParams);

            TextView textView = new TextView(activity);
            textView.setText(R.string.back_register);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.RIGHT_OF, backIconId);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.rightMargin = ScreenUtils.dpToPx(16);
            entryLayout.addView(textView, textParams);

            entryLayout.setOnClickListener(v -> {
                showDialog(true);
                hideEntry();
            });

            // minimized must be cleared before showBall, or showBall would send control straight
            // back to showEntry.
            iconView.setOnClickListener(v -> {
                minimized = false;
                hideEntry();
                showBall();
            });
            entryView = entryLayout;

            RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            entryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            entryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Anchored at the bottom centre of the root layout, 130dp above its bottom edge.
            entryParams.bottomMargin = ScreenUtils.dpToPx(130);
            entryView.setLayoutParams(entryParams);
        }

        if (dialog == null || !dialog.isShown()) {
            try {
                // The parent check stops a second add while the pill is attached or still fading
                // out. It starts transparent and 50dp low, and animateEntryIn moves it into place.
                if (entryView.getParent() == null) {
                    entryView.setAlpha(0f);
                    entryView.setTranslationY(ScreenUtils.dpToPx(50));
                    container.addView(entryView);
                    animateEntryIn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pill is removed only when the fade-out ends, so it stays attached for those 250ms.
     */
    private void hideEntry() {
        if (entryView != null && container != null) {
            try {
                if (entryView.getParent() != null) {
                    animateEntryOut();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fade and slide run side by side for 300ms, undoing the alpha and 50dp offset set in
     * showEntry.
     */
    private void animateEntryIn() {
        if (entryView != null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(entryView, "alpha", 0f, 1f);
            fadeIn.setDuration(300);

            ObjectAnimator slideUp = ObjectAnimator.ofFloat(entryView, "translationY",
                    ScreenUtils.dpToPx(50), 0f);
            slideUp.setDuration(300);
            slideUp.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());

            fadeIn.start();
            slideUp.start();
        }
    }

    /**
     * Fade and slide run side by side for 250ms. Removal waits for the fade's end listener, and
     * the view is left transparent and offset, which showEntry resets before the next add.
     */
    private void animateEntryOut() {
        if (entryView != null) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(entryView, "alpha", 1f, 0f);
            fadeOut.setDuration(250);

            ObjectAnimator slideDown = ObjectAnimator.ofFloat(entryView, "translationY",
                    0f, ScreenUtils.dpToPx(50));
            slideDown.setDuration(250);
            slideDown.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());

            fadeOut.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    try {
                        if (entryView != null && container != null && entryView.getParent() != null) {
                            container.removeView(entryView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            fadeOut.start();
            slideDown.start();

        }
    }

    /**
     * Called on every page start, so a retry that begins loading hides the error page again.
     */
    private void showWebPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (webView != null && webView.getView() != null) {
            webView.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the web view and shows the error page, inflating it on the first error. Its retry
     * button reloads the non-drag address; while the error page is visible, loadSubscribePage
     * always loads, even the same address.
     */
    private void showErrorPage(String errorDescription) {
        if (rootView != null) {
            RelativeLayout contentContainer = rootView.findViewById(R.id.ll_web);
            if (contentContainer != null) {
                if (webView != null && webView.getView() != null) {
                    webView.getView().setVisibility(View.GONE);
                }

                if (errorView == null) {
                    errorView = LayoutInflater.from(activity).inflate(R.layout.webview_error_page, null);
                    TextView retryButton = errorView.findViewById(R.id.btn_retry);
                    retryButton.setOnClickListener(v -> {
                        if (webView != null) {
                            loadSubscribePage(webView, false);
                        }
                    });
                    RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    contentContainer.addView(errorView, errorParams);
                }

                TextView errorDescView = errorView.findViewById(R.id.tv_error_description);
                if (errorDescView != null) {
                    errorDescView.setText(errorDescription);
                }

                errorView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The divider collapses to 1px or expands to 200dp, and any running animation is cancelled
     * first. While it runs, the view uses a hardware layer and ignores clicks, and both are
     * restored on end or cancel.
     */
    private void animateDividerHeight(boolean isCollapsed) {
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }

        if (dividerView == null) {
            dividerView = rootView.findViewById(R.id.iv_divider);
            if (dividerView == null) {
                return;
            }
        }

        dividerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ViewGroup.LayoutParams layoutParams = dividerView.getLayoutParams();
        int currentHeight = layoutParams.height;
        int targetHeight = isCollapsed ? 1 : ScreenUtils.dpToPx(200);

        // Already at the target: the hardware layer is dropped and no animator is created.
        if (currentHeight == targetHeight) {
            dividerView.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }

        heightAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
        heightAnimator.setDuration(250);
        heightAnimator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());

        // layoutParams is the object the view returned, so each frame writes the height and then
        // asks for a new layout pass.
        heightAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            layoutParams.height = value;
            dividerView.getLayoutParams().height = value;
            dividerView.requestLayout();
        });

        heightAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                super.onAnimationStart(animation);
                dividerView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                finishAnimation();
            }

            // A cancelled run leaves the height at its last animated value; the next call starts
            // from that value.
            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                super.onAnimationCancel(animation);
                dividerView.setLayerType(View.LAYER_TYPE_NONE, null);
                dividerView.setClickable(true);
                heightAnimator = null;
            }

            // On a normal end the height is pinned exactly to the target, so rounding in the int
            // animation cannot leave it one frame short.
            private void finishAnimation() {
                layoutParams.height = targetHeight;
                dividerView.setLayoutParams(layoutParams);
                dividerView.setLayerType(View.LAYER_TYPE_NONE, null);
                dividerView.setClickable(true);
                heightAnimator = null;
            }
        });

        heightAnimator.start();
    }

    /**
     * Passes a null hash, which clears any md5 left by an earlier showDialogForUrl.
     */
    public synchronized void showDialog(boolean drag) {
        showDialogForUrl(drag, null);
    }

    /**
     * Stores the hash, leaves minimized mode, builds the dialog on the first call and shows it,
     * then either creates and loads the web view or, for non-drag calls, loads the page again on
     * the existing one. It ends by resuming a paused web view.
     */
    public synchronized void showDialogForUrl(boolean drag, String hash) {
        this.md5 = hash;
        minimized = false;
        if (dialog == null) {
            initialize();
        }
        dialog.show();
        // The sheet's background follows the current night-mode setting on every show.
        View layout = rootView.findViewById(R.id.ll_root);
        layout.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_addpage_night : R.drawable.ignore_addpage_pc);
        header.changeToNight();
        // The first show sets everything up in onReady: touch, chrome and client callbacks,
        // attachment to the container, then the first load. Later shows reuse this web view.
        if (webView == null) {
            webView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
                @Override
                public void onReady(SubscribeWebView tab) {
                    tab.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // On each touch-down, swipe direction 8, the value createDialog passed
                            // to swipeDismiss, is enabled only when the page is scrolled to the
                            // top; otherwise it is set to 0. Returning false leaves the touch to
                            // the web view.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (tab.getWebScrollY() == 0) {
                                    ((per.goweii.anylayer.dialog.DialogLayer) layer).getViewHolder().getContentWrapper().setSwipeDirection(8);
                                } else {
                                    ((per.goweii.anylayer.dialog.DialogLayer) layer).getViewHolder().getContentWrapper().setSwipeDirection(0);
                                }
                            }
                            return false;
                        }
                    });
                    tab.setWebChromeClient(new WebChromeClient2() {

                        @Override
                        public void onReceivedTitle(WebViewProvider webview, String title) {
                            super.onReceivedTitle(webview, title);
                            // The divider collapses to 1px when the title equals the
                            // subscribe_detail string and expands to 200dp for any other title.
                            animateDividerHeight(TextUtils.equals(activity.getResources().getString(R.string.subscribe_detail), title));
                        }

                    });

                    tab.setWebViewClient(new WebViewClient2() {
                        @Override
                        public void onReceivedTitle(WebViewProvider view, String title) {
                            super.onReceivedTitle(view, title);
                            try {
                                // History is cleared when the title equals the non-drag subscribe
                                // address, so back from that point closes the dialog instead of
                                // going back.
                                if (TextUtils.equals(title, getSubscribeUrl())) {
                                    view.clearHistory();
                                }
                                // The night-mode mask is hidden 600ms after a title arrives.
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            maskView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 600L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            showWebPage();
                        }

                        @Override
                        public void onReceivedError(WebViewProvider view, int p1, CharSequence p2) {
                            super.onReceivedError(view, p1, p2);
                            // The error page is updated on the UI thread, and a fixed message is
                            // used when the description is null.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorPage(p2 != null ? p2.toString() : "网络连接异常，请检查网络设置");
                                }
                            });
                        }

                        @Override
                        public boolean shouldOverrideUrl(WebViewProvider p1) {
                            // False: a page whose certificate fails is cancelled, not passed over.
                            return false;
                        }

                        @Override
                        public boolean shouldOverrideKeyEvent(WebViewProvider webview, WebRequest request, boolean haveUp) {
                            String url = request.getUrl().toString();
                            // Requests with this service prefix go straight to the default
                            // handling, before any scheme checks.
                            if (url.startsWith("https://service.example/api/hulian/index?t")) {
                                return super.shouldOverrideKeyEvent(webview, request, haveUp);
                            }
                            // Custom norvanex: links are intercepted here and always close the
                            // dialog. gourl opens the target in the main browser and sets
                            // minimized, so the dismiss listener shows the entry pill.
                            if (url.startsWith("norvanex:gourl#")) {
                                url = url.replace("norvanex:gourl#", "");
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, UrlFormatter.fixUrl(url)));
                                minimized = true;
                                dismissDialog();
                                return true;
                            }
                            if (url.startsWith("norvanex:dismiss#")) {
                                dismissDialog();
                                return true;
                            }
                            // Permission is requested only when not already granted; the dialog
                            // closes either way.
                            if (url.startsWith("norvanex:notify#")) {
                                if (!NotificationPermissionHelper.isPermissionGranted(activity)) {
                                    NotificationPermissionHelper.requestPermission(activity);
                                }
                                dismissDialog();
                                return true;
                            }
                            // Starts the bind-login screen and then closes the dialog.
                            if (url.startsWith("norvanex:gobindwx#")) {
                                ActivityLauncher.startWxBindLogin(activity);
                                dismissDialog();
                                return true;
                            }
                            // Any other address gets the default handling.
                            return super.shouldOverrideKeyEvent(webview, request, haveUp);
                        }
                    });

                    // The tab's view is attached at index 0 only when the background view is found
                    // and the view is not already attached; in night mode the mask then covers it
                    // until a title arrives.
                    if (rootView != null) {
                        RelativeLayout contentContainer = rootView.findViewById(R.id.ll_web);

                        backgroundView = rootView.findViewById(R.id.ll_bg);

                        if (backgroundView != null && tab.getView().getParent() == null) {
                            contentContainer.addView(tab.getView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                        try {
                            if (BaseApplication.getAppContext().isNightMode()) {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    loadSubscribePage(tab, drag);
                }
            }, true);
        } else {
            // A drag-mode call on an existing web view keeps whatever page is showing.
            if (!drag)
                loadSubscribePage(webView, drag);
        }

        // Runs after both branches; on the first show, the web view exists by this point.
        try {
            if (webView.isPaused()) {
                webView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the first dialog, webView is null; the resulting exception is caught and printed.
     */
    public void resumeWebView() {
        try {
            if (webView.isPaused()) {
                webView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks and destroys the web view, removes the ball and pill, resets the activity's count to
     * 0, and stops the divider animation. instance is cleared last, so releaseInstance and
     * getInstance start fresh.
     */
    public void destroyViews() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }

        if (floatingBall != null) {
            floatingBall.dismiss();
            floatingBall = null;
        }

        ((BrowserActivity) activity).updateSubscribeCount(0);

        if (entryView != null && container != null) {
            try {
                if (entryView.getParent() != null) {
                    container.removeView(entryView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            entryView = null;
            container = null;
        }

        badgeView = null;
        errorView = null;

        if (heightAnimator != null) {
            if (heightAnimator.isRunning()) {
                heightAnimator.cancel();
            }
            heightAnimator = null;
        }
        dividerView = null;

        instance = null;
    }

    /**
     * Dismisses only a showing dialog, so the dismiss listener's rebuild and count fetch run only
     * after a real dismissal.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }
    }


    /**
     * The from header is left out when reading the current tab's address throws.
     */
    public HashMap<String, String> buildExtraHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("language", DeviceUtils.getLocaleTag());
        try {
            String fromUrl = ((BrowserActivity) activity).getCurrentTab().getUrl();
            headers.put("from", fromUrl);
        } catch (Exception ignored) {
        }
        return headers;
    }

    /**
     * The non-drag form, which may carry md5 or the current address.
     */
    public String getSubscribeUrl() {
        return buildSubscribeUrl(false);
    }

    /**
     * Always includes t, token, night, notifyPermission and lang. Drag mode returns just that.
     * Otherwise md5 is appended when set; if not, the current address, URL-encoded, is appended
     * when it is not a blank page. A null address encodes as empty, and a null token becomes the
     * text "null" through string concatenation.
     */
    public String buildSubscribeUrl(boolean drag) {
        String url = ((BrowserActivity) activity).getCurrentTab().getUrl();
        boolean isBlank = UrlUtils.isBlankPage(url);
        String token = UserSession.getInstance().getToken();
        String urlEncode = url != null ? url : "";
        try {
            urlEncode = URLEncoder.encode(urlEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlEncode = urlEncode != null ? urlEncode : "";
        }
        String subscribeUrl = "https://service.example/h5/pages/websiteSubscribe/websiteSubscribe?t=1&token=" + token
                + "&night=" + BaseApplication.getAppContext().isNightMode()
                + "&notifyPermission=" + NotificationPermissionHelper.isPermissionGranted(activity)
                + "&lang=" + DeviceUtils.getLocaleTag();
        if (drag) {
            return subscribeUrl;
        }
        // md5 wins over the address. For example, with hash "ab12" the result ends in "&md5=ab12"
        // whatever tab is open.
        if (!TextUtils.isEmpty(md5)) {
            subscribeUrl += "&md5=" + md5;
        } else {
            if (!isBlank)
                subscribeUrl += "&url=" + urlEncode;
        }
        return subscribeUrl;
    }
}
