/*
 * Static helpers that decide where downloaded and saved files go, record each download in the
 * download table, and hand finished files to the media library or to FileOpener. Most of them
 * branch on BookmarkPrefs.downloadIndex: 0 selects the app-specific external folders, and other
 * values use a user-chosen document tree whose URI string is stored in BookmarkPrefs.downloadUrl.
 * startDownload resolves the folder and inserts or updates a DownloadV2Bean. It then reports the
 * folder to actually write to through PathCallback. On a pool thread it waits a second, copies the
 * file into the tree when needed and marks the row complete. The two scan methods share the
 * scannedPaths map, so a path is handled once while its entry stays in that weak map.
 */
package com.norvanex.modulefunc.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex2.modulefunc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import app.database.dao.DownloadDao;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import androidx.documentfile.provider.DocumentFile;
import app.util.DeviceUtils;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.HashUtils;

/**
 * 下载相关工具类
 */
public class DownloadUtils {

    /**
     * 检查下载权限
     */
    public static boolean checkDownloadPermission(Context context){
        // 如果使用的是自定义下载路径，先确认权限
        int downloadMode = BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0);
        // Only mode 1 is checked here; mode 0 and any other value return true without touching the
        // stored URI or showing a dialog.
        if (downloadMode == 1) {
            String downloadUrl = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
            if (!TextUtils.isEmpty(downloadUrl)) {
                // The stored string must be a document tree URI as returned by the folder picker,
                // because both the permission grant and DocumentFile.fromTreeUri below work on it.
                Uri uri = Uri.parse(downloadUrl);
                try {
                    // Re-takes the persisted read and write grant on the stored tree; an exception
                    // is only logged, so the writability check below still runs and decides the
                    // result.
                    BaseApplication.getAppContext().getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null DocumentFile skips the dialog and falls through to true, so an
                // unparseable URI is reported as having permission.
                DocumentFile documentFileCompat = DocumentFile.fromTreeUri(BaseApplication.getAppContext(), Uri.parse(downloadUrl));
                // When the tree exists but can't be written, a dialog is shown and false is
                // returned at once, without waiting for the user. The context must be an
                // AppCompatActivity for the cast to succeed. The OK button asks FileUtils to
                // request folder access again with that context.
                if (documentFileCompat != null && !documentFileCompat.canWrite()) {
                    // 弹窗提示权限失效
                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.reget_download_permission).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            FileUtils.requestFolderPermission(848461, context);
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    }).setCancelButton(R.string.cancel);
                    // False tells the caller to stop the save or download for now; a new grant
                    // only arrives later through the folder request started from the dialog.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取下载目录路径
     */
    public static String getDownloadDir() {
        // Mode 0 returns the app-specific Downloads folder under external files, creating it and
        // its parents first. Any non-zero mode turns the stored tree URI into a file path through
        // uriToPath, so callers get a plain path string in both modes.
        if (BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0) == 0) {
            String path = BaseApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return path;
        } else {
            String uriString = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
            // No directory is created in this branch, and the preference is read again on every
            // call, so a new folder choice takes effect at once.
            return uriToPath(uriString);
        }
    }

    /** Folder for files the app saves itself; the same as the download folder. */
    public static String getSaveDir() {
        return getDownloadDir();
    }

    /** Whether a save can go ahead now; the download folder permission check. */
    public static boolean canSave(Context context) {
        return checkDownloadPermission(context);
    }

    /** Resolves the folder a file the app writes itself goes to and records it, as startDownload. */
    public static void requestSavePath(String url, String fileName, PathCallback callback) {
        startDownload(url, fileName, callback);
    }

