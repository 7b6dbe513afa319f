/*
 * Shared base for the bottom toolbar variants. The static factory picks a concrete bar from the
 * stored bottom theme. The base class wires the common buttons to a BottomCallback, swaps icons
 * between dark and light sets, draws the tab-count badge and shows a site icon on the center
 * button. Subclasses find their button views and pass them to the add...Event helpers; the tap
 * listeners these register reach mControllerCallback only after setCallback has supplied one. Two
 * fields are shared state: type picks white or dark icons in every recolouring method, and
 * mFirstTag decides both the right button's image and what a tap on it does.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.io.File;

import app.floatball.BadgeRenderer;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.transition.Transition;

import app.browser.mode.UaMimicryMode;

import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;

import app.util.ActionType;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;

import app.image.ImageLoader;


import tabs.BottomViewInterface;
import tabs.IconButton;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

public abstract class BaseBottom extends LinearLayout implements BottomViewInterface {

    /**
     * Subclasses fill these button fields from their own layouts. Most recolouring and visibility
     * code skips a field left null, but setFirstButtonVisibility and showRight use mIb_back
     * without a null check, so it must be set before they run.
     */
    public IconButton mIb_back;
    ImageButton IbGoforward;
    public IconButton mIb_home;
    public IconButton mIb_left;
    public IconButton mIb_right;
    public IconButton mIbMenu;
    public MutiFunImageView mNewTabButton;
    public MutiFunTextview mReturnHomeTabBtn;
    /**
     * Stays null until setCallback is called; every tap handler checks it first, so taps before
     * then do nothing.
     */
    protected BottomCallback mControllerCallback;
    /**
     * Current role of the right button; it starts as NONE and only setFirstButtonVisibility
     * changes it.
     */
    protected FirstButtonType mFirstTag = FirstButtonType.NONE;
    public int type = 1;//底部栏图标的明暗:1 为深色图标,0 为浅色图标
    /**
     * Last tab count drawn on the badge, kept so that a recolour can redraw the same count by
     * passing -1.
     */
    public int mNumber;
    /**
     * Static, and rewritten by every create call before the bar is built: 129 for the V8 theme,
     * otherwise 55. It therefore holds the value for the most recently created bar.
     */
    public static int HEIGHT = 55;
    public Context mContext;

    /**
     * Compares the stored bottom theme with each UaMimicryMode state in turn. DINARY shares
     * OldBottom with OLD, and a theme that matches none of the listed states falls through to
     * NeBottom.
     */
    public static BottomViewInterface create(Context context) {
        if (isV8Bottom()) {
            HEIGHT = 129;
            return new V8NewBottom(context);
        } else {
            HEIGHT = 55;
            if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.NEWMIMICRY.getState()) {
                return new NeBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.OLD.getState()) {
                return new OldBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.LINE.getState()) {
                return new LineBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.DINARY.getState()) {
                return new OldBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.SMALL.getState()) {
                return new SmallBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.NEORDER.getState()) {
                return new NeOrderBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.OLDORDER.getState()) {
                return new OldOrderBottom(context);
            } else if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.CUSTOM.getState()) {
                return new BottomBarView(context);
            }
        }
        return new NeBottom(context);
    }

    public static boolean isV8Bottom() {
        return BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.V8NEWBOTTOM.getState();
    }

    public BaseBottom(Context context) {
        super(context);
    }

    public BaseBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setBgColorWithIncoginito() {

    }


    /**
     * Read only by getLastNormalTitle, which returns the button text only while this is null or
     * empty.
     */
    String lastNormalTitle = null;

    /**
     * A tap opens the multi-window view through the callback, and seAction also tags the button as
     * MULTI_WINDOW.
     */
    protected void addMutiEvent(IconButton iconButton) {
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.showMultiWindow();
                }
            }
        });
        iconButton.seAction(ActionType.MULTI_WINDOW);
    }

    /**
     * Same behaviour as addGoBackEvent: a tap goes back and the button is tagged BACK.
     */
    protected void addLeftEvent(IconButton iconButton) {
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.goBack();
                }
            }
        });
        iconButton.seAction(ActionType.BACK);
    }

    protected void addHomeEvent(IconButton iconButton) {
        iconButton.seAction(ActionType.HOME);
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.goHome();
                }
            }
        });
    }

    protected void addGoBackEvent(IconButton iconButton) {
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.goBack();
                }
            }
        });
        iconButton.seAction(ActionType.BACK);
    }

    /**
     * The branch is chosen from mFirstTag at tap time, so one listener follows later
     * setFirstButtonVisibility changes. BOOKS opens books, VIDEOS opens videos, and FORWARDS or
     * NONE go forward.
     */
    protected void addRightEvent(IconButton iconButton) {
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
    }

    /**
     * Only tags the button with CENTER; no tap listener is registered here.
     */
    protected void addCenterEvent(IconButton iconButton) {
        iconButton.seAction(ActionType.CENTER);
    }

    protected void addMenuEvent(IconButton iconButton) {
        iconButton.onSingleTapUp(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.showMenu();
                }
            }
        });
        iconButton.seAction(ActionType.MENU);
    }

    /**
     * If reading the text throws, for example because the center button is null, the exception is
     * printed and null is returned.
     */
    @Override
    public String getLastNormalTitle() {
        try {
            if (TextUtils.isEmpty(lastNormalTitle)) {
                return mReturnHomeTabBtn.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The visibility guard makes repeated calls no-ops, so the fade starts only when the bar
     * actually changes from visible to gone.
     */
    public void animaGone() {
        if (getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_dismiss);
            startAnimation(animation);
            setVisibility(GONE);
        }
    }

    /**
     * The mirror of animaGone: the fade-in runs only when the bar is currently GONE.
     */
    public void animaShow() {
        if (getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_show);
            startAnimation(animation);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setActive(int mNumber, boolean isColorfulTheme) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addBookMarkView() {

    }

    /**
     * A request equal to the current type is ignored. A BOOKS request while VIDEOS is active
     * returns before mFirstTag is updated, so videos keep priority: VIDEOS then BOOKS stays
     * VIDEOS, while BOOKS then VIDEOS switches to VIDEOS.
     */
    @Override
    public void setFirstButtonVisibility(FirstButtonType buttonType) {
        if (buttonType != mFirstTag) {
            if (buttonType == FirstButtonType.BOOKS) {
                if(mFirstTag == FirstButtonType.VIDEOS) return;
                if (IbGoforward != null) {
                    IbGoforward.setImageResource(R.mipmap.bottom_book);
                }
                if (mIb_right != null) {
                    mIb_right.setImageResource(R.mipmap.bottom_book);
                    showRight(true);
                }
            } else if (buttonType == FirstButtonType.VIDEOS) {
                if (IbGoforward != null) {
                    IbGoforward.setImageResource(R.mipmap.sniff_video_ai);
                }
                if (mIb_right != null) {
                    mIb_right.setImageResource(R.mipmap.sniff_video_ai);
                    showRight(true);
                }
            } else if (buttonType == FirstButtonType.FORWARDS) {
                // FORWARDS uses white arrows when type is 0 and dark arrows otherwise, on both the
                // single back button and the right button.
                if (type == 0) {
                    mIb_back.setImageResource(R.mipmap.bar_goback_white);
                    if (mIb_right != null) {
                        mIb_right.setImageResource(R.mipmap.bottom_back_white);
                        showRight(true);
                    }
                } else {
                    mIb_back.setImageResource(R.mipmap.bar_goback);
                    if (mIb_right != null) {
                        mIb_right.setImageResource(R.mipmap.bottom_back);
                        showRight(true);
                    }
                }
            } else {
                if (buttonType == FirstButtonType.NONE) {
                    showRight(false);
                }
            }
            // Recorded after the icons change; the recolouring methods later check it to see
            // whether mIb_right shows an arrow.
            mFirstTag = buttonType;
        }
        return;
    }

    /**
     * True only when the app targets API 35 or higher and the device also runs API 35 or higher.
     */
    public boolean isTarget35() {
        return mContext.getApplicationInfo().targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35;
    }

    @Override
    public void setCallback(BottomCallback controllerCallback) {
        mControllerCallback = controllerCallback;
    }

    /**
     * Unless the MmkvPrefs int "xiaoqiuposv2" is 1, the "PLUGMSGCOUNT" value gates the icon. A
     * count of 1 skips the update in night mode, a count above 1 always skips it, and 0 or less
     * lets it through.
     */
    @Override
    public void setIcon(HomeActivityEvent event) {
        if (MmkvPrefs.getInt("xiaoqiuposv2", 0) != 1) {
            int count = BookmarkPrefs.getInt("PLUGMSGCOUNT", 0);
            if (count == 1) {
                if (BaseApplication.getAppContext().isNightMode()) {
                    return;
                }
            } else if (count > 1) {
                return;
            }
        }
        // Created once and reused for every later load; the radius is 5 pixels.
        if (mRoundedCorners == null)
            mRoundedCorners = new RoundedCorners(5);
        // "yuyin" removes every compound drawable from the center button instead of loading an
        // icon.
        if (TextUtils.equals(event.getMsg(), "yuyin")) {
            if (mReturnHomeTabBtn != null) {
                mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return;
        } else if (TextUtils.equals(event.getMsg(), "error")) {
            com.bumptech.glide.Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_unsafe)
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new com.bumptech.glide.request.target.ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            super.onLoadStarted(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Drawable defaultDrawable,
                                      Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                        }
                    });
        } else if (TextUtils.equals(event.getMsg(), "safe")) {
            com.bumptech.glide.Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_safe)
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new com.bumptech.glide.request.target.ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            super.onLoadStarted(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Drawable defaultDrawable,
                                      Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                        }
                    });
        } else {
            com.bumptech.glide.Glide.with(mReturnHomeTabBtn.getContext())
                    .load(event.getMsg())
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new com.bumptech.glide.request.target.ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            super.onLoadStarted(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Drawable defaultDrawable,
                                      Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                        }
                    });
        }

    }

    private RoundedCorners mRoundedCorners;

    /**
     * Scales the bitmap to 45 dp square and sets it as the left drawable of the center button;
     * nothing happens if that button is absent.
     */
    public void setIconBitmap(Bitmap bitmap) {
        if (mReturnHomeTabBtn == null)
            return;
        bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dpToPx(45), ScreenUtils.dpToPx(45), true);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Scales the decoded file to 45 pixels square and bounds it to match. If the file cannot be
     * decoded, the resulting exception is caught and printed, and the icon stays as it was.
     */
    public void setIconBitmap(File file) {
        try {
            if (mReturnHomeTabBtn != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                bitmap = Bitmap.createScaledBitmap(bitmap, 45, 45, true);
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setBounds(0, 0, 45, 45);
                mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initHome() {

    }

    boolean rightIconShow;

    @Override
    public boolean initTabView() {
        return false;
    }

    @Override
    public int getTopHeight() {
        return 0;
    }

    @Override
    public void destory() {
        ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Passing -1 keeps the previous mNumber, so only the colour is redrawn. flag 1 always gives
     * white text, flag 2 gives white only when type is 0, and anything else gives #333333.
     * The badge is 22 dp square with a 2 dp stroke.
     */
    @Override
    public void setNewTabButtonNumber(int number, int flag) {
        if (number != -1)
            mNumber = number;
        int textColor;
        if (flag == 1) {
            textColor = Color.WHITE;
        } else if (flag == 2 && type == 0) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.parseColor("#333333");
        }
        // Drops any colour filter left on the button so the badge bitmap keeps the text colour
        // chosen above.
        mNewTabButton.clearColorFilter();
        Bitmap bitmap = BadgeRenderer.drawCutoutBadge(mNumber, ScreenUtils.dpToPx(22),
                ScreenUtils.dpToPx(22), textColor, ScreenUtils.dpToPx(2));
        mNewTabButton.setImageBitmap(bitmap);
    }


    /**
     * The color argument is not used. Only when the navigation bar is translucent does this make
     * it transparent and, on API 29 or higher, turn off contrast enforcement. Any exception, such
     * as a context that is not an Activity, is printed and swallowed.
     */
    @Override
    public void setmBackgroundColor(int color) {
        try {
            if (StatusBarUtils.navBarTranslucent) {
                StatusBarUtils.setNavigationBarColor(mContext, 0);
                Activity activity = (Activity) mContext;
                if (Build.VERSION.SDK_INT >= 29) {
                    activity.getWindow().setNavigationBarContrastEnforced(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The type guard makes this a no-op when icons are already light. Otherwise it sets type to 0
     * and swaps every present button to its white resource.
     */
    @Override
    public void iconChangetoLight() {
        if (type == 0) {
            return;
        } else {
            type = 0;
            if (mIbMenu != null)
                mIbMenu.setImageResource(R.mipmap.bar_menu_white);
            if (mIb_back != null)
                mIb_back.setImageResource(R.mipmap.bar_goback_white);
            if (mIb_home != null)
                mIb_home.setImageResource(R.mipmap.ic_home_24px_night);
            if (mIb_left != null)
                mIb_left.setImageResource(R.mipmap.bottom_back_white);
            // The right button is recoloured only in FORWARDS mode, because for BOOKS and VIDEOS
            // it shows a fixed book or video icon.
            if (mIb_right != null)
                if(mFirstTag == FirstButtonType.FORWARDS) {
                    mIb_right.setImageResource(R.mipmap.bottom_back_white);
                }
            if (mReturnHomeTabBtn != null)
                mReturnHomeTabBtn.setTextColor(Color.WHITE);
            // Flag 1 redraws the badge with the stored count in white text.
            setNewTabButtonNumber(-1, 1);
            if (StatusBarUtils.canChangeNavigationBar(mContext)) {
                // Light navigation-bar mode is switched off unless the navigation bar colour is
                // exactly 0xfff5f5f5.
                if (((Activity) mContext).getWindow().getNavigationBarColor() != 0xfff5f5f5) {
                    StatusBarUtils.setNavigationBarLightMode(false, (Activity) mContext);
                }
            }
        }
    }


    /**
     * The dark counterpart of iconChangetoLight: it sets type to 1, swaps in the dark resources
     * and turns light navigation-bar mode on.
     */
    @Override
    public void iconChangetoBlack() {
        if (type == 1) {
            return;
        } else {
            type = 1;
            if (mIbMenu != null)
                mIbMenu.setImageResource(R.mipmap.bar_menu);
            if (mIb_back != null)
                mIb_back.setImageResource(R.mipmap.bar_goback);
            if (mIb_home != null)
                mIb_home.setImageResource(R.mipmap.ic_home_24px);
            if (mIb_left != null)
                mIb_left.setImageResource(R.mipmap.bottom_back);
            if (mIb_right != null)
                if(mFirstTag == FirstButtonType.FORWARDS) {
                    mIb_right.setImageResource(R.mipmap.bottom_back);
                }
            if (mReturnHomeTabBtn != null)
                mReturnHomeTabBtn.setTextColor(Color.BLACK);
            // Flag 0 falls to the default branch, so the badge is redrawn with #333333 text.
            setNewTabButtonNumber(-1, 0);
            if (StatusBarUtils.canChangeNavigationBar(mContext)) {
                StatusBarUtils.setNavigationBarLightMode(true, (Activity) mContext);
            }
        }
    }

    /**
     * Switches between two layouts: either mIb_back alone, or the mIb_left and mIb_right pair. The
     * flag is kept in rightIconShow.
     */
    public void showRight(boolean show) {
        rightIconShow = show;
        if (show) {
            mIb_back.setVisibility(GONE);
            if (mIb_left != null)
                mIb_left.setVisibility(VISIBLE);
            if (mIb_right != null)
                mIb_right.setVisibility(VISIBLE);
        } else {
            mIb_back.setVisibility(VISIBLE);
            if (mIb_left != null)
                mIb_left.setVisibility(GONE);
            if (mIb_right != null)
                mIb_right.setVisibility(GONE);
        }
    }

    public abstract void changetoBlack();

    public abstract void changetoLight();

    @Override
    public abstract int getShowHeight();

    @Override
    public abstract String getText();

    @Override
    public abstract void setText(String text);

    @Override
    public abstract void setJustBackgroundColor(int color);

    @Override
    public abstract void setHengPing(boolean isHengPing);

    /**
     * Each constant carries a fixed state code from 0 to 3, which getState returns.
     */
    public enum FirstButtonType {
        VIDEOS(0),
        BOOKS(1),
        FORWARDS(2),
        NONE(3);
        private int mState;

        FirstButtonType(int state) {
            mState = state;
        }

        public int getState() {
            return mState;
        }
    }

}
