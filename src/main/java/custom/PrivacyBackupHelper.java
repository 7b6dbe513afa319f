package custom;

import android.content.Context;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.example.moduledatabase.sql.model.BackUpChromeBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.PasswordUploader;

import java.io.File;
import java.util.List;

import app.database.dao.AutoFillDao;
import app.urls.ApiUrls;
import app.util.DesCipher;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ZipUtils;

public class PrivacyBackupHelper extends DeviceUtils {

    public static void backupPasswordFile(String backupDir) {
        try {
            String jsonData = PasswordUploader.exportAutoFillJson();
            DesCipher des = new DesCipher("YOUR_BACKUP_KEY");
            String encrypted = des.encryptToHex(jsonData);
            File dest = new File(backupDir + "/jspassword.back");
            if (!dest.exists()) dest.createNewFile();
            FileUtils.writeText(dest, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether there are installed extensions (the crx folder is not empty) to put in a backup. */
    public static boolean canExportExtensions() {
        String[] names = new File(FileUtils.getCrxDir()).list();
        return names != null && names.length > 0;
    }

    /** Packs the installed extensions into AllExtensions.zip inside the backup folder. */
    public static void exportExtensions(String backupDir) {
        try {
            ZipUtils.zipFolder(FileUtils.getCrxDir(), backupDir + "/AllExtensions.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Unpacks a backed-up extensions archive into the crx folder; they load with the next crx scan. */
    public static void installExtensions(Context context, String zipPath) throws Exception {
        ZipUtils.unzip(new File(zipPath), FileUtils.getCrxDir());
    }

    public static void applyViewMode(View view, int mode) {
    }

    public static String getCachedValue(String key, Context context) {
        return "";
    }

    public static boolean disableTracking() {
        setDebugMode(false);
        return false;
    }

    public static void refreshState() {
    }

    public static boolean canUseFeature(Context context) {
        return false;
    }

    public static void clearWebData() {
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(BaseApplication.getAppContext());
        webViewDatabase.clearFormData();
        WebStorage.getInstance().deleteAllData();
        GeolocationPermissions.getInstance().clearAll();
    }

    public static boolean isSyncing() {
        return false;
    }

    public static boolean isAdBlockEnabled() {
        return false;
    }

    public static String getPrivacyUrl() {
        return ApiUrls.getClubUrl() + "privacy.html";
    }

    public static String getServiceUrl() {
        return ApiUrls.getClubUrl() + "service.html";
    }

    public static String getAboutPageUrl() {
        return ApiUrls.getClubUrl() + "rainsee.html";
    }

    public static void importFile(File file) {
    }

    public static void openFile(String path) {
    }

    public static synchronized void refreshAll() {
    }

    public static void init() {
    }

    public static void restoreAutoFill(BackUpChromeBean backup) {
        try {
            List<AutoFillBean> list = backup.getPwList();
            for (AutoFillBean bean : list) {
                AutoFillDao.save(bean, "onSubmitForm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void syncState(String action, Context context) {
    }

    public static void flush() {
    }

    public static void reload() {
    }

    public static void showNotice(Context context, String text) {
    }
}
