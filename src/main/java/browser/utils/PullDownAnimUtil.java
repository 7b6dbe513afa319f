package browser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a view be pulled down with the finger: the view follows the drag scaled by a damping factor,
 * never further than the given distance, and springs back when the finger is lifted.
 */
public class PullDownAnimUtil {

    public interface Listener {
        /** true while a finger is down on the view, false once it is lifted or cancelled. */
        void onDrag(boolean isActionDown);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void bind(Context context, final View view, final int maxDistance, final float factor, final Listener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        view.animate().cancel();
                        if (listener != null) listener.onDrag(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = (event.getRawY() - downY) * factor;
                        view.setTranslationY(Math.max(0, Math.min(dy, maxDistance)));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().translationY(0).setDuration(200).start();
                        if (listener != null) listener.onDrag(false);
                        break;
                }
                // The view's children have the touch first; a down none of them took is taken here, so
                // the moves of the drag follow.
                return event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });
    }
}
