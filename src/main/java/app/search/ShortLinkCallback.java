/*
 * Receives the short-link reply on OkHttp's background thread and switches to the UI thread,
 * through the context, which must be an Activity, for every dialog call. A non-empty cleaned body
 * opens the input dialog. The waiting dialog is dismissed whether the call succeeds or fails.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络回调：拿 short_link 后切到主线程弹输入框，失败时只 dismiss loading。
 */
class ShortLinkCallback implements Callback {
    final Context context;

    ShortLinkCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.dismiss();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // All double quotes and backslashes are removed; for example a body of "abc\/x"
            // becomes abc/x.
            String shortLink = response.body().string()
                    .replaceAll("\"", "")
                    .replaceAll("\\\\", "");
            if (!TextUtils.isEmpty(shortLink)) {
                ((Activity) context).runOnUiThread(new ShowInputDialogTask(this, shortLink));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.dismiss();
            }
        });
        // Closed only after dispatch; string() has already read the whole body.
        response.close();
    }
}
