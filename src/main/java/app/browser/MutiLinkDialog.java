/*
 * Dialog that lists the links found in a text and forwards the one the user taps to the home
 * activity as an EventBus event. initDialog must run before showLinks, because it inflates the
 * layout and assigns the linkTextView and hideCheckBox fields that showLinks uses. A single
 * preference, MUTILINKAUTO (default true), ties the checkbox to link clicks: while it is set,
 * tapping a link also closes the dialog.
 */
package app.browser;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MutiLinkTextView;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.BaseViewDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import app.prefs.BookmarkPrefs;

// 多链接选择弹窗
public class MutiLinkDialog extends BaseViewDialog {

    private MutiLinkTextView linkTextView;
    private CheckBox hideCheckBox;
    /**
     * Becomes true once initDialog has built and shown the dialog.
     */
    boolean shownFlag = false;

    /**
     * The activity is kept as the dialog context; the async preference read later casts it back to
     * Activity to reach runOnUiThread.
     */
    public MutiLinkDialog(Activity mainActivity) {
        this.context = mainActivity;
    }

    private void setupViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_muti_link, null);
        //忽略
        contentView.findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //隐藏
        contentView.findViewById(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //设置回调
        linkTextView = contentView.findViewById(R.id.mltv_text);
        linkTextView.setCallBack(new MutiLinkTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String link) {
                // The dismiss comes before the post, so the event is sent whether or not the
                // dialog closes.
                if (BookmarkPrefs.getBoolean("MUTILINKAUTO", true))
                    dismiss();
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, link));
            }
        });

        hideCheckBox = contentView.findViewById(R.id.cb_hide);
        hideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persisted at once, so the next link click reads the new value.
                BookmarkPrefs.setBoolean("MUTILINKAUTO", isChecked);
            }
        });

        if (BaseApplication.getAppContext().isNightMode()) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) contentView.findViewById(R.id.tv_intro)).setTextColor(Color.WHITE);
            linkTextView.setTextColor(Color.WHITE);
            hideCheckBox.setTextColor(Color.WHITE);
        }
        // Reads the preference off the UI thread and applies it on the UI thread; because the
        // change listener is already installed, this setChecked also writes the same value back to
        // the preference.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean flag = BookmarkPrefs.getBoolean("MUTILINKAUTO", true);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideCheckBox.setChecked(flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void initDialog() {
        setupViews();
        showDialog();
        shownFlag = true;
    }

    public void showLinks(String text) {
        super.show();
        linkTextView.setTextWithLinks(text);
        // With exactly one link, the auto-close option is hidden.
        if (linkTextView.getLinkSize() == 1) {
            hideCheckBox.setVisibility(View.GONE);
        }
    }

}
