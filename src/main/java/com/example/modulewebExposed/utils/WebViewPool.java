package com.example.modulewebExposed.utils;

import android.content.Context;

import com.example.modulewebExposed.R;

import app.util.ToastUtils;

/**
 * What the web views of the exposed module share when the external core cannot give a page.
 */
public class WebViewPool {

    /**
     * Tells the user the external core could not start and the system core is to be used.
     */
    public static void showUcError(Context context) {
        ToastUtils.show(context, context.getString(R.string.go_sys));
    }
}
