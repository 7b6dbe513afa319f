/*
 * A second title bar, built like CustomNewUiHeader but from its own layout, themed through
 * getNightModeParent instead of nightMode. Theming colors both the title text and the back icon's
 * tint and swaps the back icon's background drawable. The optional action icons appear only while
 * they have a non-null listener. animateTitle plays a fade-and-slide entrance for the title.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import app.util.ThemeUtils;

public class CustomNewUiv2Header extends ConstraintLayout{

    private ImageView backIcon;
    public TextView titleView;
    private ImageView searchIcon;
    private ImageView moreIcon;
    private ImageView settleIcon;
    private ImageView addIcon;


    public CustomNewUiv2Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomNewUiv2Header(Context context, AttributeSet attrs, int defStyleAttr) {
        // Chains to the two-argument constructor, so defStyleAttr is never handed to the
        // superclass.
        this(context, attrs);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.header_new_customv2, this);
        backIcon = view.findViewById(R.id.iv_goback);
        titleView = view.findViewById(R.id.tv_title);
        searchIcon = view.findViewById(R.id.iv_search);
        settleIcon = view.findViewById(R.id.iv_settle);
        moreIcon =   view.findViewById(R.id.iv_more);
        addIcon =   view.findViewById(R.id.iv_add);
        // Runs after every findViewById above because changeToNight uses both titleView and
        // backIcon.
        changeToNight();
    }

    public void changeToNight() {
        // Night mode uses ThemeUtils.colorLight for the title text and the back tint plus the
        // night background; day mode uses black with the white background.
        if (BaseApplication.getAppContext().getNightModeParent()) {
            titleView.setTextColor(ThemeUtils.colorLight);
            backIcon.setColorFilter(ThemeUtils.colorLight);
            backIcon.setBackgroundResource(R.drawable.ignore_night);
        } else {
            titleView.setTextColor(Color.BLACK);
            backIcon.setColorFilter(Color.BLACK);
            backIcon.setBackgroundResource(R.drawable.ignore_white_full);
        }
    }

    /**
     * Null hides the icon with GONE; non-null shows it. The more, search and settle setters below
     * follow the same rule.
     */
    public void setAddListener(OnClickListener listener) {
        addIcon.setOnClickListener(listener);
        addIcon.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setBackListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setMoreListener(OnClickListener listener) {
        moreIcon.setOnClickListener(listener);
        moreIcon.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setSearchListener(OnClickListener listener) {
        searchIcon.setOnClickListener(listener);
        searchIcon.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setSettleListener(OnClickListener listener) {
        settleIcon.setOnClickListener(listener);
        settleIcon.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Posting defers the animation until the title has been through its pending layout pass. The
     * title starts fully transparent and 200 px to the right, then over 600 ms fades to opaque and
     * moves to 0. An OvershootInterpolator with tension 0.8 makes it pass slightly beyond its
     * resting place before settling. Any exception is caught and ignored.
     */
    public void animateTitle() {
        // 标题淡入 + 从右向左轻微滑入，使用 overshoot 插值
        titleView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int offset = getWidth();
                    titleView.setAlpha(0f);
                    // 模拟从右侧滑入的效果，初始向右偏移一点
                    titleView.setTranslationX(200f);
                    titleView.animate()
                            .alpha(1f)
                            .translationX(0f)
                            .setDuration(600)
                            .setInterpolator(new OvershootInterpolator(0.8f))
                            .start();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
