/*
 * Produces lists of LauncherIconBean entries in two ways: by reading three JSON arrays back from
 * preferences, or by building them from feature switches in BrowserSettings and device checks in
 * DeviceUtils. Results go to LoadListener callbacks. loadLauncherIcons picks the path from a
 * boolean cache flag. saveCache sets that flag and stores the lists, and a failed cache read
 * clears it and falls back to building. buildIcons collects icons whose switches are on, while
 * buildIconsAsync collects, on a pool thread, those whose switches are off.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import custom.PrivacyBackupHelper;

import java.util.ArrayList;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;

/**
 * Keeps no list state of its own; every result is rebuilt or re-read on each call and handed to
 * the listener.
 */
public class LauncherIconManager {

    /**
     * Set lazily by getInstance and guarded by the class lock, because that method is static
     * synchronized.
     */
    private static LauncherIconManager instance=null;

    /**
     * Only the cache fallback in loadFromCache reads this; the build methods take their own
     * context argument and use the application context when that argument is null.
     */
    private final Context context;

    /**
     * Public, so callers may create instances apart from the shared one, each holding the context
     * it was given.
     */
    public LauncherIconManager(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the shared instance from BaseApplication's application context rather
     * than from the argument, so the context passed here does not decide which context the
     * instance holds; later calls return the same object.
     */
    public static synchronized LauncherIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherIconManager(BaseApplication.getAppContext());
        }
        return instance;
    }

    /**
     * onCacheLoaded receives the three cached lists, and onIconsBuilt receives a freshly built
     * list together with the colour used for its titles.
     */
    public interface LoadListener {
        void onCacheLoaded(ArrayList<LauncherIconBean> sclist,
                           ArrayList<LauncherIconBean> sclistmore,
                           ArrayList<MiniProgramEvent> sclistBoth);

        void onIconsBuilt(ArrayList<LauncherIconBean> sclist, int fgColor);
    }

    /**
     * With the flag unset (it defaults to false, as on first run or after clearCacheFlag), icons
     * are built synchronously; with it set, the cached lists are read, and either way the callback
     * runs on the calling thread.
     */
    public void loadLauncherIcons(Context context, LoadListener listener) {
        boolean hasCache = MmkvPrefs.getBoolean(BrowserSettings.homeCacheKey, false);
        if (!hasCache) {
            buildDefaultIcons(context, listener);
        } else {
            loadFromCache(listener);
        }
    }

    /**
     * Makes the next loadLauncherIcons build defaults instead of reading stored JSON; the stored
     * strings themselves are left as they are.
     */
    public void clearCacheFlag() {
        MmkvPrefs.putBoolean(BrowserSettings.homeCacheKey, false);
    }

    public void loadFromCache(LoadListener listener) {
        try {
            // Absent keys default to "[]", which parses to an empty list.
            String scStr = MmkvPrefs.getString(BrowserSettings.scKey, "[]");
            String scmoreStr = MmkvPrefs.getString(BrowserSettings.scMoreKey, "[]");
            String minilistStr = MmkvPrefs.getString(BrowserSettings.miniListsKey, "[]");
            Gson gson = new Gson();
            // The anonymous TypeToken subclasses keep the generic element type, so Gson builds
            // LauncherIconBean and MiniProgramEvent objects instead of untyped maps.
            ArrayList<LauncherIconBean> sclist = gson.fromJson(scStr,
                    new TypeToken<ArrayList<LauncherIconBean>>() {}.getType());
            ArrayList<LauncherIconBean> sclistmore = gson.fromJson(scmoreStr,
                    new TypeToken<ArrayList<LauncherIconBean>>() {}.getType());
            ArrayList<MiniProgramEvent> scListBoth = gson.fromJson(minilistStr,
                    new TypeToken<ArrayList<MiniProgramEvent>>() {}.getType());
            // A stored JSON null parses to null and is replaced here with an empty list, so none
            // of the three arguments is null.
            listener.onCacheLoaded(
                    sclist != null ? sclist : new ArrayList<>(),
                    sclistmore != null ? sclistmore : new ArrayList<>(),
                    scListBoth != null ? scListBoth : new ArrayList<>());
        } catch (Throwable e) {
            // Any Throwable lands here, including malformed JSON and anything thrown by
            // onCacheLoaded itself, so in that case the listener can see both callbacks; the flag
            // is cleared so later loads skip the stored lists, then defaults are built with the
            // stored context and reported through onIconsBuilt.
            e.printStackTrace();
            clearCacheFlag();
            buildDefaultIcons(context, listener);
        }
    }

    public void buildDefaultIcons(Context context, LoadListener listener) {
        // usePixelStyle false lets a non-zero app theme choose the card images.
        buildIcons(context, false, listener);
    }

    /**
     * Synchronously collects the entries whose conditions hold, always in the order of URL codes
     * 523, 7, 1, 2, 9, 12, 13; an entry is either added once or skipped.
     */
    public void buildIcons(Context context, boolean usePixelStyle, LoadListener listener) {
        ArrayList<LauncherIconBean> sclist = new ArrayList<>();
        // A null context falls back to the application context, so the resource lookups below have
        // a context to use.
        Context ctx = context != null ? context : BaseApplication.getAppContext();
        // Read once and used both as every title colour and as the second callback argument.
        int fgColor = BrowserSettings.getFsColor();
        // isCustomZone hides codes 1, 9 and 12 and is one of three ways to qualify for code 523;
        // isNetherlandsIp additionally hides codes 9 and 12.
        boolean isCustomZone = DeviceUtils.isInternalNetwork(ctx) || DeviceUtils.isOfficialBuild();
        boolean isNetherlandsIp = DeviceUtils.isLineGhtBuild(ctx);

        // Code 523 needs one of the three device conditions, the chat switch on and isOfficial
        // false.
        if ((DeviceUtils.isResideMenuDemo(ctx) || isCustomZone || DeviceUtils.isBeta(ctx))
                && BrowserSettings.isChatEnabled() && !DeviceUtils.isOfficial()) {
            LauncherIconBean bean = new LauncherIconBean();
            // Every built bean uses id -1 and is told apart only by its URL code string.
            bean.setId(-1);
            bean.setUrl("523");
            LauncherIconTitleBean httpsBeanAI = new LauncherIconTitleBean();
            httpsBeanAI.setTitle(ctx.getResources().getString(R.string.ai_help));
            httpsBeanAI.setMode(1);
            // A non-zero app theme with usePixelStyle false picks the "_card" image, otherwise the
            // plain one; for example, theme 2 with pixel style false gives "icon_chat_card", while
            // theme 2 with pixel style true, or theme 0, gives "icon_chat", and the same rule
            // repeats for each entry.
            httpsBeanAI.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                    ? "icon_chat_card" : "icon_chat");
            // Background 0 and mode 1 are the same for all entries; only title, image and URL code
            // differ.
            httpsBeanAI.setColorbg(0);
            httpsBeanAI.setColortitle(fgColor);
            bean.setTitle(httpsBeanAI);
            sclist.add(bean);
        }

        // Unlike code 523, this entry needs no device condition, only its switch and isOfficial
        // false.
        if (BrowserSettings.isNews500Enabled() && !DeviceUtils.isOfficial()) {
            LauncherIconBean bean = new LauncherIconBean();
            bean.setId(-1);
            bean.setUrl("7");
            LauncherIconTitleBean httpsBeanPx = new LauncherIconTitleBean();
            httpsBeanPx.setTitle(ctx.getResources().getString(R.string.everyday500));
            httpsBeanPx.setMode(1);
            httpsBeanPx.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                    ? "icon_500px_card" : "icon_500pxv2");
            httpsBeanPx.setColorbg(0);
            httpsBeanPx.setColortitle(fgColor);
            bean.setTitle(httpsBeanPx);
            sclist.add(bean);
        }

        // A custom-zone device never gets code 1 here, whatever its switch says.
        if (!isCustomZone) {
            if (BrowserSettings.isShopEnabled()) {
                LauncherIconBean bean = new LauncherIconBean();
                bean.setId(-1);
                bean.setUrl("1");
                LauncherIconTitleBean httpsBeanCoupon = new LauncherIconTitleBean();
                httpsBeanCoupon.setTitle(ctx.getResources().getString(R.string.HomeActivity_taobaoquan));
                httpsBeanCoupon.setMode(1);
                httpsBeanCoupon.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                        ? "icon_youhui_card" : "icon_youhuiv2");
                httpsBeanCoupon.setColorbg(0);
                httpsBeanCoupon.setColortitle(fgColor);
                bean.setTitle(httpsBeanCoupon);
                sclist.add(bean);
            }
        }

        // Code 2 has no device or zone condition; its switch alone decides.
        if (BrowserSettings.isTransEnabled()) {
            LauncherIconBean bean = new LauncherIconBean();
            bean.setId(-1);
            bean.setUrl("2");
            LauncherIconTitleBean httpsBeanTranslate = new LauncherIconTitleBean();
            httpsBeanTranslate.setTitle(ctx.getResources().getString(R.string.hometranslate));
            httpsBeanTranslate.setMode(1);
            httpsBeanTranslate.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                    ? "icon_fanyi_card" : "icon_fanyiv2");
            httpsBeanTranslate.setColorbg(0);
            httpsBeanTranslate.setColortitle(fgColor);
            bean.setTitle(httpsBeanTranslate);
            sclist.add(bean);
        }

        // Both entries in this block are dropped when either isCustomZone or isNetherlandsIp
        // holds; inside it, each switch is checked on its own.
        if (!isCustomZone && !isNetherlandsIp) {
            if (BrowserSettings.isVipsEnabled()) {
                LauncherIconBean bean = new LauncherIconBean();
                bean.setId(-1);
                bean.setUrl("9");
                LauncherIconTitleBean httpsBeanVip = new LauncherIconTitleBean();
                httpsBeanVip.setTitle(ctx.getResources().getString(R.string.HomeActivity_vip));
                httpsBeanVip.setMode(1);
                httpsBeanVip.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                        ? "icon_vips_card" : "icon_vips");
                httpsBeanVip.setColorbg(0);
                httpsBeanVip.setColortitle(fgColor);
                bean.setTitle(httpsBeanVip);
                sclist.add(bean);
            }

            if (BrowserSettings.isJxuanEnabled()) {
                LauncherIconBean bean = new LauncherIconBean();
                bean.setId(-1);
                bean.setUrl("12");
                LauncherIconTitleBean httpsBeanJx = new LauncherIconTitleBean();
                httpsBeanJx.setTitle(ctx.getResources().getString(R.string.homejingxuan));
                httpsBeanJx.setMode(1);
                httpsBeanJx.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                        ? "icon_jx_card" : "icon_jxv2");
                httpsBeanJx.setColorbg(0);
                httpsBeanJx.setColortitle(fgColor);
                bean.setTitle(httpsBeanJx);
                sclist.add(bean);
            }
        }

        // Code 13 also needs PrivacyBackupHelper.disableTracking() true and a non-custom ROM, and
        // buildIconsAsync keeps these two checks unchanged.
        if (BrowserSettings.isZjbbEnabled() && PrivacyBackupHelper.disableTracking()
                && !DeviceUtils.isCustomRom()) {
            LauncherIconBean bean = new LauncherIconBean();
            bean.setId(-1);
            bean.setUrl("13");
            LauncherIconTitleBean httpsBeanPrivacy = new LauncherIconTitleBean();
            httpsBeanPrivacy.setTitle(ctx.getString(R.string.bbtz));
            httpsBeanPrivacy.setMode(1);
            httpsBeanPrivacy.setImg(BaseApplication.getAppContext().getAppTheme() != 0 && !usePixelStyle
                    ? "icon_olo_card" : "icon_olov2");
            httpsBeanPrivacy.setColorbg(0);
            httpsBeanPrivacy.setColortitle(fgColor);
            bean.setTitle(httpsBeanPrivacy);
            sclist.add(bean);
        }

        // Called once per build on the caller's thread, with an empty list if no condition holds.
        listener.onIconsBuilt(sclist, fgColor);
    }

    // Collects, on a background thread, the icons whose switches are currently off.
    public void buildIconsAsync(Context context, LoadListener listener) {
        // Resolved before submission so the runnable captures a non-null context.
        Context ctx = context != null ? context : BaseApplication.getAppContext();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<LauncherIconBean> sclist = new ArrayList<>();
                // Colour and device checks run inside the runnable, so they reflect state when the
                // pool runs the task, not when it was submitted.
                int fgColor = BrowserSettings.getFsColor();
                boolean isCustomZone = DeviceUtils.isInternalNetwork(ctx) || DeviceUtils.isOfficialBuild();
                boolean isNetherlandsIp = DeviceUtils.isLineGhtBuild(ctx);

                // Each switch test is the inverse of buildIcons, but the isOfficial checks on
                // codes 523 and 7 are absent here, and images are always the plain names because
                // neither theme nor pixel style is consulted.
                if ((DeviceUtils.isResideMenuDemo(ctx) || isCustomZone || DeviceUtils.isBeta(ctx))
                        && !BrowserSettings.isChatEnabled()) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("523");
                    LauncherIconTitleBean httpsBeanAI = new LauncherIconTitleBean();
                    httpsBeanAI.setTitle(ctx.getResources().getString(R.string.ai_help));
                    httpsBeanAI.setMode(1);
                    httpsBeanAI.setImg("icon_chat");
                    httpsBeanAI.setColorbg(0);
                    httpsBeanAI.setColortitle(fgColor);
                    bean.setTitle(httpsBeanAI);
                    sclist.add(bean);
                }

                if (!BrowserSettings.isNews500Enabled()) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("7");
                    LauncherIconTitleBean httpsBeanPx = new LauncherIconTitleBean();
                    httpsBeanPx.setTitle(ctx.getResources().getString(R.string.everyday500));
                    httpsBeanPx.setMode(1);
                    httpsBeanPx.setImg("icon_500pxv2");
                    httpsBeanPx.setColorbg(0);
                    httpsBeanPx.setColortitle(fgColor);
                    bean.setTitle(httpsBeanPx);
                    sclist.add(bean);
                }

                // The zone condition is not inverted, so a custom-zone device gets no code 1 from
                // either method.
                if (!BrowserSettings.isShopEnabled() && !isCustomZone) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("1");
                    LauncherIconTitleBean httpsBeanCoupon = new LauncherIconTitleBean();
                    httpsBeanCoupon.setTitle(ctx.getResources().getString(R.string.HomeActivity_taobaoquan));
                    httpsBeanCoupon.setMode(1);
                    httpsBeanCoupon.setImg("icon_youhuiv2");
                    httpsBeanCoupon.setColorbg(0);
                    httpsBeanCoupon.setColortitle(fgColor);
                    bean.setTitle(httpsBeanCoupon);
                    sclist.add(bean);
                }

                // With translation switched on, buildIcons includes code 2 and this method omits
                // it; switched off, the reverse.
                if (!BrowserSettings.isTransEnabled()) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("2");
                    LauncherIconTitleBean httpsBeanTranslate = new LauncherIconTitleBean();
                    httpsBeanTranslate.setTitle(ctx.getResources().getString(R.string.hometranslate));
                    httpsBeanTranslate.setMode(1);
                    httpsBeanTranslate.setImg("icon_fanyiv2");
                    httpsBeanTranslate.setColorbg(0);
                    httpsBeanTranslate.setColortitle(fgColor);
                    bean.setTitle(httpsBeanTranslate);
                    sclist.add(bean);
                }

                // As in buildIcons, isCustomZone or isNetherlandsIp keeps codes 9 and 12 out
                // whatever the switches say.
                if (!BrowserSettings.isVipsEnabled() && !isCustomZone && !isNetherlandsIp) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("9");
                    LauncherIconTitleBean httpsBeanVip = new LauncherIconTitleBean();
                    httpsBeanVip.setTitle(ctx.getResources().getString(R.string.HomeActivity_vip));
                    httpsBeanVip.setMode(1);
                    httpsBeanVip.setImg("icon_vips");
                    httpsBeanVip.setColorbg(0);
                    httpsBeanVip.setColortitle(fgColor);
                    bean.setTitle(httpsBeanVip);
                    sclist.add(bean);
                }

                if (!BrowserSettings.isJxuanEnabled() && !isCustomZone && !isNetherlandsIp) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("12");
                    LauncherIconTitleBean httpsBeanJx = new LauncherIconTitleBean();
                    httpsBeanJx.setTitle(ctx.getResources().getString(R.string.homejingxuan));
                    httpsBeanJx.setMode(1);
                    httpsBeanJx.setImg("icon_jxv2");
                    httpsBeanJx.setColorbg(0);
                    httpsBeanJx.setColortitle(fgColor);
                    bean.setTitle(httpsBeanJx);
                    sclist.add(bean);
                }

                // Only the switch is inverted; the tracking and custom ROM checks match
                // buildIcons.
                if (!BrowserSettings.isZjbbEnabled() && PrivacyBackupHelper.disableTracking()
                        && !DeviceUtils.isCustomRom()) {
                    LauncherIconBean bean = new LauncherIconBean();
                    bean.setId(-1);
                    bean.setUrl("13");
                    LauncherIconTitleBean httpsBeanPrivacy = new LauncherIconTitleBean();
                    httpsBeanPrivacy.setTitle(ctx.getString(R.string.bbtz));
                    httpsBeanPrivacy.setMode(1);
                    httpsBeanPrivacy.setImg("icon_olov2");
                    httpsBeanPrivacy.setColorbg(0);
                    httpsBeanPrivacy.setColortitle(fgColor);
                    bean.setTitle(httpsBeanPrivacy);
                    sclist.add(bean);
                }

                // Runs on the pool thread, so a listener that touches views must move that work to
                // the main thread itself.
                listener.onIconsBuilt(sclist, fgColor);
            }
        });
    }

    /**
     * Marks the cache as present, so the next loadLauncherIcons takes the cache path, and stores
     * each list as JSON under the same keys loadFromCache reads.
     */
    public void saveCache(ArrayList<LauncherIconBean> sclist,
                          ArrayList<LauncherIconBean> sclistmore,
                          ArrayList<MiniProgramEvent> scListBoth) {
        try {
            Gson gson = new Gson();
            MmkvPrefs.putBoolean(BrowserSettings.homeCacheKey, true);
            String json = gson.toJson(sclist);
            String scmoreStr = gson.toJson(sclistmore);
            String minilistStr = gson.toJson(scListBoth);
            BrowserSettings.setString(BrowserSettings.scKey, json);
            BrowserSettings.setString(BrowserSettings.scMoreKey, scmoreStr);
            BrowserSettings.setString(BrowserSettings.miniListsKey, minilistStr);
        } catch (Exception e) {
            // Errors are only logged; the caller gets no signal that saving failed.
            e.printStackTrace();
        }
    }
}
