// Stand-in for the Baidu UAQ agent configuration: the in-memory stats engine is on,
// agent-health reporting (which would upload errors) is off.
package com.baidu.uaq.agent.android;

public class AgentConfig {

    public boolean isEnableStatsEngine() {
        return true;
    }

    public boolean isCollectAgentHealth() {
        return false;
    }
}
