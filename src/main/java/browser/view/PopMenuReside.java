/*
 * Side pop-up menu view: it inflates its layout into itself, fills a RecyclerView of four shortcut
 * icons, and keeps a list of paged menu items whose active flags follow browser state. setDate
 * starts a background load that fills dataSourceList_sc and the id-to-index map, and show later
 * reads that map to set active flags and redraw single cells on the UI thread. Every thread hop
 * goes through mContext cast to Activity, so the view must be created with an Activity context.
 */
package browser.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.menu.MenuStore;
import com.example.moduledatabase.prefs.PreferenceStore;
import com.example.moduledatabase.settings.GlobalSettings;
import com.example.moduledatabase.settings.SiteSettings;
import com.geek.thread.GeekThreadPools;
import com.stx.xhb.pagemenulibrary.PageMenuLayout;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.config.AppConfig;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.ActivityStateHelper;
import com.norvanex.modulefunc.utils.UaManager;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.ThemeManager;
import com.norvanex.moduleuser.ui.HistoryLauncher;

import org.greenrobot.eventbus.EventBus;

import downloads.core.ui.launch.DownloadLauncher;

import java.util.ArrayList;
import java.util.Map;

public class PopMenuReside extends LinearLayout {

    /**
     * Must be an Activity: initView, show and setHandActive cast it for the inflater and
     * runOnUiThread.
     */
    Context mContext;
    BottomCallback mBottomCallback;
    View mRootView;
    private View mCl_root;
    private boolean isnight;
    private LayoutInflater inflater;
    private MenuAdapter mAdapter;
    private MenuAdapter mAdapter2;
    private RecyclerView mRv_icons;
    PageMenuLayout mPageMenuLayout;
    /**
     * Filled by the background load; show and setHandActive index into it with positions taken
     * from mIndexSparseArray.
     */
    ArrayList<MenuItemBean> dataSourceList_sc = new ArrayList<>();
    /**
     * When true, both adapters and the item factory use the fixed normal layouts instead of the
     * theme's.
     */
    boolean isPad = false;
    /**
     * Maps a menu item id to its index in dataSourceList_sc; null until the first load, and show
     * skips active flags while it is null.
     */
    SparseArray<Integer> mIndexSparseArray;
    IndicatorView mEntranceIndicatorView;
    private int LastTag = -1;
    /**
     * Last night-mode state applied by changeNight, seeded in initView so a first call with the
     * unchanged mode does nothing.
     */
    private boolean currentStatu;

    /**
     * All four constructors route through initView, so every inflation path gets the same layout
     * and shortcut row.
     */
    public PopMenuReside(Context context) {
        super(context);
        initView(context);

    }

