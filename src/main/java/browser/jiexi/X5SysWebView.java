/*
 * Extends the platform WebView with settings applied at construction, a day/night switch and a
 * floating-window mode. setDayOrNight uses the engine's forced dark mode when WebUtils reports it
 * enabled; otherwise it injects or removes a night stylesheet through loadJs. startTinyScreen
 * moves this view out of its parent into a WebFloat overlay added to the window manager, leaving a
 * placeholder image at the same child index. stopTinyScreen reverses that swap using the saved
 * parent and index, then brings the matching activity's task to the front. mIsTinyScreen guards
 * both methods, so each one acts only in the opposite state.
 */
package browser.jiexi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import app.urls.ApiUrls;
import app.util.WebUtils;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import browser.view.MViewPage;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.WebFloat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class X5SysWebView extends WebView {
    /**
     * Parent this view left when it started floating; stopTinyScreen puts the view back here.
     */
    private ViewGroup mParent;
    /**
     * Overlay that holds this view while floating. It is created in startTinyScreen and removed
     * from the window manager in stopTinyScreen.
     */
    private WebFloat mWebFloat;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    /**
     * True while the view lives in the overlay. Both start and stop check it first, so repeated
     * calls do nothing.
     */
    private boolean mIsTinyScreen = false;




    /**
     * Index in mParent where this view sat and where the placeholder goes. It stays -1 if the
     * lookup throws, and addView with -1 appends at the end.
     */
    private int mSelectePosition=-1;
    // 小屏尺寸
    protected int[] mTinyScreenSize = {0,0};
    /**
     * Context given to the constructor, used to build the placeholder image.
     */
    Context mContext;

    /**
     * Both constructors apply the settings preset immediately, so this view is configured as soon
     * as it exists.
     */
    public X5SysWebView(Context context) {
        super(context);
        mContext = context;
        initWebViewSettings();
    }
    /**
     * Reads an app-op mode by reflection on AppOpsManager.checkOp, using the calling uid and this
     * package. Any reflection failure counts as allowed, so only an explicit non-allowed mode
     * blocks.
     */
    private boolean checkOp(Context context, int op) {
        AppOpsManager manager =  (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = AppOpsManager.class;
            Method method = clazz.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            return true;
        }
    }
    /**
     * Fallback title for getTitle. It is set only through setTitle, since this class installs no
     * chrome client to feed it.
     */
    String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(super.getTitle())) {
            return super.getTitle();
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return getUrl();
        }
    }

    /**
     * Same preset as SysNoinitWebView, except it uses the NORMAL layout algorithm instead of text
     * autosizing and installs no clients.
     */
    public void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);     //support Zoom
        webSetting.setSavePassword(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);  //根据cache-control决定是否从网络上取数据。

        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSetting.setLoadsImagesAutomatically(true);   //图片加载设置
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setNeedInitialFocus(true);

        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDefaultFontSize(16);
        webSetting.setMinimumFontSize(12);
        webSetting.setGeolocationEnabled(true);
        String dir = SettingsCache.getInstance().getCacheDirPath(this.getContext());  //设置定位的数据库路径
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationDatabasePath(dir);
        webSetting.setDatabasePath(dir);
        this.requestFocus();
        webSetting.setSupportZoom(true);  //支持缩放
        webSetting.setDisplayZoomControls(false);

    }
    public  void loadJs(String js) {
        // Calls from threads other than the main thread are silently dropped, and the script
        // result is discarded.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {//如果在主线程中调用
            evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
    }
    /**
     * With forced dark enabled, night mode lets the engine darken the page and sets a black
     * background, skipping the script. Otherwise a script adds a stylesheet link and a style
     * element with fixed ids, recolours font and P tags, and makes the body background
     * transparent. Day mode mirrors the same choice.
     */
    public void setDayOrNight(boolean isDay) {

        if (!isDay) {
            if (WebUtils.isForceDarkEnabled()) {
                getSettings().setForceDark(
                        WebSettings.FORCE_DARK_ON);
                setBackgroundColor(Color.BLACK);
                return;
            }
            // The script first removes any earlier element with each id, so applying night mode
            // again does not stack styles.
            loadJs("javascript:(function(){var fontcolor=\"728195\";var bgcolor=\"2121216b\";var inner=\"img{filter: brightness(0.7) !important} iframe{filter: invert(1) brightness(0.7) !important} html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; } img, html video {z-index: 1}html * {border-color: #555555 !important} cite,  cite * {color: #029833 !important}html :link, html :link * {color: #8db2e5 !important} input,  textarea {background-color: #333333 !important} a,p {background-color: rgba(255, 255, 255, 0.01) !important}html :visited, html :visited * {color: rgb(211, 138, 138) !important}html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}html video, code { background: transparent !important; }\";var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style\")){return}css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var e=document.getElementById(\"yjbrowser_night_mode_style2\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}css=document.createElement(\"style\"),css.id=\"yjbrowser_night_mode_style2\",css.innerHTML=inner,document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);var ps=document.getElementsByTagName(\"font\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"};ps=document.getElementsByTagName(\"P\");for(var i=0;i<ps.length;i++){ps[i].style=\"color: #\"+fontcolor+\" !important;\"}document.querySelector(\"body\").style.setProperty('background-color','transparent','important')})();");
        } else {
            if (WebUtils.isForceDarkEnabled()) {
                getSettings().setForceDark(
                        WebSettings.FORCE_DARK_OFF);
                setBackgroundColor(Color.WHITE);
                return;
            }
            // Removes only the two injected elements by id. Inline colours set on font and P tags
            // during night mode stay in place.
            loadJs("javascript:(function () {var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}})();");
        }
    }

    public void startTinyScreen() {
        if (mIsTinyScreen) {
            return;
        }


        // From API 23 the overlay permission is checked directly. If it is missing, the system
        // overlay settings screen for this package opens and the method returns, so the caller
        // must start again after the user grants it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
                return;
            }
        } else {
            // Older releases check op code 24 through checkOp and show a toast when it is refused.
            boolean hasPermission = checkOp(getContext(), 24);
            if (!hasPermission) {
                Toast.makeText(getContext(), "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowParams = new WindowManager.LayoutParams();
        // Overlay type depends on the release: TYPE_APPLICATION_OVERLAY from O, TYPE_SYSTEM_ALERT
        // before. FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
        // A zero or negative configured size falls back to screen fractions. For example, on a
        // 1080 by 2340 screen the overlay becomes 960 wide (1080*8/9) and 1170 high (2340/2).
        int width = mTinyScreenSize[0];
        int height = mTinyScreenSize[1];
        if (width <= 0) {
            width = (PlayerUtils.getScreenWidth(getContext(), false) * 8) / 9;
        }
        if (height <= 0) {
            height = PlayerUtils.getScreenHeight(getContext(), false) / 2;
        }
        mWindowParams.width = width;
        mWindowParams.height = height;
        mWebFloat = new WebFloat(getContext(), mWindowParams, mWindowManager);
        // Hiding the float ends floating mode. Dragging it stores the new position in the shared
        // params and relays out the overlay.
        mWebFloat.setCallback(new WebFloat.FloatCallback() {
            @Override
            public void onHide() {
                stopTinyScreen();
            }

            @Override
            public void onPositionChanged(int x, int y) {
                mWindowParams.x = x;
                mWindowParams.y = y;
                mWindowManager.updateViewLayout(mWebFloat, mWindowParams);
            }
        });

        // Parent and index are captured before removal, so stopTinyScreen and the failure path
        // below can restore this view to the slot the placeholder then occupies.
        mParent = ((ViewGroup) getParent());
        // 占位图，替代移入悬浮窗的WebView
        ImageView imageView = new ImageView(mContext);
        imageView.setPadding(250, 250, 250, 250);
        imageView.setImageResource(R.mipmap.icon_app);
        try {
            mSelectePosition = mParent.indexOfChild(this);
        }catch (Exception e) {

        }
        mParent.removeView(this);
        mParent.addView(imageView, mSelectePosition);

        // The flag is set before the overlay is attempted; the catch below resets it if that
        // attempt fails.
        mIsTinyScreen=true;
        ((MViewPage)mParent).getChildAt(mSelectePosition);

        // If adding this view to the float's gesture layout or adding the overlay throws, the view
        // is detached from wherever it landed. The placeholder at the saved index is then replaced
        // by this view again.
        try {
            // 送到悬浮窗
            ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).addView(this, 0);

            mWindowManager.addView(mWebFloat, mWindowParams);
        }catch (Exception e) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            mParent.removeViewAt(mSelectePosition);
            mParent.addView(this, mSelectePosition);
            mIsTinyScreen=false;
            Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank view, or one still showing the bundled home page, loads the ApiUrls page so the
        // float has content.
        if (TextUtils.isEmpty(getUrl())|| TextUtils.equals(getUrl(),"file:///android_asset/pages/homepage.html")) {
            loadUrl(ApiUrls.getSolightUrl());
        }


    }

    public boolean isFloat() {
        return mIsTinyScreen;
    }

    /**
     * Reverses startTinyScreen: it removes the overlay, takes this view out of the gesture layout
     * and swaps it back in place of the placeholder. It relies on mParent, mWebFloat and
     * mSelectePosition from the last successful start.
     */
    public void stopTinyScreen() {

        if (mIsTinyScreen == false)
            return;
        mWindowManager.removeView(mWebFloat);
        ((ViewGroup) mWebFloat.findViewById(R.id.gesture_layout)).removeView(this);
        mParent.removeViewAt(mSelectePosition);
        mParent.addView(this, mSelectePosition);
        mIsTinyScreen=false;
        Context context =getContext();
        // Each tracked activity whose class equals this view's context class gets its task moved
        // to the front once floating ends.
        List<WeakReference<Activity>> activityList=BaseApplication.getAppContext().getActivities();
        for (int i = 0; i < activityList.size(); i++) {

            final Activity activity=activityList.get(i).get();
            if (activity.getClass() == context.getClass()) {
                // The delay waits out the rest of a 5000 ms window measured from the session
                // timestamp, or 80 ms once that window has passed. For example, 1200 ms elapsed
                // gives 3800 ms, and 7000 ms elapsed gives 80 ms.
                long startHo = SettingsCache.getInstance().getSessionTimestamp();
                long currentTimeStamp=System.currentTimeMillis();
                long diff=currentTimeStamp-startHo;
                long seckill =  (5000- (diff))>0 ? (5000- (diff)):80;
                // new Handler() binds to the calling thread's looper, so stopTinyScreen must run
                // on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                            activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, seckill);
            }
        }

    }

    /**
     * Inflated views get the same preset as views built in code, because this constructor also
     * calls initWebViewSettings.
     */
    public X5SysWebView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        initWebViewSettings();
    }
}
