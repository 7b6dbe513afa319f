package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.BookmarkYunBean;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulebase.beans.SubscribeBean;
import com.norvanex.modulebase.beans.UpdateBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.beans.BooknMarkBean;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.beans.ShopHaveBean;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulenetrequest.model.ShareImgBean;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.urls.ApiUrls;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the app's own API server (base URL from ApiUrls, i.e. the MYUSESERVICEv2 setting).
 * Replies are {code, msg, data}; code -1 is a refusal whose msg goes to onFailureMessage, a network
 * or parse failure goes to onFailure2. Callbacks run on the OkHttp thread unless noted.
 */
public class CloudApiClient {

    public interface ApiCallback {
        void onSuccess(Object data);

        default void onStart() {
        }

        default void onFailure() {
        }

        default void onFailure2() {
            onFailure();
        }

        /** By default a refusal counts as a failure (ViewHelper.apply calls onFailure2). */
        default void onFailureMessage(String message) {
            ViewHelper.apply(this, message);
        }
    }

    /** Turns a reply body into the object handed to onSuccess. */
    private interface Parser {
        Object parse(String body) throws Exception;
    }

    /** A reply with code -1; its message is the server's msg. */
    private static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    private static CloudApiClient instance;
    private static final Gson gson = new Gson();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Parser RAW = body -> body;
    private static final Parser DATA = CloudApiClient::data;
    private static final Parser MSG = body -> reply(body).optString("msg");
    private static final Parser LOGIN = body -> {
        String data = data(body);
        BookmarkPrefs.setLoginMsg(data);
        return data;
    };

    protected CloudApiClient() {
    }

    public static synchronized CloudApiClient getInstance() {
        if (instance == null) {
            instance = new CloudApiClient();
        }
        return instance;
    }

    // ---- account ----

    public void fetchImageUrl(String account, ApiCallback callback) {
        post(ApiUrls.getCheckAccountUrl(), form("account", account), callback, DATA);
    }

    public void register(String password, String account, ApiCallback callback) {
        post(ApiUrls.getRegisterUrl(), form("account", account, "password", password, "deviceid", BrowserSettings.getDeviceId()), callback, LOGIN);
    }

    public void loginByPassword(String password, String account, ApiCallback callback) {
        post(ApiUrls.getLoginV2Url(), form("account", account, "password", password, "deviceid", BrowserSettings.getDeviceId()), callback, LOGIN);
    }

    /** Result: the server's message, shown to the user. */
    public void sendSmsCode(String encryptedPhone, ApiCallback callback) {
        post(ApiUrls.getSendPhoneCodeUrl(), form("phone", encryptedPhone), callback, MSG);
    }

    /** Checks the SMS code; result: the sign used by loginBySms. */
    public void fetchSignature(String encryptedPhone, String code, ApiCallback callback) {
        post(ApiUrls.getEPhoneConfirmUrl(), form("phone", encryptedPhone, "code", code), callback, DATA);
    }

    public void loginBySms(String phone, String sign, ApiCallback callback) {
        post(ApiUrls.getPhoneLoginUrl(), form("phone", phone, "sign", sign, "deviceid", BrowserSettings.getDeviceId()), callback, LOGIN);
    }

    /** Binds a phone; result: the reply code (0 bound, 1 already bound to another account). */
    public void verifySmsCode(String token, String phone, String code, ApiCallback callback) {
        post(ApiUrls.getPhoneBindUrl(), form("cookie", token, "phone", phone, "code", code), callback, body -> reply(body).optInt("code"));
    }

    /** Checks the signed-in user's session; a refusal means it is no longer valid. Result: the reply's data. */
    public void checkValidity(ApiCallback callback) {
        post(ApiUrls.getCheckValidityUrl() + System.currentTimeMillis(), form("cookie", token()), callback, body -> reply(body).opt("data"));
    }

    /** Result: the WeChat link that opens the official account for login. */
    public void fetchRemoteValue(ApiCallback callback) {
        get(ApiUrls.getWxDirectUrl(), callback, DATA);
    }

    /** Result: an UpdateBean; delivered on the main thread, the caller shows dialogs directly. */
    public void fetchUpdateInfo(int type, ApiCallback callback) {
        get(ApiUrls.getUpdateUrl() + type, onMain(callback), body -> gson.fromJson(data(body), UpdateBean.class));
    }

    // ---- passwords ----

    public void uploadAutoFill(String encrypted, ApiCallback callback) {
        post(ApiUrls.getUploadPwUrl(), form("cookie", token(), "content", encrypted), callback, DATA);
    }

    /** Result: the encrypted password list saved in the cloud. */
    public void fetchUserToken(ApiCallback callback) {
        post(ApiUrls.getDownloadRainsUrl(), form("cookie", token()), callback, DATA);
    }

    // ---- bookmarks ----

    public void fetchBookmarks(UserMsgBean user, ApiCallback callback) {
        post(ApiUrls.getBookmarkUrl(), form("cookie", user.getToken()), callback, body -> list(data(body), BooknMarkBean.class));
    }

