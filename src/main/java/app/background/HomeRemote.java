/*
 * Talks to the home sync, picture and report servers over OkHttp. It pulls and pushes a user's
 * home page settings, downloads images and encoded backgrounds, uploads pictures and checks
 * whether the sync server is up. Server replies are JSON envelopes where a "code" of 1 means
 * success. parseHomeData turns the payload into a HomeData, and decodeBase64 then turns its Base64
 * "content" into text; in the sync and push paths the result is saved through HomeDataStore before
 * it is returned or handed to a callback. When both a custom api and a key are given, requests go
 * to that base URL; otherwise they go to server URLs read from KvStore. Most asynchronous results
 * arrive on OkHttp's callback threads; only syncHomeData posts its success and pending_sync
 * results to the UI thread of the Activity it is given.
 */
package app.background;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.EngineItem;
import com.norvanex.rainhome.beans.HomeData;
import com.norvanex.rainhome.beans.IconConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

import app.util.UuidUtils;

/**
 * Holds only static methods and builds a new OkHttpClient for each call, so no connection pool or
 * state is shared between requests apart from KvStore and HomeDataStore.
 */
public class HomeRemote {

    /** The home sync server (setting HOMESYNCSERVER, defaulting to the fixed address). */
    private static String syncServer() {
        // Paths such as "index/index" and "user/getv2" are appended directly to this value, so a
        // stored server setting needs a trailing slash to form valid URLs.
        return KvStore.getString("HOMESYNCSERVER", "https://home-sync.example/");
    }

    /** The picture upload server (setting PICTURESERVER, defaulting to the fixed address). */
    private static String pictureServer() {
        return KvStore.getString("PICTURESERVER", "https://pictures.example/");
    }

    /**
     * Result sink for syncHomeData and pushHomeData; onLoaded may receive null from pushHomeData
     * when the server confirms a save without returning the stored item.
     */
    public interface HomeDataCallback {
        void onLoaded(HomeData data);
        void onError(Exception e);
    }

    public interface ImageCallback {
        void onLoaded(byte[] imageData);
        void onError(Exception e);
    }

    /**
     * Receives the payload already decoded by BackgroundCodec.decodeBackground, never the raw
     * downloaded bytes.
     */
    public interface ConfigCallback {
        void onLoaded(BackgroundCodec.DecodedBackground decodedBackground);
        void onError(Exception e);
    }

    /**
     * Has no error method: a network failure, a non-2xx status and an unexpected body all arrive
     * as onResult(false).
     */
    public interface LiveCheckCallback {
        void onResult(boolean isLive);
    }

    public interface UploadCallback {
        void onSuccess(String fileUrl);
        void onError(Exception e);
    }

