package browser.utils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain blocking download of one file: bean's url into bean's path under bean's name, reporting
 * start, progress in percent and success to the listener on the calling thread.
 */
public class DownloadSimpleUtil {
    private static DownloadSimpleUtil mInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadSimpleUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadSimpleUtil();
        }
        return mInstance;
    }

    /** A failed download ends without onSuccess and leaves no partial file. */
    public void download(DownloadV2Bean bean, OnDownloadListener listener) throws Exception {
        listener.onStart();
        File dir = new File(bean.getPath());
        dir.mkdirs();
        File file = new File(dir, bean.getName());
        File part = new File(dir, bean.getName() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(bean.getUrl()).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
        } catch (Exception e) {
            part.delete();
            throw e;
        }
        file.delete();
        if (!part.renameTo(file)) {
            throw new java.io.IOException("can't write " + file);
        }
        listener.onSuccess();
    }

    public interface OnDownloadListener {
        void onStart();

        void onSuccess();

        void onProgress(int progress);
    }
}
