/*
 * Shows a bottom sheet listing every settings-menu item from SettleMenu, with a search box that
 * narrows the list by name. initDialog builds the views first, then calls buildDialog, then
 * registers a dismiss listener that clears the search and resets the static instance. Items are
 * loaded and filtered on a GeekThreadPools worker, and adapter and visibility changes are posted
 * back to the Activity's UI thread. A tap either hands the item to a BottomCallBack, or stores its
 * position in BookmarkPrefs and notifies the CallBack.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.util.KeyboardUtils;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.HashSet;

import per.goweii.anylayer.Layer;

public class BottomActionUtil extends BaseBottomSheet {


    private static BottomActionUtil mInstance = null;
    private ImageView mIvClear;

    private EditText mEt_search;
    /**
     * Together with mFromSettleTools, this forms the preference key that a chosen item is saved
     * under.
     */
    private int mPos;
    CallBack mCb;
    /**
     * When set, this takes precedence over saving, so nothing is written to BookmarkPrefs.
     */
    BottomCallBack mBcb;
    private ListView mMenuList;
    private int mFromSettleTools;
    SettleAdapter mSettleAdapter;
    /**
     * Item positions in this set are shown disabled. A null set leaves every item's enabled flag
     * as SettleMenu returned it.
     */
    HashSet<Integer> mHaveList;
    boolean init;

    private void initView() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.simple_list, null);
        mMDrawercontentView.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        mEt_search = mMDrawercontentView.findViewById(R.id.et_search);
        // The back key is consumed here so it does not travel further, and the list is re-filtered
        // instead.
        mEt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    filterList(mContext);
                    return true;
                }
                return false;
            }
        });
        mIvClear = mMDrawercontentView.findViewById(R.id.iv_clear);
        mMDrawercontentView.findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEt_search.setText("");
            }
        });
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clear button's setText(""), triggers a full re-filter.
                filterList(mContext);

            }
        };
        mEt_search.addTextChangedListener(tw);

        mMenuList = mMDrawercontentView.findViewById(R.id.lv_all);
        //子线程执行
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The copy lets enable flags be set without touching the list SettleMenu returned.
                ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>(SettleMenu.getAllItems(mContext));
                //禁用权限名单或者可定制
                if (mHaveList != null) {
                    for (SettleActivityBean set : settleActivityBeans) {
                        // This rewrites the flag on every item, so items not in mHaveList are
                        // explicitly enabled.
                        set.setEnable(!mHaveList.contains(set.getPos()));
                    }
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMenuList.setDivider(null);
                        mSettleAdapter = new SettleAdapter(settleActivityBeans, mContext, new SettleAdapter.NightModeChecker() {
                            @Override
                            public boolean isNightMode() {
                                return BaseApplication.getAppContext().isNightMode();
                            }
                        });
                        mMenuList.setAdapter(mSettleAdapter);
                        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter is read rather than the loaded list, so after
                                // filtering the tapped position maps to the filtered item.
                                SettleActivityBean settle = mSettleAdapter.getItem(position);
                                if (mBcb != null) {
                                    mBcb.onBottomItemSelected(settle);
                                } else {
                                    //-1表示不启用
                                    if (settle.getPos() == -1) {
                                        dismiss();
                                        return;
                                    }
                                    // For example, mPos 2 and mFromSettleTools 1 give the key
                                    // "CUTOMBOTTOM_2_1". This is the same key layout that
                                    // BottomKeyUtil.getSavedActionName reads.
                                    BookmarkPrefs.setInt("CUTOMBOTTOM_" + mPos + "_" + mFromSettleTools, settle.getPos());
                                    if (mCb != null)
                                        mCb.onConfirm();
                                }
                                dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Re-filters the full menu against the current search text on a worker thread. The parameter
     * shadows the field and is the Context used for loading and for posting to the UI.
     */
    public void filterList(Context mContext) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String search = mEt_search.getText().toString();
                ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>(SettleMenu.getAllItems(mContext));
                // An empty search shows the whole unfiltered list and hides the clear icon.
                if (TextUtils.isEmpty(search)) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIvClear.setVisibility(View.GONE);
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIvClear.setVisibility(View.VISIBLE);

                        }
                    });
                    ArrayList<SettleActivityBean> new_settleActivityBeans = new ArrayList<>();
                    for (SettleActivityBean s : settleActivityBeans) {
                        // The match is a case-sensitive substring test, so "map" matches "Sitemap"
                        // but not "Map".
                        if (s.getName().contains(search)) {
                            new_settleActivityBeans.add(s);
                        }
                    }
                    settleActivityBeans = new_settleActivityBeans;
                }
                // An effectively final copy is needed so the UI-thread Runnable can capture the
                // list.
                ArrayList<SettleActivityBean> finalSettleActivityBeans = settleActivityBeans;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSettleAdapter.notifyDataSetChanged(finalSettleActivityBeans);
                    }
                });

            }
        });
    }

    @Override
    public void destory() {
        // Only the static reference is cleared. The views and listeners stay attached to this
        // object.
        mInstance = null;
    }

    @Override
    public void initDialog() {
        // initView must run before buildDialog so that the content view already exists when the
        // dialog is built.
        initView();
        buildDialog();
        mBuild.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {
                mEt_search.setText("");
                mEt_search.clearFocus();
                KeyboardUtils.hideKeyboard(mEt_search);
            }

            @Override
            public void onDismissed(Layer layer) {
                destory();

            }
        });
        init = true;
    }

    public interface CallBack {
        void onConfirm();
    }

    public interface BottomCallBack {
        void onBottomItemSelected(SettleActivityBean selectedItem);
    }
}