    public PopMenuReside(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopMenuReside(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PopMenuReside(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    public void setCallBack(BottomCallback callBack) {
        this.mBottomCallback = callBack;
    }

    public void setUa(String url) {
    }

    /**
     * Edits slot 1 of mAdapter, which exists only after setDate, so this must be called after it
     * with at least two items.
     */
    public void setAlway() {
        this.mAdapter.getItem(1).setIcon(R.drawable.left_alwaylight);
        this.mAdapter.getItem(1).setTitle(
                mContext.getString(R.string.screen_bright));
    }

    /**
     * Swaps slot 4's label between read shelf and read mode, skipping the write when the text
     * already matches; needs setDate first.
     */
    public void setReadShelf(boolean bookshelf) {
        String strr = mContext.getString(bookshelf ? R.string.read_shelf : R.string.read_mode);
        if (TextUtils.equals(strr, this.mAdapter.getItem(4).getName())) {
            return;
        }
        this.mAdapter.getItem(4).setName(strr);
    }

    /**
     * Copied from HomeActivity as a side effect of isUa.
     */
    public String mCurrenturl;

    /**
     * After a 300 ms pause on a pool thread, it sets indicator visibility from the INDICATORSHOW
     * preference, then for each entry in MenuStore's active list that has a menu index, posts a UI
     * task that sets that item's active flag and redraws only its cell.
     */
    public void show(String finalUrl) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean isShow = PreferenceStore.getBoolean("INDICATORSHOW", true);
                if (!isShow) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEntranceIndicatorView != null) {
                                mEntranceIndicatorView.setVisibility(GONE);
                            }
                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEntranceIndicatorView != null) {
                                mEntranceIndicatorView.setVisibility(VISIBLE);
                            }
                        }
                    });
                }
                // Before setDate's load has built the map, this call changes no active flags.
                if (mIndexSparseArray == null) {
                    return;
                }
                ArrayList<SettleActivityBean> list = MenuStore.getActiveList();
                for (SettleActivityBean item : list) {
                    // Ids not in the current menu come back as -1 and are skipped, so hidden items
                    // cost no UI post.
                    Integer index = mIndexSparseArray.get(item.getPos(), -1);
                    if (index == -1) {
                        continue;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result of -1 leaves the flag unchanged and 0 means active; for
                            // example id 5 with the global setting on gives 0, so that item
                            // becomes active.
                            int pos = getActiveByPos(item.getPos(), finalUrl);
                            if (pos == -1) {
                                return;
                            }
                            dataSourceList_sc.get(index).setActive(pos == 0);
                            mPageMenuLayout.notifyData(index);
                        }
                    });
                }
            }
        });
    }

    // 0 = active, 1 = inactive, -1 = item has no active state
    public int getActiveByPos(int i, String finalUrl) {
        // Each listed case reads one setting for a fixed menu id; id 32 and any unlisted id give
        // -1, which show treats as no change, and id 32 is instead set through setHandActive.
        switch (i) {
            case 5:
                return GlobalSettings.isEnabled() ? 0 : 1;
            case 47:
                return !SiteSettings.isEnabledFor(finalUrl) ? 1 : 0;
            case 48:
                return !isUa(finalUrl) ? 1 : 0;
            case 52:
                return !AppConfig.getInstance().isEnabled() ? 1 : 0;
            case 53:
                return !ActivityStateHelper.with((Activity) mContext).isActive() ? 1 : 0;
            case 32:
                return -1;
            case 35:
                // Only a positive level counts as on, so a level of 0 or below reports inactive.
                return !(BaseApplication.getInstance().getActiveLevel() > 0) ? 1 : 0;
            case 7:
                return !BaseApplication.getInstance().isNightMode() ? 1 : 0;
        }
        return -1;
    }

    /**
     * Returns true only when UaManager's map has an entry for the HomeActivity's current tab key;
     * any exception, including a context that is not a HomeActivity, yields false.
     */
    public boolean isUa(String url) {
        try {
            mCurrenturl = ((HomeActivity) mContext).currentUrl;
            Map<String, String> map = UaManager.getInstance().getUaMap();
            String domain = ((HomeActivity) mContext).webTab.getKey();
            if (map.containsKey(domain)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets id 32's flag directly, since getActiveByPos leaves that id alone; the index is looked
     * up on the calling thread, which needs the map from setDate's load, and the change is posted
     * to the UI thread.
     */
    public void setHandActive(boolean b) {
        Integer index = mIndexSparseArray.get(32, -1);
        if (index == -1) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataSourceList_sc.get(index).setActive(b);
                mPageMenuLayout.notifyData(index);
            }
        });
    }


    /**
     * Wraps the given list for the slot setters, while the paged items are reloaded from MenuStore
     * by MenuLoadTask on a pool thread, independent of that list.
     */
    public void setDate(ArrayList<MenuItemBean> mLists) {
        mAdapter = new MenuAdapter(mLists);
        GeekThreadPools.executeWithGeekThreadPool(new MenuLoadTask(this));

    }

    /**
     * Returns at once when the mode matches the last applied state. Otherwise it repaints the
     * background of each attached shortcut child, a CardView by card color and a MimicryLayout by
     * inner color, then calls notifyDataAll on the paged menu, whose cells read the night mode
     * when bound.
     */
    public void changeNight(boolean night) {
        if (currentStatu == night)
            return;
        if (night) {
            if (mRv_icons != null) {
                // Only attached children are visited; views created later take their color in
                // onCreateViewHolder.
                for (int i = 0; i < mRv_icons.getChildCount(); i++) {
                    View rootView = mRv_icons.getChildAt(i);
                    View nightgrayview = rootView.findViewById(R.id.ll_bg);
                    if (nightgrayview instanceof CardView) {
                        CardView cardView = (CardView) nightgrayview;
                        cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
                    } else if (nightgrayview instanceof MimicryLayout) {
                        ((MimicryLayout) nightgrayview).setInnerColor(mContext.getResources().getColor(R.color.nightgray));
                    }
                }
            }
            if (mPageMenuLayout != null) {
                mPageMenuLayout.notifyDataAll();
            }
        } else {
            if (mRv_icons != null) {
                for (int i = 0; i < mRv_icons.getChildCount(); i++) {
                    View rootView = mRv_icons.getChildAt(i);
                    View nightgrayview = rootView.findViewById(R.id.ll_bg);
                    if (nightgrayview instanceof CardView) {
                        CardView cardView = (CardView) nightgrayview;
                        cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.daygray));
                    } else if (nightgrayview instanceof MimicryLayout) {
                        ((MimicryLayout) nightgrayview).setInnerColor(mContext.getResources().getColor(R.color.daygray));

                    }
                }
            }
            if (mPageMenuLayout != null) {
                mPageMenuLayout.notifyDataAll();
            }

        }
        // Recorded only after the repaint, so a later call with the same mode is skipped.
        currentStatu = night;
    }

    /**
     * Inflates reside_popmenu into this view, caches the root and icon list, seeds currentStatu,
     * then builds the four shortcut beans on a pool thread and attaches the adapter on the UI
     * thread.
     */
    public void initView(Context context) {
        mContext = context;
        inflater = ((Activity) context).getLayoutInflater();
        mRootView = inflater.inflate(R.layout.reside_popmenu, this);
        mCl_root = mRootView.findViewById(R.id.cl_root);
        currentStatu = BaseApplication.getInstance().isNightMode();
        mRv_icons = mRootView.findViewById(R.id.rv_icons);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        layoutManager.J2(0);
        mRv_icons.setLayoutManager(layoutManager);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<MenuItemBean> list = new ArrayList<>();
                // The first icon depends on the night mode id: any id other than -1 shows
                // left_menu_sum, -1 shows left_menu_night. The last argument is the id the click
                // switch reads.
                list.add(new MenuItemBean(mContext.getString(R.string.night_mode), BaseApplication.getInstance().getNightModeId() != -1 ? R.drawable.left_menu_sum : R.drawable.left_menu_night, 0));
                list.add(new MenuItemBean(mContext.getString(R.string.collect), R.drawable.left_menu_book, 1));
                list.add(new MenuItemBean(mContext.getString(R.string.download), R.drawable.left_menu_download, 2));
                list.add(new MenuItemBean(mContext.getString(R.string.hisotry), R.drawable.left_menu_history, 3));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LeftIconAdapter adapter = new LeftIconAdapter(list, mContext);
                        mRv_icons.setAdapter(adapter);
                    }
                });
            }
        });
    }

    public void setPad(boolean isPad) {
        this.isPad = isPad;

    }

    /**
     * Receives a position code and the tapped view; the night shortcut sends 13 with its view, and
     * paged item taps send -1 with null.
     */
    public interface BottomCallback {
        void onMenuItemClick(int pos, View buttonView);
    }

    /**
     * Each bean's id, not its position, chooses the action on click.
     */
    public class LeftIconAdapter extends RecyclerView.Adapter<LeftIconAdapter.IconViewHolder> {
        private final ArrayList<MenuItemBean> items;
        private final Context context;
        private String title = "";

        public LeftIconAdapter(ArrayList<MenuItemBean> data_list, Context mct) {
            items = data_list;
            context = mct;
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate;
            if (isPad)
                inflate = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.yj_left_item_normal, parent, false);
            else
                inflate = LayoutInflater.from(parent.getContext())
                        .inflate(ThemeManager.getInstance().getLeftItemLayout(), parent, false);
            IconViewHolder holder = new IconViewHolder(inflate);
            // Any background that is not a CardView is cast to MimicryLayout, so a layout's ll_bg
            // must be one of the two.
            if (holder.backgroundView instanceof CardView) {
                CardView cardView = (CardView) holder.backgroundView;
                cardView.setCardBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
            } else {
                ((MimicryLayout) holder.backgroundView).setInnerColor(context.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            position = holder.q();
            holder.iconView.setImageResource(items.get(position).getIcon());
            int finalPosition = position;
            holder.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 0 switches its icon against the night mode id, redraws the row and
                    // reports code 13 if a callback is set; with id -1 the icon becomes
                    // left_menu_sum, which initView shows for any other id. Ids 1 to 3 post a book
                    // event or open downloads or history; other ids do nothing.
                    switch (items.get(finalPosition).getId()) {
                        case 0:
                            if (BaseApplication.getInstance().getNightModeId() == -1) {
                                items.get(finalPosition).setIcon(R.drawable.left_menu_sum);
                            } else {
                                items.get(finalPosition).setIcon(R.drawable.left_menu_night);
                            }
                            notifyDataSetChanged();
                            if (mBottomCallback != null) {
                                mBottomCallback.onMenuItemClick(13, v);
                            }
                            break;
                        case 1:
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.
                                    Type.NEWINTENT, "openBooki"));
                            break;
                        case 2:
                            DownloadLauncher.open(context);
                            break;
                        case 3:
                            HistoryLauncher.open(context);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            View backgroundView;

            public IconViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_full);
                backgroundView = itemView.findViewById(R.id.ll_bg);
            }
        }
    }


    /**
     * Wraps the bean list from setDate; setAlway and setReadShelf edit its beans by fixed slot.
     */
    class MenuAdapter extends BaseAdapter {

        ArrayList<MenuItemBean> menuItems;

        public MenuAdapter(ArrayList<MenuItemBean> menuItemBeans) {
            this.menuItems = menuItemBeans;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public MenuItemBean getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position2, View convertView, ViewGroup parent) {
            final int position = position2;
            View view;
            // Each call inflates a fresh view without reusing convertView, so the day or night
            // colors are always read anew.
            if (isPad)
                view = inflater.inflate(R.layout.item_menu_normal, null);
            else
                view = inflater.inflate(ThemeManager.getInstance().getMenuItemLayout(), null);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_title = view.findViewById(R.id.tv_title);
            iv_icon.setImageResource(menuItems.get(position).getIcon());
            tv_title.setText(menuItems.get(position).getName());
            // Exact class comparison: only a MimicryLinnerLayout itself takes the inner color; a
            // subclass or any other view is cast to CardView.
            if (view.findViewById(R.id.ll_bg).getClass() == MimicryLinnerLayout.class) {
                MimicryLinnerLayout ll_bg = view.findViewById(R.id.ll_bg);
                ll_bg.setInnerColor(mContext.getResources().getColor(BaseApplication.getInstance().isNightMode()
                        ? R.color.nightgray : R.color.daygray));
            } else {
                CardView cardView = view.findViewById(R.id.ll_bg);
                cardView.setCardBackgroundColor(mContext.getResources().getColor(BaseApplication.getInstance().isNightMode()
                        ? R.color.nightgray : R.color.daygray));
            }
            tv_title.setTextColor(mContext.getResources().getColor(BaseApplication.getInstance().isNightMode()
                    ? R.color.nightgraytext : R.color.left_fonts_color));

            return view;

        }

    }
}
