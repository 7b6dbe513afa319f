/*
 * Builds the menu-layout settings screen: a header with a two-card mode picker, then rows that
 * differ between the tablet layout (reside mode or a pad) and the regular one. buildItems builds
 * rows from MmkvPrefs and BookmarkPrefs, and each row carries an id that the click handler
 * switches on. A branch either flips a preference in place, opens an input or menu dialog, or
 * starts ResideSettleActivity. Most branches then call onInitialized to rebuild the rows; the
 * dialogs save only on confirmation and rebuild themselves. Several changes also post
 * CHANGERESIDEMENU so the home screen can apply them.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.ResideSettleActivity;
import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.ResideSimpleUtil;
import browser.view.SelectHorzView;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.ModePreviewAdapter;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;
import app.util.ToastUtils;
import app.util.WebUtils;
import org.greenrobot.eventbus.EventBus;

public class MenuSettleActivity extends SimpleListv2Activity {
    /**
     * Inflated in onCreate and attached in onInitialized; onCreate must run first, or the
     * getParent() check dereferences null.
     */
    private View headerView;

    /**
     * Same rule buildItems recomputes inline, since that method is static and cannot call this
     * one.
     */
    private boolean isTabletLayout() {
        return BrowserSettings.isResideMode(context) || BaseApplication.getAppContext().isPad();
    }

    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The whole row list is replaced on each run rather than edited, so every rebuild
                // re-reads all preferences.
                settleBeans = buildItems(context);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // onInitialized runs again after nearly every change, and the parent check
                        // keeps the header from being added a second time.
                        if (headerView.getParent() == null)
                            listView.addHeaderView(headerView);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SettleActivityBean itemBean;
                                try {
                                    // Items are fetched through the adapter rather than
                                    // settleBeans, because once a header is added, ListView wraps
                                    // the adapter and positions count the header. The header's
                                    // position yields its data, null for addHeaderView(view),
                                    // which the next check drops; a failed cast also just ignores
                                    // the tap.
                                    itemBean = (SettleActivityBean) parent.getAdapter().getItem(position);
                                } catch (Exception e) {
                                    return;
                                }
                                if (itemBean == null)
                                    return;
                                switch (itemBean.getPos()) {
                                    // Toggles flip the stored boolean against the same default
                                    // buildItems or the dialogs use, so an unset value flips from
                                    // that default.
                                    case 353:
                                        BookmarkPrefs.setBoolean("INDICATORSHOW", !BookmarkPrefs.getBoolean("INDICATORSHOW", true));
                                        break;
                                    case 341:
                                        SearchEngineConfig engineConfig = new SearchEngineConfig(context);
                                        engineConfig.setEnabled(!engineConfig.isEnabled());
                                        break;
                                    case 313:
                                        // Returns without rebuilding; the position is only written
                                        // after the user confirms in showPositionMenu.
                                        showPositionMenu();
                                        return;
                                    case 354:
                                        showPageHangDialog();
                                        break;
                                    case 355:
                                        showPageLieDialog();
                                        break;
                                    case 398:
                                        MmkvPrefs.putBoolean("MENUDEFAULTSHOWCOLOR", !MmkvPrefs.getBoolean("MENUDEFAULTSHOWCOLOR", true));
                                        break;
                                    case 508:
                                        showDefaultHeightDialog();
                                        // Returns early because the dialog's OK handler saves and
                                        // calls onInitialized itself.
                                        return;
                                    case 394:
                                        // Alternates between 0 and 2, and any other stored value
                                        // such as 1 becomes 2. buildItems shows the switch as "1"
                                        // exactly when the value is 2.
                                        if (MmkvPrefs.getInt("xiaoqiuposv2", 0) == 2)
                                            MmkvPrefs.putInt("xiaoqiuposv2", 0);
                                        else
                                            MmkvPrefs.putInt("xiaoqiuposv2", 2);
                                        showChangeSuccessDialog();
                                        break;
                                    case 396:
                                        showPageHangPlugDialog();
                                        break;
                                    case 397:
                                        showMaxLineDialog();
                                        break;
                                    case 408:
                                        BookmarkPrefs.setBoolean("MENUINDICATORSHOW", !BookmarkPrefs.getBoolean("MENUINDICATORSHOW", false));
                                        break;
                                    case 352:
                                        startActivity(new Intent(context, ResideSettleActivity.class));
                                        break;
                                    case 445:
                                        BookmarkPrefs.setBoolean("SHOWICON_PLUG", !BookmarkPrefs.getBoolean("SHOWICON_PLUG", false));
                                        break;
                                }
                                // Rebuilds so row values reflect the flipped preference; for
                                // branches that open a dialog and break, this runs before the user
                                // answers and the dialog rebuilds again on OK.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Static so rows can be built from a Context alone. Switch rows 398, 341 and 445 store "0"
     * when their setting is on and "1" when off, while row 394 stores "1" only for value 2. Rows
     * with id -1 are section titles and match no click case.
     */
    public static ArrayList<SettleActivityBean> buildItems(Context context) {
        ArrayList<SettleActivityBean> settleBeans = new ArrayList<>();
        // Reside mode or a pad selects the tablet layout, the same test as isTabletLayout.
        boolean tabletLayout = BrowserSettings.isResideMode(context) || BaseApplication.getAppContext().isPad();

        if (!tabletLayout) {
            // Color and default-height rows appear only outside the tablet layout.
            SettleActivityBean menuColor = new SettleActivityBean(398, context.getString(R.string.color_button_show), SettleAdapter.ItemType.SWITCH, MmkvPrefs.getBoolean("MENUDEFAULTSHOWCOLOR", true) ? "0" : "1");
            menuColor.setSmallIntro(R.string.color_tip);
            settleBeans.add(menuColor);
            SettleActivityBean resideDefaultHeight = new SettleActivityBean(508, context.getString(R.string.reside_default_height), SettleAdapter.ItemType.SELECT, ResideSimpleUtil.getDefaultOpenHeightPercent() + "%");
            resideDefaultHeight.setSmallIntro(R.string.reside_default_height_tip);
            settleBeans.add(resideDefaultHeight);
        }
        if (tabletLayout) {
            // Used as an index into a two-entry array, so the stored value must be 0 or 1;
            // showPositionMenu only writes the index of one of its two entries.
            int value5 = MmkvPrefs.getInt(BrowserSettings.residentMenuKey, 0);
            if (!BaseApplication.getAppContext().isPad()) {
                // Menu position is not offered on tablets
                int[] menuLabels = {R.string.reside_left, R.string.reside_right};
                settleBeans.add(new SettleActivityBean(313, context.getString(R.string.reside_menu_position), SettleAdapter.ItemType.SELECT, context.getString(menuLabels[value5])));
            }


            SearchEngineConfig engineConfig = new SearchEngineConfig(context);

            settleBeans.add(new SettleActivityBean(341, context.getString(R.string.about_his), SettleAdapter.ItemType.SWITCH, engineConfig.isEnabled() ? "0" : "1"));
        }
        settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.muti_fun), SettleAdapter.ItemType.SBLIT, ""));
        // The column count is kept separately per layout, PAGELIE_RIGHT for tablet and PAGELIE
        // otherwise, both defaulting to 4; showPageLieDialog picks the same key by the same test.
        if (tabletLayout)
            settleBeans.add(new SettleActivityBean(355, context.getString(R.string.page_lie), SettleAdapter.ItemType.SELECT, "" + MmkvPrefs.getInt("PAGELIE_RIGHT", 4)));
        else
            settleBeans.add(new SettleActivityBean(355, context.getString(R.string.page_lie), SettleAdapter.ItemType.SELECT, "" + MmkvPrefs.getInt("PAGELIE", 4)));
        settleBeans.add(new SettleActivityBean(352, context.getString(R.string.sort_edit_button), SettleAdapter.ItemType.SELECT, ""));
        // The non-short-circuit | evaluates both checks; if either is true, the plug section is
        // added on non-pad devices.
        if (DeviceUtils.isDebugMode() | DeviceUtils.isEnabled()) {

            if (!BaseApplication.getAppContext().isPad()) {

                settleBeans.add(new SettleActivityBean(-1, context.getString(R.string.plug_show), SettleAdapter.ItemType.SBLIT, ""));
                int value = MmkvPrefs.getInt("xiaoqiuposv2", 0);
                settleBeans.add(new SettleActivityBean(394, context.getString(R.string.show_in_menu), SettleAdapter.ItemType.SWITCH, value == 2 ? "1" : "0"));
                // The icon-only row is offered only while the value is not 2; flipping row 394 and
                // rebuilding adds or removes it.
                if (value != 2) {
                    settleBeans.add(new SettleActivityBean(445, context.getString(R.string.just_icon), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("SHOWICON_PLUG", false) ? "0" : "1"));
                }
            }
        }
        return settleBeans;
    }

    /**
     * Only a positive whole number is saved, after clamping, followed by a rebuild and a false
     * return. Empty, non-numeric, overflowing (for example 99999999999) or non-positive input
     * reaches return true without saving.
     */
    private void showDefaultHeightDialog() {
        InputDialog inputDialog = InputDialog.show((AppCompatActivity) context,
                context.getString(R.string.tip),
                getString(R.string.reside_default_height))
                .setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        try {
                            int value = Integer.parseInt(inputText);
                            if (value > 0) {
                                MmkvPrefs.putInt("RESIDE_SIMPLE_DEFAULT_HEIGHT",
                                        ResideSimpleUtil.clampOpenHeightPercent(value));
                                onInitialized();
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        // Prefilled with the current percent; the number input type limits the keyboard to digits,
        // so parse failures mainly come from empty or overlong text.
        inputDialog.setInputText(ResideSimpleUtil.getDefaultOpenHeightPercent() + "")
                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
    }

    private void showPageHangDialog() {
        boolean tabletLayout = isTabletLayout();
        // Tablet layout uses PAGEHANG_RIGHTv2 with default 3; otherwise PAGEHANGv2 with default 2.
        // The key is fixed when the dialog opens, so a layout switch while it is open does not
        // change it.
        String prefKey = tabletLayout ? "PAGEHANG_RIGHTv2" : "PAGEHANGv2";
        InputDialog inputDialog = InputDialog.show((AppCompatActivity) context,
                context.getString(R.string.tip),
                getString(R.string.page_hang))
                .setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        try {
                            int value = Integer.parseInt(inputText);
                            if (value > 0) {
                                MmkvPrefs.putInt(prefKey, value);
                                onInitialized();
                                // Posted after saving so a listener reading the preference sees
                                // the new value.
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        inputDialog.setInputText(MmkvPrefs.getInt(prefKey, tabletLayout ? 3 : 2) + "")
                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
    }

    private void showPageLieDialog() {
        // Same key choice as the column row in buildItems, so the prefilled number matches what
        // that row shows.
        String prefKey = isTabletLayout() ? "PAGELIE_RIGHT" : "PAGELIE";
        InputDialog inputDialog = InputDialog.show((AppCompatActivity) context,
                context.getString(R.string.tip),
                getString(R.string.page_lie))
                .setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        try {
                            int value = Integer.parseInt(inputText);
                            if (value > 0) {
                                MmkvPrefs.putInt(prefKey, value);
                                onInitialized();
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        inputDialog.setInputText(MmkvPrefs.getInt(prefKey, 4) + "")
                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
    }

    /**
     * Stores PAGEHANG_PLUG (default 4) and follows a save with the success dialog rather than an
     * event.
     */
    private void showPageHangPlugDialog() {
        InputDialog inputDialog = InputDialog.show((AppCompatActivity) context,
                context.getString(R.string.tip),
                getString(R.string.page_lie))
                .setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        try {
                            int value = Integer.parseInt(inputText);
                            if (value > 0) {
                                MmkvPrefs.putInt("PAGEHANG_PLUG", value);
                                onInitialized();
                                showChangeSuccessDialog();
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        inputDialog.setInputText(MmkvPrefs.getInt("PAGEHANG_PLUG", 4) + "")
                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
    }

    /**
     * Stores PAGEMAXLINE_PLUG, prefilled with default 2; accepts input by the same
     * positive-integer rule as the other input dialogs.
     */
    private void showMaxLineDialog() {
        InputDialog inputDialog = InputDialog.show((AppCompatActivity) context,
                context.getString(R.string.tip),
                getString(R.string.max_line))
                .setOkButton(getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        try {
                            int value = Integer.parseInt(inputText);
                            if (value > 0) {
                                MmkvPrefs.putInt("PAGEMAXLINE_PLUG", value);
                                onInitialized();
                                showChangeSuccessDialog();
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        inputDialog.setInputText(MmkvPrefs.getInt("PAGEMAXLINE_PLUG", 2) + "")
                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
    }

    /**
     * Marks the current side in the menu, then asks for confirmation before writing. Cancelling
     * the message dialog leaves the stored side unchanged.
     */
    protected void showPositionMenu() {
        int residentMenu = MmkvPrefs.getInt(BrowserSettings.residentMenuKey, 0);
        String[] menuList = WebUtils.markCheckedOption(new String[]{getString(com.norvanex.moduleuser.R.string.reside_left),
            getString(com.norvanex.moduleuser.R.string.reside_right)}, residentMenu);

        BottomMenu bottomMenu = BottomMenu.show((AppCompatActivity) context, menuList, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int which) {
                MessageDialog.show((AppCompatActivity) context, com.norvanex.moduleuser.R.string.tip, com.norvanex.moduleuser.R.string.you_reload_o).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // which is the tapped menu index, 0 for left and 1 for right, matching the
                        // label order buildItems uses for this row.
                        MmkvPrefs.putInt(BrowserSettings.residentMenuKey, which);
                        showChangeSuccessDialog();
                        return false;
                    }
                }).setCancelButton(com.norvanex.moduleuser.R.string.cancel);
            }
        });
        bottomMenu.setTitle(getString(com.norvanex.moduleuser.R.string.select_pos));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.menu_01);

        headerView = getLayoutInflater().inflate(R.layout.view_settle_menu, null);

        // select is 0 outside the tablet layout and 1 inside it. After the XOR, tablet layout
        // highlights card 0 and the regular layout highlights card 1, matching canSelect's rule
        // that position 0 means RESIDEMODE true.
        int select = !isTabletLayout() ? 0 : 1;//判断默认值

        SelectHorzView rv_icons = headerView.findViewById(R.id.rv_icons);
        ArrayList<IntStringBean> icons = new ArrayList<>();
        icons.add(new IntStringBean(R.drawable.menu_0, getString(R.string.menu_02)));
        icons.add(new IntStringBean(R.drawable.menu_1, getString(R.string.menu_03)));
        rv_icons.setItems(icons, select ^ 1, new ModePreviewAdapter.ModeSelectCallback() {
            @Override
            public boolean canSelect(int position) {
                // Every tap is accepted by returning true. The mode is stored, the home screen is
                // notified, and the rows are rebuilt because buildItems branches on reside mode.
                MmkvPrefs.putBoolean("RESIDEMODE", position == 0);
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                ToastUtils.showGlobalToast(getString(R.string.change_success2));
                onInitialized();
                return true;
            }
        });
    }
}
