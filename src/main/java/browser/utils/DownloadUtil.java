package browser.utils;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import browser.ui.activities.HomeActivity;

import app.browser.DownloadDialog;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.BrowserApp;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.model.WhiteXiuTanBean;

import browser.api.BrowserActivity.Listener;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;

import app.util.BrowserConfig;
import app.util.FileUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.UuidUtils;

import app.database.dao.DownloadDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtil {
    /**
     * Preferred base name for buildFileName. When it is empty or looks like a URL, the name falls
     * through to a random id.
     */
    private String title = "";
    private String referurl = "";
    /**
     * Loaded lazily from SettingsCache by isWhiteListed while null. setWhiteList can preset it.
     */
    private ArrayList<WhiteXiuTanBean> mWhiteXiuTanBean_list;
    private Listener mMcb;
    private CallBack mcb;
    private static DownloadUtil mInstance;
    boolean fromplayer;
    private final Context mContext;

    /**
     * Drops the singleton and the dialog's shared state, so the next non-Service getInstance
     * builds a fresh instance bound to that context.
     */
    public static void release() {
        mInstance = null;
        DownloadDialog.release();
    }

    private View rootView;

    public DownloadUtil(Context context) {
        mContext = context;
    }

    /**
     * Builds a name from the title plus the given suffix, which already includes its dot. For
     * example, title "Song.mp3" with suffix ".mp3" drops its own extension and gives "Song.mp3". A
     * URL-like title, or one that cleans down to nothing, gives randomId() plus the suffix.
     */
    private String buildFileName(String suffix) {
        // 优先用标题
        String title = this.title;
        if (isUrl(title)) {
            // 标题是URL则用UUID
            if (TextUtils.isEmpty(suffix)) {
                return UuidUtils.randomId();
            } else {
                return UuidUtils.randomId() + suffix;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            // 去掉后缀名
            title = title.trim();
            // 只要文件名，去只文件后缀
            int lastDot = title.lastIndexOf(".");
            // lastDot > 0 keeps a title such as ".hidden" whole. The title's own extension is
            // dropped only when a suffix will replace it.
            if (!TextUtils.isEmpty(suffix) && lastDot > 0) {
                title = title.substring(0, lastDot);
            }
            title = cleanFileName(title);
            if (!TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(suffix)) {
                    return title;
                } else {
                    return title + suffix;
                }
            }
        }
        // 最后用UUID
        if (TextUtils.isEmpty(suffix)) {
            return UuidUtils.randomId();
        } else {
            return UuidUtils.randomId() + suffix;
        }
    }

    /**
     * onStart fires in startDownload after the external-app and block checks pass, just before the
     * naming dialog opens.
     */
    public interface CallBack {
        void onStart();
    }

    public DownloadUtil setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadUtil setReferUrl(String referurl) {
        this.referurl = referurl;
        return this;
    }


    public DownloadUtil setListener(Listener listener) {
        return this;
    }

    /**
     * Presets the list isWhiteListed uses. Passing null makes the next check reload it from
     * SettingsCache.
     */
    public DownloadUtil setWhiteList(ArrayList<WhiteXiuTanBean> whiteXiuTanBean_list) {
        mWhiteXiuTanBean_list = whiteXiuTanBean_list;
        return this;
    }

    /**
     * 保存下载记录
     */
    public void saveDownloadRecord(long id, DownloadV2Bean entity, String url) {
        // Looks up an existing record by URL and file name. If one is found, it is overwritten
        // with the new id, zero progress and a fresh timestamp; otherwise the entity is inserted
        // as a new row.
        try {
            entity.setDownloadId("" + id);
            DownloadDao downloadDao = new DownloadDao(mContext);
            if (mContext != null && mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).setDownloadDao(downloadDao);
            }

            DownloadV2Bean downloadV2Bean = downloadDao.findByNameAndUrl(url, entity.getFileName());
            // An id of -1 means the downloader did not accept the task, so the record is marked
            // with the "coredownload" downloader instead.
            if (id == -1) {
                entity.setDownloader("coredownload");
            }
            if (downloadV2Bean == null) {
                DownloadDao dao = new DownloadDao(mContext);
                dao.insert(entity);
            } else {
                entity.setDownloadId("" + id);
                entity.setProgress("0");
                // The stored time is in seconds, as for new records.
                entity.setDate((int) (System.currentTimeMillis() / 1000));
                downloadDao.update(entity);
            }
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The snackbar tip is skipped for URLs that BrowserConfig has tagged, for a file name
        // equal to the home URL, and when the preference is off (it defaults to on).
        if (!BrowserConfig.getInstance().containsTag(url) &&
                !TextUtils.equals(BrowserConfig.getInstance().getHomeUrl(), entity.getFileName())) {
            //显示下载提示
            boolean show = BookmarkPrefs.getBoolean(FeatureKeys.downloadSnackbarKey, true);
            if (show) {
                SnackBarManager.getInstance().showDownloadTip(url, mContext);
            }
        }
    }


    /**
     * Substring match: true when the URL contains any stored entry's URL. Any exception, including
     * a null url against a non-empty list, yields false.
     */
    public boolean isWhiteListed(String url) {
        try {
            if (mWhiteXiuTanBean_list == null) {
                mWhiteXiuTanBean_list = SettingsCache.getInstance().getWhiteList();
            }
            if (mWhiteXiuTanBean_list == null) return false;

            for (int i = 0; i < mWhiteXiuTanBean_list.size(); i++) {
                if (url.contains(mWhiteXiuTanBean_list.get(i).getUrl())) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Either check matching gives true. startDownload acts on it only for player downloads or URLs
     * containing .mp4, .m3u8 or .mp3.
     */
    public boolean isBlocked(String url, String title) {
        if (isWhiteListed(url)) {
            return true;
        }
        if (isBlockedTitle(title)) return true;
        return false;
    }

    /**
     * True when the title contains any word of the list SettingsCache returns from getNoFreshUrls.
     * An empty title, a null list or an exception gives false.
     */
    public boolean isBlockedTitle(String title) {
        if (TextUtils.isEmpty(title)) return false;
        try {
            ArrayList<String> blockWords = SettingsCache.getInstance().getNoFreshUrls();
            if (blockWords == null) {
                return false;
            }
            for (int i = 0; i < blockWords.size(); i++) {
                if (title.contains(blockWords.get(i))) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lazy singleton. A Service context never creates one and gets the current instance, which is
     * null until a non-Service context has called. The first non-Service context is kept until
     * release.
     */
    public static synchronized DownloadUtil getInstance(Context context) {
        if (context instanceof Service) {
            return mInstance;
        }
        if (mInstance == null) {
            mInstance = new DownloadUtil(context);
        }
        return mInstance;
    }

    /**
     * Whitelists the host, derives a safe name, then either hands the URL to a preferred external
     * app or, unless blocked, calls onStart and opens the naming dialog. The dialog's confirm runs
     * downloadFileInternal with the captured user agent, length and cookie.
     */
    public synchronized void startDownload(final String url, final String userAgent, final String contentDisposition,
                                           final String mimetype, final long contentLength, final String cookie,
                                           CallBack mcb) {
        try {
            BrowserApp.getInstance().allowedHosts.add(UrlUtils.getHost2(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String x = FileUtils.guessFileName(url, contentDisposition, mimetype);
        this.mcb = mcb;
        String finalx = buildSafeFileName(x);
        // When showUrl is set, it is what the external app receives instead of the raw url.
        String u = TextUtils.isEmpty(showUrl) ? url : showUrl;
        if (openWithExternalApp(u, mContext)) {
            return;
        }
        try {
            if (url.startsWith("http://127.0.0.1")) {
                if (isBlocked(showUrl, title)) {
                    if (fromplayer || url.contains(".mp4") || url.contains(".m3u8") || url.contains(".mp3")) {
                        ToastUtils.showLongToastResource(mContext, R.string.copyright_alert);
                        return;
                    }
                }
            } else {
                if (isBlocked(url, title)) {
                    if (fromplayer || url.contains(".mp4") || url.contains(".m3u8") || url.contains(".mp3")) {
                        ToastUtils.showLongToastResource(mContext, R.string.copyright_alert);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mcb is called without a null check, so a null callback throws here, before the dialog
        // opens.
        mcb.onStart();
        //弹出自定义命名窗口
        String path = DownloadUtils.getDownloadDir();
        DownloadDialog.getInstance(mContext)
                .setListener(null).setReferrer(showUrl).setupDownload(url, finalx, path, title, new DownloadDialog.DownloadCallback() {
                    @Override
                    public void onDownload(String url, String path, String name) {
                        downloadFileInternal(url, userAgent, contentLength, path, name, cookie);
                    }
                }, contentLength);

    }


    /**
     * Returns true once the download has been handed off, even when no activity matched and a
     * failure toast was shown. Returns false when no package preference is set or the URL is
     * blob:/moz-, so the in-app download continues.
     */
    public static boolean openWithExternalApp(String url, Context context) {
        String defaultPackageName = BookmarkPrefs.getString(
                FeatureKeys.downloadPackageNameKey, "");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(defaultPackageName))
            return false;
        //特殊协议不能交给外部应用打开
        if (url.startsWith("blob:") || url.startsWith("moz-")) {
            ToastUtils.showToastText(context.getString(R.string.download_alert2));
            return false;
        }
        String defaultActivityName = BookmarkPrefs.getString(
                FeatureKeys.downloadActivityNameKey, "");
        final Intent msgIntent = new Intent(Intent.ACTION_VIEW);
        msgIntent.setDataAndType(Uri.parse(url), "*/*");
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A stored activity name makes the intent explicit. Otherwise it is limited to the
        // package, and Android picks the matching activity there.
        if (!TextUtils.isEmpty(defaultActivityName)) {
            msgIntent.setComponent(new ComponentName(defaultPackageName, defaultActivityName));
        } else {
            msgIntent.setPackage(defaultPackageName);
        }
        try {
            context.startActivity(msgIntent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastResource(R.string.fail_open_app);
        }
        return true;
    }

    /**
     * Set by setShowUrl; null means the real url is used. The value stays on the singleton until
     * it is set again.
     */
    String showUrl = null;

    /**
     * Returns the index of the first U+FFFD, or else of a fixed three-character sequence, or -1.
     * Callers use it to reject badly decoded names.
     */
    private int indexOfReplacementChar(String value) {
        if (TextUtils.isEmpty(value)) return -1;

        int index = value.indexOf(0xFFFD);
        if (index >= 0) return index;

        return value.indexOf("\u951f\u65a4\u62f7");
    }

    /**
     * Tries the name, then name(1).ext, name(2).ext and so on until no stored record uses it. Each
     * candidate is rebuilt from the original name, so counters never stack: if "a.mp4" is taken,
     * the result is "a(1).mp4". A .m3u8 name also counts as taken when the same name ending in
     * .mp4 exists.
     */
    private static String uniqueFileName(String fileName, Context context) {
        boolean isDuplicate = true;
        int count = 1;
        String newFileName = fileName;
        DownloadDao downloadDao = new DownloadDao(context);
        while (isDuplicate) {
            isDuplicate = downloadDao.existsByName(newFileName);
            if (!isDuplicate) {
                if(newFileName.endsWith(".m3u8")){
                    String tempName =newFileName.replace(".m3u8",".mp4");
                    isDuplicate = downloadDao.existsByName(tempName);
                }
            }
            if (isDuplicate) {
                boolean renamed = false;
                if (fileName.contains(".")) {
                    int dotIndex = fileName.lastIndexOf(".");
                    // A trailing dot, as in "file.", leaves no extension, so the counter is
                    // appended to the end: "file.(1)".
                    if (dotIndex != -1 && dotIndex < fileName.length() - 1) {
                        String name = fileName.substring(0, dotIndex);
                        String extension = fileName.substring(dotIndex + 1);
                        newFileName = name + "(" + count + ")" + "." + extension;
                        renamed = true;
                    }
                }
                if (!renamed) {
                    newFileName = fileName + "(" + count + ")";
                }
            }

            count++;
        }
        return newFileName;
    }

    private boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) return false;
        String value = text.trim().toLowerCase();

        if (value.startsWith("http://")
                || value.startsWith("https://")
                || value.startsWith("ftp://")
                || value.startsWith("file://")
                || value.startsWith("www.")
                || value.startsWith("blob:")
                || value.startsWith("moz-")) {
            return true;
        }

        if (value.contains(" ")) return false;
        return value.matches("^(?:[a-z0-9-]+\\.)+[a-z]{2,}(?:[:/\\\\?#].*)?$");
    }

    /**
     * Splits the guessed name at its last dot, cleans the extension and the base, and falls back
     * to buildFileName with the same suffix when the base ends up empty. Example: "  report?.pdf "
     * becomes "report.pdf". On any exception the raw input is returned.
     */
    private String buildSafeFileName(String finalx) {
        try {
            if (TextUtils.isEmpty(finalx)) return buildFileName("");
            String value = finalx.trim();
            int lastDot = value.lastIndexOf(".");
            String suffix = "";
            String name = value;
            // Requires the dot to be neither first nor last, so ".bashrc" and "name." get no
            // suffix and are cleaned whole; "name." becomes "name".
            if (lastDot > 0 && lastDot < value.length() - 1) {
                suffix = sanitizeExtension(value.substring(lastDot));
                name = value.substring(0, lastDot);
            }
            name = cleanFileName(cutAtBadChar(name));
            // cutAtBadChar does not cut a bad sequence found at index 0, so a name still holding
            // one is discarded in favour of the title or a random id.
            if (indexOfReplacementChar(name) >= 0) {
                name = "";
            }
            if (TextUtils.isEmpty(name)) {
                return buildFileName(suffix);
            }
            return TextUtils.isEmpty(suffix) ? name : name + suffix;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalx;
    }

    /**
     * Keeps only the text before the first bad character or sequence, so "abc", U+FFFD, "def"
     * gives "abc". When the bad character sits at index 0, nothing is cut and each U+FFFD just
     * becomes a space.
     */
    private String cutAtBadChar(String text) {
        if (TextUtils.isEmpty(text)) return text;

        int badIndex = indexOfReplacementChar(text);

        String result = text.replace('\uFFFD', ' ');

        if (badIndex > 0) {
            return result.substring(0, badIndex);
        }
        return result;
    }

    /**
     * Strips everything except ASCII letters, digits and dots, so ".mp4)" becomes ".mp4". An
     * extension left empty gives no suffix at all.
     */
    private String sanitizeExtension(String suffix) {
        if (TextUtils.isEmpty(suffix)) return "";
        String ext = suffix.replaceAll("[^A-Za-z0-9.]", "");
        if (TextUtils.isEmpty(ext)) return "";
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        return ext;
    }

    /**
     * The order of steps matters. Leading junk is removed first, but only if a letter or digit
     * follows it. Then illegal path and control characters become spaces, whitespace runs
     * collapse, and any leading or trailing run of non-letters and non-digits is cut.
     * "--My:Video!!" becomes "My Video", and a name made only of punctuation becomes "".
     */
    private String cleanFileName(String name) {
        if (TextUtils.isEmpty(name)) return "";

        // 去掉开头连续无意义前缀字符
        name = name.replaceAll("^[^\\p{L}\\p{N}]+(?=.*[\\p{L}\\p{N}])", "");

        // 替换非法文件名字符
        name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ");

        // 合并空格
        name = name.replaceAll("\\s+", " ").trim();

        // 再次去掉开头乱码
        name = name.replaceAll("^[^\\p{L}\\p{N}]+", "");

        // 去掉结尾乱码
        name = name.replaceAll("[^\\p{L}\\p{N}]+$", "");

        return name;
    }

    /**
     * Same as downloadFileInternal with an empty cookie.
     */
    public void downloadFile(final String url, final String userAgent, final long contentLength,
                             final String savePath, final String fileName) {
        downloadFileInternal(url, userAgent, contentLength, savePath, fileName, "");
    }

    /**
     * Runs on a real-time pool thread. After a short pause it normalises the name, creates the
     * folder, rejects names over 255 bytes and picks a unique name. It then attaches any headers
     * BrowserConfig holds for the URL and starts the transfer.
     */
    public void downloadFileInternal(String url, final String userAgent,
                                     final long contentLength,
                                     final String savePath, final String fileName, final String cookie) {
        if (TextUtils.isEmpty(url)) return;
        try {
            // A view-source: prefix is removed so that the underlying resource is fetched.
            if (url.startsWith("view-source:")) {
                url = url.replace("view-source:", "");
            }
        } catch (Exception ignored) {
        }
        String finalUrl = url;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }

                BrowserSettings.migrateFromPrefs(BaseApplication.getAppContext());
                // dtnumv2 is read from MmkvPrefs after BrowserSettings.migrateFromPrefs has run,
                // defaults to 5, and is passed to AriaDownloadUtil.startDownload.
                int dtnumv2 = MmkvPrefs.getInt("dtnumv2", 5);
                // Spaces become underscores before the characters in the class below are deleted.
                // For example, "my file?.mp4" becomes "my_file.mp4"; dots, dashes and underscores
                // survive.
                String saveFileName = fileName.trim().replaceAll(" ", "_");
                Pattern pt = Pattern.compile("[\n`~!@#$%^&*+=|{}':;',\\[\\]<>/?~\uff01@#\uffe5%\u2026\u2026&*\u2014\u2014+|{}\u2018\uff1b\u201d\u201c\u2019\u3002\uff0c \u3001\uff1f]");
                Matcher mt = pt.matcher(saveFileName);
                saveFileName = mt.replaceAll("").trim();
                String saveLocation = savePath;
                File dir = new File(saveLocation);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                for (int i = 120; i > 0; i--) {
                    String erre = " ";
                    if (saveFileName.contains(erre)) {
                        saveFileName = saveFileName.replaceAll(erre, "_");
                    } else {
                        break;
                    }
                }
                for (int i = 120; i > 0; i--) {
                    String erre = "/";
                    if (saveFileName.contains(erre)) {
                        saveFileName = saveFileName.replaceAll(erre, "");
                    } else {
                        break;
                    }
                }

                // The limit counts encoded bytes, not characters, in line with the 255-byte name
                // limit of common file systems. An over-long name only gets a toast, and no
                // download or record is created.
                int fileNameSizeInBytes = saveFileName.getBytes().length;
                if (fileNameSizeInBytes > 255) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(mContext, "文件名太长了 Filename too long!");
                        }
                    });
                    return;
                }
                String finalFileName = uniqueFileName(saveFileName, mContext);

                // Any per-URL header map stored in BrowserConfig is serialised to JSON and kept in
                // the record.
                Object headers = BrowserConfig.getInstance().getObject(finalUrl);
                String headersJson = "";
                if (headers != null) {
                    headersJson = BrowserConfig.getInstance().getGson().toJson((Map) headers);
                }
                // New record with id -1, zero progress, creation time in epoch seconds and status
                // "downloading". The same bean is later updated with the real id.
                DownloadV2Bean downloadV2Bean = new DownloadV2Bean(
                        -1,
                        0 + "",
                        "0",
                        Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                        finalUrl,
                        userAgent,
                        "" + contentLength,
                        saveLocation,
                        "downloading",
                        finalFileName,
                        headersJson,
                        referurl
                        , "");


                long id = new AriaDownloadUtil().getInstance(mContext)
                        .startDownload(downloadV2Bean, cookie, referurl, dtnumv2);
                // A -1 from startDownload triggers exactly one retry, with a timestamp prefixed to
                // the file name.
                if (id == -1) {
                    String time = new SimpleDateFormat("yyyyMMdd_HHms").format(new Date(System.currentTimeMillis()));
                    downloadV2Bean.setFileName(time + finalFileName);
                    id = new AriaDownloadUtil().getInstance(mContext)
                            .startDownload(downloadV2Bean, cookie, referurl, dtnumv2);
                    downloadV2Bean.setDownloadId("" + id);
                }
                // -999 means no record is saved. Any other id, including a second -1, goes to
                // saveDownloadRecord, which then marks the record for the core downloader.
                if (id != -999) {
                    saveDownloadRecord(id, downloadV2Bean, finalUrl);
                }
            }
        }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);

    }


    /**
     * When true, a blocked URL is refused whatever its extension; otherwise only .mp4, .m3u8 and
     * .mp3 URLs are refused.
     */
    public DownloadUtil setFromPlayer(boolean fromPlayerx) {
        this.fromplayer = fromPlayerx;
        return this;
    }

    public DownloadUtil setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    /**
     * The value stays on the shared instance, so it also applies to later startDownload calls
     * until it is replaced.
     */
    public DownloadUtil setShowUrl(String url) {
        showUrl = url;
        return this;
    }

}
