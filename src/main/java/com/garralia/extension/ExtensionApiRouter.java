/*
 * Routes extension API calls that arrive as JSON text to handlers chosen by namespace, and passes
 * events on to registered listeners. The constructor fills a fixed table of handlers and gives
 * some of them this router, so they can send events back through it. handleApiCall reads an id, a
 * dotted API path and optional args. The first path segment picks the handler, and the handler's
 * result goes back as text under the same id. notifyDeclarativeContent lets a page load run the
 * declarativeContent rules.
 */
package com.garralia.extension;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.extension.bridge.ChromeEventsApi;
import app.extension.bridge.ChromeTabsApi;
import app.extension.bridge.CookiesApi;
import app.extension.bridge.DeclarativeContentApi;
import app.extension.bridge.ExtensionApi;
import app.extension.bridge.NotificationApi;
import app.extension.bridge.RuntimeApi;
import app.extension.bridge.ScriptingApi;
import app.extension.bridge.StorageApi;
import app.extension.bridge.TabHost;
import app.extension.bridge.UserScriptsApi;

import app.extension.model.ExtensionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtensionApiRouter {
    /**
     * Gets the request's id together with the result text, so the caller can match each reply to
     * its call.
     */
    public interface ResponseCallback {
        void respond(int id, String resultJson);
    }

    public interface EventListener2 {
	    void onEvent(Object eventObj);

	    void onEventWithArgs(Object filter, String jsFunc, String jsArgs);
    }

    /**
     * Keyed by the first segment of the dotted API path. It is filled once in the constructor with
     * one handler per namespace.
     */
    private Map<String, ExtensionApi> apiByNamespace = new HashMap<>();
    private TabHost host;
    private List<EventListener2> listeners = new ArrayList<>();

    /**
     * The runtime, tabs and notifications handlers get this router, which lets them dispatch
     * events through it. Several handlers share host and baseDir.
     */
    public ExtensionApiRouter(Context context, ExtensionInfo info, TabHost host, File baseDir) {
        this.host = host;
        apiByNamespace.put("runtime", new RuntimeApi(context, info, this));
        apiByNamespace.put("storage", new StorageApi());
        apiByNamespace.put("tabs", new ChromeTabsApi(info, host, baseDir, this));
        apiByNamespace.put("webRequest", new ChromeEventsApi());
        apiByNamespace.put("scripting", new ScriptingApi(info, host, baseDir));
        apiByNamespace.put("userScripts", new UserScriptsApi());
        apiByNamespace.put("notifications", new NotificationApi(context, this, baseDir));
        apiByNamespace.put("cookies", new CookiesApi(context));
        apiByNamespace.put("declarativeContent", new DeclarativeContentApi(host, new ScriptInjector(baseDir), info, baseDir));
    }

    /**
     * Listeners are called in the order they were added. A listener added twice gets each event
     * twice, and removeListener drops only its first occurrence.
     */
    public void addListener(EventListener2 l) {
        listeners.add(l);
    }

    public void removeListener(EventListener2 l) {
        listeners.remove(l);
    }

    /**
     * Runs on the caller's thread. If a listener adds or removes listeners during this loop, the
     * ArrayList iterator throws ConcurrentModificationException.
     */
    public void dispatchEvent(Object event) {
        for (EventListener2 l : listeners) {
            l.onEvent(event);
        }
    }


	/**
	 * Hands event, args and jsArgs unchanged to each listener's onEventWithArgs, in registration
	 * order.
	 */
	public void dispatchEventWithArgs(Object event, String args, String jsArgs) {
		Objects.toString(event);
		listeners.size();
	    for (EventListener2 l : listeners) {
	        l.onEventWithArgs(event, args, jsArgs);
	    }
	}

    /**
     * Example: {"id":7,"api":"tabs.query","args":[{}]} splits into ["tabs","query"] and picks the
     * tabs handler, which gets the whole parts array, and id 7 is sent back with the result. If id
     * or api is missing, a JSONException is printed and no reply is sent.
     */
    public void handleApiCall(String rawJson, String messageEvent, final ResponseCallback callback) {
        try {
            JSONObject json = new JSONObject(rawJson);
            final int id = json.getInt("id");
            String apiPath = json.getString("api");
            // When args is absent, the handler receives null.
            JSONArray args = json.optJSONArray("args");

            String[] parts = apiPath.split("\\.");
            if (parts.length == 0) return;

            ExtensionApi api = apiByNamespace.get(parts[0]);
            if (api != null) {
                api.handle(parts, args, messageEvent, new ExtensionApi.ApiCallback() {
                    @Override
                    public void onResult(Object result) {
                        // A null result is sent as the JSON literal null.
                        String jsonResult = result != null ? result.toString() : "null";
                        callback.respond(id, jsonResult);
                    }
                });
            } else {
                // An unknown namespace still gets a reply under the same request id.
                callback.respond(id, "{\"error\": \"Unknown API\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TabHost getHost() {
        return host;
    }

    /**
     * The instanceof check skips the call when the declarativeContent entry is missing or of
     * another type.
     */
    public void notifyDeclarativeContent(String url, int tabId) {
        ExtensionApi api = apiByNamespace.get("declarativeContent");
        if (api instanceof DeclarativeContentApi) {
            ((DeclarativeContentApi)api).applyRules(url, tabId);
        }
    }

}
