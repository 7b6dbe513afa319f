package io.file;

import java.io.File;

import resource.ValueResource;

/**
 * Resource that holds a File value without any conversion.
 */
public class FileFetcher extends ValueResource<File> {
    
    public FileFetcher(final File file) {
        super(file);
    }
}
