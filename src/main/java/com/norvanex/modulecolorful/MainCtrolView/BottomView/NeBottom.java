/*
 * A centred-text bottom bar whose root and centre are MimicryLayouts, each with an inner colour as
 * well as a background. initView inflates the night or day layout, gives the bar a starting
 * background, runs the base setup and schedules the safe icon one second later.
 * setmBackgroundColor skips a colour equal to the last one applied and otherwise updates the base
 * state, both inner colours and both backgrounds.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.browser.mode.UaMimicryMode;

import app.util.BrowserConfig;

public class NeBottom extends CenterTextBottom {

    private MimicryLayout mRl_root, ml_center;
    /**
     * Last colour applied by setmBackgroundColor, used to skip repeats; starts at 0.
     */
    private int lastcolor;





    public NeBottom(Context context) {
        super(context);
    }

    public NeBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NeBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    @Override
    public void initView(Context context) {
        mContext = context;
        // The starting background is set here: the browser colour at night, opaque 0xFFF5F5F5 by
        // day.
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_night, this);
            setBackgroundColor(BrowserConfig.getInstance().getColor());
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view, this);
            type = 1;
            setBackgroundColor(0xFFF5F5F5);
        }
        mRl_root = findViewById(R.id.rl_root);
        ml_center = findViewById(R.id.ml_center);
        super.initView(context);
        // The safe icon is posted to run one second later on this view's queue instead of being
        // set during initView.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NeBottom.this.setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
            }
        },1000L);

    }

    @Override
    public void setHengPing(boolean hengping) {
        super.setHengPing(hengping);

    }

    @Override
    public void setJustBackgroundColor(int lastcolor) {
        mRl_root.setBackgroundColor(lastcolor);
    }



    /**
     * Because lastcolor starts at 0, a first call with 0 returns at once; a repeat of any colour
     * also returns before the base class is called.
     */
    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        if (this.lastcolor == mBackgroundColor)
            return;
        super.setmBackgroundColor(mBackgroundColor);
        this.lastcolor = mBackgroundColor;
        // A colour of 0 leaves the inner colours unchanged unless the bottom theme is NEWMIMICRY,
        // in which case both become 0xFFF5F5F5; the backgrounds below are still set to 0.
        if (mBackgroundColor == 0) {
            if(BaseApplication.getAppContext().getBottomTheme()== UaMimicryMode.NEWMIMICRY.getState()) {
                mRl_root.setInnerColor(0xFFF5F5F5);
                ml_center.setInnerColor(0xFFF5F5F5);
            }
        }else {
            mRl_root.setInnerColor(mBackgroundColor);
            ml_center.setInnerColor(mBackgroundColor);
        }
        mRl_root.setBackgroundColor(mBackgroundColor);
        setBackgroundColor(mBackgroundColor);

    }

    @Override
    public void changetoBlack() {
        setmBackgroundColor(BrowserConfig.getInstance().getColor());
        iconChangetoLight();
    }

    @Override
    public void changetoLight() {
        // parseColor reads eight hex digits as ARGB, so the first pair is the alpha of this
        // colour.
        setmBackgroundColor(Color.parseColor("#f5f5f5f5"));
        iconChangetoBlack();
    }
}
