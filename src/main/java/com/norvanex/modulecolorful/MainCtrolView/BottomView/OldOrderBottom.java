/*
 * A centred-text bottom bar on CenterTextBottom using the original order layouts with a
 * ConstraintLayout root. initView inflates the night or day layout, finds the root, runs the base
 * setup and sets the safe icon at once. Text is read from and written to the return-home button.
 * showRight swaps the back button for the left and right buttons and resizes the new-tab button's
 * padding, and theme changes pair white or the browser colour with the opposite icon set.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.util.ScreenUtils;

import com.norvanex.modulebase.globalvariable.GlobalConstants;

public class OldOrderBottom extends CenterTextBottom {

    private ConstraintLayout mRl_root;


    public OldOrderBottom(Context context) {
        super(context);
    }

    public OldOrderBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldOrderBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OldOrderBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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


    /**
     * The layout is inflated and the root found before super.initView, so the base setup's lookups
     * by id search this layout; type is 0 for night and 1 for day.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_orignal_order_night, this);
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_order_orignal, this);
            type = 1;
        }
        mRl_root = findViewById(R.id.rl_root);
        super.initView(context);
        setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));

    }

    /**
     * Colours only the inner root, not this view or the base colour state.
     */
    @Override
    public void setJustBackgroundColor(int lastcolor) {
        mRl_root.setBackgroundColor(lastcolor);
    }

    @Override
    public void setText(String text) {
        mReturnHomeTabBtn.setText(text);
    }


    /**
     * The base class is updated first and this view's background second, on every call.
     */
    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        super.setmBackgroundColor(mBackgroundColor);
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
            // hiding them always gives 16 dp, so portrait toggling moves between 11 and 16 dp.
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
        // The same padding is applied to all four sides of the new-tab button.
        mNewTabButton.setPadding(padding, padding, padding, padding);
    }
    /**
     * Dark scheme: the browser colour with light icons; changetoLight uses white with dark icons.
     */
    @Override
    public void changetoBlack() {
        setmBackgroundColor(app.util.BrowserConfig.getInstance().getColor());
        iconChangetoLight();
    }

    @Override
    public void changetoLight() {
        setmBackgroundColor(Color.WHITE);
        iconChangetoBlack();
    }


    @Override
    public void iconChangetoLight() {
        super.iconChangetoLight();
    }
    @Override
    public void iconChangetoBlack() {
        super.iconChangetoBlack();
    }
}
