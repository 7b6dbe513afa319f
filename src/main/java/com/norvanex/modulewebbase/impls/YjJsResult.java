package com.norvanex.modulewebbase.impls;

/**
 * Answer to a JavaScript alert or confirm dialog shown by an inner web view.
 */
public interface YjJsResult {

    void cancel();

    void confirm();
}
