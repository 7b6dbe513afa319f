/*
 * Handles the cloud API reply that lists bookmark devices for DesktopBookmarkView. On success it
 * copies the device list and lets the view append its Firefox and cloud bookmark devices. It then
 * replaces mDeviceData, posts device selection to the UI thread and starts one download per
 * device. On failure it adds the cloud desktop device only if it is absent, and shows the empty
 * state when no device remains.
 */
package com.norvanex.moduleuser.ui.view;

import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

class BookmarkDeviceListener implements CloudApiClient.ApiCallback {
    final DesktopBookmarkView bookmarkView;

    BookmarkDeviceListener(DesktopBookmarkView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    @Override
    public void onSuccess(Object response) {
                if (!(response instanceof HuLianListBean)) {
                    return;
                }
                HuLianListBean bean = (HuLianListBean) response;
                java.util.ArrayList<HuLianListBean.DataBean> list = new java.util.ArrayList<>();
                if (bean.getData() != null) {
                    list.addAll(bean.getData());
                }
                bookmarkView.addFirefoxBookmarkDeviceIfAvailable(list);
                bookmarkView.addCloudBookmarkDevice(list);

                bookmarkView.mDeviceData.clear();
                bookmarkView.mDeviceData.addAll(list);
                bookmarkView.mAllList = null;

                bookmarkView.post(() -> {
                    // 选中当前设备索引（不超出列表范围）
                    if (!bookmarkView.mDeviceData.isEmpty()) {
                        // Clamps the remembered index to the new list. For example,
                        // currentDeviceIndex 3 with only 2 devices selects index 1.
                        bookmarkView.selectDevice(Math.min(bookmarkView.currentDeviceIndex, bookmarkView.mDeviceData.size() - 1));
                        bookmarkView.tryRestorePendingState();
                    } else {
                        bookmarkView.showEmptyDeviceState();
                    }
                });

                // 逐个下载每个设备的云书签
                for (int i = 0; i < bookmarkView.mDeviceData.size(); i++) {
                    bookmarkView.downloadDeviceData(bookmarkView.mDeviceData.get(i), i);
                }
                bookmarkView.loadCloudBookmarks();
    }

    @Override
    public void onFailure2() {
                // A negative index means no device with this md5 is listed, so repeated failures
                // do not add the cloud desktop entry twice.
                if (bookmarkView.findDeviceIndexByMd5("bookmark-cloud-desktop") < 0) {
                    bookmarkView.addCloudBookmarkDevice(bookmarkView.mDeviceData);
                }
                if (bookmarkView.mDeviceData.isEmpty()) {
                    bookmarkView.post(bookmarkView::showEmptyDeviceState);
                }
    }

    @Override
    public void onFailureMessage(String message) {
        ViewHelper.apply(this, message);
    }

}
