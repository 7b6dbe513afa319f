/*
 * Builds a compact bottom toolbar that inflates a day or night layout and wires its left, new-tab,
 * refresh and menu buttons to the inherited controller callback. It also switches icon and text
 * colours between a dark set and a light set. Every constructor runs initView, which fills the
 * view fields and records the current icon set in the inherited type flag. changetoBlack and
 * changetoLight each pair a background colour with the matching icon set. Background changes go
 * through setmBackgroundColor, which skips a repeat of the last colour and passes the colour into
 * both mimicry layouts.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.browser.mode.UaMimicryMode;
import app.util.ActionType;
import app.util.BrowserConfig;
import tabs.IconButton;

public class SmallBottom extends BaseBottom {

    IconButton IbFresh;
    MutiFunTextview tv_newtab;
    private MimicryLayout mRl_root;
    private MimicryLayout ml_center;
    /**
     * Last colour applied by setmBackgroundColor; it starts at 0, so a first request for 0 returns
     * early.
     */
    private int lastcolor;
    /**
     * Chooses forward over back for the left button's default mode and sets the arrow's rotation.
     */
    boolean isRight = false;

    /**
     * Each constructor calls initView after super, so the child views exist before any setter
     * below reads them.
     */
    public SmallBottom(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SmallBottom(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmallBottom(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SmallBottom(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    public void setHengPing(boolean flag) {

    }

    @Override
    public void changetoBlack() {
     // The dark theme takes the configured browser colour as background and switches to light
     // icons so they stay visible on it.
     setmBackgroundColor(BrowserConfig.getInstance().getColor());
        iconChangetoLight();
    }

    @Override
    public void changetoLight() {
        // Eight hex digits parse as alpha then RGB, so this is a light grey with alpha f5, paired
        // with dark icons.
        setmBackgroundColor(Color.parseColor("#f5f5f5f5"));
        iconChangetoBlack();
    }

    @Override
    public int getShowHeight() {
        // Reports the laid-out height, which is 0 before the first layout pass.
        return getHeight();
    }

    @Override
    public String getText() {
        // Any failure, such as the button not yet being found, is printed and answered with an
        // empty string.
        try {
            return mReturnHomeTabBtn.getText().toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    @Override
    public void iconChangetoBlack() {
        // type 1 marks the dark icon set as showing; returning here avoids reloading the images on
        // repeated calls.
        if(type==1)
            return;
        type=1;
        if (mIbMenu != null) {
            mIbMenu.setImageResource(R.drawable.bottom_small_menu);
        }
        if (IbFresh != null) {
            IbFresh.setImageResource(R.drawable.bottom_small_fresh);
        }
        if (mReturnHomeTabBtn != null) {
            mReturnHomeTabBtn.setTextColor(Color.BLACK);
        }
        // -1 keeps the current tab count, and 0 picks the grey counter text.
        setNewTabButtonNumber(-1,0);
    }

    @Override
    public void iconChangetoLight() {
        // type 0 marks the light icon set as showing.
        if(type==0)
            return;
        type=0;
        if (mIbMenu != null) {
            mIbMenu.setImageResource(R.drawable.bottom_small_menu_white);
        }
        if (IbFresh != null) {
            IbFresh.setImageResource(R.drawable.bottom_small_fresh_white);
        }
        if (mReturnHomeTabBtn != null) {
            mReturnHomeTabBtn.setTextColor(Color.WHITE);
        }
        // -1 keeps the count, and 1 turns the counter text white.
        setNewTabButtonNumber(-1,1);
    }

    public void initView(Context mContext) {
        this.mContext = mContext;
        // The night layout comes with light icons, so type starts at 0, and the day layout starts
        // at 1; a first icon switch to the set already shown therefore returns early.
        if (BaseApplication.getAppContext().isNightMode()) {
            LayoutInflater.from(mContext).inflate(R.layout.bottom_view_small_night, this);
            type=0;
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.bottom_view_small, this);
            type=1;
        }
        mRl_root = findViewById(R.id.rl_root);
        ml_center = findViewById(R.id.ml_center);
            mIb_left = (IconButton) findViewById(R.id.ib_left);
            mIb_left.onSingleTapUp(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In books and videos modes the left button opens those panels; otherwise
                    // isRight picks forward or back. Each branch checks the callback because it
                    // may not be set yet.
                    if (mFirstTag == FirstButtonType.BOOKS) {
                        if (mControllerCallback != null) {
                            mControllerCallback.openBooks();
                        }
                    } else if (mFirstTag == FirstButtonType.VIDEOS) {
                        if (mControllerCallback != null) {
                            mControllerCallback.openVideos();
                        }
                    } else {
                        if(isRight){
                            if (mControllerCallback != null) {
                                mControllerCallback.goForward();
                            }
                        }else{
                            if (mControllerCallback != null) {
                                mControllerCallback.goBack();
                            }
                        }
                    }
                }
            });
            mIb_left.seAction(ActionType.LEFT_BUTTON);
            mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
            mReturnHomeTabBtn.setCallBack(new MutiFunTextview.TextCallBack() {
                    }
            );
            // Posts the icon change to run one second after construction, on the view's message
            // queue.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
                }
            }, 1000);
        tv_newtab = findViewById(R.id.mNewTabButton);
        tv_newtab.seAction(ActionType.NEW_TAB);
        tv_newtab.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mControllerCallback != null) {
                    mControllerCallback.onNewTabClick();
                }
            }
        });
        IbFresh = findViewById(R.id.ib_fresh);
        IbFresh.seAction(ActionType.REFRESH);
        IbFresh.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onRefreshClick();
                }
            }
        });
        mIbMenu = findViewById(R.id.ib_menu);
        mIbMenu.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.showMenu();
                }
            }
        });
    }
    @Override
    public void setFirstButtonVisibility(FirstButtonType firstButtonTag) {
        // Acts only when the mode changes, so repeated calls keep the current image and rotation.
        if (firstButtonTag != mFirstTag) {
            mFirstTag = firstButtonTag;
            if (firstButtonTag == FirstButtonType.BOOKS) {
                if (mIb_left != null) {
                    mIb_left.setImageResource(R.mipmap.bottom_book);
                    mIb_left.setRotation(0);
                }
            } else if (firstButtonTag == FirstButtonType.VIDEOS) {
                if (mIb_left != null) {
                    mIb_left.setImageResource(R.mipmap.sniff_video_ai);
                    mIb_left.setRotation(0);
                }
            } else {
                if (mIb_left != null) {
                    mIb_left.setImageResource(R.drawable.forwaord);
                    // One arrow image serves both directions: rotation 0 when isRight is set, and
                    // 180 otherwise for back.
                    if(isRight) {
                        mIb_left.setRotation(0);
                    }else
                    {
                        mIb_left.setRotation(180);
                    }
                }
            }
        }
    }
    @Override
    public void setJustBackgroundColor(int color) {
        // Only the root layout is recoloured, while lastcolor and the mimicry inner colours stay
        // as they are.
        mRl_root.setBackgroundColor(color);
    }

    @Override
    public void setNewTabButtonNumber(int newTabCount, int type) {
        // -1 means recolour only; any other value is stored in mNumber and shown as text, so 3
        // shows "3".
        if(newTabCount!=-1) {
            mNumber = newTabCount;
            tv_newtab.setText("" + newTabCount);
        }
        // type 1 is white; type 2 is white only in night mode; 0 or any other value gets grey
        // 515151.
        if (type == 1 || (type == 2 && BaseApplication.getAppContext().isNightMode())) {
            tv_newtab.setTextColor(Color.WHITE);
        } else {
            tv_newtab.setTextColor(Color.parseColor("#515151"));
        }
    }

    @Override
    public void setText(String text) {
        // Looks the button up lazily in case setText runs before it was assigned.
        if (mReturnHomeTabBtn == null)
            mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        mReturnHomeTabBtn.setText(text);
    }

    @Override
    public void setmBackgroundColor(int setmBackgroundColor) {
        // A repeat of the last colour is ignored, which also skips super and the background
        // updates below.
        if(lastcolor==setmBackgroundColor)
            return;
        super.setmBackgroundColor(setmBackgroundColor);
        this.lastcolor = setmBackgroundColor;
        // Non-zero colours fill both mimicry layouts. With 0 they are filled light grey only under
        // the NEWMIMICRY bottom theme, and otherwise keep their previous inner colour.
        if(setmBackgroundColor!=0){
            mRl_root.setInnerColor(setmBackgroundColor);
            ml_center.setInnerColor(setmBackgroundColor);
        }else{
            if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.NEWMIMICRY.getState()) {
                mRl_root.setInnerColor(0XFFF5F5F5);
                ml_center.setInnerColor(0XFFF5F5F5);
            }
        }
        mRl_root.setBackgroundColor(setmBackgroundColor);
        // The view itself gets the same colour as the root, so 0 gives this view a transparent
        // background.
        setBackgroundColor(setmBackgroundColor);
    }

}
