/*
 * Builds small icon-and-label menu grids for different screens of the app and shows them in one
 * RecyclerView. Each show method builds a list of icon and label pairs, picking night-mode icons
 * where it checks that flag, then swaps in a new MenuAdapter on the UI thread, usually with a grid
 * whose column count equals the item count. The adapter uses a string menu key to choose the row
 * layout, the colours and, for some keys, the icon for each position. Taps go back through the
 * view's single shared PosCallBack as a bare position, so item order in each list is the contract
 * between the show methods, the adapter and the callbacks.
 */
package com.norvanex.modulefunc.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;
import app.util.RelativeTimeFormatter;
import app.util.ScreenUtils;

import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import custom.PrivacyBackupHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * A grid RecyclerView that any of the show methods can refill with a different menu, with nothing
 * kept between them except the layout manager and the current callback.
 */
public class MutiCtrolRecycleView extends RecyclerView {

    /**
     * Stored from the constructor and cast to Activity by every show method to reach
     * runOnUiThread, so the view must be created with an Activity context or those casts throw
     * ClassCastException.
     */
    private Context context;
    /**
     * Replaced on each show call; the view never keeps an older adapter once a new menu is shown.
     */
    private MenuAdapter menuAdapter;

    /**
     * Shared by all menus: it is read at tap time by the adapter's click listener, so it belongs
     * to whichever menu set it last. Only showQuickButtonMenu and showResideBottomMenu set it
     * themselves; for the other menus the caller must set it with setPosCallBack.
     */
    PosCallBack posCallBack;

    public MutiCtrolRecycleView(Context context) {
        super(context);
        setupView(context);
    }

