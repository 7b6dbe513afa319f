package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.norvanex.modulefunc.views.MarkSizeView;

import java.nio.ByteBuffer;

import app.util.ActivityLauncher;

/**
 * Takes one screenshot through media projection once the user has granted it, crops it to the
 * marked rectangle or free path (the whole screen when neither is given), hands it to the image
 * preview through BitmapHolder and closes the capture activity.
 */
public class ScreenCaptureWorker {
    private final Activity activity;
    private final Intent resultData;
    private final int resultCode;
    private final Rect markRect;
    private final MarkSizeView.GraphicPath markPath;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    public ScreenCaptureWorker(Activity activity, Intent resultData, int resultCode, Rect markRect, MarkSizeView.GraphicPath markPath) {
        this.activity = activity;
        this.resultData = resultData;
        this.resultCode = resultCode;
        this.markRect = markRect;
        this.markPath = markPath;
    }

    public void startCapture() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, resultData);
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        Handler handler = new Handler(Looper.getMainLooper());
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) return;
                reader.setOnImageAvailableListener(null, null);
                Bitmap screen = toBitmap(image, width, height);
                image.close();
                release();
                BitmapHolder.getInstance().setBitmap(crop(screen));
                ActivityLauncher.startPhotoSortWithUrl(activity, null);
                activity.finish();
            }
        }, handler);
    }

    private static Bitmap toBitmap(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        return Bitmap.createBitmap(padded, 0, 0, width, height);
    }

    /** Cuts the marked area out of the screen; a free path keeps only the pixels inside it. */
    Bitmap crop(Bitmap screen) {
        Rect bounds = markRect != null ? new Rect(markRect) : markPath != null ? markPath.getBounds() : null;
        if (bounds == null || !bounds.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
            return screen;
        }
        if (markPath == null) {
            return Bitmap.createBitmap(screen, bounds.left, bounds.top, bounds.width(), bounds.height());
        }
        Bitmap out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(markPath.path);
        canvas.drawBitmap(screen, 0, 0, null);
        return out;
    }

    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
