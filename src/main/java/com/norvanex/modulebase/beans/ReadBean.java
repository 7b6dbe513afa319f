/*
 * Holds one page of reading content with its title, URL, next-page URL and loaded and read flags.
 * Its id is derived from the URL whenever the URL is set.
 */
package com.norvanex.modulebase.beans;

import android.text.TextUtils;

import app.util.HashUtils;

public class ReadBean {

    String title;
    String url;
    String content;
    String nextPageUrl;
    String id;
    boolean loaded;
    boolean isRead;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setNextPageUrl(String nextPageUrl) {
        // The literal text "null" is stored as a real null, so that string and a missing value
        // read the same through getNextPageUrl.
        this.nextPageUrl = TextUtils.equals(nextPageUrl,"null")? null : nextPageUrl;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
        // The id is the MD5 of the URL and is updated on each URL change, so two beans with the
        // same URL get the same id.
        this.id = HashUtils.md5(url);
    }
}
