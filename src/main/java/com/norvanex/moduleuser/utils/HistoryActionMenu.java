/*
 * Builds and shows a bottom action sheet for one history entry. A header with the entry's title,
 * URL and favicon sits above six actions: open in a new page, copy the link, share it, open in the
 * background, add a bookmark, and delete. Every action dismisses the sheet after it runs. Colours
 * are picked once from the app's night-mode flag and used for the header and every row. When the
 * sheet closes, focus returns to the anchor view.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.ActionSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;

import dao.BookmarkDao;
import app.database.dao.HistoryDao;
import app.image.ImageLoader;
import app.util.AppUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

public class HistoryActionMenu {
    /**
     * Lets the caller react to the two actions it must handle itself: refreshing after a delete
     * and opening a URL.
     */
    public interface HistoryActionCallback {
        void onDeleted();

        void onOpenNewPage(String url, boolean immediately);
    }

    /**
     * Context must be an Activity, because the share action casts it. Anchor and callback may be
     * null, and every use of them is guarded.
     */
    public static void showHistoryActions(View anchor, Context context, HistoryChildBean bean, HistoryActionCallback callback) {
        // Read once here, so a theme change while the sheet is open does not recolour it.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();

        ActionSheet actionSheet = new ActionSheet(context);
        actionSheet.setCornerRadius(0.05f)
                .setDimColor(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        // Inflated with no parent because the sheet takes the header through setHeaderView below.
        View headerView = LayoutInflater.from(context)
                .inflate(R.layout.layout_history_action_header, null);

        TextView tvSiteTitle = headerView.findViewById(R.id.tv_site_title);
        TextView tvSiteUrl = headerView.findViewById(R.id.tv_site_url);
        ImageView ivSiteIcon = headerView.findViewById(R.id.iv_site_icon);

        tvSiteTitle.setTextColor(isNightMode ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        tvSiteUrl.setTextColor(isNightMode ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));

        // In day mode the icon keeps the background set in the layout; only night mode replaces it
        // with a dark circle.
        if (isNightMode) {
            ivSiteIcon.setBackground(ThemeUtils.createCircle(Color.parseColor("#1F2937")));
        }

        tvSiteTitle.setText(bean.getRawTitle());
        tvSiteUrl.setText(bean.getRawUrl());
        // Loads the favicon asynchronously into the header icon, with 8 passed as the last
        // argument.
        ImageLoader.getInstance().loadUrl(context, bean.getFavicon(), ivSiteIcon, 8);

        actionSheet.setHeaderView(headerView);

        // Shared text colour for every row except delete, which gets red in both modes.
        int textColor = isNightMode ? ThemeUtils.colorLight : Color.parseColor("#1F2937");

        actionSheet.addMenu(R.drawable.ic_history_open_new, R.drawable.shape_circle_indigo_50, 10,
                context.getString(R.string.newpageopen), textColor, false, dialog -> {
                    if (callback != null) {
                        // Passes true as the immediately flag, and the caller decides how to open
                        // the page.
                        callback.onOpenNewPage(bean.getRawUrl(), true);
                    }
                    dialog.dismiss();
                });

        actionSheet.addMenu(R.drawable.ic_history_copy_link, R.drawable.shape_circle_amber_50, 10,
                context.getString(R.string.Main_MenuCopyLinkUrl), textColor, false, dialog -> {
                    // Copies a cleaned form of the URL rather than the raw one.
                    AppUtils.copyText(context, WebUtils.cleanUrl(bean.getRawUrl(), false), context.getString(R.string.copyok));
                    dialog.dismiss();
                });

        actionSheet.addMenu(R.drawable.ic_history_analyze_link, R.drawable.shape_circle_blue_50, 10,
                context.getString(R.string.Main_MenuShareLinkUrl), textColor, false, dialog -> {
                    // Shares the raw title and URL, unlike the copy action above.
                    AppUtils.shareText((Activity) context, bean.getRawTitle(), bean.getRawUrl());
                    dialog.dismiss();
                });

        actionSheet.addMenu(R.drawable.ic_history_open_back, R.drawable.shape_circle_purple_50, 10,
                context.getString(R.string.backopen), textColor, false, dialog -> {
                    // Posted sticky so that a HomeActivityEvent subscriber that registers after
                    // this call still receives the request.
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.OPENINBACK, bean.getRawUrl()));
                    dialog.dismiss();
                });

        actionSheet.addMenu(R.drawable.ic_history_add_bookmark, R.drawable.shape_circle_teal_50, 10,
                context.getString(R.string.add_bookmark), textColor, true, dialog -> {
                    // Saves a bookmark with the entry's title and URL and shows a success toast.
                    // No result is checked before the toast.
                    BookmarkDao.insertSimple(bean.getRawTitle(), bean.getRawUrl(), "0");
                    ToastUtils.showShortToast(context, context.getString(R.string.add_bookmark_success));
                    dialog.dismiss();
                });

        actionSheet.addMenu(R.drawable.ic_history_delete, R.drawable.shape_circle_red_50, 10,
                context.getString(R.string.deletehistory), isNightMode ? ThemeUtils.colorRed : Color.parseColor("#EF4444"), false, dialog -> {
                    // Marks the row as deleted by its id, then tells the caller so it can update
                    // its list.
                    HistoryDao.markDeletedById(bean.getId());
                    if (callback != null) {
                        callback.onDeleted();
                    }
                    dialog.dismiss();
                });

        actionSheet.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {
            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                // Give focus back to the view the menu was opened from
                if (anchor != null) {
                    anchor.requestFocus();
                }
            }
        });

        actionSheet.show();
    }
}
