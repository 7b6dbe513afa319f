package com.norvanex.modulefunc.safe;

import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One check of the site identity card: posts the host to one path of the safety service (the
 * service the analysis request goes to) and keeps the reply at its index; counts down either way.
 */
class IdentProbe implements Runnable {
    final IdentCheckTask task;
    final String[] apis;
    final int index;
    final OkHttpClient client;
    final String[] responses;
    final CountDownLatch latch;

    IdentProbe(IdentCheckTask task, String[] apis, int index, OkHttpClient client, String[] responses, CountDownLatch latch) {
        this.task = task;
        this.apis = apis;
        this.index = index;
        this.client = client;
        this.responses = responses;
        this.latch = latch;
    }

    @Override
    public void run() {
        Request request = new Request.Builder()
                .url("https://api.example" + apis[index])
                .post(new FormBody.Builder().add("domain", task.host).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                responses[index] = response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            latch.countDown();
        }
    }
}
