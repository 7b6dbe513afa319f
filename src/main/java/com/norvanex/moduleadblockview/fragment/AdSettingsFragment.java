/*
 * Settings screen for ad blocking, built as a list of seven rows: an about page, the
 * blocked-history count, the rule count, two more pages, an on/off switch and a complaint form.
 * initData builds the rows off the current history, rule count and switch flag, then installs the
 * adapter and click handler on the UI thread. Clicks open dialogs, ask a SettingsActivity host to
 * change page, or flip the blocking flag. Turning blocking on or off when fewer than 10 rules are
 * loaded also runs reinitAdblocker. That method fetches host lists from the cloud, reloads
 * AdBlockManager with the whitelist, and asks the host activity to refresh its ad fragments.
 */
package com.norvanex.moduleadblockview.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.WhiteProviderWrapper;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import app.adblock.AdBlockManager;
import app.rules.AdHistoryStore;
import com.norvanex.moduleadblockview.R;
import com.norvanex.moduleadblockview.SettingsActivity;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import app.util.AppUtils;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulenetrequest.ServiceApi;
import com.norvanex.modulenetrequest.utils.TousuUtil;

import java.util.ArrayList;
import java.util.List;

public class AdSettingsFragment extends Fragment {
    private ListView mylist;
    private SettleAdapter mMAdapter;

    /**
     * Set in onAttach from the host Activity. The click handlers cast it to Activity and
     * AppCompatActivity for dialogs, so the host must be an AppCompatActivity for those rows to
     * work.
     */
    private Context mContext;

    private View mTv_notip;

    public static AdSettingsFragment newInstance() {
        AdSettingsFragment fragment = new AdSettingsFragment();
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
        // bindControls must run before initData, because the runnable that initData posts writes
        // to mylist.
        View view = inflater.inflate(R.layout.fragment_adsettle, container, false);
        bindControls(view);
        initData();
        return view;
    }

    private List<AdBlockBean> data_list = new ArrayList<>();

    /**
     * Backing list for the adapter. Each bean's first constructor argument is the id that the
     * click switch reads through getPos, so the click behaviour follows that id and not the row's
     * position.
     */
    private ArrayList<SettleActivityBean> mDetails = new ArrayList<>();


    /**
     * Rebuilds every row from scratch each time, so calling it again after a state change
     * refreshes the counts and the switch. It is synchronized because it clears and refills the
     * shared mDetails list; it can be called from the click handler as well as from onCreateView.
     */
    public synchronized void initData() {
        mDetails.clear();
        // Only the size of the history is used, as the value text of row 1.
        ArrayList<AdBlockHistoryBean> all = AdHistoryStore.queryHistory(false);
        mDetails.add(new SettleActivityBean(0, getString(R.string.about_ad), SettleAdapter.ItemType.BUTTOM, ""));
        mDetails.add(new SettleActivityBean(1, getString(R.string.ad_s_0), SettleAdapter.ItemType.SELECT, "" + all.size()));
        mDetails.add(new SettleActivityBean(2, getString(R.string.ad_s_1), SettleAdapter.ItemType.SELECT, "" + AdBlockManager.getInstance().countRules()));
        mDetails.add(new SettleActivityBean(3, getString(R.string.ad_s_2), SettleAdapter.ItemType.BUTTOM, ""));
        mDetails.add(new SettleActivityBean(4, getString(R.string.ad_s_3), SettleAdapter.ItemType.BUTTOM, ""));
        // The switch row gets "0" when blocking is open and "1" when it is closed; SettleAdapter
        // reads that string to draw the switch state.
        mDetails.add(new SettleActivityBean(5, getString(R.string.ad_s_4), SettleAdapter.ItemType.SWITCH, AppAllUseUtil.getInstance().isOpenadblock() ? "0" : "1"));
        mDetails.add(new SettleActivityBean(6, getString(R.string.zhanzhnagshensu), SettleAdapter.ItemType.SELECT, mContext.getString(R.string.tousu22)));
        mMAdapter = new SettleAdapter(mDetails, getContext(), new SettleAdapter.NightModeChecker() {
            @Override
            public boolean isNightMode() {
                return BaseApplication.getAppContext().nightMode;
            }
        });
        // The adapter and listener are attached on the main thread. runOnUiThread runs the code at
        // once if it is already on that thread. getActivity() must not be null here, so this needs
        // the fragment to be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mylist.setAdapter(mMAdapter);
                mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (mDetails.get(position).getPos()) {
                            case 6:
                                // Builds the complaint helper with a preset string, then sets its
                                // title to the ad-error text after the show and hide calls.
                                TousuUtil mTousuUtil = new TousuUtil((Activity) mContext, mContext.getResources().getString(R.string.ads_0));
                                mTousuUtil.show();
                                mTousuUtil.hide();
                                mTousuUtil.setEtTitle(getString(R.string.ad_error_tosu));
                                break;
                            case 5:
                                // The state is read before toggling, and the two branches differ
                                // only in confirmation. Turning blocking off happens at once.
                                // Turning it on first shows a confirm dialog, and the same toggle
                                // runs inside its button handler.
                                boolean status = AppAllUseUtil.getInstance().isOpenadblock();
                                if (status) {
                                    {
                                        AppAllUseUtil.getInstance().setOpenadblock(!AppAllUseUtil.getInstance().isOpenadblock());
                                        // The new in-memory flag is written to user preferences,
                                        // so the choice is kept across restarts.
                                        UserPreferenceDefault.setAdOpen(AppAllUseUtil.getInstance().isOpenadblock());
                                        // With fewer than 10 rules loaded, for example 0 after a
                                        // failed earlier load, toggling also refetches the host
                                        // lists before the list is rebuilt.
                                        if (AdBlockManager.getInstance().countRules() < 10) {
                                            reinitAdblocker();
                                        }
                                        // Rebuilds all rows and a new adapter, so the switch row
                                        // shows the flipped value.
                                        initData();
                                    }
                                } else {
                                    AppUtils.showMessage(mContext, -1, R.string.tip, R.string.adblock_open, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            AppAllUseUtil.getInstance().setOpenadblock(!AppAllUseUtil.getInstance().isOpenadblock());
                                            UserPreferenceDefault.setAdOpen(AppAllUseUtil.getInstance().isOpenadblock());
                                            if (AdBlockManager.getInstance().countRules() < 10) {
                                                reinitAdblocker();
                                            }
                                            initData();
                                            return false;
                                        }
                                    });
                                }
                                break;
                            case 1:
                                // Rows 1 to 4 only navigate when the host is a SettingsActivity;
                                // in any other host the click does nothing. Row 3 goes to page
                                // four and row 4 goes to page three.
                                FragmentActivity pageOneHost = AdSettingsFragment.this.getActivity();
                                if (pageOneHost instanceof SettingsActivity) {
                                    ((SettingsActivity) pageOneHost).goToPageOne();
                                }
                                break;
                            case 2:
                                FragmentActivity pageTwoHost = AdSettingsFragment.this.getActivity();
                                if (pageTwoHost instanceof SettingsActivity) {
                                    ((SettingsActivity) pageTwoHost).goToPageTwo();
                                }
                                break;
                            case 3:
                                FragmentActivity pageFourHost = AdSettingsFragment.this.getActivity();
                                if (pageFourHost instanceof SettingsActivity) {
                                    ((SettingsActivity) pageFourHost).goToPageFour();
                                }
                                break;

