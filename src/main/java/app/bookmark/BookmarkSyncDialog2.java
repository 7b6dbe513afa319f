/*
 * Builds and drives one bottom-sheet dialog for bookmark sync that can run in three modes: regular
 * sync options, a first-sync choice, or a safe-delete warning. The constructor builds the AnyLayer
 * dialog once, and every time it is shown, onShow calls refreshView, which fills in texts, applies
 * the day or night theme and then rebinds the buttons for whichever mode the set listeners select.
 * The set*Data and setOptionListener calls only store state, so they must come before show3 for
 * that state to reach the screen. Two decided flags shared between the button handlers and
 * onDismiss make sure a dismissal that is not caused by a choice still reports a cancel or ignore
 * callback.
 */
package app.bookmark;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import app.prefs.BookmarkPrefs;
import app.util.ThemeUtils;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class BookmarkSyncDialog2 {

    /**
     * Day-theme colors; in night mode applyTheme takes ThemeUtils colors instead, except for the
     * clear and disable rows, which use colorRedAlt for their descriptions.
     */
    private static final int colorTitle = Color.parseColor("#111827");
    private static final int colorSubtitle = Color.parseColor("#6B7280");
    private static final int colorIconGray = Color.parseColor("#4B5563");
    private static final int colorBlue = Color.parseColor("#2563EB");
    private static final int colorGreen = Color.parseColor("#16A34A");
    private static final int colorPurple = Color.parseColor("#9333EA");
    private static final int colorRed = Color.parseColor("#DC2626");
    private static final int colorRedLight = Color.parseColor("#F87171");
    private static final int colorRedAlt = Color.parseColor("#F87171");
    private static final int colorDivider = Color.parseColor("#F3F4F6");

    /**
     * Callbacks for the regular mode, used when neither a first-sync nor a delete-safe listener is
     * set; the clear-cloud callback only fires after the confirmation alert.
     */
    public interface SyncOptionListener {
        void onLocalToCloud();
        void onCloudToLocal();
        void onClearCloud();
        void onMerge();
        /**
         * Receives the value refreshView passes, which is the negation of the stored sync flag, so
         * it is false when sync is currently on.
         */
        void onToggleSync(boolean currentSyncEnabled);
    }

    /**
     * Callbacks for the first-sync mode; exactly one of them fires each time the sheet is shown in
     * this mode, with onCancel covering close, background tap and any other dismissal.
     */
    public interface FirstSyncListener {
        void onLocalToCloud();
        void onCloudToLocal();
        void onMerge();
        void onCancel();
    }

    /**
     * Callbacks for the safe-delete mode; close, background tap, the third button and any other
     * dismissal all end in onIgnore.
     */
    public interface DeleteSafeListener {
        void onKeepLocal();
        void onSync();
        void onIgnore();
    }

    /**
     * The dialog is built against this context, and the clear-cloud alert can only open when it is
     * an Activity.
     */
    private final Context context;
    private SyncOptionListener syncOptionListener;
    private FirstSyncListener firstSyncListener;
    private DeleteSafeListener deleteSafeListener;
    /**
     * The node counts are only used to build the subtitle text in the first-sync and delete-safe
     * modes.
     */
    private int localNodeCount;
    private int cloudNodeCount;
    private int deleteNodeCount;
    /**
     * Set to false each time the special-mode buttons are bound, and set to true before any
     * choice's callback runs, so onDismiss can tell a choice apart from a plain dismissal and fire
     * onCancel or onIgnore only once.
     */
    private boolean firstSyncDecided;
    private boolean deleteDecided;

    /**
     * Exposed so callers can reach the AnyLayer instance; refreshView reads its content view for
     * every lookup.
     */
    public DialogLayer dialog;

    /**
     * Builds the dialog right away but does not show it; listeners and counts can be set
     * afterwards because nothing is bound until onShow.
     */
    public BookmarkSyncDialog2(Context context) {
        this.context = context;
        buildDialog();
    }

    /**
     * Reads the night-mode flag once here for the overlay color; applyTheme reads it again on
     * every show so theme changes are picked up.
     */
    private void buildDialog() {
        boolean nightModeParent = isNightMode();
        // The sheet sits at the bottom and can be closed by an outside touch, the back key or a
        // swipe; each of these paths goes through onDismiss, which is where special-mode cancels
        // are reported.
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_sync_settings)
                .avoidStatusBar(true)
                .backgroundColorInt(nightModeParent ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .onSwipeListener((layer, offsetY, totalY) -> {
                    // Fades the backdrop while swiping: for a swipe progress totalY of 0.25 the
                    // backdrop alpha becomes 0.75.
                    View bgView = layer.getView(R.id.view_bg);
                    if (bgView != null) {
                        bgView.setAlpha(1 - totalY);
                    }
                })
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View view) {
                        return AnimatorFactory.bottomIn(view);
                    }

                    @Override
                    public Animator createOutAnimator(View view) {
                        return AnimatorFactory.bottomOut(view);
                    }
                })
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onShow(Layer anyLayer) {
                        // The refresh must run before the fade-in so that texts, colors and click
                        // handlers are in place on every show, not only the first one.
                        refreshView(anyLayer);
                        View bgView = anyLayer.getView(R.id.view_bg);
                        if (bgView != null)
                            bgView.animate().alpha(1f).setDuration(300).start();

                    }

                    @Override
                    public void onDismiss(Layer anyLayer) {
                        View bgView = anyLayer.getView(R.id.view_bg);
                        if (bgView != null) {
                            bgView.animate().alpha(0f).setDuration(300).start();
                        }
                        // Reports ignore only when no delete-safe button has already decided; a
                        // button sets deleteDecided before calling dismiss, so this branch does
                        // not fire a second callback.
                        if (deleteSafeListener != null && !deleteDecided) {
                            deleteDecided = true;
                            deleteSafeListener.onIgnore();
                        }
                        // Same guard for the first-sync mode: a swipe, back key or outside touch
                        // with no choice made becomes onCancel.
                        if (firstSyncListener != null && !firstSyncDecided) {
                            firstSyncDecided = true;
                            firstSyncListener.onCancel();
                        }
                    }
                });
    }

    /**
     * Any failure while reading the application's night-mode flag falls back to the day theme
     * instead of breaking the dialog.
     */
    private boolean isNightMode() {
        boolean nightModeParent;
        try {
            nightModeParent = BaseApplication.getAppContext().getNightModeParent();
        } catch (Exception ignored) {
            nightModeParent = false;
        }
        return nightModeParent;
    }

    /**
     * Each setter returns this so calls can be chained before show3.
     */
    public BookmarkSyncDialog2 setOptionListener(SyncOptionListener listener) {
        this.syncOptionListener = listener;
        return this;
    }

    /**
     * Setting this listener switches the next show into the safe-delete mode, unless a first-sync
     * listener is also set, since that mode is checked first.
     */
    public BookmarkSyncDialog2 setDeleteSafeData(int deleteNodeCount, DeleteSafeListener listener) {
        this.deleteNodeCount = deleteNodeCount;
        this.deleteSafeListener = listener;
        return this;
    }

    /**
     * Setting this listener makes the next show use the first-sync mode, which takes precedence
     * over both other modes.
     */
    public BookmarkSyncDialog2 setFirstSyncData(int localNodeCount, int cloudNodeCount,
                                                FirstSyncListener listener) {
        this.localNodeCount = localNodeCount;
        this.cloudNodeCount = cloudNodeCount;
        this.firstSyncListener = listener;
        return this;
    }

    /**
     * Reuses the regular layout's three option rows with first-sync titles and descriptions, and
     * hides the clear-cloud, divider and toggle views.
     */
    private void bindFirstSyncOptions(View contentView) {
        // Reset on each bind so a sheet shown again starts undecided and can report a cancel
        // again.
        firstSyncDecided = false;
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvLastSyncTime = contentView.findViewById(R.id.tv_last_sync_time);
        TextView tvLocalToCloudTitle = contentView.findViewById(R.id.tv_local_to_cloud_title);
        TextView tvLocalToCloudDesc = contentView.findViewById(R.id.tv_local_to_cloud_desc);
        TextView tvMergeTitle = contentView.findViewById(R.id.tv_merge_sync_title);
        TextView tvMergeDesc = contentView.findViewById(R.id.tv_merge_sync_desc);
        TextView tvCloudToLocalTitle = contentView.findViewById(R.id.tv_cloud_to_local_title);
        TextView tvCloudToLocalDesc = contentView.findViewById(R.id.tv_cloud_to_local_desc);

        if (tvTitle != null) tvTitle.setText("首次同步书签");
        if (tvLastSyncTime != null)
            tvLastSyncTime.setText("本机有 " + localNodeCount + " 个书签节点，云端有 " + cloudNodeCount + " 个，请选择同步方式");
        if (tvLocalToCloudTitle != null) tvLocalToCloudTitle.setText("本地覆盖云端");
        if (tvLocalToCloudDesc != null)
            tvLocalToCloudDesc.setText("保留本机书签，并生成新的云端版本");
        if (tvMergeTitle != null) tvMergeTitle.setText("合并");
        if (tvMergeDesc != null)
            tvMergeDesc.setText("保留两端书签并自动去重");
        if (tvCloudToLocalTitle != null) tvCloudToLocalTitle.setText("云端覆盖本地");
        if (tvCloudToLocalDesc != null)
            tvCloudToLocalDesc.setText("清空当前本地书签后使用云端版本");

        View clearCloudBtn = contentView.findViewById(R.id.btn_clear_cloud);
        View divider = contentView.findViewById(R.id.v_action_divider);
        View toggleSyncBtn = contentView.findViewById(R.id.btn_disable_sync);
        // These are set to GONE here and only given click handlers in the regular mode, so the
        // first-sync sheet offers just the three choices.
        if (clearCloudBtn != null) clearCloudBtn.setVisibility(View.GONE);
        if (divider != null) divider.setVisibility(View.GONE);
        if (toggleSyncBtn != null) toggleSyncBtn.setVisibility(View.GONE);

        View ivClose = contentView.findViewById(R.id.iv_close);
        View viewBg = contentView.findViewById(R.id.view_bg);
        View btnLocalToCloud = contentView.findViewById(R.id.btn_local_to_cloud);
        View btnMergeSync = contentView.findViewById(R.id.btn_merge_sync);
        View btnCloudToLocal = contentView.findViewById(R.id.btn_cloud_to_local);

        // Close and background taps share cancelFirstSync so that its guard keeps them from
        // reporting twice.
        if (ivClose != null) ivClose.setOnClickListener(v -> cancelFirstSync());
        if (viewBg != null) viewBg.setOnClickListener(v -> cancelFirstSync());
        if (btnLocalToCloud != null) {
            btnLocalToCloud.setOnClickListener(v -> {
                // The flag is set before the callback and the dismiss, so the onDismiss that
                // follows sees the choice as made and skips onCancel.
                firstSyncDecided = true;
                firstSyncListener.onLocalToCloud();
                dismiss();
            });
        }
        if (btnMergeSync != null) {
            btnMergeSync.setOnClickListener(v -> {
                firstSyncDecided = true;
                firstSyncListener.onMerge();
                dismiss();
            });
        }
        if (btnCloudToLocal != null) {
            btnCloudToLocal.setOnClickListener(v -> {
                firstSyncDecided = true;
                firstSyncListener.onCloudToLocal();
                dismiss();
            });
        }
    }

    /**
     * Mirrors bindFirstSyncOptions for the safe-delete mode: the three rows become keep local,
     * sync and ignore, and the subtitle shows deleteNodeCount.
     */
    private void bindDeleteSafeOptions(View contentView) {
        // Reset on each bind so the onDismiss fallback to onIgnore works again for this show.
        deleteDecided = false;
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvLastSyncTime = contentView.findViewById(R.id.tv_last_sync_time);
        TextView tvLocalToCloudTitle = contentView.findViewById(R.id.tv_local_to_cloud_title);
        TextView tvLocalToCloudDesc = contentView.findViewById(R.id.tv_local_to_cloud_desc);
        TextView tvMergeTitle = contentView.findViewById(R.id.tv_merge_sync_title);
        TextView tvMergeDesc = contentView.findViewById(R.id.tv_merge_sync_desc);
        TextView tvCloudToLocalTitle = contentView.findViewById(R.id.tv_cloud_to_local_title);
        TextView tvCloudToLocalDesc = contentView.findViewById(R.id.tv_cloud_to_local_desc);

        // As in the first-sync mode, these texts overwrite the ones refreshView set, because the
        // binder runs after them.
        if (tvTitle != null) tvTitle.setText("书签同步安全模式");
        if (tvLastSyncTime != null)
            tvLastSyncTime.setText("云端版本将删除 " + deleteNodeCount + " 个节点");
        if (tvLocalToCloudTitle != null) tvLocalToCloudTitle.setText("本地覆盖云端");
        if (tvLocalToCloudDesc != null) tvLocalToCloudDesc.setText("保留本机书签，并替换当前云端版本");
        if (tvMergeTitle != null) tvMergeTitle.setText("同步");
        if (tvMergeDesc != null) tvMergeDesc.setText("采用云端版本并执行这批删除");
        if (tvCloudToLocalTitle != null) tvCloudToLocalTitle.setText("忽略");
        if (tvCloudToLocalDesc != null) tvCloudToLocalDesc.setText("本次不修改本地或云端");

        View clearCloudBtn = contentView.findViewById(R.id.btn_clear_cloud);
        View divider = contentView.findViewById(R.id.v_action_divider);
        View toggleSyncBtn = contentView.findViewById(R.id.btn_disable_sync);
        if (clearCloudBtn != null) clearCloudBtn.setVisibility(View.GONE);
        if (divider != null) divider.setVisibility(View.GONE);
        if (toggleSyncBtn != null) toggleSyncBtn.setVisibility(View.GONE);

        View ivClose = contentView.findViewById(R.id.iv_close);
        View viewBg = contentView.findViewById(R.id.view_bg);
        View btnLocalToCloud = contentView.findViewById(R.id.btn_local_to_cloud);
        View btnMergeSync = contentView.findViewById(R.id.btn_merge_sync);
        View btnCloudToLocal = contentView.findViewById(R.id.btn_cloud_to_local);

        // Closing through the X counts as ignoring this batch of deletions, not as a separate
        // cancel.
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> {
                deleteDecided = true;
                deleteSafeListener.onIgnore();
                dismiss();
            });
        }
        if (viewBg != null) {
            viewBg.setOnClickListener(v -> {
                deleteDecided = true;
                deleteSafeListener.onIgnore();
                dismiss();
            });
        }
        // The first row keeps the local bookmarks, the middle row accepts the cloud version
        // together with its deletions, and the last row ignores.
        if (btnLocalToCloud != null) {
            btnLocalToCloud.setOnClickListener(v -> {
                deleteDecided = true;
                deleteSafeListener.onKeepLocal();
                dismiss();
            });
        }
        if (btnMergeSync != null) {
            btnMergeSync.setOnClickListener(v -> {
                deleteDecided = true;
                deleteSafeListener.onSync();
                dismiss();
            });
        }
        // The third row, which is the cloud-to-local row in the regular mode, is reused here as
        // the explicit ignore choice.
        if (btnCloudToLocal != null) {
            btnCloudToLocal.setOnClickListener(v -> {
                deleteDecided = true;
                deleteSafeListener.onIgnore();
                dismiss();
            });
        }
    }

    /**
     * Shared by close and background taps in the first-sync mode; the early return stops a second
     * tap, or the later onDismiss, from firing onCancel again.
     */
    private void cancelFirstSync() {
        if (firstSyncDecided) return;
        firstSyncDecided = true;
        firstSyncListener.onCancel();
        dismiss();
    }

    /**
     * Asks for confirmation before the destructive clear-cloud action; a context that is not an
     * Activity makes this return without showing anything or calling back.
     */
    private void showClearCloudConfirm() {
        Activity activity = getActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(com.norvanex.modulebase.R.string.tip)
                .setMessage(com.norvanex.modulebase.R.string.bookmark_sync_clear_cloud_confirm)
                .setPositiveButton(com.norvanex.modulebase.R.string.sure, (dialog, which) -> {
                    // The sheet is dismissed first and the callback runs afterwards; the negative
                    // button passes no listener, so it only closes the alert.
                    dismiss();
                    if (syncOptionListener != null) {
                        syncOptionListener.onClearCloud();
                    }
                })
                .setNegativeButton(com.norvanex.modulebase.R.string.cancel, null)
                .show();
    }

    /**
     * Styles one option row of the sheet; every lookup is null-checked, so an id missing from the
     * layout is skipped rather than failing.
     */
    private void styleOptionRow(View root, int rowId, int titleId, int descId, int iconId,
                                int rowBg, int titleColor, int descColor,
                                boolean nightMode, int iconBg, int iconColor,
                                int nightIconBg, int nightIconColor, int iconResId) {
        View row = root.findViewById(rowId);
        if (row != null) {
            row.setBackgroundResource(rowBg);
        }
        TextView title = root.findViewById(titleId);
        if (title != null) {
            title.setTextColor(titleColor);
        }
        TextView desc = root.findViewById(descId);
        if (desc != null) {
            desc.setTextColor(descColor);
        }
        ImageView icon = root.findViewById(iconId);
        if (icon != null) {
            icon.setImageResource(iconResId);
            // At night the icon background is a circle built from a color at runtime; in the day
            // theme it is a drawable resource and the icon is tinted with iconColor.
            if (nightMode) {
                icon.setBackground(ThemeUtils.createCircle(nightIconBg));
                icon.setColorFilter(nightIconColor);
            } else {
                icon.setBackgroundResource(iconBg);
                icon.setColorFilter(iconColor);
            }
        }
    }

    /**
     * Recolors the whole sheet for day or night on each show; isSyncEnabled only decides how the
     * toggle row looks.
     */
    private void applyTheme(View root, boolean isSyncEnabled) {
        boolean nightMode = isNightMode();
        View bg = root.findViewById(R.id.view_bg);
        // The backdrop uses the same overlay or shadow colors as the layer background chosen in
        // buildDialog.
        if (bg != null)
            bg.setBackgroundColor(nightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        View sheet = root.findViewById(R.id.sync_sheet);
        if (sheet != null)
            sheet.setBackgroundResource(nightMode ? R.drawable.shape_sync_settings_bg_night : R.drawable.shape_sync_settings_bg);

        View viewHandle = root.findViewById(R.id.view_handle);
        if (viewHandle != null)
            viewHandle.setBackgroundResource(nightMode ? R.drawable.bg_bookmark_sync_handle_night : R.drawable.bg_bookmark_sync_handle);

        TextView tvTitle = root.findViewById(R.id.tv_title);
        if (tvTitle != null)
            tvTitle.setTextColor(nightMode ? ThemeUtils.colorLight : colorTitle);

        TextView tvTime = root.findViewById(R.id.tv_last_sync_time);
        if (tvTime != null)
            tvTime.setTextColor(nightMode ? ThemeUtils.colorGray : colorSubtitle);

        // The header sync icon gets a green circle and a white tint at night, and a light green
        // circle with a green tint in the day theme.
        ImageView syncIcon = root.findViewById(R.id.iv_sync_icon);
        if (syncIcon != null) {
            if (nightMode) {
                syncIcon.setBackground(ThemeUtils.createCircle(ThemeUtils.colorGreen));
                syncIcon.setColorFilter(Color.WHITE);
            } else {
                syncIcon.setBackgroundResource(R.drawable.shape_circle_green_50);
                syncIcon.setColorFilter(colorGreen);
            }
        }

        ImageView ivClose = root.findViewById(R.id.iv_close);
        if (ivClose != null) {
            if (nightMode) {
                ivClose.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                ivClose.setColorFilter(ThemeUtils.colorMidGray);
            } else {
                ivClose.setBackgroundResource(R.drawable.shape_circle_gray_100);
                ivClose.setColorFilter(colorIconGray);
            }
        }

        View divider = root.findViewById(R.id.v_action_divider);
        if (divider != null)
            divider.setBackgroundColor(nightMode ? ThemeUtils.colorDark2A : colorDivider);


        // The three sync rows differ only in their accent colors and icons: upload for local to
        // cloud, sync for merge, download for cloud to local.
        styleOptionRow(root, R.id.btn_local_to_cloud,
                R.id.tv_local_to_cloud_title, R.id.tv_local_to_cloud_desc, R.id.iv_local_to_cloud_icon,
                nightMode ? R.drawable.bg_sync_option_night : R.drawable.bg_sync_option,
                nightMode ? ThemeUtils.colorLight : colorTitle,
                nightMode ? ThemeUtils.colorGray : colorSubtitle,
                nightMode,
                R.drawable.shape_rounded_xl_blue_50, colorBlue,
                ThemeUtils.colorBlue, Color.WHITE,
                R.drawable.ic_upload);

        styleOptionRow(root, R.id.btn_merge_sync,
                R.id.tv_merge_sync_title, R.id.tv_merge_sync_desc, R.id.iv_merge_sync_icon,
                nightMode ? R.drawable.bg_sync_option_night : R.drawable.bg_sync_option,
                nightMode ? ThemeUtils.colorLight : colorTitle,
                nightMode ? ThemeUtils.colorGray : colorSubtitle,
                nightMode,
                R.drawable.shape_rounded_xl_purple_50, colorPurple,
                ThemeUtils.colorPurple, Color.WHITE,
                R.drawable.ic_sync);

        styleOptionRow(root, R.id.btn_cloud_to_local,
                R.id.tv_cloud_to_local_title, R.id.tv_cloud_to_local_desc, R.id.iv_cloud_to_local_icon,
                nightMode ? R.drawable.bg_sync_option_night : R.drawable.bg_sync_option,
                nightMode ? ThemeUtils.colorLight : colorTitle,
                nightMode ? ThemeUtils.colorGray : colorSubtitle,
                nightMode,  R.drawable.shape_rounded_xl_green_50, colorGreen,
                ThemeUtils.colorGreen, Color.WHITE,  R.drawable.ic_download);


        // The clear-cloud row always gets the red row background and red text, both day and night.
        styleOptionRow(root, R.id.btn_clear_cloud,
                R.id.tv_clear_cloud_title, R.id.tv_clear_cloud_desc, R.id.iv_clear_cloud_icon,
                nightMode ? R.drawable.bg_sync_option_red_night : R.drawable.bg_sync_option_red,
                nightMode ? ThemeUtils.colorRed : colorRed,
                nightMode ? colorRedAlt : colorRedLight,
                nightMode,
                R.drawable.shape_rounded_xl_white, Color.parseColor("#EF4444"),
                ThemeUtils.colorRed, Color.WHITE,
                R.drawable.ic_bm_clear);

        // With sync on, the toggle row becomes a red disable action with a close icon; with sync
        // off, it looks like a regular green row with a cloud icon.
        if (isSyncEnabled) {
            styleOptionRow(root, R.id.btn_disable_sync,
                    R.id.tv_sync_toggle_title, R.id.tv_sync_toggle_desc, R.id.iv_toggle_sync_icon,
                    nightMode ? R.drawable.bg_sync_option_red_night : R.drawable.bg_sync_option_red,
                    nightMode ? ThemeUtils.colorRed : colorRed,
                    nightMode ? colorRedAlt : colorRedLight,
                    nightMode,
                    R.drawable.shape_rounded_xl_white, Color.parseColor("#EF4444"),
                    ThemeUtils.colorRed, Color.WHITE,
                    R.drawable.ic_close);
        } else {
            styleOptionRow(root, R.id.btn_disable_sync,
                    R.id.tv_sync_toggle_title, R.id.tv_sync_toggle_desc, R.id.iv_toggle_sync_icon,
                    nightMode ? R.drawable.bg_sync_option_night : R.drawable.bg_sync_option,
                    nightMode ? ThemeUtils.colorLight : colorTitle,
                    nightMode ? ThemeUtils.colorGray : colorSubtitle,
                    nightMode,
                    R.drawable.shape_rounded_xl_green_50, colorGreen,
                    ThemeUtils.colorGreen, Color.WHITE,
                    R.drawable.ic_bm_cloud);
        }
    }
    /**
     * Runs on every show: writes the last-sync line and the toggle texts, applies the theme and
     * then binds handlers for exactly one mode, in the order first-sync, delete-safe, regular.
     */
    protected void refreshView(Layer anyLayer) {
        View rootView = dialog.getContentView();
        TextView tvLastSyncTime = rootView.findViewById(R.id.tv_last_sync_time);
        // The last upload time is stored as a string of epoch milliseconds, and "0", which is also
        // the default, means never synced.
        String lastSyncTimeStr = BookmarkPrefs.getString("LASTUPLOADBOOKTIMEv2", "0");
        // A stored value that is not "0" is parsed and formatted as month-day hour:minute in the
        // default locale.
        if (!"0".equals(lastSyncTimeStr)) {
            try {
                long timestamp = Long.parseLong(lastSyncTimeStr);
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                String displayTime = sdf.format(new Date(timestamp));
                tvLastSyncTime.setText(context.getString(com.norvanex.modulebase.R.string.bookmark_sync_last_sync_time_format, displayTime));
            } catch (Exception e) {
                // A value that is not a number, such as "abc", makes parseLong throw, and the
                // placeholder string is shown instead.
                tvLastSyncTime.setText(com.norvanex.modulebase.R.string.bookmark_sync_last_sync_placeholder);
            }
        } else {
            // The not-synced label is put into the same format string that shows a real time.
            tvLastSyncTime.setText(context.getString(com.norvanex.modulebase.R.string.bookmark_sync_last_sync_time_format,
                    context.getString(com.norvanex.modulebase.R.string.bookmark_not_synced)));
        }

        // Sync is treated as enabled when no value has been stored yet.
        boolean isSyncEnabled = BookmarkPrefs.getBoolean("UserPreference_cbtonet", true);
        TextView tvToggleTitle = rootView.findViewById(R.id.tv_sync_toggle_title);
        TextView tvToggleDesc = rootView.findViewById(R.id.tv_sync_toggle_desc);
        // The texts offer the opposite of the current state: disable when sync is on, enable when
        // it is off.
        if (isSyncEnabled) {
            tvToggleTitle.setText(com.norvanex.modulebase.R.string.bookmark_sync_disable_title);
            tvToggleDesc.setText(com.norvanex.modulebase.R.string.bookmark_sync_disable_desc);
        } else {
            tvToggleTitle.setText(com.norvanex.modulebase.R.string.bookmark_sync_enable_title);
            tvToggleDesc.setText(com.norvanex.modulebase.R.string.bookmark_sync_enable_desc);
        }

        // The theme is applied before the mode binding so that the special modes keep the same
        // colors and only change texts, visibility and handlers.
        applyTheme(rootView, isSyncEnabled);

        // The early returns leave the regular handlers unbound, so in a special mode only that
        // mode's handlers are set on the rows.
        if (firstSyncListener != null) {
            bindFirstSyncOptions(rootView);
            return;
        }
        // Reached only when no first-sync listener is set.
        if (deleteSafeListener != null) {
            bindDeleteSafeOptions(rootView);
            return;
        }

        // In the regular mode, close and background taps just dismiss; no cancel callback exists
        // for this mode.
        View ivClose = rootView.findViewById(R.id.iv_close);
        if (ivClose != null)
            ivClose.setOnClickListener(v -> dismiss());

        View viewBg = rootView.findViewById(R.id.view_bg);
        if (viewBg != null)
            viewBg.setOnClickListener(v -> dismiss());

        // 本地覆盖云端
        View btnLocalToCloud = rootView.findViewById(R.id.btn_local_to_cloud);
        if (btnLocalToCloud != null) {
            btnLocalToCloud.setOnClickListener(v -> {
                // Each regular action checks for a listener, so without setOptionListener a tap
                // only dismisses the sheet.
                if (syncOptionListener != null)
                    syncOptionListener.onLocalToCloud();
                dismiss();
            });
        }

        // 合并同步
        View btnMergeSync = rootView.findViewById(R.id.btn_merge_sync);
        if (btnMergeSync != null) {
            btnMergeSync.setOnClickListener(v -> {
                if (syncOptionListener != null)
                    syncOptionListener.onMerge();
                dismiss();
            });
        }

        // 云端覆盖本地
        View btnCloudToLocal = rootView.findViewById(R.id.btn_cloud_to_local);
        if (btnCloudToLocal != null) {
            btnCloudToLocal.setOnClickListener(v -> {
                if (syncOptionListener != null)
                    syncOptionListener.onCloudToLocal();
                dismiss();
            });
        }

        // Clearing the cloud does not dismiss right away; the confirmation alert decides, and the
        // sheet only closes when it is confirmed.
        View btnClearCloud = rootView.findViewById(R.id.btn_clear_cloud);
        if (btnClearCloud != null)
            btnClearCloud.setOnClickListener(v -> showClearCloudConfirm());

        // 取消/开启同步
        View btnDisableSync = rootView.findViewById(R.id.btn_disable_sync);
        if (btnDisableSync != null) {
            // isSyncEnabled is the value read during this refresh, so the state passed on is the
            // one shown when the sheet opened.
            btnDisableSync.setOnClickListener(v -> {
                if (syncOptionListener != null)
                    syncOptionListener.onToggleSync(!isSyncEnabled);
                dismiss();
            });
        }
    }

    /**
     * Safe to call before the dialog exists; each dismissal path leads to onDismiss, where the
     * special-mode fallbacks run.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /** 获取 Activity（供 AlertDialog 使用） */
    public Activity getActivity() {
        // Any other kind of context, such as an application context, yields null, and the
        // clear-cloud confirmation is then skipped.
        if (context instanceof Activity) return (Activity) context;
        return null;
    }

    /**
     * Showing triggers onShow, which calls refreshView, so all setters must be called before this
     * for their data and mode to take effect.
     */
    public void show3() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
