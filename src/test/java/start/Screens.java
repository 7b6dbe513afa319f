package start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanex.modulebase.beans.SettleActivityBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Follows a screen's caller the way Android does: the intent it started must name an activity of
 * the manifest, and that activity is created with exactly that intent. Also reads what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Opens the activity that the caller just started, with the caller's intent, if the manifest has it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the caller started nothing", intent);
        assertNotNull("not in the manifest: " + intent, app.getPackageManager().resolveActivity(intent, 0));
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(() -> false, 300);
        return activity;
    }

    /** Runs the main looper (and lets pool threads work) until the condition holds or the time is up. */
    public static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Taps the settings row with this id once the list shows it. */
    public static void tapRow(ListView list, int pos) throws InterruptedException {
        int[] at = {-1};
        settle(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof SettleActivityBean && ((SettleActivityBean) item).getPos() == pos) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 5000);
        if (at[0] < 0) throw new AssertionError("no row " + pos);
        list.performItemClick(null, at[0], at[0]);
        ShadowLooper.idleMainLooper();
    }

    /** The texts the screen shows (visible text views and list rows laid out), one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getWidth() > 0 && view.getHeight() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
