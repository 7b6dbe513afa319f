/*
 * Button handler that starts a download without the naming dialog. The name is guessed from the
 * URL alone, and the file goes to the default download folder via outer.downloadFileInternal. The
 * url, userAgent, contentLength, cookie and outer fields must be set first.
 */
package browser.utils;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.utils.DownloadUtils;

import app.util.FileUtils;

class DefaultDirDownloadListener2 implements OnDialogButtonClickListener {
    String url;
    String userAgent;
    long contentLength;
    String cookie;
    DownloadUtil outer;

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        String fileName = FileUtils.guessFileName(url, "", "");

        String savePath = DownloadUtils.getDownloadDir();
        outer.downloadFileInternal(url, userAgent, contentLength, savePath, fileName, cookie);
        return false;
    }
}
