/*
 * Lets Glide load a File as a File. Because handles answers true for any input, this decoder
 * accepts every file source it is offered. decode ignores the requested width, height and options
 * and wraps the same File in a FileResource.
 */
package io.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

/**
 * ResourceDecoder that accepts every file and returns the file itself.
 */
public class FileDecoder implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        return true;
    }
}
