package com.norvanex.modulefunc.utils;

import android.text.TextUtils;

import com.norvanex.modulebase.events.UserMsgBean;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks the signed-in user's session against the API server and refreshes the stored user
 * record. Replies are {code, msg, data}: code -1 means the session is no longer valid; otherwise
 * a non-empty data is the fresh user record and is stored, and a reply without data hands its msg
 * to onMessage. Callbacks run on the OkHttp thread.
 */
public class UserUtils {

    public interface UserInfoListener {
        void onInvalid();

        void onSuccess(Object o);

        void onMessage(String message);
    }

    private static UserUtils instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    /** Nobody signed in counts as an invalid session; nothing is sent then. */
    public void refreshUserInfo(final UserInfoListener listener, UserMsgBean user) {
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            listener.onInvalid();
            return;
        }
        FormBody body = new FormBody.Builder().add("cookie", user.getToken()).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getCheckValidityUrl() + System.currentTimeMillis())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                response.close();
                handleReply(text, listener);
            }
        });
    }

    static void handleReply(String text, UserInfoListener listener) {
        try {
            JSONObject reply = new JSONObject(text);
            if (reply.optInt("code") == -1) {
                listener.onInvalid();
                return;
            }
            String data = reply.optString("data");
            if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                // Stored without the CHECKVALIDITY event, which would start another check.
                BookmarkPrefs.setLoginMsgOnly(data);
                listener.onSuccess(data);
            } else {
                listener.onMessage(reply.optString("msg"));
            }
        } catch (Exception e) {
            listener.onMessage(text);
        }
    }
}
