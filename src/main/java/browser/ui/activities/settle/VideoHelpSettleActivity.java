/*
 * Shows the media helper settings page. buildSettleItems reads BookmarkPrefs into a list of
 * SettleActivityBean rows. onInitialized builds that list on a GeekThreadPools worker, then on the
 * UI thread refreshes the list view and installs a click handler keyed on each row's pos value.
 * Each click either flips a stored flag, updates SettingsCache, or opens a BottomMenu whose pick
 * writes a preference; these paths end by calling onInitialized again, so the rows are rebuilt
 * from the stored values. The static option arrays map stored indexes to labels.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.WebUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.StringUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

public class VideoHelpSettleActivity extends SimpleListv2Activity {
    /**
     * Labels for the full screen mode menu; the stored USERNERSIONv2 value is an index into this
     * array, so it stays within 0 to 2.
     */
    static int[] fullModeOptions = {
            R.string.video_fullmode_0,
            R.string.video_fullmode_1,
            R.string.video_fullmode_2
    };
    /**
     * Cast target labels, where entry 0 means no target. When DeviceUtils.hasLimitedCast is true,
     * buildSettleItems and showCastMenu replace this static array with its first three entries,
     * and the replacement stays for later calls.
     */
    static int[] castOptions = {
            R.string.choise_to,
            R.string.touping1,
            R.string.touping3,
            R.string.touping2
    };

    /**
     * Play mode labels, indexed by the auto small mode value that SettingsCache holds.
     */
    static int[] playModeOptions = {
            R.string.playmode_auto_float,
            R.string.playmode_auto_list,
            R.string.playmode_auto_hand
    };
    /**
     * Long press speed labels; the stored ONLONGSPEED index picks one, and the default 3 means
     * x2.0.
     */
    final static String[] speedOptions = new String[]{
            "x1.25",
            "x1.5",
            "x1.75",
            "x2.0",
            "x3.0",
            "x4.0",
    };

    /**
     * A pick stores the index in both BookmarkPrefs and SettingsCache so the two agree, then
     * rebuilds the rows; an exception while saving is printed and the rebuild is skipped.
     */
    private void showSpeedMenu() {
        int selection = BookmarkPrefs.getInt("ONLONGSPEED", 3);
        String[] items = WebUtils.markCheckedOption(speedOptions, selection);
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                try {
                    BookmarkPrefs.setInt("ONLONGSPEED", index);
                    com.norvanex.modulefunc.utils.SettingsCache.getInstance().setLongPressSpeed(index);
                    onInitialized();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setTitle(getString(R.string.longclick_settle));
    }

    /**
     * Opens the cast target menu with the saved entry marked; a stored -1 means no target and is
     * shown as entry 0.
     */
    private void showCastMenu() {
        if (DeviceUtils.hasLimitedCast(context)) {
            castOptions = new int[]{
                    R.string.choise_to,
                    R.string.touping1,
                    R.string.touping3
            };
        }
        int c = BookmarkPrefs.getInt(BookmarkPrefs.dlna, -1);
        if (c == -1) {
            c = 0;
        }
        String[] items = WebUtils.markCheckedOption(StringUtil.getStrings(castOptions), c);
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Entry 0 is saved as -1 rather than 0, so an explicit 'none' reads the same as
                // the unset default: pick 0, store -1, and the next open maps -1 back to 0 and
                // marks the first entry. Entry 2 is stored as 2.
                if (index == 0) {
                    BookmarkPrefs.setInt(BookmarkPrefs.dlna, -1);
                    onInitialized();
                } else {
                    BookmarkPrefs.setInt(BookmarkPrefs.dlna, index);
                    onInitialized();
                }
            }
        }).setTitle(getString(R.string.dlna_select));
    }

    /**
     * Builds a new row list on each call: a section title (pos -1), the media helper switch (410)
     * and, while that switch is on, the show switch (411). Switch rows carry "0" for on and "1"
     * for off, so with neither key stored the result is [title, 410 "0", 411 "0"]. It touches no
     * view, which lets onInitialized call it off the UI thread.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        if (DeviceUtils.hasLimitedCast(context)) {
            castOptions = new int[]{
                    R.string.choise_to,
                    R.string.touping1,
                    R.string.touping3
            };
        }
        BookmarkPrefs.getInt(BookmarkPrefs.dlna, -1);

        // ── Media Helper section ──
        list.add(new SettleActivityBean(-1, context.getString(R.string.media_helper), SettleAdapter.ItemType.MAINTITLE, null));

        boolean mediaHelpOpen = BookmarkPrefs.getBoolean("MEDIAHELP", true);
        SettleActivityBean openBean = new SettleActivityBean(410, context.getString(R.string.media_help_open),
                SettleAdapter.ItemType.SWITCH, mediaHelpOpen ? "0" : "1");
        openBean.setSmallIntro(R.string.media_help_top2);
        list.add(openBean);

        // Because 411 is added only while 410 is on, toggling 410 removes or restores this row on
        // the next rebuild.
        if (mediaHelpOpen) {
            list.add(new SettleActivityBean(411, context.getString(R.string.custom_show),
                    SettleAdapter.ItemType.SWITCH,
                    BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true) ? "0" : "1"));
        }
        return list;
    }

    /**
     * A pick writes the index straight to SettingsCache, not to BookmarkPrefs.
     */
    private void showPlayModeMenu() {
        int saved = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getAutoSmallMode();

        String[] items = WebUtils.buildCheckedStringOptions(playModeOptions, saved);
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                com.norvanex.modulefunc.utils.SettingsCache.getInstance().setAutoSmallMode(index);
                onInitialized();
            }
        }).setTitle(getString(R.string.play_show_mode));
    }

    private void showFullModeMenu() {
        int saved = BookmarkPrefs.getInt("USERNERSIONv2", 0);
        String[] items = WebUtils.buildCheckedStringOptions(fullModeOptions, saved);
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("USERNERSIONv2", index);
                onInitialized();
            }
        }).setTitle(getString(R.string.page_normal));
    }

    @Override
    protected void onInitialized() {
        // The list is built and assigned on a pool thread, and the view work is posted afterwards,
        // so refresh and the new listener run after settleBeans holds the new list.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildSettleItems(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refresh();
                        // The listener is replaced on each rebuild and reads settleBeans at click
                        // time; the size check ignores positions past the end of the current list.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (settleBeans != null && settleBeans.size() > position) {
                                    int pos = settleBeans.get(position).getPos();
                                    switch (pos) {
                                        case 99 -> {
                                            boolean mine = BookmarkPrefs.getBoolean("UP_CTROL_LIGHT_GETURE", false);
                                            BookmarkPrefs.setBoolean("UP_CTROL_LIGHT_GETURE", !mine);
                                        }
                                        case 41 -> showCastMenu();
                                        case 125 -> showFullModeMenu();
                                        case 359 -> {
                                            // Turning VIDEOCHECK off needs confirmation: while it
                                            // is on, the flip happens only from the dialog button,
                                            // which rebuilds the rows itself. Turning it back on
                                            // needs no dialog.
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
                                        }
                                        case 129 -> showPlayModeMenu();
                                        case 305 -> showSpeedMenu();
                                        case 309 -> {
                                            // Flips the instead mode kept in SettingsCache, then
                                            // shows the change dialog.
                                            com.norvanex.modulefunc.utils.SettingsCache.getInstance().setInsteadMode(!com.norvanex.modulefunc.utils.SettingsCache.getInstance().isInsteadMode());
                                            showChangeSuccessDialog();
                                        }
                                        case 384 -> {
                                            BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUD", !BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true));
                                        }
                                        case 407 -> {
                                            BookmarkPrefs.setBoolean("USESCROLLCTROLLAUTOHIDE", !BookmarkPrefs.getBoolean("USESCROLLCTROLLAUTOHIDE", true));
                                        }
                                        case 410 -> {
                                            BookmarkPrefs.setBoolean("MEDIAHELP", !BookmarkPrefs.getBoolean("MEDIAHELP", true));
                                        }
                                        case 411 -> {
                                            BookmarkPrefs.setBoolean("MEDIAHELPSHOW", !BookmarkPrefs.getBoolean("MEDIAHELPSHOW", true));
                                        }
                                    }
                                    // Runs after every case, including those that only opened a
                                    // menu or dialog, so the rows show values already written; a
                                    // later choice in a menu or dialog calls onInitialized again.
                                    onInitialized();
                                }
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

    }
}
