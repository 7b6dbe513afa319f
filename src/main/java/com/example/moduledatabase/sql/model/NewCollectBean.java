package com.example.moduledatabase.sql.model;

/**
 * One saved news item: the card (EXTRA) and the time it was saved (DATA).
 */
public class NewCollectBean {
    private int id;
    private CardEntity extra;
    private String data;

    public NewCollectBean() {
    }

    public NewCollectBean(int id, CardEntity extra, String data) {
        this.id = id;
        this.extra = extra;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CardEntity getExtra() {
        return extra;
    }

    public void setExtra(CardEntity extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
