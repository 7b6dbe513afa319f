/*
 * Wraps one OkHttp client and its cookie jar, and offers asynchronous requests whose text results
 * come back through the CallBackUrl interface. The requests cover a file upload, form posts, a
 * remote file fetch and plain GETs. Cookies from each response are kept in an in-memory map per
 * host and copied into the WebView CookieManager. For hosts containing baidu.com they are also
 * written to preferences under "bcookie", and requests to m.baidu.com rebuild cookies from that
 * key. Network callbacks arrive on OkHttp's background threads, so callers that touch UI must
 * switch threads themselves. startDo instead hands two rule strings from NetRequestUtil to a
 * HomeActivityImpl context.
 */
package com.norvanex.modulecommon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.model.DingyueBean;
import android.webkit.CookieManager;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.FileUtil;
import app.util.HashUtils;
import com.norvanex.modulebase.utils.OsUtil;
import org.apache.commons.lang3.StringUtils;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulefunc.utils.NetRequestUtil;
import com.norvanex.modulenetrequest.ServiceApi;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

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

/**
 * getInstance returns a lazily created shared instance, but the constructor is public, so each
 * direct construction gets its own client and its own cookie store.
 */
public class DataApiUtil {
    /**
     * Null until the first getInstance call; it is only assigned inside that synchronized method.
     */
    private static DataApiUtil mInstance = null;

    /**
     * Format template with two %s slots, the query word and a page number; the literal "0" after
     * the second slot turns page 3 into pn=30.
     */
    private final String baidu_video = "https://m.baidu.com/sf/vsearch?word=%s" +
            "&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&" +
            "xsp_from=se&od=1";

    /**
     * A fixed query with pn=30 and no placeholders, so it is used as is, without String.format.
     */
    private final String baidu_video_r = "https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew" +
            "&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&" +
            "xsp_from=rec&od=1";

    /**
     * Two %s slots, the query and the page, with rows fixed at 20 per page.
     */
    private final String baidu_res = "http://www.slimego.cn/search.html?q=%s&page=%s&rows=20";

    /**
     * Two %s slots, filled as consecutive path segments.
     */
    private final String baidu_res2 = "http://www.shiyue.org/o/%s/%s";

    /**
     * Two %s slots, the query and the page number; the rest of the parameters are fixed.
     */
    private final String weixin = "https://weixin.sogou.com/weixin?oq=&query=%s" +
            "&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0" +
            "=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1";

    /**
     * Built once in the constructor with 10-second connect and read timeouts and the cookie jar
     * below; every request method in this class goes through it.
     */
    private final OkHttpClient mClient;

    /**
     * The synchronized keyword makes two threads racing on the first call receive the same
     * instance.
     */
    public static synchronized DataApiUtil getInstance() {
        if (mInstance == null)
            mInstance = new DataApiUtil();
        return mInstance;
    }

