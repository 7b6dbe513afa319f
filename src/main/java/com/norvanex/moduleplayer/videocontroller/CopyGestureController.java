package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.GestureVideoController;

/**
 * The player's own copy of dkplayer's gesture controller: double tap, slide to seek, slide to
 * change brightness or volume all come from GestureVideoController; the project's controllers
 * build on this class.
 */
public abstract class CopyGestureController extends GestureVideoController {

    public CopyGestureController(@NonNull Context context) {
        super(context);
    }

    public CopyGestureController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyGestureController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