                            case 4:
                                FragmentActivity pageThreeHost = AdSettingsFragment.this.getActivity();
                                if (pageThreeHost instanceof SettingsActivity) {
                                    ((SettingsActivity) pageThreeHost).goToPageThree();
                                }
                                break;

                            case 0:
                                // Row 0 opens a full-screen dialog with a web view. It loads a
                                // fixed path under the club API base URL and is titled with the
                                // same string as the row.
                                FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview,
                                        new FullScreenDialog.OnBindView() {
                                            @Override
                                            public void onBind(FullScreenDialog dialog, View rootView) {
                                                //在这里实现绑定
                                                SysWebView webView = rootView.findViewById(R.id.webView);
                                                webView.loadUrl(ServiceApi.clubApi() + "archives/326/");
                                            }
                                        })
                                        .setOkButton(R.string.close)
                                        .setTitle(getString(R.string.about_ad));
                                break;
                            default:
                                break;
                        }
                    }

                });
            }

        });
    }

    /**
     * The wait dialog is shown before the network call. Both callbacks post TipDialog.dismiss to
     * the main handler to clear it once the hosts are loaded.
     */
    private void reinitAdblocker() {
        WaitDialog.show((AppCompatActivity) getContext(), "loading");
        // The second argument 1 is passed through to fetchAdBlockHosts as given.
        CloudApiClient.getInstance().fetchAdBlockHosts(getContext(), 1, new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                // loadHosts runs on a pool thread, so parsing a large host list does not block the
                // callback thread.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        // The result is cast unchecked to a list of HostFromNetBean, and the
                        // whitelist is read from the database each time so exempt hosts are
                        // applied during the load.
                        AdBlockManager.getInstance().loadHosts((ArrayList<HostFromNetBean>) obj, null, new WhiteProviderWrapper(getContext()).get());
                        // Dismissing the dialog and refreshing fragments touch views, so they are
                        // posted to the main thread after loadHosts finishes.
                        BaseApplication.getAppContext().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                FragmentActivity fragmentActivity2 = getActivity();
                                if (fragmentActivity2 instanceof SettingsActivity) {
                                    ((SettingsActivity) fragmentActivity2).refreshAdFragments();
                                }
                            }
                        });
                    }
                });
            }

            // Even on failure, loadHosts gets an empty host list plus the current whitelist. The
            // dialog is then dismissed and the fragments refreshed just as on success, so the
            // screen never stays on the wait dialog.
            @Override
            public void onFailure2() {
                // On failure init runs on whichever thread the callback arrives on; the UI work
                // is posted to the main handler so it still runs if the fragment has been detached.
                AdBlockManager.getInstance().loadHosts(new ArrayList<>(), null, new WhiteProviderWrapper(mContext).get());
                BaseApplication.getAppContext().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SettingsActivity) {
                            ((SettingsActivity) fragmentActivity).refreshAdFragments();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only mylist is used later; tv_notip is looked up and stored in a field.
     */
    private void bindControls(View view) {
        mylist = view.findViewById(R.id.mylist);
        mTv_notip = view.findViewById(R.id.tv_notip);
    }


}
