/*
 * Shows the list of ad-rule subscription sources from AdRuleManager and lets the user enable or
 * disable, delete, re-download or view each one, or add new sources from a URL or a local file.
 * The rules list is shared by the item menu and the adapter, and reloadRules replaces both
 * together. After an edit the whole list is saved as JSON under the blockrule preference, and
 * saveRules then rebuilds the active rule set on a background thread. The import listener and
 * saveRules report back to a hosting SettingsActivity so its rule count stays current.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.moduledatabase.dao.RuleDao;
import com.example.moduledatabase.prefs.PrefsHelper;
import com.example.moduledatabase.prefs.PrefsStore;
import com.example.modulewebExposed.web.WebViewWrapper;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.utils.CommonUtil;
import app.util.ToastUtils;
import com.norvanex.modulebase.views.PopMenu;
import com.norvanex.modulefunc.AdRuleManager;
import com.norvanex.modulefunc.config.AdConfig;
import com.norvanex.modulefunc.loader.DataLoader;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.SettingsActivity;

import java.util.ArrayList;

/**
 * The hosting activity must be an AppCompatActivity, since the dialogs here cast getContext or
 * getActivity to that type.
 */
public class AdDingyueFragment extends Fragment {

    private ListView lv;

    public static AdDingyueFragment newInstance() {
        return new AdDingyueFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adsettle, container, false);
        initListView(rootView);
        reloadRules();
        return rootView;
    }

    /**
     * Replaces the rules with a fresh list from AdRuleManager and creates a new adapter for it. It
     * needs lv, so it can only run after initListView, and onCreateView calls them in that order.
     */
    public void reloadRules() {
        rules = AdRuleManager.getInstance().getRules();
        adapter = new SettleAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Kept as a field so the full-screen dialog's dismiss listener can tear down the web view
     * created in its bind callback.
     */
    private WebViewWrapper webView;
    private ArrayList<AdRuleBeans> rules = new ArrayList<>();
    private SettleAdapter adapter;

    private void initListView(View rootView) {
        lv = rootView.findViewById(R.id.mylist);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Each tap builds a four-item menu whose indexes match the switch below: 0 toggle,
                // 1 delete, 2 update, 3 view.
                final String jiny, delete, update, see;
                // The first label depends on the current state: status 0 shows the stopthis string
                // and any other status shows the running string.
                jiny = rules.get(position).getStatus() == 0 ? getString(R.string.stopthis)
                        : getString(R.string.running);
                delete = getString(R.string.delete);
                update = getString(R.string.update);
                see = getString(R.string.see);
                String provices[] = {jiny, delete, update, see};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                        R.style.MyDialog);
                builder.setItems(provices, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                switch (arg1) {
                                    case 0:
                                        //启用/禁止
                                        PrefsHelper.init(getContext());
                                        // Flips the status: 0 becomes 1, and any nonzero value,
                                        // such as 1 or 2, becomes 0. The adapter strikes through
                                        // titles whose status is nonzero.
                                        rules.get(position).setStatus(rules.get(position).getStatus() == 0 ? 1 : 0);
                                        adapter.notifyDataSetChanged();
                                        // Gson writes the list as a JSON array, and the substring
                                        // drops the outer brackets. For example "[{a},{b}]" is
                                        // stored as "{a},{b}".
                                        String s = new Gson().toJson(rules);
                                        s = s.substring(1, s.length() - 1);
                                        PrefsStore.putString("blockrule", s);
                                        saveRules();
                                        break;
                                    case 1:
                                        //删除

                                        rules.remove(position);
                                        // The list is refreshed before it is saved, so the row
                                        // disappears at once. saveRules then rebuilds the active
                                        // rules from the stored data.
                                        adapter.notifyDataSetChanged();
                                        PrefsHelper.init(getContext());
                                        String ss = new Gson().toJson(rules);
                                        ss = ss.substring(1, ss.length() - 1);
                                        PrefsStore.putString("blockrule", ss);
                                        saveRules();
                                        break;
                                    case 2:
                                        //更新
                                        WaitDialog.show((AppCompatActivity) getContext(), "downloading");
                                        // The download or parse runs on a pool thread. The wait
                                        // dialog opened above is closed by the import listener's
                                        // TipDialog.dismiss.
                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                String neturl = rules.get(position).getUrl();
                                                if (neturl.startsWith("http")) {
                                                    AdRuleManager.getInstance().importNetRules(neturl, getActivity(), createImportListener());
                                                } else {
                                                    AdRuleManager.getInstance().importLocalRules(neturl
                                                            , getActivity(), createImportListener());
                                                }
                                            }
                                        });

                                        break;
                                    case 3:
                                        //查看
                                        FullScreenDialog.show((AppCompatActivity) getContext(), R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                                            @Override
                                            public void onBind(FullScreenDialog dialog, View rootView) {
                                                ViewGroup v_root = (ViewGroup) rootView.findViewById(R.id.v_root);
                                                webView = new WebViewWrapper(getContext(), v_root, new WebViewWrapper.OnReadyListener() {
                                                    @Override
                                                    public void onReady(WebViewWrapper mWebView) {
                                                        mWebView.loadUrl(
                                                                "file://" + rules.get(position).getPath());
                                                    }
                                                });
                                            }
                                        }).setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                // On close, the loading is stopped, the page is
                                                // blanked and the view is detached from its
                                                // container, and then the field is cleared so the
                                                // next view creates a fresh wrapper. Failures during
                                                // teardown are only logged.
                                                if (webView != null) {
                                                    try {
                                                        webView.stopLoading();
                                                        webView.loadUrl("about:blank");
                                                        ((ViewGroup) webView.getView().getParent()).removeAllViews();
                                                        webView = null;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).setOkButton(R.string.close).setTitle(rules.get(position).getTitle());

                                        break;

                                }
                            }
                        }
                );
                builder.show();
            }
        });
    }


    /**
     * Reads straight from the fragment's rules field, so notifyDataSetChanged reflects in-place
     * edits to that list.
     */
    public class SettleAdapter extends BaseAdapter {
        private Context mContext;

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return rules.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row is inflated on every call, and the passed-in view is not reused. The status
         * line joins the formatted time with the rule count, e.g. "<formatted time>-120".
         */
        @Override
        public View getView(int position, View v, ViewGroup vg) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            v = inflater.inflate(R.layout.item_dingyue_bean, vg, false);
            TextView tv_title = v.findViewById(R.id.tv_title);
            TextView tv_status = v.findViewById(R.id.tv_status);
            tv_title.setText(
                    rules.get(position).getTitle());
            int status = rules.get(position).getStatus();

            // Any nonzero status gets strikethrough. The else branch clears the flag explicitly,
            // which matters if the paint flags carry it from elsewhere.
            if (status != 0) {
                tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_title.setPaintFlags(tv_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            ImageView view = v.findViewById(R.id.iv_more);
            // getTime holds a millisecond value as a string and is parsed with Long.parseLong, so
            // a non-numeric value throws here.
            tv_status.setText(
                    CommonUtil.formatTime(Long.parseLong(rules.get(position).
                            getTime())) + "-" + rules.get(position).getCount());
            return v;
        }
    }


    /**
     * Shared by the update action and URL adding. The callback posts to the UI thread because the
     * import may report from a worker thread.
     */
    private AdRuleManager.ImportListener createImportListener() {
        return new AdRuleManager.ImportListener() {
            @Override
            public void onImported(int num) {
                int finalNum = num;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getContext(), String.format(getContext().getString(R.string.import_rule_tip), finalNum + ""));
                        TipDialog.dismiss();
                        // The exact-class check means only a SettingsActivity host, not a
                        // subclass, gets its count and subscription list refreshed.
                        if (getActivity().getClass() == SettingsActivity.class) {
                            ((SettingsActivity) getActivity()).refreshRuleCount();
                        }
                    }
                });
            }
        };
    }


    /**
     * Rebuilds the active rules after the stored sources change: DataLoader supplies data for
     * request 1, and applyRules combines it with the default AdConfig and every RuleDao row.
     */
    private void saveRules() {
        WaitDialog.show((AppCompatActivity) getContext(), "loading");
        DataLoader.getInstance().load(getContext(), 1, new DataLoader.LoadCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success, applyRules runs on a pool thread. The UI work is posted back
                // afterwards to close the dialog and start the host's count polling.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        AdRuleManager.getInstance().applyRules((ArrayList) data, AdConfig.getDefault(), new RuleDao(getContext()).queryAll());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                FragmentActivity fragmentActivity = getActivity();
                                if (fragmentActivity instanceof SettingsActivity) {
                                    ((SettingsActivity) fragmentActivity).pollRuleCount();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure, the rules are rebuilt from an empty data list on the callback's own
                // thread, so rule-count polling still reflects the rebuild.
                AdRuleManager.getInstance().applyRules(new ArrayList<>(), AdConfig.getDefault(), new RuleDao(getContext()).queryAll());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SettingsActivity) {
                            ((SettingsActivity) fragmentActivity).pollRuleCount();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by SettingsActivity's add button with the button's position. The menu is anchored
     * there, and its two items are a network URL and a local file.
     */
    public void showAddMenu(Point p) {
        PopMenu pingbiMenu = new PopMenu(getActivity());
        String[] lists = {getString(R.string.from_net), getString(R.string.form_local)};
        pingbiMenu.setItems(lists);
        pingbiMenu.showAt(p);
        pingbiMenu.setOnItemClickListener(new PopMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == 0) {
                    InputDialog.build((AppCompatActivity) getActivity())
                            .setTitle(getString(R.string.input_rule))
                            .setInputText("")
                            .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                    if (inputStr.startsWith("http")) {
                                        {
                                            WaitDialog.show((AppCompatActivity) getContext(), "loading");
                                            AdRuleManager.getInstance().importNetRules(inputStr
                                                    , getActivity(), createImportListener());
                                        }
                                    } else {
                                        ToastUtils.show(getContext(), getString(R.string.input_right));
                                    }
                                    // Returns false in both branches; the import result arrives
                                    // later through createImportListener.
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.cancel)
                            .setHintText(R.string.please_input)
                            .setCancelable(true)
                            .show();
                } else {
                    // Starts a file pick from the host activity. In SettingsActivity, a returned
                    // Uri is imported in onActivityResult.
                    CommonUtil.pickFile(getActivity());
                }
            }
        });
    }
}
