/*
 * Evaluates one prepared script in the WebView of the callback's host, ignoring the result; the
 * WebView is looked up only when run executes.
 */
package com.garralia.extension;

class EvaluateJsRunnable implements Runnable {

        final DispatchCallback callback;
        final String script;

        EvaluateJsRunnable(final DispatchCallback callback, final String script){
            this.callback = callback;
            this.script = script;
        }

        @Override
        public void run() {
            ExtensionBackgroundHost.getWebView(callback.host).evaluateJavascript(script, null);
        }
    }
