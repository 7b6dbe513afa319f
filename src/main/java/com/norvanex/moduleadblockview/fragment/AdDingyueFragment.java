/*
 * Lists the ad-block rule subscriptions and lets the user turn each one on or off, delete it,
 * update it from its URL or view its rule file, and add new ones from a URL or a local file.
 * refreshList loads the subscriptions from AdManager into the rules field, and SettleAdapter reads
 * that field by position. Each popup action changes AdManager or the saved settings, then reloads
 * the list or asks the hosting SettingsActivity to refresh its ad fragments. Network and
 * rule-storage work runs on the GeekThreadPools pool and posts its UI changes back with
 * runOnUiThread, while WaitDialog or TipDialog shows progress in between. initListView must set
 * ruleList before refreshList runs, as onCreateView does.
 */
package com.norvanex.moduleadblockview.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.browser.nav.SubscribeWebView;

import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.AdUtils;
import com.norvanex.moduleadblock.ad.plug.NetUtils;
import com.norvanex.moduleadblockview.R;
import com.norvanex.moduleadblockview.SettingsActivity;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.views.PointPopupMenu;
import com.norvanex.modulebase.views.pullListView.ItemPopupMenu;
import com.norvanex.modulefunc.activitys.BaseApplication;

import com.example.moduledatabase.sql.WhiteProviderWrapper;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulefunc.utils.CloudApiClient;

import app.adblock.AdBlockManager;

import java.util.ArrayList;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import app.prefs.BrowserSettings;
import app.util.FileUtils;
import app.util.ToastUtils;

public class AdDingyueFragment extends Fragment {

    /**
     * Set in initListView; refreshList calls setAdapter on it, so it must be assigned first.
     */
    private ListView ruleList;
    private SettleAdapter adapter;
    /**
     * Backing list for the adapter, replaced as a whole by refreshList. Click handlers index into
     * whatever list is current when they run, not the list that was shown when the row was drawn.
     */
    private ArrayList<AdRuleBeans> rules = new ArrayList<>();
    /**
     * Holds the web view of the open rule viewer so onDismiss can tear it down; it is null while
     * no viewer is open.
     */
    private SubscribeWebView webView;

