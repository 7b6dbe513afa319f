/*
 * A centred-text bottom bar on CenterTextBottom whose text lives in the return-home button rather
 * than in a field. initView inflates the night or day line layout, finds the ConstraintLayout
 * root, runs the base setup and then sets the safe icon at once. Theme changes pair a background
 * colour with an icon set, and the return-home button's background drawable follows the icon
 * colour.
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

import com.norvanex.modulebase.globalvariable.GlobalConstants;

public class LineBottom extends CenterTextBottom {

    private ConstraintLayout mRl_root;



    public LineBottom(Context context) {
        super(context);
    }

    public LineBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * The layout is inflated and the root found before super.initView, so lookups by id made
     * during the base setup search this layout; type is 0 for night and 1 for day.
     */
    @Override
    public void initView(Context context) {
        mContext = context;
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_line_night, this);
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_line, this);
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
     * This view's background is set before the base class is told of the colour.
     */
    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        setBackgroundColor(mBackgroundColor);
        super.setmBackgroundColor(mBackgroundColor);
    }

    @Override
    public void changetoBlack() {
        setmBackgroundColor( app.util.BrowserConfig.getInstance().getColor());
        iconChangetoLight();
    }
    @Override
    public void changetoLight() {
        setmBackgroundColor(Color.WHITE);
        iconChangetoBlack();
    }

    /**
     * The light icon set pairs with the white line drawable behind the return-home button;
     * iconChangetoBlack uses the black one.
     */
    @Override
    public void iconChangetoLight() {
        super.iconChangetoLight();
        mReturnHomeTabBtn.setBackgroundResource(R.drawable.ignore_white_line);
    }
    @Override
    public void iconChangetoBlack() {
        super.iconChangetoBlack();
        mReturnHomeTabBtn.setBackgroundResource(R.drawable.ignore_black_line);
    }
}
