/*
 * Builds and shows a modal connection-status dialog from the caller's sync and error values, then
 * lets the user close it or retry through a caller-supplied reconnect handler. show inflates the
 * layout, fills each text view, applies night colours, shows the dialog and only then wires the
 * buttons. ReconnectHandler receives a ResultCallback whose result is posted onto the dialog
 * view's thread before the panel updates. A success closes the dialog after a short delay.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulerainhome.R;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.AnyLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfflinePanel {

    /**
     * Reported once per reconnect attempt; true marks success.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Performs the reconnect and has to call the callback, since only that call re-enables the
     * Reconnect button.
     */
    public interface ReconnectHandler {
        void reconnect(ResultCallback callback);
    }

    public static void show(Context context,
                            boolean connected,
                            long lastSyncAt,
                            boolean pendingChanges,
                            String lastErrorCode,
                            String lastErrorMessage,
                            long lastErrorAt,
                            boolean isNightMode,
                            ReconnectHandler reconnectHandler) {
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_offline_panel, null);
        LinearLayout panelRoot = dialogView.findViewById(R.id.ll_offline_panel_root);
        TextView tvTitle = dialogView.findViewById(R.id.tv_offline_title);
        TextView tvStatus = dialogView.findViewById(R.id.tv_offline_status);
        TextView tvLastSync = dialogView.findViewById(R.id.tv_offline_last_sync);
        TextView tvPending = dialogView.findViewById(R.id.tv_offline_pending);
        TextView tvErrorCode = dialogView.findViewById(R.id.tv_offline_error_code);
        TextView tvErrorDetail = dialogView.findViewById(R.id.tv_offline_error_detail);
        TextView tvReconnectResult = dialogView.findViewById(R.id.tv_offline_result);
        TextView btnReconnect = dialogView.findViewById(R.id.btn_offline_reconnect);
        TextView btnClose = dialogView.findViewById(R.id.btn_offline_close);

        tvStatus.setText(connected ? R.string.offline_status_default : R.string.offline_status_offline);
        // lastSyncAt is multiplied by 1000, so it is read as seconds; when connected, or when it
        // is 0 or negative, the never-synced text is shown instead.
        if (!connected && lastSyncAt > 0) {
            String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastSyncAt * 1000));
            tvLastSync.setText(context.getString(R.string.offline_last_sync, timeText));
        } else {
            tvLastSync.setText(context.getString(R.string.offline_last_sync, context.getString(R.string.offline_never_synced)));
        }
        tvPending.setText(pendingChanges ? R.string.offline_has_pending : R.string.offline_no_pending);
        // The error block appears only with a non-empty code; a message or time without a code is
        // not shown.
        if (!TextUtils.isEmpty(lastErrorCode)) {
            tvErrorCode.setVisibility(View.VISIBLE);
            tvErrorCode.setText(context.getString(R.string.offline_error_code, lastErrorCode));

            // Message and time are joined by a newline only when both exist: a message plus a
            // positive lastErrorAt gives two lines, while no message gives only the time line.
            StringBuilder detailBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(lastErrorMessage)) {
                detailBuilder.append(lastErrorMessage);
            }
            if (lastErrorAt > 0) {
                // Unlike lastSyncAt, lastErrorAt goes to Date unscaled, so it is read as
                // milliseconds.
                String errorTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(lastErrorAt));
                if (detailBuilder.length() > 0) {
                    detailBuilder.append('\n');
                }
                detailBuilder.append(context.getString(R.string.offline_error_time, errorTime));
            }
            // With a code but neither a message nor a positive time, the detail view's visibility
            // is left untouched.
            if (detailBuilder.length() > 0) {
                tvErrorDetail.setVisibility(View.VISIBLE);
                tvErrorDetail.setText(detailBuilder.toString());
            }
        }

        if (isNightMode) {
            // Night mode recolours only a GradientDrawable background; any other drawable type
            // keeps its colours.
            Drawable bg = panelRoot.getBackground();
            if (bg != null) {
                // 需要可变的 Drawable，避免修改共享实例
                Drawable mutable = bg.mutate();
                if (mutable instanceof GradientDrawable) {
                    ((GradientDrawable) mutable).setColor(Color.parseColor("#2A2A2A"));
                }
                panelRoot.setBackground(mutable);
            }

            tvTitle.setTextColor(Color.WHITE);
            tvStatus.setTextColor(Color.parseColor("#DDDDDD"));
            tvLastSync.setTextColor(Color.parseColor("#AAAAAA"));
            tvPending.setTextColor(Color.parseColor("#AAAAAA"));
            tvErrorCode.setTextColor(Color.parseColor("#EF9A9A"));
            tvErrorDetail.setTextColor(Color.parseColor("#888888"));
        }

        DialogLayer dialog = AnyLayer.dialog(context);
        dialog.contentView(dialogView)
                .gravity(Gravity.CENTER)
                .backgroundDimDefault()
                .show();

        // Listeners are attached after show(); both capture the dialog so they can dismiss it.
        btnClose.setOnClickListener(v -> dialog.dismiss());

        btnReconnect.setOnClickListener(v -> {
            // Without a handler, Reconnect simply closes the dialog.
            if (reconnectHandler == null) {
                dialog.dismiss();
                return;
            }
            // Disabling the button blocks a second attempt until the callback reports.
            btnReconnect.setEnabled(false);
            tvReconnectResult.setVisibility(View.VISIBLE);
            tvReconnectResult.setTextColor(Color.parseColor("#FFB300"));
            tvReconnectResult.setText(R.string.reconnecting);

            // View.post moves the update onto the UI thread, so the handler may report from any
            // thread.
            reconnectHandler.reconnect(success -> dialogView.post(() -> {
                btnReconnect.setEnabled(true);
                if (success) {
                    tvReconnectResult.setTextColor(Color.parseColor(isNightMode ? "#7CCB8B" : "#2E7D32"));
                    tvReconnectResult.setText(R.string.reconnect_success);
                    // On success the panel closes after 700 ms so the result text is briefly
                    // visible; on failure it stays open with the button enabled for another try.
                    dialogView.postDelayed(dialog::dismiss, 700);
                } else {
                    tvReconnectResult.setTextColor(Color.parseColor("#E53935"));
                    tvReconnectResult.setText(R.string.reconnect_failed);
                }
            }));
        });
    }
}
