// Stand-in for the Baidu UAQ agent's agent-health queue: analytics are not rebuilt,
// so reported agent errors are dropped.
package com.baidu.uaq.agent.android;

public class AgentHealth {

    public static void noticeException(Object agentError) {
    }
}
