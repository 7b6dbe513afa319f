package com.norvanex.modulebase.events;

public class DownloadEvent {
    private String fileName;
    private String url;
    private String name;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
