/*
 * Shows the list of ad-block rule subscriptions and lets the user add, update, view, delete and
 * enable or disable them, with a staged progress dialog during imports. Import work runs on worker
 * threads. Its progress reports are posted to the main thread as ImportState objects.
 * handleImportState shows the current stage at once, queues later stages in pendingStates, and
 * uses the main-thread handler so each stage stays on screen at least
 * IMPORT_STAGE_MIN_DURATION_MS. finishImport marks the final result, and once the completed stage
 * has shown long enough, finishRunnable resets the state and dismisses the dialog. The rules list
 * is shared with SettleAdapter and is refilled in place by reloadRules.
 */
package com.norvanex.moduleadblockview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.plug.UText;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulebase.views.PointPopupMenu;
import com.norvanex.modulebase.views.pullListView.ItemPopupMenu;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.adblock.AdBlockManager;
import app.browser.nav.SubscribeWebView;
import com.example.moduledatabase.sql.WhiteProviderWrapper;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;

public class AdDingyueSettleActivity extends BaseBackActivity {
    /**
     * Stage numbers run 1 to 4 in display order; findNextPendingStage scans upward through them,
     * and handleImportState drops any report whose stage is lower than the one on screen.
     */
    private static final int STAGE_SOURCE_READY = 1;
    private static final int STAGE_RULES_PARSED = 2;
    private static final int STAGE_SAVING_SUBSCRIPTION = 3;
    private static final int STAGE_COMPLETED = 4;

    /**
     * Minimum time, in uptime milliseconds, a stage stays visible before the next queued stage or
     * the final close is shown, so quick stages do not flash past.
     */
    private static final long IMPORT_STAGE_MIN_DURATION_MS = 600;

    /**
     * Set to this activity in onCreate before initViews, because the theme code reads colours and
     * drawables through it.
     */
    Context context7;

    /**
     * Shared with SettleAdapter, which reads it directly, so reloadRules clears and refills this
     * same list rather than replacing it.
     */
    final ArrayList<AdRuleBeans> rules = new ArrayList<>();
    // 列表
    private ListView listView3;
    // 空状态
    private LinearLayout emptyLayout;
    private SubscribeWebView ruleWebView;

    // 适配器
    private SettleAdapter adapter;
    private AppCompatImageButton fabAdd;
    private CustomDialog importDialog;
    private View dialogView;
    private View importLayout;
    private View importDivider;
    private FrameLayout iconContainer;
    private ProgressBar importProgress;
    private ProgressBar importTimeline;
    private TextView importTitle;
    private TextView importSummary;
    private TextView importPercent;
    private TextView importStep1;
    private TextView importStep2;
    private TextView importStep3;
    private TextView importStep4;
    /**
     * Bound to the main looper so all import-state changes and view updates run on the UI thread
     * without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed to postAtTime as the token for both runnables, so
     * removeCallbacksAndMessages(handlerToken) cancels every delayed step at once.
     */
    private final Object handlerToken = new Object();
    /**
     * At most one queued state per stage, keyed by stage number; a newer report for the same stage
     * overwrites the older one, so only the latest progress of a stage is shown.
     */
    private final SparseArray<ImportState> pendingStates = new SparseArray<>();
    /**
     * Posted by scheduleProcessNext for the time the current stage's minimum display time ends.
     */
    private final Runnable processNextRunnable = new Runnable() {
        @Override
        public void run() {
            processNextState();
        }
    };
    /**
     * Posted by scheduleFinishCheck; checks importing again because the dialog may have been
     * dismissed, or a new import reset, between posting and running.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (importing) {
                resetImportState();
            }
        }
    };
    private View rootSubscriptionPage;
    private ImageView emptyIcon;
    private TextView emptyTitle;
    /**
     * True from startImport until reset or dialog dismissal; every scheduling and display method
     * returns early when this is false.
     */
    private boolean importing = false;
    /**
     * Zero means no stage has been shown yet in this import, so the first report is displayed
     * without waiting.
     */
    private int currentStage = 0;
    /**
     * Uptime when currentStage was first shown; the minimum-duration waits count from here.
     */
    private long stageStartTime = 0L;
    /**
     * Set only by finishImport, so the dialog closes after the caller's final result even if the
     * rule listener has already reported the completed stage.
     */
    private boolean progressReported = false;

    /**
     * Runs when the current stage's minimum time has passed: shows the lowest queued stage and
     * reschedules, or, with nothing queued, checks whether the import may close.
     */
    private void processNextState() {
        if (!importing) {
            return;
        }

        int nextStage = findNextPendingStage();
        if (nextStage == -1) {
            scheduleFinishCheck();
            return;
        }

        ImportState nextState = pendingStates.get(nextStage);
        // Removed before showing so the same state is not taken again by the next run.
        pendingStates.remove(nextStage);
        showImportState(nextState);
        // Rescheduled after showing because showImportState has just reset stageStartTime, so the
        // next queued stage waits a full minimum interval.
        scheduleProcessNext();
        scheduleFinishCheck();
    }

