/*
 * A FrameLayout that lets outside code claim touch streams before its children see them. The
 * listener set by setOnInterceptTouchListener is asked first in onInterceptTouchEvent.
 */
package browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterceptTouchFrameLayout extends FrameLayout {

    private OnInterceptTouchListener mListener;

    public InterceptTouchFrameLayout(@NonNull Context context) {
        super(context);
    }

    public InterceptTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A true answer intercepts the stream for this layout; a false answer, or no listener, falls
     * back to FrameLayout's default behavior.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mListener != null) {
            if (mListener.onInterceptTouchEvent(event))
                return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener mListener){
        this.mListener = mListener;
    }

    /**
     * Called for each event the layout is asked to intercept; returning true takes the gesture
     * away from the children.
     */
    public interface OnInterceptTouchListener{
        public boolean onInterceptTouchEvent(MotionEvent event);
    }

}
