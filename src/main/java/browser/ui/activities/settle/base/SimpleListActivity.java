/*
 * Shows a list of SettleActivityBean rows under a header with a back button. onCreate inflates the
 * layout, initViews wires the header and the list, and then onInitialized lets a subclass fill
 * settleBeans and call refresh or bindAdapter. While allLoaded is false, every scroll callback
 * reaches onListScrolled, so a subclass can add rows there and set allLoaded to true to stop
 * further calls.
 */
package browser.ui.activities.settle.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

public class SimpleListActivity extends BaseBackActivity {

    protected CustomNewUiHeader header;
    SettleAdapter adapter;
    protected ArrayList<SettleActivityBean> settleBeans;
    public boolean allLoaded = false;
    public static String selectOneKey = "SELECTONE";


    private void initViews() {
        header = findViewById(R.id.sh_top);
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.lv_main);
        // The listener is only attached if allLoaded is still false at this point; if it becomes
        // true later, the check inside onScroll stops the calls instead.
        if (!allLoaded) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (allLoaded)
                        return;
                    onListScrolled();
                }
            });
        }
    }


    protected void onInitialized() {

    }

    /**
     * Called while the list scrolls and not everything is loaded yet; subclasses load more here.
     */
    protected void onListScrolled() {

    }

    protected void refresh() {
        bindAdapter(-1);
    }

    /**
     * The first call builds the adapter with selectindex and the current list; later calls only
     * hand the list to notifyDataSetChanged, so selectindex only counts on the first bind.
     */
    protected void bindAdapter(int selectindex) {
        if (adapter == null) {
            // The checker asks the application on every call, so the adapter sees the night-mode
            // value current at that moment rather than the one at creation.
            adapter = new SettleAdapter(settleBeans, context,
                  new SettleAdapter.NightModeChecker() {
                      @Override
                      public boolean isNightMode() {
                          return BaseApplication.getAppContext().isNightMode();
                      }
                  }, selectindex);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(settleBeans);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        // onInitialized runs after initViews, so listView and header already exist when a subclass
        // binds its adapter.
        onInitialized();
    }
}
