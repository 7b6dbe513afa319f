package logging;

/**
 * The agent's log, as AgentLogManager hands it out.
 */
public interface AgentLog {
}
