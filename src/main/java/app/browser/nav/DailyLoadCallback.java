/*
 * Tab-ready callback that hands a saved URL entry to the new tab for deferred loading through
 * setDalyLoad. Before that it stamps the entry with the current time if its load time is still 0.
 */
package app.browser.nav;

import browser.api.WebTab;

import com.example.modulewebExposed.beans.UrlBean;

class DailyLoadCallback implements WebTab.TabCallback {
    final PreloadLoop loop;
     final UrlBean bean;

    DailyLoadCallback(PreloadLoop preloadLoop, UrlBean urlBean) {
        this.loop = preloadLoop;
        this.bean = urlBean;
    }

    @Override
    public void onTabReady(WebTab browserTab) {
        if (bean.getLoadTime() == 0L) {
            bean.setLoadTime(System.currentTimeMillis());
        }
        browserTab.setDalyLoad(bean.getUrl(), bean.getTitle(),
                bean.getLoadTime(), bean.getExtra());
    }
}
