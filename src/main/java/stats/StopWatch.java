/*
 * Measures the wall-clock milliseconds between a start and the stop that follows it.
 */
package stats;

public class StopWatch {

    private enum TimerState {
        STOPPED,
        STARTED
    }

    private TimerState state;

    private long startTime;
    private long endTime;

    public void start() {
        state = TimerState.STARTED;
        startTime = System.currentTimeMillis();
    }

    /**
     * Gives the elapsed time only for the first stop after a start; a stop with no start, or a
     * second stop, returns -1.
     */
    public long stop() {
        endTime = System.currentTimeMillis();
        if (state == TimerState.STARTED) {
            state = TimerState.STOPPED;
            return endTime - startTime;
        }
        return -1;
    }
}
