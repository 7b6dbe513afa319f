/*
 * Contract for a browser bottom bar. Callers can get the underlying View and its heights, switch
 * orientation, change the background colour and icon tint, set text, set each menu's active state,
 * update the new-tab button count, and register a BottomCallback. initHome, initTabView and
 * destory set it up and release it; this interface enforces no call order.
 */
package tabs;

import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

public interface BottomViewInterface {

    public void setOnClickListener(View.OnClickListener onClickListener);

    public  View getView();

    public  void setHengPing(boolean isHeng);

    public int getHeight();

    public   int getTopHeight();

    public   void addBookMarkView();

    public   void setIcon(HomeActivityEvent event);

    public void setFirstButtonVisibility(BaseBottom.FirstButtonType type);

    public void setmBackgroundColor(int mBackgroundColor);

    public void setVisibility(int visibility);

    public void iconChangetoLight();

    public void iconChangetoBlack();

    public int getShowHeight();

    public void setBgColorWithIncoginito();

    public void setText(String text);

    public String getText();

    public void setActive(int menu,boolean _active);

    public void setCallback(BottomCallback normalInterface);

    public void setNewTabButtonNumber(int number, int animateCount);

    public void setJustBackgroundColor(int color);

    public void initHome();

    public boolean initTabView();

    public String getLastNormalTitle();

    public void destory();
}
