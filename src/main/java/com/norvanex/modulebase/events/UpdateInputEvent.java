package com.norvanex.modulebase.events;

import android.text.TextUtils;

import java.util.Map;

public class UpdateInputEvent {
    private String url;
    private Map<String, String> headers;
    private String length;
    private String name;
    private String referer;
    private String userAgent;
    private String pageUrl;
    private String timestamp;
    private String category;
    private String playlist;
    private boolean selected;
    private long sortValue;
    private String source;
    private boolean resolved;
    private String text;
    private boolean goodVideo;
    private String weburl;
    private String title;
    private Map<String,String> extra;
    private long time;
    private String msg;
    private long weight;
    private String originUrl;
    private String originTitle;
    private String m3u8;
    private String size;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPlaylist() {
        return playlist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSortValue() {
        return sortValue;
    }

    public void setSortValue(long sortValue) {
        this.sortValue = sortValue;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public String getText() {
        return text;
    }

    public boolean isGoodVideo() {
        return goodVideo;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getTitle() {
        return title;
    }

    public Map<String,String> getExtra() {
        return extra;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getOriginTitle() {
        return originTitle;
    }

    public String getM3u8Content() {
        return m3u8;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
    public static class Q_UpdateInputEvent_getPageUrl {
    }
    public static class Q_YjSearchResultBean_getUrl {
    }
    public static class Q_VideoInfo_getPageUrl {
    }
    public static class Q_UpdateInputEvent_getReferer {
    }
    public static class Q_UpdateInputEvent_getUserAgent {
    }
    public static class Q_UpdateInputEvent_getTimestamp {
    }
    public static class Q_UpdateInputEvent_getCategory {
    }
    public static class Q_UpdateInputEvent_getName {
    }
    public static class Q_VideoInfo_getFileName {
    }
    public static class Q_UpdateInputEvent_getUrl {
    }
    public static class Q_VideoInfo_getUrl {
    }
    public static class Q_VideoInfo_getM3u8Content {
    }

    /** True when the event carries a playable address. */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(url);
    }
}
