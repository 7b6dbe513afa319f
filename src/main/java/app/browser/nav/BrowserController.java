/*
 * Coordinates a browser's tabs and the text, links and intents that reach it, on behalf of a
 * BrowserCallback host that must also be an Activity, since it is cast to one. processUrlInput is
 * the main path: special inputs are handled on the spot and return null, other input becomes a
 * URL, a tab is made sure of, and the load is posted to the application handler, where
 * loadUrlWithRetry retries failures. handleIntent unpacks shared text, search queries and data
 * URIs, then feeds them to openLink and processUrlInput. Tabs live in a TabContainer taken from
 * the callback, and within this class currentTab is assigned only in setCurrentTab. A second path
 * toggles an always-on screen through a wake lock and a floating button.
 */
package app.browser.nav;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.example.modulewebExposed.R;
import com.example.modulewebExposed.views.MutiYjSearchView;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import custom.PrivacyBackupHelper;

import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.TabContainer;
import browser.api.WebTab;

import org.greenrobot.eventbus.EventBus;

import app.browser.AiHostActivity;
import app.core.CoreType;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import per.goweii.anylayer.floats.FloatLayer;
import per.goweii.anylayer.Layer;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.StringTools;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;
import app.search2.UrlFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Every TabContainer call that creates a tab casts browserCallback to Activity, and
 * processUrlInput casts it to Context, so one instance serves exactly one host activity.
 */
public class BrowserController {


    /**
     * Null until setCurrentTab first receives a tab, and null again after setCurrentTab(null);
     * selectTextOnTouch and the yjsearch branch of processUrlInput expect it to be set.
     */
    public WebTab currentTab;
    /**
     * Last touch position recorded by setTouchPoint; selectTextOnTouch subtracts the toolbar
     * height from y before passing it to page script.
     */
    private Point touchPoint;

    /**
     * Created only when toggleAlwaysLight turns the mode on, then released and set back to null
     * when it turns off; setWakeLockHeld does nothing while this is null.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Built once on the first enable and afterwards only shown or dismissed, so the same floating
     * button is reused.
     */
    private FloatLayer alwaysLightLayer;

