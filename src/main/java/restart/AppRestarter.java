package restart;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Starts the app's launcher activity in a new task and ends the current process.
 */
public class AppRestarter {
    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
