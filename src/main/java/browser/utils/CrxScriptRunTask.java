/*
 * Runs a stored script in a web view and sends the result to a callback built on this task.
 */
package browser.utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import app.browser.nav.SubscribeWebView;

class CrxScriptRunTask implements Runnable {
    String script;
    SubscribeWebView webView;

    String finalUrl;


    CountDownLatch latch;

    ArrayList objects;

    VellaNexCrxUtil owner;

    @Override
    public void run() {
        // Passing this lets the callback reach the latch, list and owner fields.
        webView.evaluateJavascript(script, new CrxScriptResultCallback(this));
    }
}
