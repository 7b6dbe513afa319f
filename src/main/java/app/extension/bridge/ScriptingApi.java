/*
 * Runs extension JavaScript and CSS inside a tab's WebView. handle routes executeScript and
 * insertCSS, each of which picks the WebView by target.tabId, or the active view when that is
 * absent, and posts evaluateJavascript calls to the view's thread. Extension files are read
 * through readExtensionFile, which resolves names under extensionDir/<extension id> and refuses
 * paths that resolve outside it. executeScript replies with a JSON string of the form [{"result":
 * ...}] or {"error": ...}; insertCSS replies null.
 */
package app.extension.bridge;

import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.extension.model.ExtensionInfo;

public class ScriptingApi implements ExtensionApi {
    private ExtensionInfo extensionInfo;
    private TabHost tabManager;
    private File extensionDir;

    public ScriptingApi(ExtensionInfo info, TabHost tabs, File dir) {
        this.extensionInfo = info;
        this.tabManager = tabs;
        this.extensionDir = dir;
    }

    @Override
    public void handle(String[] apiParts, JSONArray args, String scriptOrigin, ApiCallback callback) {
        // With fewer than two parts the callback is never called.
        if (apiParts.length < 2) {
            return;
        }

        String method = apiParts[1];
        try {
            if ("executeScript".equals(method)) {
                executeScript(args.getJSONObject(0), callback);
            } else if ("insertCSS".equals(method)) {
                insertCSS(args.getJSONObject(0), callback);
            } else {
                callback.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    private void executeScript(JSONObject details, ApiCallback callback) {
        try {
            JSONObject target = details.getJSONObject("target");
            // A missing tabId becomes -1, which selects the active view.
            int tabId = target.optInt("tabId", -1);
            WebView view;
            if (tabId == -1) {
                view = tabManager.getActiveView();
            } else {
                view = tabManager.getView(tabId);
            }

            if (view == null) {
                // Errors are replied as a JSON string, not a JSONObject.
                callback.onResult("{\"error\": \"Tab not found\"}");
                return;
            }

            // Load files
            if (details.has("files")) {
                JSONArray files = details.getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    // Files are posted in listed order, before func, so they reach the view's
                    // queue first; unreadable files are skipped.
                    injectScript(view, files.getString(i));
                }
            }

            // Run func
            if (details.has("func")) {
                String func = details.getString("func");
                JSONArray args = details.optJSONArray("args");
                if (args == null) args = new JSONArray();
                
                // Construct the execution string: (func)(...args)
                String script = String.format("(%s).apply(null, %s);", func, args.toString());
                
                // Execute in WebView
                view.post(() -> {
                    // The value is the JSON-encoded result, so a return of 3 replies [{"result":
                    // 3}].
                    view.evaluateJavascript(script, value ->
                            callback.onResult("[{\"result\": " + (value == null ? "null" : value) + "}]"));
                });
                // Returning here stops the fixed null reply below from also being sent.
                return;
            }
            
            // Result: [{result: ...}]
            callback.onResult("[{\"result\": null}]");
            
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is inserted into the JSON text as is.
            callback.onResult("{\"error\": \"" + e.getMessage() + "\"}");
        }
    }

    private void insertCSS(JSONObject details, ApiCallback callback) {
         try {
            JSONObject target = details.getJSONObject("target");
            int tabId = target.optInt("tabId", -1);
            WebView view;
            if (tabId == -1) {
                view = tabManager.getActiveView();
            } else {
                view = tabManager.getView(tabId);
            }

            if (view == null) {
                callback.onResult("{\"error\": \"Tab not found\"}");
                return;
            }

            if (details.has("css")) {
                String css = details.getString("css");
                // Inline css is injected before any files.
                injectStyle(view, css);
            }
            
            if (details.has("files")) {
                JSONArray files = details.getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    String fileContent = readExtensionFile(files.getString(i));
                    if (fileContent != null) {
                        injectStyle(view, fileContent);
                    }
                }
            }
            
            callback.onResult(null);
         } catch (Exception e) {
             e.printStackTrace();
             callback.onResult(null);
         }
    }

    private void injectStyle(WebView view, String css) {
        // NO_WRAP keeps the Base64 on one line inside the JS string literal. In the page,
        // decodeURIComponent(escape(atob(...))) turns the UTF-8 bytes back into text, so non-ASCII
        // CSS survives and quotes or newlines cannot break the literal.
        String encoded = Base64.encodeToString(css.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String js = "(function() {" +
                    "var style = document.createElement('style');" +
                    "style.textContent = decodeURIComponent(escape(window.atob('" + encoded + "')));" +
                    "(document.head || document.documentElement).appendChild(style);" +
                    "})();";
        view.post(() -> view.evaluateJavascript(js, null));
    }

    private void injectScript(WebView view, String fileName) {
         String content = readExtensionFile(fileName);
         if (content == null) return;
         
         // Wrap in IIFE
         String wrapped = "(function() {\n" + content + "\n})();";
         
         view.post(() -> view.evaluateJavascript(wrapped, null));
    }

    private String readExtensionFile(String path) {
        try {
            // Paths are resolved under extensionDir/<extension id>; a path escaping that folder,
            // or a missing file, yields null.
            File extRoot = new File(extensionDir, extensionInfo.id);
            File file = new File(extRoot, path);
            if (!isWithin(extRoot, file) || !file.exists()) {
                return null;
            }
            
            try (FileInputStream fis = new FileInputStream(file)) {
                // The buffer is sized to the file's length and decoded as UTF-8.
                byte[] buffer = new byte[(int) file.length()];
                fis.read(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The appended separator means a sibling folder whose name starts with base's name does
        // not match, and base itself is not within.
        return filePath.startsWith(basePath + File.separator);
    }
}
