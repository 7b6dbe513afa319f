/*
 * Holds one error (type name, message, thread name, stack trace and optional string extras) and
 * writes it out as a six-slot JSON array. The constructors chain from an Exception down to the
 * five-argument form. Along the way the current thread's name fills in a missing thread, and
 * extras default to null. The count starts at 1 and grows through incrementCount, so one instance
 * can stand for many repeats of the same error.
 */
package agent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payload.JsonArrayPayload;

public class AgentError extends JsonArrayPayload {
    /**
     * This is atomic so that increments from different threads are not lost. toJsonArray only
     * reads it and never resets it.
     */
    private final AtomicLong occurrenceCount;
    private String errorType;
    private String message;
    private String threadName;
    private Map<String, String> extras;
    private StackTraceElement[] stackTrace;

    public AgentError(Exception e) {
        this(e, Thread.currentThread().getName());
    }


    /**
     * Each frame becomes its StackTraceElement.toString() text and keeps the array's order, so
     * index 0 is the top frame.
     */
    private JSONArray stackTraceJson() {
        JSONArray stackTraceJson = new JSONArray();
        for (StackTraceElement aStackTrace : stackTrace) {
            stackTraceJson.put(aStackTrace.toString());
        }
        return stackTraceJson;
    }

    /**
     * A null extras map gives an empty JSON object rather than leaving slot 5 empty.
     */
    private JSONObject extrasJson() {
        JSONObject extrasJson = new JSONObject();
        try {
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    extrasJson.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extrasJson;
    }

    @Override
    public JSONArray toJsonArray() {
        // The slot order is the output format: 0 type, 1 message (an empty string when null), 2
        // thread, 3 frames, 4 count, 5 extras. A JSONException is printed, and the partly filled
        // array is still returned.
        JSONArray json = new JSONArray();
        try {
            json.put(0, errorType);
            json.put(1, (message == null ? "" : message));
            json.put(2, threadName);
            json.put(3, stackTraceJson());
            json.put(4, occurrenceCount.get());
            json.put(5, extrasJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getErrorType() {
        return errorType;
    }

    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    public void incrementCount() {
        occurrenceCount.getAndIncrement();
    }

    public AgentError(Exception e, String threadName) {
        this(e.getClass().getName(), e.getMessage(), threadName, e.getStackTrace());
    }

    public AgentError(String errorType, String message, String threadName, StackTraceElement[] stackTrace) {
        this(errorType, message, threadName, stackTrace, null);

    }

    public AgentError(String errorType, String message, String threadName, StackTraceElement[] stackTrace, Map<String, String> extras) {
        // The count starts at 1 because the instance itself is the first occurrence.
        occurrenceCount = new AtomicLong(1L);
        this.errorType = errorType;
        this.message = message;
        this.threadName = threadName;
        this.stackTrace = stackTrace;
        this.extras = extras;
    }


}
