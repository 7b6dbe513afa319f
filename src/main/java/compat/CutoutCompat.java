package compat;

import android.view.WindowManager;

/**
 * Sets how a window lays out around the display cutout (Android 9 and later).
 */
public class CutoutCompat {
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
