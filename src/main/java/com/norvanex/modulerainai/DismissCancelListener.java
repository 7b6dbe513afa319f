/*
 * Dismiss listener that cancels the pending JavaScript result whenever the confirm dialog from
 * ChromeClient.onJsConfirm closes, whichever button closed it.
 */
package com.norvanex.modulerainai;

import com.kongzue.dialog.interfaces.OnDismissListener;

import browser.api.JsResult2;

class DismissCancelListener implements OnDismissListener {
    final ChromeClient chromeClient;
    final JsResult2 result;

    DismissCancelListener(final ChromeClient chromeClient, final JsResult2 result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onDismiss() {
        result.cancel();
    }
}
