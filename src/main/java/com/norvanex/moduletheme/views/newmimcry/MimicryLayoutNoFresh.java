package com.norvanex.moduletheme.views.newmimcry;

import android.content.Context;
import android.util.AttributeSet;

import com.norvanex.modulebase.views.MimicryLayout;

/**
 * The mimicry (neumorphic) container used around the home search bar of the mimicry home styles.
 */
public class MimicryLayoutNoFresh extends MimicryLayout {

    public MimicryLayoutNoFresh(Context context) {
        super(context);
    }

    public MimicryLayoutNoFresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
