package custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.example.modulewebx5.R;

import java.io.File;

import app.util.ToastUtils;

/**
 * Scans a QR code through the scan service: takes a picture with the camera app, uploads it with
 * QrUploader and returns the decoded text as SCAN_QRCODE_RESULT_TEXT. A picture without a code is
 * retaken after a growing delay, a few times, before the scan stops.
 */
public class ScanQrcodeByNetActivity extends Activity {

    private static final int CAPTURE_REQUEST = 1;
    private static final long[] RETRY_DELAYS = {1000, 2000, 4000};

    boolean uploading;
    private int retries;
    private TextView statusView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        setContentView(statusView);
        scheduleNextCapture();
    }

    void scheduleNextCapture() {
        handler.postDelayed(() -> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) == null) {
                stopScanning();
                return;
            }
            startActivityForResult(intent, CAPTURE_REQUEST);
        }, retries == 0 ? 0 : RETRY_DELAYS[retries - 1]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) return;
        Bitmap bitmap = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (bitmap == null) {
            finish();
            return;
        }
        String path = QrScanHelper.saveBitmapToFile(bitmap);
        if (path == null) {
            stopScanning();
            return;
        }
        uploading = true;
        QrUploader.uploadFile(new File(path), new ScanResultListener(this, false));
    }

    @Override
    protected void onDestroy() {
        // A picture still waiting to be taken is not asked for once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The wait before the next picture, or 0 once the retries are used up. */
    long nextDelay() {
        return retries < RETRY_DELAYS.length ? RETRY_DELAYS[retries++] : 0;
    }

    void showRetrying(long delay) {
        statusView.setText(getString(R.string.no_qr_code) + " (" + delay / 1000 + "s)");
    }

    void stopScanning() {
        ToastUtils.showShortToast(this, getString(R.string.no_qr_code));
        finish();
    }

    void returnResult(String code) {
        setResult(RESULT_OK, new Intent().putExtra("SCAN_QRCODE_RESULT_TEXT", code));
        finish();
    }
}
