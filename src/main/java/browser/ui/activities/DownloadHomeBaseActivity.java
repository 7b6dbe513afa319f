/*
 * Base activity for download screens that acts on a finished download. Unless its URL is blocked
 * in BrowserConfig, the saved file goes to the media-scan or install utility, or, when the URL
 * carries a tag, it is shared and three seconds later the tag and the database row are removed.
 */
package browser.ui.activities;

import app.database.dao.DownloadDao;
import app.util.BrowserConfig;
import app.util.FileOpener;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.DownloadUtils;

public class DownloadHomeBaseActivity extends CompatStatusBarActivity {
    protected static DownloadDao downloadManager;

    protected  void onDownloadReady() {
    }

    /**
     * 处理已完成的下载项
     * @param bean V2下载项
     */
    public void startDownload(DownloadV2Bean bean) {
        try {
            String url = bean.getUrl();
            // The full file path is built as the download's directory, a slash, and its file name.
            String savedName = bean.getPath() + "/" + bean.getFileName();
            // Blocked URLs are skipped entirely; no scan, share or cleanup happens for them.
            if (!BrowserConfig.getInstance().containsBlockedUrl(url)) {
                if( (!BrowserConfig.getInstance().containsTag(bean.getUrl())) ) {
                    DownloadUtils.scanMediaFileOrInstall(savedName, context);
                }else{
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.shareFile(bean.getFileName(), bean.getPath() + "/" + bean.getFileName());
                    // The tag and the database row are removed only after a 3000 ms delay on the
                    // application handler, so the share call above runs first.
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrowserConfig.getInstance().removeTag(bean.getUrl());
                            //删除数据库记录
                            DownloadDao.deleteById(bean.getId());
                        }
                    },3000);


                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so a bad download item never reaches the
            // caller.
            e.printStackTrace();
        }
    }



}
