/*
 * Asks the user to confirm the device's lock-screen credential and reports one boolean to a
 * callback. verifyDeviceCredential moves the work to the UI thread. showCredentialPrompt then
 * checks the activity, the keyguard and the fragment manager, and adds a headless
 * CredentialFragment. That fragment launches the system confirm intent and turns the activity
 * result into the callback value. Each refusal path reports false, and the fragment's completed
 * flag keeps one prompt from reporting twice.
 */
package com.norvanex.modulefunc.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvanex.modulebase.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceCredentialUtils {
    public interface CredentialResultCallback {
        void onResult(boolean success);
    }

    /**
     * May be called from any thread; runOnUiThread runs the prompt at once when already on the UI
     * thread and posts it otherwise.
     */
    public static void verifyDeviceCredential(Activity activity, CredentialResultCallback callback) {
        activity.runOnUiThread(() -> showCredentialPrompt(activity, callback));
    }

    private static void showCredentialPrompt(Activity activity, CredentialResultCallback callback) {
        // A finishing activity, or one without a support fragment manager, cannot host the
        // fragment, so the caller gets false with no toast.
        if (activity.isFinishing() || !(activity instanceof FragmentActivity)) {
            callback.onResult(false);
            return;
        }

        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // An insecure device and a null confirm intent get the same toast and the same false
        // result.
        if (keyguardManager == null || !isDeviceSecure(keyguardManager)) {
            Toast.makeText(activity, R.string.please_set_pw, Toast.LENGTH_LONG).show();
            callback.onResult(false);
            return;
        }

        // No description is passed, only the title string.
        Intent credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(activity.getString(R.string.cloud_clear_auth_title), null);
        if (credentialIntent == null) {
            Toast.makeText(activity, R.string.please_set_pw, Toast.LENGTH_LONG).show();
            callback.onResult(false);
            return;
        }

        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // isStateSaved() is checked together with an existing tagged fragment that has not completed; either
        // one refuses the call, so a second request made while a prompt is open gets false at once.
        Fragment existing = fragmentManager.findFragmentByTag(CredentialFragment.TAG);
        if (fragmentManager.isStateSaved() || (existing != null
                && !(existing instanceof CredentialFragment && ((CredentialFragment) existing).completed.get()))) {
            // A fragment under the tag that is not a CredentialFragment also lands here, because
            // the instanceof test fails.
            callback.onResult(false);
            return;
        }

        // prepare must run before commitNow, because commitNow drives the fragment through
        // onCreate synchronously, and onCreate reads credentialIntent.
        CredentialFragment fragment = new CredentialFragment();
        fragment.prepare(credentialIntent, callback);
        fragmentManager.beginTransaction()
                .add(fragment, CredentialFragment.TAG)
                .commitNow();
    }

    /**
     * API 23 and later use isDeviceSecure; earlier releases fall back to isKeyguardSecure.
     */
    private static boolean isDeviceSecure(KeyguardManager keyguardManager) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? keyguardManager.isDeviceSecure()
                : keyguardManager.isKeyguardSecure();
    }

    public static final class CredentialFragment extends Fragment {
        private static final String TAG = "rainsee.device-credential-auth";
        /**
         * onActivityResult ignores results that carry any other request code.
         */
        private static final int REQUEST_CODE = 17031;

        /**
         * Set once by deliverResult; showCredentialPrompt reads it so that a finished fragment
         * still attached does not block a new prompt.
         */
        private final AtomicBoolean completed = new AtomicBoolean(false);
        private Intent credentialIntent;
        private CredentialResultCallback callback;

        void prepare(Intent credentialIntent, CredentialResultCallback callback) {
            this.credentialIntent = credentialIntent;
            this.callback = callback;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Launches only on first creation. A fragment recreated from saved state has neither
            // field set, so deliverResult only removes it and calls nobody.
            if (savedInstanceState == null && credentialIntent != null) {
                startActivityForResult(credentialIntent, REQUEST_CODE);
                return;
            }
            deliverResult(false);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE) {
                // RESULT_OK means the credential was confirmed; a cancel or any other code reports
                // false.
                deliverResult(resultCode == Activity.RESULT_OK);
            }
        }

        /**
         * The compare-and-set lets only the first result through, whether it comes from onCreate
         * or onActivityResult. The callback is cleared and the fragment's removal queued before the call,
         * and a completed fragment does not block a callback that starts a new verification.
         */
        private void deliverResult(boolean success) {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            CredentialResultCallback resultCallback = callback;
            callback = null;
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (resultCallback != null) {
                resultCallback.onResult(success);
            }
        }
    }
}
