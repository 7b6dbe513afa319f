/*
 * Shows a bottom-sheet dialog that lists input strings with check marks and reports which ones the
 * user picked. showSaveInputSheet inflates the sheet layout and styles its header and buttons. It
 * then fills a RecyclerView through InputOptionAdapter, caps the list height, and builds and shows
 * an AnyLayer dialog. The adapter keeps its own copy of the selection flags. A row tap flips one
 * flag and redraws that row, and the confirm button hands a fresh copy of all flags to
 * SelectionConfirmListener before dismissing. Every colour choice picks a light or dark constant
 * from the one nightMode flag read when the sheet is shown.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import com.example.modulewebExposed.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.AnyLayer;
import anim.AnimatorFactory;

import java.util.ArrayList;
import java.util.List;

public final class SaveInputSheet {

    public interface SelectionConfirmListener {
        /**
         * Receives one flag per input, in the order passed to showSaveInputSheet. It is called
         * only when at least one flag is true, because the confirm handler checks hasSelection
         * first.
         */
        void onConfirm(boolean[] selections);
    }

    /**
     * Palette constants come in pairs: the plain name is used by day, and the _DARK twin is used
     * when nightMode is true.
     */
    private static final int TEXT_PRIMARY = Color.parseColor("#111827");
    private static final int TEXT_PRIMARY_DARK = Color.parseColor("#F2F3F5");
    private static final int TEXT_SECONDARY = Color.parseColor("#1F2937");
    private static final int TEXT_SECONDARY_DARK = Color.parseColor("#E5E7EB");
    private static final int TEXT_MUTED = Color.parseColor("#374151");
    private static final int TEXT_MUTED_DARK = Color.parseColor("#D1D5DB");

    private static final int SURFACE = Color.parseColor("#FFFFFF");
    private static final int SURFACE_DARK = Color.parseColor("#181818");
    private static final int SURFACE_ALT = Color.parseColor("#F9FAFB");
    private static final int SURFACE_ALT_DARK = Color.parseColor("#242424");
    private static final int BACKGROUND = Color.parseColor("#F3F4F6");
    private static final int BACKGROUND_DARK = Color.parseColor("#2B2B2B");
    private static final int BORDER = Color.parseColor("#D1D5DB");
    private static final int BORDER_DARK = Color.parseColor("#3A3A3A");
    private static final int ACCENT = Color.parseColor("#3B82F6");
    private static final int ACCENT_DARK = ThemeUtils.colorBlue;
    private static final int ACCENT_SOFT = Color.parseColor("#EFF6FF");
    private static final int ACCENT_SOFT_DARK = Color.parseColor("#11304F");
    private static final int CONFIRM_BACKGROUND = Color.parseColor("#2D2D35");
    private static final int CONFIRM_BACKGROUND_DARK = Color.parseColor("#3A3A46");

    /**
     * Backs the option list and holds its own copies of the inputs and the flags, so taps never
     * write into the caller's list or array.
     */
    private static final class InputOptionAdapter extends RecyclerView.Adapter<InputOptionAdapter.OptionViewHolder> {

        private final List<String> items;
        private final boolean[] selections;
        private final boolean nightMode;

        /**
         * selections needs at least items.size() entries, because onBindViewHolder indexes it by
         * row position; clone() makes the array this adapter's own.
         */
        private InputOptionAdapter(List<String> items, boolean[] selections, boolean nightMode) {
            this.items = new ArrayList<>(items);
            this.selections = selections.clone();
            this.nightMode = nightMode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_save_input_option, parent, false);
            return new OptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // Each bind sets both the row's look and a fresh click listener, so a recycled holder
            // does not keep the handler of the row it showed before.
            holder.bind(items.get(position), selections[position], nightMode);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty entries cannot be toggled
                    if (TextUtils.isEmpty(items.get(position))) {
                        return;
                    }
                    // Flip the flag, then rebind only this row so bind() redraws its card, circle
                    // and check. For example, an unchecked row at position 2 becomes checked, and
                    // only row 2 is redrawn.
                    selections[position] = !selections[position];
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Returns a copy, so the listener can keep or change the array without touching the
         * adapter's state.
         */
        private boolean[] getSelections() {
            return selections.clone();
        }

        /**
         * Returns true at the first set flag. An all-false or zero-length array gives false, which
         * makes the confirm button refuse to proceed.
         */
        private boolean hasSelection() {
            for (boolean selected : selections) {
                if (selected) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Looks up the four views of item_save_input_option once, so bind() can reuse them on
         * every rebind.
         */
        static final class OptionViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;
            private final TextView contentText;
            private final FrameLayout checkFrame;
            private final ImageView checkImage;

            private OptionViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_container);
                contentText = itemView.findViewById(R.id.tv_content);
                checkFrame = itemView.findViewById(R.id.fl_check);
                checkImage = itemView.findViewById(R.id.iv_check);
            }

            /**
             * Draws one row from its text, its flag and the theme. Both branches set every
             * background and visibility, because holders are reused across rows and would
             * otherwise keep stale state.
             */
            private void bind(String content, boolean selected, boolean nightMode) {
                boolean emptyValue = TextUtils.isEmpty(content);
                // Null or empty content shows a placeholder string resource instead, with the
                // muted text colour and, further down, a 0.78 alpha on the whole row.
                String displayContent = emptyValue ? itemView.getContext().getString(com.norvanex.modulebase.R.string.webdav_account_empty) : content;
                contentText.setText(displayContent);
                contentText.setTextColor(nightMode
                        ? (emptyValue ? ThemeUtils.colorGray : TEXT_SECONDARY_DARK)
                        : (emptyValue ? Color.parseColor("#9CA3AF") : TEXT_SECONDARY));

                // Selected rows get an accent-tinted card with an accent border, a filled accent
                // circle and a visible check. Unselected rows get a neutral card (with a
                // transparent border by day), an outlined ring and a hidden check.
                if (selected) {
                    container.setBackground(ThemeUtils.createStrokedRect(nightMode ? ACCENT_SOFT_DARK : ACCENT_SOFT, 16, 1, nightMode ? ACCENT_DARK : ACCENT));
                    checkFrame.setBackground(ThemeUtils.createCircle(nightMode ? ACCENT_DARK : ACCENT));
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    container.setBackground(ThemeUtils.createStrokedRect(nightMode ? SURFACE_ALT_DARK : SURFACE_ALT, 16, 1, nightMode ? BORDER_DARK : Color.TRANSPARENT));
                    checkFrame.setBackground(ThemeUtils.createStrokedRect(nightMode ? SURFACE_DARK : SURFACE, 999, 1, nightMode ? BORDER_DARK : BORDER));
                    checkImage.setVisibility(View.GONE);
                }

                itemView.setAlpha(emptyValue ? 0.78f : 1f);
            }
        }
    }

    /**
     * Builds, shows and returns the sheet, so the caller can also dismiss it. inputs and
     * previousSelections are copied into the adapter, so later changes to them do not reach the
     * open sheet.
     */
    public static DialogLayer showSaveInputSheet(
            final Activity activity,
            List<String> inputs,
            boolean[] previousSelections,
            final SelectionConfirmListener confirmListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layer_save_input_sheet, null, false);
        // Read once and captured by the code below, so the sheet keeps these colours even if the
        // mode changes while it is open.
        final boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        FrameLayout handle = contentView.findViewById(R.id.fl_handle);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_inputs);
        TextView cancelButton = contentView.findViewById(R.id.tv_cancel);
        TextView confirmButton = contentView.findViewById(R.id.tv_confirm);
        // The helpers skip missing views, but the handle, title and both buttons are used directly
        // below, so the layout must contain them.
        styleHeader(contentView, nightMode);
        styleButtons(cancelButton, confirmButton, nightMode);

        titleView.setText(activity.getString(com.norvanex.modulebase.R.string.please_keep_save));
        final InputOptionAdapter adapter = new InputOptionAdapter(inputs, previousSelections, nightMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Cap the list height at about half of the screen
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams != null) {
            // The height is the smaller of a per-row estimate times the row count and 52% of the
            // screen height. For example, if dpToPx(84) gives 252px on a 2400px-tall screen, the
            // cap is 1248px. Three inputs give 756px, while six give 1512px and are cut to 1248px,
            // leaving the rest to scroll. An empty list gives a height of 0.
            int maxPx = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.52f);
            int estimateItemHPx = ScreenUtils.dpToPx(84.0F);
            layoutParams.height = Math.min(inputs.size() * estimateItemHPx, maxPx);
            recyclerView.setLayoutParams(layoutParams);
        }

        // The dialog is anchored to the bottom and closes on an outside tap, the back key or a
        // swipe. Its enter and exit animations come from AnimatorFactory, and the scrim colour
        // follows nightMode.
        final DialogLayer dialog = AnyLayer.dialog(activity)
                .contentView(contentView)
                .avoidStatusBar(true)
                .backgroundColorInt(nightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View layer) {
                        return AnimatorFactory.createEnterAnimator(layer);
                    }

                    @Override
                    public Animator createOutAnimator(View layer) {
                        return AnimatorFactory.createExitAnimator(layer);
                    }
                });

        // The drag handle and the cancel button only dismiss; the confirm listener is not called.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing checked, show a toast and keep the sheet open so the user can pick.
                if (!adapter.hasSelection()) {
                    ToastUtils.showShortToast(activity, activity.getString(com.norvanex.modulebase.R.string.password_block_no_selection));
                    return;
                }
                // The listener runs before the dismiss and gets a copy of the flags in input
                // order.
                confirmListener.onConfirm(adapter.getSelections());
                dialog.dismiss();
            }
        });

        // show() runs only after every listener is wired, so the returned layer is already live.
        dialog.show();
        return dialog;
    }

    /**
     * Gives the root a background rounded only at the top and colours the title. A view missing
     * from the layout is skipped.
     */
    private static void styleHeader(View contentView, boolean nightMode) {
        LinearLayout root = contentView.findViewById(R.id.ll_root);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        if (root != null) {
            root.setBackground(createTopRoundedBackground(nightMode ? SURFACE_DARK : SURFACE));
        }
        if (titleView != null) {
            titleView.setTextColor(nightMode ? TEXT_PRIMARY_DARK : TEXT_PRIMARY);
        }
    }

    /**
     * Cancel gets muted text on a neutral fill, and confirm gets white text on CONFIRM_BACKGROUND.
     * Each has its own pressed colour.
     */
    private static void styleButtons(TextView cancelButton, TextView confirmButton, boolean nightMode) {
        if (cancelButton != null) {
            cancelButton.setTextColor(nightMode ? TEXT_MUTED_DARK : TEXT_MUTED);
            cancelButton.setBackground(createPressableBackground(
                    nightMode ? ThemeUtils.colorDark24 : Color.parseColor("#E5E7EB"),
                    nightMode ? BACKGROUND_DARK : BACKGROUND,
                    16));
        }

        if (confirmButton != null) {
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setBackground(createPressableBackground(
                    Color.parseColor(nightMode ? "#4A4A58" : "#24242B"),
                    nightMode ? CONFIRM_BACKGROUND_DARK : CONFIRM_BACKGROUND,
                    16));
        }
    }

    /**
     * The pressed entry must be added first. A StateListDrawable uses the first entry whose states
     * match, and the empty state set matches every state, so in the reverse order the pressed
     * colour would never show.
     */
    private static StateListDrawable createPressableBackground(int pressed, int normal, int radiusDp) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, ThemeUtils.createRoundRect(pressed, radiusDp));
        drawable.addState(new int[]{}, ThemeUtils.createRoundRect(normal, radiusDp));
        return drawable;
    }

    private static GradientDrawable createTopRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        float radiusPx = ScreenUtils.dpToPx(24.0F);
        drawable.setColor(color);
        // GradientDrawable takes the radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded, by 24dp.
        drawable.setCornerRadii(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f});
        return drawable;
    }
}
