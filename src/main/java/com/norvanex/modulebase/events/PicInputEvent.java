package com.norvanex.modulebase.events;

/**
 * Download progress of one record, posted to the download list. The list reads it through the
 * accessors: getId() record id, getProgress() progress (100 done, 0..99 running, negative failed),
 * getFileName() new file name, getMessage() message (speed text) and getTotalSize() total size.
 */
public class PicInputEvent {
    private int id;
    private String url;
    private int progress;
    private String fileName;
    private String message;
    private String size;
    private String totalSize;

    public PicInputEvent(int id, String url, int progress) {
        this.id = id;
        this.url = url;
        this.progress = progress;
    }

    public PicInputEvent(String url, String fileName, int progress) {
        this.url = url;
        this.fileName = fileName;
        this.progress = progress;
    }

    public PicInputEvent(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }

    public PicInputEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }
}
