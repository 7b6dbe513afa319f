package io.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import decode.DecodeOptions;
import decode.Decoder;

/**
 * Decoder that accepts every file and returns the file itself.
 */
public class FileModelLoader implements Decoder<File, File> {

    @Override
    public Resource<File> decode(File file, int width, int height, DecodeOptions options) {
        // Width, height and options are ignored; the file is wrapped as it is.
        return new FileFetcher(file);
    }

    @Override
    public boolean handles(File file, DecodeOptions options) {
        return true;
    }
}
