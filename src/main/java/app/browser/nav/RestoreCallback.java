/*
 * Fills one newly created tab with a saved UrlBean during session restore. It prefers the string
 * state stored under the bean's url in the owner's stringMap, then the WebView byte state in
 * byteMap, and otherwise loads the url afresh through the tab manager. Any exception while
 * restoring also falls back to a fresh load. Whether or not a tab arrived, it then reports to the
 * PreloadRunnable's listener with null.
 */
package app.browser.nav;

import android.os.Bundle;
import android.text.TextUtils;

import com.example.modulewebExposed.beans.UrlBean;
import com.norvanex.modulefunc.utils.SettingsCache;

import browser.api.WebTab;

import custom.PrivacyBackupHelper;

class RestoreCallback implements WebTab.TabCallback {
    final PreloadLoop owner;
    final UrlBean bean;

    RestoreCallback(final PreloadLoop owner, final UrlBean bean) {
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void onTabReady(WebTab w) {
        if (w != null) {
            String cus = SettingsCache.getInstance().getHomeUrl();
            // An empty home url, or one not starting with moz-extension:, adds the home view; a
            // moz-extension home skips it.
            if (TextUtils.isEmpty(cus) || !cus.startsWith("moz-extension:")) {
                w.addHomeView();
            }
            // restore from a saved state when there is one, otherwise load the url again
            try {
                if (owner.stringMap != null && owner.stringMap.containsKey(bean.getUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cache", owner.stringMap.get(bean.getUrl()));
                    if (PrivacyBackupHelper.disableTracking()) {
                        // With tracking disabled the tab starts on a recoveryyjpage url carrying
                        // the original url; otherwise it starts empty, and in both cases
                        // restoreState then applies the cached string.
                        w.addWeb("recoveryyjpage://url=" + bean.getUrl());
                    } else {
                        w.addWeb("");
                    }
                    w.restoreState(bundle);
                } else if (owner.byteMap != null && owner.byteMap.containsKey(bean.getUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("WEBVIEW_CHROMIUM_STATE", owner.byteMap.get(bean.getUrl()));
                    w.addwebcache(bundle);
                } else {
                    owner.runnable.tabManager.loadUrlOrSearch(w, bean.getUrl());

                }
            } catch (Exception e) {
                e.printStackTrace();
                owner.runnable.tabManager.loadUrlOrSearch(w, bean.getUrl());
            }

        }
        // Runs even when w is null, so the listener hears back once for every callback.
        owner.runnable.listener.onTabReady(null);
    }
}
