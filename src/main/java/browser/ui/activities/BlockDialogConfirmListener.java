/*
 * Positive button of the element-blocking confirmation. It stores the selector as a custom
 * ad-block rule scoped to the current page's host, notifies the activity and reports the outcome
 * with a toast.
 */
package browser.ui.activities;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.norvanex.modulemain.R;

import app.adblock.AdBlockManager;
import app.util.ToastUtils;
import app.util.UrlUtils;

import browser.api.WebTab;

class BlockDialogConfirmListener implements android.content.DialogInterface.OnClickListener {
    final DomBlockDialogTask dialogTask;

    BlockDialogConfirmListener(final DomBlockDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        WebTab tab = dialogTask.activity.webTab;
        // With no tab or an empty URL there is no host to scope the rule to, so nothing happens
        // and no toast appears.
        if (tab != null && !TextUtils.isEmpty(tab.getUrl())) {
            try {
                // A non-empty return from addCustomRule counts as success. Any exception is
                // swallowed, with no toast.
                if (!TextUtils.isEmpty(AdBlockManager.getInstance().addCustomRule(dialogTask.selector, UrlUtils.getHost2(dialogTask.activity.webTab.getUrl())))) {
                    dialogTask.activity.onAdRuleAdded();
                    ToastUtils.showToastResource(R.string.addsuccess);
                } else {
                    ToastUtils.showToastText(dialogTask.activity.getString(R.string.rule_fail));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
