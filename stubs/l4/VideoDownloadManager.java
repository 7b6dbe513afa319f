// Stand-in for jeffmony VideoDownloader's VideoDownloadManager. It does the real work over okhttp:
// a plain file is saved as is; an m3u8 playlist (read through app.util.PlaylistParser, which makes
// segment urls absolute and follows the first variant) has its segments fetched in order and
// joined into "merged.mp4". Events go to the global listener set with setGlobalDownloadListener.
package l4;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.download.task.DownloadInfo;
import app.util.PlaylistParser;
import download.IDownloadInfosCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import p4.VideoTaskItem;

public class VideoDownloadManager {
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private VideoDownloadConfig config;
    private download.DownloadListener listener;
    private OkHttpClient client;
    private ExecutorService executor;
    private final Map<String, VideoTaskItem> tasks = new LinkedHashMap<>();
    private final Map<String, Boolean> paused = new LinkedHashMap<>();

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    /** Builder for the config (VideoDownloadManager.Build). */
    public static class Build {
        private final Context context;
        private String cacheRoot;
        private int readTimeout = 60000;
        private int connTimeout = 60000;
        private int concurrentCount = 3;
        private boolean ignoreCertErrors;
        private boolean shouldM3U8Merged;

        public Build(Context context) {
            this.context = context;
        }

        /** Cache root. */
        public Build setCacheRoot(String cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        /** Read and connect timeouts in ms. */
        public Build setTimeOut(int readTimeout, int connTimeout) {
            this.readTimeout = readTimeout;
            this.connTimeout = connTimeout;
            return this;
        }

        /** Tasks run at once. */
        public Build setConcurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        public Build setIgnoreCertErrors(boolean ignoreCertErrors) {
            this.ignoreCertErrors = ignoreCertErrors;
            return this;
        }

        /** Join a playlist's segments into one file. */
        public Build setShouldM3U8Merged(boolean shouldM3U8Merged) {
            this.shouldM3U8Merged = shouldM3U8Merged;
            return this;
        }

        public VideoDownloadConfig buildConfig() {
            return new VideoDownloadConfig(cacheRoot, readTimeout, connTimeout, concurrentCount, ignoreCertErrors, shouldM3U8Merged);
        }
    }

