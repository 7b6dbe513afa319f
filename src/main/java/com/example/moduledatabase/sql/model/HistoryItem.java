/*
 * Holds one history entry's id, title, url, favicon and a long value, all set together by the
 * constructor, with selected starting false.
 */
package com.example.moduledatabase.sql.model;

public class HistoryItem {

    private long mId;

    private String mTitle;

    private String mUrl;

    boolean selected = false;

    private String mFavicon;

    private long mData;

    public HistoryItem(long id, String title, String url, String favicon,long data){
        mId = id;
        mTitle = title;
        mUrl = url;
        mFavicon = favicon;
        mData = data;
    }
}
