/*
 * Probes a download task's URL on a TaskExecutor thread and reports through a TaskEventListener.
 * doParseVideoInfo may first save a thumbnail into the download directory. It then opens the URL,
 * stores the connection's URL as the final URL, and branches: a plain file gets its length from
 * getContentLength and ends in onSuccess, while an m3u8 target goes to downloadVideo, which
 * fetches and saves the playlist through HlsUtils. readLocalM3u8 later parses remote.m3u8 from the
 * task's file path. One shared instance comes from getInstance.
 */
package app.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import download.TaskEventListener;
import download.TaskResultListener;

import task.DownloadTask;
import model.UrlConstants;

import util.FileUtils;
import util.HttpUtils;
import util.Logger;
import util.TaskExecutor;

import hls.HlsUtils;
import result.TaskResult;

public class VideoDownloader {

    /**
     * Volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * object, which the double-checked locking relies on.
     */
    private static volatile VideoDownloader instance;

    public static VideoDownloader getInstance() {
        if (instance == null) {
            synchronized (VideoDownloader.class) {
                if (instance == null) {
                    instance = new VideoDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * The lock covers only the hand-off; the method returns at once and every listener callback
     * comes from the thread running doParseVideoInfo.
     */
    public synchronized void parseVideoInfoAsync(final DownloadTask task, final TaskEventListener listener, final Map<String, String> headers) {
        TaskExecutor.execute(() -> doParseVideoInfo(task, listener, headers));
    }

    /**
     * A null task and then an invalid URL are checked first, each ending in onFail. Any exception
     * after that, including one from the optional thumbnail download, reaches the outer catch and
     * ends the parse with onFail.
     */
    private void doParseVideoInfo(final DownloadTask task, final TaskEventListener listener, final Map<String, String> headers) {
        try {
            if (task == null) {
                listener.onFail(new DownloadException("Video info is null"));
            } else if (!HttpUtils.isValidUrl(task.getUrl())) {
                listener.onFail(new DownloadException("Cannot parse the request resource's schema"));
            } else {
                // A thumbnail is fetched only when the task has no local thumbnail but has a
                // thumbnail URL; a reply other than 200 or 206 skips it silently.
                if (TextUtils.isEmpty(task.getThumbPath()) && !TextUtils.isEmpty(task.getThumbUrl())) {
                    HttpURLConnection thumbConn = HttpUtils.openConnection(task.getThumbUrl(), headers, FileUtils.getInstance().getTimeout());
                    int thumbCode = thumbConn.getResponseCode();
                    if (thumbCode == 200 || thumbCode == 206) {
                        InputStream thumbInput = thumbConn.getInputStream();
                        // Canonicalizing the download directory plus "." yields the directory
                        // itself, the base for isWithin; a title such as "../x" resolves outside
                        // it, so the stream is closed and no thumbnail path is set.
                        File downloadDir = new File(FileUtils.getInstance().getDownloadDir(), ".");
                        File thumbFile = new File(FileUtils.getInstance().getDownloadDir(), task.getTitle() + ".jpg");
                        if (!isWithin(downloadDir, thumbFile)) {
                            FileUtils.closeQuietly(thumbInput);
                        } else if (saveStream(thumbInput, thumbFile)) {
                            task.setThumbPath(thumbFile.getAbsolutePath());
                        }
                    }
                }
                String url = task.getUrl();
                Logger.log("video_downloader", "doParseVideoInfoTask url=" + url);
                HttpURLConnection conn = null;
                try {
                    conn = HttpUtils.openConnection(url, headers, FileUtils.getInstance().getTimeout());
                } catch (Exception e) {
                    listener.onFail(new DownloadException("Create connection failed"));
                    HttpUtils.closeConnection(conn);
                    return;
                }
                if (conn == null) {
                    listener.onFail(new DownloadException("Create connection failed"));
                    return;
                }
                String finalUrl = conn.getURL().toString();
                if (TextUtils.isEmpty(finalUrl)) {
                    listener.onFail(new DownloadException("FinalUrl is null"));
                    HttpUtils.closeConnection(conn);
                    return;
                }
                task.setFinalUrl(finalUrl);
                String contentType = conn.getContentType();
                // Anything not recognised as m3u8, by either the final URL text or the content
                // type, is treated as a single file whose size is all that is needed.
                if (!finalUrl.contains(UrlConstants.M3U8) && !FileUtils.isM3u8Type(contentType)) {
                    long totalLength = getContentLength(task, headers, conn, false);
                    if (totalLength == -1) {
                        listener.onFail(new DownloadException("File Length Cannot be fetched"));
                        HttpUtils.closeConnection(conn);
                        return;
                    } else {
                        task.setLength(totalLength);
                        listener.onSuccess(task);
                        return;
                    }
                }
                task.setType(UrlConstants.M3U8);
                downloadVideo(task, headers, listener);
            }
        } catch (Exception e2) {
            listener.onFail(e2);
        }
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
     * a sibling with a shared prefix fails: with base /d/dl the prefix is /d/dl/, so /d/dl/a.jpg
     * passes, /d/dl2/a.jpg fails, and the base itself fails.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Copies in 8 KB chunks and closes both streams on every exit. Returns true at end of stream,
     * and false on any IOException, including failure to open the target; other throwables are
     * rethrown after closing.
     */
    private boolean saveStream(InputStream input, File target) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            while (true) {
                int n = input.read(buffer);
                if (n != -1) {
                    fileOutputStream.write(buffer, 0, n);
                } else {
                    FileUtils.closeQuietly(input);
                    FileUtils.closeQuietly(fileOutputStream);
                    return true;
                }
            }
        } catch (IOException e) {
            FileUtils.closeQuietly(input);
            FileUtils.closeQuietly(fileOutputStream);
            return false;
        } catch (Throwable th) {
            FileUtils.closeQuietly(input);
            FileUtils.closeQuietly(fileOutputStream);
            throw th;
        }
    }

    /**
     * Reads content-length from conn. If the header is missing, Range "bytes=0-" is added and the
     * method calls itself with isRedirect true, which reopens task.getUrl() with that header; a
     * second miss finds Range already set and returns -1. Example: no header on the first reply,
     * then "5000" on the retry, gives 5000.
     */
    private long getContentLength(DownloadTask task, Map<String, String> headers, HttpURLConnection conn, boolean isRedirect) {
        HttpURLConnection connection = conn;
        if (isRedirect) {
            try {
                connection = HttpUtils.openConnection(task.getUrl(), headers, FileUtils.getInstance().getTimeout());
                if (connection == null) {
                    return -1L;
                }
            } catch (Exception e) {
                HttpUtils.closeConnection(connection);
                return -1L;
            }
        }
        String lengthStr = connection.getHeaderField("content-length");
        if (TextUtils.isEmpty(lengthStr)) {
            // No content-length: retry once with a Range header
            if (headers == null) {
                // A map passed in is changed in place, so the caller's headers keep the Range
                // entry afterwards.
                headers = new HashMap<>();
            } else if (headers.containsKey("Range")) {
                HttpUtils.closeConnection(connection);
                return -1L;
            }
            headers.put("Range", "bytes=0-");
            HttpUtils.closeConnection(connection);
            return getContentLength(task, headers, connection, true);
        }
        // A non-numeric header throws NumberFormatException, which doParseVideoInfo's catch turns
        // into onFail.
        long length = Long.parseLong(lengthStr);
        if (length <= 0) {
            HttpUtils.closeConnection(connection);
            return -1L;
        }
        return length;
    }

    /**
     * Success saves the playlist into a folder named after the URL's file name, records that
     * folder with status 1 and calls onResult; an unsuccessful fetch sets status 2 and calls
     * onEnd; an exception calls onCrash.
     */
    private void downloadVideo(DownloadTask task, Map<String, String> requestHeaders, TaskEventListener listener) {
        try {
            TaskResult response = HlsUtils.fetch(task.getUrl(), requestHeaders, 0);
            if (response.isSuccessful()) {
                String fileName = FileUtils.getFileNameFromUrl(task.getUrl());
                File dir = new File(FileUtils.getInstance().getDownloadDir(), fileName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                HlsUtils.saveToFile(dir, response);
                task.setFilePath(dir.getAbsolutePath());
                task.setStatus(1);
                listener.onResult(task, response);
                return;
            }
            task.setStatus(2);
            listener.onEnd(task);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCrash(e);
        }
    }

    /**
     * A missing remote.m3u8 or a parse exception goes to onError; otherwise onSuccess receives the
     * parsed result.
     */
    public void readLocalM3u8(DownloadTask task, TaskResultListener listener) {
        File m3u8File = new File(task.getFilePath(), "remote.m3u8");
        if (!m3u8File.exists()) {
            listener.onError(task, new DownloadException("Cannot find remote.m3u8 file"));
            return;
        }
        try {
            listener.onSuccess(task, HlsUtils.parseFile(m3u8File));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(task, e);
        }
    }
}
