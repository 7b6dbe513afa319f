/*
 * Opens the link returned by the conversion request through AppLinkOpener. An empty or null result
 * falls back to the URL stored in the originating ShowTaobaoTipTask.
 */
package browser.ui.activities;

import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulecommon.ApiClient;

import applink.AppLinkOpener;

class TaobaoLinkCallback implements ApiClient.StringCallback {
    final TaobaoOkButtonListener listener;

    TaobaoLinkCallback(final TaobaoOkButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String result) {
        // The fallback opens the original page URL.
        if (TextUtils.isEmpty(result)) {
            TipDialog.dismiss();
            HomeActivity activity = listener.task.homeActivity;
            new AppLinkOpener().openLink((HomeActivity) activity.context, listener.task.url);
            return;
        }
        // The tip dialog is dismissed on both the converted-link path and the fallback path.
        TipDialog.dismiss();
        HomeActivity activity = listener.task.homeActivity;
        new AppLinkOpener().openLink((HomeActivity) activity.context, result);
    }
}