    public MutiCtrolRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * Goes through the two-argument constructor, so setupView runs exactly once for this form as
     * well.
     */
    public MutiCtrolRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Gives the view a default four-column grid before any menu is shown; showCloudSyncMenu and
     * showQuickButtonMenu set no layout manager of their own, so they keep this one or whatever
     * grid a previous show call left.
     */
    private void setupView(Context context) {
        setLayoutManager(new WrapContentGridLayoutManager(context, 4));
        this.context = context;
        // Runs for each touch event that reaches this view, before the RecyclerView handles it
        // itself.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Turns interception back on in the parent, so an enclosing scrolling container
                // can still take over a drag that starts on the menu.
                if (v.getParent() != null)
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                // Returning false leaves the event unconsumed, so the RecyclerView's own touch
                // handling and the item click listeners still run.
                return false;
            }
        });
    }

    /**
     * Shows a four-item menu whose first label reports cloud sync state; it keeps the current
     * layout manager, which is four columns unless another show call changed it.
     */
    public void showCloudSyncMenu() {
        //云同步
        UserMsgBean userMsgBean = UserSession.getUserMsg();
        // Default label, kept only if none of the cases below replaces it.
        String json = getContext().getString(R.string.yun_syc);
        // The label is chosen in priority order: no logged-in user beats a disabled preference,
        // which beats a missing upload time. For example, a logged-in user with the preference off
        // gets the isclose text even when an upload time is stored.
        if (userMsgBean == null) {
            json = getContext().getString(R.string.nologin);
        } else {
            // The preference counts as on when it has never been saved, because of the true
            // default.
            if (!BookmarkPrefs.getBoolean("UserPreference_cbtonet", true)) {
                json = getContext().getString(R.string.isclose);
            } else {
                // The time is stored as a string; "-1" is the default and means no upload has been
                // recorded.
                String lastUploadTime = BookmarkPrefs.getString("LASTUPLOADBOOKTIMEv2", "-1");
                if (TextUtils.equals(lastUploadTime, "-1")) {
                    json = getContext().getString(R.string.yun_syc);
                } else {
                    // Read as epoch milliseconds and turned into relative text; a stored value
                    // that is not a decimal long makes parseLong throw NumberFormatException here.
                    long l = Long.parseLong(lastUploadTime);
                    json = RelativeTimeFormatter.format(new Date(l));
                }
            }
        }
        // The label is copied into a final local so the list code below and the UI-thread runnable
        // can both use it.
        final String finalJson = json;
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        // The flag is read once, when the list is built, so switching night mode later needs
        // another show call to pick up the matching icons.
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.flush_white, finalJson));
            menuItems.add(new IntStringBean(R.drawable.docadd_white, getContext().getString(R.string.doc_manage)));
            menuItems.add(new IntStringBean(R.mipmap.bar_more_white, getContext().getString(R.string.reside_simple_0)));
            menuItems.add(new IntStringBean(R.drawable.editpan_white, getContext().getString(R.string.edit_s)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.flush, finalJson));
            menuItems.add(new IntStringBean(R.drawable.docadd, getContext().getString(R.string.doc_manage)));
            menuItems.add(new IntStringBean(R.mipmap.bar_more, getContext().getString(R.string.reside_simple_0)));
            menuItems.add(new IntStringBean(R.drawable.editpan, getContext().getString(R.string.edit_s)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the "initCollectEditData" key, which falls through to the adapter's default
                // layout and text colour.
                menuAdapter = new MenuAdapter(menuItems, context, "initCollectEditData");
                setAdapter(menuAdapter);
            }
        });
    }

    /**
     * Five actions in a five-column grid, so all of them fit on one row.
     */
    public void showCollectFullEditMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.delete)));
            menuItems.add(new IntStringBean(R.drawable.collect_top_white, getContext().getString(R.string.settop)));
            menuItems.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes_white, getContext().getString(R.string.mfinish)));
            menuItems.add(new IntStringBean(R.drawable.dianmore_white, getContext().getString(R.string.more)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.delete)));
            menuItems.add(new IntStringBean(R.drawable.collect_top, getContext().getString(R.string.settop)));
            menuItems.add(new IntStringBean(R.drawable.collect_selectall, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes, getContext().getString(R.string.mfinish)));
            menuItems.add(new IntStringBean(R.drawable.dianmore_black, getContext().getString(R.string.more)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //五格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 5);
                // The layout manager is set before the adapter so the new item count is laid out
                // against the new column count in the same pass.
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initCollectEditData");
                setAdapter(menuAdapter);
            }
        });
    }

    /**
     * Two actions in a two-column grid; the "initDownloadData" key takes the adapter's default
     * styling.
     */
    public void showDownloadMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.add_white, getContext().getString(R.string.add_task)));
            menuItems.add(new IntStringBean(R.drawable.editpan_white, getContext().getString(R.string.edit_s)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.add, getContext().getString(R.string.add_task)));
            menuItems.add(new IntStringBean(R.drawable.editpan, getContext().getString(R.string.edit_s)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //二格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 2);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initDownloadData");
                setAdapter(menuAdapter);
            }
        });
    }

    /**
     * Four actions in a four-column grid, all styled by the adapter's default branch.
     */
    public void showDownloadEditMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.delete)));
            // Shares the trash icon with the delete entry above and differs from it only by its
            // label.
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.fragment_downloaded_text_0)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes_white, getContext().getString(R.string.mfinish)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.collect_selectall, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.delete)));
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.fragment_downloaded_text_0)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes, getContext().getString(R.string.mfinish)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //四格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 4);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initDownloadEditData");
                setAdapter(menuAdapter);
            }
        });
    }

    /**
     * Three actions in a three-column grid under the "initHistoryData" key; the first two share
     * the trash icon and differ only by label.
     */
    public void showHistoryMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.deleteall)));
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.clear_same)));
            menuItems.add(new IntStringBean(R.drawable.editpan_white, getContext().getString(R.string.edit_s)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.deleteall)));
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.clear_same)));
            menuItems.add(new IntStringBean(R.drawable.editpan, getContext().getString(R.string.edit_s)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //三格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 3);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initHistoryData");
                setAdapter(menuAdapter);
            }
        });
    }

    /**
     * Same icons and key as the collect edit menu above, minus the top and more entries, laid out
     * in three columns.
     */
    public void showCollectEditMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.delete)));
            menuItems.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes_white, getContext().getString(R.string.mfinish)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.delete)));
            menuItems.add(new IntStringBean(R.drawable.collect_selectall, getContext().getString(R.string.label_select_all)));
            menuItems.add(new IntStringBean(R.drawable.collect_yes, getContext().getString(R.string.mfinish)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //三格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 3);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initCollectEditData");
                setAdapter(menuAdapter);
            }
        });
    }


    /**
     * Two-item form of the history menu: it shares the "initHistoryData" key but drops the
     * clear_same entry.
     */
    public void showHistoryCompactMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.collect_trash_white, getContext().getString(R.string.deleteall)));
            menuItems.add(new IntStringBean(R.drawable.editpan_white, getContext().getString(R.string.edit_s)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.collect_trash, getContext().getString(R.string.deleteall)));
            menuItems.add(new IntStringBean(R.drawable.editpan, getContext().getString(R.string.edit_s)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //二格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 2);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initHistoryData");
                setAdapter(menuAdapter);
            }
        });
    }


    /**
     * Three actions whose text colour is set by the adapter's "initOtherTabData" branch.
     */
    public void showOtherTabMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        // White icons are also used when isOpenIncognitog() is above zero, matching the adapter,
        // which uses white text for this key in the same case.
        if (BaseApplication.getAppContext().isNightMode() || BaseApplication.getAppContext().isOpenIncognitog() > 0) {
            menuItems.add(new IntStringBean(R.drawable.flush_white, getContext().getString(R.string.tongbu)));
            menuItems.add(new IntStringBean(R.drawable.reside_share_new_white, getContext().getString(R.string.send_dev)));
            menuItems.add(new IntStringBean(R.drawable.reside_settle_new_white, getContext().getString(R.string.settle)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.flush, getContext().getString(R.string.tongbu)));
            menuItems.add(new IntStringBean(R.drawable.reside_share_new, getContext().getString(R.string.send_dev)));
            menuItems.add(new IntStringBean(R.drawable.reside_settle_new, getContext().getString(R.string.settle)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //三格
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 3);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initOtherTabData");
                setAdapter(menuAdapter);
            }
        });
    }


    /**
     * Builds four fixed shortcuts and installs a callback that turns a tapped position into a
     * command string; the icons placed in the list are replaced by the adapter, which picks an
     * icon for each position under this key.
     */
    public void showQuickButtonMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();

        // The same drawable variable is reused for each entry, so list order is the only link
        // between an entry and its command in the callback below.
        int drawable = R.drawable.reside_plug;
        // The first label switches between two texts when either check returns true; its command
        // stays the same.
        String js = PrivacyBackupHelper.disableTracking() || DeviceUtils.isEnabled() ? getContext().getString(R.string.plug) : getContext().getString(R.string.script);
        menuItems.add(new IntStringBean(drawable, js));

        drawable = R.drawable.reside_bookmark;
        String shoucang = getContext().getString(R.string.bookmark_s);
        menuItems.add(new IntStringBean(drawable, shoucang));

        drawable = R.drawable.reside_download;
        String download = getContext().getString(R.string.download_s);
        menuItems.add(new IntStringBean(drawable, download));

        drawable = R.drawable.reside_history;
        String history = getContext().getString(R.string.hisotry);
        menuItems.add(new IntStringBean(drawable, history));

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps the current layout manager, unlike most show methods.
                menuAdapter = new MenuAdapter(menuItems, context, "initQuickButton");
                setAdapter(menuAdapter);

                // Replaces any callback that was set before, so after this call taps on any menu
                // in this view go through this mapping until setPosCallBack is called again.
                setPosCallBack(new MutiCtrolRecycleView.PosCallBack() {
                    @Override
                    public void onPositionSelected(int pos) {
                        // Positions 0 to 3 match the four entries in the order added above. Any
                        // other position keeps -1 and still posts, as the string "-1".
                        int cmd = -1;
                        switch (pos) {
                            case 0:
                                cmd = 37;
                                break;
                            case 1:
                                cmd = 2;
                                break;
                            case 2:
                                cmd = 8;
                                break;
                            case 3:
                                cmd = 3;
                                break;
                        }
                        // The command goes out as a decimal string. For example, tapping position
                        // 2 gives cmd 8, which is posted as "8" with type DIFINEDFUC on the
                        // default EventBus.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, cmd + ""));
                    }
                });
            }
        });
    }


    /**
     * Four bottom actions in a four-column grid; only the second label changes with night mode,
     * while the icons are the same in both branches.
     */
    public void showResideBottomMenu() {
        ArrayList<IntStringBean> menuItems = new ArrayList<>();
        if (BaseApplication.getAppContext().isNightMode()) {
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_settings, getContext().getString(R.string.settle)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_night, getContext().getString(R.string.closeYeJian)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_share, getContext().getString(R.string.share)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_exit, getContext().getString(R.string.btn_exit)));
        } else {
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_settings, getContext().getString(R.string.settle)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_night, getContext().getString(R.string.night_mode)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_share, getContext().getString(R.string.share)));
            menuItems.add(new IntStringBean(R.drawable.ic_bottom_exit, getContext().getString(R.string.btn_exit)));
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getContext(), 4);
                setLayoutManager(layoutManager);
                menuAdapter = new MenuAdapter(menuItems, context, "initResideBottom");
                setAdapter(menuAdapter);
                // Installs its own mapping and replaces any earlier callback, as
                // showQuickButtonMenu does.
                setPosCallBack(new MutiCtrolRecycleView.PosCallBack() {
                    @Override
                    public void onPositionSelected(int pos) {
                        // Each position posts a fixed command string; a position outside 0 to 3
                        // posts nothing, unlike the quick-button mapping.
                        switch (pos) {
                            case 0:
                                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                                        "12"));
                                break;
                            case 1:
                                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                                        "7"));
                                break;
                            case 2:
                                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                                        "10"));
                                break;
                            case 3:
                                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                                        "39"));
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Adapter shared by all menus here; its menuKey decides the row layout, the colouring, whether
     * icons come from the list or from the position, and the text colour.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemHolder> {

        /**
         * Held by reference, not copied, so getItemCount and binding always see the caller's list.
         */
        private final ArrayList<IntStringBean> items;
        /**
         * Used only to resolve the colour resource for the "initPlugWindowData" key.
         */
        private final Context context;
        /**
         * Compared by exact string equality in each branch below; a key that matches no branch
         * gets the default layout and the default text colour.
         */
        private final String menuKey;

        public MenuAdapter(ArrayList<IntStringBean> items, Context context, String menuKey) {
            this.items = items;
            this.context = context;
            this.menuKey = menuKey;
        }

        /**
         * Chooses the row layout from the key alone, so every row of one adapter uses the same
         * layout and viewType is not needed.
         */
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (TextUtils.equals(menuKey, "initResideBottom")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_icon_txt_small, parent, false);
            } else if (TextUtils.equals(menuKey, "initResideCenter")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_icon_txt_small_margin, parent, false);
            } else if (TextUtils.equals(menuKey, "initQuickButton") ||
                    TextUtils.equals(menuKey, "initPwData") ||
                    TextUtils.equals(menuKey, "initPwEditData")) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_icon_txt_color, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_icon_txt, parent, false);
            }
            // Every layout chosen above must contain the three ids ItemHolder looks up, or binding
            // fails on a null view.
            return new ItemHolder(view);
        }

        /**
         * Binds in three stages: label text, then the icon (tinted and on a rounded background for
         * four keys), then the text colour, and finally a click listener for this position.
         */
        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            IntStringBean item = items.get(position);
            holder.textView.setText(item.getText());

            // These four keys get a coloured rounded icon background and a tint chosen by
            // position, and their icon drawable is also picked by position.
            if (TextUtils.equals(menuKey, "initQuickButton") ||
                    TextUtils.equals(menuKey, "initResideBottom") ||
                    TextUtils.equals(menuKey, "initPwData") ||
                    TextUtils.equals(menuKey, "initPwEditData")) {
                // Uses getNightModeParent(), which is a different call from the isNightMode() used
                // by the show methods when they pick icons.
                boolean isNight = BaseApplication.getAppContext().getNightModeParent();
                // Zero is a fully transparent ARGB value, so any position not matched in the
                // switches below gets no visible background and a black tint.
                int bgColor = 0;
                int iconColor = android.graphics.Color.BLACK;

                if (TextUtils.equals(menuKey, "initQuickButton")) {
                    if (isNight) {
                        switch (position) {
                            case 0:
                                bgColor = Color.parseColor("#1F2937");
                                iconColor = Color.WHITE;
                                break;
                            case 1:
                                // Alpha works out in integer math as 255 * 2 / 10 = 51, about 20%
                                // opacity over the given RGB; the same alpha is used for the other
                                // night tints.
                                bgColor = Color.argb(255 * 2 / 10, 49, 72, 217);
                                iconColor = Color.parseColor("#60A5FA");
                                break;
                            case 2:
                                bgColor = Color.argb(255 * 2 / 10, 79, 70, 229);
                                iconColor = Color.parseColor("#818CF8");
                                break;
                            case 3:
                                bgColor = Color.argb(255 * 2 / 10, 147, 51, 234);
                                iconColor = Color.parseColor("#C084FC");
                                break;
                        }
                    } else {
                        switch (position) {
                            case 0:
                                bgColor = Color.parseColor("#1F2937");
                                iconColor = Color.WHITE;
                                break;
                            case 1:
                                bgColor = Color.parseColor("#EFF6FF");
                                iconColor = Color.parseColor("#3148D9");
                                break;
                            case 2:
                                bgColor = Color.parseColor("#EEF2FF");
                                iconColor = Color.parseColor("#4F46E5");
                                break;
                            case 3:
                                bgColor = Color.parseColor("#FAF5FF");
                                iconColor = Color.parseColor("#9333EA");
                                break;
                        }
                    }
                } else if (TextUtils.equals(menuKey, "initResideBottom")) {
                    // Every bottom item shares one background and tint, except position 3, which
                    // uses its own pair in both modes.
                    if (isNight) {
                        bgColor = Color.parseColor("#1F2937");
                        iconColor = Color.parseColor("#9CA3AF");
                        if (position == 3) {
                            bgColor = Color.argb(255 * 2 / 10, 239, 68, 68);
                            iconColor = Color.parseColor("#EF4444");
                        }
                    } else {
                        bgColor = Color.parseColor("#F3F4F6");
                        iconColor = Color.parseColor("#4B5563");
                        if (position == 3) {
                            bgColor = Color.parseColor("#FEF2F2");
                            iconColor = Color.parseColor("#EF4444");
                        }
                    }
                } else if (TextUtils.equals(menuKey, "initPwData")) {
                    // Two-item key with no night-mode branch: the colours are the same in both
                    // modes.
                    switch (position) {
                        case 0:
                            bgColor = Color.parseColor("#FEF2F2");
                            iconColor = Color.parseColor("#EF4444");
                            break;
                        case 1:
                            bgColor = Color.parseColor("#F5F6FB");
                            iconColor = Color.parseColor("#2D2D35");
                            break;
                    }
                } else if (TextUtils.equals(menuKey, "initPwEditData")) {
                    // Three-item key, also with no night-mode branch.
                    switch (position) {
                        case 0:
                            bgColor = Color.parseColor("#F3F4F6");
                            iconColor = Color.parseColor("#9CA3AF");
                            break;
                        case 1:
                            bgColor = Color.parseColor("#FEF2F2");
                            iconColor = Color.parseColor("#EF4444");
                            break;
                        case 2:
                            bgColor = Color.parseColor("#EEF2FF");
                            iconColor = Color.parseColor("#4F46E5");
                            break;
                    }
                }

                // Bottom-menu icons get a 24 dp corner radius and the other three keys get 16 dp,
                // converted to pixels before use.
                int radiusDp = TextUtils.equals(menuKey, "initResideBottom") ? 24 : 16;
                GradientDrawable background = new GradientDrawable();
                background.setColor(bgColor);
                // A new drawable is built for each bind because holders are recycled, and a shared
                // instance would carry one row's colour into another.
                background.setCornerRadius(ScreenUtils.dpToPx(radiusDp));
                holder.iconView.setBackground(background);
                // The colour filter tints the whole icon image, so the drawables set below only
                // supply its shape.
                holder.iconView.setColorFilter(iconColor);

                // The icon from the item list is ignored under these keys; position alone picks
                // the drawable, so the list order must match these branches.
                if (TextUtils.equals(menuKey, "initQuickButton")) {
                    if (position == 0)
                        holder.iconView.setImageResource(R.drawable.ic_menu_extension);
                    else if (position == 1)
                        holder.iconView.setImageResource(R.drawable.ic_menu_3);
                    else if (position == 2)
                        holder.iconView.setImageResource(R.drawable.ic_menu_download);
                    else if (position == 3)
                        holder.iconView.setImageResource(R.drawable.ic_menu_history);
                } else if (TextUtils.equals(menuKey, "initResideBottom")) {
                    if (position == 0) holder.iconView.setImageResource(R.drawable.ic_bottom_settings);
                    else if (position == 1) holder.iconView.setImageResource(R.drawable.ic_bottom_night);
                    else if (position == 2) holder.iconView.setImageResource(R.drawable.ic_bottom_share);
                    else if (position == 3) holder.iconView.setImageResource(R.drawable.ic_bottom_exit);
                } else if (TextUtils.equals(menuKey, "initPwData")) {
                    if (position == 0) holder.iconView.setImageResource(R.drawable.ic_search_header_trash);
                    else if (position == 1) holder.iconView.setImageResource(R.drawable.editpan);
                } else if (TextUtils.equals(menuKey, "initPwEditData")) {
                    if (position == 0) holder.iconView.setImageResource(R.drawable.collect_selectall);
                    else if (position == 1) holder.iconView.setImageResource(R.drawable.collect_trash);
                    else if (position == 2) holder.iconView.setImageResource(R.drawable.collect_yes);
                }
            } else {
                // All other keys show the icon resource stored with the item.
                holder.iconView.setImageResource(item.getIconRes());
            }

            // The text colour chain is separate from the icon chain above, so "initResideBottom"
            // gets both the tinted icon and its own text colours below.
            if (TextUtils.equals(menuKey, "initData")) {
                // The background is always set, either to the highlight or to 0, because a
                // recycled row could otherwise keep the highlight bound earlier at position 1.
                if (position == 1 && BaseApplication.getAppContext().isOpenIncognitog() > 0)
                    holder.rootView.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
                else holder.rootView.setBackgroundResource(0);
                // White text when either night mode or isOpenIncognitog() is on, otherwise black.
                holder.textView.setTextColor((BaseApplication.getAppContext().getNightModeParent() || BaseApplication.getAppContext().isOpenIncognitog() > 0) ?
                        android.graphics.Color.WHITE : android.graphics.Color.BLACK);
            } else if (TextUtils.equals(menuKey, "initCustomFullPlayer")) {
                // White text whatever the mode.
                holder.textView.setTextColor(Color.WHITE);
            } else if (TextUtils.equals(menuKey, "initResideCenter")) {
                // Both branches set the background, so a recycled row never keeps the other mode's
                // background.
                if (BaseApplication.getAppContext().getNightModeParent())
                    holder.rootView.setBackgroundResource(0);
                else holder.rootView.setBackgroundResource(R.drawable.ignore_gray_small_trans);
                holder.textView.setTextColor(BaseApplication.getAppContext().getNightModeParent() ?
                        android.graphics.Color.WHITE : android.graphics.Color.BLACK);
            } else if (TextUtils.equals(menuKey, "initOtherTabData")) {
                holder.textView.setTextColor((BaseApplication.getAppContext().getNightModeParent() || BaseApplication.getAppContext().isOpenIncognitog() > 0) ?
                        android.graphics.Color.WHITE : android.graphics.Color.BLACK);
            } else if (TextUtils.equals(menuKey, "initVideoPlayerData")) {
                holder.textView.setTextColor(Color.WHITE);
            } else if (TextUtils.equals(menuKey, "initPlugWindowData")) {
                // The text colour comes from a resource; getColor(int) on Resources does not
                // resolve theme attributes.
                holder.textView.setTextColor(context.getResources().getColor(R.color.newfont2));
            } else if (TextUtils.equals(menuKey, "initResideBottom")) {
                boolean isNight = BaseApplication.getAppContext().getNightModeParent();
                // Position 3 keeps the same red text in both modes, matching its red icon tint.
                if (position == 3) {
                    holder.textView.setTextColor(Color.parseColor("#EF4444"));
                } else {
                    holder.textView.setTextColor(isNight ? Color.parseColor("#9CA3AF") : Color.parseColor("#6B7280"));
                }
            } else {
                // Default text colour, used by every key no branch above names, including all the
                // collect, download and history keys.
                holder.textView.setTextColor(BaseApplication.getAppContext().getNightModeParent() ? Color.parseColor("#E5E7EB") : Color.parseColor("#1F2937"));
            }

            // The listener captures the position given to this bind, and reads posCallBack from
            // the outer view at tap time, so it uses whichever callback was set last.
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (posCallBack != null) {
                        // Taps do nothing while no callback has been set.
                        posCallBack.onPositionSelected(position);
                    }
                }
            });
        }

        /**
         * The item count is the size of the stored list at the time RecyclerView asks.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the three child views so binding does not search the row's view tree again.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView iconView;
            TextView textView;

            public ItemHolder(View itemView) {
                super(itemView);
                // findViewById returns null when the inflated layout lacks the id, which would
                // fail later in onBindViewHolder.
                rootView = itemView.findViewById(R.id.ll_root);
                iconView = itemView.findViewById(R.id.tv_icon);
                textView = itemView.findViewById(R.id.tv_txt);
            }
        }

    }

    /**
     * Replaces any earlier callback, including one installed by showQuickButtonMenu or
     * showResideBottomMenu; passing null makes taps do nothing.
     */
    public void setPosCallBack(PosCallBack posCallBack) {
        this.posCallBack = posCallBack;
    }

    /**
     * Gets only the adapter position of the tapped row, so each implementation maps positions to
     * actions using the order of its menu's items.
     */
    public interface PosCallBack {
        void onPositionSelected(int position);
    }

    public void setCallBack(ActionCallBack callBack) {
    }


    public interface ActionCallBack {
    }
}
