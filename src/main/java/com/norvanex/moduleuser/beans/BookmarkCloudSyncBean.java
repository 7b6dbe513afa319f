package com.norvanex.moduleuser.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson types of the bookmark cloud sync: the server's replies, the bookmark records exchanged
 * with it, the cloud backups and snapshot downloads, and the sync state kept on the device.
 * Field names are the JSON keys.
 */
public class BookmarkCloudSyncBean {

    /** One bookmark or folder as stored in the cloud; deleted is 0 for a live record. */
    public static class Record {
        public String cloud_id;
        public String parent_id;
        public String type;
        public String title;
        public String url;
        public int sort_order;
        public int deleted;
        public String device_id;
        public long created_at;
        public long updated_at;
    }

    /** A reply of the sync API; which fields are set depends on the endpoint. */
    public static class CloudResponse {
        public Integer status;
        public String detail;
        public String request_id;
        public boolean enabled;
        public boolean initialized;
        public boolean exists;
        public boolean unchanged;
        public boolean delta;
        public long revision;
        public long updated_at;
        public int record_count;
        public String content_md5;
        public ArrayList<Record> records;
        public ArrayList<Backup> backups;
        public Safety safety;
        public boolean read_only_safe_version;
        public SnapshotDownload snapshot_download;
        public int crypto_version;
        public String key_id;
        public String public_key;
        public String nonce;
        public String ciphertext;
        public String tag;
    }

    /** A pending large deletion reported by the server, to be confirmed or ignored. */
    public static class Safety {
        public String event_id;
        public long revision;
        public int delete_count;
        public String source_device;
    }

    /** One cloud backup of the bookmarks. */
    public static class Backup {
        public String date;
        public String device_id;
        public int active_count;
    }

    /** Where and how to fetch an encrypted full snapshot. */
    public static class SnapshotDownload {
        public String url;
        public String data_key;
        public String data_nonce;
        public String data_tag;
        public String aad;
        public String object_hash;
        public long object_size;
        public String content_md5;
    }

    /** The decrypted snapshot. */
    public static class SnapshotPayload {
        public String scope;
        public ArrayList<Record> records;
    }

    /**
     * What the device remembers between syncs: the last revision and content MD5, the records
     * known from the cloud, deleted records (with their deletion time) and the mapping from
     * local bookmark ids to cloud ids.
     */
    public static class SyncState {
        public String deviceId;
        public boolean initialized;
        public long revision;
        public String contentMd5;
        public Map<String, Record> known = new HashMap<>();
        public Map<String, Long> tombstones = new HashMap<>();
        public Map<String, Record> tombstoneRecords = new HashMap<>();
        public Map<String, String> nativeToCloud = new HashMap<>();
        public Safety pendingSafety;
        public String acknowledgedSafetyId;
        public long ignoredSafetyRevision;
    }
}
