/*
 * Shows a per-Activity singleton bottom sheet that lists the gesture slots for one action
 * position, each with the name of the action currently saved for it. showMenu sets the position
 * and title, shows the sheet, and then builds the rows on a worker thread while the adapter and
 * click listener are attached on the UI thread. Tapping a row opens AddFunctionDialog, and the
 * chosen item's position is written to BookmarkPrefs under "CUTOMBOTTOM_<pos>_<type>", after which
 * the rows are rebuilt to show the new name.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.prefs.BookmarkPrefs;
import app.menu.SettleMenu;
import app.util.ActionType;

import browser.ui.activities.AddFunctionDialog;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.HashSet;

public class BottomKeyUtil extends BaseBottomSheet {


    //同一时间只能存在一个dialog
    private static BottomKeyUtil mInstance = null;

    private int mPos;
    private String mName, mName1;
    CallBack mCb;
    private ListView mMenuList;

    boolean init;


    /**
     * This returns "" when nothing is saved (the default is -1) or when the stored position
     * matches no current menu item. For example, actionType 3 and gestureType 5 read
     * "CUTOMBOTTOM_3_5"; if that holds 12, the name of the item with position 12 is returned.
     */
    public static String getSavedActionName(int actionType, int gestureType, Context mContext) {
        int id = BookmarkPrefs.getInt("CUTOMBOTTOM_" + actionType + "_" + gestureType, -1);
        if (id == -1)
            return "";
        ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>(SettleMenu.getAllItems(mContext));
        for (SettleActivityBean s : settleActivityBeans) {
            if (s.getPos() == id)
                return s.getName();
        }
        return "";
    }

    /**
     * A new sheet replaces the cached one whenever the requested Activity differs from the cached
     * one by reference, so the sheet never outlives a switch of Activity.
     */
    public static synchronized BottomKeyUtil getInstance(Activity mContext) {
        if (mInstance == null) {
            mInstance = new BottomKeyUtil(mContext);
        } else {
            if (mInstance.getContext() != mContext) {
                mInstance.destory();
                mInstance = new BottomKeyUtil(mContext);
            }
        }
        return mInstance;
    }


    private void initMenuList() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.simple_list, null);
        mMenuList = mMDrawercontentView.findViewById(R.id.lv_all);
        mMenuList.setDivider(null);
    }

    /**
     * The first row is a title with position -1. The second row depends on mPos: down-scroll for
     * DOWN_SCROLL_POS and long-press otherwise. Swipe left, right and up always follow. Each row's
     * subtitle is read from BookmarkPrefs, which can happen on a worker thread, and only the
     * adapter swap is posted to the UI thread.
     */
    private ArrayList<SettleActivityBean> buildActionBeans() {
        ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>();
        settleActivityBeans.add(new SettleActivityBean(-1, mName, SettleAdapter.ItemType.MAINTITLE, ""));

        if (mPos == ActionType.DOWN_SCROLL_POS) {
            settleActivityBeans.add(new SettleActivityBean(ActionType.DOWN_SCROLL, mContext.getString(R.string.down_scroll), SettleAdapter.ItemType.SELECT, getSavedActionName(mPos, ActionType.DOWN_SCROLL, mContext), R.drawable.action_down));
        } else {
            settleActivityBeans.add(new SettleActivityBean(ActionType.LONG_PRESS, mContext.getString(R.string.onlong), SettleAdapter.ItemType.SELECT, getSavedActionName(mPos, ActionType.LONG_PRESS, mContext), R.drawable.action_long));
        }

        settleActivityBeans.add(new SettleActivityBean(ActionType.SWIPE_LEFT, mContext.getString(R.string.left_go), SettleAdapter.ItemType.SELECT, getSavedActionName(mPos, ActionType.SWIPE_LEFT, mContext), R.drawable.action_left));
        settleActivityBeans.add(new SettleActivityBean(ActionType.SWIPE_RIGHT, mContext.getString(R.string.right_go), SettleAdapter.ItemType.SELECT, getSavedActionName(mPos, ActionType.SWIPE_RIGHT, mContext), R.drawable.action_right));
        settleActivityBeans.add(new SettleActivityBean(ActionType.SWIPE_UP, mContext.getString(R.string.top_go), SettleAdapter.ItemType.SELECT, getSavedActionName(mPos, ActionType.SWIPE_UP, mContext), R.drawable.action_top));


        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMenuList.setAdapter(new SettleAdapter(settleActivityBeans, mContext, new SettleAdapter.NightModeChecker() {
                    @Override
                    public boolean isNightMode() {
                        return BaseApplication.getAppContext().isNightMode();
                    }
                }));
            }
        });

        // The list is returned so that showMenu's click handler can map a tapped position back to
        // a gesture type.
        return settleActivityBeans;
    }

    protected void showPicker(int pos, int type) {
        // An empty set is passed, so no entry is excluded from the picker.
        new AddFunctionDialog((Activity) mContext, new HashSet<>(), new AddFunctionDialog.SettleListener() {
            @Override
            public void onSettleSelected(SettleActivityBean settle) {
                // Position -1 means "not enabled", so nothing is stored in that case.
                if (settle.getPos() == -1) {
                    return;
                }
                BookmarkPrefs.setInt("CUTOMBOTTOM_" + pos + "_" + type, settle.getPos());
                // The rebuild keeps the same row order, because it depends only on mPos, so the
                // list captured by the existing click listener still maps positions correctly.
                buildActionBeans();
            }
        }).show();
    }

    @Override
    public void destory() {
        mInstance = null;
    }

    @Override
    public void initDialog() {
        initMenuList();
        buildDialog();
        init = true;
    }


    public void showMenu(int pos, String name) {
        // These are set before the build because buildActionBeans reads both of them.
        mPos = pos;
        mName = name;
        super.show();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<SettleActivityBean> settleActivityBeans = buildActionBeans();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is attached only after the rows are built, because it needs
                        // the returned list to turn a position into a gesture type.
                        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                showPicker(mPos, settleActivityBeans.get(position).getPos());
                            }
                        });
                    }
                });

            }
        });
    }


    public interface CallBack {
    }

    /**
     * Taking an Activity guarantees that the later casts of mContext to Activity for runOnUiThread
     * succeed.
     */
    public BottomKeyUtil(Activity context) {
        this.mContext = context;
    }
}
