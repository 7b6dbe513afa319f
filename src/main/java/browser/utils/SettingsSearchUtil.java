/*
 * Gathers the setting rows declared by each settings screen into one flat list that a settings
 * search can match against. Each row is paired with the activity class that hosts it, so a hit can
 * open the right screen. collectSearchResults calls each screen's static builder in a fixed order
 * and hands the output to appendResults. appendResults drops headers, separators and unnamed rows,
 * and rewrites the rest into selectable entries. The list follows the call order, so results stay
 * grouped by host screen.
 */
package browser.utils;

import android.content.Context;
import android.text.TextUtils;

import browser.ui.activities.SettingsActivity;
import browser.ui.activities.settle.BackupSettleActivity;
import browser.ui.activities.settle.BookmarkSettleActivity;
import browser.ui.activities.settle.DownloadSettleActivity;
import browser.ui.activities.settle.FoldDeviceActivity;
import browser.ui.activities.settle.HomeSettleActivity;
import browser.ui.activities.settle.MenuSettleActivity;
import browser.ui.activities.settle.ObsessionSettleActivity;
import browser.ui.activities.settle.PlugSettleActivity;
import browser.ui.activities.settle.SearchSettleActivity;
import browser.ui.activities.settle.StyleSettleActivity;
import browser.ui.activities.settle.VideoExoSettleActivity;
import browser.ui.activities.settle.VideoHelpSettleActivity;
import browser.ui.activities.settle.VideoSettleActivity;
import browser.ui.activities.settle.WebSettleActivity;

import com.norvanex.moduleadblockview.AdSettleActivity;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BasePasswordBackActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtils;

public class SettingsSearchUtil {

    /**
     * 搜索结果的封装类，包含原始数据和目标Activity类信息
     */
    public static class SearchResultBean {
        /**
         * The row as rewritten by appendResults: its intro is emptied and its type is set to
         * SELECT.
         */
        public SettleActivityBean bean;
        /**
         * Activity to launch when this result is picked; for password rows it is the class found
         * by reflection, not a compile-time reference.
         */
        public Class<?> targetActivity;

        public SearchResultBean(SettleActivityBean bean, Class<?> targetActivity) {
            this.bean = bean;
            this.targetActivity = targetActivity;
        }
    }

    /**
     * 获取所有设置项的列表，用于搜索。
     * 每个设置项都包含了它的宿主 Activity Class，以便跳转。
     * @param context 用于获取字符串资源
     * @return 包含所有设置项的列表
     */
    public static List<SearchResultBean> collectSearchResults(Context context) {
        ArrayList<SearchResultBean> list = new ArrayList<>();

        // 尝试找到 PassWordActivity（gecko 或 chrome 内核各自的实现，都不存在时为 null）
        Class<?> passwordActivityCls = null;
        // The gecko class is tried first and the chrome class is only looked up when the gecko one
        // is absent, so if both exist the gecko one wins.
        try {
            passwordActivityCls = Class.forName("com.norvanex.geckomainbase.PassWordActivity");
        } catch (ClassNotFoundException e1) {
            try {
                passwordActivityCls = Class.forName("com.norvanex.chromemainbase.PassWordActivity");
            } catch (ClassNotFoundException e2) {
                passwordActivityCls = null;
            }
        }

        // 开始逐个组装
        appendResults(list, SettingsActivity.buildSettleItems(context), SettingsActivity.class);
        // Each call appends right after the previous one, so the order of these lines is the order
        // in which search results from each screen appear.
        appendResults(list, PlugSettleActivity.buildSettleItems(context), PlugSettleActivity.class);
        appendResults(list, SearchSettleActivity.buildSearchItems(context), SearchSettleActivity.class);
        appendResults(list, ObsessionSettleActivity.buildSettleItems(context), ObsessionSettleActivity.class);
        appendResults(list, HomeSettleActivity.buildSettleBeans(context), HomeSettleActivity.class);
        appendResults(list, FoldDeviceActivity.buildItems(context), FoldDeviceActivity.class);
        appendResults(list, BackupSettleActivity.buildSettleItems(context), BackupSettleActivity.class);
        appendResults(list, MenuSettleActivity.buildItems(context), MenuSettleActivity.class);
        appendResults(list, VideoSettleActivity.buildSettleItems(context), VideoSettleActivity.class);
        appendResults(list, VideoHelpSettleActivity.buildSettleItems(context), VideoHelpSettleActivity.class);
        appendResults(list, VideoExoSettleActivity.buildDefaultSettleList(context), VideoExoSettleActivity.class);
        appendResults(list, StyleSettleActivity.buildSettleList(context), StyleSettleActivity.class);
        appendResults(list, WebSettleActivity.getSettleItems(context), WebSettleActivity.class);
        appendResults(list, DownloadSettleActivity.buildSettleList(context), DownloadSettleActivity.class);
        appendResults(list, BookmarkSettleActivity.buildSettleItems(context), BookmarkSettleActivity.class);

        // 密码箱
        if (passwordActivityCls != null) {
            // Password rows come from the shared base activity's builder but point at whichever
            // subclass was found; when neither class exists these rows are left out entirely.
            appendResults(list, BasePasswordBackActivity.buildSettleItems(context), passwordActivityCls);
        }

        // AdBlock 设置
        if (!DeviceUtils.isEnabled() && !DeviceUtils.isDebugMode()) {
            // Ad-block rows are added only when DeviceUtils.isEnabled() and
            // DeviceUtils.isDebugMode() both return false.
            appendResults(list, AdSettleActivity.buildSettleItems(context), AdSettleActivity.class);
        }

        // When every builder yields null or only skipped rows, this is an empty list rather than
        // null.
        return list;
    }

    /**
     * A null list or null entry just contributes nothing. The beans are changed in place rather
     * than copied, so any other holder of the same objects sees the cleared intro and the SELECT
     * type.
     */
    private static void appendResults(List<SearchResultBean> list, ArrayList<SettleActivityBean> beans, Class<?> cls) {
        if (beans == null) return;
        for (SettleActivityBean bean : beans) {
            if (bean == null) continue;

            // 排除标题和分割线
            if (bean.getType() == SettleAdapter.ItemType.MAINTITLE || bean.getType() == SettleAdapter.ItemType.SBLIT) {
                continue;
            }
            // 排除无名称的项
            if (TextUtils.isEmpty(bean.getName())) continue;

            // 清空介绍（intro），并改为可选择的类型
            bean.setIntro("");
            // Every kept row ends up as SELECT whatever type it had on its own screen, so its
            // original type is not available from this list.
            bean.setType(SettleAdapter.ItemType.SELECT);
            list.add(new SearchResultBean(bean, cls));
        }
    }
}
