/*
 * Edits the user's own block rules through a list, a float menu and input and confirm dialogs. The
 * rules are held in mDetails, newest first after each add. Every add, single delete or clear-all
 * changes mDetails, refreshes the adapter, then sends the whole list to AdBlockManager via
 * getCustom. The host calls moreView with a screen point to open the menu, which routes to
 * clearAll or addBlock. onResume builds a fresh adapter over the same list each time.
 */
package com.norvanex.moduleadblockview.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import app.adblock.AdBlockManager;
import com.norvanex.moduleadblockview.R;
import app.util.AppUtils;
import app.util.ToastUtils;
import com.norvanex.modulebase.views.FloatMenu;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;

/**
 * Edits the user's custom block rules. The list here mirrors AdBlockManager's custom rules, and every
 * change is pushed back as one newline-joined string.
 */
public class AdSingleRuleAddFragment extends Fragment {
    private ListView mylist;
    private Adapter adapter;
    private Context mContext;


    /**
     * Holds one rule per entry. Its order is the order sent to AdBlockManager, and the adapter
     * reads it directly.
     */
    private ArrayList<String> mDetails = new ArrayList<>();

    public static AdSingleRuleAddFragment newInstance() {
        AdSingleRuleAddFragment fragment = new AdSingleRuleAddFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adsettle, container, false);
        bindControls(view);
        initData();
        return view;
    }

    /**
     * Needs an AppCompatActivity host, because of the cast. The typed text is stored as entered,
     * with no trimming, check for blanks or check for duplicates.
     */
    public void addBlock() {
        InputDialog.build((AppCompatActivity) getActivity())
                .setTitle(R.string.addhavahost)
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // Inserting at index 0 puts the new rule at the top of the list and first
                        // in the joined string.
                        mDetails.add(0, inputStr);
                        adapter.notifyDataSetChanged();
                        ToastUtils.showLongToast(mContext, "success");
                        // The full list is pushed on every add, not just the new rule, so
                        // AdBlockManager's custom rules are replaced by the current contents of
                        // mDetails.
                        AdBlockManager.getInstance().updateCustomRules(getCustom());
                        return false;
                    }
                }).setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true)
                .show();
    }

    /**
     * Reloads the list from AdBlockManager. The adapter is created once here, but onResume replaces it
     * anyway.
     */
    private void initData() {
        mDetails.clear();
        ArrayList<String> alist = AdBlockManager.getInstance().getCustomRules();
        mDetails.addAll(alist);
        if (adapter == null) {
            adapter = new Adapter();
            mylist.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The listener is set again on every call. It captures the clicked position, which the
        // confirm handler later removes.
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                AppUtils.showMessage(getContext(), -1, R.string.tip, R.string.Translate_tip9, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Removal is by position, so the row that goes is whichever entry sits at
                        // that index when the dialog is confirmed.
                        mDetails.remove(position);
                        adapter.notifyDataSetChanged();
                        AdBlockManager.getInstance().updateCustomRules(getCustom());
                        return false;
                    }
                });
            }
        });

    }


    /**
     * Joins the rules with newlines and adds no trailing newline. For example, ["a.com", "b.com"]
     * gives "a.com\nb.com", and a single rule gives just that rule. An empty list gives an empty
     * string, which clearAll sends.
     */
    private String getCustom() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mDetails.size(); ++i) {
            String item = mDetails.get(i);
            if (i == mDetails.size() - 1) {
                stringBuilder.append(item);
            } else {
                stringBuilder.append(item).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is attached each time the fragment resumes. The list data comes from the
        // same mDetails field, so nothing is reloaded from AdBlockManager here.
        initControls();
    }


    private void bindControls(View view) {
        mylist = view.findViewById(R.id.mylist);
    }

    private void initControls() {
        adapter = new Adapter();
        mylist.setAdapter(adapter);
    }


    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return mDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the rule string's hashCode, so two identical rules get the same
            // id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the Holder stored in the view tag, and only new rows are
            // inflated. The host view is hidden and the text color is reset on every bind, because
            // a recycled view keeps its old state.
            if (convertView == null) {
                LayoutInflater infalInflater = LayoutInflater.from(getActivity());
                convertView = infalInflater.inflate(R.layout.list_item_dom,
                        parent, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            String history = mDetails.get(position);
            holder.item_host.setVisibility(View.GONE);
            holder.item_name.setText(history);

            holder.item_name.setTextColor(BaseApplication
                    .getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            return convertView;
        }
    }

    private class Holder {
        TextView item_host;
        TextView item_name;

        Holder(View view) {
            item_host = (TextView) view.findViewById(R.id.item_host);
            item_name = (TextView) view.findViewById(R.id.item_name);
        }
    }

    /**
     * After confirmation it empties the list and pushes an empty rule string to AdBlockManager.
     * Nothing is removed until the dialog button is pressed.
     */
    public void clearAll() {
        AppUtils.showMessage(getContext(), -1, R.string.tip, R.string.HomeActivity_all, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                AdSingleRuleAddFragment.this.mDetails.clear();
                AdSingleRuleAddFragment.this.adapter.notifyDataSetChanged();
                AdBlockManager.getInstance().updateCustomRules(getCustom());
                return false;
            }
        });
    }

    /**
     * Shows a two-item menu at the given point. Index 0 clears all rules and any other index opens
     * the add dialog, matching the order of the lists array.
     */
    public void moreView(Point point) {
        FloatMenu pingbiMenu = new FloatMenu(getActivity());
        String[] lists = {getString(R.string.deleteall), getString(R.string.add)};
        pingbiMenu.items(lists);
        pingbiMenu.show(point);
        pingbiMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View view, int index) {
                if (index == 0) {
                    clearAll();
                } else {
                    addBlock();
                }

            }
        });
    }
}
