package com.norvanex.modulewebbase.impls;

/**
 * Engine-neutral answer to a JavaScript prompt dialog.
 */
public interface JsPromptResult {

    void cancel();

    void confirm(String result);
}
