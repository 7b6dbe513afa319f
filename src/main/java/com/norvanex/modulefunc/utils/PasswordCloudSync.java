package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.beans.PasswordCloudSyncBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.database.dao.AutoFillDao;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.urls.ApiUrls;
import app.util.DesCipher;
import app.util.HashUtils;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Cloud sync of the saved passwords through the own sync API (PasswordSync/&lt;action&gt; on the
 * API hosts, same shape as the bookmark sync). The whole password list travels as one encrypted
 * snapshot; the device remembers the revision and content hash of the last synced snapshot, so a
 * sync can tell which side changed since. Network work runs on one background thread; callbacks
 * come back on the main thread.
 */
public final class PasswordCloudSync {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final String ENABLED_KEY = "PASSWORD_SYNC_ENABLED";
    private static final String INITIALIZED_KEY = "PASSWORD_SYNC_INITIALIZED";
    private static final String STATE_KEY = "PASSWORD_SYNC_STATE_";
    /** Same key as the legacy upload in PasswordUploader. */
    private static final String DATA_KEY = "YOUR_ENCRYPTION_KEY";
    /** A cloud deletion of this many passwords stops the sync and asks the user first. */
    private static final int SAFETY_DELETE_THRESHOLD = 6;

    public interface ResultCallback {
        void onResult(boolean changed);
    }

    private PasswordCloudSync() {
    }

    public static boolean isSyncEnabled() {
        return BookmarkPrefs.getBoolean(ENABLED_KEY, false);
    }

    public static boolean hasPendingSafety() {
        return loadState().pendingSafety != null;
    }

    public static int getPendingDeleteCount() {
        PasswordCloudSyncBean.Safety safety = loadState().pendingSafety;
        return safety == null ? 0 : safety.delete_count;
    }

    /**
     * Stores the service state the account reports (cloud_services.password of the user data).
     */
    public static void setSyncEnabled(Activity activity, boolean initialized, boolean enabled) {
        BookmarkPrefs.setBoolean(ENABLED_KEY, enabled);
        BookmarkPrefs.setBoolean(INITIALIZED_KEY, initialized);
    }

    /** Quiet sync when a page opens; does nothing while sync is off. */
    public static void runSync(Activity activity, ResultCallback callback) {
        syncData(activity, false, callback);
    }

    /**
     * One sync round. The callback gets true when local passwords changed. A second request while
     * one runs is answered with false at once.
     */
    public static void syncData(Activity activity, boolean showErrors, ResultCallback callback) {
        if (!isSyncEnabled() || currentAccountId() == null) {
            notifyResult(callback, false);
            return;
        }
        if (!syncRunning.compareAndSet(false, true)) {
            notifyResult(callback, false);
            return;
        }
        executor.execute(() -> {
            try {
                PasswordCloudSyncBean.SyncState state = loadState();
                PasswordCloudSyncBean.CloudResponse response = bootstrap(state);
                ArrayList<AutoFillBean> local = AutoFillDao.getAllPasswords();
                ArrayList<AutoFillBean> cloud = decodeRecords(response);
                if (handleSafety(activity, response, state, callback)) {
                    return;
                }
                boolean changed = mergeAndPush(state, response, local, cloud);
                saveState(state);
                notifyResult(callback, changed);
            } catch (Exception e) {
                if (showErrors) {
                    showError(activity, e);
                }
                notifyResult(callback, false);
            } finally {
                syncRunning.set(false);
            }
        });
    }

