package model;

import java.util.ArrayList;
import java.util.List;

import app.extension.model.ExtensionInfo;

/**
 * A user script registered through chrome.userScripts.register: its id, inline code and files,
 * metadata (JSON text), the match patterns it runs on and those it skips, and when it runs.
 */
public class ScriptEntry {
    public String id;
    public String js;
    public List<String> files = new ArrayList<>();
    public String scriptMetadata;
    public List<String> matches = new ArrayList<>();
    public List<String> excludeMatches = new ArrayList<>();
    public String runAt;
    public boolean allFrames;

    /** The url is matched by one of matches and by none of excludeMatches (Chrome match patterns). */
    public boolean matches(String url) {
        ExtensionInfo.ContentScript include = new ExtensionInfo.ContentScript();
        include.patterns = matches;
        ExtensionInfo.ContentScript exclude = new ExtensionInfo.ContentScript();
        exclude.patterns = excludeMatches;
        return include.matches(url) && !exclude.matches(url);
    }
}
