/*
 * Runs once the background WebView exists. It attaches the JS bridge as JSInterface, installs a
 * CrxWebViewClient with a reloadPending flag that starts true, registers the view under the
 * extension id and loads the popup URL.
 */
package browser.ui.activities;

import app.browser.nav.SubscribeWebView;
import app.search.JsBridge;

import browser.utils.VellaNexCrxUtil;

class CrxWebViewInitializer implements SubscribeWebView.TabSessionCallback {
    final CrxWebViewLaunchTask launchTask;

    CrxWebViewInitializer(final CrxWebViewLaunchTask launchTask) {
        this.launchTask = launchTask;
    }

    @Override
    public void onReady(SubscribeWebView backgroundWebView) {
        // A one-element array lets the client clear the flag after its single reload.
        boolean[] reloadPending = {true};
        try {
            JsBridge jsBridge = new JsBridge(launchTask.activity.context, JsBridge.PageMode.BACKGROUND, launchTask.bean.getID());
            backgroundWebView.addJavascriptInterface(new custom.JsBridge(jsBridge),
                    "JSInterface");
            // The client is installed before loadUrl, so the very first page start already gets
            // the injected scripts.
            backgroundWebView.setWebViewClient(new CrxWebViewClient(this, backgroundWebView, reloadPending));
            // Registering under the id lets menu clicks later run scripts in this view.
            VellaNexCrxUtil.getInstance().putWebView(launchTask.bean.getID(), backgroundWebView);
            backgroundWebView.loadUrl(launchTask.popupUrl);
        } catch (Exception ignored) {
        }
    }
}
