/*
 * Turns events from the extension API router into JavaScript that runs in the host's hidden
 * background WebView. onEvent and onEventWithArgs drop the event when the host has no WebView.
 * Otherwise they post to the activity's content view, so the script is built on the UI thread. A
 * string payload that is a JSON object with "api" and "args" becomes a direct call on
 * window.chrome. Every other payload is sent as a runtime message with a synthesized sender
 * object. The finished script goes to an EvaluateJsRunnable, which evaluates it in the host's
 * WebView.
 */
package com.garralia.extension;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.UUID;

class DispatchCallback implements ExtensionApiRouter.EventListener2 {

        /**
         * Host whose context, extension info, router and WebView are read through its static
         * accessors on every event; EvaluateJsRunnable reads its WebView through this field as
         * well.
         */
        final ExtensionBackgroundHost host;

        DispatchCallback(final ExtensionBackgroundHost host) {
            this.host = host;
        }

        @Override
        public void onEvent(Object payload) {
            // Payload-only events have no extension id or route, so the message gets a null third
            // argument and an empty sender URL, whose origin becomes "null" because an empty URL
            // fails to parse.
            onEventWithArgs(payload, null, null);
        }

        @Override
        public void onEventWithArgs(Object payload, String extensionId, String routeApi) {
            // The WebView is null when the extension has no background page or scripts, and again
            // after release, so such events are dropped rather than queued.
            if (ExtensionBackgroundHost.getWebView(host) == null) return;

            // Assumes the host's context is an Activity, since the cast fails otherwise; the
            // content view serves only as a way to post work to the UI thread.
            ViewGroup viewGroup = (ViewGroup) ((Activity) ExtensionBackgroundHost.getContext(host)).findViewById(android.R.id.content);

            // Building the script happens inside this posted task, and evaluation is posted again
            // below, so it runs as a later UI-thread message.
            viewGroup.post( () -> {

                String script = null;

                // Determine if this is a direct callback or a generic event broadcast
                String api = "";
                String argsStr = "";
                boolean isDirectCallback = false;

                if (payload instanceof String) {
                    String payloadStr = (String) payload;
                    // Cheap prefilter: only strings that start with a brace and contain the quoted
                    // key api are parsed, and a parse failure leaves root null so the payload
                    // falls through to the message path.
                    if (payloadStr.startsWith("{") && payloadStr.contains("\"api\"")) {
                        org.json.JSONObject root = null;
                        try {
                            root = new org.json.JSONObject(payloadStr);
                        } catch (Exception ignored) {}
                        if (root != null && root.has("api") && root.has("args")) {
                            // With both keys present the payload counts as a direct callback,
                            // even when reading them fails
                            isDirectCallback = true;
                            try {
                                api = root.getString("api");
                                // For args [1,"a"] the array text is [1,"a"], and stripping the
                                // brackets leaves 1,"a", which is spliced in as the call's
                                // argument list.
                                argsStr = root.getJSONArray("args").toString();
                                // Strip brackets from JSON array
                                argsStr = argsStr.substring(1, argsStr.length() - 1);
                            } catch (Exception ignored) {
                                argsStr = "";
                            }
                        }
                    }
                }

                if (isDirectCallback) {
                    // Only the first two dot-separated parts are used, so "tabs.onUpdated" targets
                    // window.chrome["tabs"]["onUpdated"] and extra parts are ignored; an api with
                    // fewer than two parts leaves script null and is sent as a runtime message.
                    String[] parts = api.split("\\.");
                    if (parts.length >= 2) {
                        // Names are JSON-quoted so each forms a valid bracketed property key in
                        // JavaScript.
                        String namespace = "window.chrome[" + org.json.JSONObject.quote(parts[0]) + "]";
                        String method = "[" + org.json.JSONObject.quote(parts[1]) + "]";
                        // Prefers the target's _dispatch function and otherwise calls the target
                        // itself if it is a function; a missing namespace or member makes the
                        // script do nothing.
                        script = "if (" + namespace + " && " + namespace + method + ") { " +
                                 "  if (typeof " + namespace + method + "._dispatch === 'function') { " +
                                 "      " + namespace + method + "._dispatch(" + argsStr + "); " +
                                 "  } else if (typeof " + namespace + method + " === 'function') { " +
                                 "      " + namespace + method + "(" + argsStr + "); " +
                                 "  }}";
                    }
                }

                if (script == null) {
                    // Fallback: deliver the payload as a runtime message
                    
                    String messageStr;
                    // A string payload becomes a JSON string literal, so the page receives the raw
                    // text whether or not it is JSON; other objects are inserted through their
                    // toString output.
                    if (payload instanceof String) {
                        messageStr = org.json.JSONObject.quote((String) payload);
                    } else if (payload != null) {
                        messageStr = payload.toString();
                    } else {
                        messageStr = "null";
                    }

                    // This is passed only as the third argument of _dispatchMessage; the onMessage
                    // fallback receives just the message and the sender.
                    String senderStr = extensionId != null ? org.json.JSONObject.quote(extensionId) : "null";
                    
                    // Build the message sender object
                    org.json.JSONObject senderObj = new org.json.JSONObject();
                    try {
                        // Without extension info, the sender id is an empty string.
                        if (ExtensionBackgroundHost.getExtensionInfo(host) != null) {
                            senderObj.put("id", ExtensionBackgroundHost.getExtensionInfo(host).id);
                        } else {
                            senderObj.put("id", "");
                        }
                        String finalUrl = routeApi != null ? routeApi : "";
                        
                        // Local server URLs are mapped onto the extension's own scheme
                        if (finalUrl.startsWith("http://127.0.0.1:")) {
                            try {
                                String path = new java.net.URL(finalUrl).getPath();
                                if (path.startsWith("/")) {
                                    path = path.substring(1);
                                }
                                String scheme = (ExtensionBackgroundHost.getExtensionInfo(host) != null && ExtensionBackgroundHost.getExtensionInfo(host).isFirefox()) ? "moz-extension" : "chrome-extension";
                                String extId = ExtensionBackgroundHost.getExtensionInfo(host) != null ? ExtensionBackgroundHost.getExtensionInfo(host).id : "unknown";
                                finalUrl = scheme + "://" + extId + "/" + path;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        
                        senderObj.put("url", finalUrl);
                        senderObj.put("frameId", 0);
                        senderObj.put("documentLifecycle", "active");
                        // Every event gets a fresh document id: a random UUID with its hyphens
                        // removed and in upper case, which is 32 hex characters.
                        senderObj.put("documentId", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                        
                        try {
                            if (finalUrl.startsWith("chrome-extension://") || finalUrl.startsWith("moz-extension://")) {
                                int schemeEnd = finalUrl.indexOf("://") + 3;
                                int pathStart = finalUrl.indexOf("/", schemeEnd);
                                if (pathStart > 0) {
                                    senderObj.put("origin", finalUrl.substring(0, pathStart));
                                } else {
                                    senderObj.put("origin", finalUrl);
                                }
                            } else {
                                java.net.URL parsedUrl = new java.net.URL(finalUrl);
                                String originStr = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
                                if (parsedUrl.getPort() != -1) originStr += ":" + parsedUrl.getPort();
                                senderObj.put("origin", originStr);
                            }
                        } catch(Exception e) {
                            senderObj.put("origin", "null");
                        }

                        org.json.JSONObject tabObj = null;
                        // The sender's tab is the first known tab whose url equals finalUrl
                        // exactly.
                        if (ExtensionBackgroundHost.getDispatcher(host).getHost() != null) {
                            java.util.List<org.json.JSONObject> tabs = ExtensionBackgroundHost.getDispatcher(host).getHost().getTabs();
                            if (tabs != null) {
                                for (org.json.JSONObject t : tabs) {
                                    if (t.optString("url", "").equals(finalUrl)) {
                                        tabObj = t;
                                        break;
                                    }
                                }
                            }
                        }
                        if (tabObj != null) {
                            senderObj.put("tab", tabObj);
                        } else {
                            // When no tab matches, a placeholder tab is built, with id and
                            // windowId set to -1 and both url and pendingUrl set to finalUrl.
                            tabObj = new org.json.JSONObject();
                            tabObj.put("active", true);
                            tabObj.put("audible", false);
                            tabObj.put("cookieStoreId", "firefox-default");
                            tabObj.put("autoDiscardable", true);
                            tabObj.put("discarded", false);
                            tabObj.put("favIconUrl", "");
                            tabObj.put("height", 600);
                            tabObj.put("highlighted", true);
                            tabObj.put("id", -1);
                            tabObj.put("incognito", false);
                            tabObj.put("index", 0);
                            org.json.JSONObject mutedInfo = new org.json.JSONObject();
                            mutedInfo.put("muted", false);
                            tabObj.put("mutedInfo", mutedInfo);
                            tabObj.put("pendingUrl", finalUrl);
                            tabObj.put("pinned", false);
                            tabObj.put("selected", true);
                            tabObj.put("status", "complete");
                            tabObj.put("title", "Extension");
                            tabObj.put("url", finalUrl);
                            tabObj.put("width", 800);
                            tabObj.put("windowId", -1);
                            senderObj.put("tab", tabObj);
                        }
                        
                    } catch (Exception e) {
                        // A failure while filling the sender is only printed, and whatever fields
                        // were set before it are still sent.
                        e.printStackTrace();
                    }
                    
                    // The sender is spliced into the script as a JSON object literal.
                    String senderJson = senderObj.toString();

                    // Dispatch through runtime._dispatchMessage, falling back to runtime.onMessage
                    script = "if (window.chrome && window.chrome.runtime && window.chrome.runtime._dispatchMessage) { " +
                             "window.chrome.runtime._dispatchMessage(" + messageStr + ", " + senderJson + ", " + senderStr + "); " +
                             "} else if (window.chrome && window.chrome.runtime && window.chrome.runtime.onMessage) { " +
                             "window.chrome.runtime.onMessage._dispatch(" + messageStr + ", " + senderJson + "); " +
                             "}";
                }

                // script is always non-null here, because the fallback branch assigns it whenever
                // the direct-callback path did not.
                viewGroup.post(new EvaluateJsRunnable(DispatchCallback.this, script));
            });

        }
    }
