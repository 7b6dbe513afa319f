// Stand-in for the Baidu UAQ agent's (obfuscated) agent-health queue: analytics are not rebuilt,
// so reported agent errors are dropped.
package com.baidu.uaq.agent.android;

public class g_2 {

    public static void a(Object agentError) {
    }
}
