package custom;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.urls.ApiUrls;

/**
 * Uploads an image to the QR scan service and extracts the decoded text.
 */
public class QrUploader {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface ScanCallback {
        void onSuccess(String content);
        void onError(String message);
    }


    private static String extractQrData(JSONArray result) {
        if (result == null || result.length() == 0) {
            return null;
        }
        String firstValue = null;
        for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String data = item.optString("data");
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            if (TextUtils.isEmpty(firstValue)) {
                firstValue = data;
            }
            String typeName = item.optString("type_name");
            if ("QR_CODE".equalsIgnoreCase(typeName)) {
                return data;
            }
        }
        return firstValue;
    }

    private static String extractMessage(JSONObject root) {
        Object msg = root.opt("msg");
        if (msg instanceof String) {
            String text = (String) msg;
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        if (msg instanceof JSONObject) {
            JSONObject msgObj = (JSONObject) msg;
            String content = extractQrData(msgObj.optJSONArray("result"));
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        return "scan fail";
    }

    private static String getUploadUrl() {
        return ApiUrls.getQrcodeImageUrl();
    }

    /**
     * Scan a local file using upload API.
     */
    public static void uploadFile(File file, ScanCallback callback) {
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onError("file not found");
            }
            return;
        }

        RequestBody lastBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), lastBody)
                .build();

        Request request = new Request.Builder()
                .url(getUploadUrl())
                .addHeader("Authorization", "YOUR_API_KEY")
                .post(multipartBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(e == null ? "network error" : e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                boolean isSuccess = response.isSuccessful();
                response.close();

                if (callback == null) {
                    return;
                }

                if (!isSuccess) {
                    callback.onError("scan fail");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("code", -1) == 1) {
                        JSONObject msg = json.optJSONObject("msg");
                        if (msg != null && msg.optInt("status", -1) == 0) {
                            String content = extractQrData(msg.optJSONArray("result"));
                            if (!TextUtils.isEmpty(content)) {
                                callback.onSuccess(content);
                                return;
                            }
                        }
                    }
                    callback.onError(extractMessage(json));
                } catch (Exception e) {
                    callback.onError(TextUtils.isEmpty(body) ? "scan fail" : body);
                }
            }
        });
    }
}
