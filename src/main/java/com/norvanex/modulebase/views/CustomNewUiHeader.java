/*
 * A title bar with a back button, a title and four optional action icons, inflated from a layout
 * into this ConstraintLayout. The title color follows the application's nightMode flag: white at
 * night, black otherwise, set at creation and again whenever changeToNight is called. Each
 * optional icon's setter both assigns the click listener and shows the icon only when that
 * listener is non-null.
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
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class CustomNewUiHeader extends ConstraintLayout{

    private ImageView backIcon;
    public TextView titleView;
    private ImageView searchIcon;
    private ImageView moreIcon;
    private ImageView settleIcon;
    private ImageView addIcon;


    public CustomNewUiHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Delegates to the two-argument constructor, so defStyleAttr is not passed on to the
     * superclass.
     */
    public CustomNewUiHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.header_new_custom, this);
        backIcon = view.findViewById(R.id.iv_goback);
        titleView = view.findViewById(R.id.tv_title);
        searchIcon = view.findViewById(R.id.iv_search);
        settleIcon = view.findViewById(R.id.iv_settle);
        moreIcon =   view.findViewById(R.id.iv_more);
        addIcon =   view.findViewById(R.id.iv_add);
        // The flag is read only at construction; later theme changes need a call to changeToNight.
        if (BaseApplication.getAppContext().nightMode) {
            titleView.setTextColor(Color.WHITE);
        } else {
            titleView.setTextColor(Color.BLACK);
        }
    }

    public void changeToNight() {
        if (BaseApplication.getAppContext().nightMode) {
            titleView.setTextColor(Color.WHITE);
        } else {
            titleView.setTextColor(Color.BLACK);
        }
    }

    /**
     * A null listener sets the icon to GONE so it takes no space; any non-null listener makes it
     * VISIBLE. The same rule applies to the more, search and settle icons.
     */
    public void setAddListener(OnClickListener listener) {
        addIcon.setOnClickListener(listener);
        addIcon.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * The back icon's visibility is left untouched here; hideBackButton is the way to remove it.
     */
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

    public void hideBackButton() {
        if (backIcon != null) {
            backIcon.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
