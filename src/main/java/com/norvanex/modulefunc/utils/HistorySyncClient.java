/*
 * Two-way history sync over HTTP with OkHttp. pullHistory fetches rows changed since a sync marker
 * and merges each into the local history database. pushHistory sends local entries as one JSON
 * batch and marks them synced when the server accepts it. Both calls run on the calling thread,
 * attach the UserSession key, and swallow every exception.
 */
package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.menu.UserSession;
import app.database.dao.HistoryDao;
import app.util.HashUtils;

import com.norvanex.modulebase.beans.HistoryChildBean;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorySyncClient {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;
    private final Context context;

    /**
     * Below Android 8.0 the client comes from HttpClientFactory. On newer versions, or when the
     * factory returns null, a default OkHttpClient is used.
     */
    public HistorySyncClient(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            client = HttpClientFactory.createOkHttpClient();
        if (client == null)
            client = new OkHttpClient();
    }


    /**
     * 从服务器拉历史记录并合并本地
     *
     * @return 拉取到的记录数
     */
    public int pullHistory(int userId, String lastSync) {
        try {
            String url = "https://sync.example/user/syncDownloadv3?user_id=" + userId + "&last_sync=" + lastSync + "&key=" + UserSession.getInstance().getKey();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            Response response = client.newCall(request).execute();

            // Rows are merged only when the HTTP call succeeds and the JSON code is 200; the row
            // count is then returned. Any other outcome returns 0, including a parse error partway
            // through, which leaves earlier rows already merged.
            if (response.isSuccessful()) {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);
                int code = json.getInt("code");
                if (code == 200) {
                    JSONArray dataArray = json.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject row = dataArray.getJSONObject(i);
                        // Each row becomes a bean with id -1, flagged synced before merging.
                        // Deleted rows (is_deleted 1) are merged too, carrying isDeleted true.
                        HistoryChildBean bean = new HistoryChildBean(-1, row.getString("title") , row.getString("url"), "", row.getLong("date"));
                        bean.recordHash = row.getString("record_hash");
                        bean.updatedAt = row.getString("updated_at");
                        bean.isDeleted = row.getInt("is_deleted") == 1;
                        bean.synced = true;
                        // 合并到本地数据库
                        HistoryDao.mergeSyncedHistory(context, bean);
                    }
                    return dataArray.length();
                }
            } else {
                response.code();
            }

            response.close();
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * 推送历史记录到服务器
     */
    public void pushHistory(int userId, String device_id, List<HistoryChildBean> histories) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("user_id", userId);
            payload.put("device_id", device_id);
            payload.put("key", UserSession.getInstance().getKey());

            JSONArray records = new JSONArray();
            for (HistoryChildBean bean : histories) {
                try {
                    JSONObject item = new JSONObject();
                    String u = bean.getRawUrl();
                    // URLs are cut to 600 characters and titles to 100; a 750-character URL sends
                    // only its first 600.
                    if (u != null && u.length() > 600)
                        u = u.substring(0, 600);
                    item.put("url", u);
                    String t = bean.getRawTitle();
                    if (t != null && t.length() > 100) {
                        t = t.substring(0, 100);
                    }
                    item.put("title", t);
                    item.put("date", bean.getData());
                    String hash = bean.recordHash;
                    // An entry with no recordHash gets the MD5 of userId, the full raw URL and the
                    // date joined as strings. That hash is used in the payload.
                    if (TextUtils.isEmpty(hash)) {
                        hash = HashUtils.md5(userId + bean.getRawUrl() + bean.getData());
                    }
                    item.put("record_hash", hash);
                    item.put("is_deleted", bean.isDeleted ? 1 : 0);
                    item.put("updated_at", bean.updatedAt);
                    records.put(item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            payload.put("records", records);

            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, payload.toString());

            Request request = new Request.Builder()
                    .url("https://sync.example/user/syncUploadv3")
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // On a successful response, every bean passed in is flagged synced and marked in
                // the database by its recordHash field.
                for (HistoryChildBean bean : histories) {
                    bean.synced = true;
                    HistoryDao.markSynced(context, bean.recordHash);
                }
            } else {
                response.code();
            }

            response.close();
        } catch (Exception e) {
        }
    }
}
