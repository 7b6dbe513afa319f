/*
 * Holds everything needed to start one extension's background page. run creates a
 * SubscribeWebView, and its ready callback, CrxWebViewInitializer, reads these fields back through
 * launchTask. The client then reads them again on every page start and intercepted request, so the
 * values must stay fixed while the view lives.
 */
package browser.ui.activities;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import app.browser.nav.SubscribeWebView;

import app.core.CoreType;

class CrxWebViewLaunchTask implements Runnable {
    final HomeActivity activity;
    final VellaNexCrxBean bean;
    final String language;
    final String manifest;
    final String messages;
    final String extraScript;
    final String popupUrl;

    CrxWebViewLaunchTask(final HomeActivity activity, final VellaNexCrxBean bean, final String language, final String manifest, final String messages, final String extraScript, final String popupUrl) {
        this.activity = activity;
        this.bean = bean;
        this.language = language;
        this.manifest = manifest;
        this.messages = messages;
        this.extraScript = extraScript;
        this.popupUrl = popupUrl;
    }

    @Override
    public void run() {
        try {
            // The stored engine mode picks the core. The last argument is true only when the mode
            // equals the X5 web view state.
            int state = new SearchEngineConfig(activity.context).getMode();
            new SubscribeWebView(this.activity.context, null,
                    new CrxWebViewInitializer(this), state == CoreType.X5WEBVIEW.getState());
        } catch (Exception ignored) {
        }
    }
}
