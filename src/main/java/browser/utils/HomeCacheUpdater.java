/*
 * Refreshes a local folder of static web files from a remote list. updateStaticFiles hashes the
 * trimmed local index.html with MD5 and sends the lowercased hash to the server; when the reply's
 * code is 1, every URL in data.files goes to downloadFile on a shared four-thread pool.
 * downloadFile maps each URL's path under the folder, refuses targets that resolve outside it, and
 * deletes a partly written file when writing fails. Failures are printed or silently ignored,
 * never returned.
 */
package browser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.FileUtils;
import app.util.HashUtils;

public class HomeCacheUpdater {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Shared by all calls; only four downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    private static final String TAG = "HomeCacheUpdater";

    public static void updateStaticFiles(String format) {
        try {
            // 先读取本地index文件
            File localIndexFile = new File(format, "index.html");
            String localIndexMd5 = "";

            if (localIndexFile.exists()) {
                try {
                    // 读取本地index文件内容并计算MD5
                    String content = FileUtils.readStream(new FileInputStream(localIndexFile)).trim();
                    localIndexMd5 = HashUtils.md5(content);
                    localIndexMd5 = localIndexMd5.toLowerCase();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // 使用本地MD5值进行API调用
            String url = "https://static.example/user/getStaticPaths?md5=" + localIndexMd5;
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // A synchronous call that blocks the calling thread until the response arrives.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) return;
            String responseBody = response.body().string();
            JSONObject json = new JSONObject(responseBody);
            // Any code other than 1 ends the update without downloading anything.
            if (json.getInt("code") != 1) {
                String msg = json.getString("msg");
                return;
            }

            JSONObject versions = json.getJSONObject("data");
            JSONArray filesArray = versions.getJSONArray("files");

            for (int i = 0; i < filesArray.length(); i++) {
                String fileUrl = filesArray.getString(i);
                // Submitted tasks run after this method may already have returned.
                executor.submit(() -> downloadFile(fileUrl, format));
            }


        } catch (Exception ex) {
        }
    }


    private static void downloadFile(String fileUrl, String format) {
        try {
            Request request = new Request.Builder().url(fileUrl).build();
            Response response = client.newCall(request).execute();

            if (!response.isSuccessful()) return;

            // 构建保存路径
            String relativePath = fileUrl.replaceFirst("https?://[^/]+/", "");
            File file = new File(format, relativePath);
            // A path such as "../x" resolves outside the folder and is skipped.
            if (!isInside(new File(format, ""), file)) return;

            // 创建父目录
            File parent = file.getParentFile();
            if (!parent.exists()) parent.mkdirs();

            // 获取响应流并写入文件
            try (InputStream input = response.body().byteStream();
                 FileOutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            } catch (IOException e) {
                // Removes the partial file, then rethrows to the outer catch, which prints the
                // error.
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps "/data/web" from matching "/data/webx".
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
