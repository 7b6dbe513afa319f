/*
 * Glide transformation that center-crops a bitmap to the requested size and then redraws it with
 * rounded corners onto a new ARGB_8888 bitmap. The crop comes first, then a shader paints the
 * cropped pixels inside an anti-aliased rounded rectangle. The corner radius scales with the
 * bitmap width. The cache key, equals and hashCode all depend on the class name and the radius, so
 * transforms with different radii are cached apart.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.MessageDigest;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class RoundedCornerTransform extends CenterCrop {

    /**
     * Each instance keeps its own radius.
     */
    private float radius = 10;//corner radius as a percentage of half the width

    public RoundedCornerTransform(Context context, int dp) {
        // The dp argument is stored as given, with no density conversion, and is later read as the
        // percentage that scales the corner radius.
        radius = dp;
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The pool may hand back a recycled bitmap of the same size. A null result falls back to a
        // fresh allocation.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (null == result) {
            result = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP only matters at the edges, because the shader's source and the target rectangle
        // have the same size.
        paint.setShader(new BitmapShader(source,
                BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF roundedRect = new RectF(0, 0, source.getWidth(), source.getHeight());
        // A radius of 10 on a 400-pixel-wide bitmap gives r = 10 * 400 / 200 = 20 pixels, which is
        // 10% of half the width.
        float r = radius * source.getWidth() / 200;
        canvas.drawRoundRect(roundedRect, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the corners match the final output size. A null crop result passes
        // through as null.
        return roundCorners(pool, super.transform(pool,
                toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(com.bumptech.glide.load.Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + Float.floatToIntBits(radius);
    }
}
