/*
 * Describes one resource found on a page: URL, file name, referer, media type, response headers,
 * how it was parsed and an optional SniffResult. Values arrive through the constructor and are
 * read back through getters; only title and url can change afterwards.
 */
package app.download.task;

import java.util.Map;

public class ResourceRequest {

    public enum MediaType2 {
        VIDEO,
        PICTURE,
        OTHERS
    }

    public enum ParseMode {
        JS,
        JIEXI,
        XIUTAN,
        BROWSERSURE
    }

    /**
     * Package-private and not set by the constructor, so it stays null until setTitle.
     */
    String title;

    //文件链接
    private String url;
    //文件名
    private String fileName;
    //上级页面地址
    private String referer;
    //媒体类型
    public MediaType2 mediaType;
    /**
     * Public, so callers can toggle it directly as well as read it through isEnabled.
     */
    public boolean enabled;
    //响应Header
    private Map<String, String> headers;
    //解析方式
    private ParseMode parseMode = ParseMode.JS;
    public SniffResult sniffResult;

    /**
     * Each stored field is assigned from its argument, so the JS default for parseMode is replaced
     * even when null is passed.
     */
    public ResourceRequest(String igUrl, String fileName, String referer,
                           MediaType2 mediaType, boolean enabled, boolean fromLink, Map<String, String> headers, ParseMode parseMode,
                           SniffResult sniffResult) {
        this.url = igUrl;
        this.fileName = fileName;
        this.referer = referer;
        this.mediaType = mediaType;
        this.headers = headers;
        this.parseMode = parseMode;
        this.enabled = enabled;
        this.sniffResult = sniffResult;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }


    public SniffResult getSniffResult() {
        return sniffResult;
    }

    public String getReferer() {
        return referer;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ParseMode getParseMode() {
        return parseMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