    public DataApiUtil() {
        CookieJar cookieJar = new CookieJar() {
            // Keyed by the host of the response URL; each save replaces that host's earlier list
            // instead of merging with it.
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                try {
                    // The host is taken again through java.net.URL for the CookieManager calls; if
                    // parsing throws, the catch skips the whole save, including the map update.
                    String host_cook_new = url.toString();
                    URL url2 = new URL(host_cook_new);
                    host_cook_new = url2.getHost();

                    cookieStore.put(url.host(), cookies);
                    if (host_cook_new.contains("baidu.com")) {
                        // Joins the cookies as "name=value;" pairs, for example A=1 and B=2 become
                        // "A=1;B=2;", which is the format loadForRequest splits again.
                        String save = "";
                        for (int x = 0; x < cookies.size(); x++)
                            save += cookies.get(x).name() + "=" + cookies.get(x).value() + ";";
                        // The check reads BaseMmkv while the write goes through
                        // UserPreferenceDefault, and the write only happens while the read value
                        // is empty.
                        if (TextUtils.isEmpty(BaseMmkv.read("bcookie", ""))) {
                            UserPreferenceDefault.save("bcookie", save);
                        }
                    }
                    // Each cookie is also set on the WebView CookieManager under the parsed host,
                    // and flush then writes them to its persistent store.
                    for (int x = 0; x < cookies.size(); x++)
                        CookieManager.getInstance().setCookie(host_cook_new, cookies.get(x).name() + "=" + cookies.get(x).value());
                    CookieManager.getInstance().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                String host_common = url.host();
                List<Cookie> result1 = null;
                // The stored string is replayed only when the request host contains m.baidu.com;
                // other hosts use only the in-memory map.
                if (host_common.contains("m.baidu.com")) {
                    String save = BaseMmkv.read("bcookie", "");
                    if (!TextUtils.isEmpty(save)) {
                        result1 = new ArrayList<>();
                        if (save.contains(";")) {
                            // StringUtils.split drops empty tokens, so the trailing ";" adds no
                            // empty entry: "A=1;B=2;" yields "A=1" and "B=2".
                            String ccs[] = StringUtils.split(save, ";");
                            int length = ccs.length;
                            for (int x = 0; x < length; x++) {
                                try {
                                    String sss = ccs[x];
                                    if (sss.contains("=")) {
                                        // The limit of 2 keeps later "=" signs in the value, so
                                        // "t=a=b" gives name t and value "a=b"; a token like "A="
                                        // yields one element, and the bbb[1] access then throws
                                        // into the catch, which skips that token only.
                                        String[] bbb = StringUtils.split(sss, "=", 2);
                                        Cookie.Builder builder = new Cookie.Builder();

                                        // hostOnlyDomain ties the rebuilt cookie to the exact
                                        // request host rather than to subdomains.
                                        builder.hostOnlyDomain(host_common);
                                        builder.name(bbb[0]).value(bbb[1]);
                                        Cookie ct = builder.build();
                                        result1.add(ct);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (save.contains("=")) {
                                try {
                                    // This single-pair branch splits without a limit, so its value
                                    // is only the text between the first and the second "=".
                                    String[] bbb = StringUtils.split(save, "=");
                                    Cookie.Builder builder = new Cookie.Builder();

                                    builder.hostOnlyDomain(host_common);
                                    builder.name(bbb[0]).value(bbb[1]);
                                    Cookie ct = builder.build();
                                    result1.add(ct);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // When both sources exist, the result is a new list with the in-memory cookies
                // first and the stored ones after, which leaves the map's list unchanged; with
                // neither source, an empty list is returned.
                try {
                    if (result1 == null) {
                        List<Cookie> result = cookieStore.get(url.host());
                        return result != null ? result : new ArrayList<>();
                    } else {
                        List<Cookie> result = cookieStore.get(url.host());
                        if (result != null) {
                            List<Cookie> result2 = new ArrayList<>();
                            result2.addAll(result);
                            result2.addAll(result1);
                            return result2;
                        }
                        return result1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ArrayList<>();
                }
            }
        };

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // 10 * 1000 ms is 10 seconds for both the connect phase and each read.
        mClient = clientBuilder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    public void uploadImg(String content, CallBackUrl cb) {
        // An empty or null path returns at once and cb is never called, so callers cannot rely on
        // a callback in every case.
        if (TextUtils.isEmpty(content))
            return;
        content = content.replace("file:///", "");
        File file = new File(content);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The file is sent in multipart form field "file" with the fixed filename "headimg" as a
        // raw octet-stream.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();

        //创建Request 设置URL 并将RequestBody 传入
        Request request = new Request.Builder()
                .url(ServiceApi.getFileUpload())
                .post(requestBody)
                .build();
        Call call = mClient.newCall(request);
        //添加请求入队后的回调，回调需要实现Callback 并将回调进行处理
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports an empty string, the same value as a response whose
                // body does not parse.
                cb.res("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; string() consumes it, and the result is then
                // both logged and parsed.
                String res = response.body().string();
                Log.i("bb", "uploadMultiFile() response=" + res);
                // If the body is empty or not valid JSON, cb gets "".
                String fileUrl = "";
                try {
                    UploadBean upload = new Gson().fromJson(res, UploadBean.class);
                    fileUrl = upload.getFileurl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success cb gets the fileurl field, which may itself be null if the JSON lacks
                // that field.
                cb.res(fileUrl);
                call.cancel();
            }
        });
    }

    public void yiyanData(CallBackUrl cb) {
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TextUtils.isEmpty(AppAllUseUtil.getInstance().getUserAgentString()) ?
                        "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) " +
                                "Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)"
                        : AppAllUseUtil.getInstance().getUserAgentString() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url("https://v1.hitokoto.cn/")
                .build();

        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            // On failure cb is never called, so callers get no signal that the request did not
            // succeed.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is trimmed before delivery, and the response is closed after the
                // callback returns.
                String content = response.body().string().trim();
                cb.res(content);
                response.close();
            }
        });
    }

    public void checkGptResult(String content, CallBackUrl cb) {

        // Posts the text as a single form field named "content"; the body of any HTTP status,
        // including errors, is passed to cb unchanged.
        RequestBody requestBody = new FormBody.Builder()
                .add("content", content)
                .build();
        //创建Request 设置URL 并将RequestBody 传入
        Request request = new Request.Builder()
                .url(ServiceApi.checkGptResult())
                .post(requestBody)
                .build();

        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports "1".
                cb.res("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                cb.res(content);
            }
        });
    }

    public void baidu_distin(String content, boolean lock, CallBackUrl cb) {
        // On devices matched by this check, no request is made and "1" is reported at once on the
        // caller's thread.
        if (OsUtil.checkIsGoogleYjOrKito(BaseApplication.getAppContext())) {
            cb.res("1");
            return;
        }
        //创建表单请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("key", content)
                .add("isXunfei", lock ? "0" : "1")
                .build();
        //创建Request 设置URL 并将RequestBody 传入
        Request request = new Request.Builder()
                .url(ServiceApi.getDistin2())
                .post(requestBody)
                .build();

        Call call = mClient.newCall(request);
        //添加请求入队后的回调，回调需要实现Callback 并将回调进行处理
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports "1", the same value as the device-check shortcut
                // above.
                cb.res("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                cb.res(content);
            }
        });
    }

    public void getVideoBlock(CallBackUrl cb) {
        Request request = new Request.Builder()
                .url(ServiceApi.videoblock())
                .removeHeader("User-Agent")
                .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();

        Call call = mClient.newCall(request);
        //添加请求入队后的回调，回调需要实现Callback 并将回调进行处理
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    cb.res(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void getMyYh(String url, CallBackUrl result) {
        // Posts the given url and expects JSON with data.shareUrl; a missing field or a body that
        // is not JSON sends "" from the catch, just as a network failure does.
        RequestBody formBody = new FormBody.Builder()
                .add("url", url)
                .build();
        //创建Request 设置URL 并将RequestBody 传入
        Request request = new Request.Builder()
                .url("https://gw.shop-rebate.example/tbk-master/tests/othertomy.php")
                .removeHeader("User-Agent")
                .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .post(formBody)
                .build();

        Call call = mClient.newCall(request);
        //添加请求入队后的回调，回调需要实现Callback 并将回调进行处理
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.res("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(content);
                    String url = obj.getJSONObject("data").getString("shareUrl");
                    result.res(url);
                } catch (Exception e) {
                    result.res("");
                    e.printStackTrace();
                }
            }
        });
    }

    public void getContent(String url, CallBackUrl result) {
        if (url.startsWith("file")) {
            url = url.replace("file://", "");
            if (!TextUtils.isEmpty(url)) {
                File file = new File(url);
                if (file.exists()) {
                    result.res(FileUtil.readFile(file));
                }
            }
            return;
        }
        // Any other URL is fetched with a GET and a desktop user agent; a null url throws at
        // startsWith before this point.
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();

        Call call = mClient.newCall(request);
        //添加请求入队后的回调，回调需要实现Callback 并将回调进行处理
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.res("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                result.res(content);
            }
        });
    }

    public void startDo(Context mct) {
        // mct must be a HomeActivityImpl: a different type throws ClassCastException inside the
        // catch, so that rule is silently not set; a failed request is also ignored.
        NetRequestUtil.getInstance().getBookAllData(new NetRequestUtil.RequestCallBack() {
            @Override
            public void onSucRequestFinish(Object message) {
                try {
                    ((HomeActivityImpl) mct).setBookRule((String) message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaiRequestFinish() {

            }
        });
        // A second, independent request whose result goes to setCoreRule under the same cast rule
        // as the book rule above.
        NetRequestUtil.getInstance().getCoreChangeAllData(new NetRequestUtil.RequestCallBack() {
            @Override
            public void onSucRequestFinish(Object message) {
                try {
                    ((HomeActivityImpl) mct).setCoreRule((String) message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaiRequestFinish() {

            }
        });
    }

    /**
     * Single-method callback for every request above; depending on the method, "" or "1" marks a
     * failure.
     */
    public interface CallBackUrl {
        void res(String s);
    }

    public DingyueBean anilyzeJsonToBean(JSONObject o2, String func) throws JSONException {
        // Parsing is handed to DingyueManager with the func argument, and any JSONException passes
        // on to the caller.
        return dingyue.DingyueManager.getInstance().parse(o2, func);
    }
}
