/*
 * Process-wide registry of named metrics. Each record or stop looks up the metric by name,
 * creating one when it is absent. It then updates the metric while holding that metric's own lock,
 * so writers to the same name take turns. A new metric is added to the map only while the UAQ
 * agent's stats engine is enabled.
 */
package stats;

import com.baidu.uaq.agent.android.UAQ;

import metric.Metric;

import java.util.concurrent.ConcurrentHashMap;

public class MetricStore {
    private static final MetricStore instance = new MetricStore();
    private static final UAQ agent = UAQ.getInstance();
    private ConcurrentHashMap<String, Metric> metrics = new ConcurrentHashMap<>();

    private MetricStore() {
    }

    /**
     * With the stats engine off, the new metric is returned but not stored, so the next call for
     * that name starts over and getMetrics never shows it.
     */
    private Metric getOrCreateMetric(String name) {
        Metric metric = metrics.get(name);
        if (metric == null) {
            metric = new Metric(name);
            if (agent.getConfig().isEnableStatsEngine()) {
                metrics.put(name, metric);
            }
        }

        return metric;
    }

    public static MetricStore getInstance() {
        return instance;
    }

    public void stopTrace(String name) {
        Metric metric = getOrCreateMetric(name);
        synchronized (metric) {
            metric.stop();
        }
    }

    public void recordValue(String name, float value) {
        Metric metric = getOrCreateMetric(name);
        synchronized (metric) {
            metric.record(value);
        }
    }

    public ConcurrentHashMap<String,Metric> getMetrics(){
        return this.metrics;
    }

    /**
     * Divides by 1000, so a value of 1500 is recorded as 1.5.
     */
    public void recordSeconds(String name, long value) {
        recordValue(name, value / 1000f);
    }

    /**
     * Divides by 1024, so 2048 is recorded as 2.0.
     */
    public void recordKilobytes(String name, long value) {
        recordValue(name, value / 1024f);
    }
}
