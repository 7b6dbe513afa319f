/*
 * Shows a bottom-sheet AnyLayer dialog that asks how to reconcile local passwords with the cloud,
 * and reports the choice through one of two listener interfaces. The constructor picks the mode.
 * The conflict form shows a deletion count and offers cloud-apply, local-overwrite or ignore; the
 * sync form shows local and cloud counts and adds cancel. Theming and click wiring happen in
 * bindContent each time the layer is shown. A finished flag lets the listener be called at most
 * once, and a dismissal not caused by a choice reports ignore or cancel.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;

/**
 * 密码云端同步冲突确认弹窗。
 */
final class PasswordSyncDialog {
    interface PasswordConflictListener {
        void onCloudApply();

        void onLocalOverwrite();

        void onIgnore();
    }

    interface PasswordSyncListener {
        void onCloudApply();

        void onLocalOverwrite();

        void onIgnore();

        void onCancel();
    }

    private final Activity activity;
    private final int conflictCount;
    private final PasswordConflictListener conflictListener;
    private final PasswordSyncListener syncListener;
    private final int localCount;
    private final int cloudCount;
    /**
     * Set by the first choice; later clicks and the dismiss handler then skip the listeners.
     */
    private boolean finished;
    /**
     * Runs on every dismissal. It runs after the listener when a button caused the dismissal, and
     * before the fallback onIgnore or onCancel otherwise.
     */
    private Runnable dismissAction;
    /**
     * Assigned by show and read by bindContent and dismissDialog; while it is null, both do
     * nothing.
     */
    private per.goweii.anylayer.dialog.DialogLayer dialog;

    /**
     * Conflict mode needs a non-null listener, because the conflict click handlers call it without
     * a null check.
     */
    PasswordSyncDialog(Activity activity, int conflictCount, PasswordConflictListener conflictListener) {
        this.activity = activity;
        this.conflictCount = conflictCount;
        this.conflictListener = conflictListener;
        this.syncListener = null;
        this.localCount = 0;
        this.cloudCount = 0;
    }

    /**
     * A non-null syncListener is what bindContent and the dismiss handler test to choose sync
     * behavior.
     */
    PasswordSyncDialog(Activity activity, int localCount, int cloudCount, PasswordSyncListener listener) {
        this.activity = activity;
        this.conflictCount = 0;
        this.conflictListener = null;
        this.syncListener = listener;
        this.localCount = localCount;
        this.cloudCount = cloudCount;
    }

