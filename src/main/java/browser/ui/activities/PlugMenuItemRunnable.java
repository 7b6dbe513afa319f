/*
 * Dispatches a click on the plugin menu entry at the given index in the activity's plugMenuList.
 * Entries whose md5 lacks "#", or that have a non-empty fun, load their script through
 * LoadCrxMenuScriptTask. Any other entry splits its md5 at "#" and sends the second part to
 * ContextMenuMessageTask or MenuClickScriptTask on the UI thread, depending on disableTracking.
 */
package browser.ui.activities;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.PlugMenuBean;

import custom.PrivacyBackupHelper;

class PlugMenuItemRunnable implements Runnable {
    final HomeActivity homeActivity;
    final int index;
    final String label;
    final String extra;

    PlugMenuItemRunnable(final HomeActivity activity, final int menuIndex, final String menuLabel, final String menuExtra) {
        homeActivity = activity;
        index = menuIndex;
        label = menuLabel;
        extra = menuExtra;
    }

    @Override
    public void run() {
        try {
            // A bad index, or an md5 like "pkg#" whose split yields one part, throws here or below
            // and is only printed by the catch.
            PlugMenuBean plugMenuBean = homeActivity.plugMenuList.get(index);
            // For example, md5 "pkg#name" with an empty fun skips this branch, while "pkg" or any
            // non-empty fun takes it.
            if (!plugMenuBean.getMd5().contains("#") || !TextUtils.isEmpty(plugMenuBean.getFun())) {
                homeActivity.runOnUiThread(new LoadCrxMenuScriptTask(this));
                return;
            }
            
            if (PrivacyBackupHelper.disableTracking()) {
                String[] parts = plugMenuBean.getMd5().split("#");
                String packageName = parts[0];
                String pluginName = parts[1];
                homeActivity.tabHelper.getTabId(homeActivity.webTab);
                homeActivity.runOnUiThread(new ContextMenuMessageTask(this, pluginName));
                return;
            }
            
            String[] parts = plugMenuBean.getMd5().split("#");
            String packageName = parts[0];
            String pluginName = parts[1];
            // The current tab's id goes to MenuClickScriptTask together with the plugin name.
            int returnMenu = homeActivity.tabHelper.getTabId(homeActivity.webTab);
            homeActivity.runOnUiThread(new MenuClickScriptTask(this, pluginName, returnMenu));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
