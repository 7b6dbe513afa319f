/*
 * Defines the contract between the host screen and a bottom control bar. It covers centre text and
 * icon, day and night switches, the tab badge, the extra first button, background and navigation
 * colours, activation by button id, and a click callback. CustomBottom implements it.
 */
package com.norvanex.modulecolorful.MainCtrolView;

import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

public interface MainViewCtrol {
    int getHeight();

    //仅仅设置文本
    void setText(String name);

    //仅仅取文本
    String getText();

    void initHome();

    void iconChangetoBlack();

    void iconChangetoLight();

    void setFirstButtonVisibility(BaseBottom.FirstButtonType book);

    void setHengPing(boolean b);

    void addBookMarkView();

    void setIcon(HomeActivityEvent error);

    boolean initTabView();

    /**
     * In CustomBottom, tabNum -1 keeps the previous count, and i selects the badge colour.
     */
    void setNewTabButtonNumber(int tabNum, int i);

    View getView();

    void setVisibility(int gone);

    void setOnClickListener(View.OnClickListener onClickListener);

    void setmBackgroundColor(int white);

    void setJustBackgroundColor(int yellowColor);

    void setCallback(BottomCallback mStatusCallback);

    void destory();

    void setActive(int url, boolean ab);


    void setBgColorWithIncoginito();

    //attention 指的是距离顶部的距离
    int getTopHeight();
}
