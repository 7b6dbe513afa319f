/*
 * Holds a menu entry's text, resource id, numeric id and icon URL. The ids stay at -1 when a
 * constructor does not set them.
 */
package com.norvanex.modulebase.beans;

public class MenuItem {
    private String item;
    private int itemResId = -1;
    private int Id = -1, cusId = -1;
    private String iconUrl;

    public MenuItem() {
        super();
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return Id;
    }

    public String getItem() {
        return item;
    }


    public int getItemResId() {
        return itemResId;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    /**
     * Sets the id and the text; the resource id stays -1.
     */
    public MenuItem(int id, String item) {
        this.item = item;
        Id = id;
    }

    public MenuItem(String item) {
        this.item = item;
    }
}
