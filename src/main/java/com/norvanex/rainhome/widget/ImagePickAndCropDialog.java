/*
 * A DialogFragment with a transparent, undimmed window that chains two activity results. It opens
 * the system content picker for an image and turns the chosen content URI into a file path. It
 * then launches an image clipper with the screen's aspect ratio and hands the clipped path to a
 * CropResultListener as a Uri. Both launchers are registered in field initializers, which run when
 * the fragment is constructed and before it is created. The fragment dismisses itself when the
 * pick is cancelled, when the clipper returns, or when it has no context.
 */
package com.norvanex.rainhome.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.display.DisplayUtils;
import app.util.ActivityLauncher;
import app.util.FileUtils;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

public class ImagePickAndCropDialog extends DialogFragment {

    /**
     * Set only by show(); a fragment that the system recreates starts with it null, so any result
     * that arrives then is dropped.
     */
    private CropResultListener listener;

    public interface CropResultListener {
        void onImageCropped(Uri resultUri);
    }

    // 注册裁切回调
    private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                // The path is forwarded only when the clipper returns RESULT_OK with a non-null
                // path extra; the fragment is dismissed whatever the result.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String croppedPath = result.getData().getStringExtra("CLIPPED_IMG_PATH_RESULT");
                    if (croppedPath != null && listener != null) {
                        listener.onImageCropped(Uri.parse(croppedPath));
                    }
                }
                dismissAllowingStateLoss();
            });

    // 注册图库回调
    private final ActivityResultLauncher<String> pickLauncher = registerForActivityResult(new GetContent(),
            uri -> {
                // A null uri means the pick was cancelled, and the crop step is skipped.
                if (uri != null) {
                    cropImage(uri);
                } else {
                    dismissAllowingStateLoss();
                }
            });

    // 静态显示入口
    public static void show(FragmentActivity activity, CropResultListener listener) {
        ImagePickAndCropDialog dialog = new ImagePickAndCropDialog();
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "ImagePickAndCropDialog");
    }

    private void cropImage(Uri inputUri) {
        Context context = getContext();
        if (context == null) {
            dismissAllowingStateLoss();
            return;
        }

        // The picked content URI is resolved to a file path, and the clipper receives that path as
        // a string.
        Uri tempInputUri = Uri.parse(FileUtils.getFilePathFromUri(context, inputUri));
        // Width over height; a 1080 by 2400 screen gives 0.45, so the crop matches the screen's
        // proportions.
        float aspectRatio = DisplayUtils.getScreenWidth(context, false) * 1.0f /
                DisplayUtils.getScreenHeight(context, false);

        ActivityLauncher.startImageClipperActivity(context, aspectRatio, tempInputUri.toString(), cropLauncher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the gallery when the fragment is first created, so showing the dialog starts the
        // pick.
        if (savedInstanceState == null) {
            // Skipped when state is restored, so a recreated fragment does not open a second
            // picker.
            pickLauncher.launch("image/*");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Together these keep the dialog itself invisible while the picker and clipper are on
        // screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();

            // 1. 移除背景：设置完全透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // 2. 移除遮罩层：主界面不会因为此 Dialog 变暗
            window.setDimAmount(0.0f);
        }
    }
}
