package browser.api;

/**
 * Result of a JS alert or confirm dialog, which is either run or cancelled.
 */
public interface JsResult2 {
    /**
     * 执行
     */
    void onRun();
    
    /**
     * 取消执行
     */
    void cancel();
}
