/*
 * Backs up and restores the app's MMKV stores and keeps a properties file of rescue metadata
 * beside the backup directories. createMmkvHandler gives MMKV a handler that, on a CRC or length
 * failure, queues a user notice and asks MMKV to recover. listBackups reads the metadata and lists
 * day directories newest first, then "current" and "previous". restoreFromBackup goes through
 * restoreFromDirectory, which closes the app's stores, runs MMKV's directory restore, and rescans
 * the stores to confirm keys exist before reporting success. The pending notice is shared state
 * guarded by lock, and restoreDone records that a restore succeeded.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.example.moduledatabase.R;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class MmkvRescue {

    /**
     * Stored directly inside the rescue directory; see getMetaFile.
     */
    private static final String META_FILE = "meta.properties";

    private static final String KEY_VERSION = "version";
    private static final String KEY_LAST_BACKUP = "lastBackupTime";
    private static final String KEY_LAST_RESTORE = "lastRestoreTime";
    private static final String KEY_BACKUP_FILE_COUNT = "backupFileCount";
    private static final String KEY_TOTAL_KEYS = "totalKeys";
    private static final String KEY_DEFAULT_ID = "defaultId";
    private static final String KEY_BACKUP_DAY = "backupDay";
    private static final String KEY_IGNORED_BACKUP_DAY = "ignoredBackupDay";
    private static final String KEY_IGNORED_REASON = "ignoredReason";
    /**
     * Each store's key count is saved as "count.<id>"; readMetadata strips this prefix to rebuild
     * keyCounts.
     */
    private static final String KEY_COUNT_PREFIX = "count.";

    /**
     * Guards replacement of pendingNotice in postNotice.
     */
    private static final Object lock = new Object();
    /**
     * Written only through postNotice under lock; volatile so other threads see the latest notice.
     */
    private static volatile RescueNotice pendingNotice;
    /**
     * Set true after restoreFromBackup succeeds; never reset in this class.
     */
    private static volatile boolean restoreDone;

    /**
     * notifyRecoverError creates type 1; postNotice lets types 2 and 3 replace an existing notice.
     */
    public static final class RescueNotice {
        public final int type;
        public final String title;
        public final String text;

        RescueNotice(int type, String title, String text) {
            this.type = type;
            this.title = title;
            this.text = text;
        }
    }

    /**
     * Built by listBackups: time is already formatted (empty when unknown), and fileCount is the
     * number of entries listed in the directory, subdirectories included.
     */
    public static final class BackupEntry {
        public final String name;
        public final String path;
        public final String time;
        public final int fileCount;

        BackupEntry(String name, String path, String time, int fileCount) {
            this.name = name;
            this.path = path;
            this.time = time;
            this.fileCount = fileCount;
        }
    }

    /**
     * A failure always reports a restoredCount of 0.
     */
    public static final class RestoreResult {
        public final boolean ok;
        public final long restoredCount;
        public final String message;

        private RestoreResult(boolean ok, long restoredCount, String message) {
            this.ok = ok;
            this.restoredCount = restoredCount;
            this.message = message;
        }

        static RestoreResult success(long restoredCount, String message) {
            return new RestoreResult(true, restoredCount, message);
        }

        static RestoreResult failure(String message) {
            return new RestoreResult(false, 0, message);
        }
    }

    /**
     * Accumulated by scanStores: one idSizes entry per opened store, plus a count of stores judged
     * broken.
     */
    private static final class ScanState {

        long totalBytes;
        int brokenCount;
        String defaultId;
        final Map<String, Long> idSizes = new LinkedHashMap<>();

        /**
         * scanStores passes each store's key count as size, so totalBytes ends up as a sum of key
         * counts. Example: addEntry("a", 5, false) adds 5 and counts one broken store, while a
         * negative size adds 0 and is never counted broken. A repeated id overwrites idSizes but
         * adds to totalBytes again.
         */
        void addEntry(String id, long size, boolean valid) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            idSizes.put(id, size);
            totalBytes += Math.max(0, size);
            if (!valid && size >= 0) {
                brokenCount++;
            }
        }
    }

    /**
     * In-memory copy of meta.properties; readMetadata fills it and writeMetadata saves it whole.
     */
    private static final class RescueMetadata {

        long lastBackupTime;
        long lastRestoreTime;
        long backupFileCount;
        long totalKeys;
        String defaultId;
        String backupDay;
        String ignoredBackupDay;
        String ignoredReason;
        final Map<String, Long> keyCounts = new LinkedHashMap<>();

        /**
         * Returns 0 for an empty id or an id with no recorded count.
         */
        long getKeyCount(String id) {
            if (TextUtils.isEmpty(id)) {
                return 0;
            }
            Long value = keyCounts.get(id);
            return value == null ? 0 : value;
        }
    }



    /**
     * Captures the application context; when that is null, notifyRecoverError falls back to
     * BaseApplication.getAppContext().
     */
    public static MMKVHandler createMmkvHandler(Context context) {
        final Context appContext = context == null ? null : context.getApplicationContext();
        return new MMKVHandler() {
            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                notifyRecoverError(appContext, mmapID, "crc");
                // OnErrorRecover makes MMKV try to keep readable data instead of discarding the
                // damaged file.
                return MMKVRecoverStrategic.OnErrorRecover;
            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                notifyRecoverError(appContext, mmapID, "length");
                return MMKVRecoverStrategic.OnErrorRecover;
            }

            @Override
            public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
                if (level == MMKVLogLevel.LevelError) {
                    return;
                }
                if (level == MMKVLogLevel.LevelDebug) {
                    return;
                }
            }

            @Override
            public boolean wantLogRedirecting() {
                // false tells MMKV not to redirect its own logging into mmkvLog.
                return false;
            }
        };
    }


    /**
     * Swallows any Throwable so cleanup in finally blocks cannot throw past the caller.
     */
    private static void closeMmkvQuietly(MMKV mmkv) {
        if (mmkv == null) {
            return;
        }
        try {
            mmkv.close();
        } catch (Throwable ignore) {
        }
    }

    private static boolean isFilePresent(File dir, String id) {
        return dir != null
                && !TextUtils.isEmpty(id)
                && new File(dir, id).exists();
    }

    /**
     * A store with no file counts as valid, so it is never marked broken. MMKV.isFileValid checks
     * by id alone; dir is used only for the presence test.
     */
    private static boolean isFileValid(File dir, String id) {
        if (!isFilePresent(dir, id)) {
            return true;
        }
        try {
            return MMKV.isFileValid(id);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * If getExternalFilesDir returns X/files, the rescue directory is X/mmkv_rescue. Without
     * external storage it falls back to the internal files directory.
     */
    private static File getRescueDir(Context context) {
        File root = getExternalRoot(context);
        return root == null ? new File(context.getFilesDir(), "mmkv_rescue") : new File(root, "mmkv_rescue");
    }

    /**
     * Returns null when external storage is unavailable, and the external files directory itself
     * when it has no parent.
     */
    private static File getExternalRoot(Context context) {
        File externalRoot = context.getExternalFilesDir(null);
        if (externalRoot == null) {
            return null;
        }
        File parent = externalRoot.getParentFile();

        return parent == null ? externalRoot : parent;
    }


    private static File getDailyDir(Context context) {
        return new File(getRescueDir(context), "daily");
    }

    private static File getMmkvDir(Context context) {
        // MMKV's default root directory is filesDir/mmkv, so store files are looked up there.
        return new File(context.getFilesDir(), "mmkv");
    }

    private static File getMetaFile(Context context) {
        return new File(getRescueDir(context), META_FILE);
    }

    /**
     * Calls closeStore on three preference holders; restoreFromDirectory calls this before and
     * after the native restore and again after the check scan.
     */
    private static void prepareRestore() {
        BookmarkPrefs.closeStore();
        BrowserSettings.closeStore();
        WebStoragePrefs.closeStore();
    }

    private static void closeInputQuietly(FileInputStream is) {
            if (is == null) {
                return;
            }
        try {
            is.close();
        } catch (IOException ignore) {
        }
    }

    private static void closeOutputQuietly(FileOutputStream os) {
            if (os == null) {
                return;
            }
        try {
            os.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Empty or non-numeric text yields fallback; for example "12x" gives fallback, not 12.
     */
    private static long parseLongOr(String value, long fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ignore) {
            return fallback;
        }
    }

    /**
     * A non-positive time gives an empty string, which shows as a blank backup time; formatting
     * uses the device's default time zone.
     */
    private static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
    }

    /**
     * Skips .crc and .lock sidecars. A data file is kept when it has a .crc sibling or non-zero
     * length: an empty "abc" with "abc.crc" is kept, and an empty "abc" alone is skipped.
     */
    private static void collectFileNames(File dir, Set<String> names) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
            String name = file.getName();
                if (TextUtils.isEmpty(name)
                        || name.endsWith(".crc")
                        || name.endsWith(".lock")) {
                continue;
            }
            if (new File(dir, name + ".crc").exists() || file.length() > 0) {
                names.add(name);
            }
        }
    }

    /**
     * Rewrites the whole file. Any failure to create the directory or write is dropped silently,
     * and null strings are stored as empty.
     */
    private static void writeMetadata(Context context, RescueMetadata meta) {
        File dir = getRescueDir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Properties props = new Properties();
        props.setProperty(KEY_VERSION, "1");
        props.setProperty(KEY_LAST_BACKUP, String.valueOf(meta.lastBackupTime));
        props.setProperty(KEY_LAST_RESTORE, String.valueOf(meta.lastRestoreTime));
        props.setProperty(KEY_BACKUP_FILE_COUNT, String.valueOf(meta.backupFileCount));
        props.setProperty(KEY_TOTAL_KEYS, String.valueOf(meta.totalKeys));
        props.setProperty(KEY_DEFAULT_ID, meta.defaultId == null ? "" : meta.defaultId);
        props.setProperty(KEY_BACKUP_DAY, meta.backupDay == null ? "" : meta.backupDay);
        props.setProperty(KEY_IGNORED_BACKUP_DAY, meta.ignoredBackupDay == null ? "" : meta.ignoredBackupDay);
        props.setProperty(KEY_IGNORED_REASON, meta.ignoredReason == null ? "" : meta.ignoredReason);
        for (Map.Entry<String, Long> entry : meta.keyCounts.entrySet()) {
            props.setProperty(KEY_COUNT_PREFIX + entry.getKey(), String.valueOf(entry.getValue()));
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getMetaFile(context));
            props.store(fos, "MMKV rescue metadata");
        } catch (Exception ignore) {
        } finally {
            closeOutputQuietly(fos);
        }
    }

    /**
     * A missing or unreadable file gives zero and empty fields. If loading throws midway, fields
     * parsed before the exception are kept.
     */
    private static RescueMetadata readMetadata(Context context) {
        FileInputStream fis = null;
        RescueMetadata meta = new RescueMetadata();
        File file = getMetaFile(context);
        if (!file.exists()) {
            return meta;
        }
        Properties props = new Properties();
        try {
            fis = new FileInputStream(file);
            props.load(fis);
            meta.lastBackupTime = parseLongOr(props.getProperty(KEY_LAST_BACKUP), 0);
            meta.lastRestoreTime = parseLongOr(props.getProperty(KEY_LAST_RESTORE), 0);
            meta.backupFileCount = parseLongOr(props.getProperty(KEY_BACKUP_FILE_COUNT), 0);
            meta.totalKeys = parseLongOr(props.getProperty(KEY_TOTAL_KEYS), 0);
            meta.defaultId = props.getProperty(KEY_DEFAULT_ID, "");
            meta.backupDay = props.getProperty(KEY_BACKUP_DAY, "");
            meta.ignoredBackupDay = props.getProperty(KEY_IGNORED_BACKUP_DAY, "");
            meta.ignoredReason = props.getProperty(KEY_IGNORED_REASON, "");
            // Each "count.X" property becomes keyCounts[X]; an unparsable value becomes 0.
            for (String key : props.stringPropertyNames()) {
                if (key != null && key.startsWith(KEY_COUNT_PREFIX)) {
                    String id = key.substring(KEY_COUNT_PREFIX.length());
                    meta.keyCounts.put(id, parseLongOr(props.getProperty(key), 0));
                }
            }
        } catch (Exception ignore) {
            return meta;
        } finally {
            closeInputQuietly(fis);
        }
        return meta;
    }

    // Opens every known store and counts its keys; unreadable or invalid stores are counted as broken.
    private static ScanState scanStores(Context context, boolean includeMetaIds, boolean closeAfter, RescueMetadata meta) {
        // Candidate ids come from files in the MMKV directory, two fixed ids and, optionally, ids
        // recorded in the metadata. The default store is handled first and taken out of the set.
        // With closeAfter, each opened instance is closed again.
        ScanState state = new ScanState();
        Set<String> ids = new LinkedHashSet<>();
        File mmkvDir = getMmkvDir(context);
        collectFileNames(mmkvDir, ids);
        // Added even when collectFileNames skipped them, for example as empty files without a
        // .crc, because the loop below only needs the file to exist.
        ids.add("preference_default");
        ids.add("UserPreferenceWebStorage");
        if (includeMetaIds && meta != null) {
            ids.addAll(meta.keyCounts.keySet());
        }
        MMKV defaultMmkv = null;
        try {
            defaultMmkv = MMKV.defaultMMKV();
            String defaultId = defaultMmkv.mmapID();
            state.defaultId = defaultId;
            // Removing the default id keeps it from being counted twice in the loop.
            ids.remove(defaultId);
            state.addEntry(defaultId, defaultMmkv.count(), isFileValid(mmkvDir, defaultId));
        } catch (Throwable e) {
            // A default store that cannot be opened counts as one broken store.
            state.brokenCount++;
        } finally {
            if (closeAfter) {
                closeMmkvQuietly(defaultMmkv);
            }
        }
        for (String id : ids) {
            // Ids with no file on disk are skipped, so scanning never opens a store that has no
            // file.
            if (TextUtils.isEmpty(id) || isDefaultId(id, state.defaultId) || !isFilePresent(mmkvDir, id)) {
                continue;
            }
            boolean valid = isFileValid(mmkvDir, id);
            MMKV mmkv = null;
            try {
                mmkv = MMKV.mmkvWithID(id);
                state.addEntry(id, mmkv.count(), valid);
            } catch (Throwable e) {
                // An open failure counts as broken only when the metadata recorded keys for that
                // id; stores with no recorded count fail silently.
                if (meta != null && meta.getKeyCount(id) > 0) {
                    state.brokenCount++;
                }
            } finally {
                if (closeAfter) {
                    closeMmkvQuietly(mmkv);
                }
            }
        }
        return state;
    }

    // Daily backups newest first, followed by the "current" and "previous" directories.
    private static List<File> collectBackupDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        File[] files = getDailyDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.isDirectory() && isDayName(file.getName())) {
                    dirs.add(file);
                }
            }
        }
        // Day names are eight digits, so descending string order equals descending numeric order
        // and the newest day comes first.
        Collections.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return second.getName().compareTo(first.getName());
            }
        });
        File current = new File(getRescueDir(context), "current");
        if (current.exists() && current.isDirectory()) {
            dirs.add(current);
        }
        File previous = new File(getRescueDir(context), "previous");
        if (previous.exists() && previous.isDirectory()) {
            dirs.add(previous);
        }
        return dirs;
    }

    // A day directory name has exactly eight digits.
    private static boolean isDayName(String name) {
        if (TextUtils.isEmpty(name) || name.length() != 8) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Also matches two literal default names whatever defaultId is; an empty id never matches.
     */
    private static boolean isDefaultId(String id, String defaultId) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return TextUtils.equals(id, defaultId)
                || TextUtils.equals(id, "mmkv.default")
                || TextUtils.equals(id, "DefaultMMKV");
    }

    /**
     * Returns an empty list for a null context. A directory's time is its last-modified time,
     * replaced by lastBackupTime when its name equals the recorded backupDay.
     */
    public static List<BackupEntry> listBackups(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            return Collections.emptyList();
        }
        RescueMetadata meta = readMetadata(appContext);
        List<File> dirs = collectBackupDirs(appContext);
        List<BackupEntry> entries = new ArrayList<>();
        for (File dir : dirs) {
            if (dir == null || !dir.exists() || !dir.isDirectory()) {
                continue;
            }
            String name = dir.getName();
            long time = dir.lastModified();
            if (TextUtils.equals(meta.backupDay, name) && meta.lastBackupTime > 0) {
                time = meta.lastBackupTime;
            }
            entries.add(new BackupEntry(name, dir.getAbsolutePath(), formatTime(time),
                    dir.list() == null ? 0 : dir.list().length));
        }
        return entries;
    }

    private static void notifyRecoverError(Context context, String mmapID, String reason) {
        // With no context available at all, nothing is posted.
        Context appContext = context == null ? BaseApplication.getAppContext() : context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        // Always a type 1 notice with localized text, so it only fills an empty slot in
        // postNotice.
        postNotice(new RescueNotice(1, appContext.getString(R.string.mmkv_rescue_native_recover_title),
                appContext.getString(R.string.mmkv_rescue_native_recover_message)));
    }

    /**
     * The directory's last path segment becomes the message prefix and, on success, the result
     * message.
     */
    public static RestoreResult restoreFromBackup(Context context, String path) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            return RestoreResult.failure("context is null");
        }
        if (TextUtils.isEmpty(path)) {
            return RestoreResult.failure("backup path is empty");
        }
        // Read before the restore, so fields other than lastRestoreTime are written back
        // unchanged.
        RescueMetadata meta = readMetadata(appContext);
        File dir = new File(path);
        RestoreResult result = restoreFromDirectory(appContext, dir, dir.getName());
        if (result.ok) {
            restoreDone = true;
            meta.lastRestoreTime = System.currentTimeMillis();
            writeMetadata(appContext, meta);
        }
        return result;
    }

    // Open stores are closed around the native restore so they reload the restored files.
    private static RestoreResult restoreFromDirectory(Context context, File dir, String name) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return RestoreResult.failure(name + " backup missing");
        }
        prepareRestore();
        long restored;
        try {
            // Returns how many entries MMKV restored from the directory.
            restored = MMKV.restoreAllFromDirectory(dir.getAbsolutePath());
        } catch (Throwable e) {
            // The finally block closes the stores again even on the exception path, after the
            // failure message is built.
            try {
                return RestoreResult.failure(name + " restore exception: " + e.getMessage());
            } finally {
                prepareRestore();
            }
        }
        prepareRestore();
        // A restore that brings back nothing is a failure even though the native call returned
        // normally.
        if (restored <= 0) {
            return RestoreResult.failure(name + " restore count is 0");
        }
        // The scan opens and closes every store; a zero total means no store holds any key after
        // the restore.
        if (scanStores(context, true, true, readMetadata(context)).totalBytes <= 0) {
            return RestoreResult.failure(name + " restore produced empty data");
        }
        prepareRestore();
        return RestoreResult.success(restored, name);
    }

    // A pending notice is only replaced by notices of type 2 or 3.
    private static void postNotice(RescueNotice notice) {
        synchronized (lock) {
            // Example: with a type 1 notice pending, another type 1 is dropped, while a type 2 or
            // 3 replaces it.
            if (pendingNotice == null || notice.type == 3 || notice.type == 2) {
                pendingNotice = notice;
            }
        }
    }

}
