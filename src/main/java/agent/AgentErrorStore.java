/*
 * Keeps AgentErrors keyed by type plus top stack frame, so a repeat raises a count instead of
 * adding an entry. It renders them as {"Type":"AgentErrors","Data":[...]}.
 */
package agent;

import payload.JsonObjectPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentErrorStore extends JsonObjectPayload {
    private final Map<String, AgentError> errors = new ConcurrentHashMap<>();

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray errorsJson = new JSONArray();

        try {
            for (AgentError e : errors.values()) {
                errorsJson.put(e.toJsonArray());
            }

            json.put("Type", "AgentErrors");
            json.put("Data", errorsJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void add(AgentError e) {
        // For example, a java.lang.IllegalStateException thrown at a.B.c(B.java:10) is keyed by
        // the class name followed directly by that frame text. The same type thrown from another
        // line gets its own entry.
        String key = e.getErrorType() + e.getStackTrace()[0].toString();
        // The lock makes get-then-put atomic against other adds and clear, which the concurrent
        // map alone does not do. Without it, two equal errors could both miss and one would
        // replace the other.
        synchronized (errors) {
            AgentError agentError = errors.get(key);
            if (agentError == null) {
                errors.put(key, e);
            } else {
                agentError.incrementCount();
            }
        }
    }

    public void clear() {
        synchronized (errors) {
            errors.clear();
        }
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
