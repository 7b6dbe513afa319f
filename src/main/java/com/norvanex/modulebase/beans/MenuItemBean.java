/*
 * Holds a menu entry's name, icon, id and active flag, and can link to a settings row whose night
 * icon may replace the default icon.
 */
package com.norvanex.modulebase.beans;

public class MenuItemBean {
    String name;
    int icon;
    boolean active=false;
    SettleActivityBean body;
    int id;

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the linked row's night icon when a row is linked and that icon is not -1. For example,
     * a night icon of 7 returns 7, and a night icon of -1 returns icon.
     */
    public int getResolvedIcon() {
        if (body != null) {
            int night = body.getIconNight();
            return night == -1 ? icon : night;
        }
        return icon;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public MenuItemBean(String name, int icon, SettleActivityBean body, int id) {
        this.icon = icon;
        this.body = body;
        this.name = name;
        this.id = id;
    }

    /**
     * Leaves body null, so getResolvedIcon returns icon.
     */
    public MenuItemBean(String name, int icon, int id) {
        this.icon = icon;
        this.name = name;
        this.id = id;
    }
}
