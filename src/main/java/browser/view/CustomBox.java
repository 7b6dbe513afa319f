/*
 * Builds and drives the pop-up page menu: initView inflates the layout into this box, wires the
 * guide, tip bar and grid, and hides the page indicator on a pool thread. loadMenuItems fills the
 * grid through a posted MenuLoader, while refreshMenuState, autoFillForms and setHandActive find
 * items by action code in menuIndexByCode and then flip their active flag. bindTipAction picks the
 * tip bar text, its visibility and the click action from the current tab's core type. Most UI
 * changes are posted with runOnUiThread, which requires the context to be an Activity, and most
 * paths cast it to HomeActivity.
 */
package browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.HomeActivity;
import browser.utils.ResideUtil;
import browser.utils.ResideUtilImpl;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import app.core.CoreType;

import browser.api.WebTab;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;

import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.DeviceUtils;
import app.util.UrlUtils;

import app.database.dao.AccountDao;
import dao.BookmarkDao;
import app.database.dao.FeatureGate;

import anim.AnimatorFactory;

import app.menu.SettleMenu;

/**
 * Pop-up menu box that shows the page menu items and the core tip bar.
 */
public class CustomBox extends ConstraintLayout {
    // Maps a menu action code to its position in menuItems
    SparseArray<Integer> menuIndexByCode;

    /**
     * Positions here are the adapter positions, so the index found in menuIndexByCode is passed
     * unchanged to notifyItemChanged.
     */
    ArrayList<MenuItemBean> menuItems = new ArrayList<>();
    RecyclerView pageMenuView;

    private View rootView;
    Context context;

    /**
     * May be null when the layout has no indicator, so every use of it is null-checked.
     */
    private IndicatorView mainIndicator;
    private View alertLayout;
    private TextView tipCoreText;
    private ImageView titleRightIcon;
    private ConstraintLayout guideLayout;
    private ImageView guideArrow;
    private TextView recordText;
    private TextView iKnowButton;

    /**
     * Written by hasCachedCookie with the activity's current URL, not with a page title.
     */
    public String lastTitle;

    public CustomBox(Context context) {
        super(context);
        initView(context);
    }

    public CustomBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Recolours the guide and title icon for the given mode; each view is null-checked because
     * findViewById returns null when its id is not in the inflated layout.
     */
    private void applyGuideTheme(boolean isNightMode) {
        int titleColor = isNightMode ? Color.WHITE : Color.parseColor("#111827");
        int messageColor = isNightMode ? Color.parseColor("#CBD5E1") : Color.parseColor("#475569");
        int actionColor = isNightMode ? Color.parseColor("#93C5FD") : Color.parseColor("#2563EB");

        if (titleRightIcon != null) {
            titleRightIcon.setColorFilter(titleColor);
        }
        if (guideLayout != null) {
            guideLayout.setBackgroundResource(isNightMode ? R.drawable.bg_reside_prob_guide_night : R.drawable.bg_reside_prob_guide);
        }
        if (guideArrow != null) {
            guideArrow.setImageResource(isNightMode ? R.drawable.ic_reside_prob_guide_arrow_night : R.drawable.ic_reside_prob_guide_arrow);
        }
        if (recordText != null) {
            recordText.setTextColor(messageColor);
        }
        if (iKnowButton != null) {
            iKnowButton.setBackgroundResource(isNightMode ? R.drawable.bg_reside_prob_ack_night : R.drawable.bg_reside_prob_ack);
            iKnowButton.setTextColor(actionColor);
        }
    }

