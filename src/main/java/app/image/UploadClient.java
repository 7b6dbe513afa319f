/*
 * Sends images and text to three ApiUrls endpoints through one OkHttp client per instance. The
 * client is built on first use with 5-second connect and read timeouts. uploadAvatar sends a file
 * as multipart data, and recognizeUrl sends an image address as a form. Both join the "text"
 * fields of msg.result into one string. sendText posts base64 text, using a cached copy for the
 * uid when none is given, and answers with msg.result or with the uid itself. getInstance returns
 * a new object on every call, so a client is reused only by calls made on the same instance.
 */
package app.image;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.urls.ApiUrls;
import app.util.FileUtils;

public class UploadClient {

    public static UploadClient getInstance() {
        return new UploadClient();
    }

    private UploadClient() {
    }

    private OkHttpClient client;

    public interface ResultCallback {
        void onResult(String content);
    }

    /**
     * The callback fires only when msg.result parses and is non-empty. A network failure, a body
     * without "status", a parse error or an empty array all end without any callback, so callers
     * must not wait on one.
     */
    public void uploadAvatar(File file, ResultCallback callback) {
        if (client == null) {
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }

        // The file bytes go in as-is under the form part "file" with the filename "headimg".
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.getPrintedTextUrl())
                .addHeader("Authorization", "YOUR_AUTH_TOKEN")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .post(requestBody)
                .build();
        client
                .newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 请求失败时不做处理
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        // The substring check only screens out bodies before parsing. The value of
                        // "status" is never examined.
                        if (!TextUtils.isEmpty(json) && json.contains("status")) {
                            try {
                                JSONObject reply = new JSONObject(json);

                                // Expects {"msg":{"result":[{"text":...},...]}}. The texts are
                                // joined with no separator, so entries "ab" and "cd" give "abcd".
                                JSONArray array = reply.getJSONObject("msg").getJSONArray("result");
                                if (array.length() > 0) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < array.length(); i++) {
                                        String text = array.getJSONObject(i).getString("text");
                                        stringBuilder.append(text);
                                    }
                                    callback.onResult(stringBuilder.toString());

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });


    }


    /**
     * Unlike uploadAvatar, this calls back exactly once on every path written here. An empty
     * string means a network failure, an unexpected body or no recognized text.
     */
    public void recognizeUrl(String imageUrl, ResultCallback callback) {
        if (client == null) {
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }

        // 1. 构造请求体 (使用 FormBody)
        RequestBody requestBody = new FormBody.Builder()
                .add("url", imageUrl)
                .build();

        // 2. 构造请求
        Request request = new Request.Builder()
                .url(ApiUrls.getPrintedTextLinkUrl())
                .addHeader("Authorization", "YOUR_AUTH_TOKEN")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                if (!TextUtils.isEmpty(json) && json.contains("status")) {
                    try {
                        JSONArray array = new JSONObject(json).getJSONObject("msg").getJSONArray("result");
                        if (array.length() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < array.length(); i++) {
                                stringBuilder.append(array.getJSONObject(i).getString("text"));
                            }
                            callback.onResult(stringBuilder.toString());
                            // Returning here stops the trailing onResult("") from firing a second
                            // time.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                callback.onResult("");
            }
        });
    }


    /**
     * When base64 is empty, the cache for uid is read and decoded first. If there is no cache
     * either, the callback gets uid right away on the calling thread and no request is made.
     */
    public void sendText(String uid, String base64, ResultCallback callback) {

        if (TextUtils.isEmpty(base64)) {
            String cache = FileUtils.readCache(uid);
            if (TextUtils.isEmpty(cache)) {
                callback.onResult(uid);
                return;
            } else {
                base64 = FileUtils.decodeCache(cache);
            }
        }


        if (client == null) {
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }


        // MediaType 指定为纯文本
        MediaType mediaType = MediaType.parse("text/plain");

        RequestBody body = RequestBody.create(mediaType, base64);

        Request request = new Request.Builder()
                .url(ApiUrls.getM3u8Url())
                .method("POST", body)
                .addHeader("Content-Type", "text/plain")
                .build();

        // 发起异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 网络请求失败
                callback.onResult(uid);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                if (!TextUtils.isEmpty(json) && json.contains("status")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // 获取 msg -> result
                        String encodedResult = jsonObject.getJSONObject("msg").getString("result");

                        // 返回结果给回调
                        callback.onResult(encodedResult);

                    } catch (Exception e) {
                        callback.onResult(uid);
                        e.printStackTrace();
                    }
                } else {
                    // 响应为空或不含 status
                    callback.onResult(uid);
                }
            }
        });
    }

}
