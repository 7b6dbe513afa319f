/*
 * Third action of the app-link snackbar. When the prompt came from an app link, it opens the web
 * settings screen with isFromAppLink set to true and stops there. Otherwise it shows an input
 * dialog prefilled with the fallback URL, and its confirm handler copies the field's text.
 */
package browser.ui.activities;

import android.content.Intent;
import android.view.View;

import browser.ui.activities.settle.WebSettleActivity;

import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulemain.R;

class AppLinkInputClickListener implements View.OnClickListener {
    final AppLinkDialogTask dialogTask;

    AppLinkInputClickListener(final AppLinkDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(View view) {
        if (dialogTask.fromAppLink) {
            Intent intent = new Intent(dialogTask.activity.context, WebSettleActivity.class);
            intent.putExtra("isFromAppLink", true);
            dialogTask.activity.startActivity(intent);
            // Returning here means the input dialog is never built on the app-link path.
            return;
        }
        // The activity context is cast to HomeActivity, so this path needs that context to be one
        // or the cast throws.
        com.kongzue.dialog.v3.InputDialog.build((HomeActivity) dialogTask.activity.context)
                .setTitle(dialogTask.activity.getString(R.string.ans_third_app))
                .setInputText(dialogTask.fallbackUrl)
                .setOkButton(R.string.sure, new CopyInputTextListener(this))
                .setOkButton(R.string.copy_)
                .setCancelButton(R.string.cancel)
                .setHintText("")
                .setCancelable(true)
                .show();
    }
}
