/*
 * Builds and drives the browser's top-level settings screen: a list of section headers and
 * entries, each keyed by an integer pos, that open sub-settings activities, dialogs or system
 * screens when tapped. onInitialized builds the entries with buildSettleItems on a pool thread. On
 * the UI thread it then copies them into settleItems and the inherited settleBeans, attaches a
 * search header once, and installs click and long-click handlers that switch on pos. Typing in the
 * header is debounced through mainHandler into runSearch, which passes the query to SearchTask on
 * the pool, while filterSearchResults matches against a lazily built, cached index of searchable
 * entries. Many handlers store a preference and then call onInitialized again so subtitles show
 * the new value.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.NotificationPermissionHelper;
import app.dialog.CleanCacheDialog;
import org.greenrobot.eventbus.EventBus;
import per.goweii.anylayer.AnyLayer;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.LocaleHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import browser.ui.activities.settle.AboutSettleActivity;
import browser.ui.activities.settle.BackupSettleActivity;
import browser.ui.activities.settle.CoreSettleActivity;
import browser.ui.activities.settle.DownloadSettleActivity;
import browser.ui.activities.settle.FirefoxSettleActivity;
import browser.ui.activities.settle.FoldDeviceActivity;
import browser.ui.activities.settle.ObsessionSettleActivity;
import browser.ui.activities.settle.PassWordRainsActivity;
import browser.ui.activities.settle.PlugSettleActivity;
import browser.ui.activities.settle.SearchSettleActivity;
import browser.ui.activities.settle.StyleSettleActivity;
import browser.ui.activities.settle.VideoSettleActivity;
import browser.ui.activities.settle.WebSettleActivity;
import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.MarketUtils;
import browser.utils.SettingsSearchUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SettleChangeEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.views.FlowLayout;
import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import custom.PrivacyBackupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import per.goweii.anylayer.Layer;

/**
 * Relies on listView, settleBeans, header, context and refresh inherited from
 * SimpleListv2Activity. The pos numbers given to SettleActivityBean in buildSettleItems are the
 * same numbers the click switch in onInitialized tests, so changing an id means changing it in
 * both places.
 */
public class SettingsActivity extends SimpleListv2Activity {

    /**
     * Display names for the language menu and the language row's subtitle, indexed by the stored
     * LANGUAGEv2 value. Index 0 means the device language, and index n above 0 maps to
     * LocaleHelper.supportedLocales[n - 1] in showLanguageMenu, so the order here must follow that
     * array.
     */
    static String[] languageNames = {"设备语言(Device language)", "简体中文", "繁體中文(台灣)", "English",
            "Afrikaans", "አማርኛ", "عربي",
            "Deutsch", "euskara",
            "Français",
            "bahasa Indonesia", "italiano", "日本語", "Português", "Русский язык",
            "shqiptare", "ภาษาไทย", "বাংলা", "Tiếng Việt", "Türkçe", "Español", "فارسی"};

    /**
     * Its four entries equal the first four of languageNames, so a stored index from 0 to 3 names
     * the same language whichever array is shown. A larger stored index with this array makes the
     * lookup in buildSettleItems throw, and that method catches it by resetting LANGUAGEv2 to 0.
     */
    static String[] basicLanguageNames = {"设备语言(Device language)", "简体中文", "繁體中文(台灣)", "English"};

    /**
     * String resources shown, in this order, as one label each in the flow layout of
     * showVoiceDialog.
     */
    private static final int[] voiceCommandLabels = new int[]{
            R.string.voice_command_search_rainsee,
            R.string.voice_command_read_keywords,
            R.string.go_froword,
            R.string.go_back,
            R.string.voice_command_scroll_down,
            R.string.voice_command_scroll_up,
            R.string.yuyin6,
            R.string.voice_command_bookmark_page,
            R.string.translate,
            R.string.voice_command_read_page,
            R.string.voice_command_stop_scroll,
            R.string.layout_yuyin_text_1,
            R.string.layout_yuyin_text_0
    };

    /**
     * Title ids for a cast option list; when DeviceUtils.limitsCastOptions is true, onInitialized
     * swaps in a three-entry array without touping2.
     */
    int[] optionTitleIds = new int[]{com.norvanex.modulemain.R.string.choise_to,
            com.norvanex.modulemain.R.string.touping1, com.norvanex.modulemain.R.string.touping2, com.norvanex.modulemain.R.string.touping3};

    /**
     * The targetId intent extra, or -1 when absent; any other value makes onInitialized reduce the
     * list to the single entry whose pos equals it.
     */
    private int targetId = -1;

    /**
     * True while a non-empty query is in effect; the item-click handler then looks the tapped bean
     * up in searchResults and opens its owning activity instead of running the normal pos switch.
     */
    boolean searchActive = false;

    /**
     * 用于在主线程执行任务的 Handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 完整的设置项列表
     */
    private final ArrayList<SettleActivityBean> settleItems = new ArrayList<>();
    /**
     * 缓存对象（volatile 保证可见性）
     */
    private volatile List<SettingsSearchUtil.SearchResultBean> cachedSearchResults;


