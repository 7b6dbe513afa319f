/*
 * Plain holder for one row: an int id, a URL and a date, each read and written through its own
 * getter and setter.
 */
package com.example.moduledatabase.sql.model;

public class AdWhiteBean {
    int id;
    String URL;

    String DATE;
    String TYPE;

    public String getDate() {
        return DATE;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return URL;
    }

    public void setDate(String date) {
        this.DATE = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.URL = url;
    }
}
