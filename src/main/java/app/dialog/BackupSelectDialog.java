/*
 * Shows a bottom sheet of checkable backup options with a title block, an optional note, badge and
 * info card, and cancel and confirm buttons. The builder-style setters fill fields, and onAttach
 * turns them into views in a fixed order: it binds texts and click handlers, applies day or night
 * styling, inflates one row per BackupOption, sets the confirm button's enabled state and caps the
 * scroll area's height. Each row's checkbox goes through selectOption, which changes the shared
 * BackupOption objects in place and fires their per-option listeners. Then either that row or, in
 * single-select mode, the whole list is restyled and the confirm button is rechecked. Confirming
 * hands the listener a new list of all options.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.List;

import anim.AnimatorFactory;
import per.goweii.anylayer.dialog.DialogLayer;
import app.util.ScreenUtils;
import app.util.ThemeUtils;

/**
 * Bottom sheet that lets the user tick one or more backup options and confirm them. All setters
 * only store values; nothing reaches the views until the layer is shown and onAttach() runs, so setters
 * called after showing take effect only on the next show.
 */
public class BackupSelectDialog extends DialogLayer {
    /**
     * Holds the same BackupOption objects that were passed to setOptions, since addAll copies
     * references. Their selected flags are flipped in place when rows are toggled, so callers
     * holding those objects see the change.
     */
    private final ArrayList<BackupOption> options = new ArrayList<>();
    /**
     * The text fields default to empty, so TextUtils.isEmpty hides the note card, badge, info card
     * and info action when their setters are never called.
     */
    private CharSequence title = "";
    private CharSequence subtitle = "";
    private CharSequence badge = "";
    private CharSequence note = "";
    private CharSequence confirmText = "";
    private CharSequence infoTitle = "";
    private CharSequence infoContent = "";
    private CharSequence infoAction = "";
    /**
     * When this is null, confirming only dismisses the sheet.
     */
    private ConfirmListener confirmListener;
    /**
     * When this is null, tapping the info action does nothing.
     */
    private Runnable infoActionCallback;
    /**
     * Assigned in bindViews. If the content view is missing, it stays unset and populateOptions
     * and updateConfirmButton return early.
     */
    private LinearLayout optionsContainer;
    private TextView confirmButton;
    /**
     * When true, checking one option unchecks every other option. Unchecking the checked option
     * leaves none selected.
     */
    private boolean singleSelect = false;
    private int iconRes = R.drawable.ic_backup_export;
    private int iconBgRes = R.drawable.bg_circle_amber_50;
    /**
     * This is the tint for the day icon. Night mode uses iconColorNight instead, and both are
     * applied as a color filter on iv_icon.
     */
    private int iconColor = Color.parseColor("#F59E0B");
    private int iconColorNight = ThemeUtils.colorBlue;

