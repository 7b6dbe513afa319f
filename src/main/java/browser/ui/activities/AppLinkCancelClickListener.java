/*
 * Cancel action of the app-link snackbar: when the prompt came from an app link it opens the
 * fallback URL in the browser instead, and in every case it then hides the snackbar.
 */
package browser.ui.activities;

import android.view.View;

import com.norvanex.modulefunc.utils.SnackBarManager;

class AppLinkCancelClickListener implements View.OnClickListener {
    final AppLinkDialogTask dialogTask;

    AppLinkCancelClickListener(final AppLinkDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(View view) {
        if (dialogTask.fromAppLink){
            dialogTask.activity.openUrl(dialogTask.fallbackUrl);
        }
        SnackBarManager.getInstance().hide();
    }
}
