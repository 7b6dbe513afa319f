/*
 * Background step of WebDAV validation. The config is saved only when checkConnection returns
 * without throwing, and only then is ValidateSuccessTask posted to the UI thread. An exception
 * from either call is passed to showWebDavError and nothing more is posted.
 */
package browser.ui.activities.settle;

import com.kongzue.dialog.util.BaseDialog;

class ValidateConfigTask implements Runnable {

    final ValidateClickListener listener;
    final String url;
    final String user;
    final String password;
    final BaseDialog dialog;

    ValidateConfigTask(final ValidateClickListener listener,
                       final String url,
                       final String user,
                       final String password,
                       final BaseDialog dialog) {
        this.listener = listener;
        this.url = url;
        this.user = user;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            listener.webDavUtil.checkConnection(url, user, password);
            listener.webDavUtil.saveConfig(listener.owner.context, url, user, password);
            listener.owner.runOnUiThread(new ValidateSuccessTask(this));
        } catch (Exception e) {
            listener.owner.showWebDavError(e);
        }
    }
}
