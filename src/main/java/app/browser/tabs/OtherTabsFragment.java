/*
 * Lists HistoryGroupBean groups in a RecyclerView, with an empty-state view inserted into the root
 * layout and a MutiCtrolRecycleView menu that restarts sync, sends a tab or opens sync settings.
 * onCreateView inflates the layout, inserts the empty view, wires the menu and starts in the empty
 * state; setData later fills the list on the UI thread. setContentVisible switches between the
 * list and the empty view, and each call re-reads login state from FirefoxCacheChecker to set the
 * menu's visibility and the empty view's text and backgrounds. Tab clicks and several buttons act
 * through EventBus HomeActivityEvent posts, and dismiss closes the surrounding panel layer through
 * PanelUtils.
 */
package app.browser.tabs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.adapters.HistoryGroupAdapter;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulefunc.views.MutiCtrolRecycleView;

import custom.FirefoxCacheChecker;
import custom.PrivacyBackupHelper;
import custom.SyncCallback;

import browser.api.BrowserActivity;

import org.greenrobot.eventbus.EventBus;

import app.util.AppUtils;
import app.util.ClipboardHelper;
import app.util.ToastUtils;

import java.util.ArrayList;

public class OtherTabsFragment extends Fragment {
    public  RecyclerView recyclerView;
    /**
     * Created on the first setData call and reused after that; it stays null until then, which
     * refresh and updateVisibility both check.
     */
    HistoryGroupAdapter adapter;
    private  MutiCtrolRecycleView settleView;
    private ObjectAnimator rotateAnimator;
    private View emptyView;   // 空视图占位
    /**
     * Set by the one-argument constructor or, when still null, in onCreateView; the sync menu
     * casts it to BrowserActivity and AppCompatActivity, so it must be both.
     */
    private Activity activity;

    public OtherTabsFragment() {
    }

    /**
     * The activity given here is kept even if the fragment later attaches elsewhere, because
     * onCreateView only fills the field when it is null.
     */
    public OtherTabsFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes the panel layer this fragment lives in; used after a tab is opened and after the
     * login request is posted.
     */
    private void dismiss() {
        PanelUtils.getInstance(activity).dismissLayer();
    }

    private void initListeners() {
    }

    /**
     * 添加空视图占位（当无数据时显示）
     */
    private void addEmptyView(ViewGroup rootLayout) {
        // Prevents a second empty view in the same root; if the view sits in a different root, a
        // fresh one is inflated and the field is replaced.
        if (emptyView != null && emptyView.getParent() == rootLayout) return;

        // 1. 加载布局
        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        // attachToRoot is false so the weighted params can be set before the view is added at a
        // chosen index.
        emptyView = inflater.inflate(R.layout.layout_muti_empty, rootLayout, false);

        // 2. 设置权重
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0  // 高度为0，用权重撑开
        );
        // Zero size with weight 1 makes the empty view take the space left over in the
        // LinearLayout, so rootLayout must be a LinearLayout for these params to apply.
        params.weight = 1;
        emptyView.setLayoutParams(params);
        // Starts hidden; initViews then calls setContentVisible(false), which shows it.
        emptyView.setVisibility(View.GONE);


