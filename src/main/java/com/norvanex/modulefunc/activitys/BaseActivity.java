/*
 * Hosts every screen built on it inside a shared base layout: onCreate inflates that layout,
 * applies the saved orientation and language, and colours the status and navigation bars. The day
 * colour comes from useWhiteTheme, which a subclass must set before calling super.onCreate. When
 * night mode 1 is on, a translucent full-window overlay dims the app. onResume adds the overlay
 * and onPause removes it. A global-layout listener shrinks the overlay above the soft keyboard and
 * restores it when the keyboard closes, and onDestroy unregisters that listener.
 */
package com.norvanex.modulefunc.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.utils.SettingsCache;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.LocaleHelper;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    public FrameLayout contentLayout;
    public Context context;
    private WindowManager windowManager;
    private TextView overlayView;
    /**
     * Created only in night mode 1 and kept here so onDestroy can remove the same instance.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int statusBarHeight;

    protected boolean useWhiteTheme = false;

    protected void applyStatusBar(boolean isLightStatusBar, int color) {
        StatusBarUtils.makeStatusBarTransparent(this);
        try {
            if (isLightStatusBar) {
                // Below API 23, unless the device is MIUI or has a smart bar, icons are not
                // darkened; a white background is swapped for light gray instead.
                if (Build.VERSION.SDK_INT < 23 && !DeviceUtils.isMiui() && !DeviceUtils.hasSmartBar()) {
                    if (color == Color.WHITE)
                        color = Color.LTGRAY;
                } else
                    StatusBarUtils.setStatusBarDarkModeBasic(this, true);
            }
            setContentBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContentBackgroundColor(int color) {
        try {
            // On API 21 and below without MIUI or a smart bar this does nothing, so the bar area
            // keeps its default background.
            if (Build.VERSION.SDK_INT >= 22 || DeviceUtils.isMiui() || DeviceUtils.hasSmartBar())
                contentLayout.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fields are usable by anything that runs during
        // creation.
        context = this;
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because the overridden setContentView adds to
        // contentLayout, which stays null until the lookup two steps later.
        super.setContentView(R.layout.activity_base);
        BrowserSettings.migrateFromPrefs(context);
        applyDeviceOrientation(this);
        contentLayout = findViewById(R.id.frame_layout_content_place);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        try {
            // A stored 0 keeps the system locale, and n selects supportedLocales[n-1], so 2 gives
            // supportedLocales[1]; a value past the array end is swallowed by the catch.
            int selectedLanguage = MmkvPrefs.getInt("LANGUAGEv2", 0);
            if (selectedLanguage != 0) {
                LocaleHelper.applyLocale(this, LocaleHelper.supportedLocales[selectedLanguage - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Night mode ignores this day colour and uses the configured browser colour for both
            // bars.
            int c = useWhiteTheme ? context.getResources().getColor(R.color.huawei_white) : context.getResources().getColor(R.color.daygray);
            if (BaseApplication.getAppContext().isNightMode()) {
                applyStatusBar(false, BrowserConfig.getInstance().getColor());
                StatusBarUtils.setLowProfile(false, this);
            } else {
                applyStatusBar(true, c);
                StatusBarUtils.setLowProfile(true, this);
            }
            StatusBarUtils.setNavigationBarColor2(context, BaseApplication.getAppContext().isNightMode() ? BrowserConfig.getInstance().getColor() : c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getAppContext().addActivity(this);
        if (BaseApplication.getAppContext().getNightMode() == 1) {
            try {
                final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // In fullscreen mode the status bar is left out of the height
                            // subtracted.
                            int smartStatusBarHeight = SettingsCache.getInstance().isFullscreenMode() ? 0 : statusBarHeight;
                            int heightDiff = smartStatusBarHeight + ScreenUtils.getNavigationBarHeight((Activity) context);
                            Rect r = new Rect();
                            contentView.getWindowVisibleDisplayFrame(r);
                            // Keyboard height is the root height minus the visible frame minus the
                            // bars. With root 2400, visible 1400, status 80 and navigation 120,
                            // that is 2400-1400-200 = 800, so the overlay becomes full-screen
                            // height minus 800 minus 80.
                            int keypadHeight = contentView.getRootView().getHeight() - (r.bottom - r.top) - heightDiff;
                            // Differences of 100 px or less are treated as no keyboard, such as
                            // leftover bar insets.
                            if (keypadHeight > 100) {
                                try {
                                    if (overlayView != null) {
                                        WindowManager.LayoutParams overlayParamsNew = (WindowManager.LayoutParams) overlayView.getLayoutParams();
                                        overlayParamsNew.height = ScreenUtils.getFullScreenHeight((Activity) context) - keypadHeight - statusBarHeight;
                                        windowManager.updateViewLayout(overlayView, overlayParamsNew);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    if (overlayView != null) {
                                        WindowManager.LayoutParams overlayParamsNew = (WindowManager.LayoutParams) overlayView.getLayoutParams();
                                        // MATCH_PARENT restores the full-height overlay once
                                        // the keyboard is gone.
                                        overlayParamsNew.height = WindowManager.LayoutParams.MATCH_PARENT;
                                        windowManager.updateViewLayout(overlayView, overlayParamsNew);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getAppContext().removeActivity(this);
        if (layoutListener != null) {
            try {
                getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            if (overlayView != null) {
                // Fetched again here because windowManager is only set after showOverlay has run.
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, pairing with the removal in onPause.
        if (BaseApplication.getAppContext().getNightMode() == 1) showOverlay();
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With no parent passed, the layout_ attributes on the inflated root are not applied;
        // addView gives the child the frame's default params.
        View mview = inflater.inflate(layoutResID, null);
        contentLayout.addView(mview);
    }

    public boolean applyDeviceOrientation(final Activity activity) {
        // 0 leaves orientation alone and returns false, 1 locks landscape, and 2 locks portrait.
        // Any other non-zero value returns true without changing anything.
        final int orientation = MmkvPrefs.getInt("DEVICEDIRECT", 0);
        if (0 == orientation) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1 == orientation) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (2 == orientation) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        return true;
    }

    public void showOverlay() {
        // Adds the overlay only when it was never created or was detached in onPause, so a
        // repeated resume does not add it twice.
        if (overlayView == null || overlayView.getParent() == null) {
            try {
                WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                overlayParams.gravity = Gravity.TOP;
                overlayParams.y = 0;
                if (overlayView == null) {
                    overlayView = new TextView(this);
                    // Integer.MIN_VALUE is 0x80000000 as ARGB, which is black at about half alpha.
                    overlayView.setBackgroundColor(Integer.MIN_VALUE);
                }
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(overlayView, overlayParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
