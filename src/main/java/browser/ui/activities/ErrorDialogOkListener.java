/*
 * OK handler of the app-link error dialog; its body is empty, so the button only closes the
 * dialog.
 */
package browser.ui.activities;

import android.content.DialogInterface;

class ErrorDialogOkListener implements android.content.DialogInterface.OnClickListener {
    final AppLinkOpenClickListener listener;

    ErrorDialogOkListener(final AppLinkOpenClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
