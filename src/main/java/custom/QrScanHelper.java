package custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.util.FileUtils;

public class QrScanHelper {

    public static int SCAN_REQUEST_CODE = 1432534;

    /**
     * 解析图片中的二维码内容
     *
     * @param context Activity 上下文
     * @param srcImage Bitmap 图片
     * @return 二维码内容，如果解析失败返回 null
     */
    public static String scanQrFromBitmap(Activity context, Bitmap srcImage) {
        if (srcImage == null) {
            return null;
        }
        String picPath = saveBitmapToFile(srcImage);
        if (TextUtils.isEmpty(picPath)) {
            return null;
        }

        File pictureFile = new File(picPath);
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> resultHolder = new AtomicReference<>();

        QrUploader.uploadFile(pictureFile, new QrUploader.ScanCallback() {
            @Override
            public void onSuccess(String content) {
                resultHolder.set(content);
                latch.countDown();
            }

            @Override
            public void onError(String msg) {
                latch.countDown();
            }
        });

        try {
            latch.await(18, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        return resultHolder.get();
    }

    static String saveBitmapToFile(Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            File targetFile = new File(FileUtils.getTempDir(), "scan_qrcode_util_" + System.currentTimeMillis() + ".jpg");
            outputStream = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            return targetFile.getAbsolutePath();
        } catch (Exception ignored) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static void startScan(Activity activity) {
        Intent intent = new Intent(activity, ScanQrcodeByNetActivity.class);
        activity.startActivityForResult(intent, SCAN_REQUEST_CODE);
    }
}