    /**
     * Guards only the store into cachedSearchResults inside loadSearchIndex.
     */
    private final Object resultsLock = new Object();
    /**
     * Inflated on the first onInitialized and kept, so later rebuilds reuse it and keep whatever
     * text is typed in searchEditText.
     */
    private View searchHeaderView;
    private EditText searchEditText;
    /**
     * Replaced by a fresh empty list on every runSearch and whenever the box is found empty; read
     * by the item-click handler while searchActive is true.
     */
    List<SettingsSearchUtil.SearchResultBean> searchResults = new ArrayList<>();

    /**
     * 最新请求的代号，用于让旧任务失效
     */
    int searchGeneration = 0;

    /**
     * Always non-null and trimmed, because scheduleSearch sets it just before posting the debounce
     * runnable.
     */
    private String currentQuery = "";

    /**
     * Reads currentQuery when it runs rather than when posted, so a run after several quick
     * keystrokes searches only the latest text.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runSearch(currentQuery);
        }
    };


    /**
     * Runs on the main thread from searchRunnable. An empty query restores the full list
     * immediately; otherwise earlier results are dropped and matching happens on a pool thread.
     */
    private void runSearch(String query) {
        // 统一 trim，并记录代号
        final String q = (query == null) ? "" : query.trim();
        final int gen = ++searchGeneration;   // 1. 每次调用自增

        // The generation is bumped before this check, so an empty query also moves the counter
        // past every task already started.
        if (TextUtils.isEmpty(q)) {
            searchActive = false;
            searchResults = new ArrayList<>();
            // Copies settleItems into the inherited settleBeans and redraws, so clearing the box
            // shows the entries the last onInitialized built.
            updateSettleList(settleItems);
            refresh();
            return;
        }

        // Set before the task is queued, so a tap arriving while it runs already takes the search
        // path, where an empty searchResults opens nothing.
        searchActive = true;
        searchResults = new ArrayList<>();    // 清空上次结果

        // 2. 在后台线程执行搜索，并附带代号
        GeekThreadPools.executeWithGeekThreadPool(new SearchTask(this, q, gen));
    }

    /**
     * Shows the list after SearchResultsApplier has put the matches into settleBeans.
     */
    void refreshSearchUi() {
        refresh();
    }

    /**
     * 安全加载 search index
     */
    private List<SettingsSearchUtil.SearchResultBean> loadSearchIndex() {
        // Double-checked caching: the volatile read is the fast path once the index exists. The
        // index is collected outside the lock, so two threads may each build one, but only the
        // first to enter the lock stores its list and both return that stored list. After
        // clearSearchIndex the next call collects it again.
        List<SettingsSearchUtil.SearchResultBean> cached = cachedSearchResults;
        if (cached == null) {
            List<SettingsSearchUtil.SearchResultBean> safeList =
                    SettingsSearchUtil.collectSearchResults(context);
            synchronized (resultsLock) {
                List<SettingsSearchUtil.SearchResultBean> current = cachedSearchResults;
                if (current == null) {
                    cachedSearchResults = safeList;
                } else {
                    safeList = current;
                }
            }
            // Returns the list actually stored, not necessarily the one this thread built.
            return safeList;
        } else {
            return cached;
        }
    }

