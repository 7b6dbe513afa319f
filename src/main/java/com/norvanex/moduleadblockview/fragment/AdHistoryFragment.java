/*
 * Lists ad-block history records, each row showing host, matched rule, hit count, last-hit time
 * and the blocked URL struck through. newInstance stores a filter boolean in the arguments,
 * onAttach copies it into filterFlag, and refreshList passes it to AdHistoryDao.getHistory. The
 * fragment lifecycle runs onAttach before onCreateView, so the flag is set before the first load.
 */
package com.norvanex.moduleadblockview.fragment;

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
import com.norvanex.moduleadblockview.R;

import db.AdHistoryDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdHistoryFragment extends Fragment {

    private ArrayList<AdBlockHistoryBean> records = new ArrayList<>();
    private ListView listView;
    /**
     * The flag is read from the fragment arguments, so each instance keeps its own value.
     */
    private boolean filterFlag = false;
    private Context context;
    private SettleAdapter adapter;

    /**
     * The "filter" key written here is the one onAttach reads back.
     */
    public static AdHistoryFragment newInstance(boolean filter) {
        AdHistoryFragment fragment = new AdHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the list view already shows the adapter it is only notified, because it reads the records field
     * directly and so sees the new list. listView must already be set, which means this can only
     * be called after onCreateView.
     */
    public void refreshList() {
        records = AdHistoryDao.getHistory(filterFlag);
        if (adapter != null && listView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SettleAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Without arguments filterFlag stays false.
        if (getArguments() != null) {
            filterFlag = getArguments().getBoolean("filter", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adlog, container, false);
        initViews(rootView);
        refreshList();
        return rootView;
    }

    private void initViews(View root) {
        listView = root.findViewById(R.id.mylist);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SettleAdapter extends BaseAdapter {
        private Context mContext;

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent; convertView is not reused.
            convertView = View.inflate(getContext(), R.layout.item_adhistory_bean, null);
            TextView tv_history = convertView.findViewById(R.id.tv_history);
            TextView tv_rule = convertView.findViewById(R.id.tv_rule);
            TextView tv_hittime = convertView.findViewById(R.id.tv_hittime);
            TextView tv_path = convertView.findViewById(R.id.tv_path);

            tv_history.setText(records.get(position).getHost());
            tv_rule.setText(getString(R.string.rele) + records.get(position).getRuleData());
            // lastHit is a string of epoch milliseconds parsed with Long.parseLong, so a
            // non-numeric value throws NumberFormatException here.
            String timeSp = records.get(position).getLastHit();
            // A new formatter is built per row and uses the default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
            Date date = new Date(Long.parseLong(timeSp));
            String time = formatter.format(date);
            // The line reads targetnum text, hit count, "::", then the time, e.g. a hit count of 3
            // gives "…3::" followed by the formatted date.
            tv_hittime.setText(getString(R.string.targetnum) + records.get(position).getHitTimes() + "::" + time);
            tv_path.setText(records.get(position).getBlockUrl());
            // setFlags replaces the paint's flags with strike-through alone rather than OR-ing it
            // in.
            tv_path.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            return convertView;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
