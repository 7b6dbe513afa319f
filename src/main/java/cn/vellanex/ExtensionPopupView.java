/*
 * Shows an extension's page in a WebView inside an AnyLayer dialog: a centered card on tablets and
 * a sheet rising from the bottom on phones. The constructor creates the WebView and the
 * per-extension preference key. The first show() runs initDialog(), which inflates the content,
 * inserts a security banner before the WebView container, hands the WebView to ExtensionManager
 * and builds the layer. applyTheme() and refreshBanner() restyle the inflated views, and refresh()
 * or requestBannerRefresh() can run them again. After a dismissal the layer is rebuilt around the
 * same content view, and the WebView is destroyed unless keepWebView is set.
 */
package cn.vellanex;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import browser.api.BrowserActivity;
import browser.ui.activities.HomeActivity;

import com.garralia.extension.ExtensionManager;
import com.rainsee.create.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemain.BrowserApp;

import app.image.ImageLoader;
import app.image.UrlResolver;
import app.prefs.BookmarkPrefs;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.WebUtils;

import org.greenrobot.eventbus.EventBus;

import app.extension.model.ExtensionInfo;

import per.goweii.anylayer.Layer;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

public class ExtensionPopupView extends BaseBottomSheet {

    /**
     * Callback the owner passes to the constructor; it is invoked once the layer has fully
     * dismissed, before the WebView is destroyed.
     */
    public interface DismissListener {
        void dismiss();
    }

    /**
     * Extension being shown: its title fills the header and it is passed to ExtensionManager to
     * configure the WebView. A null value gives the header a placeholder title instead.
     */
    ExtensionInfo popupInfo;
    private final DismissListener dismissListener;
    /**
     * Built from a fixed prefix plus the extension id, so each extension has its own key (an id of
     * 7 gives the prefix followed by 7). A non-zero stored int changes iv_full's background and is
     * passed as the checked index to the menu builder.
     */
    private String popupKey;
    WebView webView;
    boolean initialized;

    boolean keepWebView = false; // when true, the WebView is not destroyed on dismiss
    ImageView backButton;

    private LinearLayout bannerLayout;
    private LinearLayout bannerIconWrap;
    private ImageView bannerIcon;
    private TextView bannerTitle;
    private TextView bannerSubtitle;
    private TextView bannerAction;

