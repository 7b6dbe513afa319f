package app.browser.nav;

import android.text.TextUtils;

import com.example.modulewebExposed.beans.UrlBean;

import browser.api.WebTab;

import app.prefs.MmkvPrefs;

import java.util.HashMap;
import java.util.List;

/**
 * On the UI thread, appends one tab per saved entry, in the saved order; RestoreCallback fills each
 * one. Without a startup url the tab that was current when the session was saved becomes current
 * again.
 */
class RestoreTabsTask implements Runnable {
    final SessionRestoreTask task;
    final List<UrlBean> beans;
    final HashMap<String, String> savedStates;
    final HashMap<String, byte[]> savedStateBytes;

    RestoreTabsTask(final SessionRestoreTask task, final List<UrlBean> beans,
                    final HashMap<String, String> savedStates, final HashMap<String, byte[]> savedStateBytes) {
        this.task = task;
        this.beans = beans;
        this.savedStates = savedStates;
        this.savedStateBytes = savedStateBytes;
    }

    @Override
    public void run() {
        int first = task.manager.size();
        for (UrlBean bean : beans) {
            WebTab tab = task.manager.createTab(task.activity, "", -1, new RestoreCallback(this, bean), true);
            if (tab != null && !TextUtils.isEmpty(bean.a())) {
                tab.setExtra_title_imagePath(bean.a());
            }
        }
        if (!task.hasHost) {
            int index = MmkvPrefs.getInt("destoryurlindex", beans.size() - 1);
            if (index < 0 || index >= beans.size()) {
                index = beans.size() - 1;
            }
            task.manager.switchToTab(first + index);
        }
    }
}
