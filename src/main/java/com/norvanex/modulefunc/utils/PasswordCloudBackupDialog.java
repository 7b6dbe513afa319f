/*
 * Shows a list of cloud password backups in a bottom-sheet layer and reports the one the user
 * taps. show builds and displays the layer. Once the layer becomes visible, bindDialogViews themes
 * the header and close button for day or night and fills the RecyclerView through BackupAdapter.
 * Tapping a row passes its backup to the listener and then dismisses the layer. Night mode is read
 * when the layer is built and when it is bound, so a mode change while the list is open doesn't
 * recolour it.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.PasswordCloudSyncBean;

import java.util.List;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public final class PasswordCloudBackupDialog {
    private final Activity activity;
    /**
     * Kept as the given reference; the adapter reads it on each bind and counts null as empty.
     */
    private final List<PasswordCloudSyncBean.Backup> backups;
    private final OnBackupSelectedListener listener;
    private DialogLayer dialog;

    public interface OnBackupSelectedListener {
        void onBackupSelected(PasswordCloudSyncBean.Backup backup);
    }

    public PasswordCloudBackupDialog(Activity activity, List<PasswordCloudSyncBean.Backup> backups, OnBackupSelectedListener listener) {
        this.activity = activity;
        this.backups = backups;
        this.listener = listener;
    }

    /**
     * Any exception from the application context is treated as day mode.
     */
    private boolean isNightMode7() {
        try {
            return BaseApplication.getAppContext().isNightMode();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs from onShow, after show has assigned dialog, so dialog.getContentView can be read. Each
     * view lookup is null-checked, so a view missing from the layout is skipped without failing.
     */
    private void bindDialogViews(Layer layer) {
        boolean isNight = isNightMode7();

        View dialogRoot = dialog.getContentView();
        if (dialogRoot != null) {
            dialogRoot.setBackgroundResource(
                    isNight ? R.drawable.bg_pwcloud_dialog_night : R.drawable.bg_pwcloud_dialog);
        }

        View handle = layer.getView(R.id.v_handle);
        if (handle != null) {
            handle.setBackgroundResource(
                    isNight ? R.drawable.bg_pwcloud_handle_night : R.drawable.bg_pwcloud_handle);
        }

        TextView title = (TextView) layer.getView(R.id.tv_title);
        if (title != null) {
            title.setTextColor(Color.parseColor(isNight ? "#E5E7EB" : "#111827"));
        }

        ImageView close = (ImageView) layer.getView(R.id.iv_close);
        if (close != null) {
            close.setBackgroundResource(
                    isNight ? R.drawable.bg_pwcloud_close_night : R.drawable.bg_pwcloud_close);
            close.setColorFilter(Color.parseColor(isNight ? "#9CA3AF" : "#4B5563"));
            // The close button goes through dismiss, like a row tap.
            close.setOnClickListener(v -> dismiss());
        }

        RecyclerView recycler = (RecyclerView) layer.getView(R.id.rv_backups);
        if (recycler != null) {
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            recycler.setAdapter(new BackupAdapter(isNight));
            recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Does nothing before show, while dialog is still null.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // Nothing is built for a finishing activity, so dialog keeps its previous value, which is
        // null if show never ran.
        if (activity.isFinishing()) {
            return;
        }

        boolean isNight = isNightMode7();
        // The scrim colour depends on isNight; 80 is the value of Gravity.BOTTOM, so the sheet
        // sits at the bottom.
        dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_password_cloud_backups)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor(isNight ? "#CC000000" : "#370C0C0C"))
                .gravity(80)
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
                })
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {
                    }

                    @Override
                    public void onShow(Layer layer) {
                        bindDialogViews(layer);
                    }
                });
        dialog.show();
    }

    private final class BackupAdapter extends RecyclerView.Adapter<BackupViewHolder> {
        /**
         * Theme flag fixed when the adapter is created, so every row matches the header coloured
         * in the same bindDialogViews call.
         */
        private final boolean isNight;

        BackupAdapter(boolean isNight) {
            this.isNight = isNight;
        }

        @Override
        public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_password_cloud_backup, parent, false);
            return new BackupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BackupViewHolder holder, int position) {
            // Colours are set on every bind because holders are reused across positions. The date
            // fills the title, and active_count fills the count format string.
            final PasswordCloudSyncBean.Backup backup = backups.get(position);
            holder.titleText.setText(backup.date);
            holder.countText.setText(
                    activity.getString(R.string.password_cloud_count_format, backup.active_count));

            holder.rootLayout.setBackgroundResource(
                    isNight ? R.drawable.bg_pwcloud_item_night : R.drawable.bg_pwcloud_item);
            holder.iconContainer.setBackgroundResource(
                    isNight ? R.drawable.bg_pwcloud_icon_night : R.drawable.bg_pwcloud_icon);
            holder.icon.setColorFilter(Color.parseColor(isNight ? "#818CF8" : "#4F46E5"));
            holder.titleText.setTextColor(Color.parseColor(isNight ? "#E5E7EB" : "#111827"));
            holder.countText.setTextColor(Color.parseColor(isNight ? "#818CF8" : "#4F46E5"));
            holder.subtitleText.setTextColor(Color.parseColor(isNight ? "#9CA3AF" : "#6B7280"));

            // The listener receives the backup before the layer is dismissed.
            holder.rootLayout.setOnClickListener(v -> {
                listener.onBackupSelected(backup);
                PasswordCloudBackupDialog.this.dismiss();
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return backups == null ? 0 : backups.size();
        }
    }

    /**
     * Looks up each row's child views once per inflated item, so binds don't repeat findViewById.
     */
    private static final class BackupViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout rootLayout;
        final FrameLayout iconContainer;
        final ImageView icon;
        final TextView titleText;
        final TextView countText;
        final TextView subtitleText;

        BackupViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.cl_root);
            iconContainer = itemView.findViewById(R.id.fl_icon_container);
            icon = itemView.findViewById(R.id.iv_icon);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_count);
            subtitleText = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
