/*
 * Button listener for the WebDAV config dialog. It reads the URL, user and password, rejects an
 * empty URL with a toast, and otherwise shows a validating tip that does not auto-dismiss before
 * starting ValidateConfigTask on the thread pool. The inputs, WebDAVUtil and onSuccess runnable
 * are kept as fields so that ValidateConfigTask and ValidateSuccessTask can reach them through
 * this listener.
 */
package browser.ui.activities.settle;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import browser.utils.WebDAVUtil;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulemain.R;

import app.util.ToastUtils;

class ValidateClickListener implements OnDialogButtonClickListener {

    final BackupSettleActivity owner;
    final EditText urlInput;
    final EditText userInput;
    final EditText passwordInput;
    final Runnable onSuccess;
    final WebDAVUtil webDavUtil;

    ValidateClickListener(final BackupSettleActivity owner, final EditText urlInput, final EditText userInput, final EditText passwordInput, final WebDAVUtil webDavUtil, final Runnable onSuccess) {
        this.owner = owner;
        this.urlInput = urlInput;
        this.userInput = userInput;
        this.passwordInput = passwordInput;
        this.webDavUtil = webDavUtil;
        this.onSuccess = onSuccess;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        String url = urlInput.getText().toString().trim();
        String user = userInput.getText().toString().trim();
        // Unlike the URL and user, the password is not trimmed, so leading and trailing spaces
        // stay part of it.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showGlobalToast(owner.getString(R.string.webdav_config_url_required));
            // Returning true keeps the config dialog open. It is closed only by doDismiss in
            // ValidateSuccessTask, so a failed check leaves the typed values in place for editing.
            return true;
        }

        // Stored in owner.progressDialog so that dismissProgress can close it after validation.
        owner.progressDialog = TipDialog.build((AppCompatActivity) owner.context)
            .setMessage(owner.getString(R.string.webdav_config_validating));
        owner.progressDialog.showNoAutoDismiss();
        GeekThreadPools.executeWithGeekThreadPool(
                new ValidateConfigTask(this, url, user, password, baseDialog));
        return true;
    }
}
