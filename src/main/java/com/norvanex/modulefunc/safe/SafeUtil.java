/*
 * Builds and drives a bottom-sheet panel about the current browser tab: a header with the page
 * title and URL plus copy buttons, a collapsible identification card backed by a two-column info
 * grid, a four-column grid of page actions, a horizontal search-engine strip, or an intro section
 * when there is no tab. One shared instance comes from getInstance and is dropped by destory.
 * initDialog inflates and themes the views that refreshIdentity, showEngineView and showIntroView
 * later fill and toggle, so it has to run before them. showSafePanel picks which section to show
 * from the tab's state, and refreshIdentity keeps the card's expanded flag and status text across
 * reopenings while the URL stays the same. Night mode is checked each time views are bound,
 * switching between ThemeUtils colours and the light drawables. A static helper also shows a QR
 * image dialog that can save the loaded bitmap to external Pictures.
 */
package com.norvanex.modulefunc.safe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulecommon.AddPageBottomSheet;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulecommon.beans.ComentBean;
import com.norvanex.modulecommon.views.IconEditDialog;
import com.norvanex.modulecommon.views.MaxHeightScrollView;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import app.engine.SearchEngineAdapter;
import app.image.ImageLoader;
import per.goweii.anylayer.AnyLayer;
import com.bumptech.glide.request.target.SimpleTarget;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import browser.api.WebTab;
import browser.api.TabContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import per.goweii.anylayer.dialog.DialogLayer;

import com.bumptech.glide.request.transition.Transition;

/**
 * Panel built on AddPageBottomSheet; mContext, mMDrawercontentView and mBuild are inherited
 * fields, and mContext doubles as the host activity and browser callback.
 */
public class SafeUtil extends AddPageBottomSheet {
    /**
     * Shared panel set lazily by getInstance and reset to null in destory, so the next getInstance
     * builds a fresh panel bound to whatever context is passed then.
     */
    public static SafeUtil instance;

    /**
     * Horizontal search-engine strip inside engineLayout, filled once in initViews.
     */
    private RecyclerView engineList;
    /**
     * Two-column info grid; it is looked up again and given a new adapter on every
     * refreshIdentity.
     */
    private RecyclerView identGrid;
    /**
     * The three top-level sections: refreshIdentity shows safeLayout and hides the other two,
     * showEngineView then reveals engineLayout, and showIntroView shows only introLayout.
     */
    private LinearLayout engineLayout;
    private LinearLayout safeLayout;
    private LinearLayout introLayout;

    private CommentAdapter commentAdapter;

    /**
     * Backing list for CommentAdapter; it is emptied by the dismiss callback registered in
     * initDialog.
     */
    java.util.ArrayList<ComentBean> comments = new ArrayList<>();

    private SearchEngineAdapter engineAdapter;

    public IconEditDialog popupView;

    // === 卡片区域 ===
    ArrayList<InfoItem> infoItems = new ArrayList<>();
    /**
     * Adapter for identGrid, replaced on each refreshIdentity together with the contents of
     * infoItems.
     */
    IdentGridAdapter identGridAdapter;
    /**
     * URL seen by the last refreshIdentity; when the tab's URL differs, the card's expanded,
     * finished and status fields are reset.
     */
    private String currentUrl = "";
    /**
     * Card state kept between openings of the sheet: identExpanded decides whether the content or
     * the status pill is shown, identFinished is cleared on a URL change.
     */
    boolean identExpanded = false;
    boolean identFinished = false;
    /**
     * Status pill text, colour and light-mode background; applyStatusStyle reads these fields, so
     * callers update them before styling. Initial values match the reset done in refreshIdentity.
     */
    String statusText = "";
    int statusColor = android.graphics.Color.parseColor("#2563EB");
    int statusBackground = R.drawable.bg_ident_status_blue;

    /**
     * One cell of the info grid: title is the label, value the shown text, and a non-empty message
     * is shown in a dialog when the cell is tapped.
     */
    public static class InfoItem {
        public String title;
        public String value;
        public String message;

        public InfoItem(String title, String value, String message) {
            this.title = title;
            this.value = value;
            this.message = message;
        }
    }

    /**
     * Binds the outer infoItems list directly without copying it, so anyone changing infoItems
     * must notify this adapter for the grid to update.
     */
    class IdentGridAdapter extends RecyclerView.Adapter<IdentGridAdapter.IdentGridHolder> {

        private IdentGridAdapter() {
        }

