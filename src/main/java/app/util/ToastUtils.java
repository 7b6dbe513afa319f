package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Toast helpers. The plain forms show a system toast on the main thread with the application
 * context; the "global" forms post a ShowToastMessageEvent, which the application shows as its own
 * message dialog (or as a system toast when ALLTOASTUSESYS is set).
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void showSystem(final Context context, final CharSequence text, final int duration) {
        if (text == null) {
            return;
        }
        final Context appContext = context != null ? context.getApplicationContext() : BaseApplication.getAppContext();
        if (appContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }

    private static String getString(Context context, int resId) {
        Context c = context != null ? context : BaseApplication.getAppContext();
        return c.getString(resId);
    }

    public static void show(String text) {
        showSystem(null, text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showSystem(null, getString(null, resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(String text) {
        showSystem(null, text, Toast.LENGTH_SHORT);
    }

    public static void showText(String text) {
        showSystem(null, text, Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        showSystem(null, getString(null, resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, int resId) {
        showSystem(context, getString(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showToastText(String text) {
        showSystem(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToastResource(int resId) {
        showSystem(null, getString(null, resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToastText(String text) {
        showSystem(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithContext(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_SHORT);
    }

    public static void showNotice(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        showSystem(context, getString(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToastResource(Context context, int resId) {
        showSystem(context, getString(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        showSystem(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToastResource(Context context, int resId) {
        showSystem(context, getString(context, resId), Toast.LENGTH_LONG);
    }

    /**
     * Shown by the application through a ShowToastMessageEvent for the event's default 3000 ms.
     */
    public static void showGlobalToast(String text) {
        EventBus.getDefault().post(new ShowToastMessageEvent(text));
    }

    /**
     * during is in milliseconds.
     */
    public static void showGlobalToastDuration(String text, long during) {
        EventBus.getDefault().post(new ShowToastMessageEvent(text, during));
    }

    public static void showEventBus(String text) {
        showGlobalToast(text);
    }

    public static void showError(String text) {
        showGlobalToast(text);
    }
}
