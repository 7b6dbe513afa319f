// Stand-in for the host's process restart under Robolectric: AppRestarter (used by the app's crash
// handler) ends the process, which here is the test JVM itself. The shadow starts the launcher the
// way AppRestarter does and leaves the process running.
package restart;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppRestarter.class)
public class ShadowAppRestarter {

    @Implementation
    protected static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
