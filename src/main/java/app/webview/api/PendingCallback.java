/*
 * Interface with two outcomes a holder can choose: proceed or cancel.
 */
package app.webview.api;

public interface PendingCallback {
    void proceed();
    void cancel();
}