    /**
     * 获取图片目录路径
     */
    public static String getPicturesDir() {
        // Unlike getDownloadDir, mode 0 here returns the app-specific Pictures folder without
        // creating it, while other modes share the same tree path as downloads.
        if (BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0) == 0) {
            return BaseApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            String uriString = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
            return uriToPath(uriString);
        }
    }

    /**
     * 获取文件的MIME类型
     */
    public static String getMimeType(File file) {
        // The type comes only from the name's extension, looked up in the JDK's file name map; a
        // name the map doesn't know yields null.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(file.getName());
    }

    /**
     * 创建下载输出流
     */
    private static OutputStream createDownloadOutputStream(Context context, String fileName) throws FileNotFoundException {
        // 在自定义下载目录中创建文件
        DocumentFile documentFileCompat = DocumentFile.fromTreeUri(context, Uri.parse(BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "")));
        // Creates a new document in the stored tree, with the MIME type derived from the name's
        // extension, and opens a stream to it. Null comes back when the tree can't be read or the
        // document can't be created, and saveBitmap treats that as nothing to write.
        if (documentFileCompat != null) {
            DocumentFile fileCompat = documentFileCompat.createFile(
                    FileUtils.getMimeTypeFromExtension(FileUtils.getExtension(fileName)), fileName);
            if (fileCompat != null) {
                ContentResolver contentResolver = context.getContentResolver();
                return contentResolver.openOutputStream(fileCompat.getUri());
            }
        }
        return null;
    }

    // 已扫描的文件路径
    public static WeakHashMap<String, Boolean> scannedPaths = null;

    /**
     * 扫描媒体文件
     */
    public static void scanMediaFile(String imgPath, Context context) {
        try {
            // The map is created on first use and shared with scanMediaFileOrInstall. A path
            // handled by either method is therefore skipped by both afterwards. Because the map is
            // weak, an entry can vanish once its key string is no longer referenced anywhere else.
            if (scannedPaths == null)
                scannedPaths = new WeakHashMap<>();
            if (scannedPaths.containsKey(imgPath))
                return;
            // The path is recorded before any work is done, so a path whose handling throws below
            // is still treated as handled on the next call.
            scannedPaths.put(imgPath, true);

            File file = new File(imgPath);
            String tmp = file.getName();
            // Matching is by substring anywhere in the name, not by extension. Both "clip.mp4" and
            // "mp4notes.txt" take this video branch.
            if (tmp.contains("mp4") || tmp.contains("mkv") || tmp.contains("rmvb")
                    || tmp.contains("flv") || tmp.contains("wmv") || tmp.contains("m4v")
                    || tmp.contains("mov") || tmp.contains("3gp") || tmp.contains("avi")) {
                // Videos are registered only while the pictureLibrary preference is on (default
                // true). The step inserts the absolute path into the video table, then broadcasts
                // a scan request for the file URI.
                if(BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary,true)){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    return;
                }
            } else if (tmp.contains("png") || tmp.contains("jpeg") || tmp.contains("jpg") || tmp.contains("webp")) {
                // Preferences are migrated before pictureLibrary is read. On Android 10 (Q) and
                // later the image bytes are copied into the shared collection. Older versions
                // insert a row that points at the existing file path and broadcast the returned
                // content URI.
                BookmarkPrefs.migrateFromPrefs(context);
                if(BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary,true)){
                    // Android 10+ 上使用 MediaStore API
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveImageToDownloads(context, file);
                    } else {
                        // Android 10 以下使用传统方法
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    return;
                }
            } else if (tmp.contains(".apk")) {
                if(BookmarkPrefs.getBoolean(FeatureKeys.autoInstallAppKey,true)){
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.installApk(imgPath);
                    return;
                }
            }
        } catch (Exception e) {
            // Every exception in this method is logged and swallowed, so callers get no signal
            // that registering or installing failed.
            e.printStackTrace();
        }
    }

    /**
     * 扫描媒体文件或安装APK
     */
    public static void scanMediaFileOrInstall(String imgPath, Context context) {
        try {
            if (scannedPaths == null)
                scannedPaths = new WeakHashMap<>();
            if (scannedPaths.containsKey(imgPath))
                return;
            scannedPaths.put(imgPath, true);
            File file = new File(imgPath);
            String tmp = file.getName();
            // This method differs from scanMediaFile in three ways. The pictureLibrary switch only
            // chooses the Android 10+ copy path, so with the switch off, or on older versions, the
            // file is still registered by its path. Webp is not in the image list. Extension files
            // and all other names are handled too.
            if (tmp.contains("mp4") || tmp.contains("mkv") || tmp.contains("rmvb")
                    || tmp.contains("flv") || tmp.contains("wmv") || tmp.contains("m4v")
                    || tmp.contains("mov") || tmp.contains("3gp") || tmp.contains("avi")) {
                // Android 10+ 上使用 MediaStore API
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary,true)) {
                    saveVideoToDownloads(context, file);
                } else {
                    // 否则使用传统方法
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            } else if (tmp.contains("png") || tmp.contains("jpeg") || tmp.contains("jpg")) {
                BookmarkPrefs.migrateFromPrefs(context);
                // Android 10+ 上使用 MediaStore API
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary,true)) {
                    // Same split as for videos: the MediaStore copy needs both API 29+ and
                    // pictureLibrary on, otherwise a row pointing at the path is inserted.
                    saveImageToDownloads(context, file);
                } else {
                    // 否则使用传统方法
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            } else if (tmp.contains(".apk")) {
                // APK handling matches scanMediaFile, gated by autoInstallAppKey with a default of
                // true.
                if(BookmarkPrefs.getBoolean(FeatureKeys.autoInstallAppKey,true)){
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.installApk(imgPath);
                }
            } else if (tmp.contains(".crx")) {
                // Both .crx and .xpi files go to the same FileOpener.addCrxExtension call.
                FileOpener fileOpener = new FileOpener(context);
                fileOpener.addCrxExtension(imgPath);
            } else if (tmp.contains(".xpi")) {
                FileOpener fileOpener = new FileOpener(context);
                fileOpener.addCrxExtension( imgPath);
            } else
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SNICKER, tmp+"$$"+imgPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到公共目录
     */
    private static void saveImageToDownloads(Context context, File sourceFile) {
        // Used on Android 10+ only. It inserts a new entry into the shared image collection with
        // the file's name and MIME type, then streams the file's bytes into it. When insert
        // returns null, nothing is written.
        String mimeType = getMimeType(sourceFile);
        String fileName = sourceFile.getName();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // RELATIVE_PATH exists only from API 29, which is why both callers reach this method only
        // at Build.VERSION_CODES.Q and above; the copy lands under DCIM.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (imageUri != null) {
            try {
                // FileUtils.copyStream moves all bytes from the source file into the MediaStore
                // entry opened for writing. Exceptions are logged.
                OutputStream outputStream = resolver.openOutputStream(imageUri);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                FileUtils.copyStream(fileInputStream, outputStream);
                fileInputStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存视频到公共目录
     */
    private static void saveVideoToDownloads(Context context, File sourceFile) {
        // Same steps as saveImageToDownloads, but against the video collection; the entry is still
        // placed under DCIM.
        String mimeType = getMimeType(sourceFile);
        String fileName = sourceFile.getName();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        ContentResolver resolver = context.getContentResolver();
        // A null URI from insert skips the copy entirely, leaving the source file as the only
        // copy.
        Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (videoUri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(videoUri);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                FileUtils.copyStream(fileInputStream, outputStream);
                fileInputStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存Bitmap
     */
    public static void saveBitmap(Bitmap bitmap, String saveDir) {
        try {
            // A file name is guessed from the saveDir string with URLUtil. Only the document tree
            // branch below uses it.
            String youName = URLUtil.guessFileName(saveDir, "", "");
            // saveDir is a full file path here. A path under the app's own Android/data folder is
            // created, with its parents, and written directly. Any other path instead writes a new
            // document with the guessed name into the stored download tree.
            OutputStream outputStream;

            // 应用私有目录下直接写入到saveDir
            if (saveDir.startsWith(FileUtils.getExternalStoragePath() + "/Android/data/" + BaseApplication.getAppContext().getPackageName())) {
                File f = new File(saveDir);
                if (!f.exists()) {
                    // Parents are created before createNewFile, which would otherwise throw when
                    // the folder is missing.
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                outputStream = new FileOutputStream(saveDir);
            } else
                outputStream = createDownloadOutputStream(BaseApplication.getAppContext(), youName);
            // A null stream means the tree document couldn't be created, so the bitmap is not
            // written.
            if (outputStream == null)
                return;

            // The image is encoded as PNG; PNG is lossless, so the quality value 100 has no effect
            // on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * Uri转路径
     */
    public static String uriToPath(String uriString) {
        // While DeviceUtils.isEnabled() is true, the stored URI is ignored and the Download folder
        // under external storage is returned.
        if (DeviceUtils.isEnabled()) {
            return FileUtils.getExternalStoragePath() + "/Download";
        }
        Uri uri = Uri.parse(uriString);
        String path = uri.getPath();
        // Tree URIs from the Downloads provider map into the public Downloads folder. The exact
        // path "/tree/downloads" maps to its root. A path starting "/tree/msd:" gets a subfolder
        // name appended, read from prefs under "DOWNLOADURLKET_" plus the MD5 of the whole URI
        // string.
        if (FileUtils.isDownloadsDocument(uri)) {
            if (TextUtils.equals(path, "/tree/downloads")) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            } else if (path.startsWith("/tree/msd:")) {
                String key = BookmarkPrefs.getString("DOWNLOADURLKET_" + HashUtils.md5(uriString), "");
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + key;
            }
        }
        // Any other URI replaces the primary-volume prefix. For example, the path
        // "/tree/primary:Download/Web" becomes the external storage path plus "/Download/Web". A
        // path on another volume comes back unchanged.
        return path.replace("/tree/primary:", FileUtils.getExternalStoragePath() + "/");
    }

    /**
     * 开始下载的回调接口
     */
    public interface PathCallback {
        /**
         * Receives the folder the file should actually be written to. It is the private download
         * folder whenever the configured folder lies outside the app's Android/data tree.
         */
        void onPathResolved(String path);
    }

    /**
     * 开始下载
     */
    public static void startDownload(String url, String fileName, PathCallback callback2) {
        // The configured folder is resolved first, so a tree URI reaches downloadFileInternal
        // already converted to a path by uriToPath.
        String appData = getDownloadDir();
        downloadFileInternal(url, fileName, callback2, appData);
    }

    /**
     * 内部下载方法
     */
    public static void downloadFileInternal(String url, String fileName, PathCallback callback2, String appData) {
        // A file named exactly temp.png gets no download row. Any other name is looked up by url
        // and file name. An existing row only moves to progress 50 and status running. Otherwise a
        // new row is inserted with status downloading and the current time in seconds.
        DownloadDao downloadDao = new DownloadDao(BaseApplication.getAppContext());
        if (!TextUtils.equals("temp.png", fileName)) {
            DownloadV2Bean downloadV2Bean = new DownloadV2Bean(-1, "-1", "100",
                    Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                    url, "", "", appData, "downloading", fileName, "", url, "");
            DownloadV2Bean existingBook = downloadDao.findByNameAndUrl(url, fileName);
            if (existingBook != null) {
                // 只更新progress和status
                existingBook.setProgress("50");
                existingBook.setStatus("running");
                downloadDao.update(existingBook);
            } else {
                downloadDao.insert(downloadV2Bean);
            }
        }
        String appDataDir = FileUtils.getExternalStoragePath() + "/Android/data/" + BaseApplication.getAppContext().getPackageName();
        boolean needCopy = false;
        // Any folder outside the app's own Android/data tree is not written directly. The caller
        // is sent to the private download folder, and the file is copied into the stored tree
        // later. The callback runs before the background task, so callback2 must not be null.
        if (!appData.startsWith(appDataDir)) {
            appData = FileUtils.getPrivateDownloadDir();
            needCopy = true;
        }
        // 回调实际写入的目录
        callback2.onPathResolved(appData);
        // Effectively final copies are needed because the anonymous Runnable captures these
        // values.
        boolean finalNeedCopy = needCopy;
        String finalAppData = appData;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The task sleeps one second before touching the file. An interrupt is only
                    // logged, and the task goes on to measure and copy.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String size;
                if (finalNeedCopy) {
                    // 从私有目录复制到自定义下载目录
                    File f = new File(FileUtils.getPrivateDownloadDir() + "/" + fileName);
                    // In copy mode, the size is read from the private file, which is then copied
                    // into the stored tree under the same name. The private copy is left in place.
                    String urls = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
                    size = f.length() + "";
                    FileUtils.copyToTreeUri(Uri.parse(urls), f, BaseApplication.getAppContext(), fileName);
                } else {
                    File f = new File(finalAppData + "/" + fileName);
                    // In direct mode, a missing file records size "0", while a 2048-byte file
                    // records "2048".
                    size = f.exists() ? f.length() + "" : "0";
                }
                try {
                    // temp.png again has no row to finish. For other names the row is fetched
                    // again, given its size, progress 100 and status taskComplete. A PicInputEvent
                    // with progress 100 is then posted for listeners.
                    if (!TextUtils.equals("temp.png", fileName)) {
                        DownloadV2Bean downloadV2Bean = downloadDao.findByNameAndUrl(url, fileName);
                        if (downloadV2Bean != null) {
                            downloadV2Bean.setSize(size);
                            downloadV2Bean.setProgress("100");
                            downloadV2Bean.setStatus("taskComplete");
                            downloadDao.update(downloadV2Bean);

                            EventBus.getDefault().post(new PicInputEvent(downloadV2Bean.getUrl(), downloadV2Bean.getFileName(), 100));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