    /**
     * One counter shared by every pending load: a successful load resets it to 0, and
     * processUrlInput resets it before each new chain.
     */
    private int retryCount = 0;
    /**
     * Loads dest into currentTab and clears the address bar; when anything throws, it reposts
     * itself after 600 ms. Failures in a row raise retryCount 0→1→2→3, and the fourth failure
     * finds 3 not below 3 and stops, so one request makes at most four attempts. When currentTab
     * is null nothing loads, but the bar is still cleared and the counter reset.
     */
    private void loadUrlWithRetry(
            boolean reload,
            boolean force,
            String dest) {
        try {
            if (currentTab != null) {
                boolean forceSystemCore = false;
                // Evaluated inside its own try so that any exception while reading the tab leaves
                // forceSystemCore false and the ordinary load below still runs.
                try {
                    // True only in debug mode, for a plain load (neither force nor reload), on a
                    // tab whose core tag equals SYSWEBVIEW and whose current URL ends with ".mht";
                    // loadUrl then receives true in place of reload.
                    forceSystemCore = DeviceUtils.isDebugMode() && !force&& !reload&& currentTab.getCoreTag()==CoreType.SYSWEBVIEW.getState()&&currentTab.getUrl().endsWith(".mht");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (forceSystemCore) {
                    //解决mht只能webview加载的问题
                    currentTab.loadUrl(dest, true);
                } else
                    currentTab.loadUrl(dest, reload);
            }
            // Runs even when currentTab is null, so both address-bar fields are emptied after
            // every attempt that does not throw.
            browserCallback.updateAddressBar("", "");
            // Reached only when nothing above threw, which ends any retry chain in progress.
            retryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (retryCount < 3) {
                    retryCount++;
                    // Posted on the main looper so the retry runs on the UI thread whatever thread
                    // the failure happened on.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        loadUrlWithRetry(reload, force, dest);
                    }, 600);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    }

    private final BrowserCallback browserCallback;
    /**
     * Taken from browserCallback.getWebConfig() in the constructor, so tab storage and the UI
     * notifications come from the same host object.
     */
    private final TabContainer tabManager;


    // 初始化时传入Callback
    public BrowserController(BrowserCallback browserCallback) {
        // The listener registered below forwards each count the container reports straight to
        // updateTabCount, in addition to the explicit updates made after switches and closes.
        this.tabManager = browserCallback.getWebConfig();
        this.browserCallback = browserCallback;
        this.tabManager.addTabCountListener(new TabContainer.TabCountListener() {
            @Override
            public void onTabChanged(int total) {
                BrowserController.this.browserCallback.updateTabCount(total);
            }
        });
    }


    /**
     * Same as openLinkWithCheck with check false, so a BrowserActivity context always gets resetUi
     * for non-empty text.
     */
    public static void openLink(Context context, final String dest) {
        openLinkWithCheck(context, dest, false);
    }


    /**
     * Works in two phases: an optional UI reset, then link detection on the text. With check true
     * on API 22 or later, resetUi runs only when the referrer host is neither this package nor the
     * shell; with check true below API 22 there is no reset. The second phase extracts URLs from
     * dest; when none are found, nothing more happens.
     */
    public static void openLinkWithCheck(Context context, final String dest, boolean check) {
        try {

            if (!TextUtils.isEmpty(dest)) {

                if (context instanceof BrowserActivity) {

                    if (check) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // getReferrer exists from API 22; an exception here, for example from
                            // a missing referrer, is caught by the outer catch and skips the link
                            // detection below as well.
                            String from = ((Activity) context).getReferrer().getHost();
                            if (!TextUtils.equals(from, context.getPackageName())
                                    && !TextUtils.equals("com.android.shell", from))
                                ((BrowserActivity) context).resetUi();
                        }

                    } else {
                        ((BrowserActivity) context).resetUi();
                    }
                }

            }

            if (!TextUtils.isEmpty(dest)) {
                HashSet<String> link = StringTools.extractUrls(dest);
                // The result is a HashSet, so the same link written twice counts once; two
                // different links go to the else branch, which hands the whole text to
                // openUrlFromText.
                if (link.size() > 0)       //发现链接
                {
                    // Exactly one link and MUTILINKJUSTONE on: after 500 ms a toast is shown and a
                    // TOURLDECTIP event carries that one URL; one link with the preference off
                    // also takes the else branch.
                    if (link.size() == 1
                            && BookmarkPrefs.getBoolean("MUTILINKJUSTONE", false)) {
                        // The post happens for any context, so the runnable checks the context
                        // type again before acting.
                        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (context instanceof BrowserActivity) {
                                        ToastUtils.showShortToast(context, context.getString(R.string.get_link_run));
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP
                                                , link.iterator().next()));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 500L);
                    } else {
                        BaseApplication.getAppContext().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (context instanceof BrowserActivity) {
                                        ((BrowserActivity) context).openUrlFromText(dest);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过索引选择标签页
     *
     * @param index 标签页索引
     */
    public synchronized void switchToTab(int index) {
        // 参数校验
        if (index < 0 || index >= tabManager.size()) {
            // Indexes outside 0..size-1 are ignored without feedback, which covers every index
            // while the container is empty; a valid switch passes forceShowTabs true only when
            // more than one tab exists.
            return;
        }
        // 获取目标标签页
        WebTab tab = tabManager.getTab(index);
        // 执行标签页切换
        setCurrentTab(tab, tabManager.size() > 1, false);

        // 更新标签数量显示
        browserCallback.updateTabCount(tabManager.size());

    }

    /**
     * Works only on a lock made by toggleAlwaysLight; because that lock is not reference-counted,
     * repeated acquire calls do not stack and a single release frees it.
     */
    public void setWakeLockHeld(boolean on) {
        if (wakeLock != null) {
            if (on) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        }
    }


    /**
     * Direction is chosen by the cached flag read at the start: true means turn off (release and
     * drop the lock, dismiss the button, post ALWAYLIGHT), false means turn on (new full wake lock
     * plus the floating button). Either way the flag is inverted at the end, so successive calls
     * alternate.
     */
    public void toggleAlwaysLight(Context context) {
        if (SettingsCache.getInstance().isCkhEnabled() == true) {   //关闭操作
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            if (alwaysLightLayer != null) {
                alwaysLightLayer.dismiss();
            }
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ALWAYLIGHT));
        } else { //开启操作
            //开启屏幕常亮
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen at full brightness while held; the tag string only
            // labels the lock.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
            // With reference counting off, the single release in the turn-off branch undoes any
            // number of acquire calls from setWakeLockHeld.
            wakeLock.setReferenceCounted(false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            if (alwaysLightLayer != null) {
                try {
                    // The existing layer is reused; an exception from isShown or show is only
                    // logged and does not stop the flag update below.
                    if (!alwaysLightLayer.isShown()) {
                        alwaysLightLayer.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 创建根布局（CardView）
                CardView cardView = new CardView(context);
                // 创建居中 ImageView
                ImageView imageView = new ImageView(context);

                // Converted once: an 8 dp inset around the icon inside a 40 dp square button.
                int padding = ScreenUtils.dpToPx(8);
                int size = ScreenUtils.dpToPx(40);
                //设置图片边距
                imageView.setPadding(padding, padding, padding, padding);

                // 加载资源图片
                imageView.setImageResource(R.drawable.left_alwaylight_white);
                // 设置居中缩放类型
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                imageView.setBackgroundResource(R.color.myyellow);
                // 添加单个 ImageView 到 CardView
                cardView.addView(imageView);

                // 设置背景透明
                cardView.setCardBackgroundColor(Color.TRANSPARENT);
                // 圆角半径为边长的一半
                cardView.setRadius(size / 2);
                // The card is size by size, and a radius of size / 2 (20 dp) turns it into a
                // circle.
                cardView.setLayoutParams(new ViewGroup.LayoutParams(size, size));

                // Starts on the right edge (percent X 1) at 0.2 of the height (200/1000f),
                // animates in from alpha 0 and scale 0 to 0.9 and 1, and after 1500 ms idle drops
                // to alpha 0.6 and scale 0.9, tucked in by 0.7.
                alwaysLightLayer = new FloatLayer(context)
                        .floatView(cardView)
                        .snapEdge(15)
                        .outside(true)
                        .defPercentX(1f)
                        .defPercentY(200 / 1000f)
                        .defAlpha(0)
                        .defScale(0)
                        .normalAlpha(0.9f).normalScale(1f)
                        .lowProfileDelay(1500)
                        .lowProfileAlpha(600 / 1000f)
                        .lowProfileScale(0.9f)
                        .lowProfileIndent(0.7f)
                        .paddingLeft(45)
                        .paddingTop(45)
                        .paddingRight(45)
                        .paddingBottom(45)
                        .marginTop(0)
                        .marginBottom(50)
                        .marginRight(0)
                        .marginLeft(0)
                        .onFloatClick(new Layer.OnClickListener() {

                            @Override
                            public void onClick(Layer layer, View v) {
                                // The flag is true while the button is visible, so this call takes
                                // the turn-off branch, which also dismisses this layer.
                                toggleAlwaysLight(context);
                                EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.alwaylight_shut)));
                            }
                        });

                alwaysLightLayer.show();
            }

        }

        // Done after both branches; reading the flag at the start and flipping it here keeps the
        // branch choice and the stored state in step.
        SettingsCache.getInstance().setCkhEnabled(!SettingsCache.getInstance().isCkhEnabled(), true);
    }

    public void openNewTab(String url) {
        // The third argument is null, so this path passes no tab callback to the container, unlike
        // createTab and restoreTab.
        tabManager.openTab((Activity) browserCallback, url, null);
    }

    /**
     * The first loop closes the tab at tabManager.last() until last() equals getFirstIndex(); the
     * second then calls closeTab(0) until getFirstIndex() returns 0. Each call goes through
     * closeTab, so history recording and UI callbacks happen for every tab.
     */
    public void closeAllTabs() {
        int i = 0;
        while (tabManager.last() != tabManager.getFirstIndex()) {
            i = tabManager.last();
            closeTab(i);
        }
        i = 0;
        while (tabManager.getFirstIndex() != 0) {
            closeTab(i);
        }
    }


    /**
     * First records the closing tab in the closed-tab history, then takes either the single-tab
     * path or the general path that moves the selection and informs the UI.
     */
    public void closeTab(int position) {
        WebTab webTab = tabManager.getTab(position);
        // An index with no tab is a no-op, before any history entry is written.
        if (webTab == null) {
            return;
        }
        // Read before the tab is removed, since visibility cannot be asked once it is closed.
        boolean isCurrentTab = webTab.isShown();

        // Snapshot of the container's current tab, shadowing the field; it is compared after
        // closing to learn whether the selection moved.
        WebTab currentTab = tabManager.getCurrentTab();
        try {
            WebTab closingTab = tabManager.getTab(position);
            String url = closingTab.getUrl();
            String title = closingTab.getTitle();
            Context context = closingTab.getContext();
            // Marked titles take their URL from getDalyLoad and lose the marker behind the
            // close_tag prefix: "News@yjunclose" becomes close_tag followed by "News".
            if (title.contains("@yjunclose")) {
                url = closingTab.getDalyLoad();
                title = context.getString(R.string.close_tag) + title.replace("@yjunclose", "");
            }
            // An entry is written only when both URL and title are non-empty; any failure,
            // including the cast to AiHostActivity, is logged and closing carries on.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                ((AiHostActivity) context).recordClosedTab(title, url, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Last remaining tab with a current tab: when DeviceUtils.isEnabled() it is really closed
        // and a count of 0 reported; otherwise the tab stays in the container, is destroyed and
        // the browser reset. A last tab without a current tab goes through the general path
        // instead.
        if (tabManager.size() == 1 && currentTab != null) {
            if (DeviceUtils.isEnabled()) {
                tabManager.closeTab(position);
                browserCallback.updateTabCount(0);
                browserCallback.onTabRemoved(position);
            } else {
                tabManager.getCurrentTab().destroy();
                browserCallback.resetBrowser();
            }
        } else {
            if (isCurrentTab) {
                // Hidden before removal so the UI never shows a tab that is being closed.
                browserCallback.hideTabView();
            }

            boolean needShowLast = false;
            needShowLast = tabManager.closeTab(position);
            // Neighbour to show: closing index 3 selects 2, while closing index 0 selects 0, which
            // now holds the former index 1.
            int newPosition = position > 0 ? position - 1 : position;

            if (needShowLast) {
                switchToTab(newPosition);
            }

            WebTab newCurrentTab = tabManager.getCurrentTab();

            browserCallback.onTabRemoved(position);
            if (newCurrentTab == null) {
                browserCallback.onAllTabsClosed();
            } else {
                // The selection changed without switchToTab, so the UI is pointed at the
                // container's first index.
                if (newCurrentTab != currentTab && !needShowLast) {//并没有显示最后一个页面
                    browserCallback.selectTab(tabManager.getFirstIndex());
                }
                browserCallback.updateTabCount(tabManager.size());

            }
        }
    }




    /**
     * Posts a NEWINTENT event tagged "LightApp" with the programstring extra when that extra is
     * non-empty; handleIntent calls it on every path that does not return early.
     */
    public void handleLightAppIntent(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getStringExtra("programstring"))) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", intent.getStringExtra("programstring")));
        }

    }


    /**
     * Null until setTouchPoint or selectTextOnTouch has created the point.
     */
    public Point getTouchPoint() {
        return this.touchPoint;
    }




    /**
     * Applies the same mode to each open tab; tabs created later are not touched here.
     */
    public void setIncognito(int mode) {
        Iterator iterator = this.tabManager.getTabs().iterator();
        while (iterator.hasNext()) {
            ((WebTab) iterator.next()).incognito(mode);
        }

    }

    /**
     * Calls select_text with the touch x, y minus the toolbar height, then tab height and width.
     * The script scales these to page coordinates, x * innerWidth / width; with x 540, width 1080
     * and innerWidth 360 that gives 180. It finds the element at that point, moves a nearby link's
     * href into _href so the long press does not navigate, and selects an image link's text.
     */
    public void selectTextOnTouch() {
        // Without a recorded touch, a new Point at 0,0 is used.
        if (touchPoint == null) {
            touchPoint = new Point();
        }

        // Search views get the whole script, guarded by window.injectFreeCopy so it is defined
        // once; every second it puts the hrefs back when nothing is selected and the three-second
        // window after a call has passed.
        if (currentTab.checkIsYJsearch()) {
            BrowserView view = currentTab.getCurrentChild();
            if (view instanceof MutiYjSearchView) {
                ((MutiYjSearchView) view).loadOnLongJs(
                        "javascript:if(!window.injectFreeCopy){\n" +
                                "window.injectFreeCopy = true;\n" +
                                "function cancel_select() {\n" +
                                "\t\tvar e = window.getSelection();\n" +
                                "\t\tconsole.log(\"last_touch_a_element\");\n" +
                                "\t\tconsole.log(last_touch_a_element);\n" +
                                "\t\tconsole.log(\">>>>>>> start change >>>>>>>>>>>\");\n" +
                                "\t\tvar have_herfs = document.querySelectorAll(\"[_href]\");\n" +
                                "\t\tfor (var k = 0; k < have_herfs.length; k++) {\n" +
                                "\t\t\tvar t = have_herfs[k].getAttribute(\"_href\");\n" +
                                "\t\t\thave_herfs[k].removeAttribute(\"_href\");\n" +
                                "\t\t\thave_herfs[k].setAttribute(\"href\", t)\n" +
                                "\t\t}\n" +
                                "\t}\n" +
                                "\n" +
                                "\tfunction get_a_element_by_touch(e) {\n" +
                                "\t\tif (1 == e.nodeType) {\n" +
                                "\t\t\tvar t = e.querySelector(\"a\");\n" +
                                "\t\t\tif (null != t) return t;\n" +
                                "\t\t\tvar o = e.tagName.toLowerCase();\n" +
                                "\t\t\tif (\"a\" == o) return e;\n" +
                                "\t\t\tvar n = e.parentNode;\n" +
                                "\t\t\treturn n ? get_a_element_by_touch(n) : null\n" +
                                "\t\t}\n" +
                                "\t\tvar r = e.parentNode;\n" +
                                "\t\treturn r ? get_a_element_by_touch(r) : null\n" +
                                "\t}\n" +
                                "\n" +
                                "\tfunction get_text_elemt(e) {\n" +
                                "\t\tif (3 == e.nodeType) return e.parentNode;\n" +
                                "\t\tfor (var t = e.childNodes, o = 0; o < t.length; o++) {\n" +
                                "\t\t\tvar n = t[o];\n" +
                                "\t\t\tconsole.log(\">>>>> travel child: \" + n.nodeName);\n" +
                                "\t\t\tvar r = get_text_elemt(n);\n" +
                                "\t\t\tif (null != r) return r\n" +
                                "\t\t}\n" +
                                "\t\treturn null\n" +
                                "\t}\n" +
                                "\n" +
                                "function select_text(e, t, n, o) {" +
                                "window.isFreing=true;" +
                                "setTimeout(()=>{window.isFreing=false;},3000);" +
                                "console.log('freecopy');\n" +
                                "\t\to = e * (window.innerWidth / o), n = t * (window.innerHeight / n), window.innerWidth, window.innerHeight, o = document.elementFromPoint(o, n), n = o.tagName.toLowerCase();\n" +
                                "\t\tif (console.log(\"########### try rewrite href element:#########\" + o.tagName + \" class:\" + o.className), last_touch_a_element = get_a_element_by_touch(o)) {\n" +
                                "\t\t\tvar o = last_touch_a_element.getAttribute(\"href\");\n" +
                                "\t\t\tif (o && (last_touch_a_element.removeAttribute(\"href\"), last_touch_a_element.setAttribute(\"_href\", o)), \"img\" == n) return o = get_text_elemt(last_touch_a_element), (n = window.getSelection())\n" +
                                "\t\t\t\t.removeAllRanges(), void n.selectAllChildren(o)\n" +
                                "\t\t} else console.log(\">>>>>>>>>>>>>>> not found a elements \");\n" +
                                "\t\tYjStorage.syssendLongPress(e, t)\n" +
                                "\t}\n" +
                                "\t\n" +
                                "setInterval(()=>{\n" +
                                "var e = window.getSelection().toString();\n" +
                                "\t\t\tif (window.isFreing ||( e && e.length > 0)) {\n" +
                                "\t\t\t\t\n" +
                                "\t\t\t}else{\n" +
                                "       cancel_select()\n" +
                                "            }\n" +
                                "},1000)\n" +
                                "};select_text(" + touchPoint.x + ","
                                + (touchPoint.y - browserCallback.getToolbarHeight()) + ","
                                + currentTab.getHeight() + "," + currentTab.getWidth() + ")");
                // Returns so the plain call below does not run a second time for the same touch.
                return;
            }
        }
        // Other tabs get only the call, so select_text must already be defined in the page.
        currentTab.loadJs("javascript:select_text(" + touchPoint.x + ","
                + (touchPoint.y - browserCallback.getToolbarHeight()) + ","
                + currentTab.getHeight() + "," + currentTab.getWidth() + ")");
    }

    /**
     * Same as processUrlInput with openInNewTab false, so loads go to the current tab when there
     * is one.
     */
    public String processUrl(String url, boolean reload) {
        return this.processUrlInput(url, reload, false);
    }

    /**
     * Returns null for empty input and for inputs handled on the spot (share text, the duola link,
     * yjdl links, the land-app keyword). When shouldOverrideUrl returns 0 it returns the input
     * unchanged with no tab or load; otherwise it returns the resolved URL, whose load, for the
     * ordinary path, is posted rather than run now.
     */
    public String processUrlInput(String input, final boolean reload, final boolean openInNewTab) {
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            // Trimmed first so leading or trailing spaces cannot defeat the prefix and equality
            // checks below.
            input = input.trim();
            if (input.contains("yjshare:")) {
                this.browserCallback.handleShareText(input);
                return null;
            }

            if (input.startsWith("yjbrowser://search?q=")) {
                input = input.replace("yjbrowser://search?q=", "");
            }

            // Shows a dialog only; with no return here, the same input still goes on through the
            // URL handling below. The click strips "plug:", "#" and the copy_plug_id text before
            // starting the activity.
            if (input.startsWith("plug:") && DeviceUtils.isDebugMode()) {
                Context ctx = (Context) this.browserCallback;
                String plugText = input;
                AppUtils.showMessage(ctx, -1, R.string.tip, R.string.detect_plug, new OnDialogButtonClickListener() {
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        ActivityLauncher.startPlugActivityWithId(ctx, plugText.replace("plug:", "").replace("#", "").replace(ctx.getString(R.string.copy_plug_id), "").trim());
                        return false;
                    }
                });
            }

            if (TextUtils.equals(input, "yujianopen://duolaxiaoquan")) {
                ActivityLauncher.startDuoLaActivity((Context) this.browserCallback);
                return null;
            }

            if (input.contains("yjdl://")) {
                BookmarkPrefs.setString("duolaInfo", input);
                ActivityLauncher.startDuoLaActivity((Context) this.browserCallback);
                return null;
            }

            try {
                // An exact match only, and only when DeviceUtils.isEnabled(); failures are logged
                // and the input then falls through to normal handling.
                if (DeviceUtils.isEnabled() & TextUtils.equals(input, "#wangerhuoda")) {
                    ActivityLauncher.startLandAppActivity((Context) this.browserCallback, "https://index.ra2web.cn/");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url;
            // In debug mode, a file URL ending in "mht" gets a new tab with the SYSWEBVIEW core
            // and is returned; this branch posts no load of its own.
            if (DeviceUtils.isDebugMode() && input.startsWith("file://") && input.endsWith("mht")) {
                this.createTab(input, true, CoreType.SYSWEBVIEW.getState());
                url = input;
            } else if (input.equals("file:///android_asset/pages/homepage.html")) {
                // The home page needs a tab to host the home view; if currentTab is still null
                // after createTab, the constant is returned without adding it.
                url = input;
                if (this.currentTab == null) {
                    this.createTab("", true, -1);
                }

                if (this.currentTab == null) {
                    return "file:///android_asset/pages/homepage.html";
                }

                this.currentTab.addHomeView();
                this.browserCallback.showHomeView();
                // The address bar is set 500 ms later and only if a tab exists by then.
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (BrowserController.this.currentTab != null) {
                            BrowserController.this.browserCallback.updateAddressBar(BrowserController.this.currentTab.getContext().getResources().getString(R.string.homepage), "file:///android_asset/pages/homepage.html");
                        }

                    }
                }, 500L);
            } else {
                // Resolution order: a supported URL is kept, three internal schemes are kept when
                // DeviceUtils.isEnabled(), another scheme goes to shouldOverrideUrl first, and
                // anything else goes through UrlFormatter.fixUrl.
                if (UrlUtils.isSupportedUrl(input)) {
                    url = input.trim();
                } else {
                    if (input.contains("://")) {
                        if ((input.startsWith("chrome://") || input.startsWith("chrome-native://") || input.startsWith("chrome-extension://"))
                                && DeviceUtils.isEnabled()) {
                            url = input;
                        } else {
                            // A 0 result ends processing here and returns the raw input, with no
                            // tab created and no load posted.
                            if (this.browserCallback.shouldOverrideUrl(input, null) == 0) {
                                return input;
                            }

                            url = UrlFormatter.fixUrl(input);
                        }
                    } else {
                        url = UrlFormatter.fixUrl(input);
                    }
                }

                // No tab yet gives a new empty tab; openInNewTab gives a new tab, empty for
                // yjsearch links and with the input otherwise; loading in place clears the current
                // tab's delayed load first.
                if (this.currentTab == null) {
                    this.createTab("", true, -1);
                } else if (openInNewTab) {
                    if (url.startsWith("yjsearch://go?q=")) {
                        this.createTab("", true, -1);
                    } else {
                        this.createTab(input, true, -1);
                    }
                } else {
                    this.currentTab.setDalyLoad("", "", -1L, null);
                }

                // The host can ask for a longer pause, 180 ms instead of 10, before the load runs.
                boolean delayLong = this.browserCallback.shouldDelayLoad();
                Handler handler = BaseApplication.getAppContext().getHandler();
                final String finalVar = url;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (finalVar.startsWith("yjsearch://go?q=")) {
                            if (!DeviceUtils.isEnabled()) {
                                BrowserController.this.browserCallback.openUrl("https://gw.search.example/search");
                            }

                            String keyword;
                            try {
                                keyword = URLDecoder.decode(finalVar.replace("yjsearch://go?q=", ""), "utf-8");
                            } catch (Exception e) {
                                keyword = finalVar.replace("yjsearch://go?q=", "");
                                e.printStackTrace();
                            }

                            BrowserController.this.currentTab.addYjSearchView(keyword);
                            if (!DeviceUtils.isEnabled()) {
                                BrowserController.this.browserCallback.updateAddressBar(keyword, "https://gw.search.example/search");
                            }

                        } else {
                            // Reset before starting so retries left over from an earlier load do
                            // not shorten this chain.
                            BrowserController.this.retryCount = 0;
                            // openInNewTab is passed as force, so loads that open a new tab never
                            // take the debug .mht branch of loadUrlWithRetry.
                            BrowserController.this.loadUrlWithRetry(reload, openInNewTab, finalVar);
                        }
                    }
                }, (long) (delayLong ? 180 : 10));
            }

            return url;
        }
    }

    public synchronized boolean createTab(final String url,
                                          final boolean select, final int flag) {
        // Always returns true; the index, selection and count updates happen later in onTabReady,
        // once the container reports the tab.
        tabManager.createTab((Activity) browserCallback, url, flag, new WebTab.TabCallback() {
            @Override
            public void onTabReady(WebTab tab) {
                int index = tabManager.indexOf(tab);
                browserCallback.onTabAdded(index);

                if (select) {
                    WebTab newTab = tabManager.getTab(index);
                    // For "createnewurl", setCurrentTab gets saveNow true, so the previously
                    // current tab is not paused.
                    boolean skipPause = TextUtils.equals(url, "createnewurl");
                    setCurrentTab(newTab, false, skipPause);
                }

                browserCallback.updateTabCount(tabManager.size());
            }

        }, false);
        return true;
    }

    /**
     * Sets automatic image loading on each open tab to the opposite of the cached paused flag; a
     * null or empty list does nothing.
     */
    public void updateImageLoading() {
        List<WebTab> tabList = this.tabManager.getTabs();
        if (tabList != null && tabList.size() > 0) {
            Iterator iterator;
            if (SettingsCache.getInstance().isPaused()) {
                iterator = tabList.iterator();

                while (iterator.hasNext()) {
                    ((WebTab) iterator.next()).setLoadsImagesAutomatically(false);
                }

            } else {
                iterator = tabList.iterator();

                while (iterator.hasNext()) {
                    ((WebTab) iterator.next()).setLoadsImagesAutomatically(true);
                }

            }
        }
    }

    /**
     * Actions starting with "screen_" go to the activity; ACTION_SEND, the home page data string
     * and all other intents take their own branches. The context must be a BrowserActivity, since
     * it is cast before anything else.
     */
    public void handleIntent(Intent intent, Context context) {
        BrowserActivity baseBrowserActivity = (BrowserActivity) context;
        String inboundAction;
        if (intent.getAction() != null
                && !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().startsWith("screen_")) {
            //快捷动作
            inboundAction = intent.getAction();
            baseBrowserActivity.handleScreenAction(inboundAction);
        } else {
            final String text;
            if (TextUtils.equals(intent.getAction(), android.content.Intent.ACTION_SEND)) {
                try {
                    // Only the first ClipData item is read; text is preferred, and without text
                    // its URI is used.
                    if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                        Uri uri = intent.getClipData().getItemAt(0).getUri();
                        text = intent.getClipData().getItemAt(0).getText() != null ? intent.getClipData().getItemAt(0).getText().toString() :

                         "";
                        if (!TextUtils.isEmpty(text)) {
                            //这个是文本
                            openLink(context, text);
                            // The shared text goes first through openLink for link detection and
                            // then, in its fixed-up form, into a new tab.
                            processUrlInput(UrlFormatter.fixUrl(text), false, true);
                        } else {
                            try {
                                // The File is built from the URI string only to read its name
                                // suffix.
                                File file = new File(uri.toString());
                                // A shared ".back" file opens the backup activity and returns,
                                // which skips handleLightAppIntent.
                                if (file.getName().endsWith(".back")) {
                                    String path = FileUtils.getFilePathFromUri(context, uri);

                                    ActivityLauncher.startBackupSettleActivity((Activity) context, path);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            processUrlInput(uri.toString(), false, true);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().equals("file:///android_asset/pages/homepage.html")) {
                this.browserCallback.showHomeView();
            } else {
                try {
                    // Text from EXTRA_PROCESS_TEXT wins over the SearchManager.QUERY extra.
                    text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT) != null ? intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString() : intent.getStringExtra(SearchManager.QUERY);
                    if (!TextUtils.isEmpty(text)) {
                        // When SELFTAG is "true", openLink is skipped, so there is no UI reset or
                        // link detection, but the text still opens in a new tab.
                        boolean selfAi = TextUtils.equals("true", intent.getStringExtra("SELFTAG"));
                        if (!selfAi) {
                            openLink(context, text);
                        }

                        processUrlInput(text, false, true);
                    } else {
                        Uri intentaData = intent.getData();
                        if (intentaData != null) {
                            // An extra_text query parameter is decoded and used in place of the
                            // URI, then the method returns, skipping handleLightAppIntent.
                            String extra = intentaData.getQueryParameter("extra_text");
                            if (!TextUtils.isEmpty(extra)) {
                                try {
                                    String baseExtra = URLDecoder.decode(extra, "utf-8");
                                    openLink(context, baseExtra);
                                    processUrlInput(baseExtra, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else {
                                try {
                                    String dataUrl = intentaData.toString();
                                    // Three WebUtils handlers are tried in order and the first
                                    // that returns true ends processing; only when all three
                                    // return false is the URI opened here.
                                    if (!WebUtils.installApkFromUri(dataUrl, context, intentaData)
                                            && !WebUtils.handleVideoUri(dataUrl, context, intentaData)
                                            && !WebUtils.handleOpenScribeUrl(dataUrl, context, intentaData)) {
                                        if (dataUrl.startsWith("content://")) {
                                            try {
                                                InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(dataUrl));
                                                String filenameTemp = URLUtil.guessFileName(dataUrl, null, null);

                                                try {
                                                    // A guessed name ending in ".bin" is guessed again
                                                    // from the real path when one can be found.
                                                    if (filenameTemp.endsWith(".bin")) {
                                                        String realPath = FileUtils.getFilePathFromUri(context, intentaData);
                                                        if (!TextUtils.isEmpty(realPath)) {
                                                            filenameTemp = URLUtil.guessFileName(realPath, null, null);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                boolean isTextFile = false;
                                                try {
                                                    // A plain suffix test, so "page.shtml" and
                                                    // "notes.txt" both count as text files.
                                                    isTextFile = filenameTemp.endsWith("html") || filenameTemp.endsWith("txt");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                File file;
                                                if (isTextFile) {
                                                    // resolveChildFile throws for names that would leave
                                                    // the target folder, and the catch below then keeps
                                                    // the content URI.
                                                    file = resolveChildFile(String.valueOf(FileUtils.getCacheDir()), filenameTemp);
                                                    FileUtils.copyStream(inputStream, new FileOutputStream(file));
                                                    dataUrl = "file://" + file.getAbsolutePath();
                                                } else if (PrivacyBackupHelper.disableTracking()) {
                                                    file = resolveChildFile(String.valueOf(FileUtils.getDownloadDir()), filenameTemp);
                                                    FileUtils.copyStream(inputStream, new FileOutputStream(file));
                                                    dataUrl = "file://" + file.getAbsolutePath();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Runs whatever the copy outcome: a toast on the UI
                                            // thread when storage permission is missing.
                                            try {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            if (!FileUtils.hasStoragePermission(context, -1)) {
                                                                ToastUtils.showGlobalToast(context.getResources().getString(R.string.fun_need_permission));
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                });
                                            } catch (Exception e) {
                                            }

                                        }

                                        try {
                                            // A local ".back" file starts the backup activity on
                                            // the UI thread and returns instead of opening as a
                                            // page.
                                            if (dataUrl.startsWith("file:///")
                                                    && dataUrl.endsWith(".back")) {
                                                String backupPath = dataUrl;
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ActivityLauncher.startBackupSettleActivity((Activity) context, backupPath);

                                                    }
                                                });
                                                return;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Anything else is handed to link detection and then
                                        // opened in a new tab.
                                        openLink(context, dataUrl);
                                        processUrlInput(dataUrl, false, true);
                                    } else {
                                        try {
                                            // Reached when a WebUtils handler took the URI;
                                            // returning here skips handleLightAppIntent.
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Reached by screen actions, the home page, and every branch above that does not return
        // early.
        handleLightAppIntent(context, intent);
    }


    /**
     * Joins baseDir and name, then requires the canonical parent of the result to equal the
     * canonical base, so only a direct child passes. "a.txt" is accepted; "../a.txt" and
     * "sub/a.txt" resolve to other parents and throw IOException. The returned File is the joined
     * path, not the canonical one.
     */
    private static File resolveChildFile(String baseDir, String name) throws IOException {
        File file = new File(baseDir + "/" + name);
        File base = new File(baseDir + "/").getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * A null tab hides the tab view and pauses and destroys the old tab. Otherwise the old tab
     * loses foreground status and is paused unless saveNow is set or it is in tiny-screen mode,
     * then the new tab is shown and its URL put in the bar. The field changes last so the code
     * above still reaches the old tab.
     */
    public void setCurrentTab(WebTab tab, boolean forceShowTabs, boolean saveNow) {
        if (tab == null) {
            // 隐藏标签页视图
            browserCallback.hideTabView();

            if (currentTab != null) {
                // 暂停当前标签页计时器并销毁资源
                currentTab.pauseTimers();
                currentTab.destroy();
            }
        } else {
            if (currentTab != null) {
                // 禁用之前标签页的前台状态
                currentTab.setForegroundTab(false);
                if (!saveNow && !currentTab.isTinyScreen()) {
                    currentTab.onPause();
                }
            }
            // 更新浏览器UI显示
            browserCallback.setActiveTab(tab);
            // 启用当前标签页的前台状态
            tab.setForegroundTab(true);
            // 更新地址栏
            browserCallback.updateUrlBar(tab.getUrl(), true);
        }
        // 最后更新当前标签引用
        currentTab = tab;
    }

    /**
     * The same Point object is reused, so a reference from getTouchPoint sees later updates.
     */
    public void setTouchPoint(int x, int y) {
        if (this.touchPoint == null) {
            this.touchPoint = new Point();
        }

        this.touchPoint.x = x;
        this.touchPoint.y = y;
    }

    /**
     * When DeviceUtils.isEnabled(), the restore may be skipped: after a reload flagged by the
     * application context, auto-store modes 1 and 2 skip it; otherwise launch mode 1 skips it. The
     * restored tab is created with activeUrl and, once ready, the tab view is refreshed, the count
     * updated and the last index selected.
     */
    public void restoreTab(String activeUrl) {
        if (DeviceUtils.isEnabled()) {
            int launchMode = BrowserSettings.getLaunchMode();
            if (BaseApplication.getAppContext().isReloadByChrome()) {
                launchMode = BrowserSettings.getAutoStoreMode();
                if (launchMode == 1 || launchMode == 2) {
                    return;
                }
            } else if (launchMode == 1) {
                return;
            }
        }

        tabManager.createTab((Activity) browserCallback, activeUrl, -1, new WebTab.TabCallback() {
            @Override
            public void onTabReady(WebTab tab) {
                browserCallback.refreshTabView();
                browserCallback.updateTabCount(tabManager.size());
                switchToTab(tabManager.last());
            }
        }, true);
    }

    /**
     * Passes whatever indexOf returns for the tab straight to selectTab.
     */
    public void notifyTabIndex(WebTab tab) {
        this.browserCallback.selectTab(this.tabManager.indexOf(tab));
    }
}
