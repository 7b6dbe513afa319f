package dingyue;

import android.text.TextUtils;

import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.DingyueBean;

import com.norvanex.modulenetrequest.ServiceApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.util.HashUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads subscription sources (search and news) from their JSON records.
 */
public class DingyueManager {
    private static DingyueManager instance;

    public static synchronized DingyueManager getInstance() {
        if (instance == null) {
            instance = new DingyueManager();
        }
        return instance;
    }

    /**
     * Receives the loaded sources on the loader's (OkHttp) thread, not the UI thread.
     */
    public interface OnLoadListener {
        void onLoaded(ArrayList<DingyueBean> list);
    }

    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Loads the built-in search sources from the server list ("data" array of JSON records, each
     * read with parse(.., "search")). Records that fail to parse are skipped; a failed request
     * still calls back with an empty list, so callers always get one call.
     */
    public void loadAll(final OnLoadListener listener) {
        load("search", listener);
    }

    /**
     * Same as loadAll, with func choosing the installed list ("news" or search) the beans are
     * marked open against.
     */
    public void load(final String func, final OnLoadListener listener) {
        Request request = new Request.Builder().url(ServiceApi.getSearchYuan()).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onLoaded(new ArrayList<DingyueBean>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<DingyueBean> list = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            list.add(parse(data.getJSONObject(i), func));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onLoaded(list);
            }
        });
    }

    /**
     * Builds a subscription bean from one JSON record. Missing keys throw JSONException.
     */
    public DingyueBean parse(JSONObject o2, String func) throws JSONException {
        int id = o2.getInt("id");
        String title = o2.getString("title");
        String addr_c = o2.getString("url");
        String cont_c = o2.getString("content");
        String intr_c = o2.getString("introduction");
        String mafter_c = o2.getString("after");
        int mtime_c = o2.getInt("time");
        //构建实例
        DingyueBean d = new DingyueBean();
        d.setId(id);
        d.setTitle(title);
        //构建MULR
        DingyueBean.MURL murl = new DingyueBean.MURL();
        // A "URL$" or "WEB$" prefix is followed by a JSON object. With any other prefix the URL
        // part stays an empty MURL with no type.
        if (addr_c.startsWith("URL$")) {
            JSONObject o2_addr = new JSONObject(addr_c.replace("URL$", ""));
            String ct = o2_addr.getString("ct");
            String mo = o2_addr.getString("mo");
            String data = o2_addr.getString("data");
            String ua = o2_addr.getString("ua");
            String icon = o2_addr.getString("icon");
            int start = o2_addr.getInt("start");
            String origin = o2_addr.getString("origin");
            murl.setOrigin(origin);
            murl.setCt(ct);
            murl.setMo(mo);
            murl.setData(data);
            murl.setUa(ua);
            murl.setStart(start);
            murl.setIcon(icon);
            murl.setTps(DingyueBean.Type.URL);
        } else if (addr_c.startsWith("WEB$")) {
            JSONObject o2_addr = new JSONObject(addr_c.replace("WEB$", ""));
            String ct = o2_addr.getString("ct");
            String mo = o2_addr.getString("mo");
            String data = o2_addr.getString("data");
            String ua = o2_addr.getString("ua");
            String icon = o2_addr.getString("icon");
            int start = o2_addr.getInt("start");
            String origin = o2_addr.getString("origin");
            murl.setOrigin(origin);
            murl.setCt(ct);
            murl.setMo(mo);
            murl.setData(data);
            murl.setUa(ua);
            murl.setStart(start);
            murl.setTps(DingyueBean.Type.WEB);
            murl.setIcon(icon);

        }
        d.setUrl(murl);
        DingyueBean.CONTENT content = new DingyueBean.CONTENT();
        //构建Content
        if (cont_c.startsWith("JSOUP$")) {
            JSONObject o2_cont = new JSONObject(cont_c.replace("JSOUP$", ""));
            String item = o2_cont.getString("item");
            String title_c = o2_cont.getString("title");
            String url_c = o2_cont.getString("url");
            String intro_c = o2_cont.getString("intro");
            String head_c = o2_cont.getString("head");
            String img_c = o2_cont.getString("img");
            content.setTps(DingyueBean.CoType.JSOUP);
            content.setImg(img_c);
            content.setHead(head_c);
            content.setIntro(intro_c);
            content.setItem(item);
            content.setTitle(title_c);
            content.setUrl(url_c);
        } else if (cont_c.startsWith("JS$")) {
            JSONObject o2_cont = new JSONObject(cont_c.replace("JS$", ""));
            String url_c = o2_cont.getString("js");
            content.setUrl(url_c);
            content.setTps(DingyueBean.CoType.JS);
        } else {
            throw new IllegalArgumentException("ct error");
        }
        String dingyue_list = TextUtils.equals(func, "news") ? UserPreference.read(UserPreference.UP_DINGYUE_NEW, "") : UserPreference.read(UserPreference.UP_DINGYUE, "");
        // The bean is marked open when the MD5 of its ct, written as "{md5}", appears in the saved
        // list. "news" selects the news list; any other func selects the default list.
        if (dingyue_list.contains("{" + HashUtils.md5(d.getUrl().getCt()) + "}")){
            d.setOpen(true);
        }
        d.setIntroduction(intr_c);
        d.setContent(content);
        d.setAfter(mafter_c);
        d.setTime(mtime_c);
        return d;
    }
}
