package com.garralia.extension;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.extension.model.ExtensionInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class ExtensionResourceInterceptor {

    private Context context;
    private File extensionsRoot;
    private ScriptInjector scriptInjector;

    // Map ports to their extension directories
    private static Map<Integer, File> portDirs = new HashMap<>();


    /**
     * Static like portDirs, so registrations are shared by every instance; a host name is stored
     * even when no matching directory exists, but only portDirs decides whether a port is served.
     */
    public static Map<Integer, String> portHostNames = new HashMap<>();

    public ExtensionResourceInterceptor(Context context, File extensionsRoot, ScriptInjector scriptInjector) {
        this.context = context;
        this.extensionsRoot = extensionsRoot;
        this.scriptInjector = scriptInjector;
    }

    /**
     * Every response is 200 OK with UTF-8 as its declared encoding, even for binary types such as
     * image/png, and allows any origin, method and header.
     */
    private WebResourceResponse buildResponse(String mimeType, InputStream inputStream) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
        headers.put("Access-Control-Allow-Headers", "*");
        headers.put("Access-Control-Allow-Credentials", "true");
        headers.put("Access-Control-Expose-Headers", "*");

        return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", headers, inputStream);
    }

    /**
     * Matches lowercase suffixes only, so "icon.PNG" or "page.htm" is served as
     * application/octet-stream and never gets the bridge injected.
     */
    private String mimeTypeOf(String path) {
        if (path.endsWith(".html")) return "text/html";
        if (path.endsWith(".js")) return "application/javascript";
        if (path.endsWith(".css")) return "text/css";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    /**
     * The config script goes before the bridge, so window.__extensionConfigs is already filled
     * when the bridge code runs. The __bridgeInjected flag is the same one injectBridge sets, so a
     * page reached both ways runs the bridge body once.
     */
    private String injectBridgeScripts(String html, ExtensionInfo info) {
        String configScript = scriptInjector.buildConfigScript(info);
        String bridgeScript = "if (!window.__bridgeInjected) { window.__bridgeInjected = true; "
                + scriptInjector.loadBridgeScript(context, info)
                + " }";
        String fullScript = "<script>" + configScript + "</script>\n<script>" + bridgeScript + "</script>\n"
                + "<script>window.importScripts = function() { console.log('importScripts not fully implemented in shadow DOM'); };</script>\n";

        // Only the exact tags match: a page that starts with <html lang="en"> and has no bare
        // <head> falls to the last branch and gets the scripts prepended ahead of all its text.
        // quoteReplacement keeps $ and backslashes in the script from being read as group
        // references.
        if (html.contains("<head>")) {
            return html.replaceFirst("<head>", Matcher.quoteReplacement("<head>\n" + fullScript));
        } else if (html.contains("<html>")) {
            return html.replaceFirst("<html>", Matcher.quoteReplacement("<html>\n" + fullScript));
        } else {
            return fullScript + html;
        }
    }

    private String readFileText(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        }
    }

    /**
     * Appending the separator stops sibling names that share a prefix from passing: with base
     * /ext/abc, /ext/abcd/x fails while /ext/abc/x passes. Canonical paths resolve .. segments and
     * links first, and any IOException counts as outside.
     */
    private boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A later call for the same port replaces the earlier entries.
     */
    public void registerPort(int port, String hostName) {
        File potentialDir = new File(extensionsRoot, hostName);
        if (potentialDir.exists() && potentialDir.isDirectory()) {
            portDirs.put(port, potentialDir);
        }
        portHostNames.put(port, hostName);
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        String host = url.getHost();
        int port = url.getPort();

        // Handle chrome-extension:// or moz-extension:// URLs
        if ("chrome-extension".equals(scheme) || "moz-extension".equals(scheme)) {
            String path = url.getPath();
            if (path != null && path.startsWith("/")) {
                path = path.substring(1);
            }

            try {
                File extDir = new File(extensionsRoot, host);
                File targetFile = new File(extDir, path);

                // The extension directory must itself sit under extensionsRoot and the file under
                // that directory, so a host or path with .. segments cannot reach other files.
                if (isWithin(extensionsRoot, extDir) && isWithin(extDir, targetFile)
                        && targetFile.exists() && targetFile.isFile()) {
                    String mime = mimeTypeOf(path);

                    // If it's HTML and we have an extension info, inject the bridge
                    if ("text/html".equals(mime)) {
                        // HTML gets injection only when the repository knows this host as an
                        // extension id; otherwise, or if reading fails, the file is returned
                        // unchanged below.
                        ExtensionInfo info = ExtensionRepository.getInstance(context).getInfo(host);
                        if (info != null) {
                            try {
                                String htmlContent = readFileText(targetFile);
                                String modifiedHtml = injectBridgeScripts(htmlContent, info);
                                return buildResponse(mime, new ByteArrayInputStream(modifiedHtml.getBytes(StandardCharsets.UTF_8)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Otherwise just return the file as-is
                    return buildResponse(mime, new FileInputStream(targetFile));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Handle http://127.0.0.1:port or http://localhost:port URLs
        else if (("http".equals(scheme) || "https".equals(scheme)) && 
                 ("127.0.0.1".equals(host) || "localhost".equals(host)) && 
                 port != -1 && 
                 portDirs.containsKey(port)) {

            // The portDirs.containsKey check above guarantees a directory here; extId comes from
            // portHostNames and drives the repository lookup for injection.
            File extDir = portDirs.get(port);
            String path = url.getPath();
            if (path != null && path.startsWith("/")) {
                path = path.substring(1);
            }

            String extId = portHostNames.get(port);

            try {
                File targetFile = new File(extDir, path);

                if (isWithin(extDir, targetFile) && targetFile.exists() && targetFile.isFile()) {
                    String mime = mimeTypeOf(path);

                    // If it's HTML and we have an extension info, inject the bridge
                    if ("text/html".equals(mime) && extId != null) {
                        ExtensionInfo info = ExtensionRepository.getInstance(context).getInfo(extId);
                        if (info != null) {
                            try {
                                String htmlContent = readFileText(targetFile);
                                String modifiedHtml = injectBridgeScripts(htmlContent, info);
                                return buildResponse(mime, new ByteArrayInputStream(modifiedHtml.getBytes(StandardCharsets.UTF_8)));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Otherwise just return the file as-is
                    return buildResponse(mime, new FileInputStream(targetFile));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null; // Not intercepted
    }
}
