package com.norvanex.modulebase.beans;

public class BookNetItem {
    private String key;
    private int statusCode;
    private String id;
    private long time;
    private int status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class Q_BookNetItem_getStatus {
    }
    public static class Q_BookNetItem_getTime {
    }
}
