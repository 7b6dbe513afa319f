/*
 * Receives the outcome of a QR upload and applies it to the scanning activity on that activity's
 * UI thread. Both outcomes first clear the activity's uploading flag. Success hands the code back
 * through returnResult. Failure either shows a toast or, when toasts are off, retries after the
 * activity's next delay.
 */
package custom;

import android.text.TextUtils;

import com.example.modulewebx5.R;

import app.util.ToastUtils;

class ScanResultListener implements QrUploader.ScanCallback {
    final ScanQrcodeByNetActivity activity;
    final boolean showToast;

    ScanResultListener(final ScanQrcodeByNetActivity activity,
                       final boolean showToast) {
        this.activity = activity;
        this.showToast = showToast;
    }

    @Override
    public void onError(final String msg) {
        activity.runOnUiThread(() -> {
            activity.uploading = false;
            if (showToast) {
                final String err = TextUtils.isEmpty(msg) ?
                        activity.getString(R.string.no_qr_code) : msg;
                ToastUtils.showShortToast(activity, err);
            } else {
                final long delay = activity.nextDelay();
                // A delay of zero or less stops scanning instead of scheduling another capture.
                if (delay <= 0) {
                    activity.stopScanning();
                } else {
                    activity.showRetrying(delay);
                    activity.scheduleNextCapture();
                }
            }
        });
    }

    @Override
    public void onSuccess(final String code) {
        activity.runOnUiThread(() -> {
            activity.uploading = false;
            activity.returnResult(code);
        });
    }
}
