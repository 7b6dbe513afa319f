/*
 * Builds and drives the video-player settings list. buildSettleList turns stored values from
 * BookmarkPrefs and SettingsCache into SettleActivityBean rows, each tagged with a numeric id.
 * onInitialized rebuilds that list on a GeekThreadPools worker, refreshes it on the UI thread and
 * installs a click listener that dispatches on the row id. A click either flips a boolean
 * preference at once or opens a BottomMenu or InputDialog whose callback saves the choice and
 * calls onInitialized again, so each change is shown by rebuilding the whole list from storage.
 * The fromPlayer flag, read from the launching intent in onCreate, drops the mode switch and
 * play-mode rows and, when the player mode is on, adds decoding switches and legal-page buttons.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.StringUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.WebUtils;

public class VideoExoSettleActivity extends SimpleListv2Activity {
    /**
     * Labels for the page full-screen menu; the picked index is stored under USERNERSIONv2 and
     * read back as an index into this array.
     */
    static int[] fullModeOptions = new int[]{
            R.string.video_fullmode_0,
            R.string.video_fullmode_1,
            R.string.video_fullmode_2
    };

    /**
     * Cast-target labels, indexed by the stored dlna preference; slot 0 is the "none chosen"
     * entry, which is saved as -1. The field is not final: buildSettleList and showCastMenu
     * replace it with a three-entry array when DeviceUtils.hidesExtraCastTarget is true, and
     * because it is static the shorter array then stays in place for every later use in the
     * process.
     */
    static int[] castTargetLabels = new int[]{
            R.string.choise_to,
            R.string.touping1,
            R.string.touping3,
            R.string.touping2
    };
    /**
     * Labels indexed by SettingsCache.getAutoSmallMode(); the menu index picked in
     * showPlayModeMenu is stored back unchanged.
     */
    static int[] playModeLabels = new int[]{
            R.string.playmode_auto_float,
            R.string.playmode_auto_list,
            R.string.playmode_auto_hand
    };
    /**
     * Long-press speed labels. The stored ONLONGSPEED value is an index into this array, not a
     * speed, so the default 3 selects "x2.0".
     */
    static final String[] speedLabels = new String[]{
            "x1.25",
            "x1.5",
            "x1.75",
            "x2.0",
            "x3.0",
            "x4.0"
    };
    /**
     * Two choices shared by the tap row (VIDEOCLOSEONTAP, default 0) and the long-tap row
     * (VIDEOCLOSEONLONGTAP, default 1); both stored values index this array.
     */
    static int[] closeActionLabels = new int[]{
            R.string.video_settle_0,
            R.string.video_settle_1
    };

    /**
     * True when the launching intent carries from=player; passed to buildSettleList on every
     * rebuild to choose which rows appear.
     */
    private boolean fromPlayer;

    /**
     * Opens the long-press speed menu for the current ONLONGSPEED index. A selection is saved both
     * in BookmarkPrefs and in SettingsCache before the list is rebuilt, so the row shows the new
     * label.
     */
    private void showSpeedMenu() {
        int indexR = BookmarkPrefs.getInt("ONLONGSPEED", 3);
        String[] ss = WebUtils.markCheckedOption(speedLabels, indexR);

        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {

            @Override
            public void onClick(String text, int index) {
                // An exception from saving or rebuilding is printed and otherwise ignored, so the
                // menu still closes normally.
                try {
                    BookmarkPrefs.setInt("ONLONGSPEED", index);
                    SettingsCache.getInstance().setLongPressSpeed(index);
                    onInitialized();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).setTitle(getString(R.string.longclick_settle));
    }

    /**
     * Shows the cast-target menu. The array is shortened first, the same way buildSettleList does
     * it, so the menu and the row agree on which targets exist.
     */
    private void showCastMenu() {
        if (DeviceUtils.hidesExtraCastTarget(context)) {
            castTargetLabels = new int[]{
                    R.string.choise_to,
                    R.string.touping1,
                    R.string.touping3
            };
        }
        // -1 means no target chosen and maps to entry 0; a stored 2, for example, points at the
        // third label.
        int indexR = BookmarkPrefs.getInt(BookmarkPrefs.dlna, -1);
        if (indexR == -1) indexR = 0;
        String[] ss = WebUtils.markCheckedOption(StringUtil.toStrings(castTargetLabels), indexR);

        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Entry 0 is the prompt rather than a target, so it is saved as -1, not 0, which
                // keeps -1 as the only "none" value.
                if (index == 0) {
                    BookmarkPrefs.setInt(BookmarkPrefs.dlna, -1);
                    onInitialized();
                    return;
                }
                BookmarkPrefs.setInt(BookmarkPrefs.dlna, index);

                onInitialized();
            }
        }).setTitle(getString(R.string.dlna_select));
    }

    /**
     * Row list for callers outside the player; identical to buildSettleList(context, false).
     */
    public static ArrayList<SettleActivityBean> buildDefaultSettleList(Context context) {
        return buildSettleList(context, false);
    }

    /**
     * Builds the rows in display order from current preferences. Switch rows carry "0" when the
     * preference is on and "1" when it is off; select rows carry the label of the stored choice.
     * Ids of -1 mark headers and separators, which the click handler has no case for. With the
     * player mode off, only the title and (outside the player) the mode switch are produced; for
     * example, fromPlayer true with the mode off yields just the title row.
     */
    public static ArrayList<SettleActivityBean> buildSettleList(Context context, boolean fromPlayer) {
        ArrayList<SettleActivityBean> settleBeans = new ArrayList<>();
        // Must run before indexDLNA is used, so the row lookup below sees the shortened array.
        if (DeviceUtils.hidesExtraCastTarget(context)) {
            castTargetLabels = new int[]{
                    R.string.choise_to,
                    R.string.touping1,
                    R.string.touping3
            };
        }
        // Same -1 to 0 mapping as in showCastMenu.
        int indexDLNA = BookmarkPrefs.getInt(BookmarkPrefs.dlna, -1);
        if (indexDLNA == -1) indexDLNA = 0;

        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.movie_mode_0), SettleAdapter.ItemType.MAINTITLE, null));

        boolean isPip = SettingsCache.getInstance().isInsteadMode();
        // Row 309 toggles the player mode itself; it is always built but is added only when
        // fromPlayer is false.
        SettleActivityBean pip = new SettleActivityBean(309, context.getString(R.string.open_video_2), SettleAdapter.ItemType.SWITCH, SettingsCache.getInstance().isInsteadMode() ? "0" : "1");

        pip.setSmallIntro(R.string.tui_video_into);

        if (!fromPlayer) {
            settleBeans.add(pip);
        }
        // Stored as an index into speedLabels, not as a speed value.
        int yidongspeed = BookmarkPrefs.getInt("ONLONGSPEED", 3);


        // Every remaining row depends on the player mode being on.
        if (isPip) {

            if (!fromPlayer) {
                SettleActivityBean auto = new SettleActivityBean(129, context.getString(R.string.play_show_mode), SettleAdapter.ItemType.SELECT, context.getString(playModeLabels[SettingsCache.getInstance().getAutoSmallMode()]));
                settleBeans.add(auto);
            }

            SettleActivityBean lsettle = new SettleActivityBean(305, context.getString(R.string.longclick_settle), SettleAdapter.ItemType.SELECT, speedLabels[yidongspeed]);
            settleBeans.add(lsettle);

            SettleActivityBean public_scene_foot11 = null;
            // A stored cast index beyond the current array throws here, for example 3 after the
            // array was cut to three entries. In that case the row falls back to entry 0's label.
            try {
                public_scene_foot11 = new SettleActivityBean(41, context.getResources().getString(R.string.dlna_select), SettleAdapter.ItemType.SELECT, context.getString(castTargetLabels[indexDLNA]));
            } catch (Exception e) {
                e.printStackTrace();
                public_scene_foot11 = new SettleActivityBean(41, context.getResources().getString(R.string.dlna_select), SettleAdapter.ItemType.SELECT, context.getString(castTargetLabels[0]));
            }
            settleBeans.add(public_scene_foot11);

            SettleActivityBean public_safe_web = new SettleActivityBean(359, context.getString(R.string.video_check), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("VIDEOCHECK", true) ? "0" : "1");
            settleBeans.add(public_safe_web);

            // Shown as the stored number with an "s" suffix, so the default 10 displays as "10s".
            SettleActivityBean sCs = new SettleActivityBean(395, context.getString(R.string.quick_speed), SettleAdapter.ItemType.SELECT, BookmarkPrefs.getInt("QUICKSPEED", 10) + "s");
            settleBeans.add(sCs);

            SettleActivityBean floatv = new SettleActivityBean(-1, context.getResources().getString(R.string.float_window), SettleAdapter.ItemType.SBLIT, "");
            settleBeans.add(floatv);

            SettleActivityBean UP_CTROL_LIGHT_GETURE = new SettleActivityBean(99, context.getString(R.string.scroll_light), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("UP_CTROL_LIGHT_GETURE", false) ? "0" : "1");
            settleBeans.add(UP_CTROL_LIGHT_GETURE);

            SettleActivityBean USE_AUTO_HIDE = new SettleActivityBean(407, context.getString(R.string.hide_float_control), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("USESCROLLCTROLLAUTOHIDE", true) ? "0" : "1");
            settleBeans.add(USE_AUTO_HIDE);

            // The stored value is used directly as an index into the two-entry closeActionLabels,
            // so only 0 and 1 are valid. The menu in case 451 can save only those.
            SettleActivityBean closeOnTap = new SettleActivityBean(451, context.getString(R.string.video_settle_2), SettleAdapter.ItemType.SELECT, context.getString(closeActionLabels[BookmarkPrefs.getInt("VIDEOCLOSEONTAP", 0)]));
            settleBeans.add(closeOnTap);

            SettleActivityBean closeOnLongTap = new SettleActivityBean(452, context.getString(R.string.video_settle_3), SettleAdapter.ItemType.SELECT, context.getString(closeActionLabels[BookmarkPrefs.getInt("VIDEOCLOSEONLONGTAP", 1)]));
            settleBeans.add(closeOnLongTap);
            // Player-only rows: five decoding switches, each defaulting to on, then two legal-page
            // buttons handled by ids 459 and 460.
            if (fromPlayer) {
                SettleActivityBean news = new SettleActivityBean(-1, "解码", SettleAdapter.ItemType.SBLIT, "");
                settleBeans.add(news);

                SettleActivityBean hard = new SettleActivityBean(454, "尝试硬件解码", SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("PLAY_1", true) ? "0" : "1");
                settleBeans.add(hard);

                SettleActivityBean large = new SettleActivityBean(455, "修正长宽比", SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("PLAY_2", true) ? "0" : "1");
                settleBeans.add(large);

                SettleActivityBean check = new SettleActivityBean(456, "校准播放位置", SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("PLAY_3", true) ? "0" : "1");
                settleBeans.add(check);

                SettleActivityBean cpu = new SettleActivityBean(457, "CPU核心限制", SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("PLAY_4", true) ? "0" : "1");
                settleBeans.add(cpu);

                SettleActivityBean qu = new SettleActivityBean(458, "去交错", SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("PLAY_5", true) ? "0" : "1");
                settleBeans.add(qu);

                SettleActivityBean legalHeader = new SettleActivityBean(-1, "法律信息", SettleAdapter.ItemType.SBLIT, "");
                settleBeans.add(legalHeader);

                SettleActivityBean termsItem =
                        new SettleActivityBean(459, "服务条款", SettleAdapter.ItemType.BUTTOM, "");
                settleBeans.add(termsItem);

                SettleActivityBean privacyItem =
                        new SettleActivityBean(460, "隐私政策", SettleAdapter.ItemType.BUTTOM, "");
                settleBeans.add(privacyItem);
            }

        }

        return settleBeans;
    }

    /**
     * Shows the play-mode menu built from the SettingsCache value. The chosen index goes straight
     * back to SettingsCache rather than to BookmarkPrefs.
     */
    private void showPlayModeMenu() {
        String[] ss = WebUtils.buildCheckedStringOptions(playModeLabels, SettingsCache.getInstance().getAutoSmallMode());

        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                SettingsCache.getInstance().setAutoSmallMode(index);
                onInitialized();
            }
        }).setTitle(getString(R.string.play_show_mode));
    }

    /**
     * Shows the page full-screen menu from fullModeOptions and stores the picked index under
     * USERNERSIONv2.
     */
    private void showPageModeMenu() {
        String[] ss = WebUtils.buildCheckedStringOptions(fullModeOptions, BookmarkPrefs.getInt("USERNERSIONv2", 0));

        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("USERNERSIONv2", index);
                onInitialized();
            }
        }).setTitle(getString(R.string.page_normal));
    }

    /**
     * Rebuilds the rows off the UI thread, then refreshes the view and installs a new click
     * listener on the UI thread. Every menu callback and every click ends by calling this method
     * again, so the list always reflects stored values rather than being patched in place.
     */
    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // settleBeans is the base class's list field; it is replaced as a whole, not
                // edited.
                settleBeans = buildSettleList(context, fromPlayer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Ignores a position outside the current list.
                                if (settleBeans == null || settleBeans.size() <= position) {
                                    return;
                                }
                                SettleActivityBean bean = settleBeans.get(position);
                                // Dispatch is on the row id set in buildSettleList, not on the
                                // position, so rows can be added or hidden without changing this
                                // switch. An id with no case, such as the -1 headers, only
                                // triggers the rebuild at the end.
                                switch (bean.getPos()) {
                                    case 41: {
                                        showCastMenu();
                                        break;
                                    }
                                    case 125: {
                                        showPageModeMenu();
                                        break;
                                    }

                                    case 305: {
                                        showSpeedMenu();
                                        break;
                                    }
                                    case 99: {
                                        BookmarkPrefs.setBoolean("UP_CTROL_LIGHT_GETURE", !BookmarkPrefs.getBoolean("UP_CTROL_LIGHT_GETURE", false));
                                        break;
                                    }
                                    // Flipping the player mode changes which rows buildSettleList
                                    // returns; the rebuild after the switch shows the new set.
                                    case 309: {
                                        SettingsCache.getInstance().setInsteadMode(!SettingsCache.getInstance().isInsteadMode());
                                        showChangeSuccessDialog();
                                        break;
                                    }
                                    case 410: {
                                        BookmarkPrefs.setBoolean("MEDIAHELP", !BookmarkPrefs.getBoolean("MEDIAHELP", true));
                                        break;
                                    }
                                    case 411: {
                                        BookmarkPrefs.setBoolean("MEDIAHELPSHOW", !BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true));
                                        break;
                                    }
                                    case 407: {
                                        BookmarkPrefs.setBoolean("USESCROLLCTROLLAUTOHIDE", !BookmarkPrefs.getBoolean("USESCROLLCTROLLAUTOHIDE", true));
                                        break;
                                    }

                                    case 129: {
                                        showPlayModeMenu();
                                        break;
                                    }
                                    // Turning video check off asks for confirmation first and
                                    // flips the value only in the dialog callback, which also
                                    // rebuilds; turning it on flips at once. The rebuild after the
                                    // switch runs immediately, so while the dialog is open the row
                                    // still shows the check as on.
                                    case 359: {
                                        if (BookmarkPrefs.getBoolean("VIDEOCHECK", true)) {
                                            AppUtils.showMessage(context, -1, R.string.tip, R.string.close_video_check, new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    BookmarkPrefs.setBoolean("VIDEOCHECK", !BookmarkPrefs.getBoolean("VIDEOCHECK", true));
                                                    onInitialized();
                                                    return false;
                                                }
                                            });
                                        } else {
                                            BookmarkPrefs.setBoolean("VIDEOCHECK", !BookmarkPrefs.getBoolean("VIDEOCHECK", true));
                                        }
                                        break;
                                    }
                                    case 384: {
                                        BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUD", !BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true));
                                        break;
                                    }
                                    // Edits QUICKSPEED as a number of seconds. A non-negative
                                    // integer is saved, the list is rebuilt and false is returned.
                                    // A negative or unparsable entry, for example "abc" throwing
                                    // NumberFormatException, saves nothing and returns true.
                                    case 395: {
                                        InputDialog.show((AppCompatActivity) context, context.getString(R.string.tip), getString(R.string.tap_speed_tip)).setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                try {
                                                    // Integer.parseInt also throws for an empty input or
                                                    // a number beyond int range; both cases take the
                                                    // catch path.
                                                    int time = Integer.parseInt(inputStr);
                                                    if (time >= 0) {
                                                        BookmarkPrefs.setInt("QUICKSPEED", time);
                                                        onInitialized();
                                                        return false;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                return true;
                                            }
                                        }).setInputText(BookmarkPrefs.getInt("QUICKSPEED", 10) + "").setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));

                                        break;
                                    }
                                    // Both close-action menus share closeActionLabels and differ
                                    // only in key and default: tap defaults to 0, long tap to 1.
                                    case 451: {
                                        int indexR = BookmarkPrefs.getInt("VIDEOCLOSEONTAP", 0);
                                        String[] ss = WebUtils.buildCheckedStringOptions(closeActionLabels, indexR);

                                        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {
                                            @Override
                                            public void onClick(String text, int index) {
                                                BookmarkPrefs.setInt("VIDEOCLOSEONTAP", index);
                                                onInitialized();
                                            }
                                        }).setTitle(getString(R.string.video_settle_2));
                                        break;
                                    }
                                    case 452: {
                                        int indexR = BookmarkPrefs.getInt("VIDEOCLOSEONLONGTAP", 1);
                                        String[] ss = WebUtils.buildCheckedStringOptions(closeActionLabels, indexR);

                                        BottomMenu.show((AppCompatActivity) context, ss, new OnMenuItemClickListener() {
                                            @Override
                                            public void onClick(String text, int index) {
                                                BookmarkPrefs.setInt("VIDEOCLOSEONLONGTAP", index);
                                                onInitialized();
                                            }
                                        }).setTitle(getString(R.string.video_settle_3));
                                        break;
                                    }
                                    // Each PLAY_n switch negates its stored boolean using the same
                                    // default of true that buildSettleList uses, so a key that was
                                    // never saved flips to false.
                                    case 454: {
                                        BookmarkPrefs.setBoolean("PLAY_1", !BookmarkPrefs.getBoolean("PLAY_1", true));
                                        break;
                                    }
                                    case 455: {
                                        BookmarkPrefs.setBoolean("PLAY_2", !BookmarkPrefs.getBoolean("PLAY_2", true));
                                        break;
                                    }
                                    case 456: {
                                        BookmarkPrefs.setBoolean("PLAY_3", !BookmarkPrefs.getBoolean("PLAY_3", true));
                                        break;
                                    }
                                    case 457: {
                                        BookmarkPrefs.setBoolean("PLAY_4", !BookmarkPrefs.getBoolean("PLAY_4", true));
                                        break;
                                    }
                                    case 458: {
                                        BookmarkPrefs.setBoolean("PLAY_5", !BookmarkPrefs.getBoolean("PLAY_5", true));
                                        break;
                                    }
                                    // The legal buttons open no page here. They post a NEWINTENT
                                    // HomeActivityEvent on the default EventBus carrying the URL
                                    // from PrivacyBackupHelper, and a subscriber handles it.
                                    case 459: {
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightSysApp", PrivacyBackupHelper.getServiceUrl()));
                                        break;
                                    }
                                    case 460: {
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightSysApp", PrivacyBackupHelper.getPrivacyUrl()));
                                        break;
                                    }
                                }
                                // Runs after every case, including the menu and dialog cases where
                                // nothing has been saved yet; their callbacks rebuild again once a
                                // choice is made.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.video_player);
        // Only the exact string extra "player" under "from" sets the flag; an absent or different
        // extra leaves it false.
        fromPlayer = TextUtils.equals(getIntent().getStringExtra("from"), "player");
    }
}
