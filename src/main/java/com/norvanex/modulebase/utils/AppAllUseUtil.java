/*
 * Keeps process-wide browser state in one shared object reached through getInstance. It holds
 * on/off flags, the current tab, bookmark and input host, per-host user-agent and core maps, small
 * download caches and a cached bitmap. Most containers are created lazily on first write, so their
 * getters return null until then. Nothing is synchronized and nothing is saved, so the values last
 * only for the process and should be touched from one thread.
 */
package com.norvanex.modulebase.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.google.gson.Gson;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.SettleBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AppAllUseUtil {


    /**
     * Set by every constructor call, so building any instance, including a subclass, makes it the
     * one getInstance returns; a later construction replaces it.
     */
    protected static AppAllUseUtil mInstance = null;
    public boolean plugCanPause = true;

    public boolean isCanFresh() {
        return canFresh;
    }

    /**
     * Protected and without a setter here, so only subclasses or code in this package can switch
     * it from its default of false.
     */
    protected boolean canFresh;

    public AppAllUseUtil() {
        mInstance = this;
    }

    private boolean gobackBong = true;

    public boolean isGobackBong() {
        return gobackBong;
    }

    public void setGobackBong(boolean gobackBong) {
        this.gobackBong = gobackBong;
    }

    private boolean fontIconDark = false;

    public boolean isFontIconDark() {
        return fontIconDark;
    }

    public void setFontIconDark(boolean fontIconDark) {
        this.fontIconDark = fontIconDark;
    }

    private boolean openadblock = true;

    public boolean isOpenadblock() {
        return openadblock;
    }

    public void setOpenadblock(boolean openadblock) {
        this.openadblock = openadblock;
    }

    /**
     * Creates the instance lazily without locking. Two threads racing here can each construct one,
     * and the last constructor to run wins.
     */
    public static AppAllUseUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AppAllUseUtil();
        }
        return mInstance;
    }

    private SettleBean settleBean;

    public void setSettleBean(SettleBean settleBean) {
        this.settleBean = settleBean;
    }

    /**
     * Never returns null: a missing bean, including one cleared by setSettleBean(null), is
     * replaced with a new default SettleBean.
     */
    public SettleBean getSettleBean() {
        if (settleBean == null) {
            settleBean = new SettleBean();
        }
        return settleBean;
    }

    private boolean pullInterept = true;

    public boolean isPullInterept() {
        return pullInterept;
    }

    public void setPullInterept(boolean p) {
        this.pullInterept = p;
    }

    private boolean leftrightEdge = false;

    public boolean isLeftrightEdge() {
        return leftrightEdge;
    }

    public void setLeftrightEdge(boolean leftrightEdge) {
        if (leftrightEdge) {
            Log.e("s", "s");
        }
        this.leftrightEdge = leftrightEdge;
    }

    boolean isTopLine = false;
    private int direction = -1;

    /**
     * Also writes leftrightEdge, so setTopLine(true) makes isLeftrightEdge return true as well,
     * and it skips the log in setLeftrightEdge.
     */
    public void setTopLine(boolean topLine) {
        this.leftrightEdge = topLine;
        this.isTopLine = topLine;
    }

    boolean googleUnInline = false;

    public void setGoogleUnInline(boolean googleUnInline) {
        this.googleUnInline = googleUnInline;
    }

    public boolean isGoogleUnLine() {
        return googleUnInline;
    }


    Map<String, String> uaBean;

    /**
     * The map is keyed by ua with host as the value, the reverse of the parameter order. For
     * example, ("a.com", "U") followed by ("b.com", "U") leaves {U=b.com}. getUaBean returns null
     * before the first call and the live map after it.
     */
    public void setCurrentSingleUa(String host, String ua) {
        try {
            if (uaBean == null)
                uaBean = new HashMap<>();
            uaBean.put(ua, host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getUaBean() {
        return uaBean;
    }

    Map<String, String> coreBean;

    /**
     * Same layout as setCurrentSingleUa: the second argument is the key and the first is the
     * value.
     */
    public void setCurrentCore(String host, String ua) {
        try {
            if (coreBean == null)
                coreBean = new HashMap<>();
            coreBean.put(ua, host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getCoreBean() {
        return coreBean;
    }

    Gson mGson;

    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    boolean isPrintPng = false;

    public void setDownloadOut(boolean downloadOut) {
        this.downloadOut = downloadOut;
    }

    boolean downloadOut = false;

    public LruDownloadCache getDownloadCache() {
        return null;
    }

    private LruCache<String, Object> downloadOptionCache;

    /**
     * Returns null when no option was ever stored, because the cache is still null and the
     * resulting exception is caught; a null url also ends in null.
     */
    public Object getDownloadOptionCache(String url) {
        try {
            return downloadOptionCache.get(url);
        } catch (Exception e) {
            return null;
        }
    }

    private LruCache<String, Object> downloadHead;

    /**
     * Ignores an empty url or a null value. The cache holds 5 entries, each counted as one, so
     * storing a sixth url evicts the least recently used one.
     */
    public void setDownloadHead(String url, Object value) {
        if (TextUtils.isEmpty(url) || value == null)
            return;
        if (downloadHead == null)
            downloadHead = new LruCache<>(5);
        try {
            downloadHead.put(url, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getDownloadOptionCache, nothing is caught here, so a null url throws once the cache
     * exists.
     */
    public Object getDownloadHead(String url) {
        if (downloadHead == null)
            return null;
        else
            return downloadHead.get(url);
    }

    /**
     * Makes no argument checks, and LruCache rejects a null url or option with a
     * NullPointerException.
     */
    public void setDownloadOption(String url, Object httpOption) {
        if (downloadOptionCache == null)
            downloadOptionCache = new LruCache<>(5);
        downloadOptionCache.put(url, httpOption);
    }

    HashSet<String> plugUrl = new HashSet<>();

    public boolean isPlug(String key) {
        return plugUrl.contains(key);
    }


    /**
     * Created on the first addShrePage call; the null checks in the query and removal methods
     * cover the time before that. Adding a url twice keeps one entry, so a single
     * removeShareDownload clears it.
     */
    HashSet<String> shareUrl;

    public boolean isShareDownload(String key) {
        return shareUrl != null && shareUrl.contains(key);
    }

    public void addShrePage(String url) {
        if (shareUrl == null)
            shareUrl = new HashSet<>();
        shareUrl.add(url);
    }

    public void removeShareDownload(String url) {
        if (shareUrl != null)
            shareUrl.remove(url);
    }


    boolean handLandScape = false;

    public boolean isHandLandScape() {
        return handLandScape;
    }

    public void setHandLandScape(boolean b) {
        handLandScape = b;
    }

    boolean bigTxt = false;

    public boolean isBigTxt() {
        return bigTxt;
    }

    public void bigTxt(boolean b) {
        bigTxt = b;
    }

    float videoSpeed = 1.0f;

    public float getVideoSpeed() {
        return videoSpeed;
    }

    /**
     * Stored as given, with no range check; getVideoSpeed starts at 1.0.
     */
    public void setDefaultSpeed(float s) {
        videoSpeed = s;
    }

    /**
     * The path is built from the app's internal files directory on each call, so BaseApplication
     * must already hold a context.
     */
    public String getHtmlHomeUrl() {
        return BaseApplication.getAppContext().getFilesDir().getPath() + "/homepage.html";
    }

    public String getHtmlHomeCssUrl() {
        return BaseApplication.getAppContext().getFilesDir().getPath() + "/homepage.css";
    }


    /**
     * Public and written directly, since no setter exists here; it starts at -1.
     */
    public int goBackMode = -1;

    public int getGoBackMode() {
        return goBackMode;
    }

    String inputUrl = null;

    public String getInputUrl() {
        return inputUrl;
    }

    boolean isLoading = false;

    public void setLoading(boolean b) {
        this.isLoading = b;
    }

    /**
     * Stores what UrlUtils.getSingledianHost returns for s, not s itself, so getInputUrl gives
     * back that derived value.
     */
    public void setInputUrl(String s) {
        String host = UrlUtils.getSingledianHost(s);
        this.inputUrl = host;
    }


    Object currenTab = null;

    public Object getCurrenTab() {
        return currenTab;
    }

    public void setCurrentWeb(Object currenTab) {
        this.currenTab = currenTab;
    }

    String[] currentBook = null;

    public String[] getCurrentBook() {
        return currentBook;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getCurrentBook.
     */
    public void setCurrentBookMark(String[] id) {
        this.currentBook = id;
    }

    HashMap<String, Integer> lastPos;

    public HashMap<String, Integer> getLastPos() {
        return lastPos;
    }

    public void setBookMarkLastPos(HashMap<String, Integer> l) {
        this.lastPos = l;
    }

    String preViewFileName;

    public String getPreViewFileName() {
        return preViewFileName;
    }

    public void setPreView(String fileName) {
        this.preViewFileName = fileName;
    }

    boolean forceMenu = false;

    public boolean isForceMenu() {
        return forceMenu;
    }

    public void setForceRightMenu(boolean b) {
        forceMenu = b;
    }

    HashMap<String, String> searchKwMap;

    public HashMap<String, String> getSearchKwMap() {
        return searchKwMap;
    }

    /**
     * Skips an empty url or keyword. Each url keeps one keyword, and a later call overwrites it.
     */
    public void setTempSearchKeys(String url, String kw) {
        if (TextUtils.isEmpty(kw) || TextUtils.isEmpty(url))
            return;
        if (searchKwMap == null)
            searchKwMap = new HashMap<>();
        searchKwMap.put(url, kw);
    }

    private Bitmap mDrawableToBitmap;

    /**
     * Converts the drawable once and rebuilds it only when missing or recycled. If conversion
     * throws, the error is printed and the field is returned as it stands, which may be null.
     */
    public Bitmap getDrawableToBitmap() {
        try {
            if (mDrawableToBitmap == null || mDrawableToBitmap.isRecycled()) {
                mDrawableToBitmap = app.util.BitmapUtils.drawableToBitmap(BaseApplication.getAppContext().getResources().getDrawable(R.drawable.muti_recovery));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDrawableToBitmap;
    }
}
