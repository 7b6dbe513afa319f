package com.example.moduledatabase.sql.model;

/**
 * One account row: the saved login of a page (DETAIL, encrypted with a key made from the host) and the page HOST.
 */
public class AccountBean {
    private int id;
    private String detail;
    private String host;
    private String md5;
    private String extra;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The saved account itself, as stored in DETAIL.
     */
    public String getName() {
        return detail;
    }
}
