/*
 * A centred-text bottom bar on CenterTextBottom using the original layouts with a ConstraintLayout
 * root. initView inflates the night or day layout, finds the root, runs the base setup and then
 * sets the safe icon at once. Text is read from and written to the return-home button. Theme
 * changes pair white or the browser colour with the opposite icon set, and the icon overrides only
 * defer to the base class.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

import com.norvanex.modulebase.globalvariable.GlobalConstants;

public class OldBottom extends CenterTextBottom {

    private ConstraintLayout mRl_root;
    private BottomCallback mControllerCallback;

    public OldBottom(Context context) {
        super(context);
    }

    public OldBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OldBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
            LayoutInflater.from(context).inflate(R.layout.bottom_view_orignal_night, this);
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_orignal, this);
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
     * The base class is updated first and this view's background second; every call applies the
     * colour, with no repeat check.
     */
    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        super.setmBackgroundColor(mBackgroundColor);
        setBackgroundColor(mBackgroundColor);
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
