/*
 * Shows a bottom-sheet dialog that lists saved input strings, each with a copy action, plus
 * delete-all and close buttons. showSavedInputsSheet inflates and styles the layout for day or
 * night mode, fills a RecyclerView through RecordAdapter, caps the list height and shows an
 * AnyLayer dialog. A tap on a row's copy label marks that row as copied for 1.5 seconds. It also
 * forwards the row's position through the private ItemClickListener to
 * SavedInputsListener.onItemSelected, and the sheet stays open. Delete all calls onDeleteAll and
 * then dismisses, while the handle and close button only dismiss.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;
import app.util.ThemeUtils;
import com.example.modulewebExposed.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.AnyLayer;
import anim.AnimatorFactory;

import java.util.ArrayList;
import java.util.List;

public final class SavedInputsSheet {

    public interface SavedInputsListener {
        /**
         * position is the tapped row's adapter position. It equals the index in recordList,
         * because the adapter's copy of the list is never changed. This may be called several
         * times while the sheet stays open.
         */
        void onItemSelected(int position);
        /**
         * Called just before the sheet dismisses itself; the sheet's own list is left as it was.
         */
        void onDeleteAll();
    }

    /**
     * Lets RecordAdapter report taps without knowing SavedInputsListener; showSavedInputsSheet
     * adapts one to the other.
     */
    private interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * As in the other sheet, the plain name is the day colour and the _DARK twin is used in night
     * mode. TEXT_BUTTON has no twin.
     */
    private static final int TEXT_PRIMARY = Color.parseColor("#111827");
    private static final int TEXT_PRIMARY_DARK = Color.parseColor("#F2F3F5");
    private static final int TEXT_SECONDARY = Color.parseColor("#1F2937");
    private static final int TEXT_SECONDARY_DARK = Color.parseColor("#E5E7EB");
    private static final int TEXT_MUTED = Color.parseColor("#9CA3AF");
    private static final int TEXT_MUTED_DARK = Color.parseColor("#8B93A1");
    private static final int TEXT_BUTTON = Color.parseColor("#374151");

    private static final int SURFACE = Color.parseColor("#FFFFFF");
    private static final int SURFACE_DARK = Color.parseColor("#181818");
    private static final int SURFACE_ALT = Color.parseColor("#F9FAFB");
    private static final int SURFACE_ALT_DARK = Color.parseColor("#242424");
    private static final int BACKGROUND = Color.parseColor("#F3F4F6");
    private static final int BACKGROUND_DARK = Color.parseColor("#2B2B2B");
    private static final int BORDER = Color.parseColor("#D1D5DB");
    private static final int DANGER = Color.parseColor("#EF4444");
    private static final int DANGER_DARK = Color.parseColor("#FF7B72");
    private static final int DANGER_SOFT = Color.parseColor("#FEF2F2");
    private static final int DANGER_SOFT_DARK = Color.parseColor("#3A2325");
    private static final int DANGER_BORDER = Color.parseColor("#FDE2E2");
    private static final int DANGER_BORDER_DARK = Color.parseColor("#4A2A2D");
    private static final int ACCENT = Color.parseColor("#3B82F6");
    private static final int ACCENT_DARK = ThemeUtils.colorBlue;

    /**
     * Holds a copy of the records, the three labels shared by all rows, and which row currently
     * shows the copied label.
     */
    private static final class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

        private final List<String> items;
        private final CharSequence metaLabel;
        private final CharSequence copyLabel;
        private final CharSequence copiedLabel;
        private final ItemClickListener clickListener;
        private final boolean nightMode;
        /**
         * Index of the row showing the copied label, or NO_POSITION. At most one row is marked at
         * a time, because each tap replaces the mark.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;

        private RecordAdapter(List<String> items, CharSequence metaLabel, CharSequence copyLabel, CharSequence copiedLabel, boolean nightMode, ItemClickListener clickListener) {
            this.items = new ArrayList<>(items);
            this.metaLabel = metaLabel;
            this.copyLabel = copyLabel;
            this.copiedLabel = copiedLabel;
            this.nightMode = nightMode;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_input_record, parent, false);
            return new RecordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecordViewHolder holder, int position) {
            // A row shows copiedLabel and reduced alpha only while it is selectedPosition; every
            // other row shows copyLabel.
            boolean copied = position == selectedPosition;
            holder.bind(items.get(position), metaLabel, copied ? copiedLabel : copyLabel, nightMode, copied);
            // Only the copy label gets a click listener, so a tap elsewhere on the row does
            // nothing.
            holder.copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's live adapter position rather than the bound one, and
                    // ignores the tap when the holder has none, for example during a removal or a
                    // pending layout.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Rebind the previously marked row first so it drops back to copyLabel, then
                    // rebind the new one. Tapping the marked row again rebinds it twice.
                    int previousSelected = selectedPosition;
                    selectedPosition = currentPosition;
                    if (previousSelected != RecyclerView.NO_POSITION) {
                        notifyItemChanged(previousSelected);
                    }
                    notifyItemChanged(selectedPosition);
                    // The listener is called on every tap, even when the same row was already
                    // marked.
                    clickListener.onItemClick(currentPosition);
                    // Restore the copy label after a short delay
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clear the mark only if no later tap has replaced it. For example,
                            // tap row 2 at 0s and row 5 at 1s: at 1.5s the row-2 timer sees 5 and
                            // does nothing, and at 2.5s the row-5 timer clears row 5. If row 2 is
                            // tapped twice, 1s apart, the first timer clears it at 1.5s.
                            if (selectedPosition == currentPosition) {
                                selectedPosition = RecyclerView.NO_POSITION;
                                notifyItemChanged(currentPosition);
                            }
                        }
                    }, 1500L);
                }
            });
        }

        /**
         * Looks up the four views of item_saved_input_record once, so bind() can reuse them.
         */
        static final class RecordViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;
            private final TextView contentText;
            private final TextView metaText;
            private final TextView copyText;

            private RecordViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_container);
                contentText = itemView.findViewById(R.id.tv_content);
                metaText = itemView.findViewById(R.id.tv_meta);
                copyText = itemView.findViewById(R.id.tv_copy);
            }

            /**
             * Sets every text, colour and alpha on each call, because holders are reused. The meta
             * label is the same string for every row.
             */
            private void bind(String content, CharSequence metaLabel, CharSequence copyLabel, boolean nightMode, boolean copied) {
                contentText.setText(content);
                metaText.setText(metaLabel);
                copyText.setText(copyLabel);
                container.setBackground(ThemeUtils.createRoundRect(nightMode ? SURFACE_ALT_DARK : SURFACE_ALT, 16));
                contentText.setTextColor(nightMode ? TEXT_SECONDARY_DARK : TEXT_SECONDARY);
                metaText.setTextColor(nightMode ? TEXT_MUTED_DARK : TEXT_MUTED);
                copyText.setTextColor(nightMode ? ACCENT_DARK : ACCENT);
                copyText.setAlpha(copied ? 0.72f : 1f);
            }
        }
    }

    /**
     * Builds, shows and returns the sheet. recordList is copied into the adapter, so changes made
     * to it after this call do not reach the open sheet.
     */
    public static DialogLayer showSavedInputsSheet(
            final Activity activity,
            List<String> recordList,
            final SavedInputsListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layer_saved_inputs_sheet, null, false);
        // Read once and captured by the code below, so the colours stay fixed while the sheet is
        // open.
        final boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        FrameLayout handle = contentView.findViewById(R.id.fl_handle);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_saved_inputs);
        TextView deleteAllButton = contentView.findViewById(R.id.tv_delete_all);
        TextView closeButton = contentView.findViewById(R.id.tv_close);
        // The helpers skip missing views, but the handle, title and both buttons are used
        // unguarded below, so the layout must contain them.
        styleHeader(contentView, nightMode);
        styleButtons(deleteAllButton, closeButton, nightMode);

        titleView.setText(activity.getString(R.string.saved_inputs_title));
        deleteAllButton.setText(activity.getString(R.string.saved_inputs_delete));
        closeButton.setText(activity.getString(com.norvanex.modulebase.R.string.close));
        // The three labels are resolved once here and shared by every row. The anonymous
        // ItemClickListener just passes each position on to the public listener.
        RecordAdapter adapter = new RecordAdapter(
                recordList,
                activity.getString(R.string.saved_inputs_meta),
                activity.getString(com.norvanex.modulebase.R.string.copy_),
                activity.getString(R.string.saved_inputs_copied),
                nightMode,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        listener.onItemSelected(position);
                    }
                });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Cap the list height at about half of the screen
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams != null) {
            // For example, if dpToPx(96) gives 288px on a 2400px-tall screen, the cap is 1248px.
            // Four records give 1152px, while five give 1440px and are cut to 1248px. An empty
            // list gives a height of 0.
            int maxPx = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.52f);
            int estimateItemHPx = ScreenUtils.dpToPx(96.0F);
            layoutParams.height = Math.min(recordList.size() * estimateItemHPx, maxPx);
            recyclerView.setLayoutParams(layoutParams);
        }

        // Same setup as the save sheet: anchored to the bottom, closes on an outside tap, the back
        // key or a swipe, and animates with AnimatorFactory.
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

        // The handle and the close button only dismiss; neither listener method is called.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dismiss, with no confirmation step in between.
                listener.onDeleteAll();
                dialog.dismiss();
            }
        });

        // show() runs only after every listener is wired, so the returned layer is already live.
        dialog.show();
        return dialog;
    }

    /**
     * Gives the root a background rounded only at the top and colours the title; missing views are
     * skipped.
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
     * Delete all uses the danger palette: danger text on the soft danger fill, with the danger
     * border colour as its pressed fill. Close uses neutral text and fills.
     */
    private static void styleButtons(TextView deleteAllButton, TextView closeButton, boolean nightMode) {
        if (deleteAllButton != null) {
            deleteAllButton.setTextColor(nightMode ? DANGER_DARK : DANGER);
            deleteAllButton.setBackground(createPressableBackground(
                    nightMode ? DANGER_BORDER_DARK : DANGER_BORDER,
                    nightMode ? DANGER_SOFT_DARK : DANGER_SOFT,
                    16));
        }
        if (closeButton != null) {
            closeButton.setTextColor(nightMode ? BORDER : TEXT_BUTTON);
            closeButton.setBackground(createPressableBackground(
                    nightMode ? ThemeUtils.colorDark24 : Color.parseColor("#E5E7EB"),
                    nightMode ? BACKGROUND_DARK : BACKGROUND,
                    16));
        }
    }

    /**
     * The pressed entry must come first: a StateListDrawable takes the first matching entry, and
     * the empty state set matches everything.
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
        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners get the 24dp rounding.
        drawable.setCornerRadii(new float[]{radiusPx, radiusPx, radiusPx, radiusPx, 0f, 0f, 0f, 0f});
        return drawable;
    }
}
