/*
 * Lets the user reorder, add and remove menu buttons in a grid, then saves the resulting id order
 * as JSON. onCreate inflates the layout, wires the views, applies colours and then calls
 * loadMenuItemsAsync. That method fills the static dataList on a pool thread and returns to the
 * main thread to build the adapter. The adapter callbacks, the drag helper and the add dialog all
 * change dataList in place and notify the adapter. saveMenuOrder reads dataList, writes a
 * preference, posts a HomeActivityEvent and finishes; onDestroy empties the list.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import browser.ui.activities.settle.MenuSettleActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ResideSettleActivity extends BaseActivity {
    private SettleAdapter2 adapter;
    /**
     * Static and shared by every part of the screen: SettleMenu.buildMenus fills it off the main
     * thread, the adapter displays it, the drag, delete and add handlers edit it, and onDestroy
     * clears it.
     */
    public static ArrayList<MenuItemBean> dataList = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;

    private void initViews() {
        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        // 更多按钮（菜单设置）
        findViewById(R.id.btn_more).setOnClickListener(this::openMenuSettings);
        // 初始化 RecyclerView
        recyclerView = findViewById(R.id.dragGridView);
        // The grid column count comes from the MMKV key "PAGELIE" and falls back to 4 when it is
        // unset.
        int column = MmkvPrefs.getInt("PAGELIE", 4);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, column));
        // 完成按钮
        findViewById(R.id.tv_finish).setOnClickListener(v -> saveMenuOrder());
    }

    private void setupAdapter() {
        // Only the first call creates the adapter and attaches the drag helper, so the helper is
        // attached once. Later calls only refresh the existing adapter.
        if (adapter == null) {
            adapter = new SettleAdapter2(context, dataList, new SettleAdapter2.SettleActionListener() {
                @Override
                public void onAddClick() {
                    // 点击加号：弹出添加功能对话框
                    showAddDialog();
                }

                @Override
                public void onDelete(int position) {
                    // The list is changed before the notify call so that the adapter's item count
                    // already matches when it animates the removal.
                    dataList.remove(position);
                    adapter.notifyItemRemoved(position);
                }

                @Override
                public void onItemClick(int position) {
                }
            });
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    int fromPos = viewHolder.getAdapterPosition();
                    int toPos = target.getAdapterPosition();
                    // 1. 不能移动到最后一项
                    if (toPos == adapter.getItemCount() - 1) {
                        return false;
                    }
                    // 2. 普通排序逻辑
                    if (fromPos < toPos) {
                        for (int i = fromPos; i < toPos; i++) {
                            Collections.swap(dataList, i, i + 1);
                        }
                    } else {
                        for (int i = fromPos; i > toPos; i--) {
                            Collections.swap(dataList, i, i - 1);
                        }
                    }

                    // The adapter is notified only after the list swap so the views follow the
                    // data. Returning true tells the helper the move was accepted.
                    adapter.notifyItemMoved(fromPos, toPos);
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // Items of view type 1 get no movement flags, so they can never be dragged.
                    if (viewHolder.getItemViewType() == 1) {
                        return makeMovementFlags(0, 0);
                    }
                    // A grid allows drags in all four directions, while any other layout allows
                    // vertical drags only. The swipe flags are always 0, so onSwiped is never
                    // reached.
                    int dragFlags = (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                            ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                            : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, 0);
                }
            });
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showAddDialog() {
        // Collects the ids handed to the dialog: the id of every current item, a fixed id, and a
        // further fixed list in reside mode. In that list, 37 is included only when not in debug
        // mode.
        HashSet<Integer> data = new HashSet<>();
        for (int i = 0; i < dataList.size(); i++) {
            MenuItemBean bean = dataList.get(i);
            data.add(bean.getId());
        }
        data.add(26);
        if (BrowserSettings.isResideMode(context)) {
            data.add(2);
            data.add(3);
            data.add(8);
            data.add(12);
            if (!DeviceUtils.isDebugMode()) {
                data.add(37);
            }
            data.add(7);
            data.add(10);
            data.add(40);
            data.add(50);
            data.add(45);
            data.add(38);
        }
        AddFunctionDialog dialog = new AddFunctionDialog((Activity) context, data, new AddFunctionDialog.SettleListener() {
            @Override
            public void onSettleSelected(SettleActivityBean bean) {
                // An item whose pos equals an id already in the list is rejected with a toast, so
                // no id appears twice.
                for (int i = 0; i < dataList.size(); i++) {
                    if (bean.getPos() == dataList.get(i).getId()) {
                        ToastUtils.showGlobalToast(context.getString(R.string.no_same_button));
                        return;
                    }
                }
                //添加点击选项
                boolean isNight = BaseApplication.getAppContext().getNightModeParent();
                dataList.add(new MenuItemBean(
                        bean.getSimpleName(),
                        isNight ? bean.getIconNight() : bean.getIcon(),
                        bean.getPos()
                ));
                // The new item is appended to the end of the list, so its index is size - 1.
                adapter.notifyItemInserted(dataList.size() - 1);
            }
        });
        dialog.show();
    }

    private void saveMenuOrder() {
        // 保存拖拽后的顺序
        int[] order = new int[dataList.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = dataList.get(i).getId();
        }
        // A pad, or a phone in reside mode, writes RESIDEDATA_LEFTv2. Only a phone outside reside
        // mode writes RESIDEDATAv3.
        if (BaseApplication.getAppContext().isPad()) {
            //平板直接保存数据
            BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(order));
        } else {
            if (BrowserSettings.isResideMode(context)) {
                BookmarkPrefs.setString("RESIDEDATA_LEFTv2", BrowserConfig.getInstance().getGson().toJson(order));
            } else {
                BookmarkPrefs.setString("RESIDEDATAv3", BrowserConfig.getInstance().getGson().toJson(order));
            }
        }
        // The event is posted before finish so that the home screen rebuilds its menu from the
        // saved order.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
        finish();
    }

    private void applyTheme(boolean nightMode) {
        // The window root is reached through the header so that the whole screen behind the header
        // shares its background.
        View rootView = findViewById(R.id.header).getRootView();
        View header = findViewById(R.id.header);
        ImageView btnBack = findViewById(R.id.btn_back);
        TextView headerTitle = findViewById(R.id.header_title);
        TextView btnEdit = findViewById(R.id.tv_finish);
        ImageView btnMore = findViewById(R.id.btn_more);
        TextView contentTitle = findViewById(R.id.content_title);
        TextView contentSubtitle = findViewById(R.id.content_subtitle);
        View headerDivider = findViewById(R.id.header_divider);

        // Background Colors
        int bgMain = nightMode ? Color.parseColor("#111827") : Color.parseColor("#F8FAFC");
        rootView.setBackgroundColor(bgMain);
        header.setBackgroundColor(bgMain);

        // Only the divider is null-checked; every other view looked up here must exist in the
        // layout.
        if (headerDivider != null) {
            headerDivider.setBackgroundColor(nightMode ? Color.parseColor("#1F2937") : Color.parseColor("#F3F4F6"));
        }

        // One oval drawable instance is set as the background of both the back and the more
        // buttons.
        GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setShape(GradientDrawable.OVAL);
        iconBackground.setColor(nightMode ? Color.parseColor("#1F2937") : Color.WHITE);
        iconBackground.setStroke(ScreenUtils.dpToPx(1.0F),
                nightMode ? Color.parseColor("#374151") : Color.parseColor("#E5E7EB"));
        btnBack.setBackground(iconBackground);
        btnMore.setBackground(iconBackground);
        btnBack.setColorFilter(nightMode ? Color.WHITE : Color.parseColor("#111827"));
        btnMore.setColorFilter(nightMode ? Color.WHITE : Color.parseColor("#111827"));

        headerTitle.setTextColor(nightMode ? Color.WHITE : Color.parseColor("#111827"));
        contentTitle.setTextColor(nightMode ? Color.WHITE : Color.parseColor("#111827"));
        contentSubtitle.setTextColor(nightMode ? Color.parseColor("#9CA3AF") : Color.parseColor("#8A90A2"));

        GradientDrawable editBackground = new GradientDrawable();
        editBackground.setShape(GradientDrawable.RECTANGLE);
        // A 100 dp corner radius rounds the ends fully at typical button heights, giving a pill
        // shape.
        editBackground.setCornerRadius(ScreenUtils.dpToPx(100.0F));
        editBackground.setColor(nightMode ? Color.parseColor("#1F2937") : Color.WHITE);
        editBackground.setStroke(ScreenUtils.dpToPx(1.0F),
                nightMode ? Color.parseColor("#374151") : Color.parseColor("#E5E7EB"));
        btnEdit.setBackground(editBackground);
        btnEdit.setTextColor(nightMode ? Color.parseColor("#60A5FA") : Color.parseColor("#3446D3"));

        // This reads recyclerView, so initViews must run before applyTheme.
        View recyclerContainer = (View) recyclerView.getParent();
        GradientDrawable containerBackground = new GradientDrawable();
        containerBackground.setColor(nightMode ? Color.parseColor("#1F2937") : Color.WHITE);
        containerBackground.setStroke(ScreenUtils.dpToPx(1.0F),
                nightMode ? Color.parseColor("#374151") : Color.parseColor("#F3F4F6"));
        containerBackground.setCornerRadius(ScreenUtils.dpToPx(24.0F));
        recyclerContainer.setBackground(containerBackground);
    }

    private void openMenuSettings(View anchor) {
        // 跳转到菜单设置页面
        Intent intent = new Intent(context, MenuSettleActivity.class);
        context.startActivity(intent);
    }

    public void loadMenuItemsAsync() {
        // 异步构建菜单
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            // A pad is always treated as reside mode when building the menu.
            boolean isResideMode = BrowserApp.getInstance().isPad() ||
                    BrowserSettings.isResideMode(context);
            // 构建菜单
            SettleMenu.buildMenus(dataList, isResideMode, this);
            // 切换回主线程更新 UI
            runOnUiThread(() -> {
                setupAdapter(); // 在主线程中设置适配器
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks whether to save: OK saves and finishes through saveMenuOrder, while Cancel
        // finishes without saving.
        MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip), getString(R.string.save_result_sort))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        saveMenuOrder();
                        return false;
                    }
                }).setCancelButton(R.string.cancel)
                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        finish();
                        return false;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before anything else, because every later step, including the async
        // loader, uses it.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_reside);
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        applyStatusBar(!nightMode,
                nightMode ? Color.parseColor("#111827") : getResources().getColor(R.color.bgLight));
        // The order matters: initViews sets recyclerView for applyTheme, and the async load runs
        // last so setupAdapter finds the RecyclerView ready.
        initViews();
        applyTheme(nightMode);
        loadMenuItemsAsync(); // 异步加载菜单数据
    }

    @Override
    protected void onDestroy() {
        // The list is static, so it is cleared here so that the next opening of this screen starts
        // from an empty list.
        dataList.clear();
        super.onDestroy();
    }
}
