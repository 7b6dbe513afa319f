/*
 * Shows the app's download records in a list that can be filtered by file category, edited in a
 * selection mode, and updated live from progress events. Records are read from DownloadDao on a
 * pool thread, narrowed by filterType in filterByType, and handed to the DownloadListAdapter on
 * the main thread by reloadList. Two bottom menus swap places when edit mode starts and ends, and
 * adapter.selectionMode decides whether back closes the screen or only leaves edit mode. EventBus
 * registration happens after the first load has created the adapter, because onJiexi and onPic use
 * the adapter without a null check; onDestroy unregisters.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import browser.adapter.DownloadListAdapter;
import browser.ui.activities.settle.DownloadSettleActivity;

import app.browser.DownloadDialog;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import l4.DownloaderManager;
import app.database.dao.DownloadDao;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.AddNewDownloadTaskEvent;
import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.views.MutiCtrolRecycleView;
import com.norvanex.modulemain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen holding the download list. The fields below are set in onCreate and initViews and are
 * then shared by the background loads, the menu callbacks and the EventBus handlers.
 */
public class DownloadedActivity extends BaseBackActivity implements View.OnClickListener {
    private CustomNewUiHeader header;
    private View hintView;
    protected RecyclerView recyclerView;
    protected DownloadListAdapter adapter;
    protected FileOpener downloadHelper;
    /**
     * Set to null in onDestroy. After that, any reloadList still running on a pool thread returns
     * without touching the views.
     */
    protected DownloadDao downloadManager;
    protected Context context3;
    private View footerView;
    /**
     * Written by onTypeSelected on the main thread and read by filterByType on a pool thread. Its
     * values match the positions of the labels built in initViews.
     */
    protected int filterType = 0; // 当前分类：0=全部 1=视频 2=图片 3=APK 4=ZIP/RAR 5=扩展包 6=文档 7=网页 8=音频 9=其他
    /**
     * The edit menu is visible only between enterEditMode and exitEditMode. At other times the
     * settle menu below is visible.
     */
    public MutiCtrolRecycleView editRecycleView;
    private MutiCtrolRecycleView settleRecycleView;
    private HorizontalScrollView sortScrollView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_downloaded);
        // context3 is this activity, so the casts to Activity and AppCompatActivity elsewhere in
        // the class hold.
        context3 = this;
        // Both helpers must exist before initViews runs. initViews starts a background reloadList
        // that reads downloadManager and, through filterByType, downloadHelper.
        downloadHelper = new FileOpener(context3);
        downloadManager = new DownloadDao(context3);
        
        initViews();
        // A non-empty "from" extra opens the new-download dialog at once. This can happen before
        // the list has finished loading.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("from"))){
            promptNewDownload();
        }
    }

    public void initViews() {

        header = findViewById(R.id.cnuh_top);
        header.setSettleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settle button in the header opens DownloadSettleActivity on top of this
                // screen.
                startActivity(new Intent(context3, DownloadSettleActivity.class));
            }
        });
        header.setTitle(R.string.opendown);

        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the back arrow only leaves edit mode; otherwise it closes the
                // screen. adapter is null until the first load finishes, so an early tap always
                // finishes.
                if (adapter != null && adapter.selectionMode) {
                    exitEditMode();
                } else {
                    ((Activity) context3).finish();
                }
            }
        });

        // 动态创建分类导航
        LinearLayout llTypes = findViewById(R.id.ll_types);
        // The label at index i becomes filter index i through onTypeSelected. This order must stay
        // in step with the cases of filterByType and with the filterType field comment.
        String[] typeNames = new String[]{getString(R.string.all), getString(R.string.filetype_0), getString(R.string.filetype_6), getString(R.string.filetype_2), getString(R.string.filetype_4), getString(R.string.plug),getString(R.string.filetype_3), getString(R.string.off_page), getString(R.string.filetype_1), getString(R.string.filetype_5)};

        int pad = ScreenUtils.dpToPx(10.0F);
        int margin = ScreenUtils.dpToPx(6.0F);
        for (int i = 0; i < typeNames.length; i++) {
            // Captured as a final copy so that each label's listener keeps its own index.
            final int idx = i;
            TextView tv = new TextView(context3);
            tv.setText(typeNames[i]);
            tv.setTextSize(13);
            tv.setPadding(pad, pad, pad, pad);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Horizontal margin is the full 6 dp in pixels and vertical margin is half of it by
            // integer division; for example, 18 px becomes 9 px top and bottom.
            lp.setMargins(margin, margin / 2, margin, margin / 2);
            llTypes.addView(tv, lp);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTypeSelected(idx);
                }
            });
        }
