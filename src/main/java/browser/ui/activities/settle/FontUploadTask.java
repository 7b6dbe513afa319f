/*
 * Switches to a bundled font off the UI thread. It copies the chosen font file to the custom font
 * path and uploads that copy as a multipart form to the WOFFSERVER address. When the reply looks
 * like an http URL, it downloads the result as Customized-Regular.woff through
 * FontDownloadListener. All dialog and activity work is posted with runOnUiThread because this
 * runs on a pool thread.
 */
package browser.ui.activities.settle;

import android.os.Environment;
import android.text.TextUtils;

import browser.utils.DownloadSimpleUtil;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.prefs.BrowserSettings;

import app.util.FileUtils;

class FontUploadTask implements Runnable {
    final FontSettleClickListener listener;
    final int index;
    final TipDialog dialog;

    FontUploadTask(final FontSettleClickListener listener, final int i, final TipDialog dialog) {
        this.listener = listener;
        index = i;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // index is the menu position, and options[index] is the key used in both fontNames and
        // fontPaths, so those maps need an entry for every option past the first two.
        BrowserSettings.setString("UP_CHINAFONTNAME", listener.activity.fontNames.get(listener.options[index]));
        try {
            String fontUrl = listener.activity.fontPaths.get(listener.options[index]);
            // A failed copy is only logged, and the upload below still sends whatever is at the
            // custom font path.
            FileInputStream fis = new FileInputStream(new File(fontUrl));
            FileOutputStream fos = new FileOutputStream(new File(FileUtils.getCustomFontPath()));
            FileUtils.copyStream(fis, fos);
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted after the copy and before the network work, while the loading tip is still
        // showing.
        listener.activity.runOnUiThread(new FontCopiedRunnable(this));
        try {
            // Any text returned here replaces the FONTABOT value, and an empty result leaves the
            // value cleared by the click listener.
            String otherLinks = WebSettleActivity.uploadFontFile();
            if (!TextUtils.isEmpty(otherLinks)) {
                BrowserSettings.setString("FONTABOT", otherLinks);
            }
            // The server converts the uploaded font and answers with the download URL of the woff file
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            MediaType mediaType = MediaType.parse("text/plain");
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", FileUtils.getCustomFontPath(),
                            RequestBody.create(MediaType.parse("application/octet-stream"),
                                    new File(FileUtils.getCustomFontPath())))
                    .build();
            Request request = new Request.Builder()
                    .url(BrowserSettings.getString("WOFFSERVER", "http://woff.appvendor.example/"))
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            // The whole reply body, trimmed, is taken as the download URL.
            String uploadUrlResult = response.body()
                    .string().trim();
            DownloadV2Bean downloadBean = new DownloadV2Bean();
            downloadBean.setPath(BaseApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
            downloadBean.setName("Customized-Regular.woff");
            downloadBean.setUrl(uploadUrlResult);
            // A download starts only for a non-empty reply beginning with http; any other reply
            // posts nothing, so the tip stays until its 60-second time runs out.
            if (!TextUtils.isEmpty(uploadUrlResult) && uploadUrlResult.startsWith("http")) {
                DownloadSimpleUtil.getInstance().download(downloadBean, new FontDownloadListener(this));
            }
        } catch (Exception e) {
            // Any exception from the upload, the reply or the download start ends up here; OkHttp
            // does not throw for an error status, so such a reply goes to the check above instead.
            listener.activity.runOnUiThread(new DownloadFailRunnable(this));
        }
    }
}
