/*
 * Backs up and restores the browser's user data from a settings screen. Export writes bookmarks,
 * launcher icons, extensions or scripts, settings with fonts and background images, history and
 * passwords into a timestamped folder, zips it to a ".back" archive and deletes the folder. The
 * archive is then either copied to a folder the user picks or uploaded over WebDAV. Restore takes
 * an archive from a picked file, an incoming intent or a WebDAV download and unzips it into a
 * temporary folder. It offers the recognised files for selection, and importFromSet sends each
 * chosen file to its importer. Heavy work runs on GeekThreadPools workers and posts UI changes
 * with runOnUiThread, so progressDialog, outputPath and the transfer dialog with its views are
 * shared between threads.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.BackupSelectDialog;
import parser.PasswordBackupParser;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.prefs.MmkvRescue;
import app.prefs.UaPrefs;
import app.browser.mode.BrowserKernel;
import app.browser.mode.UaMimicryMode;
import dao.BookmarkDao;
import app.database.dao.HistoryDao;
import app.database.dao.LauncherIconDao;
import app.database.dao.MySptDao;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.DeviceUtils;
import app.util.ExtensionBackup;
import app.util.FileUtils;
import app.util.WebUtils;
import app.util.ZipUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.WebDAVUtil;

import com.example.moduledatabase.sql.model.BackUpChromeBean;
import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.CustSetting;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.moduledatabase.sql.model.PwBookmarkData;
import com.geek.thread.GeekThreadPools;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.ChromeCrxBean;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.ShopHaveBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.FileDownloader;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.utils.BookmarkUtils;
import com.norvanex.moduleuser.utils.LauncherIconUtils;

import custom.BookmarkManager;
import custom.PrivacyBackupHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Relies on settleBeans, listView, header, refresh() and context inherited from
 * SimpleListv2Activity. context is cast to AppCompatActivity for kongzue dialogs and to Activity
 * for the file chooser, so it has to refer to this activity.
 */
public class BackupSettleActivity extends SimpleListv2Activity {
    /**
     * Tip dialog used while the WebDAV list loads and during the list-driven export.
     * updateProgressMessage writes into it from worker threads, and dismissProgress sets it to
     * null so that later messages are dropped.
     */
    TipDialog progressDialog;
    /**
     * Archive path that exportAllData produces in the list-driven export flow. onActivityResult
     * reads it when the folder picker returns request code 848461, so it must be set before that
     * result arrives.
     */
    String outputPath;
    /**
     * Built once by ensureTransferDialog together with the view fields below. All of them stay
     * null until the first WebDAV transfer, which is why every method that writes to them checks
     * for null first.
     */
    private AlertDialog transferDialog;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleView;
    private TextView stageView;
    private TextView percentView;
    private TextView detailView;
    private TextView hintView;


