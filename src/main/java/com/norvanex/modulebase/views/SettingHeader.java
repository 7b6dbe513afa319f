/*
 * Inflates view_settle_header into this ConstraintLayout and exposes its back icon, title, divider
 * line and more icon through setters. changeToNight turns the title white and swaps both icons for
 * white variants, with no method here to switch back. setProgress applies one alpha value to both
 * the line and the title.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.R;

/**
 * 顶部title
 */
public class SettingHeader extends ConstraintLayout {

    private ImageView backIcon;
    public TextView titleView;
    private View lineView;
    private ImageView moreIcon;

    /**
     * defStyleAttr is ignored; construction goes through the two-argument constructor.
     */
    public SettingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SettingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the layout's views directly under this view, and the
        // returned view is this header itself.
        View views = LayoutInflater.from(context).inflate(R.layout.view_settle_header, this);
        backIcon = views.findViewById(R.id.iv_goback);
        titleView = views.findViewById(R.id.tv_title);
        lineView = views.findViewById(R.id.v_line);
        moreIcon = views.findViewById(R.id.iv_more);
    }

    /**
     * 转为夜间模式
     */
    public void changeToNight() {
        titleView.setTextColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.download_back_white);
        moreIcon.setImageResource(R.drawable.dianmore_white);
    }

    public ImageView getIv_more() {
        return moreIcon;
    }

    /**
     * 设置返回监听事件
     */
    public void setBackListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    /**
     * Alpha runs from 0 to 1, where 0 hides the line and title fully.
     */
    public void setProgress(float percent) {
        lineView.setAlpha(percent);
        titleView.setAlpha(percent);
    }

    /**
     * 设置title
     */
    public void setTitle(int resId) {
        // resId must be a string resource; it goes to TextView.setText(int).
        titleView.setText(resId);
    }

    /**
     * 设置title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

}
