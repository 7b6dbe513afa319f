/*
 * Shows the top video settings page, built the same way as the media helper page. buildSettleItems
 * turns stored preferences into rows, and onInitialized builds them on a GeekThreadPools worker,
 * then refreshes the list and installs a click handler on the UI thread. Clicks flip a preference,
 * open the full screen mode menu or open one of two deeper settings pages, and every click ends
 * with a rebuild so the rows match what was stored.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;
import app.util.WebUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import java.util.ArrayList;

public class VideoSettleActivity extends SimpleListv2Activity {
    /**
     * buildSettleItems indexes this array with the stored USERNERSIONv2 value, so a value outside
     * 0 to 2 would throw ArrayIndexOutOfBoundsException.
     */
    static int[] fullModeOptions = {
            R.string.video_fullmode_0,
            R.string.video_fullmode_1,
            R.string.video_fullmode_2
    };
    /**
     * On devices where DeviceUtils.hasLimitedCast is true, buildSettleItems trims this to three
     * entries; this class keeps its own static array, separate from VideoHelpSettleActivity's.
     */
    static int[] castOptions = {
            R.string.choise_to,
            R.string.touping1,
            R.string.touping3,
            R.string.touping2
    };

    static int[] playModeOptions = {
            R.string.playmode_auto_float,
            R.string.playmode_auto_list,
            R.string.playmode_auto_hand
    };
    final static String[] speedOptions = new String[]{
            "x1.25",
            "x1.5",
            "x1.75",
            "x2.0",
            "x3.0",
            "x4.0",
    };

    /**
     * Builds a new list on each call from stored values only, so it can run off the UI thread. The
     * rows are, in order: section title, full screen mode select (125) showing the current label,
     * play in background switch (384), two optional rows, a divider, then buttons for the
     * enhancement page (448) and the media helper page (449).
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


        // ── Video Player section ──
        list.add(new SettleActivityBean(-1, context.getString(R.string.video_player), SettleAdapter.ItemType.MAINTITLE, null));
        list.add(new SettleActivityBean(125, context.getString(R.string.page_normal),
                SettleAdapter.ItemType.SELECT,
                context.getString(fullModeOptions[BookmarkPrefs.getInt("USERNERSIONv2", 0)])));
        boolean bg = BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true);
        list.add(new SettleActivityBean(384, context.getString(com.norvanex.modulefunc.R.string.play_background),
                SettleAdapter.ItemType.SWITCH, bg ? "0" : "1"));

        // The 463 and 516 rows are added only when PrivacyBackupHelper.disableTracking returns
        // true.
        if (PrivacyBackupHelper.disableTracking()) {
            // The 463 switch value is the stored int as text: "-1" before it is ever set,
            // otherwise "0" or "1".
            int o = MmkvPrefs.getInt("USERPREFERENCE_YOUTUBEv2", -1);
            SettleActivityBean youtubeBean = new SettleActivityBean(463, context.getString(R.string.ytb_2),
                    SettleAdapter.ItemType.SWITCH, "" + o);
            youtubeBean.setSmallIntro(R.string.ytb_1);
            list.add(youtubeBean);
            boolean mediaNotify = BrowserSettings.isMediaNotifyEnabled();
            SettleActivityBean notifyBean = new SettleActivityBean(516, context.getString(R.string.media_notify_title),
                    SettleAdapter.ItemType.SWITCH, mediaNotify ? "0" : "1");
            notifyBean.setSmallIntro(R.string.media_notify_intro);
            list.add(notifyBean);
        }
        // ── Video Imprve section ──
        list.add(new SettleActivityBean(-1, context.getString(R.string.video_imprve), SettleAdapter.ItemType.SBLIT, null));

        SettleActivityBean movieBean = new SettleActivityBean(448, context.getString(R.string.movie_mode_0),
                SettleAdapter.ItemType.BUTTOM, "");
        movieBean.setSmallIntro(R.string.tui_video_into);
        list.add(movieBean);

        SettleActivityBean helperBean = new SettleActivityBean(449, context.getString(R.string.media_helper),
                SettleAdapter.ItemType.BUTTOM, "");
        helperBean.setSmallIntro(R.string.media_help_top2);
        list.add(helperBean);

        return list;
    }

    /**
     * Same menu as in VideoHelpSettleActivity: the picked index 0 to 2 is written under
     * USERNERSIONv2 and the rows are rebuilt.
     */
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
        // The rows are built in the background and refreshed on the UI thread; the click listener
        // is set again after each rebuild and reads settleBeans at click time.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildSettleItems(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (settleBeans != null && settleBeans.size() > position) {
                                    int pos = settleBeans.get(position).getPos();
                                    switch (pos) {
                                        case 384 -> {
                                            BookmarkPrefs.setBoolean("VIDEOPLATBACKGROUD", !BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true));
                                        }
                                        // Opening another page still reaches the rebuild below, so
                                        // these rows are rebuilt while the new page starts.
                                        case 449 -> startActivity(new Intent(context, VideoHelpSettleActivity.class));
                                        case 463 -> {
                                            int o = MmkvPrefs.getInt("USERPREFERENCE_YOUTUBEv2", -1);
                                            // Any value other than 0, including the unset -1,
                                            // becomes 0, and 0 becomes 1; so the first click from
                                            // the default stores 0.
                                            MmkvPrefs.putInt("USERPREFERENCE_YOUTUBEv2", o == 0 ? 1 : 0);
                                            showChangeSuccessDialog();
                                        }
                                        case 125 -> showFullModeMenu();
                                        // Media notification state is kept in BrowserSettings, not
                                        // BookmarkPrefs.
                                        case 516 -> BrowserSettings.setMediaNotify(!BrowserSettings.isMediaNotifyEnabled());
                                        case 448 -> {
                                            Intent intent = new Intent(context, VideoExoSettleActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                    // Rebuilds after every handled click so the switch rows show
                                    // the newly stored values.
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
