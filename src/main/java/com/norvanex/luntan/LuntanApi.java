/*
 * Wraps two forum HTTP endpoints with asynchronous OkHttp calls and Gson parsing, reporting
 * results to ApiCallback on OkHttp's background thread. buildRequest adds the current login's
 * token as a header. If no login is set, buildRequest loads one from the cached "duolaUserInfo"
 * JSON, and that token goes only on later requests. fetchLogin writes a successful response back
 * to that cache, and DuoLaActivity sets currentLogin through setCurrentLogin.
 */
package com.norvanex.luntan;

import android.net.Uri;
import android.text.TextUtils;

import app.prefs.BookmarkPrefs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norvanex.luntan.beans.Login;
import com.norvanex.luntan.beans.Post;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LuntanApi {
    /**
     * Read once when the instance is built; the preference default applies when nothing is stored.
     */
    private String baseUrl = BookmarkPrefs.getString("FORUMSERVER", "https://forum.example/api/");
    String postsPath = "wxpost/getAppPosts";
    String loginPath = "wxuser/applogin";
    public OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    // 将当前登陆用户信息缓存起来
    private Login currentLogin;

    /**
     * Returns null if building the request throws, for example on a URL OkHttp cannot parse.
     */
    private Request buildRequest(String path) {
        Request request = null;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(baseUrl + path);
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("Accept", "application/json");
            try {
                if (currentLogin != null) {
                    builder.addHeader("token", currentLogin.getData().getToken());
                } else {
                    // Loading from the cache only fills currentLogin; the header is added from the
                    // next request on.
                    String savedUserInfo = BookmarkPrefs.getString("duolaUserInfo", "");
                    if (!TextUtils.isEmpty(savedUserInfo))
                        currentLogin = gson.fromJson(savedUserInfo, Login.class);
                }
            } catch (Exception ignored) {

            }
            request = builder.build();
        } catch (Exception ignored) {

        }

        return request;
    }

    public Gson getGson() {
        return gson;
    }

    public void fetchPosts(int page, int lastPostId, int category, ApiCallback callback) {
        // 未登录时 scId 默认为 1
        int id = 1;
        if (currentLogin != null) {
            id = currentLogin.getData().getScId();
        }

        // lastindex is the id of the last shown post (-1 when none), and toId is the selected
        // topic's id.
        Request request = buildRequest(postsPath + "?scId=" + id + "&pageIndex=" + page + "&lastindex=" + lastPostId + "&toId=" + category);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string().trim();
                Gson gson = new Gson();
                // Only a body starting with "{" is parsed; anything else, and a Gson parse error,
                // is reported as onFailure(null).
                if (result.startsWith("{")) {
                    Post post;
                    try {
                        post = gson.fromJson(result, Post.class);
                    } catch (JsonParseException e) {
                        callback.onFailure(null);
                        return;
                    }
                    callback.onSuccess(post);
                } else {
                    callback.onFailure(null);
                }
            }
        });
    }

    public Login getCurrentLogin() {
        return currentLogin;
    }

    public void fetchLogin(ApiCallback callback) {
        String code = BookmarkPrefs.getString("duolaInfo", "");
        // The stored access code is URI-encoded into the query.
        Request request = buildRequest(loginPath + "?code=" + Uri.encode(code));
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string().trim();
                Gson gson = new Gson();
                try {
                    if (result.startsWith("{")) {
                        Login login = gson.fromJson(result, Login.class);
                        // Only code 1 counts as success; the callback runs before the raw JSON is
                        // cached.
                        if (login.getCode().intValue() == 1) {
                            callback.onSuccess(login);
                            // The cached JSON is what loadUserInfo and buildRequest read back
                            // later.
                            BookmarkPrefs.setString("duolaUserInfo", result);
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }

                // 解析失败或返回码不为 1 时视为登录失败
                callback.onFailure(null);
            }
        });
    }

    public void setCurrentLogin(Login currentLogin) {
        this.currentLogin = currentLogin;
    }

    /**
     * onFailure gets the IOException for network errors and null for unusable responses.
     */
    public interface ApiCallback {
        void onSuccess(Object data);

        void onFailure(Object data);
    }
}