    /** Result: a Map with the cloud "bookmarkSum" and "backupUrl". */
    public void submitKey(UserMsgBean user, ApiCallback callback) {
        post(ApiUrls.getBookmarkV2Url(), form("cookie", user.getToken()), callback, body -> gson.fromJson(data(body), Map.class));
    }

    public void uploadBackupFile(UserMsgBean user, String bookmarkSum, int bookCount, String path, ApiCallback callback) {
        post(ApiUrls.getCreateBookmarkUrl(), multipart(path, "cookie", user.getToken(), "bookmarkSum", bookmarkSum, "bookcount", "" + bookCount), callback, DATA);
    }

    public void fetchCloudBookmarks(UserMsgBean user, ApiCallback callback) {
        post(ApiUrls.getAllBookmarksUrl(), form("cookie", user.getToken()), callback, body -> list(data(body), BookmarkYunBean.class));
    }

    /** Clears the cloud bookmarks; result: the server's message. */
    public void validateKey(UserMsgBean user, ApiCallback callback) {
        post(ApiUrls.getClearCloudBookmarkUrl(), form("cookie", user.getToken()), callback, MSG);
    }

    // ---- home icons and engines ----

    public void fetchUserData(ApiCallback callback, UserMsgBean user) {
        post(ApiUrls.getNavigationUrl(), form("cookie", user.getToken()), callback, body -> list(data(body), LauncherIconBean.class));
    }

    public void submitContent(ApiCallback callback, String iconsJson, UserMsgBean user) {
        post(ApiUrls.getNavigationAddUrl(), form("cookie", user.getToken(), "content", iconsJson), callback, DATA);
    }

    public void uploadZipFile(UserMsgBean user, String md5, String zipPath, ApiCallback callback) {
        post(ApiUrls.getCreateIconFileUrl(), multipart(zipPath, "cookie", user.getToken(), "md5", md5), callback, DATA);
    }

    public void uploadLauncherRecords(List<?> records, List<?> engines, ApiCallback callback) {
        post(ApiUrls.getUploadCombineUrl(), form("cookie", token(), "deviceid", BrowserSettings.getDeviceId(),
                "records", gson.toJson(records), "engines", gson.toJson(engines)), callback, DATA);
    }

    public void uploadHomeIcons(List<?> icons, List<?> engines, ApiCallback callback) {
        post(ApiUrls.getUploadHomeIconUrl(), form("cookie", token(), "deviceid", BrowserSettings.getDeviceId(),
                "icons", gson.toJson(icons), "engines", gson.toJson(engines)), callback, DATA);
    }

    public void fetchSearchEngines(ApiCallback callback) {
        get(ApiUrls.getEngineUrl(), callback, body -> list(data(body), SearchEnigneBean.class));
    }

    // ---- news, scripts, extensions, ad blocking ----

    public void fetchNewsList(ApiCallback callback) {
        get(ApiUrls.getNewsoNewUrl(), callback, body -> list(data(body), NewsV2Bean.class));
    }

    public void fetchHotNews(ApiCallback callback) {
        get(ApiUrls.getNewsoXspUrl(), callback, body -> list(data(body), NewsV2Bean.class));
    }

    public void fetchSearchList(ApiCallback callback) {
        get(ApiUrls.getSearchQuickUrl(), callback, body -> list(data(body), NewsV2Bean.class));
    }

    public void fetchShareImages(ApiCallback callback) {
        get(ApiUrls.getShareHtmlsUrl(), callback, body -> list(data(body), ShareImgBean.class));
    }

    /** Result: "2" when the chat may search. */
    public void fetchVersionFlag(ApiCallback callback) {
        get(ApiUrls.getEneigeForChatUrl(), callback, DATA);
    }

    public void fetchScriptById(int id, ApiCallback callback) {
        get(ApiUrls.getDownloadSjsUrl() + id, callback, body -> gson.fromJson(data(body), JSFromNetBean.class));
    }

    /** Result: the JSON list of all scripts; the last good copy is kept and served when offline. */
    public void fetchTextWithCache(ApiCallback callback) {
        get(ApiUrls.getAllJsUrl(), new ApiCallback() {
            @Override
            public void onSuccess(Object text) {
                BookmarkPrefs.setString("ALLJSCACHE", (String) text);
                callback.onSuccess(text);
            }

            @Override
            public void onFailure2() {
                String cache = BookmarkPrefs.getString("ALLJSCACHE", "");
                if (cache.isEmpty()) callback.onFailure2();
                else callback.onSuccess(cache);
            }
        }, DATA);
    }

    public void fetchCrxInfo(ApiCallback callback) {
        get(ApiUrls.getCrxUrl(), callback, body -> gson.fromJson(data(body), CrxNet.class));
    }

