package com.norvanex.modulefunc.beans;

public class NewsV2Bean {
    private String title;
    private String iconUrl;
    private boolean disabled;
    private String url;
    private String name;
    private boolean added;
    private int id;
    private String icon;
    private boolean matched;
    private boolean marked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public static class Q_NewsV2Bean_getIcon {
    }
    public static class Q_SearchEnigneBean_getIcon {
    }
    public static class Q_NewsV2Bean_getTitle {
    }
    public static class Q_SearchEnigneBean_getTitle {
    }
}
