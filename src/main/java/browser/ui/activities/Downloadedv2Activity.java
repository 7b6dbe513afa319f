package browser.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.browser.DownloadDialog;
import app.database.dao.DownloadDao;
import app.dialog.DeleteDownloadDialog;
import app.dialog.DownloadActionDialog;
import app.util.FileOpener;
import browser.adapter.DownloadAdapter;
import browser.utils.AriaDownloadUtil;
import com.norvanex.modulefunc.utils.DownloadUtils;

/**
 * The downloads list: running tasks first, then finished files. A tap opens a finished file, the
 * item menu offers share, rename and delete, and the action button pauses or resumes a task.
 * Progress events from the download service reload the list.
 */
public class Downloadedv2Activity extends BaseBackActivity {
    Context context;
    DownloadAdapter adapter;
    private TextView emptyView;
    private View selectionBar;
    private TextView selectAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadedv2);
        context = this;
        RecyclerView recyclerView = findViewById(R.id.rv_downloads);
        emptyView = findViewById(R.id.tv_empty);
        selectionBar = findViewById(R.id.ll_selection_bar);
        selectAllView = findViewById(R.id.tv_select_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this, new ArrayList<>(), new DownloadDao(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_add).setOnClickListener(v -> DownloadDialog.getInstance(this)
                .setupDownload("", "", DownloadUtils.getDownloadDir(), "", new Downloadedv2AddDownloadListener(this), 0));
        findViewById(R.id.tv_edit).setOnClickListener(v -> {
            adapter.enterSelectionMode();
            selectionBar.setVisibility(View.VISIBLE);
            onAllSelected();
        });
        selectAllView.setOnClickListener(v -> {
            adapter.toggleSelectAll();
            onAllSelected();
        });
        findViewById(R.id.tv_delete_selected).setOnClickListener(v -> {
            List<DownloadV2Bean> files = adapter.getSelectedItems();
            if (!files.isEmpty()) {
                new DeleteDownloadDialog(this).setListener(new Downloadedv2BatchDeleteListener(this, files)).show();
            }
        });
        findViewById(R.id.tv_cancel_selection).setOnClickListener(v -> exitSelectionMode());

        EventBus.getDefault().register(this);
        refreshList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.selectionMode) {
            exitSelectionMode();
            return;
        }
        super.onBackPressed();
    }

    /** Reads the table on the calling thread and shows the rows on the UI thread. */
    void loadDownloads() {
        ArrayList<DownloadV2Bean> list = new DownloadDao(context).getAll();
        runOnUi(() -> {
            adapter.setItems(list);
            emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /** Reloads the list off the UI thread. */
    void refreshList() {
        GeekThreadPools.executeWithGeekThreadPool(this::loadDownloads);
    }

    void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    void exitSelectionMode() {
        adapter.exitSelectionMode();
        selectionBar.setVisibility(View.GONE);
    }

    /** Keeps the select-all label in step with the adapter's selection. */
    public void onAllSelected() {
        selectAllView.setText(adapter.isAllSelected() ? R.string.cancel : R.string.select_all);
    }

    public void openDownload(DownloadV2Bean bean) {
        new FileOpener(this).openFileDirect(bean.getFileName(), bean.getSavePath() + File.separator + bean.getFileName());
    }

    public void showFileOptions(DownloadV2Bean bean) {
        new DownloadActionDialog(this, bean).setListener(new Downloadedv2ItemActionListener(this)).show();
    }

    /** Asks whether to delete the file with its record or the record only. */
    void showItemMenu(DownloadV2Bean bean) {
        new DeleteDownloadDialog(this).setListener(new Downloadedv2DeleteChoiceListener(this, bean)).show();
    }

    /** Pauses a running task and resumes any other unfinished one. */
    public void toggleTaskState(DownloadV2Bean bean) {
        AriaDownloadUtil downloadUtil = new AriaDownloadUtil(this);
        if ("running".equals(bean.getStatus()) || "taskStart".equals(bean.getStatus())) {
            downloadUtil.pauseDownload(bean);
        } else {
            downloadUtil.resumeDownload(bean);
        }
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPic(PicInputEvent event) {
        refreshList();
    }
}
