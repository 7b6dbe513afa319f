/*
 * Shows the password settings page as one list of toggles, entry rows and section headers.
 * buildSettleItems creates the rows from preferences and cloud-sync state. refreshSettleList
 * rebuilds them into the top ListView, and SettleItemClickListener dispatches clicks by each row's
 * code. onCreate shows the top list right away, then starts a cloud sync that rebuilds the list if
 * the sync reports a change. Hooks for password access and extra actions are empty here and filled
 * by subclasses.
 */
package com.norvanex.modulefunc.activitys;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.adapters.Settlev2Adapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.views.CustomNewUiv2Header;
import com.norvanex.modulebase.views.CustomSearchView;
import com.norvanex.modulefunc.R;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.PasswordCloudSync;
import com.norvanex.modulefunc.views.MutiCtrolRecycleView;

import java.util.ArrayList;
import java.util.HashMap;

import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;

public class BasePasswordBackActivity extends BaseBackActivity {
    private CustomNewUiv2Header header;
    protected ArrayList<SettleActivityBean> settleItems;
    protected MutiCtrolRecycleView settleRecyclerView;
    protected ListView settleListView, topListView;
    private CustomSearchView searchView;
    private MutiCtrolRecycleView settleEditRecyclerView;
    protected KeyguardManager keyguardManager = null;
    /**
     * Initialised to an empty map.
     */
    protected HashMap<String, String> values = new HashMap<>();

    protected String title;

    /**
     * Returns an empty list for a null context. Switch values are inverted, with "0" for on and
     * "1" for off. Row codes are read by the click listener, and -1 marks a section header. With
     * sync on, a pending item, an unrestricted build and API 23+, the codes are
     * 0,1,2,-1,7,9,8,-1,5,6. With sync off on a restricted build they are 0,1,-1,7,-1,5,6.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> items = new ArrayList<>();
        if (context == null) {
            return items;
        }
        boolean saveEnable = BookmarkPrefs.getBoolean("SAVEPW", true);
        items.add(new SettleActivityBean(0, context.getString(R.string.password_tip_0),
                SettleAdapter.ItemType.SWITCH, saveEnable ? "0" : "1"));
        items.add(new SettleActivityBean(1, context.getString(R.string.password_tip_1),
                SettleAdapter.ItemType.SELECT, ""));
        if (!DeviceUtils.isRestrictedBuild(context)) {
            items.add(new SettleActivityBean(2, context.getString(R.string.password_tip_2),
                    SettleAdapter.ItemType.SELECT, ""));
        }
        items.add(new SettleActivityBean(-1, context.getString(R.string.sync_and_cloud),
                SettleAdapter.ItemType.SBLIT, ""));
        boolean syncOn = PasswordCloudSync.isSyncEnabled();
        items.add(new SettleActivityBean(7, context.getString(R.string.activity_drag_gridview_layout_text_5),
                SettleAdapter.ItemType.SWITCH, syncOn ? "0" : "1"));
        // 仅在开关开+有待办时显示
        if (syncOn && PasswordCloudSync.hasPendingSafety()) {
            items.add(new SettleActivityBean(9, context.getString(R.string.password_cloud_pending_delete),
                    SettleAdapter.ItemType.SELECT,
                    context.getString(R.string.password_cloud_pending_delete_count,
                            PasswordCloudSync.getPendingDeleteCount())));
        }
        if (syncOn) {
            items.add(new SettleActivityBean(8, context.getString(R.string.password_cloud_backups),
                    SettleAdapter.ItemType.SELECT, ""));
        }
        items.add(new SettleActivityBean(-1, context.getString(R.string.import_export),
                SettleAdapter.ItemType.SBLIT, ""));
        // CSV export needs the device-credential confirmation, which exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SettleActivityBean bean = new SettleActivityBean(5, context.getString(R.string.outport_by_csv),
                    SettleAdapter.ItemType.BUTTOM, "");
            bean.setSmallIntro(R.string.imput_tip);
            items.add(bean);
        }
        SettleActivityBean bean = new SettleActivityBean(6, context.getString(R.string.import_by_csv),
                SettleAdapter.ItemType.BUTTOM, "");
        bean.setSmallIntro(R.string.import_tip);
        items.add(bean);
        return items;
    }

    /**
     * Needs the layout already set and context assigned, which onCreate does first.
     */
    private void initViews() {
        header = (CustomNewUiv2Header) findViewById(R.id.sh_top);
        if (BaseApplication.getAppContext().isNightMode())
            header.changeToNight();
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.setTitle(context.getString(R.string.page_pw_settle));
        searchView = findViewById(R.id.ll_search);
        settleRecyclerView = findViewById(R.id.rv_settle);
        settleEditRecyclerView = findViewById(R.id.rv_settle_edit);
        searchView.setVisibility(View.GONE);
        settleRecyclerView.setVisibility(View.GONE);
        settleEditRecyclerView.setVisibility(View.GONE);
    }

    protected void showSettleList() {
        settleEditRecyclerView.setVisibility(View.GONE);
        settleRecyclerView.setVisibility(View.VISIBLE);
        // The slide-in plays on every call, not only the first time.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        settleRecyclerView.startAnimation(anim);
    }

    /**
     * useWhiteTheme is set before super.onCreate, which applies the theme colors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useWhiteTheme = true;
        super.onCreate(savedInstanceState);
        // Goes through the base class override, so the page is added inside contentLayout.
        setContentView(R.layout.list_settle_pw);
        context = this;
        initViews();
        showTopSettleList(0);
        // The isFinishing check skips rebuilding views of a screen that is closing.
        PasswordCloudSync.runSync(this, changed -> {
            if (changed && !isFinishing()) refreshSettleList();
        });
    }

    protected void refreshSettleList() {
        // settleItems must be the same list the adapter shows, because the click listener indexes
        // it by clicked position.
        settleItems = buildSettleItems(context);
        Settlev2Adapter adapter = new Settlev2Adapter(settleItems, context,
                new Settlev2Adapter.SettleAdapterControl() {
                    @Override
                    public boolean isEnabled() {
                        // Reports only whether the app is in night mode.
                        return BaseApplication.getAppContext().isNightMode();
                    }
                });
        topListView.setAdapter(adapter);
        topListView.setOnItemClickListener(new SettleItemClickListener(this));
    }

    protected void switchTopList(int type) {
        showTopSettleList(type);
    }

    // 子类覆盖
    protected void onExtraAction() {
    }

    // 子类覆盖
    public void requestPasswordAccess(Activity activity, CloudApiClient.ApiCallback callback) {
    }

    // 请求设备凭据（指纹/PIN/图案）
    public void requestDeviceCredential(int requestCode) {
        // keyguardManager must already be set, which the click listener does first. The intent is
        // null when no secure lock screen is configured, so the user is asked to set one. The
        // result returns to onActivityResult under requestCode.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, R.string.please_set_pw, Toast.LENGTH_LONG).show();
        }
    }

    protected void showTopSettleList(int type) {
        // Views are looked up on every call, so this works before or after initViews.
        settleListView = findViewById(R.id.lv_settle);
        topListView = findViewById(R.id.lv_top_settle);
        searchView.setVisibility(View.GONE);
        settleRecyclerView.setVisibility(View.GONE);
        settleEditRecyclerView.setVisibility(View.GONE);
        header.setTitle(R.string.page_pw_settle);
        settleListView.setVisibility(View.GONE);
        topListView.setVisibility(View.VISIBLE);
        refreshSettleList();
    }
}