    /**
     * Only creates the WebView and stores state; no view is inflated until show() first runs
     * initDialog(). The client returns false from shouldOverrideUrlLoading, so each navigation
     * loads inside this WebView.
     */
    public ExtensionPopupView(ExtensionInfo popupInfo, Activity activity, DismissListener dismissListener) {
        webView = new SysWebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
        });
        this.dismissListener = dismissListener;
        mContext = activity;
        this.popupInfo = popupInfo;
        this.popupKey = "popdeskyv2" + popupInfo.id;
    }

    @Override
    public boolean isShowing() {
        // False before the first show(), because mBuild is created lazily.
        return mBuild != null && mBuild.isShown();
    }

    @Override
    public void initDialog() {
        // The order matters: createPopupView must fill mMDrawercontentView before buildDialog
        // passes it to the layer as content.
        createPopupView();
        buildDialog();
        initialized = true;
        // The listener registered here reports the dismissal to the owner, then destroys the
        // WebView unless keepWebView asks to reuse it.
        mBuild.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {
            }

            @Override
            public void onDismissed(Layer layer) {
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
                if (keepWebView) return;
                webView.destroy();

            }
        });
    }

    @Override
    public void buildDialog() {
        // Tablets get a centered dialog with center enter and exit animators (200 ms in, 180 ms
        // out), and the background depends on the parent night-mode flag. Phones get a bottom
        // sheet with the bottom animators and one fixed background colour.
        if (BrowserApp.getInstance().isPad()) {
            boolean isNM = BaseApplication.getAppContext().getNightModeParent();
            mBuild = AnyLayer.dialog(mContext)
                    .gravity(Gravity.CENTER)
                    .contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorFactory.centerEnter(target)
                                    .setDuration(200);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorFactory.centerExit(target)
                                    .setDuration(180);
                        }
                    })
                    .backgroundColorInt(isNM ? ThemeUtils.colorOverlay : Color.parseColor("#F9FAFF"));
        } else {
            mBuild = AnyLayer.dialog(mContext)
                    .gravity(Gravity.BOTTOM)
                    .contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorFactory.bottomEnter(target);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorFactory.bottomExit(target);
                        }
                    })
                    .backgroundColorInt(Color.parseColor("#370C0C0C"));
        }

        // Applies to both variants: the content stays clear of the status bar, and the dialog
        // closes on a touch outside it or on the back key.
        mBuild.contentView(mMDrawercontentView)
                .avoidStatusBar(true)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        // After each dismissal this listener notifies mCb, detaches the content view and calls
        // buildDialog again. That replaces mBuild with a fresh layer wrapping the same views, so
        // the next show() finds mBuild non-null and skips initDialog.
        mBuild.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            @Override
            public void onDismissed(Layer layer) {
                // Exceptions from the callback are logged and swallowed, so the view is still
                // detached and the layer is still rebuilt.
                try {
                    if (mCb != null) {
                        mCb.onDismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An Android view can have only one parent, so attaching the same view to the new
                // layer without removing it first would throw.
                if (mMDrawercontentView.getParent() != null) {
                    ((ViewGroup) mMDrawercontentView.getParent()).removeView(mMDrawercontentView);
                }
                buildDialog();
            }
        });
    }

    /**
     * Bounds value to the range from min to max. When min exceeds max, max wins: clamp(500, 600,
     * 400) returns 400.
     */
    private int clamp(int value, int min, int max) {
        if (max < min) return max;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Inflates the banner with attachToRoot false so insertBanner can choose its position. It
     * keeps the child views in fields for refreshBanner and starts with the same colours that
     * refreshBanner's blocked branch uses.
     */
    private LinearLayout createBanner(ViewGroup parent) {
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();
        LinearLayout banner = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.layout_security_script_banner, parent, false);
        banner.setBackground(createRoundedBackground(
                Color.parseColor(isNightMode ? "#2B2742" : "#F1EEFF"),
                Color.TRANSPARENT,
                dpToPx(28)));
        bannerIconWrap = (LinearLayout) banner.findViewById(R.id.security_banner_icon_wrap);
        bannerIconWrap.setBackground(createRoundedBackground(
                Color.parseColor(isNightMode ? "#454070" : "#E3DEFF"),
                Color.TRANSPARENT,
                dpToPx(12)));
        bannerIcon = (ImageView) banner.findViewById(R.id.security_banner_icon);
        bannerTitle = (TextView) banner.findViewById(R.id.security_banner_title);
        bannerSubtitle = (TextView) banner.findViewById(R.id.security_banner_subtitle);
        bannerAction = (TextView) banner.findViewById(R.id.security_banner_action);
        bannerTitle.setTextColor(Color.parseColor(isNightMode ? "#F4F1FF" : "#1F2433"));
        bannerSubtitle.setTextColor(Color.parseColor(isNightMode ? "#C6C0E2" : "#8A86A6"));
        return banner;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 22 dp at density 2.75 is 60.5,
     * plus 0.5 gives 61.
     */
    private int dpToPx(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void createPopupView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Tablet and phone use different layouts, and both must contain every id looked up below.
        int layoutId = BrowserApp.getInstance().isPad() ? R.layout.pop_pad_fox : R.layout.pop_fox;
        mMDrawercontentView = layoutInflater.inflate(layoutId, null);
        // Runs right after inflation, before the banner and the WebView are added, so ll_root is
        // already sized on tablets.
        applyPadLayout();
        View mView = mMDrawercontentView;
        LinearLayout linearLayout = mView.findViewById(R.id.gv_view);
        // The banner is placed in the root before gv_view, and only then does the WebView fill
        // gv_view.
        insertBanner(mView, linearLayout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(webView, layoutParams);

        TextView textView = mView.findViewById(R.id.tv_title);
        // A failure while setting the title is logged and the rest of the setup still runs.
        try {
            if (popupInfo == null) {
                textView.setText("--");
            } else {
                textView.setText(popupInfo.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        textView.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
        ImageView iv_full = mView.findViewById(R.id.iv_full);
        // The icon URL is resolved from a fixed identifier, and the icon is loaded into
        // iv_ext_icon only when that gives a non-empty string.
        String url = UrlResolver.resolveUrl("firefox@tampermonkey.net");
        ImageView favicon = mMDrawercontentView.findViewById(R.id.iv_ext_icon);

        if (!TextUtils.isEmpty(url))
            ImageLoader.getInstance().loadInto(mContext, url, favicon, 0);

        if (BookmarkPrefs.getInt(popupKey, 0) != 0)
            iv_full.setBackgroundResource(R.drawable.ignore_yellow_readow);
        iv_full.setVisibility(View.GONE);
        iv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reads the stored choice on every click so the menu shows the current selection.
                // Picking the first entry reloads the WebView after 500 ms, provided the WebView
                // still exists.
                int checked = BookmarkPrefs.getInt(popupKey, 0);
                String[] options = WebUtils.buildCheckedStringOptions(new int[]{R.string.follow_webpage, R.string.pc_mode, R.string.mobile_mode}, checked);
                new FloatMenu(v, options, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            iv_full.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null)
                                        webView.reload();
                                }
                            }, 500);
                        }
                    }
                });
            }
        });


        // Goes back in the WebView's history and leaves the dialog open.
        backButton = mView.findViewById(R.id.iv_goback);
        if (BaseApplication.getAppContext().isNightMode()) {
            backButton.setImageResource(R.drawable.download_back_white);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        ImageView iv_more = mView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 is the refresh entry and index 1 the open-in-browser entry. Index 1
                // dismisses the popup and posts a TOURL event carrying the WebView's current URL
                // over EventBus.
                String[] data = new String[]{mContext.getString(R.string.refresh), mContext.getString(R.string.open_in_browser)};
                new FloatMenu(v, data, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 1) {
                            mBuild.dismiss();
                            EventBus.getDefault().post((new HomeActivityEvent(HomeActivityEvent.Type.TOURL, webView.getUrl())));
                        }
                    }
                });
            }
        });
        // The hide button closes the popup and has a fixed tint in both themes.
        ImageView iv_defend = mView.findViewById(R.id.iv_hide);
        iv_defend.setColorFilter(Color.parseColor("#9CA3AF"));
        iv_defend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuild.dismiss();
            }
        });

        // The banner state is applied once all views exist. ExtensionManager configures the
        // WebView last, after the WebView has been added to gv_view.
        refreshBanner();
        ExtensionManager.getInstance().configureWebView(popupInfo, this.webView);

    }

    /**
     * Works only when the inflated root is itself a LinearLayout and gv_view exists; otherwise
     * bannerLayout stays null and refreshBanner does nothing. The banner takes gv_view's index and
     * pushes gv_view down: gv_view at 2 puts the banner at 2 and gv_view at 3. If gv_view is not a
     * direct child, the banner is appended at the end.
     */
    private void insertBanner(View mView, LinearLayout anchorView) {
        if (!(mView instanceof LinearLayout) || anchorView == null) return;
        LinearLayout content = (LinearLayout) mView;
        bannerLayout = createBanner(content);
        int index = content.indexOfChild(anchorView);
        if (index < 0) {
            content.addView(bannerLayout);
        } else {
            content.addView(bannerLayout, index);
        }
    }

    /**
     * Needs both a banner and a HomeActivity host, and the activity decides whether the banner is
     * visible. Allowed mode shows the allowed texts with a cancel action; blocked mode shows the
     * blocked texts with the yunxu action. Each call replaces the action's click listener, so only
     * the latest one is active.
     */
    private void refreshBanner() {
        if (bannerLayout == null) return;
        if (!(mContext instanceof HomeActivity)) return;
        HomeActivity activity = (HomeActivity) mContext;
        if (!activity.shouldShowSecurityBanner()) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        boolean allowMode = activity.isSecurityScriptAllowed();
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();
        if (allowMode) {
            bannerLayout.setBackground(createRoundedBackground(
                    Color.parseColor(isNightMode ? "#263347" : "#EAF4FF"),
                    Color.TRANSPARENT,
                    dpToPx(28)));
            if (bannerIconWrap != null) {
                bannerIconWrap.setBackground(createRoundedBackground(
                        Color.parseColor(isNightMode ? "#324966" : "#D6EAFF"),
                        Color.TRANSPARENT,
                        dpToPx(12)));
            }
            if (bannerIcon != null) {
                bannerIcon.setColorFilter(Color.parseColor(isNightMode ? "#DCEEFF" : "#3B82F6"));
            }
            bannerTitle.setText(R.string.web_security_banner_allowed_title);
            bannerSubtitle.setText(R.string.web_security_banner_allowed_subtitle);
            bannerTitle.setTextColor(Color.parseColor(isNightMode ? "#F4F8FF" : "#173B6B"));
            bannerSubtitle.setTextColor(Color.parseColor(isNightMode ? "#B8CDE7" : "#6283A8"));
            bannerAction.setText(R.string.cancel);
            bannerAction.setTextColor(Color.WHITE);
            bannerAction.setBackground(createRoundedBackground(
                    Color.parseColor(isNightMode ? "#4B8FE8" : "#4A90E2"),
                    Color.TRANSPARENT,
                    dpToPx(22)));
        } else {
            bannerLayout.setBackground(createRoundedBackground(
                    Color.parseColor(isNightMode ? "#2B2742" : "#F1EEFF"),
                    Color.TRANSPARENT,
                    dpToPx(28)));
            if (bannerIconWrap != null) {
                bannerIconWrap.setBackground(createRoundedBackground(
                        Color.parseColor(isNightMode ? "#454070" : "#E3DEFF"),
                        Color.TRANSPARENT,
                        dpToPx(12)));
            }
            if (bannerIcon != null) {
                bannerIcon.setColorFilter(isNightMode ? Color.parseColor("#EDE9FF") : Color.parseColor("#6B63F6"));
            }
            bannerTitle.setText(R.string.web_security_banner_blocked_title);
            bannerSubtitle.setText(R.string.web_security_banner_blocked_subtitle);
            bannerTitle.setTextColor(Color.parseColor(isNightMode ? "#F4F1FF" : "#1F2433"));
            bannerSubtitle.setTextColor(Color.parseColor(isNightMode ? "#C6C0E2" : "#8A86A6"));
            bannerAction.setText(R.string.yunxu);
            bannerAction.setTextColor(Color.WHITE);
            bannerAction.setBackground(createRoundedBackground(
                    isNightMode ? Color.parseColor("#6E66F7") : Color.parseColor("#6B63F6"),
                    Color.TRANSPARENT,
                    dpToPx(22)));
        }
        // Flips the setting, redraws the banner and notifies the activity. The popup closes only
        // when scripts were just switched on: blocked, then a tap, gives the allowed style and a
        // dismissal.
        bannerAction.setOnClickListener(v -> {
            boolean value = activity.isSecurityScriptAllowed();
            activity.setSecurityScriptAllowed(!value);
            refreshBanner();
            activity.onSecurityScriptChanged();
            if (!value) {
                mBuild.dismiss();
            }
        });
    }

    // Sizes the popup root to fit the screen on tablets
    private void applyPadLayout() {
        if (!BrowserApp.getInstance().isPad()) return;
        if (!(mContext instanceof Activity)) return;
        if (mMDrawercontentView == null) return;

        View root = mMDrawercontentView.findViewById(R.id.ll_root);
        if (root == null) return;

        Point screenSize = ScreenUtils.getScreenSize((Activity) mContext);
        int availableWidth = screenSize.x;
        int availableHeight = screenSize.y;
        if (availableWidth <= 0 || availableHeight <= 0) return;

        // Keeps a 16 dp margin on every side, so the usable space is the screen minus twice the
        // margin. If that leaves nothing, the existing params stay untouched.
        int margin = ScreenUtils.dpToPx(16f);
        int usableWidth = Math.max(0, availableWidth - margin * 2);
        int usableHeight = Math.max(0, availableHeight - margin * 2);
        if (usableWidth <= 0 || usableHeight <= 0) return;

        // At density 2 on a 2560 px wide screen, usable is 2496. That is above 1120 (560 dp), so
        // the preferred width is 1248, the 840 floor (420 dp) keeps 1248, and the clamp to the 640
        // to 1120 range gives 1120. A usable width of 1000 gives 960 instead.
        int minWidth = Math.min(usableWidth, ScreenUtils.dpToPx(320f));
        int maxWidth = Math.min(usableWidth, ScreenUtils.dpToPx(560f));
        int widthPx;
        if (usableWidth <= ScreenUtils.dpToPx(560f)) {
            widthPx = (int) (usableWidth * 0.96f);
        } else {
            int preferredWidth = (int) (usableWidth * 0.50f);
            widthPx = Math.max(ScreenUtils.dpToPx(420f), preferredWidth);
        }
        widthPx = clamp(widthPx, minWidth, maxWidth);

        // At density 2 on a 1600 px tall screen, usable is 1536. That is above 1200 (600 dp), so
        // 0.82 of it gives 1259, which beats the 1200 floor and falls within the 840 to 1520
        // range, giving 1259.
        int minHeight = Math.min(usableHeight, ScreenUtils.dpToPx(420f));
        int maxHeight = Math.min(usableHeight, ScreenUtils.dpToPx(760f));
        int heightPx;
        if (usableHeight <= ScreenUtils.dpToPx(600f)) {
            heightPx = (int) (usableHeight * 0.96f);
        } else {
            int preferredHeight = (int) (usableHeight * 0.82f);
            heightPx = Math.max(ScreenUtils.dpToPx(600f), preferredHeight);
        }
        heightPx = clamp(heightPx, minHeight, maxHeight);

        // Existing MarginLayoutParams are kept, plain LayoutParams are copied into margin params,
        // and new params are built when none are set, since instanceof is false for null. Size and
        // all four margins are then overwritten.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        ViewGroup.MarginLayoutParams margins = layoutParams instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) layoutParams
                : (layoutParams instanceof ViewGroup.LayoutParams
                ? new ViewGroup.MarginLayoutParams(layoutParams)
                : new ViewGroup.MarginLayoutParams(widthPx, heightPx));
        margins.width = widthPx;
        margins.height = heightPx;
        margins.leftMargin = margin;
        margins.topMargin = margin;
        margins.rightMargin = margin;
        margins.bottomMargin = margin;
        root.setLayoutParams(margins);
    }

    /**
     * Runs on every show() and from refresh(), so the view may already be attached. On tablets it
     * resets the inflated root to wrap_content and reruns applyPadLayout for the current screen.
     * On both device types it sets the same layer background as buildDialog and picks ll_root's
     * drawable by tablet or phone and night or day.
     */
    private void applyTheme() {
        if (mMDrawercontentView == null) return;
        boolean isPad = BrowserApp.getInstance().isPad();
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();
        if (isPad) {
            ViewGroup.LayoutParams rootParams = mMDrawercontentView.getLayoutParams();
            if (rootParams == null) {
                rootParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mMDrawercontentView.setLayoutParams(rootParams);
            applyPadLayout();
        }
        if (mBuild != null) {
            mBuild.backgroundColorInt(isPad
                    ? (isNightMode ? ThemeUtils.colorOverlay : Color.parseColor("#F9FAFF"))
                    : Color.parseColor("#370C0C0C"));
        }
        View root = mMDrawercontentView.findViewById(R.id.ll_root);
        if (root != null) {
            root.setBackgroundResource(isPad
                    ? (isNightMode ? R.drawable.ext_popup_bg_night_pad : R.drawable.ext_popup_bg_pad)
                    : (isNightMode ? R.drawable.ext_popup_bg_night : R.drawable.ext_popup_bg));
            if (isPad) {
                // Clips the children, the WebView included, to the outline that the background
                // drawable provides.
                root.setClipToOutline(true);
            }
        }
    }

    /**
     * A stroke is drawn only for a colour other than TRANSPARENT, at least 1 px wide. Every caller
     * here passes TRANSPARENT, so banners get only a fill and a corner radius.
     */
    private GradientDrawable createRoundedBackground(int fillColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        if (strokeColor != Color.TRANSPARENT) {
            drawable.setStroke(Math.max(1, dpToPx(1)), strokeColor);
        }
        return drawable;
    }

    /**
     * Re-applies theme and banner state to an open popup, e.g. after night mode changed.
     */
    public void refresh() {
        applyTheme();
        refreshBanner();
    }

    /**
     * Does nothing before the content is inflated, and otherwise posts refreshBanner to the UI
     * thread, so it can be called from other threads. A host that is not an Activity makes the
     * cast throw, which is caught and logged.
     */
    public void requestBannerRefresh() {
        if (mMDrawercontentView == null) return;
        try {
            ((Activity) mContext).runOnUiThread(() -> refreshBanner());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes any action mode open on the host first and ignores failures there. It builds the
     * dialog on first use, reapplies the theme on every call, then shows the layer.
     */
    @Override
    public void show() {
        try {
            if (mContext instanceof BrowserActivity) {
                if (((BrowserActivity) mContext).getActionMode() != null) {
                    ((BrowserActivity) mContext).getActionMode().finish();
                }
            }
        } catch (Exception e) {
        }
        if (mBuild == null) {
            initDialog();
        }
        applyTheme();
        mBuild.show();
    }


}
