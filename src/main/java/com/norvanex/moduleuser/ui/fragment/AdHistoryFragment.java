/*
 * Shows stored ad-block hit records as rows in a list. The factory puts a boolean into the
 * arguments bundle, onAttach copies it into showAll, and onCreateView inflates the layout, finds
 * the list and calls reloadData. reloadData fetches records through AdBlockHistoryUtil.loadHistory
 * into historyList, then either refreshes the current adapter or installs a new one. The inner
 * adapter reads historyList from the enclosing fragment, so replacing that field and notifying is
 * enough to update the rows.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.norvanex.modulefunc.utils.AdBlockHistoryUtil;
import com.norvanex.moduleuser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists ad-block hit history in a ListView, either the full set or a filtered set depending on the
 * showAll flag passed to loadHistory.
 */
public class AdHistoryFragment extends Fragment {

    private ListView listView;
    private SettleAdapter adapter;
    private ArrayList<AdBlockHistoryBean> historyList = new ArrayList<>();
    /**
     * Read from the fragment arguments, so each instance keeps its own value.
     */
    private boolean showAll = false;

    /**
     * Stores the flag under the key "showAll", the same key onAttach reads back.
     */
    public static AdHistoryFragment newInstance(boolean is) {
        AdHistoryFragment fragment = new AdHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("showAll", is);
        fragment.setArguments(args);
        return fragment;
    }

    private Context activityContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
        if (getArguments() != null) {
            // A missing key falls back to false, the same as the field's default.
            showAll = getArguments().getBoolean("showAll", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adlog, container, false);
        bindViews(rootView);
        reloadData();
        return rootView;
    }

    public void reloadData() {
        historyList = AdBlockHistoryUtil.loadHistory(showAll);
        // The adapter is reused only while it is still set on the current listView. After the view
        // is recreated, listView is a new ListView with no adapter, so the else branch attaches a
        // fresh one.
        if (adapter != null && listView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SettleAdapter();
            // Reached on first load and after the view was recreated, after bindViews has set
            // listView; calling reloadData before onCreateView would hit a null listView.
            listView.setAdapter(adapter);

        }
    }

    private void bindViews(View rootView) {
        listView = rootView.findViewById(R.id.mylist);

    }

    /**
     * Keeps no copy of the data: the count, the items and each row come from the enclosing
     * historyList, so the adapter shows whatever reloadData last assigned. Item ids are simply
     * positions.
     */
    public class SettleAdapter extends BaseAdapter {

        private Context mContext;

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = null;
            v = View.inflate(getContext(), R.layout.item_adhistory_bean, null);
            TextView tv_history = v.findViewById(R.id.tv_history);
            TextView tv_rule = v.findViewById(R.id.tv_rule);
            TextView tv_hittime = v.findViewById(R.id.tv_hittime);
            TextView tv_path = v.findViewById(R.id.tv_path);
            tv_history.setText(historyList.get(position).getHistory());
            tv_rule.setText(getString(R.string.rele) + historyList.get(position).getRule());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
            // The stored time is a string of epoch milliseconds. A value that is not numeric makes
            // Long.parseLong throw NumberFormatException while the row is being built.
            Date curDate = new Date(Long.parseLong(historyList.get(position).getTime()));
            String str = formatter.format(curDate);
            // The row reads as the localized label, then the hit count, then "::", then the
            // formatted time.
            tv_hittime.setText(getString(R.string.targetnum) + historyList.get(position).getHitCount() + "::" + str);
            tv_path.setText(historyList.get(position).getPath());
            // setFlags replaces every paint flag with strike-through alone, so any other flags on
            // this paint are cleared.
            tv_path.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            return v;
        }
    }

    /**
     * Does nothing beyond the superclass. Data is reloaded only in onCreateView or through outside
     * calls to reloadData.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
