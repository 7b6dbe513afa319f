/*
 * Chrome client for the main assistant web view, created by ViewReadyListener, which also supplies
 * the AiHelpView whose activity hosts every dialog. JavaScript alerts and confirms are answered
 * through modal dialogs whose button listeners settle the JsResult2 later, so both handlers return
 * true at once. Alerts containing certain keywords are cancelled with no dialog, and a third alert
 * button stores a per-host ALERT record through PermissionManager.
 */
package com.norvanex.modulerainai;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import app.webview.api.WebViewProvider;
import app.webview.api.WebChromeClient2;

import browser.api.OriginPermissionHandler;
import browser.api.JsResult2;

import app.permissions.PermissionManager;
import app.util.UrlUtils;

class ChromeClient extends WebChromeClient2 {
    final ViewReadyListener listener;

    ChromeClient(final ViewReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public View getTopView() {
        // Each call builds a new empty FrameLayout in the host activity, sized MATCH_PARENT both
        // ways; nothing is kept between calls.
        View currentCustomView = new FrameLayout(AiHelpView.getActivity(listener.aiHelpView));
        currentCustomView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        return currentCustomView;
    }

    @Override
    public void onPermissionRequest(String origin, OriginPermissionHandler callback) {
        super.onPermissionRequest(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebViewProvider view, String url, String message, JsResult2 result) {
        // The host is taken before branching so the anonymous listener below can capture it along
        // with the view.
        String host = UrlUtils.getHost2(url);
        // alerts with these keywords are dismissed without asking the user
        if (message.contains("攻击")
                || message.contains("版本过低")
                || message.contains("崩溃")
                || message.contains("浏览器")) {
            result.cancel();
        } else {
            // Non-cancelable, so only one of the three buttons closes it: OK runs the result and
            // the other two cancel it.
            MessageDialog.show((AppCompatActivity) AiHelpView.getActivity(listener.aiHelpView),
                            AiHelpView.getActivity(listener.aiHelpView).getString(R.string.tip),
                            message, "允许", "拒绝", "拒绝并不再提示")
                    .setOnOkButtonClickListener(new AllowClick(this, result))
                    .setOnCancelButtonClickListener(new RejectButtonClick(this, result))
                    .setOnOtherButtonClickListener(new RejectButtonClick(this, result) {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // "Deny and never remind" stores ALERT for this host.
                            PermissionManager.upsertRecord(host, view.getTitle(), "ALERT", 1);
                            // Delegating to super still cancels the result, so this button acts as
                            // the plain reject button plus the stored record.
                            return super.onClick(baseDialog, v);
                        }
                    })
                    .setCancelable(false).setButtonOrientation(LinearLayout.VERTICAL);
        }
        // True marks the alert as handled here, whether it was cancelled above or is waiting on
        // the dialog.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebViewProvider view, String url, String message, JsResult2 result) {
        // Besides the two button listeners, the dismiss listener calls cancel on the same result
        // whenever this dialog closes.
        MessageDialog.show((AppCompatActivity) AiHelpView.getActivity(listener.aiHelpView),
                        AiHelpView.getActivity(listener.aiHelpView).getString(R.string.tip),
                        message, "允许", "拒绝")
                .setOnOkButtonClickListener(new AllowButtonClick(this, result))
                .setOnCancelButtonClickListener(new CancelButtonClick(this, result))
                .setCancelable(false).setOnDismissListener(new DismissCancelListener(this, result))
                .setButtonOrientation(LinearLayout.VERTICAL);
        return true;
    }

    @Override
    public void onProgressChanged(WebViewProvider view, int newProgress) {
        view.getUrl();
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
    }
}