        @NonNull
        @Override
        public IdentGridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the item the layout
            // params the grid's layout manager creates, which onBindViewHolder then casts.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ident_grid, parent, false);
            return new IdentGridHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IdentGridHolder holder, int position) {
            // Reads the outer list at bind time, so each cell shows whatever title and value the
            // InfoItem holds at that moment.
            InfoItem item = infoItems.get(position);
            holder.tvLabel.setText(item.title);
            holder.tvValue.setText(item.value);

            // The cast relies on the RecyclerView using a GridLayoutManager, and the even/odd
            // split relies on exactly two spans, both as set in refreshIdentity. Example: position
            // 0 gets no top margin and 4dp on its right; position 3 is in the second column and
            // second row, so it gets 4dp on its left and 8dp on top, giving an 8dp gap between
            // columns and between rows.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (position % 2 == 0) {
                // 第一列
                lp.setMargins(0, position >= 2 ? ScreenUtils.dpToPx(8.0F) : 0, ScreenUtils.dpToPx(4.0F), 0);
            } else {
                // 第二列
                lp.setMargins(ScreenUtils.dpToPx(4.0F), position >= 2 ? ScreenUtils.dpToPx(8.0F) : 0, 0, 0);
            }
            // Re-applying the params makes the margin change take effect on a recycled view.
            holder.itemView.setLayoutParams(lp);

