/*
 * Keeps one extension's declarativeContent rules in memory and applies them to pages. handle
 * serves addRules, removeRules and getRules against the rules list. applyRules, given a tab's URL,
 * runs the actions of each rule whose conditions all match. A RequestContentScript action reads js
 * and css files from the extension's folder under dir, refuses paths that resolve outside it, and
 * injects their text into the tab's WebView; a ShowPageAction only logs. Rules are the JSONObjects
 * passed in, identified by their "id" string.
 */
package app.extension.bridge;

import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garralia.extension.ScriptInjector;

import app.extension.model.ExtensionInfo;

public class DeclarativeContentApi implements ExtensionApi {

    /**
     * Kept in insertion order; re-adding an id removes the old rule and appends the new one, so
     * that rule moves to the end.
     */
    private List<JSONObject> rules = new ArrayList<>();
    
    /**
     * Supplies the WebView for a tab key when scripts are injected.
     */
    private TabHost host;
    private ScriptInjector extension;
    private ExtensionInfo info;
    private File dir;

    public DeclarativeContentApi(TabHost host, ScriptInjector extension, ExtensionInfo info, File dir) {
        this.host = host;
        this.extension = extension;
        this.info = info;
        this.dir = dir;
    }

    /**
     * Runs the actions of a matched rule for the given tab.
     */
    private void runActions(JSONArray actions, int tabKey) {
        // Actions run in array order; instance types other than the two checked below are ignored.
        if (actions == null) return;

        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            String type = action.optString("instanceType");

            if ("declarativeContent.ShowPageAction".equals(type)) {
                System.out.println("ShowPageAction triggered for tab " + tabKey);
            } else if ("declarativeContent.RequestContentScript".equals(type)) {
                requestContentScripts(action, tabKey);
            }
        }
    }

    /**
     * Finds a rule by its id.
     */
    private JSONObject findRule(String ruleId) {
        // Returns the first rule whose id matches, or null.
        for (JSONObject rule : rules) {
            if (rule.optString("id").equals(ruleId)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Handles a RequestContentScript action by injecting its js and css files.
     */
    private void requestContentScripts(JSONObject action, int tabKey) {
        JSONArray jsFiles = action.optJSONArray("js");
        JSONArray cssFiles = action.optJSONArray("css");
        // With no WebView for the tab nothing is injected; within one action the js files go in
        // before the css files, and empty names are skipped.
        WebView webView = host.getView(tabKey);
        
        if (webView != null) {
            if (jsFiles != null) {
                for (int i = 0; i < jsFiles.length(); i++) {
                    String jsFile = jsFiles.optString(i);
                    if (!jsFile.isEmpty()) {
                        injectJs(webView, jsFile);
                    }
                }
            }
            if (cssFiles != null) {
                for (int i = 0; i < cssFiles.length(); i++) {
                    String cssFile = cssFiles.optString(i);
                    if (!cssFile.isEmpty()) {
                        injectCss(webView, cssFile);
                    }
                }
            }
        }
    }

    /**
     * Injects a CSS file of the extension as a style element.
     */
    private void injectCss(WebView webView, String cssFile) {
        try {
            // Resolves the file inside dir/info.folder and injects it only if it exists and its
            // canonical path stays inside that folder.
            File extDir = new File(dir, info.folder);
            File cssPath = new File(extDir, cssFile);
            if (cssPath.exists() && isWithin(extDir, cssPath)) {
                String css = readFile(cssPath);
                // The script is evaluated inside post, on the WebView's thread, as WebView calls
                // require.
                webView.post(() -> {
                    // The text travels as Base64 of its UTF-8 bytes, so quotes and newlines cannot
                    // break the JavaScript literal. In the page, atob gives one character per
                    // byte, escape turns those into %XX codes, and decodeURIComponent rebuilds the
                    // text: "é" is bytes C3 A9, becomes "%C3%A9", then "é" again.
                    String script = "(function() {" +
                        "    var s = document.createElement('style');" +
                        "    s.textContent = decodeURIComponent(escape(window.atob('" + 
                        android.util.Base64.encodeToString(css.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP) +
                        "')));" +
                        "    (document.head || document.documentElement).appendChild(s);" +
                        "})();";
                    webView.evaluateJavascript(script, null);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same resolution and encoding as injectCss, but the text becomes a script element,
     * which the page runs when it is appended.
     */
    private void injectJs(WebView webView, String jsFile) {
        try {
            File extDir = new File(dir, info.folder);
            File jsPath = new File(extDir, jsFile);
            if (jsPath.exists() && isWithin(extDir, jsPath)) {
                String js = readFile(jsPath);
                webView.post(() -> {
                    String script = "(function() {" +
                        "    var s = document.createElement('script');" +
                        "    s.textContent = decodeURIComponent(escape(window.atob('" + 
                        android.util.Base64.encodeToString(js.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP) +
                        "')));" +
                        "    (document.head || document.documentElement).appendChild(s);" +
                        "})();";
                    webView.evaluateJavascript(script, null);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether a condition matches the URL.
     */
    private boolean matchCondition(JSONObject condition, String url) {
        // Only PageStateMatcher conditions can match; any other instanceType returns false, so a
        // rule containing one never fires.
        String type = condition.optString("instanceType");
        
        if ("declarativeContent.PageStateMatcher".equals(type)) {
            JSONObject options = condition.optJSONObject("options");
            if (options != null) {
                JSONObject pageUrl = options.optJSONObject("pageUrl");
                if (pageUrl != null) {
                    return matchPageUrl(pageUrl, url);
                }
            }
            // PageStateMatcher without pageUrl matches every page
            return true;
        }
        
        return false;
    }

    /**
     * Checks the URL against a pageUrl filter.
     */
    private boolean matchPageUrl(JSONObject pageUrl, String url) {
        // Every criterion present must pass and absent ones are ignored, so an empty pageUrl
        // matches any URL that parses. Example: hostContains "shop" with schemes ["https"] accepts
        // host "myshop" over https but rejects the same host over http.
        try {
            java.net.URL parsedUrl = new java.net.URL(url);
            
            // hostEquals
            if (pageUrl.has("hostEquals")) {
                String hostEquals = pageUrl.getString("hostEquals");
                // An exact, case-sensitive comparison with the parsed host.
                if (!parsedUrl.getHost().equals(hostEquals)) {
                    return false;
                }
            }
            
            // hostContains
            if (pageUrl.has("hostContains")) {
                String hostContains = pageUrl.getString("hostContains");
                if (!parsedUrl.getHost().contains(hostContains)) {
                    return false;
                }
            }
            
            // schemes
            if (pageUrl.has("schemes")) {
                JSONArray schemes = pageUrl.getJSONArray("schemes");
                boolean schemeMatch = false;
                for (int i = 0; i < schemes.length(); i++) {
                    String scheme = schemes.getString(i);
                    if (parsedUrl.getProtocol().equals(scheme)) {
                        schemeMatch = true;
                        break;
                    }
                }
                if (!schemeMatch) return false;
            }
            
            // urlMatches
            if (pageUrl.has("urlMatches")) {
                String urlPattern = pageUrl.getString("urlMatches");
                // The regex may match anywhere, since find is used rather than matches, and it
                // sees the URL without its fragment: "/page#top" is tested as "/page".
                if (!java.util.regex.Pattern.compile(urlPattern).matcher(url.split("#", 2)[0]).find()) {
                    return false;
                }
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and links first. The added separator keeps a sibling folder
     * such as ext2 from passing for base ext, and the base itself does not pass.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private String readFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from the file's length and decoded as UTF-8.
            byte[] buffer = new byte[(int)file.length()];
            fis.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        }
    }

    private void removeRule(String ruleId) {
        // Walks backwards so a removal does not shift the elements still to be checked, and
        // removes every rule with the id.
        for (int i = rules.size() - 1; i >= 0; i--) {
            JSONObject rule = rules.get(i);
            if (rule.optString("id").equals(ruleId)) {
                rules.remove(i);
            }
        }
    }

    @Override
    public void handle(String[] parts, JSONArray args, String tabKey, ApiCallback callback) {
        // parts[1] names the operation.
        String method = parts[1];
        
        try {
            if ("addRules".equals(method)) {
                JSONArray rulesToAdd = args.optJSONArray(0);
                if (rulesToAdd != null) {
                    for (int i = 0; i < rulesToAdd.length(); i++) {
                        JSONObject rule = rulesToAdd.getJSONObject(i);
                        if (!rule.has("id")) {
                            // A rule without an id gets "_generated_", the current millis, "_" and
                            // its index, so rules in one call stay distinct. The response returns
                            // the same array with these ids filled in.
                            rule.put("id", "_generated_" + System.currentTimeMillis() + "_" + i);
                        }
                        // Replaces an existing rule with the same id
                        String ruleId = rule.getString("id");
                        removeRule(ruleId);
                        rules.add(rule);
                    }
                }
                if (callback != null) callback.respond(rulesToAdd);
                return;
            }
            
            if ("removeRules".equals(method)) {
                // isNull is true for a missing or null first argument, and that clears every rule.
                if (args.isNull(0)) {
                    // No ids given: remove all rules
                    rules.clear();
                } else {
                    // A first argument that is not an array removes nothing.
                    JSONArray ruleIds = args.optJSONArray(0);
                    if (ruleIds != null) {
                        for (int i = 0; i < ruleIds.length(); i++) {
                            String ruleId = ruleIds.getString(i);
                            removeRule(ruleId);
                        }
                    }
                }
                if (callback != null) callback.respond(null);
                return;
            }
            
            if ("getRules".equals(method)) {
                // A missing or non-array argument returns every rule; ids with no matching rule
                // are left out of the result.
                JSONArray ruleIds = args.optJSONArray(0);
                JSONArray result = new JSONArray();
                
                if (ruleIds == null) {
                    // No ids given: return all rules
                    for (JSONObject rule : rules) {
                        result.put(rule);
                    }
                } else {
                    for (int i = 0; i < ruleIds.length(); i++) {
                        String id = ruleIds.getString(i);
                        JSONObject rule = findRule(id);
                        if (rule != null) {
                            result.put(rule);
                        }
                    }
                }
                
                if (callback != null) callback.respond(result);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the actions of every rule whose conditions all match the URL.
     */
    public void applyRules(String url, int tabKey) {
        // Rules are checked in list order. A rule without a conditions array never runs, while an
        // empty array matches every URL.
        for (JSONObject rule : rules) {
            JSONArray conditions = rule.optJSONArray("conditions");
            if (conditions != null) {
                boolean matches = true;
                
                for (int i = 0; i < conditions.length(); i++) {
                    JSONObject condition = conditions.optJSONObject(i);
                    if (!matchCondition(condition, url)) {
                        matches = false;
                        break;
                    }
                }
                
                if (matches) {
                    JSONArray actions = rule.optJSONArray("actions");
                    runActions(actions, tabKey);
                }
            }
        }
    }


}
