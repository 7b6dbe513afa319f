package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.R;

/**
 * Small app-wide helpers: confirm dialogs, copy and share of text, screen density and the
 * external storage check.
 */
public class AppUtils {

    /**
     * Confirm dialog with OK and cancel; the listener runs on OK. An icon of -1 means no icon.
     */
    public static MessageDialog showMessage(Context context, int iconRes, int titleRes, int messageRes,
                                            OnDialogButtonClickListener listener) {
        return MessageDialog.show((AppCompatActivity) context, titleRes, messageRes, R.string.sure, R.string.cancel)
                .setOnOkButtonClickListener(listener);
    }

    /**
     * Tip dialog with only an OK button; the listener runs on OK.
     */
    public static MessageDialog showTipDialog(Context context, int iconRes, int titleRes, int messageRes,
                                              OnDialogButtonClickListener listener) {
        return MessageDialog.show((AppCompatActivity) context, titleRes, messageRes, R.string.sure)
                .setOnOkButtonClickListener(listener);
    }

    /**
     * Puts the text on the clipboard; a non-empty tip is then shown as a toast.
     */
    public static void copyText(Context context, String text, String tip) {
        ClipboardHelper.setText(context, text);
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.show(context, tip);
        }
    }

    /**
     * Opens the system share sheet with the title as subject and the text as body.
     */
    public static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static float getDensityScale(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * True when external storage is mounted; otherwise false, with a toast when showTip is set.
     */
    public static boolean checkSdCard(Context context, boolean showTip) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        if (showTip) {
            ToastUtils.show(context, "SD card is not available");
        }
        return false;
    }
}
