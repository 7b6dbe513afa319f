/*
 * Provides one shared OkHttp client that the app uses for asynchronous GETs and for form or
 * multipart POSTs, and each request reports its result through StringCallback. A custom in-memory
 * cookie jar sits under every request. It keeps the latest cookies per host from responses and
 * copies them into CookieStore. For m.baidu.com it also adds cookies rebuilt from a stored
 * "bcookie" string. parseDingyueBean does no networking: it turns one subscription JSON record
 * into a DingyueBean and marks the bean open when its hash appears in the saved subscription list.
 */
package com.norvanex.modulecommon;

import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import cookies.CookieStore;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.urls.ApiUrls;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Created lazily by the synchronized getInstance, so every caller that goes through it shares
     * one client, one connection pool and one cookie map.
     */
    private static ApiClient instance;
    /**
     * Holds the custom cookie jar, so every request sent through this instance reads and writes
     * the same per-host cookie map.
     */
    private final OkHttpClient httpClient;


    // 百度搜索接口URL
    private  final String baiduSearchUrl = "https://m.baidu.com/sf/vsearch?word=%s&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&xsp_from=se&od=1";
    private  final String baiduRecommendUrl = "https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&xsp_from=rec&od=1";
    /**
     * Format templates: the first %s takes the query and the second takes the page number, and
     * slimego asks for a fixed 20 rows per page.
     */
    private  final String slimegoSearchUrl = "http://www.slimego.cn/search.html?q=%s&page=%s&rows=20";
    private  final String shiyueUrl = "http://www.shiyue.org/o/%s/%s";
    private  final String sogouSearchUrl =
            "https://weixin.sogou.com/weixin?oq=&query=%s&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1";



    /**
     * Builds the cookie jar first because the client is immutable once built. A separately
     * constructed ApiClient gets its own empty cookie map rather than sharing the singleton's.
     */
    public ApiClient() {
        CookieJar cookieJar = new CookieJar() {
            // Keyed by the exact request host. Each response replaces the whole list for its host
            // instead of merging into it, so only the most recent response's cookies are replayed.
            private final HashMap<String, List<Cookie>> cookieMap = new HashMap<>();

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                String host = url.host();
                List<Cookie> cookies = null;

                // 处理百度相关域名
                if (host.contains("m.baidu.com")) {
                    // bcookie is read again on every request, so a changed preference takes effect
                    // at once. It is a "name=value;name=value;" string, and each pair becomes a
                    // host-only cookie bound to the request host.
                    String bcookie = MmkvPrefs.getString("bcookie", "");
                    if (!TextUtils.isEmpty(bcookie)) {
                        cookies = new ArrayList<>();
                        if (bcookie.contains(";")) {
                            String[] pa = StringTools.splitByDelimiters(bcookie, ";");
                            for (String s : pa) {
                                try {
                                    if (s.contains("=")) {
                                        // ta[0] becomes the cookie name and ta[1] the value. If a
                                        // piece yields fewer than two parts, the exception is
                                        // caught below and only that pair is dropped.
                                        String[] ta = StringTools.splitByDelimitersLimit(s, "=", 2);
                                        Cookie.Builder builder = new Cookie.Builder();
                                        builder.hostOnlyDomain(host);
                                        Cookie cookie = builder.name(ta[0]).value(ta[1]).build();
                                        cookies.add(cookie);
                                    }
                                } catch (Exception e) {
                                    // A malformed pair is skipped, and the remaining pairs in the
                                    // string still load.
                                    e.printStackTrace();
                                }
                            }
                        } else if (bcookie.contains("=")) {
                            // A string without ';' is treated as a single pair, and only the first
                            // two split parts are used as name and value.
                            try {
                                String[] ta = StringTools.splitByDelimiters(bcookie, "=");
                                Cookie.Builder builder = new Cookie.Builder();
                                builder.hostOnlyDomain(host);
                                Cookie cookie = builder.name(ta[0]).value(ta[1]).build();
                                cookies.add(cookie);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                try {
                    // With no bcookie-derived cookies, the stored list for the host is returned,
                    // or an empty list. OkHttp always receives a list, never null.
                    if (cookies == null) {
                        cookies = cookieMap.get(url.host());
                        return cookies == null ? new ArrayList<>() : cookies;
                    } else {
                        // When both sources exist, stored cookies come first and the bcookie
                        // cookies are appended in a fresh list, so the list held in cookieMap is
                        // not modified. A name present in both is sent twice.
                        List<Cookie> checkList = cookieMap.get(url.host());
                        if (checkList != null) {
                            List<Cookie> realList = new ArrayList<>();
                            realList.addAll(checkList);
                            realList.addAll(cookies);
                            cookies = realList;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while merging sends the request with no cookies instead of
                    // failing it.
                    return new ArrayList<>();
                }
                return cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Runs for every response. The host's cookies are stored in the map before
                // anything else, so a later exception in this method still leaves the map updated.
                try {
                    String realUrl = url.toString();
                    String host = new URL(realUrl).getHost();
                    cookieMap.put(url.host(), cookies);
                    // Matches any baidu.com host, which is wider than the m.baidu.com check used
                    // when loading. For example, cookies a=1 and b=2 serialise as "a=1;b=2;", the
                    // same format the loader parses.
                    if (host.contains("baidu.com")) {
                        String temp = "";
                        for (int i = 0; i < cookies.size(); i++) {
                            temp += cookies.get(i).name() + "=" + cookies.get(i).value() + ";";
                        }
                        // Written only while MmkvPrefs returns an empty bcookie.
                        if (TextUtils.isEmpty(MmkvPrefs.getString("bcookie", ""))) {
                            BrowserSettings.setString("bcookie", temp);
                        }
                    }
                    // Each cookie is also added to CookieStore as "name=value" under the host, and
                    // the store is saved once after the loop.
                    for (int i = 0; i < cookies.size(); i++) {
                        CookieStore.getInstance().add(host, cookies.get(i).name() + "=" + cookies.get(i).value());
                    }
                    CookieStore.getInstance().save();
                } catch (Exception e) {
                    // Exceptions such as an unparsable URL are only printed, so cookie persistence
                    // never interrupts response handling.
                    e.printStackTrace();
                }
            }
        };

        // Connect and read each time out after 10 seconds.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot create two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }


    /**
     * Every top-level key (id, title, url, content, introduction, after, time) is required,
     * because getString and getInt throw JSONException when a key is missing. A url starting with
     * "URL$" or "WEB$" carries a JSON object with ct, mo, data, ua, icon, start and origin. Any
     * other url prefix leaves the MURL at its defaults.
     */
    public DingyueBean parseDingyueBean(final JSONObject jsonObject, final String cid) throws JSONException {
        int id = jsonObject.getInt("id");
        String title = jsonObject.getString("title");
        String url = jsonObject.getString("url");

        String content = jsonObject.getString("content");
        String introduction = jsonObject.getString("introduction");
        String after = jsonObject.getString("after");
        int time = jsonObject.getInt("time");

        DingyueBean dingyueBean = new DingyueBean();
        dingyueBean.setId(id);
        dingyueBean.setTitle(title);
        DingyueBean.MURL murl = new DingyueBean.MURL();
        if (url.startsWith("URL$")) {
            final JSONObject json = new JSONObject(url.replace("URL$", ""));
            String ct = json.getString("ct");
            String mo = json.getString("mo");
            String data = json.getString("data");
            String ua = json.getString("ua");
            String icon = json.getString("icon");
            int start = json.getInt("start");
            String origin = json.getString("origin");
            murl.setOrigin(origin);
            murl.setCt(ct);
            murl.setMo(mo);
            murl.setData(data);
            murl.setUa(ua);
            murl.setStart(start);
            murl.setIcon(icon);
            murl.setTps(DingyueBean.Type.URL);

        } else if (url.startsWith("WEB$")) {
            final JSONObject json = new JSONObject(url.replace("WEB$", ""));
            String ct = json.getString("ct");
            String mo = json.getString("mo");
            String data = json.getString("data");
            String ua = json.getString("ua");
            String icon = json.getString("icon");
            int start = json.getInt("start");
            String origin = json.getString("origin");
            murl.setOrigin(origin);
            murl.setCt(ct);
            murl.setMo(mo);
            murl.setData(data);
            murl.setUa(ua);
            murl.setStart(start);
            murl.setTps(DingyueBean.Type.WEB);
            murl.setIcon(icon);
        }
        dingyueBean.setUrl(murl);
        DingyueBean.CONTENT contentObject = new DingyueBean.CONTENT();
        // Unlike url, content must start with "JSOUP$" or "JS$". Anything else rejects the whole
        // record with IllegalArgumentException.
        if (content.startsWith("JSOUP$")) {
            final JSONObject json = new JSONObject(content.replace("JSOUP$", ""));
            String item = json.getString("item");
            String title2 = json.getString("title");
            String url2 = json.getString("url");
            String intro = json.getString("intro");
            String head = json.getString("head");
            String img = json.getString("img");
            contentObject.setTps(DingyueBean.CoType.JSOUP);
            contentObject.setImg(img);
            contentObject.setHead(head);
            contentObject.setIntro(intro);
            contentObject.setItem(item);
            contentObject.setTitle(title2);
            contentObject.setUrl(url2);
        } else if (content.startsWith("JS$")) {
            String JS = content.replace("JS$", "");
            final JSONObject json = new JSONObject(JS);
            String js = json.getString("js");    //js脚本
            // The script text is stored in the content's url field.
            contentObject.setUrl(js);
            contentObject.setTps(DingyueBean.CoType.JS);
        } else throw new IllegalArgumentException("ct error");
        // The open state is found by substring match of "{md5(ct)}". For example, a saved list
        // "{abc}{def}" marks a record open when its ct hashes to abc.
        String md5 = "{" + HashUtils.md5(dingyueBean.getUrl().getCt()) + "}";

        // A cid of "news" checks the subscriptionNew list. Any other cid, including null, checks
        // the subscription list.
        String dbString = TextUtils.equals(cid, "news") ? BookmarkPrefs.getString(BookmarkPrefs.subscriptionNew, "") : BookmarkPrefs.getString(BookmarkPrefs.subscription, "");
        if (dbString.contains(md5)) {
            dingyueBean.setOpen(true);
        }
        dingyueBean.setIntroduction(introduction);
        dingyueBean.setContent(contentObject);
        dingyueBean.setAfter(after);
        dingyueBean.setTime(time);
        return dingyueBean;
    }


    /**
     * On a restricted device the callback gets "1" at once on the caller's thread and no request
     * is sent. A network failure also yields "1", so a caller cannot tell the two apart. isXunfei
     * true is posted as "0" and false as "1".
     */
    public void sendKeyQuery(String key, boolean isXunfei, final StringCallback callback) {
        if (DeviceUtils.isRestricted(BaseApplication.getAppContext())) {
            callback.onResult("1");
            return;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("key", key)
                .add("isXunfei", isXunfei ? "0" : "1")
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getDistinBaseUrl())
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is passed on whatever the HTTP status, so an error page reaches the
                // callback as if it were a result.
                callback.onResult(response.body().string());
            }
        });
    }


    /**
     * Posts the content as a single form field, and a network failure yields the same "1" result
     * that sendKeyQuery uses.
     */
    public void postContent(final String content, final StringCallback callback) {
        RequestBody formBody = new FormBody.Builder()
                .add("content", content)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getCheckGptResultUrl())
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResult(response.body().string());
            }
        });
    }

    public void fetchUrl(final String url, final StringCallback callback) {
        if (url.startsWith("file")) {
            String filePath = url.replace("file://", "");
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    String m = FileUtils.readFileToString(file);
                    callback.onResult(m);
                }
            }
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure yields an empty string, while a successful response yields its
                // body text.
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResult(response.body().string());
            }
        });
    }


    /**
     * The endpoint comes from the COUPONSERVER preference, with a built-in default, and the
     * request carries a desktop User-Agent in place of OkHttp's default.
     */
    public void getShareUrl(final String url, final StringCallback callback) {
        RequestBody formBody = new FormBody.Builder()
                .add("url", url)
                .build();
        Request request = new Request.Builder()
                .url(MmkvPrefs.getString("COUPONSERVER", "https://gw.payments.example/tbk-master/tests/othertomy.php"))
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure yields an empty string.
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Expects a body of the form {"data":{"shareUrl":...}}. Any parse failure
                    // falls back to returning the original url.
                    str = jsonObject.getJSONObject("data").getString("shareUrl");
                    callback.onResult(str);
                } catch (Exception e) {
                    callback.onResult(url);
                    e.printStackTrace();
                }
            }
        });
    }


    public void fetchRemoteList(final StringCallback callback) {
        Request request = new Request.Builder()
                .url(ApiUrls.getVideoBlockUrl())
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Exceptions from reading the body, or thrown by the callback itself, are only
                // printed.
                try {
                    callback.onResult(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * For network requests OkHttp calls this on its dispatcher thread, not the main thread, so any
     * UI work has to be posted back by the caller.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    public void init(Context context) {

    }

    //上传文件
    public void uploadFile(String filepath, final StringCallback callback) {
        // An empty path returns without sending anything or calling back.
        if (TextUtils.isEmpty(filepath)) return;
        filepath = filepath.replace("file:///", "");
        final File file = new File(filepath);
        // The file is sent raw as application/octet-stream in a multipart form part named "file",
        // using the file's own name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getPicUploadUrl())
                .post(multipartBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Gson gson = new Gson();
                UploadBean uploadBean = null;
                try {
                    uploadBean = gson.fromJson(res, UploadBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An unparsable response, or a body that Gson maps to null, gives an empty string
                // instead of a URL.
                String filePath = uploadBean == null ? "" : uploadBean.getFileurl();
                callback.onResult(filePath);
                call.cancel();
            }
        });
    }


    public void fetchQuote(final StringCallback callback) {
        Request.Builder requestBuilder = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url("https://v1.hitokoto.cn/");
        Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Surrounding whitespace is trimmed from the body before it is passed on.
                callback.onResult(response.body().string().trim());
                response.close();
            }
        });
    }
}
