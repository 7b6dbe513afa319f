/*
 * Holds no state: the constructor and setHeaders ignore their arguments, and getToken always
 * returns null.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ScriptBridge {
    public ScriptBridge(Context context, Handler handler, boolean b) {
    }

    public void setHeaders(Map<String, Object> headers) {
    }

    public String getToken() {
        return null;
    }
}
