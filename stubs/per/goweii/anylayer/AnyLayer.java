// Stand-in for AnyLayer (per.goweii.anylayer), which no registry serves: the factory of layers.
// It also follows the resumed activity (through the application's lifecycle callbacks) so that a
// toast, which is given no context, knows where to show.
package per.goweii.anylayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.popup.PopupLayer;
import per.goweii.anylayer.toast.ToastLayer;

public final class AnyLayer {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    private static boolean tracking;

    private AnyLayer() {
    }

    public static DialogLayer dialog(Context context) {
        track(context);
        return new DialogLayer(context);
    }

    public static PopupLayer popup(View target) {
        track(target.getContext());
        return new PopupLayer(target.getContext(), target);
    }

    public static ToastLayer toast() {
        track(null);
        return new ToastLayer(currentActivity());
    }

    /** The activity last resumed, if it is still alive. */
    public static Activity currentActivity() {
        Activity a = resumed.get();
        return a == null || a.isFinishing() ? null : a;
    }

    /** The application, found without a context. */
    public static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static void track(Context context) {
        if (context != null) {
            Context c = context;
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity && resumed.get() == null) {
                resumed = new WeakReference<>((Activity) c);
            }
        }
        if (tracking) {
            return;
        }
        Application app = null;
        if (context != null && context.getApplicationContext() instanceof Application) {
            app = (Application) context.getApplicationContext();
        } else {
            app = (Application) appContext();
        }
        if (app == null) {
            return;
        }
        tracking = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumed.get() == activity) {
                    resumed = new WeakReference<>(null);
                }
            }
        });
    }
}
