/*
 * Holds app-wide browser settings and runtime state in one shared instance, reached through
 * getInstance; the constructor also replaces that instance, so the newest object is the shared
 * one. Most settings follow one pattern: a field holds a marker value (-1, -2, 0 or null) until
 * its first read loads it from UserPreference or BaseMmkv, and setters update the field and
 * sometimes persist it. addJScodeList stores user scripts and, on a pool thread, wraps those that
 * use GM in a template filled from their header metadata and @require libraries. onOverScroll
 * tracks whether the page reached a horizontal edge and clears that flag 500 ms later. destory
 * drops the shared instance and clears handler callbacks.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPrefConstant;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.FoxPlugBean;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class AppAllUseUtil extends com.norvanex.modulebase.utils.AppAllUseUtil {
    /**
     * Shared instance; set by getInstance on first use and by every constructor call, and cleared
     * by destory.
     */
    protected static AppAllUseUtil mInstance = null;
    boolean plugClicked = true;
    private boolean backnofresh = false;
    public ArrayList<String> jiexi = new ArrayList<>();
    private boolean ingoback;
    private ArrayList<JSFromNetBean> mJScode_list;
    private ArrayList<WhiteXiuTanBean> mWhiteXiuTanBean_list = new ArrayList<>();
    private ArrayList<String> mWhiteXiuTanTitle_list;
    private List<FoxPlugBean.ListsBean> mFoxPlug_list;
    private ArrayList<String> mNoFreshList;
    private boolean goback = false;
    private boolean openvideoSniffer;//true视频探测

    private boolean autoCopy = false;
    private boolean noimg = false;
    private boolean webfull = false;//强制全屏
    private boolean alwayLight = false;
    private boolean isKeyBord = false;

    public boolean isBacknofresh() {
        return backnofresh;
    }

    /**
     * Always updates the in-memory flag, but writes the BACKNOFRESH key only when savesql is true,
     * so callers applying an already stored value can skip the write.
     */
    public void setBacknofresh(boolean backnofresh, boolean savesql) {
        this.backnofresh = backnofresh;
        if (savesql) BaseMmkv.save("BACKNOFRESH", backnofresh);
    }

    private int homeInam = -1;

    public boolean openrestore = true;


    /**
     * Loads the stored HOMEAINM value on the first call, with 1 as the default when nothing is
     * stored; -1 in the field means not loaded yet.
     */
    public int isHomeInam() {
        if (homeInam == -1) {
            homeInam = UserPreference.read(UserPrefConstant.HOMEAINM, true ? 1 : 0);
        }
        return homeInam;
    }

    public void setHomeInam(int homeInam) {
        this.homeInam = homeInam;
        UserPreference.save(UserPrefConstant.HOMEAINM, homeInam);
    }

    private boolean canGesture = true;
    private long canGesture_time = -1;


    public boolean isCanGesture() {
        return canGesture;
    }

    /**
     * Ignores updates stamped older than the last accepted one, so a late event cannot undo a
     * newer one: after (false, 100), a call (true, 90) is dropped, while (true, 100) or later is
     * applied. The starting stamp of -1 lets any first non-negative time through.
     */
    public void setCanGesture(boolean canGesture, long time) {
        if (time < canGesture_time) return;
        this.canGesture = canGesture;
        this.canGesture_time = time;
    }

    private int nightColor = 0, whiteColor = 0;

    /**
     * Returns the gray for the current day or night mode, resolving each color resource once and
     * caching it; 0 in a cache field means not resolved yet.
     */
    public int colorWithStatus() {
        if (BaseApplication.getAppContext().isNightMode()) {
            if (nightColor == 0)
                nightColor = BaseApplication.getAppContext().getResources().getColor(R.color.nightgray);
            return nightColor;
        }
        if (whiteColor == 0)
            whiteColor = BaseApplication.getAppContext().getResources().getColor(R.color.daygray);
        return whiteColor;
    }

    private boolean usenocache = false;


    /**
     * Makes sure the cache folder exists under the application's cache dir, then returns the same
     * suffix under the passed context's cache dir as a path string.
     */
    public String getCachePath(Context context) {
        String exportCacheFile = BaseApplication.getAppContext().getCacheDir().getAbsolutePath() + yjbrowser_CACHE_PATCH;
        File file = new File(exportCacheFile);
        if (!file.exists()) file.mkdirs();

        String cacheFolderPath = context.getCacheDir().getAbsolutePath() + yjbrowser_CACHE_PATCH;
        return cacheFolderPath;
    }

    long currentTimeMillis;

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setLastResume(long c) {
        currentTimeMillis = c;
    }

    public boolean leftnochange = false;

    public boolean isLeftnochange() {
        return leftnochange;
    }

    public void setLeftnochange(boolean leftnochange) {
    }

    public int overdue = -1;

    /**
     * Default tag until setSearchEnginesTag replaces it.
     */
    private String searchEnginesTag = "yjsearch://go?q=";
    String daohangHost;  //主页域名

    public String getSearchEnginesTag() {
        return searchEnginesTag;
    }

    public void setSearchEnginesTag(String searchEnginesTag, boolean savesql) {
        this.searchEnginesTag = searchEnginesTag;
        if (savesql) UserPreferenceDefault.setEngine(searchEnginesTag);
    }


    private int state = 0;

    private int start = 0;

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    private boolean insteadwebplayer = true;

    public boolean isInsteadwebplayer() {
        return insteadwebplayer;
    }

    public void setInsteadwebplayer(boolean insteadwebplayer) {
        BaseMmkv.save("UserPreference_instead", insteadwebplayer);
        this.insteadwebplayer = insteadwebplayer;
    }

    private int webvideoAutoSmll = -1;

    /**
     * Loads the stored value on the first call; -1 marks it as not loaded, and the stored default
     * is 0.
     */
    public int isWebvideoAutoSmll() {
        if (webvideoAutoSmll == -1)
            webvideoAutoSmll = UserPreference.read("UserPreference_autosmallv2", 0);
        return webvideoAutoSmll;
    }


    private boolean xiutanvideo = true;

    public void setWebvideoAutoSmll(int webvideoAutoSmll) {
        UserPreference.save("UserPreference_autosmallv2", webvideoAutoSmll);
        this.webvideoAutoSmll = webvideoAutoSmll;
    }

    /**
     * Suffix that getCachePath appends to cache directory paths.
     */
    private String yjbrowser_CACHE_PATCH = "/yjbrowser-cache";

    /**
     * Uses -2 as the not-loaded marker because -1 is the stored default meaning never set.
     */
    int youhuiProbe = -2;

    /**
     * Returns -1 when never set, 0 after setYouHuiProbeMode(true) and 1 after
     * setYouHuiProbeMode(false).
     */
    public int isYouHuiProbeMode() {
        if (youhuiProbe == -2) {
            youhuiProbe = BaseMmkv.read("youhuiv7", -1);
        }
        return youhuiProbe;
    }

    /**
     * Encodes true as 0 and false as 1 and persists that int under youhuiv7, matching what
     * isYouHuiProbeMode reads back.
     */
    public void setYouHuiProbeMode(boolean youhuiProbe) {
        this.youhuiProbe = youhuiProbe ? 0 : 1;
        BaseMmkv.save("youhuiv7", this.youhuiProbe);
    }

    /**
     * -1 means not loaded; otherwise 0 stands for true and 1 for false.
     */
    int isNewPageCan = -1;

    public boolean isAlwayLight() {
        return alwayLight;
    }

    public void setAlwayLight(boolean alwayLight, boolean savesql) {
        this.alwayLight = alwayLight;
        if (savesql)
            BaseMmkv.save("CKH", alwayLight);
    }

    /**
     * Caches the stored boolean as 0 for true and 1 for false; a missing key reads as false, so
     * the result stays false until setIsNewPageCan(true) is called.
     */
    public boolean getIsNewPageCan() {
        if (isNewPageCan == -1)
            isNewPageCan = BaseMmkv.read("newpage", false) ? 0 : 1;
        return isNewPageCan == 0 ? true : false;
    }

    public void setIsNewPageCan(boolean isNewPageCan) {
        BaseMmkv.save("newpage", isNewPageCan);
        this.isNewPageCan = isNewPageCan ? 0 : 1;
    }


    public boolean isWebfull() {
        return webfull;
    }


    /**
     * goBackMode is set through setGeckoGoBack, and this returns true for any non-zero mode.
     */
    public boolean isCanGoBack() {
        return goBackMode != 0;
    }


    private int listheight = 900;

    int touchHideBottom = -1;

    public ArrayList<PowerBean> powerSettle;

    /**
     * Loads the power settings from PowerProviderWrapper on the first call and then returns the
     * cached list; updatePowerSettle reloads it after the stored data changes.
     */
    public ArrayList<PowerBean> getPowerSettle() {
        if (powerSettle == null) {
            powerSettle = PowerProviderWrapper.get();
        }
        return powerSettle;
    }

    public void updatePowerSettle() {
        powerSettle = PowerProviderWrapper.get();
    }


    /**
     * Creates the shared instance on the first call, and again after destory has cleared it.
     */
    public static AppAllUseUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AppAllUseUtil();
        }
        return mInstance;
    }

    /**
     * Registers itself as the shared instance, so constructing another object replaces the one
     * getInstance returns.
     */
    public AppAllUseUtil() {
        mInstance = this;
    }


    /**
     * Same pattern as the other savesql setters: memory is always updated, and the
     * USERPREFER_FRESH key only when savesql is true.
     */
    public void setCanFresh(boolean canFresh, boolean savesql) {
        if (savesql)
            BaseMmkv.save(UserPreferenceDefault.USERPREFER_FRESH, canFresh);
        this.canFresh = canFresh;
    }

    private String mUserAgentString;

    /**
     * Reads the ua key again whenever the cached string is null or empty, so an empty stored value
     * is looked up on every call.
     */
    public String getUserAgentString() {
        if (TextUtils.isEmpty(mUserAgentString))
            mUserAgentString = BaseMmkv.read("ua", "");
        return mUserAgentString;
    }

    public boolean isUseQuick() {
        return UserPreference.read("UserPreference_usefast", true);
    }

    public void setUseQuick(boolean usequick) {
        UserPreference.save("UserPreference_usefast", usequick);
    }

    public void setJiexi(ArrayList<String> jiexi) {
        this.jiexi = jiexi;
    }

    public ArrayList<String> getJiexi() {
        return jiexi;
    }

    private String daohangUrl;

    public String getDaohangHost() {
        return daohangHost;
    }


    public String getDaohangUrl() {
        if (daohangUrl == null) {
            daohangUrl = UserPreferenceDefault.getDaohang();
            try {
                if (daohangUrl.startsWith("http")) {
                    daohangHost = UrlUtils.getHost(daohangUrl);
                }
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(daohangUrl)) {
            daohangUrl = "file:///android_asset/pages/homepage.html";
        }
        return daohangUrl;
    }


    /**
     * Updates the URL and, for http(s) values, the host; a null value throws inside the try and is
     * swallowed, leaving the host as before. Persisting does not depend on that and happens
     * whenever savesql is true.
     */
    public void setDaohangUrl(String daohang, boolean savesql) {
        this.daohangUrl = daohang;
        try {
            if (daohangUrl.startsWith("http")) {
                daohangHost = UrlUtils.getHost(daohang);
            }

        } catch (Exception e) {
        }
        if (savesql)
            UserPreferenceDefault.setDaohang(daohang);
    }

    public boolean isAutoCopy() {
        return autoCopy;
    }

    public void setAutoCopy(boolean autoCopy) {
        this.autoCopy = autoCopy;
    }


    public boolean isGoback() {
        return goback;
    }

    public void setGoback(boolean goback) {
        this.goback = goback;
    }


    public int getListheight() {
        return listheight;
    }

    public void setListheight(int listheight) {
        this.listheight = listheight;
    }


    public boolean isIngoback() {
        return ingoback;
    }

    public void setIngoback(boolean ingoback) {
        this.ingoback = ingoback;
    }


    public boolean isNoimg() {
        return noimg;
    }

    public void setNoimg(boolean noimg) {
        this.noimg = noimg;
    }

    public boolean isOpenvideoSniffer() {
        return openvideoSniffer;
    }

    public void setOpenvideoSniffer(boolean openvideoSniffer) {
        this.openvideoSniffer = openvideoSniffer;
    }

    /**
     * Replaces the value cached for getUserAgentString and persists it under the ua key.
     */
    public void setDefaultUa(String defaultua) {
        mUserAgentString = defaultua;
        UserPreferenceDefault.save("ua", defaultua);
    }

    public boolean isKeyBord() {
        return isKeyBord;
    }

    public void KeyBord(boolean isKeyBord) {
        this.isKeyBord = isKeyBord;
    }


    /**
     * Always true below Android 6.0 (API 23); from there on it follows the stored full-screen
     * preference.
     */
    public boolean isFullScreenMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                UserPreferenceDefault.getIsFull();
    }


    /**
     * Only persists the choice, because isFullScreenMode reads the preference each time; with
     * savesql false nothing changes.
     */
    public void setFullScreenMode(boolean fullScreen, boolean savesql) {
        if (savesql)
            UserPreferenceDefault.setFull(fullScreen);
    }


    /**
     * -1 means not loaded; the stored default is 1, so this returns false until
     * setTouchHideBottom(true) saves 0.
     */
    public boolean isTouchHideBottom() {
        if (touchHideBottom == -1) {
            touchHideBottom = UserPreference.read("touchHideBottom", 1);
        }
        return touchHideBottom == 0 ? true : false;
    }

    public void setTouchHideBottom(boolean hide) {
        int touchHideBottom = hide ? 0 : 1;
        UserPreference.save("touchHideBottom", touchHideBottom);
        this.touchHideBottom = touchHideBottom;
    }

    /**
     * Clears the shared instance so the next getInstance builds a fresh one. Then removes the
     * pending callbacks and messages of each registered handler and empties the set through the
     * iterator, which avoids a concurrent modification error.
     */
    public void destory() {
        mInstance = null;
        if (mHandlerHashSet != null) {
            Iterator<Handler> iterator = mHandlerHashSet.iterator();
            while (iterator.hasNext()) {
                Handler next = iterator.next();
                next.removeCallbacksAndMessages(null);
                iterator.remove();
            }
        }
    }

    String homeJs;
    private HashSet<Handler> mHandlerHashSet;

    /**
     * Linear search by md5; TextUtils.equals treats two nulls as equal, so a null md5 matches an
     * entry whose md5 is null. Returns null when the list was never created or nothing matches.
     */
    public JSFromNetBean getJScode_list(String md5) {
        if (mJScode_list == null) return null;

        for (JSFromNetBean i : mJScode_list) {
            if (TextUtils.equals(i.getMd5(), md5)) {
                return i;
            }
        }
        return null;
    }

    public boolean isUseYuLan() {
        return UserPreference.read("isUseYuLan", true);
    }

    public boolean isUseHistory() {
        return UserPreference.read("isUselishi", true);
    }

    public boolean isUseCollect() {
        return UserPreference.read("USECOLLECT", true);
    }

    public boolean isOpenLianXiang() {
        return UserPreference.read("openLx", true);
    }

    public static void setLiShi(boolean uselishi) {
        UserPreference.save("isUselishi", uselishi);
    }

    public static void setUserYuLan(boolean useYuLan) {
        UserPreference.save("isUseYuLan", useYuLan);
    }

    public void usenocache(boolean usenocache) {
        this.usenocache = usenocache;
    }

    /**
     * Creates the list on demand, so callers get a non-null list that they can modify directly.
     */
    public ArrayList<JSFromNetBean> getJScode_list() {
        if (mJScode_list == null) mJScode_list = new ArrayList<>();
        return mJScode_list;
    }

    /**
     * Adds the script at once, then builds the wrapped version on a pool thread, so the dealed
     * content is set some time after this method returns, not before.
     */
    public void addJScodeList(JSFromNetBean i) {
        if (mJScode_list == null) {
            mJScode_list = new ArrayList<>();
        }
        mJScode_list.add(i);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Scripts without content are left unwrapped.
                if (i.getJsconttent() == null) return;
                //处理yujian
                if (i.getJsconttent().contains("GM")) {
                    // Only scripts whose text contains GM get wrapped. Placeholders in the
                    // template from getVellaNexYouHouJs are filled from the bean, with name and
                    // source passed through escapeJava so quotes and line breaks are escaped
                    // before insertion.
                    String saycollectionJs = BaseApplication.getAppContext().getVellaNexYouHouJs();
                    saycollectionJs = saycollectionJs.replace("#name#", StringEscapeUtils.escapeJava(i.getJsname()));
                    saycollectionJs = saycollectionJs.replace("#yujiankey#", i.getJskey());
                    saycollectionJs = saycollectionJs.replace("#uuid#", i.getJskey());
                    saycollectionJs = saycollectionJs.replace("#scriptSource#", StringEscapeUtils.escapeJava(i.getJsconttent()));

                    // Scans every line of the script: lines starting with // are collected as
                    // metadata, and each line fills at most one placeholder because the checks
                    // form an else-if chain, e.g. a line with both @version and @author fills only
                    // #version#.
                    String[] split = i.getJsconttent().split("\n");

                    String script = "(( ) => {";
                    String scriptMetaStr = "";
                    for (String s : split) {
                        try {
                            if (s.trim().startsWith("//")) {
                                scriptMetaStr += "/n" + s;
                            }
                            if (s.contains("@namespace")) {
                                saycollectionJs = saycollectionJs.replace("#namespace#", s.replace("@namespace", "").replace("//", "").trim());
                            } else if (s.contains("@version")) {
                                saycollectionJs = saycollectionJs.replace("#version#", s.replace("@version", "").replace("//", "").trim());
                            } else if (s.contains("@description")) {
                                saycollectionJs = saycollectionJs.replace("#description#", s.replace("@description", "").replace("//", "").trim());
                            } else if (s.contains("@excludes")) {
                                saycollectionJs = saycollectionJs.replace("#excludes#", s.replace("@excludes", "").replace("//", "").trim());
                            } else if (s.contains("@includes")) {
                                saycollectionJs = saycollectionJs.replace("#includes#", s.replace("@includes", "").replace("//", "").trim());
                            } else if (s.contains("@matches")) {
                                saycollectionJs = saycollectionJs.replace("#matches#", s.replace("@matches", "").replace("//", "").trim());
                            } else if (s.contains("@author")) {
                                saycollectionJs = saycollectionJs.replace("#author#", s.replace("@author", "").replace("//", "").trim());
                            } else if (s.contains("@scriptMetaStr")) {
                                saycollectionJs = saycollectionJs.replace("#matches#", s.replace("@matches", "").replace("//", "").trim());
                            } else if (s.contains("@require")) {
                                // Takes the text after @require as a URL, loads it through the
                                // WebView cache interceptor and appends it to the wrapper head, so
                                // required libraries come before the template and the script. An
                                // exception on one line is caught below, and the scan continues
                                // with the next line.
                                String url = s.split("@require")[1].trim();
                                InputStream data = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(url).getData();
                                String vellanexCoreJs = FileUtil.readString(data);
                                script = script + "\n" + vellanexCoreJs;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Final layout, joined by newlines: the opening arrow function with any
                    // required libraries, then the filled template, then the original script, then
                    // the closing call.
                    saycollectionJs = saycollectionJs.replace("#scriptMetaStr#", StringEscapeUtils.escapeJava(scriptMetaStr));
                    saycollectionJs = script + "\n" + saycollectionJs;
                    saycollectionJs = saycollectionJs + "\n" + i.getJsconttent();
                    saycollectionJs = saycollectionJs + "\n" + "})();";
                    i.setDealedContent(saycollectionJs);
                }
            }
        });

    }

    public ArrayList<WhiteXiuTanBean> getWhiteXiuTanBean_list() {
        return mWhiteXiuTanBean_list;
    }


    public void setWhiteXiuTanBean_list(ArrayList<WhiteXiuTanBean> data) {
        mWhiteXiuTanBean_list = data;
    }

    public ArrayList<String> getWhiteXiuTanTitle_list() {
        return mWhiteXiuTanTitle_list;
    }

    public void setWhiteXiuTanTitle_list(ArrayList<String> data) {
        mWhiteXiuTanTitle_list = data;
    }


    public void setFoxPlug_list(List<FoxPlugBean.ListsBean> data) {
        mFoxPlug_list = data;
    }


    private Runnable mRunnable;

    //记录网页是否滑到左右边缘
    public void onOverScroll(View view, int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX) {
        Log.e("onOverScroll", deltaX + "::" + deltaY + "::" + scrollX + "::" + scrollY + "::" + scrollRangeX);
        // Scrolling up (negative deltaY) while at the top (scrollY 0) turns the pull intercept
        // flag off.
        if (deltaY < 0 && scrollY == 0) {
            AppAllUseUtil.getInstance().setPullInterept(false);
        }

        // Created once and reused, so the same runnable is posted for every edge hit; 500 ms after
        // each post it clears the edge flag through the shared instance.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    AppAllUseUtil.getInstance().setLeftrightEdge(false);
                }
            };
        }
        // Left edge means moving left at scrollX 0, right edge means moving right at scrollX equal
        // to scrollRangeX. For example, scrollRangeX 300, scrollX 300 and deltaX 12 mark the right
        // edge; any other movement clears the flag at once.
        if (deltaX < 0 && scrollX == 0) {
            setLeftrightEdge(true);
            BaseApplication.getAppContext().getHandler().postDelayed(mRunnable, 500);
        } else if (deltaX > 0 && scrollX == scrollRangeX) {
            setLeftrightEdge(true);
            BaseApplication.getAppContext().getHandler().postDelayed(mRunnable, 500);
        } else {
            setLeftrightEdge(false);
        }

    }

    /**
     * Applies the stored full-screen choice to the activity window, and on API 28 and up also lets
     * content extend into the short-edge display cutout. Any exception is swallowed, so failures
     * here do not reach the caller.
     */
    public static void setFull(Activity activity) {
        try {
            if (AppAllUseUtil.getInstance().isFullScreenMode()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    activity.getWindow().setAttributes(lp);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * -1.0 means the speed has not been loaded from preferences yet.
     */
    float speed = -1.0f;

    /**
     * Maps positions 0 to 5 onto the rates, e.g. 3 gives 2.0; any other position throws
     * ArrayIndexOutOfBoundsException. Only the in-memory value changes here.
     */
    public void setOnLongSpeed(int pos) {
        float[] rates = {1.25f, 1.5f, 1.75f, 2f, 3f, 4f};
        speed = rates[pos];
    }

    /**
     * Loads the stored ONLONGSPEED position on the first call; the default is 3, which maps to
     * 2.0.
     */
    public float getOnLongSpeed() {
        if (speed == -1.0f) {
            int pos = UserPreference.read("ONLONGSPEED", 3);
            float[] rates = {1.25f, 1.5f, 1.75f, 2f, 3f, 4f};
            speed = rates[pos];
        }
        return speed;
    }


    int padPoint = -1;

    public void setPadPoint(int padPoint) {
        this.padPoint = padPoint;
        UserPreference.save("PADPOINTM", padPoint);
    }


    /**
     * -1 means not loaded; the stored default is 4.
     */
    public int getPadPoint() {
        if (padPoint == -1) {
            int pos = UserPreference.read("PADPOINTM", 4);
            padPoint = pos;
        }
        return padPoint;
    }

    /**
     * Sets the mode that isCanGoBack reads; GOBACKMODEv2 is written only when savesql is true.
     */
    public void setGeckoGoBack(int mode, boolean savesql) {
        goBackMode = mode;
        if (savesql) {
            BaseMmkv.save("GOBACKMODEv2", mode);
        }
    }

    /**
     * Persists the new script and drops the cached copy, so the next getHomeWebJs call loads the
     * new script.
     */
    public void setHomeJs(String homeJs) {
        UserPreference.save("YUJIANHOMEJS", homeJs);
        this.homeJs = null;
    }

    /**
     * The bottom value is substituted only when the cache is empty: a first call with 56 replaces
     * #yujiaBottom# with 56, and a later call with 80 still returns the 56 version until setHomeJs
     * clears the cache. The stored default is an empty self-invoking function.
     */
    public String getHomeWebJs(int bottom) {
        if (TextUtils.isEmpty(homeJs)) {
            homeJs = UserPreference.read("YUJIANHOMEJS", "(function(){})()").replace("#yujiaBottom#", bottom + "");
        }
        return homeJs;
    }

    /**
     * Synchronized so that concurrent first calls do not parse the stored JSON twice. An empty
     * NOFRESHLIST value gives a new empty list; otherwise Gson decodes it as a list of strings.
     * The cached list itself is returned, and changes to it are not written back here.
     */
    public synchronized ArrayList<String> getNoFreshList() {
        if (mNoFreshList == null) {
            String json = UserPreference.read("NOFRESHLIST", "");
            if (TextUtils.isEmpty(json)) {
                mNoFreshList = new ArrayList<>();
            } else {
                mNoFreshList = getInstance().getGson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        }
        return mNoFreshList;
    }

    String aiWebUrl = null;

    public String getAiWebUrl() {
        return aiWebUrl;
    }

    /**
     * With show true, the value becomes the stored WEBMENU_URL_DETAIL script, or the built-in
     * default script when none is stored, and the web menu is fetched; with show false the value
     * becomes null.
     */
    public void setAiWebUrl(boolean show) {
        if (show) {
            String read = UserPreference.read("WEBMENU_URL_DETAIL", "if(!window.yujianselect_cvsdvbkjeve){window.yujianselect_cvsdvbkjeve=function(){var e=window.getSelection().toString();console.log(\"finish\",e);if(e&&e.length>0){if(!window.isyujianslelectRuning){window.isyujianslelectRuning=true;var anchorNode=window.getSelection().anchorNode;console.log(anchorNode);if(anchorNode){var elementText=anchorNode.nodeValue;console.log(elementText);var urlRegex=/((http[s]?:\\/\\/)|(www\\.))[^\\s]+/gi;var reg=/(http:\\/\\/|https:\\/\\/)((\\w|=|\\?|\\.|\\/|&|-)+)/g;var reg=/(https?|http|ftp|file):\\/\\/[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]/g;var reg=/(https?:\\/\\/)?(([0-9a-z.]+\\.[a-z]+)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))(:[0-9]+)?(\\/[0-9a-z%/.\\-_]*)?(\\?[0-9a-z=&%_\\-]*)?(\\#[0-9a-z=&%_\\-]*)?/ig;let urls=elementText.match(reg);console.log(urls);let selectIndex=-1;if(urls&&urls.length>0){for(var i=0;i<urls.length;i++){if(urls[i].indexOf(e)>=0){selectIndex=i}}if(selectIndex>=0){setTimeout(()=>{var range=document.createRange();var matchStart=elementText.indexOf(urls[selectIndex]);var matchEnd=matchStart+urls[selectIndex].length;console.log(matchStart,matchEnd);window.getSelection().getRangeAt(0).setStart(anchorNode,matchStart);window.getSelection().getRangeAt(0).setEnd(anchorNode,matchEnd)},200);setTimeout(()=>{window.scrollTo(window.scrollX,window.scrollY+5)},500)}}}}}else{window.isyujianslelectRuning=false}};document.addEventListener(\"selectionchange\",window.yujianselect_cvsdvbkjeve)}");
            CloudApiClient.getInstance().fetchWebMenu(new CloudApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    aiWebUrl = (String) result;
                }

                @Override
                public void onFailure() {
                }
            });
            // Set right after the request starts; a success that arrives afterwards replaces it
            // with the fetched string, while a failure keeps this stored value.
            aiWebUrl = read;
        } else {
            aiWebUrl = null;
        }
    }


}
