/*
 * UI-thread end of a successful WebDAV validation. It dismisses the progress tip and the config
 * dialog, shows a success toast and rebuilds the list through onInitialized.
 */
package browser.ui.activities.settle;

import com.norvanex.modulemain.R;

import app.util.ToastUtils;

class ValidateSuccessTask implements Runnable {

    final ValidateConfigTask configTask;

    ValidateSuccessTask(final ValidateConfigTask configTask) {
        this.configTask = configTask;
    }

    @Override
    public void run() {
        configTask.listener.owner.dismissProgress();
        configTask.dialog.doDismiss();
        ToastUtils.showGlobalToast(configTask.listener.owner.getString(R.string.webdav_config_validate_success));
        configTask.listener.owner.onInitialized();
        // onSuccess is posted to the list view rather than run directly, so it runs after the
        // current message. It is skipped when it is null or when listView is not set.
        if (configTask.listener.onSuccess != null && configTask.listener.owner.listView != null) {
            configTask.listener.owner.listView.post(configTask.listener.onSuccess);
        }
    }
}
