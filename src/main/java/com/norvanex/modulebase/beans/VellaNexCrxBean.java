package com.norvanex.modulebase.beans;

import java.io.File;
import java.util.ArrayList;

public class VellaNexCrxBean {
    private String ID;
    private BrowserActionBean browser_action;
    private int port;
    private int localStatus;
    private String name;
    private String path;
    private String icons;
    private String badgeText;
    private String manifestString;
    private String locales_string;
    private String manifest_string;
    private String localeString;
    private String content;
    private String author;
    private String homepage_url;
    private String version;
    private int manifest_version;
    private String description;
    private ArrayList<String> permissions;
    private ArrayList<String> web_accessible_resources;
    private BackgroundBean background;
    private ArrayList<ContentScriptsBean> content_scripts;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public BrowserActionBean getBrowser_action() {
        return browser_action;
    }

    public void setBrowser_action(BrowserActionBean browser_action) {
        this.browser_action = browser_action;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setManifestString(String manifestString) {
        this.manifest_string = manifestString;
    }

    public String getLocales_string() {
        return locales_string;
    }

    public String getManifest_string() {
        return manifest_string;
    }

    public void setLocaleString(String localeString) {
        this.locales_string = localeString;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setHomepage_url(String homepage_url) {
        this.homepage_url = homepage_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setManifest_version(int manifest_version) {
        this.manifest_version = manifest_version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public void setWeb_accessible_resources(ArrayList<String> web_accessible_resources) {
        this.web_accessible_resources = web_accessible_resources;
    }

    public BackgroundBean getBackground() {
        return background;
    }

    public void setBackground(BackgroundBean background) {
        this.background = background;
    }

    public void setContent_scripts(ArrayList<ContentScriptsBean> content_scripts) {
        this.content_scripts = content_scripts;
    }
    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /**
     * Address of a file of this extension on its local server, which serves the extensions
     * folder; the extension's own folder is the last part of its path.
     */
    public String getBaseUrl(String file) {
        return "http://127.0.0.1:" + port + "/" + new File(path).getName() + "/" + file;
    }

    public static class ContentScriptsBean {
        private boolean all_frames;
        private ArrayList<String> js;
        private ArrayList<String> css;
        private ArrayList<String> matches;
        private String run_at;
        private boolean match_about_blank;

        public void setAll_frames(boolean all_frames) {
            this.all_frames = all_frames;
        }

        public void setJs(ArrayList<String> js) {
            this.js = js;
        }

        public void setCss(ArrayList<String> css) {
            this.css = css;
        }

        public void setMatches(ArrayList<String> matches) {
            this.matches = matches;
        }

        public void setRun_at(String run_at) {
            this.run_at = run_at;
        }

        public void setMatch_about_blank(boolean match_about_blank) {
            this.match_about_blank = match_about_blank;
        }
    }
    public static class BackgroundBean {
        private String page;
        private ArrayList<String> scripts;

        public String getPage() {
            return page;
        }

        public ArrayList<String> getScripts() {
            return scripts;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setScripts(ArrayList<String> scripts) {
            this.scripts = scripts;
        }
    }
    public static class BrowserActionBean {
        private String default_icon;
        private String default_popup;
        private String default_title;

        public String getDefault_popup() {
            return default_popup;
        }

        public String getDefault_title() {
            return default_title;
        }

        public void setDefault_icon(String default_icon) {
            this.default_icon = default_icon;
        }

        public void setDefault_popup(String default_popup) {
            this.default_popup = default_popup;
        }

        public void setDefault_title(String default_title) {
            this.default_title = default_title;
        }
    }
}
