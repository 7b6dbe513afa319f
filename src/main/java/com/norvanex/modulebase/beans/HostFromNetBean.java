package com.norvanex.modulebase.beans;

public class HostFromNetBean {
    private int id;
    private String host;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
    }
}