    /**
     * Uses its own 5-second connect and read timeouts and no RetryInterceptor, so a dead server is
     * reported within seconds instead of after several backoff delays.
     */
    public static void checkLiveStatus(final LiveCheckCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        String url = syncServer() + "index/index";

        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean isLive = false;
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        // The body is trimmed and compared without regard to case, so a reply of "
                        // LIVE\n" counts as live while "alive" or an empty body does not.
                        if (body != null && body.trim().equalsIgnoreCase("live")) {
                            isLive = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The callback runs before the response is closed, but the body string has already
                // been read at this point, so the callback does not depend on the open response.
                if (callback != null) callback.onResult(isLive);
                response.close();
            }
        });
    }

    /**
     * Runs the blocking postErrorReport on a GeekThreadPools worker, so callers such as OkHttp
     * callback threads can report an error without waiting on another network round trip. Any
     * exception is only printed.
     */
    public static void reportErrorAsync(final String liyou) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    postErrorReport(liyou);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blocking: it sends a multipart form with the reason text under "liyou" and a fixed title,
     * and it returns nothing whether or not the server accepts it. IOExceptions are printed, not
     * rethrown.
     */
    public static void postErrorReport(String liyou) {

        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            okhttp3.MediaType mediaType = okhttp3.MediaType.parse("text/plain");
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("liyou", liyou)
                    .addFormDataPart("title", "nativeRain异常上报")
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url("https://reports.example/api/white/set2")
                    .method("POST", body)
                    .build();
            okhttp3.Response response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking check for newer server data, used for its boolean result only; nothing is parsed
     * into HomeData or saved. Any non-2xx status, malformed JSON or missing "code" or "data" field
     * surfaces as an exception to the caller.
     */
    public static boolean checkUpdate(String api, String apikey, String ck, String devid
            , String lastMd5) throws Exception {
        String baseUrl = api;
        String key = apikey;

        boolean isOldVersion = (baseUrl != null && !baseUrl.isEmpty() && key != null && !key.isEmpty());

        String url;
        if (isOldVersion) {
            url = baseUrl + "Home/get?ck=" + ck + "&devid=" + devid + "&lastmd5=" + lastMd5 + "&key=" + key;
        } else {
            url = syncServer() + "user/getv2?ck=" + ck + "&devid=" + devid + "&lastmd5=" + lastMd5;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();

        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new Exception("HTTP Error: " + response.code());

            String json = response.body().string();
            JSONObject root = new JSONObject(json);
            // A code other than 1 is treated as "no update" rather than an error. On success,
            // "data" is read as a string and parsed again as its own JSON object.
            if (root.getInt("code") == 1) {
                String dataStr = root.getString("data");
                JSONObject dataObj = new JSONObject(dataStr);
                // A missing "hasupdate" flag also yields false.
                return dataObj.optBoolean("hasupdate", false);
            } else {
                return false;
            }
        }
    }

    /**
     * 获取服务器数据
     * 
     * @param context 用于在UI线程回调的Activity
     * @param callback 回调
     */
    public static void syncHomeData(Context context,String api, String apikey, String ck, String devid
            , String lastMd5, HomeDataCallback callback) {
        // 构建请求URL
        String url = syncServer() + "user/getv2?ck=" + ck + "&devid=" + devid + "&lastmd5=" + lastMd5;
        // 创建HTTP客户端
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3, 1000)) // 最多重试3次，初始延迟1秒
                .build();

        // 创建GET请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // 异步发送请求
        client.newCall(request).enqueue(new Callback() {
            // Called by OkHttp only after RetryInterceptor has given up. For example, with (3,
            // 1000) there are up to four attempts, with waits of 1000, 2000 and 4000 ms between
            // them. This error is delivered on the OkHttp thread, not through runOnUiThread.
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response skips the parsing block and ends at the generic HTTP error
                // below.
                if (response.isSuccessful()) {
                    try {
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");

                        // Only code 1 is handled here. Any other code falls out of the try block
                        // to the generic error below, which reports the HTTP status (usually 200)
                        // rather than the server's message.
                        if (code == 1) {
                            String dataString = jsonObject.getString("data");
                            // Here "data" is a JSON string holding the payload, so it is parsed a
                            // second time. pushHomeData instead expects "data" to be an object.
                            JSONObject dataObject = new JSONObject(dataString);
                            final HomeData data = fromJson(dataObject);
                            // 对content进行base64解码
                            String encodedContent = data.getContent();
                            if (!TextUtils.isEmpty(encodedContent)) {
                                // decodeBase64 returns "" for invalid Base64, so bad content is
                                // replaced by an empty string rather than raising an error.
                                String decodedContent = decodeBase64(encodedContent);
                                data.setContent(decodedContent);
                            }
                            //如果有本地修改就不更新
                            if(HomeDataStore.isPendingSync()){
                                // When HomeDataStore reports unsynced local edits, the downloaded
                                // copy is dropped without being saved, so it cannot overwrite
                                // those edits. Callers can tell this case apart by the exception
                                // message "pending_sync".
                                if (callback != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This path and the success path cast context to
                                            // Activity, so whenever a callback is given, context
                                            // must be an Activity or a ClassCastException is
                                            // thrown inside the try block.
                                            callback.onError(new Exception("pending_sync"));
                                        }
                                    });
                                }
                                return;
                            }
                            // Saving happens on the OkHttp thread before the UI callback is
                            // posted, so by the time onLoaded runs, HomeDataStore already holds
                            // the same data.
                            HomeDataStore.save(data);
                            if (callback != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLoaded(data);
                                    }
                                });
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Unlike the success path, this error is delivered directly on the OkHttp
                        // thread. The report string joins the request URL and the exception
                        // message with "##".
                        if (callback != null) callback.onError(e);
                        try {
                            reportErrorAsync(url+"##"+e.getMessage());
                        } catch (Exception exception) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Reached for a non-2xx status or a code other than 1. Both the error callback and
                // the report to the server happen only when a callback was supplied.
                if (callback != null) {
                    callback.onError(new Exception("HTTP Error: " + response.code()));
                    try {
                        reportErrorAsync(url+"##"+response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Downloads the whole resource as raw bytes through RetryInterceptor, so 5xx, 408 and 429
     * replies and IOExceptions are retried before any result is reported. Other 4xx replies fail
     * at once.
     */
    public static void downloadImage(String imageUrl, final ImageCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3, 1000))
                .build();
        Request request = new Request.Builder()
                .url(imageUrl)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() == null) {
                            throw new IOException("Empty image response body");
                        }
                        // bytes() reads the entire body into memory, so the callback gets one
                        // complete array and nothing is streamed.
                        final byte[] bytes = response.body().bytes();
                        if (callback != null) callback.onLoaded(bytes);
                    } catch (Exception e) {
                        if (callback != null) callback.onError(e);
                    } finally {
                        // Closing in finally releases the connection whether the callback succeeds
                        // or throws. The return below keeps the error branch from running a second
                        // time.
                        response.close();
                    }
                    return;
                }
                try {
                    if (callback != null) callback.onError(new Exception("HTTP Error: " + response.code()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Here api is a complete URL, not a base to which paths are appended. The body bytes go
     * straight into BackgroundCodec.decodeBackground, and any decoding exception is passed to
     * onError rather than escaping to OkHttp.
     */
    public static void fetchConfig(String api, final ConfigCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3, 1000))
                .build();
        Request request = new Request.Builder()
                .url(api)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() == null) {
                            throw new IOException("Empty background response body");
                        }

                        // Decoding runs on the OkHttp thread, so onLoaded receives a finished
                        // DecodedBackground and does no network or decoding work itself.
                        BackgroundCodec.DecodedBackground decoded =
                                BackgroundCodec.decodeBackground(response.body().bytes());
                        if (callback != null) callback.onLoaded(decoded);
                    } catch (Exception e) {
                        if (callback != null) callback.onError(e);
                    } finally {
                        response.close();
                    }
                    return;
                }
                try {
                    if (callback != null) {
                        callback.onError(new Exception("HTTP Error: " + response.code()));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }


    /**
     * Builds HomeData from the bundled raw resource, with no network access. It returns null for a
     * null context or for any read or parse failure, so callers must check for null.
     */
    public static HomeData loadDefaultHomeData(Context context) {
        if (context == null) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.rainhome_default_data);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies the resource in 4096-byte chunks until read returns -1, so a resource of any
            // size ends up whole in outputStream.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // The resource is the payload object itself, not the {"code","data"} envelope. It goes
            // through the same parser and Base64 decoding as server data, so defaults and synced
            // data have the same shape.
            String jsonString = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(jsonString);
            HomeData data = fromJson(jsonObject);
            String encodedContent = data.getContent();
            if (!TextUtils.isEmpty(encodedContent)) {
                String decodedContent = decodeBase64(encodedContent);
                data.setContent(decodedContent);
            }
            return data;
        } catch (Exception e) {
            // Any exception, including a missing resource or bad JSON, is swallowed and reported
            // only as a null result.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                }
            }
        }
    }

    /**
     * 解析JSON为HomeData对象
     */
    static HomeData fromJson(JSONObject json) {
        // Package-level entry point to parseHomeData; it converts fields only and leaves Base64
        // decoding of content to the caller.
        return parseHomeData(json);
    }

    /**
     * Each setter runs only when its key is present, so missing keys keep HomeData's default
     * values. This lets a partial payload parse without errors. The opt* readers also return 0,
     * false or "" for values of the wrong type instead of throwing.
     */
    private static HomeData parseHomeData(JSONObject dataObject) {
        HomeData data = new HomeData();
        
        // 基本字段
        if (dataObject.has("id")) {
            data.setId(dataObject.optInt("id"));
        }
        if (dataObject.has("user_id")) {
            data.setUserId(dataObject.optInt("user_id"));
        }
        // Unlike the other string fields, userkey is also skipped when its value is JSON null.
        if (dataObject.has("userkey") && !dataObject.isNull("userkey")) {
            data.setUserkey(dataObject.optString("userkey"));
        }
        if (dataObject.has("devid")) {
            data.setDevid(dataObject.optString("devid"));
        }
        if (dataObject.has("background")) {
            data.setBackground(dataObject.optString("background"));
        }
        if (dataObject.has("backgroundv2")) {
            data.setBackgroundv2(dataObject.optString("backgroundv2"));
        }
        if (dataObject.has("icon")) {
            // Icon settings are read only when "icon" is a JSON object. Any other value leaves
            // iconConfig unset, and missing keys inside the object become empty strings.
            Object iconObj = dataObject.opt("icon");
            if (iconObj instanceof JSONObject) {
                JSONObject iconJson = (JSONObject) iconObj;
                IconConfig iconConfig = new IconConfig();
                iconConfig.setBorderRadius(iconJson.optString("borderRadius"));
                iconConfig.setBackgroundOpacity(iconJson.optString("backgroundOpacity"));
                iconConfig.setTextColor(iconJson.optString("textColor"));
                iconConfig.setSize(iconJson.optString("size"));
                data.setIconConfig(iconConfig);
            }
        }
        if (dataObject.has("engine")) {
            // optJSONArray returns null when "engine" is not an array, which leaves the engine
            // list unset. Elements that are not objects are skipped, so [{...}, "x", {...}] yields
            // two items.
            JSONArray engineArray = dataObject.optJSONArray("engine");
            if (engineArray != null) {
                List<EngineItem> engineList = new ArrayList<>();
                for (int i = 0; i < engineArray.length(); i++) {
                    JSONObject engineObj = engineArray.optJSONObject(i);
                    if (engineObj != null) {
                        EngineItem item = new EngineItem();
                        item.setName(engineObj.optString("name"));
                        item.setUrl(engineObj.optString("url"));
                        item.setIcon(engineObj.optString("icon"));
                        item.setIntro(engineObj.optString("intro"));
                        item.setUrlpc(engineObj.optString("urlpc"));
                        engineList.add(item);
                    }
                }
                data.setEngine(engineList);
            }
        }
        if (dataObject.has("updatetime")) {
            data.setUpdatetime(dataObject.optLong("updatetime"));
        }
        if (dataObject.has("selectedengine")) {
            data.setSelectedengine(dataObject.optString("selectedengine"));
        }
        if (dataObject.has("backgroundpc")) {
            data.setBackgroundpc(dataObject.optString("backgroundpc"));
        }
        if (dataObject.has("iconpc")) {
            data.setIconpc(dataObject.optString("iconpc"));
        }
        if (dataObject.has("selectedenginepc")) {
            data.setSelectedenginepc(dataObject.optString("selectedenginepc"));
        }
        // Same conversion as "engine", but the result fills the separate enginepc list.
        if (dataObject.has("enginepc")) {
            JSONArray engineArray = dataObject.optJSONArray("enginepc");
            if (engineArray != null) {
                List<EngineItem> engineList = new ArrayList<>();
                for (int i = 0; i < engineArray.length(); i++) {
                    JSONObject engineObj = engineArray.optJSONObject(i);
                    if (engineObj != null) {
                        EngineItem item = new EngineItem();
                        item.setName(engineObj.optString("name"));
                        item.setUrl(engineObj.optString("url"));
                        item.setIcon(engineObj.optString("icon"));
                        item.setIntro(engineObj.optString("intro"));
                        item.setUrlpc(engineObj.optString("urlpc"));
                        engineList.add(item);
                    }
                }
                data.setEnginepc(engineList);
            }
        }
        if (dataObject.has("hasupdate")) {
            data.setHasupdate(dataObject.optBoolean("hasupdate"));
        }
        if (dataObject.has("md5")) {
            data.setMd5(dataObject.optString("md5"));
        }
        // The value is stored still Base64-encoded; every caller in this class decodes it
        // afterwards with decodeBase64.
        if (dataObject.has("content")) {
            data.setContent(dataObject.optString("content"));
        }

        return data;
    }

    /**
     * Base64解码
     */
    public static String decodeBase64(String base64Str) {
        // Uses Android's Base64 with the DEFAULT flag and reads the bytes as UTF-8. Input that is
        // not valid Base64 makes decode throw, and the method then returns "" instead of raising
        // an error.
        try {
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 检查服务器是否可达
     * 
     * @return 服务器是否可达
     */
    public static boolean isServerReachable() {
        // 创建OkHttpClient实例
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        
        // 创建GET请求
        Request request = new Request.Builder()
                .url(syncServer() + "user/getv2")
                .get()
                .build();
        
        // 阻塞模式执行请求，检查服务器是否可达
        try (Response response = client.newCall(request).execute()) {
            // 收到任何HTTP响应即说明服务器可达
            int code = response.code();
            // Any HTTP status, even 404 or 500, counts as reachable; only a transport failure such
            // as a 5-second timeout or a DNS error gives false. Because execute() blocks, this
            // must not run on Android's main thread.
            return true;
        } catch (Exception e) {
            // 发生异常，说明服务器不可达
            e.getMessage();
            return false;
        }
    }

    /**
     * 发送更新请求到服务器
     */
    public static void pushHomeData(String api, String key, String ck,
                                    String devid, String content,
                                    String background, String backgroundv2,
                                    String selectedengine, String icon, HomeDataCallback callback) {
        // Asynchronous upload of the home settings. The endpoint is chosen the same way as in
        // checkUpdate: Home/set with the key when both api and key are non-empty, otherwise the
        // sync server's user/setv2.
        String baseUrl = api;
        String apiKey = key;

        boolean isOldVersion = (baseUrl != null && !baseUrl.isEmpty() && key != null && !key.isEmpty());
        String url;
        if (isOldVersion) {
            url = baseUrl + "Home/set?ck=" + ck + "&devid=" + devid + "&key=" + apiKey;
        } else {
            url = syncServer() + "user/setv2?ck=" + ck + "&devid=" + devid;
        }

        // This client has no RetryInterceptor, so a failed POST is reported at once and never sent
        // twice, unlike pushHomeDataSync.
        OkHttpClient client = new OkHttpClient();

        // content is always sent. The other form fields are added only when non-null, so passing
        // null leaves that field out of the request.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("content", content);

        if (background != null) builder.addFormDataPart("background", background);
        if (backgroundv2 != null) builder.addFormDataPart("backgroundv2", backgroundv2);
        if (selectedengine != null) builder.addFormDataPart("selectedengine", selectedengine);
        if (icon != null) builder.addFormDataPart("icon", icon);

        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            if (callback != null) {
                                // 尝试解析返回的 item 数据
                                if (jsonObject.has("data")) {
                                    // Here "data" must be a JSON object; a string value makes
                                    // getJSONObject throw, and the catch below turns that into
                                    // onError.
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    if (dataObj.has("item")) {
                                        String itemStr = dataObj.getString("item");
                                        JSONObject itemObj = dataObj.getJSONObject("item");
                                        // The returned item is parsed, its content decoded and
                                        // then saved before onLoaded runs. All of this, including
                                        // the callback, happens on the OkHttp thread.
                                        HomeData newData = fromJson(itemObj);
                                        
                                        // 对新的content尝试解码
                                        String encodedContent = newData.getContent();
                                        if (!TextUtils.isEmpty(encodedContent)) {
                                            String decodedContent = decodeBase64(encodedContent);
                                            newData.setContent(decodedContent);
                                        }
                                        
                                        // 更新本地存储
                                        HomeDataStore.save(newData);
                                        
                                        // 回调通知 UI 更新
                                        callback.onLoaded(newData);
                                        // Without this return, control would fall through to
                                        // onLoaded(null), which is meant only for replies that
                                        // lack "data" or "item".
                                        return;
                                    }
                                }
                                // 如果没有返回 item，也认为成功，但 data 为 null
                                callback.onLoaded(null); 
                            }
                        } else {
                            // A code other than 1 is passed on with the server's "msg" text, or an
                            // empty string if "msg" is missing.
                            if (callback != null) callback.onError(new Exception("Api Error: " + jsonObject.optString("msg")));
                        }
                    } catch (Exception e) {
                        if (callback != null) callback.onError(e);
                    }
                } else {
                    // Covers non-2xx statuses; the response body is not read in this case.
                    if (callback != null) callback.onError(new Exception("HTTP Error: " + response.code()));
                }
            }
        });
    }

    /**
     * Synchronously upload home data configuration to the server.
     * Returns the updated HomeData from the server response if successful, or throws an exception.
     */
    public static HomeData pushHomeDataSync(String api, String key, String ck, String devId,
                                            String content, String background, String backgroundv2,
                                            String selectedengine, String icon) throws Exception {
        // Blocking version of pushHomeData. For the custom endpoint it posts to Home/setv2 rather
        // than Home/set, while the default server path is the same user/setv2.
        String baseUrl = api;
        String apiKey = key;

        boolean isOldVersion = (baseUrl != null && !baseUrl.isEmpty() && key != null && !key.isEmpty());
        String url;
        if (isOldVersion) {
            url = baseUrl + "Home/setv2?ck=" + ck + "&devid=" + devId + "&key=" + apiKey;
        } else {
            url = syncServer() + "user/setv2?ck=" + ck + "&devid=" + devId;
        }

        // Unlike pushHomeData, this client retries through RetryInterceptor, so a POST that gets a
        // 5xx, 408 or 429 reply or an IOException may be sent up to four times.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3, 1000))
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("content", content);

        if (background != null) builder.addFormDataPart("background", background);
        if (backgroundv2 != null) builder.addFormDataPart("backgroundv2", backgroundv2);
        if (selectedengine != null) builder.addFormDataPart("selectedengine", selectedengine);
        if (icon != null) builder.addFormDataPart("icon", icon);

        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // try-with-resources closes the response on every exit path, including the exceptions
        // thrown below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP Error: " + response.code());
            }

            String jsonString = response.body().string();
            JSONObject jsonObject = new JSONObject(jsonString);
            int code = jsonObject.getInt("code");

            if (code == 1) {
                if (jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj.has("item")) {
                        JSONObject itemObj = dataObj.getJSONObject("item");
                        // Calls parseHomeData directly; this is equivalent to fromJson, which only
                        // delegates to it.
                        HomeData newData = parseHomeData(itemObj);

                        // 对新的 content 尝试解码
                        String encodedContent = newData.getContent();
                        if (!TextUtils.isEmpty(encodedContent)) {
                            String decodedContent = decodeBase64(encodedContent);
                            newData.setContent(decodedContent);
                        }

                        // 写入本地存储
                        HomeDataStore.save(newData);

                        return newData;
                    }
                }
                // A code-1 reply without "data" or "item" counts as success with nothing to save,
                // so the caller gets null rather than an exception.
                return null;
            } else {
                // A code other than 1 becomes an exception carrying the server's "msg" text.
                throw new Exception("Api Error: " + jsonObject.optString("msg"));
            }
        }
    }

    /**
     * 上传图片到远程服务器
     * 
     * @param context 上下文
     * @param imageUri 图片URI
     * @param apiInitUrl API基础URL
     * @param apiInitKey API密钥
     * @param callback 上传回调
     */
    public static void uploadImage(Context context, Uri imageUri, String apiInitUrl, String apiInitKey, UploadCallback callback) {
        // Picks the custom base's Upload/Upload only when both apiInitUrl and apiInitKey are
        // non-empty; the key itself is not sent with the request.
        final String url;
        // 如果有有效的自定义API，使用它；否则使用默认API
        if (apiInitUrl != null && !apiInitUrl.isEmpty() && apiInitKey != null && !apiInitKey.isEmpty()) {
            String baseUrl = apiInitUrl;
            url = baseUrl + "Upload/Upload";
        } else {
            url = pictureServer() + "api.php";
        }
        
        String imagePath = imageUri.toString().replace("file://", "");
        File imageFile = new File(imagePath);

        // 调用上传逻辑
        uploadFile(new OkHttpClient(), url, imageFile, UuidUtils.randomId()+".png", callback, false);
    }


    /**
     * Encodes the picture with BackgroundCodec.encodeBackground into a file and uploads it with a
     * random ".bg" name. Because deleteFile is true, that encoded file is deleted after the upload
     * succeeds or fails. An encoding failure is reported on the caller's thread before any request
     * is made.
     */
    public static void uploadBackground(Context context, Uri imageUri, String apiInitUrl, String apiInitKey, UploadCallback callback) {
        final String url;
        // 如果有有效的自定义API，使用它；否则使用默认API
        if (apiInitUrl != null && !apiInitUrl.isEmpty() && apiInitKey != null && !apiInitKey.isEmpty()) {
            String baseUrl = apiInitUrl;
            url = baseUrl + "Upload/Upload";
        } else {
            // Unlike uploadImage, the default picture server URL for backgrounds carries a key
            // query parameter.
            url = pictureServer() + "api.php?key=YOUR_UPLOAD_KEY";
        }

        try {
            // 对背景图进行加密处理
            File encodedFile = BackgroundCodec.encodeBackground(context, imageUri);

            // 调用上传逻辑
            uploadFile(new OkHttpClient(), url, encodedFile, UuidUtils.randomId() + ".bg", callback, true);
        } catch (Exception e) {
            // 回调错误信息
            if (callback != null) callback.onError(e);
        }
    }

    /**
     * Shared upload path for both uploads. The file is sent as application/octet-stream under the
     * form field "file" with the given name. deleteFile decides whether the file is removed after
     * OkHttp reports either outcome, so callers must pass true only for files they created
     * themselves.
     */
    private static void uploadFile(OkHttpClient client, String url, File file, String fileName, UploadCallback callback, boolean deleteFile) {
        // 创建请求体
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // 构建 Multipart 请求体
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody)
                .build();

        // 创建请求
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // 发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 如果上传失败，清理临时文件
                if (deleteFile && file.exists()) file.delete();
                // 回调错误信息
                if (callback != null) callback.onError(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // A reply counts as a successful upload only if it contains "fileurl".
                        // Otherwise the server's "message" text, or "" if there is none, is passed
                        // to onError even when the status was 2xx.
                        if (jsonResponse.has("fileurl")) {
                            String fileUrl = jsonResponse.getString("fileurl");
                            // 回调上传成功信息
                            if (callback != null) callback.onSuccess(fileUrl);
                        } else {
                            if (callback != null) callback.onError(new Exception("Upload Failed: " + jsonResponse.optString("message")));
                        }
                    } else {
                        if (callback != null) callback.onError(new Exception("HTTP Error: " + response.code()));
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onError(e);
                } finally {
                    // 无论成功失败，都清理临时文件
                    if (deleteFile && file.exists()) file.delete();
                    // Runs after any callback, so the file is deleted and the response closed even
                    // when parsing or the callback throws.
                    response.close();
                }
            }
        });
    }
}
