/*
 * Serves runtime calls for one extension: manifest and id lookup, URL building, platform and
 * browser info, and message and port passing through eventSink. handle joins apiParts from index 1
 * with dots, so ["runtime","port","postMessage"] becomes "port.postMessage", and dispatches on
 * that name. sendMessage and sendResponse work as a pair: sendMessage parks the caller's callback
 * under a generated request id and forwards the message, and a later sendResponse with that id
 * completes it. connect, port.postMessage and port.disconnect only forward runtime._dispatch
 * events and reply null.
 */
package app.extension.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.garralia.extension.ExtensionApiRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.extension.model.ExtensionInfo;
import util.LocalizationJson;

public class RuntimeApi implements ExtensionApi {
    private Context context;
    private ExtensionInfo extensionInfo;
    private ExtensionApiRouter eventSink;
    /**
     * Holds sendMessage callbacks until a matching sendResponse removes them; entries with no
     * response stay for the life of the instance.
     */
    private Map<String, ApiCallback> pendingCallbacks = new HashMap<>();
    /**
     * Only increments, so request ids are unique within one instance.
     */
    private int requestCounter = 1;

    public RuntimeApi(Context context, ExtensionInfo info, ExtensionApiRouter sink) {
        this.context = context;
        this.extensionInfo = info;
        this.eventSink = sink;
    }

