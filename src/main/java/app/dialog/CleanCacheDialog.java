/*
 * Shows a bottom-sheet dialog that measures app storage and lets the user pick categories of
 * cached or personal data to wipe. On attach it builds one row per entry in the item list, applies
 * light or night styling, and starts background jobs: one reads totals for internal and external
 * storage, and one per item measures that item's size. Each job posts its result back to the UI
 * thread. As the jobs report, the clear button's total is updated. The button is re-enabled once
 * the last size job has reported. Ticking a row saves that choice to preferences straight away.
 * Confirming the clear prompt runs the cleanup for every ticked item, in list order, on a pool
 * thread, and then dismisses the dialog.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import anim.AnimatorFactory;

import browser.utils.FilesUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import app.database.dao.HistoryDao;

import app.db.SearchHistoryDao;

import custom.CookieHelper;

import per.goweii.anylayer.dialog.DialogLayer;

import app.prefs.BookmarkPrefs;

import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the item list, the bound views and the running counters as shared state between the UI
 * thread and the pool jobs. The UI thread alone touches views and pendingCount; pool jobs write
 * only each item's size.
 */
public class CleanCacheDialog extends DialogLayer {
    private final Context context;
    /**
     * Filled once by initItems in display order. That same order is used for rows, size jobs and
     * cleanup.
     */
    private final List<CleanItem> items = new ArrayList<>();
    private Button clearButton;
    private LinearLayout optionsLayout;
    /**
     * Sum of the sizes of the ticked items, rebuilt from zero by updateClearButton on each change.
     */
    private long totalSize = 0;
    /**
     * Number of size jobs not yet reported. It is set in calculateSizes and decremented only
     * inside UI-thread callbacks, so it needs no locking.
     */
    private int pendingCount = 0;

    private enum CleanType { VIDEO, WEB, COOKIES, HISTORY, SEARCH, READ, DOWNLOAD }

    /**
     * Holds one cleanable category. The checked flag starts from preferences and follows the row's
     * checkbox. The size field stays 0 until its size job finishes. The three view fields are null
     * until populateOptions binds them, which is why later callers null-check them.
     */
    private static class CleanItem {
        String title;
        String description;
        CleanType type;
        long size = 0;
        boolean checked;
        TextView sizeView;
        View progressView;
        View itemView;

        CleanItem(String title, String description, CleanType type, boolean checked) {
            this.title = title;
            this.description = description;
            this.type = type;
            this.checked = checked;
        }
    }

