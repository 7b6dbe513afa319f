package com.norvanex.modulefunc.beans;

import java.util.ArrayList;

/**
 * Gson types of the password cloud sync (same API shape as the bookmark sync); field names are
 * the JSON keys.
 */
public class PasswordCloudSyncBean {

    /** A reply of the sync API. */
    public static class CloudResponse {
        public Integer status;
        public String detail;
        public boolean enabled;
        public boolean initialized;
        public boolean exists;
        public long revision;
        public String content_md5;
        /** The password list as JSON, encrypted the same way as the legacy password upload. */
        public String data;
        public int record_count;
        public Safety safety;
        public ArrayList<Backup> backups;
    }

    /** A pending large deletion reported by the server. */
    public static class Safety {
        public String event_id;
        public long revision;
        public int delete_count;
        public String source_device;
    }

    /** One cloud backup of the passwords. */
    public static class Backup {
        public String date;
        public int active_count;
    }

    /** What the device remembers between syncs. */
    public static class SyncState {
        public long revision;
        public String contentMd5 = "";
        public String deviceId = "";
        public String acknowledgedSafetyId = "";
        public Safety pendingSafety;
    }
}
