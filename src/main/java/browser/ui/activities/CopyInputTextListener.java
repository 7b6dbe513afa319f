/*
 * Confirm handler of the fallback-URL input dialog. It copies whatever text is left in the field
 * to the clipboard and shows a short confirmation toast.
 */
package browser.ui.activities;

import android.view.View;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulemain.R;

import app.util.ClipboardHelper;
import app.util.ToastUtils;

class CopyInputTextListener implements OnInputDialogButtonClickListener {
    final AppLinkInputClickListener listener;

    CopyInputTextListener(final AppLinkInputClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
        // inputText is the field's current content, so any edits the user made are copied rather
        // than the original fallback URL.
        ClipboardHelper.copyText(listener.dialogTask.activity.context, inputText);
        ToastUtils.showShortToastResource(listener.dialogTask.activity.context, R.string.copyok);
        // Returning false leaves the dialog library's default handling of the click in place.
        return false;
    }
}
