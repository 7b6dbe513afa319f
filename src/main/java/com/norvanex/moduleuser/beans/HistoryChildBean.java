/*
 * Holds one history entry: an id, title, URL, favicon text and a long value, all fixed by the
 * constructor, plus a description text and URL that setters can change later. HistoryGroupBean
 * reads getData from its first child to set its group time.
 */
package com.norvanex.moduleuser.beans;

public class HistoryChildBean {
    String descData;
    protected String descUrl;
    boolean selected = false;


    public String getDescData() {
        return descData;
    }

    public void setDescData(String descData) {
        this.descData = descData;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    private long mData;

    protected long mId;

    protected String mTitle;

    protected String mUrl;

    protected String mFavicon;

    public long getData() {
        return mData;
    }

    /**
     * Only descData and descUrl can change after construction; these five values have no setters.
     */
    public HistoryChildBean(long id, String title, String url, String faviconData, long data) {
        mId = id;
        mTitle = title;
        mUrl = url;
        mFavicon = faviconData;
        mData = data;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFavicon() {
        return mFavicon;
    }




}