    public synchronized void initConfig(VideoDownloadConfig config) {
        if (this.config == null || this.config.concurrentCount != config.concurrentCount) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.concurrentCount));
        }
        this.config = config;
        client = new OkHttpClient.Builder()
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(config.connTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public void setGlobalDownloadListener(download.DownloadListener listener) {
        this.listener = listener;
    }

    public void fetchDownloadItems(IDownloadInfosCallback callback) {
        List<VideoTaskItem> list;
        synchronized (this) {
            list = new ArrayList<>(tasks.values());
        }
        callback.onDownloadInfos(list);
    }

    public void startDownload(VideoTaskItem item, Map<String, String> headers) {
        synchronized (this) {
            tasks.put(item.getUrl(), item);
            paused.put(item.getUrl(), false);
        }
        item.saveDir = new File(config.cacheRoot, Integer.toHexString(item.getUrl().hashCode())).getPath();
        if (listener != null) listener.onDownloadDefault(item);
        executor.execute(() -> run(item, headers));
    }

    public void resumeDownload(String url, Map<String, String> headers) {
        VideoTaskItem item;
        synchronized (this) {
            item = tasks.get(url);
        }
        if (item != null && !item.isCompleted()) {
            startDownload(item, headers);
        }
    }

    public void pauseDownloadTask(String url) {
        synchronized (this) {
            if (tasks.containsKey(url)) paused.put(url, true);
        }
    }

    public void deleteVideoTask(String url, boolean shouldDeleteSourceFile) {
        VideoTaskItem item;
        synchronized (this) {
            paused.put(url, true);
            item = tasks.remove(url);
        }
        if (item == null) return;
        if (shouldDeleteSourceFile && item.getSaveDir() != null) {
            deleteTree(new File(item.getSaveDir()));
        }
        if (listener != null) listener.onDownloadDelete(item);
    }

    private boolean isPaused(VideoTaskItem item) {
        synchronized (this) {
            return Boolean.TRUE.equals(paused.get(item.getUrl()));
        }
    }

    private void run(VideoTaskItem item, Map<String, String> headers) {
        try {
            if (listener != null) listener.onDownloadPrepare(item);
            File dir = new File(item.getSaveDir());
            dir.mkdirs();
            if (listener != null) listener.onDownloadStart(item);
            String text = null;
            String lower = item.getUrl().toLowerCase();
            if (lower.contains(".m3u8")) {
                text = fetchText(item.getUrl(), headers);
            }
            boolean done;
            if (text != null && text.trim().startsWith("#EXTM3U")) {
                item.hls = true;
                done = downloadPlaylist(item, text, headers, dir);
            } else {
                File out = new File(dir, item.getFileName());
                item.filePath = out.getPath();
                try (OutputStream os = new FileOutputStream(out)) {
                    done = copy(item, item.getUrl(), headers, os, 0, 1);
                }
            }
            if (!done) {
                if (listener != null) listener.onDownloadPause(item);
                return;
            }
            item.percent = 100;
            item.completed = true;
            if (listener != null) listener.onDownloadSuccess(item);
        } catch (Exception e) {
            if (listener != null) listener.onDownloadError(item);
        }
    }

    private boolean downloadPlaylist(VideoTaskItem item, String text, Map<String, String> headers, File dir) throws IOException {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(item.getUrl());
        info.setMimeType(text);
        String content = PlaylistParser.parsePlaylist(info).getContent();
        List<String> segments = new ArrayList<>();
        for (String line : content.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) segments.add(line);
        }
        if (segments.isEmpty()) throw new IOException("No segments in " + item.getUrl());
        List<File> parts = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            File part = new File(dir, i + ".ts");
            parts.add(part);
            if (part.isFile() && part.length() > 0) continue;
            File tmp = new File(dir, i + ".ts.tmp");
            boolean ok;
            try (OutputStream os = new FileOutputStream(tmp)) {
                ok = copy(item, segments.get(i), headers, os, i, segments.size());
            }
            if (!ok) return false;
            tmp.renameTo(part);
        }
        File merged = new File(dir, "merged.mp4");
        byte[] buf = new byte[8192];
        try (OutputStream os = new FileOutputStream(merged)) {
            for (int i = 0; i < parts.size(); i++) {
                try (InputStream in = new java.io.FileInputStream(parts.get(i))) {
                    int n;
                    while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
                }
                if (listener != null) listener.onDownloadMerge(item, (i + 1) * 100f / parts.size());
            }
        }
        for (File part : parts) part.delete();
        item.fileName = "merged.mp4";
        item.filePath = merged.getPath();
        item.totalSize = merged.length();
        return true;
    }

    private Request request(String url, Map<String, String> headers) {
        Request.Builder b = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey() != null && h.getValue() != null) b.header(h.getKey(), h.getValue());
            }
        }
        return b.build();
    }

    private String fetchText(String url, Map<String, String> headers) throws IOException {
        try (Response response = client.newCall(request(url, headers)).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            return response.body().string();
        }
    }

    /** Copies one url into os; false if the task was paused meanwhile. Reports progress of part index of count. */
    private boolean copy(VideoTaskItem item, String url, Map<String, String> headers, OutputStream os, int index, int count) throws IOException {
        try (Response response = client.newCall(request(url, headers)).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            long length = response.body().contentLength();
            InputStream in = response.body().byteStream();
            byte[] buf = new byte[8192];
            long read = 0;
            long start = System.currentTimeMillis();
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (isPaused(item)) return false;
                os.write(buf, 0, n);
                read += n;
                item.totalSize += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 500) {
                    lastReport = now;
                    float part = length > 0 ? (float) read / length : 0f;
                    item.percent = (index + part) * 100f / count;
                    item.speed = (read * 1000 / Math.max(1, now - start) / 1024) + "KB/s";
                    if (listener != null) listener.onDownloadProgress(item);
                }
            }
            item.percent = (index + 1) * 100f / count;
            if (listener != null) listener.onDownloadProgress(item);
            return true;
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }
}
