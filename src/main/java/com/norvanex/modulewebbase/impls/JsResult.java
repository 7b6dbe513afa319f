package com.norvanex.modulewebbase.impls;

/**
 * Engine-neutral answer to a JavaScript alert or confirm dialog.
 */
public interface JsResult {

    void cancel();

    void confirm();
}
