/*
 * Shows a bottom-sheet layer over an activity and moves that activity's AI web view into the
 * sheet's container. getInstance creates one shared manager, which is kept until release.
 * updateView is the entry point: on first use it inflates the layout and builds the layer, then
 * shows it, applies a day or night background and reattaches the web view. When the layer is
 * dismissed, the layout is detached and a fresh hidden layer is built for the next updateView.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import anim.AnimatorFactory;
import browser.api.BrowserActivity;
import per.goweii.anylayer.AnyLayer;
import app.browser.AiHostActivity;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import app.util.ScreenUtils;

public class AiWindowManager {
    /**
     * Shared manager; release clears it so the next getInstance builds a new one.
     */
    public static AiWindowManager instance;
    private final Activity activity;
    private View rootView;
    private DialogLayer dialog;
    private boolean aiShown = false;

    private int state = 1;
    boolean initialized = false;

    private View backgroundView;



    public AiWindowManager(Activity ac) {
        activity = ac;
    }

    /**
     * The activity from the first call is kept, and later calls get the same manager whatever
     * activity they pass, until release.
     */
    public static synchronized AiWindowManager getInstance(final Activity activity) {
        if (instance == null) {
            instance = new AiWindowManager(activity);
        }
        return instance;
    }

    private void setupLayout() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.aiwindow_layout, null);
        RelativeLayout ll_web = rootView.findViewById(R.id.ll_web);
        ViewGroup.LayoutParams layoutParams = ll_web.getLayoutParams();
        // The container is fixed at 600 dp, converted to pixels by ScreenUtils.
        layoutParams.height = ScreenUtils.dpToPx(600.0F);
        ll_web.setLayoutParams(layoutParams);
        backgroundView = rootView.findViewById(R.id.ll_bg);
        if (activity instanceof BrowserActivity) {
            View aiView = ((BrowserActivity) activity).getAiWebView();
            if (aiView != null) {
                // A view can have only one parent, so the web view is removed from its current
                // parent before being added at index 0, beneath the container's other children.
                if (aiView.getParent() != null) {
                    ((ViewGroup) aiView.getParent()).removeView(aiView);
                }
                ll_web.addView(aiView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }


    public void release() {
        // Only the static reference is cleared; a layer already on screen is not dismissed here.
        instance = null;
    }


    public void dismiss() {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }
    }

    public void show() {
        setupLayout();
        showDialog();
        aiShown = true;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShown();
    }



    /**
     * Builds the layer but doesn't display it; updateView calls show on it.
     */
    public void showDialog() {

        dialog = AnyLayer.dialog(activity)
                .contentView(rootView)
                .avoidStatusBar(true)
                .compatSoftInput(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(@NonNull View target) {
                        return AnimatorFactory.createEnterAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(@NonNull View target) {
                        return AnimatorFactory.createExitAnimator(target);
                    }
                });
        dialog.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            // Clears the host's help view and detaches the layout so it can be content again. It
            // then builds a new hidden layer around the layout, so dialog stays non-null after the
            // first show.
            @Override
            public void onDismissed(Layer layer) {
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).setAiHelpView(null);
                }
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                showDialog();
            }
        });
    }

    public void notifyMessage(String sayHi) {
    }




    /**
     * With no layer yet, show inflates the layout and builds one first, so dialog.show below has a
     * layer to show.
     */
    synchronized public void updateView() {
        if (dialog == null) {
            show();
        }
        dialog.show();
        View contentView = rootView;
        // Drawables are looked up by name at run time; getIdentifier returns 0 when one is absent,
        // and a solid colour is used instead.
        int resId = activity.getResources().getIdentifier("v8_ai_agent_bg", "drawable", activity.getPackageName());
        int nightResId = activity.getResources().getIdentifier("v8_ai_agent_bg_night", "drawable", activity.getPackageName());
        if (BaseApplication.getAppContext().isNightMode()) {
            if (nightResId != 0) {
                contentView.setBackgroundResource(nightResId);
            } else {
                contentView.setBackgroundColor(activity.getColor(R.color.nightgray));
            }
        } else {
            if (resId != 0) {
                contentView.setBackgroundResource(resId);
            } else {
                contentView.setBackgroundColor(Color.parseColor("#f8f9fa"));
            }
        }
        if (activity instanceof BrowserActivity) {
            AiHostActivity aiHost = (BrowserActivity) activity;
            View aiView = aiHost.getAiWebView();
            if (aiView != null) {
                RelativeLayout ll_web = rootView.findViewById(R.id.ll_web);
                // The web view is reattached only if it was moved out of the container since
                // setupLayout.
                if (aiView.getParent() != ll_web) {
                    if (aiView.getParent() != null) {
                        ((ViewGroup) aiView.getParent()).removeView(aiView);
                    }
                    ll_web.addView(aiView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // The host is told which view sits in the sheet, even when it is null; onDismissed
            // sets it back to null.
            aiHost.setAiHelpView(aiView);
        }

    }


}
