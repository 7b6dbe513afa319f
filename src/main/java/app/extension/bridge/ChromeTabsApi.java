/*
 * Exposes tab operations to extension scripts and relays events published through the
 * ExtensionApiRouter into every open tab's WebView. handle dispatches on parts[1] and leaves all
 * tab state to the TabHost, answering each call through the callback, with null on failure or for
 * unknown names. Because the constructor registers the instance as a router listener, payloads
 * shaped like {"api": "tabs.onUpdated", "args": [...]} become JavaScript calls on
 * window.chrome.tabs.onUpdated in each tab. Script injection takes inline code or a file confined
 * to the extension's own directory, and returns the evaluated value wrapped in a one-element
 * array.
 */
package app.extension.bridge;

import android.util.Base64;
import android.webkit.WebView;

import com.garralia.extension.ExtensionApiRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.extension.model.ExtensionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChromeTabsApi implements ExtensionApi, ExtensionApiRouter.EventListener2 {

    /**
     * Owns the tabs and their WebViews; every operation here reads or changes tabs only through
     * it.
     */
    private TabHost tabHost;
    /**
     * Only its id is used, to pick the extension's directory under extensionRoot.
     */
    private ExtensionInfo config;
    /**
     * Parent directory of installed extensions; executeScript files resolve under
     * extensionRoot/config.id.
     */
    private File extensionRoot;
    private ExtensionApiRouter router;
    
    public ChromeTabsApi(ExtensionInfo config, TabHost tabHost, File extensionRoot, ExtensionApiRouter router) {
        this.config = config;
        this.tabHost = tabHost;
        this.extensionRoot = extensionRoot;
        this.router = router;
        // Registration happens during construction, so events reach this instance from then on;
        // nothing in this class removes it again.
        this.router.addListener(this);
    }
    
    /**
     * Only the first two dot-separated segments are used, so "tabs.onUpdated" targets
     * window.chrome.tabs.onUpdated and a name without a dot is ignored. jsonArgs is spliced
     * verbatim as the argument list, so it must already be valid comma-separated JavaScript.
     */
    private void dispatchEvent(String firstPath, String jsonArgs) {
        // "tabs.onUpdated" -> eventName="onUpdated"
        String[] parts = firstPath.split("\\.");
        if (parts.length < 2) return;
        String apiName = parts[0]; // tabs
        String eventName = parts[1]; // onUpdated
        // The script prefers a _dispatch method on the event object and falls back to calling the
        // object itself when it is a function; if neither exists, or chrome.<api> is missing in
        // that page, it does nothing.
        String js = "if (window.chrome." + apiName + " && window.chrome." + apiName + "." + eventName + ") { " +
                 "  if (typeof window.chrome." + apiName + "." + eventName + "._dispatch === 'function') { " +
                 "      window.chrome." + apiName + "." + eventName + "._dispatch(" + jsonArgs + "); " +
                 "  } else if (typeof window.chrome." + apiName + "." + eventName + " === 'function') { " +
                 "      window.chrome." + apiName + "." + eventName + "(" + jsonArgs + "); " +
                 "  }" +
                 "}";

        // Every tab receives the event, not only the one the event concerns.
        List<JSONObject> tabs = tabHost.getTabs();
        if (tabs != null) {
            for (JSONObject tab : tabs) {
                int id = tab.optInt("id");
                WebView w = tabHost.getView(id);
                if (w != null) {
                    // evaluateJavascript is posted to the view's own thread; each lambda captures
                    // the same js string.
                    w.post(() -> w.evaluateJavascript(js, null));
                }
            }
        }
    }

    @Override
    public void onEvent(Object payload) {
        onEventWithArgs(payload, null, null);
    }

    @Override
    public void onEventWithArgs(Object payload, String path, String sourceMsgId) {
        if (payload instanceof String) {
            try {
                String sub = (String) payload;
                // 简单判断是否是事件信号 (包含 api 和 args)
                if (sub.startsWith("{") && sub.contains("\"api\"")) {
                    JSONObject json = new JSONObject(sub);
                    if (json.has("api") && json.has("args")) {
                        String api = json.getString("api");
                        String args = json.getJSONArray("args").toString();
                        // 去掉外部中括号
                        String innerArgs = args.substring(1, args.length() - 1);
                        dispatchEvent(api, innerArgs);
                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void handle(String[] parts, JSONArray args, String msgId, ApiCallback callback) {
        // Without an API name the call returns without answering the callback.
        if (parts.length < 2) return;
        String apiName = parts[1];
        
        try {
            if ("query".equals(apiName)) {
                // args[0]: queryInfo (ignored)
                List<JSONObject> tabs = tabHost.getTabs();
                JSONArray tabsList = new JSONArray();
                // The query filter is not consulted, so every tab is returned; null entries from
                // the host are dropped.
                for (JSONObject tab : tabs) {
                    if (tab != null) tabsList.put(tab);
                }
                callback.onResult(tabsList);
                
            } else if ("create".equals(apiName)) {
                // args[0]: properties {url: ...}
                JSONObject props = args.optJSONObject(0);
                String url = props != null ? props.optString("url") : null;
                try {
                    // 不打开 Tampermonkey 安装完成页面
                    if (url.contains("www.tampermonkey.net/installed.php?version="))
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // active defaults to true both when props is absent and when it lacks the key.
                boolean active = (props == null || props.optBoolean("active", true));
                tabHost.openTab(url, active);
                
                // Return the info of tab 1
                callback.onResult(tabHost.getTabInfo(1));
                
            } else if ("update".equals(apiName)) {
                // args[0]: tabId (optional), args[1]: props
                // or args[0]: props (if tabId omitted, tab 1 is updated)
                
                int tabId = args.optInt(0, -1);
                JSONObject props = args.optJSONObject(1);
                if (props == null && args.length() > 0 && args.optJSONObject(0) != null) {
                    // args[0] is props
                    props = args.getJSONObject(0);
                    tabId = 1;
                }
                
                String url = props != null ? props.optString("url") : null;
                // Unlike create, active defaults to false here, including when props is missing.
                boolean active = (props != null && props.optBoolean("active", false));
                
                tabHost.updateTab(tabId, url, active);
                JSONObject info = tabHost.getTabInfo(tabId);
                callback.onResult(info);
                
            } else if ("get".equals(apiName)) {
                // args[0]: tabId
                int tabId = args.optInt(0);
                JSONObject tab = tabHost.getTabInfo(tabId);
                callback.onResult(tab);
                
            } else if ("remove".equals(apiName)) {
                 // args[0]: tabId or list of tabIds
                 Object target = args.opt(0);
                 // Only an Integer id or a JSONArray of ids closes tabs; any other value closes
                 // nothing but still answers null.
                 if (target instanceof Integer) {
                     tabHost.closeTab((Integer) target);
                 } else if (target instanceof org.json.JSONArray) {
                     org.json.JSONArray arr = (org.json.JSONArray) target;
                     for (int i=0; i<arr.length(); i++) {
                         tabHost.closeTab(arr.getInt(i));
                     }
                 }
                 callback.onResult(null);
                 
            } else if ("sendMessage".equals(apiName)) {
                 // chrome.tabs.sendMessage(tabId, message)
                 int tabId = args.getInt(0);
                 Object message = args.get(1);
                 
                 WebView view = tabHost.getView(tabId);
                 if (view != null) {
                     // Strings become a quoted JavaScript literal; objects, arrays and numbers use
                     // their JSON text, which is also valid JavaScript, so msgStr is spliced in
                     // verbatim as the first argument.
                     String msgStr = (message instanceof String) ? JSONObject.quote((String)message) : message.toString();
                     view.post(() -> {
                         // Dispatch to window.chrome.runtime.onMessage with a placeholder sender object
                         String js = "if (window.chrome && window.chrome.runtime && window.chrome.runtime.onMessage) { " +
                                     "window.chrome.runtime.onMessage._dispatch(" + msgStr + ", {id: 'sender_id', url: 'sender_url'}); " +
                                     "}";
                         view.evaluateJavascript(js, null);
                     });
                 }
                 // The callback fires at once, before the posted script runs, and carries no reply
                 // from the tab.
                 callback.onResult(null);
                 
            } else if ("executeScript".equals(apiName)) {
                 // chrome.tabs.executeScript(tabId, details)
                 int tabId = -1;
                 JSONObject details = null;
                 
                 // Arguments: (tabId, details) or (details)
                 if (args.length() > 0) {
                     Object arg0 = args.opt(0);
                     // A numeric first argument is the tab id; an object first argument is the
                     // details, with the tab omitted.
                     if (arg0 instanceof Integer) {
                         tabId = (Integer) arg0;
                         details = args.optJSONObject(1);
                     } else if (arg0 instanceof JSONObject) {
                         details = (JSONObject) arg0; // Shifted: use active tab
                     }
                 }
                 
                 if (details == null) {
                     callback.onResult(null);
                     return;
                 }

                 WebView targetView = null;
                 if (tabId == -1) {
                     targetView = tabHost.getActiveView();
                 } else {
                     targetView = tabHost.getView(tabId);
                 }
                 
                 if (targetView == null) {
                     callback.onResult(null); // Tab not found or closed
                     return;
                 }
                 
                 String code = null;
                 // Inline code wins when both code and file are present.
                 if (details.has("code")) {
                      code = details.optString("code");
                 } else if (details.has("file")) {
                      String fileName = details.optString("file");
                      try {
                          File extDir = new File(extensionRoot, config.id);
                          File file = new File(extDir, fileName);
                          // Canonical paths resolve ".." and symbolic links, so a name like
                          // "../other/x.js" that leaves extDir fails the prefix test and code
                          // stays null. The trailing separator keeps a sibling directory whose
                          // name merely starts with the id from matching.
                          String basePath = extDir.getCanonicalPath() + File.separator;
                          if (file.getCanonicalPath().startsWith(basePath) && file.exists()) {
                              FileInputStream is = new FileInputStream(file);
                              byte[] buf = new byte[(int)file.length()];
                              is.read(buf);
                              is.close();
                              code = new String(buf, StandardCharsets.UTF_8);
                          }
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                 }
                 
                 if (code != null) {
                     final String finalCode = code;
                     WebView finalView = targetView;
                     // In the page, atob restores the UTF-8 bytes, and escape followed by
                     // decodeURIComponent turns them back into a JavaScript string before eval.
                     targetView.post(() -> {
                         // Use Base64 to safely pass UTF-8 code.
                         // eval runs inside try-catch so errors yield null
                         String jsCode = String.format(
                             "(function() {" +
                             "   try {" +
                             "       var result = eval(decodeURIComponent(escape(window.atob('%s'))));" +
                             "       return result;" +
                             "   } catch(e) {" +
                             "       console.error('ExecuteScript error:', e);" +
                             "       return null;" +
                             "   }" +
                             "})();", 
                             Base64.encodeToString(finalCode.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                         );
                         
                         // The callback receives the script's result as JSON text. It is converted
                         // to a Java value and always wrapped in a one-element array, so a thrown
                         // error or an undefined result becomes [null].
                         finalView.evaluateJavascript(jsCode, (jsonValue) -> {
                             // Return value is an array of results
                             JSONArray resultsArray = new JSONArray();
                             try {
                                 // evaluateJavascript reports null and undefined results as the
                                 // text "null".
                                 if (jsonValue == null || jsonValue.equals("null")) {
                                     resultsArray.put(JSONObject.NULL);
                                 } else {
                                     // evaluateJavascript returns a JSON formatted value:
                                     // if it starts with { or [, parse it; if it starts with ", it is a string.
                                     
                                     if (jsonValue.startsWith("\"") && jsonValue.endsWith("\"")) {
                                          // String
                                          resultsArray.put(new JSONArray("[" + jsonValue + "]").getString(0));
                                     } else {
                                          // Try to parse as JSON Object/Array, or number/boolean
                                          try {
                                              // Objects and arrays are parsed back into JSON types
                                              // so the caller gets structured data rather than
                                              // text.
                                              if (jsonValue.startsWith("{")) {
                                                  resultsArray.put(new JSONObject(jsonValue));
                                              } else if (jsonValue.startsWith("[")) {
                                                  resultsArray.put(new JSONArray(jsonValue));
                                              } else if (jsonValue.equals("true") || jsonValue.equals("false")) {
                                                   resultsArray.put(Boolean.parseBoolean(jsonValue));
                                              } else {
                                                   try {
                                                        // Example: "42" becomes Long 42 and "2.5" becomes
                                                        // Double 2.5, while "1e+21", which has no dot and is
                                                        // not a valid long, is kept as the raw string.
                                                        if (jsonValue.contains(".")) resultsArray.put(Double.parseDouble(jsonValue));
                                                        else resultsArray.put(Long.parseLong(jsonValue));
                                                   } catch(NumberFormatException nfe) {
                                                        resultsArray.put(jsonValue); // Raw string if parsing fails
                                                   }
                                              }
                                          } catch (Exception e) {
                                                 // Fallback
                                                 resultsArray.put(jsonValue);
                                          }
                                     }
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                             // Reached on every path inside this lambda, so the caller always gets
                             // an array, even if conversion threw.
                             callback.onResult(resultsArray);
                         });
                     });
                 } else {
                     // No code (missing file, path outside the extension, read error, or neither
                     // key given) answers null.
                     callback.onResult(null);
                 }

            } else {
                callback.onResult(null);
            }
        } catch (Exception e) {
            // Argument errors, such as a missing tab id for sendMessage, end here with a null
            // answer.
            e.printStackTrace();
            callback.onResult(null);
        }
    }
}
