package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base;

/**
 * The row that holds the bottom bar buttons; it paints the bar's background colour.
 */
public interface BottomBackgroundLayout {
    void setmBackgroundColor(int color);
}