// 默认选中"全部"
        highlightType(0);

        View ll_errtxt = findViewById(R.id.ll_error);
        // The help banner shows unless iv_close has stored DOWNLOADERRSHOW as false. The
        // isKtllqPlay check below hides it whatever the preference says.
        if (BookmarkPrefs.getBoolean("DOWNLOADERRSHOW", true)) {
            ll_errtxt.setVisibility(View.VISIBLE);
        } else {
            ll_errtxt.setVisibility(View.GONE);
        }
        if (DeviceUtils.isKtllqPlay(context3)) {
            ll_errtxt.setVisibility(View.GONE);
        }
        ll_errtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner opens the club URL from ApiUrls with the archive path
                // appended.
                ActivityLauncher.startLightSysAppByUrl(context3, ApiUrls.getClubUrl() + "archives/1742/");
        }
        });

        boolean show = BookmarkPrefs.getBoolean("DOWNLOADSWITCHSHOW", true);
        Switch sbSwitch = findViewById(R.id.sb_output);
        View ll_ouput = findViewById(R.id.ll_output);
        // The output panel shows, with its switch checked, only when both DOWNLOADSWITCHSHOW and
        // pictureLibrary are true, each defaulting to true. Otherwise the panel is hidden and the
        // switch keeps its layout state.
        if (show && BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary, true)) {
            sbSwitch.setChecked(true);
            ll_ouput.setVisibility(View.VISIBLE);
        } else {
            ll_ouput.setVisibility(View.GONE);
        }
        sbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each toggle writes pictureLibrary at once, so closing the panel later keeps the
                // last chosen value.
                BookmarkPrefs.setBoolean(BookmarkPrefs.pictureLibrary, isChecked);
            }
        });

        if(BaseApplication.getAppContext().isNightMode()){
            sbSwitch.setTextColor(Color.WHITE);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_errtxt.setVisibility(View.GONE);
                // Storing false keeps the banner hidden on later visits, since the visibility
                // check above reads this key.
                BookmarkPrefs.setBoolean("DOWNLOADERRSHOW", false);
            }
        });

        findViewById(R.id.iv_output_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_ouput.setVisibility(View.GONE);
                BookmarkPrefs.setBoolean("DOWNLOADSWITCHSHOW", false);
            }
        });
        settleRecycleView = findViewById(R.id.mcrv_settle);
        // Normal-mode menu: position 0 opens the new-download dialog and position 1 enters edit
        // mode. Other positions do nothing.
        settleRecycleView.showDownloadMenu();
        settleRecycleView.setPosCallBack(new MutiCtrolRecycleView.PosCallBack() {
            @Override
            public void onPositionSelected(int pos) {
                switch (pos) {
                    case 0:
                        promptNewDownload();
                        break;
                    case 1:
                        enterEditMode();
                        break;
                }
            }
        });
        editRecycleView = findViewById(R.id.mcrv_settle_edit);
        // Edit-mode menu, positions 0 to 3: toggle select all, delete the selection, drop finished
        // records whose file is gone, leave edit mode.
        editRecycleView.showDownloadEditMenu();
        editRecycleView.setPosCallBack(new MutiCtrolRecycleView.PosCallBack() {
            @Override
            public void onPositionSelected(int pos) {
                switch (pos) {
                    case 0:// 全选
                        adapter.toggleSelectAll();
                        break;
                    case 1:// 删除
                        deleteSelected();
                        break;
                    case 2:
                        // removeMissingEntries leaves edit mode itself before it starts deleting.
                        removeMissingEntries();
                        break;
                    case 3:
                        exitEditMode();
                        break;
                }
            }
        });

        sortScrollView = findViewById(R.id.hs_view);

        hintView = findViewById(R.id.download_hint);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptNewDownload();
            }
        });

        footerView = findViewById(R.id.download_footer);
        recyclerView = findViewById(R.id.download_recycler_view);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops the frequent notifyItemChanged calls from onPic and
        // onJiexi from cross-fading a row on every progress update.
        itemAnimator.setSupportsChangeAnimations(false);
        // Both delete buttons route to onClick, which returns early for these two ids.
        findViewById(R.id.download_delete).setOnClickListener(this);
        findViewById(R.id.download_delete_no).setOnClickListener(this);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The first load runs on a pool thread. Registration with EventBus is queued to the main
        // thread after the adapter-creation step that reloadList posts, so the event handlers find
        // the adapter built. Exceptions here are dropped silently.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    reloadList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passing true scrolls to the top once the first list is shown.
                            refreshEmptyState(true);
                            EventBus.getDefault().register(DownloadedActivity.this);
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }


    /**
     * Reads every record, filters it by the current filterType, and applies the result to the
     * adapter on the main thread. Pool threads call it, and so do the sort-result click and
     * removeMissingEntries on the main thread.
     */
    protected void reloadList() {
        DownloadDao dao = downloadManager;
        // downloadManager is null after onDestroy, so the method returns without any UI work.
        if (dao == null) {
            return;
        }
        ArrayList<DownloadV2Bean> list = dao.getAll();
        // A null list from getAll is treated as an unreadable database. The dialog's OK button
        // calls deleteAll, and the list on screen is left unchanged.
        if (list == null) {
            MessageDialog
                    .build((AppCompatActivity)context3)
                    .setMessage("下载列表无法加载，是否清空下载列表数据库（不删除本地文件）")
                    .setTitle("提示")
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            downloadManager.deleteAll();
                            return false;
                        }
                    })
                    .show();
            return;
        }
        // Filtering runs on the calling thread; only the adapter update below is moved to the main
        // thread.
        ArrayList<DownloadV2Bean> filtered = filterByType(list);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first successful load wraps a copy of the filtered list in a new adapter
                    // and attaches it. Later loads pass the new list to setDownloads and redraw
                    // every row.
                    if (adapter == null) {
                        // 复制一份列表交给适配器
                        ArrayList<DownloadV2Bean> adapterList = new ArrayList<>(filtered);
                        adapter = new DownloadListAdapter(DownloadedActivity.this, adapterList, downloadManager);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setDownloads(filtered);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });
    }



    /**
     * Stores the index first so that filterByType sees it during the reload inside
     * LoadAndSelectTask. The label highlight follows on the main thread after the reload.
     */
    protected void onTypeSelected(int typeIdx) {
        filterType = typeIdx;
        GeekThreadPools.executeWithGeekThreadPool(new LoadAndSelectTask(this,typeIdx));
    }

    /**
     * 过滤列表
     */
    protected ArrayList<DownloadV2Bean> filterByType(ArrayList<DownloadV2Bean> all) {
        ArrayList<DownloadV2Bean> filtered = new ArrayList<>();

        for (DownloadV2Bean bean : all) {
            String fileName = bean.getName();
            // The extension comes from the record's name, and every case below tests this same
            // value.
            String ext = downloadHelper.getExtension(fileName);

            // For example, filterType 4 keeps a bean when isZip or isRar accepts its extension. A
            // filterType outside 0 to 9 matches no case and returns an empty list.
            switch (filterType) {
                case 0: // 全部
                    filtered.add(bean);
                    break;

                case 1: // 视频
                    if (downloadHelper.isVideo(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 2: // 图片
                    if (downloadHelper.isImage(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 3: // APK
                    if (downloadHelper.isApk(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 4: // ZIP/RAR
                    if (downloadHelper.isZip(ext) || downloadHelper.isRar(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 5: // 扩展包
                    if (downloadHelper.isExtensionPackage(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 6: // 文档
                    if (downloadHelper.isDocument(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 7: // 网页
                    if (downloadHelper.isWebPage(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 8: // 音频
                    if (downloadHelper.isAudio(ext)) {
                        filtered.add(bean);
                    }
                    break;

                case 9: // 其他
                    // 排除已知类型，剩下的就是"其他"
                    if (!downloadHelper.isWebPage(ext) && !downloadHelper.isDocument(ext) && !downloadHelper.isExtensionPackage(ext) && !downloadHelper.isImage(ext) && !downloadHelper.isRar(ext) && !downloadHelper.isZip(ext) && !downloadHelper.isAudio(ext) && !downloadHelper.isVideo(ext) && !downloadHelper.isApk(ext)) {
                        // A record reaches this branch only when none of the nine checks accepts
                        // its extension.
                        filtered.add(bean);
                    }
                    break;
            }
        }
        return filtered;
    }

    /**
     * Treats each child of ll_types as one of the TextViews added in initViews, in order, so child
     * i is the label for index i. The chosen label gets the blue circle background and blue text;
     * the others lose their background and use white or black text depending on night mode.
     */
    protected void highlightType(int typeIdx) {
        LinearLayout llTypes = findViewById(R.id.ll_types);
        int childCount = llTypes.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) llTypes.getChildAt(i);
            if (typeIdx == i) {
                tv.setBackgroundResource(R.drawable.ignore_blue_circle);
                tv.setTextColor(getResources().getColor(com.norvanex.moduleuser.R.color.newblue));
            } else {
                tv.setTextColor(BaseApplication.getAppContext().isNightMode()?Color.WHITE:Color.BLACK);
                tv.setBackgroundResource(0);
            }
        }
    }

    /**
     * Deletes records whose percent is exactly "100" and whose file at path + separator + name no
     * longer exists. Unfinished records are kept even when no file is present.
     */
    protected void removeMissingEntries() {
        // Leaves edit mode first so that the reloaded list is not shown in selection mode.
        if (adapter.selectionMode) {
            this.exitEditMode();
        }
        WaitDialog.show((AppCompatActivity) context3, getString(R.string.in_delete));
        // Schedules the wait dialog to close after 5000 ms. The main-thread step below closes it
        // as soon as the work ends.
        TipDialog.dismiss(5000);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadV2Bean> list = downloadManager.getAll();
                // A null list ends the task here without reloading the list; only the 5000 ms
                // dismissal then closes the wait dialog.
                if (list == null) {
                    return;
                }
                for (DownloadV2Bean downloadBean : list) {
                    if (TextUtils.equals(downloadBean.getPercent(), "100")) {
                        File file = new File(downloadBean.getPath() + File.separator + downloadBean.getName());
                        if (!file.exists()) {
                            // Deletes by record id in the database. The on-screen list picks up
                            // the change through reloadList below.
                            DownloadDao.deleteById(downloadBean.getId());
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        // Re-reads the records and re-applies the current filterType.
                        reloadList();
                    }
                });
            }
        });
    }

    /**
     * 刷新空状态
     */
    public void refreshEmptyState(boolean refreshAction) {
        // `empty` is true when at least one row is loaded. For example, 3 rows give the opendown
        // title followed by "(3)". With 0 rows the title is plain, the list is hidden and the hint
        // is shown.
        try {
            ArrayList<DownloadV2Bean> downloadBean = adapter.getDownloads();
            boolean empty = downloadBean.size() > 0;
            header.setTitle(getString(R.string.opendown) + (empty ? "(" + downloadBean.size() + ")" : ""));
            if (!empty) {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
                // The hint view is tappable and opens the new-download dialog, so it stands in for
                // the list when there are no rows.
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                }
            } else {
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.GONE);
                }
                // The category bar is brought back only when rows exist. With zero rows it keeps
                // whatever visibility it had.
                if (sortScrollView.getVisibility() == View.GONE) {
                    sortScrollView.setVisibility(View.VISIBLE);
                }
            }
            // Callers pass true after a full load or a deletion and false from progress handlers,
            // so live updates do not move the scroll position.
            if (refreshAction) {
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {

        }
    }



    @Override
    public boolean moveTaskToBack(boolean nonRoot) {

        if (adapter.selectionMode) {
            exitEditMode();
            return true;
        }
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 848461 with RESULT_OK, the chosen tree URI is handled in four steps. It
        // gets a persisted permission, is pushed into an open DownloadDialog, is saved as
        // downloadUrl with downloadIndex 1, and causes BrowserConfig's reload flag to be set.
        if (requestCode == 848461 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();
            FileUtils.persistUriPermission(treeUri, context3);
            DownloadDialog dialog = DownloadDialog.getInstance(context3);
            if (dialog != null && dialog.isShowing()) {
                dialog.setPath(treeUri.toString());
            }
            BookmarkPrefs.setString(BookmarkPrefs.downloadUrl, treeUri.toString());
            BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, 1);
            BrowserConfig.getInstance().setReloadFlag(true);
        }
    }



    @Override
    public void onBackPressed() {
        // Follows the same rule as the header back arrow. Any exception still closes the screen,
        // so back cannot leave the user stuck.
        try {
            if (adapter != null && adapter.selectionMode) {
                exitEditMode();
            } else
                ((Activity) context3).finish();
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) context3).finish();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The ids of both delete buttons stop here; any other id goes on to showSortResult.
        if (id == R.id.download_delete || id == R.id.download_delete_no) {
            return;
        }
        showSortResult(id);
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // The menus swap at once, but the adapter enters selection only 500 ms later. Until then
        // selectionMode is still false, so the back handlers still close the screen.
        editRecycleView.setVisibility(View.VISIBLE);
        settleRecycleView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(context3, R.anim.slide_in_right);
        editRecycleView.startAnimation(animation);
        editRecycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.startSelection();
                adapter.selectionMode = true;

            }
        }, 500);
    }



    private void showSortResult(int id) {
        // Hides the category bar and shows the sort result bar. Tapping that bar restores the
        // category bar and reloads with the current filterType.
        View v_sortresult = findViewById(R.id.sort_result);
        View hsView = findViewById(R.id.hs_view);
        hsView.setVisibility(View.GONE);
        v_sortresult.setVisibility(View.VISIBLE);
        v_sortresult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v_sortresult.setVisibility(View.GONE);
                hsView.setVisibility(View.VISIBLE);
                reloadList();
            }
        });
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    int txt = R.string.filetype_5;
                    ArrayList<DownloadV2Bean> all = downloadManager.getAll();
                    if (all == null) return;

                    ArrayList<DownloadV2Bean> list = new ArrayList<>();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.getDownloads().clear();
                                adapter.getDownloads().addAll(list);
                                adapter.notifyDataSetChanged();
                                TextView viewById = findViewById(R.id.sort_txt);
                                viewById.setText(txt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling downloadManager makes reloadList return early on pool threads that are still
        // running. The unregister call pairs with the registration done after the first load.
        downloadManager = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks rows whose url equals the event's getUrl() as "jiexi" and stores the event's getProgress() as the
     * progress text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiexi(InJiexiInputEvent event) {
        ArrayList<DownloadV2Bean> list = adapter.getDownloads();
        for (int i = 0; i < list.size(); i++) {
            // Every row with an equal url is updated, so duplicate records for one url all change.
            if (event.getUrl().equals(list.get(i).getUrl())) {
                list.get(i).setStatus("jiexi");
                list.get(i).setPercent(event.getProgress() + "");
                adapter.notifyItemChanged(i);
            }
        }
        // Passing false keeps the scroll position while the title count stays current.
        refreshEmptyState(false);
    }

    /**
     * Progress update matched by record id. 100 means complete (and may set a new file name), 0 to
     * 99 means running with speed text getMessage(), and a negative value means failed with progress reset
     * to "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPic(PicInputEvent event) {
        ArrayList<DownloadV2Bean> list = adapter.getDownloads();
        BrowserConfig.getInstance().getGson().toJson(list);
        for (int i = 0; i < list.size(); i++) {
            // Rows are matched by id, and the progress value picks the branch. For example, 100
            // marks the row complete, 42 sets it running with percent "42", and -1 marks it failed
            // with percent "0".
            if (event.getId() == list.get(i).getId()) {
                if (event.getProgress() == 100) {
                    list.get(i).setStatus("taskComplete");
                    list.get(i).setSpeed("");
                    list.get(i).setPercent(event.getProgress() + "");
                    String filePath = event.getFileName();
                    if (!TextUtils.isEmpty(filePath))
                        list.get(i).setName(filePath);
                } else if (event.getProgress() >= 0) {
                    list.get(i).setStatus("running");
                    list.get(i).setSpeed(event.getMessage());
                    list.get(i).setPercent(event.getProgress() + "");
                } else {
                    list.get(i).setStatus("taskFail");
                    list.get(i).setPercent("0");
                }
                // A non-empty getTotalSize() from the event replaces the row's length (total size), whatever the status
                // is.
                if (!TextUtils.isEmpty(event.getTotalSize()))
                    list.get(i).setLength(event.getTotalSize());
                adapter.notifyItemChanged(i);
            }
        }
        // Updates the title count without scrolling.
        refreshEmptyState(false);
    }


    protected void deleteSelected() {
        try {
            // Takes the adapter's current selection. With nothing selected, a warning toast is
            // shown and the method stops.
            List<DownloadV2Bean> selected = adapter.getSelectedDownloads();
            if (selected.size() == 0) {
                Toast.makeText(context3, R.string.download_select_waring, Toast.LENGTH_SHORT).show();
                return;
            }

            // Three-button dialog: OK deletes the selected records in the background, and the
            // deletewithfile button passes the same selection to DownloadedDeleteClickListener. No
            // listener is set for cancel here.
            MessageDialog
                    .show((AppCompatActivity) context3, R.string.tip, R.string.download_delete_waring, R.string.sure, R.string.cancel, R.string.deletewithfile)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadDao downloadDao = new DownloadDao(context3);
                                    // The total is counted before any deletion so the check below
                                    // can tell whether every record was selected. For example,
                                    // with 5 records and 5 selected, deleteAll also runs.
                                    int allcount = downloadDao.getAll().size();
                                    for (DownloadV2Bean data : selected) {
                                        // A failure on one record is logged and the loop moves on
                                        // to the next record.
                                        try {
                                            new File(data.getPath() + File.separator + data.getName());
                                            DownloadDao.deleteById(data.getId());
                                            // Also removes the downloader task for the same url,
                                            // passing false as the second argument.
                                            DownloaderManager.getInstance().deleteTask(data.getUrl(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ArrayList<DownloadV2Bean> list = adapter.getDownloads();
                                    // The adapter's list is trimmed on the main thread with
                                    // removeAll, which matches by equals. The screen then leaves
                                    // edit mode and refreshes the title and scroll position.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            list.removeAll(selected);
                                            adapter.notifyDataSetChanged();
                                            exitEditMode();
                                            refreshEmptyState(true);
                                        }
                                    });
                                    try {
                                        // This runs on the pool thread, independently of the UI
                                        // update posted above.
                                        if (selected.size() == allcount) {
                                            downloadDao.deleteAll();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });
                            return false;
                        }
                    }).setOnOtherButtonClickListener(new DownloadedDeleteClickListener(this, selected));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Mirrors enterEditMode: the menus swap at once, and endSelection plus selectionMode =
        // false follow 500 ms later.
        editRecycleView.setVisibility(View.GONE);
        settleRecycleView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context3, R.anim.slide_in_right);
        settleRecycleView.startAnimation(animation);
        settleRecycleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.endSelection();
                adapter.selectionMode = false;
            }
        }, 500);
    }

    private void promptNewDownload() {
        String path = DownloadUtils.getDownloadDir();
        // Nothing opens unless checkSdCard passes. The dialog starts with an empty url and file
        // name and the default download directory as its path.
        if (AppUtils.checkSdCard(context3, true)) {
            DownloadDialog.getInstance(context3).setupDownload("", "", path, "", new DownloadDialog.DownloadCallback() {
                @Override
                public void onDownload(String url, String fileName, String saveDirPath) {
                    // A failed storage-permission check drops the input.
                    if (!FileUtils.checkStoragePermission(context3, context3.getString(R.string.permission_choose_path))) return;
                    // The url, file name and save directory must all be non-empty; otherwise only
                    // the empty-field toast is posted.
                    if (!TextUtils.isEmpty(saveDirPath) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
                        AddNewDownloadTaskEvent event = new AddNewDownloadTaskEvent(saveDirPath, url, fileName, "null");
                        // The task carries the system http.agent property as its user agent. The
                        // fourth constructor argument is the literal string "null".
                        event.setUserAgent(System.getProperty("http.agent"));
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new ShowToastMessageEvent(getResources().getString(R.string.download_task_added_successfully)));
                        // The list is reloaded on a pool thread after a 1000 ms sleep. An
                        // interrupt only shortens the wait, and the reload still runs.
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                reloadList();
                            }
                        });
                    } else {
                        EventBus.getDefault().post(new ShowToastMessageEvent("不能为空"));
                    }
                }
            }, 0L);
        }
    }
}
