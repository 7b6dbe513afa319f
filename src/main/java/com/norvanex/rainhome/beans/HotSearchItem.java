package com.norvanex.rainhome.beans;

public class HotSearchItem {
    public String title;
    public String keyword;
    public boolean hot;

    public HotSearchItem(String title, boolean hot) {
        this.title = title;
        this.hot = hot;
    }
}
