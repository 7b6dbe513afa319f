package com.example.moduledatabase.sql.model;

/**
 * One collects row: id, TITLE, DATE and the parsed detail from DATA.
 */
public class LocalkBookMarkBean {
    private String id;
    private String title;
    private String date;
    private CollectDetailBean collectDetail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public CollectDetailBean getCollectDetail() {
        return collectDetail;
    }

    public void setCollectDetail(CollectDetailBean collectDetail) {
        this.collectDetail = collectDetail;
    }
}
