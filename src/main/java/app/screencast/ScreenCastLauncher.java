package app.screencast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.kongzue.dialog.v3.TipDialog;

/**
 * Hands a playable http address to a cast app on the device (any app that plays video/* from a
 * url, e.g. a DLNA/UPnP sender) through the system chooser, and closes the loading dialog the
 * caller opened.
 */
public class ScreenCastLauncher {

    public static void launch(Context context, String url) {
        TipDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "投屏功能暂不可用", Toast.LENGTH_SHORT).show();
        }
    }
}
