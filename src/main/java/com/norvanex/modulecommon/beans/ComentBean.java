package com.norvanex.modulecommon.beans;

public class ComentBean {
    private String name;
    private String msg;
    private String iconUrl;
    private String icon;

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIcon() {
        return icon;
    }
}
