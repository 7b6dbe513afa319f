package com.norvanex.modulemovie.data.search;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulemovie.data.bean.MovieBean;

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
 * Finds films and series by name through the own API: the reply is {code, data: [{title, url,
 * introduction, imgurl, type, episode}]}, url being the show's page. A failed request or reply
 * gives an empty list. The callback runs on the network thread.
 */
public class MovieSearcher {

    public interface SearchCallback {
        void onResult(ArrayList<MovieBean> movies);
    }

    private static MovieSearcher instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static synchronized MovieSearcher getInstance() {
        if (instance == null) {
            instance = new MovieSearcher();
        }
        return instance;
    }

    public void search(SearchCallback callback, String keyword) {
        String wd;
        try {
            wd = URLEncoder.encode(keyword, "utf-8");
        } catch (Exception e) {
            wd = keyword;
        }
        client.newCall(new Request.Builder().url(ApiUrls.getApiBaseUrl() + "/Vip/search?wd=" + wd).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ArrayList<MovieBean> movies = null;
                try (Response r = response) {
                    String data = new JSONObject(r.body().string()).optString("data");
                    movies = new Gson().fromJson(data, new TypeToken<ArrayList<MovieBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(movies != null ? movies : new ArrayList<>());
            }
        });
    }
}