    /**
     * 构建并返回设置项列表。
     * <p>
     * 本方法会根据当前设备与应用配置构建一系列 SettleActivityBean
     * 并按定义的顺序返回给调用方
     *
     * @param context 应用上下文，用于获取字符串、判断设备特性和读取配置
     * @return 有序的功能块列表
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {

        // Entries are appended in display order. Section headers use pos -1 with type SBLIT and
        // match no case in the click switch; the second drawable argument repeats the first for
        // most rows.
        ArrayList<SettleActivityBean> settleBeans = new ArrayList<>();

        // ===================== 基本设置 =====================
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.settings_section_general), SettleAdapter.ItemType.SBLIT, ""));
        try {
            // Language row: the subtitle reads languageNames or basicLanguageNames at the stored
            // LANGUAGEv2 index, so a stored 3 shows English in either array. On Chrome-base builds
            // it is blank, because showLanguageMenu hands that case to PrivacyBackupHelper.
            if (DeviceUtils.supportsAllLanguages(context) || DeviceUtils.isGlobalEdition()) {
                settleBeans.add(new SettleActivityBean(322, context.getString(com.norvanex.modulemain.R.string.default_yy),
                        SettleAdapter.ItemType.SELECT, languageNames[MmkvPrefs.getInt("LANGUAGEv2", 0)], com.norvanex.modulemain.R.drawable.ph_translate_fill, com.norvanex.modulemain.R.drawable.ph_translate_fill));
            } else if (DeviceUtils.isChromeBase())
                settleBeans.add(new SettleActivityBean(322, context.getString(com.norvanex.modulemain.R.string.default_yy),
                        SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_translate_fill, com.norvanex.modulemain.R.drawable.ph_translate_fill));
            else
                settleBeans.add(new SettleActivityBean(322, context.getString(com.norvanex.modulemain.R.string.default_yy),
                        SettleAdapter.ItemType.SELECT, basicLanguageNames[MmkvPrefs.getInt("LANGUAGEv2", 0)], com.norvanex.modulemain.R.drawable.ph_translate_fill, com.norvanex.modulemain.R.drawable.ph_translate_fill));
        } catch (Exception e) {
            // Any failure here, such as a stored index past the end of the chosen array, resets
            // the preference to 0 and leaves the language row out of this build only; the next
            // build shows the device-language entry.
            MmkvPrefs.putInt("LANGUAGEv2", 0);
            e.printStackTrace();
        }

        // Style, web and search rows (310, 300, 302) open StyleSettleActivity, WebSettleActivity
        // and SearchSettleActivity respectively.
        settleBeans.add(new SettleActivityBean(310, context.getString(com.norvanex.modulemain.R.string.ui_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_palette_fill, com.norvanex.modulemain.R.drawable.ph_palette_fill));

        settleBeans.add(new SettleActivityBean(300, context.getString(com.norvanex.modulemain.R.string.web_visit_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_browser_fill, com.norvanex.modulemain.R.drawable.ph_browser_fill));

        settleBeans.add(new SettleActivityBean(302, context.getString(com.norvanex.modulemain.R.string.search_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_magnifying_glass_fill, com.norvanex.modulemain.R.drawable.ph_magnifying_glass_fill));

        // ===================== 功能 / 安全 =====================
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.settings_section_features_security), SettleAdapter.ItemType.SBLIT, ""));

        // When tracking is disabled or the build is Chrome-base, the row is titled as plugins and
        // opens PlugSettleActivity; otherwise it is titled as the script manager and its subtitle
        // is the chosen manager's name.
        if (PrivacyBackupHelper.disableTracking() || DeviceUtils.isChromeBase()) {
            settleBeans.add(new SettleActivityBean(304, context.getString(com.norvanex.modulemain.R.string.plug_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_puzzle_piece_fill, com.norvanex.modulemain.R.drawable.ph_puzzle_piece_fill));
        } else {
            // Index into scriptNames; the selection dialog in onInitialized only ever writes 0 or
            // 1.
            int selectedScript = MmkvPrefs.getInt("SCRIPTMANAGER", 0);
            String[] scriptNames = new String[]{context.getString(com.norvanex.modulemain.R.string.tampermonkey_title), context.getString(com.norvanex.modulemain.R.string.old_script_manager_title)};
            settleBeans.add(new SettleActivityBean(304, context.getString(com.norvanex.modulemain.R.string.scriptmanagesettle), SettleAdapter.ItemType.SELECT, scriptNames[selectedScript], com.norvanex.modulemain.R.drawable.ph_puzzle_piece_fill, com.norvanex.modulemain.R.drawable.ph_puzzle_piece_fill));
        }

        // Payment and address rows (472, 473) exist only on Chrome-base builds; their taps go to
        // PrivacyBackupHelper.syncState with "pay" and "location".
        if (DeviceUtils.isChromeBase()) {
            settleBeans.add(new SettleActivityBean(472, context.getString(com.norvanex.modulemain.R.string.pay_mothed), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_credit_fill, com.norvanex.modulemain.R.drawable.ph_credit_fill));
            settleBeans.add(new SettleActivityBean(473, context.getString(com.norvanex.modulemain.R.string.address_info), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_address_fill, com.norvanex.modulemain.R.drawable.ph_address_fill));
        }

        // Exact complement of the plugin-row condition above, so the ad-filter row appears only
        // alongside the script-manager variant.
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isChromeBase()) {
            settleBeans.add(new SettleActivityBean(380, context.getString(com.norvanex.modulemain.R.string.ad_filter), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.minus_circle_line, com.norvanex.modulemain.R.drawable.minus_circle_line_white));
        }

        settleBeans.add(new SettleActivityBean(306, context.getString(com.norvanex.modulemain.R.string.download_main_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_download_simple_fill, com.norvanex.modulemain.R.drawable.ph_download_simple_fill));

        // The password row (102) and the video row (100) are always present; 102 picks its target
        // screen at tap time.
        settleBeans.add(new SettleActivityBean(102, context.getString(com.norvanex.modulemain.R.string.page_pw_settle), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_lock_key_fill, com.norvanex.modulemain.R.drawable.ph_lock_key_fill));
        settleBeans.add(new SettleActivityBean(100, context.getString(com.norvanex.modulemain.R.string.video_player), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_play_circle_fill, com.norvanex.modulemain.R.drawable.ph_play_circle_fill));

        // ===================== 同步备份 =====================
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.settings_section_data_sync), SettleAdapter.ItemType.SBLIT, ""));

        // Sync row 343 opens FirefoxSettleActivity; backup 329 and clear-cache 20 below are BUTTOM
        // rows with empty subtitles.
        settleBeans.add(new SettleActivityBean(343, context.getString(com.norvanex.modulemain.R.string.hulian_service), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_cloud_arrow_up_fill, com.norvanex.modulemain.R.drawable.ph_cloud_arrow_up_fill));

        settleBeans.add(new SettleActivityBean(329, context.getResources().getString(com.norvanex.modulemain.R.string.back_title), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_arrows_counter_clockwise_fill, com.norvanex.modulemain.R.drawable.ph_arrows_counter_clockwise_fill));

        settleBeans.add(new SettleActivityBean(20, context.getResources().getString(com.norvanex.modulemain.R.string.clear_cache), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_broom_fill, com.norvanex.modulemain.R.drawable.ph_broom_fill));

        // ===================== 系统 / 专用 =====================
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.settings_section_system_special), SettleAdapter.ItemType.SBLIT, ""));

        // Foldable-only row 475, which opens FoldDeviceActivity.
        if (ScreenUtils.isFoldable()) {
            settleBeans.add(new SettleActivityBean(475, context.getString(com.norvanex.modulemain.R.string.fold_device), SettleAdapter.ItemType.SELECT, "", com.norvanex.modulemain.R.drawable.ph_fold_device_fill, com.norvanex.modulemain.R.drawable.ph_fold_device_fill_white));
        }

        settleBeans.add(new SettleActivityBean(96, context.getString(com.norvanex.modulemain.R.string.obsession_settle), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_sparkle_fill, com.norvanex.modulemain.R.drawable.ph_sparkle_fill));

        // Row 365 opens the system default-apps screen rather than an in-app page.
        settleBeans.add(new SettleActivityBean(365, context.getString(com.norvanex.modulemain.R.string.set_default_broser), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_check_circle_fill, com.norvanex.modulemain.R.drawable.ph_check_circle_fill));

        // ===================== 关于 =====================
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.settings_section_about_support), SettleAdapter.ItemType.SBLIT, ""));

        // Help (383) opens a web page, about (382) opens AboutSettleActivity and also has a
        // long-press action, and 499 opens a store page.
        settleBeans.add(new SettleActivityBean(383, context.getString(com.norvanex.modulemain.R.string.help_doc), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_question_fill, com.norvanex.modulemain.R.drawable.ph_question_fill));

        settleBeans.add(new SettleActivityBean(382, context.getString(com.norvanex.modulemain.R.string.setting_4), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_info_fill, com.norvanex.modulemain.R.drawable.ph_info_fill));

        settleBeans.add(new SettleActivityBean(499, context.getString(com.norvanex.modulemain.R.string.give_star), SettleAdapter.ItemType.BUTTOM, "", com.norvanex.modulemain.R.drawable.ph_star_fill, com.norvanex.modulemain.R.drawable.ph_star_fill));

        // The subtitle is the stored BACKAUTOCLOSE minute count run through
        // settings_minutes_format, so a stored 15 shows that format filled with 15; case 501 edits
        // the value.
        if (DeviceUtils.isChromeBase()) {
            String time = context.getString(com.norvanex.modulemain.R.string.back_auto_close);
            int backAutoClose = BookmarkPrefs.getInt("BACKAUTOCLOSE", 0);
            settleBeans.add(new SettleActivityBean(501,
                    time, SettleAdapter.ItemType.SELECT,
                    context.getString(R.string.settings_minutes_format, backAutoClose)));
        }

        // ===================== Debug =====================
        if (DeviceUtils.isChromeBase()) {
            // Total bytes of files whose names start with yj_log in the app's external files
            // directory, shown in the row title through FileUtils.formatFileSize.
            long debugFileSize = 0;
            try {
                File[] files = context.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("yj_log"));
                for (File file : files) {
                    debugFileSize += file.length();
                }
            } catch (Exception e) {
                // Any exception, such as a null directory or listing, is printed, and whatever was
                // summed before it, zero if the loop never ran, is shown.
                e.printStackTrace();
            }
            // SWITCH value is "0" while BUILDDEBUGFILE is true, its default, and "1" when false;
            // case 497 flips the preference.
            settleBeans.add(new SettleActivityBean(497,
                    context.getString(R.string.settings_generate_debug_log_format, FileUtils.formatFileSize(debugFileSize)),
                    SettleAdapter.ItemType.SWITCH,
                    MmkvPrefs.getBoolean("BUILDDEBUGFILE", true) ? "0" : "1"));
        }
        // ===================== 底部占位 =====================

        settleBeans.add(new SettleActivityBean(-1, "", SettleAdapter.ItemType.SBLIT, ""));

        return settleBeans;
    }

    /**
     * Drops the cached index so the next loadSearchIndex collects it again; onInitialized calls
     * this on every rebuild, so an index built before a preference or language change is not
     * reused.
     */
    private void clearSearchIndex() {
        cachedSearchResults = null;
    }


