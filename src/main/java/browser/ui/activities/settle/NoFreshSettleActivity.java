/*
 * Shows the stored no-fresh host list as rows and lets the user add or delete hosts. onInitialized
 * reads the hosts from SettingsCache on a pool thread. It then moves to the UI thread, swaps the
 * hosts into the inherited settleBeans list, redraws, and attaches a click handler that offers
 * deletion. onCreate wires the header's more icon to an input dialog for adding a host, and the
 * back arrow to finish(). Adding and deleting both go through SinglePowerActivity and then call
 * onInitialized again, so the shown rows are reread from the cache rather than edited in place.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.UrlUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

public class NoFreshSettleActivity extends SimpleListv2Activity {

    /**
     * Holds this activity, set in onCreate; the dialog callbacks use it as a Context and also cast
     * it to AppCompatActivity for InputDialog.show and showKeyBord.
     */
    private Context context6;

    @Override
    protected void onInitialized() {
        // Only the cache read runs on the pool thread; the list change, redraw and listener setup
        // are posted back with runOnUiThread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<SettleActivityBean> fresh = new ArrayList<>();
                for (String s : com.norvanex.modulefunc.utils.SettingsCache.getInstance().getNoFreshList()) {
                    // Each host becomes a row with pos -1 and an empty value; the host string is
                    // the row's name, which the delete handler reads back through getName().
                    fresh.add(new SettleActivityBean(-1, s, SettleAdapter.ItemType.BUTTOM, ""));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An existing list is cleared and refilled rather than replaced, so any
                        // holder of the same ArrayList reference sees the new rows; a new list is
                        // made only when none exists yet.
                        if (settleBeans == null) {
                            settleBeans = new ArrayList<>();
                        } else {
                            settleBeans.clear();
                        }
                        settleBeans.addAll(fresh);
                        refresh();
                        // Set again on every reload; setOnItemClickListener replaces the previous
                        // listener, so one tap triggers one handler.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // A tap only asks for confirmation; the host is removed only when
                                // the dialog's button callback runs.
                                AppUtils.showMessage(context6, -1, R.string.tip, R.string.download_delete_waring, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // The name is looked up by the tapped position in
                                        // settleBeans as it stands when the button is pressed, and
                                        // the list is then reloaded from the cache.
                                        SinglePowerActivity.removeNoFreshHost(settleBeans.get(position).getName());
                                        onInitialized();
                                        return false;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context6 = this;
        header.setTitle(R.string.no_back_list);

        ImageView iv_more = this.findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host prompt has an OK button that stores the input and a cancel button, and
                // the dialog cannot be dismissed by tapping outside it.
                InputDialog.show((AppCompatActivity) context6,
                                context6.getString(com.norvanex.moduleuser.R.string.input_host) , null)
                        .setOkButton(com.norvanex.modulebase.R.string.sure)
                        .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                // Input that starts with "http" is reduced to its host before
                                // storing, as the list holds hosts; any other text is stored as
                                // typed.
                                inputStr = inputStr.startsWith("http") ? UrlUtils.getHost2(inputStr) : inputStr;
                                SinglePowerActivity.addNoFreshHost(inputStr);
                                // Reloads from the cache so the stored host shows up as a row.
                                onInitialized();
                                return false;
                            }
                        })
                        .setCancelButton(com.norvanex.modulebase.R.string.cancel)
                        .setCancelable(false) //点击其他地方是否可以取消
                        .setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(BaseDialog baseDialog) {
                                // The keyboard is raised 500 ms after the dialog appears, posted
                                // on the application's handler rather than called directly in
                                // onShow.
                                if (baseDialog instanceof InputDialog) {
                                    InputDialog inputDialog = ((InputDialog) baseDialog);
                                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputDialog.showKeyBord((AppCompatActivity) context6);
                                        }
                                    }, 500);
                                }
                            }
                        });
            }
        });

        // In night mode the more icon is switched to its white drawable; otherwise the layout's
        // own image stays.
        if (BaseApplication.getAppContext().isNightMode()) {
            iv_more.setImageResource(R.drawable.more_white);
        }

        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
