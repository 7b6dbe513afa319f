package attachment;

import android.app.Activity;
import android.net.Uri;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.urls.ApiUrls;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files the user picked for the AI assistant, one task per key. A task can be marked failed
 * or cancelled by the page; cancelling stops its request.
 */
public class AttachmentUploadHelper {
    public static final String STATE_UPLOADING = "uploading";
    public static final String STATE_DONE = "done";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_CANCELLED = "cancelled";

    private final Activity activity;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, String> states = new HashMap<>();

    public AttachmentUploadHelper(Activity activity) {
        this.activity = activity;
    }

    public void upload(final String key, Uri uri) {
        byte[] bytes;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bytes = in.readAllBytes();
        } catch (Exception e) {
            markFailed(key, e.getMessage());
            return;
        }
        String type = activity.getContentResolver().getType(uri);
        String name = uri.getLastPathSegment() == null ? key : uri.getLastPathSegment();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("file", name,
                        RequestBody.create(bytes, MediaType.parse(type == null ? "application/octet-stream" : type)))
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getUploadTempUrl())
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        synchronized (this) {
            calls.put(key, call);
            states.put(key, STATE_UPLOADING);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
                if (!call.isCanceled()) {
                    markFailed(key, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                synchronized (AttachmentUploadHelper.this) {
                    if (calls.remove(key, call)) {
                        states.put(key, response.isSuccessful() ? STATE_DONE : STATE_FAILED);
                    }
                }
            }
        });
    }

    public synchronized void markFailed(String key, String errorMsg) {
        calls.remove(key);
        states.put(key, STATE_FAILED);
    }

    public synchronized void markCancelled(String key) {
        Call call = calls.remove(key);
        if (call != null) {
            call.cancel();
        }
        states.put(key, STATE_CANCELLED);
    }

    public synchronized String getState(String key) {
        return states.get(key);
    }
}
