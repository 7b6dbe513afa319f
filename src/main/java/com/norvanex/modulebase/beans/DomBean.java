package com.norvanex.modulebase.beans;

public class DomBean {
    public String href;
    // The node the user picked on the page (from the page script's target_to_rules JSON) and the
    // page host it is sent back with.
    public String id;
    public String class_name;
    public String src;
    public String all;
    public String origin_host;

    public String getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getHref() {
        return href;
    }

    public String getSrc() {
        return src;
    }

    public String getAll() {
        return all;
    }

    public void setOrigin_host(String origin_host) {
        this.origin_host = origin_host;
    }
}
