/*
 * Shows subscription sources in a list where each can be installed or uninstalled, offers a form
 * for adding custom ones, and runs keyword searches. A search clears the list and filters the
 * manager's loaded sources through SearchFilterCallback. FilterResultRunnable then appends those
 * matches and calls searchBaidu, which scrapes a page of mobile web search results into new
 * entries and appends them after the local ones. Background callbacks pass their results through
 * runOnUiThread before dingyueList, the list the adapter reads, is touched. Install state of
 * built-in entries lives in a preferences string of hashed origins, while entries with id -1 are
 * stored through CustomDingyueDao.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.urls.ApiUrls;

import com.norvanex.modulefunc.utils.SettingsCache;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.moduleuser.R;

import dao.CustomDingyueDao;

import dingyue.DingyueManager;
import dingyue.DingyueSyncer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import prefs.PrefsUtil;

import app.util.ActivityLauncher;

import app.util.HashUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

public class SearchDingyueActivity extends BaseActivity {

    private ListView listView;
    private Context context;
    /**
     * Package-private so that FilterResultRunnable can refresh it after appending filtered
     * results.
     */
    DingyueAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        PrefsUtil.init(this);
        setContentView(R.layout.activity_dingyue);

        TextView tv_comment = findViewById(R.id.tv_comment);
        tv_comment.setText(R.string.add);
        // Opens the form for adding a custom subscription; when that form closes, the list is
        // reloaded.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        listView = findViewById(R.id.mylist);
        adapter = new DingyueAdapter();
        listView.setAdapter(adapter);
        // Starts with the full list of built-in and custom entries, before any search.
        loadAll();

        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = searchInput.getText().toString();
                startSearch(content);

            }
        });
        backButton = findViewById(R.id.iv_back);
        // Leaves search mode by clearing the query, reloading the full list and swapping the icons
        // back, which undoes what startSearch changed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchInput.clearFocus();

                loadAll();
                searchButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 判断下是否点击了键盘上的回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the ACTION_DOWN half of an Enter press starts a search, so one press
                    // searches once rather than on both key down and key up.
                    if (searchInput == null) {
                        searchInput = findViewById(R.id.et_search);
                    }
                    String content = searchInput.getText().toString();
                    KeyboardUtils.hideKeyboard(searchInput);
                    startSearch(content);
                    // Returning true consumes the Enter event so the field does not handle it as
                    // well; every other key returns false and reaches the field as usual.
                    return true;
                }
                return false;
            }
        });
        PrefsUtil.init(context);
        // A first-run notice guarded by the dytp flag, which defaults to true. OK clears the flag
        // so the notice is not shown again, cancel closes the screen, and setCancelable(false)
        // below means one of the two buttons must be chosen.
        if (PrefsUtil.getBoolean("dytp", true)) {
            MessageDialog dialog = MessageDialog.show((AppCompatActivity) context, R.string.mz, R.string.dytp)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            PrefsUtil.putBoolean("dytp", false);
                            return false;
                        }
                    }).setCancelButton(R.string.cancel).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
            dialog.setCancelable(false);
        }
    }



    /**
     * Runs a keyword search in two stages: local sources are loaded through DingyueManager and
     * filtered by SearchFilterCallback, then web results are fetched via searchBaidu once the
     * local matches are on screen. The list is emptied first so that both stages append to a clean
     * list.
     */
    private void startSearch(String content) {
        dingyueList.clear();
        adapter.notifyDataSetChanged();
        WaitDialog.show((AppCompatActivity) context, "Loading...");
        // Closes the loading dialog after 5000 ms, because searchBaidu only dismisses it when it
        // finds at least one result.
        TipDialog.dismiss(5000);
        DingyueManager.getInstance().loadAll(new SearchFilterCallback(this, content));
        // The search icon is swapped for the back icon, which returns to the full list.
        searchButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }


    private EditText searchInput;

    private ImageView searchButton;

    private ImageView backButton;

    @Override
    protected void onPause() {
        // Each time the screen pauses, subscription state is passed to DingyueSyncer; the list its
        // listener receives is ignored.
        DingyueSyncer.getInstance(context).sync(new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> list) {

            }
        }, true);

        super.onPause();
    }

    /**
     * Page number for the web search. The request appends a literal "0" after it, so 0 gives pn=00
     * and 2 would give pn=20.
     */
    int pageIndex = 0;

    /**
     * Backing list for the adapter. It is cleared by loadAll and startSearch and refilled only on
     * the UI thread.
     */
    List<DingyueBean> dingyueList = new ArrayList<>();

    class DingyueAdapter extends BaseAdapter {
        LayoutInflater inflater = inflater = LayoutInflater.from(SearchDingyueActivity.this);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag. A new row inflates
            // list_dingyue_item and looks up each child view once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.list_dingyue_item, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.introView = convertView.findViewById(R.id.tv_intro);
                holder.installButton = convertView.findViewById(R.id.tv_install);
                holder.uninstallButton = convertView.findViewById(R.id.tv_uninstall);

                holder.tagView = convertView.findViewById(R.id.tv_tag);
                holder.urlView = convertView.findViewById(R.id.tv_url);
                convertView.setTag(holder);
            }
            try {

                holder.urlView.setText(dingyueList.get(position).getUrl().getOrigin());
                holder.nameView.setText(dingyueList.get(position).getTitle());
                holder.introView.setText(dingyueList.get(position).getIntroduction());
                dingyueList.get(position).getId();


                // Exactly one of the two buttons is visible, chosen by the entry's installed flag.
                if (dingyueList.get(position).isInstalled()) {
                    holder.installButton.setVisibility(View.GONE);
                    holder.uninstallButton.setVisibility(View.VISIBLE);
                } else {
                    holder.installButton.setVisibility(View.VISIBLE);
                    holder.uninstallButton.setVisibility(View.GONE);
                }

                // The tag label depends only on whether the entry's origin contains the
                // site-search host.
                if (dingyueList.get(position).getUrl().getOrigin().contains("zhannei.baidu.com"))
                    holder.tagView.setText(R.string.baidu_origin);
                else
                    holder.tagView.setText(R.string.jk_1);

                // Listeners are reattached on every bind because a recycled row may now show
                // another position. Each handler captures this call's position and holder, flips
                // the buttons at once and then persists the change through toggleInstall.
                ViewHolder finalHolder = holder;
                holder.installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.installButton.setVisibility(View.GONE);
                        finalHolder.uninstallButton.setVisibility(View.VISIBLE);
                        // The in-memory flag is updated too, so that rebinding after a scroll
                        // shows the same state as the buttons.
                        dingyueList.get(position).setInstalled(true);
                        toggleInstall(true, position);
                    }
                });
                holder.uninstallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.installButton.setVisibility(View.VISIBLE);
                        finalHolder.uninstallButton.setVisibility(View.GONE);
                        dingyueList.get(position).setInstalled(false);
                        toggleInstall(false, position);
                    }
                });
            } catch (Exception e) {
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return dingyueList.size();
        }

        @Override
        public Object getItem(int position) {
            return dingyueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Caches the child views of one row so that getView does not search the layout again.
     */
    static class ViewHolder {
        TextView nameView;
        TextView introView;
        TextView installButton;
        TextView uninstallButton;

        TextView tagView;
        TextView urlView;
    }

    /**
     * Persists an install (b true) or an uninstall (b false) of the entry at index in dingyueList.
     */
    private void toggleInstall(boolean b, int index) {
        if (b) {
            // Id -1 marks entries that are stored through CustomDingyueDao, such as the ones built
            // from the template JSON in this class.
            if (dingyueList.get(index).getId() == -1) {
                CustomDingyueDao.add(dingyueList.get(index));
            } else {
                // Built-in entries are tracked in one preferences string that concatenates tokens
                // of the form {md5 of origin}. Installing appends a token, for example "{a}" plus
                // "{b}" gives "{a}{b}".
                String buttonString = PrefsUtil.getString(PrefsUtil.CONTROL_LIST_KEY, "");
                //控制列表
                String add = "{" + HashUtils.md5(dingyueList.get(index).getUrl().getOrigin()) + "}";
                String r = buttonString + add;
                PrefsUtil.putString(PrefsUtil.CONTROL_LIST_KEY, r);
            }
        } else {
            if (dingyueList.get(index).getId() == -1) {
                CustomDingyueDao.delete(dingyueList.get(index));
                // An uninstalled custom entry is also removed from the visible list, since it no
                // longer exists in storage.
                dingyueList.remove(index);
                adapter.notifyDataSetChanged();
            } else {
                String buttonString = PrefsUtil.getString(PrefsUtil.CONTROL_LIST_KEY, "");
                //控制列表
                String removed = "{" + HashUtils.md5(dingyueList.get(index).getUrl().getOrigin()) + "}";
                // String.replace removes every occurrence of the token. For example, "{a}{b}{a}"
                // minus "{a}" leaves "{b}".
                String r = buttonString.replace(removed, "");
                PrefsUtil.putString(PrefsUtil.CONTROL_LIST_KEY, r);
            }
        }

    }

    // Escapes a value for use inside a JSON string literal; null stays null.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // JSONObject.quote adds surrounding quotes that are cut off here. For example, the input
        // a"b becomes a\"b, and escaping that result a second time gives a\\\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Shows a full-screen form for adding a custom source. It is built either from a name and a
     * site URL, or from subscription JSON pasted into the code field.
     */
    public void showAddDialog() {
        FullScreenDialog _fullScreenDialog = FullScreenDialog.show((AppCompatActivity) SearchDingyueActivity.this,
                R.layout.dialog_searchso,
                new FullScreenDialog.OnBindView() {
                    @Override
                    public void onBind(FullScreenDialog dialog, View v) {

                        // The input fields are assigned when the dialog binds, and the OK handler
                        // reads them later, so that handler depends on this bind having run.
                        nameInput = v.findViewById(R.id.tv_name);
                        urlInput = v.findViewById(R.id.tv_url);
                        codeInput = v.findViewById(R.id.tv_daima);

                        TextView tv_see = v.findViewById(R.id.tv_see);
                        tv_see.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the base URL's search.html page in the main activity.
                                ActivityLauncher.startMainActivityWithUrl(context, ApiUrls.getBaseUrl() + "search.html");
                            }
                        });
                    }
                }).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reloads the list after any close, so that a newly added entry shows up.
                loadAll();
            }
        }).setOkButton(R.string.sure, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // An empty code field means the entry is built from the name and URL fields;
                // otherwise the pasted text is parsed as subscription JSON.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    try {
                        if (TextUtils.isEmpty(nameInput.getText().toString())) {
                            ToastUtils.show(context, getString(R.string.search__tp4));
                            // Returning true keeps the form open so the missing field can be
                            // filled in.
                            return true;
                        } else if (TextUtils.isEmpty(urlInput.getText().toString())) {
                            ToastUtils.show(context, getString(R.string.search__tp3));
                            return true;
                        }
                        String host = UrlUtils.getHost(urlInput.getText().toString());
                        // Template subscription JSON with $ placeholders filled by the replace
                        // chain below. The url and content values are themselves JSON strings
                        // after a URL$ or JSOUP$ prefix, which is why their inner quotes are
                        // escaped one extra level.
                        String constJson = "{\"id\": -1,\"title\": \"$title\",\"url\": \"URL${\\\"origin\\\":\\\"$origin\\\",\\\"ct\\\":\\\"http://zhannei.baidu.com/cse/site?q=" +
                                "%txt&click=1&cc=$host&p=%page&s=&nsid=\\\"" +
                                ",\\\"start\\\":0,\\\"mo\\\":\\\"GET\\\",\\\"data\\\":\\\"\\\",\\\"ua\\\":\\\"Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T)" +
                                " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Mobile Safari/537.36\\\",\\\"icon\\\":\\\"$icon\\\"" +
                                "}\",\"introduction\": \"$intro\",\"content\": \"JSOUP${\\\"item\\\":\\\".result\\\",\\\"title\\\":\\\"class.c-title.0.text\\\",\\\"url\\\":\\\"tag.div." +
                                "1.onclick#window.location='|'\\\",\\\"intro\\\":\\\"class.c-abstract.0.text\\\",\\\"head\\\":\\\"\\\",\\\"img\\\":\\\"tag.img.0.src\\\"}\"," +
                                "\"after\": \"11" +
                                "\",\"time\": 0}";

                        // $origin and $host sit in a JSON string nested in the outer one, so they are escaped twice
                        constJson = constJson.replace("$title", escapeJson(nameInput.getText().toString()))
                                .replace("$icon", "")
                                .replace("$intro", "")
                                .replace("$origin", escapeJson(escapeJson(urlInput.getText().toString())))
                                .replace("$url", urlInput.getText().toString())
                                .replace("$host", escapeJson(escapeJson(host)));


                        // Parsing the filled template is what checks it. Any exception from host
                        // extraction, parsing or storage shows search__tp2, and the handler still
                        // returns false, so the form closes.
                        JSONObject s = new JSONObject(constJson);
                        DingyueBean b = DingyueManager.getInstance().parse(s, "search");
                        CustomDingyueDao.add(b);

                    } catch (Exception e) {
                        ToastUtils.show(context, getString(R.string.search__tp2));
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A parse or storage failure here shows search__tp1 and returns true,
                        // which keeps the form open so the pasted text can be corrected.
                        JSONObject s = new JSONObject(codeInput.getText().toString());
                        DingyueBean b = DingyueManager.getInstance().parse(s, "search");
                        CustomDingyueDao.add(b);
                    } catch (Exception e) {
                        ToastUtils.show(context, getString(R.string.search__tp1));
                        e.printStackTrace();

                        return true;
                    }
                }
                // Returning false closes the form, which fires the dismiss listener and reloads
                // the list.
                return false;
            }
        }).setCancelButton(R.string.cancel);
    }

    private EditText codeInput, urlInput, nameInput;

    /**
     * Fetches one page of mobile web search results for word asynchronously and appends each
     * usable result to dingyueList, wrapped as a subscription entry. It is called from
     * FilterResultRunnable, so the web results land after the local matches.
     */
    final void searchBaidu(String word) {

        List<DingyueBean> beans = new ArrayList<>();

        try {
            // A new client is created for each search and stored in the field.
            httpClient = new OkHttpClient();
            // URL-encodes the keyword as UTF-8, so for example "a b" becomes "a+b".
            String keyWord = URLEncoder.encode(word, "utf-8");

            // Uses the fixed mobile user agent when the cached setting is empty; otherwise it uses
            // the cached agent with the same suffix appended.
            Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",
                    TextUtils.isEmpty(SettingsCache.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) " +
                            "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile " +
                            "Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : SettingsCache.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").
                    url("https://m.baidu.com/s?&wd=" + keyWord + "&pn=" + pageIndex + "0").build();

            // OkHttp runs these callbacks off the UI thread, which is why the results are handed
            // over through runOnUiThread below.
            httpClient.newCall(request).enqueue(new Callback() {
                // A network failure adds nothing, and the loading dialog is then left to the 5000
                // ms timeout set in startSearch.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String result = response.body().string();
                    // A page containing the verification marker text is treated like an empty one:
                    // no entries are built, so nothing is appended.
                    if (TextUtils.isEmpty(result)) {
                    } else if (result.contains("百度验证")) {
                    } else {
                        Document document = Jsoup.parse(result);
                        // Each element with class result is one hit. An exception while reading a
                        // hit skips only that hit.
                        Elements e_valiable = document.select(".result");
                        for (int postion = 0; postion < e_valiable.size(); postion++) {

                            YjSearchResultBean item = new YjSearchResultBean();
                            try {
                                // The hit's target URL comes from the mu field of its data-log
                                // attribute, which is parsed as JSON. If the attribute is missing
                                // or is not JSON, the hit is dropped by the catch below.
                                JSONObject dataLog = new JSONObject(e_valiable.get(postion).attr("data-log"));
                                item.setUrl(dataLog.getString("mu"));
                                item.setTitle(e_valiable.get(postion).select(".c-title-text").get(0).text());

                                // The introduction comes from the clamp3 text when it is present,
                                // and otherwise from the text of the section elements.
                                if (!TextUtils.isEmpty(e_valiable.get(postion).select(".c-line-clamp3").text()))
                                    item.setIntroduction(e_valiable.get(postion).select(".c-line-clamp3").text());
                                else
                                    item.setIntroduction(e_valiable.get(postion).select("section").text());

                                // The bottom line is "domain > site label". If the label lookup
                                // fails, the inner catch keeps just the domain.
                                String appendBottom = "";
                                try {
                                    appendBottom = UrlUtils.getDomain(item.getUrl());
                                    appendBottom = appendBottom + " > " + e_valiable.get(postion).select(".c-flexbox .single-text").get(0).text();
                                } catch (Exception ex) {
                                }
                                item.setBottom(appendBottom);

                                try {
                                    item.setImgurl(e_valiable.get(postion).select("img").attr("src"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The icon is guessed as the favicon at the URL's origin.
                                    item.setIcon(UrlUtils.getOrigin(item.getUrl()) + "/favicon.ico");
                                } catch (Exception e) {
                                }

                                // Only hits with a URL become entries; they use the same template
                                // as the add form, with the scraped values escaped.
                                if (!TextUtils.isEmpty(item.getUrl())) {
                                    String host = UrlUtils.getHost(item.getUrl());
                                    String constJson = "{\"id\": -1,\"title\": \"$title\",\"url\": \"URL${\\\"origin\\\":\\\"$origin\\\",\\\"ct\\\":\\\"http://zhannei.baidu.com/cse/site?q=" +
                                            "%txt&click=1&cc=$host&p=%page&s=&nsid=\\\"" +
                                            ",\\\"start\\\":0,\\\"mo\\\":\\\"GET\\\",\\\"data\\\":\\\"\\\",\\\"ua\\\":\\\"Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T)" +
                                            " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Mobile Safari/537.36\\\",\\\"icon\\\":\\\"$icon\\\"" +
                                            "}\",\"introduction\": \"$intro\",\"content\": \"JSOUP${\\\"item\\\":\\\".result\\\",\\\"title\\\":\\\"class.c-title.0.text\\\",\\\"url\\\":\\\"tag.div." +
                                            "1.onclick#window.location='|'\\\",\\\"intro\\\":\\\"class.c-abstract.0.text\\\",\\\"head\\\":\\\"\\\",\\\"img\\\":\\\"tag.img.0.src\\\"}\"," +
                                            "\"after\": \"11" +
                                            "\",\"time\": 0}";

                                    // $icon, $origin and $host sit in a JSON string nested in the outer one, so they are escaped twice
                                    constJson = constJson.replace("$title", escapeJson(item.getTitle()))
                                            .replace("$icon", escapeJson(escapeJson(item.getIcon())))
                                            .replace("$intro", escapeJson(item.getIntroduction()))
                                            .replace("$origin", escapeJson(escapeJson(item.getUrl())))
                                            .replace("$url", item.getUrl())
                                            .replace("$host", escapeJson(escapeJson(host)));


                                    JSONObject subscriptionJson = new JSONObject(constJson);
                                    DingyueBean subscription = DingyueManager.getInstance().parse(subscriptionJson, "search");
                                    beans.add(subscription);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Results are appended on the UI thread. When no entries were built, nothing
                    // changes here and the loading dialog is not dismissed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (beans.size() > 0) {
                                dingyueList.addAll(beans);
                                adapter.notifyDataSetChanged();
                                TipDialog.dismiss();
                            }
                        }
                    });

                    // Closes the response once its body has been read into result.
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient httpClient;

    /**
     * Replaces the list with every source that DingyueManager loads, followed by the entries
     * stored in CustomDingyueDao, and shows a loading dialog until they arrive.
     */
    public void loadAll() {
        dingyueList.clear();
        adapter.notifyDataSetChanged();
        WaitDialog.show((AppCompatActivity) context, "Loading...");
        DingyueManager.getInstance().loadAll(new DingyueManager.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<DingyueBean> dingyueBeans) {
                // Custom entries are appended to the loaded list on the callback's thread, so the
                // built-in entries come first in the final order.
                dingyueBeans.addAll(CustomDingyueDao.getAll());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The combined list is appended only on the UI thread, after the clear
                        // done at the start of loadAll.
                        dingyueList.addAll(dingyueBeans);
                        adapter.notifyDataSetChanged();
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }
}
