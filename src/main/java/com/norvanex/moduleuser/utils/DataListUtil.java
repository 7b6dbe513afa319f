/*
 * Builds the ordered list of home-screen shortcut entries (LauncherIconBean, each with a
 * LauncherIconTitleBean) and hands it to a CallBack, either freshly or from a JSON cache kept in
 * MMKV. Loghtapp chooses the source from the USERPREFER_HOMECACHE flag: with no cache it builds
 * the list from preferences and OsUtil checks and calls bk, otherwise homeLightCache parses three
 * stored lists and calls bk2. saveHomeCache sets that flag and writes the lists; clearcache only
 * resets the flag. lightappNoCache builds synchronously, while lightappNoCacheShow builds on a
 * GeekThreadPools thread with each preference test inverted.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.graphics.Color;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

public class DataListUtil {

    /**
     * Shared instance created lazily by getInstance; the public constructor still lets callers
     * make separate instances.
     */
    private static DataListUtil mInstance = null;

    /**
     * The mContext argument is not used: the single instance is always built with the application
     * context, so callers can pass any context, or null.
     */
    public static synchronized DataListUtil getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new DataListUtil(BaseApplication.getAppContext());
        }
        return mInstance;
    }

    /**
     * Results come back through one of two methods: bk when the list was built from preferences,
     * bk2 when it was read back from the cache. A caller of Loghtapp must handle both.
     */
    public interface CallBack {
        /**
         * Receives a newly built shortcut list and the font colour that was applied to every title
         * in it.
         */
        void bk(ArrayList<LauncherIconBean> pre_dataSourceList_sc, int fontscolor);
        /**
         * Receives the three lists parsed from the cache; any of them can be null if the stored
         * JSON was the literal null.
         */
        void bk2(ArrayList<LauncherIconBean> pre_dataSourceList_sc,
                 ArrayList<LauncherIconBean>  pre_dataSourceList_sc_more,
                 ArrayList<MiniProgramEvent> mMiniLists);
    }

    private final Context mContext;

    public DataListUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The result arrives through cb on the caller's thread in both branches. The flag defaults to
     * false, so before saveHomeCache has ever run the list is built from preferences. The mContext
     * parameter, not the field, is what lightappNoCache receives.
     */
    public void Loghtapp(Context mContext, CallBack cb) {
        boolean ishaveCache = BaseMmkv.read(UserPreferenceDefault.USERPREFER_HOMECACHE
                , false);
        if (!ishaveCache)
            lightappNoCache(mContext, cb);
        else
            homeLightCache(cb);
    }

    /**
     * Serializes each list with Gson and stores it as a string under its own key. Gson writes a
     * null list as "null", which homeLightCache later parses back to null.
     */
    public void saveHomeCache(ArrayList<LauncherIconBean> dataSourceList_sc,
                              ArrayList<LauncherIconBean> dataSourceList_sc_more,
                              ArrayList<MiniProgramEvent> mMiniLists) {

        try {
            Gson gson = new Gson();
            // The flag is stored before the three lists, so an exception in the serialization
            // below leaves it true while the keys keep whatever they held before.
            BaseMmkv.save(UserPreferenceDefault.USERPREFER_HOMECACHE, true);
            String dataSourceList_sc_str = gson.toJson(dataSourceList_sc);
            String dataSourceList_sc_more_str = gson.toJson(dataSourceList_sc_more);
            String dataSourceList_mMiniLists = gson.toJson(mMiniLists);
            UserPreferenceDefault.save(UserPreferenceDefault.sc, dataSourceList_sc_str);
            UserPreferenceDefault.save(UserPreferenceDefault.sc_more, dataSourceList_sc_more_str);
            UserPreferenceDefault.save(UserPreferenceDefault.mMiniLists, dataSourceList_mMiniLists);

        }catch (Exception e){
            // Failures are only printed; the caller gets no signal that the cache was not written.
            e.printStackTrace();
        }

    }

    /**
     * Only the flag is reset. The stored JSON stays, but Loghtapp ignores it until saveHomeCache
     * sets the flag again.
     */
    public void clearcache(){
        BaseMmkv.save(UserPreferenceDefault.USERPREFER_HOMECACHE, false);
    }

    /**
     * Entries are appended in a fixed order (chat, daily, shop, translate, vip, featured, then the
     * "13" entry), each with id -1, mode 1, a transparent background and the shared font colour.
     * Example: a Google build with every preference on yields chat, daily, translate and, if the
     * last OS checks pass, the "13" entry, because shop, vip and featured are all gated on
     * !isGoogle.
     */
    public void lightappNoCache(Context mContext, boolean toseeait, CallBack cb) {
        ArrayList<LauncherIconBean> pre_dataSourceList_sc = new ArrayList<>();
        // A null context is replaced by the application context before the string resources are
        // read.
        mContext =  mContext == null? BaseApplication.getAppContext() : mContext;
        // Read once, then used both as each title colour and as the second argument to cb.bk.
        int userpreference_ui_lightapp_fontscolor = UserPreferenceDefault.getFontsColor();
        boolean isVellanex = OsUtil.checkIsVellanex(mContext);
        boolean isGoogle = OsUtil.checkIsGoogle(mContext) || OsUtil.checkIsKitoGoogle();
        boolean isplay = OsUtil.checkIsPlay(mContext);
        // Chat is offered only when the vellanex or google check passes. Every entry below likewise
        // requires its own preference to be on.
        if ((isVellanex || isGoogle) && UserPreferenceDefault.getChat()) {
            LauncherIconBean chat = new LauncherIconBean();
            chat.setId(-1);
            chat.setUrl("523");

            LauncherIconTitleBean chatT = new LauncherIconTitleBean();
            chatT.setTitle(mContext.getResources().getString(R.string.ai_help));
            chatT.setMode(1);
            // The plain icon name is used when the app theme is 0 or toseeait is true; otherwise
            // the "_card" variant is used. Example: theme 1 with toseeait false gives
            // "icon_chat_card". The same rule picks the icon for every entry below.
            chatT.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_chat" : "icon_chat_card");
            chatT.setColorbg(Color.TRANSPARENT);
            chatT.setColortitle(userpreference_ui_lightapp_fontscolor);
            chat.setTitle(chatT);
            pre_dataSourceList_sc.add(chat);
        }

        if (UserPreferenceDefault.getNew()) {
            LauncherIconBean mNew = new LauncherIconBean();
            mNew.setId(-1);
            mNew.setUrl("7");


            LauncherIconTitleBean mNewT = new LauncherIconTitleBean();
            mNewT.setTitle(mContext.getResources().getString(R.string.everyday500));
            mNewT.setMode(1);
            mNewT.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_500pxv2" : "icon_500px_card");

            mNewT.setColorbg(Color.TRANSPARENT);
            mNewT.setColortitle(userpreference_ui_lightapp_fontscolor);
            mNew.setTitle(mNewT);
            pre_dataSourceList_sc.add(mNew);
        }


        // Hidden on Google builds even when its preference is on.
        if (!isGoogle && UserPreferenceDefault.getShop()) {
            LauncherIconBean appmap1 = new LauncherIconBean();
            appmap1.setId(-1);
            appmap1.setUrl("1");

            LauncherIconTitleBean appmap1T = new LauncherIconTitleBean();
            appmap1T.setTitle(mContext.getResources().getString(R.string.HomeActivity_taobaoquan));
            appmap1T.setMode(1);
            appmap1T.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_youhuiv2" : "icon_youhui_card");
            appmap1T.setColorbg(Color.TRANSPARENT);
            appmap1T.setColortitle(userpreference_ui_lightapp_fontscolor);
            // Only this entry carries a "new" marker, read from its own MMKV key and true until
            // something stores false there.
            appmap1T.setNew(BaseMmkv.read("NEW_YOUHUIv3", true));
            appmap1.setTitle(appmap1T);
            pre_dataSourceList_sc.add(appmap1);

        }


        if (UserPreferenceDefault.getTran()) {
            LauncherIconBean appmap3 = new LauncherIconBean();
            appmap3.setId(-1);
            appmap3.setUrl("2");

            LauncherIconTitleBean appmap3T = new LauncherIconTitleBean();
            appmap3T.setTitle(mContext.getResources().getString(R.string.hometranslate));
            appmap3T.setMode(1);
            appmap3T.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_fanyiv2" : "icon_fanyi_card");
            appmap3T.setColorbg(Color.TRANSPARENT);
            appmap3T.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap3.setTitle(appmap3T);
            pre_dataSourceList_sc.add(appmap3);

        }



        // Both isGoogle and isplay hide this entry, as they do the featured entry below.
        if (!isGoogle && !isplay && UserPreferenceDefault.getVip()) {
            LauncherIconBean appmap5 = new LauncherIconBean();
            appmap5.setId(-1);
            appmap5.setUrl("9");

            LauncherIconTitleBean appmap5T = new LauncherIconTitleBean();
            appmap5T.setTitle(mContext.getResources().getString(R.string.HomeActivity_vip));
            appmap5T.setMode(1);
            appmap5T.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_vips" : "icon_vips_card");
            appmap5T.setColorbg(Color.TRANSPARENT);
            appmap5T.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap5.setTitle(appmap5T);
            pre_dataSourceList_sc.add(appmap5);
        }



        if (!isGoogle && !isplay && UserPreferenceDefault.getJxuan()) {
            LauncherIconBean appmap9 = new LauncherIconBean();
            appmap9.setId(-1);
            appmap9.setUrl("12");

            LauncherIconTitleBean appmap9T = new LauncherIconTitleBean();
            appmap9T.setTitle(mContext.getResources().getString(R.string.homejingxuan));
            appmap9T.setMode(1);
            appmap9T.setImg(BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_jxv2" : "icon_jx_card");
            appmap9T.setColorbg(Color.TRANSPARENT);
            appmap9T.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap9.setTitle(appmap9T);
            pre_dataSourceList_sc.add(appmap9);
        }


        // Besides its preference, this entry needs custom.OsUtil.checkIsGecko() to pass and
        // OsUtil.isHuaWei() to fail.
        if (UserPreferenceDefault.getZJBB() && custom.OsUtil.checkIsGecko() && !OsUtil.isHuaWei()) {
            LauncherIconBean appmap9 = new LauncherIconBean();
            appmap9.setId(-1);
            appmap9.setUrl("13");

            LauncherIconTitleBean appmap9T = new LauncherIconTitleBean();
            appmap9T.setTitle(mContext.getString(R.string.bbtz));
            appmap9T.setMode(1);
            appmap9T.setImg( BaseApplication.getAppContext().getAppTheme() == 0 || toseeait ? "icon_olov2" : "icon_olo_card");
            appmap9T.setColorbg(Color.TRANSPARENT);
            appmap9T.setColortitle(userpreference_ui_lightapp_fontscolor);
            appmap9.setTitle(appmap9T);
            pre_dataSourceList_sc.add(appmap9);
        }

        // Called on the caller's thread before the method returns, with an empty list when no
        // condition matched.
        cb.bk(pre_dataSourceList_sc, userpreference_ui_lightapp_fontscolor);
    }

    /**
     * Passes toseeait as false, so icons follow the app theme.
     */
    public void lightappNoCache(Context mContext,  CallBack cb) {
        this.lightappNoCache(mContext, false, cb);

    }

    /**
     * Same entries, order and OS gates as lightappNoCache, but each entry is added when its
     * preference returns false rather than true. Icons always use the plain names with no theme
     * check, and the shop entry carries no "new" marker.
     */
    public void lightappNoCacheShow(Context mContext, CallBack cb) {
        mContext = mContext == null ? BaseApplication.getAppContext() : mContext;
        // The anonymous Runnable can only capture an effectively final local, and mContext was
        // reassigned on the line above.
        final Context finalMContext = mContext;
        // The list is built and cb.bk is called from inside this Runnable, not on the calling
        // thread, so a receiver that touches views must switch threads itself.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<LauncherIconBean> pre_dataSourceList_sc = new ArrayList<>();

                int userpreference_ui_lightapp_fontscolor = UserPreferenceDefault.getFontsColor();
                boolean isGoogle = OsUtil.checkIsGoogle(finalMContext)||OsUtil.checkIsKitoGoogle();
                boolean isplay = OsUtil.checkIsPlay(finalMContext);

                boolean isVellanex = OsUtil.checkIsVellanex(finalMContext);


                // Inverted test: chat is listed when its preference is off, still only for the
                // vellanex or Google checks.
                if (( isVellanex || isGoogle) && !UserPreferenceDefault.getChat()) {
                    LauncherIconBean chat = new LauncherIconBean();
                    chat.setId(-1);
                    chat.setUrl("523");

                    LauncherIconTitleBean chatT = new LauncherIconTitleBean();
                    chatT.setTitle(finalMContext.getResources().getString(R.string.ai_help));
                    chatT.setMode(1);
                    chatT.setImg("icon_chat");
                    chatT.setColorbg(Color.TRANSPARENT);
                    chatT.setColortitle(userpreference_ui_lightapp_fontscolor);
                    chat.setTitle(chatT);
                    pre_dataSourceList_sc.add(chat);
                }

                if (!UserPreferenceDefault.getNew()) {
                    LauncherIconBean mNew = new LauncherIconBean();
                    mNew.setId(-1);
                    mNew.setUrl("7");


                    LauncherIconTitleBean mNewT = new LauncherIconTitleBean();
                    mNewT.setTitle(finalMContext.getResources().getString(R.string.everyday500));
                    mNewT.setMode(1);
                    mNewT.setImg( "icon_500pxv2");

                    mNewT.setColorbg(Color.TRANSPARENT);
                    mNewT.setColortitle(userpreference_ui_lightapp_fontscolor);
                    mNew.setTitle(mNewT);
                    pre_dataSourceList_sc.add(mNew);
                }


                // Listed when the shop preference is off and the build is not Google.
                if (!UserPreferenceDefault.getShop() && !isGoogle) {
                    LauncherIconBean appmap1 = new LauncherIconBean();
                    appmap1.setId(-1);
                    appmap1.setUrl("1");

                    LauncherIconTitleBean appmap1T = new LauncherIconTitleBean();
                    appmap1T.setTitle(finalMContext.getResources().getString(R.string.HomeActivity_taobaoquan));
                    appmap1T.setMode(1);
                    appmap1T.setImg("icon_youhuiv2");
                    appmap1T.setColorbg(Color.TRANSPARENT);
                    appmap1T.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap1.setTitle(appmap1T);
                    pre_dataSourceList_sc.add(appmap1);

                }


                if (!UserPreferenceDefault.getTran()) {
                    LauncherIconBean appmap3 = new LauncherIconBean();
                    appmap3.setId(-1);
                    appmap3.setUrl("2");

                    LauncherIconTitleBean appmap3T = new LauncherIconTitleBean();
                    appmap3T.setTitle(finalMContext.getResources().getString(R.string.hometranslate));
                    appmap3T.setMode(1);
                    appmap3T.setImg("icon_fanyiv2");
                    appmap3T.setColorbg(Color.TRANSPARENT);
                    appmap3T.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap3.setTitle(appmap3T);
                    pre_dataSourceList_sc.add(appmap3);

                }



                if (!UserPreferenceDefault.getVip() && !isGoogle && !isplay) {
                    LauncherIconBean appmap5 = new LauncherIconBean();
                    appmap5.setId(-1);
                    appmap5.setUrl("9");
                    LauncherIconTitleBean appmap5T = new LauncherIconTitleBean();
                    appmap5T.setTitle(finalMContext.getResources().getString(R.string.HomeActivity_vip));
                    appmap5T.setMode(1);
                    appmap5T.setImg(  "icon_vips");
                    appmap5T.setColorbg(Color.TRANSPARENT);
                    appmap5T.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap5.setTitle(appmap5T);
                    pre_dataSourceList_sc.add(appmap5);
                }



                if (!UserPreferenceDefault.getJxuan() && !isGoogle && !isplay) {
                    LauncherIconBean appmap9 = new LauncherIconBean();
                    appmap9.setId(-1);
                    appmap9.setUrl("12");

                    LauncherIconTitleBean appmap9T = new LauncherIconTitleBean();
                    appmap9T.setTitle(finalMContext.getResources().getString(R.string.homejingxuan));
                    appmap9T.setMode(1);
                    appmap9T.setImg("icon_jxv2");
                    appmap9T.setColorbg(Color.TRANSPARENT);
                    appmap9T.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap9.setTitle(appmap9T);
                    pre_dataSourceList_sc.add(appmap9);
                }


                if (!UserPreferenceDefault.getZJBB() && custom.OsUtil.checkIsGecko() && !OsUtil.isHuaWei()) {
                    LauncherIconBean appmap9 = new LauncherIconBean();
                    appmap9.setId(-1);
                    appmap9.setUrl("13");

                    LauncherIconTitleBean appmap9T = new LauncherIconTitleBean();
                    appmap9T.setTitle(finalMContext.getString(R.string.bbtz));
                    appmap9T.setMode(1);
                    appmap9T.setImg("icon_olov2");
                    appmap9T.setColorbg(Color.TRANSPARENT);
                    appmap9T.setColortitle(userpreference_ui_lightapp_fontscolor);
                    appmap9.setTitle(appmap9T);
                    pre_dataSourceList_sc.add(appmap9);
                }

                // Called with the font colour read at the start of this Runnable.
                cb.bk(pre_dataSourceList_sc, userpreference_ui_lightapp_fontscolor);

            }
        });
    }

    /**
     * Reads the three stored JSON strings and parses each into a typed list, then calls bk2
     * synchronously.
     */
    public void homeLightCache(CallBack cb) {
        // A key that was never written defaults to "[]", which parses to an empty list rather than
        // null.
        String dataSourceList_sc_str = BaseMmkv.read(UserPreferenceDefault.sc, "[]");
        String dataSourceList_sc_more_str = BaseMmkv.read(UserPreferenceDefault.sc_more, "[]");
        String mMiniLists_str = BaseMmkv.read(UserPreferenceDefault.mMiniLists, "[]");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LauncherIconBean objects instead of generic maps.
        ArrayList<LauncherIconBean> dataSourceList_sc= gson.fromJson(dataSourceList_sc_str
                , new TypeToken<ArrayList<LauncherIconBean>>() {
                }.getType());
        ArrayList<LauncherIconBean> dataSourceList_sc_more= gson.fromJson(dataSourceList_sc_more_str
                , new TypeToken<ArrayList<LauncherIconBean>>() {
                }.getType());

        ArrayList<MiniProgramEvent> mMiniLists= gson.fromJson(mMiniLists_str
                , new TypeToken<ArrayList<MiniProgramEvent>>() {
                }.getType());


        // bk is not called on this path, so no font colour is delivered with cached data.
        cb.bk2(dataSourceList_sc, dataSourceList_sc_more, mMiniLists);
    }
}
