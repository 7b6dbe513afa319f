/*
 * Shows the result of one link check passed in through intent extras: the page title, URL, check
 * time and HTTP status code. The status badge is colored by code range, and Glide loads the site
 * icon. Night mode changes the header and the title color. A ping button opens an external ping
 * page for the URL's host. A clear button overwrites a stored preference with an empty string and
 * notifies other screens with a sticky event before closing.
 */
package com.norvanex.modulefunc.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.moduledatabase.sp.UserPreference;
import com.norvanex.modulebase.beans.AddLocalEvent;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.TimeUil;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.views.SettingHeader;
import com.norvanex.modulefunc.R;
import browser.ui.activities.BaseBackActivity;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NetCodeDetailActivity extends BaseBackActivity {


    private Context mContext;

    private SettingHeader mSh_top;

    /**
     * These are the intent extra keys, so callers must put values under these same names. They are
     * public and non-final, so reassigning one changes the key that both sides use.
     */
    public static String statusCode = "statusCode";
    public static String url = "url";
    public static String title = "title";
    public static String elapsedTime = "elapsedTime";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netcode);
        mContext = this;
        initView();
    }


    private void initView() {

        mSh_top = (SettingHeader) findViewById(R.id.sh_top);
        if (BaseApplication.getAppContext().isNightMode()) {
            mSh_top.changeToNight();
        }

        mSh_top.setTitle(getString(R.string.link_check));
        mSh_top.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The URL is read once here and captured by the ping lambda below. It is also the text
        // shown in tv_intro and the source for the icon lookup.
        String this_url = getIntent().getStringExtra(NetCodeDetailActivity.url);
        findViewById(R.id.tv_ping).setOnClickListener(view -> {
            String host = UrlUtils.getHost(this_url);
            // TextUtils.isEmpty covers both a null host and an empty one. Either case shows a
            // toast instead of opening the ping page with nothing appended.
            if (!TextUtils.isEmpty(host)) {
                IntentUtil.goLight(mContext, "https://ping.chinaz.com/" + host);
            } else {
                ToastUtils.showShortToast(mContext, R.string.no_can_ping);
            }

        });

        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string is stored rather than the key being removed. The event is posted
                // sticky, so subscribers that register after this screen closes still receive it.
                // finish() comes last, after the event is queued.
                UserPreference.save("LIANTONGLVXINXI", "");
                EventBus.getDefault().postSticky(new AddLocalEvent());
                finish();
            }
        });

        String this_title = getIntent().getStringExtra(NetCodeDetailActivity.title);

        // Missing extras default to -1 for the status and -1 for the time. A status of -1 falls
        // into the gray branch below.
        int this_statusCode = getIntent().getIntExtra(NetCodeDetailActivity.statusCode, -1);

        long this_elapsedTime = getIntent().getLongExtra(NetCodeDetailActivity.elapsedTime, -1);

        // The elapsedTime extra is treated as epoch milliseconds, formatted as a date and appended
        // to the detect-time label.
        String format = TimeUil.format(new Date(this_elapsedTime));
        TextView tv_time = findViewById(R.id.tv_time);
        tv_time.setText(mContext.getString(R.string.detect_time) + format);

        TextView tv__Title = findViewById(R.id.tv__Title);
        tv__Title.setText(this_title);
        tv__Title.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);

        TextView tv_intro = findViewById(R.id.tv_intro);
        tv_intro.setText(this_url);


        TextView tv_status = findViewById(R.id.tv_status);
        tv_status.setText("#" + this_statusCode);
        ImageView iv_Thumbnail = findViewById(R.id.iv_Thumbnail);

        // The thresholds run from high to low, so each code hits exactly one branch. For example,
        // 404 is red, 301 is yellow, 200 is green, and 101, 0 or the default -1 are gray.
        if (this_statusCode > 399) {
            tv_status.setBackgroundResource(R.drawable.ignore_button_red);
            tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
        } else if (this_statusCode > 299) {
            tv_status.setBackgroundResource(R.drawable.ignore_button_yellow);
            tv_status.setTextColor(mContext.getResources().getColor(R.color.holo_yellow_dark));
        } else if (this_statusCode > 199) {
            tv_status.setBackgroundResource(R.drawable.ignore_button_green);
            tv_status.setTextColor(mContext.getResources().getColor(R.color.button_green));
        } else {
            tv_status.setBackgroundResource(R.drawable.ignore_button_gray);
            tv_status.setTextColor(Color.DKGRAY);
        }

        Glide.with(iv_Thumbnail.getContext())
                .load(UrlUtils.getIconByUrlNet(this_url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure, a fallback drawable chosen by night mode is queued through
                        // the application handler rather than set inside the callback itself.
                        BaseApplication.getAppContext().getHandler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iv_Thumbnail != null) {
                                            iv_Thumbnail.setImageResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net);
                                        }
                                    }
                                }
                        );
                        // Returning false leaves the failure unconsumed, so Glide still runs its
                        // own failure handling on the target. Likewise, onResourceReady returning
                        // false lets Glide set the loaded image.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(iv_Thumbnail);

    }
}
