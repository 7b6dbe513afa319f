/*
 * Settings screen for the HULIANSERVICE feature, built on SimpleListActivity. onInitialized reads
 * BookmarkPrefs on a pool thread to build the rows, then on the UI thread refills settleBeans,
 * refreshes the list and installs a new click listener. Each click writes a preference and calls
 * onInitialized again, so the rows are always rebuilt from stored values. When HULIANSERVICE is
 * off, the list has no rows, a guide header is shown, and any click copies a fixed text to the
 * clipboard instead of changing settings.
 */
package browser.ui.activities.settle;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SyncUploader;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.prefs.BookmarkPrefs;

import app.util.AppUtils;
import app.util.ClipboardHelper;
import app.util.ToastUtils;

public class YunSettleActivity extends SimpleListActivity {
    /**
     * The guide header is inflated at most once and added to the list only while it has no parent,
     * so it never appears twice.
     */
    private View guideView;

    @Override
    protected void onInitialized() {
        // Preferences and strings are read on the pool thread, and only the runnable posted below
        // touches settleBeans and listView.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SettleActivityBean> beans = new ArrayList<>();
                // With HULIANSERVICE off, which is the default, beans stays empty and the screen
                // shows only the guide header.
                if (BookmarkPrefs.getBoolean("HULIANSERVICE", false)) {
                    // Rows with pos -1 are the title and split rows; the click switch has no case
                    // for them.
                    beans.add(new SettleActivityBean(-1, getString(R.string.hulian_service), SettleAdapter.ItemType.MAINTITLE, null));
                    // Switch rows carry "0" when the preference is true and "1" when it is false;
                    // inside this branch HULIANSERVICE is already true, so this row always shows
                    // "0".
                    beans.add(new SettleActivityBean(342, getString(R.string.open_service), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE", true) ? "0" : "1"));
                    beans.add(new SettleActivityBean(344, getString(R.string.open_show_ball), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE_XUANFU", true) ? "0" : "1"));
                    // Shows the stored count followed by a fixed suffix; with nothing stored, the
                    // default 5 is shown.
                    beans.add(new SettleActivityBean(345, getString(R.string.upload_fenquency), SettleAdapter.ItemType.SELECT, BookmarkPrefs.getInt("HULIANSERVICE_FREQ", 5) + "分钟一次"));
                    beans.add(new SettleActivityBean(-1, getString(R.string.syc_content), SettleAdapter.ItemType.SBLIT, ""));
                    beans.add(new SettleActivityBean(346, getString(R.string.lightappsettle), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE_HOMEICON", true) ? "0" : "1"));
                    beans.add(new SettleActivityBean(347, getString(R.string.yjcollect), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE_BOOKMARK", true) ? "0" : "1"));
                    beans.add(new SettleActivityBean(348, getString(R.string.newpage_settle), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE_TABS", true) ? "0" : "1"));
                    beans.add(new SettleActivityBean(349, getString(R.string.cl3), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HULIANSERVICE_HISTORY", true) ? "0" : "1"));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first run settleBeans may be null, and later runs clear and
                        // refill the same list object before refresh redraws it.
                        if (settleBeans == null)
                            settleBeans = new ArrayList<>();
                        else settleBeans.clear();
                        settleBeans.addAll(beans);
                        YunSettleActivity.this.refresh();
                        // The listener is replaced on every rebuild and reads its preferences when
                        // clicked, not when it was built.
                        YunSettleActivity.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // This gate comes before the row lookup, so with the service off
                                // no preference is changed and the list is not rebuilt.
                                if (!BookmarkPrefs.getBoolean("HULIANSERVICE", false)) {
                                    ClipboardHelper.copy(context, "f.appvendor.example");
                                    ToastUtils.show(getString(R.string.hulian_copy));
                                    return;
                                }

                                SettleActivityBean item;
                                // If reading the row fails, for example with a cast error, the
                                // click ends without a rebuild.
                                try {
                                    item = (SettleActivityBean) parent.getAdapter().getItem(position);
                                } catch (Exception e) {
                                    return;
                                }
                                // Dispatches on the pos id given to each bean above; any other id
                                // skips straight to the rebuild at the end.
                                switch (item.getPos()) {
                                    case 342:
                                        // The shutdown runs in the button callback, so the rebuild
                                        // at the end of this click runs at once with the service
                                        // still on.
                                        AppUtils.showMessage(context, -1, R.string.tip, R.string.cloe_hulian_tip, new OnDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {

                                                // The preference is cleared before onInitialized, so
                                                // the rebuild produces an empty list and the guide
                                                // header becomes the only content.
                                                BookmarkPrefs.setBoolean("HULIANSERVICE", false);
                                                if (guideView == null) {
                                                    guideView = getLayoutInflater().inflate(R.layout.view_hulianyindao, null);
                                                }
                                                if (guideView.getParent() == null) {
                                                    listView.addHeaderView(guideView);
                                                }

                                                CloudApiClient.getInstance().sendTokenPing(SyncUploader.huLianToken);
                                                onInitialized();
                                                // Returning false lets the dialog close after the
                                                // shutdown work is done.
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "27"));
                                                return false;
                                            }
                                        });
                                        break;
                                    case 344:
                                        // The stored value is negated with a default of true, so a
                                        // missing key becomes false on the first click.
                                        BookmarkPrefs.setBoolean("HULIANSERVICE_XUANFU", !BookmarkPrefs.getBoolean("HULIANSERVICE_XUANFU", true));
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "28"));
                                        break;
                                    case 345:
                                        InputDialog.show((AppCompatActivity) context, context.getString(R.string.tip), getString(R.string.input_time_hulian))
                                                .setOkButton(getString(R.string.start_use), new OnInputDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                        int num;
                                                        try {
                                                            // Only integers above 0 are stored: "0", "-3", text
                                                            // or a number too large for int leave the dialog
                                                            // open and the preference unchanged.
                                                            num = Integer.parseInt(inputStr);
                                                            if (num > 0) {
                                                                BookmarkPrefs.setInt("HULIANSERVICE_FREQ", num);
                                                                // Rebuilds so the frequency row shows the new count;
                                                                // the rebuild at the end of the click already ran
                                                                // when the dialog opened.
                                                                onInitialized();
                                                                return false;
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                        }
                                                        // keep the dialog open on invalid input
                                                        return true;
                                                    }
                                                }).setInputText("" + BookmarkPrefs.getInt("HULIANSERVICE_FREQ", 5))
                                                .setInputInfo(new InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER));
                                        break;
                                    // Rows 346 to 349 each negate their own preference with a
                                    // default of true, the same way as row 344 but without posting
                                    // an event.
                                    case 346:
                                        BookmarkPrefs.setBoolean("HULIANSERVICE_HOMEICON", !BookmarkPrefs.getBoolean("HULIANSERVICE_HOMEICON", true));
                                        break;
                                    case 347:
                                        BookmarkPrefs.setBoolean("HULIANSERVICE_BOOKMARK", !BookmarkPrefs.getBoolean("HULIANSERVICE_BOOKMARK", true));
                                        break;
                                    case 348:
                                        BookmarkPrefs.setBoolean("HULIANSERVICE_TABS", !BookmarkPrefs.getBoolean("HULIANSERVICE_TABS", true));
                                        break;
                                    case 349:
                                        BookmarkPrefs.setBoolean("HULIANSERVICE_HISTORY", !BookmarkPrefs.getBoolean("HULIANSERVICE_HISTORY", true));
                                        break;

                                }
                                // Runs for every click that passes the gate, including 342 and 345
                                // before their dialogs finish, so those rows rebuild again from
                                // their callbacks.
                                onInitialized();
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
        this.header.setTitle(R.string.hulian_service);
        // Covers a service that is already off at launch; turning it off later is handled by the
        // 342 callback, which reuses guideView if it exists.
        if (!BookmarkPrefs.getBoolean("HULIANSERVICE", false)) {
            guideView = getLayoutInflater().inflate(R.layout.view_hulianyindao, null);
            listView.addHeaderView(guideView);
        }
    }
}
