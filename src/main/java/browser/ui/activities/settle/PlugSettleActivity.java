package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util.ActivityLauncher;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

/**
 * Extension settings, shown in place of the script manager choice on builds with real
 * extensions: its row opens the extension manager (custom.PlugActivity).
 */
public class PlugSettleActivity extends SimpleListv2Activity {

    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        list.add(new SettleActivityBean(-1, context.getString(R.string.plug_settle), SettleAdapter.ItemType.SBLIT, ""));
        list.add(new SettleActivityBean(37, context.getString(R.string.plug_in_management), SettleAdapter.ItemType.BUTTOM, ""));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.plug_settle);
    }

    @Override
    protected void onInitialized() {
        settleBeans = buildSettleItems(context);
        refresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (settleBeans.get(position).getPos() == 37) {
                    ActivityLauncher.startPlugActivity(context);
                }
            }
        });
    }
}
