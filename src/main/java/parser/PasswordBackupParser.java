package parser;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.example.moduledatabase.sql.model.BackUpChromeBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.FileUtils;
import browser.utils.PwCsvRiansTool;

/**
 * Reads the password files found in a restored backup folder into a BackUpChromeBean. Each parser
 * returns null when the file cannot be read or decoded, so the caller skips it.
 */
public class PasswordBackupParser {

    /**
     * password.back: the kernel's own dump, the bean itself as JSON (saved logins and the sites
     * never to save for).
     */
    public static BackUpChromeBean parsePasswordBackup(File file) {
        try {
            String json = FileUtils.readFileText(file);
            BackUpChromeBean bean = BrowserConfig.getInstance().getGson().fromJson(json, BackUpChromeBean.class);
            if (bean == null || bean.mPwList == null) {
                return null;
            }
            if (bean.mBlockList == null) {
                bean.mBlockList = new ArrayList<>();
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jspassword.back: the autofill rows as JSON, DES-encrypted to hex with the backup key, as
     * PrivacyBackupHelper.backupPasswordFile writes it.
     */
    public static BackUpChromeBean parseJsPasswordBackup(File file) {
        try {
            String hex = FileUtils.readFileText(file).trim();
            String json = new DesCipher("YOUR_BACKUP_KEY").decryptHex(hex);
            ArrayList<AutoFillBean> list = BrowserConfig.getInstance().getGson().fromJson(json,
                    new TypeToken<ArrayList<AutoFillBean>>() {
                    }.getType());
            if (list == null) {
                return null;
            }
            return new BackUpChromeBean(list, new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * chromepassword.back: a password CSV as Chrome exports it (url, username, password columns).
     */
    public static BackUpChromeBean parseChromePasswordBackup(File file) {
        try {
            ArrayList<AutoFillBean> list = new ArrayList<>(PwCsvRiansTool.importFromCsv(file.getAbsolutePath()));
            return new BackUpChromeBean(list, new ArrayList<>());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
