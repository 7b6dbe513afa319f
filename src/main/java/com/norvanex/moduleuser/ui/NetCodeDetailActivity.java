/*
 * Shows the stored reachability result for one bookmark and lets the user recheck, ping or clear
 * it. onCreate looks up the bookmark by the "id" extra and the matching item in a JSON list kept
 * in BookmarkPrefs under LIANTONGLVXINXI, and finishes at once if either is missing. The status
 * code drives a colored dot and text through updateStatusIndicator. A recheck runs LinkChecker on
 * the bookmark, writes the new status and time back into that same JSON list, then refreshes the
 * rows on the UI thread. Clearing wipes the whole list, not only this bookmark's item.
 */
package com.norvanex.moduleuser.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.GlideException;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.AddLocalEvent;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulebase.views.CustomNewUiv2Header;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.moduleuser.utils.LinkChecker;

import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.request.target.Target;

import app.util.RelativeTimeFormatter;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;

import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;

import org.greenrobot.eventbus.EventBus;

public class NetCodeDetailActivity extends BaseBackActivity {

    private CustomNewUiv2Header topHeader;
    /**
     * The activity itself, held as a Context for lookups, toasts and dialogs; WaitDialog casts it
     * back to AppCompatActivity.
     */
    private Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netcode);
        activity = this;
        initViews();
    }

    private void initViews() {
        topHeader = findViewById(R.id.sh_top);
        // Night styling for the static parts is applied once here; the status colors set later
        // make their own night checks.
        if (BaseApplication.getAppContext().isNightMode()) {
            topHeader.changeToNight();
            findViewById(R.id.cl_root).setBackgroundColor(Color.parseColor("#111827"));
            findViewById(R.id.cl_info_card).setBackgroundResource(R.drawable.shape_netcode_card_night);
            findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor("#374151"));
            findViewById(R.id.ll_tips_container).setBackgroundResource(R.drawable.shape_netcode_card_night);
            findViewById(R.id.tv_rechat).setBackgroundResource(R.drawable.shape_netcode_card_night);
            findViewById(R.id.tv_clear).setBackgroundResource(R.drawable.shape_netcode_card_night);
            ((TextView) findViewById(R.id.tv_rechat_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.tv_clear_text)).setTextColor(Color.parseColor("#EF4444"));
            ((TextView) findViewById(R.id.tv_status_label)).setTextColor(Color.parseColor("#9CA3AF"));
            ((TextView) findViewById(R.id.tv_title_label)).setTextColor(Color.parseColor("#9CA3AF"));
            ((TextView) findViewById(R.id.tv_url_label)).setTextColor(Color.parseColor("#9CA3AF"));
            ((TextView) findViewById(R.id.tv_time_label)).setTextColor(Color.parseColor("#9CA3AF"));
            ((TextView) findViewById(R.id.tv_tips_title)).setTextColor(Color.WHITE);
        }
        topHeader.setTitle(getString(R.string.link_check));
        topHeader.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Bind status range rows
        bindStatusRow(findViewById(R.id.row_100), "100 – 199", "信息响应", "#3B82F6");
        bindStatusRow(findViewById(R.id.row_200), "200 – 299", "成功响应", "#22C55E");
        bindStatusRow(findViewById(R.id.row_300), "300 – 399", "重定向消息", "#F59E0B");
        bindStatusRow(findViewById(R.id.row_400), "400 – 499", "客户端错误", "#F97316");
        bindStatusRow(findViewById(R.id.row_500), "500 – 599", "服务端错误", "#EF4444");
        // -1 is the code the legend shows for a failed connection, matching the separate -1 branch
        // in updateStatusIndicator.
        bindStatusRow(findViewById(R.id.row_timeout), "-1", "无法连接 (Timeout)", "#94A3B8");

        String id = getIntent().getStringExtra("id");
        NewBookmarkBean bean = BookmarkDao.findById(id, activity);
        // A missing bookmark closes the screen before any listener is set.
        if (bean == null) {
            finish();
            return;
        }
        String json = BookmarkPrefs.getString("LIANTONGLVXINXI", "");
        BookNetItem bookNetItemNow = null;
        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        } else {
            // Gson rebuilds the stored list on each read; the list is not cached in the activity.
            ArrayList<BookNetItem> bookNetItems = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<BookNetItem>>() {
            }.getType());
            // There is no break, so if several items share the id, the last one wins.
            for (BookNetItem bookNetItem : bookNetItems) {
                if (TextUtils.equals(bookNetItem.getId(), id)) {
                    bookNetItemNow = bookNetItem;
                }
            }
            if (bookNetItemNow == null) {
                finish();
                return;
            }
        }
        // url is captured by the ping listener and also feeds the subtitle and the favicon load.
        String url = bean.getUrl();
        findViewById(R.id.tv_ping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the host is sent to the external ping page; an empty host shows a toast
                // instead of opening anything.
                String url2 = UrlUtils.getHost2(url);
                if (!TextUtils.isEmpty(url2)) {
                    ActivityLauncher.startLightApp(activity, "https://ping.chinaz.com/" + url2);
                } else {
                    ToastUtils.showShortToastResource(activity, R.string.no_can_ping);
                }
            }
        });
        findViewById(R.id.tv_rechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaitDialog.show((androidx.appcompat.app.AppCompatActivity) activity, "loading...");
                // A new checker gets a one-element list, so only this bookmark is tested.
                LinkChecker checker = new LinkChecker();
                ArrayList<NewBookmarkBean> one = new ArrayList<>();
                one.add(bean);
                checker.check(one, new LinkChecker.LinkCheckListener() {
                    @Override
                    public void onResult(BookNetItem callbackNetItemz) {
                        // The stored list is updated first, on the callback's own thread, and only
                        // the view updates are posted to the UI thread.
                        updateBookmarkStatus(callbackNetItemz);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                // View updates are wrapped so that a failure while formatting or
                                // binding is printed instead of escaping the runnable.
                                try {
                                    ((TextView) findViewById(R.id.tv_time)).setText(RelativeTimeFormatter.format(new Date(callbackNetItemz.getTime())));
                                    ((TextView) findViewById(R.id.tv_status)).setText("" + callbackNetItemz.getStatus());
                                    updateStatusIndicator(callbackNetItemz.getStatus());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the stored list for every bookmark, not just this one. AddLocalEvent is
                // then posted to listeners, and the screen closes.
                BookmarkPrefs.setString("LIANTONGLVXINXI", "");
                EventBus.getDefault().post(new AddLocalEvent());
                finish();
            }
        });
        String title = bean.getTitle();
        int statusCode = bookNetItemNow.getStatus();
        long millis = bookNetItemNow.getTime();
        String formattedTime = RelativeTimeFormatter.format(new Date(millis));
        TextView title1 = (TextView) findViewById(R.id.tv__Title);
        title1.setText(title);
        if (BaseApplication.getAppContext().isNightMode())
            title1.setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.tv_intro)).setText(url);
        ((TextView) findViewById(R.id.tv_time)).setText(formattedTime);
        ((TextView) findViewById(R.id.tv_status)).setText("" + statusCode);

        ImageView thumbnail = findViewById(R.id.iv_Thumbnail);
        updateStatusIndicator(statusCode);
        // Loads the icon URL derived from the bookmark's address; on failure a generic network
        // drawable that matches the night mode is set instead.
        Glide.with(thumbnail.getContext())
                .load(UrlUtils.getIconUrl(url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The fallback image is posted to the application's handler instead of
                        // being set inside Glide's failure callback.
                        BaseApplication.getAppContext().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnail != null) {
                                    thumbnail.setImageResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net);
                                }
                            }
                        });
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the drawable into the thumbnail itself.
                        return false;
                    }
                })
                .into(thumbnail);
    }

    /**
     * Read-modify-write on the stored JSON: each item with the matching id gets the new status and
     * time, and the list is saved back. synchronized on the activity keeps two rechecks from
     * interleaving. An empty store writes nothing, and parse errors are only printed.
     */
    private synchronized void updateBookmarkStatus(BookNetItem bookNetItem) {
        try {
            String json = BookmarkPrefs.getString("LIANTONGLVXINXI", "");
            if (!TextUtils.isEmpty(json)) {
                ArrayList<BookNetItem> list = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<BookNetItem>>() {
                }.getType());
                for (int i = 0; i < list.size(); i++) {
                    BookNetItem item = list.get(i);
                    if (TextUtils.equals(item.getId(), bookNetItem.getId())) {
                        list.get(i).setStatus(bookNetItem.getStatus());
                        list.get(i).setTime(bookNetItem.getTime());
                    }
                }
                BookmarkPrefs.setString("LIANTONGLVXINXI", BrowserConfig.getInstance().getGson().toJson(list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindStatusRow(View row, String range, String desc, String color) {
        // Colors the range text with the given hex string; the description keeps the layout's
        // color by day and turns gray at night.
        TextView tvRange = row.findViewById(R.id.tv_status_range);
        TextView tvDesc = row.findViewById(R.id.tv_status_desc);
        tvRange.setText(range);
        tvRange.setTextColor(Color.parseColor(color));
        tvDesc.setText(desc);
        if (BaseApplication.getAppContext().isNightMode()) {
            tvDesc.setTextColor(Color.parseColor("#9CA3AF"));
        }
    }

    private void updateStatusIndicator(int statusCode) {
        TextView tvStatus = (TextView) findViewById(R.id.tv_status);
        View indicator = findViewById(R.id.v_status_indicator);
        TextView tvPingOk = (TextView) findViewById(R.id.tv_ping_ok);

        int color;
        // Only 200–299 shows the ping-ok label. 300–399 and anything from 400 up each get their
        // own color, so 404 and 503 look the same. -1 marks a failed connection, and anything
        // else, such as 100–199 or 0, gets the neutral color.
        if (statusCode >= 200 && statusCode < 300) {
            color = Color.parseColor("#22C55E");
            tvPingOk.setVisibility(View.VISIBLE);
        } else if (statusCode >= 300 && statusCode < 400) {
            color = Color.parseColor("#F59E0B");
            tvPingOk.setVisibility(View.GONE);
        } else if (statusCode >= 400) {
            color = Color.parseColor("#EF4444");
            tvPingOk.setVisibility(View.GONE);
        } else if (statusCode == -1) {
            color = Color.parseColor("#94A3B8");
            tvPingOk.setVisibility(View.GONE);
        } else {
            color = Color.parseColor("#D1D5DB");
            tvPingOk.setVisibility(View.GONE);
        }

        tvStatus.setTextColor(color);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // A 4px ring in the page's background color sets the dot apart from what is behind it.
        dot.setStroke(4, BaseApplication.getAppContext().isNightMode() ? Color.parseColor("#111827") : Color.WHITE);
        indicator.setBackground(dot);
    }
}
