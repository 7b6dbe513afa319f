/*
 * Shows a grid of script entries, each with an icon, a name, a colour for its on or off state and
 * an optional badge that opens a popup of script actions. loadItems hands the list to a thread
 * pool. There refreshAdapter turns each JSFromNetBean into a PlugStatusList and records its menu
 * entries in menuBeansMap, then switches to the UI thread to create or refill the adapter. Tapping
 * an entry flips its state and saves it under a hashed key. A badge's touch stores the screen
 * point where the popup later opens, and choosing an action runs its JavaScript in the
 * HomeActivity web tab.
 */
package cn.vellanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.HashUtils;
import app.util.ToastUtils;

import browser.ui.activities.HomeActivity;
import browser.ui.activities.settle.MenuSettleActivity;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.MenuItem;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.beans.PlugStatusList;
import com.norvanex.modulebase.views.Float3Menu;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class PlugRecycleView extends RecyclerView {
    /**
     * Maps a script key to a copy of its menu entries. refreshAdapter only adds to it, so keys
     * from earlier loads stay. A badge click reads it by the item id.
     */
    HashMap<String, ArrayList<PlugMenuBean>> menuBeansMap = new HashMap<>();
    private Context context;
    private PlugAdapter adapter;
    /**
     * Set through setHomePage and read only in the first condition of onBindViewHolder.
     */
    boolean homePage = false;
    /**
     * Raw screen coordinates of the last touch on a badge. The touch listener stores them and
     * returns false, so the click still fires and uses them to place the popup.
     */
    private int touchRawX;
    private int touchRawY;

    public PlugRecycleView(Context context) {
        super(context);
        initView(context);
    }

    public PlugRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlugRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);

    }

    private void initView(Context context) {
        // Number of grid columns, read from "PAGEHANG_PLUG", defaulting to 4.
        int min = MmkvPrefs.getInt("PAGEHANG_PLUG", 4);
        // 创建 GridLayoutManager，列数从配置读取
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(context, min);
        setLayoutManager(layoutManager);

        this.context = context;
        // Zero change and move durations make a notifyItemChanged after a toggle redraw the cell
        // at once, with no cross-fade.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        // 设置自定义动画
        setItemAnimator(itemAnimator);

    }

    public void setPosCallBack(PosCallBack posCallBack) {
    }

    /**
     * Runs on a pool thread, and synchronized lets only one load build its list at a time. Only
     * the adapter work is posted to the UI thread. That step casts context to Activity, so the
     * view must sit in an Activity.
     */
    private synchronized void refreshAdapter(ArrayList<JSFromNetBean> items) {
        int hang = MmkvPrefs.getInt("PAGEHANG_PLUG", 4);
        int mLine = MmkvPrefs.getInt("PAGEMAXLINE_PLUG", 2);
        ArrayList<PlugStatusList> strings = new ArrayList<>();
        for (JSFromNetBean item : items) {
            boolean hasMenuList = false;
            // A non-null, non-empty menu list marks the item as having actions.
            if (item.getPlugMenuBeans() != null && item.getPlugMenuBeans().size() > 0) {
                hasMenuList = true;
            }
            // Any value other than "0", null included, gives a disabled entry, because
            // TextUtils.equals(null, "0") is false.
            String jsistesting = item.getJsistesting();
            PlugStatusList test = new PlugStatusList();
            test.setName(item.getJsname());
            test.setIconString(item.getIcon());
            test.setId(item.getJskey());
            //0代表开启
            if (TextUtils.equals(jsistesting, "0")) {
                test.setEnable(true);
            } else {
                test.setEnable(false);
            }
            // The "..." tag is what makes the badge visible when binding. The map stores a new
            // ArrayList, so later changes to the bean's own list don't reach the popup.
            if (hasMenuList) {
                menuBeansMap.put(item.getJskey(), new ArrayList<>(item.getPlugMenuBeans()));
                test.setTags("...");
            }
            strings.add(test);
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first load creates and attaches the adapter. Later loads clear and refill
                // the same items list, which the adapter reads directly, and then redraw
                // everything.
                if (adapter == null) {
                    adapter = new PlugAdapter(strings, context);
                    setAdapter(adapter);
                } else {
                    adapter.items.clear();
                    adapter.items.addAll(strings);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns at once, and the grid updates later when the pooled task posts back to the UI
     * thread.
     */
    public void loadItems(ArrayList<JSFromNetBean> items) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                //同一时间只能运行一个
                refreshAdapter(items);
            }
        });

    }

    public interface PosCallBack {

    }

    public void setHomePage(boolean b) {
        homePage = b;
    }

    /**
     * Keeps the list it is given by reference, and refreshAdapter changes that list in place
     * through the items field.
     */
    public class PlugAdapter extends RecyclerView.Adapter<PlugAdapter.PlugViewHolder> {
        private final ArrayList<PlugStatusList> items;
        private final Context context;

        public PlugAdapter(ArrayList<PlugStatusList> items, Context context) {
            this.items = items;
            this.context = context;
        }
        public class PlugViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView iconView;
            ImageView bandView;
            TextView textView;
            TextView iconTextView;

            public PlugViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.ll_root);
                iconView = itemView.findViewById(R.id.iv_icon);
                textView = itemView.findViewById(R.id.tv_txt);
                iconTextView = itemView.findViewById(R.id.tv_icon_txt);
                bandView = itemView.findViewById(R.id.tv_band);
            }
        }
        @NonNull
        @Override
        public PlugViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plug_icon_txt_js, parent, false);
            return new PlugViewHolder(view);
        }


        /**
         * Set before any image load so that a recycled holder doesn't show the previous entry's
         * icon while the new one loads.
         */
        private void setDefaultIcon(PlugViewHolder holder, PlugStatusList item) {
            holder.iconView.setImageResource(R.drawable.defaut_icon_menu);
        }

        @Override
        public void onBindViewHolder(@NonNull PlugViewHolder holder, int position) {
            PlugStatusList item = items.get(position);
            if ((homePage || item.isPriviceCan() || BaseApplication.getAppContext().isOpenIncognitog() <= 0)
                    && item.getCloseOrigin() != 1) {
                item.getCloseOrigin();
            }

            // 设置文字
            if (BookmarkPrefs.getBoolean("SHOWICON_PLUG", false)) {
                holder.textView.setVisibility(GONE);
            } else {
                holder.textView.setVisibility(VISIBLE);
            }
            holder.textView.setText(item.getName());
            setDefaultIcon(holder, item);
            holder.iconView.setVisibility(VISIBLE);
            // 设置图标
            String url = item.getIconString();
            // A null or empty URL keeps the bundled placeholder. Any other URL is fetched by
            // ImageLoader into the icon view.
            if(TextUtils.isEmpty(url)){
                // 默认图标
                holder.iconView.setImageResource(R.drawable.defaut_icon_menu);
            }else {
                ImageLoader.getInstance().loadInto(context, url, holder.iconView, 0);
            }
            // Enabled entries get a blue circle and blue text. Disabled ones get a gray circle and
            // text that is white in night mode and black otherwise.
            if(item.isEnable()){
                holder.iconView.setBackgroundResource(R.drawable.ignore_blue_circle);
                holder.textView.setTextColor(context.getResources().getColor(R.color.blue_self));
            }else {
                holder.iconView.setBackgroundResource(R.drawable.ignore_gray_circle);
                holder.textView.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            }

            // 清楚图标文字
            holder.iconTextView.setText("");

            // Only tagged items, the ones with menu entries, show the badge and get the touch
            // listener that records coordinates.
            if(TextUtils.isEmpty(item.getTags())){
                holder.bandView.setVisibility(GONE);
            }else {
                holder.bandView.setVisibility(VISIBLE);
                holder.bandView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        touchRawX = (int) motionEvent.getRawX();
                        touchRawY = (int) motionEvent.getRawY();
                        return false;
                    }
                });
            }

            holder.bandView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The cast requires a HomeActivity. Any exception here, including a
                        // missing map entry that makes the loop throw NullPointerException, is
                        // caught and printed.
                        Float3Menu menu = new Float3Menu((HomeActivity) context);
                        ArrayList<MenuItem> menuItems = new ArrayList<>();
                        // A one-element array holds the list, so the inner item listener can read
                        // it as an effectively final variable.
                        final ArrayList<PlugMenuBean>[] menuBeans = new ArrayList[]{menuBeansMap.get(item.getId())};
                        for (PlugMenuBean plugMenuBean : menuBeans[0]) {
                            menuItems.add(new MenuItem(plugMenuBean.getName()));
                        }
                        menu.items(menuItems);

                        // 在最后一次触摸的屏幕坐标处弹出菜单
                        menu.show(new Point(touchRawX, touchRawY));
                      menu.setOnItemClickListener(new Float3Menu.OnItemClickListener(){
                          @Override
                          public void onItemClick(View view, int position) {
                              // The chosen index maps straight into the same list, and its
                              // function is run as a "javascript:" URL. Failures are swallowed.
                              try {
                                  ((HomeActivity) context).webTab.loadJs("javascript:" + menuBeans[0].get(position).getFun());
                              } catch (Exception e) {
                              }
                          }
                      });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Returning true consumes the long press, so the ordinary click toggle doesn't also
            // run.
            holder.rootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    context.startActivity(new Intent(context, MenuSettleActivity.class));
                    return true;
                }
            });
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when the holder was bound.
                    PlugStatusList plugStatusList = items.get(position);
                    boolean enable = plugStatusList.isEnable();
                    // The toast reflects the state before the toggle.
                    if (enable){
                        ToastUtils.showToastText(getContext().getString(com.rainsee.create.R.string.js_can_run));
                    }else {
                        ToastUtils.showToastText(getContext().getString(com.rainsee.create.R.string.js_can_run_no));
                    }
                    // 以md5作为键保存开关状态
                    BookmarkPrefs.setBoolean(HashUtils.md5("pageset:" + plugStatusList.getId()+ ((HomeActivity) context).pageKey), !enable);
                    // 刷新
                    items.get(position).setEnable(!enable);
                    // Rebinds only this cell, so its circle and text colour follow the new state.
                    notifyItemChanged(position);

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read from the shared list, so it follows each refill made by
            // refreshAdapter.
            return items.size();
        }
    }
}
