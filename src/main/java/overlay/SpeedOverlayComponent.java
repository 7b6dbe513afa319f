package overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.prefs.BookmarkPrefs;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Player overlay that flashes the double-tap seek hint ("-10s" on the left, "+10s" on the right)
 * for the step set in the QUICKSPEED pref.
 */
public class SpeedOverlayComponent extends FrameLayout implements IControlComponent {
    private static final long HINT_MS = 600L;
    private final TextView mLeft;
    private final TextView mRight;

    public SpeedOverlayComponent(@NonNull Context context) {
        super(context);
        mLeft = makeHint(context, Gravity.START | Gravity.CENTER_VERTICAL);
        mRight = makeHint(context, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private TextView makeHint(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        addView(tv, lp);
        return tv;
    }

    public void showLeftSpeed() {
        flash(mLeft, "-" + BookmarkPrefs.getInt("QUICKSPEED", 10) + "s");
    }

    public void showRightSpeed() {
        flash(mRight, "+" + BookmarkPrefs.getInt("QUICKSPEED", 10) + "s");
    }

    private void flash(final TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(VISIBLE);
        postDelayed(() -> tv.setVisibility(GONE), HINT_MS);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
