/*
 * Builds JavaScript that sets up extension pages and content scripts, and runs it through
 * WebView.evaluateJavascript. buildConfigScript and loadBridgeScript make the per-extension config
 * and bridge code, used both by injectBridge and by the resource interceptor. injectScripts
 * assembles one bootstrap that defines a schedule queue and then wraps the matching content
 * scripts, the background page file and the registered user scripts, each timed by its runAt
 * value. All script files are read from extensionDir, which holds one folder per extension id.
 */
package com.garralia.extension;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.extension.model.ExtensionInfo;
import model.ScriptEntry;
import app.extension.bridge.ScriptRegistry;

public class ScriptInjector {

    /**
     * Files are resolved as extensionDir/<info.id>/<fileName>.
     */
    private File extensionDir;

    public ScriptInjector(File extensionDir) {
        this.extensionDir = extensionDir;
    }

    // "document_start" scripts are queued until head is available
    private void appendContentScript(StringBuilder sb, String code, String runAt) {
        // The code is spliced in raw, and the newline before the closing brace keeps a trailing //
        // comment in it from swallowing the catch; an error thrown by the script is logged to the
        // console instead of stopping later scripts.
        StringBuilder wrapper = new StringBuilder();
        wrapper.append("function(head) {");
        wrapper.append("   try { ").append(code).append("\n   } catch(e) { console.error('ContentScript execution error', e); }");
        wrapper.append("}");

        // The document_start output calls schedule, which only the injectScripts bootstrap
        // defines, so this method's output works only inside that bootstrap.
        if ("document_start".equals(runAt)) {
            // Use schedule to ensure head is present
            sb.append("schedule(").append(wrapper).append(");");
        } else {
            // Fallback for document_end / idle
            sb.append("(function() { var fn = ").append(wrapper).append(";");
            // document_end runs at DOMContentLoaded, or at once if parsing is done; any other
            // value, including null, waits for the load event unless the page is already complete.
            if ("document_end".equals(runAt)) {
                sb.append("if (document.readyState === 'loading') {");
                sb.append("document.addEventListener('DOMContentLoaded', function() { fn.call(window, document.head || document.documentElement); });");
                sb.append("} else { fn.call(window, document.head || document.documentElement); }");
            } else {
                sb.append("if (document.readyState !== 'complete') {");
                sb.append("window.addEventListener('load', function() { fn.call(window, document.head || document.documentElement); });");
                sb.append("} else { fn.call(window, document.head || document.documentElement); }");
            }
            sb.append("})();");
        }
    }

    private void appendUserScript(StringBuilder sb, String code, String runAt, ScriptEntry entry) {
        // The id is inserted as is between single quotes, while the metadata is base64-encoded so
        // its quotes and non-ASCII text survive. decodeURIComponent(escape(atob(...))) turns the
        // UTF-8 bytes back into a JS string. Missing metadata becomes {}.
        String idStr = entry.id != null ? entry.id : "";
        String metaStr = entry.scriptMetadata != null ? entry.scriptMetadata : "{}";
        String base64Meta = android.util.Base64.encodeToString(metaStr.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);

        StringBuilder wrapper = new StringBuilder();
        wrapper.append("function(head) {");
        wrapper.append("   var scriptObj = {");
        wrapper.append("       id: '").append(idStr).append("',");
        wrapper.append("       metadata: JSON.parse(decodeURIComponent(escape(window.atob('").append(base64Meta).append("')))),");
        wrapper.append("       global: window,");
        wrapper.append("       defineGlobals: function(obj) { for (var k in obj) { window[k] = obj[k]; } },");
        wrapper.append("       export: function(obj) { return obj; }");
        wrapper.append("   };");
        // Before the script runs, chrome.userScripts.onBeforeScript, when present, receives
        // scriptObj through _dispatch; an error there is logged and the script still runs.
        wrapper.append("   if (window.chrome && window.chrome.userScripts && window.chrome.userScripts.onBeforeScript) {");
        wrapper.append("       try { window.chrome.userScripts.onBeforeScript._dispatch(scriptObj); } catch(e) { console.error('onBeforeScript error', e); }");
        wrapper.append("   }");
        wrapper.append("   try { ").append(code).append("\n   } catch(e) { console.error('UserScript execution error', e); }");
        wrapper.append("}");

        if ("document_start".equals(runAt)) {
            sb.append("schedule(").append(wrapper).append(");");
        } else {
            sb.append("(function() { var fn = ").append(wrapper).append(";");
            if ("document_end".equals(runAt)) {
                sb.append("if (document.readyState === 'loading') {");
                sb.append("document.addEventListener('DOMContentLoaded', function() { fn.call(window, document.head || document.documentElement); });");
                sb.append("} else { fn.call(window, document.head || document.documentElement); }");
            } else {
                sb.append("if (document.readyState !== 'complete') {");
                sb.append("window.addEventListener('load', function() { fn.call(window, document.head || document.documentElement); });");
                sb.append("} else { fn.call(window, document.head || document.documentElement); }");
            }
            sb.append("})();");
        }
    }

