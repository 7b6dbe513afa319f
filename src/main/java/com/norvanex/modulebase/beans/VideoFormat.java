package com.norvanex.modulebase.beans;

import java.util.List;

/**
 * A media format name (the file extension) with the MIME types that mean it.
 */
public class VideoFormat {
    private String format;
    private List<String> mimeList;

    public VideoFormat(String format, List<String> mimeList) {
        this.format = format;
        this.mimeList = mimeList;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return format;
    }

    public List<String> getMimeList() {
        return mimeList;
    }
}
