/*
 * Serializable description of a launcher tile: display mode, image, title and subtitle text, link
 * and three colors. Setters return this, so a tile can be built in one chained expression; setNew
 * is the exception and returns nothing.
 */
package com.example.moduledatabase.sql.model;

import java.io.Serializable;

public class LauncherIconTitleBean implements Serializable {
	int mode = 0;
	/**
	 * Strings start empty rather than null, so getters return "" until a setter passes something
	 * else.
	 */
	String img = "";
	String title = "";
	String stitle = "";
    String httpurl = "";
    /**
     * 0xffffffff is opaque white as an ARGB int. The subtitle color below has no initializer, so
     * it starts at 0, which is fully transparent.
     */
    int colortitle = 0xffffffff;
    int colorstitle;
    int colorbg = 0xffffffff;
	boolean isNew = false;

    public int getColorbg() {
        return colorbg;
    }

    public int getColorstitle() {
        return colorstitle;
    }

    public int getColortitle() {
        return colortitle;
    }

    public String getHttpurl() {
        return httpurl;
    }

    public String getImg() {
        return img;
    }

    public int getMode() {
        return mode;
    }

    public String getStitle() {
        return stitle;
    }

    public String getTitle() {
        return title;
    }

    public LauncherIconTitleBean setColorbg(int colorbg) {
        this.colorbg = colorbg;
		return this;

	}

    public LauncherIconTitleBean setColorstitle(int colorstitle) {
        this.colorstitle = colorstitle;
		return this;
	}

    public LauncherIconTitleBean setColortitle(int colortitle) {
        this.colortitle = colortitle;
		return this;
    }

    public LauncherIconTitleBean setHttpurl(String httpurl) {
        this.httpurl = httpurl;
		return this;
    }

    public LauncherIconTitleBean setImg(String img) {
        this.img = img;
		return this;
    }

    public LauncherIconTitleBean setMode(int mode) {
        this.mode = mode;
		return this;
    }

	public boolean isNew() {
		return false;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

    public LauncherIconTitleBean setStitle(String stitle) {
        this.stitle = stitle;
		return this;
    }

    public LauncherIconTitleBean setTitle(String title) {
        this.title = title;
		return this;
    }

}