    /**
     * Restyles the import dialog for night or day mode; returns when the dialog has not been
     * inflated yet. The percent text uses the green accent in both modes.
     */
    private void refreshImportDialogTheme() {
        if (importLayout == null) {
            return;
        }
        if (BaseApplication.getAppContext().getNightModeParent()) {
            importLayout.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 28));
            if (importDivider != null) {
                importDivider.setBackgroundColor(ThemeUtils.colorDark2A);
            }
            if (iconContainer != null) {
                iconContainer.setBackground(ThemeUtils.createRoundRectPx(context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green), ScreenUtils.dpToPx(14f)));
            }
            if (importTitle != null) {
                importTitle.setTextColor(ThemeUtils.colorLight);
            }
            if (importSummary != null) {
                importSummary.setTextColor(ThemeUtils.colorGray);
            }
            if (importPercent != null) {
                importPercent.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green));
            }
            setStepTextColor(ThemeUtils.colorGray);
        } else {
            importLayout.setBackground(context7.getResources().getDrawable(R.drawable.bg_flat_rounded_28));
            if (importDivider != null) {
                importDivider.setBackgroundColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_border));
            }
            if (iconContainer != null) {
                iconContainer.setBackground(context7.getResources().getDrawable(R.drawable.bg_icon_green_rounded_14));
            }
            if (importTitle != null) {
                importTitle.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_main));
            }
            if (importSummary != null) {
                importSummary.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
            }
            if (importPercent != null) {
                importPercent.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green));
            }
            setStepTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
        }
    }

    /**
     * Draws one state into the dialog. stageStartTime is reset only when the stage changes, so
     * repeated progress for the same stage does not extend its minimum display time.
     */
    private void showImportState(ImportState state) {
        if (state == null || !importing) {
            return;
        }

        if (currentStage != state.stage) {
            currentStage = state.stage;
            stageStartTime = SystemClock.uptimeMillis();
        } else if (stageStartTime == 0L) {
            stageStartTime = SystemClock.uptimeMillis();
        }

        // A terminal state always reads 100 percent; otherwise the percent comes from the stage
        // and its done/total counts.
        int percent = state.isTerminal() ? 100 : calculateStagePercent(state.stage, state.progressDone, state.progressTotal);
        if (importSummary != null) {
            importSummary.setText(state.message);
        }
        if (importPercent != null) {
            importPercent.setText(getString(com.norvanex.modulebase.R.string.ad_import_percent_format, percent));
        }
        if (importTimeline != null) {
            importTimeline.setIndeterminate(false);
            importTimeline.setProgress(percent);
        }
        // The spinner stays indeterminate during work and turns into a full bar only for the
        // completed or terminal state, while the timeline bar always shows the computed percent.
        if (importProgress != null) {
            if (state.stage == STAGE_COMPLETED || state.isTerminal()) {
                importProgress.setIndeterminate(false);
                importProgress.setProgress(100);
            } else {
                importProgress.setIndeterminate(true);
            }
        }

        if (state.isTerminal()) {
            showTerminalImportState(state);
            return;
        }

        // Each stage fills the earlier steps with their fixed finished labels and writes its own
        // live message into its step line, so steps read as done up to the current one.
        if (state.stage == STAGE_SOURCE_READY) {
            importStep1.setText(formatStepText(1, state.message));
            return;
        }

        if (state.stage == STAGE_RULES_PARSED) {
            importStep1.setText(formatStepText(1, getString(com.norvanex.modulebase.R.string.ad_import_stage_source_ready)));
            // Only the parsing stage appends a done/total suffix, since it is the stage with a
            // meaningful count.
            importStep2.setText(formatStepText(2, state.message + formatProgressSuffix(state.progressDone, state.progressTotal)));
            return;
        }

        if (state.stage == STAGE_SAVING_SUBSCRIPTION) {
            importStep1.setText(formatStepText(1, getString(com.norvanex.modulebase.R.string.ad_import_stage_source_ready)));
            importStep2.setText(formatStepText(2, getString(com.norvanex.modulebase.R.string.ad_import_stage_rules_parsed)));
            importStep3.setText(formatStepText(3, state.message));
            return;
        }

        if (state.stage == STAGE_COMPLETED) {
            importStep1.setText(formatStepText(1, getString(com.norvanex.modulebase.R.string.ad_import_stage_source_ready)));
            importStep2.setText(formatStepText(2, getString(com.norvanex.modulebase.R.string.ad_import_stage_rules_parsed)));
            importStep3.setText(formatStepText(3, getString(com.norvanex.modulebase.R.string.ad_import_stage_saving_subscription)));
            importStep4.setText(formatStepText(4, state.message));
        }
    }

    /**
     * Applies the day or night palette to the page, the empty state, the add button and the import
     * dialog. Its final notifyDataSetChanged makes every visible card rebind and so pick up the
     * new theme through applyThemeToRuleCard.
     */
    private void applyThemeToSubscriptionPage() {
        boolean isDarkMode = BaseApplication.getAppContext().getNightModeParent();

        if (rootSubscriptionPage != null) {
            rootSubscriptionPage.setBackgroundColor(
                    isDarkMode ? ThemeUtils.colorBlack : context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_bg));
        }
        if (emptyTitle != null) {
            emptyTitle.setTextColor(isDarkMode ? ThemeUtils.colorGray : context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
        }
        if (emptyIcon != null) {
            emptyIcon.setColorFilter(isDarkMode ? ThemeUtils.colorDark2A : context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_border));
        }
        if (fabAdd != null) {
            ViewCompat.setBackgroundTintList(fabAdd, ColorStateList.valueOf(context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green)));
        }
        refreshImportDialogTheme();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Themes one card for the current mode, after getView has set the status tag for the rule's
     * state. Each view is null-checked so a layout without one of them still binds.
     */
    private void applyThemeToRuleCard(SettleAdapter.RuleCardHolder holder, View rowView) {
        if (BaseApplication.getAppContext().getNightModeParent()) {
            if (holder.cardLayout != null) {
                holder.cardLayout.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 28));
            }
            if (holder.iconContainer != null) {
                holder.iconContainer.setBackground(ThemeUtils.createRoundRectPx(context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green), ScreenUtils.dpToPx(14f)));
            }
            if (holder.divider != null) {
                holder.divider.setBackgroundColor(ThemeUtils.colorDark2A);
            }
            if (holder.nameText != null) {
                holder.nameText.setTextColor(ThemeUtils.colorLight);
            }
            if (holder.ruleCountText != null) {
                holder.ruleCountText.setTextColor(ThemeUtils.colorGray);
            }
            if (holder.updateTimeText != null) {
                holder.updateTimeText.setTextColor(ThemeUtils.colorGray);
            }
            if (holder.updateTimeIcon != null) {
                holder.updateTimeIcon.setColorFilter(ThemeUtils.colorGray);
            }
            if (holder.moreButton != null) {
                holder.moreButton.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 10));
                holder.moreButton.setColorFilter(ThemeUtils.colorLight);
            }
            // Update status tag theme
            if (holder.statusTag != null && !holder.enableSwitch.isChecked()) {
                // An enabled tag keeps the green look getView gave it; only a disabled tag is
                // recoloured for the dark card. In day mode the tag is left as getView set it.
                holder.statusTag.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 10));
                holder.statusTag.setTextColor(ThemeUtils.colorGray);
            }
        } else {
            if (holder.cardLayout != null) {
                holder.cardLayout.setBackground(context7.getResources().getDrawable(R.drawable.bg_flat_rounded_28));
            }
            if (holder.iconContainer != null) {
                holder.iconContainer.setBackground(context7.getResources().getDrawable(R.drawable.bg_icon_green_rounded_14));
            }
            if (holder.divider != null) {
                holder.divider.setBackgroundColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_border));
            }
            if (holder.nameText != null) {
                holder.nameText.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_main));
            }
            if (holder.ruleCountText != null) {
                holder.ruleCountText.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
            }
            if (holder.updateTimeText != null) {
                holder.updateTimeText.setTextColor(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
            }
            if (holder.updateTimeIcon != null) {
                holder.updateTimeIcon.setColorFilter(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));
            }
            if (holder.moreButton != null) {
                holder.moreButton.setBackground(context7.getResources().getDrawable(R.drawable.bg_gray_rounded_10));
                holder.moreButton.setColorFilter(context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_main));
            }
        }
    }

    /**
     * On success the first three steps are marked finished before the final message; on failure
     * those steps keep whatever they last showed, so the user sees where the import stopped.
     */
    private void showTerminalImportState(ImportState state) {
        if (state.success) {
            importStep1.setText(formatStepText(1, getString(com.norvanex.modulebase.R.string.ad_import_stage_source_ready)));
            importStep2.setText(formatStepText(2, getString(com.norvanex.modulebase.R.string.ad_import_stage_rules_parsed)));
            importStep3.setText(formatStepText(3, getString(com.norvanex.modulebase.R.string.ad_import_stage_saving_subscription)));
        }
        importStep4.setText(formatStepText(4, state.message));
    }

    /**
     * Wires the header: the settle button opens the add-source menu, the more button refreshes
     * every subscription, and back closes the page. Both header icons are replaced with add and
     * refresh images.
     */
    private void initViews() {
        CustomNewUiHeader shTop = findViewById(R.id.sh_top);

        shTop.setTitle(R.string.ads_2);
        shTop.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shTop.setSettleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupForView(v);
            }
        });
        shTop.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAllSubscriptions();
            }
        });

        int iconPadding = ScreenUtils.dpToPx(9);
        ImageView ivSettle = shTop.findViewById(R.id.iv_settle);
        ivSettle.setImageResource(com.norvanex.modulebase.R.drawable.ic_add);
        ivSettle.setColorFilter(0xFF888888);
        ivSettle.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        ImageView ivMore = shTop.findViewById(R.id.iv_more);
        ivMore.setImageResource(com.norvanex.modulebase.R.drawable.ph_arrows_counter_clockwise_fill);
        ivMore.setColorFilter(0xFF888888);
        ivMore.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        rootSubscriptionPage = findViewById(R.id.root_subscription_page);
        listView3 = findViewById(R.id.mylist);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyIcon = findViewById(R.id.iv_empty_icon);
        emptyTitle = findViewById(R.id.tv_empty_title);
        fabAdd = findViewById(R.id.fab_add);
        // Clears import state before any dialog exists, so the first startImport starts from stage
        // 0 with no queued states.
        resetImportState();
        applyThemeToSubscriptionPage();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupForView(v);
            }
        });
    }

    /**
     * Adapter from the rule manager's progress callback into postImportState; a null message
     * becomes an empty string so the step text never shows null.
     */
    final AdManager.OnRuleProcessListener createRuleProcessListener() {
        return new AdManager.OnRuleProcessListener() {
            @Override
            public void onProgress(int stage, int done, int total, String message) {
                postImportState(stage, done, total, message == null ? "" : message);
            }
        };
    }

    /**
     * May be called from worker threads, so building and handling the state is moved onto the UI
     * thread, where all import fields are read and written.
     */
    final void postImportState(int stage, int done, int total, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleImportState(new ImportState(stage, done, total, message == null ? "" : message));
            }
        });
    }

    /**
     * Routes a report: the first one is shown at once; reports for an older stage are ignored;
     * reports for the stage on screen update it in place; reports for a later stage are queued.
     * Example: stage 2 shown at uptime 1000 and stage 3 arriving at 1200 is queued and shown at
     * 1600.
     */
    private void handleImportState(ImportState state) {
        if (!importing || state == null) {
            return;
        }

        if (currentStage == 0) {
            showImportState(state);
            scheduleProcessNext();
            scheduleFinishCheck();
            return;
        }

        if (state.stage < currentStage) {
            return;
        }

        if (state.stage == currentStage) {
            showImportState(state);
            scheduleProcessNext();
            scheduleFinishCheck();
            return;
        }

        pendingStates.put(state.stage, state);
        scheduleProcessNext();
    }

    /**
     * Builds the dialog only when none is held or the activity is finishing. The views are looked
     * up once here and reused until resetImportState drops them.
     */
    private void ensureImportDialog() {
        if (importDialog != null && dialogView != null && !isFinishing()) {
            return;
        }

        dialogView = LayoutInflater.from(context7).inflate(R.layout.dialog_import_progress, null, false);
        importLayout = dialogView.findViewById(R.id.layout_import_dialog);
        importDivider = dialogView.findViewById(R.id.view_import_divider);
        iconContainer = dialogView.findViewById(R.id.fl_import_icon);
        importProgress = dialogView.findViewById(R.id.pb_import_progress);
        importTimeline = dialogView.findViewById(R.id.pb_import_timeline);
        importTitle = dialogView.findViewById(R.id.tv_import_title);
        importSummary = dialogView.findViewById(R.id.tv_import_summary);
        importPercent = dialogView.findViewById(R.id.tv_import_percent);
        importStep1 = dialogView.findViewById(R.id.tv_import_step_1);
        importStep2 = dialogView.findViewById(R.id.tv_import_step_2);
        importStep3 = dialogView.findViewById(R.id.tv_import_step_3);
        importStep4 = dialogView.findViewById(R.id.tv_import_step_4);
        refreshImportDialogTheme();

        importDialog = CustomDialog.build((AppCompatActivity) context7, dialogView)
                .setCancelable(false);
        // A dismissal from any source stops the import flow, so later reports and queued runnables
        // do nothing.
        importDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                importing = false;
            }
        });
    }

    /**
     * Returns the lowest queued stage above the one on screen, or -1 when none; stages at or below
     * currentStage are never returned.
     */
    private int findNextPendingStage() {
        for (int stage = currentStage + 1; stage <= STAGE_COMPLETED; stage++) {
            if (pendingStates.get(stage) != null) {
                return stage;
            }
        }
        return -1;
    }

    /**
     * Returns an empty suffix when the total is unknown (zero or negative). done is capped at
     * total, so done 120 with total 100 is formatted as 100 and 100.
     */
    private String formatProgressSuffix(int done, int total) {
        if (total <= 0) {
            return "";
        }
        return getString(com.norvanex.modulebase.R.string.ad_import_progress_suffix_format, Math.min(done, total), total);
    }

    /**
     * Ends any import: cancels all posted runnables, empties the queue, dismisses the dialog and
     * drops every dialog view, so the next startImport inflates a fresh dialog.
     */
    private void resetImportState() {
        importing = false;
        handler.removeCallbacksAndMessages(handlerToken);
        handler.removeCallbacks(processNextRunnable);
        handler.removeCallbacks(finishRunnable);
        pendingStates.clear();
        currentStage = 0;
        stageStartTime = 0L;
        progressReported = false;
        if (importDialog != null) {
            importDialog.doDismiss();
        }
        importDialog = null;
        dialogView = null;
        importLayout = null;
        importDivider = null;
        iconContainer = null;
        importProgress = null;
        importTimeline = null;
        importTitle = null;
        importSummary = null;
        importPercent = null;
        importStep1 = null;
        importStep2 = null;
        importStep3 = null;
        importStep4 = null;
    }

    /**
     * Maps a stage and its counts to an overall percent. total of zero or less becomes 1 and done
     * is clamped into 0..total. Source ready gives 6, or 20 once done is above 0; parsing spans 20
     * to 80, e.g. 30 of 60 gives 20 + 30 = 50; saving gives 90; completed gives 100; any other
     * stage gives 0.
     */
    private int calculateStagePercent(int stage, int done, int total) {
        int safeTotal = total <= 0 ? 1 : total;
        int safeDone = Math.max(0, Math.min(done, safeTotal));
        if (stage == STAGE_SOURCE_READY) {
            return safeDone > 0 ? 20 : 6;
        }
        if (stage == STAGE_RULES_PARSED) {
            return 20 + (int) (60f * safeDone / safeTotal);
        }
        if (stage == STAGE_SAVING_SUBSCRIPTION) {
            return 90;
        }
        if (stage == STAGE_COMPLETED) {
            return 100;
        }
        return 0;
    }

    /**
     * Does nothing when there are no subscriptions; otherwise shows a wait dialog and hands the
     * update work to the thread pool.
     */
    private void updateAllSubscriptions() {
        if (rules.isEmpty()) {
            return;
        }
        WaitDialog.show((AppCompatActivity) context7, getString(com.norvanex.modulebase.R.string.ad_subscription_update_all));
        GeekThreadPools.executeWithGeekThreadPool(new SubscriptionUpdateRunnable(this));
    }

    /**
     * Posts the close only when the final result is reported, nothing is queued and the completed
     * stage is on screen; the delay is whatever remains of its minimum display time. Example:
     * completed stage shown at 5000 and checked at 5200 posts the close for 5600.
     */
    private void scheduleFinishCheck() {
        // Removed first so repeated checks keep a single pending close.
        handler.removeCallbacks(finishRunnable);
        if (!importing || !progressReported || findNextPendingStage() != -1 || currentStage != STAGE_COMPLETED) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long remain = Math.max(0L, IMPORT_STAGE_MIN_DURATION_MS - (now - stageStartTime));
        handler.postAtTime(finishRunnable, handlerToken, now + remain);
    }

    /**
     * Posts processNextRunnable for the end of the current stage's minimum time, or immediately
     * when no stage is shown yet; nothing is posted when the queue is empty.
     */
    private void scheduleProcessNext() {
        handler.removeCallbacks(processNextRunnable);
        if (!importing || findNextPendingStage() == -1) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        long remain = 0L;
        if (currentStage != 0) {
            remain = Math.max(0L, IMPORT_STAGE_MIN_DURATION_MS - (now - stageStartTime));
        }
        handler.postAtTime(processNextRunnable, handlerToken, now + remain);
    }

    /**
     * Opens or reuses the dialog and resets the stage machine before setting importing, so
     * runnables from an earlier import are cancelled and cannot act on this one. The views are
     * then set to the waiting text with indeterminate bars.
     */
    final void startImport(String title) {
        ensureImportDialog();
        handler.removeCallbacksAndMessages(handlerToken);
        pendingStates.clear();
        currentStage = 0;
        stageStartTime = 0L;
        progressReported = false;
        importing = true;
        if (importDialog != null && !importDialog.isShow) {
            importDialog.show();
        }
        if (importTitle != null) {
            importTitle.setText(title);
        }
        if (importSummary != null) {
            importSummary.setText(com.norvanex.modulebase.R.string.ad_import_preparing);
        }
        if (importPercent != null) {
            importPercent.setText(getString(com.norvanex.modulebase.R.string.ad_import_percent_format, 0));
        }
        if (importProgress != null) {
            importProgress.setIndeterminate(true);
        }
        if (importTimeline != null) {
            importTimeline.setIndeterminate(true);
            importTimeline.setProgress(0);
        }
        if (importStep1 != null) {
            importStep1.setText(com.norvanex.modulebase.R.string.ad_import_step_1_waiting);
        }
        if (importStep2 != null) {
            importStep2.setText(com.norvanex.modulebase.R.string.ad_import_step_2_waiting);
        }
        if (importStep3 != null) {
            importStep3.setText(com.norvanex.modulebase.R.string.ad_import_step_3_waiting);
        }
        if (importStep4 != null) {
            importStep4.setText(com.norvanex.modulebase.R.string.ad_import_step_4_waiting);
        }
        refreshImportDialogTheme();
    }

    /**
     * Uses the anchor's position as reported by getX/getY, which is relative to its parent, as the
     * point for the add-source menu.
     */
    private void showPopupForView(View anchor) {
        Point p = new Point();
        p.x = (int) anchor.getX();
        p.y = (int) anchor.getY();
        showPopupMenuAt(p);
    }

    /**
     * Menu for one card. The rule is read once when the menu opens, so the actions work on that
     * rule even if the list changes later.
     */
    private void showRuleItemMenu(View anchor, int position) {
        final AdRuleBeans rule = rules.get(position);
        new ItemPopupMenu(anchor,
                new String[]{getString(com.norvanex.modulebase.R.string.ad_subscription_item_update), getString(com.norvanex.modulebase.R.string.ad_subscription_item_view),
                        getString(com.norvanex.modulebase.R.string.ad_subscription_item_delete)},
                new ItemPopupMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        switch (which) {
                            case 0: {
                                // A rule with no URL came from a local file and has no online
                                // source to fetch again.
                                if (TextUtils.isEmpty(rule.getUrl())) {
                                    ToastUtils.show(context7, getString(com.norvanex.modulebase.R.string.ad_subscription_local_rules_cannot_update_online));
                                    break;
                                }
                                startImport(getString(com.norvanex.modulebase.R.string.ad_import_update_subscription_title));
                                // Shows stage 1 at once with 0 of 1 done, which
                                // calculateStagePercent maps to 6 percent.
                                postImportState(STAGE_SOURCE_READY, 0, 1, getString(com.norvanex.modulebase.R.string.ad_import_loading_subscription_proxy));
                                AdManager.INSTANCE.updateSubscriptionWithProgress(rule.getId(),
                                        new AdManager.OnUpdateListener() {
                                            @Override
                                            public void onSuccess() {
                                                // Wrapped in runOnUiThread so the list reload and
                                                // dialog update run on the main thread whichever
                                                // thread calls back.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Reloaded before finishing so the list already
                                                        // shows the new rule count when the dialog closes.
                                                        reloadRules();
                                                        finishImport(true, getString(com.norvanex.modulebase.R.string.ad_import_summary_update_completed));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.show(context7, getString(com.norvanex.modulebase.R.string.ad_subscription_update_failed));
                                                        finishImport(false, getString(com.norvanex.modulebase.R.string.ad_import_summary_update_failed));
                                                    }
                                                });
                                            }
                                        }, createRuleProcessListener());
                                break;
                            }
                            case 1: {
                                FullScreenDialog.show((AppCompatActivity) context7, R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                                    @Override
                                    public void onBind(FullScreenDialog dialog, View contentView) {
                                        ViewGroup viewGroup = contentView.findViewById(R.id.v_root);
                                        ruleWebView = new SubscribeWebView(context7, viewGroup, new SubscribeWebView.TabSessionCallback() {
                                            @Override
                                            public void onReady(SubscribeWebView subWeb) {
                                                // The rule text is read from the rule directory
                                                // under the rule's name and shown as a local file
                                                // page.
                                                String path = FileUtils.getRuleDir() + "/" + rule.getName();
                                                subWeb.loadUrl("file://" + path);
                                                // SubscribeWebView does not attach itself to the parent it is given.
                                                viewGroup.addView(subWeb.getContentView());
                                            }

                                        }, true);
                                    }
                                }).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Releases the web view when the full-screen dialog closes
                                        // and detaches its content from the container; errors are
                                        // only printed.
                                        if (ruleWebView != null) {
                                            try {
                                                ruleWebView.destroy();
                                                ruleWebView.loadUrl("about:blank");
                                                ((ViewGroup) ruleWebView.getContentView().getParent()).removeAllViews();
                                                ruleWebView = null;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).setOkButton(R.string.close)
                                        .setTitle(AdManager.INSTANCE.getSubscriptionTitle(rule));
                                break;
                            }
                            case 2: {
                                // The default whitelist subscription is kept and cannot be
                                // removed.
                                if (AdBlockManager.isWhiteListBean(rule)) {
                                    ToastUtils.show(context7, getString(com.norvanex.modulebase.R.string.ad_subscription_default_rule_cannot_delete));
                                    break;
                                }
                                WaitDialog.show((AppCompatActivity) context7, getString(com.norvanex.modulebase.R.string.ad_subscription_deleting));
                                // Removal runs on the thread pool; the list reload afterwards goes
                                // back to the main thread.
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdManager.INSTANCE.removeSubscription(rule.getId());

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Closes the wait dialog opened before the removal
                                                // started.
                                                TipDialog.dismiss();
                                                reloadRules();
                                            }
                                        });
                                    }
                                });
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                , 3);
    }

    /**
     * Formats one step line from its index and text using the shared step format resource.
     */
    private String formatStepText(int stageIndex, String message) {
        return getString(com.norvanex.modulebase.R.string.ad_import_step_waiting_format, stageIndex, message);
    }

    /**
     * Callable from any thread. Returns when no dialog is held, for example after a reset.
     * progressReported is set before the terminal state is handled so the close check inside that
     * handling can succeed.
     */
    final void finishImport(boolean success, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (importDialog == null) {
                    return;
                }
                progressReported = true;
                handleImportState(ImportState.finished(success, message));
                scheduleFinishCheck();
            }
        });
    }

    /**
     * Applies one colour to all four step lines, skipping any not yet inflated.
     */
    private void setStepTextColor(int color) {
        if (importStep1 != null) {
            importStep1.setTextColor(color);
        }
        if (importStep2 != null) {
            importStep2.setTextColor(color);
        }
        if (importStep3 != null) {
            importStep3.setTextColor(color);
        }
        if (importStep4 != null) {
            importStep4.setTextColor(color);
        }
    }

    /**
     * Add-source menu offering network and local import; item clicks go to MenuClickListener with
     * this activity.
     */
    public void showPopupMenuAt(Point point) {
        PointPopupMenu popupMenu = new PointPopupMenu((Activity) context7);
        popupMenu.setItems(getString(R.string.from_net),
                getString(R.string.form_local));
        popupMenu.showAtPoint(point);
        popupMenu.setOnItemClickListener(new MenuClickListener(this));
    }

    /**
     * Must run on the main thread because it changes view visibility. A null result from the
     * loader counts as empty. The adapter is created on the first call and only notified
     * afterwards.
     */
    public void reloadRules() {
        ArrayList<AdRuleBeans> loaded = AdManager.INSTANCE.loadSubscriptions();
        rules.clear();
        if (loaded != null) {
            rules.addAll(loaded);
        }

        // Exactly one of the empty layout and the list is visible, chosen by whether any rule is
        // loaded.
        if (rules.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView3.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView3.setVisibility(View.VISIBLE);
        }

        if (adapter == null) {
            adapter = new SettleAdapter();
            listView3.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        applyThemeToSubscriptionPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                startImport(getString(com.norvanex.modulebase.R.string.ad_import_local_title));
                postImportState(STAGE_SOURCE_READY, 0, 1, getString(com.norvanex.modulebase.R.string.ad_import_reading_local_file));
                // The copy and import run on a new thread; the file is first copied into the
                // import directory, then handed to the rule manager by path.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Uri url = data.getData();
                            String path = FileUtils.getFilePathFromUri(context7, url);
                            String name = UText.INSTANCE.getFileName(path);
                            // When no name can be taken from the path, a name is built from an
                            // unnamed-rule label and the current time with a .txt ending.
                            if (TextUtils.isEmpty(name)) {
                                name = getString(com.norvanex.modulebase.R.string.ad_subscription_unnamed_rule) + " - " + UText.INSTANCE.formatTime(System.currentTimeMillis()) + ".txt";
                            }
                            File newPath = new File(FileUtils.getImportDir(), name);
                            InputStream inputStream = context7.getContentResolver().openInputStream(url);
                            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
                            int byteread = 0;
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KB chunks until end of stream; a null stream copies
                            // nothing and leaves an empty file.
                            while (inputStream != null && (byteread = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, byteread);
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            fileOutputStream.close();
                            // Runs synchronously on this thread, reporting stages through the
                            // listener, and returns whether the import succeeded.
                            final boolean success = AdManager.INSTANCE.importLocalFile(newPath.getAbsolutePath(), createRuleProcessListener());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        ToastUtils.show(context7, getString(com.norvanex.modulebase.R.string.code_get_right));
                                        reloadRules();
                                        finishImport(true, getString(com.norvanex.modulebase.R.string.ad_import_summary_import_completed));
                                    } else {
                                        ToastUtils.show(context7, getString(com.norvanex.modulebase.R.string.fail));
                                        finishImport(false, getString(com.norvanex.modulebase.R.string.ad_import_summary_import_failed));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // finishImport moves itself to the main thread, so it can be called
                            // from this worker thread.
                            finishImport(false, getString(com.norvanex.modulebase.R.string.ad_import_summary_import_failed));
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_subscription);
        // Assigned before initViews because the theme code called from there reads resources
        // through context7.
        context7 = this;
        initViews();
        reloadRules();
    }

    @Override
    protected void onDestroy() {
        // Cancels delayed steps before the reset dismisses the dialog, so none run after
        // destruction.
        handler.removeCallbacksAndMessages(handlerToken);
        resetImportState();
        super.onDestroy();
    }

    /**
     * Fetches the host list and reloads the ad-block hosts together with the whitelist from the
     * provider wrapper. On failure the hosts are loaded from an empty list and only the wait
     * dialog is closed; on success loading runs on the thread pool and the dialog close and list
     * reload are posted to the application handler.
     */
    public void reloadDefaultRules() {
        WaitDialog.show((AppCompatActivity) context7, getString(com.norvanex.modulebase.R.string.loading));
        CloudApiClient.getInstance().fetchAdBlockHosts(context7, 1, new CloudApiClient.ApiCallback() {

            @Override
            public void onFailure2() {
                AdBlockManager.getInstance().loadHosts(new ArrayList<>(), null, new WhiteProviderWrapper(context7).get());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });

            }

            @Override
            public void onSuccess(final Object result) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {

                        AdBlockManager.getInstance().loadHosts((ArrayList) result, null, new WhiteProviderWrapper(context7).get());
                        BaseApplication.getAppContext().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                reloadRules();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailureMessage(String errorMessage) {
                ViewHelper.apply(this, errorMessage);
            }
        });
    }

    // 适配器
    public class SettleAdapter extends BaseAdapter {

        /**
         * Row count and items come straight from the shared rules list; the item id is the row
         * position.
         */
        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a holder kept in the view tag. Listeners are set again on every bind
         * so they capture the current position and rule, not those of the row's earlier use.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RuleCardHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context7)
                        .inflate(R.layout.item_ad_subscription_card, parent, false);
                holder = new RuleCardHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RuleCardHolder) convertView.getTag();
            }

            final AdRuleBeans rule = rules.get(position);
            holder.nameText.setText(AdManager.INSTANCE.getSubscriptionTitle(rule));
            holder.ruleCountText.setText(getString(com.norvanex.modulebase.R.string.ad_subscription_rules_count_format, rule.getRuleCount()));
            holder.updateTimeText.setText(getString(com.norvanex.modulebase.R.string.ad_subscription_updated_at_format, rule.getUpdateTime()));

            // state 0 means the subscription is enabled
            boolean isEnabled = rule.getState() == 0;
            holder.enableSwitch.setChecked(isEnabled);
            holder.statusTag.setText(isEnabled ? com.norvanex.modulebase.R.string.ad_subscription_status_enabled : com.norvanex.modulebase.R.string.ad_subscription_status_disabled);
            holder.statusTag.setBackgroundResource(isEnabled ? R.drawable.bg_status_tag_green : R.drawable.bg_gray_rounded_10);
            holder.statusTag.setTextColor(isEnabled ?context7.getResources().getColor(com.norvanex.modulebase.R.color.icon_green) : context7.getResources().getColor(com.norvanex.modulebase.R.color.settings_text_sub));

            // Called after the status tag is set so the theme code can leave an enabled tag as
            // bound.
            applyThemeToRuleCard(holder, convertView);

            holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkPrefs.migrateFromPrefs(context7);
                    // Flips the stored state between 0 and 1 and redraws the list at once.
                    rule.setState(rule.getState() == 0 ? 1 : 0);
                    notifyDataSetChanged();
                    // The whole rules list is serialised; the substring drops the first and last
                    // characters, the square brackets of the JSON array, so "[{a},{b}]" is stored
                    // as "{a},{b}".
                    String rulesJson = new Gson().toJson(rules);
                    BrowserSettings.setString(
                        "blockruleV2",
                        rulesJson.substring(1, rulesJson.length() - 1));
                    // The ad-block hosts are then reloaded so the toggle takes effect.
                    reloadDefaultRules();

                }
            });

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRuleItemMenu(v, position);
                }
            });

            return convertView;
        }

        /**
         * Caches the card's child views; any of them may be null if the layout lacks it, which is
         * why the theme code checks each one.
         */
        class RuleCardHolder {
            View cardLayout;
            FrameLayout iconContainer;
            TextView nameText;
            TextView statusTag;
            TextView ruleCountText;
            TextView updateTimeText;
            View divider;
            ImageView updateTimeIcon;
            SwitchCompat enableSwitch;
            ImageView moreButton;

            RuleCardHolder(View view) {
                cardLayout = view.findViewById(R.id.layout_rule_card);
                iconContainer = view.findViewById(R.id.fl_icon_container);
                nameText = view.findViewById(R.id.tv_name);
                statusTag = view.findViewById(R.id.tv_status_tag);
                ruleCountText = view.findViewById(R.id.tv_rule_count);
                updateTimeText = view.findViewById(R.id.tv_update_time);
                divider = view.findViewById(R.id.view_divider);
                updateTimeIcon = view.findViewById(R.id.iv_update_time_icon);
                enableSwitch = view.findViewById(R.id.sc_enable);
                moreButton = view.findViewById(R.id.iv_more);
            }
        }
    }

    /**
     * Immutable snapshot of one progress report. stage orders reports; progressDone and
     * progressTotal feed the percent and suffix; terminal marks the final result and success picks
     * how the steps are filled.
     */
    private static class ImportState {
        final int stage;
        final int progressDone;
        final int progressTotal;
        final String message;
        final boolean terminal;
        final boolean success;

        ImportState(int stage, int progressDone, int progressTotal, String message) {
            this(stage, progressDone, progressTotal, message, false, false);
        }

        /**
         * The final result is given the completed stage with 1 of 1 so it sorts after every other
         * stage and reads as full progress.
         */
        static ImportState finished(boolean success, String message) {
            return new ImportState(STAGE_COMPLETED, 1, 1, message, true, success);
        }

        boolean isTerminal() {
            return terminal;
        }

        ImportState(int stage, int progressDone, int progressTotal, String message, boolean terminal, boolean success) {
            this.stage = stage;
            this.progressDone = progressDone;
            this.progressTotal = progressTotal;
            this.message = message;
            this.terminal = terminal;
            this.success = success;
        }
    }
}
