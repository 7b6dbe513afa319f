/*
 * Contract for bridge APIs: handle serves one parsed call and answers through respond, which
 * forwards to onResult.
 */
package app.extension.bridge;

import org.json.JSONArray;

public interface ExtensionApi {
    void handle(String[] parts, JSONArray args, String tabKey, ApiCallback callback);

    interface ApiCallback {
        void onResult(Object value);

        default void respond(Object value) { onResult(value); }
    }
}
