/*
 * Runs a small pool of worker threads that take resource requests from a shared blocking queue and
 * decide whether each looks like a video, stream or picture worth reporting. Each worker probes
 * the request over HTTP for headers and size, then posts the resulting DownloadInfo as a sticky
 * EventBus event. start2 replaces the workers at most once every three seconds, and stop
 * interrupts them; both synchronize on the sniffer. processTask filters and prepares each request,
 * sniffResource gathers headers from a stored sniff result or a fetch and classifies by
 * Content-Type, and resolveFormat measures playlists. Whitelisted or filtered requests, null
 * fetches and responses without a Content-Type header end without an event.
 */
package com.norvanex.modulefunc.utils;

import android.text.TextUtils;

import app.download.task.DownloadInfo;
import app.download.task.ResourceRequest;
import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.PlaylistParser;
import app.util.UrlUtils;
import app.util.VideoFormatUtils;

import com.norvanex.modulebase.beans.VideoFormat;
import com.norvanex.modulebase.events.ResSniffEvent;
import com.norvanex.modulebase.events.ResSniffJiexiEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ResourceSniffer {
    /**
     * Shared with the caller and with every worker; each item goes to whichever worker's take
     * returns it.
     */
    private LinkedBlockingQueue<ResourceRequest> queue;
    /**
     * Both start2 and stop loop up to this count.
     */
    private int threadCount;
    private int retryLimit;
    /**
     * True selects ResSniffEvent and false selects ResSniffJiexiEvent; it starts true.
     */
    private boolean sniffMode = true;
    private List<Thread> workers = new ArrayList<>();
    /**
     * Wall-clock millis of the last accepted start2 call; the initial 0 lets the first call
     * through.
     */
    private long lastStartTime = 0;

    public ResourceSniffer(LinkedBlockingQueue<ResourceRequest> queue) {
        this.queue = queue;
        this.threadCount = 3;
        this.retryLimit = 1;
    }

    /**
     * A call within 3000 ms of the last accepted one returns at once. For example, after a start
     * at 10000, a call at 12000 is ignored and a call at 13000 restarts. Otherwise the old workers
     * are interrupted and dropped, then threadCount new ones are created and started on the same
     * queue.
     */
    public synchronized void start2() {
        try {
            long now = System.currentTimeMillis();
            if (now - lastStartTime < 3000) return;
            lastStartTime = now;
        } catch (Exception e) {
            e.printStackTrace();
        }
        stop();
        for (int i = 0; i < threadCount; i++) {
            SniffWorker worker = new SniffWorker(queue, retryLimit);
            workers.add(worker);
        }
        for (int i = 0; i < threadCount; i++) {
            try {
                if (workers.size() > i)
                    workers.get(i).start();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Interrupts at most threadCount workers, then clears the list. A worker blocked in take gets
     * InterruptedException and leaves its loop; one busy in processTask sees the flag at its next
     * check or take.
     */
    public synchronized void stop() {
        try {
            for (int i = 0; i < threadCount; i++) {
                try {
                    if (workers.size() > i) {
                        workers.get(i).interrupt();
                    }
                } catch (Exception e) {

                }

            }
            workers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so every worker reads the sniffer's sniffMode when posting.
     */
    private class SniffWorker extends Thread {
        private LinkedBlockingQueue<ResourceRequest> queue;
        private int retryLimit;

        SniffWorker(LinkedBlockingQueue<ResourceRequest> queue, int retryLimit) {
            this.queue = queue;
            this.retryLimit = retryLimit;
        }

        private boolean processTask(ResourceRequest request) {
            try {
                String url = request.getUrl();
                String host = UrlUtils.getHost2(url);
                // A whitelisted URL or host is skipped with no event; a failure in this check is
                // only logged, and the request goes on.
                if (BaseApplication.getAppContext().getIsSniffWhite(url, host)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Touch mode builds the info from the request alone, without the media filter used in
            // the other branch.
            if (SettingsCache.getInstance().isTouchMode()) {
                String url = request.getUrl();
                String key = request.getFileName();
                String sourceUrl = request.getReferer();
                String format = FileUtils.getFileExtension(url);
                DownloadInfo downloadInfo = new DownloadInfo();

                downloadInfo.setTitle(url);
                downloadInfo.setFileName(FileUtils.getFileNameFromUrl(request.getUrl()));
                downloadInfo.setSavePath(sourceUrl);
                downloadInfo.setCookie(key);
                downloadInfo.setPaused(request.isEnabled());
                downloadInfo.setPageTitle("原网页");
                downloadInfo.setParseMode(request.getParseMode());
                downloadInfo.setSourceUrl(format);
                // An image extension posts the event at once, with no network request.
                if (VideoFormatUtils.isImageUrl(format)) {
                    downloadInfo.setMediaType(ResourceRequest.MediaType2.PICTURE);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ResSniffEvent(downloadInfo));
                } else {
                    // The type set here matters later: sniffResource drops an HTML response only
                    // for a VIDEO request without request headers, so OTHERS requests are still
                    // reported.
                    if (VideoFormatUtils.isStreamUrl(format)) {
                        downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);
                    } else {
                        downloadInfo.setMediaType(ResourceRequest.MediaType2.OTHERS);
                    }
                    try {
                        sniffResource(request, downloadInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String url = request.getUrl();
                String key = request.getFileName();
                String sourceUrl = request.getReferer();
                String format = FileUtils.getFileExtension(url);
                boolean isMinetype = false;
                // Reads the Content-Type of a sniff result already on the request. mp4 or flv
                // always count; mp3 counts only when isCustomRom is false, since && binds tighter
                // than ||.
                if (request.getSniffResult() != null) {
                    String contentType = request.getSniffResult().getContentType();
                    if (!TextUtils.isEmpty(contentType)
                            && (contentType.contains("mp4")
                            || contentType.contains("flv") ||
                            !DeviceUtils.isCustomRom() && contentType.contains("mp3"))) {
                        isMinetype = true;
                    }
                }
                // Two URL patterns override the extension-based format, one as m3u8 and one as
                // mp4, so both pass the stream test below.
                if (url.contains("pan.baidu.com/api/streaming?path")) {
                    format = "m3u8";
                }
                if (url.contains(".ixigua.com") && url.contains("video"))
                    format = "mp4";
                try {
                    // For one host, matched on the getFileName value and on that value's host, a
                    // path prefix on the URL's own host is swapped for a fixed one on another
                    // host. The result is written back to the request so sniffResource reads the
                    // rewritten URL.
                    if (key.contains("cctv.com")
                            && UrlUtils.getHost2(key).contains("cctv.com")) {
                        String mm = "https://" + UrlUtils.getHost2(url) + "/asp/h5e/hls/";
                        String hh = "https://newcntv.qcloudcdn.com/asp/hls/";
                        url = url.replace(mm, hh);
                        request.setUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Probes only when the content type, the stream format or a JS or BROWSERSURE
                // parse mode marks the request as media; anything else is dropped silently.
                if (isMinetype || VideoFormatUtils.isStreamUrl(format)
                        || request.getParseMode() == ResourceRequest.ParseMode.JS
                        || request.getParseMode() == ResourceRequest.ParseMode.BROWSERSURE) {
                    DownloadInfo downloadInfo = new DownloadInfo();

                    downloadInfo.setTitle(url);

                    downloadInfo.setFileName(FileUtils.getFileNameFromUrl(request.getUrl()));

                    downloadInfo.setSavePath(sourceUrl);
                    downloadInfo.setCookie(key);
                    downloadInfo.setPaused(request.isEnabled());
                    downloadInfo.setPageTitle("原网页");
                    downloadInfo.setParseMode(request.getParseMode());

                    // The request title goes into the MIME type, and sniffResource sends a
                    // response with non-empty MIME text to resolveFormat unless an earlier branch
                    // matches.
                    downloadInfo.setMimeType(request.getTitle());
                    downloadInfo.setHeaders(request.getHeaders());

                    downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);
                    try {
                        sniffResource(request, downloadInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }


        /**
         * Content-Length wins; otherwise the total after the last slash of Content-Range is used,
         * so 'bytes 0-99/1234' gives 1234. A '*' total, a trailing slash, a missing header or a
         * non-numeric value gives -1.
         */
        private long parseContentLength(Map<String, List<String>> headers) {
            try {
                List<String> contentLengthList = headers.get("Content-Length");
                if (contentLengthList != null && !contentLengthList.isEmpty()) {
                    return Long.parseLong(contentLengthList.get(0));
                }
                List<String> contentRangeList = headers.get("Content-Range");
                if (contentRangeList != null && !contentRangeList.isEmpty()) {
                    String value = contentRangeList.get(0);
                    int slashIndex = value.lastIndexOf('/');
                    if (slashIndex >= 0 && slashIndex < value.length() - 1) {
                        String total = value.substring(slashIndex + 1);
                        if (!"*".equals(total)) {
                            return Long.parseLong(total);
                        }
                    }
                }
            } catch (NumberFormatException ignored) {
            }
            return -1L;
        }

        private DownloadInfo sniffResource(ResourceRequest request, DownloadInfo downloadInfo) throws IOException {
            String url = request.getUrl();
            long startTime = System.currentTimeMillis();
            Map<String, List<String>> headers;
            // Statuses of 200 or below, or 400 and above, reuse the stored headers, with each
            // single value wrapped in a one-item list. Statuses from 201 to 399, such as 302,
            // trigger a fresh fetch whose returned URL replaces url.
            if (request.getSniffResult() != null) {
                if (request.getSniffResult().getStatusCode() <= 200
                        || request.getSniffResult().getStatusCode() >= 400) {
                    headers = new HashMap<>();
                    for (Map.Entry<String, String> entry : request.getSniffResult().getHeaders().entrySet()) {
                        List<String> dd = new ArrayList<>();
                        dd.add(entry.getValue());
                        headers.put(entry.getKey(), dd);
                    }
                } else {
                    HttpHelper.HttpResult openObj = HttpHelper.fetchResultWithHeaders(url, request.getHeaders());
                    if (openObj == null) return downloadInfo;
                    url = openObj.getUrl();
                    headers = openObj.getHeaders();
                }
            } else {
                // With VIDEOCHECK off (it defaults to on), the info is posted unprobed and marked
                // sniffed.
                if (!BookmarkPrefs.getBoolean("VIDEOCHECK", true)) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(sniffMode ? new ResSniffEvent(downloadInfo) : new ResSniffJiexiEvent(downloadInfo));
                    downloadInfo.setSniffed(true);
                    return downloadInfo;
                }
                HttpHelper.HttpResult openObj = HttpHelper.fetchResponse(url, request.getHeaders(), true);
                // A null fetch ends without an event; when the request has a title, the playlist
                // is parsed first to fill duration and content.
                if (openObj == null) {
                    try {
                        if (!TextUtils.isEmpty(request.getTitle())) {
                            PlaylistParser.ParseResult result = PlaylistParser.parsePlaylist(downloadInfo);
                            downloadInfo.setRatio(result.getDuration());
                            downloadInfo.setMimeType(result.getContent());
                            return downloadInfo;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return downloadInfo;
                }
                url = openObj.getUrl();
                headers = openObj.getHeaders();
                String body = openObj.getBody();
                if (!TextUtils.isEmpty(body) && url.contains("pan.baidu.com/api/streaming?path")) {
                    downloadInfo.setSniffed(true);
                }
                // A non-empty body becomes the MIME text, and the title is kept as the page URL
                // that resolveFormat retries with when parsing the body yields nothing.
                if (!TextUtils.isEmpty(body)) {
                    downloadInfo.setMimeType(body);
                    downloadInfo.setPageUrl(request.getTitle());
                } else {
                    downloadInfo.setMimeType(request.getTitle());
                }
            }
            // The URL returned by the fetch is stored on both the request and the info.
            request.setUrl(url);
            downloadInfo.setTitle(url);
            // Nothing is posted unless Content-Type is present. The checks run on the header
            // list's toString, such as '[video/mp4]', so contains matches inside the brackets.
            // Branches are tried in order: a voice URL, an mp4 Content-Disposition, an mp4
            // Content-Type, a stream type or existing MIME text, an image type, then the rest.
            if (headers != null && headers.containsKey("Content-Type")) {
                long contentLength = parseContentLength(headers);
                if (url.contains("res.wx.qq.com/voice/getvoice?")) {
                    applyLength(downloadInfo, contentLength);
                    downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);
                } else if (headers.get("Content-Disposition") != null && headers.get("Content-Disposition").toString().contains("mp4")) {
                    applyLength(downloadInfo, contentLength);
                    if (!downloadInfo.getFileName().endsWith(".mp4")) {
                        downloadInfo.setFileName(downloadInfo.getFileName() + ".mp4");
                    }
                    downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);
                } else if (headers.get("Content-Type").toString().contains("mp4")) {
                    // The info is hidden when the getFileName value passes isWhiteVideo and the
                    // length is known and under 50 MiB: 10,485,760 bytes is hidden, while -1
                    // (unknown) is not.
                    if (UrlUtils.isWhiteVideo(request.getFileName()) && contentLength >= 0 && contentLength < 50 * 1024 * 1024) {
                        downloadInfo.setHidden(true);
                    }
                    applyLength(downloadInfo, contentLength);
                    if (!downloadInfo.getFileName().endsWith(".mp4")) {
                        downloadInfo.setFileName(downloadInfo.getFileName() + ".mp4");
                    }
                    downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);
                } else if (VideoFormatUtils.isStreamUrl(headers.get("Content-Type").toString())
                        || !TextUtils.isEmpty(downloadInfo.getMimeType())) {
                    downloadInfo = resolveFormat(downloadInfo, url, headers);
                } else if (VideoFormatUtils.isImageUrl(headers.get("Content-Type").toString())) {
                    applyLength(downloadInfo, contentLength);
                    downloadInfo.setMediaType(ResourceRequest.MediaType2.PICTURE);
                } else {
                    if (downloadInfo.getMediaType() == ResourceRequest.MediaType2.VIDEO
                            && request.getHeaders() == null && headers.get("Content-Type").toString().contains("text/html")) {
                        // processTask discards the return value, so returning null here only skips
                        // the event.
                        return null;
                    }
                    downloadInfo.setFileSize(0);
                }
                // Stores the milliseconds spent since startTime: a start at 1000 that reaches this
                // line at 1450 stores 450.
                downloadInfo.setContentLength(System.currentTimeMillis() - startTime);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(sniffMode ? new ResSniffEvent(downloadInfo) : new ResSniffJiexiEvent(downloadInfo));
            }
            return downloadInfo;
        }

        private void applyLength(DownloadInfo downloadInfo, long contentLength) {
            if (contentLength >= 0) {
                downloadInfo.setFileSize(contentLength);
            }
        }

        /**
         * For m3u8 it parses the playlist; if that gives no content and a page URL is stored, the
         * URL is moved into the MIME text and parsing runs once more. A duration of 0 or less
         * returns early, leaving source URL and media type unset. Over 180 seconds marks it
         * sniffed, and a cookie value passing isWhiteVideo hides anything under 300, so 240 s is
         * both sniffed and hidden. Other formats take the header length, and any exception is
         * logged and the partly filled info returned.
         */
        public DownloadInfo resolveFormat(DownloadInfo downloadInfo, String url, Map<String, List<String>> headers) {
            try {
                VideoFormat videoFormat = VideoFormatUtils.detectFormat(url
                        , headers.get("Content-Type").toString());
                if ("m3u8".equals(videoFormat.getName())) {
                    PlaylistParser.ParseResult result = PlaylistParser.parsePlaylist(downloadInfo);
                    if (TextUtils.isEmpty(result.getContent()) && !TextUtils.isEmpty(downloadInfo.getPageUrl())) {
                        downloadInfo.setMimeType(downloadInfo.getPageUrl());
                        result = PlaylistParser.parsePlaylist(downloadInfo);
                    }
                    double jj = result.getDuration();
                    if (jj <= 0)
                        return downloadInfo;
                    downloadInfo.setMimeType(result.getContent());

                    downloadInfo.setRatio(jj);
                    if (jj > 180) {
                        downloadInfo.setSniffed(true);
                    }
                    if (UrlUtils.isWhiteVideo(downloadInfo.getCookie())) {
                        if (jj < 5 * 60)
                            downloadInfo.setHidden(true);
                    }
                } else {
                    applyLength(downloadInfo, parseContentLength(headers));
                }
                downloadInfo.setSourceUrl(videoFormat.getName());
                downloadInfo.setMediaType(ResourceRequest.MediaType2.VIDEO);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadInfo;
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // The flag is checked before each take; take throws InterruptedException when
                    // interrupted, and any exception ends this worker for good.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    ResourceRequest task = queue.take();
                    int attempt = 0;
                    while (!processTask(task)) {
                        attempt++;
                        if (attempt >= retryLimit) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    break;
                }


            }
        }
    }

}
