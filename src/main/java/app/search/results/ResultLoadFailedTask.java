/*
 * Runs on the UI thread after a failed lookup, showing the loading-failed toast and dismissing the
 * tip dialog.
 */
package app.search.results;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulefunc.R;

import app.util.ToastUtils;

class ResultLoadFailedTask implements Runnable {
    final PageLoadListener listener;

    ResultLoadFailedTask(final PageLoadListener listener) {
    this.listener = listener;
}

    @Override
    public void run() {
            ToastUtils.showToastResource(R.string.loading_failed);
            TipDialog.dismiss();
        }
}
