package com.example.moduledatabase.sql.model;

/**
 * Download record; percent, length, status and speed are kept as strings, so callers parse them
 * before doing arithmetic.
 */
public class DownloadV2Bean {

    int id;
    String taskid;
    String percent;
    /**
     * Date is held as an int, unlike the string date of the other beans; values beyond int range
     * cannot be stored.
     */
    int DATE;
    String url;
    String ua;
    String length;
    String path;
    String status;
    String name;
    String extra;
    String weburl;
    /**
     * Starts as an empty string rather than null, so getDownloaded never returns null unless a
     * caller sets it so.
     */
    String downloaded = "";
    String speed;

    /**
     * The full constructor leaves downloaded at its empty default; it must be set separately.
     */
    public DownloadV2Bean(int id, String taskid, String percent,
                          int date, String url, String ua,
                          String length, String path,
                          String status, String name, String extra,
                          String weburl, String speed) {
        this.id = id;
        this.taskid = taskid;
        this.percent = percent;
        this.DATE = date;
        this.url = url;
        this.ua = ua;
        this.length = length;
        this.path = path;
        this.status = status;
        this.name = name;
        this.extra = extra;
        this.weburl = weburl;
        this.speed = speed;
    }

    /**
     * Leaves every field at its default except downloaded, so callers fill the rest through
     * setters.
     */
    public DownloadV2Bean() {
    }

    public int getDate() {
        return DATE;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public String getExtra() {
        return extra;
    }

    public int getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPercent() {
        return percent;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStatus() {
        return status;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getUa() {
        return ua;
    }

    public String getUrl() {
        return url;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setDate(int date) {
        this.DATE = date;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    // The download code names percent "progress", length "size" and name "fileName"; these
    // accessors read and write the same fields.

    public String getProgress() {
        return percent;
    }

    public void setProgress(String progress) {
        this.percent = progress;
    }

    public String getSize() {
        return length;
    }

    public void setSize(String size) {
        this.length = size;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String fileName) {
        this.name = fileName;
    }

    // The download service and list use further names for the same columns: savePath/saveDir is
    // path, message is speed (the status text, "-1" hides it), totalSize is length, referer is
    // weburl, headers is extra (a JSON map), userAgent is ua, downloadId is taskid, timestamp is
    // DATE, downloadedSize is downloaded and state is status.

    public String getSavePath() {
        return path;
    }

    public void setSavePath(String savePath) {
        this.path = savePath;
    }

    public String getSaveDir() {
        return path;
    }

    public String getMessage() {
        return speed;
    }

    public void setMessage(String message) {
        this.speed = message;
    }

    public String getTotalSize() {
        return length;
    }

    public void setTotalSize(String totalSize) {
        this.length = totalSize;
    }

    public String getReferer() {
        return weburl;
    }

    public void setReferer(String referer) {
        this.weburl = referer;
    }

    public String getHeaders() {
        return extra;
    }

    public void setHeaders(String headers) {
        this.extra = headers;
    }

    public String getUserAgent() {
        return ua;
    }

    public void setUserAgent(String userAgent) {
        this.ua = userAgent;
    }

    public void setDownloadId(String downloadId) {
        this.taskid = downloadId;
    }

    public int getTimestamp() {
        return DATE;
    }

    public String getDownloadedSize() {
        return downloaded;
    }

    public String getState() {
        return status;
    }

    /** The key the video downloader keeps the task under: its url. */
    public String getTaskKey() {
        return url;
    }

    /** Not stored in the table; set by the code that creates the task. */
    String mimeType;
    /** Not stored in the table: which engine took the task ("coredownload" for an id of -1). */
    String downloader;

    public void setDownloader(String downloader) {
        this.downloader = downloader;
    }

    public String getDownloader() {
        return downloader;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
