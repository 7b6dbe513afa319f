package com.norvanex.modulebase.beans;

public class VellaNexCrxTabBean {
    private boolean audible;
    private boolean autoDiscardable;
    private int groupId;
    private int id;
    private String url;
    private int index;
    private boolean selected;
    private int windowId;
    private boolean active;
    private boolean pinned;
    private int height;

    public void setAudible(boolean audible) {
        this.audible = audible;
    }

    public void setAutoDiscardable(boolean autoDiscardable) {
        this.autoDiscardable = autoDiscardable;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
