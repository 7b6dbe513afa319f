/*
 * Builds and caches a static catalogue of menu actions, each a SettleActivityBean keyed by an
 * integer position id, and turns saved id orders into MenuItemBean lists for a left or bottom
 * menu. getAllItems creates the catalogue once and getItemsById indexes it. buildMenus reads a
 * saved Gson int array from BookmarkPrefs, or a mode-specific default, adds newer ids once per
 * flag, and maps each id through that index. Custom bottom slots store one chosen id under a
 * "CUTOMBOTTOM_" key, where 0 means unset, and the slot helpers read, resolve or fire that id
 * through EventBus. All state sits in static fields shared by every caller, and the catalogue
 * reflects the DeviceUtils flags at the moment it was first built.
 */
package app.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.moduledatabase.R;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import app.prefs.BookmarkPrefs;
import app.util.ActionType;
import app.util.BrowserConfig;
import app.util.DeviceUtils;

/**
 * Holds only static members; nothing here creates instances.
 */
public class SettleMenu {

    /**
     * Maps position id to catalogue bean, filled from menuItems on first use and kept for the life
     * of the process. Both section headers use id -1, so the map keeps only the later one, the
     * "function" header.
     */
    static SparseArray<SettleActivityBean> itemsById;
    /**
     * Catalogue cache. Once it is non-null, getAllItems returns this same list without rebuilding,
     * so later changes to device modes or resources are not reflected.
     */
    static ArrayList<SettleActivityBean> menuItems;

