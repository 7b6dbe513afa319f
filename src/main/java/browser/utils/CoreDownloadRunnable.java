/*
 * Once bean and outer have been assigned, marks the stored record for the bean's URL and name as
 * using the coredownload downloader, unless the name ends in .m3u8 in any letter case. It then
 * saves the record and starts DownloadService through outer with the bean as JSON and no type
 * extra.
 */
package browser.utils;

import android.content.Intent;

import browser.service.DownloadService;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

import app.database.dao.DownloadDao;
import app.util.BrowserConfig;

class CoreDownloadRunnable implements Runnable {

    DownloadV2Bean bean;

    @Override
    public void run() {
        DownloadDao downloadDao = new DownloadDao(outer.mContext);
        DownloadV2Bean v2Bean = downloadDao.findByNameAndUrl(bean.getUrl(), bean.getFileName());
        if (v2Bean != null && !bean.getFileName().toLowerCase().endsWith(".m3u8")) {
            v2Bean.setDownloader("coredownload");
        }
        downloadDao.update(v2Bean);
        Intent intent = new Intent(outer.mContext, DownloadService.class);
        intent.putExtra("url", BrowserConfig.getInstance().getGson().toJson(bean));
        outer.startDownloadService(intent);
    }

    /*package*/ AriaDownloadUtil outer;

}
