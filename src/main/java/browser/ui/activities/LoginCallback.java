/*
 * Handles a cloud API result for the home activity. Failure clears the login message and shows the
 * login-invalid toast, and a failure message goes to ViewHelper. Success applies service states
 * and, only when that returns false, refreshes bookmark and password sync on the UI thread.
 */
package browser.ui.activities;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.PasswordCloudSync;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;

class LoginCallback implements CloudApiClient.ApiCallback {
    final HomeActivity homeActivity;

    LoginCallback(final HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void onFailure() {
        homeActivity.runOnUiThread(new LoginInvalidTask(this));
    }

    @Override
    public void onSuccess(Object data) {
        if (!BookmarkCloudSync.applyServiceStates(homeActivity, data)) {
            homeActivity.runOnUiThread(() -> {
                // The activity may be closing by the time this posted task runs, and in that case
                // the sync calls are skipped.
                if (homeActivity.isFinishing() || homeActivity.isDestroyed()) {
                    return;
                }
                BookmarkCloudSync.refreshServiceState(homeActivity, null);
                PasswordCloudSync.syncData(homeActivity, true, null);
            });
        }
    }

    @Override
    public void onFailureMessage(String s) {
        ViewHelper.apply(this, s);
    }
}
