/*
 * Takes the byte data backing a GifDrawable and returns it as a byte-array resource, without
 * encoding frames and without recycling the input resource.
 */
package app.transcode;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.util.ByteBufferUtil;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable delegate = toTranscode.get();

        ByteBuffer buffer = delegate.getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
