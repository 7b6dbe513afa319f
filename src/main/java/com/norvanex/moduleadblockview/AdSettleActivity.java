package com.norvanex.moduleadblockview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.norvanex.moduleadblockview.fragment.AdHistoryFragment;
import com.norvanex.moduleadblockview.fragment.AdSingleRuleAddFragment;
import com.norvanex.moduleadblockview.fragment.AdWhiteFragment;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.utils.AppAllUseUtil;

import java.util.ArrayList;

import app.adblock.AdBlockManager;
import app.rules.AdHistoryStore;

/**
 * Ad-block settings. With "where" 0 (the default) it lists the options; a row that opens a page
 * starts this screen again with the page's number as "where", and that instance shows the page's
 * fragment under the same header: 1 block history, 3 custom rules, 4 whitelist.
 */
public class AdSettleActivity extends SimpleListv2Activity {

    public static final String EXTRA_WHERE = "where";
    public static final String EXTRA_HOST = "host";

    /**
     * Row ids: 5 blocking on/off, 2 rule subscriptions, 1 block history, 3 custom rules,
     * 4 whitelist. Switch rows carry "0" when on and "1" when off.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        list.add(new SettleActivityBean(-1, context.getString(R.string.ad_settle), SettleAdapter.ItemType.SBLIT, ""));
        list.add(new SettleActivityBean(5, context.getString(R.string.ad_filter), SettleAdapter.ItemType.SWITCH,
                AppAllUseUtil.getInstance().isOpenadblock() ? "0" : "1"));
        list.add(new SettleActivityBean(2, context.getString(R.string.ad_s_1), SettleAdapter.ItemType.SELECT,
                "" + AdBlockManager.getInstance().countRules()));
        list.add(new SettleActivityBean(3, context.getString(R.string.ad_s_2), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(4, context.getString(R.string.ad_s_3), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(-1, context.getString(R.string.ad_s_0), SettleAdapter.ItemType.SBLIT, ""));
        list.add(new SettleActivityBean(1, context.getString(R.string.ad_s_0), SettleAdapter.ItemType.SELECT,
                "" + AdHistoryStore.queryHistory(false).size()));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int where = getIntent().getIntExtra(EXTRA_WHERE, 0);
        if (where != 0) {
            showPage(where);
            return;
        }
        topHeader.setTitle(R.string.ad_settle);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettleActivityBean bean = settleBeans.get(position);
                switch (bean.getPos()) {
                    case 5:
                        AppAllUseUtil.getInstance().setOpenadblock(!AppAllUseUtil.getInstance().isOpenadblock());
                        UserPreferenceDefault.setAdOpen(AppAllUseUtil.getInstance().isOpenadblock());
                        // Fewer than 10 rules means the lists were never loaded; fetch them now.
                        if (AppAllUseUtil.getInstance().isOpenadblock() && AdBlockManager.getInstance().countRules() < 10) {
                            reloadData();
                        }
                        load();
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(getPackageName(), "com.norvanex.moduleadblockview.AdDingyueSettleActivity"));
                        startActivity(intent);
                        break;
                    case 1:
                    case 3:
                    case 4:
                        Intent page = new Intent(context, AdSettleActivity.class);
                        page.putExtra(EXTRA_WHERE, bean.getPos());
                        page.putExtra(EXTRA_HOST, getIntent().getStringExtra(EXTRA_HOST));
                        startActivity(page);
                        break;
                    default:
                        break;
                }
            }
        });
        load();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Counts may have changed on a page opened from here.
        if (getIntent().getIntExtra(EXTRA_WHERE, 0) == 0) {
            load();
        }
    }

    private void load() {
        settleBeans = buildSettleItems(context);
        setupAdapterDefault();
    }

    /**
     * Puts the page's fragment where the list was, keeping the header.
     */
    private void showPage(int where) {
        Fragment fragment;
        if (where == 1) {
            topHeader.setTitle(R.string.ad_s_0);
            fragment = AdHistoryFragment.newInstance(false);
        } else if (where == 3) {
            topHeader.setTitle(R.string.ad_s_2);
            AdSingleRuleAddFragment rules = AdSingleRuleAddFragment.newInstance();
            // As the pager screen's header does: its menu deletes all or adds a rule.
            topHeader.setMoreListener(v -> rules.moreView(new Point((int) v.getX(), (int) v.getY())));
            fragment = rules;
        } else {
            topHeader.setTitle(R.string.ad_s_3);
            AdWhiteFragment white = AdWhiteFragment.newInstance();
            topHeader.setAddListener(v -> white.addWhite());
            fragment = white;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        parent.addView(container, parent.indexOfChild(listView), listView.getLayoutParams());
        listView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
