/*
 * A DialogFragment with a transparent, undimmed window that opens the system content picker for an
 * image as soon as it is created, passes the result to a PickResultListener, and then dismisses
 * itself.
 */
package com.norvanex.rainhome.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;

public class ImagePickDialog extends DialogFragment {

    /**
     * Set only by show() and not restored when the system recreates the fragment, so a result that
     * arrives after recreation is dropped.
     */
    private PickResultListener listener;

    public interface PickResultListener {
        void onImagePicked(Uri resultUri);
    }

    // 注册图库回调
    private final ActivityResultLauncher<String> pickLauncher = registerForActivityResult(new GetContent(),
            uri -> {
                // The uri is passed on even when the pick is cancelled and it is null, so
                // listeners must handle null.
                if (listener != null) {
                    listener.onImagePicked(uri);
                }

                dismissAllowingStateLoss();
            }
    );

    // 静态显示入口
    public static void show(FragmentActivity activity, PickResultListener listener) {
        ImagePickDialog dialog = new ImagePickDialog();
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "ImagePickDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a newly created fragment launches the picker, so recreation does not open a second
        // one.
        if (savedInstanceState == null) {
            pickLauncher.launch("image/*");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();

            // 1. 移除背景：设置完全透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 2. 移除遮罩层：主界面不会因为此 Dialog 变暗
            window.setDimAmount(0.0f);
        }
    }
}
