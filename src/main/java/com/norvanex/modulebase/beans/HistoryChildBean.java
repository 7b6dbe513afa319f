/*
 * Holds one history entry: its id, title, URL, favicon, sync fields and a long value that
 * HistoryGroupBean reads as the group's time. The display getters prefer optional override strings
 * over the stored title and URL, while the raw getters always return the stored ones. The favicon
 * is filled in lazily from the URL on first read.
 */
package com.norvanex.modulebase.beans;

import android.text.TextUtils;

import app.util.UrlUtils;

public class HistoryChildBean {

	protected long mId;

	protected String mTitle;

	protected String mUrl;

	protected String mFavicon;

	public String recordHash;
	public String updatedAt;
	public boolean synced;
	public boolean isDeleted;

	private long mData;

	String descData;
	protected String descUrl;
	boolean selected = false;

	private String showTitle = null;
	private String showUrl = null;


	public HistoryChildBean(long mId, String mTitle, String mUrl, String mFavicon, long mData) {
		this.mId = mId;
		this.mTitle = mTitle;
		this.mUrl = mUrl;
		this.mFavicon = mFavicon;
		this.mData = mData;
	}

	public long getData() {
		return mData;
	}

	public String getDescData() {
		return descData;
	}

	public String getDescUrl() {
		return descUrl;
	}

	/**
	 * When no favicon was stored, derives one from the URL and caches it in mFavicon, so later
	 * calls skip the lookup. If that throws, the field keeps its empty value and that value is
	 * returned.
	 */
	public String getFavicon() {
		if (TextUtils.isEmpty(mFavicon)) {
			try {
				mFavicon = UrlUtils.getIconUrl(mUrl);
			} catch (Exception e) {

			}
		}
		return mFavicon;
	}

	public long getId() {
		return mId;
	}

	/**
	 * A null or empty override falls back to the stored title, so setting showTitle to "" brings
	 * back the original.
	 */
	public String getTitle() {
		if (TextUtils.isEmpty(showTitle)) return mTitle;
		return showTitle;
	}

	public String getUrl() {
		if (TextUtils.isEmpty(showUrl)) return mUrl;
		return showUrl;
	}

	/**
	 * Returns the stored title even while an override is set.
	 */
	public String getRawTitle() {
		return mTitle;
	}

	public String getRawUrl() {
		return mUrl;
	}


	public void setDescData(String descData) {
		this.descData = descData;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;

	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	/**
	 * Changes only the stored title; getTitle keeps showing an override if one is set.
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

}
