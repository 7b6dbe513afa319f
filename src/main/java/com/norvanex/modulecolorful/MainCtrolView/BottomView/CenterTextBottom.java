/*
 * Concrete bottom bar whose constructors each run initView, which finds the buttons among the
 * bar's own children by id and wires each one through the BaseBottom helpers. Its colour,
 * background and orientation hooks do nothing.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.norvanex.modulecolorful.R;

public class CenterTextBottom extends BaseBottom {

    public CenterTextBottom(Context context) {
        super(context);
        initView(context);
    }

    public CenterTextBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public CenterTextBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public CenterTextBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    /**
     * Reports the current laid-out height, which is 0 until the view has been laid out.
     */
    @Override
    public int getShowHeight() {
        return getHeight();
    }

    /**
     * Returns an empty string when reading the center button fails, for example if it was not
     * found.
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


    /**
     * mIb_back gets addGoBackEvent and mIb_left gets addLeftEvent, so both go back when tapped. In
     * landscape, setHengPing(true) is called, which this class leaves empty.
     */
    public void initView(Context context) {
        mIb_back = findViewById(R.id.ib_settle);
        addGoBackEvent(mIb_back);
        mIbMenu = findViewById(R.id.ib_menu);
        addMenuEvent(mIbMenu);
        mIb_left = findViewById(R.id.ib_left);
        addLeftEvent(mIb_left);
        mIb_right = findViewById(R.id.ib_right);
        addRightEvent(mIb_right);
        mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        addCenterEvent(mReturnHomeTabBtn);
        mNewTabButton = findViewById(R.id.mNewTabButton);
        addMutiEvent(mNewTabButton);
        mIb_home = findViewById(R.id.mSearchButtom);
        addHomeEvent(mIb_home);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHengPing(true);
        }
    }

    @Override
    public void changetoBlack() {

    }

    @Override
    public void changetoLight() {

    }

    @Override
    public void setText(String text) {
        // Looks the center button up again if it is still null, so text can be set even when the
        // first lookup missed.
        if (mReturnHomeTabBtn == null) {
            mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        }
        mReturnHomeTabBtn.setText(text);
    }

    @Override
    public void setHengPing(boolean isHengPing) {
    }

    @Override
    public void setJustBackgroundColor(int color) {

    }
}
