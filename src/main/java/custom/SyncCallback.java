/*
 * Empty marker interface used as the sync callback argument type.
 */
package custom;

public interface SyncCallback {
}
