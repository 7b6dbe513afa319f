/*
 * A plain LinearLayout row that calls afterAddParent on BottomButton children after the
 * one-argument and index forms of addView. Other addView overloads are not overridden and skip
 * that call. setmBackgroundColor paints the row background directly.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomBackgroundLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;

public class ParentNoDragLinerlayout extends LinearLayout implements BottomBackgroundLayout {
    private Context mContext;

    public ParentNoDragLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ParentNoDragLinerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

    }


    public ParentNoDragLinerlayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child) {
        // Adding first gives the child the LinearLayout params that afterAddParent casts and
        // edits.
        super.addView(child);
        if (child instanceof BottomButton) {
            ((BottomButton) child).afterAddParent();
        }
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if (child instanceof BottomButton) {
            ((BottomButton) child).afterAddParent();
        }
    }

    @Override
    public void setmBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
