/*
 * Encodes a Drawable resource into bytes by picking a delegate from the drawable's runtime type:
 * bitmap drawables go to bitmapTranscoder, GIFs to gifTranscoder. The bitmap path rewraps the
 * drawable's Bitmap with bitmapPool before delegating.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;

    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;

    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;


    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Resource<GifDrawable> asGif(Resource<Drawable> drawable) {
        // Casting through the raw type gets past the generic check; it is only valid because
        // transcode calls this after confirming the drawable is a GifDrawable.
        return (Resource<GifDrawable>) (Resource) drawable;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();

        if (drawable instanceof BitmapDrawable) {
            // A delegate that recycles its input, as BitmapBytesTranscoder does, recycles this new
            // wrapper rather than toTranscode.
            Resource<Bitmap> bitmapResource =
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGif(toTranscode), options);
        } else {
            // Callers must handle a null result for drawables that are neither bitmaps nor GIFs.
            return null;
        }
    }
}
