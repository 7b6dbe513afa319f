/*
 * Base for centered dialogs shown with AnyLayer; showDialog builds the layer and show displays it.
 * A subclass's initDialog must leave contentView and dialog set, because show calls it only while
 * dialog is null and then uses both. Each dismissal detaches contentView and rebuilds the layer,
 * so a later show works again. show colors a child with id real_bg when the layout has one,
 * otherwise the whole content view.
 */
package com.norvanex.modulecommon;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulefunc.activitys.BaseApplication;

import browser.api.BrowserActivity;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

public abstract class BaseViewDialog {
    /**
     * Static and shared by every subclass of this base.
     */
    public static BaseViewDialog instance;
    public per.goweii.anylayer.dialog.DialogLayer dialog;
    public Context context;
    public View contentView;

    protected abstract void initDialog();

    public void dismiss() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }
    }

    /**
     * Centered over a translucent dark scrim; outside touches and the back key cancel it. This
     * only builds the layer into the dialog field.
     */
    public void showDialog() {
        (dialog = AnyLayer.dialog(context)
                .contentView(contentView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createEnterAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createExitAnimator(target);
                    }
                }))
                .onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(per.goweii.anylayer.Layer anyLayer) {

                    }

                    @Override
                    public void onDismissed(per.goweii.anylayer.Layer anyLayer) {
                        // rebuild the dialog so it can be shown again
                        if (contentView.getParent() != null) {
                            ((ViewGroup) contentView.getParent()).removeView(contentView);
                        }
                        // Recursion here only rebuilds the layer; it does not display it, because
                        // show() is not called.
                        showDialog();
                    }
                });
    }

    public void show() {
        try {
            // The unchecked cast throws for a non-BrowserActivity context; the empty catch lets
            // show continue.
            if (((BrowserActivity) context).getTopActivity() != null) {
                ((BrowserActivity) context).getTopActivity().finish();
            }
        } catch (Exception e) {
        }
        if (dialog == null) {
            initDialog();
        }
        // When the layout has a real_bg child, only that child gets the night or day drawable and
        // the rest of contentView keeps its own background; otherwise the root view is colored.
        View bg = contentView.findViewById(R.id.real_bg);
        if (bg != null) {
            bg.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
        } else {
            contentView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
        }
        dialog.show();
    }

    public static abstract class ViewDialogCallback {

    }


}
