/*
 * Mutable node of a bookmark tree: each bean carries its own fields plus an optional list of child
 * beans, and it is linked upward by parentId. Display getters prefer the override strings
 * showTitle and showUrl and fall back to title and url. The child count is computed once from the
 * children list and then cached, unless it is set explicitly.
 */
package com.example.moduledatabase.sql.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class NewBookmarkBean {

	long dateAdded;
	long dateGroupModified;
	String favIconUrl;
	String url;
	String yunid;
	String id;
	int index;
	String parentId;
	String title;
	ArrayList<NewBookmarkBean> children;
	/**
	 * Null until setFilePathById is called; getFilePathById and getFilePath both return this same
	 * value.
	 */
	private String mFilePathById = null;
	private String showUrl = null;
	private String showTitle = null;

	CopyBookmarkId obj = null;
	CopyBookmarkId parentObj = null;
	/**
	 * Starts at -1, meaning no count is known yet; getChildCount fills it in lazily.
	 */
	int childNum = -1;

	boolean indelete = false;
	boolean incheck = false;

	public void setIndex(int index){
		this.index = index;
	}

	public void setObj(CopyBookmarkId obj){
		this.obj = obj;
	}

	public void setParentId(String parentId){
		this.parentId = parentId;
	}

	public void setFilePathById(String filePathById) {
		mFilePathById = filePathById;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setYunid(String yunid) {
		this.yunid = yunid;
	}

	/**
	 * Returns the cached count if one is set; otherwise it copies children.size() into childNum.
	 * With no children list the count stays -1. Once a count is cached, a later setChildren does
	 * not change the result unless setChildNum is also called.
	 */
	public int getChildCount(){
		if(childNum == -1){
			if(children != null){
				childNum = children.size();
			}
		}

		return childNum;
	}

	public ArrayList<NewBookmarkBean> getChildren(){
		return children;
	}


	public static class CopyBookmarkId{
		private int mType;
		private long mId;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public long getDateGroupModified() {
		return dateGroupModified;
	}

	public String getFavIconUrl() {
		return favIconUrl;
	}

	public String getFilePathById() {
		return mFilePathById;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public CopyBookmarkId getObj() {
		return obj;
	}

	public String getParentId() {
		return parentId;
	}

	public String getFilePath(){
		return mFilePathById;
	}

	/**
	 * A null or empty showTitle counts as absent, so setShowTitle("") brings back the plain title.
	 */
	public String getDisplayTitle(){
		if(TextUtils.isEmpty(showTitle)){
			return this.title;
		}
		return showTitle;
	}

	/**
	 * Uses the same fallback as the title: a null or empty showUrl yields url.
	 */
	public String getDisplayUrl(){
		if(TextUtils.isEmpty(showUrl)){
			return this.url;
		}

		return showUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getYunid() {
		return yunid;
	}

	public boolean isInCheck() {
		return incheck;
	}

	public boolean isInDelete() {
		return indelete;
	}

	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	public void setChildren(ArrayList<NewBookmarkBean> children) {
		this.children = children;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setDateGroupModified(long dateGroupModified) {
		this.dateGroupModified = dateGroupModified;
	}

	public void setFavIconUrl(String favIconUrl) {
		this.favIconUrl = favIconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInCheck(boolean inCheck) {
		this.incheck = inCheck;
	}

	public void setInDelete(boolean inDelete) {
		this.indelete = inDelete;
	}

	public NewBookmarkBean(){};

	/**
	 * Leaves children, dateAdded, favIconUrl and yunid at their defaults; childNum stays -1 until
	 * it is counted.
	 */
	public NewBookmarkBean(String url, long dateGroupModified, String id, int index,
						   String parentId, String title) {
		this.url = url;
		this.dateGroupModified = dateGroupModified;
		this.id = id;
		this.index = index;
		this.parentId = parentId;
		this.title = title;
	}

}
