package app.extension.bridge;

import com.garralia.extension.ResourceInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChromeEventsApi implements ExtensionApi {

    @Override
    public void handle(String[] parts, JSONArray args, String msgId, ApiCallback callback) {
        if (parts.length < 3) {
            callback.onResult(null);
            return;
        }

        String consoleName = parts[1];
        String operation = parts[2];

        if ("addListener".equals(operation)) {
            ResourceInterceptor.getInstance().addListener(consoleName);
            callback.onResult(null);
            return;
        }

        if ("removeListener".equals(operation)) {
            ResourceInterceptor.getInstance().removeListener(consoleName);
            callback.onResult(null);
            return;
        }

        if ("eventResponse".equals(operation)) {
            if (args != null && args.length() >= 2) {
                String respId = args.optString(0);
                JSONObject details = args.optJSONObject(1);
                ResourceInterceptor.getInstance().onEventResponse(respId, details);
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
