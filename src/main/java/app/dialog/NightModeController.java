/*
 * Offers four display modes in a bottom sheet for a HomeActivity: light, dark, follow the system,
 * and a green eye-care mode. The constructor builds the DialogLayer once; on each show,
 * onDialogCreated binds the item views, styles them for the current night flag and marks the
 * active mode. selectMode writes the "withsys" and "GREENBG" preferences and switches the
 * activity's theme. refreshSelection then reads the same preferences back to set the selected
 * state that drives the state-list backgrounds and check icons. Mode numbers 0 to 3 mean the same
 * in both methods.
 */
package app.dialog;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import browser.ui.activities.HomeActivity;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import app.prefs.MmkvPrefs;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class NightModeController {
    private final HomeActivity activity;
    /**
     * Public; show and dismiss check it for null before use.
     */
    public DialogLayer dialog;
    /**
     * Item and check views are looked up again on every show and are null before the first one,
     * which refreshSelection guards against.
     */
    private View lightItem;
    private View darkItem;
    private View systemItem;
    private View eyecareItem;
    private ImageView lightCheck;
    private ImageView darkCheck;
    private ImageView systemCheck;
    private ImageView eyecareCheck;

    public NightModeController(HomeActivity activity) {
        this.activity = activity;
        setupDialog();
    }

    /**
     * Colours follow the night flag at the moment the dialog is shown, not at construction.
     */
    private void applyTheme(Layer layer) {
        boolean isNightMode = isNightMode4();
        View layoutContainer = dialog.getContentView();
        TextView tvTitle = layer.getView(R.id.tv_title);
        View dragHandle = layer.getView(R.id.drag_handle);

        dialog.backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        if (layoutContainer != null) {
            // Top-rounded 24 dp background: near-black at night, white by day.
            layoutContainer.setBackground(createTopRoundedBackground(isNightMode ? ThemeUtils.colorNearBlack : 0xFFFFFFFF, 24));
        }
        if (tvTitle != null) {
            tvTitle.setTextColor(isNightMode ? ThemeUtils.colorLight : 0xFF111827);
        }
        if (dragHandle != null) {
            dragHandle.setBackground(ThemeUtils.createRoundRect(
                    isNightMode ? ThemeUtils.colorDark30 : 0xFFE5E7EB, 3));
        }
        // Items get state-list backgrounds, so refreshSelection can switch their look just by
        // setting the selected state.
        styleItem(lightItem, isNightMode);
        styleItem(darkItem, isNightMode);
        styleItem(systemItem, isNightMode);
        styleItem(eyecareItem, isNightMode);
        // Each icon gets a night colour for a code-built tile or a day tint on a drawable
        // resource; eye-care has its own day resource.
        styleIconItem(layer, R.id.icon_bg_light, R.id.iv_icon_light, isNightMode, ThemeUtils.colorOrange, 0xFFF97316);
        styleIconItem(layer, R.id.icon_bg_dark, R.id.iv_icon_dark, isNightMode, ThemeUtils.colorBlue, 0xFF6366F1);
        styleIconItem(layer, R.id.icon_bg_system, R.id.iv_icon_system, isNightMode, ThemeUtils.colorBlue, 0xFF3B82F6);
        styleIconItem(layer, R.id.icon_bg_eyecare, R.id.iv_icon_eyecare, isNightMode, ThemeUtils.colorGreen, 0xFF557A55);
        updateCheckIcon(lightCheck, isNightMode);
        updateCheckIcon(darkCheck, isNightMode);
        updateCheckIcon(systemCheck, isNightMode);
        updateCheckIcon(eyecareCheck, isNightMode);
    }

    private void updateCheckIcon(ImageView checkView, boolean isNightMode) {
        if (checkView == null) {
            return;
        }
        // A new drawable per call gives each check view its own state list.
        checkView.setImageDrawable(createCheckIcon(isNightMode));
    }

    private void styleIconItem(Layer layer, int bgId, int iconId, boolean isNightMode, int darkColor, int lightColor) {
        View iconBg = layer.getView(bgId);
        ImageView iconView = layer.getView(iconId);
        if (iconBg != null) {
            if (isNightMode) {
                iconBg.setBackground(ThemeUtils.createRoundRect(darkColor, 10));
            } else if (bgId == R.id.icon_bg_eyecare) {
                iconBg.setBackgroundResource(R.drawable.bg_night_mode_icon_eyecare);
            } else {
                iconBg.setBackgroundResource(R.drawable.bg_night_mode_icon);
            }
        }
        if (iconView != null) {
            iconView.setColorFilter(isNightMode ? 0xFFFFFFFF : lightColor);
        }
    }

    private void styleItem(View item, boolean isNightMode) {
        if (item != null) {
            item.setBackground(isNightMode ? createSelectedItemBackground() : createNormalItemBackground());
            // The label is found by the tag "text", not by id; an item without such a TextView
            // keeps its default text colour.
            View tvText = item.findViewWithTag("text");
            if (tvText instanceof TextView) {
                ((TextView) tvText).setTextColor(isNightMode ? ThemeUtils.colorLight : 0xFF1F2937);
            }
        }
    }

    /**
     * Selected shows a filled circle with a check; otherwise an outlined empty circle. A
     * StateListDrawable takes the first matching entry, so the empty-state entry must come last or
     * it would match every state.
     */
    private StateListDrawable createCheckIcon(boolean isNightMode) {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_selected}, createCheckMark(isNightMode));
        sld.addState(new int[]{}, createBorderDrawable(isNightMode));
        return sld;
    }

    private Drawable createCheckMark(boolean isNightMode) {
        GradientDrawable bg = ThemeUtils.createCircle(
                isNightMode ? ThemeUtils.colorBlue : 0xFF3B82F6);
        // mutate gives this copy its own state, so changes to it do not reach other users of the
        // same resource.
        Drawable check = activity.getResources().getDrawable(R.drawable.ic_check_white).mutate();

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg, check});
        int padding = ScreenUtils.dpToPx(3);
        // Insets layer 1, the check, by 3 dp so it sits inside the circle.
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        return layerDrawable;
    }

    /**
     * Day look: pale fill with a blue 1-pixel stroke when selected, plain rounded fill otherwise.
     */
    private StateListDrawable createNormalItemBackground() {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_selected},
                ThemeUtils.createStrokedRect(Color.parseColor("#EFF6FF"), 16, 1, 0xFF3B82F6));
        sld.addState(new int[]{}, ThemeUtils.createRoundRect(Color.parseColor("#F9FAFB"), 16));
        return sld;
    }

    /**
     * Used for night mode; same two states as the day version with dark colours.
     */
    private StateListDrawable createSelectedItemBackground() {
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_selected},
                ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 16, 1, ThemeUtils.colorBlue));
        sld.addState(new int[]{}, ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
        return sld;
    }

    private GradientDrawable createTopRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return d;
    }

    private Drawable createBorderDrawable(boolean isNightMode) {
        // Colour 0 is fully transparent, so only the 1 dp stroke shows.
        GradientDrawable border = ThemeUtils.createCircle(0);
        border.setStroke(ScreenUtils.dpToPx(1), isNightMode ? ThemeUtils.colorMidGray : 0xFFD1D5DB);
        return border;
    }

    private void setupDialog() {
        boolean isNightMode = isNightMode4();

        // Built once here; views inside it are bound later, on show.
        dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.dialog_night_mode)
                .avoidStatusBar(true)
                .backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View targetView) {
                        return AnimatorFactory.fadeIn(targetView);
                    }

                    @Override
                    public Animator createOutAnimator(View targetView) {
                        // Enters with a fade and leaves by sliding.
                        return AnimatorFactory.slideOut(targetView);
                    }
                })
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {
                    }

                    @Override
                    public void onShow(Layer layer) {
                        // Binding, theming and selection run on each show, so changes since the
                        // last show are applied.
                        onDialogCreated(layer);
                    }
                });
    }

    /**
     * Any exception while reading the night flag is treated as day mode.
     */
    private boolean isNightMode4() {
        try {
            return BaseApplication.getAppContext().isNightMode();
        } catch (Exception e) {
            return false;
        }
    }

    private void onDialogCreated(Layer layer) {
        bindViews(layer);
        applyTheme(layer);
        refreshSelection();
    }

    private void bindViews(Layer layer) {
        lightItem = layer.getView(R.id.item_light);
        darkItem = layer.getView(R.id.item_dark);
        systemItem = layer.getView(R.id.item_system);
        eyecareItem = layer.getView(R.id.item_eyecare);

        lightCheck = layer.getView(R.id.check_light);
        darkCheck = layer.getView(R.id.check_dark);
        systemCheck = layer.getView(R.id.check_system);
        eyecareCheck = layer.getView(R.id.check_eyecare);

        // Mode numbers: 0 light, 1 dark, 2 follow system, 3 eye-care; refreshSelection uses the
        // same numbers.
        lightItem.setOnClickListener(v -> selectMode(0));
        darkItem.setOnClickListener(v -> selectMode(1));
        systemItem.setOnClickListener(v -> selectMode(2));
        eyecareItem.setOnClickListener(v -> selectMode(3));
    }

    private void selectMode(int mode) {
        // Eye-care forces the light theme, stops following the system, sets GREENBG and shows a
        // toast.
        if (mode == 3) {
            MmkvPrefs.putBoolean("GREENBG", true);
            MmkvPrefs.putBoolean("withsys", false);
            activity.setLightMode();
            ToastUtils.showToastText(activity.getString(R.string.web_is_green_bg));

            if (activity.webTab != null) {
                // Injected script repaints elements whose computed background has every RGB
                // channel above 150, restyles http links, and runs again on load, on DOM mutations
                // and on short timers so new content is also recoloured.
                activity.webTab.loadJs("function background(){let elementList=document.querySelectorAll('*');for(let i=0;i<elementList.length;i++){if(!(elementList[i].matches('[class*=\"player\"] > *')||elementList[i].matches('.video > *'))){let srcBgColor=window.getComputedStyle(elementList[i]).backgroundColor;let splitArray=srcBgColor.match(/[\\d\\.]+/g);let r=parseInt(splitArray[0],10),g=parseInt(splitArray[1],10),b=parseInt(splitArray[2],10);if(r>150&&g>150&&b>150){elementList[i].style.backgroundColor='#C7EDCC'}}}let links=document.querySelectorAll(\"a[href^='http']:not(.button)\");for(let i=0;i<links.length;i++){links[i].style.color=\"#40933C\";links[i].style.textDecoration=\"none\"}}background();window.onload=function(){background()};setTimeout(function(){let observer=new MutationObserver(function(mutations){background();window.setTimeout(background2,50)});observer.observe(document.body,{childList:true,subtree:true})},5);function background2(){let elements=document.querySelectorAll(\"DIV#gb-main,DIV.url.clearfix,DIV.nav-bar-v2-fixed > * > *:not(div.nav-bar-bottom),DIV.se-page-hd-content\");elements.forEach(element=>{element.style.backgroundColor=\"#C7EDCC\"})}background2();window.setTimeout(background2,100);");
            }
        } else {
            try {
                // Default true means a missing key also triggers the reload; reloading drops the
                // colours the eye-care script applied, then the flag is cleared.
                if (MmkvPrefs.getBoolean("GREENBG", true)) {
                    if (activity.webTab != null) {
                        activity.webTab.reload();
                    }
                    MmkvPrefs.putBoolean("GREENBG", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mode == 0) {
                MmkvPrefs.putBoolean("withsys", false);
                activity.setLightMode();
            } else if (mode == 1) {
                MmkvPrefs.putBoolean("withsys", false);
                activity.setDarkMode();
            } else if (mode == 2) {
                MmkvPrefs.putBoolean("withsys", true);
                activity.setNightModeSetting(0);
                // Masks the night bits of the configuration's uiMode; 0x10 is Android's "not
                // night" value and 0x20 its "night" value, and any other value leaves the theme
                // unchanged.
                switch (activity.getResources().getConfiguration().uiMode & 0x30) {
                    case 0x10:
                        activity.setLightMode();
                        break;
                    case 0x20:
                        activity.setDarkMode();
                        break;
                }
            }
        }

        // Marks the new mode, then closes the sheet.
        refreshSelection();
        dismiss();
    }

    /**
     * GREENBG wins over everything; otherwise "withsys" (default true) means follow system;
     * otherwise dark when getNightMode is not -1, else light. Example: withsys false, getNightMode
     * -1, GREENBG false gives mode 0.
     */
    private void refreshSelection() {
        int selectedMode;
        if (MmkvPrefs.getBoolean("withsys", true)) {
            selectedMode = 2;
        } else if (BaseApplication.getAppContext().getNightMode() != -1) {
            selectedMode = 1;
        } else {
            selectedMode = 0;
        }

        if (MmkvPrefs.getBoolean("GREENBG", false)) {
            selectedMode = 3;
        }

        // Setting selected on item and check together switches both state lists built in
        // applyTheme.
        if (lightItem != null) {
            lightItem.setSelected(selectedMode == 0);
        }
        if (lightCheck != null) {
            lightCheck.setSelected(selectedMode == 0);
        }

        if (darkItem != null) {
            darkItem.setSelected(selectedMode == 1);
        }
        if (darkCheck != null) {
            darkCheck.setSelected(selectedMode == 1);
        }

        if (systemItem != null) {
            systemItem.setSelected(selectedMode == 2);
        }
        if (systemCheck != null) {
            systemCheck.setSelected(selectedMode == 2);
        }

        if (eyecareItem != null) {
            eyecareItem.setSelected(selectedMode == 3);
        }
        if (eyecareCheck != null) {
            eyecareCheck.setSelected(selectedMode == 3);
        }
    }

    /**
     * Does nothing while the dialog is null.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