    public BackupSelectDialog(Context context) {
        super(context);
        // The dim color is chosen from the night-mode flag at construction. applyTheme sets it
        // again on each attach, so a mode change before showing is still honored.
        contentView(R.layout.dialog_backup_select)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(isNightMode() ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createInAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createOutAnimator(target);
                    }
                });
    }

    /**
     * confirmText labels the confirm button. A null or empty note or badge hides its view, because
     * TextUtils.isEmpty treats null as empty.
     */
    public BackupSelectDialog setTexts(CharSequence title, CharSequence subtitle, CharSequence badge,
                                       CharSequence note, CharSequence confirmText) {
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
        this.note = note;
        this.confirmText = confirmText;
        return this;
    }

    public BackupSelectDialog setIconStyle(int iconRes, int iconBgRes, int iconColor, int iconColorNight) {
        this.iconRes = iconRes;
        this.iconBgRes = iconBgRes;
        this.iconColor = iconColor;
        this.iconColorNight = iconColorNight;
        return this;
    }

    /**
     * The info card is shown when either the title or the content is non-empty. The action link is
     * shown separately, only when infoAction is non-empty, and its callback runs without
     * dismissing the sheet.
     */
    public BackupSelectDialog setInfo(CharSequence infoTitle, CharSequence infoContent,
                                      CharSequence infoAction, Runnable callback) {
        this.infoTitle = infoTitle;
        this.infoContent = infoContent;
        this.infoAction = infoAction;
        this.infoActionCallback = callback;
        return this;
    }

    /**
     * The list is cleared first, so a null argument leaves no rows and a disabled confirm button.
     */
    public BackupSelectDialog setOptions(List<BackupOption> options) {
        this.options.clear();
        if (options != null) {
            this.options.addAll(options);
        }
        return this;
    }

    public BackupSelectDialog setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        return this;
    }

    public BackupSelectDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * bindViews must run first because it assigns optionsContainer and confirmButton, which the
     * next steps read. limitContentHeight runs last so the option rows already exist when the
     * height is checked.
     */
    @Override
    protected void onAttach() {
        super.onAttach();
        bindViews();
        applyTheme();
        populateOptions();
        updateConfirmButton();
        limitContentHeight();
    }

    private void bindViews() {
        // Returns before any field or listener is set, which turns the remaining onAttach steps
        // into no-ops.
        if (getContentView() == null) {
            return;
        }
        optionsContainer = getView(R.id.ll_options);
        confirmButton = getView(R.id.tv_confirm);
        setTextById(R.id.tv_title, title);
        setTextById(R.id.tv_subtitle, subtitle);
        setTextById(R.id.tv_badge, badge);
        setTextById(R.id.tv_note, note);
        setTextById(R.id.tv_confirm, confirmText);
        setTextById(R.id.tv_info_title, infoTitle);
        setTextById(R.id.tv_info_content, infoContent);
        setTextById(R.id.tv_info_action, infoAction);

        View noteCard = getView(R.id.ll_note_card);
        if (noteCard != null) {
            noteCard.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        }
        View badgeView = getView(R.id.tv_badge);
        if (badgeView != null) {
            badgeView.setVisibility(TextUtils.isEmpty(badge) ? View.GONE : View.VISIBLE);
        }
        View infoCard = getView(R.id.ll_info_card);
        if (infoCard != null) {
            // Only the title and content decide whether the card is shown. An action with no title
            // or content stays hidden inside a hidden card.
            boolean showInfo = !TextUtils.isEmpty(infoTitle) || !TextUtils.isEmpty(infoContent);
            infoCard.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        }
        View infoActionView = getView(R.id.tv_info_action);
        if (infoActionView != null) {
            infoActionView.setVisibility(TextUtils.isEmpty(infoAction) ? View.GONE : View.VISIBLE);
            infoActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoActionCallback != null) {
                        infoActionCallback.run();
                    }
                }
            });
        }

        View closeView = getView(R.id.iv_close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        View cancelView = getView(R.id.tv_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasSelection is checked again at tap time, so the listener is never called
                    // while every option is unchecked.
                    if (!hasSelection()) {
                        return;
                    }
                    if (confirmListener != null) {
                        // The listener receives a new list holding every option, selected or not,
                        // so it must filter on isSelected(). Later changes to this dialog's list
                        // don't alter it, but the BackupOption objects inside are shared.
                        confirmListener.onConfirm(new ArrayList<>(options));
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Missing views are skipped, so a layout without one of these ids still binds the rest.
     */
    private void setTextById(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    private void setTextColorById(int viewId, int color) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Night mode builds drawables in code through ThemeUtils, and day mode uses drawable
     * resources. Both branches set every background, color and filter, so reshowing after a mode
     * switch overwrites the previous look.
     */
    private void applyTheme() {
        boolean night = isNightMode();
        backgroundColorInt(night ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        View container = getView(R.id.ll_container);
        if (container != null) {
            if (night) {
                container.setBackground(createTopRoundedBackground(ThemeUtils.colorNearBlack, 32));
            } else {
                container.setBackgroundResource(R.drawable.bg_bottom_sheet_radius_32);
            }
        }
        View handle = getView(R.id.v_drag_handle);
        if (handle != null) {
            if (night) {
                handle.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 3));
            } else {
                handle.setBackgroundResource(R.drawable.bg_sheet_handle);
            }
        }

        setTextColorById(R.id.tv_title, night ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        setTextColorById(R.id.tv_subtitle, night ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        setTextColorById(R.id.tv_note, night ? Color.parseColor("#FCD34D") : Color.parseColor("#B45309"));
        setTextColorById(R.id.tv_badge, night ? Color.parseColor("#FCD34D") : Color.parseColor("#D97706"));
        setTextColorById(R.id.tv_info_title, night ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        setTextColorById(R.id.tv_info_content, night ? ThemeUtils.colorGray : Color.parseColor("#4B5563"));
        setTextColorById(R.id.tv_info_action,
                night ? Color.parseColor("#93C5FD") : Color.parseColor("#0A84FF"));

        View noteCard = getView(R.id.ll_note_card);
        if (noteCard != null) {
            if (night) {
                noteCard.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark24, 20, 1, ThemeUtils.colorDark2A));
            } else {
                noteCard.setBackgroundResource(R.drawable.bg_backup_sheet_note);
            }
        }
        View badgeView = getView(R.id.tv_badge);
        if (badgeView != null) {
            if (night) {
                badgeView.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark24, 999, 1, ThemeUtils.colorDark2A));
            } else {
                badgeView.setBackgroundResource(R.drawable.bg_backup_sheet_badge);
            }
        }
        View infoCard = getView(R.id.ll_info_card);
        if (infoCard != null) {
            if (night) {
                infoCard.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark30, 20, 1, ThemeUtils.colorDark2A));
            } else {
                infoCard.setBackgroundResource(R.drawable.bg_backup_sheet_item_unchecked);
            }
        }

        ImageView closeView = getView(R.id.iv_close);
        if (closeView != null) {
            if (night) {
                closeView.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                closeView.setColorFilter(ThemeUtils.colorMidGray);
            } else {
                // The day close button takes the theme's borderless ripple. clearColorFilter
                // removes a night tint left on this view by an earlier show.
                closeView.setBackgroundResource(getSelectableBackgroundRes());
                closeView.clearColorFilter();
            }
        }
        View iconBg = getView(R.id.fl_icon_bg);
        ImageView iconView = getView(R.id.iv_icon);
        if (iconBg != null) {
            if (night) {
                iconBg.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
            } else {
                iconBg.setBackgroundResource(iconBgRes);
            }
        }
        // The icon resource is set in both modes, and only its tint switches between
        // iconColorNight and iconColor.
        if (iconView != null) {
            iconView.setImageResource(iconRes);
            iconView.setColorFilter(night ? iconColorNight : iconColor);
        }

        TextView cancelView = getView(R.id.tv_cancel);
        if (cancelView != null) {
            if (night) {
                cancelView.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark30, 999, 1, ThemeUtils.colorDark2A));
                cancelView.setTextColor(ThemeUtils.colorGray);
            } else {
                cancelView.setBackgroundResource(R.drawable.bg_backup_sheet_btn_secondary);
                cancelView.setTextColor(Color.parseColor("#4B5563"));
            }
        }
        TextView confirmView = getView(R.id.tv_confirm);
        if (confirmView != null) {
            if (night) {
                confirmView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 999));
            } else {
                confirmView.setBackgroundResource(R.drawable.shape_btn_primary);
            }
            // The confirm text is white in both modes. The disabled look comes from the alpha set
            // in updateConfirmButton.
            confirmView.setTextColor(Color.WHITE);
        }
    }

    /**
     * With resolveRefs set to true, resourceId points at the drawable itself. If the attribute
     * doesn't resolve, resourceId stays 0, and setBackgroundResource(0) leaves no background.
     */
    private int getSelectableBackgroundRes() {
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless, value, true);
        return value.resourceId;
    }

    /**
     * Rebuilds every row from scratch. The single-select checkbox handler also calls it, so rows
     * and their listeners are replaced on each toggle in that mode. Each listener captures its own
     * option and itemView.
     */
    private void populateOptions() {
        if (optionsContainer == null) {
            return;
        }
        // Without removeAllViews, a repeated call would append a duplicate set of rows.
        optionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The mode is read once per rebuild, and the row listeners below reuse this captured
        // value.
        boolean night = isNightMode();
        for (BackupOption option : options) {
            View itemView = inflater.inflate(R.layout.item_backup_select_option,
                    optionsContainer, false);
            TextView titleView = itemView.findViewById(R.id.tv_option_title);
            TextView subtitleView = itemView.findViewById(R.id.tv_option_subtitle);
            CheckBox checkBox = itemView.findViewById(R.id.cb_select);
            // titleView and checkBox are not null-checked, so the row layout must contain
            // tv_option_title and cb_select.
            titleView.setText(option.getTitle());
            if (subtitleView != null) {
                subtitleView.setText(option.getSubtitle());
                subtitleView.setVisibility(TextUtils.isEmpty(option.getSubtitle())
                        ? View.GONE : View.VISIBLE);
            }
            // The change listener is detached while the stored state is restored and attached only
            // afterwards. This keeps setChecked from running selectOption and firing option
            // listeners during the build.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(option.isSelected());
            updateItemStyle(itemView, option, night);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectOption(option, isChecked);
                    // In single-select mode, selectOption may have unchecked other rows, whose
                    // checkboxes and backgrounds would otherwise be stale, so the list is rebuilt.
                    // In multi-select mode, only this row changed.
                    if (singleSelect) {
                        populateOptions();
                    } else {
                        updateItemStyle(itemView, option, night);
                    }
                    updateConfirmButton();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the checkbox and fires its change listener, so a row
                    // tap and a checkbox tap take the same path.
                    checkBox.performClick();
                }
            });
            optionsContainer.addView(itemView);
        }
    }

    /**
     * Reads option.isSelected() for the background, so it must run after selectOption has updated
     * the flag.
     */
    private void updateItemStyle(View itemView, BackupOption option, boolean night) {
        if (itemView == null) {
            return;
        }
        TextView titleView = itemView.findViewById(R.id.tv_option_title);
        TextView subtitleView = itemView.findViewById(R.id.tv_option_subtitle);
        CheckBox checkBox = itemView.findViewById(R.id.cb_select);
        if (titleView != null) {
            titleView.setTextColor(night ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        }
        if (subtitleView != null) {
            subtitleView.setTextColor(night ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }
        if (checkBox != null) {
            if (night) {
                // A new selector is built for each row on each call, so rows share no drawable
                // state.
                checkBox.setBackground(createCheckDrawable());
            } else {
                checkBox.setBackgroundResource(R.drawable.bg_checkbox_custom);
            }
        }
        if (night) {
            itemView.setBackground(ThemeUtils.createStrokedRect(
                    option.isSelected() ? ThemeUtils.colorDark24 : ThemeUtils.colorDark30,
                    20,
                    1,
                    option.isSelected() ? ThemeUtils.colorBlue : ThemeUtils.colorDark2A));
        } else {
            itemView.setBackgroundResource(option.isSelected()
                    ? R.drawable.bg_backup_sheet_item_checked
                    : R.drawable.bg_backup_sheet_item_unchecked);
        }
    }

    /**
     * StateListDrawable uses the first entry that matches, and an empty state set matches
     * everything. That is why the checked entry is added before the fallback.
     */
    private Drawable createCheckDrawable() {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, createCheckedDrawable());
        selector.addState(new int[0], createUncheckedDrawable());
        return selector;
    }

    private Drawable createCheckedDrawable() {
        GradientDrawable circle = ThemeUtils.createCircle(ThemeUtils.colorBlue);
        // mutate gives this drawable its own state, so it isn't shared with other uses of the same
        // resource.
        Drawable check = getActivity().getResources().getDrawable(R.drawable.ic_check_white).mutate();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circle, check});
        // The check is inset 6dp on each side. For example, in a 24dp box the check spans 24 − 2×6
        // = 12dp, centered on the blue circle.
        int padding = ScreenUtils.dpToPx(6f);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        return layerDrawable;
    }

    private Drawable createUncheckedDrawable() {
        GradientDrawable circle = ThemeUtils.createCircle(ThemeUtils.colorDark30);
        circle.setStroke(ScreenUtils.dpToPx(1f), ThemeUtils.colorMidGray);
        return circle;
    }

    /**
     * In multi-select mode, only the tapped option changes. In single-select mode, every option is
     * compared against the wanted state, and only options that actually change are updated and
     * reported.
     */
    private void selectOption(BackupOption selected, boolean isChecked) {
        if (!singleSelect) {
            selected.setSelected(isChecked);
            notifyOptionChanged(selected, isChecked);
            return;
        }
        for (BackupOption option : options) {
            // Example: A is selected, and the user checks B. For A, checked is false, which
            // differs, so A is cleared and notified with false. For B, checked is true, so B is
            // set and notified with true. If the user then unchecks B, every option ends
            // unchecked.
            boolean checked = option == selected && isChecked;
            if (option.isSelected() != checked) {
                option.setSelected(checked);
                notifyOptionChanged(option, checked);
            }
        }
    }

    /**
     * The getter is private to BackupOption but reachable here because this is the enclosing
     * class.
     */
    private void notifyOptionChanged(BackupOption option, boolean checked) {
        OptionCheckListener checkListener = option.getCheckListener();
        if (checkListener != null) {
            checkListener.onOptionChanged(option, checked);
        }
    }

    /**
     * With no selection, the button is disabled and drawn at 0.45 alpha. It is restored to full
     * opacity as soon as any option is selected.
     */
    private void updateConfirmButton() {
        if (confirmButton == null) {
            return;
        }
        boolean enabled = hasSelection();
        confirmButton.setEnabled(enabled);
        confirmButton.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * An empty option list returns false, which keeps confirm disabled.
     */
    private boolean hasSelection() {
        for (BackupOption option : options) {
            if (option.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The corner array holds x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. Filling only the first four values rounds the top edge and leaves the bottom
     * square.
     */
    private GradientDrawable createTopRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(new float[]{
                radius, radius, radius, radius,
                0, 0, 0, 0
        });
        return background;
    }

    /**
     * Caps the scroll area at 58% of the display height. For example, on a 2400px-tall display the
     * cap is (int) (2400 × 0.58) = 1392px. The check is posted so it runs after layout, when the
     * measured height exists.
     */
    private void limitContentHeight() {
        View scrollView = getView(R.id.sv_content);
        if (scrollView == null || getActivity() == null) {
            return;
        }
        int maxHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.58f);
        scrollView.post(() -> {
            // The height is only ever reduced. Content shorter than the cap keeps its layout
            // params, and a capped view stays fixed at maxHeight from then on.
            if (scrollView.getMeasuredHeight() > maxHeight) {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = maxHeight;
                scrollView.setLayoutParams(params);
            }
        });
    }

    private boolean isNightMode() {
        return BaseApplication.getAppContext().getNightModeParent();
    }

    /**
     * Receives every option, so implementations select on isSelected().
     */
    public interface ConfirmListener {
        void onConfirm(List<BackupOption> options);
    }

    /**
     * In single-select mode, this is called once for each option whose state changed, including
     * options that were unchecked automatically.
     */
    public interface OptionCheckListener {
        void onOptionChanged(BackupOption option, boolean checked);
    }

    /**
     * title and key are fixed at construction. The key is never shown and is only returned through
     * getKey, so callers can tell the confirmed choices apart. A null or empty subtitle hides the
     * subtitle line.
     */
    public static class BackupOption {
        private final String title;
        private final String key;
        private String subtitle;
        private OptionCheckListener checkListener;
        private boolean selected;

        public BackupOption(String title, String key, boolean selected) {
            this.title = title;
            this.key = key;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public String getKey() {
            return key;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public BackupOption setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets only the flag. The views reflect it on the next populateOptions, and no
         * OptionCheckListener is called.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public BackupOption setCheckListener(OptionCheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        private OptionCheckListener getCheckListener() {
            return checkListener;
        }
    }
}
