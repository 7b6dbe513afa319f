/*
 * Lets the user browse and search "news" subscription sources loaded from DingyueManager and
 * switch each one on or off. Switching writes the source's marker into the PrefsUtil.DINGYUE_KEY
 * string, which NewListsActivity compares in onResume to decide whether to reload. loadAll and
 * search both append to the shared items list on the UI thread after an asynchronous load, and
 * search filters by title or introduction on the callback thread first. Every pause starts a
 * DingyueSyncer sync, and a notice controlled by the "dytp" preference is shown on create until
 * accepted.
 */
package com.norvanex.modulenews;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.moduledatabase.utils.PrefsUtil;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import app.util.HashUtils;
import app.util.KeyboardUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import dingyue.DingyueManager;
import dingyue.DingyueSyncer;
import com.norvanex.modulenetrequest.utils.TousuUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsDingyueActivity extends BaseActivity {
    private ListView listView;
    /**
     * Shared with DingyueAdapter; it is only appended to, so every reload clears it first.
     */
    private List<DingyueBean> items = new ArrayList<>();
    private DingyueAdapter adapter;
    private Context context;
    private EditText searchInput;
    /**
     * clearButton is bound to R.id.iv_back and resets the search; its visibility is always swapped
     * with searchButton's.
     */
    private ImageView searchButton, clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);
        PrefsUtil.init(this);
        setContentView(R.layout.activity_dingyue);
        listView = (ListView) findViewById(R.id.mylist);
        adapter = new DingyueAdapter();
        listView.setAdapter(adapter);
        // The first load begins before the search views are bound; it touches only items and the
        // adapter.
        loadAll();
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        // The raw text goes to search; an empty string matches every source, since contains("") is
        // true for any string.
        searchButton.setOnClickListener(v -> {
            String inputText = searchInput.getText().toString();
            search(inputText);
        });
        clearButton = findViewById(R.id.iv_back);
        // items is cleared before loadAll because loadAll appends rather than replaces; without
        // the clear the full list would stack on the search results.
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            searchInput.clearFocus();
            items.clear();
            loadAll();
            searchButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        });
        // The feedback dialog is driven in the order init, show, then setEtTitle.
        findViewById(R.id.tv_comment).setOnClickListener(v -> {
            TousuUtil mTousuUtil = new TousuUtil(NewsDingyueActivity.this, NewsDingyueActivity.this.context.getString(R.string.everyday500));
            mTousuUtil.init();
            mTousuUtil.show();
            mTousuUtil.setEtTitle( NewsDingyueActivity.this.context.getString(R.string.jianyi_t));
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 判断是否是回车键并且按下动作发生
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Rebinds the field if it is still null, so the text read below comes from the
                    // bound view.
                    if (searchInput == null) {
                        searchInput = findViewById(R.id.et_search);
                    }

                    // 获取输入框的文本内容并触发搜索操作
                    String inputText = searchInput.getText().toString();
                    // The keyboard is hidden before the search starts its wait dialog.
                    KeyboardUtils.hideKeyboard(searchInput);
                    search(inputText);

                    // 返回true表示已经处理了该事件
                    return true;
                }
                // Other keys and the Enter key-up return false, leaving them to the EditText's own
                // handling.
                return false;
            }
        });
        PrefsUtil.init(context);
        // "dytp" defaults to true, so the notice keeps appearing until its OK button stores false;
        // setCancelable(false) leaves the buttons as the only way out.
        boolean dytp = PrefsUtil.getBoolean("dytp", true);
        if (dytp) {
            MessageDialog.show((AppCompatActivity) context, R.string.mz, R.string.dytp).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    PrefsUtil.putBoolean("dytp", false);
                    return false;
                }
            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Cancel leaves "dytp" untouched, so the notice returns on the next visit, and
                    // closes this screen.
                    finish();
                    return false;
                }
            }).setCancelable(false);
        }
    }

    /**
     * Clears the list, shows a wait dialog with a 5000 ms timed dismiss, reloads all "news"
     * sources and keeps those whose introduction or title contains content as a case-sensitive
     * substring; for example "ab" keeps "tabs" but not "AB".
     */
    private void search(String content) {
        items.clear();
        adapter.notifyDataSetChanged();
        WaitDialog.show((AppCompatActivity) context, "Loading...");
        TipDialog.dismiss(5000);
        DingyueManager.getInstance().load("news", new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> res) {
                // Matches are gathered into a separate list on the callback thread, so items is
                // changed only on the UI thread.
                ArrayList<DingyueBean> resuts = new ArrayList<>();
                for (int i = 0; i < res.size(); i++) {
                    // getIntroduction() or getTitle() returning null would throw here, on the callback
                    // thread.
                    if (res.get(i).getIntroduction().contains(content) || res.get(i).getTitle().contains(content))
                        resuts.add(res.get(i));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(resuts);
                        adapter.notifyDataSetChanged();
                        TipDialog.dismiss();
                    }
                });
            }
        });
        // The buttons swap at once, before results arrive, so the clear button can reset a search
        // still in progress.
        searchButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        // The sync is started with true and an empty listener, so nothing here reacts to its
        // outcome.
        DingyueSyncer.getInstance(context).sync(new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> res) {

            }
        }, true);
        super.onPause();
    }

    /**
     * Appends every loaded "news" source without clearing; onCreate relies on items starting
     * empty, and the clear button clears first. Unlike search, no timed dismiss is scheduled, so
     * the dialog closes on delivery.
     */
    public void loadAll() {
        WaitDialog.show((AppCompatActivity) context, "Loading...");
        DingyueManager.getInstance().load("news", new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(res);
                        adapter.notifyDataSetChanged();
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The subscription string is a run of "{" + md5(origin) + "}" markers: adding appends one,
     * removing deletes every copy through String.replace. For example, with markers {X}{Y},
     * removing Y leaves {X}; adding X twice gives {X}{Y}{X}, and one removal of X clears both
     * copies.
     */
    private void updateSubscription(boolean add, int index) {
        if (add) {
            String temp = PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, "");
            temp += ("{" + HashUtils.md5(items.get(index).getUrl().getOrigin()) + "}");
            PrefsUtil.putString(PrefsUtil.DINGYUE_KEY, temp);
        } else {
            String temp = PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, "");
            temp = temp.replace(("{" + HashUtils.md5(items.get(index).getUrl().getOrigin()) + "}"), "");
            PrefsUtil.putString(PrefsUtil.DINGYUE_KEY, temp);
        }

    }

    /**
     * Reads items directly, so it reflects whatever loadAll or search last appended once notified.
     */
    private class DingyueAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(NewsDingyueActivity.this);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int p) {
            // The position doubles as the row id.
            return p;
        }

        /**
         * Reuses the row and its holder from the convertView tag when one is given; otherwise
         * inflates the row and stores a new holder in its tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            DingyueViewHolder holder;
            View v = convertView;
            if (v != null) {
                holder = (DingyueViewHolder) v.getTag();
            } else {
                v = View.inflate(context, R.layout.list_dingyue_item, null);
                holder = new DingyueViewHolder();
                holder.name = (TextView) v.findViewById(R.id.tv_name);
                holder.intro = (TextView) v.findViewById(R.id.tv_intro);
                holder.install = v.findViewById(R.id.tv_install);
                holder.uninstall = v.findViewById(R.id.tv_uninstall);
                holder.tag = v.findViewById(R.id.tv_tag);
                holder.url = v.findViewById(R.id.tv_url);
                v.setTag(holder);
            }
            // Binding runs inside a try that discards any exception, and the row is returned
            // either way.
            try
            {
                holder.url.setText(items.get(position).getUrl().getOrigin());

                holder.name.setText(items.get(position).getTitle());
                holder.intro.setText(items.get(position).getIntroduction());
                String index = items.get(position).getId() + "";

                // Exactly one of install and uninstall is visible, mirroring isInstalled.
                if (items.get(position).isInstalled()) {
                    holder.install.setVisibility(View.GONE);
                    holder.uninstall.setVisibility(View.VISIBLE);
                } else {
                    holder.install.setVisibility(View.VISIBLE);
                    holder.uninstall.setVisibility(View.GONE);
                }
                // The tag text is chosen by whether the origin contains a fixed host substring.
                if (items.get(position).getUrl().getOrigin().contains("zhannei.baidu.com"))
                    holder.tag.setText("百度站内源 非精准");
                else holder.tag.setText("接口源 精准");
                // Listeners are set on each bind so they capture the current position and holder;
                // a tap updates the views, the bean and the preference string without notifying
                // the adapter.
                holder.install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.install.setVisibility(View.GONE);
                        holder.uninstall.setVisibility(View.VISIBLE);
                        items.get(position).setInstalled(true);
                        updateSubscription(true, position);
                    }
                });
                holder.uninstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.install.setVisibility(View.VISIBLE);
                        holder.uninstall.setVisibility(View.GONE);
                        items.get(position).setInstalled(false);
                        updateSubscription(false, position);
                    }
                });
            }catch (Exception e){}

            return v;
        }
    }

    /**
     * Caches the row's child views in the row tag so reused rows skip findViewById.
     */
    static class DingyueViewHolder {
        TextView name;
        TextView intro;
        TextView install;
        TextView uninstall;
        TextView tag;
        TextView url;
    }
}
