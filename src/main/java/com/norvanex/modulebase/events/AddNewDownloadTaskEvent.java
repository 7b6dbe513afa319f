package com.norvanex.modulebase.events;

/**
 * Asks the download service to add a task: file name, address, target folder and an extra
 * value ("null" when there is none), plus the user agent to download with.
 */
public class AddNewDownloadTaskEvent {
    private final String name;
    private final String url;
    private final String path;
    private final String extra;
    private String userAgent;

    public AddNewDownloadTaskEvent(String name, String url, String path, String extra) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.extra = extra;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
