/*
 * A bottom toolbar view built on BaseBottom. It inflates a night or day layout, binds its back,
 * menu, forward, new-tab and home buttons, and forwards their taps to mControllerCallback. The
 * callback is read at tap time, so it can be set after construction, and a tap does nothing while
 * it is null. Each constructor runs initView itself after the super constructor. Colour changes go
 * through setmBackgroundColor, and changetoBlack and changetoLight each pair a background colour
 * with the matching icon set.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.util.ActionType;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

import com.norvanex.modulebase.globalvariable.GlobalConstants;

public class DinaryBottom extends BaseBottom {

    private LinearLayout mRl_root;
    /**
     * Holds the value passed to setText; nothing in this class displays it.
     */
    String mText;


    public DinaryBottom(Context context) {
        super(context);
        initView(context);
    }

    public DinaryBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DinaryBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DinaryBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public String getText() {
        // Returns null until setText has been called.
        try {
            return mText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public void initView(Context context) {

        mContext = context;
        // The night-mode flag is read only once, here, so a later mode change does not swap the
        // inflated layout; type records the choice, 0 for night and 1 for day.
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_dinary_night, this);
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_dinary, this);
            type = 1;
        }
        mRl_root = findViewById(R.id.rl_root);
        mIb_back = findViewById(R.id.ib_settle);
        // Back and menu register their listener through onSingleTapUp rather than
        // setOnClickListener.
        mIb_back.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mControllerCallback != null) {
                    mControllerCallback.goBack();
                }
            }
        });


        mIbMenu = findViewById(R.id.ib_menu);
        mIbMenu.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mControllerCallback != null) {
                    mControllerCallback.showMenu();
                }
            }
        });

        IbGoforward = findViewById(R.id.ib_goforward);
        IbGoforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward button's action depends on mFirstTag: BOOKS opens books, VIDEOS
                // opens videos, and any other value, including null, goes forward.
                if (mFirstTag == FirstButtonType.BOOKS) {
                    if (mControllerCallback != null) {
                        mControllerCallback.openBooks();
                    }
                } else if (mFirstTag == FirstButtonType.VIDEOS) {
                    if (mControllerCallback != null) {
                        mControllerCallback.openVideos();
                    }
                } else {
                    if (mControllerCallback != null) {
                        mControllerCallback.goForward();
                    }
                }
            }
        });

        mNewTabButton = findViewById(R.id.mNewTabButton);
        // The new-tab button gets only an action type here; this method gives it no click
        // listener.
        mNewTabButton.seAction(ActionType.NEW_TAB);
        mIb_home = findViewById(R.id.mSearchButtom);
        mIb_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.goHome();
                }
            }
        });
        // The home button gets both a direct goHome listener and the HOME action type.
        mIb_home.seAction(ActionType.HOME);

    }

    @Override
    public void setHengPing(boolean hengping) {
    }

    /**
     * Colours only the inner root, leaving this view's own background and the base class colour
     * state as they were.
     */
    @Override
    public void setJustBackgroundColor(int lastcolor) {
        mRl_root.setBackgroundColor(lastcolor);
    }

    @Override
    public void setText(String text) {
        mText = text;
    }

    /**
     * Sets this view's background first and then hands the colour to the base class.
     */
    @Override
    public void setmBackgroundColor(int mBackgroundColor) {
        setBackgroundColor(mBackgroundColor);
        super.setmBackgroundColor(mBackgroundColor);
    }

    /**
     * Returns the view's laid-out height, which is 0 before the first layout pass.
     */
    @Override
    public int getShowHeight() {
        return getHeight();
    }


    @Override
    public void showRight(boolean show) {
        super.showRight(show);

    }

    /**
     * Dark scheme: the configured browser colour as background with light icons; changetoLight
     * below uses white with dark icons.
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


    /**
     * After the base class switches its icons, the forward button gets its white image;
     * iconChangetoBlack restores the dark one.
     */
    @Override
    public void iconChangetoLight() {
        super.iconChangetoLight();
        IbGoforward.setImageResource(R.mipmap.bar_goback_white);
    }
    @Override
    public void iconChangetoBlack() {
        super.iconChangetoBlack();
        IbGoforward.setImageResource(R.mipmap.bar_goback);
    }
}
