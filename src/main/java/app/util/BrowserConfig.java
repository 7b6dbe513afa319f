package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.norvanex.modulefunc.utils.AppAllUseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide runtime state of the browser, under the names the app's code uses. It is the
 * base AppAllUseUtil holder, and the modulefunc one too (its subclass), so all three getInstance
 * calls return this one object: each name here reads and writes the same field as the base member
 * it stands for, so a value set under one name is read back under the other. Nothing here is
 * stored on disk.
 */
public class BrowserConfig extends AppAllUseUtil {

    private static BrowserConfig instance;

    /** Off while an activity launched by ActivityLauncher starts, so no page is prefetched then. */
    public boolean prefetchEnabled = true;
    /** Pull-to-refresh switch; the same value as the base canFresh. */
    public boolean cacheEnabled;

    private int color = 0xFF1E1E1E;
    private int position;
    private boolean fullscreen;
    private boolean javascriptEnabled = true;
    private boolean syncEnabled;
    private String title;
    private LruCache<String, String> stringCache;
    private final HashMap<String, String> urlMappings = new HashMap<>();

    public static BrowserConfig getInstance() {
        if (instance == null) {
            instance = new BrowserConfig();
        }
        return instance;
    }

    // ---- colours and modes ----

    /** The night background colour. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPosition() {
        return position;
    }

    /** The app's night flag, as 夜间模式 sets it. */
    public boolean isNightMode() {
        return com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setJavascriptEnabled(boolean enabled) {
        this.javascriptEnabled = enabled;
    }

    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
    }

    /** The large-text switch (base bigTxt). */
    public boolean isIgnoreSsl() {
        return isBigTxt();
    }

    public void setIgnoreSsl(boolean b) {
        bigTxt(b);
    }

    /** Set while the page is overscrolled at its left or right edge (base leftrightEdge). */
    public boolean isDesktopMode() {
        return isLeftrightEdge();
    }

    public void setDesktopMode(boolean b) {
        setLeftrightEdge(b);
    }

    /** Dark status icons (base fontIconDark). */
    public void setDarkEnabled(boolean b) {
        setFontIconDark(b);
    }

    /** Whether a pull at the top is intercepted (base pullInterept). */
    public void setAutoDark(boolean b) {
        setPullInterept(b);
    }

    /** Cleared once Google failed to load (base googleUnInline). */
    public boolean isPopupBlocked() {
        return isGoogleUnLine();
    }

    public void setPopupBlocked(boolean b) {
        setGoogleUnInline(b);
    }

    public boolean isAdBlock() {
        return isOpenadblock();
    }

    public boolean isEnabled() {
        return isOpenadblock();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled || canFresh;
    }

    /** Downloads go to a folder the user picked (base downloadOut). */
    public void setReloadFlag(boolean b) {
        setDownloadOut(b);
    }

    /** Video speed, kept between players (base videoSpeed). */
    public float getTextZoom() {
        return getVideoSpeed();
    }

    public void setTextZoom(float speed) {
        setDefaultSpeed(speed);
    }

    // ---- pages and tabs ----

    public String getHomepageHtmlPath() {
        return getHtmlHomeUrl();
    }

    public String getHomepageCssPath() {
        return getHtmlHomeCssUrl();
    }

    public String getHomepageCssUri() {
        return "file://" + getHtmlHomeCssUrl();
    }

    /** The file name being previewed (base preViewFileName). */
    public String getHomeUrl() {
        return getPreViewFileName();
    }

    public void setHomeUrl(String fileName) {
        setPreView(fileName);
    }

    /** Records the host of the url being loaded (base inputUrl). */
    public void setLoadingUrl(String url) {
        setInputUrl(url);
    }

    public Object getCurrentTab() {
        return getCurrenTab();
    }

    public void setCurrentTab(Object tab) {
        setCurrentWeb(tab);
    }

    public Bitmap getRecoveryBitmap() {
        return getDrawableToBitmap();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // ---- per-url and per-tab maps ----

    /** Search keyword per url (base searchKwMap). */
    public void putHeader(String url, String keyword) {
        setTempSearchKeys(url, keyword);
    }

    public HashMap<String, String> getHeaders() {
        return getSearchKwMap();
    }

    /** Tab key to host, for the per-site user agent (base uaBean). */
    public void putRequestHeader(String host, String key) {
        setCurrentSingleUa(host, key);
    }

    public Map<String, String> getRequestHeaders() {
        return getUaBean();
    }

    /** Tab key to host, for the per-site core (base coreBean). */
    public void putResponseHeader(String host, String key) {
        setCurrentCore(host, key);
    }

    public Map<String, String> getResponseHeaders() {
        return getCoreBean();
    }

    /** Download headers per url (base downloadHead). */
    public void putSession(String url, HashMap<String, String> headers) {
        setDownloadHead(url, headers);
    }

    public Object getSession(String url) {
        return getDownloadHead(url);
    }

    /** Download options per url (base downloadOptionCache). */
    public void putObject(String url, Map<String, String> headers) {
        setDownloadOption(url, headers);
    }

    public Object getObject(String url) {
        return getDownloadOptionCache(url);
    }

    /** Urls opened as shared downloads (base shareUrl). */
    public boolean containsTag(String url) {
        return isShareDownload(url);
    }

    public void removeTag(String url) {
        removeShareDownload(url);
    }

    /** Urls handled by a plug-in (base plugUrl). */
    public boolean containsBlockedUrl(String url) {
        return isPlug(url);
    }

    /** Rewritten url to the url it came from. */
    public void putUrlMapping(String rewritten, String original) {
        urlMappings.put(rewritten, original);
    }

    /** Cookies cached per host. */
    public LruCache<String, String> getStringCache() {
        if (stringCache == null) {
            stringCache = new LruCache<>(20);
        }
        return stringCache;
    }

    /** Drops the cached cookies and url mappings, after a failed download. */
    public void reset() {
        urlMappings.clear();
        if (stringCache != null) {
            stringCache.evictAll();
        }
    }
}