    @Override
    public void handle(String[] apiParts, JSONArray args, String scriptOrigin, ApiCallback callback) {
        // A call with no method part is answered with null at once.
        if (apiParts.length < 2) {
            callback.onResult(null);
            return;
        }

        String rawMethod = apiParts[1];
        if (apiParts.length > 2) {
            StringBuilder sb = new StringBuilder(rawMethod);
            for (int i = 2; i < apiParts.length; i++) {
                sb.append(".").append(apiParts[i]);
            }
            rawMethod = sb.toString();
        }
        final String method = rawMethod;

        if ("getManifest".equals(method)) {
            try {
                if (extensionInfo != null && extensionInfo.manifest != null) {
                    // Message placeholders are localized in the raw manifest text before parsing;
                    // a parse failure replies null.
                    String localizedManifest = LocalizationJson.localize(extensionInfo.manifest, extensionInfo.messages);
                    callback.onResult(new JSONObject(localizedManifest));
                } else {
                    callback.onResult(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        } else if ("id".equals(method)) {
            // Starts from extensionInfo.id. For an isFirefox() extension, gecko.id overrides it
            // and gecko_android.id overrides that. "applications" is only read when
            // browser_specific_settings is absent. Parse errors keep the id found so far.
            String id = "";
            if (extensionInfo != null) {
                id = extensionInfo.id;
                if (extensionInfo.isFirefox() && extensionInfo.manifest != null) {
                    try {
                        JSONObject m = new JSONObject(extensionInfo.manifest);
                        JSONObject bss = m.optJSONObject("browser_specific_settings");
                        if (bss != null) {
                            JSONObject gecko = bss.optJSONObject("gecko");
                            if (gecko != null && gecko.has("id")) id = gecko.getString("id");
                            JSONObject geckoAndroid = bss.optJSONObject("gecko_android");
                            if (geckoAndroid != null && geckoAndroid.has("id")) id = geckoAndroid.getString("id");
                        } else {
                            // Fall back to the "applications" key
                            JSONObject apps = m.optJSONObject("applications");
                            if (apps != null) {
                                JSONObject gecko = apps.optJSONObject("gecko");
                                if (gecko != null && gecko.has("id")) id = gecko.getString("id");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            callback.onResult(id);
        } else if ("getURL".equals(method)) {
            String path = args.optString(0);
            if (path == null) path = "";
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            // Without extension info the URL uses "unknown" as the id and the chrome-extension
            // scheme.
            String id = extensionInfo != null ? extensionInfo.id : "unknown";
            String scheme = (extensionInfo != null && extensionInfo.isFirefox()) ? "moz-extension" : "chrome-extension";
            String prefix = scheme + "://" + id + "/";
            callback.onResult(prefix + path);
        } else if ("sendMessage".equals(method)) {
            Object message = args.opt(0);

            // A missing message replies null at once and parks no callback.
            if (message != null) {
                String reqId = "req_" + (requestCounter++);
                pendingCallbacks.put(reqId, callback);
                // The callback is not answered here; the caller waits until sendResponse supplies
                // the reply.
                eventSink.dispatchEventWithArgs(message, reqId, scriptOrigin);
            } else {
                callback.onResult(null);
            }
        } else if ("sendResponse".equals(method)) {
            String reqId = args.optString(0);
            Object response = args.opt(1);
            // remove makes each parked callback complete at most once; an unknown id is ignored.
            // The sendResponse caller itself always gets null.
            ApiCallback cb = pendingCallbacks.remove(reqId);
            if (cb != null) {
                cb.onResult(response);
            }
            callback.onResult(null);
        } else if ("getPlatformInfo".equals(method)) {
            try {
                JSONObject res = new JSONObject();
                res.put("os", "android");
                // The first match wins: "arm64-v8a" contains "arm" and reports "arm". "x86_64" is
                // tested before "x86" because "x86" is part of it. Unmatched ABIs keep the
                // "x86-32" default.
                String abi = android.os.Build.CPU_ABI.toLowerCase();
                String arch = "x86-32";
                if (abi.contains("arm")) arch = "arm";
                else if (abi.contains("x86_64")) arch = "x86-64";
                else if (abi.contains("x86")) arch = "x86-32";
                else if (abi.contains("mips64")) arch = "mips64";
                else if (abi.contains("mips")) arch = "mips";
                res.put("arch", arch);
                res.put("nacl_arch", arch);
                callback.onResult(res);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        } else if ("getBrowserInfo".equals(method)) {
            try {
                JSONObject res = new JSONObject();
                // These defaults stay if the package lookup throws.
                String versionName = "1.0.0";
                String versionCode = "1";
                try {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = pi.versionName;
                    // getLongVersionCode is only available from P; earlier releases use the int
                    // versionCode.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                         versionCode = String.valueOf(pi.getLongVersionCode());
                    } else {
                         versionCode = String.valueOf(pi.versionCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Name and vendor are fixed strings; only version and buildId come from the
                // installed package.
                res.put("name", "Trae Browser");
                res.put("tampermonkey/vendor", "Trae");
                res.put("version", versionName);
                res.put("buildId", versionCode);
                callback.onResult(res);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        } else if ("connect".equals(method)) {
            // Index 0 is not read; the port name is at index 1 and the connect info at index 2.
            String connectName = args.optString(1);
            String connectInfoJson = args.optString(2);

            try {
                JSONObject senderArg = new JSONObject();
                
                // Construct fake sender
                if (extensionInfo != null) {
                    senderArg.put("id", extensionInfo.id);
                } else {
                     senderArg.put("id", "");
                }

                String url = scriptOrigin != null ? scriptOrigin : "";
                
                // Map local server URLs to the extension scheme
                if (url.startsWith("http://127.0.0.1:")) {
                    try {
                        java.net.URL u = new java.net.URL(url);
                        String path = u.getPath();
                        if (path.startsWith("/")) path = path.substring(1);
                        String scheme = (extensionInfo != null && extensionInfo.isFirefox()) ? "moz-extension" : "chrome-extension";
                        String id = extensionInfo != null ? extensionInfo.id : "unknown";
                        url = scheme + "://" + id + "/" + path;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }  
                senderArg.put("url", url);
                senderArg.put("frameId", 0);
                senderArg.put("documentLifecycle", "active");
                // A new random id, 32 uppercase hex characters, is made for each connect.
                senderArg.put("documentId", UUID.randomUUID().toString().replace("-", "").toUpperCase());

                // Calculate origin
                try {
                     if (url.startsWith("chrome-extension://") || url.startsWith("moz-extension://")) {
                          int schemeEnd = url.indexOf("://");
                          int pathStart = url.indexOf("/", schemeEnd + 3);
                          if (pathStart > 0) {
                               senderArg.put("origin", url.substring(0, pathStart));
                          } else {
                               senderArg.put("origin", url);
                          }
                     } else {
                          java.net.URL u = new java.net.URL(url);
                          String origin = u.getProtocol() + "://" + u.getHost();
                          // getPort is -1 when the URL has no explicit port, so the port is only
                          // added when one was given. An empty or unparsable URL throws and the
                          // origin becomes the string "null".
                          if (u.getPort() != -1) origin += ":" + u.getPort();
                          senderArg.put("origin", origin);
                     }
                } catch (Exception e) {
                     senderArg.put("origin", "null");
                }
                
                // Get Tab info
                JSONObject tabInfo = null;
                // The sender's tab is the first host tab whose url equals the sender URL exactly.
                if (eventSink.getHost() != null) {
                    List<JSONObject> tabs = eventSink.getHost().getTabs();
                    if (tabs != null) {
                        for (JSONObject t : tabs) {
                            String tUrl = t.optString("url", "");
                            if (tUrl.equals(url)) {
                                tabInfo = t;
                                break;
                            }
                        }
                    }
                }
                
                if (tabInfo != null) {
                    senderArg.put("tab", tabInfo);
                } else {
                     // With no matching tab a placeholder tab is sent, with id and windowId -1 and
                     // the sender URL.
                     JSONObject t = new JSONObject();
                     t.put("active", true);
                     t.put("audible", false);
                     t.put("autoDiscardable", true);
                     t.put("discarded", false);
                     t.put("favIconUrl", "");
                     t.put("height", 600);
                     t.put("highlighted", true);
                     t.put("id", -1);
                     t.put("incognito", false);
                     t.put("index", 0);
                     t.put("mutedInfo", new JSONObject().put("muted", false));
                     t.put("pendingUrl", url);
                     t.put("pinned", false);
                     t.put("selected", true);
                     t.put("status", "complete");
                     t.put("cookieStoreId", "firefox-default");
                     t.put("title", "Extension");
                     t.put("url", url);
                     t.put("width", 800);
                     t.put("windowId", -1);
                     senderArg.put("tab", t);
                }

                JSONObject apiMsg = new JSONObject();
                apiMsg.put("api", "runtime._dispatchOnConnect");
                JSONArray apiArgs = new JSONArray();
                // Arguments go in the order connect info, port name, sender.
                apiArgs.put(connectInfoJson);
                apiArgs.put(connectName);
                apiArgs.put(senderArg);
                apiMsg.put("args", apiArgs);
                eventSink.dispatchEvent(apiMsg.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The caller gets null whether or not the dispatch succeeded.
            callback.onResult(null);
        } else if ("port.postMessage".equals(method)) {
            // The port id at index 0 and the message at index 1 are forwarded unchanged.
            String extId = args.optString(0);
            Object portMsg = args.opt(1);
            try {
                JSONObject apiMsg = new JSONObject();
                apiMsg.put("api", "runtime._dispatchPortMessage");
                JSONArray apiArgs = new JSONArray();
                apiArgs.put(extId);
                apiArgs.put(portMsg);
                apiMsg.put("args", apiArgs);
                eventSink.dispatchEvent(apiMsg.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult(null);
        } else if ("port.disconnect".equals(method)) {
             // Only the port id is forwarded; the caller always gets null.
             String extId = args.optString(0);
             try {
                JSONObject apiMsg = new JSONObject();
                apiMsg.put("api", "runtime._dispatchPortDisconnect");
                JSONArray apiArgs = new JSONArray();
                apiArgs.put(extId);
                apiMsg.put("args", apiArgs);
                eventSink.dispatchEvent(apiMsg.toString());
             } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult(null);
        } else {
            callback.onResult(null);
        }
    }
}
