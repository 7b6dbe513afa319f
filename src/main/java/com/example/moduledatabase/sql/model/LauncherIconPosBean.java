package com.example.moduledatabase.sql.model;

/**
 * One homeappPlcae row: which icon (linkid, type) sits at which position.
 */
public class LauncherIconPosBean {
    private int id;
    private int linkid;
    private String type;
    private int pos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLinkid() {
        return linkid;
    }

    public void setLinkid(int linkid) {
        this.linkid = linkid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
