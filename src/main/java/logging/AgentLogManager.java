package logging;

/**
 * The agent's log is the shared Logger.
 */
public final class AgentLogManager {

    public static AgentLog getAgentLog() {
        return LoggerFactory.getLogger();
    }
}
