/*
 * Sends the HTTP requests behind a browser's search features. It fetches result pages or JSON from
 * several search services, scrapes them with Jsoup into YjSearchResultBean lists, fetches query
 * suggestions, asks a site whether it wants to be blocked, posts feedback and uploads an avatar.
 * One singleton holds an OkHttpClient whose in-memory cookie jar merges a Baidu cookie string
 * saved in preferences with cookies from earlier responses, and copies every received cookie into
 * the WebView cookie store. The asynchronous methods report through three callback interfaces on
 * OkHttp's worker threads. The two suggestion methods block and use a second client with
 * one-second timeouts, created on first use.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulefunc.utils.CookieWebLoader;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import custom.CookieHelper;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.urls.ApiUrls;
import app.util.BrowserConfig;
import app.util.StringTools;

/**
 * Callers normally reach this through getInstance(), so that cookies stored by one request's
 * responses are sent with later requests to the same host.
 */
public class SearchApi {
    private static SearchApi instance;
    /**
     * The first %s takes the query as given, with no encoding here; the second is followed by a
     * literal 0, so page 3 yields pn=30.
     */
    private final String baiduSearchUrl = "https://m.baidu.com/sf/vsearch?word=%s&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&xsp_from=se&od=1";
    private final String baiduRecommendUrl = "https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&xsp_from=rec&od=1";
    /**
     * Both placeholders are filled in order: query, then page number; rows is fixed at 20 per
     * page.
     */
    private final String slimegoSearchUrl = "http://www.slimego.cn/search.html?q=%s&page=%s&rows=20";
    /**
     * Query and page fill two consecutive path segments, in that order.
     */
    private final String shiyueSearchUrl = "http://www.shiyue.org/o/%s/%s";
    /**
     * Used by searchWeixin through String.format: the first %s is the query, the second the page.
     */
    private final String sogouSearchUrl = "https://weixin.sogou.com/weixin?oq=&query=%s&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1";
    /**
     * Shared by every asynchronous method; it carries the cookie jar built in the constructor and
     * 10-second connect and read timeouts.
     */
    private final OkHttpClient client;
    /**
     * Built lazily by the suggestion methods, without a cookie jar, with one-second timeouts so a
     * slow suggestion server gives up quickly; the null check that guards creation is not
     * synchronized.
     */
    OkHttpClient suggestClient;

