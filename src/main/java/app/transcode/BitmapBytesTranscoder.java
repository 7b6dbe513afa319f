/*
 * Encodes a Bitmap resource into a byte-array resource with a chosen compression format and
 * quality, defaulting to JPEG at quality 100.
 */
package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.Options;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    private final Bitmap.CompressFormat format;

    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // Compression must finish before recycle, because recycling hands back the source bitmap;
        // the input resource must not be used after this call.
        resource.get().compress(format, quality, os);
        resource.recycle();

        return new BytesResource(os.toByteArray());
    }
}
