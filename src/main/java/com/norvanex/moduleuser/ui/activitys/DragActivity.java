/*
 * Runs the screen where the user rearranges and edits home-screen launcher icons, with a draggable
 * grid on top and a horizontal strip of extra entries below it. reloadIcons builds the icon list
 * on a pool thread, merging built icons, place-0 mini programs and stored icons, then swaps the
 * result into the static launcherIcons list on the UI thread and calls setupGrid. Selecting a grid
 * icon sets selectedIcon, which the title dialog, the background picker and the image-upload path
 * all edit, persist through LauncherIconDao and then reload. Saving writes the grid order to
 * LauncherIconPosDao and pushes icons to CloudApiClient when a user is logged in. EventBus events
 * (UpdateGridFirstEvent, IconUpdateEvent) link these paths back to reloadIcons through a separate
 * subscriber object.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.IconUpdateEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulecommon.views.IconEditDialog;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ImageClipperActivity;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.LauncherIconManager;
import com.norvanex.moduleuser.utils.LauncherIconUtils;
import com.norvanex.moduleuser.utils.WebDataUtils;

import app.browser.mode.BrowserKernel;
import app.browser.mode.LayoutMode;
import app.database.dao.LauncherIconDao;
import app.database.dao.LauncherIconPosDao;
import app.database.dao.MiniProgramDao;
import app.image.ImageLoader;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.MmkvPrefs;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import launcher.LauncherIconAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DragActivity extends BaseActivity {

    /**
     * Unregisters the subscriber before posting UpdateGridFirstEvent, so this activity does not
     * reload in response to its own event. Posting it sticky lets a subscriber that registers
     * later still receive it.
     */
    @Override
    public void finish() {
        canRefresh = true;
        unregisterEvents();
        EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
        super.finish();
    }

    /**
     * Holds this activity so anonymous classes can reach it; it is cast to Activity and
     * AppCompatActivity where dialogs need those types.
     */
    Context context;

    /**
     * Static, so the list outlives any one activity instance. The grid adapter is built around
     * this same list object, so the code changes it in place (clear/addAll, swap, remove) and
     * never assigns a new list.
     */
    public static ArrayList<LauncherIconBean> launcherIcons = new ArrayList<>();

    /**
     * Created once by setupGrid; while it is null the grid has no adapter yet and reloadIcons
     * cannot read a current selection from it.
     */
    private LauncherIconAdapter iconAdapter;
    private RecyclerView dragGridView;

    /**
     * Both reloadIcons and loadLightApps return at once and fill their views later from background
     * work, so the grid and the strip appear empty for a moment after creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drag_gridview_layout);

        // Id of the icon to preselect, 0 when the extra is absent; reloadIcons compares it with
        // each icon's id to open the editor for the match.
        selectedId = getIntent().getIntExtra("selectid", 0);

        CustomNewUiHeader cnuhHeader = findViewById(R.id.cnuh_header);
        cnuhHeader.setTitle(R.string.lightappsettle);

        cnuhHeader.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DragActivity.this.finish();
            }
        });

        // Runs before initViews, which reads BookmarkPrefs for the last sync time.
        BookmarkPrefs.migrateFromPrefs(context);

        // Registers the separate subscriber object, not the activity. finish and onDestroy both
        // unregister it, and the isRegistered check makes the second call harmless.
        EventBus.getDefault().register(eventSubscriber);

        initViews();
        reloadIcons();
        loadLightApps();
    }

    private TextView timeText;
    private EditText titleEdit;


    /**
     * Binds every control on the screen and attaches its click handlers; it must run after
     * setContentView because each lookup goes through findViewById.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_parmtxt)).setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
        timeText = (TextView) findViewById(R.id.tv_time);

        lightRecycler = findViewById(R.id.rv_light);


        // Sets canRefresh to true 1000 ms after layout; onGridUpdate reloads only while this flag
        // is true.
        timeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRefresh = true;
            }
        }, 1000);
        // Reads the time of the last successful cloud submit, which uploadIcons writes under this
        // key; the literal default is shown until one succeeds.
        String key = BookmarkPrefs.getString("HOMEICONYUN", "未同步");
        timeText.setText(key);

        dragGridView = (RecyclerView) findViewById(R.id.dragGridView);

        // Column count by home theme: NEWMIMICRY and CHROME get 4 columns; OLD, QUARK, VIA and any
        // other value keep 5.
        int count = 5;
        if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.NEWMIMICRY.getState()) {
            count = 4;
        } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.OLD.getState() ||
                BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.QUARK.getState()) {
            count = 5;
        } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.CHROME.getState()) {
            count = 4;
        } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.VIA.getState()) {
            count = 5;
        }

        WrapContentGridLayoutManager gridlayoutManager = new WrapContentGridLayoutManager(this, count);
        dragGridView.setLayoutManager(gridlayoutManager);


        // saveIcons already calls finish(), but finishing does not stop this handler, so the
        // selected icon is still written and the event is still posted. The subscriber is
        // unregistered by then, so this activity does not reload.
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveIcons();

                if (selectedIcon != null) {
                    LauncherIconDao.updateIcon(selectedIcon);
                }

                EventBus.getDefault().post(new UpdateGridFirstEvent());
            }
        });

        // The theme entry is made visible only under the NEWMIMICRY app theme. Its handler
        // finishes first, then posts a sticky HomeActivityEvent so the home screen can pick it up
        // after it resumes.
        View tvtheme = findViewById(R.id.tv_theme);
        if (BaseApplication.getAppContext().getAppTheme() == LayoutMode.NEWMIMICRY.getState()) {
            tvtheme.setVisibility(View.VISIBLE);
        }
        tvtheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));
            }
        });

        titleEdit = findViewById(R.id.et_title);

        // Request code 2418 is matched in onActivityResult, where a picked image is sent to the
        // clipper under code 2417.
        View upload = findViewById(R.id.ll_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.requestPermission(context, 2418, context.getString(com.norvanex.modulecommon.R.string.permission_icon));
            }
        });

        // Opens a bottom dialog to edit the selected icon's short title (stitle) and choose its
        // background image; nothing opens without a selected icon.
        View intro = findViewById(R.id.ll_intro);
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIcon == null) {
                    ToastUtils.showLongToast(context, getString(R.string.please_choose_icon));
                    return;
                }
                // Reset before binding, so -1 means the stored image is not a "bd" index; onBind
                // overwrites it when the stored image is one.
                selectedIconIndex = -1;
                BottomDialog.show((AppCompatActivity) context, R.layout.dialog_bottom_intro_icon, new BottomDialog.OnBindView() {
                    @Override
                    public void onBind(BottomDialog dialog, View v) {
                        // Captured once at bind time; later edits in the dialog do not change it.
                        String img = selectedIcon.getTitle().getImg();

                        EditText editTextTitle = v.findViewById(R.id.et_title);
                        editTextTitle.setText(selectedIcon.getTitle().getStitle());
                        View ok = v.findViewById(R.id.btn_selectPositive);
                        View no = v.findViewById(R.id.btn_selectCancel);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                            }
                        });
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String postText = editTextTitle.getText().toString();
                                // With no choice made, the index falls back to 5, so confirming
                                // without touching the grid stores "bd5".
                                if (selectedIconIndex == -1) {
                                    selectedIconIndex = 5;
                                }
                                LauncherIconTitleBean titleBean;
                                // The last cell (index bdCount - 1 = 19) means the site's web
                                // icon: the image becomes the URL from UrlUtils.getIconUrl and
                                // mode is set to 1. Any other cell n stores "bd" + n with mode 0;
                                // for example cell 3 stores "bd3".
                                if (selectedIconIndex == bdCount - 1) {
                                    titleBean = selectedIcon.getTitle().setStitle(postText).setImg(UrlUtils.getIconUrl(selectedIcon.getUrl()));
                                    selectedIcon.getTitle().setMode(1);
                                } else {
                                    titleBean = selectedIcon.getTitle().setStitle(postText).setImg("bd" + selectedIconIndex);
                                    selectedIcon.getTitle().setMode(0);
                                }
                                selectedIcon.setTitle(titleBean);
                                // Persists the change first, then tells other screens to refresh
                                // and rebuilds this grid from storage.
                                LauncherIconDao.updateIcon(selectedIcon);

                                EventBus.getDefault().post(new UpdateGridFirstEvent());
                                reloadIcons();
                                dialog.doDismiss();
                            }
                        });


                        // Turns a stored "bd7" into 7 so cell 7 starts highlighted. A non-numeric
                        // remainder throws NumberFormatException, which is caught and leaves -1.
                        try {
                            if (img.startsWith("bd")) {
                                String index = img.replace("bd", "");
                                selectedIconIndex = Integer.parseInt(index);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GridView bgselect = v.findViewById(R.id.gv_bg);
                        bgselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The web-icon cell can be chosen only after Glide has loaded it;
                                // webIconLoaded is set by the listener in getView below.
                                if (position == bdCount - 1) {
                                    if (!webIconLoaded) {
                                        ToastUtils.showToastText(getString(R.string.no_web_icon));
                                        return;
                                    } else {
                                        // notifyDataSetInvalidated makes the grid call getView
                                        // again for every cell, which moves the check mark to the
                                        // new selectedIconIndex.
                                        BaseAdapter adapter = (BaseAdapter) bgselect.getAdapter();
                                        if (adapter != null) {
                                            selectedIconIndex = position;
                                            adapter.notifyDataSetInvalidated();
                                        }
                                    }
                                } else {
                                    BaseAdapter adapter = (BaseAdapter) bgselect.getAdapter();
                                    if (adapter != null) {
                                        selectedIconIndex = position;
                                        adapter.notifyDataSetInvalidated();
                                    }
                                }
                            }
                        });

                        // Sized by bdCount, giving 20 cells; the adapter uses only the array's
                        // length, never its contents.
                        String[] bgs = new String[bdCount];
                        for (int i = 0; i <= 18; i++) {
                            bgs[i] = "" + i;
                        }
                        bgselect.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return bgs.length;
                            }

                            @Override
                            public Object getItem(int i) {
                                return i;
                            }

                            @Override
                            public long getItemId(int i) {
                                return i;
                            }

                            @Override
                            public View getView(int i, View view, ViewGroup viewGroup) {
                                // A new view is inflated on every call and the recycled view is
                                // not reused, so each invalidation also requests the web icon
                                // again.
                                View item = View.inflate(context, R.layout.item_drag_bgselect, null);
                                ImageView s = item.findViewById(R.id.civ_img);
                                View selectimg = item.findViewById(R.id.iv_select);
                                if (i == bgs.length - 1) {
                                    // Skipping the memory and disk caches makes each request fetch
                                    // the icon again. Returning false from both callbacks lets
                                    // Glide go on to show the image or the failure; toasts are
                                    // posted through the app handler.
                                    RequestOptions op = new RequestOptions();
                                    op.skipMemoryCache(true);
                                    op.diskCacheStrategy(DiskCacheStrategy.NONE);
                                    Glide.with(s.getContext())
                                            .load(UrlUtils.getIconUrl(selectedIcon.getUrl()))
                                            .apply(op)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    webIconLoaded = false;
                                                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showToastText(getString(R.string.web_icon_srror));
                                                        }
                                                    });
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    webIconLoaded = true;
                                                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showToastText(getString(R.string.web_icon_success));
                                                        }
                                                    });
                                                    return false;
                                                }
                                            })
                                            .into(s);
                                } else {
                                    // Looks up the bundled image by name at runtime, for example
                                    // cell 4 resolves to mipmap icon_bd4, and loads it at size
                                    // 100.
                                    int id = context.getResources().getIdentifier("icon_bd" + i, "mipmap", context.getPackageName());
                                    ImageLoader.getInstance().loadResource(context, id, s, 100);
                                }

                                // Only the cell whose position equals selectedIconIndex shows the
                                // check mark.
                                if (i == selectedIconIndex)
                                    selectimg.setVisibility(View.VISIBLE);
                                else
                                    selectimg.setVisibility(View.GONE);

                                return item;
                            }
                        });


                        return;
                    }
                });


            }
        });

        View fresh = findViewById(R.id.ll_fresh);
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        View more = findViewById(R.id.ll_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 夜间模式调整
        if (BaseApplication.getAppContext().isNightMode()) {
            fresh.setBackground(null);
            more.setBackground(null);
            upload.setBackground(null);
            intro.setBackground(null);
        }
    }


    /**
     * Number of background cells in the picker: indices 0 to 18 are bundled images and 19 is the
     * web icon.
     */
    private final static int bdCount = 20;
    /**
     * Starts from the intent extra; reloadIcons later copies the adapter's current selection into
     * it so the highlight survives a reload.
     */
    private int selectedId;
    /**
     * Cell chosen in the background picker, or -1 when nothing is chosen.
     */
    private int selectedIconIndex;
    /**
     * Icon that the title dialog, the background picker and the image upload all edit. It stays
     * null until the user taps an icon or a reload finds the preselected id.
     */
    private LauncherIconBean selectedIcon;
    /**
     * Gate for onGridUpdate; while it is false, UpdateGridFirstEvent does not trigger a reload.
     */
    private boolean canRefresh = true;

    /**
     * Stays null until the first cloud fetch succeeds; after that, syncCloudIcons skips the fetch
     * and goes straight to uploadIcons.
     */
    ArrayList<LauncherIconBean> cloudIcons;

    /**
     * Set after a successful submitContent; from then on syncCloudIcons returns at once for the
     * rest of this activity's life.
     */
    private boolean synced = false;


    /**
     * Must run on the UI thread, and reloadIcons calls it through runOnUiThread. The first call
     * creates the adapter, attaches drag support and sets the adapter; later calls only refresh
     * it.
     */
    private void setupGrid() {
        if (iconAdapter == null) {
            iconAdapter = new LauncherIconAdapter(context, launcherIcons, selectedId, new LauncherIconAdapter.IconActionListener() {
                @Override
                public void onDelete(int i) {
                    // Icons with a real id are rows in LauncherIconDao and are deleted there. Id
                    // -1 marks entries that reloadIcons builds from mini programs, and those are
                    // removed from other stores instead.
                    LauncherIconBean bean = launcherIcons.get(i);
                    if (bean.getId() != -1) {
                        LauncherIconDao.deleteById(bean.getId());
                        launcherIcons.remove(i);
                        iconAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UpdateGridFirstEvent());
                    } else {
                        final String url = launcherIcons.get(i).getUrl();
                        // A null key means a mini program: the first place-0 event with the same
                        // URL is deleted on a pool thread. Otherwise the icon is switched off by
                        // writing false under its key in MmkvPrefs.
                        String key = adapters.LauncherIconAdapter.toIconKey(url);
                        if (key == null) {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        List<MiniProgramLists> lists = MiniProgramDao.getAllEvents();
                                        for (MiniProgramLists list : lists) {
                                            MiniProgramEvent event = list.getMiniProgramEvent();
                                            if (event == null)
                                                continue;
                                            if (list.getPlace() == 0) {
                                                if (TextUtils.equals(url, event.getUrl())) {
                                                    MiniProgramDao.deleteByServiceId(event.getId());
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } else {
                            MmkvPrefs.putBoolean(key, false);
                        }
                        // The entry leaves the grid at once, without waiting for the background
                        // delete. The strip is then rebuilt and the manager's cache flag cleared,
                        // so the removed entry can show up in the strip again.
                        launcherIcons.remove(i);
                        iconAdapter.notifyDataSetChanged();
                        loadLightApps();
                        LauncherIconManager.getInstance(context).clearCacheFlag();
                    }
                }

                @Override
                public void onSelect(int i) {
                    // Reads the tapped icon and records its id in the adapter on a pool thread,
                    // then returns to the UI thread to redraw the highlight and open the editor.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            selectedIcon = launcherIcons.get(i);
                            iconAdapter.setSelectedId(selectedIcon.getId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iconAdapter.notifyDataSetChanged();
                                    showIconEditor();
                                }
                            });
                        }
                    });
                }
            });

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                    new ItemTouchHelper.Callback() {
                        @Override
                        public int getMovementFlags
                                (@NonNull RecyclerView recyclerView,
                                 @NonNull RecyclerView.ViewHolder viewHolder) {
                            // Grid layouts allow dragging in all four directions, and others allow
                            // only up and down. A swipe flag of 0 turns swiping off, so onSwiped
                            // is never reached.
                            int dragFlags = (recyclerView.getLayoutManager() instanceof GridLayoutManager)
                                    ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
                                    : (ItemTouchHelper.UP | ItemTouchHelper.DOWN);
                            int swipeFlags = 0;
                            return makeMovementFlags(dragFlags, swipeFlags);
                        }

                        @Override
                        public boolean onMove
                                (@NonNull RecyclerView recyclerView,
                                 @NonNull RecyclerView.ViewHolder source,
                                 @NonNull RecyclerView.ViewHolder target) {
                            int fromPosition = source.getAdapterPosition();
                            int toPosition = target.getAdapterPosition();

                            // Adjacent swaps shift the item step by step. Moving 1 to 4 swaps
                            // (1,2), (2,3) and (3,4), so the item lands at 4 and items 2 to 4 each
                            // move back one, which matches notifyItemMoved.
                            if (fromPosition < toPosition) {
                                for (int i = fromPosition; i < toPosition; i++) {
                                    Collections.swap(launcherIcons, i, i + 1);
                                }
                            } else {
                                for (int i = fromPosition; i > toPosition; i--) {
                                    Collections.swap(launcherIcons, i, i - 1);
                                }
                            }

                            iconAdapter.notifyItemMoved(fromPosition, toPosition);
                            // Returning true confirms the move. The new order is only in memory
                            // until saveIcons writes it to LauncherIconPosDao.
                            return true;
                        }

                        @Override
                        public void onSwiped
                                (@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                            // 不支持滑动删除
                        }
                    });

            itemTouchHelper.attachToRecyclerView(dragGridView);

            dragGridView.setAdapter(iconAdapter);
        } else {
            iconAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Runs on the UI thread. For an id -1 icon it hides the edit controls and shows the tip. For
     * any other icon it fills the title field, shows the controls and opens IconEditDialog.
     */
    private void showIconEditor() {
        if (selectedIcon.getId() == -1) {
            View ctrol = findViewById(R.id.ll_ctrol);
            ctrol.setVisibility(View.GONE);
            View light = findViewById(R.id.tv_lighttip);
            if (light.getVisibility() == View.GONE)
                light.setVisibility(View.VISIBLE);
            return;
        }
        titleEdit.setText(selectedIcon.getTitle().getTitle());
        View view = findViewById(R.id.ll_ctrol);
        if (view.getVisibility() == View.GONE)
            view.setVisibility(View.VISIBLE);
        View light = findViewById(R.id.tv_lighttip);
        if (light.getVisibility() == View.VISIBLE)
            light.setVisibility(View.GONE);
        // Kept in resultView so onActivityResult can give the dialog first claim on any activity
        // result.
        resultView = new IconEditDialog((Activity) context, selectedIcon, null, new IconEditDialog.IconEditCallback() {
            @Override
            public boolean onSaveIntercept(LauncherIconBean icon) {
                LauncherIconTitleBean titleBean = icon.getTitle();
                // Copies only the title bean and URL from the edited icon into selectedIcon, then
                // persists, notifies and reloads. Returning true tells the dialog the save was
                // handled here.
                selectedIcon.setTitle(titleBean);
                selectedIcon.setUrl(icon.getUrl());

                LauncherIconDao.updateIcon(selectedIcon);
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                reloadIcons();
                return true;
            }

            @Override
            public void onEditFinished(LauncherIconBean icon) {
            }
        });
        resultView.show4();
    }

    private RecyclerView lightRecycler;
    /**
     * A different adapter class from the grid's launcher.LauncherIconAdapter; it is built only
     * once, when the strip first has icons.
     */
    private adapters.LauncherIconAdapter lightAdapter;
    private IconEditDialog clipView;
    private IconEditDialog resultView;
    private ArrayList<LauncherIconBean> lightIcons;

    /**
     * The layout manager is set only while lightAdapter is null, so it is not replaced on later
     * calls. Icons are built asynchronously, and views change only inside runOnUiThread.
     */
    private void loadLightApps() {
        if (lightAdapter == null) {
            LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            lightRecycler.setLayoutManager(linearLayoutManager);
        }

        LauncherIconManager.getInstance(context).buildIconsAsync(context, new LauncherIconManager.LoadListener() {
            @Override
            public void onCacheLoaded(ArrayList<LauncherIconBean> loadingIcons, ArrayList<LauncherIconBean> bookmarkIcons, ArrayList<MiniProgramEvent> programEvents) {
            }

            @Override
            public void onIconsBuilt(ArrayList<LauncherIconBean> icons, int textColor) {
                if (lightIcons == null) {
                    lightIcons = new ArrayList<>();
                }
                // The same list object is cleared and refilled because lightAdapter holds a
                // reference to it.
                lightIcons.clear();
                lightIcons.addAll(icons);
                boolean hasDownloads = false;
                boolean hasHistory = false;
                boolean hasBookmarks = false;
                try {
                    for (LauncherIconBean c : launcherIcons) {
                        if (TextUtils.equals(c.getUrl(), "ktllq://downloads")) {
                            hasDownloads = true;
                        }
                        if (TextUtils.equals(c.getUrl(), "ktllq://history")) {
                            hasHistory = true;
                        }
                        if (TextUtils.equals(c.getUrl(), "ktllq://bookmarks")) {
                            hasBookmarks = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!hasDownloads)
                    lightIcons.add(createIconBean("ktllq://downloads", context.getResources().getString(R.string.download)));
                if (!hasHistory)
                    lightIcons.add(createIconBean("ktllq://history", context.getResources().getString(R.string.hisotry)));
                if (!hasBookmarks)
                    lightIcons.add(createIconBean("ktllq://bookmarks", context.getResources().getString(R.string.bookmark)));

                // The strip is hidden only when the built list is empty and all three entries are
                // already in the grid.
                if (lightIcons.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View view = findViewById(R.id.ll_lightapp);

                            view.setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = findViewById(R.id.ll_lightapp);

                        view.setVisibility(View.VISIBLE);

                        if (lightAdapter == null) {
                            lightAdapter = new adapters.LauncherIconAdapter(lightIcons, context, new PanelUtils.TabSelectListener() {
                                @Override
                                public void onTabSelected(int position) {
                                }
                            });
                            lightRecycler.setAdapter(lightAdapter);
                        }
                        lightAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Unregisters here as well, for destroy paths that do not go through finish; the isRegistered
     * check makes the repeat harmless.
     */
    @Override
    protected void onDestroy() {
        unregisterEvents();
        super.onDestroy();
    }

    private void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().unregister(eventSubscriber);
        }
    }
    /**
     * Separate subscriber object whose handlers run on the main thread and pass straight to
     * onGridUpdate and onIconUpdate.
     */
    private final EventSubscriber eventSubscriber = new EventSubscriber();

    /**
     * Rebuilds the grid list from its sources on a pool thread and then hands the result to the UI
     * thread. Any exception in the merge is printed, and the grid keeps its old contents.
     */
    public void reloadIcons() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                LauncherIconManager.getInstance(context).buildIcons(context, true, new LauncherIconManager.LoadListener() {
                    @Override
                    public void onCacheLoaded(ArrayList<LauncherIconBean> loadingIcons, ArrayList<LauncherIconBean> bookmarkIcons, ArrayList<MiniProgramEvent> programEvents) {
                    }

                    @Override
                    public void onIconsBuilt(ArrayList<LauncherIconBean> icons, int textColor) {
                        try {
                            List<MiniProgramLists> lists = MiniProgramDao.getAllEvents();
                            for (MiniProgramLists list : lists) {
                                MiniProgramEvent event = list.getMiniProgramEvent();
                                // Stops at the first list entry with no event, so later entries
                                // are skipped; onDelete's loop uses continue instead.
                                if (event == null)
                                    break;
                                if (list.getPlace() == 0) {
                                    // Place-0 mini programs become grid icons with id -1; onDelete
                                    // and showIconEditor test that id to tell them apart from
                                    // stored icons.
                                    LauncherIconBean bean = new LauncherIconBean();
                                    bean.setId(-1);
                                    bean.setUrl(event.getUrl());
                                    LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
                                    titleBean.setTitle(event.getName());
                                    titleBean.setMode(1);
                                    titleBean.setImg(event.getImg());
                                    titleBean.setStitle(event.getTopcoler());
                                    titleBean.setColorbg(0);
                                    titleBean.setColortitle(textColor);
                                    bean.setTitle(titleBean);
                                    icons.add(bean);
                                }
                            }
                            ArrayList<LauncherIconBean> localIcons = LauncherIconDao.getAllWithDefaults();
                            // Starts a cloud sync with the stored icons before they are merged;
                            // when no user is logged in, it only shows the login prompt.
                            syncCloudIcons(localIcons);
                            icons.addAll(localIcons);

                            // Sorted by saved position, so the order from the last saveIcons is
                            // restored.
                            ArrayList<LauncherIconBean> cachedIcons = WebDataUtils.sortIconsByPos(icons);
                            // Once the grid exists, its current selection replaces the intent's
                            // id. selectedIcon is set only while it is null, so the editor opens
                            // by itself only on the first load that matches.
                            if (iconAdapter != null)
                                selectedId = iconAdapter.getSelectedId();
                            for (LauncherIconBean icon : cachedIcons) {
                                if (icon.getId() == selectedId) {
                                    if (selectedIcon == null) {
                                        selectedIcon = icon;
                                        DragActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showIconEditor();
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                            // The shared list is replaced and the grid refreshed on the UI thread,
                            // because the adapter reads this list while drawing.
                            DragActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    launcherIcons.clear();
                                    try {
                                        launcherIcons.addAll(cachedIcons);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setupGrid();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Written by the Glide listener in the background picker; it allows the web-icon cell to be
     * chosen.
     */
    boolean webIconLoaded = false;

    /**
     * Builds a strip entry for an internal URL, with the given title and an image from
     * UrlUtils.getIconUrl; its id is left at the bean's default.
     */
    private LauncherIconBean createIconBean(String url, String title) {
        LauncherIconBean bean = new LauncherIconBean();
        LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
        titleBean.setTitle(title);
        bean.setUrl(url);
        bean.setTitle(titleBean);
        titleBean.setImg(UrlUtils.getIconUrl(url));
        return bean;
    }

    public final class EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updategridF(UpdateGridFirstEvent event) {
            onGridUpdate(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onIconUpdateEvent(IconUpdateEvent event) {
            onIconUpdate(event);
        }
    }

    /**
     * Replaces every stored position with the current grid order, so drags take effect only here.
     * The cloud upload uses stored icons, not this list, and runs only for a logged-in user. The
     * method ends by finishing the activity.
     */
    private void saveIcons() {
        LauncherIconPosDao.deleteAll();
        LauncherIconPosDao.insertAll(launcherIcons);
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        if (userMsgBean != null) {
            ArrayList<LauncherIconBean> localIcons = LauncherIconDao.getAllWithDefaults();
            uploadIcons(localIcons, userMsgBean);
        }
        finish();
    }

    String iconText = "";

    /**
     * Called from reloadIcons off the UI thread, so the login prompt is posted to the UI thread.
     * The first call fetches cloud data and uploads from the callback; later calls upload
     * directly.
     */
    private void syncCloudIcons(ArrayList<LauncherIconBean> localIcons) {
        if (synced) return;
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        if (userMsgBean == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(R.string.please_login);
                }
            });
            return;
        }
        if (cloudIcons == null) {
            CloudApiClient.getInstance().fetchUserData(new IconListCallback(this, localIcons, userMsgBean), userMsgBean);
        } else {
            uploadIcons(localIcons, userMsgBean);
        }
    }

    /**
     * Static, holding only a weak reference, so a pending request does not keep the activity
     * alive. The result is dropped if the activity has already been collected.
     */
    private static class IconListCallback implements CloudApiClient.ApiCallback {
        private final WeakReference<DragActivity> dragActivityRef;
        private final ArrayList<LauncherIconBean> localIcons;
        private final UserMsgBean user;

        IconListCallback(DragActivity dragActivity, ArrayList<LauncherIconBean> localIcons, UserMsgBean userMsgBean) {
            this.dragActivityRef = new WeakReference<>(dragActivity);
            this.localIcons = localIcons;
            this.user = userMsgBean;
        }

        @Override
        public void onSuccess(Object data) {
            DragActivity dragActivity = dragActivityRef.get();
            if (dragActivity == null) return;
            try {
                // Stores the fetched list so later syncs skip the fetch, then uploads the local
                // icons.
                dragActivity.cloudIcons = (ArrayList<LauncherIconBean>) data;
                dragActivity.uploadIcons(localIcons, user);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailureMessage(String errMessage) {
        }

        @Override
        public void onFailure2() {
        }
    }

    /**
     * Does two independent jobs. On a pool thread it zips and uploads icon images when their
     * fingerprint has changed. Separately it submits the icon list as JSON, which happens on every
     * call.
     */
    final void uploadIcons(final ArrayList<LauncherIconBean> localIcons, final UserMsgBean userMsgBean) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String oldHash = BookmarkPrefs.getString("ICONYUN", "");
                    StringBuilder builder = new StringBuilder();
                    // The fingerprint is the MD5 of all image strings joined together. For
                    // example, images "bd3" and "bd5" hash "bd3bd5". It returns early when nothing
                    // is joined or the hash equals the stored one.
                    for (LauncherIconBean icon : localIcons) {
                        builder.append(icon.getTitle().getImg());
                    }
                    String imgs = builder.toString();
                    String hashStr = HashUtils.md5(imgs);
                    if (TextUtils.isEmpty(imgs) || TextUtils.equals(hashStr, oldHash))
                        return;
                    // The hash is saved before the zip is built and uploaded, so a later call with
                    // the same images returns early whatever the upload's result was.
                    BookmarkPrefs.setString("ICONYUN", hashStr);
                    String zipPath = FileUtils.getIconCacheDir() + "/icon.zip";
                    LauncherIconUtils.cacheLauncherIcons(localIcons, zipPath, context);
                    CloudApiClient.getInstance().uploadZipFile(userMsgBean, hashStr, zipPath, new CloudApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onFailureMessage(String errMessage) {
                            ViewHelper.apply(this, errMessage);
                        }

                        @Override
                        public void onFailure2() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Always sends the Gson JSON of localIcons, whether or not the zip step above ran.
        CloudApiClient.getInstance().submitContent(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                DragActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Marks this session as synced and stores the time under HOMEICONYUN,
                            // so initViews shows it the next time the screen opens.
                            DragActivity.this.synced = true;
                            String timeString = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(new Date(System.currentTimeMillis()));
                            BookmarkPrefs.setString("HOMEICONYUN", timeString);
                            timeText.setText(timeString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(String errMessage) {
                ViewHelper.apply(this, errMessage);
            }

            @Override
            public void onFailure2() {
                DragActivity.this.runOnUiThread(new Runnable() {
                    public void run() {


                        ToastUtils.showToastText("fail");

                    }
                });
            }
        }, new Gson().toJson(localIcons), userMsgBean);
    }

    /**
     * Handles a new image file from the clipper. The path must decode as a bitmap and an icon must
     * be selected; the path then becomes the icon's image, which is persisted before the reload.
     */
    public void onIconUpdate(IconUpdateEvent event) {
        if (!TextUtils.isEmpty(event.getPath())) {
            if (BitmapFactory.decodeFile(event.getPath()) == null) {
                return;
            }
            if (selectedIcon == null) {
                ToastUtils.showLongToast(context, getString(R.string.please_choose_icon));
                return;
            }
            selectedIcon.getTitle().setImg(event.getPath());
            LauncherIconDao.updateIcon(selectedIcon);
            EventBus.getDefault().post(new UpdateGridFirstEvent());
            reloadIcons();
        }
    }

    /**
     * Clears the manager's cache flag before reloading, so buildIcons rebuilds instead of reusing
     * what it built last time.
     */
    public void onGridUpdate(UpdateGridFirstEvent event) {

        if (canRefresh) {
            LauncherIconManager.getInstance(context).clearCacheFlag();
            reloadIcons();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IconEditDialog is offered the result first, and if it consumes it the method returns
        // without calling super.
        if (resultView != null && resultView.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (requestCode == 2418) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String path = FileUtils.getPathFromIntent(context, data);
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(getApplication(), ImageClipperActivity.class);
                        intent.putExtra("IMAGE_URI", path);
                        intent.putExtra("IMAGE_KGSIZE", 1f);
                        startActivityForResult(intent, 2417);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.deny_read)));
                }
            }

        } else if (requestCode == 2417) {
            try {
                String imgPath = data.getStringExtra("CLIPPED_IMG_PATH_RESULT");

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap img = BitmapFactory.decodeFile(imgPath, options);
                // The clip is scaled to 400x400 and saved as a PNG at quality 100 in the app's
                // external files directory.
                img = Bitmap.createScaledBitmap(img, 400, 400, true);
                File file;
                long time = System.currentTimeMillis();
                File root = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
                // The millisecond timestamp gives each clip its own file name, such as
                // icon1700000000000.png.
                file = new File(root.getAbsolutePath(), "icon" + time + ".png");
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = null;
                out = new FileOutputStream(file);
                img.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                // Posting IconUpdateEvent sends the path through the subscriber to onIconUpdate,
                // which assigns it to the selected icon.
                IconUpdateEvent event = new IconUpdateEvent();
                event.setPath(file.getAbsolutePath());
                EventBus.getDefault().post(event);
            } catch (Exception e) {
                e.getMessage();
                EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.deny_read)));
            }

        } else if (requestCode == 2422 && resultCode == Activity.RESULT_OK) {
            Uri imgUri = data.getData();
            ContentResolver cr = this.getContentResolver();
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(imgUri));
                if (clipView != null)
                    clipView.setPreviewBitmap(bitmap);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Asks whether to keep the new order. OK runs saveIcons, which already finishes the
        // activity, and Cancel finishes without writing any positions.
        MessageDialog.show(((AppCompatActivity) context), context.getResources().getString(R.string.tip), getString(R.string.save_result_sort))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        saveIcons();
                        finish();
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel)
                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        DragActivity.this.finish();
                        return false;
                    }
                });
    }
}
