/*
 * Hosts a RainHomeView inside the ll_web container of an inflated layout and keeps it in step with
 * the logged-in user, night mode and stored launcher records. onCreateView inflates the layout,
 * registers the listener that turns home-view events into navigation, and calls initHomeView.
 * onShow and onNightModeChanged rebuild the view through initHomeView when the current user id or
 * night mode no longer matches the value recorded at the last build. Static fields carry the last
 * user id and the padding across instances, so every rebuilt view gets the same padding.
 */
package browser.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import browser.ui.activities.HomeActivity;
import browser.utils.PullDownAnimUtil;

import com.example.moduledatabase.sql.model.LauncherRecordBean;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.rainhome.widget.RainHomeView;

import home.BaseHomeFragment;

import app.menu.UserSession;

import app.slide.SlideCallback;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import app.util.BrowserConfig;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseHomeFragment implements SlideCallback {
    /**
     * Id recorded by the most recent initHomeView; onShow compares the current session id against
     * it to decide whether to rebuild. Being static, it is shared by every instance of this
     * fragment.
     */
    static String lastUserId = "";
    private RainHomeView homeView;

    /**
     * Night mode read from the application at the last build; onNightModeChanged rebuilds when a
     * new value differs from it.
     */
    private boolean nightMode;

    /**
     * -1 means unset; initHomeView applies these to each new view, while setBottomPadding and
     * setTopPadding change only the current view and leave these fields alone.
     */
    public static int paddingBottom = -1;
    public static int paddingTop = -1;

    /**
     * Creates a fresh RainHomeView and overwrites the homeView field; callers must clear ll_web
     * and add the new view themselves.
     */
    private void initHomeView() {
        nightMode = BaseApplication.getAppContext().isNightMode();
        homeView = new RainHomeView(getContext());
        homeView.setHome(this);
        // With both values set they go through one setMPadding call, top first and then bottom;
        // otherwise each set value is applied on its own and unset ones are left untouched.
        if (paddingBottom != -1 && paddingTop != -1) {
            if (paddingBottom != -1) homeView.setMPadding(paddingTop, paddingBottom);
        } else {
            if (paddingBottom != -1) homeView.setPaddingBottom(paddingBottom);
            if (paddingTop != -1) homeView.setPaddingTop(paddingTop);
        }
        // With no logged-in user, the id stays empty and lastUserId is reset to empty.
        String userid = "";
        UserMsgBean bean = UserSession.getUserMsg();
        if (bean != null) {
            userid = bean.getUserId();
        }
        // Mapping a null id to "" matches how onShow builds its id, because TextUtils.equals(null,
        // "") is false and a stored null would trigger a rebuild on every show.
        lastUserId = TextUtils.isEmpty(userid) ? "" : userid;

        homeView.setInitParams("", "", userid, BrowserSettings.getDeviceId(), nightMode, "4", "native", "android", DeviceUtils.getLocaleTag(), false);
        // The 150 dp value is converted to pixels for the current density, e.g. 300 px at density
        // 2.0; only the drag state is forwarded to the home view.
        PullDownAnimUtil.bind(context, homeView, ScreenUtil.dp2px(150.0f), 0.5f, new PullDownAnimUtil.Listener() {
            @Override
            public void onDrag(boolean isActionDown) {
                //手势滑动过程中
                homeView.setIsDrag(isActionDown);
            }
        });
    }

    @Override
    public void attachHomeView() {
        super.attachHomeView();
        if (rootView != null) {
            ViewGroup container = rootView.findViewById(R.id.ll_web);
            if (container != null) {
                if (homeView != null) {
                    // Posting defers the swap to a later turn of the main thread's queue;
                    // removeAllViews runs first so that, if homeView is already this container's
                    // child, it is detached before being added again instead of failing on an
                    // existing parent.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeAllViews();
                            ViewGroup.LayoutParams cParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            container.addView(homeView, cParams);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (homeView != null) {
            // Both calls run before the user check below, so they act on the view that existed
            // when the fragment was shown.
            homeView.attemptReconnect();
            restoreLauncherRecords();
        }
        // Any exception in the rest of this method, including one from a null rootView, is caught
        // and only logged.
        try {
            String userid = "";
            UserMsgBean bean = UserSession.getUserMsg();
            if (bean != null && !TextUtils.isEmpty(bean.getUserId())) {
                userid = bean.getUserId();
            }
            ViewGroup homeV = rootView.findViewById(R.id.ll_web);
            // initHomeView updates lastUserId, so the next show with the same user takes the
            // normal path; the return skips the size check because the new view was just added.
            if (!TextUtils.equals(lastUserId, userid)) {
                //切后用户后重建
                homeV.removeAllViews();
                initHomeView();
                ViewGroup.LayoutParams cParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                homeV.addView(homeView, cParams);
                return;
            }
            if (homeView == null || homeV == null) return;
            //获取父布局
            if (homeView.getParent() == null) {
                //不在web显示界面就添加到头部
                homeV.removeAllViews();
                // homeView had no parent, so ll_web is cleared and homeView is put back filling
                // it.
                ViewGroup.LayoutParams cParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                homeV.addView(homeView, cParams);
            }
            // A zero width or height means the view has not been laid out yet; the posted task
            // asks rootView's parent for a new layout and then loads data, after the main-thread
            // work already queued.
            if (homeView.getWidth() == 0 || homeView.getHeight() == 0) {
                //重绘一次
                homeView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((ViewGroup) rootView.getParent()).requestLayout();
                            if (homeView != null) homeView.loadData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void applyIconOps(List<RainHomeView.IconOp> ops) {
        // Ignores calls made before the view exists, and null or empty lists.
        if (homeView == null || ops == null || ops.isEmpty()) return;
        homeView.applyIconOpsToCache(ops);
    }

    /**
     * Reads the pending launcher records stored under LAUNCHERRECORD, clears the
     * stored value and feeds the records into homeView's icon cache.
     */
    public void restoreLauncherRecords() {
        if (homeView == null) return;
        try {
            String raw = BookmarkPrefs.getString("LAUNCHERRECORD", "");
            if (TextUtils.isEmpty(raw)) return;
            ArrayList<LauncherRecordBean> beans = null;
            try {
                TypeToken<ArrayList<LauncherRecordBean>> t =
                        new TypeToken<ArrayList<LauncherRecordBean>>() {
                        };
                beans = BrowserConfig.getInstance().getGson().fromJson(raw, t.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored value is cleared even when parsing failed, so malformed data is dropped
            // rather than read again on the next show.
            BookmarkPrefs.setString("LAUNCHERRECORD", "");
            if (beans == null || beans.isEmpty()) return;
            List<RainHomeView.IconOp> ops = new ArrayList<>(beans.size());
            for (LauncherRecordBean b : beans) {
                // Null records and records without a URL are skipped; e.g. three stored records
                // where one has an empty URL yield two operations.
                if (b == null || TextUtils.isEmpty(b.getUrl())) continue;
                ops.add(new RainHomeView.IconOp(b.getTitle(), b.getUrl(), b.getIcon(), b.isAdded()));
            }
            homeView.applyIconOpsToCache(ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new layout of the parent and reloads the home view's data.
     */
    public void reloadData() {
        // A null rootView or parent throws on the next line and is caught, and the data load is
        // then skipped as well.
        try {
            ((ViewGroup) rootView.getParent()).requestLayout();
            if (homeView != null) homeView.loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBottomPadding(int paddingBottom) {
        if (homeView != null) homeView.setPaddingBottom(paddingBottom);
    }

    public void setTopPadding(int paddingTop) {
        if (homeView != null) homeView.setPaddingTop(paddingTop);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and reused when the view is created again, keeping ll_web and
        // whatever it already holds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_page_web, container, false);
        }
        // Registered through a static method of RainHomeView rather than on homeView, and set
        // again on each call to onCreateView.
        RainHomeView.setClickListener(new RainHomeView.OnEventListener() {
            @Override
            public void onEvent2(String type, String data) {
                // While the themeOnceKey flag reads true, which is also the default when it is
                // unset, every event is ignored.
                if (MmkvPrefs.getBoolean(BrowserSettings.themeOnceKey, true)) {
                    return;
                }
                //处理搜索
                if (TextUtils.equals(type, "SEARCH")) {
                    // postSticky keeps the event on the bus, so a subscriber that registers later
                    // still receives it.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, data));
                    return;
                }

                //恢复底部状态
                if (TextUtils.equals(type, "OTHER")) {
                    // Makes the bottom bar transparent only while the host activity's toolbar
                    // action view is visible; other OTHER values do nothing.
                    if (TextUtils.equals("translateBottom", data)) {
                        try {
                            if (context instanceof HomeActivity) {
                                View toolbarActionView = ((HomeActivity) context).toolbarActionView;
                                if (toolbarActionView != null && toolbarActionView.getVisibility() == View.VISIBLE) {
                                    ((HomeActivity) context).bottomBar.setmBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (TextUtils.equals(type, "URL")) {
                    // URLs with either of these two prefixes are opened directly in the host
                    // activity; every other URL goes through the same sticky navigation event as a
                    // search.
                    if (data.startsWith("ktllq://") || data.startsWith("chrome://")) {
                        long l = System.currentTimeMillis();
                        ((HomeActivity) context).openUrl(data, null);
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, data));
                    }
                }
            }
        });
        initHomeView();
        return rootView;
    }

    @Override
    public void onNightModeChanged(boolean nightMode) {
        // Rebuilds when no view exists yet or the mode differs from the recorded one; initHomeView
        // re-reads the mode from the application rather than using this argument.
        if (homeView == null || this.nightMode != nightMode) {
            ViewGroup homeV = rootView.findViewById(R.id.ll_web);
            if (homeV != null) {
                homeV.removeAllViews();
                initHomeView();
                ViewGroup.LayoutParams cParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                homeV.addView(homeView, cParams);
            }
        }
    }

}
