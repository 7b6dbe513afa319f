/*
 * Handles the response of the request that owner.requestLoginKey sends, and keeps polling. A
 * failed call, or a body without "success", sleeps five seconds on a GeekThreadPools worker and
 * calls requestLoginKey again, with a new instance of this callback each time. On success the
 * cookie is saved to BookmarkPrefs, the key is cleared, and the layer is closed on the UI thread.
 */
package browser.utils;

import android.app.Activity;

import com.geek.thread.GeekThreadPools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.BookmarkPrefs;

class LoginKeyPollCallback implements Callback {
    final LoginScreenUtil owner;

    LoginKeyPollCallback(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
                try {
                    // The sleep runs on a pool thread, not the OkHttp callback thread, so the
                    // network dispatcher is not held for five seconds.
                    Thread.sleep(5000);
                    owner.requestLoginKey();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        // This is a plain substring test on the raw body, done before any parsing.
        if (json.contains("success")) {
            // Login success
            try {
                JSONObject reply = new JSONObject(json);
                String msg = reply.getString("msg");
                // The "msg" field holds JSON text that must be parsed a second time to reach
                // "cookie". For example, {"msg":"{\"cookie\":\"a=1\"}"} yields a=1.
                JSONObject msgJson = new JSONObject(msg);
                String cookie = msgJson.getString("cookie");
                BookmarkPrefs.setLoginMsg(cookie);
                owner.mWxLoginKey = "";
                 ((Activity) owner.mContext).runOnUiThread(() -> {
                        // The layer is dismissed before onLoginSuccess is called.
                        if (owner.mLoginLayer != null) owner.mLoginLayer.dismiss();
                        if (owner.mCb != null) owner.mCb.onLoginSuccess(cookie);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Continue polling
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                    try {
                        Thread.sleep(5000);
                        owner.requestLoginKey();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
            });
        }
        response.close();
    }
}
