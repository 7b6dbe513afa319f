package com.norvanex.modulefunc.managers;

import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.moduledatabase.utils.PrefsUtil;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.HashUtils;
import dingyue.DingyueManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the news of the sources the user subscribed to. NewsDingyueActivity keeps the
 * subscriptions in PrefsUtil.DINGYUE_KEY as "{md5 of the source's origin}" tokens; the news
 * sources come from DingyueManager. A page of news is one request per subscribed source: its
 * address template (URL type) with %page = the source's start page + page and %txt empty, sent
 * with its method, post data and user agent; its items are read with the source's JSOUP rules.
 * Sources that need a web view (WEB type, JS content) are skipped. While paused, finished pages
 * wait and are handed over on resume.
 */
public class NewsManager {

    public interface NewsCallback {
        void onNewsLoaded(ArrayList<YjSearchResultBean> results);
    }

    private static NewsManager instance;

    /** The requests of the pages being read. */
    public final List<Call> runningTasks = Collections.synchronizedList(new ArrayList<>());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final List<Runnable> held = new ArrayList<>();
    private ArrayList<DingyueBean> sources;
    private boolean paused;
    private Context context;

    public static synchronized NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }

    public NewsManager with(Context context) {
        this.context = context;
        return this;
    }

    public synchronized void pause() {
        paused = true;
    }

    public void resume() {
        List<Runnable> ready;
        synchronized (this) {
            paused = false;
            ready = new ArrayList<>(held);
            held.clear();
        }
        for (Runnable r : ready) r.run();
    }

    /** Stops the requests in flight and forgets the pages waiting for resume. */
    public synchronized void destroy() {
        for (Call call : new ArrayList<>(runningTasks)) call.cancel();
        runningTasks.clear();
        held.clear();
        paused = false;
    }

    /** reload reads the source list again instead of the one read before. */
    public void loadNews(int page, NewsCallback callback, boolean reload) {
        String subscriptions = PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, "");
        if (TextUtils.isEmpty(subscriptions)) {
            callback.onNewsLoaded(new ArrayList<>());
            return;
        }
        if (sources != null && !reload) {
            loadPage(subscribed(sources, subscriptions), page, callback);
            return;
        }
        DingyueManager.getInstance().load("news", list -> {
            sources = list;
            loadPage(subscribed(list, subscriptions), page, callback);
        });
    }

    private static List<DingyueBean> subscribed(List<DingyueBean> all, String subscriptions) {
        List<DingyueBean> chosen = new ArrayList<>();
        for (DingyueBean source : all) {
            if (source.getUrl() != null && source.getUrl().getTps() == DingyueBean.Type.URL
                    && source.getContent().getTps() == DingyueBean.CoType.JSOUP
                    && subscriptions.contains("{" + HashUtils.md5(source.getUrl().getOrigin()) + "}")) {
                chosen.add(source);
            }
        }
        return chosen;
    }

    private void loadPage(List<DingyueBean> chosen, int page, NewsCallback callback) {
        ArrayList<YjSearchResultBean> results = new ArrayList<>();
        if (chosen.isEmpty()) {
            deliver(callback, results);
            return;
        }
        int[] left = {chosen.size()};
        for (DingyueBean source : chosen) {
            Call call = client.newCall(request(source.getUrl(), page));
            runningTasks.add(call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    done(c, new ArrayList<>());
                }

                @Override
                public void onResponse(Call c, Response response) {
                    List<YjSearchResultBean> items = new ArrayList<>();
                    try (Response r = response) {
                        items = parse(source, r.body().string(), r.request().url().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    done(c, items);
                }

                private void done(Call c, List<YjSearchResultBean> items) {
                    boolean last;
                    synchronized (results) {
                        results.addAll(items);
                        last = --left[0] == 0;
                    }
                    runningTasks.remove(c);
                    if (last && !c.isCanceled()) deliver(callback, results);
                }
            });
        }
    }

    private void deliver(NewsCallback callback, ArrayList<YjSearchResultBean> results) {
        synchronized (this) {
            if (paused) {
                held.add(() -> callback.onNewsLoaded(results));
                return;
            }
        }
        callback.onNewsLoaded(results);
    }

    private static Request request(DingyueBean.MURL url, int page) {
        String number = String.valueOf(url.getStart() + page);
        Request.Builder builder = new Request.Builder().url(url.getCt().replace("%page", number).replace("%txt", ""));
        if (!TextUtils.isEmpty(url.getUa())) builder.header("User-Agent", url.getUa());
        if ("POST".equalsIgnoreCase(url.getMo())) {
            FormBody.Builder form = new FormBody.Builder();
            String data = url.getData() == null ? "" : url.getData().replace("%page", number).replace("%txt", "");
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.add(pair.substring(0, eq), pair.substring(eq + 1));
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    private static List<YjSearchResultBean> parse(DingyueBean source, String html, String pageUrl) {
        DingyueBean.CONTENT rules = source.getContent();
        Document doc = Jsoup.parse(html, pageUrl);
        List<YjSearchResultBean> items = new ArrayList<>();
        for (Element item : doc.select(rules.getItem())) {
            YjSearchResultBean bean = new YjSearchResultBean();
            bean.setTitle(read(item, rules.getTitle()));
            bean.setUrl(absolute(item, read(item, rules.getUrl())));
            bean.setIntroduction(read(item, rules.getIntro()));
            String head = read(item, rules.getHead());
            bean.setBottom(TextUtils.isEmpty(head) ? source.getTitle() : head);
            bean.setImgurl(absolute(item, read(item, rules.getImg())));
            if (!TextUtils.isEmpty(bean.getTitle())) items.add(bean);
        }
        return items;
    }

    /**
     * A rule is "kind.name.index.what", kind class, tag or id, what "text" or an attribute, and may
     * end in "#before|after": the text around "|" is taken off the value. "class.c-title.0.text" is
     * the text of the item's first c-title element; "tag.div.1.onclick#go('|')" the onclick of its
     * second div without go(' and '). An empty or unmatched rule gives "".
     */
    static String read(Element item, String rule) {
        if (TextUtils.isEmpty(rule)) return "";
        String strip = null;
        int hash = rule.indexOf('#');
        if (hash >= 0) {
            strip = rule.substring(hash + 1);
            rule = rule.substring(0, hash);
        }
        String[] parts = rule.split("\\.");
        if (parts.length < 4) return "";
        Elements found;
        switch (parts[0]) {
            case "class":
                found = item.getElementsByClass(parts[1]);
                break;
            case "tag":
                found = item.getElementsByTag(parts[1]);
                break;
            case "id":
                Element byId = item.getElementById(parts[1]);
                found = byId == null ? new Elements() : new Elements(byId);
                break;
            default:
                return "";
        }
        int index;
        try {
            index = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return "";
        }
        if (index >= found.size()) return "";
        Element el = found.get(index);
        String value = "text".equals(parts[3]) ? el.text() : el.attr(parts[3]);
        if (strip != null) {
            int bar = strip.indexOf('|');
            String before = bar >= 0 ? strip.substring(0, bar) : strip;
            String after = bar >= 0 ? strip.substring(bar + 1) : "";
            if (value.startsWith(before)) value = value.substring(before.length());
            if (!after.isEmpty() && value.endsWith(after)) value = value.substring(0, value.length() - after.length());
        }
        return value.trim();
    }

    private static String absolute(Element item, String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("http")) return link;
        try {
            return new java.net.URL(new java.net.URL(item.baseUri()), link).toString();
        } catch (Exception e) {
            return link;
        }
    }
}
