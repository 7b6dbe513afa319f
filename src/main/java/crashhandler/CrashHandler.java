/*
 * Installs a process-wide uncaught-exception handler that shows a recovery toast, builds a crash
 * report and posts it as feedback on a background thread. It then either restarts the app or hands
 * the crash on. install must run before any crash it should catch, and it keeps the previous
 * default handler for chaining. Restarts are throttled by a timestamp kept in MmkvPrefs: a crash
 * within 3 s of the last recorded restart is passed to the previous handler, or kills the process
 * if there is none.
 */
package crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.rainsee.create.R;

import restart.AppRestarter;

import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.search.SearchApi;
import app.util.ToastUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Singleton set by the first install call; it stays null until then.
     */
    private static CrashHandler INSTANCE = null;
    private Context mContext;
    /**
     * Default handler present at install time; it receives crashes that come too soon after a
     * restart.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    private static int getVersionCode(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0);
            // From API 28 the version code is a long and is cast to int here; older releases use
            // the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) pi.getLongVersionCode();
            } else {
                return pi.versionCode;
            }
        } catch (Exception e) {
        }
        // Any lookup failure gives -1, which then appears in the report as "(-1)".
        return -1;
    }

    private static String getVersionName(Context ctx) {
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception e) {
        }
        // Any lookup failure gives "unknown" as the version name.
        return "unknown";
    }

    public static void install(android.content.Context context) {
        // Only the first call has effect; later calls, even with another context, leave the
        // installed handler unchanged.
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler(context);
            INSTANCE.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A Toast needs a Looper on its thread, so this thread prepares one and loops to keep the
        // message shown while the crashing thread carries on.
        new Thread(() -> {
                Looper.prepare();
                ToastUtils.showShortToast(mContext,  mContext.getString(R.string.core_recovery));
                Looper.loop();
        }).start();
        try {
            String stackTrace = Log.getStackTraceString(e);
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("App Version: ").append(getVersionName(mContext)).append(" (")
                        .append(getVersionCode(mContext)).append(")\n");
                builder.append("Package: ").append(mContext.getPackageName()).append("\n");
                builder.append("Android Version: ").append(Build.VERSION.RELEASE).append(" (SDK ")
                        .append(Build.VERSION.SDK_INT).append(")\n");
                builder.append("Device: ").append(Build.MANUFACTURER).append(" ")
                        .append(Build.MODEL).append("\n");
                // The first entry of SUPPORTED_ABIS is the device's preferred ABI; a null or empty
                // array is reported as "Unknown".
                builder.append("CPU: ")
                        .append(Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                                ? Build.SUPPORTED_ABIS[0] : "Unknown")
                        .append("\n\n");
            } catch (Exception ex) {
                e.printStackTrace();
            }
            builder.append("Stacktrace:\n").append(stackTrace);
            // The feedback post runs on its own thread so the crashing thread goes on to the
            // restart decision without waiting for it; failures there are only printed.
            new Thread(() -> {
                try {
                    new SearchApi().postFeedback(mContext, "闪退提示", builder.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Runs on every crash, before the restart decision.
        BrowserSettings.migrateFromPrefs(mContext);
        // Restart the app, unless the previous crash was less than 3 s ago.
        boolean isHandler = true;
        // Example: with the last restart stored at 10000 ms and a crash at 12500 ms, the gap is
        // 2500, which is not over 3000, so no restart happens and the stored time stays 10000. On
        // the first crash lastTime is -1, so the gap is large and a restart follows.
        long lastTime = MmkvPrefs.getLong(FeatureKeys.processPhoenixTimeKey, -1);
        long time = System.currentTimeMillis();
        if (time - lastTime > 3000) {
            MmkvPrefs.putLong(FeatureKeys.processPhoenixTimeKey, time);
        } else {
            // The timestamp is written only when a restart is chosen, so repeated quick crashes
            // are all measured against the same last restart.
            isHandler = false;
        }
        if (isHandler) {
            new Thread(() -> {
                    try {
                        // The 1 s pause leaves the toast and feedback threads time to run before
                        // AppRestarter.restart.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }
                    AppRestarter.restart(mContext);
            }).start();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // With no previous handler, the process ends itself: the process is killed first, and
            // System.exit(1) follows.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
