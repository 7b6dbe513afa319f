/*
 * Builds the bottom toolbar and drives it through the MainViewCtrol calls. A stored style picks
 * one of two container layouts. A stored JSON int array, or a default one, is passed to
 * ButtonFactory to fill the container. Each child is then indexed by its tag id so later calls can
 * reach a button by id. The host then switches day and night icons, redraws the tab badge, shows
 * or hides one extra button at index 1, checks the bookmark state of the current URL off the main
 * thread, and loads a safety icon onto the centre button with Glide. The type field is shared by
 * most of these calls, and mContext is cast both to Activity and to HomeActivityImpl.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.browser.mode.BrowserKernel;
import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.NewBookmarksProviderWrapper;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import app.util.StatusBarUtils;
import app.util.ScreenUtils;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ParentNoDragLinerlayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ParentNoDragNeLinerlayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ButtonFactory;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.CenterBaseButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.CustomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomBackgroundLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomComponent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;
import com.norvanex.modulecolorful.MainCtrolView.MainViewCtrol;
import app.floatball.BadgeRenderer;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import java.util.HashMap;

public class CustomBottom implements MainViewCtrol {
    //0代表黑色
    public int type = 1;
    private LinearLayout mParentlayout;
    /**
     * The last count drawn on the tab badge. A redraw with number -1 reuses it, which is how theme
     * switches keep the count.
     */
    public int mNumber;
    /**
     * The last CenterBaseButton child. Its weight is added on top of the button count in every
     * weight sum, and it carries the text and the safety icon.
     */
    CenterBaseButton mReturnHomeTabBtn;
    private BottomComponent mCollectBtn;

    private BottomComponent mReadBtn;
    private BottomComponent mHLBtn;
    private BottomComponent mBigTxtBtn;
    private BottomComponent mIgnoreBtn;
    private BottomComponent mNightBtn;
    /**
     * Starts at 0, so a first setmBackgroundColor(0) call is skipped as a repeat.
     */
    private int lastcolor;

    /**
     * Created on first use and reused. They are swapped in and out of the one extra button.
     */
    private SettleActivityBean mBookBody, mVideoBody;

    RoundedCorners mRoundedCorners;
    /**
     * The current state of the extra first button. A request for the same state returns at once.
     */
    protected BaseBottom.FirstButtonType mFirstTag = BaseBottom.FirstButtonType.NONE;
    //存储所有子VIEW，方便对按钮位置进行主动触发
    HashMap<Integer, BottomComponent> mPosView = new HashMap<>();
    private BottomComponent mHandBtn;
    /**
     * The single extra button, inserted at index 1. The book and video variants share it and only
     * change its body.
     */
    private BottomButton mVideoBtn;

    /**
     * True only when the stored bottom style chose the ParentNoDragNeLinerlayout container.
     */
    public boolean isNeLayout() {
        return mParentlayout != null && mParentlayout instanceof ParentNoDragNeLinerlayout;
    }

    public int getType() {
        return type;
    }

    private BottomCallback mControllerCallback;
    Context mContext;
    ImageButton mTabBtn;

    public CustomBottom(Context context) {
        mContext = context;
        initView();
    }

    /**
     * Set up in this order: type from night mode, the container from the style, the buttons from
     * the stored list, the id index, the weight sum, and finally a delayed icon reset.
     */
    private void initView() {
        if (BaseApplication.getAppContext().isNightMode()) {
            type = 0;
        } else {
            type = 1;
        }
        int homeTheme =BaseApplication.getAppContext().getHomeTheme();
        // A home theme above QUARK's state falls back to OLD's state. The result is only the
        // default for the stored style key.
        if (homeTheme > BrowserKernel.QUARK.getState()) {
            homeTheme = BrowserKernel.OLD.getState();
        }
        int bottomTheme = BaseMmkv.read("BOTTOMVIEWSTYLE", homeTheme);
        // Only the NEWMIMICRY value picks the Ne container; every other stored value gets the
        // plain one.
        if (bottomTheme == BrowserKernel.NEWMIMICRY.getState()) {
            mParentlayout = new ParentNoDragNeLinerlayout(mContext);
        } else{
            mParentlayout = new ParentNoDragLinerlayout(mContext);
        }

        String BOTTOMVIEW = BaseMmkv.read("BOTTOMVIEWv4", "");
        int[] ints;
        // The list is stored as a JSON int array such as [15,26,-2,4,9]. Gson turns it into int[],
        // and each entry is handed to ButtonFactory.
        if (TextUtils.isEmpty(BOTTOMVIEW)) {
            //默认按钮布局
            ints = new int[]{15, 26, -2, 4, 9};
        } else {
            Gson gson = AppAllUseUtil.getInstance().getGson();
            ints = gson.fromJson(BOTTOMVIEW, int[].class);
        }

        if (mParentlayout.getChildCount() > 0) {
            mParentlayout.removeAllViews();
        }
        mParentlayout.setGravity(Gravity.CENTER_VERTICAL);
        // bottomTheme is passed on so the buttons match the chosen container style.
        ButtonFactory.addButtons(ints, mParentlayout, mContext, bottomTheme);

        // Every child must implement BottomComponent or the cast throws. mPosView is keyed by tag id,
        // so with a duplicate id the last child wins.
        for (int i = 0; i < mParentlayout.getChildCount(); i++) {
            View v = mParentlayout.getChildAt(i);
            BottomComponent power = (BottomComponent) v;
            int id = power.getTagId();
            if (v instanceof CenterBaseButton) {
                mReturnHomeTabBtn = (CenterBaseButton) v;
            }
            power.setParent(this);
            mPosView.put(id, power);
            // The tag id 4 child is cast to ImageButton and becomes the badge target. Tag id 26
            // gets the R.id.ib_menu view id so it can be found with findViewById. The other listed
            // ids are kept in fields for direct state changes.
            if (id == 4) {
                mTabBtn = (ImageButton) v;
            } else if (id == 32) {
                mHandBtn = power;
            } else if (id == 26) {
                v.setId(R.id.ib_menu);
            } else if (id == 6) {
                mReadBtn = power;
            } else if (id == 47) {
                mCollectBtn = power;
            } else if (id == 53) {
                mHLBtn = power;
            } else if (id == 52) {
                mBigTxtBtn = power;
            } else if (id == 35) {
                mIgnoreBtn = power;
            } else if (id == 7) {
                mNightBtn = power;
            }
        }
            // The sum counts the requested ids, not the children actually added. For example, the
            // five default ids plus a centre weight of 1.5 give 6.5.
            mParentlayout.setWeightSum(ints.length + mReturnHomeTabBtn.getWeight());

        // After one second, setIcon with "yuyin" clears the centre button's drawables, unless the
        // preference gate in setIcon returns first.
        mParentlayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
            }
        }, 1000);

    }

    @Override
    public String getText() {
        return mReturnHomeTabBtn != null ? (String) mReturnHomeTabBtn.getText() : "";
    }

    /**
     * Sets the centre text. It then checks on a pool thread whether the current URL is bookmarked
     * and posts the result to the UI thread to set the collect button's state. An exception on
     * either thread is printed and the button is left unchanged.
     */
    @Override
    public void setText(String name) {
        if (mReturnHomeTabBtn != null) {
            mReturnHomeTabBtn.setText(name);
        }

        // The URL is read on the calling thread before the hand-off, so the worker sees the page
        // that was current when setText was called.
        String url = ((HomeActivityImpl) mContext).getCurrenturl();
        if (mCollectBtn != null) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {

                        boolean byHUrl = NewBookmarksProviderWrapper.getByHUrl(url);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // type is read when this runnable runs, so a theme switch in
                                    // between is reflected.
                                    mCollectBtn.setActive(byHUrl,type);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getHeight() {
        return mParentlayout.getHeight();
    }

    @Override
    public void initHome() {

    }


    /**
     * Switches to day mode, with type 1. It calls changeToDay on every child, then redraws the
     * badge with dark 0: the condition dark != 1 holds, so it uses grey #515151 and keeps mNumber.
     * It turns on light navigation-bar mode where the device allows it.
     */
    @Override
    public void iconChangetoBlack() {
        if (type == 1) {
            return;
        }
        type = 1;
        for (int i = 0; i < mParentlayout.getChildCount(); i++) {
            View v = mParentlayout.getChildAt(i);
            BottomComponent power = (BottomComponent) v;
            power.changeToDay();
        }
        setNewTabButtonNumber(-1, 0);
        if (StatusBarUtils.canChangeNavigationBar(mContext)) {
            StatusBarUtils.setNavigationBarLightMode(true, (Activity) mContext);
        }

    }

    /**
     * Switches to night mode, with type 0. It calls changeToNight on every child and redraws the
     * badge with dark 1 in white. Light navigation-bar mode is turned off only when the bar colour
     * is not 0xfff5f5f5, the colour setmBackgroundColor uses for 0.
     */
    @Override
    public void iconChangetoLight() {
        if (type == 0) {
            return;
        }
        type = 0;
        for (int i = 0; i < mParentlayout.getChildCount(); i++) {
            View v = mParentlayout.getChildAt(i);
            BottomComponent power = (BottomComponent) v;
            power.changeToNight();
        }
        setNewTabButtonNumber(-1, 1);
        if (StatusBarUtils.canChangeNavigationBar(mContext) && ((Activity) mContext).getWindow().getNavigationBarColor() != 0xfff5f5f5) {
            StatusBarUtils.setNavigationBarLightMode(false, (Activity) mContext);
        }
    }



    @Override
    public void destory() {

    }

    @Override
    public void addBookMarkView() {

    }

    @Override
    public void setBgColorWithIncoginito() {

    }

    @Override
    public View getView() {
        return mParentlayout;
    }

    @Override
    public void setCallback(BottomCallback callback) {
        mControllerCallback = callback;
    }

    /**
     * BOOKS activates the read button if the layout has one, passing type -1. Otherwise it shows
     * the book body in the extra slot, unless that slot currently shows video. In that case it
     * returns before mFirstTag changes, so the state stays VIDEOS. VIDEOS always shows the video
     * body, replacing a book body. NONE deactivates the read button and hides the extra slot.
     */
    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonType tag) {
        if (tag == mFirstTag) {
            return;
        }
        if (tag == BaseBottom.FirstButtonType.BOOKS) {
            if (mReadBtn != null) {
                mReadBtn.setActive(true, -1);
            } else {
                if (mFirstTag == BaseBottom.FirstButtonType.VIDEOS) {
                    return;
                }
                setBookBtnShow(true);
            }
        } else if (tag == BaseBottom.FirstButtonType.VIDEOS) {
            setVideoBtnShow(true);
        } else if (tag == BaseBottom.FirstButtonType.NONE) {
            if (mReadBtn != null) {
                mReadBtn.setActive(false, type);
            }

            setVideoBtnShow(false);
        }
        mFirstTag = tag;
    }

    /**
     * The button is created only on the first show. Every later call with an existing button swaps
     * in the book body, recomputes the weight sum and sets visibility. Hiding before the button
     * exists does nothing.
     */
    private void setBookBtnShow(boolean b) {
        if (mBookBody == null) {
            mBookBody = new SettleActivityBean(6, mContext.getString(R.string.play_icon), SettleAdapter.ItemType.SELECT,
                    "",
                    com.example.moduledatabase.R.mipmap.bottom_book, com.example.moduledatabase.R.mipmap.bottom_book);
        }
        if (b && mVideoBtn == null) {
            CustomButton videoBtn = new CustomButton(mContext);
            videoBtn.setBody(mBookBody);
            videoBtn.setVisibility(View.VISIBLE);
            // The click goes to the controller callback, so setCallback must have run before the
            // user can tap.
            videoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControllerCallback.onFirstButtonClick();
                }
            });
            mVideoBtn = videoBtn;
            // Index 1 places the extra button right after the first child of the container.
            mParentlayout.addView(videoBtn, 1);
        }
        if (mVideoBtn != null) {
            ((CustomButton) mVideoBtn).setBody(mBookBody);
            if (b) {
                mParentlayout.setWeightSum(mParentlayout.getChildCount() + mReturnHomeTabBtn.getWeight());
            } else {
                // A GONE child is still counted by getChildCount, so one is subtracted. For
                // example, 6 children and weight w give 6+w while shown and 5+w while hidden.
                mParentlayout.setWeightSum(mParentlayout.getChildCount() - 1 + mReturnHomeTabBtn.getWeight());
            }

            mVideoBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Works like setBookBtnShow but uses the video body, so whichever method runs last decides the
     * icon on the shared button.
     */
    private void setVideoBtnShow(boolean b) {
        if (mVideoBody == null) {
            mVideoBody = new SettleActivityBean(33, mContext.getString(R.string.play_icon), SettleAdapter.ItemType.SELECT, "",
                    com.example.moduledatabase.R.mipmap.sniff_video_ai_normal, com.example.moduledatabase.R.mipmap.sniff_video_ai_normal);
        }
        if (b && mVideoBtn == null) {
            CustomButton videoBtn = new CustomButton(mContext);
            videoBtn.setBody(mVideoBody);
            videoBtn.setVisibility(View.VISIBLE);
            videoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControllerCallback.onFirstButtonClick();
                }
            });
            mVideoBtn = videoBtn;
            mParentlayout.addView(videoBtn, 1);
        }
        if (mVideoBtn != null) {
            ((CustomButton) mVideoBtn).setBody(mVideoBody);
            if (b) {
                mParentlayout.setWeightSum(mParentlayout.getChildCount() + mReturnHomeTabBtn.getWeight());
            } else {
                mParentlayout.setWeightSum(mParentlayout.getChildCount() - 1 + mReturnHomeTabBtn.getWeight());
            }

            mVideoBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setHengPing(boolean b) {

    }

    /**
     * -1 keeps the stored count. dark 1 gives a white badge, dark 2 gives white only while type is
     * 0, and any other value gives grey. The bitmap is 22dp by 22dp.
     */
    @Override
    public void setNewTabButtonNumber(int number, int dark) {
        if (mTabBtn != null) {
            if (number != -1) mNumber = number;
            int color = 0xffffffff;
            if (dark != 1 && !(dark == 2 && type == 0)) {
                color = Color.parseColor("#515151");
            }
            Bitmap mtabbitmap = BadgeRenderer.drawCutoutBadge
                    (mNumber, ScreenUtils.dp2px(22), ScreenUtils.dp2px(22), color, ScreenUtils.dp2px(2));
            mTabBtn.setImageBitmap(mtabbitmap);
        }
    }


    @Override
    public boolean initTabView() {
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (mParentlayout != null) {
            mParentlayout.setOnClickListener(onClickListener);
        }
    }


    @Override
    public void setVisibility(int gone) {
        mParentlayout.setVisibility(gone);
    }


    @Override
    public void setIcon(HomeActivityEvent error) {
        // Skipped when the stored flag equals 1. Otherwise it returns when PLUGMSGCOUNT is above
        // 1, or equals 1 in night mode. A count of 0 lets the icon through.
        if (BaseMmkv.read("xiaoqiuposv2", 0) != 1) {
            boolean show = true;
            int plugcount = UserPreference.read("PLUGMSGCOUNT", 0);
            if (plugcount == 1) {
                if (BaseApplication.getAppContext().isNightMode()) {
                    show = false;
                }
            } else if (plugcount > 1) {
                show = false;
            }

            if (!show) {
                return;
            }
        }
        // Created once and shared by every later load.
        if (mRoundedCorners == null)
            mRoundedCorners = new RoundedCorners(5);
        // "yuyin" clears all drawables. "error" and "safe" load the bundled drawables. Any other
        // message is loaded by Glide as a model string. Each loaded image is cropped with 5px
        // corners, sized 15dp square, and set as the left drawable.
        if (TextUtils.equals(error.getMsg(), "yuyin")) {
            if (mReturnHomeTabBtn != null)
                mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (TextUtils.equals(error.getMsg(), "error")) {
            RequestBuilder<Drawable> builder = Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_unsafe);
            RequestOptions options = RequestOptions.bitmapTransform(mRoundedCorners)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(ScreenUtils.dp2px(15), ScreenUtils.dp2px(15));
            // The target is bound to the centre button's view, and the result replaces all four
            // compound drawables with just the left one.
            ViewTarget<TextView, Drawable> i = new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn.getView()) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            };
            builder.apply(options).into(i);

        } else if (TextUtils.equals(error.getMsg(), "safe")) {
            RequestBuilder<Drawable> builder = Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_safe);
            RequestOptions options = RequestOptions.bitmapTransform(mRoundedCorners)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(ScreenUtils.dp2px(15), ScreenUtils.dp2px(15));
            ViewTarget<TextView, Drawable> i = new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn.getView()) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            };
            builder.apply(options).into(i);
        } else {

            RequestBuilder<Drawable> builder = Glide.with(mReturnHomeTabBtn.getContext())
                    .load(error.getMsg());
            RequestOptions options = RequestOptions.bitmapTransform(mRoundedCorners)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(ScreenUtils.dp2px(15), ScreenUtils.dp2px(15));
            ViewTarget<TextView, Drawable> i = new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn.getView()) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            };
            builder.apply(options).into(i);
        }
    }

    /**
     * Repeated colours are skipped. The navigation bar gets 0xfff5f5f5 in place of 0, so a
     * transparent bottom bar still gives an opaque navigation bar.
     */
    @Override
    public void setmBackgroundColor(int color) {
        if (lastcolor == color)
            return;
        lastcolor = color;


        ((BottomBackgroundLayout)mParentlayout).setmBackgroundColor(color);


        int navBarColor = color;
        if (color == 0) {
            navBarColor = 0xfff5f5f5;
        }
            ((Activity) mContext).getWindow().setNavigationBarColor(navBarColor);
    }

    /**
     * Changes only the container background. It does not update lastcolor or the navigation bar,
     * so a later setmBackgroundColor with the previous colour is still skipped.
     */
    @Override
    public void setJustBackgroundColor(int color) {
        ((BottomBackgroundLayout)mParentlayout).setmBackgroundColor(color);
    }

    @Override
    public int getTopHeight() {
        return 0;
    }

    /**
     * pos is a button tag id from mPosView. Unknown ids are ignored, and the current type is
     * passed so the button can choose its colours.
     */
    @Override
    public void setActive(int pos, boolean b) {
        if (mPosView == null) {
            return;
        }

        if (!mPosView.containsKey(pos)) {
            return;
        }
        BottomComponent power = mPosView.get(pos);
        if (power != null) {
            power.setActive(b,type);
        }
    }


}
