/*
 * Serves files from one folder over a local HTTP server. serve maps the request path onto rootDir,
 * refuses paths containing ".." or resolving outside the folder, and picks a MIME type from the
 * file extension. HTML files go through serveHtml, which reads the whole file and inserts the
 * config script, a window.__bridgeInjected flag and the bridge script at the start of the head.
 * Other files are streamed with an Access-Control-Allow-Origin: * header.
 */
package com.norvanex.extension.elonen;

import android.content.Context;

import com.garralia.extension.ScriptInjector;
import com.norvanex.modulecomom.elonen.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.extension.model.ExtensionInfo;

/**
 * Serves files from the extension folder.
 * <p>
 * HTML pages are served with the config and bridge scripts injected into &lt;head&gt;;
 * all other files are served raw.
 */
public class LocalHttpServer extends HttpServer {

    /**
     * Kept so getPort can report the port given to the server.
     */
    private final int port;
    // Folder the files are served from
    private File rootDir;

    private Context context;
    /**
     * Built from rootDir; supplies the config and bridge scripts injected into HTML pages.
     */
    private ScriptInjector injector;
    /**
     * When null, HTML pages are served without injected scripts.
     */
    private ExtensionInfo extensionInfo;

    public LocalHttpServer(int port, File rootDir, ExtensionInfo extensionInfo, Context context) {
        super(port);
        this.port = port;
        this.rootDir = rootDir;
        this.context = context;
        this.extensionInfo = extensionInfo;
        this.injector = new ScriptInjector(rootDir);
    }

    private Response serveHtml(File file, String uri, String mimeType) {
        try {
            // The file is read in 4 KB chunks into memory and decoded as UTF-8 before the head is
            // searched.
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int r;
            while ((r = fis.read(buf)) != -1) baos.write(buf, 0, r);
            fis.close();
            String content = new String(baos.toByteArray(), StandardCharsets.UTF_8);

            if (extensionInfo != null) {
                try {
                    String configScript = injector.buildConfigScript(extensionInfo);
                    String bridgeScript = injector.loadBridgeScript(context, extensionInfo);

                    StringBuilder sb = new StringBuilder();
                    // Scripts in the head run in document order, so the config script executes
                    // before the flag and the bridge script.
                    sb.append("<script>").append(configScript).append("</script>\n");

                    // Flag that the bridge has been injected
                    sb.append("<script>window.__bridgeInjected = true;</script>\n");
                    sb.append("<script>").append(bridgeScript).append("</script>\n");

                    // Only the exact lowercase "<head>" is matched; a tag such as "<head
                    // lang=\"en\">" falls to the next case.
                    int headEnd = content.indexOf("<head>");
                    if (headEnd != -1) {
                        // Example: for "<html><head><title>", the scripts go right after "<head>",
                        // before "<title>".
                        headEnd += "<head>".length();
                        content = content.substring(0, headEnd) + "\n" + sb.toString() + content.substring(headEnd);
                    } else {
                        int htmlTagEnd = content.indexOf("<html>");
                        if (htmlTagEnd != -1) {
                            htmlTagEnd += "<html>".length();
                            // With no head tag, one is created right after "<html>":
                            // "<html><body>" becomes "<html>\n<head>...</head><body>".
                            content = content.substring(0, htmlTagEnd) + "\n<head>" + sb.toString() + "</head>" + content.substring(htmlTagEnd);
                        } else {
                            // With neither tag, a head holding the scripts is placed before all of
                            // the content.
                            content = "<head>" + sb.toString() + "</head>\n" + content;
                        }
                    }
                } catch (Exception e) {
                    // If building the scripts fails, the page is still served, unmodified.
                    e.printStackTrace();
                }
            }

            return newResponse(Response.Status.OK, mimeType, content);
        } catch (IOException e) {
            // Read failures become a 500 with a plain-text message.
            return newResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
        }
    }

    private String mimeTypeFor(String name) {
        // Suffix matching ignores case, so "Icon.PNG" gives image/png; any other extension falls
        // back to application/octet-stream.
        String lower = name.toLowerCase();
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".js")) return "application/javascript";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".woff")) return "font/woff";
        if (lower.endsWith(".woff2")) return "font/woff2";
        if (lower.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    @Override
    public Response serve(Session session) {
        String uri = session.getUri();

        // Strip leading slash
        if (uri.startsWith("/")) uri = uri.substring(1);
        // Any "..", even inside a name such as "a..b", is refused before the file system is
        // touched.
        if (uri.contains("..")) {
            return newResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
        }

        // Serve from extension folder
        File file = new File(rootDir, uri);
        try {
            // Canonical paths resolve symbolic links and redundant segments; a result outside
            // rootDir's canonical path gets a 403.
            String canonicalPath = file.getCanonicalPath();
            String rootPath = rootDir.getCanonicalPath();
            if (!canonicalPath.startsWith(rootPath)) {
                return newResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
            }
        } catch (IOException e) {
            return newResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Error");
        }

        // Directories and missing paths fall through to the 404 below.
        if (file.exists() && file.isFile()) {
            String mimeType = mimeTypeFor(file.getName());
            // HTML is buffered so scripts can be injected; other types are streamed with their
            // file length.
            if ("text/html".equals(mimeType)) {
                return serveHtml(file, uri, mimeType);
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                Response response = newStreamResponse(Response.Status.OK, mimeType, fis, file.length());
                // Lets pages from other origins read non-HTML files; HTML responses do not get
                // this header.
                response.addHeader("Access-Control-Allow-Origin", "*");
                return response;
            } catch (IOException e) {
                return newResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
            }
        }

        return newResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found: " + uri);
    }

    public int getPort() {
        return port;
    }
}
