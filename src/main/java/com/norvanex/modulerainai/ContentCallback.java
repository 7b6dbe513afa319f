/*
 * OkHttp callback that caches a downloaded page-agent script and then runs it against the stored
 * URL. The body is read on OkHttp's thread and stored through AiHelpView.setCachedPageAgentJs.
 * Execution is posted to the main looper so the web view is driven from the UI thread. A failed
 * request caches nothing and runs nothing.
 */
package com.norvanex.modulerainai;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ContentCallback implements Callback {
    final AiHelpView aiHelpView;
    final String url;

    ContentCallback(final AiHelpView aiHelpView, final String url) {
        this.aiHelpView = aiHelpView;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            AiHelpView.setCachedPageAgentJs(response.body().string());
            new Handler(Looper.getMainLooper()).post(() -> AiHelpView.executePageAgentCommandFor(aiHelpView, AiHelpView.getCachedPageAgentJs(), url));
        }
    }
}
