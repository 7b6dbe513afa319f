package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A bottom bar button that carries a text (the page title button in the middle of the bar). It
 * takes a layout weight and can fill the bar or sit centred.
 */
public interface BottomComponent extends BottomButton {
    void setText(CharSequence text);

    CharSequence getText();

    void setFull(boolean full);

    void setCenter(boolean center);

    TextView getView();

    void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom);

    void setWeight(float weight);

    float getWeight();

    Context getContext();
}