        // Index 1 puts it right after the root's first child; a root with no children would make
        // addView throw.
        rootLayout.addView(emptyView, 1);
        View loginbtn =  emptyView.findViewById(R.id.tv_login);
        if (loginbtn != null) {
            loginbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, sync settings are requested; otherwise login is requested,
                    // and only that branch closes the panel.
                    if (FirefoxCacheChecker.isLoggedIn()) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWFIREFOXSETTLE));
                    } else {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWFIREFOXLOGIN));
                        dismiss();
                    }
                }
            });
        }

        View loginbtn2 =  emptyView.findViewById(R.id.tv_login_vellanex);
        if (loginbtn2 != null) {
            loginbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies a fixed string to the clipboard and confirms it with a toast.
                    ClipboardHelper.copy(activity, "sync.browser.example");
                    ToastUtils.showGlobalToast(getString(R.string.hulian_copy));
                }
            });
        }
        // Sets the intro text and backgrounds as soon as the empty view exists.
        refreshLoginState();

    }


    private void initViews(View view) {
        ViewGroup rootLayout = (ViewGroup) view;
        addEmptyView(rootLayout);  // 先把空视图塞进去

        recyclerView = view.findViewById(R.id.rcv_pc);
        settleView = view.findViewById(R.id.rv_settle);
        // Sets the menu's initial state; resetSettleView calls this again later.
        settleView.showOtherTabMenu();
        settleView.setPosCallBack(new MutiCtrolRecycleView.PosCallBack() {
            @Override
            public void onPositionSelected(int pos) {
                // Position 0 asks for confirmation before syncing, 1 sends a tab, and any other
                // position posts SHOWFIREFOXSETTLE.
                if (pos == 0) {
                    AppUtils.showMessage(activity, -1, R.string.tip, R.string.sync_tip, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // On confirm, the spinner starts and the activity is marked as syncing
                            // before the sync restart runs.
                            startRotation();
                            ((BrowserActivity) activity).setSyncing(true);
                            // The restart runs 1200 ms later on the menu view's handler; stopSync
                            // comes first so any running sync is stopped before startSync.
                            settleView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FirefoxCacheChecker.getInstance((AppCompatActivity) activity).stopSync();
                                    FirefoxCacheChecker.getInstance((AppCompatActivity) activity).startSync();
                                    FirefoxCacheChecker.getInstance((AppCompatActivity) activity).setSyncCallback(new SyncCallback() {
                                    });
                                }
                            }, 1200);

                            return false;
                        }
                    });


                    return;
                } else if (pos == 1) {
                    ToastUtils.showGlobalToast(getString(R.string.send_firefox_msg));
                   // The text to send comes from the BrowserActivity; the toast appears before
                   // sendTab is called.
                   String msg =  ((BrowserActivity) activity).getSyncMessage();
                    FirefoxCacheChecker.getInstance((AppCompatActivity) activity).sendTab(msg);
                } else {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWFIREFOXSETTLE));
                }
            }
        });


        // 初始状态设为空视图显示
        setContentVisible(false);
    }

    /**
     * 登录态显示逻辑
     */
    private void refreshLoginState() {
        // Does nothing before addEmptyView has run; each child view is null-checked, so a layout
        // without one of them still works.
        if (emptyView != null) {
            TextView textView = emptyView.findViewById(R.id.tv_intro);
            View back1 =   emptyView.findViewById(R.id.real_bg1);
            View back =   emptyView.findViewById(R.id.real_bg);

            boolean isLoggedIn = FirefoxCacheChecker.isLoggedIn();

            if (textView != null) {
                textView.setText(isLoggedIn ? R.string.login_wait : R.string.no_other_device );
            }

            if (back1 != null) {
                // real_bg1 is visible only when logged out and disableTracking() is true; for
                // example, logged out with disableTracking() false hides real_bg1 while real_bg
                // stays visible.
                back1.setVisibility(isLoggedIn ||! PrivacyBackupHelper.disableTracking() ? View.GONE : View.VISIBLE);
            }
            if (back != null) {
                back.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
            }
        }
    }

    private void startRotation() {
        // 取 rv_settle 第一个子 View 的第一个子 View
        try {

            // Spins the first child of the menu's first child; if the menu has no children yet,
            // the call on the null child throws, the catch swallows it and nothing spins.
            View targetView = ((ViewGroup) settleView.getChildAt(0)).getChildAt(0);
            if (targetView != null) {
                // 创建旋转动画（从0度旋转到360度）
                rotateAnimator = ObjectAnimator.ofFloat(targetView, "rotation", 0f, 360f);
                // 匀速旋转
                rotateAnimator.setInterpolator(new LinearInterpolator());
                // 旋转周期：2秒转一圈
                rotateAnimator.setDuration(2000);
                // 一直旋转（-1代表无限循环）
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                // 开始动画
                rotateAnimator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 切换 recyclerView ⇄ emptyView，并控制 rv_settle 显示/隐藏
     */
    private void setContentVisible(boolean show) {
        if (recyclerView != null)
            recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (emptyView != null)
            emptyView.setVisibility(show ? View.GONE : View.VISIBLE);

        // 控制 settleView 显示/隐藏
        if (settleView != null) {
            // The menu depends only on login state, not on show: logged out with data shows the
            // list but hides the menu.
            boolean isLoggedIn = FirefoxCacheChecker.isLoggedIn();
            settleView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        }

        // 登录态显示逻辑
        refreshLoginState();
    }

    public HistoryGroupAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null list counts as empty, so the empty view is shown.
     */
    public void setData(ArrayList<HistoryGroupBean> groups) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        final ArrayList<HistoryGroupBean> finalGroups = groups;
        // Runs on the UI thread; onCreateView must have run first, because recyclerView (and, with
        // the no-argument constructor, activity) is set there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentVisible(!finalGroups.isEmpty());
                // The layout manager is created once and kept across later calls.
                if (recyclerView.getLayoutManager() == null) {
                    WrapContentLinearLayoutManager manager =
                            new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(manager);
                }
                // The first call creates the adapter and click listener; later calls swap the
                // groups, attach the adapter to a new list if needed, and redraw everything.
                if (adapter == null) {
                    adapter = new HistoryGroupAdapter(finalGroups);
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(new HistoryGroupAdapter.OnTabClickListener() {
                        @Override
                        public void onTabClick(HistoryGroupBean group, HistoryChildBean bean) {
                            // Opening a tab posts TOURLADDTAB with the child's raw URL and then
                            // closes the panel.
                            String url = bean.getRawUrl();
                            EventBus.getDefault().post(new HomeActivityEvent(
                                    HomeActivityEvent.Type.TOURLADDTAB, url));
                            dismiss();
                        }
                    });
                } else {
                    adapter.setGroups(finalGroups);
                    if (recyclerView.getAdapter() != adapter) {
                        recyclerView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One that the system re-creates (no-argument constructor) takes its activity here.
        if (activity == null) activity = requireActivity();
        View view = inflater.inflate(R.layout.layout_other_tabs, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    public void refresh() {
        // Does nothing before the first setData, so the visibility stays as it was.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // 根据 adapter 的 itemCount 决定是否显示 RecyclerView
            setContentVisible(adapter.getItemCount() > 0);
        }
    }

    /**
     * 更新 RecyclerView 与空视图的显示状态。
     */
    public void updateVisibility() {
        try {
            // Unlike refresh, this also runs with no adapter and then shows the empty view; it
            // switches visibility without redrawing the list.
            boolean isReally = adapter != null && adapter.getItemCount() > 0;
            setContentVisible(isReally);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSettleView() {
        if (settleView != null) {
            // Returns the menu to the state initViews first gave it.
            settleView.showOtherTabMenu();
        }
    }


}
