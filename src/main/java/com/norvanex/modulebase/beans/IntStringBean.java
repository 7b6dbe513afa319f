package com.norvanex.modulebase.beans;

/**
 * A drawable id with its label, and optionally the value the entry stands for.
 */
public class IntStringBean {
    private int icon;
    private String text;
    private int value;

    public IntStringBean(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public IntStringBean(int icon, String text, int value) {
        this.icon = icon;
        this.text = text;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconRes() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
