/*
 * Defines a conversion from a resource of type Z to one of type R, with load options passed
 * through to the implementation.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> toTranscode,
                          Options options);
}
