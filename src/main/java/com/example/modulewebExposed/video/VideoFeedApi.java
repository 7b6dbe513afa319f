package com.example.modulewebExposed.video;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.urls.ApiUrls;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The short-video feed of the own API: the recommended videos, and the videos found for a keyword,
 * page by page. A reply is {code, data: [{title, url, imgurl, icon, bottom, directUrl}]} (the
 * video, its cover, the author's avatar and name, and its source page). A failed request or reply
 * gives an empty list. Callbacks run on the OkHttp thread.
 */
public class VideoFeedApi {

    public interface VideoListCallback {
        void onResult(ArrayList<YjSearchResultBean> videos);
    }

    private static VideoFeedApi instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized VideoFeedApi getInstance() {
        if (instance == null) {
            instance = new VideoFeedApi();
        }
        return instance;
    }

    public void loadRecommend(VideoListCallback callback) {
        fetch(ApiUrls.getApiBaseUrl() + "/Video/recommend", callback);
    }

    public void search(String key, String page, VideoListCallback callback) {
        String wd;
        try {
            wd = URLEncoder.encode(key, "utf-8");
        } catch (Exception e) {
            wd = key;
        }
        fetch(ApiUrls.getApiBaseUrl() + "/Video/search?wd=" + wd + "&page=" + page, callback);
    }

    private void fetch(String url, VideoListCallback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ArrayList<YjSearchResultBean> videos = null;
                try (Response r = response) {
                    String data = new JSONObject(r.body().string()).optString("data");
                    videos = new Gson().fromJson(data, new TypeToken<ArrayList<YjSearchResultBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(videos != null ? videos : new ArrayList<>());
            }
        });
    }
}
