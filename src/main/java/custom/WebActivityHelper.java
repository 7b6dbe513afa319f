/*
 * Static hook that takes a result code and an activity; its body is empty.
 */
package custom;

import android.app.Activity;

public class WebActivityHelper {
    public static void handleResult(String resultCode, Activity activity) {
    }

}
