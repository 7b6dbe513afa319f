/*
 * OkHttp callback for one device's cloud bookmark download, bound to the device and its index in
 * mDeviceData. A successful reply is parsed into NewBookmarkBean entries and passed through
 * findFirstBook. The result is stored in md5Cache under the device md5 and in BookmarkPrefs under
 * the device name, and it is shown only if that device is still selected. Failed calls and
 * non-success responses change nothing.
 */
package com.norvanex.moduleuser.ui.view;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import java.io.IOException;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.BrowserConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class CloudDownloadCallback implements Callback {
    final DesktopBookmarkView bookmarkView;
    final HuLianListBean.DataBean device;
    final int deviceIndex;

    CloudDownloadCallback(DesktopBookmarkView bookmarkView,
                                  HuLianListBean.DataBean device,
                                  int deviceIndex) {
        this.bookmarkView = bookmarkView;
        this.device = device;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    return;
                }
                String reply = response.body().string();
                try {
                    Gson gson = BrowserConfig.getInstance().getGson();
                    // If the JSON fails to parse, the exception is printed before anything is
                    // cached or saved.
                    java.util.ArrayList<NewBookmarkBean> parsedList = gson.fromJson(reply,
                            new BookmarkListTypeToken(this).getType());
                    java.util.ArrayList<NewBookmarkBean> all = bookmarkView.findFirstBook(parsedList);

                    bookmarkView.md5Cache.put(device.getMd5(), all);
                    bookmarkView.mAllList = null;

                    // 保存到本地缓存
                    BookmarkPrefs.setString(FeatureKeys.huLianBookMarkKey + "_" + device.getName(),
                            gson.toJson(all));

                    // 如果是当前选中的设备，更新UI
                    bookmarkView.post(() -> {
                        // deviceIndex is the position at request time. For example, a late reply
                        // for index 2 while index 0 is shown only updates the cache and prefs, not
                        // the list. tryRestorePendingState runs in both cases.
                        if (bookmarkView.currentDeviceIndex == deviceIndex) {
                            bookmarkView.setAdapterData(new java.util.ArrayList<>(BookmarkUtils.sortBookmarks(all)));
                        }
                        bookmarkView.tryRestorePendingState();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }
}
