package browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * WebDAV backup store: backups (.back archives) go into the folder the user configured, at most
 * {@link #MAX_BACKUPS} of them are kept there, newest first in the list.
 */
public class WebDAVUtil {

    private static final String PREFS = "webdav_config";
    private static final String KEY_URL = "url";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String BACKUP_SUFFIX = ".back";
    public static final int MAX_BACKUPS = 10;

    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:displayname/><d:getcontentlength/>"
            + "<d:getlastmodified/><d:resourcetype/></d:prop></d:propfind>";

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    public static class BackupNotFoundException extends IOException {
        public BackupNotFoundException(String message) {
            super(message);
        }
    }

    public static class Config {
        private final String url;
        private final String username;
        private final String password;

        public Config(String url, String username, String password) {
            this.url = url;
            this.username = username;
            this.password = password;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class RemoteFile {
        private final String name;
        private final String path;
        private final long size;
        private final long modified;

        public RemoteFile(String name, String path, long size, long modified) {
            this.name = name;
            this.path = path;
            this.size = size;
            this.modified = modified;
        }

        public String getName() {
            return name;
        }

        /** Full URL of the file on the server. */
        public String getPath() {
            return path;
        }

        /** -1 when the server gave no length. */
        public long getSize() {
            return size;
        }

        /** 0 when the server gave no date. */
        public long getModified() {
            return modified;
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Config getConfig(Context context) {
        SharedPreferences sp = prefs(context);
        return new Config(sp.getString(KEY_URL, ""), sp.getString(KEY_USERNAME, ""),
                sp.getString(KEY_PASSWORD, ""));
    }

    public void saveConfig(Context context, String url, String username, String password) {
        prefs(context).edit()
                .putString(KEY_URL, url)
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public boolean isConfigured(Context context) {
        return !TextUtils.isEmpty(getConfig(context).getUrl());
    }

    /** Throws when the folder cannot be listed with these credentials. */
    public void checkConnection(String url, String username, String password) throws IOException {
        propfind(new Config(url, username, password), folderUrl(url)).close();
    }

    /** Backups in the configured folder, newest first. */
    public List<RemoteFile> listBackups(Context context) throws IOException {
        return listBackups(getConfig(context));
    }

    /** Uploads the archive under its own name and returns its URL on the server. */
    public String upload(Context context, File file, ProgressListener listener) throws IOException {
        Config config = getConfig(context);
        String remote = folderUrl(config.getUrl()) + encodeName(file.getName());
        RequestBody body = new ProgressBody(file, listener);
        Request request = authorized(new Request.Builder().url(remote).put(body), config).build();
        try (Response response = client.newCall(request).execute()) {
            check(response);
        }
        prune(config);
        return remote;
    }

    public void download(Context context, File target, String remotePath, ProgressListener listener) throws IOException {
        Config config = getConfig(context);
        Request request = authorized(new Request.Builder().url(remotePath).get(), config).build();
        try (Response response = client.newCall(request).execute()) {
            check(response);
            ResponseBody body = response.body();
            long total = body.contentLength();
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    if (listener != null) {
                        listener.onProgress(current, total);
                    }
                }
            }
        }
    }

    // Keeps the newest MAX_BACKUPS archives and deletes the rest.
    private void prune(Config config) throws IOException {
        List<RemoteFile> files = listBackups(config);
        for (int i = MAX_BACKUPS; i < files.size(); i++) {
            Request request = authorized(new Request.Builder().url(files.get(i).getPath()).delete(), config).build();
            client.newCall(request).execute().close();
        }
    }

    private List<RemoteFile> listBackups(Config config) throws IOException {
        String folder = folderUrl(config.getUrl());
        List<RemoteFile> files = new ArrayList<>();
        try (Response response = propfind(config, folder)) {
            Document document;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                document = factory.newDocumentBuilder().parse(response.body().byteStream());
            } catch (Exception e) {
                throw new IOException("Invalid PROPFIND response", e);
            }
            NodeList responses = document.getElementsByTagNameNS("DAV:", "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element item = (Element) responses.item(i);
                String href = text(item, "href");
                if (TextUtils.isEmpty(href) || item.getElementsByTagNameNS("DAV:", "collection").getLength() > 0) {
                    continue;
                }
                String path = URI.create(folder).resolve(href).toString();
                String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
                if (!name.endsWith(BACKUP_SUFFIX)) {
                    continue;
                }
                long size = -1;
                String length = text(item, "getcontentlength");
                if (!TextUtils.isEmpty(length)) {
                    try {
                        size = Long.parseLong(length.trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
                long modified = 0;
                String date = text(item, "getlastmodified");
                if (!TextUtils.isEmpty(date)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                        modified = format.parse(date.trim()).getTime();
                    } catch (Exception ignored) {
                    }
                }
                files.add(new RemoteFile(name, path, size, modified));
            }
        }
        Collections.sort(files, new Comparator<RemoteFile>() {
            @Override
            public int compare(RemoteFile a, RemoteFile b) {
                int byTime = Long.compare(b.getModified(), a.getModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        return files;
    }

    private Response propfind(Config config, String folder) throws IOException {
        RequestBody body = RequestBody.create(PROPFIND_BODY, MediaType.parse("application/xml; charset=utf-8"));
        Request request = authorized(new Request.Builder().url(folder).method("PROPFIND", body), config)
                .header("Depth", "1")
                .build();
        Response response = client.newCall(request).execute();
        try {
            check(response);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response;
    }

    private static Request.Builder authorized(Request.Builder builder, Config config) {
        if (!TextUtils.isEmpty(config.getUsername())) {
            builder.header("Authorization", Credentials.basic(config.getUsername(),
                    config.getPassword() == null ? "" : config.getPassword()));
        }
        return builder;
    }

    // Callers look for "HTTP 403" in the message; a missing file or folder is BackupNotFoundException.
    private static void check(Response response) throws IOException {
        if (response.isSuccessful()) {
            return;
        }
        if (response.code() == 404) {
            throw new BackupNotFoundException("HTTP 404");
        }
        throw new IOException("HTTP " + response.code());
    }

    private static String folderUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String encodeName(String name) throws IOException {
        return java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static String text(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("DAV:", localName);
        if (list.getLength() == 0) {
            return null;
        }
        Node node = list.item(0);
        return node.getTextContent();
    }

    // Streams the file and reports how much has been sent.
    private static class ProgressBody extends RequestBody {
        private final File file;
        private final ProgressListener listener;

        ProgressBody(File file, ProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long current = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    current += read;
                    if (listener != null) {
                        listener.onProgress(current, total);
                    }
                }
            }
        }
    }
}
