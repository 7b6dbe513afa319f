package com.norvanex.modulebase.beans;

public class ChromeCrxBean {
    private String id;
    private String version;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
