package app.extension.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An installed browser extension as read from its manifest: its id (also the name of its folder
 * under the extensions directory), the raw manifest and locale messages (JSON text), its
 * background page or scripts and its content scripts, and the port of its local server.
 */
public class ExtensionInfo {
    public String id;
    public String title;
    public String folder;
    public String manifest;
    public String messages;
    public int port;
    public Background background;
    public String backgroundPage;
    public List<String> backgroundScripts = new ArrayList<>();
    public List<ContentScript> contentScripts = new ArrayList<>();

    public int getPort() {
        return port;
    }

    /**
     * Firefox extensions declare their Gecko settings in the manifest under
     * browser_specific_settings (or the older applications key).
     */
    public boolean isFirefox() {
        return manifest != null
                && (manifest.contains("\"browser_specific_settings\"") || manifest.contains("\"applications\""));
    }

    public static class Background {
        public String page;
    }

    /** One content_scripts entry: the match patterns, the script files and when to run them. */
    public static class ContentScript {
        public List<String> patterns = new ArrayList<>();
        public List<String> files = new ArrayList<>();
        public String runAt;

        /**
         * Chrome match patterns: "<all_urls>", or scheme://host/path where "*" in the scheme
         * stands for http or https, "*." at the start of the host for any subdomain, and "*" in
         * the path for any text.
         */
        public boolean matches(String url) {
            if (url == null) return false;
            for (String p : patterns) {
                if ("<all_urls>".equals(p)) {
                    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) return true;
                    continue;
                }
                int sep = p.indexOf("://");
                if (sep < 0) continue;
                String scheme = p.substring(0, sep);
                String rest = p.substring(sep + 3);
                int slash = rest.indexOf('/');
                String host = slash < 0 ? rest : rest.substring(0, slash);
                String path = slash < 0 ? "/" : rest.substring(slash);
                StringBuilder re = new StringBuilder();
                re.append("*".equals(scheme) ? "https?" : Pattern.quote(scheme)).append("://");
                if ("*".equals(host)) {
                    re.append("[^/]*");
                } else if (host.startsWith("*.")) {
                    re.append("([^/]*\\.)?").append(Pattern.quote(host.substring(2)));
                } else {
                    re.append(Pattern.quote(host));
                }
                re.append("(:\\d+)?");
                for (String part : path.split("\\*", -1)) {
                    re.append(Pattern.quote(part)).append(".*");
                }
                re.setLength(re.length() - 2);
                if (Pattern.matches(re.toString(), url)) return true;
            }
            return false;
        }
    }
}
