/*
 * Shows a centred AnyLayer dialog holding a GridView of launcher icons, with the adapter supplied
 * by the theme manager over the caller's list. Item clicks arrive as ItemClickEvent through
 * EventBus rather than through a grid listener. Type 0 closes the dialog and posts the chosen icon
 * as JSON in a sticky HomeFragmentChange. Other types open an IconEditDialog whose save writes
 * through LauncherIconDao. The constructor shows the dialog and registers it. show() registers it
 * again if needed and adds a dismiss listener that unregisters it, and it refreshes the adapter
 * when markDataChanged set the flag.
 */
package com.norvanex.modulecommon.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import app.database.dao.LauncherIconDao;
import app.util.BrowserConfig;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduletheme.HomeThemeManager;
import app.browser.AiHostActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import per.goweii.anylayer.AnyLayer;
import com.norvanex.modulebase.events.ItemClickEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LauncherGridDialog {

    /**
     * Built once in the constructor and reused by every later show() and dismiss.
     */
    private final per.goweii.anylayer.dialog.DialogLayer dialog;
    private GridView gridView;
    /**
     * This is the caller's list object, also handed to the adapter, so positions from
     * ItemClickEvent index straight into it.
     */
    private final ArrayList<LauncherIconBean> items;
    private int columnCount;
    private BaseAdapter adapter;
    /**
     * Set by markDataChanged and cleared by show() after it notifies the adapter.
     */
    boolean dataChanged = false;
    private Activity activity;

    public LauncherGridDialog(Activity activity, int columnCount, ArrayList<LauncherIconBean> items) {
        this.items = items;
        this.activity = activity;
        this.columnCount = columnCount;
        dialog = AnyLayer.dialog(activity)
                .contentView(HomeThemeManager.getInstance().getDialogMoreLayout())
                .backgroundColorInt(SettingsCache.getInstance().getThemeMode())
                .avoidStatusBar(true)
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
        // The grid lookup and adapter setup run after show(), against the views of the shown
        // layer.
        dialog.show();
        initGridView();
        refreshGrid();
        // Registration is what makes onItemClick receive posted ItemClickEvents.
        EventBus.getDefault().register(this);
    }

    private void refreshGrid() {
        // The first call creates and binds the adapter. Later calls only notify it, because the
        // adapter reads the same list.
        if (adapter == null) {
            adapter = HomeThemeManager.getInstance().createGridAdapter(activity, items);
            gridView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
    }

    private void showIconMenu(int position) {
        // The grid closes before the editor opens, so the two are never shown together.
        dialog.dismiss();
        IconEditDialog iconEditDialog = new IconEditDialog(activity, items.get(position), null, new IconEditDialog.IconEditCallback() {
            @Override
            public boolean onSaveIntercept(LauncherIconBean icon) {
                // A save persists the edited icon and posts UpdateGridFirstEvent for subscribers
                // to redraw.
                LauncherIconDao.updateIcon(icon);
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                return true;
            }

            @Override
            public void onEditFinished(LauncherIconBean icon) {
                ((AiHostActivity) activity).setIconEditDialog(null);
            }
        });
        // The host activity must be an AiHostActivity; it keeps this editor until onEditFinished
        // clears it.
        iconEditDialog.show4();
        ((AiHostActivity) activity).setIconEditDialog(iconEditDialog);
    }

    private void openIcon(int position) {
        dialog.dismiss();
        LauncherIconBean iconBean = items.get(position);
        Gson gson = BrowserConfig.getInstance().getGson();
        // Posting it sticky lets a subscriber that registers after the post still receive the
        // icon's JSON.
        EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, gson.toJson(iconBean), 0));
    }

    public void initGridView() {
        gridView = (GridView) dialog.getView(R.id.sc_app);
    }

    public void markDataChanged(ArrayList<LauncherIconBean> arrayList) {
        // Only the flag is recorded; the notify waits until the next show().
        dataChanged = true;
    }

    public boolean dismissIfShowing() {
        // Returns true only when a visible dialog was just closed.
        if (dialog.isShown()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public void show() {
        // A dismiss unregisters the dialog, so a reopen has to register it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        dialog.show();
        dialog.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {}

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                // stop receiving item clicks once the dialog is gone
                if (EventBus.getDefault().isRegistered(LauncherGridDialog.this)) {
                    EventBus.getDefault().unregister(LauncherGridDialog.this);
                }
            }
        });
        try {
            if (dataChanged) {
                // If the adapter has never been created, the flag is cleared without any notify.
                if (adapter != null) adapter.notifyDataSetChanged();
                dataChanged = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateTheme() {
        if (dialog != null) {
            dialog.backgroundColorInt(SettingsCache.getInstance().getThemeMode());
            if (gridView != null) {
                // The grid is recoloured only when the app theme is 1, and only the child views
                // currently attached are touched.
                if (BaseApplication.getAppContext().getAppTheme() == 1) {
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        // Children without an item_image view are skipped.
                        if (gridView.getChildAt(i).findViewById(R.id.item_image) != null) {
                            ViewGroup viewGroup = (ViewGroup) gridView.getChildAt(i);
                            MimicryLayout iva = viewGroup.findViewById(R.id.item_image);
                            iva.setInnerColor((SettingsCache.getInstance().getThemeMode()));
                            TextView title = viewGroup.findViewById(R.id.item_title);
                            title.setTextColor(activity.getResources().getColor(R.color.left_fonts_color));
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(ItemClickEvent browserItemMenuTitleClicked) {
        // type 0 opens the icon, any other type opens the icon editor
        if (browserItemMenuTitleClicked.getType() == 0) {
            openIcon(browserItemMenuTitleClicked.getPosition());
        } else {
            showIconMenu(browserItemMenuTitleClicked.getPosition());
        }
    }
}
