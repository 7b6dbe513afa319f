/*
 * Mutable record of one download: source, name, headers, type, size, progress ratio, save path and
 * paused, hidden and sniffed flags. Setters store values as passed and getters return them, with
 * one rule: a size above 10 MiB also marks the record sniffed. The constructor makes cookie,
 * title, MIME type, page URL and save path empty strings, while sourceUrl, mediaType and headers
 * stay null until set.
 */
package app.download.task;

import java.util.Map;

public class DownloadInfo {
    private String sourceUrl;
    private ResourceRequest.MediaType2 mediaType;
    private String title;

    // Download core parameters
    private String fileName="file";
    /**
     * Public as well as settable; the map is stored by reference, so later changes by the caller
     * show through getHeaders.
     */
    public Map<String, String> headers;
    private String mimeType;
    private String pageUrl;
    /**
     * Zero until setFileSize is called; kept apart from contentLength below.
     */
    private long fileSize=0;
    /**
     * Progress fraction, read back through getProgressRatio.
     */
    private double ratio = 0;

    // Additional info
    private String pageTitle="原网页";
    private String cookie;
    /**
     * Defaults to XIUTAN here, whereas ResourceRequest's field starts as JS.
     */
    private ResourceRequest.ParseMode parseMode=ResourceRequest.ParseMode.XIUTAN;
    private String savePath;
    private boolean paused=false;
    private boolean hidden=false;
    /**
     * Set directly, through setSniffed, or as a side effect of setFileSize.
     */
    public boolean sniffed;

    /**
     * Starts at -1 so a length that was never set can be told apart from zero.
     */
    public long contentLength=-1;
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public DownloadInfo() {
        this.cookie = "";
        this.title = "";
        this.mimeType = "";
        this.pageUrl = "";
        this.savePath = "";
    }

    public void setMediaType(ResourceRequest.MediaType2 mediaType) {
        this.mediaType = mediaType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public double getProgressRatio() {
        return ratio;
    }

    public String getFileName() {
        return fileName;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getCookie() {
        return cookie;
    }

    public ResourceRequest.MediaType2 getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPaused() {
        return paused;
    }

    public ResourceRequest.ParseMode getParseMode() {
        return parseMode;
    }

    public boolean isSniffed() {
        return sniffed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setParseMode(ResourceRequest.ParseMode parseMode) {
        this.parseMode = parseMode;
    }

    public void setSniffed(boolean sniffed) {
        this.sniffed = sniffed;
    }


    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * The threshold is 10 * 1024 * 1024 = 10,485,760 bytes: 10,485,761 marks sniffed, exactly
     * 10,485,760 does not, and a smaller size never clears a flag set earlier.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        if (fileSize > 10 * 1024 * 1024) {
            //大于10M的是嗅探到的
            setSniffed(true);
        }
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
