/*
 * A menu entry that holds a title, an icon, a position and a visibility flag, plus a list of child
 * entries of the same type, so entries can form a tree.
 */
package com.norvanex.modulebase.views.expandedMenu;

import java.util.ArrayList;

public class FruitVegetableBean {

    /**
     * Starts empty and is never null; getChilds hands out this same list, so callers add or remove
     * children by changing it directly.
     */
    private ArrayList<FruitVegetableBean> mChilds = new ArrayList<>();

    private int parentId = -1;
    private String title;
    private String icon;
    private String mExtId;
    private String mMenuId;
    /**
     * A value of -1 means no position has been given; only the two-argument constructor or setPos
     * changes it.
     */
    private int mPos = -1;
    private int leftIconRes = -1;
    private boolean isVisible = true;


    public FruitVegetableBean(int position, String value) {
        mPos = position;
        title = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getIcon() {
        return icon;
    }



    public void setIcon(String icon) {
        this.icon = icon;
    }



    public ArrayList<FruitVegetableBean> getChilds() {
        return mChilds;
    }

    public FruitVegetableBean() {
    }


    //获取插件Id
    public String getExtId() {
        return mExtId;
    }


    public int getPos() {
        return mPos;
    }

    public void setPos(int pos) {
        this.mPos = pos;
    }


    //获取插件快捷书签路劲Id
    public String getMenuId() {
        return mMenuId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
