package com.example.moduledatabase.sql.model;

import java.util.ArrayList;

/**
 * A bookmark or folder in tree form, as exchanged with backups and the Firefox sync; children are set on folders.
 */
public class BookGeckoBean {
    private String id;
    private String guid;
    private String title;
    private String url;
    private String type;
    private String parentId;
    private Long dateAdded;
    private Long dateGroupModified;
    private Integer index;
    private Integer sort;
    private String uid;
    private String yunid;
    private ArrayList<BookGeckoBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Long getDateGroupModified() {
        return dateGroupModified;
    }

    public void setDateGroupModified(Long dateGroupModified) {
        this.dateGroupModified = dateGroupModified;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getYunid() {
        return yunid;
    }

    public void setYunid(String yunid) {
        this.yunid = yunid;
    }

    public ArrayList<BookGeckoBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<BookGeckoBean> children) {
        this.children = children;
    }
}
