/*
 * A draggable row container. After DragLinearLayout adds a child, it calls afterAddParent on any
 * BottomButton so that child can set its weighted layout params; ButtonFactory.addButtons adds
 * children through addDragView for this class.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvanex.modulebase.views.dragLinear.DragLinearLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;

public class ParentLinerlayout extends DragLinearLayout {
    private Context mContext;

    public ParentLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ParentLinerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

    }

    public ParentLinerlayout(Context context) {
        super(context);
    }

    @Override
    public void addDragView(View child, View iconImage) {
        // The superclass call goes first because afterAddParent edits layout params the child
        // receives on being added.
        super.addDragView(child, iconImage);
        if (child instanceof BottomButton) {
            ((BottomButton) child).afterAddParent();
        }
    }
}
