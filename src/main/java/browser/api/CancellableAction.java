/*
 * Callback for an action that becomes ready or is cancelled.
 */
package browser.api;

public interface CancellableAction {
    void cancel();


    void onReady();
}