    private void showLanguageMenu() {
        // On Chrome-base builds the choice is delegated to PrivacyBackupHelper.syncState with the
        // LANGUAGE: key, and no menu appears.
        if (DeviceUtils.isChromeBase()) {
            PrivacyBackupHelper.syncState("LANGUAGE:", context);
            return;
        }

        int idx = MmkvPrefs.getInt("LANGUAGEv2", 0);

        // Same condition as the row in buildSettleItems, so the menu offers the array the subtitle
        // was read from.
        String[] data = (DeviceUtils.supportsAllLanguages(context) || DeviceUtils.isGlobalEdition())
                ? languageNames
                : basicLanguageNames;

        boolean[] selected = new boolean[data.length];
        // Checks the stored choice only when it falls inside the array, so a stale index leaves
        // nothing checked instead of throwing.
        if (idx >= 0 && idx < selected.length) selected[idx] = true;

        // Casts context to AppCompatActivity, which the dialog library requires as its host.
        BottomMenu.show((AppCompatActivity) context, data, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Stored as the menu index, the same index buildSettleItems uses for the subtitle.
                MmkvPrefs.putInt("LANGUAGEv2", index);

                // Index n above 0 applies supportedLocales[n - 1], so choosing English at index 3
                // applies supportedLocales[2]; index 0 applies Locale.getDefault(). Only a
                // specific language posts CHANGERESIDEMENU to the home screen.
                if (index != 0) {
                    LocaleHelper.applyLocale(context,
                            LocaleHelper.supportedLocales[index - 1]);
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                } else {
                    LocaleHelper.applyLocale(context, Locale.getDefault());
                }
                showChangeSuccessDialog();
                // Rebuilds after the locale is applied so the row and its subtitle are redrawn.
                onInitialized();
            }
        }).setIsCheckeds(selected)
                .setTitle(context.getResources().getString(com.norvanex.modulemain.R.string.default_yy));
    }

    /**
     * Called from onCreate and again at the start of each onInitialized, so targetId follows the
     * current intent at each rebuild; an exception leaves the previous value.
     */
    private void readTargetIdFromIntent() {
        try {
            Intent i = getIntent();
            targetId = i.getIntExtra("targetId", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of the inherited settleBeans rather than the reference, creating it if
     * null; a null list leaves it empty. Passing settleBeans itself would clear it before the copy
     * and leave it empty.
     */
    final void updateSettleList(List<SettleActivityBean> list) {
        if (this.settleBeans == null) {
            this.settleBeans = new ArrayList<>();
        } else {
            this.settleBeans.clear();
        }

        if (list != null) {
            this.settleBeans.addAll(list);
        }
    }


    /**
     * Debounce: each call cancels any pending run and posts a new one, with no delay for an empty
     * query and 180 ms otherwise. Typing a, ab, abc less than 180 ms apart leads to a single
     * runSearch for abc, while clearing the box restores the list on the next loop pass.
     */
    private void scheduleSearch(String query) {
        currentQuery = query == null ? "" : query.trim();
        mainHandler.removeCallbacks(searchRunnable);
        mainHandler.postDelayed(searchRunnable, TextUtils.isEmpty(currentQuery) ? 0 : 180);
    }

    /**
     * 基于缓存做过滤
     */
    final List<SettingsSearchUtil.SearchResultBean> filterSearchResults(String query) {
        // Case-insensitive substring match of the query against each indexed bean's name; entries,
        // beans or names that are null are skipped, and the query itself must be non-null. For
        // example Down becomes down and matches Download and Downloads folder but not Upload.
        List<SettingsSearchUtil.SearchResultBean> filtered = new ArrayList<>();

        // The first call after clearSearchIndex collects the whole index, so calling this off the
        // main thread keeps that cost away from the UI.
        List<SettingsSearchUtil.SearchResultBean> results = loadSearchIndex();
        // 使用 toLowerCase(Locale.ROOT) 避免受系统 locale 影响
        final String q = query.toLowerCase(Locale.ROOT);

        for (SettingsSearchUtil.SearchResultBean r : results) {
            if (r == null || r.bean == null) continue;
            String name = r.bean.getName();
            if (name == null) continue; // 避免 NPE
            if (name.toLowerCase(Locale.ROOT).contains(q)) {
                filtered.add(r);
            }
        }

        return filtered;
    }

    /**
     * Overrides the base hook and is called again by many handlers here after they change a
     * preference, so it must tolerate repeated calls.
     */
    @Override
    protected void onInitialized() {
        // Read again first so a targetId filter applies to this rebuild.
        readTargetIdFromIntent();
        clearSearchIndex();
        // Building the list reads preferences and may list files, so it runs on a pool thread;
        // only the finished list crosses to the UI thread.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            if (DeviceUtils.limitsCastOptions(context)) {
                optionTitleIds = new int[]{com.norvanex.modulemain.R.string.choise_to,
                        com.norvanex.modulemain.R.string.touping1
                        , com.norvanex.modulemain.R.string.touping3};
            }
            ArrayList<SettleActivityBean> settleBeans = buildSettleItems(context);
            // 如果传入 targetId，则只返回对应项以定位界面
            if (targetId != -1) {
                // Keeps at most the first entry whose pos equals targetId; if none matches, the
                // list becomes empty.
                ArrayList<SettleActivityBean> attached = new ArrayList<>();
                for (SettleActivityBean b : settleBeans) {
                    if (b.getPos() == targetId) {
                        attached.add(b);
                        break;
                    }
                }
                settleBeans = attached;
            }
            // Effectively final copy for the lambda, needed because settleBeans may have been
            // reassigned above.
            ArrayList<SettleActivityBean> a = settleBeans;
            runOnUiThread(() -> {
                // settleItems is written only here on the UI thread, and it is the copy restored
                // whenever the query is empty.
                settleItems.clear();
                settleItems.addAll(a);
                // Created once, so only one TextWatcher is ever attached to the box.
                if (searchHeaderView == null) {
                    searchHeaderView = LayoutInflater.from(context)
                            .inflate(com.norvanex.modulemain.R.layout.view_setting_search_header, null);
                    searchEditText = searchHeaderView.findViewById(com.norvanex.modulemain.R.id.et_search_setting);
                    applySearchBarTheme(searchHeaderView, searchEditText);
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit goes through scheduleSearch, so only the text present
                            // when the debounce fires is searched.
                            String q = s.toString().trim();
                            scheduleSearch(q);
                        }
                    });
                }

                // Added only when it has no parent, so repeated rebuilds don't stack copies of the
                // header above the list.
                if (searchHeaderView.getParent() == null) {
                    listView.addHeaderView(searchHeaderView);
                }
                String current = searchEditText == null
                        ? ""
                        : searchEditText.getText().toString().trim();
                // Keeps an active query across rebuilds: text still in the box is searched again
                // instead of showing the full list.
                if (TextUtils.isEmpty(current)) {
                    searchActive = false;
                    searchResults = new ArrayList<>();
                    updateSettleList(settleItems);
                    refresh();
                } else {
                    scheduleSearch(current);
                }
                // Long press does something only on the about entry (382), and it returns false in
                // every case, so the long press is never reported as consumed.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        SettleActivityBean bean;
                        try {
                            // parent.getAdapter() is the header-wrapping adapter, so the search
                            // header at position 0 yields null and is ignored; any failed lookup
                            // or cast also ignores the touch.
                            bean = (SettleActivityBean) parent.getAdapter()
                                    .getItem(position);
                            if (bean == null) return false;
                        } catch (Exception ignored) {
                            return false;
                        }
                        switch (bean.getPos()) {
                            case 382:
                                ToastUtils.show(getString(R.string.settings_original_item_warning));
                                PrivacyBackupHelper.syncState("goSettle", context);
                                break;
                        }
                        return false;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        SettleActivityBean bean;
                        try {
                            // Same lookup as the long-press handler, so taps on the search header
                            // fall out here too.
                            bean = (SettleActivityBean) parent.getAdapter()
                                    .getItem(position);
                            if (bean == null) return;
                        } catch (Exception ignored) {
                            return;
                        }

                        /* ========== ① 搜索状态 ========== */
                        if (searchActive) {
                            Class<?> target = null;
                            // A result matches only when both pos and name equal the tapped
                            // bean's, so two indexed entries sharing a pos are told apart by name.
                            for (SettingsSearchUtil.SearchResultBean info : searchResults) {
                                if (info.bean.getPos() == bean.getPos()
                                        && info.bean.getName()
                                        .equals(bean.getName())) {
                                    target = info.targetActivity;
                                    break;
                                }
                            }
                            // When nothing matches, nothing opens; otherwise the target receives
                            // the pos both as targetId and under selectOneKey.
                            if (target != null) {
                                Intent i = new Intent(context, target);
                                i.putExtra("targetId", bean.getPos());
                                i.putExtra(SimpleListv2Activity.selectOneKey, bean.getPos());
                                startActivity(i);
                            }
                            return;
                        }

                        /* ========== ② 正常状态 ========== */
                        switch (bean.getPos()) {
                            // ===== 语音命令 =====
                            case 12:
                                showVoiceDialog();
                                break;

                            // ===== 语言 =====
                            case 322:
                                showLanguageMenu();
                                break;

                            // ===== UI / 浏览 =====
                            case 310:
                                startActivity(new Intent(context, StyleSettleActivity.class));
                                break;
                            case 300:
                                startActivity(new Intent(context, WebSettleActivity.class));
                                break;
                            case 302:
                                startActivity(new Intent(context, SearchSettleActivity.class));
                                break;
                            case 315:
                                context.startActivity(new Intent(context, CoreSettleActivity.class));
                                break;

                            // ===== 功能 / 安全 =====
                            case 304:
                                // Same condition as when the row was built, so the tap matches the
                                // row's title: plugin settings in one case, the script-manager
                                // choice dialog otherwise.
                                if (PrivacyBackupHelper.disableTracking() || DeviceUtils.isChromeBase()) {
                                    startActivity(new Intent(context, PlugSettleActivity.class));
                                } else {
                                    // Centered dialog over a half-dimmed background that closes on
                                    // an outside touch or the back key.
                                    AnyLayer.dialog(SettingsActivity.this)
                                            .contentView(com.norvanex.modulemain.R.layout.dialog_script_manager_select)
                                            .backgroundDimAmount(0.5f)
                                            .gravity(Gravity.CENTER)
                                            .cancelableOnTouchOutside(true)
                                            .cancelableOnClickKeyBack(true)
                                            .onInitialize(new Layer.OnInitialize() {
                                                @Override
                                                public void onInit(Layer layer) {
                                                    // Highlights the stored choice; any value other than
                                                    // 0 is shown as the second manager.
                                                    int selected = MmkvPrefs.getInt("SCRIPTMANAGER", 0);

                                                    View tampermonkeyItem = layer.getView(com.norvanex.modulemain.R.id.ll_tampermonkey);
                                                    View oldScriptItem = layer.getView(com.norvanex.modulemain.R.id.ll_old_script);
                                                    View tampermonkeyCheck = layer.getView(com.norvanex.modulemain.R.id.iv_tampermonkey_check);
                                                    View oldScriptCheck = layer.getView(com.norvanex.modulemain.R.id.iv_old_script_check);

                                                    // Set initial background
                                                    if (selected == 0) {
                                                        tampermonkeyItem.setBackgroundResource(com.norvanex.modulemain.R.drawable.bg_script_item_selected);
                                                        tampermonkeyCheck.setVisibility(View.VISIBLE);
                                                        oldScriptItem.setBackgroundResource(com.norvanex.modulemain.R.drawable.bg_script_item_normal);
                                                        oldScriptCheck.setVisibility(View.GONE);
                                                    } else {
                                                        tampermonkeyItem.setBackgroundResource(com.norvanex.modulemain.R.drawable.bg_script_item_normal);
                                                        tampermonkeyCheck.setVisibility(View.GONE);
                                                        oldScriptItem.setBackgroundResource(com.norvanex.modulemain.R.drawable.bg_script_item_selected);
                                                        oldScriptCheck.setVisibility(View.VISIBLE);
                                                    }

                                                    layer.getView(com.norvanex.modulemain.R.id.ll_tampermonkey)
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Each option stores its index, closes the dialog
                                                                    // and rebuilds so the row's subtitle names the new
                                                                    // manager.
                                                                    MmkvPrefs.putInt("SCRIPTMANAGER", 0);
                                                                    layer.dismiss();
                                                                    onInitialized();
                                                                }
                                                            });

                                                    layer.getView(com.norvanex.modulemain.R.id.ll_old_script)
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    MmkvPrefs.putInt("SCRIPTMANAGER", 1);
                                                                    layer.dismiss();
                                                                    onInitialized();
                                                                }
                                                            });

                                                    // Apply themed backgrounds
                                                    applyDialogTheme(layer, selected, tampermonkeyItem, oldScriptItem);
                                                }
                                            }).show();
                                }
                                break;
                            case 102:
                                // Tracking-disabled builds hand off to ActivityLauncher and
                                // return; Chrome-base builds start the password screen by explicit
                                // class name within this package; others open
                                // PassWordRainsActivity.
                                if (PrivacyBackupHelper.disableTracking()) {
                                    ActivityLauncher.startPassWordActivity(context);
                                    return;
                                }
                                if (DeviceUtils.isChromeBase()) {
                                    Intent i = new Intent();
                                    i.setComponent(new ComponentName(
                                            context.getPackageName(),
                                            "com.norvanex.chromemainbase.PassWordActivity"));
                                    ((Activity) context).startActivity(i);
                                } else {
                                    startActivity(new Intent(context, PassWordRainsActivity.class));
                                }
                                break;
                            case 100:
                                startActivity(new Intent(context, VideoSettleActivity.class));
                                break;
                            case 306:
                                startActivity(new Intent(context, DownloadSettleActivity.class));
                                break;
                            case 329:
                                context.startActivity(new Intent(context, BackupSettleActivity.class));
                                break;
                            case 343:
                                context.startActivity(new Intent(context, FirefoxSettleActivity.class));
                                break;
                            case 314:
                                // Opens the main screen, then posts a TOURL event carrying the
                                // import-bookmark URL for it to load.
                                ActivityLauncher.startMainActivityWithUrl(context, "");
                                EventBus.getDefault().post(new HomeActivityEvent(
                                        HomeActivityEvent.Type.TOURL,
                                        ApiUrls.getImportBookmarkUrl()));
                                break;
                            case 365:
                                // Opens the system default-apps screen; if starting it throws, the
                                // exception is swallowed and nothing happens.
                                try {
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                                    startActivity(i);
                                } catch (Exception ignored) {
                                }
                                break;
                            case 472:
                                PrivacyBackupHelper.syncState("pay", context);
                                break;
                            case 473:
                                PrivacyBackupHelper.syncState("location", context);
                                break;
                            case 96:
                                startActivity(new Intent(context, ObsessionSettleActivity.class));
                                break;
                            case 475:
                                context.startActivity(new Intent(context, FoldDeviceActivity.class));
                                break;
                            case 380:
                                ActivityNavigator.openAdSettle(context, 0, "");
                                break;
                            case 21:
                                SettleChangeEvent event = new SettleChangeEvent();
                                event.setType(0);
                                // Reads the enabled state from one SearchEngineConfig and writes
                                // its negation through another, then posts a type 0
                                // SettleChangeEvent.
                                new SearchEngineConfig(context).setEnabled(!new SearchEngineConfig(context).isEnabled());
                                EventBus.getDefault().post(event);
                                break;
                            case 382:
                                startActivity(new Intent(context, AboutSettleActivity.class));
                                break;
                            case 383:
                                // The help page is the club URL with a fixed category path
                                // appended, opened through ActivityLauncher.
                                ActivityLauncher.startLightSysAppByUrl(
                                        context,
                                        ApiUrls.getClubUrl() + "category/帮助文档/");
                                break;
                            case 501:
                                // Prefilled with the current BACKAUTOCLOSE value;
                                // setCancelable(false) stops an outside touch from closing it.
                                InputDialog.show((AppCompatActivity) context,
                                                context.getString(com.norvanex.modulemain.R.string.tip),
                                                getString(com.norvanex.modulemain.R.string.enter_a_number))
                                        .setOkButton(R.string.sure)
                                        .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                                                // Input 15 stores 15 and rebuilds so the row shows
                                                // 15 minutes; -3 or non-numeric text such as abc
                                                // shows the dwtp4 toast and keeps the old value.
                                                // Before a non-negative value is saved, notification
                                                // permission is requested if it is not yet granted.
                                                try {
                                                    int minutes = Integer.parseInt(inputText);
                                                    if (minutes < 0) {
                                                        ToastUtils.show(getString(com.norvanex.moduleuser.R.string.dwtp4));
                                                    } else {
                                                        if (!NotificationPermissionHelper.isPermissionGranted(context)) {
                                                            NotificationPermissionHelper.requestPermission((Activity) context);
                                                        }
                                                        BookmarkPrefs.setInt("BACKAUTOCLOSE", minutes);
                                                        onInitialized();
                                                    }
                                                } catch (NumberFormatException e) {
                                                    ToastUtils.show(getString(com.norvanex.moduleuser.R.string.dwtp4));
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }
                                        })
                                        .setInputText("" + BookmarkPrefs.getInt("BACKAUTOCLOSE", 0))
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        })
                                        .setCancelButton(R.string.cancel)
                                        .setCancelable(false);
                                break;

                            // ===== 调试 =====
                            case 497:
                                // Turning the switch off deletes every yj_log file before storing
                                // false; turning it on only stores true. The rebuild refreshes the
                                // size shown in the title.
                                boolean enabled = MmkvPrefs.getBoolean("BUILDDEBUGFILE", true);
                                if (enabled) {
                                    File dir = getExternalFilesDir(null);
                                    File[] files = dir.listFiles((d, n) -> n.startsWith("yj_log"));
                                    for (File f : files) f.delete();
                                }
                                MmkvPrefs.putBoolean("BUILDDEBUGFILE", !enabled);
                                onInitialized();
                                break;

                            // ===== 评分 =====
                            case 499:
                                // If the package name matches the listed checks, or the device
                                // prefers a local market or lacks the store checked by
                                // DeviceUtils.hasPlayStore, MarketUtils opens one of two fixed
                                // package names. Otherwise a market details link for this package
                                // opens in the store app named by setPackage, and an
                                // ActivityNotFoundException shows an error toast.
                                String pkg = getPackageName();
                                if (pkg.contains("ResideMenuDemo")
                                        || TextUtils.equals("com.rainsee.create", pkg)
                                        || TextUtils.equals("com.ktllq.play", pkg)
                                        || DeviceUtils.prefersLocalMarket(context)
                                        || !DeviceUtils.hasPlayStore(context)) {
                                    MarketUtils.openAppStore(context,
                                            TextUtils.equals("com.rainsee.create", pkg) ? "com.rainsee.create" : "com.ktllq.play");
                                } else {
                                    try {
                                        Uri uri = Uri.parse("market://details?id=" + pkg);
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        i.setPackage("com.android.vending");
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        ToastUtils.showShort("error");
                                    }
                                }
                                break;

                            // ===== 清缓存 =====
                            case 20:
                                showClearCacheDialog();
                                break;
                        }
                    }
                });
            });
        });
    }

    /**
     * Opens CleanCacheDialog; reached from case 20.
     */
    protected void showClearCacheDialog() {
        new CleanCacheDialog(this).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title after the base onCreate; targetId is read here and read again by every
        // onInitialized.
        header.setTitle(com.norvanex.modulemain.R.string.settle);
        readTargetIdFromIntent();
    }


    @Override
    protected void onDestroy() {
        // 确保清除去抖任务
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Bottom dialog listing the voice commands, with two buttons that each may set YUYINZHUSHOUv3,
     * then dismiss the dialog and rebuild the list.
     */
    protected void showVoiceDialog() {
        BottomDialog.show((AppCompatActivity) context, com.norvanex.moduleuser.R.layout.dialog_yuyin, new BottomDialog.OnBindView() {
            @Override
            public void onBind(final BottomDialog dialog, View v) {
                // Casts to FlowLayout, so fl_yuyin in the layout must be one; each label is
                // inflated without attaching and then added in voiceCommandLabels order.
                ViewGroup recyclerView = (FlowLayout) v.findViewById(com.norvanex.moduleuser.R.id.fl_yuyin);
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int textRes : voiceCommandLabels) {
                    TextView label = (TextView) inflater.inflate(com.norvanex.moduleuser.R.layout.item_text, recyclerView, false);
                    label.setText(textRes);
                    recyclerView.addView(label);
                }
                MimicryLayout b1 = v.findViewById(com.norvanex.moduleuser.R.id.ml_b1);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first button stores 1 unconditionally.
                        MmkvPrefs.putInt("YUYINZHUSHOUv3", 1);
                        dialog.doDismiss();
                        SettingsActivity.this.onInitialized();
                    }
                });

                MimicryLayout b3 = v.findViewById(com.norvanex.moduleuser.R.id.ml_b3);
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The second button stores 0 only when getPadPointModeValue() is at least
                        // the current time in seconds or equals 8023. Otherwise a signed-out user
                        // is sent to login and this screen finishes, while a signed-in user is
                        // sent to the VIP screen, leaving the preference unchanged. Either way the
                        // dialog closes and the list rebuilds.
                        if (SettingsCache.getInstance().getPadPointModeValue() < System.currentTimeMillis() / 1000
                                && SettingsCache.getInstance().getPadPointModeValue() != 8023) {
                            if (UserSession.getCurrentUser() == null) {
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                                SettingsActivity.this.finish();
                            } else
                                ActivityLauncher.startVipActivity(context);
                        } else
                            MmkvPrefs.putInt("YUYINZHUSHOUv3", 0);
                        dialog.doDismiss();
                        SettingsActivity.this.onInitialized();
                    }
                });
            }
        });
    }

}
