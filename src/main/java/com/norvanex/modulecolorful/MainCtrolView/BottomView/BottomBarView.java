/*
 * Builds the browser's bottom bar as a LinearLayout of buttons and updates those buttons through
 * BottomViewInterface. The constructor picks themeMode from night mode, then initChildViews
 * chooses a layout class by stored style, reads a button order, lets ButtonFactory add the
 * buttons, and indexes every child by its tag id while keeping direct references to some of them.
 * Later calls from the host change title text and icon, background colour, icon day/night scheme,
 * the new-tab badge and one extra first button. themeMode is the shared state read by setActive,
 * the badge colour and the bookmark status update.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ButtonFactory;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ParentNoDragLinerlayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ParentNoDragNeLinerlayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomBackgroundLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomComponent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.CustomButton;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.floatball.BadgeRenderer;
import app.browser.mode.BrowserKernel;
import dao.BookmarkDao;
import app.database.dao.BookmarkRepository;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.UrlUtils;

import browser.api.BrowserActivity;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.ViewTarget;

import com.bumptech.glide.request.transition.Transition;

import app.image.ImageLoader;

import tabs.BottomViewInterface;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;

import java.util.HashMap;

//底部栏 ，是一个线性布局的集合。包括底部栏的按钮，地址栏，背景等
public class BottomBarView implements BottomViewInterface {

    /**
     * Set by the constructor and changed only by iconChangetoBlack and iconChangetoLight, which do
     * nothing when the mode already matches; setActive and the bookmark status in setText pass it
     * on to the buttons.
     */
    public int themeMode = 1;//0:黑色系,1:白色系
    Context context;
    /**
     * Filled in initChildViews with one entry per child tag id and read by setActive; if two
     * children share a tag, the later child replaces the earlier one.
     */
    HashMap<Integer, BottomButton> buttonsByTag = new HashMap<>();
    /**
     * The child with tag 4; its image is a badge bitmap redrawn from newTabNumber.
     */
    ImageButton newTabButton;
    /**
     * The last child that is a BottomComponent; its weight is added to the layout weight sum, and
     * setText and setIcon write its text and left icon.
     */
    BottomComponent titleButton;
    private BottomCallback callback;
    private LinearLayout bottomLayout;

    //不同的按钮
    private BottomButton tabsButton;
    private BottomButton menuButton;
    private BottomButton homeButton;
    private BottomButton historyButton;
    private BottomButton downloadButton;
    private BottomButton booksButton;
    /**
     * One extra CustomButton inserted at child index 1 and shared by the book and video variants;
     * it is created at most once and only its body is swapped afterwards.
     */
    private BottomButton settleButton;
    /**
     * Book and video bodies for settleButton, each created lazily on first use.
     */
    private SettleActivityBean bookSettle;
    private SettleActivityBean videoSettle;
    private BottomButton statusButton;
    /**
     * Count drawn in the badge; setNewTabButtonNumber keeps the previous value when passed -1.
     */
    public int newTabNumber;
    /**
     * Rounded-corner transform with radius 5, created lazily by setIcon and reused for every icon
     * load.
     */
    RoundedCorners iconTransform;
    /**
     * Last type applied by setFirstButtonVisibility, so a repeated call with the same type does
     * nothing.
     */
    protected BaseBottom.FirstButtonType currentType = BaseBottom.FirstButtonType.NONE;

    //背景颜色
    private int currentBackgroundColor;

    /**
     * True only when the context is a BrowserActivity whose secondary container exists and is
     * currently VISIBLE.
     */
    private boolean isSecondaryViewVisible() {
        if (! (context instanceof BrowserActivity)) {
            return false;
        }
        View secondaryContainer = ((BrowserActivity) context).getSecondaryContainer();
        return secondaryContainer != null && secondaryContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Non-zero colours pass through, and 0 also passes through while the secondary view is
     * visible; otherwise 0 becomes black in night mode or white in day mode, so resolve(0) with
     * the secondary view hidden at night gives Color.BLACK.
     */
    private int resolveBackgroundColor(int color) {
        if (color != 0 || isSecondaryViewVisible()) {
            return color;
        }
        return BaseApplication.getAppContext().isNightMode() ? Color.BLACK : Color.WHITE;
    }

    /**
     * themeMode must be set before initChildViews runs: 0 in night mode, 1 otherwise.
     */
    public BottomBarView(Context context) {
        //先设置颜色和风格
        this.context = context;
        if (!BaseApplication.getAppContext().isNightMode()) {
            themeMode = 1;
        } else {
            themeMode = 0;
        }
        initChildViews();
    }

    private void initChildViews() {
        // The home theme is used unless its value is above QUARK's state, in which case OLD's
        // state is used; a stored BOTTOMVIEWSTYLE value replaces both.
        int style = BaseApplication.getAppContext().getHomeTheme();
        style = MmkvPrefs.getInt("BOTTOMVIEWSTYLE",
                style > BrowserKernel.QUARK.getState() ? BrowserKernel.OLD.getState() : style);
        // Only the NEWMIMICRY style gets the Ne layout class, which isNewMimicryLayout reports.
        if (style == BrowserKernel.NEWMIMICRY.getState()) {
            bottomLayout = new ParentNoDragNeLinerlayout(this.context);
        } else {
            bottomLayout = new ParentNoDragLinerlayout(this.context);
        }

        int[] order = null;
        // The stored order is a JSON array of tag ids parsed with Gson; with nothing stored, the
        // five default tags are used.
        String s = MmkvPrefs.getString("BOTTOMVIEWv4", "");
        if (TextUtils.isEmpty(s)) {
            order = new int[]{15, 26, -2, 4, 9};
        } else {
            order = BrowserConfig.getInstance().getGson().fromJson(s, int[].class);
        }
        // Clears any children already in the layout before the factory adds the configured
        // buttons.
        if (bottomLayout.getChildCount() > 0) {
            bottomLayout.removeAllViews();
        }

        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        ButtonFactory.addButtons(order, bottomLayout, context, style);

        // Every child is cast to BottomButton, so the factory must add only BottomButton views,
        // and the tag-4 child must also be an ImageButton.
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            View view = bottomLayout.getChildAt(i);
            final BottomButton btn = (BottomButton) view;
            int tag = btn.getTagId();
            if (view instanceof BottomComponent) {
                this.titleButton = (BottomComponent) view;
            }
            btn.setParent(this);
            buttonsByTag.put(tag, btn);
            if (tag == 4) {
                newTabButton = (ImageButton) view;
                newTabButton.clearColorFilter();
                // The badge is 24dp square with a 2dp value and is drawn in black with the current
                // newTabNumber, which is 0 unless it was set earlier.
                Bitmap bitmap = BadgeRenderer.drawBadge(newTabNumber, ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24), Color.BLACK, ScreenUtils.dpToPx(2));
                newTabButton.setImageBitmap(bitmap);
            } else if (tag == 32) {
                menuButton = btn;
            } else if (tag == 26) {
                // Tag 26 keeps no field; it only receives the R.id.ib_menu view id.
                view.setId(R.id.ib_menu);
            } else if (tag == 6) {
                booksButton = btn;
            } else if (tag == 47) {
                statusButton = btn;
            } else if (tag == 53) {
                tabsButton = btn;
            } else if (tag == 52) {
                homeButton = btn;
            } else if (tag == 35) {
                downloadButton = btn;
            } else if (tag == 7) {
                historyButton = btn;
            }
        }
        // The weight sum is the number of order entries plus the title's weight, for example 5
        // default entries plus a title weight of 2 gives 7; a BottomComponent child must exist
        // here.
        bottomLayout.setWeightSum(order.length + titleButton.getWeight());
        // One second after building, setIcon is sent "yuyin", which clears the title's compound
        // drawables unless setIcon's preference check returns early.
        bottomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                BottomBarView.this.setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
            }
        }, 1000);
    }

    @Override
    public View getView() {
        return bottomLayout;
    }

    @Override
    public boolean initTabView() {
        return false;
    }

    /**
     * Applies the resolved colour without updating currentBackgroundColor or the status bar; the
     * cast requires both layout classes to be BottomBackgroundLayout.
     */
    @Override
    public void setJustBackgroundColor(int mColor) {
        mColor = resolveBackgroundColor(mColor);

        ((BottomBackgroundLayout) bottomLayout).setmBackgroundColor(mColor);
    }

    /**
     * Applies the colour and refreshes the status bar only when the resolved colour differs from
     * the cached one; after setJustBackgroundColor, a call with the cached colour therefore
     * changes nothing.
     */
    @Override
    public void setmBackgroundColor(int nowcolor) {
        nowcolor = resolveBackgroundColor(nowcolor);
        if (this.currentBackgroundColor != nowcolor) {
            this.currentBackgroundColor = nowcolor;
            ((BottomBackgroundLayout) bottomLayout).setmBackgroundColor(nowcolor);
            StatusBarUtils.applyStatusBarStatus(context, 0);
        }
    }

    @Override
    public void setText(final String title) {
        // The context must be a BrowserActivity; the URL is read once and used both for the title
        // and for the bookmark lookup.
        String url = ((BrowserActivity) this.context).getCurrentUrl();
        if (titleButton != null) {
            // BOTTOMTITLEMODE 0 shows the page title and 1 shows the full URL; any other value
            // shows the host from getHost2, or the URL when the host is empty.
            int bottomTitle = MmkvPrefs.getInt("BOTTOMTITLEMODE", 0);
            if (bottomTitle == 0) {
                this.titleButton.setText(title);
            } else if (bottomTitle == 1) {
                this.titleButton.setText(url);
            } else {
                try {
                    String cutredom = UrlUtils.getHost2(url);
                    this.titleButton.setText(TextUtils.isEmpty(cutredom) ? url : cutredom);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The bookmark lookup runs on a pool thread, using BookmarkDao or BookmarkRepository
        // depending on DeviceUtils.isEnabled. The result is posted back through runOnUiThread, so
        // the context must be an Activity, and themeMode is read when that UI task runs.
        if (statusButton != null) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean exists;
                        if (!DeviceUtils.isEnabled()) {
                            exists = BookmarkDao.existsUrl(url);
                        } else {
                            exists = BookmarkRepository.hasBookmark(url);
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    statusButton.setActive(exists, themeMode);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Switches to themeMode 1 and calls changeToDay on every child. It redraws the badge in black
     * while keeping the count, and turns on light navigation bar mode where that is supported.
     */
    @Override
    public void iconChangetoBlack() {
        if (this.themeMode != 1) {
            this.themeMode = 1;
            for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                BottomButton btn = (BottomButton) bottomLayout.getChildAt(i);
                btn.changeToDay();
            }
            setNewTabButtonNumber(-1, 0);
            if (StatusBarUtils.isNavigationBarColorSupported(this.context)) {
                StatusBarUtils.setNavigationBarLightMode(true, (Activity) this.context);
            }
        }
    }

    /**
     * Switches to themeMode 0, calls changeToNight on every child and redraws the badge with
     * bkType 1, which draws it in colour -1 (white). Light navigation bar mode is turned off
     * unless the bar colour is exactly 0xfff5f5f5.
     */
    @Override
    public void iconChangetoLight() {
        if (this.themeMode != 0) {
            this.themeMode = 0;
            for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                BottomButton btn = (BottomButton) bottomLayout.getChildAt(i);
                btn.changeToNight();
            }
            setNewTabButtonNumber(-1, 1);
            if (StatusBarUtils.isNavigationBarColorSupported(this.context) && ((Activity) this.context).getWindow().getNavigationBarColor() != 0xfff5f5f5) {
                StatusBarUtils.setNavigationBarLightMode(false, (Activity) this.context);
            }
        }
    }

    /**
     * Looks the button up by tag id; tags with no child are ignored.
     */
    @Override
    public void setActive(int ischeckedTag, boolean isInActive) {
        if (this.buttonsByTag != null && this.buttonsByTag.containsKey(ischeckedTag)) {
            BottomButton button = this.buttonsByTag.get(ischeckedTag);
            if (button != null) {
                button.setActive(isInActive, this.themeMode);
            }
        }
    }

    @Override
    public void setCallback(BottomCallback callback) {
        this.callback = callback;
    }

    /**
     * BOOKS activates an existing books child with mode -1, or else shows the extra book button
     * unless VIDEOS is current; in that case it returns without recording BOOKS. VIDEOS shows the
     * video button. NONE deactivates the books child and hides the extra button. Any other type is
     * only recorded.
     */
    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonType type) {
        if (type != this.currentType) {
            if (type == BaseBottom.FirstButtonType.BOOKS) {
                if (booksButton != null) {
                    booksButton.setActive(true, -1);
                } else {
                    if (this.currentType == BaseBottom.FirstButtonType.VIDEOS) {
                        return;
                    }
                    updateBookButton(true);
                }
            } else if (type == BaseBottom.FirstButtonType.VIDEOS) {
                updateVideoButton(true);
            } else if (type == BaseBottom.FirstButtonType.NONE) {
                if (booksButton != null) {
                    booksButton.setActive(false, this.themeMode);
                }
                updateVideoButton(false);
            }
            this.currentType = type;
        }
    }


    /**
     * On show, the extra button is created once, added at index 1, and its clicks go to
     * callback.onFirstButtonClick, so a callback must be set first. Its body is then always reset
     * to the book body. With 5 buttons plus the extra button and title weight w, showing sets a
     * weight sum of 6 + w and hiding sets 5 + w.
     */
    private void updateBookButton(boolean isShow) {
        if (bookSettle == null) {
            bookSettle = new SettleActivityBean(6, context.getString(R.string.play_icon), SettleAdapter.ItemType.SELECT, "", com.example.moduledatabase.R.mipmap.bottom_book, com.example.moduledatabase.R.mipmap.bottom_book);
        }
        if (isShow && settleButton == null) {
            CustomButton button = new CustomButton(context);
            button.setBody(bookSettle);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onFirstButtonClick();
                }
            });
            settleButton = button;
            bottomLayout.addView(button, 1);
        }
        if (settleButton != null) {
            ((CustomButton) settleButton).setBody(bookSettle);
            if (isShow) {
                bottomLayout.setWeightSum(bottomLayout.getChildCount() + titleButton.getWeight());
            } else {
                bottomLayout.setWeightSum(bottomLayout.getChildCount() - 1 + titleButton.getWeight());
            }
            settleButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same steps as updateBookButton but with the video body (id 33); the two methods share
     * settleButton, so whichever runs last decides its body.
     */
    private void updateVideoButton(boolean isShow) {
        if (videoSettle == null) {
            videoSettle = new SettleActivityBean(33, context.getString(R.string.play_icon), SettleAdapter.ItemType.SELECT, "", com.example.moduledatabase.R.mipmap.sniff_video_ai_normal, com.example.moduledatabase.R.mipmap.sniff_video_ai_normal);
        }
        if (isShow && settleButton == null) {
            CustomButton button = new CustomButton(context);
            button.setBody(videoSettle);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onFirstButtonClick();
                }
            });
            settleButton = button;
            bottomLayout.addView(button, 1);
        }
        if (settleButton != null) {
            ((CustomButton) settleButton).setBody(videoSettle);
            if (isShow) {
                bottomLayout.setWeightSum(bottomLayout.getChildCount() + titleButton.getWeight());
            } else {
                bottomLayout.setWeightSum(bottomLayout.getChildCount() - 1 + titleButton.getWeight());
            }
            settleButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * bkType 1, or bkType 2 while themeMode is 0, gives colour -1 (white), and anything else gives
     * black; for example (3, 2) in dark mode draws a white badge showing 3. The whole bitmap is
     * redrawn each time.
     */
    @Override
    public void setNewTabButtonNumber(int num, int bkType) {
        if (newTabButton != null) {
            if (num != -1) {
                newTabNumber = num;
            }
            int color;
            if (bkType == 1 || (bkType == 2 && themeMode == 0)) {
                color = -1;
            } else {
                color = Color.BLACK;
            }
            newTabButton.clearColorFilter();
            Bitmap bitmap = BadgeRenderer.drawBadge(newTabNumber, ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24), color, ScreenUtils.dpToPx(2));
            newTabButton.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setHengPing(boolean isHeng) {

    }

    @Override
    public void destory() {

    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (bottomLayout != null) {
            bottomLayout.setOnClickListener(listener);
        }
    }

    /**
     * Returns the layout's current measured height, which is 0 before the first layout pass;
     * getShowHeight returns the same value.
     */
    @Override
    public int getHeight() {
        return bottomLayout.getHeight();
    }

    /**
     * The bar reports no separate top part.
     */
    @Override
    public int getTopHeight() {
        return 0;
    }

    @Override
    public int getShowHeight() {
        return bottomLayout.getHeight();
    }

    /**
     * Falls back to an empty string when reading the title throws.
     */
    @Override
    public String getLastNormalTitle() {
        try {
            return this.titleButton.getText().toString();
        } catch (Exception e1) {
            e1.printStackTrace();
            return "";
        }
    }

    @Override
    public String getText() {
        // The title's CharSequence is cast to String; without a title, an empty string is
        // returned.
        if (titleButton != null) {
            return (String) titleButton.getText();
        }
        return "";
    }

    @Override
    public void initHome() {

    }

    @Override
    public void addBookMarkView() {

    }

    /**
     * Unless xiaoqiuposv2 is 1, a plugin message count of 1 at night, or any count above 1, leaves
     * the icon unchanged. Otherwise, "yuyin" clears the title icon, "error" and "safe" load
     * bundled drawables, and any other message is used as the image source.
     */
    @Override
    public void setIcon(HomeActivityEvent homeActivityEvent) {
        // 未开启该设置时，按插件消息数量和夜间模式决定是否显示图标
        if (MmkvPrefs.getInt("xiaoqiuposv2", 0) != 1) {
            int pluginMessageCount = BookmarkPrefs.getInt("PLUGMSGCOUNT", 0);
            if (pluginMessageCount == 1) {
                if (BaseApplication.getAppContext().isNightMode()) {
                    return;
                }
            } else if (pluginMessageCount > 1) {
                return;
            }
        }
        if (iconTransform == null) {
            iconTransform = new RoundedCorners(5);
        }

        if (TextUtils.equals(homeActivityEvent.getMsg(), "yuyin")) {
            if (titleButton != null) {
                titleButton.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
            }
        } else if (TextUtils.equals(homeActivityEvent.getMsg(), "error")) {
            // Each load is 15dp square with rounded corners and cached as source data, and the
            // result is set as the title's left compound drawable once it is ready.
            com.bumptech.glide.Glide.with(titleButton.getContext())
                    .load(R.drawable.bottom_unsafe).apply(new RequestOptions().bitmapTransform(iconTransform).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new ViewTarget<TextView, Drawable>(titleButton.getView()) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            titleButton.setCompoundDrawablesWithIntrinsicBounds(resource,
                                    null, null, null);
                        }
                    });
        } else if (TextUtils.equals(homeActivityEvent.getMsg(), "safe")) {
            com.bumptech.glide.Glide.with(titleButton.getContext())
                    .load(R.drawable.bottom_safe).apply(new RequestOptions().bitmapTransform(iconTransform).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new ViewTarget<TextView, Drawable>(titleButton.getView()) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            titleButton.setCompoundDrawablesWithIntrinsicBounds(resource,
                                    null, null, null);
                        }
                    });

        } else {
            // Any other message string goes straight to Glide's load as the model, for example an
            // image URL.
            com.bumptech.glide.Glide.with(titleButton.getContext())
                    .load(homeActivityEvent.getMsg()).apply(new RequestOptions().bitmapTransform(iconTransform).diskCacheStrategy(DiskCacheStrategy.DATA)
                            .override(ScreenUtils.dpToPx(15), ScreenUtils.dpToPx(15)))
                    .into(new ViewTarget<TextView, Drawable>(titleButton.getView()) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            titleButton.setCompoundDrawablesWithIntrinsicBounds(resource,
                                    null, null, null);
                        }
                    });
        }
    }

    public int getThemeMode() {
        return themeMode;
    }

    /**
     * True only when the NEWMIMICRY layout class was chosen in initChildViews.
     */
    public boolean isNewMimicryLayout() {
        return bottomLayout != null && bottomLayout instanceof ParentNoDragNeLinerlayout;
    }

    @Override
    public void setVisibility(int visibility) {
        // Shows or hides the whole bar by forwarding the value to the layout.
        bottomLayout.setVisibility(visibility);
    }

    @Override
    public void setBgColorWithIncoginito() {
    }
}
