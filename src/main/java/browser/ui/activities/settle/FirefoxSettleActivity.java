/*
 * Builds a settings screen whose list rows are always cleared, so its visible content is a header
 * view with two buttons. onCreate inflates the header and wires both buttons from current state.
 * The first button depends on the login check, and both of its branches open the main activity
 * with an empty URL and post a HomeActivityEvent; only the event type differs. The second button
 * depends on the HULIANSERVICE preference. onInitialized resets settleBeans on the GeekThread
 * pool, then returns to the UI thread to refresh.
 */
package browser.ui.activities.settle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import custom.FirefoxCacheChecker;
import custom.PrivacyBackupHelper;

import app.prefs.BookmarkPrefs;
import app.util.ActivityLauncher;
import app.util.ClipboardHelper;
import app.util.ToastUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FirefoxSettleActivity extends SimpleListv2Activity {

    String hint = "";

    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The list is created or emptied here and never filled, so refresh() always runs
                // with no rows and only the header added in onCreate carries content.
                if (settleBeans == null) {
                    settleBeans = new ArrayList<>();
                } else {
                    settleBeans.clear();
                }

                // refresh() and the listener touch views, so they are posted back to the UI thread
                // instead of running on the pool thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

        header.setTitle(getString(R.string.hulian_service));
        // Inflated with a null root so it has no parent yet; addHeaderView at the end of onCreate
        // attaches it once every button has been wired.
        View inflate = getLayoutInflater().inflate(R.layout.layout_muti_empty, null);
        inflate.findViewById(R.id.tv_intro).setVisibility(View.GONE);

        TextView tv_login = inflate.findViewById(com.norvanex.modulefunc.R.id.tv_login);

        // When logged in, the label is switched to the settle text; otherwise the layout's own
        // label text stays.
        if (FirefoxCacheChecker.isLoggedIn()) {
            tv_login.setText(R.string.settle);
            tv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The main activity is started before the event is posted; the event type
                    // tells it which panel to open, settle here and login in the other branch.
                    ActivityLauncher.startMainActivityWithUrl(context, "");
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWFIREFOXSETTLE));
                }
            });
        } else {
            tv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startMainActivityWithUrl(context, "");
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWFIREFOXLOGIN));
                }
            });
        }

        TextView tv_login_vellanex = inflate.findViewById(com.norvanex.modulefunc.R.id.tv_login_vellanex);
        // The default is false, so on a fresh install the button takes the copy-to-clipboard
        // branch until the preference is set to true.
        boolean b = BookmarkPrefs.getBoolean("HULIANSERVICE", false);
        if (b) {
            tv_login_vellanex.setText(R.string.settle);
            tv_login_vellanex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, YunSettleActivity.class));
                }
            });
        } else {
            tv_login_vellanex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the fixed text and confirms it with a global toast instead of opening
                    // a screen.
                    ClipboardHelper.copy(context, "sync.example");
                    ToastUtils.showGlobalToast(context.getResources().getString(com.norvanex.modulefunc.R.string.hulian_copy));
                }
            });
        }
        // real_bg1 is hidden unless disableTracking() returns true.
        if (!PrivacyBackupHelper.disableTracking()) {
            inflate.findViewById(R.id.real_bg1).setVisibility(View.GONE);
        }

        listView.addHeaderView(inflate);
    }

}
