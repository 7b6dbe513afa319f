/*
 * A base screen for settings-style lists. onCreate sets the white-theme flag before the superclass
 * setup, inflates the layout and wires the header, the list and a scroll hook. It then calls
 * afterInitViews, where subclasses fill settleBeans and call setupAdapter. Background and status
 * bar colors follow the application's night-mode flag. reloadData fetches host data through a
 * cloud client, hands it with the whitelist to the ad-block manager on a worker pool, and closes
 * the dialog on the main thread.
 */
package com.norvanex.moduleadblockview;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adblock.AdBlockManager;
import com.example.moduledatabase.sql.WhiteProviderWrapper;
import app.util.ThemeUtils;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.adapters.Settlev2Adapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.views.CustomNewUiv2Header;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

public class SimpleListv2Activity extends BaseBackActivity {
    protected CustomNewUiv2Header topHeader;
    /**
     * Created on the first setupAdapter call and reused afterwards, so later calls only swap the
     * data.
     */
    public Settlev2Adapter adapter;
    /**
     * Filled by subclasses before setupAdapter, which may append a trailing SBLIT row to this same
     * list.
     */
    protected ArrayList<SettleActivityBean> settleBeans;
    /**
     * Read both when the scroll listener is registered and on each scroll, so a true value before
     * onCreate skips the listener, while setting it later only mutes onListScrolled.
     */
    public boolean loadDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity already sees it during its own setup.
        useWhiteTheme = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsv2);
        // initViews must follow setContentView because it looks up views in the inflated layout;
        // afterInitViews then runs with the header and list ready.
        initViews();
        afterInitViews();
    }

    /**
     * Empty hook for subclasses, called once at the end of onCreate.
     */
    protected void afterInitViews() {}

    /**
     * Called from every onScroll callback while loadDisabled is false, so overrides run often and
     * should stay short.
     */
    protected void onListScrolled() {}

    private void initViews() {
        topHeader = findViewById(R.id.sh_top);
        if (topHeader != null) {
            topHeader.animateTitle();
        }
        topHeader.setBackListener(v -> finish());

        // Stores the list in the inherited listView field, which setupAdapter later uses.
        listView = findViewById(R.id.lv_main);

        if (!loadDisabled) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (!loadDisabled) {
                        onListScrolled();
                    }
                }
            });
        }
        // Night mode is read once here, so these colors do not follow a mode change while the
        // screen stays open.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundColor(
                    nightMode 
                            ? ThemeUtils.colorBlack 
                            : getResources().getColor(R.color.settings_bg));
        }
        if (listView != null) {
            listView.setBackgroundColor(
                    nightMode 
                            ? ThemeUtils.colorBlack 
                            : getResources().getColor(R.color.settings_bg));
        }
        // Passes !nightMode as the flag together with the same background color used above.
        applyStatusBar(!nightMode, nightMode ? ThemeUtils.colorBlack : getResources().getColor(R.color.settings_bg));
    }

    public void reloadData() {
        // The success and failure paths below each end with TipDialog.dismiss on the main thread.
        WaitDialog.show(((AppCompatActivity) context), "loading");

        // The request is made with the argument 1; each result path posts its dismiss back instead
        // of calling it directly.
        CloudApiClient.getInstance().fetchAdBlockHosts(
                context, 1, new CloudApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Host loading runs on a worker pool so it does not run on the callback's
                        // thread.
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                // The result is cast to a raw ArrayList; the second argument is
                                // null and the third is the whitelist read through
                                // WhiteProviderWrapper.
                                AdBlockManager.getInstance().loadHosts(
                                        (ArrayList) result,
                                        null,
                                        new WhiteProviderWrapper(context).get());

                                // This code runs on a pool thread, so the dismiss is posted
                                // through the application handler.
                                com.norvanex.modulebase.globalvariable.BaseApplication
                                        .getAppContext()
                                        .getHandler()
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                TipDialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // loadHosts runs on this path too, here with an empty list, on the
                        // callback's own thread rather than the pool.
                        AdBlockManager.getInstance().loadHosts(new ArrayList<>(), null,
                                new WhiteProviderWrapper(context).get());
                        SimpleListv2Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailureMessage(String message) {
                        ViewHelper.apply(this, message);
                    }
                });
    }


    /**
     * Passes -1 as the checked position; the adapter paints red any row whose getPos() equals that
     * value.
     */
    protected void setupAdapterDefault() {
        setupAdapter(-1);
    }

    /**
     * Makes sure the list ends with an SBLIT row, then builds the adapter on the first call or
     * hands it the list again on later calls. mCheckOne only takes effect on the first call,
     * because the existing adapter is reused.
     */
    protected void setupAdapter(int mCheckOne) {
        try {
            // An empty list throws here (get(-1)), and so does a null list; the catch swallows
            // both, so no trailing row is added in those cases.
            if (settleBeans.get(settleBeans.size() - 1).getType() != SettleAdapter.ItemType.SBLIT) {
                // Appending changes settleBeans itself, so repeat calls find the row already there
                // and add no second one.
                settleBeans.add(new SettleActivityBean(-1, "", SettleAdapter.ItemType.SBLIT, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapter == null) {
            adapter = new Settlev2Adapter(settleBeans, context,
                    new Settlev2Adapter.SettleAdapterControl() {
                        @Override
                        public boolean isEnabled() {
                            // Returns the application's night-mode flag each time it is called.
                            return BaseApplication.getAppContext().getNightModeParent();
                        }
                    },
                    mCheckOne
            );
            listView.setAdapter(adapter);
        } else {
            // Later calls keep the first adapter and pass it the current list.
            adapter.notifyDataSetChanged(settleBeans);
        }
    }
}