    /**
     * Parses a JSON array of BookGeckoBean and merges it under parent "0". When
     * DeviceUtils.isEnabled() is false, the merge runs on the calling thread. Otherwise it is
     * posted to the UI thread and this method does not wait for it. An empty list or any read or
     * parse failure returns at once. Only a successful hand-off reaches the five-second pause,
     * which delays the next file that importFromSet processes.
     */
    private void importBookmarks(File file) {
        try {
            String backupJson = FileUtils.readFileText(file);

            ArrayList<BookGeckoBean> addBeans = BrowserConfig.getInstance().getGson().fromJson(backupJson,
                    new TypeToken<ArrayList<BookGeckoBean>>() {
                    }.getType());
            // An empty array returns without merging. Gson returns null for blank text, so a blank
            // file throws here and ends up in the catch.
            if (addBeans.size() <= 0) {
                return;
            }
            if (!DeviceUtils.isEnabled()) {
                BookmarkUtils.mergeBookmarks(addBeans, "0", null, null, null);
                return;
            }
            // Posting to the UI thread hands over the same parsed list. runOnUiThread runs it
            // immediately only when the caller is already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookmarkUtils.mergeBookmarks(addBeans, "0",
                            null, null, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Pauses the caller, normally the restore worker, for five seconds after the merge has
        // been started. An interrupted sleep is ignored.
        try {
            Thread.sleep(5000);
        } catch (Exception ignored) {
        }
    }


    /**
     * Reverses the encrypted half of exportBookmarks. It decrypts with a DesCipher built from the
     * same key string the exporter encrypts with, so the two calls must stay identical. It then
     * parses PwBookmarkData and restores the bookmark key before the bookmarks themselves, so the
     * key is kept even when the list is empty.
     */
    private void importPasswordBookmarks(File passwordBookmarkFile) {


        try {

            String pwBookmarksText = FileUtils.readFileText(passwordBookmarkFile);
            // trim() removes surrounding whitespace or a trailing newline from the cipher text
            // before decrypting. Any exception from decryption or parsing lands in the catch, and
            // nothing is imported.
            pwBookmarksText = new DesCipher("YOUR_BOOKMARK_KEY").decrypt(pwBookmarksText.trim());

            PwBookmarkData pwBookmarkData =


                    BrowserConfig.getInstance().getGson().fromJson(pwBookmarksText, PwBookmarkData.class);
            String mBookKey = pwBookmarkData.getBookKey();
            if (!TextUtils.isEmpty(mBookKey)) {
                // An empty key in the backup leaves the current "bookkey" untouched instead of
                // blanking it.
                BookmarkPrefs.setString("bookkey", mBookKey);
            }


            // Gson builds List fields as ArrayList, which is why this downcast holds for parsed
            // data.
            ArrayList<BookGeckoBean> addBeans = (ArrayList<BookGeckoBean>) pwBookmarkData.getBookmarks();
            if (addBeans.size() <= 0) {
                return;
            }
            // On devices that are not enabled, the list is merged into parent "-2" on this thread.
            // On enabled devices, the whole list goes to BookmarkManager.saveGeckoBeans on the UI
            // thread instead.
            if (!DeviceUtils.isEnabled()) {
                BookmarkUtils.mergeBookmarks(addBeans, "-2",
                        null, null, null);
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BookmarkManager.saveGeckoBeans(addBeans);


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Same five-second pause as importBookmarks; it is skipped whenever an exception returned
        // earlier.
        try {
            Thread.sleep(5000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores what exportFonts wrote: fontdesc.back plus ttfcache and/or woffcache. unzipDir must
     * end with a separator because the file names are appended directly; restoreFromArchive's
     * temporary path does. Nothing is done unless the descriptor and at least one cache file
     * exist.
     */
    private void restoreFontFiles(String unzipDir) {
        try {
            File fontDescFile = new File(unzipDir + "fontdesc.back");
            if (!fontDescFile.exists()) {
                return;
            }
            File fontCacheFile = new File(unzipDir + "ttfcache");
            File fontCacheFilew = new File(unzipDir + "woffcache");
            if (!fontCacheFile.exists() && !fontCacheFilew.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(fontDescFile);
            String jsonText = FileUtils.readStreamText(fis);
            // Both keys must be present. JSONObject.getString throws for a missing key, and that
            // also skips the font file copies below.
            JSONObject jsonObject = new JSONObject(jsonText);
            BrowserSettings.setString("FONTABOT", jsonObject.getString("FONTABOT"));
            BrowserSettings.setString("UP_CHINAFONTNAME", jsonObject.getString("UP_CHINAFONTNAME"));

            // The current font file is deleted before the cached copy is written in its place, at
            // the path from FileUtils.getFontFilePath().
            if (fontCacheFile.exists()) {
                File file = new File(FileUtils.getFontFilePath());
                if (file.exists()) {
                    file.delete();
                }
                FileInputStream fisCacheFile = new FileInputStream(fontCacheFile);
                FileUtils.copyStream(fisCacheFile, new FileOutputStream(file));
            }

            if (fontCacheFilew.exists()) {
                // The woff target is the ttf path with ".ttf" replaced, so "fonts/a.ttf" becomes
                // "fonts/a.woff". This mirrors how exportFonts finds it.
                File file = new File(FileUtils.getFontFilePath().replace(".ttf", ".woff"));
                if (file.exists()) {
                    file.delete();
                }
                FileInputStream fisCacheFile = new FileInputStream(fontCacheFilew);
                FileUtils.copyStream(fisCacheFile, new FileOutputStream(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a tip dialog that does not auto-dismiss, then lists remote backups on a worker. A null
     * or empty list is turned into BackupNotFoundException, so showWebDavError shows the not-found
     * text. Other failures show their own message. On success, the tip is dismissed and the
     * selection sheet opens on the UI thread.
     */
    private void showWebDavImport() {
        progressDialog = TipDialog.build((AppCompatActivity) context).setMessage(getString(R.string.webdav_import_loading_list));
        progressDialog.showNoAutoDismiss();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    List<WebDAVUtil.RemoteFile> remoteFiles = new WebDAVUtil().listBackups(context);
                    if (remoteFiles == null || remoteFiles.isEmpty()) {
                        throw new WebDAVUtil.BackupNotFoundException("HTTP 404");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showWebDavImportSheet(remoteFiles);
                        }
                    });
                } catch (Exception e) {
                    showWebDavError(e);
                }
            }
        });
    }


    /**
     * Inserts every history entry with its original date, passing the raw URL for both URL
     * arguments. A failure on one entry ends the loop; entries already inserted stay in the
     * database.
     */
    public static void importHistory(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String backupJson = FileUtils.readStreamText(fileInputStream);
            ArrayList<HistoryChildBean> beans = BrowserConfig.getInstance().getGson().fromJson(backupJson, new TypeToken<ArrayList<HistoryChildBean>>() {
            }.getType());
            for (HistoryChildBean historyChildBean : beans) {
                HistoryDao.insertHistoryAtDate(historyChildBean.getRawTitle(), historyChildBean.getRawUrl(), historyChildBean.getRawUrl(), historyChildBean.getData());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only files named exactly bg.jpg and logo.png in the unzip folder are restored. Each is
     * copied into the app's external files folder, and the setting is pointed at the copy. Each
     * image has its own try block, so a failed background does not stop the logo.
     */
    private void restoreBackgroundImages(String unzipDir) {
        try {
            File bgDesFile = new File(unzipDir + "bg.jpg");
            if (bgDesFile.exists()) {
                // getExternalFilesDir receives the data directory's absolute path as its type
                // argument. importLauncherIcons unzips icons into this same folder.
                File bgFile = new File(context.
                        getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath(), "bg.jpg");
                FileUtils.copyStream(new FileInputStream(bgDesFile), new FileOutputStream(bgFile));
                BrowserSettings.setBg(bgFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File bgDesFile = new File(unzipDir + "logo.png");
            if (bgDesFile.exists()) {
                File bgFile = new File(context.
                        getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath(), "logo.png");
                FileUtils.copyStream(new FileInputStream(bgDesFile), new FileOutputStream(bgFile));
                BrowserSettings.setLogo(bgFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses a MySptBean list and passes every entry to MySptDao.upsertByMd5. Deciding whether a
     * script already exists, by its md5, is left to the DAO. A parse failure imports nothing, and
     * a failure partway keeps the scripts already written.
     */
    private void importJsScripts(File file) {
        try {
            ArrayList<MySptBean> mySptBeans = MySptDao.getAllParsed();
            FileInputStream fileInputStream = new FileInputStream(file);
            String backupJson = FileUtils.readStreamText(fileInputStream);
            ArrayList<MySptBean> beans = BrowserConfig.getInstance().getGson().fromJson(backupJson, new TypeToken<ArrayList<MySptBean>>() {
            }.getType());
            for (MySptBean iconBean : beans) {
                boolean has = false;
                for (MySptBean iconBean2 : mySptBeans) {
                    if (TextUtils.equals(iconBean.getMd5(), iconBean2.getMd5())) {
                        has = true;
                        break;
                    }
                }
                MySptDao.upsertByMd5(iconBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * launcher.back depends on its sibling icon.zip, which exportLauncherIcons writes into the
     * same folder. The zip path is derived by replacing the name, so
     * ".../backtemp_1/launcher.back" becomes ".../backtemp_1/icon.zip". The icons are unzipped
     * first so the image files are in place before LauncherIconUtils.filterAndSaveIcons compares
     * the backup against the existing icons. If the unzip throws, the JSON is never read.
     */
    private void importLauncherIcons(File file) {
        try {
            String zipIconPath = file.getAbsolutePath().replace("launcher.back", "icon.zip");
            ZipUtils.unzip(new File(zipIconPath),
                    context.
                            getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + "/");

            FileInputStream fileInputStream = new FileInputStream(file);
            String backupJson = FileUtils.readStreamText(fileInputStream);
            //过滤存在的
            ArrayList<LauncherIconBean> mLauncherIconBeans = LauncherIconDao.getAll();
            ArrayList<LauncherIconBean> beans = BrowserConfig.getInstance().getGson().fromJson(backupJson, new TypeToken<ArrayList<LauncherIconBean>>() {
            }.getType());
            LauncherIconUtils.filterAndSaveIcons(beans, mLauncherIconBeans, context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each CustSetting back to the store its storage field names: 0 means MmkvPrefs or
     * BrowserSettings, anything else means BookmarkPrefs. Because value is an Object, Gson parses
     * JSON numbers as Double, so a stored 4 arrives as 4.0 and is cast back to 4. An exception on
     * one entry stops the remaining entries.
     */
    private void importSettings(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String backupJson = FileUtils.readStreamText(fileInputStream);
            ArrayList<CustSetting> custSettings = BrowserConfig.getInstance().getGson().fromJson(backupJson, new TypeToken<ArrayList<CustSetting>>() {
            }.getType());
            for (CustSetting custSetting : custSettings) {
                String key = custSetting.key;
                Object o = custSetting.value;
                if (custSetting.storage == 0) {
                    // Layout, menu and toolbar strings are written only if isValidJson accepts
                    // them. Otherwise the entry is skipped and the current value is kept.
                    if (isProtectedSettingKey(key) && o instanceof String && !isValidJson((String) o)) {
                        continue;
                    }
                    // exportSettings writes PROGRESSCOLOR in its Integer table, so it arrives as a
                    // Double and goes through MmkvPrefs.putInt like other numbers. Booleans and
                    // strings fall through to BrowserSettings.putValue.
                    if (TextUtils.equals(custSetting.key, "PROGRESSCOLOR")) {
                        MmkvPrefs.putInt(key, (int) ((Double) o).doubleValue());
                    } else if (o instanceof Double) {
                        MmkvPrefs.putInt(key, (int) ((Double) o).doubleValue());
                    } else {
                        BrowserSettings.putValue(key, o);
                    }
                } else {
                    // The BookmarkPrefs side uses the same Double-to-int rule, for example a sort
                    // type of 2.0 is stored as 2. Other values go through putValue.
                    if (o instanceof Double) {
                        BookmarkPrefs.setInt(key, (int) ((Double) o).doubleValue());
                    } else {
                        BookmarkPrefs.putValue(key, o);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null or empty text and for any exception thrown while Gson parses the
     * whole input. It returns true only when parsing completes. The reader is closed in finally
     * whatever the outcome.
     */
    private boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(false);

        try {
            JsonParser.parseReader(reader);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    /**
     * Shows a wait dialog, then runs MmkvRescue.restoreFromBackup on a worker. Back on the UI
     * thread, TipDialog.dismiss closes the wait dialog. A failed result shows its message inside
     * the failure text, and a successful one leads to the restart prompt.
     */
    private void restoreMmkvBackup(String backupPath) {

        WaitDialog.show((AppCompatActivity) context,
                com.norvanex.modulebase.R.string.mmkv_restore_waiting);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                MmkvRescue.RestoreResult restoreResult =
                        MmkvRescue.restoreFromBackup(context, backupPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        if (!restoreResult.ok) {
                            MessageDialog.show((AppCompatActivity) context,
                                    getString(R.string.tip),
                                    getString(com.norvanex.modulebase.R.string.mmkv_restore_failed_message,
                                            restoreResult.message));
                            return;
                        }
                        showRestartPrompt();
                    }
                });
            }
        });
    }

    /**
     * Expects the shape exportExtensionStorage writes: an object with optional "local", "sync" and
     * "managed" members, each a flat key/value object. A store that is present is cleared before
     * it is refilled; one that is absent is left untouched. Every value is stored as text, so 5
     * becomes "5" and a nested object becomes its JSON string. A JSON null comes back from opt()
     * as JSONObject.NULL, not Java null, so it is stored as "null".
     */
    public static void restoreExtensionStorage(String jsonStr) {
        try {
            JSONObject backupObj = new JSONObject(jsonStr);
            String[] storeTypes = {"local", "sync", "managed"}; // 三种存储类型

            for (String type : storeTypes) {
                if (!backupObj.has(type)) continue; // 跳过不存在的 store 类型

                // 获取对应 store 类型的 MMKV ID
                String mmkvId = "extension_storage_" + type; // e.g., "extension_storage_local"
                MMKV mmkv = MMKV.mmkvWithID(mmkvId);
                JSONObject storeData = backupObj.getJSONObject(type);

                // 清空当前 store 的所有数据
                mmkv.clearAll();

                // 遍历并恢复键值对
                Iterator<String> keys = storeData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = storeData.opt(key);

                    if (value != null) {
                        // 直接存储 value 的字符串形式
                        mmkv.encode(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the three layout-related settings whose string values importSettings checks with
     * isValidJson before writing.
     */
    private boolean isProtectedSettingKey(String key) {
        return TextUtils.equals(key, BrowserSettings.LAYOUT_DATA)
                || TextUtils.equals(key, BrowserSettings.MENU_DATA)
                || TextUtils.equals(key, BrowserSettings.TOOLBAR_DATA);
    }


    /**
     * Local export: the sheet without the WebDAV panel.
     */
    private void showExportSheet() {
        showExportSheet(false);
    }

    /**
     * Offers six choices keyed back0 to back5, in the same order that exportAllData reads those
     * keys. Slot 2 is labelled as scripts in script mode and as plugin data otherwise. Check
     * changes are saved by createBackupOption as they happen. ExportCallback receives the dialog's
     * selections along with the webDav flag.
     */
    private void showExportSheet(boolean webDav) {
        boolean showScript = DeviceUtils.isScriptMode(context);
        ArrayList<BackupSelectDialog.BackupOption> options = new ArrayList<>();
        options.add(createBackupOption(getString(R.string.collect), "back0"));
        options.add(createBackupOption(getString(R.string.lightappsettle), "back1"));
        options.add(createBackupOption(getString(showScript ? R.string.script : R.string.plug_data), "back2"));
        options.add(createBackupOption(getString(R.string.custom_settle), "back3"));
        options.add(createBackupOption(getString(R.string.cl3), "back4"));
        options.add(createBackupOption(getString(R.string.password_data), "back5"));
        BackupSelectDialog dialog = new BackupSelectDialog(this)
                .setTexts(
                        getString(R.string.output_data),
                        getString(R.string.please_select_back),
                        getString(R.string.backup_sheet_multi_select),
                        getString(webDav ? R.string.webdav_export_note : R.string.backup_sheet_export_note),
                        getString(R.string.backup_sheet_start_export))
                .setIconStyle(
                        R.drawable.ic_backup_export,
                        R.drawable.bg_circle_amber_50,
                        Color.parseColor("#F59E0B"),
                        Color.parseColor("#FF9F0A"))
                .setOptions(options)
                .setConfirmListener(new ExportCallback(this, webDav));
        // In WebDAV mode, the "edit" link in the info panel closes this sheet and opens the config
        // dialog. After a successful save, it reopens the sheet in WebDAV mode.
        if (webDav) {
            showWebDavInfo(dialog, new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    showWebDavConfig(new Runnable() {
                        @Override
                        public void run() {
                            showExportSheet(true);
                        }
                    });
                }
            });
        }
        dialog.show();
    }

    /**
     * A prompt that cannot be cancelled; its single restart button hands over to
     * showChangeSuccessDialog from the base class.
     */
    private void showRestartPrompt() {
        MessageDialog.show((AppCompatActivity) context,
                getString(R.string.tip),
                getString(com.norvanex.modulebase.R.string.mmkv_restore_restart_message))
                .setOkButton(com.norvanex.modulebase.R.string.restart)
                .setCancelable(false)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        showChangeSuccessDialog();
                        return false;
                    }
                });
    }

    /**
     * Lists the MmkvRescue backups as single-select options keyed by path, with the first one
     * preselected and a subtitle from describeMmkvBackup. With no backups, only an explanatory
     * message is shown.
     */
    private void showMmkvRescue() {
        List<MmkvRescue.BackupEntry> backups = MmkvRescue.listBackups(context);
        if (backups == null || backups.isEmpty()) {
            MessageDialog.show((AppCompatActivity) context,
                    getString(R.string.tip),
                    getString(com.norvanex.modulebase.R.string.mmkv_rescue_empty_message));
            return;
        }
        ArrayList<BackupSelectDialog.BackupOption> options = new ArrayList<>();
        for (int i = 0; i < backups.size(); i++) {
            MmkvRescue.BackupEntry item = backups.get(i);
            options.add(new BackupSelectDialog.BackupOption(
                    item.name,
                    item.path,
                    i == 0)
                    .setSubtitle(describeMmkvBackup(item)));
        }
        new BackupSelectDialog(this)
                .setTexts(
                        getString(com.norvanex.modulebase.R.string.mmkv_rescue_entry_title),
                        getString(com.norvanex.modulebase.R.string.mmkv_rescue_select_subtitle),
                        getString(com.norvanex.modulebase.R.string.mmkv_rescue_badge_text),
                        getString(com.norvanex.modulebase.R.string.mmkv_rescue_warning_note),
                        getString(R.string.backup_sheet_start_restore))
                .setIconStyle(
                        R.drawable.ic_backup_restore,
                        R.drawable.bg_circle_blue_50,
                        Color.parseColor("#3B82F6"),
                        Color.parseColor("#0A84FF"))
                .setSingleSelect(true)
                .setOptions(options)
                .setConfirmListener(new BackupSelectDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(List<BackupSelectDialog.BackupOption> selectedOptions) {
                        // Takes the first option marked selected, restores it and stops. If
                        // nothing is selected, nothing happens.
                        for (BackupSelectDialog.BackupOption option : selectedOptions) {
                            if (!option.isSelected()) {
                                continue;
                            }
                            restoreMmkvBackup(option.getKey());
                            break;
                        }
                    }
                })
                .show();
    }

    /**
     * Runs on worker threads: the incoming intent, the WebDAV download and the file picker all
     * call it. It unzips into a fresh "backtemp_<millis>/" folder under the backup root. The
     * trailing slash matters because restoreFontFiles and restoreBackgroundImages append file
     * names to it directly. Each recognised top-level file becomes a row of {title, tag, absolute
     * path}. If nothing is recognised, the user sees the empty-restore message.
     */
    private void restoreFromArchive(String path) throws Exception {
        String tempRestorePath = FileUtils.getBackupRoot() + "/backtemp_" + System.currentTimeMillis() + "/";
        File tempRestoreFile = new File(tempRestorePath);
        if (!tempRestoreFile.exists()) {
            tempRestoreFile.mkdirs();
        }
        ZipUtils.unzip(new File(path), tempRestorePath);
        // Only the direct children of the temporary folder are matched by name. listFiles returns
        // null if the path is not a readable directory, and that case shows the same message as an
        // empty one.
        File[] restoreFiles = new File(tempRestorePath).listFiles();
        if (restoreFiles == null || 0 == restoreFiles.length) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    MessageDialog.show((AppCompatActivity) context,
                            getString(R.string.tip),
                            getString(R.string.backup_sheet_empty_restore));
                }
            });
            return;
        }
        ArrayList<String[]> restoreItems = new ArrayList<>();
        for (File file : restoreFiles) {
            String name = file.getName();
            if (TextUtils.equals(name, "bookmark.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.collect),
                        "backrestore0",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "launcher.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.lightappsettle),
                        "backrestore1",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "setting.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.custom_settle),
                        "backrestore3",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "plug.back")) {
                // Debug mode decides which script data is offered: plug.back only in debug mode,
                // js.back only outside it. importFromSet applies the same checks when importing.
                if (DeviceUtils.isDebugMode()) {
                    restoreItems.add(new String[]{
                            getString(R.string.plug_data),
                            "backrestore2",
                            file.getAbsolutePath()});
                }
            } else if (TextUtils.equals(name, "js.back")) {
                if (!DeviceUtils.isDebugMode()) {
                    restoreItems.add(new String[]{
                            getString(R.string.browser_js),
                            "backrestore2",
                            file.getAbsolutePath()});
                }
            } else if (TextUtils.equals(name, "tempjs.back")) {
                // tempjs.back, the extension storage dump, is offered only when neither debug mode
                // nor DeviceUtils.isEnabled() is true.
                if (!DeviceUtils.isDebugMode() && !DeviceUtils.isEnabled()) {
                    restoreItems.add(new String[]{
                            getString(R.string.browser_js),
                            "backrestore2",
                            file.getAbsolutePath()});
                }
            } else if (TextUtils.equals(name, "tempjs.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.browser_js),
                        "backrestore2",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "history.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.history_data),
                        "backrestore4",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "password.back")) {
                // password.back is offered in debug mode or on enabled devices. jspassword.back
                // and AllExtensions.zip are always offered, although importFromSet installs
                // AllExtensions.zip only on enabled devices.
                if (DeviceUtils.isDebugMode() || DeviceUtils.isEnabled()) {
                    restoreItems.add(new String[]{
                            getString(R.string.password_data),
                            "backrestore5",
                            file.getAbsolutePath()});
                }
            } else if (TextUtils.equals(name, "jspassword.back")) {
                restoreItems.add(new String[]{
                        getString(R.string.password_data),
                        "backrestore5",
                        file.getAbsolutePath()});
            } else if (TextUtils.equals(name, "AllExtensions.zip")) {
                restoreItems.add(new String[]{
                        getString(R.string.plug_data),
                        "backrestore2",
                        file.getAbsolutePath()});
            }
        }
        if (restoreItems.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    MessageDialog.show((AppCompatActivity) context,
                            getString(R.string.tip),
                            getString(R.string.backup_sheet_empty_restore));
                }
            });
            return;
        }
        // The temporary folder is passed along because importFromSet later reads fonts and images
        // from it; they are never offered as separate choices.
        showRestoreSheet(restoreItems, tempRestorePath);
    }

    /**
     * Every recognised file becomes an option keyed by its absolute path (item[2]) with title
     * item[0], and all start selected. The sheet is posted to the UI thread because this method is
     * called from workers.
     */
    private void showRestoreSheet(ArrayList<String[]> restoreItems, String unzipDir) {
        ArrayList<BackupSelectDialog.BackupOption> options = new ArrayList<>();
        for (String[] item : restoreItems) {
            options.add(new BackupSelectDialog.BackupOption(item[0], item[2], true));
        }
        runOnUiThread(new ShowRestoreSheetRunnable(this, options, unzipDir));
    }

    /**
     * Fills the three fields from the stored WebDAV config. Validation and saving are left to
     * ValidateClickListener, which also receives onSuccess. onSuccess is null when the dialog is
     * opened by a long press.
     */
    private void showWebDavConfig(Runnable onSuccess) {
        View content = getLayoutInflater().inflate(R.layout.dialog_webdav_config, null);
        EditText urlInput = content.findViewById(R.id.et_webdav_url);
        EditText usernameInput = content.findViewById(R.id.et_webdav_username);
        EditText passwordInput = content.findViewById(R.id.et_webdav_password);
        WebDAVUtil webDAVUtil = new WebDAVUtil();
        WebDAVUtil.Config config = webDAVUtil.getConfig(context);
        urlInput.setText(config.getUrl());
        usernameInput.setText(config.getUsername());
        passwordInput.setText(config.getPassword());

        MessageDialog.build((AppCompatActivity) context)
                .setTitle(R.string.webdav_config_title)
                .setMessage(getString(R.string.webdav_config_message, String.valueOf(10)))
                .setCustomView(content)
                .setCancelButton(R.string.cancel)
                .setOkButton(R.string.sure)
                .setOnOkButtonClickListener(new ValidateClickListener(this, urlInput, usernameInput, passwordInput, webDAVUtil, onSuccess))
                .show();
    }

    /**
     * May be called from any thread; it posts to the UI thread, clears both progress dialogs and
     * shows one message.
     */
    void showWebDavError(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                String message;
                // Messages are checked in order. "HTTP 403 Forbidden" gives the forbidden text, a
                // message such as "timeout" gives the text with the reason, and a null exception
                // or empty message gives the generic failure.
                if (e instanceof WebDAVUtil.BackupNotFoundException) {
                    message = getString(R.string.webdav_backup_not_found);
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())
                        && e.getMessage().contains("HTTP 403")) {
                    message = getString(R.string.webdav_action_forbidden);
                } else if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    message = getString(R.string.webdav_action_failed_with_reason, e.getMessage());
                } else {
                    message = getString(R.string.webdav_action_failed);
                }
                MessageDialog.show((AppCompatActivity) context,
                        getString(R.string.tip), message);
            }
        });
    }

    /**
     * Shows each remote backup as an option keyed by its remote path, with a size and time
     * subtitle and the first one preselected. The header badge shows the count.
     */
    private void showWebDavImportSheet(List<WebDAVUtil.RemoteFile> remoteFiles) {
        ArrayList<BackupSelectDialog.BackupOption> options = new ArrayList<>();
        for (int i = 0; i < remoteFiles.size(); i++) {
            WebDAVUtil.RemoteFile remoteFile = remoteFiles.get(i);
            options.add(new BackupSelectDialog.BackupOption(
                    remoteFile.getName(),
                    remoteFile.getPath(),
                    i == 0)
                    .setSubtitle(describeRemoteFile(remoteFile)));
        }
        BackupSelectDialog dialog = new BackupSelectDialog(this)
                .setTexts(
                        getString(R.string.webdav_import_data),
                        getString(R.string.webdav_import_select_file),
                        getString(R.string.webdav_backup_count, remoteFiles.size()),
                        getString(R.string.webdav_import_select_note),
                        getString(R.string.backup_sheet_start_restore))
                .setIconStyle(
                        R.drawable.ic_backup_restore,
                        R.drawable.bg_circle_blue_50,
                        Color.parseColor("#3B82F6"),
                        Color.parseColor("#0A84FF"))
                .setSingleSelect(true)
                .setOptions(options)
                .setConfirmListener(new BackupSelectDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(List<BackupSelectDialog.BackupOption> selectedOptions) {
                        // The selected key is matched back to its RemoteFile by path, and the
                        // first match is downloaded before returning.
                        for (BackupSelectDialog.BackupOption option : selectedOptions) {
                            if (!option.isSelected()) {
                                continue;
                            }
                            for (WebDAVUtil.RemoteFile file : remoteFiles) {
                                if (TextUtils.equals(file.getPath(), option.getKey())) {
                                    downloadWebDavBackup(file);
                                    return;
                                }
                            }
                        }
                    }
                });
        // Editing the config from this sheet closes it, and after a successful save the remote
        // list is fetched again.
        showWebDavInfo(dialog, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showWebDavConfig(new Runnable() {
                    @Override
                    public void run() {
                        showWebDavImport();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Safe to call from a worker because the work is posted to the UI thread; it does nothing once
     * the activity is finishing. It dismisses any tip dialog so that only the transfer dialog
     * shows. Uploads get the amber export icon and downloads the blue restore icon, each with its
     * own hint text.
     */
    void showTransferDialog(boolean upload, String title, String stage,
                            int percent, long current, long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                try {
                    TipDialog.dismiss();
                } catch (Exception ignored) {
                }
                ensureTransferDialog();
                if (transferDialog == null) {
                    return;
                }
                int iconRes = upload ? R.drawable.ic_backup_export : R.drawable.ic_backup_restore;
                int accentColor = upload ? Color.parseColor("#F59E0B") : Color.parseColor("#0A84FF");
                int bgColor = upload ? Color.parseColor("#FFF7ED") : Color.parseColor("#EFF6FF");
                if (iconView != null) {
                    iconView.setImageResource(iconRes);
                    iconView.setColorFilter(accentColor);
                }
                // The icon's parent is the circular wrapper whose GradientDrawable background is
                // recoloured. mutate() gives it its own drawable state, so the colour change does
                // not spread to other views sharing that drawable.
                View iconWrap = iconView == null ? null : (View) iconView.getParent();
                if (iconWrap != null && iconWrap.getBackground() instanceof GradientDrawable) {
                    ((GradientDrawable) iconWrap.getBackground().mutate()).setColor(bgColor);
                }
                if (hintView != null) {
                    hintView.setText(upload
                            ? R.string.webdav_transfer_hint_keep_latest
                            : R.string.webdav_transfer_hint_secure);
                }
                updateTransferDialog(title, stage, percent, current, total);
                // The same dialog is reused across transfers and is only shown if it is not
                // already visible.
                if (!transferDialog.isShowing()) {
                    transferDialog.show();
                }
            }
        });
    }

    /**
     * Blocking export that runs on a worker; it reports each stage through updateProgressMessage.
     * It returns the archive path, null when the storage permission check fails, or the exception
     * message when the bookmark step throws. Each section runs only if its back0 to back5 flag is
     * true, and every flag defaults to true.
     */
    String exportAllData() {
        boolean[] selectedBack = new boolean[]{
                BookmarkPrefs.getBoolean("back0", true),
                BookmarkPrefs.getBoolean("back1", true),
                BookmarkPrefs.getBoolean("back2", true),
                BookmarkPrefs.getBoolean("back3", true),
                BookmarkPrefs.getBoolean("back4", true),
                BookmarkPrefs.getBoolean("back5", true)
        };

        SimpleDateFormat formatter = new SimpleDateFormat("MMdd_HHmm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // The folder name follows the pattern "MMdd_HHmm", so two exports started within the same
        // minute use the same folder and archive name.
        String path = FileUtils.getBackupRoot() + "/" + "yjdata_" + formatter.format(curDate);
        if (!FileUtils.checkStoragePermission(context, getString(R.string.permission_outback))) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only the bookmark step returns early on an error. The export helpers defined in this
        // class catch and log their own failures, so the export continues without that section.
        if (selectedBack[0]) {
            try {
                updateProgressMessage(getString(R.string.is_back_book));
                exportBookmarks(path);
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }
        if (selectedBack[1]) {
            updateProgressMessage(getString(R.string.is_back_home));
            exportLauncherIcons(path);
        }
        // Plugin data is exported in one of three ways. PrivacyBackupHelper handles it when it
        // can. On enabled devices, the extensions are rebuilt from the cached list. Otherwise
        // script data is written.
        if (selectedBack[2]) {
            updateProgressMessage(getString(R.string.is_back_plug));
            if (PrivacyBackupHelper.canExportExtensions()) {
                PrivacyBackupHelper.exportExtensions(path);
            } else if (DeviceUtils.isEnabled()) {
                try {
                    String pluginInfos = BookmarkPrefs.getString("PLUGLISTSCACHE", "");
                    if (!TextUtils.isEmpty(pluginInfos)) {
                        ArrayList<ChromeCrxBean> chromeCrxBeans = BrowserConfig.getInstance().getGson().fromJson(pluginInfos, new TypeToken<ArrayList<ChromeCrxBean>>() {
                        }.getType());
                        ArrayList<String> tempCRXS = new ArrayList<>();
                        HashSet<String> tempUninstall = new HashSet<>();
                        ArrayList<String> localCRXS = new ArrayList<>();
                        // For each cached extension, the code first tries a fresh download from
                        // the cloud detail into "<backupRoot>/<id>.crx". If that fails, it falls
                        // back to the installed crx path. With neither, the id goes into the
                        // uninstall set. An exception for one extension is logged and the loop
                        // moves on.
                        for (ChromeCrxBean crxBean : chromeCrxBeans) {
                            boolean needDown = false;
                            try {
                                ShopHaveBean.DetailBean detailBean = CloudApiClient.getInstance().getExtensionDetail(crxBean.getId(), crxBean.getVersion());
                                updateProgressMessage(getString(R.string.back_up) + crxBean.getName());
                                try {
                                    if (detailBean != null && !TextUtils.isEmpty(detailBean.getDownloadurl())) {
                                        needDown = FileDownloader.download(detailBean.getDownloadurl(),
                                                null,
                                                FileUtils.getBackupRoot() + "/" + crxBean.getId() + ".crx");

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    needDown = false;
                                }
                                if (needDown) {
                                    tempCRXS.add(FileUtils.getBackupRoot() + "/" + crxBean.getId() + ".crx");
                                } else {
                                    String crxPath = crxBean.getPath();
                                    if (TextUtils.isEmpty(crxPath)) {
                                        tempUninstall.add(crxBean.getId());
                                    } else {
                                        localCRXS.add(crxPath);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ExtensionBackup.exportExtensions(context, path, tempCRXS, tempUninstall, localCRXS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With SCRIPTMANAGER at 0, the extension storage JSON is written to tempjs.back,
                // and nothing is written when it comes back null. Any other value exports the
                // script list to js.back.
                if (MmkvPrefs.getInt("SCRIPTMANAGER", 0) == 0) {
                    try {
                        String js = exportExtensionStorage();
                        if (js != null) {
                            FileUtils.writeFileText(new File(path + "/tempjs.back"), js);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    exportJsScripts(path);
                }
            }
        }
        // The settings step also writes fonts and background images. This matches importFromSet,
        // whose setting.back branch restores all three.
        if (selectedBack[3]) {
            updateProgressMessage(getString(R.string.is_back_settle));
            exportSettings(path);
            exportFonts(path);
            exportBackgroundImages(path);
        }
        if (selectedBack[4]) {
            updateProgressMessage(getString(R.string.is_back_hs));
            exportHistory(path);
        }
        if (selectedBack[5]) {
            updateProgressMessage(getString(R.string.is_back_pw));
            PrivacyBackupHelper.backupPasswordFile(path);
        }
        // The working folder is deleted after the zip attempt whatever its outcome, and the
        // returned value is the ".back" archive path.
        try {
            ZipUtils.zip(path, path + ".back");
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebUtils.deleteRecursively(new File(path));
        return path + ".back";
    }

    /**
     * Sends each chosen path to its importer by file name. The set is a HashSet, so the order
     * across file types is not fixed. The work is blocking file and database work, including
     * five-second pauses after bookmark imports. tempRestorePath is the unzip folder, needed for
     * the font and image files, which are not listed separately.
     */
    void importFromSet(HashSet<String> restorePaths, String tempRestorePath) {
        for (String line : restorePaths) {
            File restoreFile = new File(line);
            String name = restoreFile.getName();
            if (TextUtils.equals(name, "bookmark.back")) {
                importBookmarks(restoreFile);
                // Password-protected bookmarks travel in the sibling bookmarkpw.back, which is
                // imported whenever it exists next to the chosen bookmark.back.
                File pwFile = new File(line.replace("bookmark.back", "bookmarkpw.back"));
                if (pwFile.exists()) {
                    importPasswordBookmarks(pwFile);
                }
            } else if (TextUtils.equals(name, "launcher.back")) {
                importLauncherIcons(restoreFile);
            } else if (TextUtils.equals(name, "setting.back")) {
                importSettings(restoreFile);
                restoreFontFiles(tempRestorePath);
                restoreBackgroundImages(tempRestorePath);
            } else if (TextUtils.equals(name, "plug.back")) {
                // The plugin archive is installed only in debug mode, the same condition
                // restoreFromArchive uses to offer it.
                if (DeviceUtils.isDebugMode()) {
                    try {
                        PrivacyBackupHelper.installExtensions(context, restoreFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(name, "AllExtensions.zip")) {
                // AllExtensions.zip is always offered but installed only when
                // DeviceUtils.isEnabled() is true.
                if (DeviceUtils.isEnabled()) {
                    try {
                        PrivacyBackupHelper.installExtensions(context, restoreFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(name, "js.back")) {
                if (!DeviceUtils.isDebugMode()) {
                    importJsScripts(restoreFile);
                }
            } else if (TextUtils.equals(name, "tempjs.back")) {
                // The extension storage dump is read in full and handed to
                // restoreExtensionStorage, which clears and refills each store it contains.
                try {
                    FileInputStream fileInputStream = new FileInputStream(restoreFile);
                    String json = FileUtils.readStreamText(fileInputStream);
                    restoreExtensionStorage(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (TextUtils.equals(name, "password.back")) {
                // On enabled devices, password.back is parsed into an autofill bean and restored.
                // Otherwise the file goes unparsed to PrivacyBackupHelper.importFile.
                if (DeviceUtils.isEnabled()) {
                    BackUpChromeBean curBean = PasswordBackupParser.parsePasswordBackup(restoreFile);
                    if (curBean != null) {
                        PrivacyBackupHelper.restoreAutoFill(curBean);
                    }
                } else {
                    PrivacyBackupHelper.importFile(restoreFile);
                }
            } else if (TextUtils.equals(name, "history.back")) {
                importHistory(restoreFile);
            } else if (TextUtils.equals(name, "jspassword.back")) {
                // Parsing returns null for content it cannot use, and then nothing is restored.
                BackUpChromeBean curBean = PasswordBackupParser.parseJsPasswordBackup(restoreFile);
                if (curBean != null) {
                    PrivacyBackupHelper.restoreAutoFill(curBean);
                }
            } else if (TextUtils.equals(name, "chromepassword.back")) {
                BackUpChromeBean curBean = PasswordBackupParser.parseChromePasswordBackup(restoreFile);
                if (curBean != null) {
                    PrivacyBackupHelper.restoreAutoFill(curBean);
                }
            }
        }
    }

    /**
     * Reads the "importUrl" extra on a worker and restores from it. A missing extra does nothing.
     * Any exception, including a bad archive, is dropped without a dialog.
     */
    private void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = intent.getStringExtra("importUrl");
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    path = path.replace("file://", "");
                    restoreFromArchive(path);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Posts a progress update from a worker. Passing a null title leaves the current title in
     * place.
     */
    private void postTransferProgress(String stage, int percent, long current, long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTransferDialog(null, stage, percent, current, total);
            }
        });
    }

    /**
     * Called from workers during export. It updates whichever progress UI exists: the tip dialog's
     * message and, while the transfer dialog is showing, its stage line.
     */
    private void updateProgressMessage(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(message);
                }
                if (transferDialog != null && transferDialog.isShowing() && stageView != null) {
                    stageView.setText(message);
                }
            }
        });
    }

    /**
     * Blocking upload of a finished archive, reporting byte progress through postTransferProgress.
     * The local zip is deleted only after upload returns. An exception skips the deletion, and
     * showWebDavError reports it. On success, the remote path is shown and onInitialized rebuilds
     * the list.
     */
    void uploadToWebDav(String zipPath) {
        try {
            File zipFile = new File(zipPath);
            showTransferDialog(true, getString(R.string.webdav_transfer_upload_title),
                    getString(R.string.webdav_transfer_stage_preparing), 0, 0, zipFile.length());
            WebDAVUtil webDAVUtil = new WebDAVUtil();
            String remotePath = webDAVUtil.upload(context, zipFile, new WebDAVUtil.ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    postTransferProgress(getString(R.string.webdav_transfer_stage_uploading),
                            computePercent(current, total), current, total);
                }
            });
            WebUtils.deleteRecursively(zipFile);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    MessageDialog.show((AppCompatActivity) context,
                            getString(R.string.tip),
                            getString(R.string.webdav_export_success_message, remotePath));
                    onInitialized();
                }
            });
        } catch (Exception e) {
            showWebDavError(e);
        }
    }

    /**
     * Must run on the UI thread and does nothing before ensureTransferDialog has built the dialog.
     * Empty title or stage leaves the old text. The percent is clamped to 0–100, so 130 shows as
     * 100 and -4 as 0.
     */
    private void updateTransferDialog(String title, String stage, int percent, long current, long total) {
        if (transferDialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(stage) && stageView != null) {
            stageView.setText(stage);
        }
        int safePercent = Math.max(0, Math.min(percent, 100));
        if (progressBar != null) {
            progressBar.setProgress(safePercent);
        }
        if (percentView != null) {
            percentView.setText(safePercent + "%");
        }
        if (detailView != null) {
            detailView.setText(formatTransferDetail(current, total));
        }
    }

    /**
     * Adds the "current WebDAV account" panel to a sheet only when a URL is configured. An empty
     * username is shown as the placeholder text. onEditConfig runs when the panel's edit action is
     * used.
     */
    private void showWebDavInfo(BackupSelectDialog dialog, Runnable onEditConfig) {
        if (dialog == null) {
            return;
        }
        WebDAVUtil.Config config = new WebDAVUtil().getConfig(context);
        if (TextUtils.isEmpty(config.getUrl())) {
            return;
        }
        String username = TextUtils.isEmpty(config.getUsername())
                ? getString(R.string.webdav_account_empty)
                : config.getUsername();
        dialog.setInfo(
                getString(R.string.webdav_info_title),
                getString(R.string.webdav_info_content,
                        config.getUrl(),
                        username,
                        10),
                getString(R.string.webdav_edit_config),
                onEditConfig);
    }

    /**
     * Writes two files: bookmark.back with the plain tree under parent "0", and bookmarkpw.back
     * with the "-2" tree plus the bookmark key as DES-encrypted JSON. Unlike the other exporters
     * it throws, which is what lets exportAllData abort on a bookmark failure.
     */
    private void exportBookmarks(String path) throws Exception {
        ArrayList<BookGeckoBean> beans = BookmarkDao.loadTreeBeans("0");
        String bookmarksJson = BrowserConfig.getInstance().getGson().toJson(beans);
        File bookmarkFile = new File(path + "/bookmark.back");
        if (!bookmarkFile.exists()) {
            bookmarkFile.createNewFile();
        }
        FileUtils.writeFileText(bookmarkFile, bookmarksJson);

        ArrayList<BookGeckoBean> beans_pw = BookmarkDao.loadTreeBeans("-2");

        PwBookmarkData pwBookmarkData = new PwBookmarkData();
        pwBookmarkData.setBookKey(BookmarkPrefs.getString("bookkey", ""));
        pwBookmarkData.setBookmarks(beans_pw);

        String pwBookmarksText = BrowserConfig.getInstance().getGson().toJson(pwBookmarkData);
        pwBookmarksText = new DesCipher("YOUR_BOOKMARK_KEY").encrypt(pwBookmarksText);
        File pwBookmarkFile = new File(path + "/bookmarkpw.back");
        if (!pwBookmarkFile.exists()) {
            pwBookmarkFile.createNewFile();
        }
        FileUtils.writeFileText(pwBookmarkFile, pwBookmarksText);


    }

    /**
     * Each table row pairs a key with a default and is passed with a value type and a preferences
     * class to CustSetting.parseSettings, which adds entries to custSettings. The list is saved as
     * JSON in setting.back, and importSettings later sends every entry back to a store by its
     * storage field.
     */
    private void exportSettings(String path) {
        try {
            ArrayList<CustSetting> custSettings = new ArrayList<>();
            String[][] normalData = new String[][]{
                    {FeatureKeys.GENERAL_SWITCH, "1"},
                    {"fontsizewhithsys", "0"},
                    {"withsys", "0"},
                    {BrowserSettings.ENGINESTATE, "0"},
                    {"STATUSCOLOR", "0"},
                    {"UserPreference_instead", "0"},
                    {"POWERSMALLWEBMSG", "1"},
                    {"BOTTOMCENTER", "1"},
                    {"BOTTOMMATCH", "1"},
                    {"MINIMUNSIZE", "1"},
                    {"DETECTDOWNLOADFILE", "0"},
                    {"logoshow", "0"},
                    {"V8_BOTTOM_HOME_BLUR_SHOW", "0"}
            };
            CustSetting.parseSettings(normalData, custSettings, Boolean.class, BrowserSettings.class);
            normalData = new String[][]{
                    {"enginev3", "default"},
                    {"engine_0", ""},
                    {"BOTTOMVIEWv4", ""},
                    {"destoryurlv2", ""},
                    {"KEY_DEVICE_ID", ""}
            };
            CustSetting.parseSettings(normalData, custSettings, String.class, BrowserSettings.class);
            // A home style above the highest kernel state that is accepted is replaced with
            // BrowserKernel.OLD's state before it becomes the default.
            int homeStyle = BaseApplication.getAppContext().getHomeTheme();
            if (homeStyle > BrowserKernel.QUARK.getState()) {
                homeStyle = BrowserKernel.OLD.getState();
            }
            normalData = new String[][]{
                    {"autostorev2", DeviceUtils.isEnabled() ? "1" : "0"},
                    {"autostoresettle", "4"},
                    {"bottomthemev3", "" + UaMimicryMode.NEWMIMICRY.getState()},
                    {"xiaoqiuposv2", "0"},
                    {"BOTTOMVIEWSTYLE", "" + homeStyle},
                    {"PROGRESSCOLOR", "" + getResources().getColor(R.color.colorAccent)},
                    {BrowserSettings.DISPLAY_MODE, "0"},
                    {"RESIDE_SIMPLE_DEFAULT_HEIGHT", "80"},
                    {"PAGELIE_RIGHT", "4"},
                    {"PAGELIE", "4"},
                    {"BOTTOMHIDEMODE", "0"}
            };
            CustSetting.parseSettings(normalData, custSettings, Integer.class, BrowserSettings.class);


            normalData = new String[][]{
                    {"ZHINENGDIAODU", "0"},
                    {"openLx", "0"},
                    {"isUselishi", "0"},
                    {"USECOLLECT", "0"},
                    {"USESEARCHHISTORY", "0"},
                    {"CLEARSECOND", "0"},
                    {"drwpic", (DeviceUtils.isScriptMode(context) || DeviceUtils.isOfficial()) ? "1" : "0"},
                    {"UserPreference_autosmallv2", "0"},
                    {"READMODE", "0"},
                    {FeatureKeys.READING_SWITCH, "0"},
                    {"CLASSTOP", "1"},
                    {"BOOKOPENTYPE", "1"},
                    {"WEBMENU_URL", "1"},


                    {"SCALEFITXTXT", "1"},
                    {"CLEATTABKEEPCURRENT", "1"},
                    {"MENUINDICATORSHOW", "1"},
                    {"MEDIAHELP", "0"},
                    {"MEDIAHELPSHOW", "0"},
                    {"HIDETIEHI", "1"},
                    {FeatureKeys.MEDIA_SWITCH, "0"},
                    {FeatureKeys.TIP_SWITCH, "0"},
                    {FeatureKeys.HINT_SWITCH, "0"},

                    {"BACKGEO", "0"},

                    {"SHOWICON_PLUG", "1"},
                    {FeatureKeys.ICON_SWITCH, "0"},

                    {"FOLD_PAD", "0"},
                    {"FOLD_UA", "1"},

                    {"MUTILINKJUSTONE", "1"},
                    {"REEMBERLASTPATH", "0"},

                    {"HISTORYOPENTYPE", "0"},
                    {FeatureKeys.MSGTOP, "1"},
                    {"QRCODEDIRECTGO", "0"},
                    {FeatureKeys.SCAN_SWITCH, "0"},
                    {"USERFLOATSHOWBOTTOM", "0"}
            };

            CustSetting.parseSettings(normalData, custSettings, Boolean.class, BookmarkPrefs.class);

            normalData = new String[][]{
                    {"RESIDEDATAv3", ""},
                    {"RESIDEDATA_LEFTv2", ""},
                    {"CACHE_USERAGENT", ""},
                    {"SEARCHV2LOCALCACHEv2", "[ { \"title\": \"百度\", \"icon\": \"\", \"url\": \"https://m.baidu.com/s?from=YOUR_BAIDU_CHANNEL&word=%s\", \"preload\":0, \"netId\":0 }, { \"title\": \"秘塔Ai\", \"icon\": \"\", \"url\": \"https://metaso.cn?q=%s&s=YOUR_METASO_CHANNEL&referrer_s=YOUR_METASO_CHANNEL\", \"preload\":1, \"netId\":60 }, { \"title\": \"搜狗\", \"icon\": \"\", \"url\": \"https://m.sogou.com/web/searchList.jsp?bddn=YOUR_SOGOU_BDDN&brnd=YOUR_SOGOU_BRND&keyword=%s\", \"preload\":1, \"netId\":2 },{ \"title\": \"夸克\", \"icon\": \"\", \"url\": \"https://m.sm.cn/s?from=YOUR_SM_CHANNEL&q=%s\", \"preload\":0, \"netId\":23 }, { \"title\": \"头条搜索\", \"icon\": \"\", \"url\": \"https://m.toutiao.com/search?keyword=%s\", \"preload\":0, \"netId\":4 }, { \"title\": \"必应\", \"icon\": \"\", \"url\": \"https://cn.bing.com/search?q=%s\", \"preload\":0, \"netId\":5 }, { \"title\": \"夸克百科\", \"icon\": \"\", \"url\": \"https://yz.m.sm.cn/s?from=YOUR_SM_CHANNEL&q=%s夸克百科\", \"preload\":0, \"netId\":8 }, { \"title\": \"360百科\", \"icon\": \"\", \"url\": \"https://m.baike.so.com/api/doc/search?word=%s&c=doc&a=search\", \"preload\":0, \"netId\":6 }, { \"title\": \"头条百科\", \"icon\": \"\", \"url\": \"https://m.baike.com/search?keyword=%s&baike_source=msite\", \"preload\":0, \"netId\":7 }, { \"title\": \"Google\", \"icon\": \"\", \"url\": \"https://www.google.com/search?q=%s\", \"preload\":1, \"netId\":22 } ]"},
                    {"NEWV2LOCALCACHEv2", ""},
                    {"SEARCHVIEWV2LOCALCACHEv6", ""},
                    {"GECKOID2CRXID", ""},
                    {"BOTTOMWEIGHT", ""},
                    {"MINIMUNSIZE", ""},
                    {"MENU_LINKSv2", ""},
                    {"NOFRESHLIST", ""},
                    {"HOMEBGTOPV", ""},
                    {"HOMEBGV", ""},
                    {"CUSTCOMHTMLCSS", ""},
                    {"CUSTCOMHTML", ""}
            };
            CustSetting.parseSettings(normalData, custSettings, String.class, BookmarkPrefs.class);


            normalData = new String[][]{
                    {FeatureKeys.MENU_LAYOUT, "1"},
                    {"USERNERSIONv2", "0"},
                    {"ONLONGSPEED", "3"},

                    {BookmarkPrefs.LIST_STYLE, "0"},
                    {"BOOKMARKSORTTYPE", "0"},
                    {"BOOKMARKSORTTYPEPC", "0"},
                    {"BOOKMARK_DEFAULT_HOME", "0"},
                    {FeatureKeys.X5GET, DeviceUtils.supportsX5() ? "1" : "0"},
                    {"HOMEBOTTOMBALLPLACE", "0"},
                    {"SEARCHSTYLE", "1"},
                    {"SEARCHSTYLEPAD", "0"},
                    {FeatureKeys.USERJSFORXNADEl, "1"},
                    {"VIDEOCLOSEONTAP", "0"},
                    {"VIDEOCLOSEONLONGTAP", "1"},
                    {"HOMEBGVCOLOR", "-1"},
                    {"SOOMMODE", "0"},
                    {"PADUSERPCPAGE", "0"},
                    {"V8_BOTTOM_AI_CLICK_ACTIONv2", "-1"}
            };

            // Also exports the dynamic "CUTOMBOTTOM*" integer keys that exist in BookmarkPrefs,
            // except "CUTOMBOTTOM_v3", each read with -1 as its fallback.
            String[] keys = BookmarkPrefs.getAllKeys();
            HashMap<String, Integer> cusrBottomKey = new HashMap<>();
            for (String temp : keys) {
                if (temp.startsWith("CUTOMBOTTOM") && !TextUtils.equals(temp, "CUTOMBOTTOM_v3")) {
                    int value = BookmarkPrefs.getInt(temp, -1);
                    cusrBottomKey.put(temp, value);
                }
            }

            // The fixed table has 18 rows, so two dynamic keys give a 20-row array with the
            // dynamic ones at indexes 18 and 19. System.arraycopy copies the row references, not
            // the strings.
            String[][] data = new String[normalData.length + cusrBottomKey.size()][2];
            System.arraycopy(normalData, 0, data, 0, normalData.length);
            int index = normalData.length;
            for (String key : cusrBottomKey.keySet()) {
                data[index][0] = key;
                data[index][1] = String.valueOf(cusrBottomKey.get(key));
                index++;
            }
            CustSetting.parseSettings(data, custSettings, Integer.class, BookmarkPrefs.class);

            String json = BrowserConfig.getInstance().getGson().toJson(custSettings);
            File file = new File(path + "/setting.back");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileText(file, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes fontdesc.back plus ttfcache and/or woffcache, the layout restoreFontFiles expects.
     * Both UP_CHINAFONTNAME and FONTABOT must be non-empty, otherwise nothing is written.
     * Exceptions are swallowed without logging.
     */
    private void exportFonts(String path) {
        String fontName = MmkvPrefs.getString("UP_CHINAFONTNAME", "");
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UP_CHINAFONTNAME", fontName);
            String abo = MmkvPrefs.getString("FONTABOT", "");
            if (TextUtils.isEmpty(abo)) {
                return;
            }

            jsonObject.put("FONTABOT", abo);
            File fontFile = new File(path + "/fontdesc.back");
            if (!fontFile.exists()) {
                fontFile.createNewFile();
            }
            FileUtils.writeFileText(fontFile, jsonObject.toString());

            File font = new File(FileUtils.getFontFilePath());
            if (font.exists()) {

                FileInputStream fisFont = new FileInputStream(font);
                File cachefontFile = new File(path + "/ttfcache");
                FileUtils.copyStream(fisFont, new FileOutputStream(cachefontFile));
            }

            font = new File(FileUtils.getFontFilePath().replace(".ttf", ".woff"));
            if (font.exists()) {

                FileInputStream fisFont = new FileInputStream(font);
                File cachefontFile = new File(path + "/woffcache");
                FileUtils.copyStream(fisFont, new FileOutputStream(cachefontFile));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the active history rows through the cursor into HistoryChildBean objects, writes them
     * as JSON to history.back, and logs any failure. importHistory reads the file back, keeping
     * each row's date.
     */
    public static void exportHistory(String path) {
        try {
            Cursor cursor = HistoryDao.queryActiveHistory();
            ArrayList<HistoryChildBean> beans = new ArrayList<>();
            while (cursor.moveToNext()) {
                long year_IDID = cursor.getLong(cursor.getColumnIndex("_id"));
                String year_TITLE = cursor.getString(
                        cursor.getColumnIndex("TITLE"));
                String year_URL = cursor.getString(
                        cursor.getColumnIndex("URL"));
                String year_FAVICON = cursor.getString(
                        cursor.getColumnIndex("FAVICON"));
                Long year_DATE = cursor.getLong(
                        cursor.getColumnIndex("DATE"));
                beans.add(new HistoryChildBean(year_IDID, year_TITLE, year_URL, year_FAVICON, year_DATE));
            }
            String backupJson = BrowserConfig.getInstance().getGson().toJson(beans);
            File file = new File(path + "/history.back");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileText(file, backupJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes icon.zip with the cached icon images before launcher.back with the icon records.
     * importLauncherIcons expects both files side by side.
     */
    private void exportLauncherIcons(String desDir) {
        try {
            ArrayList<LauncherIconBean> beans = LauncherIconDao.getAll();
            // 压缩icon
            LauncherIconUtils.cacheLauncherIcons(beans, desDir + "/icon.zip", context);
            String backupJson = BrowserConfig.getInstance().getGson().toJson(beans);
            File file = new File(desDir + "/launcher.back");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileText(file, backupJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the background and logo files under their own file names. restoreBackgroundImages
     * only picks up files named bg.jpg and logo.png.
     */
    private void exportBackgroundImages(String path) {
        try {
            String bgPath = BrowserSettings.getBg();
            if (((!TextUtils.isEmpty(bgPath)))) {
                File bgFile = new File(bgPath);
                if (bgFile.exists()) {
                    FileUtils.copyStream(new FileInputStream(bgFile), new FileOutputStream(new File(path + "/" + bgFile.getName())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String bgPath = BrowserSettings.getLogo();
            if (((!TextUtils.isEmpty(bgPath)))) {
                File bgFile = new File(bgPath);
                if (bgFile.exists()) {
                    FileUtils.copyStream(new FileInputStream(bgFile), new FileOutputStream(new File(path + "/" + bgFile.getName())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the parsed script list as JSON to js.back; importJsScripts reads it back and upserts
     * each entry by md5.
     */
    private void exportJsScripts(String path) {
        try {
            ArrayList<MySptBean> beans = MySptDao.getAllParsed();
            String backupJson = BrowserConfig.getInstance().getGson().toJson(beans);
            File file = new File(path + "/js.back");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileText(file, backupJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The initial check state comes from BookmarkPrefs under the option key, defaulting to true.
     * Every toggle is saved immediately, so exportAllData sees the same selection when it reads
     * back0 to back5.
     */
    private BackupSelectDialog.BackupOption createBackupOption(String title, String key) {
        return new BackupSelectDialog.BackupOption(title, key, BookmarkPrefs.getBoolean(key, true))
                .setCheckListener(new BackupSelectDialog.OptionCheckListener() {
                    @Override
                    public void onOptionChanged(BackupSelectDialog.BackupOption option, boolean checked) {
                        BookmarkPrefs.setBoolean(option.getKey(), checked);
                    }
                });
    }

    /**
     * Subtitle built from the backup time, or an "unknown" text when it is empty, and the file
     * count. A null entry gives an empty string.
     */
    private String describeMmkvBackup(MmkvRescue.BackupEntry item) {
        if (item == null) {
            return "";
        }
        String time = TextUtils.isEmpty(item.time)
                ? getString(com.norvanex.modulebase.R.string.mmkv_restore_latest_backup_unknown)
                : item.time;
        return getString(com.norvanex.modulebase.R.string.mmkv_rescue_backup_item_subtitle,
                time,
                String.valueOf(item.fileCount));
    }

    /**
     * Gives the human-readable size, or "unknown" for a negative size, then "  |  " and the
     * formatted modified time. A modified time of zero or less gives the size alone.
     */
    private String describeRemoteFile(WebDAVUtil.RemoteFile remoteFile) {
        if (remoteFile == null) {
            return "";
        }
        String size = remoteFile.getSize() >= 0
                ? Formatter.formatFileSize(context, remoteFile.getSize())
                : getString(R.string.webdav_file_size_unknown);
        if (remoteFile.getModified() <= 0) {
            return size;
        }
        return size + "  |  " + formatTime(remoteFile.getModified());
    }

    /**
     * A negative current value is shown as 0 bytes. A total of zero or less uses the "current
     * only" text instead of "current of total".
     */
    private String formatTransferDetail(long current, long total) {
        String currentText = Formatter.formatFileSize(context, Math.max(current, 0));
        if (total > 0) {
            return getString(R.string.webdav_transfer_detail_known,
                    currentText,
                    Formatter.formatFileSize(context, total));
        }
        return getString(R.string.webdav_transfer_detail_unknown, currentText);
    }

    /**
     * With a known total, the current value is clamped to 0..total and scaled: 512 of 2048 gives
     * 25, and 3000 of 2048 gives 100. With an unknown total, it shows 5 once any bytes have moved
     * and 0 before.
     */
    private int computePercent(long current, long total) {
        if (total <= 0) {
            return current > 0 ? 5 : 0;
        }
        return (int) Math.min(100, Math.max(0, Math.min(current, total)) * 100 / total);
    }

    /**
     * Lets workers close both progress dialogs without touching views off the UI thread.
     */
    void dismissOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    /**
     * Closes the tip dialog and the transfer dialog. Clearing progressDialog stops
     * updateProgressMessage from writing into a dismissed dialog.
     */
    void dismissProgress() {
        try {
            TipDialog.dismiss();
        } catch (Exception ignored) {
        }
        dismissTransferDialog();
        progressDialog = null;
    }

    private void dismissTransferDialog() {
        try {
            if (transferDialog != null && transferDialog.isShowing()) {
                transferDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the transfer dialog in download mode, then on a worker downloads into the backup root
     * under the remote name checked by resolveBackupFile. It then marks the parsing stage at 100%
     * and hands the file to restoreFromArchive. Any failure, including a rejected name, goes to
     * showWebDavError.
     */
    private void downloadWebDavBackup(WebDAVUtil.RemoteFile remoteFile) {
        if (remoteFile == null) {
            return;
        }
        showTransferDialog(false, getString(R.string.webdav_transfer_download_title),
                getString(R.string.webdav_transfer_stage_preparing), 0, 0, remoteFile.getSize());
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    WebDAVUtil webDAVUtil = new WebDAVUtil();
                    File zipFile = resolveBackupFile(remoteFile.getName());
                    webDAVUtil.download(context, zipFile, remoteFile.getPath(), new WebDAVUtil.ProgressListener() {
                        @Override
                        public void onProgress(long current, long total) {
                            postTransferProgress(getString(R.string.webdav_transfer_stage_downloading),
                                    computePercent(current, total), current, total);
                        }
                    });
                    postTransferProgress(getString(R.string.webdav_transfer_stage_parsing),
                            100, zipFile.length(), zipFile.length());
                    restoreFromArchive(zipFile.getAbsolutePath());
                } catch (Exception e) {
                    showWebDavError(e);
                }
            }
        });
    }

    /**
     * Keeps downloads inside the backup root by comparing canonical paths. "a.back" resolves
     * inside, while "../a.back" resolves outside and throws. The separator suffix stops a sibling
     * folder such as "/x/backup2/a" from matching the base "/x/backup" by prefix.
     */
    private File resolveBackupFile(String name) throws IOException {
        File base = new File(String.valueOf(FileUtils.getBackupRoot()));
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid backup file name: " + name);
        }
        return target;
    }

    /**
     * Runs onAction directly when WebDAV is configured. Otherwise it opens the config dialog with
     * onAction as its success callback.
     */
    private void ensureWebDavConfigured(Runnable onAction) {
        WebDAVUtil webDAVUtil = new WebDAVUtil();
        if (!webDAVUtil.isConfigured(context)) {
            showWebDavConfig(onAction);
            return;
        }
        if (onAction != null) {
            onAction.run();
        }
    }

    /**
     * Inflates the progress layout once and keeps references to its views in the fields. The
     * dialog cannot be cancelled, so it closes only through dismissProgress or onDestroy. Its
     * window background is transparent so the layout's own background shows.
     */
    private void ensureTransferDialog() {
        if (transferDialog != null) {
            return;
        }
        View contentView = getLayoutInflater().inflate(R.layout.dialog_webdav_transfer_progress, null);
        progressBar = contentView.findViewById(R.id.pb_webdav_progress);
        iconView = contentView.findViewById(R.id.iv_webdav_progress_icon);
        titleView = contentView.findViewById(R.id.tv_webdav_progress_title);
        stageView = contentView.findViewById(R.id.tv_webdav_progress_stage);
        percentView = contentView.findViewById(R.id.tv_webdav_progress_percent);
        detailView = contentView.findViewById(R.id.tv_webdav_progress_detail);
        hintView = contentView.findViewById(R.id.tv_webdav_progress_hint);
        transferDialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .setCancelable(false)
                .create();
        if (transferDialog.getWindow() != null) {
            transferDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Uses the device's default locale and time zone and creates a new formatter on every call.
     */
    private String formatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 导出扩展的 chrome.storage.* 数据
     *
     * @return JSON 格式的存储内容，出错时为 null
     */
    public static String exportExtensionStorage() {
        try {
            JSONObject rootObj = new JSONObject();
            String[] storeTypes = {"local", "sync", "managed"}; // 三种存储类型

            for (String type : storeTypes) {
                // 获取对应 store 类型的 MMKV ID
                String mmkvId = "extension_storage_" + type; // e.g., "extension_storage_local"
                MMKV mmkv = MMKV.mmkvWithID(mmkvId);
                JSONObject storeObj = new JSONObject();

                // 遍历该 store 类型的所有键值对
                String[] allKeys = mmkv.allKeys();
                if (allKeys != null) {
                    for (String key : allKeys) {
                        // Only values that decodeString can return are exported; a key whose value
                        // decodes to null is left out.
                        String value = mmkv.decodeString(key);
                        if (value != null) {
                            // 假设所有值都是字符串类型，如果需要支持其他类型，可以扩展
                            storeObj.put(key, value);
                        }
                    }
                }
                // All three store types are always present, as empty objects if they have no keys.
                // Importing this dump therefore clears every store before writing.
                rootObj.put(type, storeObj); // 以 store 类型作为根字段，保存对应的数据对象
            }

            return rootObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null; // 出错时返回 null
        }
    }

    /**
     * Static, and called on a worker from onInitialized. Each row's id (330–335, 451, 452) is the
     * tag the click handler switches on. Row 331 appears only after a successful export has saved
     * LASTSAVEDATA, and shows that file's name. Row 334 appears only in debug mode. Both WebDAV
     * rows show the same configured or not-configured summary.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> beans = new ArrayList<>();
        beans.add(new SettleActivityBean(-1,
                context.getString(R.string.back_title),
                SettleAdapter.ItemType.MAINTITLE, null));
        String webDavSummary = new WebDAVUtil().isConfigured(context)
                ? context.getString(R.string.webdav_configured)
                : context.getString(R.string.webdav_not_configured);
        beans.add(new SettleActivityBean(330, context.getString(R.string.output_data),
                SettleAdapter.ItemType.BUTTOM, ""));
        String path = BookmarkPrefs.getString("LASTSAVEDATA", "");
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                beans.add(new SettleActivityBean(331, context.getString(R.string.last_output),
                        SettleAdapter.ItemType.SELECT, file.getName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        beans.add(new SettleActivityBean(332, context.getString(R.string.input_data),
                SettleAdapter.ItemType.BUTTOM, ""));
        beans.add(new SettleActivityBean(451, context.getString(R.string.webdav_export_data),
                SettleAdapter.ItemType.SELECT, webDavSummary));
        beans.add(new SettleActivityBean(452, context.getString(R.string.webdav_import_data),
                SettleAdapter.ItemType.SELECT, webDavSummary));
        beans.add(new SettleActivityBean(-1,
                context.getString(R.string.activity_drag_gridview_layout_text_5),
                SettleAdapter.ItemType.SBLIT, ""));
        beans.add(new SettleActivityBean(333, context.getString(R.string.collect),
                SettleAdapter.ItemType.BUTTOM, ""));
        if (DeviceUtils.isDebugMode()) {
            beans.add(new SettleActivityBean(334, context.getString(R.string.password_data),
                    SettleAdapter.ItemType.BUTTOM, ""));
        }
        beans.add(new SettleActivityBean(335, context.getString(R.string.lightappsettle),
                SettleAdapter.ItemType.BUTTOM, ""));
        return beans;
    }

    /**
     * On enabled devices, PrivacyBackupHelper is refreshed first. The row list is then rebuilt on
     * a worker, and on the UI thread the list is refreshed and both listeners are bound again.
     */
    @Override
    protected void onInitialized() {
        if (DeviceUtils.isEnabled()) {
            PrivacyBackupHelper.refreshAll();
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildSettleItems(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // A click that arrives after settleBeans has shrunk, or before it
                                // is filled, is ignored.
                                if (settleBeans == null || settleBeans.size() <= i) {
                                    return;
                                }
                                // Cases that return, such as opening a sheet or the WebDAV flows,
                                // skip the rebuild below. Cases that break launch their action and
                                // then rebuild the list at once through onInitialized.
                                int tag = settleBeans.get(i).getPos();
                                switch (tag) {
                                    case 330:
                                        showExportSheetFromList();
                                        return;
                                    case 331:
                                        FileUtils.openFile(BookmarkPrefs.getString("LASTSAVEDATA", ""), context);
                                        break;
                                    case 332:
                                        FileUtils.openFileChooser((Activity) context,
                                                null, getString(R.string.file_permission_1));
                                        break;
                                    case 451:
                                        ensureWebDavConfigured(new Runnable() {
                                            @Override
                                            public void run() {
                                                showExportSheet(true);
                                            }
                                        });
                                        return;
                                    case 452:
                                        ensureWebDavConfigured(new Runnable() {
                                            @Override
                                            public void run() {
                                                showWebDavImport();
                                            }
                                        });
                                        return;
                                    case 333:
                                        ActivityLauncher.startBookmarksHistoryActivity(context);
                                        break;
                                    case 334:
                                        ActivityLauncher.startPassWordActivity(context);
                                        break;
                                    case 335:
                                        context.startActivity(new Intent(context, DragActivity.class));
                                        break;
                                    case 481:
                                        showMmkvRescue();
                                        return;
                                }
                                onInitialized();
                            }
                        });
                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                           int position, long id) {
                                if (settleBeans == null || settleBeans.size() <= position) {
                                    return false;
                                }
                                int tag = settleBeans.get(position).getPos();
                                // Only the two WebDAV rows react to a long press. It opens the
                                // config dialog with no follow-up action and consumes the event.
                                if (tag != 451 && tag != 452) {
                                    return false;
                                }
                                showWebDavConfig(null);
                                return true;
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Checks the storage permission and initialises UaPrefs before exporting. With a non-null
     * context, it opens the BackupSelectDialog sheet and returns.
     */
    protected void showExportSheetFromList() {
        if (!FileUtils.checkStoragePermission(context, getString(R.string.permission_outback))) {
            return;
        }
        UaPrefs.init(context);
        if (context != null) {
            showExportSheet();
            return;
        }
        String[] backs = new String[]{
                getString(R.string.collect),
                getString(R.string.lightappsettle),
                getString(R.string.plug_data),
                getString(R.string.custom_settle),
                getString(R.string.cl3),
                getString(R.string.password_data)
        };

        if (DeviceUtils.isScriptMode(context)) {
            backs = new String[]{
                    getString(R.string.collect),
                    getString(R.string.lightappsettle),
                    getString(R.string.script),
                    getString(R.string.custom_settle),
                    getString(R.string.cl3),
                    getString(R.string.password_data)};
        }

        UaPrefs.init(context);
        // The same back0 to back5 flags as exportAllData, so the checkboxes match what will be
        // exported.
        boolean[] selectedBack = new boolean[]{
                BookmarkPrefs.getBoolean("back0", true),
                BookmarkPrefs.getBoolean("back1", true),
                BookmarkPrefs.getBoolean("back2", true),
                BookmarkPrefs.getBoolean("back3", true),
                BookmarkPrefs.getBoolean("back4", true),
                BookmarkPrefs.getBoolean("back5", true)
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(BackupSettleActivity.this);
        builder.setTitle(R.string.please_select_back);
        builder.setMultiChoiceItems(backs, selectedBack,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // The item index becomes the key suffix, so item 2 saves "back2". This
                        // relies on the label array staying in the order exportAllData checks.
                        BookmarkPrefs.setBoolean("back" + which, isChecked);

                    }
                });
        builder.setPositiveButton(com.norvanex.moduleuser.R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the export on a worker and keeps the archive path in outputPath. Once it
                // finishes, the folder picker is opened so onActivityResult can copy the archive
                // out.
                progressDialog = TipDialog.build((AppCompatActivity) context)
                        .setMessage("wait...");
                progressDialog.showNoAutoDismiss();
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        outputPath = exportAllData();
                        if (TextUtils.isEmpty(outputPath)) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 848461 is the request code that onActivityResult matches
                                        // to copy outputPath into the chosen tree.
                                        FileUtils.requestFolderPermission(848461, context);
                                    }
                                });
                            }
                        });
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(com.norvanex.moduleuser.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Handles two results: the export folder choice, which copies the archive into the tree URI,
     * and a picked backup file, which is restored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 848461 && resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();
            File file = new File(outputPath);
            FileUtils.copyToTreeUri(uri, file, context, file.getName());
            // Turns the tree URI path into a file path for display and for "last export". For
            // example, "/tree/primary:Download" becomes "<storageRoot>/Download/<name>". The path
            // is saved and offered for opening only when the result starts with "/storage/".
            String path = uri.getPath().replace("/tree/primary:", FileUtils.getStorageRoot() + "/")
                    + "/" + file.getName();
            if (path.startsWith("/storage/")) {
                BookmarkPrefs.setString("LASTSAVEDATA", path);
                MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                        getString(R.string.out_put_success) + path)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                FileUtils.openFile(path, context);
                                return false;
                            }
                        }).setOkButton(R.string.open).setCancelButton(R.string.cancel);
                onInitialized();
            }


        } else if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            try {
                                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                                // The picked content is copied into "temp<millis>.back" under the
                                // backup root so that restoreFromArchive always gets a local path.
                                // Failures are only logged.
                                File file = new File(FileUtils.getBackupRoot() + "/temp" + System.currentTimeMillis() + ".back");
                                FileUtils.copyStream(inputStream, new FileOutputStream(file));
                                restoreFromArchive(file.getAbsolutePath());
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the screen title, then starts a restore if the launching intent carries an "importUrl".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.back_title);
        handleIncomingIntent(getIntent());
    }

    /**
     * Dismisses the transfer dialog before the activity is torn down so its window is not left
     * attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        dismissTransferDialog();
        super.onDestroy();
    }
}
