/*
 * Lists whitelisted hosts read from the database through WhiteProviderWrapper and lets the user
 * add or remove them. An add writes the host to the database and to AdBlockManager, then reloads
 * the list from the database. A delete removes the host from AdBlockManager by URL and from the
 * database by row id, then drops it from the list. onResume installs a fresh adapter each time;
 * initData creates one only when none exists yet.
 */
package com.norvanex.moduleadblockview.fragment;

import android.app.Activity;
import android.content.Context;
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

import com.example.moduledatabase.sql.WhiteProviderWrapper;
import com.example.moduledatabase.sql.model.AdWhiteBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import app.adblock.AdBlockManager;
import com.norvanex.moduleadblockview.R;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows and edits the whitelist. Every change is applied both to the database and to the in-memory
 * AdBlockManager, so the two stay in step.
 */
public class AdWhiteFragment extends Fragment {
    private ListView mylist;
    private Adapter adapter;

    private Context mContext;

    /**
     * A snapshot of the whitelist table. Each bean carries the URL shown in the row and the id
     * used for deletion.
     */
    private ArrayList<AdWhiteBean> mDetails = new ArrayList<>();

    public static AdWhiteFragment newInstance() {
        AdWhiteFragment fragment = new AdWhiteFragment();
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
     * The typed host is saved and exempted as entered, and the list is then re-read from the
     * database instead of being edited in place. That way the new row appears in the database's
     * order, with its id filled in.
     */
    public void addWhite() {
        InputDialog.build((AppCompatActivity) getActivity())
                .setTitle(getString(R.string.input_host))
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        new WhiteProviderWrapper(getContext()).set(inputStr);
                        AdBlockManager.getInstance().addExemptHost(inputStr);
                        initData();
                        return false;
                    }
                }).setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true)
                .show();
    }

    private void initData() {
        mDetails.clear();
        // getAll is called with the fragment's current Context, so this only works while the
        // fragment is attached.
        mDetails.addAll(new WhiteProviderWrapper(getContext()).getAll());
        if (adapter == null) {
            adapter = new Adapter();
            mylist.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                AppUtils.showMessage(getContext(), -1, R.string.tip, R.string.Translate_tip9, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The URL and id are read from mDetails before the entry is removed.
                        // Reversing these steps would remove or delete the wrong host.
                        AdBlockManager.getInstance().removeExemptHost(mDetails.get(position).getUrl());
                        WhiteProviderWrapper.delete(mDetails.get(position).getId() + "");
                        mDetails.remove(position);
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the adapter on every resume. The rows still come from mDetails, which was last
        // filled by initData or changed by edits.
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
            // The id comes from the bean's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = LayoutInflater.from(getActivity());
                convertView = infalInflater.inflate(R.layout.list_item_dom,
                        parent, false);
                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            // Only the host view is used in whitelist rows; the name view is hidden on every bind,
            // including recycled views.
            holder.item_name.setVisibility(View.GONE);
            holder.item_host.setText(mDetails.get(position).getUrl());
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
}
