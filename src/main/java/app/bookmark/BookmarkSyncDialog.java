/*
 * Shows a bottom sheet of bookmark backups supplied by the caller and reports which one the user
 * taps. The dialog is built once in the constructor. Every show calls populateViews, which styles
 * the sheet for day or night mode and shows either an empty-state panel or a list backed by a new
 * BackupAdapter. The adapter binds each backup from the list given to the constructor, cycles row
 * styling by position, and on a tap calls the listener and then dismisses the sheet. Night mode is
 * read through queryNightMode, which falls back to day styling if the lookup throws.
 */
package app.bookmark;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.BookmarkYunBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.List;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

/**
 * 书签备份列表弹窗
 * 使用 AnyLayer 实现，展示书签备份列表
 */
public class BookmarkSyncDialog {

    /**
     * Used for the dialog, layout inflation, string formatting and the dp-to-pixel density.
     */
    private final Context context;
    /**
     * The caller's list, held as given. A null or empty list shows the empty state, and the
     * adapter reads it directly by position.
     */
    private final List<BookmarkYunBean> backups;

    public DialogLayer dialog;
    /**
     * May be null; a tapped row then only closes the sheet.
     */
    private OnBackupSelectedListener listener;

    /**
     * Builds the dialog but does not show it; call show when ready.
     */
    public BookmarkSyncDialog(Context context, List<BookmarkYunBean> backups, OnBackupSelectedListener listener) {
        this.context = context;
        this.backups = backups;
        this.listener = listener;
        createDialog();
    }

    /**
     * Filled circle used for the night-mode empty-icon background.
     */
    private GradientDrawable createOvalDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
    