    /**
     * Builds the layer's settings: content layout, bottom gravity, a scrim colour chosen by night
     * mode, dismissal by outside touch, back key or swipe, and fade animations. Items are created
     * before the layout settings so the list is ready when onAttach fills the rows.
     */
    public CleanCacheDialog(Context context) {
        super(context);
        this.context = context;
        initItems();
        contentView(R.layout.dialog_clean_cache)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(isNightMode() ? ThemeUtils.colorOverlay: ThemeUtils.colorShadow)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        // Fades the panel in when it is shown.
                        return AnimatorFactory.fadeIn(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        // Fades the panel out when it is dismissed.
                        return AnimatorFactory.fadeOut(target);
                    }
                });
    }

    /**
     * Builds a progress drawable from two rounded rectangles. The fill layer is wrapped in a
     * ClipDrawable anchored left, so a ProgressBar level reveals it from the left edge; for
     * example, progress 25 shows the left quarter. The background and progress ids are what let
     * ProgressBar find each layer.
     */
    private Drawable createProgressDrawable(int bgColor, int progressColor) {
        int radiusDp = 100;
        GradientDrawable bgDrawable = ThemeUtils.createRoundRect(bgColor, radiusDp);
        GradientDrawable progressDrawable = ThemeUtils.createRoundRect(progressColor, radiusDp);
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, clipDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Rounds only the top corners. The radii array runs top-left, top-right, bottom-right,
     * bottom-left as x/y pairs, so the last four zeros keep the bottom edge square for a panel
     * that sits on the screen's bottom edge.
     */
    private GradientDrawable createRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * Unchecked look for the night-mode checkbox: a dark filled circle with a one-dp grey outline.
     */
    private Drawable createStrokeBackground() {
        GradientDrawable circleBg = ThemeUtils.createCircle( ThemeUtils.colorDark30);
        circleBg.setStroke(ScreenUtils.dpToPx(1), ThemeUtils.colorMidGray);
        return circleBg;
    }

    /**
     * StateListDrawable uses the first state that matches. The checked entry must come before the
     * empty state set, which matches every state; if the order were reversed the checked icon
     * would never show.
     */
    private Drawable createCheckboxBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, createCheckIcon());
        stateListDrawable.addState(new int[]{}, createStrokeBackground());
        return stateListDrawable;
    }

    /**
     * Draws a blue circle with the white check icon on top, inset by 6 dp on every side. mutate()
     * gives this icon its own drawable state, so changes to it do not reach other users of the
     * same resource.
     */
    private Drawable createCheckIcon() {
        GradientDrawable circle = ThemeUtils.createCircle(ThemeUtils.colorBlue);
        Drawable checkIcon = context.getResources().getDrawable(R.drawable.ic_check_white).mutate();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circle, checkIcon});
        int padding = ScreenUtils.dpToPx(6);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        return layerDrawable;
    }

    /**
     * Runs the wipe for each ticked item on a pool thread. The WEB branch calls clearCache2
     * inline, so its file deletion also runs on this thread. COOKIES posts its task to the UI
     * thread. The dismiss is posted from the same thread after that task, so the UI queue runs the
     * cookie task first and then closes the dialog.
     */
    private void performCleanup() {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            for (CleanItem item : items) {
                // Unticked items are skipped; ticks are read at the moment the loop reaches each
                // item.
                if (!item.checked) continue;
                switch (item.type) {
                    case VIDEO:
                        WebUtils.clearWebCaches(context);
                        break;
                    case WEB:
                        clearCache2();
                        break;
                    case COOKIES:
                        // Cookie and site data removal runs on the UI thread
                        ((Activity)context).runOnUiThread(new BackgroundTask(CleanCacheDialog.this));
                        break;
                    case HISTORY:
                        HistoryDao.markAllDeleted();
                        break;
                    case SEARCH:
                        new SearchHistoryDao(context);
                        SearchHistoryDao.clearAll();
                        break;
                    case READ:
                        WebUtils.deleteFileIfExists(Environment.getExternalStorageDirectory() + File.separator + "yjBrowser/yuyinshibie");
                        break;
                    case DOWNLOAD:
                        String saveFolderPath = FileUtils.getTempDirPath();
                        WebUtils.deleteFileIfExists(saveFolderPath);
                        break;
                }
            }
            ((Activity)context).runOnUiThread(this::dismiss);
        });
    }

    /**
     * Formats a byte count with the platform formatter in the dialog context's locale.
     */
    private String formatSize(long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * Lists the largest direct children of root as "/name (size)" joined by ", ", largest first,
     * capped at topN. A missing, non-directory or empty root gives the no-data text. Children
     * whose measured size is 0 are dropped; if none remain, the no-usage text is returned.
     * Example: children a, b and c measuring 5 MB, 0 and 12 MB with topN 3 give "/c (12 MB), /a (5
     * MB)".
     */
    private String describeLargestDirs(File root, int topN) {
        if (root == null || !root.exists() || !root.isDirectory()) {
            return context.getString(R.string.clean_layer_no_data);
        }
        // listFiles returns null on an I/O error or when access is denied, so null is handled the
        // same way as empty.
        File[] subs = root.listFiles();
        if (subs == null || subs.length == 0) {
            return context.getString(R.string.clean_layer_no_data);
        }

        List<DirSize> list = new ArrayList<>();
        for (File f : subs) {
            long size = FilesUtil.getFileSize(f);
            if (size > 0) {
                list.add(new DirSize(f.getName(), size));
            }
        }

        if (list.isEmpty()) {
            return context.getString(R.string.clean_layer_no_usage_data);
        }

        // Arguments are swapped in the comparison to sort in descending order of size.
        Collections.sort(list, (a, b) -> Long.compare(b.size, a.size));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(topN, list.size()); i++) {
            DirSize ds = list.get(i);
            sb.append("/").append(ds.name).append(" (")
                    .append(formatSize(ds.size)).append(")");
            // Adds a separator after every shown entry except the last one, using the same min
            // bound as the loop.
            if (i < Math.min(topN, list.size()) - 1) sb.append(", ");
        }
        return sb.toString();
    }

    // Holds a directory name and its size
    private static class DirSize {
        String name;
        long size;
        DirSize(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Creates the seven categories with their default ticks read from preferences. The defaults
     * are true for VIDEO, WEB and READ and false for the rest. These keys must match the ones
     * written by persistSelection, or saved choices would not be read back.
     */
    private void initItems() {
        items.add(new CleanItem(context.getString(R.string.cl0), context.getString(R.string.clean_layer_video_cache_desc),
                CleanType.VIDEO, BookmarkPrefs.getBoolean("CLEAN_VIDEO", true)));
        items.add(new CleanItem(context.getString(R.string.cl1), context.getString(R.string.clean_layer_web_cache_desc),
                CleanType.WEB, BookmarkPrefs.getBoolean("CLEAN_WEB", true)));
        items.add(new CleanItem(context.getString(R.string.clean_layer_cookies_and_site_data), context.getString(R.string.clean_layer_cookies_and_site_data_desc),
                CleanType.COOKIES, BookmarkPrefs.getBoolean("CLEAN_COOKIES",false)));
        items.add(new CleanItem(context.getString(R.string.cl3), context.getString(R.string.clean_layer_history_desc),
                CleanType.HISTORY, BookmarkPrefs.getBoolean("CLEAN_HISTORY",false)));
        items.add(new CleanItem(context.getString(R.string.cl4), context.getString(R.string.clean_layer_search_desc),
                CleanType.SEARCH, BookmarkPrefs.getBoolean("CLEAN_SEARCH",false)));
        items.add(new CleanItem(context.getString(R.string.clean_layer_read_cache),  context.getString(R.string.clean_layer_read_cache_desc),
                CleanType.READ, BookmarkPrefs.getBoolean("CLEAN_READ",true)));
        items.add(new CleanItem(context.getString(R.string.download_doc),  context.getString(R.string.clean_layer_download_directory_desc),
                CleanType.DOWNLOAD, BookmarkPrefs.getBoolean("CLEAN_DOWNLOAD",false)));
    }

    /**
     * Night mode is read from the application object each time it is asked for.
     */
    private boolean isNightMode() {
        return BaseApplication.getAppContext().getNightModeParent();
    }

    /**
     * Saves an item's tick under the same key initItems reads it from. Every enum value has a
     * case, so key is non-null here; the null check only protects against a value added later
     * without a key.
     */
    private void persistSelection(CleanItem item) {
        String key = null;
        switch (item.type) {
            case VIDEO:
                key = "CLEAN_VIDEO";
                break;
            case WEB:
                key = "CLEAN_WEB";
                break;
            case COOKIES:
                key = "CLEAN_COOKIES";
                break;
            case HISTORY:
                key = "CLEAN_HISTORY";
                break;
            case SEARCH:
                key = "CLEAN_SEARCH";
                break;
            case READ:
                key = "CLEAN_READ";
                break;
            case DOWNLOAD:
                key = "CLEAN_DOWNLOAD";
                break;
        }
        if (key != null){
            BookmarkPrefs.setBoolean(key, item.checked);
        }
    }

    /**
     * Colours a text view by id and quietly does nothing when the layout lacks that view.
     */
    private void setTextColorById(int viewId, int color) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Rebuilds all option rows from the items. removeAllViews first keeps a repeat call from
     * adding duplicate rows. Each row starts with its size hidden and its spinner shown;
     * calculateSizes later swaps these. Each row's views are stored on its item so size jobs can
     * update them.
     */
    private void populateOptions() {
        optionsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean isNightMode = isNightMode();

        for (CleanItem item : items) {
            // Inflates with attachToRoot false so that the parent's layout params apply; the row
            // is added explicitly at the end of the loop.
            View itemView = inflater.inflate(R.layout.item_clean_option, optionsLayout, false);

            TextView nameView = itemView.findViewById(R.id.tv_name);
            TextView descView = itemView.findViewById(R.id.tv_desc);
            TextView sizeView = itemView.findViewById(R.id.tv_size);
            View progressView = itemView.findViewById(R.id.pb_loading);
            android.widget.CheckBox cb = itemView.findViewById(R.id.cb_select);

            nameView.setText(item.title);
            descView.setText(item.description);
            sizeView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            // Set before the listener is attached, so restoring the saved state does not save it
            // again or refresh the total.
            cb.setChecked(item.checked);

            // Each toggle updates the item, saves it to preferences and re-sums the button total.
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.checked = isChecked;
                persistSelection(item);
                updateClearButton();
            });

            // A tap anywhere on the row toggles the checkbox through performClick, which fires the
            // same change listener.
            itemView.setOnClickListener(v -> cb.performClick());

            item.sizeView = sizeView;
            item.progressView = progressView;
            item.itemView = itemView;

            applyItemTheme(itemView, isNightMode);
            optionsLayout.addView(itemView);
        }
    }

    /**
     * Shows "analyzing" placeholders, then measures storage on a pool thread. Capacity is block
     * count times block size for the filesystem holding the app's data directory and its external
     * files directory. Used space is the measured size of that directory. Any exception is printed
     * and the placeholders stay.
     */
    private void loadStorageInfo() {
        TextView internalInfoView = getView(R.id.tv_internal_storage_info);
        TextView externalInfoView = getView(R.id.tv_external_storage_info);
        TextView internalDetailView = getView(R.id.tv_internal_storage_details);
        TextView externalDetailView = getView(R.id.tv_external_storage_details);

        if (internalInfoView != null ) {
            internalInfoView.setText(R.string.clean_layer_analyzing);
        }
        if (externalInfoView != null) {
            externalInfoView.setText(R.string.clean_layer_analyzing);
        }
        if (internalDetailView != null) {
            internalDetailView.setText(R.string.clean_layer_scanning_directory);
        }
        if (externalDetailView != null) {
            externalDetailView.setText(R.string.clean_layer_scanning_directory);
        }

        com.geek.thread.GeekThreadPools.executeWithGeekThreadPool(() -> {
            try {
                String pkgName = context.getPackageName();
                // Builds the app's private data path from the data directory root plus "/data/"
                // and the package name.
                File corePath = new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName);
                StatFs coreStat = new StatFs(corePath.getPath());
                long coreTotal = coreStat.getBlockCountLong() * coreStat.getBlockSizeLong();
                long coreUsed = FilesUtil.getFileSize(corePath);
                String coreDetail = describeLargestDirs(corePath,3);

                File extDir = context.getExternalFilesDir(null);
                long extTotal = 0, extUsed = 0;
                // Defaults that stay in place when there is no external files directory, so the
                // external bar gets no progress because its total stays 0.
                String extDetail = context.getString(R.string.clean_layer_no_data);
                if (extDir != null) {
                    StatFs extStat = new StatFs(extDir.getPath());
                    extTotal = extStat.getBlockCountLong() * extStat.getBlockSizeLong();
                    extUsed = FilesUtil.getFileSize(extDir);
                    extDetail = describeLargestDirs(extDir,3);
                }

                // Copies into effectively final locals because the values are changed inside the
                // if block, and the lambda below can only capture final or effectively final
                // variables.
                long finalExtTotal = extTotal;
                long finalExtUsed = extUsed;
                String finalExtDetail = extDetail;

                Activity activity = (Activity) context;
                activity.runOnUiThread(() -> {
                    ProgressBar pbInternal = getView(R.id.pb_internal_storage);
                    if (internalInfoView != null) {
                        internalInfoView.setText(
                                context.getString(R.string.clean_layer_storage_used_format, formatSize(coreUsed), formatSize(coreTotal))
                        );
                    }
                    if (pbInternal != null && coreTotal > 0) {
                        // Percentage used, computed in long before narrowing: 250 MB used of 1000
                        // MB gives 250*100/1000 = 25. The total > 0 check avoids dividing by zero.
                        pbInternal.setProgress((int) (coreUsed * 100 / coreTotal));
                    }
                    if (internalDetailView != null) {
                        internalDetailView.setText(context.getString(R.string.clean_layer_primary_usage_format, coreDetail));
                    }

                    ProgressBar pbExternal = getView(R.id.pb_external_storage);
                    if (externalInfoView != null) {
                        externalInfoView.setText(
                                context.getString(R.string.clean_layer_storage_used_format, formatSize(finalExtUsed), formatSize(finalExtTotal))
                        );
                    }
                    if (pbExternal != null && finalExtTotal > 0) {
                        pbExternal.setProgress((int) (finalExtUsed * 100 / finalExtTotal));
                    }
                    if (externalDetailView != null) {
                        externalDetailView.setText(context.getString(R.string.clean_layer_primary_usage_format, finalExtDetail));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Re-sums the sizes of ticked items and shows the total on the button. Items whose size job
     * has not finished, or which are never measured, add 0.
     */
    private void updateClearButton() {
        totalSize = 0;
        for (CleanItem item : items) {
            if (item.checked) {
                totalSize += item.size;
            }
        }
        // The button may not be bound yet when this runs before onAttach().
        if (clearButton != null) {
            clearButton.setText(context.getString(R.string.clean_layer_clear_now_format, formatSize(totalSize)));
        }
    }

    /**
     * Restyles the scrim, panel, cards, texts, close button and both storage bars for the current
     * night-mode setting. It then restyles any rows already built. Night mode uses drawables built
     * in code; light mode uses layout resources and fixed colours.
     */
    private void applyTheme() {
        boolean isNightMode = isNightMode();
        // Sets the scrim colour again because night mode may have changed since the constructor
        // chose it.
        backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        View root = getView(R.id.cl_clean_root);
        if (root != null) {
            if (isNightMode) {
                root.setBackground(createRoundedBackground(ThemeUtils.colorNearBlack, 32));
            } else {
                root.setBackgroundResource(R.drawable.shape_dialog_bg);
            }
        }

        View storageCard = getView(R.id.ll_storage_card);
        View optionsCard = getView(R.id.ll_options);

        if (isNightMode) {
            if (storageCard != null) {
                storageCard.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 24, 1, ThemeUtils.colorDark2A));
            }
            if (optionsCard != null) {
                optionsCard.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 24, 1, ThemeUtils.colorDark2A));
            }
        } else {
            if (storageCard != null) {
                storageCard.setBackgroundResource(R.drawable.shape_storage_card_bg);
            }
            if (optionsCard != null) {
                optionsCard.setBackgroundResource(R.drawable.shape_storage_card_bg);
            }
        }

        int titleColor = isNightMode ? ThemeUtils.colorLight : Color.parseColor("#1A1A24");
        int contentColor = isNightMode ? ThemeUtils.colorGray : Color.parseColor("#8A8A93");

        setTextColorById(R.id.tv_clean_title, titleColor);
        setTextColorById(R.id.tv_storage_title, titleColor);
        setTextColorById(R.id.tv_internal_storage_label, titleColor);
        setTextColorById(R.id.tv_external_storage_label, titleColor);
        setTextColorById(R.id.tv_internal_storage_info, contentColor);
        setTextColorById(R.id.tv_external_storage_info, contentColor);
        setTextColorById(R.id.tv_internal_storage_details, contentColor);
        setTextColorById(R.id.tv_external_storage_details, contentColor);

        ImageView closeButton = getView(R.id.iv_close);
        if (closeButton != null) {
            if (isNightMode) {
                closeButton.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                closeButton.setColorFilter(ThemeUtils.colorLight);
            } else {
                closeButton.setBackgroundResource(R.drawable.shape_close_btn_bg);
                closeButton.setColorFilter(Color.parseColor("#1A1A24"));
            }
        }

        ProgressBar pbInternal = getView(R.id.pb_internal_storage);
        ProgressBar pbExternal = getView(R.id.pb_external_storage);
        if (pbInternal != null) {
            if (isNightMode) {
                // Both bars share one dark track; internal storage fills blue and external fills
                // green, so the two bars can be told apart.
                pbInternal.setProgressDrawable(createProgressDrawable(ThemeUtils.colorDark2A, ThemeUtils.colorBlue));
            } else {
                pbInternal.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_progress_bar));
            }
        }
        if (pbExternal != null) {
            if (isNightMode) {
                pbExternal.setProgressDrawable(createProgressDrawable(ThemeUtils.colorDark2A, ThemeUtils.colorGreen));
            } else {
                pbExternal.setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_list_progress_bar_external));
            }
        }

        // Rows are skipped until populateOptions has set their itemView.
        for (CleanItem item : items) {
            if (item.itemView != null) {
                applyItemTheme(item.itemView, isNightMode);
            }
        }
    }

    /**
     * Styles one row's texts and checkbox. Each view is null-checked, so a row layout without one
     * of them still works. populateOptions calls this for new rows and applyTheme calls it again
     * for existing rows.
     */
    private void applyItemTheme(View itemView, boolean isNightMode) {
        TextView nameView = itemView.findViewById(R.id.tv_name);
        TextView descView = itemView.findViewById(R.id.tv_desc);
        TextView sizeView = itemView.findViewById(R.id.tv_size);
        View checkBox = itemView.findViewById(R.id.cb_select);

        if (nameView != null) {
            nameView.setTextColor(isNightMode ? ThemeUtils.colorLight : Color.parseColor("#1A1A24"));
        }
        if (descView != null) {
            descView.setTextColor(isNightMode ? ThemeUtils.colorGray : Color.parseColor("#8A8A93"));
        }
        if (sizeView != null) {
            sizeView.setTextColor(isNightMode ? ThemeUtils.colorBlue : Color.parseColor("#4A5AE9"));
        }

        if (checkBox != null) {
            if (isNightMode) {
                checkBox.setBackground(createCheckboxBackground());
            } else {
                checkBox.setBackgroundResource(R.drawable.bg_checkbox_custom);
            }
        }
    }

    /**
     * Starts one pool job per item and keeps the clear button disabled and faded at 0.6 alpha
     * until all of them report. clearButton must already be bound, so this runs after onAttach has
     * looked it up. COOKIES, HISTORY and SEARCH fall to the default case and measure 0, so their
     * size label stays hidden.
     */
    private void calculateSizes() {
        pendingCount = items.size();
        clearButton.setEnabled(false);
        clearButton.setAlpha(0.6f);

        for (CleanItem item : items) {
            // Each item gets its own job, so a slow directory scan holds back only that row's
            // label and not the others.
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                long size = 0;
                try {
                    switch (item.type) {
                        case VIDEO:
                            size = getVideoCacheSize();
                            break;
                        case WEB:
                            size = getWebCacheSize();
                            break;
                        case READ:
                            String readCacheDirPath = Environment.getExternalStorageDirectory() + File.separator + "yjBrowser/yuyinshibie";
                            size = FilesUtil.getFileSize(new File(readCacheDirPath));
                            break;
                        case DOWNLOAD:
                            String saveFolderPath = FileUtils.getTempDirPath();
                            size = FilesUtil.getFileSize(new File(saveFolderPath));
                            break;

                        default:
                            size = 0;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    size = 0;
                }

                item.size = size;

                Activity activity = (Activity) context;
                // View updates and the counter change both run on the UI thread. The button is
                // re-enabled when the last job reports, whatever order the jobs finish in.
                activity.runOnUiThread(() -> {
                    if (item.sizeView != null) {
                        if (item.size > 0) {
                            item.sizeView.setText(formatSize(item.size));
                            item.sizeView.setVisibility(View.VISIBLE);
                        } else {
                            item.sizeView.setVisibility(View.GONE);
                        }
                    }
                    if (item.progressView != null) {
                        item.progressView.setVisibility(View.GONE);
                    }

                    pendingCount--;
                    if (pendingCount <= 0) {
                        clearButton.setEnabled(true);
                        clearButton.setAlpha(1.0f);
                    }
                    updateClearButton();
                });
            });
        }
    }

    /**
     * Adds together the measured sizes of five video-cache locations: three under external
     * storage, the shared cache directory, and a folder in the app's private files.
     */
    private long getVideoCacheSize() {
        String pkgName = context.getPackageName();
        return FilesUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/" + pkgName)) +
                FilesUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/tbs/" + pkgName)) +
                FilesUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/txcache")) +
                FilesUtil.getFileSize(new File(FileUtils.getSharedCacheDirPath())) +
                FilesUtil.getFileSize(new File("/data/data/" + pkgName + "/files/ttvideo"));
    }

    /**
     * Adds together the measured sizes of four folders under the app's data directory, the context
     * cache directory and the settings cache directory.
     */
    private long getWebCacheSize() {
        String pkgName = context.getPackageName();
        return FilesUtil.getFileSize(new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/cache")) +
                FilesUtil.getFileSize(new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_appcache")) +
                FilesUtil.getFileSize(new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_webview")) +
                FilesUtil.getFileSize(new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_h5container")) +
                FilesUtil.getFileSize(context.getCacheDir()) +
                FilesUtil.getFileSize(new File(SettingsCache.getInstance().getCacheDirPath(context)));
    }

    /**
     * Clears web caches. It first posts a sticky event, which subscribers that register later
     * still receive. If DeviceUtils.isEnabled(), it posts a sync call to the UI thread. The
     * directory list depends on disableTracking(): the long list adds browser-engine, SSL and TBS
     * folders to the four core ones. If the device check is off, it also erases WebView storage,
     * saved logins, form data, icons, location grants, interceptor cache and cookies.
     */
    private void clearCache2() {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CLEARCACHE2,""));
        if(DeviceUtils.isEnabled()){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrivacyBackupHelper.syncState("CLEARWEBCACHE_justcache",context);
                }
            });
        }
        try {
            String pkgName = context.getPackageName();
            String[] dirs;

            if(PrivacyBackupHelper.disableTracking())
            {
                dirs = new String[]{
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/cache",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_appcache",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_webview",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_h5container",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_debugtbs",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_SGLib",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_sslcache",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_tbs",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_tbs_64",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_tbs_common_share",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_TBSqmsp",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_u4_webview",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_ucmsdk",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_x5webview",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" + pkgName + "/app_hws_webview",
                        FileUtils.getWebViewCacheDirPath(),
                };
            }
            else{
                dirs = new String[]{
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" +pkgName + "/cache",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" +pkgName + "/app_appcache",
                        Environment.getDataDirectory().getAbsolutePath() + "/data/" +pkgName + "/app_h5container",
                        FileUtils.getWebViewCacheDirPath(),
                };
            }

            // Empties each listed directory in turn.
            for (int i = 0; i < dirs.length; i++) {
                WebUtils.clearDirectoryContents(new File(dirs[i]));
            }

            WebUtils.clearDirectoryContents(context.getCacheDir());
            WebUtils.clearDirectoryContents(new File(SettingsCache.getInstance().getCacheDirPath(context)));

            if(!DeviceUtils.isEnabled()){
                // Web data and internal cache each get their own try so that a failure in one does
                // not stop the steps after it.
                try{
                    PrivacyBackupHelper.clearWebData();
                    WebStorage.getInstance().deleteAllData();
                }catch (Throwable e){
                    e.printStackTrace();
                }
                try {
                    FileUtils.clearInternalCache();
                }catch (Throwable e){
                    e.printStackTrace();
                }
                WebViewDatabase.getInstance(context).clearUsernamePassword();
                WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
                WebViewDatabase.getInstance(context).clearFormData();
                WebIconDatabase.getInstance().removeAllIcons();
                GeolocationPermissions.getInstance().clearAll();
                WebViewCacheInterceptorInst.getInstance().clearCache();
                CookieHelper.getInstance().clearCookies(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout is attached at this point, so views can be looked up. Binding comes first because
     * populateOptions needs optionsLayout and calculateSizes needs clearButton. populateOptions
     * runs before applyTheme and calculateSizes so the rows and their views exist before they are
     * styled and given sizes.
     */
    @Override
    protected void onAttach() {
        super.onAttach();

        clearButton = getView(R.id.btn_clear);
        optionsLayout = getView(R.id.ll_options);

        getView(R.id.iv_close).setOnClickListener(v -> dismiss());

        populateOptions();
        applyTheme();
        loadStorageInfo();
        calculateSizes();

        // Cleanup runs only after the user confirms the prompt.
        clearButton.setOnClickListener(v -> {
            MessageDialog.show((AppCompatActivity) context, R.string.tip,
                    R.string.clean_layer_clear_selected_items_confirm).setOnOkButtonClickListener((baseDialog, v1) ->{
                        performCleanup();
                        return false;
            });
        });
    }
}
