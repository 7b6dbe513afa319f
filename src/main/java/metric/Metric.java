package metric;

import stats.StopWatch;

/**
 * One named metric: the count, total, min and max of the values recorded on it. Its trace timer
 * starts when it is made; stop() records the seconds since then, once.
 */
public class Metric {
    private final String name;
    private final StopWatch trace = new StopWatch();
    private long count;
    private double total;
    private float min;
    private float max;

    public Metric(String name) {
        this.name = name;
        trace.start();
    }

    public void record(float value) {
        min = count == 0 ? value : Math.min(min, value);
        max = count == 0 ? value : Math.max(max, value);
        count++;
        total += value;
    }

    public void stop() {
        long elapsed = trace.stop();
        if (elapsed >= 0) {
            record(elapsed / 1000f);
        }
    }
}
