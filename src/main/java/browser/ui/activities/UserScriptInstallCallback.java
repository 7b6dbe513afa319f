/*
 * Receives the script text for a userscript URL and parses its header on a GeekThreadPools worker.
 * It carries the URL and the persist and injectNow flags through to UserScriptInstallTask.
 */
package browser.ui.activities;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulecommon.ApiClient;

class UserScriptInstallCallback implements ApiClient.StringCallback {
    final HomeActivity homeActivity;
    final String url;
    final boolean persist;
    final boolean injectNow;

    UserScriptInstallCallback(final HomeActivity activity, final String url, final boolean persist, final boolean injectNow) {
        homeActivity = activity;
        this.url = url;
        this.persist = persist;
        this.injectNow = injectNow;
    }

    @Override
    public void onResult(String result) {
        GeekThreadPools.executeWithGeekThreadPool(new UserScriptHeaderParseTask(this, result));
    }
}
