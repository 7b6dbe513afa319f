/*
 * Shows menu entries as rows, each with a title, an icon, a visibility switch and a drag handle.
 * The editable flag only chooses between two style sets: drawables and colors built in code with
 * ThemeUtils, or resource drawables and colors. The switch and handle are wired either way.
 * Tapping the switch flips the entry's checked flag in the shared list, restyles the row at once
 * and asks the adapter to rebind it. Pressing the handle asks the hosting WebMenuSettleActivity to
 * start dragging that row.
 */
package browser.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.settle.WebMenuSettleActivity;

import com.norvanex.modulemain.R;

import java.util.List;

import app.util.ThemeUtils;

import menu.MenuItem2;

public class WebMenuAdapter extends RecyclerView.Adapter<WebMenuAdapter.WebMenuViewHolder> {
    /**
     * Held by reference, so switch taps change the caller's entries directly.
     */
    private List<MenuItem2> items;
    private boolean editable;

    public WebMenuAdapter(List<MenuItem2> inputItems, boolean canEdit) {
        items = inputItems;
        editable = canEdit;
    }

    @Override
    public void onBindViewHolder(WebMenuViewHolder holder, int position) {
        // The holder passes itself so the drag handle can hand it to the activity.
        holder.bind(holder, items.get(position));
    }

    @Override
    public WebMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_web_menu, parent, false);
        return new WebMenuViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WebMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView dragHandle;
        private SwitchCompat visibilitySwitch;
        private ImageView itemIconView;
        private View iconContainer;

        public WebMenuViewHolder(View root) {
            super(root);
            nameText = root.findViewById(R.id.itemNameTextView);
            dragHandle = root.findViewById(R.id.dragHandleButton);
            visibilitySwitch = root.findViewById(R.id.visibilityButton);
            itemIconView = root.findViewById(R.id.itemIconView);
            iconContainer = root.findViewById(R.id.iconContainer);
        }

        /**
         * Each branch sets every property it touches, nulls included, so a recycled row never
         * keeps the other style's tints.
         */
        private void applyBackgroundStyle() {
            if (editable) {
                itemView.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 24, 1, ThemeUtils.colorDark2A));
                dragHandle.setColorFilter(ThemeUtils.colorMidGray);
                visibilitySwitch.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
                visibilitySwitch.setTrackTintList(createTrackTintList());
            } else {
                itemView.setBackgroundResource(R.drawable.bg_white_rounded_24);
                dragHandle.setColorFilter(itemView.getContext().getResources().getColor(R.color.textSecondary));
                visibilitySwitch.setThumbTintList(null);
                visibilitySwitch.setTrackTintList(null);
            }
        }

        /**
         * The first matching state wins: checked switches get the first color, and the empty state
         * set matches every other case.
         */
        private android.content.res.ColorStateList createTrackTintList() {
            return new android.content.res.ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            ThemeUtils.colorBlue,
                            ThemeUtils.colorDark30
                    }
            );
        }

        /**
         * Unchecked rows are dimmed through text color and icon alpha, 0.45 in the editable style
         * and 0.4 otherwise.
         */
        private void applyCheckedStyle(boolean checked) {
            if (editable) {
                nameText.setTextColor(checked ? ThemeUtils.colorLight : ThemeUtils.colorGray);
                itemIconView.setAlpha(checked ? 1f : 0.45f);
                itemIconView.setColorFilter(checked ? Color.WHITE : ThemeUtils.colorMidGray);
                iconContainer.setBackground(ThemeUtils.createRoundRect(checked ? ThemeUtils.colorBlue : ThemeUtils.colorDark30, 16));
            } else if (checked) {
                nameText.setTextColor(itemView.getContext().getResources().getColor(R.color.textPrimary));
                itemIconView.setAlpha(1f);
                itemIconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.primary));
                iconContainer.setBackgroundResource(R.drawable.bg_gray_rounded_16);
            } else {
                nameText.setTextColor(itemView.getContext().getResources().getColor(R.color.textSecondary));
                itemIconView.setAlpha(0.4f);
                itemIconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.primary));
                iconContainer.setBackgroundResource(R.drawable.bg_gray_rounded_16_disabled);
            }
        }

        public void bind(WebMenuViewHolder holder, MenuItem2 menu){
            nameText.setText(menu.getTitle());

            applyBackgroundStyle();
            // An icon id of -1 leaves the image view as it is.
            if(menu.getIconRes() != -1){
                itemIconView.setImageResource(menu.getIconRes());
            }
            applyCheckedStyle(menu.isChecked());

            // Only a press-down starts a drag, and returning false lets the touch still reach the
            // view. The context must be a WebMenuSettleActivity, or the cast throws.
            dragHandle.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((WebMenuSettleActivity) itemView.getContext()).startDragging(holder);
                }
                return false;
            });

            // A click listener rather than a checked-change listener, so the setChecked call below
            // never triggers a toggle. The model is flipped first, and styling is applied before
            // the rebind.
            visibilitySwitch.setOnClickListener(v -> {
                boolean nextChecked = !menu.isChecked();
                menu.setChecked(nextChecked);

                applyCheckedStyle(nextChecked);
                WebMenuAdapter.this.notifyItemChanged(WebMenuViewHolder.this.getAdapterPosition());
            });
            // Keeps the switch in step with the model for this bind.
            visibilitySwitch.setChecked(menu.isChecked());
        }

    }
}