    /**
     * Builds the cookie jar and the shared client; the jar's map lives only as long as this
     * object, so stored cookies are lost with the process.
     */
    public SearchApi() {
        CookieJar cookieJar = new CookieJar() {
            // Keyed by exact host name; each response replaces the whole list for its host instead
            // of merging into it.
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap();

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Stays null unless the host is m.baidu.com and a saved cookie string exists; null
                // selects the stored-cookies-only path below.
                List<Cookie> cookies = null;
                String host=url.host();
                if (host.contains("m.baidu.com")) {
                    String bcookie = MmkvPrefs.getString("bcookie", "");
                    if (!TextUtils.isEmpty(bcookie)) {
                        cookies = new ArrayList<>();
                        if (bcookie.contains(";")) {
                            // A value like "A=1;B=2" becomes two host-only cookies A and B; each
                            // fragment is parsed in its own try, so one bad fragment is skipped
                            // without dropping the rest.
                            String fds[] = StringTools.splitByDelimiters(bcookie, ";");
                            for (String fd : fds) {
                                try {
                                    if (fd.contains("=")) {
                                        // The limit of 2 is passed so that a value containing "="
                                        // is meant to stay in the second part.
                                        String ds[] = StringTools.splitByDelimitersLimit(fd, "=", 2);
                                        Cookie.Builder builder = new Cookie.Builder();
                                        builder.hostOnlyDomain(host);
                                        builder.name(ds[0]).value(ds[1]);
                                        cookies.add(builder.build());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (bcookie.contains("=")) {
                            try {
                                String ds[] = StringTools.splitByDelimiters(bcookie, "=");
                                Cookie.Builder builder = new Cookie.Builder();
                                builder.hostOnlyDomain(host);
                                builder.name(ds[0]).value(ds[1]);
                                cookies.add(builder.build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    if (cookies == null) {
                        // No saved Baidu cookie applies: send whatever the last response for this
                        // host stored, or an empty list.
                        List<Cookie> cookies2 = cookieStore.get(url.host());
                        if (cookies2 == null) {
                            return new ArrayList<>();
                        } else {
                            return cookies2;
                        }
                    } else {
                        // Stored cookies first, then the saved Baidu cookie
                        List<Cookie> cookies2 = cookieStore.get(url.host());
                        if (cookies2 != null) {
                            List<Cookie> result = new ArrayList<>();
                            result.addAll(cookies2);
                            result.addAll(cookies);
                            return result;
                        }
                        return cookies;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only when building the merged list threw; the request then goes out with
                // no cookies.
                return new ArrayList<>();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                try {
                    // The host taken from java.net.URL decides the Baidu check and the WebView
                    // host, while the map key comes from HttpUrl.
                    String curl = url.toString();
                    URL murl = new URL(curl);
                    String host = murl.getHost();
                    cookieStore.put(url.host(), cookies);
                    if (host.contains("baidu.com")) {
                        String cookieStr = "";
                        // Joins the cookies as "name=value;" pairs, e.g. cookies A=1 and B=2 give
                        // "A=1;B=2;", the format loadForRequest splits.
                        for (int i = 0; i < cookies.size(); i++) {
                           cookieStr+=cookies.get(i).name()+"="+cookies.get(i).value()+";";
                        }
                        // The string is written only when the preference read here is empty, so
                        // the first Baidu response that sets cookies decides the saved value.
                        if (TextUtils.isEmpty(MmkvPrefs.getString("bcookie", "")))
                            BrowserSettings.setString("bcookie", cookieStr);
                    }
                    // The cookies are also copied into the WebView cookie store, so later page loads for
                    // the same host see them.
                    for (int i=0;i<cookies.size();i++){
                        CookieHelper.getInstance().setCookie2(host,cookies.get(i).name()+"="+cookies.get(i).value());
                    }
                    // Flushes once after all cookies of this response are queued.
                    CookieHelper.getInstance().flush2();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    /**
     * Lazily creates the single instance; synchronized so that two threads calling at once cannot
     * each build a separate client and cookie jar.
     */
    public synchronized static SearchApi getInstance() {
        if (instance == null)
            instance = new SearchApi();
        return instance;
    }

    /**
     * Receives the body text, or a method-specific value on failure: null, "1" or "" depending on
     * the caller.
     */
    public interface StringCallback {
        void onResult(String response);
    }

    /**
     * Receives the list built so far; failures deliver an empty or partial list rather than null.
     */
    public interface ResultListCallback {
        void onResult(ArrayList<YjSearchResultBean> results);
    }

    /**
     * msg is "deny" or "ok"; host is the host the check was run for.
     */
    public interface UrlCheckCallback {
        void onResult(String msg, String host);
    }


    /**
     * The query goes into the URL unencoded and the page gets a trailing 0, so page 2 requests
     * pn=20; the callback receives the raw HTML, or null when the request fails.
     */
    public void searchBaidu(String query, int page, StringCallback callback) {
        StringBuilder baiduTemp = new StringBuilder();
        baiduTemp.append("https://m.baidu.com/s?&wd=").append(query).append("&pn=").append(page).append("0");


        Request.Builder builder = new Request.Builder();
        // With no user agent configured, a fixed mobile string is sent; otherwise the configured
        // one gets the same SearchCraft suffix appended, a pattern repeated in the other mobile
        // requests below.
        builder.removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)");
        Request request = builder.url(baiduTemp.toString()).build();
        if (client == null)
            return;
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully before the callback, and the response is closed only
                // after the callback returns.
                String html = response.body().string();
                callback.onResult(html);
                response.close();
            }
        });
    }

    /**
     * Fills the single %s of the template URL with the query; a network failure is reported as the
     * string "1" instead of a body.
     */
    public void searchByTemplate(String query, StringCallback callback) {
        String url = String.format(ApiUrls.getDistinUrl(), query);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                callback.onResult(result);
            }
        });
    }

    /**
     * A url that is empty or does not start with "http" returns without ever invoking the
     * callback; failures report an empty string.
     */
    public void fetchPage(String url, StringCallback callback) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http"))
            return;
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                callback.onResult(body);
            }
        });
    }

    /**
     * Requests Toutiao's JSON search and scrapes the HTML it carries in its "dom" field. The
     * offset is page plus a literal 0, so page "2" gives offset=20. The callback always runs once:
     * with an empty list on network failure, otherwise with the beans parsed before any error.
     */
    public void searchToutiao(Context context, String query, String page, ResultListCallback callback) {
        String hCookie = MmkvPrefs.getString("hcookie", "");
        // The cookie comes from the "hcookie" preference, which searchToutiaoCookieAware
        // refreshes; when it is empty, the fixed cookie string here is sent.
        String tokenCookie = TextUtils.isEmpty(hCookie) ? "tt_webid=YOUR_TT_WEBID; csrftoken=YOUR_CSRF_TOKEN; W2atIF=1; _ga=GA1.2.546293766.1597301854; _gid=GA1.2.1177067519.1597301854; WIN_WH=360_640; PIXIEL_RATIO=3.0000001192092896; MONITOR_WEB_ID=YOUR_TT_WEBID" : hCookie;
        String url = "https://m.toutiao.com/search/?keyword=" + query + "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=&runtime_tc=tt_search_m_site&format=json&count=10&offset=" + page + "0&from=news&start_index=20&index_resource=&filter_vendor=&filter_period=&order_type=&min_time=&max_time=&from_search_id=null";
        Request.Builder builder = new Request.Builder();
        builder.removeHeader("User-Agent").addHeader("Cookie", tokenCookie).addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)");
        Request request = builder.url(url).build();
        Call call = client.newCall(request);
        // Created per call and captured by the callback, so concurrent searches do not share
        // results.
        ArrayList<YjSearchResultBean> results = new ArrayList<>();

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(results);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string().trim();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String content = jsonObject.getString("dom");
                        // The regex \" matches a plain double quote, so every double-quote
                        // character is stripped from the fragment before Jsoup parses it.
                        content = content.replaceAll("\\\"", "");
                        Document document = Jsoup.parseBodyFragment(content);
                        Elements elements = document.select(".result-content");
                        for (int i = 0; i < elements.size(); i++) {
                            try {
                                String finalUrl = null;
                                YjSearchResultBean bean = new YjSearchResultBean();
                                String title = elements.get(i).select("a").text();
                                // The first result with no anchor text ends the whole loop, so
                                // later results are dropped, not just this one.
                                if (TextUtils.isEmpty(title))
                                    break;
                                bean.setTitle(title);

                                // The source text gets a string resource appended before it
                                // becomes the bottom line.
                                Elements temp = elements.get(i).select(".l-source-min-width");
                                if (!temp.isEmpty())
                                    bean.setBottom(temp.text() + context.getString(R.string.hotsnew));

                                Elements tempP = elements.get(i).select("img");
                                if (!tempP.isEmpty())
                                    bean.setImgurl(tempP.attr("src"));

                                String url = elements.get(i).select("a").attr("href");
                                try {
                                    if (url.contains("&url=")) {
                                        String[] urls = url.split("&url=");
                                        url = URLDecoder.decode(urls[1]);
                                        finalUrl = url;
                                    } else
                                        continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                bean.setUrl(finalUrl);
                                // The title doubles as the introduction, since no separate snippet
                                // is read.
                                bean.setIntroduction(title);
                                results.add(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed before the callback, so the callback must not touch the response.
                response.close();
                callback.onResult(results);
            }
        });
    }

    /**
     * Refreshes the Toutiao cookie through a WebView loader when the last refresh was more than
     * 60000 ms ago, or never happened (stored time 0), then runs searchToutiao. context must be an
     * Activity on the refresh path because of the cast. The search runs only if the loader calls
     * back, so a loader that never delivers means no result callback.
     */
    public void searchToutiaoCookieAware(Context context, String query, String page, ResultListCallback callback) {
        long cookietime = MmkvPrefs.getLong("hcookietime", 0);
        String url = "https://m.toutiao.com/search?keyword=" + query + "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=";
        // Reload the Toutiao cookie when it is older than a minute
        if (System.currentTimeMillis() - cookietime > 60000) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CookieWebLoader.getInstance().loadCookies(activity, url, new CookieWebLoader.CookieCallback() {
                        @Override
                        public void onCookieReceived(String cookies) {
                            // The new cookie and its timestamp are saved before the search, so a
                            // search started within the next minute skips the reload.
                            BrowserSettings.setString("hcookie", cookies);
                            MmkvPrefs.putLong("hcookietime", System.currentTimeMillis());
                           searchToutiao(context,query,page,callback);
                        }
                    });
                }
            });
        } else
            searchToutiao(context,query,page,callback);
    }

    /**
     * Blocking call; on Android it must run off the main thread. The base URL comes from a string
     * resource with the URL-encoded query appended, and any error returns the list as built so
     * far.
     */
    public ArrayList<HomeHistoryBean> fetchSuggestions(Context context, String query) {
        ArrayList<HomeHistoryBean> list = new ArrayList<>();
        String suggestUrl = context.getResources().getString(R.string.serverurl);
        String url = suggestUrl + URLEncoder.encode(query);

        if (suggestClient == null) {
            suggestClient = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.MILLISECONDS)
                    .readTimeout(1000, TimeUnit.MILLISECONDS)
                    .build();
        }

        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = suggestClient.newCall(request);
        try {
            Response response = call.execute();
            String body = response.body().string().trim();
            // Expects a JSONP-like body, e.g. ...s:["abc","abd"]}); is cut to s:["abc","abd,
            // stripped to abc","abd and split into abc and abd. The marker must appear after index
            // 0, and a missing closing "] throws and is caught.
            if (body.indexOf("s:[\"") > 0) {
                body = body.substring(body.indexOf("s:[\""));
                body = body.substring(0, body.indexOf("\"]"));
                body = body.replace("s:[\"", "");
                String[] arr = body.split("\",\"");
                for (int i = 0; i < arr.length; i++) {
                    HomeHistoryBean bean = new HomeHistoryBean();
                    bean.setName(arr[i]);
                    bean.setUrl(null);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses Google's toolbar XML endpoint unless the BrowserConfig flag is already set, in which
     * case it goes straight to fetchSuggestions. Also blocking.
     */
    public ArrayList<HomeHistoryBean> fetchSuggestionsAuto(Context context, String query) {
        if (BrowserConfig.getInstance().isPopupBlocked())
            return fetchSuggestions(context, query);

        if (suggestClient == null) {
            suggestClient = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.MILLISECONDS)
                    .readTimeout(1000, TimeUnit.MILLISECONDS)
                    .build();
        }

        ArrayList<HomeHistoryBean> list = new ArrayList<>();
        String url = "https://google.com/complete/search?output=toolbar&q=" + URLEncoder.encode(query);
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = suggestClient.newCall(request);
        try {
            Response response = call.execute();
            String xml = response.body().string().trim();
            Document document = Jsoup.parse(xml);
            // Each suggestion element's data attribute becomes one entry; a response with no such
            // elements, including a non-200 page, yields an empty list without falling back.
            Elements elements = document.select("suggestion");
            for (Element element : elements) {
                String text = element.attr("data");
                HomeHistoryBean bean = new HomeHistoryBean();
                bean.setName(text);
                bean.setUrl(null);
                list.add(bean);
            }
        } catch (Exception e) {
            // Google unreachable: remember it and use the other suggestion source
            BrowserConfig.getInstance().setPopupBlocked(true);
            return fetchSuggestions(context, query);
        }
        return list;
    }

    /**
     * Posts the two strings as form fields "context" and "liyou"; the context parameter is not
     * used. Failures are ignored and the response body is read but not passed anywhere.
     */
    public void postFeedback(Context context, String context_, String liyou) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("context", context_)
                .add("liyou", liyou);

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(ApiUrls.getWhiteSetUrl())
                .post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
            }
        });
    }

    public void uploadAvatar(String path, StringCallback callback) {
        String realPath = path.replace("file:///", "");
        File avatarFile = new File(realPath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), avatarFile);
        // The file goes in form field "file" with the fixed filename "headimg".
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getUploadTempUrl())
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload and an unparseable reply both reach the caller as an empty
                // string.
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // The callback gets only the field that UploadBean.getFileurl() returns, not the raw JSON.
                try {
                    result = new Gson().fromJson(result, UploadBean.class).getFileurl();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                }
                callback.onResult(result);
                call.cancel();
            }
        });
    }

    /**
     * Scrapes Sogou's WeChat article search; query and page are inserted unencoded.
     */
    public void searchWeixin(Context context, String query, String page, ResultListCallback callback) {

        ArrayList<YjSearchResultBean> results = new ArrayList<>();
        String url = String.format(sogouSearchUrl, query, page);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(results);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Document document = Jsoup.parse(result);
                    Elements elements = document.select(".news-list li");
                    if (!elements.isEmpty()) {
                        for (int i = 0; i < elements.size(); i++) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            // The first h3, h3 a, img and .s-p of each item are required: a
                            // missing one throws, the outer catch ends the loop, and the items
                            // added so far are still delivered.
                            yjSearchResultBean.setTitle(elements.get(i).select("h3").get(0).text());
                            yjSearchResultBean.setUrl("https://weixin.sogou.com" + elements.get(i).select("h3 a").get(0).attr("href"));
                            String remark = "";
                            // The snippet paragraph is optional; without it the introduction is an
                            // empty string.
                            try {
                                remark = elements.get(i).select("p").get(0).text();
                            } catch (Exception e) {
                            }
                            yjSearchResultBean.setIntroduction(remark);
                            yjSearchResultBean.setIcon("");
                            // The image src is prefixed with "https:", which turns a
                            // protocol-relative //host/path into a full URL.
                            yjSearchResultBean.setImgurl("https:" + elements.get(i).select("img").get(0).attr("src"));
                            yjSearchResultBean.setBottom(elements.get(i).select(".s-p").get(0).text() + context.getString(R.string.weixingz));
                            results.add(yjSearchResultBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether or not it failed, so the callback fires exactly once
                // per response.
                callback.onResult(results);
            }
        });
    }

    /**
     * An empty url returns without calling back.
     */
    public void checkUrlBlocked(String url, UrlCheckCallback callback) {
        if (TextUtils.isEmpty(url))
            return;
        String host = url;
        // A site answers "deny" at /yujianblock.txt to block itself
        try {
            URL urlobject = new URL(url);
            host = urlobject.getHost();
            url = urlobject.getProtocol() + "://" + urlobject.getHost() + "/yujianblock.txt";
        } catch (MalformedURLException e) {
            // On a malformed URL both url and host keep the original string, and the check below
            // decides whether a request is made at all.
            e.printStackTrace();
        }
        // Input that still does not start with "http" gets no request and no callback.
        if (url.startsWith("http")) {
            String finalHost = host;
            Request request = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request, like any answer other than a 200 whose body is exactly
                    // "deny" with no trimming, reports "ok".
                    callback.onResult("ok", finalHost);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    if (response.code() == 200 && TextUtils.equals("deny", result)) {
                        callback.onResult("deny", finalHost);
                    } else {
                        callback.onResult("ok", finalHost);
                    }
                }
            });
        }
    }

    /**
     * Fetches the hitokoto quote endpoint and passes the trimmed body, presumably JSON, to the
     * callback; on network failure the callback is never called.
     */
    public void fetchQuote(StringCallback callback) {
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url("https://v1.hitokoto.cn/").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string().trim();
                callback.onResult(body);
                response.close();
            }
        });
    }


}
