/*
 * Keeps the browser's status bar strip, bottom bar and home page padding in step with the page
 * being shown, and also checks for app updates. updateStatusBar is the central path: it filters
 * stale load messages, picks colors from the theme, from fixed settings or from two pixels sampled
 * from a tab snapshot, and then pads the bottom bar above a thin gesture navigation bar. The
 * statusBarBusy flag is shared between that path and its background and UI-thread callbacks so
 * that overlapping requests are dropped. onCreate, the window-insets listener, onAttachedToWindow
 * and onPause work out the status and navigation bar heights and save them in MmkvPrefs for the
 * next launch, and refreshStatusBarLayout turns them into view sizes and margins.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import tabs.BottomViewInterface;

import browser.api.WebTab;
import browser.utils.ResideUtil;
import browser.view.HomePageFragment;
import browser.view.MViewPage;
import browser.view.ScreenUtil;

import org.greenrobot.eventbus.EventBus;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.UpdateBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.ConfirmPopup;
import com.norvanex.modulebase.views.GestureLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BottomBarView;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.V8NewBottom;
import com.norvanex.modulecolorful.MainCtrolView.TopView.TopBarView;
import com.norvanex.modulecolorful.MainCtrolView.TopView.TopViewBase;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.CloudApiClient.ApiCallback;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;

import compat.CutoutCompat;

import browser.utils.HomeEditUtil;

import app.floatball.BadgeRenderer;

import home.HomeFragment;

import navbar.NavigationBarHelper;

import app.browser.mode.LayoutMode;
import app.browser.mode.UaMimicryMode;



import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.prefs.UaPrefs;

import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.LocaleHelper;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import org.chromium.chrome.browser.ChromeTabbedActivity;

public class CompatStatusBarActivity extends ChromeTabbedActivity {

    // --- 1. 颜色动画内部类 ---
    public class BackgroundColorAnimation extends Animation {
        /**
         * Both colors are swapped in place by update(), so one animation object can be reused for
         * every transition.
         */
        int startColor;
        int endColor;

        /**
         * setStatusBarColorAnimated passes the new color as startColor and the color being
         * replaced as endColor.
         */
        public BackgroundColorAnimation(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        /**
         * Replaces both colors without building a new Animation; the caller sets the duration and
         * restarts it afterwards.
         */
        public void update(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }

        /**
         * Runs on each animation frame with the interpolated fraction from 0 to 1, and writes the
         * blended color straight onto the outer activity's statusBarView instead of using the
         * Transformation.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Passes the replaced color first and the new color second to
            // BadgeRenderer.blendColor, together with the frame's fraction.
            int newColor = BadgeRenderer.blendColor(interpolatedTime, this.endColor, this.startColor);
            CompatStatusBarActivity.this.statusBarView.setBackgroundColor(newColor);
        }
    }

    // --- 2. 成员变量 ---
    private Context attachedContext;
    /**
     * Colored strip that stands in for the system status bar; its height is set from
     * statusBarHeight and its color from setStatusBarColorAnimated and setStatusBarBackground.
     */
    public View statusBarView;
    public TextView textView;
    public TextView tipView;
    public TextView subtitleView;

    public FrameLayout contentFrame;
    private ConfirmPopup floatingMenu;

    public BottomViewInterface bottomBar;

    /**
     * Created lazily on the first animated color change and reused afterwards.
     */
    private BackgroundColorAnimation colorAnimation;

    /**
     * The last color given to the status bar strip; -2 is the sentinel for "nothing set yet", so
     * the first color is applied at once with no animation.
     */
    private int lastBackground = -2;
    /**
     * Status bar height in pixels, -1 until it has been measured in onCreate, in the insets
     * listener or in refreshStatusBarLayout.
     */
    public int statusBarHeight = -1;
    /**
     * Becomes true after the first run of the gesture-navigation padding code in updateStatusBar,
     * so the one-time bottom margin and top bar tint are applied on that first run alone.
     */
    private boolean paddingApplied = false;
    public RelativeLayout bottomContainer;
    /**
     * Set while updateStatusBar has color work in progress; a call that finds it set clears it and
     * returns at once, so a request arriving during pending work is dropped rather than queued.
     */
    boolean statusBarBusy;

    protected boolean isLoading;
    public Context context;
    public MViewPage viewPage;
    public RelativeLayout topBar;
    public LinearLayout container;
    public HomeFragment currentPage;
    public String defaultTag = "yjok";
    public GestureLayout gestureLayout;

    /**
     * Cleared by the first onResume.
     */
    protected boolean isFirstResume = true;
    /**
     * Status bar height read from MmkvPrefs at creation, or from StatusBarUtils when edge-to-edge
     * on API 35 is not in effect; -1 means no value was known.
     */
    int initialStatusBarHeight = -1;

    /**
     * Milliseconds since the epoch at onCreate; the insets listener stops reacting once 3000 ms
     * have passed since this moment.
     */
    long createTime = -1;

    /**
     * When true, updateStatusBar skips all color and padding work and simply clears statusBarBusy.
     */
    protected boolean skipUpdate = false;
    /**
     * Picks one of the fixed icon styles in applyStatusBarStyle; values 1 to 5 have an effect, 0
     * and anything else leave the icons as they are.
     */
    public int statusBarStyle = 0;
    /**
     * Tracks whether the last updateStatusBar pass padded the bottom bar for a thin navigation
     * bar.
     */
    boolean bottomPaddingApplied = false;

    /**
     * Counts as compact when the global bottom theme is the NEWMIMICRY or SMALL state of
     * UaMimicryMode, or when the given bar is a BottomBarView using its new mimicry layout;
     * bottomBar may be null, which makes the instanceof test false.
     */
    protected static boolean isBottomCompact(BottomViewInterface bottomBar) {
        return ((BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.NEWMIMICRY.getState() ||
                BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.SMALL.getState()) ||
                ((bottomBar instanceof BottomBarView) && ((BottomBarView) bottomBar).isNewMimicryLayout()));
    }

    /**
     * For every bottom bar except the V8 style, sets the height to the bar's base height in pixels
     * plus h; for example, a base of 140 px and h of 48 gives 188. The same height is pushed to
     * the home page through setTopBarColor, and the caller must still commit layoutParams to the
     * view.
     */
    private void applyBottomPadding(RelativeLayout.LayoutParams layoutParams, int h) {
        if (!BaseBottom.isV8Bottom()) {
            layoutParams.height = ScreenUtil.dp2px(BaseBottom.HEIGHT) + h;
            setTopBarColor(layoutParams.height);
        }
    }

    /**
     * Hook called with the new bottom bar height whenever updateStatusBar resizes a visible bottom
     * bar; empty here, so subclasses that lay out around the bar can override it.
     */
    protected void onBottomHeightChanged(int height) {
    }

    /**
     * Shows a cancelable dialog with the update text whose buttons are laid out with orientation
     * 1; the confirm button posts a TOURL event carrying the download URL, and both listeners
     * return false.
     */
    private void showUpdateDialog(UpdateBean finalNt) {
        MessageDialog.show((AppCompatActivity) this.context, this.context.getResources().getString(R.string.tip), finalNt.getContent(), getString(R.string.updateno), getString(R.string.cancel)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, finalNt.getUrl()));
                return false;
            }
        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                return false;
            }
        }).setCancelable(true).setButtonOrientation(1);
    }

    /**
     * Synchronized, so calls from different threads run one at a time, but the work it hands to
     * the thread pool and the UI thread finishes after the lock is released, which is why
     * statusBarBusy also guards it. message.obj, when present, is expected to be the URL of the
     * page that just loaded.
     */
    public synchronized void updateStatusBar(final WebTab currentTab, final BottomViewInterface bottomView, final Message message) {
        // A call that arrives while earlier work is still marked as running only resets the flag,
        // so the call after it will run normally.
        if (statusBarBusy) {
            statusBarBusy = false;
            return;
        }
        // While the home edit mode is active or skipUpdate is set, the whole body is skipped and
        // control reaches the final statusBarBusy reset.
        if (!HomeEditUtil.getInstance((Activity) this.context).isActive() && !this.skipUpdate) {
            GestureLayout gesture = this.gestureLayout;
            // During the gesture layout's refresh state nothing is recolored.
            if (gesture != null && gesture.isFresh2()) {
                statusBarBusy = false;
                return;
            }
            // A null message returns without touching statusBarBusy.
            if (message == null) {
                return;
            }
            try {
                // Drops stale messages: the URL that finished loading must still belong to the
                // current tab, or the color would be taken from the wrong page.
                Object obj = message.obj;
                if (obj != null) {
                    // A non-String obj throws a ClassCastException here, which the catch below
                    // only logs, so the update then goes ahead.
                    String loadedUrl = (String) obj;
                    if (currentTab == null) {
                        return;
                    }
                    String url = currentTab.getUrl();
                    // With DeviceUtils enabled, a load of the bundled home page asset counts as
                    // current only when the tab's URL is a home URL; otherwise the two URLs must
                    // match exactly, unless the loaded URL starts with the fixed prefix tested
                    // below.
                    if (DeviceUtils.isEnabled() && TextUtils.equals(loadedUrl, "file:///android_asset/pages/homepage.html")) {
                        if (!UrlUtils.isHomeUrl(url)) {
                            return;
                        }
                    } else if (!TextUtils.equals(url, loadedUrl) && !loadedUrl.startsWith("https://m.browser.example")) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hands the home page redirect check to the thread pool; it runs when the page view is
            // invisible, the current page is an app.home.HomePageFragment and the message URL does
            // not use the content scheme, and any failure in it is ignored.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (CompatStatusBarActivity.this.viewPage != null && CompatStatusBarActivity.this.viewPage.getVisibility() == View.INVISIBLE && CompatStatusBarActivity.this.currentPage != null && (CompatStatusBarActivity.this.currentPage instanceof app.home.HomePageFragment) && message.obj != null) {
                            if (!((String) message.obj).startsWith("content://")) {
                                ((app.home.HomePageFragment) CompatStatusBarActivity.this.currentPage).checkAndRedirect();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Marked busy before any branch, so each branch or callback below has to clear it
            // again once its color work is done.
            statusBarBusy = true;
            boolean clearNavBarColor;
            // Tablets get plain black or white with matching icon contrast and return early,
            // skipping the sampling and padding steps below.
            if (BrowserApp.getInstance().isPad()) {
                // Night mode or any open incognito session gives a black strip with light icons;
                // otherwise a white strip with dark icons.
                if (BaseApplication.getAppContext().isNightMode() || BaseApplication.getAppContext().isOpenIncognitog() > 0) {
                    setStatusBarColorAnimated(Color.BLACK);
                    StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                } else {
                    setStatusBarColorAnimated(Color.WHITE);
                    StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                }
                // A navigation bar shorter than 30 dp is treated as a gesture bar and made
                // translucent and transparent, but only when the passed view is a TopViewBase.
                if (StatusBarUtils.hasNavigationBar((Activity) this.context) && ScreenUtil.getNavigationBarHeight((Activity) this.context) < ScreenUtil.dp2px(30.0f) && (bottomView instanceof TopViewBase)) {
                    StatusBarUtils.setNavigationBarTranslucent((Activity) this.context, true);
                    ((Activity) this.context).getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    if (!(currentTab == null || currentTab.checkIsHomePage())) {
                        currentTab.checkIsYJsearch();
                    }
                }
                // The snapshot's callback does nothing with the bitmap; the capture call is still
                // made for the current tab.
                if (currentTab != null) {
                    try {
                        currentTab.captureBitmapAsync(new WebTab.BitmapCallback() {
                            @Override
                            public void onBitmapCaptured(Bitmap bitmap) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                statusBarBusy = false;
                return;
            } else if (DeviceUtils.isEnabled()
                    ? currentTab != null && !(this.viewPage != null && this.viewPage.getVisibility() == View.VISIBLE && currentTab.checkIsHomePage())
                    : !(currentTab == null || currentTab.checkIsHomePage())) {
                // Reached for a tab showing a web page rather than the home page. When
                // checkIsYJsearch returns true, colors come from the theme instead of a snapshot.
                if (currentTab.checkIsYJsearch()) {
                    // The captured bitmap is not used; -1 is passed through to captureBitmap
                    // unchanged.
                    currentTab.captureBitmap(new WebTab.IndexedBitmapCallback() {
                        @Override
                        public void onBitmapCaptured(Bitmap bitmap, Object obj) {
                        }
                    }, -1);
                    // Night mode uses the theme color with light icons; both remaining cases use
                    // white with dark icons.
                    if (BaseApplication.getAppContext().isNightMode()) {
                        setStatusBarColorAnimated(SettingsCache.getInstance().getThemeMode());
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                        bottomView.iconChangetoLight();
                        bottomView.setmBackgroundColor(SettingsCache.getInstance().getThemeMode());
                    } else if (BaseApplication.getAppContext().getAppTheme() == 0) {
                        setStatusBarColorAnimated(Color.WHITE);
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                        bottomView.iconChangetoBlack();
                        bottomView.setmBackgroundColor(Color.WHITE);
                    } else {
                        setStatusBarColorAnimated(Color.WHITE);
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                        bottomView.iconChangetoBlack();
                        bottomView.setmBackgroundColor(Color.WHITE);
                    }
                    statusBarBusy = false;
                } else if (!MmkvPrefs.getBoolean("STATUSCOLOR", true)) {
                    // With the STATUSCOLOR setting off (its default is on), the strip gets a fixed
                    // black or day gray instead of taking colors from the page.
                    if (BaseApplication.getAppContext().isNightMode()) {
                        setStatusBarColorAnimated(ViewCompat.MEASURED_STATE_MASK);
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                    } else {
                        setStatusBarColorAnimated(getResources().getColor(R.color.daygray));
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                    }
                    statusBarBusy = false;
                } else {
                    // Default path: take an asynchronous snapshot of the tab and derive the top
                    // and bottom colors from two of its pixels. statusBarBusy stays set until the
                    // UI-thread step at the end, or until a null or blank snapshot clears it.
                    currentTab.captureBitmapAsync(new WebTab.BitmapCallback() {
                        @Override
                        public void onBitmapCaptured(Bitmap bitmap) {
                            try {
                                // A null snapshot ends the update without changing any color.
                                if (bitmap == null) {
                                    CompatStatusBarActivity.this.statusBarBusy = false;
                                    return;
                                }
                                // The upper sample at (3, 2) stands for the page color behind the
                                // status bar.
                                int topColor = bitmap.getPixel(3, 2);
                                // The lower sample point sits above the bottom bar when it is shown
                                int bottomOffset = 5;
                                // The extra offset applies only with DeviceUtils enabled, off
                                // tablets and while the bottom view is visible; a failure while
                                // reading it keeps the plain offset of 5.
                                if (DeviceUtils.isEnabled()) {
                                    try {
                                        if (!BrowserApp.getInstance().isPad()) {
                                            if (bottomView != null && bottomView.getView().getVisibility() == View.VISIBLE) {
                                                bottomOffset = 5 + bottomView.getShowHeight();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For example, a 2000 px tall snapshot with a visible 150 px
                                // bottom bar is sampled at y = 2000 - 155 = 1845; without the bar
                                // it is sampled at 1995.
                                int bottomColor = bitmap.getPixel(3, bitmap.getHeight() - bottomOffset);
                                // The blank-bitmap check and the color math run on the thread
                                // pool, and the resulting views are changed back on the UI thread.
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A blank snapshot carries no usable color, so the
                                        // previous colors are kept.
                                        if (BitmapUtils.isBlankBitmap(bitmap)) {
                                            CompatStatusBarActivity.this.statusBarBusy = false;
                                            return;
                                        }
                                        // Channels of the lower sample come first, then those of
                                        // the upper sample.
                                        int redC = Color.red(bottomColor);
                                        int spotGreen = Color.green(bottomColor);
                                        int spotBlue = Color.blue(bottomColor);
                                        int spotAlpha = Color.alpha(bottomColor);
                                        int conerRed = Color.red(topColor);
                                        int conerGreen = Color.green(topColor);
                                        int conerBlue = Color.blue(topColor);
                                        int cornerAlpha = Color.alpha(topColor);
                                        // Brightness is a weighted sum of red, green and blue.
                                        // Opaque white gives 255 × (0.299 + 0.578 + 0.114) ≈ 252.7
                                        // and black gives 0, and values of 192 or more count as
                                        // light below.
                                        double spotLuminance = (((double) redC) * 0.299d) + (((double) spotGreen) * 0.578d) + (((double) spotBlue) * 0.114d);
                                        double cornerLuminance = (((double) conerRed) * 0.299d) + (((double) conerGreen) * 0.578d) + (((double) conerBlue) * 0.114d);
                                        int statusColor;
                                        // When the lower sample is fully transparent, the top
                                        // color and top brightness are replaced by the theme color
                                        // with brightness 0 in night mode, or by day gray with
                                        // brightness 255; otherwise the top color is the upper
                                        // sample with its alpha dropped.
                                        if (spotAlpha == 0) {
                                            if (BaseApplication.getAppContext().isNightMode()) {
                                                statusColor = SettingsCache.getInstance().getThemeMode();
                                                cornerLuminance = 0.0d;
                                            } else {
                                                statusColor = CompatStatusBarActivity.this.context.getResources().getColor(R.color.daygray);
                                                cornerLuminance = 255.0d;
                                            }
                                        } else {
                                            statusColor = Color.rgb(conerRed, conerGreen, conerBlue);
                                        }
                                        // The bottom color is chosen the same way, keyed on the
                                        // upper sample's alpha: a theme fallback when it is zero,
                                        // otherwise the lower sample made opaque together with its
                                        // own brightness.
                                        int botColor;
                                        double botLum;
                                        if (cornerAlpha == 0) {
                                            if (BaseApplication.getAppContext().isNightMode()) {
                                                botColor = SettingsCache.getInstance().getThemeMode();
                                                botLum = 0.0d;
                                            } else {
                                                botColor = CompatStatusBarActivity.this.context.getResources().getColor(R.color.daygray);
                                                botLum = 255.0d;
                                            }
                                        } else {
                                            botColor = Color.rgb(redC, spotGreen, spotBlue);
                                            botLum = spotLuminance;
                                        }
                                        // Copied into a final local so the UI-thread Runnable
                                        // below can capture it, since cornerLuminance may have
                                        // been reassigned.
                                        final double topLum = cornerLuminance;
                                        // Four cases on the two brightnesses with a threshold of
                                        // 192: both light, bottom light with top dark, both dark,
                                        // and top light with bottom dark. Night mode overrides
                                        // some of them with the theme color.
                                        CompatStatusBarActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both areas are light: night mode uses the theme
                                                // color with light icons everywhere, and day mode
                                                // keeps the sampled colors with dark icons.
                                                if (botLum >= 192.0d && topLum >= 192.0d) {
                                                    if (BaseApplication.getAppContext().isNightMode()) {
                                                        CompatStatusBarActivity.this.setStatusBarColorAnimated(SettingsCache.getInstance().getThemeMode());
                                                        StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, false);
                                                        bottomView.iconChangetoLight();
                                                        bottomView.setmBackgroundColor(SettingsCache.getInstance().getThemeMode());
                                                    } else {
                                                        CompatStatusBarActivity.this.setStatusBarColorAnimated(statusColor);
                                                        StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, true);
                                                        bottomView.iconChangetoBlack();
                                                        bottomView.setmBackgroundColor(botColor);
                                                    }
                                                } else if (botLum >= 192.0d && topLum < 192.0d) {
                                                    // Dark top and light bottom: the strip takes the top
                                                    // color with light status icons, and the bottom bar
                                                    // follows the light bottom unless night mode is on.
                                                    CompatStatusBarActivity.this.setStatusBarColorAnimated(statusColor);
                                                    StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, false);
                                                    if (BaseApplication.getAppContext().isNightMode()) {
                                                        bottomView.iconChangetoLight();
                                                        bottomView.setmBackgroundColor(SettingsCache.getInstance().getThemeMode());
                                                    } else {
                                                        bottomView.iconChangetoBlack();
                                                        bottomView.setmBackgroundColor(botColor);
                                                    }
                                                } else if (botLum < 192.0d && topLum < 192.0d) {
                                                    // Both areas are dark: sampled colors with light
                                                    // icons on both bars.
                                                    CompatStatusBarActivity.this.setStatusBarColorAnimated(statusColor);
                                                    StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, false);
                                                    bottomView.iconChangetoLight();
                                                    bottomView.setmBackgroundColor(botColor);
                                                } else {
                                                    // Light top and dark bottom: the status bar shows
                                                    // the top color with dark icons unless night mode is
                                                    // on, and the bottom bar gets light icons on the
                                                    // sampled bottom color.
                                                    if (BaseApplication.getAppContext().isNightMode()) {
                                                        CompatStatusBarActivity.this.setStatusBarColorAnimated(SettingsCache.getInstance().getThemeMode());
                                                        StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, false);
                                                    } else {
                                                        CompatStatusBarActivity.this.setStatusBarColorAnimated(statusColor);
                                                        StatusBarUtils.setStatusBarLightMode((Activity) CompatStatusBarActivity.this.context, true);
                                                    }
                                                    bottomView.iconChangetoLight();
                                                    bottomView.setmBackgroundColor(botColor);
                                                }
                                                // The color work of the snapshot path ends here, so
                                                // the next updateStatusBar call is allowed through.
                                                CompatStatusBarActivity.this.statusBarBusy = false;
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Page-colored paths leave the navigation bar color untouched in the padding step
                // below.
                clearNavBarColor = false;
            } else {
                // Home page path. colorDone records whether the compact bottom bar has already
                // been colored from the theme.
                boolean colorDone;
                // A compact bottom bar takes the theme color in night mode and day gray otherwise,
                // with matching icons.
                if (isBottomCompact(bottomView)) {
                    if (BaseApplication.getAppContext().isNightMode()) {
                        bottomView.iconChangetoLight();
                        bottomView.setmBackgroundColor(SettingsCache.getInstance().getThemeMode());
                    } else {
                        bottomView.iconChangetoBlack();
                        bottomView.setmBackgroundColor(getResources().getColor(R.color.daygray));
                    }
                    colorDone = true;
                } else {
                    colorDone = false;
                }
                // Passed on to StatusBarUpdateTask; it becomes true when the NEWMIMICRY app theme
                // colored the status bar but the bottom bar still needs color.
                boolean needPopCloseHome = false;
                // With the NEWMIMICRY app theme the status bar gets fixed colors; if the compact
                // bottom bar is already colored too, nothing is left to do and the method returns
                // before the padding step.
                if (BaseApplication.getAppContext().getAppTheme() == LayoutMode.NEWMIMICRY.getState()) {
                    if (BaseApplication.getAppContext().isNightMode()) {
                        setStatusBarColorAnimated(SettingsCache.getInstance().getThemeMode());
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                    } else {
                        setStatusBarColorAnimated(getResources().getColor(R.color.daygray));
                        StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                    }
                    // This return skips the padding block below as well.
                    if (colorDone) {
                        statusBarBusy = false;
                        return;
                    }
                    needPopCloseHome = true;
                } else {
                    needPopCloseHome = false;
                }
                // A navigation bar below 30 dp tall is treated as a gesture bar; tryUiOcc carries
                // that result to the background task.
                boolean hasNav = StatusBarUtils.hasNavigationBar((Activity) this.context);
                int navHeight = ScreenUtil.getNavigationBarHeight((Activity) this.context);
                boolean tryUiOcc = hasNav && navHeight < ScreenUtil.dp2px(30.0f);
                // When the bottom bar was not colored above, it is cleared to transparent so the
                // home page shows through, and the window's navigation bar color is cleared later
                // as well.
                if (!colorDone) {
                    // V8-style bottom bars keep their own background.
                    if (!isV8Bottom()) {
                        // With a full-height navigation bar in night mode, only the background
                        // color is cleared; every other case uses setmBackgroundColor.
                        if (hasNav && BaseApplication.getAppContext().isNightMode() && !tryUiOcc) {
                            bottomView.setJustBackgroundColor(Color.TRANSPARENT);
                        } else {
                            bottomView.setmBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    clearNavBarColor = true;
                } else {
                    clearNavBarColor = false;
                }
                // The remaining home page coloring runs on the thread pool; the task gets the
                // activity, the bottom view and all three flags, and statusBarBusy is left set
                // here for it.
                GeekThreadPools.executeWithGeekThreadPool(new StatusBarUpdateTask(this, colorDone, bottomView, tryUiOcc, needPopCloseHome));
            }
            // Padding step shared by the non-tablet paths: it resizes the bottom bar so its
            // content sits above a thin gesture navigation bar.
            if (!BrowserApp.getInstance().isPad()) {
                // Compact bars are padded without touching the top bar or the window's navigation
                // bar color.
                if (isBottomCompact(bottomView)) {
                    StatusBarUtils.bottomIsSmall = false;
                    boolean hasNav = StatusBarUtils.hasNavigationBar((Activity) this.context);
                    int navHeight = ScreenUtil.getNavigationBarHeight((Activity) this.context);
                    // Only a navigation bar between 0 and 30 dp, both exclusive, is padded; a
                    // missing or full-height bar leaves the flags cleared.
                    if (hasNav && navHeight < ScreenUtil.dp2px(30.0f) && navHeight > 0) {
                        StatusBarUtils.setGestureNavigation(true);
                        this.bottomPaddingApplied = true;
                        try {
                            // The bar is made translucent so the bottom bar can draw under it, and
                            // the padding below keeps the icons clear of it.
                            StatusBarUtils.setNavigationBarTranslucent((Activity) this.context, true);
                            View content = bottomView.getView();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                            // Inner padding equal to the navigation bar height lifts the icons
                            // above the gesture area, and applyBottomPadding grows the height to
                            // match.
                            content.setPadding(0, 0, 0, navHeight);
                            // The cast assumes the bottom view sits in a RelativeLayout; a failure
                            // here is caught and logged by the outer catch.
                            applyBottomPadding(layoutParams, navHeight);
                            // The bottom margin of the content container is set on the first
                            // padded pass alone, and only while the bar is visible.
                            if (!this.paddingApplied) {
                                try {
                                    if (content.getVisibility() == View.VISIBLE) {
                                        applyBottomMargin(layoutParams);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Subclasses hear about the new height only while the bar is visible.
                            if (content.getVisibility() == View.VISIBLE) {
                                onBottomHeightChanged(layoutParams.height);
                            }
                            // Commits the changed height; until this call the new layout params
                            // are not applied to the view.
                            content.setLayoutParams(layoutParams);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        this.paddingApplied = true;
                    } else {
                        StatusBarUtils.bottomIsSmall = false;
                        this.bottomPaddingApplied = false;
                    }
                } else {
                    // Non-compact bars follow the same rules, and additionally clear the window
                    // navigation bar color on the home page path and tint the top bar on the first
                    // pass.
                    StatusBarUtils.bottomIsSmall = false;
                    boolean hasNav = StatusBarUtils.hasNavigationBar((Activity) this.context);
                    int navHeight = ScreenUtil.getNavigationBarHeight((Activity) this.context);
                    // Same 0 to 30 dp window as the compact case above.
                    if (hasNav && navHeight < ScreenUtil.dp2px(30.0f) && navHeight > 0) {
                        StatusBarUtils.setGestureNavigation(true);
                        this.bottomPaddingApplied = true;
                        try {
                            StatusBarUtils.setNavigationBarTranslucent((Activity) this.context, true);
                            // Set only on the home page path, so a page-colored navigation bar is
                            // left as it is.
                            if (clearNavBarColor) {
                                ((Activity) this.context).getWindow().setNavigationBarColor(Color.TRANSPARENT);
                            }
                            View content = bottomView.getView();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                            content.setPadding(0, 0, 0, navHeight);
                            applyBottomPadding(layoutParams, navHeight);
                            // First padded pass only; later calls skip the top bar tint and the
                            // bottom margin.
                            if (!this.paddingApplied) {
                                // When a custom background is set, the top bar gets black in night
                                // mode or day gray otherwise.
                                if (!TextUtils.isEmpty(BrowserSettings.getBg())) {
                                    RelativeLayout relativeLayout = this.topBar;
                                    int barColor;
                                    if (BaseApplication.getAppContext().isNightMode()) {
                                        barColor = Color.BLACK;
                                    } else {
                                        barColor = this.context.getResources().getColor(R.color.daygray);
                                    }
                                    relativeLayout.setBackgroundColor(barColor);
                                }
                                try {
                                    if (content.getVisibility() == View.VISIBLE) {
                                        applyBottomMargin(layoutParams);
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                            if (content.getVisibility() == View.VISIBLE) {
                                onBottomHeightChanged(layoutParams.height);
                            }
                            content.setLayoutParams(layoutParams);
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                        // Set even when the padding attempt threw, so the first-pass steps are not
                        // retried.
                        this.paddingApplied = true;
                    } else {
                        StatusBarUtils.bottomIsSmall = false;
                        this.bottomPaddingApplied = false;
                    }
                }
            }
            // Every path that passes the home edit and skipUpdate check ends here and leaves
            // statusBarBusy to the code above.
            return;
        }
        // Reached only when the home edit mode is active or skipUpdate is set.
        statusBarBusy = false;
    }

    /**
     * True only when a bottom bar is set and is a V8NewBottom; such bars keep their own height,
     * margin and background in the methods above.
     */
    protected boolean isV8Bottom() {
        return this.bottomBar != null && (this.bottomBar instanceof V8NewBottom);
    }

    /**
     * Animates the status bar strip to newColor over 300 ms, starting from the last color set
     * through this method. A strip marked GONE and systems failing the version and vendor check
     * are skipped, and any exception is swallowed.
     */
    public void setStatusBarColorAnimated(int newColor) {
        try {
            // The strip is colored on API 23 and above, or on MIUI and smart-bar devices.
            if (Build.VERSION.SDK_INT >= 23 || DeviceUtils.isMiui() || DeviceUtils.hasSmartBar()) {
                if (this.statusBarView.getVisibility() != View.GONE) {
                    // Any running transition is stopped first, even when the color turns out to be
                    // unchanged, so a repeated request leaves the strip showing whatever the
                    // stopped animation last set.
                    this.statusBarView.clearAnimation();
                    if (this.lastBackground != newColor) {
                        // First color after start: set directly, because there is no previous
                        // color to blend from.
                        if (this.lastBackground == -2) {
                            this.statusBarView.setBackgroundColor(newColor);
                            this.lastBackground = newColor;
                        } else {
                            // The single animation object is created on first use and updated with
                            // new endpoints on later calls.
                            if (this.colorAnimation == null) {
                                this.colorAnimation = new BackgroundColorAnimation(newColor, this.lastBackground);
                            } else {
                                this.colorAnimation.update(newColor, this.lastBackground);
                            }
                            this.colorAnimation.setDuration(300);
                            this.statusBarView.startAnimation(this.colorAnimation);
                            // Recorded when the animation starts, so a change requested
                            // mid-animation blends from this target rather than from the color
                            // showing at that moment.
                            this.lastBackground = newColor;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turning light mode off is applied on any system; turning it on is done only on API 23 and
     * above, MIUI or smart-bar devices.
     */
    protected void setLightStatusBar(boolean zt) {
        if (!zt) {
            StatusBarUtils.setStatusBarLightMode(this, false);
        } else if (Build.VERSION.SDK_INT >= 23 || DeviceUtils.isMiui() || DeviceUtils.hasSmartBar()) {
            StatusBarUtils.setStatusBarLightMode(this, true);
        }
    }

    /**
     * Sets the strip color without animation and without updating lastBackground, so the next
     * animated change still blends from the older color. When zt is false the color is applied as
     * given and icons are not touched.
     */
    protected void setStatusBarColor(boolean zt, int newColor) {
        try {
            if (!zt) {
                setStatusBarBackground(newColor);
                return;
            }
            // Where icons cannot be darkened, pure white becomes a light gray so white icons
            // stay visible; it is then dropped by setStatusBarBackground on those systems.
            if (Build.VERSION.SDK_INT < 23 && !DeviceUtils.isMiui() && !DeviceUtils.hasSmartBar()) {
                if (newColor == Color.WHITE) {
                    newColor = Color.LTGRAY;
                }
                setStatusBarBackground(newColor);
            } else {
                StatusBarUtils.setStatusBarLightMode(this, true);
                setStatusBarBackground(newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores c in HomePageFragment's static paddingBottom and applies it to the current page as
     * bottom padding when that page is a HomePageFragment; applyBottomPadding calls it with the
     * bottom bar height.
     */
    protected void setTopBarColor(int c) {
        try {
            // The static value also reaches home pages created after this call.
            HomePageFragment.paddingBottom = c;
            if (this.currentPage != null && (this.currentPage instanceof HomePageFragment)) {
                ((HomePageFragment) this.currentPage).setBottomPadding(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of setTopBarColor: stores c as the home page's static top padding and applies it
     * to the current HomePageFragment.
     */
    protected void setBottomBarColor(int c) {
        try {
            HomePageFragment.paddingTop = c;
            if (this.currentPage != null && (this.currentPage instanceof HomePageFragment)) {
                ((HomePageFragment) this.currentPage).setTopPadding(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain, unanimated color set, under the same API and vendor check as
     * setStatusBarColorAnimated; lastBackground is not updated.
     */
    public void setStatusBarBackground(int newColor) {
        try {
            if (Build.VERSION.SDK_INT >= 23 || DeviceUtils.isMiui() || DeviceUtils.hasSmartBar()) {
                this.statusBarView.setBackgroundColor(newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status bar icon contrast and bottom bar icon tint from statusBarStyle. Styles 3 and 5
     * do the same; styles 1 and 4 ask for light status bar mode, 2, 3 and 5 turn it off, 1 and 2
     * give dark bottom icons and 3 to 5 light ones.
     */
    public void applyStatusBarStyle(BottomViewInterface bottomView) {
        switch (this.statusBarStyle) {
            case 1:
                StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                bottomView.iconChangetoBlack();
                break;
            case 2:
                StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                bottomView.iconChangetoBlack();
                break;
            case 3:
                StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                bottomView.iconChangetoLight();
                break;
            case 4:
                StatusBarUtils.setStatusBarLightMode((Activity) this.context, true);
                bottomView.iconChangetoLight();
                break;
            case 5:
                StatusBarUtils.setStatusBarLightMode((Activity) this.context, false);
                bottomView.iconChangetoLight();
                break;
        }
        // Cleared after any style, including unknown ones, so a pending updateStatusBar run is
        // released.
        this.statusBarBusy = false;
    }

    /**
     * Asks the cloud API for update info of the given type. tishi decides between a dialog and a
     * snackbar, and when no newer version exists a message is shown only when tishi is true.
     * webTab is not used here.
     */
    public void checkForUpdate(int type, final boolean tishi, final WebTab webTab) {
        CloudApiClient.getInstance().fetchUpdateInfo(type, new ApiCallback() {
            // Fetch failures post a short toast on the UI thread.
            @Override
            public void onFailure2() {
                CompatStatusBarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(CompatStatusBarActivity.this.context, "get update msg fail");
                    }
                });
            }

            @Override
            public void onSuccess(Object t) {
                // A null result does nothing.
                final UpdateBean finalNt = (UpdateBean) t;
                if (finalNt != null) {
                    // Holds the version code the user chose to ignore, as a string; empty when
                    // none has been ignored.
                    String sId = BookmarkPrefs.getString("autoupdatev2", "");
                    PackageManager packageManager = CompatStatusBarActivity.this.context.getPackageManager();
                    try {
                        PackageInfo packInfo = packageManager.getPackageInfo(CompatStatusBarActivity.this.getPackageName(), 0);
                        // The server's version code arrives as a string; a value that is not a
                        // number throws, and the exception is caught and logged below, so nothing
                        // is shown. For example, installed 120 against server "121" counts as
                        // newer.
                        if (packInfo.versionCode < Integer.parseInt(finalNt.getVersionCode())) {
                            // A newer version that has not been ignored shows either the dialog or
                            // a snackbar.
                            if (TextUtils.isEmpty(sId) || !TextUtils.equals(sId, "" + finalNt.getVersionCode())) {
                                // With tishi set, the dialog replaces the snackbar.
                                if (tishi) {
                                    CompatStatusBarActivity.this.showUpdateDialog(finalNt);
                                    return;
                                }
                                // Snackbar with two actions: the update action closes the side
                                // menu and opens the download URL, and the other action records
                                // this version as ignored.
                                SnackBarManager.getInstance().showWithActions(CompatStatusBarActivity.this.context, "", "", finalNt.getContent(), CompatStatusBarActivity.this.getString(R.string.update), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ResideUtil.getInstance((HomeActivity) CompatStatusBarActivity.this.context).dismiss();
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, finalNt.getUrl()));
                                    }
                                }, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Saving the code here makes the check above treat this
                                        // version as ignored on later runs, until a newer code
                                        // arrives.
                                        BookmarkPrefs.setString("autoupdatev2", "" + finalNt.getVersionCode());
                                        ToastUtils.showLongToast(CompatStatusBarActivity.this.context, "V" + finalNt.getVersionName() + CompatStatusBarActivity.this.getString(R.string.no_update_msg));
                                        SnackBarManager.getInstance().hide();
                                    }
                                });
                                return;
                            }
                            // A newer but ignored version is still shown as a dialog when tishi is
                            // set; without tishi nothing appears.
                            if (tishi) {
                                CompatStatusBarActivity.this.showUpdateDialog(finalNt);
                                return;
                            }
                        } else if (tishi) {
                            // Already up to date: with tishi set, a dialog shows the installed
                            // version name.
                            MessageDialog.show((AppCompatActivity) CompatStatusBarActivity.this.context, CompatStatusBarActivity.this.context.getResources().getString(R.string.tip), CompatStatusBarActivity.this.context.getResources().getString(R.string.HomeActivity_new_msg) + "\nV：" + packInfo.versionName);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Error messages from the API are handed to ViewHelper.apply together with this
            // callback.
            @Override
            public void onFailureMessage(String msg) {
                ViewHelper.apply(this, msg);
            }
        });
    }

    /**
     * Sets the content container's bottom margin to the bottom bar's height so the content ends
     * where the bar starts; V8 bars are skipped.
     */
    protected void applyBottomMargin(RelativeLayout.LayoutParams layoutParams) {
        if (!isV8Bottom()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.bottomContainer.getLayoutParams();
            params.bottomMargin = layoutParams.height;
            this.bottomContainer.setLayoutParams(params);
        }
    }

    /**
     * Runs before onCreate. It migrates stored settings first, since the language index below is
     * read from MmkvPrefs.
     */
    @Override
    protected void attachBaseContext(Context context) {
        // Keeps the unwrapped context, even when a locale wrapper is passed to the superclass
        // below.
        this.attachedContext = context;
        try {
            BrowserSettings.migrateFromPrefs(context);

            // Index 0 keeps the system language; any other value N picks supportedLocales[N - 1],
            // so 2 selects the second entry.
            int languageIndex = MmkvPrefs.getInt("LANGUAGEv2", 0);
            // The early return stops the superclass from being attached twice; if any step throws,
            // the plain context is attached by the line after the catch.
            if (languageIndex != 0) {
                super.attachBaseContext(UaPrefs.LocaleContextWrapper.wrapLocale(context, LocaleHelper.supportedLocales[languageIndex - 1]));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(context);
    }

    /**
     * Saves the stable bottom and top insets for the next launch, as read by onCreate on API 35 in
     * edge-to-edge mode; zero values are not stored.
     */
    @Override
    public void onAttachedToWindow() {
        int bh;
        super.onAttachedToWindow();
        try {
            // Root window insets can be read only on API 23 and above; on older systems
            // windowInsets stays null.
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            WindowInsets windowInsets = null;
            if (Build.VERSION.SDK_INT >= 23) {
                windowInsets = view.getRootWindowInsets();
            }
            // A positive stable bottom inset is saved as the navigation bar height, and
            // StatusBarUtils.bottomOffset is reset to 0.
            if (windowInsets != null && (bh = windowInsets.getStableInsetBottom()) > 0) {
                MmkvPrefs.putInt("mBottomHeight", bh);
                StatusBarUtils.bottomOffset = 0;
            }
            // Any exception in this method is caught below and only logged.
            int st = windowInsets.getStableInsetTop();
            if (st > 0) {
                MmkvPrefs.putInt("mStatusBarHeight", st);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: settings are migrated, the language is applied, the theme color is
     * chosen, the layout is set and the insets listener installed, and the superclass onCreate
     * runs either before all of this or after the listener, depending on DeviceUtils.isEnabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int c;
        // Other methods cast context to Activity, so it is always this activity.
        this.context = this;
        BrowserSettings.migrateFromPrefs(this);

        // When DeviceUtils is disabled, the superclass is created first; when enabled, that is
        // postponed until the layout and insets listener are in place.
        if (!DeviceUtils.isEnabled()) {
            super.onCreate(savedInstanceState);
        }
        try {
            int languageIndex = MmkvPrefs.getInt("LANGUAGEv2", 0);
            if (languageIndex != 0) {
                // Same index rule as in attachBaseContext: index N selects supportedLocales[N -
                // 1].
                LocaleHelper.applyLocale(this, LocaleHelper.supportedLocales[languageIndex - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start point for the 3000 ms window used by the insets listener.
        this.createTime = System.currentTimeMillis();
        // A stored night value of 0 selects the night gray color resource, and anything else
        // selects opaque black.
        int nightLight = MmkvPrefs.getInt(BrowserSettings.themeNightKey, 0);
        BrowserConfig instance = BrowserConfig.getInstance();
        if (nightLight == 0) {
            c = getResources().getColor(R.color.nightgray);
        } else {
            c = ViewCompat.MEASURED_STATE_MASK;
        }
        instance.setColor(c);

        // A resident menu value of 0 loads the normal layout, and any other value loads the
        // variant with the menu on the right.
        int residentMenu = MmkvPrefs.getInt(BrowserSettings.residentMenuKey, 0);
        BaseApplication.getAppContext().setAppTheme(BrowserSettings.getThemeType(), false);
        BaseApplication.getAppContext().setBottomTheme(BrowserSettings.getBottomTheme(), false);
        // The superclass setContentView is called directly because this class's override inflates
        // into contentFrame, which does not exist yet.
        if (residentMenu == 0) {
            super.setContentView(R.layout.activity_compat_status_bar_normal);
        } else {
            super.setContentView(R.layout.activity_compat_status_bar_right_normal);
        }

        // Restores the thin navigation bar flag saved by onPause, so the bar can be padded before
        // the first insets arrive.
        StatusBarUtils.bottomIsSmall = MmkvPrefs.getBoolean("LASTBOTTOMISSMALL", false);
        // On API 35 with edge-to-edge drawing, the bottom inset saved earlier is applied right
        // away.
        if (StatusBarUtils.bottomIsSmall && NavigationBarHelper.isEdgeToEdge(this)) {
            if (Build.VERSION.SDK_INT >= 35) {
                // -1 means no inset was ever saved, so nothing is applied early.
                final int bh = MmkvPrefs.getInt("mBottomHeight", -1);
                if (bh != -1) {
                    NavigationBarHelper.navBarInset = bh;
                    StatusBarUtils.updateNavigationBar(this.context, 0);
                    // Saved so the delayed check can tell whether the inset changed during the
                    // first 5000 ms.
                    final int bholdbh = NavigationBarHelper.navBarInset;
                    // After 5000 ms, if the live inset differs from the value applied at launch,
                    // the bottom bar is padded again with the new inset.
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bholdbh != NavigationBarHelper.navBarInset) {
                                try {
                                    // A TopBarView is not padded; for other bars, a bottomBar that
                                    // is still null throws here and is caught below.
                                    if (!(CompatStatusBarActivity.this.bottomBar instanceof TopBarView)) {
                                        View content = CompatStatusBarActivity.this.bottomBar.getView();
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                                        content.setPadding(0, 0, 0, NavigationBarHelper.navBarInset);
                                        CompatStatusBarActivity.this.applyBottomPadding(layoutParams, NavigationBarHelper.navBarInset);
                                        StatusBarUtils.updateNavigationBar(CompatStatusBarActivity.this.context, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 5000);
                }
            }
        }

        // Must come before the height lookups below.
        StatusBarUtils.initStatusBar(this);
        this.contentFrame = (FrameLayout) findViewById(R.id.frame_layout_content_place);
        // The saved height is used only on the edge-to-edge API 35 path; otherwise it is replaced
        // by the height StatusBarUtils reports.
        this.initialStatusBarHeight = MmkvPrefs.getInt("mStatusBarHeight", -1);
        // The insets listener is installed only with edge-to-edge drawing on API 35 and above.
        if (!NavigationBarHelper.isEdgeToEdge(this) || Build.VERSION.SDK_INT < 35) {
            this.initialStatusBarHeight = StatusBarUtils.getStatusBarHeight(this.context);
        } else {
            final CompatStatusBarActivity compatStatusBarActivity = this;
            // Insets handler: it works out the status bar and bottom inset heights, saves them and
            // pads the bottom bar for thin gesture bars. Returning CONSUMED in every case stops
            // the insets from reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(this.contentFrame, (view, windowInsets) -> {
                try {
                    // Only react to insets during the first seconds after creation
                    if (System.currentTimeMillis() - compatStatusBarActivity.createTime > 3000) {
                        return WindowInsetsCompat.CONSUMED;
                    }
                    // System bar insets as delivered to this view, compared below with the stable
                    // bottom inset of the root.
                    Insets minInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    int bh = 0;
                    try {
                        // A failure reading the stable inset leaves bh at 0.
                        bh = ((ViewGroup) compatStatusBarActivity.getWindow().getDecorView()).getRootWindowInsets().getStableInsetBottom();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    // bh ends up as the larger of the stable bottom inset and the system bar
                    // bottom inset.
                    if (bh <= minInset.bottom) {
                        bh = minInset.bottom;
                    }
                    // Fallback chain for the status bar height: inset top, then the StatusBarUtils
                    // value, then the height saved at creation, then 40 dp. For example, a top
                    // inset of 0, a utility value of 0 and a saved -1 end at 40 dp.
                    int statusBarHeight2 = minInset.top;
                    if (statusBarHeight2 == 0) {
                        statusBarHeight2 = StatusBarUtils.getStatusBarHeight(compatStatusBarActivity.context);
                    }
                    // A saved value of -1 or any other non-positive number becomes 0, so the 40 dp
                    // default below applies.
                    if (statusBarHeight2 == 0 && (statusBarHeight2 = compatStatusBarActivity.initialStatusBarHeight) <= 0) {
                        statusBarHeight2 = 0;
                    }
                    if (statusBarHeight2 == 0) {
                        statusBarHeight2 = ScreenUtil.dp2px(40.0f);
                    }
                    // The height is published to StatusBarUtils and this activity, and saved for
                    // the next launch.
                    StatusBarUtils.statusBarHeight = statusBarHeight2;
                    compatStatusBarActivity.statusBarHeight = statusBarHeight2;
                    MmkvPrefs.putInt("mStatusBarHeight", statusBarHeight2);
                    // A bottom inset between 0 and 30 dp, both exclusive, is taken as a gesture
                    // bar; anything else pads the content frame with the system bar inset instead.
                    if (bh < ScreenUtil.dp2px(30.0f) && bh > 0) {
                        // The bottom bar is padded the first time a thin bar is seen; once
                        // bottomIsSmall is set, later insets skip it.
                        if (!StatusBarUtils.bottomIsSmall) {
                            StatusBarUtils.bottomIsSmall = true;
                            try {
                                if (!(compatStatusBarActivity.bottomBar instanceof TopBarView)) {
                                    View content = compatStatusBarActivity.bottomBar.getView();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                                    content.setPadding(0, 0, 0, bh);
                                    compatStatusBarActivity.applyBottomPadding(layoutParams, bh);
                                    StatusBarUtils.updateNavigationBar(compatStatusBarActivity.context, 0);
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                        // Gesture navigation is flagged again on each thin-bar pass, and the
                        // system's contrast scrim is turned off on API 29 and above.
                        StatusBarUtils.setGestureNavigation(true);
                        try {
                            if (Build.VERSION.SDK_INT >= 29) {
                                ((Activity) compatStatusBarActivity.context).getWindow().setNavigationBarContrastEnforced(false);
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                        // Without DeviceUtils, the content frame gets the theme color in night
                        // mode or white otherwise.
                        if (!DeviceUtils.isEnabled() && compatStatusBarActivity.contentFrame != null) {
                            compatStatusBarActivity.contentFrame.setBackgroundColor(BaseApplication.getAppContext().isNightMode() ? SettingsCache.getInstance().getThemeMode() : compatStatusBarActivity.context.getResources().getColor(R.color.white));
                        }
                    } else {
                        // Full-height or absent navigation bar: the content frame is padded by the
                        // system bar inset.
                        view.setPadding(0, 0, 0, minInset.bottom);
                    }
                    // Recorded for later use by the delayed check in onCreate and by
                    // StatusBarUtils.
                    NavigationBarHelper.navBarInset = bh;
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
                // Also returned after a failure inside the handler.
                return WindowInsetsCompat.CONSUMED;
            });
        }

        // Deferred superclass onCreate for the DeviceUtils-enabled case, now that the layout and
        // insets listener exist.
        if (DeviceUtils.isEnabled()) {
            super.onCreate(savedInstanceState);
        }

        try {
            // The strip's height is set from the known height, and a lookup failure is ignored.
            this.statusBarView = findViewById(R.id.view_status_bar_place);
            // -1 means no height is known yet; the strip keeps its layout height until
            // refreshStatusBarLayout sets it.
            if (this.initialStatusBarHeight != -1) {
                StatusBarUtils.statusBarHeight = this.initialStatusBarHeight;
                this.statusBarHeight = this.initialStatusBarHeight;
                ViewGroup.LayoutParams param = this.statusBarView.getLayoutParams();
                param.height = this.statusBarHeight;
                this.statusBarView.setLayoutParams(param);
            }
        } catch (Exception e3) {
        }

        MmkvPrefs.getBoolean(BrowserSettings.themeOnceKey, true);
    }

    /**
     * Turns off BrowserConfig's sync before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        // Sync is disabled on BrowserConfig's shared instance.
        BrowserConfig.getInstance().setSyncEnabled(false);
        super.onDestroy();
    }

    /**
     * Closes the floating menu if it is showing, then saves the thin navigation bar flag for the
     * next onCreate.
     */
    @Override
    public void onPause() {
        if (this.floatingMenu != null && this.floatingMenu.isShowing()) {
            this.floatingMenu.dismiss();
        }
        super.onPause();
        // Saved after the superclass call, so the value stored is the flag as it stands when the
        // pause finishes.
        MmkvPrefs.putBoolean("LASTBOTTOMISSMALL", StatusBarUtils.bottomIsSmall);
    }

    /**
     * Clears isFirstResume on the first resume, or on any resume while isLoading is set.
     */
    @Override
    public void onResume() {
        if (this.isFirstResume || this.isLoading) {
            this.isFirstResume = false;
        }
        super.onResume();
    }

    /**
     * Pages set through this method are added into contentFrame below the status strip, not used
     * as the window content; it requires onCreate to have found contentFrame, and each call adds
     * another view.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so the root layout parameters from the XML are not applied.
        this.contentFrame.addView(LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) null));
    }

    /**
     * Sizes the status strip and offsets the content container below it, or hides the strip and
     * goes fullscreen when that setting is on.
     */
    public void refreshStatusBarLayout() {
        int bottomHeight = 0;
        boolean ok;
        try {
            // bottomHeight stays 0 if the bar is hidden or unavailable; a null bottomBar is caught
            // and logged.
            if (this.bottomBar.getView().getVisibility() == View.VISIBLE) {
                ok = true;
            } else {
                ok = false;
            }
            if (ok) {
                // The value comes from the bar's getTopHeight and is used below as the container's
                // top margin.
                bottomHeight = this.bottomBar.getTopHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fullscreen: the strip is hidden, the container's top margin equals the bar height, and
        // the window draws over the status bar area.
        if (SettingsCache.getInstance().isFullscreenMode()) {
            this.statusBarView.setVisibility(View.GONE);
            // A hidden bar gives a top margin of 0.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bottomContainer.getLayoutParams();
            layoutParams.topMargin = bottomHeight;
            this.bottomContainer.setLayoutParams(layoutParams);
            try {
                // On API 28 and above the cutout mode lets content draw into the notch area.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Cutout mode 1 is passed to CutoutCompat only on API 28 and above.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                    CutoutCompat.setCutoutMode(localLayoutParams, 1);
                    getWindow().setAttributes(localLayoutParams);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            // The height is measured lazily if no earlier step set it.
            if (this.statusBarHeight == -1) {
                this.statusBarHeight = StatusBarUtils.getStatusBarHeight(this.context);
            }
            // A reported height of -1 skips the layout update entirely.
            if (bottomHeight != -1) {
                ViewGroup.LayoutParams param = this.statusBarView.getLayoutParams();
                param.height = this.statusBarHeight;
                this.statusBarView.setLayoutParams(param);
                RelativeLayout.LayoutParams rule = (RelativeLayout.LayoutParams) this.bottomContainer.getLayoutParams();
                // With no visible bar, the container starts right below the status strip; for
                // example, a hidden bar and a 72 px strip give a top margin of 72.
                if (bottomHeight == 0) {
                    bottomHeight = this.statusBarHeight;
                }
                rule.topMargin = bottomHeight;
                this.bottomContainer.setLayoutParams(rule);
            }
        }
    }
}
