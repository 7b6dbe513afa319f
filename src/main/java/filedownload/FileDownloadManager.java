package filedownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Plain HTTP file downloads that run outside OkDownload. Tasks are kept by file name, so the
 * download list can pause, resume or cancel them.
 */
public class FileDownloadManager {

    /** Tasks by file name. */
    public static HashMap<String, DownloadFileTask> tasks = new HashMap<>();

    public static class DownloadFileTask {
        private final String url;
        private final File file;
        private volatile boolean stopped;
        private Thread thread;

        public DownloadFileTask(String url, File file) {
            this.url = url;
            this.file = file;
            tasks.put(file.getName(), this);
        }

        /** Starts the transfer, or continues it from the bytes already in the file. */
        public synchronized void resume() {
            stopped = false;
            if (thread != null && thread.isAlive()) {
                return;
            }
            thread = new Thread(this::transfer);
            thread.start();
        }

        /** Stops the transfer; the bytes written so far stay for resume. */
        public void pause() {
            stopped = true;
        }

        /** Stops the transfer for good. */
        public void cancel() {
            stopped = true;
        }

        private void transfer() {
            HttpURLConnection connection = null;
            try {
                long done = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                // A server that ignores the range sends the whole file again, so it is rewritten.
                boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!stopped && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
