/*
 * Lets the user pick and order the entries of three web page menus, one per tab: links, images and
 * other. The selected tab id decides both which list WebMenuListUtil loads and which BookmarkPrefs
 * key the confirm button writes. Rows sit in a RecyclerView that the user reorders by long press
 * drag. On confirm, the ids of checked items, in their current order, are saved as a JSON array
 * for the tab on screen. Night mode colours come from ThemeUtils and day mode colours from fixed
 * values, both chosen once at creation.
 */
package browser.ui.activities.settle;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import browser.adapter.WebMenuAdapter;
import browser.utils.WebMenuListUtil;

import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.Collections;

import menu.MenuItem2;

public class WebMenuSettleActivity extends BaseBackActivity {

    private RecyclerView recyclerView;
    private ItemTouchHelper dragHelper;

    private WebMenuAdapter menuAdapter;
    /**
     * The list the adapter was given; it is cleared and refilled in place on each tab change and
     * reordered by drags, so its order is the order that gets saved.
     */
    private ArrayList<MenuItem2> menuItems = new ArrayList<>();
    private boolean nightMode;

    /**
     * Id of the checked tab button; any id other than the link and image ids counts as the third
     * tab, both when loading and when saving.
     */
    private int selectedTabId = R.id.rb_menu_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sort_menu);
        nightMode = BaseApplication.getAppContext().isNightMode();
        applyStatusBar(!nightMode, nightMode ? ThemeUtils.colorBlack : Color.parseColor("#EEF2FF"));

        // Initialize views
        bindViews();
        // bindViews must run first, because it sets recyclerView and its layout manager, which
        // loadMenuItems uses.
        loadMenuItems();

    }

    /**
     * Colours the page for the mode read in onCreate. Each view is looked up and null checked, so
     * a missing view is skipped. Night mode builds drawables in code, while day mode uses drawable
     * resources.
     */
    private void applyTheme() {
        ViewGroup contentView = findViewById(android.R.id.content);
        View rootView = contentView != null && contentView.getChildCount() > 0
                ? contentView.getChildAt(0) : null;
        if (rootView != null) {
            rootView.setBackgroundColor(nightMode ? ThemeUtils.colorBlack : Color.parseColor("#F8FAFC"));
        }

        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setTextColor(nightMode ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        }

        ImageView back = findViewById(R.id.btn_back);
        if (back != null) {
            if (nightMode) {
                back.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                back.setColorFilter(ThemeUtils.colorLight);
            } else {
                back.setBackgroundResource(R.drawable.bg_back_btn_circle);
                back.clearColorFilter();
            }
        }

        RadioGroup tabGroup = findViewById(R.id.bean_radio_group);
        if (tabGroup != null) {
            if (nightMode) {
                tabGroup.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark1A, 20));
            } else {
                tabGroup.setBackgroundResource(R.drawable.bg_tabs_container);
            }
            ColorStateList tabTextColors = createTabTextColors(nightMode);
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View child = tabGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) child;
                    radioButton.setTextColor(tabTextColors);
                    if (nightMode) {
                        radioButton.setBackground(createTabBackground());
                    } else {
                        radioButton.setBackgroundResource(R.drawable.tab_item_bg_selector);
                    }
                }
            }
        }

        // The confirm button gets white text on blue at night and on dark grey by day; its parent
        // gets a background that fades in from transparent.
        View okView = findViewById(R.id.tv_ok);
        if (okView instanceof TextView) {
            ((TextView) okView).setTextColor(0xFFFFFFFF);
            okView.setBackground(ThemeUtils.createRoundRect(nightMode ? ThemeUtils.colorBlue : Color.parseColor("#2D2D35"), 20));
            if (okView.getParent() instanceof View) {
                View okParent = (View) okView.getParent();
                if (nightMode) {
                    okParent.setBackground(createGradientBackground());
                } else {
                    okParent.setBackgroundResource(R.drawable.bg_bottom_gradient);
                }
            }
        }
    }

    /**
     * Vertical gradient from fully transparent (colour 0) at the top to black, which it reaches
     * halfway down because the last two stops are both black.
     */
    private GradientDrawable createGradientBackground() {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0, ThemeUtils.colorBlack, ThemeUtils.colorBlack});
        return gradient;
    }

    /**
     * The checked state is added before the empty state set: a StateListDrawable uses the first
     * entry that matches, and the empty set matches every state, so in the other order checked
     * tabs would never turn blue.
     */
    private StateListDrawable createTabBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 16));
        drawable.addState(new int[]{}, ThemeUtils.createRoundRect(Color.TRANSPARENT, 16));
        return drawable;
    }

    /**
     * Checked tabs get white text and the others grey; as in createTabBackground, the checked
     * entry must come first.
     */
    private ColorStateList createTabTextColors(boolean nightMode) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                0xFFFFFFFF,
                nightMode ? ThemeUtils.colorGray : Color.parseColor("#8C8C9A")
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Loads the menu for the selected tab as type 0, 1 or 2. The first call creates the adapter
     * and attaches the drag helper, and later calls only notify the adapter. Switching tabs
     * reloads the list, so unsaved checks and ordering on the previous tab are dropped.
     */
    private void loadMenuItems() {
        ArrayList<MenuItem2> items;
        if (selectedTabId == R.id.rb_menu_link) {
            items = WebMenuListUtil.getMenuItems(context, 0);
        } else if (selectedTabId == R.id.rb_menu_imgs) {
            items = WebMenuListUtil.getMenuItems(context, 1);
        } else {
            items = WebMenuListUtil.getMenuItems(context, 2);
        }
        menuItems.clear();
        menuItems.addAll(items);
        if (menuAdapter == null) {
            menuAdapter = new WebMenuAdapter(menuItems, nightMode);
            recyclerView.setAdapter(menuAdapter);
            dragHelper = new ItemTouchHelper(new DragSortCallback());
            dragHelper.attachToRecyclerView(recyclerView);
        } else {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebMenuSettleActivity.this.finish();
            }
        });
        // RecyclerView with vertical layout manager
        recyclerView = findViewById(R.id.lv_rvmain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Confirm button
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMenuSelection();
                ToastUtils.show(R.string.doanloadsuccess);
                finish();
            }
        });
        // Tab switching
        ((RadioGroup) this.findViewById(R.id.bean_radio_group))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        selectedTabId = checkedId;
                        loadMenuItems();
                    }
                });
        applyTheme();
    }

    /**
     * Collects the ids of checked items in list order, so a drag changes the saved order: checked
     * ids 5 then 2 are saved as [5,2] under the current tab's key. Unchecked items are left out,
     * and with none checked "[]" is stored.
     */
    private void saveMenuSelection() {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (MenuItem2 item : menuItems) {
            if (item.isChecked()) {
                selectedIds.add(item.getId());
            }
        }
        String prefKey;
        if (selectedTabId == R.id.rb_menu_link) {
            prefKey = "MENU_LINKSv2";
        } else if (selectedTabId == R.id.rb_menu_imgs) {
            prefKey = "MENU_IMGLINKSv2";
        } else {
            prefKey = "MENU_OTHERv2";
        }
        String json = BrowserConfig.getInstance().getGson().toJson(selectedIds);
        BookmarkPrefs.setString(prefKey, json);
    }

    /**
     * Starts a drag for the given row; before the first load creates the helper it does nothing.
     */
    public void startDragging(RecyclerView.ViewHolder holder) {
        if (dragHelper != null) {
            dragHelper.startDrag(holder);
        }
    }

    private class DragSortCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
            // Only vertical drags are allowed; the swipe flags are 0, so no swipe direction is
            // enabled.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Swapping the two adapter positions in menuItems and then reporting the move keeps
            // the data and the on-screen order the same.
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            Collections.swap(menuItems, fromPosition, toPosition);
            menuAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
            // no swipe
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press on any row starts a drag without going through startDragging.
            return true;
        }
    }
}
