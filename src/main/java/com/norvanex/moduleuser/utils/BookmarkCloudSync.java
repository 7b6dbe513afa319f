/*
 * Keeps the signed-in user's mobile bookmark tree in step with a cloud service, and also reads and
 * edits a separate desktop-scope set. requestSync admits one SyncRequest at a time onto a
 * single-thread executor. There, runSyncTask loads the per-account SyncState baseline, turns the
 * local tree into Records, negotiates through bootstrap and sync calls, rebuilds the local tree
 * and saves a new baseline. Every server call goes through callApi, which tries each API host in
 * turn and sends an AES-GCM envelope whose key is wrapped with a cached server RSA key. Shared
 * static state is syncRunning, the queued requests under queueLock, and the desktop cache under
 * cacheLock.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.bookmark.BookmarkSyncDialog;
import app.bookmark.BookmarkSyncDialog2;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.BookmarkYunBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.PasswordCloudSync;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.BookmarkCloudSyncBean;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.DeviceUtils;
import app.menu.UserSession;
import app.urls.ApiUrls;
import dao.BookmarkDao;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class BookmarkCloudSync {
    /**
     * HTML escaping is off, so characters such as <, > and & in titles and URLs are written
     * literally. Every content hash is computed over this serializer's output in toJsonRecords and
     * sent as content_md5, so changing its settings changes every hash.
     */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Sync, service-state queries, desktop edits, backups, restores and safety decisions all run
     * here one at a time. This keeps their reads and writes of the saved SyncState from
     * interleaving with each other.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Claimed by compareAndSet in requestSync and released in the finally of runSyncTask or
     * resolveSafetyEvent. A request that arrives while it is set is parked in pendingRequest
     * instead of running.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    /**
     * Client for the API endpoints: 10 s to connect and 20 s per read.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * Client only for snapshot downloads, which can be large, so reads may take up to 120 s.
     */
    private static final OkHttpClient snapshotClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();
    /**
     * Cached RSA key for wrapping session keys. syncKey holds the account it was fetched for and
     * cryptoKeyUrl the key endpoint it came from. ensureCryptoKey reuses the key only when both
     * match, and invalidateCryptoKey clears all four fields together.
     */
    private static PublicKey cryptoPublicKey;
    private static String syncKey = "";
    private static String cryptoKeyUrl = "";
    private static String cryptoKeyId = "";
    private static boolean started;
    /**
     * Guards suspendDepth, pendingRequest and deferredRequest.
     */
    private static final Object queueLock = new Object();
    /**
     * Guards every cached* field, a per-account cache of the desktop-scope snapshot used by
     * fetchDesktopBootstrap and cacheResponse.
     */
    private static final Object cacheLock = new Object();
    private static String cachedAccount = "";
    /**
     * -1 means no cached revision. The cached revision and MD5 are only sent as known values while
     * cachedRecords is non-null.
     */
    private static long cachedRevision = -1L;
    private static String cachedMd5 = "";
    private static boolean cachedExists;
    private static boolean cachedReadOnly;
    private static ArrayList<BookmarkCloudSyncBean.Record> cachedRecords;
    /**
     * Nesting counter for suspendSync and resumeSync. While it is above zero, incoming requests
     * replace deferredRequest, so only the latest is kept.
     */
    private static int suspendDepth;
    /**
     * Latest request that arrived while a sync was running; an earlier one held here is
     * overwritten. The finally block of runSyncTask takes it and submits it again.
     */
    private static SyncRequest pendingRequest;
    private static SyncRequest deferredRequest;

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * queryServiceState passes the negation of the server's initialized flag as the third
     * argument, so it is true when the server reports the service as not yet initialized.
     */
    public interface StatusCallback {
        void onState(boolean ok, boolean enabled, boolean initialized);
    }

    /**
     * Called on the main looper. On failure it gets an empty list and 0.
     */
    public interface BookmarksCallback {
        void onBookmarks(boolean ok,
                         ArrayList<NewBookmarkBean> bookmarks,
                         long updatedAt);
    }

    /**
     * How runSyncTask treats the cloud. MERGE is the normal two-way run. INITIAL_MERGE pushes
     * every local record in merge mode and rebuilds from the result. REPLACE_CLOUD forces the
     * cloud to the local live records. CLOUD_TO_LOCAL rebuilds the local tree from the cloud.
     */
    enum SyncMode {
        MERGE,
        INITIAL_MERGE,
        REPLACE_CLOUD,
        CLOUD_TO_LOCAL
    }

    /**
     * Bundle passed from requestSync to runSyncTask. activity may be null; then results run on the
     * calling thread, and no dialog or toast is shown.
     */
    static final class SyncRequest {
        final Activity activity;
        final boolean showErrors;
        final SyncMode mode;
        final Runnable doneCallback;
        final BookmarkSyncHelper.SyncCallback callback;

        SyncRequest(Activity activity,
                    boolean showErrors,
                    SyncMode mode,
                    Runnable doneCallback,
                    BookmarkSyncHelper.SyncCallback callback) {
            this.activity = activity;
            this.showErrors = showErrors;
            this.mode = mode;
            this.doneCallback = doneCallback;
            this.callback = callback;
        }
    }

    /**
     * Counters filled by dedupeTree. Only the repoint, fix, removal and fill counts feed
     * changeCount; visited and urlBookmarks are informational.
     */
    private static final class SyncStats {
        int visited;
        int urlBookmarks;
        int urlRepointed;
        int parentFixed;
        int duplicatesRemoved;
        int nullsRemoved;
        int cloudIdsFilled;

        /**
         * A value above zero makes computeChanges write the edited tree back through
         * BookmarkDao.replaceAll before reading records from it.
         */
        int changeCount() {
            return urlRepointed + parentFixed + removedCount() + cloudIdsFilled;
        }

        int removedCount() {
            return duplicatesRemoved + nullsRemoved;
        }
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Local copy of the server-side switch. It is refreshed by persistEnabled whenever the server
     * reports service state, and requestSync checks it before any work.
     */
    public static boolean isEnabled() {
        return BookmarkPrefs.getBoolean("BOOKMARK_SYNC_V3_ENABLED", false);
    }

    public static synchronized void markStarted() {
        if (started) return;
        started = true;
    }

    /**
     * Writes the same value under both preference keys so that they always agree.
     */
    private static void persistEnabled(boolean enabled) {
        BookmarkPrefs.setBoolean("BOOKMARK_SYNC_V3_ENABLED", enabled);
        BookmarkPrefs.setBoolean("UserPreference_cbtonet", enabled);
    }

    /**
     * Without an account it reports failure at once, with no network call. Otherwise, on success
     * it stores the server's enabled flag before reporting. On failure it reports the last locally
     * stored flag with ok=false.
     */
    public static void queryServiceState(StatusCallback callback) {
        if (currentAccountId() == null) {
            postStatus(callback, false, false, false);
            return;
        }
        executor.execute(() -> {
            try {
                BookmarkCloudSyncBean.CloudResponse response = callApi("serviceState", new HashMap<>(), null, null);
                persistEnabled(response.enabled);
                postStatus(callback, true, response.enabled, !response.initialized);
            } catch (Exception e) {
                postStatus(callback, false, isEnabled(), false);
            }
        });
    }

    /**
     * Same serviceState round trip as queryServiceState, but it only reports whether the stored
     * flag could be refreshed.
     */
    public static void refreshServiceState(Activity activity,
                                           ResultCallback callback) {
        if (currentAccountId() == null) {
            notifyCallback(callback, false);
            return;
        }
        executor.execute(() -> {
            try {
                BookmarkCloudSyncBean.CloudResponse response = callApi("serviceState", new HashMap<>(), null, null);
                persistEnabled(response.enabled);
                notifyCallback(callback, true);
            } catch (Exception e) {
                notifyCallback(callback, false);
            }
        });
    }

    /**
     * activity must be non-null, because the not-logged-in path reads a string from it. The local
     * flag is persisted only after the server accepts the change.
     */
    public static void setServiceEnabled(Activity activity,
                                         boolean enabled,
                                         ResultCallback callback) {
        if (currentAccountId() == null) {
            showToast(activity, activity.getString(R.string.please_login));
            notifyCallback(callback, false);
            return;
        }
        executor.execute(() -> {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("enabled", enabled);
                // The second, mobile-snapshot service flag is always turned off with this call.
                params.put("legacy_mobile_snapshot_enabled", Boolean.FALSE);
                callApi("setServiceEnabled", params, null, null);
                persistEnabled(enabled);
                if (!enabled) {
                    notifyCallback(callback, true);
                    return;
                }
                // 开启后立即执行一次同步
                notifyCallback(callback, true);
                // This runs on the executor thread. requestSync now sees isEnabled() true and
                // queues runSyncTask on the same single-thread executor, so the sync starts after
                // this task returns.
                syncNow(activity, true, null, null);
            } catch (Exception e) {
                reportError(activity, "set-enabled", R.string.bookmark_sync_set_enabled_failed, e);
                notifyCallback(callback, false);
            }
        });
    }

    /**
     * Reads the "cloud_services" object from a JSON reply. It stores the bookmark enabled flag and
     * hands the password entry to PasswordCloudSync. It returns true if at least one of the two
     * entries was present.
     */
    public static boolean applyServiceStates(Activity activity, Object json) {
        if (!(json instanceof JSONObject)) return false;
        JSONObject services = ((JSONObject) json).optJSONObject("cloud_services");
        if (services == null) return false;
        JSONObject bookmark = services.optJSONObject("bookmark");
        if (bookmark != null) {
            persistEnabled(bookmark.optBoolean("enabled", false));
        }
        JSONObject password = services.optJSONObject("password");
        if (password != null) {
            PasswordCloudSync.setSyncEnabled(activity,
                    password.optBoolean("initialized", false),
                    password.optBoolean("enabled", false));
        }
        return bookmark != null || password != null;
    }

    public static void syncNow(Activity activity,
                               boolean showErrors,
                               Runnable doneCallback,
                               BookmarkSyncHelper.SyncCallback callback) {
        requestSync(new SyncRequest(activity,
                showErrors,
                SyncMode.MERGE,
                doneCallback,
                callback));
    }

    /**
     * Always shows errors, because this replaces cloud data on the user's request.
     */
    public static void replaceCloudWithLocal(Activity activity,
                                             Runnable doneCallback,
                                             BookmarkSyncHelper.SyncCallback callback) {
        requestSync(new SyncRequest(activity, true, SyncMode.REPLACE_CLOUD,
                doneCallback, callback));
    }

    public static void suspendSync() {
        synchronized (queueLock) {
            suspendDepth++;
        }
    }

    /**
     * The counter never drops below zero. Only when it reaches zero is the deferred request taken,
     * and it is submitted outside the lock. Example: suspend twice, a request arrives and is
     * deferred, resume once (depth 1, still held), resume again, and it runs.
     */
    public static void resumeSync() {
        SyncRequest request;
        synchronized (queueLock) {
            if (suspendDepth > 0) suspendDepth--;
            request = suspendDepth == 0 ? deferredRequest : null;
            if (suspendDepth == 0) deferredRequest = null;
        }
        if (request != null) requestSync(request);
    }

    /**
     * Checks run in this order: service disabled or logged out fails fast through the callbacks, a
     * suspended queue defers, and a running sync parks the request. Only the caller that wins the
     * compareAndSet starts work, so at most one runSyncTask runs at a time.
     */
    static void requestSync(SyncRequest request) {
        if (!isEnabled() || currentAccountId() == null) {
            postResult(request.activity, request.doneCallback, request.callback, false,
                    resolveString(request.activity, R.string.bookmark_sync_service_disabled));
            return;
        }
        synchronized (queueLock) {
            if (suspendDepth > 0) {
                deferredRequest = request;
                return;
            }
        }
        if (!syncRunning.compareAndSet(false, true)) {
            synchronized (queueLock) {
                pendingRequest = request;
            }
            return;
        }
        // onSyncStart needs both an activity and a callback, because it is posted to that
        // activity's UI thread.
        if (request.callback != null && request.activity != null) {
            request.activity.runOnUiThread(() -> request.callback.onSyncStart(
                    request.activity.getString(R.string.bookmark_sync_syncing)));
        }
        executor.execute(() -> runSyncTask(request));
    }

    /**
     * Runs on the executor. Each return inside the try still reaches the finally, which releases
     * syncRunning and starts any request queued meanwhile.
     */
    private static void runSyncTask(SyncRequest request) {
        try {
            BookmarkCloudSyncBean.SyncState state = loadSyncState();
            // True only for a plain MERGE on a device that has no revision, no known records and
            // no tombstone snapshots for this account.
            boolean firstInitialization = request.mode == SyncMode.MERGE
                    && state.revision <= 0L
                    && state.known.isEmpty()
                    && state.tombstoneRecords.isEmpty();
            HashMap<String, Object> initParams = newScopeParams("mobile");
            boolean fullResync = request.mode == SyncMode.CLOUD_TO_LOCAL || request.mode == SyncMode.INITIAL_MERGE;
            // 旧版本留下的删除标记缺少墓碑快照时，需要完整基线
            boolean missingTombstoneRecords = !state.tombstones.isEmpty()
                    && state.tombstoneRecords.size() < state.tombstones.size();
            // A full cursor sends revision -1 and an empty MD5 so that the server returns the
            // whole snapshot. Otherwise metadata_only with the saved revision and MD5 lets the
            // server answer unchanged, or answer without records.
            boolean needFullCursor = fullResync || missingTombstoneRecords
                    || !state.initialized || TextUtils.isEmpty(state.contentMd5);
            initParams.put("known_revision", needFullCursor ? -1L : state.revision);
            initParams.put("known_md5", needFullCursor ? "" : state.contentMd5);
            if (!needFullCursor) initParams.put("metadata_only", Boolean.TRUE);
            initParams.put("acknowledged_safety_event_id", state.acknowledgedSafetyId);
            BookmarkCloudSyncBean.CloudResponse initResponse = callApi("bootstrap", initParams, "mobile", null);
            // On first use with an existing cloud, both sides are counted. When both hold live
            // bookmarks, the user picks which to keep and this run ends. Without an activity, the
            // caller is told to open the app instead.
            if (firstInitialization && initResponse.exists) {
                if (initResponse.records == null) {
                    throw new IOException("云端未返回完整书签快照，已阻止首次同步");
                }
                int localCount = countLocalBookmarks();
                int cloudCount = liveRecords(initResponse.records).size();
                if (localCount > 0 && cloudCount > 0) {
                    if (request.activity == null) {
                        postResult(null, null, request.callback, false,
                                BaseApplication.getAppContext().getString(R.string.bookmark_sync_open_for_first_sync));
                        return;
                    }
                    showFirstSyncDialog(request, localCount, cloudCount);
                    return;
                }
            }
            // Passing the cloud records, which may be null under metadata_only, lets dedupe
            // repoint local nodes to existing cloud ids before records are built. This call also
            // records tombstones in state.
            ArrayList<BookmarkCloudSyncBean.Record> records = computeChanges(
                    state, initResponse.records);
            // Only MERGE runs consult the safety event. Each time the response is replaced below,
            // the check runs again, because the new response can carry a different event or
            // records.
            if (request.mode == SyncMode.MERGE
                    && handleSafetyEvent(request, initResponse, state, records)) {
                return;
            }
            String localMd5 = contentHash(records, "mobile");
            // The cloud is unchanged, but local edits exist and the metadata reply carries no
            // records, so the full snapshot is fetched before merging.
            if (initResponse.exists && initResponse.unchanged && !TextUtils.equals(localMd5, state.contentMd5)) {
                initResponse = fetchFullBootstrap(state);
                if (request.mode == SyncMode.MERGE && handleSafetyEvent(request, initResponse, state, records)) {
                    return;
                }
            }
            // A delta reply is applied over the saved baseline. It is accepted only when the
            // merged hash equals the server's full content_md5; otherwise the full snapshot
            // replaces it.
            if (initResponse.delta && initResponse.records != null) {
                ArrayList<BookmarkCloudSyncBean.Record> knownRecords = collectKnownRecords(state);
                ArrayList<BookmarkCloudSyncBean.Record> merged = mergeRecords(
                        knownRecords, initResponse.records);
                String mergedMd5 = contentHash(merged, "mobile");
                if (TextUtils.equals(mergedMd5, initResponse.content_md5)) {
                    // 已知基线 + 差量 与云端完整哈希一致
                    initResponse.records = merged;
                    initResponse.delta = false;
                } else {
                    // 合并后哈希不匹配，拉完整快照兜底
                    initResponse = fetchFullBootstrap(state);
                    if (request.mode == SyncMode.MERGE && handleSafetyEvent(request, initResponse, state, records)) {
                        return;
                    }
                }
            }
            // An unchanged cloud counts as empty when the baseline is empty. A reply without
            // records falls back to record_count. A tombstone-only list is not empty, because
            // isEmpty counts deleted records too.
            boolean cloudEmpty;
            if (initResponse.exists) {
                if (initResponse.unchanged) {
                    cloudEmpty = state.known.isEmpty() && state.tombstoneRecords.isEmpty();
                } else {
                    cloudEmpty = initResponse.records == null
                            ? initResponse.record_count == 0
                            : initResponse.records.isEmpty();
                }
            } else {
                cloudEmpty = true;
            }
            // The cloud changed but sent only metadata, so per-record hashes are sent to get a
            // delta or full snapshot.
            if (initResponse.exists && !initResponse.unchanged
                    && initResponse.records == null && !cloudEmpty) {
                initResponse = requestDeltaMerge(initResponse, records, state);
                if (request.mode == SyncMode.MERGE && handleSafetyEvent(request, initResponse, state, records)) {
                    return;
                }
            }
            // With no baseline yet and a full cloud snapshot in hand, the snapshot becomes the
            // baseline. The local records are then rebuilt against it, so local items with
            // matching ids take the cloud timestamps unless their signature differs.
            if (request.mode != SyncMode.INITIAL_MERGE && state.known.isEmpty() && state.tombstoneRecords.isEmpty()
                    && initResponse.exists && initResponse.records != null) {
                applyCloudSnapshot(state, initResponse);
                records = computeChanges(state, initResponse.records);
                localMd5 = contentHash(records, "mobile");
            }
            // Every current record goes up in merge mode. The local tree is then rebuilt from the
            // server's result, or from a fresh full snapshot when the reply is compact.
            if (request.mode == SyncMode.INITIAL_MERGE) {
                if (initResponse.records == null) {
                    throw new IOException("云端未返回完整书签快照");
                }
                BookmarkCloudSyncBean.CloudResponse response = pushReplace(records, "merge",
                        initResponse.revision, null, false);
                if (response.records == null) {
                    response = fetchFullBootstrap(state);
                }
                if (response.records == null) {
                    throw new IOException("合并后云端未返回完整书签快照");
                }
                rebuildNativeMapping(response.records, state);
                applyRecordsToState(state, response.records, response);
            } else if (request.mode == SyncMode.REPLACE_CLOUD) {
                // Only live records are sent, so local tombstones do not travel. force_revision is
                // set on this push.
                ArrayList<BookmarkCloudSyncBean.Record> outgoing = normalizeRecords(
                        liveRecords(records), "mobile");
                applyReplaceResult(state, outgoing, pushReplace(outgoing, "replace",
                        initResponse.revision, null, true));
            } else if (request.mode == SyncMode.CLOUD_TO_LOCAL && initResponse.exists && !cloudEmpty) {
                if (initResponse.records == null) {
                    throw new IOException("云端未返回书签内容");
                }
                rebuildNativeMapping(initResponse.records, state);
                applyResponseRecords(state, initResponse);
            } else if (initResponse.exists && !cloudEmpty) {
                if (initResponse.unchanged && TextUtils.equals(localMd5, state.contentMd5)) {
                    // 云端和本地均无变化，跳过合并与上传
                } else if (!initResponse.unchanged && initResponse.records != null
                        && TextUtils.equals(localMd5, state.contentMd5)) {
                    // 本地无待同步修改，直接应用云端快照
                    rebuildNativeMapping(initResponse.records, state);
                    applyResponseRecords(state, initResponse);
                } else {
                    // Only records that differ from the baseline are uploaded. localMd5 travels as
                    // snapshot_md5, and initResponse.exists, always true here, asks for a compact
                    // reply.
                    ArrayList<BookmarkCloudSyncBean.Record> payload =
                            filterUnchanged(records, state);
                    if (!payload.isEmpty()) {
                        BookmarkCloudSyncBean.CloudResponse response = pushMerge(
                                payload, localMd5, initResponse.revision,
                                initResponse.exists);
                        // The inflation check runs before the local tree is rebuilt. A compact
                        // reply without records leaves the local records as the new baseline.
                        checkAndApplyRecords(response, records, state);
                        applyRecordsToState(state, response.records == null
                                ? records : response.records, response);
                    } else {
                        // Nothing to upload, yet the hashes differ, for example after local edits
                        // were undone. The cloud snapshot is then fetched if needed and applied
                        // locally.
                        if (initResponse.records == null) {
                            initResponse = fetchFullBootstrap(state);
                        }
                        if (request.mode == SyncMode.MERGE
                                && handleSafetyEvent(request, initResponse, state, records)) {
                            return;
                        }
                        if (initResponse.records == null) {
                            throw new IOException("云端未返回书签内容");
                        }
                        rebuildNativeMapping(initResponse.records, state);
                        applyResponseRecords(state, initResponse);
                    }
                }
            } else if (!liveRecords(records).isEmpty()) {
                // 云端为空，使用本地状态建立初始快照
                applyReplaceResult(state, records, pushReplace(records,
                        "replace", initResponse.revision, null, false));
            } else {
                // Both sides are empty; only the revision and hash are recorded as the baseline.
                applyRecordsToState(state, initResponse.records != null
                        ? initResponse.records : records, initResponse);
            }
            state.initialized = true;
            saveSyncState(state);
            // Stores the completion time in milliseconds as text.
            BookmarkPrefs.setString("LASTUPLOADBOOKTIMEv2", String.valueOf(System.currentTimeMillis()));

            postResult(request.activity, request.doneCallback, request.callback, true,
                    resolveString(request.activity, R.string.bookmark_sync_complete));
        } catch (Exception e) {
            // A toast appears only for user-visible requests with an activity; the callbacks get
            // the message either way.
            String message = formatError(request.activity, R.string.bookmark_sync_failed, e);
            if (request.showErrors && request.activity != null) {
                showToastOnUi(request.activity, message, Toast.LENGTH_LONG);
            }
            postResult(request.activity, request.doneCallback, request.callback, false, message);
        } finally {
            syncRunning.set(false);
            SyncRequest queued;
            synchronized (queueLock) {
                queued = pendingRequest;
                pendingRequest = null;
            }
            // A request parked during this run goes through requestSync again, so the enabled,
            // login and suspend checks apply anew.
            if (queued != null) requestSync(queued);
        }
    }

    /**
     * Read-only view of the desktop scope. It uses the cached snapshot when the server says
     * nothing changed, and builds the two fixed desktop roots.
     */
    public static void fetchDesktopBookmarks(BookmarksCallback callback) {
        if (currentAccountId() == null) {
            postBookmarks(callback, false, new ArrayList<>(), 0L);
            return;
        }
        executor.execute(() -> {
            try {
                BookmarkCloudSyncBean.CloudResponse response = fetchDesktopBootstrap(true);
                ArrayList<NewBookmarkBean> desktop = response.exists
                        ? buildDesktopRoots(response.records)
                        : new ArrayList<>();
                postBookmarks(callback, true, desktop, response.updated_at);
            } catch (Exception e) {
                postBookmarks(callback, false, new ArrayList<>(), 0L);
            }
        });
    }

    /**
     * Edits one desktop item in a fresh snapshot copy and uploads only the changed records. action
     * is either "update" or "delete"; anything else fails through the callback.
     */
    public static void modifyBookmark(String action, NewBookmarkBean item, String name, String url, BookmarksCallback callback) {
        if (currentAccountId() == null) {
            postBookmarks(callback, false, new ArrayList<>(), 0L);
            return;
        }
        executor.execute(() -> {
            try {
                String accountId = currentAccountId();
                if (accountId == null) throw new IOException("请先登录账号");
                BookmarkCloudSyncBean.CloudResponse initResponse = fetchDesktopBootstrap(false);
                ArrayList<BookmarkCloudSyncBean.Record> desktopRecords =
                        copyRecords(initResponse.records);
                ArrayList<BookmarkCloudSyncBean.Record> changed = new ArrayList<>();
                // The cloud id is preferred, and the local id is used when the cloud id is empty.
                String targetId = nonNull(item.getYunid());
                if (TextUtils.isEmpty(targetId)) targetId = nonNull(item.getId());
                if (TextUtils.equals(targetId, "desktop:toolbar")
                        || TextUtils.equals(targetId, "desktop:other")) {
                    throw new IOException("固定书签根目录不能修改");
                }
                long now = System.currentTimeMillis();
                if ("update".equals(action)) {
                    BookmarkCloudSyncBean.Record editable = null;
                    for (BookmarkCloudSyncBean.Record record : desktopRecords) {
                        if (record.deleted == 0 && TextUtils.equals(record.cloud_id, targetId)) {
                            editable = record;
                            break;
                        }
                    }
                    if (editable == null) {
                        throw new IOException("书签已不存在，请刷新后重试");
                    }
                    if (name != null) editable.title = name.trim();
                    if ("bookmark".equals(editable.type) && url != null) editable.url = url.trim();
                    // The timestamp strictly increases even if the device clock is behind.
                    // Example: stored 2000 and now 1500 gives 2001.
                    editable.updated_at = Math.max(now, editable.updated_at + 1L);
                    editable.device_id = loadSyncState().deviceId;
                    changed.add(copyRecord(editable));
                } else if ("delete".equals(action)) {
                    // Depth-first collection of the target and all live descendants. deleteIds.add
                    // returning false skips ids already seen, so a parent loop cannot repeat
                    // forever. Example: folder A holding B and link C, with D inside B, yields {A,
                    // B, C, D}.
                    Set<String> deleteIds = new HashSet<>();
                    ArrayList<String> pending = new ArrayList<>();
                    pending.add(targetId);
                    while (!pending.isEmpty()) {
                        String current = pending.remove(pending.size() - 1);
                        if (!deleteIds.add(current)) continue;
                        for (BookmarkCloudSyncBean.Record record : desktopRecords) {
                            if (record.deleted == 0 && TextUtils.equals(record.parent_id, current)) {
                                pending.add(record.cloud_id);
                            }
                        }
                    }
                    String deviceId = loadSyncState().deviceId;
                    int deleted = 0;
                    for (BookmarkCloudSyncBean.Record record : desktopRecords) {
                        if (record.deleted != 0 || !deleteIds.contains(record.cloud_id)) continue;
                        record.deleted = 1;
                        record.updated_at = Math.max(now, record.updated_at + 1L);
                        record.device_id = deviceId;
                        changed.add(copyRecord(record));
                        deleted++;
                    }
                    // Zero means the target was not found among live records.
                    if (deleted == 0) {
                        throw new IOException("书签已不存在，请刷新后重试");
                    }
                } else {
                    throw new IOException("不支持的书签操作");
                }
                // 只上传变更的记录，同时携带完整快照哈希供服务端校验基线
                Map<String, Object> params = newScopeParams("desktop");
                // The full edited snapshot is hashed as snapshot_md5, while only the changed
                // records are sent. Parent ids are kept as they are, because the parents are not
                // part of the outgoing set.
                ArrayList<BookmarkCloudSyncBean.Record> snapshot = normalizeRecords(desktopRecords, "desktop");
                ArrayList<BookmarkCloudSyncBean.Record> outgoing =
                        sanitizeRecords(changed, "desktop", true);
                params.put("records", outgoing);
                params.put("content_md5",
                        computeContentHash(outgoing, "desktop", true));
                params.put("snapshot_md5", contentHash(snapshot, "desktop"));
                params.put("compact_response", Boolean.TRUE);
                params.put("mode", "merge");
                params.put("base_revision", initResponse.revision);
                BookmarkCloudSyncBean.CloudResponse response = callApi("sync",
                        params, "desktop", null);
                ArrayList<BookmarkCloudSyncBean.Record> updated = response.records;
                // A compact reply has no records, so the locally edited snapshot stands in as the
                // new cache.
                if (updated == null) updated = snapshot;
                response.exists = true;
                cacheResponse(accountId, response, updated);
                ArrayList<NewBookmarkBean> roots = buildDesktopRoots(updated);
                // The fallback is in seconds, as a server updated_at is treated here.
                long responseUpdatedAt = response.updated_at > 0L
                        ? response.updated_at : System.currentTimeMillis() / 1000L;
                postBookmarks(callback, true, roots, responseUpdatedAt);
            } catch (Exception e) {
                postBookmarks(callback, false, new ArrayList<>(), 0L);
            }
        });
    }

    public static void triggerSync(Activity activity, String reason) {
        syncNow(activity, false, null, null);
    }

    /**
     * The list is fetched on the executor and shown on the UI thread. An empty list gives a toast
     * and failure. Picking an entry leads to confirmRestore, whose restore result goes to
     * callback.
     */
    public static void showBackupList(Activity activity, ResultCallback callback) {
        executor.execute(() -> {
            try {
                BookmarkCloudSyncBean.CloudResponse response = callApi("backups",
                        newScopeParams("mobile"), "mobile", null);
                ArrayList<BookmarkCloudSyncBean.Backup> backups = response.backups;
                if (backups == null) backups = new ArrayList<>();
                ArrayList<BookmarkCloudSyncBean.Backup> targetBackups = backups;
                activity.runOnUiThread(() -> {
                    if (targetBackups.isEmpty()) {
                        showToast(activity, activity.getString(R.string.bookmark_sync_no_backup));
                        notifyCallback(callback, false);
                        return;
                    }
                    ArrayList<BookmarkYunBean> list = new ArrayList<>(targetBackups.size());
                    for (int i = 0; i < targetBackups.size(); i++) {
                        BookmarkCloudSyncBean.Backup backup = targetBackups.get(i);
                        String date = nonNull(backup.date);
                        String device = TextUtils.isEmpty(backup.device_id)
                                ? activity.getString(R.string.bookmark_sync_daily_backup)
                                : backup.device_id;
                        // The backup date serves as both title and key, and the device id or a
                        // daily-backup label as the subtitle.
                        list.add(new BookmarkYunBean(date, device, date, "", backup.active_count));
                    }
                    new BookmarkSyncDialog(activity, list, (event, position) -> {
                        if (position >= 0 && position < targetBackups.size()) {
                            confirmRestore(activity, targetBackups.get(position), callback);
                        }
                    }).show();
                });
            } catch (Exception e) {
                reportError(activity, "backups", R.string.bookmark_sync_read_backup_failed, e);
                notifyCallback(callback, false);
            }
        });
    }

    /**
     * Turns the ResultCallback of the backup flow into SyncCallback calls. On failure doneCallback
     * is not run, and nothing is posted when callback is null.
     */
    public static void restoreFromBackup(Activity activity, Runnable doneCallback,
                                         BookmarkSyncHelper.SyncCallback callback) {
        if (activity == null) {
            postResult(null, null, callback, false,
                    BaseApplication.getAppContext().getString(R.string.bookmark_sync_open_backup_unavailable));
            return;
        }
        showBackupList(activity, success -> {
            if (success) {
                postResult(activity, doneCallback, callback, true,
                        activity.getString(R.string.bookmark_sync_backup_restored));
            } else if (callback != null) {
                postResult(activity, null, callback, false,
                        activity.getString(R.string.bookmark_sync_backup_not_restored));
            }
        });
    }

    /**
     * activity must be non-null because strings are read from it. Only the mobile scope is cleared
     * on the server; the local tree and saved baseline are left as they are.
     */
    public static void clearCloudBookmarks(Activity activity, Runnable doneCallback,
                                           BookmarkSyncHelper.SyncCallback callback) {
        executor.execute(() -> {
            try {
                callApi("clear", newScopeParams("mobile"), "mobile", null);
                showToast(activity, activity.getString(R.string.bookmark_sync_cloud_cleared));
                postResult(activity, doneCallback, callback, true,
                        activity.getString(R.string.bookmark_sync_cloud_cleared));
            } catch (Exception e) {
                reportError(activity, "clear-cloud", R.string.bookmark_sync_clear_cloud_failed, e);
                postResult(activity, doneCallback, callback, false,
                        formatError(activity, R.string.bookmark_sync_clear_cloud_failed, e));
            }
        });
    }

    private static ArrayList<BookmarkCloudSyncBean.Record> collectChangedState(
            BookmarkCloudSyncBean.SyncState state) throws Exception {
        // No cloud records are passed, so dedupe can only merge local duplicates and folder ids
        // can't be repointed.
        return computeChanges(state, null);
    }

    /**
     * 将当前本地书签树转换为云端记录，并为基线中已不存在于本地的记录生成墓碑。
     */
    private static ArrayList<BookmarkCloudSyncBean.Record> computeChanges(
            BookmarkCloudSyncBean.SyncState state,
            ArrayList<BookmarkCloudSyncBean.Record> cloudRecords) throws Exception {
        // The array lets the lambda assign the loaded tree, which may happen on another thread
        // inside runKernelAction.
        ArrayList<BookGeckoBean>[] roots = new ArrayList[]{new ArrayList<>()};
        runKernelAction(() -> roots[0] = BookmarkDao.loadTree());
        SyncStats stats = dedupeBookmarks(roots[0], cloudRecords);
        if (stats.changeCount() > 0) {
            runKernelAction(() -> BookmarkDao.replaceAll(roots[0]));
        }
        ArrayList<BookmarkCloudSyncBean.Record> records = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        // Walks the live tree from the mobile root. visited collects each cloud id that is still
        // present locally.
        collectLocalRecords(roots[0], "mobile:root", state, records, visited);
        long deviceTime = System.currentTimeMillis();
        for (Map.Entry<String, BookmarkCloudSyncBean.Record> entry : state.known.entrySet()) {
            if (!visited.contains(entry.getKey())) {
                BookmarkCloudSyncBean.Record oldRecord = entry.getValue();
                BookmarkCloudSyncBean.Record deleted = copyRecord(oldRecord);
                // A deletion keeps its first recorded time, so repeated runs produce the same
                // tombstone and hash. Example: known updated_at 5000 with device clock 3000 gives
                // 5001, which is stored and reused next time.
                long recordedDeletedTime = state.tombstones.containsKey(entry.getKey())
                        ? state.tombstones.get(entry.getKey()) : Math.max(deviceTime, oldRecord.updated_at + 1L);
                deleted.deleted = 1;
                deleted.updated_at = recordedDeletedTime;
                deleted.device_id = state.deviceId;
                state.tombstones.put(entry.getKey(), recordedDeletedTime);
                state.tombstoneRecords.put(entry.getKey(), deleted);
            }
        }
        // Tombstones for ids that are present again locally are not emitted; the live record wins.
        for (Map.Entry<String, BookmarkCloudSyncBean.Record> entry : state.tombstoneRecords.entrySet()) {
            if (!visited.contains(entry.getKey())) records.add(copyRecord(entry.getValue()));
        }
        // Sorting by cloud id bytes makes the list order independent of tree traversal.
        sortRecords(records);
        return records;
    }

    private static void collectLocalRecords(List<BookGeckoBean> nodes,
                                            String parentId,
                                            BookmarkCloudSyncBean.SyncState state,
                                            ArrayList<BookmarkCloudSyncBean.Record> records,
                                            Set<String> visited) throws Exception {
        // Cloud id lookup order is the node's yunid, then the saved native-to-cloud map, then a
        // new UUID. The map is updated, so the same node keeps its id on the next run.
        if (nodes == null) return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < nodes.size(); i++) {
            BookGeckoBean item = nodes.get(i);
            String nativeId = nonNull(item.getId());
            String cloudId = !TextUtils.isEmpty(item.getYunid())
                    ? item.getYunid() : state.nativeToCloud.get(nativeId);
            if (TextUtils.isEmpty(cloudId)) cloudId = UUID.randomUUID().toString();
            state.nativeToCloud.put(nativeId, cloudId);
            // A node whose id is in the tombstone snapshots was deleted before and is now present
            // again; its old timestamps serve as the comparison base.
            BookmarkCloudSyncBean.Record known = state.known.get(cloudId);
            if (known == null) {
                known = state.tombstoneRecords.get(cloudId);
            }
            BookmarkCloudSyncBean.Record record = new BookmarkCloudSyncBean.Record();
            record.cloud_id = cloudId;
            record.parent_id = parentId;
            // A node with an empty URL is a folder, and folder URLs are stored as empty.
            record.type = TextUtils.isEmpty(item.getUrl()) ? "folder" : "bookmark";
            record.title = nonNull(item.getTitle());
            record.url = "folder".equals(record.type) ? "" : nonNull(item.getUrl());
            // sort_order falls back to the sibling position when the node has no index.
            record.sort_order = item.getIndex() == null ? i : item.getIndex();
            record.created_at = known == null ? now : known.created_at;
            record.updated_at = known == null ? now : known.updated_at;
            record.deleted = 0;
            record.device_id = known == null ? state.deviceId : nonNull(known.device_id);
            // Baseline timestamps and device are kept unless content changed. A new or edited
            // record gets max(now, old+1) and this device. Example: a title edit on a record
            // stamped 9000 with now 8000 yields 9001.
            if (known == null || !TextUtils.equals(recordSignature(record), recordSignature(known))) {
                record.updated_at = Math.max(now, known == null ? 1L : known.updated_at + 1L);
                record.device_id = state.deviceId;
            }
            records.add(record);
            visited.add(cloudId);
            if ("folder".equals(record.type)) {
                collectLocalRecords(item.getChildren(), cloudId, state, records, visited);
            }
        }
    }

    /** 携带逐条记录哈希请求差量；差量合并校验失败时回退到完整快照 */
    private static BookmarkCloudSyncBean.CloudResponse requestDeltaMerge(
            BookmarkCloudSyncBean.CloudResponse prev,
            ArrayList<BookmarkCloudSyncBean.Record> localRecords,
            BookmarkCloudSyncBean.SyncState state) throws IOException {
        // Keys each local record, tombstones included, by cloud id to the MD5 of its single-record
        // JSON, so the server can leave out records that already match.
        HashMap<String, String> localMd5Map = new HashMap<>();
        for (BookmarkCloudSyncBean.Record r : localRecords) {
            localMd5Map.put(r.cloud_id, recordMd5(r));
        }
        Map<String, Object> params = newScopeParams("mobile");
        params.put("known_revision", state.revision);
        params.put("known_md5", state.contentMd5);
        params.put("known_record_md5s", localMd5Map);
        params.put("delta_response", Boolean.TRUE);
        params.put("acknowledged_safety_event_id", state.acknowledgedSafetyId);
        BookmarkCloudSyncBean.CloudResponse deltaResponse =
                callApi("bootstrap", params, "mobile", null);
        // 云端返回 unchanged → 云端已与本地一致，合并结果就是本地数据
        if (deltaResponse.unchanged
                && TextUtils.equals(deltaResponse.content_md5, state.contentMd5)) {
            deltaResponse.records = localRecords;
            return deltaResponse;
        }
        // A delta is merged over the local records and trusted only when the merged hash matches
        // the server's content_md5; any other outcome falls through to a full fetch.
        if (deltaResponse.records != null && deltaResponse.delta) {
            // 云端返回差量，客户端合并后校验
            ArrayList<BookmarkCloudSyncBean.Record> merged =
                    mergeRecords(localRecords, deltaResponse.records);
            String mergedMd5 = contentHash(merged, "mobile");
            if (TextUtils.equals(mergedMd5, deltaResponse.content_md5)) {
                deltaResponse.records = merged;
                return deltaResponse;
            }
        } else if (deltaResponse.records != null) {
            // 返回的是完整快照
            return deltaResponse;
        }
        // 合并验证失败 → 拉完整快照
        return fetchFullBootstrap(state);
    }

    /** 用完整 bootstrap 快照初始化本地状态，不经过增量对比 */
    private static void applyCloudSnapshot(BookmarkCloudSyncBean.SyncState state,
                                           BookmarkCloudSyncBean.CloudResponse response) {
        // Replaces the whole baseline with the snapshot, skipping null or id-less records.
        // nativeToCloud, pendingSafety and initialized are not touched.
        state.revision = response.revision;
        state.contentMd5 = nonNull(response.content_md5);
        state.known.clear();
        state.tombstones.clear();
        state.tombstoneRecords.clear();
        for (BookmarkCloudSyncBean.Record cloud : response.records) {
            if (cloud == null || TextUtils.isEmpty(cloud.cloud_id)) continue;
            if (cloud.deleted != 0) {
                state.tombstones.put(cloud.cloud_id, cloud.updated_at);
                state.tombstoneRecords.put(cloud.cloud_id, copyRecord(cloud));
            } else {
                state.known.put(cloud.cloud_id, copyRecord(cloud));
            }
        }
    }

    /** 将本地记录列表与差量记录合并，同一记录取较新者 */
    private static ArrayList<BookmarkCloudSyncBean.Record> mergeRecords(
            ArrayList<BookmarkCloudSyncBean.Record> local,
            ArrayList<BookmarkCloudSyncBean.Record> delta) {
        // Local copies go in first. A delta record replaces one when it is new, when it has a
        // later updated_at, or on a tie when its device id sorts equal or higher. The result is
        // normalized like an outgoing set.
        HashMap<String, BookmarkCloudSyncBean.Record> map = new HashMap<>();
        for (BookmarkCloudSyncBean.Record r : local) {
            map.put(r.cloud_id, copyRecord(r));
        }
        for (BookmarkCloudSyncBean.Record d : delta) {
            BookmarkCloudSyncBean.Record prev = map.get(d.cloud_id);
            if (prev == null || isNewer(d, prev)) {
                map.put(d.cloud_id, copyRecord(d));
            }
        }
        return normalizeRecords(new ArrayList<>(map.values()), "mobile");
    }

    private static BookmarkCloudSyncBean.CloudResponse fetchFullBootstrap(
            BookmarkCloudSyncBean.SyncState state) throws IOException {
        Map<String, Object> params = newScopeParams("mobile");
        // Revision -1 with an empty MD5 asks for the complete snapshot, with no metadata_only.
        params.put("known_revision", -1);
        params.put("known_md5", "");
        params.put("acknowledged_safety_event_id", state.acknowledgedSafetyId);
        return callApi("bootstrap", params, "mobile", null);
    }

    /**
     * Desktop snapshot with a per-account cache. Known revision and MD5 are sent only when records
     * are cached, and an unchanged reply is served from the cache.
     */
    private static BookmarkCloudSyncBean.CloudResponse fetchDesktopBootstrap(boolean readOnly)
            throws IOException {
        String accountId = currentAccountId();
        if (accountId == null) throw new IOException("请先登录账号");
        long knownRevision;
        String knownMd5;
        synchronized (cacheLock) {
            // A different account wipes the cache, so another user's snapshot is never used.
            if (!TextUtils.equals(accountId, cachedAccount)) {
                cachedAccount = accountId;
                cachedRevision = -1L;
                cachedMd5 = "";
                cachedExists = false;
                cachedReadOnly = false;
                cachedRecords = null;
            }
            knownRevision = cachedRecords == null ? -1L : cachedRevision;
            knownMd5 = cachedRecords == null ? "" : cachedMd5;
        }
        Map<String, Object> params = newScopeParams("desktop");
        params.put("known_revision", knownRevision);
        params.put("known_md5", knownMd5);
        if (readOnly) params.put("read_only", Boolean.TRUE);
        BookmarkCloudSyncBean.CloudResponse response = callApi("bootstrap", params, "desktop", null);
        if (response.unchanged) {
            synchronized (cacheLock) {
                // The cache is reused only when its stored read-only flag matches this request's
                // read-only-with-safety state. Otherwise the cursor is reset and the full snapshot
                // is requested again with the same params.
                boolean readOnlySafe = readOnly && response.safety != null;
                if (TextUtils.equals(accountId, cachedAccount)
                        && cachedRecords != null
                        && cachedReadOnly == readOnlySafe) {
                    response.exists = cachedExists;
                    response.records = copyRecords(cachedRecords);
                    return response;
                }
            }
            params.put("known_revision", -1);
            params.put("known_md5", "");
            response = callApi("bootstrap", params, "desktop", null);
        }
        // A cloud that exists but sent no records cannot be shown or edited, so it fails here.
        if (response.exists && response.records == null) {
            throw new IOException("云端未返回桌面书签内容");
        }
        ArrayList<BookmarkCloudSyncBean.Record> records = response.records == null
                ? new ArrayList<>() : response.records;
        cacheResponse(accountId, response, records);
        return response;
    }

    private static void cacheResponse(String accountId,
                                      BookmarkCloudSyncBean.CloudResponse response,
                                      ArrayList<BookmarkCloudSyncBean.Record> records) {
        synchronized (cacheLock) {
            // Skipped if the account changed while the request was in flight; the cache then
            // belongs to the new account.
            if (!TextUtils.equals(accountId, cachedAccount)) return;
            cachedExists = response.exists;
            cachedRevision = response.revision;
            cachedMd5 = nonNull(response.content_md5);
            cachedReadOnly = response.read_only_safe_version;
            cachedRecords = copyRecords(records);
        }
    }

    /**
     * Copies are stored and handed out, so edits in modifyBookmark never reach cached or baseline
     * objects. Null entries are dropped.
     */
    private static ArrayList<BookmarkCloudSyncBean.Record> copyRecords(
            List<BookmarkCloudSyncBean.Record> records) {
        ArrayList<BookmarkCloudSyncBean.Record> copies = new ArrayList<>();
        if (records == null) return copies;
        for (BookmarkCloudSyncBean.Record record : records) {
            if (record != null) copies.add(copyRecord(record));
        }
        return copies;
    }

    private static BookmarkCloudSyncBean.Record copyRecord(BookmarkCloudSyncBean.Record record) {
        // Deep copy by JSON round trip through the same serializer used for hashing.
        return gson.fromJson(gson.toJson(record), BookmarkCloudSyncBean.Record.class);
    }

    /**
     * Filters out null and deleted records. The returned list holds the same objects, not copies.
     */
    private static ArrayList<BookmarkCloudSyncBean.Record> liveRecords(
            ArrayList<BookmarkCloudSyncBean.Record> records) {
        ArrayList<BookmarkCloudSyncBean.Record> live = new ArrayList<>();
        if (records != null) {
            for (BookmarkCloudSyncBean.Record record : records) {
                if (record != null && record.deleted == 0) live.add(record);
            }
        }
        return live;
    }

    /**
     * Counts folders and bookmarks alike, recursively, skipping nulls. Example: one folder with
     * two links gives 3.
     */
    private static int countBookmarks(List<BookGeckoBean> nodes) {
        if (nodes == null) return 0;
        int total = 0;
        for (BookGeckoBean node : nodes) {
            if (node == null) continue;
            total++;
            total += countBookmarks(node.getChildren());
        }
        return total;
    }

    private static int countLocalBookmarks() throws Exception {
        int[] count = {0};
        runKernelAction(() -> count[0] = countBookmarks(BookmarkDao.loadTree()));
        return count[0];
    }

    /** 首次同步时本地与云端都有书签，由用户选择保留哪一方 */
    private static void showFirstSyncDialog(SyncRequest request, int localCount, int cloudCount) {
        // The dialog is built on the UI thread and gets both counts and the original request
        // through FirstSyncCallback.
        request.activity.runOnUiThread(() -> new BookmarkSyncDialog2(request.activity)
                .setFirstSyncData(localCount, cloudCount,
                        new FirstSyncCallback(localCount, cloudCount, request))
                .show3());
    }

    private static void applyRecordsToState(BookmarkCloudSyncBean.SyncState state,
                                            ArrayList<BookmarkCloudSyncBean.Record> records,
                                            BookmarkCloudSyncBean.CloudResponse response) {
        // Makes the given records the new baseline. The server's content_md5 is used when present,
        // or one is computed locally. Pending safety is cleared and the state is saved at once.
        state.revision = response.revision;
        state.contentMd5 = TextUtils.isEmpty(response.content_md5)
                ? contentHash(records, "mobile") : response.content_md5;
        state.pendingSafety = null;
        state.known.clear();
        state.tombstones.clear();
        state.tombstoneRecords.clear();
        for (BookmarkCloudSyncBean.Record record : records) {
            if (record.deleted != 0) {
                state.tombstones.put(record.cloud_id, record.updated_at);
                state.tombstoneRecords.put(record.cloud_id, copyRecord(record));
            } else {
                state.known.put(record.cloud_id, copyRecord(record));
            }
        }
        state.initialized = true;
        saveSyncState(state);
    }

    /** 云端记录到其他设备的批量删除时交由用户决定；返回 true 表示本轮同步已中止。 */
    private static boolean handleSafetyEvent(SyncRequest request,
                                             BookmarkCloudSyncBean.CloudResponse response,
                                             BookmarkCloudSyncBean.SyncState state,
                                             ArrayList<BookmarkCloudSyncBean.Record> localRecords) {
        // Ignored when there is no event, when the event came from this device, or when it was
        // already acknowledged.
        if (response.safety == null || TextUtils.equals(response.safety.source_device, state.deviceId)
                || TextUtils.equals(response.safety.event_id, state.acknowledgedSafetyId)) return false;
        // Counts cloud tombstones that hit records still live on this device. With no cloud
        // records the count is 0, so the event is acknowledged below.
        int deleteCount = countPendingDeletes(response.records, localRecords);
        // Six or more such deletions stop the run. Example: 5 is accepted and acknowledged, 6 is
        // held for the user.
        if (deleteCount >= 6) {
            state.pendingSafety = response.safety;
            saveSyncState(state);
            // The dialog shows for user-visible runs, or when this revision wasn't previously
            // ignored. Otherwise the run just fails with a batch-delete message.
            if (request.activity != null && (request.showErrors
                    || state.ignoredSafetyRevision != response.safety.revision)) {
                showSafetyDialog(request.activity, response, state,
                        request.doneCallback, request.callback);
            } else {
                postResult(request.activity, request.doneCallback, request.callback, false,
                        resolveString(request.activity, R.string.bookmark_sync_batch_delete_detected));
            }
            return true;
        }
        // Below the threshold the event is acknowledged in memory; the acknowledgement is saved
        // with the state at the end of the run.
        state.acknowledgedSafetyId = response.safety.event_id;
        state.pendingSafety = null;
        return false;
    }

    private static void showSafetyDialog(Activity activity,
                                         BookmarkCloudSyncBean.CloudResponse response,
                                         BookmarkCloudSyncBean.SyncState state,
                                         Runnable doneCallback,
                                         BookmarkSyncHelper.SyncCallback callback) {
        activity.runOnUiThread(() -> new BookmarkSyncDialog2(activity)
                .setDeleteSafeData(response.safety.delete_count,
                        new CloudSafetyCallback(activity, response, state, doneCallback, callback))
                .show3());
    }

    /**
     * Runs the user's answer to a batch-delete event on the executor. "local" uploads this
     * device's live records with their hash; "sync" accepts the cloud version. syncRunning is
     * always released in finally. activity must be non-null.
     */
    static void resolveSafetyEvent(Activity activity,
                                   BookmarkCloudSyncBean.CloudResponse response,
                                   BookmarkCloudSyncBean.SyncState state,
                                   boolean useDeviceVersion,
                                   Runnable doneCallback,
                                   BookmarkSyncHelper.SyncCallback callback) {
        executor.execute(() -> {
            try {
                Map<String, Object> params = newScopeParams("mobile");
                params.put("safety_event_id", response.safety.event_id);
                params.put("base_revision", response.safety.revision);
                params.put("decision", useDeviceVersion ? "local" : "sync");
                ArrayList<BookmarkCloudSyncBean.Record> localRecords = null;
                if (useDeviceVersion) {
                    localRecords = collectChangedState(state);
                    localRecords = normalizeRecords(liveRecords(localRecords), "mobile");
                    params.put("records", localRecords);
                    params.put("content_md5", contentHash(localRecords, "mobile"));
                }
                BookmarkCloudSyncBean.CloudResponse result = callApi("resolveSafety", params,
                        "mobile", null);
                // A "sync" reply without records is followed by a full bootstrap that acknowledges
                // the event, because accepting the cloud requires its content.
                if (!useDeviceVersion && result.records == null) {
                    Map<String, Object> bootstrapParams = newScopeParams("mobile");
                    bootstrapParams.put("known_revision", -1);
                    bootstrapParams.put("known_md5", "");
                    bootstrapParams.put("acknowledged_safety_event_id", response.safety.event_id);
                    result = callApi("bootstrap", bootstrapParams, "mobile", null);
                }
                if (!useDeviceVersion && result.records == null) {
                    throw new IOException("云端未返回安全版本内容");
                }
                if (result.records != null) {
                    rebuildNativeMapping(result.records, state);
                }
                state.acknowledgedSafetyId = response.safety.event_id;
                state.ignoredSafetyRevision = 0L;
                state.pendingSafety = null;
                // When the server returned nothing, the uploaded local records become the
                // baseline.
                applyRecordsToState(state, result.records != null ? result.records : localRecords, result);
                saveSyncState(state);
                postResult(activity, doneCallback, callback, true,
                        activity.getString(R.string.bookmark_sync_complete));
            } catch (Exception e) {
                reportError(activity, "resolve-safety", R.string.bookmark_sync_cloud_changed_retry, e);
                postResult(activity, doneCallback, callback, false,
                        formatError(activity, R.string.bookmark_sync_cloud_changed_retry, e));
            } finally {
                syncRunning.set(false);
            }
        });
    }

    /**
     * Example: live local ids {a, b, c} and cloud tombstones for a, b and x give 2.
     */
    private static int countPendingDeletes(ArrayList<BookmarkCloudSyncBean.Record> cloudRecords,
                                           ArrayList<BookmarkCloudSyncBean.Record> localRecords) {
        if (cloudRecords == null || localRecords == null) return 0;
        Set<String> active = new HashSet<>();
        for (BookmarkCloudSyncBean.Record record : localRecords) {
            if (record != null && record.deleted == 0 && !TextUtils.isEmpty(record.cloud_id)) {
                active.add(record.cloud_id);
            }
        }
        int count = 0;
        for (BookmarkCloudSyncBean.Record record : cloudRecords) {
            if (record != null && record.deleted != 0 && active.contains(record.cloud_id)) count++;
        }
        return count;
    }

    /** 过滤掉与已同步基线完全相同的记录 */
    private static ArrayList<BookmarkCloudSyncBean.Record> filterUnchanged(
            ArrayList<BookmarkCloudSyncBean.Record> records,
            BookmarkCloudSyncBean.SyncState state) {
        ArrayList<BookmarkCloudSyncBean.Record> changed = new ArrayList<>();
        for (BookmarkCloudSyncBean.Record record : records) {
            BookmarkCloudSyncBean.Record knownRecord = state.known.get(record.cloud_id);
            if (knownRecord == null) knownRecord = state.tombstoneRecords.get(record.cloud_id);
            if (knownRecord == null || !sameRecord(record, knownRecord)) changed.add(record);
        }
        return changed;
    }

    private static int countTombstones(ArrayList<BookmarkCloudSyncBean.Record> records) {
        int count = 0;
        if (records != null) {
            for (BookmarkCloudSyncBean.Record record : records) {
                if (record != null && record.deleted != 0) count++;
            }
        }
        return count;
    }

    private static void applyReplaceResult(BookmarkCloudSyncBean.SyncState state,
                                           ArrayList<BookmarkCloudSyncBean.Record> outgoing,
                                           BookmarkCloudSyncBean.CloudResponse response) throws Exception {
        // The inflation guard and local rebuild run first; the baseline is the server's records,
        // or the sent ones for a compact reply.
        checkAndApplyRecords(response, outgoing, state);
        applyRecordsToState(state, response.records != null ? response.records : outgoing, response);
    }

    /**
     * Merge pushes carry only changed records plus the full local hash as snapshot_md5.
     */
    private static BookmarkCloudSyncBean.CloudResponse pushMerge(
            ArrayList<BookmarkCloudSyncBean.Record> records,
            String snapshotMd5,
            long baseRevision,
            boolean compactResponse) throws IOException {
        return sendSyncRequest(records, "merge", baseRevision, null, snapshotMd5, compactResponse, false);
    }

    /**
     * Used for replace and initial merge, with no snapshot hash or compact reply.
     */
    private static BookmarkCloudSyncBean.CloudResponse pushReplace(
            ArrayList<BookmarkCloudSyncBean.Record> records,
            String mode,
            long baseRevision,
            String resolveSafetyEventId,
            boolean forceRevision) throws IOException {
        return sendSyncRequest(records, mode, baseRevision, resolveSafetyEventId, null, false,
                forceRevision);
    }

    /**
     * Only sets of at least 1000 live records are checked. The allowed growth is max(200, a
     * fifth). Example: 1000 live allows up to 1200, so 1201 fails; 5000 allows 6000.
     */
    private static boolean isCloudInflated(ArrayList<BookmarkCloudSyncBean.Record> cloud,
                                           ArrayList<BookmarkCloudSyncBean.Record> outgoing) {
        if (cloud == null || outgoing == null) return false;
        int current = liveRecords(outgoing).size();
        int after = liveRecords(cloud).size();
        if (current < 1000) return false;
        // 云端不允许一次性膨胀远超本地书签数量；其余数量差异属于正常增删。
        return after > current + Math.max(200, current / 5);
    }

    private static void checkAndApplyRecords(BookmarkCloudSyncBean.CloudResponse response,
                                             ArrayList<BookmarkCloudSyncBean.Record> outgoing,
                                             BookmarkCloudSyncBean.SyncState state) throws Exception {
        // Throws before the local tree is touched, so a suspect reply leaves local bookmarks as
        // they were.
        if (response.records != null && isCloudInflated(response.records, outgoing)) {
            throw new IOException("云端书签结构异常膨胀，已保护本地书签");
        }
        if (response.records != null) {
            rebuildNativeMapping(response.records, state);
        }
    }

    /** 用云端快照重建原生书签树，并以返回的映射替换 nativeToCloud。 */
    private static void rebuildNativeMapping(ArrayList<BookmarkCloudSyncBean.Record> cloudRecords,
                                             BookmarkCloudSyncBean.SyncState state)
            throws Exception {
        // Only live records form the tree. The map returned by replaceAll replaces nativeToCloud
        // wholesale, so ids of removed native nodes do not linger.
        ArrayList<BookmarkCloudSyncBean.Record> activeCloudRecords = liveRecords(cloudRecords);
        ArrayList<BookGeckoBean> desiredRoots = buildMobileTree(activeCloudRecords);
        Map<String, String>[] mapHolder = new HashMap[]{new HashMap<>()};
        runKernelAction(() -> mapHolder[0] = BookmarkDao.replaceAll(desiredRoots));
        state.nativeToCloud.clear();
        state.nativeToCloud.putAll(mapHolder[0]);
    }

    /**
     * Baseline as one list. A tombstone replaces a live record with the same id when it is newer
     * by isNewer.
     */
    private static ArrayList<BookmarkCloudSyncBean.Record> collectKnownRecords(
            BookmarkCloudSyncBean.SyncState state) {
        HashMap<String, BookmarkCloudSyncBean.Record> merged = new HashMap<>();
        if (state.known != null) {
            for (BookmarkCloudSyncBean.Record r : state.known.values()) {
                if (r != null && !TextUtils.isEmpty(r.cloud_id)) {
                    merged.put(r.cloud_id, copyRecord(r));
                }
            }
        }
        if (state.tombstoneRecords != null) {
            for (BookmarkCloudSyncBean.Record t : state.tombstoneRecords.values()) {
                if (t == null || TextUtils.isEmpty(t.cloud_id)) continue;
                BookmarkCloudSyncBean.Record existing = merged.get(t.cloud_id);
                if (existing == null || isNewer(t, existing)) {
                    merged.put(t.cloud_id, copyRecord(t));
                }
            }
        }
        return normalizeRecords(new ArrayList<>(merged.values()), "mobile");
    }

    private static boolean sameRecord(BookmarkCloudSyncBean.Record a,
                                      BookmarkCloudSyncBean.Record b) {
        // Null fields compare as empty strings; a null b is never equal.
        return b != null
                && TextUtils.equals(nonNull(a.cloud_id), nonNull(b.cloud_id))
                && TextUtils.equals(nonNull(a.parent_id), nonNull(b.parent_id))
                && TextUtils.equals(nonNull(a.type), nonNull(b.type))
                && TextUtils.equals(nonNull(a.title), nonNull(b.title))
                && TextUtils.equals(nonNull(a.url), nonNull(b.url))
                && a.sort_order == b.sort_order
                && a.created_at == b.created_at
                && a.updated_at == b.updated_at
                && a.deleted == b.deleted
                && TextUtils.equals(nonNull(a.device_id), nonNull(b.device_id));
    }

    /**
     * A later updated_at wins. On a tie, device ids are compared by UTF-8 bytes and a wins when it
     * sorts equal or higher. Example: both 100 with devices "b" and "a" makes a newer.
     */
    private static boolean isNewer(BookmarkCloudSyncBean.Record a,
                                   BookmarkCloudSyncBean.Record b) {
        if (a.updated_at != b.updated_at) return a.updated_at > b.updated_at;
        return compareUtf8(nonNull(a.device_id), nonNull(b.device_id)) >= 0;
    }

    /** 记录内容签名，不含时间戳和设备 */
    private static String recordSignature(BookmarkCloudSyncBean.Record record) {
        // Timestamps are excluded so that rewriting a record with a new time alone does not count
        // as an edit.
        return nonNull(record.parent_id) + "\n" + nonNull(record.type) + "\n" + nonNull(record.title) + "\n"
                + nonNull(record.url) + "\n" + record.sort_order + "\n" + record.deleted;
    }

    /** 把与云端同 URL 或同父目录同标题的本地节点指向同一云端键，并移除重复 URL */
    private static SyncStats dedupeBookmarks(List<BookGeckoBean> nodes,
                                             ArrayList<BookmarkCloudSyncBean.Record> cloudRecords) {
        // Only live records with an id count. The first cloud id wins for each normalized URL and
        // for each parent-plus-lowercased-title folder key.
        long startMs = System.currentTimeMillis();
        // 构建云端URL→云端ID映射
        HashMap<String, String> urlToCloudId = new HashMap<>();
        if (cloudRecords != null) {
            for (BookmarkCloudSyncBean.Record r : cloudRecords) {
                if (r == null || r.deleted != 0 || !"bookmark".equals(r.type)) continue;
                if (TextUtils.isEmpty(r.url)) continue;
                String norm = normalizeUrl(r.url);
                if (!TextUtils.isEmpty(norm) && !urlToCloudId.containsKey(norm)) {
                    urlToCloudId.put(norm, r.cloud_id);
                }
            }
        }
        SyncStats stats = new SyncStats();

        HashMap<String, String> folderToCloudId = new HashMap<>();
        if (cloudRecords != null) {
            for (BookmarkCloudSyncBean.Record r : cloudRecords) {
                if (r == null || r.deleted != 0 || !"folder".equals(r.type)) continue;
                if (TextUtils.isEmpty(r.cloud_id)) continue;
                String key = folderKey(r.parent_id, r.title);
                if (!TextUtils.isEmpty(key) && !folderToCloudId.containsKey(key)) {
                    folderToCloudId.put(key, r.cloud_id);
                }
            }
        }

        // seenUrls is shared across the whole tree, so the same URL in different folders is
        // deduplicated too.
        dedupeTree(nodes, urlToCloudId, folderToCloudId, "mobile:root", new HashMap<>(), stats, startMs);
        return stats;
    }

    /** 重复URL只保留一项，其余移除；云端已有相同URL时复用云端键以避免重复 */
    private static void dedupeTree(List<BookGeckoBean> nodes,
                                   Map<String, String> urlToCloudId,
                                   Map<String, String> folderToCloudId,
                                   String nodeCloudId,
                                   Map<String, BookGeckoBean> seenUrls,
                                   SyncStats stats,
                                   long pathStartMs) {
        if (nodes == null) return;
        // Walks backwards so removing index i does not shift the unvisited entries. Children are
        // handled before the node's own URL, and among siblings with the same URL the higher index
        // is kept.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            BookGeckoBean node = nodes.get(i);
            stats.visited++;
            if (node == null) {
                nodes.remove(i);
                stats.nullsRemoved++;
                continue;
            }
            if (node.getChildren() != null) {
                String currentNodeCloudId;
                // A node with children but no URL is matched to a cloud folder under its parent's
                // cloud id. Children of an unmatched folder use a null parent, so their keys start
                // with "|".
                if (TextUtils.isEmpty(node.getUrl())) {
                    String folderId = folderToCloudId.get(folderKey(nodeCloudId, node.getTitle()));
                    if (!TextUtils.isEmpty(folderId) && !TextUtils.equals(node.getYunid(), folderId)) {
                        node.setYunid(folderId);
                        stats.parentFixed++;
                    }
                    currentNodeCloudId = TextUtils.isEmpty(folderId) ? null : folderId;
                } else {
                    currentNodeCloudId = nodeCloudId;
                }
                dedupeTree(node.getChildren(), urlToCloudId, folderToCloudId, currentNodeCloudId, seenUrls, stats,
                        pathStartMs);
            }
            if (TextUtils.isEmpty(node.getUrl())) continue;
            stats.urlBookmarks++;
            String normalized = normalizeUrl(node.getUrl());
            if (TextUtils.isEmpty(normalized)) continue;
            // URL命中：使用云端已有云端ID，不产生新cloud_id
            String cloudId = urlToCloudId.get(normalized);
            // A URL match only repoints the node's cloud id, so the local item updates the
            // existing cloud record instead of creating a new one.
            if (!TextUtils.isEmpty(cloudId) && !TextUtils.equals(node.getYunid(), cloudId)) {
                // 只重定向映射，保留节点不动，不是删除
                node.setYunid(cloudId);
                stats.urlRepointed++;
            }
            // 重复URL：移除当前节点，必要时把它的云端键交给保留的节点
            BookGeckoBean existing = seenUrls.get(normalized);
            if (existing != null) {
                // The removed duplicate hands its cloud id to the kept node when the kept node has
                // none, so the cloud record is not orphaned.
                if (TextUtils.isEmpty(existing.getYunid())
                        && !TextUtils.isEmpty(node.getYunid())) {
                    existing.setYunid(node.getYunid());
                    stats.cloudIdsFilled++;
                }
                nodes.remove(i);
                stats.duplicatesRemoved++;
            } else {
                seenUrls.put(normalized, node);
            }
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The first 12 hex characters of the SHA-256, used to label records in diagnostics without
     * sending raw ids.
     */
    private static String shortCloudId(String value) {
        return sha256Hex(nonNull(value)).substring(0, 12);
    }

    private static String normalizeUrl(String url) {
        String value = nonNull(url).trim();
        if (TextUtils.isEmpty(value)) return "";
        value = value.replaceFirst("^(https?):\\/\\/", "$1://");
        // 只在纯路径时剥离末尾斜杠，带查询时不动
        if (value.endsWith("/") && !value.contains("?") && !value.contains("#")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Example: ("mobile:root", " News ") gives "mobile:root|news".
     */
    private static String folderKey(String parentId, String title) {
        return nonNull(parentId) + "|"
                + nonNull(title).trim().toLowerCase(Locale.ROOT);
    }

    /** 需要时在主线程执行书签内核操作并等待结果 */
    private static void runKernelAction(Runnable action) throws Exception {
        // Runs inline when DeviceUtils is disabled or when already on the main looper, which also
        // avoids waiting on itself.
        if (!DeviceUtils.isEnabled() || Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        RuntimeException[] error = new RuntimeException[1];
        // Posts to the application handler and waits. A RuntimeException is captured and rethrown
        // on the waiting thread.
        BaseApplication.getAppContext().getHandler().post(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                error[0] = e;
            } finally {
                latch.countDown();
            }
        });
        // After 120 s this throws, although the posted action may still run later.
        if (!latch.await(120, TimeUnit.SECONDS)) {
            throw new IOException("书签内核批量操作超时");
        }
        if (error[0] != null) throw error[0];
    }

    private static ArrayList<NewBookmarkBean> buildDesktopRoots(
            ArrayList<BookmarkCloudSyncBean.Record> records) {
        // Only records reachable from the two fixed roots through live folders appear.
        ArrayList<BookmarkCloudSyncBean.Record> activeRecords = liveRecords(records);
        ArrayList<NewBookmarkBean> roots = new ArrayList<>();
        roots.add(buildRootNode("desktop:toolbar",
                BaseApplication.getAppContext().getString(R.string.bookmark_sync_toolbar), activeRecords));
        roots.add(buildRootNode("desktop:other",
                BaseApplication.getAppContext().getString(R.string.bookmark_sync_other_bookmarks), activeRecords));
        return roots;
    }

    private static ArrayList<BookGeckoBean> buildMobileTree(
            ArrayList<BookmarkCloudSyncBean.Record> records) {
        // Groups live records by parent and sorts each group stably by sort_order, so ties keep
        // their input order. Records whose parent is missing are not reachable from the root and
        // are dropped.
        HashMap<String, ArrayList<BookmarkCloudSyncBean.Record>> combined = new HashMap<>();
        for (BookmarkCloudSyncBean.Record record : records) {
            ArrayList<BookmarkCloudSyncBean.Record> children = combined.get(record.parent_id);
            if (children == null) {
                children = new ArrayList<>();
                combined.put(record.parent_id, children);
            }
            children.add(record);
        }
        for (ArrayList<BookmarkCloudSyncBean.Record> children : combined.values()) {
            Collections.sort(children, Comparator.comparingInt(r -> r.sort_order));
        }
        return buildBookmarkTree("mobile:root", combined);
    }

    private static ArrayList<BookGeckoBean> buildBookmarkTree(
            String parentId, HashMap<String, ArrayList<BookmarkCloudSyncBean.Record>> combined) {
        ArrayList<BookGeckoBean> beans = new ArrayList<>();
        ArrayList<BookmarkCloudSyncBean.Record> children = combined.get(parentId);
        if (children == null) return beans;
        for (BookmarkCloudSyncBean.Record record : children) {
            BookGeckoBean bean = new BookGeckoBean();
            bean.setYunid(record.cloud_id);
            bean.setTitle(record.title);
            bean.setType(record.type);
            // Folders get a null URL, matching how collectLocalRecords tells folders from
            // bookmarks.
            bean.setUrl("folder".equals(record.type) ? null : record.url);
            bean.setIndex(record.sort_order);
            bean.setDateAdded(record.created_at);
            bean.setDateGroupModified(record.updated_at);
            if ("folder".equals(record.type)) {
                bean.setChildren(buildBookmarkTree(record.cloud_id,
                        combined));
            }
            beans.add(bean);
        }
        return beans;
    }

    private static NewBookmarkBean buildRootNode(String id,
                                                 String title,
                                                 ArrayList<BookmarkCloudSyncBean.Record> records) {
        NewBookmarkBean node = new NewBookmarkBean();
        node.setId(id);
        node.setYunid(id);
        node.setTitle(title);
        node.setChildren(buildChildren(id, records));
        return node;
    }

    /**
     * Scans the full list at every level to find this parent's children, then recurses into
     * folders.
     */
    private static ArrayList<NewBookmarkBean> buildChildren(
            String parentId, ArrayList<BookmarkCloudSyncBean.Record> records) {
        ArrayList<BookmarkCloudSyncBean.Record> children = new ArrayList<>();
        for (BookmarkCloudSyncBean.Record record : records) {
            if (TextUtils.equals(record.parent_id, parentId)) children.add(record);
        }
        Collections.sort(children, Comparator.comparingInt(r -> r.sort_order));
        ArrayList<NewBookmarkBean> beans = new ArrayList<>();
        for (BookmarkCloudSyncBean.Record record : children) {
            NewBookmarkBean bean = new NewBookmarkBean();
            bean.setId(record.cloud_id);
            bean.setYunid(record.cloud_id);
            bean.setParentId(parentId);
            bean.setTitle(record.title);
            bean.setUrl("folder".equals(record.type) ? null : record.url);
            bean.setIndex(record.sort_order);
            bean.setDateAdded(record.created_at);
            bean.setDateGroupModified(record.updated_at);
            if ("folder".equals(record.type)) bean.setChildren(buildChildren(record.cloud_id, records));
            beans.add(bean);
        }
        return beans;
    }

    private static void confirmRestore(Activity activity,
                                       BookmarkCloudSyncBean.Backup backup,
                                       ResultCallback callback) {
        // activity must be an AppCompatActivity for this dialog. The OK button starts the restore,
        // and callback reports its outcome.
        MessageDialog.show((AppCompatActivity) activity,
                activity.getString(R.string.bookmark_sync_restore_backup_title),
                activity.getString(R.string.bookmark_sync_restore_backup_message,
                        backup.date, backup.active_count),
                activity.getString(R.string.revovery),
                activity.getString(R.string.cancel)
        ).setOnOkButtonClickListener((baseDialog, v) -> {
            restoreBackupDate(activity, backup.date, callback);
            return false;
        });
    }

    /**
     * The restore call sends the chosen date in the body. A reply that says unchanged without
     * records is followed by a full snapshot, so a complete baseline is always built.
     */
    private static void restoreBackupDate(Activity activity,
                                          String date,
                                          ResultCallback callback) {
        executor.execute(() -> {
            try {
                Map<String, Object> params = newScopeParams("mobile");
                params.put("date", date);
                BookmarkCloudSyncBean.CloudResponse response = callApi("restore", params, "mobile", null);
                BookmarkCloudSyncBean.SyncState state = loadSyncState();
                if (response.records == null && response.unchanged) {
                    // 恢复只返回修订摘要，拉取完整快照建立基线
                    response = fetchFullBootstrap(state);
                }
                if (response.records == null) {
                    throw new IOException("恢复响应未包含完整书签快照");
                }
                // The local tree is replaced from the restored records before the baseline is
                // updated.
                rebuildNativeMapping(response.records, state);
                applyResponseRecords(state, response);
                saveSyncState(state);
                showToast(activity, activity.getString(R.string.bookmark_sync_backup_restored));
                notifyCallback(callback, true);
            } catch (Exception e) {
                reportError(activity, "restore", R.string.bookmark_sync_restore_failed, e);
                notifyCallback(callback, false);
            }
        });
    }

    private static void applyResponseRecords(BookmarkCloudSyncBean.SyncState state,
                                             BookmarkCloudSyncBean.CloudResponse response) {
        // A reply without records sets an empty baseline.
        ArrayList<BookmarkCloudSyncBean.Record> records = response.records == null
                ? new ArrayList<>() : response.records;
        applyRecordsToState(state, records, response);
    }

    private static BookmarkCloudSyncBean.SyncState loadSyncState() {
        String accountId = currentAccountId();
        // Each account has its own preference key: "anonymous", or the first 24 hex characters of
        // the SHA-256 of the account id.
        String accountKey = accountId == null ? "anonymous"
                : sha256Hex(accountId).substring(0, 24);
        try {
            String json = BookmarkPrefs.getString("BOOKMARK_SYNC_V3_STATE_" + accountKey, "");
            BookmarkCloudSyncBean.SyncState state = TextUtils.isEmpty(json)
                    ? new BookmarkCloudSyncBean.SyncState()
                    : gson.fromJson(json, BookmarkCloudSyncBean.SyncState.class);
            // Missing maps are filled in, so callers can use them without null checks.
            if (state.nativeToCloud == null) state.nativeToCloud = new HashMap<>();
            if (state.known == null) state.known = new HashMap<>();
            if (state.tombstones == null) state.tombstones = new HashMap<>();
            if (state.tombstoneRecords == null) state.tombstoneRecords = new HashMap<>();
            // BrowserSettings' device id is preferred, then the saved one, then a new random UUID,
            // which is kept once the state is saved.
            String deviceId = BrowserSettings.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) deviceId = state.deviceId;
            state.deviceId = TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString() : deviceId;
            return state;
        } catch (Exception e) {
            return new BookmarkCloudSyncBean.SyncState();
        }
    }

    static void saveSyncState(BookmarkCloudSyncBean.SyncState state) {
        String accountId = currentAccountId();
        String accountKey = accountId == null ? "anonymous"
                : sha256Hex(accountId).substring(0, 24);
        BookmarkPrefs.setString("BOOKMARK_SYNC_V3_STATE_" + accountKey, gson.toJson(state));
    }

    private static void ensureCryptoKey(String accountId,
                                        String deviceId,
                                        String baseUrl)
            throws IOException {
        // The cached key is reused only for the same account and the same key endpoint.
        String normalizedBase = ApiUrls.getBookmarkSyncUrl(baseUrl, "cryptoKey");
        if (cryptoPublicKey != null
                && TextUtils.equals(accountId, syncKey)
                && TextUtils.equals(normalizedBase, cryptoKeyUrl)) return;
        HttpUrl parsed = HttpUrl.parse(normalizedBase);
        if (parsed == null) throw new IOException("invalid bookmark crypto url");
        HttpUrl url = parsed.newBuilder()
                .addQueryParameter("device_id", deviceId)
                .build();
        // A GET without payload. performSyncRequest stores the key id, public key and account; the
        // URL is recorded afterwards, completing the cache.
        performSyncRequest(url, null, null, "cryptoKey", null, 0L,
                deviceId, accountId);
        cryptoKeyUrl = normalizedBase;
    }

    private static BookmarkCloudSyncBean.CloudResponse callApi(String endpoint,
                                                               Object body,
                                                               String scope,
                                                               String date) throws IOException {
        String accountId = currentAccountId();
        if (accountId == null) throw new IOException("not logged in");
        ArrayList<String> diagnostics = new ArrayList<>();
        List<String> baseUrls = ApiUrls.getApiServerList();
        RequestException last = null;
        // Hosts are tried in list order, and the host that answers is recorded through
        // updateServiceFromUrl.
        for (int i = 0; i < baseUrls.size(); i++) {
            String baseUrl = baseUrls.get(i);
            try {
                BookmarkCloudSyncBean.CloudResponse response = callApiOnHost(baseUrl, endpoint, body, scope, date,
                        accountId);
                ApiUrls.updateServiceFromUrl(baseUrl);
                return response;
            } catch (ApiException | LocalCryptoException e) {
                throw e;
            } catch (RequestException e) {
                last = e;
                diagnostics.add(hostOf(baseUrl) + ":" + describeError(last));
                // The crypto key is dropped if it came from the failing host, so the next host
                // fetches its own.
                invalidateCryptoKey(baseUrl);
                // 请求已发出时只有幂等接口才可切换到其他服务器重试
                boolean safeToFallback = !e.requestSent || isIdempotentAction(endpoint);
                if (!safeToFallback) throw e;
            }
        }
        // All hosts failed; the message lists host and error for each, and the last failure is
        // kept as the cause.
        String detail = diagnostics.isEmpty()
                ? "没有可用的书签云服务域名"
                : "所有域名均不可用（" + joinErrors(diagnostics) + "）";
        throw new IOException(detail, last);
    }

    /**
     * These four endpoints only read, so repeating them on another host is harmless.
     */
    private static boolean isIdempotentAction(String action) {
        return "cryptoKey".equals(action)
                || "serviceState".equals(action)
                || "bootstrap".equals(action)
                || "backups".equals(action);
    }

    private static String hostOf(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        return url == null ? baseUrl : url.host();
    }

    /**
     * Clears the cache only when the failing host is the one the key came from.
     */
    private static void invalidateCryptoKey(String baseUrl) {
        if (!TextUtils.equals(ApiUrls.getBookmarkSyncUrl(baseUrl, "cryptoKey"),
                cryptoKeyUrl)) return;
        cryptoKeyUrl = "";
        syncKey = "";
        cryptoKeyId = "";
        cryptoPublicKey = null;
    }

    /**
     * Local encryption or key-wrapping failed; callApi does not retry these on other hosts.
     */
    private static final class LocalCryptoException extends IOException {
        LocalCryptoException(String message, Throwable cause) { super(message, cause); }
    }

    /**
     * The server rejected the call with HTTP 401/403 or a non-zero status; callApi stops at once.
     */
    private static final class ApiException extends IOException {
        ApiException(String message) { super(message); }
    }

    /**
     * requestSent tells callApi whether the body may already have reached the server.
     */
    private static final class RequestException extends IOException {
        final boolean requestSent;

        RequestException(String message, boolean requestSent, Throwable cause) {
            super(message, cause);
            this.requestSent = requestSent;
        }
    }

    /**
     * Joins the top message and the innermost cause with "；" when they differ, uses the cause's
     * class name when both are empty, and caps the result at 180 characters.
     */
    private static String describeError(Throwable error) {
        if (error == null) return "未知错误";
        String first = normalizeText(error.getMessage());
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String root = normalizeText(cause.getMessage());
        String detail = TextUtils.isEmpty(first) ? root : first;
        if (TextUtils.isEmpty(first)) {
            if (TextUtils.isEmpty(root)) detail = cause.getClass().getSimpleName();
        } else if (!TextUtils.isEmpty(root) && !TextUtils.equals(first, root)) {
            detail = first + "；" + root;
        }
        return truncateWithEllipsis(detail, 180);
    }

    private static String normalizeText(String value) {
        if (value == null) return "";
        return value.replace('\r', ' ').replace('\n', ' ').trim();
    }

    private static String joinErrors(List<String> errors) {
        StringBuilder result = new StringBuilder();
        for (String error : errors) {
            if (result.length() > 0) result.append("；");
            result.append(error);
        }
        return truncateWithEllipsis(result.toString(), 360);
    }

    /**
     * Maps an error to a short category, using the exception type first and message keywords
     * after.
     */
    private static String classifyError(Throwable error) {
        if (error instanceof ApiException) return "api";
        if (error instanceof LocalCryptoException) return "local-crypto";
        if (error instanceof RequestException) {
            return ((RequestException) error).requestSent ? "response" : "crypto-key";
        }
        String message = error == null ? "" : nonNull(error.getMessage()).toLowerCase(Locale.US);
        if (message.contains("public_key") || message.contains("公钥")) return "crypto-key";
        if (message.contains("响应") || message.contains("response")) return "response";
        if (message.contains("http") || message.contains("timeout")
                || message.contains("connect") || message.contains("ssl")) return "network";
        return error == null ? "unknown" : error.getClass().getSimpleName();
    }

    /**
     * Example: 200 characters with a limit of 180 gives the first 179 plus "…", 180 in all.
     */
    private static String truncateWithEllipsis(String value, int maxLength) {
        return value != null && value.length() > maxLength
                ? value.substring(0, Math.max(0, maxLength - 1)) + "…" : value;
    }

    private static HashMap<String, Object> newScopeParams(String scope) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scope", scope);
        return params;
    }

    private static BookmarkCloudSyncBean.CloudResponse callApiOnHost(
            String baseUrl,
            String endpoint,
            Object body,
            String scope,
            String date,
            String accountId) throws IOException {
        // State is loaded only for the device id sent with every request.
        BookmarkCloudSyncBean.SyncState state = loadSyncState();
        HttpUrl parsed = HttpUrl.parse(ApiUrls.getBookmarkSyncUrl(baseUrl, endpoint));
        if (parsed == null) throw new RequestException("invalid bookmark service url", false, null);
        HttpUrl.Builder builder = parsed.newBuilder()
                .addQueryParameter("device_id", state.deviceId);
        if (scope != null) builder.addQueryParameter("scope", scope);
        if (date != null) builder.addQueryParameter("date", date);
        HttpUrl url = builder.build();
        // The key endpoint is called in the clear as a GET. Any non-API failure counts as unsent,
        // so callApi may move on.
        if ("cryptoKey".equals(endpoint)) {
            try {
                BookmarkCloudSyncBean.CloudResponse response = performSyncRequest(url, null, null,
                        endpoint, null, 0L, state.deviceId, accountId);
                cryptoKeyUrl = ApiUrls.getBookmarkSyncUrl(baseUrl, "cryptoKey");
                return response;
            } catch (ApiException e) {
                throw e;
            } catch (IOException e) {
                throw new RequestException("crypto key request failed", false, e);
            }
        }

        // A key fetch failure is marked unsent, letting callApi try the next host.
        try {
            ensureCryptoKey(accountId, state.deviceId, baseUrl);
        } catch (ApiException e) {
            throw e;
        } catch (IOException e) {
            throw new RequestException("crypto key request failed", false, e);
        }

        // Each request gets a fresh 256-bit session key and a 96-bit GCM nonce; requestId is 32
        // hex characters and the timestamp is in seconds.
        byte[] sessionKey = new byte[32];
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(sessionKey);
        new SecureRandom().nextBytes(nonce);
        String requestId = UUID.randomUUID().toString().replace("-", "");
        long timestamp = System.currentTimeMillis() / 1000L;
        // The AAD ties the ciphertext to direction, endpoint, request id, timestamp and device.
        // The reply is checked against the "response" form built from the server's request_id and
        // this timestamp.
        String aad = buildAad("request", endpoint, requestId, timestamp,
                state.deviceId);
        Object request = body == null ? new HashMap<>() : body;
        // Snapshot-bearing endpoints get direct_download=true on a copy. Callers reuse their
        // params map for retries, as fetchDesktopBootstrap and sendSyncRequest do, so the original
        // stays unchanged.
        if (request instanceof Map
                && ("bootstrap".equals(endpoint) || "restore".equals(endpoint)
                || "sync".equals(endpoint) || "resolveSafety".equals(endpoint))) {
            HashMap<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) request).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            copy.put("direct_download", Boolean.TRUE);
            request = copy;
        }
        byte[][] encrypted;
        try {
            encrypted = encryptAesGcm(sessionKey, nonce, gson.toJson(request), aad);
        } catch (IOException e) {
            throw new LocalCryptoException("书签同步请求加密失败", e);
        }
        byte[] wrappedKey;
        try {
            // The session key is wrapped with RSA-OAEP (SHA-1, MGF1) using the cached public key,
            // so only the key holder can read the body.
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, cryptoPublicKey);
            wrappedKey = rsa.doFinal(sessionKey);
        } catch (Exception e) {
            throw new LocalCryptoException("书签同步会话密钥封装失败", e);
        }

        HashMap<String, Object> envelope = new HashMap<>();
        envelope.put("status", 0);
        envelope.put("crypto_version", 2);
        envelope.put("key_id", cryptoKeyId);
        envelope.put("request_id", requestId);
        envelope.put("timestamp", timestamp);
        envelope.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        envelope.put("wrapped_key", Base64.encodeToString(wrappedKey, Base64.NO_WRAP));
        envelope.put("ciphertext", Base64.encodeToString(encrypted[0], Base64.NO_WRAP));
        envelope.put("tag", Base64.encodeToString(encrypted[1], Base64.NO_WRAP));
        // Failures here happen after sending, so they are marked sent and only idempotent
        // endpoints fall back.
        try {
            return performSyncRequest(url, gson.toJson(envelope),
                    sessionKey, endpoint, requestId, timestamp, state.deviceId, accountId);
        } catch (ApiException e) {
            throw e;
        } catch (IOException e) {
            throw new RequestException("bookmark sync request failed", true, e);
        }
    }

    private static String contentHash(ArrayList<BookmarkCloudSyncBean.Record> records,
                                      String scope) {
        return computeContentHash(records, scope, false);
    }

    /**
     * The records are sanitized first, which removes duplicates and sorts by cloud id, so the hash
     * does not depend on input order. The result is a lowercase 32-character hex MD5 over
     * toJsonRecords.
     */
    private static String computeContentHash(ArrayList<BookmarkCloudSyncBean.Record> records,
                                             String scope,
                                             boolean preserveParentIds) {
        try {
            ArrayList<BookmarkCloudSyncBean.Record> normalized = sanitizeRecords(records,
                    scope, preserveParentIds);
            String local = toJsonRecords(normalized);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(local.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                result.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hashes one record without sanitizing, in the same JSON form as contentHash, for
     * known_record_md5s and diagnostics.
     */
    private static String recordMd5(BookmarkCloudSyncBean.Record record) {
        try {
            List<BookmarkCloudSyncBean.Record> one = Collections.singletonList(record);
            String json = toJsonRecords(one);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(json.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                result.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return result.toString();
        } catch (Exception e) {
            return "md5-error";
        }
    }

    private static BookmarkCloudSyncBean.CloudResponse sendSyncRequest(
            ArrayList<BookmarkCloudSyncBean.Record> records,
            String mode,
            long baseRevision,
            String resolveSafetyEventId,
            String snapshotMd5,
            boolean compactResponse,
            boolean forceRevision)
            throws IOException {
        // Merge mode sends only changes, so parent ids that point outside the set are kept rather
        // than moved to the root.
        boolean changesOnly = "merge".equals(mode);
        // records now holds the sanitized list, so the hash, the body and any diagnostics all
        // describe the same data.
        records = sanitizeRecords(records, "mobile", changesOnly);
        Map<String, Object> params = newScopeParams("mobile");
        params.put("records", records);
        params.put("content_md5", computeContentHash(records, "mobile",
                changesOnly));
        params.put("mode", mode);
        params.put("base_revision", baseRevision);
        if (!TextUtils.isEmpty(snapshotMd5)) params.put("snapshot_md5", snapshotMd5);
        if (compactResponse) params.put("compact_response", Boolean.TRUE);
        if (forceRevision) params.put("force_revision", Boolean.TRUE);
        if (resolveSafetyEventId != null) {
            params.put("resolve_safety_event_id", resolveSafetyEventId);
        }
        try {
            return callApi("sync", params, "mobile", null);
        } catch (IOException e) {
            String detail = nonNull(e.getMessage());
            // Only a server-reported hash mismatch leads to the single retry; every other error is
            // passed up.
            if (!detail.contains("content_md5 校验失败")) throw e;
            // 只有哈希校验失败时才附带逐条诊断后重试
            ArrayList<String> diagnostics = new ArrayList<>();
            // Diagnostics carry hashes of each field, both raw and in JSON form, never the field
            // values themselves.
            for (BookmarkCloudSyncBean.Record r : records) diagnostics.add(shortCloudId(r.cloud_id) + ":" + recordMd5(r));
            ArrayList<String> fieldDiag = new ArrayList<>();
            for (BookmarkCloudSyncBean.Record r : records) fieldDiag.add(diagnosticLine(r));
            params.put("diagnostic_record_md5s", diagnostics);
            params.put("diagnostic_record_fields", fieldDiag);
            return callApi("sync", params, "mobile", null);
        }
    }

    /**
     * Adds the field only when it is present and not null, each value capped at 80 characters.
     */
    private static void appendField(StringBuilder message, JSONObject json, String name) {
        if (!json.has(name) || json.isNull(name)) return;
        message.append(',').append(name).append('=')
                .append(truncateWithEllipsis(normalizeText(json.optString(name)), 80));
    }

    /**
     * Parses the body directly. If that fails, the body is treated once as a JSON string holding
     * the real JSON, and the original parse error is reported if both fail.
     */
    private static BookmarkCloudSyncBean.CloudResponse parseCloudResponse(String body)
            throws IOException {
        try {
            return gson.fromJson(body, BookmarkCloudSyncBean.CloudResponse.class);
        } catch (RuntimeException originalError) {
            // 响应可能被额外包装成 JSON 字符串，尝试解包一次
            try {
                String nestedJson = gson.fromJson(body, String.class);
                if (!TextUtils.isEmpty(nestedJson)) {
                    return gson.fromJson(nestedJson,
                            BookmarkCloudSyncBean.CloudResponse.class);
                }
            } catch (RuntimeException ignored) {
            }
            throw new IOException("书签同步响应格式非法", originalError);
        }
    }

    private static BookmarkCloudSyncBean.CloudResponse performSyncRequest(
            HttpUrl url, String payload, byte[] sessionKey, String endpoint,
            String requestId, long timestamp, String deviceId, String accountId) throws IOException {
        // The account id travels in the X-Bookmark-Sync-Key header on every call, the key endpoint
        // included.
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("X-Bookmark-Sync-Key", accountId);
        if (payload != null) {
            request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload));
        }
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // 401 and 403 become ApiException, so callApi stops instead of trying other hosts.
                if (response.code() == 401 || response.code() == 403) {
                    throw new ApiException(endpoint + " / " + url.host() + " / HTTP " + response.code());
                }
                throw new IOException(endpoint + " / " + url.host()
                        + " / HTTP " + response.code());
            }
            if (response.body() == null) throw new IOException("empty response");
            String rawBody = response.body().string();
            String shape = describeShape(rawBody);
            BookmarkCloudSyncBean.CloudResponse cloudResponse;
            try {
                cloudResponse = parseCloudResponse(rawBody);
            } catch (IOException parseError) {
                throw new IOException(endpoint + " / " + url.host()
                        + " / 响应解析失败 shape=" + shape
                        + " bytes=" + utf8Length(rawBody),
                        parseError);
            }
            try {
                // An encrypted reply is decrypted and parsed again. A plain status-0 reply to an
                // encrypted request is rejected, so an unauthenticated success is never accepted.
                if (cloudResponse != null && cloudResponse.crypto_version == 2 && sessionKey != null) {
                    byte[] plain = decryptAesGcm(
                            sessionKey,
                            Base64.decode(cloudResponse.nonce, Base64.DEFAULT),
                            Base64.decode(cloudResponse.ciphertext, Base64.DEFAULT),
                            Base64.decode(cloudResponse.tag, Base64.DEFAULT),
                            buildAad("response", endpoint, cloudResponse.request_id,
                                    timestamp, deviceId)
                    );
                    cloudResponse = gson.fromJson(new String(plain, StandardCharsets.UTF_8),
                            BookmarkCloudSyncBean.CloudResponse.class);
                } else if (sessionKey != null && cloudResponse != null
                        && Integer.valueOf(0).equals(cloudResponse.status)) {
                    throw new IOException("加密请求收到非加密成功响应");
                }
            } catch (Exception decryptError) {
                throw new IOException(endpoint + " / " + url.host()
                        + " / 响应解密失败 shape=" + shape
                        + " bytes=" + utf8Length(rawBody),
                        decryptError);
            }
            if (cloudResponse == null) {
                throw new IOException(endpoint + " / " + url.host()
                        + " / 空响应对象 shape=" + shape);
            }
            String diagnostics = summarizeResponse(rawBody);
            // Status is checked after decryption: a missing status is an error, and a non-zero one
            // becomes ApiException carrying the server's detail.
            if (cloudResponse.status == null) {
                throw new IOException(endpoint + " / " + url.host()
                        + " / 响应缺少 status " + diagnostics);
            }
            if (cloudResponse.status != 0) {
                String message = TextUtils.isEmpty(cloudResponse.detail)
                        ? "服务端未返回 detail" : cloudResponse.detail;
                throw new ApiException(endpoint + " / " + url.host()
                        + " / " + message);
            }
            // A key reply must include public_key; key_id falls back to "1". syncKey records the
            // account the key belongs to.
            if ("cryptoKey".equals(endpoint)) {
                if (TextUtils.isEmpty(cloudResponse.public_key)) {
                    throw new IOException(endpoint + " / " + url.host()
                            + " / 响应缺少 public_key " + diagnostics);
                }
                cryptoKeyId = cloudResponse.key_id == null ? "1" : cloudResponse.key_id;
                cryptoPublicKey = parsePublicKey(cloudResponse.public_key);
                syncKey = accountId;
            }
            // 快照过大时服务端只返回下载描述，需要单独下载；下载或校验失败时抛出错误
            if (cloudResponse.snapshot_download != null && cloudResponse.records == null) {
                try {
                    cloudResponse = downloadSnapshot(cloudResponse, null);
                } catch (Exception snapshotError) {
                    throw new IOException(endpoint + " / " + url.host()
                            + " / 书签快照下载失败", snapshotError);
                }
            }
            return cloudResponse;
        } catch (ApiException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            // Any unexpected runtime error while handling the reply becomes an IOException naming
            // the endpoint and host.
            throw new IOException(endpoint + " / " + url.host()
                    + " / 书签同步响应解析失败", e);
        }
    }

    private static BookmarkCloudSyncBean.CloudResponse downloadSnapshot(
            BookmarkCloudSyncBean.CloudResponse response,
            String scope) throws IOException {
        BookmarkCloudSyncBean.SnapshotDownload download = response.snapshot_download;
        // Every field needed to fetch and decrypt is required before any download starts.
        if (download == null || TextUtils.isEmpty(download.url)
                || TextUtils.isEmpty(download.data_key)
                || TextUtils.isEmpty(download.data_nonce)
                || TextUtils.isEmpty(download.data_tag)
                || TextUtils.isEmpty(download.aad)) {
            throw new IOException("书签快照下载描述非法");
        }
        Request request = new Request.Builder().url(download.url).get().build();
        try (Response downloadResponse = snapshotClient.newCall(request).execute()) {
            if (!downloadResponse.isSuccessful() || downloadResponse.body() == null) {
                throw new IOException("七牛快照下载失败 http=" + downloadResponse.code());
            }
            byte[] envelopeBytes = downloadResponse.body().bytes();
            // The size and SHA-256 of the downloaded bytes are checked only when the descriptor
            // provides them.
            if (download.object_size > 0L && envelopeBytes.length != download.object_size) {
                throw new IOException("七牛快照大小校验失败");
            }
            String actualObjectHash = snapshotHash(envelopeBytes);
            if (!TextUtils.isEmpty(download.object_hash)
                    && !TextUtils.equals(actualObjectHash, download.object_hash)) {
                throw new IOException("七牛快照完整性校验失败");
            }
            // The whole body is ciphertext; the key, nonce, tag and AAD come from the descriptor,
            // not from the request session.
            byte[] plain = decryptAesGcm(
                    Base64.decode(download.data_key, Base64.DEFAULT),
                    Base64.decode(download.data_nonce, Base64.DEFAULT),
                    envelopeBytes,
                    Base64.decode(download.data_tag, Base64.DEFAULT),
                    download.aad);
            BookmarkCloudSyncBean.SnapshotPayload payload = gson.fromJson(
                    new String(plain, StandardCharsets.UTF_8),
                    BookmarkCloudSyncBean.SnapshotPayload.class);
            if (payload == null || payload.records == null) {
                throw new IOException("七牛快照内容非法");
            }
            // callApi passes no scope here, so the payload's own scope selects the root set used
            // when hashing it.
            String expectedScope = TextUtils.isEmpty(scope) ? payload.scope : scope;
            if (!TextUtils.isEmpty(download.content_md5)
                    && !TextUtils.equals(download.content_md5, contentHash(payload.records, expectedScope))) {
                throw new IOException("七牛快照内容校验失败");
            }
            response.records = payload.records;
            response.snapshot_download = null;
        }
        return response;
    }

    private static String snapshotHash(byte[] content) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(content);
            StringBuilder result = new StringBuilder(bytes.length * 2);
            for (byte value : bytes) result.append(String.format(Locale.US, "%02x", value & 0xff));
            return result.toString();
        } catch (Exception e) {
            throw new IOException("快照哈希计算失败", e);
        }
    }

    /**
     * The JCE output is the ciphertext followed by the 16-byte tag, which is split into two parts.
     * Example: a 100-byte plaintext gives 116 bytes, split into 100 and 16.
     */
    private static byte[][] encryptAesGcm(byte[] sessionKey, byte[] nonce,
                                          String plaintext, String aad) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    new GCMParameterSpec(128, nonce));
            cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            int tagSize = 16;
            return new byte[][]{
                    Arrays.copyOf(encrypted, encrypted.length - tagSize),
                    Arrays.copyOfRange(encrypted, encrypted.length - tagSize, encrypted.length)
            };
        } catch (Exception e) {
            throw new IOException("书签同步请求加密失败", e);
        }
    }

    /**
     * Rejoins ciphertext and tag. doFinal checks the tag, so any change to data or AAD fails as an
     * IOException.
     */
    private static byte[] decryptAesGcm(byte[] sessionKey, byte[] nonce,
                                        byte[] ciphertext, byte[] tag,
                                        String aad) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    new GCMParameterSpec(128, nonce));
            cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = new byte[ciphertext.length + tag.length];
            System.arraycopy(ciphertext, 0, encrypted, 0, ciphertext.length);
            System.arraycopy(tag, 0, encrypted, ciphertext.length, tag.length);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            throw new IOException("书签同步响应认证失败", e);
        }
    }

    private static String buildAad(String kind, String endpoint, String requestId,
                                   long timestamp, String deviceId) {
        // Example form:
        // "bookmark-sync:transport:v2:request:sync:<requestId>:<timestamp>:<deviceId>".
        return "bookmark-sync:transport:v2:" + kind + ":" + endpoint
                + ":" + requestId + ":" + timestamp + ":" + deviceId;
    }

    /**
     * Strips the PEM armour and all whitespace, then decodes an X.509 SubjectPublicKeyInfo RSA
     * key.
     */
    private static PublicKey parsePublicKey(String publicKey) throws IOException {
        try {
            String base64 = publicKey
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(
                    Base64.decode(base64, Base64.DEFAULT)));
        } catch (Exception e) {
            throw new IOException("书签云公钥格式非法", e);
        }
    }

    /**
     * Cuts by UTF-16 units; used for ids, where the limits are 128 and 64.
     */
    private static String truncate(String value, int maxLength) {
        if (value.length() <= maxLength) return value;
        return value.substring(0, maxLength);
    }

    /**
     * Cuts by code points, so a surrogate pair is never split. Example: 1025 emoji cut at 1024
     * keep 1024 whole emoji.
     */
    private static String truncateCodePoints(String value, int maxLength) {
        if (value.codePointCount(0, value.length()) <= maxLength) return value;
        int end = value.offsetByCodePoints(0, maxLength);
        return value.substring(0, end);
    }

    private static int utf8Length(String value) {
        if (value == null) return 0;
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Classifies a reply by its first non-space character, for error messages.
     */
    private static String describeShape(String payload) {
        String trimmed = payload == null ? "" : payload.trim();
        if (trimmed.isEmpty()) return "empty";
        char first = trimmed.charAt(0);
        if (first == '<') return "html";
        if (first == '{') return "json-object";
        if (first == '[') return "json-array";
        if (first == '"') return "json-string";
        return "other";
    }

    /**
     * Lists the sorted top-level keys, byte size and a few status fields, capped at 220
     * characters. Text that is not JSON reports only its shape and size.
     */
    private static String summarizeResponse(String payload) {
        payload = payload == null ? "" : payload;
        int bytes = payload.getBytes(StandardCharsets.UTF_8).length;
        try {
            JSONObject json = new JSONObject(payload);
            ArrayList<String> fields = new ArrayList<>();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) fields.add(iterator.next());
            Collections.sort(fields);
            StringBuilder summary = new StringBuilder("response={fields=")
                    .append(fields)
                    .append(",bytes=").append(bytes);
            appendField(summary, json, "status");
            appendField(summary, json, "code");
            appendField(summary, json, "detail");
            appendField(summary, json, "msg");
            appendField(summary, json, "message");
            appendField(summary, json, "error_type");
            return truncateWithEllipsis(summary.append('}').toString(), 220);
        } catch (Exception ignored) {
            return "response={shape=" + describeShape(payload)
                    + ",bytes=" + bytes + "}";
        }
    }

    /**
     * Returns "fallback：detail", capped at 240 characters.
     */
    private static String formatError(Activity context, int fallbackRes, Throwable error) {
        String fallback = resolveString(context, fallbackRes);
        String detail = describeError(error);
        if (!TextUtils.isEmpty(detail)) fallback = fallback + "：" + detail;
        return truncateWithEllipsis(fallback, 240);
    }

    static String resolveString(Activity context, int resId) {
        return context != null
                ? context.getString(resId)
                : BaseApplication.getAppContext().getString(resId);
    }

    private static void showToast(Activity context, String text) {
        showToastOnUi(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * With a null context no toast is shown.
     */
    private static void showToastOnUi(Activity context, String text, int duration) {
        if (context != null) context.runOnUiThread(() -> Toast.makeText(context, text, duration).show());
    }

    /**
     * Runs doneCallback, then the success or failure call, then onSyncFinished. This happens on
     * the activity's UI thread, or directly on the calling thread when there is no activity.
     */
    static void postResult(Activity context,
                           Runnable doneCallback,
                           BookmarkSyncHelper.SyncCallback callback,
                           boolean success,
                           String message) {
        Runnable runnable = () -> {
            if (doneCallback != null) doneCallback.run();
            if (callback != null) {
                if (success) callback.onSyncSuccess(message);
                else callback.onSyncFailed(message);
                callback.onSyncFinished();
            }
        };
        if (context != null) context.runOnUiThread(runnable);
        else runnable.run();
    }

    /**
     * Posted to the main looper even when called from the executor thread.
     */
    private static void notifyCallback(ResultCallback callback, boolean success) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success));
    }

    private static void postStatus(StatusCallback callback,
                                   boolean ok,
                                   boolean enabled,
                                   boolean initialized) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onState(ok, enabled, initialized));
    }

    private static void postBookmarks(BookmarksCallback callback,
                                      boolean ok,
                                      ArrayList<NewBookmarkBean> bookmarks,
                                      long updatedAt) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onBookmarks(ok, bookmarks, updatedAt));
        }
    }

    /**
     * Shows the formatted error as a long toast.
     */
    private static void reportError(Activity context, String area, int fallbackRes, Throwable error) {
        showToastOnUi(context, formatError(context, fallbackRes, error), Toast.LENGTH_LONG);
    }

    /**
     * Null means no session or an empty user id; every entry point treats that as logged out.
     */
    private static String currentAccountId() {
        UserMsgBean user = UserSession.current();
        if (user == null || TextUtils.isEmpty(user.getUserId())) return null;
        return user.getUserId();
    }

    private static ArrayList<BookmarkCloudSyncBean.Record> normalizeRecords(
            List<BookmarkCloudSyncBean.Record> records, String scope) {
        return sanitizeRecords(records, scope, false);
    }

    /**
     * 对需要上云的记录做规范化：裁剪字段长度、去掉无效记录、同 cloud_id 取较新者；
     * 非增量模式下把父目录不存在的记录改挂到根目录。
     */
    private static ArrayList<BookmarkCloudSyncBean.Record> sanitizeRecords(
            List<BookmarkCloudSyncBean.Record> records,
            String scope,
            boolean requireExistingParent) {
        // The default root is desktop:toolbar for the desktop scope and mobile:root for any other.
        // The root ids themselves are never uploaded as records.
        String root = "desktop".equals(scope)
                ? "desktop:toolbar"
                : "mobile:root";
        Set<String> roots = new HashSet<>();
        if ("desktop".equals(scope)) {
            roots.add("desktop:toolbar");
            roots.add("desktop:other");
        } else {
            roots.add("mobile:root");
        }
        HashMap<String, BookmarkCloudSyncBean.Record> cleaned = new HashMap<>();
        if (records != null) {
            for (BookmarkCloudSyncBean.Record source : records) {
                if (source == null) continue;
                String cloudId = nonNull(source.cloud_id).trim();
                // Drops records with an empty id, an id over 128 characters, or a root id.
                if (TextUtils.isEmpty(cloudId)
                        || cloudId.length() > 128
                        || roots.contains(cloudId)) continue;
                BookmarkCloudSyncBean.Record record = new BookmarkCloudSyncBean.Record();
                record.cloud_id = cloudId;
                record.parent_id = truncate(nonNull(source.parent_id).trim(), 128);
                if (TextUtils.isEmpty(record.parent_id)) record.parent_id = root;
                // Any type other than "folder" becomes a bookmark, and only bookmarks keep a URL.
                record.type = "folder".equals(source.type) ? "folder" : "bookmark";
                record.title = truncateCodePoints(nonNull(source.title), 1024);
                record.url = "bookmark".equals(record.type)
                        ? truncateCodePoints(nonNull(source.url), 8192) : "";
                record.sort_order = source.sort_order;
                // created_at is clamped to at least 0 and updated_at to at least 1; deleted
                // becomes 0 or 1.
                record.created_at = Math.max(0L, source.created_at);
                record.updated_at = Math.max(1L, source.updated_at);
                record.deleted = source.deleted == 0 ? 0 : 1;
                record.device_id = truncate(nonNull(source.device_id), 64);
                // Live bookmarks without a URL are dropped, while tombstones are kept. Duplicate
                // ids keep the newer record by isNewer.
                if ("bookmark".equals(record.type) && TextUtils.isEmpty(record.url)
                        && record.deleted == 0) continue;
                BookmarkCloudSyncBean.Record previous = cleaned.get(cloudId);
                if (previous == null || isNewer(record, previous)) cleaned.put(cloudId, record);
            }
        }
        // Valid parents are the roots plus every live folder. Without requireExistingParent, a
        // live record under any other parent moves to the default root; tombstones keep their
        // parent.
        Set<String> parents = new HashSet<>(roots);
        for (BookmarkCloudSyncBean.Record record : cleaned.values()) {
            if ("folder".equals(record.type) && record.deleted == 0) {
                parents.add(record.cloud_id);
            }
        }
        ArrayList<BookmarkCloudSyncBean.Record> result = new ArrayList<>(cleaned.values());
        for (BookmarkCloudSyncBean.Record record : result) {
            if (!requireExistingParent && record.deleted == 0 && !parents.contains(record.parent_id)) {
                record.parent_id = root;
            }
        }
        sortRecords(result);
        return result;
    }

    /**
     * Byte order is used rather than String.compareTo, which compares UTF-16 units and orders some
     * characters differently.
     */
    private static void sortRecords(ArrayList<BookmarkCloudSyncBean.Record> records) {
        Collections.sort(records, (a, b) ->
                compareUtf8(nonNull(a.cloud_id), nonNull(b.cloud_id)));
    }

    /** 按 UTF-8 字节逐个比较字符串 */
    private static int compareUtf8(String a, String b) {
        byte[] left = a.getBytes(StandardCharsets.UTF_8);
        byte[] right = b.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(left.length, right.length);
        for (int i = 0; i < length; i++) {
            int difference = (left[i] & 0xff) - (right[i] & 0xff);
            if (difference != 0) return difference;
        }
        return left.length - right.length;
    }

    /** 单条记录逐字段的哈希，用于哈希校验失败时的诊断 */
    private static String diagnosticLine(BookmarkCloudSyncBean.Record r) {
        StringBuilder s = new StringBuilder();
        s.append(shortCloudId(r.cloud_id))
            .append("|cloud_id=").append(sha256Hex(nonNull(r.cloud_id)))
            .append("|parent_id=").append(sha256Hex(nonNull(r.parent_id)))
            .append("|type=").append(sha256Hex(nonNull(r.type)))
            .append("|title=").append(sha256Hex(nonNull(r.title)))
            .append("|url=").append(sha256Hex(nonNull(r.url)))
            .append("|sort_order=").append(sha256Hex(String.valueOf(r.sort_order)))
            .append("|created_at=").append(sha256Hex(String.valueOf(r.created_at)))
            .append("|updated_at=").append(sha256Hex(String.valueOf(r.updated_at)))
            .append("|deleted=").append(sha256Hex(String.valueOf(r.deleted)))
            .append("|device_id=").append(sha256Hex(nonNull(r.device_id)))
            .append("|json_cloud_id=").append(md5Json(r.cloud_id))
            .append("|json_parent_id=").append(md5Json(r.parent_id))
            .append("|json_type=").append(md5Json(r.type))
            .append("|json_title=").append(md5Json(r.title))
            .append("|json_url=").append(md5Json(r.url))
            .append("|json_sort_order=").append(md5Json(r.sort_order))
            .append("|json_created_at=").append(md5Json(r.created_at))
            .append("|json_updated_at=").append(md5Json(r.updated_at))
            .append("|json_deleted=").append(md5Json(r.deleted))
            .append("|json_device_id=").append(md5Json(r.device_id));
        return s.toString();
    }

    /**
     * The key order and defaults here define every content hash. Nulls become "", and deleted is 0
     * or 1. Reordering or adding keys changes every hash.
     */
    private static String toJsonRecords(List<BookmarkCloudSyncBean.Record> records) {
        ArrayList<LinkedHashMap<String, Object>> values = new ArrayList<>();
        if (records != null) {
            for (BookmarkCloudSyncBean.Record record : records) {
                LinkedHashMap<String, Object> value = new LinkedHashMap<>();
                value.put("cloud_id", nonNull(record.cloud_id));
                value.put("parent_id", nonNull(record.parent_id));
                value.put("type", nonNull(record.type));
                value.put("title", nonNull(record.title));
                value.put("url", nonNull(record.url));
                value.put("sort_order", record.sort_order);
                value.put("created_at", record.created_at);
                value.put("updated_at", record.updated_at);
                value.put("deleted", record.deleted == 0 ? 0 : 1);
                value.put("device_id", nonNull(record.device_id));
                values.add(value);
            }
        }
        return gson.toJson(values);
    }

    /**
     * Lowercase hex of the SHA-256 over the UTF-8 bytes, 64 characters.
     */
    private static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) result.append(String.format(Locale.US, "%02x", b & 0xff));
            return result.toString();
        } catch (Exception e) {
            return "00000000000000000000000000000000";
        }
    }

    /**
     * MD5 of the value's JSON form. A null value is hashed as the JSON literal null.
     */
    private static String md5Json(Object value) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(gson.toJson(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) result.append(String.format(Locale.US, "%02x", b & 0xff));
            return result.toString();
        } catch (Exception e) { return "md5-error"; }
    }
}
