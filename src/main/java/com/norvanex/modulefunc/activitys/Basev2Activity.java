/*
 * Base activity that hosts each subclass layout inside a frame of a shared base layout. Before the
 * subclass draws, it migrates settings, applies the saved orientation and language, and colors the
 * status and navigation bars for day or night mode. When getNightMode() returns 1, it also keeps
 * an overlay view in a separate application window: the view is added in onResume, removed in
 * onPause and resized while the soft keyboard is open. Subclasses must call super.onCreate before
 * setContentView, since contentFrame is assigned there.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.LocaleHelper;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.utils.SettingsCache;

public class Basev2Activity extends AppCompatActivity {

    /**
     * Receives every layout passed to setContentView; null until onCreate looks it up.
     */
    public FrameLayout contentFrame;
    public int statusBarHeight; // 顶部状态栏高度
    private Context activityContext;
    private TextView overlayView;
    private WindowManager windowManager;

    /**
     * Kept so onDestroy can remove the keyboard listener that onCreate registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener listener;


    /**
     * Read in onCreate to pick the light bar color, so a subclass has to set it before calling
     * super.onCreate.
     */
    protected boolean useWhiteBackground = false;


    /**
     * Prepares the status bar, then requests dark status-bar text when isDarkFont is set on
     * Android 6.0+, MIUI or SmartBar devices. On other devices, when dark text was asked for, an
     * opaque white tint is replaced by light gray. The resulting tint then colors contentFrame.
     */
    protected void applyStatusBarColor(boolean isDarkFont, int tintColor) {
        StatusBarUtils.prepareStatusBar(this);
        try {

            if (isDarkFont) {
                // 如果系统版本大于Android 6.0 或者是MIUI 或者有SmartBar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || DeviceUtils.isMiui() || DeviceUtils.hasSmartBar()) {
                    StatusBarUtils.setStatusBarDarkMode(this, true);
                } else {
                    // 如果是白色，替换为灰白色
                    if (tintColor == 0xFFFFFFFF) {
                        tintColor = Color.LTGRAY;  // 替换为灰白色

                    }
                }

            }
            // 最后设置背景色
            setContentBackground(tintColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints contentFrame, not the bar itself, and only on Android 5.1+ or on MIUI or SmartBar
     * devices; a failure such as a null contentFrame is only printed.
     */
    public void setContentBackground(int tintColor) {
        try {
            // 设置状态栏背景色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    || DeviceUtils.isMiui()
                    || DeviceUtils.hasSmartBar()) {
                contentFrame.setBackgroundColor(tintColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored first because later steps and the layout listener use it as the Activity.
        activityContext = this;
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly, since the override below adds views to
        // contentFrame, which doesn't exist until this base layout is inflated.
        super.setContentView(R.layout.activity_base);

        BrowserSettings.migrateFromPrefs(activityContext);

        applyOrientationSetting(this);

        contentFrame = findViewById(R.id.frame_layout_content_place);

        // 顶部状态栏
        statusBarHeight = StatusBarUtils.getStatusBarHeight(activityContext);

        try {
            // 0 keeps the default language; any other value n selects supportedLocales[n - 1], so
            // 2 picks index 1. An out-of-range value throws and is only printed.
            int lang = MmkvPrefs.getInt("LANGUAGEv2", 0);
            if (lang != 0) {
                LocaleHelper.applyLocale(this, LocaleHelper.supportedLocales[lang - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置状态栏背景颜色及字体颜色
        try {
            // Day mode uses daygray for both bars, or huawei_white when useWhiteBackground is set;
            // night mode uses the color from BrowserConfig.
            int whiteColor = activityContext.getResources().getColor(R.color.daygray);
            if (useWhiteBackground) {
                whiteColor = activityContext.getResources().getColor(R.color.huawei_white);
            }
            if (BaseApplication.getAppContext().isNightMode()) {
                applyStatusBarColor(false, BrowserConfig.getInstance().getColor());
                StatusBarUtils.setLightNavigationBar(false, this);
            } else {
                applyStatusBarColor(true, whiteColor);
                StatusBarUtils.setLightNavigationBar(true, this);
            }
            StatusBarUtils.setNavigationBarColor(activityContext, BaseApplication.getAppContext().isNightMode() ?
                    BrowserConfig.getInstance().getColor() : whiteColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.getAppContext().addActivity(this);
        // Only night mode value 1 registers the keyboard listener, which matches the overlay shown
        // in onResume.
        if (BaseApplication.getAppContext().getNightMode() == 1) {
            try {

                View decorView = getWindow().getDecorView();
                View contentView = decorView.findViewById(android.R.id.content);
                ViewTreeObserver observer = contentView.getViewTreeObserver();

                listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            Rect r = new Rect();
                            // Keyboard height is the root view height minus the visible frame
                            // height minus the bars. Example: root 2400, visible frame 1400,
                            // status bar 80, navigation bar 120 give navB 200 and keyH 800. That
                            // counts as a shown keyboard, and the overlay becomes the full-screen
                            // height minus 800 minus 80. In fullscreen mode the status bar is left
                            // out of navB.
                            int navB = (SettingsCache.getInstance().isFullscreenMode() ? 0 : statusBarHeight) + ScreenUtils.getNavigationBarHeight((Activity) activityContext);
                            contentView.getWindowVisibleDisplayFrame(r);
                            int keyH = contentView.getRootView().getHeight() - (r.bottom - r.top) - navB;
                            // Heights of 100 pixels or less are treated as no keyboard, and the
                            // overlay returns to full height.
                            if (keyH > 100) {
                                // 键盘可见
                                try {
                                    if (overlayView != null) {
                                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
                                        params.height = ScreenUtils.getFullScreenHeight((Activity) activityContext) - keyH - statusBarHeight;
                                        windowManager.updateViewLayout(overlayView, params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 键盘不可见
                                try {
                                    if (overlayView != null) {
                                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayView.getLayoutParams();
                                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        windowManager.updateViewLayout(overlayView, params);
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

                observer.addOnGlobalLayoutListener(listener);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application's activity list and removes the layout listener;
        // failures are printed so that super.onDestroy still runs.
        BaseApplication.getAppContext().removeActivity(this);
        if (listener != null) {
            try {
                getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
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
                // Removes the overlay from the window while paused; the view stays in overlayView
                // and is added again in onResume.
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
        // Re-adds the overlay on each resume in night mode 1; showOverlayView returns early if it
        // is already attached.
        if (BaseApplication.getAppContext().getNightMode() == 1)
            showOverlayView();
        super.onResume();
    }

    @Override
    public void setContentView(int layoutID) {
        // Inflates without a parent and appends the result to contentFrame, so the root element's
        // layout_ attributes are not applied. Each call adds another view rather than replacing
        // the previous one.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layoutID, null);
        contentFrame.addView(view);
    }



    /**
     * 应用屏幕方向设定
     * */
    public boolean applyOrientationSetting(Activity activity) {
        // DEVICEDIRECT 0 means no preference and returns false; 1 requests landscape and 2
        // requests portrait. Any other nonzero value returns true without changing the
        // orientation.
        int orientation = MmkvPrefs.getInt("DEVICEDIRECT", 0);
        if(orientation==0) return false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orientation == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == 2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        return true;
    }

    public void showOverlayView() {
        // Returns when the overlay is already attached, so repeated calls never add it twice.
        if (overlayView != null && overlayView.getParent() != null)
            return;
        // 创建夜间模式遮罩 view

        try {
            // A full-size application window that can't take focus or touches, so input passes
            // through to the activity beneath it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, // 宽度
                    WindowManager.LayoutParams.MATCH_PARENT,// 高度
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT
            );

            params.gravity = Gravity.TOP;
            params.y = 0;
            // The view is created once with a fixed background color and is reused across resume
            // cycles.
            if (overlayView == null) {
                overlayView = new TextView(this);
                overlayView.setBackgroundColor(0x80000000);
            }

            // 添加 view 到 window 中
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
