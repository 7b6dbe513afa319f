// Stand-in for com.pelmetra.blurview.widget.BlurViewv2 of the blur view library (not served):
// draws the library's translucent overlay with rounded corners over what lies behind it, without
// the blur itself. setDayOverlay() and setNightOverlay() pick the day and night overlay,
// setCornerRadii() the four corner radii.
package com.pelmetra.blurview.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurViewv2 extends FrameLayout {

    private final GradientDrawable mOverlay = new GradientDrawable();

    public BlurViewv2(Context context) {
        this(context, null);
    }

    public BlurViewv2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverlay.setColor(0xCCFFFFFF);
        setBackground(mOverlay);
    }

    /** Day overlay: light and translucent. */
    public void setDayOverlay() {
        mOverlay.setColor(0xCCFFFFFF);
    }

    /** Night overlay: dark and translucent. */
    public void setNightOverlay() {
        mOverlay.setColor(0xCC1C1C26);
    }

    /** Corner radii: top-left, top-right, bottom-right, bottom-left. */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mOverlay.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
