package com.norvanex.moduleuser.ui.view;

/**
 * One entry of a BottomMenuBuilder menu. A dangerous item (delete, clear...) is drawn in red.
 */
public class BottomMenuItem {
    private String title;
    private int iconRes;
    private boolean isDangerous;

    public BottomMenuItem(String title, int iconRes, boolean isDangerous) {
        this.title = title;
        this.iconRes = iconRes;
        this.isDangerous = isDangerous;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isDangerous() {
        return isDangerous;
    }

    /** Whether the row leads on to more choices; the builder's entries act at once, so none does. */
    public boolean isShowArrow() {
        return false;
    }
}
