package com.norvanex.moduleuser.beans;

import com.norvanex.modulebase.beans.HistoryChildBean;

/**
 * A played-video history row: the history fields plus the page the video came from, the last
 * play position and the total length (both stored as text of milliseconds).
 */
public class HistoryPlayerItem extends HistoryChildBean {
    private String originUrl;
    private String pos;
    private String during;
    private String duringText;

    public HistoryPlayerItem(long id, String title, String url, long date, String favicon, String originUrl, String pos, String during) {
        super(id, title, url, favicon, date);
        this.originUrl = originUrl;
        this.pos = pos;
        this.during = during;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getPos() {
        return pos;
    }

    public String getDuring() {
        return during;
    }

    public String getDuringText() {
        return duringText;
    }

    public void setDuringText(String duringText) {
        this.duringText = duringText;
    }

    /** The played video's address. */
    public String getPlayUrl() {
        return getRawUrl();
    }

    /** The cover shown for the row is the stored favicon. */
    public String getCoverUrl() {
        return getFavicon();
    }

    /** The "seen up to" text kept in descUrl. */
    public String getDesc() {
        return getDescUrl();
    }

    /** The formatted length. */
    public String getDuration() {
        return duringText;
    }

    /** When the video was played. */
    public long getTime() {
        return getData();
    }
}
