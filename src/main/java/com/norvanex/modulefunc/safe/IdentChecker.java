package com.norvanex.modulefunc.safe;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;

/**
 * The safety card of the site panel: a tap opens or closes it; the first opening for a page starts
 * the identity checks (IdentCheckTask), which fill the card's table, banner and summary.
 */
class IdentChecker implements View.OnClickListener {
    final SafeUtil safeUtil;
    final LinearLayout contentLayout;
    final ImageView chevronView;
    final TextView statusView;
    final LinearLayout loadingLayout;
    final LinearLayout resultLayout;
    final TextView aiView;
    final String url;
    final LinearLayout bannerLayout;
    final TextView summaryView;
    final String title;
    final TextView titleView;
    final TextView descView;
    final ImageView iconView;

    IdentChecker(SafeUtil safeUtil, LinearLayout contentLayout, ImageView chevronView, TextView statusView,
                 LinearLayout loadingLayout, LinearLayout resultLayout, TextView aiView, String url,
                 LinearLayout bannerLayout, TextView summaryView, String title, TextView titleView,
                 TextView descView, ImageView iconView) {
        this.safeUtil = safeUtil;
        this.contentLayout = contentLayout;
        this.chevronView = chevronView;
        this.statusView = statusView;
        this.loadingLayout = loadingLayout;
        this.resultLayout = resultLayout;
        this.aiView = aiView;
        this.url = url == null ? "" : url;
        this.bannerLayout = bannerLayout;
        this.summaryView = summaryView;
        this.title = title == null ? "" : title;
        this.titleView = titleView;
        this.descView = descView;
        this.iconView = iconView;
    }

    @Override
    public void onClick(View v) {
        safeUtil.identExpanded = !safeUtil.identExpanded;
        if (!safeUtil.identExpanded) {
            contentLayout.setVisibility(View.GONE);
            chevronView.setRotation(0f);
            statusView.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        chevronView.setRotation(180f);
        statusView.setVisibility(View.GONE);
        if (!safeUtil.identFinished) {
            loadingLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            String host = Uri.parse(url).getHost();
            GeekThreadPools.executeWithGeekThreadPool(new IdentCheckTask(this, host == null ? url : host));
        }
    }
}
