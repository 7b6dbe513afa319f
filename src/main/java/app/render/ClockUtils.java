/*
 * Static wrappers over Android SystemClock for sleeping and for reading the time since boot.
 */
package app.render;

import android.os.SystemClock;

public class ClockUtils {

    /**
     * @param time 时间，毫秒数
     */
    public static final void sleepMillis(long time){
        SystemClock.sleep(time);
    }

    /**
     * 获取系统开机至今时间 毫秒差
     */
    public static final long elapsedMillis(){
        // Counts time spent in deep sleep as well.
        return SystemClock.elapsedRealtime();
    }
}
