/*
 * Holds a plugin menu entry's name, function string and icon, along with an MD5 digest of the name
 * followed by the function.
 */
package com.norvanex.modulebase.beans;

import app.util.HashUtils;

public class PlugMenuBean {
    int parentId = -1;
    private String name;
    private String fun;
    String icon;
    private String md5;
    private String mExtId;

    public PlugMenuBean(String name, String fun) {
        this.name = name;
        this.fun = fun;
        // The digest is computed only here. setFun does not recompute it, so it keeps the old
        // value unless setMd5 is called.
        md5 = HashUtils.md5(name + fun);
    }

    public String getFun() {
        return fun;
    }

    public String getIcon() {
        return icon;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
