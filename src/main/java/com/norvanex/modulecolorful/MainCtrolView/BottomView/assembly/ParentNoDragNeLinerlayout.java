/*
 * A horizontal MimicryLinnerLayout row for the bottom bar, with 6dp inner padding. Its inner and
 * background colors start as the day or night gray from the modulebase resources. Like the other
 * row containers, it calls afterAddParent on BottomButton children after the one-argument and
 * index forms of addView. setmBackgroundColor recolors the row and the CenterNeButton found by id
 * together.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomBackgroundLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.browser.mode.UaMimicryMode;
import app.util.ScreenUtils;

public class ParentNoDragNeLinerlayout extends MimicryLinnerLayout implements BottomBackgroundLayout {
    private Context mContext;

    public ParentNoDragNeLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public ParentNoDragNeLinerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        boolean isNight = BaseApplication.getAppContext().isNightMode();
        // R here is the modulebase R class, so these gray colors come from that module.
        int defColor = mContext.getResources().getColor(isNight ? R.color.nightgray : R.color.daygray);
        setOrientation(HORIZONTAL);
        setInnerColor(defColor);
        setBackgroundColor(defColor);
        setInnerpadding(ScreenUtils.dpToPx(6f));
    }


    public ParentNoDragNeLinerlayout(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void addView(View child) {
        // The child is attached before afterAddParent so its LinearLayout params exist.
        super.addView(child);
        if (child instanceof BottomButton) {
            ((BottomButton) child).afterAddParent();
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if (child instanceof BottomButton) {
            ((BottomButton) child).afterAddParent();
        }
    }

    @Override
    public void setmBackgroundColor(int color) {
        // Looks up the center slot by the id that all three center variants set. The result is
        // null when no such child exists, and the checks below handle that case.
        MimicryLayout centerNeButton = (CenterNeButton) findViewById(com.norvanex.modulecolorful.R.id.returnHomeTabBtn);
        // A nonzero color goes to the row's inner color, its background and the center button. For
        // 0, the fixed default is applied only when the bottom theme equals the NEWMIMICRY state;
        // otherwise nothing changes.
        if (color != 0) {
            setInnerColor(color);
            if (centerNeButton != null)
                centerNeButton.setInnerColor(color);
            setBackgroundColor(color);
        } else {
            if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.NEWMIMICRY.getState()) {
                int defColor = 0xfff5f5f5;
                setInnerColor(defColor);
                if (centerNeButton != null)
                    centerNeButton.setInnerColor(defColor);
                setBackgroundColor(defColor);
            }
        }
    }

}
