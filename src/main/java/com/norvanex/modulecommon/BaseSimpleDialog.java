/*
 * Base for dialogs shown at the top of the screen with AnyLayer. showDialog only builds the layer,
 * with a translucent scrim and cancelling on outside touch or back key. A subclass's initDialog
 * must leave contentView and dialog set, since show calls it only while dialog is null and then
 * displays it. After each dismissal the layer is rebuilt around the same contentView, so later
 * show calls get a fresh layer. setBackground runs the same preparation as show without
 * displaying.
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

public abstract class BaseSimpleDialog {
    /**
     * Static and shared by all subclasses; clearInstance nulls it for every one.
     */
    public static BaseSimpleDialog instance;
    public per.goweii.anylayer.dialog.DialogLayer dialog;
    public Context context;
    public View contentView;

    protected abstract void initDialog();

    public void clearInstance() {
        instance = null;
    }


    public void dismiss() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }
    }

    /**
     * Despite the name, this builds and stores the layer without showing it; it runs again from
     * onDismissed after each dismissal.
     */
    public void showDialog() {
        (dialog = AnyLayer.dialog(context)
                .contentView(contentView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(Gravity.TOP)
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
                        // The detach above is required because a View can have only one parent,
                        // and adding one that still has a parent throws IllegalStateException when
                        // it is attached again.
                        showDialog();
                    }
                });
    }

    public void show() {
        try {
            // The unchecked cast throws for a context that is not a BrowserActivity; the empty
            // catch swallows that, so the dialog still shows.
            if (((BrowserActivity) context).getTopActivity() != null) {
                ((BrowserActivity) context).getTopActivity().finish();
            }
        } catch (Exception ignored) {
        }
        if (dialog == null) {
            initDialog();
        }
        // Chosen again on every show, so the background follows night-mode changes between
        // showings.
        contentView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
        dialog.show();
    }

    /**
     * Same steps as show up to the background, so a caller can prepare the dialog and its
     * background without displaying it.
     */
    public void setBackground(){
        try {
            if (((BrowserActivity) context).getTopActivity() != null) {
                ((BrowserActivity) context).getTopActivity().finish();
            }
        } catch (Exception ignored) {
        }
        if (dialog == null) {
            initDialog();
        }
        contentView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
    }

    public static abstract class SimpleDialogCallback {

    }


}
