/*
 * Builds a cached catalogue of customizable function entries, each a SettleActivityBean keyed by
 * an integer pos, and turns a saved ordering of those positions into menu items for the left menu
 * or the bottom menu. getList fills the catalogue once from string and icon resources, and some
 * entries depend on OsUtil checks; getArray indexes that same list by pos. getMenuList reads the
 * saved order from UserPreference, or a built-in default, and may insert entries 57 and 58 once.
 * It then maps each pos through getArray into MenuItemBean objects and records the beans that have
 * an active icon. doFunc looks up the function a user assigned to a pos/tag pair and posts it on
 * EventBus. The static caches are unsynchronized and nothing in this class clears the catalogue,
 * so the first context and OS checks fix its contents.
 */
package com.example.moduledatabase.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.moduledatabase.R;
import com.example.moduledatabase.sp.UserPreference;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import app.util.ActionType;
import com.norvanex.modulebase.utils.OsUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class FunCutomUtil {
    /**
     * Package-visible index of the getList entries by getPos(), built on the first getArray call.
     * Because SparseArray.put replaces an existing key, the two separator rows that both use pos
     * -1 collapse to one: the later "function" separator overwrites the "page" one.
     */
    static SparseArray<SettleActivityBean> sparseArray;
    /**
     * Holds the beans from the most recent getMenuList call whose active icon is set. The same
     * list object is cleared and refilled on each call rather than replaced, so a reference
     * obtained earlier sees later menus' contents. It is null until getMenuList first runs.
     */
    private static ArrayList<SettleActivityBean> sHaveActiveList;


    /**
     * Hands out the shared list itself, so callers see the changes made by later getMenuList
     * calls; returns null if no menu has been built yet.
     */
    public static ArrayList<SettleActivityBean> getHaveActiveList() {
        return sHaveActiveList;
    }


    /**
     * This maps a tag through a lookup by matching index: intNre[i] becomes intOld[i]. For
     * example, 26 becomes ActionType.KEY_MENU and 0 becomes -3. The first match wins. A tag found
     * in neither array is returned unchanged.
     */
    public static int getNewTag(int oldtag) {
        int key_back = ActionType.KEY_BACK;
        int key_menu = ActionType.KEY_MENU;
        int key_center = ActionType.KEY_CENTER;
        int key_muti = ActionType.KEY_MULTI;
        int key_home = ActionType.KEY_HOME;

        // The two arrays are paired by index and must stay the same length and order. Because 4
        // appears twice in intNre and the loop stops at the first hit, 4 maps to key_muti and the
        // last pair (4 to -7) is never reached.
        int[] intNre = {15, 26, -2, 4, 9, 0, 1, 2, 3, 4};
        int[] intOld = {key_back, key_menu, key_center, key_muti, key_home, -3, -4, -5, -6, -7};

        // i follows the for-each position and is incremented only after a miss, so at the break it
        // is the index of the match; for example oldtag 9 matches at i = 4 and becomes key_home.
        int i = 0;
        for (int item : intNre) {
            if (oldtag == item) {
                oldtag = intOld[i];
                break;
            }
            i++;
        }
        return oldtag;
    }

    /**
     * Builds the index only once; mContext is passed to getList on that first call and is ignored
     * afterwards.
     */
    public static SparseArray<SettleActivityBean> getArray(Context mContext) {
        if (sparseArray == null) {
            sparseArray = new SparseArray<>();
            ArrayList<SettleActivityBean> list = getList(mContext);
            // Every function pos in getList is unique, so each is indexed once; only the pos -1
            // separators collide, and there the last one added wins.
            for (SettleActivityBean item : list) {
                sparseArray.put(item.getPos(), item);
            }
        }
        return sparseArray;
    }

    /**
     * Package-visible cache of the full catalogue; the order of the add calls below is the order
     * of the returned list.
     */
    static ArrayList<SettleActivityBean> settleActivityBeans;

    /**
     * A null context falls back to the application context, and only while the list is being
     * built; once cached, the argument has no effect and the OsUtil branches below are not
     * re-evaluated.
     */
    public static ArrayList<SettleActivityBean> getList(Context mContext) {
        if (settleActivityBeans == null) {
            settleActivityBeans = new ArrayList<>();
            if (mContext == null) {
                mContext = BaseApplication.getAppContext();
            }


            // Entry pos 0 is built with icon ids of 0, unlike the other function entries, which
            // all pass mipmap resources.
            settleActivityBeans.add(new SettleActivityBean(0, mContext.getResources().getString(R.string.set_null), SettleAdapter.ItemType.SELECT, "", 0, 0));
            // SBLIT rows use the shorter constructor with no icons and all share pos -1, so
            // getArray cannot tell them apart and getMenuList can reach at most one of them, and
            // only if -1 is in a saved order.
            settleActivityBeans.add(new SettleActivityBean(-1, mContext.getResources().getString(R.string.page), SettleAdapter.ItemType.SBLIT, ""));

            settleActivityBeans.add(new SettleActivityBean(2, mContext.getResources().getString(R.string.bookmark_settle), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_bookmark, R.mipmap.bar_bookmark_white));

            settleActivityBeans.add(new SettleActivityBean(3, mContext.getResources().getString(R.string.cl3), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_history, R.mipmap.bar_history_white));
            settleActivityBeans.add(new SettleActivityBean(8, mContext.getResources().getString(R.string.opendown), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_download, R.mipmap.bar_download_white));

            settleActivityBeans.add(new SettleActivityBean(12, mContext.getResources().getString(R.string.more_settle), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_settle, R.mipmap.bar_settle_white));

            // setIconActive supplies a third icon; getMenuList treats any bean whose active icon
            // is not -1 as one to list in sHaveActiveList.
            SettleActivityBean settle_hulian = new SettleActivityBean(53, mContext.getResources().getString(R.string.hulian_service), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_hulian, R.mipmap.bar_hulian_white);
            settle_hulian.setIconActive(R.mipmap.bar_hulian_yellow);
            settleActivityBeans.add(settle_hulian);

            // Pos 37 is added in both branches; only its label differs with isGecko.
            if (OsUtil.isGecko()) {
                settleActivityBeans.add(new SettleActivityBean(37, mContext.getResources().getString(R.string.tuozhan_meange), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_plug, R.mipmap.bar_plug_white));
            } else {
                settleActivityBeans.add(new SettleActivityBean(37, mContext.getResources().getString(R.string.plug_in_management), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_plug, R.mipmap.bar_plug_white));
            }
            settleActivityBeans.add(new SettleActivityBean(45, mContext.getResources().getString(R.string.settle_m), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_power, R.mipmap.bar_power_white));

            settleActivityBeans.add(new SettleActivityBean(-1, mContext.getResources().getString(R.string.function), SettleAdapter.ItemType.SBLIT, ""));


            settleActivityBeans.add(new SettleActivityBean(57, mContext.getResources().getString(R.string.ai_txt), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_txtai, R.mipmap.bar_txtai_white));

            settleActivityBeans.add(new SettleActivityBean(20, mContext.getResources().getString(R.string.page_search), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_search, R.mipmap.bar_search_white));
            settleActivityBeans.add(new SettleActivityBean(25, mContext.getResources().getString(R.string.search_in_window), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_searchwindow, R.mipmap.bar_searchwindow_white));


            // This longer constructor takes one more string resource after the two icons, which
            // the shorter form leaves out.
            settleActivityBeans.add(new SettleActivityBean(1, mContext.getResources().getString(R.string.window_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_float, R.mipmap.bar_float_white, mContext.getResources().getString(R.string.HomeActivity_windows)));
            settleActivityBeans.add(new SettleActivityBean(4, mContext.getResources().getString(R.string.muti_page_settle), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_multitask, R.mipmap.bar_multitask_white));

            SettleActivityBean settlePc = new SettleActivityBean(5, mContext.getResources().getString(R.string.go_pc_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_pc, R.mipmap.bar_pc_white, mContext.getResources().getString(R.string.pc_mode));
            settlePc.setIconActive(R.mipmap.bar_pc_yellow);
            settleActivityBeans.add(settlePc);
            SettleActivityBean settleBook = new SettleActivityBean(6, mContext.getResources().getString(R.string.go_read_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_book, R.mipmap.bar_book_white, mContext.getResources().getString(R.string.read_mode));
            settleBook.setIconActive(R.mipmap.bottom_book);
            settleActivityBeans.add(settleBook);
            SettleActivityBean settleMoon = new SettleActivityBean(7, mContext.getResources().getString(R.string.go_night_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_moon, R.mipmap.bar_moon_white, mContext.getResources().getString(R.string.night_mode));
            settleMoon.setIconActive(R.mipmap.bar_moon_yellow);
            settleActivityBeans.add(settleMoon);
            settleActivityBeans.add(new SettleActivityBean(9, mContext.getResources().getString(R.string.go_home), SettleAdapter.ItemType.SELECT, "", R.mipmap.ic_home_24px, R.mipmap.ic_home_24px_night));
            settleActivityBeans.add(new SettleActivityBean(10, mContext.getResources().getString(R.string.share), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_share, R.mipmap.bar_share_white));
            settleActivityBeans.add(new SettleActivityBean(11, mContext.getResources().getString(R.string.fresh_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_fresh, R.mipmap.bar_fresh_white));
            settleActivityBeans.add(new SettleActivityBean(13, mContext.getResources().getString(R.string.new_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_newpage, R.mipmap.bar_newpage_white));
            settleActivityBeans.add(new SettleActivityBean(14, mContext.getResources().getString(R.string.go_froword), SettleAdapter.ItemType.SELECT, "", R.mipmap.bottom_forward, R.mipmap.bottom_forward_white));
            settleActivityBeans.add(new SettleActivityBean(15, mContext.getResources().getString(R.string.go_back), SettleAdapter.ItemType.SELECT, "", R.mipmap.bottom_back, R.mipmap.bottom_back_white));
            settleActivityBeans.add(new SettleActivityBean(16, mContext.getResources().getString(R.string.last_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_lasttab, R.mipmap.bar_lasttab_white));
            settleActivityBeans.add(new SettleActivityBean(17, mContext.getResources().getString(R.string.next_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_nexttab, R.mipmap.bar_nexttab_white));
            settleActivityBeans.add(new SettleActivityBean(18, mContext.getResources().getString(R.string.recent_history), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_history, R.mipmap.bar_history_white));
            settleActivityBeans.add(new SettleActivityBean(30, mContext.getResources().getString(R.string.translate), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_translate, R.mipmap.bar_translate_white));
            // These checks use the application context rather than mContext. Pos 19 is omitted
            // when checkIsRainsee is true, while pos 21 is always present and only its two labels
            // change.
            if (!OsUtil.checkIsRainsee(BaseApplication.getAppContext()))
                settleActivityBeans.add(new SettleActivityBean(19, mContext.getResources().getString(R.string.open_yuyin), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_vellanex, R.mipmap.bar_vellanex_white, mContext.getResources().getString(R.string.yuyin_ass)));
            if (!OsUtil.checkIsRainsee(BaseApplication.getAppContext()))
                settleActivityBeans.add(new SettleActivityBean(21, mContext.getResources().getString(R.string.open_crx), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_plug, R.mipmap.bar_plug_white, mContext.getResources().getString(R.string.plug_manage)));
            else
                settleActivityBeans.add(new SettleActivityBean(21, mContext.getResources().getString(R.string.open_js_manage), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_plug, R.mipmap.bar_plug_white, mContext.getResources().getString(R.string.js_manager)));
            settleActivityBeans.add(new SettleActivityBean(31, mContext.getResources().getString(R.string.page_msg), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_more, R.mipmap.bar_more_white, mContext.getResources().getString(R.string.reside_simple_0)));
            settleActivityBeans.add(new SettleActivityBean(22, mContext.getResources().getString(R.string.open_qrcode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_qrcode, R.mipmap.bar_qrcode_white, mContext.getResources().getString(R.string.scankit_title)));
            settleActivityBeans.add(new SettleActivityBean(23, mContext.getResources().getString(R.string.web_to_top), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_top, R.mipmap.bar_top_white, mContext.getResources().getString(R.string.top)));
            settleActivityBeans.add(new SettleActivityBean(24, mContext.getResources().getString(R.string.web_to_bottom), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_bottom, R.mipmap.bar_bottom_white, mContext.getResources().getString(R.string.bottom)));
            settleActivityBeans.add(new SettleActivityBean(26, mContext.getResources().getString(R.string.open_menu), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_menu, R.mipmap.bar_menu_white));
            SettleActivityBean settleWuhen = new SettleActivityBean(35, mContext.getResources().getString(R.string.ignore_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_wuhen, R.mipmap.bar_wuhen_white);
            settleWuhen.setIconActive(R.mipmap.bar_wuhen_collect);
            settleActivityBeans.add(settleWuhen);
            settleActivityBeans.add(new SettleActivityBean(46, mContext.getResources().getString(R.string.web_search), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_websearch, R.mipmap.bar_websearch_white));
            SettleActivityBean settleCollect = new SettleActivityBean(47, mContext.getString(R.string.collect_s), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_collect, R.mipmap.bar_collect_white);
            settleCollect.setIconActive(R.mipmap.bar_collect_yellow);
            settleActivityBeans.add(settleCollect);

            SettleActivityBean settleActivityBean = new SettleActivityBean(32, mContext.getResources().getString(R.string.hand_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_hand, R.mipmap.bar_hand_white);
            settleActivityBean.setIconActive(R.mipmap.bar_hand_yellow);
            settleActivityBeans.add(settleActivityBean);

            // Pos 38 is added only when both checks are false, and pos 40 below only when
            // checkIsKitoGoogle is false.
            if (!OsUtil.checkIsGoogle(mContext) && !OsUtil.checkIsKitoGoogle())
                settleActivityBeans.add(new SettleActivityBean(38, mContext.getResources().getString(R.string.detect_update), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_update, R.mipmap.bar_update_white));
            settleActivityBeans.add(new SettleActivityBean(39, mContext.getResources().getString(R.string.close), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_quit, R.mipmap.bar_quit_white));
            if (!OsUtil.checkIsKitoGoogle())
                settleActivityBeans.add(new SettleActivityBean(40, mContext.getResources().getString(R.string.donate), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_donate, R.mipmap.bar_donate_white));
            settleActivityBeans.add(new SettleActivityBean(41,
                    mContext.getResources().getString(R.string.viewcode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_source, R.mipmap.bar_source_white));
            settleActivityBeans.add(new SettleActivityBean(42,
                    mContext.getResources().getString(R.string.auto_go), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_auto, R.mipmap.bar_auto_white));
            settleActivityBeans.add(new SettleActivityBean(43,
                    mContext.getResources().getString(R.string.pageread), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_voice, R.mipmap.bar_voice_white));
            settleActivityBeans.add(new SettleActivityBean(44,
                    mContext.getResources().getString(R.string.screen_bright), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_alight, R.mipmap.bar_alight_white));
            settleActivityBeans.add(new SettleActivityBean(51,
                    mContext.getResources().getString(R.string.capture_long_pic), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_capture, R.mipmap.bar_capture_white));
            // Positions 48, 49, 50 and 56 exist only when not Gecko, matching the default menu
            // orders in getMenuList, which include them only in the non-Gecko branches.
            if (!OsUtil.isGecko()) {
                SettleActivityBean settle_ua = new SettleActivityBean(48, mContext.getResources().getString(R.string.duli_ua3), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_ua, R.mipmap.bar_ua_white);
                settle_ua.setIconActive(R.mipmap.bar_ua_yellow);
                settleActivityBeans.add(settle_ua);
                SettleActivityBean settle_input = new SettleActivityBean(49, mContext.getResources().getString(R.string.save_Input), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_saveinput, R.mipmap.bar_saveinput_white);
                settle_input.setIconActive(R.mipmap.bar_saveinput_yellow);
                settleActivityBeans.add(settle_input);
                settleActivityBeans.add(new SettleActivityBean(50, mContext.getResources().getString(R.string.ad_filter), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_ad, R.mipmap.bar_ad_white));
                settleActivityBeans.add(new SettleActivityBean(56, mContext.getResources().getString(R.string.net_history), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_nethistory, R.mipmap.bar_nethistory_white));
            }

            SettleActivityBean settle_bigtxt = new SettleActivityBean(52, mContext.getResources().getString(R.string.big_txt), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_large_txt, R.mipmap.bar_large_txt_white);
            settle_bigtxt.setIconActive(R.mipmap.bar_large_txt_yellow);
            settleActivityBeans.add(settle_bigtxt);


            settleActivityBeans.add(new SettleActivityBean(54, mContext.getResources().getString(R.string.close_current_page), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_closetab, R.mipmap.bar_closetab_white));
            settleActivityBeans.add(new SettleActivityBean(55, mContext.getResources().getString(R.string.pdf), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_pdf, R.mipmap.bar_pdf_white));
            settleActivityBeans.add(new SettleActivityBean(58, mContext.getString(R.string.full_mode), SettleAdapter.ItemType.SELECT, "", R.mipmap.bar_full, R.mipmap.bar_full_white));
        }
        return settleActivityBeans;
    }


    /***
     * 执行用户为该按键设定的自定义功能，未设定时返回 false
     * @param pos
     * @param tag
     */
    public static boolean doFunc(int pos, int tag) {
        // The key combines both arguments, for example pos 2 and tag 15 give "CUTOMBOTTOM_2_15"; a
        // stored 0 or a missing key both mean no function is assigned.
        int need = UserPreference.read("CUTOMBOTTOM_" + pos + "_" + tag, 0);
        if (need == 0) {
            return false;
        }
        // The assigned number is sent as decimal text, so 20 becomes "20". The method returns true
        // once the event is posted, whether or not any subscriber handles it.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, need + ""));
        return true;
    }


    /**
     * Appends to mList without clearing it, so passing a list that already has items adds the menu
     * after them. Left and bottom keep separate saved orders under their own preference keys.
     */
    public static void getMenuList(ArrayList<MenuItemBean> mList, boolean isLeft, Context mContext) {
        String liststr;
        if (isLeft) {
            liststr = UserPreference.read("RESIDEDATA_LEFTv2", "");
        } else {
            liststr = UserPreference.read("RESIDEDATAv3", "");

        }

        // Per-side one-time flags such as "ADDMENUSleft" or "FULLSCREENNAMEbottom", defaulting to
        // true. While a flag is true, this method makes sure 57 or 58 is in the saved order, then
        // saves the flag as false.
        String sp_key_aitxt = "ADDMENUS" + (isLeft ? "left" : "bottom");
        boolean ADDMENUS = UserPreference.read(sp_key_aitxt, true);

        String sp_key_full = "FULLSCREENNAME" + (isLeft ? "left" : "bottom");
        boolean ADDFULLSCREN = UserPreference.read(sp_key_full, true);

        int[] finallist;
        // With no saved order a built-in default is used; every default already contains 57 and
        // 58, so the flags are just cleared. The default is not written back, so later calls keep
        // using it until an order is saved.
        if (TextUtils.isEmpty(liststr)) {
            if (isLeft) {
                if (OsUtil.isGecko()) {
                    finallist = new int[]{47, 57, 6, 30, 11, 31, 45, 5, 46, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53, 19, 36, 40, 22, 58};

                } else {
                    finallist = new int[]{47, 57, 6, 30, 11, 31, 45, 5, 46, 48, 49, 50, 56, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53, 19, 36, 40, 22, 58};
                }
            } else {
                if (OsUtil.isGecko()) {
                    finallist = new int[]{47, 57, 6, 30, 11, 7, 31, 45, 5, 46, 39, 32, 51, 52, 1, 35, 44, 55, 43, 42, 41, 38, 53, 19, 36, 40, 22, 58};

                } else {
                    finallist = new int[]{47, 7, 11, 32, 31, 45, 57, 5, 46, 30, 39, 51, 52, 1, 43, 50, 6, 35, 44, 55, 36, 49, 48, 56, 53, 38, 41, 42, 40, 22, 58};

                }
            }
            if (ADDMENUS) {
                UserPreference.save(sp_key_aitxt, false);
            }

            if (ADDFULLSCREN) {
                UserPreference.save(sp_key_full, false);
            }
        } else {
            // The saved order is a JSON int array such as "[47,11,32]", parsed with the shared
            // Gson instance.
            finallist = AppAllUseUtil.getInstance().getGson().fromJson(liststr, int[].class);
            if (ADDMENUS) {
                boolean haveTXT_AI_DRAW = false;
                try {
                    for (int item : finallist) {
                        if (item == 57) {
                            haveTXT_AI_DRAW = true;
                        }
                    }
                    if (haveTXT_AI_DRAW == false) {
                        // Entry 57 is put at the front by shifting the others right one slot, for
                        // example [47,11] becomes [57,47,11], and the new order is saved as JSON
                        // for the current side.
                        int[] dstArray = new int[finallist.length + 1];
                        System.arraycopy(finallist, 0, dstArray, 1, finallist.length);
                        dstArray[0] = 57;
                        finallist = dstArray;

                        if (isLeft) {
                            UserPreference.save("RESIDEDATA_LEFTv2", AppAllUseUtil.getInstance().getGson().toJson(finallist));
                        } else {
                            UserPreference.save("RESIDEDATAv3", AppAllUseUtil.getInstance().getGson().toJson(finallist));
                        }

                    }
                } catch (Exception e) {

                }


                // The flag is cleared even if the check or insertion above threw, so the migration
                // is tried only once per side.
                UserPreference.save(sp_key_aitxt, false);
            }



            if (ADDFULLSCREN) {
                boolean haveFull = false;
                try {
                    for (int item : finallist) {
                        if (item == 58) {
                            haveFull = true;
                        }
                    }
                    if (haveFull == false) {
                        // Entry 58 goes at the end instead, for example [57,47,11] becomes
                        // [57,47,11,58], and the updated order is saved for the current side.
                        int[] dstArray = Arrays.copyOf(finallist, finallist.length + 1);
                        dstArray[dstArray.length - 1] = 58;
                        finallist = dstArray;
                        if (isLeft) {
                            UserPreference.save("RESIDEDATA_LEFTv2", AppAllUseUtil.getInstance().getGson().toJson(finallist));
                        } else {
                            UserPreference.save("RESIDEDATAv3", AppAllUseUtil.getInstance().getGson().toJson(finallist));
                        }

                    }
                } catch (Exception ignored) {

                }
                // Cleared on every path through this branch, like the 57 flag, so the 58 check
                // also runs once per side.
                UserPreference.save(sp_key_full, false);

            }

        }

        // mContext reaches getList only if the catalogue has not been built yet.
        SparseArray<SettleActivityBean> beansMap = getArray(mContext);
        // The shared list is emptied here, so only the menu being built now supplies its entries.
        if (sHaveActiveList == null)
            sHaveActiveList = new ArrayList<>();
        else {
            sHaveActiveList.clear();
        }
        for (int item : finallist) {
            // A pos with no catalogue entry is skipped, so mList can get fewer items than
            // finallist has. Examples are 36, which the defaults contain but getList never adds,
            // or 48 saved earlier and now running on Gecko.
            SettleActivityBean temp = beansMap.get(item);
            if (temp != null) {
                // The icon is picked from nightMode at build time, so the menu must be rebuilt for
                // a change of night mode to show.
                MenuItemBean appmap5 = new MenuItemBean(temp.getSimpleName(), BaseApplication.getAppContext().nightMode ? temp.getIconNight() : temp.getIcon(), temp, temp.getPos());
                // A bean is added once for each time its pos appears in the order, so a repeated
                // pos gives repeated entries here and in mList.
                if (temp.getIconActive() != -1) {
                    sHaveActiveList.add(temp);
                }
                mList.add(appmap5);
            }

        }
    }
}