            // The theme is chosen per bind, so cells follow the current night-mode setting even
            // after the panel was built.
            if (BaseApplication.getAppContext().getNightModeParent()) {
                holder.itemView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark24, 12));
                holder.tvLabel.setTextColor(ThemeUtils.colorGray);
                holder.tvValue.setTextColor(ThemeUtils.colorLight);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bg_ident_grid);
                holder.tvLabel.setTextColor(android.graphics.Color.parseColor("#9CA3AF"));
                holder.tvValue.setTextColor(android.graphics.Color.parseColor("#374151"));
            }

            // The lambda captures this position's InfoItem; TextUtils.isEmpty treats null and ""
            // alike, so cells without a message ignore taps.
            holder.itemView.setOnClickListener(v -> {
                if (TextUtils.isEmpty(item.message)) return;
                showMessageDialog(item.title, item.message);
            });
        }

        @Override
        public int getItemCount() {
            return infoItems.size();
        }

        class IdentGridHolder extends RecyclerView.ViewHolder {
            TextView tvLabel;
            TextView tvValue;

            IdentGridHolder(@NonNull View itemView) {
                super(itemView);
                tvLabel = itemView.findViewById(R.id.tv_label);
                tvValue = itemView.findViewById(R.id.tv_value);
            }
        }
    }

    /**
     * Stores the context in the inherited field used by every later lookup; statusText starts as
     * the analysing string so the first collapsed card shows it.
     */
    public SafeUtil(Context mContext) {
        this.mContext = mContext;
        this.statusText = mContext.getString(R.string.safe_ident_status_analyze);
    }

    // === 主题化辅助方法 ===
    private void setTextColorIfText(View view, int color) {
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
    }

    /**
     * Depth-first walk over the whole tree: a view with one of the two card ids is styled and its
     * own children are still searched, so nested cards are styled too.
     */
    private void applyCardStyles(View root) {
        if (!(root instanceof ViewGroup)) return;
        ViewGroup vg = (ViewGroup) root;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child.getId() == R.id.ll_ident_card || child.getId() == R.id.ll_info_card) {
                applyCardStyle(child);
            }
            applyCardStyles(child);
        }
    }

    /**
     * Night-mode card look, a dark stroked rectangle; reached only from applyViewTheme, which
     * returns early in light mode.
     */
    private void applyCardStyle(View card) {
        if (card == null) return;
        // Corner radius 20 and stroke width 1 are passed to ThemeUtils as they stand.
        card.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 20, 1, ThemeUtils.colorDark2A));
    }

    /**
     * Copy buttons and close button share the dark circle background and differ only in the icon
     * tint.
     */
    private void applyCopyButtonStyle(View btn) {
        if (btn != null) {
            btn.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
            if (btn instanceof ImageView) {
                ((ImageView) btn).setColorFilter(ThemeUtils.colorLight);
            }
        }
    }

    private void applyCloseButtonStyle(View btn) {
        if (btn != null) {
            btn.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
            if (btn instanceof ImageView) {
                ((ImageView) btn).setColorFilter(ThemeUtils.colorMidGray);
            }
        }
    }

    /**
     * Status colour used when the card's state is reset: a ThemeUtils colour at night and a fixed
     * colour in light mode.
     */
    private int getAccentColor() {
        return BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorBlue : Color.parseColor("#2563EB");
    }

    /**
     * Colours for the safe and danger outcomes; applyBannerStyle picks between them by its danger
     * flag.
     */
    final int getSafeColor() {
        return BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorGreen : Color.parseColor("#16A34A");
    }

    final int getDangerColor() {
        return BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorRed : Color.parseColor("#DC2626");
    }

    /**
     * Every view argument may be null and is skipped then. At night the banner gets a stroked
     * rectangle tinted with the outcome colour; in light mode drawables are used and
     * clearColorFilter removes a tint that an earlier night-mode call may have left on the icon.
     */
    final void applyBannerStyle(View banner, ImageView ivBannerIcon, TextView tvBannerTitle, TextView tvBannerDesc, boolean danger) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        int accentColor = danger ? getDangerColor() : getSafeColor();

        if (isNightMode) {
            if (banner != null) {
                banner.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 12, 1, accentColor));
            }
            if (ivBannerIcon != null) {
                // The icon image depends only on danger and is the same in both themes; only
                // backgrounds and colours differ.
                ivBannerIcon.setImageResource(danger ? R.drawable.ic_alert_triangle : R.drawable.ic_check_circle);
                ivBannerIcon.setBackground(ThemeUtils.createCircle(accentColor));
                ivBannerIcon.setColorFilter(ThemeUtils.colorLight);
            }
            if (tvBannerTitle != null) {
                tvBannerTitle.setTextColor(accentColor);
            }
            if (tvBannerDesc != null) {
                tvBannerDesc.setTextColor(ThemeUtils.colorGray);
            }
        } else {
            if (banner != null) {
                banner.setBackgroundResource(danger ? R.drawable.bg_ident_banner_danger : R.drawable.bg_ident_banner_safe);
            }
            if (ivBannerIcon != null) {
                ivBannerIcon.setImageResource(danger ? R.drawable.ic_alert_triangle : R.drawable.ic_check_circle);
                ivBannerIcon.setBackgroundResource(danger ? R.drawable.bg_circle_red : R.drawable.bg_circle_green);
                ivBannerIcon.clearColorFilter();
            }
            if (tvBannerTitle != null) {
                tvBannerTitle.setTextColor(Color.parseColor(danger ? "#991B1B" : "#166534"));
            }
            if (tvBannerDesc != null) {
                tvBannerDesc.setTextColor(Color.parseColor(danger ? "#DC2626" : "#16A34A"));
            }
        }
    }

    /**
     * Colours the status pill from statusColor; at night the background is built from that colour,
     * in light mode the statusBackground drawable is used, so both fields should be set together.
     */
    final void applyStatusStyle(TextView tv) {
        if (tv == null) return;
        tv.setTextColor(statusColor);
        if (BaseApplication.getAppContext().getNightModeParent()) {
            tv.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 10, 1, statusColor));
        } else {
            tv.setBackgroundResource(statusBackground);
        }
    }

    /**
     * GradientDrawable takes four corners as x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left; with r given for the first four values only the top corners are
     * rounded, matching a sheet that rises from the bottom. radius is in dp and converted to
     * pixels.
     */
    private GradientDrawable createCornerDrawable(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        float r = ScreenUtils.dpToPx(radius);
        d.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        return d;
    }

    // 以第一项的测量高度推算整个网格的高度
    private void fitGridHeight(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (adapter == null || adapter.getItemCount() == 0) return;
        // Only grid layouts are handled; other layout managers leave the height alone.
        if (!(lm instanceof GridLayoutManager)) return;

        int spanCount = Math.max(1, ((GridLayoutManager) lm).getSpanCount());
        int width = rv.getWidth();
        if (width <= 0) {
            // Before the first layout the width is 0, so the call is posted again until the
            // RecyclerView has a real width.
            rv.post(() -> fitGridHeight(rv));
            return;
        }

        int paddingHorizontal = rv.getPaddingLeft() + rv.getPaddingRight();
        // Each span gets an equal share of the inner width; integer division drops the remainder.
        int itemWidth = Math.max(0, (width - paddingHorizontal) / spanCount);

        // Creates and binds a throwaway holder for position 0 only for measuring; it is never
        // attached, so the adapter's own item views are untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        View itemView = holder.itemView;

        // Measuring needs layout params; this covers an adapter whose inflated item came without
        // any.
        if (itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Width is forced to the span width and height is left free, so the measured height is
        // what the cell needs at that width.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Ceiling division: rows = ceil(count / spanCount).
        int rows = (adapter.getItemCount() + spanCount - 1) / spanCount;
        int targetHeight = rv.getPaddingTop() + rv.getPaddingBottom() + itemView.getMeasuredHeight() * rows;
        ViewGroup.LayoutParams lp = rv.getLayoutParams();
        // Only writes the params when the height changes, so repeated calls do not trigger extra
        // layout passes.
        if (lp != null && lp.height != targetHeight) {
            lp.height = targetHeight;
            rv.setLayoutParams(lp);
        }
    }

    /**
     * Writes the bitmap as a PNG named from the current time to the Pictures folder under external
     * storage root, creating the folder if missing, then asks the media scanner to index it so it
     * appears in the gallery. Any I/O failure propagates to the caller, which shows a failure
     * toast.
     */
    private static void saveBitmapToGallery(Activity activity, Bitmap bitmap) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        String fileName = "qrcode-" + sdf.format(new Date()) + ".png";
        File parent = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/");
        File file = new File(parent, fileName);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } finally {
            // Closed in finally so the stream is released even when compress or flush throws.
            outputStream.close();
        }
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * Applies night colours to the freshly inflated panel; in light mode it returns at once and
     * the layout's own styling stays. Views bound later, such as grid cells and comments, pick
     * their theme themselves at bind time.
     */
    private void applyViewTheme(View root) {
        if (!BaseApplication.getAppContext().getNightModeParent()) return;

        // 背景
        View llRoot = root.findViewById(R.id.ll_root);
        // Only the top corners are rounded, via createCornerDrawable, so the sheet meets the
        // bottom edge squarely.
        if (llRoot != null) llRoot.setBackground(createCornerDrawable(ThemeUtils.colorNearBlack, 32));

        // 标题
        setTextColorIfText(root.findViewById(R.id.tv_title), ThemeUtils.colorLight);
        setTextColorIfText(root.findViewById(R.id.tv_title_label), ThemeUtils.colorGray);

        // 页面名称区域
        setTextColorIfText(root.findViewById(R.id.tb_title), ThemeUtils.colorLight);

        // 链接区域
        setTextColorIfText(root.findViewById(R.id.tv_url_label), ThemeUtils.colorGray);
        setTextColorIfText(root.findViewById(R.id.tb_url), ThemeUtils.colorLight);

        // 安全识别区域
        setTextColorIfText(root.findViewById(R.id.tv_ident_title), ThemeUtils.colorLight);
        setTextColorIfText(root.findViewById(R.id.tv_ident_desc), ThemeUtils.colorGray);

        // 搜索引擎区域
        setTextColorIfText(root.findViewById(R.id.tv_engine_title), ThemeUtils.colorLight);
        setTextColorIfText(root.findViewById(R.id.tv_engine_hint), ThemeUtils.colorGray);

        // 安全识别加载文字
        setTextColorIfText(root.findViewById(R.id.tv_ident_loading_text), ThemeUtils.colorGray);

        // 进度条
        View loadingLayout = root.findViewById(R.id.ll_ident_loading);
        // Expects the ProgressBar to be the first child of the loading row; the instanceof checks
        // skip tinting if the layout differs.
        if (loadingLayout instanceof ViewGroup) {
            View pb = ((ViewGroup) loadingLayout).getChildAt(0);
            if (pb instanceof android.widget.ProgressBar) {
                ((android.widget.ProgressBar) pb).setIndeterminateTintList(
                        android.content.res.ColorStateList.valueOf(ThemeUtils.colorBlue));
            }
        }

        // 复制按钮
        applyCopyButtonStyle(root.findViewById(R.id.btn_copy_title));
        applyCopyButtonStyle(root.findViewById(R.id.btn_copy_url));

        // 关闭按钮
        applyCloseButtonStyle(root.findViewById(R.id.btn_close));

        // icon 背景与 chevron
        View iconBg = root.findViewById(R.id.fl_ident_icon_bg);
        // Each lookup is null-checked so a layout without these views is still themed.
        if (iconBg != null) {
            iconBg.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 12));
        }
        ImageView chevron = root.findViewById(R.id.iv_ident_chevron);
        if (chevron != null) {
            chevron.setColorFilter(ThemeUtils.colorMidGray);
        }

        // 卡片样式
        applyCardStyles(root);

        // 搜索引擎区域卡片
        View llEngine = root.findViewById(R.id.ll_engine);
        // The first child of the engine section is treated as its card and gets the same style as
        // the ident and info cards.
        if (llEngine instanceof ViewGroup) {
            ViewGroup engineGroup = (ViewGroup) llEngine;
            if (engineGroup.getChildCount() > 0) {
                applyCardStyle(engineGroup.getChildAt(0));
            }
        }

        // RecyclerView 背景透明
        if (engineList != null) engineList.setBackgroundColor(Color.TRANSPARENT);
        // Transparent lists let the card backgrounds show through; identGrid may still be null
        // here because it is first assigned in refreshIdentity.
        if (identGrid != null) identGrid.setBackgroundColor(Color.TRANSPARENT);

        // 汇总文本
        View tvSummary = root.findViewById(R.id.tv_ident_summary);
        // The summary box gets its own stroked card look and grey text at night.
        if (tvSummary != null) {
            tvSummary.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
            ((TextView) tvSummary).setTextColor(ThemeUtils.colorGray);
        }

        // 状态文字
        TextView statusView = root.findViewById(R.id.tv_ident_status);
        // Styles the pill with the current status fields, which still hold their initial values
        // when this runs from initDialog.
        if (statusView != null) {
            applyStatusStyle(statusView);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single panel; the context only matters on
     * the call that creates it and later calls ignore theirs until destory clears the field.
     */
    public static synchronized SafeUtil getInstance(Context context) {
        if (instance == null) instance = new SafeUtil(context);
        return instance;
    }

    public WebTab getCurrentTab() {
        // Requires mContext to implement BrowserCallback; returns null when there is no tab
        // container, which callers treat as "no page open".
        TabContainer tabSpec = ((BrowserCallback) mContext).getWebConfig();
        if (tabSpec != null) {
            return tabSpec.getCurrentTab();
        }
        return null;
    }

    @Override
    public void destory() {
        // Cleared before the base teardown so getInstance cannot hand out a panel that is being
        // destroyed.
        instance = null;
        super.destory();
    }

    /**
     * Fills the safe section for the current tab: injects a manifest script, shows title and URL,
     * resets the card on a URL change, rebuilds the info grid with placeholders, applies the
     * expanded or collapsed state, hands card clicks to IdentChecker and builds the action grid.
     * It needs the views from initViews and dereferences several card views without null checks,
     * so those ids must exist in the layout.
     */
    public void refreshIdentity() {
        safeLayout.setVisibility(View.VISIBLE);
        engineLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);

        WebTab singleTabFragment = getCurrentTab();
        // 页面没有 manifest 时注入一个,供 PWA 快捷方式使用
        try {
            // The script returns early if the page already has a manifest link; otherwise it
            // builds a manifest from the document title (short name is its first 10 characters),
            // the current location as start URL and an icon URL derived from the page origin,
            // serves it from a Blob URL and prepends a link element to the head. A null tab throws
            // here and is only logged.
            singleTabFragment.loadJs("(function(){if(document.querySelector('link[rel=\"manifest\"]')){console.log(\"PWA: Manifest already exists. Skipping injection.\");return}const webManifest={\"name\":document.title||\"Web App\",\"short_name\":document.title.substring(0,10)||\"App\",\"theme_color\":\"#ffffff\",\"background_color\":\"#ffffff\",\"display\":\"standalone\",\"start_url\":window.location.href,\"icons\":[{\"src\":\"https://icon.browser.example/iconv2.php?host=\"+window.location.origin,\"sizes\":\"192x192\",\"type\":\"image/png\"}]};const stringManifest=JSON.stringify(webManifest);const blob=new Blob([stringManifest],{type:'application/manifest+json'});const manifestURL=URL.createObjectURL(blob);const manifestElem=document.createElement('link');manifestElem.rel='manifest';manifestElem.href=manifestURL;document.head.prepend(manifestElem)})();");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hash holds the page URL; both strings stay empty when there is no tab.
        String hash = "";
        String title = "";
        if (singleTabFragment != null) {
            hash = singleTabFragment.getUrl();
            title = singleTabFragment.getTitle();
        }

        // Reset expanded state on URL change
        if (!TextUtils.equals(hash, currentUrl)) {
            currentUrl = hash;
            identExpanded = false;
            identFinished = false;
            statusText = mContext.getString(R.string.safe_ident_status_analyze);
            statusColor = getAccentColor();
            statusBackground = R.drawable.bg_ident_status_blue;
        }

        TextView tvTitle = mMDrawercontentView.findViewById(R.id.tb_title);
        TextView tvUrl = mMDrawercontentView.findViewById(R.id.tb_url);
        ImageView btnCopyTitle = mMDrawercontentView.findViewById(R.id.btn_copy_title);
        ImageView btnCopyUrl = mMDrawercontentView.findViewById(R.id.btn_copy_url);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvUrl != null) {
            tvUrl.setText(hash);
        }
        if (btnCopyTitle != null) {
            // Effectively final copies let the click lambdas capture the values read above.
            String finalTitle = title;
            btnCopyTitle.setOnClickListener(v ->
                    AppUtils.copyText(mContext, finalTitle, mContext.getString(R.string.copysuccess)));
        }
        if (btnCopyUrl != null) {
            String finalHash = hash;
            btnCopyUrl.setOnClickListener(v ->
                    AppUtils.copyText(mContext, finalHash, mContext.getString(R.string.copysuccess)));
        }

        // === 安全识别卡片 ===
        LinearLayout llIdentCard = mMDrawercontentView.findViewById(R.id.ll_ident_card);
        LinearLayout llIdentContent = mMDrawercontentView.findViewById(R.id.ll_ident_content);
        ImageView ivIdentChevron = mMDrawercontentView.findViewById(R.id.iv_ident_chevron);
        TextView tvIdentStatus = mMDrawercontentView.findViewById(R.id.tv_ident_status);
        LinearLayout llIdentLoading = mMDrawercontentView.findViewById(R.id.ll_ident_loading);
        TextView tvIdentLoadingText = mMDrawercontentView.findViewById(R.id.tv_ident_loading_text);
        LinearLayout llIdentResult = mMDrawercontentView.findViewById(R.id.ll_ident_result);
        identGrid = mMDrawercontentView.findViewById(R.id.rv_ident_grid);
        // The grid is rebuilt on every refresh with six labelled entries whose values are "-" and
        // messages empty, so values written by an earlier check are discarded and tapping a cell
        // does nothing until they are filled.
        if (identGrid != null) {
            infoItems.clear();
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_icp), "-", ""));
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_ssl_cert), "-", ""));
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_whois), "-", ""));
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_ping), "-", ""));
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_wechat_block), "-", ""));
            infoItems.add(new InfoItem(mContext.getString(R.string.safe_ident_label_baidu_index), "-", ""));
            // Two spans, which the margin logic in IdentGridAdapter assumes.
            identGrid.setLayoutManager(new GridLayoutManager(mContext, 2));
            identGridAdapter = new IdentGridAdapter();
            identGrid.setAdapter(identGridAdapter);
        }
        LinearLayout llBanner = mMDrawercontentView.findViewById(R.id.ll_ident_banner);
        ImageView ivBannerIcon = mMDrawercontentView.findViewById(R.id.iv_ident_banner_icon);
        TextView tvBannerTitle = mMDrawercontentView.findViewById(R.id.tv_ident_banner_title);
        TextView tvBannerDesc = mMDrawercontentView.findViewById(R.id.tv_ident_banner_desc);
        TextView tvSummary = mMDrawercontentView.findViewById(R.id.tv_ident_summary);

        // Expanded shows the content and flips the chevron by 180 degrees; collapsed hides the
        // content and shows the status pill with the stored text and colours.
        if (identExpanded) {
            llIdentContent.setVisibility(View.VISIBLE);
            ivIdentChevron.setRotation(180f);
            tvIdentStatus.setVisibility(View.GONE);
        } else {
            llIdentContent.setVisibility(View.GONE);
            ivIdentChevron.setRotation(0f);
            tvIdentStatus.setVisibility(View.VISIBLE);
            tvIdentStatus.setText(statusText);
            applyStatusStyle(tvIdentStatus);
        }

        if (llIdentCard != null) {
            // Card taps are delegated to IdentChecker, which receives this panel, every card view,
            // and the URL and title read above.
            llIdentCard.setOnClickListener(new IdentChecker(this, llIdentContent, ivIdentChevron, tvIdentStatus,
                    llIdentLoading, llIdentResult, tvIdentLoadingText, hash, llBanner, tvSummary,
                    title, tvBannerTitle, tvBannerDesc, ivBannerIcon));
        }

        // === Action 网格按钮 ===
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        if (DeviceUtils.supportsPwaShortcut()) {
            list.add(new SettleActivityBean(21, mContext.getString(R.string.desktop_shortcut_pwa), SettleAdapter.ItemType.BUTTOM, ""));
        }
        list.add(new SettleActivityBean(12, mContext.getString(R.string.desktop_shortcut), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(10, mContext.getString(R.string.creatqrcod), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(11, mContext.getString(R.string.build_short_url), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(5, mContext.getString(R.string.query_ip), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(4, mContext.getString(R.string.query_beian), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(3, "whois", SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(19, "Cookie", SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(2, mContext.getString(R.string.security_check), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(17, mContext.getString(R.string.ssl_msg), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(6, mContext.getString(R.string.clean_cookie_storage), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(8, mContext.getString(R.string.offline_page), SettleAdapter.ItemType.BUTTOM, ""));
        if (DeviceUtils.supportsIndependentUa()) {
            list.add(new SettleActivityBean(16, mContext.getString(R.string.independent_ua), SettleAdapter.ItemType.BUTTOM, ""));
        }
        list.add(new SettleActivityBean(13, mContext.getString(R.string.setpower), SettleAdapter.ItemType.BUTTOM, ""));
        list.add(new SettleActivityBean(9, mContext.getString(R.string.tranlatepa), SettleAdapter.ItemType.BUTTOM, ""));

        RecyclerView rvActions = mMDrawercontentView.findViewById(R.id.rv_actions);
        // Without the actions grid the method ends here, skipping the relayout and the scroll
        // height update.
        if (rvActions == null) return;
        ArrayList<SettleActivityBean> clickList = new ArrayList<>();
        // Every entry above is created as BUTTOM, so this filter keeps all of them.
        for (SettleActivityBean bean : list) {
            if (bean.getType() == SettleAdapter.ItemType.BUTTOM) {
                clickList.add(bean);
            }
        }
        SafeActionAdapter safeActionAdapter = new SafeActionAdapter(clickList, mContext, new ActionHandler(this));
        rvActions.setLayoutManager(new GridLayoutManager(mContext, 4));
        rvActions.setAdapter(safeActionAdapter);
        // Height fitting and parent relayout are posted, then the scroll area's maximum height is
        // recomputed for the new content.
        relayoutParents(rvActions);
        adjustScrollHeight();
    }

    /**
     * Inflates the panel without a parent and keeps references to the sections and the engine
     * strip; the inflated view becomes the content used by buildDialog.
     */
    private void initViews() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.safe_layout, null);

        engineList = mMDrawercontentView.findViewById(R.id.rl_search);
        ImageView btnClose = mMDrawercontentView.findViewById(R.id.btn_close);
        engineLayout = mMDrawercontentView.findViewById(R.id.ll_engine);
        safeLayout = mMDrawercontentView.findViewById(R.id.ll_safe);
        introLayout = mMDrawercontentView.findViewById(R.id.ll_intro);

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dismiss());
        }

        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        wrapContentLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        engineList.setLayoutManager(wrapContentLinearLayoutManager);

        // The engine list is copied so removing its last entry does not change the manager's list;
        // the list must hold at least one engine, otherwise remove(-1) throws.
        java.util.ArrayList engines = SearchEngineManager.getInstance(mContext).getEngines();
        java.util.ArrayList tempEngines = new java.util.ArrayList<>(engines);
        tempEngines.remove(tempEngines.size() - 1);
        engineAdapter = new SearchEngineAdapter(tempEngines, mContext);
        engineList.setAdapter(engineAdapter);

        commentAdapter = new CommentAdapter();
    }

    @Override
    public void initDialog() {
        // Views are inflated before buildDialog and themed after it, then the dismiss callback
        // empties the comment list.
        initViews();
        buildDialog();
        mBuild.swipeDismiss(8);
        applyViewTheme(mMDrawercontentView);
        setCallback(new BaseBottomSheet.BottomSheetCallback() {
            @Override
            public void onDismiss() {
                try {
                    comments.clear();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posted so it runs after the current layout pass, when the grid has a width; it fits the grid
     * height and then requests layout and redraw on every ancestor up to the first non-View
     * parent, so a parent measured with the old height grows or shrinks too.
     */
    private void relayoutParents(RecyclerView rv) {
        if (rv == null) {
            return;
        }

        rv.post(() -> {
            fitGridHeight(rv);
            View child = rv;
            while (child != null) {
                child.requestLayout();
                child.invalidate();
                if (!(child.getParent() instanceof View)) {
                    break;
                }
                child = (View) child.getParent();
            }
        });
    }

    /**
     * Decides the panel's content: no tab shows the sheet with the intro; a home page shows
     * nothing; a non-empty search title not starting with "http" or "data:text/html" shows the
     * engine view; otherwise a URL starting with "http" refreshes the safe section. Example:
     * searching for "weather" opens the engine view, while a tab on an https page opens the safe
     * section.
     */
    public void showSafePanel(String url) {
        WebTab webFragment = getCurrentTab();

        if (webFragment == null) {
            super.show();
            showIntroView();
            return;
        }

        if (webFragment.checkIsHomePage()) {
            return;
        }

        // The sheet is shown before its content is filled; for URLs without an http prefix no
        // section is refreshed, and exceptions below are swallowed with the sheet left open.
        super.show();

        try {
            if (!webFragment.checkIsHomePage()) {
                if (!TextUtils.isEmpty(webFragment.getSearchTitle()) &&
                        !webFragment.getSearchTitle().startsWith("http") &&
                        !webFragment.getSearchTitle().startsWith("data:text/html")) {
                    showEngineView();
                } else {
                    if (webFragment.getUrl().startsWith("http")) {
                        refreshIdentity();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * refreshIdentity hides the engine section, so it has to run before the engine section is made
     * visible again.
     */
    private void showEngineView() {
        refreshIdentity();
        engineLayout.setVisibility(View.VISIBLE);
        adjustScrollHeight();
    }

    /**
     * Shown when there is no tab, with only the intro section visible.
     */
    private void showIntroView() {
        safeLayout.setVisibility(View.GONE);
        engineLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.VISIBLE);
        adjustScrollHeight();
    }

    /**
     * Caps the scroll area so the sheet fits the visible window. Example at one pixel per dp:
     * visible 800, sheet 600, scroll area 400 gives reserved 200 and available max(240,
     * 800-200-24) = 576, so the cap is min(500, 576) = 500; with visible 400 the available space
     * becomes max(240, 176) = 240.
     */
    private void adjustScrollHeight() {
        // The fallback screen height needs an Activity, so other contexts leave the height
        // unchanged.
        if (!(mContext instanceof Activity)) return;
        View root = mMDrawercontentView;
        if (root == null) return;

        MaxHeightScrollView scrollView = root.findViewById(R.id.sv_safe_content);
        if (scrollView == null) return;

        // Posted so the sheet and scroll area have measured heights before they are read.
        scrollView.post(() -> {
            Rect visibleFrame = new Rect();
            mMDrawercontentView.getWindowVisibleDisplayFrame(visibleFrame);
            int visibleHeight = visibleFrame.height();
            // An empty visible frame, for example before the window is attached, falls back to the
            // full screen height.
            if (visibleHeight <= 0) {
                visibleHeight = ScreenUtils.getFullScreenHeight((Activity) mContext);
            }

            // reserved is the part of the sheet outside the scroll area, such as the header; it is
            // clamped at 0.
            int reservedHeight = Math.max(0, mMDrawercontentView.getHeight() - scrollView.getHeight());
            int bottomPadding = ScreenUtils.dpToPx(24.0F);
            int availableHeight = Math.max(ScreenUtils.dpToPx(240.0F), visibleHeight - reservedHeight - bottomPadding);

            scrollView.setMaxHeight(Math.min(ScreenUtils.dpToPx(500.0F), availableHeight));
            scrollView.requestLayout();
        });
    }

    final void copyToClipboard(String text) {
        AppUtils.copyText(mContext, text, mContext.getString(R.string.copysuccess));
    }

    /**
     * Opens the current page's host appended to the given prefix; for prefix P and host
     * example.com the opened address is "Pexample.com". Host parsing and launch failures are
     * swallowed.
     */
    final void shareHost(String e) {
        String url = getCurrentTab().getUrl();
        try {
            String host = UrlUtils.getHost2(url);
            ActivityLauncher.startLightSysAppByUrl(mContext, e + host);
        } catch (Exception ex) {
        }
    }

    private void showMessageDialog(String title, String content) {
        // Needs mContext to be an AppCompatActivity for the dialog library.
        MessageDialog.show((AppCompatActivity) mContext, title, content, mContext.getString(R.string.sure));
    }

    /**
     * Shows a centred dialog that loads the image at url with Glide, shows it with the url as
     * caption, and lets the user save it. Returns at once for a null or finishing activity or an
     * empty url; tapping outside or back closes it.
     */
    public static void showQrCodeDialog(Activity activity, String url) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }

        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        DialogLayer dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_share_qrcode)
                .gravity(Gravity.CENTER)
                .backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
        dialog.show();
        View root = dialog.getContentView();

        View llRoot = root.findViewById(R.id.ll_root);
        TextView tvTitle = root.findViewById(R.id.tv_title);
        ImageView ivQrCode = root.findViewById(R.id.iv_qrcode);
        ProgressBar pbLoading = root.findViewById(R.id.pb_loading);
        TextView tvTip = root.findViewById(R.id.tv_tip);
        TextView tvSave = root.findViewById(R.id.tv_save);
        TextView tvCancel = root.findViewById(R.id.tv_cancel);

        // The dialog is shown before this runs and the views are only restyled, so its theme
        // follows the night-mode flag read above.
        if (isNightMode) {
            llRoot.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 24));
            tvTitle.setTextColor(ThemeUtils.colorLight);
            tvTip.setTextColor(ThemeUtils.colorGray);
            tvSave.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 16));
            tvSave.setTextColor(android.graphics.Color.WHITE);
            tvCancel.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
            tvCancel.setTextColor(ThemeUtils.colorLight);
        } else {
            llRoot.setBackground(ThemeUtils.createRoundRect(android.graphics.Color.WHITE, 24));
            tvTitle.setTextColor(android.graphics.Color.parseColor("#111827"));
            tvTip.setTextColor(android.graphics.Color.parseColor("#6B7280"));
            tvSave.setBackground(ThemeUtils.createRoundRect(android.graphics.Color.parseColor("#2563EB"), 16));
            tvSave.setTextColor(android.graphics.Color.WHITE);
            tvCancel.setBackground(ThemeUtils.createRoundRect(android.graphics.Color.parseColor("#F3F4F6"), 16));
            tvCancel.setTextColor(android.graphics.Color.parseColor("#1F2937"));
        }

        // A one-element array lets the anonymous Glide target store the bitmap where the save
        // listener can read it.
        final android.graphics.Bitmap[] qrCodeBitmap = new android.graphics.Bitmap[1];

        com.bumptech.glide.Glide.with(activity)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<android.graphics.Bitmap>() {
                    @Override
                    public void onResourceReady(android.graphics.Bitmap resource, Transition<? super android.graphics.Bitmap> transition) {
                        qrCodeBitmap[0] = resource;
                        ivQrCode.setImageBitmap(resource);
                        pbLoading.setVisibility(View.GONE);
                        tvTip.setText(url);
                    }

                    @Override
                    public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                        pbLoading.setVisibility(View.GONE);
                        tvTip.setText(R.string.fail);
                        ivQrCode.setImageDrawable(errorDrawable);
                    }
                });

        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvSave.setOnClickListener(v -> {
            // Save before the image has loaded only shows a loading toast.
            if (qrCodeBitmap[0] == null) {
                ToastUtils.showShortToast(activity, activity.getString(R.string.loading));
                return;
            }
            try {
                saveBitmapToGallery(activity, qrCodeBitmap[0]);
                ToastUtils.showToastText(activity.getString(R.string.save_sd_card));
            } catch (Exception e) {
                ToastUtils.showToastResource(R.string.fail);
            }
        });
    }

    /**
     * List adapter over the outer comments list; convertView reuse keeps a CommentViewHolder in
     * the view's tag so lookups run once per inflated row.
     */
    public class CommentAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView to the holder of the row being bound.
         */
        private CommentViewHolder vh;
        private final LayoutInflater mInflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_item, null);
                vh = new CommentViewHolder();
                vh.tvName = convertView.findViewById(R.id.tv_name);
                vh.tvMsg = convertView.findViewById(R.id.tv_msg);
                vh.ivIcon = convertView.findViewById(R.id.iv_icon);
                vh.llBg = convertView.findViewById(R.id.ll_bg);
                convertView.setTag(vh);
            } else {
                vh = (CommentViewHolder) convertView.getTag();
            }
            vh.tvName.setText(comments.get(position).getName());
            vh.tvMsg.setText(comments.get(position).getMsg());
            // Theme is chosen per row: at night a stroked card and light/grey text, in light mode
            // a transparent background and black text.
            if (BaseApplication.getAppContext().getNightModeParent()) {
                if (vh.llBg != null) {
                    vh.llBg.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
                }
                vh.tvName.setTextColor(ThemeUtils.colorLight);
                vh.tvMsg.setTextColor(ThemeUtils.colorGray);
            } else {
                if (vh.llBg != null) {
                    vh.llBg.setBackgroundColor(Color.TRANSPARENT);
                }
                vh.tvName.setTextColor(Color.BLACK);
                vh.tvMsg.setTextColor(Color.BLACK);
            }
            // Each bind starts an icon load for this row's bean into the reused ImageView.
            ImageLoader.getInstance().loadUrl(mContext, comments.get(position).getIcon(), vh.ivIcon, 10);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Plain holder of one comment row's views; llBg may be absent and is null-checked before use.
     */
    static class CommentViewHolder {
        TextView tvName;
        TextView tvMsg;
        ImageView ivIcon;
        View llBg;
    }

}
