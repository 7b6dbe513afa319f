package com.norvanex.modulebase.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Lets go of what the system's input method manager still holds of a closed screen: its views
 * that belong to the given context are cleared from the manager, so the screen can be freed.
 */
public class LeakUtil {

    public static void release(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is not there on this system version, or may not be touched
            }
        }
    }
}