    /**
     * Each row click opens a four-item popup, and the switch below maps the chosen index to
     * toggle, delete, update or view for the clicked position.
     */
    private void initListView(View view) {
        ruleList = view.findViewById(R.id.mylist);
        ruleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The popup is anchored on the row's more icon rather than on the whole row.
                View iv_more = view.findViewById(R.id.iv_more);
                // The first label follows the rule state: state 0 shows the stopthis text and any
                // other state shows the running text. The order of the four labels must match
                // switch cases 0 to 3.
                String[] moreS = new String[]{rules.get(position).getState() == 0 ? getString(R.string.stopthis) : getString(R.string.running),
                        getString(R.string.delete),
                        getString(R.string.update),
                        getString(R.string.see)};
                new ItemPopupMenu(iv_more, moreS, new ItemPopupMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        switch (which) {
                            case 0:
                                AdManager.INSTANCE.invalidateCaches();
                                // Flips the state: 0 becomes 1, and any other value becomes 0.
                                rules.get(position).setState(rules.get(position).getState() == 0 ? 1 : 0);
                                adapter.notifyDataSetChanged();
                                // The whole list is serialised with Gson and its first and last
                                // characters, the array brackets, are cut off, so "blockruleV2"
                                // holds comma-separated objects. For example [{…},{…}] is saved as
                                // {…},{…}, and an empty list "[]" is saved as an empty string.
                                String listOfString = new Gson().toJson(rules);
                                BrowserSettings.setString("blockruleV2",listOfString.substring(1,listOfString.length()-1));
                                // After saving, syncRules reloads the host list and refreshes the
                                // ad fragments.
                                syncRules();
                                break;
                            case 1:
                                // Removal runs off the UI thread. The local row is dropped only
                                // after removeSubscription returns, using the position captured at
                                // click time.
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdManager.INSTANCE.removeSubscription(rules.get(position).getId());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rules.remove(position);
                                                adapter.notifyDataSetChanged();
                                                ((SettingsActivity) getActivity()).refreshAdFragments();
                                            }
                                        });
                                    }
                                });
                                break;
                            case 2:
                                // Only subscriptions with a URL can be updated. This break leaves
                                // the switch before any dialog is shown.
                                if (TextUtils.isEmpty(rules.get(position).getUrl())) {
                                    ToastUtils.show(getString(R.string.isNetRule));
                                    break;
                                }
                                // This wait dialog is closed by TipDialog.dismiss in both update
                                // callbacks.
                                WaitDialog.show((AppCompatActivity) getContext(), "downloading");
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both callbacks close the dialog and reload the list on
                                        // the UI thread; only success also refreshes the
                                        // SettingsActivity fragments.
                                        AdManager.INSTANCE.updateSubscription(rules.get(position).getId(), new AdManager.OnUpdateListener() {
                                            @Override
                                            public void onSuccess() {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TipDialog.dismiss();
                                                        ((SettingsActivity) getActivity()).refreshAdFragments();
                                                        refreshList();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure() {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TipDialog.dismiss();
                                                        refreshList();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                break;
                            case 3:
                                // Shows the stored rule file full screen. The view is built inside
                                // onBind and added to v_root once the session is ready.
                                FullScreenDialog.show((AppCompatActivity) getContext(), R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                                    @Override
                                    public void onBind(FullScreenDialog dialog, View rootView) {
                                        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.v_root);
                                        // Kept in the field so the dismiss listener can release
                                        // the same instance.
                                        webView = new SubscribeWebView(getContext(), viewGroup, new SubscribeWebView.TabSessionCallback() {
                                            @Override
                                            public void onReady(SubscribeWebView browserController) {
                                                String filePath = FileUtils.getRuleDir() + "/" + rules.get(position).getName();
                                                browserController.loadUrl("file://" + filePath);
                                                // SubscribeWebView does not attach itself to the parent it is given.
                                                viewGroup.addView(browserController.getContentView());

                                            }
                                        });
                                    }
                                }).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // On close the page is stopped and blanked, every view is
                                        // removed from the web view's parent, and the field is
                                        // cleared. Any exception during teardown is printed and
                                        // otherwise ignored.
                                        if (webView != null) {
                                            try {
                                                webView.stopLoading();
                                                webView.loadUrl("about:blank");
                                                ViewGroup vp = ((ViewGroup) webView.getView().getParent());
                                                vp.removeAllViews();
                                                webView = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                })
                                        .setOkButton(R.string.close)
                                        .setTitle(AdManager.INSTANCE.getSubscriptionTitle(rules.get(position)));
                                break;
                            default:
                        }
                    }
                }, 3);

            }
        });
    }

    /**
     * Fetches ad-block hosts through CloudApiClient and loads them into AdBlockManager along with
     * the whitelist from WhiteProviderWrapper. On failure an empty host list is loaded instead.
     * Both paths close the wait dialog and refresh the ad fragments on the UI thread.
     */
    private void syncRules() {
        WaitDialog.show((AppCompatActivity) getContext(), "loading");
        CloudApiClient.getInstance().fetchAdBlockHosts(getContext(), 1, new CloudApiClient.ApiCallback() {
            @Override
            public void onFailure2() {
                // On failure the empty list is loaded directly in the callback, not on the thread
                // pool.
                AdBlockManager.getInstance().loadHosts(new ArrayList<>(), null, new WhiteProviderWrapper(getContext()).get());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        FragmentActivity activity = getActivity();
                        // The refresh is skipped when the host activity is not a SettingsActivity.
                        if (activity instanceof SettingsActivity)
                            ((SettingsActivity) activity).refreshAdFragments();
                    }
                });
            }

            @Override
            public void onSuccess(Object inResult) {
                //收集到扫描结果之后在线程中处理
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        AdBlockManager.getInstance().loadHosts((ArrayList<HostFromNetBean>) inResult, null, new WhiteProviderWrapper(getContext()).get());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                FragmentActivity activity = getActivity();
                                if (activity instanceof SettingsActivity)
                                    ((SettingsActivity) activity).refreshAdFragments();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows a two-item menu at point p. Index 0 asks for a rule URL, and any other index opens the
     * local file chooser.
     */
    public void showAddMenu(Point p) {
        PointPopupMenu listPopUtil = new PointPopupMenu(getActivity());
        listPopUtil.setItems(getString(R.string.from_net), getString(R.string.form_local));
        listPopUtil.showAtPoint(p);
        listPopUtil.setOnItemClickListener(new PointPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    InputDialog.build((AppCompatActivity) getActivity())
                            .setTitle(getString(R.string.input_rule))
                            .setInputText("")
                            .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v, String url) {
                                    // Only text beginning with "http" is accepted, which covers
                                    // both http and https. Anything else shows the input_right
                                    // toast.
                                    if (url.startsWith("http")) {
                                        TipDialog.build((AppCompatActivity) getContext())
                                                .setMessage("loading").showNoAutoDismiss();
                                        // A result of 0 means the download succeeded. Any other
                                        // value shows the URL as a toast and closes the loading
                                        // tip.
                                        NetUtils.INSTANCE.getAsync(url, new Function2<Integer, String, Unit>() {
                                            @Override
                                            public Unit invoke(Integer result, String content) {
                                                if (result != 0) {
                                                    ToastUtils.show(url);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            TipDialog.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The subscription name comes from
                                                            // AdUtils.getFileName, with "unknow" used when it is
                                                            // empty. importRules returns whether the import
                                                            // worked, and only success refreshes the
                                                            // SettingsActivity fragments.
                                                            String path = AdUtils.getFileName(url);
                                                            boolean flag = AdManager.INSTANCE.importRules(TextUtils.isEmpty(path) ? "unknow" : path, url, content, true);
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (flag) {
                                                                        ToastUtils.showToast(getContext(), "success");
                                                                        ((SettingsActivity) getActivity()).refreshAdFragments();
                                                                    } else {
                                                                        ToastUtils.showToast(getContext(), "fail");
                                                                    }
                                                                    TipDialog.dismiss();
                                                                }
                                                            });
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    TipDialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                                return null;
                                            }
                                        });

                                    } else {
                                        ToastUtils.showToast(getContext(), getString(R.string.input_right));
                                    }
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.cancel)
                            .setHintText(R.string.please_input)
                            .setCancelable(true)
                            .show();
                } else {
                    // The local import only opens the chooser here; nothing in this branch
                    // refreshes the list.
                    FileUtils.openFileChooser(getActivity(), null, getString(R.string.form_local));
                }

            }
        });
    }

    /**
     * Reloads the subscriptions and builds a new adapter on every call instead of notifying the
     * old one.
     */
    public void refreshList() {
        rules = AdManager.INSTANCE.loadSubscriptions();
        adapter = new SettleAdapter();
        ruleList.setAdapter(adapter);
    }

    /**
     * Reads the outer rules field directly, so it always shows the list refreshList last assigned.
     */
    public class SettleAdapter extends BaseAdapter {
        private Context mContext;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is never reused.
            convertView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_dingyue_bean, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tv_title);
            TextView tvUpdate = convertView.findViewById(R.id.tv_status);
            // The title is the subscription title followed by its rule count, so a title "Ads"
            // with 120 rules shows "Ads(120)".
            tvTitle.setText(AdManager.INSTANCE.getSubscriptionTitle(rules.get(position)) + "(" + rules.get(position).getRuleCount() + ")");


            // Any non-zero state adds strike-through with a bitwise OR, and state 0 clears it with
            // AND-NOT, so the text view's other paint flags are kept.
            if (rules.get(position).getState() != 0)
                tvTitle.setPaintFlags(tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                tvTitle.setPaintFlags(tvTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            // The colour is chosen per row from the app-wide night mode flag.
            tvTitle.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            tvUpdate.setText(rules.get(position).getUpdateTime());
            return convertView;
        }

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static AdDingyueFragment newInstance() {
        return new AdDingyueFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adsettle, container, false);
        initListView(rootView);
        refreshList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
