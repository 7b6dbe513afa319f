/*
 * Turns integer slot ids into bottom-bar views and places them in a container. Id -2 yields a
 * center title button whose class depends on kernal: the NEWMIMICRY state is checked first, then
 * QUARK, and CenterButton is the fallback. Any other id is looked up in the SettleMenu sparse
 * array and wrapped in a CustomButton.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.CustomButton;

import app.menu.SettleMenu;
import app.browser.mode.BrowserKernel;

public class ButtonFactory {

    public static View createButton(int ind, Context context, int kernal) {
        SparseArray<SettleActivityBean> sparseArray = SettleMenu.getItemsById(context);
        if (ind == -2) {
            if (kernal == BrowserKernel.NEWMIMICRY.getState()) {
                return new CenterNeButton(context);
            }
            if (kernal == BrowserKernel.QUARK.getState()) {
                return new CenterQuarkButton(context);
            }

            return new CenterButton(context);
        } else {
            SettleActivityBean settleActivityBean = sparseArray.get(ind);
            CustomButton centerButton = new CustomButton(context);
            centerButton.setBody(settleActivityBean);
            return centerButton;
        }
    }

    public static void addButtons(int[] indArray, LinearLayout linearLayout, Context context, int kernal) {
        for (int ind : indArray) {
            View centerButton = createButton(ind, context, kernal);
            // ParentLinerlayout runs afterAddParent only from addDragView, so its children must be
            // added there; other containers get a plain addView.
            if (linearLayout instanceof ParentLinerlayout) {
                ((ParentLinerlayout) linearLayout).addDragView(centerButton, centerButton);
            } else
                linearLayout.addView(centerButton);
        }
    }
}