    /**
     * cornerRadius is in dp and is scaled by screen density, so 20 dp at density 3.0 gives a 60 px
     * radius.
     */
    private GradientDrawable createRoundRectDrawable(int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * The backdrop color is chosen once here from the night-mode flag at construction; the content
     * itself is restyled on every show.
     */
    private void createDialog() {
        boolean isNightMode = queryNightMode();
        
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_bookmark_sync)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor(isNightMode ? "#CC000000" : "#370C0C0C")) // 夜间模式使用更深的透明度
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createEnterAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createExitAnimator(target);
                    }
                }).onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    // Nothing is cleaned up on dismiss; populateViews rebuilds the content on the
                    // next show.
                    @Override
                    public void onDismiss(Layer layer) {
                    }

                    @Override
                    public void onShow(Layer layer) {
                        // Runs on every show, so the choice between empty state and list, and all
                        // colors, follow the list contents and theme at show time.
                        populateViews(layer);
                    }
                });
    }

    /**
     * Any exception from the night-mode lookup is swallowed and treated as day mode.
     */
    private boolean queryNightMode() {
        try {
            return BaseApplication.getAppContext().isNightMode();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Finds views through the layer and applies colors for the current theme. Each view is
     * null-checked, so a layout missing one of them skips that step. The explicit casts still
     * expect the declared view types.
     */
    private void populateViews(Layer layer) {
        RecyclerView backupList = (RecyclerView) layer.getView(R.id.rv_backups);
        View emptyState = layer.getView(R.id.ll_empty_state);
        View emptyIconBg = layer.getView(R.id.fl_empty_icon_bg);
        ImageView emptyIcon = (ImageView) layer.getView(R.id.iv_empty_icon);
        TextView emptyTitle = (TextView) layer.getView(R.id.tv_empty_title);
        TextView emptySubtitle = (TextView) layer.getView(R.id.tv_empty_subtitle);
        ImageView closeButton = (ImageView) layer.getView(R.id.iv_close);
        TextView tvTitle = (TextView) layer.getView(R.id.tv_title);
        // The sheet root comes from the dialog itself, not from the layer lookups above.
        View dialogRoot = dialog.getContentView();

        boolean isNightMode = queryNightMode();
        // Null and empty both count as no backups: a list of size 0 shows the empty panel and
        // hides the list.
        boolean hasBackups = backups != null && !backups.isEmpty();

        // 设置弹窗背景
        if (dialogRoot != null) {
            dialogRoot.setBackgroundResource(isNightMode ? 
                R.drawable.bg_bookmark_sync_dialog_night : 
                R.drawable.bg_bookmark_sync_dialog);
        }

        // 设置标题
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor(isNightMode ? "#E5E7EB" : "#111827"));
        }

        // 设置关闭按钮
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismiss());
            closeButton.setBackgroundResource(isNightMode ? 
                R.drawable.bg_bookmark_sync_close_night : 
                R.drawable.bg_bookmark_sync_close);
            closeButton.setColorFilter(Color.parseColor(isNightMode ? "#9CA3AF" : "#4B5563"));
        }

        // 设置空状态视图
        if (emptyState != null) {
            if (isNightMode) {
                emptyState.setBackground(createRoundRectDrawable(Color.parseColor("#242424"), 20));
            } else {
                emptyState.setBackgroundResource(R.drawable.shape_empty_state_bg);
            }
            // Only visibility depends on the backup count; the styling above is applied either
            // way.
            emptyState.setVisibility(hasBackups ? View.GONE : View.VISIBLE);
        }

        // 设置空状态图标容器
        if (emptyIconBg != null) {
            if (isNightMode) {
                emptyIconBg.setBackground(createOvalDrawable(Color.parseColor("#2D2D2D")));
            } else {
                emptyIconBg.setBackgroundResource(R.drawable.shape_empty_icon_bg);
            }
        }

        // 设置空状态图标
        if (emptyIcon != null) {
            emptyIcon.setColorFilter(Color.parseColor(isNightMode ? "#E5E7EB" : "#9CA3AF"));
        }

        // 设置空状态文字
        if (emptyTitle != null) {
            emptyTitle.setTextColor(Color.parseColor(isNightMode ? "#E5E7EB" : "#111827"));
        }
        if (emptySubtitle != null) {
            emptySubtitle.setTextColor(Color.parseColor(isNightMode ? "#9CA3AF" : "#6B7280"));
        }

        if (backupList != null) {
            backupList.setVisibility(hasBackups ? View.VISIBLE : View.GONE);
            if (hasBackups) {
                // A new layout manager and adapter are installed on each show that has backups, so
                // the rows are rebuilt from the list's current contents.
                backupList.setLayoutManager(new LinearLayoutManager(context));
                backupList.setAdapter(new BackupAdapter());
            } else {
                // Detaching the adapter drops rows left from an earlier show when the list is now
                // empty.
                backupList.setAdapter(null);
            }
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public interface OnBackupSelectedListener {
        void onBackupSelected(BookmarkYunBean backup, int position);
    }

    /**
     * A non-static inner class, so it can read the enclosing dialog's backups, context, listener
     * and night-mode helper.
     */
    private class BackupAdapter extends RecyclerView.Adapter<BackupViewHolder> {

        @Override
        public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_bookmark_yun_backup, parent, false);
            return new BackupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BackupViewHolder holder, int position) {
            // The count and time are inserted into format strings from the base module's
            // resources.
            BookmarkYunBean bean = backups.get(position);
            holder.deviceName.setText(bean.getDeviceName());
            holder.bookmarkCount.setText(context.getString(com.norvanex.modulebase.R.string.bookmark_sync_count_format, bean.getBookmarkCount()));
            holder.backupTime.setText(context.getString(com.norvanex.modulebase.R.string.bookmark_sync_last_backup_format, bean.getBackupTime()));

            // Read per row, so rows bound after a theme change use the new colors.
            boolean isNightMode = queryNightMode();

            // 设置条目背景
            holder.root.setBackgroundResource(isNightMode ? 
                R.drawable.bg_bookmark_sync_item_night : 
                R.drawable.bg_bookmark_sync_item);

            // 设置设备名称颜色
            holder.deviceName.setTextColor(Color.parseColor(isNightMode ? "#E5E7EB" : "#111827"));
            
            // 设置时间颜色
            holder.backupTime.setTextColor(Color.parseColor(isNightMode ? "#9CA3AF" : "#6B7280"));

            // 设置图标和数量标签
            int typeIndex = position % 3;
            // Styling cycles every three rows by position, with three icon and color sets.
            // Position 4 gives 4 % 3 = 1 and uses the second set, the same as position 1.
            if (typeIndex == 0) {
                holder.iconContainer.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_icon_blue_night : 
                    R.drawable.bg_bookmark_sync_icon_blue);
                holder.deviceIcon.setImageResource(R.drawable.ic_device_mobile);
                holder.deviceIcon.setColorFilter(Color.parseColor(isNightMode ? "#60A5FA" : "#2563EB"));
                holder.bookmarkCount.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_count_blue_night : 
                    R.drawable.bg_bookmark_sync_count_blue);
                holder.bookmarkCount.setTextColor(Color.parseColor(isNightMode ? "#60A5FA" : "#2563EB"));
            } else if (typeIndex == 1) {
                holder.iconContainer.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_icon_indigo_night : 
                    R.drawable.bg_bookmark_sync_icon_indigo);
                holder.deviceIcon.setImageResource(R.drawable.ic_device_mac);
                holder.deviceIcon.setColorFilter(Color.parseColor(isNightMode ? "#818CF8" : "#4F46E5"));
                holder.bookmarkCount.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_icon_indigo_night : 
                    R.drawable.bg_bookmark_sync_icon_indigo);
                holder.bookmarkCount.setTextColor(Color.parseColor(isNightMode ? "#818CF8" : "#4F46E5"));
            } else {
                holder.iconContainer.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_icon_purple_night : 
                    R.drawable.bg_bookmark_sync_icon_purple);
                holder.deviceIcon.setImageResource(R.drawable.ic_device_ipad);
                holder.deviceIcon.setColorFilter(Color.parseColor(isNightMode ? "#A855F7" : "#9333EA"));
                holder.bookmarkCount.setBackgroundResource(isNightMode ? 
                    R.drawable.bg_bookmark_sync_icon_purple_night : 
                    R.drawable.bg_bookmark_sync_icon_purple);
                holder.bookmarkCount.setTextColor(Color.parseColor(isNightMode ? "#A855F7" : "#9333EA"));
            }
            
            // The bean and position are captured when the row is bound. The listener receives them
            // first, and the sheet is dismissed afterward even when no listener is set.
            holder.root.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBackupSelected(bean, position);
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, so onBindViewHolder is never asked for a position in
            // it.
            return backups == null ? 0 : backups.size();
        }
    }

    /**
     * Caches each inflated row's views once, so binding does not repeat the lookups.
     */
    private static class BackupViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout root;
        FrameLayout iconContainer;
        ImageView deviceIcon;
        TextView deviceName;
        TextView bookmarkCount;
        TextView backupTime;

        public BackupViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.cl_root);
            iconContainer = itemView.findViewById(R.id.fl_icon_container);
            deviceIcon = itemView.findViewById(R.id.iv_device_icon);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            bookmarkCount = itemView.findViewById(R.id.tv_bookmark_count);
            backupTime = itemView.findViewById(R.id.tv_backup_time);
        }
    }
}
