package com.norvanex.modulecomom.elonen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Serves a local file, or the files under a folder, to players and viewers on the device or the
 * LAN (casting, document preview).
 * <p>
 * The request path is the file's absolute path on the device; only the root itself or files under
 * it are served. Byte ranges are honoured so players can seek, and any origin may fetch.
 */
public class FileHttpServer extends HttpServer {

    // Document previews listen on basePort + 200
    public static int basePort = 8600;

    protected final File rootDir;

    public FileHttpServer(int port, File rootDir) {
        super(port);
        this.rootDir = rootDir;
    }

    /**
     * The file a request path names.
     */
    protected File fileFor(String uri) {
        return new File(uri);
    }

    @Override
    public Response serve(Session session) {
        String uri = session.getUri();
        File file = fileFor(uri);
        try {
            String canonicalPath = file.getCanonicalPath();
            String rootPath = rootDir.getCanonicalPath();
            if (!canonicalPath.equals(rootPath) && !canonicalPath.startsWith(rootPath + File.separator)) {
                return newResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
            }
        } catch (IOException e) {
            return newResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Internal Error");
        }
        if (!file.isFile()) {
            return newResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + uri);
        }

        long fileLength = file.length();
        long start = 0;
        long end = fileLength - 1;
        // Only a single "bytes=start-end" range (either end may be left out) is honoured.
        String range = session.getHeaders().get("range");
        boolean partial = range != null && range.startsWith("bytes=") && !range.contains(",");
        if (partial) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // "-n": the last n bytes
                    start = Math.max(0, fileLength - Long.parseLong(spec.substring(1)));
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
            } catch (RuntimeException e) {
                partial = false;
                start = 0;
                end = fileLength - 1;
            }
            if (partial && (start >= fileLength || start > end)) {
                Response response = newResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + fileLength);
                response.addHeader("Access-Control-Allow-Origin", "*");
                return response;
            }
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            long skipped = 0;
            while (skipped < start) {
                skipped += fis.skip(start - skipped);
            }
            Response response = newStreamResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    getMimeTypeForFile(file.getName()), fis, end - start + 1);
            if (partial) {
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            }
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        } catch (IOException e) {
            return newResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error reading file");
        }
    }
}