    /**
     * Called with true from the guide's own click handlers and the Gecko tip path, and with false
     * from bindTipAction when the guide should not appear.
     */
    private void hideMenuGuide(boolean markHandled) {
        if (guideArrow != null) {
            // A fade-out plays only for a visible view, so a view that is already gone does not
            // flash on screen.
            if (guideArrow.getVisibility() == VISIBLE) {
                try {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    guideArrow.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Clears any scale-in animation still attached from showMenuGuide before the view
                // is hidden.
                guideArrow.clearAnimation();
            }
            guideArrow.setVisibility(GONE);
        }

        if (guideLayout != null) {
            if (guideLayout.getVisibility() == VISIBLE) {
                try {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    guideLayout.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                guideLayout.clearAnimation();
            }
            guideLayout.setVisibility(GONE);
        }

        // bindTipAction shows the guide only while this preference is still -1, so writing 2 stops
        // the guide from appearing again.
        if (markHandled) {
            BookmarkPrefs.setInt("SHOWMENUGUIDEv8", 2);
        }
    }

    // true hides the tip bar, false shows it
    private void setTipBarVisible(boolean visible) {
        // The target is the alert layout, or the core text when that layout is absent; with
        // neither view the call does nothing.
        View view = getTipBarTarget();
        if (view == null) {
            return;
        }

        if (visible) {
            // The dismiss animation plays only when the bar is showing; showing the bar has no
            // animation here, and bindTipAction adds a fade itself.
            if (view.getVisibility() == VISIBLE) {
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animal_alpha_dismiss));
            }
            view.setVisibility(GONE);
            if (tipCoreText != null) {
                tipCoreText.setVisibility(GONE);
            }
        } else {
            view.setVisibility(VISIBLE);
            if (tipCoreText != null) {
                tipCoreText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * All constructors end here, so each way of creating the box gets the same views, listeners
     * and theme.
     */
    private void initView(Context context) {
        this.context = context;
        // The box takes the ll_box id itself; since inflate with a root returns that root,
        // rootView is this box, and the theme methods' lookup of ll_box finds the box.
        setId(R.id.ll_box);
        setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.shape_extension_card_bg_night : R.drawable.shape_extension_card_bg);

        // Gives 15 dp of padding on every side.
        int padding = ScreenUtil.dp2px(15.0F);
        setPadding(padding, padding, padding, padding);

        rootView = LayoutInflater.from(context).inflate(R.layout.reside_box, this);
        final TextView titleText = rootView.findViewById(R.id.tv_title);

        if (titleText != null) {
            boolean isNightMode = BaseApplication.getAppContext().isNightMode();
            titleText.setTextColor(isNightMode ? Color.WHITE : Color.parseColor("#111827"));
        }

        // A tap on the guide or on its acknowledge button dismisses it for good through
        // hideMenuGuide(true).
        guideLayout = findViewById(R.id.cl_menu_guide);
        if (guideLayout != null) {
            guideLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenuGuide(true);
                }
            });
        }