    /**
     * Turns the service on. When both sides already hold passwords on the first sync, the user
     * chooses merge, local-over-cloud or cloud-over-local (resolveEnableChoice).
     */
    public static void enableSync(Activity activity, ResultCallback callback) {
        if (currentAccountId() == null) {
            Toast.makeText(activity, R.string.please_login, Toast.LENGTH_SHORT).show();
            notifyResult(callback, false);
            return;
        }
        executor.execute(() -> {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enabled", Boolean.TRUE);
                callApi("setServiceEnabled", params);
                setSyncEnabled(activity, true, true);
                PasswordCloudSyncBean.SyncState state = loadState();
                PasswordCloudSyncBean.CloudResponse response = bootstrap(state);
                ArrayList<AutoFillBean> local = AutoFillDao.getAllPasswords();
                ArrayList<AutoFillBean> cloud = decodeRecords(response);
                if (state.revision <= 0L && !local.isEmpty() && !cloud.isEmpty()) {
                    activity.runOnUiThread(() -> new PasswordSyncDialog(activity, local.size(), cloud.size(),
                            new SyncOptionListener(activity, cloud, response, state, callback)).show());
                    return;
                }
                mergeAndPush(state, response, local, cloud);
                saveState(state);
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    /**
     * Choice codes of the first-sync dialog: 0 merge, 1 local overwrites cloud, 2 cloud overwrites
     * local. choices holds the cloud passwords read when the dialog opened.
     */
    @SuppressWarnings("unchecked")
    static void resolveEnableChoice(Activity activity, int choice, ArrayList choices,
                                    PasswordCloudSyncBean.CloudResponse response,
                                    PasswordCloudSyncBean.SyncState state,
                                    ResultCallback callback) {
        executor.execute(() -> {
            try {
                ArrayList<AutoFillBean> local = AutoFillDao.getAllPasswords();
                ArrayList<AutoFillBean> cloud = (ArrayList<AutoFillBean>) choices;
                if (choice == 1) {
                    pushSnapshot(state, local, response.revision, true);
                } else if (choice == 2) {
                    replaceLocal(cloud);
                    adoptCloud(state, response, cloud);
                } else {
                    mergeAll(local, cloud);
                    pushSnapshot(state, AutoFillDao.getAllPasswords(), response.revision, false);
                }
                saveState(state);
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    /** Asks before turning the service off; cancelling reports false so the row is redrawn. */
    public static void confirmDisable(Activity activity, ResultCallback callback) {
        MessageDialog.show((AppCompatActivity) activity,
                activity.getString(R.string.password_sync_disable_title),
                activity.getString(R.string.password_sync_disable_desc),
                activity.getString(R.string.sure),
                activity.getString(R.string.cancel)
        ).setOnOkButtonClickListener((baseDialog, v) -> {
            disable(activity, callback);
            return false;
        }).setOnCancelButtonClickListener((baseDialog, v) -> {
            notifyResult(callback, false);
            return false;
        });
    }

    private static void disable(Activity activity, ResultCallback callback) {
        executor.execute(() -> {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enabled", Boolean.FALSE);
                callApi("setServiceEnabled", params);
                setSyncEnabled(activity, BookmarkPrefs.getBoolean(INITIALIZED_KEY, false), false);
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    /** Lists the cloud's dated backups; picking one replaces the local passwords with it. */
    public static void showBackups(Activity activity, ResultCallback callback) {
        executor.execute(() -> {
            try {
                PasswordCloudSyncBean.CloudResponse response = callApi("backups", new HashMap<>());
                List<PasswordCloudSyncBean.Backup> backups = response.backups == null
                        ? new ArrayList<>() : response.backups;
                activity.runOnUiThread(() -> new PasswordCloudBackupDialog(activity, backups,
                        backup -> confirmRestore(activity, backup, callback)).show());
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    private static void confirmRestore(Activity activity, PasswordCloudSyncBean.Backup backup,
                                       ResultCallback callback) {
        MessageDialog.show((AppCompatActivity) activity,
                activity.getString(R.string.bookmark_sync_restore_backup_title),
                activity.getString(R.string.password_sync_restore_message, backup.date, backup.active_count),
                activity.getString(R.string.revovery),
                activity.getString(R.string.cancel)
        ).setOnOkButtonClickListener((baseDialog, v) -> {
            restoreBackup(activity, backup.date, callback);
            return false;
        });
    }

    private static void restoreBackup(Activity activity, String date, ResultCallback callback) {
        executor.execute(() -> {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("date", date);
                PasswordCloudSyncBean.CloudResponse response = callApi("restore", params);
                ArrayList<AutoFillBean> cloud = decodeRecords(response);
                PasswordCloudSyncBean.SyncState state = loadState();
                replaceLocal(cloud);
                adoptCloud(state, response, cloud);
                saveState(state);
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.pw_sys_success,
                        Toast.LENGTH_SHORT).show());
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    /** Shows the dialog again for a batch deletion the user put off. */
    public static void refreshSafetyEvent(Activity activity, ResultCallback callback) {
        PasswordCloudSyncBean.SyncState state = loadState();
        if (state.pendingSafety == null) {
            notifyResult(callback, false);
            return;
        }
        PasswordCloudSyncBean.CloudResponse response = new PasswordCloudSyncBean.CloudResponse();
        response.safety = state.pendingSafety;
        new PasswordSyncDialog(activity, state.pendingSafety.delete_count,
                new SafetySyncListener(activity, response, state, callback)).show();
    }

    /** Keeps this device's passwords: they become the new cloud version. */
    static void uploadLocalOverCloud(Activity activity, PasswordCloudSyncBean.CloudResponse response,
                                     PasswordCloudSyncBean.SyncState state, ResultCallback callback) {
        executor.execute(() -> {
            try {
                ArrayList<AutoFillBean> local = AutoFillDao.getAllPasswords();
                HashMap<String, Object> params = new HashMap<>();
                params.put("safety_event_id", response.safety.event_id);
                params.put("base_revision", response.safety.revision);
                params.put("decision", "local");
                params.put("data", encodeRecords(local));
                params.put("content_md5", contentMd5(local));
                params.put("record_count", local.size());
                PasswordCloudSyncBean.CloudResponse result = callApi("resolveSafety", params);
                state.revision = result.revision;
                state.contentMd5 = contentMd5(local);
                acknowledge(state, response.safety);
                saveState(state);
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    /** Accepts the cloud's deletion: the local passwords become the cloud's version. */
    static void applyCloudSafety(Activity activity, PasswordCloudSyncBean.CloudResponse response,
                                 PasswordCloudSyncBean.SyncState state, ResultCallback callback) {
        executor.execute(() -> {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("safety_event_id", response.safety.event_id);
                params.put("base_revision", response.safety.revision);
                params.put("decision", "sync");
                PasswordCloudSyncBean.CloudResponse result = callApi("resolveSafety", params);
                if (result.data == null) {
                    result = bootstrap(state);
                }
                ArrayList<AutoFillBean> cloud = decodeRecords(result);
                replaceLocal(cloud);
                adoptCloud(state, result, cloud);
                acknowledge(state, response.safety);
                saveState(state);
                notifyResult(callback, true);
            } catch (Exception e) {
                showError(activity, e);
                notifyResult(callback, false);
            }
        });
    }

    static void saveState(PasswordCloudSyncBean.SyncState state) {
        BookmarkPrefs.setString(STATE_KEY + accountKey(), gson.toJson(state));
    }

    static void notifyResult(ResultCallback callback, boolean changed) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(changed));
        }
    }

    /**
     * A batch deletion raised by another device and not yet acknowledged stops the sync: it is
     * kept as pending and, with an activity, offered in the dialog. Smaller deletions are
     * acknowledged and synced normally. Returns true when the sync must stop here.
     */
    private static boolean handleSafety(Activity activity, PasswordCloudSyncBean.CloudResponse response,
                                        PasswordCloudSyncBean.SyncState state, ResultCallback callback) {
        PasswordCloudSyncBean.Safety safety = response.safety;
        if (safety == null || TextUtils.equals(safety.source_device, state.deviceId)
                || TextUtils.equals(safety.event_id, state.acknowledgedSafetyId)) {
            return false;
        }
        if (safety.delete_count >= SAFETY_DELETE_THRESHOLD) {
            state.pendingSafety = safety;
            saveState(state);
            if (activity != null) {
                activity.runOnUiThread(() -> new PasswordSyncDialog(activity, safety.delete_count,
                        new SafetySyncListener(activity, response, state, callback)).show());
            } else {
                notifyResult(callback, false);
            }
            return true;
        }
        acknowledge(state, safety);
        return false;
    }

    private static void acknowledge(PasswordCloudSyncBean.SyncState state, PasswordCloudSyncBean.Safety safety) {
        state.acknowledgedSafetyId = safety.event_id;
        state.pendingSafety = null;
    }

    /**
     * Three-way decision against the last synced hash: only local changed → push local; only the
     * cloud changed → take the cloud; both changed → union of both (the newer password of a login
     * wins), pushed back. Returns true when local passwords changed.
     */
    private static boolean mergeAndPush(PasswordCloudSyncBean.SyncState state,
                                        PasswordCloudSyncBean.CloudResponse response,
                                        ArrayList<AutoFillBean> local, ArrayList<AutoFillBean> cloud) throws IOException {
        String localMd5 = contentMd5(local);
        if (!response.exists) {
            if (!local.isEmpty()) {
                pushSnapshot(state, local, response.revision, false);
            }
            return false;
        }
        if (TextUtils.equals(localMd5, response.content_md5)) {
            state.revision = response.revision;
            state.contentMd5 = localMd5;
            return false;
        }
        boolean localChanged = !TextUtils.equals(localMd5, state.contentMd5);
        boolean cloudChanged = !TextUtils.equals(response.content_md5, state.contentMd5);
        if (localChanged && !cloudChanged) {
            pushSnapshot(state, local, response.revision, false);
            return false;
        }
        if (!localChanged) {
            replaceLocal(cloud);
            adoptCloud(state, response, cloud);
            return true;
        }
        boolean changed = mergeAll(local, cloud);
        pushSnapshot(state, AutoFillDao.getAllPasswords(), response.revision, false);
        return changed;
    }

    /** Saves the cloud logins missing here, or newer than here; returns true if any was saved. */
    private static boolean mergeAll(ArrayList<AutoFillBean> local, ArrayList<AutoFillBean> cloud) {
        HashMap<String, AutoFillBean> byKey = new HashMap<>();
        for (AutoFillBean bean : local) {
            byKey.put(loginKey(bean), bean);
        }
        boolean changed = false;
        for (AutoFillBean bean : cloud) {
            AutoFillBean mine = byKey.get(loginKey(bean));
            if (mine == null || (!TextUtils.equals(mine.getPassword(), bean.getPassword())
                    && bean.getUpdate_at() > mine.getUpdate_at())) {
                AutoFillDao.save(bean, "onSubmitForm");
                changed = true;
            }
        }
        return changed;
    }

    private static void replaceLocal(ArrayList<AutoFillBean> cloud) {
        for (AutoFillBean bean : AutoFillDao.getAllPasswords()) {
            AutoFillDao.deleteById(bean.getId());
        }
        for (AutoFillBean bean : cloud) {
            AutoFillDao.save(bean, "onSubmitForm");
        }
    }

    private static void adoptCloud(PasswordCloudSyncBean.SyncState state,
                                   PasswordCloudSyncBean.CloudResponse response, ArrayList<AutoFillBean> cloud) {
        state.revision = response.revision;
        state.contentMd5 = contentMd5(cloud);
    }

    private static void pushSnapshot(PasswordCloudSyncBean.SyncState state, ArrayList<AutoFillBean> list,
                                     long baseRevision, boolean force) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("base_revision", baseRevision);
        params.put("data", encodeRecords(list));
        params.put("content_md5", contentMd5(list));
        params.put("record_count", list.size());
        params.put("force", force);
        PasswordCloudSyncBean.CloudResponse response = callApi("sync", params);
        state.revision = response.revision;
        state.contentMd5 = contentMd5(list);
    }

    private static PasswordCloudSyncBean.CloudResponse bootstrap(PasswordCloudSyncBean.SyncState state) throws IOException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("known_revision", state.revision);
        params.put("acknowledged_safety_event_id", state.acknowledgedSafetyId);
        return callApi("bootstrap", params);
    }

    /** Same login = same host and user name. */
    private static String loginKey(AutoFillBean bean) {
        return bean.getHost() + "\n" + bean.getLogin_name();
    }

    /** Hash over host, user name and password of every login, independent of order. */
    static String contentMd5(List<AutoFillBean> list) {
        ArrayList<String> lines = new ArrayList<>();
        for (AutoFillBean bean : list) {
            lines.add(loginKey(bean) + "\n" + bean.getPassword());
        }
        Collections.sort(lines);
        return HashUtils.md5(TextUtils.join("\u0000", lines));
    }

    private static String encodeRecords(List<AutoFillBean> list) throws IOException {
        try {
            return new DesCipher(DATA_KEY).encrypt(gson.toJson(list));
        } catch (Exception e) {
            throw new IOException("password encrypt failed", e);
        }
    }

    private static ArrayList<AutoFillBean> decodeRecords(PasswordCloudSyncBean.CloudResponse response) throws IOException {
        if (response == null || TextUtils.isEmpty(response.data)) {
            return new ArrayList<>();
        }
        try {
            String json = new DesCipher(DATA_KEY).decrypt(response.data);
            ArrayList<AutoFillBean> list = gson.fromJson(json, new TypeToken<ArrayList<AutoFillBean>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            throw new IOException("password decrypt failed", e);
        }
    }

    /**
     * Tries the API hosts in turn; a transport failure moves on to the next host, a reply with a
     * non-zero status fails at once.
     */
    private static PasswordCloudSyncBean.CloudResponse callApi(String endpoint, Object body) throws IOException {
        String accountId = currentAccountId();
        if (accountId == null) throw new IOException("not logged in");
        String deviceId = loadState().deviceId;
        IOException last = null;
        for (String baseUrl : ApiUrls.getApiServerList()) {
            HttpUrl parsed = HttpUrl.parse(ApiUrls.getPasswordSyncUrl(baseUrl, endpoint));
            if (parsed == null) continue;
            HttpUrl url = parsed.newBuilder().addQueryParameter("device_id", deviceId).build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("X-Password-Sync-Key", accountId)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(body)))
                    .build();
            PasswordCloudSyncBean.CloudResponse cloud;
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException(endpoint + " / " + url.host() + " / HTTP " + response.code());
                }
                cloud = gson.fromJson(response.body().string(), PasswordCloudSyncBean.CloudResponse.class);
            } catch (IOException | RuntimeException e) {
                last = e instanceof IOException ? (IOException) e : new IOException(endpoint, e);
                continue;
            }
            if (cloud == null || cloud.status == null) {
                throw new IOException(endpoint + " / " + url.host() + " / no status");
            }
            if (cloud.status != 0) {
                throw new IOException(TextUtils.isEmpty(cloud.detail) ? endpoint + " / status " + cloud.status : cloud.detail);
            }
            ApiUrls.updateServiceFromUrl(baseUrl);
            return cloud;
        }
        throw last != null ? last : new IOException("no password sync host");
    }

    private static PasswordCloudSyncBean.SyncState loadState() {
        try {
            String json = BookmarkPrefs.getString(STATE_KEY + accountKey(), "");
            PasswordCloudSyncBean.SyncState state = TextUtils.isEmpty(json)
                    ? new PasswordCloudSyncBean.SyncState()
                    : gson.fromJson(json, PasswordCloudSyncBean.SyncState.class);
            if (TextUtils.isEmpty(state.deviceId)) state.deviceId = deviceId();
            return state;
        } catch (Exception e) {
            return new PasswordCloudSyncBean.SyncState();
        }
    }

    private static String deviceId() {
        String deviceId = BrowserSettings.getDeviceId();
        return TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString() : deviceId;
    }

    /** State is kept per account; without a login it goes under "anonymous". */
    private static String accountKey() {
        String accountId = currentAccountId();
        return accountId == null ? "anonymous" : HashUtils.md5(accountId).substring(0, 24);
    }

    private static String currentAccountId() {
        UserMsgBean user = UserSession.current();
        if (user == null || TextUtils.isEmpty(user.getUserId())) return null;
        return user.getUserId();
    }

    private static void showError(Activity activity, Exception e) {
        if (activity == null) return;
        String message = activity.getString(R.string.pass_sys_fail)
                + (TextUtils.isEmpty(e.getMessage()) ? "" : "：" + e.getMessage());
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }
}