    /**
     * Returns a snippet that adds the decoded source as a new script element under head or the
     * root element. If neither exists yet, a MutationObserver on the document retries on every
     * change and disconnects after the first success. Base64 keeps the source from breaking the
     * string literal and contains no % signs that String.format would read.
     */
    private String encodeAsEvalScript(String sourceScript) {
        String b64 = android.util.Base64.encodeToString(sourceScript.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        return String.format("(function() {" +
                "    var fn = function() {" +
                "        var t = document.head || document.documentElement;" +
                "        if (!t) return false;" +
                "        var s = document.createElement('script');" +
                "        s.textContent = decodeURIComponent(escape(window.atob('%s')));" +
                "        t.appendChild(s);" +
                "        return true;" +
                "    };" +
                "    if (!fn()) {" +
                "        var m = new MutationObserver(function(mut, obs) {" +
                "            if (fn()) obs.disconnect();" +
                "        });" +
                "        m.observe(document, {childList: true, subtree: true});" +
                "    }" +
                "})();", b64);
    }

    private void evaluateScript(android.webkit.WebView view, String code) {
        // The result callback is null, so the evaluation's value is ignored on the Java side.
        view.evaluateJavascript("(function() { " + encodeAsEvalScript(code) + "})();", null);
    }

    private String readFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the whole bridge.js asset as UTF-8; on IOException it logs and returns an empty
     * string, so callers then wrap an empty body in their guard.
     */
    public String loadBridgeScript(Context context, ExtensionInfo info) {
        try {
            InputStream is = context.getAssets().open("bridge.js");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String scriptContent = new String(buffer, StandardCharsets.UTF_8);

            return scriptContent;

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String buildConfigScript(ExtensionInfo info) {
        // A null manifest becomes {} before it is localized with info.messages; both strings are
        // base64-encoded so quotes, newlines and non-ASCII text survive inside the single-quoted
        // atob calls.
        String manifestStr = info.manifest != null ? info.manifest : "{}";
        manifestStr = util.LocalizationJson.localize(manifestStr, info.messages);
        String base64Manifest = android.util.Base64.encodeToString(manifestStr.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        String messagesStr = info.messages != null ? info.messages : "{}";
        String base64Messages = android.util.Base64.encodeToString(messagesStr.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        // __currentExtensionId is overwritten on every run, but a config entry is only created
        // when that id has none. The first config evaluated in a window therefore wins: a later
        // call with a new port leaves the old port in place.
        return String.format(
                "window.__extensionConfigs = window.__extensionConfigs || {};" +
                        "window.__currentExtensionId = '%s';" +
                        "if (!window.__extensionConfigs['%s']) { " +
                        "window.__extensionConfigs['%s'] = { " +
                        "id: '%s', " +
                        "port: %d, " +
                        "isFirefox: %b, " +
                        "manifest: JSON.parse(decodeURIComponent(escape(window.atob('%s')))), " +
                        "messages: JSON.parse(decodeURIComponent(escape(window.atob('%s')))) " +
                        "}; " +
                        "}",
                info.id, info.id, info.id, info.id, info.getPort(), info.isFirefox(), base64Manifest, base64Messages
        );
    }

    public void injectScripts(android.webkit.WebView view, ExtensionInfo info, String currentUrl) {
        StringBuilder bootstrap = new StringBuilder();
        bootstrap.append("(function() {");

        // The window flag makes a second bootstrap in the same page return at once, so repeated
        // calls for one page inject nothing more.
        bootstrap.append("if (window.__contentScriptsInjected) return; console.log('__contentScriptsInjected'); ");
        bootstrap.append("window.__contentScriptsInjected = true;");

        // Ensure scripts wait for head if necessary
        bootstrap.append("var pending = [];");
        bootstrap.append("var obs = null;");
        // process drains pending in FIFO order once head or the root element exists, after
        // stopping the observer. schedule runs fn at once when it can, or else queues it and
        // starts one shared observer.
        bootstrap.append("function process() {");
        bootstrap.append("   var head = document.head || document.documentElement;");
        bootstrap.append("   if (head) {");
        bootstrap.append("       if (obs) { obs.disconnect(); obs = null; }");
        bootstrap.append("       while (pending.length > 0) { (pending.shift()).call(window, head); }");
        bootstrap.append("   }");
        bootstrap.append("}");

        bootstrap.append("var schedule = function(fn) {");
        bootstrap.append("   var head = document.head || document.documentElement;");
        bootstrap.append("   if (head) { fn.call(window, head); }");
        bootstrap.append("   else {");
        bootstrap.append("       pending.push(fn);");
        bootstrap.append("       if (!obs) {");
        bootstrap.append("           obs = new MutationObserver(process);");
        bootstrap.append("           obs.observe(document, {childList: true, subtree: true});");
        bootstrap.append("       }");
        bootstrap.append("   }");
        bootstrap.append("};");

        // 1. Content Scripts
        if (info.contentScripts != null) {
            for (ExtensionInfo.ContentScript cs : info.contentScripts) {
                // Scripts are emitted in manifest order, then the background page, then the
                // registry entries, and scripts with the same timing run in that order. Missing
                // files are skipped and read errors are logged, so one bad file does not drop the
                // rest.
                if (!cs.matches(currentUrl)) continue;
                for (String fileName : cs.files) {
                    try {
                        File sFile = new File(extensionDir, info.id);
                        sFile = new File(sFile, fileName);
                        if (sFile.exists()) {
                            String code = readFile(sFile);
                            appendContentScript(bootstrap, code, cs.runAt);
                        }
                    } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }

        // 2. Background page
        if (info.background != null && info.background.page != null) {
            try {
                File bFile = new File(extensionDir, info.id);
                bFile = new File(bFile, info.background.page);
                if (bFile.exists()) {
                    String content = readFile(bFile);
                    // The background page's file text is wrapped as code and scheduled at
                    // document_start, like a content script.
                    appendContentScript(bootstrap, content, "document_start");
                }
            } catch (IOException e) { e.printStackTrace(); }
        }


        // Entries come from the shared ScriptRegistry instance rather than from info, yet their
        // files are resolved under this extension's folder.
        for (ScriptEntry entry : ScriptRegistry.getInstance().getScripts()) {
            if (!entry.matches(currentUrl)) continue;

            // Check 'code'
            if (entry.js != null && !entry.js.isEmpty()) {
                // An entry with both inline js and files runs the inline code first, and each part
                // gets its own wrapper and its own onBeforeScript dispatch.
                appendUserScript(bootstrap, entry.js, entry.runAt, entry);
            }

            // Check 'js.files'
            if (entry.files != null && !entry.files.isEmpty()) {
                for (String fileName : entry.files) {
                    try {
                        File sFile = new File(extensionDir, info.id);
                        sFile = new File(sFile, fileName);
                        if (sFile.exists()) {
                            String content = readFile(sFile);
                            appendUserScript(bootstrap, content, entry.runAt, entry);
                        }
                    } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }

        bootstrap.append("})();");

        view.evaluateJavascript(bootstrap.toString(), null);
    }

    /**
     * The config is evaluated directly, while the bridge goes through a script element that can
     * wait for the document. The __bridgeInjected guard is shared with pages served by
     * ExtensionResourceInterceptor, so the bridge body runs once per window.
     */
    public void injectBridge(android.webkit.WebView view, Context context, ExtensionInfo info) {
        String configScript = buildConfigScript(info);
        view.evaluateJavascript(configScript, null);

        String bridgeJs = loadBridgeScript(context, info);

        String safeBootSnippet = "if (!window.__bridgeInjected) { window.__bridgeInjected = true; " + bridgeJs + " }";
        evaluateScript(view, safeBootSnippet);
    }
}
