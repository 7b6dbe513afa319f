/*
 * Collects agent errors into a deduplicating AgentErrorStore and emits them as a JSON array
 * payload. flush empties the store.
 */
package agent;

import com.baidu.uaq.agent.android.UAQ;
import com.baidu.uaq.agent.android.AgentHealth;

import org.json.JSONArray;

import logging.AgentLog;
import logging.AgentLogManager;
import payload.JsonArrayPayload;

public class AgentErrorReporter extends JsonArrayPayload {

    private static final AgentLog logger = AgentLogManager.getAgentLog();
    private static final UAQ agentInstance = UAQ.getInstance();
    private final AgentErrorStore errorStore = new AgentErrorStore();

    public AgentErrorReporter() {
    }

    /**
     * Does nothing when e is null or when the shared agent config turns agent-health collection
     * off. Otherwise it wraps e, tagged with the calling thread's name, and passes it to
     * AgentHealth.
     */
    public static void reportException(Exception e) {
        if (agentInstance.getConfig().isCollectAgentHealth() && e != null) {
            AgentHealth.noticeException(new AgentError(e));
        }
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray errorsJson = new JSONArray();
        if (!this.errorStore.isEmpty()) {
            errorsJson.put(this.errorStore.toJson());
        }
        return errorsJson;
    }

    public void add(AgentError e) {
        this.errorStore.add(e);
    }

    public void flush() {
        this.errorStore.clear();
    }
}
