/*
 * Turns numbered browser actions into behaviour for the current tab. `handleMenuAction` maps each
 * integer code to one of four things: a local helper, a dialog, an EventBus `HomeActivityEvent`,
 * or an empty hook method that a subclass can override. The current `WebTab` and `TabManagerImpl`
 * are shared state, along with flags for tab restore, swipe animation, full screen and the
 * devtools loader script. `onKeyDown` maps Ctrl and Alt shortcuts to `DIFINEDFUC` events whose
 * numbers match case labels in `handleMenuAction`. A repeating sync upload and a 5-second status
 * poll run on two Handlers; `onPause`, `onDestroy` and case 27 cancel them, and `onResume` may
 * restart them.
 */
package browser.ui.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.UserSession;

import app.adblock.AdBlockManager;

import app.bookmark.BookmarkLayer;
import app.bookmark.HistoryPanel;

import browser.ui.activities.settle.SinglePowerActivity;
import browser.utils.ResideUtil;
import browser.utils.YuYinUtil;
import browser.view.FindBarManager;
import browser.view.ScreenUtil;

import app.browser.nav.BrowserController;
import app.browser.nav.TabManagerImpl;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.example.modulewebExposed.views.MutiYjSearchView;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.safe.SafeUtil;
import com.norvanex.modulefunc.utils.AiWindowManager;
import com.norvanex.modulefunc.utils.BitmapHolder;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SubscribeWindow;
import com.norvanex.modulefunc.utils.SyncUploader;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.PowerActivity;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.norvanex.moduleuser.ui.view.BookmarkEditDialog;
import com.norvanex.moduleuser.utils.ActivityNavigator;

import app.core.CoreType;

import custom.BookmarkManager;
import custom.FirefoxCacheChecker;
import custom.PrivacyBackupHelper;

import dao.BookmarkDao;
import app.database.dao.FeatureGate;
import app.database.dao.HistoryDao;
import dao.WhiteListDao;


import org.greenrobot.eventbus.EventBus;

import app.search.WebViewFactory;

import app.home.HomePageFragment2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.prefs.UaPrefs;

import app.search2.UrlFormatter;

import app.urls.ApiUrls;

import app.util.ActivityLauncher;
import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ScreenUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.UuidUtils;

import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.WebTab;

import app.webview.api.WebChromeClient2;

public class MuctiFuncBaseActivity extends DownloadHomeBaseActivity {
    /**
     * Last url that `switchMobileUrl` acted on, or the fixed address it redirected to.
     * `switchMobileUrl` skips a url equal to this value so the same page is not rewritten twice in
     * a row. `switchUserAgent` clears it before every switch.
     */
    protected String lastPanUrl;

    /**
     * Stage of the tab-switch slide in cases 16 and 17. 0 means the view has not yet moved one
     * screen width. 1 means the adjacent tab has been selected. 2 means the view is past 1.2
     * widths and re-enters from the other side. Reset to 0 right before each animation starts.
     */
    public int swipeState = 0;

    /**
     * True only during the 800 ms gap in case 2, between blanking the tab with about:blank and
     * reopening the saved url.
     */
    public boolean restoringTab = false;

    /**
     * `huLianHandler` drives the repeating sync upload and `tokenHandler` the 5-second status
     * poll. Each is null while stopped; `cancelHandlers` removes their callbacks and nulls both.
     */
    Handler huLianHandler, tokenHandler;

    /**
     * Tab that most actions work on. Many cases null-check it and show a "go to a web page" toast
     * when it is missing or not a web page.
     */
    public WebTab webTab;

    /**
     * Used by `setUserAgent` to apply a user agent and by case 54 to get the index of the tab to
     * delete.
     */
    public TabManagerImpl tabManager;

    /**
     * Cleared to an empty string by case 59 right before the image-list script is run in the page.
     */
    public String imageListTag;

    /**
     * Called by case 25 after its guarded reads of the tab. Empty here, so showing page info is up
     * to a subclass.
     */
    protected void onShowPageInfo() {
    }

    /**
     * Like the other empty `onActionN` hooks, this is called from the `handleMenuAction` case with
     * the same number (6, 7, 9, 10, 11, 13, 14, 15, 21, 26, 33, 37, 39, 48, 52, 56). Codes whose
     * hook is not overridden do nothing.
     */
    public void onAction7() {
    }

    public void onAction9() {
    }

    public void onAction10() {
    }

    public void onAction11() {
    }

    /**
     * Case 13 always passes true.
     */
    public void onAction13(boolean inshown) {
    }

    public void onAction14() {
    }

    public void onAction15() {
    }

    public void onAction21() {
    }

    public void onAction26() {
    }

    /**
     * Case 33 always passes true for both arguments.
     */
    public void onAction33(boolean inshown, boolean more) {
    }

    public void onAction39() {
    }

    public void onAction52() {
    }

    public void onAction37() {
    }

    /**
     * Returns null here. `handleMenuAction` uses it to reopen the saved url in case 2, open the
     * extensions page in case 37, and open a chosen recent-history entry; every caller ignores the
     * returned string.
     */
    public String openTabUrl(String url, boolean allowjs) {
        return null;
    }

    public void onAction6() {
    }

    /**
     * Returns the loader script that case 65 stored, or null while devtools are off.
     */
    public String getDevToolScript() {
        return devToolScript;
    }

    /**
     * Case 2 calls this with the same url for both arguments, once the delayed reload has been
     * issued.
     */
    public void onUrlRestored(String oldUrl, String curUrl) {
    }

    /**
     * `switchUserAgent` routes every user-agent change through here, so one override covers both
     * the PC and default paths.
     */
    protected void setUserAgent(String ua) {
        tabManager.applyUserAgent(ua);
    }

    /**
     * Called inside the pool task of `showBookmarkEditor`, right after the bookmark row is deleted
     * and before the `runOnUiThread` block, so it does not run inside that UI-thread block.
     */
    public void onBookmarkRemoved() {

    }

    /**
     * Empty hook for case 20.
     */
    public void onExtraAction() {

    }

    /**
     * Called inside `runOnUiThread` after a bookmark removal, with the tab's current title.
     */
    public void onTitleChanged(String newTitle) {
    }

    /**
     * Restarts cloud sync only when the `HULIANSERVICE` flag is on and a non-empty token was
     * saved. The token is copied into `SyncUploader.huLianToken` first, because `pollTaskStatus`
     * sends that static value with each query. Passing true makes the first sync round upload
     * immediately instead of after one full interval.
     */
    public void restoreHuLianSession() {
        if (BookmarkPrefs.getBoolean("HULIANSERVICE", false)) {
            String token = BookmarkPrefs.getString("HULIANTOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                SyncUploader.huLianToken = token;
                scheduleHuLianSync(true);
                pollTaskStatus();
            }

        }
    }

    public void onStatusUpdate(String msg) {

    }

    /**
     * Called after a new-bookmark dialog finishes. On tablets it is also called after a bookmark
     * is removed. In both cases a trailing space is appended to the title.
     */
    public void onBookmarkAdded(String name, String url) {

    }

