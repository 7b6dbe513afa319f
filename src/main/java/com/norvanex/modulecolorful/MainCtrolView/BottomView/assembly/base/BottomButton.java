package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.BottomBarView;

/**
 * A button of the customisable bottom bar. BottomBarView keeps every button by its tag id and
 * switches them between day and night and between active and idle.
 */
public interface BottomButton {
    void setParent(BottomBarView parent);

    /** Called once the button has been added to its parent bar. */
    void afterAddParent();

    String getTagName();

    int getTagId();

    void changeToNight();

    void changeToDay();

    void setActive(boolean active, int themeMode);

    void setVisibility(int visibility);
}
