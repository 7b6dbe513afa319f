// Stand-in for the Baidu UAQ performance agent (com.baidu.uaq.agent.android), which no registry
// serves: one process-wide agent holding a fixed configuration; nothing is sent anywhere.
package com.baidu.uaq.agent.android;

public class UAQ {
    private static final UAQ INSTANCE = new UAQ();

    private final AgentConfig config = new AgentConfig();

    private UAQ() {
    }

    public static UAQ getInstance() {
        return INSTANCE;
    }

    public AgentConfig getConfig() {
        return config;
    }
}
