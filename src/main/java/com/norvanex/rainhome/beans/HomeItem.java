package com.norvanex.rainhome.beans;

import java.io.Serializable;
import java.util.List;

public class HomeItem implements Serializable {
    private HomeItemExtra extra;
    private String id;
    private int type;
    private String widget;
    private String title;
    private String iconUri;
    private List<HomeItem> child;
    private String url;
    private String parent;

    public HomeItemExtra getExtra() {
        return extra;
    }

    public void setExtra(HomeItemExtra extra) {
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public List<HomeItem> getChild() {
        return child;
    }

    public void setChild(List<HomeItem> child) {
        this.child = child;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