        alertLayout = findViewById(R.id.rl_alert);
        tipCoreText = findViewById(R.id.tv_core);
        titleRightIcon = findViewById(R.id.cl_box_title_right);
        guideArrow = findViewById(R.id.iv_menu_guide_arrow);
        recordText = findViewById(R.id.tv_record);
        iKnowButton = findViewById(R.id.tv_iknow);
        if (iKnowButton != null) {
            iKnowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenuGuide(true);
                }
            });
        }
        // Runs after all the views are found, because applyGuideTheme skips any view that is still
        // null.
        applyGuideTheme(BaseApplication.getAppContext().isNightMode());
        // The grid starts with 4 columns; loadMenuItems later hands MenuLoader the column count
        // read from preferences.
        pageMenuView = rootView.findViewById(R.id.pagemenu);
        // Swallows the IndexOutOfBoundsException the RecyclerView may throw while laying out
        pageMenuView.setLayoutManager(new GridLayoutManager(this.context, 4) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        pageMenuView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent intercept touch events again
                v.getParent().requestDisallowInterceptTouchEvent(false);
                // Returning false leaves the event unconsumed, so the grid still scrolls and
                // handles clicks.
                return false;
            }

        });

        // Tapping the box outside the menu items dismisses the whole pop-up through ResideUtil,
        // which needs a HomeActivity context.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResideUtil.getInstance((HomeActivity) CustomBox.this.context).dismiss();
            }
        });


        mainIndicator = rootView.findViewById(R.id.main_home_entrance_indicator);

        if (mainIndicator != null) {
            // The preference is read on a pool thread and only the visibility change goes back to
            // the UI thread; the indicator stays visible unless INDICATORSHOW is false.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (!BookmarkPrefs.getBoolean("INDICATORSHOW", true)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mainIndicator != null)
                                    mainIndicator.setVisibility(View.GONE);
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * A missing target counts as hidden, which makes bindTipAction play its fade when it shows the
     * bar.
     */
    private boolean isTipBarHidden() {
        View view = getTipBarTarget();
        return view == null || view.getVisibility() != VISIBLE;
    }

    private void showMenuGuide() {
        // Runs only when the guide is not already visible, so repeated calls do not restart the
        // scale-in animation.
        if (guideLayout != null && guideLayout.getVisibility() != VISIBLE) {
            if (guideArrow != null) {
                guideArrow.setVisibility(VISIBLE);
                try {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
                    guideArrow.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            guideLayout.setVisibility(VISIBLE);
            try {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
                guideLayout.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View getTipBarTarget() {
        return alertLayout != null ? alertLayout : tipCoreText;
    }

    /**
     * Light counterpart of applyNightTheme; both set the box background, title colour, guide theme
     * and indicator colour.
     */
    public void applyLightTheme() {
        // This lookup returns the box itself, because initView gave it the ll_box id.
        ConstraintLayout boxLayout = rootView.findViewById(R.id.ll_box);
        boxLayout.setBackgroundResource(R.drawable.shape_extension_card_bg);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setTextColor(Color.parseColor("#111827"));
        }
        applyGuideTheme(false);
        if (mainIndicator != null) {
            mainIndicator.setIndicatorColor(Color.parseColor("#333333"));
        }
    }

    public void applyNightTheme() {
        ConstraintLayout boxLayout = rootView.findViewById(R.id.ll_box);
        boxLayout.setBackgroundResource(R.drawable.shape_extension_card_bg_night);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setTextColor(Color.WHITE);
        }
        applyGuideTheme(true);
        if (mainIndicator != null) {
            mainIndicator.setIndicatorColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Fills the page's inputs from values stored for the host and path, or else asks the page to
     * run its own fill function when an account exists for the host, and then sets the active flag
     * of menu item 49 to whether either source matched.
     */
    public void autoFillForms() throws Exception {
        String mainUrl = UrlUtils.getHostAndPath(((HomeActivity) context).currentUrl);
        String cachedForm = BookmarkPrefs.getString(mainUrl + "inputs", "");
        boolean hasMatchedForm = false;
        // The stored value is hex text that DesCipher decrypts with a key built from the
        // host-and-path string.
        if (!TextUtils.isEmpty(cachedForm)) {
            DesCipher desCipher = new DesCipher(mainUrl + "moujiji");
            String jsInputs = desCipher.decryptHex(cachedForm);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((HomeActivity) context).getCurrentTab().loadJs("javascript:" +
                                "try {" +
                                "var arr=" + jsInputs + ";" +
                                "var inputs=document.querySelectorAll(\"input\");" +
                                "for(var i=0;i<inputs.length;i++){" +
                                "if(arr[i]&&inputs[i].value==''){" +
                                "inputs[i].value=arr[i];" +
                                "inputs[i].style.background = \"#F9FBBF\";" +
                                "inputs[i].dispatchEvent(new Event('input'));" +
                                "}}}catch(e){}");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Set as soon as the script is posted, whether or not the page had any inputs.
            hasMatchedForm = true;
        } else {
            // Used only when no values are stored; the page script calls auto_fill_form inside
            // try, so a page without that function raises no error.
            if (AccountDao.findByHost(mainUrl) != null) {
                hasMatchedForm = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((HomeActivity) context).webTab.loadJs("javascript:try {auto_fill_form();}catch(e){}");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Code 49 maps to no position when the menu has no such item, and then the menu is not
        // touched.
        Integer i = menuIndexByCode.get(49, -1);

        // hasMatchedForm is copied into a final local because the Runnable can only capture
        // effectively final values.
        if (i != -1) {
            boolean finalHasMatchedForm = hasMatchedForm;
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        menuItems.get(i).setActive(finalHasMatchedForm);
                        if (pageMenuView != null && pageMenuView.getAdapter() != null) {
                            pageMenuView.getAdapter().notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * Returns 0 when the toggle for the action code is on, 1 when it is off, and -1 for codes
     * without a toggle, which refreshMenuState skips; for example, code 7 in night mode gives 0
     * and the item is shown as active.
     */
    public int resolveMenuState(int actionCode, String loadUrl) {
        switch (actionCode) {
            case 5:
                return FeatureGate.isEnabled() ? 0 : 1;
            case 7:
                return BaseApplication.getAppContext().isNightMode() ? 0 : 1;
            case 48:
                return hasCachedCookie(loadUrl) ? 0 : 1;
            case 65:
                return hasOpenedUrl(loadUrl) ? 0 : 1;
            case 47:
                return BookmarkDao.existsUrl(loadUrl) ? 0 : 1;
            case 35:
                return BaseApplication.getAppContext().isOpenIncognitog() > 0 ? 0 : 1;
            case 53:
                return HuLianFloatingManager.getInstance((Activity) context).isRunning() ? 0 : 1;
            case 52:
                return BrowserConfig.getInstance().isIgnoreSsl() ? 0 : 1;
            default:
                return -1;
        }
    }

    /**
     * Must run before the pop-up is shown for the current tab: it sets the tip bar's click action,
     * the text of mutiPlug and which of the tip bar and guide are visible.
     */
    public void bindTipAction(final ResideUtilImpl.CallBack resideViewCallBack, TextView mutiPlug) {
        ((HomeActivity) context).runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (tipCoreText != null) {
                    // When tracking is disabled on a Gecko tab, the click first restores the
                    // cookies cached for the host and shows a dialog, and the callback runs only
                    // from the dialog button; every other case calls the callback at once.
                    tipCoreText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ResideUtil.getInstance((HomeActivity) context).dismiss();
                            if (PrivacyBackupHelper.disableTracking()) {
                                WebTab webTab = ((HomeActivity) context).getCurrentTab();
                                if (webTab != null && webTab.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                                    try {
                                        String url = webTab.getUrl();
                                        // Restore the cookies cached for this host
                                        LruCache<String, String> map = BrowserConfig.getInstance().getStringCache();
                                        String host = UrlUtils.getHost2(url);
                                        // The cookie string comes from an LruCache keyed by host,
                                        // so nothing is restored once the entry has been evicted.
                                        if (map != null && map.get(host) != null) {
                                            String cookies = map.get(host);
                                            CookieManager cookieManager = CookieManager.getInstance();
                                            cookieManager.setCookie(url, cookies);
                                            cookieManager.flush();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The guide is hidden for good here, since this path already
                                    // gives the user the tip dialog.
                                    hideMenuGuide(true);
                                    // Returning false from the button handler lets the dialog
                                    // close after the callback runs.
                                    AppUtils.showMessage(context, -1, R.string.tip, R.string.jianrong_tio, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            resideViewCallBack.onTipClick();
                                            return false;
                                        }
                                    });
                                } else {
                                    resideViewCallBack.onTipClick();
                                }
                            } else {
                                resideViewCallBack.onTipClick();
                            }

                        }
                    });
                }
                // Any exception in the rest of this block is printed and skips the remaining
                // steps, so the tip bar can be left as it was.
                try {
                    WebTab webTab = ((HomeActivity) context).getCurrentTab();

                    if (mutiPlug != null) {
                        // This default label may be replaced below for system and search tabs.
                        if (DeviceUtils.enabled || PrivacyBackupHelper.disableTracking()) {
                            mutiPlug.setText(R.string.all_plug);
                        } else {
                            mutiPlug.setText(R.string.all);
                        }
                    }

                    // Without a current tab the bar is hidden, since true hides it.
                    if (webTab == null) {
                        setTipBarVisible(true);
                        return;
                    }
                    // The guide appears only on a Gecko tab and only while the preference has
                    // never been written.
                    if (webTab.getCoreTag() == CoreType.GECKOVIEW.getState()
                            && BookmarkPrefs.getInt("SHOWMENUGUIDEv8", -1) == -1) {
                        showMenuGuide();
                    } else {
                        hideMenuGuide(false);
                    }
                    if (webTab.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                        // The hidden state is read before the bar is shown, so the fade runs only
                        // when the bar goes from hidden to visible.
                        boolean wasHidden = isTipBarHidden();
                        setTipBarVisible(false);

                        tipCoreText.setText(R.string.enter_prob_mode);
                        if (wasHidden) {
                            AnimatorFactory.createFadeAnimator(getTipBarTarget()).start();
                        }
                    } else if (webTab.getCoreTag() == CoreType.X5WEBVIEW.getState()) {
                        // On an X5 tab the bar always shows, and its text depends on whether
                        // PrivacyBackupHelper.canUseFeature allows the feature.
                        setTipBarVisible(false);
                        if (!PrivacyBackupHelper.canUseFeature(context)) {
                            tipCoreText.setText(R.string.webchange_tip_11);
                        } else {
                            tipCoreText.setText(R.string.go_sys);
                        }
                    } else if (webTab.getCoreTag() == CoreType.SYSWEBVIEW.getState()) {
                        // On a system tab the bar shows only while tracking is disabled.
                        if (PrivacyBackupHelper.disableTracking()) {
                            setTipBarVisible(false);
                            tipCoreText.setText(R.string.in_pro_mode);
                        } else {
                            setTipBarVisible(true);
                        }
                        if (DeviceUtils.isEnabled() || PrivacyBackupHelper.disableTracking()) {
                            if (mutiPlug != null)
                                mutiPlug.setText(R.string.sys_disable_plug);
                        }
                    } else {
                        // The home view hides the bar, and so does any other core while
                        // DeviceUtils.isEnabled() is true; any core type not handled here leaves
                        // the bar as it was.
                        if (webTab.getCoreTag() == CoreType.HOMEVIEW.getState() || DeviceUtils.isEnabled()) {
                            setTipBarVisible(true);
                        } else if (webTab.getCoreTag() == CoreType.YJSEARCHVIEW.getState()) {
                            setTipBarVisible(true);
                            if (DeviceUtils.isEnabled() || PrivacyBackupHelper.disableTracking()) {
                                if (mutiPlug != null)
                                    mutiPlug.setText(R.string.muti_no_run);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Synchronized so that two calls cannot build menu lists at the same time; the list is built
     * on the calling thread, and MenuLoader is posted to the app handler, which applies it to this
     * box.
     */
    public synchronized void loadMenuItems(boolean isFullScreen) {
        try {
            // Full-screen and normal mode read separate column-count keys, and each defaults to 4.
            int portColumns = isFullScreen ? MmkvPrefs.getInt("PAGELIE_RIGHT", 4) : MmkvPrefs.getInt("PAGELIE", 4);
            final ArrayList<MenuItemBean> list = new ArrayList<>();
            SettleMenu.buildMenus(list, isFullScreen, context);

            BaseApplication.getAppContext().getHandler().post(new MenuLoader(CustomBox.this, portColumns, list));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result depends only on the activity's openedUrl, not on the argument; a failing cast is
     * caught and gives false.
     */
    public boolean hasOpenedUrl(String url) {
        try {
            if (!TextUtils.isEmpty(((HomeActivity) context).openedUrl)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the request-header map holds the current tab's key; any exception, such as a null
     * tab, gives false.
     */
    public boolean hasCachedCookie(String url) {
        try {
            lastTitle = ((HomeActivity) context).currentUrl;
            if (BrowserConfig.getInstance().getRequestHeaders().containsKey(((HomeActivity) context).webTab.getKey())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every UI change is posted with runOnUiThread, so callers need not be on the main thread.
     */
    public void refreshMenuState(String loadUrl) {

        // When MENUINDICATORSHOW is true, the grid goes back to its first page and the indicator
        // is reset to match.
        if (BookmarkPrefs.getBoolean("MENUINDICATORSHOW", false)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageMenuView.scrollToPosition(0);
                    if (mainIndicator != null)
                        mainIndicator.setCurrentIndicator(0);
                }
            });
        }

        if (!BookmarkPrefs.getBoolean("INDICATORSHOW", true)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mainIndicator != null)
                        mainIndicator.setVisibility(View.GONE);
                }
            });
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mainIndicator != null) {
                        mainIndicator.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Skipped while menuIndexByCode is null, which is the case until it is assigned.
        if (menuIndexByCode != null) {
            for (final SettleActivityBean bean : SettleMenu.getVisibleItems()) {
                // Items without a position in the map are not in the current menu and are skipped.
                final Integer i = menuIndexByCode.get(bean.getPos(), -1);
                if (i != -1) {
                    ((Activity) this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The state is resolved inside the UI task, so it reflects the
                                // settings at the time the task runs, not when it was posted.
                                int resolvedState = resolveMenuState(bean.getPos(), loadUrl);
                                if (resolvedState != -1) {
                                    menuItems.get(i).setActive(resolvedState == 0);
                                    if (pageMenuView != null && pageMenuView.getAdapter() != null) {
                                        try {
                                            pageMenuView.getAdapter().notifyItemChanged(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        }

    }

    public RecyclerView getPageMenuLayout() {
        return this.pageMenuView;
    }


    /**
     * Sets the active flag of the menu item with code 32; reads menuIndexByCode without a null
     * check, so it needs the map to be set first.
     */
    public void setHandActive(final boolean active) {
        final Integer i = menuIndexByCode.get(32, -1);
        if (i != -1) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuItems.get(i).setActive(active);
                    if (pageMenuView != null && pageMenuView.getAdapter() != null) {
                        try {
                            pageMenuView.getAdapter().notifyItemChanged(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }
}
