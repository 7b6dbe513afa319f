/*
 * Callback that receives a selected String, or a cancel instead.
 */
package browser.api;

public interface CancellableResult {
    void cancel();


    void onResult(String selectStr);
}
