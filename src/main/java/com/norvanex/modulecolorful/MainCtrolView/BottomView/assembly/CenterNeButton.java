/*
 * A MimicryLayout variant of the -2 center title slot, which ButtonFactory picks for the
 * NEWMIMICRY kernel. Its title view comes from the center_ne_button layout resource rather than
 * being built in code, and its shading comes from the inner color passed to the base class.
 * afterAddParent fills the parent's height without margins and takes BOTTOMWEIGHT plus one as its
 * weight. setFull and setActive leave the view unchanged.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BottomBarView;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomComponent;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.prefs.MmkvPrefs;
import app.util.ActionType;
import app.util.BrowserConfig;
import app.util.ScreenUtils;

public class CenterNeButton extends MimicryLayout implements BottomButton, BottomComponent {
    private MutiFunTextview mTv_web_title;
    private Context mContext;
    /**
     * Defaults to 0.8 here, against 0.6 in CenterButton, so an unset pref gives a weight of 1.8.
     */
    float weight = MmkvPrefs.getFloat("BOTTOMWEIGHT", 0.8f);

    public CenterNeButton(Context context) {
        super(context);
        initView(context);
    }

    public CenterNeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CenterNeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        setId(R.id.returnHomeTabBtn);
        boolean isNight = BaseApplication.getAppContext().isNightMode();
        // Picks the day or night gray from resources, chosen once from the night mode at
        // construction; only the inner color carries it, since the layout's own background is set
        // transparent next.
        setInnerColor(context.getResources().getColor(isNight ? R.color.nightgray : R.color.daygray));
        setBackgroundColor(Color.TRANSPARENT);
        int padding10 = ScreenUtils.dpToPx(10f);
        setPadding(padding10, 0, padding10, 0);
        setInnerpadding(ScreenUtils.dpToPx(10f));
        setInnerpaddingY(ScreenUtils.dpToPx(13f));
        // Attaching to this view makes the inflated children its own, so the findViewById below
        // can locate tv_web_title; swapping the two lines would leave the field null.
        LayoutInflater.from(context).inflate(R.layout.center_ne_button, this, true);
        mTv_web_title = findViewById(R.id.tv_web_title);
        // changeToDay later sets plain black rather than this starting day color.
        mTv_web_title.setTextColor(isNight ? Color.WHITE : 0xff515151);
        mTv_web_title.seAction(ActionType.WEB_TITLE);
        setCenter(MmkvPrefs.getBoolean("BOTTOMCENTER", false));
    }


    @Override
    public void afterAddParent() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        int padding7 = ScreenUtils.dpToPx(7f);
        params.setMargins(0, 0, 0, 0);
        params.weight = getWeight() + 1f;
        params.width = 0;
        params.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }


    @Override
    public void setParent(BottomBarView parent) {

    }

    @Override
    public void changeToNight() {
        // The night inner color comes from BrowserConfig, not from the nightgray resource used at
        // construction.
        setInnerColor(BrowserConfig.getInstance().getColor());
        mTv_web_title.setTextColor(Color.WHITE);
    }

    @Override
    public void changeToDay() {
        setInnerColor(mContext.getResources().getColor(R.color.daygray));
        mTv_web_title.setTextColor(Color.BLACK);
    }

    @Override
    public void setText(CharSequence text) {
        // Unlike CenterButton, there is no requestLayout and no exception guard here.
        mTv_web_title.setText(text);
    }

    @Override
    public CharSequence getText() {
        return mTv_web_title.getText();
    }

    @Override
    public void setActive(boolean active, int type) {

    }

    @Override
    public void setFull(boolean full) {

    }

    @Override
    public void setCenter(boolean center) {
        if (center) {
            mTv_web_title.setGravity(Gravity.CENTER);
        } else {
            mTv_web_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public String getTagName() {
        return getContext().getString(R.string.search_box);
    }

    @Override
    public int getTagId() {
        return -2;
    }


    @Override
    public TextView getView() {
        return mTv_web_title;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        mTv_web_title.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public float getWeight() {
        return weight;
    }

}
