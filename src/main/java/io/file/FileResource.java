/*
 * Wraps a File as a Glide resource so that a decoder can return it.
 */
package io.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

public class FileResource extends SimpleResource<File> {
    
    public FileResource(final File file) {
        super(file);
    }
}
