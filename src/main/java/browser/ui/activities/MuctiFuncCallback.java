/*
 * Handles a cloud API call made from MuctiFuncBaseActivity: success posts MuctiFuncCallbackTask to
 * the UI thread, failure messages go to ViewHelper, and a plain failure does nothing.
 */
package browser.ui.activities;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

class MuctiFuncCallback implements CloudApiClient.ApiCallback {
    final MuctiFuncBaseActivity activity;
    final String url;

    MuctiFuncCallback(final MuctiFuncBaseActivity a, final String s) {
        activity = a;
        url = s;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(Object object) {
        activity.runOnUiThread(new MuctiFuncCallbackTask(this));
    }

    @Override
    public void onFailureMessage(String message) {
        ViewHelper.apply(this, message);
    }
}
