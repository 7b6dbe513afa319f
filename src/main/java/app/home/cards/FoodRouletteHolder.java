/*
 * Builds a home card that offers a random food pick: the constructor fills and shuffles a fixed
 * list of foods, shows up to five of them as a preview, and opens a dialog on tap. The dialog
 * hosts a vertical RecyclerView whose adapter reports Integer.MAX_VALUE items and maps each
 * position back into the same shuffled list by modulo, so the list seems endless. setupRoulette
 * must run before spin: it attaches the adapter, snapping and start position, and spin then
 * smooth-scrolls at least five full rounds past the current item to a random stop.
 */
package app.home.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulerainhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import per.goweii.anylayer.AnyLayer;

public class FoodRouletteHolder extends RecyclerView.ViewHolder {

    /**
     * Pairs a localized display name with the emoji shown before it in the preview and in each
     * roulette row.
     */
    private static class FoodItem {
        String name;
        String emoji;

        FoodItem(String name, String emoji) {
            this.name = name;
            this.emoji = emoji;
        }
    }

    /**
     * Shared by the preview and every roulette adapter; it is shuffled once per holder, so its
     * order stays fixed for the holder's lifetime and the preview matches the order the roulette
     * cycles through.
     */
    private List<FoodItem> foods = new ArrayList<>();
    private View container;
    private LinearLayout previewLayout;

    public FoodRouletteHolder(@NonNull View itemView, HomeAdapter mBookmarkDao) {
        super(itemView);

        container = itemView.findViewById(R.id.container_food_choice);
        previewLayout = itemView.findViewById(R.id.ll_food_preview);

        // The list must be filled before fillPreview, which reads its first entries, and before
        // any dialog, whose adapter takes positions modulo its size.
        populateFoods();
        fillPreview();

        itemView.setOnClickListener(v -> showRouletteDialog());
        // Returning true marks long presses as handled, so a long press does not also open the
        // roulette dialog on release.
        itemView.setOnLongClickListener(v -> true);
    }

