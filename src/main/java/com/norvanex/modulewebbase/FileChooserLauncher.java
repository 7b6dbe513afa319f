package com.norvanex.modulewebbase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import app.util.ToastUtils;

/**
 * Starts the pickers a page's file input can be answered with. Each method returns true when a
 * picker was started; its result comes back to the activity's onActivityResult with
 * REQUEST_FILE_CHOOSER, where the activity answers the callback it was given by
 * setFileChooserCallback. When a permission is missing it is asked for and false is returned.
 */
public class FileChooserLauncher {
    public static final int REQUEST_FILE_CHOOSER = 0x3E9;
    public static final int REQUEST_PERMISSION = 0x3EA;

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes a photo with the camera; needs the camera permission.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return false;
        }
        return start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /**
     * Picks images from the gallery; several when multiple is set. fragment is unused.
     */
    public static boolean checkCaptureAllowed(Activity activity, Object fragment, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return start(activity, intent);
    }

    /**
     * Picks any files with the system picker; the rationale is shown first. fragment is unused.
     */
    public static boolean checkPermissionWithRationale(Activity activity, Object fragment, String rationale, boolean multiple) {
        ToastUtils.showShortToast(activity, rationale);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return start(activity, intent);
    }
}
