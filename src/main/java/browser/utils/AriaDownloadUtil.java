/*
 * Starts, pauses, resumes, retries and stops downloads, choosing the mechanism from the URL scheme
 * and the file name. data: URLs are written as images on a pool thread. blob: URLs are read by
 * JavaScript injected into the current web tab. Names ending in m3u8 first fetch native libraries
 * and then start DownloadService. Image extensions go to DonwloadSaveImg. Anything else gathers
 * headers into a session and starts DownloadService with type 1. The later operations look up
 * running tasks by file name in the static downloadTask map and in FileDownloadManager.tasks, and
 * fall back to starting the service. They all need mContext, which only the Context constructor
 * sets.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import browser.service.DownloadService;
import browser.ui.activities.HomeActivity;
import browser.utils.libcputype.CpuUtil;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.DonwloadSaveImg;
import com.norvanex.modulemain.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.database.dao.DownloadDao;
import filedownload.FileDownloadManager;
import filedownload.FileDownloadManager.DownloadFileTask;
import l4.VideoDownloadManager;
import download.IDownloadInfosCallback;
import p4.VideoTaskItem;
import app.prefs.BookmarkPrefs;
import com.liulishuo.okdownload.DownloadTask;
import app.util.BrowserConfig;

public class AriaDownloadUtil {

    /**
     * Shared by all instances and keyed by file name, since every lookup below passes
     * bean.getFileName(); entries are only read or cancelled in this class.
     */
    public static HashMap<String, DownloadTask> downloadTask = new HashMap<String, DownloadTask>();

    /**
     * Library base names fetched before an m3u8 download; doInBackground turns each one into a .so
     * URL for the device CPU type and stores it under the solibs folder.
     */
    private static final String[] fileUrls = {
            "libavcodec",
            "libavformat",
            "libavutil",
            "libjeffmony",
            "libswresample",
            "libswscale",
    };

    /**
     * Library base names fetched by downloadFirefoxLibs into the sologinlibs folder.
     */
    private static final String[] fileUrls_firefox = {
            "libjnidispatch",
            "libmegazord",
            "libxul"
    };

    /**
     * An instance field, so getInstance hands back the same object only when it is called again on
     * the same AriaDownloadUtil.
     */
    private AriaDownloadUtil mInstance = null;

    Context mContext;


    public AriaDownloadUtil(Context context) {
        mContext = context;
    }

    public AriaDownloadUtil() {
    }

    /**
     * Passes a null callback, so once all files are attempted, onPostExecute continues with
     * startBackgroundDownload for this bean.
     */
    private void downloadSoLibs(DownloadV2Bean bean) {
        DownloadFilesTask downloadFilesTask = new DownloadFilesTask(bean, null, "solibs");
        downloadFilesTask.execute(fileUrls);
    }


    boolean margin = false;


    /**
     * Runs on the pool thread because it uses the database: it saves the stored record found by
     * URL again, then starts the service with type 2 and the bean as JSON.
     */
    private void startBackgroundDownload(DownloadV2Bean bean) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                DownloadDao downloadDao = new DownloadDao(mContext);
                downloadDao.update(downloadDao.findByUrl(bean.getUrl()));
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
                intent.putExtra("type", 2);
                startDownloadService(intent);
            }
        });
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are replaced first so the backslashes added by the later replacements are
        // not doubled; for example, a"b becomes a\"b, and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Picks a branch by URL scheme first and then by file-name ending. The data: branch and the
     * generic branch return -999; the blob, m3u8 and image branches return the current time in
     * milliseconds.
     */
    public long startDownload(final DownloadV2Bean bean, String cookies, String refer, int downType) {
        try {
            // Clearing DonwloadSaveImg's stop flag is best effort; any exception is swallowed so
            // the download still proceeds.
            DonwloadSaveImg.clearStopFlag();
        } catch (Exception e) {
        }
        BrowserConfig.getInstance().getCurrentTab();
        // The data URL is decoded on a pool thread and passed as both of the first two arguments;
        // failures are swallowed and nothing is reported back.
        if (bean.getUrl().startsWith("data:")) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        DonwloadSaveImg.GenerateImage(bean.getUrl(), bean.getUrl(), bean.getPath(), bean.getFileName(), false);
                    } catch (Exception e) {

                    }
                }
            });
            return -999;
        } else if (bean.getUrl().startsWith("blob:")) {
            // After the placeholders are filled, the script first looks for a blob already kept
            // under window[key][blobUrl]; otherwise it fetches the blob URL with XHR and, on
            // status 200, reads it as a data URL. Either way it calls JSInterface.base64DownBack
            // with the URL, the target path and the base64 result. The path is the bean path plus
            // a separator plus the file name, so "/sdcard/Download" and "a.mp4" give
            // "/sdcard/Download/a.mp4".
            String js = ("javascript:(function(){let path=\"__BLOB_PATH__\";" +
                    "function downloadBlob(url,blob){const reader=new FileReader();reader.readAsDataURL(blob);" +
                    "reader.onloadend=function(){JSInterface.base64DownBack(url,path,reader.result)}}" +
                    "function fetchBlob(url){const xhr=new XMLHttpRequest();xhr.open(\"GET\",url,true);" +
                    "xhr.responseType=\"blob\";xhr.onload=function(){if(this.status===200){downloadBlob(url,this.response)}};xhr.send()}" +
                    "const key=\"YUJIANBLOB\";const blobUrl=\"__BLOB_URL__\";if(window[key]&&window[key][blobUrl]){downloadBlob(blobUrl,window[key][blobUrl])}" +
                    "else{fetchBlob(blobUrl)}})();")
                    .replace("__BLOB_URL__", escapeJsString(bean.getUrl()))
                    .replace("__BLOB_PATH__", escapeJsString(bean.getPath() + File.separator + bean.getFileName()));

            // Posted 50 ms later on the application handler. It shows a wait dialog, schedules
            // TipDialog.dismiss(20000) and posts a sticky InJiexiInputEvent of type 20 for the
            // URL. It then loads the script into HomeActivity's webTab; any other context makes
            // the cast throw, and the exception is only printed.
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.injiema));
                        TipDialog.dismiss(20000);
                        InJiexiInputEvent inJiexiInputEvent = new InJiexiInputEvent();
                        inJiexiInputEvent.setUrl(bean.getUrl());
                        inJiexiInputEvent.setType(20);
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(inJiexiInputEvent);
                        HomeActivity homeActivity = (HomeActivity) mContext;
                        homeActivity.webTab.loadJs(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
            return System.currentTimeMillis();

        } else if (bean.getFileName().endsWith("m3u8")) {
            // The test is endsWith("m3u8") without a dot, so this branch catches every name ending
            // in those letters. The library fetch runs first, and the real download starts only in
            // onPostExecute.
            downloadSoLibs(bean);
            return System.currentTimeMillis();
        } else if (bean.getFileName().endsWith("png") || bean.getFileName().endsWith("jpeg") || bean.getFileName().endsWith("jpg")
                || bean.getFileName().endsWith("gif")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread of the Activity that mContext must be. The extension
                    // tests above are case-sensitive, so "a.JPG" goes to the generic branch
                    // instead.
                    DonwloadSaveImg.donwloadImg(mContext, bean.getUrl(), bean.getPath(), bean.getFileName(), cookies, refer);
                }
            });
            return System.currentTimeMillis();
        } else {
            // Headers are added in this order: Referer, User-agent, stored custom headers, then
            // Cookie. A later put with the same key overwrites an earlier one, so a stored Referer
            // header replaces the computed one.
            HashMap<String, String> header = new HashMap<>();
            try {
                if (!TextUtils.isEmpty(refer)) {
                    try {
                        URL url = new URL(refer);
                        String orFi = url.getPath();
                        url = new URL(bean.getUrl());
                        String now = url.getPath();
                        // Referer is sent only when one URL path contains the other and the name
                        // has no .m3u8. For example, a refer path of /video/page and a download
                        // path of /video/page/file.mp4 match; /a and /b do not.
                        if ((orFi.contains(now) || now.contains(orFi)) && !bean.getFileName().contains(".m3u8")) {
                            header.put("Referer", refer);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(bean.getUserAgent())) {
                    header.put("User-agent", bean.getUserAgent());
                }
                HashMap<String, String> xheader = DownloadDao.fromJsonMap(bean.getHeaders());
                if (xheader != null) {
                    Iterator<String> iterator = xheader.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = xheader.get(key);
                        header.put(key, value);
                    }
                }
                // HttpCookie.parse is used only as a check: if it throws, no Cookie header is
                // sent; otherwise the raw string is sent unchanged.
                if (!TextUtils.isEmpty(cookies)) {
                    try {
                        HttpCookie.parse(cookies);
                        header.put("Cookie", cookies);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The header map is stored under the bean URL before the service is started, and the
            // intent itself carries only the bean JSON and the type.
            BrowserConfig.getInstance().putSession(bean.getUrl(), header);
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
            intent.putExtra("type", 1);
            startDownloadService(intent);
            return -999;
        }
    }

    /**
     * For m3u8 files, the video task is paused and then deleted, and deletion happens even if the
     * pause throws. Otherwise a DownloadTask is cancelled and its DOWNLOADREFER_ preference
     * removed; failing that, a FileDownloadManager task is cancelled and removed from its map.
     */
    public void pauseDownload(DownloadV2Bean bean) {
        if (bean.getFileName().endsWith(".m3u8")) {
            try {
                VideoDownloadManager.getInstance().pauseDownloadTask(bean.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoDownloadManager.getInstance().deleteVideoTask(bean.getUrl(), false);
        } else {
            DownloadTask dt = downloadTask.get(bean.getFileName());
            if (dt != null) {
                dt.cancel();
                BookmarkPrefs.removeKey("DOWNLOADREFER_" + bean.getFileName());
            } else {
                HashMap<String, DownloadFileTask> downdock = FileDownloadManager.tasks;
                DownloadFileTask downloadFileTask = downdock.get(bean.getFileName());
                if (downloadFileTask != null) {
                    downloadFileTask.cancel();
                    downdock.remove(bean.getFileName());
                }
            }
        }
    }


    /**
     * Passing a callback makes onPostExecute call mcb.onComplete instead of starting a background
     * download.
     */
    public void downloadFirefoxLibs(DownloadV2Bean bean, CallBack mcb) {
        DownloadFilesTask downloadFilesTask = new DownloadFilesTask(bean, mcb, "sologinlibs");
        downloadFilesTask.execute(fileUrls_firefox);
    }

    public synchronized AriaDownloadUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AriaDownloadUtil(context);
        }
        return mInstance;
    }


    /**
     * Checks in this order: a known DownloadTask restarts through the service with type 5; a
     * FileDownloadManager task resumes in place; with neither, the service starts from scratch
     * with type 1. Every lookup uses the file name.
     */
    public void resumeDownload(DownloadV2Bean bean) {
        String targetUrl = bean.getFileName();
        DownloadTask dt = downloadTask.get(targetUrl);
        if (dt != null) {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
            intent.putExtra("type", 5);
            startDownloadService(intent);
        } else {
            DownloadFileTask downloadFileTask = FileDownloadManager.tasks.get(targetUrl);
            if (downloadFileTask != null) {
                downloadFileTask.resume();
            } else {
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
                intent.putExtra("type", 1);
                startDownloadService(intent);
            }
        }
    }


    /**
     * m3u8 names are handled first, whatever tasks exist: the service starts with type 3, and 500
     * ms later the video manager's items are scanned for the bean URL. The first match ends the
     * scan; if it is not complete, it resumes with the bean's stored headers.
     */
    public void retryDownload(DownloadV2Bean bean) {
        final String targetUrl = bean.getFileName();
        DownloadTask dt = downloadTask.get(targetUrl);
        DownloadFileTask downloadFileTask = FileDownloadManager.tasks.get(targetUrl);
        if (targetUrl.endsWith(".m3u8")) {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
            intent.putExtra("type", 3);
            startDownloadService(intent);
            com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoDownloadManager.getInstance().fetchDownloadItems(new IDownloadInfosCallback() {
                        @Override
                        public void onDownloadInfos(List<VideoTaskItem> tasks) {
                            for (VideoTaskItem task : tasks) {
                                String url = task.getUrl();
                                if (!TextUtils.equals(bean.getUrl(), url))
                                    continue;
                                if (task.isCompleted()) {
                                    //已经下载好了
                                } else {
                                    HashMap<String, String> xheader = DownloadDao.fromJsonMap(bean.getHeaders());
                                    VideoDownloadManager.getInstance().resumeDownload(bean.getUrl(), xheader);
                                }
                                return;
                            }
                        }
                    });
                }
            }, 500);
            return;
        } else if (downloadFileTask != null) {
            // For other names, a FileDownloadManager task takes precedence here over a
            // DownloadTask, the reverse of the order in resumeDownload.
            downloadFileTask.resume();
        } else if (dt != null) {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
            intent.putExtra("type", 5);
            startDownloadService(intent);
        } else {
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
            intent.putExtra("type", 1);
            startDownloadService(intent);
        }
    }

    /**
     * From Android O (API 26) on, a service started from the background must be started with
     * startForegroundService, so the version check chooses the call.
     */
    public void startDownloadService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mContext.startForegroundService(intent);
        else
            mContext.startService(intent);
    }


    /**
     * For m3u8 names this only pauses the video task, whereas pauseDownload also deletes it. A
     * FileDownloadManager task is paused but stays in its map, so a later resume or retry can
     * still find it, and the database record found by URL and name is marked taskStop.
     */
    public void stopDownload(DownloadV2Bean bean) {
        String targetUrl = bean.getFileName();
        if (bean.getFileName().endsWith(".m3u8")) {
            VideoDownloadManager.getInstance().pauseDownloadTask(bean.getUrl());
            return;
        }
        DownloadTask dt = downloadTask.get(targetUrl);
        if (dt != null) {
            dt.cancel();
        } else {
            DownloadFileTask downloadFileTask = FileDownloadManager.tasks.get(targetUrl);
            if (downloadFileTask != null) {
                downloadFileTask.pause();
                try {
                    DownloadDao dao = new DownloadDao(mContext);
                    DownloadV2Bean v2Bean = dao.findByNameAndUrl(bean.getUrl(), bean.getFileName());
                    if (v2Bean != null) {
                        v2Bean.setStatus("taskStop");
                        dao.update(v2Bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public interface CallBack {
        void onComplete();
    }

    /**
     * Fetches each listed library one at a time in the background, then runs onPostExecute on the
     * main thread. A failed file is only printed and does not stop the others, so the follow-up
     * step runs even if some files are missing.
     */
    private class DownloadFilesTask extends AsyncTask<String, Void, Void> {

        private final DownloadV2Bean mBean;
        private final CallBack mMcb;

        public DownloadFilesTask(DownloadV2Bean bean, CallBack mcb, String focname) {
            mBean = bean;
            mMcb = mcb;
            mFocName = focname;
        }

        @Override
        protected Void doInBackground(String... fileUrls) {
            String cpuType = CpuUtil.getCpuType();
            for (String url : fileUrls) {
                // For example, "libavcodec" becomes the fixed base, then the CPU type folder, then
                // "libavcodec.so".
                url = "https://libs.example/so/" + cpuType + "/" + url + ".so";
                downloadFile(url);
            }
            return null;
        }

        private String mFocName;

        private void downloadFile(String url) {
            try {
                // Files are stored under the app's private files directory, in the folder named by
                // mFocName, either solibs or sologinlibs.
                String folderPath = mContext.getFilesDir() + "/" + mFocName;

                File folder = new File(folderPath);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String fileName = fileNameOf(url);
                String filePath = folderPath + "/" + fileName;

                // Only the presence of the final name is checked; its size and contents are not.
                if (new File(filePath).exists()) {
                    return; // File already exists, no need to download again
                }

                URL fileUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();

                try {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    // The data is written to a .tmp file and renamed only after the whole stream
                    // has been copied, so an interrupted transfer leaves just the .tmp file, and
                    // the existence check above never mistakes a partial file for a finished one.
                    FileOutputStream fileOutputStream = new FileOutputStream(filePath + ".tmp");

                    byte[] buffer = new byte[1024];
                    int byteRead;
                    while ((byteRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteRead);
                    }

                    fileOutputStream.close();
                    new File(filePath + ".tmp").renameTo(new File(filePath));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        /**
         * Takes everything after the last slash; a string with no slash gives lastIndexOf -1 and
         * returns the whole string.
         */
        private String fileNameOf(String url) {
            int lastSlashIndex = url.lastIndexOf('/');
            return url.substring(lastSlashIndex + 1);
        }


        @Override
        protected void onPostExecute(Void result) {
            if (mMcb != null)
                mMcb.onComplete();
            else {
                startBackgroundDownload(mBean);
            }
        }
    }


}
