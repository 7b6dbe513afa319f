/*
 * Contract for a text button used in a bottom bar: compound drawables, centre and full flags,
 * layout weight, text, the backing TextView and a hook named for after being added to a parent.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public interface CenterBaseButton {
    void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom);

    void setCenter(boolean isCenter);

    void setFull(boolean isFull);

    float getWeight();

    void setWeight(float weight);

    CharSequence getText();

    void setText(CharSequence text);

    Context getContext();

    TextView getView();

    void afterAddParent();
}
