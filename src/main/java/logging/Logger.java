package logging;

import android.util.Log;

/**
 * Writes errors to the Android log.
 */
public class Logger implements AgentLog {
    private static final String TAG = "Agent";

    public void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
