/*
 * Shows a settings list of three browser rendering cores with the active one outlined, and saves
 * the user's pick. onInitialized builds the three entries on a background pool and derives the
 * outlined row from the stored mode. It then moves to the UI thread to install the adapter through
 * refresh, add the header view and attach the click handler. The adapter reads coreList and
 * selectedIndex directly, so both must be set before refresh runs. A click updates selectedIndex
 * before invalidating the adapter, so the outline moves.
 */
package browser.ui.activities.settle;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.UpdateBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import java.util.ArrayList;

import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.ToastUtils;

public class CoreSettleActivity extends SimpleListv2Activity {

    /**
     * Inflated in onCreate with its URL row and icon strip hidden, then added above the list in
     * onInitialized's UI-thread step.
     */
    private View headerView;
    /**
     * Filled on the worker thread and read by CoreAdapter; it is cleared and reused rather than
     * replaced when onInitialized runs again.
     */
    private ArrayList<UpdateBean> coreList;
    CoreAdapter coreAdapter;
    /**
     * Adapter row of the outlined entry; it equals the stored mode minus one, so mode 1 outlines
     * row 0 and mode 2 outlines row 1.
     */
    int selectedIndex = 0;

    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            if (coreList == null) coreList = new ArrayList<>();
            else coreList.clear();

            UpdateBean bean = new UpdateBean();
            bean.setIcon(R.drawable.x5core);
            bean.setTitle(context.getString(R.string.x5_core));
            bean.setSubtitle("QQ浏览器同款内核，支持网页返回不重载，更加稳定;偶尔会加载失败，只能等待腾讯系统下发内核。");


            UpdateBean systemCore = new UpdateBean();
            systemCore.setIcon(R.drawable.syscore);
            systemCore.setTitle(context.getString(R.string.origin_core));
            systemCore.setSubtitle("安卓系统内置内核，由系统厂商维护，可能快，也可能慢。");

            UpdateBean externalCore = new UpdateBean();
            externalCore.setIcon(R.drawable.icon_vellanex);
            externalCore.setTitle(context.getString(R.string.yujianplus));
            externalCore.setSubtitle("作者定制内核，支持谷歌/火狐拓展，但是安装包较大，占用内存更多，需要下载【雨见】/【可拓浏览器】。");

            // A stored mode of 0 or below gives a negative index, which falls back to row 1, the
            // system core; e.g. mode 0 → -1 → 1, while mode 3 → 2.
            selectedIndex = new SearchEngineConfig(context).getMode() - 1;
            if (selectedIndex < 0) selectedIndex = 1;

            coreList.add(bean);
            coreList.add(systemCore);
            coreList.add(externalCore);

            // List and adapter changes must happen on the UI thread, so the rest is posted there
            // once coreList holds all three entries.
            runOnUiThread(() -> {
                refresh();
                listView.addHeaderView(headerView);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // the header view occupies position 0
                        i--;
                        // Row 2 does not change the mode: it opens the main activity with an empty
                        // URL and posts a sticky event, so the home screen navigates to a page
                        // under the club URL once it subscribes.
                        if (i == 2) {
                            ActivityLauncher.startMainActivityWithUrl(context, "");
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.getClubUrl() + "archives/13/"));
                        } else {
                            if (i == 0) {
                                // On API level 34 and above, row 0 is refused with a toast and
                                // nothing is saved, so the outline stays where it was.
                                if (android.os.Build.VERSION.SDK_INT >= 34) {
                                    ToastUtils.showGlobalToast("腾讯x5内核暂不支持安卓14");
                                    return;
                                }
                            }
                            selectedIndex = i;
                            // Stored as the row plus one, the inverse of the mapping read at load
                            // time.
                            new SearchEngineConfig(context).setMode(i + 1);
                            // Makes every row rebuild, so getView redraws the outline against the
                            // new selectedIndex.
                            coreAdapter.notifyDataSetInvalidated();
                            showChangeSuccessDialog();
                        }
                    }
                });
            });

        });
    }

    @Override
    protected void refresh() {
        // The first call creates and attaches the adapter; later calls only notify it, because
        // CoreAdapter reads coreList live.
        if (coreAdapter == null) {
            coreAdapter = new CoreAdapter();
            listView.setAdapter(coreAdapter);
        } else {
            coreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.item_viewpaper_one_core_text_0);
        headerView = getLayoutInflater().inflate(R.layout.view_settle_home, null);
        headerView.findViewById(R.id.ll_url_root).setVisibility(View.GONE);
        headerView.findViewById(R.id.rv_icons).setVisibility(View.GONE);

    }


    public class CoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coreList.size();
        }

        @Override
        public Object getItem(int position) {
            return coreList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the passed view is not reused, so each row's
            // look comes only from coreList and selectedIndex.
            View convertView = View.inflate(context, com.norvanex.modulebase.R.layout.item_core_bean, null);
            ImageView iconIv = (ImageView) convertView
                    .findViewById(R.id.iv_core);
            TextView titleTv = (TextView) convertView.findViewById(R.id.tv_main);
            // Only night mode overrides the title colour; otherwise the layout's colour stays.
            if (BaseApplication.getAppContext().isNightMode()) {
                titleTv.setTextColor(Color.WHITE);
            }
            TextView intro = (TextView) convertView.findViewById(R.id.tv_subtitle);
            ConstraintLayout clRoot = (ConstraintLayout) convertView.findViewById(R.id.cl_root);

            UpdateBean info = coreList.get(position);
            // A background resource of 0 clears the outline on rows that are not selected.
            if (position == selectedIndex) {
                clRoot.setBackgroundResource(R.drawable.ignore_blue_line);
            } else {
                clRoot.setBackgroundResource(0);
            }
            iconIv.setImageResource(info.getIcon());
            titleTv.setText(info.getTitle());
            intro.setText(info.getSubtitle());
            return convertView;
        }
    }


}
