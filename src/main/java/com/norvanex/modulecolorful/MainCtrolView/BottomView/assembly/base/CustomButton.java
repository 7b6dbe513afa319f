/*
 * Bottom-bar image button driven by a SettleActivityBean. setBody stores the bean and picks the
 * icon and tint, and when hosted in a BrowserActivity it wires a tap that posts the bean's
 * position on the EventBus. Tint follows the day/night theme through changeToDay and
 * changeToNight, except while setActive has marked the button active, which blocks those calls so
 * its highlight stays. The parent BottomBarView, given through setParent, supplies the theme mode
 * used on taps, and afterAddParent sizes the button once it is in the bar's LinearLayout.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BottomBarView;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.database.dao.FeatureGate;
import app.menu.SettleMenu;
import app.util.ScreenUtils;
import browser.api.BrowserActivity;
import org.greenrobot.eventbus.EventBus;

public class CustomButton extends MutiFunImageView implements BottomButton {
    private BottomBarView mCustomButton;
    private SettleActivityBean mSettleActivityBean;
    /**
     * Set by setActive; while true, changeToNight and changeToDay return early so the highlighted
     * icon keeps its tint across theme switches.
     */
    boolean active;

    public CustomButton(Context context) {
        super(context);
        initView(context);
    }

    public CustomButton(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public CustomButton(Context context, AttributeSet set, int i) {
        super(context, set, i);
        initView(context);
    }

    @Override
    public void setParent(BottomBarView view) {
        mCustomButton = view;
    }

    @Override
    public void afterAddParent() {
        // The cast requires the parent to be a LinearLayout; zero width with weight 1 gives each
        // such button an equal share of the bar, e.g. four buttons on a 400 px bar get 100 px
        // each.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.weight = 1;
        layoutParams.width = 0;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    @Override
    public String getTagName() {
        // Like every method here that reads mSettleActivityBean, this needs setBody to have run
        // first, or it throws NullPointerException.
        return mSettleActivityBean.getName();
    }

    @Override
    public int getTagId() {
        return mSettleActivityBean.getPos();
    }

    protected void initView(Context c) {
        BaseApplication.getAppContext().isNightMode();
        mContext = c;
        try {
            // Uses the theme's selectable-item background so taps show the platform touch
            // feedback; a failure here is only logged.
            TypedValue outValue = new TypedValue();
            getContext()
                    .getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setBackgroundResource(outValue.resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 15 dp of top and bottom padding with FIT_CENTER scales the icon down inside the bar's
        // height.
        int margin = ScreenUtils.dpToPx(15);
        setPadding(0, margin, 0, margin); // 设置上下边距
        setScaleType(ScaleType.FIT_CENTER);
        setColorFilter(Color.BLACK);
    }

    @Override
    public void changeToNight() {
        if (active)
            return;
        setImageResource(mSettleActivityBean.getIcon());
        setColorFilter(Color.WHITE);
    }

    @Override
    public void changeToDay() {
        if (active)
            return;
        setImageResource(mSettleActivityBean.getIcon());
        setColorFilter(Color.BLACK);
    }

    @Override
    public void setActive(boolean active, int themeMode) {
        this.active = active;
        // Active state loads the normal icon and tints it orange only when the bean defines an
        // active icon (not -1); otherwise the previous colour filter is kept.
        if (active) {
            setImageResource(mSettleActivityBean.getIcon());
            if (mSettleActivityBean.getIconActive() != -1)
                setColorFilter(Color.parseColor("#FF9800"));
            return;
        }
        setImageResource(mSettleActivityBean.getIcon());
        // themeMode 0 means night here and gives a white icon; any other value, including -1 from
        // the tap path, gives black.
        if (themeMode == 0)
            setColorFilter(Color.WHITE);
        else
            setColorFilter(Color.BLACK);
    }

    public void setBody(SettleActivityBean bean) {
        mSettleActivityBean = bean;
        final int pos = bean.getPos();
        // Tap handling is wired only inside a BrowserActivity; a tap posts the position as a
        // DIFINEDFUC event, then re-reads the state behind positions 7 and 5 to refresh the
        // highlight.
        if (mContext instanceof BrowserActivity) {
            seAction(SettleMenu.mapActionId(pos));
            onSingleTapUp(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(
                            new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, pos + ""));
                    // Falls back to -1 when setParent has not been called, which makes setActive
                    // tint black.
                    int theme = mCustomButton != null ? mCustomButton.getThemeMode() : -1;
                    switch (pos) {
                        case 7 -> {
                            setActive(BaseApplication.getAppContext().isNightMode(), theme);
                        }
                        case 5 -> {
                            setActive(FeatureGate.isEnabled(), theme);
                        }
                    }
                }
            });
        }

        // 检查主题模式
        int themeMode = BaseApplication.getAppContext().isNightMode() ? 1 : 0;
        // 夜间模式为 0，日间模式为 1
        int finalThemeMode = themeMode == 1 ? 0 : 1;
        // Night mode gives themeMode 1, which becomes finalThemeMode 0, so setActive tints white
        // at night. Positions 7, 5 and 35 take their active flag from night mode, FeatureGate and
        // a nonzero incognito count, and return before the plain tint below.
        switch (bean.getPos()) {
            case 7 -> {
                setActive(BaseApplication.getAppContext().isNightMode(), finalThemeMode);
                return;
            }
            case 5 -> {
                setActive(FeatureGate.isEnabled(), finalThemeMode);
                return;
            }
            case 35 -> {
                boolean active = BaseApplication.getAppContext().isOpenIncognitog() > 0;
                setActive(active, finalThemeMode);
                return;
            }
        }
        // Other positions get the plain icon, white in night mode and black by day, read from the
        // other BaseApplication's nightMode field.
        if (com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().nightMode) {
            setImageResource(bean.getIcon());
            setColorFilter(Color.WHITE);
        } else {
            setImageResource(bean.getIcon());
            setColorFilter(Color.BLACK);
        }
    }
}
