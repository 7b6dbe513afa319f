/*
 * A LinearLayout wrapping one bold 10sp MutiFunTextview that serves as the -2 center title slot of
 * the bottom bar, starting with the homepage string over a gray drawable. Its look is read from
 * MmkvPrefs once at construction: BOTTOMCENTER picks the text gravity, BOTTOMMATCH the text view's
 * width and BOTTOMWEIGHT the layout weight. A parent container calls afterAddParent after adding
 * it, which turns the stored weight into layout params. The day, night, text and width methods
 * later act on the inner text view only.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.BottomBarView;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomComponent;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.prefs.MmkvPrefs;
import app.util.ActionType;
import app.util.ScreenUtils;

public class CenterButton extends LinearLayout implements BottomButton, BottomComponent {
    private MutiFunTextview mTv_web_title;
    private Context mContext;
    /**
     * Read during field initialization, before initView runs. It is used only when afterAddParent
     * computes the weight, so 0.6 gives a weight of 1.6.
     */
    float weight = MmkvPrefs.getFloat("BOTTOMWEIGHT", 0.6f);

    public CenterButton(Context context) {
        super(context);
        initView(context);
    }

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Night mode is sampled once here; later switches arrive through changeToNight and
        // changeToDay.
        boolean isNight = BaseApplication.getAppContext().isNightMode();
        mContext = context;
        mTv_web_title = new MutiFunTextview(context);
        mTv_web_title.setBackgroundResource(R.drawable.ignore_gray);
        mTv_web_title.seAction(ActionType.WEB_TITLE);
        setGravity(Gravity.CENTER);
        mTv_web_title.setGravity(Gravity.CENTER_VERTICAL);
        mTv_web_title.setTextColor(isNight ? Color.WHITE : Color.BLACK);
        mTv_web_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTv_web_title.setTypeface(mTv_web_title.getTypeface(), Typeface.BOLD);
        int padding10 = ScreenUtils.dpToPx(10f);
        int padding15 = ScreenUtils.dpToPx(15f);
        // The text view gets 15dp side padding and this layout 10dp, so with BOTTOMMATCH set the
        // text starts 25dp in from this layout's edge.
        mTv_web_title.setPadding(padding15, 0, padding15, 0);
        setPadding(padding10, 0, padding10, 0);
        mTv_web_title.setSingleLine(true);
        mTv_web_title.setText(R.string.homepage);
        setId(R.id.returnHomeTabBtn);
        mTv_web_title.setCompoundDrawablePadding(padding10);
        // Runs after the vertical gravity set above and replaces it with either centered or
        // left-and-vertically-centered.
        setCenter(MmkvPrefs.getBoolean("BOTTOMCENTER", false));
        boolean match = MmkvPrefs.getBoolean("BOTTOMMATCH", false);
        LinearLayout.LayoutParams layoutParamsm = new LinearLayout.LayoutParams(match ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        addView(mTv_web_title, layoutParamsm);
    }


    @Override
    public void afterAddParent() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        int padding7 = ScreenUtils.dpToPx(7f);
        params.setMargins(padding7, 0, padding7, 0);
        params.weight = getWeight() + 1f;
        params.width = 0;
        params.height = ScreenUtils.dpToPx(30f);
        setLayoutParams(params);
    }


    @Override
    public void setParent(BottomBarView parent) {

    }

    @Override
    public void changeToNight() {
        mTv_web_title.setTextColor(Color.WHITE);
    }

    @Override
    public void changeToDay() {
        mTv_web_title.setTextColor(Color.BLACK);
    }

    @Override
    public void setText(CharSequence text) {
        // requestLayout lets a wrap_content text view re-measure for the new title. Any exception
        // is printed and dropped, so the caller never sees it.
        try {
            mTv_web_title.setText(text);
            mTv_web_title.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Makes the same width choice as BOTTOMMATCH does at construction, applied to the params
        // given to the text view in initView.
        if (full) {
            LayoutParams layoutParams = (LayoutParams) mTv_web_title.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            mTv_web_title.setLayoutParams(layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mTv_web_title.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            mTv_web_title.setLayoutParams(layoutParams);
        }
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
