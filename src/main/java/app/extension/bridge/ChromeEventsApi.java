/*
 * Routes event calls to the shared ResourceInterceptor singleton, with parts[1] naming the
 * listener target and parts[2] the operation. Every branch answers the callback with null,
 * including malformed paths, unknown operations and the no-op handlerBehaviorChanged, so a caller
 * is always released.
 */
package app.extension.bridge;

import com.garralia.extension.ResourceInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChromeEventsApi implements ExtensionApi {

    @Override
    public void handle(String[] parts, JSONArray args, String msgId, ApiCallback callback) {
        // Paths with fewer than three segments carry no operation to dispatch.
        if (parts.length < 3) {
            callback.onResult(null);
            return;
        }

        String consoleName = parts[1];
        String operation = parts[2];

        if ("addListener".equals(operation)) {
            ResourceInterceptor.getInstance().registerListener(consoleName);
            callback.onResult(null);
            return;
        }

        if ("removeListener".equals(operation)) {
            ResourceInterceptor.getInstance().clearListeners(consoleName);
            callback.onResult(null);
            return;
        }

        if ("eventResponse".equals(operation)) {
            // Needs both a response id and a details object; otherwise the decision is dropped,
            // but the callback still fires.
            if (args != null && args.length() >= 2) {
                String respId = args.optString(0);
                JSONObject details = args.optJSONObject(1);
                ResourceInterceptor.getInstance().setDecision(respId, details);
            }
            callback.onResult(null);
            return;
        }
        
        if ("handlerBehaviorChanged".equals(operation)) {
            callback.onResult(null);
            return;
        }

        callback.onResult(null);
    }
}
