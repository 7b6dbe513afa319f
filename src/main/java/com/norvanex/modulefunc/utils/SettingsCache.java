/*
 * Keeps the browser's settings in one process-wide object, created on first use or by the
 * constructor. Most values are copied from key-value stores (BookmarkPrefs, MmkvPrefs,
 * BrowserSettings) into fields. A sentinel such as -1, -2, null or 0 marks a field that has not
 * been loaded yet: the first read fills it from the store, and later reads return the field.
 * Setters update the field and often the store, some only when a cache flag is true. User scripts
 * pass through addJsScript, which wraps scripts containing "GM" in a template on a worker thread
 * and saves the whole list as JSON; getJsCache restores that list. Several members simply forward
 * to BrowserConfig.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.FoxPlugBean;
import com.norvanex.modulebase.beans.SettleBean;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import compat.CutoutCompat;
import org.apache.commons.lang3.StringEscapeUtils;
import app.permissions.PermissionManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.UrlUtils;

public class SettingsCache {
    public static int sState;
    /**
     * Built once by handleScroll and reused, so every delayed post schedules this same Runnable.
     */
    private Runnable fullScreenRunnable;
    /**
     * clearInstance walks this set, removing each handler's queued callbacks and messages and then
     * the handler itself; a null set is skipped.
     */
    private HashSet<Handler> handlerSet;
    private boolean isDetached;
    /**
     * Set by getInstance and also by the constructor, so any newly built SettingsCache becomes the
     * shared one; clearInstance sets it back to null.
     */
    protected static SettingsCache sInstance;
    /**
     * While null or empty, getUserAgent reads it again from the "ua" key, so an empty stored value
     * means a store read on every call.
     */
    private String userAgent;
    private boolean isSearchOnly;
    /**
     * fullScreenRecorded and fullScreenChangedAt are always written together by recordFullScreen.
     */
    private boolean fullScreenRecorded;
    private long fullScreenChangedAt;
    public boolean isHomeShown = false;
    private boolean isTouchMode;
    private boolean isPending = false;
    public boolean isActive = true;


    /**
     * Writes the same "isUselishi" key that isUseLishi() reads, with that getter defaulting to
     * true.
     */
    public static void setUseTrial(boolean use) {
        BookmarkPrefs.setBoolean("isUselishi", use);
    }

    private boolean isFirstLaunch;
    /**
     * Stays -1 until setPadPointMode runs; unlike padPointCache it is never loaded from a store.
     */
    public int padPointMode = -1;
    /**
     * -1 means not yet read. 0 means the bottom bar is hidden and 1 means it is shown.
     * setBottomHidden and isGoBackModeSet both use this value, so a write is seen by the next
     * check without a store read.
     */
    int hideModeCache = -1;


    /**
     * Returns the list object stored by setWhiteList, or null before that call.
     */
    public ArrayList<WhiteXiuTanBean> getWhiteList() {
        return whitelist;
    }

    private ArrayList<WhiteXiuTanBean> whitelist;


    private boolean isPaused;

    public void setPaused(boolean flag) {
        this.isPaused = flag;
    }

    public ArrayList<String> getNoFreshUrls() {
        return nofreshurls;
    }

    private ArrayList<String> nofreshurls;

    /**
     * Maps an index from 0 to 5 onto a speed factor, for example index 3 gives 2f. The value is
     * kept in memory only. An index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public void setLongPressSpeed(int index) {
        float[] speedList = {1.25f, 1.5f, 1.75f, 2f, 3f, 4f};
        this.longPressSpeed = speedList[index];
    }


    /**
     * -1 means no speed chosen yet; getLongPressSpeed then loads the stored index.
     */
    float longPressSpeed = -1;

    public boolean isCkhEnabled() {
        return ckhEnabled;
    }

    private boolean ckhEnabled = false;




    public void setTouchMode(boolean touchMode) {
        this.isTouchMode = touchMode;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.isFirstLaunch = firstLaunch;
    }


    public boolean isBottomHidden() {
        return isBottomHidden;
    }



    public void setPadPointMode(int padpointm) {
        padPointMode = padpointm;
    }

    private boolean backNoFresh = false;

    public boolean isBackNoFresh() {
        return backNoFresh;
    }




    /**
     * -1 until read from "PADPOINTM" (default 4) or set by setPadPointCache.
     */
    int padPointCache = -1;

    public void setPadPointCache(int padpointm) {
        padPointCache = padpointm;
        BookmarkPrefs.setInt("PADPOINTM", padPointCache);
    }



    boolean isAdBlockEnabled = true;

    public boolean isAdBlockEnabled() {
        return isUseLishi;
    }



    private String searchUrlPrefix = "yjsearch://go?q=";
    /**
     * The prefix always changes in memory; with flag true it is also saved through
     * BrowserSettings.setEngine. getSearchUrlPrefix never reads the store back, so a new instance
     * starts from the built-in default.
     */
    public void setSearchUrlPrefix(String searchUrl, boolean flag) {
        this.searchUrlPrefix = searchUrl;
        if (flag) {
            BrowserSettings.setEngine(searchUrl);
        }
    }


    public String getSearchUrlPrefix() {
        return searchUrlPrefix;
    }



    int soMode = -1;

    /**
     * Persists to "SOOMMODE" only when update is true; otherwise the change lasts only as long as
     * this instance.
     */
    public void setSoMode(int soMode, boolean update) {
        this.soMode = soMode;
        if (update) {
            BookmarkPrefs.setInt("SOOMMODE", soMode);
        }
    }


    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = MmkvPrefs.getString("ua", "");
        }
        return userAgent;

    }


    /**
     * Below API 23 (M) full screen is always reported on. From API 23 on, it follows
     * BrowserSettings.isFullScreen, which setSearchOnly writes.
     */
    public boolean isFullscreenMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return BrowserSettings.isFullScreen();
    }

    private boolean isBottomHidden = false;

    /**
     * Encodes true as 0 and false as 1 under touchHideBottomKey and refreshes hideModeCache to
     * match. It does not change the isBottomHidden field that isBottomHidden() returns;
     * setBottomHiddenFlag does that.
     */
    public void setBottomHidden(boolean bottomHidden) {
        int bottomh = bottomHidden ? 0 : 1;
        BookmarkPrefs.setInt(FeatureKeys.touchHideBottomKey, bottomh);
        hideModeCache = bottomh;
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    /**
     * -1 means not loaded; the first getAutoSmallMode reads "UserPreference_autosmallv2" with
     * default 0.
     */
    private int autoSmallMode = -1;

    public void setAutoSmallMode(int autoSmallMode) {
        BookmarkPrefs.setInt("UserPreference_autosmallv2", autoSmallMode);
        this.autoSmallMode = autoSmallMode;
    }


    /**
     * Reads BrowserConfig's fullscreen flag, the one setLinkAppEnabled writes, not the "LINKAPP"
     * key.
     */
    public boolean isLinkAppMode() {
        return BrowserConfig.getInstance().isFullscreen();
    }

    public void setWhiteList(ArrayList<WhiteXiuTanBean> whiteList) {
        whitelist = whiteList;
    }

    public boolean isMinimal() {
        return ismini;
    }

    private boolean ismini = false;

    /**
     * Despite its name, this field caches the homeAinmKey value for getTouchModeCache and
     * setTouchModeCache. It is separate from BrowserConfig.goBackMode, which setGoBackMode writes.
     */
    private int goBackMode = -1;


    /**
     * Loads homeAinmKey once, defaulting to 1; after that only setTouchModeCache changes the
     * value.
     */
    public int getTouchModeCache() {
        if (goBackMode == -1) {
            goBackMode = BookmarkPrefs.getInt(FeatureKeys.homeAinmKey, 1);
        }
        return goBackMode;
    }

    public void setNoFreshUrls(ArrayList<String> urls) {
        nofreshurls = urls;
    }


    public boolean isSearchOnly() {
        return isSearchOnly;
    }

    /**
     * Stores true as 0 and false as 1 under "youhuiv7", so getYouHuiMode returns 0 for on, 1 for
     * off and -1 if nothing was ever stored.
     */
    public void setYouHuiMode(boolean flag) {
        this.youHuiMode = flag ? 0 : 1;
        MmkvPrefs.putInt("youhuiv7", youHuiMode);
    }

    /**
     * -2 is the "not loaded" sentinel because -1 is a real result, the store default for a missing
     * key.
     */
    int youHuiMode = -2;

    /**
     * The stored boolean defaults to true and is cached as 0 for true and 1 for false. For
     * example, a stored false becomes 1 and the method returns false.
     */
    public boolean isInsteadMode() {
        if (insteadMode == -1) {
            insteadMode = !MmkvPrefs.getBoolean("UserPreference_instead", true) ? 1 : 0;
        }
        return insteadMode == 0;
    }

    private int insteadMode = -1;


    /**
     * Always replaces the list. getPowerBeans loads it only while the list is null.
     */
    public void loadPowerBeans() {
        this.powerBeans = PermissionManager.getAll();
    }

    public boolean isHomeShown() {
        return isHomeShown;
    }

    /**
     * Same 0/1 caching as isInsteadMode, but over "LINKAPP" with default false.
     */
    public boolean isLinkAppEnabled() {
        if (linkAppCache == -1) {
            linkAppCache = !BookmarkPrefs.getBoolean("LINKAPP", false) ? 1 : 0;
        }
        return linkAppCache == 0;
    }

    /**
     * Reads the store on every call with no caching, as do the two getters below.
     */
    public boolean isSystemMenuPreferred() { return BookmarkPrefs.getBoolean("SYSTEMMENUPREFERRED", false); }
    public boolean isPaused() {
        return isPaused;
    }

    public boolean isOpenLxEnabled() {
        return BookmarkPrefs.getBoolean("openLx", true);
    }

    /** Whether the home search box hides its lose-focus button while it has focus. */
    public boolean isHideOnSearchFocus() {
        return BookmarkPrefs.getBoolean("HIDELOSEFOCUS", false);
    }

    /** Whether Back leaves the home search box focused instead of clearing its focus. */
    public boolean isKeepFocusOnBack() {
        return BookmarkPrefs.getBoolean("KEEPFOCUSONBACK", false);
    }

    /** Set while a pull-to-refresh asks pages to be fetched again rather than served from cache. */
    private boolean skipCache = false;

    public void setSkipCache(boolean skip) {
        this.skipCache = skip;
    }

    public boolean isTouchMode() {
        return isTouchMode;
    }


    private int lastLinkMode = -1;

    /**
     * Loads touchHideBottomKey with default 1 on the first call. It returns true only when the
     * stored value is 0, which setBottomHidden(true) writes.
     */
    public boolean isGoBackModeSet() {
        if (hideModeCache == -1) {
            hideModeCache = BookmarkPrefs.getInt(FeatureKeys.touchHideBottomKey, 1);
        }
        return hideModeCache == 0;
    }


    public boolean isUseCollect() {
        return BookmarkPrefs.getBoolean("USECOLLECT", true);
    }

    /**
     * Reads the store on every call. This is separate from the isUseLishi field that
     * setScrollSpeed updates.
     */
    public boolean isUseLishi() {
        return BookmarkPrefs.getBoolean("isUselishi", true);
    }

    public int getAutoSmallMode() {
        if (autoSmallMode == -1) {
            this.autoSmallMode = BookmarkPrefs.getInt("UserPreference_autosmallv2", 0);
        }
        return autoSmallMode;
    }

    public int getYouHuiMode() {
        if (this.youHuiMode == -2) {
            this.youHuiMode = MmkvPrefs.getInt("youhuiv7", -1);
        }
        return youHuiMode;
    }



    /**
     * A vertical overscroll above the top (t < 0 while oldt was 0) turns auto dark off. A
     * horizontal push past the left edge (oldl 0, l smaller) or past the right edge (oldl equal to
     * direction, l larger) turns desktop mode on and schedules it off after 500 ms. Any other
     * scroll turns it off at once. For example, oldl 0 and l -4 turns it on, then off half a
     * second later.
     */
    public void handleScroll( View mWebView, int l, int t, int oldl, int oldt, int direction) {

        if (t < 0 && oldt == 0) {
            BrowserConfig.getInstance().setAutoDark(false);
        }

        if (fullScreenRunnable == null) {
            fullScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    BrowserConfig.getInstance().setDesktopMode(false);
                }
            };
        }
        if (l < oldl && oldl == 0) {
            BrowserConfig.getInstance().setDesktopMode(true);
            //左边滚不动
            BaseApplication.getAppContext().getHandler().postDelayed(fullScreenRunnable, 500);

        } else if (l > direction && oldl == direction) {
            BrowserConfig.getInstance().setDesktopMode(true);
            //右边滚不动
            BaseApplication.getAppContext().getHandler().postDelayed(fullScreenRunnable, 500);
        } else {
            //正常模式
            BrowserConfig.getInstance().setDesktopMode(false);
        }
    }

    /**
     * With isOpen true, selectionScript is set at once to the stored script under
     * "WEBMENU_URL_DETAIL", or to the built-in default, and a remote copy is requested. When the
     * success callback runs after that assignment, the fetched text replaces it. With isOpen false
     * the script is cleared to null.
     */
    public void loadSelectionScript(boolean isOpen) {
        if (isOpen) {
            String id = "WEBMENU_URL_DETAIL";
            // On each selectionchange, when no editable element is involved, the script looks for
            // a URL-like or IPv4-like match in the single text node that holds the selection. If
            // the selection lies inside a match without equalling it, the script waits 200 ms and
            // checks that the selection is unchanged. It then widens the selection to the whole
            // match and, 300 ms later, scrolls down 5 px if that widened selection still stands.
            // The adjusting flag makes the script ignore the selectionchange that its own change
            // causes. The window-level guard stops a second registration.
            String jscontentDefault = "if(!window.yujianselect_cvsdvbkjeve){window.yujianselect_cvsdvbkjeve=function(){var selection=window.getSelection();var getActiveElement=function(){var active=document.activeElement;while(active&&active.shadowRoot&&active.shadowRoot.activeElement){active=active.shadowRoot.activeElement}return active};var isEditable=function(node){var element=node&&node.nodeType===1?node:node&&node.parentElement;if(!element){return false}var tagName=element.tagName;return tagName==='INPUT'||tagName==='TEXTAREA'||element.isContentEditable};if(window.vellanexSelectUrlTimer){clearTimeout(window.vellanexSelectUrlTimer);window.vellanexSelectUrlTimer=null}if(isEditable(getActiveElement())||(selection&&isEditable(selection.anchorNode))){return}if(window.vellanexSelectUrlAdjusting||!selection||selection.rangeCount===0||selection.isCollapsed){return}var range=selection.getRangeAt(0);if(range.startContainer!==range.endContainer||range.startContainer.nodeType!==3){return}var textNode=range.startContainer;var elementText=textNode.nodeValue;if(!elementText){return}var reg=/(https?:\\/\\/)?(([0-9a-z.]+\\.[a-z]+)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))(:[0-9]+)?(\\/[0-9a-z%/.\\-_]*)?(\\?[0-9a-z=&%_\\-]*)?(\\#[0-9a-z=&%_\\-]*)?/ig;var match;while((match=reg.exec(elementText))!==null){var matchStart=match.index;var matchEnd=matchStart+match[0].length;if(matchStart<=range.startOffset&&matchEnd>=range.endOffset){if(matchStart===range.startOffset&&matchEnd===range.endOffset){return}var originalStart=range.startOffset;var originalEnd=range.endOffset;window.vellanexSelectUrlTimer=setTimeout(function(){window.vellanexSelectUrlTimer=null;var currentSelection=window.getSelection();if(!currentSelection||currentSelection.rangeCount===0||currentSelection.isCollapsed||isEditable(getActiveElement())||isEditable(currentSelection.anchorNode)){return}var currentRange=currentSelection.getRangeAt(0);if(currentRange.startContainer!==textNode||currentRange.endContainer!==textNode||currentRange.startOffset!==originalStart||currentRange.endOffset!==originalEnd){return}var urlRange=document.createRange();urlRange.setStart(textNode,matchStart);urlRange.setEnd(textNode,matchEnd);window.vellanexSelectUrlAdjusting=true;currentSelection.removeAllRanges();currentSelection.addRange(urlRange);setTimeout(function(){window.vellanexSelectUrlAdjusting=false},0);setTimeout(function(){var latestSelection=window.getSelection();if(!latestSelection||latestSelection.rangeCount===0||isEditable(getActiveElement())||isEditable(latestSelection.anchorNode)){return}var latestRange=latestSelection.getRangeAt(0);if(latestRange.startContainer===textNode&&latestRange.endContainer===textNode&&latestRange.startOffset===matchStart&&latestRange.endOffset===matchEnd){window.scrollTo(window.scrollX,window.scrollY+5)}},300)},200);return}}};document.addEventListener(\"selectionchange\",window.yujianselect_cvsdvbkjeve)}";

            String jscontent = BookmarkPrefs.getString(id, jscontentDefault);
            CloudApiClient.getInstance().fetchWebMenu(new CloudApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    selectionScript=(String)data;
                }

                @Override
                public void onFailureMessage(String message) {
                    ViewHelper.apply(this,message);
                }

                @Override
                public void onFailure2() {

                }
            });
            // Runs after fetchWebMenu returns, so a callback delivered synchronously inside that
            // call would be overwritten here by the stored copy.
            selectionScript = jscontent;
        }else{
            selectionScript = null;
        }
    }


    public void setMinimal(boolean mini) {
        ismini = mini;
    }

    /**
     * Starts with the same text as the built-in default, so a script is present before
     * loadSelectionScript is ever called.
     */
    String selectionScript = "if(!window.yujianselect_cvsdvbkjeve){window.yujianselect_cvsdvbkjeve=function(){var selection=window.getSelection();var getActiveElement=function(){var active=document.activeElement;while(active&&active.shadowRoot&&active.shadowRoot.activeElement){active=active.shadowRoot.activeElement}return active};var isEditable=function(node){var element=node&&node.nodeType===1?node:node&&node.parentElement;if(!element){return false}var tagName=element.tagName;return tagName==='INPUT'||tagName==='TEXTAREA'||element.isContentEditable};if(window.vellanexSelectUrlTimer){clearTimeout(window.vellanexSelectUrlTimer);window.vellanexSelectUrlTimer=null}if(isEditable(getActiveElement())||(selection&&isEditable(selection.anchorNode))){return}if(window.vellanexSelectUrlAdjusting||!selection||selection.rangeCount===0||selection.isCollapsed){return}var range=selection.getRangeAt(0);if(range.startContainer!==range.endContainer||range.startContainer.nodeType!==3){return}var textNode=range.startContainer;var elementText=textNode.nodeValue;if(!elementText){return}var reg=/(https?:\\/\\/)?(([0-9a-z.]+\\.[a-z]+)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))(:[0-9]+)?(\\/[0-9a-z%/.\\-_]*)?(\\?[0-9a-z=&%_\\-]*)?(\\#[0-9a-z=&%_\\-]*)?/ig;var match;while((match=reg.exec(elementText))!==null){var matchStart=match.index;var matchEnd=matchStart+match[0].length;if(matchStart<=range.startOffset&&matchEnd>=range.endOffset){if(matchStart===range.startOffset&&matchEnd===range.endOffset){return}var originalStart=range.startOffset;var originalEnd=range.endOffset;window.vellanexSelectUrlTimer=setTimeout(function(){window.vellanexSelectUrlTimer=null;var currentSelection=window.getSelection();if(!currentSelection||currentSelection.rangeCount===0||currentSelection.isCollapsed||isEditable(getActiveElement())||isEditable(currentSelection.anchorNode)){return}var currentRange=currentSelection.getRangeAt(0);if(currentRange.startContainer!==textNode||currentRange.endContainer!==textNode||currentRange.startOffset!==originalStart||currentRange.endOffset!==originalEnd){return}var urlRange=document.createRange();urlRange.setStart(textNode,matchStart);urlRange.setEnd(textNode,matchEnd);window.vellanexSelectUrlAdjusting=true;currentSelection.removeAllRanges();currentSelection.addRange(urlRange);setTimeout(function(){window.vellanexSelectUrlAdjusting=false},0);setTimeout(function(){var latestSelection=window.getSelection();if(!latestSelection||latestSelection.rangeCount===0||isEditable(getActiveElement())||isEditable(latestSelection.anchorNode)){return}var latestRange=latestSelection.getRangeAt(0);if(latestRange.startContainer===textNode&&latestRange.endContainer===textNode&&latestRange.startOffset===matchStart&&latestRange.endOffset===matchEnd){window.scrollTo(window.scrollX,window.scrollY+5)}},300)},200);return}}};document.addEventListener(\"selectionchange\",window.yujianselect_cvsdvbkjeve)}";


    /**
     * Always updates memory; saves to "CKH" only when cache is true.
     */
    public void setCkhEnabled(boolean flag, boolean cache) {
        this.ckhEnabled = flag;
        if (cache) {

            MmkvPrefs.putBoolean("CKH", ckhEnabled);
        }
    }

    /**
     * Synchronized, and adds the bean to the list before any background work, so getJsByMd5 can
     * find it at once. If the list was restored from the store (isJsCacheStale), it is first
     * replaced by an empty list, which drops the restored entries. Only beans whose content
     * contains "GM" get processed content, on a GeekThreadPools worker.
     */
    public synchronized void addJsScript(JSFromNetBean bean) {
        if (jsCache == null) {
            jsCache = new ArrayList<>();
        }
        if (isJsCacheStale) {
            isJsCacheStale = false;
            jsCache = new ArrayList<>();
        }
        jsCache.add(bean);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (bean.getJsconttent() != null && bean.getJsconttent().contains("GM")) {
                    String yujiandomainjs = BaseApplication.getAppContext().getVellaNexYouHouJs();
                    // The name and the source are escaped with escapeJava so they can sit inside
                    // string literals in the template. The same key fills both #yujiankey# and
                    // #uuid#.
                    yujiandomainjs = yujiandomainjs.replace("#name#", StringEscapeUtils.escapeJava(bean.getJsname()));
                    yujiandomainjs = yujiandomainjs.replace("#yujiankey#", bean.getJskey());
                    yujiandomainjs = yujiandomainjs.replace("#uuid#", bean.getJskey());
                    yujiandomainjs = yujiandomainjs.replace("#scriptSource#", StringEscapeUtils.escapeJava(bean.getJsconttent()));
                    String[] lines = bean.getJsconttent().split("\n");
                    String scriptMetaStr = "";
                    String js = "(( ) => {";
                    // Every line starting with // is gathered into scriptMetaStr. Each line then
                    // fills at most one placeholder, taken from the first tag it contains. Because
                    // replace empties the placeholder, only the first line for a tag takes effect;
                    // for example, "// @version 1.2" sets #version# to "1.2". A tag that never
                    // appears leaves its placeholder text in place.
                    for (String line : lines) {
                        try {
                            if (line.trim().startsWith("//")) {
                                scriptMetaStr += "\n" + line;
                            }
                            if (line.contains("@namespace")) {
                                yujiandomainjs = yujiandomainjs.replace("#namespace#", line.replace("@namespace", "").replace("//", "").trim());
                            } else if (line.contains("@version")) {
                                yujiandomainjs = yujiandomainjs.replace("#version#", line.replace("@version", "").replace("//", "").trim());
                            } else if (line.contains("@description")) {
                                yujiandomainjs = yujiandomainjs.replace("#description#", line.replace("@description", "").replace("//", "").trim());
                            } else if (line.contains("@excludes")) {
                                yujiandomainjs = yujiandomainjs.replace("#excludes#", line.replace("@excludes", "").replace("//", "").trim());
                            } else if (line.contains("@includes")) {
                                yujiandomainjs = yujiandomainjs.replace("#includes#", line.replace("@includes", "").replace("//", "").trim());
                            } else if (line.contains("@matches")) {
                                yujiandomainjs = yujiandomainjs.replace("#matches#", line.replace("@matches", "").replace("//", "").trim());
                            } else if (line.contains("@author")) {
                                yujiandomainjs = yujiandomainjs.replace("#author#", line.replace("@author", "").replace("//", "").trim());
                            } else if (line.contains("@scriptMetaStr")) {
                                yujiandomainjs = yujiandomainjs.replace("#matches#", line.replace("@matches", "").replace("//", "").trim());
                            } else if (line.contains("@require")) {
                                String jscontent = line.split("@require")[1].trim();
                                jscontent = FileUtils.readString(WebViewCacheInterceptorInst.getInstance().interceptRequestAll(jscontent).getData());
                                js += "\n" + jscontent;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The result is "(( ) => {", then the required sources, then the template with
                    // the escaped header comments, then the original script, then "})();", so the
                    // whole script runs inside one immediately invoked function.
                    js = js + "\n" + yujiandomainjs.replace("#scriptMetaStr#", StringEscapeUtils.escapeJava(scriptMetaStr));

                    js = js + "\n" + bean.getJsconttent();
                    js = js + "\n" + "})();";
                    bean.setDealedContent(js);
                    // Saves the full list as Gson JSON under "JSCACHE" so getJsCache can restore
                    // the processed content later; a serialization failure is ignored.
                    try {
                        ArrayList<JSFromNetBean> jsCachelist = SettingsCache.getInstance().getJsCache();
                        if (jsCachelist != null) {
                            BookmarkPrefs.setString("JSCACHE", BrowserConfig.getInstance().getGson().toJson(jsCachelist));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    /**
     * Creates an instance on the first call and again after clearInstance has cleared it.
     */
    public static SettingsCache getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsCache();
        }
        return sInstance;
    }

    /**
     * Only acts when isFullscreenMode is true. It sets FLAG_FULLSCREEN and, on API 28 and up,
     * passes cutout mode 1 to CutoutCompat on the window attributes. Any exception is swallowed,
     * so a failure leaves the window unchanged.
     */
    public static void applyFullScreen(Activity activity) {
        try {
            if (getInstance().isFullscreenMode()) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    CutoutCompat.setCutoutMode(attributes, 1);
                    activity.getWindow().setAttributes(attributes);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Derived from the home URL only when that URL starts with "http", which also covers https.
     * For any other URL it keeps its previous value.
     */
    String baseUrlHost;
    private String homeUrl;
    private List<FoxPlugBean.ListsBean> plugS;

    public ArrayList<PowerBean> powerBeans;

    public ArrayList<String> pageList = new ArrayList<>();

    /**
     * Each new instance replaces the shared singleton.
     */
    public SettingsCache() {
        sInstance = this;
    }

    private boolean isLinkApp = false;

    public void setLinkAppFlag(boolean isLinkApp) {
        this.isLinkApp = isLinkApp;
    }


    public void setBottomHiddenFlag(boolean isBottomHidden) {
        this.isBottomHidden = isBottomHidden;
    }

    private int nightBgColor = 0;
    private int dayBgColor = 0;

    /**
     * Keeps one cached color per mode, with 0 meaning not loaded. Night uses BrowserConfig's color
     * and day uses R.color.daygray. If the source color is itself 0, it is read again on every
     * call.
     */
    public int getBackgroundColor() {
        if (BaseApplication.getAppContext().isNightMode()) {
            if (nightBgColor == 0) {
                nightBgColor = BrowserConfig.getInstance().getColor();
            }
            return nightBgColor;
        } else {
            if (dayBgColor == 0) {
                dayBgColor = BaseApplication.getAppContext().getResources().getColor(R.color.daygray);
            }
            return dayBgColor;
        }
    }


    /**
     * Persists "BACKNOFRESH" only when cache is true; isBackNoFresh never reads it back.
     */
    public void setBackNoFresh(boolean flag, boolean cache) {
        this.backNoFresh = flag;
        if (cache) {
            MmkvPrefs.putBoolean("BACKNOFRESH", backNoFresh);
        }
    }


    /**
     * Clears the singleton first, so the next getInstance builds a fresh object with default
     * fields. It then removes every handler's pending callbacks and messages (a null token matches
     * all of them) and empties the set.
     */
    public void clearInstance() {
        sInstance = null;
        if (handlerSet != null) {
            Iterator<Handler> iterator = handlerSet.iterator();
            while (iterator.hasNext()) {
                iterator.next().removeCallbacksAndMessages(null); // 移除所有未处理的 Runnable
                iterator.remove();
            }
        }
    }

    private int pageTheme = 0;
    private int pageStyle = 0;
    private String cacheDirName = "/yjbrowser-cache";


    int bottomHideMode = -1;

    /**
     * Values outside 0 to 2 are stored as 0; for example, 5 becomes 0. Mode 2 also calls
     * setBottomHidden(true), and any other mode calls setBottomHidden(false), so
     * touchHideBottomKey and hideModeCache stay in step.
     */
    public void setBottomHideMode(int mode) {
        if (mode < 0 || mode > 2) {
            mode = 0;
        }
        bottomHideMode = mode;
        MmkvPrefs.putInt("BOTTOMHIDEMODE", mode);
        setBottomHidden(mode == 2);
    }

    /**
     * Loads "BOTTOMHIDEMODE" with default 0 and clamps a stored value outside 0 to 2 to 0 before
     * returning it.
     */
    public int getBottomHideMode() {
        if (bottomHideMode == -1) {
            this.bottomHideMode = MmkvPrefs.getInt("BOTTOMHIDEMODE", 0);
        }
        if (bottomHideMode < 0 || bottomHideMode > 2) {
            bottomHideMode = 0;
        }
        return bottomHideMode;
    }

    /**
     * Writes BrowserSettings.reshKey only when cache is true, but always sets
     * BrowserConfig.cacheEnabled.
     */
    public void setAdBlockEnabled(boolean enabled, boolean cache) {
        if (cache) {
            MmkvPrefs.putBoolean(BrowserSettings.reshKey, enabled);
        }
        BrowserConfig.getInstance().cacheEnabled = enabled;
    }

    /**
     * Creates the folder, with any missing parents, under the application context's cache
     * directory. It returns the same relative path under the given context's cache directory.
     */
    public String getCacheDirPath(Context context) {
        String dirPath = BaseApplication.getAppContext().getCacheDir().getAbsolutePath() + cacheDirName;
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return context.getCacheDir().getAbsolutePath() + cacheDirName;
    }

    private long lastSpeedTimestamp = -1;

    /**
     * Updates from older timestamps are dropped and equal ones are applied. For example, after 100
     * a call with 90 is ignored and a call with 100 is accepted.
     */
    public void setScrollSpeed(boolean useGoogle, long timeStamp) {
        if (timeStamp < lastSpeedTimestamp) {
            return;
        }
        isUseLishi = useGoogle;
        lastSpeedTimestamp = timeStamp;
    }

    private boolean isUseLishi = true;

    /**
     * -1 until setScrollSpeedValue runs; it is never persisted.
     */
    long scrollSpeedValue = -1;

    public long getScrollSpeedValue() {
        return scrollSpeedValue;
    }

    public void setScrollSpeedValue(long speedValue) {
        scrollSpeedValue = speedValue;
    }

    long sessionTimestamp;

    public long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public void setSessionTimestamp(long lastSessionTimestamp) {
        this.sessionTimestamp = lastSessionTimestamp;
    }

    /**
     * True whenever BrowserConfig's position is not 0.
     */
    public boolean isNightMode8() {
        return BrowserConfig.getInstance().getPosition() != 0;
    }


    /**
     * A null url makes startsWith throw inside the try. The exception is swallowed and homeUrl
     * stays null, so the next getHomeUrl reloads it from BrowserSettings. With cache true, the
     * value is also saved through setDhy.
     */
    public void setHomeUrl(String homeUrl, boolean cache) {
        this.homeUrl = homeUrl;

        try {
            if (homeUrl.startsWith("http")) {
                this.baseUrlHost = UrlUtils.getHost2(homeUrl);
            }
        } catch (Exception e) {

        }
        if (cache) {
            BrowserSettings.setDhy(homeUrl);
        }

    }

    public String getBaseUrlHost() {
        return baseUrlHost;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        BrowserSettings.setString("ua", userAgent);

    }

    /**
     * Loads from BrowserSettings while the field is null and derives baseUrlHost the same way
     * setHomeUrl does. If the value is still empty, the bundled asset page is used in memory and
     * not saved.
     */
    public String getHomeUrl() {
        if (homeUrl == null) {
            homeUrl = BrowserSettings.getDhy();
            try {
                if (homeUrl.startsWith("http")) {
                    this.baseUrlHost = UrlUtils.getHost2(homeUrl);
                }
            } catch (Exception e) {

            }
        }
        if (TextUtils.isEmpty(homeUrl)) {
            homeUrl = "file:///android_asset/pages/homepage.html";
        }
        return homeUrl;
    }

    public void setFoxPlugLists(List<FoxPlugBean.ListsBean> listsBeans) {
        plugS = listsBeans;
    }

    String homeJsCache = null;


    /**
     * The template is read once from "YUJIANHOMEJS" (default: an empty function call), and its
     * offset placeholders are replaced with the float text, for example 48.0 becomes "48.0". Later
     * calls ignore their arguments until setHomeJs clears the cache.
     */
    public String getHomeJs(float yujiaTop, float yujiaBottom) {
        if (TextUtils.isEmpty(homeJsCache)) {
            homeJsCache = BookmarkPrefs.getString("YUJIANHOMEJS", "(function(){})()");
            homeJsCache = homeJsCache.replace("#yujiaBottom#", yujiaBottom + "");
            homeJsCache = homeJsCache.replace("#yujiaTop#", yujiaTop + "");
        }
        return homeJsCache;

    }

    /** Records the full-screen state the current tab was switched to and when. */
    public void recordFullScreen(boolean fullScreen, long time) {
        this.fullScreenRecorded = fullScreen;
        this.fullScreenChangedAt = time;
    }

    /**
     * isOn is used only when cache is true, and it goes to BrowserSettings.setFullScreen, which
     * isFullscreenMode reads. The isSearchOnly field is set by setSearchOnlyFlag instead.
     */
    public void setSearchOnly(boolean isOn, boolean cache) {
        if (cache) {
            BrowserSettings.setFullScreen(isOn);
        }
    }

    /**
     * Same 0/1 caching as isInsteadMode, over "newpage" with default false.
     */
    public boolean isNewPageMode() {
        if (newPageMode == -1) {
            newPageMode = !MmkvPrefs.getBoolean("newpage", false) ? 1 : 0;
        }
        return newPageMode == 0;
    }


    int newPageMode = -1;

    /**
     * Page limit held in memory only, defaulting to 900.
     */
    private int pageLimit = 900;

    /**
     * Always sets BrowserConfig.goBackMode directly; "GOBACKMODEv2" is written only when cache is
     * true.
     */
    public void setGoBackMode(int mode, boolean cache) {
        BrowserConfig.getInstance().goBackMode = mode;
        if (cache) {
            MmkvPrefs.putInt("GOBACKMODEv2", mode);
        }
    }

    /** Whether the back gesture is on: any go-back mode other than 0, as setGoBackMode set it. */
    public boolean isGestureEnabled() {
        return BrowserConfig.getInstance().getGoBackMode() != 0;
    }


    /**
     * Searches the jsCache field directly rather than through getJsCache, so it returns null
     * before the list is loaded or added to. TextUtils.equals counts two nulls as equal.
     */
    public JSFromNetBean getJsByMd5(String md5) {
        if (jsCache != null) {
            for (JSFromNetBean jsFromNetBean : jsCache) {
                if (TextUtils.equals(jsFromNetBean.getMd5(), md5)) {
                    return jsFromNetBean;
                }
            }
        }
        return null;
    }

    public ArrayList<JSFromNetBean> jsCache;

    /**
     * On first use, parses "JSCACHE" with Gson. A non-empty result becomes the list and is marked
     * stale, so the next addJsScript starts a new list. A parse error is printed, and an empty
     * result or failed parse leaves an empty list, so the return value is never null.
     */
    public ArrayList<JSFromNetBean> getJsCache() {
        if (jsCache == null) {
            try {
                String json = BookmarkPrefs.getString("JSCACHE", "");

                if (TextUtils.isEmpty(json)) {
                } else {
                    if (SettingsCache.getInstance().jsCache == null) {
                        ArrayList<JSFromNetBean> jsCache = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<JSFromNetBean>>() {
                        }.getType());
                        if (jsCache != null && jsCache.size() > 0) {
                            this.jsCache = jsCache;
                            this.isJsCacheStale = true;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsCache == null) {
                jsCache = new ArrayList<>();
            }
        }
        return jsCache;
    }

    /**
     * Set when the list is restored from the store and cleared by addJsScript when it replaces
     * that list.
     */
    boolean isJsCacheStale = false;

    /**
     * Writes BrowserConfig's fullscreen flag, which isLinkAppMode reads. setLinkAppMode and
     * isLinkAppEnabled use the "LINKAPP" key instead.
     */
    public void setLinkAppEnabled(boolean enabled) {
        BrowserConfig.getInstance().setFullscreen(enabled);
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int limit) {
        pageLimit = limit;
    }

    /**
     * Updates the cached value and homeAinmKey together, so getTouchModeCache never has to reload.
     */
    public void setTouchModeCache(int mode) {
        goBackMode = mode;
        BookmarkPrefs.setInt(FeatureKeys.homeAinmKey, goBackMode);
    }

    /**
     * Creates the map on first use and then hands out that same mutable map, so callers add
     * headers to it directly.
     */
    public HashMap<String, String> getHeaderMap() {
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        return headerMap;
    }

    /**
     * Saves the new template and clears the built copy, so the next getHomeJs rebuilds it with the
     * offsets it is given then.
     */
    public void setHomeJs(String homeJsCache) {
        BookmarkPrefs.setString("YUJIANHOMEJS", homeJsCache);
        this.homeJsCache = null;
    }

    /**
     * Same source as the night background color, but read on every call without caching.
     */
    public int getThemeMode() {
        return BrowserConfig.getInstance().getColor();
    }


    public void setSearchOnlyFlag(boolean isSearchOnly) {
        this.isSearchOnly = isSearchOnly;
    }

    /**
     * Synchronized, and loaded once from "NOFRESHLIST"; an empty string gives an empty list. There
     * is no try here, so a Gson parse error reaches the caller. This list is separate from the
     * nofreshurls set by setNoFreshUrls.
     */
    public synchronized ArrayList<String> getNoFreshList() {
        if (noFreshListCache == null) {
            String storeStr = BookmarkPrefs.getString("NOFRESHLIST", "");
            if (TextUtils.isEmpty(storeStr)) {
                noFreshListCache = new ArrayList<>();
            } else {
                noFreshListCache = BrowserConfig.getInstance().getGson().fromJson(storeStr, new TypeToken<ArrayList<String>>() {
                }.getType());
            }
        }
        return noFreshListCache;
    }

    private ArrayList<String> noFreshListCache;

    /**
     * Saves the boolean and caches it as 0 for true and 1 for false, matching isInsteadMode.
     */
    public void setInsteadMode(boolean isInstead) {
        MmkvPrefs.putBoolean("UserPreference_instead", isInstead);
        this.insteadMode = !isInstead ? 1 : 0;
    }

    /**
     * Reads the stored index "ONLONGSPEED" (default 3, which gives 2f) only while the speed is -1.
     * A stored index outside 0 to 5 throws.
     */
    public float getLongPressSpeed() {
        if (longPressSpeed == -1) {
            int longspeed = BookmarkPrefs.getInt("ONLONGSPEED", 3);
            float[] speedList = {1.25f, 1.5f, 1.75f, 2f, 3f, 4f};
            longPressSpeed = speedList[longspeed];
        }
        return longPressSpeed;
    }

    public void setDetached(boolean detached) {
        isDetached = detached;
    }

    public int getPadPointModeValue() {
        return padPointMode;
    }

    /**
     * Saves the flag and refreshes the cached 0/1 value so isNewPageMode needs no reload.
     */
    public void setNewPageMode(boolean show) {
        MmkvPrefs.putBoolean("newpage", show);
        newPageMode = !show ? 1 : 0;
    }

    public int getPadPointCache() {
        if (padPointCache == -1) {
            this.padPointCache = BookmarkPrefs.getInt("PADPOINTM", 4);
        }
        return padPointCache;
    }

    public ArrayList<PowerBean> getPowerBeans() {
        if (powerBeans == null) {
            powerBeans = PermissionManager.getAll();
        }
        return powerBeans;
    }


    int linkAppCache = -1;

    public void setNoOpFlag(boolean isOpenX) {

    }

    public SettleBean getSettleBean() {
        return BrowserConfig.getInstance().getSettleBean();
    }

    /**
     * Saves "LINKAPP" and refreshes linkAppCache, using the same encoding as isLinkAppEnabled.
     */
    public void setLinkAppMode(boolean flag) {
        BookmarkPrefs.setBoolean("LINKAPP", flag);
        linkAppCache = !flag ? 1 : 0;
    }

    HashMap<Integer, String> headerCache = new HashMap<>();
    HashMap<String, String> headerMap;

    private boolean isOpenLx = true;

    boolean isSelectionSet = false;

    long lastTimestamp = -1;

    public boolean hideWebsiteSuggest; public void setHideWebsiteSuggest(boolean hide) { hideWebsiteSuggest = hide; }
}
