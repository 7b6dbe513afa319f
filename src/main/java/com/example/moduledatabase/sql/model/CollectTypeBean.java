package com.example.moduledatabase.sql.model;

/**
 * One collect_type row: a collect folder with its NAME, EXTRA and DATA (creation time in milliseconds).
 */
public class CollectTypeBean {
    private int id;
    private String name;
    private String extra;
    private String data;

    public CollectTypeBean() {
    }

    public CollectTypeBean(int id, String name, String extra, String data) {
        this.id = id;
        this.name = name;
        this.extra = extra;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
