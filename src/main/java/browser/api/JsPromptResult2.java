package browser.api;

/**
 * Result of a JS prompt that is either run or cancelled.
 */
public interface JsPromptResult2 {
    /**
     * 执行
     */
    void onRun();
    
    /**
     * 取消执行
     */
    void cancel();
}
