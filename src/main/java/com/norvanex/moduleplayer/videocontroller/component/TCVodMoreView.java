package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norvanex.moduleplayer.R;

/**
 * The player's "more" panel: playback speed, mirror and picture scale. Choices go to the
 * Callback; the controller applies them to the player.
 */
public class TCVodMoreView extends LinearLayout {

    public interface Callback {
        void onSpeedChange(float speedLevel);

        void onMirrorChange(boolean isMiro);

        void onFull(int ratio);
    }

    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f};

    private Callback mCallback;
    private final LinearLayout mSpeedRow;
    private final LinearLayout mScaleRow;
    private boolean mMirror;

    public TCVodMoreView(Context context) {
        this(context, null);
    }

    public TCVodMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        mSpeedRow = new LinearLayout(context);
        for (final float speed : SPEEDS) {
            addItem(mSpeedRow, speed + "x", () -> {
                if (mCallback != null) mCallback.onSpeedChange(speed);
            });
        }
        addView(mSpeedRow);
        LinearLayout mirrorRow = new LinearLayout(context);
        addItem(mirrorRow, context.getString(R.string.dkplayer_mirror), () -> {
            mMirror = !mMirror;
            if (mCallback != null) mCallback.onMirrorChange(mMirror);
        });
        addView(mirrorRow);
        // Scale types as dkplayer numbers them: 0 default, 1 16:9, 2 4:3, 3 fill (match parent).
        mScaleRow = new LinearLayout(context);
        String[] scales = {"Auto", "16:9", "4:3"};
        for (int i = 0; i < scales.length; i++) {
            final int ratio = i;
            addItem(mScaleRow, scales[i], () -> {
                if (mCallback != null) mCallback.onFull(ratio);
            });
        }
        addView(mScaleRow);
    }

    private void addItem(LinearLayout row, String text, final Runnable action) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(24, 16, 24, 16);
        tv.setOnClickListener(v -> action.run());
        row.addView(tv);
    }

    /** Adds the "fill" choice (scale type 3, stretch to the player's bounds) to the scale row. */
    public void setPuMan() {
        addItem(mScaleRow, getContext().getString(R.string.dkplayer_fill), () -> {
            if (mCallback != null) mCallback.onFull(3);
        });
    }

    /** Hides the speed row, for controllers that offer speed elsewhere. */
    public void hideSpeed() {
        mSpeedRow.setVisibility(GONE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
