package com.norvanex.moduleuser.utils;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.beans.BookNetItem;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks whether bookmarked links still answer: one request per bookmark, run in parallel, with
 * one result per bookmark reported to the listener (on a worker thread). Redirects are not
 * followed, so a moved page reports its 3xx code. A link that cannot be reached reports 0.
 */
public class LinkChecker {

    public interface LinkCheckListener {
        void onResult(BookNetItem bookNetItem);
    }

    private static final int THREADS = 8;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    public void check(List<NewBookmarkBean> bookmarks, LinkCheckListener listener) {
        ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        for (NewBookmarkBean bookmark : bookmarks) {
            executor.execute(() -> listener.onResult(checkOne(bookmark)));
        }
        executor.shutdown();
    }

    BookNetItem checkOne(NewBookmarkBean bookmark) {
        BookNetItem item = new BookNetItem();
        item.setKey(bookmark.getId());
        item.setId(bookmark.getId());
        int code = 0;
        String url = bookmark.getUrl();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            try {
                Request request = new Request.Builder().url(url).get().build();
                try (Response response = client.newCall(request).execute()) {
                    code = response.code();
                }
            } catch (Exception e) {
                code = 0;
            }
        }
        item.setStatusCode(code);
        item.setStatus(code);
        item.setTime(System.currentTimeMillis());
        return item;
    }
}
