/*
 * Builds and runs a settings screen for browser look and layout. buildSettleList turns stored
 * preferences into an ordered list of SettleActivityBean rows, each with a numeric id, a title, a
 * row type and a display value. Which rows appear depends on whether the device is a pad, whether
 * the V8 bottom bar is active and whether go-back mode is set. onInitialized builds that list on a
 * pool thread, then on the UI thread shows it and dispatches taps by id. A tap can flip a
 * preference, open a BottomMenu picker, the color picker or another screen, and often posts a
 * sticky HomeActivityEvent so other screens pick up the change. After each tap or pick, the list
 * is rebuilt so the displayed values match storage.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.BottomKeyUtil;
import browser.utils.BottomViewUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.adapters.SettleAdapter.ItemType;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SettleChangeEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import app.util.ActionType;
import app.util.AppUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

public class StyleSettleActivity extends SimpleListv2Activity {

    /**
     * The same resource serves as the title of row 507 and of the picker that showHideModeMenu
     * opens.
     */
    private static final int hideModeTitleRes = R.string.toolbar_slide_hide_mode;
    // 底栏下滑隐藏模式选项（normal / disabled / full）
    private static final int[] hideModeNames = new int[]{R.string.toolbar_slide_hide_mode_normal, R.string.toolbar_slide_hide_mode_disabled, R.string.toolbar_slide_hide_mode_full};
    // AI 键点击行为选项（0=搜索, 1=面板）
    private static final int[] aiClickActionNames = new int[]{R.string.v8_bottom_ai_click_action_search, R.string.v8_bottom_ai_click_action_panel};

    /**
     * Labels for the pad search-result style, indexed by the int stored under "SEARCHSTYLEPAD"
     * (default 0).
     */
    static int[] searchStyleNames = new int[]{
            R.string.search_in_window,
            R.string.page_search,
    };

    /**
     * Labels for the night theme color, indexed by the int stored under
     * BrowserSettings.themeNightKey.
     */
    static int[] nightThemeColorNames = new int[]{
            R.string.night_theme_color_0,
            R.string.night_theme_color_1,
    };

    /**
     * Labels for the progress bar position, indexed by the int stored under
     * "PROGRESSPOSITIONTOPv2", whose default of 1 selects the "bottom" label.
     */
    static int[] progressPositionNames = new int[]{
            R.string.top,
            R.string.bottom,
            R.string.below,
    };

    /**
     * Labels for the pad navigation position; the row reads BrowserSettings.getPadPosition(),
     * while showPadPositionMenu writes the "padposition" key.
     */
    static int[] padPositionNames = new int[]{
            R.string.top,
            R.string.bottom,
    };

    /**
     * Shared by two rows: the book/history page style (491) and the new-tab page style (520), so
     * both offer the same two choices.
     */
    static int[] pageStyleNames = new int[]{
            R.string.popup,
            R.string.page_n,
    };

    /**
     * Returns a new list in display order. Rows with id -1 are titles or separators and match no
     * case in the tap handler. Switch rows encode an enabled setting as "0" and a disabled one as
     * "1". This method only reads preferences, so it can run off the UI thread, as onInitialized
     * does.
     */
    public static ArrayList<SettleActivityBean> buildSettleList(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        list.add(new SettleActivityBean(-1, context.getString(R.string.ui_settle), ItemType.MAINTITLE, null));
        list.add(new SettleActivityBean(-1, context.getString(R.string.normal_done), ItemType.SBLIT, null));
        //主页设置 308
        list.add(new SettleActivityBean(308, context.getString(R.string.ui_home), ItemType.SELECT, ""));
        //菜单样式 51
        list.add(new SettleActivityBean(51, context.getString(R.string.menu_01), ItemType.SELECT, ""));
        //全屏模式 11
        list.add(new SettleActivityBean(11, context.getResources().getString(R.string.HomeActivity_fullscreenmode_settles),
                ItemType.SWITCH, (SettingsCache.getInstance().isFullscreenMode()) ? "0" : "1"));
        //进度颜色 336
        list.add(new SettleActivityBean(336, context.getString(R.string.progress_color), ItemType.BUTTOM, ""));
        // The progress position row is offered only on phones without the V8 bottom bar.
        if (!BrowserApp.getInstance().isPad() && !(BaseBottom.isV8Bottom())) {
            //进度条位置 478
            int progressPosiCache = MmkvPrefs.getInt("PROGRESSPOSITIONTOPv2", 1);
            // The stored index goes straight into progressPositionNames, so it must be 0, 1 or 2.
            list.add(new SettleActivityBean(478, context.getString(R.string.progress_position),
                    ItemType.BUTTOM, context.getString(progressPositionNames[progressPosiCache])));
        }

        MmkvPrefs.getInt(BrowserSettings.themeNightKey, 0);
        // The whole bottom-bar block is skipped on pads; the pad block at the end adds its own
        // copies of rows 55, 403 and 479 under the opposite isPad() result.
        if (!BrowserApp.getInstance().isPad()) {
            list.add(new SettleActivityBean(-1, context.getString(R.string.select_you_like), ItemType.SBLIT, ""));
            //自定义底栏 311
            list.add(new SettleActivityBean(311, context.getString(R.string.custom_bottom_view), ItemType.SELECT, ""));
            //阴影长按选词菜单 339
            list.add(new SettleActivityBean(339, context.getString(R.string.shodw_result),
                    ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.longClickVerKey, true) ? "0" : "1"));
            // 底栏下滑隐藏模式
            int hideModeCache = SettingsCache.getInstance().getBottomHideMode();
            // The V8 bottom bar gets the hide-mode, home blur and AI-click rows; every other bar
            // gets the plain auto-hide switch (55) instead.
            if (BaseBottom.isV8Bottom()) {
                // hideModeName maps an out-of-range stored mode to the first label, so a bad
                // stored value still shows text.
                list.add(new SettleActivityBean(507, context.getString(hideModeTitleRes), ItemType.SELECT, hideModeName(context, hideModeCache)));
                // 首页底栏毛玻璃显示开关（默认显示）
                list.add(new SettleActivityBean(511, context.getString(R.string.home_bottom_blur_show), ItemType.SWITCH,
                        MmkvPrefs.getBoolean("V8_BOTTOM_HOME_BLUR_SHOW", true) ? "0" : "1"));
                // AI 键点击行为
                int aiClickActionCache = BookmarkPrefs.getInt("V8_BOTTOM_AI_CLICK_ACTIONv2", -1);
                SettleActivityBean aiClickBean = new SettleActivityBean(510, context.getString(R.string.v8_bottom_ai_click_action_title), ItemType.SELECT, aiClickActionName(context, aiClickActionCache));
                aiClickBean.setSmallIntro(R.string.v8_bottom_ai_click_action_desc);
                list.add(aiClickBean);
            } else {
                //自动隐藏功能
                list.add(new SettleActivityBean(55, context.getString(R.string.auto_hide_func), ItemType.SWITCH, SettingsCache.getInstance().isGoBackModeSet() ? "0" : "1"));
            }

            // The float control rows depend on go-back mode. Row 479 appears only while
            // "USERFLOATSHOWBOTTOM" is true, so toggling row 403 adds or removes it on the next
            // rebuild.
            if (SettingsCache.getInstance().isGoBackModeSet()) {
                boolean USERFLOATSHOWBOTTOMValue = BookmarkPrefs.getBoolean("USERFLOATSHOWBOTTOM", true);
                SettleActivityBean useFloatCtrol = new SettleActivityBean(403, context.getString(R.string.use_float_ctrol), ItemType.SWITCH,
                        BookmarkPrefs.getBoolean("USERFLOATSHOWBOTTOM", true) ? "0" : "1");
                useFloatCtrol.setSmallIntro(R.string.use_float_ctrol_1);
                list.add(useFloatCtrol);
                if (USERFLOATSHOWBOTTOMValue)
                    list.add(new SettleActivityBean(479, context.getString(R.string.bottom_ball_settle), ItemType.BUTTOM, ""));
            }
        }
        // The pad mode header and switch (312) are added on every device, so a phone can also
        // switch into pad mode.
        list.add(new SettleActivityBean(-1, context.getString(R.string.pad_mode), ItemType.SBLIT, ""));

        //平板模式 312
        list.add(new SettleActivityBean(312, context.getString(R.string.pad_mode), ItemType.SWITCH, BrowserSettings.isPadMode() ? "0" : "1"));
        // Pad-only rows: navigation position, points per row, PC tabs, page styles, scroll-to-hide
        // with its float rows, and search style.
        if (BrowserApp.getInstance().isPad()) {

            //平板样式下的导航样式 489
            int padPosiCache = BrowserSettings.getPadPosition();
            list.add(new SettleActivityBean(489, context.getString(R.string.pad_position),
                    ItemType.SELECT, context.getString(padPositionNames[padPosiCache])));
            //平板样式下的每行显示点数 340
            list.add(new SettleActivityBean(340, context.getString(R.string.muti_points), ItemType.SELECT, SettingsCache.getInstance().getPadPointCache() + ""));
            //平板使用pc标签是否 375
            list.add(new SettleActivityBean(375, context.getString(R.string.use_pc_tab), ItemType.SWITCH, MmkvPrefs.getBoolean("PADUSERPCPAGE", true) ? "0" : "1"));
            //书签历史页面样式 491
            int bookHistoryStyleCache = BookmarkPrefs.getInt("BOOKHISTORYSTYLEv2", 0);
            // As with the other pickers, the stored style index goes directly into pageStyleNames
            // and must be 0 or 1.
            list.add(new SettleActivityBean(491, context.getString(R.string.book_history_style),
                    ItemType.SELECT, context.getString(pageStyleNames[bookHistoryStyleCache])));

            //新开标签页样式 520
            int tabStyleCache = BookmarkPrefs.getInt("TABSTYLEv2", 0);
            list.add(new SettleActivityBean(520, context.getString(R.string.newpage_settle),
                    ItemType.SELECT, context.getString(pageStyleNames[tabStyleCache])));
            //自动隐藏功能
            list.add(new SettleActivityBean(55, context.getString(R.string.scroll_to_hide_view), ItemType.SWITCH, SettingsCache.getInstance().isGoBackModeSet() ? "0" : "1"));
            if (SettingsCache.getInstance().isGoBackModeSet()) {
                boolean USERFLOATSHOWBOTTOMValue = BookmarkPrefs.getBoolean("USERFLOATSHOWBOTTOM", true);
                SettleActivityBean useFloatCtrol = new SettleActivityBean(403, context.getString(R.string.use_float_ctrol), ItemType.SWITCH,
                        USERFLOATSHOWBOTTOMValue ? "0" : "1");
                useFloatCtrol.setSmallIntro(R.string.use_float_ctrol_1);
                list.add(useFloatCtrol);
                if (USERFLOATSHOWBOTTOMValue)
                    list.add(new SettleActivityBean(479, context.getString(R.string.bottom_ball_settle), ItemType.BUTTOM, ""));
            }

            //搜索结果样式
            int searchStyleCache = BookmarkPrefs.getInt("SEARCHSTYLEPAD", 0);
            list.add(new SettleActivityBean(446, context.getString(R.string.search_style),
                    ItemType.SELECT, context.getString(searchStyleNames[searchStyleCache])));
            // A blank separator closes the pad section.
            list.add(new SettleActivityBean(-1, "", ItemType.SBLIT, ""));
        }

        return list;
    }


    // 下滑隐藏模式名称（越界时回退到第一项）
    private static String hideModeName(Context context, int index) {
        // Example: a stored mode of 3 or -1 becomes 0 and shows the "normal" label; 2 shows
        // "full".
        int safe = (index < 0 || index >= hideModeNames.length) ? 0 : index;
        return context.getString(hideModeNames[safe]);
    }

    // AI 键点击行为名称（未设置或越界时显示未设置文案）
    private static String aiClickActionName(Context context, int index) {
        // Example: the default -1 fails this check and returns the "unset" text; 1 returns the
        // panel label.
        if (index >= 0 && index < aiClickActionNames.length) {
            return context.getString(aiClickActionNames[index]);
        }
        return context.getString(R.string.v8_bottom_ai_click_action_unset);
    }

    // AI 键单击行为选择菜单（保存后刷新列表）
    private void showAiClickActionMenu() {
        // This key must match the one buildSettleList reads for row 510, or the row and the picker
        // would show different values.
        final String FK_AI_CLICK_ACTION = "V8_BOTTOM_AI_CLICK_ACTIONv2";

        int selIdx = BookmarkPrefs.getInt(FK_AI_CLICK_ACTION, -1);
        String[] ops = new String[aiClickActionNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < aiClickActionNames.length; i++) ops[i] = getString(aiClickActionNames[i]);
        // A check mark is set only for a valid stored index, so with nothing chosen (-1) no item
        // is checked.
        if (selIdx >= 0 && selIdx < ischeck.length) ischeck[selIdx] = true;

        // context is cast to AppCompatActivity here and in the other pickers, so the activity must
        // be one.
        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Stores the tapped position itself, so item order in aiClickActionNames defines
                // the saved values. Rebuilding then refreshes the row's text.
                BookmarkPrefs.setInt(FK_AI_CLICK_ACTION, menuIndex);
                onInitialized();
            }
        }).setIsCheckeds(ischeck)
                .setTitle(getString(R.string.v8_bottom_ai_click_action_title));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // header is used only after the base onCreate has run.
        super.onCreate(savedInstanceState);

        //标题
        header.setTitle(R.string.ui_settle);

    }

    @Override
    protected void onInitialized() {
        // Every rebuild goes through here: the list is built on a pool thread and the UI update is
        // posted back to the main thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // settleBeans is replaced on the pool thread and read later on the UI thread by
                // refresh and the tap handler.
                settleBeans = buildSettleList(context);
                StyleSettleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // The click listener is set again on every rebuild; each new listener
                        // replaces the previous one.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A rebuild can shrink the list between drawing and tapping, so a
                                // position past the end is ignored.
                                if (settleBeans == null || settleBeans.size() <= position)
                                    return;
                                // Dispatches on the row id given in buildSettleList, not on list
                                // position, so rows can move without changing their handlers.
                                switch (settleBeans.get(position).getPos()) {
                                    case 469:
                                        showNightThemeMenu();
                                        break;
                                    case 446:
                                        //搜索结果显示样式
                                        showSearchStyleMenu();
                                        break;
                                    case 478:
                                        showProgressPositionMenu();
                                        break;
                                    case 336:
                                        // Without a stored color, the dialog starts from
                                        // colorAccent.
                                        int color = MmkvPrefs.getInt("PROGRESSCOLOR", getResources().getColor(R.color.colorAccent));
                                        com.jrummyapps.android.colorpicker.ColorPickerDialog colorPickerDialog = com.jrummyapps.android.colorpicker.ColorPickerDialog.newBuilder()
                                                .setColor(color)
                                                .setDialogTitle(R.string.editcolor)
                                                .setDialogType(0)
                                                .setShowAlphaSlider(true)
                                                .setDialogId(129294)
                                                .setAllowPresets(false)
                                                .create();
                                        colorPickerDialog.setColorPickerDialogListener(colorChangeListener);
                                        // The dialog is shown through the activity's platform
                                        // fragment manager, so context must be an Activity.
                                        colorPickerDialog.show(((Activity) context).getFragmentManager(), "color-picker-dialog");
                                        break;
                                    case 312:
                                        // Pad mode switching is driven by the sticky PADMODE
                                        // event. The list is rebuilt once right away (after the
                                        // switch) and again after 800 ms, when the wait dialog is
                                        // also dismissed.
                                        WaitDialog.show((AppCompatActivity) context, context.getString(R.string.loading));
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PADMODE, ""));
                                        listView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                onInitialized();
                                                TipDialog.dismiss();
                                            }
                                        }, 800);
                                        break;
                                    case 489:
                                        showPadPositionMenu();
                                        break;
                                    case 55:
                                        // Writes the opposite of what isGoBackModeSet() reports.
                                        // The same getter feeds rows 55 and 403, so they show the
                                        // new state after the rebuild at the end.
                                        SettingsCache.getInstance().setBottomHidden(!SettingsCache.getInstance().isGoBackModeSet());
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                                        break;
                                    case 403:
                                        boolean USERFLOATSHOWBOTTOMValue = BookmarkPrefs.getBoolean("USERFLOATSHOWBOTTOM", true);
                                        // Flips the float control flag. Row 479 depends on it, so
                                        // it is added or dropped on the next rebuild.
                                        BookmarkPrefs.setBoolean("USERFLOATSHOWBOTTOM", !USERFLOATSHOWBOTTOMValue);
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                                        break;
                                    case 25:
                                        MmkvPrefs.putBoolean("withsys", !MmkvPrefs.getBoolean("withsys", true));
                                        break;
                                    case 340:
                                        showMutiPointsMenu();
                                        break;
                                    case 11:
                                        // Only when disableTracking() is true and the mode is off
                                        // does a confirmation appear first; the toggle and rebuild
                                        // then happen in the dialog's button callback. Otherwise
                                        // the toggle runs at once.
                                        if (PrivacyBackupHelper.disableTracking() && !SettingsCache.getInstance().isFullscreenMode()) {
                                            AppUtils.showMessage(context, -1, R.string.tip, R.string.kt_full_tip, new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    toggleFullscreen();
                                                    onInitialized();
                                                    return false;
                                                }
                                            });
                                        } else {
                                            toggleFullscreen();
                                        }
                                        break;
                                    case 52:
                                        MmkvPrefs.putBoolean("PADNEEDCOLLECT", !MmkvPrefs.getBoolean("PADNEEDCOLLECT", true));
                                        showChangeSuccessDialog();
                                        break;
                                    case 339:
                                        BookmarkPrefs.setBoolean(FeatureKeys.longClickVerKey, !BookmarkPrefs.getBoolean(FeatureKeys.longClickVerKey, true));
                                        break;
                                    case 311:
                                        // Opens the bottom bar editor. onDestroy releases the
                                        // instance fetched with the same arguments.
                                        BottomViewUtil.getInstance((Activity) context, false).show();
                                        break;
                                    case 375:
                                        MmkvPrefs.putBoolean("PADUSERPCPAGE", !MmkvPrefs.getBoolean("PADUSERPCPAGE", true));
                                        showChangeSuccessDialog();
                                        break;
                                    case 491:
                                        showBookHistoryStyleMenu();
                                        break;
                                    case 520:
                                        showTabStyleMenu();
                                        break;
                                    case 479:
                                        // The row's own name is passed along with the BOTTOM_BALL
                                        // action type.
                                        BottomKeyUtil.getInstance((Activity) context).showMenu(ActionType.BOTTOM_BALL, settleBeans.get(position).getName());
                                        break;
                                    case 507:
                                        showHideModeMenu();
                                        break;
                                    case 510:
                                        showAiClickActionMenu();
                                        break;
                                    case 511:
                                        // 首页底栏毛玻璃显示切换
                                        MmkvPrefs.putBoolean("V8_BOTTOM_HOME_BLUR_SHOW", !MmkvPrefs.getBoolean("V8_BOTTOM_HOME_BLUR_SHOW", true));
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                                        break;
                                    case 308:
                                        startActivity(new Intent(context, HomeSettleActivity.class));
                                        break;
                                    case 51:
                                        startActivity(new Intent(context, MenuSettleActivity.class));
                                        break;
                                }
                                // Runs after every case, including those that only open a dialog,
                                // so the rows always show what is in storage.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BottomViewUtil that case 311 may have shown, using the same context and
        // flag.
        BottomViewUtil.getInstance((Activity) context, false).destory();
    }

    protected void toggleFullscreen() {
        // The toast does not return early; the toggle below still runs on older Android versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showShortToast(context, getResources().getString(com.norvanex.moduleuser.R.string.android_low));
        }
        // Flips the fullscreen permission. The event with setType(1) is posted only after the new value
        // has been stored.
        SettingsCache.getInstance().setSearchOnly(!SettingsCache.getInstance().isFullscreenMode(), true);
        // Type 1 on SettleChangeEvent is what listeners receive; it is posted sticky after the new
        // value is set.
        SettleChangeEvent event = new SettleChangeEvent();
        event.setType(1);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(event);

    }

    /**
     * Same pattern as every picker here: read the stored index, build labels from the resource
     * array, check the stored item if it is in range, then save the tapped index and rebuild.
     */
    private void showBookHistoryStyleMenu() {
        int bookHistoryStyleCache = BookmarkPrefs.getInt("BOOKHISTORYSTYLEv2", 0);
        String[] ops = new String[pageStyleNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < pageStyleNames.length; i++) {
            ops[i] = getString(pageStyleNames[i]);
        }
        if (bookHistoryStyleCache >= 0 && bookHistoryStyleCache < ischeck.length)
            ischeck[bookHistoryStyleCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // The saved value is the tapped position, so 0 is the popup style and 1 the page
                // style.
                BookmarkPrefs.setInt("BOOKHISTORYSTYLEv2", menuIndex);
                onInitialized();
            }
        }).

                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.pad_position));

    }

    //平板模式的点数
    private void showMutiPointsMenu() {
        // Only 3, 4 and 5 points per row can be chosen; the labels also serve as the values to
        // store.
        String[] points = new String[]{"3", "4", "5"};
        // Converts the stored count to a menu position: a count of 4 gives index 1, and a count
        // outside 3 to 5 leaves nothing checked.
        int pointCache = SettingsCache.getInstance().getPadPointCache() - 3;
        boolean[] ischeck = new boolean[3];
        if (pointCache >= 0 && pointCache < ischeck.length)
            ischeck[pointCache] = true;

        BottomMenu.show((AppCompatActivity) context, points, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Parses the tapped label back to a count, for example position 2 stores 5.
                SettingsCache.getInstance().setPadPointCache(Integer.parseInt(points[menuIndex]));
                onInitialized();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(com.norvanex.moduleuser.R.string.muti_points));
    }

    //底栏的隐藏方法
    private void showHideModeMenu() {
        int hideModeCache = SettingsCache.getInstance().getBottomHideMode();
        String[] ops = new String[hideModeNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < hideModeNames.length; i++) {
            ops[i] = getString(hideModeNames[i]);
        }
        if (hideModeCache >= 0 && hideModeCache < ischeck.length) {
            ischeck[hideModeCache] = true;
        }

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // The SHOWBOTTOM event is posted after the mode is stored, so listeners read the
                // new mode.
                SettingsCache.getInstance().setBottomHideMode(menuIndex);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                onInitialized();
                showChangeSuccessDialog();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(hideModeTitleRes));
    }


    private void showNightThemeMenu() {
        String themeNightKeyCache = BrowserSettings.themeNightKey;
        int nightModeCache = MmkvPrefs.getInt(themeNightKeyCache, 0);
        String[] ops = new String[nightThemeColorNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < nightThemeColorNames.length; i++) {
            ops[i] = getString(nightThemeColorNames[i]);
        }


        if (nightModeCache >= 0 && nightModeCache < ischeck.length)
            ischeck[nightModeCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Stores under the same BrowserSettings.themeNightKey that this menu reads to set
                // its check mark.
                MmkvPrefs.putInt(BrowserSettings.themeNightKey, menuIndex);
                onInitialized();
                showChangeSuccessDialog();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.night_theme_color));
    }

    private void showPadPositionMenu() {
        int padPosiCache = BrowserSettings.getPadPosition();
        String[] ops = new String[padPositionNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < padPositionNames.length; i++) {
            ops[i] = getString(padPositionNames[i]);
        }
        if (padPosiCache >= 0 && padPosiCache < ischeck.length)
            ischeck[padPosiCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Stores the tapped position under "padposition"; the check mark on the next open
                // comes from BrowserSettings.getPadPosition().
                MmkvPrefs.putInt("padposition", menuIndex);
                onInitialized();
                showChangeSuccessDialog();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.pad_position));
    }

    private void showSearchStyleMenu() {
        int styleCache = BookmarkPrefs.getInt("SEARCHSTYLEPAD", 0);
        String[] ops = new String[searchStyleNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < searchStyleNames.length; i++) {
            ops[i] = getString(searchStyleNames[i]);
        }
        if (styleCache >= 0 && styleCache < ischeck.length)
            ischeck[styleCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // The stored value drives row 446's label on the next rebuild and must stay within
                // searchStyleNames.
                BookmarkPrefs.setInt("SEARCHSTYLEPAD", menuIndex);
                onInitialized();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.search_style));
    }

    private void showTabStyleMenu() {
        int tabstyleCache = BookmarkPrefs.getInt("TABSTYLEv2", 0);
        String[] ops = new String[pageStyleNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < pageStyleNames.length; i++) {
            ops[i] = getString(pageStyleNames[i]);
        }

        if (tabstyleCache >= 0 && tabstyleCache < ischeck.length)
            ischeck[tabstyleCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Stores 0 or 1 for the new-tab page style; row 520 reads the same "TABSTYLEv2"
                // key.
                BookmarkPrefs.setInt("TABSTYLEv2", menuIndex);
                onInitialized();
                showChangeSuccessDialog();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.newpage_settle));
    }

    private void showProgressPositionMenu() {
        int progressPosiCache = MmkvPrefs.getInt("PROGRESSPOSITIONTOPv2", 1);
        String[] ops = new String[progressPositionNames.length];
        boolean[] ischeck = new boolean[ops.length];
        for (int i = 0; i < progressPositionNames.length; i++) {
            ops[i] = getString(progressPositionNames[i]);
        }

        if (progressPosiCache >= 0 && progressPosiCache < ischeck.length)
            ischeck[progressPosiCache] = true;

        BottomMenu.show((AppCompatActivity) context, ops, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int menuIndex) {
                // Stores 0 (top), 1 (bottom) or 2 (below); row 478 maps the same index back
                // through progressPositionNames.
                MmkvPrefs.putInt("PROGRESSPOSITIONTOPv2", menuIndex);
                onInitialized();
                showChangeSuccessDialog();
            }
        }).
                setIsCheckeds(ischeck)
                .setTitle(getString(R.string.progress_position));
    }

    /**
     * Only onColorSelected is used: its second argument is saved as the progress color, then a
     * PROGRESS event is posted so listeners can pick it up.
     */
    ColorPickerDialogListener colorChangeListener = new ColorPickerDialogListener() {
        @Override
        public void onDialogDismissed(int progressWebui) {

        }

        @Override
        public void onColorSelected(int min, int i) {
            MmkvPrefs.putInt("PROGRESSCOLOR", i);
            // Sticky, so a listener that registers after the color is picked still receives the
            // PROGRESS event.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PROGRESS));
        }
    };

}
