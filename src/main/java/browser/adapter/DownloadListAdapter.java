/*
 * RecyclerView adapter for a DownloadedActivity's list of DownloadV2Bean download records. Each
 * row shows the name, date, size, speed, progress, a status-dependent action label and an icon. A
 * tap either toggles a selection flag or acts on the record's status string: it pauses, resumes or
 * retries through AriaDownloadUtil, or opens a finished file. A long press opens a bottom menu
 * with share, delete, source page, rename, copy link, path, open-with, and a cast entry for
 * videos. The downloads list and the parallel selectionFlags list are shared by all paths, and
 * startSelection must size the flags before any selection call. Deletes run on GeekThreadPools and
 * hop back to the UI thread to update rows.
 */
package browser.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.DownloadDao;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.RandomUtil;
import app.util.ToastUtils;
import app.util.WebUtils;

import browser.ui.activities.DownloadedActivity;
import browser.ui.activities.settle.DownloadSettleActivity;
import browser.utils.AriaDownloadUtil;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.HProgressBarLoading;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.utils.WebDataUtils;
import com.norvanex.modulecomom.elonen.FileHttpServer;
import com.norvanex.modulecomom.elonen.HttpServer;

import custom.PrivacyBackupHelper;

import cast.RemotePlayLauncher;
import documentfile.DocumentFileCompat;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.request.RequestOptions;
import per.goweii.anylayer.AnyLayer;
import app.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

    private boolean loaded = false;
    protected DownloadedActivity activity;
    protected FileOpener fileHandler;
    /**
     * The caller's list, held by reference; setDownloads clears and refills this same object, and
     * removeItem removes from it, so the caller sees every change.
     */
    protected ArrayList<DownloadV2Bean> downloads;
    private LayoutInflater inflater;
    /**
     * Pattern comes from a string resource; onBindViewHolder feeds it millisecond values built
     * from the record's timestamp.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One flag per list position, all false after startSelection and null after endSelection; it
     * must stay the same length as downloads for getSelectedDownloads and toggleSelectAll to line
     * up.
     */
    private List<Boolean> selectionFlags;
    /**
     * Set from outside the adapter and read by onItemClick, onBindViewHolder and
     * getSelectedDownloads; turning it on does not create selectionFlags, so startSelection has to
     * run as well.
     */
    public boolean selectionMode;
    /**
     * Used by rename and cast to persist file-name changes; the cast menu entry replaces it with a
     * fresh DownloadDao before updating.
     */
    private DownloadDao dbHelper;
    // The local server the last cast streams from; a new cast stops it before starting its own.
    private static HttpServer castServer;


    /**
     * Keeps the activity because it supplies resources, dialogs, the select-all label view and the
     * UI thread for background work.
     */
    public DownloadListAdapter(DownloadedActivity activity,
                               ArrayList<DownloadV2Bean> downloads, DownloadDao dbHelper) {
        this.downloads = downloads;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.dateFormat = new SimpleDateFormat(resources().getString(R.string.download_date_format), Locale.CHINA);
        this.fileHandler = new FileOpener(this.activity);
        this.dbHelper = dbHelper;
    }

    /**
     * Row holder that finds all row views once and routes taps and long presses on the whole row
     * back into the adapter.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {

        CheckBox checkBox;
        ImageView icon;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        TextView statusText;
        TextView mergeText;
        TextView speedText;
        TextView actionButton;
        HProgressBarLoading progressBar;

        DownloadViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.download_checkbox);
            icon = (ImageView) view.findViewById(R.id.download_icon);
            nameText = (TextView) view.findViewById(R.id.download_name);
            timeText = (TextView) view.findViewById(R.id.download_timestamp);
            sizeText = (TextView) view.findViewById(R.id.download_size);
            speedText = (TextView) view.findViewById(R.id.download_speed);
            statusText = (TextView) view.findViewById(R.id.download_status);
            mergeText = (TextView) view.findViewById(R.id.ll_marge);
            actionButton = (TextView) view.findViewById(R.id.tv_status);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            progressBar = view.findViewById(R.id.downloadingItemProgressFinishedView);
            // A max of 100 lets the record's progress string, a percentage, be passed straight to
            // setNormalProgress.
            progressBar.setMax(100);
        }

        /**
         * Picks the menu by extension: the text after the last dot, lowercased, so "Clip.MP4"
         * gives "mp4" and a name with no dot gives the whole name. Videos get the eight-entry
         * list, whose last item is the cast entry; other files get seven entries. Menu indices map
         * one-to-one onto the switch cases below.
         */
        private void showItemMenu(View view, final int position) {
            final DownloadV2Bean bean = downloads.get(position);
            final String ext = bean.getFileName().substring(
                    bean.getFileName().lastIndexOf(".")+1
            ).toLowerCase();
            String[] shortMenu = new String[]{
                    resources().getString(R.string.share),
                    resources().getString(R.string.download_delete),
                    resources().getString(R.string.openorigin),
                    resources().getString(R.string.copyfilename),
                    resources().getString(R.string.copydownlink),
                    resources().getString(R.string.getpath),
                    activity.getString(R.string.other_way)};
            String[] longMenu = new String[]{resources().getString(R.string.share),
                    resources().getString(R.string.download_delete),
                    resources().getString(R.string.openorigin),
                    resources().getString(R.string.copyfilename),
                    resources().getString(R.string.copydownlink),
                    resources().getString(R.string.getpath),
                    resources().getString(R.string.other_way),
                    activity.getString(R.string.dlan_way)};
            String[] menu = fileHandler.isVideo(ext) ? longMenu : shortMenu;
            BottomMenu.show(activity, menu, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, final int index) {

                    // 获取当前点击的下载项的正确数据
                    final DownloadV2Bean bean = downloads.get(position);
                    switch (index) {
                        case 0: // share
                            fileHandler.shareFile(bean.getFileName(), bean.getSaveDir() + File.separator + bean.getFileName());
                            break;

                        case 1: // delete
                            confirmDelete(position);
                            break;
                        // Sends the record's web page address to the home screen over EventBus and
                        // closes this screen so that page is shown.
                        case 2:
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, downloads.get(position).getWeburl()));
                            activity.finish();
                            break;
                        // Renaming is allowed only for a finished file, either status
                        // "taskComplete" or progress "100"; otherwise a toast asks the user to
                        // wait.
                        case 3: // rename
                            if (bean.getStatus().equals("taskComplete") ||
                                    "100".equals(bean.getProgress())) {
                                showRenameDialog(bean, position);
                            } else {
                                ToastUtils.showGlobalToast(activity.getString(R.string.wait_downloaded));
                            }
                            break;
                        case 4: // copy link
                            AppUtils.copyText(activity, downloads.get(position).getUrl(), activity.getString(R.string.copyok));
                            break;
                        case 5: // path
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.tip)
                                    .setMessage(downloads.get(position).getSaveDir())
                                    .create().show();
                            break;
                        // The MIME type is looked up on a pool thread, and the chooser is opened
                        // on the UI thread because it starts a view.
                        case 6:
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    String content = FileUtils.getMimeType(bean.getSaveDir() + File.separator
                                            + bean.getFileName());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtils.openWithOtherApp(content, activity);
                                        }
                                    });

                                }
                            });


                            break;
                        case 7://dl投放
                            File olderFile = new File(downloads.get(position).getSaveDir() + File.separator + downloads.get(position).getFileName());
                            String fileName = downloads.get(position).getFileName();
                            dbHelper = new DownloadDao(activity);
                            // replace changes every ".m3u8" in the name; a name without it stays
                            // the same, so the rename below targets the same path.
                            downloads.get(position).setFileName(fileName.replace(".m3u8", ".mp4"));
                            olderFile.renameTo(new File(downloads.get(position).getSaveDir() + File.separator + fileName.replace(".m3u8", ".mp4")));
                            dbHelper.update(downloads.get(position));
                            int port = RandomUtil.nextInRange(10625, 21011);
                            if (castServer != null) castServer.stop();
                            HttpServer localServer = new FileHttpServer(port, new File(downloads.get(position).getSaveDir()));
                            castServer = localServer;
                            try {
                                localServer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String sourceUrl = "http://" + WebUtils.getWifiIpAddress(com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext()) + ":" + port + downloads.get(position).getSaveDir() + File.separator + URLEncoder.encode(downloads.get(position).getFileName());
                            new RemotePlayLauncher().launch(sourceUrl, downloads.get(position).getFileName(), activity);
                            break;
                        case 8:
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.getClubUrl() + "archives/45/"));
                            activity.finish();
                            break;
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 for a row being removed. toggleItemSelection's range
            // check ignores it, and in normal mode the failed list lookup ends in onItemClick's
            // catch.
            int pos = getAdapterPosition();
            if (view == itemView) {
                onItemClick(pos);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getAdapterPosition();
            if (view == itemView) {
                showItemMenu(view, pos);
            }
            // Returning true consumes the long press, so a normal click does not also fire.
            return true;
        }
    }

    private Resources resources() {
        return activity.getResources();
    }

    /**
     * Relies on activity.editRecycleView's first child being a LinearLayout with the toggle
     * TextView as its second child; a different layout throws here, and each caller wraps the call
     * in try/catch.
     */
    private TextView getSelectToggleView() {
        return (TextView) (((LinearLayout) activity.editRecycleView.getChildAt(0)).getChildAt(1));
    }

    /**
     * Returns true for an empty flag list, so with no rows the label reads select-none;
     * selectionFlags must not be null here.
     */
    private boolean isAllSelected() {
        for (boolean checked : selectionFlags) {
            if (!checked) {
                return false;
            }
        }
        return true;
    }

    private void updateSelectLabel() {
        try {
            if (isAllSelected()) {
                getSelectToggleView().setText(R.string.label_select_none);
            } else {
                getSelectToggleView().setText(R.string.label_select_all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without selection mode, acts on the status string. "running" pauses, or for the
     * "coredownload" downloader shows a dialog instead. "taskFail" becomes "taskStart" and
     * resumes, "taskStop" becomes "running" and retries, and "taskComplete" opens the file. Any
     * other status, such as "jiexi", does nothing. Every exception ends in the outer catch.
     */
    protected void onItemClick(final int position) {
        try {
            if (selectionMode) {
                toggleItemSelection(position);
            } else {
                DownloadV2Bean bean2 = downloads.get(position);
                if (bean2.getStatus().equals("running")) {//停止任务
                    String type = bean2.getDownloader();
                    if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "coredownload")) {
                        // The tip is formatted with the stored "MUTITHREAD" value, 80 when unset.
                        // The dialog's cancel button opens the download settings screen, and its
                        // third button goes through the normal delete confirmation.
                        String tip = String.format(activity.getString(R.string.download_pause), BookmarkPrefs.getInt("MUTITHREAD", 80));
                        MessageDialog.show(activity, activity.getString(R.string.tip), tip, activity.getString(R.string.i_know), activity.getString(R.string.edit_settle), activity.getString(R.string.delete_this_download))
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        Intent intent = new Intent(activity, DownloadSettleActivity.class);
                                        activity.startActivity(intent);
                                        return false;
                                    }
                                }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        confirmDelete(position);
                                        return false;
                                    }
                                });
                    } else {
                        // Setting speed to "-1" makes onBindViewHolder hide the speed text on the
                        // refresh below.
                        downloads.get(position).setStatus("taskStop");
                        new AriaDownloadUtil().getInstance(activity).stopDownload(bean2);
                        downloads.get(position).setSpeed("-1");
                        notifyDataSetChanged();
                    }
                } else if (bean2.getStatus().equals("taskFail")) {//重试
                    downloads.get(position).setStatus("taskStart");
                    new AriaDownloadUtil().getInstance(activity).resumeDownload(bean2);
                    notifyDataSetChanged();
                } else if (bean2.getStatus().equals("taskStop")) {//恢复
                    downloads.get(position).setStatus("running");
                    new AriaDownloadUtil().getInstance(activity).retryDownload(bean2);
                    notifyDataSetChanged();
                } else if (bean2.getStatus().equals("taskComplete")) {//打开
                    // Finished ".m3u8" files are reported to WebDataUtils and opened from a pool
                    // thread; any failure there is swallowed silently and the tap simply ends.
                    if (bean2.getFileName().endsWith(".m3u8")) {
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WebDataUtils.onDownloadDone(activity, bean2);
                                    fileHandler.openFile(activity, bean2.getFileName(),
                                            bean2.getSaveDir() + File.separator + bean2.getFileName(), null);
                                } catch (Exception e) {
                                }
                            }
                        });
                        return;
                    }
                    // In debug mode both ".crx" and ".xpi" files go to addCrxExtension behind a
                    // wait dialog. Otherwise, when DeviceUtils.isEnabled, only ".crx" is handled:
                    // its text is read on a pool thread into BrowserConfig's title, then
                    // PrivacyBackupHelper.syncState runs on the UI thread.
                    if (DeviceUtils.isDebugMode()) {
                        if (bean2.getFileName().endsWith(".crx") || bean2.getFileName().endsWith(".xpi")) {
                            WaitDialog.show(activity, "loading...");
                            fileHandler.addCrxExtension(bean2.getSaveDir() + java.io.File.separator
                                    + bean2.getFileName());
                            return;
                        }
                    } else if (DeviceUtils.isEnabled()) {
                        if (bean2.getFileName().endsWith(".crx")) {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    String jsonStr = FileUtils.readAsText(bean2.getSaveDir() + "/" + bean2.getFileName());
                                    BrowserConfig.getInstance().setTitle(jsonStr);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PrivacyBackupHelper.syncState("install", activity);
                                        }
                                    });
                                }
                            });
                            return;
                        }
                    }
                    //跳转相册处理
                    try {
                        int index = bean2.getFileName().lastIndexOf(".");
                        String ext = bean2.getFileName().substring(index + 1).toLowerCase();

                        String currentPath = bean2.getSaveDir() + File.separator + bean2.getFileName();
                        // 检查是否是图片文件
                        if (fileHandler.isImage(ext)) {
                            // 获取所有图片路径
                            ArrayList<DownloadV2Bean> allDownloads = new ArrayList<>(downloads);
                            List<String> allImagePaths = new ArrayList<>();
                            int currentPosition = 0;

                            for (DownloadV2Bean download : allDownloads) {
                                try {
                                    String fileName = download.getFileName();
                                    String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                                    if (fileHandler.isImage(fileExt)) {
                                        String imagePath = download.getSaveDir() + File.separator + download.getFileName();
                                        allImagePaths.add(imagePath);
                                        // 记录当前图片的位置
                                        if (TextUtils.equals(imagePath, currentPath)) {
                                            currentPosition = allImagePaths.size() - 1;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // 启动图片浏览器
                            String[] imagePaths = new String[allImagePaths.size()];
                            for (int i = 0; i < imagePaths.length; i++) {
                                imagePaths[i] = allImagePaths.get(i);
                            }
                            ActivityLauncher.startPhotoSortWithUrls(activity, imagePaths, currentPosition);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached for non-image files and whenever building the gallery throws.
                    fileHandler.openFile(activity, bean2.getFileName(),
                            bean2.getSaveDir() + File.separator + bean2.getFileName(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database delete and the Aria stop and pause are best effort, and their failures are
     * ignored so the row is still removed. The bean is removed by identity, but the row
     * notification uses the index given, so that index must still point at this bean. The
     * notification is posted to the UI thread because callers run this on a pool thread.
     */
    public void removeItem(final int deletedIndex) {
        try {
            DownloadV2Bean bean = downloads.get(deletedIndex);
            final File file = new File(bean.getSaveDir() + File.separator + bean.getFileName());
            try {
                DownloadDao.deleteById(bean.getId());
                new AriaDownloadUtil().getInstance(activity).stopDownload(bean);
                new AriaDownloadUtil().getInstance(activity).pauseDownload(bean);
            } catch (Exception e) {
            }
            downloads.remove(bean);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadListAdapter.this.notifyItemRemoved(deletedIndex);
                    activity.refreshEmptyState(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a pool thread: it first removes the row and record, then deletes the file from
     * storage. For names containing ".ts" or ".m3u8" it also deletes the hidden sibling, so
     * "ep1.ts" removes ".ep1.m3u8_0". If the save directory's last segment equals the bare name,
     * as with dir ".../ep1" and name "ep1.m3u8", the whole directory goes too. It finishes by
     * dismissing any TipDialog on the UI thread.
     */
    final void deleteFiles(int index, DownloadV2Bean bean) {
        removeItem(index);
        try {
            WebUtils.deleteStorageDirectory(new File(bean.getSaveDir() + File.separator + bean.getFileName()));
        } catch (Exception e) {
        }
        try {
            if (bean.getFileName().contains(".ts") ||
                    bean.getFileName().contains(".m3u8")) {
                WebUtils.deleteStorageDirectory(new File(bean.getSaveDir() + File.separator + "." + bean.getFileName().
                        replace(".ts", ".m3u8") + "_0"));
                if (TextUtils.equals(bean.getSaveDir().substring(bean.getSaveDir().lastIndexOf("/") + 1), bean.getFileName().replace(".m3u8", "").replace(".ts", ""))) {
                    WebUtils.deleteStorageDirectory(new File(bean.getSaveDir()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.dismiss();
            }
        });
    }

    protected void confirmDelete(final int position) {
        // Guards a stale position from an earlier click; negative positions are not checked here.
        if (downloads == null || downloads.size() <= position) return;
        final DownloadV2Bean bean = downloads.get(position);
        // Records whose URL starts with "/storage" came from local files and get a single confirm
        // that deletes record and file together. Other records get three buttons: "sure" hands off
        // to FileDeleteRunnable, and "deletewithfile" runs deleteFiles.
        if (bean.getUrl().startsWith("/storage")) {
            AppUtils.showMessage(this.activity,
                    -1,
                    R.string.tip,
                    R.string.sure_will_delete, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    deleteFiles(position, bean);
                                }
                            });
                            return false;
                        }
                    });
            return;
        }
        MessageDialog.show(this.activity,
                R.string.tip,
                R.string.download_delete_waring,
                R.string.sure,
                R.string.cancel,
                R.string.deletewithfile)
                .setOnOkButtonClickListener(new DeleteConfirmListener(this, bean, position)
                ).setOnOtherButtonClickListener(new DeleteWithFileListener(this, bean, position));
    }

    /**
     * Sizes the flags to the current row count, all false, and resets the label to select-all. It
     * leaves selectionMode unchanged, so the caller sets that itself.
     */
    public void startSelection() {
        try {
            int count = getItemCount();
            selectionFlags = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                selectionFlags.add(false);
            }
            getSelectToggleView().setText(R.string.label_select_all);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the flags to null means any selection call made before the next startSelection will
     * fail.
     */
    public void endSelection() {
        if (selectionFlags != null) {
            selectionFlags.clear();
            selectionFlags = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DownloadV2Bean> getDownloads() {
        return this.downloads;
    }

    /**
     * Returns selected records in list order, or a new empty list outside selection mode. It needs
     * startSelection to have run for the current list size.
     */
    public List<DownloadV2Bean> getSelectedDownloads() {
        if (!selectionMode) {
            return new ArrayList<>();
        }
        List<DownloadV2Bean> selected = new ArrayList<>();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (selectionFlags.get(i)) {
                selected.add(downloads.get(i));
            }
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int pos) {
        // The checkbox is shown only in selection mode, and its checked state is applied only when
        // a flag exists for this position.
        if (selectionMode) {
            if (holder.checkBox.getVisibility() != View.VISIBLE) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            if (selectionFlags != null && selectionFlags.size() > pos) {
                holder.checkBox.setChecked(selectionFlags.get(pos));
            }
        } else {
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        DownloadV2Bean bean = downloads.get(pos);
        try {
            holder.nameText.setText(bean.getFileName());
            holder.nameText.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            // The timestamp is stored in seconds, and appending "000" turns it into milliseconds,
            // so "1700000000" becomes 1700000000000. A bad value is only logged and leaves the old
            // date text.
            long time = Long.parseLong(bean.getTimestamp() + "000");
            holder.timeText.setText(dateFormat.format(time));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        try {
            // Sizes of zero or less hide the label, a positive number is shown formatted, and text
            // that does not parse is shown as it is.
            long size = Long.parseLong(bean.getSize().trim());
            if (size <= 0) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                String sizeTxt = FileUtils.formatFileSize(size);
                holder.sizeText.setText(sizeTxt);
                holder.sizeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            holder.sizeText.setText(bean.getSize());
            holder.sizeText.setVisibility(View.VISIBLE);
        }

        if (!"-1".equals(bean.getSpeed())) {
            holder.speedText.setVisibility(View.VISIBLE);
            holder.speedText.setText(bean.getSpeed());
        } else {
            holder.speedText.setVisibility(View.GONE);
        }


        // Any progress other than "100" is parsed as an int and shows the bar.
        if (!"100".equals(bean.getProgress())) {
            int pi = Integer.parseInt(bean.getProgress());
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setNormalProgress(pi);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        // The status text and action button are reset first because recycled rows keep the last
        // row's look.
        holder.statusText.setText("");
        holder.actionButton.setTextColor(resources().getColor(R.color.dialogButtonIOSNormal));
        holder.actionButton.setBackgroundResource(R.drawable.ignore_button_blue);
        holder.actionButton.setVisibility(View.VISIBLE);
        String type = fileHandler.getExtension(bean.getFileName());
        // Branch order sets the label. A stopped download below 100 gets resume, a failure gets a
        // red retry, "jiexi" gets a decoding note, and any other unfinished status gets pause.
        // Everything else, including "taskStop" with progress "100", falls to the green open state
        // with the bar hidden.
        if (bean.getStatus().equals("taskStop") && !"100".equals(bean.getProgress())) {
            holder.actionButton.setText(R.string.resume);
        } else if (bean.getStatus().equals("taskFail")) {//重新下载
            holder.statusText.setText(R.string.fail);
            holder.actionButton.setText(R.string.retry);
            holder.actionButton.setTextColor(resources().getColor(R.color.red));
            holder.actionButton.setBackgroundResource(R.drawable.ignore_button_red);
        } else if (bean.getStatus().equals("jiexi")) {
            holder.statusText.setText(R.string.decoding);
        } else if (!bean.getStatus().equals("taskComplete") &&
                !"100".equals(bean.getProgress())) {
            holder.actionButton.setText(R.string.pause_m);
        } else {
            holder.actionButton.setText(R.string.open);
            holder.actionButton.setTextColor(resources().getColor(R.color.button_green));
            holder.actionButton.setBackgroundResource(R.drawable.ignore_button_green);
            holder.progressBar.setVisibility(View.GONE);
        }
        // Tags the icon view with the record's path under R.id.imageid.
        holder.icon.setTag(R.id.imageid, bean.getPath());

        String localPath = bean.getSaveDir() + File.separator + bean.getFileName();
        File file = new File(localPath);
        holder.mergeText.setVisibility(View.GONE);
        // Local-origin records replace any status text set above with the read-from-local note.
        if (bean.getUrl().startsWith("/storage")) {
            holder.statusText.setText(R.string.read_from_local);
        }

        // Maps the extension to an icon key: apk, mp3, mp4 or zip. An image that exists, or an
        // extension package, loads the file itself with a placeholder and sets type to null to
        // skip the remote icon. A missing image uses "know". Any other extension keeps its raw
        // value as the key.
        if (fileHandler.isApk(type)) {
            type = "apk";
        } else if (fileHandler.isAudio(type)) {
            type = "mp3";
        } else if (fileHandler.isVideo(type)) {
            type = "mp4";
            try {
                if ("100".equals(bean.getProgress())) {
                }
            } catch (Exception ex) {
                type = "know";
            }
        } else if (fileHandler.isZip(type) || fileHandler.isRar(type)) {
            type = "zip";
        } else if (fileHandler.isImage(type)) {
            if (!file.exists()) {
                type = "know";
            } else {
                type = null;
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.know)
                        .centerCrop();
                ImageLoader.with(holder.icon.getContext())
                        .load(bean.getSaveDir() + File.separator + bean.getFileName())
                        .apply(options)
                        .into(holder.icon);
            }
        } else if (fileHandler.isExtensionPackage(type)) {
            type = null;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.file_crx);
            ImageLoader.with(holder.icon.getContext())
                    .load(bean.getSaveDir() + File.separator + bean.getFileName())
                    .apply(options)
                    .into(holder.icon);
        }

        // Fetches a generic icon by key from ApiUrls.getFileImgUrl, falling back to R.mipmap.know
        // on error.
        if (!TextUtils.isEmpty(type)) {
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.know);
            ImageLoader.with(holder.icon.getContext())
                    .load(ApiUrls.getFileImgUrl(type))
                    .apply(options)
                    .into(holder.icon);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.layout_downloaded_list_item, parent, false);
        return new DownloadViewHolder(v);
    }

    /**
     * Pre-fills the current name. If the new name already exists, a toast is shown and nothing is
     * renamed. Files under this app's own Android/data folder are renamed with File; others go
     * through their document URI, and an empty URI shows the SD-card failure toast. After a rename
     * the record, database and list are all updated.
     */
    protected void showRenameDialog(final DownloadV2Bean bean, final int position) {
        InputDialog.build(this.activity)
                .setTitle(R.string.tip)
                .setMessage(R.string.copyfilename)
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        File file = new File(bean.getSaveDir() + File.separator + inputStr);
                        if (file.exists()) {
                            AnyLayer.toast().message(activity.getString(R.string.file_exise))
                                    .textColorInt(Color.WHITE).backgroundColorRes(R.color.colorAccent).gravity(Gravity.CENTER)
                                    .show();
                            return true;
                        }
                        if (bean.getSaveDir().startsWith(FileUtils.getExternalStorageRoot() + "/Android/data/"
                                + com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPackageName())) {
                            new File(bean.getSaveDir() + File.separator + bean.getFileName())
                                    .renameTo(new File(bean.getSaveDir() + File.separator + inputStr));
                        } else {
                            String sdcardUrl = FileUtils.getDocumentUri(bean.getSaveDir() + File.separator + bean.getFileName());
                            if (TextUtils.isEmpty(sdcardUrl)) {
                                ToastUtils.showGlobalToast(activity.getString(R.string.save_sd_card_fail));
                                return true;
                            }
                            Uri sdcardUri = Uri.parse(sdcardUrl);
                            DocumentFileCompat documentFile = DocumentFileCompat.fromUri(com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext(), sdcardUri);
                            documentFile.renameTo(inputStr);
                        }
                        downloads.get(position).setFileName(inputStr);
                        dbHelper.update(downloads.get(position));
                        notifyDataSetChanged();
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setInputText(downloads.get(position).getFileName())
                .setCancelable(true)
                .show();
    }

    /**
     * Static listener that captures the adapter, bean and position at the time the dialog opens,
     * and hands itself to FileDeleteRunnable on the thread pool.
     */
    static class DeleteConfirmListener implements OnDialogButtonClickListener {
        final DownloadListAdapter adapter;
        final DownloadV2Bean bean;
        final int position;

        DeleteConfirmListener(final DownloadListAdapter adapter, final DownloadV2Bean bean, final int position) {
            this.adapter = adapter;
            this.bean = bean;
            this.position = position;
        }

        @Override
        public boolean onClick(BaseDialog baseDialog, View v) {
            GeekThreadPools.executeWithGeekThreadPool(new FileDeleteRunnable(this));
            return false;
        }
    }

    /**
     * Static listener that runs deleteFiles with the bean and position captured when the dialog
     * opened, so the record and its files are removed.
     */
    static class DeleteWithFileListener implements OnDialogButtonClickListener {
        final DownloadListAdapter adapter;
        final DownloadV2Bean bean;
        final int position;

        DeleteWithFileListener(final DownloadListAdapter adapter, final DownloadV2Bean bean, final int position) {
            this.adapter = adapter;
            this.bean = bean;
            this.position = position;
        }

        @Override
        public boolean onClick(BaseDialog baseDialog, View v) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    adapter.deleteFiles(position, bean);
                }
            });
            return false;
        }
    }

    /**
     * If every row is selected it clears all flags, otherwise it sets them all, then updates the
     * label to match.
     */
    public void toggleSelectAll() {
        try {
            boolean selectAll = !isAllSelected();
            Collections.fill(selectionFlags, selectAll);
            if (selectAll) {
                getSelectToggleView().setText(R.string.label_select_none);
            } else {
                getSelectToggleView().setText(R.string.label_select_all);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores positions outside the list, including -1, then flips one flag, redraws that row and
     * refreshes the select-all label.
     */
    protected void toggleItemSelection(int position) {
        if (position >= 0 && position < getItemCount()) {
            selectionFlags.set(position, !selectionFlags.get(position));
            notifyItemChanged(position);
            updateSelectLabel();
        }
    }

    /**
     * Copies the input first, so passing this adapter's own list does not empty it when clear
     * runs. It does not notify; the caller must refresh the view.
     */
    public void setDownloads(ArrayList<DownloadV2Bean> list) {
        try {
            ArrayList<DownloadV2Bean> tmp = new ArrayList<>(list);
            this.downloads.clear();
            this.downloads.addAll(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (downloads == null) return 0;
        return downloads.size();
    }
}
