package com.norvanex.modulenetrequest.model;

public class ShareImgBean {
    private int selectState;
    private String url;
    private String name;
    private String icon;

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
