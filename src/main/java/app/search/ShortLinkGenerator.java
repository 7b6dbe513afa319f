/*
 * Requests a short link for a string. It shows a wait dialog, posts the string with a key and a
 * sign to the short-link API, and leaves the reply to ShortLinkCallback, which later dismisses the
 * dialog.
 */
package app.search;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.R;
import com.kongzue.dialog.v3.WaitDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.urls.ApiUrls;
import app.util.HashUtils;

public class ShortLinkGenerator {

    /**
     * context must be an AppCompatActivity; it is cast here and cast again as an Activity in the
     * callback.
     */
    public static void createShortLink(Context context, String generate_str) {
        WaitDialog.show((AppCompatActivity) context, context.getString(R.string.ingeting));
        // The key is the MD5 of the text's MD5 followed by a fixed suffix, so it differs from
        // sign, which is the single MD5.
        String linkKey = HashUtils.md5(HashUtils.md5(generate_str) + "YOUR_SIGN_SALT");
        FormBody.Builder builder = new FormBody.Builder()
                .add("key", linkKey)
                .add("url", generate_str)
                .add("sign", HashUtils.md5(generate_str));
        // A new client is built for each call, with 5-second connect and read timeouts. A timeout
        // reaches onFailure, which only closes the wait dialog.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getDuanLianUrl())
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new ShortLinkCallback(context));
    }
}
