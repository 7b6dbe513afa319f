// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): JavaScript bridge that
// hands a page's HTML (JSInterface.html(txt)) to the reader.
package com.bifan.txtreaderlib.js;

import android.webkit.JavascriptInterface;

public class JsHtmlInterface {
    public interface HtmlCallback {
        void onHtml(String content);
    }

    private final HtmlCallback callback;

    public JsHtmlInterface(HtmlCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void html(String content) {
        callback.onHtml(content);
    }
}
