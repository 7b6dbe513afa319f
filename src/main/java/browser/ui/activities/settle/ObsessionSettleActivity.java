/*
 * Drives a settings screen of on/off rows plus a device rotation choice, all backed by
 * BookmarkPrefs, MmkvPrefs and SettingsCache. buildSettleItems turns the current stored values
 * into rows, each tagged with a numeric pos that the click handler switches on. onInitialized
 * builds those rows on a pool thread, then binds them on the UI thread using the settleMode that
 * onCreate reads from the launching intent. Every tap writes the changed value and then calls
 * onInitialized, so the list is rebuilt from storage rather than patched row by row. The rotation
 * and fresh-tip entries open bottom menus that store a chosen index instead of flipping a boolean.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.util.WebUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ObsessionSettleActivity extends SimpleListv2Activity {

    /**
     * Read from the intent extra selectOneKey, -1 when the extra is absent, and passed unchanged
     * to bindAdapter on every rebuild.
     */
    private int settleMode;

    /**
     * Order matters. The stored DEVICEDIRECT index picks the label from this array, and
     * showDeviceRotateMenu maps index 1 to landscape and 2 to portrait. buildSettleItems keeps its
     * own copy of this array in the same order.
     */
    int[] deviceRotateOptions = new int[]{R.string.play_sniff_v_0, R.string.hozizon, R.string.vertical};
    int[] freshTipOptions = new int[]{R.string.fresh_tip_1, R.string.fresh_tip_2};

    /**
     * Marks the option stored under freshTypeKey (default 1), stores the tapped index, and
     * rebuilds the list; for example, choosing the first entry stores 0.
     */
    private void showFreshTipMenu() {
        int selected = BookmarkPrefs.getInt(FeatureKeys.freshTypeKey, 1);
        String[] items = WebUtils.buildCheckedStringOptions(freshTipOptions, selected);

        BottomMenu.show(
                        (AppCompatActivity) context,
                        items,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                BookmarkPrefs.setInt(FeatureKeys.freshTypeKey, index);
                                onInitialized();
                            }
                        })
                .setTitle(getString(R.string.fresh_tip));
    }

    /**
     * Returns rows in display order: one main title, then section headers with pos -1 and a null
     * value, each followed by its setting rows. A switch row's value is "0" when its stored
     * boolean is true and "1" when it is false. Each default used here matches the default the
     * click handler reads, so the first tap flips what the row shows.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();

        int[] deviceRotateOptions = new int[]{R.string.play_sniff_v_0, R.string.hozizon, R.string.vertical};
        list.add(new SettleActivityBean(-1, context.getString(R.string.obsession_settle), SettleAdapter.ItemType.MAINTITLE, null));
        list.add(new SettleActivityBean(-1, context.getString(R.string.experience_and_tips), SettleAdapter.ItemType.SBLIT, null));
        // Worked case: with no READMODE stored, getBoolean returns true and the row gets "0"; one
        // tap makes case 97 store false, and the rebuilt row gets "1".
        list.add(new SettleActivityBean(97, context.getString(R.string.recommended_enter_reading_mode), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("READMODE", true) ? "0" : "1"));
        list.add(new SettleActivityBean(350, context.getString(R.string.all_toast_use_sys), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("ALLTOASTUSESYS", false) ? "0" : "1"));
        list.add(new SettleActivityBean(412, context.getString(R.string.hide_tieshi), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HIDETIEHI", false) ? "0" : "1"));
        list.add(new SettleActivityBean(427, context.getString(R.string.show_back), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.openReturnAppKey, true) ? "0" : "1"));

        list.add(new SettleActivityBean(-1, context.getString(R.string.interface_display), SettleAdapter.ItemType.SBLIT, null));
        list.add(new SettleActivityBean(360, context.getString(R.string.hide_plus), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HOMEHIDEVIEW", false) ? "0" : "1"));
        list.add(new SettleActivityBean(453, context.getString(R.string.ne_show_txt), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.resumeTextKey, true) ? "0" : "1"));


        list.add(new SettleActivityBean(-1, context.getString(R.string.system_and_analysis), SettleAdapter.ItemType.SBLIT, null));
        // The stored index is used directly as an array index, so it has to stay within 0..2 or
        // the lookup throws ArrayIndexOutOfBoundsException; the rotation menu writes the tapped
        // menu index.
        list.add(new SettleActivityBean(379, context.getString(R.string.device_rotate), SettleAdapter.ItemType.SELECT, context.getString(deviceRotateOptions[MmkvPrefs.getInt("DEVICEDIRECT", 0)])));
        // This row depends on an int mode rather than a boolean preference: "0" when
        // getYouHuiMode() is 0, and "1" for any other value.
        list.add(new SettleActivityBean(8, context.getResources().getString(R.string.coupon_detection), SettleAdapter.ItemType.SWITCH,
                com.norvanex.modulefunc.utils.SettingsCache.getInstance().getYouHuiMode() == 0 ? "0" : "1"));
        list.add(new SettleActivityBean(493, context.getString(R.string.qrcode_direct_go), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("QRCODEDIRECTGO", true) ? "0" : "1"));
        list.add(new SettleActivityBean(406, context.getString(R.string.clear_all_tab), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("CLEATTABKEEPCURRENT", false) ? "0" : "1"));
        list.add(new SettleActivityBean(513, context.getString(R.string.cleartabsecond), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("CLEARSECOND", true) ? "0" : "1"));
        list.add(new SettleActivityBean(466, context.getString(R.string.detect_download), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("DETECTDOWNLOADFILE", true) ? "0" : "1"));
        list.add(new SettleActivityBean(485, context.getString(R.string.muti_link_single), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("MUTILINKJUSTONE", false) ? "0" : "1"));
        return list;
    }

    /**
     * Marks the stored choice, then on a pick saves the index first and applies it to this
     * activity with setRequestedOrientation.
     */
    private void showDeviceRotateMenu() {
        int selected = MmkvPrefs.getInt("DEVICEDIRECT", 0);
        String[] items = WebUtils.buildCheckedStringOptions(deviceRotateOptions, selected);

        BottomMenu.show(
                        (AppCompatActivity) context,
                        items,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                MmkvPrefs.putInt("DEVICEDIRECT", index);

                                // Index 1 requests landscape and 2 requests portrait; 0 or any
                                // other index requests unspecified, which leaves the orientation
                                // to the system.
                                if (index == 1) {
                                    setRequestedOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    );
                                } else if (index == 2) {
                                    setRequestedOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    );
                                } else {
                                    setRequestedOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                    );
                                }

                                showChangeSuccessDialog();
                            }
                        })
                .setTitle(getString(R.string.device_rotate));
    }

    @Override
    protected void onInitialized() {
        // settleBeans is reassigned on the pool thread to a new list, and only bindAdapter and the
        // listener setup run on the UI thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildSettleItems(context);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindAdapter(settleMode);
                        // Replaced on every rebuild, so each tap is handled by the listener tied
                        // to the latest row list.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // A position past the end of the current rows returns early,
                                // skipping both the switch and the rebuild.
                                if (settleBeans == null || settleBeans.size() <= i) {
                                    return;
                                }
                                SettleActivityBean settleActivityBean = settleBeans.get(i);
                                int pos = settleActivityBean.getPos();
                                // The cases use the pos ids set in buildSettleItems; rows with pos
                                // -1 or an unlisted id change nothing and only trigger the rebuild
                                // below.
                                switch (pos) {
                                    case 8:
                                        // Passes whether the current mode is non-zero, so a mode
                                        // of 0 passes false and any other mode passes true.
                                        com.norvanex.modulefunc.utils.SettingsCache.getInstance().setYouHuiMode(
                                                com.norvanex.modulefunc.utils.SettingsCache.getInstance().getYouHuiMode() != 0);
                                        break;
                                    case 350:
                                        BookmarkPrefs.setBoolean("ALLTOASTUSESYS", !BookmarkPrefs.getBoolean("ALLTOASTUSESYS", false));
                                        break;

                                    case 97:
                                        BookmarkPrefs.setBoolean("READMODE", !BookmarkPrefs.getBoolean("READMODE", true));

                                        // Besides flipping the flag, this posts RELOADHOME on the
                                        // default EventBus so HomeActivityEvent subscribers are
                                        // told to reload; case 360 does the same.
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                                        break;
                                    case 360:
                                        BookmarkPrefs.setBoolean("HOMEHIDEVIEW", !BookmarkPrefs.getBoolean("HOMEHIDEVIEW", false));
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                                        break;
                                    case 379:
                                        showDeviceRotateMenu();
                                        break;
                                    case 406:
                                        BookmarkPrefs.setBoolean("CLEATTABKEEPCURRENT", !BookmarkPrefs.getBoolean("CLEATTABKEEPCURRENT", false));
                                        break;
                                    case 412:
                                        BookmarkPrefs.setBoolean("HIDETIEHI", !BookmarkPrefs.getBoolean("HIDETIEHI", false));
                                        // This toggle also shows the change-success dialog after
                                        // storing the new value.
                                        showChangeSuccessDialog();
                                        break;
                                    case 427:
                                        BookmarkPrefs.setBoolean(FeatureKeys.openReturnAppKey, !BookmarkPrefs.getBoolean(FeatureKeys.openReturnAppKey, true));
                                        break;
                                    case 447:
                                        showFreshTipMenu();
                                        break;
                                    case 453:
                                        BookmarkPrefs.setBoolean(FeatureKeys.resumeTextKey, !BookmarkPrefs.getBoolean(FeatureKeys.resumeTextKey, true));
                                        break;
                                    case 466:
                                        BookmarkPrefs.setBoolean("DETECTDOWNLOADFILE", !BookmarkPrefs.getBoolean("DETECTDOWNLOADFILE", true));

                                        break;
                                    case 485:
                                        BookmarkPrefs.setBoolean("MUTILINKJUSTONE", !BookmarkPrefs.getBoolean("MUTILINKJUSTONE", false));
                                        break;
                                    case 493:
                                        BookmarkPrefs.setBoolean("QRCODEDIRECTGO", !BookmarkPrefs.getBoolean("QRCODEDIRECTGO", true));
                                        break;
                                    case 513:
                                        BookmarkPrefs.setBoolean("CLEARSECOND", !BookmarkPrefs.getBoolean("CLEARSECOND", true));
                                        break;
                                }
                                // Runs after every handled tap, so switch rows are rebuilt from
                                // the values just written. For the rotation entry, the rebuild
                                // follows the call that opens the menu, and the stored choice is
                                // written later in the menu's own callback.
                                ObsessionSettleActivity.this.onInitialized();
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
        header.setTitle(R.string.obsession_settle);
        // Read after super.onCreate, so settleMode keeps its default of 0 until this line runs.
        settleMode = getIntent().getIntExtra(SimpleListv2Activity.selectOneKey, -1);
    }
}
