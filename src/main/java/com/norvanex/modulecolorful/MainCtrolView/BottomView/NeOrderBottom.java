/*
 * A centred-text bottom bar on CenterTextBottom using the order layouts, with MimicryLayout root
 * and centre that carry an inner colour as well as a background. initView inflates the night or
 * day layout, runs the base setup and posts the safe icon one second later. setmBackgroundColor
 * skips repeats of the last colour and otherwise updates the base state, inner colours and
 * backgrounds. showRight swaps the back button for the left and right buttons and resizes the
 * new-tab button's padding to match.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.browser.mode.UaMimicryMode;

import app.util.BrowserConfig;

import app.util.ScreenUtils;

public class NeOrderBottom extends CenterTextBottom {

    private MimicryLayout mRl_root,ml_center;
    /**
     * Last colour applied by setmBackgroundColor; starts at 0.
     */
    private int lastcolor;



    public NeOrderBottom(Context context) {
        super(context);
    }

    public NeOrderBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeOrderBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NeOrderBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any exception while reading the button, including one from a null button, is caught and
     * yields "".
     */
    @Override
    public String getText() {
        try {
            return mReturnHomeTabBtn.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void initView(Context context) {
        mContext = context;
        // The layout is inflated and both MimicryLayouts found before super.initView; type is 0
        // for night and 1 for day.
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_order_night, this);
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_order, this);
            type = 1;
        }
        mRl_root = findViewById(R.id.rl_root);
        ml_center = findViewById(R.id.ml_center);
        super.initView(context);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NeOrderBottom.this.setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
            }
        },1000L);

    }

    @Override
    public void setJustBackgroundColor(int lastcolor) {
        mRl_root.setBackgroundColor(lastcolor);
    }

    @Override
    public void setText(String text) {
        // The button is looked up here if it is still unassigned, so setText works even when it
        // runs before the base setup has bound it.
        if (mReturnHomeTabBtn == null) {
            mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        }
        mReturnHomeTabBtn.setText(text);
    }




    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        // Because lastcolor starts at 0, a first call with 0 returns at once; any repeated colour
        // returns before the base class is called.
        if (this.lastcolor == mBackgroundColor)
            return;
        super.setmBackgroundColor(mBackgroundColor);
        this.lastcolor = mBackgroundColor;
        // A colour of 0 changes the inner colours only under the NEWMIMICRY bottom theme, where
        // both become 0xFFF5F5F5; the backgrounds are still set to 0.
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

    /**
     * Records the flag in rightIconShow, then shows either the back button or the left and right
     * buttons, the last two only when they exist.
     */
    @Override
    public void showRight(boolean show) {
        rightIconShow = show;
        int padding;
        if (show) {
            mIb_back.setVisibility(View.GONE);
            if (mIb_left != null)
                mIb_left.setVisibility(View.VISIBLE);
            if (mIb_right != null)
                mIb_right.setVisibility(View.VISIBLE);
            // With the right icons shown the padding is 16 dp in landscape and 11 dp in portrait;
            // with them hidden it is 16 dp in either orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                padding = ScreenUtils.dpToPx(16.0F);
            } else {
                padding = ScreenUtils.dpToPx(11.0F);
            }

        } else {
            mIb_back.setVisibility(View.VISIBLE);
            if (mIb_left != null)
                mIb_left.setVisibility(View.GONE);
            if (mIb_right != null)
                mIb_right.setVisibility(View.GONE);
            padding = ScreenUtils.dpToPx(16.0F);
        }
        // The same padding is applied to all four sides of the new-tab button, so it shrinks or
        // grows its content area evenly.
        mNewTabButton.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void changetoBlack() {
      setmBackgroundColor(  BrowserConfig.getInstance().getColor());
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