    /**
     * Reads the id stored for slot (type, num); for example, type 1 and num 2 read
     * "CUTOMBOTTOM_1_2". A value of 0 means no custom action, so the method returns false and
     * posts nothing. Otherwise it posts a DIFINEDFUC HomeActivityEvent carrying the id as a
     * decimal string, such as "47", and returns true. The id is not checked against the catalogue.
     */
    public static boolean fireCustomBottom(int type, int num){
        int pos = BookmarkPrefs.getInt("CUTOMBOTTOM_" + type + "_" + num, 0);
        if (pos == 0){
            return  false;
        }

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, pos + ""));
        return true;
    }

    /**
     * Uses the same key and test as fireCustomBottom but posts nothing, so a slot can be queried
     * without triggering it.
     */
    public static boolean hasCustomBottom(int type, int num) {
        return BookmarkPrefs.getInt("CUTOMBOTTOM_" + type + "_" + num, 0) != 0;
    }
        /**
         * The Context is used only on the first build, through getAllItems; later calls return the
         * cached map whatever context is passed.
         */
        public static SparseArray<SettleActivityBean> getItemsById(Context ac) {
        if (itemsById != null) {
            return itemsById;
        }

        itemsById = new SparseArray<SettleActivityBean>();
        ArrayList<SettleActivityBean> mMenuItems = getAllItems(ac);
        for (SettleActivityBean bean : mMenuItems) {
            // A later bean overwrites an earlier one with the same pos, which is how the two -1
            // headers collapse to one entry.
            itemsById.put(bean.getPos(), bean);
        }

        return itemsById;
    }

    /**
     * Reused across buildMenus calls. It is cleared and refilled rather than replaced, so a
     * reference obtained from getVisibleItems changes with each build.
     */
    private static ArrayList<SettleActivityBean> visibleItems;

    /**
     * Returns null until buildMenus has run once; after that it returns the shared list from the
     * last build.
     */
    public static ArrayList<SettleActivityBean> getVisibleItems() {
        return visibleItems;

    }

    /**
     * Resolves the slot's stored id against the catalogue and returns that bean's night icon
     * resource. It returns 0 when the slot is unset or the id is no longer in the list, for
     * instance 57 when features are restricted.
     */
    public static int getCustomIcon(int type, int num, Context ac) {
        int sBean = BookmarkPrefs.getInt("CUTOMBOTTOM_" + type + "_" + num, 0);
        if (sBean == 0) {
            return 0;
        }
        ArrayList<SettleActivityBean> mMenuItems = getAllItems(ac);
        for (SettleActivityBean bean : mMenuItems) {
            if (bean.getPos() == sBean) {
                return bean.getIconNight();
            }
        }
        return 0;
    }

    /**
     * Builds the full action catalogue in display order: a "none" entry, then headers (id -1,
     * SBLIT type) that separate the page and function groups, then SELECT entries with label,
     * icons and an optional short name. Several ids are added only under certain DeviceUtils
     * modes, and ids 21 and 37 change label by mode but keep the same id. Ids must stay unique
     * apart from -1, because getItemsById and saved menu orders refer to them.
     */
    public static ArrayList<SettleActivityBean> getAllItems(Context ac) {
        if (menuItems != null) {
            return menuItems;
        }

        menuItems = new ArrayList<>();

        // A null context falls back to the application context, so callers without an Activity can
        // still build the catalogue.
        if (ac == null) {
            ac = BaseApplication.getAppContext();
        }
        // Id 0 matches the "unset" value of the custom slots, so the empty choice and an
        // unassigned slot share this id; the entry carries no icons.
        menuItems.add(new SettleActivityBean(0, ac.getResources().getString(R.string.set_null), SettleAdapter.ItemType.SELECT, "", 0, 0));
        menuItems.add(new SettleActivityBean(-1, ac.getResources().getString(R.string.page), SettleAdapter.ItemType.SBLIT, ""));

        int icon = R.drawable.ic_menu_collect;
        menuItems.add(new SettleActivityBean(2, ac.getResources().getString(R.string.bookmark_settle), SettleAdapter.ItemType.SELECT, "", icon, icon));

        icon = R.drawable.ic_menu_history;
        menuItems.add(new SettleActivityBean(3, ac.getResources().getString(R.string.cl3), SettleAdapter.ItemType.SELECT, "", icon, icon));

        icon = R.drawable.ic_menu_download;
        menuItems.add(new SettleActivityBean(8, ac.getResources().getString(R.string.opendown), SettleAdapter.ItemType.SELECT, "", icon, icon));

        icon = R.drawable.ic_menu_settle;
        menuItems.add(new SettleActivityBean(12, ac.getResources().getString(R.string.more_settle), SettleAdapter.ItemType.SELECT, "", icon, icon));

        icon = R.drawable.ic_menu_hulian;
        // Beans given setIconActive also land in visibleItems during buildMenus, because that list
        // takes only beans whose active icon is not -1.
        SettleActivityBean settleActivityBean = new SettleActivityBean(53, ac.getResources().getString(R.string.hulian_service), SettleAdapter.ItemType.SELECT, "", icon, icon);
        settleActivityBean.setIconActive(R.mipmap.bar_hulian_yellow);
        menuItems.add(settleActivityBean);

        // Id 37 is always added, with the extension-management label in lite or limited mode and
        // the plug-in label otherwise.
        if (DeviceUtils.isLiteMode() || DeviceUtils.isLimitedMode()) {
            menuItems.add(new SettleActivityBean(37, ac.getResources().getString(R.string.tuozhan_meange), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_extension2, R.drawable.ic_menu_extension2));
        } else {
            menuItems.add(new SettleActivityBean(37, ac.getResources().getString(R.string.plug_in_management), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_extension2, R.drawable.ic_menu_extension2));
        }
        menuItems.add(new SettleActivityBean(45, ac.getString(R.string.web_settle_2), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_power, R.drawable.ic_menu_power));

        menuItems.add(new SettleActivityBean(-1, ac.getResources().getString(R.string.function), SettleAdapter.ItemType.SBLIT, ""));

       
        // The AI entry 57 exists only when features are not restricted; buildMenus skips it in any
        // saved order that contains it.
        if (!DeviceUtils.isFeatureRestricted()) {
            menuItems.add(new SettleActivityBean(57, ac.getResources().getString(R.string.ai_txt), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_ai, R.drawable.ic_menu_ai));
        }

        menuItems.add(new SettleActivityBean(62, ac.getString(R.string.subscribe), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_rss, R.drawable.ic_menu_rss));


        menuItems.add(new SettleActivityBean(20, ac.getResources().getString(R.string.page_search), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_search, R.drawable.ic_menu_search));
        menuItems.add(new SettleActivityBean(25, ac.getResources().getString(R.string.search_in_window), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_search, R.drawable.ic_menu_search));


        // The floating window entry 1 is left out only in limited mode. The limited default orders
        // still list 1, and buildMenus skips it there.
        if (!DeviceUtils.isLimitedMode()) {
            icon = R.drawable.ic_menu_float;
            menuItems.add(new SettleActivityBean(1, ac.getResources().getString(R.string.window_page), SettleAdapter.ItemType.SELECT, "", icon, icon, ac.getResources().getString(R.string.HomeActivity_windows)));
        }


        icon = R.drawable.ic_menu_multitask;
        menuItems.add(new SettleActivityBean(4, ac.getResources().getString(R.string.muti_page_settle), SettleAdapter.ItemType.SELECT, "", icon, icon));

        icon = R.drawable.ic_menu_pc;
        settleActivityBean = new SettleActivityBean(5, ac.getResources().getString(R.string.go_pc_mode), SettleAdapter.ItemType.SELECT, "", icon, icon, ac.getResources().getString(R.string.pc_mode));
        settleActivityBean.setIconActive(R.mipmap.bar_pc_yellow);
        menuItems.add(settleActivityBean);

        icon = R.drawable.ic_menu_read;
        settleActivityBean = new SettleActivityBean(6, ac.getResources().getString(R.string.go_read_mode), SettleAdapter.ItemType.SELECT, "", icon, icon, ac.getResources().getString(R.string.read_mode));
        settleActivityBean.setIconActive(R.mipmap.bottom_book);
        menuItems.add(settleActivityBean);


        menuItems.add(new SettleActivityBean(59, ac.getString(R.string.pic_mode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_pic, R.drawable.ic_menu_pic));

        icon = R.drawable.ic_menu_night;
        settleActivityBean = new SettleActivityBean(7, ac.getResources().getString(R.string.go_night_mode), SettleAdapter.ItemType.SELECT, "", icon, icon, ac.getResources().getString(R.string.night_mode));
        settleActivityBean.setIconActive(R.mipmap.bar_moon_yellow);
        menuItems.add(settleActivityBean);


        icon = R.drawable.ic_menu_home;
        menuItems.add(new SettleActivityBean(9, ac.getResources().getString(R.string.go_home), SettleAdapter.ItemType.SELECT, "", icon, icon));

        menuItems.add(new SettleActivityBean(10, ac.getResources().getString(R.string.share), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_share, R.drawable.ic_menu_share));
        menuItems.add(new SettleActivityBean(11, ac.getResources().getString(R.string.fresh_page), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_refresh_share, R.drawable.ic_menu_refresh_share));
        menuItems.add(new SettleActivityBean(13, ac.getResources().getString(R.string.new_page), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_add_new, R.drawable.ic_menu_add_new));
        menuItems.add(new SettleActivityBean(14, ac.getResources().getString(R.string.go_froword), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_forward_new, R.drawable.ic_menu_forward_new));
        menuItems.add(new SettleActivityBean(15, ac.getResources().getString(R.string.go_back), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_back, R.drawable.ic_menu_back));
        menuItems.add(new SettleActivityBean(16, ac.getResources().getString(R.string.last_page), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_last_tab, R.drawable.ic_menu_last_tab));
        menuItems.add(new SettleActivityBean(17, ac.getResources().getString(R.string.next_page), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_next_tab, R.drawable.ic_menu_next_tab));
        menuItems.add(new SettleActivityBean(18, ac.getResources().getString(R.string.recent_history), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_history, R.drawable.ic_menu_history));
        menuItems.add(new SettleActivityBean(30, ac.getResources().getString(R.string.translate), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_translate, R.drawable.ic_menu_translate));
        // Voice (19) needs both extension support and voice availability. The extension check uses
        // the app context even when a different context was passed.
        if (!DeviceUtils.isCrxUnsupported(BaseApplication.getAppContext()) && !DeviceUtils.isVoiceUnavailable(ac)) {
            menuItems.add(new SettleActivityBean(19, ac.getResources().getString(R.string.open_yuyin), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_voice_assistant, R.drawable.ic_menu_voice_assistant, ac.getResources().getString(R.string.yuyin_ass)));
        }
        if (!DeviceUtils.isCrxUnsupported(BaseApplication.getAppContext())) {
            menuItems.add(new SettleActivityBean(21, ac.getResources().getString(R.string.open_crx), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_extension3, R.drawable.ic_menu_extension3, ac.getResources().getString(R.string.plug_manage)));
        } else {
            menuItems.add(new SettleActivityBean(21, ac.getResources().getString(R.string.open_js_manage), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_extension3, R.drawable.ic_menu_extension3, ac.getResources().getString(R.string.js_manager)));

        }
        menuItems.add(new SettleActivityBean(31, ac.getResources().getString(R.string.reside_simple_0), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_toolbox, R.drawable.ic_menu_toolbox, ac.getResources().getString(R.string.reside_simple_0)));
        menuItems.add(new SettleActivityBean(22, ac.getResources().getString(R.string.open_qrcode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_qrcode, R.drawable.ic_menu_qrcode, ac.getResources().getString(R.string.scankit_title)));
        menuItems.add(new SettleActivityBean(23, ac.getResources().getString(R.string.web_to_top), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_top, R.drawable.ic_menu_top, ac.getResources().getString(R.string.top)));
        menuItems.add(new SettleActivityBean(24, ac.getResources().getString(R.string.web_to_bottom), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_bottom, R.drawable.ic_menu_bottom, ac.getResources().getString(R.string.bottom)));
        menuItems.add(new SettleActivityBean(60, ac.getString(R.string.last_page_0), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_prev_page, R.drawable.ic_menu_prev_page));
        menuItems.add(new SettleActivityBean(61, ac.getString(R.string.next_page_0), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_next_page, R.drawable.ic_menu_next_page));


        menuItems.add(new SettleActivityBean(26, ac.getResources().getString(R.string.open_menu), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_menu, R.drawable.ic_menu_menu));
        settleActivityBean = new SettleActivityBean(35, ac.getResources().getString(R.string.ignore_mode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_incognito, R.drawable.ic_menu_incognito);
        settleActivityBean.setIconActive(R.mipmap.bar_wuhen_collect);
        menuItems.add(settleActivityBean);
        menuItems.add(new SettleActivityBean(46, ac.getResources().getString(R.string.web_search), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_search, R.drawable.ic_menu_search));

        settleActivityBean = new SettleActivityBean(47, ac.getString(R.string.collect_s), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_collect_star, R.drawable.ic_menu_collect_star);
        settleActivityBean.setIconActive(R.mipmap.bar_collect_yellow);
        menuItems.add(settleActivityBean);

        settleActivityBean = new SettleActivityBean(32, ac.getResources().getString(R.string.hand_mode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_hand, R.drawable.ic_menu_hand);
        settleActivityBean.setIconActive(R.mipmap.bar_hand_yellow);
        menuItems.add(settleActivityBean);

        // The update check 38 needs updates enabled and a non-store build; the donate entry 40
        // depends only on a non-store build.
        if (!DeviceUtils.isUpdateDisabled(ac) && !DeviceUtils.isStoreBuild()) {
            menuItems.add(new SettleActivityBean(38, ac.getResources().getString(R.string.detect_update), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_update, R.drawable.ic_menu_update));
        }
        menuItems.add(new SettleActivityBean(39, ac.getResources().getString(R.string.quit), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_quit, R.drawable.ic_menu_quit));

        if (!DeviceUtils.isStoreBuild()) {
            menuItems.add(new SettleActivityBean(40, ac.getResources().getString(R.string.donate), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_donate, R.drawable.ic_menu_donate));
        }

        // The Devtools label is a literal rather than a resource string, so it is not localised.
        settleActivityBean = new SettleActivityBean(65, "Devtools", SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_code_source, R.drawable.ic_menu_code_source);
        settleActivityBean.setIconActive(R.drawable.ic_menu_code_source);
        menuItems.add(settleActivityBean);
        menuItems.add(new SettleActivityBean(41, ac.getResources().getString(R.string.viewcode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_view_code, R.drawable.ic_menu_view_code));
        if (!DeviceUtils.isFeatureRestricted()) {
            menuItems.add(new SettleActivityBean(42, ac.getResources().getString(R.string.auto_go), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_auto_refresh, R.drawable.ic_menu_auto_refresh));
        }

        menuItems.add(new SettleActivityBean(43, ac.getResources().getString(R.string.pageread), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_voice, R.drawable.ic_menu_voice));
        menuItems.add(new SettleActivityBean(44, ac.getResources().getString(R.string.screen_bright), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_brightness, R.drawable.ic_menu_brightness));
        menuItems.add(new SettleActivityBean(51, ac.getResources().getString(R.string.capture_long_pic), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_capture, R.drawable.ic_menu_capture));
        // Ids 48, 49, 50 and 56 are added only outside lite and limited modes, and the lite and
        // limited default orders leave them out to match.
        if (!DeviceUtils.isLiteMode() && !DeviceUtils.isLimitedMode()) {
            settleActivityBean = new SettleActivityBean(48, ac.getResources().getString(R.string.duli_ua3), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_ua, R.drawable.ic_menu_ua);
            settleActivityBean.setIconActive(R.drawable.ic_menu_ua);
            menuItems.add(settleActivityBean);

            settleActivityBean = new SettleActivityBean(49, ac.getResources().getString(R.string.save_Input), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_save_input, R.drawable.ic_menu_save_input);
            settleActivityBean.setIconActive(R.drawable.ic_menu_save_input);
            menuItems.add(settleActivityBean);

            menuItems.add(new SettleActivityBean(50, ac.getResources().getString(R.string.ad_filter), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_ad_filter, R.drawable.ic_menu_ad_filter));

            menuItems.add(new SettleActivityBean(56, ac.getResources().getString(R.string.net_history), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_network_log, R.drawable.ic_menu_network_log));
        }

        // Id 52 keeps a single entry whose label depends on mode: big text normally, scale in lite
        // or limited mode.
        String textScale = ac.getResources().getString(R.string.big_txt);
        if (DeviceUtils.isLiteMode() || DeviceUtils.isLimitedMode()) {
            textScale = ac.getResources().getString(R.string.scale);

        }
        settleActivityBean = new SettleActivityBean(52, textScale, SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_zoom, R.drawable.ic_menu_zoom);
        settleActivityBean.setIconActive(R.mipmap.bar_large_txt_yellow);
        menuItems.add(settleActivityBean);


        menuItems.add(new SettleActivityBean(54, ac.getResources().getString(R.string.close_current_page), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_close_tab, R.drawable.ic_menu_close_tab));
        menuItems.add(new SettleActivityBean(55, ac.getResources().getString(R.string.pdf), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_pdf, R.drawable.ic_menu_pdf));
        menuItems.add(new SettleActivityBean(58, ac.getString(R.string.full_mode), SettleAdapter.ItemType.SELECT, "", R.drawable.ic_menu_more_full, R.drawable.ic_menu_more_full));
        return menuItems;
    }


    /**
     * Returns the slot's stored id only if a catalogue bean still carries it, otherwise 0. When
     * found, the result equals the stored value, so the method works as a validity check.
     */
    public static int getCustomId(int type, int num, Context ac) {
        int sBean = BookmarkPrefs.getInt("CUTOMBOTTOM_" + type + "_" + num, 0);
        if (sBean == 0) {
            return 0;
        }
        ArrayList<SettleActivityBean> mMenuItems = getAllItems(ac);
        for (SettleActivityBean bean : mMenuItems) {
            if (bean.getPos() == sBean) {
                return bean.getPos();
            }
        }
        return 0;
    }

    /**
     * Fills items with one MenuItemBean per id in the saved order for the left menu (isLeft true)
     * or the bottom menu, and rebuilds visibleItems. Five boolean prefs, each suffixed "left" or
     * "bottom" and defaulting to true, act as one-time migrations that add ids 57, 62, 65, 58 and
     * 59 to an existing saved order. New entries are appended to items, and any entries the caller
     * already put there are kept.
     */
    public static void buildMenus(ArrayList<MenuItemBean> items, boolean isLeft, Context ac) {
        int[] commonDespMenus = null;
        // An empty string means no order has been saved yet for this menu; the left and bottom
        // menus use separate keys.
        String JsonStr = "";
        if(isLeft)
            JsonStr = BookmarkPrefs.getString("RESIDEDATA_LEFTv2", "");
        else
            JsonStr = BookmarkPrefs.getString("RESIDEDATAv3", "");
        String name = "ADDMENUS";
        if(isLeft)
            name +="left";
        else
            name +="bottom";
        boolean ADDMENUS = BookmarkPrefs.getBoolean(name, true);

        String addDingyueKey = "ADDDINGYUE";
        if(isLeft)
            addDingyueKey +="left";
        else
            addDingyueKey +="bottom";
        boolean ADDDINGYUE = BookmarkPrefs.getBoolean(addDingyueKey, true);

        String addDevtoolKey = "ADDDEVTOOL";
        if(isLeft)
            addDevtoolKey +="left";
        else
            addDevtoolKey +="bottom";
        boolean ADDDEVTOOL = BookmarkPrefs.getBoolean(addDevtoolKey, true);


        String fullscreenNameKey = "FULLSCREENNAME";
        if(isLeft)
            fullscreenNameKey +="left";
        else
            fullscreenNameKey +="bottom";
        boolean FULLSCREENNAME = BookmarkPrefs.getBoolean(fullscreenNameKey, true);

        String addPicKey = "ADDPICNAME";
        if(isLeft)
            addPicKey +="left";
        else
            addPicKey +="bottom";
        boolean ADDPICNAME = BookmarkPrefs.getBoolean(addPicKey, true);
        // Without a saved order, a default list for the current mode is used. Every default
        // already contains 57, 62, 65, 58 and 59, so each migration flag is cleared here without
        // editing the list, and nothing is written to the order key.
        if (TextUtils.isEmpty(JsonStr)) {
            if (isLeft) {
                if (DeviceUtils.isLiteMode()) {
                    commonDespMenus = new int[]{47, 57, 62,
                            6, 30, 11, 31, 45, 5, 46, 59, 32, 65, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53,19, 36, 40, 22,58};
                } else if (DeviceUtils.isLimitedMode()) {
                    commonDespMenus = new int[]{47, 57, 62,  6, 30, 11, 31, 45, 5, 46, 59, 65, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53,19, 36, 40, 22,58};


                } else {
                    commonDespMenus = new int[]{47,  57, 62,  6, 30, 11,31,45,5,65,46, 48, 49, 50,  56, 59, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53, 19, 36, 40, 22,58};


                }
            } else {
                if (DeviceUtils.isLiteMode()) {
                    commonDespMenus = new int[]{47,  57, 62,  6, 30, 11,7,  31, 45,  59, 65,5, 46, 39, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53,19, 36, 40, 22,58};


                } else if (DeviceUtils.isLimitedMode()) {
                    commonDespMenus = new int[]{47,  57, 62,  6, 30, 11,7,  31, 45,  65,  59,5, 46, 39, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53,19, 36, 40, 22,58};
                } else {
                    commonDespMenus = new int[]{47,57, 62, 59, 32, 31, 45,7,  5, 65, 46, 30, 39, 51, 52, 1, 43,50, 6, 35, 44, 55, 36,49,48, 56,  53, 38, 41, 42, 40, 22,58};
                }
            }
            if(ADDMENUS){
                BookmarkPrefs.setBoolean(name,false);
            }
            if(ADDDINGYUE){
                BookmarkPrefs.setBoolean(addDingyueKey,false);
            }
            if(ADDDEVTOOL){
                BookmarkPrefs.setBoolean(addDevtoolKey,false);
            }
            if(FULLSCREENNAME){
                BookmarkPrefs.setBoolean(fullscreenNameKey,false);
            }
            if(ADDPICNAME){
                BookmarkPrefs.setBoolean(addPicKey,false);
            }
        } else {
            // A saved order is a Gson-encoded int array, such as "[9,10]".
            commonDespMenus = BrowserConfig.getInstance().getGson().fromJson(JsonStr, int[].class);
            //修改菜单样式
            if(ADDMENUS) {
                // Ids 57, 62 and 65 are prepended when absent, so applied in this order they end
                // up as 65, 62, 57 at the front. A saved [9,10] with all flags set becomes
                // [65,62,57,9,10], and appending 58 and 59 then gives [65,62,57,9,10,58,59]. Each
                // change is written back to the same key at once.
                try {
                    boolean haveIt = false;
                    for (int c : commonDespMenus) {
                        if (c == 57) {
                            haveIt = true;
                        }
                    }
                    if (!haveIt) {
                        int[] array = new int[commonDespMenus.length + 1];
                        // Copies the old ids one slot to the right, leaving index 0 free for the
                        // new id.
                        System.arraycopy(commonDespMenus, 0, array, 1, commonDespMenus.length);
                        array[0] = 57;
                        commonDespMenus = array;
                        try {
                            if (isLeft)
                                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                            else
                                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                        } catch (Exception ee) {

                        }

                    }
                } catch (Exception e) {

                }
                // The flag is cleared even if the check or save threw an exception, so this
                // migration is attempted only once per menu.
                BookmarkPrefs.setBoolean(name,false);
            }
            if(ADDDINGYUE) {
                try {
                    boolean haveIt = false;
                    for (int c : commonDespMenus) {
                        if (c == 62) {
                            haveIt = true;
                        }
                    }
                    if (!haveIt) {
                        int[] array = new int[commonDespMenus.length + 1];
                        System.arraycopy(commonDespMenus, 0, array, 1, commonDespMenus.length);
                        array[0] = 62;
                        commonDespMenus = array;
                        try {
                            if (isLeft)
                                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                            else
                                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                        } catch (Exception ee) {

                        }

                    }
                } catch (Exception e) {

                }
                // The same one-shot rule applies to id 62.
                BookmarkPrefs.setBoolean(addDingyueKey,false);
            }
            if(ADDDEVTOOL) {
                try {
                    boolean haveIt = false;
                    for (int c : commonDespMenus) {
                        if (c == 65) {
                            haveIt = true;
                        }
                    }
                    if (!haveIt) {
                        int[] array = new int[commonDespMenus.length + 1];
                        System.arraycopy(commonDespMenus, 0, array, 1, commonDespMenus.length);
                        array[0] = 65;
                        commonDespMenus = array;
                        try {
                            if (isLeft)
                                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                            else
                                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                        } catch (Exception ee) {

                        }

                    }
                } catch (Exception e) {

                }
                // The same one-shot rule applies to id 65.
                BookmarkPrefs.setBoolean(addDevtoolKey,false);
            }
            if(FULLSCREENNAME) {
                try {
                    boolean haveIt = false;
                    for (int c : commonDespMenus) {
                        if (c == 58) {
                            haveIt = true;
                        }
                    }
                    if (!haveIt) {
                        // Unlike the first three, ids 58 and 59 are appended. copyOf pads the new
                        // last slot with 0, which is then overwritten.
                        int[] array = Arrays.copyOf(commonDespMenus, commonDespMenus.length + 1);
                        array[array.length - 1] = 58;
                        commonDespMenus = array;
                        try {
                            if (isLeft)
                                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                            else
                                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                        } catch (Exception ee) {

                        }

                    }
                } catch (Exception e) {

                }

                // Cleared after a single attempt, as with the other flags.
                BookmarkPrefs.setBoolean(fullscreenNameKey,false);
            }
            if(ADDPICNAME) {
                try {
                    boolean haveIt = false;
                    for (int c : commonDespMenus) {
                        if (c == 59) {
                            haveIt = true;
                        }
                    }
                    if (!haveIt) {
                        int[] array = Arrays.copyOf(commonDespMenus, commonDespMenus.length + 1);
                        array[array.length - 1] = 59;
                        commonDespMenus = array;
                        try {
                            if (isLeft)
                                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                            else
                                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(commonDespMenus));
                        } catch (Exception ee) {

                        }

                    }
                } catch (Exception e) {

                }

                // Cleared after a single attempt, as with the other flags.
                BookmarkPrefs.setBoolean(addPicKey,false);
            }
        }

        // getItemsById already returns the cache when it is set, so this check only skips the
        // call.
        if (itemsById == null) {
            itemsById = getItemsById(ac);
        }
        // Clearing instead of reassigning keeps the same instance that getVisibleItems handed out.
        if (visibleItems == null) {
            visibleItems = new ArrayList<>();
        } else {
            visibleItems.clear();
        }
        // Ids with no catalogue bean are skipped. For example, 36 appears in every default order
        // but is never added to the catalogue, and mode-dependent ids such as 57 or 48 drop out
        // the same way. The order in items follows the id array.
        for (int i = 0; i < commonDespMenus.length; i++) {
            SettleActivityBean bean = itemsById.get(commonDespMenus[i]);
            if (bean != null) {
                // The icon is chosen once, from the app-wide night flag at build time, so items
                // must be rebuilt after a theme change.
                MenuItemBean menuItemBean = new MenuItemBean(bean.getSimpleName(), BaseApplication.getAppContext().nightMode ? bean.getIconNight() : bean.getIcon(), bean,
                        bean.getPos());
                // visibleItems receives the bean itself, not the MenuItemBean, and only for beans
                // with an active icon.
                if (bean.getIconActive() != -1) {
                    visibleItems.add(bean);
                }
                items.add(menuItemBean);
            }
        }
    }

    /**
     * Translates a menu id to an action code through two parallel arrays: the index of the first
     * match in swidget picks the entry in cwidget. For example, 15 gives ActionType.BACK, 26 gives
     * ActionType.MENU and 0 gives -3. Since 4 sits at index 3 and again at index 9, the first
     * match wins and 4 gives ActionType.MULTI_WINDOW. Ids not listed, such as 47, are returned
     * unchanged.
     */
    public static int mapActionId(int actionId) {
        int[] swidget = {15, 26, -2, 4, 9, 0, 1, 2, 3, 4};
        int[] cwidget = {ActionType.BACK, ActionType.MENU, ActionType.NONE, ActionType.MULTI_WINDOW, ActionType.HOME, -3, -4, -5, -6, -7};
        // Tracks the index of k by hand, because the for-each loop provides no index for reading
        // cwidget.
        int id = 0;
        for (int k : swidget) {
            if (actionId == k) {
                return cwidget[id];
            }
            id += 1;
        }
        return actionId;
    }


}
