package com.norvanex.modulefunc.beans;

/**
 * Gson types of the password cloud sync (same API shape as the bookmark sync); field names are
 * the JSON keys.
 */
public class PasswordCloudSyncBean {

    /** A reply of the sync API. */
    public static class CloudResponse {
        public Safety safety;
    }

    /** A pending large deletion reported by the server. */
    public static class Safety {
    }

    /** One cloud backup of the passwords. */
    public static class Backup {
        public String date;
        public int active_count;
    }

    /** What the device remembers between syncs. */
    public static class SyncState {
        public Safety pendingSafety;
    }
}
