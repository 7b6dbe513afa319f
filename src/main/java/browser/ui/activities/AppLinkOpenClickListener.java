/*
 * Open action of the app-link snackbar. A supplied callback takes precedence. Without one, the
 * stored intent is started, and any exception shows an error dialog whose message is the link
 * text.
 */
package browser.ui.activities;

import android.app.AlertDialog;
import android.view.View;

import com.norvanex.modulemain.R;

class AppLinkOpenClickListener implements View.OnClickListener {
    final AppLinkDialogTask dialogTask;

    AppLinkOpenClickListener(final AppLinkDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(View view) {
        if (dialogTask.callback != null) {
            dialogTask.callback.call();
        } else {
            try {
                // If no installed app can handle the intent, startActivity throws, and control
                // lands in the catch below.
                dialogTask.activity.startActivity(dialogTask.intent);
            } catch (Exception e) {
                AlertDialog dialogBuilder = new AlertDialog.Builder((HomeActivity) dialogTask.activity.context).setTitle(R.string.error).setMessage(dialogTask.linkText).setPositiveButton(android.R.string.ok, new ErrorDialogOkListener(this)).setCancelable(true).create();
                dialogBuilder.show();
            }
        }
    }
}
