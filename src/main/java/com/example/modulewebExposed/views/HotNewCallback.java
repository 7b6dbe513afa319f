/*
 * Handles the hot-news HTTP reply: it reads a JSON body, takes its dom field as an HTML fragment,
 * and turns each .result-content block into a result bean in the view's mResultLists_hostnew. When
 * a reply yields one block or none, it counts a failure on the view and, while that count is at
 * most 2, schedules a RetryRunnable on the UI thread that fetches a new cookie and, through
 * CookieSaveCallback, calls hotnew again. A failed call and a finished reply both end in watcher
 * with HOSTNEWS, which merges this list into the shown results.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.norvanex.modulefunc.utils.CookieFetcher;
import com.norvanex.modulenetrequest.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class HotNewCallback implements Callback {
    final YjSearchHotNewView view;
    final String url;
    HotNewCallback(final YjSearchHotNewView view, final String url){
        this.url = url;
        this.view = view;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        view.watcher(YjSearchHotNewView.SearchSource.HOSTNEWS);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Progress 70 marks that a reply arrived; watcher raises it again once the list is merged.
        view.mCb.onProgress(70);
        String application = response.body().string().trim();
        if (!TextUtils.isEmpty(application)) {
            try {
                JSONObject jsonObject = new JSONObject(application);
                String domHtml = jsonObject.getString("dom");
                // Removes every double-quote character from the fragment, so attribute values lose
                // their quotes before Jsoup parses it.
                domHtml = domHtml.replaceAll("\\\"", "");
                Document doc = Jsoup.parseBodyFragment(domHtml);
                Elements dataList = doc.select(".result-content");
                // With one block or none a retry with a fresh cookie is scheduled, capped by
                // fialcout at two, and parsing still goes on with what came back.
                if (dataList.size() <= 1) {
                    view.fialcout++;
                    if (view.fialcout <= 2) {
                        ((Activity) view.mContext).runOnUiThread(new RetryRunnable(HotNewCallback.this));
                    }
                }
                // The list is refilled from scratch on each reply, so entries from an earlier page
                // are not kept here.
                view.mResultLists_hostnew.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    try {
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        String title1 = dataList.get(i).select("a").text();
                        if (TextUtils.isEmpty(title1)) {
                            // An entry without link text ends the loop, so any later blocks are
                            // skipped as well.
                            break;
                        }
                        String title = view.matcherSearchTitle(title1);
                        yjSearchResultBean.setTitle(title);
                        Elements b_lineElements = dataList.get(i).select(".l-source-min-width");
                        if (!b_lineElements.isEmpty()) {
                            yjSearchResultBean.setBottom(b_lineElements.text() + view.mContext.getString(R.string.hotsnew));
                        }
                        Elements bodyElements = dataList.get(i).select("img");
                        if (!bodyElements.isEmpty()) {
                            String imageUrl = bodyElements.attr("src");
                            yjSearchResultBean.setImgurl(imageUrl);
                        }
                        String url = dataList.get(i).select("a").attr("href");
                        try {
                            if (url.contains("&url=")) {
                                String[] es = url.split("&url=");
                                String id = es[1];
                                url = URLDecoder.decode(id);
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        yjSearchResultBean.setUrl(url);
                        yjSearchResultBean.setIntroduction(title);
                        view.mResultLists_hostnew.add(yjSearchResultBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("msg", "网络异常");
        }
        // Also reached after an empty or unparsable body, so the view still counts this source as
        // reported and clears its running flag.
        view.watcher(YjSearchHotNewView.SearchSource.HOSTNEWS);
        response.close();
    }
    /**
     * Runs on the UI thread; the cookie callback keeps this runnable so it can reach the view
     * through callback.view.
     */
    class RetryRunnable implements Runnable {
       final HotNewCallback callback;
       RetryRunnable(HotNewCallback callback){
           this.callback = callback;
       }
        @Override
        public void run() {
            // Fetch a fresh cookie, then load the hot news again
            CookieFetcher.getInstance().fetchCookie(view.mContext, url, new CookieSaveCallback(RetryRunnable.this));
        }
    }
}
