package app.util;

import android.net.TrafficStats;

/**
 * Measures the device's download speed from the total received byte counter between two samples.
 */
public class NetSpeedMeter {
    private long mLastBytes = -1;
    private long mLastTime;

    /**
     * Bytes per second received since the previous call; the first call only takes the reference
     * sample and returns 0.
     */
    public long getSpeed() {
        long bytes = TrafficStats.getTotalRxBytes();
        long now = System.currentTimeMillis();
        long speed = 0;
        if (mLastBytes >= 0 && now > mLastTime && bytes >= mLastBytes) {
            speed = (bytes - mLastBytes) * 1000 / (now - mLastTime);
        }
        mLastBytes = bytes;
        mLastTime = now;
        return speed;
    }

    /** Formats bytes per second as "x B/s", "x.x KB/s" or "x.x MB/s". */
    public static String format(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f KB/s", bytesPerSecond / 1024f);
        }
        return String.format(java.util.Locale.US, "%.1f MB/s", bytesPerSecond / (1024f * 1024f));
    }
}
