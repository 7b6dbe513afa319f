package app.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples a NetSpeedMeter on a timer and hands the formatted speed to a listener. The listener is
 * called on the timer thread.
 */
public class SpeedMonitor {

    public interface SpeedListener {
        void onSpeed(String formatted);
    }

    private final Context mContext;
    private final NetSpeedMeter mMeter;
    private final SpeedListener mListener;
    private long mInitialDelay;
    private long mPeriod = 1000L;
    private Timer mTimer;

    public SpeedMonitor(Context context, NetSpeedMeter meter, SpeedListener listener) {
        mContext = context;
        mMeter = meter;
        mListener = listener;
    }

    public SpeedMonitor setInitialDelay(long delay) {
        mInitialDelay = delay;
        return this;
    }

    public SpeedMonitor setPeriod(long period) {
        mPeriod = period;
        return this;
    }

    public void start() {
        stop();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.onSpeed(NetSpeedMeter.format(mMeter.getSpeed()));
            }
        }, mInitialDelay, mPeriod);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
