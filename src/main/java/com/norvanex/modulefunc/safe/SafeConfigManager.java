/*
 * Holds the service settings for the site-safety lookups as a ServiceConfig. The constructor fills
 * it from a built-in JSON default, then starts an asynchronous OkHttp request, and a successful
 * JSON response replaces the default. Readers see the default until the reply arrives, and keep it
 * if the request fails, returns an error status or cannot be parsed. getInstance keeps one shared
 * instance created on first call, and clearInstance drops it so the next call builds a fresh one
 * and fetches again.
 */
package com.norvanex.modulefunc.safe;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.model.ServiceConfig;

import java.io.IOException;

import app.urls.ApiUrls;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SafeConfigManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static SafeConfigManager instance;
    private final OkHttpClient client;
    private final Context context;

    /**
     * The current ServiceConfig; after construction it is replaced on OkHttp's callback thread,
     * not the caller's.
     */
    private ServiceConfig listener;

    public SafeConfigManager(Context context) {
        this.context = context;
        this.client = new OkHttpClient();
        JsonParser jsonParser = new JsonParser();
        // The default is parsed from inline JSON so a config exists before any network reply.
        JsonObject jsonObject = jsonParser.parse("{\"jiekou\":\"0\",\"jk1url\":\"http://micp.chinaz.com/?query=%s\",\"jk1_danwei\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(1) > td.z-tl\",\"jk1_xz\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(2) > td.z-tl\",\"jk1_bah\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(3) > td.z-tl\",\"jk1_mc\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(4) > td.z-tl\",\"safe_gj\":\"https://urlsec.qq.com/check.html?url=%s\",\"safe_gjtag\":\"#app > div.smain > div > div.layout-right > div > div > div.check-result > div.result > p.result-status.result-unkown > span\",\"safe_wx\":\"https://service.example/index.php/api/web/wxdect\",\"jk2url\":\"https://service.example/index.php/api/web/wxdectba\"}").getAsJsonObject();
        Gson gson = new Gson();
        listener = gson.fromJson(jsonObject, ServiceConfig.class);
        // The fetch starts during construction, so every new instance, including one built after
        // clearInstance, issues its own request.
        fetchRemoteConfig();
    }

    /**
     * Synchronized, so concurrent first calls cannot build two instances; later calls ignore their
     * context and return the instance built with the first one.
     */
    public synchronized static SafeConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new SafeConfigManager(context);
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    public void fetchRemoteConfig() {
        String remoteConfigUrl = ApiUrls.getParmSafeUrl();
        Request request = new Request.Builder()
                .url(remoteConfigUrl)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            // A network failure is ignored, and the current config stays in place.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status closes the response and keeps the current config.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    String responseBody = response.body().string();
                    JsonParser jsonParser = new JsonParser();
                    // A body that is not a JSON object makes getAsJsonObject throw, and the catch
                    // leaves the current config unchanged.
                    JsonObject jsonObject = jsonParser.parse(responseBody).getAsJsonObject();
                    Gson gson = new Gson();
                    listener = gson.fromJson(jsonObject, ServiceConfig.class);
                    // The response is closed after a successful parse or an error status, not when parsing fails.
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
