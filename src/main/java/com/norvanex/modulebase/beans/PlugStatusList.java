/*
 * Holds the status of one plugin entry: id, name, tags, an enabled flag and icon data, plus
 * several flags that keep their defaults unless package code sets them. The icon is stored both as
 * a bitmap and as a string that starts empty.
 */
package com.norvanex.modulebase.beans;

import android.graphics.Bitmap;

public class PlugStatusList {

    public String id;
    String name;
    String tags;
    boolean enable;
    /**
     * Starts true; isPriviceCan reads it, and no setter in this class changes it.
     */
    boolean priviceCan = true;
    boolean ding = false;
    boolean out = false;
    /**
     * getCloseOrigin returns -1 unless code in the same package assigns this field.
     */
    int closeOrigin = -1;
    String option;
    Bitmap icon;
    /**
     * Starts as "" rather than null, so getIconString returns a non-null value until it is set.
     */
    String iconString = "";

    public PlugStatusList() {
        super();
    }

    public int getCloseOrigin() {
        return closeOrigin;
    }


    public String getIconString() {
        return iconString;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isPriviceCan() {
        return priviceCan;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