    /** Blocking; null when the extension is unknown or the server can't be reached. */
    public ShopHaveBean.DetailBean getExtensionDetail(String id, String version) {
        try {
            String body = execute(new Request.Builder().url(ApiUrls.getCrxUrl() + "?id=" + id + "&version=" + version).build());
            return gson.fromJson(data(body), ShopHaveBean.DetailBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void fetchAdBlockHosts(Context context, int type, ApiCallback callback) {
        get(ApiUrls.getBolksUrl() + "?type=" + type, callback, body -> list(data(body), HostFromNetBean.class));
    }

    public void fetchSubscribeCount(ApiCallback callback) {
        post(ApiUrls.getApiBaseUrl() + "/Subscribe/count", form("token", UserSession.getInstance().getToken()), callback,
                body -> gson.fromJson(data(body), SubscribeBean.class));
    }

    // ---- scripts served as plain files ----

    public void fetchDevToolScript(ApiCallback callback) {
        get(ApiUrls.getDevToolCdnUrl(), callback, RAW);
    }

    /** Keeps the script as SCALEFITXTXTCACHE, which the web views run. */
    public void fetchScaleScript(ApiCallback callback) {
        get(ApiUrls.getTxtAutoChangeJsUrl(), callback, body -> {
            BookmarkPrefs.setString("SCALEFITXTXTCACHE", body);
            return body;
        });
    }

    public void fetchWebMenu(ApiCallback callback) {
        get(ApiUrls.getAiWebUrlJsUrl(), callback, RAW);
    }

    // ---- interconnect with the PC (hulian) ----

    public void fetchHuLianList(String token, String type, ApiCallback callback) {
        get(ApiUrls.getHulianIndexUrl() + token + "&type=" + type, callback, body -> gson.fromJson(body, HuLianListBean.class));
    }

    public void sendTokenPing(String token) {
        get(ApiUrls.getOnlineUrl() + "&token=" + token, data -> {
        }, RAW);
    }

    /** Result: the task the PC left for this device, or "reloadtoken" when the token expired. */
    public void queryTaskStatus(String token, ApiCallback callback) {
        post(ApiUrls.getPcDataUrl(), form("token", token), callback, DATA);
    }

    /** Result: the new token, also saved as HULIANTOKEN. */
    public void fetchHuLianToken(ApiCallback callback) {
        post(ApiUrls.getFreshAdminTokenUrl(), form("token", SyncUploader.getToken()), callback, body -> {
            String token = data(body);
            BookmarkPrefs.setString("HULIANTOKEN", token);
            return token;
        });
    }

    /** type: "0" home icons, "1" bookmarks, "2" tabs, "3" history. */
    public void uploadTextByType(String token, String type, String content, ApiCallback callback) {
        post(ApiUrls.getUploadTxtUrl(), form("token", token, "type", type, "content", content), callback, DATA);
    }

    // ---- sharing and plain fetches ----

    /** Result: the URL of a QR code for the page. */
    public void uploadTextForUrl(String url, ApiCallback callback) {
        post(ApiUrls.getQrcodeCreateUrl(), form("url", url), callback, DATA);
    }

    /** Blocking; the link of the uploaded file, or null. */
    public String uploadFileAndGetUrl(String path) {
        try {
            return data(execute(new Request.Builder().url(ApiUrls.getUploadTempUrl()).post(multipart(path)).build()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Blocking; the page's title, or "" when it can't be read. */
    public String fetchPageTitle(String url) {
        try {
            return Jsoup.connect(url).get().title();
        } catch (Exception e) {
            return "";
        }
    }

    public void checkUrlReachable(String url, ApiCallback callback) {
        get(url, callback, RAW);
    }

    public void fetchUrlContent(String url, ApiCallback callback) {
        get(url, callback, RAW);
    }

    // ---- plumbing ----

    private static String token() {
        return UserSession.getInstance().getToken();
    }

    private static JSONObject reply(String body) throws Exception {
        JSONObject reply = new JSONObject(body);
        if (reply.optInt("code") == -1) throw new Refusal(reply.optString("msg"));
        return reply;
    }

    private static String data(String body) throws Exception {
        return reply(body).optString("data");
    }

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    private static RequestBody form(String... pairs) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) builder.add(pairs[i], pairs[i + 1]);
        return builder.build();
    }

    private static RequestBody multipart(String path, String... pairs) {
        File file = new File(path);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        for (int i = 0; i < pairs.length; i += 2) builder.addFormDataPart(pairs[i], pairs[i + 1]);
        return builder.build();
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private void get(String url, ApiCallback callback, Parser parser) {
        send(new Request.Builder().url(url).build(), callback, parser);
    }

    private void post(String url, RequestBody body, ApiCallback callback, Parser parser) {
        send(new Request.Builder().url(url).post(body).build(), callback, parser);
    }

    private void send(Request request, ApiCallback callback, Parser parser) {
        callback.onStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure2();
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    result = parser.parse(r.body().string());
                } catch (Refusal refusal) {
                    callback.onFailureMessage(refusal.getMessage());
                    return;
                } catch (Exception e) {
                    callback.onFailure2();
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    private static ApiCallback onMain(ApiCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        return new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                main.post(() -> callback.onSuccess(data));
            }

            @Override
            public void onFailure2() {
                main.post(callback::onFailure2);
            }

            @Override
            public void onFailureMessage(String message) {
                main.post(() -> callback.onFailureMessage(message));
            }
        };
    }
}