    /**
     * Returns this for chaining; onDismiss reads the field at dismissal time, so it can be set any
     * time before then.
     */
    PasswordSyncDialog setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
        return this;
    }

    /**
     * A finishing activity gets no dialog and no listener call. Each call builds a new layer and
     * replaces the dialog field.
     */
    void show() {
        if (activity.isFinishing()) {
            return;
        }
        dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_password_cloud_safety)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#66000000"))
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View view) {
                        return AnimatorFactory.createEnter(view);
                    }

                    @Override
                    public Animator createOutAnimator(View view) {
                        return AnimatorFactory.createExit(view);
                    }
                })
                .onVisibleChangeListener(new per.goweii.anylayer.Layer.OnVisibleChangeListener() {
                    @Override
                    public void onShow(per.goweii.anylayer.Layer layer) {
                        // Theme and handlers are applied again on every show.
                        bindContent();
                    }

                    @Override
                    public void onDismiss(per.goweii.anylayer.Layer layer) {
                        // The dismiss action runs first and always. The fallback call follows only
                        // when no choice set finished: a back press with no button tapped reports
                        // onIgnore in conflict mode, or onCancel in sync mode.
                        if (dismissAction != null) {
                            dismissAction.run();
                        }
                        if (!finished && conflictListener != null) {
                            finished = true;
                            conflictListener.onIgnore();
                        } else if (!finished && syncListener != null) {
                            finished = true;
                            syncListener.onCancel();
                        }
                    }
                });
        dialog.show();
    }

    private void bindContent() {
        // Returns quietly if show has not assigned the layer or the layer has no content view.
        if (dialog == null) {
            return;
        }
        View view = dialog.getContentView();
        if (view == null) {
            return;
        }
        // The theme is applied before the mode split, so both forms get the same colors.
        applyTheme(view);
        TextView messageView = view.findViewById(R.id.tv_message);

        // Sync mode sets all labels and handlers itself, and the conflict wiring below is skipped.
        if (syncListener != null) {
            bindSyncViews(view, messageView);
            return;
        }

        if (messageView != null) {
            // For example, a conflictCount of 3 puts 3 into the deletion message.
            messageView.setText("检测到云端将删除 " + conflictCount + " 条密码，请选择处理方式");
        }

        View closeView = view.findViewById(R.id.iv_close);
        if (closeView != null) {
            // In conflict mode the close icon and the ignore button both report onIgnore.
            closeView.setOnClickListener(v -> chooseIgnore());
        }

        View cloudApplyView = view.findViewById(R.id.btn_cloud_apply);
        if (cloudApplyView != null) {
            cloudApplyView.setOnClickListener(v -> chooseCloudApply());
        }

        View localOverwriteView = view.findViewById(R.id.btn_local_overwrite);
        if (localOverwriteView != null) {
            localOverwriteView.setOnClickListener(v -> chooseLocalOverwrite());
        }

        View ignoreView = view.findViewById(R.id.btn_ignore);
        if (ignoreView != null) {
            ignoreView.setOnClickListener(v -> chooseIgnore());
        }
    }

    /**
     * Reuses the conflict layout's ids with new texts. The cloud-apply button is labeled
     * local-overwrites-cloud and calls onCloudApply. The local-overwrite button is labeled merge
     * and calls onLocalOverwrite. The ignore button is labeled cloud-overwrites-local and calls
     * onIgnore.
     */
    private void bindSyncViews(View view, TextView messageView) {
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView cloudApplyTitle = view.findViewById(R.id.tv_cloud_apply_title);
        TextView cloudApplyDesc = view.findViewById(R.id.tv_cloud_apply_desc);
        TextView localOverwriteTitle = view.findViewById(R.id.tv_local_overwrite_title);
        TextView localOverwriteDesc = view.findViewById(R.id.tv_local_overwrite_desc);
        TextView ignoreTitle = view.findViewById(R.id.tv_ignore_title);
        TextView ignoreDesc = view.findViewById(R.id.tv_ignore_desc);

        if (titleView != null) {
            titleView.setText("首次同步密码");
        }
        if (messageView != null) {
            // For example, a localCount of 5 and a cloudCount of 8 show both counts in one
            // message.
            messageView.setText("本地有 " + localCount + " 条，云端有 " + cloudCount + " 条，请选择同步方式");
        }
        if (cloudApplyTitle != null) {
            cloudApplyTitle.setText("本地覆盖云端");
        }
        if (cloudApplyDesc != null) {
            cloudApplyDesc.setText("保留本机密码，并生成新的云端版本");
        }
        if (localOverwriteTitle != null) {
            localOverwriteTitle.setText("合并");
        }
        if (localOverwriteDesc != null) {
            localOverwriteDesc.setText("合并本地与云端密码，并自动去重");
        }
        if (ignoreTitle != null) {
            ignoreTitle.setText("云端覆盖本地");
        }
        if (ignoreDesc != null) {
            ignoreDesc.setText("清空当前本地数据后使用云端版本");
        }

        View closeView = view.findViewById(R.id.iv_close);
        if (closeView != null) {
            // The close icon cancels the sync rather than picking an option.
            closeView.setOnClickListener(v -> cancelSync());
        }

        View cloudApplyView = view.findViewById(R.id.btn_cloud_apply);
        if (cloudApplyView != null) {
            // The integer codes are decoded in chooseAction: 1 is cloud apply, 0 is local
            // overwrite and 2 is ignore.
            cloudApplyView.setOnClickListener(v -> chooseAction(1));
        }

        View localOverwriteView = view.findViewById(R.id.btn_local_overwrite);
        if (localOverwriteView != null) {
            localOverwriteView.setOnClickListener(v -> chooseAction(0));
        }

        View ignoreView = view.findViewById(R.id.btn_ignore);
        if (ignoreView != null) {
            ignoreView.setOnClickListener(v -> chooseAction(2));
        }
    }

    /**
     * Any code other than 0 or 1 falls through to onIgnore, so 2 and, say, 7 act the same. The
     * listener runs before dismissDialog, so when onDismiss sees finished set it skips the
     * fallback.
     */
    private void chooseAction(int action) {
        if (finished || syncListener == null) {
            return;
        }
        finished = true;
        if (action == 0) {
            syncListener.onLocalOverwrite();
        } else if (action == 1) {
            syncListener.onCloudApply();
        } else {
            syncListener.onIgnore();
        }
        dismissDialog();
    }

    /**
     * Marks finished before reporting onCancel, so the dismiss handler does not report it a second
     * time.
     */
    private void cancelSync() {
        if (finished || syncListener == null) {
            return;
        }
        finished = true;
        syncListener.onCancel();
        dismissDialog();
    }

    /**
     * Each conflict choice sets finished, calls the listener and then dismisses; the dismiss
     * handler then runs only dismissAction.
     */
    private void chooseCloudApply() {
        if (finished) {
            return;
        }
        finished = true;
        conflictListener.onCloudApply();
        dismissDialog();
    }

    private void chooseLocalOverwrite() {
        if (finished) {
            return;
        }
        finished = true;
        conflictListener.onLocalOverwrite();
        dismissDialog();
    }

    private void chooseIgnore() {
        if (finished) {
            return;
        }
        finished = true;
        conflictListener.onIgnore();
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Any failure reading the app's night flag falls back to the day theme.
     */
    private boolean isNightMode9() {
        try {
            return BaseApplication.getAppContext().isNightMode();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Picks night or day drawables and two text colors: titles get the primary color, and the
     * message and descriptions get the secondary one. Each lookup is null-checked, so a layout
     * missing one of these ids still themes the rest.
     */
    private void applyTheme(View view) {
        boolean night = isNightMode9();
        int card = night ? R.drawable.bg_pwcloud_dialog_night : R.drawable.bg_pwcloud_dialog;
        view.setBackgroundResource(card);

        View handle = view.findViewById(R.id.v_handle);
        if (handle != null) {
            handle.setBackgroundResource(night ? R.drawable.bg_pwcloud_handle_night : R.drawable.bg_pwcloud_handle);
        }

        ImageView close = view.findViewById(R.id.iv_close);
        if (close != null) {
            close.setBackgroundResource(night ? R.drawable.bg_pwcloud_close_night : R.drawable.bg_pwcloud_close);
            close.setColorFilter(Color.parseColor(night ? "#9CA3AF" : "#4B5563"));
        }

        int primary = Color.parseColor(night ? "#E5E7EB" : "#111827");
        int secondary = Color.parseColor(night ? "#9CA3AF" : "#6B7280");

        // All three option rows share one background drawable per theme.
        int[] itemIds = new int[]{
                R.id.btn_cloud_apply,
                R.id.btn_local_overwrite,
                R.id.btn_ignore
        };
        for (int id : itemIds) {
            View item = view.findViewById(id);
            if (item != null) {
                item.setBackgroundResource(night ? R.drawable.bg_pwcloud_item_night : R.drawable.bg_pwcloud_item);
            }
        }

        // Includes tv_title, which the conflict form leaves with its layout text but still
        // recolors.
        int[] titleIds = new int[]{
                R.id.tv_title,
                R.id.tv_cloud_apply_title,
                R.id.tv_local_overwrite_title,
                R.id.tv_ignore_title
        };
        for (int id : titleIds) {
            TextView tv = view.findViewById(id);
            if (tv != null) {
                tv.setTextColor(primary);
            }
        }

        int[] descIds = new int[]{
                R.id.tv_message,
                R.id.tv_cloud_apply_desc,
                R.id.tv_local_overwrite_desc,
                R.id.tv_ignore_desc
        };
        for (int id : descIds) {
            TextView tv = view.findViewById(id);
            if (tv != null) {
                tv.setTextColor(secondary);
            }
        }
    }
}