    /**
     * Converts dp to pixels by truncating dp times the display density; for 100 dp at density 2.75
     * this gives 275 px.
     */
    private int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds 36 entries, each a string resource paired with an emoji, then shuffles them in place so
     * each holder gets its own random order.
     */
    private void populateFoods() {
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_burger), "🍔"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_pizza), "🍕"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_sushi), "🍣"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_ramen), "🍜"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_fried_chicken), "🍗"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_steak), "🥩"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_hotpot), "🍲"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_dumpling), "🥟"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_steamed_bun), "🥟"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_noodles), "🍝"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_fried_rice), "🍛"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_bbq_meat), "🍖"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_grilled_fish), "🐟"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_salad), "🥗"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_sandwich), "🥪"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_corn), "🌽"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_cake), "🍰"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_donut), "🍩"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_cookie), "🍪"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_chocolate), "🍫"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_mcdonalds), "🍟"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_kfc), "🍗"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_spare_ribs), "🍖"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_beggar_chicken), "🐔"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_spicy_hot_pot), "🌶\ufe0f"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_spicy_incense_pot), "🥘"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_soup_dumpling), "🥟"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_omelet_rice), "🍳"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_chicken_steak), "🍗"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_pork_trotter_rice), "🍚"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_snail_noodles), "🍜"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_hot_dry_noodles), "🍝"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_sesame_seed_cake), "🥖"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_peking_duck), "🦆"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_wenling_cake), "🌯"));
        foods.add(new FoodItem(itemView.getContext().getString(R.string.food_braised_chicken), "🍛"));
        Collections.shuffle(foods);
    }

    /**
     * Wires a fresh adapter and layout manager onto the dialog's list on each call; the returned
     * manager is what spin reads positions from.
     */
    private LinearLayoutManager setupRoulette(RecyclerView rv, Context context) {
        FoodAdapter adapter = new FoodAdapter(foods);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        rv.setLayoutManager(lm);
        rv.setAdapter(adapter);

        // 添加居中对齐，让 item 滚动到中心
        new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(rv);

        // 关键：设置 recyclerview 的上下边距，使第一个 item 可以滚到中间
        int itemHeight = dpToPx(context, 100);
        rv.setPadding(0, itemHeight, 0, itemHeight); // 上下加padding，中间对准第一个

        // 设置初始位置
        int middle = 1073741823;
        // Starts at a multiple of the list size near the middle of the position range, so the
        // first row maps to index 0 and there is room to scroll both ways. With 36 foods,
        // 1073741823 % 36 is 27, giving position 1073741796, and 1073741796 % 36 is 0.
        lm.scrollToPosition(middle - (middle % foods.size()));

        return lm;
    }

    /**
     * Rebuilds the preview from scratch as rows of white 12 sp text, one per food, for at most the
     * first five foods of the shuffled list; it does nothing when the layout has no preview
     * container.
     */
    private void fillPreview() {
        if (previewLayout != null) {
            previewLayout.removeAllViews();
            int maxPreview = Math.min(foods.size(), 5);

            for (int i = 0; i < maxPreview; i++) {
                FoodItem item = foods.get(i);
                TextView tv = new TextView(previewLayout.getContext());
                tv.setText(item.emoji + " " + item.name);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dipToPx(60)
                );
                previewLayout.addView(tv, lp);
            }
        }
    }

    /**
     * Setup runs inside bindData because the dialog's RecyclerView can only be looked up once the
     * content view is bound.
     */
    private void showRouletteDialog() {
        Context context = itemView.getContext();

        AnyLayer.dialog(context)
                .contentView(R.layout.dialog_food_roulette)
                .backgroundDimDefault()
                .gravity(Gravity.CENTER)
                .bindData(p -> {
                    RecyclerView rv = p.getView(R.id.rv_food_roulette_dialog);
                    if (rv != null) {
                        LinearLayoutManager lm = setupRoulette(rv, context);
                        // The 300 ms delay lets the list lay out first, so
                        // findFirstVisibleItemPosition in spin can return a real position instead
                        // of NO_POSITION.
                        rv.postDelayed(() -> spin(rv, lm), 300);
                    }
                })
                .show();
    }

    /**
     * Takes the first visible position as the start; if the list has not been laid out yet, it
     * falls back to the middle position 1073741823.
     */
    private void spin(RecyclerView rv, LinearLayoutManager lm) {
        if (lm == null) return;

        int current = lm.findFirstVisibleItemPosition();
        if (current == RecyclerView.NO_POSITION) {
            current = 1073741823;
        }

        // 增加滚动圈数，再停在随机位置
        int target = current + foods.size() * 5 + new java.util.Random().nextInt(foods.size());
        // With 36 foods and a first visible position of 1073741796, the target is 1073741796 + 180
        // + a random value from 0 to 35, so it lies between 1073741976 and 1073742011.
        rv.smoothScrollToPosition(target);
    }

    // 适配器
    private static class FoodAdapter extends RecyclerView.Adapter<FoodAdapter.FoodViewHolder> {
        /**
         * Holds the same list object it is given, not a copy, so it shows the holder's shuffled
         * order.
         */
        private final List<FoodItem> items;

        FoodAdapter(List<FoodItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public FoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_roulette_item, parent, false);
            return new FoodViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FoodViewHolder holder, int position) {
            // Positions far beyond the list size wrap around by modulo; the list is never empty
            // here because populateFoods adds 36 entries in the constructor, before any adapter is
            // built.
            FoodItem item = items.get(position % items.size());
            holder.emojiView.setText(item.emoji);
            holder.nameView.setText(item.name);
        }

        @Override
        public int getItemCount() {
            // Reports the largest int count so the list can scroll a very long way in both
            // directions from the middle start position.
            return Integer.MAX_VALUE;
        }

        static class FoodViewHolder extends RecyclerView.ViewHolder {
            TextView emojiView, nameView;

            FoodViewHolder(View itemView) {
                super(itemView);
                emojiView = itemView.findViewById(R.id.tv_food_emoji);
                nameView = itemView.findViewById(R.id.tv_food_name);
            }
        }
    }

    /**
     * Keeps the fractional result of TypedValue.applyDimension until the int cast; it reads
     * display metrics from previewLayout, so it needs that view to be non-null, as it is inside
     * fillPreview.
     */
    public int dipToPx( float dip) {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, previewLayout.getContext().getResources().getDisplayMetrics());
    }
}
