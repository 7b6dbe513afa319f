package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Saves the bitmap as PNG. A name without a leading "/" goes into FileUtils.getRootPath(); a
     * name that is already an absolute path is used as it is. Returns the file's path, or "" when
     * writing failed.
     */
    public static String saveBitmap(String name, Bitmap bitmap, int quality) {
        File file = name.startsWith("/") ? new File(name) : new File(FileUtils.getRootPath(), name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    public static String saveBitmap(String name, Bitmap bitmap) {
        return saveBitmap(name, bitmap, 100);
    }

    public static String saveBitmapToFile(String name, Bitmap bitmap, int quality) {
        return saveBitmap(name, bitmap, quality);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * True when every pixel has the same colour, as in a capture taken before the page drew.
     * Every 4th pixel of every 4th row is compared.
     */
    public static boolean isBlankBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return true;
        }
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < height; y += 4) {
            for (int x = 0; x < width; x += 4) {
                if (bitmap.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decodes the image at uri, subsampled by a power of two so that it is no smaller than
     * reqWidth x reqHeight. Null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, int reqWidth, int reqHeight, Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            FileUtils.closeQuietly(in);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static Bitmap loadBitmapFromUri(Context context, int reqWidth, int reqHeight, Uri uri) {
        return decodeSampledBitmap(context, reqWidth, reqHeight, uri);
    }
}
