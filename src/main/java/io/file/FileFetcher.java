package io.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

/**
 * Resource that holds a File value without any conversion.
 */
public class FileFetcher extends SimpleResource<File> {
    
    public FileFetcher(final File file) {
        super(file);
    }
}