    /**
     * Shows a two-item bottom menu. Item 0 opens ad settings; item 1 adds or removes the current
     * host in the ad-block exemption list. With no tab, or on the home page, ad settings open
     * directly. The second label reads as "cancel exemption" only when blocking is enabled and the
     * host is already exempt. The click handler re-reads the host and repeats that test, so the
     * action matches the label shown.
     */
    private void showAdBlockMenu() {
        String host = "";
        if (webTab == null || webTab.checkIsHomePage()) {
            ActivityNavigator.openAdSettle(context, 0, "");
            return;
        }
        try {
            // If host parsing throws, `host` stays empty. The empty host selects the add-exemption
            // labels, and the click handler then shows the "go to a web page" toast.
            host = UrlUtils.getHost2(webTab.getUrl());
        } catch (Exception ig) {
        }
        try {
            String[] stringItems = new String[]{context.getString(R.string.ad_settle), context.getString(R.string.addwhite)};
            final String[] whitestringItems = new String[]{context.getString(R.string.ad_settle), context.getString(R.string.cancel_white)};
            String[] finalStringItems = stringItems;
            if (!TextUtils.isEmpty(host) && AdBlockManager.getInstance().isConfigEnabled() && AdBlockManager.getInstance().isExemptHost(host)) {
                finalStringItems = whitestringItems;
            }
            BottomMenu.show((AppCompatActivity) context, finalStringItems, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    if (index == 0) {
                        ActivityNavigator.openAdSettle(context, 0, "");
                        return;
                    }
                    try {
                        String host = UrlUtils.getHost2(webTab.getUrl());
                        if (TextUtils.isEmpty(host)) {
                            ToastUtils.showToastResource(R.string.ad_please_go_web);
                            return;
                        }
                        AdBlockManager adBlockManager = AdBlockManager.getInstance();
                        if (adBlockManager.isConfigEnabled() && adBlockManager.isExemptHost(host)) {
                            // Hosts the manager reports as ignored cannot leave the exemption
                            // list; the user only sees a message.
                            if (adBlockManager.isIgnoredHost(host)) {
                                ToastUtils.showToastText(getString(R.string.no_can_white));
                                return;
                            }
                            // Removal updates both the persistent `WhiteListDao` and
                            // `AdBlockManager`, and addition below does the same, so the two lists
                            // change together.
                            WhiteListDao.removeUrl(host);
                            AdBlockManager.getInstance().removeExemptHost(host);
                            ToastUtils.showToastResource(R.string.delete_success);
                        } else {
                            AdBlockManager.getInstance().addExemptHost(host);
                            WhiteListDao whiteListDao = new WhiteListDao(context);
                            whiteListDao.addUrl(host);
                            ToastUtils.showToastResource(R.string.addsuccess);
                        }
                    } catch (Exception ig) {
                        ToastUtils.showToastResource(R.string.ad_please_go_web);
                    }
                }
            });
        } catch (Exception ignored) {
            ToastUtils.showToastResource(R.string.ad_please_go_web);
        }
    }

    /**
     * True while case 58 has moved the tab view into the custom full-screen view. It blocks a
     * second entry and is reset in `onCustomViewHidden`.
     */
    public boolean inFullScreen = false;
    /**
     * Makes `toggleHandleView` ignore calls while its padding animation is still running.
     */
    boolean animating = false;

    /**
     * Toggles a handle mode that pushes the top bar down with top padding. From zero padding it
     * does four things: animates the padding up over 100 ms, paints the bar black, hides the
     * status-bar view, and inserts a tap-to-close text view at the top of `ll_head`. From any
     * non-zero padding it restores everything at once. The bar click and the inserted text both
     * post `DIFINEDFUC` "32", the same number as the case that calls this method.
     */
    private void toggleHandleView() {
        if (animating)
            return;
        animating = true;
        int oldValue = topBar.getPaddingTop();
        int maxValue = topBar.getHeight();
        topBar.setOnClickListener(null);
        // Target padding is half the bar height minus 80 dp. Example: a 1200 px bar at density 2.0
        // gives 600 - 160 = 440 px.
        int finalMaxValue = maxValue / 2 - ScreenUtils.dpToPx(80.0F);
        if (oldValue > 0) {
            finalMaxValue = 0;
        }
        // Non-zero padding means the handle is showing. This branch restores the layout without
        // animating, so it clears `animating` itself because no animation will.
        if (oldValue != 0) {
            topBar.setPadding(0, 0, 0, 0);
            topBar.setBackgroundColor(Color.TRANSPARENT);
            animating = false;
            statusBarView.setVisibility(View.VISIBLE);
            bottomBar.setActive(32, false);
            ResideUtil.getInstance((HomeActivity) context).setHandleVisible(false);
            LinearLayout ll = findViewById(R.id.ll_head);
            ll.removeView(ll.findViewById(R.id.handleview));
        } else {
            statusBarView.setVisibility(View.GONE);
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "32"));
                }
            });
            ValueAnimator vmin = ValueAnimator.ofInt(topBar.getPaddingTop(), finalMaxValue).setDuration(100);
            int finalMaxValue1 = finalMaxValue;
            vmin.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int value = (int) valueAnimator.getAnimatedValue();
                            topBar.setBackgroundColor(Color.BLACK);
                            topBar.setPadding(0, value, 0, 0);
                            // `animating` is cleared only on the frame equal to the target.
                            // `ValueAnimator.ofInt` ends on its end value, so the last frame
                            // always clears it.
                            if (value == finalMaxValue1) {
                                animating = false;
                            }
                        }
                    }
            );
            vmin.start();

            bottomBar.setActive(32, true);
            ResideUtil.getInstance((HomeActivity) context).setHandleVisible(true);
            // The hint view is inserted at index 0 with the `handleview` id, which is what the
            // restore branch looks up to remove it.
            LinearLayout ll = findViewById(R.id.ll_head);
            TextView textView = new TextView(context);
            textView.setText(R.string.click_close_hand);
            textView.setPadding(0, 100, 0, 10);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setBackgroundColor(Color.BLACK);
            textView.setTextColor(context.getResources().getColor(R.color.left_fonts_color));
            textView.setId(R.id.handleview);
            ll.addView(textView, 0);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "32"));
                }
            });
        }
    }

    public void onAction48() {

    }

    /**
     * Panel opened by `openHistory` in the older style; `openHistory` closes and nulls it before
     * opening the separate activity.
     */
    protected HistoryPanel historyPanel;

    /**
     * A stored 1 selects the separate `BookmarksHistoryActivity`. Any other value, including the
     * missing default of 0, selects the in-activity layer and panel.
     */
    protected boolean isBookmarkHistoryV2() {
        return BookmarkPrefs.getInt("BOOKMARK_HISTORY_COMPONENTv2", 0) == 1;
    }

    public void onAction56() {
    }

    /**
     * Layer last shown by `openHistoryPanel`, or null after `dismissBookmarkLayer`.
     */
    protected BookmarkLayer bookmarkLayer;

    /**
     * Posts to the UI thread, shows a wait dialog, and asks the tab for a full-page bitmap
     * asynchronously. A null bitmap shows a failure message. A real bitmap is copied, stored in
     * the `BitmapHolder` singleton, and the photo screen is started with a null url.
     */
    protected void captureLongPage() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitDialog.show((AppCompatActivity) context, getString(R.string.capture));
                TipDialog.dismiss(2000);
                webTab.captureLongBitmapAsync(new WebTab.BitmapCallback() {
                    @Override
                    public void onBitmapCaptured(Bitmap bmp) {
                        TipDialog.dismiss();
                        if (bmp == null) {
                            MessageDialog.show((AppCompatActivity) context,
                                            R.string.tip,
                                            R.string.capture_fail)
                                    .setOkButton(R.string.go)
                                    .setCancelButton(R.string.cancel)
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            return false;
                                        }
                                    });
                        } else {
                            // `RGB_565` takes 2 bytes per pixel instead of 4 for `ARGB_8888`. A
                            // 1080 x 10000 px capture then needs about 21.6 MB instead of 43.2 MB,
                            // and passing true makes the copy mutable.
                            Bitmap mutableBitmap = bmp.copy(Bitmap.Config.RGB_565, true);
                            BitmapHolder.getInstance().setBitmap(mutableBitmap);
                            ActivityLauncher.startPhotoSortWithUrl(context, null);

                        }
                    }
                });
            }

        });
    }

    /**
     * Central dispatcher from action code to behaviour. Codes 63, 64 and anything outside 1 to 65
     * match no case and do nothing. Cases 19, 58 and 65 use return instead of break, which has the
     * same effect because nothing follows the switch.
     */
    protected void handleMenuAction(int code) {
        switch (code) {
            case 1:
                openTinyScreen();
                break;
            // Case 2 runs in two parts. First, unless reload is disabled, the tab is blanked and
            // the same url is reopened 800 ms later. Second, whether or not the reload ran, the
            // menu closes and history opens: as a side panel on tablets with style 0, otherwise
            // through `openHistoryPage`.
            case 2:
                // Read once here, so the same style value decides panel or page below.
                int show = BookmarkPrefs.getInt("BOOKHISTORYSTYLEv2", 0);
                if (!BookmarkManager.isReloadDisabled()) {
                    // The url is taken before about:blank is loaded; reading it afterwards would
                    // return the blank page.
                    String url = webTab.getUrl();
                    restoringTab = true;
                    webTab.loadUrl("about:blank");
                    // The no-argument Handler binds to the looper of the calling thread, so this
                    // case must run on a thread that has one.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            openTabUrl(url, false);
                            onUrlRestored(url, url);
                            restoringTab = false;
                        }
                    }, 800);
                }

                ResideUtil.getInstance((HomeActivity) context).dismiss();
                if (BrowserApp.getInstance().isPad() && show == 0) {
                    openHistoryPanel(true);
                } else
                    openHistoryPage();
                break;
            case 3:
                ResideUtil.getInstance((HomeActivity) context).dismiss();
                // Same tablet-and-style-0 rule as case 2: true opens history in the side-panel
                // form.
                int showhistory = BookmarkPrefs.getInt("BOOKHISTORYSTYLEv2", 0);
                if (BrowserApp.getInstance().isPad() && showhistory == 0)
                    openHistory(true);
                else
                    openHistory(false);
                break;
            case 4:
                saveHomeIcon();
                break;
            case 5:
                switchUserAgent(true);
                break;
            case 6:
                onAction6();
                break;
            case 7:
                ResideUtil.getInstance((HomeActivity) context).dismiss();
                onAction7();
                break;
            case 8:
                openDownloads();
                break;
            case 9:
                onAction9();
                break;
            case 10:
                this.onAction10();
                break;
            case 11:
                onAction11();
                break;
            case 12:
                new app.dialog.CleanCacheDialog(context).show();
                break;
            case 13:
                onAction13(true);
                break;
            case 14:
                onAction14();
                break;
            case 15:
                onAction15();
                break;
            case 16:
                // Case 16 selects the tab at `currentIndex - 1`, wrapping from the first tab to
                // the last (tab count minus 1). When `disableTracking` returns true the switch is
                // animated. Over 399 ms the value runs from 0 to 2.2 screen widths. `SELECTPAGE`
                // is posted once the value passes 1 width, and past 1.2 widths the offset is
                // remapped so the view slides back in from the left. `WebViewFactory.warmUp` runs
                // when the animation ends.
                try {
                    int currentIndex = ((BrowserActivity) context).getTabContainer().getCurrentIndex();
                    if (currentIndex > 0) {
                        boolean anim = PrivacyBackupHelper.disableTracking();
                        if (anim) {
                            int screenWidth = ScreenUtil.getScreenWidth((Activity) context);
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, screenWidth * 2.2f);
                            valueAnimator.setInterpolator(new DecelerateInterpolator());
                            valueAnimator.setDuration(399);
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    try {
                                        WebViewFactory.getInstance(context).warmUp();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            swipeState = 0;
                            valueAnimator.addUpdateListener(animation -> {
                                try {
                                    Float step = (Float) animation.getAnimatedValue();
                                    if (step > screenWidth && swipeState == 0) {
                                        swipeState = 1;
                                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                                , "" + (currentIndex - 1)));
                                    } else if (step > (1 + 0.2f) * screenWidth && swipeState == 1) {
                                        swipeState = 2;
                                    }
                                    if (swipeState == 2) {
                                        // Worked example on a 1000 px screen. Step 1500 is past
                                        // 1200, so translation = -1000 + (1500 - 1200) = -700. The
                                        // final step 2200 gives -1000 + 1000 = 0, so the view ends
                                        // at rest. Between 1000 and 1200 the raw step keeps the
                                        // view off screen.
                                        step = -screenWidth + (step - (1 + 0.2f) * screenWidth);
                                    }
                                    // `webTab` is read on every frame, so each frame moves
                                    // whichever tab the field refers to at that moment.
                                    webTab.getView().setTranslationX(step);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            valueAnimator.start();

                        } else {
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                    , "" + (currentIndex - 1)));
                        }

                    } else {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                , "" + (((HomeActivity) context).getTabContainer().getTabs().size() - 1)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 17:
                try {
                    // Case 17 mirrors case 16: it selects `currentIndex + 1` and wraps from the
                    // last tab to index 0.
                    int currentIndex = ((BrowserActivity) context).getTabContainer().getCurrentIndex();
                    if (currentIndex < ((HomeActivity) context).getTabContainer().getTabs().size() - 1) {
                        boolean anim = PrivacyBackupHelper.disableTracking();
                        if (anim) {
                            int screenWidth = ScreenUtil.getScreenWidth((Activity) context);

                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, screenWidth * 2.2f);
                            valueAnimator.setInterpolator(new DecelerateInterpolator());
                            valueAnimator.setDuration(399);
                            valueAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    try {
                                        WebViewFactory.getInstance(context).warmUp();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            swipeState = 0;
                            valueAnimator.addUpdateListener(animation -> {
                                try {
                                    Float step = (Float) animation.getAnimatedValue();
                                    if (step > screenWidth && swipeState == 0) {
                                        swipeState = 1;
                                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                                , "" + (currentIndex + 1)));
                                    } else if (step > (1 + 0.2f) * screenWidth && swipeState == 1) {
                                        swipeState = 2;
                                    }
                                    if (swipeState == 2) {
                                        step = -screenWidth + (step - (1 + 0.2f) * screenWidth);
                                    }
                                    // Negating the step makes the view slide left. With a 1000 px
                                    // screen, step 1500 places it at +700, and it reaches 0 at the
                                    // end.
                                    webTab.getView().setTranslationX(-step);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            valueAnimator.start();
                        } else
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                    , "" + (currentIndex + 1)));
                    } else {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                , "0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case 18:
                showRecentHistory();
                break;
            case 19:
                // On restricted devices voice input is skipped and the method returns at once.
                if (DeviceUtils.isRestrictedDevice(context))
                    return;
                YuYinUtil.getInstance(context).startListening((Activity) context);
                break;
            case 20:

                onExtraAction();
                break;
            case 21:
                onAction21();
                break;

            case 22:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                break;

            case 23:
                if (webTab != null) {
                    webTab.scrollTo(0, 0);
                    ToastUtils.showShortToast(context, getString(com.example.moduledatabase.R.string.web_to_top));
                }

                break;
            case 24:
                if (webTab != null) {
                    // A y far beyond any real page height is used to land at the bottom.
                    webTab.scrollTo(0, 99999999);
                    ToastUtils.showShortToast(context, getString(com.example.moduledatabase.R.string.web_to_bottom));
                }
                break;
            case 25:
                // Any exception from the tab reads is caught here, so `onShowPageInfo` below still
                // runs.
                try {

                    webTab.getTitle();
                    webTab.getUrl();
                    String st = webTab.getSearchTitle();
                    if (TextUtils.isEmpty(st) || TextUtils.equals(st, "about:blank")
                            || st.startsWith("data:text/html;charset=utf-8;base64")) {
                        TextUtils.isEmpty(webTab.getErrorUrl());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                onShowPageInfo();
                break;
            case 26:
                onAction26();
                break;
            case 27:
                // When the sync handler existed, `cancelHandlers` sets `resumeSync` to true.
                // Resetting it to false right after keeps `onResume` from restarting a sync the
                // user stopped.
                cancelHandlers();
                resumeSync = false;
                HuLianFloatingManager.getInstance((Activity) context).release();
                break;
            case 28:
                // Shows the floating button every time, and also opens its dialog while a task is
                // running.
                HuLianFloatingManager.getInstance((Activity) context).showFloatButton();
                if (HuLianFloatingManager.getInstance((Activity) context).isRunning()) {
                    HuLianFloatingManager.getInstance((Activity) context).showDialog();
                }
                break;
            case 29:
                // Saves the home-icon preview first, then switches the panel to its other tab
                // after 500 ms on the application handler.
                saveHomeIcon();
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        PanelUtils.getInstance((Activity) context).selectOtherTab();
                    }
                }, 500);
                break;

            case 30:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPEN_WEB_TRANSLATE));
                break;
            case 31:
                if (webTab.checkIsWeb())
                    SafeUtil.getInstance(context).showSafePanel("");
                else
                    ToastUtils.showToastResource(R.string.ad_please_go_web);

                break;
            case 32:
                toggleHandleView();
                break;
            case 33:
                onAction33(true, true);
                break;
            case 34:
                showSafePanel();
                break;
            case 35:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DOINCOGIN, ""));
                break;
            case 36:
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().startScreenCapture();
                break;
            case 37: {
                // Three-way choice. When `disableTracking` is true the plug-in screen opens.
                // Otherwise, in enabled mode the extensions page opens in a tab. Otherwise the
                // `SCRIPTMANAGER` value picks the hook (0) or `SupportJSActivity` (any other
                // value).
                boolean disablesw = PrivacyBackupHelper.disableTracking();
                if (disablesw) {
                    ActivityLauncher.startPlugActivity(context);
                } else if (DeviceUtils.isEnabled()) {
                    ResideUtil.getInstance((HomeActivity) context).dismiss();
                    openTabUrl("chrome://extensions", true);
                } else {
                    int selectGreen = MmkvPrefs.getInt("SCRIPTMANAGER", 0);
                    if (selectGreen == 0) {
                        onAction37();
                        ResideUtil.getInstance((HomeActivity) context).dismiss();
                    } else {
                        context.startActivity(new Intent(context, SupportJSActivity.class));
                    }
                }
                break;
            }

            case 38:
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().applyFlag(true);
                break;
            case 39:
                onAction39();
                break;
            case 40:
                openDownloads();
                break;
            case 41:
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().viewSource();
                break;

            case 42:
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().showAutoMenu();
                break;
            case 43:
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().readAloud();
                break;
            case 44: {
                // `getBrowserController` returns null in this class, so this case depends on a
                // subclass returning a controller.
                getBrowserController().toggleAlwaysLight(context);
            }
            break;
            case 45: {
                showPowerMenu();
            }
            break;
            case 46: {
                if (webTab != null && webTab.checkIsWeb()) {
                    showFindBar();
                } else {
                    ToastUtils.showToastResource(R.string.ad_please_go_web);
                }

            }
            break;
            case 47: {
                showBookmarkEditor();

            }
            break;
            case 48: {
                boolean disbesw = PrivacyBackupHelper.disableTracking();
                if (disbesw) {
                    onAction48();
                } else
                    ResideUtil.getInstance((HomeActivity) context).getResideUtil().changeUserAgent();
            }
            break;
            case 49: {
                ResideUtil.getInstance((HomeActivity) context).getResideUtil().manageSavedInputs();
            }
            break;
            case 50: {
                showAdBlockMenu();
            }
            break;
            case 51:
                if (webTab != null && webTab.checkIsWeb()) {
                    captureLongPage();
                } else {
                    ToastUtils.showToastResource(R.string.ad_please_go_web);
                }
                break;
            case 52: {
                if (webTab != null && webTab.checkIsWeb()) {
                    // In debug or enabled mode the hook handles the action. Otherwise
                    // `BrowserConfig`'s `isIgnoreSsl` flag is used as the on/off state. When it is
                    // set, the page reloads, dropping the enlarged fonts. When it is clear, a
                    // script adds 3 px to each element's computed font size, so 16 px text becomes
                    // 19 px. The flag then flips, and bottom-bar item 52 shows the new state.
                    if (DeviceUtils.isDebugMode() || DeviceUtils.isEnabled()) {
                        onAction52();
                    } else {
                        if (BrowserConfig.getInstance().isIgnoreSsl()) {
                            webTab.reload();
                        } else {
                            webTab.loadJs("(function() {var elements = document.getElementsByTagName('*');for (var i = 0; i < elements.length; i++) {var element = elements[i];var fontSize = parseInt(window.getComputedStyle(element).fontSize); element.style.fontSize = (fontSize + 3) + 'px';}})();");
                        }
                        BrowserConfig.getInstance().setIgnoreSsl(!BrowserConfig.getInstance().isIgnoreSsl());
                        if (bottomBar != null) {
                            bottomBar.setActive(52, BrowserConfig.getInstance().isIgnoreSsl());
                        }
                    }
                } else {
                    ToastUtils.showToastResource(R.string.ad_please_go_web);
                }
            }
            break;
            case 53:
                // Acts as a start/stop toggle: a running task is stopped, otherwise the device
                // picker opens.
                if (HuLianFloatingManager.getInstance((Activity) context).isRunning()) {
                    HuLianFloatingManager.getInstance((Activity) context).stop();
                } else {
                    ActivityLauncher.openDeviceSelect((Activity) context);
                }
                break;
            case 54:
                // Posts a sticky `DELETETAB` event for the tab manager's current index.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "" + tabManager.getCurrentIndex()));
                break;
            case 55:
                translatePage();
                break;
            case 56: {
                // The consent dialog appears until the user accepts once. Only OK writes false to
                // `RESORCEXIEYI`; cancel leaves it true, so the dialog shows again next time. Both
                // paths call `onAction56`, then warn when there is no tab or the tab shows the
                // bundled home page.
                boolean needHint = BookmarkPrefs.getBoolean("RESORCEXIEYI", true);
                if (needHint) {
                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.resource_xieyi, R.string.yunxu, R.string.deny)
                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    onAction56();
                                    if (webTab == null || TextUtils.equals(webTab.getUrl(), "file:///android_asset/pages/homepage.html"))
                                        ToastUtils.showLongToast(context, context.getString(R.string.please_go_web));
                                    BookmarkPrefs.setBoolean("RESORCEXIEYI", false);
                                    return false;
                                }
                            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            });
                } else {
                    onAction56();
                    if (webTab == null || TextUtils.equals(webTab.getUrl(), "file:///android_asset/pages/homepage.html"))
                        ToastUtils.showLongToast(context, context.getString(R.string.please_go_web));
                }

            }
            break;

            case 57: {
                showAiPanel();
            }

            break;
            case 58: {
                try {
                    if (webTab == null || !webTab.checkIsWeb()) {
                        ToastUtils.showToastResource(R.string.ad_please_go_web);
                        return;
                    }
                } catch (Exception e) {
                }
                try {
                    // A second press while already in full screen does nothing. The view is
                    // removed from the content container and handed to `showCustomView`. Hiding
                    // puts it back at its old index, posts `SELECTPAGE` for that index, and makes
                    // it visible again.
                    if (!inFullScreen) {
                        BrowserActivity activity = ((BrowserActivity) context);
                        SettingsCache.getInstance().recordFullScreen(false, System.currentTimeMillis());
                        // The index is captured before removal so the view returns to the same
                        // slot in the container.
                        int index = activity.getTabContainer().getCurrentIndex();
                        View tab = activity.getCurrentTab().getView();
                        activity.getContentContainer().removeView(tab);
                        ToastUtils.showLongToast(context, context.getResources().getString(com.example.modulewebExposed.R.string.infull));
                        inFullScreen = true;
                        activity.showCustomView(tab, new WebChromeClient2.ClientCallback() {
                            @Override
                            public void onCustomViewHidden() {
                                try {
                                    activity.getContentContainer().addView(tab, index);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ToastUtils.showShortToast(context, context.getResources().getString(com.example.modulewebExposed.R.string.infullout));
                                //刷新一下
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE
                                        , "" + index));
                                tab.setVisibility(View.VISIBLE);
                                inFullScreen = false;
                            }
                        }, "", false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            case 59: {
                if (webTab != null && webTab.checkIsWeb()) {
                    // `imageListTag` is reset before the page function is called.
                    imageListTag = "";
                    webTab.loadJs("javascript:vellanexBuildImgList_jdichih()");
                } else {
                    ToastUtils.showToastResource(R.string.ad_please_go_web);
                }
            }
            break;

            case 60: {
                // Scroll up by 1 page
                webTab.loadJs("window.scrollBy({ top: -window.innerHeight,behavior: 'smooth'});");
            }
            break;
            case 61: {
                // Smooth scroll down by 1 page
                webTab.loadJs("window.scrollBy({ top: window.innerHeight,behavior: 'smooth'});");
            }
            break;
            case 62: {
                // Without a logged-in user a sticky `LOGIN` event is posted instead of opening the
                // subscribe window.
                if (UserSession.getCurrentUser() == null) {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                } else {
                    SubscribeWindow.getInstance((Activity) context).showDialog(false);
                }
            }
            break;
            case 65: {
                // In enabled mode an empty script is run and the toggle below is skipped.
                // Otherwise an empty `devToolScript` means "turn on": the loader is built locally
                // when `disableTracking` is true, or fetched from the cloud API otherwise. A
                // non-empty script means "turn off": it is dropped with a toast.
                if (DeviceUtils.isEnabled()) {
                    runScript("");
                    return;
                }
                // Toggles the devtools: the loader script is kept until the next toggle
                if (TextUtils.isEmpty(devToolScript)) {
                    if (PrivacyBackupHelper.disableTracking()) {
                        // The timestamp query makes each new open use a different url. The
                        // page-level guard in the script keys on the full url, so it will not
                        // reuse an earlier injection.
                        String scriptUrl = ApiUrls.getDevToolCdnUrl() + "?t=" + TimeUtils.getTimestamp();
                        // The injected script resolves the url against the page and returns the
                        // stored promise if that url was already injected. Otherwise it waits on
                        // an existing script tag with the same src, or appends a new async script
                        // tag and stores its load promise in `window.__CDP_INJECTED`.
                        devToolScript = "(()=>{const url='" + scriptUrl
                                + "';const canonical=(new URL(url,location.href)).href;window.__CDP_INJECTED=window.__CDP_INJECTED||{};if(window.__CDP_INJECTED[canonical])return window.__CDP_INJECTED[canonical];const existing=Array.from(document.scripts).find(s=>{try{return s.src&&(new URL(s.src,location.href)).href===canonical}catch(e){return false}});if(existing){const p=new Promise((resolve,reject)=>{if(existing.readyState==='complete'||existing.getAttribute('data-cdp-loaded')==='1')return resolve();existing.addEventListener('load',resolve,{once:true});existing.addEventListener('error',()=>reject(new Error('cdp.js failed to load')),{once:true})});window.__CDP_INJECTED[canonical]=p;return p}const s=document.createElement('script');s.src=canonical;s.async=true;const promise=new Promise((resolve,reject)=>{s.onload=()=>{s.setAttribute('data-cdp-loaded','1');resolve()};s.onerror=()=>reject(new Error('cdp.js failed to load'))});window.__CDP_INJECTED[canonical]=promise;(document.head||document.documentElement).appendChild(s);return promise})();";
                        ToastUtils.showShortToast(context, getString(R.string.devtool_open));
                        runScript(devToolScript);
                        return;
                    }
                    // The fetched script is stored before switching to the UI thread; the toast
                    // and injection run in `runOnUiThread`. Null data or failure leaves
                    // `devToolScript` null, so the next press tries again.
                    CloudApiClient.getInstance().fetchDevToolScript(new CloudApiClient.ApiCallback() {
                        @Override
                        public void onFailure2() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(context, getString(R.string.devtool_open_fail));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object data) {
                            if (data != null) {
                                String script = data.toString();
                                devToolScript = script;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(context, getString(R.string.devtool_open));
                                        runScript(script);
                                    }
                                });
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(context, getString(R.string.devtool_open_fail));
                                }
                            });
                        }
                    });
                    return;
                }
                // Turning off only clears the stored script and shows a toast; nothing is sent to
                // the page.
                ToastUtils.showShortToast(context, getString(R.string.devtools_closed));
                devToolScript = null;
            }
            break;
        }

    }

    public void switchUserAgent(boolean canreload) {
        try {
            // Clearing this lets `switchMobileUrl` act even when it handled the same url last
            // time.
            lastPanUrl = "";
            if (webTab != null) {
                if (FeatureGate.isPcMode()) {
                    String ua = null;
                    try {
                        if (!DeviceUtils.isDebugMode()) {
                            // The key is "ua" followed by the md5 of the current host, so each
                            // host can keep its own saved user agent.
                            String savedUa = UaPrefs.getString("ua" + HashUtils.md5(UrlUtils.getHost2(webTab.getUrl())), "");
                            if (!TextUtils.isEmpty(savedUa)) {
                                ua = savedUa;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A missing or empty saved value, or a parse exception above, falls through to
                    // the default user agent.
                    if (TextUtils.isEmpty(ua)) {
                        ua = FeatureGate.getDefaultUa();
                        if (DeviceUtils.isDebugMode() && webTab != null
                                && webTab.getCoreTag() == CoreType.SYSWEBVIEW.getState())
                            ua = SettingsCache.getInstance().getUserAgent();
                    }
                    FeatureGate.setMode(FeatureGate.UA_MODE_DEFAULT);
                    setUserAgent(ua);
                    switchMobileUrl(webTab.getUrl(), false);
                } else {
                    // Entering PC mode sets the gate and applies a fixed desktop UA string. The
                    // url is read before the switch so the mobile-to-PC rewrite uses the page
                    // being left.
                    FeatureGate.setMode(FeatureGate.UA_MODE_PC);
                    String url = webTab.getUrl();
                    setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.4844.51 Safari/537.36");
                    switchMobileUrl(url, true);
                }
                // With `canreload` false the new user agent applies only from the next load.
                if (canreload)
                    webTab.reload();
            }
            try {
                if (currentPage != null && currentPage instanceof HomePageFragment2) {
                    ((HomePageFragment2) currentPage).setPcMode(FeatureGate.isPcMode());
                }
            } catch (Exception ig) {

            }
            if (bottomBar != null)
                bottomBar.setActive(5, FeatureGate.isPcMode());
        } catch (Exception ignored) {

        }
    }

    /**
     * Swaps the "m." and "www." host prefix of the given url and checks the new address.
     */
    protected void switchMobileUrl(String url, boolean toPc) {
        try {
            String host = UrlUtils.getHost2(url);
            // Only hosts with at least two dots are handled. For "m.news.example.com" the first
            // dot is at 1 and the last at 14, so it qualifies; "example.com" does not. The same
            // url as last time is skipped.
            if (host.indexOf(".") != host.lastIndexOf(".") && !TextUtils.equals(lastPanUrl, url)) {
                // Switching to PC on this fixed mobile address stops loading and loads a fixed
                // root address after 500 ms. The target is remembered in `lastPanUrl`, so a
                // repeated call returns early.
                if (toPc && url.startsWith("https://pan.baidu.com/wap")) {
                    if (TextUtils.equals(lastPanUrl, "https://pan.baidu.com/")) {
                        return;
                    }
                    lastPanUrl = "https://pan.baidu.com/";
                    webTab.stopLoading();
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webTab.loadUrl(lastPanUrl);
                        }
                    }, 500);
                }
                String prefix = host.substring(0, host.indexOf("."));
                String newHost;
                if (toPc) {
                    if (!TextUtils.equals(prefix, "m")) {
                        return;
                    }
                    newHost = host.replaceFirst("m.", "www.");
                } else {
                    if (!TextUtils.equals(prefix, "www")) {
                        return;
                    }
                    newHost = host.replaceFirst("www.", "m.");
                }
                // Recorded before the asynchronous check, so a second call with the same url
                // returns early.
                lastPanUrl = url;
                // `String.replace` swaps every occurrence of the host text in the url, not only
                // the host part.
                String newUrl = url.replace(host, newHost);
                CloudApiClient.getInstance().checkUrlReachable(newUrl, new MuctiFuncCallback(this, newUrl));
            }
        } catch (Exception e) {
        }
    }

    /**
     * In V2 mode any layer is closed and the separate activity opens. Otherwise a showing layer
     * whose tab mode already equals `fromL` is left as is. A showing layer in the other mode is
     * dismissed, and a new layer is built and filled.
     */
    protected void openHistoryPanel(boolean fromL) {
        if (isBookmarkHistoryV2()) {
            dismissBookmarkLayer();
            startActivity(new Intent(this, BookmarksHistoryActivity.class));
        } else {
            if (bookmarkLayer != null && bookmarkLayer.isShowing()) {
                if (bookmarkLayer.isTabMode() == fromL) {
                    return;
                }
                bookmarkLayer.dismissLayer();
            }
            bookmarkLayer = new BookmarkLayer(this, fromL);
            bookmarkLayer.updateLayer();

        }
    }

    /**
     * Nulls the field even when the layer was already hidden, so the next `openHistoryPanel`
     * always builds a fresh layer.
     */
    protected void dismissBookmarkLayer() {
        if (bookmarkLayer == null) {
            return;
        }
        if (bookmarkLayer.isShowing()) {
            bookmarkLayer.dismissLayer();
        }
        bookmarkLayer = null;
    }

    /**
     * V2 mode closes any open panel and starts the activity with extra "index" = 1. Otherwise a
     * new `HistoryPanel` is created and shown on every call.
     */
    private void openHistory(boolean fromL) {
        if (isBookmarkHistoryV2()) {
            if (historyPanel != null) {
                historyPanel.close();
                historyPanel = null;
            }
            Intent i = new Intent(this, BookmarksHistoryActivity.class);
            i.putExtra("index", 1);
            startActivity(i);
        } else {
            historyPanel = new HistoryPanel(this, fromL);
            historyPanel.show();
        }
    }

    /**
     * The `needhintchuangkouhua` flag (default true) decides whether the overlay permission is
     * checked. False starts the small window at once. True on API 23 or later opens the system
     * overlay-permission screen with request code 54 when permission is missing, and starts the
     * window otherwise. True below API 23 does nothing.
     */
    public void openTinyScreen() {
        try {
            boolean change = BookmarkPrefs.getBoolean("needhintchuangkouhua", true);
            // The toast else binds to the inner `webTab` check; the following else-if belongs to
            // this outer flag check.
            if (!change)
                if (webTab != null)
                    webTab.startTinyScreen();
                else
                    ToastUtils.showLongToast(context, getString(R.string.open_fail_later));

            else if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 54);
                } else {
                    if (webTab != null)
                        webTab.startTinyScreen();
                    else
                        ToastUtils.showLongToast(context, getString(R.string.open_fail_later));
                }
            }
        } catch (Exception e) {
            ToastUtils.showShortToast(context, getString(R.string.float_requery));
            e.printStackTrace();
        }
    }


    /**
     * Removes every pending callback and nulls both handlers. `resumeSync` becomes true only when
     * the sync handler existed, which tells `onResume` a sync was running. Calling it twice is
     * harmless because the null checks skip the second round.
     */
    public void cancelHandlers() {
        if (huLianHandler != null) {
            resumeSync = true;
            huLianHandler.removeCallbacksAndMessages(null);
            huLianHandler = null;
        }
        if (tokenHandler != null) {
            tokenHandler.removeCallbacksAndMessages(null);
            tokenHandler = null;
        }
    }

    /**
     * Keeps exactly one pending timer by removing earlier callbacks before posting. Each tick
     * calls this method with true, so every interval uploads bookmarks, home icons, history and
     * tabs. `onResume` passes false, which restarts the timer but delays the first upload by one
     * full interval.
     */
    public void scheduleHuLianSync(boolean first) {
        if (huLianHandler == null) {
            huLianHandler = new Handler();
        } else {
            huLianHandler.removeCallbacksAndMessages(null);
        }
        // The delay is `HULIANSERVICE_FREQ` minutes converted to ms: the default 5 gives 5 * 60 *
        // 1000 = 300000. The product is an int, so settings above 35791 minutes overflow.
        huLianHandler.postDelayed(new Runnable() {
            public void run() {
                scheduleHuLianSync(true);
            }
        }, BookmarkPrefs.getInt("HULIANSERVICE_FREQ", 5) * 60 * 1000);

        // Uploads run only when `first` is true. Each call passes false to `SyncUploader`.
        if (first) {
            SyncUploader.uploadBookmarks(false);
            SyncUploader.uploadHomeIcons(false);
            SyncUploader.uploadHistory(false);
            SyncUploader.uploadTabs(((HomeActivity) context).getTabContainer(), false);
        }
    }

    /**
     * Reposts itself every 5 s, then queries the task status with the current token. The repost
     * comes first, so a slow or failed query does not stop polling; only `cancelHandlers` does. A
     * "reloadtoken" result fetches a new token for the next poll. Any other result, including
     * null, goes to `startTask`. A query failure stops the floating manager.
     */
    public void pollTaskStatus() {
        if (tokenHandler == null) {
            tokenHandler = new Handler();
        } else {
            tokenHandler.removeCallbacksAndMessages(null);
        }

        tokenHandler.postDelayed(new Runnable() {
            public void run() {
                pollTaskStatus();
            }
        }, 5000);

        CloudApiClient.getInstance().queryTaskStatus(SyncUploader.huLianToken, new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object tObj) {
                try {
                    String result = (String) tObj;
                    // The fetched token replaces the static value only on success; a failed fetch
                    // keeps the old token for the next poll.
                    if (TextUtils.equals("reloadtoken", result)) {
                        CloudApiClient.getInstance().fetchHuLianToken(new CloudApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                try {
                                    SyncUploader.huLianToken = (String) data;
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure2() {
                            }
                        });
                    } else {
                        // Both branches pass `result` itself; null and non-null end up calling
                        // `startTask` with the same value.
                        if (result == null) {
                            HuLianFloatingManager.getInstance((Activity) context).startTask(null);
                        } else {
                            HuLianFloatingManager.getInstance((Activity) context).startTask(result);
                        }

                    }
                } catch (Exception ig) {

                }
            }

            @Override
            public void onFailure2() {
                // Polling continues after this stop, so a later successful poll can start a task
                // again.
                HuLianFloatingManager.getInstance((Activity) context).stop();
            }
        });
    }

    public void translatePage() {
        ResideUtil.getInstance((HomeActivity) context).getResideUtil().translatePage();
    }

    protected void showResideMenu() {
        ResideUtil.getInstance((HomeActivity) context).showMenu();
    }

    public boolean pendingFlag = false;

    /**
     * Opens the downloaded-files screen; used by both case 8 and case 40.
     */
    protected void openDownloads() {
        context.startActivity(new Intent(context, DownloadedActivity.class));
    }

    /**
     * Opens per-site power settings when a host can be found. The url comes from the news page of
     * a search view, or from a web tab whose url starts with "http", which also covers https. With
     * no such url, or on any exception, the general `PowerActivity` opens instead.
     */
    public void showPowerMenu() {
        try {
            String url = null;
            if (webTab != null) {
                if (webTab.checkIsYJsearch()) {
                    BrowserView currentView = webTab.getCurrentChild();
                    if (currentView instanceof MutiYjSearchView) {
                        url = ((MutiYjSearchView) currentView).getNewsPageUrl();
                    }
                } else if (webTab.checkIsWeb()) {
                    if (webTab.getUrl().startsWith("http")) {
                        url = webTab.getUrl();
                    }
                }
            }
            if (!TextUtils.isEmpty(url)) {
                String host = UrlUtils.getHost2(url);
                Intent intent = new Intent(context, SinglePowerActivity.class);
                intent.putExtra("host", host);
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
        }
        startActivity(new Intent(context, PowerActivity.class));
    }

    /**
     * Returns null in this class; case 44 calls a method on the result.
     */
    public synchronized BrowserController getBrowserController() {
        return null;
    }

    /**
     * Stops both sync handlers and releases the floating-button and AI-window singletons obtained
     * for this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelHandlers();
        HuLianFloatingManager.getInstance((Activity) context).release();
        AiWindowManager.getInstance((Activity) context).release();
    }

    /**
     * Set by `cancelHandlers` when a sync was running, and cleared by case 27 when the user stops
     * sync. `onResume` restarts the sync only while this is true.
     */
    boolean resumeSync = false;

    /**
     * Shortcuts apply only outside enabled mode and while the `KEYBOARD` preference is on (default
     * true). Ctrl and Alt combinations post event numbers, and Alt+F4 moves the task to the back.
     * Any other key goes to the parent class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DeviceUtils.isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }
        if (!BookmarkPrefs.getBoolean("KEYBOARD", true)) {
            return super.onKeyDown(keyCode, event);
        }
        // Ctrl is tested first, so a combination holding both Ctrl and Alt takes the Ctrl mapping,
        // for example "47" for D.
        if (event.isCtrlPressed()) {
            if (keyCode == KeyEvent.KEYCODE_F) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "46"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_N) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "13"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_R) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "11"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_D) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "47"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "16"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "17"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_T) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "21"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_W) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "54"));
                return true;
            }

        } else if (event.isAltPressed()) {
            if (keyCode == KeyEvent.KEYCODE_D) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "25"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_E) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "26"));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_F4) {
                // Sends the whole task to the back instead of finishing the activity.
                moveTaskToBack(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Passes the script to the current tab unchanged; case 65 passes an empty string in enabled
     * mode.
     */
    public void runScript(String script) {
        webTab.loadJs(script);
    }

    protected void showAiPanel() {
        AiWindowManager.getInstance((Activity) context).updateView();
    }

    /**
     * Null or empty means devtools are off; case 65 sets and clears it.
     */
    public String devToolScript = null;

    /**
     * Pausing always stops both timers; `cancelHandlers` then records in `resumeSync` whether sync
     * was running.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelHandlers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync restarts only when `resumeEnabled` is false and a sync was running at pause. With
        // the default `resumeEnabled` of true, nothing restarts here.
        if (!resumeEnabled && resumeSync) {
            scheduleHuLianSync(false);
            pollTaskStatus();
        }
    }

    /**
     * Default true; a subclass must set it false for `onResume` to restart sync.
     */
    protected boolean resumeEnabled = true;

    /**
     * Closes the menu and shows the find bar anchored to the top bar. Its callbacks map dismiss to
     * `clearMatches`, last to `findNext(false)` and next to `findNext(true)`. Each one catches its
     * own exception, so a missing tab only logs a stack trace.
     */
    public void showFindBar() {
        ResideUtil.getInstance((HomeActivity) context).dismiss();
        FindBarManager.getInstance(context).show(topBar, new FindBarManager.FindBarCallback() {
            @Override
            public void dismiss() {
                try {
                    webTab.clearMatches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void last() {
                try {
                    webTab.findNext(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void next() {
                try {
                    webTab.findNext(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes one of three paths. With no usable page (no tab, an empty url, or the bundled home
     * page), it asks for a url, fixes it, and fetches the title on a pool thread. It then opens a
     * new-bookmark dialog with parent "0" on the UI thread. When the page is already bookmarked,
     * it opens the stored bookmark for editing, and the dialog's finisher deletes it. Otherwise it
     * closes the menu and opens a new-bookmark dialog 100 ms later.
     */
    public void showBookmarkEditor() {
        if (webTab == null || TextUtils.isEmpty(webTab.getUrl()) || webTab.getUrl().equals("file:///android_asset/pages/homepage.html")) {
            InputDialog.build((AppCompatActivity) context).setTitle(R.string.inpt_line).setMessage(null).setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            // Empty input starts no loading and opens no dialog.
                            if (TextUtils.isEmpty(inputStr))
                                return true;
                            TipDialog tipDialog = TipDialog.build((AppCompatActivity) context);
                            tipDialog.setMessage("loading...").showNoAutoDismiss();
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    String url = UrlFormatter.fixUrl(inputStr);
                                    String title = CloudApiClient.getInstance().fetchPageTitle(url);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tipDialog.doDismiss();
                                            BookmarkEditDialog bookmarkEditDiaTag = new BookmarkEditDialog((Activity) context, url, title, "0");
                                            bookmarkEditDiaTag.show();
                                        }
                                    });
                                }
                            });


                            return false;
                        }
                    }).setCancelButton(com.norvanex.modulewebbase.R.string.cancel).setHintText(com.norvanex.modulewebbase.R.string.please_input)
                    .setCancelable(true)
                    .setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(BaseDialog dialog) {
                            if (dialog instanceof InputDialog) {
                                InputDialog d = (InputDialog) dialog;
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    public void run() {
                                        d.showKeyBord((AppCompatActivity) context);
                                    }
                                }, 500);
                            }
                        }
                    }).show();

            return;
        }


        // The url is captured here so the removal task deletes the bookmark for this page even if
        // the tab navigates before `finish` runs.
        String url = webTab.getUrl();
        if (BookmarkDao.existsUrl(webTab.getUrl())) {
            NewBookmarkBean bookmarkBeanTag = BookmarkDao.findByUrl(webTab.getUrl());
            BookmarkEditDialog bookmarkEditDiaTag = new BookmarkEditDialog((Activity) context, bookmarkBeanTag.getUrl(), bookmarkBeanTag.getTitle(), bookmarkBeanTag.getParentId(), bookmarkBeanTag.getId());
            bookmarkEditDiaTag.setContainerFinisher(new BookmarkEditDialog.ContainerFinisher() {
                public void finish() {
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        public void run() {
                            try {
                                BookmarkDao.deleteByUrl(url);
                                onBookmarkRemoved();
                                if (FirefoxCacheChecker.isAvailable())
                                    FirefoxCacheChecker.getInstance((AppCompatActivity) context).checkUrl(url);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            onTitleChanged(webTab.getTitle());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // The success toast and dialog dismissal run right away, without waiting for
                    // the pool task to delete the row.
                    ToastUtils.showLongToast(context, context.getResources().getString(R.string.cancleSuccess));
                    // On tablets a removal also calls `onBookmarkAdded`, with the same
                    // trailing-space title as the add path.
                    if (BaseApplication.getAppContext().isPad())
                        onBookmarkAdded(webTab.getTitle() + " ", webTab.getUrl());
                    bookmarkEditDiaTag.dismiss();
                    ResideUtil.getInstance((HomeActivity) context).dismiss();
                }
            });
            bookmarkEditDiaTag.show();
        } else {
            // The title is read before the 100 ms delay, so the dialog uses the title the page had
            // when the menu action ran.
            String title = webTab.getTitle();
            ResideUtil.getInstance((HomeActivity) context).dismiss();
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                public void run() {
                    BookmarkEditDialog bookmarkEditDiaTag = new BookmarkEditDialog((Activity) context, url, title, "0");
                    bookmarkEditDiaTag.show();
                    bookmarkEditDiaTag.setActivityFinisher(new BookmarkEditDialog.ActivityFinisher() {
                        public void finish() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        onBookmarkAdded(webTab.getTitle() + " ", webTab.getUrl());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });

                }
            }, 100);
        }
    }

    /**
     * Falls back to an empty title when the tab is null or throws.
     */
    public void showSafePanel() {
        String title = "";
        try {
            title = webTab.getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SafeUtil.getInstance(context).showSafePanel(title);

    }

    protected void openHistoryPage() {
        openHistoryPanel(false);
    }

    /**
     * Builds a menu of at most 10 distinct non-empty urls from active history, in cursor order. A
     * fixed prefix is stripped from titles, and an "all history" entry is appended to both arrays
     * so their indexes stay aligned. Example: rows a, b, a, c give the titles a, b, c plus "all
     * history". Index 3 equals length minus 1 and opens the bookmarks screen. The cursor is closed
     * in finally on every path.
     */
    public void showRecentHistory() {
        Cursor cursor = null;
        try {
            cursor = HistoryDao.queryActiveHistory();
            if (cursor != null) {
                List<String> entryTitles = new ArrayList<String>();
                final List<String> entryUrls = new ArrayList<String>();
                final Set<String> seenUrls = new HashSet<>();

                while (cursor.moveToNext() && entryTitles.size() < 10) {
                    String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    String url = cursor.getString(cursor.getColumnIndex("URL"));
                    if (TextUtils.isEmpty(url))
                        continue;
                    // `Set.add` returns false for a url already seen, so the first occurrence in
                    // cursor order is kept.
                    if (!seenUrls.add(url))
                        continue;
                    // A null title becomes an empty string, so the title and url arrays keep equal
                    // length.
                    entryTitles.add(title != null ? title.replace("yjsearch://go?q=", "") : "");
                    entryUrls.add(url);
                }
                entryTitles.add(getResources().getString(R.string.HomeActivity_all_history));
                entryUrls.add(getResources().getString(R.string.HomeActivity_all_history));
                final String[] titleArray = new String[entryTitles.size()];
                entryTitles.toArray(titleArray);
                final String[] urlArray = new String[entryUrls.size()];
                entryUrls.toArray(urlArray);
                BottomMenu.show((AppCompatActivity) context, titleArray, new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                try {
                                    // The last index opens the full history. Every other index
                                    // opens the url stored in the parallel array urlArray.
                                    if (titleArray.length == index + 1) {
                                        ActivityNavigator.openBookmarks(context);
                                    } else {
                                        openTabUrl(urlArray[index], false);
                                    }

                                } catch (Exception ignored) {

                                }
                            }
                        })
                        .setTitle(R.string.recent_history).setCancelButtonText(R.string.cancel);
            }
        } catch (Exception e) {
        } finally {
            // Runs even when building the menu throws, so the cursor is always released.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Shows the panel's preview image and, for web pages, refreshes the tab's thumbnail. The
     * preview gets a null path when drawing is off or there is no tab. When `viewPage` is visible
     * it gets the home-page icon path. Otherwise it gets the tab's current image, and 500 ms later
     * a new bitmap is captured and saved on a real-time pool thread.
     */
    protected void saveHomeIcon() {
        // The default is false on restricted or official devices and true elsewhere; a stored
        // value overrides it.
        boolean drwlogo = BookmarkPrefs.getBoolean("drwpic", !(DeviceUtils.isRestrictedDevice(context) || DeviceUtils.isOfficial()));
        if (!drwlogo) {
            PanelUtils.getInstance((Activity) context).showPreview(null, null);
            return;
        }
        final WebTab tab = webTab;
        if (tab == null) {
            PanelUtils.getInstance((Activity) context).showPreview(null, null);
            return;
        }
        final String url = tab.getUrl();
        // A visible `viewPage` means the home view is showing, so the preview uses the home-page
        // icon file instead of a tab capture.
        if (viewPage != null && viewPage.getVisibility() == View.VISIBLE) {
            String homeName = BookmarkPrefs.getString("HOMEICONNAME", "");
            // The name joins the stored base, screen width, home theme and mode. Example: base
            // "home", width 1080, theme 2, day mode gives "home10802default" in the icon
            // directory.
            homeName = homeName + ScreenUtils.getScreenWidth(context) + BrowserSettings.getHomeTheme();
            homeName += BaseApplication.getAppContext().isNightMode() ? "night" : "default";
            String homepath = FileUtils.getIconDir() + "/" + homeName;
            PanelUtils.getInstance((Activity) context).showPreview(homepath, null);
        } else {
            PanelUtils.getInstance((Activity) context).showPreview(tab.getExtraTitleImagePath(), null);
            // The tab can be destroyed during this 500 ms delay, so it is checked here and again
            // before the saved path is stored.
            tab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tab.checkIsDestory())
                        return;

                    tab.captureBitmap(new WebTab.IndexedBitmapCallback() {
                        @Override
                        public void onBitmapCaptured(Bitmap bitmap, Object i) {
                            if (bitmap == null) {
                                return;
                            }
                            if (bitmap.isRecycled()) {
                                return;
                            }
                            // The md5 of the url plus a random id gives a new file per capture, so
                            // an earlier thumbnail file is not overwritten.
                            String name = HashUtils.md5(url) + UuidUtils.randomId();
                            String path = FileUtils.getIconDir();
                            // Only the new-tab page is stored under the application's home bitmap
                            // name instead of the per-capture name.
                            if (UrlUtils.isBlankPage(url) && TextUtils.equals(url, "chrome://newtab/")) {
                                name = BaseApplication.getAppContext().getHomeBitmapPath(context);
                                path = FileUtils.getIconDir();
                            }
                            final String finalName = name;
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    // `saveBitmap` returns the file name. An empty result means
                                    // the save failed, and the tab keeps its old image path.
                                    final String fileName = BitmapUtils.saveBitmap(finalName, bitmap);
                                    if (!TextUtils.isEmpty(fileName)) {
                                        if (tab.checkIsDestory())
                                            return;
                                        tab.setExtra_title_imagePath(fileName);
                                    }
                                }
                            }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);
                        }
                    }, 0);
                }
            }, 500);
        }
    }


}
